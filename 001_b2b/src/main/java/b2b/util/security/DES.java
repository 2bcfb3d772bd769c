package b2b.util.security;

import b2b.util.BcdLib;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES en modo ECB sin relleno sobre datos y claves en hexadecimal. Una clave de 16 digitos es DES
 * simple; una de 32 (doble longitud) o 48 (triple longitud) es triple DES.
 */
public class DES {

	public String cipher(String data, String key) throws Exception {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public String unCipher(String data, String key) throws Exception {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private String run(int modo, String data, String key) throws Exception {
		Cipher c;
		if (key.length() == 16) {
			c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(modo, new SecretKeySpec(BcdLib.hexStr_bytes(key), "DES"));
		} else {
			// Doble longitud: K1 K2 K1
			String k3 = key.length() == 32 ? key + key.substring(0, 16) : key;
			c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(modo, new SecretKeySpec(BcdLib.hexStr_bytes(k3), "DESede"));
		}
		return BcdLib.bytes_hexStr(c.doFinal(BcdLib.hexStr_bytes(data)));
	}
}
