package b2b.util.security;

/**
 * Cifrador de textos con una clave guardada en un KEYSTORE.
 */
public abstract class AbstracMegaCipher {

	/** Cifra el texto claro y devuelve el resultado en hexadecimal. */
	public abstract String cipher(String claro) throws Exception;

	/** Descifra el texto hexadecimal y devuelve el texto claro. */
	public abstract String unCipher(String encriptado) throws Exception;

	/** Los 4 primeros digitos hexadecimales del cifrado de un bloque de ceros. */
	public abstract String getCheckDigit() throws Exception;
}
