package b2b.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Clase para la gestion de propiedades.
 * @see java.util.Properties
 */

//Herencia: java.lang.Object
//Implementa: Ninguna
public class Propiedades
{
    /**
     * Holds either the Properties passed in, the file's entries, or the JVM-wide System properties
     * object itself. In that last case, writes through this class are visible to the whole
     * process.
     */
    private Properties pro = null;
    private String preFijoID = null;

    //Constructor por defecto
    public Propiedades()
    {
        // System.getProperties returns the live system properties object, not a copy. If
        // app.preFijoID was not set with -D, preFijoID stays null and keys are read without a
        // prefix.
        pro = System.getProperties();
        //Se busca el prefijo de la aplicacion en las propiedades del sistema, 
        //que se ingresa con 
        //java -D"app.preFijoID"="AppSwitch."
        preFijoID=System.getProperty("app.preFijoID");
    }

    /**
     * Constructor
     * @param Properties, con la lista de propiedades
     * @param preFijoID prefijo de la aplicacion
     */
    public Propiedades(Properties pro, String preFijoID)
    {
    	// With no prefix, the given Properties is used as is and the system properties are left
    	// untouched.
    	if (preFijoID == null)
    		this.pro = pro;
    	else
    	{
	        this.preFijoID = preFijoID;
	        // With a prefix, the entries are copied into the system properties as prefix+key, and
	        // from then on lookups go to the system properties.
	        this.pro = addSystemPro(pro);
    	}
    }

    /**
     * Constructor
     * @param String, Nombre del archivo que contiene la lista de propiedades
     * @param preFijoID prefijo de la aplicacion
     */
    public Propiedades(String fileName, String preFijoID)
    {
    	String METODO = "constructor";
      //El archivo de propiedades se busca a partir del directorio de trabajo
      String archivo = System.getProperty("user.dir")+File.separator+fileName;
      if(archivo == null)
      	Debug.showMsg("", this.getClass().getName(), METODO,
      		"No se encuentra el archivo de propiedades: "+archivo);
    	// Without a prefix, pro holds only the file's entries, or null if loadProperties failed.
    	if (preFijoID == null)
    		pro = loadProperties(archivo);
    	else
    	{
	        this.preFijoID = preFijoID;
	        // A missing or unreadable file adds no entries: lookups still go to the system properties.
	        Properties filePro = loadProperties(archivo);
      	pro = addSystemPro(filePro == null ? new Properties() : filePro);
    	}
    }

    public String getPreFijoID()
    {
    	return this.preFijoID;
    }

    public Properties getProperties()
    {
    	return pro;
    }

    /**
     * lee el valor de la propiedad dada
     * @param String, nombre de la propiedad
     * @return String, valor de la propiedad
     * @exception Exception, en caso de presentar error de datos al leer
	   * 
     */
    public String leeStrPropiedad(String propiedad) throws Exception
    {
    	String METODO = "leeStrPropiedad";
    	String res = null;
    	
    	try{
    		// With prefix "AppSwitch.", asking for "puerto" reads key "AppSwitch.puerto". A
    		// missing key returns null. Otherwise the value comes back trimmed.
    		if (preFijoID == null)
    			res = pro.getProperty(propiedad);
    		else
    			res = pro.getProperty(preFijoID+propiedad);
    		if (res != null)
    			res = res.trim();
    	}catch(Exception e){
    		Debug.showErr(e, "", this.getClass().getName(), METODO,
    		                                                "argumento invalido");
    		throw e;
    	}

    	return res;
    }

    /**
     * lee el valor de la propiedad dada
     * @param String, nombre de la propiedad
     * @return int, valor de la propiedad
     * @exception Exception, en caso de presentar error de datos al leer
	   * 
     */
    public int leeIntPropiedad(String propiedad) throws Exception
    {
    	String METODO = "leeIntPropiedad";
    	String t = null;
    	int res = 0;
    	
    	try{
    		// A missing key returns 0, the same as a stored 0. The value is not trimmed, so
    		// surrounding spaces make parseInt throw; that is logged and rethrown.
    		if (preFijoID == null)
    			t = pro.getProperty(propiedad);
    		else
    			t = pro.getProperty(preFijoID+propiedad);
    		if (t != null)
    			res=Integer.parseInt(t);
    	}catch(Exception e){
    		Debug.showErr(e, "", this.getClass().getName(), METODO,
    		                                                "argumento invalido");
    		throw e;
    	}

    	return res;
    }

	/**
	 * Always writes prefix+key (the bare key without a prefix) into the system properties and
	 * then points pro at them, whichever constructor built this object.
	 */
	public void addProperties(String key, String value)
	{
		System.getProperties().setProperty(preFijoID == null ? key : preFijoID+key, value);
		pro = System.getProperties();
	}
	
	//PRIVADOS
	/**
	 * Metodo para cargar una lista de propiedades. Los posibles valores se
	 * encuentran en un archivo PROPERTIES
	 * @param String, archivo con las propiedades
	 * @return las propiedades cargadas, o null en caso de error
	 * @see java.util.Properties
	 */
	private Properties loadProperties(String archivo)
	{
		String METODO="loadProperties";
	  Properties filePro = new Properties();
    InputStream is=null;
	
		try{
 	      // The name is tried as a resource first. Only MalformedURLException falls back to a
 	      // plain file path; any other failure returns null.
 	      try
 	      {
 	      	is = new BufferedInputStream(Util.getInputStreamFromResource(this.getClass(), archivo));
 	      }
 	      catch(MalformedURLException mue)
 	      {
 	      	is = new FileInputStream(new File(archivo));
 	      }
 	      catch(Exception e)
 	      {
 	      		Debug.showErr(e, "main", this.getClass().getName(), METODO, 
 	      		                                              "cargando propiedades");
 	      		return null;
 	      }
          filePro.load(is);
          is.close();
	    }catch(Exception e1){
	         if (is != null)
	             try { is.close(); } catch (Exception e2) {}
	         Debug.showErr(e1, "main", this.getClass().getName(), METODO,
	                                                     "cargando propiedades");
	         return null;
	  }
		    
		return filePro;
	}

	/**
	 * Values already present in the system properties win, so a -D setting is never overwritten by
	 * the file. app.preFijoID is set only once, so the first prefix registered is the one later
	 * picked up by the default constructor.
	 */
	private Properties addSystemPro(Properties xPro)
	{
		String METODO="addSystemPro";
		Properties SysPro = System.getProperties();
		String key = null;
		
		//Inserta en las Propiedades del Sistema los preFijos de la aplicacion
		if (SysPro.getProperty("app.preFijoID") == null)
			SysPro.setProperty("app.preFijoID", preFijoID);
		// propertyNames also lists keys that come from xPro's defaults.
		Enumeration e = xPro.propertyNames();
		while (e.hasMoreElements())
		{
			key=(String)e.nextElement();
			if (SysPro.getProperty(preFijoID+key) == null)
				SysPro.setProperty(preFijoID+key, xPro.getProperty(key));
		}
		return System.getProperties();
	}
}
