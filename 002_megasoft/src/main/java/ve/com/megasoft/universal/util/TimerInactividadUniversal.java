/*
 * Manages three independent one-shot inactivity timers that share one delay and one timeout flag.
 * One sends cancel to a registered AbstractDialogoBase form, one disposes a JDialog and one sends
 * cancel to a virtual keyboard. Each start variant registers its target, takes valSistema as the
 * delay unless it is 0, and clears the flag. The matching init method then schedules the timer and
 * the cancel methods stop it. Any timer that fires sets the flag, which callers check through
 * isIndTimeInactividad().
 */
package ve.com.megasoft.universal.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.forma.AbstractDialogoBase;
import ve.com.megasoft.universal.forma.TecladoVirtual;

public class TimerInactividadUniversal {

    private static final Logger log = LogManager.getLogger(TimerInactividadUniversal.class);
    public static final String COD_ERROR = "AM";
    public static final boolean indicaValidar = true;
    
    protected static final String CMD_CANCEL = "cmd.cancel";
    
    private static boolean indTimeInactividad = false;

    
    private static AbstractDialogoBase forma;
    private static JDialog dialogo;
    private static TecladoVirtual tv;

    
    private static Timer timer;
    private static Timer timerDialogo;
    
    private static Timer timerTV;
    
    /**
     * Delay in milliseconds used by every init method. It defaults to 1000 and is replaced by
     * valSistema on start, unless valSistema is 0.
     */
    private static int valInicial = 1000;
    
        /**
         * A value of 0 turns all three timers off: start leaves the delay as it is, and each init
         * method returns before scheduling.
         */
        private static int valSistema = -1;
    
    
       
    public static int getValSistema() {
        return valSistema;
    }

    public static void setValSistema(final int valSistemaInput) {
        valSistema = valSistemaInput;
    }
    
    /**
     * Resets only the delay and the flag; registered targets stay as they were.
     */
    public static void start() {
        if (valSistema != 0) {
            valInicial = valSistema;
        }
        
        indTimeInactividad = false;
    }

    public static void start(final AbstractDialogoBase formaBase) {
        forma = formaBase;
        if (valSistema != 0) {
            valInicial = valSistema;
        }
        
        indTimeInactividad = false;
    }
    
    public static void start(final JDialog dialogoBase) {
        dialogo = dialogoBase;
        if (valSistema != 0) {
            valInicial = valSistema;
        }
        
        indTimeInactividad = false;
    }
    
    public static void startTV(final TecladoVirtual tvEntry) {
        tv = tvEntry;
        if (valSistema != 0) {
            valInicial = valSistema;
        }
        
        indTimeInactividad = false;
    }

    public static void init() {
        if (valSistema == 0) {
            return;
        }
        // A pending timer is cancelled and replaced, so each init call restarts the countdown.
        // With a 1000 ms delay, a second call 800 ms after the first moves the timeout to 1800 ms
        // after that first call.
        if (timer != null) {
            timer.cancel();
        }
        
        timer = new Timer();
        timer.schedule(new RemindTask(), valInicial);
    }
    
    public static void initDialogo() {
        if (valSistema == 0) {
            return;
        }
        if (timerDialogo != null) {
            timerDialogo.cancel();
        }
        
        timerDialogo = new Timer();
        timerDialogo.schedule(new RemindTaskDialogo(), valInicial);
    }
    
    public static void initTV() {
        if (valSistema == 0) {
            return;
        }
        if (timerTV != null) {
            timerTV.cancel();
        }
        
        timerTV = new Timer();
        timerTV.schedule(new RemindTaskTV(), valInicial);
    }
    
    public static void cancel() {
        if (timer != null) {
            timer.cancel();
            // Clearing the reference makes a later cancel do nothing and lets init create a new
            // timer.
            timer = null;
        }
    }
    
    public static void cancelDialogo() {
        if (timerDialogo != null) {
            timerDialogo.cancel();
            timerDialogo = null;
        }
    }
    
    public static void cancelTV() {
        if (timerTV != null) {
            timerTV.cancel();
            timerTV = null;
        }
    }
    
    /**
     * The flag stays set until a start method clears it, whichever of the three timers set it.
     */
    public static boolean isIndTimeInactividad() {
        return indTimeInactividad;
    }
    
    static class RemindTask extends TimerTask {
        public void run() {
        	indTimeInactividad = true;
            if (forma != null) { 
                // Sends the cancel command to the form from the Timer's thread, not the Swing
                // event thread.
                forma.windowAction(CMD_CANCEL);
            }
        }
    }
    
    static class RemindTaskDialogo extends TimerTask {
        public void run() {
            indTimeInactividad = true;
            if (dialogo != null) { 
                dialogo.dispose();
            }
        }
    }
    
    static class RemindTaskTV extends TimerTask {
        public void run() {
            indTimeInactividad = true;
            if (tv != null) { 
                tv.windowAction(CMD_CANCEL);
            }
        }
    }

}
