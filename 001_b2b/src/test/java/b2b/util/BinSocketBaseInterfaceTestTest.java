/*
 * Runs BinSocketBaseInterfaceTest as a separate JVM on a free loopback port and checks, over real
 * sockets, its length-prefixed replies and its console output. iniciar must run before
 * intercambiar or salida, since it sets the port, the child process and the output file they use.
 */
package b2b.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the BinSocketBaseInterfaceTest program in its own JVM and talks to it over loopback.
 */
public class BinSocketBaseInterfaceTestTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Started by iniciar and killed after each test, so a hung child does not outlive it.
	 */
	private Process server;
	private File out;

	@After
	public void detener() {
		if (server != null)
			server.destroyForcibly();
	}

	private int iniciar(String... args) throws Exception {
		int port;
		// Binding port 0 and closing at once yields a free port number for the child to listen on.
		try (ServerSocket ss = new ServerSocket(0)) {
			port = ss.getLocalPort();
		}
		out = tmp.newFile("server.out");
		String[] cmd = new String[5 + args.length];
		// Same java binary and classpath as the test, so the child finds the classes under test.
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "b2b.util.BinSocketBaseInterfaceTest";
		cmd[4] = String.valueOf(port);
		System.arraycopy(args, 0, cmd, 5, args.length);
		server = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		// The first connection that gets through closes at once without sending anything: the
		// server must give up on it and serve the next client.
		long fin = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				new Socket("127.0.0.1", port).close();
				return port;
			} catch (Exception e) {
				if (System.currentTimeMillis() > fin)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Reads until the server closes the connection; the 5-second timeout turns a stalled server
	 * into an exception instead of a hang.
	 */
	private static byte[] intercambiar(int port, byte[] request) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(5000);
			OutputStream os = s.getOutputStream();
			os.write(request);
			os.flush();
			InputStream is = s.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] b = new byte[256];
			int n;
			while ((n = is.read(b)) != -1)
				reply.write(b, 0, n);
			return reply.toByteArray();
		}
	}

	/**
	 * Polls the child's output every 50 ms for up to 5 seconds and returns the text either way, so
	 * a failed assertion shows what was printed.
	 */
	private String salida(String expected) throws Exception {
		long fin = System.currentTimeMillis() + 5000;
		String text;
		while (!(text = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1")).contains(expected)
				&& System.currentTimeMillis() < fin)
			Thread.sleep(50);
		return text;
	}

	@Test(timeout = 30000)
	public void respondeACadaClienteConLaRespuestaPrefijadaPorSuLongitud() throws Exception {
		int port = iniciar("2000", "0102AB");
		byte[] reply = intercambiar(port, BcdLib.hexStr_bytes("0003414243"));
		// The reply is the second argument's three bytes behind a two-byte length 0003.
		assertEquals("00030102AB", BcdLib.bytes_hexStr(reply));
		assertTrue(salida("INPUT [414243]").contains("INPUT [414243]"));
	}

	@Test(timeout = 30000)
	public void argumentoInvalidoMuestraElUsoYConservaLosValoresPorDefecto() throws Exception {
		int port = iniciar("abc");
		byte[] reply = intercambiar(port, BcdLib.hexStr_bytes("0003414243"));
		// Default reply: 65 bytes that begin with their own length 003F, framed again by write.
		assertEquals(67, reply.length);
		// The 22 hex digits are the first 11 bytes: outer length 0x0041 = 65, then inner length
		// 0x003F = 63.
		assertEquals("0041003F00006000000810", BcdLib.bytes_hexStr(reply).substring(0, 22));
		assertTrue(salida("USAGE").contains("USAGE: java -classpath .;b2bXXX.jar BinSocketBaseInterfaceTest"));
	}
}
