package ve.com.megasoft.origenDestino;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import stubs.autorizador.ServidorAutorizacion;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * The payment products' jobs run against the authorisation-server stand-in: the terminal conf of
 * 002_megasoft/conf/ is copied to a temporary directory and pointed at the stand-in's port and a
 * temporary work path. Use as a JUnit rule together with the TemporaryFolder it is given.
 */
public class AmbienteProductos extends ExternalResource {

	public static final String[] ARCHIVOS = { "vposconf.ini", "2vposconf.ini", "vposerror.ini", "iso.xml",
			"transcodes.xml", "log4j2.xml", "vposo2d.ini", "vpospetro.ini", "vposcripto.ini", "vpospresidents.ini",
			"vposcards.ini", "vposuniversal.ini" };

	private final TemporaryFolder tmp;
	private final String tarjetas;
	public ServidorAutorizacion servidor;
	public String conf;
	public File trabajo;

	public AmbienteProductos(TemporaryFolder tmp, String tarjetas) {
		this.tmp = tmp;
		this.tarjetas = tarjetas;
	}

	@Override
	protected void before() throws Throwable {
		File dir = tmp.newFolder("conf");
		for (String f : ARCHIVOS)
			if (new File("conf", f).exists())
				Files.copy(new File("conf", f).toPath(), new File(dir, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		File archivoTarjetas = tmp.newFile("tarjetas.txt");
		escribir(archivoTarjetas, tarjetas);
		servidor = new ServidorAutorizacion(0, new File(dir, "iso.xml"), archivoTarjetas, null);
		servidor.iniciar();
		trabajo = tmp.newFolder("vpos");
		conf = dir.getPath() + File.separator;
		String ini = new String(Files.readAllBytes(new File(dir, "vposconf.ini").toPath()), "ISO-8859-1");
		ini = ini.replace("port=9810", "port=" + servidor.getPuerto())
				.replace("path=target/vpos/", "path=" + trabajo.getPath() + File.separator)
				.replace("pathtimer=target/vpos/", "pathtimer=" + trabajo.getPath() + File.separator);
		escribir(new File(dir, "vposconf.ini"), ini);
	}

	/**
	 * Points the front end's configuration singletons at this conf, as the front end loads them at
	 * its start (they outlive earlier tests in the same JVM).
	 */
	public void iniciarFrente() throws Exception {
		new ConfiguracionVP(conf).refresh();
		new ConfiguracionVU(conf).refresh();
		TimerInactividadUniversal.setValSistema(ConfiguracionVU.getTimeoutInactividad());
	}

	@Override
	protected void after() {
		try {
			servidor.detener();
		} catch (Exception e) {
		}
	}

	public static void escribir(File f, String texto) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(texto);
		w.close();
	}
}
