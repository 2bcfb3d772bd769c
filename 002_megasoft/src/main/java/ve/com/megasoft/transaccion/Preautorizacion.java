/*
 * A preauthorization built on Credito. Two constructors, one with and one without a Pinpad,
 * forward every value to the parent. Both then set transaction code 135, type "30" and the
 * description, overriding the values the parent left. Both also set registrar to false and
 * registrarNoRev to true, flags that the parent flow reads when the result is handled.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

public class Preautorizacion extends Credito {
	private static final Logger log = LogManager.getLogger(Preautorizacion.class);
	
	public Preautorizacion(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode);
		log.info("constructor - 1");

		transCode = 135;
		tipoTxn = "30";
		descTxn = "Preautorizacion";

		// These two flags must match in both constructors so that either way of building the
		// object behaves the same.
		registrar = false;
		registrarNoRev = true;
	}
	
	public Preautorizacion(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode, tarjeta);
		log.info("constructor - 2");

		transCode = 135;
		tipoTxn = "30";
		descTxn = "Preautorizacion";

		registrar = false;
		registrarNoRev = true;
	}
}
