/*
 * Validates text inputs for card, crypto, exchange, transfer, C2P, P2C and settlement operations
 * and hands each one to a product-specific processor. Most methods follow one path. They load a
 * configuration singleton, run PendienteMS to apply any pending reversal, and parse the
 * transaction code and inputs. They then build a bean or payment object, call procesar or
 * enviarTrxHost, and copy its results into inherited fields that callers read through getters.
 * Failures set codRespuesta, take mensajeRespuesta from TablaMensajes and throw VPosException with
 * that code, while exception messages over five characters pass through as text.
 */
package ve.com.megasoft;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.procesos.CambioPagoMovil;
import ve.com.megasoft.cambio.procesos.CambioPetro;
import ve.com.megasoft.cambio.procesos.PetroQponCambio;
import ve.com.megasoft.cambio.procesos.VueltoPrivado;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.procesos.VueltoCards;
import ve.com.megasoft.cards.util.UtilCards;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.opcion.CriptoCompraPayment;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.origenDestino.procesos.CompraOrigenDestino;
import ve.com.megasoft.origenDestino.procesos.CompraZelle;
import ve.com.megasoft.origenDestino.procesos.VerificacionTransf;
import ve.com.megasoft.origenDestino.txn.C2PAnulaPayment;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.opcion.CompraPetroPayment;
import ve.com.megasoft.petro.procesos.AbstractProceso;
import ve.com.megasoft.petro.procesos.CompraPetroQpon;
import ve.com.megasoft.petro.procesos.ConfirmacionPetroQpon;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.opcion.PresidentsAnulaPayment;
import ve.com.megasoft.presidents.opcion.PresidentsCompraPayment;
import ve.com.megasoft.transaccion.Anulacion;
import ve.com.megasoft.transaccion.CompletitudPayment;
import ve.com.megasoft.transaccion.CreditoPayment;
import ve.com.megasoft.transaccion.Logon;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.transaccion.PreautorizacionPayment;
import ve.com.megasoft.transaccion.Settlement;
import ve.com.megasoft.transaccion.Transaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.olbpos.util.Log4JConfigurator;
import ve.com.megasoft.util.TablaBines;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Fields such as codRespuesta, mensajeRespuesta, trans, sistConfiguracion and the result fields
 * are not declared here, so they come from AbstractVPos and are shared by every method. Each call
 * overwrites only the fields it sets and leaves the rest as an earlier call left them. Nothing
 * here is synchronized, so results have to be read from an instance before its next call starts.
 */
public class VPos extends AbstractVPos {

	private static final Logger log = LogManager.getLogger(VPosInterna.class);
	/**
	 * Crypto amount for the caller. Codes 154 and 165 set it from the payment object,
	 * datosCambioPetro from the edited bean amount, and datosPetroappQpon from the bean's value as
	 * text. It starts empty and keeps the last value set.
	 */
	private String montoCriptomoneda = "";
	/**
	 * QR link text, assigned only by code 154 in datosCriptomonedas and code 165 in datosPetroapp.
	 * Every other call leaves the previous value in place.
	 */
	private String qrURL = "";
	/**
	 * Coin list published by logonPayment from ConfiguracionCripto before its refresh. It stays
	 * null until logonPayment runs or setListaCriptomonedas is called.
	 */
	private String[] listaCriptomonedas = null;

	/**
	 * Foreign-currency amount as text. Each product fills it from its own getter, for example
	 * getMontoVuelto(false) in exchange flows and getMontoDivisa(false) in origin-destination
	 * flows.
	 */
	private String montoDivisa = "";

	/**
	 * Currency value returned by the overriding getTipoMoneda at the end of the class. The
	 * exchange and card flows store the bean's getDescrMoneda result here.
	 */
	private String tipoMoneda = "";

	/**
	 * Order matters here. Logging is configured first from rutaConf, a file separator and
	 * log4j2.xml, so the log lines that follow use that setup. The system, pinpad, message and BIN
	 * tables are then loaded from the same folder. A VPosException from any of these loaders
	 * aborts construction.
	 */
	public VPos(String rutaConf) throws VPosException {
		Log4JConfigurator.configure(rutaConf + File.separator + "log4j2.xml");
		if (log.isDebugEnabled()) {
			log.debug("rutaConf:" + rutaConf);
		}
		log.info("VPOS Configurado version " + ConfiguracionVP.getVersionApp());
		Util.printInformationJVM();
		// sistConfiguracion supplies getRutaConf, which later methods join directly with
		// vposconf.ini, and getCodigoAdquiriente, which maps an authorizer name to an acquirer
		// code.
		sistConfiguracion = new ConfiguracionVP(rutaConf);
		configuracionPinpad = new ConfiguracionPinpad(rutaConf);
		// The new instance is not kept. The rest of the class reaches the message table only
		// through the static TablaMensajes.getTextError.
		new TablaMensajes(rutaConf);
		// TablaBines.configurado is a static flag, so the BIN table is built here only while that
		// flag is false. Later VPos instances then reuse the state already loaded.
		if (!TablaBines.configurado) {
			new TablaBines(rutaConf);
		}
	}

	/**
	 * Sends a manually keyed card transaction. codTransaccion chooses the transaction class (135,
	 * 141, 163 or 182), the card data is packed into a Banda, and after procesar the results are
	 * copied into the inherited fields. A failure throws VPosException with a short code such as
	 * DE, GA or DD, and if a transaction object was already built, the error voucher path runs
	 * first.
	 */
	@Override
	public void datosManuales(String cedula, String monto, String codSeguridad, String cliente, String nroTarjeta,
			String expdate, String vtId, String authId, String codTransaccion, String nroTransaccion, String plan,
			int mode) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			// cedula, codSeguridad and nroTarjeta are logged by label only, so their values do not
			// reach the debug output here.
			log.debug("cedula:");
			log.debug("monto:" + monto);
			log.debug("codSeguridad:");
			log.debug("cliente:" + cliente);
			log.debug("nroTarjeta:");
			log.debug("expdate:" + expdate);
			log.debug("vtId:" + vtId);
			log.debug("authId:" + authId);
			log.debug("codTransaccion:" + codTransaccion);
			log.debug("nroTransaccion:" + nroTransaccion);
			log.debug("plan:" + plan);
			log.debug("mode:" + mode);
		}

		// cedula
		this.cedula = cedula;
		// Clearing this field also makes the finally block leave recibo untouched when a
		// validation fails before any transaction object is built.
		this.trans = null;

		String codSeguridadAux = codSeguridad;

		String expdateAux = expdate;

		int modeAux = mode;

		// Pads the numeric transaction code to at least four digits for tipoTransaccion. For
		// example, 163 becomes 0163 and 1234 stays 1234.
		NumberFormat formatter = new DecimalFormat("0000");
		try {
			// obtenerVtId is inherited. A VPosException it throws reaches the catch below while
			// trans is still null, so no voucher is attempted.
			this.vtId = obtenerVtId(vtId);
			numeroTarjeta = nroTarjeta;
			numeroTarjetaNoEnmascarado = nroTarjeta;

			// Slashes are removed, so input such as 12/25 becomes 1225. The length check below
			// then requires exactly four characters.
			expdateAux = Util.replace(expdateAux, "/", "");

			int tipo;
			try {
				// A non-numeric code fails before any card check and is reported as DE, the same
				// code the switch default uses for an unknown numeric code.
				tipo = Integer.parseInt(codTransaccion);

			} catch (NumberFormatException e) {
				log.error("Tipo Transaccion no numerico", e);
				this.codRespuesta = "DE";
				this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);

				throw new VPosException(codRespuesta);

			}

			// The date must be four characters after slash removal. For example, 12/2025 becomes
			// 122025 and is rejected with GA.
			if (expdateAux.length() != 4) {
				log.fatal("datosManuales: fecha Expiracion no tiene 4 digitos");
				codRespuesta = "GA";
				mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
				throw new VPosException(codRespuesta);
			}

			// Banda receives the card number and the date split into its first two and last two
			// characters, so 1225 becomes 12 and 25. Its getTipoTarjeta result then decides
			// whether manual entry is allowed.
			banda = new Banda(nroTarjeta, expdateAux.substring(0, 2), expdateAux.substring(2));
			tipoTarjeta = banda.getTipoTarjeta();

			// Only card types C, P and V may be keyed manually; any other letter gives DD.
			if (!(tipoTarjeta == 'C' || tipoTarjeta == 'P' || tipoTarjeta == 'V')) {
				log.fatal("datosManuales: tipo de tarjeta no permitida para Datos Manuales");
				codRespuesta = "DD";
				mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
				throw new VPosException(codRespuesta);
			}

			// The 14-character minimum is checked after Banda is built, so a short number still
			// reaches the Banda constructor first.
			if (nroTarjeta.length() < 14) {
				log.fatal("datosManuales: Nro Tarjeta tiene menos de 14 digitos");
				codRespuesta = "GA";
				mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
				throw new VPosException(codRespuesta);
			}

			// Any entry mode other than 2 or 4 is replaced with 2. For example, mode 0 or 5 is
			// sent as the text 2.
			if (modeAux != 2 && modeAux != 4) {
				modeAux = 2;
			}

			// The numeric code picks the transaction class. Every branch passes sequence 0 except
			// 163, which needs the caller's sequence number to identify the operation being
			// voided.
			switch (tipo) {
			case 135:

				// Codes 135, 141 and 182 share one constructor shape: vtId, sequence 0, amount,
				// security code, ID, authId, Banda, configuration, plan and the mode as text.
				trans = new PreautorizacionPayment(this.vtId, 0, monto, codSeguridadAux, cedula, authId, banda,
						this.sistConfiguracion, plan, modeAux + "");
				break;
			case 141:
				trans = new CreditoPayment(this.vtId, 0, monto, codSeguridadAux, cedula, authId, banda,
						this.sistConfiguracion, plan, modeAux + "");
				break;
			case 163:
				int seqNum;

				try {
					// The sequence must parse as an int and must not be negative. A value of 0 is
					// accepted, while -1 or text gives GA. The inner VPosException is not a
					// NumberFormatException, so it leaves this try unchanged.
					seqNum = Integer.parseInt(nroTransaccion);
					if (seqNum < 0) {
						log.fatal("datosManuales: Falta la Secuencia de la transaccion");
						codRespuesta = "GA";
						mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
						throw new VPosException(codRespuesta);
					}
				} catch (NumberFormatException e) {
					log.fatal("datosManuales: NumberFormatException en Secuencia", e);
					codRespuesta = "GA";
					mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
					throw new VPosException(codRespuesta);
				}

				// codSeguridad
				if (codSeguridadAux.equals(""))
					codSeguridadAux = "0";

				// nroTarjeta
				if (nroTarjeta.equals("")) {
					log.fatal("datosManuales: NumberFormatException en Secuencia");
					codRespuesta = "GA";
					mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
					throw new VPosException(codRespuesta);
				}
				// digitosChequeo keeps the last four characters of the card number; a number
				// ending in 9876 gives 9876. The empty check above guards this substring.
				digitosChequeo = nroTarjeta.substring(nroTarjeta.length() - 4);

				// An empty cedula is sent as 0, and an empty security code was replaced by 0
				// above. tarjeta is an inherited field passed as it stands.
				trans = new Anulacion(this.vtId, seqNum, monto, cedula.equals("") ? "0" : cedula, codSeguridadAux, banda,
										this.sistConfiguracion, digitosChequeo, tarjeta, modeAux + "");
				break;

			case 182:

				trans = new CompletitudPayment(this.vtId, 0, monto, codSeguridadAux, cedula, authId, banda,
						this.sistConfiguracion, plan, modeAux + "");

				break;

			// Any other numeric code gets DE before a transaction object exists, so the catch
			// below writes no voucher.
			default:
				this.codRespuesta = "DE";
				this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
				throw new VPosException(codRespuesta);
			}

			// procesar runs the transaction, and every read below depends on it having finished.
			// If it throws, the catch sees this call's trans and can write the error voucher.
			this.trans.procesar();
			this.codRespuesta = this.trans.getRespCode();
			this.nombreVoucher = trans.getFileVoucher();
			this.numSeq = trans.getNumSeq();
			this.mensajeRespuesta = this.trans.getDescripcionRespuesta();

			if (tipo == 181) {
				this.numeroTarjeta = this.trans.getNroTarjeta();
			}

			this.nombreAutorizador = trans.getAuthName();
			this.numeroAuthid = trans.getAuthId();
			this.numeroLote = trans.getLote();
			this.numeroTerminal = trans.getTerminal();
			this.numeroReferencia = trans.getReferencia();
			this.marcaTarjeta = trans.getCardName();
			this.fechaTransaccion = trans.getFechaMs();
			this.horaTransaccion = trans.getHoraMs();
			this.codigoAfiliacion = trans.getAfiliacion();
			this.copiaVoucher = trans.isCopiaVoucher();
			this.amount = trans.getAmount();
			this.amountAvance = trans.getAmountAvance();
			this.tipoTransaccion = formatter.format(trans.getTransCode());

			this.montoDivisa = trans.getAmountDivisa();
			this.tipoMoneda = trans.getTipoMoneda();
			descrMoneda = trans.getDescrMoneda();

			if (log.isDebugEnabled())
				log.debug("isCierre:" + isCierre);

			// isCierre is an inherited flag that this method does not set. When it is true, trans
			// is read as a Settlement for its close file; otherwise the authorizer, acquirer and
			// control-file data are taken.
			if (isCierre) {
				this.archivoCierre = ((Settlement) trans).getArchivoCierre();

			} else {
				this.nombreAutorizador = trans.getAuthName();
				this.numeroAuthid = trans.getAuthId();

				// Se verifica que no haya sido aprobado por otro medio
				if (!this.trans.getAuthName().equals("0"))
					this.codigoAdquiriente = sistConfiguracion.getCodigoAdquiriente(nombreAutorizador);

				this.fileControl = trans.getFileControl();
			}

		} catch (VPosException e) {
			// Logs the failure and, when this call built a transaction, records its code and
			// sequence. It then writes an error voucher if generaVoucher accepts the error
			// message.
			log.error("datosManuales: VPosException inicio", e);
			try {
				// trans is an instance field. It is cleared at the start of each call, so it is
				// non-null here only when this call assigned it.
				if (this.trans != null) {
					this.tipoTransaccion = formatter.format(trans.getTransCode());
					this.numSeq = trans.getNumSeq();

					// generaVoucher decides from the error message whether a voucher is due.
					// voucherError then writes it, and nombreVoucher picks up the resulting file
					// name.
					if (trans.generaVoucher(e.getMessage())) {
						trans.voucherError(0, false, e.getMessage());
						this.nombreVoucher = trans.getFileVoucher();

					}
				}
				// Rethrows the original exception, so its code reaches the caller unchanged.
				throw e;

			} catch (VPosException e1) {

				// If writing the voucher itself fails, that failure is only logged, and the
				// original exception e, not e1, is thrown.
				log.error("datosManuales: VPosException - VPosException", e1);
				throw e;
			}

		} finally {

			// Runs on success and on failure. recibo receives the merchant receipt whenever this
			// call built a transaction object.
			if (this.trans != null) {
				this.recibo = trans.getReciboComercio();
			}

			// Copies vposconf.ini beside itself as vposconf.ini_copia after every attempt.
			// getRutaConf is joined to the file name with no separator. Any copy error is
			// swallowed, so an exception from the copy cannot replace the transaction's own result
			// or exception.
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");

			} catch (Exception e) {
				// Deberia quedarse con el original
			}
			log.info("Final del Proceso de envio de la trx al MS");

		}

	}

	/**
	 * Handles crypto purchases. Code 154 builds a CriptoCompraPayment from the fiat amount, fiat
	 * currency and coin type, while code 155 also passes a crypto amount and a reference. After
	 * procesar, code 154 stores quote data (reference, crypto amount, QR link) and code 155 stores
	 * authorization data (authorizer, lot, terminal, affiliation).
	 */
	public void datosCriptomonedas(String transCode, String montoFiat, String tipoMonedaFiat, String tipoCriptomoneda,
			String montoCriptomoneda, String numeroReferencia, String vtId) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");
		if (log.isDebugEnabled()) {
			log.debug("transCode         : " + transCode);
			log.debug("montoFiat         : " + montoFiat);
			log.debug("tipoMonedaFiat    : " + tipoMonedaFiat);
			log.debug("tipoCriptomoneda  : " + tipoCriptomoneda);
			log.debug("montoCriptomoneda : " + montoCriptomoneda);
			log.debug("numeroReferencia  : " + numeroReferencia);
			log.debug("vtId              : " + vtId);
		}

		try {
			// Loads or returns the ConfiguracionCripto singleton for the configured folder. The
			// return value is not kept here; logonPayment later reads the singleton with the
			// no-argument getInstance.
			ConfiguracionCripto.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			log.error("datosCriptomoneda: VPosException - VPosException", e);

			// Messages longer than five characters are passed on as text. Shorter ones are treated
			// as response codes, so a message GA becomes codRespuesta GA with its TablaMensajes
			// text. Every catch in this class that checks length uses this rule.
			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		this.vtId = obtenerVtId(vtId);

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		// obtenerVtId above has no catch, so its exception reaches the caller as thrown.
		// PendienteMS then applies the pending reversal for this.vtId. The catch takes every
		// exception, including the VR thrown just above, so any failure in this step ends as VR
		// and its original cause is dropped.
		try {
			pendienteMS = new PendienteMS(this.vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		int iTransCode = 0;
		try {
			// The code must parse and be non-zero. Blank text, letters and 0 all end as GA because
			// the catch also takes the VPosException thrown inside.
			iTransCode = Integer.parseInt(transCode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Only 154 and 155 pass this check; the test against 0 is already guaranteed by the parse
		// step.
		if (!(iTransCode != 0 && (iTransCode == 154 || iTransCode == 155))) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		try {
			// VS is set before processing. If the constructor or procesar throws a message longer
			// than five characters, the catch rethrows it unchanged and codRespuesta stays VS.
			this.codRespuesta = "VS";

			CriptoCompraPayment criptoCompraPayment = null;
			// No default branch is needed, because only 154 and 155 reach this switch.
			switch (iTransCode) {
			case 154:
				criptoCompraPayment = new CriptoCompraPayment(sistConfiguracion, transCode, montoFiat, tipoMonedaFiat,
						tipoCriptomoneda, this.vtId);
				break;
			case 155:
				criptoCompraPayment = new CriptoCompraPayment(sistConfiguracion, transCode, montoFiat, tipoMonedaFiat,
						tipoCriptomoneda, montoCriptomoneda, numeroReferencia, this.vtId);
				break;
			}

			criptoCompraPayment.procesar();

			this.codRespuesta = criptoCompraPayment.getRespCode();
			this.mensajeRespuesta = criptoCompraPayment.getDescripcionRespuesta();
			this.recibo = criptoCompraPayment.getReciboComercio();

			switch (iTransCode) {
			// Code 154 returns quote data: the sequence, host date and time, reference from
			// getReferenciaCripto, crypto amount, QR link and currency fields. The authorizer
			// fields keep whatever an earlier call left.
			case 154:
				this.numSeq = criptoCompraPayment.getNumSeq();
				this.fechaTransaccion = criptoCompraPayment.getFechaMs();
				this.horaTransaccion = criptoCompraPayment.getHoraMs();
				this.numeroReferencia = criptoCompraPayment.getReferenciaCripto();
				this.montoCriptomoneda = criptoCompraPayment.getMontoCriptomoneda();
				this.qrURL = criptoCompraPayment.getQrURL();
				this.montoDivisa = criptoCompraPayment.getMontoDivisa();
				this.tipoMoneda = criptoCompraPayment.getTipoMoneda();
				this.descrMoneda = criptoCompraPayment.getDescrMoneda();
				break;

			// Code 155 returns host authorization data and stores the caller's raw code text, such
			// as 155, in tipoTransaccion. codigoAdquiriente is replaced only when authName is not
			// 0.
			case 155:
				this.numSeq = criptoCompraPayment.getNumSeq();
				this.fechaTransaccion = criptoCompraPayment.getFechaMs();
				this.horaTransaccion = criptoCompraPayment.getHoraMs();
				this.nombreAutorizador = criptoCompraPayment.getAuthName();
				this.numeroLote = criptoCompraPayment.getLote();
				this.numeroTerminal = criptoCompraPayment.getTerminal();
				this.codigoAfiliacion = criptoCompraPayment.getAfiliacion();
				this.tipoTransaccion = transCode;

				// Se verifica que no haya sido aprobado por otro medio
				if (!criptoCompraPayment.getAuthName().equals("0"))
					this.codigoAdquiriente = sistConfiguracion
							.getCodigoAdquiriente(criptoCompraPayment.getAuthName());

				this.montoDivisa = criptoCompraPayment.getMontoDivisa();
				this.tipoMoneda = criptoCompraPayment.getTipoMoneda();
				this.descrMoneda = criptoCompraPayment.getDescrMoneda();

				break;
			}

		} catch (VPosException e) {
			// Same length rule as above. A long message rethrows e unchanged, and a short one
			// becomes codRespuesta with its table text.
			if (e.getMessage().length() > 5)
				throw e;

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);

		} finally {
			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
			}

			// Same configuration file copy as in datosManuales; a failed copy is ignored.
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosCriptomonedas

	/**
	 * Runs exchange code 167 for product PETROQPON. After the pending reversal and the
	 * configuration load, it checks the code, ID, amount, vtId and an 11-character phone. It then
	 * sends a DatosCambio bean through PetroQponCambio and copies the returned bean into the
	 * fields. The pending reversal runs with the raw vtId argument, before obtenerVtId checks it.
	 */
	public void datosCambioPetroQpon(String cedula, String tipoIdentificacion, String monto, String transcode,
			String vtId, String numseq, String telefono) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("transcode: " + transcode);
			log.debug("cedula: " + cedula);
			log.debug("monto: " + monto);
			log.debug("vtId: " + vtId);
			log.debug("telefono: " + telefono);
		}

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		// Same pending-reversal step as in datosCriptomonedas: a VR result or any exception ends
		// the call with VR.
		try {
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		// Valida la configuracion - area telefonica
		ConfiguracionCambio configuracionCambio = null;
		try {
			// ConfiguracionCambio supplies the phone area list that the phone check below
			// searches.
			configuracionCambio = ConfiguracionCambio.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iTransCode = 0;
		try {
			// The code must parse and be non-zero; otherwise the result is GA, because the catch
			// also takes the inner throw.
			iTransCode = Integer.parseInt(transcode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// tipoTransaccion is set before the code check, so a rejected code still leaves PETROQPON
		// in that field.
		this.tipoTransaccion = "PETROQPON";

		// Only 167 passes. Any other number gives AJ rather than GA.
		if (!(iTransCode != 0 && iTransCode == 167)) {
			this.codRespuesta = "AJ";
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iAux = 0;
		try {
			// The ID must parse as a non-zero int. Text, 0 and values past 2147483647 all end as
			// GA.
			iAux = Integer.parseInt(cedula);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		Double montoTransaccion = 0D;
		try {
			// formatMontoDouble turns the amount text into a Double. A zero result throws GAA
			// inside the try, but the catch turns every exception into GAD, so a zero amount and
			// an unreadable amount both reach the caller as GAD.
			montoTransaccion = Conversion.formatMontoDouble(monto);
			if (montoTransaccion.doubleValue() == 0) {
				this.codRespuesta = "GAA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GAA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GAD";
			this.mensajeRespuesta = TablaMensajes.getTextError("GAD");
			throw new VPosException(codRespuesta);
		}

		// A blank vtId is rejected before obtenerVtId. A failure inside obtenerVtId uses that
		// exception's message as the code.
		if (vtId.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		try {
			this.vtId = obtenerVtId(vtId);
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		try {
			String stAux = "";
			// The trimmed phone must have 11 characters. It is split into a 4-character prefix and
			// a 7-character number, so 01231234567 gives 0123 and 1234567. A wrong length only
			// records GA for the check below.
			if (telefono.trim().length() != 11)
				this.codRespuesta = "GA";
			else {
				String[] tokens = new String[2];
				tokens[0] = telefono.substring(0, 4);
				tokens[1] = telefono.substring(4, 11);
			
				// The prefix is searched in the text form of the area list, for example [0412,
				// 0414]. It therefore matches anywhere in that text, not only as a whole entry.
				stAux = Arrays.toString(configuracionCambio.getListaAreaTelf());
				if (stAux.indexOf(tokens[0]) == -1)
					this.codRespuesta = "GA";

				// An all-zero number such as 0000000 records GA. A non-numeric one throws, and the
				// catch then uses the exception message as the code.
				if (Integer.parseInt(tokens[1]) == 0)
					this.codRespuesta = "GA";
			}
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// The checks above only set codRespuesta, and this step turns any non-empty value into the
		// thrown error. The field is not cleared in this method, so a value already present when
		// the method starts also stops the call here.
		if (this.codRespuesta.length() > 0) {
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// The bean carries the fixed product PETROQPON, code 167 and mode 4 along with the
		// caller's data. The raw vtId argument, not this.vtId, goes into it.
		DatosCambio datosCambio = new DatosCambio();
		datosCambio.setProducto("PETROQPON");
		datosCambio.setTransCode(167);
		datosCambio.setModo("4");

		datosCambio.setCedulaIdentidad(cedula);
		datosCambio.setTipoIdentificacion(tipoIdentificacion);
		datosCambio.setMontoTransaccion(montoTransaccion);
		datosCambio.setVtId(vtId);
		datosCambio.setTelefono(telefono);

		PetroQponCambio procesoTransaccion = null;
		try {
			// ConfiguracionCambio.getInstance is called again just before the processor. Either
			// exception type from the processor marks the local bean VS and is rethrown as
			// VPosException with the same message.
			try {
				ConfiguracionCambio.getInstance(sistConfiguracion.getRutaConf());
				procesoTransaccion = new PetroQponCambio(sistConfiguracion, datosCambio);
				procesoTransaccion.enviarTrxHost();
				// The processor's bean replaces the local one, so the reads below see the host
				// results.
				datosCambio = procesoTransaccion.getDatosCambio();
			} catch (VPosException e) {
				datosCambio.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			} catch (VposUniversalException e) {
				datosCambio.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			}

			this.codRespuesta = datosCambio.getCodRespuesta();
			this.mensajeRespuesta = datosCambio.getMensajeRespuesta();

			if (log.isDebugEnabled()) {
				log.info("codRespuesta " + this.codRespuesta);
				log.info("nombreVoucher " + this.nombreVoucher);
			}

			// amount echoes the caller's amount text rather than a host value.
			this.amount = monto;
			this.fechaTransaccion = datosCambio.getFechaMs();
			this.horaTransaccion = datosCambio.getHoraMs();
			this.recibo = datosCambio.getReciboComercio();
			this.nombreVoucher = datosCambio.getPathVoucher();
			this.copiaVoucher = datosCambio.isSoloVoucherCliente();
			this.numSeq = datosCambio.getNumSeq();
			this.numeroTerminal = datosCambio.getTerminal();
			this.codigoAfiliacion = datosCambio.getAfiliacion();
			this.numeroAuthid = datosCambio.getAuthId();
			this.numeroReferencia = datosCambio.getReferencia();
			this.numeroLote = datosCambio.getLote();
			this.nombreAutorizador = datosCambio.getAuthName();
			// In this flow, tipoMoneda takes the bean's getDescrMoneda and descrMoneda takes its
			// getTipoMoneda. The other exchange flows and the card flow use the same mapping.
			this.tipoMoneda = datosCambio.getDescrMoneda();
			this.montoDivisa = datosCambio.getMontoVuelto(false);
			this.descrMoneda = datosCambio.getTipoMoneda();
			// Se verifica que no haya sido aprobado por otro medio
			if (!datosCambio.getAuthName().equals("0"))
				this.codigoAdquiriente = datosCambio.getCodigoAdquiriente();

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
			}

		} catch (VPosException e) {
			// A long message is rethrown as it is. A short one stays the thrown text; codRespuesta
			// is not updated in this catch, so it keeps the value set before the failure.
			if (e.getMessage().length() > 5)
				throw e;

			String mensaje = e.getMessage();
			// mensajeRespuesta is an instance field, so any text already in it, even from an
			// earlier call, skips the detalleRespuesta lookup.
			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (!(respError.getCodigo().startsWith("X") || respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")))
					;
			}
			throw new VPosException(mensaje);

		} finally {
			// The configuration file is copied as in the other flows. The processor reference is
			// then cleared, which only drops a local variable.
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}
			if (procesoTransaccion != null)
				procesoTransaccion = null;

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosCambioPetroQpon

	/**
	 * Same layout as datosCambioPetroQpon for code 150 and product PETRO, with no phone input. It
	 * also loads ConfiguracionPetro, fixes the currency, acquirer code and phone values in the
	 * bean, and returns the edited crypto amount.
	 */
	public void datosCambioPetro(String cedula, String tipoIdentificacion, String monto, String transcode, String vtId,
			String numseq) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("transcode: " + transcode);
			log.debug("cedula: " + cedula);
			log.debug("monto: " + monto);
			log.debug("vtId: " + vtId);
		}

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		// Pending reversal with the raw vtId, run before any input is checked.
		try {
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		// Valida la configuracion - area telefonica
		ConfiguracionCambio configuracionCambio = null;
		try {
			configuracionCambio = ConfiguracionCambio.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		ConfiguracionPetro configuracionPetro = null;
		try {
			// ConfiguracionPetro must load for the call to go on. Its failures follow the same
			// length rule as ConfiguracionCambio.
			configuracionPetro = ConfiguracionPetro.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iTransCode = 0;
		try {
			iTransCode = Integer.parseInt(transcode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// tipoTransaccion becomes 150 before the code check, as in the other exchange flows.
		this.tipoTransaccion = "150";

		if (!(iTransCode != 0 && iTransCode == 150)) {
			this.codRespuesta = "AJ";
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iAux = 0;
		try {
			iAux = Integer.parseInt(cedula);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// As in the other flows, a zero amount and an unreadable amount both end as GAD.
		Double montoTransaccion = 0D;
		try {
			montoTransaccion = Conversion.formatMontoDouble(monto);
			if (montoTransaccion.doubleValue() == 0) {
				this.codRespuesta = "GAA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GAA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GAD";
			this.mensajeRespuesta = TablaMensajes.getTextError("GAD");
			throw new VPosException(codRespuesta);
		}

		if (vtId.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		try {
			this.vtId = obtenerVtId(vtId);
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// Same final check as in datosCambioPetroQpon. Here no phone or bank check comes before
		// it.
		if (this.codRespuesta.length() > 0) {
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// The bean carries fixed values: product PETRO, code 150, mode 4, currency 928, acquirer
		// 918 and phone 0.
		DatosCambio datosCambio = new DatosCambio();
		datosCambio.setProducto("PETRO");
		datosCambio.setTransCode(150);
		datosCambio.setModo("4");

		datosCambio.setCedulaIdentidad(cedula);
		datosCambio.setTipoIdentificacion(tipoIdentificacion);
		datosCambio.setMontoTransaccion(montoTransaccion);
		datosCambio.setTipoMoneda("928"); // Tipo Moneda Fiat - Bolivar
		datosCambio.setAcqCode("918");
		datosCambio.setVtId(vtId);
		datosCambio.setTelefono("0");

		CambioPetro procesoTransaccion = null;
		try {
			try {
				ConfiguracionCambio.getInstance(sistConfiguracion.getRutaConf());
				procesoTransaccion = new CambioPetro(sistConfiguracion, datosCambio);
				procesoTransaccion.enviarTrxHost();
				datosCambio = procesoTransaccion.getDatosCambio();
			} catch (VPosException e) {
				datosCambio.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			} catch (VposUniversalException e) {
				datosCambio.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			}

			// codRespuesta and mensajeRespuesta come from the bean returned by CambioPetro, not
			// from an exception.
			this.codRespuesta = datosCambio.getCodRespuesta();
			this.mensajeRespuesta = datosCambio.getMensajeRespuesta();

			if (log.isDebugEnabled()) {
				log.info("codRespuesta " + this.codRespuesta);
				log.info("nombreVoucher " + this.nombreVoucher);
			}

			this.amount = monto;
			this.fechaTransaccion = datosCambio.getFechaMs();
			this.horaTransaccion = datosCambio.getHoraMs();
			this.recibo = datosCambio.getReciboComercio();
			this.nombreVoucher = datosCambio.getPathVoucher();
			this.copiaVoucher = datosCambio.isSoloVoucherCliente();
			// montoCriptomoneda takes the bean's edited crypto amount, which the other exchange
			// flows do not read.
			this.montoCriptomoneda = datosCambio.getMontoCriptomonedaEdited();
			this.numSeq = datosCambio.getNumSeq();
			this.numeroTerminal = datosCambio.getTerminal();
			this.codigoAfiliacion = datosCambio.getAfiliacion();
			this.numeroAuthid = datosCambio.getAuthId();
			this.numeroReferencia = datosCambio.getReferencia();
			this.numeroLote = datosCambio.getLote();
			this.nombreAutorizador = datosCambio.getAuthName();
			this.tipoMoneda = datosCambio.getDescrMoneda();
			this.montoDivisa = datosCambio.getMontoVuelto(false);
			this.descrMoneda = datosCambio.getTipoMoneda();

			// Se verifica que no haya sido aprobado por otro medio
			if (!datosCambio.getAuthName().equals("0"))
				this.codigoAdquiriente = datosCambio.getCodigoAdquiriente();

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("numeroAuthid:" + numeroAuthid);
			}

		} catch (VPosException e) {
			// Same catch as in datosCambioPetroQpon: long messages pass as they are, and short
			// ones may take their description from detalleRespuesta.
			if (e.getMessage().length() > 5)
				throw e;

			String mensaje = e.getMessage();
			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (!(respError.getCodigo().startsWith("X") || respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")))
					;
			}
			throw new VPosException(mensaje);

		} finally {
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}
			if (procesoTransaccion != null)
				procesoTransaccion = null;

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosCambioPetro

	/**
	 * Verifies a transfer under code 128. After checks on the ID, amount, both accounts, vtId and
	 * ID type, a DatosOrigenDestino bean with product CREDITO INMEDIATO goes through
	 * VerificacionTransf. The returned bean then fills the inherited fields.
	 */
	public void datosTransferencia(String cedula, String monto, String transcode, String cuentaOrigen,
			String cuentaDestino, String vtId, String tipoTrx, String tipoIdentificacion) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("transcode: " + transcode);
			log.debug("cedula: " + cedula);
			log.debug("monto: " + monto);
			log.debug("vtId: " + vtId);
			log.debug("cuenta origen", cuentaOrigen);
			log.debug("cuaneta Destino", cuentaDestino);
		}

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		// Pending reversal with the raw vtId, before obtenerVtId runs.
		try {
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		// Valida la configuracion
		ConfiguracionO2D configuracionO2D = null;
		try {
			// ConfiguracionO2D is loaded here and again just before the processor. The local
			// reference is not used by the checks in this method.
			configuracionO2D = ConfiguracionO2D.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iTransCode = 0;
		try {
			iTransCode = Integer.parseInt(transcode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// tipoTransaccion becomes 128 before the check, so a rejected code still leaves 128 in the
		// field.
		this.tipoTransaccion = "128";

		if (!(iTransCode != 0 && iTransCode == 128)) {
			this.codRespuesta = "AJ";
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iAux = 0;
		try {
			// The ID must be a non-zero int, as in the other flows.
			iAux = Integer.parseInt(cedula);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		Double montoTransaccion = 0D;
		try {
			montoTransaccion = Conversion.formatMontoDouble(monto);
			if (montoTransaccion.doubleValue() == 0) {
				this.codRespuesta = "GAA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GAA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GAD";
			this.mensajeRespuesta = TablaMensajes.getTextError("GAD");
			throw new VPosException(codRespuesta);
		}

		// Each text input must be non-blank after trim. They are checked in the order origin
		// account, destination account, vtId, ID type, and the first blank one throws GA.
		if (cuentaOrigen.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		if (cuentaDestino.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		if (vtId.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		if (tipoIdentificacion.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		try {
			// A failure inside obtenerVtId uses its message as the response code.
			this.vtId = obtenerVtId(vtId);
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		String stAux = "";
		long lAux = 0;
		
		// Same final check as the other flows. None of the checks in this method records a code
		// without throwing, so only a value already in the field stops the call here.
		if (this.codRespuesta.length() > 0) {
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// The bean gets the fixed product CREDITO INMEDIATO, code 128 and mode 4. The account
		// strings and the raw vtId are passed untrimmed, exactly as the caller gave them.
		DatosOrigenDestino datosOrigenDestino = new DatosOrigenDestino();
		datosOrigenDestino.setProducto("CREDITO INMEDIATO");
		datosOrigenDestino.setTransCode(128);
		datosOrigenDestino.setModo("4");
		datosOrigenDestino.setTipoIdentificacion(tipoIdentificacion);
		datosOrigenDestino.setCedulaIdentidad(cedula);
		datosOrigenDestino.setMontoTransaccion(montoTransaccion);
		datosOrigenDestino.setCuentaDestino(cuentaDestino);
		datosOrigenDestino.setCuentaOrigen(cuentaOrigen);
		datosOrigenDestino.setVtId(vtId);

		VerificacionTransf procesoTransaccion = null;
		try {
			try {
				ConfiguracionO2D.getInstance(sistConfiguracion.getRutaConf());
				// Both exception types from VerificacionTransf mark the bean VS and are rethrown
				// as VPosException with the original message.
				procesoTransaccion = new VerificacionTransf(sistConfiguracion, datosOrigenDestino);
				procesoTransaccion.enviarTrxHost();
				datosOrigenDestino = procesoTransaccion.getDatosOrigenDestino();
			} catch (VPosException e) {
				datosOrigenDestino.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			} catch (VposUniversalException e) {
				datosOrigenDestino.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			}

			this.codRespuesta = datosOrigenDestino.getCodRespuesta();
			this.mensajeRespuesta = datosOrigenDestino.getMensajeRespuesta();

			if (log.isDebugEnabled()) {
				log.info("codRespuesta " + this.codRespuesta);
				log.info("nombreVoucher " + this.nombreVoucher);
			}

			this.amount = monto;
			this.fechaTransaccion = datosOrigenDestino.getFechaMs();
			this.horaTransaccion = datosOrigenDestino.getHoraMs();
			this.recibo = datosOrigenDestino.getReciboComercio();
			this.nombreVoucher = datosOrigenDestino.getPathVoucher();
			this.copiaVoucher = datosOrigenDestino.isSoloVoucherCliente();
			this.numSeq = datosOrigenDestino.getNumSeq();
			this.numeroTerminal = datosOrigenDestino.getTerminal();
			this.codigoAfiliacion = datosOrigenDestino.getAfiliacion();
			this.numeroAuthid = datosOrigenDestino.getAuthId();
			this.numeroReferencia = datosOrigenDestino.getReferencia();
			this.numeroLote = datosOrigenDestino.getLote();
			this.nombreAutorizador = datosOrigenDestino.getAuthName();
			// Origin-destination beans supply the divisa amount through getMontoDivisa(false), and
			// tipoMoneda and descrMoneda from their matching getters.
			this.montoDivisa = datosOrigenDestino.getMontoDivisa(false);
			this.tipoMoneda = datosOrigenDestino.getTipoMoneda();
			this.descrMoneda = datosOrigenDestino.getDescrMoneda();

			// Se verifica que no haya sido aprobado por otro medio
			if (!datosOrigenDestino.getAuthName().equals("0"))
				this.codigoAdquiriente = datosOrigenDestino.getCodigoAdquiriente();

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
			}

		} catch (VPosException e) {
			// Same catch as the exchange flows: long messages pass through, and short ones may
			// take their text from detalleRespuesta.
			if (e.getMessage().length() > 5)
				throw e;

			String mensaje = e.getMessage();
			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (!(respError.getCodigo().startsWith("X") || respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")))
					;
			}
			throw new VPosException(mensaje);

		} finally {
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}
			if (procesoTransaccion != null)
				procesoTransaccion = null;

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosTransferencia

	/**
	 * Mirror of datosCriptomonedas for codes 165 and 166, using ConfiguracionPetro and
	 * CompraPetroPayment. Code 165 returns quote data with a QR link, and code 166 returns host
	 * authorization data. The raw vtId goes to PendienteMS and to the payment objects, while
	 * this.vtId keeps the value from obtenerVtId.
	 */
	public void datosPetroapp(String transCode, String montoFiat,
			String tipoMonedaFiat, String tipoCriptomoneda,
			String montoCriptomoneda, String numeroReferencia, String vtId)
			throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");
		if (log.isDebugEnabled()) {
			log.debug("transCode         : " + transCode);
			log.debug("montoFiat         : " + montoFiat);
			log.debug("tipoMonedaFiat    : " + tipoMonedaFiat);
			log.debug("tipoCriptomoneda  : " + tipoCriptomoneda);
			log.debug("montoCriptomoneda : " + montoCriptomoneda);
			log.debug("numeroReferencia  : " + numeroReferencia);
			log.debug("vtId              : " + vtId);
		}

		try {
			// Failing to load ConfiguracionPetro stops the call before vtId is checked; the usual
			// length rule applies.
			ConfiguracionPetro.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			log.error("datosPetroapp: VPosException - VPosException", e);

			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		this.vtId = obtenerVtId(vtId);

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		try {
			// This pending reversal uses the raw vtId argument rather than the this.vtId set just
			// above.
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		int iTransCode = 0;
		try {
			iTransCode = Integer.parseInt(transCode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Only 165 and 166 pass; every other parsed code gives GA.
		if (!(iTransCode != 0 && (iTransCode == 165 || iTransCode == 166))) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		try {
			// VS stays in codRespuesta if the payment throws a message longer than five
			// characters.
			this.codRespuesta = "VS";

			CompraPetroPayment compraPetroPayment = null;
			switch (iTransCode) {
			case 165:
				// Code 165 builds the quote request without a crypto amount or reference; code 166
				// below adds both.
				compraPetroPayment = new CompraPetroPayment(sistConfiguracion, transCode, montoFiat, tipoMonedaFiat,
						tipoCriptomoneda, vtId);
				break;
			case 166:
				compraPetroPayment = new CompraPetroPayment(sistConfiguracion, transCode, montoFiat, tipoMonedaFiat,
						tipoCriptomoneda, montoCriptomoneda, numeroReferencia, vtId);
				break;
			}

			compraPetroPayment.procesar();

			// The response code, description and merchant receipt are read for both codes before
			// the per-code fields.
			this.codRespuesta = compraPetroPayment.getRespCode();
			this.mensajeRespuesta = compraPetroPayment.getDescripcionRespuesta();
			this.recibo = compraPetroPayment.getReciboComercio();

			switch (iTransCode) {
			// Code 165 stores the quote data: reference from getReferenciaCripto, crypto amount,
			// QR link and currency fields.
			case 165:
				this.numSeq = compraPetroPayment.getNumSeq();
				this.fechaTransaccion = compraPetroPayment.getFechaMs();
				this.horaTransaccion = compraPetroPayment.getHoraMs();
				this.numeroReferencia = compraPetroPayment.getReferenciaCripto();
				this.montoCriptomoneda = compraPetroPayment.getMontoCriptomoneda();
				this.qrURL = compraPetroPayment.getQrURL();
				this.montoDivisa = compraPetroPayment.getMontoDivisa();
				this.tipoMoneda = compraPetroPayment.getTipoMoneda();
				this.descrMoneda = compraPetroPayment.getDescrMoneda();
				break;

			// Code 166 stores authorization data. tipoTransaccion takes the caller's raw code
			// text, and codigoAdquiriente is looked up through sistConfiguracion only when
			// authName is not 0.
			case 166:
				this.numSeq = compraPetroPayment.getNumSeq();
				this.fechaTransaccion = compraPetroPayment.getFechaMs();
				this.horaTransaccion = compraPetroPayment.getHoraMs();
				this.nombreAutorizador = compraPetroPayment.getAuthName();
				this.numeroLote = compraPetroPayment.getLote();
				this.numeroTerminal = compraPetroPayment.getTerminal();
				this.codigoAfiliacion = compraPetroPayment.getAfiliacion();
				this.tipoTransaccion = transCode;

				// Se verifica que no haya sido aprobado por otro medio
				if (!compraPetroPayment.getAuthName().equals("0"))
					this.codigoAdquiriente = sistConfiguracion
							.getCodigoAdquiriente(compraPetroPayment.getAuthName());

				this.montoDivisa = compraPetroPayment.getMontoDivisa();
				this.tipoMoneda = compraPetroPayment.getTipoMoneda();
				this.descrMoneda = compraPetroPayment.getDescrMoneda();

				break;
			}

		} catch (VPosException e) {
			// Short messages become the response code with table text; long ones are rethrown
			// unchanged.
			if (e.getMessage().length() > 5)
				throw e;

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);

		} finally {
			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
			}

			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosPetroapp

	/**
	 * Codes 168 and 169 share one DatosPetro bean filled with the caller's ID, ID type, phone and
	 * amount. Code 168 sends it through CompraPetroQpon, and code 169 adds the OTP and sends it
	 * through ConfirmacionPetroQpon. Results are read back from the same bean object, which the
	 * processor fills.
	 */
	public void datosPetroappQpon(String transCode, String montoFiat, String cedula, String tipoIdentificacion,
			String codigo, String telefono, String vtId) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");
		if (log.isDebugEnabled()) {
			log.debug("transCode         : " + transCode);
			log.debug("montoFiat         : " + montoFiat);
			log.debug("vtId              : " + vtId);
		}

		try {
			// ConfiguracionPetro is loaded as in datosPetroapp, with the same length rule on
			// failure.
			ConfiguracionPetro.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			log.error("datosPetroapp: VPosException - VPosException", e);

			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		this.vtId = obtenerVtId(vtId);

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		try {
			// Pending reversal with the raw vtId, after obtenerVtId has already run.
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		int iTransCode = 0;
		try {
			iTransCode = Integer.parseInt(transCode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Only 168 and 169 pass; any other parsed code gives GA.
		if (!(iTransCode != 0 && (iTransCode == 168 || iTransCode == 169))) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		Double montoTransaccion = 0D;
		try {
			// montoFiat is the amount checked here; zero and unreadable values both end as GAD, as
			// elsewhere.
			montoTransaccion = Conversion.formatMontoDouble(montoFiat);
			if (montoTransaccion.doubleValue() == 0) {
				this.codRespuesta = "GAA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GAA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GAD";
			this.mensajeRespuesta = TablaMensajes.getTextError("GAD");
			throw new VPosException(codRespuesta);
		}

		// VS is set first, so a long exception message from either processor leaves codRespuesta
		// at VS.
		try {
			this.codRespuesta = "VS";

			// Typed as AbstractProceso so that either processor can be stored and driven through
			// enviarTrxHost.
			AbstractProceso compraPetroPayment = null;
			DatosPetro datosPetro = new DatosPetro();
			// The bean's code is fixed at 150 whatever the caller sent, and the currency at 928.
			// The caller's code survives only in tipoTransaccion below.
			datosPetro.setTransCode(150);
			datosPetro.setCedula(cedula);
			datosPetro.setTipoIdentificacion(tipoIdentificacion);
			datosPetro.setTipoMoneda("928");
			datosPetro.setMontoFiat(montoTransaccion);
			datosPetro.setVtId(vtId);
			datosPetro.setTelefono(telefono);

			// Neither branch reassigns datosPetro, so the reads after the switch see what the
			// processor wrote into it.
			switch (iTransCode) {
			case 168:
				compraPetroPayment = new CompraPetroQpon(sistConfiguracion, datosPetro);
				compraPetroPayment.enviarTrxHost();
				break;

			// Only the confirmation step adds the OTP code to the bean.
			case 169:
				datosPetro.setCodigoOTP(codigo);
				compraPetroPayment = new ConfirmacionPetroQpon(sistConfiguracion, datosPetro);
				compraPetroPayment.enviarTrxHost();
				break;
			}

			// Results come from the bean in both cases, including the receipt, sequence, host date
			// and time, and authorizer.
			this.codRespuesta = datosPetro.getCodRespuesta();
			this.mensajeRespuesta = datosPetro.getMensajeRespuesta();
			this.recibo = datosPetro.getReciboComercio();

			this.numSeq = datosPetro.getNumSeq();
			this.fechaTransaccion = datosPetro.getFechaMs();
			this.horaTransaccion = datosPetro.getHoraMs();
			this.nombreAutorizador = datosPetro.getAuthName();
			this.montoDivisa = datosPetro.getMontoDivisa(false);
			// getMontoCriptomoneda is converted with toString, so it has to be non-null after
			// processing or this line throws.
			this.montoCriptomoneda = datosPetro.getMontoCriptomoneda().toString();
			this.numeroLote = datosPetro.getLote();
			this.numeroTerminal = datosPetro.getTerminal();
			this.codigoAfiliacion = datosPetro.getAfiliacion();
			this.tipoTransaccion = transCode;

			// Se verifica que no haya sido aprobado por otro medio
			if (!datosPetro.getAuthName().equals("0"))
				this.codigoAdquiriente = sistConfiguracion.getCodigoAdquiriente(datosPetro.getAuthName());

			this.descrMoneda = datosPetro.getDescrMoneda();
			this.tipoMoneda = datosPetro.getTipoMoneda();
			this.descrMoneda = datosPetro.getDescrMoneda();

		} catch (VPosException e) {
			// Same length rule as the other catches.
			if (e.getMessage().length() > 5)
				throw e;

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);

		} finally {
			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
			}

			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosPetroappQpon

	/**
	 * Performs a logon with a Logon transaction after the crypto configuration check and the
	 * pending reversal, then publishes the configured coin list and refreshes the crypto
	 * configuration. This method does not copy vposconf.ini and has no catch around the Logon
	 * calls, so their exceptions reach the caller as thrown.
	 */
	public void logonPayment(String vtId) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");
		if (log.isDebugEnabled()) {
			log.debug("vtId              : " + vtId);
			log.info("inicio-getLogon");
		}

		try {
			// ConfiguracionCripto has to load from the configured folder before the logon goes
			// ahead.
			ConfiguracionCripto.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			log.error("datosCriptomoneda: VPosException - VPosException", e);

			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		this.vtId = obtenerVtId(vtId);

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		try {
			// The pending reversal uses the raw vtId, and VR is stored together with its table
			// text.
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		Transaccion logon = null;
		// The crypto configuration is read through the no-argument getInstance after the
		// path-based load above.
		ConfiguracionCripto configuracionCrypto = ConfiguracionCripto.getInstance();

		// Logon receives the raw vtId argument and the system configuration.
		logon = new Logon(vtId, sistConfiguracion);

		logon.procesarLogon();
		Util.sleep(300);
		this.codRespuesta = logon.getRespCode();
		this.mensajeRespuesta = logon.getDescripcionRespuesta();
		// The coin list is read before refresh, so callers get the values held at that moment.
		this.listaCriptomonedas = configuracionCrypto.getListaCriptomonedas();

		try {
			// A refresh failure returns quietly. The logon code and message already stored stay in
			// place, and the closing log line is skipped.
			configuracionCrypto.refresh();
		} catch (VposUniversalException e) {
			return;
		}

		log.info("fin-getLogon");

	} // logonPayment

	public void datosCreditoinmediato(String transCode, String montoFiat, String cedula, String tipoIdentificacion,
			String codigo, String telefono, String vtId) {

	}

	/**
	 * Handles codes 158 and 159 through PresidentsCompraPayment in mode 4. Code 158 passes the
	 * product type, and code 159 passes the OTP. The sistConfiguracion parameter shadows the
	 * field, so the configuration load, pending reversal, payments and final file copy all use the
	 * caller's object.
	 */
	public void datosPresidents(ConfiguracionVP sistConfiguracion, String transCode, String tipoIdentificacion,
			String cedula, String montoCompra, String tipoMoneda, String tipoProducto, String codigoOTP, String vtId)
			throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("tipoIdentificacion : " + tipoIdentificacion);
			log.debug("cedula             : " + cedula);
			log.debug("montoCompra        : " + montoCompra);
			log.debug("tipoMoneda         : " + tipoMoneda);
			log.debug("tipoProducto        : " + tipoProducto);
			// The montoDivisa logged here is the field value from an earlier call, not an input of
			// this call.
			log.debug("montoDivisa        : " + montoDivisa);
			log.debug("codigoOTP          : ");
			log.debug("vtId               : " + vtId);

		}

		try {
			// ConfiguracionPresidents must load from the caller's configuration folder.
			ConfiguracionPresidents.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			log.error("ConfiguracionPresidentes: VPosException - VPosException", e);

			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);

		}

		// Validamos el id de la transacción
		this.vtId = obtenerVtId(vtId);

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		try {
			// Pending reversal with the raw vtId and the caller's configuration object.
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		int iTransCode = 0;
		try {
			iTransCode = Integer.parseInt(transCode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Codes 158, 159 and 161 pass, and any other code gives GB. Code 161 then reaches the
		// default of the next switch; its GB message is short, so the catch sets codRespuesta GB
		// and rethrows.
		switch (iTransCode) {
		case 158:
		case 159:
		case 161:
			break;
		default:
			this.codRespuesta = "GB";
			this.mensajeRespuesta = TablaMensajes.getTextError("GB");
			throw new VPosException(codRespuesta);
		}

		try {
			// VS remains in codRespuesta if a payment throws a message longer than five
			// characters.
			this.codRespuesta = "VS";

			PresidentsCompraPayment presidentsCompraPayment = null;
			// The two constructors differ in their extra argument: code 158 passes tipoProducto,
			// and code 159 passes codigoOTP.
			switch (iTransCode) {
			case 158:
				presidentsCompraPayment = new PresidentsCompraPayment(tipoProducto, sistConfiguracion, transCode,
						tipoIdentificacion, cedula, montoCompra, tipoMoneda, "4", vtId);
				break;
			case 159:
				presidentsCompraPayment = new PresidentsCompraPayment(sistConfiguracion, transCode, tipoIdentificacion,
						cedula, montoCompra, tipoMoneda, codigoOTP, "4", vtId);
				break;
			default:
				throw new VPosException("GB");
			}

			// procesar runs the purchase, and the response code, description and receipt are read
			// for both codes right after it.
			presidentsCompraPayment.procesar();

			this.codRespuesta = presidentsCompraPayment.getRespCode();
			this.mensajeRespuesta = presidentsCompraPayment.getDescripcionRespuesta();
			this.recibo = presidentsCompraPayment.getReciboComercio();

			switch (iTransCode) {
			// Code 158 stores the sequence, host time, divisa amount, currency and voucher data,
			// but no authorizer.
			case 158:
				this.numSeq = presidentsCompraPayment.getNumSeq();
				this.fechaTransaccion = presidentsCompraPayment.getFechaMs();
				this.horaTransaccion = presidentsCompraPayment.getHoraMs();
				this.montoDivisa = presidentsCompraPayment.getMontoDivisaPresidents();
				this.tipoMoneda = presidentsCompraPayment.getTipoMoneda();
				this.descrMoneda = presidentsCompraPayment.getDescrMoneda();
				this.nombreVoucher = presidentsCompraPayment.getNombreVoucher();
				this.copiaVoucher = presidentsCompraPayment.isCopiaVoucher();
				this.recibo = presidentsCompraPayment.getReciboComercio();
				break;

			// Code 159 stores authorization data and voucher data. tipoTransaccion takes the
			// caller's raw code, and codigoAdquiriente comes from the payment object when authName
			// is not 0.
			case 159:
				this.numSeq = presidentsCompraPayment.getNumSeq();
				this.fechaTransaccion = presidentsCompraPayment.getFechaMs();
				this.horaTransaccion = presidentsCompraPayment.getHoraMs();
				this.nombreAutorizador = presidentsCompraPayment.getAuthName();
				this.numeroAuthid = presidentsCompraPayment.getAuthId();
				this.numeroLote = presidentsCompraPayment.getLote();
				this.numeroTerminal = presidentsCompraPayment.getTerminal();
				this.codigoAfiliacion = presidentsCompraPayment.getAfiliacion();
				this.tipoTransaccion = transCode;
				// Se verifica que no haya sido aprobado por otro medio
				if (!presidentsCompraPayment.getAuthName().equals("0"))
					this.codigoAdquiriente = presidentsCompraPayment.getCodigoAdquiriente();

				this.nombreVoucher = presidentsCompraPayment.getNombreVoucher();
				this.copiaVoucher = presidentsCompraPayment.isCopiaVoucher();
				this.recibo = presidentsCompraPayment.getReciboComercio();
				this.montoDivisa = presidentsCompraPayment.getMontoDivisaPresidents();
				this.tipoMoneda = presidentsCompraPayment.getTipoMoneda();
				this.descrMoneda = presidentsCompraPayment.getDescrMoneda();
				break;

			}

		} catch (VPosException e) {
			// Long messages are rethrown as a new VPosException with the same text rather than as
			// the original object.
			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);

		} finally {
			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
				log.debug("recibo:" + recibo);

			}

			// The file copy uses the caller's configuration folder because of the shadowing
			// parameter.
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}
			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosPresidents

	/**
	 * Code 138 purchase with an OTP. Besides the ID, amount, OTP and vtId, the extra-parameter
	 * array holds the ID type at index 0, the bank code at 2 and the phone at 3; index 1 is
	 * skipped. The bean gets product C2P and goes through CompraOrigenDestino.
	 */
	public void datosC2P(String cedula, String monto, String transcode, String otp, String vtId, String numseq,
			String tipoTrx, String[] parametrosAdicionales) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("transcode: " + transcode);
			log.debug("cedula: " + cedula);
			log.debug("monto: " + monto);
			log.debug("otp: ");
			log.debug("vtId: " + vtId);

			if (parametrosAdicionales != null)
				for (int x = 0; x < parametrosAdicionales.length; x++)
					log.debug("parametrosAdicionales - indice: " + x + " " + parametrosAdicionales[x]);
		}

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		try {
			// Pending reversal with the raw vtId, before any input check.
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		// Valida la configuracion - area telefonica
		ConfiguracionO2D configuracionO2D = null;
		try {
			// ConfiguracionO2D supplies the bank lookup and the phone area list used by the
			// parameter loop.
			configuracionO2D = ConfiguracionO2D.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iTransCode = 0;
		try {
			iTransCode = Integer.parseInt(transcode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// tipoTransaccion becomes 138 before the check; only 138 passes, and other codes give AJ.
		this.tipoTransaccion = "138";

		if (!(iTransCode != 0 && iTransCode == 138)) {
			this.codRespuesta = "AJ";
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iAux = 0;
		try {
			iAux = Integer.parseInt(cedula);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		Double montoTransaccion = 0D;
		try {
			montoTransaccion = Conversion.formatMontoDouble(monto);
			if (montoTransaccion.doubleValue() == 0) {
				this.codRespuesta = "GAA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GAA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GAD";
			this.mensajeRespuesta = TablaMensajes.getTextError("GAD");
			throw new VPosException(codRespuesta);
		}

		// The OTP only has to be non-blank after trim; its length is not limited here.
		if (otp.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		if (vtId.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		try {
			this.vtId = obtenerVtId(vtId);
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// A null array gives GA. The setters below read indexes 0, 2 and 3, so the array needs at
		// least four entries.
		if (parametrosAdicionales == null) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		String stAux = "";
		long lAux = 0;

		// Every entry except index 1 is checked, including any past index 3, and the first failing
		// entry stops the loop.
		for (int x = 0; x < parametrosAdicionales.length; x++) {
			if (x == 1)
				continue;

			// Trimmed values are written back into the caller's array, so the caller sees the
			// change.
			parametrosAdicionales[x] = parametrosAdicionales[x].trim();
			if (parametrosAdicionales[x].length() == 0) {
				this.codRespuesta = "GA";
				break;
			}

			lAux = 0;
			try {
				// Each checked entry must parse as a non-zero long; text, blanks and 0 give GA.
				lAux = Long.parseLong(parametrosAdicionales[x]);
				if (lAux == 0) {
					this.codRespuesta = "GA";
					break;
				}
			} catch (Exception e) {
				this.codRespuesta = "GA";
				break;
			}

			switch (x) {
			case 0:
				// The numeric ID type must not exceed 4, so 5 gives GA.
				if (lAux > 4)
					this.codRespuesta = "GA";

				break;
			case 2:
				// The bank code must be known to ConfiguracionO2D, whose lookup answers NO
				// REGISTRADO otherwise.
				stAux = configuracionO2D.getBancoAcqcodec2p(parametrosAdicionales[x]);
				if (stAux.equals("NO REGISTRADO"))
					this.codRespuesta = "GA";
				break;

			case 3:
				// This phone is split 3 and 8: 01231234567 gives 012 and 31234567. The prefix must
				// appear in the area list text, and the remainder must not be all zeros.
				if (parametrosAdicionales[x].length() != 11) {

					this.codRespuesta = "GA";
				} else {
					String[] tokens = new String[2];
					tokens[0] = parametrosAdicionales[x].substring(0, 3);
					tokens[1] = parametrosAdicionales[x].substring(3, 11);
					stAux = Arrays.toString(configuracionO2D.getListaAreaTelf());
					if (stAux.indexOf(tokens[0]) == -1)
						this.codRespuesta = "GA";

					// The 8-digit part fits in an int, and it already parsed as a long above, so
					// this parse succeeds.
					lAux = Integer.parseInt(tokens[1]);
					if (lAux == 0)
						this.codRespuesta = "GA";

				}
				break;
			}

			// Stops at the first entry that recorded a code, so later entries are not trimmed.
			if (this.codRespuesta.length() > 0)
				break;

		}

		// The loop only records codes, and this check throws with the first one.
		if (this.codRespuesta.length() > 0) {
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		DatosOrigenDestino datosOrigenDestino = new DatosOrigenDestino();
		datosOrigenDestino.setProducto("C2P");
		datosOrigenDestino.setTransCode(138);
		datosOrigenDestino.setModo("4");
		// The trimmed array values feed the bean: index 0 becomes the ID type, index 2 the
		// acquirer code and index 3 the phone.
		datosOrigenDestino.setTipoIdentificacion(parametrosAdicionales[0]);
		datosOrigenDestino.setCedulaIdentidad(cedula);
		datosOrigenDestino.setMontoTransaccion(montoTransaccion);
		datosOrigenDestino.setCriptograma(otp);
		datosOrigenDestino.setVtId(vtId);
		datosOrigenDestino.setAcqCode(parametrosAdicionales[2]);
		datosOrigenDestino.setTelefono(parametrosAdicionales[3]);

		CompraOrigenDestino procesoTransaccion = null;

		try {

			// Either exception type from CompraOrigenDestino marks the bean VS and is rethrown as
			// VPosException.
			try {
				ConfiguracionO2D.getInstance(sistConfiguracion.getRutaConf());
				procesoTransaccion = new CompraOrigenDestino(sistConfiguracion, datosOrigenDestino);
				procesoTransaccion.enviarTrxHost();
				datosOrigenDestino = procesoTransaccion.getDatosOrigenDestino();
			} catch (VPosException e) {
				datosOrigenDestino.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			} catch (VposUniversalException e) {
				datosOrigenDestino.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			}

			this.codRespuesta = datosOrigenDestino.getCodRespuesta();
			this.mensajeRespuesta = datosOrigenDestino.getMensajeRespuesta();

			if (log.isDebugEnabled()) {
				log.info("codRespuesta " + this.codRespuesta);
				log.info("nombreVoucher " + this.nombreVoucher);
			}

			this.amount = monto;
			this.fechaTransaccion = datosOrigenDestino.getFechaMs();
			this.horaTransaccion = datosOrigenDestino.getHoraMs();
			this.recibo = datosOrigenDestino.getReciboComercio();
			this.nombreVoucher = datosOrigenDestino.getPathVoucher();
			this.copiaVoucher = datosOrigenDestino.isSoloVoucherCliente();
			this.numSeq = datosOrigenDestino.getNumSeq();
			this.numeroTerminal = datosOrigenDestino.getTerminal();
			this.codigoAfiliacion = datosOrigenDestino.getAfiliacion();
			this.numeroAuthid = datosOrigenDestino.getAuthId();
			this.numeroReferencia = datosOrigenDestino.getReferencia();
			this.numeroLote = datosOrigenDestino.getLote();
			this.nombreAutorizador = datosOrigenDestino.getAuthName();
			this.montoDivisa = datosOrigenDestino.getMontoDivisa(false);
			this.tipoMoneda = datosOrigenDestino.getTipoMoneda();
			this.descrMoneda = datosOrigenDestino.getDescrMoneda();
			// Se verifica que no haya sido aprobado por otro medio
			if (!datosOrigenDestino.getAuthName().equals("0"))
				this.codigoAdquiriente = datosOrigenDestino.getCodigoAdquiriente();

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
			}

		} catch (VPosException e) {
			// Same catch as the exchange flows.
			if (e.getMessage().length() > 5)
				throw e;

			String mensaje = e.getMessage();
			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (!(respError.getCodigo().startsWith("X") || respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")))
					;
			}
			throw new VPosException(mensaje);

		} finally {
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}
			if (procesoTransaccion != null)
				procesoTransaccion = null;

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosC2P

	/**
	 * Code 164 purchase. It checks the ID, the amount, an OTP of 1 to 50 characters, a non-zero
	 * numeric origin currency, the acquirer code and vtId, then confirms the acquirer with
	 * getBancoAcqcodeZelle. Product ZELLE is then sent through CompraZelle, and only a
	 * VPosException from that processor is caught and marked VS.
	 */
	public void datosZelle(String cedula, String monto, String transcode, String otp, String vtId, String numseq,
			String tipoTrx, String monedaOrigen, String acqCode) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("transcode: " + transcode);
			log.debug("banco Adquiriente: " + acqCode);
			log.debug("cedula: " + cedula);
			log.debug("monto: " + monto);
			log.debug("otp: ");
			log.debug("vtId: " + vtId);
		}

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		try {
			// Pending reversal with the raw vtId, before the inputs are checked.
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		// Valida la configuracion - area telefonica
		ConfiguracionO2D configuracionO2D = null;
		try {
			configuracionO2D = ConfiguracionO2D.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iTransCode = 0;
		try {
			iTransCode = Integer.parseInt(transcode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// tipoTransaccion becomes 164 before the check; any other code gives AJ.
		this.tipoTransaccion = "164";

		if (!(iTransCode != 0 && iTransCode == 164)) {
			this.codRespuesta = "AJ";
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iAux = 0;
		try {
			iAux = Integer.parseInt(cedula);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		Double montoTransaccion = 0D;
		try {
			montoTransaccion = Conversion.formatMontoDouble(monto);
			if (montoTransaccion.doubleValue() == 0) {
				this.codRespuesta = "GAA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GAA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GAD";
			this.mensajeRespuesta = TablaMensajes.getTextError("GAD");
			throw new VPosException(codRespuesta);
		}

		// The trimmed OTP must have 1 to 50 characters, so a 51-character code gives GA.
		if (otp.trim().length() == 0 || otp.trim().length() > 50) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		try {
			// monedaOrigen must parse as a non-zero int; 0 or letters give GA.
			iAux = Integer.parseInt(monedaOrigen);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// A blank acqCode gives GA, and a null acqCode also ends as GA through the catch.
		try {
			if (acqCode.trim().length() == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		if (vtId.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		try {
			this.vtId = obtenerVtId(vtId);
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		if (otp.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		String stAux = "";
		// An unknown acquirer answers NO REGISTRADO and records GA for the final check.
		stAux = configuracionO2D.getBancoAcqcodeZelle(acqCode);
		if (stAux.equals("NO REGISTRADO"))
			this.codRespuesta = "GA";

		if (this.codRespuesta.length() > 0) {
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		DatosOrigenDestino datosOrigenDestino = new DatosOrigenDestino();
		datosOrigenDestino.setProducto("ZELLE");
		datosOrigenDestino.setTransCode(164);
		datosOrigenDestino.setModo("4");
		datosOrigenDestino.setMontoTransaccion(montoTransaccion);
		datosOrigenDestino.setCriptograma(otp);
		datosOrigenDestino.setCedulaIdentidad(cedula);
		datosOrigenDestino.setTipoMoneda(monedaOrigen);
		datosOrigenDestino.setVtId(vtId);
		datosOrigenDestino.setAcqCode(acqCode);

		CompraZelle procesoTransaccion = null;

		try {

			try {

				// CompraZelle receives the bean, and the bean it returns replaces the local one
				// for the reads below.
				procesoTransaccion = new CompraZelle(sistConfiguracion, datosOrigenDestino);
				procesoTransaccion.enviarTrxHost();
				datosOrigenDestino = procesoTransaccion.getDatosOrigenDestino();
			} catch (VPosException e) {
				datosOrigenDestino.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			}

			this.codRespuesta = datosOrigenDestino.getCodRespuesta();
			this.mensajeRespuesta = datosOrigenDestino.getMensajeRespuesta();

			if (log.isDebugEnabled()) {
				log.info("codRespuesta " + this.codRespuesta);
				log.info("nombreVoucher " + this.nombreVoucher);
			}

			this.amount = monto;
			// montoDivisa and tipoMoneda are set here and again further down; the later
			// getMontoDivisa(false) value is the one kept.
			this.montoDivisa = Conversion.formatMontoString(datosOrigenDestino.getMontoDivisa().doubleValue());
			this.tipoMoneda = datosOrigenDestino.getTipoMoneda();
			this.fechaTransaccion = datosOrigenDestino.getFechaMs();
			this.horaTransaccion = datosOrigenDestino.getHoraMs();
			this.recibo = datosOrigenDestino.getReciboComercio();
			this.nombreVoucher = datosOrigenDestino.getPathVoucher();
			this.copiaVoucher = datosOrigenDestino.isSoloVoucherCliente();
			this.numSeq = datosOrigenDestino.getNumSeq();
			this.numeroTerminal = datosOrigenDestino.getTerminal();
			this.codigoAfiliacion = datosOrigenDestino.getAfiliacion();
			this.numeroAuthid = datosOrigenDestino.getAuthId();
			this.numeroReferencia = datosOrigenDestino.getReferencia();
			this.numeroLote = datosOrigenDestino.getLote();
			this.nombreAutorizador = datosOrigenDestino.getAuthName();
			this.tipoMoneda = datosOrigenDestino.getTipoMoneda();
			this.montoDivisa = datosOrigenDestino.getMontoDivisa(false);
			this.descrMoneda = datosOrigenDestino.getDescrMoneda();
			// Se verifica que no haya sido aprobado por otro medio
			if (!datosOrigenDestino.getAuthName().equals("0"))
				this.codigoAdquiriente = datosOrigenDestino.getCodigoAdquiriente();

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
			}

		} catch (VPosException e) {
			// Same catch as the other origin-destination flows.
			if (e.getMessage().length() > 5)
				throw e;

			String mensaje = e.getMessage();
			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (!(respError.getCodigo().startsWith("X") || respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")))
					;
			}
			throw new VPosException(mensaje);

		} finally {
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}
			if (procesoTransaccion != null)
				procesoTransaccion = null;

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosZelle

	/**
	 * Code 137 payment with an OTP and two currency codes. The extra parameters carry the ID type
	 * at 0, issuer bank at 2, phone at 3, acquirer bank at 4 and merchant phone at 5; index 1 is
	 * skipped, so the array needs at least six entries. The bean gets product P2C and goes through
	 * CompraOrigenDestino.
	 */
	public void datosP2C(String cedula, String monto, String transcode, String otp, String vtId, String numseq,
			String tipoTrx, String monedaOrigen, String monedaPago, String[] parametrosAdicionales)
			throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("transcode: " + transcode);
			log.debug("cedula: " + cedula);
			log.debug("monto: " + monto);
			log.debug("otp: ");
			log.debug("vtId: " + vtId);

			if (parametrosAdicionales != null)
				for (int x = 0; x < parametrosAdicionales.length; x++)
					log.debug("parametrosAdicionales - indice: " + x + " " + parametrosAdicionales[x]);
		}

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		try {
			// Pending reversal with the raw vtId, as in datosC2P.
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		// Valida la configuracion - area telefonica
		ConfiguracionO2D configuracionO2D = null;
		try {
			configuracionO2D = ConfiguracionO2D.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iTransCode = 0;
		try {
			iTransCode = Integer.parseInt(transcode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// tipoTransaccion becomes 137 before the check; other codes give AJ.
		this.tipoTransaccion = "137";

		if (!(iTransCode != 0 && iTransCode == 137)) {
			this.codRespuesta = "AJ";
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iAux = 0;
		try {
			iAux = Integer.parseInt(cedula);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		Double montoTransaccion = 0D;
		try {
			montoTransaccion = Conversion.formatMontoDouble(monto);
			if (montoTransaccion.doubleValue() == 0) {
				this.codRespuesta = "GAA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GAA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GAD";
			this.mensajeRespuesta = TablaMensajes.getTextError("GAD");
			throw new VPosException(codRespuesta);
		}

		// The OTP only has to be non-blank here, with no upper length limit.
		if (otp.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// monedaOrigen must be a non-zero int.
		try {
			iAux = Integer.parseInt(monedaOrigen);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// monedaPago must also be a non-zero int; it later goes into the bean as the account type.
		try {
			iAux = Integer.parseInt(monedaPago);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		if (vtId.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		try {
			this.vtId = obtenerVtId(vtId);
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// A null array gives GA; the setters below read indexes 0, 2, 3, 4 and 5.
		if (parametrosAdicionales == null) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		String stAux = "";
		long lAux = 0;

		// Each checked entry is trimmed in place in the caller's array and must parse as a long.
		// Unlike datosC2P, zero is rejected only inside the per-index cases.
		for (int x = 0; x < parametrosAdicionales.length; x++) {
			if (x == 1)
				continue;

			parametrosAdicionales[x] = parametrosAdicionales[x].trim();
			if (parametrosAdicionales[x].length() == 0) {
				this.codRespuesta = "GA";
				break;
			}

			lAux = 0;
			try {
				lAux = Long.parseLong(parametrosAdicionales[x]);
			} catch (Exception e) {
				this.codRespuesta = "GA";
				break;
			}

			switch (x) {
			// Index 0 accepts values up to 4, including 0.
			case 0:
				if (lAux > 4)
					this.codRespuesta = "GA";

				break;
			// Both bank codes, issuer at 2 and acquirer at 4, must be non-zero and known to
			// getBancoAcqcodep2c.
			case 2:
			case 4:
				if (lAux == 0) {
					this.codRespuesta = "GA";
					break;
				}

				stAux = configuracionO2D.getBancoAcqcodep2c(parametrosAdicionales[x]);

				if (stAux.equals("NO REGISTRADO"))
					this.codRespuesta = "GA";
				break;

			// Both phones, customer at 3 and merchant at 5, must be non-zero and 11 characters
			// long.
			case 3:
			case 5:
				if (lAux == 0) {
					this.codRespuesta = "GA";
					break;
				}

				// The phones are split 4 and 7: 01231234567 gives 0123 and 1234567. The prefix
				// must appear in the area list text, and the remainder must not be all zeros.
				if (parametrosAdicionales[x].length() != 11) {

					this.codRespuesta = "GA";
				} else {
					String[] tokens = new String[2];
					tokens[0] = parametrosAdicionales[x].substring(0, 4);
					tokens[1] = parametrosAdicionales[x].substring(4, 11);
					stAux = Arrays.toString(configuracionO2D.getListaAreaTelf());
					if (stAux.indexOf(tokens[0]) == -1)
						this.codRespuesta = "GA";

					lAux = Integer.parseInt(tokens[1]);
					if (lAux == 0)
						this.codRespuesta = "GA";

				}
				break;
			}

			if (this.codRespuesta.length() > 0)
				break;

		}

		if (this.codRespuesta.length() > 0) {
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// The bean gets the fixed product P2C, code 137 and mode 4 along with the checked inputs.
		DatosOrigenDestino datosOrigenDestino = new DatosOrigenDestino();
		datosOrigenDestino.setProducto("P2C");
		datosOrigenDestino.setTransCode(137);
		datosOrigenDestino.setModo("4");
		datosOrigenDestino.setTipoIdentificacion(parametrosAdicionales[0]);
		datosOrigenDestino.setCedulaIdentidad(cedula);
		datosOrigenDestino.setMontoTransaccion(montoTransaccion);
		datosOrigenDestino.setCriptograma(otp);
		// monedaPago goes into setTipoCuenta and monedaOrigen into setTipoMoneda.
		datosOrigenDestino.setTipoCuenta(monedaPago);
		datosOrigenDestino.setTipoMoneda(monedaOrigen);
		datosOrigenDestino.setVtId(vtId);
		// Index 4 becomes the acquirer code, 3 the phone, 2 the issuer code and 5 the merchant
		// phone.
		datosOrigenDestino.setAcqCode(parametrosAdicionales[4]);
		datosOrigenDestino.setTelefono(parametrosAdicionales[3]);
		datosOrigenDestino.setIssuerCode(parametrosAdicionales[2]);
		datosOrigenDestino.setTelefonoComercio(parametrosAdicionales[5]);

		CompraOrigenDestino procesoTransaccion = null;

		try {

			try {

				// Only a VPosException from CompraOrigenDestino is caught and marked VS here.
				procesoTransaccion = new CompraOrigenDestino(sistConfiguracion, datosOrigenDestino);
				procesoTransaccion.enviarTrxHost();
				datosOrigenDestino = procesoTransaccion.getDatosOrigenDestino();
			} catch (VPosException e) {
				datosOrigenDestino.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			}

			this.codRespuesta = datosOrigenDestino.getCodRespuesta();
			this.mensajeRespuesta = datosOrigenDestino.getMensajeRespuesta();

			if (log.isDebugEnabled()) {
				log.info("codRespuesta " + this.codRespuesta);
				log.info("nombreVoucher " + this.nombreVoucher);
			}

			this.amount = monto;
			// As in datosZelle, montoDivisa and tipoMoneda are assigned again below, and the later
			// values are kept.
			this.montoDivisa = Conversion.formatMontoString(datosOrigenDestino.getMontoDivisa().doubleValue());
			this.tipoMoneda = datosOrigenDestino.getTipoMoneda();
			this.fechaTransaccion = datosOrigenDestino.getFechaMs();
			this.horaTransaccion = datosOrigenDestino.getHoraMs();
			this.recibo = datosOrigenDestino.getReciboComercio();
			this.nombreVoucher = datosOrigenDestino.getPathVoucher();
			this.copiaVoucher = datosOrigenDestino.isSoloVoucherCliente();
			this.numSeq = datosOrigenDestino.getNumSeq();
			this.numeroTerminal = datosOrigenDestino.getTerminal();
			this.codigoAfiliacion = datosOrigenDestino.getAfiliacion();
			this.numeroAuthid = datosOrigenDestino.getAuthId();
			this.numeroReferencia = datosOrigenDestino.getReferencia();
			this.numeroLote = datosOrigenDestino.getLote();
			this.nombreAutorizador = datosOrigenDestino.getAuthName();
			this.tipoMoneda = datosOrigenDestino.getTipoMoneda();
			this.montoDivisa = datosOrigenDestino.getMontoDivisa(false);
			this.descrMoneda = datosOrigenDestino.getDescrMoneda();

			// Se verifica que no haya sido aprobado por otro medio
			if (!datosOrigenDestino.getAuthName().equals("0"))
				this.codigoAdquiriente = datosOrigenDestino.getCodigoAdquiriente();

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
			}

		} catch (VPosException e) {
			if (e.getMessage().length() > 5)
				throw e;

			String mensaje = e.getMessage();
			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (!(respError.getCodigo().startsWith("X") || respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")))
					;
			}
			throw new VPosException(mensaje);

		} finally {
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}
			if (procesoTransaccion != null)
				procesoTransaccion = null;

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosP2C

	/**
	 * Code 134 exchange for product PAGOMOVIL. It checks the ID, amount and vtId, an issuer bank
	 * known to getBancoAcqcodec2p, a currency key present in getTipoMonedaO2D and an 11-character
	 * phone. It then sends a DatosCambio bean through CambioPagoMovil.
	 */
	public void datosCambioPagoMovil(String cedula, String monto, String transcode, String vtId, String numseq,
			String tipoTrx, String bancoOrigen, String telefono, String tipoMoneda) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("transcode: " + transcode);
			log.debug("cedula: " + cedula);
			log.debug("monto: " + monto);
			log.debug("tipo moneda: " + tipoMoneda);
			log.debug("vtId: " + vtId);
			log.debug("banco Origen: " + bancoOrigen);
			log.debug("telefono: " + telefono);
		}

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		try {
			// Pending reversal with the raw vtId, before the inputs are checked.
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		// Valida la configuracion - area telefonica
		ConfiguracionCambio configuracionCambio = null;
		try {
			// ConfiguracionCambio supplies the bank lookup and the phone area list.
			configuracionCambio = ConfiguracionCambio.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iTransCode = 0;
		try {
			iTransCode = Integer.parseInt(transcode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// tipoTransaccion becomes 134 before the check, so a rejected code still leaves 134.
		this.tipoTransaccion = "134";

		if (!(iTransCode != 0 && iTransCode == 134)) {
			this.codRespuesta = "AJ";
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		int iAux = 0;
		try {
			iAux = Integer.parseInt(cedula);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		Double montoTransaccion = 0D;
		try {
			montoTransaccion = Conversion.formatMontoDouble(monto);
			if (montoTransaccion.doubleValue() == 0) {
				this.codRespuesta = "GAA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GAA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GAD";
			this.mensajeRespuesta = TablaMensajes.getTextError("GAD");
			throw new VPosException(codRespuesta);
		}

		if (vtId.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		try {
			this.vtId = obtenerVtId(vtId);
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// A blank bank code gives GA before the lookup.
		if (bancoOrigen.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// An unknown bank only records GA. The currency and phone checks still run, and the final
		// check throws if nothing throws earlier.
		try {
			String stBanco = configuracionCambio.getBancoAcqcodec2p(bancoOrigen);
			if (stBanco.equals("NO REGISTRADO"))
				this.codRespuesta = "GA";

		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		if (tipoMoneda.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		String stTMoneda;
		try {
			// The caller's currency key is mapped through the static getTipoMonedaO2D map, and the
			// mapped value goes into the bean. A missing key throws GA, which the catch rethrows
			// with the same code.
			stTMoneda = ConfiguracionCambio.getTipoMonedaO2D().get(tipoMoneda);

			if (stTMoneda == null) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}

		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// Same 4-and-7 phone split and area-list search as in datosCambioPetroQpon.
		try {
			long lNum = 0;
			String stAux = "";

			if (telefono.trim().length() != 11)
				this.codRespuesta = "GA";
			else {
				String[] tokens = new String[2];
				tokens[0] = telefono.substring(0, 4);
				tokens[1] = telefono.substring(4, 11);
				
				stAux = Arrays.toString(configuracionCambio.getListaAreaTelf());
				if (stAux.indexOf(tokens[0]) == -1)
					this.codRespuesta = "GA";

				lNum = Integer.parseInt(tokens[1]);
				if (lNum == 0)
					this.codRespuesta = "GA";
			}
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// Throws with any recorded code, such as GA from the bank lookup or the phone check.
		if (this.codRespuesta.length() > 0) {
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// The bean gets the fixed product PAGOMOVIL, code 134 and mode 4.
		DatosCambio datosCambio = new DatosCambio();
		datosCambio.setProducto("PAGOMOVIL");
		datosCambio.setTransCode(134);
		datosCambio.setModo("4");

		datosCambio.setCedulaIdentidad(cedula);
		datosCambio.setMontoTransaccion(montoTransaccion);
		datosCambio.setVtId(vtId);
		// The bank goes in as the issuer code here, while datosCambioPrivado stores it as the
		// acquirer code.
		datosCambio.setIssuerCode(bancoOrigen);
		datosCambio.setTelefono(telefono);
		datosCambio.setTipoMoneda(stTMoneda);

		CambioPagoMovil procesoTransaccion = null;
		try {
			// Either exception type from CambioPagoMovil marks the bean VS and is rethrown.
			try {
				ConfiguracionCambio.getInstance(sistConfiguracion.getRutaConf());
				procesoTransaccion = new CambioPagoMovil(sistConfiguracion, datosCambio);
				procesoTransaccion.enviarTrxHost();
				datosCambio = procesoTransaccion.getDatosCambio();
			} catch (VPosException e) {
				datosCambio.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			} catch (VposUniversalException e) {
				datosCambio.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			}

			this.codRespuesta = datosCambio.getCodRespuesta();
			this.mensajeRespuesta = datosCambio.getMensajeRespuesta();

			if (log.isDebugEnabled()) {
				log.info("codRespuesta " + this.codRespuesta);
				log.info("nombreVoucher " + this.nombreVoucher);
			}

			this.amount = monto;
			this.fechaTransaccion = datosCambio.getFechaMs();
			this.horaTransaccion = datosCambio.getHoraMs();
			this.recibo = datosCambio.getReciboComercio();
			this.nombreVoucher = datosCambio.getPathVoucher();
			this.copiaVoucher = datosCambio.isSoloVoucherCliente();
			this.numSeq = datosCambio.getNumSeq();
			this.numeroTerminal = datosCambio.getTerminal();
			this.codigoAfiliacion = datosCambio.getAfiliacion();
			this.numeroAuthid = datosCambio.getAuthId();
			this.numeroReferencia = datosCambio.getReferencia();
			this.numeroLote = datosCambio.getLote();
			this.nombreAutorizador = datosCambio.getAuthName();
			// Same currency field mapping as the other exchange flows.
			this.tipoMoneda = datosCambio.getDescrMoneda();
			this.montoDivisa = datosCambio.getMontoVuelto(false);
			this.descrMoneda = datosCambio.getTipoMoneda();
			// Se verifica que no haya sido aprobado por otro medio
			if (!datosCambio.getAuthName().equals("0"))
				this.codigoAdquiriente = datosCambio.getCodigoAdquiriente();

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
			}

		} catch (VPosException e) {
			// Same catch as the other exchange flows.
			if (e.getMessage().length() > 5)
				throw e;

			String mensaje = e.getMessage();
			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (!(respError.getCodigo().startsWith("X") || respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")))
					;
			}
			throw new VPosException(mensaje);
		} finally {
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}
			if (procesoTransaccion != null)
				procesoTransaccion = null;

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosCambioPagoMovil

	/**
	 * Voids an earlier operation by sequence number with C2PAnulaPayment. The sistConfiguracion
	 * parameter shadows the field and is used throughout. vtId is checked before the pending
	 * reversal, and the authorizer fields change only when authName is not 0.
	 */
	public void anulacionOrigenDestino(ConfiguracionVP sistConfiguracion, String tipoIdentificacion, String cedula,
			String numeroTelefono, String numSeqX, String vtId) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("tipoIdentificacion : " + tipoIdentificacion);
			log.debug("cedulaIdentidad    : " + cedula);
			log.debug("numeroTelefono     : " + numeroTelefono);
			log.debug("numSeqX            : " + numSeqX);
			log.debug("vtId               : " + vtId);
		}

		// Validamos el id de la transacción
		this.vtId = obtenerVtId(vtId);

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		try {
			// Pending reversal with the raw vtId and the caller's configuration object.
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		// VS stays in codRespuesta if the void throws a message longer than five characters.
		try {
			this.codRespuesta = "VS";

			// The constructor receives the caller's ID type, ID, phone and the sequence number of
			// the operation to void.
			C2PAnulaPayment c2pAnulaPayment = new C2PAnulaPayment(sistConfiguracion, tipoIdentificacion, cedula,
					numeroTelefono, numSeqX, vtId);

			c2pAnulaPayment.procesar();

			this.codRespuesta = c2pAnulaPayment.getRespCode();
			this.mensajeRespuesta = c2pAnulaPayment.getDescripcionRespuesta();
			this.recibo = c2pAnulaPayment.getReciboComercio();
			this.numSeq = c2pAnulaPayment.getNumSeq();
			this.fechaTransaccion = c2pAnulaPayment.getFechaMs();
			this.horaTransaccion = c2pAnulaPayment.getHoraMs();
			this.numeroLote = c2pAnulaPayment.getLote();
			this.numeroTerminal = c2pAnulaPayment.getTerminal();
			this.codigoAfiliacion = c2pAnulaPayment.getAfiliacion();

			// tipoTransaccion is set to 161 only when procesar returns normally.
			this.tipoTransaccion = "161";
			// Se verifica que no haya sido aprobado por otro medio
			if (!c2pAnulaPayment.getAuthName().equals("0")) {
				this.nombreAutorizador = c2pAnulaPayment.getAuthName();
				this.codigoAdquiriente = sistConfiguracion.getCodigoAdquiriente(nombreAutorizador);
			}

		} catch (VPosException e) {
			// Same length rule; the table text is looked up from the exception message.
			if (e.getMessage().length() > 5)
				throw e;

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(e.getMessage());
			throw new VPosException(this.codRespuesta);

		} finally {
			if (log.isDebugEnabled()) {
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
			}

			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // anulacion

	/**
	 * Exchange paid to a card. The ID must be a non-zero int, and when it equals the card number a
	 * number is generated from it through UtilCards. After the pending reversal and checks on
	 * amount, card, currency, account type and vtId, a Banda with fixed date 9912 and a DatosCards
	 * bean in capture mode 4 go through VueltoCards.
	 */
	public void datosCambioCards(String cedula, String monto, String tipoMoneda, String tipoCuenta, String vtId,
			String numseq, String numeroTarjeta) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		// Fixed date text passed to Banda, since the caller supplies no card date.
		String fechaVcmto = "9912";

		if (log.isDebugEnabled()) {
			log.debug("numero tarjeta: ");
			log.debug("cedula: " + cedula);
			log.debug("monto: " + monto);
			log.debug("tipo moneda: " + tipoMoneda);
			log.debug("tipo cuenta: " + tipoCuenta);
			log.debug("vtId: " + vtId);
		}

		ConfiguracionCards configuracionCards = null;
		// A new ConfiguracionCards is built on every call from the configured folder.
		configuracionCards = new ConfiguracionCards(sistConfiguracion.getRutaConf());

		int iAux = 0;
		try {
			iAux = Integer.parseInt(cedula);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// The card number is replaced before the pending reversal, so every later check sees the
		// generated number.
		if (cedula.equals(numeroTarjeta))
			numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		try {
			// Pending reversal with the raw vtId.
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		Double montoTransaccion = 0D;
		try {
			// As elsewhere, zero and unreadable amounts both end as GAD.
			montoTransaccion = Conversion.formatMontoDouble(monto);
			if (montoTransaccion.doubleValue() == 0) {
				this.codRespuesta = "GAA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GAA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GAD";
			this.mensajeRespuesta = TablaMensajes.getTextError("GAD");
			throw new VPosException(codRespuesta);
		}

		// A blank card number reaching this point gives GA.
		if (numeroTarjeta.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		if (tipoMoneda.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		if (tipoCuenta.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		if (vtId.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		// Validamos el id de la transacción
		try {
			this.vtId = obtenerVtId(vtId);
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// Same final check as the other flows.
		if (this.codRespuesta.length() > 0) {
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// The bean gets the card number, account type, currency, raw vtId, amount, ID and capture
		// mode 4.
		DatosCards datoscards = new DatosCards();

		datoscards.setNumeroTarjeta(numeroTarjeta);
		datoscards.setTipoCuenta(tipoCuenta);
		datoscards.setTipoMoneda(tipoMoneda);
		datoscards.setVtId(vtId);
		datoscards.setMontoCompra(montoTransaccion);
		datoscards.setCedulaIdentidad(cedula);
		datoscards.setModoCaptura(4);
		// This Banda uses a two-argument constructor with the card number and the fixed date text.
		banda = new Banda(numeroTarjeta, fechaVcmto);

		VueltoCards procesoTransaccion = null;
		try {
			try {
				// Only a VPosException from VueltoCards is caught and marked VS.
				procesoTransaccion = new VueltoCards(sistConfiguracion, banda, datoscards);
				procesoTransaccion.enviarTrxHost();
				datoscards = procesoTransaccion.getDatosCards();

			} catch (VPosException e) {
				datoscards.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			}

			this.codRespuesta = datoscards.getCodRespuesta();
			this.mensajeRespuesta = datoscards.getMensajeRespuesta();

			if (log.isDebugEnabled()) {
				log.info("codRespuesta " + this.codRespuesta);
				log.info("nombreVoucher " + this.nombreVoucher);
			}

			this.amount = monto;
			this.fechaTransaccion = datoscards.getFechaMs();
			this.horaTransaccion = datoscards.getHoraMs();
			this.recibo = datoscards.getReciboComercio();
			this.nombreVoucher = datoscards.getPathVoucher();
			this.copiaVoucher = datoscards.isSoloVoucherCliente();
			this.numSeq = datoscards.getNumSeq();
			this.numeroTerminal = datoscards.getTerminal();
			this.codigoAfiliacion = datoscards.getAfiliacion();
			this.numeroAuthid = datoscards.getAuthId();
			this.numeroReferencia = datoscards.getReferencia();
			this.numeroLote = datoscards.getLote();
			this.nombreAutorizador = datoscards.getAuthName();
			// getMontoVuelto(false) is turned into text by concatenation with an empty string.
			this.montoDivisa = datoscards.getMontoVuelto(false) + "";
			this.tipoMoneda = datoscards.getDescrMoneda();
			this.descrMoneda = datoscards.getTipoMoneda();
			// Se verifica que no haya sido aprobado por otro medio
			if (!datoscards.getAuthName().equals("0"))
				this.codigoAdquiriente = datoscards.getCodigoAdquiriente();

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
			}

		} catch (VPosException e) {
			// Same catch as the exchange flows.
			if (e.getMessage().length() > 5)
				throw e;

			String mensaje = e.getMessage();
			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (!(respError.getCodigo().startsWith("X") || respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")))
					;
			}
			throw new VPosException(mensaje);

		} finally {
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}
			if (procesoTransaccion != null)
				procesoTransaccion = null;

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosCambioCards

	/**
	 * Code 150 exchange through VueltoPrivado with product PAGOMOVIL. Unlike datosCambioPagoMovil,
	 * it runs no pending reversal, requires a one-character ID type, stores the bank as the
	 * acquirer code and passes the account type.
	 */
	public void datosCambioPrivado(String cedula, String monto, String tipoIdentificacion, String transcode,
			String vtId, String numseq, String bancoOrigen, String telefono, String tipoMoneda, String tipoCuenta)
			throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("transcode: " + transcode);
			log.debug("tipoIdentificacion: " + tipoIdentificacion);
			log.debug("cedula: " + cedula);
			log.debug("monto: " + monto);
			log.debug("tipo moneda: " + tipoMoneda);
			log.debug("vtId: " + vtId);
			log.debug("banco Origen: " + bancoOrigen);
			log.debug("telefono: " + telefono);
			log.debug("tipo cuenta: " + tipoCuenta);
		}

		ConfiguracionCambio configuracionCambio = null;
		int iTransCode = 0;
		int iAux = 0;

		// The configuration loads first; this method runs no pending-reversal step.
		try {
			configuracionCambio = ConfiguracionCambio.getInstance(sistConfiguracion.getRutaConf());

		} catch (Exception e) {
			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		try {
			iTransCode = Integer.parseInt(transcode);
			if (iTransCode == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		this.tipoTransaccion = "150";

		if (!(iTransCode != 0 && iTransCode == 150)) {
			this.codRespuesta = "AJ";
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// The ID type must be exactly one character after trim, so V passes and VE fails.
		if (tipoIdentificacion.trim().length() == 0 || tipoIdentificacion.trim().length() > 1) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		try {
			iAux = Integer.parseInt(cedula);
			if (iAux == 0) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		Double montoTransaccion = 0D;
		try {
			montoTransaccion = Conversion.formatMontoDouble(monto);
			if (montoTransaccion.doubleValue() == 0) {
				this.codRespuesta = "GAA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GAA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "GAD";
			this.mensajeRespuesta = TablaMensajes.getTextError("GAD");
			throw new VPosException(codRespuesta);
		}

		if (vtId.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		try {
			this.vtId = obtenerVtId(vtId);
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		if (bancoOrigen.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		try {
			// An unknown bank records GA, and the later checks still run.
			String stBanco = configuracionCambio.getBancoAcqcodec2p(bancoOrigen);
			if (stBanco.equals("NO REGISTRADO"))
				this.codRespuesta = "GA";

		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		if (tipoMoneda.trim().length() == 0) {
			this.codRespuesta = "GA";
			this.mensajeRespuesta = TablaMensajes.getTextError("GA");
			throw new VPosException(codRespuesta);
		}

		String stTMoneda;
		try {
			// The currency key is mapped through getTipoMonedaO2D as in datosCambioPagoMovil; a
			// missing key gives GA.
			stTMoneda = ConfiguracionCambio.getTipoMonedaO2D().get(tipoMoneda);

			if (stTMoneda == null) {
				this.codRespuesta = "GA";
				this.mensajeRespuesta = TablaMensajes.getTextError("GA");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		try {
			long lNum = 0;
			String stAux = "";

			// The phone uses the same 4-and-7 split and area-list search as the other exchange
			// flows.
			if (telefono.trim().length() != 11)
				this.codRespuesta = "GA";
			else {
				String[] tokens = new String[2];
				tokens[0] = telefono.substring(0, 4);
				tokens[1] = telefono.substring(4, 11);
				
				stAux = Arrays.toString(configuracionCambio.getListaAreaTelf());
				if (stAux.indexOf(tokens[0]) == -1)
					this.codRespuesta = "GA";

				lNum = Integer.parseInt(tokens[1]);
				if (lNum == 0)
					this.codRespuesta = "GA";
			}
		} catch (Exception e) {
			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		if (this.codRespuesta.length() > 0) {
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		}

		// The bean gets the fixed product PAGOMOVIL, code 150 and mode 4.
		DatosCambio datosCambio = new DatosCambio();
		datosCambio.setProducto("PAGOMOVIL");
		datosCambio.setTransCode(150);
		datosCambio.setModo("4");

		datosCambio.setTipoIdentificacion(tipoIdentificacion);
		datosCambio.setCedulaIdentidad(cedula);
		datosCambio.setMontoTransaccion(montoTransaccion);
		datosCambio.setVtId(vtId);
		// The bank goes into the bean as the acquirer code.
		datosCambio.setAcqCode(bancoOrigen);
		datosCambio.setTelefono(telefono);
		datosCambio.setTipoMoneda(stTMoneda);
		// The account type is passed through unchecked.
		datosCambio.setTipoCuenta(tipoCuenta);

		VueltoPrivado procesoTransaccion = null;
		try {
			try {
				ConfiguracionCambio.getInstance(sistConfiguracion.getRutaConf());
				// Either exception type from VueltoPrivado marks the bean VS and is rethrown.
				procesoTransaccion = new VueltoPrivado(sistConfiguracion, datosCambio);
				procesoTransaccion.enviarTrxHost();
				datosCambio = procesoTransaccion.getDatosCambio();
			} catch (VPosException e) {
				datosCambio.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			} catch (VposUniversalException e) {
				datosCambio.setCodRespuesta("VS");
				throw new VPosException(e.getMessage());
			}

			this.codRespuesta = datosCambio.getCodRespuesta();
			this.mensajeRespuesta = datosCambio.getMensajeRespuesta();

			if (log.isDebugEnabled()) {
				log.info("codRespuesta " + this.codRespuesta);
				log.info("nombreVoucher " + this.nombreVoucher);
			}

			this.amount = monto;
			this.fechaTransaccion = datosCambio.getFechaMs();
			this.horaTransaccion = datosCambio.getHoraMs();
			this.recibo = datosCambio.getReciboComercio();
			this.nombreVoucher = datosCambio.getPathVoucher();
			this.copiaVoucher = datosCambio.isSoloVoucherCliente();
			this.numSeq = datosCambio.getNumSeq();
			this.numeroTerminal = datosCambio.getTerminal();
			this.codigoAfiliacion = datosCambio.getAfiliacion();
			this.numeroAuthid = datosCambio.getAuthId();
			this.numeroReferencia = datosCambio.getReferencia();
			this.numeroLote = datosCambio.getLote();
			this.nombreAutorizador = datosCambio.getAuthName();
			// Same currency mapping as the other exchange flows, with montoDivisa from
			// getMontoVuelto(false).
			this.montoDivisa = datosCambio.getMontoVuelto(false);
			this.tipoMoneda = datosCambio.getDescrMoneda();
			this.descrMoneda = datosCambio.getTipoMoneda();
			// Se verifica que no haya sido aprobado por otro medio
			if (!datosCambio.getAuthName().equals("0"))
				this.codigoAdquiriente = datosCambio.getCodigoAdquiriente();

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
			}

		} catch (VPosException e) {
			// Same catch as the other exchange flows.
			if (e.getMessage().length() > 5)
				throw e;

			String mensaje = e.getMessage();
			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (!(respError.getCodigo().startsWith("X") || respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")))
					;
			}
			throw new VPosException(mensaje);
		} finally {
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}
			if (procesoTransaccion != null)
				procesoTransaccion = null;

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // datosCambioPrivado

	/**
	 * Voids an earlier operation by sequence number and OTP through PresidentsAnulaPayment in mode
	 * 4. Unlike datosPresidents, the pending reversal runs before the configuration load.
	 * tipoTransaccion becomes 161 only when procesar returns normally.
	 */
	public void anulacionPresidents(ConfiguracionVP sistConfiguracion, String tipoIdentificacion, String cedula,
			String codigoOTP, String numSeqX, String vtId) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("tipoIdentificacion : " + tipoIdentificacion);
			log.debug("cedulaIdentidad    : " + cedula);
			log.debug("codigoOTP          : ");
			log.debug("numSeqX            : " + numSeqX);
			log.debug("vtId               : " + vtId);
		}

		// Validamos el id de la transacción
		this.vtId = obtenerVtId(vtId);

		// Se aplica la reversa pendiente
		PendienteMS pendienteMS = null;
		try {
			// Pending reversal with the raw vtId and the caller's configuration object.
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);
			pendienteMS.procesarPayment();
			if (pendienteMS.getCodRespuesta().contentEquals("VR")) {
				this.codRespuesta = "VR";
				this.mensajeRespuesta = TablaMensajes.getTextError("VR");
				throw new VPosException(codRespuesta);
			}
		} catch (Exception e) {
			this.codRespuesta = "VR";
			this.mensajeRespuesta = TablaMensajes.getTextError("VR");
			throw new VPosException(codRespuesta);
		} finally {
			pendienteMS = null;
		}

		try {
			// ConfiguracionPresidents must load from the caller's configuration folder.
			ConfiguracionPresidents.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			log.error("ConfiguracionPresidentes: VPosException - VPosException", e);

			if (e.getMessage().length() > 5)
				throw new VPosException(e.getMessage());

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);

		}

		try {
			this.codRespuesta = "VS";

			// The constructor receives the ID type, ID, OTP, sequence to void, mode 4 and the raw
			// vtId.
			PresidentsAnulaPayment presidentsAnulaPayment = new PresidentsAnulaPayment(sistConfiguracion,
					tipoIdentificacion, cedula, codigoOTP, numSeqX, "4", vtId);

			presidentsAnulaPayment.procesar();

			this.codRespuesta = presidentsAnulaPayment.getRespCode();
			this.mensajeRespuesta = presidentsAnulaPayment.getDescripcionRespuesta();
			this.recibo = presidentsAnulaPayment.getReciboComercio();
			this.numSeq = presidentsAnulaPayment.getNumSeq();
			this.fechaTransaccion = presidentsAnulaPayment.getFechaMs();
			this.horaTransaccion = presidentsAnulaPayment.getHoraMs();
			this.nombreAutorizador = presidentsAnulaPayment.getAuthName();
			this.numeroLote = presidentsAnulaPayment.getLote();
			this.numeroTerminal = presidentsAnulaPayment.getTerminal();
			this.codigoAfiliacion = presidentsAnulaPayment.getAfiliacion();

			// codigoAdquiriente comes from the void object when authName is not 0.
			this.tipoTransaccion = "161";
			// Se verifica que no haya sido aprobado por otro medio
			if (!presidentsAnulaPayment.getAuthName().equals("0"))
				this.codigoAdquiriente = presidentsAnulaPayment.getCodigoAdquiriente();

		} catch (VPosException e) {
			// Same length rule as the other catches.
			if (e.getMessage().length() > 5)
				throw e;

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		} finally {
			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
			}

			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // anulacion

	/**
	 * Runs settlement with a Settlement transaction created with false as its third argument. The
	 * close-file value goes into both archivoCierre and recibo. A local trans shadows the
	 * inherited field, so this method leaves that field as it was.
	 */
	public void procesarCierre(String vtId) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");
		if (log.isDebugEnabled())
			log.debug("vtId:" + vtId);

		try {
			this.vtId = obtenerVtId(vtId);
			// This Settlement receives this.vtId, the value checked by obtenerVtId.
			Settlement trans = new Settlement(this.vtId, sistConfiguracion, false);
			trans.procesar();

			codRespuesta = trans.getRespCode();
			mensajeRespuesta = trans.getDescripcionRespuesta();
			this.copiaVoucher = trans.isCopiaVoucher();
			// recibo receives the same close-file value as archivoCierre.
			this.archivoCierre = trans.getArchivoCierre();
			this.recibo = trans.getArchivoCierre();
		} catch (VPosException e) {
			// The message is logged at error level before the length rule decides how to rethrow
			// it.
			log.error(e.getMessage());
			if (e.getMessage().length() > 5)
				throw e;

			this.codRespuesta = e.getMessage();
			this.mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
			throw new VPosException(codRespuesta);
		} finally {
			try {
				UtilFile.copiarArchivo(sistConfiguracion.getRutaConf() + "vposconf.ini",
						sistConfiguracion.getRutaConf() + "vposconf.ini_copia");
			} catch (Exception e) {
				// Deberia quedarse con el original
			}

			log.info("Final del Proceso de envio de la trx al MS");
		}

	} // procesarCierre

	/**
	 * @return the montoCriptomoneda
	 */
	public String getMontoCriptomoneda() {
		return montoCriptomoneda;
	}

	/**
	 * @return the qrURL
	 */
	public String getQrURL() {
		return qrURL;
	}

	/**
	 * Returns the array itself, so changes made by the caller show up in later reads.
	 */
	public String[] getListaCriptomonedas() {
		return listaCriptomonedas;
	}

	/**
	 * Stores the caller's array reference; logonPayment replaces it on its next run.
	 */
	public void setListaCriptomonedas(String[] listaCriptomonedas) {
		this.listaCriptomonedas = listaCriptomonedas;
	}

	public String getMontoDivisa() {
		return montoDivisa;
	}

	/**
	 * Returns this class's own tipoMoneda field, as set by the most recent transaction method.
	 */
	@Override
	public String getTipoMoneda() {
		return tipoMoneda;
	}

	/**
	 * Returns null when the no-argument getInstance gives null, or when reading the list throws
	 * VPosException, which is only logged as GAN.
	 */
	public String[] getListaMonedasPresidents() {
		String[] valores = null;

		try {
			// getInstance is called twice: once for this null check and once for the list.
			if (ConfiguracionPresidents.getInstance() == null) {
				return null;
			}
			valores = ConfiguracionPresidents.getInstance().getListaMonedas();
		} catch (VPosException e) {
			log.error("GAN");
		}
		return valores;
	}

}
