/*
 * Reads vposcripto.ini from a configuration directory once and keeps the result as a process-wide
 * singleton. The stored data covers the fiat currency map, the cryptocurrency map, the last-update
 * stamp, the inactivity timers, the form template names and two shared crypto-amount formats.
 * getInstance(String) must run first, because getInstance() only returns an existing object and
 * throws VPosException before then. Timers, templates and formats are static fields filled by the
 * constructor, so callers read them directly after loading. The crypto list can be replaced at
 * runtime through setListaCriptomonedas, which writes the file and rebuilds the map, or reloaded
 * from the file with refresh.
 */
package ve.com.megasoft.criptomonedas.conf;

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

public class ConfiguracionCripto
{
	private static final Logger	log						 			= LogManager.getLogger(ConfiguracionCripto.class);
	
    public static final int 	ORIGEN_COMPRA						= 172;
    public static final int 	ORIGEN_COMPRA_OLBVPos				= 1721;
    public static final int 	ORIGEN_PAGO_OLBVPos					= 1722;
    
	private static final NumberFormat formatter						= new DecimalFormat("0000");	
  
    private static ConfiguracionCripto singleton 						= null;
    /**
     * Overwritten by each constructor call. Callers pass a directory ending in a separator, since
     * the file name is appended to it directly.
     */
    private static String rutaConf;                 //Ruta donde esta ubicado el archivo de configuracion
    private IniFile vposcripto;

    private Date fechaVigenciaTipoMonedaVigencia 						= null;
    
    private String SECCION_TIPO_MONEDA									= "tipoMoneda";
    private Map<String, String> listaTipoMoneda 						= new LinkedHashMap<String,String>();
    
    private String SECCION_TIPO_CRIPTO									= "tipoCriptomoneda";
    private Map<String, String> listaTipoCriptomoneda 					= new LinkedHashMap<String,String>();
    
    /**
     * The constructor converts these timers to milliseconds. The repetition counts are kept as
     * read.
     */
    public static int 			timerTransacripcion						= 0;
    public static int 			timerEsperaWallet						= 0;
    public static int 			repeticionEsperaWallet					= 0;
    public static int 			timerEsperaRespuesta					= 0;
    public static int 			repeticionEsperaRespuesta				= 0;
    public static String 		rutaIconProcesandoConfirmacion;
    
  //inicio templetes  
    public static String 		templateMostrarQR						= "";
    public static String		templateTimerInactividad				= "";
    public static String		templateProcesandoConfirmacion			= "";   
    
    private static DecimalFormat formatoMontoCripto						= null;
    private static DecimalFormat formatoNumericoCripto					= null;
    
    public static String		fechaActualizacion						= "";

    /**
     * Opens the ini file, then fills the maps, the update stamp, the timers, the templates and the
     * formats, in that order. Any failure is rethrown as VposUniversalException carrying only the
     * original message.
     */
    public ConfiguracionCripto(String rutaConfEntry)throws VposUniversalException
    {
        rutaConf = rutaConfEntry;
        try
		{     
            vposcripto = new IniFile(rutaConf+"vposcripto.ini"); 
        } catch (VPosException e)
		{
			e.printStackTrace();
			throw new VposUniversalException(e.getMessage());
		}
        
    	try
		{
	        armarListaMonedas();
	        armarListaCriptomonedas();
	        fechaActualizacion();	        
	        
	        // Converts seconds to milliseconds, so 30 in the file becomes 30000.
	        timerTransacripcion = vposcripto.getInt("timerInactividadTransaccion", "timerTransacripcion", 0) * 1000;
	        // This value is in minutes, unlike the other timers, so 2 in the file becomes 120000
	        // ms.
	        timerEsperaWallet = vposcripto.getInt("timerInactividadTransaccion", "timerEsperaWallet", 0) * 60000;
	        repeticionEsperaWallet = vposcripto.getInt("timerInactividadTransaccion", "repeticionEsperaWallet", 0);
	        timerEsperaRespuesta = vposcripto.getInt("timerInactividadTransaccion", "timerEsperaRespuesta", 0) * 1000;
	        repeticionEsperaRespuesta = vposcripto.getInt("timerInactividadTransaccion", "repeticionEsperaRespuesta", 0);	        
	        templateTimerInactividad = vposcripto.getString("template-formularios", "templateTimerInactividadWallet", "");	        
	        templateMostrarQR = vposcripto.getString("template-formularios", "templateMostrarQR", "");	        
	        templateProcesandoConfirmacion = vposcripto.getString("template-formularios", "templateProcesandoConfirmacion", "");	        
	        rutaIconProcesandoConfirmacion = vposcripto.getString("template-formularios", "rutaIconProcesandoConfirmacion", "");
	        
	        // With an empty thousands mark, the pattern has no grouping. With any other mark, the
	        // pattern groups by three. Both patterns keep eight decimals.
	        String mascara = "".equals(ConfiguracionVP.getMiles()) ? "##########0.00000000" : "##,###,###,##0.00000000";
	        // Only "," selects US symbols, for example "1,234.50000000". Any other mark selects
	        // German symbols, with a dot for grouping and a comma for decimals, for example
	        // "1.234,50000000". applyPattern keeps the locale's symbols.
	        Locale loc = ",".equals(ConfiguracionVP.getMiles()) ? new Locale("en", "US") : new Locale("de", "DE");
	        NumberFormat formato = NumberFormat.getNumberInstance(loc);
	        formatoMontoCripto = (DecimalFormat) formato;
	        formatoMontoCripto.applyPattern(mascara); 
	        
	        // This format never groups and always uses US symbols, so 0.5 becomes "0.50000000",
	        // whatever the terminal's thousands mark is.
	        mascara = "########0.00000000";
	        formato = NumberFormat.getNumberInstance(new Locale("en", "US"));
	        formatoNumericoCripto = (DecimalFormat)formato;
		    formatoNumericoCripto.applyPattern(mascara);
	        
		} catch (Exception e)
		{
			throw new VposUniversalException(e.getMessage());
		}

    }
	
    /**
     * Builds the singleton on the first call only. Later calls return the same object and ignore
     * the path they are given.
     */
    public static ConfiguracionCripto getInstance(String rutaConfEntry)throws VposUniversalException
    {
    	try
		{
	    	if(singleton==null)
	    	{
	            singleton = new ConfiguracionCripto(rutaConfEntry);
	    	}
		} catch (VposUniversalException e)
		{
			throw e;
		}

        return singleton;
    }
    
    /**
     * Throws VPosException until getInstance(String) has loaded the configuration.
     */
    public static ConfiguracionCripto getInstance() throws VPosException
    {
    	if(singleton==null)
    		throw new VPosException("Cargue los archivos de configuración antes de usarlos.");
    	else
    		return singleton;
    }
    
    /**
     * Reloads only the crypto map and the update stamp from the ini object. Fiat currencies,
     * timers, templates and formats keep their loaded values.
     */
    public void refresh()throws VposUniversalException
    {
    	try
		{
    		armarListaCriptomonedas();
    		fechaActualizacion();
		} catch (Exception e)
		{
			throw new VposUniversalException(e.getMessage());
		}
    }
    
	public Date getFechaVigenciaTipoMonedaVigencia()
	{
		return fechaVigenciaTipoMonedaVigencia;
	}

	public void setFechaVigenciaTipoMonedaVigencia(Date fechaVigenciaTipoMonedaVigencia)
	{
		this.fechaVigenciaTipoMonedaVigencia = fechaVigenciaTipoMonedaVigencia;
	}
	
	private void armarListaMonedas()
	{
		String valor = "";
		// The "cant" key gives how many numbered keys to read, tipoMoneda1 to tipoMonedaN. Each
		// value has the form "code,description". A repeated code keeps the last description, and
		// the LinkedHashMap keeps file order.
		int cant = Integer.parseInt( vposcripto.getString(SECCION_TIPO_MONEDA, "cant","0") );		
		for(int i=0;i<cant;i++)
		{
			valor = vposcripto.getString(SECCION_TIPO_MONEDA, "tipoMoneda" + (i + 1),"");
			String[] tokens = valor.split(",");
			listaTipoMoneda.put(tokens[0], tokens[1]);
		}		
	}

	private void armarListaCriptomonedas()
	{
		String lista = vposcripto.getString(SECCION_TIPO_CRIPTO, "tipoCriptomoneda", "");
		// The map is cleared before the empty check, so an empty value in the file leaves the map
		// empty.
		listaTipoCriptomoneda.clear();
		if(lista.length()==0)
			return;
		// Values are "code,description" pairs joined by ";". The map is rebuilt on each
		// call, so a code dropped from the file is removed from the map.
		String[] valores = lista.split(";");
		String[] valor = null;
		for(int i = 0 ; i<valores.length;i++)
		{			
			valor = valores[i].split(",");
			listaTipoCriptomoneda.put(valor[0], valor[1]);
		}		
	}
	
	private void fechaActualizacion()
	{
		fechaActualizacion = vposcripto.getString(SECCION_TIPO_CRIPTO, "fechaActualizacion", "");
	}
	
	/**
	 * Returns the codes and the descriptions as two joined strings. For codes A and B with
	 * descriptions Alfa and Beta, the loop builds "A ,B ," and "Alfa,Beta,", and the last
	 * character is then cut, giving "A ,B " and "Alfa,Beta".
	 */
	public String[] getListaMonedas()
	{
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		
		Iterator it = listaTipoMoneda.keySet().iterator();
		while(it.hasNext())
		{
			String key = (String)it.next();
			valores[0] = valores[0] + key + " ,";
			valores[1] = valores[1] + listaTipoMoneda.get(key) + ",";
		}
		
		valores[0] = valores[0].substring(0,valores[0].length()-1);
		valores[1] = valores[1].substring(0,valores[1].length()-1);
		
		return valores;
	}
	
	public Map<String, String> getListaTipoMoneda()
	{
		return listaTipoMoneda;
	}
	
	public String[] getListaCriptomonedas()
	{
		String[] valores = new String[2];
		valores[0] = "";
		valores[1] = "";
		
		Iterator it = listaTipoCriptomoneda.keySet().iterator();
		while(it.hasNext())
		{
			String key = (String)it.next();
			valores[0] = valores[0] + key + " ,";
			valores[1] = valores[1] + listaTipoCriptomoneda.get(key) + ",";
		}
		
		// Skips the trim when the map is empty, so both strings stay empty.
		if(valores[0].length()>0)
		{
			valores[0] = valores[0].substring(0,valores[0].length()-1);
			valores[1] = valores[1].substring(0,valores[1].length()-1);
		}
		
		return valores;
	}	
	
	/**
	 * Accepts "code=description" pairs joined by ";", for example "A=Alfa;B=Beta". The '='
	 * characters become ',' to match the stored format. The method then saves the list, stamps the
	 * current time as dd/MM/yyyy HH:mm, and flushes the file.
	 */
	public void setListaCriptomonedas(String lista)throws VPosException
	{
		lista = lista.replace('=',',');
		vposcripto.setString(SECCION_TIPO_CRIPTO, "tipoCriptomoneda", lista);				
		
		SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm" );
		Calendar calFile = Calendar.getInstance();
		String fechaIni = sdf.format(calFile.getTime());
		vposcripto.setString(SECCION_TIPO_CRIPTO, "fechaActualizacion", fechaIni);
		fechaActualizacion = fechaIni;
		vposcripto.flush();		
		// The rebuild comes after the writes because armarListaCriptomonedas reads the list back
		// from the ini object.
		armarListaCriptomonedas();
	}

	/**
	 * Returns the approved or rejected voucher template from the "vouchers-textos" section, or an
	 * empty string if the key is missing.
	 */
	public String getVoucherManual(boolean voucherAprobada)
	{
		String voucher = "";
		
		if(voucherAprobada)
		{
			voucher = vposcripto.getString( "vouchers-textos", "templateVoucherAprobada","");
		}
		else
		{
			voucher = vposcripto.getString( "vouchers-textos", "templateVoucherRechazada","");
		}
		
		return voucher;
	}
	
	public Map<String, String> getListaTipoCriptomoneda()
	{
		return listaTipoCriptomoneda;
	}
	
	/**
	 * Returns the shared instance, which is null before the constructor runs. Callers that format
	 * with it clone it first.
	 */
	public static DecimalFormat getFormatoMontoCripto()
	{
		return formatoMontoCripto;
	}

	public static DecimalFormat getFormatoNumericoCripto()
	{
		return formatoNumericoCripto;
	}	
}
