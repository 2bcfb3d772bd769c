/*
 * Sends a prepaid card purchase (debit) to the host and records it locally. It follows the same
 * sequence as the other card processes: instantiate the ISO, get a sequence, fill the fields,
 * write a reversal mark, send, then evaluate the reply or reverse. Beyond that flow, it sends the
 * amount and account type and maps the reply's currency and foreign amount into datosCards.
 * registrarMontoTxn fills the control record with the masked PAN and formatted amounts before
 * delegating to the inherited implementation.
 */
package ve.com.megasoft.cards.procesos;

import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class CompraPrepagoCards extends AbstractProceso {

	private final static Logger log = LogManager.getLogger(CompraPrepagoCards.class);

	public CompraPrepagoCards(ConfiguracionVP sistConfiguracion, Banda banda, DatosCards datosCards) throws VPosException {
		super(sistConfiguracion, banda, datosCards);

		transCode = 180;
		tipoTxn = "12";			// Tipo de transaccion
		descTxn = "Debito";	// Descripcion de la transaccion
		vtId = datosCards.getVtId();
	}

	@Override
	public void enviarTrxHost() throws VPosException {
		try {

			try {
				instanciarISO();
			} catch(Exception e) {
	            log.error("", e);
	            throw new VPosException("EH"); // Error en el objeto de configuracion
			}

			try {
				numSeq = obtenerSecuencia(vtId, 0);
	            datosCards.setNumSeq(numSeq);
			} catch (Exception e) {
				log.error("", e);
		    	throw new VPosException("EH");
			}
	    	
			iso = mensajeIso.getIsoCmd();
			iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, 
					sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
			iso.addField("CID", datosCards.getCedulaIdentidad());

			DecimalFormat df = null;
			String dataMontoCompra = "";
			// The shared amount format is cloned before use, because a DecimalFormat is not safe
			// to share across threads. If formatting fails, b004 is sent as an empty string.
			try {
				df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
				dataMontoCompra = df.format(datosCards.getMontoCompra());
				dataMontoCompra = Conversion.formatMontoEntero(dataMontoCompra);
			} catch (Exception e) {

			}

			iso.addField("b004", dataMontoCompra);
            // Track 1 (field 45) is always dropped. Track 2 and the expiry from the card data are
            // sent in fields 35 and 14.
            iso.addField("PrimaryBitmap",XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
            iso.addField("b035", banda.getTrack2());
            iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 14));
			iso.addField("b014", banda.getFechaVenc());
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 52));
			iso.addField("b052", datosCards.getPinBlock());
			// Type 'Z' cards clear bit 52 again, so the PIN block set just above is not sent for
			// them.
			if ( banda.getTipoTarjeta() == 'Z' ) {
				iso.addField("PrimaryBitmap",XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 52));
				iso.addField("authname", "P-Ticket");
			}
			if ( banda.getPinpadSerial().length() > 0 ) {
				iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 43));
				iso.addField("SerialElectronico", banda.getPinpadSerial());
			}
			if ( banda.getPinpadAppl().length() > 0 ) {
				iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 44));
				iso.addField("versionAppPOS", banda.getPinpadAppl());
			}

			try{
				// The processing code keeps six characters for one- or two-character account
				// types. For example, "2" gives "12"+"2"+"000" = "122000", and "20" gives
				// "12"+"20"+"00" = "122000".
				iso.addField("Ib003", tipoTxn+datosCards.getTipoCuenta()+(datosCards.getTipoCuenta().length()>1?"00":"000"));
                iso.addField("SeqNum", numSeq);
             	// Field 22 is always sent, with entry mode "0".
             	iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
                iso.addField("Ib022", "0");
                iso.addField("vtId", datosCards.getVtId());
                iso.addField("CVV2","000");

                mensajeIso.setIsoCmd(iso);
                reqMessage = mensajeIso.getRequest();
			} catch (Exception e) {
				log.error("", e);
		    	throw new VPosException("EH");
			}

			try {
				crearMarca();
			} catch (Exception e) {
				log.error("enviar: SocketException",e);
				throw new VPosException(e.getMessage());		
			}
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
			// The reply is parsed only when present and when mensajeIso does not already hold
			// response code "HA". Otherwise the reversal branch runs.
			if (respMessage != null && !mensajeIso.getRespCode().equals("HA")) {
				mensajeIso.getResponse(respMessage);
				if (mensajeIso.getIsoCmd().getInt("forcedlogon") == 1){
					ConfiguracionLogon.iniConfLogon("todas");
				}
				// Evaluar respuesta
				boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(),mensajeIso.getSecuencia(), mensajeIso.getVtId());
	            // Unlike a no-reply case, a rejected reply keeps the mark. Here a failed reversal
	            // is raised as "VS" instead of being recorded silently.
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
	                    log.error("postEnvio: Exception", e);
	                    datosCards.setCodRespuesta("VS");
	                    throw new VPosException("VS");
	                }
	                return;
	            }
	            datosCards.setCodRespuesta(mensajeIso.getRespCode());

				if ( mensajeIso.getDescRespuesta().trim().length() > 0 ) {
					datosCards.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
				} else {
					datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
				}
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
	            if ( ! datosCards.getAuthName().equals("0")) {
	                datosCards.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosCards.getAuthName()));
	                datosCards.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosCards.getCodigoAdquiriente()));
	            }

	            // An unparseable foreign amount leaves 0.0, and that value is stored as the change
	            // amount (montoVuelto).
	            double mtoDivisa = 0.0;
	            try {
	            	mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
	            }
	            catch(Exception e) {
	            }
	            datosCards.setMontoVuelto(mtoDivisa);

				// A currency code that is not in the cards table leaves tipoMoneda unchanged,
				// while an empty code clears it.
				if ( !mensajeIso.getTipoMoneda().equals("") ) {
					if(ConfiguracionCards.getCodigoMonedaCards().containsKey(mensajeIso.getTipoMoneda())) {
						String codMoneda = ConfiguracionCards.getCodigoMonedaCards().get(mensajeIso.getTipoMoneda());
						datosCards.setTipoMoneda(codMoneda);
					}
				} else {
					datosCards.setTipoMoneda("");
				}

				voucher = mensajeIso.getVoucher();
				soloVoucherCliente = (mensajeIso.getSoloVoucherCliente() == 1);

				if ( datosCards.getCodRespuesta().equals("00") ) {
					// registrar montos
					transaccionAprobada = true;
		            registrarMontoTxn();
					voucher();
				} else {
					voucherError(1, true,datosCards.getCodRespuesta());
				}
				// The receipt and voucher path are copied for both approved and declined replies,
				// so the caller can print either one.
				datosCards.setReciboComercio(reciboComercio);
				datosCards.setPathVoucher(getFileVoucher());
				vtId=mensajeIso.getVtId();
				eliminarMarca();
			}else{
				log.error("postEnvio: respMessage vacio");
				try {
					// Here the error voucher is printed before the reversal, so it exists even if
					// the reversal throws.
					voucherError(1,true);
					boolean enviado = enviarReverso();
					if ( enviado ) {
						datosCards.setCodRespuesta("EE");
					} else {
						datosCards.setCodRespuesta("EC");
					}
					datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
				}catch (VPosException e) {
					log.error("postEnvio: VPosException", e);
					datosCards.setCodRespuesta("VS");
					throw new VPosException("VS");
				}
			}
		} catch (VPosException e) {
			log.error("procesar: VPosException", e);
			if (generaVoucher(e.getMessage())) {
				voucherError(0, false,
						e.getMessage());
				datosCards.setReciboComercio(reciboComercio);
				datosCards.setPathVoucher(getFileVoucher());
			}
			throw e;
		}finally {
			try {
				socket.closeSocket();

			} catch (SocketException e) {
				log.error("procesar: finally SocketException",e); // socket no cerrado
			}
		}
	}

	/**
	 * Fills the control record and then calls the inherited registration. Amounts use the decimal
	 * format with commas turned into dots: "1234,50" becomes "1234.50". If formatting throws, data
	 * keeps its previous value.
	 */
	@Override
	public void registrarMontoTxn() throws VPosException {
		String data = "";

		registroControlBean.setTransCode(180);
		registroControlBean.setAdquiriente(sistConfiguracion.getAcronimoAdquiriente(datosCards.getAuthName()));
		// ENMASCARAR LA TARJETA
		registroControlBean.setNumeroTarjetaEnmascarado(Encode.encode(banda.getPanEnmascarado()));
		
		DecimalFormat df = null;
		try {
			df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
			data = df.format(datosCards.getMontoCompra());
			data = data.replace(',', '.');
		} catch (Exception e) {

		}
		registroControlBean.setMontoTransaccion(data);

		registroControlBean.setCardName(datosCards.getCardName());

		registroControlBean.setNumeroTarjetaEnClaro(Encode.encode(banda.getPan()));
		registroControlBean.setTipoTarjeta(datosCards.getTipoTarjeta());
		registroControlBean.setNombrePrograma(datosCards.getDescrCuenta());
		registroControlBean.setTipoCuenta(datosCards.getTipoCuenta());
		try {
			df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
			data = df.format(datosCards.getMontoVuelto());
			data = data.replace(',', '.');
		} catch (Exception e) {
			
		}
		// The change amount derived from the host's foreign amount is stored in the record's
		// discount field.
		registroControlBean.setMontoDescuento(data);

		// The parent call runs last, so it sees every field set above.
		super.registrarMontoTxn();
	}
}
