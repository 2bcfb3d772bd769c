package ve.com.megasoft.util;

/**
 * Centrado de textos en una linea de ancho fijo (encabezados de reportes).
 */
public class StringAlignUtils {

	/**
	 * Centra el texto en n columnas, con espacios a ambos lados; un texto mas largo se corta a n.
	 */
	public static String center(String texto, int n) {
		if (texto == null) {
			texto = "";
		}
		if (texto.length() >= n) {
			return texto.substring(0, n);
		}
		int izquierda = (n - texto.length()) / 2;
		return MyString.stringFormatLeft(MyString.repeat(' ', izquierda) + texto, n);
	}
}
