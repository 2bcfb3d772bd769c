/*
 * Card submenu dialog: each key pressed in the menu maps to a resource bundle whose window.tipo
 * code selects a debit, a credit or a PIN option. keyAction builds the bundle name from the key
 * and the card type, determinarId reads the codes from it, and the switch creates the matching
 * transaction. That transaction is then sent, and its amount and acceptance flag are stored for
 * the caller. The constructor loads the cards configuration before showing the dialog; if that
 * load fails, the error is kept in excMenu and the dialog is never made visible.
 */
package ve.com.megasoft.cards.forma;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.opcion.PinCards;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.Credito;
import ve.com.megasoft.universal.txn.Debito;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.FocusHack;

public class DialogoSubCards extends DialogoMenu {

    private static final long serialVersionUID = -3794956041385653767L;

    private static final Logger log = LogManager.getLogger(DialogoSubCards.class);

    protected String claseOpcion = null;

    private boolean opcionOpcion = false;

    private int opcionOpcionSeleccionada = -1;

    public DialogoSubCards(JFrame parent, boolean modal, ConfiguracionVU configuracion,
            String seccion, VPosInterna vpos, String monto, String[] otrosDatos, boolean reminder)
            throws VposUniversalException {

        super(parent, modal, configuracion, seccion, vpos, monto, otrosDatos, reminder, true);

        log.info("constructor");

        // The inactivity timer starts before the configuration load, so it runs even when the load
        // fails and the dialog stays hidden.
        TimerInactividadUniversal.start();

        try {
            new ConfiguracionCards(ConfiguracionVU.getRutaConf());
        } catch (Exception e) {
            log.error("", e);
            excMenu = new VposUniversalException(e.getMessage());
            // Returning here skips pack and setVisible; callers learn of the failure through
            // excMenu.
            return;
        }

        setResizable(false);

        pack();

        FocusHack fh = new FocusHack(this);

        fh.start();

        // mostrar is inherited from DialogoMenu and decides whether the dialog appears.
        setVisible(mostrar);
    }

    @Override
    protected boolean initComponents() {

        // The submenu title is cleared before the parent builds the components.
        titulo = "";
        return super.initComponents();
    }

    @Override
    protected void keyAction(char keyChar) throws VposUniversalException {

        if (log.isDebugEnabled()) {
            log.debug("keyChar:" + keyChar);
        }

        boolean isTransaccion = true;

        // The bundle name is the bundles package, the transMap entry for the pressed key and the
        // configured card-type suffix, joined in that order.
        nombreRecurso = "ve.com.megasoft.universal.resources.bundles." + transMap.get(String.valueOf(keyChar)) + configuracion.getTipoTarjeta(vpos.getTipoTarjeta());

        // determinarId is called outside the try below, so its VposUniversalException reaches the
        // caller of keyAction instead of being stored in excMenu.
        String[] identificadores = determinarId();

        String tipo = identificadores[0];

        // Called before every selection, whichever code follows.
        DatosProcesosCards.limpiar();

        // Any code not starting with 9 sets the extra-financing delete flag, including the empty
        // code that the transaccionespermitidas section returns.
        if (!tipo.startsWith("9")) {
            ExtrafinanciamientoBean.setIndicaEliminar(true);
        }

        // A code matched by no case leaves transaccion as it was; 1411 and 1412 open the PIN
        // option, the 1413–1462 even-ending codes and 933–935 build a Debito, and the odd-ending
        // 14xx codes build a Credito.
        switch (tipo) {

            case "933":
            case "934":
            case "935":

                transaccion = new Debito(
                        parent, vpos, configuracion, adicional, otrosDatos[0],
                        nombreRecurso, "",vpos.getVtId());

                break;

            case "1412":
                // PinCards runs as its own flow; setting isTransaccion to false keeps it from
                // being sent below.
                new PinCards(parent, configuracion, vpos);
                isTransaccion = false;
                break;

            case "1434":
            case "1442":
            case "1452":
            case "1454":
            case "1444":
            case "1432":
            case "1462":
            case "1424":

                transaccion = new Debito(
                        parent, vpos, configuracion, adicional, otrosDatos[0],
                        nombreRecurso, "",vpos.getVtId());

                break;

            case "1413":
            case "1416":
            case "1415":
            case "1418":

                transaccion = new Debito(
                        parent, vpos, configuracion, adicional, otrosDatos[0],
                        nombreRecurso, "",vpos.getVtId());

                break;

            case "1411":

                new PinCards(parent, configuracion, vpos);
                isTransaccion = false;
                break;

            case "1433":
            case "1441":
            case "1451":
            case "1443":
            case "1431":
            case "1461":
            case "1423":

                transaccion = new Credito(
                        parent, vpos, configuracion, adicional, otrosDatos[0],
                        nombreRecurso, vpos.getVtId());

                break;


            case "1414":
            case "1417":

                transaccion = new Credito(
                        parent, vpos, configuracion, adicional, otrosDatos[0],
                        nombreRecurso, vpos.getVtId());

                break;
        }

        try {

            // Sends the transaction and copies its amount and acceptance flag into the inherited
            // fields read by getMontoTransaccion and the menu.
            if ((transaccion != null) && isTransaccion) {

                transaccion.enviar();

                montoTransaccion = transaccion.getMonto();
                buttonFlag = transaccion.isAceptar();
            }

        } catch (Exception e) {
            // Send failures are kept in excMenu rather than thrown.
            log.error("", e);
            excMenu = new VposUniversalException(e.getMessage());
        }
    }

    /**
     * Loads the bundle named by nombreRecurso and returns {window.tipo, window.cta}, with a blank
     * or missing cta turned into "-1". For the transaccionespermitidas section no lookup happens
     * and {"", ""} is returned. A missing tipo or an unloadable bundle shows an error dialog and
     * throws VposUniversalException with code AV. keyAction reads only the first element.
     */
    private String[] determinarId() throws VposUniversalException {

        Locale locale = Locale.getDefault();

        String tipo = "";
        String cta = "";
        String mensajeError = "";

        if (!seccion.equalsIgnoreCase("transaccionespermitidas")) {

            // The cancel command is issued before the lookup, so it runs even when the lookup then
            // fails.
            windowAction("cmd.cancel");

            ResourceBundle recurso;

            try {

                recurso = IntelligentResourceBundle.getIntelligentBundle(nombreRecurso, locale);

                try {
                    tipo = recurso.getString("window.tipo");
                } catch (Exception e) {
                    excMenu = new VposUniversalException(e.getMessage());
                    // tipo is still empty at this point, so the message is always set when the key
                    // is missing.
                    if (tipo.trim().length() == 0) {

                        mensajeError = "Código de transacción no definido. Favor verificar archivo de recursos correspondiente.";
                    }
                }

                try {
                    cta = recurso.getString("window.cta");
                } catch (Exception e) {

                    cta = "";
                }

                if (cta.trim().length() == 0) {
                    cta = "-1";
                }

            } catch (Exception e) {
                excMenu = new VposUniversalException(e.getMessage());
                mensajeError = "Transacción no definida. Favor verificar archivo de recursos correspondiente.";

            }

        }

        // excMenu carries the cause into the log for both failure kinds before the dialog and the
        // exception.
        if (mensajeError.length() > 0) {

            log.error("error", excMenu);
            OwnOptionPane.showMessageDialog(this, mensajeError, configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);

            throw new VposUniversalException("AV");
        }

        return new String[]{tipo, cta};
    }

    public String getMontoTransaccion() {
        return montoTransaccion;
    }

    public AbstractTransaccion getT() {
        return transaccion;
    }

    public boolean isOpcionOpcion() {
        return opcionOpcion;
    }

    public int getOpcionOpcionSeleccionada() {

        return opcionOpcionSeleccionada;
    }

}
