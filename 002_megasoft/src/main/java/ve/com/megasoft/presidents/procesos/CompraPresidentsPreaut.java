/*
 * Sends a pre-authorization request and copies the accepted reply into the DatosPresidents bean.
 * The request is built much like the confirmation request, but it can carry a product code and it
 * carries no OTP. No mark is created and no reversal is sent. Every VPosException is turned into
 * code VS, and the socket is closed in all cases.
 */
package ve.com.megasoft.presidents.procesos;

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
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class CompraPresidentsPreaut extends AbstractProceso {

	private static final Logger log = LogManager
			.getLogger(CompraPresidentsPreaut.class);

	/**
	 * transCode 158 and tipoTxn "58" produce the processing code "580000".
	 */
	public CompraPresidentsPreaut(ConfiguracionVP sistConfiguracion,
			DatosPresidents datosPresidents) throws VPosException{
		super(sistConfiguracion, datosPresidents);
		transCode = 158;
		tipoTxn = "58";
		descTxn = "";
		vtId = datosPresidents.getVtId();
	}

	@Override
	public void enviarTrxHost() throws VPosException {
		try {
			try {
				instanciarISO();
			}catch (Exception e) {
				log.error("",e);
				throw new VPosException("EH");
			}
			
			try {
				//obtiene la secuencia para esta terminal y el iso mensaje
				numSeq = obtenerSecuencia(vtId, 0);
			}catch (Exception e) {
				log.error("",e);	
				throw new VPosException("EH");						
			}

			iso = mensajeIso.getIsoCmd();  //obtiene la instancia a ISOMsg
			
			iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(
					iso.getString("requestPrivateBmp"), 12));
			
			//COLOCO TIPO DE IDENTIFICACION Y CEDULA
			iso.addField("CIDType", datosPresidents.getTipoIdentificacion());
			iso.addField("CID", datosPresidents.getCedulaIdentidad());
			
			DecimalFormat df = null;
			String dataMontoCompra = "";		
			try{
				df = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
				dataMontoCompra = df.format(datosPresidents.getMontoCompra());
				dataMontoCompra = Conversion.formatMontoEntero(dataMontoCompra);
			}catch(Exception e){}	
			iso.addField("b004", dataMontoCompra);
			
			/*SI EL CODIGO DE TIPO DE MONEDA ES DIFERENTE DE LA MONEDA NACIONAL COLOCAR EN BMP -> 49 */
			if (!datosPresidents.getTipoMoneda().equals("0")){
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(
						iso.getString("PrimaryBitmap"), 49));
				iso.addField("b049", datosPresidents.getTipoMoneda());
			}
			
			/*COLOCO EL TIPO DE PRODUCTO*/
			if (!datosPresidents.getTipoProducto().equals("0")){
				iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(
						iso.getString("requestPrivateBmp"), 35));
				iso.addField("codigo_producto", datosPresidents.getTipoProducto());
			}
			
			try {
				iso.addField("Ib003", tipoTxn+ "0000");
				iso.addField("SeqNum", numSeq);      
				
				iso.addField("PrimaryBitmap",
						XMLMessage.addBitmapField(
								iso.getString("PrimaryBitmap"), 22));
				iso.addField("Ib022", datosPresidents.getModoCaptura());

				iso.addField("vtId", datosPresidents.getVtId());

				mensajeIso.setIsoCmd(iso);
				reqMessage = mensajeIso.getRequest();

			} catch(Exception e) {
				log.error("",e);	
				throw new VPosException("EH");						
			}
				
			
			try{
				// A send failure is only logged. The null reply then raises VS.
				respMessage = socket.enviarMensaje(reqMessage);
			}catch (SocketException e){  
				log.error("enviar: SocketException", e);							
			}
		
				if(respMessage != null){				
					mensajeIso.getResponse(respMessage);
								
					//verificar logon
					if(mensajeIso.getIsoCmd().getInt("forcedlogon") == 1){
						ConfiguracionLogon.iniConfLogon("todas");
					}
				
					boolean aceptado = evaluarRespuestaTransaccion(
							mensajeIso.getRespCode(), mensajeIso.getSecuencia(),
							mensajeIso.getVtId());

					// A rejected reply prints an error voucher and throws VS, which the outer
					// catch throws again as VS.
					if (!aceptado) {

						voucherError(1, true);  //el tipo de txn La fijamos Error y , si se imprime o no
						datosPresidents.setCodRespuesta("VS");
						throw new VPosException("VS");
						
					}else{
						datosPresidents.setCodRespuesta(mensajeIso.getRespCode());				
						if (mensajeIso.getDescRespuesta().trim().length() > 0) {
							datosPresidents.setMensajeRespuesta((mensajeIso.getDescRespuesta()).trim());
						} else {
							datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(datosPresidents.getCodRespuesta())); // aveces no trae descripcion
						}
						
						// numSeq is stored only on this accepted path.
						datosPresidents.setNumSeq(numSeq);
						
						// The reply's date and time are joined and parsed with the pattern
						// "yyyyMMddHHmmss".
						Date date = Util.stringToDate(mensajeIso.getFecha()+ mensajeIso.getHora(), "yyyyMMddHHmmss");
						datosPresidents.setFechaMs(RegistroControlBean.formatoFecha.format(date));
						datosPresidents.setHoraMs(RegistroControlBean.formatoHora.format(date));
						
						// If the foreign amount cannot be parsed, it is recorded as 0.0.
						double mtoDivisa = 0.0;
						try{
							mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
						}catch(Exception e){}
						datosPresidents.setMontoDivisa(mtoDivisa);
						
						/*SE BUSCA DESCRIPCION DEL TIPO DE MONEDA*/
						if(mensajeIso.getTipoMoneda().equals("928")){ 
							datosPresidents.setTipoMoneda("0");
							datosPresidents.setDescrMoneda(configuracionPresidents.getListaTipoMoneda().get("0"));
						}else if( !mensajeIso.getTipoMoneda().equals("928") && 
								!mensajeIso.getTipoMoneda().equals("")){
								datosPresidents.setTipoMoneda(mensajeIso.getTipoMoneda()); 
								datosPresidents.setDescrMoneda(configuracionPresidents.getListaTipoMoneda().get(mensajeIso.getTipoMoneda()));
						}
						
						//Se limpia el codigo OTP
						datosPresidents.setCodigoOTP("");

						/*SE BUSCA DESCRIPCION DEL TIPO DE MONEDA*/
						if(mensajeIso.getTipoMoneda().equals("928")){ 
							datosPresidents.setTipoMoneda("0");
							datosPresidents.setDescrMoneda(configuracionPresidents.getListaTipoMoneda().get("0"));
						}else if( !mensajeIso.getTipoMoneda().equals("928") && 
								!mensajeIso.getTipoMoneda().equals("")){
								datosPresidents.setTipoMoneda(mensajeIso.getTipoMoneda()); 
								datosPresidents.setDescrMoneda(configuracionPresidents.getListaTipoMoneda().get(mensajeIso.getTipoMoneda()));
						}
						
						// The host voucher is stored in every case. Only codes other than "00"
						// print an error voucher here, and an approved reply prints nothing.
						voucher = mensajeIso.getVoucher();
						if (!mensajeIso.getRespCode().equals("00")) {
							voucherError(1, true, datosPresidents.getCodRespuesta());
						}
						
					}
				
				}else{

					//Respuesta vacia del host
					log.error("postEnvio: respMessage vacio");

					datosPresidents.setCodRespuesta("VS");
					throw new VPosException("VS");
				}
		} catch (VPosException e) {
			log.error("procesar: VPosException", e);
			datosPresidents.setCodRespuesta("VS");
			throw new VPosException("VS");
		} finally {
			try {
				// A failure while closing the socket is only logged.
				socket.closeSocket();
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}
		}
	}

}
