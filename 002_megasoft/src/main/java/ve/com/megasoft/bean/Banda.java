package ve.com.megasoft.bean;

import b2b.util.BcdLib;

import emv.asn.ber.BerTlvChain;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TablaBines;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilField55;

/**
 * Clase <code>Banda</code> se encarga de extraer los datos de la banda
 * magnética de la tarjeta.
 */
public class Banda implements Serializable {
	private static final long serialVersionUID = -2737350190865153284L;

	private static final Logger log = LogManager.getLogger(Banda.class);
	/**
	 * Representa el mensaje completo de las 2 pistas de la banda magnética
	 */
	private String mensaje = "";

	/**
	 * Representa el tipo de operación si es autorizacion, devolucion, confirm, cierre, etc
	 */
	protected int typeTransaction;
	
	
	/**
	 * Representa el número de la tarjeta.
	 */
	private String pan = "";
	/**
	 * Representa el número de la tarjeta enmascarado.
	 */
	private String panEnmascarado = "";
	/**
	 * Representa la pista 1 de la banda magnética
	 */
	private String track1 = "0";
	/**
	 * Representa la pista 2 de la banda magnética.
	 */
	private String track2 = "";
	/**
	 * Representa el código de servicio de la tarjeta. Cuando es EMV el primer
	 * digito es '2' (o '6')
	 */
	private String serviceCode = "0";

	/**
	 * Fecha de vencimiento de la tarjeta
	 */
	private String fechaVenc = "";
	/**
	 * Representa el tipo de tarjeta
	 */
	private char tipoTarjeta;

	/**
	 * Representa el país de origen de la tarjeta.
	 */
	private String paisOrigen = "";
	/**
	 * Esta libre para utilizar en un futuro
	 */
	private String bancoEmisor = "";
	/**
	 * Código de seguridad (CVV) de la tarjeta
	 */
	private String codigoSeguridad = "";

	/**
	 * Es el PIN que inserta el cliente en el pinpad
	 */
	private String pinblock = "";
	/**
	 * Reset to false by both track constructors. Only set again through setPinblockEMV.
	 */
	private boolean pinblockEMV = false;
	/**
	 * Taken from the BIN table (datos[1]) only in the four-argument track constructor. Otherwise
	 * it stays false unless set.
	 */
	private boolean pinblockSwipe = false;

	/**
	 * (Field 55) Es usado para la versión EMV. Contiene la información EMV
	 */
	private BerTlvChain field55 = null;
	
	/**
	 * Es el field 55, por defecto vacio para indicar que el cliente uso una banda o manualmente el número	
	 */
	private String emptyField55 = null;
	
	/**
	 * Holds the last value accepted by getNumeroSecuenciaEMV. It is returned again when the
	 * current tag is skipped.
	 */
	private String numeroSecuenciaEMV = "";
	protected String pinpadSerial = "";
	protected String pinpadAppl = "";
	
	/**
	 * Numero de autorización
	 */
	private String authID;
	
	/**
	 * Tipo de criptograma de la transaccion: "10" ARQC, "01" TC, "00" AAC
	 */
	private String typeApprovalTransaction = "";
	
	/**
	 * Verdadero cuando se la informacion de VPOS lo extrae la data de la EMV
	 */
	private boolean emvRead = false;
	
	/**
	 * La banda es tipo EMV pero se paso un banda simple
	 */
	private boolean fallback = false;
	
	/**
	 * Alterna el tipo de transaccion, si es swipe lo pone chip, si es chip lo pone swipe e intenta leer
	 */
	private boolean alterSwipeChip;
	
	private boolean emvFinish;

	/**
	 * Para la verdad o el modo de ingreso, 05 EMV, 80 fallback, etc
	 */
	protected int posEntryMode = -1;
	
	/**
	 * Verdadero cuando el criptograma es ARQC o TC, falso cuando es AAC
	 */
	private boolean typeAdvice;
	
	/**
	 * Constructor principal de la clase. Este constructor se utiliza cuando se
	 * desea construir la clase solo con el mensaje (Pista01 y Pista02 del track
	 * completo)
	 * 
	 * @param mensaje mensaje leido de la banda magnética
	 */
	public Banda(String mensaje) {
		this.mensaje = mensaje;
	}

	/**
	 * Por defecto alternar o no cuando se lea la EMV y es tipo CHIP
	 * 
	 * @param mensaje
	 * @param alterSwipeChip true si quiere que sea alterna el tipo de transaccion,
	 * esto es cuando se lee un mensaje EMV pero se realiza de forma FALLBACK (modo
	 * degradado)
	 */
	public Banda(String mensaje, boolean alterSwipeChip) {
		this.mensaje = mensaje;
		this.alterSwipeChip = alterSwipeChip;
	}

	/**
	 * Constructor principal de la clase. Este constructor se utiliza cuando se
	 * desea construir la clase con el numero de tarjeta y la fecha de vencimiento
	 * (Simulando el track02 de la banda magnética)
	 * 
	 * @param pan     número de la tarjeta
	 * @param mes     del vencimiento de la tarjeta. Ejemplo: "05"
	 * @param anno    del vencimiento de la tarjeta. Ejemplo: "15"
	 * @exception VPosException De ocurrir una excepción interna
	 */
	public Banda(String pan, String mes, String anno) throws VPosException {
		// The year is parsed only to check that it is numeric. Only its last two digits are kept.
		NumberFormat formatter = new DecimalFormat("00");
		this.pan = pan;
		this.panEnmascarado = Util.enmascararNumeroTarjeta(pan);
		this.track1 = "0";
		this.emvRead = false;

		int aux;
		try {
			Integer.parseInt(anno);
			aux = Integer.parseInt(mes);
		} catch (NumberFormatException e) {
			log.error("error", e);
			throw new VPosException("GA");
		}
		// Runs after parsing, so a non-numeric month or year also ends as "GA". The month must be
		// 1..12, the year at least two characters and the PAN at least 14.
		if (anno.length() < 2 || aux < 1 || aux > 12) {
			throw new VPosException("GA");
		}
		if (pan.length() < 14) {
			throw new VPosException("GA");
		}

		// fechaVenc is YYMM. Example: anno "2015", mes "5" gives "1505" and track2 "<pan>_1505".
		// This form joins with '_', while the other simulated forms use '='.
		this.fechaVenc = anno.substring(anno.length() - 2) + formatter.format(aux);
		this.track2 = pan + "_" + this.fechaVenc;
		// The BIN lookup uses service code "0". Only the first character of datos[0] is kept as
		// the card type, and 'I' is stored as 'C'.
		Object[] datos = TablaBines.getDatosBin(pan, "0");
		this.tipoTarjeta = ((String) datos[0]).charAt(0);
		if (this.tipoTarjeta == 'I') {
			this.tipoTarjeta = 'C';
		}

	}

	/**
	 * Constructor principal de la clase. Este constructor se utiliza cuando se
	 * desea simular la banda magnética.
	 * 
	 * @param pan       número de la tarjeta
	 * @param fechaVcmto Fecha del vencimiento de la tarjeta. Ejemplo: "1505"
	 * @exception VPosException De ocurrir una excepción interna
	 */
	public Banda(String pan, String fechaVcmto) throws VPosException {
		if (pan.length() < 14) {
			throw new VPosException("GA");
		}
		try {
			// fechaVcmto is YYMM, and characters 2..3 are the month. Example: "1505" gives month
			// 5.
			int aux = Integer.parseInt(fechaVcmto.substring(2, 4));
			if (aux < 1 || aux > 12) {
				throw new VPosException("GA");
			}
		} catch (Exception e) {
			throw new VPosException("GA");
		}
		this.pan = pan;
		this.panEnmascarado = Util.enmascararNumeroTarjeta(pan);
		this.fechaVenc = fechaVcmto;
		this.track1 = "0";
		// Builds a track2 as PAN, '=', YYMM and "0000". Example: "1505" gives "<pan>=15050000".
		this.track2 = pan + "=" + this.fechaVenc + "0000";
		Object[] datos = TablaBines.getDatosBin(pan, "0");
		this.tipoTarjeta = ((String) datos[0]).charAt(0);
		if (this.tipoTarjeta == 'I') {
			this.tipoTarjeta = 'C';
		}
		this.emvRead = false;
	}

	/**
	 * Constructor principal de la clase. Este constructor se utiliza cuando se
	 * desea construir la clase a partir del track1 y track2
	 * 
	 * @param pista1 track 1 de la banda magnética, si no lo posee puede enviarle ""
	 * @param pista2 track 2 de la banda magnética
	 * @exception VPosException De ocurrir una excepción interna
	 */
	public Banda(String pista1, String pista2, String servCode, boolean readEMV) throws VPosException {		
		mensaje = "";
		this.track1 = pista1;
		this.track2 = pista2;
		this.serviceCode = servCode;
		this.emvRead = readEMV;
		this.setPinblockEMV(false);

		// The PAN is the text before the first '='. At least four characters must follow it, or
		// the expiry substring throws StringIndexOutOfBoundsException rather than VPosException.
		if (pista2.indexOf('=') == -1) {
			throw new VPosException("GA");
		} else {
			int i = pista2.indexOf('=');

			this.pan = pista2.substring(0, i);
			if (this.pan.length() < 14) {
				throw new VPosException("GA");
			}
			this.panEnmascarado = Util.enmascararNumeroTarjeta(pan);

			this.fechaVenc = pista2.substring(i + 1, i + 5);

			Object[] datos = TablaBines.getDatosBin(pan, servCode);
			// For this lookup datos[1] must be a Boolean and datos[2] a String, or the casts fail.
			this.pinblockSwipe = (Boolean) datos[1];
			this.tipoTarjeta = ((String) datos[0]).charAt(0);
			this.paisOrigen = (String) datos[2];
		}
	}

	/**
	 * @param track1 Texto del track1
	 * @param pista2text Texto del track2
	 * @param field55BER Representacion del field 55 dentro de BerTlvChain
	 * @param readEMV si es verdadero la informacion de la banda la va a extraer VPOS
	 * y sino se coloca asi es porque se alteró el tipo de transaccion por lo tanto mando el field 55 y extraigo la informacion
	 */
	public Banda(String track1, String pista2text, String servCode, BerTlvChain field55BER, boolean readEMV) throws VPosException {		
		// mensaje keeps its initial "". Unlike the four-argument form, the PAN is taken from
		// track2 but the BIN data comes from field 55.
		this.track1 = track1;		
		this.track2 = pista2text;
		this.serviceCode = servCode;
		this.field55 = field55BER;
		this.emvRead = readEMV;
		this.setPinblockEMV(false);		
		
		if (pista2text.indexOf('=') == -1) {
			throw new VPosException("GA");
		} else {
			int i = pista2text.indexOf('=');

			this.pan = pista2text.substring(0, i);
			if (this.pan.length() < 14) {
				throw new VPosException("GA");
			}
			this.panEnmascarado = Util.enmascararNumeroTarjeta(pan);

			this.fechaVenc = pista2text.substring(i + 1, i + 5);

			// The BIN data comes from field 55, not the PAN. pinblockSwipe is not set here.
			Object[] datos = TablaBines.getDatosBin(field55BER, servCode);
			this.tipoTarjeta = ((String) datos[0]).charAt(0);
			this.paisOrigen = (String) datos[2];
		}		
	}
	
	/**
	 * Setear manualmente a objeto BandaMagnetica, para ingresar a modo degradado el panpad
	 * 
	 * @param pan       número de la tarjeta
	 * @param fechaVcmto Fecha del vencimiento de la tarjeta. Ejemplo: "1505"
	 * @exception VPosException De ocurrir una excepción interna
	 */
	public void setDatosTrack2(String pan, String fechaVcmto) throws VPosException {
		// Same rules and track2 layout as the two-argument constructor. It overwrites track1,
		// track2, fechaVenc and emvRead, and leaves field55 as it was.
		if (pan.length() < 14) {
			throw new VPosException("GA");
		}
		try {
			int aux = Integer.parseInt(fechaVcmto.substring(2, 4));
			if (aux < 1 || aux > 12) {
				throw new VPosException("GA");
			}
		} catch (Exception e){
			throw new VPosException("GA");
		}
		this.pan = pan;
		this.panEnmascarado = Util.enmascararNumeroTarjeta(pan);
		this.fechaVenc = fechaVcmto;
		this.track1 = "0";
		this.track2 = pan + "=" + this.fechaVenc + "0000";
		Object[] datos = TablaBines.getDatosBin(pan, "0");
		this.tipoTarjeta = ((String) datos[0]).charAt(0);
		if (this.tipoTarjeta == 'I') {
			this.tipoTarjeta = 'C';
		}
		this.emvRead = false;
	}

	
	public void cancelar() throws VPosException {
		// Only field55 is cleared. If createEmptyField55 ran earlier, getFinishEMV still returns
		// that empty value.
		this.field55 = null;
	}
	
	/**
	 * @return Retorna el mensaje.
	 */
	public String getMensaje() {
		return mensaje;
	}

	/**
	 * @param mensaje El mensaje a establecer.
	 */
	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	/**
	 * @return Retorna el typeTransaction.
	 */
	public int getTypeTransaction() {
		return typeTransaction;
	}

	/**
	 * @param typeTransaction El typeTransaction a establecer.
	 */
	public void setTypeTransaction(int typeTransaction) {
		this.typeTransaction = typeTransaction;
	}

	/**
	 * Método <code>getPan</code>
	 * 
	 * @return Retorna el número del la tarjeta de la banda magnética
	 */
	public String getPan() {
		return pan;
	}

	public String getPanEnmascarado() {
		return panEnmascarado;
	}

	/**
	 * Método <code>getTrack1</code>
	 * 
	 * @return Retorna el track1 de la banda magnética
	 */
	public String getTrack1() {
		return track1;
	}

	/**
	 * Método <code>getTrack2</code>
	 * 
	 * @return Retorna el track2 de la banda magnética
	 */
	public String getTrack2() {
		return track2;
	}
	
	/**
	 * @param track2 The track2 to set.
	 */
	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	/**
	 * @param serviceCode El Service Code
	 */
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
	
	/**
	 * Método <code>getTipoTarjeta</code>
	 * 
	 * @return Retorna el tipo de tarjeta de la banda magnética
	 */
	public char getTipoTarjeta() {
		return tipoTarjeta;
	}

	public void setTipoTarjeta(char tipoTarjeta) {
		this.tipoTarjeta = tipoTarjeta;
	}

	/**
	 * Método <code>getPaisOrigen</code>
	 * 
	 * @return Retorna el país de origen de la tarjeta
	 */
	public String getPaisOrigen() {
		return paisOrigen;
	}

	public void setPaisOrigen(String paisOrigen) {
		this.paisOrigen = paisOrigen;
	}
	
	public String getFechaVenc() {
		return this.fechaVenc;
	}


	/**
	 * Método <code>getBancoEmisor</code>
	 * 
	 * @return Retorna el banco emisor
	 */
	public String getBancoEmisor() {
		return this.bancoEmisor;
	}

	/**
	 * Método <code>getCodigoSeguridad</code>
	 * 
	 * @return Retorna el codigo de seguridad
	 */
	public String getCodigoSeguridad() {
		return this.codigoSeguridad;
	}

	/**
	 * @param cvv El número CVV a establecer.
	 */
	public void setCodigoSeguridad(String cvv) {
		this.codigoSeguridad = cvv;
	}

	
	


	public String getPinblock() {
		return pinblock;
	}



	public void setPinblock(String pinblock) {
		this.pinblock = pinblock;
	}

	public String getPinpadSerial() {
		return pinpadSerial;
	}

	public void setPinpadSerial(String pinpadSerial) {
		this.pinpadSerial = pinpadSerial;
	}

	public String getPinpadAppl() {
		return pinpadAppl;
	}
	
	public void setPinpadAppl(String pinpadAppl) {
		this.pinpadAppl = pinpadAppl;
	}

	public BerTlvChain getField55() {
		return field55;
	}

	public void setField55(BerTlvChain field55) {
		this.field55 = field55;
	}

	
	
	public String getAuthID() {
		return authID;
	}



	public void setAuthID(String authID) {
		this.authID = authID;
	}



	public boolean isPinblockSwipe() {
		return pinblockSwipe;
	}



	public void setPinblockSwipe(boolean pinblockSwipe) {
		this.pinblockSwipe = pinblockSwipe;
	}



	public boolean isPinblockEMV() {
		return pinblockEMV;
	}



	public void setPinblockEMV(boolean pinblockEMV) {
		this.pinblockEMV = pinblockEMV;
	}

	/**
	 * Reads the top two bits of tag 9F27 (EMV cryptogram information): "00" AAC, "01" TC, "10"
	 * ARQC. A chain without 9F27 is treated as ARQC.
	 */
	public void setTypeApprovalTransaction(BerTlvChain field55BER) {
		if (field55BER.containsKey("9F27")) {
			String bits = Conversion.toBitString(field55BER.getTlv("9F27").getString());
			
			// Seteo si es ARQC, TC o AAC
			this.typeApprovalTransaction = bits.substring(0, 2);
			
		} else
			this.typeApprovalTransaction = "10";
		
		// Any other bit pair, such as "11", leaves typeAdvice at its previous value.
		if (this.isARQC() || this.isTC())
			this.typeAdvice = true;
		else if (this.isAAC()) {
			this.typeAdvice = false;
		}
	}


	public boolean isEmvRead() {
		return emvRead;
	}


	public void setEmvRead(boolean emvRead) {
		this.emvRead = emvRead;
	}


	public boolean isFallback() {
		return fallback;
	}


	public void setFallback(boolean fallback) {
		this.fallback = fallback;
	}



	public boolean isEmvFinish() {
		return emvFinish;
	}

/**
 * Verdadero cuando se termina de extraer la data de la EMV, se oculto la clave, se modifico el tipo de card 
 * @param emvFinish
 */
	public void setEmvFinish(boolean emvFinish) {
		this.emvFinish = emvFinish;
	}

	/**
	 * True only when fallback is set and the service code starts with '2' or '6'. A chip card read
	 * without fallback returns false.
	 */
	public boolean isEMVCard(){
		if(fallback && (this.serviceCode.startsWith("2") || this.serviceCode.startsWith("6")))
		    return true;
		else 
			return false;
	}

	public boolean isAlterSwipeChip() {
		return alterSwipeChip;
	}



	public void setAlterSwipeChip(boolean alterSwipeChip) {
		this.alterSwipeChip = alterSwipeChip;
	}
	
	public boolean isARQC() {
		return this.typeApprovalTransaction.equals("10");
	}
	
	public boolean isAAC() {
		return this.typeApprovalTransaction.equals("00");
	}
	
	public boolean isTC() {
		return this.typeApprovalTransaction.equals("01");
	}

	public int getPosEntryMode() {
		return posEntryMode;
	}

	public void setPosEntryMode(int posEntryMode) {
		this.posEntryMode = posEntryMode;
	}
	
	/**
	 * El field 55 tiene este formato de codificacion 83183A5006768,
	 * convierte el string a su representacion berTlvChain
	 * 
	 * @param field55Code La codificacion del field55 en string
	 */
	public void createField55(String field55Code, boolean parserStream) {
		// Any failure is logged and field55 is then the empty field 55, as when no chain comes.
		try {
			field55 = UtilField55.createField55(field55Code, true);
			// When parserStream is set, the input is first converted by parserStream, and
			// createChain receives the converted text.
			if (parserStream) {
				field55Code = field55.parserStream(field55Code);
			}
			// Crea la representacion en hash
			field55.createChain(field55Code);
		} catch(Exception e) {
			field55 = BerTlvChain.emptyField55();
			log.error("createField55 ", e);
		}
	}
	
	/**
	 * Por defecto cree un objeto vacio, esto es cuando se digita el PAN
	 * el field 55 es null, cuando es BANDA no se puede enviar vacio
	 * 
	 * @param byteFormat Que tipo de formato, binario o string antigos
	 */
	public void createEmptyField55(boolean byteFormat) {
		// Once emptyField55 is set, getFinishEMV returns it in preference to any later field55.
		try {
			field55 = BerTlvChain.emptyField55();
			emptyField55 = field55.getFinishField55();
		} catch(Exception e) {
			log.error("createEmptyField55 ", e);
		}
	}

	public String getNumeroSecuenciaEMV() {
		// A null field55 or a missing 5F34 tag lands in the catch and returns "".
		try {
			String numSecuenciaTag = field55.getTlv("5F34").getString();
			
			// The tag is skipped only when it is "4E50", whose ASCII is "NP". In that case the
			// previously stored number, initially "", is returned.
			if (!numSecuenciaTag.equals("4E50") || !BcdLib.hexStr_ascii(numSecuenciaTag).equalsIgnoreCase("NP"))
				numeroSecuenciaEMV = numSecuenciaTag;
			
			return numeroSecuenciaEMV;
		} catch(Exception e) {
			return "";
		}
	}

	/**
	 * Representa si es aviso positivo o negativo
	 *
	 * @param RspCode
	 */
	public boolean isPositiveAdvice(String RspCode) {
		// Positive means approved ("00") with ARQC/TC, or not approved with AAC. typeAdvice starts
		// false, so before setTypeApprovalTransaction a rejected response counts as positive.
		if (RspCode.equals("00") && typeAdvice)
			return true;
		else if (!RspCode.equals("00") && !typeAdvice)
			return true;
		else
			return false;
	}

	/**
	 * Representa el FinishEMV; si se creo un field 55 vacio lo retorna,
	 * sino retorna el del field 55 actual.
	 * @return String
	 */
	public String getFinishEMV() {
		// Without an empty field 55, this requires field55 to be non-null.
		if (emptyField55 != null)
			return emptyField55;
		else {
			return field55.getFinishField55();
		}
	}
}
