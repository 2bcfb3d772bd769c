package ve.com.megasoft.biopago.exception;

/**
 * Checked exception for the biopago process. Each constructor only passes its message and cause on
 * to Exception.
 */
public class ProcesoBioPagoException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public ProcesoBioPagoException() {
		super();
	}

	/**
	 * Constructor
	 * @param message
	 */
	public ProcesoBioPagoException(final String message) {
		super(message);
	}

	/**
	 * Constructor
	 * @param message
	 * @param cause
	 */
	public ProcesoBioPagoException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor
	 * @param cause
	 */
	public ProcesoBioPagoException(final Throwable cause) {
		super(cause);
	}
}
