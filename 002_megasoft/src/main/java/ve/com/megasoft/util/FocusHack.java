package ve.com.megasoft.util;

import java.awt.AWTException;
import java.awt.Dialog;
import java.awt.Robot;

import ve.com.megasoft.universal.bean.ConfiguracionVU;

public class FocusHack extends Thread {

	Dialog dialog;

	/**
	 * Constructor para elevar el foco a la ventana
	 * 
	 * @param dialog
	 */
	public FocusHack(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Lanza el thread que eleva el foco a la ventana de ingreso de clave
	 */
	public void run() {
		// After the configured delay, the pointer is moved inside the dialog, which is raised and
		// widened by one pixel. Errors are only printed.
		try {
			Thread.sleep(ConfiguracionVU.getFocusHackDelay());
			Robot robot = new Robot();
			robot.mouseMove(dialog.getX() + 40, dialog.getY() + 10);
			dialog.toFront();
			dialog.resize(dialog.getWidth() + 1, dialog.getHeight());
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} catch (AWTException ex) {
			ex.printStackTrace();
		}
	}
}
