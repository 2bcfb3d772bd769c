/*
 * Runs a financial transaction with code 196 and type 06 for a card read by swipe, chip, chip
 * fallback or keyed entry. preProceso gets the key index and working key from ConfiguracionLogon
 * and asks the pinpad for a PIN block. preEnvio runs a prior reversal, validates, adds up the
 * amounts and sets bitmap bits and fields according to mode and card data. postEnvioEMV uses the
 * host's answer to finish the chip transaction and may send an Advice. Fields such as banda,
 * pinBlock, mode, montoPINOnline and numeroSecuenciaEMV carry state from one step to the next.
 */
package ve.com.megasoft.transaccion;

import b2b.util.BcdLib;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.EMVTypeTransaction;
import ve.com.megasoft.util.Encode;

import xmlIso.XMLMessage;

public class VisaElectron extends Financiera {
	private static final Logger log = LogManager.getLogger(VisaElectron.class);

	/**
	 * Pinpad key index parsed from ConfiguracionLogon in preProceso; wk holds the working key
	 * paired with it.
	 */
	protected int pinPadIdx;

	protected String wk;
	protected String cvv2;
	protected String track1;
	protected String track2;
	protected Pinpad tarjeta;
	protected String pan;
	protected String plan = "";

	/**
	 * Constructor de la clase VisaElectron
	 */
	public VisaElectron(String vtId, int numseq, String amount, String cvv2,
			String cedula, String tipoCuenta, String authId, Banda banda,
			ConfiguracionVP sistConfiguracion, Pinpad tarjeta)
			throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		log.info("cnstructor");
		if (log.isDebugEnabled()) {
			log.debug("amount:" + amount);
			log.debug("cvv2:****");
			log.debug("banda:" + banda);
			log.debug("tipoCuenta:" + tipoCuenta);
		}
		transCode = 196;
		tipoTxn = "06";
		descTxn = "Visa Electron";
		authId = "0";

		this.tipoCuenta = tipoCuenta;
		this.track1 = banda.getTrack1();
		this.track2 = banda.getTrack2();
		this.cvv2 = cvv2;
		this.banda = banda;
		this.tarjeta = tarjeta;
		// Chip reads set mode 8 when the read is a fallback and 5 otherwise; other reads keep the
		// inherited mode.
		if (this.banda.isEmvRead()) {
			if (banda.isFallback())
				mode = "8";
			else
				mode = "5";
		}
	}

	@Override
	protected void preProceso() throws VPosException {
		super.preProceso();
		try {
			ConfiguracionLogon.setVtId(vtId);
			// With logon set to 0, card data is given to ConfiguracionLogon before getLogon runs.
			if (sistConfiguracion.getLogon() == 0) {
				ConfiguracionLogon.setAmount(amount);
				ConfiguracionLogon.setTrack2(track2);
				ConfiguracionLogon.setTipoCuenta(tipoCuenta);
				ConfiguracionLogon.setAuthName(authName);
			}
			ConfiguracionLogon.getLogon();
			// Logon 1 looks up keys per terminal id; any other value uses the global keys. A
			// non-numeric index fails parseInt, and the generic catch turns it into a
			// VPosException.
			if (sistConfiguracion.getLogon() == 1) {
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(vtId));
				wk = ConfiguracionLogon.getWkey(vtId);
			} else {
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
				wk = ConfiguracionLogon.getWkey();
			}
		} catch (VPosException e1) {
			log.error("preProceso: VPosException", e1);
			throw new VPosException(e1.getMessage());
		} catch (Exception e) {
			log.error("preProceso: SerialConnectionException", e);
			throw new VPosException(e.getMessage());
		}
		String monto1Certificado = Conversion.formatMontoEntero(amount);
		// The amount shown for PIN entry becomes the total from preEnvio when that total is
		// positive.
		if (montoPINOnline > 0) {
			monto1Certificado = Conversion.formatMontoEntero(montoPINOnline.doubleValue());
		}
		try {
			// A chip read asks for an online CVM PIN block only when the card requires one, and a
			// swipe only when isPinblockSwipe is set. Otherwise pinBlock is left as it was.
			if (banda.isEmvRead()) {
				if (banda.isPinblockEMV()) {
					pinBlock = tarjeta.onLineCVMPinBlock(pinPadIdx, banda,
							monto1Certificado, wk);
				}
			} else {
				if (banda.isPinblockSwipe()) {
					pinBlock = tarjeta.pinBlock(pinPadIdx, banda,
							monto1Certificado, wk);	
				} 
			} 
			return;

		} catch (SerialConnectionException e) {
			log.error("preProceso: SerialConnectionException", e);
			throw new VPosException(e.getMessage());
		} catch (Exception e) {
			log.error("preProceso: VPosException", e);
			throw new VPosException(e.getMessage());
		}
	}

	@Override
	protected void preEnvio() throws VPosException {
		try {
			reversarPrevia();
		} catch (VPosException v) {
			throw v;
		}

		// Validation failure aborts with code GA before any message is built.
		if (!validar()) {
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}
		// PIN total is purchase plus positive services plus advance plus positive donation. For
		// example, 100 + 0 + 20 + 5 gives 125.
		montoPINOnline = montoCompra;
		if (montoServicios > 0)
			montoPINOnline += montoServicios;
		montoPINOnline += montoAvance;
		if (DatosDonacion.getDbMontoDonacion() > 0)
			montoPINOnline += DatosDonacion.getDbMontoDonacion();

		// Se crea el mensaje de registro
		mensajeReg = new Mensaje(banda.getPan(), "", banda.getFechaVenc(),
				banda.getTipoTarjeta(), "", sistConfiguracion);
		// The register message stores the PAN in encoded form.
		mensajeReg.setCuentaSinEnm(Encode.encode(banda.getPan()));
		mensajeReg.setFechaVenc(banda.getFechaVenc());

		iso = mensajeIso.getIsoCmd();

		iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
				sistConfiguracion.getRutaConf(), ConfiguracionVP
						.getVersionApp());
		if (log.isDebugEnabled()) {
			log.debug("TipoTarjeta: " + banda.getTipoTarjeta());
			log.debug("isPinblockEMV: " + banda.isPinblockEMV());
		}
		// For card type T needing a PIN, the PIN is taken here; a card result of AAC or TC stops
		// the request with that code.
		if ((banda.getTipoTarjeta() == 'T')
				&& (banda.isPinblockSwipe() || (banda.isPinblockEMV()))){
			try{
				preProceso();
				if(banda.isAAC()){
					log.error("preEnvio: isAAC");
					throw new VPosException("AAC");
				}				
				if(banda.isTC()){
					log.error("preEnvio: isTC");
					throw new VPosException("TC");
				}
				
			}catch(VPosException e){
				log.error("salida por problemas con PinBlok ",e);
				throw e;
			}
		}
		// Bit 52 and b052 are sent only when a PIN block exists; otherwise bit 52 is cleared.
		if (pinBlock.length() > 0) {
			// Se agrega el Campo de PinBlock
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(
					iso.getString("PrimaryBitmap"), 52));
			iso.addField("b052", pinBlock);
			
		} else {
			iso.addField("PrimaryBitmap", XMLMessage
					.removeBitmapField(iso.getString("PrimaryBitmap"),
							52));
		}

		numSeq = obtenerSecuencia(vtId, 0);
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		// A blank account type defaults to 3, so the code is 063000; type 1 gives 061000.
		iso.addField(
				"Ib003",
				tipoTxn + (tipoCuenta.equals("") ? "3" : tipoCuenta) + "000");
		iso.addField("Ib022", mode);
		iso.addField("CID", cedula);
		iso.addField("CVV2", cvv2);

		// The original amount is sent when the total is 0 or a cards or services amount is set;
		// otherwise the formatted total is sent. For example, a purchase of 100 plus an advance of
		// 20 gives 120.
		if (montoPINOnline == 0 || montoCards != 0 || montoServicios != 0) {
			iso.addField("b004", amount);
		} else {
			iso.addField("b004", Conversion
					.formatMontoEntero(montoPINOnline.doubleValue()));
		}

		if (log.isDebugEnabled()) {
			log.debug("isEmvRead: " + banda.isEmvRead());
			log.debug("mode: " + mode);
		}

		// Chip reads start with bit 45 and private bit 8 cleared; a chip read with a track1 other
		// than "0" sets b045 again below.
		if (banda.isEmvRead()) {
			iso.addField("PrimaryBitmap", XMLMessage
					.removeBitmapField(iso
							.getString("PrimaryBitmap"), 45));

			iso.addField("requestPrivateBmp", XMLMessage
					.removeBitmapField(iso
							.getString("requestPrivateBmp"), 8));

			// Pseudo transactions skip field 55. Others get tag 9C set to 0 plus the type and tag
			// 9F21 set to the current HHmmss time.
			if (tarjeta.getTypeTransaction() != EMVTypeTransaction.PSEUDO_TRANSACTION) {
				banda.getField55().setElementValue("9C",
						"0" + tarjeta.getTypeTransaction());

				SimpleDateFormat time = new SimpleDateFormat("HHmmss");
				banda.getField55().setElementValue("9F21",
						time.format(Calendar.getInstance().getTime()));
				try {

					if (banda.getField55().containsKey("5F34")) {
						String tag5F34 = banda.getField55().getTlv("5F34")
								.getString();
						// When tag 5F34 holds the value tested here, it is dropped and bit 23 is
						// cleared. Otherwise it goes in b023 and is kept in numeroSecuenciaEMV for
						// the Advice.
						if (tag5F34.equals("4E50")
								&& BcdLib.hexStr_ascii(tag5F34).equalsIgnoreCase(
										"NP")) {
							banda.getField55().remove("5F34");
							iso.addField(
									"PrimaryBitmap",
									XMLMessage.removeBitmapField(iso
											.getString("PrimaryBitmap"),
											23));
						} else {
							iso.addField("PrimaryBitmap", XMLMessage
									.addBitmapField(iso
											.getString("PrimaryBitmap"),
											23));
							numeroSecuenciaEMV = banda.getField55().getTlv(
									"5F34").getString();
							iso.addField("b023", numeroSecuenciaEMV);
						}
					}
				} catch (Exception ex) {
					log.error("preEnvio: procesar Field55 Exception", ex);
					// Any failure while handling field 55 ends the request with code EH.
					throw new VPosException("EH");
				}

				// se actualiza el campo 55
				iso.addField("PrimaryBitmap", XMLMessage
						.addBitmapField(iso
								.getString("PrimaryBitmap"), 55));
				iso.addField("b055", banda.getField55().getString());

			}
			// Chip mode 5 sends track2 as b035; a track1 of "0" means no track1, so bit 45 is
			// cleared.
			if (mode.equals("5")) {
				iso.addField("b035", track2);
				if (track1.equals("0"))
					iso.addField("PrimaryBitmap", XMLMessage
							.removeBitmapField(iso
									.getString("PrimaryBitmap"), 45));
				else
					iso.addField("b045", track1);
			}
		} else {
			// Swipe and fallback send the tracks the same way; any other mode is keyed entry,
			// where track2 holds "PAN_expiry".
			if (mode.equals("0") || mode.equals("8")) {
				iso.addField("b035", track2);
				if (track1.equals("0"))
					iso.addField("PrimaryBitmap", XMLMessage
							.removeBitmapField(iso
									.getString("PrimaryBitmap"), 45));
				else
					iso.addField("b045", track1);
			} else {

				iso.addField("PrimaryBitmap", XMLMessage
						.addBitmapField(iso.getString("PrimaryBitmap"),
								2));
				// Keyed entry sends the text before '_' as b002 and clears bits 35 and 45; track2
				// 1234_5678 gives b002 1234.
				iso.addField("b002", banda.getTrack2().substring(0,
						banda.getTrack2().indexOf('_')));
				iso
						.addField(
								"PrimaryBitmap",
								XMLMessage
										.removeBitmapField(iso
												.getString("PrimaryBitmap"),
												35));
				iso
						.addField(
								"PrimaryBitmap",
								XMLMessage
										.removeBitmapField(iso
												.getString("PrimaryBitmap"),
												45));

			}
		}

		// Bit 14 is always set. Keyed entry takes the text after '_', so 1234_5678 gives 5678; the
		// other modes use the card's expiry.
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
				.getString("PrimaryBitmap"), 14));

		if ((!mode.equals("0")) && (!mode.equals("5")) && (!mode.equals("8"))) {
			iso.addField("b014", track2.substring(track2
					.indexOf('_') + 1));
		} else {
			iso.addField("b014", banda.getFechaVenc());
		}

		// Pinpad serial and application version are sent in private bits 43 and 44 only when they
		// are not empty.
		if (banda.getPinpadSerial().length() > 0) {
			iso.addField("requestPrivateBmp", XMLMessage
					.addBitmapField(iso
							.getString("requestPrivateBmp"), 43));
			iso.addField("SerialElectronico", banda.getPinpadSerial());
		}

		if (banda.getPinpadAppl().length() > 0) {
			iso.addField("requestPrivateBmp", XMLMessage
					.addBitmapField(iso
							.getString("requestPrivateBmp"), 44));
			iso.addField("versionAppPOS", banda.getPinpadAppl());
		}
		// An authName of "0" means none, and the field is left out.
		if (!authName.equals("0"))
			iso.addField("authname", authName);

		// A positive donation sets bit 58 and private bit 4 of the second private bitmap and adds
		// its amount.
		if (DatosDonacion.getDbMontoDonacion() > 0) {
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
					.getString("PrimaryBitmap"), 58));
			iso.addField("requestPrivateBmp2", XMLMessage.addBitmapField(iso
					.getString("requestPrivateBmp2"), 4));
			iso.addField("MontoDonacion", Conversion
					.formatMontoEntero(DatosDonacion.getMontoDonacion()));
		}

		mensajeIso.setIsoCmd(iso);

		// The request is taken after setIsoCmd so that it holds all the fields set above.
		reqMessage = mensajeIso.getRequest();
	}

	@Override
	protected void postProceso() throws VPosException {
		super.postProceso();
		// Sets the card name after the parent's post-processing has run.
		mensajeIso.setCardName("Visa_Electron");
	}

	@Override
	/**
	 * Este metodo se llama luego de recibir la respuesta del host, el cual podria requerir aviso al chip
	 */
	public void postEnvioEMV() throws VPosException {
		log.info("postEnvioEMV: inicio");
		// Runs only when EMV is enabled and the card was read by chip.
		if (sistConfiguracion.isEMV() && banda.isEmvRead()) {
			if (log.isDebugEnabled()) log.debug("emv");
			Advice advice = null;
			// The defaults FF and status 2 stand for no host answer; with a response, a blank code
			// becomes FF, 00 gives status 0 and any other code gives status 1.
			int status = 2;
			String b039 = "FF";
			String b038 = "";
			// Si la transaccion llego hasta el host y fue procesada por el
			// mismo (Aprobada o Declinada)
			if (respMessage != null && banda.isEmvRead()) {
				if (log.isDebugEnabled()) log.debug("emv");
				b039 = (mensajeIso.getRespCode().trim().length() > 0 ? mensajeIso
						.getRespCode()
						: "FF");
				if (log.isDebugEnabled()) log.debug("b039:" + b039);
				b038 = mensajeIso.getAuthid();
				banda.setAuthID(b038);
				if (b039.equalsIgnoreCase("00"))
					status = 0;
				else
					status = 1;
			}
			try {
				// Si algo salio mal en el proceso EMV (desconexion con el chip,
				// host no respondio, etc.), se
				// actua en consecuencia
				// Se construyo previamente el campo 55? y la transaccion fue
				// positiva en el host?
				// Si se cumplen la condicion, no se crea un field 55 sino que
				// se completa el mismo
				if (generateAdvice(b039)
						&& mensajeIso.getIsoCmd().getString(
								"b055") != null
						&& mensajeIso.getIsoCmd().getString(
								"b055")
								.length() > 0) {

					// When generateAdvice accepts the code and the request carried b055, field 55
					// is rebuilt from it. Otherwise it starts empty, a timeout is mapped to FF and
					// a merchant error to 05.
					banda.createField55(mensajeIso.getIsoCmd().getString(
							"b055"), false);

				} else {

					banda.createEmptyField55(true);

					// Seteamos los tag
					if (log.isDebugEnabled()) log.debug("b039:" + b039);
					if (isTimeOut(b039)) {
						if (log.isDebugEnabled()) log.debug("timeout");
						b039 = "FF";
					} else if (isMerchantError(b039)) {
						if (log.isDebugEnabled()) log.debug("merchant error");
						b039 = "05";
					}
				}

				// Finaliza la transaccion con la respuesta correspondiente
				// (posible advice?)
				banda = tarjeta.finishEMVTransaction(banda, b039, status);
				// Keeps the chip's final field 55 after finishEMVTransaction.
				field55 = banda.getField55();

				// Se Prepara la informacion de advice
				advice = new Advice(vtId, 0, amount, cedula, banda,
						sistConfiguracion, mode, banda.isPositiveAdvice(mensajeIso.getRespCode()),
						b039, b038, numeroSecuenciaEMV, numSeq);

				// An extra voucher is needed whenever the card's advice is not positive for the
				// host code.
				aditionalVoucher = !banda.isPositiveAdvice(mensajeIso.getRespCode());
				
				// Se evalua si la transaccion fue AAC
				if(banda.isAAC() && mensajeIso.getRespCode().equals("00")){					
					if (log.isDebugEnabled()) log.debug("aac");
					mensajeIso.setRespCode("05");
				}	
			} catch (SerialConnectionException e) {
				// A pinpad failure after a host approval turns the code into VX; other codes are
				// kept.
				if (mensajeIso.getRespCode().equals("00")) {
					mensajeIso.setRespCode("VX");
					log.error("postEnvioEMV: ERROR PINPAD + RespCode = 00", e);
				} else {
					log.error("postEnvioEMV: ERROR PINPAD + RespCode <> 00", e);
				}
			} finally {
				// Asks for card removal when the chip transaction did not finish; a failure here
				// is only logged.
				if (!banda.isEmvFinish())
					try {
						tarjeta.solicitarRetiroDeTarjeta();
					} catch (SerialConnectionException e) {
						log.error("postEnvioEMV: solicitarRetiroDeTarjeta - SerialConnectionException"
									+ e);
					}
				// SE EVALUA SI se debe enviar el ADVICE
				try {
					// The advice is sent only if it was built, generateAdvice accepts the final
					// code and respCode is not HA. Send errors are logged and not thrown.
					if (generateAdvice(mensajeIso.getRespCode()) && advice != null&&!"HA".equals(respCode)) {
						if (log.isDebugEnabled()) log.debug("procesar advice");
						advice.procesar();
					} else {
						if (log.isDebugEnabled()) log.debug("sin advice");
						advice = null;
					}
				} catch (VPosException e) {
					log.error("postEnvioEMV: ERROR EN ENVIO DE ADVICE", e);
				}
				// No host answer, or code XA or XC, ends with code VZ.
				if (b039.equals("FF") || mensajeIso.getRespCode().equals("XA")
						|| mensajeIso.getRespCode().equals("XC")) {
					if (log.isDebugEnabled()) log.debug("respuesta error");
					mensajeIso.setRespCode("VZ");

				}
			}
		}
	}

	@Override
	protected boolean validar() throws VPosException {
		// The parent's checks run first, and their failure wins.
		if (!super.validar())
			return false;

		// Only non-chip reads check cvv2: "0" means no value, and any other value must have 3 or 4
		// characters and parse as an integer, so 12a fails.
		if (!banda.isEmvRead())
			if (!cvv2.equals("0") && (cvv2.length() < 3 || cvv2.length() > 4)) {
				if (log.isDebugEnabled()) log.debug("fin-validar:false");
				return false;
			}else {
				try {
					Integer.parseInt(cvv2);
				} catch (NumberFormatException e) {
					log.fatal("error", e);
					return false;
				}
			}

		if (log.isDebugEnabled()) log.info("fin-validar:true");
		return true;
	}

	

}
