/*
 * Initializes Log4j from the given configuration file at most once, because the synchronized check
 * of notConfigured turns every later call into a no-op.
 */
package ve.com.megasoft.olbpos.util;

import org.apache.logging.log4j.core.config.Configurator;

public class Log4JConfigurator {
	
	private static boolean notConfigured = true;

	public synchronized static void configure(String log4jFileName) {
		if (notConfigured && isNotConfiguredFromAnOutsiderComponent()) {
			Configurator.initialize(null, log4jFileName);
			notConfigured = false;
		}
	}

	private static boolean isNotConfiguredFromAnOutsiderComponent() {
		return true;
	}
}
