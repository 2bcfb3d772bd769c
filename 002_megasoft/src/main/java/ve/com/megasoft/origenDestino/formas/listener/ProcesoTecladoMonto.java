/*
 * Restarts the shared inactivity timer as the user types in an amount field. Backspace and clear
 * presses are handled apart.
 */
package ve.com.megasoft.origenDestino.formas.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import ve.com.megasoft.origenDestino.util.TimerInactividadOrigenDestino;

public class ProcesoTecladoMonto extends KeyAdapter {
	private JTextField field;
	private int contClean = 0;
	private int maxClean = 2;

	public ProcesoTecladoMonto(JTextField ifield) {
		field = ifield;
	}

		@Override
		public void keyPressed(KeyEvent e) {
			String valor = field.getText();
			int key = e.getKeyCode();
			switch (key) {
			case KeyEvent.VK_BACK_SPACE:
				String text = field.getText().trim();
				// Unlike the general field listener, Backspace on an empty amount leaves the timer
				// untouched.
				if(text.length()==0){
					
				}	else{
					contClean++;
					if (contClean < maxClean )TimerInactividadOrigenDestino.init();
				}
				
				break;
			case 127:
			case KeyEvent.VK_CLEAR:
				// Clearing leaves an empty amount.
				field.setText("");
				// contClean only grows on Backspace over text, so after two such presses a clear
				// no longer restarts the timer.
				if (contClean < maxClean )TimerInactividadOrigenDestino.init();
				break;
			default:
				TimerInactividadOrigenDestino.init();
				break;
			}

		}

}
