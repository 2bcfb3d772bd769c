/*
 * Runs a standalone purchase with a cards option. The constructor stores the card kind and amount
 * and loads the cards configuration. procesar opens the pinpad, then builds card data from a
 * physical read when tipoProceso is "Fisica", or as a type 'Z' card with no read. ejecutar asks
 * the user to choose a money purchase, a points redemption or a product redemption and runs it.
 * Errors gathered in excOpcion make procesar call vpos.removeCardProcess and rethrow. On success,
 * a voucher named by vpos is printed when printing is enabled and a name exists.
 */
package ve.com.megasoft.cards.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.forma.DialogoOpcionCompra;
import ve.com.megasoft.cards.txn.CardsCanjePuntosTxn;
import ve.com.megasoft.cards.txn.CardsDineroCompraTxn;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.txn.Debito;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TablaBines;

public class CardsCompraSA extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(CardsCompraSA.class);

	private Pinpad tarjeta = null;
	private DatosCards datosCards = new DatosCards();
	private Banda banda = null;
	/**
	 * "Fisica" selects a physical card read; any other value builds a 'Z' card without reading.
	 */
	private String tipoProceso = "";

	public CardsCompraSA(JFrame parent, ConfiguracionVU configuracion, String tipoTarjeta, String monto) throws VposUniversalException {
		super(parent, configuracion, "", "", "cards");

		log.info("constructor");

		tipoProceso = tipoTarjeta;
		// Stored as text and converted with Conversion.formatMontoDouble when datosCards is
		// filled.
		montoTransaccion = monto;

		// A configuration failure propagates out of the constructor.
		new ConfiguracionCards(ConfiguracionVU.getRutaConf());

	}

	/**
	 * En caso de que procese la opción, devuelve true, de lo contrario devuelve
	 * false.
	 * 
	 * @return true o false
	 */

	@Override
	public boolean procesar() throws VposUniversalException {
		// The condition reduces to "system not activated": (A or B) and A equals A. In that case
		// vtId is replaced by the system's vtId, whatever its length.
		if ((vpos.getSistConfiguracion().isActivada() == false || vtId.length() > 0) && vpos.getSistConfiguracion().isActivada() == false) {
			vtId = vpos.getSistConfiguracion().getVtId();
		}

		// pinpad
		try {
			// Type 1 opens a Verifone and type 4 an Ingenico. Any other type fails with "NM".
			switch (configuracionPinpad.getTipo()) {
			case 1:
				tarjeta = new Verifone(configuracionPinpad);
				break;
			case 4:
				tarjeta = new Ingenico(configuracionPinpad);
				break;
			default:
				log.fatal("Iniciar Dispositivo: Pinpad no definido. Excepcion NM");
				throw new SerialConnectionException("NM");
			}
			vpos.setTarjeta(tarjeta);
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}

		// cards
		datosCards = new DatosCards();
		// datosCards was just replaced, so it holds no data from an earlier run.
		try {
			if (tipoProceso.equals("Fisica")) {
				leerPlastico();
			} else {
				// Without a read, an empty Banda is typed 'Z', the capture mode is 0 and only the
				// amount is filled.
				banda = new Banda("");
				banda.setTipoTarjeta('Z');
				datosCards.setTipoTarjeta("Z");
				datosCards.setModoCaptura(0);
				datosCards.setMontoCompra(Conversion.formatMontoDouble(montoTransaccion));
			}

			// Every 'Z' card gets the auth name "P-Ticket", including one obtained from a physical
			// read.
			if (banda.getTipoTarjeta() == 'Z') {
				datosCards.setAuthName("P-Ticket");

			}

			// The terminal id comes from the system configuration, not from the vtId field
			// adjusted above.
			datosCards.setVtId(vpos.getSistConfiguracion().getVtId());
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}

		try {
			// ejecutar can also set excOpcion without throwing, when a transaction reports an
			// error, so both paths meet at the check below.
			ejecutar();
		} catch (VposUniversalException e) {
			excOpcion = e;
		}

		if (excOpcion != null) {
			try {
				// A failure to remove the card process is ignored, so the original error is the
				// one thrown.
				vpos.removeCardProcess();
			} catch (VPosException e) {

			}
			throw excOpcion;
		}

		// Printing stays on only if the printer or the pinpad prints and vpos has a voucher name.
		if ((!configuracion.isImpresoraActiva() && !configuracionPinpad.isImprime()) || vpos.getNombreVoucher().length() == 0) {
			flagImpresion = false;
		}

		if (flagImpresion) {
			new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(vpos.getNombreVoucher()), configuracion.getTop(), configuracion.getLeft());
		}

		return true;
	}

	@Override
	protected void ejecutar() throws VposUniversalException {

		DialogoOpcionCompra dialogo = null;

		try {
			dialogo = new DialogoOpcionCompra(parent, configuracion);
		} catch (VposUniversalException e) {
			log.error("", e);
			throw e;
		}
		// The menu records its failure instead of throwing it, so it is rebuilt here from the
		// stored message.
		if (dialogo.getExcMenu() != null)
			throw new VposUniversalException(dialogo.getExcMenu().getMessage()); // arma la excepcion a partir del mensaje
		// almacenado

		switch (dialogo.getOpcionSeleccionada()) {
		case "CompraCards":
			CardsDineroCompraTxn compraCardsTxn = null;
			try {
				// Sends a money purchase with the pinpad, the card, the shared datosCards,
				// tipoProceso and true. A transaction error sets excOpcion and copies the code and
				// message into datosTransaccion; otherwise datosTransaccion is rebuilt from
				// datosCards.
				compraCardsTxn = new CardsDineroCompraTxn(parent, configuracion, tarjeta, banda, datosCards, tipoProceso, true);
				compraCardsTxn.enviar();

				if (compraCardsTxn.getExcTrx() != null) {
					excOpcion = new VposUniversalException(compraCardsTxn.getExcTrx().getMessage());
					datosTransaccion.setCodRespuesta(datosCards.getCodRespuesta());
					datosTransaccion.setMensajeRespuesta(datosCards.getMensajeRespuesta());
				} else
					this.datosTransaccion = datosCards.rellenarRespuesta();
			} catch (VposUniversalException e) {
				log.error("", e);
				throw e;
			} finally {
				if (compraCardsTxn != null)
					compraCardsTxn = null;
			}
			break;
		case "CanjePuntos":
			CardsCanjePuntosTxn canjeCardsTxn = null;
			try {
				// Same flow as the money purchase, but as a points redemption.
				canjeCardsTxn = new CardsCanjePuntosTxn(parent, configuracion, tarjeta, banda, datosCards, tipoProceso, true);
				canjeCardsTxn.enviar();

				if (canjeCardsTxn.getExcTrx() != null) {
					excOpcion = new VposUniversalException(canjeCardsTxn.getExcTrx().getMessage());
					datosTransaccion.setCodRespuesta(datosCards.getCodRespuesta());
					datosTransaccion.setMensajeRespuesta(datosCards.getMensajeRespuesta());

				} else
					this.datosTransaccion = datosCards.rellenarRespuesta();
			} catch (VposUniversalException e) {
				log.error("", e);
				throw e;
			} finally {
				if (canjeCardsTxn != null)
					canjeCardsTxn = null;
			}
			break;
		case "CanjeProducto":
			// Product redemption uses the card data vpos captured last, not datosCards.
			this.numeroTarjeta = vpos.getNumeroTarjeta();
			String banco = "";
			if (this.numeroTarjeta.length() > 0) {
				// The BIN is the first six digits only when the number is longer than six. A
				// 16-digit number gives six digits; a 6-digit number gives "".
				this.binTarjeta = this.numeroTarjeta.length() > 6 ? this.numeroTarjeta.substring(0, 6) : "";
				banco = TablaBines.getBinesBanco(this.numeroTarjeta);
				this.tipoTarjeta = vpos.getTipoTarjeta();
			}
			boolean valido = false;
			try {
				// Any exception here is printed and leaves valido false, so the option ends with
				// "AJ".
				valido = ConfiguracionCards.idOpcionActiva(banco);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!valido) { // si es cards, debe tener una opcion activa para continuar
				throw new VposUniversalException("AJ");
			}
			String nombreRecurso = "";
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.CanjeProductoDebito";
			try {
				// Runs a debit transaction driven by the CanjeProductoDebito resource bundle. A
				// failure whose message is blank becomes "B10".
				transaccion = new Debito(parent, vpos, configuracion, "", otrosDatos[0], nombreRecurso, "");
				transaccion.enviar();
			} catch (VposUniversalException e) {
				log.error(e.getMessage());
				String mensaje = e.getMessage().trim();
				if (mensaje.length() == 0)
					throw new VposUniversalException("B10");
				throw e;
			}
			break;
		default:
			break;
		}
	}

	private void leerPlastico() throws VposUniversalException {
		LecturaBanda clase = null;

		// The card read runs inside an ImagenAccion dialog. Its activation error is checked right
		// after.
		clase = new LecturaBanda(vpos, 0/* dbfTipoTarjeta */, montoTransaccion, parent);
		opcionImagen = new ImagenAccion(parent, titulo, ConfiguracionVU.iDesliceChip, clase, configuracion.getTop(), configuracion.getLeft());

		if (opcionImagen.getExcActivacion() != null)
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());

		// When a card type was received, its first character must match the type read. For
		// example, a received "C" against a read 'D' fails with "DT", while a null or empty value
		// skips the check.
		if (tipoTarjetaRecibido != null && tipoTarjetaRecibido.length() > 0 && vpos.getTipoTarjeta() != tipoTarjetaRecibido.charAt(0)) {
			throw new VposUniversalException("DT");
		}

		try {
			// The unmasked number and expiry from vpos become the Banda that feeds datosCards,
			// with capture mode 0.
			banda = new Banda(vpos.getNumeroTarjetaNoEnmascarado(), vpos.getFechaVencimiento());
			datosCards.setModoCaptura(0);
			datosCards.setNumeroTarjeta(banda.getPan());
			datosCards.setFechaVcmto(banda.getFechaVenc());
			datosCards.setTipoTarjeta(banda.getTipoTarjeta() + "");
			datosCards.setMontoCompra(Conversion.formatMontoDouble(montoTransaccion));
		} catch (VPosException e) {
			log.error(e);
			throw new VposUniversalException(e.getMessage());
		}
	}
}
