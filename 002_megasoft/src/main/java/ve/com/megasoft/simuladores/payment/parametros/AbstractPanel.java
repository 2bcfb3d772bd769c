/*
 * Holds the shared state and Swing widgets for the simulator's data-entry panels. A subclass lays
 * out the labels, lists and fields declared here, and callers read the result through
 * getDatosCriptomoneda. The constructor stores the parent frame and the crypto configuration,
 * creates an empty DatosCriptomoneda and loads the text bundle. If loading fails, the error is
 * kept in excDialogo instead of being thrown, so callers must check that field.
 */
package ve.com.megasoft.simuladores.payment.parametros;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.text.MaskFormatter;

import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;

/**
 * Clase principal abstracta que sirve como base para las invocaciones de los
 * métodos utilizados por los aplicativos de consola del simulador para obtener
 * los datos de entrada
 */
public abstract class AbstractPanel extends JComponent {

	private static final long serialVersionUID = -824121655704873311L;

	/**
	 * Shared by every panel and built once at class load by passing a twelve-digit string of nines
	 * to Conversion.formatMontoDouble.
	 */
	protected static Double mtoMaximoPermitido = Conversion.formatMontoDouble("999999999999");

	/** El JFrame padre de todos los dialogos tipo parent */
	protected JFrame parent = null;
	/** Datos de configuracioncripto */
	protected ConfiguracionCripto configuracionCrypto = null;
	protected ResourceBundle resources = null;
	/**
	 * Field initializers run before the constructor body, so the bundle lookup below uses the JVM
	 * default locale.
	 */
	protected Locale locale = Locale.getDefault();
	/**
	 * Holds a construction error rather than throwing it; subclasses overwrite it with their own
	 * construction failures.
	 */
	protected VPosException excDialogo;
	
	/**
	 * Replaced by a fresh instance in the constructor; a subclass fills it when the user saves the
	 * form.
	 */
	protected DatosCriptomoneda datosCriptomoneda = null;
	protected JPanel camposPanel = new JPanel();
	protected JPanel jpDCliente = new JPanel();
	protected JLabel eDCliente = new JLabel();

	protected JPanel jpMontoFiat = new JPanel();
	protected JLabel eMontoFiat = new JLabel();
	protected AppJFormattedTextField montoFiat = new AppJFormattedTextField();
	protected MaskFormatter mascaraMonto = null;
	
	protected JPanel jpMonedaFiat = new JPanel();
	protected JLabel eMonedaFiat = new JLabel();
	protected JList<?> monedaFiat = new JList<>();
	protected AppJFormattedTextField monedaFiatTx = new AppJFormattedTextField();

	protected JPanel jpDCripto = new JPanel();
	protected JLabel eDCripto = new JLabel();
	protected JPanel jpMontoCriptomoneda = new JPanel();
	protected JLabel eMontoCriptomoneda = new JLabel();
	protected JLabel montoCriptomoneda = new JLabel();
	protected JPanel jpTipoCriptomoneda = new JPanel();
	protected JLabel eTipoCriptomoneda = new JLabel();
	protected JList<?> tipoCriptomoneda = new JList<>();
	protected JPanel jpReferencia = new JPanel();
	protected JLabel eReferencia = new JLabel();
	protected JLabel referencia = new JLabel();

	protected DefaultListModel tipoMonedaModel = new DefaultListModel<>();
	/**
	 * Two comma-separated rows from the configuration: index 0 holds the codes and index 1 the
	 * matching descriptions, aligned by position, as PanelCapturaDatos reads them.
	 */
	protected String[] tipoMonedaValores = null;
	/**
	 * Incremented once per description added to tipoMonedaModel.
	 */
	protected int cantTipoMonedaValores = 0;
	protected DefaultListModel tipoCriptomonedaModel = new DefaultListModel<>();
	protected String[] tipoCriptomonedaValores = null;
	
	/** VTerminales */
	protected JPanel jpVTerminal = null;
	protected JLabel eVTerminal = new JLabel();
	protected AppJComboBox vtIdASeleccionar = new AppJComboBox();
	protected AppJFormattedTextField vtIdSeleccionado = new AppJFormattedTextField();
	protected AppJFormattedTextField vtIdSeleccionLista = new AppJFormattedTextField();
	protected AppJFormattedTextField modelo = new AppJFormattedTextField();
	protected String[] codVTerminal = null;
	protected int posVTerminal = 0;

	/**
	 * Keyed by field name with a "min,max" size string; LinkedHashMap keeps the fields in the
	 * order they were added.
	 */
	protected Map<String, String> parmValidacion = new LinkedHashMap<>();
	
	/** Para mensajes adicionales */
	protected JLabel jlOpcional1 = null;
	/** Para mensajes adicionales */
	protected JLabel jlOpcional2 = null;
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param configuracionCrypto
	 */
	public AbstractPanel(JFrame parent, ConfiguracionCripto configuracionCrypto) {

		this.parent = parent;
		this.datosCriptomoneda = new DatosCriptomoneda();
		
		try {
			this.configuracionCrypto = configuracionCrypto;

			String resourceFile = "ve.com.megasoft.criptomonedas.resources.bundles.CompraCriptomonedas";
			// Loaded before any subclass code runs, so subclasses can read labels from resources;
			// if this call throws, resources stays null.
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);

		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}

	}

	/**
	 * @return the datosCriptomoneda
	 */
	public DatosCriptomoneda getDatosCriptomoneda() {
		// Returns the field itself, so values a subclass saves later are visible through any
		// reference obtained earlier.
		return datosCriptomoneda;
	}

}
