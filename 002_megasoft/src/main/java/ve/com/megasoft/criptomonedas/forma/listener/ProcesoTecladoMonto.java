/*
 * Rearms the shared inactivity timer on key presses in a text field; Delete or Clear empties the
 * field first, and Backspace rearms it only while its press count stays below the limit.
 */
package ve.com.megasoft.criptomonedas.forma.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import ve.com.megasoft.criptomonedas.util.TimerInactividadCriptomonedas;

public class ProcesoTecladoMonto extends KeyAdapter {
	
	private JTextField field;
	
	private int contClean=0;
	
	private int maxClean=2;
	
	public ProcesoTecladoMonto(JTextField ifield) {
		field=ifield;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		String text=field.getText();
		int key = e.getKeyCode();
		switch (key) {
		case KeyEvent.VK_ENTER:
			TimerInactividadCriptomonedas.initTVM();
			break;
		case KeyEvent.VK_CLEAR:
		case KeyEvent.VK_DELETE:
			field.setText("");
			if(contClean<maxClean){
				TimerInactividadCriptomonedas.initTVM();
			}
			break;
		case KeyEvent.VK_BACK_SPACE:
			// Whitespace-only text is treated as empty and returns before counting. Otherwise the
			// first Backspace makes contClean 1 and rearms; the second makes it 2 and stops
			// rearming, and the count is never reset.
			text=field.getText().trim();
			if(text.length()==0){
				return;
			}
			contClean++;
			if(contClean<maxClean){
				TimerInactividadCriptomonedas.initTVM();
			}
			break;
		default:
			TimerInactividadCriptomonedas.initTVM();
			break;
		}
	}

}
