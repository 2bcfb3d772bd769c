/*
 * Builds GridBagLayout constraints for a screen component from a short "key=value" text.
 */
package ve.com.megasoft.olbpos.forms.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Utilidades de armado de las pantallas.
 */
public class UtilFormas {

	/**
	 * Arma las restricciones de un GridBagLayout desde "clave=valor,..." (gridx, gridy,
	 * gridwidth, gridheight, fill, weightx, weighty, ipadx, ipady).
	 */
	public static GridBagConstraints setGridContraints(String valores, int anchor, Insets insets) {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = anchor;
		c.insets = insets;
		// The spec is split on commas and then on "=", so "gridx=1, weightx=0.5" sets gridx to 1
		// and weightx to 0.5. A part without exactly one "=" is skipped, as is an unknown key, and
		// keys left out keep the GridBagConstraints defaults.
		String[] pares = valores.split(",");
		for (int i = 0; i < pares.length; i++) {
			String[] par = pares[i].split("=");
			if (par.length != 2)
				continue;
			String clave = par[0].trim();
			String valor = par[1].trim();
			// Values must be numeric: fill takes the integer constant, and a non-numeric value
			// throws NumberFormatException.
			if (clave.equals("gridx"))
				c.gridx = Integer.parseInt(valor);
			else if (clave.equals("gridy"))
				c.gridy = Integer.parseInt(valor);
			else if (clave.equals("gridwidth"))
				c.gridwidth = Integer.parseInt(valor);
			else if (clave.equals("gridheight"))
				c.gridheight = Integer.parseInt(valor);
			else if (clave.equals("fill"))
				c.fill = Integer.parseInt(valor);
			else if (clave.equals("weightx"))
				c.weightx = Double.parseDouble(valor);
			else if (clave.equals("weighty"))
				c.weighty = Double.parseDouble(valor);
			else if (clave.equals("ipadx"))
				c.ipadx = Integer.parseInt(valor);
			else if (clave.equals("ipady"))
				c.ipady = Integer.parseInt(valor);
		}
		return c;
	}
}
