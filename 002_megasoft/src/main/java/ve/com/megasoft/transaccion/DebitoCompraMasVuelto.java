/*
 * A purchase-plus-change debit. validar first checks for a change amount in the first extra
 * parameter, then runs Debito's checks and stores the change both as a double and as a formatted
 * string. preEnvio builds the full Debito request, then rewrites b004 as purchase only (plus any
 * donation) and adds the change as field 54.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

import xmlIso.XMLMessage;

public class DebitoCompraMasVuelto extends Debito
{
	private static final Logger log = LogManager
			.getLogger(DebitoCompraMasVuelto.class);

	public DebitoCompraMasVuelto(String vtId, int numseq, String amount,
			String cedula, String tipoCuenta, String cvv2, Banda banda,
			ConfiguracionVP sistConfiguracion, Pinpad tarjeta,
			String[] parametrosAdicionales) throws VPosException
	{
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
				sistConfiguracion, tarjeta);
		log.info("constructor");
		if (log.isDebugEnabled())
		{
			log.debug("parametrosAdicionales:" + parametrosAdicionales);
		}

		this.transCode = 198;
		this.tipoTxn = "25";
		this.descTxn = "DebitoMasVuelto";
		this.authName = "0";

		this.parametrosAdicionales = parametrosAdicionales;
	}

	@Override
	protected void preEnvio() throws VPosException
	{
		super.preEnvio();

		// Resetting to the purchase drops the advance and services that the parent added, so b004
		// excludes the change. For example, purchase 100.00 and change 20.00 give a parent total
		// of 120.00, here 100.00, with the 20.00 sent in b054.
		this.montoPINOnline = this.montoCompra;

		if (DatosDonacion.getDbMontoDonacion() > 0)
			this.montoPINOnline += DatosDonacion
					.getDbMontoDonacion();

		iso.addField("b004", Conversion.formatMontoEntero(montoPINOnline.doubleValue()));

		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
				.getString("PrimaryBitmap"), 54));
		iso.addField("b054", amountAvance);
		// The parent already built reqMessage, so it is rebuilt to include these edits.
		mensajeIso.setIsoCmd(iso);
		this.reqMessage = mensajeIso.getRequest();
	}

	@Override
	protected boolean validar() throws VPosException
	{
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

		// Parent checks run after the parameter checks, so a missing change amount fails before
		// the account type is parsed.
		if (!super.validar())
		{
			return false;
		}

		this.montoAvance = Conversion
				.formatMontoDouble(parametrosAdicionales[0]);
		// amountAvance is the string sent in b054; a NumberFormatException while formatting it
		// makes validar false.
		try
		{
			this.amountAvance = Conversion
					.formatMontoEntero(parametrosAdicionales[0]);
		} catch (NumberFormatException e)
		{
			return false;
		}

		return true;
	}
}
