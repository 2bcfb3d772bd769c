package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Simula la ventana que permite realizar un credito.
 */
public class Credito extends AbstractTransaccion {
    private final static Logger log = LogManager.getLogger(Credito.class);
    /**
     * Constructor general por default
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
     * @param vtid
     *            identificador del terminal virtual
     * @throws VposUniversalException
     */
    public Credito(final JFrame parent, final VPosInterna vpos,
                   final ConfiguracionVU configuracion, final String monto,
                   final String cedula, final String resource, final String vtid)
        throws VposUniversalException {
        // The superclass takes resource before monto and cedula, so the arguments are reordered
        // here.
        super(parent, vpos, configuracion, resource, monto, cedula);
        log.info("constructor - 1");
        // vtId is assigned only after the superclass constructor has returned, so the superclass
        // constructor runs before the terminal id is set.
        vtId = vtid;
    }

    /**
     * Constructor sin terminal virtual, usa un vtid vacío.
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
     * @throws VposUniversalException
     */
    public Credito(final JFrame parent, final VPosInterna vpos,
                   final ConfiguracionVU configuracion, final String monto,
                   final String cedula, final String resource)
        throws VposUniversalException {
            // An empty vtid is passed rather than null, so a later empty-string test matches this
            // constructor.
            this(parent, vpos, configuracion, monto, cedula, resource, "");
            log.info("constructor- 2");
        }

    /*
     * (non-Javadoc)
     *
     * @see AbstractTransaccion#dialogo()
     */
    @Override
    protected void dialogo() throws VposUniversalException {
        // Card data is refreshed before the base dialog runs.
        actualizarDatosTarjeta();
        super.dialogo();
        if (aceptar) {
            this.parametrosAdicionales = dialogo.getParametrosAdicionales();
            // The additional parameters are sent only when the dialog returned some. A null result
            // leaves enviarAdicionales unchanged.
            if (this.parametrosAdicionales != null) {
                // recogemos los datos adicionales, para la transacción
                this.enviarAdicionales = true;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see AbstractTransaccion#accion()
     */
    @Override
    protected void accion() throws VposUniversalException {
        // Any exception from procesar reaches the caller unchanged.
        try {
            procesar();
        } catch (final Exception e) {
            throw e;
        }
    }
}
