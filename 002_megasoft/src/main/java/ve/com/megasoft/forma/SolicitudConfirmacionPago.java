package ve.com.megasoft.forma;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import ve.com.megasoft.universal.forma.OwnOptionPane;

/**
 * Pregunta con que se paga el resto de una compra Provimillas: 0 con la misma tarjeta, 1 con
 * otro medio. Cerrar la pregunta sin elegir deja isButtonFlag en falso.
 */
public class SolicitudConfirmacionPago {

	private static final String[] OPCIONES = { "Misma tarjeta", "Otro medio" };

	private int valorSeleccionado;

	public SolicitudConfirmacionPago(JFrame parent) {
		valorSeleccionado = OwnOptionPane.showOptionDialog(parent,
				"\u00bfPagar el resto con la misma tarjeta?", "Provimillas", JOptionPane.YES_NO_OPTION,
				OPCIONES, OPCIONES[0]);
	}

	public boolean isButtonFlag() {
		return valorSeleccionado >= 0;
	}

	public int getValorSeleccionado() {
		return valorSeleccionado;
	}
}
