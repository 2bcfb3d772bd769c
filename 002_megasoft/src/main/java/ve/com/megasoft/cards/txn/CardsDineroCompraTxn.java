/*
 * Runs a prepaid purchase with the same flow as the other card transactions. enviar captures data
 * in one of four dialogs chosen by screen mode and indicaSA, refuses to go on while PendienteMS
 * reports a pending "VR" or "EL" transaction, and then runs EjecutorProceso inside an ImagenAccion
 * window. The executor reads the pinblock and sends a CompraPrepagoCards request, and its result
 * replaces the DatosCards it works on. Errors pass through the inherited excTrx field and leave
 * enviar as a VposUniversalException.
 */
package ve.com.megasoft.cards.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.forma.ImagenAccion;
import ve.com.megasoft.cards.formas.DialogoCompraDinero;
import ve.com.megasoft.cards.formas.DialogoCompraDineroAmpliado;
import ve.com.megasoft.cards.formas.DialogoCompraDineroSA;
import ve.com.megasoft.cards.formas.DialogoCompraDineroSAAmpliado;
import ve.com.megasoft.cards.procesos.CompraPrepagoCards;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Clase que maneja las acciones para la transaccion Compra.
 * 
 */
public class CardsDineroCompraTxn extends AbtractTransaccion {
	private static final Logger log = LogManager
			.getLogger(CardsDineroCompraTxn.class);

	/**
	 * Resource bundle name handed to whichever purchase dialog is built.
	 */
	private String resourceFile = "ve.com.megasoft.cards.resources.CompraDinero";
	/**
	 * Together with the screen mode, this flag selects one of four purchase dialogs.
	 */
	private boolean indicaSA = false;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param configuracion
	 * @param tarjeta
	 * @param banda
	 * @param datosCards
	 * @param tipoProceso
	 * @param indicaSA
	 * @throws VposUniversalException
	 */
	public CardsDineroCompraTxn(JFrame parent, ConfiguracionVU configuracion,
			Pinpad tarjeta, Banda banda, DatosCards datosCards,
			String tipoProceso, boolean indicaSA) throws VposUniversalException {
		super(parent, configuracion, datosCards);
		log.info("constructor");

		try {
			// A failure to get the configuration singleton is rethrown carrying only its message.
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception exc) {
			throw new VposUniversalException(exc.getMessage());
		}

		this.parent = parent;
		this.configuracion = configuracion;
		this.tarjeta = tarjeta;
		this.banda = banda;
		this.datosCards = datosCards;
		this.tipoProceso = tipoProceso;
		this.indicaSA = indicaSA;
	}

	/**
	 * Metodo para enviar la transaccion de compra
	 * 
	 * @return true si la transaccion fue enviada
	 */
	public boolean enviar() throws VposUniversalException {

		// Capture runs first. Its outcome sits in excTrx or datosCardsConsulta before any host
		// work starts.
		dialogoCapturaDatos();
		// En caso que no se haya capturado los datos
		if (excTrx != null) {
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards
					.getCodRespuesta()));
			throw new VposUniversalException(excTrx.getMessage());
		}

		PendienteMS pendienteMS = null;
		try {
			pendienteMS = new PendienteMS(datosCards.getVtId(),
					sistConfiguracion);
			pendienteMS.procesar();
			// A pending "VR" or "EL" makes enviar return false with that code and message in
			// datosCards instead of throwing.
			if (pendienteMS.getCodRespuesta().contentEquals("VR")
					|| pendienteMS.getCodRespuesta().contentEquals("EL")) {
				datosCards.setCodRespuesta(pendienteMS.getCodRespuesta());
				datosCards.setMensajeRespuesta(TablaMensajes
						.getTextError(pendienteMS.getCodRespuesta()));
				return false;
			}
		} catch (Exception e) {
			// Any exception in the pending check records "VR" in excTrx and returns false without
			// throwing.
			excTrx = new VPosException("VR");
			return false;
		} finally {
			pendienteMS = null;
		}

		ImagenAccion img = null;
		try {
			img = new ImagenAccion(parent, "Transacción en proceso",
					imagenEspera, new EjecutorProceso(datosCards),
					configuracion.getTop(), configuracion.getLeft());
			// The window's activation exception replaces excTrx; a null result clears it, so only
			// an executor failure throws below.
			excTrx = (VPosException) img.getExcActivacion();
		} finally {
			img = null;
		}

		if (excTrx != null)
			throw new VposUniversalException(excTrx.getMessage());

		// Host rejections are written into datosCards rather than thrown, so true does not mean
		// the purchase was approved.
		return true;
	}

	/**
	 * Muestra el dialogo de captura de datos segun el modo de pantalla
	 */
	protected void dialogoCapturaDatos() {

		try {
			int tipoDialogo = 0;
			// The two flags map to four dialogs. Normal mode without SA gives 1,
			// DialogoCompraDinero; normal with SA gives 2; enlarged without SA gives 3; enlarged
			// with SA falls to the default, DialogoCompraDineroSAAmpliado.
			if (!ConfiguracionVU.isModoAmpliado() && !this.indicaSA)
				tipoDialogo = 1;
			else if (!ConfiguracionVU.isModoAmpliado() && this.indicaSA)
				tipoDialogo = 2;
			else if (ConfiguracionVU.isModoAmpliado() && !this.indicaSA)
				tipoDialogo = 3;
			else
				tipoDialogo = 4;

			switch (tipoDialogo) {
			case 1:
				dialogo = new DialogoCompraDinero(parent, configuracion, banda,
						datosCards, resourceFile, tipoProceso);
				break;
			case 2:
				dialogo = new DialogoCompraDineroSA(parent, configuracion,
						banda, datosCards, resourceFile, tipoProceso);
				break;
			case 3:
				dialogo = new DialogoCompraDineroAmpliado(parent,
						configuracion, banda, datosCards, resourceFile,
						tipoProceso);
				break;
			default:
				dialogo = new DialogoCompraDineroSAAmpliado(parent,
						configuracion, banda, datosCards, resourceFile,
						tipoProceso);
				break;
			}

			// A dialog error returns at once, before the button flag is read.
			if (dialogo.getExcDialogo() != null) {
				excTrx = dialogo.getExcDialogo();
				return;
			}

			aceptar = dialogo.isButtonFlag();

			// Order matters: timeout "AM" wins, then "00" as success, then any other code as the
			// error. Only an empty code is checked against the button, where cancel becomes "B10"
			// and accept keeps the consulta data.
			if (TimerInactividadCards.isIndTimeInactividad())
				excTrx = new VPosException("AM");
			else if (datosCards.getCodRespuesta()
					.equals("00"))
				datosCards.setMensajeRespuesta(TablaMensajes
						.getTextError("00"));
			else if (datosCards.getCodRespuesta().length() > 0)
				excTrx = new VPosException(datosCards.getCodRespuesta());
			// Se indica que el usuario quizo cancelar el dialogo
			else if (!aceptar) {
				datosCards.setCodRespuesta("B10");
				excTrx = new VPosException(datosCards.getCodRespuesta());
			} else
				datosCardsConsulta = dialogo.getDatosCardsConsulta();

		} finally {
			dialogo = null;
		}
	}

	class EjecutorProceso extends AbstractClaseGenerica {

		public EjecutorProceso(DatosCards datosCards) {
			super(datosCards);
		}

		@Override
		public void activar() throws VPosException {
			// Manejar pinblock
			CompraPrepagoCards procesoTransaccion = null;
			try {
				// A pinblock error becomes the response code and the executor returns without
				// throwing.
				recuperarPinblock();
			} catch (VPosException exc) {
				log.error("", exc);
				datosCards.setCodRespuesta(exc.getMessage());
				datosCards.setMensajeRespuesta(TablaMensajes
						.getTextError(datosCards.getCodRespuesta()));
				return;
			}
			try {
				procesoTransaccion = new CompraPrepagoCards(
						sistConfiguracion, banda, datosCards);

				procesoTransaccion.enviarTrxHost();
				// The reply object CompraPrepagoCards holds replaces the datosCards reference, so
				// later reads see the host's fields.
				datosCards = procesoTransaccion.getDatosCards();
			} catch (VPosException exc) {
				log.error("", exc);
				// Send failures leave an empty response code and are not rethrown to ImagenAccion.
				datosCards.setCodRespuesta("");
				datosCards.setMensajeRespuesta(TablaMensajes
						.getTextError(datosCards.getCodRespuesta()));
				return;
			} finally {
				if (procesoTransaccion != null)
					procesoTransaccion = null;
			}

		}

	}
}
