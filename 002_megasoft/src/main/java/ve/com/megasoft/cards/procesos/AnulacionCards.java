/*
 * Voids a card transaction on the host, using the message, socket and sequence state inherited
 * from AbstractProceso. The constructor saves the caller's trans code as the payment mode and then
 * replaces it with 163. enviarTrxHost builds the ISO request, writes a reversal mark and sends the
 * request. A reply is evaluated, copied into datosCards and printed as a voucher, and then the
 * mark is deleted. With no reply, a reversal is sent instead. Any VPosException may produce an
 * error voucher before it is rethrown, and the socket is closed last.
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
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class AnulacionCards extends AbstractProceso {

	private final static Logger log = LogManager.getLogger(AnulacionCards.class);

	public AnulacionCards(ConfiguracionVP sistConfiguracion, Banda banda, DatosCards datosCards) throws VPosException {
		super(sistConfiguracion, banda, datosCards);
		transCode = 163;
		tipoTxn = "80";			// Tipo de transaccion
		descTxn = "Anulacion";	// Descripcion de la transaccion
		vtId = datosCards.getVtId();
		// The incoming trans code is saved as modoPago before it is overwritten, so these two
		// lines must stay in this order; swapped, modoPago would get 163.
		datosCards.setModoPago(datosCards.getTransCode());
		datosCards.setTransCode(163);
	}

	@Override
	public void enviarTrxHost() throws VPosException {
		try {
			try {
				instanciarISO();
			} catch(Exception e) {
	            log.error("",e);
	            throw new VPosException("EH"); // Error en el objeto de configuracion
			}
			try {
				// The sequence is stored in datosCards as well as in numSeq, so the caller sees
				// the number that is sent in the SeqNum field.
				numSeq = obtenerSecuencia(vtId, 0);
				datosCards.setNumSeq(numSeq);
			} catch (Exception e) {
				log.error("",e);
		    	throw new VPosException("EH");
			}

			iso = mensajeIso.getIsoCmd();
			iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, 
					sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
			iso.addField("CID", datosCards.getCedulaIdentidad());

			// Modes "0", "8" and "5" send raw track data in field 35. Field 45 carries track 1
			// unless track 1 is "0", in which case bit 45 is cleared so that field is not sent.
			// Any other mode sends the PAN and expiry in fields 2 and 14, and bits 35 and 45 are
			// cleared.
			if ((mode.equals("0") || mode.equals("8") || mode.equals("5"))){
				iso.addField("b035", banda.getTrack2());
				if( banda.getTrack1().equals("0") ){
					iso.addField("PrimaryBitmap",XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
				} else {
					iso.addField("b045", banda.getTrack1());
				}
			}else{
				// Track2 contiene el PAN y la fecha de vencimiento separados por '_'
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 2));
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 14));
				iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 35));
				iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
				// For example, track 2 "1234_5678" gives b002 "1234" and b014 "5678". Without a
				// '_', indexOf returns -1 and substring throws StringIndexOutOfBoundsException,
				// which the VPosException handler below does not catch.
				iso.addField("b002", banda.getTrack2().substring(0,  banda.getTrack2().indexOf('_')));
				iso.addField("b014", banda.getTrack2().substring(banda.getTrack2().indexOf('_')+1));
			}

			// Bit 52 and the PIN block are added together, and only when a PIN block exists, so
			// the bitmap never announces an absent field.
			if ( datosCards.getPinBlock().length() > 0 ) {
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 52));
				iso.addField("b052", datosCards.getPinBlock());
			}
			if ( banda.getTipoTarjeta() == 'Z' ) {
				iso.addField("authname", "P-Ticket");
			}
			if ( banda.getPinpadSerial().length() > 0 ) {
				// Each private-bitmap bit (43, 44) is set only together with its value, and only
				// when the pinpad supplied that value.
				iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 43));
				iso.addField("SerialElectronico", banda.getPinpadSerial());
			}
			if ( banda.getPinpadAppl().length() > 0 ) {
				iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 44));
				iso.addField("versionAppPOS", banda.getPinpadAppl());
			}
            	
			iso.addField("SeqNumX", datosCards.getNumSeqX());
                
			try{
				// The processing code is the type followed by four zeros: "80" gives "800000".
				iso.addField("Ib003", tipoTxn+"0000");
				iso.addField("SeqNum", numSeq);
				iso.addField("Ib022", datosCards.getModoCaptura());
				iso.addField("vtId", datosCards.getVtId());
				iso.addField("CVV2","000");

				// The filled command must be put back into mensajeIso before getRequest, because
				// the request is built from the command mensajeIso holds.
				mensajeIso.setIsoCmd(iso);
				reqMessage = mensajeIso.getRequest();
			} catch (Exception e) {
				log.error("",e);
		    	throw new VPosException("EH");
			}

			try {
				// The mark is written before sending, so a reversal can still be issued if the
				// reply never arrives. If writing the mark fails, the exception's message becomes
				// the error code.
				crearMarca();
			} catch (Exception e) {
				log.error("enviar: SocketException",e);
				throw new VPosException(e.getMessage());		
			}
			// A SocketException is only logged here. If respMessage stays null, the else branch
			// sends a reversal. On "HA" the mark is deleted first.
			try {
				//enviar mensaje y respuesta del host
				respMessage = socket.enviarMensaje(reqMessage);
			}  catch (SocketException e) {
				log.error("enviar: SocketException",e);
				if("HA".equals(e.getMessage())){
					// Borrar marca de reverso
					eliminarMarca();
				}
			}
			if (respMessage != null) {
				mensajeIso.getResponse(respMessage);
				// A forcedlogon value of 1 in the reply reloads the logon configuration for
				// "todas" before the answer is evaluated.
				if (mensajeIso.getIsoCmd().getInt("forcedlogon") == 1){
					ConfiguracionLogon.iniConfLogon("todas");
				}
				// Evaluar respuesta
				boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(),mensajeIso.getSecuencia(), mensajeIso.getVtId());
	            // On a rejected reply the error voucher is printed and a reversal is sent. The
	            // code becomes "EE" if it was sent and "EC" if not, the method returns and the
	            // mark is kept. An exception from the reversal sets the code "VS".
	            if ( !aceptado ) {
	                voucherError(1,true);
	                try {
	                    boolean enviado = enviarReverso();
	                    if (enviado) {
	                        datosCards.setCodRespuesta("EE");
	                    } else {
	                        datosCards.setCodRespuesta("EC");
	                    }
	                    datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
	                } catch ( Exception e) {
	                    e.printStackTrace();
	                    datosCards.setCodRespuesta("VS");
	                    datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
	                }
	                return;
	            }
				datosCards.setCodRespuesta(mensajeIso.getRespCode());
				respCode = mensajeIso.getRespCode();

				// The host's own text is preferred, and the message table is used only when the
				// host sent a blank description.
				if ( mensajeIso.getDescRespuesta().trim().length() > 0 ) {
					datosCards.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
				} else {
					datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
				}

				// The host's date and time strings are joined and parsed as yyyyMMddHHmmss, so
				// together they must form that 14-character layout.
				Date date = Util.stringToDate(mensajeIso.getFecha()+mensajeIso.getHora(), "yyyyMMddHHmmss");
				datosCards.setFechaMs(RegistroControlBean.formatoFecha.format(date));
				datosCards.setHoraMs(RegistroControlBean.formatoHora.format(date));
				datosCards.setTerminal(mensajeIso.getTerminal());
				datosCards.setAfiliacion(mensajeIso.getAfiliacion());
				datosCards.setCardName(mensajeIso.getCardName());
				datosCards.setAuthId(mensajeIso.getAuthid());
				

				// Obtener lote de la respuesta del host
				datosCards.setLote(mensajeIso.getBatchNum());

	            datosCards.setAuthName(mensajeIso.getAcquirer());
	            // An acquirer of "0" skips the lookup, so the acquirer code and name keep their
	            // earlier values.
	            if ( ! datosCards.getAuthName().equals("0")) {
	                datosCards.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosCards.getAuthName()));
	                datosCards.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosCards.getCodigoAdquiriente()));
	            }

				voucher = mensajeIso.getVoucher();
				soloVoucherCliente = (mensajeIso.getSoloVoucherCliente() == 1);

				// Only "00" counts as approval: it records the amounts and prints the normal
				// voucher. Any other accepted code prints an error voucher carrying that code.
				if ( datosCards.getCodRespuesta().equals("00") ) {
					// registrar montos
					transaccionAprobada = true;
					registrarMontoTxn();
					voucher(true);
				} else {
					voucherError(1, true,datosCards.getCodRespuesta());
				}
				vtId=mensajeIso.getVtId();
				// The mark is deleted only after a reply has been fully processed. The
				// rejected-reply path returns earlier and keeps it.
				eliminarMarca();
			}else{
				log.error("postEnvio: respMessage vacio");
				// No reply: a reversal is attempted, its outcome is recorded as "EE" or "EC", and
				// an error voucher is printed. A VPosException from the reversal becomes "VS" and
				// reaches the outer handler.
				try {
					boolean enviado = enviarReverso();
					if ( enviado ) {
						datosCards.setCodRespuesta("EE");
					} else {
						datosCards.setCodRespuesta("EC");
					}
					// Voucher Alternativo
					voucherError(1,true);
				}catch (VPosException e) {
					log.error("postEnvio: VPosException", e);
					datosCards.setCodRespuesta("VS");
					throw new VPosException("VS");
				}
			}
		} catch (VPosException e) {
			log.error("procesar: VPosException", e);
			// Whether an error voucher is printed depends on generaVoucher for the error code.
			// Either way, the exception is rethrown to the caller.
			if (generaVoucher(e.getMessage())) {
				voucherError(0, false,
						e.getMessage());
				datosCards.setReciboComercio(reciboComercio);
				datosCards.setPathVoucher(getFileVoucher());
			}
			throw e;
		}finally {
			// The socket is closed on every path. A failed close is only logged, so it does not
			// replace the outcome.
			try {
				socket.closeSocket();

			} catch (SocketException e) {
				log.error("procesar: finally SocketException",e); // socket no cerrado
			}
		}
	}
}
