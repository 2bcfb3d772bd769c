/*
 * Sends a purchase to the host and records the outcome in the shared DatosOrigenDestino bean.
 * enviarTrxHost builds the ISO command from the bean's data, setting a bitmap bit for each
 * optional field. It writes a mark before sending over the inherited socket, then either copies
 * the response into the bean or sends a reversal when the response is rejected or missing. The
 * inherited state it uses (mensajeIso, iso, numSeq, respMessage, the voucher fields) is filled in
 * that order. The socket is closed in the finally block on every exit from the main try block.
 */
package ve.com.megasoft.origenDestino.procesos;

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
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class CompraLibrePago extends AbstractProceso {
	private static final Logger log = LogManager.getLogger(CompraLibrePago.class);

	/**
	 * The transaction code comes from the bean rather than a fixed value; tipoTxn "51" becomes the
	 * first two characters of Ib003.
	 */
	public CompraLibrePago(ConfiguracionVP sistConfiguracion, DatosOrigenDestino datosOrigenDestino) throws VPosException {
		super(sistConfiguracion, datosOrigenDestino);
		this.transCode = datosOrigenDestino.getTransCode();
		this.tipoTxn = "51";
		this.datosOrigenDestino = datosOrigenDestino;
	}

	/**
	 * Procesa la transacción compra O2D
	 * 
	 * @throws VPosException
	 */
	@Override
	public void enviarTrxHost() throws VPosException {

		this.vtId = datosOrigenDestino.getVtId();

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
			this.datosOrigenDestino.setNumSeq(numSeq);

			iso = mensajeIso.getIsoCmd();

			iso = mensajeIso.agregarInfoTranscode(this.transCode, iso, this.descTxn, sistConfiguracion.getRutaConf(),
					ConfiguracionVP.getVersionApp());

			String amount = "";
			try {
				// The amount sent is the transaction amount plus the service amount, formatted
				// with a clone of the shared format and then passed through formatMontoEntero. Any
				// formatting failure is swallowed, so b004 is sent with the initial value of
				// amount.
				double mto = this.datosOrigenDestino.getMontoTransaccion() + this.datosOrigenDestino.getMontoServicios();

				DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
				amount = df.format(mto);
				amount = Conversion.formatMontoEntero(amount);
			} catch (Exception e) {
			}

			// Each optional field is paired with setting its bit through addBitmapField: bit 63 of
			// the private bitmap for the phone, and bits 32, 37, 49 and 22 of the primary bitmap.
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 63));
			iso.addField("Telefono", datosOrigenDestino.getTelefono());

			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 32));
			iso.addField("AcqCode", datosOrigenDestino.getAcqCode());

			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 37));
			iso.addField("b037", datosOrigenDestino.getCriptograma());

			iso.addField("b049", datosOrigenDestino.getTipoMoneda());
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 49));

			try {
				iso.addField("CID", datosOrigenDestino.getCedulaIdentidad());
				iso.addField("CIDType", datosOrigenDestino.getTipoIdentificacion());

				iso.addField("b004", amount);
				iso.addField("SeqNum", numSeq);
				iso.addField("vtId", vtId);
				// Processing code is tipoTxn plus account type padded with zeros. A one-character
				// type gets "000", as in "51"+"1"+"000", and a longer one gets "00", as in
				// "51"+"10"+"00", so both give six characters.
				iso.addField("Ib003", this.tipoTxn
						+ datosOrigenDestino.getTipoCuenta() + ((datosOrigenDestino.getTipoCuenta().length() > 1) ? "00" : "000"));
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
				iso.addField("Ib022", datosOrigenDestino.getModo());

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
				crearMarca();
			} catch (Exception e) {
				log.error("enviar: SocketException", e);
				throw new VPosException(e.getMessage());
			}

			// Aqui se llama al socket para el envio de la transaccion
			try {
				// A SocketException is logged but not rethrown, so a null respMessage leads to the
				// no-response branch below.
				respMessage = socket.enviarMensaje(reqMessage);
			} catch (SocketException e) {
				log.error("enviar: SocketException", e);
				if ("HA".equals(e.getMessage())) {
					// Storing HA here is what makes the no-response branch skip the reversal.
					this.datosOrigenDestino.setCodRespuesta("HA");
					eliminarMarca();
				}
			}

			// ---------------------------------- postEnvio------
			if (respMessage != null) {

				mensajeIso.getResponse(respMessage);
				// Se analiza la respuesta del ISO, si la misma es un Forzado de Logon entra en iniConfLogon
				// para realizar el Logon.
				if ((mensajeIso.getIsoCmd()).getInt("forcedlogon") == 1) {
					ConfiguracionLogon.iniConfLogon("todas");
				}

				// ---------------- SOLO VOUCHER CLIENTE ----------------------
				this.voucher = mensajeIso.getVoucher();
				this.soloVoucherCliente = (mensajeIso.getSoloVoucherCliente() == 1);

				// If evaluarRespuestaTransaccion rejects the response, an error voucher is made
				// and a reversal is sent. The code becomes EE if the reversal is accepted, or EC
				// if it is refused or throws, and the method returns without reading the rest of
				// the response.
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
						log.error("procesar: VPosException", e);
						this.datosOrigenDestino.setCodRespuesta("EC");
						this.datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("EC"));
					}
					return;
				}

				respCode = mensajeIso.getRespCode();
				this.datosOrigenDestino.setCodRespuesta(mensajeIso.getRespCode());
				// se obtiene el mensaje dependiendo del codigo de error
				if (mensajeIso.getDescRespuesta().trim().length() > 0) {
					this.datosOrigenDestino.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
				} else {
					this.datosOrigenDestino
							.setMensajeRespuesta(TablaMensajes.getTextError(this.datosOrigenDestino.getCodRespuesta()));
				}

				// Host date and time are joined and parsed as yyyyMMddHHmmss, then reformatted
				// into the bean's date and time fields.
				Date date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");
				datosOrigenDestino.setFechaMs(RegistroControlBean.formatoFecha.format(date));
				datosOrigenDestino.setHoraMs(RegistroControlBean.formatoHora.format(date));

				this.datosOrigenDestino.setNumSeq(Integer.parseInt(mensajeIso.getSecuencia()));
				this.datosOrigenDestino.setAuthName(mensajeIso.getAcquirer());
				this.datosOrigenDestino.setAuthId(mensajeIso.getAuthid());
				this.datosOrigenDestino.setReferencia(mensajeIso.getReferencia());
				this.datosOrigenDestino.setTerminal(mensajeIso.getTerminal());
				this.datosOrigenDestino.setAfiliacion(mensajeIso.getAfiliacion());
				this.datosOrigenDestino.setLote(mensajeIso.getBatchNum());

				// la moneda solo se toma de la respuesta cuando el host la envia
				if (!mensajeIso.getTipoMoneda().equals("")) {
					this.datosOrigenDestino.setTipoMoneda(mensajeIso.getTipoMoneda());
					this.datosOrigenDestino
							.setDescrMoneda(ConfiguracionO2D.getCodigoMonedaO2D().get(mensajeIso.getTipoMoneda()));
				}

				// Acquirer code and name are looked up only when the acquirer is not "0".
				if (!this.datosOrigenDestino.getAuthName().equals("0")) {
					this.datosOrigenDestino
							.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(this.datosOrigenDestino.getAuthName()));
					this.datosOrigenDestino
							.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(this.datosOrigenDestino.getCodigoAdquiriente()));
				}

				// A foreign-currency amount that fails to parse is stored as 0.0.
				double mtoDivisa = 0.0;
				try {
					mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
				} catch (Exception e) {
				}
				this.datosOrigenDestino.setMontoDivisa(mtoDivisa);

				// Only "00" counts as approved: the amount is registered and the voucher printed;
				// any other code yields an error voucher.
				if (this.datosOrigenDestino.getCodRespuesta().equals("00")) {
					this.transaccionAprobada = true;
					registrarMontoTxn();
					voucher();
				} else {
					this.voucherError(1, true, this.datosOrigenDestino.getCodRespuesta());
				}

				vtId = mensajeIso.getVtId();
				eliminarMarca();
				return;
			}
			// no hay respuesta

			log.error("postEnvio: respMessage vacio");
			try {
				boolean reversoAceptado = false;

				// With no response, both branches set VS and an error voucher. Only the non-HA
				// branch sends a reversal and then replaces VS with EE or EC.
				if ("HA".equals(this.datosOrigenDestino.getCodRespuesta())) {
					this.datosOrigenDestino.setCodRespuesta("VS");
					this.voucherError(1, true);
				} else {
					this.datosOrigenDestino.setCodRespuesta("VS");
					this.voucherError(1, true);
					// envio de un reverso
					reversoAceptado = enviarReverso();

					if (reversoAceptado) {
						this.datosOrigenDestino.setCodRespuesta("EE");
					} else {
						this.datosOrigenDestino.setCodRespuesta("EC");
					}
				}

				// se obtiene el mensaje dependiendo del codigo de error
				this.datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError(this.datosOrigenDestino.getCodRespuesta()));
			} catch (VPosException e) {
				// A failed reversal becomes a VS exception, which the outer catch handles.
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
				this.getDatosOrigenDestino().setReciboComercio(reciboComercio);
				this.getDatosOrigenDestino().setPathVoucher(this.getFileVoucher());
			}
			throw e;
		} finally {
			try {
				// An exception thrown while closing is only logged.
				socket.closeSocket();
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}
		}

	}

	@Override
	public DatosOrigenDestino getDatosOrigenDestino() {
		// Returns the same bean that enviarTrxHost fills with the response, codes and voucher
		// data.
		return this.datosOrigenDestino;
	}

}
