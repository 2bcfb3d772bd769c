/*
 * Shows the PetroQpon confirmation dialog, using the extended variant when `ConfiguracionVU` is in
 * extended mode, and returns true when it is accepted before the inactivity timeout. A timeout
 * records AM and a rejection records B10 in `excPresidents`, but neither code is written into
 * `datosPetro`. So on failure, whatever code `datosPetro` already holds is reported, or MAP when
 * it is empty. That code and its message text go to `datosTxn` before a `VposUniversalException`
 * is thrown.
 */
package ve.com.megasoft.petro.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.forma.AbstractDialogoBasePetro;
import ve.com.megasoft.petro.forma.DialogoPetroQponConfirmacion;
import ve.com.megasoft.petro.forma.DialogoPetroQponConfirmacionAmpliado;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;

public class VerificacionPetroQponTxn {
	private static final Logger log = LogManager.getLogger(VerificacionPetroQponTxn.class);
	private JFrame parent = null;
	private AbstractDialogoBasePetro dialogo;
	protected VPosException excPresidents = null;
	private String resourceFile = "";

	protected ConfiguracionVU configuracion;
	protected ConfiguracionVP sistConfiguracion;
	protected ConfiguracionPetro configuracionPetro;
	protected DatosPetro datosPetro = new DatosPetro();
	protected DatosTransaccion datosTxn = new DatosTransaccion();
	protected boolean aceptar;


	public VerificacionPetroQponTxn(JFrame parent, ConfiguracionVU configuracion, DatosPetro datosPetro) {
		log.info("constructor");
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			configuracionPetro = ConfiguracionPetro.getInstance();
		} catch (Exception e) {
			// Kept for `enviar`, which then throws after the dialog even if it was accepted.
			excPresidents = new VPosException(e.getMessage());
		}
		this.parent = parent;
		this.configuracion = configuracion;
		this.datosPetro = datosPetro;
	}

	public boolean enviar() throws VposUniversalException {
		try {

			// The bundle is set on every call, so it is empty until `enviar` runs.
			resourceFile = "ve.com.megasoft.petro.resources.bundles.CompraPetroQpon";
			if (ConfiguracionVU.isModoAmpliado()) {
				dialogo = new DialogoPetroQponConfirmacionAmpliado(parent, configuracion, resourceFile, datosPetro);
			} else {
				dialogo = new DialogoPetroQponConfirmacion(parent, configuracion, resourceFile, datosPetro);
			}
			aceptar = dialogo.isButtonFlag();
			// A timeout takes precedence over rejection, giving AM rather than B10.
			if (TimerInactividadPetro.isIndTimeInactividad() || !aceptar) {
				if (TimerInactividadPetro.isIndTimeInactividad())
					excPresidents = new VPosException("AM");
				else
					excPresidents = new VPosException("B10");
			}
			if (excPresidents != null) {
				// A rejection with an empty code ends as MAP, while an earlier non-empty code such
				// as "00" is kept and reported as is.
				if (datosPetro.getCodRespuesta().equals("")) {
					datosPetro.setCodRespuesta("MAP");
				}
				datosTxn.setCodRespuesta(datosPetro.getCodRespuesta());
				datosTxn.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));

				// Carries AM, B10 or the configuration message, not the code written to
				// `datosTxn`.
				throw new VposUniversalException(excPresidents.getMessage());
			}
		} finally {
			// Clears the dialog reference whether the method returns or throws.
			if (dialogo != null)
				dialogo = null;
		}

		return true;
	}

	/**
	 * Returns null after an accepted, timely confirmation with no constructor failure.
	 */
	public VPosException getExcPresidents() {
		return excPresidents;
	}
}
