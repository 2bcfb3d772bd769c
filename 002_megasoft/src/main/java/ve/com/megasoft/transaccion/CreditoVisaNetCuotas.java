/*
 * Sends a VisaNet installment credit, with plan and payment data passed through the static
 * ExtrafinanciamientoBean. The constructor stores the plan in the bean, and preEnvio reads the
 * plan and the payment name back from it. Because the bean is static, whatever it holds at send
 * time is what goes out.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

import xmlIso.XMLMessage;

public class CreditoVisaNetCuotas extends Credito {
	private static final Logger log = LogManager.getLogger(CreditoVisaNetCuotas.class);
	
	public CreditoVisaNetCuotas(String vtId, int numseq, String amount, String cvv2,  
			String cedula, String authId, Banda banda, 
			ConfiguracionVP sistConfiguracion, String plan, String mode, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode,tarjeta);
		
		log.info("constructor");
		
		ExtrafinanciamientoBean.setPlanSeleccionado(plan);
		transCode = 139;
		tipoTxn = "45";
		descTxn = "Credito con financiamiento";
	}
	
	protected void preEnvio() throws VPosException {
		super.preEnvio();
		
		// Private field 3 and authName are added only when the bean holds a non-empty payment
		// name; the value read here replaces any earlier authName.
		authName = ExtrafinanciamientoBean.getPaymentExtrafinancimiento();
		if (authName.length() > 0) {
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 3));
			iso.addField("authName", authName);
		}

		numeroCuotas = ExtrafinanciamientoBean.getPlanSeleccionado();
		// Private field 26 is always set here, with the plan exactly as stored, without padding.
		iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 26));
		iso.addField("tipo_promocion", numeroCuotas);
		
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();		
		
	}
}
