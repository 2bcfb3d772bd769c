/*
 * Runs a loyalty inquiry on the ConsultaDebito flow with transaction code 317, type "37", account
 * type "0" and the mode passed in by the caller. After the host answers, postProceso stores the
 * response's "productos_disponibles" field in productoCards and does not call the parent's
 * postProceso.
 */
package ve.com.megasoft.transaccion.exclusiva;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.ConsultaDebito;

public class ConsultaLealtad extends ConsultaDebito {

	
	private static final Logger log = LogManager.getLogger(ConsultaLealtad.class);
	
	public ConsultaLealtad(String vtId, String cedula, String cvv2, String tipoCuenta,
			Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta, String modo)
			throws VPosException {
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);
	
		log.info("constructor");
		if(log.isDebugEnabled()){
			log.debug("modo:" + modo);
		}
		transCode = 317;
		tipoTxn = "37";
		
		this.tipoCuenta = "0";
		
		mode = modo;
	}

	protected void postProceso() throws VPosException{
		
		productoCards = mensajeIso.getIsoCmd().getString("productos_disponibles");
	}
}
