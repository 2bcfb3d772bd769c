package ve.com.megasoft.test.correo.exception;

/*
 * Excepcion Correo no enviado
 */
public class CorreoNotSendException extends Throwable {
	/**
	 * Extends Throwable directly, so it is a checked type that callers must catch or declare, and
	 * a catch of Exception does not catch it.
	 */
	private static final long serialVersionUID = -2942211407443690600L;
	public static final int exit_code = 4;

	/**
	 * Constructor por Defecto de Correo no enviado
	 */
	public CorreoNotSendException() {
	}

	/**
	 * Constructor de Correo no enviado
	 * 
	 * @param message
	 *            el mensaje de error personalizado
	 */
	public CorreoNotSendException(String message) {
		super(message);
	}

	/**
	 * Constructor de Correo No enviado
	 * 
	 * @param cause
	 *            la causa del error
	 */
	public CorreoNotSendException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor de Correo No Enviado
	 * 
	 * @param message
	 *            el mensaje de error personalizado
	 * @param cause
	 *            la causa del error
	 */
	public CorreoNotSendException(String message, Throwable cause) {
		super(message, cause);
	}
}
