/*
 * Abstract base for a form field. It holds the field's settings, read from a resource bundle under
 * keys prefixed by the field id, the label and Swing components that display it, and state for
 * dates, bank lists and special fields used by subclasses. initAtributo reads integer settings
 * with a fallback, while repeat and initStringMascara build mask strings sized to the field.
 * getCampo and setCampo read and write the main component according to its concrete type. The
 * nested verifier checks a bank-list selection and reports the result through the mensajes
 * notification.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.origenDestino.util.TimerInactividadOrigenDestino;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.util.Conversion;

public abstract class JDatoBasico extends JComponent {
	
	private static final long serialVersionUID = -6021198508789699026L;
	private static final Logger log = LogManager.getLogger(JDatoBasico.class);
	
	// formato para el maximo monto que puede ingresar
	protected static Double mtoMaximoPermitido = Conversion.formatMontoDouble("999999999999");

	// tipos de campos posible
	public static final String NUMERICO = "numerico";
	public static final String MONEDA = "moneda";
	public static final String MONEDA0 = "moneda0";
	public static final String PATHDIRECTORIO = "pathdirectorio";
	public static final String ALFANUMERICO = "alfanumerico";
	public static final String NUMERICOALFA = "numericoalfa";
	public static final String ALFABETICO = "alfabetico";
	public static final String MULTIPLE = "multiple";
	public static final String DYNAMIC_MULTIPLE = "multiple-dinamico";
	public static final String TABLE_MULTIPLE = "multiple-tabla";
	public static final String LISTA_MULTIPLE = "lista-multiple";
	public static final String TABLA_VALOR = "tabla-valor";
	public static final String COMBO_BANCO = "combobanco";
	public static final String FECHA = "fecha";
	public static final String FECHA_FULL = "fechacompleta";
	public static final String PASSWORD = "password";
	public static final String NOTIFICACION = "notificacion";
	public static final String TITULO_SECCION = "titulo_seccion";
	public static final String AREA_TELEFONO = "areas_telefonos";
	public static final String LISTA_SELECCION = "bancos_telefonos";
	public static final String LISTA_CUENTAS = "lista_cuentas";
	public static final String CERO = "0";

    // datos del campo
	protected ConfiguracionVU configuracion;
	protected ResourceBundle resources;
	/**
	 * Raw map; JDatoBasicoUniversal looks up "binTarjeta" in it and casts the value to
	 * CamposEspeciales.
	 */
	protected  Map validacion;
	protected  String[] datos;
	protected  int id;
	protected  String label;
	public  String tipo;
	/**
	 * size sets the mask length in initStringMascara; solaparSizeCodigoSeguridad sets size and
	 * minsize together.
	 */
	protected  int size;
	protected  int minsize;
	protected  int longitud;
	public  boolean visible;
	protected boolean validar;
	protected boolean editar;
	public  int posicion;
	public int subPosicion;
	public  String valValue =  null;
	public  String campo;
	public  String valorDefecto ;
	public  boolean adicional = false;
	public  String parametro;

	// Componentes del manejador de datos
	protected JPanel jpComponente;
	public  JLabel etiqueta = new JLabel("", JLabel.RIGHT);
	public  JComponent jCampo;
	public  JComponent jCampoAuxiliar = null;
	public  JComponent jCampoAuxiliar2 = null;
	public JComponent jCampoTelf;
	protected JNotificacion mensajes;
	protected JNotificacion notificacion;
	protected String mensajeError;
	protected int posF;
	
	// indica el tipo de condicional que posee el componente
	// 0-sin condicional 1-con condicion debe habilitar
	// 2-con condicional deshabilitar
	public int condicional = 0;
	protected int indValidarBanco = 0;
	protected int validarCampo;

	// valores para evaluar los eventos
	protected MaskFormatter mascara;
	protected DefaultFormatterFactory currFactory;

	// dias, meses y anos disponibles para DDMMYY o YY
	protected int mes;
	protected int anno;
	protected String diaSeleccionado ="D\u00eda";
	protected String mesSeleccionado ="Mes";
	protected String annoSeleccionado ="A\u00f1o";
	protected  boolean flagDia;
	protected  boolean flagMes;
	protected  boolean flagAnno;


	public String[] ceP2C = null;
	protected String bancoSeleccionado =" ";
	protected String areaSeleccionada = "";
	protected DefaultListModel bancosModel = new DefaultListModel();
	protected DefaultListModel bancoTlfModel = new DefaultListModel();
	protected boolean flagBancoC2P;
	protected LinkedHashMap campoEspecialVisible = new LinkedHashMap();
	protected LinkedHashMap campoEspecialValidar = new LinkedHashMap();
	protected LinkedHashMap campoEspecialEditar = new LinkedHashMap();
	protected LinkedHashMap campoEspecialLabel = new LinkedHashMap();
	
	protected JPanel panelFechas;
	
	protected int contClean = 0;
	protected int maxClean = 2;
	
	public Double montoInic;
	
	/**
	 * Reads the bundle key "<id>.<etiqueta>" as an int; for id 4 and etiqueta "size" that is
	 * "4.size". A missing key, non-numeric text or a null resources bundle all yield defecto,
	 * because every Exception is caught.
	 */
	protected int initAtributo(int defecto, String etiqueta) {
		int atributo;
		try {
			atributo = Integer.parseInt(resources.getString(this.id + "." + etiqueta));

		} catch (MissingResourceException e) {
			atributo = defecto;
		} catch (Exception e) {
			atributo = defecto;
		}
		return atributo;
	}
	
	/**
	 * Example: repeat('#', 3) gives "###"; zero or a negative n gives "".
	 */
	protected static String repeat(char c, int n) {
		if (n <= 0){
			return "";
		}
		StringBuffer s = new StringBuffer(n);
		for (int i = 0; i < n; i++) {
			s.append(c);
		}
		return s.toString();
	}

	/**
	 * The mask length follows size, so size must be set before this is called.
	 */
	protected String  initStringMascara(char caracter) {
		return repeat(caracter, this.size);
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

	public JComponent getjCampoAuxiliar() {
		return jCampoAuxiliar;
	}

	public JComponent getjCampoAuxiliar2() {
		return jCampoAuxiliar2;
	}

	/**
	 * A formatted text field gives its trimmed text; a combo gives its selected index as text,
	 * "-1" when nothing is selected; any other component, including a password field, gives "".
	 */
	public String getCampo() {
		String text = "";
		if (jCampo instanceof AppJFormattedTextField) {
			text = ((AppJFormattedTextField) jCampo).getText().trim();
		}  else if (jCampo instanceof JComboBox) {
			text = ((JComboBox<?>)jCampo).getSelectedIndex()+"";
		}
		return text;
	}

	/**
	 * Only formatted text and password fields receive the text; passing foco as true requires
	 * jCampo to be one of those two types, since ftf otherwise stays null.
	 */
	public void setCampo(String text, boolean foco) {
		JComponent ftf  = null;
		if (this.jCampo instanceof AppJFormattedTextField) {
			ftf = (AppJFormattedTextField) jCampo;
			((AppJFormattedTextField)ftf).setText(text);
		}  else if (this.jCampo instanceof AppJPasswordField) {
			ftf = (AppJPasswordField) jCampo;
			((AppJPasswordField)ftf).setText(text);
		}

		if (foco){
			ftf.requestFocusInWindow();
		}
	}

	public int getPosicion() {
		return posicion;
	}

	public void setNotificacion(JNotificacion notificacion) {
		this.notificacion = notificacion;
	}

	/**
	 * Empty listener; JDatoBasicoUniversal declares a field with the same name, which hides this
	 * one in its code.
	 */
	protected ItemListener itemListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent evento) {

		}
	};

	/**
	 * Verifier for a bank JList. With no selection and exactly one entry in ceP2C, that entry is
	 * selected and the check passes; with no selection and any other count it fails. ceP2C must be
	 * non-null whenever nothing is selected. Failure posts the message to mensajes and
	 * re-initialises the inactivity timer, success clears the notification, and the background is
	 * reset to white in both cases.
	 */
	public class FormattedBancoComercioFieldVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {
			mensajeError = " ";
			boolean retorno = true;
			@SuppressWarnings("rawtypes")
			JList ftf = (JList) input;
			int indice = ftf.getSelectedIndex();
			if (indice == -1 ) {
				int cant =ceP2C.length;
				if (indice == -1 && cant == 1) {
					ftf.getSelectedIndex();
					ftf.setSelectedIndex(0);
				} else {
					mensajeError = "Seleccione el Banco del Comercio" ;
					retorno = false;
				}
			}

			if (retorno) {
				mensajes.deleteNotificacion();
			}else{
				mensajes.setNotificacion(mensajeError);
				TimerInactividadOrigenDestino.init();
			}
			ftf.setBackground (Color.WHITE);
			return retorno;
		}
		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}
	}
