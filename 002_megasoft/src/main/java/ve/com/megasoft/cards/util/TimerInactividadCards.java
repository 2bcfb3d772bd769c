/*
 * Closes on-screen forms after a period of inactivity, using java.util.Timer. There are four
 * independent one-shot timers: one for an AbstractDialogoBase and one each for TecladoVirtual,
 * TecladoMoneda and TecladoAlfaNumerico. Callers set the delay with setValSistema, register the
 * target with the matching start method, then arm it with the matching init method. When a timer
 * expires, its task sets the shared timeout flag and sends CMD_CANCEL to the target. While
 * valSistema is zero, every init method does nothing.
 */
package ve.com.megasoft.cards.util;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cards.formas.AbstractDialogoBase;
import ve.com.megasoft.cards.formas.tecladoVirtual.TecladoAlfaNumerico;
import ve.com.megasoft.cards.formas.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.cards.formas.tecladoVirtual.TecladoVirtual;

public class TimerInactividadCards {
	private static final Logger log = LogManager.getLogger(TimerInactividadCards.class);
	public static final String COD_ERROR ="AM";
	public static final boolean indicaValidar = true;
	protected static final String CMD_CANCEL = "cmd.cancel";



	/**
	 * Shared by all four timers: set true when any of them fires, and cleared by each start method
	 * or by the setter.
	 */
	private static boolean indTimeInactividad = false;

	private static AbstractDialogoBase dialogo;
	private static TecladoVirtual tv;
	private static TecladoMoneda tvm;
	private static TecladoAlfaNumerico tvan;

	private static Timer timer;
	private static Timer timerTV;
	private static Timer timerTVM;
	private static Timer timerTVAN;

	/**
	 * Delay in milliseconds passed to Timer.schedule, defaulting to 1000. It takes valSistema only
	 * when a start method runs while valSistema is nonzero, so start must precede init for a new
	 * value to apply.
	 */
	private static int valInicial=1000;
	private static int valSistema=0;
	public static void setValSistema(int valSistemaInput){
		TimerInactividadCards.valSistema=valSistemaInput;
	}
	public static void start(){
		if(valSistema != 0)
			valInicial=valSistema;
		indTimeInactividad=false;
	}
	public static void start(AbstractDialogoBase dialogoBase){
		if(valSistema != 0)
			valInicial=valSistema;
		indTimeInactividad=false;
		dialogo = dialogoBase;
	}
	public static void startTV(TecladoVirtual tvEntry){
		tv = tvEntry;
		if(valSistema != 0)
			valInicial=valSistema;
		indTimeInactividad=false;
	}
	public static void startTVM(TecladoMoneda tvEntry){
		tvm = tvEntry;
		if(valSistema != 0)
			valInicial=valSistema;
		indTimeInactividad=false;
	}
	public static void startTVAN(TecladoAlfaNumerico tvEntry){
		tvan = tvEntry;
		if(valSistema != 0)
			valInicial=valSistema;
		indTimeInactividad=false;
	}
	/**
	 * Cancels any earlier timer of the same kind before scheduling, so re-arming restarts the
	 * countdown instead of adding a second one. A cancelled Timer cannot be reused, hence the new
	 * instance.
	 */
	public static void init(){
		if(valSistema==0) return;
		if(timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new RemindTask(),valInicial);
	}
	public static void initTV(){
		if(valSistema==0) return;
		if(timerTV != null)
			timerTV.cancel();
		timerTV = new Timer();
		timerTV.schedule(new RemindTaskTV(),valInicial);
	}
	public static void initTVM(){
		if(valSistema==0) return;
		if(timerTVM != null)
			timerTVM.cancel();
		timerTVM = new Timer();
		timerTVM.schedule(new RemindTaskTVM(),valInicial);
	}
	public static void initTVAN(){
		if(valSistema==0) return;
		if(timerTVAN != null)
			timerTVAN.cancel();
		timerTVAN = new Timer();
		timerTVAN.schedule(new RemindTaskTVAN(),valInicial);
	}

	/**
	 * Leaves the field null, so a later init builds a fresh Timer.
	 */
	public static void cancel() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	public static void cancelTV() {
		if(timerTV != null){
			timerTV.cancel();
			timerTV = null;
		}
	}
	public static void cancelTVM() {
		if(timerTVM != null){
			timerTVM.cancel();
			timerTVM = null;
		}
	}
	public static void cancelTVAN() {
		if(timerTVAN != null){
			timerTVAN.cancel();
			timerTVAN = null;
		}
	}

	/**
	 * Runs on the Timer's background thread. Unlike the keyboard tasks it does not check for null,
	 * so start(AbstractDialogoBase) must have registered a dialog before init() is called.
	 */
	static class RemindTask extends TimerTask {
		public void run() {
			indTimeInactividad=true;
			dialogo.windowAction(CMD_CANCEL);
		}
	}
	/**
	 * When no keyboard is registered, the cancel command is skipped but the flag is still set.
	 */
	static class RemindTaskTV extends TimerTask {
		public void run() {
			indTimeInactividad=true;
			if(tv != null)
				tv.windowAction(CMD_CANCEL);
		}
	}
	static class RemindTaskTVM extends TimerTask {
		public void run() {
			indTimeInactividad=true;
			if(tvm != null)
				tvm.windowAction(CMD_CANCEL);
		}
	}
	static class RemindTaskTVAN extends TimerTask {
		public void run() {
			indTimeInactividad=true;
			if(tvan != null)
				tvan.windowAction(CMD_CANCEL);
		}
	}
	public static boolean isIndTimeInactividad() {
		return indTimeInactividad;
	}
	public static void setIndTimeInactividad(boolean indTimeInactividad) {
		TimerInactividadCards.indTimeInactividad = indTimeInactividad;
	}
}
