/*
 * Sends a purchase-confirmation request to the host and copies the reply into the shared
 * DatosPresidents bean. enviarTrxHost runs in a fixed order: it instantiates the ISO message,
 * takes a sequence number, sets the fields, marks the transaction, sends it over the inherited
 * socket and evaluates the reply. If the host rejects the reply or no reply arrives, it prints an
 * error voucher and tries a reversal. An approved reply is recorded through registrarMontoTxn and
 * printed. The socket is closed in every outcome.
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

public class CompraPresidentsConfirma extends AbstractProceso {

	private static final Logger log = LogManager
			.getLogger(CompraPresidentsConfirma.class);

	/**
	 * transCode 159 and tipoTxn "59" fix the transaction type, and tipoTxn becomes the processing
	 * code "590000" below. vtId is taken from the bean so that the sequence is drawn for that
	 * terminal.
	 */
	public CompraPresidentsConfirma(ConfiguracionVP sistConfiguracion,
			DatosPresidents datosPresidents) throws VPosException{
		super(sistConfiguracion, datosPresidents);
		transCode = 159;
		tipoTxn = "59";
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
				datosPresidents.setNumSeq(numSeq);
			}catch (Exception e) {
				log.error("",e);	
				throw new VPosException("EH");						
			}

			iso = mensajeIso.getIsoCmd();  //obtiene la instancia a ISOMsg
			
			iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
			// Bit 12 is set in the private bitmap before the CIDType and CID fields are added.
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(
					iso.getString("requestPrivateBmp"), 12));
			
			//COLOCO TIPO DE IDENTIFICACION Y CEDULA
			iso.addField("CIDType", datosPresidents.getTipoIdentificacion());
			iso.addField("CID", datosPresidents.getCedulaIdentidad());
			
			DecimalFormat df = null;
			String dataMontoCompra = "";		
			try{
				// The shared amount format is cloned and not used directly. If formatting fails,
				// the error is swallowed and b004 is sent as an empty string.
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
			
			//COLOCO EL CODIGO ASIGNADO POR EL CLIENTE
			
			if (datosPresidents.getCodigoOTP().length() > 0){
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(
						iso.getString("PrimaryBitmap"), 37));
				iso.addField("b037", datosPresidents.getCodigoOTP());
			}
			
			
			try {
				// For example, "59" + "0000" gives "590000".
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
			  
			//Se marca la txn en curso antes de enviarla
			try{
				// The mark exists while the request is outstanding. It is removed after an
				// accepted reply whose code is not "HB", or when the send fails with message "HA".
				// If marking fails, its message becomes the VPosException code.
				crearMarca();
			}catch(Exception e){
				log.error("enviar: SocketException", e);
				throw new VPosException(e.getMessage());				
			}
			
			try{
				// A SocketException is only logged, so respMessage is not assigned by this call
				// and the flow reaches the empty-reply branch unless respMessage already holds a
				// value.
				respMessage = socket.enviarMensaje(reqMessage);
			}catch (SocketException e){  
				log.error("enviar: SocketException", e);							
				if("HA".equals(e.getMessage())){ 
					//eliminar la marca
					this.eliminarMarca();
				}
			}
		
				if(respMessage != null){				
					mensajeIso.getResponse(respMessage);
								
					//verificar logon
					if(mensajeIso.getIsoCmd().getInt("forcedlogon") == 1){
						ConfiguracionLogon.iniConfLogon("todas");
					}
				
					// The reply's code, sequence and vtId are checked together. A false result
					// prints an error voucher and sends a reversal instead of storing reply data.
					boolean aceptado = evaluarRespuestaTransaccion(
							mensajeIso.getRespCode(), mensajeIso.getSecuencia(),
							mensajeIso.getVtId());

					if (!aceptado) {

						voucherError(1, true);  //el tipo de txn La fijamos Error y , si se imprime o no
						try {
							// The code is EE when the reversal was sent and EC when it was not.
							// Exceptions here are only logged, and the method returns normally.
							boolean enviado = enviarReverso();
							if (enviado) {
								datosPresidents.setCodRespuesta("EE");
							} else {
								datosPresidents.setCodRespuesta("EC");
							}
							datosPresidents.setMensajeRespuesta(TablaMensajes
									.getTextError(datosPresidents.getCodRespuesta()));
						} catch (Exception e) {
							log.error(e);
						}
						return;
					}else{
						datosPresidents.setCodRespuesta(mensajeIso.getRespCode());				
						if (mensajeIso.getDescRespuesta().trim().length() > 0) {
							datosPresidents.setMensajeRespuesta((mensajeIso.getDescRespuesta()).trim());
						} else {
							datosPresidents.setMensajeRespuesta(TablaMensajes
									.getTextError(datosPresidents.getCodRespuesta())); // aveces no trae descripcion
						}

						// The 8-character date and 6-character time are joined into one
						// 14-character string, parsed, and then reformatted separately for the
						// bean.
						Date date = Util.stringToDate(mensajeIso.getFecha()+ mensajeIso.getHora(), "yyyyMMddHHmmss");
						datosPresidents.setFechaMs(RegistroControlBean.formatoFecha.format(date));
						datosPresidents.setHoraMs(RegistroControlBean.formatoHora.format(date));
						datosPresidents.setTerminal(mensajeIso.getTerminal());
						datosPresidents.setAfiliacion(mensajeIso.getAfiliacion());
						datosPresidents.setAuthId(mensajeIso.getAuthid());
						datosPresidents.setLote(mensajeIso.getBatchNum());
						datosPresidents.setAuthName(mensajeIso.getAcquirer());
						
						// An acquirer value of "0" skips the code and name lookups.
						if(!datosPresidents.getAuthName().equals("0")){
							datosPresidents.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosPresidents.getAuthName()));
							datosPresidents.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosPresidents.getCodigoAdquiriente()));
						}
						
						// If the foreign amount cannot be parsed, it stays 0.0.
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
						
						
						voucher = mensajeIso.getVoucher();
						// Only the value 1 selects a customer-only voucher.
						soloVoucherCliente = mensajeIso.getSoloVoucherCliente() == 1;

						// Only "00" marks the transaction approved, records its amount and prints
						// the normal voucher. Any other accepted code prints an error voucher with
						// that code.
						if (datosPresidents.getCodRespuesta().equals("00")) {
							transaccionAprobada = true;
							this.registrarMontoTxn();
							voucher();
						}else {
							voucherError(1, true, datosPresidents.getCodRespuesta());
						}

						// With "HB" the mark is kept. Otherwise vtId is refreshed from the reply
						// before the mark is removed.
						if (!mensajeIso.getRespCode().equals("HB")) {
							vtId = mensajeIso.getVtId();
							eliminarMarca();
						}
						
					}
				
				}else{

					//Respuesta vacia del host
					log.error("postEnvio: respMessage vacio");

					// An empty reply follows the same voucher and reversal path. If the reversal
					// throws, the code becomes VS, and that exception reaches the outer catch.
					try {
						voucherError(1, true);
						boolean enviado = enviarReverso();
						if (enviado) {
							datosPresidents.setCodRespuesta("EE");
						} else {
							datosPresidents.setCodRespuesta("EC");
						}
						datosPresidents.setMensajeRespuesta(TablaMensajes
								.getTextError(datosPresidents.getCodRespuesta()));
					} catch (VPosException e) {
						log.error("postEnvio: VPosException", e);
						datosPresidents.setCodRespuesta("VS");
						throw new VPosException("VS");
					}
				}
		} catch (VPosException e) {
			// Any VPosException, including EH, VS and marking errors, may produce an error voucher
			// whose receipt and file path are stored in the bean. The original exception is then
			// rethrown.
			log.error("procesar: VPosException", e);
			if (generaVoucher(e.getMessage())) {
				voucherError(0, false, e.getMessage());
				datosPresidents.setReciboComercio(reciboComercio);
				datosPresidents.setPathVoucher(getFileVoucher());
			}
			throw e;
		} finally {
			try {
				// The socket is always closed. A close failure is only logged.
				socket.closeSocket();
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}
		}
	}
	
	/*Registra el Monto de Compra*/
	@Override
	public void registrarMontoTxn()throws VPosException{
		// data is shared by both amount conversions, so a failed second format leaves the purchase
		// amount string in montoDescuento.
		String data = "";
		registroControlBean.setTransCode(159);
		registroControlBean.setAdquiriente(sistConfiguracion.getAcronimoAdquiriente(datosPresidents.getAuthName()));
		registroControlBean.setCardName("BANPLUS PAY");
		
		DecimalFormat df = null;
		try{
			df = (DecimalFormat)ConfiguracionVP.getFormatoMontoDec().clone();
			data = df.format(datosPresidents.getMontoCompra());
			// The decimal comma is turned into a point, so "12,50" becomes "12.50".
			data = data.replace(',', '.');
		}catch(Exception e){}
		
		registroControlBean.setMontoTransaccion(data);
		// The record reuses its fields: tipoTarjeta holds the currency code, nombre holds the
		// currency description and montoDescuento holds the foreign amount.
		registroControlBean.setTipoTarjeta(datosPresidents.getTipoMoneda()+"");
		registroControlBean.setNombre(datosPresidents.getDescrMoneda());		
		
		try{
			df = (DecimalFormat)ConfiguracionVP.getFormatoMontoDec().clone();
			data = df.format(datosPresidents.getMontoDivisa());
			data = data.replace(',', '.');
		}catch(Exception e){}
		registroControlBean.setMontoDescuento(data);
		
		registroControlBean.setMode(datosPresidents.getModoCaptura()+"");
		// The parent method is called only after every record field is filled.
		super.registrarMontoTxn();
	}//registrarMontoTxn


}
