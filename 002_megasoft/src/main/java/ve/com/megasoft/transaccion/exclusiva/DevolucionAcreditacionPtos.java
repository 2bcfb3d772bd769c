/*
 * Runs a loyalty-points redemption refund based on Debito, with transCode 361, tipoTxn "24",
 * account "7" and the label "Puntos Lealtad". preEnvio sets the amount fields before the parent
 * builds the request, then marks payment mode "318". postProceso rewrites the registry record as a
 * "Canje" with the amount converted. validar checks the cedula and, for non-EMV reads, the CVV2.
 */
package ve.com.megasoft.transaccion.exclusiva;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Debito;
import ve.com.megasoft.util.Conversion;

public class DevolucionAcreditacionPtos extends Debito {

	private static final Logger log = LogManager.getLogger(DevolucionAcreditacionPtos.class);

	public DevolucionAcreditacionPtos(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2,
			     Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException{
	
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		this.transCode = 361;
		this.tipoTxn =  "24";
		this.tipoCuenta = "7";

		this.tipo = "Puntos Lealtad";

	}
	
	
	@Override
	protected void preEnvio() throws VPosException {
    
		// montoPINOnline stays 0.0 unless the value type is 1. In that case it is the amount with
		// "00" appended, passed through formatMontoDouble.
		this.montoPINOnline = 0.0;
		if(DatosProcesosCards.getTipoValor() == 1)
			this.montoPINOnline = Conversion.formatMontoDouble(this.amount + "00");
		
		// These are set before super.preEnvio runs, so that call sees the zeroed values.
		this.montoCompra = 0.0;
		this.montoCards = 0.0;
	
		super.preEnvio();
		mensajeReg.setModoPago("318");
	}
	
	@Override
	protected void postProceso() throws VPosException {
		super.postProceso();
		
		mensajeReg.setNombrePrograma("Canje");
		
		// The 7 is the rounding-mode argument, so the result keeps scale 2. For example, amount
		// "1500" becomes 1500.00, then 15.00, which is then passed through formatMontoEntero.
		BigDecimal saldoBsNuevo = new BigDecimal(this.amount).setScale(2);
		saldoBsNuevo = saldoBsNuevo.divide(new BigDecimal(100), 7);

		mensajeReg.setMonto(Conversion.formatMontoEntero(saldoBsNuevo.doubleValue()));
		// The redemption amount keeps the raw amount string, unlike the converted monto above.
		mensajeReg.setMontoCanje(amount);
		
		mensajeReg.setMontoDiferencia(Conversion.formatMontoString("0"));
		mensajeReg.setMontoDescuento(Conversion.formatMontoString("0"));
		
		mensajeReg.setNombre("");
		
	}
	
	
	@Override
	protected boolean validar() throws VPosException {
		
		// The cedula and CVV2 rules match DevolucionAcreditacion. There is no account-type check,
		// because the type and label are fixed in the constructor.
		if (this.cedula.length() >= 1 && this.cedula.length() <= 13) {
		    
			if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), this.cedula)) {
				
				try {
					Integer.parseInt(this.cedula);
				} catch (NumberFormatException nfe) {
					log.error("error", nfe);
					return false;
				}
			}
		} else {
			return false;
		}

		if (!this.banda.isEmvRead()) {
			if ((!this.cvv2.equals("0") && this.cvv2.length() < 3) || this.cvv2.length() > 4)
					return false;
		
			try {
				Integer.parseInt(this.cvv2);
			} catch (NumberFormatException nfe) {
				return false;
			}
		}


		
		return true;
	}

}
