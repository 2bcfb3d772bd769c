/*
 * Prepares a manual reversal. The constructor stores the sequence and terminal id, and dialogo()
 * writes them with a fixed code into the shared datos array without showing a form. accion() then
 * runs procesar() on that data.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;



public class ReversoManual extends AbstractTransaccion {
    private static final Logger log = LogManager.getLogger(ReversoManual.class);

    private final transient String secuencia;

    private final transient String vtid;

    public ReversoManual(final JFrame parent,
                              final VPosInterna vpos,
                              final ConfiguracionVU configuracion,
                              final String vtid,
                              final String secuencia,
                              final String resource) throws VposUniversalException {
        // Amount and cédula are passed empty; the reversal is identified by the sequence and
        // terminal id written in dialogo().
        super(parent, vpos, configuracion, resource, "", "");
        log.info("constructor");

        if (log.isDebugEnabled()) {
            log.debug("vtid:"+vtid);
            log.debug("secuencia:"+secuencia);

        }
        this.secuencia = secuencia;
        this.vtid = vtid;
    }


        /**
         * No user input is gathered: slot 4 gets "111", slot 7 the sequence and slot 8 the
         * terminal id, and the step is marked accepted so processing can go ahead.
         */
        protected void dialogo() throws VposUniversalException {
            datos[4] = "111";
            datos[7] = secuencia;
            datos[8] = vtid;
            aceptar=true;

        }


    protected void accion() throws VposUniversalException {

        try {
            procesar();

        } catch (Exception e) {
            throw e;
        }
    }
}
