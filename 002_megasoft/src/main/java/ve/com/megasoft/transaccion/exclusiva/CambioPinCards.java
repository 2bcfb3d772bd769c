/*
 * PIN change built on DebitoConfirmacion. The constructor sets transCode 153, tipoTxn "61",
 * account type "0" and nuevo; amount and authId are not passed on. preProceso() flags bits 52 and
 * 53 in the primary bitmap. preEnvio() puts the new PIN block in b053 after the base send step and
 * rebuilds the request, and validar() checks the cedula and CVV2.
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

public class CambioPinCards extends DebitoConfirmacion {
	private static final Logger log = LogManager
			.getLogger(CambioPinCards.class);

	public CambioPinCards(final String vtId, final int numseq,
			final String amount, final String cedula, final String authId,
			final String tipoCuenta, final String cvv2, final Banda banda,
			final ConfiguracionVP sistConfiguracion, final Pinpad tarjeta)
			throws VPosException {
		super(vtId, numseq, cedula, tipoCuenta, cvv2, banda, sistConfiguracion,
				tarjeta);
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("numseq:" + numseq);
			log.debug("authId:" + authId);
		}
		this.banda = banda;
		this.transCode = 153;
		this.tipoTxn = "61";
		this.tipoCuenta = "0";
		this.nuevo = true;
	}

	@Override
	protected void preProceso() throws VPosException {
		super.preProceso();
		this.iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(
				this.iso.getString("PrimaryBitmap"), 52));
		// Bit 53 is flagged here, but its value, b053, is only added in preEnvio().
		this.iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(
				this.iso.getString("PrimaryBitmap"), 53));
	}

	@Override
	protected void preEnvio() throws VPosException {
		super.preEnvio();
		// Added after super.preEnvio(); the iso command is then set again and reqMessage
		// regenerated so that the request carries b053.
		this.iso.addField("b053", this.pinBlockNuevo);
		this.mensajeIso.setIsoCmd(this.iso);
		this.reqMessage = this.mensajeIso.getRequest();
	}

	@Override
	protected boolean validar() throws VPosException {
		// A cedula of 1 to 13 characters passes by pattern match or int parse; below, CVV2 is
		// checked only on non-EMV reads.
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
