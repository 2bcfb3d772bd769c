package ve.com.megasoft.criptomonedas.util;

import java.util.Timer;
import java.util.TimerTask;

import ve.com.megasoft.criptomonedas.forma.AbstractDialogoBase;
import ve.com.megasoft.criptomonedas.forma.tecladoVirtual.TecladoMoneda;

/**
 * Inactivity timer of the crypto purchase dialogs and of their amount keyboard. A timeout sets the
 * shared flag and cancels the dialog or keyboard that was started last.
 */
public class TimerInactividadCriptomonedas {

	protected static final String CMD_CANCEL = "cmd.cancel";

	private static boolean indTimeInactividad = false;

	private static AbstractDialogoBase dialogo;
	private static TecladoMoneda tvm;
	private static Timer timer;
	private static Timer timerTVM;

	private static int valInicial = 1000;
	private static int valSistema = 0;

	public static void setValSistema(int valSistemaInput) {
		valSistema = valSistemaInput;
	}

	public static void start(AbstractDialogoBase d) {
		if (valSistema != 0)
			valInicial = valSistema;
		indTimeInactividad = false;
		dialogo = d;
	}

	public static void startTVM(TecladoMoneda tvmInput) {
		tvm = tvmInput;
		if (valSistema != 0)
			valInicial = valSistema;
		indTimeInactividad = false;
	}

	// A system value of 0 disables the inactivity timer
	public static void init() {
		if (valSistema == 0)
			return;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new RemindTask(), valInicial);
	}

	public static void initTVM() {
		if (valSistema == 0)
			return;
		if (timerTVM != null) {
			timerTVM.cancel();
		}
		timerTVM = new Timer();
		timerTVM.schedule(new RemindTaskTVM(), valInicial);
	}

	public static void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public static void cancelTVM() {
		if (timerTVM != null) {
			timerTVM.cancel();
			timerTVM = null;
		}
	}

	// Marks the inactivity timeout and cancels the active dialog
	static class RemindTask extends TimerTask {
		public void run() {
			indTimeInactividad = true;
			if (dialogo != null)
				dialogo.windowAction(CMD_CANCEL);
		}
	}

	static class RemindTaskTVM extends TimerTask {
		public void run() {
			indTimeInactividad = true;
			if (tvm != null)
				tvm.windowAction(CMD_CANCEL);
		}
	}

	public static boolean isIndTimeInactividad() {
		return indTimeInactividad;
	}
}
