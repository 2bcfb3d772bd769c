/*
 * Runs an annulment of an earlier Presidents transaction with the host, using transaction code 161
 * and type "02". enviarTrxHost builds an ISO request that carries a new sequence plus the original
 * one from getNumSeqX. It sets a state mark with crearMarca before sending and removes it once a
 * response is handled. A rejected or missing response triggers a reversal that ends as EE, EC or
 * VS. An accepted response fills datosPresidents and, on "00", records the control entry and
 * builds receipts; the socket is closed in the finally block.
 */
package ve.com.megasoft.presidents.procesos;

import java.net.SocketException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.util.Util;

public class AnulacionPresidents extends AbstractProceso
{
	private static final Logger log = LogManager.getLogger(AnulacionPresidents.class);
	/**
	 * Keeps the caller's registroControlBean in place of the base class's new one, so values
	 * already set on it come from the caller. One such value is the sequence that
	 * registrarMontoTxn reads as the original.
	 */
	public AnulacionPresidents(ConfiguracionVP sistConfiguracion, DatosPresidents datosPresidents , RegistroControlBean registroControlBean) throws VPosException {
    	
		super(sistConfiguracion,datosPresidents);
		
		this.transCode = transCode161;
		this.tipoTxn = "02";
        this.descTxn = "";
        vtId=datosPresidents.getVtId();
        this.registroControlBean=registroControlBean;
            
    }
		
	@Override
	public void enviarTrxHost() throws VPosException {

		boolean terminado = false;
		try {
			try {
				// Any failure while creating the ISO helpers is reported as "EH".
				instanciarISO();
			} catch (Exception e) {
				log.error( "", e);
				throw new VPosException("EH");
			}

			

			
			// A new sequence is taken for vtId; the sequence of the transaction being annulled
			// travels separately in SeqNumX.
			numSeq = obtenerSecuencia(vtId, 0);

			
			iso = mensajeIso.getIsoCmd();
			iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Anulacion", sistConfiguracion.getRutaConf(),
					ConfiguracionVP.getVersionApp());
			int seqOrig = datosPresidents.getNumSeqX();

			try {
				
				iso.addField("SeqNum", numSeq);
				iso.addField("vtid", vtId);
				// The type is followed by four zeros, so "02" gives "020000".
				iso.addField("Ib003", tipoTxn + "0000");
				iso.addField("SeqNumX", seqOrig);
				
				mensajeIso.setIsoCmd(iso);
				reqMessage = mensajeIso.getRequest();
			} catch (Exception e) {
				log.error( "", e);
				throw new VPosException("EH");
			}
			
			// Se guarda el estado de la transaccion
			try {
				// The mark is written before sending. If writing it fails, the annulment stops
				// before any message is sent.
				crearMarca();
			} catch (Exception e) {
				
				log.error( "enviar: SocketException", e);
				throw new VPosException(e.getMessage());
			}
			
			try{
				// A SocketException is logged and not rethrown; on "HA" the mark is removed first.
				respMessage = socket.enviarMensaje(reqMessage);
			}catch(SocketException e ){
				log.error( "enviar: SocketException", e );
				if("HA".equals(e.getMessage()))
					eliminarMarca();
			}
			
			if (respMessage != null) {
			
				mensajeIso.getResponse(respMessage);
				
				// A forcedlogon value of 1 reloads the logon configuration for "todas" before the
				// response is evaluated.
				if (mensajeIso.getIsoCmd().getInt("forcedlogon") == 1) {					
					ConfiguracionLogon.iniConfLogon("todas");					
				}
				
				// The check takes the response code, sequence and vtId. A rejection builds an
				// error receipt and sends a reversal. The final code is EE if the reversal was
				// sent, EC if not, or VS if sending threw, and processing stops.
				boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(),mensajeIso.getVtId());
				
				
				if (!aceptado) {//Se genera reverso
					voucherError(1, true);
					try {

						boolean enviado = enviarReverso();
						if (enviado)
						{
							datosPresidents.setCodRespuesta("EE");
						}
						else
						{
							//Si se autorizo pero no se pudo enviar el reverso
							datosPresidents.setCodRespuesta("EC");
							
						}	
						//Se setea la descripcion del respCode asociado al reverso
						datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(datosPresidents.getCodRespuesta()));
						

					} catch (Exception e) {
						// A failed reversal here ends as "VS", as in the no-response path.
						log.error( "postEnvio: Exception", e);
						datosPresidents.setCodRespuesta("VS");
						throw new VPosException("VS");
					}
					// terminado is set before returning so that a socket close failure in finally
					// can still raise "HA".
					terminado = true;
					return;

				}

				// The host's description is used when it is not blank; otherwise the table text
				// for the code is used.
				datosPresidents.setCodRespuesta(mensajeIso.getRespCode());
				if(mensajeIso.getDescRespuesta().trim().length()>0)
					datosPresidents.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
				else
					datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(datosPresidents.getCodRespuesta()));
				
				
				//Se procesa  la respuesta del autorizador
				datosPresidents.setNumSeq(Integer.parseInt(mensajeIso.getSecuencia()));
				// The host date and time are joined, parsed as yyyyMMddHHmmss and reformatted with
				// the control bean's formats.
				Date date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");						
				datosPresidents.setFechaMs(RegistroControlBean.formatoFecha.format(date));
				datosPresidents.setHoraMs(RegistroControlBean.formatoHora.format(date));
				datosPresidents.setAuthName(mensajeIso.getAcquirer());
				datosPresidents.setTerminal(mensajeIso.getTerminal());
				datosPresidents.setAfiliacion(mensajeIso.getAfiliacion());
				datosPresidents.setAuthId(mensajeIso.getAuthid());
				datosPresidents.setLote(mensajeIso.getBatchNum());
				
				// An acquirer of "0" skips the lookup, so the acquirer code and name keep their
				// earlier values.
				if(!datosPresidents.getAuthName().equals("0")){
					datosPresidents.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosPresidents.getAuthName()));
					datosPresidents.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosPresidents.getCodigoAdquiriente()));
				}
				voucher = mensajeIso.getVoucher();
				soloVoucherCliente =(mensajeIso.getSoloVoucherCliente()==1);
				
				// Only "00" marks the transaction approved, records the control entry and builds
				// the normal receipts; any other code produces an error receipt.
				if (datosPresidents.getCodRespuesta().equals("00")) {
					// Se procesa la informacion si resultado es aprobado
					transaccionAprobada = true;
					registrarMontoTxn();	
					voucher(); // Se Genera el Voucher;
				}			
				else {// Se crea el voucher de error
					voucherError(1, true, datosPresidents.getCodRespuesta());
					
				}
				vtId = mensajeIso.getVtId();
				// The mark is removed only after a response has been fully handled.
				eliminarMarca();
				
			} else {
				
				// No response arrived, so a reversal is attempted with the same EE, EC and VS
				// outcomes as a rejection; only VPosException is caught here.
				log.error( "postEnvio: respMessage vacio");
				
				//Se genera reverso
				try {										
					voucherError(1, true);
					boolean enviado = enviarReverso();
					if (enviado)
						datosPresidents.setCodRespuesta("EE");
					else
					{
						//Si se autorizo pero no se pudo enviar el reverso
						datosPresidents.setCodRespuesta("EC");
					}	
					//Se setea la descripcion del respCode asociado al reverso
					datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(datosPresidents.getCodRespuesta()));

				} catch (VPosException e) {
					log.error( "postEnvio: VPosException", e);
					datosPresidents.setCodRespuesta("VS");
					throw new VPosException("VS");
				}
				
			}
			terminado = true;
		} catch (VPosException e) {
			log.error( "procesar: VPosException", e );
			// An error receipt is made only when generaVoucher accepts the error code, and the
			// exception is always rethrown.
			if (generaVoucher(e.getMessage())) {
				voucherError(0, false, e.getMessage());
			}
			throw e;		
		} finally {
			try {
				socket.closeSocket();
			} catch (SocketException e) {
				log.error( "procesar: finally SocketException", e );
				// A close failure throws "HA" only when the try block completed without an
				// approved transaction.
				if (terminado && !transaccionAprobada)
					throw new VPosException("HA");
			}
		}
	}
	@Override
	public void registrarMontoTxn() throws VPosException {
		
		// The entry is tagged with code 161 and payment mode 159. The original sequence is read
		// from the bean before super overwrites the bean's sequence with the one in
		// datosPresidents.
		registroControlBean.setTransCode(161);
		registroControlBean.setSecOrig(registroControlBean.getNumSeq());
		registroControlBean.setModoPago(159);
		
		super.registrarMontoTxn();
	}
	 
}
