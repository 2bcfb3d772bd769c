/*
 * Plain combo box for the forms; both constructors only pass through to JComboBox.
 */
package ve.com.megasoft.universal.forma;

import javax.swing.JComboBox;

/**
 * Combo de las formas.
 */
public class AppJComboBox<E> extends JComboBox<E> {
	private static final long serialVersionUID = 1L;

	public AppJComboBox() {
		super();
	}

	public AppJComboBox(E[] items) {
		super(items);
	}
}
