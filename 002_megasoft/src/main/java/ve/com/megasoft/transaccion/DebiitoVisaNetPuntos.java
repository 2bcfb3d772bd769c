/*
 * A debit sale that runs the whole Debito flow unchanged and differs only in the transaction code,
 * processing prefix and description it sets after the parent constructor has read the card.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

public class DebiitoVisaNetPuntos extends Debito {
	private static final Logger log = LogManager
			.getLogger(DebiitoVisaNetPuntos.class);

	public DebiitoVisaNetPuntos(String vtId, int numseq, String amount,
			String cedula, String tipoCuenta, String cvv2, Banda banda,
			ConfiguracionVP sistConfiguracion, Pinpad tarjeta)
			throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
				sistConfiguracion, tarjeta);
		log.info("constructor");
		// These replace the 145 and "00" that Debito's constructor sets; preEnvio later joins
		// tipoTxn with the account type to build Ib003.
		this.transCode = 133;
		this.tipoTxn = "46";
		this.descTxn = "Debito";
	}
}
