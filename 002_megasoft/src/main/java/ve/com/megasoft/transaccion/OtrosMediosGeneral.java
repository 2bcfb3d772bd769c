/*
 * PagoOtrosMedios variant that keeps every inherited behaviour and only sets transaction code 205
 * and type "22", overriding whatever the parent constructor set.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

public class OtrosMediosGeneral extends PagoOtrosMedios{
	private static final Logger log = LogManager.getLogger( OtrosMediosGeneral.class );
	public OtrosMediosGeneral(String vtId, int numseq, String amount, String cedula,
			ConfiguracionVP sistConfiguracion, String[] parametrosAdicionales) throws VPosException {
	  super(vtId, numseq, amount, cedula, sistConfiguracion, parametrosAdicionales);
	  log.info( "constructor" );	  
	  this.transCode = 205;	  	  
	  this.tipoTxn = "22";
	}
}
