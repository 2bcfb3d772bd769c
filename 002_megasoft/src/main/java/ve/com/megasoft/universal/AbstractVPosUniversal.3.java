package ve.com.megasoft.universal;
import java.util.Timer;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.forma.DialogoAdministracion;
import ve.com.megasoft.cards.opcion.MantenimientoPINFront;
import ve.com.megasoft.cards.util.UtilCards;
import ve.com.megasoft.petro.opcion.PetroFront;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.clase.LecturaMontosPendientes;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.Acreditacion;
import ve.com.megasoft.universal.opcion.SicronizarArchivosFront;
import ve.com.megasoft.universal.opcion.Tarjeta;
import ve.com.megasoft.universal.opcion.TarjetaDonacion;
import ve.com.megasoft.universal.opcion.TecladoAbierto;
import ve.com.megasoft.universal.opcion.TestMSManualFront;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Base for the front-end operations. Each public operation stores the received values in fields,
 * starts a fresh DatosTransaccion and either throws or returns a VposUniversalException. Queries
 * of the last transaction and last close are left to subclasses.
 */
public abstract class AbstractVPosUniversal {

	/**
	 * Instancia de la clase Logger
	 */
	private static final Logger log = LogManager
			.getLogger(AbstractVPosUniversal.class);


	/**
	 * Atributo configuracion de la clase ConfiguracionVU
	 */
	protected ConfiguracionVU configuracion;

	/**
	 * Atributo parent de la clase GenericFrame
	 */
	protected GenericFrame parent;

	/**
	 * Atributo datosTxn de la clase DatosTransaccion
	 */
	protected DatosTransaccion datosTxn = new DatosTransaccion();

	/**
	 * Atributo exc de la clase VposUniversalException
	 */
	protected VposUniversalException exc = null;

	/**
	 * Atributo timer de la clase Timer
	 */
	protected transient Timer timer;

	/**
	 * Atributo procesandoTest de la clase Boolean
	 */
	protected static boolean procesandoTest = false;

	/**
	 * Atributo megaVpos de la clase Boolean
	 */
	protected boolean megaVpos = true;

	/**
	 * Atributo ultimaTransaccion de la clase String
	 */
	protected String ultimaTransaccion = "";

	/**
	 * Atributo tipoTarjetaRecibido de la clase String
	 */
	protected String tipoTarjetaRecibido = "";

	/**
	 * Atributo montoRecibido de la clase String
	 */
	protected String montoRecibido = "";

	/**
	 * Atributo montoDonacionRecibido de la clase String
	 */
	protected String montoDonacionRecibido = "";


	/**
	 * Atributo cedulaRecibida de la clase String
	 */
	protected String cedulaRecibida = "";

	/**
	 * Atributo vtIdRecibido de la clase String
	 */
	protected String vtIdRecibido = "";

	/**
	 * Atributo tipoMonedaRecibida de la clase String
	 */
	protected String tipoMonedaRecibida = "";

	/**
	 * Atributo opcionSeleccionada de la clase String
	 */
	private String opcionSeleccionada = "";

	/**
	 * Sincronizacion de Archivos de configuracion para el desarrollo del
	 * Independent
	 * 
	 * @throws VposUniversalException
	 */
	public void sicronizarArchivosConf() throws VposUniversalException {
		try {
			log.info("Inicio de la ejecucion de Sincronizacion de Archivos de Configuracion");
			AbstractOpcion opMetodo;
			datosTxn = new DatosTransaccion();
			opMetodo = new SicronizarArchivosFront(parent, configuracion);
			procesarMetodoUniversal(opMetodo);
			// Only the message of the stored exception is propagated, and success is recorded only
			// when exc is null.
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			datosTxn.setCodRespuesta("Procesada exitosamente");
		} finally {
			log.info("Final de la ejecucion de Sincronizacion de Archivos de Configuracion");
		}
	}

	/**
	 * Procesamiento de los of Tarjeta Credito/Debito
	 * 
	 * @param monto
	 * @param cedula
	 * @throws VposUniversalException
	 */
	public void tarjeta(String monto, String cedula)
			throws VposUniversalException {
		// A plain purchase is refused while donation options are active.
		if (DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = this.buscarTextoError("DONB");
			throw new VposUniversalException(errorMontoDonacion);
		}
		montoRecibido = monto;
		cedulaRecibida = cedula;
		datosTxn = new DatosTransaccion();
		// tarjeta() returns its error rather than throwing it, so the same object is kept in exc
		// and rethrown.
		exc = tarjeta();
		if (exc != null) {
			throw exc;
		}

	}
	/**
	 * Sobrecarga del procesamiento de Tarjeta Credito/Debito con el terminal
	 * indicado
	 * 
	 * @param monto
	 * @param cedula
	 * @param vtId
	 * @throws VposUniversalException
	 */
	public void tarjeta(String monto, String cedula, String vtId )
			throws VposUniversalException {
		if (DatosDonacion.isOpcionesActivas()) {
			// This overload reports "DONA", while the two-argument one reports "DONB". It sets
			// vtIdRecibido and relies on tarjeta() to reset datosTxn.
			String errorMontoDonacion = this.buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		montoRecibido = monto;
		cedulaRecibida = cedula;
		vtIdRecibido = vtId;
		exc = tarjeta();
		if (exc != null) {
			throw exc;
		}

	}
	
	/**
	 * Procesamiento de los of Tarjeta Credito/Debito
	 * 
	 * @param monto
	 * @param cedula
	 * @throws VposUniversalException
	 */
	public void tarjeta(String monto, String cedula, String vtId,
			Double montoDonacion) throws VposUniversalException {
		// A positive donation is rejected only while donation options are off. A null
		// montoDonacion fails on unboxing here.
		if (!DatosDonacion.isOpcionesActivas() && montoDonacion > 0) {
			String errorMontoDonacion = this.buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		try {
			log.info("Inicio de procesamiento de trx de compra-donacion con tarjeta");
			datosTxn = new DatosTransaccion();
			cedulaRecibida = cedula;
			montoRecibido = monto;
			// A null vtId keeps whatever terminal id an earlier call left in vtIdRecibido.
			if (vtId != null)
				vtIdRecibido = vtId;
			exc = this.validarMontoRecibido();
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			montoDonacionRecibido = Conversion
					.formatMontoEntero(montoDonacion.doubleValue());
			exc = this.validarMontoDonacionRecibido();
			if (exc != null) {
				throw exc;
			}
			if ((vtIdRecibido != null) && (vtIdRecibido.length() == 0)) {
				vtIdRecibido = "";
			}
			if (configuracion.isMediosPagoActivo()) {
				try {
					exc = this.OtrosMediosCompra();
				} catch (Exception e) {
					exc = new VposUniversalException(e.getMessage());
				}
			} else {
				AbstractOpcion opMetodo = null;
				try {
					opMetodo = new TarjetaDonacion(parent, configuracion,
							montoRecibido, montoDonacionRecibido,
							cedulaRecibida, tipoTarjetaRecibido, vtIdRecibido);
					procesarMetodoUniversal(opMetodo);
				} catch (Exception e) {
					String mensaje = e.getMessage();
					RespuestaError respError = UtilUniversal
							.detalleRespuesta(mensaje);
					datosTxn.setCodRespuesta(respError.getCodigo());
					datosTxn.setMensajeRespuesta(respError.getDescripcion());
					// Messages under 6 characters are taken as bare codes and expanded. For
					// example, "B10" becomes "VPOS_ERROR_" + code + ": " + description. Longer
					// messages pass through unchanged.
					if (mensaje.length() < 6) {
						mensaje = "VPOS_ERROR_" + respError.getCodigo() + ": "
								+ respError.getDescripcion();
					}
					throw new VposUniversalException(mensaje);
				}
			}
		} finally {
			log.info("Final de procesamiento de trx de compradonacion con tarjeta");
		}
	}

	/**
	 * Procesamiento de los of Tarjeta Credito/Debito con los datos recibidos
	 * 
	 * @return VposUniversalException
	 */
	private VposUniversalException tarjeta() {
		try {
			log.info("Inicio de procesamiento de trx de compra con tarjeta");
			datosTxn = new DatosTransaccion();
			exc = this.validarMontoRecibido();
			if (exc != null) {
				return exc;
			}
			if ((vtIdRecibido != null) && (vtIdRecibido.length() == 0)) {
				vtIdRecibido = "";
			}
			// An empty card type is handed to Tarjeta as null.
			if ((tipoTarjetaRecibido != null)
					&& (tipoTarjetaRecibido.length() == 0)) {
				tipoTarjetaRecibido = null;
			}
			if (configuracion.isMediosPagoActivo()) {
				try {
					exc = this.OtrosMediosCompra();
					if (exc != null) {
						return exc;
					}
				} catch (Exception e) {
					return exc;
				}
			} else {
				opcionSeleccionada = "MedioPagoTarjeta";
			}

			// The card flow runs only while opcionSeleccionada holds "MedioPagoTarjeta". When the
			// payment-methods menu is off it is forced to that value. Otherwise it keeps whatever
			// value the field holds after OtrosMediosCompra.
			if (opcionSeleccionada.equals("MedioPagoTarjeta")) {
				AbstractOpcion opMetodo = null;

				try {

					opMetodo = new Tarjeta(parent, configuracion,
							montoRecibido, cedulaRecibida, tipoTarjetaRecibido,
							vtIdRecibido);
				} catch (Exception e) {
					// Constructor failures are rebuilt through armarRespuestaException, while
					// processing failures are returned as thrown.
					return armarRespuestaException(e.getMessage());
				}
				try {
					procesarMetodoUniversal(opMetodo);
				} catch (VposUniversalException e) {
					exc = e;
					return exc;
				}
			}
		} finally {
			log.info("Final de procesamiento de trx de compra con tarjeta");
		}
		return null;
	}

	/**
	 * Procesamiento de los of Tarjeta Credito/Debito StandAlone
	 * 
	 * @return VposUniversalException
	 */
	public VposUniversalException tarjetaStandAlone() {
		try {
			log.info("Inicio de procesamiento de trx de compra con tarjeta");
			datosTxn = new DatosTransaccion();
			// Card purchase is the default here, and it is set before OtrosMediosCompra runs.
			opcionSeleccionada = "MedioPagoTarjeta";
			if (configuracion.isMediosPagoActivo()) {
				try {
					exc = this.OtrosMediosCompra();
					if (exc != null) {
						return exc;
					}
				} catch (Exception e) {
					return exc;
				}
			}

			if (opcionSeleccionada.equals("MedioPagoTarjeta")) {
				AbstractOpcion opMetodo = null;

				try {

					opMetodo = new Tarjeta(parent, configuracion,
							montoRecibido, cedulaRecibida, tipoTarjetaRecibido,
							vtIdRecibido);
				} catch (Exception e) {
					return armarRespuestaException(e.getMessage());
				}
				try {
					procesarMetodoUniversal(opMetodo);
				} catch (VposUniversalException e) {
					exc = e;
					return exc;
				}
			}
		} finally {
			log.info("Final de procesamiento de trx de compra con tarjeta");
		}
		return null;
	}

	/**
	 * Procesamiento de los metodos CARDS administrativos StandAlone
	 * 
	 * @return VposUniversalException
	 * @throws VposUniversalException
	 */
	public VposUniversalException cardsAdminStandAlone()
			throws VposUniversalException {

		try {
			log.info("Inicio del procesamiento de compra con Otros Medios");

			AbstractOpcion procesadorTrx;
			datosTxn = new DatosTransaccion();
			DialogoAdministracion dialogo = new DialogoAdministracion(parent,
					configuracion);

			if (dialogo.getExcMenu() != null) {
				return armarRespuestaException(dialogo.getExcMenu()
						.getMessage());
			}

			this.opcionSeleccionada = dialogo.getOpcionSeleccionada();
			// An empty menu selection is returned, not thrown, as code "B10".
			if (opcionSeleccionada.length() == 0) {
				return new VposUniversalException("B10");
			}

			procesadorTrx = null;

			try {
					// From here on megaVpos stays false, so the guard in tecladoAbierto lets later
					// keypad purchases run even if the menu is active.
					configuracion.setMenuActivo(false);
					megaVpos = false;
					try {
						Exception exc = null;	
						
							// The amount is cleared first so pedirMontos starts empty. Because of
							// that, any "CHANGE" result takes the amount typed in the dialog. "AM"
							// or "B10" abort, and any other code continues with an empty amount.
							montoRecibido="";
							LecturaMontosPendientes lmontos = new LecturaMontosPendientes(
									parent);
							String codRet = lmontos.pedirMontos(
									0, montoRecibido, "");
							if (codRet.equals("AM") || codRet.equals("B10")) {
								exc = new VposUniversalException(codRet);
							}
							
							if (codRet.equals("CHANGE") && montoRecibido.length() == 0) {
								montoRecibido = lmontos.getMontoRecibido();
							}
						
						if (exc != null) {
							throw new VposUniversalException(exc.getMessage());
						}
					} catch (VposUniversalException e) {
						throw e;
					}
					procesarMetodoCARDS(opcionSeleccionada, vtIdRecibido,
							cedulaRecibida, montoRecibido);
								

			} catch (VposUniversalException e) {
				if (procesadorTrx instanceof PetroFront
						&& !((PetroFront) procesadorTrx).getDatosTransaccion()
								.getCodRespuesta().equals("")) {
					datosTxn.setCodRespuesta(((PetroFront) procesadorTrx)
							.getDatosTransaccion().getCodRespuesta());
					datosTxn.setMensajeRespuesta(((PetroFront) procesadorTrx)
							.getDatosTransaccion().getMensajeRespuesta());
				} else {
					RespuestaError respError = UtilUniversal.detalleRespuesta(e
							.getMessage().trim());
					datosTxn.setCodRespuesta(respError.getCodigo());
					datosTxn.setMensajeRespuesta(respError.getDescripcion());
				}
			}
		} finally {
			log.info("Final del procesamiento de compra con Biopago");
		}
		return this.exc;
	}

	/**
	 * Procesamiento de las Transacciones de Cambio
	 * 
	 * @param cedula
	 * @param monto
	 * @param vtid
	 * @throws VposUniversalException
	 */
	public void cambio(String vtid, String monto, String cedula, String tipoMoneda, boolean indicaSA)
	throws VposUniversalException {
		if (DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = this.buscarTextoError("DONB");
			throw new VposUniversalException(errorMontoDonacion);
		}

		montoRecibido = monto;
		exc = this.validarMontoRecibido();
		if (exc != null) {
			throw this.armarRespuestaException(exc.getMessage());
		}
		// A null tipoMoneda fails here, after the amount has already been accepted.
		tipoMonedaRecibida = tipoMoneda.toUpperCase();
		cedulaRecibida = cedula;
		exc = this.validarCedulaRecibida();
		if (exc != null) {
			throw this.armarRespuestaException(exc.getMessage());
		}
		vtIdRecibido = vtid;

		// datosTxn is reset only after validation, so a rejected amount or cedula leaves the
		// previous transaction data in place.
		datosTxn = new DatosTransaccion();
		// When change methods are inactive nothing is processed, and the call returns normally
		// after validation.
		if (configuracion.isMediosCambioActivo()) {
			try {
				exc = this.OtrosMediosVueltos(indicaSA);
				if (exc != null) {
					throw this.armarRespuestaException(exc.getMessage());
				}
			} catch (Exception e) {
				// The throw inside the try above is caught here as well, so the caller always gets
				// an exception rebuilt from exc's message whenever exc is set.
				throw this.armarRespuestaException(exc != null ? exc.getMessage() : e.getMessage());
			}

		}
		if (exc != null) {
			throw exc;
		}
	}
	/**
	 * Procesamiento de Vuelto Biopago StandAlone
	 * 
	 * @return VposUniversalException
	 */
	public VposUniversalException vueltoStandAlone() {
		try {
			log.info("Inicio de procesamiento de trx de compra con tarjeta");
			datosTxn = new DatosTransaccion();
			opcionSeleccionada = "MedioC@mbioPagoMovil";
			// OtrosMediosVueltos runs in stand-alone mode whether or not change methods are
			// active.
			if (configuracion.isMediosCambioActivo()) {
				try {
					this.exc = this.OtrosMediosVueltos(true);
					if (this.exc != null) {
						return this.exc;
					}
					return null;
				} catch (Exception e) {
					return this.exc;
				}
			}
			try {
				this.exc = this.OtrosMediosVueltos(true);
				if (this.exc != null) {
					return this.exc;
				}
				return null;
			} catch (Exception e) {
				return this.exc;
			}
		} finally {
			log.info("Final de procesamiento de trx de compra con tarjeta");
		}

	}
	/**
	 * Procesamiento de los of Compra en modo teclado abierto
	 * 
	 * @param monto
	 * @param cedula
	 * @throws VposUniversalException
	 */

	public void tecladoAbierto(String monto, String cedula)
			throws VposUniversalException {

		try {
			log.info("Inicio de procesamiento de trx de compra con teclado Abierto");
			datosTxn = new DatosTransaccion();
			montoRecibido = monto;
			exc = this.validarMontoRecibido();
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}

			// Outside the keypad mode, only the amount is validated and the call returns without
			// processing.
			if (!configuracion.isMenuActivo() || !megaVpos) {
				// procesandoTest is static, so a test running in any instance delays this purchase
				// by the configured timeout.
				if (procesandoTest) {
					Util.sleep(configuracion.getTimeout());
				}
				AbstractOpcion opMetodo = null;
				try {
					opMetodo = new TecladoAbierto(parent, configuracion,
							monto, cedula);
				} catch (VposUniversalException e) {
					throw this.armarRespuestaException(e.getMessage());
				}
				try {
					procesarMetodoUniversal(opMetodo);
				} catch (Exception e) {
					throw this.armarRespuestaException(e.getMessage());
				}
			}
		} finally {
			log.info("Final del procesamiento de trx de compra con teclado Abierto");
		}

	}

	/**
	 * Procesamiento de los of Compra con donacion en modo teclado abierto
	 * 
	 * @param monto
	 * @param cedula
	 * @param montoDonacion
	 * @throws VposUniversalException
	 */

	public void tecladoAbierto(String monto, String cedula,
			Double montoDonacion) throws VposUniversalException {
		// Unlike the card overload, this one requires donation options to be active even when the
		// donation is 0.
		if (!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = this.buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		try {
			log.info("Inicio de procesamiento de trx de compra con teclado Abierto");
			datosTxn = new DatosTransaccion();
			montoRecibido = monto;
			exc = this.validarMontoRecibido();
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}

			// Zero means no donation. Any other value below 1 is rejected with "DOND", including
			// negatives. For example, 0.5 and -2 fail, while 0 and 1 pass.
			if ((montoDonacion.doubleValue() != 0) && (montoDonacion < 1)) {
				String errorMontoDonacion = this.buscarTextoError("DOND");
				throw new VposUniversalException(errorMontoDonacion);
			}
			montoDonacionRecibido = Conversion
					.formatMontoEntero(montoDonacion.doubleValue());

			if (!configuracion.isMenuActivo() || !megaVpos) {
				if (procesandoTest) {
					Util.sleep(configuracion.getTimeout());
				}
				AbstractOpcion opMetodo = null;
				try {
					opMetodo = new TecladoAbierto(parent, configuracion,
							monto, montoDonacionRecibido, cedula);
				} catch (VposUniversalException e) {
					throw this.armarRespuestaException(e.getMessage());
				}
				try {
					procesarMetodoUniversal(opMetodo);
				} catch (Exception e) {
					throw this.armarRespuestaException(e.getMessage());
				}
			}
		} finally {
			log.info("Final del procesamiento de trx de compra con teclado Abierto");
		}
	}

	/**
	 * Procesamiento de los of Compra en modo teclado abierto StandAlone
	 * 
	 * @throws VposUniversalException
	 */

	public void tecladoAbiertoStandAlone() throws VposUniversalException {

		try {
			log.info("Inicio de procesamiento de trx de compra con teclado Abierto");
			if (procesandoTest) {
				Util.sleep(configuracion.getTimeout());
			}
			AbstractOpcion opMetodo = null;
			try {
				// Empty amount and cedula are passed, and no menu check or amount validation
				// applies.
				opMetodo = new TecladoAbierto(parent, configuracion, "", "");
			} catch (VposUniversalException e) {
				throw this.armarRespuestaException(e.getMessage());
			}
			try {
				procesarMetodoUniversal(opMetodo);
			} catch (Exception e) {
				throw this.armarRespuestaException(e.getMessage());
			}
		} finally {
			log.info("Final del procesamiento de trx de compra con teclado Abierto");
		}

	}

	/**
	 * Procesamiento de los metodos de consulta de ultima transaccion y del
	 * ultimo cierre
	 * 
	 * @throws VposUniversalException
	 */
	public abstract String ultimaTransaccion() throws VposUniversalException;

	public abstract String ultimaTransaccionRealizada() throws VposUniversalException;

	public abstract void ultimoCierre() throws VposUniversalException;

	public abstract void ultimoCierre(String cierre)
			throws VposUniversalException;

	/**
	 * Procesamiento de los metodos de test
	 * 
	 * @param vtId
	 * @throws VposUniversalException
	 */
	public void testMerchant(String vtId) throws VposUniversalException {
		// A cancelled java.util.Timer cannot be scheduled again, so any pending timer task is
		// dropped before the test.
		if (timer != null) {
			timer.cancel();
		}
		try {
			log.info("Inicio de la ejecucion del testMercant");
			// Only the response code and message are cleared, so the rest of datosTxn survives the
			// test.
			datosTxn.setCodRespuesta("");
			datosTxn.setMensajeRespuesta("");
			enviarTest(new TestMSManualFront(
					parent,
					configuracion,
					vtId,
					"ve.com.megasoft.universal.resources.bundles.TestMSManualFront"));
		} finally {
			log.info("Final de de la ejecucion del testMercant");
		}

	}

	/**
	 * Procesamiento de los metodos de mantenimiento de PIN de Cards
	 * 
	 * @param vtId
	 * @param cedula
	 * @throws VposUniversalException
	 */
	public void mantenimientoPIN(String vtId, String tipoIdent, String cedula,
			String numeroTarjeta, String fechaVcmto, String procesoTFisica)
			throws VposUniversalException {
		try {
			log.info("Inicio del mantenimiento de PIN Cards Plaza");
			// Cards operations switch off donation options and clear the shared Cards process data
			// before starting.
			DatosDonacion.apagarOpcionesActivas();
			DatosProcesosCards.limpiar();
			DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
			datosTxn = new DatosTransaccion();
			// se requiere la cedula para relaizar el mantenimiento de PIN de
			// Cards
			if(cedula == null || cedula.trim().length() == 0){
				throw new VposUniversalException(this.buscarTextoError("CDC"));
			}
			//se valida el formato de la cedula
			if(ConfiguracionCards.getFormatoCedula().length() > 0){
				DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
				if(tipoIdent == null || tipoIdent.trim().length() == 0){
					// "CDD" and "CDE" are thrown as raw codes, while "CDC" and "CDF" go through
					// buscarTextoError.
					throw new VposUniversalException("CDD");
				}
				//Cedula+nacionalidad
	            cedula = tipoIdent + cedula;
	            
	            //Se valida el formato de la cedula contra lo configurado
	            if(!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)){
	            	throw new VposUniversalException("CDE");
	            }
			}
			
			// Only "tVirtual" requires card number and expiry. A null procesoTFisica fails here.
			if(procesoTFisica.equals("tVirtual")){
				if(numeroTarjeta == null || numeroTarjeta.trim().length() == 0){
					throw new VposUniversalException(this.buscarTextoError("CDF"));
				}
				if(fechaVcmto == null || fechaVcmto.trim().length() == 0){
					throw new VposUniversalException(this.buscarTextoError("CDF"));
				}
				// A card number equal to the cedula is compared against the prefixed cedula when a
				// format is configured.
				if(numeroTarjeta.equals(cedula)){
					numeroTarjeta=UtilCards.generarNumeroTarjeta(cedula);
				}
			}
			

			try {
				AbstractOpcion opMetodo = new MantenimientoPINFront(parent,
						configuracion, vtId,cedula,numeroTarjeta,fechaVcmto);
				procesarMetodoUniversal(opMetodo);
			} catch (Exception e) {
				String mensaje = e.getMessage();
				if (mensaje.length() == 0) {
					mensaje = "B10";
				}
				RespuestaError respError = UtilUniversal
						.detalleRespuesta(mensaje);
				datosTxn.setCodRespuesta(respError.getCodigo());
				datosTxn.setMensajeRespuesta(respError.getDescripcion());
				// The threshold here is 5 and is measured on the original message. An empty
				// message is looked up as "B10", and since its length 0 is under 5 it gets the
				// expanded "VPOS_ERROR_" form.
				if (e.getMessage().length() < 5) {
					throw new VposUniversalException("VPOS_ERROR_"
							+ respError.getCodigo() + ": "
							+ respError.getDescripcion());
				} else {
					throw new VposUniversalException(mensaje);
				}
			}
		} finally {
			log.info("Final del  mantenimiento de PIN Cards Plaza");
		}

	}
	
	/**
	 * Procesamiento de la consulta de Puntos de Cards
	 * 
	 * @param vtId
	 * @param cedula
	 * @throws VposUniversalException
	 */
	public void consultaPuntosCards(String vtId, String cedula) throws VposUniversalException {
		try {
			log.info("Inicio del procesamiento de la consulta de Puntos de Cards");
			DatosDonacion.apagarOpcionesActivas();
			// The instance is not kept, so it is built only for the effect of its constructor
			// before the static ConfiguracionCards values are read.
			new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			datosTxn = new DatosTransaccion();
			procesarMetodoCARDS("consultaPuntosCards", vtId, cedula, "");
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}finally{
			log.info("Final del procesamiento  de la consulta de Puntos de Cards");
		}		
	}
	
	
	/**
	 * Procesamiento de los metodos de acreditacion de Puntos de Cards
	 * 
	 * @param vtId
	 * @throws VposUniversalException
	 */
	public void acreditacionPuntosBs(String vtId, String monto,String cedula,String track1,String track2)
			throws VposUniversalException {
		try {
			log.info("Inicio del procesamiento de la acreditacion de Puntos de Cards");
			DatosDonacion.apagarOpcionesActivas();
			datosTxn = new DatosTransaccion();
			// Exceptions from Acreditacion propagate unchanged.
			AbstractOpcion opMetodo = new Acreditacion(parent,configuracion, vtId, monto, cedula, track1,track2);
			procesarMetodoUniversal(opMetodo);			
		} finally {
			log.info("Final del procesamiento  de la acreditacion de Puntos de Cards");
		}
		
	}
	
	/**
	 * Procesamiento de los metodos de activacion de Tarjetas Cards
	 *  
	 * @param vtId
	 * @throws VposUniversalException
	 */
	public void activacionCards(String vtId) throws VposUniversalException {
		try{
			log.info("Inicio del procesamiento de la activacion de Tarjetas de Cards");
			DatosDonacion.apagarOpcionesActivas();
			datosTxn = new DatosTransaccion();
			procesarMetodoCARDS("activacion", vtId, "", "");
		}catch(Exception e){
			throw new VposUniversalException(e.getMessage());
		} finally{
			log.info("Final del procesamiento de la activacion de Tarjetas de Cards");
		}
		
	}

	/**
	 * Procesamiento de los metodos de cambio de PIN de Tarjetas Cards
	 * 
	 * @param vtId
	 * @param cedula
	 * @throws VposUniversalException
	 */
	public void cambioPINCards(String vtId, String cedula)
			throws VposUniversalException {
		try{
			
			log.info("Inicio del procesamiento de la cambio de PIN de Tarjetas de Cards");
			DatosDonacion.apagarOpcionesActivas();
			datosTxn = new DatosTransaccion();
			procesarMetodoCARDS("cambioPIN", vtId, cedula, "");
			}catch(Exception e){
				throw new VposUniversalException(e.getMessage());
			} finally{
				log.info("Final del procesamiento de la cambio de PIN de Tarjetas de Cards");
			}
		
	}
	
	
}
