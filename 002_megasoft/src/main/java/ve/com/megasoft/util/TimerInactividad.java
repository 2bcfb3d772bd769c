package ve.com.megasoft.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Temporizador de inactividad del motor. valSistema (ms, lo fija el arranque con el timeout de
 * inactividad) vale tambien como aviso para el PINPad de que hay un servicio esperando. Un dialogo
 * del motor arranca la cuenta con start; al vencer se marca el indicador, que el llamador consulta
 * para responder "AM".
 */
public class TimerInactividad {

	private static int valSistema = -1;
	private static boolean indTimeInactividad = false;
	private static Timer timer;

	public static int getValSistema() {
		return valSistema;
	}

	public static void setValSistema(int valSistemaInput) {
		valSistema = valSistemaInput;
	}

	public static boolean isIndTimeInactividad() {
		return indTimeInactividad;
	}

	/**
	 * Limpia el indicador y, con valSistema positivo, cuenta valSistema ms; al vencer marca el
	 * indicador y ejecuta alVencer (p.ej. cancelar el dialogo).
	 */
	public static synchronized void start(final Runnable alVencer) {
		cancel();
		indTimeInactividad = false;
		if (valSistema <= 0) {
			return;
		}
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				indTimeInactividad = true;
				alVencer.run();
			}
		}, valSistema);
	}

	public static synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
