/*
 * Runs a void through a DialogoSubMenu for the ANULACION section and adopts its outcome. Because
 * ejecutar is empty, definirOpcion does all the work. It calls the base definirOpcion, sets
 * transaction id 7, shows the dialog with the seccion set in the constructor, and then takes the
 * amount, transaction and option flag from the dialog.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;

public class AnulacionSAFront extends
		AbstractOpcion {
	private static final Logger	log	= LogManager.getLogger(AnulacionSAFront.class);

	public AnulacionSAFront(JFrame parent,
			ConfiguracionVU ppconfiguracion, String argv)
			throws VposUniversalException {
		super( parent,
				ppconfiguracion,
				"",
				"");
		log.info("constructor");
		DatosDonacion.apagarOpcionesActivas();
		seccion = "ANULACION";
	}

	@Override
	protected void definirOpcion()
			throws VposUniversalException {
		log.info("inicio");
		super.definirOpcion();
		configuracion.setIdTxn(7);
		dsmSubOpciones = new DialogoSubMenu(
				parent,
				true,
				configuracion,
				seccion,
				vpos,
				montoRecibido,
				otrosDatos,
				true);
		excOpcion = dsmSubOpciones.getExcMenu();
		// When the dialog reports a failure, it is logged as fatal and rethrown as a new exception
		// holding only its message, before any result is copied.
		if (excOpcion != null) {
			log.fatal("error",
					excOpcion);
			throw new VposUniversalException(
					excOpcion.getMessage());
		}
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		transaccion = dsmSubOpciones.getT();
		opcionOpcion = dsmSubOpciones.isOpcionOpcion();
		if (log.isDebugEnabled()) {
			log.debug("transaccion:"
					+ transaccion);
		}
		// vpos and the print flag are taken from the chosen transaction only when one was
		// returned.
		if (transaccion != null) {
			vpos = transaccion.getVpos();
			flagImpresion = transaccion.isFlagImpresion();
		}
		log.info("fin");
	}

	@Override
	protected void ejecutar()
			throws VposUniversalException {

	}
}
