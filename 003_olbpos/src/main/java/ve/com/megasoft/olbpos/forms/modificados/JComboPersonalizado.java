/*
 * A JComboBox subclass whose two constructors pass straight to JComboBox, one empty and one filled
 * from an array.
 */
package ve.com.megasoft.olbpos.forms.modificados;

import javax.swing.JComboBox;

/**
 * Combo de las pantallas del producto.
 */
public class JComboPersonalizado extends JComboBox {

	private static final long serialVersionUID = 1L;

	public JComboPersonalizado() {
		super();
	}

	public JComboPersonalizado(Object[] elementos) {
		super(elementos);
	}
}
