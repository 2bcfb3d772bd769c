/*
 * Closes the whole batch by running ProcesoCierreVPos behind a progress image. With
 * confirmacionSettlement set, enviar first shows the base dialog and takes the vtId from datos[8],
 * handing it to vpos. It then stops on timeout or cancel with the matching message text. accion
 * turns any exception caught by the progress image into a VposUniversalException, and enviar logs
 * it and wraps it again with the same message.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Clase que maneja la transacci&oacute;n que cierra totalmente el lote.
 *
 */
public class CierreCaja extends AbstractTransaccion {

	private static final Logger log = LogManager.getLogger(CierreCaja.class);
	private transient Exception exc = null;
	private String titulo = "";

	/**
	 * Always true here; passed unchanged to ProcesoCierreVPos.
	 */
	private boolean procesoCierre = true;

	private boolean confirmacionSettlement = false;

	public CierreCaja(final JFrame parent, final VPosInterna vpos, final ConfiguracionVU configuracion, final String resource, final String vtId, final boolean confirmacionSettlement) throws VposUniversalException {
		super(parent, vpos, configuracion, resource, "", "");
		this.vtId = vtId;
		this.confirmacionSettlement = confirmacionSettlement;
		super.mostrarDialogo = false;
		super.aceptar = true;
		this.titulo = "Procesando Cierre";

		// vpos is given the parent frame so its own dialogs open over it.
		this.vpos.setFormDialogoBase(parent);

	}

	@Override
	public boolean enviar() throws VposUniversalException {
		if (this.confirmacionSettlement) {
			this.dialogo();
			// The vtId typed in the dialog replaces the one given to the constructor, both here
			// and in vpos.
			this.vtId = this.datos[8];
			this.vpos.setVtId(this.vtId);
			super.aceptar = super.dialogo.isButtonFlag();
			if (TimerInactividadUniversal.isIndTimeInactividad()) {
				// These errors carry the translated text from TablaMensajes, not the bare code.
				throw new VposUniversalException(TablaMensajes.getTextError("AM"));
			}
			if (!super.aceptar) {
				throw new VposUniversalException(TablaMensajes.getTextError("B10"));
			}
		}
		try {
			this.accion();
		} catch (final Exception e) {
			log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}
		return super.aceptar;
	}

	@Override
	protected void accion() throws VposUniversalException {
		ImagenAccion img = new ImagenAccion(this.parent, this.titulo, ConfiguracionVU.iProcesando, new ProcesoCierreVPos(this.vpos, this.vtId, this.procesoCierre), this.configuracion.getTop(),
				this.configuracion.getLeft());
		// The close runs while the progress image is shown; errors come back only through
		// getExcActivacion.
		this.exc = img.getExcActivacion();

		img = null;

		if (this.exc != null) {
			throw new VposUniversalException(this.exc.getMessage());
		}

	}
}
