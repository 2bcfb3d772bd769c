package ve.com.megasoft.simuladores;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The second desktop start, MegaVposVisanet, run in a directory whose conf_visanet/ is the
 * terminal's conf, as shipped.
 */
public class MegaVposVisanetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout limite = Timeout.seconds(90);

	Entorno entorno;

	@After
	public void detener() throws Exception {
		entorno.detener();
	}

	@Test
	public void muestraElMenuPrincipalYAlCerrarTermina() throws Exception {
		entorno = new Entorno(tmp.getRoot());
		Files.createSymbolicLink(new File(tmp.getRoot(), "conf_visanet").toPath(), new File("conf").toPath());
		Entorno.Corrida c = entorno.operar("ve.com.megasoft.universal.app.MegaVposVisanet", java.util.Collections.<String>emptyList(),
				"ventana:ve.com.megasoft.universal.forma.DialogoMenuPrincipal", "cerrar");
		assertEquals(c.salida, "[VPOS]", c.valores("VENTANA").toString());
		assertEquals(c.salida, "[12]", c.valores("BOTONES").toString());
		assertEquals(c.salida, 0, c.estado);
	}
}
