package ve.com.megasoft.util;

import java.math.BigInteger;
import java.text.DecimalFormat;

import ve.com.megasoft.bean.ConfiguracionVP;

/**
 * clase que contiene las operaciones para realizar conversiones de formato
 */
public class Conversion {

	/**
	 * This is a shared formatter. The double-based methods replace it with a clone of the
	 * configured format on each call, and keep the previous pattern when that lookup fails.
	 */
	private static DecimalFormat df = new DecimalFormat("############.00#");

	/**
	 * devuelve el monto como double @return Double
	 * 
	 * @param monto
	 *            String
	 */
	public static Double formatMontoDouble(String monto) {
		String montoTxn = monto;
		// Both separators are stripped, so the input is read as hundredths: "1.234,56" -> 123456
		// -> 1234.56.
		montoTxn = Util.replace(montoTxn, ".", "");
		montoTxn = Util.replace(montoTxn, ",", "");

		double dbAux = 0.0;
		try {
			dbAux = Double.parseDouble(montoTxn);
		} catch (Exception e) {
			return new Double(0);
		}

		// Only 0 and -1 come back without dividing by 100. Unparsable input returns 0.
		if (dbAux == 0 || dbAux == -1) {
			return new Double(dbAux);
		}
		dbAux = dbAux / 100;
		return new Double(dbAux);
	}

	/**
	 * devuelve el monto como String @return String
	 * 
	 * @param montoTxn
	 *            String
	 */
	public static String formatMontoString(String montoTxn) {
		String montoAux = montoTxn;
		montoAux = Util.replace(montoAux, ".", "");
		montoAux = Util.replace(montoAux, ",", "");

		// -1 also marks a parse failure, so input that parses to -1 comes back unchanged as well.
		double dbAux = -1;
		try {
			dbAux = Double.parseDouble(montoAux);
		} catch (Exception e) {
		}

		if (dbAux == -1) {
			return montoTxn;
		}
		dbAux = dbAux / 100;

		DecimalFormat df = new DecimalFormat("############.00#");
		try {
			// Cloning leaves the configured formatter untouched. If it is unavailable, the default
			// pattern above is used.
			df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
		} catch (Exception e) {
		}

		return df.format(dbAux);
	}

	/**
	 * Devuelve en formato String el monto ingresado en formato double
	 * 
	 * @param dbMonto
	 *            Monto entrante
	 * @return Monto formateado
	 */
	public static synchronized String formatMontoString(double dbMonto) {
		// Se clona el formateador
		try {
			df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
		} catch (Exception e) {
		}
		return df.format(dbMonto);
	}

	/**
	 * Devuelve el formato del monto con separador de miles de 3 en 3.
	 * 
	 * @param montoTxn
	 *            Monto con punto decimal
	 * @return El monto formateado
	 */
	public static synchronized String formatMontoEdited(double montoTxn) {
		try {
			df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		} catch (Exception e) {
		}
		return df.format(montoTxn);
	}

	/**
	 * Formatea un monto en Formato String de la siguiente manera: Ejemplo: Se
	 * ingresa 1000.70 y se envia el monto 100070
	 * 
	 * @param montoTxn
	 *            Monto entrante
	 * @return Monto Formato
	 */
	public static synchronized String formatMontoEntero(double montoTxn) {
		try {
			df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
		} catch (Exception e) {
		}

		// The digit count follows the pattern's fraction digits. With the default pattern, 1000.7
		// -> "1000.70" -> "100070", while 1000.125 -> "1000125".
		String montoAux = df.format(montoTxn);
		montoAux = Util.replace(montoAux, ".", "");
		montoAux = Util.replace(montoAux, ",", "");
		return montoAux;
	}

	/**
	 * Formatea un monto en Formato String de la siguiente manera: Ejemplo: Se
	 * ingresa 1000.70 y se envia el monto 100070
	 * 
	 * @param monto
	 *            Monto entrante
	 * @return Monto Formato
	 */
	public static String formatMontoEntero(String monto) {
		String montoAux = monto;
		montoAux = Util.replace(montoAux, ".", "");
		montoAux = Util.replace(montoAux, ",", "");
		return montoAux;
	}

	/**
	 * Dado un monto este le coloca el separador decimal (ejemplo: 1530 -> 15.30 o
	 * 53 -> 0.53 o 6 -> 0.06)
	 * 
	 * @param monto
	 *            monto dinero a formatear
	 * @param separadorDecimal
	 *            separador decimal a colocar
	 * @return el monto formateado con el separador decimal
	 */
	public static String colocarDosDecimalesSiElMontoEsEntero(String monto, String separadorDecimal) {
		String montoRetorno = monto;
		// Only inputs without the separator change, and null or empty input is returned as given.
		// Digits are taken as hundredths.
		if (monto != null && monto.length() > 0 && monto.indexOf(separadorDecimal) < 0) {
			switch (monto.length()) {
			case 1:
				montoRetorno = "0" + separadorDecimal + "0" + monto;
				break;
			case 2:
				montoRetorno = "0" + separadorDecimal + monto;
				break;
			default:
				int l = montoRetorno.length() - 2;
				montoRetorno = montoRetorno.substring(0, l) + separadorDecimal + montoRetorno.substring(l);
				break;
			}
		}
		return montoRetorno;
	}

	/**
	 * devuelve una cad de bytes en su representacion hexadecimal
	 * 
	 * @param array
	 *            byte[]
	 * @return String
	 */
	public static String bytes_hexStr(byte[] array) {
		StringBuffer hex = new StringBuffer(512);
		String s;

		for (int i = 0; i < array.length; i++) {
			// Negative bytes sign-extend to eight hex digits, e.g. -1 -> "ffffffff", so only the
			// last two are kept.
			s = Integer.toHexString((int) array[i]);
			if (s.length() > 2) {
				s = s.substring(s.length() - 2);
			} else {
				s = ajustaNum(s, 2);
			}
			hex.append(s);
		}
		return hex.toString().toUpperCase();
	}

	/**
	 * convierte una cadena hexadecimal en su arreglo de bytes
	 * 
	 * @param hex
	 * @return
	 * @throws NumberFormatException
	 */
	public static byte[] hexStr_bytes(String hex) throws NumberFormatException {
		// Odd-length input gets a leading zero, so "ABC" becomes two bytes from "0ABC". Non-hex
		// characters throw NumberFormatException.
		if (hex.length() % 2 != 0)
			hex = "0" + hex;
		int len = (hex.length()) / 2;
		byte all_no[] = new byte[len];
		for (int i = 0, j = 0; i < len; i++, j += 2)
			all_no[i] = (byte) Integer.parseInt(hex.substring(j, j + 2), 16);
		return all_no;
	}

	/**
	 * ajusta un String numerico agregando ceros @return String
	 * 
	 * @param valor
	 *            String
	 * @param largo
	 *            int
	 */
	public static String ajustaNum(String valor, int largo) {
		// At most 32 zeros can be added. A larger gap makes substring throw.
		String ceros = "00000000000000000000000000000000";
		int len = valor.length();

		if (len < largo) {
			return ceros.substring(0, largo - len) + valor;
		}

		return valor;
	}

	/**
	 * convierte un numero hexadecimal a representacion en bits @return String
	 * 
	 * @param text
	 *            String
	 */
	public static String toBitString(String text) {
		// The result is padded to at least 8 bits only, e.g. "1F" -> "00011111", while "1FF" ->
		// "111111111".
		BigInteger bi = new BigInteger(text, 16);
		String result = bi.toString(2);
		while (result.length() < 8)
			result = "0" + result;
		return result;
	}
}
