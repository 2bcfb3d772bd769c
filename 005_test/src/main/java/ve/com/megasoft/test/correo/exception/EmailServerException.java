package ve.com.megasoft.test.correo.exception;

/*
 * Excepcion de servidor de correo: los datos del servidor recibidos no son validos
 */
public class EmailServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public EmailServerException(String message) {
		super(message);
	}
}
