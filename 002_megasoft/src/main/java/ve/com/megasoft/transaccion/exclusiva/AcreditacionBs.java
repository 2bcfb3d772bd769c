/*
 * Credit transaction that runs the Debito flow with fixed codes: the constructor passes every
 * argument to Debito, then sets transCode 318 and tipoTxn "23", and replaces the given account
 * type with "7". validar() checks the cedula and CVV2 and maps the account type to the label kept
 * in tipo.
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

public class AcreditacionBs extends Debito {
	private static final Logger log = LogManager
			.getLogger(AcreditacionBs.class);

	public AcreditacionBs(final String vtId, final int numseq,
			final String amount, final String cedula, final String tipoCuenta,
			final String cvv2, final Banda banda,
			final ConfiguracionVP sistConfiguracion, final Pinpad tarjeta)
			throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
				sistConfiguracion, tarjeta);
		log.info("constructor");
		this.transCode = 318;
		this.tipoTxn = "23";
		this.tipoCuenta = "7";
	}

	@Override
	protected boolean validar() throws VPosException {
		// A cedula of 1 to 13 characters passes if it matches the configured pattern or, failing
		// that, parses as an int, so a number that misses the pattern and is above 2147483647 is
		// rejected.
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
			// CVV2 is checked only when the card was not read by EMV: "0" passes, otherwise it
			// must be 3 or 4 characters that parse as an int.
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
			if (this.tipoCuenta.equals("") || this.tipoCuenta == null) {
				throw new VPosException("DD");
			}
			// With the "7" set in the constructor this reaches case 7; case 99 leaves tipo as it
			// was.
			switch (Integer.parseInt(this.tipoCuenta)) {
			case 5:
				this.tipo = "Ticket";
				break;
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
			return false;
		}
		return true;
	}

}
