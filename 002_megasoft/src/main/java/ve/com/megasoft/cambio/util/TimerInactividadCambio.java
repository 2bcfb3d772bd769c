/*
 * Holds static state, shared by the whole JVM, for an inactivity timeout. setValSistema configures
 * the delay. A start variant registers the window to close and clears the timeout flag, and the
 * matching init variant schedules a one-shot java.util.Timer task. When a task fires, it sets the
 * shared flag and cancels or disposes its registered window; callers then read
 * isIndTimeInactividad to report AM. Each of the four channels (form, dialog, virtual keyboard,
 * currency keyboard) has its own timer, but all share one flag and one delay.
 */
package ve.com.megasoft.cambio.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cambio.formas.AbstractDialogoBase;
import ve.com.megasoft.cambio.formas.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.cambio.formas.tecladoVirtual.TecladoVirtual;

public class TimerInactividadCambio {
	private static final Logger log = LogManager.getLogger(TimerInactividadCambio.class);

	
    /**
     * Same code the transactions raise when the flag is set.
     */
    public static final String  COD_ERROR = "AM";
    public static final boolean indicaValidar = true;
    protected static final String  CMD_CANCEL = "cmd.cancel";

    private static boolean indTimeInactividad = false;
    private static AbstractDialogoBase forma ;
    private static JDialog dialogo;
    private static TecladoVirtual tv;
    private static TecladoMoneda tvm;
    private static Timer timer;
    private static Timer timerDialogo;
    private static Timer timerTV;
    private static Timer timerTVM;
    /**
     * Delay in milliseconds used by every init. It stays at 1000 until a start call copies a
     * non-zero valSistema into it.
     */
    private static int valInicial= 1000;
    private static int valSistema= 0;


    /**
     * The new value reaches the timers only at the next start call. For example,
     * setValSistema(30000) followed by init() with no start in between still schedules the task
     * after 1000 ms.
     */
    public static void setValSistema(int valSistemaInput){
        valSistema= valSistemaInput;

    }

    public static void start(){
        if (valSistema != 0)    valInicial  = valSistema;
        indTimeInactividad = false;
    }
    public static void start(AbstractDialogoBase formaBase){
        forma = formaBase;
        if (valSistema != 0)    valInicial  = valSistema;
        indTimeInactividad = false;
    }
    public static void start(JDialog dialogoBase){
        dialogo = dialogoBase;
        if (valSistema != 0)    valInicial  = valSistema;
        indTimeInactividad = false;
    }
    public static void startTV(TecladoVirtual tvEntry){
        tv = tvEntry;
        if (valSistema != 0)    valInicial  = valSistema;
        indTimeInactividad = false;
    }
    public static void startTVM(TecladoMoneda tvEntry){
        tvm = tvEntry;
        if (valSistema != 0)    valInicial  = valSistema;
        indTimeInactividad = false;
    }

    /**
     * Does nothing while valSistema is 0, which disables timeouts. A cancelled java.util.Timer
     * cannot be reused, so any previous timer is cancelled and replaced, and calling init again
     * restarts the countdown.
     */
    public static void init(){
        if (valSistema == 0)    return;
        if (timer != null)
             timer.cancel();
        timer = new Timer();
        timer.schedule(new RemindTask(), valInicial);
    }
    public static void initDialogo(){
        if (valSistema == 0)    return;
        if (timerDialogo != null)
             timerDialogo.cancel();
        timerDialogo = new Timer();
        timerDialogo.schedule(new RemindTaskDialogo(), valInicial);
    }
    public static void initTV(){
        if (valSistema == 0)    return;
        if (timerTV != null)
             timerTV.cancel();
        timerTV = new Timer();
        timerTV.schedule(new RemindTaskTV(), valInicial);
    }

    public static void initTVM(){
        if (valSistema == 0)    return;
        if (timerTVM != null)
             timerTVM.cancel();
        timerTVM = new Timer();
        timerTVM.schedule(new RemindTaskTVM(), valInicial);
    }


    /**
     * Nulling the reference makes later cancel calls no-ops and lets init create a fresh timer.
     * The flag and the registered window are kept.
     */
    public static void cancel(){
        if (timer != null) {
             timer.cancel();
             timer = null;
         }

    }
    public static void cancelDialogo(){
        if (timerDialogo != null) {
             timerDialogo.cancel();
             timerDialogo = null;
         }

    }
    public static void cancelTV(){
        if (timerTV != null) {
             timerTV.cancel();
             timerTV = null;
         }

    }
    public static void cancelTVM(){
        if (timerTVM != null) {
             timerTVM.cancel();
             timerTVM = null;
         }

    }



    /**
     * True once any of the four tasks has fired, until the next start call resets it.
     */
    public static boolean isIndTimeInactividad() {
        return indTimeInactividad;
    }

 /*
  * Remind task
  */
 static class RemindTask extends TimerTask {


     /**
      * Runs on the Timer's own thread, not the Swing event thread. The flag is set before the
      * window is cancelled, so code woken by the cancel already sees the timeout.
      */
     public void run() {
         indTimeInactividad = true;
         if (forma != null)
            forma.windowAction(CMD_CANCEL);
         log.info("time out ejecutado");
     }
 }
 static class RemindTaskDialogo extends TimerTask {


     /**
      * Disposes the registered dialog instead of sending a cancel command.
      */
     public void run() {
         indTimeInactividad = true;
         if (dialogo != null)
             dialogo.dispose();
     }
 }
 static class RemindTaskTV extends TimerTask {


     public void run() {
         indTimeInactividad = true;
         if (tv != null)
             tv.windowAction(CMD_CANCEL);
     }
 }

static class RemindTaskTVM extends TimerTask {


             public void run() {
                 indTimeInactividad = true;
                 if (tvm != null)
                     tvm.windowAction(CMD_CANCEL);
             }
         }

}
