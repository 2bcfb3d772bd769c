/*
 * Runs a Petro purchase as three network stages in a fixed order: a preauthorization, a wallet
 * query and a confirmation, all working on one DatosPetro record. The constructor loads the system
 * configuration, parses the fiat amount and resets the inactivity timer and donation values.
 * procesar then calls ejecutar and prints the voucher unless ejecutar threw, provided a printer is
 * active and a voucher path exists. Results reach the caller through the inherited
 * datosTransaccion, and stage failures through excOpcion, which procesar rethrows after any
 * printing.
 */
package ve.com.megasoft.petro.opcion;

import java.text.DecimalFormat;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.txn.CompraPetroTxn;
import ve.com.megasoft.petro.txn.PetroCompraPreautorizacion;
import ve.com.megasoft.petro.txn.PetroCompraWallet;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Conversion;

/**
 * Clase que orquestra el Flujo de transacciones Petro.
 */
@SuppressWarnings("serial")
public class PetroFront extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(PetroFront.class);

	/**
	 * Referencia a un objeto de Configuracion del Hard
	 */
	private ConfiguracionVP sistConfiguracion = null;

	/**
	 * Purchase record shared by all three stages; ejecutar replaces it with the object returned by
	 * the preauthorization, so the wallet and confirmation stages see what that stage filled in.
	 */
	private DatosPetro datosPetro = new DatosPetro();

	/**
	 * Progress window that carries out the voucher printing; its activation exception, if any, is
	 * read right after it is built.
	 */
	private ImagenAccion imgImpresion = null;
	/**
	 * Referencia a un formato.
	 */
	private DecimalFormat df = null;
	/**
	 * Origin code handed to the preauthorization; it stays -1 until the constructor sets it.
	 */
	private int transOrigen = -1;
	/**
	 * Resource bundle name passed to the preauthorization; the constructor always sets it to
	 * resourceFileCompra.
	 */
	private String resourceFile = "";
	private String resourceFileCompra = "ve.com.megasoft.petro.resources.bundles.CompraPetro";

	/**
	 * <b>PetroFront</b><br>
	 * Contructor por Defecto
	 * 
	 * @param parent        Objeto Padre. Normalmente es la ventana principal.
	 * @param configuracion Referencia a la configuracion.
	 * @param monto         Monto de la compra en moneda fiat.
	 * @param vtId          Terminal virtual.
	 * 
	 * @throws VposUniversalException
	 */
	public PetroFront(JFrame parent, ConfiguracionVU configuracion, String monto, String vtId)
			throws VposUniversalException {
		super(parent);

		log.info("constructor - 2");

		// If the configuration singleton cannot be obtained, the error is logged and the
		// constructor throws a VposUniversalException with its message.
		try {
			this.sistConfiguracion = ConfiguracionVP.getInstance();

		} catch (Exception e) {
			log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}

		this.vtId = vtId;
		// A blank amount leaves the fiat amount at 0.0; monto must not be null, since trim would
		// throw.
		Double montoFiat = 0.0;

		/* Configurando el Monto de la Compra En Criptomoneda. */
		if (monto.trim().length() > 0) {
			montoFiat = Conversion.formatMontoDouble(monto);
		}
		
		datosPetro.setMontoFiat(montoFiat);
		datosPetro.setVtId(this.vtId);
		
		resourceFile = resourceFileCompra;
		// Fixed origin code handed to the preauthorization stage.
		transOrigen = 172;

		// Applies the Petro transaction timer value from ConfiguracionPetro to the inactivity
		// timer before any stage runs.
		TimerInactividadPetro.setValSistema(ConfiguracionPetro.timerTransacripcion);
		DatosDonacion.inicializarValores();	
		
	}

	/**
	 * <b>procesar</b><br>
	 * Ejecuta el flujo de compra e imprime el voucher si corresponde.
	 * 
	 * @return true al terminar el proceso.
	 * 
	 * @throws VposUniversalException
	 */
	@Override
	public boolean procesar() throws VposUniversalException {
		// The condition holds exactly when the configuration is not activated, whatever vtId
		// contains; in that case the terminal id from the configuration replaces the one given to
		// the constructor, while datosPetro keeps the value set there.
		if ((!sistConfiguracion.isActivada() || vtId.length() > 0) && !sistConfiguracion.isActivada()) {
			vtId = sistConfiguracion.getVtId();
		}
		
		// A thrown failure is kept in excOpcion and cancels printing; failures that ejecutar
		// records itself without throwing leave flagImpresion as it was.
		try {
			this.ejecutar();

		} catch (VposUniversalException sv) {
			this.excOpcion = sv;
			this.flagImpresion = false;
		}

		if (this.flagImpresion) {
			/* Verifica si tiene impresora */
			if (this.configuracion.isImpresoraActiva() && this.datosPetro.getPathVoucher().length() != 0) {

				this.flagImpresion = true;
			} else {
				this.flagImpresion = false;
			}

			/*
			 * Si tiene Impresora Activada Imprime el Voucher.
			 */
			if (this.flagImpresion) {

				// The print job is handed to an ImagenAccion window together with the voucher
				// path, and flagImpresion is cleared once it has been started.
				this.imgImpresion = new ImagenAccion(this.parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando,
						new ProcesoImpresionVoucher(this.datosPetro.getPathVoucher()), this.configuracion.getTop(),
						this.configuracion.getLeft());

				this.flagImpresion = false;

				Exception exc = this.imgImpresion.getExcActivacion();

				if (exc != null) {

					// A print error is mapped to its text in TablaMensajes, falling back to the
					// raw message when the table has none; it is thrown before excOpcion is
					// checked, so it takes precedence over a stage failure.
					String respuesta = TablaMensajes.getTextError(exc.getMessage());
					if (respuesta.length() == 0) {
						respuesta = exc.getMessage();
					}
					throw new VposUniversalException(respuesta);
				}
			}
		}

		// Any stage failure, thrown or recorded, surfaces here as a new exception carrying only
		// its message.
		if (this.excOpcion != null) {
			throw new VposUniversalException(this.excOpcion.getMessage());
		}

		return true;
	}

	/**
	 * Sends preauthorization, wallet query and confirmation in that order; a stage that reports an
	 * error through getExcCrypto records it in excOpcion and returns, so no later stage is sent.
	 */
	@Override
	protected void ejecutar() throws VposUniversalException {

		/* Se Realizara una Pre-Autorizacion y luego una Confirmacion */
		PetroCompraPreautorizacion transaccionPreautorizacion = null;

		/* Enviando la transferencia Compra. */
		try {
			transaccionPreautorizacion = new PetroCompraPreautorizacion(parent, configuracion, resourceFile,
					datosPetro, transOrigen);

			transaccionPreautorizacion.enviar();

			// Later stages must use the record returned here rather than the one passed in.
			datosPetro = transaccionPreautorizacion.getDatosPetro();

			// Only this stage copies the response code and message into datosTransaccion when it
			// reports an error.
			if (transaccionPreautorizacion.getExcCrypto() != null) {
				this.excOpcion = new VposUniversalException(transaccionPreautorizacion.getExcCrypto().getMessage());

				this.datosTransaccion.setCodRespuesta(datosPetro.getCodRespuesta());
				this.datosTransaccion.setMensajeRespuesta(datosPetro.getMensajeRespuesta());
				return;
			}

		} catch (VPosException ve) {
			log.error("", ve);
			// The response details are copied only when the exception message equals the response
			// code held in datosPetro; either way the failure is rethrown as a
			// VposUniversalException.
			if (datosPetro.getCodRespuesta().equals(ve.getMessage())) {
				this.datosTransaccion.setCodRespuesta(datosPetro.getCodRespuesta());
				this.datosTransaccion.setMensajeRespuesta(datosPetro.getMensajeRespuesta());
			}
			throw new VposUniversalException(ve.getMessage());
		} finally {
			if (transaccionPreautorizacion != null) {
				transaccionPreautorizacion = null;
			}
		}

		/* Consulta de Wallet */
		PetroCompraWallet transaccionWallet = null;

		/* Enviando la transferencia Compra. */
		try {
			transaccionWallet = new PetroCompraWallet(parent, configuracion, datosPetro);

			transaccionWallet.enviar();

			if (transaccionWallet.getExcCrypto() != null) {
				this.excOpcion = new VposUniversalException(transaccionWallet.getExcCrypto().getMessage());
				return;
			}

		} catch (VposUniversalException ve) {
			// Errors from the wallet query are only logged and rethrown unchanged.
			log.error("", ve);
			throw ve;
		} finally {
			if (transaccionWallet != null) {
				transaccionWallet = null;
			}
		}


		/* Proceso de Confirmacion */
		CompraPetroTxn transaccionConfirmacion = null;

		/* Enviando la transferencia Compra. */
		try {
			// Confirmation also receives the system configuration; once it succeeds, the fields
			// below are copied from datosPetro into datosTransaccion.
			transaccionConfirmacion = new CompraPetroTxn(parent, configuracion, sistConfiguracion, datosPetro);

			transaccionConfirmacion.enviar();

			if (transaccionConfirmacion.getExcCrypto() != null) {
				this.excOpcion = new VposUniversalException(transaccionConfirmacion.getExcCrypto().getMessage());
				return;
			}

			String data = "";

			/* Seteando los datos en transaccion. */
			this.datosTransaccion.setCodRespuesta(datosPetro.getCodRespuesta());
			this.datosTransaccion.setMensajeRespuesta(datosPetro.getMensajeRespuesta());
			this.datosTransaccion.setTipoTransaccion("166");
			this.datosTransaccion.setTipoProducto("PETRO");
			this.datosTransaccion.setTerminalVirtual(datosPetro.getVtId());
			this.datosTransaccion.setNombreVoucher(datosPetro.getPathVoucher());
			this.datosTransaccion.setCopiaVoucher(datosPetro.isSoloVoucherCliente());

			try {
				// The shared format is cloned so this method formats with its own copy; commas and
				// dots are then stripped, so for example a formatted "1,234.50" becomes "123450".
				// If anything here throws, the amount is stored as an empty string.
				this.df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();

				data = df.format(datosPetro.getMontoFiat());
				data = Util.replace(data, ",", "");
				data = Util.replace(data, ".", "");

			} catch (Exception e) {

			}

			this.datosTransaccion.setMontoTransaccion(data);
			this.datosTransaccion.setTipoMonedaFiat(datosPetro.getTipoMonedaFiat() + "");
			this.datosTransaccion.setDescrMonedaFiat(datosPetro.getDescrMonedaFiat());

			try {
				// The crypto amount keeps its separators and is formatted with a clone of the
				// Petro numeric format.
				this.df = (DecimalFormat) ConfiguracionPetro.getFormatoNumericoCripto().clone();
				data = df.format(datosPetro.getMontoCriptomoneda());

			} catch (Exception e) {

			}

			this.datosTransaccion.setMontoCriptomoneda(data);
			this.datosTransaccion.setTipoCriptomoneda(datosPetro.getTipoCriptomoneda() + "");
			this.datosTransaccion.setDescrCriptomoneda(datosPetro.getDescrCriptomoneda());
			this.datosTransaccion.setFechaTransaccion(datosPetro.getFechaMs());
			this.datosTransaccion.setHoraTransaccion(datosPetro.getHoraMs());
			this.datosTransaccion.setNumSeq(datosPetro.getNumSeq());

			// Reference, authorizer, acquirer, batch, affiliation and terminal fields are filled
			// only for the approved response code "00".
			if (datosPetro.getCodRespuesta().equals("00")) {
				this.datosTransaccion.setNumeroReferencia(datosPetro.getReferenciaCripto());
				this.datosTransaccion.setNombreAutorizador(datosPetro.getAuthName());
				this.datosTransaccion.setCodigoAdquiriente(datosPetro.getCodigoAdquiriente());
				this.datosTransaccion.setNombreAdquiriente(datosPetro.getNombreAdquriente());
				this.datosTransaccion.setNumeroLote(datosPetro.getLote() + "");
				this.datosTransaccion.setCodigoAfiliacion(datosPetro.getAfiliacion());
				this.datosTransaccion.setTid(datosPetro.getTerminal());
			}

		} catch (VposUniversalException ve) {
			log.error("", ve);
			throw ve;
		} finally {
			if (transaccionConfirmacion != null) {
				transaccionConfirmacion = null;
			}
		}
	}
}
