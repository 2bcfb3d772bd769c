package ve.com.megasoft.util;

import emv.asn.ber.BerTlv;
import emv.asn.ber.BerTlvChain;

/**
 * Construccion y lectura del campo 55 (datos EMV del chip en BER-TLV hexadecimal).
 */
public class UtilField55 {

	/**
	 * Arma la cadena a partir del TLV en hexadecimal. Con formatoStream el texto puede venir en la
	 * forma de cierre (longitud en tres digitos y bloque).
	 */
	public static BerTlvChain createField55(String tlv, boolean formatoStream) throws Exception {
		BerTlvChain cadena = new BerTlvChain();
		cadena.createChain(formatoStream ? cadena.parserStream(tlv) : tlv);
		return cadena;
	}

	public static BerTlvChain createEmptyField55() {
		return BerTlvChain.emptyField55();
	}

	/**
	 * Valor hexadecimal del tag; "" cuando el tag no esta.
	 */
	public static String getElementValue(BerTlvChain cadena, String tag) {
		BerTlv tlv = cadena.getTlv(tag);
		return tlv == null ? "" : tlv.getString();
	}
}
