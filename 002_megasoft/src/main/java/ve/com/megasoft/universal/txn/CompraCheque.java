/*
 * Runs a purchase paid by cheque. The constructor takes the cedula, account number and cheque
 * number from datosEntrada[0..2], with null account or cheque turned into empty strings. accion
 * sends the transaction through procesar. It then reloads cheque, account and issuing bank from
 * datos, which the base dialog must already have filled.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Clase que maneja la solicitud de los datos para la transacci&oacute;n de Pago con cheque
 */
public class CompraCheque extends AbstractTransaccion {
	
	private static final Logger log = LogManager.getLogger(CompraCheque.class);
	protected String transcode;
	
	public CompraCheque(final JFrame parent, final VPosInterna vpos, final ConfiguracionVU configuracion, final String monto, final String[] datosEntrada, final String resource) throws VposUniversalException {
		super(parent, vpos, configuracion, resource, monto, datosEntrada[0]);
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("datosEntrada[0]:" + datosEntrada[0]);
			log.debug("datosEntrada[1]:" + datosEntrada[1]);
			log.debug("datosEntrada[2]:" + datosEntrada[2]);
		}
		super.enviarAdicionales = true;
		this.numeroCuenta = datosEntrada[1] == null ? "" : datosEntrada[1];
		this.numeroCheque = datosEntrada[2] == null ? "" : datosEntrada[2];
	}
	
	@Override
	protected void accion() throws VposUniversalException {
		// super.dialogo must have been built before accion, since its additional parameters are
		// sent.
		super.parametrosAdicionales = super.dialogo.getParametrosAdicionales();
		this.procesar();

		// The first four characters of the account must be digits; "0105..." parses to 105, so the
		// acquirer lookup gets "105" without leading zeros.
		final Integer idBanco = Integer.valueOf(this.datos[6].substring(0, 4));
		this.numeroCheque = this.datos[5];
		this.numeroCuenta = this.datos[6];
		this.bancoEmisorCheque = this.vpos.getSistConfiguracion().getAcqcode(idBanco.toString());
	}
	
}
