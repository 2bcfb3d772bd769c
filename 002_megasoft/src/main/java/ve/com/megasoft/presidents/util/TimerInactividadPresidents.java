/*
 * Keeps one shared inactivity flag and up to four one-shot java.util.Timer instances, one for a
 * generic dialog and one for each of three virtual keyboards. A start method records the window to
 * cancel and resets the flag, the matching init method schedules a task after valInicial
 * milliseconds, and the matching cancel method stops it. When a task fires, it sets the flag and
 * sends CMD_CANCEL to its registered window. All state is static, so every caller shares it, and
 * scheduling is off while valSistema is 0.
 */
package ve.com.megasoft.presidents.util;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.presidents.forma.AbstractDialogoBase;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoAlfaNumerico;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoVirtual;

public class TimerInactividadPresidents
{
    private static final Logger log = LogManager.getLogger(TimerInactividadPresidents.class);

	/**
	 * Same value that enviar in the pre-authorization transaction stores when this flag reports a
	 * timeout.
	 */
	public static final String COD_ERROR = "AM";
	public static final boolean indicaValidar = true;
	protected static final String CMD_CANCEL    = "cmd.cancel";
	/**
	 * Set by each of the four tasks and cleared by every start method, so after the latest start
	 * it tells whether any timer has fired.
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
	 * Delay in milliseconds for the next schedule; it holds 1000 until a start method runs while
	 * valSistema is nonzero.
	 */
	private static int valInicial= 1000 ;
        private static int valSistema = 0;

	/**
	 * A value of 0 turns off all four timers; setValSistema(30000) followed by start and init
	 * cancels the dialog after 30 seconds.
	 */
	public static void setValSistema(int valSistemaInput){
		valSistema = valSistemaInput ;
	}

	/**
	 * Resets the flag and delay but keeps whatever dialogo an earlier call registered, so a later
	 * timeout cancels that window, or nothing if none was registered.
	 */
	public static void start(){
		if(valSistema != 0 ){
			valInicial = valSistema;
		}
		indTimeInactividad= false ;

		}

        public static void start(AbstractDialogoBase dialogoBase){
		if(valSistema != 0 ){
			valInicial = valSistema;
		}
		indTimeInactividad= false ;
		dialogo =dialogoBase;

		}

    /**
     * Each keyboard start stores its own target but clears the same shared flag.
     */
    public static void startTV(TecladoVirtual tvEntry){
        tv =tvEntry;
        if(valSistema != 0 ){
            valInicial = valSistema;
        }
        indTimeInactividad= false ;

    }

    public static void startTVM(TecladoMoneda tvEntry){
        tvm =tvEntry;
        if(valSistema != 0 ){
            valInicial = valSistema;
        }
        indTimeInactividad= false ;

    }

    public static void startTVAN(TecladoAlfaNumerico tvEntry){
        tvan =tvEntry;
        if(valSistema != 0 ){
            valInicial = valSistema;
        }
        indTimeInactividad= false ;

    }

    /**
     * Call after a start method. A new Timer is built each time because a cancelled
     * java.util.Timer rejects new tasks, and the task runs once after valInicial milliseconds.
     */
    public static void init()
        {
            if(valSistema == 0 ){
                    return;
                    }
                if (timer != null) timer.cancel();
                timer = new Timer();
                timer.schedule(new RemindTask(), valInicial );
        }

    public static void initTV()
        {
            if(valSistema == 0 ){
                    return;
                    }
                if (timerTV != null) timerTV.cancel();
                timerTV = new Timer();
                timerTV.schedule(new RemindTaskTV(), valInicial );
        }

    public static void initTVM()
        {
            if(valSistema == 0 ){
                    return;
                    }
                if (timerTVM != null) timerTVM.cancel();
                timerTVM = new Timer();
                timerTVM.schedule(new RemindTaskTVM(), valInicial );
        }

    public static void initTVAN()
        {
            if(valSistema == 0 ){
                    return;
                    }
                if (timerTVAN != null) timerTVAN.cancel();
                timerTVAN = new Timer();
                timerTVAN.schedule(new RemindTaskTVAN(), valInicial );
        }



        /**
         * Nulling the field lets a later init build a fresh timer; calling it when no timer exists
         * does nothing.
         */
        public static void cancel()
        {
                if (timer != null)
                {
                        timer.cancel();
                        timer = null;
                }
        }

    public static void cancelTV()
        {
                if (timerTV != null)
                {
                        timerTV.cancel();
                        timerTV = null;
                }
        }

    public static void cancelTVM()
        {
                if (timerTVM != null)
                {
                        timerTVM.cancel();
                        timerTVM = null;
                }
        }

    public static void cancelTVAN()
        {
                if (timerTVAN != null)
                {
                        timerTVAN.cancel();
                        timerTVAN = null;
                }
        }

    /**
     * Runs on the Timer's background thread, so windowAction is called off the Swing event thread;
     * the flag is set before the cancel command is sent.
     */
    static class RemindTask extends TimerTask
        {
            @Override
            public void run()
            {
                    indTimeInactividad= true;
                    if (dialogo != null) dialogo.windowAction(CMD_CANCEL);
            }
        }

    static class RemindTaskTV extends TimerTask
        {
            @Override
            public void run()
            {
                    indTimeInactividad= true;
                    if (tv != null) tv.windowAction(CMD_CANCEL);
            }
        }

    static class RemindTaskTVM extends TimerTask
        {
            @Override
            public void run()
            {
                    indTimeInactividad= true;
                    if (tvm != null) tvm.windowAction(CMD_CANCEL);
            }
        }

    static class RemindTaskTVAN extends TimerTask
        {
            @Override
            public void run()
            {
                    indTimeInactividad= true;
                    if (tvan != null) tvan.windowAction(CMD_CANCEL);
            }
        }

        /**
         * Read after a window closes to tell a timeout from a user cancel, as enviar does after
         * capture.
         */
        public static boolean isIndTimeInactividad() {
                return indTimeInactividad;
        }

        /**
         * Lets callers set or clear the shared flag directly, outside the start methods.
         */
        public static void setIndTimeInactividad(boolean indTimeInactividad) {
                TimerInactividadPresidents.indTimeInactividad = indTimeInactividad;
                                }



}//class
