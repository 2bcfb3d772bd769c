package ve.com.megasoft.universal.txn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.Util;

/**
 * Transacción de crédito con los datos de la tarjeta introducidos manualmente.
 */
public class CreditoManual extends AbstractTransaccion {
    private final static Logger log = LogManager.getLogger(CreditoManual.class);
    /**
     * Drives the special cases in accion and is copied into datos[8] before processing.
     */
    protected transient String transcode;

    /**
     * Constructor que recibe el transcode de la transacción.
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
     * @param transcode
     *            datos de la transaccion a procesar
     * @throws VposUniversalException
     */
    public CreditoManual(final JFrame parent, final VPosInterna vpos,
                         final ConfiguracionVU configuracion, final String monto,
                         final String cedula, final String resource, final String transcode)
        throws VposUniversalException {
            super(parent, vpos, configuracion, resource, monto, cedula);
            log.info("constructor");
            // Both constructors set modo and posVtid to the same values, so a change here must be
            // repeated in the other constructor.
            modo = 1;
            this.transcode = transcode;
            posVtid = "7";
        }

    /**
     * Constructor que recibe el transcode y los datos de la tarjeta.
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
     * @param transcode
     *            datos de la transaccion a procesar
     * @param fechaExpiracion
     *            fecha de expiración de la tarjeta
     * @param numeroTarjeta
     *            número de la tarjeta
     * @param autorizador
     *            número de autorizador
     * @throws VposUniversalException
     */
    public CreditoManual(final JFrame parent, final VPosInterna vpos,
                         final ConfiguracionVU configuracion, final String monto,
                         final String cedula, final String resource, final String transcode,
                         final String fechaExpiracion, final String numeroTarjeta,
                         final String autorizador) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);
        log.info("constructor");
        if (log.isDebugEnabled()) {
            log.debug("transcode:" + transcode);
            log.debug("fechaExpiracion:" + fechaExpiracion);
            log.debug("numeroTarjeta:" + numeroTarjeta);
            log.debug("autorizador:" + autorizador);
        }
        modo = 1;
        this.transcode = transcode;
        posVtid = "7";
        // Each card field is also mirrored into its datos slot: datos[5] holds the expiry date,
        // datos[4] the card number and datos[7] the autorizador.
        this.fechaExpiracion = fechaExpiracion;
        datos[5] = this.fechaExpiracion;
        this.numeroTarjeta = numeroTarjeta;
        datos[4] = this.numeroTarjeta;
        datos[7] = autorizador;
    }

    /*
     * (non-Javadoc)
     *
     * @see AbstractTransaccion#accion()
     */
    @Override
    protected void accion() throws VposUniversalException {
        // Written on every call, so it overwrites whatever the dialog left in datos[8].
        datos[8] = transcode;
        // vtId changes only when datos[6] is non-null. This must run before isConsumo, because the
        // control file path is built from vtId.
        if (datos[6] != null) {
            vtId = datos[6];
        }
        if (log.isDebugEnabled()) {
            log.debug("transcode:" + transcode);
            log.debug("datos[9]:" + datos[9]);
            log.debug("datos[6]:" + datos[6]);
        }
        // Only transcode "0181" reads the control file, because of the short-circuit. If datos[9]
        // is not found there, an error is shown and aceptar is cleared, so procesar is skipped.
        if ("0181".equals(transcode) && (!isConsumo(datos[9]))) {
            OwnOptionPane.showMessageDialog(parent, "Número de secuencia no "
                                            + "corresponde a Consumo realizado.", "Vpos",
                                            JOptionPane.ERROR_MESSAGE);
            aceptar = false;
        }
        // For transcode "0135", datos[10] is emptied before processing.
        if ("0135".equals(transcode)) {
            datos[10] = "";
        }
        // aceptar may already be false from the dialog or from the sequence check above.
        if (aceptar) {
            procesar();
            // Card data is refreshed after procesar so it reflects the processed transaction.
            actualizarDatosTarjeta();
            String codigo = vpos.getCodRespuesta();
            if (log.isDebugEnabled()) {
                log.debug("codigo:" + codigo);
            }
            if (codigo == null) {
                codigo = "";
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see AbstractTransaccion#dialogo()
     */
    @Override
    protected void dialogo() throws VposUniversalException {
        super.dialogo();
        if (aceptar) {
            this.parametrosAdicionales = dialogo.getParametrosAdicionales();
            if (log.isDebugEnabled()) {
                log.debug("parametrosAdicionales:" + this.parametrosAdicionales);
            }
            if (this.parametrosAdicionales != null) {
                this.enviarAdicionales = true;
            }
        }
    }

    /**
     * verifica en el archivo de control si el número de secuencia
     * corresponde a un consumo
     *
     * @param secuencia
     *            número de secuencia a buscar
     * @return true si se encontró el consumo
     */
    private boolean isConsumo(final String secuencia) {
        // Returns true only when a record has tag "8" equal to secuencia and tag "1" equal to
        // "136". It returns false when the path cannot be built, the file cannot be read, or no
        // record matches.
        log.info("Verificando si es consumo con el número de secuencia"
                 + secuencia);
        // While the path is being obtained, found only tells whether that step succeeded. It is
        // reset to false before scanning.
        boolean found = true;
        final ConfiguracionVP sistConfiguracion = vpos.getSistConfiguracion();
        String file = "";

        try {
// obtenemos el archivo a buscar
            file = nombreArchivo(sistConfiguracion, vtId);
        } catch (final VposUniversalException e1) {
            log.fatal("error obteniendo el archivo a buscar", e1);
            found = false;
        }
        BufferedReader in = null;

        if (found) {
            try {
                in = new BufferedReader(new FileReader(file));
                String registro = in.readLine();
                found = false;

                // The scan stops at end of file or at the first matching record.
                while (registro != null && !found) {
                    if (Util.tagMessage(registro, "8").equals(secuencia)) {
                        if (Util.tagMessage(registro, "1").equals("136")) {
                            found = true;
                            break;
                        }
                    }
                    registro = in.readLine();
                }
            } catch (final IOException e) {
                log.fatal("error", e);
                found = false;
            } finally {
                // The reader is closed even after a read error. A failure to close is only logged
                // and does not change the result.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (final IOException e) {
                    log.fatal("error", e);
                }
            }
        }
        return found;
    }

    /**
     * obtenemos el nombre del archivo a revisar según el sist
     *
     * @param sistConfiguracion
     * @param vtId
     * @return ruta del archivo de control
     * @throws VposUniversalException
     */
    private String nombreArchivo(final ConfiguracionVP sistConfiguracion,
                                 final String vtId) throws VposUniversalException {
        // Path layout: getPath() is appended as is, so it must end with a separator. Example,
        // activated with vtId "V01": base + "V01" + sep + "archivosControl" + sep + "V01.txt".
        if (log.isDebugEnabled()) {
            log.debug("inicio:" + vtId);
        }
        final StringBuffer file = new StringBuffer();
        file.append(sistConfiguracion.getPath());
        String vtIdTmp = vtId;

        // An activated configuration needs a non-empty vtId. Otherwise vtId must be empty and the
        // configured vtId is used, giving base + "archivosControl" + sep + id + ".txt".
        if (sistConfiguracion.isActivada()) {
            if ("".equals(vtIdTmp)) {
                // Thrown without a message. isConsumo catches it and reports the sequence as not
                // found.
                throw new VposUniversalException();
            } else {
                file.append(vtIdTmp);
                file.append(File.separator);
            }
        } else {
            if (!"".equals(vtIdTmp)) {
                // A null vtId counts as non-empty here, so it also throws when not activated.
                throw new VposUniversalException();
            } else {
                vtIdTmp = sistConfiguracion.getVtId();
            }
        }
        file.append("archivosControl" + File.separator);
        file.append(vtIdTmp);
        file.append(".txt");

        if (log.isDebugEnabled()) {
            log.debug("fin:" + file);
        }
        return file.toString();
    }
}
