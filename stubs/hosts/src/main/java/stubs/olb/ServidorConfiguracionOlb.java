package stubs.olb;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the OLB configuration REST server read by 003_olbpos when tipo_acceso=rest; for
 * tests and local runs, not the real host. GET CONTEXT[/vtid/VTID] answers the configuration in
 * its data file: a JSON object with the arrays "parametros" and "proveedores" (each provider with
 * its "servicios"), the same for every terminal. The file is read on every request, so edits show
 * on the next refresh.
 *
 * Start: java stubs.olb.ServidorConfiguracionOlb PORT DATA_FILE [CONTEXT, default /olbconfig]
 */
public class ServidorConfiguracionOlb {

	private static final Logger log = LogManager.getLogger(ServidorConfiguracionOlb.class);

	private final HttpServer servidor;
	private final File datos;

	public ServidorConfiguracionOlb(int puerto, File datos, String contexto) throws Exception {
		this.datos = datos;
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext(contexto, new HttpHandler() {
			public void handle(HttpExchange ex) {
				atender(ex);
			}
		});
		servidor.start();
		log.info("Servidor de configuracion OLB escuchando en 127.0.0.1:" + getPuerto() + contexto);
	}

	public int getPuerto() {
		return servidor.getAddress().getPort();
	}

	public void detener() {
		servidor.stop(0);
	}

	private void atender(HttpExchange ex) {
		try {
			log.info("Configuracion pedida: " + ex.getRequestURI());
			JSONObject configuracion = new JSONObject(ServidorOlb.leer(new FileInputStream(datos)));
			byte[] bytes = configuracion.toString().getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			OutputStream salida = ex.getResponseBody();
			salida.write(bytes);
			salida.close();
		} catch (Exception e) {
			log.error("Error atendiendo la peticion", e);
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception e1) {
				log.error(e1);
			}
		} finally {
			ex.close();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Uso: java stubs.olb.ServidorConfiguracionOlb PUERTO ARCHIVO_DATOS [CONTEXTO]");
			System.exit(2);
		}
		new ServidorConfiguracionOlb(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : "/olbconfig");
	}
}
