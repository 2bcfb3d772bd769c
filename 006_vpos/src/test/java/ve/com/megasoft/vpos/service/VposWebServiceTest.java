/*
 * Black-box tests of the REST service. Each test copies the conf directory into a fresh temporary
 * working directory, rewrites the ini files to point at local servers on free loopback ports,
 * launches VposWebService or the Operador wrapper in a child JVM, and sends JSON over HTTP. Dialog
 * scripts given to arrancarServicio are consumed by Operador in the order the service opens its
 * forms, so the order of requests in a test must match them. The child's merged output goes to
 * salida.txt and is attached to failure messages. tearDown kills the child and stops whatever
 * local servers the test started.
 */
package ve.com.megasoft.vpos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import stubs.autorizador.ServidorAutorizacion;
import stubs.olb.ServidorOlb;
import stubs.pinpad.PinpadIngenico;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.vpos.vposrest.VPosUniversalCardsServer;
import ve.com.megasoft.vpos.vposrest.VPosUniversalServer;

/**
 * Starts the REST service from its main in its own JVM (it ends with System.exit) in a working
 * directory laid out like the checkout: 002_megasoft/conf/ is a copy of the shipped conf dir, whose
 * paths are relative to the working directory. Requests go over loopback.
 */
public class VposWebServiceTest {

	/**
	 * A fresh temporary directory per test, and a 60-second limit per test that also covers the
	 * time spent waiting for dialogs.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	@Rule
	public Timeout limite = Timeout.seconds(60);

	/**
	 * Each of these stays null unless the test started it; tearDown checks each one.
	 */
	private Process vpos;
	private File trabajo;
	private File conf;
	private int puerto;
	private ServidorAutorizacion autorizador;
	private Process socat;
	private PinpadIngenico pinpad;
	private ServidorOlb olb;
	/**
	 * Path of the pty link the service opens. When set, arrancar passes it to the child JVM as the
	 * RXTX serial ports property.
	 */
	private String puertoSerial;

	@Before
	public void setUp() throws Exception {
		trabajo = dir.newFolder("vpos");
		conf = new File(trabajo, "002_megasoft/conf");
		conf.mkdirs();
		// Only plain files are copied, not subdirectories. The relative path resolves against the
		// test JVM's working directory, so the tests must run from a module directory that sits
		// next to 002_megasoft.
		for (File f : new File("../002_megasoft/conf").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(conf, f.getName()).toPath());
		// Binding port 0 on loopback lets the system pick a free port. The socket is closed at
		// once so the service can bind the same number.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		puerto = s.getLocalPort();
		s.close();
	}

	@After
	public void tearDown() throws Exception {
		// A forcible kill with a bounded wait, so a service stuck in a modal dialog does not block
		// cleanup.
		if (vpos != null)
			vpos.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
		if (autorizador != null)
			autorizador.detener();
		if (pinpad != null)
			pinpad.detener();
		if (olb != null)
			olb.detener();
		if (socat != null)
			socat.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
	}

	/** Runs the main class (VposWebService, or Operador with the dialogs it fills) on the port. */
	private void arrancar(Class<?> clase, String puerto, String... dialogos) throws Exception {
		// Uses the test JVM's own java binary and classpath. The conf path is relative because
		// pb.directory makes trabajo the child's working directory.
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				clase.getName(), puerto, "002_megasoft/conf/"));
		cmd.addAll(Arrays.asList(dialogos));
		// Inserted at index 1, right after the java binary, so it is read as a JVM option rather
		// than as a program argument.
		if (puertoSerial != null)
			cmd.add(1, "-Dgnu.io.rxtx.SerialPorts=" + puertoSerial);
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.directory(trabajo);
		// stdout and stderr are merged into salida.txt, which salida() reads for failure messages.
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(trabajo, "salida.txt"));
		vpos = pb.start();
	}

	/** Starts the service and waits until it answers. */
	private void arrancarServicio(Class<?> clase, String... dialogos) throws Exception {
		arrancar(clase, Integer.toString(puerto), dialogos);
		// Polls /vpos/ping every 200 ms for 30 s. Only an IOException counts as not ready; an HTTP
		// error status such as 403 is read as a body by pedir and ends the wait.
		long fin = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < fin) {
			try {
				pedir("GET", "/vpos/ping", null);
				return;
			} catch (IOException e) {
				// Separates a child that has exited, reported at once with its output, from one
				// that is still starting.
				assertTrue("el servicio termino:\n" + salida(), vpos.isAlive());
				Thread.sleep(200);
			}
		}
		throw new AssertionError("el servicio no arranco:\n" + salida());
	}

	private String salida() throws Exception {
		return new String(Files.readAllBytes(new File(trabajo, "salida.txt").toPath()), "UTF-8");
	}

	/**
	 * ISO-8859-1 maps each byte to one char and back, so leer followed by escribir leaves every
	 * byte outside the replaced text unchanged.
	 */
	private String leer(String archivo) throws Exception {
		return new String(Files.readAllBytes(new File(conf, archivo).toPath()), "ISO-8859-1");
	}

	private void escribir(String archivo, String texto) throws Exception {
		Files.write(new File(conf, archivo).toPath(), texto.getBytes("ISO-8859-1"));
	}

	/**
	 * Connection used by the latest pedir, kept so that tests can read its status code and headers
	 * after the body.
	 */
	private HttpURLConnection ultima;

	private String pedir(String metodo, String ruta, String json) throws Exception {
		// Always the IPv4 loopback literal; the address filter test relies on this.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + puerto + ruta).openConnection();
		con.setConnectTimeout(5000);
		// A long read timeout, because operations may wait on dialogs that Operador answers.
		con.setReadTimeout(30000);
		con.setRequestMethod(metodo);
		if (json != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			OutputStream out = con.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
		}
		ultima = con;
		// Error responses are read from the error stream, so a 4xx or 5xx status returns its body
		// instead of throwing. That stream can be null, hence the check.
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				b.write(buf, 0, n);
			in.close();
		}
		return new String(b.toByteArray(), "UTF-8");
	}

	@Test
	public void puertoNoNumericoTerminaConEstado1() throws Exception {
		arrancar(VposWebService.class, "abc");
		assertTrue(vpos.waitFor(30, TimeUnit.SECONDS));
		assertEquals(salida(), 1, vpos.exitValue());
	}

	@Test
	public void pingConCabecerasCORSYTerminate() throws Exception {
		arrancarServicio(VposWebService.class);
		String r = pedir("GET", "/vpos/ping", null);
		assertEquals(200, ultima.getResponseCode());
		assertTrue(r, r.startsWith("Aplicacion activa : ["));
		assertEquals("*", ultima.getHeaderField("Access-Control-Allow-Origin"));
		assertTrue(ultima.getHeaderField("Access-Control-Allow-Methods").contains("POST"));
		// After this exact reply to terminate, the child must exit with status 0.
		assertEquals("PC :EL SERVICIO A FINALIZADO SU EJECUCION", pedir("GET", "/vpos/terminate", null));
		assertTrue(vpos.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, vpos.exitValue());
	}

	@Test
	public void metodoMontoVacioDaGAAAccionDesconocida99YCedulaConLetraGA() throws Exception {
		arrancarServicio(VposWebService.class);
		// An empty amount, an unknown action and a cedula with its type letter each get their own
		// validation code. No dialogs are scripted, so none of these requests may open a form.
		String r = pedir("POST", "/vpos/metodo", "{\"accion\":\"tarjeta\",\"montoTransaccion\":\"\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"GAA\",\"mensajeRespuesta\":\"MONTO INVALIDO: DEBE SER MAYOR A CERO\""));
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"noExiste\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"99\",\"mensajeRespuesta\":\"Metodo inválido\""));
		// the loyalty query takes the cedula's digits only: one with its type letter is refused before any form opens
		r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"consultarLealtadCards\",\"cedula\":\"V-12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"GA\",\"mensajeRespuesta\":\"REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA\""));
	}

	@Test
	public void metodoCardsSaldosDevolucionDePuntosYCedulaVaciaDaCDC() throws Exception {
		conAutorizador();
		// the Cards options build the configured pinpad even for a virtual card
		escribir("vposconf.ini", leer("vposconf.ini").replace("[pinpad]\ntipo=0", "[pinpad]\ntipo=4"));
		// each Cards operation asks for the account to debit: the first one
		arrancarServicio(Operador.class, "mensaje", "mensaje");
		// The response names the card listed in tarjetas.txt, not the number 12345678 that was
		// sent.
		String r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"consultarPrepagoCards\",\"cedula\":\"V-12345678\",\"numeroTarjeta\":\"12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		assertTrue(r, r.contains("\"numeroTarjeta\":\"62700000123456785\""));
		assertTrue(r, r.contains("\"listaSaldosPrepago\":{\"5\":[\"DINERO\",42.5],\"4\":[\"PUNTOS\",42.5],\"9\":[\"PREPAGO\",42.5]}"));
		// the virtual card's balance and a return of points, each approved by the stand-in
		r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"consultaSaldoTVirtual\",\"cedula\":\"V-12345678\",\"numeroTarjeta\":\"12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		assertTrue(r, r.contains("\"saldoDisponible\":\"42,50\""));
		r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"devolverPuntosTVirtual\",\"cedula\":\"V-12345678\",\"numeroTarjeta\":\"12345678\",\"fechaVcmto\":\"2712\",\"puntosDevolver\":\"100\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		assertTrue(r, r.contains("\"numeroTarjeta\":\"62700000123456785\""));
		assertTrue(r, r.contains("\"montoTransaccion\":\"100\""));
		// an expiry date that is not a number is refused, not answered with the last operation's code
		r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"devolverPuntosTVirtual\",\"cedula\":\"V-12345678\",\"numeroTarjeta\":\"12345678\",\"fechaVcmto\":\"x\",\"puntosDevolver\":\"100\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"GA\",\"mensajeRespuesta\":\"REVISE. PARAMETROS DE ENTRADA ERRADOS, FECHA DE VENCIMIENTO NO PARECE SER VALIDA\""));
		// the type letter without a separator keeps every digit of the cedula
		r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"consultaSaldoTVirtual\",\"cedula\":\"V12345678\",\"numeroTarjeta\":\"12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"consultarPuntosTFisica\",\"cedula\":\"\",\"numeroTarjeta\":\"6012345678901234\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"CDC\",\"mensajeRespuesta\":\"DEBE INDICAR LA CEDULA\""));
	}

	/** The authorisation-server stand-in on a free loopback port, with a card and a Cards card; the conf points at it. */
	private void conAutorizador() throws Exception {
		// One line per card in the local authorization server's card file. conAutorizador must run
		// before arrancarServicio so that the child reads the rewritten port.
		File tarjetas = new File(trabajo, "tarjetas.txt");
		Files.write(tarjetas.toPath(), "5420371732152270 150000\n4540000000000001 150000\n62700000123456785 4250\n".getBytes("ISO-8859-1"));
		File llaves = new File(trabajo, "llaves.txt");
		Files.write(llaves.toPath(), "A000000003;92;03;291231;C0FFEE01C0FFEE02;0011223344556677889900112233445566778899\n".getBytes("ISO-8859-1"));
		// Port 0 picks a free port, which getPuerto reads back after the server starts.
		autorizador = new ServidorAutorizacion(0, new File(conf, "iso.xml"), tarjetas, llaves);
		autorizador.iniciar();
		// The replacement takes effect only if the shipped vposconf.ini contains exactly
		// port=9810.
		escribir("vposconf.ini", leer("vposconf.ini").replace("port=9810", "port=" + autorizador.getPuerto()));
	}

	@Test
	public void tecladoAbiertoAprobadoYAnuladoPorElServidorDeAutorizacion() throws Exception {
		conAutorizador();
		// Two scripted dialogs. The first, for the sale, leaves its first field as it is and fills
		// the next four with the card number, 12, 2027 and 123. The second, for the annulment,
		// fills three fields.
		arrancarServicio(Operador.class, "-|5420371732152270|12|2027|123", "5420371732152270|12|2027");
		String r = pedir("POST", "/vpos/metodo", "{\"accion\":\"tecladoAbierto\",\"montoTransaccion\":\"100000\",\"cedula\":\"12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\",\"nombreVoucher\":\"target/vpos/vouchers/T01"));
		assertTrue(r, r.contains("\"numeroTarjeta\":\"542037******2270\",\"cedula\":\"12345678\",\"montoTransaccion\":\"100000\""));
		assertTrue(r, r.contains("\"numeroAutorizacion\":\"000001\""));
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"anulacion\",\"numSeq\":\"1\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\""));
		// Annulling sequence 1 is itself recorded as sequence 2.
		assertTrue(r, r.contains("\"numSeq\":2,"));
		// the last approved and the last processed transaction's vouchers are printed again
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"imprimeUltimoVoucher\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"PROCESADO\",\"nombreVoucher\":\"target/vpos/vpos.txt\""));
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"imprimeUltimoVoucherP\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"PROCESADO\",\"nombreVoucher\":\"target/vpos/ultTxnProc.txt\""));
		// Voucher paths are relative to the child's working directory, hence the check under
		// trabajo.
		assertTrue(new File(trabajo, "target/vpos/ultTxnProc.txt").isFile());
	}

	@Test
	public void chequeConsumoYPreautorizacionAprobados() throws Exception {
		conAutorizador();
		// Five dialogs, in request order: the cheque data; then, for consumoAjuste, button C
		// followed by a card form whose last value is 01; then button P and a card form for the
		// pre-authorization.
		arrancarServicio(Operador.class, "-|00001234|01020000000000000001", "pulsar:C", "-|5420371732152270|12|2027|123|01", "pulsar:P",
				"-|5420371732152270|12|2027|123");
		String r = pedir("POST", "/vpos/metodo", "{\"accion\":\"cheque\",\"montoTransaccion\":\"50000\",\"cedula\":\"12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		// Each action is checked against the tipoTransaccion code the service returns for it.
		assertTrue(r, r.contains("\"tipoTransaccion\":\"131\""));
		assertTrue(r, r.contains("\"numeroCuenta\":\"01020000000000000001\",\"numeroCheque\":\"00001234\""));
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"consumoAjuste\",\"montoTransaccion\":\"1000\",\"cedula\":\"12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		assertTrue(r, r.contains("\"numeroTarjeta\":\"542037******2270\""));
		assertTrue(r, r.contains("\"tipoTransaccion\":\"136\""));
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"preautorizacionCompletitud\",\"montoTransaccion\":\"1000\",\"cedula\":\"12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		assertTrue(r, r.contains("\"tipoTransaccion\":\"135\""));
	}

	@Test
	public void pagoYCompraConServiciosConfiguracionYCierreOLB() throws Exception {
		conOlb();
		// Sets the fields named Servicio, Servicio Confirmación and Monto, then presses Agregar
		// and then Finalizar.
		String captura = "campos:Servicio=04141234567|Servicio Confirmaci\u00f3n=04141234567|Monto=25.00|>Agregar|>Finalizar";
		// each capture is paid in cash, the second option of the payment menu
		arrancarServicio(Operador.class, captura, "pulsar:0,1", captura, "pulsar:0,1", "pulsar:Cancelar");
		String r = pedir("POST", "/vpos/metodo", "{\"accion\":\"servicio\",\"cedula\":\"12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		assertTrue(r, r.contains("\"montoServicios\":\"2500\",\"montoServiciosAprobado\":\"2500\""));
		// Extracts the voucherServicios value. If the key is missing, the regex does not match,
		// the whole response is returned, and the file check fails.
		String recibo = r.replaceAll(".*\"voucherServicios\":\"([^\"]*)\".*", "$1");
		assertTrue(recibo, new File(recibo).getName().startsWith("recibo_") && new File(recibo).isFile());
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"compraServicio\",\"montoTransaccion\":\"100000\",\"cedula\":\"12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		// The 100000 sent plus the 2500 of captured services gives 102500.
		assertTrue(r, r.contains("\"montoTransaccion\":\"102500\""));
		// the configuration screen, left with Cancelar
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"configuracionOLB\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"OPERACION EJECUTADA\""));
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"cierreOLB\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		String cierre = new String(Files.readAllBytes(new File(r.replaceAll(".*\"voucherServicios\":\"([^\"]*)\".*", "$1")).toPath()), "ISO-8859-1");
		// Both service transactions made above are counted in the closing voucher.
		assertTrue(cierre, cierre.contains("TRANSACCIONES: 2  APROBADAS: 2"));
	}

	@Test
	public void precierreCierreYUltimoCierreContraElServidorDeAutorizacion() throws Exception {
		conAutorizador();
		// One scripted dialog, answered with its Imprimir button.
		arrancarServicio(Operador.class, "pulsar:Imprimir");
		String r = pedir("POST", "/vpos/metodo", "{\"accion\":\"precierre\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"PROCESADA\",\"nombreVoucher\":\"target/vpos/precierres/Precierre_Caja_T01_"));
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"cierre\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"PROCESADA\",\"nombreVoucher\":\"target/vpos/cierres/Cierre_Caja_T01_"));
		String cierre = r.replaceAll(".*\"nombreVoucher\":\"([^\"]*)\".*", "$1");
		assertTrue(cierre, new File(trabajo, cierre).isFile());
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"ultimoCierre\"}");
		// ultimoCierre must return the same voucher path that cierre has just produced.
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\",\"nombreVoucher\":\"" + cierre + "\""));
	}

	/** The OLB server stand-in on a free loopback port; a copy of the bill-payment conf dir points at it. */
	private void conOlb() throws Exception {
		// The services file comes from the stubs module; these relative paths also assume the
		// module directory as the working directory.
		olb = new ServidorOlb(0, new File("../stubs/hosts/src/main/resources/stubs/olb/servicios.txt"));
		final Path origen = new File("../003_olbpos/conf_olbpos").toPath();
		// Files.walk lists each directory before its contents, and Files.copy of a directory
		// creates an empty one, so the tree is rebuilt in order. The first path relativizes to the
		// empty path, which creates conf_olbpos itself.
		for (Path p : Files.walk(origen).toArray(Path[]::new))
			Files.copy(p, new File(trabajo, "conf_olbpos/" + origen.relativize(p)).toPath());
		File parametros = new File(trabajo, "conf_olbpos/db/OLBP_001_PARAMETROS");
		// Points the copied parameters at the local OLB server's port. The text must contain
		// SERVER_PORT|8091| for the replacement to apply.
		Files.write(parametros.toPath(), new String(Files.readAllBytes(parametros.toPath()), "ISO-8859-1")
				.replace("SERVER_PORT|8091|", "SERVER_PORT|" + olb.getPuerto() + "|").getBytes("ISO-8859-1"));
	}

	/** The pinpad stand-in on a socat pty pair, with a card of a BIN the unmasked read may give in full; the conf points at it. */
	private void conPinpad() throws Exception {
		conPinpad("4540000000000001=27122011234567890000", "");
	}

	/** pin: the PIN block the stand-in gives ("": no PIN captured). */
	private void conPinpad(String pista2, String pin) throws Exception {
		// The test is skipped rather than failed where socat is not installed. socat links two raw
		// ptys: the service opens puertoSerial, and the pinpad server opens the B end.
		Assume.assumeTrue("socat", new File("/usr/bin/socat").canExecute() || new File("/bin/socat").canExecute());
		puertoSerial = new File(trabajo, "pinpad").getPath();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + puertoSerial, "pty,raw,echo=0,link=" + puertoSerial + "B")
				.redirectErrorStream(true).redirectOutput(new File(trabajo, "socat.log")).start();
		// Waits up to 100 × 50 ms = 5 s for both links to appear.
		for (int i = 0; i < 100 && !(new File(puertoSerial).exists() && new File(puertoSerial + "B").exists()); i++)
			Thread.sleep(50);
		pinpad = new PinpadIngenico(puertoSerial + "B", pista2, "", pin, "banda", "A0000000031010");
		pinpad.iniciar();
		// Matches only if the shipped file has tipo=0 right after [pinpad], with LF line endings.
		escribir("vposconf.ini", leer("vposconf.ini").replace("[pinpad]\ntipo=0", "[pinpad]\ntipo=4\npuerto=" + puertoSerial + "\nbitsDatos=8\nparidad=N"));
		// Appends a section with BIN 454000, whose cards the unmasked reads are expected to return
		// in full.
		escribir("vposuniversal.ini", leer("vposuniversal.ini") + "\n[CINESUNIDOS]\n454000=active\n");
	}

	@Test
	public void conElPinpadVentaAvancesMiscelaneosLlavesEMVYBandaEnmascarada() throws Exception {
		conAutorizador();
		conPinpad();
		// The last dialog, the pinpad logon, is filled with the user and password from
		// confSeguridad.ini passed through Encode.decode.
		IniFile seguridad = new IniFile(conf.getPath() + "/confSeguridad.ini");
		// sale; cash back from the cashback submenu's first option, and integrated; the pinpad logon
		arrancarServicio(Operador.class, "-", "mensaje", "-", "-", "pulsar:P",
				Encode.decode(seguridad.getString("login-pinpad", "username", "")) + "|" + Encode.decode(seguridad.getString("login-pinpad", "password", "")));
		String r = pedir("POST", "/vpos/metodo", "{\"accion\":\"tarjeta\",\"montoTransaccion\":\"1000\",\"cedula\":\"12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		assertTrue(r, r.contains("\"numeroTarjeta\":\"454000******0001\""));
		for (String accion : new String[] { "avanceEfectivo", "avanceRetiro" }) {
			r = pedir("POST", "/vpos/metodo", "{\"accion\":\"" + accion + "\",\"montoTransaccion\":\"1000\",\"montoAvanceRetiro\":\"2000\",\"cedula\":\"12345678\"}");
			assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
			// The advance adds to the purchase: 1000 plus 2000 gives 3000.
			assertTrue(r, r.contains("\"montoTransaccion\":\"3000\",\"montoAvance\":\"2000\""));
		}
		// the pinpad logon from the miscellaneous submenu
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"miscelaneos\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"PROCESO EJECUTADO\""));
		// the key of the stand-in's key file reaches the pinpad
		r = pedir("POST", "/vpos/metodo", "{\"accion\":\"cargarLlavesPublicasEMV\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		// Matches the first two fields, A000000003 and 92, of the line written to llaves.txt.
		assertEquals("[A000000003-92]", pinpad.getLlaves().toString());
		r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"obtenerDatosDeLaBandaEnmascarado\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\""));
		assertTrue(r, r.contains("\"numeroTarjetaEnmascarado\":\"454000******0001\""));
		r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"obtenerDatosDeLaBanda\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"LECTURA EXITOSA\""));
		assertTrue(r, r.contains("\"numeroTarjeta\":\"454000******0001\""));
		// the BIN is in the list whose cards are given in full
		for (String accion : new String[] { "obtenerDatosDeLaBandaNoEnmascarado", "getDatosGiftcard" }) {
			r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"" + accion + "\"}");
			assertTrue(r, r.contains("\"numeroTarjeta\":\"4540000000000001\""));
		}
		// not a Cards BIN
		r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"leerTarjetaCards\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"AJ\",\"mensajeRespuesta\":\"TRANSACCION NO PERMITIDA\""));
	}

	@Test
	public void tarjetaCardsEnElPinpadPuntosYActivacion() throws Exception {
		conAutorizador();
		// A card with the 627000 prefix and a PIN block, so the metodo_cards flows read it from
		// the pinpad.
		conPinpad("62700000123456785=27122011234567890000", "1A2B3C4D5E6F7081");
		// the balance query's first account; the product exchange form: the second product, two of it
		arrancarServicio(Operador.class, "mensaje", "-|ALMUERZO|2");
		String r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"leerTarjetaCards\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"LECTURA EXITOSA\""));
		assertTrue(r, r.contains("\"numeroTarjeta\":\"62700000123456785\""));
		// the query of the card read, then a redemption, a credit of points and its return on it, and its balance
		String tarjeta = "\"cedula\":\"V-12345678\",\"numeroTarjeta\":\"62700000123456785\"";
		for (String pedido : new String[] { "\"accion\":\"consultarPuntosTFisica\"", "\"accion\":\"canjePuntosTFisica\",\"puntosCanjear\":\"100\"",
				"\"accion\":\"acreditarPuntosTFisica\",\"puntosAcreditar\":\"100\"", "\"accion\":\"devolverPuntosTFisica\",\"puntosDevolver\":\"100\"",
				"\"accion\":\"consultarSaldoCards\"" }) {
			// Each request repeats the same cedula and card; every one must be approved and must
			// echo the card.
			r = pedir("POST", "/vpos/metodo_cards", "{" + pedido + "," + tarjeta + "}");
			assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
			assertTrue(r, r.contains("\"numeroTarjeta\":\"62700000123456785\""));
		}
		r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"canjeProductoCards\",\"cedula\":\"12345678\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		assertTrue(r, r.contains("\"tipoTransaccion\":\"315\""));
		r = pedir("POST", "/vpos/metodo_cards", "{\"accion\":\"activacionCards\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		assertTrue(r, r.contains("\"tipoTransaccion\":\"152\""));
	}

	@Test
	public void direccionNoPermitidaRechazada() throws Exception {
		escribir("vposrest.ini", "[filtroIP]\npermitidas=::1\n");
		arrancarServicio(VposWebService.class);
		String r = pedir("POST", "/vpos/metodo", "{\"accion\":\"cierre\"}");
		assertEquals(r, 403, ultima.getResponseCode());
		// The CORS header is present on the rejection as well.
		assertEquals("*", ultima.getHeaderField("Access-Control-Allow-Origin"));
		pedir("GET", "/vpos/ping", null);
		// Ping is refused too.
		assertEquals(403, ultima.getResponseCode());
	}

	@Test
	public void cambioAbonadoALaTarjetaCardsDeLaCedula() throws Exception {
		conAutorizador();
		escribir("vposconf.ini", leer("vposconf.ini").replace("[pinpad]\ntipo=0", "[pinpad]\ntipo=4"));
		// the change menu's Cards option; the change form waits for the account chosen in its table
		arrancarServicio(Operador.class, "pulsar:0,1", "fila:0");
		String r = pedir("POST", "/vpos/metodo", "{\"accion\":\"cambio\",\"montoTransaccion\":\"500\",\"cedula\":\"12345678\",\"tipoMoneda\":\"bolivares\"}");
		assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
		assertTrue(r, r.contains("\"numeroTarjeta\":\"62700000123456785\",\"cedula\":\"12345678\",\"montoTransaccion\":\"500\""));
		assertTrue(r, r.contains("\"tipoTransaccion\":\"192\""));
	}

	@Test
	public void tarjetaVirtualCardsPuntosCompraLealtadYPINConElPINDelPinpad() throws Exception {
		conAutorizador();
		conPinpad("62700000123456785=27122011234567890000", "1A2B3C4D5E6F7081");
		// the balance query's first account; the loyalty form is accepted; reset, the third option of the PIN menu, twice; the prepaid purchase form queries
		arrancarServicio(Operador.class, "mensaje", "pulsar:Aceptar", "pulsar:0,2", "pulsar:0,2", "pulsar:Consultar");
		String virtual = "\"cedula\":\"V-12345678\",\"numeroTarjeta\":\"12345678\",\"fechaVcmto\":\"2712\"";
		String tarjeta = "\"cedula\":\"V-12345678\",\"numeroTarjeta\":\"62700000123456785\"";
		// the points query makes the card of the cedula, the redemption names that card; the purchase charges the account the balance query chose
		String[][] pedidos = { { "\"accion\":\"consultarPuntosTVirtual\"," + virtual, "121" },
				{ "\"accion\":\"canjePuntosTVirtual\",\"puntosCanjear\":\"100\"," + tarjeta, "319" },
				{ "\"accion\":\"consultaSaldoTVirtual\",\"cedula\":\"V-12345678\",\"numeroTarjeta\":\"12345678\"", null },
				{ "\"accion\":\"compraCards\",\"saldoPagar\":\"100\"," + tarjeta, "180" },
				{ "\"accion\":\"compraConCardsTV\",\"saldoPagar\":\"100\",\"tipoMonedero\":\"5\"," + virtual, "180" },
				{ "\"accion\":\"acreditarPuntosTVirtual\",\"puntosAcreditar\":\"100\"," + virtual, "318" },
				{ "\"accion\":\"compraConCardsTF\",\"saldoPagar\":\"100\",\"tipoMonedero\":\"5\"," + tarjeta, "180" },
				{ "\"accion\":\"consultarLealtadCards\",\"cedula\":\"12345678\"", "317" },
				{ "\"accion\":\"mantenimientoPINTVirtual\"," + virtual, "326" },
				{ "\"accion\":\"mantenimientoPINTFisica\"," + tarjeta, "326" },
				{ "\"accion\":\"cambioPINCards\",\"cedula\":\"12345678\"", "153" },
				{ "\"accion\":\"compraPrepagoCards\",\"saldoPagar\":\"100\"," + virtual, null } };
		// A null second column skips the tipoTransaccion check. Every response must still be
		// approved and must name a card starting with 627000.
		for (String[] p : pedidos) {
			String r = pedir("POST", "/vpos/metodo_cards", "{" + p[0] + "}");
			assertTrue(r, r.startsWith("{\"codRespuesta\":\"00\",\"mensajeRespuesta\":\"APROBADA\""));
			assertTrue(r, r.contains("\"numeroTarjeta\":\"627000"));
			if (p[1] != null)
				assertTrue(r, r.contains("\"tipoTransaccion\":\"" + p[1] + "\""));
		}
	}

	/** The Cards and universal services' voucher texts: those of an approved transaction are given whole. */
	@Test
	public void textosDelVoucherAprobadoCompletos() throws Exception {
		// Runs in-process, with no child service. The merchant voucher is the file named by
		// nombreVoucher, and the client voucher is the same name with an "a" before .txt, as the
		// expected texts show.
		final File voucher = new File(trabajo, "T01000001.txt");
		Files.write(voucher.toPath(), "VOUCHER COMERCIO\nAPROBADA\n".getBytes("ISO-8859-1"));
		Files.write(new File(trabajo, "T01000001a.txt").toPath(), "VOUCHER CLIENTE\nAPROBADA\n".getBytes("ISO-8859-1"));
		VPosUniversalCardsServer cards = new VPosUniversalCardsServer(conf.getPath() + "/") {
			{
				// An instance initializer of the anonymous subclass sets the inherited datosTxn
				// voucher name after the superclass constructor has run.
				datosTxn.setNombreVoucher(voucher.getPath());
			}
		};
		// Lines come back joined with Util.NEWLINE, with one after the last line as well.
		assertEquals("VOUCHER COMERCIO" + Util.NEWLINE + "APROBADA" + Util.NEWLINE, cards.getTextoVoucherComercio());
		assertEquals("VOUCHER CLIENTE" + Util.NEWLINE + "APROBADA" + Util.NEWLINE, cards.getTextoVoucherCliente());
		VPosUniversalServer universal = new VPosUniversalServer(conf.getPath() + "/") {
			{
				datosTxn.setNombreVoucher(voucher.getPath());
			}
		};
		assertEquals("VOUCHER COMERCIO" + Util.NEWLINE + "APROBADA" + Util.NEWLINE, universal.getTextoVoucherComercio());
		assertEquals("VOUCHER CLIENTE" + Util.NEWLINE + "APROBADA" + Util.NEWLINE, universal.getTextoVoucherCliente());
	}
}
