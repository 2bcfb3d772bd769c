/*
 * Runs a PIN reset (transCode 326, tipoTxn "65", account "0") using DebitoConfirmacion's PIN entry
 * and confirmation. amount and authId are only logged. preProceso runs the parent's PIN capture
 * and then sets bit 52 in the primary bitmap. validar checks the cedula against the configured
 * format and checks CVV2 only for non-EMV reads.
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

import xmlIso.XMLMessage;

public class ResetPin extends DebitoConfirmacion {

	private static final Logger log = LogManager.getLogger(ResetPin.class);
	
	public ResetPin(String vtId, int numseq, String amount, String cedula, String authId, String tipoCuenta, String cvv2,
			Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
		
	
		super(vtId,numseq,cedula,tipoCuenta,cvv2,banda,sistConfiguracion, tarjeta);
		log.info("constructor");
		if (log.isDebugEnabled()){
			log.debug("amount:" + amount);
			log.debug("authId:" + authId);
		}
		this.banda=banda;
		this.transCode = 326;
		this.tipoTxn = "65";
		// With account "0", the parent's Ib003 becomes "650000".
		this.tipoCuenta="0";
		
	}
	

	@Override
	protected void preProceso() throws VPosException  {
		
		super.preProceso();
		// Bit 52 is set after the parent step. If the band reported no PIN-block flag, the parent
		// added no b052 but the bit is still set.
		this.iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(this.iso.getString("PrimaryBitmap"), 52));
		
	}
	

	
	@Override
	protected boolean validar() throws VPosException {

		if (this.cedula.length() >= 1 && this.cedula.length() <= 13) {
		    
			// A cedula that matches the configured format passes. Any other cedula must parse as
			// an int.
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
