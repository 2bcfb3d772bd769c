/*
 * Sends a payment made by an alternative payment method through the Financiera send cycle. The
 * caller passes a reference and a method type code. The constructor fixes the request data,
 * preEnvio checks the type against configuration and builds the ISO request, and postEnvio reads
 * the answer. When a first send fails or is declined, the payment is appended as an encoded line
 * to a pending-payments file for the terminal instead of throwing. A non-zero sequence number from
 * the caller marks a resend, and its failures throw. preEnvio must run before postEnvio because it
 * sets reenvio.
 */
package ve.com.megasoft.transaccion;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class PagoOtrosMedios extends Financiera {
	private static final Logger log = LogManager.getLogger(PagoOtrosMedios.class);

	protected String reference = "";

	protected String[] respOtrosMedios;

	protected String descripcionMedio;
	
	/**
	 * Set in preEnvio when the caller supplied a non-zero sequence. postEnvio then throws on a
	 * missing or rejected answer instead of recording a pending payment, and it also accepts X5 as
	 * an approval.
	 */
	private boolean reenvio = false;
	
	/**
	 * Code thrown by preEnvio when validar fails: GA when the parent check fails, DJ when the type
	 * has no configured description.
	 */
	private String error = "GA";
	/**
	 * Valores para param 
	 * [0] reference
	 * [1] tipo
	 * @param param
	 * @throws VPosException
	 */
	public PagoOtrosMedios(String vtId, int numseq, String amount, String cedula, ConfiguracionVP sistConfiguracion, String[] param) throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		log.info("constructor");
		if(log.isDebugEnabled()) log.debug("parametrosAdicionales:" + param);
		mode = "99";
		
		procCompleto = false;
		registrarNoRev = true;
	
		numSeq = numseq;
		// An empty cedula or reference is sent as "0", so neither the ISO fields nor the
		// space-separated pending line carries an empty token.
		this.cedula = (cedula.equals("")) ? "0" : cedula;
		reference = param[0];
		reference = (reference.equals("")) ? "0" : reference;
		// param must hold at least two entries. Trimming removes the padding so the configuration
		// lookup in validar can match the type.
		tipo = param[1].trim(); //Viene con relleno de espacio
		
	}

	public void preEnvio() throws VPosException {

		if (!validar())
			throw new VPosException(error);

		mensajeReg = new Mensaje("", "");
		mensajeReg.setTranscode(transCode);
		try {
			// Zero draws a fresh sequence from configuration. Any other value reuses the caller's
			// number and marks the send as a resend.
			if (numSeq != 0)
				reenvio = true;
			else
				numSeq = obtenerSecuencia(vtId, 0);
			
			iso = mensajeIso.getIsoCmd();
			iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Pago otros medios detalle", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
			iso.addField("SeqNum", numSeq);
			iso.addField("vtid", vtId);
			// The processing code is tipoTxn followed by 6000; for example, tipoTxn "42" gives
			// "426000".
			iso.addField("Ib003", tipoTxn+"6000");
			iso.addField("CID", cedula);
			iso.addField("b004", amount);
			iso.addField("Ref", reference);
			iso.addField("MedioPago", tipo);
			mensajeIso.setIsoCmd(iso);
			reqMessage = mensajeIso.getRequest();
		} catch (VPosException e) {
			log.fatal("error", e);
			// An EB error is rethrown without writing a pending payment. Every other failure is
			// recorded first and then rethrown with the same message.
			if (e.getMessage().equals("EB")) {}
			else {
				registrarPagoPendiente();
			}
			throw new VPosException(e.getMessage());
		}

	}

	protected void postEnvio() throws VPosException {

		if (respMessage == null) {
			tracker.trackerFin(transCode, "VA", "0", vtId);
			if(log.isDebugEnabled()) log.debug("reenvio:"+reenvio);
			if (reenvio) {
				log.error("postEnvio: respMessage nulo");
				throw new VPosException("VA");
			} else
				registrarPagoPendiente();
			
		} else {
			
			// The configured method description replaces the card name in the response message.
			mensajeIso.setCardName(descripcionMedio);
			
			respCode = mensajeIso.getRespCode();
			tracker.trackerFin(transCode, respCode, "0", vtId);

			descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso.getAcquirer(), "");

			if (evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId())) {

				authName = mensajeIso.getAcquirer();
				mensajeReg.setTipo(tipo);
				if(log.isDebugEnabled()) log.debug("respCode:"+respCode);
				if(log.isDebugEnabled()) log.debug("reenvio:"+reenvio);
				// Approval needs 00, or X5 on a resend. Any other code in an accepted answer
				// leaves transaccionAprobada unset and records nothing pending.
				if (respCode.equals("00") || (respCode.equals("X5") && reenvio)) {
					transaccionAprobada = true;
					authId = mensajeIso.getAuthid();
					lote = mensajeIso.getBatchNum();
					registrarMontoTxn();
				}
			} else {
				if(log.isDebugEnabled()) log.debug("reenvio:"+reenvio);
				if (reenvio) {
					log.error("postEnvio: transaccion rechazada y no reenvio");
					throw new VPosException(respCode);
				}else
					registrarPagoPendiente();
				
			}
		}
	}

	protected boolean validar() throws VPosException {

		if (!super.validar())
			return false;

		// An empty description means the type is not configured, and the payment is refused with
		// DJ.
		descripcionMedio = sistConfiguracion.getOtrosMedios(tipo);
		if (descripcionMedio.equals("")) {
			error = "DJ";
			return false;
		}

		return true;
	}
	
	private void registrarPagoPendiente() throws VPosException {
		
		// With activation on, the file sits in a per-terminal folder. For vtId 01 the path is
		// path, then 01, then archivosControl/pagos_01.txt.
		String file = sistConfiguracion.getPath();
		if(sistConfiguracion.isActivada())
			file += vtId + File.separator;
		file += "archivosControl"+File.separator+"pagos_"+vtId+".txt";
		
		// Seven space-separated fields are written in fixed order: transCode, vtId, numSeq,
		// amount, cedula, reference, tipo.
		String pago = transCode + " " + vtId + " " + numSeq + " " + amount + " " + cedula + " " + reference + " "+tipo;
		
		pago = Encode.encode(pago);
		UtilFile.writeFile(file, true, pago+Util.NEWLINE, "");
	}
}
