/*
 * Sends a Pago Móvil change transaction to the host as an ISO message built from a DatosCambio,
 * and records the outcome back into that same object. The constructor fixes the transaction type.
 * enviarTrxHost then instantiates the ISO message, takes a sequence number, fills the fields,
 * sends, and branches three ways: a host reply is evaluated; no reply with code HB is approved as
 * pending and an advice is sent; any other missing reply becomes VS. Fields such as iso,
 * mensajeIso, socket, respMessage and respCode are shared with AbstractProceso and are filled in
 * this call order.
 */
package ve.com.megasoft.cambio.procesos;

import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Advice;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class CambioPagoMovil extends AbstractProceso
{
	private static final Logger log = LogManager.getLogger(CambioPagoMovil.class);

	/**
	 * transCode comes from the caller's data, while tipoTxn is fixed at "48", which later yields
	 * "480000" in Ib003 and is passed to the advice and its voucher.
	 */
	public CambioPagoMovil(ConfiguracionVP sistConfiguracion, DatosCambio datosCambio) throws VPosException {

		super(sistConfiguracion, datosCambio);
		transCode = datosCambio.getTransCode();
		tipoTxn = "48";
		this.datosCambio = datosCambio;
	}
	

	

	@Override
	public void enviarTrxHost() throws VPosException
	{
		// vtId is read first because the sequence lookup and the advice both need it.
		vtId = datosCambio.getVtId();

		boolean aceptado = false;
		try
		{
			try{
				instanciarISO();
			}
			catch(Exception ex){
				log.error("",ex);
				throw new VPosException("EH");
			}			
			
			// The sequence is copied into datosCambio at once, so it is recorded even if a later
			// step fails.
			numSeq = obtenerSecuencia(vtId,0);
			datosCambio.setNumSeq(numSeq);

			iso = mensajeIso.getIsoCmd();

			iso = mensajeIso.agregarInfoTranscode( transCode, iso, descTxn,
					sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());

			String amountVuelto = "";
			try
			{
				// The amount sent is the transaction plus services. The shared format is cloned
				// because DecimalFormat is mutable and not thread-safe. On any failure the amount
				// stays empty and is still sent as b004.
				double mto = datosCambio.getMontoTransaccion() + datosCambio.getMontoServicios();
				DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
				amountVuelto = df.format(mto);
				amountVuelto = Conversion.formatMontoEntero(amountVuelto);
			}
			catch(Exception ex)
			{
				// el monto queda vacío
			}


			// Each bitmap edit reads the current bitmap string and writes the result back, so
			// these calls build on one another.
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"),63));
			iso.addField("Telefono", datosCambio.getTelefono());
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),33));
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),49));
			iso.addField("b049", datosCambio.getTipoMoneda());
			iso.addField("b037", datosCambio.getCriptograma());
			iso.addField("IssuerCode", datosCambio.getIssuerCode());
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"),35));
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"),45));
			
			try {
				iso.addField("CID", datosCambio.getCedulaIdentidad());
				iso.addField("b004", amountVuelto);

				iso.addField("SeqNum", numSeq);
				iso.addField("vtId", vtId);
				iso.addField("Ib003", tipoTxn+"0000");

				// Bit 22 is set together with Ib022 so the bitmap and the field value stay in
				// step.
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),22));
				iso.addField("Ib022", datosCambio.getModo());
				
				
				// SET: Objeto Iso, actualizado con todos los campos necesarios
				mensajeIso.setIsoCmd(iso);
				// Obtiene Mensaje con las longitudes correctas y formateo necesario
				reqMessage = mensajeIso.getRequest();
			}catch (Exception e1) {
				log.error("",e1);
				throw new VPosException("EH");
			}

			try	{
				// A SocketException with message HA records HA and clears the mark. HB only sets
				// respCode so the advice branch below runs. Any other socket failure leaves no
				// reply and falls to the VS branch.
				respMessage = socket.enviarMensaje(reqMessage);
			}
			catch (SocketException se){
				log.error("enviar: SocketException",se);
				if ("HA".equals(se.getMessage()))
				{
					datosCambio.setCodRespuesta("HA");
					eliminarMarca();
				}
				if ("HB".equals(se.getMessage())) 
				{
					respCode="HB";
				}
			}

			//////////////	 ADVICE 				//////////////

			// Sin respuesta del host y código HB: se aprueba como pendiente y se envía advice
			if (respMessage == null && "HB".equals(respCode)) 
			{
				// With no host data, the date and time come from the local clock in yyyyMMdd and
				// HH:mm:ss form.
				respCode="00";
				datosCambio.setCodRespuesta("00");
				datosCambio.setMensajeRespuesta("APROBACION PENDIENTE");

				Date fechaActual = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				datosCambio.setFechaMs(sdf.format(fechaActual));
				sdf = new SimpleDateFormat("HH:mm:ss");
				datosCambio.setHoraMs(sdf.format(fechaActual));
				
				transCode = datosCambio.getTransCode();


				// Información necesaria para ADVICE
				String b039 = "00";
				// Field 38 falls back to "0" when no authorization id is taken.
				String b038 = ( mensajeIso.getAuthid() != "" ? mensajeIso.getAuthid() : "0" );

				String telefono = datosCambio.getTelefono();
				
				String issuercode = datosCambio.getIssuerCode();
				String cedula = datosCambio.getCedulaIdentidad();
				String amount = "";
				try
				{
					double mto = datosCambio.getMontoTransaccion() + datosCambio.getMontoServicios();
					DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
					amount = df.format(mto);
					amount = Conversion.formatMontoEntero(amount);
				}
				catch(Exception ex)
				{
					// el monto queda vacío
				}
				
				// Se crea Instancia de Advice, con los campos necesarios para el envío
				Advice advice = null;
				// The advice repeats the amount calculation and reuses numSeq, so it refers to the
				// same request.
				advice = new Advice(vtId, 0 , amount, cedula,
						sistConfiguracion, b039, b038, numSeq, telefono, issuercode, tipoTxn);


				try	{
					if (log.isDebugEnabled()) log.debug("procesar advice");
					advice.procesar(); // Se envía Advice y se deja terminar
				} catch (VPosException ve) {
					log.error("ERROR EN ENVIO DE ADVICE", ve);
				}
				
				try {
					voucherAdviceCambio(true, 48);	
				} catch (VPosException e) {
					log.error("postEnvio: VPosException", e);
					datosCambio.setCodRespuesta("VR");
					throw new VPosException("VR");
				}
			}
			else if (respMessage != null) 
			{ 
				mensajeIso.getResponse(respMessage);

				// A forcedlogon value of 1 reinitialises the logon configuration for all entries
				// before the voucher and response code are read.
				if (mensajeIso.getIsoCmd().getInt("forcedlogon") == 1) ConfiguracionLogon.iniConfLogon("todas");

				voucher = mensajeIso.getVoucher();
				soloVoucherCliente = mensajeIso.getSoloVoucherCliente() == 1;

				aceptado = evaluarRespuestaTransaccion(
						mensajeIso.getRespCode(),
						mensajeIso.getSecuencia(),
						mensajeIso.getVtId());

				// A rejected reply gets an error voucher and a reversal. The code is EE if the
				// reversal was sent and EC if not, and reversal exceptions are only logged.
				if (!aceptado)
				{
					// ENVIO REVERSO	
					voucherError(1,true);
					try{
						boolean enviado = enviarReverso();
						if(enviado)
						{
							datosCambio.setCodRespuesta("EE");
						}
						else
						{
							datosCambio.setCodRespuesta("EC");
						}
						datosCambio.setMensajeRespuesta(ve.com.megasoft.conf.TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
					}
					catch (Exception e)
					{
						log.error("procesar: VPosException",e);
					}
				}
				else {

					respCode = mensajeIso.getRespCode();
					datosCambio.setCodRespuesta(mensajeIso.getRespCode());
					// The host's own description is preferred, and the message table text is used
					// only when it is blank.
					if( mensajeIso.getDescRespuesta().trim().length()>0 )
						datosCambio.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
					else
						datosCambio.setMensajeRespuesta(ve.com.megasoft.conf.TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
					
					// Date and time are joined into a 14-digit yyyyMMddHHmmss string before being
					// reformatted.
					Date date = Util.stringToDate(mensajeIso.getFecha()+mensajeIso.getHora(), "yyyyMMddHHmmss");
					datosCambio.setFechaMs(RegistroControlBean.formatoFecha.format(date));
					datosCambio.setHoraMs(RegistroControlBean.formatoHora.format(date));

					// A non-numeric sequence throws NumberFormatException. It is not caught as
					// VPosException, although the socket is still closed in finally.
					datosCambio.setNumSeq(Integer.parseInt(mensajeIso.getSecuencia()));
					datosCambio.setAuthName(mensajeIso.getAcquirer());
					datosCambio.setAuthId(mensajeIso.getAuthid());
					datosCambio.setReferencia(mensajeIso.getReferencia());
					datosCambio.setTerminal(mensajeIso.getTerminal());
					datosCambio.setAfiliacion(mensajeIso.getAfiliacion());
					datosCambio.setLote(mensajeIso.getBatchNum());
					// The currency is cleared and set only when the host code is a key of the O2D
					// map. The change amount stays 0 if it cannot be parsed.
					datosCambio.setTipoMoneda("");
					// Se asigna monto de Divisa a Vuelto
					double mtoDivisa = 0;
					try{
						mtoDivisa= Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
					}catch(Exception ex) {}

					datosCambio.setMontoVuelto(mtoDivisa);
					if( !mensajeIso.getTipoMoneda().equals("") )
					{
						if( ConfiguracionCambio.getCodigoMonedaO2D().containsKey(mensajeIso.getTipoMoneda()) )
						{
							datosCambio.setDescrMoneda(mensajeIso.getTipoMoneda());
							String codMoneda = ConfiguracionCambio.getCodigoMonedaO2D().get(mensajeIso.getTipoMoneda());
							datosCambio.setTipoMoneda(codMoneda);
						}
					}
					
					// An acquirer name of "0" skips the acquirer code and name lookup.
					if( !datosCambio.getAuthName().equals("0") )
					{
						datosCambio.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosCambio.getAuthName()));
						datosCambio.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosCambio.getCodigoAdquiriente()));
					}


					// Only "00" marks the transaction approved, registers the amount and prints
					// the normal voucher. Every other code gets an error voucher.
					if(datosCambio.getCodRespuesta().equals("00"))
					{
						transaccionAprobada = true;
						registrarMontoTxn();
						
						voucher();
					}
					else
					{
						voucherError(1,true,datosCambio.getCodRespuesta());
					}

					// The vtId from the response replaces the local one before the mark is
					// removed.
					vtId = mensajeIso.getVtId();
					eliminarMarca();
				}
			}
			else{
				log.error("postEnvio: respMessage vacio");
				// VS covers a missing reply that was not flagged HB by the socket.
				datosCambio.setCodRespuesta("VS");

				try {
					voucherError(1,true);
					datosCambio.setMensajeRespuesta(ve.com.megasoft.conf.TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
				} catch (VPosException e) {
					log.error("postEnvio: VPosException",e);
					datosCambio.setCodRespuesta("VR");
					throw new VPosException("VR");
				}
			}
		}catch(VPosException ce)
		{
			log.error("procesar: VPosException",ce);
			
			// The error voucher is produced only when generaVoucher accepts the code. Its receipt
			// and path are stored, then the same exception is rethrown.
			if(generaVoucher(ce.getMessage()))
			{
				voucherError(0, false, ce.getMessage());
				
				datosCambio.setReciboComercio(reciboComercio);
				datosCambio.setPathVoucher(getFileVoucher());
			}
			throw ce;
		}
		finally	{
			try {
				// The socket is closed on every path. A close failure is only logged, so it does not
				// replace the outcome.
				socket.closeSocket(); // Cierra Socket en cada transaccion
			}catch (SocketException se){
				log.error("procesar: finally SocketException",se);
			}
		}
	}

	
	/***
	 * Retorna los datos de la transacción de cambio.
	 * @return datosCambio
	 */
	@Override
	public DatosCambio getDatosCambio()
	{
		// This is the same instance given to the constructor, so it holds every result set during
		// enviarTrxHost.
		return datosCambio;
	}
	

	
}
