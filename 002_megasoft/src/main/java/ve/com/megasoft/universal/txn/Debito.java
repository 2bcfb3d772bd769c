package ve.com.megasoft.universal.txn;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;

/**
 * Simula la ventana que permite realizar un debito.
 */
public class Debito extends AbstractTransaccion {
    private final static Logger log = LogManager.getLogger(Debito.class);
    /**
     * Cuenta por defecto
     */
    protected transient String cuentaDefault;

    /**
     * Constructor general que recibe el<br>
     * tipo de cuenta ya escogida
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
     * @param cuentaDefault
     *            cuenta escogida por defecto, "-1" si no hay
     * @param vtid
     *            identificador del terminal virtual
     * @throws VposUniversalException
     */
    public Debito(final JFrame parent, final VPosInterna vpos,
                  final ConfiguracionVU configuracion, final String monto,
                  final String cedula, final String resource,
                  final String cuentaDefault, final String vtid)
        throws VposUniversalException {
            super(parent, vpos, configuracion, resource, monto, cedula);
            log.info("constructor - 1");
            // "-1" means no preset account: cuentaDefault becomes empty, and the wait image
            // switches to iProcesando unless datos adicionales are enabled.
            if ("-1".equals(cuentaDefault)) {
                this.cuentaDefault = "";
// no es una cuenta pre-establecida
                if (!vpos.getSistConfiguracion().isDatosAdicionales()) {
                    imagenEspera = ConfiguracionVU.iProcesando;
                }
            } else {
                this.cuentaDefault = cuentaDefault;
            }
            // May be null when this is reached from the constructor without vtid.
            vtId = vtid;
        }

    /**
     * Constructor general que recibe el<br>
     * tipo de cuenta ya escogida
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
     * @param cuentaDefault
     *            cuenta escogida por defecto
     * @throws VposUniversalException
     */
    public Debito(final JFrame parent, final VPosInterna vpos,
                  final ConfiguracionVU configuracion, final String monto,
                  final String cedula, final String resource,
                  final String cuentaDefault) throws VposUniversalException {
            // Passes a null vtid, where Credito passes an empty one.
            this(parent, vpos, configuracion, monto, cedula, resource,
                 cuentaDefault, null);
            log.info("constructor - 2");
        }

    /**
     * Constructor sin diálogo, los datos se toman de los parámetros y del
     * archivo properties.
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
     * @param tipoCuenta
     *            tipo de cuenta
     * @throws VposUniversalException
     */
    public Debito(final JFrame parent, final VPosInterna vpos,
                  final ConfiguracionVU configuracion, final String monto,
                  final String cedula, final String resource, final int tipoCuenta)
        throws VposUniversalException {
            super(parent, vpos, configuracion, resource, monto, cedula);
            log.info("constructor - 3");
            // The dialog is skipped and aceptar is preset, so accion proceeds with the datos
            // filled below.
            mostrarDialogo = false;
            aceptar = true;
            final Locale locale = Locale.getDefault();
            final ResourceBundle resources = IntelligentResourceBundle
                                             .getIntelligentBundle(resource, locale);

            try {
                // Example with tipoCuenta 10: datos[2] is "10", datos[3] is "000", and datos[4]
                // and cuentaDefault take the "window.tipo" value. A missing key makes
                // ResourceBundle throw, and that exception is rethrown wrapped.
                datos[0] = cedula;
                datos[1] = monto;
                datos[2] = tipoCuenta + "";
                datos[3] = "000";
                cuentaDefault = resources.getString("window.tipo");
                datos[4] = cuentaDefault;
            } catch (final Exception e) {
                log.fatal("error", e);
                throw new VposUniversalException(e);
            }
        }

    /*
     * (non-Javadoc)
     *
     * @see AbstractTransaccion#dialogo()
     */
    @Override
    protected void dialogo() throws VposUniversalException {
        actualizarDatosTarjeta();
        // Set before the check, so the base dialog always runs.
        aceptar = true;
        if (aceptar) {
            super.dialogo();
            // An empty account type falls back to cuentaDefault, which is itself empty after the
            // "-1" constructor. datos[2] must be non-null here.
            datos[2] = datos[2].equals("") ? cuentaDefault : datos[2];
            if (log.isDebugEnabled()) {
                log.debug("datos[4]:" + datos[4]);
            }
            // When datos[4] is "27" or "16", the wait image is switched to iProcesando.
            if ("27".equals(datos[4]) || "16".equals(datos[4])) {
                imagenEspera = ConfiguracionVU.iProcesando;
            }
            // Additional parameters are read whatever the base dialog left in aceptar. Only a
            // non-null result turns on sending them.
            this.parametrosAdicionales = dialogo.getParametrosAdicionales();
            if (log.isDebugEnabled()) {
                log.debug("parametrosAdicionales:" + this.parametrosAdicionales);
            }
            if (this.parametrosAdicionales != null) {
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
        try {
            // A VposUniversalException from procesar reaches the caller unchanged.
            procesar();
        } catch (final VposUniversalException e1) {
            throw e1;
        }
    }

    /**
     * Activating an Imagen runs procesar on the enclosing Debito.
     */
    class Imagen extends AbstractClaseGenerica {
        public Imagen(final VPosInterna vpos) throws VposUniversalException {
            super(vpos);
            Debito.log.info("constructor");
        }

        @Override
        public void activar() throws VposUniversalException {
            Debito.this.procesar();
        }
    }
}
