/*
 * Builds keystores through the main entry points of MegaCipher and MegaCipher3Des in a temporary
 * folder, then opens ciphers on them and checks round trips, fixed outputs and the messages of
 * rejected arguments. The PBE cipher is opened both from plain arguments and from a
 * MegaCipherConfig, and the two must read each other's output. Each test writes its own keystore
 * file, so no test depends on another.
 */
package b2b.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Keystores made by the two programs, then the ciphers built on them.
 */
public class MegaCipherTest {

	private static final String KEY3DES = "0123456789ABCDEFFEDCBA98765432100123456789ABCDEF";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void almacenDeClavesYCifradorPbe() throws Exception {
		// The temporary folder is removed after each test, so every run starts with no keystore
		// file.
		String ks = new File(tmp.getRoot(), "ks.pbe").getPath();
		MegaCipher.main(new String[] { ks, "clave", "storepw", "aliaspw" });
		assertTrue(new File(ks).isFile());

		// The salt goes in as 16 characters and the iteration count as text; the failure cases
		// below show that both are checked.
		MegaCipher c = new MegaCipher(ks, "storepw", "clave", "aliaspw", "0102030405060708", "20");
		String cifrado = c.cipher("hola mundo");
		assertEquals(32, cifrado.length());
		assertEquals("hola mundo", c.unCipher(cifrado));
		assertEquals(4, c.getCheckDigit().length());
		// Another salt gives another ciphertext.
		assertTrue(!cifrado.equals(new MegaCipher(ks, "storepw", "clave", "aliaspw", "0807060504030201", "20").cipher("hola mundo")));

		// Each case must throw an exception whose message contains the fragment: too few
		// arguments, a short salt, a non-numeric count, a zero count, a null store password, and
		// an alias absent from the store.
		falla(() -> MegaCipher.main(new String[] { ks, "clave", "storepw" }), "Debe contener 4 parametros");
		falla(() -> new MegaCipher(ks, "storepw", "clave", "aliaspw", "0102", "20"), "La semilla debe contener 16");
		falla(() -> new MegaCipher(ks, "storepw", "clave", "aliaspw", "0102030405060708", "x"), "Las Iteraciones deben ser");
		falla(() -> new MegaCipher(ks, "storepw", "clave", "aliaspw", "0102030405060708", "0"), "la cantidad de iteraciones");
		falla(() -> new MegaCipher(ks, null, "clave", "aliaspw", "0102030405060708", "20"), "es null");
		falla(() -> new MegaCipher(ks, "storepw", "otra", "aliaspw", "0102030405060708", "20"), "No se encontro el : otra");
	}

	@Test
	public void cifradorPbeDesdeSuConfiguracionIgualAlDeLosParametros() throws Exception {
		// Uses the same keystore, alias, passwords, salt and count as the cipher built from
		// arguments below, so text ciphered by one must be readable by the other and both must
		// give the same check digit.
		MegaCipherConfig config = new MegaCipherConfig();
		config.setKeyStore(new File(tmp.getRoot(), "ks.pbe").getPath());
		config.setKeyAlias("clave");
		config.setStorePasswd("storepw");
		config.setAliasPasswd("aliaspw");
		MegaCipher.generateKeyStore(config);
		config.setSemilla("0102030405060708");
		config.setIteraciones("20");

		MegaCipher c = new MegaCipher(config);
		MegaCipher p = new MegaCipher(config.getKeyStore(), "storepw", "clave", "aliaspw", "0102030405060708", "20");
		assertEquals("hola mundo", p.unCipher(c.cipher("hola mundo")));
		assertEquals(p.getCheckDigit(), c.getCheckDigit());
	}

	@Test
	public void almacenDeClavesYCifradorTripleDes() throws Exception {
		String ks = new File(tmp.getRoot(), "ks.3des").getPath();
		// The fifth argument is the 48-character key; dropping its first two characters is
		// rejected further down.
		MegaCipher3Des.main(new String[] { ks, "clave3", "storepw", "aliaspw", KEY3DES });

		MegaCipher3Des c = new MegaCipher3Des(ks, "storepw", "clave3", "aliaspw");
		assertEquals("08D7", c.getCheckDigit());
		String cifrado = c.cipher("hola mundo");
		// "hola mundo" padded with spaces to 16 bytes, DESede/ECB.
		assertEquals("FAA7DBE8E2A181B895953135C715E900", cifrado);
		assertEquals("hola mundo", c.unCipher(cifrado));
		// A non-ASCII character checks that such text survives the round trip.
		assertEquals("canci\u00f3n", c.unCipher(c.cipher("canci\u00f3n")));

		falla(() -> MegaCipher3Des.main(new String[] { ks, "clave3", "storepw", "aliaspw" }), "Debe contener 5 parametros");
		falla(() -> MegaCipher3Des.main(new String[] { ks, "clave3", "storepw", "aliaspw", KEY3DES.substring(2) }), "48 Caracteres");
		falla(() -> new MegaCipher3Des(ks, "otro", "clave3", "aliaspw"), "Error obteniendo el key");
	}

	interface Accion {
		void ejecutar() throws Exception;
	}

	/**
	 * Runs the action and fails if it returns normally. fail throws an AssertionError, which is
	 * not an Exception, so the catch does not swallow it. Any Exception that is thrown must carry
	 * a message containing the fragment.
	 */
	static void falla(Accion a, String texto) {
		try {
			a.ejecutar();
			fail("expected: " + texto);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains(texto));
		}
	}
}
