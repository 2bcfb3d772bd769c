/*
 * Shows the wallet request dialog for a crypto purchase and returns true when it is accepted
 * before the inactivity timeout. A timeout sets AM and a rejection sets B10, both copied into
 * `datosPetro`. A configuration failure caught by the constructor stays in `excCrypto`, so
 * `enviar` throws after the dialog even when it is accepted. On failure the code and its message
 * text go to `datosTxn`, and a `VposUniversalException` carries the message of `excCrypto`.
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
import ve.com.megasoft.petro.forma.DialogoSolicitudWalletPetro;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;

public class PetroCompraWallet {
	private static final Logger log = LogManager.getLogger(PetroCompraWallet.class);
	private JFrame parent = null;
	private AbstractDialogoBasePetro dialogo;

	protected VPosException excCrypto = null;
	protected ConfiguracionVU configuracion;
	protected ConfiguracionVP sistConfiguracion;
	protected ConfiguracionPetro configuracionPetro;
	protected DatosPetro datosPetro = new DatosPetro();
	protected DatosTransaccion datosTxn = new DatosTransaccion();
	protected boolean aceptar;
	

	public PetroCompraWallet(JFrame parent, ConfiguracionVU configuracion, DatosPetro datosPetro) {
		log.info("constructor");
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			configuracionPetro = ConfiguracionPetro.getInstance();

		} catch (Exception e) {
			// The failure is kept rather than raised, so it only surfaces when `enviar` runs.
			excCrypto = new VPosException(e.getMessage());
		}
		this.parent = parent;
		this.configuracion = configuracion;
		this.datosPetro = datosPetro;
	}

	public boolean enviar() throws VposUniversalException {
		try {
			dialogo = new DialogoSolicitudWalletPetro(parent, configuracion, datosPetro);
			aceptar = dialogo.isButtonFlag();
			// A timeout wins over rejection, so an expired timer gives AM even when the dialog was
			// also rejected.
			if (TimerInactividadPetro.isIndTimeInactividad() || !aceptar) {
				if (TimerInactividadPetro.isIndTimeInactividad())
					excCrypto = new VPosException("AM");
				else
					excCrypto = new VPosException("B10");
				datosPetro.setCodRespuesta(excCrypto.getMessage());
			}
			if (excCrypto != null) {
				// Reached with an empty code only for a constructor failure, e.g. an accepted
				// dialog after a configuration error ends as CY01.
				if (datosPetro.getCodRespuesta().equals("")) {
					datosPetro.setCodRespuesta("CY01");
				}

				datosTxn.setCodRespuesta(datosPetro.getCodRespuesta());
				datosTxn.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
				// The exception message is the code, such as "B10", while `datosTxn` holds the
				// looked-up text.
				throw new VposUniversalException(excCrypto.getMessage());
			}
		} finally {
			// Releases the dialog reference on both the normal and the exception path.
			if (dialogo != null)
				dialogo = null;
		}

		return true;
	}

	public VPosException getExcCrypto() {
		return excCrypto;
	}

}
