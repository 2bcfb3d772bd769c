package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMiscelaneos;

/**
 * Clase para el manejo de la opcion de miscelaneos
 */
public class Miscelaneos extends AbstractOpcion {

	/**
	 * Logger de la clase
	 */
	private static final Logger log = LogManager.getLogger(Miscelaneos.class);

	/**
	 * Constructor por Defecto
	 * 
	 * @param configuracion
	 *            configuracion
	 * @throws VposUniversalException
	 */
	public Miscelaneos(JFrame parent, ConfiguracionVU configuracion)
			throws VposUniversalException {
		super(parent, configuracion, "", "");

		if (log.isDebugEnabled()) {
			log.debug("inicio");
		}

		// Section name checked in procesar and passed to the submenu dialog.
		seccion = "MISCELANEOS";
	}

	/**
	 * Metodo que ejecuta la opcion de miscelaneos
	 * 
	 * @throws VposUniversalException
	 */
	@Override
	public boolean procesar() throws VposUniversalException {
		// An inactive MISCELANEOS section only sets ejecutar to false; procesar returns true
		// either way.
		if (configuracion.isBancoActivo(seccion)) {
			definirOpcion();
		} else {
			ejecutar = false;
		}
		return true;
	}

	/**
	 * Metodo que ejecuta la opcion seleccionada
	 * 
	 */
	@Override
	protected void definirOpcion() throws VposUniversalException {
		super.definirOpcion();
		// Transaction id 4 is set before the dialog is built, since the dialog receives
		// configuracion.
		configuracion.setIdTxn(4);
		DialogoSubMiscelaneos dsmSubOpciones = new DialogoSubMiscelaneos(
				parent, true, configuracion, seccion, vpos, "",
				null, true);
		// A menu error is rethrown with its message only, and transaccion is left unchanged.
		if (dsmSubOpciones.getExcMenu() != null) {
			log.error("error", dsmSubOpciones.getExcMenu());
			throw new VposUniversalException(dsmSubOpciones.getExcMenu()
					.getMessage());
		}

		transaccion = dsmSubOpciones.getT();
	}

	/**
	 * Empty because the transaction comes from the submenu dialog.
	 */
	@Override
	protected void ejecutar() throws VposUniversalException {
	}

}
