/*
 * A card bill payment built on Credito's flow. It forwards every argument, including the Pinpad,
 * to the parent constructor. It then sets its own transaction code 191, type "42" and description,
 * which the parent's request and answer handling uses.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

public class PagoTarjeta extends Credito {
	private static final Logger log = LogManager.getLogger(PagoTarjeta.class);
	
	public PagoTarjeta(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode, tarjeta);
		log.info("constructor");

		transCode = 191;
		tipoTxn = "42";
		descTxn = "Pago de Tarjeta";
	}
}
