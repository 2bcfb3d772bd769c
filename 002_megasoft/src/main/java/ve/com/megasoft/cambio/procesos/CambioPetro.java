/*
 * Sends a Petro exchange transaction to the host and records its outcome in a shared DatosCambio
 * bean. enviarTrxHost builds an ISO message from the bean's amount, currency, phone, ID and
 * account type, then sends it over the inherited socket. If the send fails with "HB", the
 * transaction is treated as pending approval and an Advice is sent. Otherwise the reply is
 * evaluated: a rejection triggers a reversal, and an accepted reply is copied into the bean. On
 * code "00", registrarMontoTxn appends a control record before the voucher is printed. Every exit
 * from enviarTrxHost passes through the finally block that closes the socket.
 */
package ve.com.megasoft.cambio.procesos;

import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Advice;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class CambioPetro extends AbstractProceso {

	/**
	 * Formatter reused by registrarMontoTxn for the change and service amounts; enviarTrxHost uses
	 * local copies with the same name instead.
	 */
	private DecimalFormat df = null;

	private static final Logger log = LogManager.getLogger(CambioPetro.class);

	/**
	 * tipoTxn "50" is later passed to the Advice sent when approval is pending.
	 */
	public CambioPetro(ConfiguracionVP sistConfiguracion, DatosCambio datosCambio) throws VPosException {
		super(sistConfiguracion, datosCambio);
		this.transCode = datosCambio.getTransCode();
		this.tipoTxn = "50";
		this.datosCambio = datosCambio;
	}

	@Override
	public void enviarTrxHost() throws VPosException {
		// vtId must be set before obtenerSecuencia, which draws the sequence number for this
		// terminal.
		this.vtId = this.datosCambio.getVtId();
		try {
			// Any failure creating the ISO message becomes VPosException("EH"), which the outer
			// catch turns into an error voucher when generaVoucher allows it.
			try {
				instanciarISO();

			} catch (Exception e) {
				log.error("", e);
				throw new VPosException("EH");
			}

			// The sequence is copied into the bean so vouchers and the control record show the
			// number that was sent.
			this.numSeq = obtenerSecuencia(this.vtId, 0);
			this.datosCambio.setNumSeq(this.numSeq);
			this.iso = this.mensajeIso.getIsoCmd();

			this.iso = this.mensajeIso.agregarInfoTranscode(this.transCode, this.iso, this.descTxn,
					this.sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());

			String amount = "";
			String amountVuelto = "";

			// The amount sent is the transaction amount plus the service amount, e.g. 100.50 +
			// 2.00 = 102.50, before formatting and separator removal. If anything here throws,
			// amount stays "" and is still placed in b004.
			try {
				double mto = this.datosCambio.getMontoTransaccion().doubleValue()
						+ this.datosCambio.getMontoServicios().doubleValue();

				DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();

				amount = df.format(mto);
				// eliminar separadores de decimal
				amount = Conversion.formatMontoEntero(amount);

			} catch (Exception e) {

			}

			// Each field is announced by setting its bit in the bitmap read back from the message:
			// bit 32 for AcqCode here, 49 for the currency, and 22 for Ib022.
			this.iso.addField("PrimaryBitmap",
					XMLMessage.addBitmapField(this.iso.getString("PrimaryBitmap"), 32));
			this.iso.addField("AcqCode", this.datosCambio.getAcqCode());

			// Tipo moneda
			this.iso.addField("PrimaryBitmap",
					XMLMessage.addBitmapField(this.iso.getString("PrimaryBitmap"), 49));
			this.iso.addField("b049", this.datosCambio.getTipoMoneda());

			// Bit 63 is set in the private request bitmap, not the primary one, before Telefono is
			// added.
			this.iso.addField("requestPrivateBmp",
					XMLMessage.addBitmapField(this.iso.getString("requestPrivateBmp"), 63));
			/* celular de origen */
			this.iso.addField("Telefono", this.datosCambio.getTelefono());

			// Any failure while adding these fields maps to "EH". Ib003 is padded to six
			// characters: account type "1" gives "50"+"1"+"000" = "501000", and "10" gives
			// "50"+"10"+"00" = "501000".
			try {
				this.iso.addField("CID", this.datosCambio.getCedulaIdentidad());

				/* tipo de cedula */
				this.iso.addField("CIDType", this.datosCambio.getTipoIdentificacion());

				/* monto a intercambiar */
				this.iso.addField("b004", amount);

				/* numero de secuencia */
				this.iso.addField("SeqNum", this.numSeq);

				/* identificador de telecomunicaciones (VTID) */
				this.iso.addField("vtId", this.vtId);

				// tipo cuenta
				this.iso.addField("Ib003", "50" + this.datosCambio.getTipoCuenta()
						+ (this.datosCambio.getTipoCuenta().length() > 1 ? "00" : "000"));

				this.iso.addField("PrimaryBitmap",
						XMLMessage.addBitmapField(this.iso.getString("PrimaryBitmap"), 22));

				this.iso.addField("Ib022", this.datosCambio.getModo());
				// The edited command must be stored back before getRequest serializes it;
				// otherwise the added fields would be missing from the request.
				this.mensajeIso.setIsoCmd(this.iso);
				this.reqMessage = this.mensajeIso.getRequest();
			} catch (Exception e) {
				log.error("", e);
				throw new VPosException("EH");
			}
			try {
				// Any socket failure leaves respMessage null. Only "HB" leads to the
				// pending-approval path below; "HA" and other failures reach the empty-response
				// branch.
				this.respMessage = this.socket.enviarMensaje(this.reqMessage);
			} catch (SocketException e) {
				log.error("enviar: SocketException", e);
				if ("HA".equals(e.getMessage())) {
					this.datosCambio.setCodRespuesta("HA");
					eliminarMarca();
				}
				if ("HB".equals(e.getMessage())) {
					this.respCode = "HB";
				}
			}
			// Without a reply after "HB", the transaction is reported as "00" with the local date
			// and time. An Advice is sent with a zero change amount, and any Advice error is only
			// logged.
			if (this.respMessage == null && "HB".equals(this.respCode)) {
				this.respCode = "00";
				this.datosCambio.setCodRespuesta("00");
				this.datosCambio.setMensajeRespuesta("APROBACION PENDIENTE");
				Date fechaActual = new Date();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				this.datosCambio.setFechaMs(sdf.format(fechaActual));

				sdf = new SimpleDateFormat("HH:mm:ss");
				this.datosCambio.setHoraMs(sdf.format(fechaActual));
				this.transCode = this.datosCambio.getTransCode();

				String b039 = "00";
				String b038 = (this.mensajeIso.getAuthid() != "") ? this.mensajeIso.getAuthid() : "0";
				String telefono = this.datosCambio.getTelefono();
				String issuercode = this.datosCambio.getAcqCode();
				String cedula = this.datosCambio.getCedulaIdentidad();

				// The amount is recomputed the same way as for the request, so the Advice carries
				// the same total.
				try {
					double mto = this.datosCambio.getMontoTransaccion().doubleValue()
							+ this.datosCambio.getMontoServicios().doubleValue();
					DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
					amount = df.format(mto);
					// eliminar separadores de decimal
					amount = Conversion.formatMontoEntero(amount);
				} catch (Exception e) {
				}
				Advice advice = null;
				// ponemos el monto de vuelto como cero
				advice = new Advice(this.vtId, 0, amount, cedula, this.sistConfiguracion, b039,
						b038, this.numSeq, telefono, issuercode, this.tipoTxn);
				try {
					if (log.isDebugEnabled()) {
						log.debug("procesar advice");
					}
					advice.procesar();
				} catch (VPosException e) {
					log.error("ERROR EN ENVIO DE ADVICE", e);
				}
				// A voucher failure here is turned into "VR" and thrown to the outer catch.
				try {
					voucherAdviceCambio(true, 50);
				} catch (VPosException e) {
					log.error("postEnvio: VPosException", e);
					this.datosCambio.setCodRespuesta("VR");
					throw new VPosException("VR");
				}
			} else {

				if (this.respMessage != null) {

					// Parsing the reply fills mensajeIso, which every getter below reads from.
					this.mensajeIso.getResponse(this.respMessage);

					// A forcedlogon flag of 1 in the reply reinitializes the logon configuration
					// for all entries.
					if (this.mensajeIso.getIsoCmd().getInt("forcedlogon") == 1)
						ConfiguracionLogon.iniConfLogon("todas");

					this.voucher = this.mensajeIso.getVoucher();
					this.soloVoucherCliente = (this.mensajeIso.getSoloVoucherCliente() == 1);

					// This uses the inherited evaluarRespuestaTransaccion, not the Cambio variant
					// below.
					boolean aceptado = evaluarRespuestaTransaccion(this.mensajeIso.getRespCode(),
							this.mensajeIso.getSecuencia(), this.mensajeIso.getVtId());

					// On rejection, an error voucher is printed and a reversal is sent. The bean
					// gets "EE" if the reversal was sent and "EC" if not. Exceptions here are only
					// logged, so the method returns normally.
					if (!aceptado) {
						voucherError(1, true);

						try {
							boolean enviado = enviarReverso();
							if (enviado) {
								this.datosCambio.setCodRespuesta("EE");
							} else {
								this.datosCambio.setCodRespuesta("EC");
							}

							// Colocamos el mensaje de error en el bean de
							// respuesta
							this.datosCambio.setMensajeRespuesta(
									TablaMensajes.getTextError(this.datosCambio.getCodRespuesta()));
						} catch (Exception e) {
							log.error("procesar: VPosException", e);
						}
					} else {

						// For an accepted reply, the host's response code is kept even when it is
						// not "00"; that case is handled at the end of this branch.
						this.respCode = this.mensajeIso.getRespCode();
						this.datosCambio.setCodRespuesta(this.mensajeIso.getRespCode());

						if (this.mensajeIso.getDescRespuesta().trim().length() > 0) {
							this.datosCambio
									.setMensajeRespuesta(this.mensajeIso.getDescRespuesta().trim());
						} else {
							this.datosCambio.setMensajeRespuesta(
									TablaMensajes.getTextError(this.datosCambio.getCodRespuesta()));
						}

						// Date and time arrive as an 8-digit date and a 6-digit time, concatenated
						// and parsed as yyyyMMddHHmmss before being reformatted for the bean.
						Date date = Util
								.stringToDate(this.mensajeIso.getFecha() + this.mensajeIso.getHora(),
										"yyyyMMddHHmmss");
						this.datosCambio
								.setFechaMs(RegistroControlBean.formatoFecha.format(date));
						this.datosCambio
								.setHoraMs(RegistroControlBean.formatoHora.format(date));
						// A non-numeric sequence throws NumberFormatException, which escapes the
						// VPosException catch; the socket is still closed.
						this.datosCambio
								.setNumSeq(Integer.parseInt(this.mensajeIso.getSecuencia()));
						this.datosCambio.setAuthName(this.mensajeIso.getAcquirer());

						this.datosCambio.setAuthId(this.mensajeIso.getAuthid());
						this.datosCambio.setReferencia(this.mensajeIso.getReferencia());

						this.datosCambio.setTerminal(this.mensajeIso.getTerminal());
						this.datosCambio.setAfiliacion(this.mensajeIso.getAfiliacion());
						this.datosCambio.setLote(this.mensajeIso.getBatchNum());
						// A non-empty currency in the reply clears the bean's currency first. It
						// is refilled below only if the map knows that code.
						if (!this.mensajeIso.getTipoMoneda().equals(""))
							this.datosCambio.setTipoMoneda("");

						// The foreign-currency amount defaults to 0 when it cannot be parsed. It
						// becomes the change amount that registrarMontoTxn records as the
						// discount.
						double mtoDivisa = 0;
						try {
							mtoDivisa = Conversion.formatMontoDouble(this.mensajeIso.getMontoDivisa());
						} catch (Exception e) {
						}
						this.datosCambio.setMontoVuelto(mtoDivisa);

						// With no currency in the reply, the requested currency becomes the
						// description, and its mapped code (null if absent) becomes tipoMoneda.
						if (this.mensajeIso.getTipoMoneda().equals("")) {
							this.datosCambio
									.setDescrMoneda(this.datosCambio.getTipoMoneda());

							this.datosCambio.setTipoMoneda(
									ConfiguracionCambio.getCodigoMonedaPrivado().get(this.datosCambio.getDescrMoneda()));
						}

						// si es moneda extranjera
						if (!this.mensajeIso.getTipoMoneda().equals("") && ConfiguracionCambio.getCodigoMonedaPrivado()
								.containsKey(this.mensajeIso.getTipoMoneda())) {
							this.datosCambio
									.setDescrMoneda(this.mensajeIso.getTipoMoneda());

							String codMoneda = ConfiguracionCambio.getCodigoMonedaPrivado()
									.get(this.mensajeIso.getTipoMoneda());
							this.datosCambio.setTipoMoneda(codMoneda);
						}
						
						
						// The crypto amount defaults to 0 when the reply value is missing or not a
						// number.
						Double dbaux = 0d;
						try {
							dbaux = Double.parseDouble(this.mensajeIso.getMontoCriptomoneda());
						} catch (Exception e) {
						}
						this.datosCambio.setMontoCriptomoneda(dbaux);

						// An acquirer name of "0" skips the code and name lookup, leaving them as
						// previously set in the bean.
						if (!this.datosCambio.getAuthName().equals("0")) {
							this.datosCambio.setCodigoAdquiriente(this.sistConfiguracion
									.getCodigoAdquiriente(this.datosCambio.getAuthName()));
							this.datosCambio.setNombreAdquiriente(this.sistConfiguracion
									.getNombreAdquiriente(this.datosCambio.getCodigoAdquiriente()));
						}

						// Only "00" counts as approved. The record is written before the voucher,
						// so a recording failure throws before any voucher is printed.
						if (this.datosCambio.getCodRespuesta().equals("00")) {
							this.transaccionAprobada = true;
							registrarMontoTxn();
							voucher();
						} else {
							voucherError(1, true, this.datosCambio.getCodRespuesta());
						}
						// The vtId from the reply replaces the one sent before eliminarMarca runs.
						this.vtId = this.mensajeIso.getVtId();
						eliminarMarca();

					}
				} else {
					// With no reply and no "HB", the result is "VS", and an error voucher is
					// attempted.
					log.error("postEnvio: respMessage vacio");

					this.datosCambio.setCodRespuesta("VS");

					try {
						voucherError(1, true);
						this.datosCambio.setMensajeRespuesta(
								TablaMensajes.getTextError(this.datosCambio.getCodRespuesta()));
					} catch (VPosException e) {
						log.error("postEnvio: VPosException", e);
						this.datosCambio.setCodRespuesta("VR");
						throw new VPosException("VR");
					}
				}
			}
		} catch (VPosException e) {
			// On any VPosException, an error voucher is printed when generaVoucher accepts the
			// code. The receipt and voucher path are saved in the bean, and the exception is
			// rethrown.
			log.error("procesar: VPosException", e);
			if (generaVoucher(e.getMessage())) {
				voucherError(0, false, e.getMessage());
				this.datosCambio.setReciboComercio(this.reciboComercio);
				this.datosCambio.setPathVoucher(getFileVoucher());
			}
			throw e;
		} finally {
			// The socket is closed on success, on failure and on rethrow; a close error is only
			// logged.
			try {
				this.socket.closeSocket();
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}
		}
	}

	/**
	 * Returns false only for response code "XB" or sequence "XG". The sequence and vtId are logged
	 * next to the local values but are not compared.
	 */
	protected boolean evaluarRespuestaTransaccionCambio(String codigo, String secuenciaMS,
			String vtIdMS) throws VPosException {
		log.info("codigo -----------> " + codigo);
		log.info("secuenciaMS ------> " + secuenciaMS + " --->" + this.numSeq);
		log.info("vtIdMS -----------> " + vtIdMS + " --->" + this.vtId);
		if (codigo.equals("XB")) {
			return false;
		}

		if (secuenciaMS.equals("XG")) {
			return false;
		}
		return true;
	}

	/**
	 * Builds one control record from the bean, as filled by the accepted-reply path, and appends
	 * it for this vtId.
	 */
	@Override
	public void registrarMontoTxn() throws VPosException {
		String data = "";
		this.registroControlBean = new RegistroControlBean();
		this.registroControlBean.setTransCode(this.datosCambio.getTransCode());
		this.registroControlBean.setAdquiriente(this.sistConfiguracion
				.getAcronimoAdquiriente(this.datosCambio.getAuthName()));
		this.registroControlBean.setCardName(this.datosCambio.getProducto());
		// The stored amount is transaction plus services, with commas replaced by dots, so a
		// formatted "102,50" is stored as "102.50".
		String mtoAux = Conversion.formatMontoString(this.datosCambio.getMontoTransaccion() + this.datosCambio.getMontoServicios());
		mtoAux = mtoAux.replaceAll(",", ".");
		this.registroControlBean.setMontoTransaccion(mtoAux);

		try {
			// If formatting the change amount fails, an empty string is stored as the discount.
			this.df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
			data = this.df.format(this.datosCambio.getMontoVuelto());
			data = data.replace(',', '.');
		} catch (Exception e) {

		}
		this.registroControlBean.setMontoDescuento(data);
		this.registroControlBean.setAcqcode(this.datosCambio.getAcqCode());
		this.registroControlBean.setBancoOrigenFondos("PetroApp");
		this.registroControlBean.setTipoCuenta(this.datosCambio.getTipoMoneda());
		this.registroControlBean.setTelefonoEmisor(this.datosCambio.getTelefono());
		this.registroControlBean.setNumSeq(this.datosCambio.getNumSeq());
		this.registroControlBean.setFecha(this.datosCambio.getFechaMs());
		this.registroControlBean.setHora(this.datosCambio.getHoraMs());
		int batchNum = 0;

		// If the batch is not numeric, the stack trace is printed and lote is left unset.
		try {
			batchNum = Integer.parseInt(this.datosCambio.getLote() + "");
			this.registroControlBean
					.setLote(RegistroControlBean.formatterLoteRemesa.format(batchNum) + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.registroControlBean.setAuthId(this.datosCambio.getAuthId());
		this.registroControlBean.setReferencia(this.datosCambio.getReferencia());
		this.registroControlBean.setTerminal(this.datosCambio.getTerminal());
		this.registroControlBean.setAfiliacion(this.datosCambio.getAfiliacion());
		this.registroControlBean.setMode(this.datosCambio.getModo());
		this.registroControlBean.setRemesa(this.datosCambio.getRemesa());
		// The program name defaults to "C@mbio". When services are above 0, a zero transaction
		// amount gives "PagoOLBPos" and a non-zero one gives "CompraOLBPos". transCode 150
		// restores "C@mbio", so services 2.00, transaction 0 and transCode 150 give "C@mbio".
		String nombrePrograma = "C@mbio";
		if (this.datosCambio.getMontoServicios() > 0) {
			try {
				this.df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
				data = this.df.format(this.datosCambio.getMontoServicios());
				data = data.replace(',', '.');
				
			} catch (Exception e) {
				
			}
			this.registroControlBean.setMontoServicios(data);
			
			if (this.datosCambio.getMontoTransaccion() == 0) {
				nombrePrograma = "PagoOLBPos";
			} else {
				nombrePrograma = "CompraOLBPos";
			}
			
			if (this.datosCambio.getTransCode() == 150) {
				nombrePrograma = "C@mbio";
			}
		}
		this.registroControlBean.setNombrePrograma(nombrePrograma);
		// Any failure serializing or writing the record is wrapped in VPosException, which
		// enviarTrxHost's outer catch handles.
		try {
			String registro = this.registroControlBean.armarTag();
			ArchivoControl archivoControl = new ArchivoControl();
			archivoControl.registrarTrx(this.sistConfiguracion, this.vtId, registro);
			archivoControl = null;
		} catch (Exception e) {
			log.error("registrarMontoTxn -  Exception ", e);
			throw new VPosException(e);
		}
	}

	/**
	 * Returns the same bean that enviarTrxHost filled in, so it is read after that call.
	 */
	@Override
	public DatosCambio getDatosCambio() {
		return datosCambio;
	}

}
