/*
 * Builds and sends a debit sale request and, for chip cards, completes the chip side afterwards.
 * The constructor copies the card data from Banda and picks the entry mode. preEnvio first
 * reverses any pending operation, then validates and totals the amount. It loads the ISO template
 * and, when the card asks for a PIN, calls preProceso to log on and get a PIN block from the
 * pinpad. It then fills the fields and bitmap bits and stores the request string. postProceso
 * reads the accounting date for some acquirers. postEnvioEMV sends the host reply back to the
 * pinpad, sends an advice and maps the response code; all steps share the inherited iso,
 * mensajeIso, banda and pinBlock fields.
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
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;

import xmlIso.XMLMessage;

public class Debito extends Financiera {
	private static final Logger log = LogManager.getLogger(Debito.class);
	/**
	 * Key index read from the logon configuration in preProceso; it is passed to the pinpad
	 * together with wk when asking for a PIN block.
	 */
	protected int pinPadIdx;
	protected String wk;
	protected String cvv2;
	protected String track1;
	protected String track2;

	protected Pinpad tarjeta;

	protected String pan;

	public Debito(String vtId, int numseq, String amount, String cedula,
			String tipoCuenta, String cvv2, Banda banda,
			ConfiguracionVP sistConfiguracion, Pinpad tarjeta)
			throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("tipoCuenta:" + tipoCuenta);
			log.debug("cvv2:..");
		}
		this.transCode = 145;
		this.tipoTxn = "00";
		this.descTxn = "Debito";
		this.authName = "0";

		this.track1 = banda.getTrack1();
		this.track2 = banda.getTrack2();
		this.pan = banda.getPan();
		this.tipoCuenta = tipoCuenta;
		this.cvv2 = cvv2;

		this.tarjeta = tarjeta;

		this.banda = banda;

		if (log.isDebugEnabled()) {
			log.debug("isEmvRead: " + (this.banda.isEmvRead() ? true : false));
			log.debug("isFallback: " + (this.banda.isFallback() ? true : false));
		}
		// Chip read sets mode "5" and fallback sets "8"; a plain swipe keeps the inherited mode,
		// which preEnvio sends as Ib022.
		if (this.banda.isEmvRead()) {
			this.mode = "5";
		} else if (banda.isFallback()) {
			this.mode = "8";
		}

	}

	@Override
	protected void preProceso() throws VPosException {
		super.preProceso();
		try {
			// When the logon setting is 0, the sale's amount, track 2, account type and auth name
			// are handed over before getLogon runs; a setting of 1 reads keys per terminal id, any
			// other value uses the shared keys.
			ConfiguracionLogon.setVtId(vtId);

			if (sistConfiguracion.getLogon() == 0) {
				ConfiguracionLogon.setAmount(amount);
				ConfiguracionLogon.setTrack2(track2);
				ConfiguracionLogon.setTipoCuenta(tipoCuenta);
				ConfiguracionLogon.setAuthName(authName);
			}
			ConfiguracionLogon.getLogon();

			if (sistConfiguracion.getLogon() == 1) {
				// A key index that isn't numeric makes parseInt throw; the general catch turns
				// that into a VPosException with the same message.
				this.pinPadIdx = Integer.parseInt(ConfiguracionLogon
						.getMkey(vtId));
				this.wk = ConfiguracionLogon.getWkey(vtId);
			} else {
				this.pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
				this.wk = ConfiguracionLogon.getWkey();
			}
		} catch (VPosException e) {
			log.error("preProceso: VPosException", e);
			throw new VPosException(e.getMessage());
		} catch (Exception e) {
			log.error("preProceso: SerialConnectionException", e);
			throw new VPosException(e.getMessage());
		}

		// The amount shown to the pinpad is the raw amount unless montoPINOnline, which preEnvio
		// totals before calling here, is positive.
		String monto1Certificado = Conversion.formatMontoEntero(amount);

		if (this.montoPINOnline > 0) {
			monto1Certificado = Conversion
					.formatMontoEntero(this.montoPINOnline.doubleValue());
		}
		try {

			// verifica si la tarjeta para esta transaccion utiliza chip
			if (banda.isEmvRead()) {
				if (banda.isPinblockEMV()) {
					pinBlock = tarjeta.onLineCVMPinBlock(this.pinPadIdx, banda,
							monto1Certificado, this.wk);
				}
			} else {
				if (banda.getTipoTarjeta() != 'V'
						&& banda.isPinblockSwipe()) {
					pinBlock = tarjeta.pinBlock(this.pinPadIdx, banda,
							monto1Certificado, this.wk);
				}
			}

		} catch (SerialConnectionException e) {
			log.error("preProceso: SerialConnectionException", e);
			throw new VPosException("BF");
		} catch (Exception e) {
			log.error("preProceso: VPosException", e);
			throw new VPosException(e.getMessage());
		}
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");

		try {
			reversarPrevia();
		} catch (VPosException e) {
			throw e;
		}
		log.info("");

		// A false result aborts with "GA"; validar can also throw "DD" or "DE" on its own.
		if (!validar()) {
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}
		// The totals are added to whatever montoPINOnline already holds. For example, with a start
		// of 0, purchase 100.00, advance 20.00, services 0 and donation 5.00, the result is
		// 125.00.
		this.montoPINOnline += this.montoCompra;
		this.montoPINOnline += this.montoAvance;
		this.montoPINOnline += this.montoServicios;

		if (DatosDonacion.getDbMontoDonacion() > 0) {
			this.montoPINOnline += DatosDonacion.getDbMontoDonacion();
		}

		// The registry record keeps the encoded PAN and the expiry date from the card.
		mensajeReg = new Mensaje(banda.getPan(), "", banda.getFechaVenc(),
				banda.getTipoTarjeta(), "", sistConfiguracion);
		mensajeReg.setCuentaSinEnm(Encode.encode(banda.getPan()));
		mensajeReg.setFechaVenc(banda.getFechaVenc());

		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
				sistConfiguracion.getRutaConf(),
				ConfiguracionVP.getVersionApp());

		if (log.isDebugEnabled()) {
			log.debug("TipoTarjeta: " + banda.getTipoTarjeta());
			log.debug("isPinblockEMV: "
					+ (banda.isPinblockEMV() ? true : false));

		}

		// pinblock
		if (banda.isPinblockSwipe() || banda.isPinblockEMV()) {
			try {
				preProceso();
				if (banda.isAAC()) {
					log.error("preEnvio: isAAC");
					throw new VPosException("AAC");
				}
				if (banda.isTC()) {
					log.error("preEnvio: isTC");
					throw new VPosException("TC");
				}
			} catch (VPosException e) {
				log.error("salida por problemas con PinBlok ", e);
				throw e;
			}
		}

		// Bit 52 follows the PIN block: it is set and filled when pinBlock is non-empty, otherwise
		// cleared. pinBlock must not be null here.
		if (pinBlock.length() > 0) {
			iso.addField(
					"PrimaryBitmap",
					xmlIso.XMLMessage.addBitmapField(
							iso.getString("PrimaryBitmap"), 52));
			iso.addField("b052", pinBlock);
		} else {
			iso.addField(
					"PrimaryBitmap",
					xmlIso.XMLMessage.removeBitmapField(
							iso.getString("PrimaryBitmap"), 52));
		}

		numSeq = obtenerSecuencia(vtId, 0);
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		// Ib003 is tipoTxn plus account type plus padding. Type "00" with account "1" gives
		// "001000", and with account "99" gives "009900", so both are six characters.
		iso.addField("Ib003", tipoTxn
				+ tipoCuenta
				+ (tipoCuenta.length() > 1 ? "00" : "000"));
		iso.addField("CID", cedula);

		iso.addField("CVV2", cvv2);

		iso.addField("b035", track2);
		iso.addField("Ib022", mode);

		// b004 carries the accumulated total unless that total is zero or montoCards is non-zero;
		// in those cases the raw amount string is sent.
		if ((montoPINOnline != 0) && (montoCards == 0)) {
			iso.addField("b004",
					Conversion.formatMontoEntero(montoPINOnline.doubleValue()));
		} else {
			iso.addField("b004", amount);
		}

		// A track 1 of "0" means there is none, so bit 45 is cleared instead of filled.
		if (track1.equals("0")) {
			iso.addField(
					"PrimaryBitmap",
					xmlIso.XMLMessage.removeBitmapField(
							iso.getString("PrimaryBitmap"), 45));
		} else {
			iso.addField("b045", track1);
		}

		if (log.isDebugEnabled()) {
			log.debug("isEmvRead: " + banda.isEmvRead());
			log.debug("getTypeTransaction: " + tarjeta.getTypeTransaction());
			log.debug("mode: " + mode);
		}
		// For chip cards, private bit 8 is cleared and bit 55 is set. Tag 9C gets "0" plus the
		// pinpad transaction type, and 9F21 gets the current time as HHmmss.
		if (banda.isEmvRead()) {
			iso.addField(
					"requestPrivateBmp",
					xmlIso.XMLMessage.removeBitmapField(
							iso.getString("requestPrivateBmp"), 8));

			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
					.getString("PrimaryBitmap"), 55));
			banda.getField55().setElementValue("9C",
					"0" + tarjeta.getTypeTransaction());
			SimpleDateFormat time = new SimpleDateFormat("HHmmss");
			banda.getField55().setElementValue("9F21",
					time.format(Calendar.getInstance().getTime()));
			try {
				// When the value of tag 5F34 is "4E50" and BcdLib reads it as "NP", the tag and
				// bit 23 are removed. Any other value is sent in b023 and kept in
				// numeroSecuenciaEMV for the advice.
				if (banda.getField55().containsKey("5F34")) {
					String tag5F34 = banda.getField55().getTlv("5F34")
							.getString();
					if (tag5F34.equals("4E50")) {
						if (BcdLib.hexStr_ascii(tag5F34)
								.equalsIgnoreCase("NP")) {
							banda.getField55().remove("5F34");
							iso.addField(
									"PrimaryBitmap",
									xmlIso.XMLMessage.removeBitmapField(iso
											.getString("PrimaryBitmap"), 23));
						} else {
							iso.addField(
									"PrimaryBitmap",
									xmlIso.XMLMessage.addBitmapField(iso
											.getString("PrimaryBitmap"), 23));
							numeroSecuenciaEMV = banda.getField55().getTlv(
									"5F34").getString();
							iso.addField("b023", numeroSecuenciaEMV);
						}
					} else {
						iso.addField(
								"PrimaryBitmap",
								xmlIso.XMLMessage.addBitmapField(iso
										.getString("PrimaryBitmap"), 23));
						numeroSecuenciaEMV = banda.getField55().getTlv("5F34")
								.getString();
						iso.addField("b023", numeroSecuenciaEMV);
					}
				}
			} catch (Exception e) {
				log.error("preEnvio: procesar Field55 Exception", e);
				throw new VPosException("EH");
			}

			iso.addField("b055", banda.getField55().getString());
		}
		// Bit 14 and the card expiry are added on every path.
		iso.addField("PrimaryBitmap", xmlIso.XMLMessage.addBitmapField(iso
				.getString("PrimaryBitmap"), 14));
		iso.addField("b014", banda.getFechaVenc());

		// Pinpad serial and application version go in private bits 43 and 44 only when non-empty.
		if (banda.getPinpadSerial().length() > 0) {
			iso.addField("requestPrivateBmp", xmlIso.XMLMessage
					.addBitmapField(iso
							.getString("requestPrivateBmp"), 43));
			iso.addField("SerialElectronico", banda.getPinpadSerial());
		}

		if (banda.getPinpadAppl().length() > 0) {
			iso.addField("requestPrivateBmp", xmlIso.XMLMessage
					.addBitmapField(iso
							.getString("requestPrivateBmp"), 44));
			iso.addField("versionAppPOS", banda.getPinpadAppl());
		}

		// An authName of "0" means none, so the field is left out.
		if (!authName.equals("0")) {
			iso.addField("authname", authName);
		}

		// A donation sets bit 58 and private bit 4 of requestPrivateBmp2, and sends the donation
		// amount.
		if (DatosDonacion.getDbMontoDonacion() > 0) {
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
					.getString("PrimaryBitmap"), 58));
			iso.addField("requestPrivateBmp2", XMLMessage.addBitmapField(iso
					.getString("requestPrivateBmp2"), 4));
			iso.addField("MontoDonacion", Conversion
					.formatMontoEntero(DatosDonacion.getMontoDonacion()));
		}
		// The edited message is stored back before the request string is built, so reqMessage
		// reflects every field set above.
		mensajeIso.setIsoCmd(iso);
		this.reqMessage = mensajeIso.getRequest();
	}

	@Override
	protected void postProceso() throws VPosException {
		super.postProceso();

		// The accounting date is taken only when "bod" is found in the lowercased acquirer name at
		// an index greater than zero.
		if (mensajeIso.getAcquirer().toLowerCase().indexOf("bod") > 0) {
			fechaContable = mensajeIso.getFechaContable();
		}
	}

	@Override
	public void postEnvioEMV() throws VPosException {
		log.info("inicio-postEnvioEMV");

		// Runs only when EMV is enabled in the configuration and the card was read by chip.
		if ((sistConfiguracion.isEMV()) && (banda.isEmvRead())) {

			Advice advice = null;
			// The defaults mean no reply: code "FF" and status 2. With a reply, "00" gives status
			// 0 and any other code gives status 1.
			String b039 = "FF";
			String b038 = "";
			int status = 2;

			if ((respMessage != null) && (banda.isEmvRead())) {

				if (log.isDebugEnabled()) {
					log.debug("mensajeIso.getRespCode():"
							+ mensajeIso.getRespCode());
				}

				// A blank response code falls back to "FF".
				b039 = (mensajeIso.getRespCode().trim().length() > 0) ? mensajeIso
						.getRespCode()
						: "FF";
				b038 = mensajeIso.getAuthid();

				if (log.isDebugEnabled()) {
					log.debug("b039:" + b039);
				}
				if (log.isDebugEnabled()) {
					log.debug("b038:" + b038);
				}

				banda.setAuthID(b038);

				if (b039.equalsIgnoreCase("00")) {
					status = 0;
				} else {
					status = 1;
				}
			}
			try {
				// The issuer's field 55 is loaded into the card only when an advice is due and the
				// reply has a non-empty b055. Otherwise the card gets an empty field 55, a timeout
				// code becomes "FF" and a merchant error becomes "05" before going to the pinpad.
				if ((generateAdvice(b039)) && ((mensajeIso.getIsoCmd().getString("b055") != null) && (mensajeIso.getIsoCmd().getString("b055").length() > 0))) {
					banda.createField55(mensajeIso.getIsoCmd().getString("b055"), false);
				} else {
					banda.createEmptyField55(true);
					if (isTimeOut(b039)) {
						b039 = "FF";
					} else {
						if (isMerchantError(b039)) {
							b039 = "05";
						}
					}
				}

				// The pinpad returns the updated card data, whose field 55 is kept. The advice is
				// only built here; it is sent in the finally block. aditionalVoucher is set when
				// the advice is not positive.
				banda = tarjeta.finishEMVTransaction(banda, b039, status);
				field55 = banda.getField55();

				advice = new Advice(vtId, 0, amount, cedula, this.banda,
						sistConfiguracion, mode, banda.isPositiveAdvice(mensajeIso.getRespCode()), b039, b038,
						numeroSecuenciaEMV, this.numSeq);
				aditionalVoucher = !banda.isPositiveAdvice(mensajeIso.getRespCode());

				// A card decline (AAC) after host approval turns the response into "05" with its
				// matching text.
				if ((banda.isAAC()) && ((mensajeIso.getRespCode().equals("00")))) {
					mensajeIso.setRespCode("05");
					mensajeIso.setDescRespuesta(TablaMensajes.getTextError(mensajeIso.getRespCode()));
				}
			} catch (SerialConnectionException e) {
				if ((mensajeIso.getRespCode().equals("00"))) {
					mensajeIso.setRespCode("VX");
					log.error("postEnvioEMV: ERROR PINPAD + RespCode = 00", e);
				} else {
					log.error("postEnvioEMV: ERROR PINPAD + RespCode <> 00", e);
				}
				return;
			} finally {
				// The card is asked to be removed if the chip flow didn't finish. The advice is
				// sent only when the response calls for one, it was built, and respCode isn't
				// "HA". Advice errors are logged, not thrown.
				if (banda.isEmvFinish() == false) {
					try {
						tarjeta.solicitarRetiroDeTarjeta();
					} catch (SerialConnectionException e) {
						log.error("postEnvioEMV: solicitarRetiroDeTarjeta - SerialConnectionException" + e);
					}
				}
				try {
					if ((generateAdvice(mensajeIso.getRespCode())) && (advice != null) && (!"HA".equals(respCode))) {
						advice.procesarAdvice();
					} else {
						advice = null;
					}
				} catch (VPosException e) {
					log.error("postEnvioEMV: ERROR EN ENVIO DE ADVICE", e);
				}

				// No reply ("FF") and codes XA or XC all end as "VZ".
				if (b039.equals("FF") || (mensajeIso.getRespCode().equals("XA"))) {
					mensajeIso.setRespCode("VZ");
				} else if ((mensajeIso.getRespCode().equals("XC"))) {
					mensajeIso.setRespCode("VZ");
				}
			}
		}
	}

	@Override
	protected boolean validar() throws VPosException {
		if (!super.validar()) {
			return false;
		}

		// A null or empty account type throws "DD". A non-numeric one makes parseInt throw
		// NumberFormatException, which is not caught here.
		if ((tipoCuenta == null) || (tipoCuenta.equals(""))) {
			throw new VPosException("DD");
		}

		// Maps the numeric account type to a label; for example "02" becomes 2, "Corriente". A
		// value of 99 is accepted and leaves tipo unchanged. A value of 6 or any unlisted value
		// throws "DE".
		switch (Integer.parseInt(tipoCuenta)) {
		case 1:
			tipo = "Ahorro";
			break;
		case 2:
			tipo = "Corriente";
			break;
		case 5:
			tipo = "Ticket en Bs.";
			break;
		case 9:
			tipo = "Ticket en Euros";
			break;
		case 4:
			tipo = "Ticket en Dolares";
			break;
		case 8:
			tipo = "Gift Card";
			break;
		case 3:
			tipo = "Credit Facility";
			break;
		case 7:
			tipo = "Puntos Lealtad";
			break;

		case 0:
			tipo = "FAL";
			break;
		case 99:
			break;
		case 6:
		default:
			throw new VPosException("DE");
		}

		// Only swiped cards check CVV2. "0" means none; any other value must be 3 or 4 characters
		// and numeric, so "12" and "12a" both fail.
		if (!banda.isEmvRead()) {
			if (!cvv2.equals("0")
					&& ((cvv2.length() < 3) || (cvv2.length() > 4))) {

				if (log.isDebugEnabled()) {
					log.debug("fin-validar:false");
				}
				return false;
			}
			try {
				Integer.parseInt(cvv2);
			} catch (NumberFormatException e) {
				log.fatal("error", e);
				return false;
			}
		}
		
		if (log.isDebugEnabled()) {
			log.debug("fin-validar:true");
		}
		return true;
	}
}
