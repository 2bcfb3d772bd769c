/*
 * Builds a void (transcode 163) of a sale recorded in the terminal's control file. The
 * constructors take the card read and the original sequence number. preEnvio reverses any pending
 * transaction, then has preProceso find the original record and check the card against it, asks
 * for a PIN when configured, and fills the ISO request from the recorded data and the read.
 * postEnvio drops a voided 136 sequence from the .cons consumption list, and postProceso adds
 * redemption data to the receipt message when the original was a canje. preProceso must run before
 * the amounts and the PIN are computed, since it sets amount, amountAvance and the donation
 * amount.
 */
package ve.com.megasoft.transaccion;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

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
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

import xmlIso.XMLMessage;

public class Anulacion extends Financiera {

	private static final Logger log = LogManager.getLogger(Anulacion.class);
	/**
	 * Set to 135 only by the constructor that takes noValidarArchivo; the first constructor leaves
	 * it empty.
	 */
	protected String transCodeOrig = "";
	protected String seqOrig;
	protected String cvv2;
	protected String pan = "";
	protected String digitosChequeo;
	protected boolean noValidarArchivo;
	protected String track1;
	protected String track2;
	protected String expiracion = "";
	protected char tipoTarjeta;
	protected Pinpad tarjeta = null;
	protected String cardName;
	/**
	 * Master-key slot and working key loaded by solicitarPIN from ConfiguracionLogon and passed to
	 * the pinpad to encrypt the PIN.
	 */
	protected int pinPadIdx;
	protected String wk = "";
	/**
	 * Stays empty unless solicitarPIN gets a PIN block; preEnvio adds ISO field 52 only when it is
	 * non-empty.
	 */
	protected String pinBlock = "";
	/**
	 * Filled from tag 31 only when the original record's tag 20 is canje; postProceso returns at
	 * once while it is empty.
	 */
	private String puntosCanje = "";

	/*
	 * Constructor 1 por digitos de chequeo
	 */
	public Anulacion(String vtId, int numseq, String amount, String cedula, String cvv2, Banda banda,
			ConfiguracionVP sistConfiguracion, String digitosChequeo, Pinpad tarjeta, String mode)
			throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		log.info("constructor - 1");
		if (log.isDebugEnabled()) {
			log.debug("cvv2:" + (cvv2 == null ? "null" : "***"));
			log.debug("digitosChequeo:" + digitosChequeo);
			log.debug("mode:" + mode);
		}
		this.transCode = 163;
		this.tipoTxn = "80";
		// The voided sequence is kept as text so it can be compared with the tag 8 and tag 9
		// values read from the control file.
		this.seqOrig = new Integer(numseq).toString();
		this.cvv2 = cvv2;
		this.digitosChequeo = digitosChequeo;
		this.tarjeta = tarjeta;
		this.mode = mode;
		// A void by sequence comes without a card (cheques): an empty read stands for it.
		if (banda == null)
			banda = new Banda("");
		this.banda = banda;
		if (banda != null) {
			this.pan = banda.getPan();
			this.tipoTarjeta = banda.getTipoTarjeta();
			this.track2 = banda.getTrack2();
			this.track1 = banda.getTrack1();
			this.expiracion = banda.getFechaVenc();
			this.banda = banda;
		}
		if (log.isDebugEnabled()) {
			log.debug("isEmvRead: " + this.banda.isEmvRead());
			log.debug("isFallback: " + this.banda.isFallback());
		}
		// The kind of read overrides the caller's mode: an EMV chip read forces 5 and a fallback
		// read forces 8, otherwise the given mode stays. preEnvio uses the mode to choose between
		// track fields and split PAN and expiry fields.
		if (this.banda.isEmvRead())
			this.mode = "5";
		else {
			if (this.banda.isFallback())
				this.mode = "8";
		}
	}

	/*
	 * Constructor 2 por el PAN de la banda
	 */
	public Anulacion(String vtId, int numseq, String amount, String cedula, String cvv2, Banda banda,
			ConfiguracionVP sistConfiguracion, String mode, Pinpad tarjeta, boolean noValidarArchivo)
			throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		log.info("constructor - 2");
		if (log.isDebugEnabled()) {
			log.debug("cvv2:" + (cvv2 == null ? "null" : "***"));
			log.debug("pan:" + (pan == null ? "null" : pan.length() < 4 ? pan : pan.substring(pan.length() - 4)));
			log.debug("mode:" + mode);
			log.debug("digitosChequeo:" + noValidarArchivo);
		}
		this.transCode = 163;
		this.tipoTxn = "80";
		this.seqOrig = new Integer(numseq).toString();
		this.transCodeOrig = "135";
		this.cvv2 = cvv2;
		this.noValidarArchivo = noValidarArchivo;
		this.tarjeta = tarjeta;
		this.mode = mode;
		if (banda != null) {
			this.pan = banda.getPan();
			this.tipoTarjeta = banda.getTipoTarjeta();
			this.track2 = banda.getTrack2();
			this.track1 = banda.getTrack1();
			this.expiracion = banda.getFechaVenc();
			this.banda = banda;
		}
		if (log.isDebugEnabled()) {
			log.debug("isEmvRead: " + this.banda.isEmvRead());
			log.debug("isFallback: " + this.banda.isFallback());
		}
		if (this.banda.isEmvRead())
			this.mode = "5";
		else {
			if (this.banda.isFallback())
				this.mode = "8";
		}
	}

	/**
	 * Scans the control file for the record whose tag 8 equals seqOrig. When that record is a 136
	 * whose sequence is listed in the .adj file, the search goes on from the next line using tag
	 * 9, so a later record carrying the original sequence in tag 9 supplies the data instead. If
	 * no record matches or the file can't be read, numSeq is set to 0 and GA is raised.
	 */
	@Override
	protected void preProceso() throws VPosException {
		String file = this.sistConfiguracion.getPath();
		String tag = "8";
		boolean found = false;
		file = ArchivoControl.nombreArchivo(this.sistConfiguracion, this.vtId);

		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));

			String registro;
			while (((registro = in.readLine()) != null) && (!found)) {

				if (Util.tagMessage(registro, tag).equals(this.seqOrig)) {
					found = true;
					// These values are overwritten if the search moves on to tag 9 and matches
					// again.
					this.amount = Util.tagMessage(registro, "5");
					String transcode = Util.tagMessage(registro, "1");
					this.idMesero = Util.tagMessage(registro, "28");
					if (transcode.equals("136")) {
						Map<String, String> ajuste = new HashMap<String, String>();
						UtilFile.initArchivo(file + ".adj", ajuste);
						if (ajuste.containsKey(this.seqOrig)) {
							tag = "9";
							found = false;
						}
					}

					if (found) {
						// Records with transcode 131 skip the card checks. All others need a
						// non-empty pan whose obtenerPan form equals tag 3. With datosAdicionales
						// on and digitosChequeo given (constructor 2 has none), the last four
						// digits must also equal it, so pan needs at least four characters.
						if (!transcode.equals("131")) {
							if (this.pan.equals("")) {
								log.error("preProceso: pan vacio");
								throw new VPosException("MJ");
							}
							if (!Util.tagMessage(registro, "3").equals(obtenerPan(this.pan))) {
								this.numSeq = 0;
								log.error("preProceso: pan no registrado");
								throw new VPosException("MJ");
							}
							if (this.sistConfiguracion.isDatosAdicionales() && this.digitosChequeo != null
									&& !this.digitosChequeo.equals(this.pan.substring(this.pan.length() - 4))) {
								log.error("preProceso: digitos de chequeo no coinciden");
								throw new VPosException("MI");
							}
						}
						this.cardName = Util.tagMessage(registro, "4");
						this.mensajeReg = new Mensaje(Encode.decode(Util.tagMessage(registro, "3")),
								Util.tagMessage(registro, "6"), this.seqOrig, Util.tagMessage(registro, "10"),
								this.expiracion, Util.tagMessage(registro, "1"), Util.tagMessage(registro, "16"),
								Util.tagMessage(registro, "17"), Util.tagMessage(registro, "18"),
								Util.tagMessage(registro, "19"), Util.tagMessage(registro, "20"));
						this.mensajeReg.setCuentaSinEnm(Util.tagMessage(registro, "6"));
						if (transcode.equals("180")) {
							this.mensajeReg.setTipoCuentaCards(Util.tagMessage(registro, "31"));
						}
						this.tipo = Util.tagMessage(registro, "7");
						// Cash-advance sales 197 and 198 carry the advance in tag 27 and the
						// commission in tag 35; all other sales get 0.00, so preEnvio always has
						// an advance amount to add.
						if (transcode.equals("197") || transcode.equals("198")) {
							this.amountAvance = Util.tagMessage(registro, "27");
							this.amountComision = Util.tagMessage(registro, "35");
						} else {
							this.amountAvance = "0.00";
						}
						if (Util.tagMessage(registro, "20").equalsIgnoreCase("canje")) {
							this.puntosCanje = Util.tagMessage(registro, "31");
						}

						// The donation amount lives in static DatosDonacion state, so it is set to
						// 000 when tag 36 is blank rather than keeping a value from an earlier
						// transaction.
						if (Util.tagMessage(registro, "36").trim().length() > 0)
							DatosDonacion.setMontoDonacion(Util.tagMessage(registro, "36"));
						else
							DatosDonacion.setMontoDonacion("000");
					}
				}
			}
			if (!found) {
				this.numSeq = 0;
				log.error("preProceso: transaccion no registrada");
				throw new VPosException("GA");
			}
		} catch (IOException e) {
			this.numSeq = 0;
			log.error("preProceso: IOException", e);
			throw new VPosException("GA");
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException eFin) {
			}
		}
	}

	/**
	 * The order of steps matters. The pending reversal goes first, and preProceso must fill amount
	 * and amountAvance before montoPINOnline is summed. montoPINOnline must exist before
	 * solicitarPIN formats it for the pinpad. Only after validar passes is a new sequence taken
	 * and the request built.
	 */
	@Override
	protected void preEnvio() throws VPosException {
		try {
			reversarPrevia();
		} catch (VPosException vpe) {
			this.numSeq = 0;
			log.error("preProceso: reversar VPosException", vpe);
			throw new VPosException(vpe.getMessage());
		}
		try {
			preProceso();

			this.montoCompra = Conversion.formatMontoDouble(this.amount);
			this.montoAvance = Conversion.formatMontoDouble(this.amountAvance);

			// PIN amount is purchase plus advance plus donation, e.g. 100.00 + 0.00 + 5.00 gives
			// 105.0.
			this.montoPINOnline = Double
					.valueOf(this.montoCompra.doubleValue() + this.montoAvance.doubleValue() + DatosDonacion.getDbMontoDonacion());

		} catch (Exception e) {
			log.error("preProceso: reversar VPosException", e);
			throw new VPosException(e.getMessage());
		}
		try {
			if ((this.sistConfiguracion.isDatosAdicionales())
					&& ((this.banda.isPinblockSwipe()) || (this.banda.isPinblockEMV())))
				solicitarPIN();
			if ((this.tarjeta != null) && (this.banda != null) && (this.banda.isEmvRead())
					&& (!this.banda.isEmvFinish())) {
				this.tarjeta.solicitarRetiroDeTarjeta();
			}
		} catch (SerialConnectionException e) {
			log.error("salida por problemas con PinBlok ", e);
			throw new VPosException(e);
		} catch (VPosException e) {
			log.error("salida por problemas con PinBlok ", e);
			throw e;
		} finally {
			// The chip session is marked finished even when the PIN or card-removal step throws.
			this.banda.setEmvFinish(true);
		}
		if (!validar()) {
			this.numSeq = 0;
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}
		this.numSeq = obtenerSecuencia(this.vtId, 0);

		this.iso = this.mensajeIso.getIsoCmd();

		this.iso = this.mensajeIso.agregarInfoTranscode(this.transCode, this.iso, "Anulacion",
				this.sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());

		this.iso.addField("SeqNum", this.numSeq);

		this.iso.addField("vtId", this.vtId);

		this.iso.addField("Ib003", this.tipoTxn + "0000");

		this.iso.addField("SeqNumX", this.seqOrig);

		this.iso.addField("Ib022", this.mode);

		this.iso.addField("CID", this.cedula);

		this.iso.addField("CVV2", this.cvv2);
		// Modes other than 0, 8 and 5 send the PAN and the expiry separately, so track2 must hold
		// them joined by '_'. For example, A_B gives b002 A and b014 B; a track2 without '_' makes
		// substring throw.
		if ((!this.mode.equals("0")) && (!this.mode.equals("8")) && (!this.mode.equals("5"))) {
			this.iso.addField("PrimaryBitmap",
					XMLMessage.addBitmapField(this.iso.getString("PrimaryBitmap"), 2));

			this.iso.addField("PrimaryBitmap",
					XMLMessage.addBitmapField(this.iso.getString("PrimaryBitmap"), 14));

			this.iso.addField("PrimaryBitmap",
					XMLMessage.removeBitmapField(this.iso.getString("PrimaryBitmap"), 35));

			this.iso.addField("PrimaryBitmap",
					XMLMessage.removeBitmapField(this.iso.getString("PrimaryBitmap"), 45));

			this.iso.addField("b002", this.track2.substring(0, this.track2.indexOf('_')));

			this.iso.addField("b014", this.track2.substring(this.track2.indexOf('_') + 1));
		} else {
			this.iso.addField("b035", this.track2);
			// A track1 equal to "0" is treated as absent: bit 45 is cleared instead of sending it.
			if (this.track1.equals("0"))
				this.iso.addField("PrimaryBitmap",
						XMLMessage.removeBitmapField(this.iso.getString("PrimaryBitmap"), 45));
			else {
				this.iso.addField("b045", this.track1);
			}
		}
		if (this.pinBlock.length() > 0) {
			this.iso.addField("PrimaryBitmap",
					XMLMessage.addBitmapField(this.iso.getString("PrimaryBitmap"), 52));

			this.iso.addField("b052", this.pinBlock);
		}

		// An EMV read never sends track 1, and bit 8 of the private bitmap is cleared as well.
		if (this.banda.isEmvRead()) {
			this.iso.addField("PrimaryBitmap",
					XMLMessage.removeBitmapField(this.iso.getString("PrimaryBitmap"), 45));
			this.iso.addField("requestPrivateBmp", XMLMessage
					.removeBitmapField(this.iso.getString("requestPrivateBmp"), 8));
		}

		// Pinpad serial and application version set private bitmap bits 43 and 44 only when the
		// read supplied them.
		if (this.banda.getPinpadSerial().length() > 0) {
			this.iso.addField("requestPrivateBmp",
					XMLMessage.addBitmapField(this.iso.getString("requestPrivateBmp"), 43));

			this.iso.addField("SerialElectronico", this.banda.getPinpadSerial());
		}

		if (this.banda.getPinpadAppl().length() > 0) {
			this.iso.addField("requestPrivateBmp",
					XMLMessage.addBitmapField(this.iso.getString("requestPrivateBmp"), 44));

			this.iso.addField("versionAppPOS", this.banda.getPinpadAppl());
		}

		this.mensajeIso.setIsoCmd(this.iso);

		this.reqMessage = this.mensajeIso.getRequest();
	}

	/**
	 * Loads the keys for this terminal and asks the pinpad for a PIN block over montoPINOnline. An
	 * EMV read with the online-PIN flag uses the chip call, and a Visa ('V') card on that path
	 * also gets account type 3. Otherwise a non-Visa card with the swipe flag uses the swipe call,
	 * and a Visa card gets type 3 and no PIN. VPosException and serial failures are rethrown as
	 * VPosException with the same message.
	 */
	protected void solicitarPIN() throws VPosException {
		if (log.isDebugEnabled())
			log.debug("solicitarPIN: inicio");
		try {
			ConfiguracionLogon.setVtId(this.vtId);
			// With logon mode 0 the logon needs the transaction data, so it is set before
			// getLogon; mode 1 keeps keys per terminal and reads them by vtId.
			if (this.sistConfiguracion.getLogon() == 0) {
				ConfiguracionLogon.setAmount(Conversion.formatMontoEntero(this.amount));
				ConfiguracionLogon.setTrack2(this.track2);
				ConfiguracionLogon.setTipoCuenta(this.tipoCuenta);
				ConfiguracionLogon.setAuthName(this.authName);
			}
			ConfiguracionLogon.getLogon();

			if (this.sistConfiguracion.getLogon() == 1) {
				// The master-key index is stored as text; a non-numeric value throws
				// NumberFormatException, which is not caught here.
				this.pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(this.vtId));
				this.wk = ConfiguracionLogon.getWkey(this.vtId);
			} else {
				this.pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
				this.wk = ConfiguracionLogon.getWkey();
			}
			String monto1Certificado = Conversion.formatMontoEntero(this.montoPINOnline.doubleValue());
			if ((this.banda.isEmvRead()) && (this.banda.isPinblockEMV())) {
				if (this.banda.getTipoTarjeta() == 'V')
					this.tipoCuenta = "3";
				this.pinBlock = this.tarjeta.onLineCVMPinBlock(this.pinPadIdx, this.banda,
						monto1Certificado, this.wk);

			} else if (this.banda.getTipoTarjeta() != 'V') {
				if (this.banda.isPinblockSwipe())
					this.pinBlock = this.tarjeta.pinBlock(this.pinPadIdx, this.banda,
							monto1Certificado, this.wk);
			} else
				this.tipoCuenta = "3";
		} catch (VPosException e) {
			log.error("solicitarPIN: VPosException", e);
			throw new VPosException(e.getMessage());
		} catch (SerialConnectionException e) {
			log.error("preProceso: SerialConnectionException", e);
			throw new VPosException(e.getMessage());
		}
	}

	@Override
	protected void postEnvio() throws VPosException {
		super.postEnvio();

		this.mensajeIso.setCardName(this.cardName);

		String transcode = null;
		String file = ArchivoControl.nombreArchivo(this.sistConfiguracion, this.vtId);

		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));

			String registro;
			while ((registro = in.readLine()) != null) {
				if (Util.tagMessage(registro, "8").equals(this.seqOrig)) {
					transcode = Util.tagMessage(registro, "1");
					break;
				}
			}

		} catch (IOException e) {
			log.error("postEnvio: IOException", e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException eFin) {
			}
		}

		if ((transcode != null) && (transcode.equals("136"))) {
			IniFile listConsumos = new IniFile(file + ".cons");

			String registro = listConsumos.getString("consumos", "seqs", "").trim();
			// Removes seqOrig from the pipe-separated seqs list, in which every entry ends in '|'.
			// Trace: list 12|34|56| and seqOrig 34 give index 3 (the added leading '|' shifts the
			// match back by one), index1 5, and result 12|56|. A last entry lacking its trailing
			// '|' is not found, and nothing is written.
			int index = ("|" + registro).indexOf("|" + this.seqOrig + "|");
			int index1 = registro.indexOf("|", index);
			if (index >= 0) {
				registro = registro.substring(0, index) + registro.substring(index1 + 1);
				listConsumos.setString("consumos", "seqs", registro);

				listConsumos.flush();
			}
		}
	}

	/**
	 * Only a void of a redemption changes the registry message: it records the amount and points,
	 * with difference and discount set to zero.
	 */
	@Override
	protected void postProceso() throws VPosException {
		if (this.puntosCanje.length()==0)
			return;
		this.mensajeReg.setNombrePrograma("Canje");
		this.mensajeReg.setMonto(Conversion.formatMontoEntero(this.amount));
		this.mensajeReg.setMontoCanje(puntosCanje);
		this.mensajeReg.setMontoDiferencia(Conversion.formatMontoString("0"));
		this.mensajeReg.setMontoDescuento(Conversion.formatMontoString("0"));
	}
}
