/*
 * PagoOtrosMedios variant that keeps every inherited behaviour and only overrides the transaction
 * code to 206 and the type to "21" after the parent constructor runs.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

public class OtrosMediosDetalle extends PagoOtrosMedios{
	private static final Logger log = LogManager.getLogger( OtrosMediosDetalle.class );
	public OtrosMediosDetalle(String vtId, int numseq, String amount, String cedula,
			ConfiguracionVP sistConfiguracion, String[] parametrosAdicionales) throws VPosException {
	  super(vtId, numseq, amount, cedula, sistConfiguracion, parametrosAdicionales);
	  log.info( "constructor" );
	  this.transCode = 206;
	  this.tipoTxn = "21";
	}
}
