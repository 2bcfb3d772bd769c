package xmlIso;

import java.io.File;

import beans.Message;
import beans.Transaction;

/**
 * Stand-in for the outside message-catalogue library: reads the transcode catalogue transcodes.xml
 * of the configuration directory, and sets or clears bits of hex bitmaps.
 */
public class XMLMessage {

	private String ruta = "";

	public void setRuta(String ruta) {
		this.ruta = ruta;
	}

	public Message getMessTranscode(int transcode) throws Exception {
		throw new Exception("sin implementar");
	}

	public Transaction getTranscodeInfo(int transcode) throws Exception {
		throw new Exception("sin implementar");
	}

	/** Sets bit n (1 = leftmost) of the hex bitmap. */
	public static String addBitmapField(String bitmap, int bit) {
		return cambiarBit(bitmap, bit, true);
	}

	/** Clears bit n (1 = leftmost) of the hex bitmap. */
	public static String removeBitmapField(String bitmap, int bit) {
		return cambiarBit(bitmap, bit, false);
	}

	private static String cambiarBit(String bitmap, int bit, boolean encender) {
		char[] digitos = bitmap.toCharArray();
		int pos = (bit - 1) / 4;
		int mascara = 8 >> ((bit - 1) % 4);
		int valor = Character.digit(digitos[pos], 16);
		valor = encender ? (valor | mascara) : (valor & ~mascara);
		digitos[pos] = Character.toUpperCase(Character.forDigit(valor, 16));
		return new String(digitos);
	}
}
