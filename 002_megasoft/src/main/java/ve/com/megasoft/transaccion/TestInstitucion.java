/*
 * Builds and reads a message with transaction code 103 and type 97 that passes the constructor's
 * payment value in the AuthName field. Unlike Test, it runs no prior reversal, keeps the bitmap
 * unchanged, sets no timeout of its own and fills no response text.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

public class TestInstitucion extends Pseudo {
	private static final Logger log = LogManager.getLogger(TestInstitucion.class);

	protected String payment;
	/**
	 * Constructor
	 * 
	 * @param payment
	 *            se envia en el campo AuthName
	 */
	public TestInstitucion(String vtId, ConfiguracionVP sistConfiguracion, String payment)
			throws VPosException {
		super(vtId, sistConfiguracion);
		log.info("constructor");
		if (log.isDebugEnabled()) log.debug("payment:" + payment);
		transCode = 103;		
		tipoTxn = "97";
		// Kept for preEnvio, which sends it unchanged as AuthName.
		this.payment=payment;

	}

	@Override
	protected void preEnvio() throws VPosException {
		
		// The sequence is fetched just before building, so every request gets a new number from
		// obtenerSecuencia.
		numSeq = obtenerSecuencia(vtId, 0);
		iso = mensajeIso.getIsoCmd();

		iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Test Acquirer",
				sistConfiguracion.getRutaConf(), ConfiguracionVP
						.getVersionApp());

		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		iso.addField("Ib003", tipoTxn + "0000");
        iso.addField("AuthName", payment);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}


	@Override
	protected void postEnvio() throws VPosException {
		// With no response the outcome is tracked as VA and the same code is thrown.
		if (respMessage == null) {
			log.error("postEnvio: respMessage == null");
			tracker.trackerFin(this.transCode, "VA", "0", vtId);
			throw new VPosException("VA");
		}

		respCode = mensajeIso.getRespCode();

		// Tracking and the error voucher for a code other than 00 happen only when
		// evaluarRespuestaTransaccion accepts the response.
		if (evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso
				.getSecuencia(), mensajeIso.getVtId())) {
			tracker.trackerFin(this.transCode, respCode, "0", vtId);
			if (!respCode.equals("00")) {
				voucherError(1, true);
			}
		}
	}
}
