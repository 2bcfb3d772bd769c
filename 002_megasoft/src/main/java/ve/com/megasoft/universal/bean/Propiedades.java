package ve.com.megasoft.universal.bean;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.forma.InfoCombo;

/**
 * Esta clase representa uno de los campos requeridos por el servicio o por la
 * afiliacion. Para cada uno de estos campos se crea un objeto de esta clase.
 */
public class Propiedades {

	private static final Logger log = LogManager.getLogger(Propiedades.class);

	/** constante con el tipo de dato numerico */
	static final String NUMERICO = "numerico";

	/** constante con el tipo de dato moneda */
	static final String MONEDA = "moneda";

	/** constante con el tipo de dato alfanumerico */
	static final String ALFANUMERICO = "alfanumerico";

	/** constante con el tipo de dato multiple */
	static final String MULTIPLE = "multiple";

	/** constante con el tipo de dato fecha */
	static final String FECHA = "fecha";

	/** componente con el campo a mostrar */
	private JComponent campo = null;

	/** componente auxiliar, solo se usa en fecha */
	private JComponent campoAuxiliar = null;

	/** label con el label a mostrar */
	private JLabel etiqueta = null;

	/** id de la propiedad en el archivo properties */
	private int id;

	/** longitud del campo */
	private int longitud;

	/** tamaño del campo */
	private int size;

	/** tamaño minimo permitido del campo */
	private int minsize;

	/** valor de validacion del campo */
	private int validar;

	/** posicion del campo */
	private int posicion;

	/** subposicion del segundo campo de los que usan 2 */
	private int subPosicion;

	/** valor de 1 si el campo es visible */
	private int visible;

	/** nombre del campo mostrado en la etiqueta */
	private String label;

	/** valor boolean para identificar los puntos y fecha en las tres pantallas */
	private boolean adicional = false;

	/** valor por defecto con el que el campo debe aparecer */
	private String valorDefecto;

	/** validar el campo una vez que se ingreso su valor */
	private String valValue = null;

	/** mensaje luego de la validacion del campo */
	public String mensajeError = "";

	/** formateador del campo */
	private MaskFormatter mascara;

	/** formateador de se usa para los campos numericos */
	private DefaultFormatterFactory currFactory;

	/**
	 * Constructor
	 * 
	 * @param resources
	 *            el objeto con el que se reciben los atributos del campo
	 * @param id
	 *            el id que se usara en el archivo de idiomas
	 * @param datos
	 *            la data suministrada por el usuario vpos
	 * @param validacion
	 *            los valores de validacion de los campos
	 */
	public Propiedades(ResourceBundle resources, int id, String[] datos,
			Map validacion) {
		if (log.isDebugEnabled()) {
			log.debug("resources:" + resources);
			log.debug("id:" + id);
			log.debug("datos.length:" + datos.length);
			log.debug("validacion:" + validacion);
		}
		// Stays true when validacion is null, so then every field gets its components whatever its
		// visible value. Otherwise only fields whose posicion key ("3" for "3.2") is in validacion
		// are shown, and only when they are invisible.
		boolean condicion = true;		// se asume que todos los campos son visibles
		String pos = "";		// posicion del campo leida del properties
		
		// id must be set before the initAtributo calls below, because every key they read is built
		// as id + "." + name.
		this.id = id;
		// se leen los atributos del properties
		minsize = initAtributo(1, "minsize", resources);
		validar = initAtributo(0, "validar", resources);
		size = initAtributo(1, "size", resources);
		longitud = initAtributo(0, "longitud", resources);
		visible = initAtributo(1, "visible", resources);
		// A position like "3.2" does not parse as an int, so the catch splits it at the dot:
		// posicion 3, subPosicion 2, adicional true. If the key is missing, pos stays empty and
		// posicion ends as -1.
		try {
			pos = resources.getString(id + ".posicion");
			posicion = Integer.parseInt(pos);
		} catch (Exception e) {
			log.fatal("error", e);
			int index;			// posicion del punto en el string posicion

			// A leading dot, no dot at all, or a non-numeric part on either side leaves posicion
			// at -1 and adicional false.
			if ((index = pos.indexOf('.')) > 0) {
				try {
					posicion = Integer.parseInt(pos.substring(0, index));
					subPosicion = Integer.parseInt(pos.substring(index + 1));

					adicional = true;
				} catch (NumberFormatException e1) {
					log.fatal("error", e1);
					posicion = -1;
				}
			} else
				posicion = -1;
		}
		try {			// se lee del properties

			valorDefecto = resources.getString(id + ".valorxdefecto");
		} catch (Exception e) {
			log.fatal("error", e);
			valorDefecto = "";
		}

		// se averigua si se creara el componente
		if (validacion != null) {			// si el campo es invisible se verifica si se encuentra en la lista de validacion
			// para mostrarlo
			condicion = visible == 0
					&& validacion.containsKey(posicion + "");
		}

		// se crean los componentes siempre y cuando el campo sea visible o
		// se encuentre en la lista de validacion en caso de ser invisible
		if (visible == 1 || condicion) {
			// se crea la etiqueta
			etiqueta = new JLabel();

			// se crea el formato y el campo segun el tipo
			initMascara(resources, datos);

			// se crea el objeto que se podra ver en la pantalla y se agrega data de ser necesario
			initComponente(resources, validacion);
		}
	}

	/**
	 * Metodo privado para obtener el valor de un atributo
	 * 
	 * @param defecto
	 *            el valor del atributo si no se puede leer del properties
	 * @param etiqueta
	 *            la etiqueta del atributo
	 * @param resources
	 *            el objeto con el que se recibe el atributo
	 * @return el valor del atributo
	 */
	private int initAtributo(int defecto, String etiqueta,
			ResourceBundle resources) {
		if (log.isDebugEnabled()) {
			log.debug("defecto:" + defecto);
			log.debug("etiqueta:" + etiqueta);
			log.debug("resources:" + resources);
		}
		int atributo;		// valor del atributo final	
		
		
		// se localiza el atributo	
		try {
			// Key example: id 5 with "size" reads "5.size". Any failure, whether a missing key or
			// non-integer text, returns defecto.
			atributo = Integer.parseInt(resources.getString(id + "."
					+ etiqueta));
		} catch (Exception e) {
			log.fatal("error", e);
			atributo = defecto;
		}

		return atributo;
	}

	/**
	 * Metodo privado para crear el objeto a ver
	 * 
	 * @param resources
	 *            el objeto con el que se lee el formato del objeto
	 * @param datos
	 *            la data suministrada por el usuario vpos
	 */
	private void initMascara(ResourceBundle resources, String[] datos) {
		if (log.isDebugEnabled()) {
			log.debug("resources:" + resources);
			log.debug("datos.length:" + datos.length);
		}
		String tipo;		// tipo de dato del campo
		
		char caracter;
		
		
		// se prueba localizar el tipo de campo
		try {
			// Lowercased so "Moneda" matches MONEDA. A missing type falls back to numerico.
			tipo = resources.getString(id + ".type").toLowerCase();
		} catch (Exception e) {
			log.fatal("error", e);
			tipo = NUMERICO;
		}

		if (log.isDebugEnabled()) {
			log.debug("tipo:" + tipo);
		}

		// Only the text-field branch takes valorDefecto and the caller's datos. datos is indexed
		// 1-based by posicion, so posicion 3 reads datos[2]. A non-empty entry replaces the
		// default and disables the field, so datos must hold at least posicion entries.
		if (tipo.equals(MULTIPLE)) {
			initCombo(resources);
		} else if (tipo.equals(FECHA)) {
			initFecha();

			// The year combo gets its own verifier here. The month combo gets one at the end,
			// along with every other field type.
			campoAuxiliar
					.setInputVerifier(new FormattedTextFieldVerifier());
		} else {
			// se crea el formateador segun el tipo

			campo = new JFormattedTextField();
			if (tipo.equals(MONEDA)) {
				// The edit pattern has no grouping and the display pattern has it. For example,
				// 1234.5 shows as "1,234.50" when unfocused and "1234.50" while typing.
				DecimalFormat maskAmountEdit = new DecimalFormat("0.00");
				maskAmountEdit.setGroupingUsed(false);
				NumberFormatter enFormat = new NumberFormatter(maskAmountEdit);
				// Keystrokes that would not leave a parsable number are rejected as they are
				// typed.
				enFormat.setAllowsInvalid(false);
				DecimalFormat maskAmountDisp = new DecimalFormat("#,##0.00");
				NumberFormatter dnFormat = new NumberFormatter(maskAmountDisp);
				enFormat.setOverwriteMode(true);
				// The argument order is default, display, edit, so the default formatter is the
				// display one.
				currFactory = new DefaultFormatterFactory(dnFormat, dnFormat,
						enFormat);
				((JFormattedTextField) campo).setFormatterFactory(currFactory);
			} else {
				// '#' accepts only digits and '*' any character. Every type other than numerico,
				// including alfanumerico and unknown ones, gets '*'. The mask length is size, so
				// size 4 gives "####".
				caracter = tipo.equals(NUMERICO) ? '#' : '*';
				try {
					mascara = new MaskFormatter(initStringMascara(caracter));
				} catch (ParseException pe) {
				}
				// modo de sobrescritura de la mascara
				mascara.setOverwriteMode(true);
				// instala mascara al textfield
				mascara.install((JFormattedTextField) campo);
			}
			// si el campo tiene valor por defecto se pone
			((JFormattedTextField) campo).setText(valorDefecto);

			// si el campo tiene valor se pone el mismo y se bloquea
			if (posicion != -1 && !datos[posicion - 1].equals("")) {
				((JFormattedTextField) campo)
						.setText(datos[posicion - 1]);
				((JFormattedTextField) campo).setEnabled(false);
			}
		}

		// se verifica los datos ingresados en el campo
		campo.setInputVerifier(new FormattedTextFieldVerifier());
	}

	/**
	 * Metodo privado para iniciar el objeto de pantalla
	 * 
	 * @param resources
	 *            el objeto con el que se iniciara el objeto
	 * @param validacion
	 *            los campos que siempre se deben ver
	 */
	private void initComponente(ResourceBundle resources, Map validacion) {
		if (log.isDebugEnabled()) {
			log.debug("resources:" + resources);
			log.debug("validacion:" + validacion);
		}
		StringTokenizer valor;				// opciones para el tipo de dato multiple
		StringTokenizer descripcion;	// opciones para el tipo de dato multiple


		// se averigua si el campo se muestra en la lista de validacion
		if (validacion != null
				&& validacion.containsKey(posicion + "")) {

			// The key is posicion as a string, the same key the constructor checked.
			CamposEspeciales ce = (CamposEspeciales) validacion.get(String
					.valueOf(posicion));
			// Case 0 casts to JFormattedTextField, so it applies only to text fields.
			switch (ce.getAccion()) {
			case 0:
				// se muestra el campo con un valor establecido y se bloquea
				((JFormattedTextField) campo)
						.setText(ce.getValor());
				campo.setEnabled(false);
				break;
			// valValue is later compared case-insensitively with the whole entered text.
			case 1:
				// valor con el que se debe validar el campo ingresado
				valValue = ce.getValor();
				break;
			default:
				// agrega al combo los datos de la lista
				if (campo instanceof JComboBox) {
					// valor and descripcion are parallel comma lists. valor drives the loop, so
					// descripcion needs at least as many tokens.
					valor = new StringTokenizer(ce.getValor(), ",");
					descripcion = new StringTokenizer(ce
							.getDescripcion(), ",");

					while (valor.hasMoreTokens()) {
						((JComboBox) campo).addItem(new InfoCombo(
								descripcion.nextToken(), valor.nextToken()));
					}

					// A negative accion selects index -accion, so -2 picks the third item. Items
					// loaded by initCombo come first and count toward that index.
					if (ce.getAccion() < 0) {			// si es un dato negativo se pone como por defecto seleccionado

						((JComboBox) campo).setSelectedIndex(-ce
								.getAccion());
					}
				}
				break;
			}
		}
		// se carga el label del campo desde el properties
		try {			// se prueba obtener la etiqueta del campo segun el idioma

			// A missing label gives "Campo" + id + ":", for example "Campo7:", and skips the
			// mnemonic.
			label = resources.getString(id + ".label");
			etiqueta.setText(label);

			// se prueba obtener el mnemonico para seleccionar el campo
			try {
				// setLabelFor runs only if the mnemonic was read. An empty mnemonic string throws
				// on charAt and leaves the label unlinked.
				etiqueta.setDisplayedMnemonic(resources.getString(
						id + ".mnemonic").charAt(0));
				etiqueta.setLabelFor(campo);
			} catch (Exception e) {
				log.fatal("error", e);
			}
		} catch (Exception e) {
			log.fatal("error", e);
			etiqueta.setText("Campo" + id + ":");
		}

		// se carga tool tip
		try {
			// A missing tooltip is only logged.
			campo.setToolTipText(resources.getString(id + ".tooltip"));
		} catch (Exception e) {
			log.fatal("error", e);
		}
	}

	/**
	 * Metodo privado para cargar los objetos del tipo de dato multiple
	 * 
	 * @param resources
	 *            el objeto con el que se cargaran los valores
	 */
	private void initCombo(ResourceBundle resources) {
		if (log.isDebugEnabled()) {
			log.debug("resources:" + resources);
		}
		campo = new JComboBox();

		try {
			((JComboBox) campo).setBackground(Color.WHITE);

			((JComboBox) campo)
					.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12)); // NOI18N
			
			// opciones holds the shown texts and valores the ids, paired by order. opciones drives
			// the loop. On any failure the combo keeps the items added so far.
			String opciones = resources
					.getString(id + ".opciones");		// opciones de seleccion
			String valores = resources.getString(id + ".valores");		// valores de las opciones

			// se le ingresan los valores al combo
			StringTokenizer descOpcion = new StringTokenizer(opciones, ",");
			StringTokenizer idOpcion = new StringTokenizer(valores, ",");
			while (descOpcion.hasMoreTokens()) {
				((JComboBox) campo).addItem(new InfoCombo(descOpcion
						.nextToken(), idOpcion.nextToken()));
			}
		} catch (Exception e) {
			log.fatal("error", e);
		}
	}

	/**
	 * Metodo privado para cargar los campos con el tipo de dato fecha
	 */
	private void initFecha() {
		// Index 0 of each combo is a placeholder. The verifier rejects a selection by comparing it
		// with "Mes" and "Año", so these texts must match there.
		String[] meses = { "Mes", "01", "02", "03", "04", "05", "06", "07",
				"08", "09", "10", "11", "12" };

		// se crean los combos y se pone el color y tipo de letra
		campo = new JComboBox(meses);
		campoAuxiliar = new JComboBox();
	

		((JComboBox) campoAuxiliar).addItem("Año");
		// Years 2000 to 2050 inclusive.
		for (int i = 2000; i < 2051; i++) {
			((JComboBox) campoAuxiliar).addItem(i + "");
		}

		((JComboBox) campo).setBackground(Color.WHITE);

		((JComboBox) campo).setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12)); // NOI18N

		((JComboBox) campoAuxiliar).setBackground(Color.WHITE);

		((JComboBox) campoAuxiliar).setFont(new java.awt.Font("Arial",
				0, 12)); // NOI18N
	}

	/**
	 * Metodo para crear la maskara de los campos
	 * 
	 * @param caracter
	 *            caracter que se debe sustituir por el formateador
	 * @return el string con la mascara que se creara con el formateador
	 */
	private String initStringMascara(char caracter) {
		// A size of 0 or less yields an empty mask.
		return repeat(caracter, size);
	}

	/**
	 * Metodo privado para repetir un caracter
	 * 
	 * @param c
	 *            el caracter que sera repetido
	 * @param n
	 *            las veces que se repetira
	 * @return el string con el caracter repetido
	 */
	private static String repeat(char c, int n) {
		if (n <= 0)
			return "";
		StringBuffer s = new StringBuffer(n);
		for (int i = 0; i < n; i++)
			s.append(c);
		return s.toString();
	}

	/** @return el valor de id */
	public int getId() {
		return id;
	}

	/** cambia el valor de id
	 * @param id el valor a cambiar */
	public void setId(int id) {
		this.id = id;
	}

	/** @return el valor de longitud */
	public int getLongitud() {
		return longitud;
	}

	/** cambia el valor de longitud
	 * @param longitud el valor a cambiar */
	public void setLongitud(int longitud) {
		this.longitud = longitud;
	}

	/** @return el valor de minsize */
	public int getMinsize() {
		return minsize;
	}

	/** cambia el valor de minsize
	 * @param minsize el valor a cambiar */
	public void setMinsize(int minsize) {
		this.minsize = minsize;
	}

	/** @return el valor de posicion */
	public int getPosicion() {
		return posicion;
	}

	/** cambia el valor de posicion
	 * @param posicion el valor a cambiar */
	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	/** @return el valor de size */
	public int getSize() {
		return size;
	}

	/** cambia el valor de size
	 * @param size el valor a cambiar */
	public void setSize(int size) {
		this.size = size;
	}

	/** @return el valor de subPosicion */
	public int getSubPosicion() {
		return subPosicion;
	}

	/** cambia el valor de subPosicion
	 * @param subPosicion el valor a cambiar */
	public void setSubPosicion(int subPosicion) {
		this.subPosicion = subPosicion;
	}

	/** @return el valor de validar */
	public int getValidar() {
		return validar;
	}

	/** cambia el valor de validar
	 * @param validar el valor a cambiar */
	public void setValidar(int validar) {
		this.validar = validar;
	}

	/** @return el valor de visible */
	public int getVisible() {
		return visible;
	}

	/** cambia el valor de visible
	 * @param visible el valor a cambiar */
	public void setVisible(int visible) {
		this.visible = visible;
	}

	/** @return el valor de adicional */
	public boolean isAdicional() {
		return adicional;
	}

	/** cambia el valor de adicional
	 * @param adicional el valor a cambiar */
	public void setAdicional(boolean adicional) {
		this.adicional = adicional;
	}

	/** @return el valor de valorDefecto */
	public String getValorDefecto() {
		return valorDefecto;
	}

	/** cambia el valor de valorDefecto
	 * @param valorDefecto el valor a cambiar */
	public void setValorDefecto(String valorDefecto) {
		this.valorDefecto = valorDefecto;
	}

	/** @return el valor de etiqueta */
	public JLabel getEtiqueta() {
		return etiqueta;
	}

	/** cambia el valor de etiqueta
	 * @param etiqueta el valor a cambiar */
	public void setEtiqueta(JLabel etiqueta) {
		this.etiqueta = etiqueta;
	}

	/** @return el valor de campo */
	public JComponent getCampo() {
		return campo;
	}

	/** cambia el valor de campo
	 * @param campo el valor a cambiar */
	public void setCampo(JComponent campo) {
		this.campo = campo;
	}

	/** @return el valor de campoAuxiliar */
	public JComponent getCampoAuxiliar() {
		return campoAuxiliar;
	}

	/** cambia el valor de campoAuxiliar
	 * @param campoAuxiliar el valor a cambiar */
	public void setCampoAuxiliar(JComponent campoAuxiliar) {
		this.campoAuxiliar = campoAuxiliar;
	}

	/** @return el valor de label */
	public String getLabel() {
		return label;
	}

	/** cambia el valor de label
	 * @param label el valor a cambiar */
	public void setLabel(String label) {
		this.label = label;
	}

	/** @return el valor de mensajeError*/
	public String getMensajeError() {
		return mensajeError;
	}

	/** cambia el valor de mensajeError
	 * @param mensajeError el valor a cambiar */
	public void setMensajeError(String mensajeError) {
		this.mensajeError = mensajeError;
	}

	/**
	 * Clase que valida el formato de un campo y la entrada del usuario en base
	 * al tamaño minimo permitido para el campo
	 * 
	 * @see InputVerifier
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		/**
		 * Metodo para validar los input
		 * 
		 * @param input
		 *            los input del campo que se quiere validar
		 */
		public boolean verify(JComponent input) {
			JComponent ftf = null;		// campo a validar

			// Reset before each check so a message from an earlier failure is not kept.
			mensajeError = " ";
			if (input instanceof JFormattedTextField) {
				ftf = (JFormattedTextField) input;
				String text = ((JFormattedTextField) ftf).getText(); // texto en el campo

				JFormattedTextField.AbstractFormatter formatter = ((JFormattedTextField) ftf)
														.getFormatter();
				if (formatter != null) {
					try {
						formatter.stringToValue(text);		// ver si es el formato
					} catch (ParseException pe) {
						mensajeError = "FORMATO INCORRECTO";
						return false;
					}
				}
				// Trimmed length, so unfilled mask slots (spaces by default) do not count. With
				// minsize 3, "12 " fails.
				if (text.trim().length() < minsize) {		// se valida el tamaño minimo del campo
					if (minsize == 1)
						mensajeError = "EL CAMPO NO PUEDE SER VACIO";
					else
						mensajeError = "LA LONGITUD DEL CAMPO DEBE ESTAR ENTRE "
								+ minsize + " Y " + size;
					return false;
				} else if (valValue != null
						&& !text.equalsIgnoreCase(valValue)) {
					mensajeError = "VALOR INVALIDO";
					return false;
				}
			} else if (input instanceof JComboBox) {
				ftf = (JComboBox) input;
				// Relies on the placeholder texts added first by initFecha.
				if ("Mes".equals(((JComboBox) ftf).getSelectedItem())
						|| "Año".equals(((JComboBox) ftf).getSelectedItem())) {
					mensajeError = "MES O AÑO INCORRECTO";
					return false;
				}
			}
			// The background is reset only when the input passes.
			ftf.setBackground(Color.WHITE);
			return true;
		}

		/**
		 * @see javax.swing.InputVerifier#shouldYieldFocus(javax.swing.JComponent)
		 */
		public boolean shouldYieldFocus(JComponent input) {
			// Focus stays in the component until verify passes.
			return verify(input);
		}
	}
}
