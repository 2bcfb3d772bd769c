package ve.com.megasoft.petro.procesos;

import java.net.SocketException;
import java.text.DecimalFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.util.Conversion;

import xmlIso.XMLMessage;

/**
* Creacion de pagoPetro
*/
public class CreacionPagoPetro extends AbstractProceso 
{
	private static final Logger log = LogManager.getLogger(CreacionPagoPetro.class);

	/**
	 * Payment creation: code 165, and type "53" goes out in field 3 as "530000".
	 */
	public CreacionPagoPetro(ConfiguracionVP sistConfiguracion, DatosPetro datosPetro) throws VPosException {
		super(sistConfiguracion, datosPetro);
		transCode = 165;
		tipoTxn = "53";
		descTxn = "";
		vtId = datosPetro.getVtId();
	}

	/**
	 * No checkpoint mark and no reversal in this step. Every failure ends as VPosException "VS".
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
				
				try
				{
					df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
					dataMontoTrans = df.format(datosPetro.getMontoTransaccion());
					
					// Quitar separador de miles y decimal
					dataMontoTrans = Conversion.formatMontoEntero(dataMontoTrans);
				}
				catch(Exception e){}
				
				try {
					//Field 3: tipo de transaccion
					iso.addField("Ib003", tipoTxn+"0000");

					//Field 4: campo de mto de la txn
					iso.addField("b004", dataMontoTrans);
					
					// Field 11 numero de secuencia.
					iso.addField("SeqNum", numSeq);		
					
					// Field 22: variables operativas del mandato.
				    iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
					
				    // Field 22, Subfield 2: modo de captura de la tarjeta.
					iso.addField("Ib022", "2");
					
					//Field CD: flag variable (vtId)
					iso.addField("vtId", vtId);
				
					// Tipo de criptomoneda
					iso.addField("CodigoCriptomoneda", datosPetro.getTipoCriptomoneda());
					
					mensajeIso.setIsoCmd(iso);
					
					reqMessage = mensajeIso.getRequest();		    
				}
				catch (Exception e) {
					log.error("",e);
					throw new VPosException("EH");
				}

				//Enviar mensaje al host
				try
				{	
					// A SocketException is only logged, and the null check below turns it into VS.
					respMessage = socket.enviarMensaje(reqMessage);
				}
				catch (SocketException e) 
				{
					log.error("enviar: SocketException", e);
				}
				
				if (respMessage == null)
				{	
					log.error("postEnvio: respMessage vacio");
					datosPetro.setCodRespuesta("VS");
					throw new VPosException("VS");
				}
				
				// Enviar mensaje para ser post procesado
				mensajeIso.getResponse(respMessage);
				
				//Revision de logon forzado independientemente del resultado de la transaccion
				if(mensajeIso.getIsoCmd().getInt("forcedlogon") == 1)
				{
					ConfiguracionLogon.iniConfLogon("todas");
				}
			
				boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId());
				
				// A rejected response is reported as VS; nothing is reversed.
				if (!aceptado)
				{
					datosPetro.setCodRespuesta("VS");
					throw new VPosException("VS");
				}
				
				// Guardar codigo de respuesta
				datosPetro.setCodRespuesta(mensajeIso.getRespCode());
				
				// Guardar mensaje de respuesta alterno enviado desde el host.
				if (mensajeIso.getDescRespuesta().trim().length()>0){
					datosPetro.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
				}
				else{  
					datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
				}
				
				// This is the locally obtained sequence, not the one in the response.
				datosPetro.setNumSeq(numSeq);
				
				// Fecha del sistema.
				datosPetro.setFechaMs(mensajeIso.getFecha());
				// Date and time are stored exactly as received, unlike the other petro steps,
				// which reformat them.
				datosPetro.setHoraMs(mensajeIso.getHora());

				// Guardar monto de divisa.
				double mtoDivisa = 0;
				try 
				{
					mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
				}
				catch (Exception e) {}
				
				datosPetro.setMontoDivisa(mtoDivisa);
			
				// Guardar tipo y descripcion de moneda de divisa.
				if (!mensajeIso.getTipoMoneda().equals(""))
				{
					datosPetro.setTipoMoneda(mensajeIso.getTipoMoneda());
					datosPetro.setDescrMoneda(sistConfiguracion.getCodigoMoneda().get(mensajeIso.getTipoMoneda()));
				}
				
				// Si la respuesta es de creacion exitosa tomamos los datos de respuesta.
				if (mensajeIso.getRespCode().equals("00"))
				{
					// The crypto amount falls back to 0.0 if unparsable. The reference stored
					// below is what CompraPetroapp later sends in "Ref".
					Double dbaux = 0.0;
					try {
						dbaux = Double.parseDouble( mensajeIso.getMontoCriptomoneda() );
					} catch(Exception e) {}
					datosPetro.setMontoCriptomoneda( dbaux );
					datosPetro.setReferenciaCripto( mensajeIso.getReferenciaCripto() );
					datosPetro.setQrURL( mensajeIso.getQrURL() );
				}
				
				
			}
			catch (VPosException e) 
			{
				// Every error, including EH from building the request, is reported as VS.
				log.error("procesar: VPosException", e );
				datosPetro.setCodRespuesta("VS");
				throw new VPosException("VS");
			}
		}
		finally
		{
			// A failed close throws HA, which replaces the VS exception.
			try {socket.closeSocket();}
			catch (SocketException e)
			{
				log.error("procesar: finally SocketException", e);
				throw new VPosException("HA");
			}	
		}	

	}
}
