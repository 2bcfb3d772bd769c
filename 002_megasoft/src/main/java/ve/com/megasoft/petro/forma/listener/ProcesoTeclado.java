package ve.com.megasoft.petro.forma.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import ve.com.megasoft.petro.util.TimerInactividadPetro;

/**
 * Listener para el keypressed de el sistema.
 *
 */
public class ProcesoTeclado extends KeyAdapter {
	private JTextField field;
	
	private int contClean=0;
	
	private int maxClean=2;
	
	public ProcesoTeclado(JTextField ifield){
		this.field=ifield;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed( KeyEvent e) {
		// Each branch below decides whether the key restarts the inactivity timer; one that does
		// not leaves it running.
		int key = e.getKeyCode();
		switch(key) {
		
				case KeyEvent.VK_TAB:
					int i=0;
					TimerInactividadPetro.init();
					break;
				case KeyEvent.VK_BACK_SPACE:
					String texto=field.getText().trim();
					
					if(texto.length()==0){
						TimerInactividadPetro.init();
						break;
					}
					// contClean only grows, so with maxClean 2 the first non-empty backspace
					// restarts the timer and later ones leave it running.
					contClean++;
					if(contClean<maxClean){
						TimerInactividadPetro.init();
					}
					break;					
				case KeyEvent.VK_CLEAR:
				case KeyEvent.VK_DELETE:
					field.setText("");
					if(contClean<maxClean){
						TimerInactividadPetro.init();
					}
					break;
				default:
					TimerInactividadPetro.init();
					break;
		}


	}
	
}
