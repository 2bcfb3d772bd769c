/*
 * Authorises a PetroQpon purchase with the host as transaction code 168, type "56". enviarTrxHost
 * takes a sequence number, builds the ISO request from DatosPetro (ID, fiat amount, currency,
 * capture mode) and sends it over the inherited socket. It then parses the reply and copies the
 * response code, message, date and time, foreign-currency amount and currency back into
 * DatosPetro. A rejected reply gets an error voucher, while a reply that fails evaluation or a
 * missing reply ends in "VS". Each VPosException raised inside reaches the caller as "VS", and the
 * socket is closed in the finally block.
 */
package ve.com.megasoft.petro.procesos;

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
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class CompraPetroQpon extends AbstractProceso {

	private static final Logger log = LogManager.getLogger(CompraPetroQpon.class);

	public CompraPetroQpon(ConfiguracionVP sistConfiguracion, DatosPetro datosPetro) throws VPosException {
		super(sistConfiguracion, datosPetro);
		this.transCode = AbstractProceso.transCodeAutPetroQpon;
		// tipoTxn is sent in Ib003 padded with "0000", giving "560000".
		tipoTxn = "56";
		descTxn = "";
		this.vtId = datosPetro.getVtId();
	}

	@Override
	public void enviarTrxHost() throws VPosException {
		try {
			try {
				this.instanciarISO();
			} catch (Exception ex) {
				log.error("", ex);
				// The "EH" code does not reach the caller, because the outer catch rethrows every
				// VPosException as "VS".
				throw new VPosException("EH");
			}

			try {
				// This sequence number is sent as SeqNum and later stored in DatosPetro.
				this.numSeq = this.obtenerSecuencia(vtId, 0);
			} catch (Exception ex) {
				log.error("", ex);
				throw new VPosException("EH");
			}

			iso = mensajeIso.getIsoCmd();

			iso = mensajeIso.agregarInfoTranscode(transCode, iso, this.descTxn, sistConfiguracion.getRutaConf(),
					ConfiguracionVP.getVersionApp());

			// Each optional field is paired with its bit: bit 12 of the private bitmap for CIDType
			// and CID, and bits 49 and 22 of the primary bitmap below.
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 12));
			iso.addField("CIDType", datosPetro.getTipoIdentificacion());
			iso.addField("CID", datosPetro.getCedula());

			DecimalFormat df = null;

			String dataMontoCompra = "";
			try {
				df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
				dataMontoCompra = df.format(datosPetro.getMontoFiat());
				// The formatted fiat amount is converted by Conversion.formatMontoEntero before
				// going into b004; any failure sends b004 empty.
				dataMontoCompra = Conversion.formatMontoEntero(dataMontoCompra);
			} catch (Exception ex) {
			}

			iso.addField("b004", dataMontoCompra);
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 49));
			iso.addField("b049", datosPetro.getTipoMoneda());

			try {

				iso.addField("Ib003", tipoTxn + "0000");
				iso.addField("SeqNum", numSeq);

				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
				iso.addField("Ib022", datosPetro.getModoCaptura());

				iso.addField("vtId", datosPetro.getVtId());

				mensajeIso.setIsoCmd(iso);
				reqMessage = mensajeIso.getRequest();

			} catch (Exception ex) {
				log.error("", ex);
				throw new VPosException("EH");
			}

			try {
				// A SocketException is only logged; the null check below turns a missing reply
				// into "VS".
				respMessage = socket.enviarMensaje(reqMessage);
			} catch (SocketException ex1) {
				log.error("enviar: SocketException", ex1);
			}

			if (respMessage == null) { //verificar si viene algo de respuesta
				log.error("postEnvio: respMessage vacio"); 
				datosPetro.setCodRespuesta("VS");
				throw new VPosException("VS"); //si llego aqui es porque hubo un problema de conexion
			}
	
			mensajeIso.getResponse(respMessage);

			if (mensajeIso.getIsoCmd().getInt("forcedlogon") == 1) {
				// When the host sets forcedlogon to 1, the logon configuration is reinitialised
				// with "todas".
				ConfiguracionLogon.iniConfLogon("todas");
			}
	
			// The reply's code, sequence and terminal id are checked together; a false result
			// prints an error voucher and fails with "VS".
			boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(),
					mensajeIso.getVtId());
			
			// No se acepto la transaccion.
			if (!aceptado){
				voucherError(1, true);
				datosPetro.setCodRespuesta("VS");
				throw new VPosException("VS");
			}
				

			// obtenemos los datos de respuesta
			datosPetro.setCodRespuesta(mensajeIso.getRespCode());

			if (mensajeIso.getDescRespuesta().trim().length() > 0)
				datosPetro.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
			else
				datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));

			datosPetro.setNumSeq(numSeq);

			Date date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");

			datosPetro.setFechaMs(RegistroControlBean.formatoFecha.format(date));
			datosPetro.setHoraMs(RegistroControlBean.formatoHora.format(date));

			double mtoDivisa = 0d;
			try {
				// An amount that cannot be parsed is stored as 0.
				mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
			} catch (Exception ex3) {}
			datosPetro.setMontoDivisa(mtoDivisa);

			// Sin moneda en la respuesta se usa la descripcion de la moneda
			// configurada para Petro.
			if (mensajeIso.getTipoMoneda().equals(""))
				datosPetro.setDescrMoneda(configuracionPetro.getListaTipoMoneda().get(datosPetro.getTipoMoneda()));
	
			// A currency in the reply replaces the requested one, and its description comes from
			// the system currency table.
			if (!mensajeIso.getTipoMoneda().equals("")) {
				datosPetro.setTipoMoneda(mensajeIso.getTipoMoneda());
				datosPetro.setDescrMoneda(sistConfiguracion.getCodigoMoneda().get(mensajeIso.getTipoMoneda()));
			}
			
			// The OTP code is cleared once a reply has been processed.
			datosPetro.setCodigoOTP("");
	
			voucher = mensajeIso.getVoucher();
	
			// respuesta no aprobada: se genera el voucher de error
			if (!mensajeIso.getRespCode().equals("00"))
				voucherError(1, true, datosPetro.getCodRespuesta());
								
		} catch (VPosException ex) {
			log.error("procesar: VPosException", ex);
			datosPetro.setCodRespuesta("VS");
			throw new VPosException("VS");
		} finally {
			// The socket is closed on every path. A close failure is only logged.
			try {
				this.socket.closeSocket();
			} catch (SocketException ex2) {
				log.error("procesar: finally SocketException", ex2);
			}
		}
		
	}
}
