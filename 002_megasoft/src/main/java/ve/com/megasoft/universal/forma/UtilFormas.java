package ve.com.megasoft.universal.forma;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JDialog;

/**
 * Utilidades de las formas.
 */
public class UtilFormas {

	/**
	 * Arma las restricciones de un GridBagLayout a partir de un texto "clave=valor,..."
	 * (gridx, gridy, gridwidth, gridheight, fill, ipadx, ipady, weightx, weighty).
	 * Ejemplo: "gridx=0,gridy=1,fill=2".
	 * @param restricciones texto con las restricciones
	 * @param anchor posicion del componente en su celda
	 * @param insets margenes; null deja los de omision
	 */
	public static GridBagConstraints setGridContraints(String restricciones, int anchor, Insets insets) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = anchor;
		if (insets != null) {
			gbc.insets = insets;
		}
		String[] pares = restricciones.split(",");
		for (int i = 0; i < pares.length; i++) {
			int pos = pares[i].indexOf('=');
			if (pos < 0) {
				continue;
			}
			String clave = pares[i].substring(0, pos).trim();
			String valor = pares[i].substring(pos + 1).trim();
			if (clave.equals("gridx")) {
				gbc.gridx = Integer.parseInt(valor);
			} else if (clave.equals("gridy")) {
				gbc.gridy = Integer.parseInt(valor);
			} else if (clave.equals("gridwidth")) {
				gbc.gridwidth = Integer.parseInt(valor);
			} else if (clave.equals("gridheight")) {
				gbc.gridheight = Integer.parseInt(valor);
			} else if (clave.equals("fill")) {
				gbc.fill = Integer.parseInt(valor);
			} else if (clave.equals("ipadx")) {
				gbc.ipadx = Integer.parseInt(valor);
			} else if (clave.equals("ipady")) {
				gbc.ipady = Integer.parseInt(valor);
			} else if (clave.equals("weightx")) {
				gbc.weightx = Double.parseDouble(valor);
			} else if (clave.equals("weighty")) {
				gbc.weighty = Double.parseDouble(valor);
			}
		}
		return gbc;
	}

	/**
	 * Centra el dialogo sobre su padre (sobre la pantalla si no lo tiene).
	 */
	public static JDialog positionDialogRelativeToParent(Component parent, JDialog dialogo) {
		dialogo.setLocationRelativeTo(parent);
		return dialogo;
	}
}
