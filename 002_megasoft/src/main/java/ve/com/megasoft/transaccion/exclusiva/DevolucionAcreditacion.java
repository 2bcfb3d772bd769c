/*
 * Runs a refund/credit transaction based on Debito, with transCode 361, tipoTxn "24" and account
 * type "7". preEnvio also marks the registry record with payment mode "318". validar checks the
 * cedula and CVV2 and turns the account type into a label.
 */
package ve.com.megasoft.transaccion.exclusiva;

import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Debito;

public class DevolucionAcreditacion extends Debito {

	private static final Logger log = LogManager.getLogger(DevolucionAcreditacion.class);

	public DevolucionAcreditacion(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2,
			     Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException{
	
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		this.transCode = 361;
		this.tipoTxn =  "24";
		// This replaces the tipoCuenta passed to the constructor, which is the value validar
		// checks below.
		this.tipoCuenta = "7";
		


	}
	
	
	@Override
	protected void preEnvio() throws VPosException {
	
		super.preEnvio();
		mensajeReg.setModoPago("318");
	}
	
	
	@Override
	protected boolean validar() throws VPosException {
		

		if (this.cedula.length() >= 1 && this.cedula.length() <= 13) {
		    
			// A cedula that matches the configured format is accepted as is. Any other cedula must
			// parse as an int.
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

		// CVV2 is only checked for cards that were not read by EMV.
		if (!this.banda.isEmvRead()) {
			if ((!this.cvv2.equals("0") && this.cvv2.length() < 3) || this.cvv2.length() > 4)
					return false;
		
			try {
				Integer.parseInt(this.cvv2);
			} catch (NumberFormatException nfe) {
				return false;
			}
		}

		// Account 7 is labelled "Puntos Lealtad" and 8 is labelled "Gift Card". 99 passes without
		// a label, any other number throws "DE", and an empty value throws "DD".
		if (!this.tipoCuenta.equals("") && this.tipoCuenta != null) {
			int tc = Integer.parseInt(this.tipoCuenta);
			switch (tc) {
			case 7:
				this.tipo = "Puntos Lealtad";
				break;
			case 8:
				this.tipo = "Gift Card";
				break;
			case 99:
				break;
			default:
				throw new VPosException("DE");
			}
		} else {
			throw new VPosException("DD");
		}

		
		return true;
	}

}
