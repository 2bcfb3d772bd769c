/*
 * Builds a debit transaction that runs the inherited Debito flow unchanged, replacing only the
 * transaction code, type and description that the inherited request-building code reads.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Transaccion de debito de Visa Puntos
 **/
public class DebitoVisaNetPuntos extends Debito {
	private static final Logger log = LogManager.getLogger(DebitoVisaNetPuntos.class);
	
	public DebitoVisaNetPuntos(String vtId, int numSeq, String amount, String cedula, 
								String tipoCuenta, String cvv2, Banda banda, 
								ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException{
		//constructor de Debito
		super(vtId, numSeq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("constructor");
		
		// These fields are assigned after super(...) returns, so they take precedence over any
		// values the Debito constructor set.
		transCode = 133;
		tipoTxn = "46";
		descTxn = "Debito";
	}
}
