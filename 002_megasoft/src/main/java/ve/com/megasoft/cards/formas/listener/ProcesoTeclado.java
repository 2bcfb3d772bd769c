package ve.com.megasoft.cards.formas.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import ve.com.megasoft.cards.util.TimerInactividadCards;

/**
 * ProcesoTeclado implementa ProcesoTeclado del contenedor de texto "JTextField"
 */
public class ProcesoTeclado extends KeyAdapter {

	/** Campo de texto asociado. */
	private JTextField field;

	/** contador limpieza. */
	private int contClean = 0;

	/** maximo numero backsape. */
	private int maxClean;

	/**
	 * Invoca a ProcesoTeclado.
	 * 
	 * @param ifield
	 *            campo tipo Limpio
	 */
	public ProcesoTeclado(JTextField ifield) {
		this.maxClean = 2;
		this.field = ifield;
	}

	
	/**
	 * Accion dependiendo del objeto pulsado.
	 * @param e
	 *            evento
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// Each branch below decides whether the key restarts the inactivity timer; one that does
		// not leaves it running.
		int key = e.getKeyCode();
		switch (key) {
		case KeyEvent.VK_BACK_SPACE:
			StringBuffer buffer = new StringBuffer(field.getText().trim());
			// A backspace on an empty or blank field restarts the timer and returns here, so
			// contClean is not counted.
			if (buffer.length() == 0) {
				TimerInactividadCards.init();
				return;
			}
			
			contClean++;
			// contClean grows until another key resets it, so only the first counted backspace in
			// a row restarts the timer (1 < 2); later ones leave it running.
			if (contClean < maxClean) {
				TimerInactividadCards.init();
			}
			break;

		case KeyEvent.VK_TAB:
			key = 0;
		// TAB falls through to here and restarts the timer like any other key.
		default:
			contClean = 0;
			TimerInactividadCards.init();
			break;
		case java.awt.event.KeyEvent.VK_DELETE:
		case java.awt.event.KeyEvent.VK_CLEAR:
			// Delete and Clear empty the field, and restart the timer only while contClean is
			// below maxClean.
			field.setText("");
			if (contClean < maxClean) {
				TimerInactividadCards.init();
			}
			break;
		}
	}
}
