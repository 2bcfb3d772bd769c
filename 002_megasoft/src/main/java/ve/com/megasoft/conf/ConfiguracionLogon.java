/*
 * Keeps the logon state in static fields shared by the whole process: the path and loaded IniFile
 * of winpos.ini, the terminal id, the master and working keys, and the card data used for a
 * payment-style logon. setRutaConfWinpos must run before leerArchivo, which opens the file or
 * creates it empty. getLogon then either returns early when the terminal's section already holds a
 * working key, or runs a Logon or Payment transaction, depending on the logon flag in
 * ConfiguracionVP. getMkey(caja) and getWkey(caja) also overwrite the static mkey and wkey that
 * the no-argument getters return.
 */
package ve.com.megasoft.conf;

import com.google.gson.JsonElement;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Logon;
import ve.com.megasoft.transaccion.Payment;
import ve.com.megasoft.transaccion.Transaccion;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class ConfiguracionLogon implements Serializable {

	private static final long serialVersionUID = -8401873207263566731L;
	/**
	 * The logger is obtained for ConfiguracionVP, so these messages appear under that class's
	 * logger name.
	 */
	private static final Logger log = LogManager.getLogger(ConfiguracionVP.class);
	


	/** winpos.ini */
	private static String rutaConfWinpos;
	/**
	 * Stays null until leerArchivo succeeds; iniConfLogon and getMkey/getWkey(caja) dereference it
	 * without a check, and only setKeysL tests for null.
	 */
	private static IniFile winpos;
	private static JsonElement criptomonedas;
	
	/**
	 * Used as the winpos.ini section name for the terminal's keys; it stays "" until setVtId is
	 * called.
	 */
	private static String vtId = "";
	
	private static String mkey = "0";
	private static String wkey = "";

	private static String track2;
	private static String amount = "";
	private static String authName = "0";
	private static String tipoCuenta;

	public static  ConfiguracionCripto configuracionCrypto = null;
	

	/**
	 * If the file exists it is loaded; otherwise an empty file is created by opening a FileWriter
	 * without append and then loaded. Load or create failures become VPosException "VL", and close
	 * failures become "AF". The method either returns true or throws.
	 */
	public static boolean leerArchivo() throws VPosException {
		if (UtilFile.existeArchivo(rutaConfWinpos)) {
			try {
				winpos = new IniFile(rutaConfWinpos);
			} catch (Exception e) {
				log.error("Constructor Logon IOException VL", e);
				throw new VPosException("VL");
			}
		} else {
			BufferedWriter out = null;
			try {
				out = new BufferedWriter(new FileWriter(rutaConfWinpos,
						false));
				winpos = new IniFile(rutaConfWinpos);
				if (out != null)
					try {
						out.close();
					} catch (IOException e1) {
						log.error(
								"Constructor Logon IOException VL", e1);
						throw new VPosException("AF");
					}
			} catch (IOException e1) {
				log.error("Constructor Logon IOException VL", e1);
				throw new VPosException("VL");
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (IOException e1) {
						throw new VPosException("AF");
					}
			}
		}
		return true;
	}

	public static void iniConfLogon(String caja) throws VPosException {

		// "todas" empties every section; any other value clears only the section with that name
		// and flushes it.
		if (caja.equals("todas")) {
			winpos.removeAll();
		} else {
			winpos.clearSection(caja);
			winpos.flush(false);
		}
	}

	public static  void getLogon() throws VPosException {
		log.info("inicio-getLogon");

		ConfiguracionVP sistConfiguracion = ConfiguracionVP.getInstance();
		Transaccion logon = null;

		// A flag of 1 means a key-exchange logon; any other value runs a Payment built from the
		// static authName, track2, amount and tipoCuenta, which must be set beforehand through
		// their setters.
		if (sistConfiguracion.getLogon() == 1) {
			// The file is read only when it does not exist on disk; if it exists, winpos must
			// already have been loaded earlier or the getWkey call below fails on a null
			// reference.
			if (!UtilFile.existeArchivo(rutaConfWinpos)) {
				ConfiguracionLogon.leerArchivo();
			}
			// VALIDAR SI YA EXISTE EN ARCHIVO WINPOS
			if (!ConfiguracionLogon.getWkey(vtId).equals(""))
				return;

			logon = new Logon(vtId, sistConfiguracion);
			

		} else {
			logon = new Payment(vtId, sistConfiguracion,ConfiguracionLogon.authName, ConfiguracionLogon.track2,ConfiguracionLogon.amount, ConfiguracionLogon.tipoCuenta);
		}

		logon.procesarLogon();
		Util.sleep(300);

		log.info("fin-getLogon");
	}
	
	/**
	 * Always runs a Logon, whatever the logon flag and whether keys are already stored. The given
	 * crypto configuration is placed in the static field first, replaced by the one the
	 * transaction returns, then refreshed. A VposUniversalException from refresh ends the method
	 * quietly and skips the closing log line.
	 */
	public static  void getLogon(ConfiguracionCripto configuracionCryptoOrig) throws VPosException {
		log.info("inicio-getLogon");

		ConfiguracionVP sistConfiguracion = ConfiguracionVP.getInstance();
		Transaccion logon = null;
		configuracionCrypto = configuracionCryptoOrig;
		
		logon = new Logon(vtId, sistConfiguracion);
			
		logon.procesarLogon();
		configuracionCrypto = logon.getConfiguracionCrypto();
		
		Util.sleep(300);
		
		try {
			configuracionCrypto.refresh();
		} catch (VposUniversalException e) {
			return;
		}
		log.info("fin-getLogon");
	}

	public static String getMkey() {
		return mkey;
	}

	public static String getWkey() {
		return wkey;
	}

	/**
	 * Almacena las Llaves Privadas (para Logon)
	 * 
	 * @param mKey
	 * @param wKey
	 * @throws VPosException 
	 */
	public static void setKeysP(String mKey, String wKey) throws VPosException {
		// Keeps the keys only in memory; unlike setKeysL, nothing is written to winpos.ini.
		mkey = mKey;
		wkey = wKey;
	}

	/**
	 * Obtiene Llave Maestra (LMK) para Logon
	 * 
	 * @return String
	 */
	public static String getMkey(String caja) {

		 // A missing key gives "0"; the value read also replaces the static mkey.
		 mkey = winpos.getString(caja, "mkey", "0");
		return mkey;
	}

	/**
	 * Obtiene Llave de Trabajo para Logon
	 * 
	 * @return String
	 */
	public static String getWkey(String caja) {

		// A missing key gives "", which getLogon treats as "no key stored yet"; the value read
		// also replaces the static wkey.
		wkey = winpos.getString(caja, "wkey", "");
		return wkey;
	}

	/**
	 * Almacena las Llaves Privadas (para Logon)
	 * 
	 * @param mKey
	 * @param wKey
	 * @throws VPosException 
	 */
	public static  void setKeysL(String mKey, String wKey, String vtId) throws VPosException {
		// Does nothing if winpos was never loaded. Otherwise it stores both keys under the section
		// named by vtId and flushes.
		if (winpos != null) {
			winpos.setString(vtId, "wkey", wKey);
			winpos.setString(vtId, "mkey", mKey);
			winpos.flush(false);
		}
	}

	/**
	 * modifica el valor de id terminal
	 * 
	 * @param vtId
	 */
	public static void setVtId(String vtId) {
		ConfiguracionLogon.vtId = vtId;
	}

	/**
	 * modifica el valor del track 2
	 * 
	 * @param track2
	 */
	public static void setTrack2(String track2) {
		ConfiguracionLogon.track2 = track2;
	}

	/**
	 * modifica el valor del monto
	 * 
	 * @param amount
	 */
	public static void setAmount(String amount) {
		ConfiguracionLogon.amount = amount;
	}

	/**
	 * modifica el valor del auth name
	 * 
	 * @param authName
	 */
	public static void setAuthName(String authName) {
		ConfiguracionLogon.authName = authName;
	}

	/**
	 * Modifica el valor del tipo de cuenta
	 * 
	 * @param tipoCuenta
	 */
	public static void setTipoCuenta(String tipoCuenta) {
		ConfiguracionLogon.tipoCuenta = tipoCuenta;

	}

	public static void setRutaConfWinpos(String rutaConf) {
		// The argument is joined directly to the file name, so it must end with a separator, e.g.
		// "conf/" gives "conf/winpos.ini".
		ConfiguracionLogon.rutaConfWinpos = rutaConf + "winpos.ini";
	}

}
