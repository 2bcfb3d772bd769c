/*
 * Voids an earlier card purchase. procesar opens the pinpad driver chosen by the configured type
 * and then calls ejecutar. ejecutar parses the control-record text stored by setRegistroControl,
 * which starts empty, and fills datosCards from it. It takes the card data from a new pinpad read
 * when the capture mode is 0, and otherwise from the record itself, then sends an
 * AnulacionCardsCompraTxn. Errors travel through excOpcion and datosCards. On success, a voucher
 * is printed when a printer or pinpad printing is enabled and the transaction left a voucher path.
 */
package ve.com.megasoft.cards.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.formas.AbstractDialogoBase;
import ve.com.megasoft.cards.procesos.LectorPinpad;
import ve.com.megasoft.cards.txn.AnulacionCardsCompraTxn;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class AnulacionCompraCardsFront extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(AnulacionCompraCardsFront.class);

	/**
	 * Filled in ejecutar by handing it the registroControl text and calling extraerTag; the
	 * transaction also receives it.
	 */
	private RegistroControlBean registroControlBean = new RegistroControlBean();
	private String registroControl = "";

	/**
	 * Created in procesar and shared with vpos, the pinpad reader and the void transaction.
	 */
	protected transient Pinpad tarjeta = null;
	private Banda banda = null;
	/**
	 * Seeded by the constructor, then replaced by the transaction's own DatosCards after enviar.
	 */
	private DatosCards datosCards = new DatosCards();
	/**
	 * Passed unchanged to AnulacionCardsCompraTxn.
	 */
	private boolean indicaSA = false;

	protected AbstractDialogoBase dialogo = null;

	/**
	 * If secuencia is not an integer, the constructor throws a VposUniversalException with the
	 * parse error message.
	 */
	public AnulacionCompraCardsFront(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion, String cedula, String secuencia, String vtId, boolean indicaSA) throws VposUniversalException {
		super(parent, configuracion, "", cedula);

		try {
			this.vpos = vpos;
			this.configuracion = configuracion;

			// Cedula and vtId live only in datosCards, so they reach the transaction through it.
			datosCards.setCedulaIdentidad(cedula);
			datosCards.setNumSeqX(Integer.parseInt(secuencia));
			datosCards.setVtId(vtId);

			this.indicaSA = indicaSA;

		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}
	}

	@Override
	public boolean procesar() throws VposUniversalException {

		try {
			// Type 1 opens a Verifone and type 4 an Ingenico. Any other value throws
			// SerialConnectionException "NM", which is rewrapped with the same message.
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
			ejecutar();
		} catch (VposUniversalException e) {
			// The failure code is kept on excOpcion and datosCards, its text comes from
			// TablaMensajes, and only the code is rethrown.
			excOpcion = e;
			datosCards.setCodRespuesta(e.getMessage());
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(e.getMessage()));
			throw new VposUniversalException(datosCards.getCodRespuesta());
		}

		// Printing is turned off when neither the printer nor the pinpad prints, or when no
		// voucher path was produced. For example, an active printer with an empty path prints
		// nothing.
		if ((!configuracion.isImpresoraActiva() && !configuracionPinpad.isImprime()) || datosCards.getPathVoucher().length() == 0) {
			flagImpresion = false;
		}
		if (flagImpresion) {
			new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(datosCards.getPathVoucher()), configuracion.getTop(),
					configuracion.getLeft());
		}

		return true;
	}

	/**
	 * Función que permite ejecutar los procesos de la opción
	 */

	@Override
	protected void ejecutar() throws VposUniversalException {

		int modo = -1;
		AnulacionCardsCompraTxn anulacionCardsCompraTxn;

		try {
			// Loads the cards configuration before the control record is parsed. Its failure
			// message becomes the exception.
			new ConfiguracionCards(ConfiguracionVU.getRutaConf());
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}

		try {
			registroControlBean.setTextoRegistro(registroControl);
			// extraerTag splits the stored text into the fields read below. A VPosException from
			// any of these steps ends ejecutar.
			registroControlBean.extraerTag();

			datosCards.setTransCode(registroControlBean.getTransCode());
			datosCards.setNumeroTarjeta(registroControlBean.getNumeroTarjetaEnClaro());
			modo = Integer.parseInt(registroControlBean.getMode());
			datosCards.setModoCaptura(modo);
			datosCards.setMontoCompra(Conversion.formatMontoDouble(registroControlBean.getMontoTransaccion()));
			datosCards.setAuthId(registroControlBean.getAuthId());
		} catch (VPosException e) {
			// Only messages longer than four characters are logged with a stack trace; shorter
			// ones are rethrown as they are.
			if (e.getMessage().length() > 4)
				log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}

		try {
			// Mode 0 reads the card again and checks its PAN. Any other mode builds a Banda from
			// the recorded number with expiry "9912" and records capture mode 2.
			if (modo == 0) {
				leerPlastico();
			} else {
				datosCards.setFechaVcmto("9912");
				datosCards.setTipoTarjeta(registroControlBean.getTipoTarjeta());

				banda = new Banda(datosCards.getNumeroTarjeta(), datosCards.getFechaVcmto());
				datosCards.setModoCaptura(2);
			}
		} catch (Exception e) {
			if (e.getMessage().length() > 4)
				log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}

		anulacionCardsCompraTxn = null;
		try {
			anulacionCardsCompraTxn = new AnulacionCardsCompraTxn(parent, configuracion, tarjeta, banda, datosCards, indicaSA);
			anulacionCardsCompraTxn.setRegistroControlBean(registroControlBean);
			anulacionCardsCompraTxn.enviar();
			datosCards = anulacionCardsCompraTxn.getDatosCards();

			// A transaction error becomes an exception carrying its message, which is thrown after
			// the finally block.
			if (anulacionCardsCompraTxn.getExcTrx() != null) {
				excOpcion = new VposUniversalException(anulacionCardsCompraTxn.getExcTrx().getMessage());
			}

			anulacionCardsCompraTxn = null;

		} catch (Exception e) {
			excOpcion = new VposUniversalException(e.getMessage());
			anulacionCardsCompraTxn = null;
		} finally {
			anulacionCardsCompraTxn = null;
		}

		// Holds either the transaction's error or any exception raised while building or sending
		// it.
		if (excOpcion != null) {
			throw excOpcion;
		}

		// Reached only when no error was recorded; it copies the response out of datosCards.
		datosTransaccion = datosCards.rellenarRespuesta();
	}

	private void leerPlastico() throws VposUniversalException {
		// The dialog title shows the card number masked.
		titulo = "N\u00famero: " + Util.enmascararNumeroTarjeta(datosCards.getNumeroTarjeta());

		// The pinpad read runs inside the ImagenAccion dialog. Activation errors are checked
		// first, then a non-empty Banda message means the read failed.
		LectorPinpad clase = new LectorPinpad(parent,vpos.getSistConfiguracion(),tarjeta);
		opcionImagen = new ImagenAccion(parent, titulo, ConfiguracionVU.iDesliceChip, clase, configuracion.getTop(), configuracion.getLeft());

		if (opcionImagen.getExcActivacion() != null) {
			log.error("error", opcionImagen.getExcActivacion());

			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}

		if (clase.getBanda().getMensaje().length() > 0) {
			log.error("error leyendo plastico " + clase.getBanda().getMensaje());
			throw new VposUniversalException(clase.getBanda().getMensaje());
		}
		
		// A card whose PAN differs from the recorded number shows an error dialog and aborts with
		// "MO".
		if (!datosCards.getNumeroTarjeta().equals(clase.getBanda().getPan())) {
			OwnOptionPane.showMessageDialog(parent, "Tarjeta no corresponde al n\u00famero de secuencia indicado", "VPos", JOptionPane.ERROR_MESSAGE);
			throw new VposUniversalException("MO");
		}
		
		banda = clase.getBanda();
		datosCards.setFechaVcmto(banda.getFechaVenc());
		// The char card type is turned into a String by concatenation.
		datosCards.setTipoTarjeta(banda.getTipoTarjeta() + "");
	}

	public void setRegistroControl(String registroControl) {
		this.registroControl = registroControl;
	}
}
