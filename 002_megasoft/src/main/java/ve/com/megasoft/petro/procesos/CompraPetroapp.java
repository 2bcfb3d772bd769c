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
* Compra petroApp
*/
public class CompraPetroapp extends AbstractProceso {
	private static final Logger log = LogManager.getLogger(CompraPetroapp.class);
	
	/**
	 * Purchase step: code 166, and type "54" goes out in field 3 as "540000". vtId is not taken
	 * from datosPetro here, unlike the other petro steps.
	 */
	public CompraPetroapp(ConfiguracionVP sistConfiguracion, DatosPetro datosPetro) throws VPosException {
		super(sistConfiguracion, datosPetro);
		transCode = 166;
		this.datosPetro.setTransCode(transCode);
		tipoTxn = "54";
		descTxn = "";
	}

	/**
	 * Order is build, checkpoint mark, send, process the response. Every exit path closes the
	 * socket in the finally block.
	 */
	@Override
	public void enviarTrxHost() throws VPosException 
	{
		try
		{
			try 
			{		
				try 
				{
					// Instanciar ISOMessage
					instanciarISO();
				}
				catch (Exception e) 
				{
					log.error("",e);
					throw new VPosException("EH");
				}
				
				// Obtener secuencia
				numSeq = obtenerSecuencia(vtId, 0);

				iso = mensajeIso.getIsoCmd();
				
				//Agregar al mandato la informacion MTI, bitmap, Procesamiento
				iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());

				DecimalFormat df = null;
				String dataMontoTrans = "";
				
				double mtoTrans = datosPetro.getMontoTransaccion();
				
				// If formatting fails, dataMontoTrans stays "" and field 4 is sent empty.
				try
				{
					// The format is cloned before use because DecimalFormat is not thread-safe.
					df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
					dataMontoTrans = df.format(mtoTrans);
					
					// Quitar separador de miles y decimal
					dataMontoTrans = Conversion.formatMontoEntero(dataMontoTrans);
				}
				catch(Exception e){}
			
				
				try {
					//Field 3: tipo de transaccion
					iso.addField("Ib003", tipoTxn+"0000");

						//Field 4: campo de mto de la txn
					iso.addField("b004", dataMontoTrans);
					
					// Field 11 numero de secuencia
					iso.addField("SeqNum", numSeq);
					
					////////////////////////////////////////////////////////////////////////////////
					//Field 22: variables operativas del mandato
				    iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
					
				    //Field 22, Subfield 2: modo de captura de la tarjeta
					iso.addField("Ib022", "2");
					////////////////////////////////////////////////////////////////////////////////
					
					//Field CD: flag variable (vtId)
					iso.addField("vtId", vtId);
					
					// Crypto reference that CreacionPagoPetro stores on a "00" response.
					iso.addField("Ref", datosPetro.getReferenciaCripto());
					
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
					// The mark is written before sending and removed only after a response is
					// fully processed. Both the rejection path and the no-response path leave it
					// in place.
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
					if ("HA".equals(e.getMessage())){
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
				
					// A response that fails the sequence/vtId check is reversed. EE means
					// enviarReverso returned true and EC means it returned false; the host
					// response code is discarded.
					boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId());
					
					if (!aceptado)
					{
						// Generar voucher de error
						voucherError(1, true);
							
						// El metodo enviarReverso, maneja la excepcion
						// si existe internamente
						try {
							if (enviarReverso())
							{
								datosPetro.setCodRespuesta("EE");	
							}
							else
							{
								datosPetro.setCodRespuesta("EC");
							}
							datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
						} catch (Exception e) {
							e.printStackTrace();
						}	
						// Returns without removing the checkpoint mark.
						return;
					}

					
					// Guardar codigo de respuesta
					respCode = mensajeIso.getRespCode();

					datosPetro.setCodRespuesta(mensajeIso.getRespCode());
					
					// Host text takes priority, and the local message table is only the fallback.
					if (mensajeIso.getDescRespuesta().trim().length()>0){
						datosPetro.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
					}
					else{
						datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));	
					}	
					/*****************************************************************
					 *  Datos necesarios para la impresion del voucher
					 ****************************************************************/
					/** Numero de secuencia de la transaccion. */
					datosPetro.setNumSeq(Integer.parseInt(mensajeIso.getSecuencia()));
					
					/** Fecha del sistema*/
					Date date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");
					// The date must be 8 digits and the time 6, concatenated in that order, to
					// match yyyyMMddHHmmss.
					datosPetro.setFechaMs(RegistroControlBean.formatoFecha.format(date));
					datosPetro.setHoraMs(RegistroControlBean.formatoHora.format(date));

					/** Nombre del adquiriente.*/
					datosPetro.setAuthName(mensajeIso.getAcquirer());
					
					/** Identificador del terminal */
					datosPetro.setTerminal(mensajeIso.getTerminal());
					
					/** Numero de afiliacion hecho por el host*/
					datosPetro.setAfiliacion(mensajeIso.getAfiliacion());
					
					/** Lote de la transaccion*/
					datosPetro.setLote(mensajeIso.getBatchNum());
					
					// An acquirer of "0" skips the code and name lookup and keeps the previous
					// values.
					if (!datosPetro.getAuthName().equals("0"))
					{
						datosPetro.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosPetro.getAuthName()));					
						datosPetro.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosPetro.getCodigoAdquiriente()));	
					}

					// Guardar monto de divisa
					double mtoDivisa = 0;
					try 
					{
						// An unparsable amount leaves the currency amount at 0.
						mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
					}
					catch (Exception e) {}
					datosPetro.setMontoDivisa(mtoDivisa);
				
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
				
					// Only "00" counts toward acquirer totals. Any other code prints an error
					// voucher. In both cases vtId is refreshed and the mark is removed.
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
						voucherError(1,true,datosPetro.getCodRespuesta());
					}

					// Actualizar Identificador flag de la transaccion VTID
					vtId = mensajeIso.getVtId();
					
					//Eliminar marca del checkpoint
					eliminarMarca();
				}
				else
				{	
					// With no response, a reversal is attempted. If the reversal itself throws,
					// the result becomes VS.
					log.error("postEnvio: respMessage vacio");

					// Hubo posible perdida de conexion antes de recibir respuesta
					// El metodo enviarReverso, maneja la excepcion
					// si existe internamente
					try {
						// Generar voucher de error
						voucherError(1,true);
						
						if (enviarReverso())
						{
							datosPetro.setCodRespuesta("EE");	
						}
						else
						{
							datosPetro.setCodRespuesta("EC");
						}
						datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
					} catch (VPosException e) {
						log.error("postEnvio: VPosException", e);
						datosPetro.setCodRespuesta("VS");
						throw new VPosException("VS");
					}	

				}
			}
			catch (VPosException e) 
			{
				log.error("procesar: VPosException", e );

				// An error voucher is printed only for codes that generaVoucher accepts, and the
				// original exception is rethrown unchanged.
				if (generaVoucher(e.getMessage())){
					voucherError(0,false,e.getMessage());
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
