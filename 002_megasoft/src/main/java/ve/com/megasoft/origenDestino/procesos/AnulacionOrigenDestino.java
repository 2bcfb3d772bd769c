package ve.com.megasoft.origenDestino.procesos;

import java.net.SocketException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Util;

/**
 * Void (anulación) of an earlier origin-destination transaction. The original is identified by the
 * sequence number from getNumSeqX, sent as SeqNumX.
 */
public class AnulacionOrigenDestino extends AbstractProceso {
	private static final Logger log = LogManager.getLogger(AnulacionOrigenDestino.class);

	public AnulacionOrigenDestino(ConfiguracionVP sistConfiguracion, DatosOrigenDestino datosOrigenDestino, RegistroControlBean registroControlBean)
			throws VPosException {
		super(sistConfiguracion, datosOrigenDestino);
		// The transaction code is fixed at 161 here, whereas the purchase class takes it from the
		// input data.
		this.transCode = 161;
		this.tipoTxn = "02";
		this.descTxn = "";
		this.vtId = datosOrigenDestino.getVtId();
		this.registroControlBean = registroControlBean;
	}

	/**
	 * Procesa la transacción de anulación
	 * 
	 * @throws VPosException
	 */
	@Override
	public void enviarTrxHost() throws VPosException {
		try {

			try {
				// ---------------------------- preEnvio ----------------------------------
				// inicializa el mensaje iso y se agrega informacion referente a la transaccion.
				instanciarISO();
			} catch (Exception e) {
				log.error("", e);
				throw new VPosException("EH");
			}

			// obtiene un numero de secuencia
			numSeq = obtenerSecuencia(vtId, 0);
			// A local sequence is stored first; once a response is parsed it is replaced by the
			// host's sequence.
			datosOrigenDestino.setNumSeq(numSeq);

			iso = mensajeIso.getIsoCmd();

			iso = mensajeIso.agregarInfoTranscode(this.transCode, iso, "Anulacion", sistConfiguracion.getRutaConf(),
					ConfiguracionVP.getVersionApp());

			int seqOrig = datosOrigenDestino.getNumSeqX();

			try {
				iso.addField("SeqNum", numSeq);
				iso.addField("vtid", vtId);
				// Processing code is tipoTxn followed by four zeros, so "02" gives "020000".
				iso.addField("Ib003", this.tipoTxn + "0000");
				iso.addField("SeqNumX", seqOrig);

				// se pasa el isocmd y se obtiene el request
				mensajeIso.setIsoCmd(iso);
				reqMessage = mensajeIso.getRequest();
			} catch (Exception e) {
				log.error("", e);
				throw new VPosException("EH");
			}

			// antes de llamar al socket crea una marca para en caso de fallo con la
			// respuesta se genere el reverso
			try {
				// Any failure here aborts before anything is sent. The exception's message becomes
				// the error code.
				crearMarca();
			} catch (Exception e) {
				log.error("enviar: SocketException", e);
				throw new VPosException(e.getMessage());
			}

			// Aqui se llama al socket para el envio de la transaccion
			try {
				respMessage = socket.enviarMensaje(reqMessage);
			} catch (SocketException e) {
				log.error("enviar: SocketException", e);
				if ("HA".equals(e.getMessage()))
					eliminarMarca();
			}

			// ---------------------------------- postEnvio------
			if (respMessage != null) {

				mensajeIso.getResponse(respMessage);
				// Se analiza la respuesta del ISO, si la misma es un Forzado de Logon entra en iniConfLogon
				// para realizar el Logon.
				if ((mensajeIso.getIsoCmd()).getInt("forcedlogon") == 1) {
					ConfiguracionLogon.iniConfLogon("todas");
				}

				// On a rejected response a reversal is sent. The result code is EE if the reversal
				// is accepted and EC if not or if the reversal fails.
				boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(),
						mensajeIso.getVtId());
				if (!aceptado) {
					this.voucherError(1, true);
					try {
						boolean reversoAceptado = false;
						reversoAceptado = enviarReverso();
						if (reversoAceptado) {
							this.datosOrigenDestino.setCodRespuesta("EE");
						} else {
							this.datosOrigenDestino.setCodRespuesta("EC");
						}

						// se obtiene el mensaje dependiendo del codigo de error
						this.datosOrigenDestino
								.setMensajeRespuesta(TablaMensajes.getTextError(this.datosOrigenDestino.getCodRespuesta()));
					} catch (Exception e) {
						e.printStackTrace();
						this.datosOrigenDestino.setCodRespuesta("EC");
						this.datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("EC"));
					}
					return;
				}
				this.datosOrigenDestino.setCodRespuesta(mensajeIso.getRespCode());
				respCode = mensajeIso.getRespCode();
				// se obtiene el mensaje dependiendo del codigo de error
				if (mensajeIso.getDescRespuesta().trim().length() > 0) {
					this.datosOrigenDestino.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
				} else {
					this.datosOrigenDestino
							.setMensajeRespuesta(TablaMensajes.getTextError(this.datosOrigenDestino.getCodRespuesta()));
				}

				// A non-numeric sequence throws NumberFormatException, which the VPosException
				// handler below does not catch. The finally block still closes the socket.
				this.datosOrigenDestino.setNumSeq(Integer.parseInt(mensajeIso.getSecuencia()));
				// The host date and time must concatenate to 14 digits: an 8-digit date followed
				// by a 6-digit time.
				Date date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");

				datosOrigenDestino.setFechaMs(RegistroControlBean.formatoFecha.format(date));
				datosOrigenDestino.setHoraMs(RegistroControlBean.formatoHora.format(date));

				this.datosOrigenDestino.setAuthName(mensajeIso.getAcquirer());
				this.datosOrigenDestino.setTerminal(mensajeIso.getTerminal());
				this.datosOrigenDestino.setAfiliacion(mensajeIso.getAfiliacion());
				this.datosOrigenDestino.setAuthId(mensajeIso.getAuthid());
				this.datosOrigenDestino.setReferencia(mensajeIso.getReferencia());
				this.datosOrigenDestino.setLote(mensajeIso.getBatchNum());

				// Acquirer code and name are looked up only when the host names an acquirer other
				// than "0".
				if (!this.datosOrigenDestino.getAuthName().equals("0")) {
					this.datosOrigenDestino
							.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(this.datosOrigenDestino.getAuthName()));
					this.datosOrigenDestino
							.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(this.datosOrigenDestino.getCodigoAdquiriente()));
				}

				// ---------------- SOLO VOUCHER CLIENTE ----------------------
				this.voucher = mensajeIso.getVoucher();
				this.soloVoucherCliente = (mensajeIso.getSoloVoucherCliente() == 1);

				// Only "00" counts as approved. Any other code the host accepted gets an error
				// voucher carrying that code.
				if (this.datosOrigenDestino.getCodRespuesta().equals("00")) {
					this.transaccionAprobada = true;
					registrarMontoTxn();
					voucher();
				} else {
					this.voucherError(1, true, this.datosOrigenDestino.getCodRespuesta());
				}
				vtId = mensajeIso.getVtId();
				// The mark is removed only once the response has been fully handled.
				eliminarMarca();
				return;
			}
			// no hay respuesta

			this.datosOrigenDestino.setCodRespuesta("VS");
			log.error("postEnvio: respMessage vacio");
			try {
				// envio de un reverso
				boolean reversoAceptado = false;

				// No response: a reversal is always attempted on this path.
				reversoAceptado = enviarReverso();
				if (reversoAceptado) {
					this.datosOrigenDestino.setCodRespuesta("EE");
				} else {
					this.datosOrigenDestino.setCodRespuesta("EC");
				}
				// se obtiene el mensaje dependiendo del codigo de error
				this.datosOrigenDestino
						.setMensajeRespuesta(TablaMensajes.getTextError(this.datosOrigenDestino.getCodRespuesta()));

				voucherErrorReverso();
			} catch (VPosException e) {
				log.error("postEnvio: VPosException", e);
				this.datosOrigenDestino.setCodRespuesta("VS");
				throw new VPosException("VS");
			}

		} catch (VPosException e) {
			log.error("procesar: VPosException", e);
			// true si la transaccion debe generar voucher, false si no
			// le pasa el codigo de error de la excepcion generada
			if (generaVoucher(e.getMessage())) {
				this.voucherError(0, false, e.getMessage());
			}
			throw e;
		} finally {
			// A close failure is only logged, so it does not replace the outcome.
			try {
				socket.closeSocket();
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}
		}
	}

	@Override
	public void registrarMontoTxn() throws VPosException {

		// The payment mode must be copied from the current transCode before it is overwritten with
		// 161.
		registroControlBean.setModoPago(registroControlBean.getTransCode());
		registroControlBean.setTransCode(161);
		registroControlBean.setNumSeq(datosOrigenDestino.getNumSeq());
		registroControlBean.setSecOrig(datosOrigenDestino.getNumSeqX());
		registroControlBean.setFecha(datosOrigenDestino.getFechaMs());
		registroControlBean.setHora(datosOrigenDestino.getHoraMs());
		int batchNum = 0;
		try {

			// A lote that does not parse as an integer leaves the bean's lote unchanged. The error
			// is only printed.
			batchNum = Integer.parseInt(datosOrigenDestino.getLote() + "");
			registroControlBean.setLote(RegistroControlBean.formatterLoteRemesa.format(batchNum) + "");

		} catch (Exception e) {
			e.printStackTrace();
		}

		registroControlBean.setAuthId(datosOrigenDestino.getAuthId());
		registroControlBean.setReferencia(datosOrigenDestino.getReferencia());
		registroControlBean.setTerminal(datosOrigenDestino.getTerminal());
		registroControlBean.setAfiliacion(datosOrigenDestino.getAfiliacion());
		registroControlBean.setRemesa(datosOrigenDestino.getRemesa());

		try {
			String registro = registroControlBean.armarTag();
			ArchivoControl archivoControl = new ArchivoControl();
			archivoControl.registrarTrx(sistConfiguracion, vtId, registro);
			archivoControl = null;

		} catch (Exception e) {
			log.error("registrarMontoTxn -  Exception ", e);
			throw new VPosException(e);
		} finally {
			// The bean is cleared in every outcome, so each instance registers at most one
			// transaction.
			registroControlBean = null;
		}

	}
}
