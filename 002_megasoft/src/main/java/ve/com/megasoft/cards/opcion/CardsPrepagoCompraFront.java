/*
 * Runs a prepaid card purchase. The constructor copies the ID number, card number, expiry, card
 * type, amount and virtual terminal from the incoming DatosTransaccion into a DatosCards, skipping
 * blank values. procesar picks the pinpad driver and gets the card data, either by a pinpad read
 * through LectorPinpad or from the typed number and expiry. ejecutar then sends
 * CardsDineroCompraTxn. The pinpad must exist before the card is read, and banda must be set
 * before ejecutar, because the reader and the transaction both receive them.
 */
package ve.com.megasoft.cards.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.procesos.LectorPinpad;
import ve.com.megasoft.cards.txn.CardsDineroCompraTxn;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.util.Conversion;

public class CardsPrepagoCompraFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(CardsPrepagoCompraFront.class);

	/**
	 * These values are compared against tipoProceso. Only TIPO_PROCESO_TFISICA triggers a physical
	 * read; any other value, including the other two constants, takes the typed-data path.
	 */
	public static final String TIPO_PROCESO_TFISICA = "tFisica";
	public static final String TIPO_PROCESO_TDESMATERIAL = "tDesmaterializada";
	public static final String TIPO_PROCESO_TVIRTUAL = "tVirtual";

	private Pinpad tarjeta = null;
	private DatosTransaccion datosTxn = null;
	private DatosCards datosCards = new DatosCards();
	private Banda banda = null;
	private String tipoProceso = "";

	public CardsPrepagoCompraFront(JFrame parent, ConfiguracionVU configuracion,
			DatosTransaccion datosTxn, String tipoProceso) throws VposUniversalException {
		super(parent, configuracion, "", "", "cards");
		log.info("constructor");
		this.datosTxn = datosTxn;
		this.tipoProceso = tipoProceso;
		if (this.datosTxn.getCedula().trim().length() > 0) {
			datosCards.setCedulaIdentidad(this.datosTxn.getCedula().trim());
		}
		if (this.datosTxn.getNumeroTarjeta().trim().length() > 0) {
			datosCards.setNumeroTarjeta(this.datosTxn.getNumeroTarjeta().trim());
		}
		if (this.datosTxn.getFechaExpiracion().trim().length() > 0) {
			datosCards.setFechaVcmto(this.datosTxn.getFechaExpiracion().trim());
		}
		// Concatenating with an empty string turns the card type into text so it can be tested for
		// blanks; a blank type leaves the DatosCards default.
		String tipotarjeta = this.datosTxn.getTipoTarjeta() + "";
		if (tipotarjeta.trim().length() > 0) {
			datosCards.setTipoTarjeta(tipotarjeta);
		}
		// The amount stays 0.0 when the incoming text is blank; otherwise
		// Conversion.formatMontoDouble parses it.
		Double montoCompra = 0.0;
		if (this.datosTxn.getMontoTransaccion().trim().length() > 0) {
			montoCompra = Conversion.formatMontoDouble(this.datosTxn.getMontoTransaccion());
		}
		datosCards.setMontoCompra(montoCompra);
		datosCards.setVtId(this.datosTxn.getTerminalVirtual());
	}

	public boolean procesar() throws VposUniversalException {
		// Net effect: when the system configuration is not activated, its virtual terminal id
		// replaces the one copied in the constructor; otherwise vtId is left untouched.
		if (!vpos.getSistConfiguracion().isActivada() || vtId.length() > 0) {
			if (!vpos.getSistConfiguracion().isActivada()) {
				vtId = vpos.getSistConfiguracion().getVtId();
				datosCards.setVtId(vtId);
			}
		}
		try {
			// Type 1 selects Verifone and 4 selects Ingenico; any other value fails. Every failure
			// here, including driver construction, is rewrapped as a VposUniversalException
			// carrying only the message.
			switch (configuracionPinpad.getTipo()) {
			case 1:
				tarjeta = new Verifone(configuracionPinpad);
				break;
			case 4:
				tarjeta = new Ingenico(configuracionPinpad);
				break;
			default:
				log.fatal("Iniciar Dispositivo: Pinpad no definido. Excepcion NK");
				throw new SerialConnectionException("NM");
			}
			vpos.setTarjeta(tarjeta);
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}
		try {
			if (tipoProceso.equals(TIPO_PROCESO_TFISICA)) {
				leerPlastico();
			} else {
				// Typed-data path: a Banda is built from the received number and expiry and
				// capture mode 2 is recorded. PAN, expiry and type are then taken back from the
				// Banda, so the transaction sees the values as Banda reports them.
				banda = new Banda(datosCards.getNumeroTarjeta(), datosCards.getFechaVcmto());
				datosCards.setModoCaptura(2);
				datosCards.setNumeroTarjeta(banda.getPan());
				datosCards.setFechaVcmto(banda.getFechaVenc());
				datosCards.setTipoTarjeta(banda.getTipoTarjeta() + "");
			}
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}

		// Errors thrown by ejecutar and errors it only records in excOpcion both end up thrown
		// here, so a failed purchase never reaches printing.
		try {
			ejecutar();
		} catch (VposUniversalException e) {
			excOpcion = e;
		}
		if (excOpcion != null) {
			throw excOpcion;
		}

		// Printing stays enabled only when the printer or pinpad printing is active and the vpos
		// holds a voucher name; otherwise flagImpresion is cleared.
		if ((configuracion.isImpresoraActiva() || configuracionPinpad.isImprime())
				&& (vpos.getNombreVoucher().length() > 0)) {
		} else {
			flagImpresion = false;
		}

		if (flagImpresion) {
			new ImagenAccion(parent, "Imprimiendo Voucher",
					ConfiguracionVU.iProcesando,
					new ProcesoImpresionVoucher(vpos.getNombreVoucher()),
					configuracion.getTop(),
					configuracion.getLeft());
		}
		return true;
	}

	/**
	 * A transaction-level error becomes excOpcion, with only the response code and message copied.
	 * On success, datosTransaccion is replaced with the full response built from datosCards.
	 */
	protected void ejecutar() throws VposUniversalException {
		CardsDineroCompraTxn compraCardsTxn = null;
		try {
			compraCardsTxn = new CardsDineroCompraTxn(parent, configuracion, tarjeta, banda, datosCards, tipoProceso, false);
			compraCardsTxn.enviar();
			if (compraCardsTxn.getExcTrx() != null) {
				excOpcion = new VposUniversalException(compraCardsTxn.getExcTrx().getMessage());
				datosTransaccion.setCodRespuesta(datosCards.getCodRespuesta());
				datosTransaccion.setMensajeRespuesta(datosCards.getMensajeRespuesta());
			} else {
				datosTransaccion = datosCards.rellenarRespuesta();
			}
		} catch (VposUniversalException e) {
			log.error("", e);
			throw e;
		} finally {
			if (compraCardsTxn != null) {
				compraCardsTxn = null;
			}
		}
	}

	/**
	 * Reads the card through the pinpad created in procesar while the iDesliceChip screen is
	 * shown. It fails on a screen activation error or a non-empty Banda message; on success it
	 * records capture mode 0 and copies PAN, expiry and type.
	 */
	private void leerPlastico() throws VposUniversalException {
		LectorPinpad clase = new LectorPinpad(parent,
				vpos.getSistConfiguracion(), tarjeta);
		opcionImagen = new ImagenAccion(parent, titulo, ConfiguracionVU.iDesliceChip,
				clase, configuracion.getTop(), configuracion.getLeft());
		if (opcionImagen.getExcActivacion() != null) {
			log.error("error", opcionImagen.getExcActivacion());
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}
		if (clase.getBanda().getMensaje().length() > 0) {
			log.error("error leyendo plastico " + clase.getBanda().getMensaje());
			throw new VposUniversalException(clase.getBanda().getMensaje());
		}

		banda = clase.getBanda();
		datosCards.setModoCaptura(0);
		datosCards.setNumeroTarjeta(banda.getPan());
		datosCards.setFechaVcmto(banda.getFechaVenc());
		datosCards.setTipoTarjeta(banda.getTipoTarjeta() + "");
	}
}
