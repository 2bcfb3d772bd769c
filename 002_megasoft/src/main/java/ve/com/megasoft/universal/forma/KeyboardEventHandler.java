package ve.com.megasoft.universal.forma;

import ve.com.megasoft.universal.bean.ConfiguracionVU;

/**
 * Lets a key or click event of the form fields through only when the configured delay
 * ([focusHack] delay of vposuniversal.ini) has passed since the last one it let through, so that
 * one touch does not open the virtual keyboard or run a field's action twice.
 */
public class KeyboardEventHandler {

	private static long ultimoEvento = 0;

	public static synchronized boolean isOnTime(ConfiguracionVU configuracion) {
		long ahora = System.currentTimeMillis();
		if (ahora - ultimoEvento < configuracion.getDelay())
			return false;
		ultimoEvento = ahora;
		return true;
	}
}
