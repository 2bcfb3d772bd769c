/*
 * Checks Propiedades loading a file given relative to user.dir, copying its entries into system
 * properties under a prefix without replacing ones already set, and trimming string but not int
 * values. It also checks where Debug, MClientDebug and LogFile write, by file names built from the
 * current date, and that OutputFile and InputFile round-trip lines. System properties and
 * System.out are changed, so each test puts them back in finally.
 */
package b2b.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Properties from a file under user.dir, and the log and text file classes writing in a temp dir.
 */
public class PropiedadesLogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The file names asserted below assume the log classes date their files in this zone.
	 */
	private static String hoy(String formato) {
		SimpleDateFormat sdf = new SimpleDateFormat(formato);
		sdf.setTimeZone(TimeZone.getTimeZone("America/Puerto_Rico"));
		return sdf.format(new Date());
	}

	/**
	 * ISO-8859-1 maps each byte to one character, so file contents compare byte for byte.
	 */
	private static String leer(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	@Test
	public void propiedadesConPrefijoPasanALasPropiedadesDelSistema() throws Exception {
		File archivo = tmp.newFile("app.properties");
		try (FileOutputStream fos = new FileOutputStream(archivo)) {
			// nombre has surrounding spaces so that the trimmed read can be checked.
			fos.write("puerto=5000\nnombre=  caja  \nhost=archivo\n".getBytes());
		}
		// The file is passed relative to user.dir, the form the constructor is given here.
		String relativo = Paths.get(System.getProperty("user.dir")).toAbsolutePath().relativize(archivo.toPath()).toString();
		String prefijoPrevio = System.getProperty("app.preFijoID");
		// Set before construction, so the file's host entry must not replace it.
		System.setProperty("B2bTest.host", "linea");
		try {
			Propiedades p = new Propiedades(relativo, "B2bTest.");
			assertEquals(5000, p.leeIntPropiedad("puerto"));
			assertEquals("caja", p.leeStrPropiedad("nombre"));
			// Entries read from the file become system properties under the prefix.
			assertEquals("5000", System.getProperty("B2bTest.puerto"));
			// A value given on the command line is not overwritten by the file.
			assertEquals("linea", p.leeStrPropiedad("host"));
			assertNull(p.leeStrPropiedad("falta"));
			// A missing key gives null as text and 0 as an int.
			assertEquals(0, p.leeIntPropiedad("falta"));
			if (prefijoPrevio == null) {
				// The first prefix registered is the one the default constructor reads with.
				assertEquals(5000, new Propiedades().leeIntPropiedad("puerto"));
			}

			Properties sin = new Properties();
			sin.setProperty("puerto", " 7 ");
			// No prefix, so nothing is copied to system properties.
			Propiedades p2 = new Propiedades(sin, null);
			assertEquals("7", p2.leeStrPropiedad("puerto"));
			try {
				p2.leeIntPropiedad("puerto");
				throw new AssertionError("expected NumberFormatException");
			} catch (NumberFormatException e) {
				// esperado: the int value is not trimmed
			}
		} finally {
			for (String k : new String[] { "puerto", "nombre", "host" })
				System.clearProperty("B2bTest." + k);
			// app.preFijoID is cleared only if this test set it, leaving any earlier value in
			// place.
			if (prefijoPrevio == null)
				System.clearProperty("app.preFijoID");
		}
	}

	@Test
	public void propiedadesConPrefijoSinArchivoLeenLasDelSistema() throws Exception {
		// The path points at a file that is never created.
		String relativo = Paths.get(System.getProperty("user.dir")).toAbsolutePath()
				.relativize(new File(tmp.getRoot(), "falta.properties").toPath()).toString();
		String prefijoPrevio = System.getProperty("app.preFijoID");
		System.setProperty("B2bFalta.puerto", "5000");
		try {
			// With no file, the value comes from the system property under the prefix.
			assertEquals(5000, new Propiedades(relativo, "B2bFalta.").leeIntPropiedad("puerto"));
		} finally {
			System.clearProperty("B2bFalta.puerto");
			if (prefijoPrevio == null)
				System.clearProperty("app.preFijoID");
		}
	}

	@Test
	public void archivosDeLogNombradosPorFechaYArchivosDeTextoPorLineas() throws Exception {
		PrintStream consola = System.out;
		ByteArrayOutputStream capturado = new ByteArrayOutputStream();
		// Autoflush, so console output is in the buffer right after each call.
		System.setOut(new PrintStream(capturado, true));
		try {
			Debug.showMsg("m", "C", "x", "en consola");
			assertTrue(capturado.toString().trim().endsWith("|m|C|x|en consola"));

			String base = new File(tmp.getRoot(), "dbg").getPath();
			// From here on messages go to base+MMdd.log, and errors also go to
			// base+"Err"+MMdd.log.
			Debug.SetFileName(base);
			Debug.showMsg("m", "C", "x", "hola");
			Debug.showErr(new Exception("fallo"), "m", "C", "x", "error");
			// Left open (lines are flushed): after close the same day's messages find no writer.
			String log = leer(new File(base + hoy("MMdd") + ".log"));
			// Time as HH:mm:ss.SSS, then one field without pipes, then module, class, method and
			// text; (?s) lets .* run past the first newline.
			assertTrue(log, log.matches("(?s)\\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\|[^|]+\\|m\\|C\\|x\\|hola\n.*"));
			assertTrue(log.contains("|m|C|x|@@@@@@@@ error|fallo"));
			String err = leer(new File(base + "Err" + hoy("MMdd") + ".log"));
			assertTrue(err.contains("|m|C|x|error|fallo"));
			assertTrue(err.contains("java.lang.Exception: fallo"));

			String mcBase = new File(tmp.getRoot(), "mc").getPath();
			// This property's value becomes the suffix of MClientDebug's file name, as the pattern
			// below expects: mc + yyyyMMdd + four digits + _trk.
			System.setProperty("timer.traking.logfile", "trk");
			MClientDebug.SetFileName(mcBase);
			MClientDebug.showMsgOnly("solo el mensaje");
			MClientDebug.close();
			File[] mc = tmp.getRoot().listFiles((d, n) -> n.matches("mc" + hoy("yyyyMMdd") + "\\d{4}_trk"));
			assertEquals(1, mc.length);
			assertEquals("solo el mensaje\n", leer(mc[0]));

			String outBase = new File(tmp.getRoot(), "out").getPath();
			// Constructing LogFile sends System.out to base+MMdd.log; the finally block puts the
			// console back.
			new LogFile(outBase);
			System.out.println("redirigido");
			System.out.flush();
			assertEquals("redirigido\n", leer(new File(outBase + hoy("MMdd") + ".log")));

			OutputFile salida = new OutputFile(tmp.getRoot(), "datos.txt");
			salida.writeLine("uno");
			// Written without a line end, yet readLine still returns it and then null.
			salida.write("dos");
			salida.close();
			InputFile entrada = new InputFile(new File(tmp.getRoot(), "datos.txt").getPath());
			assertEquals("uno", entrada.readLine());
			assertEquals("dos", entrada.readLine());
			assertNull(entrada.readLine());
			entrada.close();
		} finally {
			// Restored even on failure, so later tests print to the real console.
			System.setOut(consola);
			System.clearProperty("timer.traking.logfile");
		}
	}
}
