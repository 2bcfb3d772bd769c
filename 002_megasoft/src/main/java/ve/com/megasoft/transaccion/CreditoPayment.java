/*
 * Builds and sends a card credit request from magnetic-stripe data. preEnvio first reverses any
 * earlier pending transaction, then validates and aborts with error "GA" on failure. It then sums
 * the amounts to send, fills a Mensaje record and the ISO command, and stores the request in
 * reqMessage. postProceso adds the accounting date for responses from some acquirers. validar adds
 * CVV rules on top of the inherited checks, but only for cards not read by EMV.
 */
package ve.com.megasoft.transaccion;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;

import xmlIso.XMLMessage;

public class CreditoPayment extends Financiera {

	private static final Logger log = LogManager.getLogger(CreditoPayment.class);
	protected int pinPadIdx;
	protected String wk, cvv2, track1, track2;
	protected Pinpad tarjeta;
	protected String pan;
	/**
	 * An empty plan leaves tipo_promocion and private field 26 out of the request.
	 */
	protected String plan = "";

	public CreditoPayment(String vtId,
	          int numseq,
	          String amount,
	          String cvv2,
	          String cedula,
	          String authId,
	          Banda banda,
	          ConfiguracionVP sistConfiguracion,
	          String plan,
	          String mode) throws VPosException {
		
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		
			
		log.info("cnstructor");
		
		if (log.isDebugEnabled()) {
			log.debug("authId:" + authId);
			log.debug("banda:" + banda);
			log.debug("plan:" + plan);
			log.debug("mode:" + mode);
		}
		transCode = 141;
		tipoTxn = "00";
		descTxn = "Credito";
		
		// The track copies are taken once, here; b014 in preEnvio uses this copy of track 2.
		track1 = banda.getTrack1();
		track2 = banda.getTrack2();
		tipoCuenta = "";
		
		this.cvv2 = cvv2;
		this.banda = banda;
		this.plan = plan;
		this.mode = mode;

	}// fin constructor

	protected void preEnvio() throws VPosException {
		try {
			// The reversal runs before anything is built, and any failure there stops the send.
			reversarPrevia();
		} catch (VPosException e) {
			throw e;
		}
		if (!validar()) {
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}

		// Example: purchase 100.00, services 10.00, cash advance 20.00 and donation 5.00 give
		// 135.00. Services and donation count only when positive; the cash advance is always
		// added.
		montoPINOnline = montoCompra;

		if (montoServicios > 0) {
			montoPINOnline = montoPINOnline + montoServicios;
		}
		montoPINOnline = montoPINOnline + montoAvance;

		if (DatosDonacion.getDbMontoDonacion() > 0) {
			montoPINOnline = montoPINOnline + DatosDonacion.getDbMontoDonacion();
		}

		mensajeReg = new Mensaje(banda.getPan(), "", banda.getFechaVenc(),
		        banda.getTipoTarjeta(), "", sistConfiguracion);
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

		// Takes a new sequence number for the terminal and puts it in SeqNum.
		numSeq = obtenerSecuencia(vtId, 0);
		iso.addField("SeqNum", numSeq);

		iso.addField("vtid", vtId);
		// Processing code = tipoTxn + account type + "000"; an empty tipoCuenta falls back to "3",
		// so the default is "003000".
		iso.addField("Ib003", new StringBuffer().append(tipoTxn).append(
		        tipoCuenta.equals("") ? "3" : tipoCuenta).append("000")
		        .toString());
		iso.addField("Ib022", mode);

		iso.addField("CID", cedula);
		iso.addField("CVV2", cvv2);

		// The summed amount is sent only when it is non-zero and there are no card or service
		// amounts; otherwise the raw amount string goes in b004.
		if ((montoPINOnline.doubleValue() != 0) && (montoCards.doubleValue() == 0) && (montoServicios.doubleValue() == 0)) {
			iso.addField("b004", Conversion.formatMontoEntero(montoPINOnline.doubleValue()));	
		} else {
			iso.addField("b004", amount);
		}	


		if (log.isDebugEnabled()) {
			log.debug("isEmvRead: " + banda.isEmvRead());
			log.debug("mode: " + mode);
		}

		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 2));
		// Track 2 must contain '_'. The text before the first '_' becomes field 2, and the text
		// after it becomes field 14, while fields 35 and 45 are removed from the bitmap. Without
		// '_', substring throws.
		iso.addField("b002", banda.getTrack2().substring(0, banda.getTrack2().indexOf('_')));
		iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 35));
		iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 14));
		iso.addField("b014", track2.substring(track2.indexOf('_') + 1));

		if (!plan.equals("")) {
			NumberFormat formatter = new DecimalFormat("00");
			// Pads the plan to two digits, e.g. "6" becomes "06"; a non-numeric plan throws
			// NumberFormatException.
			plan = formatter.format(new Integer(plan));
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso
			        .getString("requestPrivateBmp"), 26));
			iso.addField("tipo_promocion", plan);
		}

		// An authName of "0" leaves the authname field out.
		if (!authName.equals("0")) {
			iso.addField("authname", authName);
		}

		// A donation turns on bit 58 and private bit 4, and it is sent in whole-number form.
		if (DatosDonacion.getDbMontoDonacion() > 0) {
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
			        .getString("PrimaryBitmap"), 58));
			iso.addField("requestPrivateBmp2", XMLMessage
			        .addBitmapField(iso.getString("requestPrivateBmp2"), 4));

			iso.addField("MontoDonacion", Conversion
			        .formatMontoEntero(DatosDonacion.getMontoDonacion()));
		}

		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}// fin preEnvio

	protected void postProceso() throws VPosException
	{
		super.postProceso();
		// The acquirer name is matched ignoring case; any name containing "bod" takes its
		// accounting date from the response.
		if (mensajeIso.getAcquirer().toLowerCase().indexOf("bod")>=0)
		{
			fechaContable = mensajeIso.getFechaContable();
		}
	}//fin postProceso
	

	protected boolean validar() throws VPosException {
		if (!super.validar()) {
			return false;
		}
		// EMV-read cards skip the CVV checks entirely.
		if (!banda.isEmvRead()) {
			// A CVV fails when it differs from the configured CVV value and is shorter than 3 or
			// longer than 4 characters.
			if (!cvv2.equals(sistConfiguracion.CVV) && ((cvv2.length() < 3) || (cvv2
			        .length() > 4))) {
				if (log.isDebugEnabled())
					log.debug("fin-validar:false");
				return false;
			}

			/**
			 * Verifica si el cvv contiene caracteres que no
			 * sean numeros.
			 */
			try {
				// This parse runs for every non-EMV card, including when cvv2 equals the
				// configured value, so any non-digit text fails here.
				Integer.parseInt(cvv2);
			} catch (NumberFormatException e) {
				log.fatal("error", e);

				return false;
			}
		}
		if (log.isDebugEnabled())
			log.info("fin-validar:true");
		return true;
	}
}
