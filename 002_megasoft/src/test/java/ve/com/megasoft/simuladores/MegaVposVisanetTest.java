/*
 * Starts MegaVposVisanet in its own JVM through the Conductor, waits for its main menu, closes it,
 * and checks the menu's title, its button count and a clean exit.
 */
package ve.com.megasoft.simuladores;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.universal.Ambiente;

/**
 * The second desktop start, MegaVposVisanet, run in a directory whose conf_visanet/ is the
 * terminal's conf, as shipped.
 */
public class MegaVposVisanetTest {

	@Rule
	public Ambiente ambiente = new Ambiente(Ambiente.TARJETAS);
	@Rule
	public Timeout limite = Timeout.seconds(90);

	@Test
	public void muestraElMenuPrincipalYAlCerrarTermina() throws Exception {
		// The relative target resolves against the link's own directory, so conf_visanet names the
		// rule's copied conf.
		Files.createSymbolicLink(new File(ambiente.dir, "conf_visanet").toPath(), new File("conf").toPath());
		Ambiente.Corrida c = ambiente.operar("ve.com.megasoft.universal.app.MegaVposVisanet", java.util.Collections.<String>emptyList(),
				"ventana:ve.com.megasoft.universal.forma.DialogoMenuPrincipal", "cerrar");
		assertEquals(c.salida, "[VPOS]", c.valores("VENTANA").toString());
		// Counts buttons named "row,col", as the Conductor's botones collects them.
		assertEquals(c.salida, "[12]", c.valores("BOTONES").toString());
		// A status of -1 means correr killed the run, 3 means the Conductor's guard expired, and 4
		// means an operator step failed.
		assertEquals(c.salida, 0, c.estado);
	}
}
