/*
 * Holds, in static fields, the state of an installment extra-financing transaction: configuration
 * mapping a bank to its processor and processor flags, the current card and transaction data, and
 * the installment plans offered. setListaProcesadoras and setListaBancoProcesadoras load the
 * configuration, inicalizarBanco then picks a bank, and inicalizarTarjeta and inicalizarTrx fill
 * in the transaction. Authorizations are kept in a control file under the configured path, one
 * line per record, with tags 1 to 4 holding vtId, the encoded PAN, montoMS and cuotasMS.
 * setAutorizacion writes a record, getAutorizacion finds one by PAN and reloads its fields, and
 * removeAutorizacion drops records by vtId. parserCuotas turns cuotasMS into the planes map that
 * getPlanes and setPlanSeleccionado read.
 */
package ve.com.megasoft.bean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;
import ve.com.megasoft.util.UtilFileReintento;

/**
 * Every member is static, so all callers in the process share one transaction's state; nothing
 * here is synchronized, and each init or clear call overwrites whatever a previous caller left.
 */
public class ExtrafinanciamientoBean { 
	
	/**
	 * These three codes are public and not final, so any caller can reassign them.
	 */
	public static String NOHAY_PROCESADORA = "CFA";
	public static String TARJETA_NO_ACEPTADA = "CFB";
	public static String EJECUTAR_OPCION_COMPRA = "CFC";

	public static final String PROCESADORA_SECUENCIA = "SECUENCIA";
	public static final String PROCESADORA_INDEPENDIENTE = "INDEPENDIENTE";
	/**
	 * getAutorizacion, setAutorizacion and removeAutorizacion each build the full path by plain
	 * concatenation with ConfiguracionVP.getInstance().getPath(), so the configured path must end
	 * with a separator for the file to land inside that folder.
	 */
	public final static String NOMBRE_ARCHIVO = "archivosControl/extracredito.txt";
	
	private static final Logger log = LogManager
		.getLogger(ExtrafinanciamientoBean.class);

	
	public static String rutaConf = "";
	
	// Configuracion del banco y la procesadora
	private static String bancoExtrafinancimiento = "";
	/**
	 * paymentExtrafinancimiento and procesadoraExtrafinancimiento come from the first two comma
	 * fields of the bank's entry in listaBancoProcesadoras; procesoExtrafinancimiento and the
	 * boolean flags below come from the processor's entry in listaProcesadoras.
	 */
	private static String paymentExtrafinancimiento = "";
	private static String procesadoraExtrafinancimiento = "";
	private static String procesoExtrafinancimiento = "";
	private static boolean indicaSoloVoucherOriginal = false;
	private static boolean indicaCuotas = false;
	private static boolean indicaPlanesBanco = false;
	private static boolean indicaMontoAutorizado = false;
	private static boolean indicaDatosRequeridos = false;
	/**
	 * Stays 140 unless a processor entry has a seventh field or setTransCodeCierre is called;
	 * inicalizarBanco does not reset it, so a value from an earlier bank remains when the next
	 * bank's processor entry has only six fields.
	 */
	private static int transCodeCierre = 140;
	
	// Atributos de la transaccion
	private static String vtId = "";
	private static String panTarjeta = "";
	private static String cedula = "";
	/**
	 * "000" is the reset value used by inicalizarBanco, limpiar and removeAutorizacion;
	 * inicalizarTarjeta sets it from the card amount.
	 */
	private static String montoOriginal = "000";
	private static String montoMS = "";
	/**
	 * Raw plan string in the 14-character block format that parserCuotas reads; it is stored
	 * verbatim as tag 4 of a control record.
	 */
	private static String cuotasMS = "";
	private static String tipoCuenta = "";
	private static String cvv2 = "";
	private static String authid = "";
	/**
	 * Maps plan code to amount in the order the blocks appear in cuotasMS, because LinkedHashMap
	 * keeps insertion order; each parserCuotas call rebuilds it.
	 */
	private static LinkedHashMap<String, Double> planes = new LinkedHashMap<String, Double>();
	/**
	 * "-1" is the reset value; keys in planes are two-digit codes such as "03", so it matches none
	 * of them.
	 */
	private static String planSeleccionado = "-1";
	private static double montoCuotaSeleccionada = 0D;
	
	/**
	 * Processor name to "proceso,flag,flag,flag,flag,flag" with an optional seventh transCode
	 * field; each flag is parsed as an integer and any nonzero value reads as true.
	 */
	private static HashMap<String, String> listaProcesadoras = new HashMap<String, String>();
	/**
	 * Bank to a comma list whose first field names a processor in listaProcesadoras, whose second
	 * is the payment value, and whose third is a flag that setListaBancoProcesadoras tests against
	 * "0".
	 */
	private static HashMap<String, String> listaBancoProcesadoras = new HashMap<String, String>();
	/**
	 * Holds banks whose processor is known and whose third field is not "0", each mapped to "1";
	 * only setListaBancoProcesadoras fills it, and nothing here clears it.
	 */
	private static HashMap<String, String> listaBancoCF = new HashMap<String, String>();
	
	/**
	 * setAutorizacion sets this to true only after its write succeeds; removeAutorizacion sets it
	 * to false when it deletes the control file.
	 */
	private static boolean indicaSerializacion = false;
	/**
	 * setAutorizacion clears this; otherwise it changes only through setIndicaEliminar.
	 */
	private static boolean indicaEliminar = false;
	
	/**
	 * Requires the bank to exist in listaBancoProcesadoras and its processor in listaProcesadoras
	 * with at least six comma fields; otherwise a null entry or a short token array throws an
	 * unchecked exception. For example, bank value "PROCA,PAY" with PROCA =
	 * "SECUENCIA,1,0,1,0,1,150" gives proceso SECUENCIA, soloVoucherOriginal true, cuotas false,
	 * planesBanco true, montoAutorizado false, datosRequeridos true and transCodeCierre 150.
	 */
	public static void inicalizarBanco(String pBancoExtrafinancimiento) {
		ExtrafinanciamientoBean.rutaConf = ExtrafinanciamientoBean.rutaConf;
		
		ExtrafinanciamientoBean.bancoExtrafinancimiento = pBancoExtrafinancimiento;
		
		String datosBanco = ExtrafinanciamientoBean.listaBancoProcesadoras.get(pBancoExtrafinancimiento);
		String[] tokens = datosBanco.split(",");
		ExtrafinanciamientoBean.procesadoraExtrafinancimiento = tokens[0];
		ExtrafinanciamientoBean.paymentExtrafinancimiento = tokens[1];
		
		String datosProcesadora = ExtrafinanciamientoBean.listaProcesadoras.get(ExtrafinanciamientoBean.procesadoraExtrafinancimiento);
		tokens = datosProcesadora.split(",");
		ExtrafinanciamientoBean.procesoExtrafinancimiento = tokens[0]; 
		ExtrafinanciamientoBean.indicaSoloVoucherOriginal = Integer.parseInt(tokens[1]) != 0;
		ExtrafinanciamientoBean.indicaCuotas = Integer.parseInt(tokens[2]) != 0;
		ExtrafinanciamientoBean.indicaPlanesBanco = Integer.parseInt(tokens[3]) != 0;
		ExtrafinanciamientoBean.indicaMontoAutorizado = Integer.parseInt(tokens[4]) != 0;
		ExtrafinanciamientoBean.indicaDatosRequeridos = Integer.parseInt(tokens[5]) != 0;
		if ( tokens.length == 7 )
			ExtrafinanciamientoBean.transCodeCierre = Integer.parseInt(tokens[6]);
		
		// The transaction fields are reset for the new bank, but vtId and planes are left as they
		// were.
		ExtrafinanciamientoBean.panTarjeta = "";
		ExtrafinanciamientoBean.cedula = "";
		ExtrafinanciamientoBean.montoOriginal = "000";
		ExtrafinanciamientoBean.montoMS = "";
		ExtrafinanciamientoBean.cuotasMS = "";
		ExtrafinanciamientoBean.tipoCuenta = "";
		ExtrafinanciamientoBean.cvv2 = "";
		ExtrafinanciamientoBean.authid = "";
		ExtrafinanciamientoBean.planSeleccionado = "-1";
		ExtrafinanciamientoBean.montoCuotaSeleccionada = 0D;
	}	
	
	/**
	 * Only stores the card and amount; nothing is validated or parsed here.
	 */
	public static void inicalizarTarjeta(String pPanTarjeta, String pmontoTrx) {
		ExtrafinanciamientoBean.panTarjeta = pPanTarjeta;
		ExtrafinanciamientoBean.montoOriginal = pmontoTrx;
	}

	/**
	 * Stores the values as given; of these, setAutorizacion writes only vtId to the control file,
	 * so cedula, tipoCuenta, cvv2 and authid live only in memory.
	 */
	public static void inicalizarTrx(String pVtId, String pCedula, String pTipoCuenta, String pCvv2, String pAuthid) {
		ExtrafinanciamientoBean.vtId = pVtId;
		ExtrafinanciamientoBean.cedula = pCedula;
		ExtrafinanciamientoBean.tipoCuenta = pTipoCuenta;
		ExtrafinanciamientoBean.cvv2 = pCvv2;
		ExtrafinanciamientoBean.authid = pAuthid;
	}	

	/**
	 * Returns at once when no bank is set, so a second call changes nothing.
	 */
	public static void limpiar() throws VPosException {
		if ( ExtrafinanciamientoBean.bancoExtrafinancimiento.length() == 0 ) {
			return;
		}
		// vtId, panTarjeta, indicaCuotas, indicaDatosRequeridos, transCodeCierre and planes are
		// not reset here.
		ExtrafinanciamientoBean.bancoExtrafinancimiento = "";
		ExtrafinanciamientoBean.paymentExtrafinancimiento = "";
		ExtrafinanciamientoBean.procesadoraExtrafinancimiento = "";
		ExtrafinanciamientoBean.procesoExtrafinancimiento = "";
		ExtrafinanciamientoBean.indicaSoloVoucherOriginal = false;
		ExtrafinanciamientoBean.indicaPlanesBanco = false;
		ExtrafinanciamientoBean.indicaMontoAutorizado = false;
		
		ExtrafinanciamientoBean.cedula = "";
		ExtrafinanciamientoBean.montoOriginal = "000";
		ExtrafinanciamientoBean.montoMS = "";
		ExtrafinanciamientoBean.cuotasMS = "";
		ExtrafinanciamientoBean.tipoCuenta = "";
		ExtrafinanciamientoBean.cvv2 = "";
		ExtrafinanciamientoBean.authid = "";
		ExtrafinanciamientoBean.planSeleccionado = "-1";
		ExtrafinanciamientoBean.montoCuotaSeleccionada = 0D;
		
	}
	

	/**
	 * Parses cuotasMS as back-to-back 14-character blocks: a 2-digit plan code, then a 12-digit
	 * amount in cents. For example, "03000000001250" followed by "06000000000800" yields plan 03 =
	 * 12.50 and plan 06 = 8.00. A null or empty string adds nothing. planes is cleared first, so
	 * entries from earlier calls do not remain.
	 */
	public static void parserCuotas() throws VPosException {
		if (log.isDebugEnabled()) {
			log.debug("cuotasMS:" + cuotasMS);
		}
		planes.clear();
		if ( cuotasMS == null ) {
			return;
		}
		try {
			NumberFormat decimal = new DecimalFormat("#.00");
			// Cada plan: 2 digitos de plan seguidos de 12 digitos de monto en centimos
			StringBuffer planesMS = new StringBuffer("");
			Double montoCuota = new Double("0");
			int index = 0;
			double aux = 0D;
			String plan = "";
			// Each pass consumes exactly 14 characters, so cuotasMS is expected to be a whole
			// number of blocks; only NumberFormatException is turned into a VPosException.
			while ( index < cuotasMS.length() - 1 ){
				plan = cuotasMS.substring(index,index+2);
				// A plan code of "00" ends parsing at once; any blocks after it are ignored, and
				// the plans already added stay in planes.
				if ( plan.equals("00") ) {
					return;
				}
				index+=2;
				if ( plan.length() > 0 ) {
					planesMS.append(File.pathSeparatorChar);
				}
				
				// Divides by 100 to convert cents to units, e.g. "000000001250" becomes 12.5.
				aux = Double.parseDouble(cuotasMS.substring(index,index+12)) / 100D;
				montoCuota = new Double ( aux );
				planesMS.append(plan + "  =  " + decimal.format(Double.parseDouble(cuotasMS.substring(index,index+12)) / 100D) );
				index+=12;
				// A repeated plan code replaces the earlier amount but keeps its first position in
				// the map.
				planes.put(plan, montoCuota);
			}
		} catch (NumberFormatException e) {
		    log.error("parser: NumberFormatException", e);
		    // Non-numeric amount text ends here and is reported as VPosException code CFG; plans
		    // parsed before the bad block stay in planes.
		    throw new VPosException("CFG");
	        } 
		
		
	}
	
	/**
	 * True only when all three configuration maps are non-empty; listaBancoCF stays empty if no
	 * bank passed the filter in setListaBancoProcesadoras.
	 */
	public static boolean validarProcesadoras() {
		if ( listaProcesadoras.size() == 0 ) {
			return false;
		}
		if ( listaBancoProcesadoras.size() == 0 ) {
			return false;
		}
		if ( listaBancoCF.size() == 0 ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Scans the control file for the first record whose decoded tag 2 equals panEntrada, then
	 * loads vtId, panTarjeta, montoMS and cuotasMS from it and rebuilds planes. The catch takes
	 * every Exception, so it returns false on no match and on any failure, including a missing
	 * file or a VPosException from parserCuotas.
	 */
	public static boolean getAutorizacion(String panEntrada) throws VPosException {
		BufferedReader in = null;
		boolean found = false;
		String panEncode = "";
		String registro = "";
		try {
			String file = ConfiguracionVP.getInstance().getPath() + NOMBRE_ARCHIVO;
			in = new BufferedReader(new FileReader(file));
			while ( (registro = in.readLine()) != null && ! found ) {	
				panEncode=Encode.decode(Util.tagMessage(registro,"2"));
				if ( panEncode.equals(panEntrada)) {
					found = true;
					break;
				}
			}
			if ( ! found ) {
				return false;
			}
			// registro still holds the matching line here because the loop breaks before reading
			// the next one.
			ExtrafinanciamientoBean.vtId = Util.tagMessage(registro,"1");
			ExtrafinanciamientoBean.panTarjeta = Encode.decode(Util.tagMessage(registro,"2"));
			ExtrafinanciamientoBean.montoMS = Util.tagMessage(registro,"3");
			ExtrafinanciamientoBean.cuotasMS = Util.tagMessage(registro,"4");

			// The fields above are already overwritten if this throws, so a false return can leave
			// them holding the matched record.
			ExtrafinanciamientoBean.parserCuotas();
			
			return true;
		} catch (Exception e ) {
			return false;
		} finally {
			if ( in != null ) {
				try { in.close(); } 
				catch (Exception f ) {}
			}
		}
	}
	
	/**
	 * Writes one tagged record, ended by Util.NEWLINE, from the current vtId, encoded panTarjeta,
	 * montoMS and cuotasMS. Any failure while building the record, reading the retry settings,
	 * opening or writing becomes VPosException code AA.
	 */
	public static void setAutorizacion() throws VPosException {
		// Both flags are cleared first, so indicaSerializacion ends true only if the write below
		// finishes without error.
		ExtrafinanciamientoBean.indicaSerializacion = false;
		ExtrafinanciamientoBean.indicaEliminar = false;
		StringBuffer datosBase = new StringBuffer();	
		String file = "";
		int reintentos = 0;
		int espera = 0;
		try {
			datosBase.append("<1>").append(vtId).append("</1>");
			datosBase.append("<2>").append(Encode.encode(panTarjeta)).append("</2>");
			datosBase.append("<3>").append(montoMS).append("</3>");
			datosBase.append("<4>").append(cuotasMS).append("</4>");
			datosBase.append(Util.NEWLINE);

			file = ConfiguracionVP.getInstance().getPath() + NOMBRE_ARCHIVO;
			// The retry count and the wait between attempts come from ConfiguracionVP and go to
			// both the open and the write helpers.
			reintentos = ( ConfiguracionVP.getReintentosDeEscrituraADisco() );
			espera = ( ConfiguracionVP.getTiempoEsperaEntreEscriturasADisco() );
		} catch ( Exception e ) {
			log.error(e);
			throw new VPosException("AA");
		}
		
		BufferedWriter out = null;
		String datosArchivo = datosBase.toString();
		try {
			out = UtilFileReintento.abrirArchivoConReintentos(reintentos, espera, file, false );
			UtilFileReintento.escribirEnArchivoConReintentos(reintentos, espera, out, datosArchivo);
		} catch (Exception e ) {
			log.error(e);
			throw new VPosException("AA");
		} finally {
			if ( out != null ) {
				try { out.close(); } catch (IOException e) {}
			}
		}
		ExtrafinanciamientoBean.indicaSerializacion = true;
	};	
	
	/**
	 * Clears the transaction fields (panTarjeta is left as is), then reads the control file and
	 * collects every record whose tag 1 differs from vtIdProcesar. If the file does not exist, the
	 * method returns right after clearing the fields.
	 */
	public static void removeAutorizacion(String vtIdProcesar) throws VPosException {
		ExtrafinanciamientoBean.vtId = "";
		ExtrafinanciamientoBean.cedula = "";
		ExtrafinanciamientoBean.montoOriginal = "000";
		ExtrafinanciamientoBean.montoMS = "";
		ExtrafinanciamientoBean.cuotasMS = "";
		ExtrafinanciamientoBean.tipoCuenta = "";
		ExtrafinanciamientoBean.cvv2 = "";
		ExtrafinanciamientoBean.authid = "";
		ExtrafinanciamientoBean.planSeleccionado = "-1";
		ExtrafinanciamientoBean.montoCuotaSeleccionada = 0D;

		String file = "";
		StringBuffer datosBase = new StringBuffer();
		BufferedReader in = null;
		String registro = "";
		try {
			file = ConfiguracionVP.getInstance().getPath() + NOMBRE_ARCHIVO;
			if ( ! UtilFile.existeArchivo(file.toString()) ) {
				return;
			}
			
			in = new BufferedReader(new FileReader( file.toString()));
			while ( (registro = in.readLine()) != null) {	
				if ( ! Util.tagMessage(registro,"1").equals(vtIdProcesar)) {
					// Kept records are appended without a line separator, since readLine has
					// already stripped it.
					datosBase.append(registro);
				}
			}
			if ( datosBase.length() != 0 ) {
				return;
			}
		} catch ( VPosException e ) {
			// Each read failure is logged and rethrown as VPosException code AA, the same code
			// setAutorizacion uses.
			log.error(e);
			throw new VPosException("AA");
		} catch (FileNotFoundException e ) {
			log.error(e);
			throw new VPosException("AA");
		} catch (IOException e ) {
			log.error(e);
			throw new VPosException("AA");
		} finally {
			if ( in != null ) {
				try { in.close(); } 
				catch (Exception e ) {}
			}
		}
		//Si queda archivo vacio borrarlo
		if ( datosBase.length() == 0 ) {
			// Reached only with an empty buffer, meaning every record matched vtIdProcesar or the
			// file was empty; the file is deleted and indicaSerializacion is cleared.
			try {
				UtilFile.borrarArchivo(file);
				ExtrafinanciamientoBean.indicaSerializacion = false;
			} catch ( Exception e ) {
				log.error(e);
				throw new VPosException("AA");
			}
		}
		int reintentos = ConfiguracionVP.getReintentosDeEscrituraADisco();
		int espera = ConfiguracionVP.getTiempoEsperaEntreEscriturasADisco();
		BufferedWriter out = null;
		try {
			// Uses the same retry helpers as setAutorizacion; a failure to open or write becomes
			// VPosException code AA, while a failure to close is only logged.
			out = UtilFileReintento.abrirArchivoConReintentos(reintentos, espera, file, false);
			UtilFileReintento.escribirEnArchivoConReintentos(reintentos, espera, out, datosBase.toString());
		} catch (Exception e ) {
			log.error(e);
			throw new VPosException("AA");
		} finally {
			if ( out != null ) {
				try { out.close(); } catch (IOException e) { log.fatal("error",e); }
			}
		}
	}

	
	
	
	/**
	 * @return the bancoExtrafinancimiento
	 */
	public static String getBancoExtrafinancimiento() {
		return bancoExtrafinancimiento;
	}

	/**
	 * @param pBancoExtrafinancimiento the bancoExtrafinancimiento to set
	 */
	public static void setBancoExtrafinancimiento(String pBancoExtrafinancimiento) {
		ExtrafinanciamientoBean.bancoExtrafinancimiento = pBancoExtrafinancimiento;
	}

	/**
	 * @return the paymentExtrafinancimiento
	 */
	public static String getPaymentExtrafinancimiento() {
		return paymentExtrafinancimiento;
	}

	/**
	 * @param paymentExtrafinancimiento the paymentExtrafinancimiento to set
	 */
	public static void setPaymentExtrafinancimiento(
			String paymentExtrafinancimiento) {
		ExtrafinanciamientoBean.paymentExtrafinancimiento = paymentExtrafinancimiento;
	}

	/**
	 * @return the procesadoraExtrafinancimiento
	 */
	public static String getProcesadoraExtrafinancimiento() {
		return procesadoraExtrafinancimiento;
	}

	/**
	 * @param procesadoraExtrafinancimiento the procesadoraExtrafinancimiento to set
	 */
	public static void setProcesadoraExtrafinancimiento(
			String procesadoraExtrafinancimiento) {
		ExtrafinanciamientoBean.procesadoraExtrafinancimiento = procesadoraExtrafinancimiento;
	}

	/**
	 * @return the procesoExtrafinancimiento
	 */
	public static String getProcesoExtrafinancimiento() {
		return procesoExtrafinancimiento;
	}

	/**
	 * @return the indicaSoloVoucherOriginal
	 */
	public static boolean isIndicaSoloVoucherOriginal() {
		return indicaSoloVoucherOriginal;
	}

	/**
	 * @param indicaSoloVoucherOriginal the indicaSoloVoucherOriginal to set
	 */
	public static void setIndicaSoloVoucherOriginal(
			boolean indicaSoloVoucherOriginal) {
		ExtrafinanciamientoBean.indicaSoloVoucherOriginal = indicaSoloVoucherOriginal;
	}

	/**
	 * @return the indicaCuotas
	 */
	public static boolean isIndicaCuotas() {
		return indicaCuotas;
	}

	/**
	 * @return the indicaPlanesBanco
	 */
	public static boolean isIndicaPlanesBanco() {
		return indicaPlanesBanco;
	}

	/**
	 * @return the indicaMontoAutorizado
	 */
	public static boolean isIndicaMontoAutorizado() {
		return indicaMontoAutorizado;
	}

	/**
	 * @return the indicaDatosRequeridos
	 */
	public static boolean isIndicaDatosRequeridos() {
		return indicaDatosRequeridos;
	}

	/**
	 * @return the vtId
	 */
	public static String getVtId() {
		return vtId;
	}

	/**
	 * @param vtId the vtId to set
	 */
	public static void setVtId(String vtId) {
		ExtrafinanciamientoBean.vtId = vtId;
	}

	/**
	 * @return the panTarjeta
	 */
	public static String getPanTarjeta() {
		return panTarjeta;
	}

	/**
	 * @return the cedula
	 */
	public static String getCedula() {
		return cedula;
	}

	/**
	 * @return the montoOriginal
	 */
	public static String getMontoOriginal() {
		return montoOriginal;
	}

	/**
	 * @param montoOriginalEntry the montoOriginal to set
	 */
	public static void setMontoOriginal(String montoOriginalEntry) {
		ExtrafinanciamientoBean.montoOriginal = montoOriginalEntry;
	}

	/**
	 * @return the montoMS
	 */
	public static String getMontoMS() {
		return montoMS;
	}

	/**
	 * @param montoMSEntry the montoMS to set
	 */
	public static void setMontoMS(String montoMSEntry) {
		ExtrafinanciamientoBean.montoMS = montoMSEntry;
	}

	/**
	 * @return the cuotasMS
	 */
	public static String getCuotasMS() {
		return cuotasMS;
	}

	/**
	 * @param cuotasMS the cuotasMS to set
	 */
	public static void setCuotasMS(String cuotasMS) {
		ExtrafinanciamientoBean.cuotasMS = cuotasMS;
	}

	/**
	 * @return the planes
	 */
	public static LinkedHashMap getPlanes() {
		return planes;
	}

	/**
	 * @return the formatted amount of the selected plan, or "" if not found
	 */
	public static String getPlanes(int seleccion) {
		// Pads the selection to two digits to match the plan keys, e.g. 3 becomes "03" and 12
		// stays "12"; a negative or three-digit selection matches no key and yields "".
		String key = new DecimalFormat("00").format(seleccion);
		if ( planes.containsKey(key) ) {
			return Conversion.formatMontoString(planes.get(key).doubleValue());
		}
		return "";
	}

	/**
	 * @return the tipoCuenta
	 */
	public static String getTipoCuenta() {
		return tipoCuenta;
	}

	/**
	 * @return the cvv2
	 */
	public static String getCvv2() {
		return cvv2;
	}

	/**
	 * @return the authid
	 */
	public static String getAuthid() {
		return authid;
	}

	/**
	 * @return the planSeleccionado
	 */
	public static String getPlanSeleccionado() {
		return planSeleccionado;
	}

	/**
	 * @param planSeleccionado the planSeleccionado to set
	 */
	public static void setPlanSeleccionado(String planSeleccionado) {
		// planSeleccionado is stored even when it is not a key of planes; in that case
		// montoCuotaSeleccionada keeps its previous value rather than being reset.
		ExtrafinanciamientoBean.planSeleccionado = planSeleccionado;
		if ( ExtrafinanciamientoBean.planes.containsKey(planSeleccionado) ) {
			ExtrafinanciamientoBean.montoCuotaSeleccionada = ExtrafinanciamientoBean.planes.get(planSeleccionado);
		}
	}

	/**
	 * @return the montoCuotaSeleccionada
	 */
	public static double getMontoCuotaSeleccionada() {
		return montoCuotaSeleccionada;
	}

	/**
	 * @return the listaProcesadoras
	 */
	public static HashMap<String, String> getListaProcesadoras() {
		return listaProcesadoras;
	}

	/**
	 * @param listaProcesadoras the listaProcesadoras to set
	 */
	public static void setListaProcesadoras(
			HashMap<String, String> listaProcesadoras) {
		// Replaces the map reference itself; load it before setListaBancoProcesadoras, whose
		// filter looks processors up here.
		ExtrafinanciamientoBean.listaProcesadoras = listaProcesadoras;
	}

	/**
	 * @return the listaBancoProcesadoras
	 */
	public static HashMap<String, String> getListaBancoProcesadoras() {
		return listaBancoProcesadoras;
	}

	/**
	 * @param listaBancoProcesadoras the listaBancoProcesadoras to set
	 */
	public static void setListaBancoProcesadoras(
			HashMap<String, String> listaBancoProcesadoras) {
		// Marks in listaBancoCF each bank whose processor exists in listaProcesadoras and whose
		// third field is not "0". For example, "PROCA,PAY,1" with PROCA configured is added as
		// "1", while "PROCA,PAY,0" or an unknown processor is skipped. Every value needs at least
		// three comma fields or tokens[2] throws, and banks added by an earlier call stay in
		// listaBancoCF.
		ExtrafinanciamientoBean.listaBancoProcesadoras = listaBancoProcesadoras;
		String key = "";
		String valor = "";
		String[] tokens = null;
		Iterator<String> itListaProcesadoras = ExtrafinanciamientoBean.listaBancoProcesadoras.keySet().iterator();
		while ( itListaProcesadoras.hasNext() ) {
			key = itListaProcesadoras.next();
			valor = ExtrafinanciamientoBean.listaBancoProcesadoras.get(key);
			tokens = valor.split(",");
			if ( ! ExtrafinanciamientoBean.listaProcesadoras.containsKey(tokens[0]) ) {
				continue;
			}
			if ( tokens[2].equals("0") ) {
				continue;
			}
			listaBancoCF.put(key, "1");
		}
		
	}
	/**
	 * @return the listaBancoCF
	 */
	public static HashMap<String, String> getListaBancoCF() {
		return listaBancoCF;
	}

	/**
	 * @return the indicaSerializacion
	 */
	public static boolean isIndicaSerializacion() {
		return indicaSerializacion;
	}

	/**
	 * @return the indicaEliminar
	 */
	public static boolean isIndicaEliminar() {
		return indicaEliminar;
	}

	/**
	 * @param indicaEliminar the indicaEliminar to set
	 */
	public static void setIndicaEliminar(boolean indicaEliminar) {
		ExtrafinanciamientoBean.indicaEliminar = indicaEliminar;
	}
	
	public static String getBancoCierre() {
		// Returns the same field as getBancoExtrafinancimiento.
		return bancoExtrafinancimiento;
	}

	/**
	 * @return the transCodeCierre
	 */
	public static int getTransCodeCierre() {
		return transCodeCierre;
	}

	/**
	 * @param transCodeCierre the transCodeCierre to set
	 */
	public static void setTransCodeCierre(int transCodeCierre) {
		// Overrides any value inicalizarBanco took from a processor's seventh field; a later
		// inicalizarBanco with a seven-field entry overwrites it again.
		ExtrafinanciamientoBean.transCodeCierre = transCodeCierre;
	}


}
