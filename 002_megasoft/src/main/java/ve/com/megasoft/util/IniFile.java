package ve.com.megasoft.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;

/**
 * This is an in-memory copy of a key=value file grouped under [section] lines. Edits stay in lines
 * until a flush, and section and key names match case-insensitively.
 */
public class IniFile implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 408736633100289807L;
	/** Logger de la clase para log4j. */
	private static final Logger log = LogManager.getLogger(IniFile.class);
	/**
	 * This is the total number of write attempts, with one second of waiting after each failure.
	 */
	private static final int INTENTOS = 4; //Se intentara 3 veces mas

	private VPosException exc;
	private String fileName;
	private Vector<Object> lines = new Vector<Object>();

	/**
	 * Contructor de clase
	 * 
	 * @param fname
	 *            nombre del archivo
	 */
	public IniFile(String fname) throws VPosException {
		fileName = fname;
		// A read failure is kept instead of thrown, so the object still exists with no lines.
		// Callers check getExc.
		try {
			read();
		} catch (VPosException e) {
			exc = e;
		}
	}

	/** Lee el archivo de configuracion y lo lleva al vector lines. */
	private void read() throws VPosException {
		String error = "VPOS_ERROR_AD: NO EXISTE ARCHIVO DE CONFIGURACION " + fileName;
		BufferedReader reader = null;
		lines.clear();
		try {
			reader = new BufferedReader(new FileReader(fileName));
			while (reader.ready()) {
				String linea = reader.readLine();
				lines.add(linea);

			}
		} catch (FileNotFoundException e) {
			throw new VPosException("AD");
		} catch (Exception e) {
			throw new VPosException("AD");
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * The argument is ignored, and this always writes without the date stamp.
	 */
	public void flush(boolean sinFecha) throws VPosException {
		flushPrivate(false);
	}

	/** Escribe el archivo de configuracion. */
	public void flush() throws VPosException {
		flushPrivate(true);
	}

	private void flushPrivate(boolean conFecha) throws VPosException {

		StringBuffer contenido = new StringBuffer();
		// The stamp goes to fecha in [vigenciaVersion]. When that key is absent or has no value, a
		// new section is prepended, followed by a line holding one space.
		if (conFecha) {
			// Guarda la fecha de ejecucion del archivo
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			Calendar calFile = Calendar.getInstance();
			String fechaIni = sdf.format(calFile.getTime());

			String seccion = getString("vigenciaVersion", "fecha", "");
			if (seccion.length() != 0) {
				setString("vigenciaVersion", "fecha", fechaIni);

			} else {
				Vector<Object> vector = new Vector<Object>();
				vector.add("[vigenciaVersion]");
				vector.add("fecha=" + fechaIni);
				vector.add(" ");
				vector.addAll(lines);

				lines.removeAllElements();
				lines.addAll(vector);
			}

			// fin del mecanismo
		}
		BufferedWriter writer = null;
		int contador = 0;
		Throwable exc = null;
		// The text is built once, so every retry writes the same content.
		for (int i = 0; i < lines.size(); i++) {
			contenido.append((String) lines.elementAt(i));
			contenido.append(Util.NEWLINE);
		}

		while (contador < INTENTOS) {
			exc = null;
			try {
				// FileWriter truncates, so each attempt rewrites the whole file.
				writer = new BufferedWriter(new FileWriter(fileName));
				writer.write(contenido.toString());
			} catch (Throwable e1) {
				log.error("error", e1);
				exc = e1;
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					if (exc == null) {
						exc = e;
					}
				} finally {
					if (exc != null) {
						if (log.isDebugEnabled()) {
							log.debug("contador:" + contador);
						}
						// Only failures are counted. The value 4 set on success equals INTENTOS
						// and ends the loop.
						contador++;
						Util.sleep(1000);
					} else {
						contador = INTENTOS;
					}
				}
			}

			// "AF" is thrown only after all INTENTOS attempts have failed.
			if (exc != null && contador == INTENTOS) {
				throw new VPosException("AF");
			}

		}
	}

	/** Lee una llave de configuracion. */
	private String get(String section, String key) {
		boolean insideSection = false;
		String sectionstr = "[" + section + "]";
		String keystr = key + "=";
		int keystrlen = keystr.length();

		for (int i = 0; i < lines.size(); i++) {
			String linea = (String) lines.elementAt(i);

			// Empty lines are skipped, so charAt(0) below always has a character.
			if (linea.equals(""))
				continue;

			if (insideSection) {
				// The first matching key in the section wins. The value is everything after '=',
				// untrimmed.
				if (linea.length() >= keystrlen
						&& linea.substring(0, keystrlen).equalsIgnoreCase(keystr)) {
					if (log.isDebugEnabled()) {
						log.debug("str:" + linea);
					}
					return linea.substring(keystrlen);
				} else if (linea.charAt(0) == '[') {
					return null;

				}
			} else if (linea.equalsIgnoreCase(sectionstr)) {
				insideSection = true;
			}
		}
		return null;
	}

	/** Crea o actualiza una llave de configuracion. */
	private void set(String section, String key, String value) {
		if (log.isDebugEnabled()) {
			log.debug("section:" + section);
			log.debug("key:" + key);
			log.debug("value:" + value);
		}
		boolean insideSection = false;
		String sectionstr = "[" + section + "]";
		String keystr = key + "=";
		int keystrlen = keystr.length();

		for (int i = 0; i < lines.size(); i++) {
			String linea = (String) lines.elementAt(i);

			// Unlike get, empty lines are not skipped here. The length checks keep them from
			// matching.
			if (insideSection) {
				if (linea.length() >= keystrlen
						&& linea.substring(0, keystrlen).equalsIgnoreCase(keystr)) {
					lines.set(i, keystr + value);
					return;
				} else if (linea.length() > 0 && linea.charAt(0) == '[') {
					lines.add(i, keystr + value);
					return;

				}
			} else if (linea.equalsIgnoreCase(sectionstr)) {
				insideSection = true;
			}
		}
		// A missing section is appended at the end after an element holding Util.NEWLINE, which
		// flush writes as an extra blank line.
		if (!insideSection) {
			lines.add(Util.NEWLINE);
			lines.add(sectionstr);
		}

		lines.add(keystr + value);
	}

	/** Borra una seccion completa de configuracion. */
	public void clearSection(String section) {
		boolean insideSection = false;
		String sectionstr = "[" + section + "]";

		Vector<Object> vector = new Vector<Object>();
		for (int i = 0; i < lines.size(); i++) {
			String linea = (String) lines.elementAt(i);

			if (insideSection) {
				if (linea.equals(""))
					continue;

				// Lines starting with '*' are left in place by clearSection and are excluded from
				// getSection, getLista and getSectionMap.
				if (linea.charAt(0) == '*')
					continue;

				if (linea.charAt(0) == '[')
					break; // nueva seccion

				// Indices are collected in ascending order, header first. They are removed back to
				// front, so earlier indices stay valid.
				vector.addElement(Integer.valueOf(i + ""));
			} else if (linea.equalsIgnoreCase(sectionstr)) {
				vector.addElement(Integer.valueOf(i + ""));
				insideSection = true;
			}
		}
		if (vector.size() == 0) {
			return;
		}
		int i = vector.size() - 1;
		int cant = 0;
		Integer pos = new Integer(0);
		do {
			pos = (Integer) vector.elementAt(i);
			lines.remove(pos.intValue());
			i--;
			cant++;
		} while (cant != vector.size());

	}

	/** Lee una seccion de configuracion, devuelve en vector cada linea encontrada. */
	public Vector<Object> getSection(String section) {
		boolean insideSection = false;
		String sectionstr = "[" + section + "]";

		Vector<Object> vector = new Vector<Object>();
		for (int i = 0; i < lines.size(); i++) {
			String linea = (String) lines.elementAt(i);

			if (insideSection) {
				if (linea.equals(""))
					continue;

				if (linea.charAt(0) == '*')
					continue;

				if (linea.charAt(0) == '[')
					break; // nueva seccion

				// Entries are raw "key=value" lines.
				vector.addElement(lines.elementAt(i));
			} else if (linea.equalsIgnoreCase(sectionstr)) {
				insideSection = true;
			}
		}

		return vector;
	}

	/** Lee una seccion de configuracion, devuelve en lista cada linea encontrada. */
	public List<String> getLista(String section) {
		boolean insideSection = false;
		String sectionstr = "[" + section + "]";

		List<String> lista = new ArrayList<String>();
		for (int i = 0; i < lines.size(); i++) {
			String linea = (String) lines.elementAt(i);

			if (insideSection) {
				if (linea.equals(""))
					continue;

				if (linea.charAt(0) == '*')
					continue;

				if (linea.charAt(0) == '[')
					break; // nueva seccion

				lista.add(linea);
			} else if (linea.equalsIgnoreCase(sectionstr)) {
				insideSection = true;
			}
		}

		return lista;
	}

	/**
	 * Lee una seccion de configuracion, devuelve en un mapa cada llave con su valor.
	 */
	public Map<String, String> getSectionMap(String section) {
		boolean insideSection = false;
		String sectionstr = "[" + section + "]";

		Map<String, String> vector = new HashMap<String, String>();
		for (int i = 0; i < lines.size(); i++) {
			String linea = (String) lines.elementAt(i);

			if (insideSection) {
				if (linea.equals(""))
					continue;

				if (linea.charAt(0) == '*')
					continue;

				if (linea.charAt(0) == '[')
					break; // nueva seccion

				// Every line here needs '=', or indexing valores[1] throws. Map
				// keys are case-sensitive, and a repeated key keeps its last value.
				String[] valores = linea.split("=", -1);
				String key = valores[0];
				String valor = valores[1];
				vector.put(key, valor);
			} else if (linea.equalsIgnoreCase(sectionstr)) {
				insideSection = true;
			}
		}

		return vector;
	}

	/** Borra un key de configuracion completa. */
	public void clearKey(String section, String key) {
		boolean insideSection = false;
		String sectionstr = "[" + section + "]";
		String keystr = key + "=";
		int keystrlen = keystr.length();

		for (int i = 0; i < lines.size(); i++) {
			String linea = (String) lines.elementAt(i);

			if (insideSection) {
				// Only lines at least as long as "key=" can match. The first match is removed.
				if (linea.length() >= keystrlen
						&& linea.substring(0, keystrlen).equalsIgnoreCase(keystr)) {
					lines.remove(i);
					return;
				} else if (linea.length() > 0 && linea.charAt(0) == '[')
					return; // nueva seccion
			} else if (linea.equalsIgnoreCase(sectionstr)) {
				insideSection = true;
			}
		}
	}

	/** Despliega un dump del archivo. */
	public void dump() {
		for (int i = 0; i < lines.size(); i++) {
			String linea = (String) lines.elementAt(i);
			log.info(" " + i + " " + linea);
		}
	}

	/** Lee una llave de configuracion como valor entero. */
	public int getInt(String section, String key, int defvalue) {
		String linea = get(section, key);
		if (linea == null) {
			return defvalue;
		}

		// An empty value is treated like a missing key.
		if (linea.equals(""))
			return defvalue;
		try {
			return Integer.parseInt(linea);
		} catch (NumberFormatException e) {
			return defvalue;
		}
	}

	/** Lee una llave de configuracion como valor double. */
	public double getDouble(String section, String key, double defvalue) {
		String linea = get(section, key);
		if (linea == null) {
			return defvalue;
		}
		try {
			return Double.parseDouble(linea);
		} catch (NumberFormatException e) {
			return defvalue;
		}
	}

	/** Lee una llave de configuracion como valor string. */
	public String getString(String section, String key, String defvalue) {
		String linea = get(section, key);
		if (linea == null) {
			return defvalue;
		}
		return linea;
	}

	/** Crea o actualiza una llave de configuracion como valor entero. */
	public void setInt(String section, String key, int value) {
		set(section, key, Integer.toString(value));
	}

	/** Crea o actualiza una llave de configuracion como valor double. */
	public void setDouble(String section, String key, double value) {
		set(section, key, Double.toString(value));
	}

	/** Crea o actualiza una llave de configuracion como valor string. */
	public void setString(String section, String key, String value) {
		set(section, key, value);
	}

	/**
	 * This returns true even when the key's value is empty.
	 */
	public boolean existKey(String section, String key) {
		String linea = get(section, key);
		if (linea == null) {
			return false;
		}
		return true;
	}

	/**
	 * Obtener las lineas del archivo.
	 * 
	 * @return the lines
	 */
	public Vector<Object> getLinesFile() {
		// This is the live list, so changes made through it are what flush writes.
		return lines;
	}

	/**
	 * Removes lines posI to posF inclusive, from the end down so indices stay valid. The optional
	 * write has no date stamp.
	 */
	public void removeParcial(boolean aplicarFlush, int posI, int posF) throws VPosException {
		for (int index = posF; index >= posI; index--) {
			lines.remove(index);
		}
		if (aplicarFlush) {
			flushPrivate(false);
		}
	}

	/**
	 * Leaves an empty file on disk.
	 */
	public void removeAll() throws VPosException {
		lines.clear();
		flushPrivate(false);
	}

	/**
	 * Obtener nombre de archivo ini.
	 * 
	 * @return the file
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Obtener la excepcion ocurrida al leer el archivo, o null si no hubo.
	 * 
	 * @return the exception
	 */
	public Exception getExc() {
		return exc;
	}

}
