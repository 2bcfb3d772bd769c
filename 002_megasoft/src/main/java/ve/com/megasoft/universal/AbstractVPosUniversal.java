/*
 * Acts as the base of a point-of-sale facade that runs card, cheque, cash-advance, service,
 * prepaid, points and change operations through option objects and keeps the outcome for callers
 * to read. Each public operation resets the shared DatosTransaccion in datosTxn and checks the
 * amounts and identity kept in the *Recibido fields. It then builds an AbstractOpcion and runs it
 * through procesarMetodoUniversal (supplied by subclasses), enviarTxn, enviarTxnAnulacion,
 * procesarMetodoCARDS or the option's own procesar, and copies the option's results into datosTxn.
 * The getters at the end read datosTxn, and most of them turn null into an empty string. Failures
 * become VposUniversalException messages shaped "VPOS_ERROR_code: description", which also
 * overwrite datosTxn's code and message. When a test frequency is configured, a Timer runs
 * testMerchant periodically and is restarted after each sent transaction or test; the static
 * procesandoTest flag keeps a tick from starting a second test.
 */
package ve.com.megasoft.universal;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.plaf.metal.MetalTheme;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.biopago.opcion.BioPagoCompraFront;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.opcion.CambioPetroQponFront;
import ve.com.megasoft.cambio.opcion.PagoMovilVueltoFront;
import ve.com.megasoft.cambio.opcion.PagoMovilVueltoPrivadoFront;
import ve.com.megasoft.cambio.opcion.PetroFrontVuelto;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.forma.DialogoAdministracion;
import ve.com.megasoft.cards.forma.DialogoSwipeCards;
import ve.com.megasoft.cards.formas.DialogoVueltoSA;
import ve.com.megasoft.cards.opcion.CardsCompraSA;
import ve.com.megasoft.cards.opcion.CardsPrepagoCompraFront;
import ve.com.megasoft.cards.opcion.CardsPrepagoConsultaFront;
import ve.com.megasoft.cards.opcion.CardsPrepagoFront;
import ve.com.megasoft.cards.opcion.CardsPrepagoSAFront;
import ve.com.megasoft.cards.opcion.CardsProcesosFront;
import ve.com.megasoft.cards.opcion.CardsVueltoFront;
import ve.com.megasoft.cards.opcion.MantenimientoPINFront;
import ve.com.megasoft.cards.util.UtilCards;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.opcion.CriptoCompraFront;
import ve.com.megasoft.olbpos.util.Log4JConfigurator;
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
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosCheque;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.clase.LecturaMontosPendientes;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoMenuMediosPago;
import ve.com.megasoft.universal.forma.DialogoMenuMediosVuelto;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.Acreditacion;
import ve.com.megasoft.universal.opcion.AnulacionIFront;
import ve.com.megasoft.universal.opcion.AnulacionSAFront;
import ve.com.megasoft.universal.opcion.AutoConfig;
import ve.com.megasoft.universal.opcion.CargaLlavesPublicasEMVFront;
import ve.com.megasoft.universal.opcion.CashbackFront;
import ve.com.megasoft.universal.opcion.CashbackIntegrado;
import ve.com.megasoft.universal.opcion.Cheque;
import ve.com.megasoft.universal.opcion.CierreCajaFront;
import ve.com.megasoft.universal.opcion.ConsultaFront;
import ve.com.megasoft.universal.opcion.ConsumoAjuste;
import ve.com.megasoft.universal.opcion.Devolucion;
import ve.com.megasoft.universal.opcion.OpcionCards;
import ve.com.megasoft.universal.opcion.OperacionesManualesFront;
import ve.com.megasoft.universal.opcion.PagoOtrosMediosFront;
import ve.com.megasoft.universal.opcion.PreautorizacionCompletitud;
import ve.com.megasoft.universal.opcion.Reverso;
import ve.com.megasoft.universal.opcion.SicronizarArchivosFront;
import ve.com.megasoft.universal.opcion.Tarjeta;
import ve.com.megasoft.universal.opcion.TarjetaDonacion;
import ve.com.megasoft.universal.opcion.TecladoAbierto;
import ve.com.megasoft.universal.opcion.TestMSManualFront;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.TimerInactividadFinanciamiento;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TablaBines;
import ve.com.megasoft.util.TimerInactividad;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public abstract class  AbstractVPosUniversal {
	/**
	 * Loaded by reconfigurar from rutaConf and replaced by sicronizarArchivosConf and
	 * setConfiguracion; almost every option and dialog is built with the current value, so a
	 * replacement affects only operations started afterwards.
	 */
	protected ConfiguracionVU configuracion;
	/**
	 * Owner window for every dialog and option. It is created lazily either here in the
	 * constructor or in reconfigurar, and kept on top so the prompts show above the host
	 * application.
	 */
	protected GenericFrame parent;
	/**
	 * Rebuilt from rutaConf by each method that reads a card's magnetic data; its getters supply
	 * the response code, message and masked or unmasked card number those methods copy into
	 * datosTxn.
	 */
	VPosInterna vpos = null;
	/**
	 * Holds the result of the last operation and nothing else. Nearly every operation and every
	 * error helper replaces it with a new object, so callers must read the getters before starting
	 * the next operation.
	 */
	protected DatosTransaccion datosTxn = new DatosTransaccion();
	/**
	 * Last validation or processing error. reconfigurar stores a failure here instead of throwing,
	 * and the constructor reads it. The validators' results are also assigned here, so after a
	 * successful validation it is null.
	 */
	protected VposUniversalException exc = null;
	/**
	 * The RemindTask currently scheduled. A cancelled TimerTask cannot be scheduled again, so
	 * every restart of the timer creates a new one.
	 */
	protected transient TimerTask timerTask;
	/**
	 * Background scheduler for the periodic test. It is replaced, not reused, after each cancel,
	 * because a cancelled java.util.Timer accepts no more tasks.
	 */
	protected transient Timer timer;
	/**
	 * Configuration directory with any channel prefix already removed by procesarRuta; it is
	 * passed to every configuration loader and to VPosInterna.
	 */
	protected final String rutaConf;
	protected Integer seqNumWrapper = new Integer("0");
	/**
	 * Period of the automatic test in milliseconds, as java.util.Timer expects; zero or a negative
	 * value means no timer is created or restarted.
	 */
	protected transient int frecuencia = 0;
	/**
	 * Static, so it is shared by every instance in the process. It is true only while enviarTest
	 * runs: a timer tick then skips its test, and the open-keyboard purchases wait the configured
	 * timeout before starting.
	 */
	protected static boolean procesandoTest = false;
	/**
	 * Set by procesarRuta from the path prefix and cleared by cardsAdminStandAlone; the
	 * tecladoAbierto operations run their option only when the menu is inactive or this flag is
	 * false.
	 */
	protected boolean megaVpos = true;
	protected boolean ejecutando = true;
	protected String ultimaTransaccion = "";
	protected String ultimaTransaccionProc = "";
	/**
	 * Card type set by setTipoTarjetaRecibido and passed to the card options; the private
	 * tarjeta() turns an empty value into null before building the Tarjeta option.
	 */
	protected String tipoTarjetaRecibido = "";
	/**
	 * Amount of the current operation. The validators strip '.' and ',' from it in place, so after
	 * a successful validation it holds digits only, e.g. "1.234,56" becomes "123456".
	 */
	protected String montoRecibido = "";
	protected String montoAvanceRecibido = "";
	/**
	 * Donation amount of the current operation, validated by validarMontoDonacionRecibido and
	 * handed to the options that accept a donation.
	 */
	protected String montoDonacionRecibido = "";
	protected String cedulaRecibida = "";
	/**
	 * Virtual terminal id. It persists between calls: cierre(), the four-argument avanceRetiro and
	 * the other-media options use whatever an earlier call left here.
	 */
	protected String vtIdRecibido = "";
	/**
	 * Currency of a change operation, upper-cased by cambio and cleared by the stand-alone card
	 * change flow.
	 */
	protected String tipoMonedaRecibida = "";
	/**
	 * Key of the option last chosen in the payment, change or administration menus. The card
	 * purchase continues with the card option only when this equals "MedioPagoTarjeta".
	 */
	private String opcionSeleccionada = "";
	
	/**
	 * Left to subclasses; no caller appears here.
	 */
	public abstract void miscelaneos() throws VposUniversalException;
	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void cancelar() throws VposUniversalException{};
	
	// Tarea periodica que ejecuta el test del comercio si no hay uno en curso
	class RemindTask extends TimerTask {
		
		/**
		 * Runs on the Timer's own thread, not on the Swing event thread. The
		 * VposUniversalException is logged instead of thrown because an exception escaping run
		 * would end the Timer thread and stop every later tick.
		 */
		@Override
		public void run() {
			// enviarTest sets procesandoTest for the length of a test, so a tick that fires while
			// a manual or earlier test is still running is skipped rather than queued.
			if (!procesandoTest) {
				try {
					// testMerchant cancels this Timer before testing and enviarTest schedules a
					// new one afterwards, so the running task is the last execution of its own
					// Timer.
					testMerchant("");
				} catch (VposUniversalException e) {
					log.fatal("error",e);
				}
			}
		}
	}
	/**
	 * Shared by all instances; its output follows the log4j2.xml loaded in the constructor.
	 */
	private static final Logger log = LogManager.getLogger(AbstractVPosUniversal.class);


	/**
	 * Builds the facade for one configuration path, which may start with the channel markers ":1:"
	 * or ":-99:". A configuration failure does not throw: it is left in exc and the instance is
	 * returned without a timer.
	 */
	public AbstractVPosUniversal(String rutaConf) throws VposUniversalException {
		super();
		// procesarRuta must run first because rutaConf is final and every later step, including
		// the logging setup, uses the stripped path.
		this.rutaConf = procesarRuta(rutaConf);
		// Logs the raw argument, prefix included, not the stripped path.
		log.info("constructor 1 - ruta recuperada"+rutaConf);
		// Messages logged before this call use whatever logging configuration was already in
		// effect; from here on the file under the configuration directory applies.
		Log4JConfigurator.configure(this.rutaConf+File.separator+"log4j2.xml");
		// The field has no initializer, so on construction it is always null here; reconfigurar
		// repeats the same check for later calls.
		if (parent == null) {
			parent = new GenericFrame();
		}
		parent.setOnTop(true);
		// Loads all configuration tables; on failure it records the error in exc and returns
		// normally.
		reconfigurar();
		// Stops before reading configuracion, which may not be loaded; callers must check getExc()
		// to notice the failure.
		if (exc != null)
			return;
		
		// Example: a frequency of 60000 schedules the first test after 60 seconds and one every 60
		// seconds afterwards, because it is used as both delay and period.
		frecuencia = configuracion.getFrecuencia();
		if (frecuencia > 0) {
			timerTask = new RemindTask();
			timer = new Timer();
			// new Timer() starts a non-daemon thread, so the process keeps running until
			// cancelTimer is called or the timer is cancelled.
			timer.scheduleAtFixedRate(timerTask, frecuencia,frecuencia);
		}
	}
	
    
    /**
     * Reloads the configuration from rutaConf and applies window placement, timeouts and the
     * enlarged-mode sizes. ConfiguracionVU is read first because every later step takes values
     * from it. Any exception is caught and stored in exc, so this method does not throw it.
     */
    public void reconfigurar() throws VposUniversalException{
    	log.info("Instanciar Configuracion de VPosUniversal "+rutaConf);
    	try {
			// The result becomes the field used by every later operation, including the ones
			// already prepared to run after a reconfiguration.
			configuracion = ConfiguracionVU.getInstance(rutaConf);
			
			// Allows reconfigurar to be called on an instance whose window was never created.
			if (parent==null){
				parent = new GenericFrame();
			}
			parent.setOnTop(true);
	    	
			// First placement at the configured left and top; the extended-desktop branch below
			// can replace it with a monitor's bounds.
			parent.setLocation(configuracion.getLeft(), configuracion.getTop());
			// These loaders receive the same directory; their return values are not kept here.
			ConfiguracionVP.getInstance(rutaConf);
			ConfiguracionPinpad.getInstance(rutaConf); 
			new TablaMensajes(rutaConf);
			// The static configurado flag makes the BIN table load once per process, so a later
			// reconfiguration does not reread it.
			if (!TablaBines.configurado){
				new TablaBines(rutaConf);
			}
			// The same inactivity timeout feeds both timer classes, while the financed-purchase
			// timer takes its own setting.
			TimerInactividadUniversal.setValSistema(ConfiguracionVU.getTimeoutInactividad());
			TimerInactividad.setValSistema(ConfiguracionVU.getTimeoutInactividad());
			TimerInactividadFinanciamiento.setValSistema(ConfiguracionVU.getTimerEsperaCompraFinanciada());
				
			// Initializar DatosDonacion...
			new DatosDonacion();
			
			// Only the value 1 turns on the monitor selection; the window then takes the bounds of
			// the configured screen.
			if (configuracion.getScreenExtender() == 1) {
				procesoEscritorioExtendido();
				parent.setBounds(configuracion.getBoundsAppl());
			}
			
			int ejeX = configuracion.getTop();
			int ejeY = configuracion.getLeft();
			
			parent.setLocation(parent.getLocation().x  + ejeX, parent.getLocation().y + ejeY);
			
			/**
			 * Procesamiento para el Modo Ampliado...
			 */
			if (ConfiguracionVU.isModoAmpliado()) {
				MetalTheme aTheme = null;
				
				rellenarModoAmpliado(	configuracion.getVposAmpliado().getString("font-factorsize", "font", ""),
										configuracion.getVposAmpliado().getInt("font-factorsize", "factor", 0),
										configuracion.getVposAmpliado().getInt("sizeControles", "botonWidth", 0),
										configuracion.getVposAmpliado().getInt("sizeControles", "botonHeight", 0),
										configuracion.getVposAmpliado().getInt("sizeControles", "comboHeight", 0));
				
				aTheme = ThemeMetal.valueOf("modoAmpliado");
			}
		} catch (Exception e) {
			log.error("",e);
			exc =  new VposUniversalException(e.getMessage());
		}
		
    }
    
	/**
	 * Starts a void with no sequence number, terminal or identity, so the option itself asks for
	 * what it needs.
	 */
	public void anulacion() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de anulacion");
			datosTxn = new DatosTransaccion();
			AnulacionIFront procesadorTrx = new AnulacionIFront(parent, configuracion, "", "", "");
			
			// With the optimizer flag on, a garbage collection is requested before the transaction
			// and again in the finally block after it.
			if (configuracion.isOptimizer()) System.gc();
			// enviarTxnAnulacion copies the option's results into datosTxn, restarts the test
			// timer and releases the option.
			enviarTxnAnulacion(procesadorTrx);
		} finally {
			if (configuracion.isOptimizer()) System.gc();
			log.info("Final de procesamiento de anulacion");
		}
	}

	/**
	 * The sequence is sent as its decimal text, e.g. 57 becomes "57".
	 */
	public void anulacion(int numeroSecuencia) throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de anulacion");
			String secuencia = Integer.toString(numeroSecuencia);
			datosTxn = new DatosTransaccion();
			AnulacionIFront procesadorTrx = new AnulacionIFront(parent, configuracion , secuencia, "", "");
			if (configuracion.isOptimizer()) System.gc();
			enviarTxnAnulacion(procesadorTrx);
		} finally {
			if (configuracion.isOptimizer()) System.gc();
			log.info("Final de procesamiento de anulacion");
		}
	}
	
	/**
	 * A null terminal becomes ""; the identity passed is cedulaRecibida as left by an earlier
	 * call.
	 */
	public void anulacion(int numeroSecuencia, String vtId) throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de anulacion");
			String vtidTmp = (vtId == null) ? "" : vtId;
			datosTxn = new DatosTransaccion();
			AnulacionIFront procesadorTrx = new AnulacionIFront(parent, configuracion ,Integer.toString(numeroSecuencia),vtidTmp,cedulaRecibida );
			if (configuracion.isOptimizer()) System.gc();
			enviarTxnAnulacion(procesadorTrx);
		} finally {
			if (configuracion.isOptimizer()) System.gc();
			log.info("Final de procesamiento de anulacion");
		}
	}
	
	/**
	 * A product count of 0 for "ANULACION" selects the integrated void with sequence "0"; any
	 * other count selects the stand-alone void, which also receives the configuration path.
	 */
	public void anulacionFront() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de anulacion");
			
			AbstractOpcion procesadorTrx = null;
			datosTxn = new DatosTransaccion();
			if (this.configuracion.getNroProducto("ANULACION") == 0) {
				procesadorTrx = new AnulacionIFront(this.parent, this.configuracion, "0", "", "");
			} else {
				procesadorTrx = new AnulacionSAFront(this.parent, this.configuracion, this.rutaConf);
			}
			if (configuracion.isOptimizer()) System.gc();
			enviarTxnAnulacion(procesadorTrx);
		} finally {
			if (configuracion.isOptimizer()) System.gc();
			log.info("Final de procesamiento de anulacion");
		}
	}
	
	/**
	 * Cash advance without donation: when donation options are active the call is rejected with
	 * the DONA text, and buscarTextoError has already replaced datosTxn with that error.
	 */
	public void avanceEfectivo(String montoCompra, String montoAvance, String cedula) throws VposUniversalException {
		if (DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");

			throw new VposUniversalException(errorMontoDonacion);
		} else {
			montoRecibido =montoCompra;
			montoAvanceRecibido =montoAvance;
			// Normalizes both amounts in place; an empty purchase amount becomes "000" and is
			// accepted, while the advance amount must be positive.
			exc = validarMontosAvanceRetiro();
			if (exc != null){
				// Only the message is carried over into a new exception.
				throw new VposUniversalException(exc.getMessage());
			}
		}
		try {
			log.info("Inicio de procesamiento de transaccion de Cashback por Menu");
			datosTxn = new DatosTransaccion();
			// Runs the cash-back option in "integrado" mode with the normalized amounts and no
			// terminal.
			CashbackFront opMetodo = new CashbackFront(parent, configuracion, montoRecibido,montoAvanceRecibido,cedula, "","integrado");
			procesarMetodoUniversal(opMetodo);

		} finally {
			log.info("Final de procesamiento de transaccion de Cashback por Menu");
		}
	}
	
	/**
	 * Donation variant of the cash advance: it refuses to run when donation options are inactive,
	 * the opposite check of the overload above.
	 */
	public void avanceEfectivo(String montoCompra, String montoAvance, String cedula, String montoDonacion) throws VposUniversalException {
		
		if (!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");

			throw new VposUniversalException(errorMontoDonacion);
		} else {
			cedulaRecibida = cedula;
			montoRecibido = montoCompra;
			montoAvanceRecibido = montoAvance;
			exc = validarMontosAvanceRetiro();
			if (exc != null){
				// The validator's exception object itself is thrown, already formatted by
				// armarRespuestaException.
				throw exc;
			}
			montoDonacionRecibido = montoDonacion;
			exc = validarMontoDonacionRecibido();
			if (exc != null){
				throw exc;
			}
		}
		try {
			log.info("Inicio de procesamiento de transaccion de Cashback por Menu");
			datosTxn = new DatosTransaccion();
			CashbackFront opMetodo = new CashbackFront(parent, configuracion, montoRecibido, montoAvanceRecibido, montoDonacionRecibido, cedula, "", "integrado");
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final de procesamiento de transaccion de Cashback por Menu");
		}
	}
	
	/**
	 * Menu-driven cash back with placeholder amounts "000". Both branches build the same option;
	 * the only difference is that active donation options are reset first by
	 * inicializarOpcionesActivas.
	 */
	public void avanceEfectivoStandAlone() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de transaccion de Cashback por Menu");
			
			datosTxn = new DatosTransaccion();
			CashbackFront opMetodo = null;
					
			if (DatosDonacion.isOpcionesActivas()) {
				DatosDonacion.inicializarOpcionesActivas();
				opMetodo = new CashbackFront(parent, configuracion, "000", "000", "", "", "stansalone");
			} else {
				opMetodo = new CashbackFront(parent, configuracion, "000", "000", "", "", "stansalone");
			}
			procesarMetodoUniversal(opMetodo);
			// After procesarMetodoUniversal returns, an error the option kept for itself is thrown
			// to the caller.
			if (opMetodo.getExcOpcion() != null){
				throw opMetodo.getExcOpcion();
			}
		} finally {
			log.info("Final de procesamiento de transaccion de Cashback por Menu");
		}
	}

	/**
	 * Integrated withdrawal without donation: rejected with DONA when donation options are active;
	 * otherwise both amounts are validated before the option runs.
	 */
	public void avanceRetiro(String montoCompra, String montoAvance, String cedula) throws VposUniversalException {
		if (DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");

			throw new VposUniversalException(errorMontoDonacion);
		} else {
			montoRecibido = montoCompra;
			montoAvanceRecibido =montoAvance;
			exc = validarMontosAvanceRetiro();
			if (exc != null){
				throw new VposUniversalException(exc.getMessage());
			}
		}
		try {
			log.info("Inicio de procesamiento de transaccion de Cashback Integrado");
			datosTxn = new DatosTransaccion();
			CashbackIntegrado opMetodo = new CashbackIntegrado(parent, configuracion, montoRecibido,montoAvanceRecibido,cedula, "");
			procesarMetodoUniversal(opMetodo);
			// Errors the option records without throwing are surfaced here as the option's own
			// exception.
			if (opMetodo.getExcOpcion() != null){
				throw opMetodo.getExcOpcion();
			}
		} finally {
			log.info("Final de procesamiento de transaccion de Cashback Integrado");
		}
	}
	
	/**
	 * Donation variant of the withdrawal: needs active donation options and validates purchase,
	 * advance and donation amounts in that order.
	 */
	public void avanceRetiro(String montoCompra, String montoAvance, String cedula, String montoDonacion) throws VposUniversalException {
		if (!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");

			throw new VposUniversalException(errorMontoDonacion);
		} else {
			montoRecibido = montoCompra;
			montoAvanceRecibido =montoAvance;
			exc = validarMontosAvanceRetiro();
			if (exc != null){
				throw new VposUniversalException(exc.getMessage());
			}
			montoDonacionRecibido = montoDonacion;
			exc = validarMontoDonacionRecibido();
			if (exc != null){
				throw new VposUniversalException(exc.getMessage());
			}
		}
		try {
			log.info("Inicio de procesamiento de transaccion de Cashback Integrado");
			datosTxn = new DatosTransaccion();
			// The terminal comes from vtIdRecibido as left by an earlier call, since this overload
			// has no terminal argument.
			CashbackIntegrado opMetodo = new CashbackIntegrado(parent, configuracion, montoRecibido, montoAvanceRecibido, montoDonacionRecibido, cedula, vtIdRecibido);
			procesarMetodoUniversal(opMetodo);
			if (opMetodo.getExcOpcion() != null){
				throw opMetodo.getExcOpcion();
			}
		} finally {
			log.info("Final de procesamiento de transaccion de Cashback Integrado");
		}
	}
	
	/**
	 * Loads the EMV public keys through its option; datosTxn is reset first so only this result is
	 * visible afterwards.
	 */
	public void cargarLlavesPublicasEMV() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de carga de llaves EMV");
			datosTxn = new DatosTransaccion();
			CargaLlavesPublicasEMVFront opMetodo = new CargaLlavesPublicasEMVFront(parent, configuracion);
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final de procesamiento de carga de llaves EMV");
		}
	}
	
	/**
	 * Stand-alone prepaid purchase. The card configuration is loaded from ConfiguracionVU's static
	 * path and donation options are switched off before the option runs.
	 */
	public void cardsStandAlone() throws VposUniversalException {
		try {
			log.info("Inicio del procesamiento de compra con Prepago de Cards StandAlone");
			
			new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			DatosDonacion.apagarOpcionesActivas();
			// inicializacion de datos
			datosTxn = new DatosTransaccion();
			boolean flag = false;
			CardsPrepagoSAFront opcion = null;
			try {
				opcion = new CardsPrepagoSAFront(parent, configuracion);
				// procesar reports failure by returning false; the reason is then read from the
				// option's exception.
				flag = opcion.procesar();
			} catch (VposUniversalException e) {
				log.error(e);
				// An exception from building or running the option is turned into the standard
				// formatted exception, which also resets datosTxn to that error.
				throw armarRespuestaException(e.getMessage());
			}
			
			if (!flag){
				String mensaje = opcion.getExcOpcion().getMessage();
				if (mensaje.length() == 0){
					// An empty reason is reported as the generic code B10.
					mensaje = "B10";
				}
				throw armarRespuestaException(mensaje);
			}
			// The option's result replaces datosTxn only when processing succeeded.
			datosTxn = opcion.getDatosTransaccion();						
		} finally {
			log.info("Final de procesamiento de trx de  pago de servicios OLBPos");
		}
	}

	/**
	 * Stand-alone purchase with a card: first the amount dialog, then a dialog to choose a
	 * physical or virtual card, then the purchase option for that choice.
	 */
	public void cardsCompraStandAlone() throws VposUniversalException {
		try {
			log.info("Inicio del procesamiento de Cards StandAlone");
			
			new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			DatosDonacion.apagarOpcionesActivas();
			String codRet;
			// inicializacion de datos
			datosTxn = new DatosTransaccion();
			
			try{
				// This local variable hides the field of the same name, so the field exc is not
				// touched by the amount step.
				Exception exc = null;
				montoRecibido = "";
				LecturaMontosPendientes lmontos = new LecturaMontosPendientes(parent);
				// Return codes "AM" and "B10" stop the operation; "CHANGE" means the dialog holds
				// a typed amount.
				codRet = lmontos.pedirMontos(0, montoRecibido, "");
				if (codRet.equals("AM") || codRet.equals("B10")) {
					exc = new VposUniversalException(codRet);
				}
				// montoRecibido was just set to "", so on "CHANGE" the amount is always taken from
				// the dialog; any other code leaves it empty.
				if (codRet.equals("CHANGE") && montoRecibido.length() == 0){
					montoRecibido = lmontos.getMontoRecibido();
				}

				if (exc != null){
					throw new VposUniversalException(exc.getMessage());
				}
			}catch (VposUniversalException e) {
				throw e;
			}
			boolean flag = false;
			DialogoSwipeCards opcion = null;
			CardsCompraSA proceso = null;
			try {
				opcion = new DialogoSwipeCards(parent, configuracion);
				if (opcion.getExcMenu() != null) {
					throw new VposUniversalException(opcion.getExcMenu().getMessage());
				}
				// "MedioTFisica" maps to "Fisica", "MedioTVirtual" to "Virtual"; any other
				// selection ends with B10.
				switch (opcion.getOpcionSeleccionada()) {
					case "MedioTFisica":
						proceso = new CardsCompraSA(parent, configuracion, "Fisica", montoRecibido);
						break;
					case "MedioTVirtual":
						proceso = new CardsCompraSA(parent, configuracion, "Virtual", montoRecibido);						
						break;
					default:
						throw new VposUniversalException("B10");
				}
				
				proceso.procesar();
				datosTxn = proceso.getDatosTransaccion();	
			} catch (VposUniversalException e) {
				log.error(e);
				throw armarRespuestaException(e.getMessage());
			}
		} finally {
			log.info("Final de procesamiento de trx de Cards");
		}
	}
	
	/**
	 * Cheque payment without account data: the amount is validated first and the Cheque option
	 * receives null cheque details.
	 */
	public void cheque(String monto, String cedula) throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de trx con cheque");
			montoRecibido = monto;
			exc = validarMontoRecibido();
			if (exc != null){
				throw new VposUniversalException(exc.getMessage());
			}
			datosTxn = new DatosTransaccion();
			// The raw monto argument is passed on; the normalized montoRecibido only decides
			// whether the call goes ahead.
			Cheque opMetodo = new Cheque(parent, configuracion, monto, cedula, null);
			procesarMetodoUniversal(opMetodo);			
		} finally {
			log.info("Final de procesamiento de trx con cheque");
		}
	}

	/**
	 * Cheque payment with account and cheque numbers supplied by the caller, packed into
	 * DatosCheque.
	 */
	public void cheque(String monto, String cedula, String numeroCuenta,String numeroCheque) throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de trx con cheque");
			montoRecibido = monto;
			exc = validarMontoRecibido();
			if (exc != null){
				throw new VposUniversalException(exc.getMessage());
			}
			datosTxn = new DatosTransaccion();
			DatosCheque datos = new DatosCheque(numeroCuenta, numeroCheque);
			Cheque opMetodo = new Cheque(parent, configuracion, monto, cedula, datos);
			procesarMetodoUniversal(opMetodo);			
		} finally {
			log.info("Final de procesamiento de trx con cheque");
		}
	}
	
	
	/**
	 * @throws VposUniversalException
	 */
	public void chequeStandAlone() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de trx con cheque");
			datosTxn = new DatosTransaccion();
			// Empty amount and identity, and no cheque details, so the option gathers them itself.
			Cheque opMetodo = new Cheque(parent, configuracion, "", "", null);
			procesarMetodoUniversal(opMetodo);			
		} finally {
			log.info("Final de procesamiento de trx con cheque");
		}
	}

	/**
	 * Cash close for the terminal in vtIdRecibido, which cierre(String) sets or an earlier call
	 * left; it passes true where cierreStandAlone passes false.
	 */
	public void cierre() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de cierre");
			datosTxn = new DatosTransaccion();
			CierreCajaFront opMetodo = new CierreCajaFront(parent, configuracion, vtIdRecibido, true);
			procesarMetodoUniversal(opMetodo);			
		} finally {
			log.info("Final de procesamiento de cierre");
		}
	}
	
	public void cierreStandAlone() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de cierre");
			datosTxn = new DatosTransaccion();
			CierreCajaFront opMetodo = new CierreCajaFront(parent, configuracion, vtIdRecibido, false);
			procesarMetodoUniversal(opMetodo);			
		} finally {
			log.info("Final de procesamiento de cierre");
		}
	}

	
	/**
	 * Stores the terminal in the shared field so cierre() and later calls use it.
	 */
	public void cierre(String vtId) throws VposUniversalException {
		vtIdRecibido = vtId;
		cierre();
	}

	/**
	 * Same as the three-argument form with an empty terminal.
	 */
	public void compraServicio(String monto, String cedula) throws VposUniversalException {
		compraServicio(monto, cedula, "");
	}

	/**
	 * Purchase plus services without donation. The option is run directly instead of through
	 * procesarMetodoUniversal, and its result object replaces datosTxn only on success.
	 */
	public void compraServicio(String monto, String cedula, String vtId) throws VposUniversalException {
		if (DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");

			throw new VposUniversalException(errorMontoDonacion);
		} else {
			try {
				log.info("Inicio de procesamiento de trx de compra mas servicios OLBPos");
				cedulaRecibida = cedula;
				montoRecibido = monto;
				vtIdRecibido = vtId;
				exc = validarMontoRecibido();
				if (exc != null) {
					throw new VposUniversalException(exc.getMessage());
				}
				boolean flag = false;
				ServiciosOLBCompra opcion = null;
				try {
					datosTxn = new DatosTransaccion();
					opcion = new ServiciosOLBCompra(parent, configuracion, montoRecibido, cedulaRecibida, vtIdRecibido);
					flag = opcion.procesar();
				} catch (VposUniversalException e) {
					log.error(e);
					throw armarRespuestaException(e.getMessage());
				}

				if (!flag) {
					// When procesar returns false the message of the option's own exception is the
					// reason; an empty one becomes B10.
					String mensaje = opcion.getExcOLBP().getMessage();
					if (mensaje.length() == 0) {
						mensaje = "B10";
					}
					throw armarRespuestaException(mensaje);
				}
				datosTxn = opcion.getDatosTxn();
			} finally {
				log.info("Final de procesamiento de trx de compra mas servicios OLBPos");
			}
		}
	}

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
	 * Services purchase with donation: donation options must be active and are reinitialized, then
	 * purchase and donation amounts are validated before anything runs.
	 */
	public void compraServicio(String monto, String cedula, String vtId, String montoDonacion) throws VposUniversalException {
		if (!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		DatosDonacion.inicializarOpcionesActivas();
		
		this.cedulaRecibida = cedula;
		this.montoRecibido = monto;
		
		this.exc = validarMontoRecibido();
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		} 
		
		// The donation is formatted by Conversion.formatMontoEntero before validation, so
		// validarMontoDonacionRecibido checks the formatted text.
		this.montoDonacionRecibido = Conversion.formatMontoEntero(montoDonacion);
		
		this.exc = validarMontoDonacionRecibido();
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		
		// The terminal is stored only after both validations pass, so a rejected call keeps the
		// previous vtIdRecibido.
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
		// Same as the two-argument form with an empty terminal.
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
		
		// Service payment without donation; rejected with DONA when donation options are active.
		if (DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		try {
			log.info("Inicio de procesamiento de trx de pago de servicios OLBPos");
			this.cedulaRecibida = cedula;
			// The shared amount is cleared, so a later call that relies on montoRecibido no longer
			// sees an amount from an earlier operation.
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
	
	/**
	 * Service payment with donation; the donation is validated and handed to the payment option
	 * together with identity and terminal.
	 */
	public void servicio(String cedula, String vtId, String montoDonacion) throws VposUniversalException {
		if(!DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		
		try {
			log.info("Inicio de procesamiento de trx de pago de servicios OLBPos");
			this.cedulaRecibida = cedula;
			this.montoRecibido = "";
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
	
	/**
	 * Stand-alone service payment with empty identity and terminal, so the option collects them.
	 */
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
		// Runs the services configuration option and, on success, takes over its result object.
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
		// Services close. Unlike the other service calls, an exception thrown after the option
		// exists is only logged, and the failure is then reported through the codRet check below.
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
				// If the option could not even be built, its exception is formatted and thrown at
				// once.
				if (opcion == null) {
					log.error(e);
					throw armarRespuestaException(e.getMessage());
				}
				log.error(opcion.getExcOLBP().getMessage());
			}
			if (!codRet) {
				String mensaje = opcion.getExcOLBP().getMessage();
				if (mensaje.length() == 0) {
					mensaje = "B10";
				}
				// datosTxn is updated in place here rather than replaced, so fields already set on
				// it stay.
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
			// Success: the option's result object becomes datosTxn.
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
		// Purchase in client mode: validates the amount, then asks whether to swipe the card or
		// type it on the open keyboard.
		try {
			log.info("Inicio de procesamiento de una Compra modo VPos");
			
			this.montoRecibido = pMontoCompra;
			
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
			// Closing the dialog gives null, so neither branch runs and the call ends with an
			// empty datosTxn and no error.
			if ((selection != null) && (selection.equals("Modo Swipe"))) {
				// The swipe path uses the normalized montoRecibido; the keyboard path below passes
				// the raw amount with the card number and expiry.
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
		// Balance queries run without checking the amount; the option receives it as given.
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
		// Reads the last processed transaction from the control file "<control path>.ultTxn.txt".
		// Type "-99" stays when nothing is found; code AK means not registered and AL means a read
		// error.
		try {
			log.info("Inicio de procesamiento de consulta de la Ultima Transaccion Procesada ");
			this.datosTxn = new DatosTransaccion();
			
			final String file = VPosInterna.getControlFilePath(rutaConf) + ".ultTxn.txt";
			this.datosTxn.setTipoTransaccion("-99");
			
			if (UtilFile.existeArchivo(file)) {
				try {
					BufferedReader inReader = new BufferedReader(new FileReader(file));
					// Only the first line is read; tags 1 to 5 and 7 supply type, code, message,
					// authorizer, sequence and authorization id.
					final String registro = inReader.readLine();
					inReader.close();
					if (registro == null) {
						this.datosTxn.setCodRespuesta("AK");
						this.datosTxn.setMensajeRespuesta("TRANSACCION NO REGISTRADA");
					}
					else {
						this.datosTxn.setTipoTransaccion(Util.tagMessage(registro, "1"));
						this.datosTxn.setCodRespuesta(Util.tagMessage(registro, "2"));
						this.datosTxn.setMensajeRespuesta(Util.tagMessage(registro, "3"));
						this.datosTxn.setNombreAutorizador(Util.tagMessage(registro, "4"));
						// A non-numeric tag 5 raises NumberFormatException, which none of the
						// catches below handle, so it reaches the caller.
						this.datosTxn.setNumSeq(Integer.parseInt(Util.tagMessage(registro, "5")));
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
		// Consumption or adjustment with one amount, validated like a purchase amount.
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
		// Two-amount form: validarMontosConsumoAjuste picks the amount and writes it to
		// montoRecibido, e.g. consumption "000" and adjustment "1500" send the formatted
		// adjustment.
		try {
			log.info("Inicio de procesamiento de consumos o ajustes");
			
			this.exc = validarMontosConsumoAjuste(pMontoConsumo, pMontoAjuste);
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
			
			this.datosTxn = new DatosTransaccion();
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
		// Stand-alone form with empty amount and identity; the option asks for them.
		try {
			log.info("Inicio de procesamiento de consumos o ajustes");
			
			
			this.datosTxn = new DatosTransaccion();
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
		// Refund sent without amount validation; the option receives the amount as given.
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
		// Reads the stripe with a new VPosInterna and returns code, message and the masked card
		// number.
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
		// Like obtenerDatosDeLaBanda, but the unmasked number is returned when the card's
		// six-digit BIN is in either configured BIN list; otherwise no number is set and
		// getNumeroTarjeta answers "".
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
			// With fewer than six digits no BIN can be taken, so only code and message are
			// returned.
			if (this.vpos.getNumeroTarjeta().length() < 6) {
				return;
			}
			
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
		// Same as the unmasked reading but checks only the first of the two BIN lists before
		// returning the full number.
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
		// Manual operations run through procesarMetodoUniversal with the amount and identity as
		// given.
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
		// Other payment media; the option is built with payment type, reference and terminal read
		// from datosTxn and is run through procesarMetodoUniversal without amount validation.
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
		// Pre-authorization completion runs with the amount as given, without validation.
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

	/**
	 * Reversal of the transaction with the given sequence on the given terminal; the option also
	 * receives the configuration path.
	 */
	public void reverso(final int numeroSecuencia, final String vtId) throws VposUniversalException {
		try {
			log.info("Inicio del procesamiento de reversos");
			this.datosTxn = new DatosTransaccion();
			final Reverso opMetodo = new Reverso(this.parent, this.configuracion, this.rutaConf, vtId, Integer.toString(numeroSecuencia));
			procesarMetodoUniversal(opMetodo);
		} finally {
			log.info("Final del procesamiento de reversos");
		}
	}

	/**
	 * Sincronizacion de Archivos de configuracion para el desarrollo del
	 * Independent
	 * 
	 * @throws VposUniversalException
	 */
	public void sicronizarArchivosConf() throws VposUniversalException {
		// Synchronizes the configuration files through its option and then reloads the
		// configuration object used by later calls.
		try {
			log.info("Inicio de la ejecucion de Sincronizacion de Archivos de Configuracion");
			AbstractOpcion opMetodo;
			datosTxn = new DatosTransaccion();
			opMetodo = new SicronizarArchivosFront(parent, configuracion);
			procesarMetodoUniversal(opMetodo);
			// the calls that follow take the configuration just read
			configuracion = ConfiguracionVU.getInstance();
			// Only the message of the option's exception is propagated, and success is recorded only
			// when it has none (not the amount check of an earlier call).
			if (opMetodo.getExcOpcion() != null) {
				throw new VposUniversalException(opMetodo.getExcOpcion().getMessage());
			}
			// On success the response-code field holds the text "Procesada exitosamente" instead
			// of a short code.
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
		// Card purchase without terminal; active donation options are rejected with DONB, and the
		// terminal left by earlier calls in vtIdRecibido is used.
		if (DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = this.buscarTextoError("DONB");
			throw new VposUniversalException(errorMontoDonacion);
		}
		montoRecibido = monto;
		cedulaRecibida = cedula;
		datosTxn = new DatosTransaccion();
		// The private tarjeta() returns its error rather than throwing, and it is rethrown here
		// unchanged.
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
		// Card purchase on a given terminal; active donation options are rejected with DONA.
		if (DatosDonacion.isOpcionesActivas()) {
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
		// Rejected only when donation options are inactive and a positive donation is asked; a
		// zero donation with inactive options passes.
		if (!DatosDonacion.isOpcionesActivas() && montoDonacion > 0) {
			String errorMontoDonacion = this.buscarTextoError("DONA");
			throw new VposUniversalException(errorMontoDonacion);
		}
		try {
			log.info("Inicio de procesamiento de trx de compra-donacion con tarjeta");
			datosTxn = new DatosTransaccion();
			cedulaRecibida = cedula;
			montoRecibido = monto;
			// A null terminal keeps the value left by an earlier call.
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
			// With the payment-media menu on, the customer first chooses a medium; non-card media
			// are completed inside OtrosMediosCompra.
			if (configuracion.isMediosPagoActivo()) {
				try {
					exc = this.OtrosMediosCompra();
				} catch (Exception e) {
					exc = new VposUniversalException(e.getMessage());
				}
				if (exc != null) {
					throw exc;
				}
			}
			// The card option runs when the menu is off or when the card was chosen in it.
			if (!configuracion.isMediosPagoActivo() || "MedioPagoTarjeta".equals(opcionSeleccionada)) {
				AbstractOpcion opMetodo = null;
				try {
					opMetodo = new TarjetaDonacion(parent, configuracion,
							montoRecibido, montoDonacionRecibido,
							cedulaRecibida, tipoTarjetaRecibido, vtIdRecibido);
					procesarMetodoUniversal(opMetodo);
				} catch (Exception e) {
					// Any exception from the card option is mapped through detalleRespuesta; a
					// message shorter than six characters such as "B10" becomes "VPOS_ERROR_code:
					// description".
					String mensaje = e.getMessage();
					RespuestaError respError = UtilUniversal
							.detalleRespuesta(mensaje);
					datosTxn.setCodRespuesta(respError.getCodigo());
					datosTxn.setMensajeRespuesta(respError.getDescripcion());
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
		// Shared body of the card purchases. It reads the amount, identity, terminal and card type
		// fields set by the public overloads and returns the error instead of throwing it.
		try {
			log.info("Inicio de procesamiento de trx de compra con tarjeta");
			datosTxn = new DatosTransaccion();
			// Successful validation also leaves the exc field null, which OtrosMediosCompra later
			// returns when another medium finishes.
			exc = this.validarMontoRecibido();
			if (exc != null) {
				return exc;
			}
			if ((vtIdRecibido != null) && (vtIdRecibido.length() == 0)) {
				vtIdRecibido = "";
			}
			// An empty card type is sent as null to the Tarjeta option.
			if ((tipoTarjetaRecibido != null)
					&& (tipoTarjetaRecibido.length() == 0)) {
				tipoTarjetaRecibido = null;
			}
			if (configuracion.isMediosPagoActivo()) {
				try {
					// Errors of the other media are caught inside OtrosMediosCompra and written
					// into datosTxn; what comes back is the exc field.
					exc = this.OtrosMediosCompra();
					if (exc != null) {
						return exc;
					}
				} catch (Exception e) {
					return new VposUniversalException(e.getMessage());
				}
			} else {
				// Without the menu the card is the only medium, so the check below always passes.
				opcionSeleccionada = "MedioPagoTarjeta";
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
					// The error is kept in exc as well as returned, so getExc() reports it
					// afterwards.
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
		// Card purchase from the stand-alone menu: the medium choice is preset to the card and
		// replaced only if the media menu is on and something else is chosen.
		try {
			log.info("Inicio de procesamiento de trx de compra con tarjeta");
			datosTxn = new DatosTransaccion();
			// the menu gives no amount: an earlier operation's is not charged again
			montoRecibido = "";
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

			// When another medium was chosen and completed, no card option is built.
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

		// Administration menu for the card options: after a choice the amount dialog runs and the
		// chosen option name is sent to procesarMetodoCARDS.
		try {
			log.info("Inicio del procesamiento de compra con Otros Medios");

			AbstractOpcion procesadorTrx;
			datosTxn = new DatosTransaccion();
			DialogoAdministracion dialogo = new DialogoAdministracion(parent,
					configuracion);

			// A dialog error is returned formatted; an empty choice returns B10.
			if (dialogo.getExcMenu() != null) {
				return armarRespuestaException(dialogo.getExcMenu()
						.getMessage());
			}

			this.opcionSeleccionada = dialogo.getOpcionSeleccionada();
			if (opcionSeleccionada.length() == 0) {
				return new VposUniversalException("B10");
			}

			procesadorTrx = null;

			try {
					// The menu flag and megaVpos stay changed after this method returns, so later
					// open-keyboard purchases run their option directly.
					configuracion.setMenuActivo(false);
					megaVpos = false;
					try {
						Exception exc = null;	
						
							montoRecibido="";
							LecturaMontosPendientes lmontos = new LecturaMontosPendientes(
									parent);
							String codRet = lmontos.pedirMontos(
									0, montoRecibido, "");
							if (codRet.equals("AM") || codRet.equals("B10")) {
								exc = new VposUniversalException(codRet);
							}
							
							// On "CHANGE" the typed amount from the dialog is used, since
							// montoRecibido was just cleared.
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
					// Errors are recorded in datosTxn from the trimmed message and not rethrown;
					// the method returns the exc field.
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
		// Change operation: rejected with DONB when donation options are active, then amount and
		// identity are validated, and the currency is upper-cased.
		if (DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = this.buscarTextoError("DONB");
			throw new VposUniversalException(errorMontoDonacion);
		}

		montoRecibido = monto;
		exc = this.validarMontoRecibido();
		if (exc != null) {
			throw this.armarRespuestaException(exc.getMessage());
		}
		tipoMonedaRecibida = tipoMoneda.toUpperCase();
		cedulaRecibida = cedula;
		// Identity is checked only when the configuration blocks it; see validarCedulaRecibida.
		exc = this.validarCedulaRecibida();
		if (exc != null) {
			throw this.armarRespuestaException(exc.getMessage());
		}
		vtIdRecibido = vtid;

		datosTxn = new DatosTransaccion();
		// Nothing is processed when the change menu is off; the call then ends after the
		// validations with an empty datosTxn.
		if (configuracion.isMediosCambioActivo()) {
			try {
				exc = this.OtrosMediosVueltos(indicaSA);
				if (exc != null) {
					throw this.armarRespuestaException(exc.getMessage());
				}
			} catch (Exception e) {
				// The exception thrown just above is caught here as well and rebuilt from exc's
				// message, which gives the same text.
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
		// Stand-alone change: the choice is preset to mobile payment, and both branches call
		// OtrosMediosVueltos(true), so the change menu appears whether or not it is configured as
		// active.
		try {
			log.info("Inicio de procesamiento de trx de compra con tarjeta");
			datosTxn = new DatosTransaccion();
			opcionSeleccionada = "MedioC@mbioPagoMovil";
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

		// Open-keyboard purchase: validates the amount and runs the option only when the menu is
		// inactive or megaVpos is false; otherwise it returns with an empty datosTxn and no error.
		try {
			log.info("Inicio de procesamiento de trx de compra con teclado Abierto");
			datosTxn = new DatosTransaccion();
			montoRecibido = monto;
			exc = this.validarMontoRecibido();
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}

			if (!configuracion.isMenuActivo() || !megaVpos) {
				// While a test is in progress the purchase first waits for the configured timeout,
				// taken from the configuration.
				if (procesandoTest) {
					Util.sleep(configuracion.getTimeout());
				}
				AbstractOpcion opMetodo = null;
				try {
					// The raw amount is passed on; validation only gates the call.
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
		// Open-keyboard purchase with donation; donation options must be active.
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

			// Donations between 0 and 1 are rejected with DOND, e.g. 0.5 and -5 fail, while 0 and
			// 1 pass.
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

		// Stand-alone open-keyboard purchase with empty amount and identity, so the option asks
		// for both.
		try {
			log.info("Inicio de procesamiento de trx de compra con teclado Abierto");
			if (procesandoTest) {
				Util.sleep(configuracion.getTimeout());
			}
			AbstractOpcion opMetodo = null;
			try {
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
		// Cancels the periodic timer before testing so no tick overlaps this test; enviarTest
		// schedules a new timer afterwards when a frequency is set.
		if (timer != null) {
			timer.cancel();
		}
		try {
			log.info("Inicio de la ejecucion del testMercant");
			// Only the code and message of the current datosTxn are cleared; its other fields are
			// kept from the previous operation.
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
		// PIN maintenance: clears donation options and card state, validates identity and, for
		// virtual cards, number and expiry, then runs the maintenance option.
		try {
			log.info("Inicio del mantenimiento de PIN Cards Plaza");
			DatosDonacion.apagarOpcionesActivas();
			DatosProcesosCards.limpiar();
			DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
			datosTxn = new DatosTransaccion();
			// se requiere la cedula para relaizar el mantenimiento de PIN de
			// Cards
			if(cedula == null || cedula.trim().length() == 0){
				// A missing identity is reported with the CDC text.
				throw new VposUniversalException(this.buscarTextoError("CDC"));
			}
			//se valida el formato de la cedula
			if(ConfiguracionCards.getFormatoCedula().length() > 0){
				DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
				if(tipoIdent == null || tipoIdent.trim().length() == 0){
					// Unlike other methods, CDD and CDE here are thrown as bare codes, not looked
					// up through buscarTextoError.
					throw new VposUniversalException("CDD");
				}
				//Cedula+nacionalidad
	            cedula = tipoIdent + cedula;
	            
	            //Se valida el formato de la cedula contra lo configurado
	            if(!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)){
	            	throw new VposUniversalException("CDE");
	            }
			}
			
			if(procesoTFisica.equals("tVirtual")){
				if(numeroTarjeta == null || numeroTarjeta.trim().length() == 0){
					throw new VposUniversalException(this.buscarTextoError("CDF"));
				}
				if(fechaVcmto == null || fechaVcmto.trim().length() == 0){
					throw new VposUniversalException(this.buscarTextoError("CDF"));
				}
				// A card number equal to the identity is replaced by the number
				// UtilCards.generarNumeroTarjeta derives from it.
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
				// Messages shorter than five characters, e.g. "B10", are wrapped as
				// "VPOS_ERROR_code: description"; longer ones are thrown as they are.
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
		// Points query through the short procesarMetodoCARDS form; every exception is rewrapped
		// with its message only.
		try {
			log.info("Inicio del procesamiento de la consulta de Puntos de Cards");
			DatosDonacion.apagarOpcionesActivas();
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
		// Points credit in currency with the given tracks; donation options are switched off
		// first.
		try {
			log.info("Inicio del procesamiento de la acreditacion de Puntos de Cards");
			DatosDonacion.apagarOpcionesActivas();
			datosTxn = new DatosTransaccion();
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
		// Card activation through the short procesarMetodoCARDS form with no identity or amount.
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
		// PIN change through the short procesarMetodoCARDS form; every exception is rewrapped with
		// its message only.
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

    
    //********************CARDS*********************
    public void canjeProductoCards(String vtId, String cedula) throws VposUniversalException {
        // Product redemption through the short procesarMetodoCARDS form with the given terminal
        // and identity.
        try{
            log.info("Inicio del procesamiento del canje de productos de Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            procesarMetodoCARDS("canjeProducto", vtId, cedula, "");
        }catch (Exception e) {           
            throw new VposUniversalException(e.getMessage());
        } finally {
            log.info("Final del procesamiento del canje de productos de Cards");
        }
    }
    public void consultaLealtadCards(String vtId, String cedula) throws VposUniversalException {
        // Loyalty query through the short procesarMetodoCARDS form with the given terminal and
        // identity.
        try{
            log.info("Inicio del procesamiento de la consulta de lealtad Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            procesarMetodoCARDS("consultaLealtad", vtId, cedula, "");
        }catch (Exception e) {           
            throw new VposUniversalException(e.getMessage());
        } finally {
            log.info("Final del procesamiento de la consulta de lealtad Cards");
        }
    }
    /**
     * Reads a card on the device and, if its BIN maps to the active "CARDS-PROCESOS" option,
     * stores pan and tracks in DatosProcesosCards for the points and purchase calls that follow.
     */
    public void leerTarjetaCards() throws VposUniversalException{
        String numeroTarjeta = "";
        try {
            log.info("Inicio de la lectura de tarjetas Cards de Plaza");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            
            try{
                vpos = new VPosInterna(rutaConf);
                vpos.obtenerDatosDeLaTarjeta();
                // Any code other than "00" clears the card state and fails with the device's code
                // and message.
                if (!vpos.getCodRespuesta().equals("00")){
                    DatosProcesosCards.limpiar();
                    datosTxn.setCodRespuesta(vpos.getCodRespuesta());
                    datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());
                    throw new VposUniversalException("VPOS_ERROR_" + vpos.getCodRespuesta() + ": " + vpos.getMensajeRespuesta());
                }

                //inicializar Configuración
                new ConfiguracionCards(ConfiguracionVU.getRutaConf());
                
            }catch (Exception e) {
                // The exception thrown above for a non-"00" code is caught here too; its long
                // message is kept, while datosTxn's code and message are set again from
                // detalleRespuesta of that full text.
                DatosProcesosCards.limpiar();
                String mensaje = e.getMessage();
                RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
                datosTxn.setCodRespuesta(respError.getCodigo());
                datosTxn.setMensajeRespuesta(respError.getDescripcion());
                if (mensaje.length() < 6){
                    mensaje = "VPOS_ERROR_" + respError.getCodigo()+ ": " + respError.getDescripcion();
                }
                throw new VposUniversalException(mensaje);
            }
            
            // The unmasked number is used so the BIN lookup sees the real digits.
            numeroTarjeta = vpos.getNumeroTarjetaNoEnmascarado();
            String opcionSeleccionado = TablaBines.getBinesBanco(numeroTarjeta);
            
            //Si es tarjeta de plaza y no esta activa la opcion de plaza, pues abortar
            if (!"CARDS-PROCESOS".equals(opcionSeleccionado) ||
                    !ConfiguracionCards.idOpcionActiva(opcionSeleccionado)){
                DatosProcesosCards.limpiar();
                datosTxn.setCodRespuesta("AJ");
                datosTxn.setMensajeRespuesta("TRANSACCION NO PERMITIDA");
                throw new VposUniversalException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
            }
            
            // The identity is left empty here; consultaPuntosCards fills it in later when the card
            // was read by the device.
            DatosProcesosCards.inicializar(numeroTarjeta, "", 0, vpos.getBanda().getTrack1(), vpos.getBanda().getTrack2());
            DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
            DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());

            datosTxn.setCodRespuesta(vpos.getCodRespuesta());
            datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());
            datosTxn.setNumeroTarjeta(numeroTarjeta);
            datosTxn.setFechaExpiracion(vpos.getFechaVencimiento());
            
        } finally {
            log.info("Final de la lectura de tarjetas Cards de Plaza");
        }        
    }
    /**
     * Points query with explicit data. It either checks the typed data against a card previously
     * read by leerTarjetaCards or initializes the card state from the arguments, then formats the
     * available balance.
     */
    public void consultaPuntosCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String tipoTarjeta) throws VposUniversalException {
        try{
            log.info("Inicio del procesamiento de la consulta de Puntos de Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            //inicializar Configuración
            new ConfiguracionCards(ConfiguracionVU.getRutaConf());
            datosTxn = new DatosTransaccion();
     
            //Validaciones locales: Cedula
            if (tipoTarjeta.equals("tVirtual")){
                // A virtual card discards any card previously read and marks the data as typed, so
                // the expiry becomes required below.
                DatosProcesosCards.limpiar();
                //Validar si se leyo con vpos o fue ingresado manualmente
                DatosProcesosCards.setIndicaDispositivo(false);
            }
            //Capa del Broker
            if (cedula == null || cedula.trim().length() == 0) {
                throw new VposUniversalException(buscarTextoError("CDC"));
            }
            //Parametro interno
            if (ConfiguracionCards.getFormatoCedula().length() > 0){
                //Buscar el formato en cards, si esta vacio no se hace nada
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                //Validar tipo de identificacion y cedula
                if (tipoIdent == null || tipoIdent.trim().length() == 0) { 
                    throw new VposUniversalException(buscarTextoError("CDD"));
                }
                cedula = tipoIdent + cedula;
                if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) {
                    throw new VposUniversalException(buscarTextoError("CDE"));
                }
            }
            if (numeroTarjeta == null || numeroTarjeta.trim().length() == 0) { 
                throw new VposUniversalException(buscarTextoError("CDF"));
            }
            if (numeroTarjeta.equals(cedula)){
                numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
            }
            // The expiry is required only when the card was not read by the device.
            if (!DatosProcesosCards.isIndicaDispositivo()){
                if (fechaVcmto == null || fechaVcmto.trim().length() == 0){
                    throw new VposUniversalException(buscarTextoError("CDF"));
                }
            }
            
            //Si hay datos leidos con el vpos, validar que sea la misma tarjeta
            if ((DatosProcesosCards.getPan().length() != 0) && DatosProcesosCards.isIndicaDispositivo()){
                //si la cedula está vacia, se carga con el texto ingresado si no, no hace nada
                if (DatosProcesosCards.getCedula().length() == 0){
                    DatosProcesosCards.setCedula(cedula);
                } else if (DatosProcesosCards.getPan().length() > 0 && !DatosProcesosCards.getPan().equals(numeroTarjeta)){
                    throw new VposUniversalException(buscarTextoError("CDB"));
                }    
            } else {
                DatosProcesosCards.inicializar(numeroTarjeta, cedula, 0, fechaVcmto);
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
            }

            try{
                DatosProcesosCards.setIndicaImagenProcesando(false);
                procesarMetodoCARDS("consultaPuntosCards", vtId, cedula, "", numeroTarjeta, fechaVcmto);
                // The balance arrives in hundredths: "150000" becomes 1500.00 and is formatted,
                // while "50" gives 0.50, whose integer part is 0, so the raw "50" is kept.
                if ((datosTxn.getSaldoDisponibleCards() != null) && (datosTxn.getSaldoDisponibleCards().length() > 0)){
                    //formatear saldo disponible
                    BigDecimal saldo = new BigDecimal(datosTxn.getSaldoDisponibleCards()).setScale(2);
                    saldo = saldo.divide(new BigDecimal(100),7);
                    if (saldo.intValue() > 0) {
                        datosTxn.setSaldoDisponibleCards(Conversion.formatMontoEntero(saldo.doubleValue()));
                    }
                }
                datosTxn.setNumeroTarjeta(numeroTarjeta);
            }catch (Exception e) {   
                log.error("", e);
                throw new VposUniversalException(e.getMessage());
            }
        }finally{
            log.info("Final del procesamiento  de la consulta de Puntos de Cards");
        }
    }    
    /**
     * Points redemption, allowed only after a query stored identity and pan in DatosProcesosCards;
     * both must equal the arguments, otherwise CDN is thrown.
     */
    public void canjePuntosCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String puntosCanjear) throws VposUniversalException {
        try{
            log.info("Inicio del procesamiento del canje de Puntos de Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            //Capa del broker: No permitir canje sin consultar puntos
            if (DatosProcesosCards.getCedula().length() == 0){
                throw new VposUniversalException(buscarTextoError("CDN"));
            }
            if (cedula == null || cedula.trim().length() == 0) { 
                throw new VposUniversalException(buscarTextoError("CDC"));
            }
            if (!DatosProcesosCards.getCedula().equals(cedula)){
                throw new VposUniversalException(buscarTextoError("CDN"));
            }
            if (numeroTarjeta == null || numeroTarjeta.trim().length() == 0) { 
                throw new VposUniversalException(buscarTextoError("CDF"));
            }
            if (!DatosProcesosCards.getPan().equals(numeroTarjeta)){
                throw new VposUniversalException(buscarTextoError("CDN"));
            }
            if (puntosCanjear.length() == 0){
                throw new VposUniversalException(buscarTextoError("CDJ"));
            }
            
            //Revisar si es monetario o por puntos
            //Revisar si se ingresaron los puntos
            if (ConfiguracionCards.getTipoValor() == 1){
                //Monetario
                BigDecimal dbPuntos = null;
                try{
                    //formatear los puntos 
                    dbPuntos = new BigDecimal(puntosCanjear).setScale(2);
                    dbPuntos = dbPuntos.divide(new BigDecimal(100),7);
                }catch (Exception e) {
                    throw new VposUniversalException(buscarTextoError("CDK"));
                }
                int compare = dbPuntos.compareTo(new BigDecimal(0));
                if (compare == 0){
                    throw new VposUniversalException(buscarTextoError("CDJ"));
                }
                montoRecibido = Conversion.formatMontoEntero(dbPuntos.doubleValue());
            }else{
                //Por puntos
                int iPuntos = 0;
                try{
                    // Otherwise whole points are sent: "300" stays "300", while "3.5" fails
                    // parseInt and gives CDK.
                    iPuntos = Integer.parseInt(puntosCanjear);
                }catch (Exception e) {
                    throw new VposUniversalException(buscarTextoError("CDK"));
                }
                if (iPuntos == 0){
                    throw new VposUniversalException(buscarTextoError("CDJ"));
                }
                montoRecibido = iPuntos + "";
            }

            try{
                procesarMetodoCARDS("canjePuntosCards", vtId, cedula, montoRecibido, numeroTarjeta, "");
            } catch (Exception e) {
                log.error("", e);
                throw new VposUniversalException(e.getMessage());
            }
        }finally{
            log.info("Final del procesamiento del canje de Puntos de Cards");
        }
    }    
    /**
     * Balance query. Card state is cleared first and rebuilt from the arguments; every validation
     * failure clears it again before throwing.
     */
    public void consultaSaldoCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String tipoTarjeta) throws VposUniversalException {
        //inicializar Configuración
        try{
            // An error loading the card configuration is ignored, and the getters below then read
            // whatever configuration is already loaded.
            new ConfiguracionCards(ConfiguracionVU.getRutaConf());
        }catch (Exception e){
        }
        try{
            log.info("Inicio del procesamiento de la consulta de Saldos de Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();

            datosTxn = new DatosTransaccion();
            
            DatosProcesosCards.limpiar();
            DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
            DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());

            //Capa del broker
            if (cedula == null || cedula.trim().length() == 0) {
                DatosProcesosCards.limpiar();
                throw new VposUniversalException(buscarTextoError("CDC"));
            }
            //Parametro interno
            if (ConfiguracionCards.getFormatoCedula().length() > 0){
                //Buscar el formato en cards, si esta vacio no se hace nada
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                //Validar tipo de identificacion y cedula
                if (tipoIdent == null || tipoIdent.trim().length() == 0) { 
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("CDD"));
                }
                cedula = tipoIdent + cedula;
                if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) {
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("CDE"));
                }
            }
            int modo = 0;
            // A virtual card is processed in manual mode 2, needs a number (CDG), takes expiry
            // "9912" if none is given, and must map to the active "CARDS-PROCESOS" option (AJ).
            if (tipoTarjeta.equals("tVirtual")) {
                //Modo manual = 2
                modo = 2;
                if (numeroTarjeta == null || numeroTarjeta.trim().length() == 0) { 
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("CDG"));
                }
                if (fechaVcmto == null || fechaVcmto.trim().length() == 0){
                    fechaVcmto = "9912";
                }
                if (numeroTarjeta.equals(cedula)){
                    numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
                }
                String opcionSeleccionado = TablaBines.getBinesBanco(numeroTarjeta);
                //Si es tarjeta de plaza y no esta activa la opcion de plaza, pues abortar
                if (!"CARDS-PROCESOS".equals(opcionSeleccionado) ||
                        !ConfiguracionCards.idOpcionActiva(opcionSeleccionado)){
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("AJ"));
                }
                
            }else{
                //Modo vpos (no validar numeroTarjeta)
                if (fechaVcmto == null || fechaVcmto.trim().length() == 0) { 
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("CDF"));
                }
            }

            //Si hay datos leidos con el vpos, validar que sea la misma tarjeta
            if ((DatosProcesosCards.getPan().length() != 0) && DatosProcesosCards.isIndicaDispositivo()){
                if (DatosProcesosCards.getPan().length() > 0 && !DatosProcesosCards.getPan().equals(numeroTarjeta)){
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("CDB"));
                }    
            } else {
                DatosProcesosCards.inicializar(numeroTarjeta, cedula, 0, fechaVcmto);
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
                DatosProcesosCards.setModo(modo);
            }
            try{
                DatosProcesosCards.setIndicaImagenProcesando(false);
                procesarMetodoCARDS("consultaSaldoCards", vtId, cedula, "", numeroTarjeta, fechaVcmto);
                datosTxn.setNumeroTarjeta(numeroTarjeta);
            }catch (Exception e) {   
                log.error("", e);
                DatosProcesosCards.limpiar();
                throw new VposUniversalException(e.getMessage());
            }
        }finally{
            log.info("Final del procesamiento de la consulta de Saldosde Cards");
        }
    }    
    /**
     * Purchase with a card after a query: the stored identity must be present, the typed card must
     * equal the stored pan, and the amount is validated before the purchase.
     */
    public void compraCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String saldoPagar) throws VposUniversalException {
        try{
            log.info("Inicio del procesamiento de compra con Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            //Capa del broker
            if (DatosProcesosCards.getCedula().length() == 0){
                throw new VposUniversalException(buscarTextoError("CDN"));
            }
            
            if (cedula == null || cedula.trim().length() == 0) { 
                throw new VposUniversalException(buscarTextoError("CDC"));
            }
            if (ConfiguracionCards.getFormatoCedula().length() > 0){
                //Buscar el formato en cards, si esta vacio no se hace nada
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                //Validar tipo de identificacion y cedula
                if (tipoIdent == null || tipoIdent.trim().length() == 0) { 
                    throw new VposUniversalException(buscarTextoError("CDD"));
                }
                // The type letter is prepended only when an identity format is configured,
                // matching how the query stored it.
                cedula = tipoIdent + cedula;
                if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) {
                    throw new VposUniversalException(buscarTextoError("CDE"));
                }
            }

            //no permitir que la cedula este vacia
            if (DatosProcesosCards.getCedula().length() == 0){
                throw new VposUniversalException("CDO");
            }
            if (!DatosProcesosCards.getPan().equals(numeroTarjeta)){
                throw new VposUniversalException(buscarTextoError("CDB"));
            }

            //Validar el monto a pagar
            montoRecibido = saldoPagar;
            exc = validarMontoRecibido();
            if (exc != null){
                throw new VposUniversalException(exc.getMessage());
            }
            try{
                procesarMetodoCARDS("compraCards", vtId, cedula, montoRecibido, numeroTarjeta, "");
            }catch (Exception e) {   
                log.error("", e);
                throw new VposUniversalException(e.getMessage());
            }
        } finally {
            log.info("Final del procesamiento de compra con Cards");
        }
    }    
    /**
     * One-step purchase: validates identity, card and amount, initializes card state with the
     * wallet type and runs the purchase, in manual mode 2 for virtual cards.
     */
    public void compraConCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String saldoPagar, String tipoMonedero, boolean tVirtual) throws VposUniversalException {
        
        try{
            log.info("Inicio del procesamiento de compra con Cards");
            
            // Inicializar Configuración
            new ConfiguracionCards(ConfiguracionVU.getRutaConf());

            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();

            datosTxn = new DatosTransaccion();

            //Capa del broker
            //Validaciones locales: Cedula
            if (cedula == null || cedula.trim().length() == 0) {
                throw new VposUniversalException(buscarTextoError("CDC"));
            }
            if (ConfiguracionCards.getFormatoCedula().length() > 0){
                //Buscar el formato en cards, si esta vacio no se hace nada
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                //Validar tipo de identificacion y cedula
                if (tipoIdent == null || tipoIdent.trim().length() == 0) { 
                    throw new VposUniversalException(buscarTextoError("CDD"));
                }
                cedula = tipoIdent + cedula;
                if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) {
                    throw new VposUniversalException(buscarTextoError("CDE"));
                }
            }
           
            if (numeroTarjeta == null || numeroTarjeta.trim().length() == 0) { 
                throw new VposUniversalException(buscarTextoError("CDG"));
            }
            // A missing expiry defaults to "9912".
            if (fechaVcmto == null || fechaVcmto.trim().length() == 0){
                fechaVcmto = "9912";
            }
            if (numeroTarjeta.equals(cedula)){
                numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
            }

            //Monedero
            int tipoMonedroAux = Integer.parseInt(tipoMonedero);
            //inicializar datos cards
            DatosProcesosCards.limpiar();
            DatosProcesosCards.inicializar(numeroTarjeta, cedula, tipoMonedroAux, fechaVcmto);

            //Validar el monto a pagar
            montoRecibido = saldoPagar;
            exc = validarMontoRecibido();
            if (exc != null){
                throw new VposUniversalException(exc.getMessage());
            }

            int modo = 0;
            if (tVirtual){
                //modo manual
                modo = 2;
            }
            DatosProcesosCards.setModo(modo);

            try{
                procesarMetodoCARDS("compraCards", vtId, cedula, montoRecibido, numeroTarjeta, "");
            }catch (Exception e) {   
                log.error("", e);
                throw new VposUniversalException(e.getMessage());
            }
        } finally {
            log.info("Final del procesamiento de compra con Cards");
        }
    }    


	// -----------------------------------------------------------------------
	/**
     * Permite sumar o acreditar los puntos vendidos con el CardsPlaza
     * 
     * @param vtId Id del Reseller o Vpos desde donde se realiza la Venta
     * @param tipoIdent Tipo de Identidad del cliente titular del Vpos
     * @param cedula Cedula del cliente titular del Vpos
     * @param numeroTarjeta Numero de Cuenta de Cards del Vpos
     * @param fechaVcmto Fecha de vencimiento de la Tarjeta
     * @param puntosAcreditar Cantidad de Puntos a acreditar el cliente
     * @param tipoTarjeta Indica si es Fisico o Virtual
     * 
     * @throws VposUniversalException Si los datos indicados no son validos o
     * 			falla el procesamiento
     */
    public void acreditacionPuntosCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, 
							String fechaVcmto, String puntosAcreditar, String tipoTarjeta)
									throws VposUniversalException {
				
      	// Holds the generated number when a virtual card is given as the identity.
      	String numeroTarjetaTemp;
      	
    	try {
    		
    		log.info("Inicio del procesamiento de acreditacion de Puntos con CardsPlaza");
    		        		    		
    		//cierra las opciones activas de Cards Plaza si se ejecutaron previamente
    		DatosDonacion.apagarOpcionesActivas();
    		
	        // -------------------------------------------------------------
	        //se inicializa la variable global que contiene todos los datos de
	        //la transaccion
	        datosTxn = new DatosTransaccion();
	        
			//se limpian las variables globales de los procesos de Cards
			DatosProcesosCards.limpiar();
			// Card state is cleared and rebuilt here so no earlier query's card is credited by
			// mistake.
			DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
			DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());

			// --------------------------------------------------------------
	        //se verifica que se haya indicado la cedula
		    if(cedula == null || cedula.trim().length() == 0)
				throw new VposUniversalException(
						buscarTextoError("CDC"));
	    		
		    // --------------------------------------------------------------
        	//Si se coloca el formato de cedula se concatena el tipo de cedula
		    //y se compara
		    if(ConfiguracionCards.getFormatoCedula().length() > 0) {
		    		
		    	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
		    	
		    	//si es null o esta vacio se indica que se debe indicar
		    	if(tipoIdent == null || tipoIdent.trim().length() == 0)
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDD"));	
		    	
		        //aqui se concatena el tipoIdent y la cedula
		        //Se pregunta que la cedula y el formato coincidan
		        cedula = tipoIdent + cedula;
		        if(!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula))
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDE"));
		    }
		    
		    // -------------------------------------------------------
		    //si se indica que es tarjeta Virtual se pide la informacion de
		    //la tarjeta
		    if(tipoTarjeta.equals("tVirtual")) {
		    	
		    	if(numeroTarjeta == null || numeroTarjeta.trim().length() == 0)
		    		throw new VposUniversalException(buscarTextoError(
		    				"CDG"));
		    	
		    	if(fechaVcmto == null || fechaVcmto.trim().length() == 0)
		    		throw new VposUniversalException(buscarTextoError(
		    				"CDG"));
		    	
		    	//si la tarjeta es igual a la cedula se genera la tarjeta para el
		    	//sistema con la fabrica del Cards Plaza
		    	if(numeroTarjeta.equals(cedula)) {
		    		numeroTarjetaTemp = UtilCards.generarNumeroTarjeta(cedula);
		    		numeroTarjeta = numeroTarjetaTemp;
		    	}
		    }
		    
		    // -------------------------------------------------------
        	//se verifica que se haya indicado el monto
		    if(puntosAcreditar.length() == 0)
	        	throw new VposUniversalException(buscarTextoError(
	        			"CDP"));
	    		        		    		            		
        	//dependiendo de lo que se configure como monto a pedir se convierte
		    //y se reemplaza el montoRecibido 
        	if(ConfiguracionCards.getTipoValor() == 1) {
        		
        		BigDecimal dbPuntos = null;
        		try {
        			// Example: "1250" becomes 12.50 and is sent formatted; "12.505" fails setScale
        			// and gives CDK.
        			dbPuntos = new BigDecimal(puntosAcreditar).setScale(2);
        			//modo de redondeo 7: la division debe ser exacta
        			dbPuntos = dbPuntos.divide(new BigDecimal(100), 7);
				}catch (Exception e1) {
					throw new VposUniversalException(buscarTextoError(
							"CDK"));
				}
    			
        		//se verifica que no sea 0
        		int compare = dbPuntos.compareTo(new BigDecimal(0));
            	if(compare == 0) 
            		throw new VposUniversalException(buscarTextoError(
            				"CDP"));
            	
            	//aqui ya se tiene el monto numerico y se formatea para pasarlo
            	//al procesador
            	montoRecibido = 
            			Conversion.formatMontoEntero(dbPuntos.doubleValue());
				
        	}else {
        		//se toma el mismo numero que se indico
        		
        		int iPuntos = 0;
        		try {
					// In points mode a value such as "40" is sent as "40"; non-integers give CDK
					// and zero gives CDP.
					iPuntos = Integer.parseInt(puntosAcreditar);
				} catch (Exception e) {
					throw new VposUniversalException(buscarTextoError(
							"CDK"));
				}
            	if(iPuntos == 0)
            		throw new VposUniversalException(buscarTextoError(
            				"CDP"));
            	
            	montoRecibido = iPuntos + "";
        	}
        			
	        // --------------------------------------------------------
        	//se procesa la transaccion
	        try {
	        	
	        	// procesarMetodoCARDS initializes the card state from a non-empty number before
	        	// building the option.
	        	procesarMetodoCARDS("acreditacionPuntosCards", vtId, cedula, 
	        			montoRecibido, numeroTarjeta, fechaVcmto);
			} catch (Exception e) {
				throw new VposUniversalException(e.getMessage());
			} finally {
				//una vez que se realize el proceso este se borra de la 
				//variables global
				DatosProcesosCards.limpiar();
			}
    		
    	} finally {
    		log.info("Final del procesamiento de acreditacion de Puntos " +
			"con CardsPlaza");
    	}
    }
    
	
	// -----------------------------------------------------------------------
	/**
     * Permite devolver o debitar los puntos vendidos con el CardsPlaza
     * 
     * @param vtId Id del Reseller o Vpos desde donde se realiza la Venta
     * @param tipoIdent Tipo de Identidad del cliente titular del Vpos
     * @param cedula Cedula del cliente titular del Vpos
     * @param numeroTarjeta Numero de Cuenta de Cards del Vpos
     * @param fechaVcmto Fecha de vencimiento de la Tarjeta
     * @param puntosDevolver Cantidad de Puntos a devolver el cliente
     * @param tipoTarjeta Indica si es Fisico o Virtual
     * 
     * @throws VposUniversalException Si los datos indicados no son validos o
     * 			falla el procesamiento
     */
    public void devolucionAcreditacionCards(String vtId, String tipoIdent, 
    		String cedula, String numeroTarjeta, String fechaVcmto, String 
    		puntosDevolver, String tipoTarjeta) throws VposUniversalException {
				
      	// Holds the generated number when a virtual card is given as the identity.
      	String numeroTarjetaTemp;
      	
    	try {
    		
    		log.info("Inicio del procesamiento de devolucion de acreditacion de Puntos " +
    				"con CardsPlaza");
    		        		    		
    		//cierra las opciones activas de Cards Plaza si se ejecutaron previamente
    		DatosDonacion.apagarOpcionesActivas();
    		
	        // -------------------------------------------------------------
	        //se inicializa la variable global que contiene todos los datos de
	        //la transaccion
	        datosTxn = new DatosTransaccion();
	        
			//se limpian las variables globales de los procesos de Cards
			DatosProcesosCards.limpiar();
			// Card state is cleared and rebuilt so the refund applies only to the card given here.
			DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
			DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());

			// --------------------------------------------------------------
	        //se verifica que se haya indicado la cedula
		    if(cedula == null || cedula.trim().length() == 0)
				throw new VposUniversalException(
						buscarTextoError("CDC"));
	    		
		    // --------------------------------------------------------------
        	//Si se coloca el formato de cedula se concatena el tipo de cedula
		    //y se compara
		    if(ConfiguracionCards.getFormatoCedula().length() > 0) {
		    		
		    	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
		    	
		    	//si es null o esta vacio se indica que se debe indicar
		    	if(tipoIdent == null || tipoIdent.trim().length() == 0)
		        	throw new VposUniversalException(
		        			buscarTextoError("CDD"));	
		    	
		        //aqui se concatena el tipoIdent y la cedula
		        //Se pregunta que la cedula y el formato coincidan
		        cedula = tipoIdent + cedula;
		        if(!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula))
		        	throw new VposUniversalException(
		        			buscarTextoError("CDE"));
		    }
		    
		    // The validated identity, prefixed when a format is configured, is stored before the
		    // card checks.
		    DatosProcesosCards.setCedula(cedula);
		    
		    // -------------------------------------------------------
		    //si se indica que es tarjeta Virtual se pide la informacion de
		    //la tarjeta
		    if(tipoTarjeta.equals("tVirtual")) {
		    	
		    	if(numeroTarjeta == null || numeroTarjeta.trim().length() == 0)
		    		throw new VposUniversalException(
		    				buscarTextoError("CDG"));
		    	
		    	if(fechaVcmto == null || fechaVcmto.trim().length() == 0)
		    		throw new VposUniversalException(
		    				buscarTextoError("CDG"));
		    	
		    	//si la tarjeta es igual a la cedula se genera la tarjeta para el
		    	//sistema con la fabrica del Cards Plaza
		    	if(numeroTarjeta.equals(cedula)) {
		    		numeroTarjetaTemp = UtilCards.generarNumeroTarjeta(cedula);
		    		numeroTarjeta = numeroTarjetaTemp;
		    	}
		    }
		    
		    // -------------------------------------------------------
        	//se verifica que se haya indicado el monto
		    if(puntosDevolver.length() == 0)
	        	throw new VposUniversalException(
	        			buscarTextoError("CDQ"));
	    		        		    		            		
        	//dependiendo de lo que se configure como monto a pedir se convierte
		    //y se reemplaza el montoRecibido 
        	if(ConfiguracionCards.getTipoValor() == 1) {
        		
        		BigDecimal dbPuntos = null;
        		try {
        			// Example: "1250" becomes 12.50; values with more than two decimals or not
        			// numeric give CDK, and zero gives CDQ.
        			dbPuntos = new BigDecimal(puntosDevolver).setScale(2);
        			//modo de redondeo 7: la division debe ser exacta
        			dbPuntos = dbPuntos.divide(new BigDecimal(100), 7);
				}catch (Exception e1) {
					throw new VposUniversalException(
							buscarTextoError("CDK"));
				}
    			
        		//se verifica que no sea 0
        		int compare = dbPuntos.compareTo(new BigDecimal(0));
            	if(compare == 0) 
            		throw new VposUniversalException(
            				buscarTextoError("CDQ"));
            	
            	//aqui ya se tiene el monto numerico y se formatea para pasarlo
            	//al procesador
            	montoRecibido = 
            			Conversion.formatMontoEntero(dbPuntos.doubleValue());
				
        	}else {
        		//se toma el mismo numero que se indico
        		
        		int iPuntos = 0;
        		try {
        			// In points mode the value must be a whole number, e.g. "40"; zero is rejected
        			// with CDQ.
        			iPuntos = Integer.parseInt(puntosDevolver);
				} catch (Exception e) {
					throw new VposUniversalException(
							buscarTextoError("CDK"));
				}
            	if(iPuntos == 0)
            		throw new VposUniversalException(
            				buscarTextoError("CDQ"));
            	
            	montoRecibido = iPuntos + "";
        	}
        			
	        // --------------------------------------------------------
        	//se procesa la transaccion
	        try {
	        	
	        	procesarMetodoCARDS("devolucionAcreditacionPuntos", vtId, 
	        			cedula, montoRecibido, numeroTarjeta, fechaVcmto);
	        	
			} catch (Exception e) {
				// The card state is cleared on failure and again in the finally block, so no
				// refund data outlives the call.
				DatosProcesosCards.limpiar();
				throw new VposUniversalException(e.getMessage());
			} finally {
				//una vez que se realize el proceso este se borra de la 
				//variables global
				DatosProcesosCards.limpiar();
			}
    		
    	} finally {
    		log.info("Final del procesamiento de devolucion de acreditacion de Puntos " +
			"con CardsPlaza");
    	}
    }
	
    
	// -----------------------------------------------------------------------
	/**
     * Permite realizar una compra con el medio de CardsPlaza Prepago
     * 
     * @param vtId Id del Reseller o Vpos desde donde se realiza la Venta
     * @param tipoIdent Tipo de Identidad del cliente titular del Vpos
     * @param cedula Documento de Identidad del cliente titular del Vpos
     * @param numeroTarjeta Numero de Cuenta de Cards del Vpos
     * @param fechaVcmto Fecha de vencimiento de la Tarjeta
     * @param montoAPagar Monto de la compra con el Vpos
     * 
     * @throws VposUniversalException Si los datos indicados no son validos o
     * 			falla el procesamiento
     */
    public void compraPrepago(String vtId, String tipoIdent, 
    		String cedula, String numeroTarjeta, String fechaVcmto, 
    		String montoAPagar) throws VposUniversalException {
	
    	// Physical, virtual or dematerialized card, worked out from the card number below.
    	String tipoProceso;
    	
    	try {
    		log.info("Inicio del procesamiento de compra con Prepago de Cards");    	
    		    		
    		new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			
	        // --------------------------------------------------------------
    		//cierra las opciones activas de Cards Plaza si se ejecutaron
    		DatosDonacion.apagarOpcionesActivas();
    		
	        // -----------------------------------------------------------------
	        //se inicializa la variable global que contiene todos los datos de
	        //la transaccion
    		datosTxn = new DatosTransaccion();
    		
		    // -------------------------------------------------------
        	//se verifica que se haya indicado la cedula
		    if(cedula == null || cedula.trim().length() == 0)
	        	throw new VposUniversalException(buscarTextoError(
	        			"CDC"));
	    		
			// --------------------------------------------------------------
        	//Si se coloca el formato de cedula se concatena el tipo de cedula
		    //y se compara
		    if(ConfiguracionCards.getFormatoCedula().length() > 0) {
		    		
		    	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
		    	
		    	//si es null o esta vacio se indica que se debe indicar
		    	if(tipoIdent == null || tipoIdent.trim().length() == 0)
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDD"));	
		    	
		        //aqui se concatena el tipoIdent y la cedula
		        //Se pregunta que la cedula y el formato coincidan
		        cedula = tipoIdent + cedula;
		        if(!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula))
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDE"));
		    }
    		
    		//tipo de Proceso que se utiliza para saber si es Virtual, Fisica 
    		//o Desmaterializada
		    tipoProceso = "tFisica";
    		
		    // No number means physical; a number equal to the identity as validated means virtual;
		    // any other number means dematerialized, e.g. type "V", identity "123" and number
		    // "V123" give virtual, while number "123" gives dematerialized because the identity
		    // became "V123".
		    if(numeroTarjeta.length() > 0) {
		    	
	    		if(cedula.equals(numeroTarjeta)) {
	    			tipoProceso = "tVirtual";
	    		}else {
	    			tipoProceso = "tDesmaterializada";
	    		}
	    	}
    		
		    // -------------------------------------------------------
        	//si la tarjeta es virtual se completa el vencimiento
        	//y se le coloca una nueva tarjeta
        	if(tipoProceso.equals("tVirtual")) {
        		
        		//se verifica que se haya indicado la tarjeta
        		if(numeroTarjeta == null || numeroTarjeta.trim().length() == 0) {
        			throw new VposUniversalException(
        					buscarTextoError("CDG"));
        		}else {
        			
        			//si no se indico el vencimiento se coloca uno por defecto
        			if(fechaVcmto == null || fechaVcmto.trim().length() == 0)
        				fechaVcmto = "9912";
        			
	        		// A virtual card's number is replaced by the one generated from the identity.
	        		if(numeroTarjeta.equals(cedula)) {
	        			numeroTarjeta=
	        					UtilCards.generarNumeroTarjeta(cedula);
		    		}else {
		    			//en otro caso se procesa como desmaterializada
		    			tipoProceso = "tDesmaterializada";
		    		}
	        	}
        	}
	        
			// --------------------------------------------------------------
			//se verifica que se haya indicado una cantidad
			montoRecibido = montoAPagar;
	        // Validation normalizes montoRecibido, which is then stored as the transaction amount.
	        exc = validarMontoRecibido(); 			        
    		if(exc != null)throw new VposUniversalException(exc.getMessage());
	        
	        // ---------------------------------------------------------
	        //se reemplaza los datos con los valores de entrada
	        datosTxn.setCedula(cedula);
			datosTxn.setTerminalVirtual(vtId);
			datosTxn.setMontoTransaccion(montoRecibido);
			datosTxn.setNumeroTarjeta(numeroTarjeta);
			datosTxn.setFechaExpiracion(fechaVcmto);
		    
			// -------------------------------------------------------
        	CardsPrepagoCompraFront cardsCompraFront = null;
			
	        //se procesa la transaccion
	        try {
	        	
	            //se instancia el proceso de prepago de cards
	        	cardsCompraFront = new CardsPrepagoCompraFront(parent,
	        			configuracion, datosTxn, tipoProceso);
	    		// The option receives the datosTxn filled above as its input and, on success, its
	    		// own result replaces it.
	    		cardsCompraFront.procesar();
	    		
	    		//se asigna el resultado de la transaccion
	    		datosTxn = cardsCompraFront.getDatosTransaccion();
	    		
	    		//se borra el mensaje intermedio
	    		datosTxn.setCodRespAvance("");
				
			} catch (VposUniversalException e) {
				
				//se verifica si se aprobo o se rechazo la transaccion
				String mensaje = e.getMessage();
				if(mensaje.length() == 0) mensaje = "B10";
				
				RespuestaError respError = 
						UtilUniversal.detalleRespuesta(mensaje);
				
				//se reemplaza el respError de la transaccion
				datosTxn.setCodRespuesta(respError.getCodigo());
				datosTxn.setMensajeRespuesta(respError.getDescripcion());
				
				// Messages shorter than five characters are wrapped as "VPOS_ERROR_code:
				// description"; longer ones keep their text.
				if(e.getMessage().length() < 5){
		        	throw new VposUniversalException("VPOS_ERROR_" + 
		        			respError.getCodigo() + ": " +
		        			respError.getDescripcion());
		        }else {
		        	throw new VposUniversalException(mensaje);
		        }
			}finally {
				
				// Even after a failure, missing type, voucher name and sequence are taken from the
				// option, so the caller can still reach the voucher.
				if(cardsCompraFront != null) {
		        	
		        	//se toma el tipoTran si este no se hubiera tomado
		        	//aun de la transaccion
		        	if(datosTxn.getTipoTransaccion() == null ||
			    			datosTxn.getTipoTransaccion().length() == 0) {
			        	
			        	datosTxn.setTipoTransaccion(
			        			cardsCompraFront.getTipoTransaccion());
		        	}
		        	
		        	//igualmente nombre del voucher
		        	if(datosTxn.getNombreVoucher() == null || 
			    			datosTxn.getNombreVoucher().length() == 0) {
			        	
			        	datosTxn.setNombreVoucher(
			        			cardsCompraFront.getNombreVoucher());
		        	}
		        	
		        	if(datosTxn.getNumSeq() == 0) {
			        	
			        	datosTxn.setNumSeq(
			        			cardsCompraFront.getNumSeq());
		        	}
				}
	        }
			
    	} finally {
    		log.info("Final del procesamiento de compra prepago con Cards");
    	}
	}
	

	// -----------------------------------------------------------------------
	/**
	 * Permite consultar la informacion de una Tarjeta de Cards y si se indica
	 * si se desea ver una ventana grafica o no, la cual mostrar&aacute; el 
	 * resultado de la consulta
	 * 
     * @param vtId Id del Reseller o Vpos desde donde se realiza la Venta
     * @param tipoIdent Tipo de Identidad del cliente titular del Vpos
     * @param cedula Documento de Identidad del cliente titular del Vpos
     * @param numeroTarjeta Numero de Cuenta de Cards del Vpos
     * @param fechaVcmto Fecha de vencimiento de la Tarjeta     
	 * @param interfazGrafica Indica si muestra o no la informaci&oacute;n 
	 * 			mediante un Fronted Grafico
	 * 
     * @throws VposUniversalException Si los datos indicados no son validos o
     * 			falla el procesamiento
	 */
	public void consultaPrepago(String vtId, String tipoIdent, 
    		String cedula, String numeroTarjeta, String fechaVcmto, 
    		boolean interfazGrafica) throws VposUniversalException {
	
    	// Same as compraPrepago but no amount is validated: the transaction amount is whatever
    	// montoRecibido holds from earlier calls.
    	String tipoProceso;
    	
    	try {
    		log.info("Inicio del procesamiento de consulta con Prepago de Cards");    	
    		    		
    		new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			
	        // --------------------------------------------------------------
    		//cierra las opciones activas de Cards Plaza si se ejecutaron
    		DatosDonacion.apagarOpcionesActivas();
    		
	        // -----------------------------------------------------------------
	        //se inicializa la variable global que contiene todos los datos de
	        //la transaccion
    		datosTxn = new DatosTransaccion();
    		
		    // -------------------------------------------------------
        	//se verifica que se haya indicado la cedula
		    if(cedula == null || cedula.trim().length() == 0)
	        	throw new VposUniversalException(buscarTextoError(
	        			"CDC"));
	    		
			// --------------------------------------------------------------
        	//Si se coloca el formato de cedula se concatena el tipo de cedula
		    //y se compara
		    if(ConfiguracionCards.getFormatoCedula().length() > 0) {
		    		
		    	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
		    	
		    	//si es null o esta vacio se indica que se debe indicar
		    	if(tipoIdent == null || tipoIdent.trim().length() == 0)
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDD"));	
		    	
		        //aqui se concatena el tipoIdent y la cedula
		        //Se pregunta que la cedula y el formato coincidan
		        cedula = tipoIdent + cedula;
		        if(!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula))
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDE"));
		    }
    		
    		//tipo de Proceso que se utiliza para saber si es Virtual, Fisica 
    		//o Desmaterializada
		    tipoProceso = "tFisica";
    		
		    // No number means physical, a number equal to the identity means virtual, any other
		    // number means dematerialized.
		    if(numeroTarjeta.length() > 0) {
		    	
	    		if(cedula.equals(numeroTarjeta)) {
	    			tipoProceso = "tVirtual";
	    		}else {
	    			tipoProceso = "tDesmaterializada";
	    		}
	    	}
    		
		    // -------------------------------------------------------
        	//si la tarjeta es virtual se completa el vencimiento
        	//y se le coloca una nueva tarjeta
        	if(tipoProceso.equals("tVirtual")) {
        		
        		//se verifica que se haya indicado la tarjeta
        		if(numeroTarjeta == null || numeroTarjeta.trim().length() == 0) {
        			throw new VposUniversalException(buscarTextoError(
        					"CDG"));
        		}else {
        			
        			//si no se indico el vencimiento se coloca uno por defecto
        			if(fechaVcmto == null || fechaVcmto.trim().length() == 0)
        				fechaVcmto = "9912";
        			
	        		if(numeroTarjeta.equals(cedula)) {
	        			numeroTarjeta=
	        					UtilCards.generarNumeroTarjeta(cedula);
		    		}else {
		    			//en otro caso se procesa como desmaterializada
		    			tipoProceso = "tDesmaterializada";
		    		}
	        	}
        	}
	        
	        // ---------------------------------------------------------
	        //se reemplaza los datos con los valores de entrada
	        datosTxn.setCedula(cedula);
			datosTxn.setTerminalVirtual(vtId);
			datosTxn.setMontoTransaccion(montoRecibido);
			datosTxn.setNumeroTarjeta(numeroTarjeta);
			datosTxn.setFechaExpiracion(fechaVcmto);
		    
			// -------------------------------------------------------
        	CardsPrepagoConsultaFront cardsConsultaFront = null;
			
	        //se procesa la transaccion
	        try {
	        	
	            //se instancia el proceso de consulta prepago de cards
	        	cardsConsultaFront = new CardsPrepagoConsultaFront(
	        			parent, configuracion, datosTxn, tipoProceso, 
	        			interfazGrafica);
	    		// With interfazGrafica the option also shows its result in a window; its result
	    		// replaces datosTxn on success.
	    		cardsConsultaFront.procesar();
	    		
	    		//se asigna el resultado de la transaccion
	    		datosTxn = cardsConsultaFront.getDatosTransaccion();
	    		
	    		//se borra el mensaje intermedio
	    		datosTxn.setCodRespAvance("");
				
			} catch (VposUniversalException e) {
				
				//se verifica si se aprobo o se rechazo la transaccion
				String mensaje = e.getMessage();
				if(mensaje.length() == 0) mensaje = "B10";
				
				RespuestaError respError = 
						UtilUniversal.detalleRespuesta(mensaje);
				
				//se reemplaza el respError de la transaccion
				datosTxn.setCodRespuesta(respError.getCodigo());
				datosTxn.setMensajeRespuesta(respError.getDescripcion());
				
				if(e.getMessage().length() < 5){
		        	throw new VposUniversalException("VPOS_ERROR_" + 
		        			respError.getCodigo() + ": " +
		        			respError.getDescripcion());
		        }else {
		        	throw new VposUniversalException(mensaje);
		        }
			}finally {
				
				// Missing type, voucher name and sequence are copied from the option even when the
				// query failed.
				if(cardsConsultaFront != null) {
		        	
		        	//se toma el tipoTran si este no se hubiera tomado
		        	//aun de la transaccion
		        	if(datosTxn.getTipoTransaccion() == null ||
			    			datosTxn.getTipoTransaccion().length() == 0) {
			        	
			        	datosTxn.setTipoTransaccion(
			        			cardsConsultaFront.getTipoTransaccion());
		        	}
		        	
		        	//igualmente nombre del voucher
		        	if(datosTxn.getNombreVoucher() == null || 
			    			datosTxn.getNombreVoucher().length() == 0) {
			        	
			        	datosTxn.setNombreVoucher(
			        			cardsConsultaFront.getNombreVoucher());
		        	}
		        	
		        	if(datosTxn.getNumSeq() == 0) {
			        	
			        	datosTxn.setNumSeq(
			        			cardsConsultaFront.getNumSeq());
		        	}
				}
	        }
			
    	} finally {
    		log.info("Final del procesamiento de consulta prepago con Cards");
    	}
	}
	

	// -----------------------------------------------------------------------
	/**
	 * Permite realizar un redencion de Puntos y consumir los mismos con 
	 * el Cards Plaza
	 * 
	 * @param vtId Id del Reseller o Vpos desde donde se realiza la Venta
     * @param tipoIdent Tipo de Identidad del cliente titular del Vpos
     * @param cedula Documento de Identidad del cliente titular del Vpos
     * @param numeroTarjeta Numero de Cuenta de Cards del Vpos
	 * @param puntosCanjear Cantidad de Puntos a canjear
	 * 
	 * @throws VposUniversalException Si no se indico la cedula
	 */
	public void compraPuntosCards(String vtId, String tipoIdent, 
    		String cedula, String numeroTarjeta, String puntosCanjear)
					throws VposUniversalException {
				
    	try {
    		
    		log.info("Inicio del procesamiento del canje de Puntos de Cards");    	
    		        		    		
    		//cierra las opciones activas de Cards Plaza si se ejecutaron previamente
    		DatosDonacion.apagarOpcionesActivas();
    		
	        // -----------------------------------------------------------------
	        //se inicializa la variable global que contiene todos los datos de
	        //la transaccion
    		datosTxn = new DatosTransaccion();
    		
		    // -------------------------------------------------------
        	//se verifica que se haya indicado la cedula
		    if(cedula == null || cedula.trim().length() == 0)
	        	throw new VposUniversalException(
	        			buscarTextoError("CDC"));
	    		
    	} finally {
    		log.info("Final del procesamiento del canje de Puntos de Cards");
    	}
	}

	
	/**
	 * Configura los parametros de la caja
	 * 
	 * @throws VposUniversalException
	 */
	public void setConfiguracionCaja(String tienda, String vtId, String id, int seqnum) throws VposUniversalException {
		// Configures store, terminal, id and sequence through the AutoConfig option.
		try {

			log.info("Inicio del procesamiento de configurar la caja");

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
		// Shows the payment-media menu and completes the chosen non-card medium. Choosing the card
		// returns null at once so the caller continues with the card option. Errors are written
		// into datosTxn rather than thrown, and the exc field is returned.
		try {
			log.info("Inicio del procesamiento de compra con Otros Medios");
			datosTxn = new DatosTransaccion();

			DialogoMenuMediosPago dialogo = new DialogoMenuMediosPago(parent, true, this.configuracion,
					"COMPRA_MEDIOS_PAGO");
			// A dialog error is returned formatted; an empty choice returns B10.
			if (dialogo.getExcMenu() != null)
				return armarRespuestaException(dialogo.getExcMenu().getMessage());

			opcionSeleccionada = dialogo.getOpcionSeleccionada();

			if (opcionSeleccionada.length() == 0)
				return new VposUniversalException("B10");

			AbstractOpcion procesadorTrx = null;

			try {
				// Each medium first loads its own configuration from rutaConf, so configurations
				// of unused media are never read.
				switch (opcionSeleccionada) {
				case "MedioPagoTarjeta":
					return null;
				
				case "MedioPagoBioPago":
					// no amount given: asked first, as for the card
					if (Conversion.formatMontoDouble(this.montoRecibido) == 0) {
						LecturaMontosPendientes lmontos = new LecturaMontosPendientes(parent);
						String codRet = lmontos.pedirMontos(0, "", "");
						if (codRet.equals("AM") || codRet.equals("B10"))
							throw new VposUniversalException(codRet);
						this.montoRecibido = lmontos.getMontoRecibido();
					}
					procesadorTrx = new BioPagoCompraFront(parent, this.cedulaRecibida, this.montoRecibido, "",
							this.montoDonacionRecibido, this.vtIdRecibido, "compra");
					procesadorTrx.iniciarProceso();
					break;

				case "MedioPagoC2P":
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
					new ConfiguracionCards(this.rutaConf);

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

				// A second menu chooses between the two variants; any other choice gives B10.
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
						throw new VposUniversalException("B10");
					}
					break;
				case "MedioPagoCards":
					// The card purchase does its own dialogs and processing; its exceptions are
					// caught below and written into datosTxn.
					cardsCompraStandAlone();
					return exc;
				default:
					break;
				}

				// The option stores its outcome; an error it recorded is thrown and handled below.
				procesadorTrx.procesar();

				if (procesadorTrx.getExcOpcion() != null)
					throw procesadorTrx.getExcOpcion();

				// These options supply a complete result object; other options have their results
				// copied field by field with the donation from DatosDonacion.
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
					} else if (procesadorTrx instanceof CardsPrepagoSAFront) {
						datosTxn = ((CardsPrepagoSAFront) procesadorTrx).getDatosTransaccion();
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
						datosTxn.setMontoDivisa(procesadorTrx.getMontoDivisa());
						datosTxn.setTipoMoneda(procesadorTrx.getTipoMoneda());
						datosTxn.setDescrMoneda(procesadorTrx.getDescrMoneda());

					}
				}

			} catch (VposUniversalException e) {
				// PARA EL CASO DE PAGO PETRO
				if (procesadorTrx instanceof PetroFront) {
					// For this variant the option's own code and message are preferred when
					// present; otherwise the exception text is mapped through detalleRespuesta.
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
		// Change (vuelto) counterpart of OtrosMediosCompra: shows the change-media menu, runs the
		// chosen medium and reports errors in datosTxn, returning the exc field.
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
				// A second menu chooses between the two variants; any other choice gives B10.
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
						throw new VposUniversalException("B10");
					}
					break;
				case "MedioC@mbioCards":
					log.info("Inicio del procesamiento de Cambio Cards");
					new ConfiguracionCards(ConfiguracionVU.getRutaConf());
					ConfiguracionCards.getCardsConf();
					String numeroTarjeta = "";
					String fechaVcmto = "";
					// In stand-alone mode a dialog asks for the identity, which is then read from
					// the DatosCards object given to it, and the currency is cleared.
					if (indicaSA) {
						DatosCards datosCards = new DatosCards();
						DialogoVueltoSA dialogoSA = new DialogoVueltoSA(parent, configuracion, datosCards,
								cedulaRecibida);
						dialogoSA.getDatosCards();
						cedulaRecibida = datosCards.getCedulaIdentidad();
						tipoMonedaRecibida = "";

					}

					// An identity is required (CDC); outside stand-alone mode a currency is too
					// (CDR). The card number is generated from the identity with expiry "9912".
					if (cedulaRecibida != null && cedulaRecibida.trim().length() != 0) {
						if ((tipoMonedaRecibida == null || tipoMonedaRecibida.trim().length() == 0) && !indicaSA)
							throw new VposUniversalException(buscarTextoError("CDR"));
						else {
							numeroTarjeta = UtilCards.generarNumeroTarjeta(cedulaRecibida);
							if (fechaVcmto == null || fechaVcmto.trim().length() == 0)
								fechaVcmto = "9912";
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

				// Options with a complete result object replace datosTxn; any other has its fields
				// copied one by one.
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

				// The error is mapped into datosTxn and not rethrown.
				RespuestaError respError = UtilUniversal.detalleRespuesta(e.getMessage().trim());
				datosTxn.setCodRespuesta(respError.getCodigo());
				datosTxn.setMensajeRespuesta(respError.getDescripcion());
			}
		} finally {
			log.info("Final del procesamiento de vuelto con Otros Medios");
		}
		return exc;
	}

	/**
	 * The configuration currently used by new operations.
	 */
	public ConfiguracionVU getConfiguracion() {
		return configuracion;
	}

	public void setConfiguracion(ConfiguracionVU configuracion) {
		// Replaces the configuration for operations started afterwards; options already built keep
		// theirs.
		this.configuracion = configuracion;
	}


  ////////////////////////////////////////////////////////////////////////////
  // Inicializa el valor de los atributos de la clase para el manejo de la respuesta de las transacciones
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Retorna el nombre del archivo Cierre
   */
  public String getArchivoCierre() {
    datosTxn.setArchivoCierre(datosTxn.getArchivoCierre());
    // A null file name is reported as "".
    return (datosTxn.getArchivoCierre() == null) ? "" : datosTxn.getArchivoCierre();
  }

  /**
   * Indica si el formato viene indicado para impresion
   */
  public boolean isFlagImpresionIntegrado() {
    return datosTxn.isFlagImpresionIntegrado();
  }

  /**
   * Retorna el Banco Emisor del Cheque
   */
  public String getBancoEmisorCheque() {
    return (datosTxn.getBancoEmisorCheque() == null) ? "" : datosTxn.getBancoEmisorCheque();
  }

  /**
   * Retorna los numeros del BIN de la tarjeta
   */
  public String getBin() {
    // The getters below that test for null also write "" back into datosTxn, so later reads of the
    // same field see "" as well.
    if (datosTxn.getBin() == null) {
      datosTxn.setBin("");
    }
    return datosTxn.getBin();
  }

  /**
   * Retorna el Codigo del Adquiriente, "000" si no esta asignado
   */
  public String getCodigoAdquiriente() {
    // An unassigned acquirer code is reported as "000", not "".
    return (datosTxn.getCodigoAdquiriente() == null) ? "000" : datosTxn.getCodigoAdquiriente();
  }

  /**
   * Permite obtener el codigo de afiliacion de una transaccion
   */
  public String getCodigoAfiliacion() {
    if (datosTxn.getCodigoAfiliacion() == null) {
      datosTxn.setCodigoAfiliacion("");
    }
    return datosTxn.getCodigoAfiliacion();
  }

  /**
   * Codigo del resultado de la transaccion, "" si no esta asignado.
   */
  public String getCodRespuesta() {
    return (datosTxn.getCodRespuesta() == null) ? "" : datosTxn.getCodRespuesta();
  }

  /**
   * Codigo del resultado de la transaccion de avance.
   */
  public String getCodRespuestaAvance() {
    // Returned as stored, with no null replacement.
    return datosTxn.getCodRespAvance();
  }

  /**
   * Fecha de expiracion de la tarjeta
   */
  public String getFechaExpiracion() {
    return datosTxn.getFechaExpiracion();
  }

  /**
   * Fecha de la transaccion
   */
  public String getFechaTransaccion() {
    if (datosTxn.getFechaTransaccion() == null) {
      datosTxn.setFechaTransaccion("");
    }
    return datosTxn.getFechaTransaccion();
  }

  /**
   * Hora de la transaccion
   */
  public String getHoraTransaccion() {
    if (datosTxn.getHoraTransaccion() == null) {
      datosTxn.setHoraTransaccion("");
    }
    return datosTxn.getHoraTransaccion();
  }

  /**
   * Obtiene el saldo disponible de las tarjetas prepago
   */
  public Map<String, Object[]> getSaldoPrepagoCards() {
    return datosTxn.getListaSaldosCards();
  }

  /**
   * Mensaje descriptivo del resultado de la transaccion
   */
  public String getMensajeRespuesta() {
    if (datosTxn.getMensajeRespuesta() == null) {
      datosTxn.setMensajeRespuesta("");
    }
    return datosTxn.getMensajeRespuesta();
  }

  /**
   * Monto de la transaccion
   */
  public String getMontoTransaccion() {
    if (datosTxn.getMontoTransaccion() == null) {
      datosTxn.setMontoTransaccion("");
    }
    return datosTxn.getMontoTransaccion();
  }

  /**
   * Monto de avance
   */
  public String getMontoAvance() {
    if (datosTxn.getMontoAvance() == null) {
      datosTxn.setMontoAvance("");
    }
    return datosTxn.getMontoAvance();
  }

  /**
   * Monto de la donacion
   */
  public String getMontoDonacion() {
    if (datosTxn.getMontoDonativo() == null) {
      datosTxn.setMontoDonativo("");
    } else if (datosTxn.getMontoDonativo().indexOf("-1") > -1) {
      datosTxn.setMontoDonativo("");
    }
    return datosTxn.getMontoDonativo();
  }

  /**
   * Permite obtener el monto de la transaccion pendiente
   */
  public String getMontoPendienteTransaccion() {
    if (datosTxn.getMontoPendienteTransaccion() == null) {
      datosTxn.setMontoPendienteTransaccion("");
    }
    return datosTxn.getMontoPendienteTransaccion();
  }

  /**
   * Entidad que autorizo la transaccion.
   */
  public String getNombreAutorizador() {
    return (datosTxn.getNombreAutorizador() == null) ? "" : datosTxn.getNombreAutorizador();
  }

  /**
   * Retorna el Nombre del Voucher generado
   */
  public String getNombreVoucher() {
    return (datosTxn.getNombreVoucher() == null) ? "" : datosTxn.getNombreVoucher();
  }

  /**
   * Numero de autorizacion asignado por el autorizador
   */
  public String getNumeroAutorizacion() {
    return (datosTxn.getAuthId() == null) ? "" : datosTxn.getAuthId();
  }

  /**
   * Retorna el numero de Cedula RIF
   */
  public String getNumeroCedula() {
    // Returned as stored, with no null replacement.
    return datosTxn.getCedula();
  }

  /**
   * Numero del Cheque
   */
  public String getNumeroCheque() {
    return (datosTxn.getNumeroCheque() == null) ? "" : datosTxn.getNumeroCheque();
  }

  /**
   * Retorna el Numero de la Cuenta
   */
  public String getNumeroCuenta() {
    return (datosTxn.getNumeroCuenta() == null) ? "" : datosTxn.getNumeroCuenta();
  }

  /**
   * Permite obtener el numero de lote de una transaccion
   */
  public String getNumeroLote() {
    if (datosTxn.getNumeroLote() == null) {
      datosTxn.setNumeroLote("");
    }
    return datosTxn.getNumeroLote();
  }

  /**
   * Referencia de la transaccion
   */
  public String getNumeroReferencia() {
    if (datosTxn.getNumeroReferencia() == null) {
      datosTxn.setNumeroReferencia("");
    }
    return datosTxn.getNumeroReferencia();
  }

  /**
   * Numero de la tarjeta
   */
  public String getNumeroTarjeta() {
    if (datosTxn.getNumeroTarjeta() == null) {
      datosTxn.setNumeroTarjeta("");
    }
    return datosTxn.getNumeroTarjeta();
  }

  /**
   * Numero de Secuencia del Voucher
   */
  public int getNumSeq() {
    return datosTxn.getNumSeq();
  }

  /**
   * Texto del Voucher del cliente
   */
  public String getTextoVoucherCliente() {
    // The client copy lives in a file whose ".txt" is replaced by "a.txt", e.g. "V123.txt" becomes
    // "V123a.txt"; text containing "VPOS_ERROR_AD" is returned as "".
    String fileName = getNombreVoucher();
    fileName = fileName.replace(".txt", "a.txt");
    String resultVoucher = UtilFile.getFileContent(fileName, "VOUCHER CLIENTE");
    if (resultVoucher.indexOf("VPOS_ERROR_AD") > -1) {
      resultVoucher = "";
    }
    return resultVoucher;
  }

  /**
   * Texto del Voucher del comercio
   */
  public String getTextoVoucherComercio() {
    String fileName = getNombreVoucher();
    // Reads the "VOUCHER COMERCIO" section of the voucher file; text containing "VPOS_ERROR_AD" is
    // returned as "".
    String resultVoucher = UtilFile.getFileContent(fileName, "VOUCHER COMERCIO");
    if (resultVoucher.indexOf("VPOS_ERROR_AD") > -1) {
      resultVoucher = "";
    }
    return resultVoucher;
  }

  /**
   * Proporciona el Terminal Virtual asociado a la ultima transaccion
   */
  public String getTerminalVirtual() {
    if (datosTxn.getTerminalVirtual() == null) {
      datosTxn.setTerminalVirtual("");
    }
    return datosTxn.getTerminalVirtual();
  }

  /**
   * Retorna el Codigo de Identificacion de Terminal (Terminal ID)
   */
  public String getTID() {
    if (datosTxn.getTid() == null) {
      datosTxn.setTid("");
    }
    return datosTxn.getTid();
  }

  /**
   * Retorna el Tipo de Cuenta
   */
  public String getTipoCuenta() {
    // Known account codes become labels, e.g. "2" gives "Corriente"; any other code, such as "3",
    // is returned unchanged.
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
        return (datosTxn.getTipoCuenta());
    }
  }

  /**
   * Retorna el tipo de producto para impresion
   */
  public String getTipoProducto() {
    if (datosTxn.getTipoProducto() == null) {
      datosTxn.setTipoProducto("");
    }
    return datosTxn.getTipoProducto();
  }

  /**
   * Proporciona el tipo de la tarjeta
   */
  public char getTipoTarjeta() {
    return datosTxn.getTipoTarjeta();
  }

  /**
   * Retorna el valor del tipo de transaccion que fue procesada
   */
  public int getTipoTransaccion() {
    int retorno;
    try {
      // A non-numeric or null type gives 0; "-99" from consultaUltimaTransaccionProcesada gives
      // -99.
      retorno = Integer.parseInt(datosTxn.getTipoTransaccion());
    } catch (NumberFormatException e) {
      retorno = 0;
    }
    return retorno;
  }

  /**
   * Permite obtener el nombre de la ultima transaccion ejecutada
   */
  public String getUltimaTransaccion() {
    return ultimaTransaccion;
  }

  /**
   * Permite obtener el nombre de la ultima transaccion PROCESADA
   */
  public String getUltimaTransaccionProc() {
    return ultimaTransaccionProc;
  }

  /**
   * Permite obtener la lista de transacciones que aplican a servicios a partir de un voucher
   */
  public List getListaTransaccionesServicio() {
    return datosTxn.getListaTransServiciosOLB();
  }

  /**
   * Permite obtener el Medio de Pago de una Transaccion de Servicios
   */
  public int getMedioPago() {
    return datosTxn.getMedioPagoOLB();
  }

  /**
   * Permite obtener el Monto del Procesamiento de una Transaccion de Servicios
   */
  public String getMontoServicios() {
    return datosTxn.getMontoServiciosOLB();
  }

  /**
   * Permite obtener el Monto Aprobado(autorizado)por el Host Autorizador de una Transaccion de Servicios
   */
  public String getMontoServiciosAprobado() {
    return datosTxn.getMontoServiciosAprobadoOLB();
  }

  /**
   * Texto del Voucher de Servicios
   */
  public String getVoucherServicios() {
    return datosTxn.getVoucherServiciosOLB();
  }

  /**
   * Obtiene el saldo disponible de la tarjeta prepago
   * Devuelve el saldo Disponible en Montos
   * si el mismo es "" retornara el saldo en Puntos
   */
  public String getSaldoDisponibleCards() {
    // The monetary balance is preferred; the points balance is returned only when the monetary one
    // is empty.
    if (DatosProcesosCards.getSaldoDisponibleMto().length() > 0) {
      return DatosProcesosCards.getSaldoDisponibleMto();
    } else {
      return DatosProcesosCards.getSaldoDisponiblePtos();
    }
  }

  /**
   * Retorna el TIPO de MONEDA FIAT
   */
  public String getTipoMonedaFiat() {
    if (datosTxn.getTipoMonedaFiat() == null) {
      datosTxn.setTipoMonedaFiat("");
    }
    return datosTxn.getTipoMonedaFiat();
  }

  /**
   * Retorna la descripcion corta de la MONEDA FIAT
   */
  public String getDescrMonedaFiat() {
    if (datosTxn.getDescrMonedaFiat() == null) {
      datosTxn.setDescrMonedaFiat("");
    }
    return datosTxn.getDescrMonedaFiat();
  }

  /**
   * Retorna el TIPO de CRIPTOMONEDA
   */
  public String getTipoCriptomoneda() {
    if (datosTxn.getTipoCriptomoneda() == null) {
      datosTxn.setTipoCriptomoneda("");
    }
    return datosTxn.getTipoCriptomoneda();
  }

  /**
   * Retorna la descripcion corta de la CRIPTOMONEDA
   */
  public String getDescrCriptomoneda() {
    return datosTxn.getDescrCriptomoneda();
  }

  /**
   * Retorna el Monto de la CRIPTOMONEDA
   */
  public String getMontoCriptomoneda() {
    if (datosTxn.getMontoCriptomoneda() == null) {
      datosTxn.setMontoCriptomoneda("");
    }
    return datosTxn.getMontoCriptomoneda();
  }

  /**
   * Retorna el Tipo de MONEDA
   */
  public String getTipoMoneda() {
    if (datosTxn.getTipoMoneda() == null) {
      datosTxn.setTipoMoneda("");
    }
    return datosTxn.getTipoMoneda();
  }

  /**
   * Retorna la descripcion de le MONEDA
   */
  public String getDescrMoneda() {
    return datosTxn.getDescrMoneda();
  }

  /**
   * Retorna el Monto de la DIVISA
   */
  public String getMontoDivisa() {
    if (datosTxn.getMontoDivisa() == null) {
      datosTxn.setMontoDivisa("");
    }
    return datosTxn.getMontoDivisa();
  }

  ////////////////////////////////////////////////////////////////////////////
  // Calculo de MULTIEMPRESA
  // Devuelve el Terminal Virtual en base al nombre de la empresa
  // que ha sido completado previamente en la configuracion
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Obtiene el Terminal Virtual en un Ambiente Multiempresa
   */
  public void getVTIdMultiempresa(String empresa) throws
          VposUniversalException {
    // Finds the virtual terminal for a company name in the multi-company configuration and reports
    // IC when the mode is off, ID when the name is unknown and 00 when found. datosTxn is updated
    // in place, not replaced.
    log.info("Inicio de Procesamiento de getVTIdMultiempreda");
    String vtId = "";
    try {
      ConfiguracionVP sistConfiguracion = ConfiguracionVP.getInstance();
      if (!sistConfiguracion.isActivada()) {
        datosTxn.setCodRespuesta("IC");
        datosTxn.setMensajeRespuesta("MODO MULTIEMPRESA NO ACTIVO");
        return;
      } else {
        String termCod = sistConfiguracion.getTermCod();
        String descripcion = sistConfiguracion.getDescripcion();

        // Terminal codes and company names are parallel comma-separated lists, e.g. "T1,T2" and
        // "A,B" with company "b" give "T2", since names compare ignoring case.
        String[] terminalVTId = termCod.split(",");
        String[] terminalEmpresa = descripcion.split(",");

        for (int i = 0; i < terminalEmpresa.length; i++) {
          if (terminalEmpresa[i].equalsIgnoreCase(empresa)) {
            vtId = terminalVTId[i];
            break;
          }
        }

        // Asigno el VTID a la transaccion
        datosTxn.setTerminalVirtual(vtId);

        // Contiene el Vt Id valido
        if (vtId.length() == 0) {
          datosTxn.setCodRespuesta("ID");
          datosTxn.setMensajeRespuesta("MODO MULTIEMPRESA, LA EMPRESA NO ESTA REGISTRADA");
        } else {
          datosTxn.setCodRespuesta("00");
          datosTxn.setMensajeRespuesta("PROCESO EJECUTADO");
        }

      }
    } catch (Exception e) {
      // Any error, including an index past the end of the terminal list, becomes the formatted
      // exception.
      throw armarRespuestaException(e.getMessage());
    }
    log.info("Final de Procesamiento de getVTIdMultiempreda");
  }

  /**
   * Version de programa instalado del PPADS
   */
  public String getVersion() {
    return VPosInterna.getVersion();
  }
  ////////////////////////////////////////////////////////////////////////////


  //////////////////////////////////////////////
  // Busca la pantalla del aplicativo segun la
  // posicion de monitor configurada
  //////////////////////////////////////////////

  private void procesoEscritorioExtendido() {
    // Picks the configured monitor and stores its bounds in the configuration for the main window.
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] gs = ge.getScreenDevices();

    // Si la posicion configurada no existe se usa el ultimo monitor
    int iPos = configuracion.getPosAppl();
    // A position past the last screen falls back to the last one, e.g. position 3 with two screens
    // uses index 1.
    if (iPos >= gs.length)
      iPos = gs.length - 1;

    GraphicsDevice gd = gs[iPos];
    GraphicsConfiguration[] gc = gd.getConfigurations();
    // The break ends the loop at once, so only the bounds of the first configuration of the chosen
    // screen are stored.
    for (int i = 0; i < gs.length; i++) {
      configuracion.setBoundsAppl(gc[i].getBounds());
      break;
    }
  }
  ////////////////////////////////////////////////////////////////////////////


  ////////////////////////////////////////////////////////////////////////////
  // Realiza un llamado al Test del Comercio
  ////////////////////////////////////////////////////////////////////////////
  private void enviarTest(AbstractOpcion procesadorTrx) throws VposUniversalException {
    // Runs the test option while procesandoTest is set, copies its code and message, and always
    // restarts the timer when a frequency is set.
    try {
      log.info("Inicio del proceso de enviar Test al MS");
      procesandoTest = true;
      try {
        procesadorTrx.procesar();

        // Setea los valores en la clase
        datosTxn.setCodRespuesta(procesadorTrx.getCodigoRespuesta());
        datosTxn.setMensajeRespuesta(procesadorTrx.getDescripcionRespuesta());

      } catch (VposUniversalException e) {
        // The failure text is kept in datosTxn before the exception is passed on.
        datosTxn.setMensajeRespuesta(e.getMessage());
        throw e;
      } finally {
        if (frecuencia > 0) {
          // testMerchant already cancelled the previous Timer; here only the old task is cancelled
          // and a new Timer and task are scheduled.
          timerTask.cancel();
          timerTask = new RemindTask();
          timer = new Timer();
          timer.scheduleAtFixedRate(timerTask, frecuencia, frecuencia);
        }
        // Cleared last, so timer ticks resume only after the new schedule is in place.
        procesandoTest = false;
      }
    } finally {
      log.info("Final del proceso de enviar Test al MS");
    }
  }
  ////////////////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////////
  // Obtiene la ruta donde se encuentra el ejecutable del Ms
  // quitando el prefijo que indica el tipo de canal
  ////////////////////////////////////////////////////////////////////////////
  private String procesarRuta(String ruta) {
    // The marker is searched anywhere but the first 3 or 5 characters are removed, so it is
    // expected as a prefix, e.g. ":1:C:\\vpos" gives "C:\\vpos" and megaVpos true; a path without
    // a marker is returned unchanged.
    String retorno = ruta;
    if (ruta.indexOf(":1:") >= 0) {
      retorno = ruta.substring(3);
      megaVpos = true;
    } else if (ruta.indexOf(":-99:") >= 0) {
      retorno = ruta.substring(5);
      megaVpos = false;
    }
    return retorno;
  }
  ////////////////////////////////////////////////////////////////////////////


  /**
   * Establece el tipo de tarjeta recibido a traves del PIN Pad
   */
  public void setTipoTarjetaRecibido(String tipoTarjeta) {
    // An empty card type is later sent as null by the card purchase.
    tipoTarjetaRecibido = tipoTarjeta;
  }
  ////////////////////////////////////////////////////////////////////////////


  ////////////////////////////////////////////////////////////////////////////
  // Si hay alguna necesidad de generar un segundo voucher de una transaccion
  ////////////////////////////////////////////////////////////////////////////
  public boolean existeCopiaVoucher() {
    // True when the last option asked for a second copy of the voucher.
    return (datosTxn.isCopiaVoucher());
  }
  ////////////////////////////////////////////////////////////////////////////


  ////////////////////////////////////////////////////////////////////////////
  // Asigna al tema los valores de fuente y tamanos del modo ampliado
  ////////////////////////////////////////////////////////////////////////////
  private static void rellenarModoAmpliado(String fontAmpliado, int factor, int jBottonWidth, int jBottonHeight, int jComboHeight) {
    // These are static theme fields, so the enlarged sizes apply to every window built afterwards
    // in the process.
    ThemeMetal.fontAmpliado = fontAmpliado;
    ThemeMetal.factor = factor;
    ThemeMetal.jBottonWidth = jBottonWidth;
    ThemeMetal.jBottonHeight = jBottonHeight;
    ThemeMetal.jComboHeight = jComboHeight;
  }


  /**
   * Implemented by subclasses; most operations here hand their option to it and rely on it to fill
   * datosTxn.
   */
  protected abstract void procesarMetodoUniversal(AbstractOpcion p0) throws VposUniversalException;


  //=================================================
  // Procesador de Origenes de Datos para BD Cards
  //=================================================
  protected void procesarMetodoCARDS(String opMetodo, String vtId, String cedula, String montoCompra) throws VposUniversalException {
    // Short form used by the menu-driven card options: runs OpcionCards for the named operation
    // and copies its results field by field into datosTxn.
    OpcionCards trans = null;
    try {
      trans = new OpcionCards(parent, configuracion, vtId, cedula, opMetodo);
      trans.procesar();

      // Datos del Cliente
      datosTxn.setCodRespuesta(trans.getCodigoRespuesta());
      datosTxn.setCodRespAvance(trans.getCodigoRespuestaAvance());
      datosTxn.setMensajeRespuesta(trans.getDescripcionRespuesta());
      datosTxn.setNombreVoucher(trans.getNombreVoucher());
      datosTxn.setNumSeq(trans.getNumSeq());

      // Datos de la transaccion
      datosTxn.setTipoTarjeta(trans.getTipoTarjeta());
      datosTxn.setAuthId(trans.getNumeroAutorizacion());
      datosTxn.setNombreAutorizador(trans.getNombreAutorizador());
      datosTxn.setCodigoAdquiriente(trans.getCodigoAutorizador());
      datosTxn.setMontoTransaccion(trans.getMonto());
      datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
      datosTxn.setMontoPendienteTransaccion(trans.getMontoPendiente());
      datosTxn.setBin(trans.getBinTarjeta());
      datosTxn.setNumeroCheque(trans.getNumeroCheque());
      datosTxn.setNumeroCuenta(trans.getNumeroCuenta());
      datosTxn.setBancoEmisorCheque(trans.getBancoEmisorCheque());
      datosTxn.setTipoProducto(trans.getTipoProducto());
      // A null product type is stored as "".
      datosTxn.setTipoProducto((datosTxn.getTipoProducto() == null) ? "" : datosTxn.getTipoProducto());

      // Indica Doble Impresion
      datosTxn.setCopiaVoucher(trans.isCopiaVoucher());

      // Datos Opcioncales
      datosTxn.setTerminalVirtual(trans.getVtid());
      datosTxn.setTid(trans.getTerminal());
      datosTxn.setNumeroLote(trans.getNumeroLote());
      datosTxn.setFechaTransaccion(trans.getFecha());
      datosTxn.setHoraTransaccion(trans.getHora());
      datosTxn.setCodigoAfiliacion(trans.getCodigoAfiliacion());
      datosTxn.setNumeroTarjeta(trans.getNumeroTarjeta());
      datosTxn.setNumeroReferencia(trans.getNumeroReferencia());
      datosTxn.setCedula(trans.getCedula());
      datosTxn.setFechaExpiracion(trans.getFechaExpiracion());
      datosTxn.setTipoCuenta(trans.getTipoCuenta());
      datosTxn.setSaldoDisponibleCards(trans.getSaldoDisponibleCards());

    } catch (VposUniversalException e) {
      String mensaje = e.getMessage();
      if (mensaje.length() == 0) {
        mensaje = "B10";
      }
      RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);

      datosTxn.setCodRespuesta(respError.getCodigo());
      datosTxn.setMensajeRespuesta(respError.getDescripcion());

      // Messages shorter than five characters are wrapped as "VPOS_ERROR_code: description";
      // longer ones are rethrown unchanged.
      if (e.getMessage().length() < 5) {
        throw new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
      } else {
        throw new VposUniversalException(mensaje);
      }
    } finally {
      // Type, voucher name and sequence are copied from the option even when it failed.
      if (trans != null) {
        datosTxn.setTipoTransaccion(trans.getTipoTransaccion());
        datosTxn.setNombreVoucher(trans.getNombreVoucher());
        datosTxn.setNumSeq(trans.getNumSeq());
      }
    }
  }
	
	
	
	/**
	 * Lets other classes know whether a test is running; the flag is static and shared by every
	 * instance.
	 */
	public static boolean isProcesandoTest() {
		return procesandoTest;
	}


	/**
	 * Metodo que procesa una transaccion por cards
	 * @param opMetodo		tipo de transaccion/metodo a invocar
	 * @param vtId			VTID a usar para la transaccion
	 * @param cedula		Cedula del afiliado al cual pertence la transaccion
	 * @param montoRecibido 	monto de la transaccion
	 * @param numeroTarjeta Numero de tarjeta para compras con tarjeta virtual
	 * @param fechaVcmto 	Fecha de vcto de la tarjeta para compras con tarjeta virtual
	 * @throws VposUniversalException 
	 */
	protected void procesarMetodoCARDS(	String opMetodo, 
										String vtId, 
										String cedula, 
										String montoRecibido, 
										String numeroTarjeta,
										String fechaVcmto) throws VposUniversalException  {

		
		// Picks the option for each operation name and replaces datosTxn with the option's result.
		// Redemption and purchase use the short constructor when the card was read by the device,
		// and the number and expiry otherwise. An unknown name fails with an empty message, which
		// becomes B10.
		AbstractOpcion procesadorTrx=null;
		try {

			if (opMetodo.equals("consultaPuntosCards")){
				procesadorTrx=new CardsProcesosFront(	parent, 
														configuracion, 
														vtId, 
														cedula, 
														montoRecibido, 
														numeroTarjeta,
														fechaVcmto,
														opMetodo );
			}
			else if (opMetodo.equals("canjePuntosCards")){
				if (DatosProcesosCards.isIndicaDispositivo()==true){
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															opMetodo );
				}
				else{
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															numeroTarjeta,
															fechaVcmto,	
															opMetodo    );
				}
				
			}
			else if (opMetodo.equals("acreditacionPuntosCards")){
				// Without a card number the short constructor is used; with one, the card state is
				// first initialized from the number, identity and expiry.
				if (numeroTarjeta==null || numeroTarjeta.length()==0){
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															opMetodo );
				}
				else{
					DatosProcesosCards.inicializar(numeroTarjeta,cedula, 0,fechaVcmto);
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															numeroTarjeta,
															fechaVcmto,
															opMetodo    );
				}
				
			}
			else if (opMetodo.equals("devolucionAcreditacionPuntos")){
				if (numeroTarjeta==null || numeroTarjeta.length()==0){
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															opMetodo );
				}
				else{
					DatosProcesosCards.inicializar(numeroTarjeta,cedula, 0,fechaVcmto);
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															numeroTarjeta,
															fechaVcmto,
															opMetodo    );
				}
				
			}
			else if (opMetodo.equals("consultaSaldoCards")){
				procesadorTrx=new CardsPrepagoFront(	parent, 
														configuracion, 
														vtId, 
														cedula, 
														montoRecibido, 
														numeroTarjeta,
														fechaVcmto,
														opMetodo );
			}
			
			else if (opMetodo.equals("compraCards")){
			
			
				if (DatosProcesosCards.isIndicaDispositivo()==true){
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															opMetodo );
				}
				else{
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															numeroTarjeta,
															fechaVcmto,	
															opMetodo    );
				}
				
				
			}		
			
			else{
				throw new VposUniversalException("");
			}			
			
	
			
			procesadorTrx.procesar();
			
			// The option's result object replaces datosTxn, and its intermediate advance code is
			// cleared.
			datosTxn=procesadorTrx.getDatosTransaccion();
		
			datosTxn.setCodRespAvance("");		
			
			
		}	
		
		catch(VposUniversalException ex){
			// Dropping the option here means the finally block neither copies its data nor calls
			// cancelar after a failure.
			procesadorTrx=null;
			String mensaje=ex.getMessage(); 
			if ( mensaje.length() == 0 ) {
				mensaje="B10";
			}
			RespuestaError respError=UtilUniversal.detalleRespuesta(mensaje);
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());
			
			// Messages shorter than five characters are wrapped as "VPOS_ERROR_code: description";
			// longer ones are rethrown as they are.
			if ( ex.getMessage().length() < 5 ) {
				throw new VposUniversalException("VPOS_ERROR_"+respError.getCodigo()+": "+respError.getDescripcion());
			}
			
			throw new VposUniversalException(mensaje);
			
		}
		
		finally{
			
			// After success, missing type, voucher name and sequence are taken from the option,
			// and cancelar is called on it.
			if (procesadorTrx!=null){
				if (datosTxn.getTipoTransaccion() == null || datosTxn.getTipoTransaccion().length()==0) {
					datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
				}
				if (datosTxn.getNombreVoucher() == null || datosTxn.getNombreVoucher().length()==0) {
					datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
				}
				if (datosTxn.getNumSeq() == 0){
					datosTxn.setNumSeq(procesadorTrx.getNumSeq());
					
				}
				
				procesadorTrx.cancelar();
			}
			
			
		}	
			
	}	

	
	
	/**
	 * Metodo que envia el motor un proceso
	 * @param procesadorTrx
	 * @throws VposUniversalException
	 */
	protected void enviarTxn(AbstractOpcion procesadorTrx) throws VposUniversalException {

		
		// Runs an option and copies every result field into the current datosTxn; on failure it
		// stores the mapped code and rethrows. In every case it restarts the test timer and calls
		// cancelar on the option.
		try {
			procesadorTrx.procesar();
			datosTxn.setCodRespuesta(procesadorTrx.getCodigoRespuesta());	
			datosTxn.setCodRespAvance(procesadorTrx.getCodigoRespuestaAvance());
			datosTxn.setMensajeRespuesta(procesadorTrx.getDescripcionRespuesta());	
			datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
			datosTxn.setNumeroTarjeta(procesadorTrx.getNumeroTarjeta());
			datosTxn.setBin(procesadorTrx.getBinTarjeta());
			datosTxn.setTipoTarjeta(procesadorTrx.getTipoTarjeta());
			datosTxn.setFechaExpiracion(procesadorTrx.getFechaExpiracion());
			datosTxn.setCedula(procesadorTrx.getCedula());
			datosTxn.setMontoTransaccion(procesadorTrx.getMonto());
			datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
			datosTxn.setMontoAvance(procesadorTrx.getMontoAvance());
			datosTxn.setMontoPendienteTransaccion(procesadorTrx.getMontoPendiente());
			datosTxn.setTipoCuenta(procesadorTrx.getTipoCuenta());
			datosTxn.setNumSeq(procesadorTrx.getNumSeq());		
			datosTxn.setAuthId(procesadorTrx.getNumeroAutorizacion());
			datosTxn.setNombreAutorizador(procesadorTrx.getNombreAutorizador());
			datosTxn.setCodigoAdquiriente(procesadorTrx.getCodigoAutorizador());
			datosTxn.setTerminalVirtual(procesadorTrx.getVtid());
			datosTxn.setTid(procesadorTrx.getTerminal());
			datosTxn.setCodigoAfiliacion(procesadorTrx.getCodigoAfiliacion());
			datosTxn.setNumeroReferencia(procesadorTrx.getNumeroReferencia());
			datosTxn.setNumeroLote(procesadorTrx.getNumeroLote());
			datosTxn.setFechaTransaccion(procesadorTrx.getFecha());
			datosTxn.setHoraTransaccion(procesadorTrx.getHora());
			datosTxn.setBancoEmisorCheque(procesadorTrx.getBancoEmisorCheque());
			datosTxn.setNumeroCuenta(procesadorTrx.getNumeroCuenta());
			datosTxn.setTipoProducto(procesadorTrx.getTipoProducto());
			datosTxn.setTipoProducto(datosTxn.getTipoProducto()==null ? "" : datosTxn.getTipoProducto());
			datosTxn.setFileControl(procesadorTrx.getFileControl());
			datosTxn.setTipoMoneda(procesadorTrx.getTipoMoneda());
			datosTxn.setDescrMoneda(procesadorTrx.getDescrMoneda());
			datosTxn.setMontoDivisa(procesadorTrx.getMontoDivisa());
			datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
			datosTxn.setCopiaVoucher(procesadorTrx.isCopiaVoucher());
			datosTxn.setArchivoCierre(procesadorTrx.getArchivoCierre());

			datosTxn.setFlagImpresionIntegrado(procesadorTrx.isFlagImpresionIntegrado());
			
			
		}
		catch(VposUniversalException ex){
			
			String mensaje=ex.getMessage(); 
			if ( mensaje.length() == 0 ) {
				mensaje="B10";
			}
			RespuestaError respError=UtilUniversal.detalleRespuesta(mensaje);
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());

			// The transaction type is kept for codes that do not start with X, V or B, e.g. "05"
			// keeps it while "B10" does not.
			if (respError.getCodigo().startsWith("X")==false && 
				respError.getCodigo().startsWith("V")==false &&	
				respError.getCodigo().startsWith("B")==false	){
				 	datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
			 	}
				
			// Messages shorter than five characters are wrapped as "VPOS_ERROR_code: description";
			// longer ones are rethrown as they are.
			if ( ex.getMessage().length() < 5 ) {
				throw new VposUniversalException("VPOS_ERROR_"+respError.getCodigo()+": "+respError.getDescripcion());
			}
			
			throw new VposUniversalException(mensaje);
			
		}

		finally{


			// Voucher name and sequence are copied even after a failure so the caller can still
			// print or look up the voucher.
			if (procesadorTrx!=null) {
				datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
				datosTxn.setNumSeq(procesadorTrx.getNumSeq());
			}
			
			
			// A transaction resets the countdown, so the automatic test runs one full period after
			// the last transaction.
			if (frecuencia > 0 ){
				// ---- reinicia el timer
				timerTask.cancel();
				timer.cancel();
				timerTask=new RemindTask();
				timer=new Timer();
				timer.scheduleAtFixedRate(timerTask, frecuencia,frecuencia);
			}
				
			
	
			procesadorTrx.cancelar();
		}

	}
	
	
	
	/**
	 * Metodo que envia el motor una transaccion de anulacion
	 * @param procesadorTrx
	 * @throws VposUniversalException
	 */
	protected void enviarTxnAnulacion(AbstractOpcion procesadorTrx) throws VposUniversalException {


		// Same flow as enviarTxn for voids; when the option's own result object already has a
		// response code, that object replaces datosTxn instead of being copied field by field.
		try {
			
			procesadorTrx.procesar();
			
			if (procesadorTrx.getDatosTransaccion().getCodRespuesta().length()!=0){
				datosTxn=procesadorTrx.getDatosTransaccion();

			}
			else {	
			
				datosTxn.setCodRespuesta(procesadorTrx.getCodigoRespuesta());
				datosTxn.setCodRespAvance(procesadorTrx.getCodigoRespuestaAvance());
				datosTxn.setMensajeRespuesta(procesadorTrx.getDescripcionRespuesta());	
				datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
				datosTxn.setNumeroTarjeta(procesadorTrx.getNumeroTarjeta());
				datosTxn.setBin(procesadorTrx.getBinTarjeta());
				datosTxn.setTipoTarjeta(procesadorTrx.getTipoTarjeta());
				datosTxn.setFechaExpiracion(procesadorTrx.getFechaExpiracion());
				datosTxn.setCedula(procesadorTrx.getCedula());
				datosTxn.setMontoTransaccion(procesadorTrx.getMonto());
				datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
				datosTxn.setMontoAvance(procesadorTrx.getMontoAvance());
				datosTxn.setTipoCuenta(procesadorTrx.getTipoCuenta());
				datosTxn.setNumSeq(procesadorTrx.getNumSeq());		
				datosTxn.setAuthId(procesadorTrx.getNumeroAutorizacion());
				datosTxn.setNombreAutorizador(procesadorTrx.getNombreAutorizador());
				datosTxn.setCodigoAdquiriente(procesadorTrx.getCodigoAutorizador());
				datosTxn.setTerminalVirtual(procesadorTrx.getVtid());
				datosTxn.setTid(procesadorTrx.getTerminal());
				datosTxn.setCodigoAfiliacion(procesadorTrx.getCodigoAfiliacion());
				datosTxn.setNumeroReferencia(procesadorTrx.getNumeroReferencia());
				datosTxn.setNumeroLote(procesadorTrx.getNumeroLote());
				datosTxn.setFechaTransaccion(procesadorTrx.getFecha());
				datosTxn.setHoraTransaccion(procesadorTrx.getHora());
				datosTxn.setTipoProducto(procesadorTrx.getTipoProducto());
				datosTxn.setTipoProducto(datosTxn.getTipoProducto()==null ? "" : datosTxn.getTipoProducto());
				datosTxn.setFileControl(procesadorTrx.getFileControl());
				datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
				datosTxn.setCopiaVoucher(procesadorTrx.isCopiaVoucher());
				datosTxn.setArchivoCierre(procesadorTrx.getArchivoCierre());
				datosTxn.setFlagImpresionIntegrado(procesadorTrx.isFlagImpresionIntegrado());					
			}
			
		}
		catch(VposUniversalException ex){
			
			String mensaje=ex.getMessage(); 
			if ( mensaje.length() == 0 ) {
				mensaje="B10";
			}
			RespuestaError respError=UtilUniversal.detalleRespuesta(mensaje);
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());
			
			// The transaction type is kept for codes that do not start with X, V or B, e.g. "05"
			// keeps it while "B10" does not.
			if (respError.getCodigo().startsWith("X")==false && 
					respError.getCodigo().startsWith("V")==false &&	
					respError.getCodigo().startsWith("B")==false	){
					 	datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
				 	}			
						
			if ( ex.getMessage().length() < 5 ) {
				throw new VposUniversalException("VPOS_ERROR_"+respError.getCodigo()+": "+respError.getDescripcion());
			}
			
			throw new VposUniversalException(mensaje);
			
		}

		finally{
		
			// A void resets the test countdown just like any other transaction.
			if (frecuencia > 0 ){
				// ---- reinicia el timer
				timerTask.cancel();
				timer.cancel();
				timerTask=new RemindTask();
				timer=new Timer();
				timer.scheduleAtFixedRate(timerTask, frecuencia,frecuencia);
			}
				
	
			procesadorTrx.cancelar();
		}

	}

	
	
	
	/**
	 * Metodo cancela el timer de la aplicacion
	 */
	public void cancelTimer(){
		// Cancelling lets the non-daemon Timer thread end; both fields are cleared.
		if (timer!=null){
			timer.cancel();
		}
		timer=null;
		timerTask=null;
	}


	/**
	 * Metodo que valida el campo cedula
	 * @return null si posee formato valido, en caso contrario la exception
	 */
	protected VposUniversalException validarCedulaRecibida() {
		
		// Checks the identity only when the configuration blocks it. Spaces are removed and the
		// rest must parse as an int, e.g. "12 345 678" passes, while "V123" and "3000000000", past
		// the int range, give GA.
		if (configuracion.isBloqueoCedula() == true) {
			if (cedulaRecibida == null){
				cedulaRecibida = "";
			}
			 if (cedulaRecibida == null || cedulaRecibida.trim().length() == 0){
				String errorCedula = buscarTextoError("GA");
				return new VposUniversalException(errorCedula);
			 }
			cedulaRecibida = Util.replace(cedulaRecibida, " ", "");
			try {
				Integer.valueOf(cedulaRecibida).intValue();
				
			}catch (Exception ex) {
				String errorCedula = buscarTextoError("GA");
				return new VposUniversalException(errorCedula);
			}
				return null;
		}
		return null;
	}
	
	
	
	protected VposUniversalException validarMontoRecibido() {
		 
		Double dbMonto=Double.valueOf(0);
		
		// Empty or null gives GAA; text that does not parse as a number after removing '.' and ','
		// gives GAB.
		if (montoRecibido == null){ 
			montoRecibido = "";
		}
		if (montoRecibido.length() == 0) {
			return armarRespuestaException("GAA");
		}
		montoRecibido = Util.replace(montoRecibido, ".", "");
		montoRecibido = Util.replace(montoRecibido, ",", "");
        try {
            dbMonto = Double.valueOf(montoRecibido);
        	}
        catch (Exception e) {
        	return armarRespuestaException("GAB");
        }       

		
		dbMonto=Conversion.formatMontoDouble(montoRecibido);
		// The converted amount must be at least 0.01 (GAA) and at most 9.99999999999E9 (FA).
		if (dbMonto.doubleValue() < 0.01) {
			return armarRespuestaException("GAA");
		}

	    if (dbMonto.doubleValue() > 9.99999999999E09) {
	    	return armarRespuestaException("FA");
		}
		return null;
	}
	
	
	
	/**
	 * Metodo que valida los campos montor compra y montoAvance
	 */

	protected VposUniversalException validarMontosAvanceRetiro() {
		
		// Empty purchase amounts become "000" and are accepted; only values strictly between 0 and
		// 0.01 are rejected with GAA.
		Double dbMonto=Double.valueOf(0);
		
		if (montoRecibido == null || montoRecibido.length() == 0) {
			montoRecibido="000";
		}
		montoRecibido = Util.replace(montoRecibido, ".", "");
		montoRecibido = Util.replace(montoRecibido, ",", "");
		try {
			dbMonto=Double.valueOf(montoRecibido);
		}
		catch (Exception e) {
			 return armarRespuestaException("GAB");
		}
		dbMonto=Conversion.formatMontoDouble(montoRecibido);

		if (dbMonto.doubleValue() > 0 && dbMonto.doubleValue() < 0.01) {	
			return armarRespuestaException("GAA");
		 }
		dbMonto=Double.valueOf(0);

		
		// The advance amount has no default: empty fails parsing with GAF, and below 0.01, zero
		// included, gives GAE.
		if (montoAvanceRecibido == null){ 
			montoAvanceRecibido = "";
		}
		montoAvanceRecibido = Util.replace(montoAvanceRecibido, ".", "");
		montoAvanceRecibido = Util.replace(montoAvanceRecibido, ",", "");
		try {
			dbMonto=Double.valueOf(montoAvanceRecibido);
		}
		catch (Exception e) {
			return armarRespuestaException("GAF");
		}
		dbMonto=Conversion.formatMontoDouble(montoAvanceRecibido);

		
		if (dbMonto.doubleValue() < 0.01) {
			 return armarRespuestaException("GAE");
		}
		return null;
	}
	
	/**
	 * Metodo que valida los campos monto consumo y monto ajuste
	 */

	protected VposUniversalException validarMontosConsumoAjuste(String montoConsumo, String montoAjuste) {
	
		// Both amounts default to "000". A positive consumption is chosen first; otherwise an
		// adjustment of zero or more; a negative adjustment gives GAI. For example "000" and
		// "1500" choose the adjustment.
		Double dbMontoConsumo=Double.valueOf(0);
		Double dbMontoAjuste=Double.valueOf(0);
		
		if (montoConsumo == null || montoConsumo.length() == 0) {
			montoConsumo="000";
		}
		montoConsumo = Util.replace(montoConsumo, ".", "");
		montoConsumo = Util.replace(montoConsumo, ",", "");
		try {
			dbMontoConsumo=Double.valueOf(montoConsumo);
		}
		catch (Exception e) {
			 return armarRespuestaException("GAB");
		}
		dbMontoConsumo=Conversion.formatMontoDouble(montoConsumo);

		if (dbMontoConsumo.doubleValue() > 0 && dbMontoConsumo.doubleValue() < 0.01) {	
			return armarRespuestaException("GAA");
		 }

		
		if (montoAjuste == null || montoAjuste.length() == 0){ 
			montoAjuste = "000";
		}
		montoAjuste = Util.replace(montoAjuste, ".", "");
		montoAjuste = Util.replace(montoAjuste, ",", "");
		try {
			dbMontoAjuste=Double.valueOf(montoAjuste);
		}
		catch (Exception e) {
			return armarRespuestaException("GAB");
		}
		dbMontoAjuste=Conversion.formatMontoDouble(montoAjuste);

		
		if (dbMontoAjuste.doubleValue() > 0 && dbMontoAjuste.doubleValue() < 0.01) {
			return armarRespuestaException("GAA");
		}	
		
		
		// The chosen amount is written to montoRecibido, which the two-amount consumoAjuste passes
		// to the option.
		if (dbMontoConsumo.doubleValue() > 0) {
			montoRecibido=Conversion.formatMontoEntero(montoConsumo);
		}
		else if (dbMontoAjuste.doubleValue() >= 0) {
			montoRecibido=Conversion.formatMontoEntero(montoAjuste);
		}
		else {
			return new VposUniversalException("GAI");
		}
	
		
		return null;
	}
	 
	
	
	/**
	 * Metodo que valida el campo monto donacion
	 */
	protected VposUniversalException validarMontoDonacionRecibido() {
		
		// Empty gives DONC, non-numeric gives DONE and values strictly between 0 and 0.01 give
		// DOND; a zero donation is accepted.
		Double dbMonto=Double.valueOf(0);
		
		if (montoDonacionRecibido == null){ 
			montoDonacionRecibido = "";
		}
		if (montoDonacionRecibido.length() == 0) {
			String errorMontoDonacion = buscarTextoError("DONC");
			return new VposUniversalException(errorMontoDonacion);
		}
		montoDonacionRecibido = Util.replace(montoDonacionRecibido, ".", "");
		montoDonacionRecibido = Util.replace(montoDonacionRecibido, ",", "");
		try {
			dbMonto=Double.valueOf(montoDonacionRecibido);
		}
		catch (Exception e) {
			return armarRespuestaException("DONE");
		}
		dbMonto=Conversion.formatMontoDouble(montoDonacionRecibido);

		
		if (dbMonto.doubleValue() > 0 && dbMonto.doubleValue() < 0.01) {
			String errorMontoDonacion = buscarTextoError("DOND");
			// The DOND text is longer than six characters, so it is kept as the message while
			// datosTxn takes the code mapped from that text.
			return armarRespuestaException(errorMontoDonacion);
		 }
		return null;
	}
	
	
	
	
	/**
	 * Metodo que busca el mensaje de error correspondiente
	 * y lo arma en un String
	 * @param codigo
	 * @return String	Arma mensajes con el formato VPOS_ERROR_XYZ: MENSAJE_ERROR
	 */
	private String buscarTextoErrorCedula(String codigo) {
		// Produces the same text and the same datosTxn reset as buscarTextoError.
		String texto="";
		
		try {
			RespuestaError respError = UtilUniversal.detalleRespuesta(codigo);
			datosTxn=new DatosTransaccion();
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());	

			//-------- obtiene el texto del error

			texto= "VPOS_ERROR_"+codigo+": "+TablaMensajes.getTextError(codigo);
		}
		catch(Exception e){}

		return texto;
	}
	
	
	
	/**
	 * Metodo que busca el mensaje de error correspondiente
	 * y lo arma en un String
	 * @param codigo
	 * @return String	Arma mensajes con el formato VPOS_ERROR_XYZ: MENSAJE_ERROR
	 */
	private String buscarTextoError(String codigo) {
		// Replaces datosTxn with the mapped code and returns "VPOS_ERROR_<code>: <text>", using
		// the code as given and the text from TablaMensajes.
		String texto="";
		
		try {
			// Any failure in the lookup is swallowed and "" is returned, so the callers then throw
			// an exception with an empty message.
			RespuestaError respError = UtilUniversal.detalleRespuesta(codigo);
			datosTxn=new DatosTransaccion();
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());	

			//-------- obtiene el texto del error

			texto= "VPOS_ERROR_"+codigo+": "+TablaMensajes.getTextError(codigo);
		}
		catch(Exception e){}

		return texto;
	}

	
	
	/**
	 * Metodo que retorna una exception correspondiente al codigo enviado
	 * @param mensaje codigo de respuesta
	 * @return VposUniversalException	Exception con el formato VPOS_ERROR_XYZ: MENSAJE_ERROR
	 */
	private VposUniversalException armarRespuestaException(String mensaje) {

		// An empty message becomes B10; datosTxn is replaced with the mapped code and description.
		if ( mensaje.length() == 0 ) {
			mensaje="B10";
		}
		RespuestaError respError= UtilUniversal.detalleRespuesta(mensaje);
		
		datosTxn=new DatosTransaccion();
		datosTxn.setCodRespuesta(respError.getCodigo());
		datosTxn.setMensajeRespuesta(respError.getDescripcion());
		
		// Messages shorter than six characters are treated as bare codes, e.g. "GAA" becomes
		// "VPOS_ERROR_<mapped code>: <description>"; longer ones such as "VPOS_ERROR_05: ..." are
		// kept as they are.
		if ( mensaje.length() < 6 ) {
			return new VposUniversalException("VPOS_ERROR_"+respError.getCodigo()+": "+respError.getDescripcion());
		}
		
		return new VposUniversalException(mensaje);
			
	}
	
	

	/**
	 * @return the exc
	 */
	public VposUniversalException getExc() {
		// Last validation or processing error, including a configuration failure from the
		// constructor.
		return exc;
	}
}
