/*
 * Runs card debit operations chosen by the opMetodo string, delegating to TransaccionConsultaSaldo
 * or TransaccionCards. The three constructors prepare the vpos card data differently: a swipe that
 * must match the stored PAN unless the operation is an acreditacion; a rebuild from the tracks
 * stored in DatosProcesosCards, which also creates the pinpad if none is set; and a plain swipe
 * with a fixed amount of 100. DatosProcesosCards acts as static state shared across calls. The
 * first constructor can write it, the second reads its tracks, and procesar reads its account
 * type.
 */
package ve.com.megasoft.cards.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.DatosPinpad;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.txn.TransaccionCards;
import ve.com.megasoft.cards.txn.TransaccionConsultaSaldo;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class CardsPrepagoFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(CardsPrepagoFront.class);

	/**
	 * Static exception text used when the swiped PAN differs from the stored one. It is shared by
	 * all instances and starts empty.
	 */
	public static String codRetCDB = "";
	private String opMetodo = "consulta";
	/**
	 * Three slots: only index 2, the virtual terminal id, receives a caller value, while 0 and 1
	 * stay empty.
	 */
	private String[] datosAdicionales;

	public CardsPrepagoFront(JFrame parent, ConfiguracionVU configuracion, String vtid,
			String cedula, String monto, String opMetodo) throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor - 1");
		this.opMetodo = opMetodo;
		datosAdicionales = new String[3];
		datosAdicionales[0] = "";
		datosAdicionales[1] = "";
		datosAdicionales[2] = vtid;
		datosAdicionales[0] = Util.replace(datosAdicionales[0], " ", "_");
		if (log.isDebugEnabled()) {
			log.debug("datosAdicionales[0]:" + datosAdicionales[0]);
		}
		// The card is read through the LecturaBanda screen; the checks below read vpos.getBanda()
		// after the screen closes.
		clase = new LecturaBanda(vpos, 0, montoRecibido, parent);
		opcionImagen = new ImagenAccion(parent, titulo, null,
				clase, configuracion.getTop(), configuracion.getLeft());
		if (opcionImagen.getExcActivacion() != null) {
			log.error("error", opcionImagen.getExcActivacion());
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}
		// The test is case-insensitive. For example, "consultaSaldoCards" lacks "acreditacion", so
		// its swiped PAN must equal DatosProcesosCards.getPan() or codRetCDB is thrown.
		// "acreditacionPuntosCards" skips the comparison.
		if (opMetodo.toLowerCase().indexOf("acreditacion") == -1
				&& !DatosProcesosCards.getPan().equals(vpos.getBanda().getPan())) {
			throw new VposUniversalException(codRetCDB);
		}
		numeroTarjeta = vpos.getBanda().getPan();
		// These two operations reset DatosProcesosCards to the newly swiped PAN and tracks, with
		// an empty expiry and 0, so later instances built with the second constructor rebuild from
		// this card.
		if (opMetodo.equals("acreditacionPuntosCards") || opMetodo.equals("devolucionAcreditacionCards")) {
			DatosProcesosCards.inicializar(
					numeroTarjeta, "", 0, vpos.getBanda().getTrack1(), vpos.getBanda().getTrack2());
		}
	}

	public CardsPrepagoFront(JFrame parent, ConfiguracionVU configuracion, String vtid,
			String cedula, String monto, String nroTarjeta, String fechaVcmto,
			String opMetodo)
			throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor - 2");
		try {
			// A blank expiry is replaced with the one stored in DatosProcesosCards.
			if (fechaVcmto.length() == 0) {
				fechaVcmto = DatosProcesosCards.getFechaVcmto();
			}
			// The card is rebuilt from the stored track 1 and track 2 instead of being read again,
			// and pinblockSwipe is set to true.
			Banda banda = new Banda(DatosProcesosCards.getTrack1(),
					DatosProcesosCards.getTrack2(), "000", false);
			banda.setPinblockSwipe(true);
			vpos.setBanda(banda);
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}
		try {
			// A pinpad is created only when the vpos has none, receiving the amount and
			// montoAvance; type 1 is Verifone, 4 is Ingenico, and others fail. The pinpad serial
			// and application version are then copied from DatosPinpad.datosPinpadLeidos onto the
			// Banda.
			if (vpos.getTarjeta() == null) {
				Pinpad tarjeta = null;
				try {
					switch (configuracionPinpad.getTipo()) {
					case 1:
						tarjeta = new Verifone(configuracionPinpad, "", -1,
								montoRecibido, montoAvance, null);
						break;
					case 4:
						tarjeta = new Ingenico(configuracionPinpad, "", -1,
								montoRecibido, montoAvance, null);
						break;
					default:
						log.fatal("lecturaBanda: Pinpad no definido. Excepcion NK");
						throw new SerialConnectionException("NK");
					}
					vpos.setTarjeta(tarjeta);
					vpos.getBanda().setPinpadSerial(DatosPinpad.datosPinpadLeidos.get("SerialElectronico"));
					vpos.getBanda().setPinpadAppl(DatosPinpad.datosPinpadLeidos.get("versionAppPOS"));
				} catch (Exception e) {
					throw new VposUniversalException(e.getMessage());
				}
			}
		} catch (VPosException e) {
			throw new VposUniversalException(e.getMessage());
		}
		this.opMetodo = opMetodo;
		datosAdicionales = new String[3];
		datosAdicionales[0] = "";
		datosAdicionales[1] = "";
		datosAdicionales[2] = vtid;
		datosAdicionales[0] = Util.replace(datosAdicionales[0], " ", "_");
	}

	public CardsPrepagoFront(JFrame parent, ConfiguracionVU configuracion,
			String vtid, String cedula, String opMetodo)
			throws VposUniversalException {
		// The amount is fixed at "100". This constructor swipes the card but makes no PAN
		// comparison.
		super(parent, configuracion, "100", cedula);
		log.info("constructor - 3");
		clase = new LecturaBanda(vpos, 0, montoRecibido, parent);
		opcionImagen = new ImagenAccion(parent, titulo, null,
				clase, configuracion.getTop(), configuracion.getLeft());
		if (opcionImagen.getExcActivacion() != null) {
			log.fatal("error", opcionImagen.getExcActivacion());
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}
		this.opMetodo = opMetodo;
		datosAdicionales = new String[3];
		datosAdicionales[0] = "";
		datosAdicionales[1] = "";
		datosAdicionales[2] = vtid;
		datosAdicionales[0] = Util.replace(datosAdicionales[0], " ", "_");

	}

	public boolean procesar() throws VposUniversalException {
		String nombreRecurso = "";
		int tipoCuenta = -1;
		log.info(DatosProcesosCards.getTipoCuenta());
		// Any opMetodo containing "Puntos" forces account type 7; all others use the type stored
		// in DatosProcesosCards.
		if (opMetodo.indexOf("Puntos") > -1) {
			tipoCuenta = 7;
		} else {
			tipoCuenta = DatosProcesosCards.getTipoCuenta();
		}
		// Only consultaSaldoCards and compraCards get a resource bundle; other operations keep an
		// empty name. The balance inquiry also turns pinblockSwipe off.
		if (opMetodo.equals("consultaSaldoCards")) {
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ConsultaCardsDebito";
			vpos.getBanda().setPinblockSwipe(false);
		} else if (opMetodo.equals("compraCards")) {
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.CompraCardsDebito";
		}
		
		// A non-empty amount is converted with Conversion.formatMontoEntero before the transaction
		// receives it; an empty one is passed unchanged.
		if (montoRecibido.length() > 0) {
			montoRecibido = Conversion.formatMontoEntero(montoRecibido);
		}
		boolean aceptar = false;
		try {
			// consultaSaldoCards goes through TransaccionConsultaSaldo. Every other opMetodo goes
			// through TransaccionCards with the account type chosen above.
			if (opMetodo.equals("consultaSaldoCards")) {
				TransaccionConsultaSaldo transaccion = new TransaccionConsultaSaldo(
						parent, vpos, configuracion,
						montoRecibido, otrosDatos[0], nombreRecurso);
				transaccion.enviar();
				aceptar = transaccion.isAceptar();
				datosTransaccion = transaccion.getDatosTransaccion();
			} else {
				TransaccionCards transaccionCards = new TransaccionCards(parent,
						vpos, configuracion,
						montoRecibido, otrosDatos[0], nombreRecurso, tipoCuenta);
				transaccionCards.enviar();
				aceptar = transaccionCards.isAceptar();
				datosTransaccion = transaccionCards.getDatosTransaccion();
			}
		} catch (VposUniversalException e) {
			log.error(e.getMessage());
			// An exception with a blank message is replaced with the code "B10"; otherwise its
			// message is rethrown.
			String mensaje = e.getMessage().trim();
			if (mensaje.length() == 0) {
				throw new VposUniversalException("B10");
			} else {
				throw new VposUniversalException(e.getMessage());
			}
		}
		// A missing voucher name disables printing. The transaccion tested next is the inherited
		// field, since the locals declared in the try block are out of scope; when that field is
		// set, printing also requires the transaction to have been accepted.
		if (datosTransaccion.getNombreVoucher().length() == 0) {
			flagImpresion = false;
		}
		if ((flagImpresion) && (transaccion != null)) {
			flagImpresion = aceptar;
		}
		if (flagImpresion) {
			vpos.setNombreVoucher(datosTransaccion.getNombreVoucher());
			// The voucher is printed only if the printer or pinpad printing is active, after which
			// flagImpresion is cleared. A print error is translated through TablaMensajes, falling
			// back to the raw message when no text is found.
			if ((configuracion.isImpresoraActiva() || configuracionPinpad.isImprime())) {
				ImagenAccion img = new ImagenAccion(parent,
						"Imprimiendo Voucher",
						ConfiguracionVU.iProcesando,
						new ProcesoImpresionVoucher(vpos.getNombreVoucher()),
						configuracion.getTop(),
						configuracion.getLeft());
				flagImpresion = false;
				Exception exc = img.getExcActivacion();
				if (exc != null) {
					log.error("error, lanza una excepcion previa", exc);
					String respuesta = TablaMensajes.getTextError(exc.getMessage());
					if (respuesta.length() == 0) {
						respuesta = exc.getMessage();
					}
					throw new VposUniversalException(respuesta);
				}
			}
		}
		return true;
	}

	/**
	 * Empty: all the work happens in procesar.
	 */
	protected void ejecutar() throws VposUniversalException {
	}

}
