/*
 * Gives receipt formatters a shared day/month/year date formatter.
 */
package ve.com.megasoft.cambio;

import java.text.Format;
import java.text.SimpleDateFormat;

public class Formateado_Plantilla {
	protected Format fecha = new SimpleDateFormat("dd/MM/yyyy");
	
}
