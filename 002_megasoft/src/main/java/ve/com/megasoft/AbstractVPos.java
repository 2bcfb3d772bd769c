/*
 * Runs card, cheque and admin point-of-sale operations. It reads a card through a pinpad chosen by
 * the configured type, picks a Transaccion subclass for the requested operation, runs it, and
 * copies the results into fields that callers read through getters. A typical sale calls
 * lecturaBanda to fill banda and tarjeta, then datosExternos, where definirModoPago builds trans
 * from the card type and the ctasEspeciales code before trans.procesar sends it. All operations
 * share mutable instance state (banda, tarjeta, trans, response codes, voucher names) with no
 * synchronization, so a call's results stay until a later call overwrites them. Failures surface
 * as VPosException: short codes are rethrown as "VPOS_ERROR_<code>: <text>", while messages longer
 * than five characters pass through unchanged.
 */
package ve.com.megasoft;

import java.awt.Component;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.UIManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.BandaCheque;
import ve.com.megasoft.bean.Cajero;
import ve.com.megasoft.bean.ClaveUsuario;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosPinpad;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.LectorCheque;
import ve.com.megasoft.comm.serial.Olivetti;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.llavesemv.ManejadorDeLlavesEMV;
import ve.com.megasoft.reporte.ReporteMesero;
import ve.com.megasoft.transaccion.AcquirerTest;
import ve.com.megasoft.transaccion.Ajuste;
import ve.com.megasoft.transaccion.Anulacion;
import ve.com.megasoft.transaccion.Anulacion161;
import ve.com.megasoft.transaccion.AnulacionPreautorizacion;
import ve.com.megasoft.transaccion.CProvimillas;
import ve.com.megasoft.transaccion.CargaLlavesPublicasEMV;
import ve.com.megasoft.transaccion.CestaTicket;
import ve.com.megasoft.transaccion.Cheque;
import ve.com.megasoft.transaccion.ChequeBanesco;
import ve.com.megasoft.transaccion.Completitud;
import ve.com.megasoft.transaccion.ConsultaCreditoCashBack;
import ve.com.megasoft.transaccion.ConsultaCreditoFinanciamiento;
import ve.com.megasoft.transaccion.ConsultaCreditoJuntos;
import ve.com.megasoft.transaccion.ConsultaDebitoCashBack;
import ve.com.megasoft.transaccion.ConsultaDebitoJuntos;
import ve.com.megasoft.transaccion.Consumo;
import ve.com.megasoft.transaccion.Credito;
import ve.com.megasoft.transaccion.CreditoBODescuentos;
import ve.com.megasoft.transaccion.CreditoCashBack;
import ve.com.megasoft.transaccion.CreditoCompraMasVuelto;
import ve.com.megasoft.transaccion.CreditoFinanciamiento;
import ve.com.megasoft.transaccion.CreditoJuntos;
import ve.com.megasoft.transaccion.CreditoVisaNetCuotas;
import ve.com.megasoft.transaccion.CreditoVisaNetPuntos;
import ve.com.megasoft.transaccion.DProvimillas;
import ve.com.megasoft.transaccion.DebiitoVisaNetPuntos;
import ve.com.megasoft.transaccion.Debito;
import ve.com.megasoft.transaccion.DebitoBODescuentos;
import ve.com.megasoft.transaccion.DebitoCashBack;
import ve.com.megasoft.transaccion.DebitoCompraMasVuelto;
import ve.com.megasoft.transaccion.DebitoJuntos;
import ve.com.megasoft.transaccion.Devolucion;
import ve.com.megasoft.transaccion.GeneradorVoucherACC;
import ve.com.megasoft.transaccion.LogonPinpad;
import ve.com.megasoft.transaccion.OtrosMediosDetalle;
import ve.com.megasoft.transaccion.OtrosMediosGeneral;
import ve.com.megasoft.transaccion.PagoTarjeta;
import ve.com.megasoft.transaccion.Preautorizacion;
import ve.com.megasoft.transaccion.Reverso;
import ve.com.megasoft.transaccion.ServiciosCompraCredito;
import ve.com.megasoft.transaccion.ServiciosCompraDebito;
import ve.com.megasoft.transaccion.Settlement;
import ve.com.megasoft.transaccion.Sodexho;
import ve.com.megasoft.transaccion.Test;
import ve.com.megasoft.transaccion.Transaccion;
import ve.com.megasoft.transaccion.VisaElectron;
import ve.com.megasoft.transaccion.exclusiva.AcreditacionBs;
import ve.com.megasoft.transaccion.exclusiva.AcreditacionPtos;
import ve.com.megasoft.transaccion.exclusiva.ActivacionCards;
import ve.com.megasoft.transaccion.exclusiva.CambioPinCards;
import ve.com.megasoft.transaccion.exclusiva.CanjeProducto;
import ve.com.megasoft.transaccion.exclusiva.CanjePuntos;
import ve.com.megasoft.transaccion.exclusiva.CompraCards;
import ve.com.megasoft.transaccion.exclusiva.ConsultaCards;
import ve.com.megasoft.transaccion.exclusiva.ConsultaLealtad;
import ve.com.megasoft.transaccion.exclusiva.DevolucionAcreditacion;
import ve.com.megasoft.transaccion.exclusiva.DevolucionAcreditacionPtos;
import ve.com.megasoft.transaccion.exclusiva.LoginProductos;
import ve.com.megasoft.transaccion.exclusiva.RecargaCards;
import ve.com.megasoft.transaccion.exclusiva.ResetPin;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.EMVTypeTransaction;
import ve.com.megasoft.util.TablaBines;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Neither sistConfiguracion nor configuracionPinpad is assigned in this class, yet most public
 * methods dereference one of them. Both must be non-null before those methods run.
 */
public abstract class AbstractVPos {
	protected static final Logger log = LogManager
			.getLogger(AbstractVPos.class);
	public static final String LOG4J_FILENAME = "log4j2.xml";
	/**
	 * Pads a transaction code to four digits, so 135 becomes "0135". The transaction methods build
	 * local DecimalFormat objects with the same pattern rather than using this shared one.
	 */
	protected static final NumberFormat formatter = new DecimalFormat("0000");
	/** sistConfiguracion */
	protected transient ConfiguracionVP sistConfiguracion;
	/** configuracionPinpad */
	protected transient ConfiguracionPinpad configuracionPinpad = null;
	/** Banda de la tarjeta */
	protected transient Banda banda = null;
	/** Banda del cheque */
	protected transient BandaCheque bandaCheque = null;
	/** Objeto tarjeta (PINPAD) */
	protected transient Pinpad tarjeta = null;
	/** Objeto lector de cheque */
	protected transient LectorCheque cheque = null;
	/** Datos del cajero */
	protected Cajero cajero = new Cajero();
	/** Ventana base */
	protected JFrame formDialogoBase = null;
	/** Objeto para crear, armar y enviar la trama */
	protected transient Transaccion trans = null;
	/** Activa el cierre */
	protected transient boolean isCierre = false;
	/** Identificador de la caja/taquilla */
	protected String vtId = "";
	/** Numero de Tarjeta */
	protected transient String numeroTarjeta = "";
	/**
	 * Holds the full card number. getNumeroTarjeta may overwrite numeroTarjeta with a masked form,
	 * so this is the field that keeps every digit.
	 */
	protected transient String numeroTarjetaNoEnmascarado = "";
	/** Tipo de Tarjeta */
	protected transient char tipoTarjeta = ' ';
	/** Fecha de vencimiento Tarjeta */
	protected transient String fechaVencimiento = "";
	/** Tipo de Cuenta */
	protected String tipoCuenta = "";
	/** Digitos de Chequeo */
	protected transient String digitosChequeo = "";
	/** Indica que va a recuperar el voucher */
	protected transient boolean recuperarRecibo = false;
	/** Codigo de Respuesta */
	protected transient String codRespuesta = "";
	/** Codigo de Respuesta Avance */
	protected transient String codRespAvance = "";
	/** Mensaje de Respuesta */
	protected transient String mensajeRespuesta = "";
	/** Mensaje de Error */
	protected transient String mensajeError = "";
	/** Nombre Archivo Cierre */
	protected transient String archivoCierre = "";
	/** Nombre Archivo Cierre en Texto */
	protected transient String textoArchivoCierre = "";
	/** Numero de Authid */
	protected transient String numeroAuthid = "";
	/** nombre del Autorizador */
	protected transient String nombreAutorizador = "";
	/** Codigo Adquiriente */
	protected transient String codigoAdquiriente = "000";
	/** Nombre del voucher */
	protected transient String nombreVoucher = "";
	/** Numero de Secuencia */
	protected transient int numSeq;
	/** fileControl */
	protected transient String fileControl = "";
	/** yaImprimio */
	protected transient boolean yaImprimio = false;
	/** Archivo Test */
	protected transient String archivoTest = "";
	/* Otros datos */
	protected transient String numeroLote;
	/**
	 * numeroLote and the result fields after it are filled from trans only on a successful run.
	 * They are not cleared when a later call fails, so a getter may return values left by an
	 * earlier operation.
	 */
	protected transient String numeroTerminal;
	protected transient String numeroReferencia;
	protected transient String codigoAfiliacion;
	protected transient String marcaTarjeta;
	protected transient String fechaTransaccion;
	protected transient String horaTransaccion;
	protected transient boolean copiaVoucher;
	/**
	 * Holds the amount as trans reports it. getAmount strips separators from it in place, and the
	 * Cards helper methods write a fixed amount here before calling datosExternos.
	 */
	protected transient String amount;
	protected transient String amountAvance;
	protected transient String amountServicios = "";
	protected String amountDonativo;
	protected String amountPendiente = "";
	protected String amountDivisa = "";
	protected String tipoMoneda = "";
	protected String descrMoneda = "";
	/**
	 * Four-digit text of trans.getTransCode(). It is also set in the error paths, so the operation
	 * code is known even when processing fails.
	 */
	protected transient String tipoTransaccion;
	/** parmAdicionales */
	protected transient String[] parmAdicionales;
	/** Recibo */
	protected transient String recibo;
	/** modoTransaccion */
	protected transient String modoTransaccion = "0";
	/** Numero de Cheque */
	protected transient String numeroCheque = "";
	/** Numero de Cuenta */
	protected transient String numeroCuenta = "";
	/** porcentajeProvimillas */
	protected transient int porcentajeProvimillas = -1;
	/** cedula del cliente */
	protected String cedula = "";
	/** telefono del cliente */
	protected String telefono = "";
	/** nroContrato */
	protected transient String nroContrato = "";
	/** productoCards */
	protected transient String productoCards = "";
	/**
	 * Passed, together with porcentajeProvimillas, only to the DProvimillas and CProvimillas
	 * constructors in definirModoPago. Its value comes from setPagarMismaTarjeta.
	 */
	protected transient boolean pagarMismaTarjeta = false;
	/** indicaAutenticadoLP */
	protected boolean indicaAutenticadoLP = false;

	/**
	 * Cancelar la ejecucion de la transaccion en primera instancia se cancelan
	 * los objetos activos, si la transaccion actual esta corriendo tambien es
	 * cancelada, se anulan los objetos y se finaliza la ejecucion
	 * 
	 * @throws VPosException
	 */
	public void cancelar() throws VPosException {

		// Stops the card read first, then the pinpad and the running transaction, and only then
		// drops the cheque, cashier and window references. Each step is guarded, so fields that
		// are already null are skipped.
		if (banda != null)
			banda.cancelar();
		if (tarjeta != null)
			tarjeta.cancelar();

		if (trans != null)
			trans.cancelar();

		if (bandaCheque != null)
			bandaCheque = null;

		if (cheque != null)
			cheque = null;

		// cajero stays null after this, and nothing here recreates it. setCajero must run again
		// before a Juntos operation, because those constructors in definirModoPago call
		// cajero.getCedula().
		if (cajero != null)
			cajero = null;

		formDialogoBase = null;
	}

	/**
	 * lecturaBanda
	 * 
	 * @param typeTransaction
	 *            typeTransaction
	 * @param montoTrx
	 *            montoTrx
	 * @param montoAvance
	 *            montoAvance
	 * @param formDialogoBase
	 *            formDialogoBase
	 * @throws VPosException
	 *             VPosException
	 */
	public void lecturaBanda(int typeTransaction, String montoTrx,
			String montoAvance, JFrame formDialogoBase) throws VPosException {

		if (log.isDebugEnabled()) {
			log.debug("Tipo Pinpad:     " + configuracionPinpad.getTipo());
			log.debug("typeTransaction: " + typeTransaction);
			log.debug("montoTrx:        " + montoTrx);
			log.debug("montoAvance:     " + montoAvance);
		}

		// The frame is kept for dialogs this method shows later. datosExternos also hands it to
		// trans.setParent.
		this.formDialogoBase = formDialogoBase;
		// se define si para la transaccion actual se usa o no emv
		configuracionPinpad.setEMV(sistConfiguracion.isEMV());

		// Only pinpad types 1 and 4 are handled, and each replaces the tarjeta field with a new
		// pinpad built for this read. Any other type raises "NK", which the catch turns into a
		// VPosException carrying the same bare code.
		try {
			switch (configuracionPinpad.getTipo()) {
			case 1:
				tarjeta = new Verifone(configuracionPinpad, "", typeTransaction,
						montoTrx, montoAvance, formDialogoBase);
				break;
			
			case 4:
				tarjeta = new Ingenico(configuracionPinpad, "", typeTransaction,
						montoTrx, montoAvance, formDialogoBase);
				break;
				
			default:
				log.error("lecturaBanda: Pinpad no definido. Excepcion NK");
				throw new SerialConnectionException("NK");
			}
		} catch (SerialConnectionException e) {
			throw new VPosException(e.getMessage());

		}

		try {
			// Reads the card. While banda.isAlterSwipeChip() reports true, the track is read
			// again, with no cap on the number of retries.
			banda = tarjeta.obtenerTrack();

			while (banda.isAlterSwipeChip()) {
				banda = tarjeta.obtenerTrack();
			}

			if (log.isDebugEnabled()) {
				log.debug("isAAC:      " + banda.isAAC());
				log.debug("isTC:       " + banda.isTC());
				log.debug("isFallback: " + banda.isFallback());
			}
			// si se termino por EMV (AAC o TC)
			if (banda.isAAC() || banda.isTC()) {

				// A read that ended in AAC or TC closes the EMV exchange here. The code goes into
				// codRespuesta, a voucher is written at once, its text is looked up, and the banda
				// is marked finished, so the error handling in datosExternos and removeCardProcess
				// do not treat it as an open EMV session.
				if (banda.isAAC())
					codRespuesta = "AAC";// tarjeta rechazada
				else
					codRespuesta = "TC";

				// Tag 9C is set to a zero followed by the pinpad transaction type, so a type of 1
				// becomes "01". This has to happen before the voucher is built from banda.
				banda.getField55().setElementValue("9C",
						"0" + tarjeta.getTypeTransaction());
				// se imprime voucher TC o AAC
				GeneradorVoucherACC aux = new GeneradorVoucherACC(
						sistConfiguracion.getVtId(), sistConfiguracion);
				aux.voucherErrorEMV(0, false, banda, codRespuesta);
				nombreVoucher = aux.getFileVoucher();
				mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);

				aux = null;

				banda.setEmvFinish(true);

			}

			// fallback: se lee de nuevo sin EMV
			if (banda.isFallback()) {

				// Turns EMV off in the shared pinpad configuration for the retry. It stays off for
				// every other user of configuracionPinpad until the next lecturaBanda copies the
				// flag from sistConfiguracion again.
				configuracionPinpad.setEMV(false);

				// leemos de nuevo
				banda = tarjeta.obtenerTrack();

				// hubo error al leer
				if (banda.getMensaje().length() != 0) {
					// An error on the retry read aborts at once with that message. A clean retry
					// gets the fallback flag set on the newly read banda, so later code can tell
					// the card was read after a fallback.
					mensajeError = banda.getMensaje();
					throw new VPosException(mensajeError);
				} else
					banda.setFallback(true);

				// el fallback solo se permite con tarjetas EMV
				if (!banda.isEMVCard()) {

					// A fallback read is refused for a card whose banda does not report isEMVCard.
					// When message boxes are enabled, the user sees the B15 text before the
					// exception carries the same code.
					if (ConfiguracionVP.isMessageBox())
						OwnOptionPane.showMessageDialog(
								this.formDialogoBase,
								TablaMensajes.getTextError("B15"), "Vpos "
										+ ConfiguracionVP.getVersionApp(),
								2);

					throw new VPosException(TablaMensajes.getTextError("B15"));
				}

			}// End isFallback

			// si no hay error en la lectura de banda
			if (banda.getMensaje().length() == 0) {
				// On a clean read, both card-number fields take the PAN from banda, along with the
				// card type and expiry. Masking is applied later, only when getNumeroTarjeta is
				// called.
				numeroTarjeta = banda.getPan();
				numeroTarjetaNoEnmascarado = banda.getPan();
				tipoTarjeta = banda.getTipoTarjeta();
				fechaVencimiento = banda.getFechaVenc();

			} else {
				// A read error is only logged and kept in mensajeError; it is not thrown. Callers
				// must check getMensajeError after this method returns.
				mensajeError = banda.getMensaje();
				log.error("lecturaBanda: Error en lectura de banda: "
						+ mensajeError);
			}

		} catch (SerialConnectionException e) {
			log.error("lecturaBanda: SerialConnectionException", e);
			throw new VPosException(e.getMessage());
		} catch (VPosException e) {
			// Exceptions raised inside the read block, including "B15" and a failed retry, are
			// logged and rethrown as they are, without the VPOS_ERROR_ prefix.
			log.error("lecturaBanda: VPosException", e);
			throw e;
		}
	}

	/**
	 * logonPinpad
	 * 
	 * @param usuario
	 *            usuario
	 * @param password
	 *            password
	 * @throws VPosException
	 *             VPosException
	 */
	public void logonPinpad(String usuario, String password)
			throws VPosException {
		String loginConf = "";
		String passwordConf = "";

		// Once indicaAutenticadoLP is true, the credential check is skipped entirely and the
		// method goes straight to the pinpad logon.
		if (!indicaAutenticadoLP) {

			// Both credentials arrive Base64-encoded. An empty user name skips decoding of both
			// values, so the password is then compared exactly as received.
			if (usuario.length() > 0) {
				byte[] bytesEncoded = Base64.decodeBase64(usuario.getBytes());
				usuario = new String(bytesEncoded);
				bytesEncoded = Base64.decodeBase64(password.getBytes());
				password = new String(bytesEncoded);
			}

			try {
				ClaveUsuario claveUsuario = new ClaveUsuario();
				loginConf = claveUsuario.getUsernamePinpad(); // USUARIO
				passwordConf = claveUsuario.getPasswordPinpad(); // CLAVE
			} catch (VPosException e) {
				throw e;
			}

			// Both user name and password are compared without regard to case. A mismatch throws
			// "GB"; that throw sits outside every try block here, so it reaches the caller without
			// the VPOS_ERROR_ prefix.
			if (!(usuario.equalsIgnoreCase(loginConf) && password
					.equalsIgnoreCase(passwordConf))) {
				throw new VPosException("GB");
			}

		}

		// This local Pinpad shadows the tarjeta field, so the logon leaves the pinpad kept for
		// card reads untouched. Only types 1 and 4 are handled; any other type fails with "NK",
		// wrapped as VPOS_ERROR_NK plus its table text.
		Pinpad tarjeta = null;
		try {
			switch (configuracionPinpad.getTipo()) {
			case 1:
				tarjeta = new Verifone(configuracionPinpad);
				break;
				
			case 4:
				tarjeta = new Ingenico(configuracionPinpad);
				break;
				
			default:
				log.error("logonPinpad: Pinpad no definido. Excepcion NK");
				throw new SerialConnectionException("NK");
			}
			tarjeta.logonPinpad();
		} catch (SerialConnectionException e) {
			log.error("error", e);
			throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
					+ TablaMensajes.getTextError(e.getMessage()));
		}

		// When DatosPinpad.compararDatos() reports a match, the host logon is skipped and the call
		// ends with code "00" and its table message. Only otherwise is a LogonPinpad transaction
		// sent.
		if (DatosPinpad.compararDatos()) {
			codRespuesta = "00";
			mensajeRespuesta = TablaMensajes.getTextError("00");
			return;
		}

		try {
			// The terminal id comes from the vtId field, so a previously set id is reused; in a
			// non-activated configuration an empty field falls back to the configured id.
			vtId = obtenerVtId(vtId);

			LogonPinpad trans = new LogonPinpad(vtId, sistConfiguracion);
			trans.procesarLogon();
			codRespuesta = trans.getRespCode();
			mensajeRespuesta = trans.getDescripcionRespuesta();
			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);

			}
			// A host reply other than "00" becomes "B30". The catch below wraps it with its table
			// text, and numSeq is updated only on success.
			if (!codRespuesta.equals("00"))
				throw new VPosException("B30");

			numSeq = trans.getNumSeq();

		} catch (VPosException e) {
			log.error("error", e);
			throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
					+ TablaMensajes.getTextError(e.getMessage()));
		}

		try {

			// After a successful host logon the configuration stores pinpad data. Any exception
			// here, checked or not, is wrapped with the VPOS_ERROR_ prefix.
			sistConfiguracion.setDatosPinpad();
		} catch (Exception e) {
			log.error("error", e);
			throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
					+ TablaMensajes.getTextError(e.getMessage()));
		}
	}

	/**
	 * Proceso de envio de parametros al modulo superior
	 * 
	 * @param cedula
	 *            cedula/RIF del cliente
	 * @param monto
	 *            monto de la transaccion
	 * @param tipoCuenta
	 *            tipo de cuenta
	 * @param codSeguridad
	 *            codigo de seguridad de la tarjeta
	 * @param ctasEspeciales
	 *            tipo de transaccion/cuentas especiales
	 * @param nroCheque
	 *            Numero de cheque. Necesario para transaccion de cheque
	 * @param nroCuenta
	 *            Numero de cuenta. Necesario para transaccion de cheque
	 * @param nroTransaccion
	 *            Numero de transaccion: 0 para una transaccion nueva, > 0 para
	 *            anulacion
	 * @param vtId
	 *            Indica la caja/taquilla
	 * @param authId
	 *            Indica el numero de PreAutorizacion
	 * @param plan
	 *            plan de la transaccion
	 * @throws VPosException
	 *             VPosException
	 */
	public void datosExternos(String cedula, String monto, String tipoCuenta,
			String codSeguridad, String ctasEspeciales, String nroCheque,
			String nroCuenta, String nroTransaccion, String vtId,
			String authId, String plan) throws VPosException {

		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			// The customer id and security code are logged as bare labels, without their values.
			log.debug("cedula:");
			log.debug("monto:" + monto);
			log.debug("tipoCuenta:" + tipoCuenta);
			log.debug("codSeguridad:");
			log.debug("ctasEspeciales:" + ctasEspeciales);
			log.debug("nroCheque:" + nroCheque);
			log.debug("nroCuenta:" + nroCuenta);
			log.debug("nroTransaccion:" + nroTransaccion);
			log.debug("vtId:" + vtId);
			log.debug("authId:" + authId);
			log.debug("plan:" + plan);

		}

		// Local formatter with the same "0000" pattern as the static field. It renders
		// trans.getTransCode(), so 141 becomes "0141".
		NumberFormat formatter = new DecimalFormat("0000");

		try {
			try {
				// The resolved terminal id, customer id and account type are stored before
				// definirModoPago runs, so the getters return them even if building or processing
				// the transaction fails.
				this.vtId = obtenerVtId(vtId);
				this.cedula = cedula;
				this.tipoCuenta = tipoCuenta;

				// definirModoPago leaves the chosen Transaccion in the trans field, and the calls
				// that follow depend on it. The full selection rules are described at that method.
				definirModoPago(cedula, monto, tipoCuenta, codSeguridad,
						ctasEspeciales, nroCheque, nroCuenta, nroTransaccion,
						this.vtId, authId, plan);

				trans.setParent(formDialogoBase);

				// procesar performs the exchange. A failure arrives as a VPosException whose
				// message is a short response code, and the inner catch below handles it.
				trans.procesar();

				// If trans gives no description and the code is not "00", the text is taken from
				// TablaMensajes. An approved reply with an empty description keeps its empty text.
				codRespuesta = trans.getRespCode();

				// si la descripcion viene vacia y no fue aprobada se toma de
				// la tabla de mensajes
				if ((trans.getDescripcionRespuesta().length() == 0)
						&& (!codRespuesta.equals("00"))) {
					mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
				} else {
					mensajeRespuesta = trans.getDescripcionRespuesta();
				}

				// Sequence, amounts, batch, terminal, reference, card brand, date, time,
				// affiliation, currency data and product are copied as trans reports them. They
				// stay in fields for the getters until the next operation.
				numSeq = trans.getNumSeq();
				amount = trans.getAmount();
				amountAvance = trans.getAmountAvance();
				amountPendiente = trans.getAmountPendiente();
				codRespAvance = trans.getRespCodeAvance();
				numeroLote = trans.getLote();
				numeroTerminal = trans.getTerminal();
				numeroReferencia = trans.getReferencia();
				marcaTarjeta = trans.getCardName();
				fechaTransaccion = trans.getFechaMs();
				horaTransaccion = trans.getHoraMs();
				codigoAfiliacion = trans.getAfiliacion();
				tipoTransaccion = formatter.format(trans.getTransCode());

				productoCards = trans.getProductoCards();

				amountDivisa = trans.getAmountDivisa();
				tipoMoneda = trans.getTipoMoneda();
				descrMoneda = trans.getDescrMoneda();

				nombreAutorizador = trans.getAuthName();
				numeroAuthid = trans.getAuthId();
				// An authorizer name of "0" leaves codigoAdquiriente as it was, starting from
				// "000". Any other name is mapped to its acquirer code through the configuration.
				if (!trans.getAuthName().equals("0")) {
					codigoAdquiriente = sistConfiguracion
							.getCodigoAdquiriente(trans.getAuthName());
				}

				nombreVoucher = trans.getFileVoucher();
				copiaVoucher = trans.isCopiaVoucher();
				fileControl = trans.getFileControl();

			} catch (VPosException e) {
				log.error("error", e);
				try {
					// codRespuesta takes the exception message itself, so a decline code such as
					// "TC" or "AAC" reaches callers through getCodRespuesta.
					codRespuesta = e.getMessage();
					mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);

					// If an EMV read is still open (read by EMV but not finished), the customer is
					// asked to remove the card. Any failure of that request is ignored, so the
					// error voucher is still written.
					if ((tarjeta != null) && (banda != null)) {
						if (banda.isEmvRead() && !banda.isEmvFinish()) {
							try {
								removeCardProcess();
							} catch (Exception e1) {
							}
						}// End emvFinish
					}// End != null banda

					// An error voucher is written only when trans has no voucher yet and
					// trans.generaVoucher accepts the code. TC and AAC get the EMV voucher, with
					// tag 9C set as in lecturaBanda; other codes get the plain error voucher. The
					// sequence and four-digit code are refreshed first.
					if ((trans != null)
							&& (trans.getFileVoucher().length() == 0)) {
						tipoTransaccion = formatter.format(trans
								.getTransCode());
						numSeq = trans.getNumSeq();

						if (trans.generaVoucher(e.getMessage())) {

							if (e.getMessage().equals("TC")
									|| e.getMessage().equals("AAC")) {// EMV
								if (log.isDebugEnabled())
									log.debug("TC o AAC");

								banda.getField55().setElementValue(
										"9C",
										"0"
												+ tarjeta.getTypeTransaction());

								trans.voucherErrorEMV(1, false, banda,
										e.getMessage());
							} else {// OTROS CASOS
								if (log.isDebugEnabled())
									log.debug("ni TC ni ACC");
								trans.voucherError(1, false, codRespuesta);
							}// End of EMV cases
						}// fin if generaVoucher

						nombreVoucher = trans.getFileVoucher();
					}// end if (trans != null)

					// The original exception is rethrown even when writing the voucher fails with
					// a VPosException, so the caller sees the processing error rather than the
					// voucher error.
					throw e;

				} catch (VPosException e1) {
					log.error("Excepcion al escribir voucher de error ", e1);

					throw e;

				} catch (Exception e2) {
					log.error("Excepcion al escribir voucher de error ", e2);

				}
			}// end catch

		} catch (VPosException e) {
			// Messages longer than five characters are treated as already formatted and rethrown
			// unchanged. Short codes are wrapped: "GA" becomes "VPOS_ERROR_GA: " followed by the
			// stored or looked-up description.
			if (e.getMessage().length() > 5) {// puede ser un error universal
				throw e;
			}
			String mensaje = e.getMessage();

			// mensajeRespuesta was normally filled in the inner catch.
			// UtilUniversal.detalleRespuesta supplies a description only when the field is still
			// empty.
			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal
						.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (respError.getCodigo().startsWith("X")
						|| respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")) {
				}
			}

			throw new VPosException("VPOS_ERROR_" + mensaje + ": "
					+ mensajeRespuesta);

		} finally {
			if (trans != null) {
				// The merchant receipt is fetched only when recuperarRecibo is set, which the
				// cheque form of datosManuales does. The flag is not reset here, so later calls on
				// this instance fetch the receipt too.
				if (recuperarRecibo) {
					if (log.isDebugEnabled())
						log.debug("(trans != null) && recuperarRecibo");

					recibo = trans.getReciboComercio();
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);
				log.debug("cedula:");

			}

			try {
				// Se hace una copia de respaldo del archivo vposconf.ini
				{
					// After every call, successful or not, vposconf.ini is copied to
					// vposconf.ini_copia in the configuration folder. Copy errors are ignored, so
					// they never change the outcome of the operation.
					UtilFile.copiarArchivo(sistConfiguracion.getRutaConf()
							+ "vposconf.ini", sistConfiguracion.getRutaConf()
							+ "vposconf.ini_copia");
				}

			} catch (Exception e) {
			}
			log.info("Final del Proceso de envio de la trx al MS");
		}
	}

	/**
	 * Proceso de envio de parametros al modulo superior
	 * 
	 * @param cedula
	 *            cedula/RIF del cliente
	 * @param monto
	 *            monto de la transaccion
	 * @param tipoCuenta
	 *            tipo de cuenta
	 * @param codSeguridad
	 *            codigo de seguridad de la tarjeta
	 * @param ctasEspeciales
	 *            tipo de transaccion/cuentas especiales
	 * @param nroCheque
	 *            Numero de cheque. Necesario para transaccion de cheque
	 * @param nroCuenta
	 *            Numero de cuenta. Necesario para transaccion de cheque
	 * @param nroTransaccion
	 *            Numero de transaccion: 0 para una transaccion nueva, > 0 para
	 *            anulacion
	 * @param vtId
	 *            Indica la caja/taquilla
	 * @param authId
	 *            Indica el numero de PreAutorizacion
	 * @param plan
	 *            plan de la transaccion
	 * @param parametrosAdicionales
	 *            parametros adicionales de la transaccion
	 * @throws VPosException
	 *             VPosException
	 */
	public void datosExternos(String cedula, String monto, String tipoCuenta,
			String codSeguridad, String ctasEspeciales, String nroCheque,
			String nroCuenta, String nroTransaccion, String vtId,
			String authId, String plan, String[] parametrosAdicionales)
			throws VPosException {
		log.info("datosExternos - 1: inicio");

		if (log.isDebugEnabled()) {
			log.debug("parametrosAdicionales:" + parametrosAdicionales);
			log.debug("Sistema.getVersionApp():"
					+ ConfiguracionVP.getVersionApp());
		}

		// The array goes into the field before delegating, because definirModoPago and several
		// transaction constructors read parmAdicionales rather than a parameter. It stays set for
		// later calls until replaced.
		this.parmAdicionales = parametrosAdicionales;

		datosExternos(cedula, monto, tipoCuenta, codSeguridad, ctasEspeciales,
				nroCheque, nroCuenta, nroTransaccion, vtId, authId, plan);
		log.info("datosExternos - 1: fin");
	}

	/**
	 * Proceso de envio de una transaccion con datos ingresados manualmente
	 * 
	 * @param cedula
	 *            Cedula del cliente
	 * @param monto
	 *            Monto a procesar
	 * @param codSeguridad
	 *            codigo de seguridad de la tarjeta
	 * @param cliente
	 *            cliente
	 * @param nroTarjeta
	 *            Numero de tarjeta
	 * @param expdate
	 *            Fecha de vencimiento (4 digitos)
	 * @param vtId
	 *            Indica la caja/taquilla
	 * @param authId
	 *            Indica el numero de PreAutorizacion
	 * @param codTransaccion
	 *            tipo de transaccion
	 * @param nroTransaccion
	 *            Numero de secuencia de la transaccion original
	 * @param plan
	 *            plan de la transaccion
	 * @param mode
	 *            modo de entrada de la tarjeta
	 * @throws VPosException
	 *             VPosException
	 */
	public void datosManuales(String cedula, String monto,
			String codSeguridad, String cliente, String nroTarjeta,
			String expdate, String vtId, String authId,
			String codTransaccion, String nroTransaccion, String plan, int mode)
			throws VPosException {
		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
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

		// si la donacion esta activa, definida y la trx no esta autorizada
		// para donacion
		if ((DatosDonacion.isOpcionesActivas())
				&& (DatosDonacion.getDbMontoDonacion() > 0)
				&& (!DatosDonacion.getTransAutorizadas()
						.contains("COMPRA_CREDITO_MANUAL")))
		{
			// Reached when donation options are active, a donation amount above zero is set, and
			// the authorized list lacks "COMPRA_CREDITO_MANUAL". Manual entry is then refused with
			// "DONB", thrown before any try block, so it is not wrapped.
			throw new VPosException("DONB");
		}

		this.cedula = cedula;
		// trans is cleared so that, if this call fails before a new transaction exists, the catch
		// blocks do not write vouchers or read receipts for a transaction from an earlier call.
		this.trans = null;

		String clienteAux = cliente;
		String codSeguridadAux = codSeguridad;
		String expdateAux = expdate;
		int modeAux = mode;
		NumberFormat formatter = new DecimalFormat("0000");

		try {
			try {

				this.vtId = obtenerVtId(vtId);

				numeroTarjeta = nroTarjeta;
				numeroTarjetaNoEnmascarado = nroTarjeta;
				// Slashes are removed from the expiry, so a five-character value with a slash in
				// the middle becomes four characters. It must then be exactly four long.
				expdateAux = Util.replace(expdateAux, "/", "");

				// tipo de transaccion
				int tipo;
				try {
					// A non-numeric transaction type is rejected with "DE", as is any number the
					// switch below has no case for.
					tipo = Integer.parseInt(codTransaccion);
				} catch (NumberFormatException e) {
					log.error("Tipo Transaccion no numerico", e);
					throw new VPosException("DE");
				}

				// Types 115 and 181 skip the card checks. Every other type needs a four-character
				// expiry, a card of type C, P or V, and a card number of at least 14 characters.
				if ((tipo != 115) && (tipo != 181)) {

					if ((tipo == 163) || (tipo == 16399) || (tipo == 162)) {
						clienteAux = "";

					}

					if (expdateAux.length() != 4) {
						log.fatal("datosManuales: fecha Expiracion no "
								+ "tiene 4 digitos");
						throw new VPosException("GA");
					}

					// The first two and last two expiry characters are passed to Banda separately.
					// This banda serves both the card-type check and the transaction built below.
					banda = new Banda(nroTarjeta, expdateAux.substring(0, 2),
							expdateAux.substring(2));

					// se determina el tipo de tarjeta
					tipoTarjeta = banda.getTipoTarjeta();

					if ((tipoTarjeta != 'C') && (tipoTarjeta != 'P')
							&& (tipoTarjeta != 'V')) {
						log.fatal("datosManuales: tipo de tarjeta "
								+ "no permitida para Datos Manuales");
						throw new VPosException("DD");

					}

					if (nroTarjeta.length() < 14) {
						log.fatal("datosManuales: Nro Tarjeta tiene "
								+ "menos de 14 digitos");
						throw new VPosException("GA");
					}

					if (log.isDebugEnabled()) {
						log.debug("modeAux:" + modeAux);

					}
					// Any entry mode other than 2 or 4 is replaced by 2, then passed on as text to
					// the transaction constructors.
					if ((modeAux != 2) && (modeAux != 4)) {
						modeAux = 2;
					}

				}

				// Maps the numeric type to a Transaccion. 115 builds a Settlement and sets
				// isCierre, which makes the success path read the closing file instead of
				// authorizer data.
				switch (tipo) {

				case 115:
					trans = new Settlement(this.vtId, sistConfiguracion, false);
					isCierre = true;
					break;

				case 135:
					trans = new Preautorizacion(this.vtId, 0, monto,
							codSeguridadAux, cedula, authId, banda,
							sistConfiguracion, plan, modeAux + "");
					break;

				case 136:
					trans = new Consumo(this.vtId, 0, monto, codSeguridadAux,
							cedula, authId, banda, sistConfiguracion, plan,
							modeAux + "");
					break;

				case 140:
					trans = new CreditoFinanciamiento(this.vtId, 0, monto,
							codSeguridadAux, cedula, authId, banda,
							sistConfiguracion, modeAux + "", tarjeta);
					break;

				case 141:
					trans = new Credito(this.vtId, 0, monto, codSeguridadAux,
							cedula, authId, banda, sistConfiguracion, plan,
							modeAux + "");
					break;

				case 162:
					trans = new AnulacionPreautorizacion(this.vtId, 0, monto,
							cedula.equals("") ? "0" : cedula, codSeguridadAux,
							banda, sistConfiguracion, digitosChequeo,
							Integer.toString(modeAux), authId);
					break;

				case 163:
				case 171: {

					// Voids and refunds need a non-negative sequence number; a missing or
					// non-numeric one gives "GA". An empty security code is sent as "0", and so is
					// an empty customer id.
					int seqNum;
					try {
						seqNum = Integer.parseInt(nroTransaccion);
						if (seqNum < 0) {
							log.fatal("datosManuales: Falta la Secuencia de "
									+ "la transaccion");
							throw new VPosException("GA");
						}
					} catch (NumberFormatException e) {
						log.fatal("datosManuales: NumberFormatException en "
								+ "Secuencia", e);
						throw new VPosException("GA");
					}

					if (codSeguridadAux.equals(""))
						codSeguridadAux = "0";

					if (nroTarjeta.equals("")) {
						log.fatal("datosManuales: NumberFormatException en "
								+ "Secuencia");
						throw new VPosException("GA");
					}

					// 163 builds an Anulacion and 171 a Devolucion; only the Devolucion also
					// receives parmAdicionales.
					if (tipo == 163)
						trans = new Anulacion(this.vtId, seqNum, monto,
								cedula.equals("") ? "0" : cedula,
								codSeguridadAux, banda, sistConfiguracion,
								digitosChequeo, tarjeta, modeAux + "");
					else
						trans = new Devolucion(this.vtId, seqNum, monto,
								cedula.equals("") ? "0" : cedula,
								codSeguridadAux, banda, sistConfiguracion,
								digitosChequeo, tarjeta, modeAux + "",
								this.parmAdicionales);

					break;
				}

				case 181: {

					// Adjustments take only the sequence and amount. After processing,
					// numeroTarjeta is replaced by the card number that trans reports.
					int seqNum;
					try {
						seqNum = Integer.parseInt(nroTransaccion);
						if (seqNum < 0) {
							log.fatal("datosManuales: Falta la Secuencia de "
									+ "la transaccion");
							throw new VPosException("GA");
						}
					} catch (NumberFormatException e) {
						log.fatal("datosManuales: NumberFormatException en "
								+ "Secuencia", e);
						throw new VPosException("GA");
					}

					trans = new Ajuste(this.vtId, seqNum, monto,
							sistConfiguracion);
					break;
				}

				case 182:
					trans = new Completitud(this.vtId, 0, monto,
							codSeguridadAux, cedula, authId, banda,
							sistConfiguracion, plan, modeAux + "");
					break;

				case 191:
					trans = new PagoTarjeta(this.vtId, 0, monto,
							codSeguridadAux, cedula, authId, banda,
							sistConfiguracion, plan, modeAux + "", tarjeta);
					break;

				case 16399: {
					// 16399 only requires a numeric sequence, with no non-negative check, and
					// builds an Anulacion with the fixed arguments "2" and true.
					int seqNum;
					try {
						seqNum = Integer.parseInt(nroTransaccion);
					} catch (NumberFormatException e) {
						log.fatal("datosManuales: NumberFormatException en "
								+ "Secuencia", e);
						throw new VPosException("GA");
					}
					trans = new Anulacion(this.vtId, seqNum, monto,
							cedula.equals("") ? "0" : cedula, codSeguridadAux,
							banda, sistConfiguracion, "2", tarjeta, true);

					break;
				}

				default:
					throw new VPosException("DE");
				}

				// Reached only after the switch has assigned trans, because its default case
				// throws.
				trans.procesar();

				codRespuesta = trans.getRespCode();
				nombreVoucher = trans.getFileVoucher();
				numSeq = trans.getNumSeq();
				mensajeRespuesta = trans.getDescripcionRespuesta();
				if (tipo == 181) {
					numeroTarjeta = trans.getNroTarjeta();

				}
				nombreAutorizador = trans.getAuthName();

				numeroAuthid = trans.getAuthId();
				numeroLote = trans.getLote();
				numeroTerminal = trans.getTerminal();
				numeroReferencia = trans.getReferencia();
				marcaTarjeta = trans.getCardName();
				fechaTransaccion = trans.getFechaMs();
				horaTransaccion = trans.getHoraMs();
				codigoAfiliacion = trans.getAfiliacion();
				copiaVoucher = trans.isCopiaVoucher();
				amount = trans.getAmount();
				amountAvance = trans.getAmountAvance();
				tipoTransaccion = formatter.format(trans.getTransCode());

				// For a settlement only the closing file name is read from the Settlement.
				// Otherwise authorizer data, acquirer code and control file are copied from trans.
				if (isCierre) {
					archivoCierre = ((Settlement) trans).getArchivoCierre();
				} else {

					nombreAutorizador = trans.getAuthName();
					numeroAuthid = trans.getAuthId();

					if (!trans.getAuthName().equals("0"))
						codigoAdquiriente = sistConfiguracion
								.getCodigoAdquiriente(trans.getAuthName());

					fileControl = trans.getFileControl();
				}

				try {
					// After success, the financing authorization kept for this terminal is removed
					// from ExtrafinanciamientoBean. A failure here goes through the error path
					// below.
					ExtrafinanciamientoBean.removeAutorizacion(this.vtId);
				} catch (VPosException e) {
					throw e;
				}

			} catch (VPosException e) {
				log.error("datosManuales: VPosException inicio", e);
				try {
					// On failure, an error voucher is written with the short code when trans
					// allows it, and the original exception is rethrown, also when voucher writing
					// itself fails.
					if (trans != null) {
						tipoTransaccion = formatter
								.format(trans.getTransCode());
						numSeq = trans.getNumSeq();

						if (trans.generaVoucher(e.getMessage())) {
							trans.voucherError(0, false, e.getMessage());
							nombreVoucher = trans.getFileVoucher();
						}
					}

					throw e;

				} catch (VPosException e1) {
					log.error("datosManuales: VPosException - VPosException",
							e1);
					throw e;
				}
			}

		} catch (VPosException e) {
			// Same wrapping as in datosExternos: messages longer than five characters pass
			// through, and short codes become "VPOS_ERROR_<code>: <text>".
			if (e.getMessage().length() > 5) {// puede ser un error universal
				throw e;
			}
			String mensaje = e.getMessage();

			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal
						.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
			}

			throw new VPosException("VPOS_ERROR_" + mensaje + ": "
					+ mensajeRespuesta);
		} finally {

			if (trans != null) {
				// Unlike datosExternos, the receipt is copied here whenever trans exists, whether
				// or not recuperarRecibo is set.
				recibo = trans.getReciboComercio();
			}

			try {
				// Se hace una copia de respaldo del archivo vposconf.ini
				{
					UtilFile.copiarArchivo(sistConfiguracion.getRutaConf()
							+ "vposconf.ini", sistConfiguracion.getRutaConf()
							+ "vposconf.ini_copia");
				}

			} catch (Exception e) {
			}
			log.info("Final del Proceso de envio de la trx al MS");
		}
	}

	/**
	 * Proceso de envio de una transaccion con datos ingresados manualmente
	 * 
	 * @param cedula
	 *            Cedula del cliente
	 * @param monto
	 *            Monto a procesar
	 * @param codSeguridad
	 *            codigo de seguridad de la tarjeta
	 * @param cliente
	 *            cliente
	 * @param nroTarjeta
	 *            Numero de tarjeta
	 * @param expdate
	 *            Fecha de vencimiento (4 digitos)
	 * @param vtId
	 *            Indica la caja/taquilla
	 * @param authId
	 *            Indica el numero de PreAutorizacion
	 * @param codTransaccion
	 *            tipo de transaccion
	 * @param nroTransaccion
	 *            Numero de secuencia de la transaccion original
	 * @param plan
	 *            plan de la transaccion
	 * @param mode
	 *            modo de entrada de la tarjeta
	 * @param parametrosAdicionales
	 *            parametros adicionales de la transaccion
	 * @throws VPosException
	 *             VPosException
	 */
	public void datosManuales(String cedula, String monto,
			String codSeguridad, String cliente, String nroTarjeta,
			String expdate, String vtId, String authId,
			String codTransaccion, String nroTransaccion, String plan,
			int mode, String[] parametrosAdicionales) throws VPosException {
		log.info("datosManuales - 1: inicio");

		if (log.isDebugEnabled()) {
			log.debug("parametrosAdicionales:" + parametrosAdicionales);
		}

		// Stored first, because the constructors chosen in the delegated method read
		// parmAdicionales from the field.
		this.parmAdicionales = parametrosAdicionales;

		datosManuales(cedula, monto, codSeguridad, cliente, nroTarjeta,
				expdate, vtId, authId, codTransaccion, nroTransaccion, plan,
				mode);

		log.info("datosManuales - 1: fin");
	}

	/**
	 * @param cedula
	 * @param monto
	 * @param cheque
	 * @param cuenta
	 * @param vtId
	 * @param parametros
	 * @throws VPosException
	 */
	public void datosManuales(String cedula, String monto, String cheque,
			String cuenta, String vtId, String[] parametros)
			throws VPosException {

		log.info("datosManuales - 2: inicio");

		if (log.isDebugEnabled()) {
			log.debug("cedula:");
			log.debug("monto:" + monto);
			log.debug("cheque:" + cheque);
			log.debug("cuenta:" + cuenta);
			log.debug("vtId:" + vtId);
			log.debug("parametros:" + parametros);
		}

		// Sets recuperarRecibo so datosExternos copies the merchant receipt, then passes the
		// cheque and account numbers with an empty transaction number, which definirModoPago
		// parses as sequence 0. The cheque path there is taken only while tarjeta holds no pinpad.
		recuperarRecibo = true;

		datosExternos(cedula, monto, "", "", "", cheque, cuenta, "", vtId, "",
				"", parametros);

		log.info("datosManuales - 2: fin");
	}

	/**
	 * datosCompraFinanciada
	 * 
	 * @param cedula
	 *            cedula
	 * @param monto
	 *            monto
	 * @param tipoCuenta
	 *            tipoCuenta
	 * @param codSeguridad
	 *            codSeguridad
	 * @param ctasEspeciales
	 *            ctasEspeciales
	 * @param vtId
	 *            vtId
	 * @throws VPosException
	 *             VPosException
	 */
	public void datosCompraFinanciada(String cedula, String monto,
			String tipoCuenta, String codSeguridad, String ctasEspeciales,
			String vtId) throws VPosException {
		log.info("Inicio del Proceso de envio de la trx al MS");

		if (log.isDebugEnabled()) {
			log.debug("cedula:");
			log.debug("monto:" + monto);
			log.debug("tipoCuenta:" + tipoCuenta);
			log.debug("codSeguridad:");
			log.debug("vtId:" + vtId);
			log.debug("plan:"
					+ ExtrafinanciamientoBean.getPlanSeleccionado());
			log.debug("ctasEspeciales:" + ctasEspeciales);

		}

		NumberFormat formatter = new DecimalFormat("0000");

		try {
			try {
				this.vtId = obtenerVtId(vtId);

				// The plan comes from ExtrafinanciamientoBean.getPlanSeleccionado rather than from
				// a parameter. No cheque, sequence or authorization data are passed.
				definirModoPago(cedula, monto, tipoCuenta, codSeguridad,
						ctasEspeciales, "", "", "", this.vtId, "",
						ExtrafinanciamientoBean.getPlanSeleccionado());

				trans.procesar();

				codRespuesta = trans.getRespCode();
				nombreVoucher = trans.getFileVoucher();
				numSeq = trans.getNumSeq();
				mensajeRespuesta = trans.getDescripcionRespuesta();
				copiaVoucher = trans.isCopiaVoucher();
				amount = trans.getAmount();
				codRespAvance = trans.getRespCodeAvance();
				amountAvance = trans.getAmountAvance();
				numeroLote = trans.getLote();
				numeroTerminal = trans.getTerminal();
				numeroReferencia = trans.getReferencia();
				marcaTarjeta = trans.getCardName();
				fechaTransaccion = trans.getFechaMs();
				horaTransaccion = trans.getHoraMs();
				codigoAfiliacion = trans.getAfiliacion();
				tipoTransaccion = formatter.format(trans.getTransCode());
				nombreAutorizador = trans.getAuthName();
				numeroAuthid = trans.getAuthId();
				if (!trans.getAuthName().equals("0"))
					codigoAdquiriente = sistConfiguracion
							.getCodigoAdquiriente(trans.getAuthName());

			} catch (VPosException e) {
				log.error("error", e);

				try {
					try {
						// On any error a card-removal request is made first. removeCardProcess
						// acts only for an EMV read that is still open, and its errors are
						// ignored.
						removeCardProcess();
					} catch (Exception e1) {
					}

					if (trans != null) {
						tipoTransaccion = formatter
								.format(trans.getTransCode());
						numSeq = trans.getNumSeq();

						// codRespuesta is set to the error code only when a voucher is generated;
						// otherwise it keeps its earlier value. TC and AAC use voucherErrorEMV
						// with tag 9C refreshed, other codes the plain error voucher.
						if (trans.generaVoucher(e.getMessage())) {
							codRespuesta = e.getMessage();

							if (e.getMessage().equals("TC")
									|| e.getMessage().equals("AAC")) {// EMV
								if (log.isDebugEnabled())
									log.debug("TC o AAC");

								banda.getField55().setElementValue(
										"9C",
										"0"
												+ tarjeta
														.getTypeTransaction());
								trans.voucherErrorEMV(0, false, banda,
										e.getMessage());
							} else {// OTROS CASOS
								if (log.isDebugEnabled())
									log.debug("ni TC ni ACC");
								trans.voucherError(1, false);
							}// End of EMV cases
							nombreVoucher = trans.getFileVoucher();
							mensajeRespuesta = trans.getDescripcionRespuesta();
						}
					}
					// If the EMV session is still open after the voucher step, postEnvioEMV is
					// asked to finish it. Its failure is only logged, so the original error still
					// reaches the caller.
					if ((banda != null) && (trans != null)
							&& trans.generaVoucher(e.getMessage())
							&& banda.isEmvRead() && !banda.isEmvFinish()) {
						try {
							trans.postEnvioEMV();
						} catch (VPosException e1) {
							log.error("Excepcion al escribir Finalizar de "
									+ "manera errada la transaccion "
									+ "EMV", e1);
						}
					}
				} catch (VPosException e1) {
					log.error("Excepcion al escribir voucher de error " , e1);

					throw e;
				}

				throw e;
			}

		} catch (VPosException e) {
			if (e.getMessage().length() > 5) {// puede ser un error universal
				throw e;
			}

			String mensaje = e.getMessage();

			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal
						.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (respError.getCodigo().startsWith("X")
						|| respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")) {
				}
			}

			throw new VPosException("VPOS_ERROR_" + mensaje + ": "
					+ mensajeRespuesta);

		} finally {
			if (trans != null) {
				if (recuperarRecibo) {
					if (log.isDebugEnabled())
						log.debug("(trans != null) && recuperarRecibo");

					recibo = trans.getReciboComercio();
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
				log.debug("nombreVoucher:" + nombreVoucher);
				log.debug("nombreAutorizador:" + nombreAutorizador);
				log.debug("codigoAdquiriente:" + codigoAdquiriente);
				log.debug("numeroAuthid:" + numeroAuthid);

			}

			try {
				// Se hace una copia de respaldo del archivo vposconf.ini
				{
					UtilFile.copiarArchivo(sistConfiguracion.getRutaConf()
							+ "vposconf.ini", sistConfiguracion.getRutaConf()
							+ "vposconf.ini_copia");
				}

			} catch (Exception e) {
			}
			log.info("Final del Proceso de envio de la trx al MS");
		}
	}

	/**
	 * @throws VPosException
	 *             VPosException
	 */
	public void cierre() throws VPosException {
		log.info("Inicio del Proceso de envio de la trx al MS");

		// obtenerVtId runs outside the try block, so its "DA" or "EA" codes reach the caller
		// without the VPOS_ERROR_ prefix.
		vtId = obtenerVtId(vtId);

		try {
			trans = new Settlement(vtId, sistConfiguracion, false);
			trans.procesarCierre();

			codRespuesta = trans.getRespCode();
			mensajeRespuesta = trans.getDescripcionRespuesta();
			fechaTransaccion = trans.getFechaMs();
			horaTransaccion = trans.getHoraMs();
			// The closing file name is taken only for a "00" reply. Other replies return normally,
			// with the code in codRespuesta and the text in mensajeRespuesta.
			if (codRespuesta.equals("00"))
				archivoCierre = ((Settlement) trans).getArchivoCierre();

		} catch (VPosException e) {
			if (e.getMessage().length() > 5) {// puede ser un error universal
				throw e;
			}
			String mensaje = e.getMessage();

			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal
						.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (respError.getCodigo().startsWith("X")
						|| respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")) {
				}
			}

			throw new VPosException("VPOS_ERROR_" + mensaje + ": "
					+ mensajeRespuesta);

		} finally {
			try {
				// Se hace una copia de respaldo del archivo vposconf.ini
				{
					UtilFile.copiarArchivo(sistConfiguracion.getRutaConf()
							+ "vposconf.ini", sistConfiguracion.getRutaConf()
							+ "vposconf.ini_copia");
				}

			} catch (Exception e) {
			}
			log.info("Fin del Proceso de envio de la trx al MS");
		}
	}

	/**
	 * lecturaCheque
	 * 
	 * @param vtId
	 *            vtId
	 * @throws VPosException
	 *             VPosException
	 */
	public void lecturaCheque(String vtId) throws VPosException {

		log.info("Inicio del Proceso de lectura de cheque");

		if (log.isDebugEnabled()) {
			log.debug("vtId:" + vtId);
		}

		try {
			// Only reader type 1 is supported. Any other configured type fails at once with the
			// already formatted NK error.
			switch (sistConfiguracion.getTipoLectorCheque()) {
			case 1:
				cheque = new Olivetti(sistConfiguracion, vtId);
				break;

			default:
				log.fatal("lecturaCheque:Lector no definido. Excepcion NK");
				throw new VPosException("VPOS_ERROR_NK: "
						+ TablaMensajes.getTextError("NK"));
			}

			try {
				// obteniendo datos del cheque
				bandaCheque = cheque.obtenerDatosCheque();

				// Here success is a null message, whereas Banda signals success with an empty one.
				// A reader error is logged and kept in mensajeError without throwing.
				if (bandaCheque.getMensaje() == null) {

					if (log.isDebugEnabled()) {
						log.debug("mensaje null");

					}
					numeroCheque = bandaCheque.getNumeroCheque();
					numeroCuenta = bandaCheque.getNumeroCuenta();
				} else {
					mensajeError = bandaCheque.getMensaje();
					log.error("lecturaCheque: Error en lectura de cheque: "
							+ mensajeError);
				}

			} catch (SerialConnectionException e) {
				log.fatal("error", e);
				// Serial failures are always reported as "SG", whatever their own message; other
				// VPosExceptions keep their code and get their table text.
				throw new VPosException("VPOS_ERROR_SG: "
						+ TablaMensajes.getTextError("SG"));
			} catch (VPosException e) {
				log.fatal("lecturaCheque: Excepcion VPos. Error ", e);
				throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
						+ TablaMensajes.getTextError(e.getMessage()));
			}
		} finally {
			log.info("Final del Proceso de lectura de cheque");
		}
	}

	/**
	 * @throws VPosException
	 *             VPosException
	 * 
	 */
	public void lecturaLLavesPublicaEMV() throws VPosException {
		log.info("Inicio del Proceso de lectura de las llaves EMV");

		// With an activated configuration, the id already stored in the vtId field is required.
		// Otherwise "" is passed, so obtenerVtId returns the configured id and the stored field is
		// ignored.
		if (sistConfiguracion.isActivada()) {
			vtId = obtenerVtId(vtId);
		} else {
			vtId = obtenerVtId("");
		}
		try {
			// This local trans shadows the field, so downloading EMV keys leaves the transaction
			// kept from an earlier sale untouched.
			CargaLlavesPublicasEMV trans = new CargaLlavesPublicasEMV(vtId,
					sistConfiguracion);
			trans.procesarLLavesEMV();

			codRespuesta = trans.getRespCode();
			mensajeRespuesta = trans.getDescripcionRespuesta();
			fechaTransaccion = trans.getFechaMs();
			horaTransaccion = trans.getHoraMs();
		} catch (VPosException e) {
			if (e.getMessage().length() > 5) {// puede ser un error universal
				throw e;
			}
			String mensaje = e.getMessage();

			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal
						.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (respError.getCodigo().startsWith("X")
						|| respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")) {
				}
			}

			throw new VPosException("VPOS_ERROR_" + mensaje + ": "
					+ mensajeRespuesta);

		} finally {

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
			}
			log.info("Final del Proceso de lectura de las llaves EMV");
		}
	}

	/**
	 * Este metodo carga las llaves EMV al PINPAD
	 * 
	 * @throws VPosException
	 *             VPosException
	 * 
	 */
	public final void cargarLlavesAlPINPad() throws VPosException
	{
		log.info("Inicio del Proceso de carga de las llaves EMV");
		
		// Declared final, so subclasses cannot override it. The loading is delegated to
		// ManejadorDeLlavesEMV with the current pinpad configuration, and no response field is
		// set.
		ManejadorDeLlavesEMV.cargarLlavesAlPINPad(configuracionPinpad);

		log.info("Final del Proceso de carga de las llaves EMV");
	}	
	
	/**
	 * voucherPrecierre
	 * 
	 * @param vtId
	 *            vtId
	 * @throws VPosException
	 *             VPosException
	 */
	public void voucherPrecierre(String vtId) throws VPosException {

		log.info("Inicio del Proceso de ejecucion del precierre");

		Settlement preCierre = null;

		try {
			// Any failure to resolve the terminal id is reported as "AU" rather than its own code.
			this.vtId = obtenerVtId(vtId);
		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException("VPOS_ERROR_AU: "
					+ TablaMensajes.getTextError("AU"));

		}

		try {

			// Builds the Settlement with true, which is what separates this from voucherUltCierre.
			// The composite report is printed, its file name and text are kept, and the outcome is
			// always reported as "00".
			preCierre = new Settlement(this.vtId, sistConfiguracion, true);
			preCierre.imprimirCierreCompuesto();
			archivoCierre = preCierre.getArchivoCierre();
			textoArchivoCierre = preCierre.getTextoArchivoCierre();

			codRespuesta = "00";
			mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
		} catch (VPosException e) {
			if (e.getMessage().length() > 5) {// puede ser un error universal
				throw e;
			}
			String mensaje = e.getMessage();

			if (mensajeRespuesta.length() == 0) {
				RespuestaError respError = UtilUniversal
						.detalleRespuesta(mensaje);
				mensajeRespuesta = respError.getDescripcion();
				if (respError.getCodigo().startsWith("X")
						|| respError.getCodigo().startsWith("V")
						|| respError.getCodigo().startsWith("B")) {
				}
			}

			throw new VPosException("VPOS_ERROR_" + mensaje + ": "
					+ mensajeRespuesta);
		} finally {
			log.info("Final del Proceso de ejecucion del precierre");
		}
	}

	/**
	 * voucherUltCierre
	 * 
	 * @param vtId
	 *            vtId
	 * @throws VPosException
	 *             VPosException
	 */
	public void voucherUltCierre(String vtId) throws VPosException {

		log.info("Inicio del Proceso de ejecucion del precierre");

		if (log.isDebugEnabled()) {
			log.debug("vtId:" + vtId);
		}

		try {
			this.vtId = obtenerVtId(vtId);

			// Same report flow as voucherPrecierre but built with false, and only the file name is
			// kept. codRespuesta and mensajeRespuesta are left as they were.
			Settlement preCierre = new Settlement(this.vtId, sistConfiguracion,
					false);
			preCierre.imprimirCierreCompuesto();
			archivoCierre = preCierre.getArchivoCierre();

		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
					+ TablaMensajes.getTextError(e.getMessage()));
		} finally {
			log.info("Final del Proceso de ejecucion del precierre");
		}
	}

	/**
	 * @param vtId
	 *            vtId
	 * @throws VPosException
	 *             VPosException
	 */
	public void activacionCards(String vtId, String cedula,
			String codSeguridad) throws VPosException {
		log.info("Inicio del Proceso de activacion de tarjetas Cards");

		if (log.isDebugEnabled()) {
			log.debug("vtId:" + vtId);
		}

		try {

			// validarAutorizarCards reads numeroTarjeta from an earlier card read, so the card
			// must be read before this call. The refusal is thrown already formatted.
			if (!validarAutorizarCards()) {
				throw new VPosException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
			}

			try {
				// Activation is sent as special code 14 with amount "000" and the account type
				// held in the field. The amount is also left in the amount field.
				String ctasEspeciales = "14";
				amount = "000";
				datosExternos(cedula, amount, tipoCuenta,
						codSeguridad, ctasEspeciales, "", "", "", vtId, "", "");

			} catch (VPosException e) {
				log.error("Excepcion al escribir voucher de error ", e);
				throw e;

			}

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);

			}
		} finally {
			log.info("Final del Proceso de activacion de tarjetas Cards");
		}
	}

	/**
	 * @param vtId
	 *            vtId
	 * @throws VPosException
	 *             VPosException
	 */
	public void cambioPINCards(String vtId, String cedula,
			String codSeguridad) throws VPosException {
		log.info("Inicio del Proceso de cambio de PIN de tarjetas Cards");

		if (log.isDebugEnabled()) {
			log.debug("vtId:" + vtId);
		}

		try {

			if (!validarAutorizarCards()) {
				throw new VPosException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
			}

			try {

				// Sent as special code 15. In definirModoPago, the debit table builds
				// CambioPinCards with amount "0" and account "0"; the credit table passes the
				// given amount and account type.
				String ctasEspeciales = "15";
				amount = "000";
				datosExternos(cedula, amount, tipoCuenta,
						codSeguridad, ctasEspeciales, "", "", "", vtId, "", "");
			} catch (VPosException e) {
				log.error("Excepcion al escribir voucher de error ", e);
				throw e;
			}
			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
			}
		} finally {
			log.info("Final del Proceso de cambio de PIN de tarjetas Cards");
		}
	}

	/**
	 * @param vtId
	 *            vtId
	 * @param codSeguridad
	 * @param cedula
	 * @param parametrosAdicionales
	 * @throws VPosException
	 *             VPosException
	 */
	public void canjeProductoCards(String vtId, String cedula,
			String codSeguridad, String[] parametrosAdicionales)
			throws VPosException {
		log.info("Inicio del Proceso de canje de productos "
				+ "con tarjetas Cards");

		if (log.isDebugEnabled()) {
			log.debug("vtId:" + vtId);
		}

		try {

			if (!validarAutorizarCards()) {
				throw new VPosException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
			}

			// Needs at least a product code at index 0 and a quantity at index 1; a null or
			// shorter array is refused before any configuration is read.
			if ((parametrosAdicionales == null)
					|| (parametrosAdicionales.length < 2)) {
				throw new VPosException("VPOS_ERROR_GA : No hay productos "
						+ "seleccionados para realizar el canje.");
			}

			// The configured loyalty codes form a comma-separated list. The loop stops at the
			// first token equal to the requested product, so list "A,B,C" with product "B" stops
			// at index 1, while no match leaves i equal to the token count.
			String productos = sistConfiguracion.getCodigoLealtad();
			String tokens[] = productos.split(",");

			if (tokens.length == 0) {
				throw new VPosException("VPOS_ERROR_GA : No hay productos "
						+ "disponibles para realizar el canje.");
			}

			int i = 0;
			for (i = 0; (i < tokens.length)
					&& !parametrosAdicionales[0].equals(tokens[i]); i++) {
			}

			if (i == tokens.length) {
				throw new VPosException("VPOS_ERROR_GA : El producto "
						+ "seleccionado no esta registrado.");
			}

			try {
				// The quantity only has to parse as an int. Its value is not used here; it travels
				// inside parametrosAdicionales.
				Integer.parseInt(parametrosAdicionales[1]);
			} catch (Exception e) {
				throw new VPosException("VPOS_ERROR_GA : La cantidad enviada"
						+ " debe ser un campo numerico.");
			}

			try {
				// Exchange is sent as special code 17 with a fixed amount of "100". The
				// datosExternos overload that takes the array stores parametrosAdicionales for
				// CanjeProducto.
				String ctasEspeciales = "17";
				amount = "100";

				this.vtId = obtenerVtId(vtId);

				datosExternos(cedula, amount, tipoCuenta,
						codSeguridad, ctasEspeciales, "", "", "", vtId, "", "",
						parametrosAdicionales);

			} catch (VPosException e) {
				log.error("Excepcion al escribir voucher de error ", e);
				throw e;
			}

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
			}
		} finally {
			log.info("Final del Proceso de canje de productos "
					+ "con tarjetas Cards");
		}
	}

	/**
	 * 
	 * @param vtId
	 *            terminal id
	 * @throws VPosException
	 *             VPosException
	 */
	public void consultaLealtadCards(String vtId, String cedula,
			String codSeguridad) throws VPosException {
		log.info("Inicio del Proceso de consulta de lealtad con tarjetas Cards");

		if (log.isDebugEnabled()) {
			log.debug("vtId:" + vtId);
		}

		try {

			if (!validarAutorizarCards()) {
				throw new VPosException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
			}

			try {
				// Loyalty inquiry uses special code 25 and amount "000", reaching ConsultaLealtad
				// in either card table.
				String ctasEspeciales = "25";
				amount = "000";
				datosExternos(cedula, amount, tipoCuenta,
						codSeguridad, ctasEspeciales, "", "", "", vtId, "", "");

			} catch (VPosException e) {
				log.error("Excepcion al escribir voucher de error ", e);
				throw e;
			}

			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);
			}
		} finally {
			log.info("Final del Proceso de consulta de lealtad con tarjetas "
					+ "Cards");

		}

	}

	/**
	 * 
	 * @param vtId
	 *            vtId
	 * @throws VPosException
	 *             VPosException
	 */
	public void loginProductos(String vtId) throws VPosException {
		log.info("Inicio del Proceso de login de productos con tarjetas Cards");

		if (log.isDebugEnabled()) {
			log.debug("vtId:" + vtId);
		}

		try {
			try {
				this.vtId = obtenerVtId(vtId);
				// Replaces the trans field with a LoginProductos transaction. On failure an error
				// voucher is attempted, and the code is always wrapped with its table text.
				trans = new LoginProductos(this.vtId, sistConfiguracion);

				trans.procesar();

				codRespuesta = trans.getRespCode();
				mensajeRespuesta = trans.getDescripcionRespuesta();

			} catch (VPosException e) {

				log.fatal("error", e);

				try {
					if (trans != null)
						trans.voucherError(0, false);
				} catch (VPosException e1) {
					log.fatal("error al escribir voucher de error", e1);
					throw new VPosException("VPOS_ERROR_" + e.getMessage()
							+ ": " + TablaMensajes.getTextError(e.getMessage()));
				}

				throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
						+ TablaMensajes.getTextError(e.getMessage()));
			}
			if (log.isDebugEnabled()) {
				log.debug("mensajeRespuesta:" + mensajeRespuesta);
				log.debug("codRespuesta:" + codRespuesta);

			}
		} finally {
			log.info("Final del Proceso de login de productos "
					+ "con tarjetas Cards");
		}
	}

	// --------------------------------------------------------//
	// METODOS PROTEGIDOS //
	// --------------------------------------------------------//

	/**
	 * definirModoPago
	 * 
	 * @param cedula
	 *            cedula
	 * @param monto
	 *            monto
	 * @param tipoCuenta
	 *            tipoCuenta
	 * @param codSeguridad
	 *            codSeguridad
	 * @param ctasEspeciales
	 *            ctasEspeciales
	 * @param nroCheque
	 *            nroCheque
	 * @param nroCuenta
	 *            nroCuenta
	 * @param nroTransaccion
	 *            nroTransaccion
	 * @param vtId
	 *            vtId
	 * @param authId
	 *            authId
	 * @param plan
	 *            plan
	 * @throws VPosException
	 *             VPosException
	 */
	protected void definirModoPago(String cedula, String monto,
			String tipoCuenta, String codSeguridad, String ctasEspeciales,
			String nroCheque, String nroCuenta, String nroTransaccion,
			String vtId, String authId, String plan) throws VPosException {

		log.info("inicio");

		int seqNum;
		String codSeguridadAux = codSeguridad;
		String tipoCuentaAux = tipoCuenta;
		// This local tipoTarjeta shadows the field, so the remapping below never changes what
		// getTipoTarjeta returns.
		char tipoTarjeta = ' ';

		if (banda != null)
			tipoTarjeta = banda.getTipoTarjeta();

		// An empty or non-numeric transaction number counts as 0 and selects a new operation. A
		// non-zero value selects a void or refund below.
		try {
			seqNum = Integer.parseInt(nroTransaccion);
		} catch (NumberFormatException e) {
			seqNum = 0;
		}

		// Special code 27 without stored track 2 data builds a Banda from the first two additional
		// parameters. In that case parmAdicionales must hold at least two entries.
		if (ctasEspeciales.equals("27")
				&& DatosProcesosCards.getTrack2().length() == 0)
			banda = new Banda(parmAdicionales[0], parmAdicionales[1], "000",
					false);

		// transacciones sin pinpad
		if ((tarjeta == null) && !ctasEspeciales.equals("27")) {

			// With no pinpad, only operations that need no card read are built: Reverso for 111,
			// Test for 101, Anulacion161 for 161, then a cheque payment, a void by sequence, or
			// codes 205 and 206. Anything else is "GA".
			if (ctasEspeciales.equals("111"))
				trans = new Reverso(vtId, seqNum, sistConfiguracion);
			else if (ctasEspeciales.equals("101"))
				trans = new Test(vtId, sistConfiguracion, plan);
			else if (ctasEspeciales.equals("161"))
				trans = new Anulacion161(vtId, seqNum, monto,
						cedula.equals("") ? "0" : cedula, codSeguridadAux,
						sistConfiguracion, "0");
			else {
				// Es pago de cheque manual
				if (!nroCheque.equals("")) {
					log.debug("cheque");

					// A cheque needs an account number of at least 20 characters. Its first four
					// digits choose ChequeBanesco for the prefixes 0134 and 0116, and Cheque
					// otherwise.
					if (nroCuenta.length() < 20)// necesitamos la cuenta
						throw new VPosException("GA");

					// numeroTarjeta receives the account number, so getNumeroTarjeta masks the
					// account when hiding is on.
					numeroTarjeta = nroCuenta;
					tipoTarjeta = 'Z';

					if (nroCuenta.substring(0, 4).equals("0134")
							|| nroCuenta.substring(0, 4).equals("0116"))
						trans = new ChequeBanesco(vtId, seqNum, monto, cedula,
								nroCuenta, nroCheque, sistConfiguracion,
								parmAdicionales);
					else
						trans = new Cheque(vtId, seqNum, monto, cedula,
								nroCuenta, nroCheque, sistConfiguracion);
				} else if (seqNum != 0) {

					if (seqNum < 0)
						throw new VPosException("GA");

					// banda and tarjeta are cleared before a void without card data, so the
					// Anulacion is built with null for both.
					banda = null;
					tarjeta = null;

					trans = new Anulacion(vtId, seqNum, monto,
							cedula.equals("") ? "0" : cedula, "0", banda,
							sistConfiguracion, digitosChequeo, tarjeta, "0");

				} else if (ctasEspeciales.equals("205"))// Otros Medios General
					trans = new OtrosMediosGeneral(vtId, 0, monto, cedula,
							sistConfiguracion, parmAdicionales);
				else if (ctasEspeciales.equals("206"))// Otros Medios Detallado
					trans = new OtrosMediosDetalle(vtId, 0, monto, cedula,
							sistConfiguracion, parmAdicionales);
				else
					throw new VPosException("GA");
			}
		} else if ((banda != null) && (banda.getMensaje().length() == 0)) {

			// es una anulacion por referencia
			if ((seqNum != 0) && !ctasEspeciales.equals("162")) {

				// A non-zero sequence with any code except 162 is a void or refund of an earlier
				// operation. Negative sequences are refused with "GA", and an empty security code
				// becomes "0".
				if (seqNum < 0)
					throw new VPosException("GA");

				codSeguridadAux = codSeguridadAux.equals("") ? "0"
						: codSeguridadAux;
				// 171 builds a Devolucion with parmAdicionales. 16399 builds an Anulacion that
				// passes "5" when banda was read by EMV and "0" otherwise. Anything else builds a
				// plain Anulacion with digitosChequeo.
				if (ctasEspeciales.equals("171"))
					trans = new Devolucion(vtId, seqNum, monto,
							cedula.equals("") ? "0" : cedula, codSeguridadAux,
							banda, sistConfiguracion, digitosChequeo, tarjeta,
							"0", this.parmAdicionales);
				else if (ctasEspeciales.equals("16399")) {
					trans = new Anulacion(vtId, seqNum, monto,
							cedula.equals("") ? "0" : cedula, codSeguridadAux,
							banda, sistConfiguracion, banda.isEmvRead() ? "5"
									: "0", tarjeta, true);
				} else
					trans = new Anulacion(vtId, seqNum, monto,
							cedula.equals("") ? "0" : cedula, codSeguridadAux,
							banda, sistConfiguracion, digitosChequeo, tarjeta,
							"0");

			} else {

				// When last-digit checking is on, digitosChequeo from setDigitosChequeo must equal
				// the last four PAN characters, or the call fails with "MI". A PAN ending in 1234
				// needs "1234".
				if (sistConfiguracion.isUltDigito()) {// validar los digitos
					// de chequeo
					log.debug("UltDigito");
					String pan = banda.getPan();

					if (!digitosChequeo.equals(pan.substring(pan.length() - 4))) {
						log.fatal("Error en d\u00edgitos de chequeo (MI)");
						throw new VPosException("MI");
					}
				}

				// Determinar que tipo de transaccion es
				int ctasEsp = 0;// CObjetoMonitor.CPAGO
				try {
					// A non-numeric special code is "DD", raised before any card-type routing.
					ctasEsp = Integer.parseInt(ctasEspeciales);
				} catch (NumberFormatException e) {
					log.fatal("error en cuentas especiales (DD)", e);
					throw new VPosException("DD");
				}

				// varios aspectos se deben tomar en cuenta para determinar el
				// tipo de tarjeta
				if ((ctasEsp == 10) || (ctasEsp == 21) || (ctasEsp == 122)
						|| (ctasEsp == 172)) {
					// For codes 10, 21, 122 and 172, a type V card is routed as C and a type T
					// card as D, so those operations reach the credit or debit table below.
					if (tipoTarjeta == 'V')
						tipoTarjeta = 'C';
					else if (tipoTarjeta == 'T')
						tipoTarjeta = 'D';
				}

				// Routes by card type. D and Z share the debit table and C and P the credit table;
				// M and S are checked against fixed account types; T and V go to VisaElectron. Any
				// other type is "DG".
				switch (tipoTarjeta) {

				case 'D':// debito
				case 'Z':// cheque

					if (log.isDebugEnabled()) {
						log.debug("ctasEsp:" + ctasEsp);
					}

					// Within the debit table, a special code without a case raises "DC".
					switch (ctasEsp) {
					case 0: // VtObjects.CPAGO - Consumo

						trans = new Debito(vtId, seqNum, monto, cedula,
								tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 1: // VtObjects.CDPROVIMILLAS:

						trans = new DProvimillas(vtId, seqNum, monto, cedula,
								tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta, porcentajeProvimillas,
								pagarMismaTarjeta);
						break;

					case 4: // VtObjects.CDBODESCUENTOS:

						trans = new DebitoBODescuentos(vtId, seqNum, monto,
								cedula, tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 6: // VtObjects.CDBJUNTOS:

						// Codes 6 and 7 build the same DebitoJuntos class with "1" or "2" as the
						// last argument. They take the cashier id from cajero, which must be
						// non-null.
						trans = new DebitoJuntos(vtId, seqNum, monto, cedula,
								tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta, cajero.getCedula(), "1");
						break;

					case 7: // VtObjects.CDBJUNTOS:

						trans = new DebitoJuntos(vtId, seqNum, monto, cedula,
								tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta, cajero.getCedula(), "2");
						break;

					case 8: // VtObjects.CDCJUNTOS:

						trans = new ConsultaDebitoJuntos(vtId, cedula,
								codSeguridadAux, tipoCuentaAux, banda,
								sistConfiguracion, tarjeta, cajero.getCedula());
						break;

					case 10: // VtObjects.CDCOMPRAMASVUELTO:

						trans = new DebitoCompraMasVuelto(vtId, seqNum, monto,
								cedula, tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta, this.parmAdicionales);
						break;

					case 11: // VtObjects.CDCASHBACK:

						trans = new ConsultaDebitoCashBack(vtId, cedula,
								codSeguridadAux, tipoCuentaAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 12: // VtObjects.CDCARDS:

						trans = new CompraCards(vtId, seqNum, monto, cedula,
								tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 13: // VtObjects.CDCARDS:

						trans = new ConsultaCards(vtId, cedula, codSeguridadAux,
								tipoCuentaAux, banda, sistConfiguracion, tarjeta);
						break;

					case 14: // VtObjects.CDCARDS: - ACTIVACION

						trans = new ActivacionCards(vtId, seqNum, monto, cedula,
								authId, tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 15: // VtObjects.CDCARDS: -CAMBIO DE PIN

						trans = new CambioPinCards(vtId, seqNum, "0", cedula,
								authId, "0", codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 16: // VtObjects.CDCARDS: - RECARGA

						trans = new RecargaCards(vtId, seqNum, monto, cedula,
								tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 17: // VtObjects.CDCARDS: -CANJE PROD

						trans = new CanjeProducto(vtId, seqNum, monto, cedula, "0",
								codSeguridadAux, banda, sistConfiguracion, tarjeta,
								this.parmAdicionales);
						break;

					case 21: // VtObjects.CDCASHBACK:

						trans = new DebitoCashBack(vtId, seqNum, monto, cedula,
								tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta, this.parmAdicionales);
						break;

					case 25: // VtObjects.CDLEALTAD:

						trans = new ConsultaLealtad(vtId, cedula, codSeguridadAux,
								tipoCuentaAux, banda, sistConfiguracion, tarjeta,
								"0");
						break;

					case 26: // VtObjects.CDCANJEPUNTOS:

						trans = new CanjePuntos(vtId, seqNum, monto, cedula, "",
								codSeguridadAux, banda, sistConfiguracion, tarjeta);
						break;

					case 27: // VtObjects.CDACREDITABS: - ACREDITAR SALDO

						// For codes 27 and 28, a type Z card gets the points variant
						// (AcreditacionPtos, DevolucionAcreditacionPtos) and a type D card the
						// other class.
						if (tipoTarjeta == 'Z') {
							trans = new AcreditacionPtos(vtId, seqNum, monto,
									cedula, tipoCuenta, codSeguridadAux, banda,
									sistConfiguracion, tarjeta);
						} else {
							trans = new AcreditacionBs(vtId, seqNum, monto, cedula,
									tipoCuenta, codSeguridadAux, banda,
									sistConfiguracion, tarjeta);
						}
						break;

					case 28: // VtObjects.CDDEVACREDITABS: - DEVOLUCION DE SALDO
						if (tipoTarjeta == 'Z') {
							trans = new DevolucionAcreditacionPtos(vtId, seqNum,
									monto, cedula, tipoCuentaAux, codSeguridadAux,
									banda, sistConfiguracion, tarjeta);
						} else {
							trans = new DevolucionAcreditacion(vtId, seqNum, monto,
									cedula, tipoCuentaAux, codSeguridadAux, banda,
									sistConfiguracion, tarjeta);
						}
						break;

					case 29: // VtObjects.CDCARDS: - RESET PIN

						trans = new ResetPin(vtId, seqNum, monto, cedula, authId,
								tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 140: // VtObjects.CCFINANCIAMIENTO:

						trans = new CreditoFinanciamiento(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, "0", tarjeta);
						break;

					case 173: // VtObjects.CSERVDBBANCARIO:

						// Code 173 also stores the account type in the field, so getTipoCuenta
						// returns it after the call.
						this.tipoCuenta = tipoCuentaAux;
						trans = new ServiciosCompraDebito(vtId, seqNum, monto,
								cedula, tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta, this.parmAdicionales);
						break;

					case 1323: // VtObjects.CPAGO - Consumo - PUNTOS

						trans = new DebiitoVisaNetPuntos(vtId, seqNum, monto,
								cedula, tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					default:
						log.fatal("Error DC");
						throw new VPosException("DC");
					}
					break;

				case 'C':// credito
				case 'P':// Prepagadas

					// Credit and prepaid cards share this table; a code without a case raises
					// "DC".
					switch (ctasEsp) {
					case 0:// VtObjects.CPAGO - Consumo

						trans = new Credito(vtId, seqNum, monto, codSeguridadAux,
								cedula, authId, banda, sistConfiguracion, plan,
								"0", tarjeta);
						break;

					case 1:// VtObjects.CCPROVIMILLAS

						trans = new CProvimillas(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, "0", tarjeta,
								porcentajeProvimillas, pagarMismaTarjeta);
						break;

					case 4:// VtObjects.CCBODESCUENTOS

						trans = new CreditoBODescuentos(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, "0", tarjeta);
						break;

					case 6:// VtObjects.CCBJUNTOS

						trans = new CreditoJuntos(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, "0", cajero.getCedula(), "1",
								tarjeta);
						break;

					case 7:// VtObjects.CCBJUNTOS

						trans = new CreditoJuntos(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, "0", cajero.getCedula(), "2",
								tarjeta);
						break;

					case 8:// VtObjects.CCCJUNTOS

						trans = new ConsultaCreditoJuntos(vtId, cedula,
								codSeguridadAux, tipoCuentaAux, banda,
								sistConfiguracion, cajero.getCedula(), tarjeta);
						break;

					case 10:// VtObjects.CCCOMPRAMASVUELTO

						trans = new CreditoCompraMasVuelto(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, "0", this.parmAdicionales,
								tarjeta);
						break;

					case 11:// VtObjects.CCCASHBACK

						trans = new ConsultaCreditoCashBack(vtId, cedula,
								codSeguridadAux, tipoCuentaAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 12:// VtObjects.CDCARDS:

						trans = new CompraCards(vtId, seqNum, monto, cedula,
								tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 13:// VtObjects.CDCARDS:

						trans = new ConsultaCards(vtId, cedula, codSeguridadAux,
								tipoCuentaAux, banda, sistConfiguracion, tarjeta);
						break;

					case 14: // VtObjects.CDCARDS: - ACTIVACION

						trans = new ActivacionCards(vtId, seqNum, monto, cedula,
								authId, tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 15:// VtObjects.CCCARDS: - CAMBIO DE PIN

						trans = new CambioPinCards(vtId, seqNum, monto, cedula,
								authId, tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 16: // VtObjects.CDCARDS: - RECARGA

						trans = new RecargaCards(vtId, seqNum, monto, cedula,
								tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 17:// VtObjects.CDCARDS: -CANJE PROD

						trans = new CanjeProducto(vtId, seqNum, monto, cedula, "0",
								codSeguridadAux, banda, sistConfiguracion, tarjeta,
								this.parmAdicionales);
						break;

					case 21:// VtObjects.CCCASHBACK

						trans = new CreditoCashBack(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, "0", this.parmAdicionales,
								tarjeta);
						break;

					case 25:// VtObjects.CCLEALTAD

						trans = new ConsultaLealtad(vtId, cedula, codSeguridadAux,
								tipoCuentaAux, banda, sistConfiguracion, tarjeta,
								"0");
						break;

					case 26:// VtObjects.CCCANJEPUNTOS

						trans = new CanjePuntos(vtId, seqNum, monto, cedula, "",
								codSeguridadAux, banda, sistConfiguracion, tarjeta);
						break;

					case 27: // VtObjects.CCACREDITABS: - CARGA SALDO

						trans = new AcreditacionBs(vtId, seqNum, monto, cedula,
								tipoCuenta, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 28: // VtObjects.CCDEVACREDITABS: - DEVOLUCION DE SALDO

						trans = new DevolucionAcreditacion(vtId, seqNum, monto,
								cedula, tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 29: // VtObjects.CDCARDS: - RESET PIN

						trans = new ResetPin(vtId, seqNum, monto, cedula, authId,
								tipoCuentaAux, codSeguridadAux, banda,
								sistConfiguracion, tarjeta);
						break;

					case 122:// VtObjects.CCFINANCIADA

						trans = new ConsultaCreditoFinanciamiento(vtId, cedula,
								codSeguridadAux, tipoCuentaAux, banda,
								sistConfiguracion, monto, plan, tarjeta);
						break;

					case 135:// VtObjects.CPREAUTORIZACION:

						trans = new Preautorizacion(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, plan, "0", tarjeta);
						break;

					case 136:// VtObjects.CCONSUMO:

						// Code 136 needs a non-empty first additional parameter, which Consumo
						// receives where other credit operations take the plan. A null entry is
						// first replaced by "" in the stored array, then refused with "GA".
						if (parmAdicionales == null) {
							throw new VPosException("GA");
						}
						if (parmAdicionales[0] == null) {
							parmAdicionales[0] = "";
						}

						if (parmAdicionales[0].equals("")) {
							throw new VPosException("GA");
						}

						trans = new Consumo(vtId, seqNum, monto, codSeguridadAux,
								cedula, authId, banda, sistConfiguracion,
								parmAdicionales[0], "0", tarjeta);
						break;

					case 139: // VtObjects.CCFINANCIAMIENTO:

						trans = new CreditoVisaNetCuotas(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, plan, "0", tarjeta);
						break;

					case 162:// VtObjects.CANULAPREAUTORIZACION:

						trans = new AnulacionPreautorizacion(vtId, seqNum, monto,
								cedula.equals("") ? "0" : cedula, codSeguridadAux,
								banda, sistConfiguracion, digitosChequeo, tarjeta,
								"0", authId);
						break;

					case 172:// VtOjects.CSERVICIOBANCARIO - CREDITO
						// Code 172 forces account type "3" into the field before building
						// ServiciosCompraCredito, so getTipoCuenta reports "3" afterwards.
						this.tipoCuenta = "3";

						trans = new ServiciosCompraCredito(vtId, seqNum, monto,
								codSeguridadAux, cedula, this.tipoCuenta, authId,
								banda, sistConfiguracion, "0", this.parmAdicionales,
								tarjeta);
						break;

					case 140:// VtObjects.CCFINANCIAMIENTO:

						trans = new CreditoFinanciamiento(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, "0", tarjeta);
						break;

					case 181:// Ajuste
						// Ajuste receives only the sequence and amount, no card data.
						trans = new Ajuste(vtId, seqNum, monto, sistConfiguracion);

						break;

					case 182:// Completitud

						trans = new Completitud(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, plan, "0", tarjeta);
						break;

					case 191:// VtObjects.PAGO_TARJETA:

						trans = new PagoTarjeta(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, plan, "0", tarjeta);
						break;

					case 1323: // VtObjects.CPAGO - Consumo - PUNTOS

						trans = new CreditoVisaNetPuntos(vtId, seqNum, monto,
								codSeguridadAux, cedula, authId, banda,
								sistConfiguracion, plan, "0", tarjeta);
						break;

					default:
						log.fatal("Error DC");
						throw new VPosException("DC");
					}

					break;

				case 'M':// cesta ticket
					// Type M cards accept only account type "0", and type S cards, below, only
					// "99". Both fail with "DE" otherwise.
					if (!tipoCuentaAux.equals("0")) {
						throw new VPosException("DE");
					}
					trans = new CestaTicket(vtId, seqNum, monto, cedula,
							tipoCuentaAux, codSeguridadAux, banda,
							sistConfiguracion, tarjeta);
					break;

				case 'S':// Tarjeta de servicio
					if (!tipoCuentaAux.equals("99")) {
						throw new VPosException("DE");
					}
					trans = new Sodexho(vtId, seqNum, monto, cedula,
							tipoCuentaAux, codSeguridadAux, banda,
							sistConfiguracion, tarjeta);
					break;

				case 'T':// tarjeta extranjera

				case 'V':// Visa ELectron
					// T falls through to V. Only a V card has its account type forced to "3"
					// before VisaElectron is built.
					if (tipoTarjeta == 'V') {
						tipoCuentaAux = "3";
					}

					trans = new VisaElectron(vtId, seqNum, monto, codSeguridadAux,
							cedula, tipoCuentaAux, "", banda, sistConfiguracion,
							tarjeta);
					break;

				default:
					log.fatal("Error DG");
					throw new VPosException("DG");
				}
			}
		} else if (banda != null) {
			// A banda carrying a read error aborts with that error text as the exception message.
			throw new VPosException(banda.getMensaje());
		}

		log.info("fin");
	}

	/**
	 * 
	 * @return true si la tarjeta es CARDS y el banco esta activo
	 */
	protected boolean validarAutorizarCards() {
		ConfiguracionVU configuracion = null;

		try {
			// A failure to load ConfiguracionVU means "not authorized" rather than an exception.
			configuracion = ConfiguracionVU
					.getInstance(Util.CONFIG_ROOT);
		} catch (Exception e) {
			return false;
		}

		// The bank comes from the BIN table lookup on numeroTarjeta. Only the name "CARDS" with an
		// active bank passes.
		String banco = TablaBines.getBinesBanco(numeroTarjeta);

		if ("CARDS".equals(banco) && configuracion.isBancoActivo(banco)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param voucher
	 *            voucher
	 * @throws VPosException
	 *             VPosException
	 */
	public void imprimeVoucher(String voucher) throws VPosException {
		log.info("Inicio del Proceso de impresion de voucher");
		VPosException exc = null;

		try {
			try {
				// Nothing is printed when printing is off or the pinpad type is 0 or less. Only
				// type 1 can print; any other type gives "NK".
				if (configuracionPinpad.isImprime()) {

					int tipo = configuracionPinpad.getTipo();
					// 0: sin pinpad
					if (tipo > 0) {
						Pinpad pinpad = null;

						switch (tipo) {
						case 1:
							pinpad = new Verifone(this.configuracionPinpad);
							((Verifone) pinpad).printerVoucher(voucher, 1);

							break;

						default:
							throw new VPosException("NK");
						}
					}
				}

			} catch (VPosException e) {
				// Both exception kinds are collected in exc, so a single block below reports them.
				log.fatal("error", e);

				exc = e;
			} catch (SerialConnectionException e) {
				log.fatal("error", e);
				exc = new VPosException(e.getMessage());
			}

			if (exc != null) {

				if (ConfiguracionVP.isMessageBox()) {
					String[] aux = new String[4];

					aux[0] = "El dispositivo para imprimir no esta disponible.";
					aux[1] = " ";
					aux[2] = "Solucione  el  problema  y  ejecute  la  opcion ";

					// "precierre" is tested before "cierre" because the first contains the second.
					// The voucher name picks which menu hint fills the fourth dialog line.
					if (voucher.toLowerCase().indexOf("precierre") > -1) {
						aux[3] = "Precierre de nuevo";
					} else if (voucher.toLowerCase().indexOf("cierre") > -1) {
						aux[3] = "Miscelaneos - Reimprime Cierre";
					} else {
						aux[3] = "Ultimo Voucher procesado";
					}

					JList jlAux = new JList(aux);
					jlAux.setBackground(UIManager.getLookAndFeelDefaults()
							.getColor("OptionPane.background"));

					OwnOptionPane.showMessageDialog(formDialogoBase, jlAux,
							"Vpos Universal", 0);

				}
				// The exception is thrown whether or not the dialog was shown.
				throw new VPosException("VPOS_ERROR_" + exc.getMessage() + ": "
						+ TablaMensajes.getTextError(exc.getMessage()));

			}

		} finally {
			log.info("Final del Proceso de impresion de voucher");
		}
	}

	/**
	 * @throws VPosException
	 *             VPosException
	 */
	public void esperarTecla() throws VPosException {

		try {
			// Waits for a key only on type 1 pinpads. Type 0 or less returns at once, and other
			// types fail with the formatted NK error.
			int tipo = configuracionPinpad.getTipo();
			// 0: sin pinpad
			if (tipo > 0) {
				switch (tipo) {
				case 1:
					Pinpad pinpad = null;

					pinpad = new Verifone(this.configuracionPinpad);
					((Verifone) pinpad).esperarPorTecla();

					break;

				default:
					throw new VPosException("VPOS_ERROR_NK: "
							+ TablaMensajes.getTextError("NK"));
				}
			}

		} catch (SerialConnectionException e) {
			log.fatal("error", e);
			throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
					+ TablaMensajes.getTextError(e.getMessage()));
		}

	}

	/**
	 * testPayments
	 * 
	 * @param vtId
	 *            vtId
	 * @throws VPosException
	 *             VPosException
	 */
	public void testPayments(String vtId) throws VPosException {

		log.info("Inicio del Proceso de test de Payment");

		try {
			try {

				this.vtId = obtenerVtId(vtId);
			} catch (VPosException e) {
				log.fatal("error", e);
				throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
						+ TablaMensajes.getTextError(e.getMessage()));

			}
			// Every acquirer writes into one new test file, whose free name fileTest picks.
			archivoTest = fileTest(this.vtId);

			Transaccion test;
			String payment;
			// Each configured payment key gets its own AcquirerTest. The first failure stops the
			// loop and is thrown as a bare "PB", without the VPOS_ERROR_ prefix, leaving the
			// remaining acquirers untested.
			for (Iterator<String> it = sistConfiguracion.getPayments().keySet()
					.iterator(); it.hasNext();) {
				payment = it.next();

				test = new AcquirerTest(this.vtId, sistConfiguracion, payment,
						this.archivoTest);

				try {
					test.procesar();

				} catch (VPosException e) {
					log.fatal("error", e);
					throw new VPosException("PB");
				}
			}

		} finally {

			log.info("Final del Proceso de test de Payment");
		}
	}

	/**
	 * @param vtId
	 *            vtId
	 * @throws VPosException
	 *             VPosException
	 */
	public void testMerchant(String vtId) throws VPosException {

		log.info("Inicio del Proceso de test de Merchant");

		try {

			try {

				// Same terminal-id rule as lecturaLLavesPublicaEMV: the stored field when
				// activated, otherwise the configured id.
				if (sistConfiguracion.isActivada()) {
					this.vtId = obtenerVtId(vtId);
				} else {
					this.vtId = obtenerVtId("");
				}
			} catch (VPosException e) {
				log.fatal("error", e);
				throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
						+ TablaMensajes.getTextError(e.getMessage()));

			}
			// Sends a Test transaction with plan "0" and keeps its reply code and text in the
			// response fields.
			Transaccion test = new Test(this.vtId, sistConfiguracion, "0");

			try {
				test.procesar();

				codRespuesta = test.getRespCode();
				mensajeRespuesta = test.getDescripcionRespuesta();

			} catch (VPosException e) {
				log.fatal("error", e);
				throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
						+ TablaMensajes.getTextError(e.getMessage()));
			}

		} finally {

			log.info("Final del Proceso de test de Merchant");
		}
	}

	/**
	 * @param mesero
	 *            Numero del Mesero
	 * @param vtId
	 *            Indica la caja/taquilla
	 * @return reporte del mesero
	 * @throws VPosException
	 *             VPosException
	 */
	public String reporteMeseroDetalle(int mesero, String vtId)
			throws VPosException {
		log.info("Inicio del Proceso emision del reporte de Mesero");

		if (log.isDebugEnabled()) {
			log.debug("mesero:" + mesero);
			log.debug("vtId:" + vtId);
		}

		String retorno = "";
		try {
			this.vtId = obtenerVtId(vtId);

			// The last argument 1 asks ReporteMesero for the detailed report; reporteMeseroResumen
			// passes 0 for the summary.
			ReporteMesero rdm = new ReporteMesero(sistConfiguracion, this.vtId,
					mesero, 1);
			retorno = rdm.generarReporte();
			if (log.isDebugEnabled()) {
				log.debug("retorno:" + retorno);
			}
		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
					+ TablaMensajes.getTextError(e.getMessage()));
		} finally {
			log.info("Final del Proceso emision del reporte de Mesero");
		}

		return retorno;
	}

	/**
	 * @param mesero
	 *            Numero del Mesero
	 * @param vtId
	 *            Indica la caja/taquilla
	 * @return reporte del mesero resumen
	 * @throws VPosException
	 *             VPosException
	 */
	public String reporteMeseroResumen(int mesero, String vtId)
			throws VPosException {
		log.info("Inicio del Proceso emision del reporte de Mesero "
				+ "Resumen");

		if (log.isDebugEnabled()) {
			log.debug("mesero:" + mesero);
			log.debug("vtId:" + vtId);

		}

		String retorno = "";
		try {
			this.vtId = obtenerVtId(vtId);

			// Same flow as reporteMeseroDetalle, with 0 selecting the summary report.
			ReporteMesero rdm = new ReporteMesero(sistConfiguracion, this.vtId,
					mesero, 0);
			retorno = rdm.generarReporte();
			if (log.isDebugEnabled()) {
				log.debug("retorno:" + retorno);
			}
		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException("VPOS_ERROR_" + e.getMessage() + ": "
					+ TablaMensajes.getTextError(e.getMessage()));
		} finally {
			log.info("Final del Proceso emision del reporte de Mesero " +
					"Resumen");
		}

		return retorno;
	}

	/**
	 * @param vtId
	 *            vtId
	 * @return contiene el vtId de la transaccion
	 * @throws VPosException
	 *             VPosException
	 */
	public String obtenerVtId(String vtId) throws VPosException {

		String retorno = vtId;
		// In an activated configuration the caller must supply the id, or "DA" is thrown.
		// Otherwise an empty id takes the configured one, so "" with a configured "05" returns
		// "05", and "EA" is thrown if that is also empty. A non-empty id is returned as given in
		// both modes.
		if (sistConfiguracion.isActivada()) {
			if (vtId.equals(""))// el vtId es obligatorio
				throw new VPosException("DA");
		} else {
			if (vtId.equals("")) {// se toma el de la configuracion
				retorno = sistConfiguracion.getVtId();

				if (retorno.equals(""))
					throw new VPosException("EA");
			}

		}

		return retorno;
	}

	/**
	 * fileTest
	 * 
	 * @param vtId
	 *            vtId
	 * @return String
	 */
	protected String fileTest(String vtId) {
		// Builds <path>[vtId separator]Test_Caja_<vtId>_<yyyyMMdd>.txt. While that name exists, a
		// counter is appended after the date, trying 1, 2 and so on. The file itself is not
		// created here.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String fecha = sdf.format(new Date());
		String file = "";
		String fileBase = sistConfiguracion.getPath();

		int index = 0;

		if (sistConfiguracion.isActivada()) {
			// With the configuration activated, each vtId gets its own subdirectory.
			fileBase = fileBase + vtId + File.separator;
		}

		fileBase = fileBase + "Test_Caja_" + vtId + "_";

		file = fileBase + fecha + ".txt";

		while (UtilFile.existeArchivo(file)) {
			index++;
			file = fileBase + fecha + index + ".txt";
		}

		if (log.isDebugEnabled()) {
			log.debug("file:" + file);
		}
		return file;
	}

	// --------------------------------------------------------------//
	// Acceso a datos //
	// --------------------------------------------------------------//

	/**
	 * getSistConfiguracion
	 * 
	 * @return ConfiguracionVP
	 */
	public ConfiguracionVP getSistConfiguracion() {
		return sistConfiguracion;
	}

	/**
	 * getFechaVencimiento
	 * 
	 * @return String
	 */
	public String getFechaVencimiento() {
		return fechaVencimiento;
	}

	/**
	 * getMensajeError
	 * 
	 * @return String
	 */
	public String getMensajeError() {
		return mensajeError;
	}

	/**
	 * getNumeroTarjeta
	 * 
	 * @return String
	 */
	public String getNumeroTarjeta() {

		// Masking applies only when the configuration value read for hideCardNumber and active
		// equals 1; otherwise the stored number is returned as it is.
		if (sistConfiguracion.getVposConf().getInt("hideCardNumber",
				"active", 1) == 1) {

			int len;
			char[] complemento;
			int maximo = 10;
			int cantDigitosInicio = 6;

			// Type P cards keep eight leading digits with a 12-character window, instead of six
			// digits and 10.
			if (tipoTarjeta == 'P') {
				cantDigitosInicio = 8;
				maximo = 12;
			}

			if (numeroTarjeta == null) {
				numeroTarjeta = "";
				tipoTarjeta = '0';
			}

			if (!numeroTarjeta.equals("")) {

				// informamos el numero de tarjeta enmascarado
				if (numeroTarjeta.length() > maximo) {
					// For a 16-digit number, len = 16 - 10 = 6. The result is the first 6 digits,
					// six asterisks, then the characters from index 12 to 15, the last four. A
					// number no longer than the window is returned whole.
					len = numeroTarjeta.length() - maximo;
				} else {
					len = 0;// mostramos todo el numero de la tarjeta
					maximo = numeroTarjeta.length();
				}
				complemento = new char[len];
				Arrays.fill(complemento, '*');

				// The masked text replaces numeroTarjeta itself, while numeroTarjetaNoEnmascarado
				// keeps every digit. A second call leaves an already masked 16-digit value
				// unchanged, because the same positions are kept and starred.
				numeroTarjeta = numeroTarjeta.substring(0, cantDigitosInicio)
						+ new String(complemento)
						+ numeroTarjeta.substring(len + cantDigitosInicio, len
								+ maximo);

			}

		}

		return numeroTarjeta;
	}

	/**
	 * Asigna el Numero de tarjeta para ser mostrado
	 * 
	 * @param numeroTarjeta
	 *            Numero de tarjeta
	 */
	public void setNumeroTarjeta(String numeroTarjeta) {
		this.numeroTarjeta = numeroTarjeta;
	}

	/**
	 * getNumeroTarjetaNoEnmascarado
	 * 
	 * @return String
	 */
	public String getNumeroTarjetaNoEnmascarado() {

		return numeroTarjetaNoEnmascarado;
	}

	/**
	 * getTipoTarjeta
	 * 
	 * @return char
	 */
	public char getTipoTarjeta() {
		return tipoTarjeta;
	}

	/**
	 * setTipoTarjeta
	 * 
	 * @param tipoTarjeta
	 *            tipoTarjeta
	 */
	public void setTipoTarjeta(char tipoTarjeta) {
		this.tipoTarjeta = tipoTarjeta;
	}

	/**
	 * getArchivoCierre
	 * 
	 * @return String
	 */
	public String getArchivoCierre() {
		return archivoCierre;
	}

	/**
	 * setArchivoCierre
	 * 
	 * @param archivocierre
	 *            archivocierre
	 */
	public void setArchivoCierre(String archivocierre) {
		archivoCierre = archivocierre;
	}

	/**
	 * getTextoArchivoCierre
	 * 
	 * @return String
	 */
	public String getTextoArchivoCierre() {
		return textoArchivoCierre;
	}

	/**
	 * getCodRespuesta
	 * 
	 * @return String
	 */
	public String getCodRespuesta() {
		return codRespuesta;
	}

	/**
	 * setCodRespuesta
	 * 
	 * @param codrespuesta
	 *            codrespuesta
	 */
	public void setCodRespuesta(String codrespuesta) {
		codRespuesta = codrespuesta;
	}

	/**
	 * getCodRespuestaAvance
	 * 
	 * @return String
	 */
	public String getCodRespuestaAvance() {
		return codRespAvance;
	}

	/**
	 * getNombreAutorizador
	 * 
	 * @return String
	 */
	public String getNombreAutorizador() {
		return nombreAutorizador;
	}

	/**
	 * setNombreAutorizador
	 * 
	 * @param nombreautorizador
	 *            nombreautorizador
	 */
	public void setNombreAutorizador(String nombreautorizador) {
		nombreAutorizador = nombreautorizador;
	}

	/**
	 * getCodigoAdquiriente
	 * 
	 * @return String
	 */
	public String getCodigoAdquiriente() {
		return codigoAdquiriente;
	}

	/**
	 * setCodigoAdquiriente
	 * 
	 * @param codigoadquiriente
	 *            codigoadquiriente
	 */
	public void setCodigoAdquiriente(String codigoadquiriente) {
		codigoAdquiriente = codigoadquiriente;
	}

	/**
	 * getNumeroAutorizacion: numero de Authid
	 * 
	 * @return String
	 */
	public String getNumeroAutorizacion() {

		return numeroAuthid;
	}

	/**
	 * setNumeroAutorizacion
	 * 
	 * @param numeroautorizacion
	 *            numeroautorizacion
	 */
	public void setNumeroAutorizacion(String numeroautorizacion) {
		numeroAuthid = numeroautorizacion;
	}

	/**
	 * getNombreVoucher
	 * 
	 * @return String
	 */
	public String getNombreVoucher() {
		return nombreVoucher;
	}

	/**
	 * setNombreVoucher
	 * 
	 * @param nombrevoucher
	 *            nombrevoucher
	 */
	public void setNombreVoucher(String nombrevoucher) {
		nombreVoucher = nombrevoucher;
	}

	/**
	 * Obtener la secuencia
	 * 
	 * @return int
	 */
	public int getNumSeq() {
		return numSeq;
	}

	/**
	 * setNumSeq
	 * 
	 * @param numseq
	 *            numseq
	 */
	public void setNumSeq(int numseq) {
		numSeq = numseq;
	}

	/**
	 * getMensajeRespuesta
	 * 
	 * @return String
	 */
	public String getMensajeRespuesta() {
		return mensajeRespuesta;
	}

	/**
	 * setMensajeRespuesta
	 * 
	 * @param mensajerespuesta
	 *            mensajerespuesta
	 */
	public void setMensajeRespuesta(String mensajerespuesta) {
		mensajeRespuesta = mensajerespuesta;
	}

	/**
	 * Permite asignar los datos del cajero
	 * 
	 * @param _paramCajero
	 *            cajero
	 */
	public void setCajero(Cajero _paramCajero) {
		// Needed again after cancelar, which sets cajero to null.
		cajero = _paramCajero;
	}

	/**
	 * Obtener los datos del cajero
	 * 
	 * @return Cajero
	 */
	public Cajero getCajero() {
		return cajero;
	}

	/**
	 * getArchivoTest
	 * 
	 * @return String
	 */
	public String getArchivoTest() {
		return archivoTest;
	}

	/**
	 * setDigitosChequeo
	 * 
	 * @param digitoschequeo
	 *            digitoschequeo
	 */
	public void setDigitosChequeo(String digitoschequeo) {
		// Read by definirModoPago for the last-digit check and passed to the void and refund
		// constructors.
		digitosChequeo = digitoschequeo;

	}

	// --------------------------------------------------------------//
	// Metodos estaticos //
	// --------------------------------------------------------------//

	/**
	 * getVersion
	 * 
	 * @return String
	 */
	public static String getVersion() {
		return ConfiguracionVP.getVersionApp();
	}

	/**
	 * getPath
	 * 
	 * @param ruta
	 *            ruta
	 * @return String
	 */
	public static String getPath(String ruta) {
		String file;

		try {
			// Returns "" when the configuration for ruta cannot be loaded, after logging the
			// error.
			ConfiguracionVP sist = ConfiguracionVP.getInstance(ruta);
			file = sist.getPath();

		} catch (VPosException e) {
			log.error("error", e);
			file = "";
		}

		return file;
	}

	/**
	 * getControlFilePath
	 * 
	 * @param ruta
	 *            ruta
	 * @return String
	 */
	public static String getControlFilePath(String ruta) {
		String file;

		try {
			ConfiguracionVP sist = ConfiguracionVP.getInstance(ruta);
			// Appends the archivosControl folder and the platform separator to the configured
			// path. It returns "" when the configuration cannot be loaded.
			file = sist.getPath() + "archivosControl" + File.separator;

		} catch (VPosException e) {
			log.error("error", e);
			file = "";
		}

		return file;
	}

	/**
	 * @return devuelve fecha de la transaccion
	 */
	public String getFechaTransaccion() {
		return fechaTransaccion;
	}

	/**
	 * setFechaTransaccion
	 * 
	 * @param fechatransaccion
	 *            fechatransaccion
	 */
	public void setFechaTransaccion(String fechatransaccion) {
		fechaTransaccion = fechatransaccion;
	}

	/**
	 * setHoraTransaccion
	 * 
	 * @param horatransaccion
	 *            horatransaccion
	 */
	public void setHoraTransaccion(String horatransaccion) {
		horaTransaccion = horatransaccion;
	}

	/**
	 * Obtener la hora de la transaccion
	 * 
	 * @return String
	 */
	public String getHoraTransaccion() {
		return horaTransaccion;
	}

	/**
	 * @return retorna la marca de la tarjeta
	 */
	public String getMarcaTarjeta() {
		return marcaTarjeta;
	}

	/**
	 * Asigna el Nombre de marca de la tarjeta
	 * 
	 * @param marcatarjeta
	 *            marcatarjeta
	 */
	public void setMarcaTarjeta(String marcatarjeta) {
		marcaTarjeta = marcatarjeta;
	}

	/**
	 * Retorna numero de lote
	 * 
	 * @return String
	 */
	public String getNumeroLote() {
		return numeroLote;
	}

	/**
	 * asigna el numero de lote
	 * 
	 * @param numerolote
	 *            numerolote
	 */
	public void setNumeroLote(String numerolote) {
		numeroLote = numerolote;
	}

	/**
	 * Retorna numero de referencia
	 * 
	 * @return String
	 */
	public String getNumeroReferencia() {
		return numeroReferencia;
	}

	/**
	 * setNumeroReferencia
	 * 
	 * @param numeroreferencia
	 *            numeroreferencia
	 */
	public void setNumeroReferencia(String numeroreferencia) {
		numeroReferencia = numeroreferencia;
	}

	/**
	 * Retorna numero de afiliacion
	 * 
	 * @return String
	 */
	public String getCodigoAfiliacion() {
		return codigoAfiliacion;
	}

	/**
	 * setCodigoAfiliacion
	 * 
	 * @param codigoafiliacion
	 *            codigoafiliacion
	 */
	public void setCodigoAfiliacion(String codigoafiliacion) {
		codigoAfiliacion = codigoafiliacion;
	}

	/**
	 * Retorna numero de la Terminal
	 * 
	 * @return String
	 */
	public String getNumeroTerminal() {
		return numeroTerminal;
	}

	/**
	 * setNumeroTerminal
	 * 
	 * @param numeroterminal
	 *            numeroterminal
	 */
	public void setNumeroTerminal(String numeroterminal) {
		numeroTerminal = numeroterminal;
	}

	/**
	 * getRecibo
	 * 
	 * @return String
	 */
	public String getRecibo() {
		// Set only in the finally blocks of the transaction methods, so it is null until a run
		// copies a receipt.
		return recibo;
	}

	/**
	 * getRutaConfiguracion
	 * 
	 * @return String
	 */
	public String getRutaConfiguracion() {
		return Util.CONFIG_ROOT;
	}

	/**
	 * getModoTransaccion
	 * 
	 * @return String
	 */
	public String getModoTransaccion() {
		return modoTransaccion;
	}

	/**
	 * isCopiaVoucher
	 * 
	 * @return boolean
	 */
	public boolean isCopiaVoucher() {
		return copiaVoucher;
	}

	/**
	 * setCopiaVoucher
	 * 
	 * @param copiavoucher
	 *            copiavoucher
	 */
	public void setCopiaVoucher(boolean copiavoucher) {
		copiaVoucher = copiavoucher;
	}

	/**
	 * getAmount
	 * 
	 * @return String
	 */
	public String getAmount() {
		// Removes both separators in place, so "1.234,50" becomes "123450". The field itself is
		// changed, not only the returned value.
		amount = Util.replace(amount, ".", "");
		amount = Util.replace(amount, ",", "");

		return amount;
	}

	/**
	 * setAmount
	 * 
	 * @param amount
	 *            amount
	 */
	public void setAmount(String amount) {

		this.amount = amount;
	}

	/**
	 * getAmountAvance
	 * 
	 * @return String
	 */
	public String getAmountAvance() {
		// Strips the same separators as getAmount, also in place.
		amountAvance = Util.replace(amountAvance, ".", "");
		amountAvance = Util.replace(amountAvance, ",", "");

		return amountAvance;
	}

	/**
	 * Obtener el monto del donativo
	 * 
	 * @return String
	 */
	public String getAmountDonativo() {
		return amountDonativo;
	}

	/**
	 * getAmountPendiente
	 * 
	 * @return String
	 */
	public String getAmountPendiente() {
		return amountPendiente;
	}

	/**
	 * getAmountDivisa
	 * 
	 * @return String
	 */
	public String getAmountDivisa() {
		return amountDivisa;
	}

	/**
	 * Obtener el tipo de moneda
	 * 
	 * @return String
	 */
	public String getTipoMoneda() {
		return tipoMoneda;
	}

	/**
	 * Obtener la descripcion de la moneda
	 * 
	 * @return String
	 */
	public String getDescrMoneda() {
		return descrMoneda;
	}

	/**
	 * Obtener el vt id
	 * 
	 * @return String
	 */
	public String getVtId() {
		return vtId;
	}

	/**
	 * setVtId
	 * 
	 * @param vtid
	 *            vtid
	 */
	public void setVtId(String vtid) {
		vtId = vtid;
	}

	/**
	 * Obtener Tipo transaccion
	 * 
	 * @return String
	 */
	public String getTipoTransaccion() {
		return tipoTransaccion;
	}

	/**
	 * setTipoTransaccion
	 * 
	 * @param tipotransaccion
	 *            tipotransaccion
	 */
	public void setTipoTransaccion(String tipotransaccion) {
		tipoTransaccion = tipotransaccion;
	}

	/**
	 * getTipoCuenta: tipo de Cuenta
	 * 
	 * @return String
	 */
	public String getTipoCuenta() {
		return tipoCuenta;
	}

	/**
	 * setTipoCuenta
	 * 
	 * @param tipocuenta
	 *            tipocuenta
	 */
	public void setTipoCuenta(String tipocuenta) {
		tipoCuenta = tipocuenta;
	}

	/**
	 * getNumeroCheque
	 * 
	 * @return String
	 */
	public String getNumeroCheque() {
		return numeroCheque;
	}

	/**
	 * getNumeroCuenta
	 * 
	 * @return String
	 */
	public String getNumeroCuenta() {
		return numeroCuenta;
	}

	/**
	 * Indica si la transaccion fue o no hecha por EMV
	 * 
	 * @return boolean
	 */
	public boolean isEMV() {
		boolean isemv = false;
		if (banda != null)
			isemv = banda.isEmvRead();

		return isemv;
	}

	/**
	 * Indica el monto recibido durante la transaccion
	 * 
	 * @return String
	 */
	public String getMontoRecibidoEMV() {
		// Returns the amount the pinpad received when a pinpad object exists, else "0".
		if (tarjeta != null)
			return tarjeta.getMontoRecibido();

		return "0";
	}

	/**
	 * Indica el monto de avance recibido durante la transaccion EMV
	 * 
	 * @return String
	 */
	public String getMontoAvanceEMV() {
		if (tarjeta != null)
			return tarjeta.getMontoAvance();

		return "0";
	}

	/**
	 * Indica si fue una transaccion emv full
	 * 
	 * @return boolean
	 */
	public boolean isFullTransaction() {
		boolean isfull = true;
		// A missing banda and non-EMV reads count as full. An EMV read is full unless its type is
		// PSEUDO_TRANSACTION.
		if ((banda != null) && (banda.isEmvRead()))// fue una transaccion EMV
			isfull = (banda.getTypeTransaction() != EMVTypeTransaction.PSEUDO_TRANSACTION);

		return isfull;
	}

	/**
	 * Asigna como una transaccion donde se transmitan los datos normalmente EMV
	 */
	public void setFullTransaction() {
		// Sets the pinpad's EMV transaction type to PSEUDO_TRANSACTION. Nothing happens when no
		// pinpad is held.
		if (tarjeta != null)
			tarjeta.setTypeTransaction(EMVTypeTransaction.PSEUDO_TRANSACTION);
	}

	/**
	 * setPorcentajeProvimillas
	 * 
	 * @param porcentaje
	 *            porcentaje
	 */
	public void setPorcentajeProvimillas(int porcentaje) {
		// Starts at -1 until set, and is passed only to the Provimillas constructors.
		this.porcentajeProvimillas = porcentaje;
	}

	/**
	 * setPagarMismaTarjeta
	 * 
	 * @param flag
	 *            flag
	 */
	public void setPagarMismaTarjeta(boolean flag) {
		this.pagarMismaTarjeta = flag;
	}

	/**
	 * removeCardProcess
	 * 
	 * @throws VPosException
	 *             VPosException
	 */
	public void removeCardProcess() throws VPosException {

		if (tarjeta != null) {
			try {
				// The removal prompt is sent only for an EMV read that is not finished. Any
				// Throwable from the pinpad is discarded.
				if ((banda != null) && (banda.isEmvRead())
						&& (!banda.isEmvFinish())) {
					tarjeta.solicitarRetiroDeTarjeta();
				}
			} catch (Throwable e) {
			}
		}
	}
	
	/**
	 * @param strOperacion
	 * @throws VPosException
	 */
	public void removeCardProcess(String strOperacion) throws VPosException {
		
		try {
			// Expects both banda and tarjeta to be set. An empty field 55 is created, the pinpad
			// ends the EMV exchange with "FF" and 1, and the banda is marked finished so
			// removeCardProcess() stops prompting. A serial error leaves the finished flag unset.
			this.banda.createEmptyField55(true);
			this.tarjeta.finishEMVTransaction(this.banda, "FF", 1);
			this.banda.setEmvFinish(true);
		} catch (SerialConnectionException e) {

		}
	}
	
	/**
	 * Indica si el banco tiene el PIN en linea
	 * 
	 * @return boolean
	 */
	public boolean isPinOnline() {

		if (banda != null) {
			// verificamos si fue por banda o por EMV
			if (banda.isPinblockSwipe() || banda.isPinblockEMV()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * obtener la banda de la tarjeta
	 * 
	 * @throws VPosException
	 *             VPosException
	 * @throws SerialConnectionException
	 *             SerialConnectionException
	 */
	public void obtenerDatosDeLaTarjeta() throws VPosException,
			SerialConnectionException {

		Pinpad pinpad = null;
		// Uses a fresh local pinpad for types 1 and 4 and does not store it in tarjeta. The read
		// banda does replace the field.
		switch (configuracionPinpad.getTipo()) {
		case 1:
			pinpad = new Verifone(this.configuracionPinpad);
			break;
			
		case 4:
			pinpad = new Ingenico(this.configuracionPinpad);
			break;

		default:
			log.error("Pinpad no definido.");
			throw new VPosException("VPOS_ERROR_NK: "
					+ TablaMensajes.getTextError("NK"));
		}

		banda = pinpad.obtenerDatosDeLaTarjeta();

		// Counts as failed only when there is an error message and no PAN. A message that comes
		// with a PAN still yields "00" and fills the card fields.
		if ((banda.getMensaje().length() != 0) && (banda.getPan().length() <= 0)) {
			codRespuesta = banda.getMensaje();
			mensajeRespuesta = TablaMensajes.getTextError(codRespuesta);
		} else {
			codRespuesta = "00";
			mensajeRespuesta = "LECTURA EXITOSA";
			numeroTarjeta = banda.getPan();
			numeroTarjetaNoEnmascarado = banda.getPan();
			fechaVencimiento = banda.getFechaVenc();
		}

	}

	/**
	 * getFormDialogoBase
	 * 
	 * @return JFrame
	 */
	public JFrame getFormDialogoBase() {
		return formDialogoBase;
	}

	/**
	 * @param formbase
	 *            formbase
	 */
	public void setFormDialogoBase(JFrame formbase) {
		formDialogoBase = formbase;
	}

	/**
	 * setFormDialogoBase
	 * 
	 * @param formbase
	 *            formbase
	 */
	public void setFormDialogoBase(Component formbase) {
		// The cast throws ClassCastException for any non-null Component that is not a JFrame; null
		// is stored as null.
		formDialogoBase = (JFrame) formbase;
	}

	/**
	 * getCedula
	 * 
	 * @return String
	 */
	public String getCedula() {
		return cedula;
	}

	/**
	 * setCedula
	 * 
	 * @param cedula
	 *            cedula
	 */
	public void setCedula(String cedula) {
		this.cedula = cedula;
	}

	/**
	 * getTelefono
	 * 
	 * @return String
	 */
	public String getTelefono() {
		return telefono;
	}

	/**
	 * setTelefono
	 * 
	 * @param telefono
	 *            telefono
	 */
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	/**
	 * getParmAdicionales: este metodo debe invocarse despues de haber llamado un
	 * metodo datosExternos u otro similar
	 * 
	 * @return String[]
	 */
	public String[] getParmAdicionales() {
		// Returns the stored array itself, so changes made by definirModoPago, such as replacing a
		// null first entry with "", show up here.
		return parmAdicionales;
	}

	/**
	 * getNroContrato
	 * 
	 * @return String
	 */
	public String getNroContrato() {
		return nroContrato;
	}

	/**
	 * setNroContrato
	 * 
	 * @param nroContrato
	 *            nroContrato
	 */
	public void setNroContrato(String nroContrato) {
		this.nroContrato = nroContrato;
	}

	/**
	 * Obtener la Banda
	 * 
	 * @return Banda
	 */
	public Banda getBanda() {
		return banda;
	}

	/**
	 * setBanda
	 * 
	 * @param pBanda
	 *            pBanda
	 */
	public void setBanda(Banda pBanda) {
		// Replacing banda changes the card type and EMV state that definirModoPago, isEMV,
		// isPinOnline and removeCardProcess read.
		this.banda = pBanda;
	}

	/**
	 * getTarjeta
	 * 
	 * @return Pinpad
	 * @throws VPosException
	 *             VPosException
	 */
	public Pinpad getTarjeta() throws VPosException {
		return tarjeta;
	}

	/**
	 * Setea el pinpad
	 * 
	 * @param pTarjeta
	 *            pTarjeta
	 * @throws Exception
	 *             Exception
	 */
	public void setTarjeta(Pinpad pTarjeta) throws Exception {
		// The held pinpad decides which branch of definirModoPago runs. With null, only card-less
		// operations are built.
		this.tarjeta = pTarjeta;
	}

	/**
	 * getProductoCards
	 * 
	 * @return String
	 */
	public String getProductoCards() {
		return productoCards;
	}

	/**
	 * Guardamos el producto seleccionado
	 * 
	 * @param productoCards
	 *            productoCards
	 */
	public void setProductoCards(String productoCards) {
		this.productoCards = productoCards;
	}

	/**
	 * isIndicaAutenticadoLP
	 * 
	 * @return boolean
	 */
	public boolean isIndicaAutenticadoLP() {
		return indicaAutenticadoLP;
	}

	/**
	 * setIndicaAutenticadoLP
	 * 
	 * @param indicaAutenticadoLP
	 *            indicaAutenticadoLP
	 */
	public void setIndicaAutenticadoLP(boolean indicaAutenticadoLP) {
		// Setting true makes logonPinpad skip the credential check.
		this.indicaAutenticadoLP = indicaAutenticadoLP;
	}

	/**
	 * Obtener el fileControl
	 * 
	 * @return String
	 */
	public String getFileControl() {

		return this.fileControl;
	}

	/**
	 * isYaImprimio
	 * 
	 * @return boolean
	 */
	public boolean isYaImprimio() {
		return yaImprimio;
	}

	/**
	 * setYaImprimio
	 * 
	 * @param yaImprimio
	 *            yaImprimio
	 */
	public void setYaImprimio(boolean yaImprimio) {
		this.yaImprimio = yaImprimio;
	}

	/**
	 * Obtiene el objeto con datos de configuracion del PINPAD.
	 * 
	 * @return Retorna el objeto configuracionPinpad
	 */
	public ConfiguracionPinpad getConfiguracionPinpad() {
		// Returns the shared configuration object itself; lecturaBanda changes its EMV flag on
		// each read.
		return configuracionPinpad;
	}

}
