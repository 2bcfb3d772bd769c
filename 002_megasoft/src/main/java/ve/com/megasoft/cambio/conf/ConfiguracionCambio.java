/*
 * Loads the exchange and change-payment settings from two INI files in one configuration folder
 * and keeps them as a single shared instance. The first getInstance(String) call runs the
 * constructor, which reads both files and fills lookup maps for ID types, bank codes,
 * phone-payment banks, currencies and account types; after that, getInstance() hands out the same
 * object and refresh() rebuilds it from the same folder. Most lookups come in pairs: one map goes
 * from code to description and a reverse map goes from description to code. The currency, ID-type
 * list and account-type maps are static, so every instance shares them and each rebuild clears
 * them first.
 */
package ve.com.megasoft.cambio.conf;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.IniFile;

public class ConfiguracionCambio {
	
	private static final Logger log = LogManager.getLogger(ConfiguracionCambio.class);	
	
	public static final int modoVPos =2; // VPOS
	public static final int modoPayment =4; // Pasarela
	

	public static final String CARD_NAME_PAGO_MOVIL_VUELTO = "PAGOMOVIL";
	public static final String CARD_NAME_PETRO_VUELTO = "PETRO";
	public static final String CARD_NAME_PETROQPON_VUELTO = "PETROQPON";
	public static final String CARD_NAME_VUELTO_PRIVADO = "PRIVADO";

	public static final int TRANS_CODE_PAGO_MOVIL_VUELTO = 134;
	public static final int TRANS_CODE_PAGO_MOVIL_VUELTO_PRIVADO = 150;
	//codigos de tipo de transaccion de los procesadores
	public static final int TRANS_CODE_PAGO_MOVIL_VUELTO_PETRO = 150;
	public static final int TRANS_CODE_CAMBIO_PETROQPON = 167;
	public static final int TRANS_CODE_ANUL = 161;
	//tipo de txn de las transacciones internas para vuelto
	public static final String TIPO_TXN_PAGO_MOVIL_VUELTO = "48";
	public static final String TIPO_TXN_PAGO_MOVIL_VUELTO_PRIVADO = "50";
	public static final String TIPO_TXN_CAMBIO_PETROQPON = "55";
	
	//Origenes de control de transacciones
	public static final int ORIGEN_COMPRA =0X8d;
	public static final int ORIGEN_VUELTO =0X8e;
	public static final int ORIGEN_VUELTO_PRIVADO = 0X8f;
	
	public static final int ORIGEN_COMPRA_OLBVPos =1721;
	public static final int ORIGEN_PAGO_OLBVPos =1722;
	
	
	//SINGLETON	
	private static ConfiguracionCambio singleton = null;
	/**
	 * Static so that refresh() can rebuild from the folder given on the first load; the file names
	 * are appended directly, so the value must already end with a path separator.
	 */
	private static transient String rutaConf;

	private IniFile vposo2d;

	private  IniFile vpospetro;


	//1ros tipos identificacion
	private static Map<String,String> listaTipoIdentificacion= new LinkedHashMap<String,String>();
	private Map<String,String> codigoTipoIdentificacion= new LinkedHashMap<String,String>();
	private String [] listaAreaTelf= null;
	//listas de codigos bancos para c2p
	private String SECCION_BANCO_C2P = "acqcodec2p";
	private Map<String,String> bancoAcqcodec2p= new LinkedHashMap<String,String>();
	private Map<String,String> codigoAcqcodec2p= new LinkedHashMap<String,String>();
	//listas de codigos bancos para p2c
	private String SECCION_BANCO_P2C = "acqcodeP2C";
	private Map<String,String> bancoAcqcodep2c= new LinkedHashMap<String,String>();
	private Map<String,String> codigoAcqcodep2c= new LinkedHashMap<String,String>();

	//Para TLF
	private String SECCION_TELF_P2C = "acqcodeTlfp2c";
	private Map<String,String> ciTlf= new LinkedHashMap<String,String>();
	private Map<String,String> acqcodeBcoTlf= new LinkedHashMap<String,String>();
	private Map<String,String> codigoBcoTlf= new LinkedHashMap<String,String>();
	//listas de codigos bancos para vuelto privado
	private String SECCION_BANCO_VUELTO_PRIVADO = "acqcodevueltoprivado";
	private Map<String,String> bancoAcqcodeVueltoPrivado= new LinkedHashMap<String,String>();
	private Map<String,String> codigoAcqcodeVueltoPrivado= new LinkedHashMap<String,String>();
	

	//listas de tipoCuentavueltoprivado
	private static Map<String,Integer> tipoCuentaVueltoPrivado= new LinkedHashMap<String,Integer>();
	//listas de Moneda
	private static Map<String,String> tipoMonedaO2D= new LinkedHashMap<String,String>();
	private static Map<String,String> tipoMonedaPrivado= new LinkedHashMap<String,String>();
	
	private static Map<String,String> codigoMonedaO2D= new LinkedHashMap<String,String>();
	private static Map<String,String> codigoMonedaPrivado= new LinkedHashMap<String,String>();

	/**
	 * Milliseconds: the constructor multiplies the INI "limite" seconds by 1000, so 30 becomes
	 * 30000, and a missing key gives 0.
	 */
	public static int timerEsperaOrigen2Destino;
	
	/**
	 * True only when [monedaP2CVuelto] active is exactly 1; any other value or a missing key
	 * leaves it false.
	 */
	private static boolean monedaCambioP2C;
	
	
	/**
	 * Private so that instances come only from getInstance(String) or refresh(). A failure to open
	 * either file, or any exception thrown while building the lists, is rethrown as
	 * VposUniversalException with the original message.
	 */
	private ConfiguracionCambio(String rutaConfEntry) throws VposUniversalException {
		rutaConf=rutaConfEntry;
		try {
			vposo2d = new IniFile(rutaConf + "vposo2d.ini");
		} catch (VPosException e) {
			e.printStackTrace();
			throw new VposUniversalException(e.getMessage());
		}
		
		//archivo de configuracion de petro
		try {
			vpospetro = new IniFile(rutaConf + "vpospetro.ini");
		} catch (VPosException e) {
			e.printStackTrace();
			throw new VposUniversalException(e.getMessage());
		}
		
		try{
			///// Inicializa parametros de configuracion global
			timerEsperaOrigen2Destino=vposo2d.getInt("timerInactividadTransaccion", "limite", 0)*1000;
			
			// The static maps outlive each instance, so they must be emptied before reloading;
			// otherwise entries removed from the INI would survive a refresh. The instance maps
			// start empty on each new object.
			listaTipoIdentificacion.clear();
			tipoCuentaVueltoPrivado.clear();
			tipoMonedaO2D.clear();
			tipoMonedaPrivado.clear();
			codigoMonedaO2D.clear();
			codigoMonedaPrivado.clear();
			
			// Bank-list, ID-type and area-code errors are caught and logged inside their own
			// methods. The phone-bank and CI-phone builders have no catch, so a malformed entry
			// there aborts the whole load.
			armarListaTipoIdentificacion();
			armarListaBancoO2D(SECCION_BANCO_C2P);
			armarListaBancoO2D(SECCION_BANCO_P2C);
			armarListaBancoO2D(SECCION_BANCO_VUELTO_PRIVADO);
			armarListaAreaTelf();
			armarListBcoTlf();
			armarListCiTlf();
			
			//carga tipo de moneda
			String[] tipoMonedaO2DAux = vposo2d.getString("parmO2DVuelto", "tipoMonedaO2D", "").split(",");
			String[] tipoMonedaO2DValor = vposo2d.getString("parmO2DVuelto", "tipoMonedaO2DValor", "").split(",");
			
			for (int i = 0; i < tipoMonedaO2DAux.length; i++) {
				tipoMonedaO2D.put(tipoMonedaO2DAux[i].trim(), tipoMonedaO2DValor[i].trim());
				codigoMonedaO2D.put(tipoMonedaO2DValor[i].trim(), tipoMonedaO2DAux[i].trim());
			}
			
			monedaCambioP2C=vposo2d.getInt("monedaP2CVuelto", "active", 0)==1;
			//carga tipo de moneda privado
			String[] tipoMonedaPrivadoAux = vposo2d.getString("parmPrivadoVuelto", "tipoMonedaPrivado", "").split(",");
			String[] tipoMonedaPrivadoValor = vposo2d.getString("parmPrivadoVuelto", "tipoMonedaPrivadoValor", "").split(",");
			
			for (int i = 0; i < tipoMonedaPrivadoAux.length; i++) {
				tipoMonedaPrivado.put(tipoMonedaPrivadoAux[i].trim(), tipoMonedaPrivadoValor[i].trim());
				codigoMonedaPrivado.put(tipoMonedaPrivadoValor[i].trim(), tipoMonedaPrivadoAux[i].trim());
			}
			//cargar tipo de cuentas para vuelto privado
			String[] tipoCtaVueltoPrivadoAux = vposo2d.getString("parmCtaVueltoPrivado", "tipoCuentaVueltoPrivado", "").split(",");
			String[] tipoCtaVueltoPrivadoValor = vposo2d.getString("parmCtaVueltoPrivado", "tipoCuentaVueltoPrivadoValor", "").split(",");
			
			for (int i = 0; i < tipoCtaVueltoPrivadoAux.length; i++) {
				// Blank keys are skipped here because Integer.parseInt would throw on an empty
				// value. A non-numeric value still fails the whole constructor.
				if (tipoCtaVueltoPrivadoAux[i].trim().isEmpty()) continue;
				tipoCuentaVueltoPrivado.put(tipoCtaVueltoPrivadoAux[i].trim(), Integer.parseInt(tipoCtaVueltoPrivadoValor[i].trim()));
			}

		}
		catch(Exception e){
			e.printStackTrace();
			throw new VposUniversalException(e.getMessage());
		}
	}
	
	/**
	 * The path is used only on the first successful call; later calls return the existing instance
	 * and ignore a different rutaConfEntry. The check is not synchronized.
	 */
	public static ConfiguracionCambio getInstance(String rutaConfEntry) throws VposUniversalException {
		try{
			  if (singleton==null){
				  singleton=new ConfiguracionCambio(rutaConfEntry);
			  }
		}catch(VposUniversalException e)
		{
			throw e;
		}
		
		return singleton;
	}	
	
	/**
	 * For callers that run after the configuration has been loaded; it fails instead of loading
	 * defaults.
	 */
	public static ConfiguracionCambio getInstance() throws VposUniversalException {
			  if (singleton==null){
				  throw new VposUniversalException("Cargue los archivos de configuración antes de usarlos.");
			  }
		return singleton;
	}
	
	
	/**
	 * Metodo para actualizar configuracion sin reiniciar servicios
	 * @throws VposUniversalException
	 */
	public void refresh() throws VposUniversalException{
		try{
			singleton=null;
			singleton=new ConfiguracionCambio(rutaConf);
		}catch(VposUniversalException e)
		{
			throw e;
		}
		
		//borra los datos actualizados sin necesidad de reiniciar	
		try {
			vposo2d.flush();
		} catch (VPosException e) {
			throw new VposUniversalException(e.getMessage());
		}
		
	}//refresh
	

	/**
	 * Builds codTipoI[i] -> descTipoI[i] in the static map and the reverse in the instance map,
	 * with values untrimmed. If descTipoI is shorter, the exception is caught, the failing index
	 * is logged, and the pairs added before it are kept.
	 */
	private void armarListaTipoIdentificacion() {
		
		String cod = "";
		String valor = "";
		String[] tokensCod;
		String[] tokensDesc;
		int i = 0;
		try {
			
			cod = vposo2d.getString("tipoIdentificacion", "codTipoI", "");
			valor = vposo2d.getString("tipoIdentificacion", "descTipoI", "");
			
			tokensCod = cod.split(",");
			tokensDesc = valor.split(",");
			for (i = 0;i< tokensCod.length; i++){
				listaTipoIdentificacion.put(tokensCod[i], tokensDesc[i]);
				codigoTipoIdentificacion.put(tokensDesc[i], tokensCod[i]);
			}
			
		} catch (Exception e) {
			log.error("---->"+ i );
		}
	}
	
	/**
	 * Keeps the raw comma-split array in file order; an empty setting yields a one-element array.
	 */
	private void armarListaAreaTelf() {
		
		String cod = "";
		int i = 0;
		try {
			
			cod = vposo2d.getString("areasTelefonos", "cdoAreaT", "");
			listaAreaTelf = cod.split(",");
			
			
		} catch (Exception e) {
			log.error("---->"+ i );
		}
	}


	/**
	 * Reads entries named section + 1..cant, for example acqcodec2p1 and acqcodec2p2, each written
	 * as "indicador,descripcion", and stores both directions in the maps of the matching section.
	 * A non-numeric "cant" throws before the try and fails the constructor. An entry without a
	 * comma stops the loop at that index, and the entries before it are kept.
	 */
	private void armarListaBancoO2D(String seccion) { 
		String valor = "";
		String descripcionAcq = "";
		String indicador = "";
		int cant =0;
		int i= 0;
		
		// Parsed from the string rather than with getInt, so surrounding spaces or a non-number
		// raise NumberFormatException.
		cant = Integer.parseInt(vposo2d.getString(seccion, "cant", "0"));
		try {
			for (i = 0; i<cant; i++){
				valor=vposo2d.getString(seccion, seccion + (i+1), "");
				String[] tokens = valor.split(",");
				indicador = tokens[0];
				descripcionAcq = tokens[1];
				if (seccion.equals(SECCION_BANCO_C2P)) {
					bancoAcqcodec2p.put( indicador,descripcionAcq);
					codigoAcqcodec2p.put(descripcionAcq, indicador);
				}
				else if (seccion.equals(SECCION_BANCO_P2C)) {
					bancoAcqcodep2c.put(indicador, descripcionAcq);
					codigoAcqcodep2c.put(descripcionAcq, indicador);
				}
				else if (seccion.equals(SECCION_BANCO_VUELTO_PRIVADO)) {
					bancoAcqcodeVueltoPrivado.put(indicador, descripcionAcq);
					codigoAcqcodeVueltoPrivado.put(descripcionAcq, indicador);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("---->"+ i );
		}
	}

	/**
	 * Same entry format as armarListaBancoO2D, but without a try: an entry with no comma
	 * propagates ArrayIndexOutOfBoundsException out of the constructor.
	 */
	private void armarListBcoTlf() {
	String valor = "";
	String descripcionAcq = "";
	String indicador = "";
	int cant =0;
	
	cant = Integer.parseInt(vposo2d.getString(SECCION_TELF_P2C, "cant", "0"));
	
		for (int i = 0; i<cant; i++){
			valor=vposo2d.getString(SECCION_TELF_P2C, "acqcodeTlfp2c" + (i+1), "");
			String[] tokens = valor.split(",");
			indicador = tokens[0];
			descripcionAcq = tokens[1];
			acqcodeBcoTlf.put(indicador, descripcionAcq);
			codigoBcoTlf.put(descripcionAcq, indicador);
		}
	}

	/**
	 * Reads from vpospetro.ini rather than vposo2d.ini and builds only the forward map; there is
	 * no reverse lookup for ciTlf. A malformed entry aborts the load.
	 */
	private void armarListCiTlf() {
		String valor = "";
		String descripcionAcq = "";
		String indicador = "";
		int cant =0;
		
		cant = Integer.parseInt(vpospetro.getString("CiTlfQpon", "cant", "0"));
		
			for (int i = 0; i<cant; i++){
				valor=vpospetro.getString("CiTlfQpon", "CiTlfQpon" + (i+1), "");
				String[] tokens = valor.split(",");
				indicador = tokens[0];
				descripcionAcq = tokens[1];
				ciTlf.put( indicador,descripcionAcq);
			}		
	
	}

	
	/**
	 * voucherAprobada takes precedence: compra only chooses between the two rejection templates
	 * when the transaction was not approved. A missing key returns "".
	 */
	public String getVoucherManual(boolean voucherAprobada, boolean compra) {
		
		String voucher = "";		
		/**
		 * Voucher manual de la transaccion aprobada
		 * */
		if(voucherAprobada) {
			voucher = vposo2d.getString("vouchers-textos", "templateVoucherAprobada", "");
		}else if (compra) {
			voucher = vposo2d.getString("vouchers-textos", "templateVoucherRechazada", "");
		}else {
			voucher = vposo2d.getString("vouchers-textos", "templateVoucherRechazadaAnulada", "");
		}
		return voucher;
	}//getVoucherManual
	
	
	
	/**
	 * The case labels are the numeric forms of the TIPO_TXN_* strings, so callers must pass
	 * Integer.parseInt of those codes. Any other value returns "".
	 */
	public String getVoucherAdviceCambio(int trx)  {
		String voucher = "";

		/**
		 * Voucher cuando se pierde la comunicacion con destino	
		 * */
		switch (trx) {
		case 48: // TIPO_TXN_PAGO_MOVIL_VUELTO
			voucher = vposo2d.getString("vouchers-textos", "templateVoucherCambioAdvice", "");
			break;

		case 50: // TIPO_TXN_PAGO_MOVIL_VUELTO_PRIVADO
			voucher = vposo2d.getString("vouchers-textos", "templateVoucherCambioPetroAdvice", "");
			break;

		case 55: // TIPO_TXN_CAMBIO_PETROQPON
			voucher = vposo2d.getString("vouchers-textos", "templateVoucherCambioQponAdvice", "");
			break;

		default:
			
			break;
		}
		
		return voucher;
	}//getVoucherAdviceCambio
	
	
	public static boolean getMonedaCambioP2C() {
		return monedaCambioP2C;
	}

	

	
	/**
	 * Returns the live static map, so changes made by the caller affect every instance and are
	 * wiped by the next load.
	 */
	public static Map<String, String> getListaTipoIdentificacion() {
		return listaTipoIdentificacion;
	}


	/**Retornar el codigo de CI a partir del nombre
	 * 
	 * @param valor
	 * @return
	 */
	public String getCodigoTipoIdentificacion(String valor) {
		return codigoTipoIdentificacion.get(valor);
	}



	public String[] getListaAreaTelf() {
		return listaAreaTelf;
	}
	
	/**Obtener tamaño del listado de bancos para el pago por TLF
	 * 
	 * @return
	 */
	public int getBancoAcqcodec2pSize() {
		if (bancoAcqcodec2p == null)
			return 0;
		return bancoAcqcodec2p.size();
	}

/*
 * Obtener un banco con respecto al codigo entregado
 */
	public String getBancoAcqcodec2p(String codigo) {
		// Returns the sentinel "NO REGISTRADO" for a missing map or an unknown code. Callers can
		// therefore test for that text instead of null, unlike the getCodigo* reverse lookups.
		if (bancoAcqcodec2p == null) return "NO REGISTRADO";
				
		if(!bancoAcqcodec2p.containsKey(codigo))
			return "NO REGISTRADO";
		return bancoAcqcodec2p.get(codigo);
	}

	/**Obtener un listado de string con los codigos y nombre de bancos desde el properties
	 * 
	 * @return
	 */
	public String[] getBancoAcqcodec2p() {
		String[] valores = new String[2];
		valores[0]="";
		valores[1]="";
		
		// Unlike the size and lookup methods, this loop has no null check, so it relies on the map
		// never having been replaced with null.
		for(Iterator<String> it = bancoAcqcodec2p.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			
			valores[0] += key + ","; 
			valores[1] += bancoAcqcodec2p.get(key)+ ",";
			
		}
		
		return valores;
	}

	/**Obtener tamaño del listado de bancos para el pago
	 * 
	 * @return
	 */
	public int getBancoAcqcodep2cSize() {
		if (bancoAcqcodep2c == null)
			return 0;
		return bancoAcqcodep2c.size();
	}
	
	/**
	 * Obtiene un banco del properties a partir del codigo
	 * @param codigo
	 * @return
	 */
	public String getBancoAcqcodep2c(String codigo) {
		if (bancoAcqcodep2c == null) return "NO REGISTRADO";
		
		if(!bancoAcqcodep2c.containsKey(codigo))
			return "NO REGISTRADO";
		return bancoAcqcodep2c.get(codigo);
	}

	
	/**Obtener un listado de string con los codigos y nombre de bancos desde el properties
	 * 
	 * @return
	 */
	public String[] getBancoAcqcodep2c() {
		String[] valores = new String[2];
		valores[0]="";
		valores[1]="";
		
		for(Iterator<String> it = bancoAcqcodep2c.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			
			valores[0] += key + ","; 
			valores[1] += bancoAcqcodep2c.get(key)+ ",";
		}
		
		return valores;
	}

	

	public int getListaBcoTlfSize() {
		if (acqcodeBcoTlf == null)
			return 0;
		return acqcodeBcoTlf.size();
	}
	
	/**
	 * Exposes the internal map directly, keyed by indicador in INI order; edits by the caller
	 * change this instance's data.
	 */
	public Map<String, String> getListaBcoTlf() {
		return acqcodeBcoTlf;
	}

	public int getListaCITlfSize() {
		if (ciTlf == null)
			return 0;
		return ciTlf.size();
	}
	
	public Map<String, String> getListaCITlf() {
		return ciTlf;
	}

	/**
	 * The currency getters return the shared static maps, which the next load clears and refills
	 * in place.
	 */
	public static Map<String, String> getTipoMonedaO2D() {
		return tipoMonedaO2D;
	}

	public static Map<String, String> getTipoMonedaPrivado() {
		return tipoMonedaPrivado;
	}

	public static Map<String, String> getCodigoMonedaO2D() {
		return codigoMonedaO2D;
	}

	public static Map<String, String> getCodigoMonedaPrivado() {
		return codigoMonedaPrivado;
	}

	/**
	 * The getCodigo* methods map a bank description back to its code and return null when the
	 * description was never loaded; if a description appears twice, the later entry wins.
	 */
	public String getCodigoAcqcodec2p(String valor) {
		return codigoAcqcodec2p.get(valor);
	}

	public String getCodigoAcqcodep2c(String valor) {
		return codigoAcqcodep2c.get(valor);
	}

	public String getCodigoBcoTlf(String valor) {
		return codigoBcoTlf.get(valor);
	}

	//cuentas pagos a privados

	public static Map<String, Integer> getTipoCuentaVueltoPrivado() {
		return tipoCuentaVueltoPrivado;
	}

	
	//vuelto privado
	public int getBancoAcqcodevueltoprivadoSize() {
		if (bancoAcqcodeVueltoPrivado == null)
			return 0;
		return bancoAcqcodeVueltoPrivado.size();
	}

	/**
	 * Same sentinel rule as getBancoAcqcodec2p(String). The null check matters here because
	 * setBancoAcqcodeVueltoPrivado can replace the map.
	 */
	public String getBancoAcqcodevueltoprivado(String codigo) {
		if (bancoAcqcodeVueltoPrivado == null) return "NO REGISTRADO";
				
		if(!bancoAcqcodeVueltoPrivado.containsKey(codigo))
			return "NO REGISTRADO";
		return bancoAcqcodeVueltoPrivado.get(codigo);
	}

	/**Obtener un listado de string con los codigos y nombre de bancos desde el properties
	 * 
	 * @return
	 */
	public String[] getBancoAcqcodevueltoprivado() {
		String[] valores = new String[2];
		valores[0]="";
		valores[1]="";
		
		for(Iterator<String> it = bancoAcqcodeVueltoPrivado.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			
			valores[0] += key + ","; 
			valores[1] += bancoAcqcodeVueltoPrivado.get(key)+ ",";
			
		}
		
		return valores;
	}

	//para vuelto privado
	
	public Map<String, String> getBancoAcqcodeVueltoPrivado() {
		return bancoAcqcodeVueltoPrivado;
	}

	/**
	 * The setters replace only this instance's maps; forward and reverse maps are set separately,
	 * so the caller must keep them consistent. A later refresh() discards both.
	 */
	public void setBancoAcqcodeVueltoPrivado(Map<String, String> bancoAcqcodeVueltoPrivado) {
		this.bancoAcqcodeVueltoPrivado = bancoAcqcodeVueltoPrivado;
	}

	public Map<String, String> getCodigoAcqcodeVueltoPrivado() {
		return codigoAcqcodeVueltoPrivado;
	}

	public void setCodigoAcqcodeVueltoPrivado(Map<String, String> codigoAcqcodeVueltoPrivado) {
		this.codigoAcqcodeVueltoPrivado = codigoAcqcodeVueltoPrivado;
	}

	
	
}
