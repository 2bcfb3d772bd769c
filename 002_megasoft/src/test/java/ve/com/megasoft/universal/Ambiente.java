package ve.com.megasoft.universal;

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
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;

/**
 * Test helper: a copy of the terminal's conf (002_megasoft/conf) in a temporary directory, pointed
 * at a work path there, at its own log file and, when given, at the authorisation-server stand-in;
 * and the run of a program of the front end in its own JVM.
 */
class Ambiente {

	static final String TARJETA = "5420371732152270";

	final File dir;
	final File conf;
	final File log;
	/** The file the printer's port names: what was printed. */
	final File impresora;
	ServidorAutorizacion servidor;
	PinpadIngenico pinpad;
	Process socat;
	String puertoPinpad;
	/** The PIN block the pinpad stand-in answers a PIN request with (none when empty). */
	String pin = "";

	Ambiente(File dir) throws Exception {
		this.dir = dir;
		conf = new File(dir, "conf");
		conf.mkdirs();
		for (File f : new File("conf").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(conf, f.getName()).toPath());
		log = new File(dir, "vpos.log");
		File trabajo = new File(dir, "vpos");
		reemplazar("vposconf.ini", "path=target/vpos/", "path=" + trabajo.getPath() + File.separator);
		reemplazar("vposconf.ini", "pathtimer=target/vpos/", "pathtimer=" + trabajo.getPath() + File.separator);
		reemplazar("vposconf.ini", "pathverifone=002_megasoft/conf", "pathverifone=" + conf.getPath());
		reemplazar("vposconf.ini", "pathingenico=002_megasoft/conf", "pathingenico=" + conf.getPath());
		reemplazar("log4j2.xml", "target/vpos/logs/vpos.log", log.getPath());
		impresora = new File(dir, "impresora.txt");
		reemplazar("vposuniversal.ini", "puerto=target/vpos/impresora.txt", "puerto=" + impresora.getPath());
	}

	/** Starts the stand-in on a free loopback port and points the conf at it. */
	Ambiente conServidor() throws Exception {
		File tarjetas = new File(dir, "tarjetas.txt");
		escribir(tarjetas, TARJETA + " 150000\n4540000000000001 150000\n");
		File llaves = new File(dir, "llaves.txt");
		escribir(llaves, "A000000003;92;03;291231;C0FFEE01C0FFEE02;0011223344556677889900112233445566778899\n");
		servidor = new ServidorAutorizacion(0, new File(conf, "iso.xml"), tarjetas, llaves);
		servidor.iniciar();
		reemplazar("vposconf.ini", "port=9810", "port=" + servidor.getPuerto());
		return this;
	}

	/**
	 * A pair of pseudo-terminals (socat) with the pinpad stand-in on one end and the conf's Ingenico
	 * pinpad on the other; the card is read by swipe.
	 */
	Ambiente conPinpad(String pista2, String pista1) throws Exception {
		// the port's lock (/var/lock/LCK..NAME) goes by its (short) name: one of its own for each run
		puertoPinpad = new File(dir, String.format("pp%04x", dir.getName().hashCode() & 0xffff)).getPath();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + puertoPinpad, "pty,raw,echo=0,link=" + puertoPinpad + "B")
				.redirectErrorStream(true).redirectOutput(new File(dir, "socat.log")).start();
		for (int i = 0; i < 100 && !(new File(puertoPinpad).exists() && new File(puertoPinpad + "B").exists()); i++)
			Thread.sleep(20);
		pinpad = new PinpadIngenico(puertoPinpad + "B", pista2, pista1, pin, "banda", "A0000000031010");
		pinpad.iniciar();
		reemplazar("vposconf.ini", "[pinpad]\ntipo=0", "[pinpad]\ntipo=4\npuerto=" + puertoPinpad
				+ "\nvelocidad=9600\nbitsDatos=8\nparidad=N\nretardoEspera=5\nretardoLectura=0");
		reemplazar("vposconf.ini", "pathingenico=" + conf.getPath(), "pathingenico=" + conf.getPath());
		return this;
	}

	static boolean haySocat() {
		for (String d : System.getenv("PATH").split(File.pathSeparator))
			if (new File(d, "socat").canExecute())
				return true;
		return false;
	}

	void detener() throws Exception {
		if (servidor != null)
			servidor.detener();
		if (pinpad != null)
			pinpad.detener();
		if (socat != null) {
			socat.destroy();
			socat.waitFor();
		}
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

	String rutaConf() {
		return conf.getPath() + File.separator;
	}

	String impreso() throws Exception {
		return impresora.exists() ? new String(Files.readAllBytes(impresora.toPath()), "ISO-8859-1") : "";
	}

	String leer(String archivo) throws Exception {
		return new String(Files.readAllBytes(new File(conf, archivo).toPath()), "ISO-8859-1");
	}

	/** The terminal login of confSeguridad.ini. */
	String usuario() throws Exception {
		return Encode.decode(new IniFile(rutaConf() + "confSeguridad.ini").getString("login", "username", ""));
	}

	String clave() throws Exception {
		return Encode.decode(new IniFile(rutaConf() + "confSeguridad.ini").getString("login", "password", ""));
	}

	String usuarioPinpad() throws Exception {
		return Encode.decode(new IniFile(rutaConf() + "confSeguridad.ini").getString("login-pinpad", "username", ""));
	}

	String clavePinpad() throws Exception {
		return Encode.decode(new IniFile(rutaConf() + "confSeguridad.ini").getString("login-pinpad", "password", ""));
	}

	String registro() throws Exception {
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), "ISO-8859-1") : "";
	}

	/** Result of a program run: exit status and standard output. */
	static class Corrida {
		int estado;
		String salida;

		List<String> valores(String clave) {
			List<String> l = new ArrayList<String>();
			for (String x : salida.split("\n"))
				if (x.startsWith(clave + "="))
					l.add(x.substring(clave.length() + 1).trim());
			return l;
		}

		String valor(String clave) {
			for (String l : salida.split("\n"))
				if (l.startsWith(clave + "="))
					return l.substring(clave.length() + 1).trim();
			return null;
		}
	}

	/** Runs the main class with the arguments in a new JVM with this classpath; kills it after 60 s. */
	Corrida correr(String clase, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path")));
		// gnu.io only opens the ports it is told of
		if (puertoPinpad != null)
			cmd.add("-Dgnu.io.rxtx.SerialPorts=" + puertoPinpad);
		cmd.add(clase);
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

	Corrida conductor(String... args) throws Exception {
		List<String> l = new ArrayList<String>();
		l.add(rutaConf());
		l.addAll(Arrays.asList(args));
		return correr(Conductor.class.getName(), l.toArray(new String[0]));
	}
}
