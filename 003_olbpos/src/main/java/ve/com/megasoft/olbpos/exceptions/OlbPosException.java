package ve.com.megasoft.olbpos.exceptions;

/**
 * Error de negocio del producto, con el mensaje que se muestra al usuario.
 */
public class OlbPosException extends Exception {

	private static final long serialVersionUID = 1L;

	public OlbPosException(String mensaje) {
		super(mensaje);
	}

	public OlbPosException(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}
}
