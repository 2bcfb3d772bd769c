/*
 * Restarts the amount keyboard's inactivity timer through TimerInactividadPetro.initTVM on key
 * presses in one text field, except where backspace counts hold it back.
 */
package ve.com.megasoft.petro.forma.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import ve.com.megasoft.petro.util.TimerInactividadPetro;

/**
 * Listener para el 
 * keyPressed del Monto de el sistema.
 *  
 */
public class ProcesoTecladoMonto extends KeyAdapter {
	private JTextField field;
	
	private int contClean=0;
	
	private int maxClean=2;
	
	public ProcesoTecladoMonto(JTextField ifield){
		this.field=ifield;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed( KeyEvent e) {			
		String texto=field.getText();
		int key = e.getKeyCode();
				
		switch(key) {				
				case KeyEvent.VK_ENTER:
					TimerInactividadPetro.initTVM();
					break;
				case KeyEvent.VK_BACK_SPACE:
					texto=field.getText().trim();
					// Backspace on an empty or blank field leaves the timer running.
					if(texto.length()==0){
						break;
					}					
					// contClean only grows, so with maxClean 2 only the first backspace on
					// non-empty text restarts the timer, and from then on Delete and Clear stop
					// restarting it too.
					contClean++;
					if(contClean<maxClean){
						TimerInactividadPetro.initTVM();						
					}
					break;					
				case KeyEvent.VK_CLEAR:
				case KeyEvent.VK_DELETE:
					field.setText("");
					if(contClean<maxClean){
						TimerInactividadPetro.initTVM();
					}
					break;
				default:
					TimerInactividadPetro.initTVM();					
					break;
		}


	}
	
}
