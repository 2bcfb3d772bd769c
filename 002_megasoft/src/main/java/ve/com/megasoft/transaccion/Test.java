/*
 * Builds, sends and reads a message with transaction code 101 and type 97 that carries no amount
 * or card data. preEnvio runs reversarPrevia and then stores the request. enviar uses the timeout
 * given to the constructor for the send only. postEnvio turns the response into a code and a text.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;

import xmlIso.XMLMessage;

public class Test extends Pseudo {
	private static final Logger log = LogManager.getLogger(Test.class);

	/**
	 * Timeout for the send, parsed from the constructor argument; 0 makes enviar keep the socket's
	 * current timeout.
	 */
	int tiempoEspera;
	/**
	 * Constructor
	 * 
	 * @param timeout
	 *            tiempo de espera del socket; 0 o invalido usa el del socket
	 */
	public Test(String vtId, ConfiguracionVP sistConfiguracion, String timeout)
			throws VPosException {
		super(vtId, sistConfiguracion);
		log.info("constructor");
		if (log.isDebugEnabled()) log.debug("timeout:" + timeout);
		transCode = 101;
		tipoTxn = "97";

		try {
			// A null or non-numeric argument makes parseInt throw, so the timeout falls back to 0.
			tiempoEspera = Integer.parseInt(timeout);
		} catch (NumberFormatException e) {
			log.fatal("error", e);
			tiempoEspera = 0;
		}
	}

	@Override
	protected void preEnvio() throws VPosException {
		try {
			reversarPrevia();
		} catch (VPosException v) {
			throw v;
		}
		numSeq = obtenerSecuencia(vtId, 0);
		iso = mensajeIso.getIsoCmd();

		iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Test Merchant",
				sistConfiguracion.getRutaConf(), ConfiguracionVP
						.getVersionApp());

		// Clears bit 62 so that field 62 is left out of this request.
		iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso
				.getString("PrimaryBitmap"), 62));

		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		// The processing code is the type followed by four zeros, giving 970000.
		iso.addField("Ib003", tipoTxn + "0000");
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}

	@Override
	protected void enviar() throws VPosException {
		// Saved so that the finally block restores it even when the send fails, leaving the socket
		// as it was for later transactions.
		int timeoutSocket = socket.getTimeout();
		try {
			socket.setTimeout(tiempoEspera == 0 ? timeoutSocket : tiempoEspera);
			super.enviar();
		} catch (VPosException e) {
			log.error("enviar: VPosException", e);
			throw new VPosException(e.getMessage());
		} finally {
			socket.setTimeout(timeoutSocket);
		}
	}

	@Override
	protected void postEnvio() throws VPosException {
		if (respMessage == null) {
			log.error("postEnvio: respMessage == null");
			tracker.trackerFin(this.transCode, "VA", "0", vtId);
			throw new VPosException("VA");
		}

		respCode = mensajeIso.getRespCode();

		// Uses the host's text when it is not blank; otherwise the text comes from TablaMensajes
		// for the response code.
		if (mensajeIso.getDescRespuesta().trim().length() > 0)
			descripcionRespuesta = mensajeIso.getDescRespuesta().trim();
		else
			descripcionRespuesta = TablaMensajes.getTextError(respCode);

		// Only a response accepted by evaluarRespuestaTransaccion is tracked; any code other than
		// 00 also prints an error voucher.
		if (evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso
				.getSecuencia(), mensajeIso.getVtId())) {
			tracker.trackerFin(this.transCode, respCode, "0", vtId);
			if (!respCode.equals("00")) {
				voucherError(1, true);
			}
		}
	}
}
