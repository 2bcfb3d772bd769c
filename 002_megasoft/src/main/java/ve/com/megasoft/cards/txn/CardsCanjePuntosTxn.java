/*
 * Runs a points redemption (canje) in three steps, in this order. First, enviar shows a capture
 * dialog chosen by screen mode. Next, it asks PendienteMS whether a transaction is still pending.
 * Last, it hands EjecutorProceso to an ImagenAccion window, which reads the pinblock, sends a
 * CanjePuntos request and copies the host reply into the shared DatosCards. Each step reports
 * failure through the inherited excTrx field, and enviar turns that field into a
 * VposUniversalException.
 */
package ve.com.megasoft.cards.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.forma.ImagenAccion;
import ve.com.megasoft.cards.formas.DialogoCanjeSA;
import ve.com.megasoft.cards.formas.DialogoCanjeSAAmpliado;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.transaccion.exclusiva.CanjePuntos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Clase que maneja las acciones para la transaccion Canje de Puntos.
 * 
 */
public class CardsCanjePuntosTxn extends AbtractTransaccion {
	private static final Logger log = LogManager
			.getLogger(CardsCanjePuntosTxn.class);

	/**
	 * Resource bundle name passed to the capture dialog; it is the same one the purchase
	 * transaction uses.
	 */
	private String resourceFile = "ve.com.megasoft.cards.resources.CompraDinero";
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
	public CardsCanjePuntosTxn(JFrame parent, ConfiguracionVU configuracion,
			Pinpad tarjeta, Banda banda, DatosCards datosCards,
			String tipoProceso, boolean indicaSA) throws VposUniversalException {
		super(parent, configuracion, datosCards);
		log.info("constructor");

		try {
			// Any failure to get the ConfiguracionVP singleton becomes a VposUniversalException
			// that keeps only the original message.
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception exc) {
			throw new VposUniversalException(exc.getMessage());
		}

		// All inherited fields are assigned here, because only parent, configuracion and
		// datosCards go to super.
		this.parent = parent;
		this.configuracion = configuracion;
		this.tarjeta = tarjeta;
		this.banda = banda;
		this.datosCards = datosCards;
		this.tipoProceso = tipoProceso;
		this.indicaSA = indicaSA;
	}

	/**
	 * Metodo para enviar la transaccion de canje
	 * 
	 * @return true si la transaccion fue enviada
	 */
	public boolean enviar() throws VposUniversalException {

		// Capture must run before anything else. It leaves either an error in excTrx or the
		// dialog's data in datosCardsConsulta.
		dialogoCapturaDatos();
		// En caso que no se haya capturado los datos
		if (excTrx != null) {
			// The response code may come from the dialog, for example "B10" on cancel, so the
			// message shown matches why capture stopped.
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards
					.getCodRespuesta()));
			throw new VposUniversalException(excTrx.getMessage());
		}

		PendienteMS pendienteMS = null;
		try {
			pendienteMS = new PendienteMS(datosCards.getVtId(),
					sistConfiguracion);
			pendienteMS.procesar();
			// A pending check that answers "VR" or "EL" stops the redemption: the method returns
			// false with that code and its message, and nothing is thrown. Any other code lets the
			// flow continue.
			if (pendienteMS.getCodRespuesta().contentEquals("VR")
					|| pendienteMS.getCodRespuesta().contentEquals("EL")) {
				datosCards.setCodRespuesta(pendienteMS.getCodRespuesta());
				datosCards.setMensajeRespuesta(TablaMensajes
						.getTextError(pendienteMS.getCodRespuesta()));
				return false;
			}
		} catch (Exception e) {
			// An exception during the pending check returns false without throwing. The "VR" code
			// ends up in excTrx, not in datosCards.
			excTrx = new VPosException("VR");
			return false;
		} finally {
			pendienteMS = null;
		}

		ImagenAccion img = null;
		try {
			// After the window finishes, excTrx is overwritten with whatever exception it reports
			// from the executor. A null result clears any earlier value.
			img = new ImagenAccion(parent, "Transacción en proceso",
					imagenEspera, new EjecutorProceso(datosCards),
					configuracion.getTop(), configuracion.getLeft());
			excTrx = (VPosException) img.getExcActivacion();
		} finally {
			img = null;
		}

		// True only means the flow ran. The executor stores host rejections in datosCards instead
		// of throwing, so callers must read the response code there.
		if (excTrx != null)
			throw new VposUniversalException(excTrx.getMessage());

		return true;
	}

	/**
	 * Muestra el dialogo de captura de datos segun el modo de pantalla
	 */
	protected void dialogoCapturaDatos() {

		try {
			int tipoDialogo = 0;
			// Normal mode uses DialogoCanjeSA and enlarged mode uses DialogoCanjeSAAmpliado; both
			// are the SA variants whatever indicaSA holds.
			if (!ConfiguracionVU.isModoAmpliado())
				tipoDialogo = 1;
			else
				tipoDialogo = 2;

			switch (tipoDialogo) {
			case 1:
				dialogo = new DialogoCanjeSA(parent, configuracion, banda,
						datosCards, resourceFile, tipoProceso);
				break;
			case 2:
				dialogo = new DialogoCanjeSAAmpliado(parent, configuracion,
						banda, datosCards, resourceFile, tipoProceso);
				break;
			}

			// A dialog error skips the button and response-code checks entirely.
			if (dialogo.getExcDialogo() != null) {
				excTrx = dialogo.getExcDialogo();
				return;
			}

			aceptar = dialogo.isButtonFlag();

			// The checks run in order. An inactivity timeout gives "AM" even if a code was set,
			// "00" only sets the success text, and any other non-empty code such as "05" becomes
			// the error. An empty code with the dialog not accepted becomes "B10"; an empty code
			// with it accepted keeps the dialog's consulta data.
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

	/**
	 * The executor is an inner class, so it uses the outer transaction's sistConfiguracion, banda
	 * and tarjeta directly.
	 */
	class EjecutorProceso extends AbstractClaseGenerica {

		public EjecutorProceso(DatosCards datosCards) {
			super(datosCards);
		}

		@Override
		public void activar() throws VPosException {
			// Manejar pinblock
			CanjePuntos procesoTransaccion = null;
			try {
				// A pinblock failure stores the exception message as the response code and returns
				// normally. ImagenAccion then sees no exception, so enviar still returns true.
				recuperarPinblock();
			} catch (VPosException exc) {
				log.error("", exc);
				datosCards.setCodRespuesta(exc.getMessage());
				datosCards.setMensajeRespuesta(TablaMensajes
						.getTextError(datosCards.getCodRespuesta()));
				return;
			}
			try {
				// The terminal id comes from the system configuration rather than from datosCards.
				// The amount uses getMontoCompra(false), and the fifth and sixth arguments are the
				// fixed values "" and "000".
				procesoTransaccion = new CanjePuntos(
						sistConfiguracion.getVtId(), datosCards.getNumSeq(),
						datosCards.getMontoCompra(false),
						datosCards.getCedulaIdentidad(), "",
						"000", banda,
						sistConfiguracion, tarjeta);

				procesoTransaccion.procesar();
				datosCards.setCodRespuesta(procesoTransaccion.getRespCode());

				// The host's description is used unless it is empty and the code is not "00". Code
				// "51" with no description takes its text from TablaMensajes, while "00" with no
				// description leaves an empty message.
				if (procesoTransaccion.getDescripcionRespuesta().length() == 0
						&& !datosCards.getCodRespuesta().equals(
								"00")) {
					datosCards.setMensajeRespuesta(TablaMensajes
							.getTextError(datosCards.getCodRespuesta()));
				} else {
					datosCards.setMensajeRespuesta(procesoTransaccion
							.getDescripcionRespuesta());
				}
				datosCards.setLote(procesoTransaccion.getLote());
				datosCards.setTerminal(procesoTransaccion.getTerminal());
				datosCards.setReferencia(procesoTransaccion.getReferencia());
				datosCards.setCardName(procesoTransaccion.getCardName());
				datosCards.setFechaMs(procesoTransaccion.getFechaMs());
				datosCards.setHoraMs(procesoTransaccion.getHoraMs());
				datosCards.setAfiliacion(procesoTransaccion.getAfiliacion());
				datosCards.setTransCode(procesoTransaccion.getTransCode());
				datosCards.setTipoMoneda(procesoTransaccion.getTipoMoneda());
				datosCards.setDescrMoneda(procesoTransaccion.getDescrMoneda());
				datosCards.setAuthName(procesoTransaccion.getAuthName());
				datosCards.setAuthId(procesoTransaccion.getAuthId());
				// The acquirer code is looked up only when an authorizer name other than "0" came
				// back.
				if (!procesoTransaccion.getAuthName().equals("0")) {
					datosCards.setCodigoAdquiriente(sistConfiguracion
							.getCodigoAdquiriente(procesoTransaccion
									.getAuthName()));
				}

				datosCards.setVoucher(procesoTransaccion.getFileVoucher());

			} catch (VPosException exc) {
				log.error("", exc);
				// Send errors clear the response code to "" and are swallowed, so the caller sees
				// an empty code rather than an exception.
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
