/*
 * Runs an OLB service transaction on the shared AbstractTransaccion flow, in one of two modes
 * chosen by the accion string. With EFECTIVO the constructor prepares the terminal, the dialog is
 * skipped and accion() only marks the reply approved locally. Any other value goes through the
 * dialog and then procesar().
 */
package ve.com.megasoft.olbvpos.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class ServiciosOLB extends AbstractTransaccion {

	private static final Logger log = LogManager.getLogger(ServiciosOLB.class);

	private String accion= "";


	public ServiciosOLB(JFrame p_padre, VPosInterna p_aplicacion, ConfiguracionVU p_sistConfigVU, String monto, String montoServicios, String codigoSeguridad, String txnCode, String accion) throws VposUniversalException {
		super(p_padre,p_aplicacion,  p_sistConfigVU, txnCode, monto, codigoSeguridad);

		log.info("constructor");

		this.accion=accion;
		this.montoServicios=montoServicios;

		// accion must not be null, since equals is called on it here, and only the exact text
		// EFECTIVO selects the cash path.
		if (this.accion.equals("EFECTIVO")){
			try {
				vpos.setVtId(vpos.obtenerVtId(vpos.getVtId()));

				vpos.setAmount(monto);

					vpos.setTipoCuenta("0");
				} catch (VPosException e) {
					// Printing is turned off before the error is rethrown as the universal
					// exception type, which keeps only the message.
					flagImpresion = false;
					throw new VposUniversalException(e.getMessage());

				}

			// Skipping the dialog and pre-accepting lets the cash path reach accion() with no user
			// input.
			mostrarDialogo = false;
			aceptar= true;
		}

	}


	@Override
	protected void dialogo() throws VposUniversalException {

		actualizarDatosTarjeta();

		super.dialogo();

		if (!TimerInactividadUniversal.isIndTimeInactividad() && aceptar) {
			parametrosAdicionales = dialogo.getParametrosAdicionales();
			if (parametrosAdicionales!=null) enviarAdicionales=true;
		} else {
			// On timeout or cancel the card is removed and any error from that is ignored; AM then
			// reports inactivity and B10 any other refusal.
			try {
				vpos.removeCardProcess();
			} catch (Exception e) {
			}
			if (TimerInactividadUniversal.isIndTimeInactividad()) throw new VposUniversalException("AM");
			else throw new VposUniversalException("B10");
		}

	}

	@Override
	protected void accion() throws VposUniversalException {
		if (accion.equals("EFECTIVO")){
			vpos.setCodRespuesta("00");
			vpos.setTipoCuenta("0");
		} else {
			datos[1] = montoRecibido;
			// datos[8] gets the virtual terminal id only when the configuration is activated and
			// the id is not empty.
			if (vpos.getSistConfiguracion().isActivada() && vpos.getVtId().length()>0) {
				datos[8]	= vpos.getVtId();
			}
			procesar();
		}
	}
}
