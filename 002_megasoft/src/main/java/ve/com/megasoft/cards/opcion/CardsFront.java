/*
 * Shows the cards payment-media menu. Only the PIN-maintenance branch with "ActivacionCards" sends
 * a transaction, an ActivacionCards, whose acceptance decides whether its voucher is printed. Menu
 * failures become excOpcion through armarRespuestaException, which also puts a code and
 * description in datosTxn for getMensajeRespuesta and getDatosTxn. Both constructors fill
 * datosTxn, but ejecutar starts by replacing it with an empty one.
 */
package ve.com.megasoft.cards.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cards.forma.DialogoMantenimientoPIN;
import ve.com.megasoft.cards.forma.DialogoMenuMediosPago;
import ve.com.megasoft.cards.txn.ActivacionCards;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.util.UtilUniversal;

public class CardsFront extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(CardsFront.class);

	private DatosTransaccion datosTxn = null;
	private String resource = "";
	/**
	 * The transaction's acceptance result; it starts true and decides whether the voucher is
	 * printed.
	 */
	private boolean aceptar = true;

	/**
	 * This constructor keeps the caller's DatosTransaccion and does not use vtId.
	 */
	public CardsFront(JFrame parent, ConfiguracionVU configuracion, String vtId, DatosTransaccion datosTxn) throws VposUniversalException {
		super(parent, configuracion, "", "");

		this.datosTxn = datosTxn;
	}

	public CardsFront(JFrame parent, ConfiguracionVU configuracion, String monto, String cedula, String vtId) throws VposUniversalException {
		super(parent, configuracion, "", "");
		datosTxn = new DatosTransaccion();
		datosTxn.setCedula(cedula);
		datosTxn.setMontoTransaccion(monto);
		datosTxn.setTerminalVirtual(vtId);
	}

	/**
	 * Método para ejecutar las opciones de Cards
	 * 
	 * @throws VposUniversalException
	 */

	@Override
	protected void ejecutar() throws VposUniversalException {

		DialogoMenuMediosPago menu = null;
		DialogoMantenimientoPIN menuPIN = null;
		String opcionSeleccionada = "";

		try {
			// Discards whatever the constructor placed in datosTxn.
			datosTxn = new DatosTransaccion();

			menu = new DialogoMenuMediosPago(parent, configuracion);

			if (menu.getExcMenu() != null)
				throw armarRespuestaException(menu.getExcMenu().getMessage());

			opcionSeleccionada = menu.getOpcionSeleccionada();

			// Returning from the menu without a choice counts as error "B10".
			if (opcionSeleccionada.length() == 0)
				throw new VposUniversalException("B10");

		} catch (VposUniversalException e) {
			// Execution goes on after a menu error; with an empty selection the switch below does
			// nothing.
			excOpcion = e;
		}

		try {
			// Only "ActivacionCards" assigns transaccion. Other options send nothing, and an
			// exception from enviar becomes excOpcion.
			switch (opcionSeleccionada) {
			case "ConsultaCards":

				break;
			case "MantenimientoPIN":

				menuPIN = new DialogoMantenimientoPIN(parent, configuracion);
				// The variable is reused for the PIN submenu's choice.
				opcionSeleccionada = menuPIN.getOpcionSeleccionada();

				switch (opcionSeleccionada) {
				case "ActivacionCards":
					transaccion = new ActivacionCards(parent, vpos, configuracion, "ve.com.megasoft.universal.cards.resources.MantenimientoPIN");
					break;
				case "CambioPinCards":

					break;
				case "ResetPinCards":

					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			if (transaccion != null) {
				transaccion.enviar();
				// Acceptance and response data come from the transaction after enviar returns.
				aceptar = transaccion.isAceptar();
				datosTransaccion = transaccion.getDatosTransaccion();
			}

		} catch (Exception e) {
			log.error("", e);
			aceptar = false;
			excOpcion = new VposUniversalException(e.getMessage());
		}

		// With a transaction, printing follows its acceptance; without one, the flag stays as it
		// was.
		if (flagImpresion && transaccion != null)
			flagImpresion = aceptar;

		if (flagImpresion) {

			if (log.isDebugEnabled()) {
				log.debug("configuracion.isImpresoraActiva():" + configuracion.isImpresoraActiva());
				log.debug("configuracionPinpad.isImprime():" + configuracionPinpad.isImprime());
			}

			vpos.setNombreVoucher(datosTransaccion.getNombreVoucher());
			if (configuracion.isImpresoraActiva() || configuracionPinpad.isImprime()) {
				ImagenAccion img = new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(vpos.getNombreVoucher()),
						configuracion.getTop(), configuracion.getLeft());

				// Cleared after one print attempt, so the voucher is not printed again.
				flagImpresion = false;

				Exception exc = img.getExcActivacion();
				if (exc != null) {
					log.error("error, lanza una excepcion previa", exc);
					// The error text is looked up in TablaMensajes, and the raw message is used
					// when no text is found.
					String respuesta = TablaMensajes.getTextError(exc.getMessage());
					if (respuesta.length() == 0) {
						respuesta = exc.getMessage();
					}
					throw new VposUniversalException(respuesta);
				}

			}
		}

	}

	/**
	 * En base al texto de la excepción, arma el objeto RespuestaError para enviar el resultado
	 * 
	 * @param mensaje
	 * @return VposUniversalException
	 */

	private VposUniversalException armarRespuestaException(String mensaje) {
		// An empty message is treated as "B10".
		if (mensaje.length() == 0)
			mensaje = "B10";

		RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);

		datosTxn = new DatosTransaccion();

		datosTxn.setCodRespuesta(respError.getCodigo());

		datosTxn.setMensajeRespuesta(respError.getDescripcion());

		// Messages shorter than six characters are expanded. For example, "B10" becomes
		// "VPOS_ERROR_" plus the code, ": " and the description from detalleRespuesta. Longer
		// messages are kept verbatim.
		if (mensaje.length() < 6) {
			return new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
		}

		return new VposUniversalException(mensaje);
	}

	public String getMensajeRespuesta() {
		// A null message is stored as "" so callers always receive a String.
		if (datosTxn.getMensajeRespuesta() == null)
			datosTxn.setMensajeRespuesta("");
		return datosTxn.getMensajeRespuesta();
	}

	public DatosTransaccion getDatosTxn() {
		return datosTxn;
	}
}
