/*
 * Checked application exception whose constructors only forward message and cause to Exception;
 * the base dialog stores one with message B10 when its window is closed.
 */
package ve.com.megasoft.universal.error;

public class VposUniversalException extends Exception {

	private static final long serialVersionUID = 8866235502615643383L;

	public VposUniversalException() {
		super();
	}

	public VposUniversalException(String message) {
		super(message);
	}

	public VposUniversalException(Throwable cause) {
		super(cause);
	}

	public VposUniversalException(String message, Throwable cause) {
		super(message, cause);
	}
}
