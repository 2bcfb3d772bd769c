/*
 * Key listener for a text field that empties the field on Clear or Delete and restarts the
 * inactivity timer on most keys. A per-listener backspace counter, never reset, stops some of
 * those restarts.
 */
package ve.com.megasoft.presidents.forma.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import ve.com.megasoft.presidents.util.TimerInactividadPresidents;

public class ProcesoTeclado extends KeyAdapter {
	private JTextField field;
	/**
	 * Counts backspaces on non-empty text: the first makes it 1 and restarts the timer, the second
	 * makes it 2 (maxClean), after which Clear, Delete and such backspaces no longer restart it.
	 */
	private int contClean = 0;
	private int maxClean = 2;
	
	public ProcesoTeclado(JTextField ifield) {
		this.field = ifield;
	}
	
	public void keyPressed(KeyEvent e) {
        // Each case below decides whether the key restarts the inactivity timer; one that does not
        // leaves it running.
        int key = e.getKeyCode();

        switch (key) {
        	case KeyEvent.VK_CLEAR:
            	field.setText("");
            	if (contClean < maxClean) {
            		TimerInactividadPresidents.init();
            	}
            	break;
        	case KeyEvent.VK_DELETE:
            	field.setText("");
            	if (contClean < maxClean) {
            		TimerInactividadPresidents.init();
            	}
            	break;
        	case KeyEvent.VK_BACK_SPACE:
        		String text = field.getText().trim();
        		if (text.length() == 0) {
        			TimerInactividadPresidents.init();
        			break;
        		}
        		
        		contClean++;
        		if (contClean < maxClean) {
        			TimerInactividadPresidents.init();
        		}
        		break;
        	case KeyEvent.VK_TAB:
        		// Tab falls through to the default case and restarts the timer.
        		int i=0;
            default:
            	TimerInactividadPresidents.init();
                break;
        }
	}
}
