/*
 * Sends a credit purchase with an installment plan, using choices read from the static
 * ExtrafinanciamientoBean. The constructor takes the payment name, the selected plan and the
 * installment amount from that bean. preEnvio adds these to the inherited request as private
 * fields 3 and 26 and as field 54. postEnvio runs the inherited post-send step under the bean's
 * closing transaction code. When the host approves and the bean asks for it, postEnvio then splits
 * the amount into an authorized part and a pending part.
 */
package ve.com.megasoft.transaccion;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

import xmlIso.XMLMessage;

public class CreditoFinanciamiento extends Credito {
	private static final Logger log = LogManager.getLogger(CreditoFinanciamiento.class);
	
	
	public CreditoFinanciamiento(String vtId, int seqNum, String monto,
			String cvv2, String cedula, String authId, Banda banda,
			ConfiguracionVP sistConfiguracion, String mode, Pinpad tarjeta) throws VPosException 
	{
		super(vtId, seqNum, monto,cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);
		
		log.info("constructor");
		transCode = 140;
		tipoTxn = "15";
		descTxn = "Credito con financiamiento";

		// authName is replaced only when the bean holds a non-empty payment name; otherwise the
		// inherited value stays.
		if (ExtrafinanciamientoBean.getPaymentExtrafinancimiento().length() > 0)
			authName = ExtrafinanciamientoBean.getPaymentExtrafinancimiento();
		
		numeroCuotas = ExtrafinanciamientoBean.getPlanSeleccionado();
		if (log.isDebugEnabled()) log.debug("numeroCuotas:"+numeroCuotas);
		// The installment amount is stored in whole-number form, ready to go into b054.
		montoCuota = Conversion.formatMontoEntero(ExtrafinanciamientoBean.getMontoCuotaSeleccionada());
		if (log.isDebugEnabled()) log.debug("montoCuotaSeleccionada:"+montoCuota);
	}
	
	protected void preEnvio() throws VPosException
	{
		super.preEnvio();
		
		iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 3));
		iso.addField("authName", authName);
		// When numeroCuotas is "-1", private field 26 and tipo_promocion are left out.
		if (!numeroCuotas.equals("-1")) {
			NumberFormat formatter = new DecimalFormat("00");
			// Pads the plan to two digits, so "3" becomes "03"; a non-numeric plan throws
			// NumberFormatException.
			numeroCuotas=formatter.format(new Integer(numeroCuotas));
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 26));
			iso.addField("tipo_promocion", numeroCuotas);
		}
		
		// If montoCuota cannot be parsed, cuotaAux stays 0.0 and field 54 is left out.
		Double cuotaAux = 0.0;
		try {
			cuotaAux=Conversion.formatMontoDouble(montoCuota);	
		}
		catch (Exception e) { }
		
		if(cuotaAux>0) {
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 54));
			iso.addField("b054", montoCuota);
		}
		
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();	
	}
	
	protected void postEnvio() throws VPosException{
		
		//validar monto solo si indicaMontoAutorizado es true
		
		int transCodeAux = transCode;
		
		if (ExtrafinanciamientoBean.getTransCodeCierre()!=transCode)
			transCode = ExtrafinanciamientoBean.getTransCodeCierre();
		
		super.postEnvio();
		
		// The split applies only to an approved response ("00") when the bean says the authorized
		// amount must be checked.
		if (respCode.equals("00") && ExtrafinanciamientoBean.isIndicaMontoAutorizado()){
			double dbMontoOriginal = 0;
			double dbMontoAutorizado = 0;
			
			try {
				dbMontoOriginal = Conversion.formatMontoDouble(ExtrafinanciamientoBean.getMontoOriginal());
				dbMontoAutorizado= Conversion.formatMontoDouble(ExtrafinanciamientoBean.getMontoMS());
			} catch (Exception e) {}
			
			// Example: an original amount of 100.00 and an authorized amount of 60.00 make
			// amountPendiente 40.00 in whole-number form and amount 60.00. Equal amounts leave
			// both fields unchanged.
			if (dbMontoOriginal!=dbMontoAutorizado){
				double dbMonto = dbMontoOriginal-dbMontoAutorizado;
				amountPendiente = Conversion.formatMontoEntero(dbMonto);
				
				amount = Conversion.formatMontoString(dbMontoAutorizado);
				
			}
			
			// Puts back the transaction code saved before the inherited post-send step.
			if (transCodeAux!=transCode)
				transCode = transCodeAux; 
		}
	}
}
