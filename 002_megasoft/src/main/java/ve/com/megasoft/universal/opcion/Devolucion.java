/*
 * Handles a refund. The constructor fixes the DEVOLUCION section, and definirOpcion sets
 * transaction id 6 and builds the sub-menu. ejecutar copies the chosen transaction and amount,
 * then rethrows any menu error. ejecutar reads the dialog built in definirOpcion, so that method
 * must run first.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;

public class Devolucion extends AbstractOpcion {

	private static final Logger	log	= LogManager.getLogger(Devolucion.class);

	public Devolucion(JFrame parent, ConfiguracionVU configuracion, String montoRecibido, String numeroCedula) throws VposUniversalException {
		super(parent, configuracion, montoRecibido, numeroCedula);
		log.info("constructor");
		DatosDonacion.apagarOpcionesActivas();
		seccion = "DEVOLUCION";
	}

	// sobrescribiendo el metodo definirOpcion
	@Override
	protected void definirOpcion() throws VposUniversalException {
		super.definirOpcion();
	
		configuracion.setIdTxn(6);
		dsmSubOpciones = new DialogoSubMenu(parent, true, configuracion, seccion, vpos, montoRecibido, otrosDatos, true);
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		// Transaction and amount are copied before the error check, so they are set even when the
		// menu failed.
		transaccion = dsmSubOpciones.getT();
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		Exception exc = dsmSubOpciones.getExcMenu();
		if (exc != null) {
			log.error("error", exc);
			throw new VposUniversalException(exc.getMessage());
		}
	}
}
