/*
 * Sends a payment request carrying the amount and track 2 data. On an approved answer it stores
 * the working key the host returns through ConfiguracionLogon. preEnvio draws a fresh sequence and
 * builds the ISO request. postEnvio checks the answer, builds an error voucher for non-00 codes,
 * and validates the key index before saving it. Each failure ends in a VPosException with its own
 * code.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.error.VPosException;

public class Payment extends Pseudo {
	private static final Logger log = LogManager.getLogger(Payment.class);
	
	String track2;
	String amount;
	String tipoCuenta;
	
	public Payment(String vtId, ConfiguracionVP sistConfiguracion, String authName, String track2, String amount, String tipoCuenta) throws VPosException
	{
		super(vtId, sistConfiguracion);
		log.info("constructor");
		if(log.isDebugEnabled()){
			log.debug("authName:"+authName);
			log.debug("amount:"+amount);
			log.debug("tipoCuenta:"+tipoCuenta);
		}
		transCode = 151;
		tipoTxn = "01";
		this.authName = authName;
		this.track2 = track2;
		this.amount = amount;
		this.tipoCuenta = tipoCuenta;
	}
	
	@Override
	protected void preEnvio() throws VPosException{
		
		// Always draws a new sequence; unlike the financial transactions, no caller-supplied
		// number is reused.
		numSeq = obtenerSecuencia(vtId, 0);
		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Request Payment", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		// With tipoTxn "01" the processing code becomes "010000".
		iso.addField("Ib003", tipoTxn + "0000");		
		iso.addField("b004", amount);
		iso.addField("b035", track2);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}
	
	@Override
	protected void postEnvio() throws VPosException {
		// With no answer, the tracker entry is closed with VA before the same code is thrown.
		if(respMessage == null){
			log.error("postEnvio: respMessage == null");
			tracker.trackerFin(transCode, "VA", "0", vtId);
			throw new VPosException("VA");
		}
		
		respCode = mensajeIso.getRespCode();
		if(log.isDebugEnabled()) log.debug("respCode:"+respCode);
		
		// If evaluarRespuestaTransaccion rejects the answer, the method returns silently, with no
		// tracker end and no key stored.
		if(evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId()))
		{
			tracker.trackerFin(transCode, respCode, "0", vtId);
			if (!respCode.equals("00"))
			{
				// A declined code produces an error voucher first, and then VL is thrown.
				voucherError(1, true);
				throw new VPosException("VL");
			}
			if (mensajeIso.getIndiceWk().equals(""))
				throw new VPosException("DF");
			try
			{
				// The index must parse to a value from 0 to 10 inclusive: "07" passes, "11" throws
				// BO, and a non-numeric value ends in VL through the catch below.
				int index = Integer.parseInt(mensajeIso.getIndiceWk());
				if (index < 0 || index > 10)
				{
					log.error("postEnvio: getIndiceWk sin 10 char");
					throw new VPosException("BO");
				}
				ConfiguracionLogon.setKeysP(mensajeIso.getIndiceWk(), mensajeIso.getWorkingKey());
			} catch (NumberFormatException e) {
				log.error("postEnvio: NumberFormatException", e);
				throw new VPosException("VL");
			}
		}
	}
}
