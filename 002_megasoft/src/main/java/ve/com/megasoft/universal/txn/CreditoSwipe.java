package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Simula la ventana que permite realizar un credito con lectura de la
 * tarjeta.
 */
public class CreditoSwipe extends Credito {
    private final static Logger log = LogManager.getLogger(CreditoSwipe.class);
    /**
     * Opcion a activar
     */
    protected transient ImagenAccion opcion = null;

    /**
     * Constructor completo con los DATOS ||
     * CEDULA || MONTO VALOR NUMERICO || TIPO DE CUENTA || NRO DE CUENTA ||
     * VENCIMIENTO || INFORMACION ||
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
    public CreditoSwipe(final JFrame parent, final VPosInterna vpos,
                        final ConfiguracionVU configuracion, final String monto,
                        final String cedula, final String resource)
        throws VposUniversalException {
            // Goes through the Credito constructor that passes an empty vtid.
            super(parent, vpos, configuracion, monto, cedula, resource);
            log.info("constructor - 1");
            int typeTransaction = 0;

            // A resource ending in "CompletitudSwipe" selects type -1 for LecturaBanda. Every
            // other resource selects 0.
            if (this.resource.endsWith("CompletitudSwipe")) {
                /* es una transaccion que se esta completando */
                typeTransaction = -1;
            } else {
                typeTransaction = 0;
            }
            // The card is read while this ImagenAccion is built. A failure is checked below
            // through getExcActivacion.
            opcion = new ImagenAccion(parent, "", ConfiguracionVU.iDesliceChip,
                                      new LecturaBanda(vpos, typeTransaction, montoRecibido, parent),
                                      configuracion.getTop(), configuracion.getLeft());
            // The inactivity timeout is checked before the read result, so a timeout takes
            // precedence over any read error.
            if (TimerInactividadUniversal.isIndTimeInactividad()) {
// inactividad
                throw new VposUniversalException("AM");
            }
            if (opcion.getExcActivacion() == null) {
                // montoRecibido is replaced with the amount obtained by LecturaBanda before the
                // card data is refreshed.
                montoRecibido = ((LecturaBanda) opcion.getClase())
                                .getMontoRecibido();
                actualizarDatosTarjeta();
                final String tipo = configuracion.getTipoTarjeta(vpos
                                    .getTipoTarjeta());

                // The card is accepted only when the configuration maps its type to "Credito" and
                // the type is not 'V'. Anything else removes the card and throws.
                if ("Credito".equals(tipo)
                        && (vpos.getTipoTarjeta() != 'V')) {
// entra al siguiente paso
                } else {
                    log.fatal("Tarjeta inválida para este tipo de transacción.");
                    OwnOptionPane.showMessageDialog(this.parent,
                                                    "Tarjeta inválida para este tipo de transacción.", configuracion
                                                    .getTitulo(), JOptionPane.ERROR_MESSAGE);
                    // A failure to remove the card is ignored so the invalid-card exception still
                    // reaches the caller.
                    try {
                        vpos.removeCardProcess();
                    } catch (final Exception e) {
// no hacemos nada con la tarjeta en realidad no nos interesa
                    }
                    throw new VposUniversalException(
                        "Tarjeta inválida para este tipo de transacción.");
                }
            } else {
                log.fatal("error", opcion.getExcActivacion());
                throw new VposUniversalException(opcion.getExcActivacion()
                                                 .getMessage());// este mensaje
                                                 // debe ser
                                                 // traducido
            }
        }

    /**
     * Constructor completo con los DATOS ||
     * CEDULA || MONTO VALOR NUMERICO || TIPO DE CUENTA || NRO DE CUENTA ||
     * VENCIMIENTO || INFORMACION ||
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
     * @param nroAutorizador
     *            número de autorizador
     * @throws VposUniversalException
     */
    public CreditoSwipe(final JFrame parent, final VPosInterna vpos,
                        final ConfiguracionVU configuracion, final String monto,
                        final String cedula, final String resource, final String nroAutorizador)
        throws VposUniversalException {
            super(parent, vpos, configuracion, monto, cedula, resource);
            log.info("constructor - 2");
            if (log.isDebugEnabled()) {
                log.debug("nroAutorizador:" + nroAutorizador);
            }
            int typeTransactionEMV = 0;

            if (this.resource.endsWith("CompletitudSwipe")) {
                /* es una transaccion que se esta completando */
                typeTransactionEMV = -1;
                // nroAutorizador is stored in datos[9] only in completion mode. Otherwise it is
                // ignored.
                datos[9] = nroAutorizador;
            } else {
                typeTransactionEMV = 0;
            }
            opcion = new ImagenAccion(parent, "",
                                      ConfiguracionVU.iDesliceChip, new LecturaBanda(vpos,
                                              typeTransactionEMV, montoRecibido, parent), configuracion
                                      .getTop(), configuracion.getLeft());
            if (TimerInactividadUniversal.isIndTimeInactividad()) {
// inactividad
                throw new VposUniversalException("AM");
            }
            if (opcion.getExcActivacion() == null) {
                // In completion mode the card is removed right after a successful read, before the
                // AAC/TC check.
                if (typeTransactionEMV == -1) {
                    try {
                        vpos.removeCardProcess();
                    } catch (final Exception e) {
// no hacemos nada con la tarjeta en realidad no nos interesa
                    }
                }
                // When the strip reports AAC or TC, the amount and card type are not checked. The
                // constructor throws with that code, and "TC" wins if both are set.
                if (!vpos.getBanda().isAAC() && !vpos.getBanda().isTC()) {
                    montoRecibido = ((LecturaBanda) opcion.getClase())
                                    .getMontoRecibido();
                    actualizarDatosTarjeta();
                    final String tipo = configuracion.getTipoTarjeta(vpos
                                        .getTipoTarjeta());

                    if ("Credito".equals(tipo)
                            && (vpos.getTipoTarjeta() != 'V')) {
// entra al siguiente paso
                    } else {
                        log.fatal("Tarjeta inválida para este tipo de transacción");
                        OwnOptionPane.showMessageDialog(this.parent,
                                                        "Tarjeta inválida para este tipo de transacción.",
                                                        configuracion.getTitulo(),
                                                        JOptionPane.ERROR_MESSAGE);
                        try {
                            vpos.removeCardProcess();
                        } catch (final Exception e) {
// no hacemos nada con la tarjeta en realidad no nos interesa
                        }
                        // Unlike the other constructor, this one throws with the code "DX" rather
                        // than the message text.
                        throw new VposUniversalException("DX");
                    }
                } else {
                    log.info("Salida por 1er Certificado");
                    String codRet = "AAC";

                    if (vpos.getBanda().isTC()) {
                        codRet = "TC";
                    }
                    throw new VposUniversalException(codRet);
                }
            } else {
                log.fatal("error", opcion.getExcActivacion());
                throw new VposUniversalException(opcion.getExcActivacion()
                                                 .getMessage());// este mensaje
                                                 // debe ser
                                                 // traducido
            }
        }
}
