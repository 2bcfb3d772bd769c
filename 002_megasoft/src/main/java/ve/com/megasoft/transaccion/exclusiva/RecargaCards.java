/*
 * Runs a card top-up (transCode 192, tipoTxn "19") on top of Credito. For card types 'P' and 'C',
 * the constructor fills in default values for an empty CVV2 and cedula.
 */
package ve.com.megasoft.transaccion.exclusiva;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Credito;

public class RecargaCards extends Credito {

	private static final Logger log = LogManager.getLogger(RecargaCards.class);

	public RecargaCards(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2,
			     Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException{
	
		// The tipoCuenta argument is only logged here. super receives cvv2 before cedula and fixed
		// values in its other slots.
		super(vtId, numseq, amount, cvv2, cedula, "0", banda, sistConfiguracion, "", "0");
		log.info("constructor");
		if (log.isDebugEnabled()){
			log.debug("tipoCuenta:" + tipoCuenta);}
		

		this.transCode = 192;
		this.tipoTxn =  "19";

	
		if (this.banda.getTipoTarjeta() == 'P' || this.banda.getTipoTarjeta() == 'C') {

		if(this.tipoCuenta == "0" || this.tipoCuenta == "")
			this.tipoCuenta = "8";
		// An empty or null CVV2 becomes "000", and an empty or null cedula becomes "0", but only
		// for the card types checked above.
		if(this.cvv2 == null || this.cvv2.length() <= 0)
			this.cvv2 = "000";
		if(this.cedula == null || this.cedula.length() <= 0)
			this.cedula = "0";
		}


	}

}
