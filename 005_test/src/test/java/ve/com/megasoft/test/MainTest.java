/*
 * Runs Main as a child JVM in a temporary working directory and checks its behaviour through its
 * log and a local SMTP server. setUp reserves a loopback port for the service and starts
 * GreenMail. arrancar writes test.properties into conf_test, starts the process and feeds its
 * output lines into salida, a list shared with the reader thread. esperar waits on that list. The
 * tests cover a service that answers, a service that is down until it comes back, and a missing
 * required parameter.
 */
package ve.com.megasoft.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

/**
 * Runs the monitor from its main in its own JVM, in a working directory holding conf_test/ (the
 * shipped files, with the service and the SMTP server pointed at loopback), and reads its log.
 */
public class MainTest {

	/**
	 * JUnit creates the folder before each test and deletes it afterwards, so each run starts with
	 * an empty working directory.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private Process monitor;
	/**
	 * Written by the reader thread and read by the test thread; every access synchronizes on the
	 * list itself.
	 */
	private final List<String> salida = new ArrayList<String>();
	private HttpServer ping;
	private GreenMail smtp;
	private int puertoVpos;
	private File trabajo;

	@Before
	public void setUp() throws Exception {
		// Reserves a free loopback port, then releases it so levantarPing can bind it later. While
		// the stub is not running, connections to that port fail.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		puertoVpos = s.getLocalPort();
		s.close();
		// Port 0 lets GreenMail pick the port; configuracion reads it back with
		// getSmtp().getPort().
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		trabajo = dir.newFolder("monitor");
		new File(trabajo, "conf_test").mkdir();
		// Only the log configuration is copied; arrancar writes test.properties into the same
		// conf_test directory.
		Files.copy(new File("conf_test/log4j2.properties").toPath(), new File(trabajo, "conf_test/log4j2.properties").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	@After
	public void tearDown() throws Exception {
		if (monitor != null) {
			// Forced stop with a wait of up to 5 s, so a monitor left running does not outlive the
			// test.
			monitor.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
		}
		pararPing();
		smtp.stop();
	}

	/** The ping of the REST service: the same text shape as /vpos/ping. */
	private void levantarPing() throws Exception {
		ping = HttpServer.create(new InetSocketAddress("127.0.0.1", puertoVpos), 0);
		ping.createContext("/vpos/ping", ex -> {
			byte[] r = "Aplicacion activa : [17/12/2025 10:00:00]\r\n Version VPos: 1\r\n Current Heap: 1 Kb, MaxMemory Heap: 2 Kb".getBytes("UTF-8");
			// The exact body length is sent as the content length before the body is written.
			ex.sendResponseHeaders(200, r.length);
			ex.getResponseBody().write(r);
			ex.close();
		});
		ping.start();
	}

	private void pararPing() {
		if (ping != null) {
			ping.stop(0);
			// Reset to null so that tearDown does nothing if a test has already stopped the stub.
			ping = null;
		}
	}

	/** Shipped test.properties, with the service and SMTP server on loopback and a 1 s interval. */
	private Properties configuracion() throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream("conf_test/test.properties");
		p.load(in);
		in.close();
		// Two attempts: the first email goes out at the second failure, as asserted in the
		// down-service test.
		p.setProperty("cliente.intentos", "2");
		p.setProperty("cliente.intervalo", "1");
		p.setProperty("testvpos.url", "http://127.0.0.1/");
		p.setProperty("testvpos.puerto", Integer.toString(puertoVpos));
		// Absolute path, because the child process runs with the temporary directory as its
		// working directory.
		p.setProperty("email.body", new File("conf_test/correo.txt").getAbsolutePath());
		p.setProperty("eserver.servidor", "127.0.0.1");
		p.setProperty("eserver.puerto", Integer.toString(smtp.getSmtp().getPort()));
		return p;
	}

	private void arrancar(Properties p) throws Exception {
		OutputStream out = new FileOutputStream(new File(trabajo, "conf_test/test.properties"));
		p.store(out, null);
		out.close();
		// Same java binary and classpath as the test JVM, so Main and its libraries resolve the
		// same way.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Main.class.getName());
		pb.directory(trabajo);
		// stderr is merged into stdout, so lines written to either reach salida.
		pb.redirectErrorStream(true);
		monitor = pb.start();
		final BufferedReader r = new BufferedReader(new InputStreamReader(monitor.getInputStream(), "UTF-8"));
		Thread lector = new Thread(() -> {
			try {
				String l;
				while ((l = r.readLine()) != null) {
					synchronized (salida) {
						salida.add(l);
						// Wakes esperar at once instead of leaving it until the end of its 200 ms
						// wait.
						salida.notifyAll();
					}
				}
			} catch (Exception e) {
				// process ended
			}
		});
		// A daemon thread cannot keep the test JVM alive if the process output never closes.
		lector.setDaemon(true);
		lector.start();
	}

	/**
	 * Counts lines that contain the text, not occurrences; two matches on one line count as one.
	 */
	private int contar(String texto) {
		synchronized (salida) {
			int n = 0;
			for (String l : salida)
				if (l.contains(texto))
					n++;
			return n;
		}
	}

	/** Waits until the log holds the text n times. */
	private void esperar(String texto, int n, long ms) throws Exception {
		long fin = System.currentTimeMillis() + ms;
		synchronized (salida) {
			// The lock is released while waiting; contar takes the same lock again, which Java's
			// reentrant monitors allow.
			while (contar(texto) < n && System.currentTimeMillis() < fin)
				salida.wait(200);
			// On timeout the failure message includes the whole log collected so far.
			assertTrue("no vino " + n + " veces: " + texto + "\n" + String.join("\n", salida), contar(texto) >= n);
		}
	}

	@Test(timeout = 20000)
	public void servicioActivoDaPingExitosoEnCadaIntervalo() throws Exception {
		levantarPing();
		arrancar(configuracion());
		// With a 1 s interval, two successes should arrive well within 10 s.
		esperar("Resultado: Exitosa", 2, 10000);
		assertEquals(0, contar("Resultado: Fallida"));
		// A service that answers must not trigger any email.
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test(timeout = 30000)
	public void servicioCaidoEnviaUnCorreoYSeRearmaTrasTresExitos() throws Exception {
		arrancar(configuracion());
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		esperar("Resultado: Fallida", 4, 10000);
		// Four failures have been logged but only one email was sent, so a notice is not repeated
		// on each failure.
		assertEquals(1, smtp.getReceivedMessages().length);

		MimeMessage correo = smtp.getReceivedMessages()[0];
		assertEquals("VPOS inactiva", correo.getSubject());
		assertEquals("soporte@localhost.test", correo.getAllRecipients()[0].toString());
		Multipart partes = (Multipart) correo.getContent();
		String cuerpo = GreenMailUtil.getBody(partes.getBodyPart(0));
		assertTrue(cuerpo, cuerpo.contains("El servicio VPOS http://127.0.0.1/ no responde desde"));
		assertTrue(cuerpo, cuerpo.contains("Aviso numero 1,"));
		BodyPart adjunto = partes.getBodyPart(1);
		assertEquals("reporte_vpos.txt", adjunto.getFileName());
		String reporte = GreenMailUtil.getBody(adjunto);
		assertTrue(reporte, reporte.contains("URL: http://127.0.0.1/:" + puertoVpos));
		assertTrue(reporte, reporte.contains("[codigo=99, descripcion=Prueba Fallida, vtid=desconocido, fecha="));
		// mailed at the second failure (cliente.intentos=2), not before: the report lists both
		assertEquals(reporte, 2, reporte.split("codigo=99", -1).length - 1);

		levantarPing();
		esperar("Servicio Restablecido, despues de primer aviso", 1, 10000);
		// Stopping the stub again after the recovery makes the service fail once more, which leads
		// to the second notice.
		pararPing();
		assertTrue(smtp.waitForIncomingEmail(10000, 2));
		String cuerpo2 = GreenMailUtil.getBody(((Multipart) smtp.getReceivedMessages()[1].getContent()).getBodyPart(0));
		assertTrue(cuerpo2, cuerpo2.contains("Aviso numero 2,"));
	}

	@Test(timeout = 20000)
	public void parametroRequeridoFaltanteTerminaConEstado2() throws Exception {
		Properties p = configuracion();
		// Removing a required key makes Main end on its own instead of monitoring.
		p.remove("email.sender");
		arrancar(p);
		assertTrue(monitor.waitFor(15, TimeUnit.SECONDS));
		// Exit code 2 is what this missing-parameter case produces.
		assertEquals(2, monitor.exitValue());
		esperar("el parametro 'email.sender' no esta configurado", 1, 2000);
	}
}
