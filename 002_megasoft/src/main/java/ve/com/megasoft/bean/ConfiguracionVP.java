/*
 * Loads a point-of-sale terminal's settings from vposconf.ini and 2vposconf.ini under a root
 * folder, then serves them to the rest of the program through a shared instance built lazily by
 * getInstance and replaced by refresh. The constructor opens both files, then reads vposconf.ini
 * (connection, sequence numbers, folders, currency formats, check reader, voucher and closing
 * options), then 2vposconf.ini (acquirer and payment tables, plans, currency types), then the
 * logon state, and finally extends the native library path. Per-terminal values live in IniFile
 * objects registered in the static VposMap under upper-cased terminal ids. Most setters write the
 * ini entry and flush it at once, while a few change memory only. Several fields are static, so
 * the last instance loaded decides them for every caller.
 */
package ve.com.megasoft.bean;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.DatosComponente;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.olbpos.util.Log4JConfigurator;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class ConfiguracionVP implements Serializable {

	/** Logger */
	private static final Logger log = LogManager.getLogger(ConfiguracionVP.class);
	
	private static final long serialVersionUID = 3228106201302653232L;

	/**
	 * Returned by getSeqnumberoriginal when the stored value is present but empty.
	 */
	public final String CERO = "0";
	/** CVV2 de una tarjeta sin codigo de seguridad (no se valida su largo). */
	public final String CVV = "0";

	/**
	 * Shared instance: created by the first getInstance call with a path, cleared and rebuilt by
	 * refresh, and used directly by reloadData and reloadDataLogon.
	 */
	private static ConfiguracionVP singleton = null;

	private DatosTeclado tecladoVirtual;
	
	private String rutaConf;
	/**
	 * Filled by the constructor, from DatosComponente or from the ini fallback, and appended by
	 * getVersionApp after the EMV-dependent prefix.
	 */
	private static String versionVPos = "";
	private static String versionAppISO = "JARI.";
	private static String versionAppISOEMV = "JARE.";
	private IniFile vposConf;
	private IniFile vpos2Conf;
	/**
	 * Static and replaced by a new VposMap on every loadDataVPosConf; every per-terminal getter
	 * and setter looks up the upper-cased id in its conf map.
	 */
	private static VposMap vmap;
	
	private String host;
	private int port;
	private String tpdu;
	private String origen;
	private String destino;
	
	private int seqnum;
	private int limite;
	private int seqnumcaja;
	private int seqnumber;
	private int codigo;
	private String seqnumberoriginal;
	private String vtId = "";
	private String id;
	private String localidad;
	private String tienda;
	private String rif;
	private String path;
	private String pathtimer;
	private String voucher;
	private static String miles;
	private String decimales;
	private static String nombreMoneda;
	private Locale loc;
	private String mascara;
	private NumberFormat formato;
	/**
	 * Both formats are static, so whichever instance loaded last decides how amounts are formatted
	 * for every caller.
	 */
	private static DecimalFormat formatoMonto;
	private static DecimalFormat formatoMontoDec;
	
	private int copias = 1;
	private String encabezado4;
	private String encabezado7;
	private String encabezado8;	
	private String encabezado9;	

	private boolean pagosOtrosMedios;
	private String alerta;
	private boolean persistentSettlement;
	private boolean confirmacionSettlement;
	private boolean mostrarBotonImprimirPreCierre;

	private int imprimeFechaTrx;
	private String encabezado1;
	private int enc2;

	private int agrupaBanco;
	private boolean espacio;
	private boolean totalCero;
	private boolean consolidado;
    private boolean totalMarca;
    private boolean resumenBanco;
	private boolean imprimeLealtadDebito;
	private boolean imprimeLealtadCredito;	
	private boolean reporteDetalladoMesero;
	private boolean resumen;	//> Nueva propiedad para condensar el cierre
	private boolean literalEncabezado;	//> Nueva propiedad para colocar TOTAL DIFERIDOS antes de imprimir
	private int imprimeTransacciones;
	private int imprimirDetalleExtracredito;
	private boolean printBanco;
	/**
	 * Filled only through setTiposOtrosMedios; nothing in the ini loading touches it.
	 */
	private Map<String,String> tiposOtrosMedios = new HashMap<String,String>(); //Cajero-tipo de pago

	private int printerfiscal;
	private boolean activada;
	private String termCod;
	private String descripcion;
	
	private int logon;
	/**
	 * Read again from the logon section on every loadWinPos call.
	 */
	private int indicadorRetornaBkWK =0;
	
	private boolean timerTracker;
	private int reintentos;
	
	/**
	 * Public and static: each construction overwrites it from the EMV section, and setEMV changes
	 * it for all instances, including the prefix chosen by getVersionApp.
	 */
	public static boolean EMV;
	private static boolean MESSAGE_BOX;
	private boolean SSL;
	/**
	 * Never read from the ini files; it stays 0 until setTimeoutDatos is called.
	 */
	private int timeoutDatos = 0;
	
	// Rutas de librerias nativas a agregar al library path
	private String soLibraries;
	
	private String puertoLectorCheque;
	private int velocidadLectorCheque;
	private int tipoLectorCheque;
	private char paridadLectorCheque;
	private int bitsDatosLectorCheque;
	private boolean lectorCheque;
	private int retardoLectura;
	private int retardoEspera;
	private int time;
	private int posLiteralCopia;
	private int connectTimeout;
	/**
	 * Forward and reverse tables built from the acqcode list of 2vposconf.ini; values are
	 * upper-cased in the forward map and keys in the reverse one, and insertion order is kept.
	 */
	private LinkedHashMap<String,String> codAcqcode = new LinkedHashMap<String,String>();
	private LinkedHashMap<String,String> acqcodeTx = new LinkedHashMap<String,String>();
	private LinkedHashMap<String,String> bcoAdquiriente = new LinkedHashMap<String,String>();
	private LinkedHashMap<String,String> adquirienteBco = new LinkedHashMap<String,String>();
	/**
	 * Payment name to code and its reverse; when several names share a code, the reverse map keeps
	 * the last name read.
	 */
	private LinkedHashMap<String,String> payment = new LinkedHashMap<String,String>();
	private LinkedHashMap<String,String> paymentsxBanco = new LinkedHashMap<String,String>();
	//Para guardar las cantidades devueltas por payment para un banco especifico.
	private LinkedHashMap<String,Integer> cantPaymentsxBanco = new LinkedHashMap<String,Integer>();

	private String codigoLealtad;
	private String descripcionLealtad;
	private boolean reversoManual;
		private String rotativo;
	private String trimestral;
	private String fijo;
	private String mesesGracia;
	
	private boolean cedula;
	private boolean referencia;
	private boolean referenciaDetalle;
	private boolean ultDigito;
	private boolean datosAdicionales;
	/**
	 * Static and never cleared, so a second load adds to or overwrites the entries of an earlier
	 * one instead of starting empty.
	 */
	private static Map<String,String> tipoMoneda = new LinkedHashMap<String,String>();
	private static Map<String,String> codigoMoneda = new LinkedHashMap<String,String>();
	/**
	 * Static write-retry settings from the filesystem section of 2vposconf.ini, defaulting to 2
	 * attempts and 200 between them.
	 */
	private static int reintentosDeEscrituraADisco;
	private static int tiempoEsperaEntreEscriturasADisco;

	/**
	 * Passes a null seqnum, so the terminals are registered without a starting sequence number.
	 */
	public ConfiguracionVP(String rutaConfEntry) throws VPosException {
		ConfiguracionVPConstructor(rutaConfEntry, null);
	}

	/**
	 * Constructor utilizado para inicializar el seqnum global del winpos
	 * 
	 * @param rutaConfEntry
	 * @param seqnum global
	 * @throws VPosException
	 */
	public ConfiguracionVP(String rutaConfEntry, String seqnum) throws VPosException {
		ConfiguracionVPConstructor(rutaConfEntry, seqnum);
	}

	/**
	 * Order matters: both files must open before anything is read, and loadDataVPosConf must run
	 * before loadWinPos because loadWinPos relies on activada and vtId set there.
	 */
	private void ConfiguracionVPConstructor(String rutaConfEntry, String seqnum) throws VPosException {
		log.info("ConfiguracionVPConstructor - ruta " + rutaConfEntry);
		/* Ubica la ruta donde estan almacenadas las configuraciones */
		this.rutaConf = rutaConfEntry;
		// rutaConf is joined directly to the file names below, so it needs its trailing separator,
		// for example "/conf/" giving "/conf/vposconf.ini".
		Util.CONFIG_ROOT = this.rutaConf;
		Exception exc = null;
		/* Abre todos los ini para ser usados por la aplicacion */
		try {
			vposConf = new IniFile(rutaConf + "vposconf.ini");
			// IniFile reports a load failure through getExc instead of throwing; the error is
			// rethrown here so the catch turns it into a VPosException with the same message, and
			// a failure on the first file stops before the second is opened.
			if (vposConf.getExc() != null) {
				exc = vposConf.getExc();
				throw exc;
			}
			vpos2Conf = new IniFile(rutaConf + "2vposconf.ini");
			if (vpos2Conf.getExc() != null) {
				exc = vpos2Conf.getExc();
				throw exc;
			}
		} catch (Exception e) {
			throw new VPosException(e.getMessage());
		}

		/* Carga toda la informacion de las lecturas de los ini para ser usados en el sistema */
		try {
			// A seqnum is given only by the two-argument constructor and is handed down to every
			// multiempresa terminal registration.
			if (seqnum != null) {
				this.loadDataVPosConf(seqnum);
			} else {
				this.loadDataVPosConf();
			}
			this.loadData2VPosConf();
			// With multiempresa off the empty argument is ignored and vtId is used; with it on, an
			// empty id goes to ConfiguracionLogon only if the logon mode changes.
			this.loadWinPos("");
		} catch (VPosException e) {
			throw e;
		}
		tecladoVirtual = new DatosTeclado(false, false, null, 0);
		try {
			// Any exception from DatosComponente falls back to the versionVPos section of
			// vposconf.ini, and to "0.0.0" when that key is missing too.
			DatosComponente.obtenerDatosComponente();
			versionVPos = DatosComponente.getVersionComponente();
		} catch (Exception e) {
			versionVPos = vposConf.getString("versionVPos", "version", "0.0.0");
		}
		log.info("Version de Vpos " + versionVPos);
		

		// Missing keys leave EMV and MESSAGE_BOX on (default 1) and SSL off (default 0); these
		// flags, like the rest of this block, are read only here, so reloadData does not update
		// them.
		EMV = (vposConf.getInt("EMV", "active", 1) == 1);
		MESSAGE_BOX = (vposConf.getInt("MESSAGE_BOX", "active", 1) == 1);
		SSL = (vposConf.getInt("SSL", "active", 0) == 1);
		resumen = (vposConf.getInt("cierrevoucher", "resumen", 0) != 0);
		literalEncabezado = (vposConf.getInt("cierrevoucher", "literalEncabezado", 0) != 0);
		agrupaBanco = vposConf.getInt("cierrevoucher", "archivo", 1);
		printerfiscal = vposConf.getInt("printerfiscal","printerfiscal", 0);
		voucher = vposConf.getString("nombrevoucher", "voucher", "");

		pagosOtrosMedios = (vposConf.getInt("cierre","pagosOtrosMedios", 0) != 0);
		alerta = vposConf.getString("cierre", "alerta", "");
		persistentSettlement = (vposConf.getInt("cierre","persistentSettlement", 0) != 0);
		confirmacionSettlement = (vposConf.getInt("cierre","confirmacionSettlement", 0) != 0);
		// Only the exact value 1 turns the button on, unlike the neighbouring flags where any
		// non-zero value counts; a configured 2 gives false here.
		int iAux = vposConf.getInt("cierre", "mostrarBotonImprimirPrecierre", 1);
		mostrarBotonImprimirPreCierre = iAux==1;
		timerTracker = (vposConf.getInt("timerTracker", "onMode", 0) != 0);
		// Stored as read; getReintentos raises values below 1 to 1 when they are used.
		reintentos = vposConf.getInt("reintentos", "cantidad", 1);
		
		// Agrega al library path las rutas de librerias configuradas
		soLibraries = vposConf.getString("libraries", "root", "");
		// Runs last and catches its own errors, so a bad library entry is logged without failing
		// construction.
		loadLibraries();
	}

	public void refresh() throws VPosException {
		// The old singleton is dropped before the rebuild; if the new construction throws,
		// singleton stays null and getInstance() fails until something loads again. Objects still
		// holding the previous instance keep its values, while static fields now carry the new
		// load.
		log.info("ConfiguracionVP.refresh - ruta " + rutaConf);
		try {
			singleton = null;
			singleton = new ConfiguracionVP(rutaConf);
		} catch (VPosException e) {
			throw e;
		}
		try {
			// The files just read are written back with their date by the new singleton (this older
			// instance's copy would undo a change made to them).
			singleton.vposConf.flush();
			singleton.vpos2Conf.flush();
		} catch (VPosException e) {
			throw e;
		}
	}

	public static ConfiguracionVP getInstance(String rutaConf) throws VPosException {
		// Only the first successful call builds the instance; later calls return it and ignore
		// their rutaConf. Any exception is rewrapped as a VPosException carrying its message.
		try {
			if (singleton == null) {
				singleton = new ConfiguracionVP(rutaConf);
			}
		} catch (Exception e) {
			throw new VPosException(e.getMessage());
		}
		return singleton;
	}

	/**
	 * Utiliza el seqnum global para inicializarlo en el confgen
	 * 
	 * @param rutaConf
	 * @param seqnum
	 * @return
	 * @throws VPosException
	 */
	public static ConfiguracionVP getInstance(String rutaConf, String seqnum) throws VPosException {
		// The seqnum has effect only when this call is the one that creates the instance;
		// otherwise the existing singleton is returned unchanged.
		try {
			if (singleton == null) {
				singleton = new ConfiguracionVP(rutaConf, seqnum);
			}
		} catch (Exception e) {
			throw new VPosException(e.getMessage());
		}
		return singleton;
	}

	public static ConfiguracionVP getInstance() throws VPosException {
		// For callers that run after the configuration was loaded with a path.
		if (singleton == null) {
			throw new VPosException("Cargue los archivos de configuración antes de usarlos.");
		}
		return singleton;
	}

	public static void reloadData() throws VPosException {
		// Rereads only vposconf.ini through loadDataVPosConf; 2vposconf.ini values, the
		// constructor-only flags and the logon state stay as they were. With no singleton loaded
		// yet, the call fails with a NullPointerException.
		log.info("ConfiguracionVP.reloadData");
		try {
			singleton.loadDataVPosConf();
		} catch (VPosException e) {
			log.error("",e);
			throw e;
		}
	}

	public static void reloadDataLogon(String caja) throws VPosException {
		log.info("ConfiguracionVP.reloadDataLogon - caja: " + caja);
		try {
			// "todas" goes straight to ConfiguracionLogon without rereading the logon mode; any
			// other value only chooses the path, and loadWinPos receives "" or "todas" rather than
			// the given caja.
			if (caja.equals("todas")) {
				ConfiguracionLogon.iniConfLogon(caja);
			} else if (!singleton.isActivada()) {
				singleton.loadWinPos("");
			} else {
				singleton.loadWinPos("todas");
			}
		} catch (VPosException e) {
			log.error("",e);
			throw e;
		}
	}

	private void loadDataVPosConf() throws VPosException {
		log.info("ConfiguracionVP.loadDataVPosConf");
		loadDataVPosConf(null);
	}

	private void loadDataVPosConf(String seqnumpam) throws VPosException {
		// seqnumpam, when present, is passed to vmap only for multiempresa terminals; the
		// single-terminal branch ignores it.
		log.info("ConfiguracionVP.loadDataVPosConf - seqnumpam " + (seqnumpam == null?"nulo":seqnumpam));
		String aux = "";
		host = vposConf.getString("server", "Host", "");
		port = vposConf.getInt("server", "port", 0);
		tpdu = vposConf.getString("TPDU", "tmessage", "60");
		origen = vposConf.getString("TPDU", "origen", "0000");
		destino = vposConf.getString("TPDU", "destino", "0182");
		// Missing keys give a limit of 99999999 and a starting sequence number of 1.
		limite = vposConf.getInt("SeqNum", "limite", 99999999);
		seqnum = vposConf.getInt("SeqNum", "seqnum", 1);

		path = vposConf.getString("path", "path", "");
				
		// The path is required: an empty value throws "LA" before any folder is checked or vmap is
		// rebuilt.
		if ("".equals(path)) {
			log.error("Constructor LA " + path);
			throw new VPosException("LA"); // linea obligatoria
		}
		
		UtilFile.evaluarPath(path);

		pathtimer = vposConf.getString("path", "pathtimer", "");
		UtilFile.evaluarPath(pathtimer);

		// Each load replaces the map, so every terminal below is registered again from scratch.
		vmap = new VposMap(rutaConf);
		
		termCod      = vposConf.getString("multiempresa", "codigo", "");
		descripcion  = vposConf.getString("multiempresa", "descripcion", "");

		// Multiempresa needs the exact lowercase value "si". Each comma-separated code is appended
		// to path with no separator, so path "/datos/" and code "C1" give "/datos/C1", and
		// "/datos" would give "/datosC1".
		if(vposConf.getString("multiempresa", "activada", "").equals("si")){
			activada = true;
			StringTokenizer terminalId = new StringTokenizer(termCod, ",");
			while (terminalId.hasMoreTokens()) {
				String tmp = terminalId.nextToken();
				UtilFile.evaluarPath(path+tmp);
				UtilFile.evaluarPath(pathtimer+tmp);
				UtilFile.evaluarPath(path+tmp+"/cierres");
				UtilFile.evaluarPath(path+tmp+"/precierres");
				UtilFile.evaluarPath(path+tmp+"/vouchers");
				UtilFile.evaluarPath(path+tmp+"/archivosControl");
				UtilFile.evaluarPath(path+tmp+"/reportesMesero");
				UtilFile.evaluarPath(path+tmp+"/logs");
				if(seqnumpam!=null){
					vmap.setConfMap(tmp, seqnumpam);
				}else{
					vmap.setConfMap(tmp);
				}
			}
		} else {
			activada = false;
			vtId = vposConf.getString("vtid", "vtid", "").trim();
			
			// On first use of a terminal section its five keys are created empty and flushed at
			// once, so later per-terminal reads find them; for vtId "T1" with no seqnumberoriginal
			// under [T1], all five are added.
			if (!vposConf.existKey(vtId, "seqnumberoriginal")) {
				vposConf.setString(vtId, "codigo", "");
				vposConf.setString(vtId, "seqnumber", "");
				vposConf.setString(vtId, "seqnumberoriginal", "");
				vposConf.setString(vtId, "pendingAdvice", "");
				vposConf.setString(vtId, "pendingTrxExterna", "");
				vposConf.flush();
			}
			UtilFile.evaluarPath(path+"/cierres");
			UtilFile.evaluarPath(path+"/precierres");
			UtilFile.evaluarPath(path+"/vouchers");
			UtilFile.evaluarPath(path+"/archivosControl");
			UtilFile.evaluarPath(path+"/reportesMesero");
			UtilFile.evaluarPath(path+"/logs");
			// In single-terminal mode vposconf.ini itself is registered for the terminal, so the
			// per-terminal getters and setters read and write that file.
			vmap.setConfMap(vtId,vposConf);
		}

		id                  = vposConf.getString("vtid", "id", "");
		miles               = vposConf.getString("moneda", "miles", "");
		decimales           = vposConf.getString("moneda", "decimales", "");
		// Both separators equal "." or both equal "," is rejected with "FA"; any other pair,
		// including both empty, is accepted.
		if ((".".equals(miles) && ".".equals(decimales)) || (",".equals(miles) && ",".equals(decimales))) {
			throw new VPosException("FA");
		}
		nombreMoneda		= vposConf.getString("moneda", "nombre", "Bs.");
		// Grouping is used only when a thousands separator is configured. Locale "," gives ','
		// grouping and '.' decimals, anything else German symbols; 1234567.5 becomes
		// "1,234,567.50", "1.234.567,50", or "1234567,50" when miles is empty.
		mascara             = "".equals(miles) ? "##########0.00" : "##,###,###,##0.00";
		loc                 = ",".equals(miles) ? new Locale("en", "US") : new Locale("de", "FB");
		formato             = NumberFormat.getNumberInstance(loc);
		formatoMonto        = (DecimalFormat) formato;
		formatoMonto.applyPattern(mascara);
		// Formato de monto sin separador de miles
		mascara             = "".equals(miles) ? "##########0.00" : "##########0.00";
		loc                 = ",".equals(miles) ? new Locale("en", "US") : new Locale("de", "FA");
		formato             = NumberFormat.getNumberInstance(loc);
		formatoMontoDec     = (DecimalFormat) formato;
		formatoMontoDec.applyPattern(mascara);

		//Seccion de Manejo del lector de cheque
		puertoLectorCheque = vposConf.getString("checkread", "puerto", "COM1");
		velocidadLectorCheque = vposConf.getInt("checkread", "velocidad", 9600);
		tipoLectorCheque = vposConf.getInt("checkread", "tipo", 1);
		aux=vposConf.getString("checkread", "paridad", "E");
		// Only the first character is upper-cased and tested, and the test reads as "longer than
		// one, or none of E, O, N": "o" passes as 'O', "EV" throws "BC". An empty value fails
		// earlier on charAt with StringIndexOutOfBoundsException.
		paridadLectorCheque = aux.toUpperCase().charAt(0);
		if(aux.length()>1 || paridadLectorCheque != 'E' && paridadLectorCheque != 'O' && paridadLectorCheque != 'N'){
			throw new VPosException("BC");
		}
		bitsDatosLectorCheque = vposConf.getInt("checkread", "bitsDatos", 7);
		// Valid data bits are 5 to 8 inclusive; anything outside throws "B7".
		if(bitsDatosLectorCheque < 5 || bitsDatosLectorCheque > 8){
			throw new VPosException("B7");
		}
		lectorCheque = (vposConf.getInt("lectorcheque", "lectorcheque", 0) == 1);
		retardoLectura=vposConf.getInt("pinpad", "retardoLectura", 1);
		retardoEspera=vposConf.getInt("pinpad", "retardoEspera", 100);
		
		tienda              = vposConf.getString("voucher", "tienda", "");
		localidad           = vposConf.getString("voucher", "localidad", "");
		rif                 = vposConf.getString("voucher", "rif", "");
		copias              = vposConf.getInt("voucher", "copias", 1);
		encabezado1         = vposConf.getString("voucher", "encabezado", "");
		// Double quotes become spaces before trimming, so "\"ABC\"" gives "ABC", while a quote in
		// the middle is left as a space inside the text.
		encabezado4         = vposConf.getString("voucher", "LineaEncabezado4", "").replace('"', ' ').trim();
		encabezado7         = vposConf.getString("voucher", "LineaEncabezado7", "").replace('"', ' ').trim().trim();
		encabezado8         = vposConf.getString("voucher", "LineaEncabezado8", "").replace('"', ' ').trim();	
		encabezado9         = vposConf.getString("voucher", "LineaEncabezado9", "").replace('"', ' ').trim();	
		imprimeFechaTrx     = vposConf.getInt("cierrevoucher", "detalle", 0);
		// Any non-zero value turns these closing options on; defaults differ per key, so a missing
		// key may mean on or off.
		consolidado         = (vposConf.getInt("cierrevoucher", "consolidado", 1)) != 0;
		totalMarca			= (vposConf.getInt("cierrevoucher", "totalMarca", 0) != 0);
		totalCero           = (vposConf.getInt("cierrevoucher", "transaccionigualcero", 1) != 0);
		espacio             = (vposConf.getInt("cierrevoucher", "saltolinea", 1) != 0);
		resumenBanco        = (vposConf.getInt("cierrevoucher", "imprimetotalesbanco", 1) != 0);
	    imprimeLealtadDebito= (vposConf.getInt("cierrevoucher", "imprimeLealtadDebito", 0) != 0);
		imprimeLealtadCredito= (vposConf.getInt("cierrevoucher", "imprimeLealtadCredito", 0) != 0);
		
		reporteDetalladoMesero = (vposConf.getInt("cierrevoucher", "reporteDetalladoMesero", 0) != 0);
		
		enc2                    = vposConf.getInt("cierrevoucher", "encabezado2", 0);
		imprimeTransacciones    = vposConf.getInt("cierrevoucher", "imprimirTransacciones", 1);

		imprimirDetalleExtracredito    = vposConf.getInt("cierrevoucher", "imprimirDetalleExtracredito", 1);
	}

	private void loadData2VPosConf() throws VPosException {
		// Runs once per instance, since the maps it fills start empty only at construction.
		connectTimeout		= vpos2Conf.getInt("time", "ConnectTimeout", 0);
		time				= vpos2Conf.getInt("monitor", "Time", 0);
		List<String> acqCodesAux = vpos2Conf.getLista("acqcode");
		String [] aux=null;
		for (String temp : acqCodesAux) {
			// Entries are "key=value": "A=B=C" keeps only "B" as the value, and an entry without
			// "=" makes aux[1] throw ArrayIndexOutOfBoundsException, which is not a VPosException
			// and leaves the constructor unwrapped.
			aux = temp.split("=");
			codAcqcode.put(aux[0], aux[1].toUpperCase());
			// The reverse map is keyed by the upper-cased value, so getAcqcodeTx and
			// getAdquiriente only match upper-case input.
			acqcodeTx.put(aux[1].toUpperCase(), aux[0]);
		}
		
		List<String> paymentsAux = vpos2Conf.getLista("payments");
		aux = null;
		for (String temp : paymentsAux) {
			aux = temp.split("=");
			payment.put(aux[0], aux[1]);
			paymentsxBanco.put(aux[1], aux[0]);
			// Counts how many payment names share each code: "X=01" and "Y=01" leave the count for
			// "01" at 2 and paymentsxBanco holding "Y".
			if(cantPaymentsxBanco.containsKey(aux[1])){
				int cant = cantPaymentsxBanco.get(aux[1]).intValue();
				cant++;
				cantPaymentsxBanco.put(aux[1],cant);
			}
			else{
				cantPaymentsxBanco.put(aux[1],1);
			}
		}

		paymentsAux = vpos2Conf.getLista("adquiriente");
		aux=null;
		for (String temp : paymentsAux) {
			aux = temp.split("=");
			bcoAdquiriente.put(aux[0], aux[1]);
			adquirienteBco.put(aux[1], aux[0]);
		}		
		paymentsAux = null;
		rotativo = vpos2Conf.getString("plan", "rotativo", "");
		trimestral = vpos2Conf.getString("plan", "trimestre", "");
		fijo = vpos2Conf.getString("plan", "fijo", "");		
		mesesGracia = vpos2Conf.getString("plan", "mesesGracia", "");
		codigoLealtad = vpos2Conf.getString("lealtadMerchant","codigo","");		
		descripcionLealtad = vpos2Conf.getString("lealtadMerchant","descripcion","");
		ultDigito = (vpos2Conf.getInt("ultdigito","ultdigito",0) != 0);
		datosAdicionales = (vpos2Conf.getInt("Anulacion","datosAdicionales",0)!=0);
		cedula = (vpos2Conf.getInt("otrosMediosGeneral","cedula",0)!=0);
		referencia = (vpos2Conf.getInt("otrosMediosGeneral","referencia",0)!=0);
		referenciaDetalle = (vpos2Conf.getInt("otrosMediosDetalle","referencia",0)!=0);
		reintentosDeEscrituraADisco=vpos2Conf.getInt("filesystem","reintentosDeEscrituraADisco",2);
		tiempoEsperaEntreEscriturasADisco=vpos2Conf.getInt("filesystem","tiempoEsperaEntreEscriturasADisco",200);
		// Both lists are split on commas and paired by position. Since "".split(",") yields one
		// empty element, missing keys still store one "" to "" pair; a value list shorter than the
		// type list throws ArrayIndexOutOfBoundsException.
		String[] tipoMonedaAux = vpos2Conf.getString("parmTipoMoneda", "tipoMoneda", "").split(",");
		String[] tipoMonedaValor = vpos2Conf.getString("parmTipoMoneda", "tipoMonedaValor", "").split(",");
		
		for (int i = 0; i < tipoMonedaAux.length; i++) {
			tipoMoneda.put(tipoMonedaAux[i].trim(), tipoMonedaValor[i].trim());
			codigoMoneda.put(tipoMonedaValor[i].trim(),tipoMonedaAux[i].trim());
		}
	}

	private void loadWinPos(String vtIdEntry) throws VPosException {
		String vtIdAux = "";
		// With multiempresa on, the caller's id is used, and otherwise the single vtId.
		if (isActivada()) {
			vtIdAux = vtIdEntry;
		} else {
			vtIdAux = vtId;
		}
		ConfiguracionLogon.setRutaConfWinpos(rutaConf);
		int logonNuevo = vposConf.getInt("logon", "logon", 0);
		// logon starts at 0, so the first load never calls iniConfLogon. A later change from 1 to
		// 0 runs iniConfLogon once and then skips leerArchivo, while a change from 0 to 1 only
		// starts reading the file.
		if (logon != logonNuevo) {
			if (logon == 1) {
				ConfiguracionLogon.iniConfLogon(vtIdAux);
			}
			logon = logonNuevo;
		}
		if (logon == 1) {
			ConfiguracionLogon.leerArchivo();
		}
		indicadorRetornaBkWK = vposConf.getInt("logon", "indicadorRetornaBkWK", 0);
	}

	/**
	 * Static access to the terminal map of the last load.
	 */
	public static VposMap getVmap() {
		return vmap;
	}

	@SuppressWarnings("unused")
	private void cargarConfiguracionDeLog4j() {
		// Configures Log4j from log4j2.xml under the configuration root.
		Log4JConfigurator.configure(rutaConf+"log4j2.xml");
	}

	private void loadLibraries() {
		try {
			String tempRoot = new String();
			String absolutePath = new String();
			
			// soLibraries is a comma-separated list of file paths; the folder of each, up to and
			// including its last backslash, is added to the native search path.
			StringTokenizer PrinterLibraries = new StringTokenizer(soLibraries, ",");
			while (PrinterLibraries.hasMoreTokens()) {
				tempRoot = PrinterLibraries.nextToken();
				// Relative entries are resolved against the working folder: in "C:\app",
				// ".\lib\x.dll" becomes "C:\app\lib\x.dll", is cut to "C:\app\lib\", then turned
				// into "C:/app/lib/".
				if(tempRoot.startsWith(".\\")) {
						
								//Toma del path absoluto y sacar el nombre del archivo a buscar en el folder
								File aux = new File("VposRoot.tmp");
				
								absolutePath = aux.getAbsolutePath().substring(0, aux.getAbsolutePath().lastIndexOf("\\"));

								absolutePath += tempRoot.substring(1);								
								absolutePath =
									absolutePath.substring(0, absolutePath.lastIndexOf("\\") + 1);
								absolutePath = absolutePath.replace('\\', '/');
								addLibraryToPath(absolutePath);
								aux.delete();						
								
						
				}
					
					else{// Si root NO empieza con ".\\"
						
						// An absolute entry keeps its own backslashes, so "D:\libs\p.dll" adds
						// "D:\libs\"; an entry with no backslash yields "" because lastIndexOf
						// returns -1.
						absolutePath = tempRoot.substring(0, tempRoot.lastIndexOf("\\") + 1);
						addLibraryToPath(absolutePath);
				
					}
					
				}
		}

		
		catch (Throwable e) {
			// The catch sits outside the loop, so a failure on one entry is logged and the
			// remaining entries are skipped.
			log.error("Constructor ",e);
		}
	}
	
	/* ########### Utilitarios para obtener y setear el PendingAdvice ############ */
	@SuppressWarnings("unchecked")
	public Hashtable<String, String> getPendingAdvice(String vtid) throws VPosException {
		Hashtable<String, String> advice = null;
		String result = "";
		// The terminal's entry sits in a section named after the id as given, inside the IniFile
		// found under its upper-cased form. An empty value returns null; otherwise Encode.decode64
		// output is cast to a Hashtable.
		if (vmap.getConfMap().containsKey(vtid.toUpperCase())) {
			result = vmap.getConfMap().get(vtid.toUpperCase()).getString(vtid, "pendingAdvice", "");
			if (result != null && result.length() > 0) {
				advice = (Hashtable<String, String>) Encode.decode64(result);
			}
		} else {
			log.error("getPendingAdvice AA");
			throw new VPosException("AA");
		}
		return advice;
	}

	/**
	 * A null advice is stored as an empty value, which getPendingAdvice then reads back as null;
	 * the file is flushed on every call, and an unknown terminal throws "AA".
	 */
	public void setPendingAdvice(Serializable advice, String vtid) throws VPosException {
		if (vmap.getConfMap().containsKey(vtid.toUpperCase())) {
			if (advice != null) {
				vmap.getConfMap().get(vtid.toUpperCase()).setString(vtid, "pendingAdvice", Encode.encode64OneLine(advice));
			}else{
				vmap.getConfMap().get(vtid.toUpperCase()).setString(vtid, "pendingAdvice", "");
			}
			vmap.getConfMap().get(vtid.toUpperCase()).flush();
		} else {
			log.error("setPendingAdvice AA");
			throw new VPosException("AA");
		}
	}
	
	// Agrega un directorio a la ruta de busqueda de librerias nativas
	  public static void addLibraryToPath(String Root)
      	  throws IOException
    {
       // Replaces the ClassLoader's private usr_paths array, which the JVM searches when loading
       // native libraries, with a copy one slot longer, so the new folder is searched without a
       // restart; the two system properties are extended as well.
       try
       {

                // This enables the java.library.path to be modified at runtime
                Field field = ClassLoader.class.getDeclaredField("usr_paths");
                field.setAccessible(true);
                String[] paths = (String[])field.get(null);
                for (int i = 0; i < paths.length; i++) {
                        // Matching is exact string equality, so "C:/lib/" and "C:/lib" count as
                        // different folders.
                        if (Root.equals(paths[i])) {
                            return;
                        }
                }
                String[] tmp = new String[paths.length+1];
                System.arraycopy(paths,0,tmp,0,paths.length);
                tmp[paths.length] = Root;
                field.set(null,tmp);
                System.setProperty("java.library.path", System.getProperty("java.library.path") + File.pathSeparator + Root);
                System.setProperty("jna.library.path", System.getProperty("java.library.path") + File.pathSeparator + Root);
        }
        catch (IllegalAccessException e) {
            log.error("addLibraryToPath: IllegalAccessException", e);
            throw new IOException("Failed to get permissions to set library path");
        }
        catch (NoSuchFieldException e) {
            log.error("addLibraryToPath: NoSuchFieldException BC", e);
            throw new IOException("Failed to get field handle to set library path");
        }
    }

//	  Retornar el valor si se encuentra activa o no la multiempresa
	public boolean isActivada() {
		// Set by loadDataVPosConf from the multiempresa section; it also selects which id
		// loadWinPos uses.
		return activada;
	}
	
	public DatosTeclado getDatosTeclado(){
		return tecladoVirtual;
	}

	public int getAgrupaBanco() {
		return agrupaBanco;
	}

	public String getAlerta() {
		return alerta;
	}

	public int getBitsDatosLectorCheque() {
		return bitsDatosLectorCheque;
	}
	
	public int getCodigo(String vtid) throws VPosException {
		if (vmap.getConfMap().containsKey(vtid.toUpperCase())) {
			// The value read is also kept in the codigo field; a missing key gives 0.
			codigo = vmap.getConfMap().get(vtid.toUpperCase()).getInt(vtid, "codigo", 0);
		} else {
			log.error("getCodigo AA");
			throw new VPosException("AA");
		}
		return codigo;
	}
	
	public LinkedHashMap<String, String> getAcqcodes() {
		return codAcqcode;
	}
	
	public String getAcqcodeTx(String banco) {
		String cod = "";
		// Reverse lookup in the upper-cased acqcode table; an unknown key gives an empty string.
		if (acqcodeTx.containsKey(banco)) {
			cod = acqcodeTx.get(banco);
		}
		return cod;
	}

	public String getAcqcode(String banco) {
		String cod = "";
		if (codAcqcode.containsKey(banco)) {
			cod = codAcqcode.get(banco);
		}
		return cod;
	}

	public Map<String, String> getPayments() {
		return payment;
	}

	public String getPayment(String authName) {
		String cod = "";
		if (payment.containsKey(authName)) {
			cod = payment.get(authName);
		}
		return cod;
	}

	public String getAdquiriente(String acqCode) {
		String nombreAdquiriente = "";
		// Same table as getAcqcodeTx, but a miss returns a marker text such as "NO REGISTRADO 07"
		// instead of "".
		if (acqcodeTx.containsKey(acqCode)) {
			nombreAdquiriente = acqcodeTx.get(acqCode);
		}else{
			nombreAdquiriente = "NO REGISTRADO " + acqCode;
		}
		return nombreAdquiriente;
	}
	
	public String getNombreAdquiriente(String acqCode) {
		String nombreAdquiriente = "";
		if (codAcqcode.containsKey(acqCode)) {
			nombreAdquiriente = codAcqcode.get(acqCode);
		}else{
			nombreAdquiriente = "NO REGISTRADO " + acqCode;
		}
		return nombreAdquiriente;
	}
	public String getCodigoAdquiriente(String authName) {
		String acqCode = "";
		// A miss returns the marker text built from the payment name, not an empty string.
		if (!payment.containsKey(authName)) {
			acqCode = "NO REGISTRADO " + authName;
		}else{
			acqCode = payment.get(authName);
		}
		return acqCode;
	}
	public String getAcronimoAdquiriente(String authName) {
		String nombreAdquiriente = "";
		String acqCode = "";
		// Two lookups: payment name to code, then code to acquirer name; each miss returns the
		// marker text with the key that failed.
		if (!payment.containsKey(authName)) {
			nombreAdquiriente = "NO REGISTRADO " + authName;
		}else{
			acqCode = payment.get(authName);
			if (bcoAdquiriente.containsKey(acqCode)) {
				nombreAdquiriente = bcoAdquiriente.get(acqCode);
			}else{
				nombreAdquiriente = "NO REGISTRADO " + acqCode;
			}
		}
		return nombreAdquiriente;
	}
	
	public String getBcoAcronimoAdquiriente(String adquiriente) {
		String acqCode = "";
		if (!adquirienteBco.containsKey(adquiriente)) {
			// A miss returns the fixed text "9999".
			acqCode = "9999";
		}else{
			acqCode = adquirienteBco.get(adquiriente);
		}
		return acqCode;
	}

	public String getCodigoPaymentBanco(String authName) {
		if (paymentsxBanco.containsKey(authName)) {
			return paymentsxBanco.get(authName);
		}
		return "";
	}
	
	public int getCantPaymentBanco(String authName) {
		// Returns how many payment names share the code; an unknown code gives 0.
		if (cantPaymentsxBanco.containsKey(authName)) {
			return cantPaymentsxBanco.get(authName);
		}
		return 0;
	}
	
	public String getCodigoLealtad() {
		return codigoLealtad;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getCopias() {
		return copias;
	}

	public String getDecimales() {
		return decimales;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	
	public String getDescripcionLealtad() {
		return descripcionLealtad;
	}
	
	public String getDescripcionLealtad(String codigo) {
		String retorno="";
		// Codes and descriptions are paired by position and the last match wins: codes "A,B" with
		// descriptions "Uno,Dos" and codigo "B" return "Dos". Fewer descriptions than codes makes
		// nextToken throw NoSuchElementException.
		StringTokenizer cod = new StringTokenizer(codigoLealtad, ",");
		StringTokenizer descripcion = new StringTokenizer(descripcionLealtad, ",");
		while (cod.hasMoreTokens()) {
			String tmpCod = cod.nextToken();
			String tmpDesc = descripcion.nextToken();
			if(tmpCod.equals(codigo)){
				retorno = tmpDesc;
			}
		}
		return retorno;
	
	}

	
	public String getDestino() {
		return destino;
	}

	public int getEnc2() {
		return enc2;
	}
	
	public String getEncabezado1() {
		return encabezado1;
	}
	
	public String getEncabezado4() {
		return encabezado4;
	}
	public String getEncabezado7() {
		return encabezado7;
	}
	public String getEncabezado8() {
		return encabezado8;
	}
		
	public String getEncabezado9() {
	return encabezado9;
	}

	public String getFijo() {
		return fijo;
	}

	public static DecimalFormat getFormatoMonto() {
		return formatoMonto;
	}

	public static DecimalFormat getFormatoMontoDec() {
		return formatoMontoDec;
	}

	public String getHost() {
		return host;
	}

	public String getId() {
		return id;
	}

	public int getImprimeFechaTrx() {
		return imprimeFechaTrx;
	}
	public int getImprimeTransacciones(){
		return imprimeTransacciones;
	}
	
	public int getImprimirDetalleExtracredito(){
		return imprimirDetalleExtracredito;
	}

	public int getIndicadorRetornaBkWK(){
		return indicadorRetornaBkWK;
	}
	
	
	public int getLimite() {
		return limite;
	}

	public String getLocalidad() {
		return localidad;
	}
	
	public String getLocalidad(String vtId) throws VPosException{
		String localidad="";
		String vtidMayusculas = vtId.toUpperCase(); 
		// The raw map values are cast to IniFile; the terminal's own file supplies the location,
		// and an unknown id throws "AA".
		Map m = vmap.getConfMap();
		if (m.containsKey(vtidMayusculas)) {
			IniFile iniFile = (IniFile)m.get(vtidMayusculas);
			localidad = iniFile.getString("multiempresa", "localidad", "");
		}else{
			throw new VPosException("AA");
		}
		return localidad;
	}
	
	public int getLogon() {
		return logon;
	}

	public boolean getMarcaCargaLLaves() throws VPosException{
		
		// Read from the file on each call rather than cached, so a value written by
		// setMarcaCargaLLaves is seen at once.
		int valor = vposConf.getInt("marcaCargaLLaves", "active", 0);
		
		return (valor == 1);		
		
	}
	public String getMesesGracia(){
		return mesesGracia;
	}

	public static String getMiles() {
		return miles;
	}
	
	public String getNombreEmpresa(String vtid) throws VPosException{
		String nombre="";
		String vtidMayusculas = vtid.toUpperCase(); 
		// Same lookup as getLocalidad, but reading the company name.
		Map m = vmap.getConfMap();
		if (m.containsKey(vtidMayusculas)) {
			IniFile iniFile = (IniFile)m.get(vtidMayusculas);
			nombre = iniFile.getString("multiempresa", "nombreEmpresa", "");
		}else{
			throw new VPosException("AA");
		}
		return nombre;
	}
	
	public static String getNombreMoneda() {
		return nombreMoneda;
	}

	public String getOtrosMedios(String medio){
		String descripcion = "";
		// An unknown medium is returned as its own description.
		if(tiposOtrosMedios.containsKey(medio)){
			descripcion = tiposOtrosMedios.get(medio);
		}else{
			descripcion = medio;
		}
		return descripcion;
	}
	
	public String getOrigen() {
		return origen;
	}
	
	public String getPath() {
		return path;
	}
	
	public char getParidadLectorCheque() {
		return paridadLectorCheque;
	}
	
	public String getPathtimer() {
		return pathtimer;
	}
	
	public int getPort() {
		return port;
	}
	
	public int getPosLiteralCopia(String payment){
		// Read on each call from the copiaCliente section, keyed by the payment name, and also
		// kept in the field.
		posLiteralCopia = vpos2Conf.getInt("copiaCliente", payment, 0);
		return posLiteralCopia;
	}
	
	public int getPrinterfiscal(){
		return printerfiscal;
	}
	
	public String getPuertoLectorCheque() {
		return puertoLectorCheque;
	}
	
	public int getReintentos() {
		// Values of 0 or below become 1, so at least one attempt is always made.
		return reintentos <1?1:reintentos;
	}
	
	public static int getReintentosDeEscrituraADisco() {
		return reintentosDeEscrituraADisco;
	}
	
	public int getRetardoEspera() {
		return retardoEspera;
	}
	
	public int getRetardoLectura() {
		return retardoLectura;
	}
	
	public String getRif() {
		return rif;
	}
	/**
	 * Obtiene el rif por caja
	 * @param caja
	 * @return
	 * @throws VPosException
	 */
	public String getRif(String caja) throws VPosException{
		// Also overwrites the rif field, so a later getRif() returns the last caja's value rather
		// than the one from vposconf.ini.
		if (vmap.getConfMap().containsKey(caja.toUpperCase())) {
			rif = vmap.getConfMap().get(caja.toUpperCase()).getString("multiempresa", "rif", "");
		} else {
			throw new VPosException("AA");
		}
		return rif;
	}
	
	public String getRIFExtrecredito(String codBanco) throws VPosException{
		// A RIF is returned only for codes listed in the acqcode section of 2vposconf.ini;
		// otherwise "" is returned without reading the report section.
		String banco = vpos2Conf.getString("acqcode", codBanco, "");
		
		if (banco.length() == 0){
			return "";
		}
		
		return vposConf.getString("reporte-extracredito", codBanco, "");
	}
	public String getRotativo() {
		return rotativo;
	}
	
	public String getRutaConf(){
		return rutaConf;
	}
	
	public int getSeqnum() {
		return seqnum;
	}
	
	public int getSeqnum(String caja) throws VPosException {
		if (vmap.getConfMap().containsKey(caja.toUpperCase())) {  
			// Each caja's sequence number lives under a key named after the caja itself in its
			// multiempresa section, so caja "C1" reads key "C1"; setSeqnum(int, String) writes the
			// same key.
			seqnumcaja = vmap.getConfMap().get(caja.toUpperCase()).getInt("multiempresa", caja, 0);
		} else { 
			throw new VPosException("AA");
		}
		return seqnumcaja;
	}
	
	public String getSeqnumberoriginal(String vtid) throws VPosException {
		if (vmap.getConfMap().containsKey(vtid.toUpperCase())) {
			// A missing key gives "0", and a present but empty key is turned into CERO, so callers
			// never get an empty string.
			seqnumberoriginal = vmap.getConfMap().get(vtid.toUpperCase()).getString(vtid, "seqnumberoriginal", "0");
			if (seqnumberoriginal.length() == 0) {
				return CERO;
			}
		} else {
			log.error("getSeqnumberoriginal AA");
			throw new VPosException("AA");
		}
		return seqnumberoriginal;
	}
	
	public int getTime() {
		return time;
	}

	public int getTimeoutDatos() {
		return timeoutDatos;
	}

	public String getTermCod() {
		return termCod;
	}
	
	public static int getTiempoEsperaEntreEscriturasADisco() {
		return tiempoEsperaEntreEscriturasADisco;
	}
	
	public  Map<String, String>  getTipoMoneda(){
		return tipoMoneda;
	}
	/**
	 * Retorna el codigo de moneda con su respectivo tipo
	 * @return
	 */
	public  Map<String, String> getCodigoMoneda(){
		return codigoMoneda;
	}
	
	public int getTipoLectorCheque() {
		return tipoLectorCheque;
	}
	
	@SuppressWarnings("rawtypes")
	public Map getTiposOtrosMedios(){
		return tiposOtrosMedios;
	}
	
	public String getTPDU() {
		return tpdu;
	}
	
	public String getTrimestral() {
		return trimestral;
	}
	
	public int getVelocidadLectorCheque() {
		return velocidadLectorCheque;
	}
	
	public static String getVersionApp() {
	    // With EMV on and version "1.2.3" this returns "JARE.1.2.3"; with EMV off the other prefix
	    // is used.
	    return (EMV? versionAppISOEMV : versionAppISO) + versionVPos ;
	}
	
	public String getVMapVtId(){
		// Returns the first id in the map's key order; with no terminals registered, indexing the
		// empty array throws ArrayIndexOutOfBoundsException.
		Object[] lista = vmap.getConfMap().keySet().toArray();
		return (String)lista[0];
	}

	public IniFile getVposConf() {
		return vposConf;
	}
	
	public String getVtId() {
		return vtId;
	}
	
	public String getVoucher() {
		return voucher;
	}
	
	public boolean isCedula(){
		return cedula;
	}
	
	public boolean isConfirmacionSettlement() {
		return confirmacionSettlement;
	}
	
	public boolean isConsolidado() {
		return consolidado;
	}
	
	public boolean isDatosAdicionales(){
			return datosAdicionales;
	}
	
	public boolean isDescuentoPayment(String payment){
		// Only the exact value 1 enables it; a missing key gives 0.
		return vpos2Conf.getInt("cierreDescuento", payment, 0)==1;
	}

	public boolean isEMV() {
		return ConfiguracionVP.EMV;
	}
	
	public boolean isEspacio() {
		return espacio;
	}

	public boolean isFail(String name, String value) {
		// Exact match against a comma list read on each call; with no entry for the name the
		// built-in list is used, so "70" is true and "7" false.
		String temp[] = vpos2Conf.getString("fail", name, "05,06,70,73,76").split(",");
		for (int i = 0; i < temp.length; i++) {
			if (value.equals(temp[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean isFallBack(String name, String value) {
		// Same matching as isFail, with its own section and default list.
		String temp[] = vpos2Conf.getString("fallback", name, "01,02,03").split(",");
		for (int i = 0; i < temp.length; i++) {
			if (value.equals(temp[i])) {
				return true;
			}
		}
		return false;
	}
	public boolean isImprimeLealtadCredito() {
		return imprimeLealtadCredito;
	}

	public boolean isImprimeLealtadDebito() {
		return imprimeLealtadDebito;
	}
	
	public boolean isLiteralEncabezado() {
		return literalEncabezado;
	}

	public static boolean isMessageBox() {
		return ConfiguracionVP.MESSAGE_BOX;
	}

	public boolean isMostrarBotonImprimirPreCierre() {
		return mostrarBotonImprimirPreCierre;
	}

	public boolean isPagosOtrosMedios() {
		return pagosOtrosMedios;
	}

	public boolean isPersistentSettlement() {
		return persistentSettlement;
	}

	public boolean isPositive(String name, String value) {
		// Same matching as isFail; with no entry for the name only "00" counts.
		String temp[] = vpos2Conf.getString("positive", name, "00").split(",");
		for (int i = 0; i < temp.length; i++) {
			if (value.equals(temp[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean isPrintBanco(String nombrePayment) {
		// Inverted: a configured 0 means true, and a missing key, which defaults to 1, means
		// false.
		printBanco = vpos2Conf.getInt("headerCierrePayment", nombrePayment, 1)==0? true:false;
		return printBanco;
	}
			
	public boolean isReferencia(){
		return referencia;
	}
	
	public boolean isReferenciaDetalle(){
		return referenciaDetalle;
	}
	
	public boolean isRemesaActiva(){
		boolean remesa = false;
		// Scans the raw section lines and stops at the first containing "=1" after its first
		// character; "P=1" and also "P=10" count, "P=0" does not.
		Vector<Object>cierreRemesa=vpos2Conf.getSection("cierreRemesa");
		Iterator<Object> iterator = cierreRemesa.iterator();
		while(iterator.hasNext() && !remesa){

			String parametro=(String)iterator.next();
			if(parametro.indexOf("=1")>0){
				remesa = true;
			}
		}
		return remesa;
	}

	public boolean isRemesaPayment(String payment){
		return vpos2Conf.getInt("cierreRemesa", payment, 0)==1;
	}

	public boolean isReporteDetalladoMesero() {
		return reporteDetalladoMesero;
	}

	public boolean isResumen() {
		return resumen;
	}
	
	public boolean isSSL() {
		return SSL;
	}
	
	public boolean isTimerTrackingModeOn() {
		return timerTracker;
	}
	
	public boolean isTotalCero() {
		return totalCero;
	}
	
	public boolean isTotalMarca() {
		return totalMarca;
	}

	public boolean isUltDigito(){
		return ultDigito;
	}
	
	public boolean isUsarLector() {
		return lectorCheque;
	}
	
	public boolean isResumenBanco(){
		return resumenBanco;
	}
	
	public void setAlerta(String alertaEntry) throws VPosException {
		alerta = alertaEntry;
		// Memory and file change together, and the file is flushed right away.
		vposConf.setString("cierre", "alerta", alerta);
		vposConf.flush();
	}
	
	/*
	 * Asigna el valor transcode a codigo y lo guarda en el ini de la caja
	 */
	public void setCodigo(int transcode, String vtid) throws VPosException {
		log.info("vtid: " + vtid);
		// The field is updated before the terminal is checked, so it changes even when "AA" is
		// thrown.
		codigo = transcode;
		if (vmap.getConfMap().containsKey(vtid.toUpperCase())) {
			vmap.getConfMap().get(vtid.toUpperCase()).setInt(vtid, "codigo", codigo);
			vmap.getConfMap().get(vtid.toUpperCase()).flush();
		} else {
			log.error("setCodigo AA");
			throw new VPosException("AA");
		}
	}
	
	
	public void setCodigoLealtad(String codigoLealtadEntry) throws VPosException  {
		codigoLealtad = codigoLealtadEntry;
		vpos2Conf.setString("lealtadMerchant", "codigo", codigoLealtad);
		vpos2Conf.flush();
	}
	
	public void setConfirmacionSettlement(boolean confirmacionSettlementEntry) throws VPosException {
		confirmacionSettlement = confirmacionSettlementEntry;
		vposConf.setInt("cierre", "confirmacionSettlement", (confirmacionSettlement?1:0));
		vposConf.flush();
	}
	
	public void setCopias(int copiasEntry) {
		// Memory only: the next load replaces it with the ini value.
		copias = copiasEntry;
	}
	
	public void setDecimales(String decimalesEntry) {
		decimales = decimalesEntry;
	}
	
	public void setDescripcionLealtad(String descripcionLealtadEntry) throws VPosException {
		descripcionLealtad = descripcionLealtadEntry;
		vpos2Conf.setString("lealtadMerchant", "descripcion", descripcionLealtad);
		vpos2Conf.flush();
	}
	
	public void setEMV(boolean eMV) throws VPosException {
		// Changes the static flag for every instance until the next construction reads it again.
		EMV = eMV;
	}
	
	public void setEncabezado1(String encabezado1) {
		this.encabezado1 = encabezado1;
	}
	
	public void setId(String idEntry) throws VPosException {
		id = idEntry;
		vposConf.setString("vtid", "id", id);
		vposConf.flush();
	}
	
	public void setLocalidad(String localidadEntry) {
		localidad = localidadEntry;
	}

	/*
	 * Setea la marca de que se tienen que cargar las llaves
	 */	
	public void setMarcaCargaLLaves(boolean marca) throws VPosException{
		
		// Any VPosException from writing or flushing is replaced by one with the message "AA".
		int valor = marca ? 1 : 0; 
		
			try {
			
				vposConf.setInt("marcaCargaLLaves", "active", valor);
				vposConf.flush();
				
			} catch (VPosException e) {
				log.error("setMarcaCargaLLaves : marca no encontrada");
				throw new VPosException("AA");
			}
		}
	
	
	public void setMiles(String milesEntry) {
		// The amount formats are not rebuilt, so formatting keeps the separators of the last load.
		miles = milesEntry;
	}
	
	public void setMostrarBotonImprimirPreCierre(boolean mostrarPrecierreEntry) throws VPosException  {
		mostrarBotonImprimirPreCierre = mostrarPrecierreEntry;
		vposConf.setInt("cierre", "mostrarBotonImprimirPreCierre", (mostrarBotonImprimirPreCierre?1:0));
		vposConf.flush();
	}
	
	public void setPagosOtrosMedios(boolean pagosOtrosMediosEntry) throws VPosException  {
		pagosOtrosMedios = pagosOtrosMediosEntry;
		vposConf.setInt("cierre", "pagosOtrosMedios", (pagosOtrosMedios?1:0));
		vposConf.flush();
	}
	
	public void setPersistentSettlement(boolean persistentSettlementEntry) throws VPosException  {
		persistentSettlement = persistentSettlementEntry;
		vposConf.setInt("cierre", "persistentSettlement", (persistentSettlement?1:0));
		vposConf.flush();
	}
	
	public void setPrinterfiscal(int printerfiscalEntry){
		printerfiscal = printerfiscalEntry;
	}
	public boolean isReversoManual() {
		return reversoManual;
	}
	public void setReversoManual(boolean reversoManualEntry) {
		reversoManual = reversoManualEntry;
	}
	
	public void setRif(String rifEntry) {
		rif = rifEntry;
	}
	
	public void setSeqnum(int secuencia) throws VPosException {
		seqnum = secuencia;
		vposConf.setInt("SeqNum", "seqnum", seqnum);
		vposConf.flush();
	}
	
	public void setSeqnum(int secuencia, String caja) throws VPosException {
		// The field changes before the caja is checked; the value is written under the caja-named
		// key read back by getSeqnum(String).
		seqnumcaja = secuencia;		
		if (vmap.getConfMap().containsKey(caja.toUpperCase())) {
			vmap.getConfMap().get(caja.toUpperCase()).setInt("multiempresa", caja, seqnumcaja);
			vmap.getConfMap().get(caja.toUpperCase()).flush();
		} else {
			log.error("setSeqnum AA");
			throw new VPosException("AA");
		}
	}
	
	public void setSeqNumber(String seq, String vtid) throws VPosException {
		// Stores the text as given; unlike the int form, it leaves the seqnumber field untouched.
		if (vmap.getConfMap().containsKey(vtid.toUpperCase())) {
			vmap.getConfMap().get(vtid.toUpperCase()).setString(vtid, "seqnumber", seq);
			vmap.getConfMap().get(vtid.toUpperCase()).flush();
		} else {
			log.error("setSeqNumber AA");
			throw new VPosException("AA");
		}
	}
	
	public void setSeqNumber(int secuencia, String vtid) throws VPosException {
		// Keeps the number in the field and in the terminal's own section.
		seqnumber = secuencia;
		if (vmap.getConfMap().containsKey(vtid.toUpperCase())) {
			vmap.getConfMap().get(vtid.toUpperCase()).setInt(vtid, "seqnumber", seqnumber);
			vmap.getConfMap().get(vtid.toUpperCase()).flush();
		} else {
			log.error("setSeqNumber de reverso AA");
			throw new VPosException("AA");
		}
	}
	
	public void setSeqnumberoriginal(String original, String vtid) throws VPosException {
		// The field is set before the lookup, so it changes even when the terminal is unknown.
		seqnumberoriginal = original;
		if (vmap.getConfMap().containsKey(vtid.toUpperCase())) {
			vmap.getConfMap().get(vtid.toUpperCase()).setString(vtid, "seqnumberoriginal", seqnumberoriginal);
			vmap.getConfMap().get(vtid.toUpperCase()).flush();
		} else {
			log.error("setSeqnumberoriginal AA");
			throw new VPosException("AA");
		}
	}
	
	public void setSeqnumberoriginal(int seqOrig, String vtid) throws VPosException {
		seqnumberoriginal = String.valueOf(seqOrig);
		if (vmap.getConfMap().containsKey(vtid.toUpperCase())) {
			vmap.getConfMap().get(vtid.toUpperCase()).setInt(vtid, "seqnumberoriginal", seqOrig);
			vmap.getConfMap().get(vtid.toUpperCase()).flush();
		} else {
			log.error("setSeqnumberoriginal AA");
			throw new VPosException("AA");
		}
	}
	
	public void setTienda(String tiendaEntry) throws VPosException {
		tienda = tiendaEntry;
		vposConf.setString("voucher", "tienda", tienda);
		vposConf.flush();
	}
	
	public void setTimeoutDatos(int timeoutDatosEntry) {
		timeoutDatos = timeoutDatosEntry;
	}
	
	/* Para OtrosMedios */
	public void setTiposOtrosMedios(String valores, String opciones){
		// Values and descriptions are paired by position and added to what is already there; fewer
		// descriptions than values makes nextToken throw NoSuchElementException.
		StringTokenizer valor = new StringTokenizer(valores, ",");
		StringTokenizer descripcion = new StringTokenizer(opciones, ",");
		while (valor.hasMoreTokens()) {
			tiposOtrosMedios.put(valor.nextToken(), descripcion.nextToken());
		}
	}	
	
	public void setVtId(String vtIdEntry) throws VPosException {
		vtId = vtIdEntry;
		vposConf.setString("vtid", "vtid", vtId);
		vposConf.flush();
	}
	
	public void getDatosPinpad() throws VPosException {
		// Despite the name, it loads the stored pinpad data into the static
		// DatosPinpad.datosPinpadPersistidos, using an empty map when nothing is stored.
		String aux = vposConf.getString("pinpad-datos", "datos", "");
		if (aux.length() > 0) {
			DatosPinpad.datosPinpadPersistidos = (HashMap) Encode.decode64(aux);
		} else {
			DatosPinpad.datosPinpadPersistidos = new HashMap<>();
		}
	}
	
	public void setDatosPinpad() throws VPosException {
		// An empty map is stored as an empty value. The in-memory persisted copy is then made to
		// match what was read, and the file is flushed last.
		if (DatosPinpad.datosPinpadLeidos.size() == 0) {
			vposConf.setString("pinpad-datos", "datos", "");
		} else {
			vposConf.setString("pinpad-datos", "datos", Encode.encode64OneLine(DatosPinpad.datosPinpadLeidos));
		}
		DatosPinpad.datosPinpadPersistidos.clear();
		DatosPinpad.datosPinpadPersistidos.putAll(DatosPinpad.datosPinpadLeidos);
		vposConf.flush();
	}

}
