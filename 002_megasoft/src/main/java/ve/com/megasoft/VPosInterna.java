package ve.com.megasoft;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.olbpos.util.Log4JConfigurator;
import ve.com.megasoft.util.Util;

/**
 * Builds the VPOS and pinpad configuration from one configuration directory. Both public
 * constructors always configure log4j.
 */
public class VPosInterna extends AbstractVPos {
	private static final Logger log = LogManager.getLogger(VPosInterna.class);
    /**
    * Constructor de la clase. Inicia el log4j, esto se hace una sola vez
    * cuando se crea el objeto
    * 
    * @param	rutaConf ruta donde se encuentra los archivos de configuración
    * @exception VPosException De ocurrir una excepción interna
    */
    public VPosInterna(String rutaConf) throws VPosException{
    	VPosConstructor(rutaConf, null, true);
    }
    
	public VPosInterna(String rutaConf, String seqnum) throws VPosException{
		VPosConstructor(rutaConf, seqnum, true);
	}
    
    /**
	    * Inicializa la configuración del VPOS y del pinpad
	    * 
	    * @param	rutaConf ruta donde se encuentra los archivos de configuración
	    * @param	seqnum Si no es nulo, se usa para obtener la configuración
	    * @param	inicializarLog4j Si es falso no se configura el log4j
	    */
    private void VPosConstructor(String rutaConf, String seqnum, boolean inicializarLog4j) throws VPosException {
	    if (inicializarLog4j) {
		    // log4j is configured first so the version and JVM lines below go through log4j2.xml
		    // from the same directory.
		    Log4JConfigurator.configure(rutaConf + File.separator + "log4j2.xml");
	    }
	    log.info("VPOS Configurado version " + ConfiguracionVP.getVersionApp());
	    Util.printInformationJVM();
	    // A non-null seqnum selects the configuration through getInstance(rutaConf, seqnum). Null
	    // uses the plain lookup.
	    if (seqnum != null) {
		    if (log.isDebugEnabled()) {
			    log.debug("seqnum recibido [" + seqnum + "]");
		    }
		    sistConfiguracion = ConfiguracionVP.getInstance(rutaConf, seqnum);
	    } else {
		    sistConfiguracion = ConfiguracionVP.getInstance(rutaConf);
	    }
	    // The pinpad configuration is read from the same directory as the VPOS configuration.
	    configuracionPinpad = new ConfiguracionPinpad(rutaConf);
    }
}
