package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Points accreditation. It needs no dialog and always sends the extra parameters to VPos.
 */
public class AcreditacionPuntos extends AbstractTransaccion {

	private static final Logger log = LogManager.getLogger(AcreditacionPuntos.class);

	protected String transcode;

	protected transient String[] datosAdicionales;

	/**
	 * Constructor de la acreditaci\u00f3n de puntos.
	 *
	 * @param parent
	 *            formulario en el cual se crear\u00e1 la forma de la operaci\u00f3n
	 *            bancaria
	 * @param vpos
	 *            Objeto que da acceso a VPos
	 * @param configuracion
	 *            Configuración de la estación.
	 * @param monto
	 *            monto de la operación
	 * @param cedula
	 *            código de usuario
	 * @param resource
	 *            identificación del recurso
	 * @param datosAdicionales
	 *            parámetros adicionales de la operación
	 * @throws VposUniversalException
	 */

	public AcreditacionPuntos(final JFrame parent, final VPosInterna vpos, final ConfiguracionVU configuracion,
			final String monto, final String cedula, final String resource,
			final String[] datosAdicionales) throws VposUniversalException {
		super(parent, vpos, configuracion, resource, monto, cedula);
		log.info("constructor");
		if (log.isDebugEnabled()) {
			// This logs the array reference, not its contents.
			log.debug("datosAdicionales:" + datosAdicionales);
		}
		// Keeps the caller's array itself. Later changes by the caller are visible here.
		this.datosAdicionales = datosAdicionales;
		enviarAdicionales = true;
	}

	/**
	 * Arma los datos para la acreditaci\u00f3n de puntos sin mostrar el di\u00e1logo.
	 */
	@Override
	protected void dialogo() throws VposUniversalException {


		// datosAdicionales must have at least 3 elements. Element 2 is used as the terminal id in
		// slot 8.
		parametrosAdicionales = datosAdicionales;
		datos[0] = cedula;
		datos[1] = montoRecibido;
		datos[4] = "27";
		datos[8] = parametrosAdicionales[2];

		// Forced to true so enviar() proceeds unless the inactivity timer has fired.
		aceptar = true;
	}

	/**
	 * Se procede simplemente a realizar la operaci\u00f3n.
	 */
	@Override
	protected void accion() throws VposUniversalException {
		procesar();
	}
}
