package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

import xmlIso.XMLMessage;

/**
 * Clase que se instancia para realizar el envio de una consulta de saldo al
 * host
 */

public class Consulta extends Pseudo {

	private static final Logger log = LogManager.getLogger(Consulta.class);

	protected static final String NULO = "-1";

	// Tipo de cuenta
	protected String tipoCuenta;

	/**
	 * Número de las cuotas
	 */
	protected transient String numeroCuotas = "";

	/**
	 * Valor de Codigo de verificacion de la tarjeta en el dorso de la misma
	 */
	protected String cvv2;

	/*
	 * Codigo PinBlock ingresado por el usuario
	 */
	protected String pinBlock = "0";

	/**
	 * Descripcion del tipo de cuenta (cuenta ahorro, corriente)
	 */
	protected String descTipo = "";

	/**
	 * Instancia del Pinpad
	 */
	protected Pinpad tarjeta;

	/**
	 * Indice del Pinpad
	 */
	protected int pinPadIdx;

	protected String wk;

	/**
	 * Constructor para generar una transaccion de consulta de saldo
	 * 
	 * @param vtId
	 *            Identificacion del terminal
	 * @param cedula
	 *            Identificacion del usuario
	 * @param cvv2
	 *            Codigo de verificacion del tarjeta
	 * @param tipoCuenta
	 *            Tipo de la cuenta
	 * @param banda
	 *            Objeto banda obtenido de la lectura de la tarjeta
	 * @param sistConfiguracion
	 *            Objeto con las configuraciones del sistema
	 * 
	 * @throws VPosException
	 */

	public Consulta(String vtId, String cedula, String cvv2,
			String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion)
			throws VPosException {

		super(vtId, sistConfiguracion);

		if (log.isInfoEnabled()) {
			log.info("constructor");
		}

		// Balance inquiry uses transcode 125 and type "32". No amount is taken.
		transCode = 125;
		tipoTxn = "32";
		this.tipoCuenta = tipoCuenta;
		this.banda = banda;
		this.cedula = cedula;
		this.cvv2 = cvv2;
	}

	/**
	 * Metodo ejecutado antes del envio de una consulta de saldo
	 * 
	 * @throws VPosException
	 */
	@Override
	protected void preEnvio() throws VPosException {

		boolean valido = true;
		try {
			// Any validation failure ends as "GA" before the message is built.
			valido = validar();
			if (!valido) {
				throw new VPosException("GA");
			}
		} catch (Exception e) {
			throw e;
		}

		mensajeReg = new Mensaje(banda.getPan(), "", banda.getFechaVenc(),
				banda.getTipoTarjeta(), "", sistConfiguracion);
		mensajeReg.setCedula(cedula);
		mensajeReg.setTipo(descTipo);

		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
				sistConfiguracion.getRutaConf(),
				ConfiguracionVP.getVersionApp());

		// preProceso runs after the transcode template is loaded and before the fields below are
		// added.
		preProceso();

		numSeq = obtenerSecuencia(vtId, 0);

		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);

		// The processing code is "32" followed by tipoCuenta and "000".
		iso.addField("Ib003", tipoTxn + tipoCuenta + "000");

		iso.addField("CID", cedula);
		iso.addField("CVV2", cvv2);

		iso.addField("authname", authName);
		iso.addField("Ib022", mode);

		if (log.isDebugEnabled()) {
			log.debug("mode:" + mode);
		}

		// Modes "0", "5" and "8" send track data. Bit 45 is removed when track 1 is "0".
		if ((mode.equals("0")) || (mode.equals("5")) || (mode.equals("8"))) {

			iso.addField("b035", banda.getTrack2());
			String track1 = banda.getTrack1();

			if (track1.equals("0")) {
				iso.addField("PrimaryBitmap", XMLMessage
						.removeBitmapField(iso
								.getString("PrimaryBitmap"), 45));
			} else {
				iso.addField("b045", track1);
			}
		} else {

			// Any other mode sends the PAN (bit 2) and expiry (bit 14) instead of bits 35 and 45.
			// Track 2 then holds both values split at '_', so "1234_5678" gives b002 "1234" and
			// b014 "5678".
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
					.getString("PrimaryBitmap"), 2));

			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
					.getString("PrimaryBitmap"), 14));

			iso.addField("PrimaryBitmap", XMLMessage
					.removeBitmapField(iso
							.getString("PrimaryBitmap"), 35));

			iso.addField("PrimaryBitmap", XMLMessage
					.removeBitmapField(iso
							.getString("PrimaryBitmap"), 45));

			iso.addField("b002", banda.getTrack2().substring(0,
					banda.getTrack2().indexOf('_')));

			iso.addField("b014", banda.getTrack2().substring(
					banda.getTrack2().indexOf('_') + 1));
		}

		mensajeIso.setIsoCmd(iso);

		reqMessage = mensajeIso.getRequest();

		String pan = "";

		// An empty PAN is stored as "" and is not passed to obtenerPan.
		if (!mensajeReg.getPan().equals("")) {
			pan = obtenerPan(mensajeReg.getPan());
		}

		mensajeReg.setPanEncriptado(pan);
	}

	// Verifica la respuesta de la transaccion
	/**
	 * Metodo ejecutado despues del envio de una consulta de saldo
	 * 
	 * @throws VPosException
	 */
	@Override
	protected void postEnvio() throws VPosException {

		if (respMessage == null) {
			log.error("postEnvio respMessage nulo");

			// A missing response is tracked as "VA". When reversoOn is set, the result is "EE" if
			// enviarReverso returns true and "VR" otherwise.
			tracker.trackerFin(transCode, "VA", "0", vtId);

			try {
				if (reversoOn) {
					boolean reverso = enviarReverso();
					if (reverso) {
						log.error("postEnvio respMessage nulo - EE");
						throw new VPosException("EE");
					} else {
						log.error("postEnvio respMessage nulo - VR");
						throw new VPosException("VR");
					}
				}
			} catch (VPosException e) {
				log.error("postEnvio respMessage nulo - VPosException", e);
				throw new VPosException(e.getMessage());
			}
		} else { // fin respMessage == null
			respCode = mensajeIso.getRespCode();

			// The tracker receives the PAN before obtenerPan's value replaces it below.
			tracker.trackerFin(transCode, respCode, mensajeReg.getPan(), vtId);

			if (!mensajeReg.getPan().equals("")) {
				mensajeReg.setPan(obtenerPan(mensajeReg.getPan()));
			}

			descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso
					.getAcquirer(), mensajeIso.getDescRespuesta());

			boolean response = evaluarRespuestaTransaccion(mensajeIso
					.getRespCode(), mensajeIso.getSecuencia(), mensajeIso
					.getVtId());

			if (response) {

				// postProceso runs for every response that passes evaluation, approved or
				// declined. Only "00" marks approval and builds the normal voucher.
				postProceso();

				if (respCode.equals("00")) {

					transaccionAprobada = true;
					authId = mensajeIso.getAuthid();
					authName = mensajeIso.getAcquirer();
					cardName = mensajeIso.getCardName();

					lote = mensajeIso.getBatchNum();
					fechaMs = mensajeIso.getFecha();
					horaMs = mensajeIso.getHora();
					terminal = mensajeIso.getTerminal();
					afiliacion = mensajeIso.getAfiliacion();
					referencia = mensajeIso.getReferencia();

					// When aditionalVoucher is set, the EMV rejection voucher text is used even on
					// approval.
					if (aditionalVoucher) {
						voucher = mensajeIso.getVoucherRechazoEMV();
					} else {
						voucher = mensajeIso.getVoucher();
					}

					voucher();

				} // fin respCode.equals("00")
				else {
					voucherError(1, true);
				}

				// eliminarMarca is reached only when the response passed evaluation.
				eliminarMarca();

			} // fin response
			else {
				try {
					// A response that fails evaluation is reversed when reversoOn is set. The
					// result is "EE" if enviarReverso returns true and "EC" otherwise.
					if (reversoOn) {
						boolean reverso = enviarReverso();

						if (reverso) {
							log.error("postEnvio respMessage no nulo - EE");
							throw new VPosException("EE");
						} else {
							log.error("postEnvio respMessage no nulo - EC");
							throw new VPosException("EC");
						}
					}
				} catch (VPosException e) {
					log.error("postEnvio respMessage no nulo - VPosException",
							e);
					throw new VPosException(e.getMessage());
				}
			}
		} // fin else respMessage == null
	}

	/**
	 * Validacion de la informacion enviada al host para consulta de saldo
	 * 
	 * @return true, si la informacion es correcta, false en otro caso
	 * 
	 * @throws VPosException
	 */
	protected boolean validar() throws VPosException {

		// The cedula must have 1 to 13 characters and must parse as a long.
		if ((cedula.length() < 1) || (cedula.length() > 13)) {
			return false;
		}

		try {
			Long.parseLong(cedula);
		} catch (NumberFormatException e) {
			log.fatal("error", e);
			return false;
		}

		// CVV2 is checked only when the card was not read by EMV. "0" is accepted; any other value
		// must be 3 or 4 numeric characters.
		if (!banda.isEmvRead()) {
			// "0" indica que no se ingreso el codigo
			if ((!cvv2.equals("0") && (cvv2.length() < 3))
					|| (cvv2.length() > 4)) {
				return false;
			}

			try {
				Integer.parseInt(cvv2);
			} catch (NumberFormatException e) {
				return false;
			}
		}

		return true;
	}
}
