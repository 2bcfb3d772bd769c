package ve.com.megasoft.util;

/**
 * Formato de textos a ancho fijo para vouchers y reportes. ajustaNum y ajustaString vienen de
 * b2b.util.MyString.
 */
public class MyString extends b2b.util.MyString {

	/**
	 * Alinea a la derecha: rellena con espacios a la izquierda hasta n. Un texto mas largo queda igual.
	 */
	public static String stringFormat(String texto, int n) {
		return repeat(' ', n - texto.length()) + texto;
	}

	/**
	 * Igual que stringFormat: el texto queda a la derecha de un campo de n.
	 */
	public static String stringFormatRight(String texto, int n) {
		return stringFormat(texto, n);
	}

	/**
	 * Alinea a la izquierda: rellena con espacios a la derecha hasta n. Un texto mas largo queda igual.
	 */
	public static String stringFormatLeft(String texto, int n) {
		return texto + repeat(' ', n - texto.length());
	}

	/**
	 * Como ajustaString pero con el texto a la derecha: rellena a la izquierda, o corta a n.
	 */
	public static String ajustaStringRight(String texto, int n) {
		return texto.length() > n ? texto.substring(0, n) : stringFormat(texto, n);
	}

	/**
	 * n veces el caracter; "" cuando n no es positivo.
	 */
	public static String repeat(char c, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(c);
		}
		return sb.toString();
	}
}
