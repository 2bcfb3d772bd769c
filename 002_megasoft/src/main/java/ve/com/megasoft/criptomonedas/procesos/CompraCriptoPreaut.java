package ve.com.megasoft.criptomonedas.procesos;

import java.net.SocketException;
import java.text.DecimalFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

import xmlIso.XMLMessage;

/**
 * Sends the preauthorization for a crypto purchase. It builds the ISO message, sends it over the
 * socket and copies the host reply into datosCriptomoneda.
 */
public class CompraCriptoPreaut extends AbstractProceso{

	private static final Logger log = LogManager.getLogger(CompraCriptoPreaut.class);
	
	
	public CompraCriptoPreaut(ConfiguracionVP sistConfiguracion, DatosCriptomoneda datosCriptomoneda) 
			throws VPosException  {
		
		super(sistConfiguracion, datosCriptomoneda);
	
		// datos para los pezados y la bitacora
		this.transCode = 154; // transaccion compra
		this.tipoTxn = "26"; // tipo de transaccion
		this.descTxn = ""; // descripcion de la transaccion
		// The terminal comes from the caller's data, not from configuration. The same value picks
		// the sequence and travels in field vtId.
		this.vtId = datosCriptomoneda.getVtId();  
	}
	
	/**
	 * Ejecutar la transaccion contra el host.  Este metodo sobreescribe el metodo 
	 * similar de la clase padre.  
	 * @throws VPosException
	 */
	@Override
	public void enviarTrxHost()
			throws VPosException
	{
		// Every VPosException raised below is logged and rethrown as "VS", with the response code
		// also set to "VS", so callers see one code whatever step failed.
		try {

			//----------------------------------------------------------
			// 1. Preparar la data a enviar al host
			//----------------------------------------------------------
			try {
				instanciarISO();
			} catch (Exception e) {
				log.error("",e);
				throw (new VPosException("EH"));
			}

			// obtener el proximo numero de secuencia a usar
			numSeq = obtenerSecuencia(vtId, 0);
		

			//Obtiene objeto ISO
			iso = mensajeIso.getIsoCmd();

			// Inicializa objeto ISO con el transcode
			iso = mensajeIso.agregarInfoTranscode(transCode,
					iso,
					descTxn,
					sistConfiguracion.getRutaConf(),
					ConfiguracionVP.getVersionApp());

			// formateando el monto de la Transaccion
			// si el formato no es correcto se envia el monto vacio
			DecimalFormat df = null;
			// If formatting fails, b004 goes out as an empty string instead of aborting the
			// transaction.
			String dataMontoTrans = "";
			try {
				// The shared amount format is cloned because DecimalFormat is not thread-safe.
				// Formatting on a private copy leaves the configured instance untouched.
				df = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
				dataMontoTrans = df.format(datosCriptomoneda.getMontoTransaccion());
				dataMontoTrans = Conversion.formatMontoEntero(dataMontoTrans);
			} catch (Exception e) {}

			try {
				// cargando campos obligatorios
				iso.addField("Ib003", tipoTxn+"0000"); // codigo de procesamiento
				iso.addField("b004", dataMontoTrans); // monto de la transaccion
				iso.addField("SeqNum", numSeq); // numero de secuencia
				// Marks field 22 as present in the primary bitmap, matching the Ib022 value added
				// next.
				iso.addField("PrimaryBitmap", XMLMessage
						.addBitmapField(iso.getString("PrimaryBitmap"), 22)); //numero de bitmap
				iso.addField("Ib022", "2"); // entrada de manejo de cuenta: manual 
					
					
				// informando cual es el terminal a usar
				iso.addField("vtId", vtId);

				iso.addField("CodigoCriptomoneda", datosCriptomoneda.getTipoCriptomoneda());
						
				// actualizando ISO con datos de la operacion
				mensajeIso.setIsoCmd(iso);

				// pasar el ISO a XML
				reqMessage = mensajeIso.getRequest();
			} catch (Exception e) {
				log.error("",e);
				throw (new VPosException("EH"));
			}
			
			//----------------------------------------------------------
			// 2. Enviar el mensaje
			//----------------------------------------------------------
			try {
				// A SocketException is only logged and respMessage is not assigned by this call,
				// so the null check below turns a send failure into "VS".
				respMessage = socket.enviarMensaje(reqMessage);
			} catch (SocketException e) {
				log.error("enviar: "+SocketException.class.getSimpleName(),e);
			}

			//----------------------------------------------------------
			// 3. Actualizar bitacora con respuesta del host
			//----------------------------------------------------------
			// si no hay respuesta del host, informar error
			if (respMessage == null) {
				log.error("postEnvio: respMessage vacio");
				datosCriptomoneda.setCodRespuesta("VS");
				throw (new VPosException("VS"));
			}

			// mapear la respuesta XML a ISO
			mensajeIso.getResponse(respMessage);

			// si es necesario, inicializar parametros de configuracion en web service
			if(mensajeIso.getIsoCmd().getInt("forcedlogon")==1) {
				// reinicia configuracion web service
				ConfiguracionLogon.iniConfLogon("todas");
			}

			// evaluar respuesta --> verificar secuencia y cod respuesta
			boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(),mensajeIso.getSecuencia(),mensajeIso.getVtId());

			// si la respuesta fue rechazada, informar error
			if (!aceptado) {
				// A failed sequence or response-code check is also reported as "VS", and the
				// host's own code is not kept.
				datosCriptomoneda.setCodRespuesta("VS");
				throw (new VPosException("VS"));
			}

			/*
			 * Cargar respuesta exitosa (Aprobada / Declinada)
			 */

			// setear codigo/mensaje de respuesta
			datosCriptomoneda.setCodRespuesta(mensajeIso.getRespCode());
			// Host text takes precedence. A blank description falls back to the local message
			// table, keyed by the response code.
			if (mensajeIso.getDescRespuesta().trim().length()>0) {
				datosCriptomoneda.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
			} else {
				datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(datosCriptomoneda.getCodRespuesta()));
			}

			// informar la secuencia
			datosCriptomoneda.setNumSeq(numSeq);

			// informar fecha/hora del host
			datosCriptomoneda.setFechaMs(mensajeIso.getFecha());
			datosCriptomoneda.setHoraMs(mensajeIso.getHora());

			// Stays 0 when the foreign-currency amount is missing or cannot be parsed.
			double mtoDivisa = 0D;
			try {
				mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
			} catch (Exception e) {}

			datosCriptomoneda.setMontoDivisa(mtoDivisa);
			// Currency type and description are only overwritten when the host sent a currency
			// code.
			if (!mensajeIso.getTipoMoneda().equals("")) {
				datosCriptomoneda.setTipoMoneda(mensajeIso.getTipoMoneda());
				datosCriptomoneda.setDescrMoneda(sistConfiguracion.getCodigoMoneda().get(mensajeIso.getTipoMoneda()));
			}

			// Crypto amount, reference and QR URL are filled in only on "00". Any other code
			// leaves them as they were, and an unparsable amount is stored as 0.
			if (mensajeIso.getRespCode().equals("00")) {
				 Double dbaux = 0D;
					try{
						dbaux =  Double.parseDouble(mensajeIso.getMontoCriptomoneda());
					}catch (Exception e) {} 
				datosCriptomoneda.setMontoCriptomoneda(dbaux);
				datosCriptomoneda.setReferenciaCripto(mensajeIso.getReferenciaCripto());
				datosCriptomoneda.setQrURL(mensajeIso.getQrURL());				
			}
			
		} catch (VPosException e) {
			// cualquier falla controlada se informa como VS
			log.error("procesar: "+VPosException.class.getSimpleName(),e);
			datosCriptomoneda.setCodRespuesta("VS");
			throw (new VPosException("VS"));
		} finally {
			// The socket is closed on every path. A failure here throws "HA", which replaces any
			// exception already on its way out.
			try {
				// tratar de cerrar el socket cuando todo esta listo
				socket.closeSocket();
			} catch (SocketException e) {
				log.error("procesar: finally "+SocketException.class.getSimpleName(),e);
				throw (new VPosException("HA"));
			}
		}
	}
}
