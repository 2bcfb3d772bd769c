/*
 * Sends a VisaNet points credit, reusing the inherited credit flow unchanged. The only changes are
 * its own transaction code, transaction type and description.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

public class CreditoVisaNetPuntos extends Credito {
	
	private static final Logger log = LogManager.getLogger(CreditoVisaNetPuntos.class);
	public CreditoVisaNetPuntos(String vtId, int numseq, String amount, String cvv2,  
			String cedula, String authId, Banda banda, 
			ConfiguracionVP sistConfiguracion, String plan, String mode, Pinpad tarjeta) throws VPosException {
		// The plan is passed on to the inherited credit handling as given.
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode, tarjeta);
		
		log.info("constructor");
		transCode = 132;
		tipoTxn = "46";
		descTxn = "Credito";
	}
	
}
