package ve.com.megasoft.bean;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.IniFile;

/**
 * All state is static, so every instance and every static caller shares one donation
 * configuration. The static methods that read vposUniversal need a constructor call to have run
 * first.
 */
public class DatosDonacion 
{
	// logger 
    private static final Logger log = LogManager.getLogger(DatosDonacion.class);
    
	public static final String BUNDLE_DONACION = "ve.com.megasoft.universal.resources.bundles.Donacion";
	
	private static boolean opcionesActivas = false;	// define si las opciones de donación, están o no activas
	private static boolean capturarMonto = false;	// define si se debe capturar el monto de la donación o no
	
	private static final String SECCION_DONACION = "donaciones";
	
	// ********************************* TIPOS DE TRANSACCIONES *************************************************
	public static final String DONACION_COMPRA_CREDITO = "COMPRA_CREDITO";
	public static final String DONACION_COMPRA_CREDITO_MANUAL = "COMPRA_CREDITO_MANUAL";
	public static final String DONACION_COMPRA_CREDITO_PRIVADO = "COMPRA_CREDITO_PRIVADO";
	public static final String DONACION_COMPRA_DEBITO = "COMPRA_DEBITO";
	public static final String DONACION_VISA_ELECTRON_CREDITO = "VISA_ELECTRON_CREDITO";
	public static final String DONACION_VISA_ELECTRON_DEBITO = "VISA_ELECTRON_DEBITO";
	public static final String DONACION_CESTA_TICKET = "CESTA_TICKET";
	public static final String DONACION_SODEXHO = "SODEXHO";
	public static final String DONACION_AVANCE_RETIRO_CREDITO = "AVANCE_RETIRO_CREDITO";
	public static final String DONACION_AVANCE_RETIRO_DEBITO = "AVANCE_RETIRO_DEBITO";
	public static final String DONACION_COMPRA_MAS_VUELTO = "COMPRA_MAS_VUELTO";
	public static final String DONACION_EXTRAFINANC_CREDICARD = "EXTRAFINANC_CREDICARD";
	public static final String DONACION_EXTRAFINANC_PLATCO = "EXTRAFINANC_PLATCO";
	public static final String DONACION_EXTRAFINANC_BANESCO = "EXTRAFINANC_BANESCO";
	public static final String DONACION_EXTRAFINANC_VISANET = "EXTRAFINANC_VISANET";
	public static final String DONACION_EXTRAFINANC_VASA = "EXTRAFINANC_VASA";
	public static final String DONACION_LEALTAD_CREDITO_PROVIMILLAS = "LEALTAD_CREDITO_PROVIMILLAS";
	public static final String DONACION_LEALTAD_DEBITO_PROVIMILLAS = "LEALTAD_DEBITO_PROVIMILLAS";
	public static final String DONACION_LEALTAD_CREDITO_BODDESCUENTO = "LEALTAD_CREDITO_BODDESCUENTO";
	public static final String DONACION_LEALTAD_DEBITO_BODDESCUENTO = "LEALTAD_DEBITO_BODDESCUENTO";
	public static final String DONACION_LEALTAD_CREDITO_JUNTOS = "LEALTAD_CREDITO_JUNTOS";
	public static final String DONACION_LEALTAD_DEBITO_JUNTOS = "LEALTAD_DEBITO_JUNTOS";
	public static final String DONACION_LEALTAD_PUNTOS_VISANET = "LEALTAD_PUNTOS_VISANET";
	public static final String DONACION_BIOPAGO_COMPRA = "BIOPAGO_COMPRA";
	public static final String DONACION_OLBPOS_COMPRA = "OLBPOS_COMPRA";
	public static final String DONACION_OLBPOS_COMPRA_BIOPAGO = "OLBPOS_COMPRA_BIOPAGO";
	public static final String DONACION_OLBPOS_PAGO = "OLBPOS_PAGO";
	public static final String DONACION_OLBPOS_PAGO_BIOPAGO = "OLBPOS_PAGO_BIOPAGO";


	// *********************************** CONSTANTES QUE DEFINEN OPCIONES ******************************************
	public static final String DONACION_INACTIVA = "DONA";
	public static final String DONACION_NO_AUTORIZADA = "DONB";
	
	public static final String DONACION_NO_AUTORIZADA_TXT = "VPOS_ERROR_DONB";
	
	// ********************************* CLAVES DEL ARCHIVO INI **************************************************
	private static final String ACTIVE = "active";
	
	/**
	 * Every reset method below restores these three defaults ("000", 0 and "-1") together.
	 */
	private static String montoDonacion = "000";			// monto de donación como texto
	private static double dbMontoDonacion = new Double(0); 	// monto de donación como número
	private static String montoDonacionDialogo = "-1";		// monto ingresado en el dialog
	
	private static IniFile vposUniversal;

	private static List<String> transAutorizadas = new ArrayList<String>();

	public DatosDonacion() throws VposUniversalException {

		try {
			vposUniversal = new IniFile(ConfiguracionVU.getRutaConf() + "vposuniversal.ini");
		} catch (VPosException e) {
			throw new VposUniversalException(e);
		}
		
		// Only an "active" value of exactly 1 enables donations. A missing key defaults to 0.
		opcionesActivas = vposUniversal.getInt(SECCION_DONACION, ACTIVE, 0) == 1;
		
			
		int cant = vposUniversal.getInt("donaciones", "cantTransacciones", 0);
		String texto = "";
		String aux = "";
		String[] tokens = null;

		int j = 0;
		 
		// cada entrada "transaccionN" tiene la forma "TIPO,indicador"; se autoriza si el indicador contiene 1
		try {
		// Keys are numbered from 1, so cantTransacciones = 3 reads transaccion1, transaccion2 and
		// transaccion3. A missing or blank entry is skipped but still uses up one of the count.
		for(int i=0;i<cant;i++){
			j=j+1;
			texto = "transaccion"+j;
			aux = vposUniversal.getString(SECCION_DONACION, texto, "");
			if (aux.trim().length() != 0){
				tokens = aux.split(",");
				// The indicator is matched as a substring. "COMPRA_DEBITO,1" and
				// "COMPRA_DEBITO,01" both authorize, while "COMPRA_DEBITO,0" does not.
				if(tokens.length > 1 && tokens[1].indexOf("1")>-1)
					transAutorizadas.add(tokens[0]);
			}
		}}catch(Exception e) {
			// Any failure inside the loop lands here. An entry with no comma is not authorized and
			// does not stop the scan. On a failure the scan stops at that entry, types added before
			// it stay authorized, and the constructor still returns normally.
			log.error("",e);
		}
	}
 
	/**
	 * @return the opcionesActivas
	 */
	public static boolean isOpcionesActivas() {
		return opcionesActivas;
	}

	/**
	 * Coloca las opciones activas tomada del vposuniversal.ini
	 */
	public static void inicializarOpcionesActivas() {
		opcionesActivas = vposUniversal.getInt(SECCION_DONACION, ACTIVE, 0) == 1;
		montoDonacion = "000";
		dbMontoDonacion = new Double(0);
		montoDonacionDialogo = "-1";
		capturarMonto = false;
	}
	
	/**
	 * Coloca las opciones activas como false y coloca el monto de donación en cero
	 */
	public static void apagarOpcionesActivas() {
		// Unlike inicializarOpcionesActivas, this leaves capturarMonto as it was.
		opcionesActivas = false; 
		montoDonacion = "000";
		dbMontoDonacion = new Double(0);
		montoDonacionDialogo = "-1";
	}
	
	/**
	 * Coloca el estado inicial de las opciones de donación
	 */
	public static void inicializarValores() {
		// Leaves opcionesActivas unchanged. Only the amounts and the capture flag return to their
		// defaults.
		montoDonacion = "000";
		dbMontoDonacion = new Double(0);
		montoDonacionDialogo = "-1";
		capturarMonto = false;
	}
	
	/**
	 * @return the capturarMonto
	 */
	public static boolean isCapturarMonto() {
		return capturarMonto;
	}

	/**
	 * @param capturarMonto the capturarMonto to set
	 */
	public static void setCapturarMonto(boolean capturarMonto) {
		DatosDonacion.capturarMonto = capturarMonto;
	}

	/**
	 * @return the montoDonacion
	 */
	public static String getMontoDonacion() {
		return montoDonacion;
	}

	/**
	 * Valida si el monto de donación es valido o no
	 * @return si el monto de donación es valido true sino false
	 */
	public static boolean validarMontoDonacion() {
		// Only a converted value of exactly -1 is rejected. Zero or any other result counts as
		// valid.
		double aux = Conversion.formatMontoDouble(getMontoDonacionDialogo());
		
		if(aux == -1)
			return false;
			
		return true;
	}
	
	/**
	 * Asigna un nuevo valor al monto de la donación
	 * @param montoDonacionNuevo el nuevo monto de donación a colocar
	 */
	public static void setMontoDonacion(String montoDonacionNuevo) {
		// The text, the numeric value and the dialog value are updated together so they stay
		// consistent. The text is stored as given, not reformatted.
		double aux = Conversion.formatMontoDouble(montoDonacionNuevo);
		
		montoDonacion = montoDonacionNuevo;
		dbMontoDonacion = aux;
		
		montoDonacionDialogo = montoDonacionNuevo;
	}
	
	/**
	 * @return the dbMontoDonacion
	 */
	public static double getDbMontoDonacion() {
		return dbMontoDonacion;
	}

	/**
	 * @return the montoDonacionDialogo
	 */
	public static String getMontoDonacionDialogo() {
		return montoDonacionDialogo;
	}
	
	public static List<String> getTransAutorizadas(){
		// Returns the list itself, so a caller's changes alter the authorized types every other
		// caller sees.
		return transAutorizadas;
	}

}
