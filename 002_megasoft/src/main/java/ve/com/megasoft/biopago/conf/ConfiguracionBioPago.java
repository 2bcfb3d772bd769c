/*
 * Loads the BioPago ini file once into a static IniFile and answers configuration lookups from it.
 * Every static getter reads BioPagoconf, so a constructor must have succeeded first; otherwise the
 * getter throws NullPointerException. Product descriptions come from BioPagoApi.GetPaymentMethods,
 * and obtenerTCuentaVPos turns a method description into a VPos account code. The
 * producto-tipoCuenta section is parsed again on every call, into a local map for getTipoCtaVPos
 * and into the two static maps for getTrxExternaTipoTarjeta.
 */
package ve.com.megasoft.biopago.conf;

import com.excle.BioPagoApi;
import com.excle.Response.PaymentGroup;
import com.excle.Response.PaymentMethod;
import com.excle.Response.PaymentMethodsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.util.IniFile;

public class ConfiguracionBioPago {

	private static final Logger log = LogManager.getLogger(ConfiguracionBioPago.class);
	/**
	 * Shared by all instances and static methods. It stays null until a constructor loads the
	 * file.
	 */
	private static IniFile BioPagoconf = null;
	/**
	 * Both maps are filled by leerCtaBiopagoVpos and are never cleared. Each reload re-puts the
	 * same keys, so a later entry overwrites an earlier one with the same key.
	 */
	private static Map<String, String> tipoCuentaVPos= new HashMap<String, String> ();
	private static Map<String, String> trxExternaTipoTarjeta = new HashMap<String, String> ();

	public ConfiguracionBioPago(String rutaConf) throws VPosException {
		// Once the file is loaded, later constructions return at once and do not read it again.
		if (BioPagoconf != null) {
			return;
		}

		String pathConfBiopago = "";
		try {
			pathConfBiopago = ConfiguracionVU.getInstance().getPathConfBioPago() + Biopago_CONSTANTES.PATH_BIOPAGO;
		} catch (Exception e) {
			log.error("Error obteniendo la ruta del archivo de configuración de biopago.ini", e);
			throw new VPosException(e.getMessage());
		} // endtry

		try {
			log.info("Recuperando ruta de acceso para la carga del archivo de biopago.ini");
			log.info("Ruta definida [" + pathConfBiopago + "]");
			// If loading fails, BioPagoconf stays null, so the next constructor tries again. The
			// cause is passed on only as the message of a VPosException.
			BioPagoconf = new IniFile(pathConfBiopago);
		} catch (Exception e) {
			log.error("Error intentando cargar el archivo de configuración de biopago.ini", e);
			throw new VPosException(e.getMessage());
		} // endtry
	} // ConfiguracionBiopago

	public static String getConfiguracionBiopago(){
		return BioPagoconf.getString("BIOPAGO","APIBioPagoConfiguracion","");
	}


	/**
	 * Returns {groupDescription, methodDescription}. Each element is the first match on
	 * CodePaymentGroup or Code, and each stays "" when nothing matches or any exception occurs,
	 * since exceptions are printed and swallowed.
	 */
	public static String[] getDescrProducto(int grupo, int producto){
		String[] descripcion={"",""};
		try{
			BioPagoApi api = new BioPagoApi();
			PaymentMethodsResponse paymentMethods= api.GetPaymentMethods();

			for (PaymentMethod pm: paymentMethods.PaymentMethods) {
				if (pm.Code==producto){
					descripcion[1]=pm.Description;

					break;
				}
			}

			for (PaymentGroup pm: paymentMethods.getPaymentGroups()) {
				if (pm.CodePaymentGroup==grupo){
					// Only the group description is re-decoded. It is reinterpreted from
					// ISO-8859-1 bytes as UTF-8, which restores UTF-8 text that had been read as
					// Latin-1.
					descripcion[0]=new String(pm.Description.getBytes("ISO-8859-1"),"UTF-8");

					break;
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return descripcion;

	}

	/**
	 * The argument is looked up among the second tokens of the prodN entries. When it is missing,
	 * or reloading failed and was only logged, the result is "D".
	 */
	public static String getTrxExternaTipoTarjeta(String tipoCuenta) {
		try {
			log.debug("Obtener TrxExternaTipoTarjeta");
			leerCtaBiopagoVpos();
		} catch (Exception e) {
			log.error("Error al Obtener TrxExternaTipoTarjeta", e);
		} // endtry
		String tipoTarjetaVPos="D";
		if (trxExternaTipoTarjeta.containsKey(tipoCuenta)) {
			tipoTarjetaVPos=trxExternaTipoTarjeta.get(tipoCuenta);
		}
		return tipoTarjetaVPos;

	} // getTrxExternaTipoTarjeta
	public static String[] getTipoIdentificacion(){
		String[] tipoIdent = new String[2];
		// Both entries come back as raw strings, without any splitting.
		tipoIdent[0] = BioPagoconf.getString("combo-tipo-identificacion", "tipoIdentificacion", "");
		tipoIdent[1] = BioPagoconf.getString("combo-tipo-identificacion", "tipoIdentificacionValor", "");
		return tipoIdent;
	}

	public static int getTimeOutBiopago(){
		// 2000 is passed as the fallback when timeOutComunicacion is absent.
		return BioPagoconf.getInt("BIOPAGO","timeOutComunicacion",2000);
	}
	public static String getCardNameBiopago(){
		return BioPagoconf.getString("BIOPAGO","cardName","BioPago");
	}

	/**
	 * getDescrProducto already catches its own exceptions, so this always returns a two-element
	 * array.
	 */
	public static String[] obtenerDescrProducto(int acqCode, int tipoCuenta){
		String[] descripcion={"",""};
		try{
			descripcion = getDescrProducto(acqCode,tipoCuenta);

		}catch (Exception e){
			e.printStackTrace();
		}
		return descripcion;

	}


	public static int obtenerTCuentaVPos(int tipoCuenta){
		int tipoCuentaVpos=0;
		try{
			// Group 0 is passed, so only the method description (index 1) is used.
			String[] descripcion = getDescrProducto(0,tipoCuenta);
			// If no method matches, the input code is returned unchanged.
			if (descripcion[1].length()==0) return tipoCuenta;
			// The keywords are tested in order, and the first one contained wins. For example,
			// "Cuenta Corriente" is uppercased, contains CORRIENTE, and returns 2. A failure
			// inside the try returns 0.
			if (descripcion[1].toUpperCase().indexOf(Biopago_CONSTANTES.BIOPAGO_AHORRO)>-1) {
				return Biopago_CONSTANTES.BIOPAGO_AHORRO_CTA;
			} else if (descripcion[1].toUpperCase().indexOf(Biopago_CONSTANTES.BIOPAGO_CORRIENTE)>-1) {
				return Biopago_CONSTANTES.BIOPAGO_CORRIENTE_CTA;
			} else if (descripcion[1].toUpperCase().indexOf(Biopago_CONSTANTES.BIOPAGO_VISA)>-1) {
				return Biopago_CONSTANTES.BIOPAGO_VISA_CTA;
			} else if (descripcion[1].toUpperCase().indexOf(Biopago_CONSTANTES.BIOPAGO_MASTER)>-1) {
				return Biopago_CONSTANTES.BIOPAGO_MASTER_CTA;
			} else if (descripcion[1].toUpperCase().indexOf(Biopago_CONSTANTES.BIOPAGO_PATRIA)>-1) {
				return Biopago_CONSTANTES.BIOPAGO_PATRIA_CTA;
			} else if  (descripcion[1].toUpperCase().indexOf(Biopago_CONSTANTES.BIOPAGO_PETRO)>-1) {
				return Biopago_CONSTANTES.BIOPAGO_PETRO_CTA;
			} else {
				tipoCuentaVpos=Biopago_CONSTANTES.BIOPAGO_OTROS_CTA;
			}


		}catch (Exception e){
			e.printStackTrace();
		}
		return tipoCuentaVpos;

	}


	public static String getVoucherBiopago(boolean voucheAprobada) {

		String voucherBiopago = "";

		// true reads key templateVoucherRechazada and false reads templateVoucherAprobada. Either
		// gives "" when the key is absent.
		if (voucheAprobada) {
			voucherBiopago = BioPagoconf.getString("BIOPAGO", "templateVoucherRechazada", "");
		} else {
			voucherBiopago = BioPagoconf.getString("BIOPAGO", "templateVoucherAprobada", "");
		}

		return voucherBiopago;
	}

	/**
	 * A status other than 0 or 3 becomes 1, so (5,2,7) builds the key "1,2,7". The key must equal
	 * the first three fields of analizador1..analizadorN, and the fourth field is returned. With no
	 * match the result is "BIO0", and a matching entry with fewer than four fields throws.
	 */
	public static String getAnalizadorTransaccion(int statusCode, int rejectedMotive, int result) {
		ArrayList<String> nombreArrayList = new ArrayList<>();
		String[] arrSplit = new String[4];
		int contProd = 0;
		String analizador = "";
		if (statusCode != 0 && statusCode != 3) statusCode=1;

		String SRRBiopago = Integer.toString(statusCode) + "," + Integer.toString(rejectedMotive) + "," + Integer.toString(result);
		log.debug("SRR " + SRRBiopago);
		contProd = BioPagoconf.getInt("analizador-transaccion", "cantAnalizador", 0);

		// Scans analizador1..analizadorN, where N is cantAnalizador, and stops at the first match.
		// The trailing comma stops "1,2,7" from matching an entry that starts "1,2,70,".
		for (int i = 0; i < contProd; i++) {
			analizador = BioPagoconf.getString("analizador-transaccion", "analizador" + (i + 1), "");
			if (analizador.indexOf(SRRBiopago + ",") == 0) {
				nombreArrayList.add(analizador);
				break;
			}
		}

		if (nombreArrayList.size() > 0) {
			arrSplit = nombreArrayList.get(0).split(",");
		} else {
			arrSplit[3] = "BIO0";
		}

		return arrSplit[3];
	}


		/**
		 * Builds a fresh Integer map from the prodN entries on every call and returns the second
		 * number of the entry whose first number equals paymentGroup, or 0 when there is none.
		 * When cant is 0 or parsing fails, the exception is logged and rethrown.
		 */
		public static int getTipoCtaVPos(int paymentGroup) throws Exception {
			int tipoCtaVPos = 0;

			Map<Integer, Integer> tipoCuentaVPos = new HashMap<Integer, Integer>();

			try {
				int cant = BioPagoconf.getInt("producto-tipoCuenta", "cant",0);
				if (cant==0) throw new Exception("Error en parametros de BioPago - Conversion tipoCuenta");

				int pos  = 0;

				for (int i=0;i<cant;i++){
					String valor = "prod" + i;
					String equivalencia = BioPagoconf.getString("producto-tipoCuenta", valor,"-1");
					if (!equivalencia.equals("0")) {

						pos = equivalencia.indexOf("/*");
						equivalencia=equivalencia.substring(0,pos-1);
						String[] tokens = equivalencia.split(",");
						// The first two tokens must be integers, so "3,2,C" maps 3 to 2. If an
						// entry repeats a key, the later one wins.
						tipoCuentaVPos.put(Integer.parseInt(tokens[0]),Integer.parseInt(tokens[1]));
					}
				}
				if (tipoCuentaVPos.containsKey(paymentGroup)) {
					tipoCtaVPos=tipoCuentaVPos.get(paymentGroup);
				} else {
					tipoCtaVPos=0;
				}

			} catch (Exception e) {
				log.error("Error al instanciar ClienteBioPago", e);
				throw e;
			} // endtry

			return tipoCtaVPos;

		} // getTipoCta

		/**
		 * Carga las equivalencias de producto, tipo de cuenta VPos y tipo de tarjeta
		 * desde la seccion producto-tipoCuenta del archivo de configuracion.
		 */
		private static void leerCtaBiopagoVpos() throws Exception {

			try {
				int cant = BioPagoconf.getInt("producto-tipoCuenta", "cant",0);
				// This exception, like any parse failure below, goes back to
				// getTrxExternaTipoTarjeta, which logs it and falls back to "D".
				if (cant==0) throw new Exception("Error en parametros de BioPago - Conversion tipoCuenta");

				int pos  = 0;

				for (int i=0;i<cant;i++){
					String valor = "prod" + i;
					String equivalencia = BioPagoconf.getString("producto-tipoCuenta", valor,"-1");
					if (!equivalencia.equals("0")) {

						pos = equivalencia.indexOf("/*");
						equivalencia=equivalencia.substring(0,pos-1);
						String[] tokens = equivalencia.split(",");
						// The tokens are stored unparsed, and each entry needs at least three of
						// them, or it throws ArrayIndexOutOfBoundsException. For "3,2,C", "3" maps
						// to "2" here, and the next line maps "2" to "C".
						tipoCuentaVPos.put(tokens[0],tokens[1]);
						trxExternaTipoTarjeta.put(tokens[1],tokens[2]);
					}
				}

			} catch (Exception e) {
				log.error("Error al instanciar ClienteBioPago", e);
				throw e;
			} // endtry
		}


} // ConfiguracionBiopago
