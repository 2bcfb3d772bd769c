/*
 * Builds a void with transcode 161 and type 02 for a transaction recorded in the terminal's
 * control file, using an empty card read. preEnvio reverses any pending transaction, then runs
 * preProceso to find and check the original record. After validar passes, it takes a new sequence
 * number and fills a short ISO request with the original sequence in SeqNumX. postEnvio sets the
 * card name on the ISO message before the base class runs.
 */
package ve.com.megasoft.transaccion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

import xmlIso.XMLMessage;

public class Anulacion161 extends Financiera {

	private static final Logger log = LogManager.getLogger(Anulacion161.class);
	protected String seqOrig;
	protected String cvv2;
	protected String pan = "";
	/**
	 * Compared with the last four characters of pan in preProceso when datosAdicionales is on.
	 */
	protected String digitosChequeo;
	protected String track2;
	protected String expiracion = "";
	protected char tipoTarjeta;
	protected Pinpad tarjeta = null;
	protected Banda banda = null;
	protected String cardName;
	protected String pinBlock = "0";

	/*
	 * Constructor 1 sin PAN
	 */
	public Anulacion161(String vtId, int numseq, String amount, String cedula, String cvv2,
			ConfiguracionVP sistConfiguracion, String mode) throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		log.info("constructor - 1");
		if (log.isDebugEnabled()) {
			log.debug("cvv2:" + (cvv2 == null ? "null" : "***"));
			log.debug("mode:" + mode);
		}
		// With no PAN given, pan stays empty, so preProceso raises MJ for every original whose
		// transcode is not 131.
		this.transCode = 161;
		this.tipoTxn = "02";
		this.seqOrig = new Integer(numseq).toString();
		this.cvv2 = cvv2;
		this.mode = mode;
		this.banda = new Banda("");
	}

	/*
	 * Constructor 2 por PAN y digitos de chequeo
	 */
	public Anulacion161(String vtId, int numseq, String amount, String cedula, String cvv2, String pan,
			ConfiguracionVP sistConfiguracion, String mode, String digitosChequeo) throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		log.info("constructor - 2");
		if (log.isDebugEnabled()) {
			log.debug("cvv2:" + (cvv2 == null ? "null" : "***"));
			log.debug("pan:" + (pan == null ? "null" : pan.length() < 4 ? pan : pan.substring(pan.length() - 4)));
			log.debug("mode:" + mode);
			log.debug("digitosChequeo:" + digitosChequeo);
		}
		this.transCode = 161;
		this.tipoTxn = "02";
		this.seqOrig = new Integer(numseq).toString();
		this.cvv2 = cvv2;
		this.pan = pan;
		this.mode = mode;
		this.digitosChequeo = digitosChequeo;
		this.banda = new Banda("");
	}

	/**
	 * Runs the base class check first, then builds the control file path itself: path, then vtId
	 * and a separator when the configuration is activated, then archivosControl, vtId and .txt.
	 * The search matches tag 8 and moves to tag 9 when a 136 sequence appears in the .adj file.
	 */
	@Override
	protected void preProceso() throws VPosException {
		super.preProceso();
		String file = this.sistConfiguracion.getPath();
		String tag = "8";
		boolean found = false;
		if (this.sistConfiguracion.isActivada())
			file = file + this.vtId + File.separator;
		file = file + "archivosControl" + File.separator + this.vtId + ".txt";

		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));

			String registro;
			while (((registro = in.readLine()) != null) && (!found)) {

				if (Util.tagMessage(registro, tag).equals(this.seqOrig)) {
					found = true;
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
					} else if ((transcode.equals("181")) && (tag.equals("9"))) {
						this.seqOrig = Util.tagMessage(registro, "8");
					}
					if (found) {
						if (!transcode.equals("131")) {
							if (this.pan.equals("")) {
								log.error("preProceso: pan vacio");
								throw new VPosException("MJ");
							}
							if (!Util.tagMessage(registro, "3").equals(obtenerPan(this.pan))) {
								this.numSeq = 0;
								log.error("preProceso: pan diferente");
								throw new VPosException("MJ");
							}
							// With datosAdicionales on, digitosChequeo must be given and pan must
							// be at least four characters long; a mismatch with pan's last four
							// digits raises MI.
							if (this.sistConfiguracion.isDatosAdicionales()
									&& !this.digitosChequeo.equals(this.pan.substring(this.pan.length() - 4))) {
								log.error("preProceso: digitos de chequeo diferentes");
								throw new VPosException("MI");
							}
						}
						this.mensajeReg = new Mensaje(Encode.decode(Util.tagMessage(registro, "3")),
								Util.tagMessage(registro, "6"), this.seqOrig, Util.tagMessage(registro, "10"),
								this.expiracion, Util.tagMessage(registro, "1"), Util.tagMessage(registro, "16"),
								Util.tagMessage(registro, "17"), Util.tagMessage(registro, "18"),
								Util.tagMessage(registro, "19"), Util.tagMessage(registro, "20"));

						this.tipo = Util.tagMessage(registro, "7");
					}
				}
			}

			// No match, or a read error below, leaves numSeq at 0 and raises GA.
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
			} catch (IOException ffie) {
				log.error("preProceso: finally IOException", ffie);
			}
		}
	}

	/**
	 * No PIN, track or entry-mode fields are sent here; only sequence, terminal, processing code
	 * and original sequence are added to the transcode template.
	 */
	@Override
	protected void preEnvio() throws VPosException {
		try {
			reversarPrevia();
		} catch (VPosException vpe) {
			this.numSeq = 0;
			log.error("preEnvio: reversar VPosException", vpe);
			throw new VPosException(vpe.getMessage());
		}
		preProceso();
		if (!validar()) {
			this.numSeq = 0;
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}
		this.numSeq = obtenerSecuencia(this.vtId, 0);
		try {
			this.iso = this.mensajeIso.getIsoCmd();
			this.iso = this.mensajeIso.agregarInfoTranscode(this.transCode, this.iso, "Anulacion",
					this.sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
			this.iso.addField("SeqNum", this.numSeq);
			this.iso.addField("vtid", this.vtId);
			// The processing code is tipoTxn followed by four zeros, giving 020000.
			this.iso.addField("Ib003", this.tipoTxn + "0000");
			this.iso.addField("SeqNumX", this.seqOrig);

			this.mensajeIso.setIsoCmd(this.iso);
			this.reqMessage = this.mensajeIso.getRequest();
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

		} catch (VPosException ve) {
			log.error("preEnvio:  VPosException", ve);
			throw new VPosException(ve.getMessage());
		}
	}

	@Override
	protected void postEnvio() throws VPosException {
		this.mensajeIso.setCardName(this.cardName);
		super.postEnvio();
	}
}
