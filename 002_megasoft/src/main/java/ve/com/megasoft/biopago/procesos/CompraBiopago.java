/*
 * Sends a Biopago purchase-style request with transaction code 199 and type 47, then records the
 * host reply as receipt data and a voucher path. enviarTrxHost clears pending reversals and
 * advices, builds the ISO fields from dataCMDBiopago, transmits them through enviar, and
 * interprets the answer in postEnvio. These methods share the inherited fields iso, reqMessage,
 * respMessage, mensajeIso and datosTxn, so they depend on running in that order. Failures surface
 * as VPosException codes, optionally with an error voucher, and the socket is closed on every
 * path.
 */
package ve.com.megasoft.biopago.procesos;

import java.net.SocketException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.biopago.conf.ConfiguracionBioPago;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

import xmlIso.XMLMessage;

public class CompraBiopago extends AbstractProceso{
	
	private static final Logger log = LogManager.getLogger(CompraBiopago.class);
	
	public CompraBiopago(ConfiguracionVP sistConfiguracion,
			DataCMDBiopago dataCMDBiopago) throws VPosException {
		super(sistConfiguracion, dataCMDBiopago);
		transCode = 199;
		tipoTxn = "47";
		descTxn = "";
	}
		
	/**
	 * The result is either a completed datosTxn with its voucher name, or a VPosException carrying
	 * a code such as EH, VS, EE, VR or EC.
	 */
	@Override
	public void enviarTrxHost() throws VPosException {
		
		try {
			// If settling earlier work fails, no new request is sent. An error voucher is produced
			// only for codes that generaVoucher accepts.
			reversarPrevia();
			sendPendingAdvice();
		} catch (VPosException e) {
			log.error("error", e);
			if (generaVoucher(e.getMessage())) {
				voucherError(0, false, e.getMessage());
				dataCMDBiopago.setPathVoucher(getFileVoucher());
			}
			throw e;
		}
	
		try {
			
			try {
				// Errors creating the message and errors adding fields both map to EH, so the
				// cause is found only in the log.
				instanciarISO();
			} catch (Exception e1) {
				log.error("", e1);
				throw new VPosException("EH");
			}

			numSeq = obtenerSecuencia(vtId, 0);

			iso = mensajeIso.getIsoCmd();

			iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
					sistConfiguracion.getRutaConf(),
					ConfiguracionVP.getVersionApp());
			
			//datos de la transaccion BIOPAGO
			try {
				// tipoTxn 47 plus four zeros gives processing code 470000.
				iso.addField("Ib003", tipoTxn+"0000");
				iso.addField("b004", Conversion.formatMontoEntero(dataCMDBiopago.getMontoTransaccion()));
				iso.addField("SeqNum", numSeq);
				iso.addField("Ib022", "2");
				iso.addField("PrimaryBitmap", 
						XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 32));
				iso.addField("AcqCode", dataCMDBiopago.getAcqCode().intValue()+"");
				iso.addField("PrimaryBitmap", 
						XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 37));
				iso.addField("b037", dataCMDBiopago.getNumeroSTN());
				iso.addField("vtId", vtId);
				
				/************************************************/
				/*Removemos campos especificos que no se usan*/
				iso.addField("PrimaryBitmap", 
						XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 23));
				iso.addField("PrimaryBitmap", 
						XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 35));
				iso.addField("PrimaryBitmap", 
						XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 38));
				iso.addField("PrimaryBitmap", 
						XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 55));
				/************************************************/
				
				//tags biopago
				iso.addField("CID", dataCMDBiopago.getCedulaRIF());
				// Six-character account field. tipoCuenta 3 gives 003000, and tipoCuenta 10 gives
				// 001000.
				iso.addField("OriginalIb003", "00"+dataCMDBiopago.getTipoCuenta()+(dataCMDBiopago.getTipoCuenta()>9?"00":"000"));				
				
				// Field 39 is sent only when the Biopago result is not 00, with the BIO text
				// removed. For example, BIO51 becomes 51.
				if (!dataCMDBiopago.getCodRespuestaBIO().equals("00")){
					iso.addField("PrimaryBitmap", 
							XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 39));
					iso.addField("b039", dataCMDBiopago.getCodRespuestaBIO().replace("BIO", ""));
				}
				
				// The donation amount is included only when it is greater than zero, which
				// requires primary bit 58 and private bit 4.
				if (dataCMDBiopago.getMontoDonacion() > 0){
					iso.addField("PrimaryBitmap", 
							XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 58));
					iso.addField("requestPrivateBmp2",
							XMLMessage.addBitmapField(iso.getString("requestPrivateBmp2"), 4));
					iso.addField("MontoDonacion", Conversion.formatMontoEntero(dataCMDBiopago.getMontoDonacion()));
				}

				// The updated field set is stored before getRequest, so the request text reflects
				// every field set above.
				mensajeIso.setIsoCmd(iso);
				reqMessage = mensajeIso.getRequest();
			} catch (Exception e) {
				log.error("", e);
				throw new VPosException("EH");
			}

			/********* ENVIAR **********/
			try {
				enviar();
			} finally {
				// Called in a finally block so the reply sequence and terminal are checked even
				// when enviar fails.
				evaluarRespuestaSeqNumVtId(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId());
			}
			/***************************/
			
			//metodo encargado de procesar el mensaje de respuesta
			postEnvio();

		} catch (VPosException e) {
			log.error("procesar: VPosException", e);
			if (generaVoucher(e.getMessage())) {
				voucherError(0, false, e.getMessage());
				dataCMDBiopago.setPathVoucher(getFileVoucher());
			}

			throw e;
		} finally {
			try {
				// The socket is closed on every exit; a close failure is only logged.
				socket.closeSocket();
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}
			
			// obtengo el path del voucher y se agrega al datostxn
			datosTxn.setNombreVoucher(dataCMDBiopago.getPathVoucher());
		}

	}

	/**
	 * A marca is created before the socket call. A reply is parsed only when it is not null. Any
	 * exception is tracked as VS and rethrown as VS, and the marca is deleted only for an HA
	 * failure. In every case, a forcedlogon value of 1 in the ISO command reruns
	 * ConfiguracionLogon.iniConfLogon("todas").
	 */
	@Override
	protected void enviar() throws VPosException {
		crearMarca();
		try {
			respMessage = socket.enviarMensaje(reqMessage);
			if (respMessage != null) {
				mensajeIso.getResponse(respMessage);				
			}
		} catch (Exception e) {
			log.error("enviar: SocketException", e);
			// elimino la marca si el error es HA
			if ("HA".equals(e.getMessage())) {
				eliminarMarca();
			}
			// "0" indica que no se pudo determinar codigo de respuesta porque no existio hilo resp
			tracker.trackerFin(transCode, "VS", "0", vtId);
			throw new VPosException("VS");
		}finally{
			// procesar forcedLogon
			if(mensajeIso.getIsoCmd().getInt("forcedlogon")==1){
				ConfiguracionLogon.iniConfLogon("todas");
			}
		}

	}	

	/**
	 * Handles three cases: no reply with a nonzero getCodigo(vtId) triggers a reversal, a reply
	 * fills datosTxn, and no reply with getCodigo zero throws the response code from mensajeIso.
	 */
	@Override
	protected void postEnvio() throws VPosException {
		Exception exc = null;
			
		// evaluo tipo de error
		if (respMessage == null && sistConfiguracion.getCodigo(vtId) != 0) {
			// Without a reply the outcome is uncertain, so enviarReverso is called. A true result
			// yields EE and false yields VR, and the catch passes the same code on.
			log.error("postEnvio: respMessage vacio");
			
			//no hubo respuesta de socket envia estado VA
			tracker.trackerFin(transCode, "VA", "0", vtId);
			try {
				if (enviarReverso()) {
					log.error("postEnvio: enviarReverso");
					throw new VPosException("EE");
				} else {
					log.error("postEnvio: enviarReverso = false");
					throw new VPosException("VR");
				}
			} catch (VPosException e) {
				log.error("postEnvio: SocketException", e);
				throw new VPosException(e.getMessage());
			}
		} else {
			if (respMessage != null) {
				// se coloca mensaje exitoso en el tracker
				tracker.trackerFin(transCode, mensajeIso.getRespCode(), "", vtId);
				
				respCode = mensajeIso.getRespCode();

				descripcionRespuesta = obtenerDescripcion(respCode,
						mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta());

				datosTxn.setCodRespuesta(respCode);
				datosTxn.setMensajeRespuesta(descripcionRespuesta);
				datosTxn.setNumSeq(numSeq);
				datosTxn.setTerminalVirtual(vtId);
				datosTxn.setTipoProducto(ConfiguracionBioPago.getCardNameBiopago());
				datosTxn.setTipoCuenta(dataCMDBiopago.getTipoCuenta()+"");
				datosTxn.setTipoTransaccion(Integer.toString(transCode));
				datosTxn.setTipoTarjeta(ConfiguracionBioPago.getTrxExternaTipoTarjeta(datosTxn.getTipoCuenta()).charAt(0));
				datosTxn.setCedula(dataCMDBiopago.getCedulaRIF());
				
				datosTxn.setMontoTransaccion(Conversion.formatMontoString(dataCMDBiopago.getMontoTransaccion()));
				datosTxn.setMontoDonativo(Conversion.formatMontoString(dataCMDBiopago.getMontoDonacion()));
				datosTxn.setMontoServiciosOLB(Conversion.formatMontoString(dataCMDBiopago.getMontoServicios()));
				
				
				// Host details such as date, time, authorization id, reference and batch are
				// copied only after evaluarRespuestaTransaccion accepts the reply.
				if (evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso
						.getSecuencia(), mensajeIso.getVtId())) {
					
					datosTxn.setFechaTransaccion(mensajeIso.getFecha());
					datosTxn.setHoraTransaccion(mensajeIso.getHora());
					datosTxn.setAuthId(mensajeIso.getAuthid());
					datosTxn.setNumeroReferencia(mensajeIso.getReferencia());
					datosTxn.setTid(mensajeIso.getTerminal());
					datosTxn.setCodigoAfiliacion(mensajeIso.getAfiliacion());
					datosTxn.setNumeroLote(mensajeIso.getBatchNum());
					datosTxn.setNombreAutorizador(mensajeIso.getAcquirer());
					// When the acquirer is 0, the lookups of acquirer code and name are skipped.
					if (!datosTxn.getNombreAutorizador().equals("0")) {
						datosTxn
								.setCodigoAdquiriente(sistConfiguracion
										.getCodigoAdquiriente(datosTxn
												.getNombreAutorizador()));
						datosTxn
								.setNombreAdquiriente(sistConfiguracion
										.getNombreAdquiriente(datosTxn
												.getCodigoAdquiriente()));
					}

					datosTxn.setCopiaVoucher(mensajeIso
							.getSoloVoucherCliente() == 1 ? true : false);
					voucher = mensajeIso.getVoucher();

					// caso transaccion aprobada: respCode igual al codigo de respuesta BIO
					if (mensajeIso.getRespCode().equals(dataCMDBiopago.getCodRespuestaBIO())) {// transaccion aprobada

						// Here approval means the host response code equals the Biopago result
						// code sent in the request, not a fixed 00. The amount is registered, the
						// marca deleted, and the voucher written.
						transaccionAprobada = true;
						
						registrarMontoTxn();

						// elimino la marca
						eliminarMarca();

						voucher();								
						dataCMDBiopago.setPathVoucher(getFileVoucher());
					
					} else {

						// elimino la marca
						eliminarMarca();
						// A mismatched code counts as a decline. The marca is deleted and an error
						// voucher is produced, with no reversal.
						log.info("postEnvio: Marca Eliminada (" + authId + ")" + ". Previo a voucher");
						
						voucherError(1, true);
						dataCMDBiopago.setPathVoucher(getFileVoucher());

					}

				} else { // transaccion fallo
					log.error("postEnvio: transaccion rechazada");						
					//obtengo el voucher en caso de que exista para la transaccion que fallo
					if(mensajeIso.getVoucher().length() > 0)
						voucher = mensajeIso.getVoucher();
					
					// On a rejected reply, any voucher text returned is kept for the error
					// voucher, then a reversal is requested. Success gives EE, and failure gives
					// EC.
					try {						
						voucherError(1, true);
						dataCMDBiopago.setPathVoucher(getFileVoucher());
						if (enviarReverso()) {
							throw new VPosException("EE");
						} else {
							throw new VPosException("EC");
						}
					} catch (VPosException e) {
						log.error("error", e);
						throw new VPosException(e.getMessage());
					}
				}

			} else {
				log.error("postEnvio: no existio comunicación con una transaccion EMV");
				throw new VPosException(mensajeIso.getRespCode());
			}
		}
	}
}
