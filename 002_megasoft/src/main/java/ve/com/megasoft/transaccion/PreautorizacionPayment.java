/*
 * A preauthorization on top of CreditoPayment, without a Pinpad argument. The constructor forwards
 * all values to the parent. It then sets transaction code 135, type "30", the description,
 * registrar false and registrarNoRev true, the same values Preautorizacion sets on Credito.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

public class PreautorizacionPayment extends CreditoPayment {
	private static final Logger log = LogManager.getLogger(PreautorizacionPayment.class);
	
	public PreautorizacionPayment(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode);
		log.info("constructor - 1");

		transCode = 135;
		tipoTxn = "30";
		descTxn = "Preautorizacion";

		registrar = false;
		registrarNoRev = true;
	}

}
