/*
 * Clears pending work for one terminal against the host. First it reverses the transaction whose
 * original sequence is stored in configuration, then it sends any stored advice. procesar runs
 * both steps in that order, while procesarPayment runs only the reversal. Each step reads its
 * marker from ConfiguracionVP and returns early when nothing is waiting. It then builds an ISO
 * 8583 message from iso.xml, sends it on a new MerchantSocket, and clears the stored marks on a 00
 * answer. Callers read codRespuesta, reciboComercio and fileVoucher afterwards.
 */
package ve.com.megasoft.transaccion;

import b2b.platform.base.IsoCmdTransport;

import java.net.SocketException;
import java.util.Hashtable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Iso8583;
import ve.com.megasoft.comm.net.MerchantSocket;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.voucher.VoucherConstructor;

public class PendienteMS {
	private static final Logger log = LogManager.getLogger(PendienteMS.class);

	private ConfiguracionVP sistConfiguracion = null;


	/**
	 * Reassigned by each send step and closed in that step's finally block.
	 */
	private MerchantSocket socket = null;
	
	/**
	 * Stays null when no reversal was built. sendPendingAdvice checks this before producing a
	 * reversal voucher.
	 */
	private Iso8583 mensajeISOReverso;
	
	private IsoCmdTransport isoReverso;
	
	protected Iso8583 mensajeISOAdvice;
	
	protected IsoCmdTransport isoAdvice;

	private String vtId = null;
	
	/**
	 * Empty when everything succeeded. VR after a failed reversal, EL after a rejected advice. The
	 * advice step reads it to decide whether to clear the reversal marks.
	 */
	private String codRespuesta = "";
	
	private String reciboComercio = "";
	
	private String fileVoucher = "";

	public PendienteMS(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException {
		this.vtId = vtId;
		this.sistConfiguracion = sistConfiguracion;
	}
	
	/**
	 * Proceso de los pendientes
	 * 
	 * <OL>
	 * <LI>Llama al metodo enviarReverso</LI>
	 * <LI>Llama al metodo sendPendingAdvice</LI>
	 * </OL>
	 * 
	 * @throws VPosException
	 */
	public void procesar() throws VPosException {

		try {
			// The order matters: sendPendingAdvice reads the codRespuesta left by the reversal.
			enviarReverso();
			
			sendPendingAdvice();
		} catch (VPosException e) {
			log.error("error", e);
			throw e;

		}
	}
	
	public void procesarPayment() throws VPosException {

	try {
		enviarReverso();
		
	}
	catch (VPosException e) {
		log.error("error", e);
		throw e;

	}
}

	/**
	 * Funcion para enviar el reverso 
	 * 
	 * <OL>
	 * <LI>Crea mensaje iso reverso</LI>
	 * <LI>Llama al metodo obtenerSecuencia</LI>
	 * <LI>Agrega info del reverso al mensaje iso</LI>
	 * <LI>Envia reverso</LI>
	 * <LI>Evalua repuesta</LI>
	 * <LI>Valida repuesta</LI>
	 * <LI>Elimina marca de reverso</LI>
	 * </OL>
	 * 
	 * @throws VPosException
	 */
	private void enviarReverso() throws VPosException {
		log.info("Inicio de proceso de enviarReverso");
		
		int seqOrig = 0;
		
		try {
			// A stored value of 0 means no reversal is pending. A value that cannot be read as a
			// number ends in VS.
			seqOrig = Integer.parseInt(sistConfiguracion.getSeqnumberoriginal(this.vtId));
			if (seqOrig == 0)
				return;
		} catch (Exception e) {
			log.error("enviarReverso: SocketException", e);
			throw new VPosException("VS");
		}
		
		mensajeISOReverso = new Iso8583(sistConfiguracion.getRutaConf() + "iso.xml");

		byte[] reqReverso;
		byte[] respReverso = null;
		try {
			int secuencia = 0;
			try {
				// Type 1 also stores seq+1 through setSeqNumber for this terminal.
				secuencia = obtenerSecuencia(this.vtId, 1);
			} catch (VPosException e) {
				log.error("enviarReverso: VPosException a obtener secuencia", e);
				throw new VPosException("EB");
			}
			try {

					isoReverso = mensajeISOReverso.getIsoCmd();
					// Transcode 111 with processing code 040000. SeqNum is the new sequence, and
					// SeqNumX is the sequence of the transaction being reversed.
					isoReverso = mensajeISOReverso.agregarInfoTranscode(111, isoReverso, "Reverso",  sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
					isoReverso.addField("TPDU", sistConfiguracion.getTPDU());
					isoReverso.addField("Dest Add", sistConfiguracion.getDestino());
					isoReverso.addField("Org Add", sistConfiguracion.getOrigen());
					isoReverso.addField("Ib003", "040000");
					isoReverso.addField("SeqNum", secuencia);
					isoReverso.addField("SeqNumX", seqOrig);
					isoReverso.addField("VTID", this.vtId);
	
					mensajeISOReverso.setIsoCmd(isoReverso);
					reqReverso = mensajeISOReverso.getRequest();

			} catch (VPosException e) {
				log.error("enviarReverso: VPosException", e);
				throw new VPosException("VR");
			}

			try {
				respReverso = null;
				try {
					// A SocketException while connecting or sending is only logged. The response
					// stays null and is handled as no answer.
					socket = new MerchantSocket(sistConfiguracion.getHost(), sistConfiguracion.getPort(),
							sistConfiguracion.getConnectTimeout(), sistConfiguracion.isSSL());
					respReverso = socket.enviarMensaje(reqReverso);
				} catch (SocketException e) {
					log.error("enviar: SocketException", e);
				}
	
				// No answer builds a reversal error voucher, sets VR and returns without throwing,
				// so procesar still goes on to the advice. The marks stay stored.
				if (respReverso == null) {
					log.error("postEnvio: respReverso vacio");
					voucherErrorReverso();
					codRespuesta = "VR";
					return;
				}
				mensajeISOReverso.getResponse(respReverso);
				// A non-00 answer sets VR but keeps the marks and builds no voucher.
				if(!mensajeISOReverso.getRespCode().equals("00")) {
					log.error("Error de ejecucion");
					codRespuesta = "VR"; //codigo para notificar al POS de error de reverso
				}
				else
				{
					// Only a 00 answer clears codigo, seqNumber and seqnumberoriginal for this
					// terminal.
					sistConfiguracion.setCodigo(0, this.vtId);
					sistConfiguracion.setSeqNumber("", this.vtId);
					sistConfiguracion.setSeqnumberoriginal("", this.vtId);
					log.info("eliminarMarca: [" + mensajeISOReverso.getRespCode() + "],[" + mensajeISOReverso.getSecuencia() + "],[" + mensajeISOReverso.getVtId() + "]");
				}
			} catch (VPosException e) {
				// A failure while reading the answer is handled like no answer: voucher, VR, and
				// return.
				log.error("enviarReverso: VPosException", e);
				voucherErrorReverso();
				codRespuesta = "VR";
				return;
			} finally {
				try {
					// If closing fails, VR is thrown from the finally block, which replaces the
					// normal return.
					socket.closeSocket();
				} catch (SocketException e) {
					log.error("procesar: finally SocketException", e);
					throw new VPosException("VR");
				}
			}
		} finally {
			log.info("Final de proceso de enviarReverso");
		}
	}
	
	private void sendPendingAdvice() throws VPosException {
		Hashtable<String, String> advice = null;
		
		try {
			// A null table means no advice is waiting.
			advice = sistConfiguracion.getPendingAdvice(this.vtId);
			if (advice == null)
			{
				return;
			}
		} catch (Exception e) {
			log.fatal("sendPendingAdvice: Exception", e);
			throw new VPosException(e);
		}

		mensajeISOAdvice = new Iso8583(sistConfiguracion.getRutaConf() + "iso.xml");

		byte[] reqAdvice;
		byte[] respAdvice = null;
		try {
			int secuencia = 0;
			try {
				secuencia = obtenerSecuencia(this.vtId, 1);
			} catch (VPosException e) {
				log.error("enviarReverso: VPosException a obtener secuencia", e);
				throw new VPosException("EB");
			}
			try {

					isoAdvice = mensajeISOAdvice.getIsoCmd();
					if (advice.containsKey("positive"))
						isoAdvice = mensajeISOAdvice.agregarInfoTranscode(((advice.get("positive").equals("1")) ? 516 : 517), isoAdvice, "Advice",  sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
					else
						isoAdvice = mensajeISOAdvice.agregarInfoTranscode(518, isoAdvice, "Advice",  sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
					isoAdvice.addField("TPDU", sistConfiguracion.getTPDU());
					isoAdvice.addField("Dest Add", sistConfiguracion.getDestino());
					isoAdvice.addField("Org Add", sistConfiguracion.getOrigen());
					isoAdvice.addField("SeqNum", secuencia);
					// Every field below comes from the stored table. A missing key makes toString
					// throw NullPointerException, which the VPosException catch does not handle.
					isoAdvice.addField("SeqNumX", advice.get("SeqNumX").toString());
					isoAdvice.addField("vtid", advice.get("vtid").toString());
					isoAdvice.addField("Ib003", advice.get("Ib003").toString());
					isoAdvice.addField("b039", advice.get("b039").toString());
					isoAdvice.addField("b038", advice.get("b038").toString());
					isoAdvice.addField("CID", advice.get("CID").toString());
					isoAdvice.addField("b004", advice.get("b004").toString());
					// Ib003 490000 advices carry issuer, original processing code and phone. All
					// others carry Ib022, b055, b023 and b035.
					if (advice.get("Ib003").equals("490000")) {
						isoAdvice.addField("IssuerCode", advice.get("IssuerCode").toString());
						isoAdvice.addField("OriginalIb003", advice.get("OriginalIb003").toString());
						isoAdvice.addField("Telefono", advice.get("Telefono").toString());
					}
					else {
						isoAdvice.addField("Ib022", advice.get("Ib022").toString());
						isoAdvice.addField("b055", advice.get("b055").toString());
						isoAdvice.addField("b023", advice.get("b023").toString());
						isoAdvice.addField("b035", advice.get("b035").toString());
					}
					
					mensajeISOAdvice.setIsoCmd(isoAdvice);
					reqAdvice = mensajeISOAdvice.getRequest();

			} catch (VPosException e) {
				log.error("sendPendingAdvice: VPosException", e);
				throw new VPosException("VR");
			}

			try {
				respAdvice = null;
				try {
					socket = new MerchantSocket(sistConfiguracion.getHost(), sistConfiguracion.getPort(),
							sistConfiguracion.getConnectTimeout(), sistConfiguracion.isSSL());
					respAdvice = socket.enviarMensaje(reqAdvice);
				} catch (SocketException e) {
					log.error("enviar: SocketException", e);
				}
	
				// Unlike the reversal, no answer throws here. EL is caught just below and rethrown
				// as VR.
				if (respAdvice == null) {
					log.error("postEnvio: respAdvice vacio");
					throw new VPosException("EL");
				}
				mensajeISOAdvice.getResponse(respAdvice);
				// A non-00 answer keeps the advice stored and sets EL. A reversal voucher is built
				// only if this object built a reversal message.
				if(!mensajeISOAdvice.getRespCode().equals("00")) {
					log.error("Error de ejecucion");
					if (mensajeISOReverso != null)
						voucherErrorReverso();
					codRespuesta = "EL";
				}
				else
				{
					// A "00" answer clears the stored advice, and the reversal mark fields unless
					// the reversal failed.
					if (!"VR".equals(codRespuesta)) {
						sistConfiguracion.setCodigo(0, this.vtId);
						sistConfiguracion.setSeqNumber("", this.vtId);
						sistConfiguracion.setSeqnumberoriginal("", this.vtId);
					}
					// The advice is removed only after a 00 answer.
					sistConfiguracion.setPendingAdvice(null, this.vtId);
					log.info("eliminarMarca: [" + mensajeISOAdvice.getRespCode() + "],[" + mensajeISOAdvice.getSecuencia() + "],[" + mensajeISOAdvice.getVtId() + "]");
				}
			} catch (VPosException e) {
				log.error("enviarReverso: VPosException", e);
				throw new VPosException("VR");
			} finally {
				try {
					socket.closeSocket();
				} catch (SocketException e) {
					log.error("procesar: finally SocketException", e);
					throw new VPosException("VR");
				}
			}
		} finally {
			log.info("sendPendingAdvice: fin");
		}
	}

	/**
	 * Funcion para obtener secuencia
	 * 
	 * <OL>
	 * <LI>Obtiene la secuencia almacenad en los archivos de configuracion</LI>
	 * <LI>Verifica que no este en cero</LI>
	 * <LI>Si la secuencia es igual al limite cambia la secuencia a 1</LI>
	 * <LI>Guarda nueva secuencia al archivo de configuracion</LI>
	 * <LI>Retorna secuencia</LI>
	 * </OL>
	 * 
	 * @throws VPosException
	 */
	protected int obtenerSecuencia(String caja, int tipo) throws VPosException {

		int seq;
		// With activation on, the counter is kept per terminal (caja); otherwise one shared
		// counter is used.
		if (sistConfiguracion.isActivada())	seq = sistConfiguracion.getSeqnum(caja);
		else
			seq = sistConfiguracion.getSeqnum();

		if (seq == 0) {
			log.error("obtenerSecuencia: secuencia en cero");
			throw new VPosException("EB");
		}

		// Wraps at the limit. With limit 9999, a stored 9999 returns 1 and stores 2, while a
		// stored 5 returns 5 and stores 6.
		seq = (seq == sistConfiguracion.getLimite()) ? 1 : seq;

		if (sistConfiguracion.isActivada())	sistConfiguracion.setSeqnum(seq + 1, caja);
		else {
			sistConfiguracion.setSeqnum(seq + 1);
			caja = vtId;
		}

		// Type 1, used by both send steps, also records seq+1 as this terminal's seqNumber.
		if(tipo == 1) {
			sistConfiguracion.setSeqNumber(seq + 1, vtId);
		}

		return seq;

	}

	/**
	 * Funcion para construir y guardar el voucher de error de reverso
	 * 
	 * <OL>
	 * <LI>Verifica el vtId</LI>
	 * <LI>Construye el voucher de reverso</LI>
	 * <LI>LLama a guardarVoucher para almacenarlo</LI>
	 * </OL>
	 * 
	 * @throws VPosException
	 */

	private void voucherErrorReverso() throws VPosException {
		// When no terminal id was read from an answer, this object's vtId is filled in before the
		// voucher is built.
		if(mensajeISOReverso.getVtId().length()==0)
			mensajeISOReverso.setVtid(this.vtId);
		
		String vtId = "";
		int numSeq = 0;

		// The voucher uses whatever response code the message holds, which is empty when no answer
		// was parsed.
		String voucherRV = VoucherConstructor.voucherReverso(sistConfiguracion, mensajeISOReverso, mensajeISOReverso.getRespCode());
		String[] vouchers = { voucherRV, "" };

		Object[] valores = null;
		try {
			// guarda el voucher de error
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, vtId, numSeq, "VR", false, false, false, false);

			// A true third value throws VA. The catch below only logs it, leaving fileVoucher and
			// reciboComercio unchanged.
			if ((Boolean) valores[2])
				throw new VPosException("VA");
			
			fileVoucher = (String) valores[0];
			reciboComercio = voucherRV;
		} catch (VPosException e) {
			log.fatal("error", e);
		}
	}

	/**
	 * Meaningful only after procesar or procesarPayment has run. Until then it is empty.
	 */
	public String getCodRespuesta() {
		return codRespuesta;
	}
	
	public String getReciboComercio(){
		return reciboComercio;
	}
	
	public String getFileVoucher(){		
		return fileVoucher;
	}

}
