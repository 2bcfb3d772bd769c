package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;

/**
 * Clase para el manejo de la opcion de operaciones manuales
 */
public class OperacionesManualesFront extends AbstractOpcion {

	/**
	 * Logger de la clase
	 */
	private static final Logger log = LogManager
			.getLogger(OperacionesManualesFront.class);

	/**
	 * Constructor por Defecto
	 * 
	 * @param configuracion
	 *            configuracion
	 * @throws VposUniversalException
	 */
	public OperacionesManualesFront(JFrame parent,
			ConfiguracionVU configuracion, String monto, String cedula)
			throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor");
		DatosDonacion.apagarOpcionesActivas();

		// Section read by the submenu dialog.
		seccion = "OPERACION-MANUAL";
	}

	/**
	 * Metodo que ejecuta la opcion seleccionada
	 * 
	 * @throws VposUniversalException
	 */
	@Override
	protected void definirOpcion() throws VposUniversalException {
		super.definirOpcion();
		// Transaction id 2 is set before the dialog is created, since the dialog receives
		// configuracion.
		configuracion.setIdTxn(2);
		dsmSubOpciones = new DialogoSubMenu(parent, true, configuracion,
				seccion, vpos, montoRecibido, otrosDatos, true);
		// The dialog error is kept in excOpcion and rethrown with its message only.
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			log.error("error", excOpcion);
			throw new VposUniversalException(excOpcion.getMessage());
		}
		// The amount is taken from the dialog and can differ from montoRecibido.
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		transaccion = dsmSubOpciones.getT();
		// the void runs in an option of its own: its result is in the transaction's vpos
		if (transaccion != null)
			vpos = transaccion.getVpos();
	}

	/**
	 * Empty because the dialog supplies the transaction.
	 */
	@Override
	protected void ejecutar() throws VposUniversalException {
	}

}
