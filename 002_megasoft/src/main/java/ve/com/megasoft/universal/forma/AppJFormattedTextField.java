/*
 * Formatted text field, with an optional mask. Enter moves focus to the next component, gaining
 * focus selects the trimmed text, and losing focus clears the selection.
 */
package ve.com.megasoft.universal.forma;

import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFormattedTextField;
import javax.swing.text.MaskFormatter;

public class AppJFormattedTextField extends JFormattedTextField {
	private static final long serialVersionUID = 1L;

	public AppJFormattedTextField() {
		super();
		keyPressedListener();
	}

	public AppJFormattedTextField(MaskFormatter format) {
		super(format);
		keyPressedListener();
	}

	/**
	 * Al presionar ENTER se pasa el foco al siguiente componente
	 */
	private void keyPressedListener() {
		addKeyListener(new KeyAdapter() {
			public void keyPressed(final KeyEvent evt) {
				int key = evt.getKeyCode();
				if (key == KeyEvent.VK_ENTER) {
					transferFocus();
				}
			}

		});

	}

	protected void processFocusEvent(FocusEvent evt) {
		super.processFocusEvent(evt);
		// The caret goes to the end of the trimmed text, and moveCaretPosition(0) extends the
		// selection back to the start, so typing replaces the value; with text "12  " the
		// selection covers characters 0 to 2.
		if (evt.getID() == FocusEvent.FOCUS_GAINED) {
			setCaretPosition(getText().trim().length());
			moveCaretPosition(0);
		} else {
			select(0, 0);
		}
	}

	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		// A click on an empty or all-space field puts the caret at position 0, so input starts at
		// the left of a mask.
		if (e.getID() == MouseEvent.MOUSE_CLICKED
				&& getText().trim().length() == 0) {
			setCaretPosition(0);
		}
	}
}
