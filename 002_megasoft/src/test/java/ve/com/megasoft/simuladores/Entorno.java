package ve.com.megasoft.simuladores;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.autorizador.ServidorAutorizacion;
import stubs.pinpad.PinpadIngenico;

/**
 * Test helper: a working directory holding a copy of the terminal's conf (002_megasoft/conf) as
 * conf/ (its work paths, target/vpos/..., are relative to it), pointed at the authorisation-server
 * stand-in started on a free loopback port; optionally the pinpad stand-in on a socat
 * pseudo-terminal pair.
 * The simulators run in their own JVM with this directory as working directory (their ./conf/).
 */
class Entorno {

	static final String TARJETA = "5420371732152270";
	static final String CARDS = "6270000000000001";

	final File dir;
	final File conf;
	final File log;
	final ServidorAutorizacion servidor;
	private Process socat;
	private PinpadIngenico pinpad;
	private String puertos;

	Entorno(File dir) throws Exception {
		this.dir = dir;
		conf = new File(dir, "conf");
		conf.mkdirs();
		for (File f : new File("conf").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(conf, f.getName()).toPath());
		log = new File(dir, "target/vpos/logs/vpos.log");
		new File(dir, "target/vpos").mkdirs();
		File tarjetas = new File(dir, "tarjetas.txt");
		escribir(tarjetas, TARJETA + " 500000\n4540000000000001 200000\n" + CARDS + " 300000\n");
		servidor = new ServidorAutorizacion(0, new File(conf, "iso.xml"), tarjetas, null);
		servidor.iniciar();
		reemplazar("vposconf.ini", "port=9810", "port=" + servidor.getPuerto());
		reemplazar("vposconf.ini", "=002_megasoft/conf", "=conf");
	}

	/** The pinpad stand-in holding a card read by chip, on one end of a socat pair. */
	Entorno conPinpad() throws Exception {
		File a = new File(dir, "ttyA");
		File b = new File(dir, "ttyB");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b).start();
		for (int i = 0; i < 50 && !(a.exists() && b.exists()); i++)
			Thread.sleep(100);
		pinpad = new PinpadIngenico(b.getPath(), "4540000000000001=27122011234567890000", "", "1A2B3C4D5E6F7081",
				"chip", "A0000000031010");
		pinpad.iniciar();
		reemplazar("vposconf.ini", "[pinpad]\ntipo=0", "[pinpad]\ntipo=4\npuerto=" + a + "\nbitsDatos=8\nparidad=N");
		puertos = a.getPath();
		return this;
	}

	/** Multiempresa with the terminals the simulators name. */
	Entorno multiempresa() throws Exception {
		reemplazar("vposconf.ini", "[vtid]", "[multiempresa]\nactivada=si\ncodigo=vpos,banesco03,evertec04\n[vtid]");
		return this;
	}

	void detener() throws Exception {
		servidor.detener();
		if (pinpad != null)
			pinpad.detener();
		if (socat != null)
			socat.destroy();
	}

	void reemplazar(String archivo, String de, String a) throws Exception {
		File f = new File(conf, archivo);
		String t = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
		if (!t.contains(de))
			throw new IllegalStateException(de + " no esta en " + archivo);
		escribir(f, t.replace(de, a));
	}

	static void escribir(File f, String texto) throws Exception {
		Files.write(f.toPath(), texto.getBytes("ISO-8859-1"));
	}

	String registro() throws Exception {
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), "ISO-8859-1") : "";
	}

	/** Exit status and standard output of a program run. */
	static class Corrida {
		int estado;
		String salida;

		/** The values of the KEY=value lines of the output, in order. */
		List<String> valores(String clave) {
			List<String> l = new ArrayList<String>();
			for (String linea : salida.split("\n"))
				if (linea.startsWith(clave + "="))
					l.add(linea.substring(clave.length() + 1).trim());
			return l;
		}
	}

	/** Runs the main class in a new JVM in this directory with the test classpath; killed after 60 s. */
	Corrida correr(String clase, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED"));
		if (puertos != null)
			cmd.add("-Dgnu.io.rxtx.SerialPorts=" + puertos);
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), clase));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		final InputStream in = p.getInputStream();
		final ByteArrayOutputStream salida = new ByteArrayOutputStream();
		Thread lector = new Thread() {
			public void run() {
				try {
					byte[] b = new byte[4096];
					int n;
					while ((n = in.read(b)) > 0)
						salida.write(b, 0, n);
				} catch (Exception e) {
				}
			}
		};
		lector.start();
		Corrida c = new Corrida();
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			c.estado = -1;
		} else {
			c.estado = p.exitValue();
		}
		lector.join(5000);
		c.salida = salida.toString("ISO-8859-1");
		return c;
	}

	/** Runs the simulator main through the Operador with the given steps. */
	Corrida operar(String clase, List<String> args, String... pasos) throws Exception {
		List<String> l = new ArrayList<String>();
		l.add(clase);
		l.addAll(args);
		l.add("--");
		l.addAll(Arrays.asList(pasos));
		return correr(Operador.class.getName(), l.toArray(new String[0]));
	}
}
