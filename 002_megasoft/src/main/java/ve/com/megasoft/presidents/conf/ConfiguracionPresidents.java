/*
 * Loads vpospresidents.ini from a directory path and exposes it through one lazily created shared
 * instance plus static fields. The constructor opens the file, fills the identification, currency
 * and product maps from their sections, then sets timer values and HTML template strings into
 * static fields, turning any failure into a VPosException. getInstance(String) must succeed before
 * getInstance() is used, since the latter never creates the instance. refresh rebuilds the shared
 * instance from the stored path, while voucher templates are read from the file on every call
 * rather than cached.
 */
package ve.com.megasoft.presidents.conf;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.IniFile;

public class ConfiguracionPresidents {
	private static final Logger log = LogManager.getLogger(ConfiguracionPresidents.class);
	
	public static final String productoPRESIDENTS = "BANPLUS PAY";
	
	private static ConfiguracionPresidents singleton = null;
	/**
	 * Overwritten by every construction and later reused by refresh; the file name is appended
	 * with no separator, so the value must already end with a path separator.
	 */
	private static String rutaConf;
	
	private IniFile vposPresidents;
	//fecha en cola para cambio de tipo de moneda
	private Date fechaVigenciaTipoMonedaVigencia = null;
	
	private String SECCION_TIPO_IDENTIFICACION = "tipoIdentificacion";
	/**
	 * This map is static, so every construction, including refresh, refills the same map. It is
	 * cleared before each read, so keys no longer in the file are dropped.
	 */
	private static Map<String,String> listaTipoIdent = new LinkedHashMap<String, String>();
	
	private String SECCION_TIPO_MONEDA = "tipoMoneda";
	/**
	 * Unlike listaTipoIdent this map belongs to the instance, so each new instance, including one
	 * built by refresh, starts empty; insertion order is kept for getListaMonedas.
	 */
	private Map<String,String> listaTipoMoneda = new LinkedHashMap<String, String>();
	
	private String SECCION_TIPO_PRODUCTO = "tipoProducto";
	private Map<String,String> listaTipoProducto = new LinkedHashMap<String, String>();
	
	//tiempo de transaccion con el host
	public static int timerTransacripcion;
	/**
	 * These statics are shared by all instances and overwritten on each construction, so after
	 * refresh every reader sees the newly loaded values.
	 */
	public static int timerEsperaBanco;
	public static int repeticionEsperaBanco;
	public static int timerEsperaRespuesta;
	public static int repeticionEsperaRespuesta ;
	public static String rutaIconProcesandoConfirmacion;
	public static String templateTimerInactividad = "";
	public static String templateProcesandoConfirmacion = "";
	public static String fechaActualizacion ="";
	
	public static int modoCaptura = 2;
	
	public ConfiguracionPresidents(String rutaCF) throws VPosException {
		rutaConf = rutaCF;
		try {
			vposPresidents = new IniFile(rutaConf + "vpospresidents.ini");
		} catch (VPosException e) {
			e.printStackTrace();
			throw new VPosException(e.getMessage());
		}
		try {
			
			/**
			 * CREACION DE LISTA DE TIPOS DE IDENTIFICACION
			 */
			armarListaTipoIdent();
			armarListaMonedas();
			armarListaProductos();
			
				
			// File values are scaled to milliseconds: seconds times 1000 here (default 30 gives
			// 30000), minutes times 60000 for timerEsperaBanco (default 3 gives 180000); the
			// repeticion values are counts and are not scaled.
			timerTransacripcion = vposPresidents.getInt("timerInactividadTransaccion", "timerTransacripcion", 30) * 1000;
			timerEsperaBanco = vposPresidents.getInt("timerInactividadTransaccion", "timerEsperaBanco", 3) * 60000;
			repeticionEsperaBanco = vposPresidents.getInt("timerInactividadTransaccion", "repeticionEsperaBanco", 2);
			timerEsperaRespuesta = vposPresidents.getInt("timerInactividadTransaccion", "timerEsperaRespuesta", 30)*1000 ;
			repeticionEsperaRespuesta = vposPresidents.getInt("timerInactividadTransaccion", "repeticionEsperaRespuesta", 3);			

			//Carga de los templates html
			templateTimerInactividad= vposPresidents.getString("template-formularios", "templateTimerInactividad", "");
			templateProcesandoConfirmacion=vposPresidents.getString("template-formularios", "templateProcesandoConfirmacion", "");
			rutaIconProcesandoConfirmacion=vposPresidents.getString("template-formularios", "rutaIconProcesandoConfirmacion", "");
			
		} catch (Exception e) {
			log.error(e.getMessage());
			// Any error while building the lists or reading values ends here, for example a
			// non-numeric cant (NumberFormatException) or an entry without a comma
			// (ArrayIndexOutOfBoundsException), and only its message is passed on.
			throw new VPosException(e.getMessage());
		}
	}
	
	public static ConfiguracionPresidents getInstance(String rutaCF) throws VposUniversalException {
		try {
			// Only the first successful call uses rutaCF; later calls return the existing instance
			// even if a different path is given.
			if (singleton == null)
				singleton = new ConfiguracionPresidents(rutaCF);
		} catch (VPosException e) {
			throw new VposUniversalException(e.getMessage());
		}
		return singleton;
	}
	
	public static ConfiguracionPresidents getInstance() throws VPosException {
		// Does not create the instance, so getInstance(String) or refresh must have succeeded
		// first.
		if (singleton == null)
			throw new VPosException("Cargue los archivos de configuraci\u00f3n antes de usarlos.");
		return singleton;
	}
		
	public void refresh() throws VPosException {
		try {
			// Because the old instance is dropped before construction, a failed reload leaves
			// singleton null and getInstance() throws until a later load succeeds.
			singleton = null;
			singleton = new ConfiguracionPresidents(rutaConf);
		} catch (VPosException e) {
			throw e;
		}
		try {
			// flush runs on the IniFile of the instance refresh was called on, not on the newly
			// built singleton.
			vposPresidents.flush();			
		} catch (VPosException e) {
			throw new VPosException(e.getMessage());
		}		
	}
	
	
	public Date getFechaVigenciaTipoMonedaVigencia() {
		return fechaVigenciaTipoMonedaVigencia;
	}

	public void setFechaVigenciaTipoMonedaVigencia(
			Date fechaVigenciaTipoMonedaVigencia) {
		this.fechaVigenciaTipoMonedaVigencia = fechaVigenciaTipoMonedaVigencia;
	}
	private void armarListaTipoIdent(){			
		String[] valores = null;
		// Each entry is split on commas into key and value, e.g. "A,B" gives key A and value B;
		// parts after the second are ignored and a repeated key replaces the earlier value but
		// keeps its first position.
		Vector temp = vposPresidents.getSection(SECCION_TIPO_IDENTIFICACION);
		listaTipoIdent.clear();
		Iterator it = temp.iterator(); 
		while(it.hasNext()){
			valores = ((String)it.next()).split(",");
			listaTipoIdent.put(valores[0], valores[1]);
		}
	
	}

	public  Map<String,String> getListaTipoIdent() {
		return listaTipoIdent;
	}
	private void armarListaMonedas(){
		String valor="";
		// cant gives the count N of numbered keys tipoMoneda1 to tipoMonedaN, default 0 meaning
		// none; a missing numbered key yields "", whose split has one element, so tokens[1]
		// throws.
		int cant=Integer.parseInt(vposPresidents.getString(SECCION_TIPO_MONEDA, "cant", "0"));
		for(int i=0;i<cant;i++){
			 valor=vposPresidents.getString(SECCION_TIPO_MONEDA, "tipoMoneda"+(i+1), "");
			 String [] tokens= valor.split(",");
			 listaTipoMoneda.put(tokens[0],tokens[1]);
			
		}
	}
	
	private void armarListaProductos(){
		String valor="";
		// Same numbered-key scheme as armarListaMonedas, using tipoProducto1 to tipoProductoN.
		int cant=Integer.parseInt(vposPresidents.getString(SECCION_TIPO_PRODUCTO, "cant", "0"));
		for(int i=0;i<cant;i++){
			 valor=vposPresidents.getString(SECCION_TIPO_PRODUCTO, "tipoProducto"+(i+1), "");
			 String [] tokens= valor.split(",");
			 listaTipoProducto.put(tokens[0],tokens[1]);
			
		}
		
		
	}
	/**
	 * Returns keys and values as two joined strings in map order; for K1=V1, K2=V2 the loop builds
	 * "K1 ,K2 ," and "V1,V2,", and trimming one character leaves "K1 ,K2 " and "V1,V2". An empty
	 * map gives two empty strings.
	 */
	public String [] getListaMonedas(){
		String [] valores= new String[2];
		valores[0]="";
		valores[1]="";
		Iterator it=listaTipoMoneda.keySet().iterator();
		while(it.hasNext()){
			 String key=(String)it.next();
			 valores[0]=valores[0]+key+" ,";
			 valores[1]=valores[1]+listaTipoMoneda.get(key)+",";
		}
		//Borra la ultima coma
		if(!listaTipoMoneda.isEmpty()){
			valores[0]=valores[0].substring(0,valores[0].length()-1);
			valores[1]=valores[1].substring(0,valores[1].length()-1);
		}
		 return valores;
	}
	
	/**
	 * Same format and trimming as getListaMonedas, applied to the product map.
	 */
	public String [] getListaProductos(){
		String [] valores= new String[2];
		valores[0]="";
		valores[1]="";
		Iterator it=listaTipoProducto.keySet().iterator();
		while(it.hasNext()){
			 String key=(String)it.next();
			 valores[0]=valores[0]+key+" ,";
			 valores[1]=valores[1]+listaTipoProducto.get(key)+",";
		}
		//Borra la ultima coma
		if(!listaTipoProducto.isEmpty()){
			valores[0]=valores[0].substring(0,valores[0].length()-1);
			valores[1]=valores[1].substring(0,valores[1].length()-1);
		}
		 return valores;
	}
	/**
	 * Returns the map itself, so changes made by a caller change this instance's data.
	 */
	public  Map<String,String> getListaTipoMoneda() {
		return listaTipoMoneda;
	}

	public String getSECCION_TIPO_PRODUCTO() {
		return SECCION_TIPO_PRODUCTO;
	}

	public void setSECCION_TIPO_PRODUCTO(String sECCION_TIPO_PRODUCTO) {
		SECCION_TIPO_PRODUCTO = sECCION_TIPO_PRODUCTO;
	}

	public Map<String, String> getListaTipoProducto() {
		return listaTipoProducto;
	}

	public void setListaTipoProducto(Map<String, String> listaTipoProducto) {
		this.listaTipoProducto = listaTipoProducto;
	}
	
	/**
	 * Reads the template from section vouchers-textos on each call, passing "" as the default.
	 */
	public String getVoucherManual(boolean voucherAprobada){
		String voucher="";
		if(voucherAprobada){
			voucher= vposPresidents.getString("vouchers-textos", "templateVoucherAprobada", "");
		} else {
			voucher= vposPresidents.getString("vouchers-textos", "templateVoucherRechazada", "");
		}
		
		return voucher;
	}

}
