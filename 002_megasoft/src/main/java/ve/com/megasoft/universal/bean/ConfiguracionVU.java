/*
 * Loads a point-of-sale client's settings from several INI files in one directory into one shared
 * instance, and writes selected changes back. The constructor opens the main file and a second
 * configuration file and turns any failure into a VposUniversalException. When enlarged mode is
 * on, it also opens an enlarged-mode file whose values replace positions, button sizes, the size
 * factor and most images. It then fills bank and phone lists from a fourth file, caches icons in
 * static fields, converts timers to milliseconds, builds the special-field and security-code maps,
 * and passes financing lists to ExtrafinanciamientoBean. getInstance(String) must run before
 * getInstance(), and refresh rebuilds the shared instance from the same directory.
 */
package ve.com.megasoft.universal.bean;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosTeclado;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.TablaBines;

public class ConfiguracionVU
{
	private static final Logger log = LogManager.getLogger(ConfiguracionVU.class);
	/**
	 * Default "min,max" strings. obtencionRango falls back to these when the configured range is
	 * absent, has no comma where it needs one, or does not parse.
	 */
	private static final String RANGO_TEST_FRECUENCIA = "30,90";
	private static final String RANGO_TEST_TIMEOUT = "3,7";
	private static final String RANGO_ENT_DATOS = "30,90"; 
	/* Estructuras */
	private static ConfiguracionVU singleton = null;

	/* Objetos */
	private static String rutaConf;
	/**
	 * Main settings file. Most lookups and nearly every persisting setter work on this file;
	 * setLeft and setTop write to whichever file the caller passes.
	 */
	private IniFile vposUniversal;
	/**
	 * Second configuration file; the constructor reads the security-code sizes and both financing
	 * lists from it.
	 */
	private IniFile vposconf2;
	/**
	 * Opened only when modoAmpliado is on, so getVposAmpliado returns null in normal mode.
	 */
	private IniFile vposAmpliado;	
	private IniFile vposcards;
	/**
	 * Source of the C2P and P2C bank lists and the P2C phone list, read once by the constructor.
	 */
	private IniFile vposo2d;
	/**
	 * Replaced by a fresh section read every time getListaTransacciones runs.
	 */
	private Vector listaTransacciones = new Vector(); 
	/* Contenedores */
	private String listaImagenes;
	private String listaTeclas;
	private int activo;
	private int opcion; 
	private String imagen;
	private String codigoSudeban;
	private String titulo;
	/**
	 * Final, so the column count and size factor fixed by the constructor last for the life of the
	 * instance; refresh builds a new instance to change them.
	 */
	private final int maxCol;
	private final int factor;
	private boolean bloqueoCedulaCambio;
	private boolean menuActivo;
	/**
	 * Static, so these values are shared by every instance, and each constructor run (including
	 * refresh) overwrites them.
	 */
	private static boolean tecladoVirtual;
	private static int fontTecladoVirtual;
	private static boolean modoAmpliado;
	private boolean bordeTeclado;
	private static boolean procesoInternacional;
	private static String paisLocal = "862";	
	/**
	 * Set by getTipoTarjeta to 0 for credit letters and 1 for debit letters; other letters leave
	 * it unchanged.
	 */
	private int idTxn = 0;
	/**
	 * The printer fields below act as caches: each printer getter re-reads its key from the main
	 * file and stores the result here before returning it.
	 */
	private String nombreImpresora;
	private  boolean impresoraActiva;
	private boolean conexionLocal;
	private String puertoImpresoraFiscal;
	private String impresorasExtras;
	private String impresorasExtrasValores;
	private String impresorasExtrasLibraries;	
	private int impresoraFiscal = 0; 
	private String pathArchivoFiscal = "";
	
	private int top;
	private int left;
	private int screenExtender;
	private int posAppl;
	private Rectangle boundsAppl;
	private final String emulador;
	private final String id;
	private final String emuladorLector;
	private final String idLector;
	private String username;
	private String password;
	private int puerto;
	/**
	 * Milliseconds in memory; the file stores seconds.
	 */
	private int timeoutDatos;
	/**
	 * Milliseconds; static, so one value serves the whole process.
	 */
	private static int timeoutInactividad;
	/**
	 * Milliseconds converted from minutes in the file (2 minutes gives 120000).
	 */
	private static int timerEsperaCompraFinanciada;

	// Constantes middleware
	private int header;
	/**
	 * Middleware values read from the [server] section; their setters change memory only and are
	 * not written back.
	 */
	private int buffer;
	private int retryNumber;
	private int waitTime;
	private int timeOutSocket;
	//**********************

	private int frecuencia;
	/**
	 * Connection-test frequency and timeout in milliseconds; the file stores seconds.
	 */
	private int timeout;
	/**
	 * Focus delay in milliseconds, raised to at least 100 by the constructor.
	 */
	private static int delay;
	private boolean fechaVencimiento;
	/**
	 * Each range is a two-element {minimum, maximum} array produced by obtencionRango.
	 */
	private int[] rangoTestFrecuencia = new int[2];
	private int[] rangoTestTimeout = new int[2];
	private int[] rangoEntDatosTimeout = new int[2];

	/**
	 * Path of the processing image as written in the main file, kept as text rather than as an
	 * icon.
	 */
	private String procesando;
	//imagenes
	public static ImageIcon iDeslice;
	public static ImageIcon iChip;
	public static ImageIcon iDesliceChip;
	public static ImageIcon iProcesando;
	public static ImageIcon iConfirmacionPago;
	public static ImageIcon iDesliceCheque;
	public static ImageIcon iSolicitarFirma;
	public static ImageIcon iSolicitarPin;
	public static ImageIcon iDatoConfirmacion;
	public static ImageIcon iEditar;
	public static ImageIcon iGuardar;
	public static ImageIcon iDirectorioActivo;
	public static ImageIcon iDirectorioInactivo;	
	public static ImageIcon iSolicitudFirma;
	public static ImageIcon iInsertar;
	public static ImageIcon iIngreseDatos;
	public static ImageIcon iImagenBoton;
	public static ImageIcon iBackspace;
	public static ImageIcon iIntercambioLlave;
	public static ImageIcon iLogonPinpad;
	/**
	 * Preloaded image arrays keyed by name, built once by Precarga from the main file.
	 */
	public static Map<String,ImageIcon[]> hmImagenes;
	
	/**
	 * Gap time in milliseconds, defaulting to 1500.
	 */
	private int eventHandlerGapTime;	
	private boolean optimizer;
	// Edicion campo 
	private boolean campoEditable;
	// Especiales en formulario campos especiales
	private String SECCION_BANCO_C2P = "acqcodec2p";
	/**
	 * LinkedHashMap keeps the file's entry order, which the comma-joined getters reproduce.
	 */
	private LinkedHashMap<String,String> bancoAcqcodec2p = new LinkedHashMap<String,String>();
	private String SECCION_BANCO_P2C = "acqcodeP2C";
	private LinkedHashMap<String, String> bancoAcqcodep2c = new LinkedHashMap<String,String>();
	private String SECCION_TELF_P2C = "acqcodeTlfp2c";
	private LinkedHashMap<String, String> acqcodeTlfp2c = new LinkedHashMap<String, String>();
	private String SECCION_CAMPOS_ESPECIALES = "camposEspeciales";
	/**
	 * Count of campoN entries in the camposEspeciales section; zero skips building the
	 * special-field maps.
	 */
	private int caCampos = 0;
	/**
	 * The four special-field maps share keys: each field name read by armarListaCamposEspeciales
	 * appears in all four.
	 */
	private LinkedHashMap<String, Boolean> campoEspecialVisible = new LinkedHashMap<String, Boolean>();
	private LinkedHashMap<String, Boolean> campoEspecialValidar = new LinkedHashMap<String, Boolean>();
	private LinkedHashMap<String, Boolean> campoEspecialEditar = new LinkedHashMap<String, Boolean>();
	private LinkedHashMap<String, String> campoEspecialLabel = new LinkedHashMap<String, String>();
	private String SECCION_SIZE_CODIGO_SEGURIDAD = "sizeCodigoSeguridad";
	/**
	 * Count of binN entries; zero leaves sizeCodigoSeguridad empty.
	 */
	private int caBines = 0;
	/**
	 * Maps a card bin to the length of its security code, both parsed as integers.
	 */
	private LinkedHashMap<Integer, Integer> sizeCodigoSeguridad = new LinkedHashMap<Integer, Integer>();
	private boolean vposMessage;

	/**
	 * Set by callers through setProcesadoraTH and setBancoTH; the constructor never reads them
	 * from a file.
	 */
	protected String procesadoraTH = "";
	
    protected String bancoTH = "";
	//*********************************************
	// Mostrar icono del appl en el systemTray
	private boolean systemTrayActive;
	private String systemTrayIconRoot;
	//Propiedades menu principal
	private int botonMenuWidth = 100;
	private int botonMenuHeight = 100;
	// Activar botones medios de pago
	private boolean indicaMediosPago = false;
	

	// ----------------------------------------------------------------------------
	// ConfiguracionVU(String) - constructor de la clase.
	// ----------------------------------------------------------------------------

	public ConfiguracionVU(String rutaConfEntry) throws VposUniversalException
	{
		// Builds the whole configuration in a fixed order: main and second files first, then
		// enlarged mode, international settings, O2D lists, images, general and server settings,
		// special fields and financing lists. The path is a prefix joined directly to each file
		// name (for example "conf/" + "vposuniversal.ini"), so it needs its trailing separator. It
		// is stored statically and reused by refresh and getRutaConf.
		rutaConf = rutaConfEntry;
		Exception exc = null;
		// An IniFile can fail in two ways, by throwing VPosException or by recording an error that
		// getExc returns; both end as a VposUniversalException carrying the same message.
		try
		{
			vposUniversal = new IniFile(rutaConf + "vposuniversal.ini");
			exc = vposUniversal.getExc();
		}
		catch(VPosException e)
		{
			exc = e;
		}	
		if(exc != null)
		{			
			throw new VposUniversalException(exc.getMessage());
		}

		try
		{
			vposconf2 = new IniFile(rutaConf + "2vposconf.ini");
			exc = vposconf2.getExc();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}

		// The flag must be read before any enlarged-mode value, because every later choice between
		// vposAmpliado and vposUniversal depends on it.
		modoAmpliado = vposUniversal.getInt("general","modoAmpliado",0) == 1;
		if(modoAmpliado)
		{
			try
			{
				vposAmpliado = new IniFile(rutaConf + "vposampliado.ini");
			}
			catch(VPosException e)
			{
				exc = e;
			}
			if(exc != null)
			{
				exc.printStackTrace();
				throw new VposUniversalException(exc.getMessage());
			}
		}
		
		bloqueoCedulaCambio = vposUniversal.getInt("general","bloqueoCedulaCambio",0) == 1;
		if(modoAmpliado)
		{
			try
			{
				vposAmpliado = new IniFile(rutaConf + "vposampliado.ini");
			}
			catch(VPosException e)
			{
				exc = e;
			}
			if(exc != null)
			{
				exc.printStackTrace();
				throw new VposUniversalException(exc.getMessage());
			}
		}
		// Any failure while reading the international settings is wrapped so that construction
		// stops with a VposUniversalException.
		try
		{
			procesoInternacional = vposUniversal.getInt("proceso_internacional","active",0) == 1;
			paisLocal = vposUniversal.getString("proceso_internacional","paisLocal","862");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new VposUniversalException(e.getMessage());
		}
		// Each list section in this file needs a numeric cant key. The counts are parsed with
		// Integer.parseInt, whose NumberFormatException is not among the exceptions caught here.
		try
		{
			vposo2d = new IniFile(rutaConf + "vposo2d.ini");
			armarListaBancoO2D(SECCION_BANCO_C2P);
			armarListaBancoO2D(SECCION_BANCO_P2C);
			armarListaTlfP2C();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			exc.printStackTrace();
			throw new VposUniversalException(exc.getMessage());
		}
		// In enlarged mode both sizeControles keys must hold integers, because the empty default
		// would make Integer.parseInt throw.
		if(modoAmpliado)
		{
			this.botonMenuHeight  = Integer.parseInt(vposAmpliado.getString("sizeControles","botonMenuHeight",""));
			this.botonMenuWidth   = Integer.parseInt(vposAmpliado.getString("sizeControles","botonMenuWidth",""));
		}
		//cargo las imagenes
		this.procesando = vposUniversal.getString("imagenes","procesando","");

		// For each icon, the file is chosen by mode: vposAmpliado in enlarged mode, otherwise
		// vposUniversal, reading the same key name from either.
		if(iDeslice == null)
		{
			if(modoAmpliado)
			{
				iDeslice = new ImageIcon(vposAmpliado.getString("imagenes","deslizarTarjeta",""));
			}
			else
			{
				iDeslice = new ImageIcon(vposUniversal.getString("imagenes","deslizarTarjeta",""));
			}
		}
		if(iDesliceChip == null)
		{
			if(modoAmpliado)
			{
				iDesliceChip = new ImageIcon(vposAmpliado.getString("imagenes","deslizarChipTarjeta",""));
			}
			else
			{
				iDesliceChip = new ImageIcon(vposUniversal.getString("imagenes","deslizarChipTarjeta",""));
			}
		}
		if(iChip == null)
		{
			if(modoAmpliado)
			{
				iChip = new ImageIcon(vposAmpliado.getString("imagenes","chipTarjeta",""));
			}
			else
			{
				iChip= new ImageIcon(vposUniversal.getString("imagenes","chipTarjeta",""));
			}
		}
		if(iProcesando == null)
		{
			if(modoAmpliado)
			{
				iProcesando = new ImageIcon(vposAmpliado.getString("imagenes","procesando",""));
			}
			else
			{
				iProcesando = new ImageIcon(vposUniversal.getString("imagenes","procesando",""));
			}
		}
		if(iConfirmacionPago == null)
		{
			if(modoAmpliado)
			{
				iConfirmacionPago = new ImageIcon(vposAmpliado.getString("imagenes","confirmando",""));
			}
			else
			{
				iConfirmacionPago = new ImageIcon(vposUniversal.getString("imagenes","confirmando",""));
			}
		}
		if(iDesliceCheque == null)
		{
			if(modoAmpliado)
			{
				iDesliceCheque = new ImageIcon(vposAmpliado.getString("imagenes","deslizarCheque",""));	
			}
			else
			{
				iDesliceCheque = new ImageIcon(vposUniversal.getString("imagenes","deslizarCheque",""));	
			}
		}
		if(iSolicitarFirma == null)
		{
			if(modoAmpliado)
			{
				iSolicitarFirma = new ImageIcon(vposAmpliado.getString("imagenes","solicitarFirma",""));
			}
			else
			{
				iSolicitarFirma = new ImageIcon(vposUniversal.getString("imagenes","solicitarFirma",""));
			}
		}

		if(iSolicitarPin == null)
		{
			if(modoAmpliado)
			{
				iSolicitarPin = new ImageIcon(vposAmpliado.getString("imagenes","solicitarPin",""));
			}
			else
			{
				iSolicitarPin = new ImageIcon(vposUniversal.getString("imagenes","solicitarPin",""));
			}
		}
		if(iDatoConfirmacion == null)
		{
			if(modoAmpliado)
			{
				iDatoConfirmacion = new ImageIcon(vposAmpliado.getString("imagenes","datoConfirmacion",""));
			}
			else
			{
				iDatoConfirmacion = new ImageIcon(vposUniversal.getString("imagenes","datoConfirmacion",""));
			}
		}
		if(iEditar == null)
		{
			if(modoAmpliado)
			{
				iEditar = new ImageIcon(vposAmpliado.getString("imagenes","editar",""));
			}
			else
			{
				iEditar = new ImageIcon(vposUniversal.getString("imagenes","editar",""));
			}
		}
		if(iGuardar == null)
		{
			if(modoAmpliado)
			{
				iGuardar = new ImageIcon(vposAmpliado.getString("imagenes","guardar",""));
			}
			else
			{
				iGuardar = new ImageIcon(vposUniversal.getString("imagenes","guardar",""));
			}
		}
		if(iDirectorioActivo == null)
		{
			if(modoAmpliado)
			{
				iDirectorioActivo = new ImageIcon(vposAmpliado.getString("imagenes","directorioActivo",""));
			}
			else
			{
				iDirectorioActivo = new ImageIcon(vposUniversal.getString("imagenes","directorioActivo",""));
			}
		}
		if(iDirectorioInactivo == null)
		{
			if(modoAmpliado)
			{
				iDirectorioInactivo = new ImageIcon(vposAmpliado.getString("imagenes","directorioInactivo",""));
			}
			else
			{
				iDirectorioInactivo = new ImageIcon(vposUniversal.getString("imagenes","directorioInactivo",""));
			}
		}
		if(iInsertar == null)
		{
			if(modoAmpliado)
			{
				iInsertar = new ImageIcon(vposAmpliado.getString("imagenes","insertar",""));
			}
			else
			{
				iInsertar = new ImageIcon(vposUniversal.getString("imagenes","insertar",""));
			}
		}
		if(iIngreseDatos == null)
		{
			if(modoAmpliado)
			{
				iIngreseDatos = new ImageIcon(vposAmpliado.getString("imagenes","ingresarDatos",""));
			}
			else
			{
				iIngreseDatos = new ImageIcon(vposUniversal.getString("imagenes","ingresarDatos",""));
			}
		}
		// The backspace icon comes from a class-path resource rather than from configuration.
		if(iBackspace == null)
		{
			iBackspace = new ImageIcon(this.getClass().getClassLoader().getResource("ve/com/megasoft/universal/resources/images/backspace.gif"));
		}
		// These two icons are always taken from the main file, whatever the mode.
		if(iIntercambioLlave == null)
		{
			iIntercambioLlave = new ImageIcon(vposUniversal.getString("imagenes","intercambioLlave",""));
		}
		if(iLogonPinpad == null)
		{
			iLogonPinpad = new ImageIcon(vposUniversal.getString("imagenes","logonPinpad",""));
		}

		if(hmImagenes == null){
			hmImagenes =  Precarga.getImagenes(vposUniversal);
		}
		this.titulo = vposUniversal.getString("general","titulo","");
		this.maxCol = vposUniversal.getInt("general","maxcol",5);
		// The default factor differs by source: 0 from the enlarged-mode file, 12 from the main
		// file.
		if(modoAmpliado)
		{
			this.factor = vposAmpliado.getInt("general","factor",0);
		}
		else
		{
			this.factor = vposUniversal.getInt("general","factor",12);
		}
		tecladoVirtual = vposUniversal.getInt("general","tecladoVirtual",0) == 1;
		// The keyboard font size is configurable only when enlarged mode and the virtual keyboard
		// are both on; every other combination uses 14.
		if(modoAmpliado && tecladoVirtual)
		{
			fontTecladoVirtual = vposUniversal.getInt("general","fontTecladoVirtual",14);
		}
		else
		{
			fontTecladoVirtual = 14;
		}
		bordeTeclado = vposUniversal.getInt("general","bordeTeclado",0) == 1;
		// The default is 1, so the menu is active unless the key is explicitly set to another
		// value.
		menuActivo = vposUniversal.getInt("MegaVpos","Megavpos",1) == 1;
		if(modoAmpliado)
		{
			this.top = vposAmpliado.getInt("posicion","top",0);
			this.left = vposAmpliado.getInt("posicion","left",0);
		}
		else
		{
			this.top = vposUniversal.getInt("posicion","top",0);
			this.left = vposUniversal.getInt("posicion","left",0);
		}
		screenExtender = vposUniversal.getInt("posicion","screenExtender",0);
		posAppl = vposUniversal.getInt("posicion","posAppl",0);
		// A screenExtender of 0 is treated as one screen with the application in position 0.
		if(screenExtender == 0)
		{
			screenExtender = 1;
			posAppl = 0;
		}
		this.emulador = vposUniversal.getString("pinpads","emulador","");
		this.id = vposUniversal.getString("pinpads","id","");
		this.emuladorLector = vposUniversal.getString("lectores","emulador","");
		this.idLector = vposUniversal.getString("lectores","id","");
		this.impresoraActiva = vposUniversal.getInt("impresora","activa",0) == 1;
		this.conexionLocal = vposUniversal.getInt("impresora","conexion",0) == 1;
		this.username = vposUniversal.getString("login","username","");
		this.password = vposUniversal.getString("login","password","");
		this.puerto = vposUniversal.getInt("server","puerto",0);
		// Seconds become milliseconds: 30 in the file gives 30000.
		this.timeoutDatos = vposUniversal.getInt("server","timeoutEntradaDatos",0)*1000;
		this.header = vposUniversal.getInt("server","header",2);
		this.buffer = vposUniversal.getInt("server","buffer",1024);
		this.retryNumber = vposUniversal.getInt("server","retryNumber",5);
		this.waitTime = vposUniversal.getInt("server","waitTime",100);
		// Stored as read, with no unit conversion, unlike the seconds-based timers above.
		this.timeOutSocket = vposUniversal.getInt("server","timeOutSocket",180000);
		// Any nonzero value turns the flag on.
		this.vposMessage = vposUniversal.getInt("server","vposMessage",0) != 0;
		// The limit is in seconds: the default of 10 gives 10000 ms.
		timeoutInactividad = vposUniversal.getInt("timerInactividad","limite",10)*1000;
		// The limit is in minutes: the default of 2 gives 2 * 60000 = 120000 ms.
		timerEsperaCompraFinanciada = vposUniversal.getInt("timerEsperaCompraFinanciada","limite",2)*60000;
		// Parametros para el test de conexion
		this.frecuencia = vposUniversal.getInt("test","frecuencia",0)*1000;
		this.timeout = vposUniversal.getInt("test","timeout",0)*1000;
		this.delay = vposUniversal.getInt("focusHack","delay",500);
		// The delay is clamped at the bottom: a configured 50 becomes 100, and the default of 500
		// is kept.
		if(this.delay < 100)
		{
			this.delay = 100;
		}
		// Parametro para la opcion fecha de vencimiento
		this.fechaVencimiento = vposUniversal.getInt("validaciones","fechaVencimiento",0) == 1;
		
		// The default string is passed twice, as the value to use when the key is missing and as
		// the fallback when the value does not parse.
		this.rangoTestFrecuencia = obtencionRango(vposUniversal.getString("validaciones","RangoTestFrecuencia",RANGO_TEST_FRECUENCIA), RANGO_TEST_FRECUENCIA);
		this.rangoTestTimeout = obtencionRango(vposUniversal.getString("validaciones","RangoTestTimeout",RANGO_TEST_TIMEOUT), RANGO_TEST_TIMEOUT);
		this.rangoEntDatosTimeout = obtencionRango(vposUniversal.getString("validaciones","RangoEntradaDatosTimeout",RANGO_ENT_DATOS), RANGO_ENT_DATOS);
		this.eventHandlerGapTime = vposUniversal.getInt("gapTime","timeValue",1500);
		// optimizador
		this.optimizer = (vposUniversal.getInt("optimizer","active",0) == 1)?true:false;
		// Activar/Desactivar edicion de campos
		this.campoEditable = vposUniversal.getInt("editField","active",0) == 1;

		this.caCampos = vposUniversal.getInt(SECCION_CAMPOS_ESPECIALES, "cantCampos", 0);
		if(this.caCampos != 0)
		{
			armarListaCamposEspeciales();
		}
		caBines = vposconf2.getInt(SECCION_SIZE_CODIGO_SEGURIDAD, "cantBines", 0);
		if(this.caBines != 0)
		{
			armarListaBinesSize();
		}
		// Each entry has the form "key,rest". The key is the text before the first comma and the
		// value is everything after it, so "A,b,c" stores A -> "b,c". With no comma, indexOf gives
		// -1, pos becomes 0, and the whole string is both key and value.
		HashMap<String,String> listaAux = new HashMap<>();
		int cant  = vposconf2.getInt("procesadoras-creditoFinanciado","cantProcesadoras",0);
		int pos = 0;
		if(cant != 0)
		{
			String valor = "";
			for(int i = 0; i < cant; i++)
			{
				valor = vposconf2.getString("procesadoras-creditoFinanciado","procesadora"+(i+1),"");
				String[] tokens  = valor.split(",");
				pos = valor.indexOf(",")+1;
				valor = valor.substring(pos);
				listaAux.put(tokens[0], valor);			
			}
			// Published only when the count is nonzero, so with no entries the lists
			// ExtrafinanciamientoBean already holds are left as they are.
			ExtrafinanciamientoBean.setListaProcesadoras(listaAux);
		}
		// A fresh map, so the bank list shares no entries with the processor list published above.
		listaAux = new HashMap<>();
		cant = vposconf2.getInt("procesadora-banco","cantBancos",0);
		if(cant != 0)
		{
			String valor = "";
			for(int i = 0; i < cant; i++)
			{
				valor = vposconf2.getString("procesadora-banco","banco"+(i+1),"");
				String[] tokens  = valor.split(",");
				pos = valor.indexOf(",")+1;
				valor = valor.substring(pos);
				listaAux.put(tokens[0], valor);			
			}
			ExtrafinanciamientoBean.setListaBancoProcesadoras(listaAux);
		}
		// Seteo de icono representativo en el systemTray
		this.systemTrayIconRoot = vposUniversal.getString("SystemTray","systemTrayIconRoot","");
		this.systemTrayActive = vposUniversal.getInt("SystemTray","active",0) == 1;
	}

	// ----------------------------------------------------------------------------
	// getInstance(String) - instanciador del singleton.
	// ----------------------------------------------------------------------------

	public static ConfiguracionVU getInstance(String rutaConfEntry) throws VposUniversalException
	{
		// Builds the instance only on the first successful call; later calls ignore the argument
		// and return the existing instance. If construction throws, singleton stays null and the
		// next call tries again.
		try
		{
			if(singleton == null)
			{
				singleton = new ConfiguracionVU(rutaConfEntry);
			}
		}
		catch(VposUniversalException e)
		{
			throw e;
		}

		return singleton;
	}

	// ----------------------------------------------------------------------------
	// getInstance() - instanciador del singleton.
	// ----------------------------------------------------------------------------

	public static ConfiguracionVU getInstance() throws VposUniversalException
	{
		// Requires an earlier getInstance(String); the error message tells the caller to load the
		// configuration files first.
		if(singleton == null)
		{
			throw new VposUniversalException("Cargue los archivos de configuraci\u00f3n antes de usarlos.");
		}

		return singleton;
	}

	// ----------------------------------------------------------------------------
	// refresh() - inicializa las configuraciones.
	// ----------------------------------------------------------------------------

	public void refresh() throws VposUniversalException
	{
		// Clearing singleton first means that if the rebuild throws, singleton stays null and
		// getInstance() fails until something loads the files again. The rebuild uses the static
		// rutaConf and replaces the shared instance, not this object, so references to the old
		// instance keep the old values. Static icons are not reloaded, because they are no longer
		// null.
		try
		{
			singleton = null;
			singleton = new ConfiguracionVU(rutaConf);
		}
		catch(VposUniversalException e)
		{
			throw e;
		}

		try
		{
			// After a successful rebuild, the new instance's main file is flushed.
			singleton.vposUniversal.flush();
		}
		catch(VPosException e)
		{
			throw new VposUniversalException(e.getMessage());
		}
	}
	
	// ----------------------------------------------------------------------------
	// obtencionRango(String) - Obtiene rango en base a un string.
	// ----------------------------------------------------------------------------
	private int[] obtencionRango(String valor, String rangoDefecto)
	{
		// Parses "min,max" into {min, max}: "40,80" gives {40, 80}. A value with no comma, a
		// leading comma (",80") or a non-numeric part fails inside the try, and the catch then
		// parses rangoDefecto instead, so the result is the default pair.
		String rangoTmp = valor;
		int index, minimo, maximo;
		int[] rango = new int[2];
		index = valor.indexOf(',');
		if (index <= 0)
		{
			rangoTmp = rangoDefecto;
		}
		try
		{
			minimo = Integer.parseInt(rangoTmp.substring(0,index));
			maximo = Integer.parseInt(rangoTmp.substring(index+1));
		}
		catch(Exception e)
		{
			index = rangoDefecto.indexOf(',');
			minimo = Integer.parseInt(rangoDefecto.substring(0,index));
			maximo = Integer.parseInt(rangoDefecto.substring(index+1));
		}
		rango[0] = minimo;
		rango[1] = maximo;
		return rango;
	}

	public int getActivo()
	{
		return this.activo;
	}

	public String getCodigoSudeban()
	{
		return this.codigoSudeban;
	}

	public String getImagen()
	{
		return this.imagen;
	}

	//GIFTCARD

	public boolean getBinCINESUNIDOS(String binTarjeta)
	{
		// Looks up the bin as a key in its own section; true only when the value, trimmed, equals
		// "active" ignoring case. A missing key reads as "" and gives false.
		boolean existe = false;
		String bin  = vposUniversal.getString("CINESUNIDOS",binTarjeta,"").trim();
		
		if(bin.equalsIgnoreCase("active")){
		    existe = true;
		}
		return existe;
	}
	
	/**
	 * 
	 * @param binTarjeta
	 * @return true si esta en la lista de bines de las giftcard especiales
	 */
	public boolean getBinGiftcardEspeciales(String binTarjeta)
	{
		// The same test as getBinCINESUNIDOS, applied to the giftCardEspeciales section: a trimmed
		// value equal to "active", ignoring case, means the bin is listed.
		boolean existe = false;
		String bin  = vposUniversal.getString("giftCardEspeciales",binTarjeta,"").trim();
		
		if(bin.equalsIgnoreCase("active")){
		    existe = true;
		}
		return existe;
	}

	public String getListaImagenes()
	{
		return this.listaImagenes;
	}

	public String getListaTeclas()
	{
		return this.listaTeclas;
	}
	// ----------------------------------------------------------------------------
	// getListaTransacciones() -  devuelve una lista con las transacciones permitidas
	// ----------------------------------------------------------------------------
	
	public Vector getListaTransacciones()
	{
	    // Re-reads the section on every call and replaces the cached vector, so later edits to the
	    // file's content in memory are picked up.
	    listaTransacciones = vposUniversal.getSection("transaccionespermitidas"); 
		return listaTransacciones;
	}

	/**
	 * Returns the raw path stored under the key, or "" when the key is absent.
	 */
	public String getImage(String seccion,String id)
	{
		String imagen = "";
		imagen = vposUniversal.getString(seccion,id,"");
		return imagen;
	}

	/**
	 * Each call builds a new icon and stores it in the static iImagenBoton, so the last caller's
	 * icon is what that field holds for everyone.
	 */
	public ImageIcon getImageIcon(String seccion,String id){
		iImagenBoton = new ImageIcon(vposUniversal.getString(seccion,id,""));
		return 	iImagenBoton;
	}

	/**
	 * The key is "imagen" followed by id. Nothing is flushed here; flush() writes the change to
	 * disk.
	 */
	public void setImage(String seccion,String id,String imagen)
	{
		vposUniversal.setString(seccion,"imagen"+id,imagen);
	}

	/**
	 * Returns 0 when the section has no nroproducto key.
	 */
	public int getNroProducto(String seccion)
	{
		return vposUniversal.getInt(seccion,"nroproducto",0);
	}

	public int getOpcion()
	{
		return this.opcion;
	}

	public static String getRutaConf()
	{
		return ConfiguracionVU.rutaConf;
	}

	public String getTecla(String seccion,String id)
	{
		return vposUniversal.getString(seccion,id,"");
	}

	public IniFile getVposUniversal()
	{
		return this.vposUniversal;
	}

	public IniFile getVposconf2()
	{
		return this.vposconf2;
	}

	public String getTitulo()
	{
		return this.titulo;
	}

	public void setTitulo(String tituloEntry)
	{
		this.titulo = tituloEntry;
	}

	public boolean isMenuActivo()
	{
		return this.menuActivo;
	}

	public void setMenuActivo(boolean menuActivoEntry)
	{
		this.menuActivo = menuActivoEntry;
	}

	// ----------------------------------------------------------------------------
	// isBancoActivo() - indica si un banco es o no operable.
	// ----------------------------------------------------------------------------

	public boolean isBancoActivo(String banco)
	{
		// A bank counts as active only when its activo key is 1; a missing key gives 0 and
		// therefore false.
		return vposUniversal.getInt(banco, "activo", 0) == 1;
	}

	// ----------------------------------------------------------------------------
	// isOpcionActiva() - indica si una opcion de un banco es o no operable.
	// ----------------------------------------------------------------------------

	public boolean isOpcionActiva(String seccion,int parametro)
	{
		// Unlike isBancoActivo, this defaults to 1, so a missing key such as activo3 counts as
		// active.
		return vposUniversal.getInt(seccion, "activo"+parametro, 1) == 1;
	}

	// ----------------------------------------------------------------------------
	// setOpcionActiva() - establece si una opcion de un banco es o no operable.
	// ----------------------------------------------------------------------------

	public void setOpcionActiva(String seccion,String parametro,int opcionActiva)
	{
		// Writes "activo" followed by the parameter without flushing; isOpcionActiva reads the
		// same key built from an int.
		vposUniversal.setInt(seccion, "activo"+parametro,opcionActiva);
	}

	// ----------------------------------------------------------------------------
	// setTecla() - setea una nueva tecla.
	// ----------------------------------------------------------------------------

	public void setTecla(String seccion,String parametro,String tecla)
	{
		// The key is "tecla" followed by the parameter; the change is not flushed here.
		vposUniversal.setString(seccion, "tecla"+parametro,tecla);
	}

	// ----------------------------------------------------------------------------
	// getTipoTxn() - obtiene el tipo de transaccion configurado en la seccion.
	// ----------------------------------------------------------------------------

	public String getTipoTxn(String seccion,String id)
	{
		// Returns "" when the key is absent, which callers such as validarOpcionPreautorizacion
		// treat as no match.
		return vposUniversal.getString(seccion, id,"");
	}

	// ----------------------------------------------------------------------------
	// getTipoTarjeta() - segun la letra recibida determina el tipo de tarjeta
	// e indica mediante un valor en idTxn si es tipo debito o credito.
	// ----------------------------------------------------------------------------

	public String getTipoTarjeta(char id)
	{
		// Maps a card-type letter to a label and records credit or debit in idTxn. For example,
		// 'V' gives "Credito" with idTxn 0 and 'S' gives "Debito" with idTxn 1. Any other letter
		// returns "" and leaves idTxn as it was.
		String tipo = "";
		switch(id)
		{
		case 'C':
		case 'P':
		case 'V': tipo = "Credito";  idTxn = 0; break;
		case 'D':
		case 'M':
		case 'S':
		case 'T':
		case 'Z': tipo = "Debito"; idTxn = 1; break;		
		}
		return tipo;
	}

	public int getIdTxn()
	{
		return this.idTxn;
	}

	public void setIdTxn(int idTxnEntry)
	{
		this.idTxn = idTxnEntry;
	}

	public String getProcesando()
	{
		return this.procesando;
	}

	/**
	 * Reads the key again on each call, so changes made through the setter, or through other
	 * writers of the same IniFile, are seen.
	 */
	public String getPuertoImpresoraFiscal()
	{
		this.puertoImpresoraFiscal = vposUniversal.getString("impresora","puerto","");
		return this.puertoImpresoraFiscal;
	}

	public String getNombreImpresora()
	{
		this.nombreImpresora = vposUniversal.getString("impresora","nombre","");
		return this.nombreImpresora;
	}

	public String getImpresorasExtras()
	{
		this.impresorasExtras = vposUniversal.getString("impresora","impresorasExtras","");
		return this.impresorasExtras; 
	}

	public String getImpresorasExtrasValores()
	{
		this.impresorasExtrasValores = vposUniversal.getString("impresora","impresorasExtrasValores","");
		return this.impresorasExtrasValores; 
	}

	public String getImpresorasExtrasLibraries()
	{
		this.impresorasExtrasLibraries = vposUniversal.getString("impresora","impresorasExtrasLibraries","");
		return this.impresorasExtrasLibraries; 
	}

	/**
	 * Re-read on each call, defaulting to 0 when the key is absent.
	 */
	public int getImpresoraFiscal()
	{
		this.impresoraFiscal = vposUniversal.getInt("impresora", "impresoraFiscal", 0);
		return this.impresoraFiscal;
	}

	public String getPathArchivoFiscal()
	{
		this.pathArchivoFiscal = vposUniversal.getString("impresora", "pathArchivoFiscal", "");
		return this.pathArchivoFiscal;
	}

	public boolean isImpresoraActiva()
	{
		return this.impresoraActiva;
	}

	/**
	 * Like the other persisting setters, this one updates the field first, then writes the key and
	 * flushes. If the flush throws, memory holds the new value while the file on disk may not.
	 */
	public void setImpresoraActiva(boolean impresoraActivaEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.impresoraActiva = impresoraActivaEntry;
			vposUniversal.setInt("impresora","activa",this.impresoraActiva ? 1:0);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public void setNombreImpresora(String nombreImpresoraEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.nombreImpresora = nombreImpresoraEntry;
			vposUniversal.setString("impresora","nombre",this.nombreImpresora);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public void setPuertoImpresoraFiscal(String puertoImprFiscal) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.puertoImpresoraFiscal = puertoImprFiscal;
			vposUniversal.setString("impresora","puerto",this.puertoImpresoraFiscal);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}	
	}	

	public void setImpresorasExtras(String impresorasExtrasEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.impresorasExtras = impresorasExtrasEntry;
			vposUniversal.setString("impresora","impresorasExtras",this.impresorasExtras);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}	
	}

	public void setImpresorasExtrasValores(String impresorasExtrasValoresEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.impresorasExtrasValores = impresorasExtrasValoresEntry;
			vposUniversal.setString("impresora","impresorasExtrasValores",this.impresorasExtrasValores);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}	
	}

	public void setImpresorasExtrasLibraries(String impresorasExtrasLib) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.impresorasExtrasLibraries = impresorasExtrasLib;
			vposUniversal.setString("impresora","impresorasExtrasLibraries",this.impresorasExtrasLibraries);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}	
	}

	public void setImpresoraFiscal(int impresoraFiscalEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.impresoraFiscal = impresoraFiscalEntry;
			vposUniversal.setInt("impresora","impresoraFiscal",this.impresoraFiscal);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}	
	}

	public void setPathArchivoFiscal(String pathArchivoFiscalEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.pathArchivoFiscal = pathArchivoFiscalEntry;
			vposUniversal.setString("impresora","pathArchivoFiscal",this.pathArchivoFiscal);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}	
	}

	public int getLeft()
	{
		if (this.boundsAppl == null)
			return this.left;
		else
			return this.boundsAppl.y + this.left;
	}

	/**
	 * Writes to the file the caller passes, so the caller must choose the file the constructor
	 * reads positions from: vposAmpliado in enlarged mode, otherwise vposUniversal.
	 */
	public void setLeft(IniFile vposBase,int leftEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.left = leftEntry;
			vposBase.setInt("posicion", "left", this.left);
			vposBase.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public int getTop()
	{
		return this.top;
	}

	/**
	 * Same pattern as setLeft: the caller picks the file, and top is stored in the posicion
	 * section and flushed.
	 */
	public void setTop(IniFile vposBase,int topEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.top = topEntry;
			vposBase.setInt("posicion", "top", this.top);
			vposBase.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public String getId()
	{
		return  this.id;
	}

	public String getEmulador()
	{
		return  this.emulador;
	}

	public String getIdLector()
	{
		return  this.idLector;
	}

	public String getEmuladorLector()
	{
		return  this.emuladorLector;
	}

	/**
	 * Writes pending changes in the main file to disk, for setters such as setImage, setTecla and
	 * setOpcionActiva that do not flush themselves.
	 */
	public void flush() throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}

		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public String getPassword()
	{
		return this.password;
	}

	/**
	 * Stored in the login section of the main file and flushed immediately.
	 */
	public void setPassword(String passwordEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.password = passwordEntry;
			vposUniversal.setString("login","password",this.password);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}

		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public String getUsername()
	{
		return this.username;
	}

	public void setUsername(String usernameEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.username = usernameEntry;
			vposUniversal.setString("login","username",this.username);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}

		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public int getPuerto()
	{
		return this.puerto;
	}

	public int getTimeoutDatos()
	{
		return this.timeoutDatos;
	}

	public static int getTimeoutInactividad()
	{
		return timeoutInactividad;
	}
	
	public static int getTimerEsperaCompraFinanciada(){
		return timerEsperaCompraFinanciada;
	}

	public int getFrecuencia()
	{
		return this.frecuencia;
	}

	public int getTimeout()
	{
		return this.timeout;
	}

	public boolean isConexionLocal()
	{
		return this.conexionLocal;
	}

	public void setConexionLocal(boolean conexionLocalEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.conexionLocal = conexionLocalEntry;
			vposUniversal.setInt("impresora","conexion",this.conexionLocal ? 1:0);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public int getMaxCol()
	{
		return this.maxCol;
	}

	public int getFactor()
	{
		return this.factor;
	}

	public static boolean isTecladoVirtual()
	{
		return tecladoVirtual;
	}

	public static int getFontTecladoVirtual()
	{
		return fontTecladoVirtual;
	}

	/**
	 * Sets the static flag shared by all instances. DatosTeclado is told only after the flush
	 * succeeds, so a failed write leaves it unchanged.
	 */
	public void setTecladoVirtual(boolean tecladoVirtualEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.tecladoVirtual = tecladoVirtualEntry;
			vposUniversal.setInt("general","tecladoVirtual",this.tecladoVirtual ? 1:0);
			vposUniversal.flush();
			DatosTeclado.setTecladoVirtual(this.tecladoVirtual);
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public boolean isBordeTeclado()
	{
		return this.bordeTeclado;
	}

	public void setBordeTeclado(boolean bordeTecladoEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.bordeTeclado = bordeTecladoEntry;
			vposUniversal.setInt("general","bordeTeclado",this.bordeTeclado ? 1:0);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public static boolean isModoAmpliado()
	{
		return modoAmpliado;
	}

	/**
	 * Changes only the flag and the file. The enlarged-mode file, positions, sizes and static
	 * icons already loaded stay as they are until a new instance is built, and static icons are
	 * not reloaded even then.
	 */
	public void setModoAmpliado(boolean modoAmpliadoEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.modoAmpliado = modoAmpliadoEntry;
			vposUniversal.setInt("general","modoAmpliado",this.modoAmpliado ? 1:0);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public boolean isBloqueoCedula()
	{
		return this.bloqueoCedulaCambio;
	}

	public int getScreenExtender()
	{
		return this.screenExtender;
	}

	/**
	 * Memory only; the file value is read again by the next constructor run.
	 */
	public void setScreenExtender(int screenExtenderEntry)
	{
		this.screenExtender = screenExtenderEntry;
	}

	public int getPosAppl()
	{
		return this.posAppl;
	}

	public void setPosAppl(int posApplEntry)
	{
		this.posAppl = posApplEntry;
	}

	public Rectangle getBoundsAppl()
	{
		return this.boundsAppl;
	}

	public void setBoundsAppl(Rectangle boundsApplEntry)
	{
		this.boundsAppl = boundsApplEntry;
	}

	public int getDelay()
	{
		return delay;
	}

	/**
	 * @return the fechaVencimiento
	 */
	public boolean isFechaVencimiento()
	{
		return fechaVencimiento;
	}

	public void setFechaVencimiento(boolean fechaVencmto) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.fechaVencimiento = fechaVencmto;
			vposUniversal.setInt("validaciones","fechaVencimiento",this.fechaVencimiento ? 1:0);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	/**
	 * Unlike most setters, this one writes the seconds value and flushes first, and updates memory
	 * (60 gives 60000 ms) only after the flush succeeds. A failed write therefore leaves the field
	 * unchanged.
	 */
	public void setFrecuencia(int frecuenciaEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			vposUniversal.setInt("test", "frecuencia", frecuenciaEntry);
			vposUniversal.flush();
			
			this.frecuencia = frecuenciaEntry*1000;
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	/**
	 * Same order as setFrecuencia: the seconds go to the file first, and the millisecond field
	 * changes only after a successful flush.
	 */
	public void setTimeout(int timeoutEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			vposUniversal.setInt("test", "timeout", timeoutEntry);
			vposUniversal.flush();
			this.timeout = timeoutEntry*1000;
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}

	}

	/**
	 * The memory value changes before the write, so it keeps the new milliseconds even if the
	 * flush fails.
	 */
	public void setTimeoutDatos(int timeoutDatos) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			// en el archivo se guarda en segundos, en memoria en milisegundos
			this.timeoutDatos = timeoutDatos * 1000;
			vposUniversal.setInt("server", "timeoutEntradaDatos", timeoutDatos);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}

	}

	public void setPuerto(int puertoEntry) throws VposUniversalException
	{
		Exception exc = null;

		try
		{
			this.puerto = puertoEntry;
			vposUniversal.setInt("server", "puerto", this.puerto);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}

	}
	
	/**
	 * Updates the static timer for the whole process (15 seconds gives 15000 ms) and stores
	 * seconds in the file.
	 */
	public void setTimeInactividad(int timeoutDatos) throws VposUniversalException
	{
		Exception exc = null;
		
		try
		{
			timeoutInactividad = timeoutDatos*1000;
			vposUniversal.setInt("timerInactividad", "limite", timeoutDatos);
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}
		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	/**
	 * @return the rangoTestFrecuencia
	 */
	public int[] getRangoTestFrecuencia()
	{
		// Returns the internal array itself, so a caller that changes an element changes this
		// configuration's range.
		return rangoTestFrecuencia;
	}

	/**
	 * @return the rangoTestTimeout
	 */
	public int[] getRangoTestTimeout()
	{
		return rangoTestTimeout;
	}

	/**
	 * @return the rangoEntDatosTimeout
	 */
	public int[] getRangoEntDatosTimeout()
	{
		return rangoEntDatosTimeout;
	}

	public int getGapTime()
	{
		return eventHandlerGapTime;
	}
	
	public boolean isOptimizer(){
		return optimizer;
	}	

	public boolean isCampoEditable(){
		return campoEditable;
	}
	
	/**
	 * Memory only; the editField setting in the file is not touched.
	 */
	public void setCampoEditable(boolean flag){
		campoEditable = flag;
	}

	public int getCaCampos()
	{
		return caCampos;
	}

	public LinkedHashMap<String, Boolean> getCampoEspecialVisible()
	{
		return campoEspecialVisible;
	}

	/**
	 * Replaces the map reference outright, so the other three special-field maps may no longer
	 * share its keys.
	 */
	public void setCampoEspecialVisible(
			LinkedHashMap<String, Boolean> campoEspecialVisible) {
		this.campoEspecialVisible = campoEspecialVisible;
	}

	public LinkedHashMap<String, Boolean> getCampoEspecialValidar()
	{
		return campoEspecialValidar;
	}

	public LinkedHashMap<String, Boolean> getCampoEspecialEditar()
	{
		return campoEspecialEditar;
	}
	
	public LinkedHashMap<String, String> getCampoEspecialLabel()
	{
		return campoEspecialLabel;
	}
	
	/**
	 * Fills the C2P map when given the C2P section name and the P2C map for any other name. Each
	 * entry "indicador,descripcion" is stored as indicador -> descripcion. The count is parsed
	 * outside the try. An entry with fewer than two fields throws inside it; the exception is
	 * printed and the loop stops, keeping the entries read so far.
	 */
	private void armarListaBancoO2D(String seccion)
	{
		String valor = "";
		String descripcionAcq = "";
		String indicador = "";
		int cant = Integer.parseInt(vposo2d.getString(seccion,"cant",""));
		int i = 0;
		
		try
		{
			for(i = 0; i < cant; i++)
			{
				valor = vposo2d.getString(seccion,seccion+(i+1),"");
				String[] tokens = valor.split(",");
				indicador = tokens[0];
				descripcionAcq = tokens[1];
				if (seccion.equals(SECCION_BANCO_C2P))
				{
					bancoAcqcodec2p.put(indicador,descripcionAcq);
				}
				else
				{
					bancoAcqcodep2c.put(indicador,descripcionAcq);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Same entry format as the bank lists, with the count trimmed before parsing. There is no
	 * catch here, so a short entry or a bad count aborts the constructor with an unchecked
	 * exception.
	 */
	private void armarListaTlfP2C()
	{
		String valor = "";
		String descripcionAcq = "";
		String indicador = "";
		int cant = Integer.parseInt(vposo2d.getString(SECCION_TELF_P2C,"cant","").trim());
		for(int i = 0; i < cant; i++)
		{
			valor = vposo2d.getString(SECCION_TELF_P2C,SECCION_TELF_P2C+(i+1),"");
			String[] tokens = valor.split(",");
			indicador = tokens[0];
			descripcionAcq = tokens[1];
			acqcodeTlfp2c.put(indicador,descripcionAcq);
		}
	}
	
	/**
	 * Returns two parallel strings, keys and values, each with a trailing comma: {01->A, 02->B}
	 * gives "01,02," and "A,B,". An empty map gives two empty strings.
	 */
	public String[] getBancoAcqcodec2p()
	{		
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		Iterator it = bancoAcqcodec2p.keySet().iterator();
		while(it.hasNext())
		{
			String key  = (String)it.next();
			valores[0] = valores[0] + key + ",";
			valores[1] = valores[1] + bancoAcqcodec2p.get(key) + ",";
		}
		return valores;
	}
	
	/**
	 * Same layout as getBancoAcqcodec2p, built from the P2C bank map, trailing commas included.
	 */
	public String[] getBancoAcqcodep2c()
	{
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		Iterator it = bancoAcqcodep2c.keySet().iterator();
		while(it.hasNext())
		{
			String key  = (String)it.next();
			valores[0] = valores[0] + key + ",";
			valores[1] = valores[1] + bancoAcqcodep2c.get(key) + ",";
		}
		return valores;
	}
	
	/**
	 * Unlike the bank getters, this one strips the trailing comma: {1->X, 2->Y} gives "1,2" and
	 * "X,Y". It needs at least one entry, since with an empty map the strings are "" and
	 * substring(0, -1) throws.
	 */
	public String[] getListaTlfp2c()
	{
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		Iterator it = acqcodeTlfp2c.keySet().iterator();
		while(it.hasNext())
		{
			String key  = (String)it.next();
			valores[0] = valores[0] + key + ",";
			valores[1] = valores[1] + acqcodeTlfp2c.get(key) + ",";
		}
		valores[0] = valores[0].substring(0,valores[0].length()-1);
		valores[1] = valores[1].substring(0,valores[1].length()-1);
		return valores;
	}
	
	/**
	 * Parses each entry "name,visible,validar,editar[,label]". A flag is true only when its field
	 * is 1, so "f,1,0,1,Etiq" gives visible true, validar false, editar true and label "Etiq". The
	 * label is used only when there are exactly five fields; otherwise it is "". Fewer than four
	 * fields, or a non-numeric flag, throws.
	 */
	private void armarListaCamposEspeciales()
	{
		String valor = "";
		int indicador = 0;
		for(int i = 0; i < caCampos;i++)
		{
			valor = vposUniversal.getString(SECCION_CAMPOS_ESPECIALES,"campo"+(i+1),"");
			String[] tokens = valor.split(",");
			indicador = Integer.parseInt(tokens[1]);
			campoEspecialVisible.put(tokens[0],new Boolean(indicador == 1));
			indicador = Integer.parseInt(tokens[2]);
			campoEspecialValidar.put(tokens[0],new Boolean(indicador == 1));
			indicador = Integer.parseInt(tokens[3]);
			campoEspecialEditar.put(tokens[0],new Boolean(indicador == 1));
			if (tokens.length == 5)
			{
				this.campoEspecialLabel.put(tokens[0],tokens[4]);
			}
			else
			{
				this.campoEspecialLabel.put(tokens[0],"");
			}
		}
	}

	public void guardarListaCamposEspeciales(LinkedHashMap<String,Boolean> campoEspecVisible,LinkedHashMap<String,Boolean> campoEspecValidar,LinkedHashMap<String, Boolean> campoEspecEditar,LinkedHashMap<String, String> campoEspecLabel) throws VposUniversalException
	{
		Exception exc = null;

		// The current maps are cleared before the caller's maps replace them. A current map that is
		// the same object as the caller's map is kept as it is. After this call the caller's maps
		// are held directly.
		if (this.campoEspecialVisible != campoEspecVisible) this.campoEspecialVisible.clear();
		if (this.campoEspecialValidar != campoEspecValidar) this.campoEspecialValidar.clear();
		if (this.campoEspecialEditar != campoEspecEditar) this.campoEspecialEditar.clear();
		if (this.campoEspecialLabel != campoEspecLabel) this.campoEspecialLabel.clear();
		this.campoEspecialVisible = campoEspecVisible;
		this.campoEspecialValidar = campoEspecValidar;
		this.campoEspecialEditar = campoEspecEditar;
		this.campoEspecialLabel = campoEspecLabel;
		
		// Keys come from the visible map, so every key must also exist in the other three maps. A
		// missing boolean fails on unboxing and a missing label fails on trim. A label that is
		// blank after trimming is left off: true, false, true with " Nombre " gives
		// "campo,1,0,1,Nombre".
		Set<String>setKeyCampoEspecial = campoEspecVisible.keySet(); 
		Iterator<String> itKeyCampoEspecial = setKeyCampoEspecial.iterator();
		String campo = "";
		boolean[] indicador = new boolean[3];
		String etiqueta;
		
		
		String valor = "";
		int index = 0;
		try
		{
			while(itKeyCampoEspecial.hasNext())
			{
				campo = itKeyCampoEspecial.next();
				indicador[0] = this.campoEspecialVisible.get(campo);
				indicador[1] = this.campoEspecialValidar.get(campo);
				indicador[2] = this.campoEspecialEditar.get(campo);
				etiqueta = this.campoEspecialLabel.get(campo);
				etiqueta = etiqueta.trim();
				valor = campo+","+ (indicador[0] ? 1:0)+","+ (indicador[1] ? 1:0)+","+ (indicador[2] ? 1:0);
				if (etiqueta.length() > 0)
				{
					valor += ","+etiqueta;
				}
				// Keys are renumbered from campo1 in iteration order. The cantCampos key, caCampos
				// and any higher-numbered entries already in the file are left as they were.
				vposUniversal.setString(SECCION_CAMPOS_ESPECIALES,"campo"+(index+1),valor);
				index++;
			}
			vposUniversal.flush();
		}
		catch(VPosException e)
		{
			exc = e;
		}

		if(exc != null)
		{
			throw new VposUniversalException(exc.getMessage());
		}
	}

	/**
	 * Each entry has three comma-separated fields; the first is ignored, the second is the bin and
	 * the third is the code length. A repeated bin keeps the last length read.
	 */
	private void armarListaBinesSize()
	{
		String valor = "";
		for(int i=0; i < caBines; i++)
		{
			valor =  vposconf2.getString(SECCION_SIZE_CODIGO_SEGURIDAD,"bin"+(i+1),"");
			String[] tokens = valor.split(",");
			Integer bin = new Integer (tokens[1]);
			Integer size = new Integer (tokens[2]);
			sizeCodigoSeguridad.put(bin,size);
		}
	}

	public IniFile getVposAmpliado() {
		return this.vposAmpliado;
	}

	/**
	 * Returns the live map, so changes by callers are seen by every user of this instance.
	 */
	public LinkedHashMap<Integer, Integer> getSizeCodigoSeguridad() {
		return sizeCodigoSeguridad;
	}

	public int getHeader(){
		return header;
	}

	/**
	 * The header, buffer, retry, wait and socket setters change memory only; the next constructor
	 * run reads the file values again.
	 */
	public void setHeader(int headerEntry){
		header=headerEntry;
	}

	public int getBuffer() {
		return buffer;
	}

	public void setBuffer(int bufferEntry){
		buffer=bufferEntry;
	}

	public int getRetryNumber(){
		return retryNumber;
	}
	public void setRetryNumber(int retryNumberEntry){
		retryNumber=retryNumberEntry;
	}

	public int getWaitTime(){
		return waitTime;
	}
	public void setWaitTime(int waitTimeEntry){
		waitTime=waitTimeEntry;
	}

	public int getTimeOutSocket(){
		return timeOutSocket;
	}


	public void setTimeOutSocket(int timeOutSocketEntry){
		timeOutSocket=timeOutSocketEntry;
	}

	public boolean isVposMessage(){
		return vposMessage;
	}
	
	//*****************************************************System Tray*************************//
	public boolean isSystemTrayActive(){
		// Read once by the constructor from the SystemTray section; the setters below do not write
		// back to the file.
		return systemTrayActive;
	}
	
	public void setSystemTrayActive(boolean systemTActive ){
		systemTrayActive = systemTActive;
	}
	
	public String getSystemTrayIconRoot(){
		return systemTrayIconRoot;
	}
	
	public void setSystemTrayIconRoot(String systemTIconRoot){
		systemTrayIconRoot = systemTIconRoot;
	}
    //********* Preautorización ************************************************
	/**
	 * Metodo que validara si la configuracion esta activa la opcion de preautorización
	 * @param numeroTarjeta - permitira obtener el banco al cual pertenece para ubicar la configuración
	 * @return true indica que esta configurado
	 */
	public boolean validarOpcionPreautorizacion(String numeroTarjeta)
	{
		// Finds the card's bank through TablaBines and reads key tipo0 from the section
		// PREAUTORIZACION-<bank>. True only when that value equals "PreAutorizacion", ignoring
		// case, and the bank's own section has activo set to 1.
		String banco = TablaBines.getBinesBanco(numeroTarjeta);
		String seccion = "PREAUTORIZACION-"+banco;
		String baseBundles = getTipoTxn(seccion,"tipo0");
		if (baseBundles.equalsIgnoreCase("PreAutorizacion") && isBancoActivo(banco))
		{
			return true;
		}
		return false;
	}

	public String getBancoTH()
	{
		return this.bancoTH;
	}

    public void setBancoTH(String bancoTHEntry)
	{
		this.bancoTH = bancoTHEntry;
	}

    public String getProcesadoraTH()
	{
		return this.procesadoraTH;
	}

	public int getBotonMenuWidth(){
		return this.botonMenuWidth;
	}


	public int getBotonMenuHeight(){
		return this.botonMenuHeight;
	}
//Sector Financiamiento
	
	public String getProcesadoraTH(String banco)
	{
		// Reads the procesadora-banco section from the main file, whereas the constructor reads a
		// section of the same name from the second file. Entries are "procesadora,banco"; the
		// first entry whose second field equals the bank returns its first field, and no match
		// returns "". Each entry needs at least two fields.
		int cant  = vposUniversal.getInt("procesadora-banco","cantBancos",0);
		if(cant == 0)
		{
			return "";
		}
		String valor = "";
		for(int i = 0; i < cant; i++)
		{
			valor = vposUniversal.getString("procesadora-banco","banco"+(i+1),"");
			String[] tokens  = valor.split(",");
			if(tokens[1].equals(banco))
			{
				valor = tokens[0];
				break;
			}
			valor = "";
		}
		return valor;
	}
	
    public void setProcesadoraTH(String procesadoraTHEntry)
	{
    	this.procesadoraTH = procesadoraTHEntry;
	}
	
	/**
	 * The mirror lookup: the first entry in procesadora-ejecucion whose first field matches
	 * returns its second field, and no match or a zero count returns "".
	 */
	public String getProcesadoraEjecucion(String procesadora)
	{
		int cant  = vposUniversal.getInt("procesadora-ejecucion","cantProcesos",0);
		if(cant == 0)
		{
			return "";
		}
		String valor = "";
		for(int i = 0; i < cant; i++)
		{
			valor = vposUniversal.getString("procesadora-ejecucion","procesadora"+(i+1),"");
			String[] tokens  = valor.split(",");
			if(tokens[0].equals(procesadora))
			{
				valor = tokens[1];
				break;
			}
			valor = "";
		}
		return valor;
	}

    /**
     * Static access to the same clamped delay that getDelay returns.
     */
    public static int getFocusHackDelay()
	{
		return delay;
	}

	/**
	 * These flags default to 0, so each feature stays off unless its section sets the key to 1.
	 */
	public boolean isMediosPagoActivo()
	{
		return vposUniversal.getInt("COMPRA_MEDIOS_PAGO", "activo", 0) == 1;
	}

	public boolean isMediosCambioActivo()
	{
		return vposUniversal.getInt("C@MBIO_MEDIO_PAGO", "activo", 0) == 1;
	}

	public boolean isProcesosOLBActivo()
	{
		return vposUniversal.getInt("posOLB-proceso", "active", 0) == 1;
	}

	/**
	 * Falls back to a relative default directory when the key is absent.
	 */
	public String getPathApplServiciosOLB()
	{
		return vposUniversal.getString("posOLB-proceso", "pathApplServiciosOLB", "./conf_olbpos/");
	}

	public int getCantProcesosOLB()
	{
		return vposUniversal.getInt("posOLB-proceso", "cantProcesos", 0);
	}

	/**
	 * Parses a list such as "A-x,B-y" into {A: x, B: y}. Every item needs a dash; an empty list
	 * splits into one empty item, which has no second part and throws.
	 */
	public Map<String,String> getTipoCuentaVPosOLB()
	{
		String listaTipoCuenta  = vposUniversal.getString("posOLB-tipoCuenta","lista","");
		String[] tokens = listaTipoCuenta.split(",");
		HashMap<String,String> tablaValores = new HashMap<String,String>();
		String[] valor = null;
		for (int i = 0; i < tokens.length; i++)
		{
			valor = tokens[i].split("-");
			tablaValores.put(valor[0],valor[1]);			
		}
		return tablaValores;
	}
	
	/**
	 * Searches proceso1..procesoN for the section name and returns {Boolean active, Integer
	 * timeout, String instrumento} read from the keys with the same index. It returns null when
	 * the count is zero or nothing matches. A non-numeric timeout makes Integer.valueOf throw.
	 */
	public Object[] getDatosProcesosOLB(String seccion)
	{
		Object[] parametrosOLB = null;
		int cantProcesosOLB = vposUniversal.getInt("posOLB-proceso", "cantProcesos", 0);
		if(cantProcesosOLB == 0)
		{
			return null;
		}
		String aux = "";
		int index = 0;
		while(index < cantProcesosOLB)
		{
			aux = vposUniversal.getString("posOLB-proceso","proceso"+(index+1),"");
			if(aux.equals(seccion))
			{
				parametrosOLB = new Object[3];
				parametrosOLB[0] = (vposUniversal.getInt("posOLB-proceso", "activo"+(index+1), 0) == 1);				
				parametrosOLB[1] = Integer.valueOf(vposUniversal.getString("posOLB-proceso", "timeOut"+(index+1), "0"));				
				aux  = vposUniversal.getString("posOLB-proceso","instrumento"+(index+1),"");
				parametrosOLB[2] = aux;
				break;
			}
			else
			{
				index++;
			}
		}
		return parametrosOLB;
	}

	public String getPathConfBioPago()
	{
		return vposUniversal.getString("biopago-proceso", "pathConfBiopago", "./conf_biopago/");
	}
	
	//----------------------------------------------------------------------------
	//campoEspecialActivo(String) - determina si el campo especial esta activo o no
	//----------------------------------------------------------------------------
	public boolean campoEspecialActivo(String nombreCampo)
	{
		// A field missing from the visible map counts as inactive rather than failing.
		if(campoEspecialVisible.containsKey(nombreCampo))
		{
			return campoEspecialVisible.get(nombreCampo).booleanValue();
		}
		return false;
	}

	public static boolean isProcesoInternacional()
	{
		return procesoInternacional;
	}

	/**
	 * Memory only; the proceso_internacional section is not rewritten.
	 */
	public static void setProcesoInternacional(boolean procesoInternacional)
	{
		ConfiguracionVU.procesoInternacional = procesoInternacional;
	}

	/**
	 * Read from the file by the constructor; before the first constructor run it holds the field's
	 * initial value.
	 */
	public static String getPaisLocal()
	{
		return paisLocal;
	}
	

}
