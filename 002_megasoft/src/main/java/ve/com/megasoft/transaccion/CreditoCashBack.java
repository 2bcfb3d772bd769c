/*
 * Runs a cash-back credit sale through the Credito flow under transcode 193 and processing code
 * 07, taking the cash amount from the first extra parameter.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

public class CreditoCashBack extends Credito 
{
    private static final Logger log = LogManager.getLogger(CreditoCashBack.class);

	public CreditoCashBack(
            String paramVtId, 
            int paramNumSeq,
            String paramAmount,
            String paramCvv2,
			String paramcedula,
            String paramAuthId,
            Banda buffBanda,
            ConfiguracionVP paramConfiguracion,
            String paramMode,
            String[] paramParametrosAdicionales,
            Pinpad tarjeta) throws VPosException
    {
        super(paramVtId, 
                paramNumSeq, 
                paramAmount, 
                paramCvv2,
				paramcedula,
                paramAuthId, 
                buffBanda, 
                paramConfiguracion, 
                "",
                paramMode,
                tarjeta);
		log.info("constructor");
        transCode = 193;
        tipoTxn = "07";
        descTxn = "CashBack Credito";
        parametrosAdicionales = paramParametrosAdicionales;
    }
    
	/**
	 * Replaces the inherited checks entirely, since Credito.validar is not called. It needs a
	 * non-empty first extra parameter, which becomes both amount and montoAvance. preEnvio calls
	 * this before summing montoPINOnline, so the cash amount is counted there.
	 */
	@Override
	protected boolean validar() throws VPosException {                     
		
		if (parametrosAdicionales == null)
			return false;
	
		int len = parametrosAdicionales.length;
	
		if (len == 0 )
			return false;      
	
    	if (parametrosAdicionales[0]== null || (parametrosAdicionales[0]!= null && parametrosAdicionales[0].length()==0)  ) 
    		return false;
			
    	// The string is reformatted with formatMontoEntero and then parsed back with
    	// formatMontoDouble, so amount and montoAvance hold the same value.
    	amount = Conversion.formatMontoEntero(parametrosAdicionales[0]);
    	montoAvance = Conversion.formatMontoDouble(amount);
    	return true;
	}
}
