package ve.com.megasoft.olbpos.exceptions;

/**
 * Error de acceso a los datos (tablas locales o configuracion REST).
 */
public class OlbPosDaoException extends OlbPosException {

	private static final long serialVersionUID = 1L;

	public OlbPosDaoException(String mensaje) {
		super(mensaje);
	}

	public OlbPosDaoException(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}
}
