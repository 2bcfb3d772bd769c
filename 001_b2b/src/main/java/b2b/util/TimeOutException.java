package b2b.util;

/**
 * La lectura de un Source no recibio datos dentro del tiempo dado.
 */
public class TimeOutException extends Exception {

	private static final long serialVersionUID = 1L;

	public TimeOutException() {
		super();
	}

	public TimeOutException(String msg) {
		super(msg);
	}
}
