package b2b.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Apertura de recursos: del classpath, de una URL o de un archivo.
 */
public class Util {

	/**
	 * Abre name como recurso del classpath de clase, o si no lo es, como URL.
	 * @exception MalformedURLException si name no es recurso ni URL (por ejemplo una ruta de archivo).
	 */
	public static InputStream getInputStreamFromResource(Class clase, String name) throws IOException {
		ClassLoader cl = clase.getClassLoader() != null ? clase.getClassLoader() : ClassLoader.getSystemClassLoader();
		InputStream is = cl.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
		if (is != null)
			return is;
		return new URL(name).openStream();
	}

	/**
	 * Abre name como recurso del classpath, como URL o como archivo, en ese orden.
	 */
	public static InputStream getInputStreamFromResource(String name) throws IOException {
		try {
			return getInputStreamFromResource(Util.class, name);
		} catch (MalformedURLException e) {
			return new FileInputStream(name);
		}
	}
}
