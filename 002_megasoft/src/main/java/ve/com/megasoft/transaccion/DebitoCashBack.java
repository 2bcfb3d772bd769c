/*
 * A cash-back debit that reads the cash amount from the first extra parameter. Its validar
 * replaces Debito's without calling it. When preEnvio runs, the request amount and montoAvance
 * both come from that parameter.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

public class DebitoCashBack extends Debito
{
	private static final Logger log = LogManager
			.getLogger(DebitoCashBack.class);

	public DebitoCashBack(String vtId, int numseq, String amount,
			String cedula, String tipoCuenta, String cvv2, Banda banda,
			ConfiguracionVP sistConfiguracion, Pinpad tarjeta,
			String[] parametrosAdicionales) throws VPosException
	{
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
				sistConfiguracion, tarjeta);
		log.info("constructor");
		this.transCode = 194;
		this.tipoTxn = "07";
		this.descTxn = "CashBack Debito";
		this.parametrosAdicionales = parametrosAdicionales;
	}

	@Override
	protected boolean validar() throws VPosException
	{
		// A null array, an empty array or a blank first element makes validar return false, which
		// preEnvio turns into code "GA".
		if (this.parametrosAdicionales == null)
		{
			return false;
		}

		int len = this.parametrosAdicionales.length;

		if (len == 0)
		{
			return false;
		}

		if ((this.parametrosAdicionales[0] == null)
				|| (this.parametrosAdicionales[0].length() == 0))
		{
			return false;
		}

		// The first parameter becomes both the request amount and montoAvance; preEnvio then adds
		// montoAvance into montoPINOnline.
		this.amount = Conversion
				.formatMontoEntero(this.parametrosAdicionales[0]);

		this.montoAvance = Conversion.formatMontoDouble(parametrosAdicionales[0]);

		return true;
	}
}
