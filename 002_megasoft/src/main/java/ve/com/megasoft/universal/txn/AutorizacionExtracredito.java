/*
 * Runs an extra-financing authorization as a Credito transaction built from the state held in
 * ExtrafinanciamientoBean. The constructor checks that the bean holds an accepted authorization
 * for the card's unmasked number. When the bean names no bank, it also checks that the card's bank
 * is in the allowed list, then presets the amount, mode and acceptance. accion fills datos from
 * the bean and shows this class's own dialog. It then stores the chosen plan, runs Credito.accion
 * and finally clears the bean's authorization data.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoExtraCAmpliado;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.DialogoSolicitudTeclado;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.TablaBines;

/**
 * Clase que maneja la solicitud de los datos para la transacci&oacute;n de autorizacion extrafinanciamiento.
 *
 */
public class AutorizacionExtracredito extends Credito {

	private static final Logger log = LogManager.getLogger(AutorizacionExtracredito.class);

	public AutorizacionExtracredito(final JFrame parent, final VPosInterna vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource) throws VposUniversalException{
		super(parent, vpos, configuracion, monto, cedula, resource);

		log.info("constructor");

		// The empty exception thrown for a missing authorization is caught by the catch below, so
		// both a missing authorization and a failing lookup end as CFD after the card flag is
		// released.
		try {
			if (!ExtrafinanciamientoBean.getAutorizacion(vpos.getNumeroTarjetaNoEnmascarado())) {
				// no se encontro la transaccion aceptada no se debio detectar la tarjeta
				ExtrafinanciamientoBean.removeAutorizacion(vpos.getVtId());
				throw new VposUniversalException("");
			}
		} catch (final Exception e) {
			// no se encontro la transaccion aceptada no se debio detectar la tarjeta
			try {
				vpos.removeCardProcess();
			} catch (final Exception e1) {
			}
			throw new VposUniversalException("CFD");
		}

		// The bank check runs only when the bean names no bank; only in that case is vtId taken
		// from the bean.
		if (ExtrafinanciamientoBean.getBancoExtrafinancimiento().length() == 0 ) {

			final String bancoTH = TablaBines.getBinesBanco(vpos.getNumeroTarjeta());

			if (!ExtrafinanciamientoBean.getListaBancoCF().containsKey(bancoTH)) {

				log.fatal("Tarjeta inválida para este tipo de transacción");
				try {
					vpos.removeCardProcess();
				} catch (final Exception e) {
				}

				throw new VposUniversalException("CFB");
			}

			this.vtId = ExtrafinanciamientoBean.getVtId();

		}

		// The dialog is skipped and acceptance is preset, because accion shows its own dialog
		// before sending.
		super.modo = 0;
		this.montoRecibido = ExtrafinanciamientoBean.getMontoMS();
		super.enviarAdicionales = true;
		super.mostrarDialogo = false;
		super.aceptar = true;
		this.datos[4] = "0140";
	}

	@Override
	protected void accion() throws VposUniversalException {

		this.actualizarDatosTarjeta();

		// The timer restarts so the dialog below gets a fresh inactivity period.
		TimerInactividadUniversal.start();
		this.datos[0] = "";
		this.datos[1] = ExtrafinanciamientoBean.getMontoMS();
		this.datos[8] = ExtrafinanciamientoBean.getVtId();
		this.vtId = ExtrafinanciamientoBean.getVtId();


		this.dialogo();

		// The button flag is read again after dialogo so that the timeout check decides first: a
		// timeout clears acceptance, releases the card flag and throws AM.
		this.aceptar = this.dialogo.isButtonFlag();
		if (TimerInactividadUniversal.isIndTimeInactividad()) {
			this.aceptar = false;
			// Se remueve la bandera de uso
			try {
				this.vpos.removeCardProcess();
			}
			catch (final Exception e) {}
			throw new VposUniversalException("AM");
		}
		if (!this.aceptar) {
			throw new VposUniversalException("B10");
		}

		// datos[11], as left by the dialog, is stored as the selected plan before Credito sends.
		ExtrafinanciamientoBean.setPlanSeleccionado(this.datos[11]);

		super.accion();

		//Se remueve la transacción aceptada
		try {
			// Cleanup runs only if Credito.accion returns normally; a VPosException here is
			// rethrown with the same message.
			ExtrafinanciamientoBean.removeAutorizacion("");
			ExtrafinanciamientoBean.limpiar();
		} catch (final VPosException e) {
			throw new VposUniversalException(e.getMessage());
		}


	}

	@Override
	protected void dialogo() throws VposUniversalException {

		initCampos();

		TimerInactividadUniversal.start();

		// Extended mode uses DialogoExtraCAmpliado; otherwise the virtual-keyboard setting picks
		// DialogoSolicitudTeclado over DialogoSolicitud.
		if (ConfiguracionVU.isModoAmpliado()) {
			this.dialogo = new DialogoExtraCAmpliado(this.parent, true, this.resource, this.ceMap, this.datos, this.configuracion, this.vpos.isEMV(), this.vpos.getSistConfiguracion().isActivada());
		} else {
			final int modoTransaccion = ConfiguracionVU.isTecladoVirtual() ? 3 : 2;
			if (modoTransaccion == 2) {
				this.dialogo = new DialogoSolicitud(this.parent, true, this.resource, this.ceMap, this.datos, this.configuracion, this.vpos.isEMV());
			} else {
				this.dialogo = new DialogoSolicitudTeclado(this.parent, true, this.resource, this.ceMap, this.datos, this.configuracion, this.vpos.isEMV());
			}
		}

		// datos is replaced by the dialog's array, so later indexes refer to what the dialog
		// returned.
		this.datos = this.dialogo.getDatosExternos();
		this.aceptar = this.dialogo.isButtonFlag();
		// The cedula is taken from datos[0] only when it was empty and the dialog was accepted.
		if (this.aceptar && this.cedula.length() == 0) {
			this.cedula = this.datos[0];
		}
		// Con la integración Vtid activada se coloca el vtId en la posición 8 de datos[].
		if(this.vpos.getSistConfiguracion().isActivada() && this.seIndicoVtId()){
			this.datos[8] = this.vtId;
		}
	}

}
