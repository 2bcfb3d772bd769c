package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Provimillas.
 *
 */
public class Sodexho extends Debito {

	/** log4j Logger. */
	private static final Logger log = LogManager.getLogger(Sodexho.class);


	/**
	 * Constructor Sodexho.
	 *
	 * @param vtId the vt id
	 * @param numseq the numseq
	 * @param amount the amount
	 * @param cedula the cedula number
	 * @param tipoCuenta the tipo cuenta
	 * @param cvv2 the cvv2
	 * @param banda the banda
	 * @param sistConfiguracion the sist configuracion
	 * @param tarjeta the tarjeta
	 * @throws VPosException the v pos exception
	 */
	public Sodexho(String vtId, int numseq, String amount, String cedula, String tipoCuenta,
			String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
			super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
			log.info("constructor");
			// Reuses the Debito flow unchanged; only the transaction code, type, labels and
			// authorizer name differ. descTxn copies tipo, so both carry the spelling "Sodhexo".
			this.transCode = 147; // formato Sodexho
			this.tipoTxn = "40";
			this.tipo = "Sodhexo"; 
			this.descTxn = this.tipo;
			this.authName = "P-ProviMillas";
	}
	
}
