/*
 * Abstract Swing base for one form input: a right-aligned label, an input component kept in
 * jCampo, and per-field settings read from a ResourceBundle under keys prefixed by the numeric id.
 * The helpers read resources, id, campo, size and jCampo, so those must be set before they run.
 * rellenarCampos takes the starting value for campo from the DataCMDBiopago and either shows it or
 * keeps it in valValue. The two amount-mask builders install NumberFormatter pairs on the text
 * field, and getCampo and setCampo read and write whichever component type jCampo holds.
 */
package ve.com.megasoft.biopago.forma;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.AppJPasswordField;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.util.Conversion;

public abstract class JDatoBasico extends JComponent {

	private static final long serialVersionUID = -6021198508789699026L;

	private static final Logger log = LogManager.getLogger(JDatoBasico.class);
	
	/**
	 * Upper bound used by both amount masks; it is static and not final, so a change here affects
	 * every field built afterwards.
	 */
	protected static Double mtoMaximoPermitido = Conversion.formatMontoDouble("999999999999");
	
	/**
	 * Same type codes as the matching JDatoConstantes entries, visible only inside this package.
	 */
	final static String NUMERICO = "numerico";
	final static String MONEDA = "moneda";
	final static String MONEDA0 = "moneda0";
	final static String ALFANUMERICO = "alfanumerico";
	final static String NUMERICOALFA = "numericoalfa";
	final static String MULTIPLE = "multiple";
	final static String COMBO_CAMPO = "combo-campo";
	final static String NOTIFICACION = "notificacion";
	final static String CERO = "0";


	protected ConfiguracionVU configuracion = null;
	protected DataCMDBiopago dataCMDBiopago = null;
	protected JPanel jpComponente;
	protected JLabel etiqueta = new JLabel("", SwingConstants.RIGHT);

	protected JComponent jCampo;
	protected JNotificacion mensajes;
	protected ResourceBundle resources;
	protected Map<String,CamposEspeciales> valoresEspecialesCampos;
		
	/**
	 * Holds the starting value when rellenarCampos is told not to show it in the field.
	 */
	protected String valValue = null;
	protected String label;
	public String campo;	
	protected String valorDefecto;
	protected String mensajeError;
	protected int id;
	protected int posF;
	protected String tipo;
	protected int longitud;
	protected int size;
	protected int minsize;
	public int condicional = 0;
	protected boolean visible;
	protected boolean validar;
	protected boolean editar;
	protected int validarCampo;

	protected MaskFormatter mascara;
	protected DefaultFormatterFactory currFactory;
	
	protected JNotificacion notificacion;
	
	protected ImageIcon imagenCampo;

	protected int contClean = 0;
	protected int maxClean = 2;
	
	public Double montoInic;

	/**
	 * Reads the integer under key id + "." + etiqueta, e.g. id 3 and etiqueta "longitud" give
	 * "3.longitud"; a missing key, a value Integer.parseInt rejects, or any other exception yields
	 * defecto.
	 */
	protected int initAtributo(int defecto, String etiqueta) {

		int atributo;

		try {

			atributo = Integer.parseInt(resources.getString(id + "." + etiqueta));

		} catch (MissingResourceException mre) {

			atributo = defecto;

		} catch (Exception e) {

			atributo = defecto;

		}

		return atributo;
	}

	/**
	 * Builds n copies of c, e.g. repeat('#', 4) gives "####"; zero or negative n gives an empty
	 * string.
	 */
	protected static String repeat(char c, int n) {
		if (n <= 0)
			return "";
		StringBuffer s = new StringBuffer(n);
		for (int i = 0; i < n; i++) {
			s.append(c);
		}
		return s.toString();
	}

	/**
	 * Mask length comes from size, so size must be set first.
	 */
	protected String initStringMascara(char caracter) {

		return repeat(caracter, size);

	}

	public JComponent getjCampo() {
		return jCampo;
	}

	public int getId() {
		return id;
	}

	public JLabel getEtiqueta() {
		return etiqueta;
	}

	/**
	 * A text field yields its trimmed text and a combo box its selected index as a string ("-1"
	 * with nothing selected); any other component type yields an empty string.
	 */
	public String getCampo() {
		String text = "";
		if(jCampo instanceof AppJFormattedTextField) {
			text = ((AppJFormattedTextField) jCampo).getText().trim();
		} else if(jCampo instanceof JComboBox) {
			text = ((JComboBox<?>) jCampo).getSelectedIndex()+"";
		}
			
		return text;
	}

	public void setCampo(String text, boolean foco) {

		JComponent ftf = null;
		if( jCampo instanceof AppJFormattedTextField) {	
			ftf = (AppJFormattedTextField) jCampo;
			((AppJFormattedTextField ) ftf).setText(text);
		} else if(jCampo instanceof AppJPasswordField) {
			ftf = (AppJPasswordField) jCampo;
			((AppJPasswordField) ftf).setText(text);
		}
		if(foco) 
			ftf.requestFocusInWindow();
		
	}

	public void setNotificacion(JNotificacion notificacion) {
		this.notificacion = notificacion;
	}

	protected ItemListener itemListener = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent arg0) {
		
		}
	};
	
	protected void rellenarCampos() {

		try {

			Object valor = null;
			// This lookup comes first: if the key is absent, the MissingResourceException is
			// swallowed below and the field stays unfilled; toLowerCase makes the later "si" check
			// case-insensitive.
			String mostrarValorInicial = resources.getString(id + ".mostrarValorInicial").toLowerCase();
			valor = dataCMDBiopago.getCampo(campo);
			
			if (valor != null) {
				// Doubles become display text through Conversion; any other non-null value must be
				// a String or the cast fails.
				if (valor instanceof Double) {
					valorDefecto = Conversion.formatMontoString(((Double) valor).doubleValue());
				} else {
					valorDefecto = (String) valor;
				}

				if (mostrarValorInicial.equals("si")) {
					((AppJFormattedTextField) jCampo).setText(valorDefecto);
					// Only a Double equal to 0.0 keeps these two amount fields editable; any other
					// preset value locks them.
					if((campo.equals("montoCompra") || campo.equals("montoServicios")) && (!valor.equals(0.0))) {
						((AppJFormattedTextField) jCampo).setEnabled(false);
					}
				} else {
					valValue = valorDefecto;
				}
			}
				
			

		} catch (MissingResourceException e) {
		}

	}

	protected void armarMascaraMonto() {

		// Cloning gives each formatter its own copy rather than the shared ConfiguracionVP
		// instance.
		DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		NumberFormatter enFormat = new NumberFormatter(formatoMonto);
		// With invalid edits rejected and a 0.01 minimum, the field only accepts amounts from 0.01
		// up to mtoMaximoPermitido.
		enFormat.setAllowsInvalid(false);
		enFormat.setMinimum(new Double(0.01));
		enFormat.setMaximum(mtoMaximoPermitido);
		enFormat.setOverwriteMode(true);
		enFormat.setCommitsOnValidEdit(true);

		
		formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		NumberFormatter dnFormat = new NumberFormatter(formatoMonto);
		dnFormat.setMinimum(new Double(0.01));
		dnFormat.setMaximum(mtoMaximoPermitido);
		dnFormat.setAllowsInvalid(false);

		// With this two-argument constructor, dnFormat is the default formatter and also serves
		// while editing, since no edit formatter is given; enFormat is used for display.
		currFactory = new DefaultFormatterFactory(dnFormat, enFormat);

		((AppJFormattedTextField) jCampo).setFormatterFactory(currFactory);


	}

	protected void armarMascaraMontoProvisional() {

		// A pattern of only '#' gives whole numbers with no grouping and no decimal digits.
		String txtMascara = "#############";
		Locale loc = new Locale("de", "FB");
		NumberFormat formato = NumberFormat.getNumberInstance(loc);
		DecimalFormat formatoMto = (DecimalFormat) formato;
	    formatoMto.applyPattern(txtMascara);
	    

		NumberFormatter enFormat = new NumberFormatter(formatoMto);
		// Unlike armarMascaraMonto, invalid edits are allowed, zero is the minimum, and the
		// factory is not stored in currFactory.
		enFormat.setAllowsInvalid(true);
		enFormat.setMinimum(new Double(0));
		enFormat.setMaximum(mtoMaximoPermitido);
		enFormat.setOverwriteMode(true);
		enFormat.setCommitsOnValidEdit(true);

		NumberFormatter dnFormat = new NumberFormatter(formatoMto);
		dnFormat.setMinimum(new Double(0));
		dnFormat.setMaximum(mtoMaximoPermitido);
		dnFormat.setAllowsInvalid(true);

		DefaultFormatterFactory currFactoryMto = new DefaultFormatterFactory(dnFormat, enFormat);
		((AppJFormattedTextField) jCampo).setFormatterFactory(currFactoryMto);


	}

}
