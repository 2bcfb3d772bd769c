package ve.com.megasoft.olbpos.interfaces;

/**
 * Marca de las transacciones que reciben respuesta del servidor OLB. Sin metodos: los codigos y
 * mensajes viajan en la propia transaccion.
 */
public interface IRespuestaMensaje {
}
