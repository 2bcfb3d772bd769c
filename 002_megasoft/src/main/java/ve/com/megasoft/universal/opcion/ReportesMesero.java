/*
 * Prints a waiter report, doing all of its work inside the constructor. A REPORTES-MESERO submenu
 * picks the report type and supplies the resource bundle. dialogo then collects the waiter id into
 * datos. The chosen report is fetched from vpos and shown in a DialogoMesero. The constructor
 * throws if the submenu fails, if the inactivity timer fired, or if the data dialog was not
 * accepted.
 */
package ve.com.megasoft.universal.opcion;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoAmpliado;
import ve.com.megasoft.universal.forma.DialogoMesero;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.DialogoSolicitudBase;
import ve.com.megasoft.universal.forma.DialogoSolicitudTeclado;
import ve.com.megasoft.universal.forma.DialogoSubMenu;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class ReportesMesero extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(ReportesMesero.class);

	private String resource = "";

	/**
	 * Size of datos, so the data dialogs get a 13-slot array.
	 */
	private int MAXIMO = 13;

	private String[] datos = new String[MAXIMO];

	private boolean aceptar;

	public ReportesMesero(JFrame parent, ConfiguracionVU configuracion, String ruta, VPosInterna vpos)
			throws VposUniversalException {
		super(parent, configuracion, "", "");
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("vpos:" + vpos);
		}
		this.vpos = vpos;
		configuracion.setIdTxn(4);

		dsmSubOpciones = new DialogoSubMenu(parent, true, configuracion, "REPORTES-MESERO", this.vpos, "", null, false);

		if (dsmSubOpciones.getExcMenu() != null) {
			log.fatal("error", dsmSubOpciones.getExcMenu());
			throw new VposUniversalException(dsmSubOpciones.getExcMenu().getMessage());
		}
		// The bundle named by the submenu drives the fields shown by dialogo; it must be read
		// before dialogo runs.
		this.resource = dsmSubOpciones.getOpcionBundle();

		dialogo();

		// The timeout check comes first: a fired timer throws "AM" even when aceptar is true.
		if (!TimerInactividadUniversal.isIndTimeInactividad() && aceptar) {
			// datos[0] holds the waiter id. A non-numeric or empty entry throws
			// NumberFormatException, which is not caught in this method.
			int idMesero = Integer.parseInt(datos[0]);
			// Option 10001 selects the summary report and title; any other value selects the
			// detailed report.
			int opcion = dsmSubOpciones.getOpcionOpcionSeleccionada();
			try {
				try {
					new DialogoMesero(parent, true,
							(opcion == 10001) ? vpos.reporteMeseroResumen(idMesero, "")
									: vpos.reporteMeseroDetalle(idMesero, ""),
							(opcion == 10001) ? "RESUMEN POR MESERO"
									: "REPORTE DETALLADO POR MESERO",
							configuracion, vpos);
				} catch (VPosException e) {
					log.fatal("error", e);
					throw new VposUniversalException(e.getMessage());
				}
			} catch (VposUniversalException e) {
				log.fatal("error", e);
				throw new VposUniversalException(e.getMessage());
			}
		} else if (TimerInactividadUniversal.isIndTimeInactividad()) {
			throw new VposUniversalException("AM");
		} else {
			// Reached when the timer did not fire but the dialog was closed without accepting.
			throw new VposUniversalException("B10");
		}
	}

	protected void ejecutar() throws VposUniversalException {
	}

	/**
	 * Clears all 13 slots and restarts the inactivity timer. It then builds one dialog form:
	 * ampliado mode wins over the virtual keyboard, otherwise the plain form. The form edits
	 * datos; afterwards the array it returns and its accept flag are read back.
	 */
	protected void dialogo() throws VposUniversalException {
		Map<String, Object> ceMap = new HashMap<String, Object>();
		for (int i = 0; i < MAXIMO; i++) {
			datos[i] = "";
		}
		TimerInactividadUniversal.start();
		DialogoSolicitudBase dialogo = null;
		if (ConfiguracionVU.isModoAmpliado()) {
			dialogo = new DialogoAmpliado(parent, true, resource, ceMap, datos, configuracion, vpos.isEMV());
		} else if (ConfiguracionVU.isTecladoVirtual()) {
			dialogo = new DialogoSolicitudTeclado(parent, true, resource, ceMap, datos, configuracion, vpos.isEMV());
		} else {
			dialogo = new DialogoSolicitud(parent, true, resource, ceMap, datos, configuracion, vpos.isEMV());
		}

		datos = dialogo.getDatosExternos();
		aceptar = dialogo.isButtonFlag();
	}
}
