package ve.com.megasoft.olbvpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import stubs.olb.ServidorOlb;

/**
 * Job 7: bill payment from the terminal, through the front-end API (servicio, compraServicio,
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

	@Before
	public void preparar() throws Exception {
		servidor = new ServidorOlb(0, new File("../stubs/hosts/src/main/resources/stubs/olb/servicios.txt"));
		copiar(new File("conf").toPath(), tmp.getRoot().toPath().resolve("conf"));
		copiar(new File("../003_olbpos/conf_olbpos").toPath(), tmp.getRoot().toPath().resolve("conf_olbpos"));
		reemplazar("conf/vposconf.ini", "pathverifone=002_megasoft/conf", "pathverifone=" + tmp.getRoot() + "/conf");
		reemplazar("conf/vposconf.ini", "pathingenico=002_megasoft/conf", "pathingenico=" + tmp.getRoot() + "/conf");
		reemplazar("conf_olbpos/db/OLBP_001_PARAMETROS", "SERVER_PORT|8091|", "SERVER_PORT|" + servidor.getPuerto() + "|");
	}

	@After
	public void detener() {
		servidor.detener();
	}

	@Test
	public void pagoYCompraConServiciosEnEfectivoConfiguracionYCierre() throws Exception {
		String salida = correr("servicio");
		assertTrue(salida, salida.contains("CAPTURA=Transaccion registrada"));
		assertTrue(salida, salida.contains("CODIGO=00"));
		assertTrue(salida, salida.contains("SERVICIOS=1"));
		assertTrue(salida, valor(salida, "APROBADO").matches("25[.,]00"));
		String recibo = valor(salida, "VOUCHER");
		assertTrue(salida, new File(recibo).getName().startsWith("recibo_"));
		assertTrue(new String(Files.readAllBytes(new File(recibo).toPath()), "ISO-8859-1").contains("MONTO     : Bs. 25.00"));
		assertTrue(salida, valor(salida, "COMPRA").matches("00 25[.,]00"));
		assertEquals(salida, "00", valor(salida, "CONFIGURACION"));
		String cierre = new String(Files.readAllBytes(new File(valor(salida, "CIERRE")).toPath()), "ISO-8859-1");
		assertTrue(cierre, cierre.contains("TRANSACCIONES: 2  APROBADAS: 2") && cierre.contains("TOTAL APROBADO: Bs. 50.00"));
	}

	@Test
	public void opcionDelMenuPrincipal() throws Exception {
		reemplazar("conf/vposuniversal.ini", "[transaccionespermitidas]\nnroproducto=12\n",
				"[transaccionespermitidas]\nnroproducto=11\ntipo10=ServiciosOLBPagoFront\ntecla10=O\n");
		String salida = correr("menu");
		assertTrue(salida, salida.contains("CAPTURA=Transaccion registrada"));
		assertEquals(salida, "APROBADA", valor(salida, "MENU"));
		assertEquals(1, new File(tmp.getRoot(), "recibos_olb").list().length);
	}

	@Test
	public void pagoDeServiciosDesactivado() throws Exception {
		reemplazar("conf/vposuniversal.ini", "[posOLB-proceso]\nactive=1", "[posOLB-proceso]\nactive=0");
		String salida = correr("desactivado");
		assertTrue(salida, valor(salida, "EXCEPCION").startsWith("VPOS_ERROR_DOLBA"));
		assertTrue(salida, valor(salida, "EXCEPCION_CIERRE").startsWith("VPOS_ERROR_DOLBA"));
	}

	private String correr(String accion) throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED", "-cp",
				System.getProperty("java.class.path"), CorridaOLB.class.getName(), tmp.getRoot() + "/conf/", accion)
				.directory(tmp.getRoot()).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			salida.write(b, 0, n);
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly();
		return salida.toString("ISO-8859-1");
	}

	private static String valor(String salida, String clave) {
		for (String l : salida.split("\n"))
			if (l.startsWith(clave + "="))
				return l.substring(clave.length() + 1).trim();
		return "";
	}

	private void reemplazar(String archivo, String de, String a) throws Exception {
		Path f = tmp.getRoot().toPath().resolve(archivo);
		String t = new String(Files.readAllBytes(f), "ISO-8859-1");
		assertTrue(de + " no esta en " + archivo, t.contains(de));
		Files.write(f, t.replace(de, a).getBytes("ISO-8859-1"));
	}

	private static void copiar(Path origen, Path destino) throws Exception {
		try (Stream<Path> s = Files.walk(origen)) {
			for (Path p : (Iterable<Path>) s::iterator)
				Files.copy(p, destino.resolve(origen.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
