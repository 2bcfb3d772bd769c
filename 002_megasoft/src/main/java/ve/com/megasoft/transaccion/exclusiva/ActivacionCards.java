/*
 * Card activation built on DebitoConfirmacion. The constructor passes on every argument except
 * amount and authId, which are only logged, then sets transCode 152, tipoTxn "60" and account type
 * "0". preProceso() adds bit 52 to the primary bitmap on top of the base setup, and validar()
 * checks the cedula and CVV2.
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

public class ActivacionCards extends DebitoConfirmacion {
	private static final Logger log = LogManager
			.getLogger(ActivacionCards.class);

	public ActivacionCards(final String vtId, final int numseq,
			final String amount, final String cedula, final String authId,
			final String tipoCuenta, final String cvv2, final Banda banda,
			final ConfiguracionVP sistConfiguracion, final Pinpad tarjeta)
			throws VPosException {
		super(vtId, numseq, cedula, tipoCuenta, cvv2, banda, sistConfiguracion,
				tarjeta);
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("amount:" + amount);
			log.debug("authId:" + authId);
		}
		// Reassigns banda after super, so validar() reads the card passed here.
		this.banda = banda;
		this.transCode = 152;
		this.tipoTxn = "60";
		this.tipoCuenta = "0";
	}

	@Override
	protected void preProceso() throws VPosException {
		super.preProceso();
		// Reads the bitmap back after super.preProceso() and stores it again with bit 52 set; in
		// ISO 8583, bit 52 carries PIN data.
		this.iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(
				this.iso.getString("PrimaryBitmap"), 52));
	}

	@Override
	protected boolean validar() throws VPosException {
		if (this.cedula.length() >= 1 && this.cedula.length() <= 13) {
			if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(),
					this.cedula)) {
				try {
					Integer.parseInt(this.cedula);
				} catch (final NumberFormatException e) {
					log.error("error", e);
					return false;
				}
			}
			// Applies only to non-EMV reads: CVV2 "0" passes, otherwise it must be 3 or 4
			// characters that parse as an int.
			if (!this.banda.isEmvRead()) {
				if (!this.cvv2.equals("0")
						&& this.cvv2.length() < 3) {
					return false;
				}
				if (this.cvv2.length() > 4) {
					return false;
				}
				try {
					Integer.parseInt(this.cvv2);
				} catch (final NumberFormatException e) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

}
