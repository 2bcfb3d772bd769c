package b2b.util.security;

import static org.junit.Assert.assertEquals;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import b2b.util.BcdLib;

/**
 * PIN blocks checked against ISO format 0 blocks worked out here.
 */
public class AnsiX9_8Test {

	private static final String MK = "0123456789ABCDEF";
	private static final String WK = "FEDCBA9876543210";
	private static final String WK2 = "1313131313131313";

	private static String xor(String a, String b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++)
			sb.append(Integer.toHexString(Character.digit(a.charAt(i), 16) ^ Character.digit(b.charAt(i), 16)));
		return sb.toString().toUpperCase();
	}

	private static String des(int modo, String data, String key) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
		c.init(modo, new SecretKeySpec(BcdLib.hexStr_bytes(key), "DES"));
		return BcdLib.bytes_hexStr(c.doFinal(BcdLib.hexStr_bytes(data)));
	}

	@Test
	public void bloquesDePinBajoLasLlavesDeTrabajo() throws Exception {
		String pan = "5412345678901234";
		// PIN 1234: 0 4 1234 F...; PAN: 0000 + the 12 digits before the check digit.
		String iso0 = xor("041234FFFFFFFFFF", "0000234567890123");
		String wkBajoMk = des(Cipher.ENCRYPT_MODE, WK, MK);

		AnsiX9_8 x98 = new AnsiX9_8(MK);
		String cifrado = x98.getCipherPinBlock("1234", pan, wkBajoMk);
		assertEquals(des(Cipher.ENCRYPT_MODE, iso0, WK), cifrado);
		// Re-ciphered from the (mk-ciphered) terminal key to the clear second key.
		assertEquals(des(Cipher.ENCRYPT_MODE, iso0, WK2), x98.getRecipherPinBlock(cifrado, wkBajoMk, WK2, pan));

		// This variant rebuilds the block with PAN digits 3 to 14 instead.
		PinProvincial prov = new PinProvincial(MK);
		String provincial = xor("041234FFFFFFFFFF", "0000123456789012");
		assertEquals(provincial, prov.getRecipherPb(cifrado, wkBajoMk, WK2, pan));
		assertEquals(des(Cipher.ENCRYPT_MODE, provincial, WK2), prov.getRecipherPinBlock(cifrado, wkBajoMk, WK2, pan));
	}
}
