/*
 * Triggers a cheque read on the shared VPosInterna and reports any failure, whether thrown by the
 * read or left in its error message, as a VposUniversalException carrying the same text.
 */
package ve.com.megasoft.universal.clase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Clase que maneja los eventos que se originan al leer un cheque
 * 
 */
public class LecturaCheque extends AbstractClaseGenerica {

    /**
     * <code>Logger</code> utilizado por Log4j.
     */
    private static final Logger log = LogManager.getLogger(LecturaCheque.class);

    public LecturaCheque(final VPosInterna vpos) {
        super(vpos);
        log.info("constructor");
        if (log.isDebugEnabled()) {
            log.debug("vpos:" + vpos);
        }
    }

    /**
     * Activa el evento de lectura del cheque
     */
    @Override
    public void activar() throws VposUniversalException {
        log.info("inicio");

        Exception exc = null;
        try {
            vpos.lecturaCheque("");
            // A read can fail without throwing, so a non-empty error message is turned into a
            // VPosException whose text starts with the code and adds its TablaMensajes text after
            // ': '.
            if (!vpos.getMensajeError().equals("")) {
                throw new VPosException(vpos.getMensajeError() + ": "
                        + TablaMensajes.getTextError(vpos.getMensajeError()));
            }
        } catch (final VPosException e) {
            log.fatal("error", e);
            exc = e;
        }

        // Only VPosException is caught here; any other exception leaves activar unwrapped.
        if (exc != null) {
            throw new VposUniversalException(exc.getMessage());
        }

        log.info("fin");
    }

}
