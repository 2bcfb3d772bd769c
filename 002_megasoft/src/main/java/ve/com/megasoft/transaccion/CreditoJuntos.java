/*
 * Sends a credit purchase under the "Juntos" program, adding an operator ID and an option to the
 * inherited request. After processing, it records the difference amount from the response and
 * derives the discount from it.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

public class CreditoJuntos extends Credito {
	private static final Logger log = LogManager.getLogger(CreditoJuntos.class);
	/**
	 * Goes out as tipo_promocion; validar accepts only "1" or "2".
	 */
	protected String opcion;
	protected String idOperador;
	
	public CreditoJuntos(String vtId, int numseq, String amount, String cvv2,
			String cedula, String authId, Banda banda,
			ConfiguracionVP sistConfiguracion, String mode,
			String cedulaOperador, String opcion, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);
			
		log.info("constructor");
		
		if (log.isDebugEnabled()) {
			log.debug("cedulaOperador:"+ cedulaOperador);
			log.debug("opcion:"+ opcion);
		}
		transCode = 189;
		tipoTxn = "10";
		descTxn = "";
		// A null or empty operator ID is sent as "0".
		this.idOperador = cedulaOperador==null?"0":cedulaOperador.equals("")?"0":cedulaOperador;
		this.opcion = opcion;
	}

	protected void preEnvio() throws VPosException{
		super.preEnvio();
		mensajeReg.setNombrePrograma("Juntos");
		iso.addField("cid_operador",idOperador);
		iso.addField("tipo_promocion",opcion);
		mensajeIso.setIsoCmd(iso);
		
		reqMessage = mensajeIso.getRequest();
	}

	protected void postProceso() throws VPosException {
		super.postProceso();
		mensajeReg.setMontoDiferencia(Conversion.formatMontoString(mensajeIso.getMontoDiferencia()));
		// Example: an amount of 100.00 and a response difference of 80.00 give a discount of
		// 20.00.
		double descuento = Conversion.formatMontoDouble(amount) - Conversion.formatMontoDouble(mensajeIso.getMontoDiferencia());
		mensajeReg.setMontoDescuento(Conversion.formatMontoString(descuento));
		// The name is cleared on the record saved for this transaction.
		mensajeReg.setNombre("");
	}

	
  protected boolean validar() throws VPosException
  {   
     if (!super.validar())
     {
        return false;
    }     
     // opcion must not be null at this point; any value other than "1" or "2" fails validation.
     if (!opcion.equals("1") && !opcion.equals("2") ) {
    	 return false;
     }
	return true;
  }//fin validar
}
