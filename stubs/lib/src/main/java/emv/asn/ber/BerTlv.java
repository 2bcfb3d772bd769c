package emv.asn.ber;

import java.io.Serializable;

/**
 * Replacement of outside code that no registry serves: one BER-TLV element (tag and value in
 * hexadecimal) of an EMV field 55.
 */
public class BerTlv implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String tag;
	private final String valor;

	public BerTlv(String tag, String valor) {
		this.tag = tag.toUpperCase();
		this.valor = valor.toUpperCase();
	}

	/**
	 * The value in hexadecimal.
	 */
	public String getString() {
		return valor;
	}

	/**
	 * The value read as an unsigned big-endian number (its last four bytes).
	 */
	public int getInt() {
		int n = 0;
		int desde = Math.max(0, valor.length() - 8);
		for (int i = desde; i + 1 < valor.length(); i += 2) {
			n = (n << 8) | Integer.parseInt(valor.substring(i, i + 2), 16);
		}
		return n;
	}

	/**
	 * The element encoded: tag, BER length and value, in hexadecimal.
	 */
	public String getTlvString() {
		int n = valor.length() / 2;
		String longitud;
		if (n < 0x80) {
			longitud = hex(n, 1);
		} else if (n < 0x100) {
			longitud = "81" + hex(n, 1);
		} else {
			longitud = "82" + hex(n, 2);
		}
		return tag + longitud + valor;
	}

	static String hex(int n, int bytes) {
		String s = Integer.toHexString(n).toUpperCase();
		while (s.length() < bytes * 2) {
			s = "0" + s;
		}
		return s;
	}
}
