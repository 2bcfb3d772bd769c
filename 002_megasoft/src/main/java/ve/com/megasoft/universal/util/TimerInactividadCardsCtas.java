/*
 * Keeps one static one-shot inactivity timer that disposes a registered dialog when it fires.
 * start() registers the dialog, copies the configured delay and clears the timeout flag. init()
 * then schedules the timer and cancel() stops it. Callers read isIndTimeInactividad() to learn
 * whether the timeout happened.
 */
package ve.com.megasoft.universal.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

public class TimerInactividadCardsCtas {

    public static final String COD_ERROR = "AT";
    public static final boolean indicaValidar = true;
    
    private static boolean indTimeInactividad = false;
    
    private static JDialog dialogo;
    
    private static Timer timerDialogo;
    
    /**
     * Delay in milliseconds. start() overwrites it with valSistema, so calling start() before
     * setValSistema gives 0, and the task fires at once.
     */
    private static int valInicial = 10000;
    
    private static int valSistema = 0;
    
    
    public static void setValSistema(final int valSistemaInput) {
        valSistema = valSistemaInput;
    }
    
    
    public static void start(final JDialog dialogoBase) {
        dialogo = dialogoBase;
        valInicial = valSistema;
        indTimeInactividad = false;
    }
    
    public static void init() {
        // Any earlier timer is cancelled first, so only one countdown is live.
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
    
    
    
    static class RemindTaskDialogo extends TimerTask {
        public void run() {
            // Runs on the Timer's own thread, not the Swing event thread; the flag is set before
            // the dialog is disposed.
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
