/*
 * Adds an on-screen numeric keypad to the percentage dialog; its key handler edits the same text
 * field that the parent validates on accept.
 */
package ve.com.megasoft.forma;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * DialogoSolicitudProvimillas para pantallas sin teclado: el porcentaje se escribe con un teclado
 * numerico en pantalla (digitos y borrar).
 */
public class DialogoSolicitudTecladoProvimillas extends DialogoSolicitudProvimillas {

	private static final long serialVersionUID = 1L;

	public DialogoSolicitudTecladoProvimillas(JFrame parent, String porcentaje, int timeout) {
		super(parent, porcentaje, timeout);
	}

	/**
	 * Called from the parent constructor after campo and datos exist and before the dialog is
	 * shown. That constructor blocks until the modal dialog closes.
	 */
	protected void prepararCampo() {
		JPanel teclado = new JPanel(new GridLayout(4, 3));
		ActionListener tecla = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String texto = campo.getText();
				if ("<".equals(e.getActionCommand())) {
					// Backspace on an empty field keeps it empty. Digits are appended with no
					// length check, and actionOK enforces 0 to 100 on accept.
					campo.setText(texto.length() > 0 ? texto.substring(0, texto.length() - 1) : "");
				} else {
					campo.setText(texto + e.getActionCommand());
				}
			}
		};
		// Eleven keys in a 4 by 3 grid leave the last cell empty.
		for (String t : new String[] { "7", "8", "9", "4", "5", "6", "1", "2", "3", "0", "<" }) {
			JButton boton = new JButton(t);
			boton.addActionListener(tecla);
			teclado.add(boton);
		}
		datos.add(teclado);
	}
}
