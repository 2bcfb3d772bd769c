package ve.com.megasoft.olbpos;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import stubs.olb.ServidorOlb;
import ve.com.megasoft.olbpos.modelos.CarritoServicios;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.util.TimerInactividadOlbPos;

/**
 * Test setup: a copy of conf_olbpos in a temporary directory (tables, templates, receipts and
 * log there), the OLB server stand-in on a free loopback port, and ControladorOlb started anew.
 */
public class Entorno {

	public static final String VTID = "T01";

	public final Path dir;
	public ServidorOlb servidor;

	public Entorno() throws Exception {
		dir = Files.createTempDirectory("olbpos");
		Path origen = new File("conf_olbpos").toPath();
		try (Stream<Path> s = Files.walk(origen)) {
			for (Path p : (Iterable<Path>) s::iterator)
				Files.copy(p, dir.resolve(origen.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		String conf = dir.toString() + "/";
		reemplazar("olbpos.properties", "./conf_olbpos/", conf);
		reemplazar("log4j.xml", "logs/", conf + "logs/");
		reemplazar("db/OLBP_001_PARAMETROS", "./recibos_olb/", conf + "recibos/");
		parametro("TIEMPO_ESPERA", "0");
		parametro("INTEGRADA", "0");
		reiniciar();
	}

	/** Starts the OLB server stand-in and points SERVER_PORT at it. */
	public Entorno conServidor() throws Exception {
		servidor = new ServidorOlb(0, new File("../stubs/hosts/src/main/resources/stubs/olb/servicios.txt"));
		parametro("SERVER_PORT", String.valueOf(servidor.getPuerto()));
		return this;
	}

	/** Sets the value of a parameter in the local table. */
	public void parametro(String nombre, String valor) throws Exception {
		Path tabla = dir.resolve("db/OLBP_001_PARAMETROS");
		StringBuilder sb = new StringBuilder();
		for (String linea : Files.readAllLines(tabla, StandardCharsets.UTF_8)) {
			if (linea.startsWith(nombre + "|")) {
				String[] c = linea.split("\\|", -1);
				c[1] = valor;
				linea = String.join("|", c);
			}
			sb.append(linea).append('\n');
		}
		Files.write(tabla, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	public void reemplazar(String archivo, String de, String a) throws Exception {
		Path p = dir.resolve(archivo);
		String t = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		Files.write(p, t.replace(de, a).getBytes(StandardCharsets.UTF_8));
	}

	public ControladorOlb iniciar() throws Exception {
		reiniciar();
		return ControladorOlb.getInstance(dir.toString() + "/", VTID);
	}

	/** Forgets the controller, properties, cart and timer of an earlier test. */
	public static void reiniciar() throws Exception {
		Field f = ControladorOlb.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		ControladorOlb.getProdiedades().clear();
		CarritoServicios.getInstance().vaciar();
		TimerInactividadOlbPos.cancel();
	}

	public void cerrar() throws Exception {
		if (servidor != null)
			servidor.detener();
		reiniciar();
		try (Stream<Path> s = Files.walk(dir)) {
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
