/*
 * Runs one-shot inactivity timeouts for three kinds of window: a dialog, a virtual keyboard and a
 * currency keyboard, each with its own java.util.Timer. A window is registered with its start
 * method and then timed with the matching init method. When the delay passes, the task sets one
 * shared flag and sends "cmd.cancel" to that window. All state is static, so only one window of
 * each kind is tracked at a time.
 */
package ve.com.megasoft.petro.util;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.petro.forma.AbstractDialogoBasePetro;
import ve.com.megasoft.petro.forma.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.petro.forma.tecladoVirtual.TecladoVirtual;

public class TimerInactividadPetro {
	
		private static final Logger log = LogManager.getLogger(TimerInactividadPetro.class);
	
		public static final String COD_ERROR = "AM";
	    public static final boolean indicaValidar = true;
		
	    protected static final String CMD_CANCEL = "cmd.cancel";
	    
		/**
		 * Shared by all three timers: any task that fires sets it to true, and it goes back to
		 * false only through a start method or the setter, so after a window closes callers can
		 * check isIndTimeInactividad to see whether a timeout closed it.
		 */
		private static boolean indTimeInactividad = false;	
		
		private static AbstractDialogoBasePetro dialogo;
		private static TecladoVirtual tv;
		private static TecladoMoneda tvm;
		private static Timer timer;
		private static Timer timerTV;
		private static Timer timerTVM;
		
		/**
		 * Delay in milliseconds passed to Timer.schedule; the start methods replace it with
		 * valSistema when that is nonzero. For example, setValSistema(30000), start(d), init()
		 * fires after 30000 ms.
		 */
		private static int valInicial = 1000;	
		private static int valSistema = 0;	
		
		public static void setValSistema(int valSistemaInput) {
			valSistema = valSistemaInput;
		}
		
		/**
		 * Unlike start(d), this keeps whatever dialog was registered earlier, so a later timeout
		 * cancels that dialog.
		 */
		public static void start() {
			if( valSistema!=0)
				valInicial = valSistema;
			indTimeInactividad = false;		
		}
		
		public static void start(AbstractDialogoBasePetro d) {
			if( valSistema!=0)
				valInicial = valSistema;	
			indTimeInactividad = false;
			dialogo = d;
		}
		
		public static void startTV(TecladoVirtual tvInput) {
			tv = tvInput;
			if( valSistema!=0)
				valInicial = valSistema;	
			indTimeInactividad = false;
		}
		
		public static void startTVM(TecladoMoneda tvmInput) {
			tvm = tvmInput;
			if( valSistema!=0)
				valInicial = valSistema;	
			indTimeInactividad = false;
		}
		
		// A system value of 0 disables the inactivity timer
		public static void init() {
			if( valSistema==0)
				return;
			// Cancelling the old Timer before replacing it stops an earlier pending task from also
			// firing; every call creates a new Timer with its own background thread.
			if( timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new RemindTask(), valInicial);	
		}
		
		public static void initTV() {
			if( valSistema==0)
				return;
			if( timerTV != null) {
				timerTV.cancel();
			}
			timerTV = new Timer();
			timerTV.schedule(new RemindTaskTV(), valInicial);	
		}
		
		public static void initTVM() {
			if( valSistema==0)
				return;
			if( timerTVM != null) {
				timerTVM.cancel();
			}
			timerTVM = new Timer();
			timerTVM.schedule(new RemindTaskTVM(), valInicial);	
		}
	
		/**
		 * Nulls the reference after cancelling, so a second call, or a call when no timer exists,
		 * does nothing.
		 */
		public static void cancel() {
			if( timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		
		public static void cancelTV() {
			if( timerTV != null) {
				timerTV.cancel();
				timerTV = null;
			}
		}
		
		public static void cancelTVM() {
			if( timerTVM != null) {
				timerTVM.cancel();
				timerTVM = null;
			}
		}
		
		// Marks the inactivity timeout and cancels the active dialog
		static class RemindTask extends TimerTask {
		    /**
		     * Runs on the Timer's background thread, not on the thread that called init, so
		     * windowAction is invoked from that thread.
		     */
		    public void run() {				
		    	 indTimeInactividad = true;
		    	 dialogo.windowAction(CMD_CANCEL);
		    }
		}
		
		static class RemindTaskTV extends TimerTask {
		    public void run() {				
		    	 indTimeInactividad = true;
		    	 if( tv != null)
		    		tv.windowAction(CMD_CANCEL);
		    }
		}
		
		static class RemindTaskTVM extends TimerTask {
		    public void run() {				
		    	 indTimeInactividad = true;
		    	 if( tvm != null)
		    		tvm.windowAction(CMD_CANCEL);
		    }
		}

		public static boolean isIndTimeInactividad() {
			return indTimeInactividad;
		}

		public static void setIndTimeInactividad(boolean indTimeInactividad) {
			TimerInactividadPetro.indTimeInactividad = indTimeInactividad;
		}	
		
}
