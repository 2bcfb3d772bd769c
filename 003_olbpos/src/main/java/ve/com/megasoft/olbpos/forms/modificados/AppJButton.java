package ve.com.megasoft.olbpos.forms.modificados;

import javax.swing.JButton;

/**
 * Boton de las pantallas del producto.
 */
public class AppJButton extends JButton {

	private static final long serialVersionUID = 1L;

	public AppJButton() {
		super();
	}
}
