/*
 * Reads and rewrites '|'-separated UTF-8 tables whose file is found by name under the ruta_tablas
 * property. leer turns the first non-comment line into column names and each later line into a map
 * keyed by them. escribir overwrites the whole file with the header and then the rows in list
 * order. Both lock on the class.
 */
package ve.com.megasoft.olbpos.dao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ve.com.megasoft.olbpos.exceptions.OlbPosDaoException;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;

/**
 * Tabla local en un archivo de texto UTF-8 bajo ruta_tablas (p.ej. db/OLBP_001_PARAMETROS): la
 * primera linea nombra las columnas, cada linea siguiente es una fila, separadas por '|'. Las
 * lineas vacias o que empiezan por '#' se ignoran.
 */
class ArchivoTabla {

	private static final String SEPARADOR = "|";

	static File getArchivo(String nombreTabla) {
		String ruta = ControladorOlb.getProdiedades().getProperty("ruta_tablas");
		// Appends a separator only when the configured path lacks one, so "db" and "db/" give the
		// same file; a missing ruta_tablas makes getProperty return null and endsWith throw
		// NullPointerException outside the wrapped error.
		if (!ruta.endsWith("/") && !ruta.endsWith(File.separator))
			ruta += File.separator;
		return new File(ruta + nombreTabla);
	}

	/**
	 * @return las filas como mapas columna-valor, en el orden del archivo
	 */
	static synchronized List leer(String nombreTabla) throws OlbPosDaoException {
		File archivo = getArchivo(nombreTabla);
		List filas = new ArrayList();
		try {
			BufferedReader entrada = new BufferedReader(new InputStreamReader(new FileInputStream(archivo), "UTF-8"));
			try {
				String[] columnas = null;
				String linea;
				while ((linea = entrada.readLine()) != null) {
					// Skipping happens before the header is taken, so comments may precede it;
					// only a '#' in the first column marks a comment.
					if (linea.trim().length() == 0 || linea.startsWith("#"))
						continue;
					// The backslash escapes '|', a regex alternation, and limit -1 keeps trailing
					// empties: "a|b||" gives four values.
					String[] valores = linea.split("\\" + SEPARADOR, -1);
					if (columnas == null) {
						columnas = valores;
						continue;
					}
					Map fila = new HashMap();
					for (int i = 0; i < columnas.length; i++)
						fila.put(columnas[i].trim(), i < valores.length ? valores[i] : "");
					filas.add(fila);
				}
			} finally {
				entrada.close();
			}
		} catch (Exception e) {
			// Any failure, a missing file included, surfaces as OlbPosDaoException; an empty file
			// yields an empty list.
			throw new OlbPosDaoException("Error leyendo la tabla [" + archivo + "]", e);
		}
		return filas;
	}

	static synchronized void escribir(String nombreTabla, String[] columnas, List filas) throws OlbPosDaoException {
		File archivo = getArchivo(nombreTabla);
		try {
			// Opening truncates the file, so every row must be in filas or it is lost.
			Writer salida = new OutputStreamWriter(new FileOutputStream(archivo), "UTF-8");
			try {
				salida.write(unir(columnas, null));
				Iterator it = filas.iterator();
				while (it.hasNext())
					salida.write(unir(columnas, (Map) it.next()));
			} finally {
				salida.close();
			}
		} catch (Exception e) {
			throw new OlbPosDaoException("Error escribiendo la tabla [" + archivo + "]", e);
		}
	}

	private static String unir(String[] columnas, Map fila) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < columnas.length; i++) {
			if (i > 0)
				sb.append(SEPARADOR);
			// A null row writes the column names themselves as the header; keys missing from a row
			// become empty fields, and values must not contain '|' or line breaks for the next
			// read to split them the same way.
			Object valor = fila == null ? columnas[i] : fila.get(columnas[i]);
			sb.append(valor == null ? "" : valor);
		}
		return sb.append("\n").toString();
	}
}
