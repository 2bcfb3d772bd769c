/*
 * Restarts the shared origin/destination inactivity timer as the user types in one text field.
 * Backspace and clear presses are handled apart and can leave the timer running.
 */
package ve.com.megasoft.origenDestino.formas.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import ve.com.megasoft.origenDestino.util.TimerInactividadOrigenDestino;

/**
 * Each branch below decides whether a key press restarts the inactivity timer; one that does not
 * leaves it running.
 */
public class ProcesoTeclado extends KeyAdapter {
	private JTextField field;
	private int contClean = 0;
	private int maxClean = 2;

	public ProcesoTeclado(JTextField ifield) {
		field = ifield;
	}

		@Override
		public void keyPressed(KeyEvent e) {
			int key = e.getKeyCode();
			switch (key) {
			case KeyEvent.VK_BACK_SPACE:
				String text = field.getText().trim();
				if(text.length()==0){
					TimerInactividadOrigenDestino.init();
				}	else{
					// Counts Backspaces over non-empty text, and nothing resets the count. So only
					// the first such press (below maxClean 2) restarts the timer.
					contClean++;
					if (contClean < maxClean )TimerInactividadOrigenDestino.init();
				}
				
				break;
			case 127:
			case KeyEvent.VK_CLEAR:
				field.setText("");
				if (contClean < maxClean )TimerInactividadOrigenDestino.init();
				break;
			// With no break, Tab falls through to default and also restarts the timer.
			case KeyEvent.VK_TAB:
				int i = 0;
				
			default:
				TimerInactividadOrigenDestino.init();
				break;
			}

		}

}
