/*
 * Builds a purchase request with host transaction type "52", sends it and writes the outcome into
 * the DatosOrigenDestino it was given. enviarTrxHost opens the ISO client, takes a sequence
 * number, fills the reference, currency, amount and mode fields, calls crearMarca and sends
 * through socket. A validated response is copied back with a voucher, while a failed validation or
 * a missing reply leads to a reversal. closeSocket runs in finally whatever the outcome. Unlike
 * CompraOrigenDestino, the full criptograma is sent and no bitmap bits are cleared.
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

public class CompraZelle extends AbstractProceso {
	
	private static final Logger log = LogManager.getLogger( CompraZelle.class );

	/**
	 * tipoTxn is "52" for every transCode; transCode only reaches the request through
	 * agregarInfoTranscode.
	 */
	public CompraZelle(ConfiguracionVP sistConfiguracion, DatosOrigenDestino datosOrigenDestino) throws VPosException{
		super(sistConfiguracion, datosOrigenDestino);
		
		transCode = datosOrigenDestino.getTransCode();
		tipoTxn = "52";//Tipo de transaccion que se enviara al host 
		this.datosOrigenDestino  = datosOrigenDestino;

	}

	@Override
	public void enviarTrxHost() throws VPosException {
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
			    // Stored at once so the sequence survives a later failure; an accepted response
			    // overwrites it with the host's value.
			    datosOrigenDestino.setNumSeq(numSeq);

				iso = mensajeIso.getIsoCmd();
				// The returned command is the one later addField calls edit, so iso is reassigned
				// first.
				iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
				
				String amount = "";
				try {
					// Example: 50.0 plus 1.25 gives 51.25, which the cloned format and
					// formatMontoEntero convert; any exception leaves amount "", which b004 then
					// carries.
					double mto = datosOrigenDestino.getMontoTransaccion()+datosOrigenDestino.getMontoServicios();
					DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
					amount = df.format(mto);
					amount = Conversion.formatMontoEntero(amount);
				}catch (Exception e){}
				
				
				// The criptograma goes into Ref whole, with no 12-character cut; the currency goes
				// in b049 with bit 49 set.
				iso.addField("Ref", datosOrigenDestino.getCriptograma());
				iso.addField("b049", datosOrigenDestino.getTipoMoneda());
				iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 49));
				
				try{
				iso.addField("CID",datosOrigenDestino.getCedulaIdentidad());
				iso.addField("b004", amount);
				iso.addField("SeqNum", numSeq);
				iso.addField("vtId", vtId);
				// Ib003 is always "520000", and the acquirer code is sent as NombreBanco.
				iso.addField("Ib003", tipoTxn+"0000");
				iso.addField("NombreBanco", datosOrigenDestino.getAcqCode());

				iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
				iso.addField("Ib022", datosOrigenDestino.getModo());
				// iso is stored back before getRequest builds reqMessage; any failure in this
				// block becomes VPosException "EH".
				mensajeIso.setIsoCmd(iso);
				
				reqMessage = mensajeIso.getRequest();
				}
				catch(Exception ex) {
					log.error("", ex);
					throw new VPosException("EH");
				}
			
				try{
					// Any crearMarca exception becomes a VPosException with the same message, so
					// nothing is sent.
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
					// A SocketException leaves respMessage unassigned, and the null check below
					// handles the missing reply; only "HA" records that code and calls
					// eliminarMarca.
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
					// validation.
					if (mensajeIso.getIsoCmd().getInt("forcedlogon")==1) {
						ConfiguracionLogon.iniConfLogon("todas");
					}	

					// Obtener ticket de respuesta 
					voucher = mensajeIso.getVoucher();
					
					// Obtener si se genera solo el voucher del cliente
					soloVoucherCliente = (mensajeIso.getSoloVoucherCliente() == 1);
					
					// Validar respuesta
					boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia() ,mensajeIso.getVtId());
					
					// A response that fails validation is reversed. The code becomes "EE" if sent
					// and "EC" if not or if the reversal throws.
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
							datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("EC"));
						}
					
					}
					else
					{
						// Only the code "00" later counts as approved, even though validation
						// already passed.
						respCode = mensajeIso.getRespCode();
						// Obtener datos de respuesta
						datosOrigenDestino.setCodRespuesta(mensajeIso.getRespCode());
						
						if (mensajeIso.getDescRespuesta().trim().length()>0)
							datosOrigenDestino.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
						else
							datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError(datosOrigenDestino.getCodRespuesta()));

						
						Date date = Util.stringToDate( mensajeIso.getFecha()+mensajeIso.getHora(), "yyyyMMddHHmmss");
						datosOrigenDestino.setFechaMs(RegistroControlBean.formatoFecha.format(date));
						datosOrigenDestino.setHoraMs(RegistroControlBean.formatoHora.format(date));
						// A non-numeric secuencia throws NumberFormatException, which is not
						// caught here; the socket is still closed in finally.
						datosOrigenDestino.setNumSeq(Integer.parseInt(mensajeIso.getSecuencia()));
						datosOrigenDestino.setAuthName(mensajeIso.getAcquirer());
						datosOrigenDestino.setAuthId(mensajeIso.getAuthid());
						datosOrigenDestino.setReferencia(mensajeIso.getReferencia());
						datosOrigenDestino.setTerminal(mensajeIso.getTerminal());
						datosOrigenDestino.setAfiliacion(mensajeIso.getAfiliacion());
						datosOrigenDestino.setLote(mensajeIso.getBatchNum());

						
						// An empty response currency leaves tipoMoneda as sent, and this method
						// sets no currency description.
						if (!mensajeIso.getTipoMoneda().equals("")){
							datosOrigenDestino.setTipoMoneda(mensajeIso.getTipoMoneda());
							datosOrigenDestino.setDescrMoneda(ConfiguracionO2D.getCodigoMonedaO2D().get(mensajeIso.getTipoMoneda()));
						}
						
						
						// An acquirer of "0" skips the lookup of the acquirer code and name.
						if (!datosOrigenDestino.getAuthName().equals("0")){
							datosOrigenDestino.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosOrigenDestino.getAuthName()));
							datosOrigenDestino.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosOrigenDestino.getCodigoAdquiriente()));
						}
						
						// Stays 0 when the foreign-currency amount can't be parsed.
						double mtoDivisa = 0;
						try{
							mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());						
						}catch(Exception e){}
						
						datosOrigenDestino.setMontoDivisa(mtoDivisa);
						
						// Code "00" marks approval, records the amount and prints the voucher; any
						// other code prints an error voucher with that code.
						if(datosOrigenDestino.getCodRespuesta().equals("00")){
							transaccionAprobada = true;
							registrarMontoTxn();
							voucher();								
						}								
						else{
							voucherError(1, true, datosOrigenDestino.getCodRespuesta());
						}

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
						// A prior "HA" failure skips the reversal; otherwise the "VS" voucher is
						// printed and a reversal decides between "EE" and "EC".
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
						// A VPosException here is rethrown as "VS" and handled by the outer catch.
						log.error("postEnvio: VPosException", ex);
						datosOrigenDestino.setCodRespuesta("VS");
						throw new VPosException("VS");
					}
					
				}
			}
			catch(VPosException ex)
			{		
				log.error("procesar: VPosException", ex);
				// When generaVoucher accepts the code, an error voucher is printed and its receipt
				// and path are stored before the rethrow.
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
					// A close failure becomes VPosException "HA" and, thrown from finally,
					// replaces any exception already in flight.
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
