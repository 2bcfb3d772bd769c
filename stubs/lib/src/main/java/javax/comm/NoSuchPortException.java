package javax.comm;

/**
 * Replacement of the javax.comm exception of the same name, raised where gnu.io raises its own.
 */
public class NoSuchPortException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoSuchPortException() {
		super();
	}
}
