package ve.com.megasoft.universal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import stubs.autorizador.ServidorAutorizacion;
import stubs.pinpad.PinpadIngenico;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;

/**
 * Test helper: a copy of the terminal's conf (002_megasoft/conf) in a temporary directory, pointed
 * at a work path there, at its own log file and, when given, at the authorisation-server stand-in;
 * and the run of a program of the front end in its own JVM. Also a JUnit rule: the same in a
 * temporary folder of its own with the stand-in started, all gone after the test.
 */
public class Ambiente extends ExternalResource {

	public static final String TARJETA = "5420371732152270";
	public static final String CARDS = "6270000000000001";
	/** The cards of the simulators' runs, with their balances. */
	public static final String TARJETAS = TARJETA + " 500000\n4540000000000001 200000\n" + CARDS + " 300000\n";
	static final String LLAVE = "A000000003;92;03;291231;C0FFEE01C0FFEE02;0011223344556677889900112233445566778899\n";

	public File dir;
	File conf;
	File log;
	/** The file the printer's port names: what was printed. */
	File impresora;
	/** The work path of vposconf.ini. */
	public File trabajo;
	public ServidorAutorizacion servidor;
	public PinpadIngenico pinpad;
	Process socat;
	public String puertoPinpad;
	/** The PIN block the pinpad stand-in answers a PIN request with (none when empty). */
	public String pin = "";

	private final TemporaryFolder carpeta = new TemporaryFolder();
	private String tarjetas;
	private String llaves;
	private boolean impresoraPropia;

	public Ambiente(File dir) throws Exception {
		preparar(dir, new File(dir, "impresora.txt"));
	}

	/** As a rule: the stand-in holds two test cards and the EMV key. */
	public Ambiente() {
		this(TARJETA + " 150000\n4540000000000001 150000\n", LLAVE);
	}

	/** As a rule: the stand-in holds the cards given (number and balance a line) and no EMV keys. */
	public Ambiente(String tarjetas) {
		this(tarjetas, null);
	}

	/** As a rule, with the EMV keys given (a line each, as the stand-in reads them). */
	public Ambiente(String tarjetas, String llaves) {
		this.tarjetas = tarjetas;
		this.llaves = llaves;
	}

	/**
	 * For the front end run in its own JVM (Conductor): the printer in the rule's own folder, what
	 * one test printed alone.
	 */
	public Ambiente impresoraPropia() {
		impresoraPropia = true;
		return this;
	}

	@Override
	public void before() throws Throwable {
		carpeta.create();
		// the printer's port outlives a test in the front end's singletons: the module's own
		File impresora = impresoraPropia ? new File(carpeta.getRoot(), "impresora.txt")
				: new File("target/vpos/impresora.txt").getAbsoluteFile();
		impresora.getParentFile().mkdirs();
		preparar(carpeta.getRoot(), impresora);
		conServidor(tarjetas, llaves);
	}

	@Override
	public void after() {
		try {
			detener();
		} catch (Exception e) {
		}
		carpeta.delete();
	}

	private void preparar(File dir, File impresora) throws Exception {
		this.dir = dir;
		conf = new File(dir, "conf");
		conf.mkdirs();
		for (File f : new File("conf").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(conf, f.getName()).toPath());
		log = new File(dir, "vpos.log");
		trabajo = new File(dir, "vpos");
		trabajo.mkdirs();
		reemplazar("vposconf.ini", "path=target/vpos/", "path=" + trabajo.getPath() + File.separator);
		reemplazar("vposconf.ini", "pathtimer=target/vpos/", "pathtimer=" + trabajo.getPath() + File.separator);
		reemplazar("vposconf.ini", "pathverifone=002_megasoft/conf", "pathverifone=" + conf.getPath());
		reemplazar("vposconf.ini", "pathingenico=002_megasoft/conf", "pathingenico=" + conf.getPath());
		reemplazar("log4j2.xml", "target/vpos/logs/vpos.log", log.getPath());
		reemplazar("vposuniversal.ini", "pathConfBiopago=002_megasoft/conf_biopago/",
				"pathConfBiopago=" + new File("conf_biopago").getAbsolutePath() + File.separator);
		this.impresora = impresora;
		reemplazar("vposuniversal.ini", "puerto=target/vpos/impresora.txt", "puerto=" + impresora.getPath());
	}

	/**
	 * Starts the stand-in on a free loopback port with the cards and EMV keys given (none when null)
	 * and points the conf at it.
	 */
	public Ambiente conServidor(String tarjetas, String llaves) throws Exception {
		File archivoTarjetas = new File(dir, "tarjetas.txt");
		escribir(archivoTarjetas, tarjetas);
		File archivoLlaves = null;
		if (llaves != null)
			escribir(archivoLlaves = new File(dir, "llaves.txt"), llaves);
		servidor = new ServidorAutorizacion(0, new File(conf, "iso.xml"), archivoTarjetas, archivoLlaves);
		servidor.iniciar();
		reemplazar("vposconf.ini", "port=9810", "port=" + servidor.getPuerto());
		return this;
	}

	/** The pinpad below with the test Visa card swiped; without socat the test is skipped. */
	Ambiente conTarjetaDeslizada() throws Exception {
		Assume.assumeTrue("socat no instalado", haySocat());
		return conPinpad("4540000000000001=27121011234567890000", "B4540000000000001^PRUEBA/CLIENTE^2712101", "banda");
	}

	/**
	 * A pair of pseudo-terminals (socat) with the pinpad stand-in on one end and the conf's Ingenico
	 * pinpad on the other; the card read as given ("banda", "chip").
	 */
	public Ambiente conPinpad(String pista2, String pista1, String lectura) throws Exception {
		// the port's lock (/var/lock/LCK..NAME) goes by its (short) name: one of its own for each run
		puertoPinpad = new File(dir, String.format("pp%04x", dir.getName().hashCode() & 0xffff)).getPath();
		socat = par(puertoPinpad);
		pinpad = new PinpadIngenico(puertoPinpad + "B", pista2, pista1, pin, lectura, "A0000000031010");
		pinpad.iniciar();
		reemplazar("vposconf.ini", "[pinpad]\ntipo=0", "[pinpad]\ntipo=4\npuerto=" + puertoPinpad
				+ "\nvelocidad=9600\nbitsDatos=8\nparidad=N\nretardoEspera=5\nretardoLectura=0");
		reemplazar("vposconf.ini", "pathingenico=" + conf.getPath(), "pathingenico=" + conf.getPath());
		return this;
	}

	/** Multiempresa with the terminals the simulators name. */
	public Ambiente multiempresa() throws Exception {
		reemplazar("vposconf.ini", "[vtid]", "[multiempresa]\nactivada=si\ncodigo=vpos,banesco03,evertec04\n[vtid]");
		return this;
	}

	/** The main menu with these options after its twelve (buttons 12, 13 ...). */
	void conOpciones(String... tipos) throws Exception {
		String menu = "";
		for (int i = 0; i < tipos.length; i++)
			menu += "tipo" + (12 + i) + "=" + tipos[i] + "\ntecla" + (12 + i) + "=" + (char) ('0' + i) + "\n";
		reemplazar("vposuniversal.ini", "[transaccionespermitidas]\nnroproducto=12\n",
				"[transaccionespermitidas]\nnroproducto=" + (12 + tipos.length) + "\n");
		reemplazar("vposuniversal.ini", "tecla11=J\n", "tecla11=J\n" + menu);
	}

	/**
	 * Points the front end's configuration singletons at this conf, as the front end loads them at
	 * its start (they outlive earlier tests in the same JVM).
	 */
	public void iniciarFrente() throws Exception {
		new ConfiguracionVP(rutaConf()).refresh();
		new ConfiguracionVU(rutaConf()).refresh();
		TimerInactividadUniversal.setValSistema(ConfiguracionVU.getTimeoutInactividad());
	}

	/** A pair of pseudo-terminals (socat): the terminal opens the port, the device port + "B". */
	public static Process par(String puerto) throws Exception {
		Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + puerto, "pty,raw,echo=0,link=" + puerto + "B")
				.redirectErrorStream(true).redirectOutput(new File(puerto + ".log")).start();
		for (int i = 0; i < 100 && !(new File(puerto).exists() && new File(puerto + "B").exists()); i++)
			Thread.sleep(20);
		return p;
	}

	public static boolean haySocat() {
		for (String d : System.getenv("PATH").split(File.pathSeparator))
			if (new File(d, "socat").canExecute())
				return true;
		return false;
	}

	public void detener() throws Exception {
		if (servidor != null)
			servidor.detener();
		if (pinpad != null)
			pinpad.detener();
		if (socat != null) {
			socat.destroy();
			socat.waitFor();
		}
	}

	public void reemplazar(String archivo, String de, String a) throws Exception {
		File f = new File(conf, archivo);
		String t = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
		if (!t.contains(de))
			throw new IllegalStateException(de + " no esta en " + archivo);
		escribir(f, t.replace(de, a));
	}

	/** The front end started on this conf with a data timeout of 2 s; its configuration. */
	public ConfiguracionVU conTimeoutDeDatos() throws Exception {
		reemplazar("vposuniversal.ini", "timeoutEntradaDatos=60", "timeoutEntradaDatos=2");
		iniciarFrente();
		return ConfiguracionVU.getInstance();
	}

	public static void escribir(File f, String texto) throws Exception {
		Files.write(f.toPath(), texto.getBytes("ISO-8859-1"));
	}

	public String rutaConf() {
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

	public String registro() throws Exception {
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), "ISO-8859-1") : "";
	}

	/** Result of a program run: exit status and standard output. */
	public static class Corrida {
		public int estado;
		public String salida;

		/** The values of the KEY=value lines of the output, in order. */
		public List<String> valores(String clave) {
			List<String> l = new ArrayList<String>();
			for (String x : salida.split("\n"))
				if (x.startsWith(clave + "="))
					l.add(x.substring(clave.length() + 1).trim());
			return l;
		}

		public String valor(String clave) {
			for (String l : salida.split("\n"))
				if (l.startsWith(clave + "="))
					return l.substring(clave.length() + 1).trim();
			return null;
		}
	}

	/** Runs the main class with the arguments in a new JVM with this classpath; kills it after 60 s. */
	public Corrida correr(String clase, String... args) throws Exception {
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

	/** Runs the program's main with its arguments through the Conductor's "programa" steps. */
	public Corrida operar(String clase, List<String> args, String... pasos) throws Exception {
		List<String> l = new ArrayList<String>(args);
		l.add(0, "programa:" + clase);
		l.add("--");
		l.addAll(Arrays.asList(pasos));
		return conductor(l.toArray(new String[0]));
	}
}
