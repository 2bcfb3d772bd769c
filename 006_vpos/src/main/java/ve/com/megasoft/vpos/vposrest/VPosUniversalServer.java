/*
 * Exposes one shared object through which a caller runs payment operations such as card, cheque
 * and open-keyboard purchases, cash advances, voids, closes, OLB service payments and change
 * ("vuelto") payouts, and then reads the outcome through many getters. Each public operation
 * stores its inputs in fields, validates amounts, builds an AbstractOpcion or OLB service object
 * and runs it, mostly through procesarMetodoUniversal and enviarTxn, which copy the option's
 * results into datosTxn. Errors are mapped by UtilUniversal.detalleRespuesta into a code and a
 * description in datosTxn and rethrown as VposUniversalException. The getters only read datosTxn,
 * so call them after an operation and before the next one replaces it.
 */
package ve.com.megasoft.vpos.vposrest;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Map;

import javax.swing.plaf.metal.MetalTheme;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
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
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.opcion.CriptoCompraFront;
import ve.com.megasoft.olbvpos.interfaces.ServiciosOLBCierre;
import ve.com.megasoft.olbvpos.interfaces.ServiciosOLBCompra;
import ve.com.megasoft.olbvpos.interfaces.ServiciosOLBConfiguracion;
import ve.com.megasoft.olbvpos.interfaces.ServiciosOLBPago;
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
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoMenuMediosPago;
import ve.com.megasoft.universal.forma.DialogoMenuMediosVuelto;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.AnulacionIFront;
import ve.com.megasoft.universal.opcion.AutoConfig;
import ve.com.megasoft.universal.opcion.CargaLlavesPublicasEMVFront;
import ve.com.megasoft.universal.opcion.CashbackFront;
import ve.com.megasoft.universal.opcion.CashbackIntegrado;
import ve.com.megasoft.universal.opcion.Cheque;
import ve.com.megasoft.universal.opcion.CierreCajaFront;
import ve.com.megasoft.universal.opcion.ConsumoAjuste;
import ve.com.megasoft.universal.opcion.Miscelaneos;
import ve.com.megasoft.universal.opcion.PreCierreFront;
import ve.com.megasoft.universal.opcion.PreautorizacionCompletitud;
import ve.com.megasoft.universal.opcion.Tarjeta;
import ve.com.megasoft.universal.opcion.TarjetaDonacion;
import ve.com.megasoft.universal.opcion.TecladoAbierto;
import ve.com.megasoft.universal.opcion.UltimaTransaccion;
import ve.com.megasoft.universal.opcion.UltimaTransaccionProcesada;
import ve.com.megasoft.universal.opcion.UltimoCierreCajaFront;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.TimerInactividadFinanciamiento;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TimerInactividad;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Instances are normally obtained through getInstance, which keeps one shared object in singleton;
 * the constructor is also public and builds an independent object.
 */
public class VPosUniversalServer {
	private static final Logger log = LogManager.getLogger(VPosUniversalServer.class);
	/**
	 * Set on the first successful getInstance(rutaConf) call and cleared by cancelar;
	 * getInstance() returns it as it is, so it is null before the first creation or after
	 * cancelar.
	 */
	private static VPosUniversalServer singleton = null;
	protected ConfiguracionVU configuracion = null;
	protected ConfiguracionVP sistConfiguracion = null;
	protected GenericFrame parent;
	/**
	 * Result of the latest operation. Most operations replace it with a fresh object at their
	 * start, and every getter below reads whichever object is current at that moment.
	 */
	protected DatosTransaccion datosTxn = new DatosTransaccion();
	/**
	 * Holds the last validation or processing error. Validator results are stored here before they
	 * are checked, and OtrosMediosCompra and OtrosMediosVueltos return this field.
	 */
	protected VposUniversalException exc = null;
	protected String rutaConf;
	protected String ultimaTransaccion = "";
	protected String ultimaTransaccionProc = "";
	/**
	 * Filled only through setTipoTarjetaRecibido. The card purchase paths turn an empty value into
	 * null before they pass it to Tarjeta.
	 */
	protected String tipoTarjetaRecibido = "";
	/**
	 * Inputs of the current operation are kept in fields so the validators and the OtrosMedios
	 * menus can read them. The validators rewrite the amount fields in place, with '.' and ','
	 * removed.
	 */
	protected String montoRecibido = "";
	protected String montoAvanceRecibido = "";
	protected String montoDonacionRecibido = "";
	protected String cedulaRecibida = "";
	protected String vtIdRecibido = "";
	protected String tipoMonedaRecibida = "";
	/**
	 * Key picked in the last payment or change menu. It outlives a single call, and the card paths
	 * compare it with "MedioPagoTarjeta" to decide whether Tarjeta runs.
	 */
	private String opcionSeleccionada = "";
	/**
	 * Set only by procesarRuta. When it is true, the Cards change path reads the customer data
	 * through DialogoVueltoSA.
	 */
	protected boolean megaVpos = false;
	
	/**
	 * Prepares the configuration and the shared window. Any exception in these steps is logged and
	 * rethrown as a VposUniversalException that carries only its message, so the thrown object
	 * holds neither the cause's type nor its stack.
	 */
	public VPosUniversalServer(String rutaConf) throws VposUniversalException {
		log.info("constructor");
		
		try {
			boolean archivoConf = true;	
			// The configuration counts as missing when vposconf.ini does not exist or reads as an
			// empty string. rutaConf is used as a plain prefix, so it needs its trailing
			// separator.
			if(!UtilFile.existeArchivo(rutaConf+"vposconf.ini")) {
				archivoConf = false;
			}
			else if(UtilFile.archivoToString(rutaConf+"vposconf.ini").equals("")) {
				archivoConf = false;
			}
			
			// Restore the configuration from its backup copy when missing or empty
			if(!archivoConf) {
				// The copy is made only when the backup exists. Otherwise construction goes on,
				// and the configuration classes load whatever is there.
				if(UtilFile.existeArchivo(rutaConf+"vposconf.ini_copia")) {
					UtilFile.copiarArchivo(rutaConf+"vposconf.ini_copia", rutaConf+"vposconf.ini");
				}
			}
						
			this.rutaConf = rutaConf;
			// Both configuration singletons are loaded from the same path. The steps below read
			// ConfiguracionVU statics such as getTimeoutInactividad.
			configuracion = ConfiguracionVU.getInstance(rutaConf);
			sistConfiguracion = ConfiguracionVP.getInstance(rutaConf);
			
			// The three inactivity timers get their configured values only while the universal
			// timer's system value is not below zero. A value of -1 therefore leaves all three
			// unchanged.
			if(TimerInactividadUniversal.getValSistema() > -1) {
				TimerInactividadUniversal.setValSistema(ConfiguracionVU.getTimeoutInactividad());
				TimerInactividad.setValSistema(ConfiguracionVU.getTimeoutInactividad());
				TimerInactividadFinanciamiento.setValSistema(ConfiguracionVU.getTimerEsperaCompraFinanciada());
			}
			
			// A DatosDonacion instance is built and not kept. Afterwards the class only uses
			// DatosDonacion's static methods, such as isOpcionesActivas.
			new DatosDonacion();
						
			int ejeX;
			int ejeY;
			
			if(parent == null) {
				parent = new GenericFrame();
			}
			
			parent.setOnTop(true);
			
			// When screenExtender is 1, the bounds of the configured screen are computed first and
			// then applied to the frame. The offset below is added on top of those bounds.
			if(configuracion.getScreenExtender() == 1) {
				procesoEscritorioExtendido();
				parent.setBounds(configuracion.getBoundsAppl());
			}
			
			ejeX = configuracion.getTop();
			ejeY = configuracion.getLeft();
			// The frame is moved relative to its current location by the configured offsets. A
			// zero offset keeps it where setBounds or the default placement left it.
			parent.setLocation(parent.getLocation().x + ejeX, parent.getLocation().y + ejeY);
			
			
			// In enlarged mode the font, the size factor and the control sizes are read from the
			// vposAmpliado settings, with "" and 0 as the last arguments of each lookup, and are
			// stored in ThemeMetal's static fields.
			if(ConfiguracionVU.isModoAmpliado()) {
				MetalTheme aTheme = null;
	            rellenarModoAmpliado(
	            		configuracion.getVposAmpliado().getString("font-factorsize", "font", ""),
	 	               configuracion.getVposAmpliado().getInt("font-factorsize", "factor", 0),
	 	               configuracion.getVposAmpliado().getInt("sizeControles", "botonWidth", 0), 
	 	               configuracion.getVposAmpliado().getInt("sizeControles", "botonHeight", 0), 
	 	               configuracion.getVposAmpliado().getInt("sizeControles", "comboHeight", 0));
	 				
	            aTheme = ThemeMetal.valueOf("modoAmpliado");
			}
			
		 } 
		catch(Exception e) {
			log.error("", e);
			exc = new VposUniversalException(e.getMessage());
			throw exc;
		}
	}
	
	/**
	 * Creates the shared instance on the first call only; later calls ignore rutaConf and return
	 * the existing object. A failed construction leaves singleton null, so the next call tries
	 * again.
	 */
	public static VPosUniversalServer  getInstance(String rutaConf) throws VposUniversalException {
		try {
			if(singleton==null) { singleton= new VPosUniversalServer(rutaConf);}
		} catch (VposUniversalException e) {
			throw e;
		}
		// Every call, including the first, switches the configuration's menu flag off before it
		// hands the instance out.
		singleton.configuracion.setMenuActivo(false);
		return singleton;
	}
	
	/**
	 * Returns the shared instance without creating it, so the result is null before the first
	 * getInstance(rutaConf) or after cancelar.
	 */
	public static VPosUniversalServer  getInstance() throws VposUniversalException {
		return singleton;
	}
	
	/**
	 * Only drops the shared reference. The next getInstance(rutaConf) then builds a new object,
	 * which rereads the configuration and creates a new frame.
	 */
	public void cancelar() throws VposUniversalException {
		singleton = null;
	}
	
	/**
	 * Runs the Miscelaneos option and reports "00" with "PROCESO EJECUTADO" once it returns. An
	 * error from procesarMetodoUniversal propagates before these lines and leaves the mapped error
	 * in datosTxn.
	 */
	public void miscelaneos() throws VposUniversalException {
		log.info("Inicio de Procesamiento de Miscelaneos");
		Miscelaneos opMetodo = new Miscelaneos(parent, configuracion);
		procesarMetodoUniversal(opMetodo);
		datosTxn.setCodRespuesta("00");
		datosTxn.setMensajeRespuesta("PROCESO EJECUTADO");
		log.info("Final de Procesamiento de Miscelaneos");
	}
	
	/**
	 * Voids by terminal id alone and passes an empty sequence to AnulacionIFront. Results come
	 * back through enviarTxnAnulacion, which may adopt the option's own DatosTransaccion.
	 */
	public void anulacion(String vtId) throws VposUniversalException {
		AbstractOpcion procesadorTrx = null;
		
		try {
			log.info("Inicio de procesamiento de anulacion");
			datosTxn = new DatosTransaccion();
			procesadorTrx = new AnulacionIFront(parent, configuracion, "", vtId, "");
			
			// With the optimizer flag on, a garbage collection is requested before the void and
			// again in finally, whether the void succeeds or fails.
			if(configuracion.isOptimizer()) { System.gc(); }
			
			enviarTxnAnulacion(procesadorTrx);
			
		}finally {
			if (configuracion.isOptimizer()) {
				System.gc();
			}
			log.info("Final de procesamiento de anulacion");
		}
	}
	
	/**
	 * Same void flow as the other overload, with the sequence number passed as its decimal text;
	 * for example, 42 becomes "42".
	 */
	public void anulacion(int numeroSecuencia, String vtId) throws VposUniversalException {
		AbstractOpcion procesadorTrx = null;
		
		try {
			log.info("Inicio de procesamiento de anulacion");
			String secuencia = Integer.toString(numeroSecuencia);
			datosTxn = new DatosTransaccion();
			procesadorTrx = new AnulacionIFront(parent, configuracion, secuencia, vtId, "");
			
			if(configuracion.isOptimizer()) { System.gc(); }
			
			enviarTxnAnulacion(procesadorTrx);
			
		}finally {
			if (configuracion.isOptimizer()) {
				System.gc();
			}
			log.info("Final de procesamiento de anulacion");
		}
	}
	
	
	/**
	 * Cash advance without donation. It is refused with the DONA error text whenever donation
	 * options are active, because the overload that takes montoDonacion is the one accepted in
	 * that state.
	 */
	public void avanceEfectivo(String montoCompra, String montoAvance, String cedula, String vtId) throws VposUniversalException {
		String errorMontoDonacion;
		
		if(DatosDonacion.isOpcionesActivas()) {
			errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		this.montoRecibido = montoCompra;
		this.montoAvanceRecibido = montoAvance;
	
		// The purchase amount may be empty or zero here, but the advance amount must be at least
		// 0.01; see validarMontosAvanceRetiro.
		exc = validarMontosAvanceRetiro();
		
		if(exc != null) {
			// A new exception with the same message is thrown, while the donation overload throws
			// exc itself; callers see the same text either way.
			throw new VposUniversalException(exc.getMessage());
		}
		
		CashbackFront opMetodo = null;
		
		try {
			log.info("Inicio de procesamiento de transaccion de Cashback por Menu");
			datosTxn = new DatosTransaccion();
			// montoRecibido and montoAvanceRecibido now hold the digits with '.' and ',' removed
			// by the validator, and those are the values CashbackFront receives.
			opMetodo = new CashbackFront(parent, configuracion, montoRecibido, montoAvanceRecibido, cedula, vtId, "integrado");
			procesarMetodoUniversal(opMetodo);
		}
		finally {
			log.info("Final de procesamiento de transaccion de Cashback por Menu");
		}
	}
	
	/**
	 * Donation variant, allowed only while donation options are active. The purchase and advance
	 * amounts are checked first and the donation amount after them, so an amount error is reported
	 * ahead of a donation error.
	 */
	public void avanceEfectivo(String montoCompra, String montoAvance, String cedula, String vtId, String montoDonacion) throws VposUniversalException {
		if(!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		this.cedulaRecibida = cedula;
		this.vtIdRecibido = vtId;
		this.montoRecibido = montoCompra;
		this.montoAvanceRecibido = montoAvance;
		
		exc = validarMontosAvanceRetiro();
		
		if(exc != null) {
			throw exc;
		}
	
		this.montoDonacionRecibido = montoDonacion;
		
		exc = validarMontoDonacionRecibido();
		
		if(exc != null) {
			throw exc;
		}
		
		CashbackFront opMetodo = null;
		
		try {
			log.info("Inicio de procesamiento de transaccion de Cashback por Menu");
			datosTxn = new DatosTransaccion();
			opMetodo = new CashbackFront(parent, configuracion, montoRecibido, montoAvanceRecibido, montoDonacionRecibido, cedula, vtIdRecibido, "integrado");
			procesarMetodoUniversal(opMetodo);
		}
		finally {
			log.info("Final de procesamiento de transaccion de Cashback por Menu");
		}
	}

	/**
	 * Integrated cash advance. Besides exceptions from procesarMetodoUniversal, the option can
	 * record an error without throwing, so getExcOpcion is checked after processing and thrown
	 * when it is set.
	 */
	public void avanceRetiro(String montoCompra, String montoAvance, String cedula, String vtId) throws VposUniversalException {
			
		if(DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		vtIdRecibido = vtId;
		this.montoRecibido = montoCompra;
		this.montoAvanceRecibido = montoAvance;
		
		exc = validarMontosAvanceRetiro();
		
		if(exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		
		CashbackIntegrado opMetodo = null;
		try {
			log.info("Inicio de procesamiento de transaccion de Cashback Integrado");
			datosTxn = new DatosTransaccion();
			opMetodo = new CashbackIntegrado(parent, configuracion, montoRecibido, montoAvanceRecibido, cedula, vtIdRecibido);
			procesarMetodoUniversal(opMetodo);
			if(opMetodo.getExcOpcion() != null) {
				throw opMetodo.getExcOpcion();
			}
		}
		finally {
			log.info("Final de procesamiento de transaccion de Cashback Integrado");
		}
	}
	
	/**
	 * Donation variant of the integrated advance. vtIdRecibido is stored after the validator runs
	 * but before its result is checked, so the terminal id is updated even when the amounts are
	 * rejected.
	 */
	public void avanceRetiro(String montoCompra, String montoAvance, String cedula, String vtId, String montoDonacion) throws VposUniversalException {
		
		if(!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		this.montoRecibido = montoCompra;
		this.montoAvanceRecibido = montoAvance;
		
		exc = validarMontosAvanceRetiro();
		
		this.vtIdRecibido = vtId;
		
		if(exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		
		this.montoDonacionRecibido = montoDonacion;
		
		exc = validarMontoDonacionRecibido();
		
		if(exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		
		CashbackIntegrado opMetodo = null;
			
		try {
			log.info("Inicio de procesamiento de transaccion de Cashback Integrado");
			datosTxn = new DatosTransaccion();
			opMetodo = new CashbackIntegrado(parent, configuracion, montoRecibido, montoAvanceRecibido, montoDonacionRecibido, cedula, vtIdRecibido);
			procesarMetodoUniversal(opMetodo);
			if(opMetodo.getExcOpcion() != null) {
				throw opMetodo.getExcOpcion();
			}
		}
		finally {
			log.info("Final de procesamiento de transaccion de Cashback Integrado");
		}
	}
	
	/**
	 * Loads EMV public keys through CargaLlavesPublicasEMVFront using the normal option flow; no
	 * amounts are involved.
	 */
	public void cargarLlavesPublicasEMV() throws VposUniversalException {
		CargaLlavesPublicasEMVFront opMetodo = null;
		
		try {
			log.info("Inicio de procesamiento de carga de llaves EMV");
			datosTxn = new DatosTransaccion();
			opMetodo = new CargaLlavesPublicasEMVFront(parent, configuracion);
			procesarMetodoUniversal(opMetodo);
		}
		finally {
			log.info("Final de procesamiento de carga de llaves EMV");
		}
	}

	/**
	 * The amount is validated through montoRecibido, but Cheque receives the caller's original
	 * monto string rather than the stripped copy, with null as its last argument.
	 */
	public void cheque(String monto, String cedula) throws VposUniversalException {
		Cheque opMetodo = null;
			
		try {
			log.info("Inicio de procesamiento de trx con cheque");
			this.montoRecibido = monto;
			
			exc = validarMontoRecibido();
			
			if(exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			
			datosTxn = new DatosTransaccion();
			opMetodo = new Cheque(parent, configuracion, monto, cedula, null);
			
			
			procesarMetodoUniversal(opMetodo);
		}
		finally {
			log.info("Final de procesamiento de trx con cheque");
		}
	}

	/**
	 * Runs a cash close for the terminal id that an earlier call left in vtIdRecibido, which is ""
	 * if none was ever set.
	 */
	public void cierre() throws VposUniversalException {
		CierreCajaFront opMetodo = null;
			
		try {
				log.info("Inicio de procesamiento de cierre");
				datosTxn = new DatosTransaccion();
				opMetodo = new CierreCajaFront(parent, configuracion, vtIdRecibido, true);
				procesarMetodoUniversal(opMetodo);
		}
		finally {
			log.info("Final de procesamiento de cierre");
		}
	}
	
	/**
	 * Sets the terminal id first so the close uses it. The value stays in vtIdRecibido for later
	 * operations.
	 */
	public void cierre(String vtId) throws VposUniversalException {
		vtIdRecibido = vtId;
		cierre();
	}
	
	/**
	 * OLB purchase plus services. Unlike the option-based operations, ServiciosOLBCompra.procesar
	 * returns a flag. True leads to its DatosTransaccion being adopted whole, and false leads to
	 * its stored getExcOLBP message being thrown.
	 */
	public void compraServicio(String monto, String cedula, String vtId) throws VposUniversalException {
		if(DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		boolean codRet;
		ServiciosOLBCompra opcion = null;

		try{
			log.info("Inicio de procesamiento de trx de compra mas servicios OLBPos");
			this.cedulaRecibida = cedula;
			this.montoRecibido = monto;
			this.vtIdRecibido = vtId;
			
			exc = validarMontoRecibido();
			
			if(exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			
			codRet = false;
			opcion = null;
			
			try {
				datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBCompra(this.parent, this.configuracion, this.montoRecibido, this.cedulaRecibida, this.vtIdRecibido);
		        codRet = opcion.procesar();
		    }
		    catch(VposUniversalException e) {
		    	log.error(e);
				// An exception from building or running the service is mapped and rethrown.
				// armarRespuestaException also resets datosTxn so that it holds only the code and
				// the description.
				throw armarRespuestaException(e.getMessage());
		    }
		    
		    if(!codRet) {
		    	String mensaje = opcion.getExcOLBP().getMessage();
		    	// An empty stored message is replaced by "B10" so armarRespuestaException still
		    	// has a code to map.
		    	if (mensaje.length() == 0) {mensaje = "B10";}
				throw armarRespuestaException(mensaje);
		    }
		    
		    datosTxn = opcion.getDatosTxn();
		}
		finally {
			log.info("Final de procesamiento de trx de compra mas servicios OLBPos");
		}
	}
	
	/**
	 * Donation variant. After the active-options check, DatosDonacion.inicializarOpcionesActivas
	 * is called before any validation, so it runs even when the amounts are then rejected.
	 */
	public void compraServicio(String monto, String cedula, String vtId, String montoDonacion) throws VposUniversalException {
		if(!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		DatosDonacion.inicializarOpcionesActivas();
		
		this.cedulaRecibida = cedula;
		this.montoRecibido = monto;
		
		exc = validarMontoRecibido();
		
		if(exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		
		// The donation text passes through Conversion.formatMontoEntero before validation, while
		// the cash advance overloads validate the caller's text as given.
		this.montoDonacionRecibido = Conversion.formatMontoEntero(montoDonacion);
		
		exc = validarMontoDonacionRecibido();
		
		if(exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		
		this.vtIdRecibido = vtId;
		
		boolean codRet;
		ServiciosOLBCompra opcion = null;

		try{
			log.info("Inicio de procesamiento de trx de compra mas servicios OLBPos");
			codRet = false;
			opcion = null;
			
			try {
				datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBCompra(this.parent, this.configuracion, this.montoRecibido, this.montoDonacionRecibido, this.cedulaRecibida, this.vtIdRecibido);
				codRet = opcion.procesar();
		    }
			catch(VposUniversalException e) {
		    	log.error(e);
				throw armarRespuestaException(e.getMessage());
		    }
		    
		    if(!codRet) {
		    	String mensaje = opcion.getExcOLBP().getMessage();
		    	if (mensaje.length() == 0) {mensaje = "B10";}
				throw armarRespuestaException(mensaje);
		    }
		    
		    datosTxn = opcion.getDatosTxn();
		}
		finally {
			log.info("Final de procesamiento de trx de compra mas servicios OLBPos");
		}
	}

	
	/**
	 * A service payment has no purchase amount, so montoRecibido is cleared to "" and no amount
	 * validation runs.
	 */
	public void servicio(String cedula, String vtId) throws VposUniversalException {
		if(DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		boolean codRet;
		ServiciosOLBPago opcion = null;

		try{
			log.info("Inicio de procesamiento de trx de pago de servicios OLBPos");
			this.cedulaRecibida = cedula;
			this.montoRecibido = "";
			this.vtIdRecibido = vtId;
			
			codRet = false;
			opcion = null;
			
			try {
				datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBPago(this.parent, this.configuracion, this.cedulaRecibida, this.vtIdRecibido);
		        codRet = opcion.procesar();
		    }
		    catch(VposUniversalException e) {
		    	log.error(e);
				throw armarRespuestaException(e.getMessage());
		    }
		    
		    if(!codRet) {
		    	String mensaje = opcion.getExcOLBP().getMessage();
		    	if (mensaje.length() == 0) {mensaje = "B10";}
				throw armarRespuestaException(mensaje);
		    }
		    
		    datosTxn = opcion.getDatosTxn();
		}
		finally {
			log.info("Final de procesamiento de trx de  pago de servicios OLBPos");
		}
	}
	
	/**
	 * Donation variant of the service payment. The donation amount is the only amount validated,
	 * and ServiciosOLBPago receives it ahead of the cedula and the terminal id.
	 */
	public void servicio(String cedula, String vtId, String montoDonacion) throws VposUniversalException {
		if(!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		boolean codRet;
		ServiciosOLBPago opcion = null;

		try{
			log.info("Inicio de procesamiento de trx de pago de servicios OLBPos");
			this.cedulaRecibida = cedula;
			this.montoRecibido = "";
			
			this.montoDonacionRecibido = montoDonacion;
			
			exc = validarMontoDonacionRecibido();
			
			if(exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			
			this.vtIdRecibido = vtId;
			
			codRet = false;
			opcion = null;
			
			try {
				datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBPago(this.parent, this.configuracion, this.montoDonacionRecibido, this.cedulaRecibida, vtId);
		        codRet = opcion.procesar();
		    }
		    catch(VposUniversalException e) {
		    	log.error(e);
				throw armarRespuestaException(e.getMessage());
		    }
		    
		    if(!codRet) {
		    	String mensaje = opcion.getExcOLBP().getMessage();
		    	if (mensaje.length() == 0) {mensaje = "B10";}
				throw armarRespuestaException(mensaje);
		    }
		    
		    datosTxn = opcion.getDatosTxn();
		}
		finally {
			log.info("Final de procesamiento de trx de compra mas servicios OLBPos");
		}
	}
	
	/**
	 * Fetches the OLB service configuration with the same flag and exception handling as the other
	 * OLB calls.
	 */
	public void configuracionOLB() throws VposUniversalException {
		boolean codRet;
		ServiciosOLBConfiguracion opcion = null;
			
		try{
			log.info("Inicio de procesamiento de la configuracion de servicios OLBPos");
			codRet = false;
			opcion = null;
			
			try {
				datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBConfiguracion(this.parent, this.configuracion);
		        codRet = opcion.procesar();
		    }
		    catch(VposUniversalException e) {
		    	log.error(e);
				throw armarRespuestaException(e.getMessage());
		    }
		    
		    if(!codRet) {
		    	String mensaje = opcion.getExcOLBP().getMessage();
		    	if (mensaje.length() == 0) {mensaje = "B10";}
				throw armarRespuestaException(mensaje);
		    }
		    
		    datosTxn = opcion.getDatosTxn();
		}
		finally {
			log.info("Final de procesamiento de la configuracion de servicios OLBPos");
		}
	}

	
	/**
	 * OLB close. Its failure path writes the mapped code and description into the current datosTxn
	 * instead of replacing it, and then throws.
	 */
	public void cierreOLB() throws VposUniversalException {
		boolean codRet;
		ServiciosOLBCierre opcion = null;

		try{
			log.info("Inicio de procesamiento del cierre de servicios OLBPos");
			codRet = false;
			opcion = null;
			
			try {
				datosTxn = new DatosTransaccion();
				opcion = new ServiciosOLBCierre(this.parent, this.configuracion, "");
		        codRet = opcion.procesar();
		    }
		    catch(VposUniversalException e) {
		    	// Unlike the other OLB operations, an exception here is only logged. codRet stays
		    	// false, and the error from getExcOLBP is reported below. A constructor failure
		    	// leaves opcion null and is rethrown as the other OLB operations do.
		    	if(opcion == null) {
		    		log.error(e);
		    		throw armarRespuestaException(e.getMessage());
		    	}
		    	log.error(opcion.getExcOLBP().getMessage());
		    }
		    
		    if(!codRet) {
		    	String mensaje = opcion.getExcOLBP().getMessage();
		    	if (mensaje.length() == 0) {mensaje = "B10";}
				RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
				datosTxn.setCodRespuesta(respError.getCodigo());
				datosTxn.setMensajeRespuesta(respError.getDescripcion());
				// Messages shorter than six characters are treated as bare codes and wrapped as
				// "VPOS_ERROR_<code>: <description>"; longer ones are thrown unchanged, matching
				// armarRespuestaException.
				if(mensaje.length() < 6) {
					throw new VposUniversalException( "VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
				}
				else {
					throw new VposUniversalException(mensaje);
				}
		    }
		    
		    datosTxn = opcion.getDatosTxn();
		}
		finally {
			log.info("Final de procesamiento del cierre de servicios OLBPos");
		}
	}
	
	/**
	 * Consumption or adjustment on a single amount. The amount is validated through montoRecibido,
	 * while ConsumoAjuste receives the caller's monto text.
	 */
	public void consumoAjuste(String monto, String cedula)throws VposUniversalException {
		ConsumoAjuste opMetodo = null;	
		
		try {
			log.info("Inicio de procesamiento de consumos o ajustes");
			this.montoRecibido = monto;
			
			exc = validarMontoRecibido();
			
			if(exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			
			datosTxn = new DatosTransaccion();
			opMetodo = new ConsumoAjuste(parent, configuracion, monto, cedula);
			procesarMetodoUniversal(opMetodo);
		}
		finally {
			log.info("Final de procesamiento de consumos o ajustes");
		}
	}
	
	/**
	 * Preauthorization completion; monto and cedula go to PreautorizacionCompletitud as given, and
	 * this method runs no amount check.
	 */
	public void preautorizacionCompletitud(String monto, String cedula) throws VposUniversalException {
		PreautorizacionCompletitud opMetodo = null;	

		try {
			log.info("Inicio de ejecutar preautorizaciones");
			datosTxn = new DatosTransaccion();
			opMetodo = new PreautorizacionCompletitud(parent, configuracion, monto, cedula);
			procesarMetodoUniversal(opMetodo);
		}
		finally {
			log.info("Final de ejecutar preautorizaciones");
		}
	}
	    
    /**
     * Pre-close without a terminal id, with false as the last constructor argument. It calls
     * enviarTxn directly and keeps the current datosTxn, so any field enviarTxn does not copy
     * keeps its value from the previous operation.
     */
    public void precierre() throws VposUniversalException {
    	log.info("Inicio de Procesamiento de Precierre");
		PreCierreFront opMetodo = new PreCierreFront(parent, configuracion, "", false);
		enviarTxn(opMetodo);
		log.info("Final de Procesamiento de Precierre");
	}
    
    /**
     * Pre-close for one terminal id, with null turned into "". As in avanceRetiro, an error kept
     * in the option's getExcOpcion is thrown after processing.
     */
    public void precierre(String vtId) throws VposUniversalException {
    	log.info("Inicio de Procesamiento de Precierre");
    	String vtidTmp = (vtId == null)?"":vtId;
		PreCierreFront opMetodo = new PreCierreFront(parent, configuracion, vtidTmp, true);
		enviarTxn(opMetodo);
		if(opMetodo.getExcOpcion() != null) {
			throw opMetodo.getExcOpcion();
		}
		log.info("Final de Procesamiento de Precierre");
	}
	
	/**
	 * Card purchase without donation. The private tarjeta() returns its error instead of throwing
	 * it, and this wrapper throws it. A null return means either the sale ran or another payment
	 * medium handled it.
	 */
	public void tarjeta(String monto, String cedula, String vtId) throws VposUniversalException {
		if(DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		this.montoRecibido = monto;
		this.cedulaRecibida = cedula;
		this.vtIdRecibido = vtId;
		exc = tarjeta();
		if(exc != null) {
			throw exc;
		}
	}
	

	/**
	 * Card purchase with donation. The active-options check refuses only a positive donation while
	 * options are inactive, so a donation of 0 passes in either state.
	 */
	public void tarjeta(String monto, String cedula, String vtId, Double montoDonacion) throws VposUniversalException {
		
		if(!DatosDonacion.isOpcionesActivas() && montoDonacion > 0) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		TarjetaDonacion opMetodo = null;
			
		try {
			log.info("Inicio de procesamiento de trx de compra-donacion con tarjeta");
			datosTxn = new DatosTransaccion();
			this.cedulaRecibida = cedula;
			this.montoRecibido = monto;
			
			// A null vtId keeps the terminal id from the previous call.
			if(vtId != null) {
				this.vtIdRecibido = vtId;
			}
			
			exc = validarMontoRecibido();
			
			if(exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			
			// The Double donation is turned into text by Conversion.formatMontoEntero and then
			// validated as a string, like the other donation paths.
			this.montoDonacionRecibido = Conversion.formatMontoEntero(montoDonacion.doubleValue());
			
			exc = validarMontoDonacionRecibido();
			
			if(exc != null) {
				throw exc;
			}
			
			if(vtIdRecibido != null && vtIdRecibido.length() == 0) {
				vtIdRecibido = "";
			}	
			
			// With the payment menu on, the sale goes through OtrosMediosCompra, and its error
			// is thrown. TarjetaDonacion runs with the menu off or when card payment is chosen.
			if(configuracion.isMediosPagoActivo()) {
				try {
					exc = OtrosMediosCompra();
				} catch (Exception e) {
					exc = new VposUniversalException(e.getMessage());
				}
				if(exc != null) {
					throw exc;
				}
			}
			// opcionSeleccionada is refreshed only when the menu is on. With the menu off, the
			// first condition alone decides, and a stale selection does not matter.
			if(!configuracion.isMediosPagoActivo() || "MedioPagoTarjeta".equals(opcionSeleccionada)) {
				try {
					opMetodo = new TarjetaDonacion(parent, configuracion, montoRecibido, montoDonacionRecibido, cedulaRecibida, tipoTarjetaRecibido, vtIdRecibido);
					procesarMetodoUniversal(opMetodo);
				} catch (Exception e) {
					// Any failure while building or running the option is mapped here. Only the
					// code and description in datosTxn change, and short codes are wrapped as
					// armarRespuestaException does.
					String mensaje = e.getMessage();
					RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
					datosTxn.setCodRespuesta(respError.getCodigo());
					datosTxn.setMensajeRespuesta(respError.getDescripcion());
					if(mensaje.length() < 6) {
						mensaje = "VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion();
					}
					throw new VposUniversalException(mensaje);
				}
			}
		}
		finally {
			log.info("Final de procesamiento de trx de compradonacion con tarjeta");
		}
	}
	
	/**
	 * Does the work for tarjeta(monto, cedula, vtId). It reads the amount, cedula, terminal id and
	 * card type from fields and returns the error instead of throwing it; the finally log runs on
	 * every return.
	 */
	private VposUniversalException tarjeta() {
		Tarjeta opMetodo = null;
		
		try {
			log.info("Inicio de procesamiento de trx de compra con tarjeta");
			datosTxn = new DatosTransaccion();
			exc = validarMontoRecibido();
			
			if(exc != null) {
				return exc;
			}
			if(vtIdRecibido != null)
			if(vtIdRecibido.length() == 0)
				vtIdRecibido = "";
				
			// An empty card type becomes null before Tarjeta sees it.
			if(tipoTarjetaRecibido != null && tipoTarjetaRecibido.length() == 0)
				tipoTarjetaRecibido = null;

			// With the payment menu on, OtrosMediosCompra sets opcionSeleccionada. With the menu
			// off, the card option is forced, so the check below always reaches Tarjeta.
			if(configuracion.isMediosPagoActivo()) {
				try {
					exc = OtrosMediosCompra();
					if(exc != null) {
						return exc;
					}
				} catch (Exception e) {
					return new VposUniversalException(e.getMessage());
				}
			}
			else {
				opcionSeleccionada = "MedioPagoTarjeta";
			}
			
			// Any other selection means a different medium already processed the sale in
			// OtrosMediosCompra, and the method falls through to return null.
			if(opcionSeleccionada.equals("MedioPagoTarjeta")) {
				try {
					opMetodo = new Tarjeta(parent, configuracion, montoRecibido, cedulaRecibida, tipoTarjetaRecibido, vtIdRecibido);
				} catch (Exception e) {
					// A constructor failure is mapped through armarRespuestaException, which
					// resets datosTxn. A processing failure is returned as enviarTxn threw it,
					// with datosTxn already holding the mapped code.
					return armarRespuestaException(e.getMessage());
				}
				
				try {
					procesarMetodoUniversal(opMetodo);
					return null;
				} catch (VposUniversalException e) {
					exc = e;
					return exc;
				}
			}
		}
		finally {
			log.info("Final de procesamiento de trx de compra con tarjeta");
		}
		return null;
	}
	
	
	/**
	 * Change payout. It is refused with the DONB text while donation options are active. The
	 * amount is validated, and then OtrosMediosVueltos picks and runs a medium, but only when the
	 * change menu is on. With the menu off nothing else runs, and datosTxn stays the fresh object
	 * built just before.
	 */
	public void vuelto(String vtid, String monto, String cedula, String tipoMoneda) throws VposUniversalException {
		
		if(DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONB");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		this.montoRecibido = monto;
		exc = validarMontoRecibido();
		if(exc != null) {
			throw exc;
		}
		this.tipoMonedaRecibida = tipoMoneda;
		this.cedulaRecibida = cedula;
		
		this.vtIdRecibido = vtid;
		
		
		datosTxn = new DatosTransaccion();
		
		String excString = "";
		// Both the inner throw and any other exception land in the catch, which maps excString.
		// For a failure other than a returned exc, excString is still "", and
		// armarRespuestaException turns it into "B10".
		if(configuracion.isMediosCambioActivo()) {
			try {
				exc = OtrosMediosVueltos();
				if(exc != null) {
					excString = exc.getMessage();
					exc = null;
					throw armarRespuestaException(excString);
				}
				
			} catch (Exception e) {
				throw armarRespuestaException(excString);
			}
		}
		
		if(exc != null) {
			throw exc;
		}
	}
	
	/**
	 * Open-keyboard purchase. The amount is validated through montoRecibido, TecladoAbierto
	 * receives the caller's monto, and failures in building or processing are remapped through
	 * armarRespuestaException, which resets datosTxn.
	 */
	public void tecladoAbierto(String monto, String cedula, String vtId) throws VposUniversalException {
		TecladoAbierto opMetodo = null;
			
		try {
			log.info("Inicio de procesamiento de trx de compra con teclado Abierto");
			datosTxn = new DatosTransaccion();
			this.vtIdRecibido = vtId;
			this.montoRecibido = monto;
			exc = validarMontoRecibido();	
			if(exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			
			try {
				opMetodo = new TecladoAbierto(parent, configuracion, monto, cedula);
			} catch (VposUniversalException e) {
				throw armarRespuestaException(e.getMessage());
			}
			try {
				procesarMetodoUniversal(opMetodo);
			} catch (Exception e) {
				throw armarRespuestaException(e.getMessage());
			}
		}
		finally {
			log.info("Final del procesamiento de trx de compra con teclado Abierto");
		}
	}

	/**
	 * Donation variant. It requires active donation options and accepts a donation of 0 or of at
	 * least 1. For example, 0.5 or -2 fails with DOND, while 0 and 1.0 pass before
	 * formatMontoEntero turns the value into text.
	 */
	public void tecladoAbierto(String monto, String cedula, String vtId, Double montoDonacion) throws VposUniversalException {
		if(!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		TecladoAbierto opMetodo = null;
			
		try {
			log.info("Inicio de procesamiento de trx de compra con teclado Abierto");
			datosTxn = new DatosTransaccion();
			this.vtIdRecibido = vtId;
			this.montoRecibido = monto;
			exc = validarMontoRecibido();	
			if(exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			if(montoDonacion != 0 && montoDonacion < 1) {
				String errorMontoDonacion = buscarTextoError("DOND");
				throw new VposUniversalException(errorMontoDonacion);
			}
			this.montoDonacionRecibido = Conversion.formatMontoEntero(montoDonacion.doubleValue());
			
			try {
				opMetodo = new TecladoAbierto(parent, configuracion, monto, montoDonacionRecibido, cedula);
			}catch (VposUniversalException e) {
				throw armarRespuestaException(e.getMessage());
			}
			try {
				procesarMetodoUniversal(opMetodo);
			} catch (Exception e) {
				throw armarRespuestaException(e.getMessage());
			}
			
		}
		finally {
			log.info("Final del procesamiento de trx de compra con teclado Abierto");
		}
	}
	
	/**
	 * Card purchase with the same field inputs as tarjeta(). With the payment menu on, it returns
	 * right after OtrosMediosCompra whatever was selected, so Tarjeta runs here only when the menu
	 * is off. An exception from the menu returns the current exc, which still holds the validation
	 * result.
	 */
	private VposUniversalException compraTarjeta() {
		Tarjeta opMetodo = null;
		try {
			log.info("Inicio de procesamiento de trx de compra con tarjeta");
			datosTxn = new DatosTransaccion();
			exc = validarMontoRecibido();
			
			if(exc != null) {
				return exc;
			}
			if(vtIdRecibido != null)
			if(vtIdRecibido.length() == 0)
				vtIdRecibido = "";
			
			if(tipoTarjetaRecibido != null && tipoTarjetaRecibido.length() == 0)
				tipoTarjetaRecibido = null;
			
			if(configuracion.isMediosPagoActivo()) {
				try {
					exc = OtrosMediosCompra();
					if(exc != null) {
						return exc;
					}
				} catch (Exception e) {
					return exc;
				}
				if(!opcionSeleccionada.equals("MedioPagoTarjeta")) {
					return null;
				}
				return null;
			}
			
			try {
				opMetodo = new Tarjeta(parent, configuracion, montoRecibido, cedulaRecibida, tipoTarjetaRecibido, vtIdRecibido);
			}catch(Exception e) {
				return armarRespuestaException(e.getMessage());
			}
			try {
				procesarMetodoUniversal(opMetodo);
				return null;
			} catch (VposUniversalException e) {
				exc = e;
				return exc;
			}
			
		}
		finally {
			log.info("Final de procesamiento de trx de compra con tarjeta");
		}
	}

	
	/**
	 * Reads the last approved transaction through UltimaTransaccion and keeps getArchivo's value
	 * for getUltimaTransaccion. datosTxn is not replaced first, and when the option leaves the
	 * response code empty, "00" and "PROCESADA" are filled in.
	 */
	public String ultimaTransaccion() throws VposUniversalException {
		log.info("Inicio de Procesamiento de Ultima Transaccion Aprobada");
		UltimaTransaccion opMetodo = new UltimaTransaccion(parent, configuracion);
		enviarTxn(opMetodo);
		ultimaTransaccion = opMetodo.getArchivo();
		if(datosTxn.getCodRespuesta().length() == 0) {
			datosTxn.setCodRespuesta("00");
			datosTxn.setMensajeRespuesta("PROCESADA");
		}
		log.info("Final de Procesamiento de Ultima Transaccion Aprobada");
		return ultimaTransaccion;
	}
	
	/**
	 * Same flow as ultimaTransaccion for the last processed transaction, whose file content is
	 * stored in ultimaTransaccionProc.
	 */
	public String ultimaTransaccionRealizada() throws VposUniversalException {
		log.info("Inicio de Procesamiento de Ultima Transaccion Realizada");
		UltimaTransaccionProcesada metodoOP = new UltimaTransaccionProcesada(parent, this.configuracion);
		enviarTxn(metodoOP);
		ultimaTransaccionProc = metodoOP.getArchivo();
		if(datosTxn.getCodRespuesta().length() == 0) {
			datosTxn.setCodRespuesta("00");
			datosTxn.setMensajeRespuesta("PROCESADA");
		}
		log.info("Final de Procesamiento de Ultima Transaccion Realizada");
		return ultimaTransaccionProc;
	}
	
	/**
	 * Runs UltimoCierreCajaFront for the given terminal id, with null becoming "", through
	 * enviarTxn on the current datosTxn.
	 */
	public void ultimoCierre(String vtId) throws VposUniversalException {
		log.info("Inicio de Procesamiento de UltimoCierre");
		String vtidTmp = (vtId == null)?"":vtId;
		UltimoCierreCajaFront opMetodo = new UltimoCierreCajaFront(parent, configuracion, vtidTmp);
		enviarTxn(opMetodo);
		log.info("Final de Procesamiento de UltimoCierre");
	}
	
	/**
	 * Shows the payment-media menu and runs the chosen medium. It returns a mapped error when the
	 * menu itself fails, "B10" when nothing was chosen, and null for the card option so the caller
	 * runs Tarjeta. For other media, errors are caught and written only into datosTxn, and the
	 * method returns the field exc, which the caller last set from validation.
	 */
	private VposUniversalException OtrosMediosCompra() throws VposUniversalException {
		DialogoMenuMediosPago dialogo;
		Object o = null;	
		try {
			log.info("Inicio del procesamiento de compra con Otros Medios");
			datosTxn = new DatosTransaccion();
			dialogo = new DialogoMenuMediosPago(parent, true, configuracion, "COMPRA_MEDIOS_PAGO");
			
			if(dialogo.getExcMenu() != null) {
				return armarRespuestaException(dialogo.getExcMenu().getMessage());
			}
			
			opcionSeleccionada = dialogo.getOpcionSeleccionada();
			
			// An empty selection is returned as a bare "B10" exception, and datosTxn, replaced
			// just above, gets no code for it.
			if(opcionSeleccionada.length() == 0) {
				return new VposUniversalException("B10");
			}
			
			try {
				
				// Each branch loads the configuration singleton its medium needs from rutaConf and
				// builds that medium's front with the stored amount, donation, cedula and terminal
				// id. Several branches also call iniciarProceso before the shared procesar call
				// below.
				switch(opcionSeleccionada) {
					case "MedioPagoTarjeta":
					{				
						return null;
					}
					
					case "MedioPagoBioPago":
					{	
						o = new BioPagoCompraFront(parent, cedulaRecibida, montoRecibido, "", montoDonacionRecibido, vtIdRecibido, "compra");
						((BioPagoCompraFront)o).iniciarProceso();
						break;
					}
					case "MedioPagoC2P":
					{	
						ConfiguracionO2D.getInstance(rutaConf);
						o = new C2PFront(parent, configuracion, montoRecibido, montoDonacionRecibido, cedulaRecibida,
								141, vtIdRecibido);
						((C2PFront)o).iniciarProceso();
						break;
					}
					case "MedioPagoP2C":
					{	
						ConfiguracionO2D.getInstance(rutaConf);
						o = new P2CFront(parent, configuracion, montoRecibido, montoDonacionRecibido, cedulaRecibida, 141, vtIdRecibido);
						((P2CFront)o).iniciarProceso();
						break;
					}
					case "MedioPagoCRYPTO":
					{	
						ConfiguracionCripto.getInstance(rutaConf);
						o = new CriptoCompraFront(parent, configuracion, montoRecibido, vtIdRecibido);
						((CriptoCompraFront)o).iniciarProceso();
						break;
					}
					case "MedioPagoPresidents":
					{	
						ConfiguracionPresidents.getInstance(rutaConf);
						o = new PresidentsCompraFront(parent, configuracion, montoRecibido, cedulaRecibida, vtIdRecibido);
						((PresidentsCompraFront)o).iniciarProceso();
						break;
					}
					case "MedioPagoPrepago":
					{	
						ConfiguracionPresidents.getInstance(rutaConf);
						o = new CardsPrepagoSAFront(parent, configuracion);
						break;
					}
					case "MedioPagoLibrePago":
					{
						ConfiguracionO2D.getInstance(rutaConf);
						o = new LibrePagoFront(parent, configuracion, montoRecibido, montoDonacionRecibido,  cedulaRecibida, 141, vtIdRecibido);
						break;
					}
					case "MedioPagoZelle":
					{
						ConfiguracionO2D.getInstance(rutaConf);
						o = new ZelleFront(parent, configuracion, montoRecibido, montoDonacionRecibido,  cedulaRecibida, 141, vtIdRecibido);
						break;
					}
					case "MedioPagoTransferencia":
					{
						ConfiguracionO2D.getInstance(rutaConf);
						o = new TransferenciaFront(parent, configuracion, montoRecibido, montoDonacionRecibido,  cedulaRecibida, 141, vtIdRecibido);
						break;
					}
					// Petro opens a second menu whose choice overwrites opcionSeleccionada. An
					// unknown choice throws "B10", which the catch below writes into datosTxn.
					case "MedioPagoPetro":
					{
						ConfiguracionPetro.getInstance(rutaConf);
						DialogoMenuCompraPetro dialogoPetro = new DialogoMenuCompraPetro(parent, true, configuracion, "PETRO");
						opcionSeleccionada = dialogoPetro.getOpcionSeleccionada();
						switch (opcionSeleccionada) {
						case "MedioPagoPetro":
							
							o = new PetroFront(parent, configuracion, montoRecibido, vtIdRecibido);
							((PetroFront)o).iniciarProceso();
							break;
							
						case "MedioPagoPetroCupon":
							
							o = new PetroQponFront(parent, configuracion, montoRecibido, cedulaRecibida, vtIdRecibido);
							((PetroQponFront)o).iniciarProceso();
							break;
							
						default:
							throw new VposUniversalException("B10");
						}
						break;
					}
				}
				
				((AbstractOpcion) o).procesar();
				

				// An error that the medium recorded without throwing is thrown here, so the catch
				// maps it like any other error.
				if(((AbstractOpcion) o).getExcOpcion() != null) {
					throw ((AbstractOpcion) o).getExcOpcion();
				}
				
				// Fronts that keep their own DatosTransaccion are adopted whole. Any other
				// AbstractOpcion, such as CardsPrepagoSAFront, has its fields copied one by one,
				// with the donation amount taken from DatosDonacion.
				if(o instanceof BioPagoCompraFront) {
					
					datosTxn = ((BioPagoCompraFront) o).getDatosTxn();
				}
				else if(o instanceof C2PFront) {
					datosTxn = ((C2PFront) o).getDatosTransaccion();
				}
				else if(o instanceof P2CFront) {
					datosTxn = ((P2CFront) o).getDatosTransaccion();
				}
				else if(o instanceof LibrePagoFront) {
					datosTxn = ((LibrePagoFront) o).getDatosTransaccion();
				}
				else if(o instanceof CriptoCompraFront) {
					datosTxn = ((CriptoCompraFront)o).getDatosTransaccion();
				}
				else if(o instanceof PresidentsCompraFront) {
					datosTxn = ((PresidentsCompraFront) o).getDatosTransaccion();
				}
				else if(o instanceof ZelleFront) {
					datosTxn = ((ZelleFront) o).getDatosTransaccion();
				}
				else if(o instanceof PetroFront) {
					datosTxn = ((PetroFront) o).getDatosTransaccion();
				}				
				else if(o instanceof PetroQponFront) {
					datosTxn = ((PetroQponFront) o).getDatosTransaccion();
				}
				else if(o instanceof TransferenciaFront) {
					datosTxn = ((TransferenciaFront) o).getDatosTransaccion();
				}
				else {
					datosTxn.setCodRespuesta(((AbstractOpcion) o).getCodigoRespuesta());
					datosTxn.setMensajeRespuesta(((AbstractOpcion) o).getDescripcionRespuesta());
					datosTxn.setTipoTransaccion(((AbstractOpcion) o).getTipoTransaccion());
					datosTxn.setNombreVoucher(((AbstractOpcion) o).getNombreVoucher());
					datosTxn.setCopiaVoucher(((AbstractOpcion) o).isCopiaVoucher());
					datosTxn.setNumSeq(((AbstractOpcion) o).getNumSeq());
					datosTxn.setTerminalVirtual(((AbstractOpcion) o).getVtid());
					datosTxn.setNumeroTarjeta(((AbstractOpcion) o).getNumeroTarjeta());
					datosTxn.setBin(((AbstractOpcion) o).getBinTarjeta());
					datosTxn.setTipoProducto(((AbstractOpcion) o).getTipoProducto());
					datosTxn.setCedula(((AbstractOpcion) o).getCedula());
					datosTxn.setMontoTransaccion(((AbstractOpcion) o).getMonto());
					datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
					datosTxn.setTipoCuenta(((AbstractOpcion) o).getTipoCuenta());
					datosTxn.setFechaTransaccion(((AbstractOpcion) o).getFecha());
					datosTxn.setHoraTransaccion(((AbstractOpcion) o).getHora());
					datosTxn.setTipoTarjeta(((AbstractOpcion) o).getTipoTarjeta());
					datosTxn.setAuthId(((AbstractOpcion) o).getNumeroAutorizacion());
					datosTxn.setNumeroReferencia(((AbstractOpcion) o).getNumeroReferencia());
					datosTxn.setNombreAutorizador(((AbstractOpcion) o).getNombreAutorizador());
					datosTxn.setCodigoAdquiriente(((AbstractOpcion) o).getCodigoAutorizador());
					datosTxn.setTid(((AbstractOpcion) o).getTerminal());
					datosTxn.setCodigoAfiliacion(((AbstractOpcion) o).getCodigoAfiliacion());
					datosTxn.setNumeroLote(((AbstractOpcion) o).getNumeroLote());
					
				}
			}catch(VposUniversalException e) {
				// A PetroFront that already holds a response code keeps its own code and message.
				// Any other failure is mapped from the exception text, trimmed first.
				if(o instanceof PetroFront && !((PetroFront) o).getDatosTransaccion().getCodRespuesta().equals("")) {
					datosTxn.setCodRespuesta(((PetroFront) o).getDatosTransaccion().getCodRespuesta());
					datosTxn.setMensajeRespuesta(((PetroFront) o).getDatosTransaccion().getMensajeRespuesta());
				}				
				else {
					RespuestaError respError = UtilUniversal.detalleRespuesta(e.getMessage().trim());
					datosTxn.setCodRespuesta(respError.getCodigo());
					datosTxn.setMensajeRespuesta(respError.getDescripcion());
				}
			}
			
		}
		finally {
			log.info("Final del procesamiento de compra con Biopago");
		}
		return exc;
	}
	
	/**
	 * Change counterpart of OtrosMediosCompra. It shows the change menu, runs the chosen medium
	 * and leaves the result or the mapped error in datosTxn, and it returns the field exc the same
	 * way.
	 */
	private VposUniversalException OtrosMediosVueltos() throws VposUniversalException {
		DialogoMenuMediosVuelto dialogo;
		boolean indicaSA = false;
		Object o = null;
		
		try {
			log.info("Inicio del procesamiento de Cambio con Otros Medios");
			datosTxn = new DatosTransaccion();
			dialogo = new DialogoMenuMediosVuelto(parent, true, configuracion, "C@MBIO_MEDIO_PAGO");
			
			if(dialogo.getExcMenu() != null) {
				log.info(dialogo.getExcMenu().getMessage());
				return armarRespuestaException(dialogo.getExcMenu().getMessage());
			}
			
			opcionSeleccionada = dialogo.getOpcionSeleccionada();
			if(opcionSeleccionada.length() == 0) {
				log.info(opcionSeleccionada);
				return new VposUniversalException("B10");
			}
			
			// indicaSA follows megaVpos. For the Cards option, it decides whether customer data
			// come from DialogoVueltoSA and whether a missing currency type is accepted.
			if(megaVpos) {
				indicaSA = megaVpos;
			}
			
			
			try {
				
				switch(opcionSeleccionada) {					
					case "MedioC@mbioPagoMovil":
					{			
						log.info("Inicio del procesamiento de Cambio PAGOMOVIL");
						ConfiguracionCambio.getInstance(rutaConf);
						o = new PagoMovilVueltoFront(parent, configuracion, montoRecibido, montoDonacionRecibido, cedulaRecibida, tipoMonedaRecibida, 142, vtIdRecibido);
						
						((PagoMovilVueltoFront) o).iniciarProceso();
						
						break;
					}
					case "MedioC@mbioPetro":
					{		
						log.info("Inicio del procesamiento de Cambio PETRO");		
						DialogoMenuVueltoPetro dialogoPetro = new DialogoMenuVueltoPetro(parent, true, configuracion, "PETRO_VUELTO");
						opcionSeleccionada = dialogoPetro.getOpcionSeleccionada();
						
						
						switch (opcionSeleccionada) {
							case "MedioC@mbioPetro":
								
								ConfiguracionCambio.getInstance(rutaConf);
								o = new PetroFrontVuelto(parent, configuracion, montoRecibido, cedulaRecibida,vtIdRecibido);
								((PetroFrontVuelto)o).iniciarProceso();
								
								break;
								
							case "MedioC@mbioPetroCupon":
								
								ConfiguracionCambio.getInstance(rutaConf);
								o = new CambioPetroQponFront(parent, configuracion, montoRecibido, montoDonacionRecibido, cedulaRecibida, tipoMonedaRecibida, 142, vtIdRecibido);
								
								((CambioPetroQponFront)o).iniciarProceso();
								
								break;
								
							default:
								throw new VposUniversalException("B10");
						}
						break;
					}
					case "MedioC@mbioCards":
					{					
						log.info("Inicio del procesamiento de Cambio Cards");
						// A ConfiguracionCards is built from ConfiguracionVU's path, and
						// getCardsConf is called before any Cards data are gathered.
						new ConfiguracionCards(ConfiguracionVU.getRutaConf());
						ConfiguracionCards.getCardsConf();
						
						// In SA mode, the cedula typed in DialogoVueltoSA replaces the one
						// received and the currency type is cleared, so the CDL check below does
						// not apply.
						if(indicaSA) {
							DatosCards datosCards = new DatosCards();
							DialogoVueltoSA dialogoSA = new DialogoVueltoSA(parent, configuracion, datosCards, cedulaRecibida);						
							dialogoSA.getDatosCards();
							cedulaRecibida = datosCards.getCedulaIdentidad();
							tipoMonedaRecibida = "";
						}
						
						// Cards change needs a cedula because the card number is generated from
						// it. A blank cedula raises CDC, and outside SA mode a blank currency type
						// raises CDL.
						if(cedulaRecibida == null || cedulaRecibida.trim().length() == 0) {
							throw new VposUniversalException(buscarTextoError("CDC"));
						}
						
						if(tipoMonedaRecibida == null || tipoMonedaRecibida.trim().length() == 0) {
							if(!indicaSA) {
								throw new VposUniversalException(buscarTextoError("CDL"));
							}
						}	
						
						String numeroTarjeta = "";
						String fechaVcmto = "";
						
						// UtilCards.generarNumeroTarjeta derives the card number from the cedula.
						// fechaVcmto starts empty, so it is set to "9912" before both values go
						// into datosTxn.
						numeroTarjeta = UtilCards.generarNumeroTarjeta(cedulaRecibida);
						
						if(fechaVcmto == null || fechaVcmto.trim().length() == 0) {
							fechaVcmto = "9912";
						}
						
						// datosTxn is filled before CardsVueltoFront is built because the front
						// receives this object; after processing, the front's own DatosTransaccion
						// replaces it.
						datosTxn.setCedula(cedulaRecibida);
						datosTxn.setTerminalVirtual(vtIdRecibido);
						datosTxn.setMontoTransaccion(montoRecibido);
						datosTxn.setTipoMoneda(tipoMonedaRecibida);
						datosTxn.setNumeroTarjeta(numeroTarjeta);
						datosTxn.setFechaExpiracion(fechaVcmto);
						
						o = new CardsVueltoFront(parent, configuracion, datosTxn, "tDesmaterializada", indicaSA);
						break;
					}
					case "MedioC@mbioOtros":
					{
						log.info("Inicio del procesamiento de Cambio Otros C@mbio");
						ConfiguracionCambio.getInstance(rutaConf);
						o = new PagoMovilVueltoPrivadoFront(parent, configuracion, montoRecibido, montoDonacionRecibido,  cedulaRecibida, tipoMonedaRecibida, 143);
						
						((PagoMovilVueltoPrivadoFront)o).iniciarProceso();
						
						break;
					}
				}
				
				
				((AbstractOpcion) o).procesar();
				
				if(((AbstractOpcion) o).getExcOpcion() != null) {
					throw ((AbstractOpcion) o).getExcOpcion();
				}
				
				if(o instanceof CardsVueltoFront) {
					datosTxn = ((CardsVueltoFront) o).getDatosTransaccion();
				}
				else if(o instanceof PagoMovilVueltoFront) { 
					datosTxn = ((PagoMovilVueltoFront) o).getDatosTransaccion();
				}
				else if(o instanceof PagoMovilVueltoPrivadoFront) {
					datosTxn = ((PagoMovilVueltoPrivadoFront) o).getDatosTransaccion();
				}
				else if(o instanceof CambioPetroQponFront) { 
					datosTxn = ((CambioPetroQponFront) o).getDatosTransaccion();
				}
				else if(o instanceof PetroFrontVuelto) { 
					datosTxn = ((PetroFrontVuelto) o).getDatosTransaccion();
				}
				else {
					datosTxn.setCodRespuesta(((AbstractOpcion) o).getCodigoRespuesta());
					datosTxn.setMensajeRespuesta(((AbstractOpcion) o).getDescripcionRespuesta());
					datosTxn.setTipoTransaccion(((AbstractOpcion) o).getTipoTransaccion());
					
					datosTxn.setNombreVoucher(((AbstractOpcion) o).getNombreVoucher());
					datosTxn.setCopiaVoucher(((AbstractOpcion) o).isCopiaVoucher());
					datosTxn.setNumSeq(((AbstractOpcion) o).getNumSeq());
					datosTxn.setTerminalVirtual(((AbstractOpcion) o).getVtid());
					datosTxn.setNumeroTarjeta(((AbstractOpcion) o).getNumeroTarjeta());
					datosTxn.setBin(((AbstractOpcion) o).getBinTarjeta());
					datosTxn.setTipoProducto(((AbstractOpcion) o).getTipoProducto());
					datosTxn.setCedula(((AbstractOpcion) o).getCedula());
					datosTxn.setMontoTransaccion(((AbstractOpcion) o).getMonto());
					datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
					datosTxn.setTipoCuenta(((AbstractOpcion) o).getTipoCuenta());
					datosTxn.setFechaTransaccion(((AbstractOpcion) o).getFecha());
					datosTxn.setHoraTransaccion(((AbstractOpcion) o).getHora());
					datosTxn.setTipoTarjeta(((AbstractOpcion) o).getTipoTarjeta());
					datosTxn.setAuthId(((AbstractOpcion) o).getNumeroAutorizacion());
					datosTxn.setNumeroReferencia(((AbstractOpcion) o).getNumeroReferencia());
					datosTxn.setNombreAutorizador(((AbstractOpcion) o).getNombreAutorizador());
					datosTxn.setCodigoAdquiriente(((AbstractOpcion) o).getCodigoAutorizador());
					datosTxn.setTid(((AbstractOpcion) o).getTerminal());
					datosTxn.setCodigoAfiliacion(((AbstractOpcion) o).getCodigoAfiliacion());
					datosTxn.setNumeroLote(((AbstractOpcion) o).getNumeroLote());
				}					
			}
			catch(VposUniversalException e) {
				// Mapped failures leave only the code and description in the current datosTxn.
				// Nothing is rethrown, and the returned exc is not updated by them.
				RespuestaError respError = UtilUniversal.detalleRespuesta(e.getMessage().trim());
				datosTxn.setCodRespuesta(respError.getCodigo());
				datosTxn.setMensajeRespuesta(respError.getDescripcion());
				
			}
		}
		finally {
			log.info("Final del procesamiento de Cambio con Otros Medios");

		}
		return exc;
	}

	public ConfiguracionVU getConfiguracion() {
		return configuracion;
	}

	/**
	 * Replacing the configuration affects every later operation, since each option and menu is
	 * built with this field.
	 */
	public void setConfiguracion(ConfiguracionVU configuracion) {
		this.configuracion = configuracion;
	}
	
	/**
	 * Configures the terminal through AutoConfig with tienda, vtId, id and seqnum, using the
	 * normal option flow and a fresh datosTxn.
	 */
	public void setConfiguracionCaja(String tienda, String vtId, String id, int seqnum) throws VposUniversalException {
		AutoConfig opMetodo = null;
			
		try {
			log.info("Inicio del procesamiento de configurar la caja");
			datosTxn = new DatosTransaccion();
			opMetodo = new AutoConfig(parent, configuracion, tienda, vtId, id, seqnum);
			procesarMetodoUniversal(opMetodo);
		}
		finally {
			log.info("Final del procesamiento de configurar la caja");
		}
	}
	
	/**
	 * Closing file from the last option run through enviarTxn or enviarTxnAnulacion, or "" when
	 * none was set.
	 */
	public String getArchivoCierre() {
		datosTxn.setArchivoCierre(datosTxn.getArchivoCierre());
		return datosTxn.getArchivoCierre()==null?"":datosTxn.getArchivoCierre();
	}
	
	public boolean isFlagImpresionIntegrado() {
		return datosTxn.isFlagImpresionIntegrado();
	}
	
	public String getBancoEmisorCheque() {
		return datosTxn.getBancoEmisorCheque()==null?"":datosTxn.getBancoEmisorCheque();
	}
	
	/**
	 * Several getters replace a null field with "" inside datosTxn itself before returning it, so
	 * later reads through datosTxn also see "".
	 */
	public String getBin() {
		if(datosTxn.getBin() == null) {
			datosTxn.setBin("");
		}
		return datosTxn.getBin();
	}

	/**
	 * A missing code is reported as "000" rather than "".
	 */
	public String getCodigoAdquiriente() {
		return datosTxn.getCodigoAdquiriente()==null?"000":datosTxn.getCodigoAdquiriente();
	}

	public String getCodigoAfiliacion() {
		if(datosTxn.getCodigoAfiliacion() == null) {
			datosTxn.setCodigoAfiliacion("");
		}
		return datosTxn.getCodigoAfiliacion();
	}

	public String getCodRespuesta() {
		return datosTxn.getCodRespuesta()==null?"":datosTxn.getCodRespuesta();
	}
	

	/**
	 * Returns the advance response code as stored, which may be null, since no default is applied.
	 */
	public String getCodRespuestaAvance() {
		return datosTxn.getCodRespAvance();
	}
	
	public String getFechaExpiracion() {
		return datosTxn.getFechaExpiracion();
	}

	public String getFechaTransaccion() {
		if(datosTxn.getFechaTransaccion() == null) {
			datosTxn.setFechaTransaccion("");
		}
		return datosTxn.getFechaTransaccion();
	}

	public String getHoraTransaccion() {
		if(datosTxn.getHoraTransaccion() == null) {
			datosTxn.setHoraTransaccion("");
		}
		return datosTxn.getHoraTransaccion();
	}

	public Map<String, Object[]> getSaldoPrepagoCards() {
		return datosTxn.getListaSaldosCards();
	}
	
	public String getMensajeRespuesta() {	
		if(datosTxn.getMensajeRespuesta() == null) {
			datosTxn.setMensajeRespuesta("");
		}
		return datosTxn.getMensajeRespuesta();
	}

	public String getMontoTransaccion() {
		if(datosTxn.getMontoTransaccion() == null) {
			datosTxn.setMontoTransaccion("");
		}
		return datosTxn.getMontoTransaccion();
	}

	public String getMontoAvance() {
		if(datosTxn.getMontoAvance() == null) {
			datosTxn.setMontoAvance("");
		}
		return datosTxn.getMontoAvance();
	}

	/**
	 * A donation amount that contains "-1" anywhere is blanked, so both "-1" and "-150" come back
	 * as "".
	 */
	public String getMontoDonacion() {
		if(datosTxn.getMontoDonativo() == null) {
			datosTxn.setMontoDonativo("");
		}
		else if(datosTxn.getMontoDonativo().indexOf("-1") > -1) {
			datosTxn.setMontoDonativo("");
		}
		return datosTxn.getMontoDonativo();
	}
	
	public String getMontoPendienteTransaccion() {
		if(datosTxn.getMontoPendienteTransaccion() == null) {
			datosTxn.setMontoPendienteTransaccion("");
		}
		return datosTxn.getMontoPendienteTransaccion();
	}

	public String getNombreAutorizador() {
		return datosTxn.getNombreAutorizador()==null?"":datosTxn.getNombreAutorizador();
	}

	public String getNombreVoucher() {
		return datosTxn.getNombreVoucher()==null?"":datosTxn.getNombreVoucher();
	}

	public String getNumeroAutorizacion() {
		return datosTxn.getAuthId()==null?"":datosTxn.getAuthId();
	}

	public String getNumeroCedula() {
		// Returns the stored cedula without a null default, unlike most text getters here.
		return datosTxn.getCedula();
	}

	public String getNumeroCheque() {
		return datosTxn.getNumeroCheque()==null?"":datosTxn.getNumeroCheque();
	}

	public String getNumeroCuenta() {
		return datosTxn.getNumeroCuenta()==null?"":datosTxn.getNumeroCuenta();
	}

	public String getNumeroLote() {
		if(datosTxn.getNumeroLote() == null) {
			datosTxn.setNumeroLote("");
		}
		return datosTxn.getNumeroLote();
	}

	public String getNumeroReferencia() {
		if(datosTxn.getNumeroReferencia() == null) {
			datosTxn.setNumeroReferencia("");
		}
		return datosTxn.getNumeroReferencia();
	}

	public String getNumeroTarjeta() {
		if(datosTxn.getNumeroTarjeta() == null) {
			datosTxn.setNumeroTarjeta("");
		}
		return datosTxn.getNumeroTarjeta();
	}

	public int getNumSeq() {
		return datosTxn.getNumSeq();
	}

	/**
	 * The customer copy is read from the voucher file named by getNombreVoucher with ".txt"
	 * replaced by "a.txt"; for example, "v01.txt" becomes "v01a.txt". Every ".txt" in the name is
	 * replaced.
	 */
	public String getTextoVoucherCliente() {
		String fileName = getNombreVoucher();    	
    	fileName = fileName.replace(".txt", "a.txt");
    	String resultVoucher = UtilFile.getFileContent(fileName, "VOUCHER CLIENTE");
    	// The "VPOS_ERROR_AD" text of a missing or unreadable file is returned as empty.
    	if(resultVoucher.indexOf("VPOS_ERROR_AD")>-1)
    		resultVoucher = "";
    	return resultVoucher; 
	}

	/**
	 * The merchant copy is read from the voucher file name as it is, with the same "VPOS_ERROR_AD"
	 * blanking as the customer copy.
	 */
	public String getTextoVoucherComercio() {
		String fileName = getNombreVoucher();    	
    	String resultVoucher = UtilFile.getFileContent(fileName, "VOUCHER COMERCIO");
    	if(resultVoucher.indexOf("VPOS_ERROR_AD")>-1)
    		resultVoucher = "";
    	return resultVoucher; 
	}

	public String getTerminalVirtual() {
		if(datosTxn.getTerminalVirtual() == null) {
			datosTxn.setTerminalVirtual("");
		}
		return datosTxn.getTerminalVirtual();
	}

	public String getTID() {
		if(datosTxn.getTid() == null) {
			datosTxn.setTid("");
		}
		return datosTxn.getTid();
	}

	/**
	 * Maps the one-character account type to a label; for example, "2" becomes "Corriente". Codes
	 * without a label, such as "3", are returned unchanged.
	 */
	public String getTipoCuenta() {		
		switch (datosTxn.getTipoCuenta()) {
			case "0":
				return "Otros";
			case "1":
				return "Ahorro";
			case "2":
				return "Corriente";
			case "4":
				return "Prepago Dolares";
			case "5":
				return "Prepago Bs.";
			case "7":
				return "Puntos de Lealtad";
			case "8":
				return "GiftCards";
			case "9":
				return "Prepago Euros";
			default:
				break;
		}	
		
		return datosTxn.getTipoCuenta();
	}

	public String getTipoProducto() {
		if(datosTxn.getTipoProducto() == null) {
			datosTxn.setTipoProducto("");
		}
		return datosTxn.getTipoProducto();
	}

	public char getTipoTarjeta() {
		return datosTxn.getTipoTarjeta();
	}

	/**
	 * Converts the stored transaction type to an int. Null or non-numeric text gives 0, since
	 * Integer.parseInt throws NumberFormatException for both.
	 */
	public int getTipoTransaccion() {
		int retorno;
		try {
			retorno = Integer.parseInt(datosTxn.getTipoTransaccion());
		}
		catch(NumberFormatException e) {
			retorno = 0;
		}
		return retorno;
	}

	public String getUltimaTransaccion() {
		return ultimaTransaccion;
	}
	
	public String getUltimaTransaccionProc() {
		return ultimaTransaccionProc;
	}
	
	/**
	 * The OLB getters below read fields that are filled only when an OLB service's
	 * DatosTransaccion was adopted.
	 */
	public List getListaTransaccionesServicio() {
		return datosTxn.getListaTransServiciosOLB();
	}
	
	public int getMedioPago() {
		return datosTxn.getMedioPagoOLB();
	}
	
	public String getMontoServicios() {
		return datosTxn.getMontoServiciosOLB();
	}
	
	public String getMontoServiciosAprobado() {
		return datosTxn.getMontoServiciosAprobadoOLB();
	}
	
	public String getVoucherServicios() {
		return datosTxn.getVoucherServiciosOLB();
	}

	public String getTipoMonedaFiat() {
		if(datosTxn.getTipoMonedaFiat() == null) {
			datosTxn.setTipoMonedaFiat("");
		}
		return datosTxn.getTipoMonedaFiat();
	}


	public String getDescrMonedaFiat() {
		if(datosTxn.getDescrMonedaFiat() == null) {
			datosTxn.setDescrMonedaFiat("");
		}
		return datosTxn.getDescrMonedaFiat();
	}


	public String getTipoCriptomoneda() {
		if(datosTxn.getTipoCriptomoneda() == null) {
			datosTxn.setTipoCriptomoneda("");
		}
		return datosTxn.getTipoCriptomoneda();
	}


	public String getDescrCriptomoneda() {
		return datosTxn.getDescrCriptomoneda();
	}


	public String getMontoCriptomoneda() {
		if(datosTxn.getMontoCriptomoneda() == null) {
			datosTxn.setMontoCriptomoneda("");
		}
		return datosTxn.getMontoCriptomoneda();
	}


	public String getTipoMoneda() {
		if(datosTxn.getTipoMoneda() == null) {
			datosTxn.setTipoMoneda("");
		}
		return datosTxn.getTipoMoneda();
	}


	public String getDescrMoneda() {
		return datosTxn.getDescrMoneda();
	}


	public String getMontoDivisa() {
		if(datosTxn.getMontoDivisa() == null) {
			datosTxn.setMontoDivisa("");
		}
		return datosTxn.getMontoDivisa();
	}
	
	/**
	 * Looks up a company's terminal id in multi-company mode. termCod and descripcion are comma
	 * lists matched by position, and the company is compared ignoring case: with "T1,T2" and
	 * "A,B", empresa "b" gives "T2". The code goes into datosTxn: "IC" when the mode is off, "ID"
	 * when the company is absent, and "00" when it is found.
	 */
	public void getVTIdMultiempresa(String empresa) throws VposUniversalException {
		log.info("Inicio de Procesamiento de getVTIdMultiempreda");
		String vtId = "";
		
		try {
			// A local sistConfiguracion from ConfiguracionVP.getInstance() hides the field inside
			// this method.
			ConfiguracionVP sistConfiguracion = ConfiguracionVP.getInstance();
			
			if(sistConfiguracion.isActivada() == false) {
				datosTxn.setCodRespuesta("IC");
				datosTxn.setMensajeRespuesta("MODO MULTIEMPRESA NO ACTIVO");
			}
			else {
				String termCod = sistConfiguracion.getTermCod();
				String descripcion = sistConfiguracion.getDescripcion();
				
				String[] terminalVTId = termCod.split(",");
				
				String[] terminalEmpresa = descripcion.split(",");
				
				for(int i = 0; i < terminalEmpresa.length; i++) {
					if(terminalEmpresa[i].equalsIgnoreCase(empresa)) {
						vtId = terminalVTId[i];
						break;
					}
				}
				
				datosTxn.setTerminalVirtual(vtId);
				
				if(vtId.length() == 0) {
					datosTxn.setCodRespuesta("ID");
					datosTxn.setMensajeRespuesta("MODO MULTIEMPRESA, LA EMPRESA NO ESTA REGISTRADA");
				}
				else{
					datosTxn.setCodRespuesta("00");
					datosTxn.setMensajeRespuesta("PROCESO EJECUTADO");
				}
			}
		}catch(Exception e) {
			// Any failure, such as a match at a position that termCod lacks, is mapped and thrown,
			// and datosTxn is reset.
			throw armarRespuestaException(e.getMessage());
		}


		
		log.info("Final de Procesamiento de getVTIdMultiempreda");
	}
	
    public String getVersion() {
    	return VPosInterna.getVersion();
    }
    
    
    public void setTipoTarjetaRecibido(String tipoTarjetaRecibido) {
		this.tipoTarjetaRecibido = tipoTarjetaRecibido;
	}
    
    public boolean existeCopiaVoucher() {
    	return datosTxn.isCopiaVoucher();
    }
    
    /**
     * Uses the ConfiguracionVP loaded in the constructor.
     */
    public boolean isActivada() {
    	return sistConfiguracion.isActivada();
    }

    /**
     * Stores the enlarged-mode font name, size factor, and button and combo sizes in ThemeMetal's
     * static fields, which every later reader shares.
     */
    private static void rellenarModoAmpliado(String fontAmpliado, int factor, int jBottonWidth, int jBottonHeight, int jComboHeight
            ) {
        ThemeMetal.fontAmpliado = fontAmpliado;
        ThemeMetal.factor = factor;
        ThemeMetal.jBottonWidth = jBottonWidth;
        ThemeMetal.jBottonHeight = jBottonHeight;
        ThemeMetal.jComboHeight = jComboHeight;
    }
    
    /**
     * Reads the configured screen index, clamps it to the last device, and stores the bounds of
     * that device's first configuration as the application bounds, which the constructor then
     * applies to the frame.
     */
    private void procesoEscritorioExtendido() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        int iPos;
        int i;
        
        iPos = configuracion.getPosAppl();
        
        
        // Clamp the configured screen to the last available device
        if(iPos >= gs.length) {
        	iPos = gs.length - 1;
        }
        
        
        GraphicsDevice gd = gs[iPos];
        GraphicsConfiguration[] gc = gd.getConfigurations();
        	
 
        i = 0;
            if(i < gs.length) {
            	configuracion.setBoundsAppl(gc[i].getBounds());
            }
    }
	
	
    
	/**
	 * Strips a marker from a path and records the mode in megaVpos. A path containing ":1:" loses
	 * its first three characters and sets it true; one containing ":-99:" loses five and sets it
	 * false; any other path is returned as given. For example, ":1:conf/" becomes "conf/".
	 */
	private String procesarRuta(String ruta)
	{
		String retorno;
		
		retorno = ruta;
		
		if(ruta.indexOf(":1:") >= 0) {
			retorno = ruta.substring(3);
			megaVpos = true;
		}
		else if(ruta.indexOf(":-99:") >= 0) {
			retorno = ruta.substring(5);
			megaVpos = false;
		}
		return retorno;
	}
	
	
	/**
	 * Logs the option and its type at debug level, then delegates to enviarTxn, which does the
	 * processing and copies the results.
	 */
	protected void procesarMetodoUniversal(AbstractOpcion opMetodo) throws VposUniversalException {
		log.info("Inicio de Procesamiento de MetodoUniversal");
		
		if(log.isDebugEnabled()) {
			log.debug("opMetodo:"+opMetodo);
			if(opMetodo != null) {
				log.debug("opMetodo.getTipoTransaccion():"+opMetodo.getTipoTransaccion());
				log.debug("configuracion.isMenuActivo():"+configuracion.isMenuActivo());
			}
		}
		
		
		
		enviarTxn(opMetodo);
		log.info("Final de Procesamiento de MetodoUniversal");
	}
	
	/**
	 * Runs the option and copies every result field into the current datosTxn object, so callers
	 * that want a clean result replace datosTxn first. Only VposUniversalException is mapped;
	 * other exceptions pass through after the finally block.
	 */
	protected void enviarTxn(AbstractOpcion opMetodo) throws VposUniversalException {
		try {
			opMetodo.procesar();


			datosTxn.setCodRespuesta(opMetodo.getCodigoRespuesta());
			datosTxn.setCodRespAvance(opMetodo.getCodigoRespuestaAvance());
			datosTxn.setMensajeRespuesta(opMetodo.getDescripcionRespuesta());
			datosTxn.setTipoTransaccion(opMetodo.getTipoTransaccion());

			datosTxn.setNumeroTarjeta(opMetodo.getNumeroTarjeta());
			datosTxn.setBin(opMetodo.getBinTarjeta());
			datosTxn.setTipoTarjeta(opMetodo.getTipoTarjeta());
			datosTxn.setFechaExpiracion(opMetodo.getFechaExpiracion());
			
			datosTxn.setCedula(opMetodo.getCedula());
			datosTxn.setMontoTransaccion(opMetodo.getMonto());
			datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
			datosTxn.setMontoAvance(opMetodo.getMontoAvance());
			datosTxn.setMontoPendienteTransaccion(opMetodo.getMontoPendiente());

			datosTxn.setTipoCuenta(opMetodo.getTipoCuenta());
			datosTxn.setNumSeq(opMetodo.getNumSeq());
			datosTxn.setAuthId(opMetodo.getNumeroAutorizacion());
			datosTxn.setNombreAutorizador(opMetodo.getNombreAutorizador());
			datosTxn.setCodigoAdquiriente(opMetodo.getCodigoAutorizador());
			datosTxn.setTerminalVirtual(opMetodo.getVtid());
			datosTxn.setTid(opMetodo.getTerminal());
			datosTxn.setCodigoAfiliacion(opMetodo.getCodigoAfiliacion());

			datosTxn.setNumeroReferencia(opMetodo.getNumeroReferencia());
			datosTxn.setNumeroLote(opMetodo.getNumeroLote());

			datosTxn.setFechaTransaccion(opMetodo.getFecha());
			datosTxn.setHoraTransaccion(opMetodo.getHora());
			datosTxn.setBancoEmisorCheque(opMetodo.getBancoEmisorCheque());
			datosTxn.setNumeroCuenta(opMetodo.getNumeroCuenta());
			datosTxn.setNumeroCheque(opMetodo.getNumeroCheque());

			datosTxn.setTipoProducto(opMetodo.getTipoProducto());
			// A null product type is stored as "".
			datosTxn.setTipoProducto((datosTxn.getTipoProducto()==null)?"":datosTxn.getTipoProducto());
			datosTxn.setFileControl(opMetodo.getFileControl());

			datosTxn.setMontoDivisa(opMetodo.getMontoDivisa());
			datosTxn.setTipoMoneda(opMetodo.getTipoMoneda());
			datosTxn.setDescrMoneda(opMetodo.getDescrMoneda());
			datosTxn.setNombreVoucher(opMetodo.getNombreVoucher());
			datosTxn.setCopiaVoucher(opMetodo.isCopiaVoucher());
			datosTxn.setArchivoCierre(opMetodo.getArchivoCierre());
			datosTxn.setFlagImpresionIntegrado(opMetodo.isFlagImpresionIntegrado());

		} catch (VposUniversalException e) {
	
			
			// An empty message becomes "B10" before it is mapped into a code and a description.
			String mensaje = e.getMessage();
			if (mensaje.length() == 0) {mensaje = "B10";}
			
			RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());
			// The transaction type is recorded only for codes that do not start with X, V or B.
			if(!respError.getCodigo().startsWith("X") && !respError.getCodigo().startsWith("V") && !respError.getCodigo().startsWith("B")) {				
				datosTxn.setTipoTransaccion(opMetodo.getTipoTransaccion());
			}
			
			// The wrap test looks at the original message with a limit of 5. An empty message or a
			// four-character code is wrapped, and a five-character one is rethrown as it is,
			// whereas armarRespuestaException uses 6.
			if(e.getMessage().length() < 5) {
				throw new VposUniversalException( "VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
			}
			else {
				throw new VposUniversalException(mensaje);
			}
		} finally {

			// The voucher name and sequence number are copied even after a failure so the voucher
			// getters still work, and the option is then cancelled.
			if(opMetodo != null) {
				datosTxn.setNombreVoucher(opMetodo.getNombreVoucher());
				datosTxn.setNumSeq(opMetodo.getNumSeq());
			}
			opMetodo.cancelar();
		}
	}
	
	/**
	 * Void counterpart of enviarTxn. If the option filled its own DatosTransaccion with a response
	 * code, that object replaces datosTxn; otherwise the fields are copied one by one, without the
	 * cheque, currency and pending-amount fields that enviarTxn copies. Failures are mapped the
	 * same way, and the finally block only cancels.
	 */
	protected void enviarTxnAnulacion(AbstractOpcion opMetodo) throws VposUniversalException {
		try {
			opMetodo.procesar();


			if(opMetodo.getDatosTransaccion().getCodRespuesta().length() == 0) {
				
				datosTxn.setCodRespuesta(opMetodo.getCodigoRespuesta());
				datosTxn.setCodRespAvance(opMetodo.getCodigoRespuestaAvance());
				datosTxn.setMensajeRespuesta(opMetodo.getDescripcionRespuesta());
				datosTxn.setTipoTransaccion(opMetodo.getTipoTransaccion());

				datosTxn.setNumeroTarjeta(opMetodo.getNumeroTarjeta());
				datosTxn.setBin(opMetodo.getBinTarjeta());
				datosTxn.setTipoTarjeta(opMetodo.getTipoTarjeta());
				datosTxn.setFechaExpiracion(opMetodo.getFechaExpiracion());

				datosTxn.setCedula(opMetodo.getCedula());
				datosTxn.setMontoTransaccion(opMetodo.getMonto());
				datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
				datosTxn.setMontoAvance(opMetodo.getMontoAvance());

				datosTxn.setTipoCuenta(opMetodo.getTipoCuenta());
				datosTxn.setNumSeq(opMetodo.getNumSeq());
				datosTxn.setAuthId(opMetodo.getNumeroAutorizacion());
				datosTxn.setNombreAutorizador(opMetodo.getNombreAutorizador());
				datosTxn.setCodigoAdquiriente(opMetodo.getCodigoAutorizador());
				datosTxn.setTerminalVirtual(opMetodo.getVtid());
				datosTxn.setTid(opMetodo.getTerminal());
				datosTxn.setCodigoAfiliacion(opMetodo.getCodigoAfiliacion());

				datosTxn.setNumeroReferencia(opMetodo.getNumeroReferencia());
				datosTxn.setNumeroLote(opMetodo.getNumeroLote());

				datosTxn.setFechaTransaccion(opMetodo.getFecha());
				datosTxn.setHoraTransaccion(opMetodo.getHora());

				datosTxn.setTipoProducto(opMetodo.getTipoProducto());
				datosTxn.setTipoProducto((datosTxn.getTipoProducto()==null)?"":datosTxn.getTipoProducto());
				datosTxn.setFileControl(opMetodo.getFileControl());

				datosTxn.setNombreVoucher(opMetodo.getNombreVoucher());
				datosTxn.setCopiaVoucher(opMetodo.isCopiaVoucher());
				datosTxn.setArchivoCierre(opMetodo.getArchivoCierre());
				datosTxn.setFlagImpresionIntegrado(opMetodo.isFlagImpresionIntegrado());
			}
			else {
				datosTxn = opMetodo.getDatosTransaccion();
			}
			

		} catch (VposUniversalException e) {
	
			
			String mensaje = e.getMessage();
			if (mensaje.length() == 0) {mensaje = "B10";}
			
			RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());
			if(!respError.getCodigo().startsWith("X") && !respError.getCodigo().startsWith("V") && !respError.getCodigo().startsWith("B")) {				
				datosTxn.setTipoTransaccion(opMetodo.getTipoTransaccion());
			}
			
			if(e.getMessage().length() < 5) {
				throw new VposUniversalException( "VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
			}
			else {
				throw new VposUniversalException(mensaje);
			}
		} finally {
			opMetodo.cancelar();
		}
	}
	
	/**
	 * Validates montoRecibido and rewrites it in place. Null or empty gives GAA. The '.' and ','
	 * characters are removed, so "1.250,00" becomes "125000", and text that is then not a number
	 * gives GAB. The value from Conversion.formatMontoDouble must be at least 0.01 (else GAA) and
	 * at most 9.99999999999E09 (else FA). Returns null when the amount is valid.
	 */
	protected VposUniversalException validarMontoRecibido() {
		Double dbAux = 0.0;
		if(montoRecibido == null) {
			montoRecibido = "";
		}
		
		if (montoRecibido.length() == 0) {
			return armarRespuestaException("GAA");
		}
		montoRecibido=Util.replace(montoRecibido, ".", "");
		montoRecibido=Util.replace(montoRecibido, ",", "");
		try {
			// This parse only checks that the text is numeric; the value compared below comes from
			// formatMontoDouble.
			dbAux = new Double(montoRecibido);
		}catch(Exception e)
		{
			return armarRespuestaException("GAB");
		}
		
		dbAux = Conversion.formatMontoDouble(montoRecibido);
		
		if (dbAux < 0.01) {
			return armarRespuestaException("GAA");
		}
		
		if (dbAux > 9.99999999999E09) {
			return armarRespuestaException("FA");
		}
		
		return null;
	}
	
	/**
	 * Checks a purchase plus an advance. An empty purchase becomes "000" and zero is allowed; only
	 * values between 0 and 0.01 fail, with GAA. The advance is required: an empty one fails to
	 * parse and gives GAF, and a value below 0.01 gives GAE. Both fields keep their stripped text.
	 */
	protected VposUniversalException validarMontosAvanceRetiro() {
		Double dbAux = 0.0;
		if(montoRecibido == null || montoRecibido.length() == 0) {
			montoRecibido = "000";
		}
			
		
		montoRecibido = Util.replace(montoRecibido, ".", "");
		montoRecibido = Util.replace(montoRecibido, ",", "");
		
		try {
			dbAux = new Double(montoRecibido);
		}catch(Exception e)
		{
			return armarRespuestaException("GAB");
		}

		dbAux = Conversion.formatMontoDouble(montoRecibido);
		
		if ((dbAux > 0) && (dbAux < 0.01)) {
			return armarRespuestaException("GAA");
		}
		
		dbAux = 0d;
		if(montoAvanceRecibido == null) {
			montoAvanceRecibido = "";
		}
		montoAvanceRecibido = Util.replace(montoAvanceRecibido, ".", "");
		montoAvanceRecibido = Util.replace(montoAvanceRecibido, ",", "");
		
		try {
			dbAux = new Double(montoAvanceRecibido);
		}catch(Exception e)
		{
			return armarRespuestaException("GAF");
		}

		dbAux = Conversion.formatMontoDouble(montoAvanceRecibido);
		
		if (dbAux < 0.01) {
			return armarRespuestaException("GAE");
		}
		
		return null;
	}
	
	/**
	 * Decides which of two amounts goes into montoRecibido. Each empty amount becomes "000",
	 * non-numeric text gives GAB, and values between 0 and 0.01 give GAA. A positive consumption
	 * wins; otherwise the adjustment is used when it is at least 0, and a negative one returns a
	 * bare GAI exception without touching datosTxn.
	 */
	protected VposUniversalException validarMontosConsumoAjuste(String montoConsumo, String montoAjuste) {
		Double dbAux = 0.0;
		Double dbAuxAjuste = 0.0;
		
		if(montoConsumo == null || montoConsumo.length() == 0) {
			montoConsumo = "000";
		}
			
		montoConsumo = Util.replace(montoConsumo, ".", "");
		montoConsumo = Util.replace(montoConsumo, ",", "");
		
		try {
			dbAux = new Double(montoConsumo);
		}catch(Exception e)
		{
			return armarRespuestaException("GAB");
		}

		dbAux = Conversion.formatMontoDouble(montoConsumo);
		
		if ((dbAux > 0) && (dbAux < 0.01)) {
			return armarRespuestaException("GAA");
		}
		
		if(montoAjuste == null || montoAjuste.length() == 0) {
			montoAjuste = "000";
		}
		montoAjuste = Util.replace(montoAjuste, ".", "");
		montoAjuste = Util.replace(montoAjuste, ",", "");
		
		try {
			dbAuxAjuste = new Double(montoAjuste);
		}catch(Exception e)
		{
			return armarRespuestaException("GAB");
		}

		dbAuxAjuste = Conversion.formatMontoDouble(montoAjuste);
		
		if ((dbAuxAjuste > 0) && (dbAuxAjuste < 0.01)) {
			return armarRespuestaException("GAA");
		}
		
		if(dbAux > 0) {
			this.montoRecibido = Conversion.formatMontoEntero(montoConsumo);
		}
		else{
			if(dbAuxAjuste >= 0) {
				this.montoRecibido = Conversion.formatMontoEntero(montoAjuste);
			}
			else {
				return new VposUniversalException("GAI");
			}
		}
		
		return null;
	}
	
	/**
	 * Validates montoDonacionRecibido in place. Null or empty gives the DONC text, text that is
	 * non-numeric after '.' and ',' are removed gives DONE, and a value between 0 and 0.01 gives
	 * the DOND text. Zero is accepted.
	 */
	protected VposUniversalException validarMontoDonacionRecibido() {
		Double dbAux = 0.0;
		
		if(montoDonacionRecibido == null) {
			montoDonacionRecibido = "";
		}
		
		if(montoDonacionRecibido.length() == 0) {
			String errorMontoDonacion = buscarTextoError("DONC");
			return new VposUniversalException(errorMontoDonacion);
		}
		
		montoDonacionRecibido = Util.replace(montoDonacionRecibido, ".", "");
		montoDonacionRecibido = Util.replace(montoDonacionRecibido, ",", "");
		
		try {
			dbAux = new Double(montoDonacionRecibido);
		}catch(Exception e)
		{
			return armarRespuestaException("DONE");
		}

		dbAux = Conversion.formatMontoDouble(montoDonacionRecibido);
		
		if ((dbAux > 0) && (dbAux < 0.01)) {
			// The text from buscarTextoError starts with "VPOS_ERROR_", so armarRespuestaException
			// keeps it as the message while it resets datosTxn. If the lookup failed and returned
			// "", "B10" is used instead.
			String errorMontoDonacion = buscarTextoError("DOND");
			return armarRespuestaException(errorMontoDonacion);
		}
		
		return null;
	}

	/**
	 * Returns "VPOS_ERROR_<codigo>: " plus the TablaMensajes text and, as a side effect, replaces
	 * datosTxn with an object holding only the mapped code and description. Any exception is
	 * swallowed and "" is returned, so callers may then throw an exception with an empty message.
	 */
	private String buscarTextoError(String codigo) {
		String texto = "";
		try {
			RespuestaError respError = UtilUniversal.detalleRespuesta(codigo);
			datosTxn = new DatosTransaccion();
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());
			texto = "VPOS_ERROR_" + codigo + ": " + TablaMensajes.getTextError(codigo);
		}catch (Exception e) {
		}
		
		return texto;
	}
	
	/**
	 * Central error builder. An empty message becomes "B10", and datosTxn is replaced by an object
	 * holding only the mapped code and description. Messages under six characters, such as "GAA",
	 * are treated as bare codes and wrapped as "VPOS_ERROR_<code>: <description>"; longer ones are
	 * kept unchanged.
	 */
	private VposUniversalException armarRespuestaException(String mensaje) {
		if (mensaje.length() == 0) {mensaje = "B10";}
		RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
		datosTxn = new DatosTransaccion();
		datosTxn.setCodRespuesta(respError.getCodigo());
		datosTxn.setMensajeRespuesta(respError.getDescripcion());
		if(mensaje.length() < 6) {
			return new VposUniversalException( "VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
		}
		else {
			return new VposUniversalException(mensaje);
		}
	}
}
