/*
 * Sends a Cards "Vuelto" transaction, code 192, to the host and records the returned change
 * amount. enviarTrxHost builds the ISO request from the card tracks, the purchase amount and the
 * currency, sets a mark with crearMarca, then sends it. When no response comes or the response is
 * rejected, it writes an error voucher and tries a reversal. An approved response fills the cloned
 * DatosCards, writes the amounts through registrarMontoTxn and builds the voucher. The mark is
 * removed after a handled response, and the socket is closed on every path.
 */
package ve.com.megasoft.cards.procesos;

import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class VueltoCards extends AbstractProceso{

	private static final Logger log = LogManager.getLogger(VueltoCards.class);

	public VueltoCards(ConfiguracionVP sistConfiguracion, Banda banda, DatosCards datosCards) throws VPosException {

		super(sistConfiguracion, banda, datosCards);
		transCode = 192;
		tipoTxn = "192";
		descTxn = "Vuelto";
		this.datosCards = new DatosCards();
		this.datosCards = (DatosCards)datosCards.clone();
		// The vtId comes from the caller's card data, not from the system configuration.
		vtId = datosCards.getVtId();

	}

	@Override
	public void enviarTrxHost() throws VPosException
	{
		try
		{	
			try 
			{
				instanciarISO();
			} 
			catch (Exception e) 
			{
				log.error("", e);
				throw new VPosException("EH");
			}

			try
			{
				numSeq = obtenerSecuencia(vtId, 0);
				// The sequence is stored in the result right away, so it is present even when a
				// later step fails.
				datosCards.setNumSeq(numSeq);
			}
			catch (Exception e) 
			{
				log.error("", e);
				throw new VPosException("EH");
			}

			iso = mensajeIso.getIsoCmd();
			iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
			iso.addField("CID", datosCards.getCedulaIdentidad());

			DecimalFormat df = null;
			String dataMontoCompra = "";
			try 
			{ 
				// Formats with a clone of the configured amount format; if formatting fails, b004
				// is sent as an empty string.
				df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
				dataMontoCompra = df.format(datosCards.getMontoCompra());
				dataMontoCompra = Conversion.formatMontoEntero(dataMontoCompra);
			}
			catch(Exception e) {}

			iso.addField("b004", dataMontoCompra);
			iso.addField("b045", banda.getTrack1());
			iso.addField("b035", banda.getTrack2());

			// Each optional field is enabled in the bitmap before its value is added; fields 14,
			// 49 and 22 follow the same pattern.
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 14));			
			iso.addField("b014", banda.getFechaVenc());

			if(banda.getTipoTarjeta() == 'Z')
				iso.addField("authname", "P-Ticket");

			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 49));
			iso.addField("b049", datosCards.getTipoMoneda());

			// The private bitmap bits 43 and 44 are set only when the pinpad reports a serial
			// number or application version.
			if(banda.getPinpadSerial().length() > 0){
				iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 43));
				iso.addField("SerialElectronico", banda.getPinpadSerial());
			}
			if(banda.getPinpadAppl().length() > 0){
				iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 44));
				iso.addField("versionAppPOS", banda.getPinpadAppl());
			}

			try 
			{
				// Pads the processing code to six characters: account type "10" gives "191000",
				// and "1" gives "191000" as well; an empty type gives "19000".
				iso.addField("Ib003", "19" + datosCards.getTipoCuenta() + (datosCards.getTipoCuenta().length() > 1 ? "00" : "000"));
				iso.addField("SeqNum", numSeq);

				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
				iso.addField("Ib022", "0");				

				iso.addField("vtId", datosCards.getVtId());
				iso.addField("CVV2", "000");

				// Building the request stays inside this try, so any failure here is reported as
				// "EH".
				mensajeIso.setIsoCmd(iso);
				reqMessage = mensajeIso.getRequest();
			} 
			catch (Exception e) 
			{
				log.error("", e);
				throw new VPosException("EH");
			}
			
			try 
			{
				// The mark is set before sending; if setting it fails, the send is skipped and its
				// message is thrown.
				crearMarca();
			} 
			catch (Exception e) 
			{
				log.error("enviar: SocketException", e);
				throw new VPosException(e.getMessage());
			}
			
			try 
			{
				respMessage = socket.enviarMensaje(reqMessage);	
			}
			catch (SocketException e) 
			{
				log.error("enviar: SocketException", e);
				// The mark is removed only when the socket error message is "HA"; respMessage is
				// left unassigned for the check below.
				if("HA".equals(e.getMessage())) eliminarMarca();
			}

			// With no response, the reversal result picks the code: "EE" when enviarReverso
			// returns true, "EC" otherwise, and the method returns normally. Only a VPosException
			// from this block becomes "VS".
			if(respMessage == null || mensajeIso.getRespCode().equals("HA"))
			{
				log.error("postEnvio: respMessage vacio");
				try
				{
					voucherError(1, true);
					boolean enviado = enviarReverso();
					if(enviado) datosCards.setCodRespuesta("EE"); else datosCards.setCodRespuesta("EC");
					datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
				}
				catch(VPosException e)
				{
					log.error("postEnvio: VPosException", e);
					datosCards.setCodRespuesta("VS");
					throw new VPosException("VS");
				}
				return;
			}

			mensajeIso.getResponse(respMessage);

			// A forcedlogon flag of 1 in the response reinitialises the logon configuration for
			// "todas" before the response is evaluated.
			if (mensajeIso.getIsoCmd().getInt("forcedlogon") == 1)
				ConfiguracionLogon.iniConfLogon("todas");

			boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId());
			// Here, an error from the reversal sets "VS" and is thrown.
			if(!aceptado) 
			{
				voucherError(1, true);
				try
				{
					boolean enviado = enviarReverso();
					if(enviado) datosCards.setCodRespuesta("EE"); else datosCards.setCodRespuesta("EC");
					datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
				}
				catch(Exception e)
				{
					log.error("postEnvio: Exception", e);
					datosCards.setCodRespuesta("VS");
					throw new VPosException("VS");
				}
				return;
			}

			respCode = mensajeIso.getRespCode();

			datosCards.setCodRespuesta(mensajeIso.getRespCode());

			if(mensajeIso.getDescRespuesta().trim().length() > 0)
				datosCards.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
			else
				datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));

			Date date = Util.stringToDate(mensajeIso.getFecha()+mensajeIso.getHora(), "yyyyMMddHHmmss");
			datosCards.setFechaMs(RegistroControlBean.formatoFecha.format(date));
			datosCards.setHoraMs(RegistroControlBean.formatoHora.format(date));

			datosCards.setTerminal(mensajeIso.getTerminal());
			datosCards.setAfiliacion(mensajeIso.getAfiliacion());
			datosCards.setCardName(mensajeIso.getCardName());
			datosCards.setReferencia(mensajeIso.getReferencia());
			datosCards.setAuthId(mensajeIso.getAuthid());
			datosCards.setLote(mensajeIso.getBatchNum());	
			datosCards.setAuthName(mensajeIso.getAcquirer());
			// The transaction code and the "C@mbio" description are set before registrarMontoTxn,
			// which reads both.
			datosCards.setTransCode(192);
			datosCards.setDescrCuenta("C@mbio");

			// If the host amount cannot be converted, the change amount is recorded as 0.0.
			double mtoDivisa = 0.0;
			try { 
				mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
			} catch (Exception e) {}

			datosCards.setMontoVuelto(mtoDivisa);

			// A known host currency is mapped through the Cards currency table; an unknown one
			// keeps the request's currency, and an empty one clears both currency fields.
			if(!mensajeIso.getTipoMoneda().equals(""))
			{
				if(ConfiguracionCards.getCodigoMonedaCards().containsKey(mensajeIso.getTipoMoneda()))
				{
					datosCards.setDescrMoneda(mensajeIso.getTipoMoneda());
					String codMoneda = ConfiguracionCards.getCodigoMonedaCards().get(mensajeIso.getTipoMoneda());
					datosCards.setTipoMoneda(codMoneda);
				}
			}
			else
			{
				datosCards.setTipoMoneda("");
				datosCards.setDescrMoneda("");
			}

			if(!datosCards.getAuthName().equals("0"))
			{
				datosCards.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosCards.getAuthName()));
				datosCards.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosCards.getCodigoAdquiriente()));
			}

			voucher = mensajeIso.getVoucher();
			soloVoucherCliente = (mensajeIso.getSoloVoucherCliente() == 1);			

			// Only "00" marks the transaction approved and writes the amounts before the voucher;
			// any other code gets an error voucher instead.
			if(datosCards.getCodRespuesta().equals("00"))
			{
				transaccionAprobada = true;
				registrarMontoTxn();
				voucher();
			} else {
				voucherError(1, true, datosCards.getCodRespuesta());
			}

			datosCards.setReciboComercio(reciboComercio);
			datosCards.setPathVoucher(getFileVoucher());

			// vtId is taken from the response before the mark is removed.
			vtId = mensajeIso.getVtId();
			eliminarMarca();
		} 
		catch(VPosException e)
		{
			log.error("procesar: VPosException", e);
			// An error voucher is built only when generaVoucher accepts the error code; the
			// exception is rethrown either way.
			if(generaVoucher(e.getMessage())) { 
				voucherError(0, false, e.getMessage());
				datosCards.setReciboComercio(reciboComercio);
				datosCards.setPathVoucher(getFileVoucher());
			}
			throw e;
		}
		finally
		{
			// A failure to close is only logged, so it does not replace the outcome.
			try {socket.closeSocket();} catch (SocketException e) { 
				log.error("procesar: finally SocketException", e); 
			}
		}
	}

	/**
	 * Fills the shared control record for an approved Vuelto, then lets the parent store it. The
	 * amounts use a clone of the decimal amount format, with commas turned into dots, so "1234,50"
	 * becomes "1234.50".
	 */
	@Override
	public void registrarMontoTxn() throws VPosException
	{
		String data = "";
		registroControlBean.setTransCode(datosCards.getTransCode());
		registroControlBean.setAdquiriente(sistConfiguracion.getAcronimoAdquiriente(datosCards.getAuthName()));
		registroControlBean.setNumeroTarjetaEnmascarado(Encode.encode(banda.getPanEnmascarado()));

		DecimalFormat df = null;

		try { 
			df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
			data = df.format(datosCards.getMontoCompra());
			data = data.replace(',', '.');
		}
		catch(Exception e) {}

		// If formatting the purchase amount fails, an empty string is recorded.
		registroControlBean.setMontoTransaccion(data);
		registroControlBean.setCardName(datosCards.getCardName());
		registroControlBean.setNumeroTarjetaEnClaro(Encode.encode(banda.getPan()));
		registroControlBean.setTipoTarjeta(datosCards.getTipoTarjeta());
		registroControlBean.setNombrePrograma(datosCards.getDescrCuenta());
		registroControlBean.setTipoCuenta(datosCards.getTipoMoneda());
		registroControlBean.setReferencia(datosCards.getReferencia());

		try { 
			df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
			data = df.format(datosCards.getMontoVuelto());
			data = data.replace(',', '.');
		}
		catch(Exception e) {}

		// The change amount is recorded in the record's discount field.
		registroControlBean.setMontoDescuento(data);

		// The parent runs last, so it sees every field set above.
		super.registrarMontoTxn();
	}
}
