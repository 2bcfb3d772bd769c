/*
 * Sends the host a confirmation for a cryptocurrency purchase under transaction code 155 and
 * applies the reply to the shared DatosCriptomoneda. enviarTrxHost builds the ISO request from the
 * template in mensajeIso and sets a mark with crearMarca before sending. It then sends through the
 * inherited socket. An accepted reply is copied into datosCriptomoneda and, on code "00",
 * registered and printed before the mark is removed. A rejected or missing reply prints an error
 * voucher and attempts a reversal. Any VPosException may print an error voucher before being
 * rethrown, and the socket is closed in every case.
 */
package ve.com.megasoft.criptomonedas.procesos;

import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class CompraCriptoConfirma extends AbstractProceso {
    private static final Logger log = LogManager.getLogger(CompraCriptoConfirma.class);

    public CompraCriptoConfirma(ConfiguracionVP sistConfiguracion, DatosCriptomoneda datosCriptomoneda) throws VPosException {
        super(sistConfiguracion, datosCriptomoneda);

        // tipoTxn forms the start of Ib003, so "18" is sent as "180000".
        transCode = transCode155;
        tipoTxn = "18";
        descTxn = "";

    }

    @Override
    public void enviarTrxHost() throws VPosException {

        try {
            try {
                // Any failure building the ISO template is reported to callers as the code "EH".
                instanciarISO();
            } catch (Exception e) {
                log.error("", e);
                throw new VPosException("EH");
            }

            // A new sequence number is taken for each send and written into the request as SeqNum.
            numSeq = obtenerSecuencia(vtId, 0);

            iso = mensajeIso.getIsoCmd();
            
            iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
            
            String dataMontoTrans	= "";
            DecimalFormat df		= null;

            // The amount is formatted with the general amount format and passed to
            // Conversion.formatMontoEntero. If either step fails, b004 is sent empty.
            double mtoTrans = datosCriptomoneda.getMontoTransaccion();

            try {
                df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
                dataMontoTrans = df.format(mtoTrans);
                dataMontoTrans = Conversion.formatMontoEntero(dataMontoTrans);

            } catch (Exception e) {
            }

            try {
                iso.addField("Ib003", tipoTxn + "0000");
                iso.addField("b004", dataMontoTrans);
                iso.addField("SeqNum", numSeq);
                // Sets bit 22 in the primary bitmap so the Ib022 mode field added next is carried
                // in the message.
                iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
                iso.addField("Ib022", modeIb022);
                iso.addField("vtId", vtId);
                iso.addField("Ref", datosCriptomoneda.getReferenciaCripto());    

                mensajeIso.setIsoCmd(iso);
                reqMessage = mensajeIso.getRequest();
            } catch (Exception e) {
                log.error("", e);
                throw new VPosException("EH");
            }

            try {
                // The mark is created before anything is sent, so a failure here aborts without
                // contacting the host.
                crearMarca();
            } catch (Exception e) {
                log.error("enviar: SocketException", e);
                throw new VPosException(e.getMessage());
            }

            try {
                // A socket failure is logged and processing continues at the reply check. Only the
                // message "HA" removes the mark first.
                respMessage = socket.enviarMensaje(reqMessage);
            } catch (SocketException e) {

                log.error("enviar: SocketException", e);
                if ("HA".equals(e.getMessage())) {
                    eliminarMarca();
                }
            }


            if (respMessage != null) {
                mensajeIso.getResponse(respMessage);
                // A forced-logon flag of 1 in the reply reinitialises the logon configuration for
                // all entries.
                if (mensajeIso.getIsoCmd().getInt("forcedlogon") == 1) {
                    ConfiguracionLogon.iniConfLogon("todas");
                }

                boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId());

                // Rejected reply: an error voucher is printed, then a reversal is attempted. The
                // code becomes "EE" if the reversal was sent and "EC" if not. If the reversal
                // throws, the code becomes "VS" and "VS" is thrown.
                if (!aceptado) {
                    voucherError(1, true);
                    try {

                        boolean enviado = enviarReverso();
                        if (enviado) {
                        	datosCriptomoneda.setCodRespuesta("EE");
                        } else {
                        	datosCriptomoneda.setCodRespuesta("EC");
                        }
                        datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(datosCriptomoneda.getCodRespuesta()));
                    } catch (Exception e) {
                        log.error("postEnvio: Exception", e);
                        datosCriptomoneda.setCodRespuesta("VS");
                        throw new VPosException("VS");

                    }



                } else {
                    // respCode must be set here, because voucherManual chooses the approved or
                    // declined template from it.
                    respCode = mensajeIso.getRespCode();

                    
                    datosCriptomoneda.setCodRespuesta(mensajeIso.getRespCode());
                    // The host's own description is preferred; the message table is consulted only
                    // when that text is blank.
                    if (mensajeIso.getDescRespuesta().trim().length() > 0) {
                        datosCriptomoneda.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
                    } else {
                        datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(datosCriptomoneda.getCodRespuesta()));
                    }
                    datosCriptomoneda.setNumSeq(Integer.parseInt(mensajeIso.getSecuencia()));

                    // The host date and time are reformatted with the control-record formats for
                    // later use by registrarMontoTxn.
                    Date date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");
                    datosCriptomoneda.setFechaMs( RegistroControlBean.formatoFecha.format(date) );
                    datosCriptomoneda.setHoraMs( RegistroControlBean.formatoHora.format(date) );
                    
                    datosCriptomoneda.setAuthName(mensajeIso.getAcquirer());
                    datosCriptomoneda.setTerminal(mensajeIso.getTerminal());
                    datosCriptomoneda.setAfiliacion(mensajeIso.getAfiliacion());
                    
                    datosCriptomoneda.setLote(mensajeIso.getBatchNum());
                    
                    // An acquirer name of "0" skips the acquirer code and name lookups.
                    if (!datosCriptomoneda.getAuthName().equals("0")) {
                        datosCriptomoneda.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosCriptomoneda.getAuthName()));
                        datosCriptomoneda.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosCriptomoneda.getCodigoAdquiriente()));
                    }

                    double mtoDivisa = 0.0;
                    try {
                    	// An unparseable foreign-currency amount leaves 0.0 in datosCriptomoneda.
                    	mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
                      } catch (Exception e) {
                      }
                     datosCriptomoneda.setMontoDivisa(mtoDivisa);
                     
                    
                    // The currency type and description are updated only when the reply carries a
                    // currency code.
                    if (!mensajeIso.getTipoMoneda().equals("")) {
                    	datosCriptomoneda.setTipoMoneda(mensajeIso.getTipoMoneda());
                    	datosCriptomoneda.setDescrMoneda( sistConfiguracion.getCodigoMoneda().get( mensajeIso.getTipoMoneda() ) );
                    }

                    
                    voucher = mensajeIso.getVoucher();
                    
                    soloVoucherCliente = mensajeIso.getSoloVoucherCliente() == 1;

                    // Only "00" registers the control record and then prints the approved voucher,
                    // in that order. Any other code prints an error voucher with that code.
                    if (datosCriptomoneda.getCodRespuesta().equals("00")) {
                        transaccionAprobada = true;
                        registrarMontoTxn();
                        voucher();
                    } else {
                        voucherError(1, true, datosCriptomoneda.getCodRespuesta());
                    }

                    // vtId is refreshed from the reply after the vouchers are saved, then the mark
                    // set before sending is removed.
                    vtId		= mensajeIso.getVtId();
                    
                    eliminarMarca();
                }

            } else {

                log.error("postEnvio: respMessage vacio");

                try {
                	// No reply: the error voucher comes first, then the reversal. Its result sets
                	// "EE" or "EC" as in the rejected branch.
                	voucherError(1, true);
                    boolean enviado = enviarReverso();

                    if (enviado) {
                    	datosCriptomoneda.setCodRespuesta("EE");
                    } else {
                    	datosCriptomoneda.setCodRespuesta("EC");
                    }

                    datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(datosCriptomoneda.getCodRespuesta()));
                } catch (VPosException e) {
                    log.error("postEnvio: VPosException", e);
                    datosCriptomoneda.setCodRespuesta("VS");
                    throw new VPosException("VS");
                }
            }
        } catch (VPosException e) {
            log.error("procesar: VPosException", e);
            // generaVoucher decides from the error code whether an error voucher is printed before
            // the exception is rethrown.
            if (generaVoucher(e.getMessage())) {
                voucherError(0, false, e.getMessage());
            }
            throw e;

        } finally {
            try {
                // A failure to close the socket throws "HA", and because it is thrown from finally
                // it replaces any exception already propagating.
                socket.closeSocket();
            } catch (SocketException e) {

                log.error("procesar: finally SocketException", e);
                throw new VPosException("HA");
            }
        }
    }

}
