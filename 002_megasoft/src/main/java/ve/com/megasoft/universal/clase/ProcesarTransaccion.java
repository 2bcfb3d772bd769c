/*
 * Runs the send step of a transaction: activar hands a given AbstractTransaccion to its enviar
 * method, or, when none was given, asks the VPosInterna for the pre-close voucher instead.
 */
package ve.com.megasoft.universal.clase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.AbstractTransaccion;

/**
 * Clase que maneja el envio de una transaccion.
 * 
 */
public class ProcesarTransaccion extends AbstractClaseGenerica {

    /**
     * <code>Logger</code> utilizado por Log4j.
     */
    private static final Logger log = LogManager.getLogger(ProcesarTransaccion.class);

    /**
     * May be null; a null transaction is what selects the pre-close voucher path in activar.
     */
    private final transient AbstractTransaccion transaccion;

    public ProcesarTransaccion(final VPosInterna vpos, final AbstractTransaccion transaccion) {
        super(vpos);
        log.info("constructor");

        if (log.isDebugEnabled()) {
            log.debug("vpos:" + vpos);
            log.debug("transaccion:" + transaccion);
        }


        this.transaccion = transaccion;
    }

    /**
     * Envia la transaccion o, si no hay transaccion, genera el voucher de precierre.
     */
    @Override
    public void activar() throws VposUniversalException {
        log.info("inicio");

        Exception exc = null;

        if (transaccion == null) {

            try {
                // A VPosException here is logged and rethrown as a VposUniversalException with the
                // same message.
                vpos.voucherPrecierre("");
            } catch (final VPosException e) {
                log.fatal("error", e);
                exc = e;
            }

            if (exc != null) {
                throw new VposUniversalException(exc.getMessage());
            }
        } else {
            // Not wrapped in a try, so whatever enviar throws reaches the caller unchanged.
            transaccion.enviar();
        }

        log.info("fin");
    }
}
