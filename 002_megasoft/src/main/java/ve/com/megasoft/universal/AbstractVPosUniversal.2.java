package ve.com.megasoft.universal;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.olbvpos.interfaces.ServiciosOLBCierre;
import ve.com.megasoft.olbvpos.interfaces.ServiciosOLBCompra;
import ve.com.megasoft.olbvpos.interfaces.ServiciosOLBConfiguracion;
import ve.com.megasoft.olbvpos.interfaces.ServiciosOLBPago;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.opcion.ConsultaFront;
import ve.com.megasoft.universal.opcion.ConsumoAjuste;
import ve.com.megasoft.universal.opcion.Devolucion;
import ve.com.megasoft.universal.opcion.OperacionesManualesFront;
import ve.com.megasoft.universal.opcion.PagoOtrosMediosFront;
import ve.com.megasoft.universal.opcion.PreautorizacionCompletitud;
import ve.com.megasoft.universal.opcion.Reverso;
import ve.com.megasoft.universal.opcion.Tarjeta;
import ve.com.megasoft.universal.opcion.TecladoAbierto;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * This is the base for the front-end operations. Each public operation starts a new
 * DatosTransaccion, leaves its result in datosTxn for the caller, and reports failures as
 * VposUniversalException.
 */
public abstract class AbstractVPosUniversal {
	private static final Logger log = LogManager.getLogger(AbstractVPosUniversal.class);
	protected ConfiguracionVU configuracion;
	protected GenericFrame parent;
	/**
	 * This is replaced by a new VPosInterna on every card-stripe read. It holds the reader state
	 * of the last read only.
	 */
	VPosInterna  vpos=null;
	protected DatosTransaccion datosTxn = new DatosTransaccion();
	/**
	 * This holds the result of the last amount validation. Null means the amounts were accepted.
	 */
	protected VposUniversalException exc = null;
	/**
	 * This is the configuration path used to build VPosInterna, to locate the last-transaction
	 * file and to process reversals.
	 */
	protected final String rutaConf ;
	protected String montoRecibido = "";
	protected String montoDonacionRecibido = "";
	protected String cedulaRecibida = "";
	protected String vtIdRecibido = "";

	/**
	 * Method compraServicioStansAlone.
	 * 
	 * @throws VposUniversalException
	 */
	public void compraServicioStansAlone() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de trx de compra mas servicios OLBPos");
			boolean codRet = false;
			ServiciosOLBCompra opcion = null;
			try {
				// datosTxn is reset before the operation, so a failure never leaves data from a
				// previous transaction visible.
				this.datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBCompra(this.parent, this.configuracion,
												this.montoRecibido,
												this.cedulaRecibida,
												"");
				codRet = opcion.procesar();
			} catch (final VposUniversalException e) {
				log.error(e);
				throw armarRespuestaException(e.getMessage());
			}
			// A false result turns the option's own error message into the thrown exception.
			// datosTxn is taken from the option only on success.
			if (!codRet) {
				String mensaje = opcion.getExcOLBP().getMessage();
				// An empty message is replaced by "B10", so armarRespuestaException always
				// receives a non-empty code.
				if (mensaje.length() == 0) {
					mensaje = "B10";
				}
				throw armarRespuestaException(mensaje);
			}
			this.datosTxn = opcion.getDatosTxn();
		} finally {
			log.info("Final de procesamiento de trx de compra mas servicios OLBPos");
		}
	}
	
	public void compraServicio(String monto, String cedula, String vtId, String montoDonacion) throws VposUniversalException {
		// The donation purchase runs only while DatosDonacion reports its options active. The
		// two-argument servicio requires the opposite.
		if (!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		// This runs only after the active-options check passes and before any amount validation.
		// It therefore runs even when the amounts are then rejected.
		DatosDonacion.inicializarOpcionesActivas();
		
		this.cedulaRecibida = cedula;
		this.montoRecibido = monto;
		
		this.exc = validarMontoRecibido();
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		} 
		
		// The donation amount is normalised by Conversion.formatMontoEntero before validation. The
		// three-argument servicio stores its donation amount exactly as received.
		this.montoDonacionRecibido = Conversion.formatMontoEntero(montoDonacion);
		
		this.exc = validarMontoDonacionRecibido();
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		
		this.vtIdRecibido = vtId;
		
		try {
			log.info("Inicio de procesamiento de trx de compra mas servicios OLBPos");
			boolean codRet = false;
			ServiciosOLBCompra opcion = null;
			try {
				this.datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBCompra(this.parent, this.configuracion,
												this.montoRecibido, this.montoDonacionRecibido,
												this.cedulaRecibida, this.vtIdRecibido);
				codRet = opcion.procesar();
			} catch (final VposUniversalException e) {
				log.error(e);
				throw armarRespuestaException(e.getMessage());
			}
			if (!codRet) {
				String mensaje = opcion.getExcOLBP().getMessage();
				if (mensaje.length() == 0) {
					mensaje = "B10";
				}
				throw armarRespuestaException(mensaje);
			}
			this.datosTxn = opcion.getDatosTxn();
		} finally {
			log.info("Final de procesamiento de trx de compra mas servicios OLBPos");
		}
	}

	/**
	 * Method servicio.
	 * 
	 * @param cedula String
	 * @throws VposUniversalException
	 */
	public void servicio(final String cedula) throws VposUniversalException {
		// The one-argument overload sends an empty terminal id.
		this.servicio(cedula, "");
	}

	/**
	 * Method servicio.
	 * 
	 * @param cedula String
	 * @param vtId String
	 * @throws VposUniversalException
	 */
	public void servicio(final String cedula, final String vtId) throws VposUniversalException {
		
		// The plain service payment is refused while donation options are active. Those requests
		// must go through the overload that takes montoDonacion.
		if (DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		try {
			log.info("Inicio de procesamiento de trx de pago de servicios OLBPos");
			this.cedulaRecibida = cedula;
			// The amount is cleared so that validations or builders reading montoRecibido do not
			// see a value left by an earlier operation.
			this.montoRecibido = "";
			this.vtIdRecibido = vtId;
			boolean codRet = false;
			ServiciosOLBPago opcion = null;
			try {
				this.datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBPago(this.parent, this.configuracion,
											  this.cedulaRecibida, this.vtIdRecibido);
				codRet = opcion.procesar();
			} catch (final VposUniversalException e) {
				log.error(e);
				throw armarRespuestaException(e.getMessage());
			}
			if (!codRet) {
				String mensaje = opcion.getExcOLBP().getMessage();
				if (mensaje.length() == 0) {
					mensaje = "B10";
				}
				throw armarRespuestaException(mensaje);
			}
			this.datosTxn = opcion.getDatosTxn();
		} finally {
			log.info("Final de procesamiento de trx de  pago de servicios OLBPos");
		}
	}
	
	public void servicio(String cedula, String vtId, String montoDonacion) throws VposUniversalException {
		if(!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		try {
			log.info("Inicio de procesamiento de trx de pago de servicios OLBPos");
			this.cedulaRecibida = cedula;
			this.montoRecibido = "";
			// The donation amount is kept as received and validated before the terminal id is
			// stored.
			this.montoDonacionRecibido = montoDonacion;
			
			this.exc = validarMontoDonacionRecibido();
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			
			this.vtIdRecibido = vtId;
			boolean codRet = false;
			ServiciosOLBPago opcion = null;
			try {
				this.datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBPago(this.parent, this.configuracion,
											  this.montoDonacionRecibido, this.cedulaRecibida, vtId);
				codRet = opcion.procesar();
			} catch (final VposUniversalException e) {
				log.error(e);
				throw armarRespuestaException(e.getMessage());
			}
			if (!codRet) {
				String mensaje = opcion.getExcOLBP().getMessage();
				if (mensaje.length() == 0) {
					mensaje = "B10";
				}
				throw armarRespuestaException(mensaje);
			}
			this.datosTxn = opcion.getDatosTxn();
		} finally {
			log.info("Final de procesamiento de trx de compra mas servicios OLBPos");
		}
	}
	
	public void servicioStandAlone() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de trx de pago de servicios OLBPos");
			boolean codRet = false;
			ServiciosOLBPago opcion = null;
			try {
				this.datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBPago(this.parent, this.configuracion,
											  "","");
				codRet = opcion.procesar();
			} catch (final VposUniversalException e) {
				log.error(e);
				throw armarRespuestaException(e.getMessage());
			}
			if (!codRet) {
				String mensaje = opcion.getExcOLBP().getMessage();
				if (mensaje.length() == 0) {
					mensaje = "B10";
				}
				throw armarRespuestaException(mensaje);
			}
			this.datosTxn = opcion.getDatosTxn();
		} finally {
			log.info("Final de procesamiento de trx de  pago de servicios OLBPos");
		}
	}

	/**
	 * Method configuracionOLB.
	 * 
	 * @throws VposUniversalException
	 */
	public void configuracionOLB() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de la configuracion de servicios OLBPos");
			boolean codRet = false;
			ServiciosOLBConfiguracion opcion = null;
			try {
				this.datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBConfiguracion(this.parent, this.configuracion);
				codRet = opcion.procesar();
			} catch (final VposUniversalException e) {
				log.error(e);
				throw armarRespuestaException(e.getMessage());
			}
			if (!codRet) {
				String mensaje = opcion.getExcOLBP().getMessage();
				if (mensaje.length() == 0) {
					mensaje = "B10";
				}
				throw armarRespuestaException(mensaje);
			}
			this.datosTxn = opcion.getDatosTxn();
		} finally {
			log.info("Final de procesamiento de la configuracion de servicios OLBPos");
		}
	}

	/**
	 * Method cierreOLB.
	 * 
	 * @throws VposUniversalException
	 */
	public void cierreOLB() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento del cierre de servicios OLBPos");
			boolean codRet = false;
			ServiciosOLBCierre opcion = null;
			try {
				this.datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBCierre(this.parent, this.configuracion,
											    "");
				codRet = opcion.procesar();
			} catch (final VposUniversalException e) {
				log.error(opcion.getExcOLBP().getMessage());
			}
			if (!codRet) {
				String mensaje = opcion.getExcOLBP().getMessage();
				// An empty message is replaced by "B10", so detalleRespuesta and the length test
				// always get a non-empty code.
				if (mensaje.length() == 0) {
					mensaje = "B10";
				}
				final RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
				this.datosTxn.setCodRespuesta(respError.getCodigo());
				this.datosTxn.setMensajeRespuesta(respError.getDescripcion());
				// Los codigos cortos se devuelven con su descripcion; los largos tal cual
				if(mensaje.length() < 6) {
					throw new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
				} else {
					throw new VposUniversalException(mensaje);
				}
			
			}
			this.datosTxn = opcion.getDatosTxn();
		} finally {
			log.info("Final de procesamiento del cierre de servicios OLBPos");
		}
	}

	/**
	 * Method compraModoCliente.
	 *
	 * @param pCedCliente Datos Ced del Cliente
	 * @param pFecExpiracion Fecha de expiracion de la tarjeta ligada al Numero de Tarjeta
	 * @param pNumeroTarjeta Numero de la Tajeta para Compra sin Tarjeta
	 * @param pMontoCompra Monto de la Compra
	 * @param pNroSeqApp Número de Secuencia Asociada a la Aplicación
	 * @throws VposUniversalException
	 */
	public void compraModoCliente(
	final String pCedCliente, final String pFecExpiracion, final String pNumeroTarjeta, final String pMontoCompra, final int pNroSeqApp)
	throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de una Compra modo VPos");
			
			this.montoRecibido = pMontoCompra;
			
			// The amount is validated before the mode dialog is shown, so an invalid amount never
			// opens it.
			this.exc = validarMontoRecibido();
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			
			Tarjeta opMetodo = null;
			TecladoAbierto opTecladoAbierto = null;
			
			this.datosTxn = new DatosTransaccion();
			final String[] selectionValues = { "Modo Swipe", "Modo Teclado Abierto" };
			final String initialSelection = "Modo Swipe";
			final String selection = (String) OwnOptionPane.showInputDialog(this.parent,
													 "Seleccione el Tipo de Compra a realizar:", "Opciones de Compra",
													 JOptionPane.QUESTION_MESSAGE, null, selectionValues, initialSelection);
			// If the dialog is cancelled (null), no operation runs and datosTxn stays the empty
			// instance created above. The expiry date and card number are used only in open
			// keyboard mode.
			if ((selection != null) && (selection.equals("Modo Swipe"))) {
				opMetodo = new Tarjeta(this.parent, this.configuracion,montoRecibido, pCedCliente, "", "");
				procesarMetodoUniversal(opMetodo);
				
			} else if((selection != null) && (selection.equals("Modo Teclado Abierto"))) {
				opTecladoAbierto = new TecladoAbierto(this.parent, this.configuracion,
								pMontoCompra, pCedCliente, pFecExpiracion, pNumeroTarjeta);
				procesarMetodoUniversal(opTecladoAbierto);
			}
			
		} finally {
			log.info("Final de procesamiento de una Compra modo VPos");
		}
	}
	

	/**
	 * Method consultas.
	 *
	 * @param pMonto Monto de la Compra
	 * @param pCedCliente Datos Ced del Cliente
	 * @throws VposUniversalException
	 */
	public void consultas(final String pMonto, final String pCedCliente) throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de consultas ");
			this.datosTxn = new DatosTransaccion();
			final ConsultaFront opMetodo = new ConsultaFront(this.parent, this.configuracion, pMonto, pCedCliente);
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final de procesamiento deconsultas");
		}
	}

	/**
	 * Method consultaUltimaTransaccionProcesada.
	 *
	 * @throws VposUniversalException
	 */
	public void consultaUltimaTransaccionProcesada(String vtId) throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de consulta de la Ultima Transaccion Procesada ");
			this.datosTxn = new DatosTransaccion();
			
			// The last transaction is read from a ".ultTxn.txt" file beside the control file
			// derived from rutaConf. Only its first line is used.
			final String file = VPosInterna.getControlFilePath(rutaConf) + ".ultTxn.txt";
			// "-99" stays as the transaction type whenever no record is found or the file cannot
			// be read.
			this.datosTxn.setTipoTransaccion("-99");
			
			if (UtilFile.existeArchivo(file)) {
				try {
					BufferedReader inReader = new BufferedReader(new FileReader(file));
					final String registro = inReader.readLine();
					inReader.close();
					// An empty file is answered like a missing one, with "AK" and "TRANSACCION NO
					// REGISTRADA". A read failure gives "AL".
					if (registro == null) {
						this.datosTxn.setCodRespuesta("AK");
						this.datosTxn.setMensajeRespuesta("TRANSACCION NO REGISTRADA");
					}
					else {
						this.datosTxn.setTipoTransaccion(Util.tagMessage(registro, "1"));
						this.datosTxn.setCodRespuesta(Util.tagMessage(registro, "2"));
						this.datosTxn.setMensajeRespuesta(Util.tagMessage(registro, "3"));
						this.datosTxn.setNombreAutorizador(Util.tagMessage(registro, "4"));
						// Tag "5" must be an integer. A non-numeric value throws
						// NumberFormatException, which none of these catch blocks handles.
						String s = Util.tagMessage(registro, "5");
						this.datosTxn.setNumSeq(Integer.parseInt(s));
						this.datosTxn.setAuthId(Util.tagMessage(registro, "7"));
					}
				} catch (final FileNotFoundException e) {
					this.datosTxn.setCodRespuesta("AK");
					this.datosTxn.setMensajeRespuesta("TRANSACCION NO REGISTRADA");
				} catch (final IOException e) {
					this.datosTxn.setCodRespuesta("AL");
					this.datosTxn.setMensajeRespuesta("ERROR CONSULTANDO ULTIMA TRANSACCION PROCESADA");
				}
			}
			else {
				this.datosTxn.setCodRespuesta("AK");
				this.datosTxn.setMensajeRespuesta("TRANSACCION NO REGISTRADA");
			}
			
		} finally {
			log.info("Final de procesamiento de consulta de la Ultima Transaccion Procesada ");
		}
	}

	

	/**
	 * Method consumoAjuste.
	 *
	 * @param pMonto Monto de la operacion
	 * @param pCedCliente Datos Ced del Cliente
	 * @throws VposUniversalException
	 */
	public void consumoAjuste(final String pMonto, final String pCedCliente) throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de consumos o ajustes");
			
			this.montoRecibido = pMonto;
			
			this.exc = validarMontoRecibido();
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			
			this.datosTxn = new DatosTransaccion();
			final ConsumoAjuste opMetodo = new ConsumoAjuste(this.parent, this.configuracion, pMonto, pCedCliente);
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final de procesamiento de consumos o ajustes");
		}
	}

	/**
	 * Method consumoAjuste.
	 *
	 * @param pMontoConsumo Monto del consumo
	 * @param pMontoAjuste Monto del ajuste
	 * @param pCedCliente Datos Ced del Cliente
	 * @throws VposUniversalException
	 */
	public void consumoAjuste(final String pMontoConsumo, final String pMontoAjuste, final String pCedCliente) throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de consumos o ajustes");
			
			this.exc = validarMontosConsumoAjuste(pMontoConsumo, pMontoAjuste);
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			
			this.datosTxn = new DatosTransaccion();
			// The amount passed is the montoRecibido field, not either argument. The arguments are
			// only checked by validarMontosConsumoAjuste.
			final ConsumoAjuste opMetodo = new ConsumoAjuste(this.parent, this.configuracion, montoRecibido, pCedCliente);
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final de procesamiento de consumos o ajustes");
		}
	}

	
	/**
	 * Method consumoAjusteStandAlone.
	 *
	 * 
	 * @throws VposUniversalException
	 */
	public void consumoAjusteStandAlone() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de consumos o ajustes");
			
			
			this.datosTxn = new DatosTransaccion();
			// Standalone mode passes empty amount and identification, and no amount is validated.
			final ConsumoAjuste opMetodo = new ConsumoAjuste(this.parent, this.configuracion, "", "");
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final de procesamiento de consumos o ajustes");
		}
	}
	
	
	/**
	 * Method devolucion.
	 *
	 * @param pMonto Monto de la operacion
	 * @param pCedCliente Datos Ced del Cliente
	 * @throws VposUniversalException
	 */
	public void devolucion(final String pMonto, final String pCedCliente) throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de devoluciones");
			this.datosTxn = new DatosTransaccion();
			final Devolucion opMetodo = new Devolucion(this.parent, this.configuracion, pMonto, pCedCliente);
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final de procesamiento de devoluciones");
		}
	}

	/**
	 * Method obtenerDatosDeLaBanda.
	 * @throws VposUniversalException
	 */
	public void obtenerDatosDeLaBanda() throws VposUniversalException {
		try {
			log.info("Inicio de obtener datos de la Banda de una Tarjeta");
			try {
				this.datosTxn = new DatosTransaccion();
				this.vpos = new VPosInterna(this.rutaConf);
				this.vpos.obtenerDatosDeLaTarjeta();
			} catch (final Exception e) {
				throw new VposUniversalException(e.getMessage());
			}
			this.datosTxn.setCodRespuesta(this.vpos.getCodRespuesta());
			this.datosTxn.setMensajeRespuesta(this.vpos.getMensajeRespuesta());
			// This variant always returns the number as given by getNumeroTarjeta, with no BIN
			// check.
			this.datosTxn.setNumeroTarjeta(this.vpos.getNumeroTarjeta());
		} finally {
			log.info("Final de obtener datos de la Banda de una Tarjeta");
		}
	}

	/**
	 * Method obtenerDatosDeLaBanda no enmascarado.
	 * @throws VposUniversalException
	 */
	public void obtenerDatosDeLaBandaNoEnmascarado() throws VposUniversalException {
		try {
			log.info("Inicio de obtener datos de la Banda de una Tarjeta no enmascarados");
			try {
				this.datosTxn = new DatosTransaccion();
				this.vpos = new VPosInterna(this.rutaConf);
				this.vpos.obtenerDatosDeLaTarjeta();
			} catch (final Exception e) {
				throw new VposUniversalException(e.getMessage());
			}
			this.datosTxn.setCodRespuesta(this.vpos.getCodRespuesta());
			this.datosTxn.setMensajeRespuesta(this.vpos.getMensajeRespuesta());
			// With fewer than 6 characters in the card number, only the response code and message
			// are returned and no number is set.
			if (this.vpos.getNumeroTarjeta().length() < 6) {
				return;
			}
			
			// The first 6 characters are used as the BIN prefix, for example "457173" from
			// "4571731234567890". The unmasked number is returned only when that prefix is in the
			// CINESUNIDOS list or the special giftcard list. Otherwise the number stays unset.
			final String nroTH = this.vpos.getNumeroTarjeta().substring(0, 6);
			boolean existe = this.configuracion.getBinCINESUNIDOS(nroTH);
			if (!existe) {
				existe = this.configuracion.getBinGiftcardEspeciales(nroTH);
			}
			if (existe) {
				this.datosTxn.setNumeroTarjeta(this.vpos.getNumeroTarjetaNoEnmascarado());
			}
		} finally {
			log.info("Final de obtener datos de la Banda de una Tarjeta no enmascarados");
		}
	}

	/**
	 * Method getDatosGiftcard.
	 * @throws VposUniversalException
	 */
	public void getDatosGiftcard() throws VposUniversalException {
		try {
			log.info("Inicio de obtener datos de la Banda de una Tarjeta Giftcard");
			this.datosTxn = new DatosTransaccion();
			try {
				this.vpos = new VPosInterna(this.rutaConf);
				this.vpos.obtenerDatosDeLaTarjeta();
			} catch (final Exception e) {
				throw new VposUniversalException(e.getMessage());
			}
			this.datosTxn.setCodRespuesta(this.vpos.getCodRespuesta());
			this.datosTxn.setMensajeRespuesta(this.vpos.getMensajeRespuesta());
			if (this.vpos.getNumeroTarjeta().length() < 6) {
				return;
			}
			final String nroTH = this.vpos.getNumeroTarjeta().substring(0, 6);
			// Unlike obtenerDatosDeLaBandaNoEnmascarado, only the CINESUNIDOS list is consulted
			// here.
			boolean existe = this.configuracion.getBinCINESUNIDOS(nroTH);
			if (existe) {
				this.datosTxn.setNumeroTarjeta(this.vpos.getNumeroTarjetaNoEnmascarado());
			}
		} finally {
			log.info("Final de obtener datos de la Banda de una Tarjeta Giftcard");
		}

	}

	/**
	 * Method operacionesManuales.
	 *
	 * @param pMonto Monto de la operacion
	 * @param pCedCliente Datos Ced del Cliente
	 * @throws VposUniversalException
	 */
	public void operacionesManuales(final String pMonto, final String pCedCliente) throws VposUniversalException {
		try {
			log.info("Inicio de ejecutar operaciones manuales");
			this.datosTxn = new DatosTransaccion();
			final OperacionesManualesFront opMetodo = new OperacionesManualesFront(this.parent, this.configuracion, pMonto, pCedCliente);
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final de ejecutar operaciones manuales");
		}
	}

	/**
	 * Method pagoOtrosMedios.
	 *
	 * @param pMonto Monto de la operacion
	 * @param pCedCliente Datos Ced del Cliente
	 * @throws VposUniversalException
	 */
	public void pagoOtrosMedios(final String pMonto, final String pCedCliente) throws VposUniversalException {
		try {
			log.info("Inicio de ejecutar pagos otros medios");
			this.datosTxn = new DatosTransaccion();
			final PagoOtrosMediosFront opMetodo = new PagoOtrosMediosFront(this.parent, this.configuracion, pMonto, pCedCliente, this.datosTxn.getTipoPago(),
					this.datosTxn.getNumeroReferencia(), this.datosTxn.getTerminalVirtual());
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final de ejecutar pagos otros medios");
		}
	}

	/**
	 * Method pagoOtrosMedios.
	 * @param vtId String
	 * @param pMonto String
	 * @param pCedCliente String
	 * @param referencia String
	 * @param tipoPago String
	 * @throws VposUniversalException
	 */
	public void pagoOtrosMedios(final String vtId, final String pMonto, final String pCedCliente, 
			final String referencia, final String tipoPago) throws VposUniversalException {
		this.datosTxn = new DatosTransaccion();
		this.datosTxn.setNumeroReferencia(referencia);
		this.datosTxn.setTipoPago(tipoPago);
		this.datosTxn.setTerminalVirtual(vtId);
		this.pagoOtrosMedios(pMonto, pCedCliente);
	}

	/**
	 * Method preautorizacionCompletitud.
	 *
	 * @param pMonto Monto de la operacion
	 * @param pCedCliente Datos Ced del Cliente
	 * @throws VposUniversalException
	 */
	public void preautorizacionCompletitud(final String pMonto, final String pCedCliente) throws VposUniversalException {
		try {
			log.info("Inicio de ejecutar preautorizaciones");
			this.datosTxn = new DatosTransaccion();
			final PreautorizacionCompletitud opMetodo = new PreautorizacionCompletitud(this.parent, this.configuracion, pMonto, pCedCliente);
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final de ejecutar preautorizaciones");
		}
	}

	/**
	 * Method precierre.
	 *
	 * @throws VposUniversalException
	 */
	public abstract void precierre() throws VposUniversalException;

	/**
	 * Method Precierre de Standalone.
	 *
	 * @throws VposUniversalException
	 */
	public void precierreStandAlone() throws VposUniversalException {
	}
	
	/**
	 * Method precierre.
	 * 
	 * @param vtId String
	 * @throws VposUniversalException
	 */
	public abstract void precierre(final String vtId) throws VposUniversalException;

	public void reverso(final int numeroSecuencia, final String vtId) throws VposUniversalException {
		try {
			log.info("Inicio del procesamiento de reversos");
			this.datosTxn = new DatosTransaccion();
			// The sequence number is sent as its decimal text, for example 42 becomes "42". The
			// configuration path is passed so the reversal can use it.
			final Reverso opMetodo = new Reverso(this.parent, this.configuracion, this.rutaConf, vtId, Integer.toString(numeroSecuencia));
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final del procesamiento de reversos");
		}
	}

}
