package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.cards.forma.DialogoSubCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Clase para la definicion de una opcion de PIN de tarjetas
 */
public class PinCards extends AbstractOpcion {

	/**
	 * Logger de la clase
	 */
	private static final Logger log = LogManager.getLogger(PinCards.class);

	

	/**
	 * Constructor de la clase
	 * 
	 * @param parent
	 *            panelPoses
	 * @param configuracion
	 *            configuracion
	 * @param vpos
	 *            vpos
	 * @throws VposUniversalException
	 */
	public PinCards(JFrame parent, ConfiguracionVU configuracion,
			VPosInterna vpos) throws VposUniversalException {
		// The whole flow runs in the constructor: the CARDS-PIN submenu opens here and its
		// transaction is stored.
		super(parent, vpos);
		log.info("constructor");
		// Assigned explicitly so the dialog gets this vpos.
		this.vpos = vpos;
		DialogoSubCards dsmSubOpciones = new DialogoSubCards(parent, true,
				configuracion, "CARDS-PIN", this.vpos, "", null,
					true);
		// A menu error is rethrown with its message only, leaving transaccion unset.
		if (dsmSubOpciones.getExcMenu() != null) {
			log.fatal("error", dsmSubOpciones.getExcMenu());
			throw new VposUniversalException(dsmSubOpciones.getExcMenu()
					.getMessage());
		}

		transaccion = dsmSubOpciones.getT();
	}

	/**
	 * Metodo que ejecuta la opcion seleccionada
	 * 
	 * @throws VposUniversalException
	 */
	@Override
	protected void ejecutar() throws VposUniversalException {
	}

}
