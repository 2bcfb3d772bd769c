/*
 * Builds and sends the pre-authorization void request (transaction code 162, type "82") and, for
 * chip cards, finishes the EMV flow after the host answers. The constructors copy card data from
 * the Banda and pick the entry mode: "5" for a chip read, "8" for a fallback read, otherwise the
 * caller's mode. preEnvio then settles any pending reversal and validates. It fills the register
 * message and assembles the ISO fields, choosing track data, a manual PAN or EMV field 55 by mode
 * and card state. postEnvioEMV hands the host answer to the pinpad, may send an Advice and
 * normalizes the response code.
 */
package ve.com.megasoft.transaccion;

import b2b.util.BcdLib;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;

import xmlIso.XMLMessage;

/**
 * Anulacion Preautorizacion
 */
public class AnulacionPreautorizacion extends Financiera {

	private static final Logger log = LogManager.getLogger(AnulacionPreautorizacion.class);
	
	// atributos relacionados a la etiqueta ISO
	protected String seqOrig;
	protected String cvv2;

	// atributos relacionados a la lectora
	protected String pan = "";
	protected String digitosChequeo;
	protected String track1;
	protected String track2;
	protected String expiracion = "";
	protected char tipoTarjeta;
	/**
	 * Pinpad used by the EMV steps of preEnvio and postEnvioEMV; only the pinpad constructor sets
	 * it, so it stays null after the other one.
	 */
	protected Pinpad tarjeta = null;
	protected Banda banda = null;
	protected String cardName;
	/**
	 * Starts as "0", meaning no PIN block; preEnvio adds field 52 only when it holds any other
	 * value.
	 */
	protected String pinBlock = "0";
	/**
	 * Taken from authId and sent as the CodigoControl ISO field.
	 */
	protected String codigoDeControl;

	/**
	 * Constructor: version con pinpad
	 */
	public AnulacionPreautorizacion(String vtId, int seqNum, String monto, String cedula, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, String digitosChequeo, Pinpad tarjeta, String mode, String authId) throws VPosException {

		super(vtId, seqNum, monto, cedula, sistConfiguracion);
		
		log.info("constructor");
		
		if(log.isDebugEnabled()) {
			// Card codes are logged only through enmascarar, so a present value shows as "****".
			log.debug("cvv2:" + enmascarar(cvv2));
			log.debug("digitosChequeo:" + digitosChequeo);
			log.debug("mode:" + mode);
			log.debug("authId:" + authId);
		}	

		// inicializar campos propios de la operacion
		transCode = 162;
		tipoTxn = "82";

		// datos de entrada

		seqOrig = (new Integer(seqNum)).toString();
		this.cvv2 = cvv2;
		this.tarjeta = tarjeta;
		this.mode = mode;
		codigoDeControl = authId;
		

		// Without a Banda the card fields keep their defaults; preEnvio and postEnvioEMV read
		// banda directly, so both need it set.
		if (banda != null) {
			// datos relacionados a la banda magnetica
			pan = banda.getPan();
			tipoTarjeta = banda.getTipoTarjeta();
			track2 = banda.getTrack2();
			track1 = banda.getTrack1();
			expiracion = banda.getFechaVenc();
			this.banda = banda;
		}
		
		if (log.isDebugEnabled() && this.banda != null) {
			log.debug("isEmvRead: " + this.banda.isEmvRead());
			log.debug("isFallback: " + this.banda.isFallback());
		}
			
					
		// Card state overrides the caller's mode: a chip read forces "5" and a fallback read
		// forces "8". Only when neither holds does the given mode stand, and preEnvio uses it to
		// choose between track data and a manual PAN.
		if (this.banda != null && this.banda.isEmvRead()) {			
			this.mode = "5";
		} else if (banda != null && banda.isFallback()) {
			this.mode = "8";
		}		
	}

	/**
	 * Constructor: version sin pinpad
	 */
	public AnulacionPreautorizacion(String vtId, int seqNum, String monto, String cedula, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, String digitosChequeo, String mode, String authId) throws VPosException {
		// Same setup as the pinpad constructor, except that tarjeta is left null.
		super(vtId, seqNum, monto, cedula, sistConfiguracion);
		
		log.info("constructor - 2");
		
		if(log.isDebugEnabled()) {
			log.debug("cvv2:" + enmascarar(cvv2));
			log.debug("digitosChequeo:" + digitosChequeo);
			log.debug("mode:" + mode);
			log.debug("authId:" + authId);
		}
		// inicializar campos propios de la operacion

		transCode = 162;
		tipoTxn = "82";

		// datos de entrada
		seqOrig = (new Integer(seqNum)).toString();
		this.cvv2 = cvv2;
		this.mode = mode;
		this.codigoDeControl = authId;

		if (banda != null) {
			// datos relacionados a la banda magnetica
			pan = banda.getPan();
			tipoTarjeta = banda.getTipoTarjeta();
			track2 = banda.getTrack2();
			track1 = banda.getTrack1();
			expiracion = banda.getFechaVenc();
			this.banda = banda;
		}
				
		if (log.isDebugEnabled() && this.banda != null) {
			log.debug("isEmvRead: " + this.banda.isEmvRead());
			log.debug("isFallback: " + this.banda.isFallback());
		}
		
		if (this.banda != null && this.banda.isEmvRead()) {			
			this.mode = "5";
		} else if (banda != null && banda.isFallback()) {
			this.mode = "8";
		}
		
	}

	/**
	 * Masks values for logs. Null, empty and "0" (the no-value marker checked for track1 and
	 * pinBlock) pass unchanged, so the log still shows absence; anything else becomes "****", e.g.
	 * "123" -> "****".
	 */
	private static String enmascarar(String valor) {
		if (valor == null || valor.length() == 0 || valor.equals("0")) {
			return valor;
		}
		return "****";
	}

	/**
	 * preEnvio: cargar iso
	 */
	@Override
	protected void preEnvio() throws VPosException {

		// 0. Reversar previa
		try {
			// A pending reversal is settled before this request takes a new sequence number; its
			// error is rethrown carrying only the message.
			reversarPrevia();
		} catch (VPosException e) {
			log.error("preProceso: reversar VPosException", e);
			throw new VPosException(e.getMessage());
		}

		// 1. Validacion
		if (!validar()) {
			log.error("preEnvio: validar = false");
			// Failed validation stops the send with code "GA" before any ISO field is built.
			throw new VPosException("GA");
		}

		// 2. Carga de informacion del cliente
		mensajeReg = new Mensaje(banda.getPan(), // Tarjeta
				"", // cliente
				seqOrig, // referencia
				"", // codigo autorizacion
				expiracion, // Fecha de expiracion
				"135", // codigo respuesta
				String.valueOf(banda.getTipoTarjeta()), // tipoCuenta
				authId, "", "", "");
		mensajeReg.setCuentaSinEnm(Encode.encode(banda.getPan()));

		
		// 3. Construir ISO
		

		// SeqNum
		numSeq = obtenerSecuencia(vtId, 0);

		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Anulacion Preautorizacion", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		// The processing code is the type plus four zeros: "82" -> "820000".
		iso.addField("Ib003", tipoTxn + "0000");
		// SeqNumX carries the constructor's seqNum (seqOrig), while SeqNum holds the fresh one
		// from obtenerSecuencia.
		iso.addField("SeqNumX", seqOrig);
		iso.addField("Ib022", mode);
		iso.addField("CID", cedula);
		iso.addField("CVV2", cvv2);
		// Separators are stripped, so "1.234,50" is sent as "123450".
		iso.addField("b004", amount.replaceAll("[\\.,]", ""));

		iso.addField("CodigoControl", codigoDeControl);

		// PAN
		if (mode.equals("0") || mode.equals("8") || mode.equals("5")) {
			// Modes "0", "8" and "5" send track 2 in field 35. Track 1 goes in field 45 unless it
			// is "0", the marker for no track 1, in which case bit 45 is cleared.
			iso.addField("b035", track2);
			if (log.isDebugEnabled()) {
				log.debug("track1:" + enmascarar(track1));
			}
			if (track1.equals("0")) {
				iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
			} else {
				iso.addField("b045", track1);
			}
		} else {
			// Any other mode expects track2 as PAN and expiry joined by '_'.
			// "4000123412341234_2512" gives b002 "4000123412341234" and b014 "2512"; bits 2 and 14
			// are set and bits 35 and 45 cleared. Without a '_', indexOf returns -1 and substring
			// throws.
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 2));
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 14));
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 35));
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
			iso.addField("b002", track2.substring(0, track2.indexOf('_')));
			iso.addField("b014", track2.substring(track2.indexOf('_') + 1));

		}

		// PINBLOCK
		if (log.isDebugEnabled()) {
			log.debug("pinBlock:" + enmascarar(pinBlock));
		}
		if (!pinBlock.equals("0")) {
			// pinBlock
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 52));
			iso.addField("b052", pinBlock);
		}

		// EMV
		if (log.isDebugEnabled()) {
			log.debug("banda.isEmvRead():" + banda.isEmvRead());
		}
		// For a chip read, track 1 (bit 45) and private bit 8 are removed and the chip data goes
		// in field 55 instead. Tag 9C gets the pinpad transaction type with a leading "0".
		if (banda.isEmvRead()) {
			// Se remueven bitmaps
			// Track1
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
			iso.addField("requestPrivateBmp", XMLMessage.removeBitmapField(iso.getString("requestPrivateBmp"), 8));

			// Se ponen campos adicionales
			// 1.- Campo 55
			// 1.1- tipo de Transaccion
			banda.getField55().setElementValue("9C", "0" + tarjeta.getTypeTransaction());

			// 1.2- Hora
			SimpleDateFormat time = new SimpleDateFormat("HHmmss");
			// Tag 9F21 gets the current local time as HHmmss, e.g. 14:05:09 -> "140509".
			banda.getField55().setElementValue("9F21", time.format(Calendar.getInstance().getTime()));

			try {
				if (banda.getField55().containsKey("5F34")) {
					// Agregando campo 23 y sub_campo 5F34
					String tag5F34 = banda.getField55().getTlv("5F34").getString();
					// Tag 5F34 is dropped, together with bit 23, when its value is "4E50", whose
					// ASCII form the second test checks is "NP". Any other value is sent as field
					// 23 and kept in numeroSecuenciaEMV for the Advice built in postEnvioEMV.
					if (tag5F34.equals("4E50") && BcdLib.hexStr_ascii(tag5F34).equalsIgnoreCase("NP")) {
						banda.getField55().remove("5F34");
						iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 23));
					} else {
						iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 23));
						numeroSecuenciaEMV = banda.getField55().getTlv("5F34").getString();
						iso.addField("b023", numeroSecuenciaEMV);
					}
				}

			} catch (Exception e) {
				log.error("preEnvio: procesar Field55 Exception", e);
				// Any error while reading or editing field 55 aborts with code "EH".
				throw new VPosException("EH");
			}

			// Field 55 is serialized after the 9C, 9F21 and 5F34 edits, so the request carries
			// them.
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 55));
			iso.addField("b055", banda.getField55().getString());
		}

		// TARJETA+PINPAD+SERIAL
		if(banda.getPinpadSerial().length() > 0) { 
			// Pinpad serial and application version go in private bits 43 and 44, each only when
			// non-empty.
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 43));
			iso.addField("SerialElectronico",banda.getPinpadSerial());
		}
		if(banda.getPinpadAppl().length() > 0) {
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"),44));
			iso.addField("versionAppPOS",banda.getPinpadAppl());
		}

		// Storing the edited command back before getRequest makes the request carry every field
		// set above.
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}

	/**
	 * postEnvioEMV: procesar
	 */
	@Override
	public void postEnvioEMV() throws VPosException {
		// Runs only when EMV is enabled in the configuration and the card was read by chip.
		if (sistConfiguracion.isEMV() && banda.isEmvRead()) {
			if(log.isDebugEnabled()) {
				log.debug("emv");
			}
			Advice advice = null;

			// status tells the pinpad how the host answered: 2 with no response, 0 for "00", 1 for
			// any other code. b039 stays "FF" when there is no response or the code is blank.
			int status = 2;
			
			String b039 = "FF";
			String b038 = "";

			if (respMessage != null && banda.isEmvRead()) {
				if(log.isDebugEnabled()) {
					log.debug("mensajeIso.getRespCode():" + mensajeIso.getRespCode());
				}
				b039 = (mensajeIso.getRespCode().trim().length() > 0) ? mensajeIso.getRespCode() : "FF";
				b038 = mensajeIso.getAuthid();
				banda.setAuthID(b038);
				if (b039.equalsIgnoreCase("00")) 
					{status = 0;}
				else 
					{status = 1;}
			}

			try {

				// When generateAdvice accepts the code and the host returned field 55, that data
				// is loaded into the card. Otherwise field 55 is emptied, a timeout code becomes
				// "FF" and a merchant-error code becomes "05" before the pinpad finishes.
				if (generateAdvice(b039) && mensajeIso.getIsoCmd().getString("b055") != null && mensajeIso.getIsoCmd().getString("b055").length() > 0) {
					banda.createField55(mensajeIso.getIsoCmd().getString("b055"), false);
				} else {
					banda.createEmptyField55(true);
					if (isTimeOut(b039)) {
						b039 = "FF";
					} else if (isMerchantError(b039)) {
						b039= "05";
					}
				}
				if(log.isDebugEnabled()) {
					log.debug("b039:"+b039);
					log.debug("b038:"+b038);
				}

				// Terminar transaccion
				banda = tarjeta.finishEMVTransaction(banda, b039,status);
		
				// finishEMVTransaction returns the updated Banda; its field 55 is kept, and the
				// Advice is built with b039, b038, the EMV sequence number and numSeq.
				field55 = banda.getField55();

				advice = new Advice(vtId, 0, amount, cedula, banda, sistConfiguracion, mode, banda.isPositiveAdvice(mensajeIso.getRespCode()), b039, b038, numeroSecuenciaEMV, numSeq);

				// An extra voucher is requested when the card's advice result for the host code is
				// not positive.
				aditionalVoucher = !banda.isPositiveAdvice(mensajeIso.getRespCode());

				// If the card ends with an AAC while the host approved with "00", the code becomes
				// "05".
				if (banda.isAAC() && mensajeIso.getRespCode().equals("00")) {
					mensajeIso.setRespCode("05");
				}
			} catch (SerialConnectionException e) {
				// A pinpad error after host approval turns "00" into "VX"; any other code is kept
				// and only logged.
				if (mensajeIso.getRespCode().equals("00")) {
					mensajeIso.setRespCode("VX");
					log.error("postEnvioEMV: ERROR PINPAD + RespCode = 00", e);
				} else {
					log.error("postEnvioEMV: ERROR PINPAD + RespCode <> 00", e);
				}
			} finally {
				// Card removal is requested whenever the EMV flow did not finish, and its pinpad
				// error is ignored so the advice step still runs.
				if (!banda.isEmvFinish()) {
					try {
						tarjeta.solicitarRetiroDeTarjeta();
					} catch (SerialConnectionException e) {
					}
				}
				try {
					// The Advice is sent only if it was built, generateAdvice accepts the final
					// code and respCode is not "HA". A send failure is logged and does not change
					// the code.
					if (generateAdvice(mensajeIso.getRespCode()) && advice != null && !"HA".equals(respCode)) {
						advice.procesarAdvice();
					} else {
						advice = null;
					}
				} catch (VPosException e) {
					log.error("postEnvioEMV: ERROR EN ENVIO DE ADVICE", e);
				}

				// No response ("FF") and the codes "XA" and "XC" all end as "VZ".
				if (b039.equals("FF") || mensajeIso.getRespCode().equals("XA") || mensajeIso.getRespCode().equals("XC")) {
					mensajeIso.setRespCode("VZ");
				}
			}
		}
	}
}
