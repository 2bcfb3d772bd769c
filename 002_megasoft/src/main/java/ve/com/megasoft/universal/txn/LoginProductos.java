/*
 * Performs the loyalty-products login through vpos after an optional confirmation step. enviar
 * replaces the base flow: it runs dialogo when mostrarDialogo is set, then calls accion only if
 * the inactivity timer has not fired and the user accepted. Otherwise it throws with the message
 * for AM on timeout or B10 when declined. dialogo asks a yes/no question when the system
 * configuration is not activated and otherwise uses the base dialog, and accion sends datos[8] to
 * vpos.loginProductos.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Implementa login productos
 *
 *
 */
public class LoginProductos extends AbstractTransaccion {
    private final static Logger log = LogManager.getLogger(LoginProductos.class);

    /**
     * Constructor general.
     *
     * @param parent
     *            ventana Padre
     * @param vpos
     *            clase de interaccion con el VPos
     * @param configuracion
     *            configuracion del VPos universal
     * @param resource
     *            manejo del idioma
     * @throws VposUniversalException
     */
    public LoginProductos(final JFrame parent, final VPosInterna vpos,
                          final ConfiguracionVU configuracion, final String resource)
        throws VposUniversalException {
            // A login has no amount or cedula, so both are passed empty.
            super(parent, vpos, configuracion, resource, "", "");
            log.info("constructor");
        }

    /*
     * (non-Javadoc)
     *
     * @see AbstractTransaccion#enviar()
     */
    @Override
	public boolean enviar() throws VposUniversalException {
        if (mostrarDialogo) {
            dialogo();
        }
        // The timeout is checked first, so a timeout reports AM even if the user accepted.
        if (!TimerInactividadUniversal.isIndTimeInactividad() && aceptar) {
            try {
                accion();
            } catch (final Exception e) {
                // Any failure in accion, including its own VposUniversalException, is rewrapped
                // keeping only the message.
                log.error("", e);
                throw new VposUniversalException(e.getMessage());
            }
        } else {
            if (TimerInactividadUniversal.isIndTimeInactividad()) {
                throw new VposUniversalException(TablaMensajes
                                                 .getTextError("AM"));
            } else {
                throw new VposUniversalException(TablaMensajes
                                                 .getTextError("B10"));
            }
        }
        // A normal return only happens after accion ran with aceptar true, so the result is always
        // true; refusals surface as exceptions.
        return aceptar;
    }

    /*
     * (non-Javadoc)
     *
     * @see AbstractTransaccion#dialogo()
     */
    @Override
    protected void dialogo() throws VposUniversalException {
        if (!vpos.getSistConfiguracion().isActivada()) {
            final String[] nomOpciones = { "Aceptar", "Cancelar" };
            // Index 0 is the first option, Aceptar; any other result, such as Cancelar, leaves
            // aceptar false.
            final int seleccion = OwnOptionPane.showOptionDialog(parent,
                                  "¿Desea realizar el Login de Lealtad?", "Vpos Universal",
                                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                                  null, nomOpciones, "si");

            aceptar = (seleccion == 0);
        } else {
            // With an activated configuration the base dialog runs instead of the confirmation
            // question.
            super.dialogo();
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
            try {
                // A VPosException from the login is turned into this module's exception, keeping
                // its message.
                vpos.loginProductos(datos[8]);
            } catch (final VPosException e) {
                throw new VposUniversalException(e.getMessage());
            }
        } else {
            // When reached with aceptar false, records the B10 response code and its text on vpos
            // instead of logging in.
            vpos.setCodRespuesta("B10");
            vpos
            .setMensajeRespuesta(TablaMensajes
                                 .getTextError("B10"));
        }
    }
}
