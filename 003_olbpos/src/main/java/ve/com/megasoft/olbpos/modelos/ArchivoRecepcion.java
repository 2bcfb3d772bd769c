package ve.com.megasoft.olbpos.modelos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Lectura por lineas de un archivo de recibo.
 */
public class ArchivoRecepcion {

	private final BufferedReader entrada;

	public ArchivoRecepcion(File archivo) throws IOException {
		entrada = new BufferedReader(new FileReader(archivo));
	}

	/**
	 * @return la siguiente linea, o null al final (y el archivo queda cerrado)
	 */
	public String leerLinea() throws IOException {
		String linea;
		try {
			linea = entrada.readLine();
		} catch (IOException e) {
			entrada.close();
			throw e;
		}
		if (linea == null)
			entrada.close();
		return linea;
	}

	/**
	 * Cierra el archivo cuando no se lee hasta el final.
	 */
	public void close() throws IOException {
		entrada.close();
	}
}
