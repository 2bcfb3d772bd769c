/*
 * Runs a Provimillas query for a card (transaction code 125) and then fixes the discount
 * percentage and payment choice from the host reply. preEnvio fills the ISO request from the card
 * read, the amount and any PIN. enviar sends it over the socket and parses any reply. postEnvio
 * accepts only a valid "00" reply and hands its discount value to solicitudPorcentaje.
 * solicitudPorcentaje sets porcentaje and tipoProv, either through dialogs or from the
 * configuration, and the getters read them back. Each step needs the one before it: enviar sends
 * the reqMessage built by preEnvio, and postEnvio reads the respMessage set by enviar.
 */
package ve.com.megasoft.transaccion;

import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosTeclado;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.forma.AbstractDialogoBase;
import ve.com.megasoft.forma.DialogoSolicitudProvimillas;
import ve.com.megasoft.forma.DialogoSolicitudTecladoProvimillas;
import ve.com.megasoft.forma.SolicitudConfirmacionPago;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TimerInactividad;

import xmlIso.XMLMessage;

public class ConsultaProvimillas extends Pseudo {
    private static final Logger log = LogManager.getLogger(ConsultaProvimillas.class);
    protected String track1;
    protected String track2;
    protected String amount;
    protected String cedula;
    protected String cvv2;
    protected String pinblock;
    protected String tipoCuenta;
    /**
     * Stays 0 until solicitudPorcentaje parses a value, and any negative result is rejected there
     * with "AM".
     */
    protected int porcentaje = 0;
    /**
     * Null until solicitudPorcentaje runs; it is then "0" for the same-card choice and "99" for
     * any other choice.
     */
    protected String tipoProv;
    /**
     * Read only when message boxes are disabled; with dialogs, the confirmation dialog's selection
     * takes its place.
     */
    protected boolean pagarMismaTarjeta;

    public ConsultaProvimillas(String vtId, ConfiguracionVP sistConfiguracion,
                               String track1, String track2, String amount, String cedula, String cvv2, String pinblock, String tipoCuenta, Banda banda, Pinpad tarjeta, boolean pagarMismaTarjeta)
        throws VPosException {
        super(vtId, sistConfiguracion);
        log.info("constructor");
        if (log.isDebugEnabled()) {
            log.debug("amount:" + amount);
            log.debug("pinblock:" + pinblock);
            log.debug("tipoCuenta:" + tipoCuenta);
            log.debug("pagarMismaTarjeta:" + pagarMismaTarjeta);
        }

        this.transCode = 125;
        this.tipoTxn = "33";
        this.authName = "P-ProviMillas";
        this.track1 = track1;
        this.track2 = track2;
        this.amount = amount;
        this.cedula = cedula;
        this.cvv2 = cvv2;
        this.pinblock = pinblock;
        this.tipoCuenta = tipoCuenta;
        this.banda = banda;
        this.tarjeta = tarjeta;
        this.pagarMismaTarjeta = pagarMismaTarjeta;

        // Replaces the raw amount stored just above with its integer-formatted form, and keeps a
        // double copy in montoCompra for the b004 total.
        this.amount = Conversion.formatMontoEntero(amount);
        this.montoCompra = Conversion.formatMontoDouble(amount);
    }

    @Override
    protected void preEnvio() throws VPosException {
        // The sequence number is fetched first because it goes into SeqNum.
        numSeq = obtenerSecuencia(vtId, 0);
        iso = mensajeIso.getIsoCmd();
        iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Consulta Provimillas", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());

        iso.addField("SeqNum", numSeq);
        iso.addField("vtid", vtId);
        // Processing code built by concatenation: tipoTxn "33" plus tipoCuenta "10" gives
        // "3310000".
        iso.addField("Ib003", tipoTxn + tipoCuenta + "000");
        iso.addField("CID", cedula);
        iso.addField("CVV2", cvv2);
        iso.addField("authname", authName);
        if (log.isDebugEnabled()) {
            log.debug("isEmvRead:" + banda.isEmvRead());
            log.debug("isFallback:" + banda.isFallback());
        }
        // Entry mode: chip read gives "5", fallback gives "8", anything else gives "0". The chip
        // check runs first, so it wins if both flags are set.
        if (banda.isEmvRead()) {
            iso.addField("Ib022", "5");
        } else if (banda.isFallback()) {
            iso.addField("Ib022", "8");
        } else {
            iso.addField("Ib022", "0");
        }
        // Bit 4 is set because the b004 amount is always added below.
        iso.addField("PrimaryBitmap",
                     XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),
                                               4));
        // A positive donation is added to the amount sent, so a purchase of 100.00 with a 5.00
        // donation sends 105.00 in b004.
        if (DatosDonacion.getDbMontoDonacion() > 0) {
            montoPINOnline = (montoCompra + DatosDonacion.getDbMontoDonacion());
        } else {
            montoPINOnline = montoCompra;
        }
        iso.addField("b004",
                     Conversion.formatMontoEntero(montoPINOnline.doubleValue()));
        iso.addField("b035", track2);
        // A track1 of "0" clears bit 45 so that no b045 is sent; any other value is sent as b045.
        if (track1.equals("0")) {
            iso.addField("PrimaryBitmap",
                         XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"),
                    45));
        } else {
            iso.addField("b045", track1);
        }
        // PIN data (bit 52, b052) is sent only when pinblock is non-null and non-empty.
        if (pinblock != null && pinblock.length() > 0) {
            iso.addField("PrimaryBitmap",
                         XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),
                    52));
            iso.addField("b052", pinblock);
        }
        // For chip reads, bit 8 is dropped from the private bitmap and field 55 is added. Tags 9C
        // (transaction type) and 9F21 (local time) are updated before the TLV data is serialized
        // into b055.
        if (banda.isEmvRead()) {
            iso.addField("requestPrivateBmp",
                         XMLMessage.removeBitmapField(iso.getString("requestPrivateBmp"), 8));
            iso.addField("PrimaryBitmap",
                         XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 55));
            // Agregar Codigo de Transaccion
            banda.getField55().setElementValue("9C", "0" + tarjeta.getTypeTransaction());

            // Agregar Hora local de la terminal
            SimpleDateFormat time = new SimpleDateFormat("HHmmss");
            banda.getField55().setElementValue("9F21",
                                               time.format(Calendar.getInstance().getTime()));
            iso.addField("b055", banda.getField55().getString());
            // When the chip data carries 5F34, its value is stored in numeroSecuenciaEMV and also
            // sent as b023 with bit 23.
            if (banda.getField55().containsKey("5F34")) {
                iso.addField("PrimaryBitmap",
                             XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 23));
                numeroSecuenciaEMV = banda.getField55().getTlv("5F34").getString();
                iso.addField("b023", numeroSecuenciaEMV);
            }
        }
        // The edited message is stored back before getRequest, so the request text includes every
        // field added above.
        mensajeIso.setIsoCmd(iso);
        reqMessage = mensajeIso.getRequest();
    }


    @Override
    protected void enviar() throws VPosException {
        if (log.isDebugEnabled()) {
            log.debug("inicio");
        }
        try {
            // A null reply is left unparsed; postEnvio turns it into "VA".
            respMessage = socket.enviarMensaje(reqMessage);
            if (respMessage != null) {
                mensajeIso.getResponse(respMessage);
            }
        } catch (SocketException e) {
            log.error("enviar : SocketException - VS", e);
            // A SocketException whose message is "HA" also calls eliminarMarca. Every
            // SocketException ends up as "VS".
            if ("HA".equals(e.getMessage())) {
                eliminarMarca();
            }
            throw new VPosException("VS");
        }
        if (log.isDebugEnabled()) {
            log.debug("fin");
        }
    }

    @Override
    protected void postEnvio() throws VPosException {

        // The tracker is closed with "VA" before the exception, so a missing reply is still
        // recorded.
        if (respMessage == null) {
            log.error("postEnvio: respMessage nulo - VA");
            tracker.trackerFin(transCode, "VA", "0", vtId);
            throw new VPosException("VA");
        }

        // The tracker receives the actual host code, whatever its value, before the code is
        // checked.
        this.respCode = mensajeIso.getRespCode();
        tracker.trackerFin(transCode, respCode, "0", vtId);

        // An invalid reply and a response code other than "00" both end in "EC". Only an approved
        // reply reaches the percentage step.
        if (evaluarRespuestaTransaccion(mensajeIso.getRespCode(),
                                        mensajeIso.getSecuencia(), mensajeIso.getVtId())) {
            if (log.isDebugEnabled()) {
                log.debug("respCode:" + respCode);
            }
            if (respCode.equals("00")) {
                solicitudPorcentaje(mensajeIso.getPorcentaDescuento());
            } else {
                log.error("postEnvio: VPosException - EC");
                throw new VPosException("EC");
            }
        } else {
            log.error("postEnvio: VPosException - EC");
            throw new VPosException("EC");
        }
    }

    /**
     * saldoResp is the discount value from the host reply and is the default percentage.
     * Integer.parseInt throws NumberFormatException if the text is not numeric.
     */
    private void solicitudPorcentaje(String saldoResp) throws VPosException {
        if (log.isDebugEnabled()) {
            log.debug("saldoResp:" + saldoResp);
        }

        if (ConfiguracionVP.isMessageBox()) {
            sistConfiguracion.getDatosTeclado();
            AbstractDialogoBase dsProvimillas;
            // The dialog class follows the virtual-keyboard setting, and both receive the reply
            // value and the data timeout.
            if (DatosTeclado.isTecladoVirtual()) {
                dsProvimillas = new DialogoSolicitudTecladoProvimillas(parent,
                    saldoResp, sistConfiguracion.getTimeoutDatos());
            } else {
                dsProvimillas = new DialogoSolicitudProvimillas(parent,
                    saldoResp, sistConfiguracion.getTimeoutDatos());
            }
            // Inactivity is checked before the button flag, so a timeout reports "AM" even if the
            // dialog was closed. A dialog closed without the flag set reports "B10".
            if (TimerInactividad.isIndTimeInactividad()) {
                throw new VPosException("AM");
            } else if (!dsProvimillas.isButtonFlag()) {
                throw new VPosException("B10");
            } else {
                // The first entry typed in the dialog overrides the host value; with no result,
                // the host value is used.
                if (dsProvimillas.getResult() != null) {
                    porcentaje = Integer.parseInt(dsProvimillas.getResult()[0]);
                } else {
                    porcentaje = Integer.parseInt(saldoResp);
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("NO message box");
            }
            porcentaje = Integer.parseInt(saldoResp);
        }
        // The second phase repeats the mode split. With dialogs, a payment confirmation is asked
        // for; without dialogs, the constructor flag decides. A negative percentage raises "AM" in
        // both branches.
        if (ConfiguracionVP.isMessageBox()) {
            if (log.isDebugEnabled()) {
                log.debug("porcentaje:" + porcentaje);
            }
            if (porcentaje >= 0) {
                SolicitudConfirmacionPago dsPago = new SolicitudConfirmacionPago(parent);
                if (TimerInactividad.isIndTimeInactividad()) {
                    throw new VPosException("AM");
                } else if (!dsPago.isButtonFlag()) {
                    throw new VPosException("B10");
                } else {
                    // A selected value of 0 gives "0", and any other value gives "99".
                    if (dsPago.getValorSeleccionado() == 0) {
                        tipoProv = "0";
                    } else {
                        tipoProv = "99";
                    }
                }
            } else {
               log.error("solicitudPorcentaje, Sistema.isMessageBox() : VPosException - AM");
               throw new VPosException("AM");
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("porcentaje:" + porcentaje);
            }
            if (porcentaje >= 0) {
                if (log.isDebugEnabled()) {
                    log.debug("pagarMismaTarjeta:" + pagarMismaTarjeta);
                }
                // true gives "0", false gives "99", matching selections 0 and non-zero in the
                // dialog path.
                if (pagarMismaTarjeta) {
                    tipoProv = "0";
                } else {
                    tipoProv = "99";
                }
            } else {
                log.error("solicitudPorcentaje, NO Sistema.isMessageBox() : VPosException - AM");
                throw new VPosException("AM");
            }
        }
    }

    public int getPorcentaje() {
        return this.porcentaje;
    }

    public String getTipoProv() {
        return this.tipoProv;
    }
}
