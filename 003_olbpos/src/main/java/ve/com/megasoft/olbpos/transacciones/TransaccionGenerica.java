package ve.com.megasoft.olbpos.transacciones;

/**
 * Recarga o pago generico: monto libre, con consulta previa solo si el servicio tiene
 * CONSULTAR_DEUDA=1. Las validaciones son las de TransaccionServicio.
 */
public class TransaccionGenerica extends TransaccionServicio {

	private static final long serialVersionUID = 1L;

	public TransaccionGenerica(int codigo) {
		super(codigo);
	}
}
