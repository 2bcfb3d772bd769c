package xmlIso;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import beans.Message;
import beans.Transaction;

/**
 * Stand-in for the outside message-catalogue library: reads the transcode catalogue
 * transcodes.xml of the configuration directory given to setRuta (one transcode element per
 * transcode: codigo, msgid, nombre, mti, bitmap, proccode, reqbmp), and sets or clears bits of hex
 * bitmaps.
 */
public class XMLMessage {

	private String ruta = "";

	public void setRuta(String ruta) {
		this.ruta = ruta;
	}

	public Message getMessTranscode(int transcode) throws Exception {
		Element e = buscar(transcode);
		return new Message(e.getAttribute("msgid"), e.getAttribute("nombre"), e.getAttribute("bitmap"),
				e.getAttribute("mti"));
	}

	public Transaction getTranscodeInfo(int transcode) throws Exception {
		Element e = buscar(transcode);
		return new Transaction(e.getAttribute("proccode"), e.getAttribute("reqbmp"));
	}

	private Element buscar(int transcode) throws Exception {
		NodeList lista = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(ruta + "transcodes.xml")).getElementsByTagName("transcode");
		for (int i = 0; i < lista.getLength(); i++) {
			Element e = (Element) lista.item(i);
			if (e.getAttribute("codigo").equals(String.valueOf(transcode)))
				return e;
		}
		throw new Exception("transcode " + transcode + " no esta en el catalogo");
	}

	/** Sets bit n (1 = leftmost) of the hex bitmap; no bitmap yet counts as 64 clear bits. */
	public static String addBitmapField(String bitmap, int bit) {
		return cambiarBit(bitmap, bit, true);
	}

	/** Clears bit n (1 = leftmost) of the hex bitmap. */
	public static String removeBitmapField(String bitmap, int bit) {
		return cambiarBit(bitmap, bit, false);
	}

	private static String cambiarBit(String bitmap, int bit, boolean encender) {
		char[] digitos = (bitmap == null ? "0000000000000000" : bitmap).toCharArray();
		int pos = (bit - 1) / 4;
		int mascara = 8 >> ((bit - 1) % 4);
		int valor = Character.digit(digitos[pos], 16);
		valor = encender ? (valor | mascara) : (valor & ~mascara);
		digitos[pos] = Character.toUpperCase(Character.forDigit(valor, 16));
		return new String(digitos);
	}
}
