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

/**		
* Confirmacion petro Qpon
*/
public class ConfirmacionPetroQpon extends AbstractProceso {
	private static final Logger log = LogManager.getLogger(ConfirmacionPetroQpon.class);
	
	/**
	 * Confirmation step: code 169, and type "57" goes out in field 3 as "570000". vtId comes from
	 * datosPetro so it continues the flag set by the earlier step.
	 */
	public ConfirmacionPetroQpon(ConfiguracionVP sistConfiguracion, DatosPetro datosPetro) throws VPosException {
		super(sistConfiguracion, datosPetro);
		transCode = 169;
		this.datosPetro.setTransCode(transCode);
		tipoTxn = "57";
		descTxn = "";
		vtId = datosPetro.getVtId();
	}
	
	@Override
	public void enviarTrxHost() throws VPosException {
		try {
			try {
				// Instanciar ISOMessage
				try {
					instanciarISO();
				} catch (Exception e) {
					log.error("",e);
					throw new VPosException("EH");
				}
				
				// Obtener secuencia
				try {
					// The sequence is stored at once so that error vouchers and later steps can
					// see it even if sending fails.
					numSeq = obtenerSecuencia(vtId, 0);
					datosPetro.setNumSeq(numSeq);
				}
				catch (Exception e) {
					log.error("",e);
					throw new VPosException("EH");
				}

				iso = mensajeIso.getIsoCmd();
				
				//Agregar al mandato la informacion MTI, bitmap, Procesamiento
				iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());

				// Private bit 12 flags the identification fields added next.
				iso.addField("requestPrivateBmp", 
				XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 12));
				
				iso.addField("CIDType", datosPetro.getTipoIdentificacion());
				
				iso.addField("CID", datosPetro.getCedula());
				
				DecimalFormat df = null;
				String dataMontoCompra = "";
				
				try
				{
					df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
					// The fiat amount is sent, not montoTransaccion. If formatting fails, field 4
					// is sent empty.
					dataMontoCompra = df.format(datosPetro.getMontoFiat());
					
					// Quitar separador de miles y decimal
					dataMontoCompra = Conversion.formatMontoEntero(dataMontoCompra);
				}
				catch(Exception e){}
				
				//Field 4: monto de la compra
				iso.addField("b004", dataMontoCompra);
				
				//Field 49: Bitmap, codigo de moneda
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 49));  
				//Field 49: Transaction Currency Code 
				iso.addField("b049", datosPetro.getTipoMoneda());
				// OTP CLIENTE
				if (datosPetro.getCodigoOTP().length()>0)
				{
					iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 37));
					iso.addField("b037", datosPetro.getCodigoOTP());
				}				
				//Field P.63: Bitmap, telefono
				iso.addField("requestPrivateBmp", 
				XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 63 ));
				//Field P.63: telefono
				iso.addField("Telefono", datosPetro.getTelefono());

				// The capture mode comes from datosPetro, whereas the other petro steps send a
				// fixed "2".
				try {
					//Field 3: tipo de transaccion
					iso.addField("Ib003", tipoTxn+"0000");
		
					// Field 11 numero de secuencia
					iso.addField("SeqNum", numSeq);
		
					////////////////////////////////////////////////////////////////////////////////
					//Field 22: variables operativas del mandato
				    iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
					
				    //Field 22, Subfield 2: modo de captura de la tarjeta
					iso.addField("Ib022", datosPetro.getModoCaptura());
					////////////////////////////////////////////////////////////////////////////////
					
					//Field CD: flag variable (vtId) 
					iso.addField("vtId", datosPetro.getVtId());
					
					mensajeIso.setIsoCmd(iso);
					
					reqMessage = mensajeIso.getRequest();		    
				}
				catch (Exception e) {
					log.error("",e);
					throw new VPosException("EH");
				}

				// Crear marca en archivo de checkpoint
				try
				{
					// The mark is written before sending. It stays in place on rejection, on no
					// response and on "HB".
					crearMarca();
				}
				catch(Exception e)
				{
					log.error("enviar: SocketException", e);
					throw new VPosException(e.getMessage());
				}
				
				//Enviar mensaje al host
				try
				{	
					respMessage = socket.enviarMensaje(reqMessage);
				}
				catch (SocketException e) 
				{
					log.error("enviar: SocketException", e);
					if ("HA".equals(e.getMessage()))
					{
						datosPetro.setCodRespuesta("HA");
						eliminarMarca();
					}
				}

				if (respMessage != null)
				{	
					// Enviar mensaje para ser post procesado
					mensajeIso.getResponse(respMessage);
					
					//Revision de logon forzado independientemente del resultado de la transaccion
					if(mensajeIso.getIsoCmd().getInt("forcedlogon") == 1)
					{
						ConfiguracionLogon.iniConfLogon("todas");
					}

					// A rejected response is reversed. EE or EC replaces the host code, and a
					// reversal exception is only logged.
					boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId());
					
					if (!aceptado)
					{
						// Generar voucher de error
						voucherError(1, true);

						try {
							// El metodo enviarReverso, maneja la excepcion
							// si existe internamente
							if (enviarReverso())
							{
								datosPetro.setCodRespuesta("EE");	
							}
							else
							{
								datosPetro.setCodRespuesta("EC");
							}
							datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
						} 
						catch (Exception e)	
						{
							log.error(e);						
						}
						// Returns without removing the checkpoint mark.
						return;
					}

					
					// Guardar codigo de respuesta
					respCode = mensajeIso.getRespCode();
					datosPetro.setCodRespuesta(mensajeIso.getRespCode());
					
					//Recuperar mensaje de respuesta alterno enviado desde el host
					if (mensajeIso.getDescRespuesta().trim().length()>0){
						datosPetro.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
					}
					else{  
						datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
					}	
					
					/*****************************************************************
					 *  Datos necesarios para la impresion del voucher
					 ****************************************************************/
					/** Fecha del sistema*/
					Date date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");
					datosPetro.setFechaMs(RegistroControlBean.formatoFecha.format(date));
					datosPetro.setHoraMs(RegistroControlBean.formatoHora.format(date));
					
					/** Identificador del terminal */
					datosPetro.setTerminal(mensajeIso.getTerminal());
					
					/** Numero de afiliacion hecho por el host*/
					datosPetro.setAfiliacion(mensajeIso.getAfiliacion());
					
					/** Codigo de autorizacion*/
					datosPetro.setAuthId(mensajeIso.getAuthid());					

					/** Lote de la transaccion*/
					datosPetro.setLote(mensajeIso.getBatchNum());
					
					/** Nombre del adquiriente.*/
					datosPetro.setAuthName(mensajeIso.getAcquirer());
					
					if (!datosPetro.getAuthName().equals("0"))
					{
						datosPetro.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosPetro.getAuthName()));					
						datosPetro.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosPetro.getCodigoAdquiriente()));	
					}

					// Guardar monto de divisa
					double mtoDivisa = 0;
					try 
					{
						mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
					}
					catch (Exception e) {}
					datosPetro.setMontoDivisa(mtoDivisa);
				
					// Sin moneda en la respuesta: descripcion de la moneda enviada
					if (mensajeIso.getTipoMoneda().equals(""))
					{
						// If the response has no currency, the description is taken from the
						// currency that was sent. Otherwise the next block overwrites both type
						// and description.
						datosPetro.setDescrMoneda(sistConfiguracion.getCodigoMoneda().get(datosPetro.getTipoMoneda()));
					}
					
					// Guardar tipo y descripcion de moneda de divisa
					if (!mensajeIso.getTipoMoneda().equals(""))
					{
						datosPetro.setTipoMoneda(mensajeIso.getTipoMoneda());
						datosPetro.setDescrMoneda(sistConfiguracion.getCodigoMoneda().get(mensajeIso.getTipoMoneda()));
					}
					
					// Obtener informacion de voucher
					voucher = mensajeIso.getVoucher();

					// Inicializar flag para indicar si es o no comercio 
					soloVoucherCliente = (mensajeIso.getSoloVoucherCliente() == 1)?true:false;
					
					if (datosPetro.getCodRespuesta().equals("00"))
					{
						// cargar variable para calcular totales por adquiriente
						transaccionAprobada = true;
						
						// Registrar monto de la transaccion para calculo de totales
						registrarMontoTxn();

						//Imprimir el voucher
						voucher();
					
					}
					else
					{
						voucherError(1,true, datosPetro.getCodRespuesta());
					}

					
					// An "HB" response keeps the old vtId and leaves the checkpoint mark.
					if (!mensajeIso.getRespCode().equals("HB"))
					{
						vtId = mensajeIso.getVtId();

						// Eliminar marca del checkpoint
						eliminarMarca();
					}
				}
				else
				{	
					log.error("postEnvio: respMessage vacio");

					// Sin respuesta del host se genera error VS
					try
					{
						// Both branches set VS and its message. Only the second branch attempts a
						// reversal, which then replaces the code with EE or EC and its message.
						if ("HA".equals(datosPetro.getCodRespuesta()))
						{
							datosPetro.setCodRespuesta("VS");
							datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
							
							// Generar voucher de error
							voucherError(1,true);
						}
						else
						{
							datosPetro.setCodRespuesta("VS");
							datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
						
							// Generar voucher de error
							voucherError(1,true);

							// Hubo posible perdida de conexion antes de recibir respuesta
							// El metodo enviarReverso, maneja la excepcion
							// si existe internamente
							if (enviarReverso())
							{
								datosPetro.setCodRespuesta("EE");	
							}
							else
							{
								datosPetro.setCodRespuesta("EC");
							}
							datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
						}
					}	
					catch (VPosException e) 
					{
						log.error("postEnvio: VPosException", e);
						datosPetro.setCodRespuesta("VS");
						throw new VPosException("VS");
					}	

				}
			}
			catch (VPosException e) 
			{
				log.error("procesar: VPosException", e );

				// Besides the voucher, the receipt and voucher path are exposed on datosPetro for
				// the caller.
				if (generaVoucher(e.getMessage())){
					voucherError(0,false,e.getMessage());
					
					// Levantar info del comprobante
					datosPetro.setReciboComercio(reciboComercio);
					datosPetro.setPathVoucher(getFileVoucher());
				}

				throw e;
			}
		}
		finally
		{
			// A failed close throws HA, which replaces any exception or return already in
			// progress.
			try {socket.closeSocket();}
			catch (SocketException e)
			{
				log.error("procesar: finally SocketException", e);
				throw new VPosException("HA");
			}	
		}	

	}
}
