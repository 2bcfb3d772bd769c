package ve.com.megasoft.universal.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

/**
 * Tiempo de espera de la pregunta de compra financiada ([timerEsperaCompraFinanciada] limite):
 * al vencer marca la inactividad y cierra el dialogo. Un timer y un indicador compartidos.
 */
public class TimerInactividadFinanciamiento {

	private static boolean indTimeInactividad = false;

	private static JDialog dialogo;

	private static Timer timerDialogo;

	private static int valInicial = 120000;

	private static int valSistema = 120000;

	public static void setValSistema(final int valSistemaInput) {
		valSistema = valSistemaInput;
	}

	public static void start(final JDialog dialogoBase) {
		dialogo = dialogoBase;
		valInicial = valSistema;
		indTimeInactividad = false;
	}

	public static void init() {
		if (timerDialogo != null) {
			timerDialogo.cancel();
		}
		timerDialogo = new Timer();
		timerDialogo.schedule(new RemindTaskDialogo(), valInicial);
	}

	public static void cancel() {
		if (timerDialogo != null) {
			timerDialogo.cancel();
			timerDialogo = null;
		}
	}

	/**
	 * Corre en el hilo del Timer: marca primero la inactividad y luego cierra el dialogo, asi el
	 * codigo que espera el dialogo ve el vencimiento.
	 */
	static class RemindTaskDialogo extends TimerTask {
		public void run() {
			indTimeInactividad = true;
			if (dialogo != null) {
				dialogo.dispose();
			}
		}
	}

	public static boolean isIndTimeInactividad() {
		return indTimeInactividad;
	}
}
