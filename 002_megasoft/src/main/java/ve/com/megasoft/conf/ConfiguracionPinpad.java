/*
 * Loads the pinpad settings from vposconf.ini and 2vposconf.ini in one directory, plus
 * verifone.ini and ingenico.ini from directories named in vposconf.ini, and exposes them through
 * getters. getInstance(String) creates one shared instance, and getInstance() returns null until
 * that has happened. The constructor reads the PIN and message texts from 2vposconf.ini, then
 * calls loadConfPinpad for the serial and voucher settings (reloadConfPinpad can run it again),
 * then getDatosPinpad restores persisted key/value data into DatosPinpad's static map;
 * setDatosPinpad writes that data back. isPositive, isFallBack and isFail check a response code
 * against comma lists in 2vposconf.ini.
 */
package ve.com.megasoft.conf;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import ve.com.megasoft.bean.DatosPinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;

public class ConfiguracionPinpad {
	private static NumberFormat formatter = new DecimalFormat("00");
	private static ConfiguracionPinpad singleton = null;
	private IniFile vposConf; /** vposconf.ini */
	private IniFile vpos2Conf;/** 2vposconf.ini */
	private IniFile confPinpadIngenico;
	private IniFile confPinpadVerifone;
	/**
	 * Not read from any file; it changes only through setEMV or direct assignment.
	 */
	public boolean EMV;
	
	// Variables Vposconf.ini
	private int driverDeConexionSerial = 0;

	private String puerto;

	private int velocidad;

	private char paridad;

	// bits de datos, deben existir 5, 6, 7 ó 8
	private int bitsDatos;

	private int tipo;

	private boolean imprime;

	private boolean firma;

	private int maxLineasVoucher;

	private boolean solicitarTeclaCopia;

	private String textoTeclaCopia;

	private int timeoutTextoCopia;

	private boolean eliminarArchivoFirma;

	private int retardoLectura;

	private int retardoEspera;

	private String pinpadName;

	private int tipoComunicacion = 2;// 0 simulador pinpad, 1 simulador ERP, 2 servicio

	private int tiempoSimulador = 0; // simulador

	private int maxLineasImpresion;

	// Variables 2Vposconf.ini
	private int minpin;

	private int maxpin;

	private String procMessage;

	private String mensaje1;

	private String mensaje2;

	private String mensajeConfirmar;

	private String mensajeNuevaClave;
	private String mensajeEspera;

	private int time;

	private int timeoutPin;

	/**
	 * Returns null until getInstance(String) has built the shared instance.
	 */
	public static ConfiguracionPinpad getInstance() throws VPosException {
		return singleton;
	}

	/**
	 * The instance is built only on the first call, so the path given in later calls is ignored.
	 * Any construction failure is rethrown as a VPosException that carries only the message.
	 */
	public static ConfiguracionPinpad getInstance(String rutaConfEntry) throws VPosException {
		try {
			if (singleton == null){
				singleton = new ConfiguracionPinpad(rutaConfEntry);
			}
		} catch (Exception e) {
			throw new VPosException(e.getMessage());
		}
		return singleton;
	}

	/**
	 * rutaConf is joined directly to the file names, so it needs a trailing separator. IniFile can
	 * record a load error in getExc instead of throwing; both files are checked that way so either
	 * kind of failure becomes a VPosException.
	 */
	public ConfiguracionPinpad(String rutaConf) throws VPosException {
		Exception exc = null;

		try {
			vposConf = new IniFile(rutaConf + "vposconf.ini");
			if (vposConf.getExc() != null) {
				throw vposConf.getExc();
			}
			
			vpos2Conf = new IniFile(rutaConf + "2vposconf.ini");
			if (vpos2Conf.getExc() != null) {
				throw vpos2Conf.getExc();
			}

		} catch (Exception e) {
			throw new VPosException(e.getMessage());
		}

		/* 2vposconf.ini */
		timeoutPin = vpos2Conf.getInt("monitor", "timeout_pin", 0);

		/* 2vposconf.ini */
		time = vpos2Conf.getInt("monitor", "Time", 0);

		/* 2vposconf.ini */
		minpin = vpos2Conf.getInt("pinblock", "minpin", 0);

		/* 2vposconf.ini */
		maxpin = vpos2Conf.getInt("pinblock", "maxpin", 0);

		/* 2vposconf.ini */
		mensaje1 = vpos2Conf.getString("pinblock", "mensaje1", "").replace('"',
				' ').trim();

		/* 2vposconf.ini */
		mensaje2 = vpos2Conf.getString("pinblock", "mensaje2", "").replace('"',
				' ');
		// The quotes were turned into spaces above, so the trim strips only the surrounding ones:
		// "\"Inserte\"" becomes "Inserte". A quote inside the text stays as a space.
		mensaje2 = mensaje2.trim();

		/* 2vposconf.ini */
		procMessage = vpos2Conf.getString("pinblock", "procmessage", "")
				.replace('"', ' ');
		procMessage = procMessage.trim();

		/* 2vposconf.ini */
		mensajeConfirmar = vpos2Conf.getString("pinblock", "mensajeConfirmar",
				"").replace('"', ' ');
		mensajeConfirmar = mensajeConfirmar.trim();

		/* 2vposconf.ini */
		mensajeNuevaClave = vpos2Conf.getString("pinblock", "mensajeNuevaClave",
				"").replace('"', ' ');
		mensajeNuevaClave = mensajeNuevaClave.trim();

		mensajeEspera = vpos2Conf.getString("pinblock", "mensajeEspera",
				"").replace('"', ' ');
		mensajeEspera = mensajeEspera.trim();
	
		// Needs vposConf to be loaded, which the try block above guarantees.
		loadConfPinpad();

		DatosPinpad datosPinpad = new DatosPinpad();

		// Replaces DatosPinpad.datosPinpadPersistidos with the data stored in vposconf.ini.
		getDatosPinpad();

	}

	/**
	 * The vendor INI paths are built as directory plus separator plus file name, so an empty
	 * "path" entry points to a file at the file-system root. Unlike the constructor, this method
	 * does not check getExc on these two files. Fields are set one by one, so a validation throw
	 * partway leaves the earlier fields updated and the later ones unchanged.
	 */
	public void loadConfPinpad() throws VPosException {
		//leer la ruta de verifone
		
		String rutaDeVerifone = vposConf.getString("path", "pathverifone", "");
		
		try {
			confPinpadVerifone = new IniFile(rutaDeVerifone+java.io.File.separator+"verifone.ini");
		} catch (Exception e) {
			throw new VPosException(e.getMessage());
		}
				
		//leer la ruta de ingenico
		String rutaDeIngenico = vposConf.getString("path", "pathingenico",
				"");
		
		try {
			confPinpadIngenico = new IniFile(rutaDeIngenico+java.io.File.separator+"ingenico.ini");
		} catch (Exception e) {
			throw new VPosException(e.getMessage());
		}
		
		String aux;
			
		/* vposconf.ini */
		driverDeConexionSerial = vposConf.getInt("driverComunicacionSerial",
				"driverComunicacionSerial", 1);
		// The port defaults to "COM1" and the speed to 1200.
		puerto = vposConf.getString("pinpad", "puerto", "COM1");
		/* vposconf.ini */
		velocidad = vposConf.getInt("pinpad", "velocidad", 1200);
		/* vposconf.ini */
		aux = vposConf.getString("pinpad", "paridad", "E");

		// paridad: 'E' par, 'N' ninguna, 'O' impar
		paridad = aux.length() == 1 ? aux.toUpperCase().charAt(0) : ' ';
		// Accepts exactly one letter, in any case: "e" becomes 'E'. "EV" or "" gives ' ', and like
		// "X" it throws "BC".
		if (aux.length() > 1 || (paridad != 'E' && paridad != 'O' && paridad != 'N')) {
			throw new VPosException("BC");
		}
		
		// bits de datos, deben existir 5, 6, 7 ó 8
		bitsDatos = vposConf.getInt("pinpad", "bitsDatos", 7);
		// The default is 7; any value outside 5..8 throws "B7".
		if (bitsDatos < 5 || bitsDatos > 8) {
			throw new VPosException("B7");
		}
			
		/* vposconf.ini */
		tipo = vposConf.getInt("pinpad", "tipo", 1);
		/* vposconf.ini */
		imprime = vposConf.getInt("pinpad", "imprime", 0) == 1;
		/* vposconf.ini */
		firma = vposConf.getInt("pinpad", "firma", 0) == 1;
		/* vposconf.ini */
		aux = vposConf.getString("pinpad", "maxLineasVoucher", "1");
		// Text that is not a number gives 1 line.
		try {
			maxLineasVoucher = Integer.parseInt(aux);
		} catch (NumberFormatException nfe) {
			maxLineasVoucher = 1;
		}
		aux = vposConf.getString("pinpad", "solicitarTeclaCopia", "0");
		int intAux;
		// A missing key reads "0" (off), but text that is not a number counts as 1 (on): "si"
		// gives true, while "2" gives false.
		try {
			intAux = Integer.parseInt(aux);
		} catch (NumberFormatException nfe) {
			intAux = 1;
		}
		solicitarTeclaCopia = intAux == 1;
		
		/* vposconf.ini */
		textoTeclaCopia = vposConf.getString("pinpad", "textoTeclaCopia", " ");
		// A null or empty value becomes a single space, and a longer one is cut to 16 characters.
		textoTeclaCopia = textoTeclaCopia == null ? " " : textoTeclaCopia;
		textoTeclaCopia = "".equals(textoTeclaCopia) ? " " : textoTeclaCopia;
		if (textoTeclaCopia.length() > 16) {
			textoTeclaCopia = textoTeclaCopia.substring(0, 16);
		}
		/* vposconf.ini */
		timeoutTextoCopia = vposConf.getInt("pinpad", "timeoutTextoCopia", 60);
		/* vposconf.ini */
		eliminarArchivoFirma = vposConf
				.getInt("pinpad", "eliminarArchivoFirma", 1) == 1;
		/* vposconf.ini */
		retardoLectura = vposConf.getInt("pinpad", "retardoLectura", 1);
		/* vposconf.ini */
		retardoEspera = vposConf.getInt("pinpad", "retardoEspera", 100);
		/* vposconf.ini */
		pinpadName = vposConf.getString("pinpad", "pinpadName", " ** MEGASOFT **");

		/* vposconf.ini */
		tipoComunicacion = vposConf.getInt("pinpad", "tipoComunicacion", 2);

		tiempoSimulador = vposConf.getInt("pinpad", "tiempoSimulador", 0); // simulador

		aux = vposConf.getString("pinpad", "maxLineasImpresion", "50");
		// Text that is not a number falls back to 50 lines.
		try {
			maxLineasImpresion = Integer.parseInt(aux);
		} catch (NumberFormatException nfe) {
			maxLineasImpresion = 50;
		}

	}

	/**
	 * Runs loadConfPinpad again on the shared instance, so it fails on a null reference if
	 * getInstance(String) has not succeeded; it uses the vposconf.ini object loaded by the
	 * constructor.
	 */
	public static void reloadConfPinpad() throws VPosException {
		try {
			singleton.loadConfPinpad();
		} catch (VPosException e) {
			throw e;
		}
	}

	/**
	 * A non-empty value is decoded with Encode.decode64 and cast to a HashMap; an empty or missing
	 * value gives a new empty map. Either way the static map reference is replaced.
	 */
	public void getDatosPinpad() throws VPosException {
		// leer el arreglo (k = nombre; v = valor)
		String aux = vposConf.getString("pinpad-datos", "datos", "");
		
		if (aux.length() > 0) {
			DatosPinpad.datosPinpadPersistidos = (HashMap<String, String>) Encode
					.decode64(aux);
		} else {
			DatosPinpad.datosPinpadPersistidos = new HashMap<String, String>();
		}
		 
	}

	/**
	 * An empty datosPinpadLeidos map is stored as "", which getDatosPinpad later reads back as an
	 * empty map. The persisted map is cleared and refilled rather than replaced, so references to
	 * it held elsewhere see the new contents.
	 */
	public void setDatosPinpad() throws VPosException {
		if (DatosPinpad.datosPinpadLeidos.size() == 0) {
			vposConf.setString("pinpad-datos", "datos", "");
		} else {
			vposConf.setString("pinpad-datos", "datos", Encode
					.encode64OneLine(DatosPinpad.datosPinpadLeidos));
		}
		// actualizo el elemento de persistidos del hasMap
		DatosPinpad.datosPinpadPersistidos.clear();
		DatosPinpad.datosPinpadPersistidos.putAll(DatosPinpad.datosPinpadLeidos);
		vposConf.flush();
		
	}
	
	public IniFile getConfPinpadVerifone() {
		return confPinpadVerifone;
	}

	public IniFile getConfPinpadIngenico() {
		return confPinpadIngenico;
	}

	public boolean isPositive(String name, String value) {
		// The match is exact per element, with no trimming: the list "00, 08" does not match "08",
		// because the element is " 08". With no key, only "00" counts as positive.
		String[] temp = vpos2Conf.getString("positive", name, "00").split(",");

		for (int i = 0; i < temp.length; i++) {
			if (value.equals(temp[i])) {
				return true;
			}
		}

		return false;
	}

	public boolean isFallBack(String name, String value) {
		// With no key, "01", "02" and "03" count as fallback.
		String[] temp = vpos2Conf.getString("fallback", name, "01,02,03").split(",");

		for (int i = 0; i < temp.length; i++) {
			if (value.equals(temp[i])) {
				return true;
			}
		}

		return false;
	}

	public boolean isFail(String name, String value) {
		// With no key, "05", "06", "70", "73" and "76" count as failure; a null value throws.
		String[] temp = vpos2Conf.getString("fail", name, "05,06,70,73,76").split(",");

		for (int i = 0; i < temp.length; i++) {
			if (value.equals(temp[i])) {
				return true;
			}
		}

		return false;
	}

	public int getBitsDatos() {
		return bitsDatos;
	}

	public int getDriverDeConexionSerial() {
		return driverDeConexionSerial;
	}

	public int getMaxLineasImpresion() {
		return maxLineasImpresion;
	}

	public int getMaxLineasVoucher() {
		return maxLineasVoucher;
	}

	public int getMaxpin() {
		return maxpin;
	}

	public String getMensaje1() {
		return mensaje1;
	}

	public String getMensajeConfirmar() {
		return mensajeConfirmar;
	}
	
	public String getMensajeEspera() {
		return mensajeEspera;
	}

	public String getMensajeNuevaClave() {
		return mensajeNuevaClave;
	}

	public String getProcMessage() {
		return procMessage;
	}

	public char getParidad() {
		return paridad;
	}

	public String getPinpadName() {
		return pinpadName;
	}

	public String getPuerto() {
		return puerto;
	}

	public int getRetardoEspera() {
		return retardoEspera;
	}

	public int getRetardoLectura() {
		return retardoLectura;
	}

	public String getTextoTeclaCopia() {
		return textoTeclaCopia;
	}

	public int getTime() {
		return time;
	}

	public int getTimeoutPin() {
		return timeoutPin;
	}

	public int getTimeoutTextoCopia() {
		return timeoutTextoCopia;
	}

	public int getTipo() {
		return tipo;
	}

	public int getTipoComunicacion() {
		return tipoComunicacion;
	}

	public int getVelocidad() {
		return velocidad;
	}

	public boolean isEliminarArchivoFirma() {
		return eliminarArchivoFirma;
	}

	public boolean isFirma() {
		return firma;
	}

	public boolean isImprime() {
		return imprime;
	}

	public boolean isSolicitarTeclaCopia() {
		return solicitarTeclaCopia;
	}

	public int getMinpin() {
		return minpin;
	}
	public boolean isEMV() {
		return EMV;
	}

	public void setEMV(boolean eMV) {
		EMV = eMV;
	}

}
