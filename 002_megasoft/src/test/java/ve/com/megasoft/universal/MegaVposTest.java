/*
 * Checks how the desktop front end starts, each case running it in its own JVM on a copy of the
 * conf. Each case judges the run by its exit status, the values it prints and its log. The rules
 * give every test a fresh environment and stop any test after 90 seconds.
 */
package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.universal.app.MegaVpos;

/**
 * The start of the desktop front end, MegaVpos TIPO CONF, run in its own JVM on a copy of the conf.
 */
public class MegaVposTest {

	@Rule
	public Ambiente ambiente = new Ambiente().impresoraPropia();
	@Rule
	public Timeout limite = Timeout.seconds(90);

	@Test
	public void muestraUnBotonPorOpcionYAlCerrarTermina() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("menu");
		// One button per option of the shipped menu. The child's whole output is the failure
		// message.
		assertEquals(c.salida, "12", c.valor("BOTONES"));
		assertEquals(c.salida, 0, c.estado);
	}

	@Test
	public void otroTipoNoIniciaNada() throws Exception {
		// Type 2 still starts logging but never reaches the type 1 constructor.
		Ambiente.Corrida c = ambiente.correr(MegaVpos.class.getName(), "2", ambiente.rutaConf());
		assertEquals(c.salida, 0, c.estado);
		assertTrue(ambiente.registro().contains("log4j inicializado"));
		assertFalse(ambiente.registro().contains("constructor 1"));
	}

	@Test
	public void faltaUnArchivoRequeridoTerminaConCeroYLoRegistra() throws Exception {
		// Asserting the delete proves the file was there to remove.
		assertTrue(new File(ambiente.conf, "vposuniversal.ini").delete());
		Ambiente.Corrida c = ambiente.correr(MegaVpos.class.getName(), "1", ambiente.rutaConf());
		assertEquals(c.salida, 0, c.estado);
		assertTrue(ambiente.registro(), ambiente.registro().contains("ERROR"));
	}

	@Test
	public void conBandejaCerrarOcultaYLaBandejaLoMuestraYTermina() throws Exception {
		// Turning the tray on makes closing hide the window instead of ending the run.
		ambiente.reemplazar("vposuniversal.ini", "[SystemTray]\nactive=0", "[SystemTray]\nactive=1");
		Ambiente.Corrida c = ambiente.conductor("bandeja");
		assertEquals(c.salida, "true", c.valor("OCULTO"));
		assertEquals(c.salida, "true", c.valor("VISIBLE"));
		assertEquals(c.salida, 0, c.estado);
	}
}
