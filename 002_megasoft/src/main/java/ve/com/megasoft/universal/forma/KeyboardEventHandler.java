package ve.com.megasoft.universal.forma;

import ve.com.megasoft.universal.bean.ConfiguracionVU;

/**
 * Filtra los eventos repetidos que abren el teclado virtual: solo acepta uno cuando han pasado
 * mas de [gapTime] timeValue milisegundos desde el ultimo aceptado.
 */
public class KeyboardEventHandler {

	private static long ultimoEvento = 0;

	public static synchronized boolean isOnTime(ConfiguracionVU configuracion) {
		long ahora = System.currentTimeMillis();
		if (ahora - ultimoEvento > configuracion.getGapTime()) {
			ultimoEvento = ahora;
			return true;
		}
		return false;
	}
}
