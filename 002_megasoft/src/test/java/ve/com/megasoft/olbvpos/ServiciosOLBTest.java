package ve.com.megasoft.olbvpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import stubs.olb.ServidorOlb;
import ve.com.megasoft.universal.Ambiente;

/**
 * Bill payment from the terminal, through the front-end API (servicio, compraServicio,
 * configuracionOLB, cierreOLB) the way a point-of-sale program calls it, against the OLB server
 * stand-in. The terminal runs in its own JVM (CorridaOLB) in a directory holding copies of its conf
 * and of conf_olbpos.
 */
public class ServiciosOLBTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout limite = Timeout.seconds(90);

	private ServidorOlb servidor;
	private Ambiente ambiente;

	@Before
	public void preparar() throws Exception {
		// Built with port 0; the port getPuerto reports is the one written into the OLB parameters
		// below.
		servidor = new ServidorOlb(0, new File("../stubs/hosts/src/main/resources/stubs/olb/servicios.txt"));
		ambiente = new Ambiente(tmp.getRoot());
		Path origen = new File("../003_olbpos/conf_olbpos").toPath();
		// Files.walk lists a directory before its contents, so each target directory is created by
		// Files.copy before its files are copied. Closing the stream releases the directory
		// handles.
		try (Stream<Path> s = Files.walk(origen)) {
			for (Path p : (Iterable<Path>) s::iterator)
				Files.copy(p, tmp.getRoot().toPath().resolve("conf_olbpos").resolve(origen.relativize(p).toString()));
		}
		ambiente.reemplazar("../conf_olbpos/db/OLBP_001_PARAMETROS", "SERVER_PORT|8091|", "SERVER_PORT|" + servidor.getPuerto() + "|");
	}

	@After
	public void detener() throws Exception {
		// Stops whichever server instance the field holds at the end, including the replacement
		// started in the failed-payment test.
		servidor.detener();
		ambiente.detener();
	}

	@Test
	public void pagoYCompraConServiciosEnEfectivoConfiguracionYCierre() throws Exception {
		Ambiente.Corrida c = correr("servicio");
		String salida = c.salida;
		assertTrue(salida, salida.contains("CAPTURA=Transaccion registrada"));
		assertTrue(salida, salida.contains("CODIGO=00"));
		// paid in cash: the services once
		assertEquals(salida, "25,00", c.valor("MONTO"));
		assertTrue(salida, salida.contains("SERVICIOS=1"));
		assertTrue(salida, c.valor("APROBADO").matches("25[.,]00"));
		String recibo = c.valor("VOUCHER");
		assertTrue(salida, new File(recibo).getName().startsWith("recibo_"));
		assertTrue(new String(Files.readAllBytes(new File(recibo).toPath()), "ISO-8859-1").contains("MONTO     : Bs. 25.00"));
		// compraServicio with 1000,00 adds the 25,00 of services: 1000 + 25 gives 1025,00.
		assertTrue(salida, c.valor("COMPRA").matches("00 25[.,]00 1025,00"));
		assertEquals(salida, "00", c.valor("CONFIGURACION"));
		String cierre = new String(Files.readAllBytes(new File(c.valor("CIERRE")).toPath()), "ISO-8859-1");
		// Two approved payments (servicio and compraServicio) of 25.00 each give 50.00 at closing.
		assertTrue(cierre, cierre.contains("TRANSACCIONES: 2  APROBADAS: 2") && cierre.contains("TOTAL APROBADO: Bs. 50.00"));
	}

	@Test
	public void opcionDelMenuPrincipal() throws Exception {
		// The edit adds the bill-payment option to the main menu, which CorridaOLB presses at
		// position 2,2.
		ambiente.reemplazar("vposuniversal.ini", "[transaccionespermitidas]\nnroproducto=12\n",
				"[transaccionespermitidas]\nnroproducto=11\ntipo10=ServiciosOLBPagoFront\ntecla10=O\n");
		Ambiente.Corrida c = correr("menu");
		assertTrue(c.salida, c.salida.contains("CAPTURA=Transaccion registrada"));
		assertEquals(c.salida, "APROBADA", c.valor("MENU"));
		// The single payment made from the menu leaves exactly one receipt.
		assertEquals(1, new File(tmp.getRoot(), "recibos_olb").list().length);
	}

	@Test
	public void formaDeTarjetaCancelada() throws Exception {
		// The pinpad needs a socat pseudo-terminal pair.
		Assume.assumeTrue("socat", Ambiente.haySocat());
		ambiente.conPinpad("4540000000000001=27121011234567890000", "", "banda");
		Ambiente.Corrida c = correr("tarjeta");
		// CorridaOLB cancels the card request form, and the caller receives B10.
		assertEquals(c.salida, "B10", c.valor("CODIGO"));
		assertEquals(c.salida, "OPERACION CANCELADA POR EL USUARIO", c.valor("MENSAJE"));
	}

	@Test
	public void pagoOLBFallidoLlegaAlLlamadorYSuReversoSaleAntesDelSiguiente() throws Exception {
		// The port is kept so the restarted server matches the SERVER_PORT already written into
		// the parameters.
		int puerto = servidor.getPuerto();
		servidor.detener();
		Ambiente.Corrida c = correr("efectivo");
		assertEquals(c.salida, "DOLBG", c.valor("CODIGO"));
		assertTrue(c.salida, c.valor("MENSAJE").length() > 0);
		File reverso = new File(tmp.getRoot(), "conf_olbpos/db/reverso.dat");
		// The unreachable payment leaves a pending reversal on disk, which is removed once it is
		// sent on the next run.
		assertTrue(reverso.exists());
		// the server back: the reversal goes out first, then the payment
		servidor = new ServidorOlb(puerto, new File("../stubs/hosts/src/main/resources/stubs/olb/servicios.txt"));
		c = correr("efectivo");
		assertEquals(c.salida, "00", c.valor("CODIGO"));
		assertFalse(reverso.exists());
	}

	@Test
	public void pagoDeServiciosDesactivado() throws Exception {
		ambiente.reemplazar("vposuniversal.ini", "[posOLB-proceso]\nactive=1", "[posOLB-proceso]\nactive=0");
		Ambiente.Corrida c = correr("desactivado");
		// With active=0, both servicio and cierreOLB fail with DOLBA.
		assertTrue(c.salida, c.valor("EXCEPCION").startsWith("VPOS_ERROR_DOLBA"));
		assertTrue(c.salida, c.valor("EXCEPCION_CIERRE").startsWith("VPOS_ERROR_DOLBA"));
	}

	@Test
	public void terminalQueSoloEsParteDeUnCodigoMultiempresaDaGAM() throws Exception {
		ambiente.multiempresa();
		Ambiente.Corrida c = correr("vtid");
		assertEquals(c.salida, "GAM", c.valor("CODIGO"));
	}

	/**
	 * The conf path and the action arrive as CorridaOLB's args[0] and args[1].
	 */
	private Ambiente.Corrida correr(String accion) throws Exception {
		return ambiente.correr(CorridaOLB.class.getName(), ambiente.rutaConf(), accion);
	}
}
