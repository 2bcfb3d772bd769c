package ve.com.megasoft.olbpos.util;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Cierra la pantalla activa tras TIEMPO_ESPERA segundos sin que el usuario escriba. Cada tecla
 * reinicia la cuenta (initFormaAppl). Un tiempo de 0 no cierra nada.
 */
public class TimerInactividadOlbPos {

	private static final Logger log = LogManager.getLogger(TimerInactividadOlbPos.class);

	private static Timer timer;

	private static Window forma;

	public static synchronized void start(Window ventana, int segundos) {
		cancel();
		if (segundos <= 0)
			return;
		forma = ventana;
		timer = new Timer(segundos * 1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				log.info("Tiempo de espera agotado, cerrando la pantalla");
				Window w = forma;
				cancel();
				if (w != null)
					w.dispose();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Reinicia la cuenta de la pantalla activa.
	 */
	public static synchronized void initFormaAppl() {
		if (timer != null)
			timer.restart();
	}

	public static synchronized void cancel() {
		if (timer != null)
			timer.stop();
		timer = null;
		forma = null;
	}
}
