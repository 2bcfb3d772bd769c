package ve.com.megasoft.universal.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.IniFile;

/**
 * Clase que carga las tablas requeridas para la GUI.
 */
public class TablasGUI implements Serializable
{
    
    private static final long serialVersionUID = 3228106201302653232L;
    private static final Logger log = LogManager.getLogger(TablasGUI.class);
    
    /**
	 * Ruta de acceso a los archivos de configuracion
	 * 
	 */
	private String rutaConf;

	/**
	 * Archivo de configuracion con los combos dinamicos
	 * 
	 */
	private IniFile vpos2Conf;
	
	/**
	 * Variables usadas para los campos dinámicos de la GUI.
	 * 
	 * <li>tipoCuentaDebito: Tipos de cuentas débito
	 * <li>tipoCuentaTicket: Tipos de cuentas tickets
	 * <li>tipoCuentaPuntos: Tipos de cuentas puntos
	 * <li>tipoPago: Tipos de pagos
	 */
	public static Map<String, String> 
		tipoCuentaDebito = new LinkedHashMap<String, String>(), 
		tipoCuentaTicket = new LinkedHashMap<String, String>(), 
		tipoCuentaPuntos = new LinkedHashMap<String, String>(), 
		tipoPago = new LinkedHashMap<String, String>();
	
	/**
	 * Constructor. Carga las tablas requeridas para la GUI.
	 * 
	 * @param rutaConf Ruta de acceso a los archivos de configuracion
	 * @throws VPosException
	 */
	public TablasGUI(String rutaConf) throws VPosException
	{		
		String propiedad;
		Exception exc = null;
		String opciones = "";
        String valores = "";
        StringTokenizer idOpcion = null;
        StringTokenizer descOpcion = null;

		this.rutaConf = rutaConf;
		try
		{
			// rutaConf is concatenated as-is, so it needs a trailing separator: "conf/" gives
			// "conf/2vposconf.ini".
			vpos2Conf = new IniFile(rutaConf + "2vposconf.ini");
			
			// IniFile reports load errors through getExc instead of throwing. Rethrowing here lets
			// the catch wrap the error into a VPosException.
			if(vpos2Conf.getExc() != null)
				throw vpos2Conf.getExc();
		}
		catch(Exception e)
		{
			throw new VPosException(e.getMessage());
		}

		// tipo de cuenta débito
		try
		{
			// All four lists come from the combo-dinamico section. An absent key gives "", so no
			// entries are added.
			propiedad = "combo-dinamico";
			opciones = vpos2Conf.getString(propiedad, "tipoCuentaDebito", "");
			valores = vpos2Conf.getString(propiedad, "tipoCuentaDebitoValor", "");
			idOpcion = new StringTokenizer(valores, ",");
			descOpcion = new StringTokenizer(opciones, ",");
			// The description list drives the loop. If the value list is shorter, nextToken throws
			// and the constructor fails with a VPosException.
			while (descOpcion.hasMoreTokens()) 
			{
			    // The maps are static and shared by all instances. A later construction writes
			    // into the same maps, replacing descriptions for repeated ids while keeping their
			    // first position.
			    tipoCuentaDebito.put(idOpcion.nextToken(), descOpcion.nextToken());
			}
		}
		catch(Exception e)
		{
			throw new VPosException(e.getMessage());
		}
		
		// tipo de cuenta ticket
		try
		{
			opciones = vpos2Conf.getString(propiedad, "tipoCuentaTicket", "");
			valores = vpos2Conf.getString(propiedad, "tipoCuentaTicketValor", "");
			idOpcion = new StringTokenizer(valores, ",");
			descOpcion = new StringTokenizer(opciones, ",");
			while (descOpcion.hasMoreTokens()) 
			{
			    tipoCuentaTicket.put(idOpcion.nextToken(), descOpcion.nextToken());
			}
		}
		catch(Exception e)
		{
			throw new VPosException(e.getMessage());
		}
		
		// tipo de cuenta puntos
		try
		{
			opciones = vpos2Conf.getString(propiedad, "tipoCuentaPuntos", "");
			valores = vpos2Conf.getString(propiedad, "tipoCuentaPuntosValor", "");
			idOpcion = new StringTokenizer(valores, ",");
			descOpcion = new StringTokenizer(opciones, ",");
			while (descOpcion.hasMoreTokens()) 
			{
			    tipoCuentaPuntos.put(idOpcion.nextToken(), descOpcion.nextToken());
			}
		}
		catch(Exception e)
		{
			throw new VPosException(e.getMessage());
		}
		
		// tipo de pago
		try
		{
			opciones = vpos2Conf.getString(propiedad, "tipoPago", "");
			valores = vpos2Conf.getString(propiedad, "tipoPagoValor", "");
			idOpcion = new StringTokenizer(valores, ",");
			descOpcion = new StringTokenizer(opciones, ",");
			while (descOpcion.hasMoreTokens()) 
			{
			    tipoPago.put(idOpcion.nextToken(), descOpcion.nextToken());
			}
		}
		catch(Exception e)
		{
			throw new VPosException(e.getMessage());
		}
	}
}
