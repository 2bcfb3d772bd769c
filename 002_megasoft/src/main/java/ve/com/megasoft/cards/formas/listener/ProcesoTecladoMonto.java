package ve.com.megasoft.cards.formas.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import ve.com.megasoft.cards.util.TimerInactividadCards;

/**
 * ProcesoTeclado implementa KeyListener del contenedor de texto "JTextField"
 * proceso KeyBackSpace y KeyDelete
 */
public class ProcesoTecladoMonto extends KeyAdapter {
	/**
	 * TextField contctena el monto.
	 */
	private JTextField field;

	/**
	 * contador backsape.
	 */
	private int contClean = 0;

	/**
	 * maximo numero backsape.
	 */
	private int maxClean;

	/**
	 * Constructor inicia las variables.
	 * @param ifield
	 * 
	 */
	public ProcesoTecladoMonto(JTextField ifield) {
		this.maxClean = 2;
		this.field = ifield;
	}

	/**
	 * Acciones segun las teclas presionadas.
	 * @param e  evento
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// The timer is not cancelled here; it is started again for every key except backspace,
		// delete and clear.
		int key = e.getKeyCode();
		switch (key) {
		case KeyEvent.VK_BACK_SPACE:
			StringBuffer buffer = new StringBuffer(field.getText().trim());

			// A blank field returns here without touching the timer or contClean.
			if (buffer.length() == 0) {

				return;
			}
		
			contClean++;
			// contClean is reset once it reaches maxClean, so counting starts again on the next
			// backspace.
			if (contClean < maxClean) {
				TimerInactividadCards.init();
			} else {
				contClean = 0;
			}
			break;

		default:
			TimerInactividadCards.init();
			break;
		case java.awt.event.KeyEvent.VK_DELETE:
		case java.awt.event.KeyEvent.VK_CLEAR:
			// Delete and Clear empty the field.
			field.setText("");
			if (contClean < maxClean) {
				TimerInactividadCards.init();
			}
			break;
		}
	}
}
