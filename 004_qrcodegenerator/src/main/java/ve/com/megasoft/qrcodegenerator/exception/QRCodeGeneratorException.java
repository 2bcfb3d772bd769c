/*
 * Checked exception that QRCodeGenerator throws when the text, size or colors fail validation;
 * each constructor hands its arguments unchanged to Exception.
 */
package ve.com.megasoft.qrcodegenerator.exception;

public class QRCodeGeneratorException extends Exception{

	public QRCodeGeneratorException() {
		super();
	}

	public QRCodeGeneratorException(String message) {
		super(message);
	}

	public QRCodeGeneratorException(Throwable cause) {
		super(cause);
	}

	public QRCodeGeneratorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * False for writableStackTrace skips recording the stack trace; false for enableSuppression
	 * ignores suppressed exceptions.
	 */
	public QRCodeGeneratorException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
