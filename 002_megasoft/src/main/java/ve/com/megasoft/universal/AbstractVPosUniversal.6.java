package ve.com.megasoft.universal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.biopago.opcion.BioPagoCompraFront;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.opcion.CambioPetroQponFront;
import ve.com.megasoft.cambio.opcion.PagoMovilVueltoFront;
import ve.com.megasoft.cambio.opcion.PagoMovilVueltoPrivadoFront;
import ve.com.megasoft.cambio.opcion.PetroFrontVuelto;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.formas.DialogoVueltoSA;
import ve.com.megasoft.cards.opcion.CardsPrepagoSAFront;
import ve.com.megasoft.cards.opcion.CardsVueltoFront;
import ve.com.megasoft.cards.util.UtilCards;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.opcion.CriptoCompraFront;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.origenDestino.opcion.C2PFront;
import ve.com.megasoft.origenDestino.opcion.LibrePagoFront;
import ve.com.megasoft.origenDestino.opcion.P2CFront;
import ve.com.megasoft.origenDestino.opcion.TransferenciaFront;
import ve.com.megasoft.origenDestino.opcion.ZelleFront;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.forma.DialogoMenuCompraPetro;
import ve.com.megasoft.petro.forma.DialogoMenuVueltoPetro;
import ve.com.megasoft.petro.opcion.PetroFront;
import ve.com.megasoft.petro.opcion.PetroQponFront;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.opcion.PresidentsCompraFront;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoMenuMediosPago;
import ve.com.megasoft.universal.forma.DialogoMenuMediosVuelto;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.AutoConfig;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.UtilUniversal;

/**
 * Base for the universal POS front end. It holds the configuration, the parent frame and the
 * values received from the caller, from which each payment or change option is built.
 */
public abstract class AbstractVPosUniversal {

	private static final Logger log = LogManager.getLogger(AbstractVPosUniversal.class);

	protected ConfiguracionVU configuracion;

	protected GenericFrame parent;
	protected DatosTransaccion datosTxn = new DatosTransaccion();
	/**
	 * Returned unchanged at the end of both flows; failures of an option are reported through the
	 * code and message in datosTxn.
	 */
	protected VposUniversalException exc = null;
	protected final String rutaConf;

	/**
	 * Received values start as empty strings, not null, so the option constructors and the trim
	 * checks get a value even when the caller sets nothing.
	 */
	protected String montoRecibido = "";
	protected String montoDonacionRecibido = "";
	protected String cedulaRecibida = "";
	protected String vtIdRecibido = "";
	protected String tipoMonedaRecibida = "";

	/**
	 * The nested Petro menus overwrite this value, so after a Petro flow it holds the sub-option
	 * chosen rather than the top-level one.
	 */
	private String opcionSeleccionada = "";

	
	/**
	 * Configura los parametros de la caja
	 * 
	 * @throws VposUniversalException
	 */
	public void setConfiguracionCaja(String tienda, String vtId, String id, int seqnum) throws VposUniversalException {
		try {

			log.info("Inicio del procesamiento de configurar la caja");

			// The result is reset before AutoConfig runs so the configuration run starts with no
			// data from an earlier operation.
			datosTxn = new DatosTransaccion();

			AutoConfig opMetodo = new AutoConfig(parent, configuracion, tienda, vtId, id, seqnum);
			procesarMetodoUniversal(opMetodo);

		} finally {
			log.info("Final del procesamiento de configurar la caja");
		}
	}

	/**
	 * Procesamiento de compra con Otros Medios
	 * 
	 * @throws VposUniversalException
	 */
	private VposUniversalException OtrosMediosCompra() throws VposUniversalException {
		try {
			log.info("Inicio del procesamiento de compra con Otros Medios");
			// Each flow starts from an empty result so nothing from an earlier operation is
			// reported with this one.
			datosTxn = new DatosTransaccion();

			DialogoMenuMediosPago dialogo = new DialogoMenuMediosPago(parent, true, this.configuracion,
					"COMPRA_MEDIOS_PAGO");
			// A menu failure is returned as an exception built by armarRespuestaException before
			// any selection is read.
			if (dialogo.getExcMenu() != null)
				return armarRespuestaException(dialogo.getExcMenu().getMessage());

			opcionSeleccionada = dialogo.getOpcionSeleccionada();

			// An empty selection ends the flow with a "B10" exception that is returned, not
			// thrown.
			if (opcionSeleccionada.length() == 0)
				return new VposUniversalException("B10");

			AbstractOpcion procesadorTrx = null;

			try {
				switch (opcionSeleccionada) {
				// Card payment is not processed here: null is returned with datosTxn still empty.
				case "MedioPagoTarjeta":
					return null;
				
				case "MedioPagoBioPago":
					procesadorTrx = new BioPagoCompraFront(parent, this.cedulaRecibida, this.montoRecibido, "",
							this.montoDonacionRecibido, this.vtIdRecibido, "compra");
					procesadorTrx.iniciarProceso();
					break;

				case "MedioPagoC2P":
					// The payment's own configuration is loaded from rutaConf before the option is
					// created; the returned instance is discarded.
					ConfiguracionO2D.getInstance(this.rutaConf);
					procesadorTrx = new C2PFront(parent, configuracion, this.montoRecibido,
							this.montoDonacionRecibido, this.cedulaRecibida, 141,
							this.vtIdRecibido);
					procesadorTrx.iniciarProceso();
					break;

				case "MedioPagoP2C":
					ConfiguracionO2D.getInstance(this.rutaConf);
					procesadorTrx = new P2CFront(parent, configuracion, this.montoRecibido,
							this.montoDonacionRecibido, this.cedulaRecibida, 141,
							this.vtIdRecibido);
					procesadorTrx.iniciarProceso();
					break;

				case "MedioPagoCRYPTO":
					ConfiguracionCripto.getInstance(this.rutaConf);
					procesadorTrx = new CriptoCompraFront(parent, configuracion, this.montoRecibido, this.vtIdRecibido);
					procesadorTrx.iniciarProceso();
					break;

				case "MedioPagoPresidents":
					ConfiguracionPresidents.getInstance(this.rutaConf);
					procesadorTrx = new PresidentsCompraFront(parent, configuracion, this.montoRecibido,
							this.cedulaRecibida, this.vtIdRecibido);
					procesadorTrx.iniciarProceso();
					break;

				case "MedioPagoPrepago":
					ConfiguracionPresidents.getInstance(this.rutaConf);

					// Prepago, LibrePago, Zelle and Transferencia are built without an
					// iniciarProceso call, unlike the other options; only procesar runs for them.
					procesadorTrx = new CardsPrepagoSAFront(parent, configuracion);

					break;

				case "MedioPagoLibrePago":

					ConfiguracionO2D.getInstance(this.rutaConf);

					procesadorTrx = new LibrePagoFront(parent, configuracion, this.montoRecibido,
							this.montoDonacionRecibido, this.cedulaRecibida, 141,
							this.vtIdRecibido);

					break;

				case "MedioPagoZelle":

					ConfiguracionO2D.getInstance(this.rutaConf);

					procesadorTrx = new ZelleFront(parent, configuracion, this.montoRecibido,
							this.montoDonacionRecibido, this.cedulaRecibida, 141,
							this.vtIdRecibido);

					break;

				case "MedioPagoTransferencia":

					ConfiguracionO2D.getInstance(this.rutaConf);

					procesadorTrx = new TransferenciaFront(parent, configuracion, this.montoRecibido,
							this.montoDonacionRecibido, this.cedulaRecibida, 141,
							this.vtIdRecibido);

					break;

				case "MedioPagoPetro":
					ConfiguracionPetro.getInstance(this.rutaConf);

					DialogoMenuCompraPetro dialogoPetro = new DialogoMenuCompraPetro(parent, true, configuracion,
							"PETRO");

					opcionSeleccionada = dialogoPetro.getOpcionSeleccionada();
					switch (opcionSeleccionada) {
					// Pago Petro
					case "MedioPagoPetro":
						procesadorTrx = new PetroFront(parent, configuracion, this.montoRecibido, this.vtIdRecibido);
						procesadorTrx.iniciarProceso();
						break;
					// Pago Petro-Cupon
					case "MedioPagoPetroCupon":
						procesadorTrx = new PetroQponFront(parent, configuracion, this.montoRecibido,
								this.cedulaRecibida, this.vtIdRecibido);
						procesadorTrx.iniciarProceso();
						break;
					default:
					}
					break;
				case "MedioPagoCards":
					// Cards is handled entirely by cardsCompraStandAlone; exc is returned at once
					// and the result copy below is skipped.
					cardsCompraStandAlone();
					return exc;
				default:
					break;
				}

				// procesar runs after the option is built; an error stored in the option is
				// rethrown so the catch records it as a code and message.
				procesadorTrx.procesar();

				if (procesadorTrx.getExcOpcion() != null)
					throw procesadorTrx.getExcOpcion();

				// Options that build their own DatosTransaccion replace datosTxn outright; any
				// other option is copied field by field through the AbstractOpcion getters.
				if (procesadorTrx instanceof BioPagoCompraFront) {
					datosTxn = ((BioPagoCompraFront) procesadorTrx).getDatosTxn();
				} else {
					if (procesadorTrx instanceof C2PFront) {
						datosTxn = ((C2PFront) procesadorTrx).getDatosTransaccion();
					} else if (procesadorTrx instanceof P2CFront) {
						datosTxn = ((P2CFront) procesadorTrx).getDatosTransaccion();
					} else if (procesadorTrx instanceof LibrePagoFront) {
						datosTxn = ((LibrePagoFront) procesadorTrx).getDatosTransaccion();
					} else if (procesadorTrx instanceof CriptoCompraFront) {
						datosTxn = ((CriptoCompraFront) procesadorTrx).getDatosTransaccion();
					} else if (procesadorTrx instanceof PresidentsCompraFront) {
						datosTxn = ((PresidentsCompraFront) procesadorTrx).getDatosTransaccion();
					} else if (procesadorTrx instanceof ZelleFront) {
						datosTxn = ((ZelleFront) procesadorTrx).getDatosTransaccion();
					} else if (procesadorTrx instanceof PetroFront) {
						datosTxn = ((PetroFront) procesadorTrx).getDatosTransaccion();
					} else if (procesadorTrx instanceof PetroQponFront) {
						datosTxn = ((PetroQponFront) procesadorTrx).getDatosTransaccion();
					} else if (procesadorTrx instanceof TransferenciaFront) {
						datosTxn = ((TransferenciaFront) procesadorTrx).getDatosTransaccion();
					} else {
						datosTxn.setCodRespuesta(procesadorTrx.getCodigoRespuesta());
						datosTxn.setMensajeRespuesta(procesadorTrx.getDescripcionRespuesta());
						datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
						datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
						datosTxn.setCopiaVoucher(procesadorTrx.isCopiaVoucher());
						datosTxn.setNumSeq(procesadorTrx.getNumSeq());
						datosTxn.setTerminalVirtual(procesadorTrx.getVtid());
						datosTxn.setNumeroTarjeta(procesadorTrx.getNumeroTarjeta());
						datosTxn.setBin(procesadorTrx.getBinTarjeta());
						datosTxn.setTipoProducto(procesadorTrx.getTipoProducto());
						datosTxn.setCedula(procesadorTrx.getCedula());
						datosTxn.setMontoTransaccion(procesadorTrx.getMonto());
						// The donation amount is read from the static DatosDonacion, not from the
						// option.
						datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
						datosTxn.setTipoCuenta(procesadorTrx.getTipoCuenta());
						datosTxn.setFechaTransaccion(procesadorTrx.getFecha());
						datosTxn.setHoraTransaccion(procesadorTrx.getHora());
						datosTxn.setTipoTarjeta(procesadorTrx.getTipoTarjeta());
						datosTxn.setAuthId(procesadorTrx.getNumeroAutorizacion());
						datosTxn.setNumeroReferencia(procesadorTrx.getNumeroReferencia());
						datosTxn.setNombreAutorizador(procesadorTrx.getNombreAutorizador());
						datosTxn.setCodigoAdquiriente(procesadorTrx.getCodigoAutorizador());
						datosTxn.setTid(procesadorTrx.getTerminal());
						datosTxn.setCodigoAfiliacion(procesadorTrx.getCodigoAfiliacion());
						datosTxn.setNumeroLote(procesadorTrx.getNumeroLote());
						datosTxn.setMontoDivisa(procesadorTrx.getMontoDivisa());
						datosTxn.setTipoMoneda(procesadorTrx.getTipoMoneda());
						datosTxn.setDescrMoneda(procesadorTrx.getDescrMoneda());

					}
				}

			} catch (VposUniversalException e) {
				// PARA EL CASO DE PAGO PETRO
				if (procesadorTrx instanceof PetroFront) {
					// For Petro, a response code already set by the option takes precedence over
					// the exception text; the exception message is translated by detalleRespuesta
					// only when that code is empty.
					if (!((PetroFront) procesadorTrx).getDatosTransaccion().getCodRespuesta().equals("")) {
						datosTxn.setCodRespuesta(((PetroFront) procesadorTrx).getDatosTransaccion().getCodRespuesta());
						datosTxn.setMensajeRespuesta(
								((PetroFront) procesadorTrx).getDatosTransaccion().getMensajeRespuesta());
					} else {
						RespuestaError respError = UtilUniversal.detalleRespuesta(e.getMessage().trim());
						datosTxn.setCodRespuesta(respError.getCodigo());
						datosTxn.setMensajeRespuesta(respError.getDescripcion());
					}

				} else {
					// Failures raised inside the option block do not leave the method; the trimmed
					// message is turned into a code and description in datosTxn.
					RespuestaError respError = UtilUniversal.detalleRespuesta(e.getMessage().trim());
					datosTxn.setCodRespuesta(respError.getCodigo());
					datosTxn.setMensajeRespuesta(respError.getDescripcion());
				}
			}
		} finally {
			log.info("Final del procesamiento de compra con Biopago");
		}
		return exc;
	}

	/**
	 * Procesamiento de vuelto con Otros Medios
	 * 
	 * @throws VposUniversalException
	 */
	private VposUniversalException OtrosMediosVueltos(boolean indicaSA) throws VposUniversalException {
		// Change flow. It follows the purchase flow; indicaSA marks stand-alone mode, in which the
		// cards option collects its data through DialogoVueltoSA.
		try {
			log.info("Inicio del procesamiento de vuelto con Otros Medios");
			datosTxn = new DatosTransaccion();

			DialogoMenuMediosVuelto dialogo = new DialogoMenuMediosVuelto(parent, true, this.configuracion,
					"C@MBIO_MEDIO_PAGO");

			if (dialogo.getExcMenu() != null)
				return armarRespuestaException(dialogo.getExcMenu().getMessage());

			opcionSeleccionada = dialogo.getOpcionSeleccionada();

			if (opcionSeleccionada.length() == 0)
				return new VposUniversalException("B10");

			AbstractOpcion procesadorTrx = null;

			try {
				switch (opcionSeleccionada) {
				case "MedioC@mbioPagoMovil":
					log.info("Inicio del procesamiento de Cambio PAGOMOVIL");
					ConfiguracionCambio.getInstance(this.rutaConf);
					procesadorTrx = new PagoMovilVueltoFront(parent, this.configuracion, this.montoRecibido,
							this.montoDonacionRecibido, this.cedulaRecibida, this.tipoMonedaRecibida,
							142, this.vtIdRecibido);
					procesadorTrx.iniciarProceso();
					break;
				case "MedioC@mbioPetro":
					log.info("Inicio del procesamiento de Cambio PETRO");
					DialogoMenuVueltoPetro dialogoPetro = new DialogoMenuVueltoPetro(parent, true, configuracion,
							"PETRO_VUELTO");
					opcionSeleccionada = dialogoPetro.getOpcionSeleccionada();
					switch (opcionSeleccionada) {
					// Pago Petro
					case "MedioC@mbioPetro":
						ConfiguracionCambio.getInstance(this.rutaConf);
						procesadorTrx = new PetroFrontVuelto(parent, this.configuracion, this.montoRecibido,
								this.cedulaRecibida, this.vtIdRecibido);
						procesadorTrx.iniciarProceso();
						break;
					// Pago Petro-Cupon
					case "MedioC@mbioPetroCupon":
						ConfiguracionCambio.getInstance(this.rutaConf);
						procesadorTrx = new CambioPetroQponFront(parent, this.configuracion, this.montoRecibido,
								this.montoDonacionRecibido, this.cedulaRecibida, this.tipoMonedaRecibida,
								142, this.vtIdRecibido);
						procesadorTrx.iniciarProceso();
						break;
					default:
					}
					break;
				case "MedioC@mbioCards":
					log.info("Inicio del procesamiento de Cambio Cards");
					// The cards configuration is built from ConfiguracionVU's route rather than
					// from rutaConf as the other options are.
					new ConfiguracionCards(ConfiguracionVU.getRutaConf());
					ConfiguracionCards.getCardsConf();
					String numeroTarjeta = "";
					String fechaVcmto = "";
					// In stand-alone mode the ID comes from the dialog and the currency is
					// cleared, so the currency rule below is not applied to this mode.
					if (indicaSA) {
						DatosCards datosCards = new DatosCards();
						DialogoVueltoSA dialogoSA = new DialogoVueltoSA(parent, configuracion, datosCards,
								cedulaRecibida);
						dialogoSA.getDatosCards();
						cedulaRecibida = datosCards.getCedulaIdentidad();
						tipoMonedaRecibida = "";

					}

					// An empty or null ID fails with "CDC"; outside stand-alone mode an empty
					// currency fails with "CDR". Both are thrown into the catch below and end up
					// as a code and message in datosTxn.
					if (cedulaRecibida != null && cedulaRecibida.trim().length() != 0) {
						if ((tipoMonedaRecibida == null || tipoMonedaRecibida.trim().length() == 0) && !indicaSA)
							throw new VposUniversalException(buscarTextoError("CDR"));
						else {
							// The card number is derived from the ID by UtilCards; fechaVcmto is
							// still empty at this point, so the expiry written is always "9912".
							numeroTarjeta = UtilCards.generarNumeroTarjeta(cedulaRecibida);
							if (fechaVcmto == null || fechaVcmto.trim().length() == 0)
								fechaVcmto = "9912";
							// These fields are written into datosTxn itself, which is then handed
							// to CardsVueltoFront; this option is built without an iniciarProceso
							// call.
							this.datosTxn.setCedula(cedulaRecibida);
							this.datosTxn.setTerminalVirtual(vtIdRecibido);
							this.datosTxn.setMontoTransaccion(montoRecibido);
							this.datosTxn.setTipoMoneda(tipoMonedaRecibida);
							this.datosTxn.setNumeroTarjeta(numeroTarjeta);
							this.datosTxn.setFechaExpiracion(fechaVcmto);

							procesadorTrx = new CardsVueltoFront(parent, configuracion, datosTxn, "tDesmaterializada",
									indicaSA);
						}
					} else {
						throw new VposUniversalException(buscarTextoError("CDC"));
					}

					break;
				case "MedioC@mbioOtros":
					log.info("Inicio del procesamiento de Cambio Otros C@mbio");
					ConfiguracionCambio.getInstance(this.rutaConf);
					// This option is the only one in the change flow that is built without
					// vtIdRecibido.
					procesadorTrx = new PagoMovilVueltoPrivadoFront(parent, this.configuracion, this.montoRecibido,
							this.montoDonacionRecibido, this.cedulaRecibida, this.tipoMonedaRecibida,
							143);
					procesadorTrx.iniciarProceso();
					break;
				default:
					break;
				}

				procesadorTrx.procesar();

				if (procesadorTrx.getExcOpcion() != null)
					throw procesadorTrx.getExcOpcion();

				// Same copy rule as in the purchase flow; the field-by-field fallback here does
				// not copy the currency fields.
				if (procesadorTrx instanceof CardsVueltoFront) {
					datosTxn = ((CardsVueltoFront) procesadorTrx).getDatosTransaccion();
				} else {
					if (procesadorTrx instanceof PagoMovilVueltoFront) {
						datosTxn = ((PagoMovilVueltoFront) procesadorTrx).getDatosTransaccion();
					} else if (procesadorTrx instanceof PagoMovilVueltoPrivadoFront) {
						datosTxn = ((PagoMovilVueltoPrivadoFront) procesadorTrx).getDatosTransaccion();
					} else if (procesadorTrx instanceof CambioPetroQponFront) {
						datosTxn = ((CambioPetroQponFront) procesadorTrx).getDatosTransaccion();
					} else if (procesadorTrx instanceof PetroFrontVuelto) {
						datosTxn = ((PetroFrontVuelto) procesadorTrx).getDatosTransaccion();
					} else {

						datosTxn.setCodRespuesta(procesadorTrx.getCodigoRespuesta());
						datosTxn.setMensajeRespuesta(procesadorTrx.getDescripcionRespuesta());
						datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
						datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
						datosTxn.setCopiaVoucher(procesadorTrx.isCopiaVoucher());
						datosTxn.setNumSeq(procesadorTrx.getNumSeq());
						datosTxn.setTerminalVirtual(procesadorTrx.getVtid());
						datosTxn.setNumeroTarjeta(procesadorTrx.getNumeroTarjeta());
						datosTxn.setBin(procesadorTrx.getBinTarjeta());
						datosTxn.setTipoProducto(procesadorTrx.getTipoProducto());
						datosTxn.setCedula(procesadorTrx.getCedula());
						datosTxn.setMontoTransaccion(procesadorTrx.getMonto());
						datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
						datosTxn.setTipoCuenta(procesadorTrx.getTipoCuenta());
						datosTxn.setFechaTransaccion(procesadorTrx.getFecha());
						datosTxn.setHoraTransaccion(procesadorTrx.getHora());
						datosTxn.setTipoTarjeta(procesadorTrx.getTipoTarjeta());
						datosTxn.setAuthId(procesadorTrx.getNumeroAutorizacion());
						datosTxn.setNumeroReferencia(procesadorTrx.getNumeroReferencia());
						datosTxn.setNombreAutorizador(procesadorTrx.getNombreAutorizador());
						datosTxn.setCodigoAdquiriente(procesadorTrx.getCodigoAutorizador());
						datosTxn.setTid(procesadorTrx.getTerminal());
						datosTxn.setCodigoAfiliacion(procesadorTrx.getCodigoAfiliacion());
						datosTxn.setNumeroLote(procesadorTrx.getNumeroLote());
					}
				}

			} catch (VposUniversalException e) {

				// Change options have no special case for an existing response code; every failure
				// uses the exception text.
				RespuestaError respError = UtilUniversal.detalleRespuesta(e.getMessage().trim());
				datosTxn.setCodRespuesta(respError.getCodigo());
				datosTxn.setMensajeRespuesta(respError.getDescripcion());
			}
		} finally {
			log.info("Final del procesamiento de vuelto con Otros Medios");
		}
		return exc;
	}

	public ConfiguracionVU getConfiguracion() {
		return configuracion;
	}

	public void setConfiguracion(ConfiguracionVU configuracion) {
		this.configuracion = configuracion;
	}
}
