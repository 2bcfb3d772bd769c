/*
 * Sends a credit purchase with cash back and carries the cash-back amount in its own ISO field.
 * validar checks that the first extra parameter is present and not empty, runs the inherited
 * checks, and then parses that parameter into montoAvance and amountAvance. preEnvio builds on the
 * inherited request: it replaces b004 with the purchase amount plus any donation, puts
 * amountAvance in field 54, and then rebuilds reqMessage. amountAvance is set in this class only
 * by validar, so b054 carries the value from the last successful validar.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

import xmlIso.XMLMessage;

public class CreditoCompraMasVuelto extends Credito {
	private static final Logger log = LogManager.getLogger(CreditoCompraMasVuelto.class);
	public CreditoCompraMasVuelto(String vtId, int numseq, String amount,
			String cvv2, String cedula, String authId, Banda banda,
			ConfiguracionVP sistConfiguracion, String mode, String[] parametrosAdicionales, Pinpad tarjeta)throws VPosException 
	{
		// An empty plan is passed, so the inherited code gets no installment plan.
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode,tarjeta);
		
		log.info("constructor");
		
		if (log.isDebugEnabled()) log.debug("parametrosAdicionales:"+parametrosAdicionales);
		transCode = 197;
		tipoTxn = "25";
		descTxn = "CreditoMasVuelto";
		authName = "0";
		this.parametrosAdicionales= parametrosAdicionales;
	}

	protected void preEnvio() throws VPosException{
		super.preEnvio();
		montoPINOnline = montoCompra;
		// Example: montoCompra 100.00 and a donation of 5.00 give a b004 built from 105.0.
		if (DatosDonacion.getDbMontoDonacion() > 0) {
			montoPINOnline = montoPINOnline + DatosDonacion.getDbMontoDonacion();
		}
		
		iso.addField("b004",Conversion.formatMontoEntero(montoPINOnline.doubleValue()));
		// Bit 54 has to be set in the primary bitmap, or b054 would not be part of the message.
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 54));
		iso.addField("b054",amountAvance);
		// The edited ISO command is stored back before the request is built, so the changes above
		// reach reqMessage.
		mensajeIso.setIsoCmd(iso);
	
		reqMessage = mensajeIso.getRequest();
	}//fin preEnvio

	protected boolean validar() throws VPosException
	{		
		if (parametrosAdicionales == null)
		{
			return false;
		}
		
		if (parametrosAdicionales.length == 0 ) 
			return false;        
		
		if (parametrosAdicionales[0] == null || parametrosAdicionales[0].length()==0 )
		{
			return false;
		}	
		
		// The inherited checks run only once the extra parameter is known to exist.
		if (!super.validar())
		{
			return false;
		}		
		 // Both values come from the same text: one as a double and one in the whole-number form
		 // used by ISO fields.
		 montoAvance=Conversion.formatMontoDouble(parametrosAdicionales[0]);
	        amountAvance= Conversion.formatMontoEntero(parametrosAdicionales[0]);
		
		return true;
	}
	
}
