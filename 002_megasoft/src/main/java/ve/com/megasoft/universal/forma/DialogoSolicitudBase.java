package ve.com.megasoft.universal.forma;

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
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Util;

/**
 * Loads the resource bundles and field counts that subclasses use to build the form.
 */
public class DialogoSolicitudBase	 extends AbstractDialogoBase {

	private static final long serialVersionUID = 1L;

	static final private Logger log =
		LogManager.getLogger(DialogoSolicitudBase.class);

	protected transient String refFile = null;
	
	protected transient ResourceBundle resources = null;
	protected transient ResourceBundle resourceReferencia = null;
	// Se trata al campo donacion como si se tratara
	// de parte de los referenciales
	protected transient ResourceBundle resourceDonacion = null;

	// Resource Bundle de personalizacion del propietario
	protected transient ResourceBundle resourcesPersonalizar = null;

	protected Map validacion;

	protected JNotificacion mensajesPanel = new JNotificacion(null, 35);

	protected transient int tipo;
	protected String mensajeError = "";
	protected transient String[] parametrosAdicionales = null;

	protected transient int maxOrig = 0;
	protected transient int maxRef = 0;

	protected int soloBotones = 0;
	protected AppJButton okButton;
	protected JPanel buttonPanel;
	protected Vector buttons = new Vector();
	
	protected transient String[] datosExternos;
	public Vector camposForma = new Vector();
	protected int subcampos = 0;
	// Posicion del campo Donacion dentro del vector de camposForma
	// (coordenadas cero):
	protected int posCampoDonacion = -1;
	protected int intValor = -1;
	protected String resourceFile = "";
	
	// Indica Personalizacion del Resource
	protected boolean indicaPersonalizado = false;
	protected String resourceFilePersonalizar = "";
	
	// Indicador de exito/fracaso en la autenticacion
	protected boolean autenticacionExitosa = false;

	/**
	 * Constructor
	 */
	public DialogoSolicitudBase(JFrame parent, boolean modal, String resourceFile, Map validacion, String[] datos, ConfiguracionVU configuracion) {
		super(parent, modal, configuracion);
		log.info("constructor");
		this.resourceFile = resourceFile;
		this.validacion = validacion;
		this.datosExternos = datos;
		
		// Personalizacion del resource bundle
		String propietario = configuracion.getVposUniversal().getString("personalizacion","propietario","");
		// Any non-empty owner turns personalization on. recuperarRecursos turns it off again if
		// the owner's bundle cannot be loaded.
		if(propietario.length() > 0){
			indicaPersonalizado = true;
		}
	}

	/**
	  * When the user presses OK,
	  * load the new values into the object that was passed in
	  * to the constructor.
	  * @return true if saved successfully, else false
	  */
	protected boolean actionOK() {
		return true;
	}
	
	/**
	 * Recupera los recursos correspondientes para manejar la pantalla
	 */
	protected void recuperarRecursos() {
		
		Locale locale = Locale.getDefault();		
		resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
		try {
			// A missing or non-numeric window.subcampos leaves subcampos at 0.
			subcampos = Integer.parseInt(resources.getString("window.subcampos"));
		} catch (MissingResourceException mre) {
		}  catch (Exception e) {
		}
		
		refFile = "";
		try {refFile = resources.getString("txn.referencia");}
		catch (Exception e) {
			// No importa si el recurso no esta, solo
			// se muestra la excepcion si es diferente
			// a una MissingResourceException
			if (!(e instanceof MissingResourceException)) {
				log.fatal("error", e);
			}
			if (refFile != "") {
				mensajeError = "Transacci\u00f3n no definida. "
					+ "Favor verificar archivo referencial de recursos .";
				return;				
			}
		}
		// An empty txn.referencia means no referencial bundle, and resourceReferencia stays null.
		if (refFile.length() > 0) {
			try {
				// Se agrega el paquete que contiene los recursos
				refFile = "ve.com.megasoft.universal.resources.bundles." + refFile;
				resourceReferencia =
					IntelligentResourceBundle.getIntelligentBundle(refFile, locale);
			} catch (Exception e) {
				log.fatal("error", e);
			}
			if (resourceReferencia == null) {
				log.debug("resFile != null");
				mensajeError =
					"Transacci\u00f3n no definida. "
						+ "Favor verificar archivo referencial de recursos .";
				return;
			}

		}

		if (DatosDonacion.isOpcionesActivas()) {
			// Se obtiene la posicion de la forma donde colocar los
			// datos solicitados para la donacion:
			try {
				// A missing window.donacion sets -1, and 1 is then subtracted to get a zero-based
				// slot.
				posCampoDonacion = Integer.parseInt(resources.getString("window.donacion"));
				posCampoDonacion--;
			} catch (MissingResourceException mre) {
				posCampoDonacion = -1;
			}  catch (Exception e) {
			}
			// Recuperacion de los recursos de la donacion:
			try {
				resourceDonacion = 
					IntelligentResourceBundle.getIntelligentBundle(
							"ve.com.megasoft.universal.resources.bundles.Donacion", 
							locale);
			} catch (Exception e) {
				log.debug("resFile != null");
				mensajeError =
					"Transacci\u00f3n no definida. "
						+ "Favor verificar archivo referencial de recursos .";
			}
			// The donation amount takes one extra additional-parameter slot, even when its bundle
			// fails to load.
			subcampos ++;
		}
		
		// With no subcampos the array stays null.
		if(subcampos > 0){
			parametrosAdicionales = new String[subcampos];
		}
		
		// Personalizacion del Resource bundle segun el propietario
		String propietario = configuracion.getVposUniversal().getString("personalizacion","propietario","");
		if(propietario.length() > 0){
			try {
				// The owner's bundle name is built from resourceFile with the owner in place of
				// "universal".
				resourceFilePersonalizar = Util.replace(resourceFile, "universal", propietario);
				resourcesPersonalizar = IntelligentResourceBundle.getIntelligentBundle(resourceFilePersonalizar, locale);
				if(resourcesPersonalizar == null){
					indicaPersonalizado = false;
				}
			}catch (Exception e) {
				indicaPersonalizado = false;
			}
		}
	}
	
	/**
	 * Recupera datos relacionados con el mostrado del dialogo
	 * @return true si el dialogo tiene campos o botones que mostrar
	 */
	protected boolean mostrarDialogo() {
		// A missing window.cta gives 0. A missing window.nocta also gives 0, which is not -1, so
		// datosExternos[4] receives tipo unless window.nocta is -1 or tipo is 9999 or more.
		try{tipo = Integer.parseInt(resources.getString("window.cta"));} catch (Exception e1) {tipo = 0; }
		int noCta = -1;
		try{noCta = Integer.parseInt(resources.getString("window.nocta"));} catch (Exception e1) {noCta = 0;}
		if ((noCta != -1) && (tipo < 9999)) {
			datosExternos[4] = String.valueOf(tipo);
		}

		// Se toma en cuenta cuando solo se desea mostrar botones
		try{soloBotones = Integer.parseInt(resources.getString("window.soloBotones"));
		// Buttons-only mode returns before field counts are read, so maxOrig and maxRef stay 0.
		if (soloBotones == 1) {
			return true;
		}
		} catch (Exception e) {
		}
		try {
			maxOrig = Integer.parseInt(resources.getString("window.campos"));
			// A negative count is treated as no fields.
			if(maxOrig <1){
				maxOrig = 0;
			}
		} catch (Exception e) {
			maxOrig = 0;
		}
		if(refFile != null){
			// Without a referencial bundle, resourceReferencia is null, so the lookup throws and
			// maxRef becomes 0.
			try {
				maxRef = Integer.parseInt(resourceReferencia.getString("window.campos"));
				if(maxRef < 1 && maxOrig == 0){
					maxRef = 0;
				}
			} catch (Exception e) {
				maxRef = 0;
			}
		}
		
		if (log.isDebugEnabled()) {
			log.debug("maxOrig:" + maxOrig);
			log.debug("maxRef:" + maxRef);
		}		
		
		// The dialog is shown only when at least one field is defined.
		return ((maxOrig + maxRef) > 0);
	}
	

	/**
	 * Datos recolectados por el dialogo
	 */
	public String[] getDatosExternos() {
		// This is the array passed to the constructor, updated in place by actionOK.
		return datosExternos;
	}


	/**
	 * Obtiene el arreglo de datos adicionales para transacciones
	 * que tengan parametros adicionales
	 * @return Arreglo de parametros adicionales
	 */
	public String[] getParametrosAdicionales() {
		return parametrosAdicionales;
	}

	/**
	 * Obtiene el indice consultado por el usuario
	 * @return Valor elegido o -1 por omision
	 */
	public int getIntValor() {
		return intValor;
	}

	/**
	 * Indica si la autenticacion fue exitosa
	 * @return true si es valida, false si no lo es
	 */
	public boolean isAutenticacionExitosa() {
		return autenticacionExitosa;
	}
	
}
