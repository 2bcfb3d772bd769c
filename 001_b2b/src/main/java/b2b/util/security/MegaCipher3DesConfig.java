package b2b.util.security;

/**
 * Datos de acceso al KEYSTORE del cifrador 3DES y la clave triple DES en hexadecimal (48 digitos).
 */
public class MegaCipher3DesConfig extends MegaCipherConfig {

	private String claveTripleDes;

	public String getClaveTripleDes() {
		return claveTripleDes;
	}

	public void setClaveTripleDes(String claveTripleDes) {
		this.claveTripleDes = claveTripleDes;
	}
}
