package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Realiza una devolución de acreditación con los datos adicionales
 * recibidos, sin mostrar diálogo.
 */
public class DevolucionAcreditacion extends AbstractTransaccion {
    private final static Logger log = LogManager.getLogger(DevolucionAcreditacion.class);
    /**
     * tipo de transaccion
     */
    protected String transcode;
    /**
     * guarda en un arreglo String los datos adicionales
     */
    protected transient String[] datosAdicionales;

    /**
     * Constructor que recibe los datos adicionales de la transacción.
     *
     * @param parent
     *            ventana Padre
     * @param vpos
     *            clase de interaccion con vpos
     * @param configuracion
     *            configuración del VPos Universal
     * @param monto
     *            valor del monto
     * @param cedula
     *            cedula de usuario en VPos Universal
     * @param resource
     *            nombre del archivo properties
     * @param datosAdicionales
     *            arreglo para guardar los datos adicionales
     * @throws VposUniversalException
     */
    public DevolucionAcreditacion(final JFrame parent, final VPosInterna vpos,
                                  final ConfiguracionVU configuracion,
                                  final String monto, final String cedula,
                                  final String resource, final String[] datosAdicionales)
        throws VposUniversalException {
            super(parent, vpos, configuracion, resource, monto, cedula);
            log.info("constructor");
            if (log.isDebugEnabled()) {
                log.debug("datosAdicionales:" + datosAdicionales);
            }
            // The caller's array reference is kept, so later changes to that array are seen here.
            this.datosAdicionales = datosAdicionales;
            // Additional data is always sent for this transaction.
            enviarAdicionales = true;
        }

    /*
     * (non-Javadoc)
     *
     * @see AbstractTransaccion#dialogo()
     */
    @Override
    protected void dialogo() throws VposUniversalException {
        // Nothing is shown to the user. datos is filled from the stored values, so
        // datosAdicionales must be non-null with at least three elements, or this method throws.
        parametrosAdicionales = datosAdicionales;
        datos[0] = cedula;
        datos[1] = montoRecibido;
        // The datos[4] value is fixed at "28" and never taken from input.
        datos[4] = "28";
        datos[8] = parametrosAdicionales[2];
        // Always accepts, so accion always processes.
        aceptar = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see AbstractTransaccion#accion()
     */
    @Override
    protected void accion() throws VposUniversalException {
        procesar();
    }
}
