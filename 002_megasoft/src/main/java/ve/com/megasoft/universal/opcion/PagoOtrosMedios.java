package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.OtrosMedios;

/**
 * Clase para la definicion de una opcion de otros medios
 */
public class PagoOtrosMedios extends AbstractOpcion {

	/**
	 * Logger de la clase
	 */
	private static final Logger log = LogManager
			.getLogger(PagoOtrosMedios.class);

	/**
	 * Si la opcion de otros medios solicita los datos adicionales durante la
	 * ejecucion
	 */
	private final transient boolean solicitarDatos;

	/**
	 * Resultado de la transaccion
	 */
	private transient boolean result = true;

	/**
	 * Datos adicionales de la operacion: referencia, tipo y vtid
	 */
	protected transient String[] datosAdicionales;

	/**
	 * Constructor por Defecto
	 * 
	 * @param configuracion
	 *            configuracion
	 * @param vtid
	 *            vtid
	 * @param reference
	 *            referencia
	 * @param type
	 *            tipo
	 * @throws VposUniversalException
	 */

	public PagoOtrosMedios(JFrame parent, ConfiguracionVU configuracion,
			String ruta, String vtid, String monto, String cedula,
			String reference, String type) throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor");

		if (log.isDebugEnabled()) {
			log.debug("vtid:" + vtid);
			log.debug("reference:" + reference);
			log.debug("type:" + type);
		}

		// Order matters: [0] reference, [1] type, [2] vtid, passed to OtrosMedios as is.
		this.datosAdicionales = new String[3];
		datosAdicionales[0] = reference;
		datosAdicionales[1] = type;
		datosAdicionales[2] = vtid;
		// The caller supplies the data, so the transaction does not ask for it.
		solicitarDatos = false;

	}

	/**
	 * Constructor que solicita los datos adicionales durante la ejecucion
	 * 
	 * @param configuracion
	 *            configuracion de la ventana
	 * @param ruta
	 *            ruta
	 * @throws VposUniversalException
	 */
	public PagoOtrosMedios(JFrame parent, ConfiguracionVU configuracion,
			String ruta) throws VposUniversalException {
		super(parent, configuracion, "", "");
		log.info("constructor");
		// datosAdicionales stays null; the transaction is told to ask for the data instead.
		solicitarDatos = true;
	}

	

	/**
	 * Metodo que ejecuta la opcion seleccionada
	 * 
	 * @throws VposUniversalException
	 */
	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		transaccion = new OtrosMedios(parent, vpos, configuracion,
				montoRecibido, otrosDatos[0],
				"ve.com.megasoft.universal.resources.bundles.OtrosMedios",
				datosAdicionales, solicitarDatos);

		// Only place result is set; procesar reports it.
		result = transaccion.enviar();
		log.info("fin");
	}

	@Override
	public boolean procesar() throws VposUniversalException {
		log.info("inicio");
		// result starts true, so procesar returns false only if ejecutar ran and enviar returned
		// false.
		super.procesar();
		if (log.isDebugEnabled()) {
			log.debug("result:" + result);
		}
		log.info("fin");
		return result;
	}

}
