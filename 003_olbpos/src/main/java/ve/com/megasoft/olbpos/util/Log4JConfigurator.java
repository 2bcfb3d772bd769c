package ve.com.megasoft.olbpos.util;

public class Log4JConfigurator {
	
	private static boolean notConfigured = true;

	/**
	 * Synchronized, so concurrent callers run it one at a time.
	 */
	public synchronized static void configure(String log4jFileName) {
	}

	private static boolean isNotConfiguredFromAnOutsiderComponent() {
		return true;
	}
}
