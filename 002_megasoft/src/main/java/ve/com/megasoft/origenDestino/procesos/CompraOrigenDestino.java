/*
 * Builds a purchase request for transCode 137 or 138, sends it to the host and writes the outcome
 * back into the DatosOrigenDestino it was given. The constructor maps the transCode to a host
 * transaction type. enviarTrxHost then opens the ISO client, takes a new sequence number, fills
 * the request fields, calls crearMarca and sends the message through socket. A validated response
 * is copied back together with a voucher. A failed validation or a missing reply leads to a
 * reversal, closeSocket runs in finally whatever the outcome, and callers read the result through
 * getDatosOrigenDestino.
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

public class CompraOrigenDestino extends AbstractProceso{
	
	private static final Logger log = LogManager.getLogger( CompraOrigenDestino.class );
	
	
	/**
	 * Maps transCode 137 to host type "27" and 138 to "43", and 138 also sets codMoneda to "0";
	 * any other transCode leaves tipoTxn and codMoneda unchanged here.
	 */
	public CompraOrigenDestino(ConfiguracionVP sistConfiguracion, DatosOrigenDestino datosOrigenDestino) throws VPosException{
		super(sistConfiguracion, datosOrigenDestino);
		transCode = datosOrigenDestino.getTransCode();
		switch(transCode){
			case 137:		
				tipoTxn = "27";//Tipo de transaccion que se enviara al host 
				break;
			case 138:
				tipoTxn = "43";//Tipo de transaccion que se enviara al host 
				codMoneda = "0";
				break;
		}
		this.datosOrigenDestino  = datosOrigenDestino;
	}

	@Override
	public void enviarTrxHost() throws VPosException
	{
		vtId = datosOrigenDestino.getVtId();
		try{
			try{
				// Instanciar isoclient
				try {
					instanciarISO();
				}			
				catch(Exception ex) {
					log.error("", ex);
					throw new VPosException("EH");
				}
				
				// Obtener nueva secuencia para el envio
			    numSeq = obtenerSecuencia(vtId, 0);
			    // The new sequence is stored in datosOrigenDestino at once, so it is there even if
			    // a later step fails; an accepted response later overwrites it with the host's
			    // sequence.
			    datosOrigenDestino.setNumSeq(numSeq);

				iso = mensajeIso.getIsoCmd();
				// agregarInfoTranscode returns the command that every later addField call edits,
				// so iso must be reassigned before any field is added.
				iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
				
				String amount = "";
				try {
					// Example: montoTransaccion 100.5 plus montoServicios 2.0 gives 102.5, which
					// the cloned pattern formats and Conversion.formatMontoEntero then converts;
					// any exception leaves amount as "", and b004 then carries that.
					double mto = datosOrigenDestino.getMontoTransaccion()+datosOrigenDestino.getMontoServicios();
					// Cloned because DecimalFormat is not thread-safe, so formatting here does not
					// use the shared instance.
					DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
					amount = df.format(mto);
					amount = Conversion.formatMontoEntero(amount);
				}catch (Exception e){}
				
				
				iso.addField("requestPrivateBmp",XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 63));
				iso.addField("Telefono", datosOrigenDestino.getTelefono());

				
				// Solo se envian los ultimos 12 caracteres del criptograma
				String otp;
				// Example: a 16-character criptograma gives substring(4, 16), its last 12
				// characters, while one of 12 or fewer goes as is; a null criptograma throws
				// NullPointerException, which is not a VPosException and so skips the
				// error-voucher catch.
				if(datosOrigenDestino.getCriptograma().length()>12)
					otp = datosOrigenDestino.getCriptograma().substring((datosOrigenDestino.getCriptograma().length())-12,datosOrigenDestino.getCriptograma().length());
				else
					otp = datosOrigenDestino.getCriptograma();
				
				// Only 137 and 138 add fields here; any other transCode leaves the OTP, AcqCode
				// and Ib003 unset by this method.
				switch(transCode){
				case 137:{
					iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 32));
					iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 33));
					iso.addField("requestPrivateBmp",XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 59));
					iso.addField("IssuerCode", datosOrigenDestino.getIssuerCode());
					
					iso.addField("TelefonoComercio", datosOrigenDestino.getTelefonoComercio());
					iso.addField("AcqCode", datosOrigenDestino.getAcqCode());
										
					// For 137 the OTP travels in b037, so bit 52 is cleared and bit 37 set; 138
					// instead sets bit 52 and uses b052.
					iso.addField("PrimaryBitmap",XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 52));
					iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 37));
					// Example: tipoTxn "27" with a getTipoCuenta() of "20" gives "272000"; for 138
					// the middle part is fixed, giving "430000".
					iso.addField("Ib003", tipoTxn+ datosOrigenDestino.getTipoCuenta()+"00");
					
					iso.addField("b037", otp);
					iso.addField("b049", datosOrigenDestino.getTipoMoneda());
					iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 49));

				}
				break;
				case 138:{
					iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 32));
					
					iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 52));
					iso.addField("b052", otp);
					
					iso.addField("AcqCode", datosOrigenDestino.getAcqCode());
					iso.addField("Ib003", tipoTxn+"0000");

				}break;
				}
				// Bits 35 and 45 are cleared after the switch, so they are cleared whatever the
				// transCode.
				iso.addField("PrimaryBitmap",XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 35));
				iso.addField("PrimaryBitmap",XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
				
				try{
				iso.addField("CID",datosOrigenDestino.getCedulaIdentidad());
				iso.addField("b004", amount);
				iso.addField("SeqNum", numSeq);
				iso.addField("vtId", vtId);
				iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
				iso.addField("Ib022", datosOrigenDestino.getModo());

				// The edited iso is stored back before getRequest builds reqMessage; any failure
				// in this block becomes VPosException "EH".
				mensajeIso.setIsoCmd(iso);
				reqMessage = mensajeIso.getRequest();
				}
				catch(Exception ex) {
					log.error("", ex);
					throw new VPosException("EH");
				}
			
				try{
					// Any exception from crearMarca is rethrown as a VPosException with its
					// message, so the outer catch handles it before anything is sent.
					crearMarca();
				}catch(Exception e){
					log.error("enviar: SocketException", e);
					throw new VPosException(e.getMessage());
				}
				
				try {
					// Enviar request y obtener respuesta
					respMessage = socket.enviarMensaje(reqMessage);		
				}			
				catch(SocketException ex) {
					// A SocketException does not stop the method, because respMessage is not
					// assigned and the null check below handles the missing reply; only the
					// message "HA" records code "HA" and calls eliminarMarca, and that code later
					// skips the reversal.
					log.error("enviar: SocketException", ex);
					if ("HA".equals(ex.getMessage()))
					{
						datosOrigenDestino.setCodRespuesta("HA");
						eliminarMarca();
					}
				}

				if (respMessage != null)
				{
					// Recibir respuesta de la emisora
					mensajeIso.getResponse(respMessage);	
					
					// A forcedlogon value of 1 reloads the logon configuration for "todas" before
					// the response is evaluated.
					if (mensajeIso.getIsoCmd().getInt("forcedlogon")==1) {
						ConfiguracionLogon.iniConfLogon("todas");
					}	

					// Obtener ticket de respuesta 
					voucher = mensajeIso.getVoucher();
					
					// Obtener si se genera solo el voucher del cliente
					soloVoucherCliente = (mensajeIso.getSoloVoucherCliente() == 1);
					
					// Validar respuesta
					boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia() ,mensajeIso.getVtId());
					
					// A response that fails validation is reversed. The code becomes "EE" if the
					// reversal was sent and "EC" if not. A reversal exception is logged and
					// also gives "EC".
					if (!aceptado)
					{
						// Imprimir error
						voucherError(1, true);

						
						// Enviar reverso
						try{
							boolean enviado = enviarReverso();
							if (enviado) datosOrigenDestino.setCodRespuesta("EE");
							else		 datosOrigenDestino.setCodRespuesta("EC");
							datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError(datosOrigenDestino.getCodRespuesta()));
						}
						catch(Exception ex) {
							log.error("procesar: VPosException", ex);
							datosOrigenDestino.setCodRespuesta("EC");
							datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError(datosOrigenDestino.getCodRespuesta()));
						}
					
					}
					else
					{
						// Approval is judged on the stored code, so only "00" counts even after
						// validation passes.
						respCode = mensajeIso.getRespCode();
						// Obtener datos de respuesta
						datosOrigenDestino.setCodRespuesta(mensajeIso.getRespCode());
						
						// The host's trimmed description is used; a blank one falls back to the
						// TablaMensajes text for the code.
						if (mensajeIso.getDescRespuesta().trim().length()>0)
							datosOrigenDestino.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
						else
							datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError(datosOrigenDestino.getCodRespuesta()));

						
						// Fecha and hora are joined and parsed as yyyyMMddHHmmss, then split again
						// with the RegistroControlBean date and time formats.
						Date date = Util.stringToDate( mensajeIso.getFecha()+mensajeIso.getHora(), "yyyyMMddHHmmss");
						datosOrigenDestino.setFechaMs(RegistroControlBean.formatoFecha.format(date));
						datosOrigenDestino.setHoraMs(RegistroControlBean.formatoHora.format(date));
						// A non-numeric secuencia makes parseInt throw NumberFormatException,
						// which no catch here handles; the method then exits after finally closes
						// the socket.
						datosOrigenDestino.setNumSeq(Integer.parseInt(mensajeIso.getSecuencia()));
						datosOrigenDestino.setAuthName(mensajeIso.getAcquirer());
						datosOrigenDestino.setAuthId(mensajeIso.getAuthid());
						datosOrigenDestino.setReferencia(mensajeIso.getReferencia());
						datosOrigenDestino.setTerminal(mensajeIso.getTerminal());
						datosOrigenDestino.setAfiliacion(mensajeIso.getAfiliacion());
						datosOrigenDestino.setLote(mensajeIso.getBatchNum());
						// With no currency in the response, the description comes from the request
						// currency; otherwise the response currency replaces both the code and its
						// description.
						if (mensajeIso.getTipoMoneda().equals(""))
							datosOrigenDestino.setDescrMoneda(ConfiguracionO2D.getCodigoMonedaO2D().get(datosOrigenDestino.getTipoMoneda()));
						
						if (!mensajeIso.getTipoMoneda().equals("")){
							datosOrigenDestino.setTipoMoneda(mensajeIso.getTipoMoneda());
							datosOrigenDestino.setDescrMoneda(ConfiguracionO2D.getCodigoMonedaO2D().get(mensajeIso.getTipoMoneda()));
						}
						
						
						// An acquirer of "0" skips the lookup of the acquirer code and name.
						if (!datosOrigenDestino.getAuthName().equals("0")){
							datosOrigenDestino.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosOrigenDestino.getAuthName()));
							datosOrigenDestino.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosOrigenDestino.getCodigoAdquiriente()));
						}
						
						// mtoDivisa stays 0 when the foreign-currency amount can't be parsed.
						double mtoDivisa = 0;
						try{
							mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());						
						}catch(Exception e){}
						
						datosOrigenDestino.setMontoDivisa(mtoDivisa);
						
						// Code "00" marks the transaction approved, records the amount and prints
						// the voucher; any other code prints an error voucher with that code.
						if(datosOrigenDestino.getCodRespuesta().equals("00")){
							transaccionAprobada = true;
							registrarMontoTxn();
							voucher();								
						}								
						else{
							voucherError(1, true, datosOrigenDestino.getCodRespuesta());
						}

						// vtId takes the response's value before eliminarMarca runs.
						vtId = mensajeIso.getVtId();

					// Eliminar marca		
						eliminarMarca();
					}
					
				}
				else
				{
					log.error("postEnvio: respMessage vacio");
					// Sin respuesta del host
					try{
						// After a send failure with "HA", the reversal is skipped and only the
						// "VS" error voucher is printed; any other missing reply prints it, then
						// reverses and ends as "EE" or "EC".
						if ("HA".equals(datosOrigenDestino.getCodRespuesta()))
						{
							datosOrigenDestino.setCodRespuesta("VS");
							voucherError(1, true);
						}
						else{
							datosOrigenDestino.setCodRespuesta("VS");
							// Imprimir error de socket al enviar transaccion
							voucherError(1, true);
							
							// Enviar reverso
							boolean enviado = enviarReverso();
							if (enviado) datosOrigenDestino.setCodRespuesta("EE");
							else		 datosOrigenDestino.setCodRespuesta("EC");
						}
					
						datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError(datosOrigenDestino.getCodRespuesta()));
					}
					catch(VPosException ex) {	
						// A VPosException from the voucher or the reversal is rethrown as "VS" and
						// is then handled by the outer catch.
						log.error("postEnvio: VPosException", ex);
						datosOrigenDestino.setCodRespuesta("VS");
						throw new VPosException("VS");
					}
					
				}
			}
			catch(VPosException ex)
			{		
				log.error("procesar: VPosException", ex);
				// generaVoucher decides from the error code whether to print an error voucher;
				// when it does, the merchant receipt and voucher path go into datosOrigenDestino
				// before the exception is rethrown.
				if (generaVoucher(ex.getMessage()))
				{
					// Imprimir error con la descripcion del error
					voucherError(0, false, ex.getMessage());
					datosOrigenDestino.setReciboComercio(reciboComercio);
					datosOrigenDestino.setPathVoucher(getFileVoucher());
				}			
				throw ex;	
			}
			finally
			{				
				try {
					// A SocketException on close becomes VPosException "HA"; because it is thrown
					// from finally, it replaces any exception that was already leaving the method.
					socket.closeSocket();
				}
				catch(SocketException e) {			
					log.error("procesar: finally SocketException", e);
					throw new VPosException("HA");
				}	
			}
		}catch(Throwable t){
			throw t;
		}

	}

	@Override
	public DatosOrigenDestino getDatosOrigenDestino() {		
		return this.datosOrigenDestino;
	}

}
