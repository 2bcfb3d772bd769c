package b2b.util;

/**
 * Conversiones entre bytes, texto hexadecimal y ASCII.
 */
public class BcdLib {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Bytes a texto hexadecimal en mayusculas: {0x01,0x2C} da "012C". null da "".
	 */
	public static String bytes_hexStr(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Texto hexadecimal (mayusculas o minusculas) a bytes: "012c" da {0x01,0x2C}.
	 */
	public static byte[] hexStr_bytes(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	/**
	 * Texto hexadecimal a su texto ASCII: "4E50" da "NP".
	 */
	public static String hexStr_ascii(String hex) {
		return new String(hexStr_bytes(hex), java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
