package ve.com.megasoft.universal.clase;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSolicitudBase;
import ve.com.megasoft.universal.forma.MontosPendientes;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.EMVTypeTransaction;

/**
 * Clase que maneja los eventos que se originan al leer una tarjeta de banda magnetica
 * 
 */
public class LecturaBanda extends AbstractClaseGenerica {

    /**
     * <code>Logger</code> utilizado por Log4j.
     */
    public static final Logger log = LogManager.getLogger(LecturaBanda.class);

    /**
     * <code>typeTransaction</code> representa el tipo de transaccion
     * que se esta realizando en el pos.
     */
    private int typeTransaction;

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

    public LecturaBanda(final VPosInterna vpos, final int type) {
        super(vpos);
        log.info("constructor - 1");
        typeTransaction = type;
    }

    public LecturaBanda(final VPosInterna vpos, final int type, final String montoRecibido,
            final JFrame formDialogoBase) {
        super(vpos);
        log.info("constructor - 2");
        typeTransaction = type;
        this.montoRecibido = montoRecibido;
        parent = formDialogoBase;
    }

    /**
     * Crea un objeto para realizar las tareas inherentes a las pantallas de solicitud de montos, y la activación de la
     * lectura de la banda magnética.
     * 
     * @param formDialogoBase
     *            Objeto principal a partir del cual se muestra el diálogo.
     * @param vpos
     *            Objeto principal de la Interfaz con el VPOS, para brindar las tareas operativas.
     * @param type
     *            Tipo general de la transacción, según la solicitud.
     * @param montoRecibido
     *            Monto recibido en la solicitud, para mostrarlo dentro de la pantalla de Montos Pendientes.
     * @param montoAvance
     *            Monto del avance en efectivo, para mostrarlo dentro de la pantalla de Montos Pendientes.
     */
    public LecturaBanda(final VPosInterna vpos, final int type, final String montoRecibido, final String montoAvance,
            final JFrame formDialogoBase) {
        super(vpos);
        log.info("constructor - 3");
        if (log.isDebugEnabled()) {
            log.debug("type:" + type);
            log.debug("montoRecibido:" + montoRecibido);
            log.debug("montoAvance:" + montoAvance);
        }
        typeTransaction = type;
        this.montoRecibido = montoRecibido;
        this.montoAvance = montoAvance;
        parent = formDialogoBase;
    }

    /**
     * Activa el evento de lectura de la banda magnética.
     */
    @Override
    public void activar() throws VposUniversalException {
        log.info("inicio");

        VposUniversalException exc = null;

        // Tries the read at most getReintentos() times. With zero or fewer retries, no read is
        // attempted and no exception is raised by the loop.
        for (int i = 0; i < vpos.getSistConfiguracion().getReintentos(); i++) {
            // Cleared on every pass so that only the outcome of the last attempt is thrown.
            exc = null;
            try {

                vpos.lecturaBanda(typeTransaction, montoRecibido, montoAvance, parent);

                // lecturaBanda can also report failure through getMensajeError instead of
                // throwing. Any non-empty message is treated as an error, with no retry offered.
                if (!vpos.getMensajeError().equals("")) {
                    exc = new VposUniversalException(vpos.getMensajeError());
                }

            } catch (final VPosException e) {
                log.fatal("error", e);

                // Messages starting with B or N, or containing AM, fail at once without a retry
                // prompt. The exception message must not be null here.
                if (e.getMessage().startsWith("B") || e.getMessage().startsWith("N")) {
                    exc = new VposUniversalException(e.getMessage());

                } else if (e.getMessage().indexOf("AM") > -1) {
                    exc = new VposUniversalException(e.getMessage());

                } else {
                    // With an AAC or TC card the failure is dropped: exc stays null and activar
                    // goes on as if the read had succeeded.
                    if ((vpos.getBanda() != null) && (vpos.getBanda().isAAC() || vpos.getBanda().isTC())) {
                        // Tarjeta con criptograma AAC o TC: no se ofrece reintento ni se reporta error
                    } else {
                        final String[] nomOpciones = { "Si", "No" };
                        final JLabel mensaje = new JLabel(
                                "<html>Fallo en la lectura<br>¿Desea realizar un reintento de lectura?</html>");

                        if (ThemeMetal.isModoAmpliado) {
                            mensaje.setFont(ThemeMetal.userFont);
                        }

                        final int seleccion = OwnOptionPane.showOptionDialog(parent, mensaje, "Vpos Universal",
                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, nomOpciones, "si");
                        if (seleccion == JOptionPane.YES_OPTION) {
                            // Skips the break and starts another attempt. If the operator accepts
                            // on the last allowed attempt, the loop ends and this failure is
                            // thrown.
                            exc = new VposUniversalException(e.getMessage());
                            continue;
                        } else {
                            exc = new VposUniversalException(e.getMessage());
                        }
                    }
                }
            }
            // Every pass that does not continue ends the loop, whether it succeeded or failed.
            break;
        }

        if (exc != null) {
            log.fatal("error");
            throw exc;
        }

        // Tarjeta tipo 'I': se trata como 'C' y se descarta la lectura EMV
        if (vpos.getBanda().getTipoTarjeta() == 'I') {
            vpos.getBanda().setTipoTarjeta('C');
            // Only after a chip read: the card removal request may fail silently, and the entry
            // mode, the EMV flag and field 55 are cleared so later steps see no EMV data.
            if (vpos.getBanda().isEmvRead()) {
                try {
                    vpos.getTarjeta().solicitarRetiroDeTarjeta();
                } catch (final Exception e) {
                    // se ignora el fallo al solicitar el retiro de la tarjeta
                }
                vpos.getBanda().setPosEntryMode(0);
                vpos.getBanda().setEmvRead(false);
                vpos.getBanda().setField55(null);
            }
        }

        log.info("fin");
    }

    /**
     * Método utilizado para identificar cuales TXN requieren pantalla de solicitud de montos.
     * 
     * @return OK Si se completó la captura de montos correctamente (Si así se requiere).
     * @throws Exception Si no se completó la captura de montos.
     */
    public String pedirMontos(String montoRecibido, String montoAvance) throws Exception {
        if (typeTransaction == EMVTypeTransaction.PSEUDO_TRANSACTION) {
            return "OK";
        }
        int typeTransactionAux = typeTransaction;
        // Type 0 with donation options on needs both a positive received amount and a positive
        // donation. With them off, any non-empty received string skips the dialog, even "0".
        if (typeTransaction == EMVTypeTransaction.SALE_TRANSACTION) {
            if (DatosDonacion.isOpcionesActivas()) {
                if ((Conversion.formatMontoDouble(montoRecibido) > 0) && (DatosDonacion.getDbMontoDonacion() > 0)) {
                    return "OK";
                }
            } else {
                if (montoRecibido.length() > 0) {
                    return "OK";
                }
            }
        } // if

        if (typeTransaction == EMVTypeTransaction.OLBPos_COMPRA_TRANSACTION) {
            // Rewrites the field itself, so after one call with -10 or -11, later calls on this
            // object handle the transaction as type 0.
            typeTransaction = 0;
            if (DatosDonacion.isOpcionesActivas()) {
                if ((Conversion.formatMontoDouble(montoRecibido) > 0) && (DatosDonacion.getDbMontoDonacion() > 0)) {
                    return "OK";
                }
            } else {
                if (Conversion.formatMontoDouble(montoRecibido) > 0) {
                    return "OK";
                }
            }
            typeTransactionAux = 0;
        } // if

        if (typeTransaction == EMVTypeTransaction.OLBPos_PAGO_TRANSACTION) {
            typeTransaction = 0;
            // Type -11 with donation options off never shows the dialog.
            if (!DatosDonacion.isOpcionesActivas()) {
                return "OK";

            } else if ((Conversion.formatMontoDouble(montoRecibido) > 0) && (DatosDonacion.getDbMontoDonacion() > 0)) {
                return "OK";
            }
            typeTransactionAux = 0;
        } // if

        // Si es un avance en efectivo
        if (typeTransaction == EMVTypeTransaction.CASHBACK_TRANSACTION) {
            if (DatosDonacion.isOpcionesActivas()) {
                if ((Conversion.formatMontoDouble(montoAvance) > 0) && (DatosDonacion.getDbMontoDonacion() > 0)) {
                    return "OK";
                }
            } else if (Conversion.formatMontoDouble(montoAvance) > 0) {
                return "OK";
            }
        } // if

        // Compra mas avance
        if (typeTransaction == EMVTypeTransaction.SALE_CASHBACK_TRANSACTION) {
            if (DatosDonacion.isOpcionesActivas()) {
                if ((Conversion.formatMontoDouble(montoRecibido) > 0) && (Conversion.formatMontoDouble(montoAvance) > 0)
                        && (DatosDonacion.getDbMontoDonacion() > 0)) {
                    return "OK";
                }
            } else if (Conversion.formatMontoDouble(montoRecibido) > 0) {
                return "OK";
            }
        } else {
            // Reached by every type except 9, including 0, 1, -10 and -11 when they did not return
            // earlier. With donation options on, a positive received amount is enough even without
            // a donation. With them off, nothing returns here and the dialog is shown.
            if (DatosDonacion.isOpcionesActivas()) {
                if ((Conversion.formatMontoDouble(montoRecibido) > 0) && (DatosDonacion.getDbMontoDonacion() > 0)) {
                    return "OK";
                } else if (Conversion.formatMontoDouble(montoRecibido) > 0) {
                    return "OK";
                }
            }
        } // if

        final String resource = "ve.com.megasoft.universal.resources.bundles.MontosPendientes";

        final Map<String, Object> ceMap = new HashMap<String, Object>();
        // Only non-zero amounts are pre-filled: key 1 is the received amount, key 2 the advance
        // and key 12.99 the donation.
        double montoAux = Conversion.formatMontoDouble(montoRecibido);
        if (montoAux != 0.0) {
            final String montoFormateado = Conversion.formatMontoString(montoAux);
            ceMap.put("1", new CamposEspeciales(montoFormateado, 0));
        }

        montoAux = Conversion.formatMontoDouble(montoAvance);
        if (montoAux != 0.0) {
            final String montoFormateado = Conversion.formatMontoString(montoAux);
            ceMap.put("2", new CamposEspeciales(montoFormateado, 0));
        }

        if (DatosDonacion.getDbMontoDonacion() != 0.0) {
            final String montoFormateado = Conversion.formatMontoString(DatosDonacion.getDbMontoDonacion());
            ceMap.put("12.99", new CamposEspeciales(montoFormateado, 0));
        }

        // The dialog gets 15 empty parameter slots. Index 12 is the only one preset.
        String[] datos = new String[15];
        for (int i = 0; i < 15; i++) {
            datos[i] = "";
        }
        datos[12] = "Montos";

        DialogoSolicitudBase dialogo;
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
            // The cause is only logged; the caller sees just the message AM.
            throw new Exception("AM");
        }

        // A value entered in the dialog is taken only when the amount passed in was zero. Index 0
        // is the received amount and index 1 the advance.
        if ((Conversion.formatMontoDouble(montoRecibido).doubleValue() == 0.0)
                && (dialogo.getParametrosAdicionales()[0] != null)) {

            this.montoRecibido = Conversion.formatMontoEntero(dialogo.getParametrosAdicionales()[0]);
        }

        if ((Conversion.formatMontoDouble(montoAvance).doubleValue() == 0.0)
                && (dialogo.getParametrosAdicionales()[1] != null)) {

            this.montoAvance = Conversion.formatMontoEntero(dialogo.getParametrosAdicionales()[1]);
        }

        int len = dialogo.getParametrosAdicionales().length;
        len = len - 1;
        // The donation is read from the last element of the returned array, and only when no
        // donation was set before.
        if (DatosDonacion.getDbMontoDonacion() == 0.0) {
            DatosDonacion.setMontoDonacion(Conversion.formatMontoEntero(dialogo.getParametrosAdicionales()[len]));
        }

        return "OK";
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

}
