package emv.asn.ber;

import java.util.LinkedHashMap;

/**
 * Replacement of outside code that no registry serves: the EMV field 55 as an ordered map of
 * tag to BerTlv, parsed from and built into BER-TLV in hexadecimal. The "finish" form used to
 * close a chip transaction on the pinpad is the block preceded by its length in three digits.
 */
public class BerTlvChain extends LinkedHashMap<String, BerTlv> {

	private static final long serialVersionUID = 1L;

	/**
	 * The field 55 of a chip transaction with no issuer data: issuer authentication (91) and the
	 * script templates (71, 72) at "00", which the pinpad's finish reads as "no scripts".
	 */
	public static BerTlvChain emptyField55() {
		BerTlvChain cadena = new BerTlvChain();
		cadena.setElementValue("91", "00");
		cadena.setElementValue("71", "00");
		cadena.setElementValue("72", "00");
		return cadena;
	}

	public BerTlv getTlv(String tag) {
		return get(tag.toUpperCase());
	}

	/**
	 * Sets (or replaces) the value of a tag, in hexadecimal.
	 */
	public void setElementValue(String tag, String valor) {
		put(tag.toUpperCase(), new BerTlv(tag, valor));
	}

	/**
	 * The whole chain encoded as BER-TLV in hexadecimal.
	 */
	public String getString() {
		StringBuilder sb = new StringBuilder();
		for (BerTlv tlv : values()) {
			sb.append(tlv.getTlvString());
		}
		return sb.toString();
	}

	/**
	 * The chain in its finish form: length of the hexadecimal block in three digits, then the block.
	 */
	public String getFinishField55() {
		String bloque = getString();
		String longitud = String.valueOf(bloque.length());
		while (longitud.length() < 3) {
			longitud = "0" + longitud;
		}
		return longitud + bloque;
	}

	/**
	 * Takes a chain given in finish form (three-digit length and block) back to the plain block;
	 * any other text is returned unchanged.
	 */
	public String parserStream(String texto) {
		if (texto != null && texto.length() > 3 && texto.substring(0, 3).matches("\\d{3}")
				&& Integer.parseInt(texto.substring(0, 3)) == texto.length() - 3) {
			return texto.substring(3);
		}
		return texto;
	}

	/**
	 * Parses BER-TLV in hexadecimal and adds its elements (a tag already present is replaced).
	 * Constructed elements keep their content as one value.
	 */
	public void createChain(String hex) {
		String datos = hex.trim().toUpperCase();
		int i = 0;
		while (i < datos.length()) {
			int inicio = i;
			int b = octeto(datos, i);
			i += 2;
			if (b == 0x00 || b == 0xFF) {
				// relleno entre elementos
				continue;
			}
			if ((b & 0x1F) == 0x1F) {
				do {
					b = octeto(datos, i);
					i += 2;
				} while ((b & 0x80) != 0);
			}
			String tag = datos.substring(inicio, i);
			int longitud = octeto(datos, i);
			i += 2;
			if ((longitud & 0x80) != 0) {
				int n = longitud & 0x7F;
				longitud = 0;
				for (int k = 0; k < n; k++) {
					longitud = (longitud << 8) | octeto(datos, i);
					i += 2;
				}
			}
			if (i + longitud * 2 > datos.length()) {
				throw new IllegalArgumentException("TLV incompleto en el tag " + tag);
			}
			put(tag, new BerTlv(tag, datos.substring(i, i + longitud * 2)));
			i += longitud * 2;
		}
	}

	private static int octeto(String datos, int i) {
		if (i + 2 > datos.length()) {
			throw new IllegalArgumentException("TLV incompleto en la posicion " + i);
		}
		return Integer.parseInt(datos.substring(i, i + 2), 16);
	}
}
