/*
 * Loads the Petro point-of-sale settings from vpospetro.ini under a configuration directory and
 * keeps them in one shared instance created by getInstance(String). After that, getInstance()
 * returns the instance, or fails if nothing was loaded yet. The constructor opens the ini file,
 * fills the lookup maps for currencies, cryptocurrencies, identification types and phone area
 * codes, and copies timer values and form templates into static fields that other classes read
 * directly. Static decimal formats for crypto amounts are built from the thousands separator that
 * ConfiguracionVP reports. refresh and setListaCriptomonedas re-read or rewrite the cryptocurrency
 * list and its update timestamp through the same IniFile object.
 */
package ve.com.megasoft.petro.conf;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.IniFile;

public class ConfiguracionPetro {
	private static final Logger log = LogManager.getLogger(ConfiguracionPetro.class); // Log
	
    public static final int ORIGEN_COMPRA = 172;
    public static final int ORIGEN_VUELTO = 173;
    public static final int ORIGEN_COMPRA_OLBVPos = 1721;
    public static final int ORIGEN_PAGO_OLBVPos = 1722;
    
    private static final NumberFormat formatter = new DecimalFormat("0000");
    
    // Modo de Captura del monto
    public static int modoCaptura = 2;

	private static ConfiguracionPetro singleton = null;
	private static String rutaConf ;
	private IniFile vpospetro;	
	
	private Date fechaVigenciaTipoMonedaVigencia= null;
	private String SECCION_TIPO_MONEDA = "tipoMoneda";
	/**
	 * Insertion-ordered, so getListaMonedas lists currencies in the order tipoMoneda1, tipoMoneda2
	 * and so on appear in the ini file.
	 */
	private Map<String, String> listaTipoMoneda = new LinkedHashMap<String, String>();	
	private String SECCION_TIPO_CRIPTO = "tipoCriptomoneda";
	private Map<String, String> listaTipoCriptomoneda = new LinkedHashMap<String, String>();	
	/**
	 * Static, unlike the other lists, so getListaTipoIdentificacion can read it without an
	 * instance. codigoTipoIdentificacion below holds the same pairs reversed, from description to
	 * code.
	 */
	private static Map<String, String> listaTipoIdentificacion = new LinkedHashMap<String, String>();	
	private Map<String, String> codigoTipoIdentificacion = new LinkedHashMap<String, String>();
	private String[] listaAreaTelf = null;
	
	// Configuraciones Override
	public static int timerTransacripcion;
	public static int timerEsperaWallet;
	public static int repeticionEsperaWallet;
	public static int timerEsperaRespuesta;
	public static int repeticionEsperaRespuesta;
	public static String rutaIconProcesandoConfirmacion;
	public static String templateMostrarQR = "";
	public static String templateTimerInactividad = "";
	public static String templateProcesandoConfirmacion = "";
	
	private static DecimalFormat formatoMontoCripto;
	private static DecimalFormat formatoNumericoCripto;
	public static String fechaActualizacion = "";
	
	/*** M E T O D O S ***/
	public ConfiguracionPetro(String rutaConfEntry) throws VposUniversalException {
		rutaConf = rutaConfEntry;
		
        try
        {
            // rutaConf is joined to the file name with no separator, so the caller's path must
            // already end with one. A load failure is printed and rethrown as
            // VposUniversalException with the same message.
            vpospetro = new IniFile(rutaConf + "vpospetro.ini");	
        }catch(VPosException e)
        {
        	e.printStackTrace();
        	throw new VposUniversalException(e.getMessage());
        }
		
        try
        {
			// Exceptions from armarListaMonedas or armarListaCriptomonedas, such as a non-numeric
			// count or a malformed entry, are caught below and turned into a
			// VposUniversalException carrying only the message.
			armarListaTipoIdentificacion(); 
			armarListaAreaTelf();
    		armarListaMonedas();
    		armarListaCriptomonedas();
			fechaActualizacion();
			
			// Configuraciones override
			timerTransacripcion = vpospetro.getInt("timerInactividadTransaccion", "timerTransacripcion", 0)*1000;    			
			timerEsperaWallet = vpospetro.getInt("timerInactividadTransaccion", "timerEsperaWallet", 0)*60000;
			repeticionEsperaWallet = vpospetro.getInt("timerInactividadTransaccion", "repeticionEsperaWallet", 0);
			timerEsperaRespuesta = vpospetro.getInt("timerInactividadTransaccion", "timerEsperaRespuesta", 0)*1000;
			repeticionEsperaRespuesta = vpospetro.getInt("timerInactividadTransaccion", "repeticionEsperaRespuesta", 0);
			templateTimerInactividad = vpospetro.getString("template-formularios", "templateTimerInactividadWallet", "");
			templateMostrarQR = vpospetro.getString("template-formularios", "templateMostrarQR", "");
			templateProcesandoConfirmacion = vpospetro.getString("template-formularios", "templateProcesandoConfirmacion", "");
			rutaIconProcesandoConfirmacion = vpospetro.getString("template-formularios", "rutaIconProcesandoConfirmacion", "");
			
			// The mask drops digit grouping when the thousands separator is empty, and the locale
			// picks the symbols. With "," the en_US locale formats 1234.5 as 1,234.50000000.
			// Otherwise de_DE gives 1.234,50000000, or 1234,50000000 when the separator is empty.
			String mascara = "".equals(ConfiguracionVP.getMiles()) ? "##########0.00000000" : "##,###,###,##0.00000000";
			Locale loc = ",".equals(ConfiguracionVP.getMiles()) ? new Locale("en", "US") : new Locale("de", "DE");
			NumberFormat formato = NumberFormat.getNumberInstance(loc);
			formatoMontoCripto = (DecimalFormat) formato;    			
			formatoMontoCripto.applyPattern(mascara);
			
            // A fixed en_US format without grouping, so 1234.5 always becomes 1234.50000000
            // whatever the display separator is.
            mascara = "########0.00000000";
            formato = NumberFormat.getNumberInstance(new Locale ("en", "US"));
            formatoNumericoCripto = (DecimalFormat)formato;            
            formatoNumericoCripto.applyPattern(mascara);
		}
        catch(Exception e)
        {
        	throw new VposUniversalException(e.getMessage());
        }
	}
	
	/**
	 * Creates the instance only on the first call; later calls return it and ignore rutaConfEntry.
	 * A failed construction leaves singleton null, so the next call tries again.
	 */
	public static ConfiguracionPetro getInstance(String rutaConfEntry) throws VposUniversalException {
		try
		{
	        if ( singleton == null ) {
	            singleton = new ConfiguracionPetro(rutaConfEntry);
	        }
		}catch(VposUniversalException e)
		{
			throw e;
		}
        return singleton;
    }
		
	/**
	 * Before the first successful getInstance(String), this throws instead of returning null.
	 */
	public static ConfiguracionPetro getInstance() throws VPosException {
		if (null == singleton) {
			throw new VPosException("Cargue los archivos de configuración antes de usarlos.");
		}
        return singleton;
    }
	
	/**
	 * Re-reads only the cryptocurrency list and its update date from the IniFile object held since
	 * construction. The other lists and the timer fields keep their values.
	 */
	public void refresh() throws VposUniversalException {
		try
		{
			armarListaCriptomonedas();
			fechaActualizacion();
		}catch(Exception e)
		{
			throw new VposUniversalException(e.getMessage());
		}
	}
	
	public Date getFechaVigenciaTipoMonedaVigencia() {
		return fechaVigenciaTipoMonedaVigencia;
	}

	public void setFechaVigenciaTipoMonedaVigencia(Date fechaVigenciaTipoMonedaVigencia) {
		this.fechaVigenciaTipoMonedaVigencia = fechaVigenciaTipoMonedaVigencia;
	}

	private void armarListaMonedas(){
		String valor = "";
		// cant counts entries named tipoMoneda1..tipoMonedaN, each written as "key,value"; cant=2
		// reads tipoMoneda1 and tipoMoneda2. A non-numeric cant, or an entry without a comma,
		// throws here, and the constructor wraps the exception.
		int cant = Integer.parseInt(vpospetro.getString(SECCION_TIPO_MONEDA, "cant", "0"));
		
		for (int i=0 ; i < cant ; i++){
			valor = vpospetro.getString(SECCION_TIPO_MONEDA, "tipoMoneda"+(i+1), "");
			String[] tokens = valor.split(",");
			listaTipoMoneda.put(tokens[0], tokens[1]);
		}
	}
	
	private void armarListaAreaTelf(){
		String cod = "";
		int i = 0;
		try {
			cod = vpospetro.getString("areasTelefonos", "cdoAreaT", "");
			// An empty value splits into an array holding one empty string, not an empty array.
			listaAreaTelf = cod.split(",");
		} catch (Exception e) {
			log.error("---->" + i);
		}		
	}

	private void armarListaCriptomonedas(){
		// Entries are separated by ';' and key from value by ','. For example "A,x;B,y" yields
		// A->x and B->y. An empty value returns early and leaves the map as it was.
		String lista = vpospetro.getString(SECCION_TIPO_CRIPTO, "tipoCriptomoneda", "");
		if (lista.length() == 0) return;
		String[] valores = lista.split(";");
		String[] valor = null;
		for (int i = 0; i < valores.length; i++) {
			valor = valores[i].split(",");
			listaTipoCriptomoneda.put(valor[0], valor[1]);			
		} 
	}
	
	private void fechaActualizacion(){
		fechaActualizacion = vpospetro.getString(SECCION_TIPO_CRIPTO, "fechaActualizacion", "");
	}
		
	public String[] getListaMonedas() {
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		Iterator it = listaTipoMoneda.keySet().iterator();
		while(it.hasNext()){
			String key = (String)it.next();
	        // Keys are joined with " ," and values with ",", then the last character is cut. Keys
	        // A,B give "A ,B " and values x,y give "x,y".
	        valores[0] = valores[0]+key+" ,";
	        valores[1] = valores[1]+listaTipoMoneda.get(key)+",";
		}
		valores[0] = valores[0].substring(0,valores[0].length()-1);
		valores[1] = valores[1].substring(0,valores[1].length()-1);
		return valores;
	}
	
	public Map<String, String> getListaTipoMoneda() {
		return listaTipoMoneda;
	}
	
	public String[] getListaAreaTelf() {
		return listaAreaTelf;
	}
	
	public String[] getListaCriptomonedas() {
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		Iterator it = listaTipoCriptomoneda.keySet().iterator();
		while(it.hasNext()){
			String key = (String)it.next();
	        valores[0] = valores[0]+key+" ,";
	        valores[1] = valores[1]+listaTipoCriptomoneda.get(key)+",";
		}
		// Trimming is skipped when the map is empty, so both strings stay empty.
		if (!listaTipoCriptomoneda.isEmpty()) {
			valores[0] = valores[0].substring(0,valores[0].length()-1);
			valores[1] = valores[1].substring(0,valores[1].length()-1);
		}
		return valores;
	}
	
	private void armarListaTipoIdentificacion(){
		String cod = "";
		String valor = "";
		int i = 0;
		try {
			cod = vpospetro.getString("tipoIdentificacion", "codTipoI", "");
			valor = vpospetro.getString("tipoIdentificacion", "descTipoI", "");
			// codTipoI and descTipoI are parallel comma lists matched by position, and the loop
			// runs over the codes. If descTipoI is shorter, the index overflow is caught, the
			// pairs already read stay, and the failing index is logged. Codes A,B,C with
			// descriptions uno,dos load two pairs and log 2.
			String[] tokensCod = cod.split(",");
			String[] tokensDesc = valor.split(",");
			
			for (i=0 ; i < tokensCod.length ; i++){
				listaTipoIdentificacion.put(tokensCod[i], tokensDesc[i]);
				codigoTipoIdentificacion.put(tokensDesc[i], tokensCod[i]);
			}
		} catch (Exception e) {
			log.error("---->" + i);
		}
		
	}
	
	/**
	 * Takes entries written as key=value separated by ';' and stores them in the ini's key,value
	 * form, so "A=x;B=y" is saved as "A,x;B,y".
	 */
	public void setListaCriptomonedas(String lista) throws VPosException {
		//********************************************************
        // Preparando el contenido con el formato a guardar en el fichero
	    //********************************************************
        lista = lista.replace('=', ',');
        // Fin Preparando el contenido

        vpospetro.setString(SECCION_TIPO_CRIPTO, "tipoCriptomoneda", lista);
        
		// The update stamp is the current local time as dd/MM/yyyy HH:mm. Both values are set
		// before flush so they are written together, and the map is then rebuilt from the stored
		// list.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		
		Calendar calFile = Calendar.getInstance();
		String fechaIni = sdf.format(calFile.getTime());
		
		vpospetro.setString(SECCION_TIPO_CRIPTO, "fechaActualizacion", fechaIni);
		fechaActualizacion = fechaIni;
		vpospetro.flush();
		armarListaCriptomonedas();        
	}
	
	/**
	 * Picks the approved or declined voucher template from vouchers-textos, with "" passed as the
	 * fallback.
	 */
	public String getVoucherManual(boolean voucherAprobada){
		String voucher = "";
		
		if (voucherAprobada)
			voucher = vpospetro.getString("vouchers-textos", "templateVoucherAprobada", "");
		else
			voucher = vpospetro.getString("vouchers-textos", "templateVoucherRechazada", "");
		
		return voucher;
	}

	/**
	 * Returns the map itself, so changes made by a caller are also seen by getListaCriptomonedas.
	 */
	public Map<String, String> getListaTipoCriptomoneda() {
		return listaTipoCriptomoneda;
	}
	
	public static DecimalFormat getFormatoMontoCripto() {
		return formatoMontoCripto;
	}

	public static DecimalFormat getFormatoNumericoCripto() {
		return formatoNumericoCripto;
	}	
	
	public static Map<String, String> getListaTipoIdentificacion() {
		return listaTipoIdentificacion;
	}
	
	/**
	 * Reverse lookup from a description to its code; Map.get gives null for an unknown
	 * description.
	 */
	public String getCodigoTipoIdentificacion(String valor) {
		return codigoTipoIdentificacion.get(valor);
	}
}
