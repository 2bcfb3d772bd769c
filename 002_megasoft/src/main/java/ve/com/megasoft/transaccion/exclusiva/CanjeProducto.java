/*
 * Product redemption on the Debito flow, with transCode 315, tipoTxn "13", and amount and mode set
 * to "0". parametrosAdicionales must hold at least two entries: the product code at index 0 and
 * the quantity at index 1. Validation is inherited unchanged from Debito.
 */
package ve.com.megasoft.transaccion.exclusiva;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Debito;

public class CanjeProducto extends Debito {
	private static final Logger log = LogManager
			.getLogger(CanjeProducto.class);

	public CanjeProducto(final String vtId, final int numseq,
			final String amount, final String cedula, final String tipoCuenta,
			final String cvv2, final Banda banda,
			final ConfiguracionVP sistConfiguracion, final Pinpad tarjeta,
			final String[] parametrosAdicionales) throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
				sistConfiguracion, tarjeta);
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("parametrosAdicionales:" + parametrosAdicionales);
		}
		this.transCode = 315;
		this.tipoTxn = "13";
		this.amount = "0";
		this.mode = "0";
		this.parametrosAdicionales = parametrosAdicionales;
		// Index 0 is read here, so a null or empty array fails at construction.
		this.idMesero = this.sistConfiguracion
				.getDescripcionLealtad(parametrosAdicionales[0]);
	}

	@Override
	protected void preEnvio() throws VPosException {
		super.preEnvio();
		// The base send step has already run with amount "0"; amount now becomes the quantity, for
		// example "3", and the product fields are added before the request is rebuilt.
		this.amount = this.parametrosAdicionales[1];
		this.iso.addField("codigo_producto", this.parametrosAdicionales[0]);
		this.iso.addField("cantidad_productos", this.parametrosAdicionales[1]);
		this.mensajeIso.setIsoCmd(this.iso);
		this.reqMessage = this.mensajeIso.getRequest();
	}

}
