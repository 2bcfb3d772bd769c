package b2b.util;

/**
 * Ajuste de textos a una longitud fija.
 */
public class MyString {

	/**
	 * Rellena con ceros a la izquierda hasta n caracteres: ("12c",4) da "012c".
	 * Un texto mas largo conserva sus n caracteres de la derecha.
	 */
	public static String ajustaNum(String num, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = num.length(); i < n; i++) {
			sb.append('0');
		}
		sb.append(num);
		return sb.substring(sb.length() - n);
	}

	/**
	 * El numero en decimal, rellenado con ceros a la izquierda hasta n digitos.
	 */
	public static String ajustaNum(int num, int n) {
		return ajustaNum(String.valueOf(num), n);
	}

	/**
	 * Rellena con espacios a la derecha hasta n caracteres; un texto mas largo se corta a n.
	 */
	public static String ajustaString(String text, int n) {
		StringBuilder sb = new StringBuilder(text);
		while (sb.length() < n) {
			sb.append(' ');
		}
		return sb.substring(0, n);
	}
}
