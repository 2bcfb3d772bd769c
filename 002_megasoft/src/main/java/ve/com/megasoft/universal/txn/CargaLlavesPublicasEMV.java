package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;

/**
 * Clase que maneja la solicitud de los datos para la transacci&oacute;n de cargar llaves publicas del terminal
 * en el host para certificacion EMV
 *
 */
public class CargaLlavesPublicasEMV extends AbstractTransaccion{

	public static final String CODIGO_TRANSACCION_CARGA_LLAVES = "800";
	public static final int INDICE_DATO_DE_CUENTAS_ESPECIALES = 5; // Posicion 6


	private static final Logger log = LogManager.getLogger(CargaLlavesPublicasEMV.class);

	/**
	 * Constructor de la clase CargaLlavesPublicasEMV
	 * @param parent Marco de referencia sobre el cual se crearan los dialogos
	 * @param vpos Aplicacion interna del VPos
	 * @param configuracion Configuracion del VPos
	 */
	public CargaLlavesPublicasEMV(final JFrame parent, final VPosInterna vpos, final ConfiguracionVU configuracion) {
		super(parent, vpos, configuracion, "", "", "");
		log.info("constructor");
		mostrarDialogo = false;
		aceptar = true;
	}

    @Override
	public boolean enviar() throws VposUniversalException {

    	final ImagenAccion img = new ImagenAccion(parent, "Transacción en proceso", ConfiguracionVU.iIntercambioLlave, new ProcesoIntercambioLlaves(vpos, vtId), configuracion.getTop(), configuracion.getLeft());

		final Exception exc = img.getExcActivacion();
		if (exc != null) {
			final String mensaje = exc.getMessage();
			throw new VposUniversalException(mensaje);
		}
		return aceptar;
    }

	/**
	 * Empty because enviar does all the work.
	 */
	@Override
	protected void accion() throws VposUniversalException {
	}




}
