/*
 * Runs a Cards balance inquiry against the host. The constructor fixes the transaction code at 121
 * and the type at "32", and keeps its own clone of the caller's DatosCards. enviarTrxHost builds
 * the inherited ISO message, sends it over the inherited socket and copies the response fields
 * into that clone, which getDatosCards returns. Every VPosException first stores its message as
 * the response code. The finally block closes the socket and clears the message references on
 * every path.
 */
package ve.com.megasoft.cards.procesos;

import java.net.SocketException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class ConsultaDineroCards extends AbstractProceso
{
	private static final Logger log = LogManager.getLogger(ConsultaDineroCards.class);
	
	public ConsultaDineroCards(ConfiguracionVP sistConfiguracion, Banda banda, DatosCards datosCards) throws VPosException
	{
		super(sistConfiguracion, banda, datosCards);
		transCode = 121;
		tipoTxn = "32";
		descTxn = "";
		this.datosCards = new DatosCards();
		// Results written by enviarTrxHost go into this clone, so callers must read them through
		// getDatosCards.
		this.datosCards = (DatosCards)datosCards.clone();
		vtId = sistConfiguracion.getVtId();
		datosCards.setModoCaptura(0);	
	}
	
	@Override
	public void enviarTrxHost(final String tipoCuenta) throws VPosException
	{
		try 
		{	try 
			{
				// A failure to set up the message or to get a sequence becomes "EH", and the catch
				// at the end records that as the response code.
				instanciarISO();	
			} 
			catch (Exception e) 
			{
				log.error("", e);	
				throw new VPosException("EH");
			}

			try
			{
				// The sequence for this vtId is taken before the message is built and is stored in
				// the result only once a response is accepted.
				numSeq = obtenerSecuencia(vtId, 0);
			} 
			catch (Exception e) 
			{
				log.error("", e);	
				throw new VPosException("EH");
			}
			
			// Only cards of type 'Z' override authName; for other cards the inherited value is
			// sent.
			if(banda.getTipoTarjeta() == 'Z')
				authName = "P-Ticket";
			
			iso = mensajeIso.getIsoCmd();
			iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
			
			iso.addField("CID", datosCards.getCedulaIdentidad());
			iso.addField("CVV2", "000");
			iso.addField("b035", banda.getTrack2());
			
			// Drops field 45 from the primary bitmap, so only track 2 (b035) identifies the card
			// here.
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
			
			try 
			{
				iso.addField("SeqNum", numSeq);
				iso.addField("vtid", vtId);
				// Processing code is tipoTxn + account type + "000"; an account type of "10" gives
				// "3210000".
				iso.addField("Ib003", tipoTxn + tipoCuenta + "000");
				iso.addField("authname", authName);				
				iso.addField("Ib022", mode);
			} 
			catch (Exception e) 
			{
				log.error("", e);	
				throw new VPosException("EH");
			}
			
			mensajeIso.setIsoCmd(iso);			
			reqMessage = mensajeIso.getRequest();
			
			try 
			{
				// A SocketException is only logged and respMessage is not assigned, so the check
				// below decides the outcome.
				respMessage = socket.enviarMensaje(reqMessage);	
			}
			catch (SocketException e) 
			{
				log.error("enviar: SocketException", e);
			}
			
			// With no response, or a "HA" code, the inquiry fails with "VS"; the outer catch
			// stores the same code again and rethrows.
			if(respMessage == null || mensajeIso.getRespCode().equals("HA")) 
			{
				log.error("postEnvio: respMessage vacio");
				datosCards.setCodRespuesta("VS");
				throw new VPosException("VS");
			}
			
			mensajeIso.getResponse(respMessage);
			
			boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId());
			
			// A rejected response ends the inquiry normally, leaving "VS" as the response code and
			// throwing nothing.
			if(!aceptado) 
			{
				log.error("postEnvio: respMessage vacio");
				datosCards.setCodRespuesta("VS");
				return;
			}
			
			datosCards.setCodRespuesta(mensajeIso.getRespCode());
			datosCards.setMensajeRespuesta(mensajeIso.getDescRespuesta());
			datosCards.setNumSeq(numSeq);
			
			// Host date and time are joined into one 14-character yyyyMMddHHmmss string before
			// they are split into the record's date and time formats.
			Date date = Util.stringToDate(mensajeIso.getFecha()+mensajeIso.getHora(), "yyyyMMddHHmmss");
			datosCards.setFechaMs(RegistroControlBean.formatoFecha.format(date));
			datosCards.setHoraMs(RegistroControlBean.formatoHora.format(date));
			
			datosCards.setVoucher(mensajeIso.getVoucher());
			soloVoucherCliente = (mensajeIso.getSoloVoucherCliente() == 1);
			datosCards.setSoloVoucherCliente(soloVoucherCliente);
			
			// Any code other than "00" returns without a balance; an error voucher is written only
			// when the host sent voucher text.
			if(!datosCards.getCodRespuesta().equals("00"))
			{
				if(mensajeIso.getVoucher().length() > 0) 
				{
					voucher = mensajeIso.getVoucher();
					voucherError(1, true, datosCards.getCodRespuesta());
					datosCards.setPathVoucher(getFileVoucher());
				}
				return;
			}
			
			if(mensajeIso.getDescRespuesta().trim().length() > 0)
				datosCards.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
			else
				datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			
			datosCards.setTipoCuenta(tipoCuenta);
			
			// If the host balance cannot be converted, 0 is stored, and the same value fills both
			// balance fields.
			double saldo = 0;
			try 
			{ 
				saldo = Conversion.formatMontoDouble(mensajeIso.getSaldoDineroCards());
			}
			catch(Exception e) {}
				
			datosCards.setSaldoCuenta(saldo);
			datosCards.setSaldoMoneda(saldo);
			datosCards.setAuthName(mensajeIso.getAcquirer());
			
			// An acquirer of "0" skips the lookup of acquirer code and name.
			if(!datosCards.getAuthName().equals("0"))
			{
				datosCards.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(mensajeIso.getAcquirer()));
				datosCards.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosCards.getCodigoAdquiriente()));
			}
			datosCards.setTerminal(mensajeIso.getTerminal());
			datosCards.setAfiliacion(mensajeIso.getAfiliacion());
			datosCards.setAuthId(mensajeIso.getAuthid());
			datosCards.setLote(mensajeIso.getBatchNum());
			datosCards.setReferencia(mensajeIso.getReferencia());
		}
		catch(VPosException e)
		{
			// The exception's message, such as "EH" or "VS", becomes the final response code
			// before it is rethrown.
			log.error("procesar: VPosException", e);
			datosCards.setCodRespuesta(e.getMessage());
			throw e;
		}
		finally
		{
			// A failure to close is only logged, so it does not replace the outcome.
			try {socket.closeSocket();} catch (SocketException e) 
			{ 
				log.error("procesar: finally SocketException", e);
			}
			// Message references are dropped after each call, so a later call must build a new
			// message through instanciarISO.
			mensajeIso = null; iso = null;
		}
	}
	
	@Override
	public DatosCards getDatosCards()
	{
		return this.datosCards;
	}
	
	

}
