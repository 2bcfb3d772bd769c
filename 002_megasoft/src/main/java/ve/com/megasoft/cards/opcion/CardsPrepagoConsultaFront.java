/*
 * Runs a prepaid card balance inquiry with the same steps as the purchase option, but without an
 * amount. The constructor moves the ID number, card number, expiry, card type and virtual terminal
 * from DatosTransaccion into a DatosCards. procesar picks the pinpad driver, gets the card data by
 * a pinpad read or from the typed number and expiry, and calls ejecutar. ejecutar sends
 * CardsDineroConsultaTxn and adopts the DatosCards the transaction returns. On success the balance
 * list is attached to the response, and the voucher path kept in DatosCards decides printing.
 */
package ve.com.megasoft.cards.opcion;

import java.util.Map;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.procesos.LectorPinpad;
import ve.com.megasoft.cards.txn.CardsDineroConsultaTxn;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;

public class CardsPrepagoConsultaFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(CardsPrepagoConsultaFront.class);


	private Pinpad tarjeta = null;
	private DatosTransaccion datosTxn = null;
	private DatosCards datosCards = new DatosCards();
	private Banda banda = null;
	private Map<String, Object[]> listaSaldosCards = null;
	private String tipoProceso = "";
	private boolean interfazGrafica = false;

	public CardsPrepagoConsultaFront(JFrame parent, ConfiguracionVU configuracion,
			DatosTransaccion datosTxn, String tipoProceso, boolean interfazGrafica) throws VposUniversalException {
		super(parent, configuracion, "", "", "cards");
		log.info("constructor");
		this.datosTxn = datosTxn;
		this.tipoProceso = tipoProceso;
		this.interfazGrafica = interfazGrafica;
		if (this.datosTxn.getCedula().trim().length() > 0) {
			datosCards.setCedulaIdentidad(this.datosTxn.getCedula().trim());
		}
		if (this.datosTxn.getNumeroTarjeta().trim().length() > 0) {
			datosCards.setNumeroTarjeta(this.datosTxn.getNumeroTarjeta().trim());
		}
		if (this.datosTxn.getFechaExpiracion().trim().length() > 0) {
			datosCards.setFechaVcmto(this.datosTxn.getFechaExpiracion().trim());
		}
		// Concatenating with an empty string turns the card type into text for the blank test; a
		// blank type keeps the DatosCards default.
		String tipotarjeta = this.datosTxn.getTipoTarjeta() + "";
		if (tipotarjeta.trim().length() > 0) {
			datosCards.setTipoTarjeta(tipotarjeta);
		}
		datosCards.setVtId(this.datosTxn.getTerminalVirtual());
	}

	public boolean procesar() throws VposUniversalException {
		// Net effect: only when the system configuration is not activated is vtId replaced with
		// the configured virtual terminal id and pushed into datosCards.
		if (!vpos.getSistConfiguracion().isActivada() || vtId.length() > 0) {
			if (!vpos.getSistConfiguracion().isActivada()) {
				vtId = vpos.getSistConfiguracion().getVtId();
				datosCards.setVtId(vtId);
			}
		}
		try {
			// Type 1 gives Verifone and 4 gives Ingenico; anything else fails. Any exception in
			// this block reaches the caller as a VposUniversalException with the same message.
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
		try {
			// Only the literal "tFisica" triggers a pinpad read. Any other tipoProceso builds the
			// Banda from the typed number and expiry and records capture mode 2.
			if (tipoProceso.equals("tFisica")) {
				leerPlastico();
			} else {
				banda = new Banda(datosCards.getNumeroTarjeta(), datosCards.getFechaVcmto());
				datosCards.setModoCaptura(2);
				datosCards.setNumeroTarjeta(banda.getPan());
				datosCards.setFechaVcmto(banda.getFechaVenc());
				datosCards.setTipoTarjeta(banda.getTipoTarjeta() + "");
			}
			// Both branches either set banda or throw, so banda is set here. A Banda of type 'Z'
			// gets a fixed authorization name on DatosCards before the inquiry is sent.
			if (banda.getTipoTarjeta() == 'Z') {
				datosCards.setAuthName("P-Ticket");
			}
			
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}


		try {
			ejecutar();
		} catch (VposUniversalException e) {
			excOpcion = e;
		}
		if (excOpcion != null) {
			throw excOpcion;
		}

		
		// Printing is kept only when the printer or pinpad printing is active and the inquiry left
		// a voucher path in datosCards. Unlike the purchase option, the path comes from DatosCards
		// rather than the vpos.
		if ((configuracion.isImpresoraActiva() || configuracionPinpad.isImprime())
				&& (datosCards.getPathVoucher().length() > 0)) {
		} else {
			flagImpresion = false;
		}

		if (flagImpresion) {
			new ImagenAccion(parent, "Imprimiendo Voucher",
					ConfiguracionVU.iProcesando,
					new ProcesoImpresionVoucher(datosCards.getPathVoucher()),
					configuracion.getTop(),
					configuracion.getLeft());
		}

		return true;
	}

	protected void ejecutar() throws VposUniversalException {
		CardsDineroConsultaTxn cardsPrepagoConsultaTxn = null;
		try {
			cardsPrepagoConsultaTxn = new CardsDineroConsultaTxn(parent,
					configuracion, tarjeta, banda, datosCards, tipoProceso, false, false);
			cardsPrepagoConsultaTxn.enviar();
			// datosCards is replaced with the transaction's copy before anything is read. The
			// code, the message and the filled response below therefore all come from the inquiry
			// result.
			datosCards = cardsPrepagoConsultaTxn.getDatosCards();
			if (cardsPrepagoConsultaTxn.getExcTrx() != null) {
				excOpcion = new VposUniversalException(cardsPrepagoConsultaTxn.getExcTrx().getMessage());
				datosTransaccion.setCodRespuesta(datosCards.getCodRespuesta());
				datosTransaccion.setMensajeRespuesta(datosCards.getMensajeRespuesta());
			} else {
				datosTransaccion = datosCards.rellenarRespuesta();
				// Balances are attached only on success. On error, datosTransaccion keeps its
				// previous content apart from the copied code and message.
				datosTransaccion.setListaSaldosCards(cardsPrepagoConsultaTxn.getListaSaldosCards());
			}
		} catch (VposUniversalException e) {
			log.error("", e);
			throw e;
		} finally {
			if (cardsPrepagoConsultaTxn != null) {
				cardsPrepagoConsultaTxn = null;
			}
		}
	}

	private void leerPlastico() throws VposUniversalException {
		
		// Reads the card through the pinpad chosen in procesar. A screen activation error or a
		// non-empty Banda message aborts; otherwise capture mode 0, PAN, expiry and type are
		// recorded.
		LectorPinpad clase = new LectorPinpad(parent, vpos.getSistConfiguracion(), tarjeta);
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
