package ve.com.megasoft.biopago.forma;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;

/**
 * State shared by the request dialogs: resource bundles, the field vector, the donation position
 * and result flags. Subclasses call recuperarRecursos before mostrarDialogo, because the latter
 * reads resources.
 */
public class DialogoSolicitudBase extends AbstractDialogoBase {

	private static final long serialVersionUID = 1L;
	
	private static final Logger log = LogManager.getLogger(DialogoSolicitudBase.class);

	// Variables de recursos (se recuperan con la funcion recuperarRecursos)
	protected transient String refFile = null;
	protected transient ResourceBundle resources = null;
	protected transient ResourceBundle resourceDonacion = null; // Donacion

	// Transportador de datos
	protected DataCMDBiopago dataCMDBiopago = null;
	protected Map<String,CamposEspeciales> valoresEspecialesCampos;
	
	//Elementos de la forma
	protected JNotificacion mensajesPanel = new JNotificacion(null,35);
	
	protected transient int tipo;
	protected String mensajeError = "";
	protected transient int maxCampos = 0;
	
	//Indica en el archivo de recursos que solo se acepten los botones
	protected int soloBotones = 0;

	protected AppJButton okButton;	
	protected JPanel buttonPanel;
	
	protected Vector buttons = new Vector();
	protected Vector camposForma = new Vector();
	
	protected int subcampos = 0;
	/**
	 * 0-based slot in camposForma for the donation field. -1 means none.
	 */
	protected int posCampoDonacion = -1;
	 
	protected int intValor = -1;
	
	protected String resourceFile = "";
	 
	protected boolean indicaPersonalizado = false; //Indica si corresponde emplear txt personalizado
	protected String resourceFilePersonalizar = "";//resource para txt personalizado

	protected boolean autenticacionExitosa = false;

	public DialogoSolicitudBase(JFrame parentInicial,
								String resourceInicial,
								Map<String,CamposEspeciales> valoresEspecialesInicial,
								DataCMDBiopago _dataCMDBiopago) {
		super(parentInicial, true);
		log.info("constructor - 2");
		resourceFile = resourceInicial;
		valoresEspecialesCampos = valoresEspecialesInicial;
		dataCMDBiopago = _dataCMDBiopago;
	}
	
	
	public DialogoSolicitudBase(JFrame parentInicial,boolean boolInicial,String inicial6, 
			DataCMDBiopago  _dataCMDBiopago) {
		super(parentInicial, boolInicial);
		log.info("constructor - 3");
		dataCMDBiopago = _dataCMDBiopago;
	}
	
	protected boolean actionOK() { 	return true; 	};

	//----------------------------------------------------------------
	// Proposito : Recupera datos desde el archivo de recursos
	//----------------------------------------------------------------
	protected void recuperarRecursos() {
		Locale currentLocale = Locale.getDefault();
		// The bundle is resolved for the JVM default locale.
		resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, currentLocale);
		
		
		// Donacion
		if( DatosDonacion.isOpcionesActivas() ) {
			try {
				posCampoDonacion = Integer.parseInt(resources.getString("window.donacion"));
		   		// Example: window.donacion=2 gives slot 1.
		   		posCampoDonacion--; //el registro 1 en resource es la posicion 0 en el vector camposForma
		   	} catch (MissingResourceException e) {
		   		posCampoDonacion = -1;
		   	} catch (Exception e) {
		   	}
	   		try {
	   			resourceDonacion = IntelligentResourceBundle.getIntelligentBundle("ve.com.megasoft.universal.resources.bundles.Donacion", currentLocale);
	   		} catch (Exception e) {
	   			log.debug("resFile != null");
	   			// A non-empty mensajeError is what makes the subclasses show the error dialog.
	   			mensajeError = "Transacción no definida. Favor verificar archivo referencial de recursos .";
	   		}
	   		// Counted whenever donation options are active, whether or not the bundle loaded.
	   		subcampos += 1;
		}
	}

	//----------------------------------------------------------------
	// Proposito : Verifica los datos antes de inicializar el dialogo.
	// Salida    : Valor boleano indicando si se debe mostrar el dialogo
	//----------------------------------------------------------------
	protected boolean mostrarDialogo() {
		
		// Determina si es una cuenta o ahorro....
		try {
			// Missing or non-numeric keys in this method all default to 0.
			tipo = Integer.parseInt(resources.getString("window.cta"));
		} catch (Exception e1) {
			tipo = 0;
		}
		int noCta = -1;
		try {
			noCta = Integer.parseInt(resources.getString("window.nocta"));
		} catch (Exception e1) {
			noCta = 0;
		}

		// Determina si solo se aceptan botones 
		try {
			soloBotones = Integer.parseInt(resources.getString("window.soloBotones"));	
			// Button-only mode returns before window.campos is read, so maxCampos stays 0 and no
			// field rows are built.
			if(soloBotones == 1) return true;
		} catch (Exception e) {}
		
		// Determina valor de campos
		try {				 
			maxCampos = Integer.parseInt(resources.getString("window.campos"));
			// Negative counts are treated as a form without fields.
			if (maxCampos < 1) maxCampos = 0; // Forma sin campos
		} catch (Exception e) {
			maxCampos = 0;
		}
		// The dialog is shown only with at least one field or in button-only mode.
		if (maxCampos > 0 ) return true;
		return false;
	}

	public int getIntValor() {
		return intValor;
	}

	public boolean isAutenticacionExitosa() {
		return autenticacionExitosa;
	}

	public DataCMDBiopago getDataCMDBiopago() {
		return dataCMDBiopago;
	}
}
