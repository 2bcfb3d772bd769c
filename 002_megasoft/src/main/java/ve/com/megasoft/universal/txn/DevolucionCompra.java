/*
 * Runs a purchase refund that first reads the card, then hands off to a debit or credit
 * transaction depending on the card's type. The constructor triggers the card read and stores the
 * configured type name in tipo. dialogo uses that name to pick a Debito or Credito properties
 * resource before showing the base dialog. accion builds the matching transaction, gives it the
 * same datos array the dialog filled and runs its accion directly. The constructor therefore has
 * to finish first, since tipo is only set there.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Simula la ventana que permite realizar una devolución de compra
 */
public class DevolucionCompra extends AbstractTransaccion {
    private final static Logger log = LogManager.getLogger(DevolucionCompra.class);
    /**
     * Opcion a activar
     */
    protected transient ImagenAccion opcion = null;
    /**
     * tipo de tarjeta
     */
    protected transient String tipo;

    /**
     * Constructor que lee la tarjeta y determina su tipo.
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
    public DevolucionCompra(final JFrame parent, final VPosInterna vpos,
                            final ConfiguracionVU configuracion, final String monto,
                            final String cedula, final String resource)
        throws VposUniversalException {
            super(parent, vpos, configuracion, resource, monto, cedula);
            log.info("constructor");
            // The -1 passed to LecturaBanda is the same value CreditoSwipe uses when completing a
            // transaction; any failure of the read is checked below through getExcActivacion.
            opcion = new ImagenAccion(parent, "",
                                      ConfiguracionVU.iDesliceChip, new LecturaBanda(vpos, -1),
                                      configuracion.getTop(), configuracion.getLeft());
            // An inactivity timeout during the card read aborts with code AM before any error from
            // the read is looked at.
            if (TimerInactividadUniversal.isIndTimeInactividad()) {
// inactividad
                throw new VposUniversalException("AM");
            }
            if (opcion.getExcActivacion() != null) {
                log.fatal("error, lanza una excepción previa", opcion.getExcActivacion());
                throw new VposUniversalException(opcion.getExcActivacion()
                                                 .getMessage());
            }
            actualizarDatosTarjeta();
            if (opcion.getExcActivacion() != null) {
                log.fatal("error", opcion.getExcActivacion());
                throw new VposUniversalException(opcion.getExcActivacion()
                                                 .getMessage());
            }
            // Maps the card type character reported by vpos to a name; only the exact string
            // Debito routes to debit later, anything else, including null, goes to credit.
            tipo = configuracion.getTipoTarjeta(vpos.getTipoTarjeta());
        }

    /*
     * (non-Javadoc)
     *
     * @see AbstractTransaccion#dialogo()
     */
    @Override
    protected void dialogo() throws VposUniversalException {
        actualizarDatosTarjeta();
        if (log.isDebugEnabled()) {
            log.debug("tipo:" + tipo);
        }
        // The suffix picks the properties resource for the dialog, e.g. a resource X becomes
        // XDebito for a debit card and XCredito otherwise; it is changed before super.dialogo runs
        // so the base dialog sees the suffixed name.
        if ("Debito".equals(tipo)) {
            resource = resource + "Debito";
        } else {
            resource = resource + "Credito";
        }
        super.dialogo();
        // A timeout while the dialog was open removes the card, ignoring any failure to do so, and
        // aborts with code AM.
        if (TimerInactividadUniversal.isIndTimeInactividad()) {
            try {
                vpos.removeCardProcess();
            } catch (final Exception e) {
            }
            throw new VposUniversalException("AM");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see AbstractTransaccion#accion()
     */
    @Override
    protected void accion() throws VposUniversalException {
        if (aceptar) {
            if (log.isDebugEnabled()) {
                log.debug("tipo:" + tipo);
            }
            AbstractTransaccion trans;
            if ("Debito".equals(tipo)) {
                // The -1 means no preset account, so Debito sets its cuentaDefault to empty; both
                // transactions get an empty cedula and the amount this refund already received.
                trans = new Debito(parent, vpos, configuracion, montoRecibido,
                                  "", resource, "-1");
            } else {
                trans = new Credito(parent, vpos, configuracion, montoRecibido,
                                   "", resource);
            }
            // The array is shared, not copied, so the new transaction processes exactly the values
            // the refund dialog collected; its own dialogo never runs because accion is called
            // directly.
            trans.datos = datos;
            trans.accion();
        }
    }
}
