/*
 * Turns a field bag into the bytes of one message and back, walking the layout's root children in
 * document order both ways. encode writes each header field through campo and builds each
 * bitmapped group with grupo, which recurses into nested groups and sets a bit only for what it
 * writes. decode moves one shared cursor through the bytes with leerCampo and leerGrupo. Lengths
 * and BCD pass through largo, leerLargo, hexABytes and bytesAHex, and the size and format
 * mismatches they find are thrown as Exception.
 */
package b2b.formatters.hibrido;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import b2b.platform.base.IsoCmdTransport;
import b2b.util.BcdLib;

/**
 * Encodes and decodes one hybrid ISO 8583 message by the layout file given to setXMLFile.
 *
 * The layout's root lists, in order, the fixed header fields (campo without bit) and the bitmapped
 * group (grupo): a bitmap of "bits" bits, named by its "bitmap" attribute, then the fields whose
 * bits are set, in bit order. A grupo inside a grupo is a private bitmapped field. A field is
 * "n" (BCD digits), "an" (text) or "b" (hex shown, bytes sent); "largo" is its fixed length, or
 * with formato LL / LLL its length goes before it in 1 / 2 BCD bytes (digits for n, bytes
 * otherwise).
 *
 * A bit set in the bag's bitmap whose field is absent is not sent. When the bag has no value for
 * a bitmap, the fields present decide it.
 */
public class Formatter {

	/**
	 * One byte per character both ways, so an "an" field's byte count is its character count.
	 */
	private static final String CHARSET = "ISO-8859-1";

	private File xmlFile;

	public void setXMLFile(File xmlFile) {
		this.xmlFile = xmlFile;
	}

	public byte[] encode(IsoCmdTransport isoCmd) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An absent header field is encoded from "", so a fixed "n" field becomes zeros and a
		// fixed "an" field becomes spaces.
		for (Element e : hijos(raiz())) {
			if (e.getTagName().equals("grupo"))
				out.write(grupo(e, isoCmd, true));
			else {
				String valor = isoCmd.getString(e.getAttribute("nombre"));
				campo(out, e, valor == null ? "" : valor);
			}
		}
		return out.toByteArray();
	}

	public IsoCmdTransport decode(byte[] trama) throws Exception {
		IsoCmdTransport isoCmd = new IsoCmdTransport();
		// Single-element array used as a cursor that leerGrupo, leerLargo and leerCampo advance in
		// place.
		int[] pos = { 0 };
		for (Element e : hijos(raiz())) {
			// The top group is given the message end as its limit, so it must consume every
			// remaining byte.
			if (e.getTagName().equals("grupo"))
				leerGrupo(e, trama, pos, trama.length, isoCmd);
			else
				isoCmd.addField(e.getAttribute("nombre"), leerCampo(e, trama, pos));
		}
		return isoCmd;
	}

	/**
	 * The layout file is parsed again on every encode and decode, so setXMLFile must come first.
	 */
	private Element raiz() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile).getDocumentElement();
	}

	/**
	 * Element children only, in document order; text and comment nodes are skipped.
	 */
	private static List<Element> hijos(Element padre) {
		List<Element> lista = new ArrayList<Element>();
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				lista.add((Element) n);
		return lista;
	}

	private static int bit(Element e) {
		return Integer.parseInt(e.getAttribute("bit"));
	}

	/**
	 * Wire order is ascending bit, whatever the layout's order; each child needs a numeric bit
	 * attribute or parseInt throws.
	 */
	private static List<Element> porBit(Element grupo) {
		List<Element> lista = hijos(grupo);
		Collections.sort(lista, new Comparator<Element>() {
			public int compare(Element a, Element b) {
				return bit(a) - bit(b);
			}
		});
		return lista;
	}

	/** The bitmap and the fields of a group, or null when no field of it is sent (not the top). */
	private byte[] grupo(Element g, IsoCmdTransport isoCmd, boolean siempre) throws Exception {
		// With the bag's bitmap present, only bits set in it are candidates; without it, every
		// field that has a value is sent.
		String plantilla = isoCmd.getString(g.getAttribute("bitmap"));
		byte[] mapa = new byte[Integer.parseInt(g.getAttribute("bits")) / 8];
		ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
		boolean alguno = false;
		for (Element e : porBit(g)) {
			int bit = bit(e);
			if (plantilla != null && !bitPuesto(plantilla, bit))
				continue;
			if (e.getTagName().equals("grupo")) {
				// A nested group with nothing to send is left out and its bit stays clear;
				// otherwise it goes as length prefix, then its own bitmap and fields.
				byte[] sub = grupo(e, isoCmd, false);
				if (sub == null)
					continue;
				largo(cuerpo, e, sub.length);
				cuerpo.write(sub);
			} else {
				String valor = isoCmd.getString(e.getAttribute("nombre"));
				if (valor == null)
					continue;
				campo(cuerpo, e, valor);
			}
			// Bit 1 is the high bit of the first byte: bit 11 gives index 1, mask 0x80 >> 2 =
			// 0x20.
			mapa[(bit - 1) / 8] |= 0x80 >> ((bit - 1) % 8);
			alguno = true;
		}
		// The top group is written even when empty, as an all-zero bitmap.
		if (!alguno && !siempre)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(mapa);
		out.write(cuerpo.toByteArray());
		return out.toByteArray();
	}

	private static boolean bitPuesto(String hex, int bit) {
		// Four bits per hex digit: bit 5 is digit 1 with mask 8. Bits beyond the text count as
		// clear.
		int pos = (bit - 1) / 4;
		return pos < hex.length() && (Character.digit(hex.charAt(pos), 16) & (8 >> ((bit - 1) % 4))) != 0;
	}

	private static void campo(ByteArrayOutputStream out, Element e, String valor) throws Exception {
		String tipo = e.getAttribute("tipo");
		String formato = e.getAttribute("formato");
		// -1 marks a variable field; for a fixed one, largo counts digits for n and bytes
		// otherwise.
		int fijo = formato.length() == 0 ? Integer.parseInt(e.getAttribute("largo")) : -1;
		byte[] datos;
		int unidades;
		if (tipo.equals("n")) {
			if (fijo >= 0) {
				if (valor.length() > fijo)
					throw new Exception("campo " + e.getAttribute("nombre") + " excede " + fijo);
				while (valor.length() < fijo)
					valor = "0" + valor;
			}
			unidades = valor.length();
			// An odd digit count gets a leading 0 nibble: "123" with largo 3 becomes 0x01 0x23,
			// while unidades stays 3.
			datos = hexABytes(valor.length() % 2 == 1 ? "0" + valor : valor, e);
		} else if (tipo.equals("b")) {
			datos = hexABytes(valor, e);
			unidades = datos.length;
		} else {
			// Fixed text is padded but not cut, so a longer value fails the length check below.
			if (fijo >= 0) {
				StringBuffer sb = new StringBuffer(valor);
				while (sb.length() < fijo)
					sb.append(' ');
				valor = sb.toString();
			}
			datos = valor.getBytes(CHARSET);
			unidades = datos.length;
		}
		// A fixed field must come out at exactly (largo+1)/2 bytes for n, or largo bytes
		// otherwise.
		if (fijo < 0)
			largo(out, e, unidades);
		else if (datos.length != (tipo.equals("n") ? (fijo + 1) / 2 : fijo))
			throw new Exception("campo " + e.getAttribute("nombre") + " no mide " + fijo);
		out.write(datos);
	}

	private static void largo(ByteArrayOutputStream out, Element e, int largo) throws Exception {
		// LL writes 2 BCD digits (up to 99), any other formato 4 digits (up to 9999): 37 with LLL
		// becomes 0x00 0x37.
		int digitos = e.getAttribute("formato").equals("LL") ? 2 : 4;
		String s = String.valueOf(largo);
		if (s.length() > digitos)
			throw new Exception("campo " + e.getAttribute("nombre") + " mide " + largo);
		while (s.length() < digitos)
			s = "0" + s;
		out.write(hexABytes(s, e));
	}

	/**
	 * Hex digits of either case are accepted; an odd length or a non-hex character throws and
	 * names the field.
	 */
	private static byte[] hexABytes(String hex, Element e) throws Exception {
		if (hex.length() % 2 == 1)
			throw new Exception("campo " + e.getAttribute("nombre") + ": largo impar");
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int alto = Character.digit(hex.charAt(2 * i), 16);
			int bajo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (alto < 0 || bajo < 0)
				throw new Exception("campo " + e.getAttribute("nombre") + ": no es numerico: " + hex);
			b[i] = (byte) ((alto << 4) | bajo);
		}
		return b;
	}

	private static String bytesAHex(byte[] trama, int desde, int cuantos) throws Exception {
		if (desde + cuantos > trama.length)
			throw new Exception("mensaje incompleto");
		return BcdLib.bytes_hexStr(Arrays.copyOfRange(trama, desde, desde + cuantos));
	}

	private static void leerGrupo(Element g, byte[] trama, int[] pos, int fin, IsoCmdTransport isoCmd) throws Exception {
		int bytesMapa = Integer.parseInt(g.getAttribute("bits")) / 8;
		String mapa = bytesAHex(trama, pos[0], bytesMapa);
		pos[0] += bytesMapa;
		// The bitmap is stored under the group's bitmap name, so a decoded bag re-encodes with it
		// as its template.
		isoCmd.addField(g.getAttribute("bitmap"), mapa);
		for (Element e : porBit(g)) {
			if (!bitPuesto(mapa, bit(e)))
				continue;
			if (e.getTagName().equals("grupo")) {
				int largo = leerLargo(e, trama, pos);
				// A nested group ends at the cursor after its prefix plus the length the prefix
				// gives.
				leerGrupo(e, trama, pos, pos[0] + largo, isoCmd);
			} else
				isoCmd.addField(e.getAttribute("nombre"), leerCampo(e, trama, pos));
		}
		// Extra or missing bytes inside the group throw here.
		if (pos[0] != fin)
			throw new Exception("grupo " + g.getAttribute("bitmap") + ": largo no cuadra");
	}

	private static int leerLargo(Element e, byte[] trama, int[] pos) throws Exception {
		int bytes = e.getAttribute("formato").equals("LL") ? 1 : 2;
		// BCD read as hex text, then parsed as decimal: 0x00 0x37 gives "0037", then 37.
		int largo = Integer.parseInt(bytesAHex(trama, pos[0], bytes));
		pos[0] += bytes;
		return largo;
	}

	private static String leerCampo(Element e, byte[] trama, int[] pos) throws Exception {
		String tipo = e.getAttribute("tipo");
		int unidades = e.getAttribute("formato").length() == 0 ? Integer.parseInt(e.getAttribute("largo"))
				: leerLargo(e, trama, pos);
		String valor;
		if (tipo.equals("n")) {
			int bytes = (unidades + 1) / 2;
			// An odd digit count drops the pad nibble: 3 digits read 2 bytes, so "0123" gives
			// "123".
			valor = bytesAHex(trama, pos[0], bytes).substring(unidades % 2);
			pos[0] += bytes;
		} else if (tipo.equals("b")) {
			valor = bytesAHex(trama, pos[0], unidades);
			pos[0] += unidades;
		} else {
			// Text is not read through bytesAHex, so it checks its own bounds.
			if (pos[0] + unidades > trama.length)
				throw new Exception("mensaje incompleto");
			valor = new String(trama, pos[0], unidades, CHARSET);
			pos[0] += unidades;
		}
		return valor;
	}
}
