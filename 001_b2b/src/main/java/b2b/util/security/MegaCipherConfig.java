/*
 * Plain holder of a cipher's settings: where its KEYSTORE is, the passwords for the store and the
 * key alias, and the seed and iteration count of the PBE step. It does no checks, and every value
 * starts as null.
 */
package b2b.util.security;

/**
 * Datos de acceso al KEYSTORE de un cifrador, y semilla e iteraciones del cifrado PBE.
 */
public class MegaCipherConfig {

	private String keyStore;
	private String storePasswd;
	private String keyAlias;
	private String aliasPasswd;
	/**
	 * The seed and the iteration count are both kept as text; turning the count into a number is
	 * left to whoever reads it.
	 */
	private String semilla;
	private String iteraciones;

	public String getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	public String getStorePasswd() {
		return storePasswd;
	}

	public void setStorePasswd(String storePasswd) {
		this.storePasswd = storePasswd;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	public String getAliasPasswd() {
		return aliasPasswd;
	}

	public void setAliasPasswd(String aliasPasswd) {
		this.aliasPasswd = aliasPasswd;
	}

	public String getSemilla() {
		return semilla;
	}

	public void setSemilla(String semilla) {
		this.semilla = semilla;
	}

	public String getiteraciones() {
		return iteraciones;
	}

	public void setIteraciones(String iteraciones) {
		this.iteraciones = iteraciones;
	}
}
