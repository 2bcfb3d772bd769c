package ve.com.megasoft.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Apertura y escritura de archivos con reintentos ([filesystem] reintentosDeEscrituraADisco y
 * tiempoEsperaEntreEscriturasADisco de 2vposconf.ini), como lo hace VoucherConstructor.
 */
public class UtilFileReintento {

	private static final Logger log = LogManager.getLogger(UtilFileReintento.class);

	/**
	 * Abre el archivo (agregando al final cuando agregar es true); reintenta tras esperar
	 * tiempoEspera ms y relanza el error al agotar los reintentos.
	 */
	public static BufferedWriter abrirArchivoConReintentos(int reintentos, int tiempoEspera,
			String nombreDelArchivo, boolean agregar) throws IOException {
		int intentos = -1;
		while (true) {
			try {
				return new BufferedWriter(new FileWriter(nombreDelArchivo, agregar));
			} catch (IOException ioe) {
				log.fatal("abrirArchivoConReintentos " + nombreDelArchivo, ioe);
				if (++intentos >= reintentos) {
					throw ioe;
				}
				esperar(tiempoEspera);
			}
		}
	}

	/**
	 * Escribe el contenido; reintenta tras esperar tiempoEspera ms y relanza el error al agotar
	 * los reintentos.
	 */
	public static void escribirEnArchivoConReintentos(int reintentos, int tiempoEspera,
			BufferedWriter archivo, String contenido) throws IOException {
		int intentos = -1;
		while (true) {
			try {
				archivo.write(contenido);
				return;
			} catch (IOException ioe) {
				if (++intentos >= reintentos) {
					log.fatal("escribirEnArchivoConReintentos", ioe);
					throw ioe;
				}
				esperar(tiempoEspera);
			}
		}
	}

	private static void esperar(int tiempoEspera) {
		try {
			Thread.sleep(tiempoEspera);
		} catch (InterruptedException e) {
			// se salta la espera
		}
	}
}
