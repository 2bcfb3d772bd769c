package b2b.util.log;

/**
 * Da forma a los textos que se envian al log: antepone el hilo que los escribe.
 */
public class Message {

	public static String format(String msg) {
		return "[" + Thread.currentThread().getName() + "] " + msg;
	}
}
