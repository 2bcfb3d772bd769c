package ve.com.megasoft.origenDestino.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.origenDestino.formas.AbstractDialogoBase;
import ve.com.megasoft.origenDestino.formas.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.origenDestino.formas.tecladoVirtual.TecladoVirtual;

/**
 * All state is static, so there is only one inactivity context of each kind (form, dialog,
 * keyboard, currency keyboard) per JVM. Each start call replaces the target of its own kind only.
 */
public class TimerInactividadOrigenDestino {
    private static final Logger log = LogManager.getLogger(TimerInactividadOrigenDestino.class);
	public final static String COD_ERROR = "AM";
	public final static boolean indicaValidar = true;
	protected static final String CMD_CANCEL = "cmd.cancel";
	
	private static boolean indTimeInactividad = false;
	private static AbstractDialogoBase forma = null;
	private static JDialog dialogo = null;
	private static TecladoVirtual tv = null;
	private static TecladoMoneda tvm = null;
	
	private static Timer timer = null;
	private static Timer timerDialogo = null;
	private static Timer timerTV = null;
	private static Timer timerTVM = null;
	/**
	 * This is the delay in milliseconds for every timer. It stays at 1000 unless a non-zero system
	 * value was set before a start call.
	 */
	private static int valInicial = 1000;
	private static int valSistema = 0;
	
	/**
	 * Permite inicializar el valor del tiempo
	 * @param valSistemaInput
	 */
	public static void setValSistema(int valSistemaInput) {
		valSistema = valSistemaInput;
	}
	
	/**
	 * Permite setear los valores
	 */
	public static void start(){
		// A system value of zero keeps the previous delay. setValSistema must run before start for
		// a new value to take effect.
		if (valSistema != 0)
			valInicial = valSistema;
		// Only the start methods clear the flag; cancelling a timer leaves it as it was.
		indTimeInactividad = false;
	}

	/**
	 * Permite setear los valores
	 * @param formaBase
	 */
	public static void start(AbstractDialogoBase formaBase){
		forma = formaBase;
		if (valSistema != 0)
			valInicial = valSistema;
		indTimeInactividad = false;
	}
	
	/**
	 * Permite setear los valores
	 * @param dialogoBase
	 */
	public static void start(JDialog dialogoBase){
		dialogo = dialogoBase;
		if (valSistema != 0)
			valInicial = valSistema;
		indTimeInactividad = false;
	}
	
	/**
	 * Permite setear los valores
	 * @param tvEntry
	 */
	public static void startTV(TecladoVirtual tvEntry){
		tv = tvEntry;
		if (valSistema != 0)
			valInicial = valSistema;
		indTimeInactividad = false;
	}

	/**
	 * Permite setear los valores
	 * @param tvEntry
	 */
	public static void startTVM(TecladoMoneda tvEntry){
		tvm = tvEntry;
		if (valSistema != 0)
			valInicial = valSistema;
		indTimeInactividad = false;
	}
	
	/**
	 * Permite lanzar la tarea timer de inactividad (cancelando el timer anterior)
	 */
	public static void init(){
		// Zero disables inactivity handling: nothing is scheduled, and any timer already running
		// keeps running.
		if (valSistema == 0)
			return;
		if (timer != null)
		   timer.cancel();
		// A cancelled java.util.Timer cannot schedule again, so each call creates a new one, which
		// restarts the countdown.
		timer = new Timer();
		timer.schedule(new TimerInactividadOrigenDestino.RemindTask(), valInicial);
	}
	
	/**
	 * Permite lanzar la tarea timer de inactividad de nuestro dialogo
	 */
	public static void initDialogo(){
		if (valSistema == 0)
			return;
		if (timerDialogo != null)
		   timerDialogo.cancel();
		timerDialogo = new Timer();
		timerDialogo.schedule(new TimerInactividadOrigenDestino.RemindTaskDialogo(), valInicial);
	}	
	
	/**
	 * Permite lanzar la tarea timer de inactividad (cancelando el timer anterior)
	 */
	public static void initTV(){
		if (valSistema == 0)
			return;
		if (timerTV != null)
		   timerTV.cancel();
		timerTV = new Timer();
		timerTV.schedule(new TimerInactividadOrigenDestino.RemindTaskTV(), valInicial);
	}

	/**
	 * Permite lanzar la tarea timer de inactividad (cancelando el timer anterior)
	 */
	public static void initTVM(){
		if (valSistema == 0)
			return;
		if (timerTVM != null)
		   timerTVM.cancel();
		timerTVM = new Timer();
		timerTVM.schedule(new TimerInactividadOrigenDestino.RemindTaskTVM(), valInicial);
	}	
	
   /**
    * Permite cancelar la timer de inatividad
    */
   public static void cancel(){
	   if (timer != null) {
		  timer.cancel();
		 	            
		  // Clearing the reference lets the next init skip the cancel.
		  timer = null;
	   }  
   }
   
   /**
    * Permite cancelar la timer de inatividad de nuestro dialogo
    */
   public static void cancelDialogo(){
	   if (timerDialogo != null) {
		  timerDialogo.cancel();
		 	            
		  timerDialogo = null;
	   }  
   }
   
   
   /**
    * Permite cancelar la timer de inatividad
    */
   public static void cancelTV(){
	   if (timerTV != null) {
		  timerTV.cancel();
		 	            
		  timerTV = null;
	   }  
   }  

   /**
    * Permite cancelar la timer de inatividad
    */
   public static void cancelTVM(){
	   if (timerTVM != null) {
		  timerTVM.cancel();
		 	            
		  timerTVM = null;
	   }  
   }  
   
	/**
	 * Permite conocer si ocurrio un error de inactividad
	 */
	public static boolean isIndTimeInactividad() {
		return indTimeInactividad;
	}

	/**
	 * Runs once on the Timer's own background thread, not the Swing event thread. All four tasks
	 * set the same shared flag.
	 */
	static class RemindTask extends TimerTask{
		public void run(){
			
			indTimeInactividad = true;
            if(forma != null)
	            forma.windowAction(CMD_CANCEL);
            log.info("time out ejecutado");
		}
	}

	static class RemindTaskDialogo extends TimerTask{
		public void run(){
			indTimeInactividad = true;
            if(dialogo != null)
	            dialogo.dispose();
		}
	}
	
	static class RemindTaskTV extends TimerTask{
		public void run(){
			indTimeInactividad = true;
            if(tv != null)
	            tv.windowAction(CMD_CANCEL);	            
		}
	}

	static class RemindTaskTVM extends TimerTask{
		public void run(){
			indTimeInactividad = true;
            if(tvm != null)
            	tvm.windowAction(CMD_CANCEL);
		}
	}
	
}
