package ve.com.megasoft.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;

/**
 * Codificacion reversible de los datos sensibles que se guardan en disco (numero de tarjeta en el
 * archivo de control y en el tracker, credenciales de confSeguridad.ini, pagos pendientes) y de
 * los mapas serializados que se guardan en una linea del ini (pendingAdvice, pinpad-datos).
 * encode da una sola linea sin espacios ni '<', de modo que cabe en un tag del archivo de control.
 */
public class Encode {

	private static final Logger log = LogManager.getLogger(Encode.class);

	private static final byte[] CLAVE = "VPosMegasoft".getBytes(StandardCharsets.ISO_8859_1);

	/**
	 * Mezcla el texto con la clave (xor) y lo entrega en Base64 de una linea. "" da "".
	 */
	public static String encode(String texto) {
		if (texto == null || texto.length() == 0) {
			return "";
		}
		return Base64.encodeBase64String(mezclar(texto.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Inverso de encode. "" da "".
	 */
	public static String decode(String texto) {
		if (texto == null || texto.length() == 0) {
			return "";
		}
		return new String(mezclar(Base64.decodeBase64(texto)), StandardCharsets.UTF_8);
	}

	/**
	 * Serializa el objeto y lo entrega en Base64 en una sola linea.
	 */
	public static String encode64OneLine(Serializable objeto) throws VPosException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(objeto);
			out.close();
			return Base64.encodeBase64String(bytes.toByteArray());
		} catch (Exception e) {
			log.error("encode64OneLine", e);
			throw new VPosException("AA");
		}
	}

	/**
	 * Inverso de encode64OneLine.
	 */
	public static Object decode64(String texto) throws VPosException {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(texto)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log.error("decode64", e);
			throw new VPosException("AA");
		}
	}

	private static byte[] mezclar(byte[] datos) {
		byte[] salida = new byte[datos.length];
		for (int i = 0; i < datos.length; i++) {
			salida[i] = (byte) (datos[i] ^ CLAVE[i % CLAVE.length]);
		}
		return salida;
	}
}
