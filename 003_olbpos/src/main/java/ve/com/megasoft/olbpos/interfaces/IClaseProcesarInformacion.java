package ve.com.megasoft.olbpos.interfaces;

/**
 * Constantes utilizadas por las clases que procesan informacion.
 */
public interface IClaseProcesarInformacion {

	/**
	 * The key text equals the constant name, so a lookup by either gives the same key.
	 */
	String PRE_VALUE_GSM="PRE_VALUE_GSM";
}
