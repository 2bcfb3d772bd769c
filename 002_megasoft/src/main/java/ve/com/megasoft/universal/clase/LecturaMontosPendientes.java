/*
 * Decides whether a transaction still needs amounts typed in and, when it does, shows the
 * MontosPendientes dialog and keeps what was entered. Callers build it with a parent frame, call
 * pedirMontos, and read the getters only after a CHANGE result, since the fields stay empty
 * otherwise. Donation settings and the inactivity flag come from static state in DatosDonacion and
 * TimerInactividadUniversal, and activar does nothing.
 */
package ve.com.megasoft.universal.clase;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.MontosPendientes;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.EMVTypeTransaction;

/**
 * Clase que solicita los montos pendientes de una transaccion
 * 
 */
public class LecturaMontosPendientes extends AbstractClaseGenerica {

    /**
     * <code>Logger</code> utilizado por Log4j.
     */
    public static final Logger log = LogManager.getLogger(LecturaMontosPendientes.class);

    /**
     * <code>montoRecibido</code> representa el monto recibido que se tecleo
     * en la consola.
     */
    private String montoRecibido = "";

    /**
     * <code>montoAvance</code> representa el monto de un avance.
     */
    private String montoAvance = "";

    /**
     * <code>montoDonacion</code> representa el monto de una donacion.
     */
    private String montoDonacion = "";

    /**
     * <code>parent</code> representa el frame que fue llamado para dibujar el mensaje desde el objeto.
     */
    private JFrame parent = null;

    /**
     * Only the parent frame is stored; vpos stays unset because nothing in this class reads it.
     */
    public LecturaMontosPendientes(final JFrame formDialogoBase) {
        parent = formDialogoBase;
    }

    /**
     * Método utilizado para identificar cuales TXN requieren pantalla de solicitud de montos.
     * 
     * @return OK si no se requiere la captura de montos, CHANGE si se capturaron montos, AM si expiró el tiempo de
     *         inactividad y B10 en otro caso.
     * @throws VposUniversalException Si no se pudo mostrar la pantalla de montos.
     */
    public String pedirMontos(int typeTransaction, final String montoRecibido, final String montoAvance)
            throws VposUniversalException {
        if (typeTransaction == EMVTypeTransaction.PSEUDO_TRANSACTION) {
            return "OK";
        }
        // True only when donation options are active and the stored donation amount passes
        // validation; several cases below treat the amounts as complete only with it.
        boolean analisisDonacion = false;
        if (DatosDonacion.isOpcionesActivas() && DatosDonacion.validarMontoDonacion()) {
            analisisDonacion = true;
        }

        // Keeps the incoming type, because the OLBPos branches overwrite typeTransaction and the
        // dialog built without a virtual keyboard still gets the original.
        int typeTransactionAux = typeTransaction;

        if (typeTransaction == EMVTypeTransaction.SALE_TRANSACTION) {
            if ((Conversion.formatMontoDouble(montoRecibido) > 0) && (analisisDonacion)) {
                return "OK";
            }
            // A non-empty montoRecibido returns OK here even without donations, so a sale reaches
            // the dialog only when no amount came in.
            if (montoRecibido.length() > 0) {
                return "OK";
            }
        } // if

        if (typeTransaction == EMVTypeTransaction.OLBPos_COMPRA_TRANSACTION) {
            // Zeroed before the checks; typeTransactionAux still holds the original type for the
            // non-virtual-keyboard dialog.
            typeTransaction = 0;
            if ((Conversion.formatMontoDouble(montoRecibido) > 0) && (analisisDonacion)) {
                return "OK";
            }
            if (Conversion.formatMontoDouble(montoRecibido) > 0) {
                return "OK";
            }
        } // if

        if (typeTransaction == EMVTypeTransaction.OLBPos_PAGO_TRANSACTION) {
            // Set to -1 for the virtual keyboard dialog; with donations off this case always
            // returns OK, so it goes further only when donations are active but analisisDonacion
            // is false.
            typeTransaction = -1;
            if (!DatosDonacion.isOpcionesActivas()) {
                return "OK";
            }

            if (analisisDonacion) {
                return "OK";
            }
        } // if

        // Si es un avance en efectivo
        if (typeTransaction == EMVTypeTransaction.CASHBACK_TRANSACTION) {
            if ((Conversion.formatMontoDouble(montoRecibido) > 0) && (analisisDonacion)) {
                return "OK";
            }
            if (Conversion.formatMontoDouble(montoAvance) > 0) {
                return "OK";
            }
        } // if

        // Compra mas avance
        if (typeTransaction == EMVTypeTransaction.SALE_CASHBACK_TRANSACTION) {
            if (DatosDonacion.isOpcionesActivas()) {
                // With donations active, both amounts must be positive and the donation valid;
                // otherwise a positive montoRecibido alone is enough.
                if ((Conversion.formatMontoDouble(montoRecibido) > 0) && (Conversion.formatMontoDouble(montoAvance) > 0)
                        && (analisisDonacion)) {
                    return "OK";
                }

            } else if (Conversion.formatMontoDouble(montoRecibido) > 0) {
                return "OK";
            }
        }

        final String resource = "ve.com.megasoft.universal.resources.bundles.MontosPendientes";

        // Prefills the dialog: key 1 holds the received amount and key 2 the advance, each only
        // when non-zero; key 12.99 holds the donation only when donations are active, validated
        // and positive.
        final Map<String, Object> ceMap = new HashMap<String, Object>();
        double montoAux = Conversion.formatMontoDouble(montoRecibido);
        if (montoAux != 0) {
            final String montoFormateado = Conversion.formatMontoString(montoAux);
            ceMap.put("1", new CamposEspeciales(montoFormateado, 0));
        }

        montoAux = Conversion.formatMontoDouble(montoAvance);
        if (montoAux != 0.0) {
            final String montoFormateado = Conversion.formatMontoString(montoAux);
            ceMap.put("2", new CamposEspeciales(montoFormateado, 0));
        }

        if (DatosDonacion.isOpcionesActivas() && DatosDonacion.validarMontoDonacion()) {
            if (DatosDonacion.getDbMontoDonacion() > 0) {
                final String montoFormateado = Conversion.formatMontoString(DatosDonacion.getDbMontoDonacion());
                ceMap.put("12.99", new CamposEspeciales(montoFormateado, 0));
            }
        }

        // Fifteen empty slots for the dialog's extra parameters; after it closes, index 0 holds
        // the received amount, 1 the advance and the last one the donation.
        String[] datos = new String[15];
        for (int i = 0; i < 15; i++) {
            datos[i] = "";
        }
        datos[12] = "";

        MontosPendientes dialogo;
        try {
            if (ConfiguracionVU.isTecladoVirtual()) {
                dialogo = new MontosPendientes(parent, true, resource, ceMap, datos, ConfiguracionVU.getInstance(),
                        typeTransaction);
            } else {
                dialogo = new MontosPendientes(parent, true, resource, ceMap, datos, ConfiguracionVU.getInstance(),
                        typeTransactionAux);
            }
            datos = dialogo.getParametrosAdicionales();
        } catch (final Exception e) {
            log.error("", e);
            // Any failure building or reading the dialog is reported as AM.
            throw new VposUniversalException("AM");
        }

        // The inactivity flag is checked first, so a timeout returns AM even if the button flag is
        // also false; a dialog closed without that flag set returns B10.
        if (TimerInactividadUniversal.isIndTimeInactividad() || !dialogo.isButtonFlag()) {
            if (TimerInactividadUniversal.isIndTimeInactividad()) {
                return "AM";
            } else {
                return "B10";
            }
        } else {
            // The parameter, not the field, is tested: a dialog value only replaces an amount that
            // arrived as zero, and it is stored formatted by formatMontoString.
            if ((Conversion.formatMontoDouble(montoRecibido).doubleValue() == 0.0)
                    && (dialogo.getParametrosAdicionales()[0] != null)) {
                this.montoRecibido = Conversion.formatMontoString(dialogo.getParametrosAdicionales()[0]);
            }

            if ((Conversion.formatMontoDouble(montoAvance).doubleValue() == 0.0)
                    && (dialogo.getParametrosAdicionales()[1] != null)) {
                this.montoAvance = Conversion.formatMontoString(dialogo.getParametrosAdicionales()[1]);
            }
            if (DatosDonacion.isOpcionesActivas() && DatosDonacion.validarMontoDonacion()) {
                int pos = dialogo.getParametrosAdicionales().length;
                pos = pos - 1;
                // The donation is always taken from the last element, whatever the array length.
                montoDonacion = Conversion.formatMontoString(dialogo.getParametrosAdicionales()[pos]);
            }
            // CHANGE tells the caller to take the amounts from the getters instead of its own
            // values.
            return "CHANGE";
        }
    }

    public String getMontoRecibido() {
        return montoRecibido;
    }

    public String getMontoAvance() {
        return montoAvance;
    }

    public String getMontoDonacion() {
        return montoDonacion;
    }

    @Override
    public void activar() throws VposUniversalException {
    }

}
