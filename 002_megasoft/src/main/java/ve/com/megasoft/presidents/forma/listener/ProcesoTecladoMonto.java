/*
 * Key listener for an amount field that sets the field to "1" on Clear or Delete and restarts the
 * inactivity timer on other keys, limited by a backspace counter as in ProcesoTeclado.
 */
package ve.com.megasoft.presidents.forma.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import ve.com.megasoft.presidents.util.TimerInactividadPresidents;

public class ProcesoTecladoMonto extends KeyAdapter {
	private JTextField field;
	private int contClean = 0;
	private int maxClean = 2;

	public ProcesoTecladoMonto(JTextField ifield) {
		this.field = ifield;
	}
	
	public void keyPressed(KeyEvent e) {
		field.getText();
        int key = e.getKeyCode();
        
        switch (key) {
        	case KeyEvent.VK_CLEAR:
            	field.setText("1");
            	if (contClean < maxClean) {
            		TimerInactividadPresidents.init();
            	}
            	break;
        	case KeyEvent.VK_DELETE:
            	field.setText("1");
            	if (contClean < maxClean) {
            		TimerInactividadPresidents.init();
            	}
            	break;
        	case KeyEvent.VK_BACK_SPACE:
        		String text = field.getText().trim();
        		// Unlike ProcesoTeclado, a backspace on empty or blank text neither counts nor
        		// restarts the timer.
        		if (text.length() == 0) {
        			break;
        		}
        		
        		// After two backspaces on non-empty text contClean reaches maxClean, and from then
        		// on Clear, Delete and backspace stop restarting the timer, since the counter is
        		// never reset.
        		contClean++;
        		if (contClean < maxClean) {
        			TimerInactividadPresidents.init();
        		}
        		break;
            default:
            	TimerInactividadPresidents.init();
                break;
        }
	}

}
