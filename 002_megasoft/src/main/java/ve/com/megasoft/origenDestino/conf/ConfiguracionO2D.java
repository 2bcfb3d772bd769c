/*
 * Loads the O2D configuration from vposo2d.ini into one shared instance and exposes it as lookup
 * maps, lists, voucher templates and flags. getInstance(path) must run first, since it builds the
 * instance, and later calls to getInstance() only return it. The constructor reads a timer, then
 * identification types, five bank sections, area codes, phone banks, transfer accounts, currency
 * and account-type lists, and the OTP flags. Most sections are stored as a pair of maps, one from
 * code to description and one the reverse. Some maps and flags are static and are shared by every
 * instance, including one built by refresh().
 */
package ve.com.megasoft.origenDestino.conf;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.IniFile;

public class ConfiguracionO2D {

	private static final Logger log = LogManager.getLogger(ConfiguracionO2D.class);

	public static final int modoVPos = 2;
	public static final int modoPayment = 4;
	
	public static final String CARD_NAME_C2P = "C2P";
	public static final String CARD_NAME_P2C = "P2C";
	
	public static final String CARD_NAME_LIBREPAGO = "LIBREPAGO";
	public static final String CARD_NAME_ZELLE = "ZELLE";
	public static final String CARD_NAME_TRANSFERENCIA = "CREDITO INMEDIATO";
	
	public static final int TRANS_CODE_C2P = 138;
	public static final int TRANS_CODE_P2C = 137;
	
	public static final int TRANS_CODE_LIBREPAGO = 160;
	public static final int TRANS_CODE_ZELLE = 164;
	public static final int TRANS_CODE_TRANSFERENCIA = 128;
	
	public static final int TRANS_CODE_ANUL = 161;
	
	public static final String TIPO_TXN_C2P = "43";
	public static final String TIPO_TXN_P2C = "27";
	
	public static final String TIPO_TXN_ZELLE = "52";
	public static final String TIPO_TXN_LIBREPAGO = "51";
	public static final String TIPO_TXN_TRANSFERENCIA = "68";
	
	public static final int ORIGEN_COMPRA = 141;
	public static final int ORIGEN_COMPRA_OLBVPos = 1721;
	public static final int ORIGEN_PAGO_OLBVPos = 1722;

	private static ConfiguracionO2D singleton = null;
	/**
	 * Path prefix kept so refresh() can reload from the same place. The file name is appended
	 * directly, so the value must already end with a path separator.
	 */
	private static transient String rutaConf;

	/**
	 * Parsed ini file. Every loader and the voucher getters read from it, so it must be opened
	 * before anything else in the constructor.
	 */
	private IniFile vposo2d;

	/**
	 * Static, so every construction, including refresh(), refills this map. It is cleared before
	 * each read, so keys no longer in the file are dropped. The other static maps below are only
	 * added to and overwritten.
	 */
	private static Map<String, String> listaTipoIdentificacion = new LinkedHashMap<String, String>();
	/**
	 * Reverse of listaTipoIdentificacion, mapping description to code. It is per instance and is
	 * never cleared, unlike the static forward map.
	 */
	private Map<String, String> codigoTipoIdentificacion = new LinkedHashMap<String, String>();
	/**
	 * Raw split of the area-code list in file order. It stays null if reading that key fails.
	 */
	private String[] listaAreaTelf = null;

	private String SECCION_BANCO_C2P = "acqcodec2p";

	private Map<String, String> bancoAcqcodec2p = new LinkedHashMap<String, String>();
	private Map<String, String> codigoAcqcodec2p = new LinkedHashMap<String, String>();

	private String SECCION_BANCO_P2C = "acqcodeP2C";

	private Map<String, String> bancoAcqcodep2c = new LinkedHashMap<String, String>();
	private Map<String, String> codigoAcqcodep2c = new LinkedHashMap<String, String>();

	private String SECCION_BANCO_ZELLE = "acqcodeZelle";

	private Map<String, String> bancoAcqcodezelle = new LinkedHashMap<String, String>();
	private Map<String, String> codigoAcqcodezelle = new LinkedHashMap<String, String>();

	private String SECCION_TELF_P2C = "acqcodeTlfp2c";
	/**
	 * Phone-bank map from code to description. The loader has no try block, so a malformed entry
	 * makes the whole constructor fail.
	 */
	private Map<String, String> acqcodeBcoTlf = new LinkedHashMap<String, String>();
	private Map<String, String> codigoBcoTlf = new LinkedHashMap<String, String>();

	private String SECCION_CTA_TRANS = "parmCtaTransferencia";
	/**
	 * Transfer accounts mapping code to description, filled from keys ctaClt1, ctaClt2 and so on.
	 */
	private Map<String, String> ctaCltTrans = new LinkedHashMap<String, String>();
	private Map<String, String> codigoCtaTrans = new LinkedHashMap<String, String>();

	private String SECCION_BANCO_VUELTO_LIBREPAGO = "acqcodevueltolibrepago";
	private Map<String, String> bancoAcqcodeVueltoLibrepago = new LinkedHashMap<String, String>();
	private Map<String, String> codigoAcqcodeVueltoLibrepago = new LinkedHashMap<String, String>();

	private String SECCION_BANCO_VUELTO_PRIVADO = "acqcodevueltoprivado";
	private Map<String, String> bancoAcqcodeVueltoPrivado = new LinkedHashMap<String, String>();
	private Map<String, String> codigoAcqcodeVueltoPrivado = new LinkedHashMap<String, String>();
	/**
	 * Account type name mapped to an int. A non-numeric value makes Integer.parseInt throw, and
	 * that aborts construction.
	 */
	private static Map<String, Integer> tipoCuentaVueltoPrivado = new LinkedHashMap<String, Integer>();

	private static Map<String, String> tipoMonedaO2D = new LinkedHashMap<String, String>();
	private static Map<String, String> codigoMonedaO2D = new LinkedHashMap<String, String>();

	private static Map<String, String> tipoMonedaP2C = new LinkedHashMap<String, String>();
	private static Map<String, String> codigoMonedaP2C = new LinkedHashMap<String, String>();
		
	private static Map<String, String> tipoMonedaZelle = new LinkedHashMap<String, String>();
	private static Map<String, String> codigoMonedaZelle = new LinkedHashMap<String, String>();

	private static boolean campoOTPP2C;
	private static boolean requiredOTPP2C;
	
	private static boolean campoOTPCInmediato;
	private static boolean requiredOTPCInmediato;

	/**
	 * Stored in milliseconds: limite=30 in section timerInactividadTransaccion gives 30 * 1000 =
	 * 30000. A missing key gives 0.
	 */
	public static int timerEsperaOrigen2Destino;

	/**
	 * Any failure in the second try block is wrapped as VposUniversalException. getInstance then
	 * throws it, and singleton stays null.
	 */
	private ConfiguracionO2D(String rutaConfEntry) throws VposUniversalException {
		rutaConf = rutaConfEntry;

		try {
			vposo2d = new IniFile(rutaConf + "vposo2d.ini");
		} catch (VPosException e) {
			e.printStackTrace();
			throw new VposUniversalException(e.getMessage());
		}
		try {
			timerEsperaOrigen2Destino = vposo2d.getInt("timerInactividadTransaccion", "limite", 0) * 1000;

			armarListaTipoIdentificacion();

			armarListaBancoO2D(SECCION_BANCO_C2P);

			armarListaBancoO2D(SECCION_BANCO_P2C);

			armarListaBancoO2D(SECCION_BANCO_VUELTO_PRIVADO);

			armarListaBancoO2D(SECCION_BANCO_VUELTO_LIBREPAGO);

			armarListaBancoO2D(SECCION_BANCO_ZELLE);

			armarListaAreaTelf();

			armarListBcoTlf();

			armarListCtaClt();

			// Two parallel comma lists paired by index. A value list shorter than the name list
			// throws ArrayIndexOutOfBoundsException, which aborts the load; a longer one has its
			// extra items ignored.
			String[] tipoMonedaO2DAux = vposo2d.getString("parmO2DVuelto", "tipoMonedaO2D", "").split(",");
			String[] tipoMonedaO2DValor = vposo2d.getString("parmO2DVuelto", "tipoMonedaO2DValor", "").split(",");
			for (int i = 0; i < tipoMonedaO2DAux.length; i++) {
				tipoMonedaO2D.put(tipoMonedaO2DAux[i].trim(), tipoMonedaO2DValor[i].trim());
				codigoMonedaO2D.put(tipoMonedaO2DValor[i].trim(), tipoMonedaO2DAux[i].trim());
			}

			String[] tipoCtaVueltoPrivadoAux = vposo2d.getString("parmCtaVueltoPrivado", "tipoCuentaVueltoPrivado", "")
					.split(",");
			String[] tipoCtaVueltoPrivadoValor = vposo2d
					.getString("parmCtaVueltoPrivado", "tipoCuentaVueltoPrivadoValor", "").split(",");
			for (int i = 0; i < tipoCtaVueltoPrivadoAux.length; i++) {
				tipoCuentaVueltoPrivado.put(tipoCtaVueltoPrivadoAux[i].trim(),
						Integer.parseInt(tipoCtaVueltoPrivadoValor[i].trim()));
			}

			String[] tipoMonedaP2CAux = vposo2d.getString("parmMonedaP2C", "monedaP2C", "").split(",");
			String[] tipoMonedaP2CValor = vposo2d.getString("parmMonedaP2C", "monedaP2CValor", "").split(",");
			
			// Zelle currencies are read from section parmMonedaP2C, the same section as the P2C
			// currencies.
			String[] tipoMonedaZelleAux = vposo2d.getString("parmMonedaP2C", "monedaZelle", "").split(",");
			String[] tipoMonedaZelleValor = vposo2d.getString("parmMonedaP2C", "monedaZelleValor", "").split(",");
			
			for (int i = 0; i < tipoMonedaP2CAux.length; i++) {
				tipoMonedaP2C.put(tipoMonedaP2CAux[i].trim(), tipoMonedaP2CValor[i].trim());
				codigoMonedaP2C.put(tipoMonedaP2CValor[i].trim(), tipoMonedaP2CAux[i].trim());
			}
			
			for (int i = 0; i < tipoMonedaZelleAux.length; i++) {
				tipoMonedaZelle.put(tipoMonedaZelleAux[i].trim(), tipoMonedaZelleValor[i].trim());
				codigoMonedaZelle.put(tipoMonedaZelleValor[i].trim(), tipoMonedaZelleAux[i].trim());
			}

			// Only the value 1 turns a flag on. A missing key or any other number leaves it false.
			requiredOTPP2C = vposo2d.getInt("parmOTPP2C", "required", 0) == 1;

			campoOTPP2C = vposo2d.getInt("parmOTPP2C", "active", 0) == 1;

			requiredOTPCInmediato = vposo2d.getInt("parmOTPCInmediato", "required", 0) == 1;

			campoOTPCInmediato = vposo2d.getInt("parmOTPCInmediato", "active", 0) == 1;

		} catch (Exception e) {
			e.printStackTrace();
			throw new VposUniversalException(e.getMessage());
		}
	}

	/**
	 * Builds the instance only on the first call. After that, rutaConfEntry is ignored and the
	 * existing instance is returned even if the path differs.
	 */
	public static ConfiguracionO2D getInstance(String rutaConfEntry) throws VposUniversalException {
		try {
			if (singleton == null) {
				singleton = new ConfiguracionO2D(rutaConfEntry);
			}
		} catch (VposUniversalException e1) {
			throw e1;
		}
		return singleton;
	}

	/**
	 * Fails, without loading anything, until getInstance(String) or refresh() has succeeded.
	 */
	public static ConfiguracionO2D getInstance() throws VposUniversalException {
		if (singleton == null) {
			throw new VposUniversalException("Cargue los archivos de configuración antes de usarlos.");
		}
		return singleton;
	}

	/**
	 * Clears singleton before building the new instance. If the reload throws, singleton stays
	 * null and getInstance() throws until a load succeeds. Callers that still hold the old object
	 * keep its instance maps. The flush then acts on this object's vposo2d, not on the new
	 * instance's file.
	 */
	public void refresh() throws VposUniversalException {
		try {
			singleton = null;
			singleton = new ConfiguracionO2D(rutaConf);
		} catch (VposUniversalException e) {
			throw e;
		}
		try {
			vposo2d.flush();
		} catch (VPosException e) {
			throw new VposUniversalException(e.getMessage());
		}
	}

	/**
	 * Pairs codTipoI and descTipoI items by index. Any exception is only logged with the failing
	 * index, so construction goes on with the entries added before that index.
	 */
	private void armarListaTipoIdentificacion() {

		String cod = "";
		String valor = "";
		int i = 0;

		try {
			cod = vposo2d.getString("tipoIdentificacion", "codTipoI", "");
			valor = vposo2d.getString("tipoIdentificacion", "descTipoI", "");
			// Tokens are not trimmed, unlike the currency lists, so a space after a comma becomes
			// part of the key or the value.
			String[] tokensCod = cod.split(",");
			String[] tokensDesc = valor.split(",");
			listaTipoIdentificacion.clear();

			for (i = 0; i < tokensCod.length; i++) {
				listaTipoIdentificacion.put(tokensCod[i], tokensDesc[i]);
				codigoTipoIdentificacion.put(tokensDesc[i], tokensCod[i]);
			}
		} catch (Exception e) {
			log.error("---->" + i);
		}
	}

	/**
	 * Errors are logged, not thrown. The logged index is always 0 because nothing here changes it.
	 */
	private void armarListaAreaTelf() {

		String cod = "";
		int i = 0;

		try {
			cod = vposo2d.getString("areasTelefonos", "cdoAreaT", "");
			listaAreaTelf = cod.split(",");
		} catch (Exception e) {
			log.error("---->" + i);
		}
	}

	/**
	 * Reads keys named section plus a 1-based index. For example, section acqcodec2p with cant=2
	 * reads acqcodec2p1 and acqcodec2p2, and a value "A,X" maps A to X. A section that matches
	 * none of the five names reads its entries but stores nothing.
	 */
	private void armarListaBancoO2D(String seccion) {
		String valor = "";
		String descripcionAcq = "";
		String indicador = "";
		// Parsed outside the try, so a non-numeric cant propagates to the constructor and fails
		// the whole load instead of being logged.
		int cant = Integer.parseInt(vposo2d.getString(seccion, "cant", "0"));
		int i = 0;
		try {
			for (i = 0; i < cant; i++) {
				// A missing entry or one without a comma throws at tokens[1]. The loop then stops,
				// the index is logged, and earlier entries are kept.
				valor = vposo2d.getString(seccion, seccion + (i + 1), "");
				String[] tokens = valor.split(",");
				indicador = tokens[0];
				descripcionAcq = tokens[1];
				if (seccion.equals(SECCION_BANCO_C2P)) {
					// A repeated code overwrites its description in the forward map, but the old
					// description stays in the reverse map pointing to that code.
					bancoAcqcodec2p.put(indicador, descripcionAcq);
					codigoAcqcodec2p.put(descripcionAcq, indicador);
				} else if (seccion.equals(SECCION_BANCO_P2C)) {
					bancoAcqcodep2c.put(indicador, descripcionAcq);
					codigoAcqcodep2c.put(descripcionAcq, indicador);
				} else if (seccion.equals(SECCION_BANCO_VUELTO_PRIVADO)) {
					bancoAcqcodeVueltoPrivado.put(indicador, descripcionAcq);
					codigoAcqcodeVueltoPrivado.put(descripcionAcq, indicador);
				} else if (seccion.equals(SECCION_BANCO_VUELTO_LIBREPAGO)) {
					bancoAcqcodeVueltoLibrepago.put(indicador, descripcionAcq);
					codigoAcqcodeVueltoLibrepago.put(descripcionAcq, indicador);
				} else if (seccion.equals(SECCION_BANCO_ZELLE)) {
					bancoAcqcodezelle.put(indicador, descripcionAcq);
					codigoAcqcodezelle.put(descripcionAcq, indicador);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("---->" + i);
		}
	}

	/**
	 * Keys are acqcodeTlfp2c1 to acqcodeTlfp2c{cant}. Unlike armarListaBancoO2D, a bad entry or
	 * cant propagates and fails construction.
	 */
	private void armarListBcoTlf() {
		String valor = "";
		String descripcionAcq = "";
		String indicador = "";
		int cant = Integer.parseInt(vposo2d.getString(SECCION_TELF_P2C, "cant", "0"));

		for (int i = 0; i < cant; i++) {
			valor = vposo2d.getString(SECCION_TELF_P2C, SECCION_TELF_P2C + (i + 1), "");
			String[] tokens = valor.split(",");
			indicador = tokens[0];
			descripcionAcq = tokens[1];
			acqcodeBcoTlf.put(indicador, descripcionAcq);
			codigoBcoTlf.put(descripcionAcq, indicador);
		}
	}

	/**
	 * Same format as the phone banks, but the key prefix is ctaClt rather than the section name.
	 */
	private void armarListCtaClt() {
		String valor = "";
		String descripcionAcq = "";
		String indicador = "";
		int cant = Integer.parseInt(vposo2d.getString(SECCION_CTA_TRANS, "cant", "0"));

		for (int i = 0; i < cant; i++) {
			valor = vposo2d.getString(SECCION_CTA_TRANS, "ctaClt" + (i + 1), "");
			String[] tokens = valor.split(",");
			indicador = tokens[0];
			descripcionAcq = tokens[1];
			ctaCltTrans.put(indicador, descripcionAcq);
			codigoCtaTrans.put(descripcionAcq, indicador);
		}
	}

	/**
	 * Picks one of three templates: approved wins first, then compra chooses between
	 * rejected-purchase and rejected-annulment. Each falls back to an empty string when its key is
	 * absent.
	 */
	public String getVoucherManual(boolean voucherAprobada, boolean compra) {
		String voucher = "";

		if (voucherAprobada) {
			voucher = vposo2d.getString("vouchers-textos", "templateVoucherAprobada", "");
		} else {
			if (compra) {
				voucher = vposo2d.getString("vouchers-textos", "templateVoucherRechazada", "");
			} else {
				voucher = vposo2d.getString("vouchers-textos", "templateVoucherRechazadaAnulada", "");
			}
		}
		return voucher;
	}

	public String getVoucherAdviceCambio() {
		return vposo2d.getString("vouchers-textos", "templateVoucherCambioAdvice", "");
	}
	
	/**
	 * Static because the map is static. It returns the live map, which the next construction
	 * clears and refills.
	 */
	public static  Map<String, String> getListaTipoIdentificacion() {
		return listaTipoIdentificacion;
	}

	/**
	 * Reverse lookup. It returns null for an unknown description.
	 */
	public String getCodigoTipoIdentificacion(String valor) {
		return this.codigoTipoIdentificacion.get(valor);
	}

	public String[] getListaAreaTelf() {
		return listaAreaTelf;
	}

	public static boolean getCampoOTPP2C() {
		return campoOTPP2C;
	}

	public static boolean getRequiredOTPP2C() {
		return requiredOTPP2C;
	}	
	
	public static boolean getCampoOTPCInmediato() {
		return campoOTPCInmediato;
	}

	public static boolean getRequiredOTPCInmediato() {
		return requiredOTPCInmediato;
	}

	public int getBancoAcqcodec2pSize() {
		if (this.bancoAcqcodec2p == null) {
			return 0;
		}
		return this.bancoAcqcodec2p.size();
	}

	/**
	 * Returns the marker NO REGISTRADO instead of null when the code is not loaded, so callers can
	 * print the result directly.
	 */
	public String getBancoAcqcodec2p(String codigo) {
		if (this.bancoAcqcodec2p == null) {
			return "NO REGISTRADO";
		}
		if (!this.bancoAcqcodec2p.containsKey(codigo)) {
			return "NO REGISTRADO";
		}
		return this.bancoAcqcodec2p.get(codigo);
	}

	/**
	 * Joins the keys and the values into two strings in insertion order, each with a trailing
	 * comma. For example, {A=X, B=Y} gives ["A,B,", "X,Y,"], and an empty map gives ["", ""].
	 */
	public String[] getBancoAcqcodec2p() {
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		Iterator it = this.bancoAcqcodec2p.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			valores[0] = valores[0] + key + ",";
			valores[1] = valores[1] + this.bancoAcqcodec2p.get(key) + ",";
		}
		return valores;
	}

	public int getBancoAcqcodep2cSize() {
		if (this.bancoAcqcodep2c == null) {
			return 0;
		}
		return this.bancoAcqcodep2c.size();
	}

	public String getBancoAcqcodep2c(String codigo) {
		if (this.bancoAcqcodep2c == null) {
			return "NO REGISTRADO";
		}
		if (!this.bancoAcqcodep2c.containsKey(codigo)) {
			return "NO REGISTRADO";
		}
		return this.bancoAcqcodep2c.get(codigo);
	}

	/**
	 * Same joining as the C2P version, over the P2C map.
	 */
	public String[] getBancoAcqcodep2c() {
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		Iterator it = this.bancoAcqcodep2c.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			valores[0] = valores[0] + key + ",";
			valores[1] = valores[1] + this.bancoAcqcodep2c.get(key) + ",";
		}
		return valores;
	}
	
	public int getBancoAcqcodeZelleSize() {
		if (this.bancoAcqcodezelle == null) {
			return 0;
		}
		return this.bancoAcqcodezelle.size();
	}

	public String getBancoAcqcodeZelle(String codigo) {
		if (this.bancoAcqcodezelle == null) {
			return "NO REGISTRADO";
		}
		if (!this.bancoAcqcodezelle.containsKey(codigo)) {
			return "NO REGISTRADO";
		}
		return this.bancoAcqcodezelle.get(codigo);
	}

	/**
	 * Same joining as the C2P version, over the Zelle map.
	 */
	public String[] getBancoAcqcodeZelle() {
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		Iterator it = this.bancoAcqcodezelle.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			valores[0] = valores[0] + key + ",";
			valores[1] = valores[1] + this.bancoAcqcodezelle.get(key) + ",";
		}
		return valores;
	}

	public int getListaBcoTlfSize() {
		if (this.acqcodeBcoTlf == null) {
			return 0;
		}
		return this.acqcodeBcoTlf.size();
	}

	/**
	 * Returns the live map, so changes made by a caller are visible to every later lookup on this
	 * instance.
	 */
	public Map<String, String> getListaBcoTlf() {
		return acqcodeBcoTlf;
	}
	
	public Map<String, String> getListaCtaTrans() {
		return ctaCltTrans;
	}
	
	/**
	 * The currency maps are static and only receive put during loading. A reload overwrites
	 * matching keys but keeps names removed from the file.
	 */
	public static Map<String, String> getTipoMonedaO2D() {
		return tipoMonedaO2D;
	}

	public static Map<String, String> getCodigoMonedaO2D() {
		return codigoMonedaO2D;
	}

	public static Map<String, String> getTipoMonedaP2C() {
		return tipoMonedaP2C;
	}

	public static Map<String, String> getCodigoMonedaP2C() {
		return codigoMonedaP2C;
	}
	
	public static Map<String, String> getTipoMonedaZelle() {
		return tipoMonedaZelle;
	}
	
	public static Map<String, String> getCodigoMonedaZelle() {
		return codigoMonedaZelle;
	}

	/**
	 * Reverse lookups return null for an unknown description, unlike the NO REGISTRADO marker of
	 * the forward getters.
	 */
	public String getCodigoAcqcodec2p(String valor) {
		return this.codigoAcqcodec2p.get(valor);
	}

	public String getCodigoAcqcodeZelle(String valor) {
		return this.codigoAcqcodezelle.get(valor);
	}

	public String getCodigoAcqcodep2c(String valor) {
		return this.codigoAcqcodep2c.get(valor);
	}

	public String getCodigoBcoTlf(String valor) {
		return this.codigoBcoTlf.get(valor);
	}
	
	public String getCodigoCtaTrans(String valor) {
		return this.codigoCtaTrans.get(valor);
	}

	public static Map<String, Integer> getTipoCuentaVueltoPrivado() {
		return tipoCuentaVueltoPrivado;
	}

	public int getBancoAcqcodevueltoprivadoSize() {
		if (this.bancoAcqcodeVueltoPrivado == null) {
			return 0;
		}
		return this.bancoAcqcodeVueltoPrivado.size();
	}

	/**
	 * The null check matters here because setBancoAcqcodeVueltoPrivado can replace the map with
	 * null. In that case the size getter returns 0 and this returns NO REGISTRADO.
	 */
	public String getBancoAcqcodevueltoprivado(String codigo) {
		if (this.bancoAcqcodeVueltoPrivado == null) {
			return "NO REGISTRADO";
		}
		if (!this.bancoAcqcodeVueltoPrivado.containsKey(codigo)) {
			return "NO REGISTRADO";
		}
		return this.bancoAcqcodeVueltoPrivado.get(codigo);
	}

	public String[] getBancoAcqcodevueltoprivado() {
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		Iterator it = this.bancoAcqcodeVueltoPrivado.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			valores[0] = valores[0] + key + ",";
			valores[1] = valores[1] + this.bancoAcqcodeVueltoPrivado.get(key) + ",";
		}
		return valores;
	}

	/**
	 * No size or single-code getter exists for this map; this joined form is its only accessor.
	 */
	public String[] getBancoAcqcodevueltolibrepago() {
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		Iterator it = this.bancoAcqcodeVueltoLibrepago.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			valores[0] = valores[0] + key + ",";
			valores[1] = valores[1] + this.bancoAcqcodeVueltoLibrepago.get(key) + ",";
		}
		return valores;
	}

	public Map<String, String> getBancoAcqcodeVueltoPrivado() {
		return bancoAcqcodeVueltoPrivado;
	}

	/**
	 * Replaces only the forward map. codigoAcqcodeVueltoPrivado is left as it was, so reverse
	 * lookups can disagree with it until it is set too.
	 */
	public void setBancoAcqcodeVueltoPrivado(Map<String, String> bancoAcqcodeVueltoPrivado) {
		this.bancoAcqcodeVueltoPrivado = bancoAcqcodeVueltoPrivado;
	}

	public Map<String, String> getCodigoAcqcodeVueltoPrivado() {
		return codigoAcqcodeVueltoPrivado;
	}

	/**
	 * Replaces only the reverse map, independent of the forward one.
	 */
	public void setCodigoAcqcodeVueltoPrivado(Map<String, String> codigoAcqcodeVueltoPrivado) {
		this.codigoAcqcodeVueltoPrivado = codigoAcqcodeVueltoPrivado;
	}

}
