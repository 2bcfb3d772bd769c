package ve.com.megasoft.universal;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.plaf.metal.MetalTheme;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.forma.DialogoSwipeCards;
import ve.com.megasoft.cards.opcion.CardsCompraSA;
import ve.com.megasoft.cards.opcion.CardsPrepagoSAFront;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.olbvpos.interfaces.ServiciosOLBCompra;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosCheque;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.clase.LecturaMontosPendientes;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.AnulacionIFront;
import ve.com.megasoft.universal.opcion.AnulacionSAFront;
import ve.com.megasoft.universal.opcion.CargaLlavesPublicasEMVFront;
import ve.com.megasoft.universal.opcion.CashbackFront;
import ve.com.megasoft.universal.opcion.CashbackIntegrado;
import ve.com.megasoft.universal.opcion.Cheque;
import ve.com.megasoft.universal.opcion.CierreCajaFront;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.TimerInactividadFinanciamiento;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Log4JConfigurator;
import ve.com.megasoft.util.TablaBines;
import ve.com.megasoft.util.TimerInactividad;

public abstract class  AbstractVPosUniversal {
	protected ConfiguracionVU configuracion;
	protected GenericFrame parent;
	VPosInterna vpos = null;
	protected DatosTransaccion datosTxn = new DatosTransaccion();
	protected VposUniversalException exc = null;
	protected transient TimerTask timerTask;
	protected transient Timer timer;
	protected final String rutaConf;
	protected Integer seqNumWrapper = new Integer("0");
	protected transient int frecuencia = 0;
	protected static boolean procesandoTest = false;
	protected boolean megaVpos = true;
	protected boolean ejecutando = true;
	protected String ultimaTransaccion = "";
	protected String ultimaTransaccionProc = "";
	protected String tipoTarjetaRecibido = "";
	protected String montoRecibido = "";
	protected String montoAvanceRecibido = "";
	protected String montoDonacionRecibido = "";
	protected String cedulaRecibida = "";
	protected String vtIdRecibido = "";
	protected String tipoMonedaRecibida = "";
	private String opcionSeleccionada = "";
	
	public abstract void miscelaneos() throws VposUniversalException;
	public void cancelar() throws VposUniversalException{};
	
	// Tarea periodica que ejecuta el test del comercio si no hay uno en curso
	class RemindTask extends TimerTask {
		
		@Override
		public void run() {
			// procesandoTest is static, so a test running in any instance makes every instance
			// skip this tick. This method only reads the flag and never sets it.
			if (!procesandoTest) {
				try {
					testMerchant("");
				} catch (VposUniversalException e) {
					// java.util.Timer cancels itself when run() lets an exception escape, so
					// catching here keeps later runs scheduled. Only VposUniversalException is
					// caught; an unchecked exception still ends the timer.
					log.fatal("error",e);
				}
			}
		}
	}
	private static final Logger log = LogManager.getLogger(AbstractVPosUniversal.class);


	public AbstractVPosUniversal(String rutaConf) throws VposUniversalException {
		super();
		this.rutaConf = procesarRuta(rutaConf);
		log.info("constructor 1 - ruta recuperada"+rutaConf);
		// Line 90 logs before this configuration is applied, and it prints the argument as
		// received, not the processed path.
		Log4JConfigurator.configure(this.rutaConf+File.separator+"log4j2.xml");
		if (parent == null) {
			parent = new GenericFrame();
		}
		parent.setOnTop(true);
		// reconfigurar reports failure by storing exc rather than throwing. The constructor then
		// returns with no timer scheduled, and callers must check exc to know whether setup
		// failed.
		reconfigurar();
		if (exc != null)
			return;
		
		// frecuencia is in milliseconds and serves as both initial delay and period; zero or
		// negative disables the periodic test. Example: 60000 runs the first test after one
		// minute, then every minute. new Timer() starts a non-daemon thread that keeps the JVM
		// alive until cancelled.
		frecuencia = configuracion.getFrecuencia();
		if (frecuencia > 0) {
			timerTask = new RemindTask();
			timer = new Timer();
			timer.scheduleAtFixedRate(timerTask, frecuencia,frecuencia);
		}
	}
	
    
    /**
     * Reloads every configuration singleton from rutaConf. Any exception is caught and kept in
     * exc, so this method never actually throws. A successful run does not clear an exc left by an
     * earlier failure.
     */
    public void reconfigurar() throws VposUniversalException{
    	log.info("Instanciar Configuracion de VPosUniversal "+rutaConf);
    	try {
			configuracion = ConfiguracionVU.getInstance(rutaConf);
			
			if (parent==null){
				parent = new GenericFrame();
			}
			parent.setOnTop(true);
	    	
			// The location is reset here on each call, so the offset added below does not pile up
			// across repeated reconfigurations. With screen extender set, setBounds replaces this
			// position before the offset is added.
			parent.setLocation(configuracion.getLeft(), configuracion.getTop());
			ConfiguracionVP.getInstance(rutaConf);
			ConfiguracionPinpad.getInstance(rutaConf); 
			new TablaMensajes(rutaConf);
			// TablaBines loads only once per process; later reconfigurations keep the table
			// already in memory.
			if (!TablaBines.configurado){
				new TablaBines(rutaConf);
			}
			// The inactivity timeouts are static values and are pushed to all three timer classes
			// again on each reconfiguration.
			TimerInactividadUniversal.setValSistema(ConfiguracionVU.getTimeoutInactividad());
			TimerInactividad.setValSistema(ConfiguracionVU.getTimeoutInactividad());
			TimerInactividadFinanciamiento.setValSistema(ConfiguracionVU.getTimerEsperaCompraFinanciada());
				
			// Initializar DatosDonacion...
			new DatosDonacion();
			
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
				
				// Missing keys yield "" for the font and 0 for the sizes.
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
    
	public void anulacion() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de anulacion");
			datosTxn = new DatosTransaccion();
			AnulacionIFront procesadorTrx = new AnulacionIFront(parent, configuracion, "", "", "");
			
			// With the optimizer enabled, collection is requested both before sending and again in
			// finally, whether the void succeeds or fails.
			if (configuracion.isOptimizer()) System.gc();
			enviarTxnAnulacion(procesadorTrx);
		} finally {
			if (configuracion.isOptimizer()) System.gc();
			log.info("Final de procesamiento de anulacion");
		}
	}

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
	
	public void anulacion(int numeroSecuencia, String vtId) throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de anulacion");
			String vtidTmp = (vtId == null) ? "" : vtId;
			datosTxn = new DatosTransaccion();
			// cedulaRecibida is the field left by an earlier call such as compraServicio or
			// avanceEfectivo with donation, not a parameter of this method.
			AnulacionIFront procesadorTrx = new AnulacionIFront(parent, configuracion ,Integer.toString(numeroSecuencia),vtidTmp,cedulaRecibida );
			if (configuracion.isOptimizer()) System.gc();
			enviarTxnAnulacion(procesadorTrx);
		} finally {
			if (configuracion.isOptimizer()) System.gc();
			log.info("Final de procesamiento de anulacion");
		}
	}
	
	public void anulacionFront() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de anulacion");
			
			AbstractOpcion procesadorTrx = null;
			datosTxn = new DatosTransaccion();
			// Product number 0 selects the integrated void with sequence "0"; any other value
			// selects the stand-alone front, which needs rutaConf.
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
	
	public void avanceEfectivo(String montoCompra, String montoAvance, String cedula) throws VposUniversalException {
		// The donation flag splits the overloads: the three-argument form is rejected while
		// donation options are active, and the four-argument form requires them. Both take the
		// error text from the "DONA" message key.
		if (DatosDonacion.isOpcionesActivas()) {
			String errorMontoDonacion = buscarTextoError("DONA");

			throw new VposUniversalException(errorMontoDonacion);
		} else {
			// Amounts go into fields before validation because validarMontosAvanceRetiro reads the
			// fields, not arguments.
			montoRecibido =montoCompra;
			montoAvanceRecibido =montoAvance;
			exc = validarMontosAvanceRetiro();
			if (exc != null){
				throw new VposUniversalException(exc.getMessage());
			}
		}
		try {
			log.info("Inicio de procesamiento de transaccion de Cashback por Menu");
			datosTxn = new DatosTransaccion();
			CashbackFront opMetodo = new CashbackFront(parent, configuracion, montoRecibido,montoAvanceRecibido,cedula, "","integrado");
			procesarMetodoUniversal(opMetodo);

		} finally {
			log.info("Final de procesamiento de transaccion de Cashback por Menu");
		}
	}
	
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
	
	public void avanceEfectivoStandAlone() throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de transaccion de Cashback por Menu");
			
			datosTxn = new DatosTransaccion();
			CashbackFront opMetodo = null;
					
			if (DatosDonacion.isOpcionesActivas()) {
				DatosDonacion.inicializarOpcionesActivas();
				// "000" amounts make the option prompt for them itself. When donation options are
				// active they are reset first; the option is built the same way either way.
				opMetodo = new CashbackFront(parent, configuracion, "000", "000", "", "", "stansalone");
			} else {
				opMetodo = new CashbackFront(parent, configuracion, "000", "000", "", "", "stansalone");
			}
			procesarMetodoUniversal(opMetodo);
			// Errors raised inside the option are kept in it rather than thrown, so they are
			// rethrown here to reach the caller.
			if (opMetodo.getExcOpcion() != null){
				throw opMetodo.getExcOpcion();
			}
		} finally {
			log.info("Final de procesamiento de transaccion de Cashback por Menu");
		}
	}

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
			if (opMetodo.getExcOpcion() != null){
				throw opMetodo.getExcOpcion();
			}
		} finally {
			log.info("Final de procesamiento de transaccion de Cashback Integrado");
		}
	}
	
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
			// vtIdRecibido comes from the last call that stored it (cierre(vtId) or
			// compraServicio), not from this method's arguments.
			CashbackIntegrado opMetodo = new CashbackIntegrado(parent, configuracion, montoRecibido, montoAvanceRecibido, montoDonacionRecibido, cedula, vtIdRecibido);
			procesarMetodoUniversal(opMetodo);
			if (opMetodo.getExcOpcion() != null){
				throw opMetodo.getExcOpcion();
			}
		} finally {
			log.info("Final de procesamiento de transaccion de Cashback Integrado");
		}
	}
	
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
	
	public void cardsStandAlone() throws VposUniversalException {
		try {
			log.info("Inicio del procesamiento de compra con Prepago de Cards StandAlone");
			
			// Cards configuration is read from ConfiguracionVU's static path, not this.rutaConf.
			// Donation options are turned off before any Cards flow.
			new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			DatosDonacion.apagarOpcionesActivas();
			// inicializacion de datos
			datosTxn = new DatosTransaccion();
			boolean flag = false;
			CardsPrepagoSAFront opcion = null;
			try {
				opcion = new CardsPrepagoSAFront(parent, configuracion);
				flag = opcion.procesar();
			} catch (VposUniversalException e) {
				log.error(e);
				throw armarRespuestaException(e.getMessage());
			}
			
			if (!flag){
				String mensaje = opcion.getExcOpcion().getMessage();
				// An empty error message becomes response code "B10" so the caller always gets a
				// code.
				if (mensaje.length() == 0){
					mensaje = "B10";
				}
				throw armarRespuestaException(mensaje);
			}
			datosTxn = opcion.getDatosTransaccion();						
		} finally {
			log.info("Final de procesamiento de trx de  pago de servicios OLBPos");
		}
	}

	public void cardsCompraStandAlone() throws VposUniversalException {
		try {
			log.info("Inicio del procesamiento de Cards StandAlone");
			
			new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			DatosDonacion.apagarOpcionesActivas();
			String codRet;
			// inicializacion de datos
			datosTxn = new DatosTransaccion();
			
			try{
				// This local exc hides the field of the same name, so the field is left untouched
				// by amount entry.
				Exception exc = null;
				montoRecibido = "";
				LecturaMontosPendientes lmontos = new LecturaMontosPendientes(parent);
				// montoRecibido was cleared just above, so the length check below always holds,
				// and a "CHANGE" reply always takes the amount entered in the dialog. "AM" and
				// "B10" abort the purchase.
				codRet = lmontos.pedirMontos(0, montoRecibido, "");
				if (codRet.equals("AM") || codRet.equals("B10")) {
					exc = new VposUniversalException(codRet);
				}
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
				// Dialog choices map to the medium names expected by CardsCompraSA: "MedioTFisica"
				// to "Fisica", "MedioTVirtual" to "Virtual".
				switch (opcion.getOpcionSeleccionada()) {
					case "MedioTFisica":
						proceso = new CardsCompraSA(parent, configuracion, "Fisica", montoRecibido);
						break;
					case "MedioTVirtual":
						proceso = new CardsCompraSA(parent, configuracion, "Virtual", montoRecibido);						
						break;
					default:
						break;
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
	
	public void cheque(String monto, String cedula) throws VposUniversalException {
		try {
			log.info("Inicio de procesamiento de trx con cheque");
			montoRecibido = monto;
			exc = validarMontoRecibido();
			if (exc != null){
				throw new VposUniversalException(exc.getMessage());
			}
			datosTxn = new DatosTransaccion();
			// Without account and cheque number the option receives null cheque data.
			Cheque opMetodo = new Cheque(parent, configuracion, monto, cedula, null);
			procesarMetodoUniversal(opMetodo);			
		} finally {
			log.info("Final de procesamiento de trx con cheque");
		}
	}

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
			// Stand-alone mode passes empty amount and cedula and skips amount validation.
			Cheque opMetodo = new Cheque(parent, configuracion, "", "", null);
			procesarMetodoUniversal(opMetodo);			
		} finally {
			log.info("Final de procesamiento de trx con cheque");
		}
	}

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
			// The last argument distinguishes integrated (true) from stand-alone (false) closing;
			// both use the stored vtIdRecibido.
			CierreCajaFront opMetodo = new CierreCajaFront(parent, configuracion, vtIdRecibido, false);
			procesarMetodoUniversal(opMetodo);			
		} finally {
			log.info("Final de procesamiento de cierre");
		}
	}

	
	public void cierre(String vtId) throws VposUniversalException {
		// Stored in the field so that cierre() and later operations pick it up.
		vtIdRecibido = vtId;
		cierre();
	}

	public void compraServicio(String monto, String cedula) throws VposUniversalException {
		// Passing "" also overwrites vtIdRecibido, so a later cierre() or avanceRetiro with
		// donation sees an empty vtId.
		compraServicio(monto, cedula, "");
	}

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
				// validarMontoRecibido reads the fields set just above.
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
					// ServiciosOLBCompra reports its failure through getExcOLBP.
					String mensaje = opcion.getExcOLBP().getMessage();
					if (mensaje.length() == 0) {
						mensaje = "B10";
					}
					throw armarRespuestaException(mensaje);
				}
				// Transaction data is replaced only after the option reports success.
				datosTxn = opcion.getDatosTxn();
			} finally {
				log.info("Final de procesamiento de trx de compra mas servicios OLBPos");
			}
		}
	}
	
	
}
