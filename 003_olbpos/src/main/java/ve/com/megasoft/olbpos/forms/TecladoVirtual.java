/*
 * An on-screen keyboard window that types into one JFormattedTextField. getInstance disposes any
 * keyboard already open and builds a new one for the given field, placed just below it. Each key
 * press appends its character or removes the last one, and OK disposes the window and clears the
 * shared instance.
 */
package ve.com.megasoft.olbpos.forms;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.text.MaskFormatter;

import ve.com.megasoft.olbpos.beans.DatosTeclado;
import ve.com.megasoft.olbpos.util.TimerInactividadOlbPos;

/**
 * Teclado en pantalla para los campos (TECLADO_VIRTUAL=1). Tipo 3 es el numerico de montos, 2
 * el numerico y cualquier otro el alfanumerico. Escribe en el campo indicado; "OK" lo cierra.
 */
public class TecladoVirtual extends JWindow implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final String BORRAR = "<-";

	private static final String ACEPTAR = "OK";

	/**
	 * The one keyboard currently open, shared by all callers; it is null after OK.
	 */
	private static TecladoVirtual instancia = null;

	private JFormattedTextField campo;

	private TecladoVirtual(DatosTeclado datos, String literal, int tipoTeclado) {
		JPanel panel = new JPanel(new BorderLayout());
		// When datos is null, the panel gets no border.
		if (datos != null && datos.isBordeTeclado())
			panel.setBorder(BorderFactory.createRaisedBevelBorder());
		panel.add(new JLabel(literal), BorderLayout.NORTH);

		// Type 3 adds a decimal point to the digits, type 2 is digits only, and any other type
		// gives digits, letters and a dash.
		String teclas = tipoTeclado == 3 ? "789456123.0" : tipoTeclado == 2 ? "7894561230" : "1234567890QWERTYUIOPASDFGHJKLZXCVBNM-";
		// Numeric pads use 3 columns: type 3 has 11 keys plus the two control keys, so 13 buttons
		// in 5 rows. The alphanumeric pad uses 10 columns: 37 keys plus 2 make 39 buttons in 4
		// rows.
		JPanel botones = new JPanel(new GridLayout(0, tipoTeclado == 2 || tipoTeclado == 3 ? 3 : 10));
		for (int i = 0; i < teclas.length(); i++)
			botones.add(boton(String.valueOf(teclas.charAt(i))));
		botones.add(boton(BORRAR));
		botones.add(boton(ACEPTAR));
		panel.add(botones, BorderLayout.CENTER);
		getContentPane().add(panel);
		pack();
	}

	/**
	 * Devuelve el teclado para el campo indicado, junto a el. Uno solo esta abierto a la vez.
	 */
	public static TecladoVirtual getInstance(boolean tecladoVirtual, DatosTeclado datos, String literal, int tipoTeclado,
			JFormattedTextField campo, MaskFormatter mascara) {
		if (instancia != null)
			instancia.dispose();
		instancia = new TecladoVirtual(datos, literal, tipoTeclado);
		instancia.campo = campo;
		// The window is placed only when the field is on screen, because getLocationOnScreen
		// throws otherwise; for a hidden field it keeps its default location.
		if (campo.isShowing())
			instancia.setLocation(campo.getLocationOnScreen().x, campo.getLocationOnScreen().y + campo.getHeight());
		return instancia;
	}

	private JButton boton(String texto) {
		JButton boton = new JButton(texto);
		// The keys are not focusable, so clicking one does not take focus away from the field.
		boton.setFocusable(false);
		boton.addActionListener(this);
		return boton;
	}

	public void actionPerformed(ActionEvent e) {
		// This call comes before the OK check, so every press, OK included, reaches the inactivity
		// timer.
		TimerInactividadOlbPos.initFormaAppl();
		String tecla = e.getActionCommand();
		if (tecla.equals(ACEPTAR)) {
			dispose();
			instancia = null;
			return;
		}
		// Each key rewrites the whole text, so "12" plus "3" gives "123" and "<-" then gives "12"
		// again; "<-" on empty text does nothing.
		String texto = campo.getText();
		if (tecla.equals(BORRAR)) {
			if (texto.length() > 0)
				campo.setText(texto.substring(0, texto.length() - 1));
		} else {
			campo.setText(texto + tecla);
		}
	}
}
