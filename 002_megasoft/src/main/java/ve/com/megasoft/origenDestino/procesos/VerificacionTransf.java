/*
 * Sends a transaction request of type "68" carrying a source account, a destination account, an ID
 * number and an amount to a host, and copies the host's reply into the DatosOrigenDestino it was
 * built with. The constructor must run first, then enviarTrxHost builds the ISO message, calls
 * crearMarca, sends it over the inherited socket and reads the response. An accepted reply is
 * mapped field by field into the data object before eliminarMarca is called. A rejected or empty
 * reply instead produces an error voucher and, in most cases, a reversal attempt, whose outcome is
 * recorded as code "EE" or "EC".
 */
package ve.com.megasoft.origenDestino.procesos;

import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

/**
 * Proceso de verificacion de transferencia.
 *
 */
public class VerificacionTransf extends AbstractProceso {
    private static final Logger log = LogManager.getLogger(VerificacionTransf.class);

    /**
     * Verificacion de transferencia.
     *
     * @param sistConfiguracion
     *            configuracion del sistema
     * @param datosOrigenDestino
     *            datos de la transaccion
     *
     * @throws VPosException
     *             VPosException
     */
    public VerificacionTransf(final ConfiguracionVP sistConfiguracion,
            final DatosOrigenDestino datosOrigenDestino) throws VPosException {
        super(sistConfiguracion, datosOrigenDestino);
        transCode = datosOrigenDestino.getTransCode();
        // The type code "68" later becomes the first two characters of field Ib003.
        tipoTxn = "68";
        this.datosOrigenDestino = datosOrigenDestino;
    }

    /*
     * (non-Javadoc)
     *
     * @see ve.com.megasoft.origenDestino.procesos.AbstractProceso#enviarTrxHost
     * ()
     */
    @Override
    public void enviarTrxHost() throws VPosException {
        // Taken from the request data here, then replaced by the host's vtId once an accepted
        // reply has been processed.
        vtId = datosOrigenDestino.getVtId();

        try {
            try {
                // Any failure while creating the message becomes VPosException "EH", which the
                // outer catch handles and may turn into an error voucher.
                instanciarISO();
            } catch (Exception e) {
                log.error("", e);
                throw new VPosException("EH");
            }

            // Obtenemos la secuencia
            numSeq = obtenerSecuencia(vtId, 0);
            // Stored before sending; an accepted reply overwrites it with the host's sequence.
            datosOrigenDestino.setNumSeq(numSeq);

            iso = mensajeIso.getIsoCmd();

            iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
                    sistConfiguracion.getRutaConf(),
                    ConfiguracionVP.getVersionApp());

            String amount = "";
            try {
                // The sent amount is the transaction amount plus the service amount. The shared
                // format is cloned before use. If any step fails, amount stays "" and the request
                // still goes out.
                double mto = datosOrigenDestino.getMontoTransaccion()
                        + datosOrigenDestino.getMontoServicios();
                DecimalFormat df = (DecimalFormat) ConfiguracionVP
                        .getFormatoMonto().clone();
                amount = df.format(mto);

                // Monto en formato entero
                amount = Conversion.formatMontoEntero(amount);
            } catch (Exception e) {

            }

            iso.addField("CuentaComercio",
                    datosOrigenDestino.getCuentaDestino());
            // Passes the current primary bitmap to XMLMessage.addBitmapField to mark bit 58 and
            // stores the result back; bit 22 is added the same way further down.
            iso.addField("PrimaryBitmap",
                    XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),
                            58));
            iso.addField("requestPrivateBmp2", "0100000000000000");

            try {
                iso.addField("CID", datosOrigenDestino.getCedulaIdentidad());
                iso.addField("b004", amount);
                iso.addField("SeqNum", numSeq);
                iso.addField("vtId", vtId);

                // Pads the account type so the field has six characters, e.g. type "1" gives
                // "68"+"1"+"000" = "681000", and type "12" gives "68"+"12"+"00" = "681200". A null
                // account type throws here, and the catch below turns that into "EH".
                String tipoCuentaO2D = tipoTxn
                        + datosOrigenDestino.getTipoCuenta()
                        + (datosOrigenDestino.getTipoCuenta().length() > 1 ? "00"
                                : "000");

                iso.addField("Ib003", tipoCuentaO2D);
                iso.addField("SourceAccount",
                        datosOrigenDestino.getCuentaOrigen());
                iso.addField("PrimaryBitmap",
                        XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
                iso.addField("Ib022", datosOrigenDestino.getModo());

                // The message must be set back before getRequest, so the serialized request
                // contains every field added above.
                mensajeIso.setIsoCmd(iso);
                reqMessage = mensajeIso.getRequest();
            } catch (Exception e) {
                log.error("", e);
                throw new VPosException("EH");
            }

            try {
                // Runs before sending. Its failure is rethrown with its own message, and nothing
                // is sent.
                crearMarca();
            } catch (Exception e) {
                log.error("enviar: SocketException", e);
                throw new VPosException(e.getMessage());
            }

            try {
                // Only a SocketException with message "HA" records code "HA" and calls
                // eliminarMarca. Other socket errors are just logged, and the method continues to
                // the response check.
                respMessage = socket.enviarMensaje(reqMessage);
            } catch (SocketException e) {
                log.error("enviar: SocketException", e);
                if ("HA".equals(e.getMessage())) {
                    datosOrigenDestino.setCodRespuesta("HA");
                    eliminarMarca();
                }
            }

            if (respMessage != null) {
                mensajeIso.getResponse(respMessage);

                // A forcedlogon value of 1 in the reply makes the host's logon configuration
                // reload for "todas".
                if (mensajeIso.getIsoCmd().getInt("forcedlogon") == 1)
                    ConfiguracionLogon.iniConfLogon("todas");

                voucher = mensajeIso.getVoucher();
                soloVoucherCliente = mensajeIso.getSoloVoucherCliente() == 1;

                // validación de respuesta
                boolean aceptado = evaluarRespuestaTransaccion(
                        mensajeIso.getRespCode(), mensajeIso.getSecuencia(),
                        mensajeIso.getVtId());

                // On a rejected response, a reversal is attempted: "EE" if it was sent, "EC" if
                // not or if it fails. Exceptions here are logged, and the method returns without
                // removing the mark.
                if (!aceptado) {
                    voucherError(1, true);
                    try {
                        boolean enviado = enviarReverso();

                        if (enviado)
                            datosOrigenDestino.setCodRespuesta("EE");
                        else
                            datosOrigenDestino.setCodRespuesta("EC");

                        datosOrigenDestino
                                .setMensajeRespuesta(TablaMensajes
                                        .getTextError(datosOrigenDestino
                                                .getCodRespuesta()));
                    } catch (Exception e) {
                        log.error("procesar: VPosException", e);
                        datosOrigenDestino.setCodRespuesta("EC");
                        datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("EC"));
                    }

                    return;
                }

                respCode = mensajeIso.getRespCode();
                datosOrigenDestino.setCodRespuesta(mensajeIso.getRespCode());
                // The host's own description is preferred. TablaMensajes text is used only when
                // that description is blank.
                if (mensajeIso.getDescRespuesta().trim().length() > 0) {
                    datosOrigenDestino.setMensajeRespuesta(mensajeIso
                            .getDescRespuesta().trim());
                } else {
                    datosOrigenDestino
                            .setMensajeRespuesta(TablaMensajes
                                    .getTextError(datosOrigenDestino
                                            .getCodRespuesta()));
                }
                // Date and time are concatenated into one fourteen-character string so that a
                // single pattern can parse them.
                Date date = Util.stringToDate(
                        mensajeIso.getFecha() + mensajeIso.getHora(),
                        "yyyyMMddHHmmss");
                datosOrigenDestino
                        .setFechaMs(RegistroControlBean.formatoFecha.format(date));
                datosOrigenDestino.setHoraMs(RegistroControlBean.formatoHora.format(date));
                // A non-numeric sequence throws NumberFormatException. It is not a VPosException,
                // so it bypasses the outer catch and only the finally block runs.
                datosOrigenDestino.setNumSeq(Integer.parseInt(mensajeIso
                        .getSecuencia()));
                datosOrigenDestino.setAuthName(mensajeIso.getAcquirer());
                datosOrigenDestino.setAuthId(mensajeIso.getAuthid());
                datosOrigenDestino.setReferencia(mensajeIso.getReferencia());
                datosOrigenDestino.setTerminal(mensajeIso.getTerminal());
                datosOrigenDestino.setAfiliacion(mensajeIso.getAfiliacion());
                datosOrigenDestino.setLote(mensajeIso.getBatchNum());

                // Currency data is copied only when the host sends a code, and the description is
                // looked up from the ConfiguracionO2D table by that code.
                if (!mensajeIso.getTipoMoneda().equals("")) {
                    datosOrigenDestino.setTipoMoneda(mensajeIso.getTipoMoneda());
                    datosOrigenDestino.setDescrMoneda(ConfiguracionO2D
                            .getCodigoMonedaO2D().get(
                                    mensajeIso.getTipoMoneda()));
                }

                // An authorizer name of "0" skips the acquirer code and name lookup.
                if (!datosOrigenDestino.getAuthName().equals("0")) {
                    datosOrigenDestino.setCodigoAdquiriente(sistConfiguracion
                            .getCodigoAdquiriente(datosOrigenDestino
                                    .getAuthName()));
                    datosOrigenDestino.setNombreAdquiriente(sistConfiguracion
                            .getNombreAdquiriente(datosOrigenDestino
                                    .getCodigoAdquiriente()));
                }

                // If the foreign-currency amount cannot be parsed, 0 is stored.
                double mtoDivisa = 0;
                try {
                    mtoDivisa = Conversion.formatMontoDouble(mensajeIso
                            .getMontoDivisa());
                } catch (Exception le) {
                }

                datosOrigenDestino.setMontoDivisa(mtoDivisa);

                // Only "00" counts as approved and leads to registrarMontoTxn and the normal
                // voucher. Any other accepted code gets an error voucher carrying that code.
                if (datosOrigenDestino.getCodRespuesta().equals("00")) {
                    transaccionAprobada = true;
                    registrarMontoTxn();
                    voucher();
                } else
                    voucherError(1, true, datosOrigenDestino.getCodRespuesta());

                vtId = mensajeIso.getVtId();
                // eliminarMarca is reached only after a full accepted reply has been processed.
                eliminarMarca();
            } else {
                log.error("postEnvio: respMessage vacio");

                try {
                    // With no reply, code "HA" means the socket already removed the mark, so only
                    // a "VS" voucher is made. Otherwise a "VS" voucher is made and a reversal is
                    // attempted, ending in "EE" or "EC", and the mark is left in place.
                    if ("HA".equals(datosOrigenDestino.getCodRespuesta())) {
                        datosOrigenDestino.setCodRespuesta("VS");
                        voucherError(1, true);
                    } else {
                        datosOrigenDestino.setCodRespuesta("VS");
                        voucherError(1, true);

                        boolean enviado = enviarReverso();

                        if (enviado)
                            datosOrigenDestino.setCodRespuesta("EE");
                        else
                            datosOrigenDestino.setCodRespuesta("EC");

                    }

                    datosOrigenDestino
                            .setMensajeRespuesta(TablaMensajes
                                    .getTextError(datosOrigenDestino
                                            .getCodRespuesta()));
                } catch (VPosException e) {
                    // A failure here is reported as "VS" and rethrown, so the outer catch handles
                    // it.
                    log.error("postEnvio: VPosException", e);
                    datosOrigenDestino.setCodRespuesta("VS");
                    throw new VPosException("VS");
                }
            }
        } catch (VPosException e) {
            log.error("procesar: VPosException", e);
            // generaVoucher decides from the error code whether an error voucher and its receipt
            // and file path are produced. The exception is rethrown in every case.
            if (generaVoucher(e.getMessage())) {
                voucherError(0, false, e.getMessage());
                datosOrigenDestino.setReciboComercio(reciboComercio);
                datosOrigenDestino.setPathVoucher(getFileVoucher());
            }
            throw e;
        } finally {
            // The socket is always closed. If closing fails, it is only logged.
            try {
                socket.closeSocket();
            } catch (SocketException e) {
                log.error("procesar: finally SocketException", e);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * ve.com.megasoft.origenDestino.procesos.AbstractProceso#getDatosOrigenDestino
     * ()
     */
    @Override
    public DatosOrigenDestino getDatosOrigenDestino() {
        // Returns the same object given to the constructor, with the values enviarTrxHost filled
        // in.
        return datosOrigenDestino;
    }

}
