/*
 * Builds one labelled input field of a data-entry dialog from resource-bundle entries keyed by the
 * numeric id, and places it on the shared GridBagLayout panel at row posF. The constructor reads
 * the field's attributes, and then either gives a hidden field a default value or builds its
 * component by type, applies any special-value action and lays it out. Text fields open a virtual
 * keyboard on Enter or on a click, and an input verifier checks their text when focus leaves.
 * Combo fields are hidden and driven by a "<<", description, ">>" button row. Keyboard and button
 * handlers cancel and restart the shared inactivity timer, and the dialog passed to setParent
 * receives "cmd.cancel" when that timer runs out while the keyboard is open.
 */
package ve.com.megasoft.biopago.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.AppJPasswordField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.forma.KeyboardEventHandler;
import ve.com.megasoft.universal.forma.TecladoVirtual;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Util;

/**
 * The field state used throughout (tipo, campo, jCampo, valValue, mensajeError, size, minsize and
 * others) is inherited from JDatoBasico and filled in by initAtributos before any component is
 * built.
 */
public class JDatoAmpliado extends JDatoBasico {
	private static final long serialVersionUID = 4150142896249839305L;
	private static final Logger log = LogManager.getLogger(JDatoAmpliado.class);	
	protected JFrame parent;
	private DialogoSolicitudTeclado parentDialogo;
	protected TecladoVirtual tvTeclado = null;
	/**
	 * Keyboard mode passed to TecladoVirtual: 2 by default, 6 for "alfanumerico" fields and 3 for
	 * the currency types.
	 */
	private int tipoTeclado = 2;
	/**
	 * Preferred width in pixels of each "<<" and ">>" scroll button.
	 */
	private static final int widthDesplazamiento = 55;
	protected JLabel ayuda;
	/**
	 * Help images keyed by field name; "imagenNula" is used when the field has no campo key, and
	 * campo + "Sel" is shown once a scroll button is pressed.
	 */
	private Map<String, ImageIcon> listaCamposImagen;
	/**
	 * Holds the three-button row that replaces a combo on the panel; it is only created for combo
	 * fields.
	 */
	public JPanel panelCombos;
	private AppJButton jbDescripcion; 
	/**
	 * Combo width computed by reconfigurarCombo; comboxBotones makes the description button 20 px
	 * wider than this, so the combo must be measured first.
	 */
	private int lonMax = 0; 

	public JDatoAmpliado(JFrame parent, ResourceBundle resources, int id,
			int posF, JPanel jpComponente,
			Map<String, CamposEspeciales> valoresEspecialesCampos,
			DataCMDBiopago dataCMDBiopago, JNotificacion mensajes,
			JLabel ayuda,
			Map<String, ImageIcon> listaImagenesAsistente)
			throws VPosException {
		// If the configuration singleton cannot be obtained, the constructor returns early, so no
		// label or component is added to the panel.
		try {
			configuracion = ConfiguracionVU.getInstance();
		} catch (Exception e) {
			return;
		}
		// Starting at true means that, with no special-value map, even an invisible field gets a
		// component built.
		boolean condicion = true;
		this.parent = parent;
		this.resources = resources;
		this.id = id;
		this.posF = posF;
		this.jpComponente = jpComponente;
		this.valoresEspecialesCampos = valoresEspecialesCampos;
		this.dataCMDBiopago = dataCMDBiopago;
		this.mensajes = mensajes;
		this.ayuda = ayuda;
		listaCamposImagen = listaImagenesAsistente;
		initAtributos();
		
		// With a map, condicion is true only for an invisible field that has a special entry (and,
		// when validarCampo is -1, also has validar set). A visible field always reaches the else
		// branch because !visible is false.
		if ( valoresEspecialesCampos != null ) {
			// Si no es visible, de todas maneras evalúo los campos 
			// especiales, para otorgar valores de seteo
			if(validarCampo == -1){
				condicion = ( !visible ) && valoresEspecialesCampos.containsKey(campo) && validar;
			}else{
				condicion = ( !visible ) && valoresEspecialesCampos.containsKey(campo);
			}
		}
			
		// Example: an invisible "numerico" field with no special entry gets "0" as both its value
		// and its default, and no label or component is created for it.
		if ( !visible && !condicion ) {
			if ( tipo.equals("numerico") ) {
				valValue = "0";
				valorDefecto = "0";
				visible = false;
			} // if
			else {
				valValue = "";
				valorDefecto = "";
				visible = false;
			}
		} // if
		else { // El campo es visible o tiene campo especial.
			// The label must exist before initComponente, which sets its text and adds it to the
			// panel.
			etiqueta = new JLabel();
			initMascara();						
			initComponente();			
		} // else
	}
	
	/**
	 * Reads the field's attributes from keys of the form id + ".name". The try covers the type and
	 * four numeric attributes together, so if any of them fails, tipo falls back to "numerico" and
	 * the attributes after the failing one are not read.
	 */
	protected void initAtributos() {
		try {
			tipo = resources.getString(id + ".type").toLowerCase();

			size = initAtributo(1, "size");			
			minsize= initAtributo(1, "minsize");
			longitud = initAtributo(0, "longitud");
			condicional = initAtributo(0, "condicional");
			
		} catch ( Exception e1) {
			tipo = "numerico";
		} // catch

		// When id.campo is missing, the label text serves as the field name and the "imagenNula"
		// icon is used; if id.label is missing as well, the MissingResourceException leaves the
		// constructor.
		try {
			campo = resources.getString(id + ".campo");
			imagenCampo = listaCamposImagen.get(campo);	
		} catch ( Exception e ) {
			campo = resources.getString(id + ".label");
			imagenCampo = listaCamposImagen.get("imagenNula");
		} 
		ayuda.setIcon(imagenCampo);

		// These flags treat any non-zero attribute as true.
		visible= initAtributo(1, "visible") != 0;
		validar= initAtributo(1, "validar") != 0;
		editar= initAtributo(1, "editar") != 0;

		try {
			// The default text is optional and becomes empty when absent.
			valorDefecto= resources.getString(id + ".valorxdefecto");
		} catch ( Exception e ) {
			valorDefecto= "";
		}		
	}
	
	/**
	 * Chooses the component by tipo, in this order: "notificacion" gets a plain formatted field,
	 * "multiple" gets a combo built from resources, "combo-campo" gets an empty combo, any type
	 * without "moneda" in it gets a masked field, and the rest get currency formatting.
	 */
	protected void initMascara() throws VPosException {
		if ( tipo.equals("notificacion") ) {
			jCampo= new AppJFormattedTextField();
			reconfigurarCampoTexto(jCampo, size);
		} 			
		else if ( tipo.equals("multiple") ) {
			initCombo();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());
		} // else if
		else if ( tipo.equals("combo-campo") ) {
			jCampo = new AppJComboBox();
		}
		else if( tipo.indexOf("moneda") < 0 && tipo.indexOf("moneda0") < 0  ) {
			
			jCampo = new AppJFormattedTextField();
			// The mask placeholder is '#' (digits only) for numeric fields and '*' (any character)
			// otherwise, as MaskFormatter defines them.
			char caracter = tipo.equals("numerico")?'#':'*';
			
			try {
				mascara = new MaskFormatter(initStringMascara(caracter));
			}
			catch ( java.text.ParseException e1 ) { }
			// Overwrite mode makes each typed character replace the mask slot under the caret
			// instead of shifting the rest.
			mascara.setOverwriteMode(true);
			mascara.install((AppJFormattedTextField)jCampo);
			
			if ( tipo.equals("alfanumerico") ) {
				tipoTeclado = 6;
			}

			((AppJFormattedTextField)jCampo).setText(valorDefecto);
			rellenarCampos();	
			// Asigna un verificador de campos al componente
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());

			reconfigurarCampoTexto(jCampo, size);
		} // else
		else {
			// Currency fields use two NumberFormatters, each built from its own clone of the
			// shared amount format, so that setting limits does not change the shared instance.
			tipoTeclado = 3;
			
			jCampo = new AppJFormattedTextField();

			// Configura el Field para Moneda.
			DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter enFormat = new NumberFormatter(formatoMonto);
			// With invalid edits disallowed, an edit that would give an unparseable or
			// out-of-range number is rejected as it is typed.
			enFormat.setAllowsInvalid(false);
			
			formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter dnFormat = new NumberFormatter(formatoMonto);
			// "moneda" requires at least 0.01, while other currency types such as "moneda0" accept
			// 0.00; both are capped at mtoMaximoPermitido.
			if (tipo.equals("moneda"))
			{
				dnFormat.setMinimum(new Double(0.01));
			}else
			{
				dnFormat.setMinimum(new Double(0.00));
			}
			dnFormat.setMaximum(mtoMaximoPermitido);
			dnFormat.setAllowsInvalid(false);		
			
			if (tipo.equals("moneda"))
			{
				enFormat.setMinimum(new Double(0.01));
			}else
			{
				enFormat.setMinimum(new Double(0.00));
			}
			
			enFormat.setMaximum(mtoMaximoPermitido);
			enFormat.setOverwriteMode(true);
			// Commits the value after every valid edit, so getValue follows the typing.
			enFormat.setCommitsOnValidEdit(true);
								
			// In the two-argument factory the first formatter is the default, used while the field
			// has focus, and the second is the display formatter, used when the field is not
			// focused.
			currFactory = new DefaultFormatterFactory(dnFormat, enFormat);
			((AppJFormattedTextField)jCampo).setFormatterFactory(currFactory);
			((AppJFormattedTextField)jCampo).setText(valorDefecto);
			rellenarCampos();	

			// Asigna un verificador de campos al componente
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());		
			reconfigurarCampoTexto(jCampo, size);
		} // else

		// Keyboard, mouse, focus and key listeners are attached to every non-combo component, so
		// "multiple" and "combo-campo" fields get none of them.
		if ( jCampo!=null && !(jCampo instanceof AppJComboBox) ) {
			
			// Agrega listener al formattedtext para mostrar Teclado 
			((AppJFormattedTextField)jCampo).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Enter opens the keyboard only for an enabled field and when
					// KeyboardEventHandler reports it is on time. The inactivity timer is
					// cancelled while the keyboard is up; once getInstance returns, a set
					// inactivity flag cancels the whole dialog, and otherwise the timer restarts.
					if ( jCampo.isEnabled() && KeyboardEventHandler.isOnTime(configuracion) ) {				
						TimerInactividadUniversal.cancel();
						tvTeclado = TecladoVirtual.getInstance(parent, true,
								configuracion, label, tipoTeclado,
								(JFormattedTextField)jCampo,
								mascara);						
						if ( TimerInactividadUniversal.isIndTimeInactividad() ) {
							TimerInactividadUniversal.cancelTV();
							parentDialogo.windowAction("cmd.cancel");
						}
						else {
							TimerInactividadUniversal.init();
						}
					}
				} // actionPerformed
			});
			
			// Agrega listener al formattedtext para mostrar Teclado
			jCampo.addMouseListener(new MouseListener() { 
					public void mouseClicked(MouseEvent e) {				
						// A click checks only that the virtual keyboard is enabled in the
						// configuration, not the timing check used on Enter, and then follows the
						// same timer and cancel steps.
						if ( jCampo.isEnabled() && ConfiguracionVU.isTecladoVirtual() ) {	
							TimerInactividadUniversal.cancel();
							tvTeclado = TecladoVirtual.getInstance(parent, true,
									configuracion, label, tipoTeclado,
									(JFormattedTextField)jCampo,
									mascara);													
							if ( TimerInactividadUniversal.isIndTimeInactividad() ) {
								TimerInactividadUniversal.cancelTV();
								parentDialogo.windowAction("cmd.cancel");
							}
							else {
								TimerInactividadUniversal.init();
							}
						}
					} // mouseClicked
					
					public void mousePressed(MouseEvent e) {					
					}
					
					public void mouseReleased(MouseEvent e) {					
					}
					
					public void mouseEntered(MouseEvent e) {					
					}
					
					public void mouseExited(MouseEvent e) {					
					}				
				}
			);

			// Currency fields switch masks with focus: a provisional mask while editing and the
			// full amount mask after. The text is read before each switch and written back after
			// it, so the entry survives.
			if(tipo.indexOf("moneda") >= 0 || tipo.indexOf("moneda0") >= 0 ){
				jCampo.addFocusListener(new FocusListener(){
					public void focusGained(FocusEvent e){
						String texto = ((AppJFormattedTextField)jCampo).getText();
						armarMascaraMontoProvisional();
						((AppJFormattedTextField)jCampo).setText(texto);
					}
			        public void focusLost(FocusEvent arg0) {
			        	if( ((AppJFormattedTextField)jCampo).getText().length() != 0 ){
			        		String texto = ((AppJFormattedTextField)jCampo).getText();
			        		armarMascaraMonto();
			        		((AppJFormattedTextField)jCampo).setText(texto);
							// If writing the text back under the full mask leaves the field empty,
							// it falls back to "1".
							if(((AppJFormattedTextField)jCampo).getText().length() == 0){
								((AppJFormattedTextField)jCampo).setText("1");
							}
			        	}
			        	// An empty field also gets the full mask back when focus leaves.
			        	if( ((AppJFormattedTextField)jCampo).getText().length() == 0 ){
			        		armarMascaraMonto();
			        	}
			        }
				});
			}
			
			jCampo.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					
					char caracter = e.getKeyChar();
					// In numeric and currency fields only digits, the comma and backspace get through;
					// any other typed character is consumed before it reaches the field.
					if( (tipo.equals("numerico") || tipo.indexOf("moneda") >= 0) && (caracter < '0' || caracter > '9') && caracter != ',' && caracter != KeyEvent.VK_BACK_SPACE )
					{
						e.consume();
					}
					else
					{
						// KEY_TYPED events carry no key code, so the typed character is switched on.
						int key = caracter;
						switch (key) {					       
						// contClean counts clear and backspace presses. The timer restarts only
						// while the count stays below maxClean; for example, with maxClean 3, the
						// first two presses restart it and later ones do not.
						case KeyEvent.VK_CLEAR:	
							contClean++;
							if(contClean < maxClean) {
								TimerInactividadUniversal.init();
							}
							break;
						case KeyEvent.VK_BACK_SPACE:
							if( jCampo instanceof AppJFormattedTextField )
							{
								String text = ((AppJFormattedTextField)jCampo).getText();
								// A backspace on empty text is not counted and does not restart
								// the timer.
								if (text.length()==0) break;						
								contClean++;
								if(contClean < maxClean) {
									TimerInactividadUniversal.init();
								}
							}
							break;						
						default:
							// Any other character that gets through the filter restarts the
							// inactivity timer.
							TimerInactividadUniversal.init();
							
							break;							
						} // switch
					}
				} // keyTyped
			});						
						
			
		} // if
		
	} // initMascara
		
	/**
	 * Applies the field's special-value action, if there is one, and then sets the label, mnemonic
	 * and tooltip and places the component. Actions 0, 3 and 9 assume the component built by
	 * initMascara is of the matching kind (formatted field or combo), and unknown action codes
	 * leave it unchanged.
	 */
	private void initComponente() {
		if( valoresEspecialesCampos != null ) {
			// Se buscan valores especiales, para hacer una asignación especial sobre el campo 
			// en particular.
			if ( valoresEspecialesCampos.containsKey(campo) ) {				
				CamposEspeciales ce = valoresEspecialesCampos.get(campo);
	
				switch ( ce.getAccion() ) {					
					case 0:
					case 3:
						((AppJFormattedTextField)jCampo).setText(ce.getValor());
					    // Action 0 fixes the value: the field is disabled and its verifier
					    // removed. Action 3 only pre-fills the text.
					    if ( ce.getAccion() == 0 ){
							jCampo.setEnabled(false);
							jCampo.setInputVerifier(null);							
						}
						break;
						
					case 1:
						// Action 1 sets valValue, which validarCampoTexto then requires the typed
						// text to equal, ignoring case.
						this.valValue = ce.getValor();	
						break;
					
					case 2:
						// Action 2 replaces the component with a combo whose comma-separated
						// values and descriptions are paired by position, the description first in
						// each InfoCombo; a value with no matching description throws
						// NoSuchElementException.
						jCampo = new AppJComboBox();
						
						((JComboBox<InfoCombo>)jCampo).setBackground(Color.WHITE);
						((JComboBox<InfoCombo>)jCampo).setFont(new java.awt.Font( "Arial", Font.PLAIN, 12 ) );
						StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
						StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");					
						while ( valor.hasMoreTokens() ) {
							InfoCombo i = new InfoCombo(descripcion.nextToken(), valor.nextToken());
							((JComboBox<InfoCombo>)jCampo).addItem(i);													
						} // while						
						// Selección del índice						
						if ( ce.getAccion() < 0 ) {
							((JComboBox)jCampo).setSelectedIndex(-ce.getAccion() - ce.getDiff());
							jCampo.setEnabled(editar);
						} // if
						else { // Número positivo 
							if ( ce.getAccion() == 99 ) {							
								((JComboBox)jCampo).setSelectedIndex(ce.getDiff());
								jCampo.setEnabled(editar);							
							} // if
						} // else
						// Listener 
						((JComboBox)jCampo).addItemListener(itemListener);																		
					break;
					
					// Actions 7 and 8 replace the field with an opaque white label using the old
					// border and font, showing the value (7) or the description (8). tipo becomes
					// "notificacion" so later size checks treat the field as text.
					case 7:
						// Campo no editable (notificación)
						Border bo = jCampo.getBorder();
						java.awt.Font fo = jCampo.getFont();
						jCampo= new JLabel(); 
						jCampo.setBorder(bo);
						jCampo.setFont(fo);
						jCampo.setOpaque(true);
						jCampo.setBackground(Color.white);
						tipo="notificacion";
						((JLabel)jCampo).setText(ce.getValor());						
					break;		
					
					case 8:
						// Campo no editable (notificación)
						Border bo2 = jCampo.getBorder();
						java.awt.Font fo2 = jCampo.getFont();
						jCampo= new JLabel(); 
						jCampo.setBorder(bo2);
						jCampo.setFont(fo2);
						jCampo.setOpaque(true);
						jCampo.setBackground(Color.white);
						tipo="notificacion";
						((JLabel)jCampo).setText(ce.getDescripcion());						
					break;
					
					// Action 9 selects the combo index given in the value and locks the combo; an
					// empty value leaves the selection and editability unchanged.
					case 9:
					    if ( ce.getValor().length() > 0 ) {						       
							((JComboBox<InfoCombo>)jCampo).setSelectedIndex(Integer.parseInt(ce.getValor()));		
							jCampo.setEnabled(false);
							jCampo.setInputVerifier(null);	
					    }  
				   break;
				   
				   		case 10:
				   			(((JComboBox<InfoCombo>)jCampo)).addItemListener(itemListener);
				   	    break;
				   	    
				   		// Action 21 is like 7, but takes its border and font from a new formatted
				   		// field instead of from the current component.
				   		case 21:
							// Campo no editable (notificación)
							AppJFormattedTextField aux = new AppJFormattedTextField();							
							Border bo3 = aux.getBorder();
							java.awt.Font fo3 = aux.getFont();
							jCampo = new JLabel();  
							jCampo.setBorder(bo3);
							jCampo.setFont(fo3);
							jCampo.setOpaque(true);
							jCampo.setBackground(Color.white);
							tipo="notificacion";
							((JLabel)jCampo).setText(ce.getValor());					
						break;
				} // switch
			}			
		} // if

		// Example: id 5 with no id.label key gives the label "Campo5:". If only the currency name
		// lookup fails, the label already read is kept.
		label = "";
		String nombreMoneda = "";
		try {
			label = resources.getString(id + ".label");
			nombreMoneda = ConfiguracionVP.getNombreMoneda();
		} // try
		catch ( Exception e1 ) {
			if ( label.length() == 0 ) label = "Campo" + id + ":";
		} 
		
		// For fields whose name contains "monto", "Bs." in the label is replaced by the configured
		// currency name, if one is set.
		if( campo.indexOf("monto") >-1 && nombreMoneda.length() >0 ) {
			label = Util.replace(label, "Bs.", nombreMoneda);
		}
		
		etiqueta.setText(label);		
		etiqueta.setFont(ThemeMetal.labelFont);

		// Because both calls share one try, a missing id.mnemonic also leaves the label unlinked
		// from the field.
		try {
			etiqueta.setDisplayedMnemonic(resources
				.getString(id + ".mnemonic").charAt(0));
			etiqueta.setLabelFor(jCampo);
		} // try
		catch ( Exception e ) {
		}
		// Asigna tooltip para ayudas contextuales
		try {
			jCampo.setToolTipText (resources.getString(id + ".tooltip"));
		} // try
		catch ( java.util.MissingResourceException e ) {			
		}
		catch ( Exception e )  {			
		}

		log.info("posF ---> "+posF);
		// A combo is measured first, because that sets lonMax, and is then placed as the button
		// row instead of being added directly.
		if ( jCampo instanceof JComboBox ) {
			reconfigurarCombo((JComboBox<InfoCombo>)jCampo);
			comboxBotones(true);						
		} // if
		else {
			// The label goes right-aligned in column 0 and the field starts at column 1, spanning
			// two columns, widened by longitud pixels of internal padding.
			jpComponente.add(etiqueta, UtilFormas.setGridContraints(
					"gridx=0,gridy=" + posF, GridBagConstraints.EAST,
					new Insets(11, 12, 5, 12)));

			jpComponente.add(jCampo, UtilFormas.setGridContraints(
				"gridwidth=2,ipadx=" + longitud + ",gridx=1,gridy="
					+ posF, GridBagConstraints.WEST,
				new Insets(11, 8, 5, 12)));
		}					
	} // initComponente			

	 /**
	  * Builds the "multiple" combo from the comma-separated id.opciones (descriptions) and
	  * id.valores (values), paired by position. Missing keys leave the combo empty without
	  * logging. If valores has fewer tokens, the NoSuchElementException is logged and the items
	  * added so far remain.
	  */
	 private void initCombo() {

		jCampo = new AppJComboBox();
		try {
			((JComboBox<InfoCombo>)jCampo).setBackground(Color.WHITE);
			((JComboBox<InfoCombo>)jCampo).setFont(new java.awt.Font("Arial", Font.PLAIN, 12));

			String opciones = resources.getString(id + ".opciones");
			String valores = resources.getString(id + ".valores");
			
			StringTokenizer descOpcion = new StringTokenizer(opciones, ",");
			StringTokenizer idOpcion = new StringTokenizer(valores, ",");
			while ( descOpcion.hasMoreTokens() )
			{
				((JComboBox<InfoCombo>)jCampo).addItem( new InfoCombo(descOpcion.nextToken(), idOpcion.nextToken()) );
			}
		} // try
		catch ( java.util.MissingResourceException e ) { }
		catch ( Exception e ) {
			log.fatal("error", e);
		} // catch		
	} // initCombo
	
	/**
	 * The real combo stays on the panel hidden, as the model holding the selection, while the
	 * visible row shows "<<", the current item and ">>". The description button cannot take focus,
	 * and its action command carries the selected index as text.
	 */
	private void comboxBotones( boolean inicio ){
		Font fontOriginal = ThemeMetal.userFont;
		Font fontNuevo = new Font( fontOriginal.getFamily(), Font.PLAIN, fontOriginal.getSize() - 1 );

		Dimension jcDimension = new Dimension(lonMax + 20, ThemeMetal.jBottonHeight);
		jbDescripcion = new AppJButton();
		jbDescripcion.setPreferredSize(jcDimension );
		jbDescripcion.setFont(fontNuevo);
		// With an empty combo there is no selected item to show, so the button text stays empty.
		InfoCombo dato = (InfoCombo)((JComboBox<InfoCombo>)jCampo).getSelectedItem();
		// With an empty combo there is no selected item, so the button text stays empty.
		jbDescripcion.setText(dato != null ? dato.toString() : "");
		jbDescripcion.setFocusable(false);
		jbDescripcion.setActionCommand(((JComboBox<InfoCombo>)jCampo).getSelectedIndex() + "");
		
		jCampo.setVisible(false);
		panelCombos = new JPanel();
		panelCombos.setLayout(new GridBagLayout());
		panelCombos.add(getAtras(jbDescripcion.getHeight()), UtilFormas.setGridContraints("gridx=0,gridy=0",
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		panelCombos.add(jbDescripcion, UtilFormas.setGridContraints("gridx=1,gridy=0",
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		panelCombos.add(getAdelante(jbDescripcion.getHeight()), UtilFormas.setGridContraints("gridx=2,gridy=0",
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));		
		
		// The label gets a larger top inset here (20 instead of 11) than in the text-field layout.
		jpComponente.add(etiqueta, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + posF, GridBagConstraints.EAST,
				new Insets(20, 12, 5, 12)));
		jpComponente.add(panelCombos, UtilFormas.setGridContraints(
				"gridx=1,gridy=" + posF, GridBagConstraints.WEST,
				new Insets(11, 8, 5, 12)));
	}
	
	/**
	 * Builds the ">>" button, which moves the combo selection forward but stops at the last item;
	 * for example, with 3 items, index 2 stays 2. The help icon switches to the field's "Sel"
	 * image. The inactivity timer is restarted when the button is built, not when it is clicked.
	 */
	private AppJButton getAdelante( int alto ){	
		AppJButton jbAdelante = new AppJButton();
		jbAdelante.setText(">>");
		jbAdelante.setPreferredSize(new Dimension(widthDesplazamiento, ThemeMetal.jBottonHeight));
		jbAdelante.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {				
				TimerInactividadUniversal.cancel();
				ayuda.setIcon(listaCamposImagen.get(campo+"Sel"));
				
				int index = ((JComboBox<InfoCombo>)jCampo).getSelectedIndex();
				index = index == ((JComboBox<InfoCombo>)jCampo).getItemCount()-1 ? index : index+1 ;
				((JComboBox<InfoCombo>)jCampo).setSelectedIndex(index);
				InfoCombo dato = (InfoCombo)((JComboBox<InfoCombo>)jCampo).getSelectedItem();
				jbDescripcion.setText(dato.toString());
				jbDescripcion.setActionCommand(((JComboBox<InfoCombo>)jCampo).getSelectedIndex() + "");
			}
		});
		TimerInactividadUniversal.init();
		return jbAdelante;
	}
	
	/**
	 * Builds the "<<" button, which moves the selection back but stops at index 0, updating the
	 * description button the same way as ">>".
	 */
	private AppJButton getAtras( int alto ){	
		AppJButton jbAtras = new AppJButton();
		jbAtras.setText("<<");
		jbAtras.setPreferredSize(new Dimension(widthDesplazamiento, ThemeMetal.jBottonHeight));
		jbAtras.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {				
				TimerInactividadUniversal.cancel();
				ayuda.setIcon(listaCamposImagen.get(campo+"Sel"));
				int index = ((JComboBox<InfoCombo>)jCampo).getSelectedIndex();
				index = index == 0 ? 0 :index-1;
				((JComboBox<InfoCombo>)jCampo).setSelectedIndex(index);
				InfoCombo dato = (InfoCombo)((JComboBox<InfoCombo>)jCampo).getSelectedItem();
				jbDescripcion.setText(dato.toString());
				jbDescripcion.setActionCommand(((JComboBox<InfoCombo>)jCampo).getSelectedIndex() + "");
			}
		});
		TimerInactividadUniversal.init();
		return jbAtras;
	}
    
    /**
     * Combo fields always pass verification, so focus can always leave them.
     */
    public class FormattedComboFieldVerifier extends InputVerifier {
	 	public boolean verify (JComponent input) {
			return true;
	 	}
	
	 	public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
	 	}
    }
	
	/**
	 * Checks a field when focus tries to leave it and returns false to keep focus there; on
	 * success it clears the notification. Password fields are never held: an empty one only shows
	 * the notification.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {	
		public boolean verify (JComponent input) {
			boolean retorno = true;
			JComponent ftf = null;
			
			mensajeError = " ";

			// Verifica que el FormattedTextField no sea vacío y corresponda
			// con el formato seteado.
		 	if ( input instanceof AppJPasswordField ) {
				ftf = (AppJPasswordField)input;
				char[] pass = ((AppJPasswordField)ftf).getPassword();

				if ( pass.length == 0 ) {
					mensajeError = "El campo no puede ser vacío.";					
					mensajes.setNotificacion(mensajeError);
				}
				else {
					mensajes.deleteNotificacion();
				}
				ftf.setBackground(Color.WHITE);
				
				return retorno;
		 	}
			
			// All other fields reaching this verifier are formatted text fields, since that is the
			// only kind it is attached to.
			ftf = (AppJFormattedTextField)input;
			String text = ((AppJFormattedTextField)ftf).getText();
			text = text.trim(); // Se trima el contenido del control.						

			retorno = validarCampoTexto(ftf, text);
		
			// A failed field reopens the virtual keyboard when enabled and in time, and the text
			// is checked again below.
			if (!retorno)
			{
				if ( ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion) ) {
					TimerInactividadUniversal.cancel();				
					tvTeclado = TecladoVirtual.getInstance(parent, true, configuracion, label, tipoTeclado, (JFormattedTextField)ftf, mascara);
					// If the inactivity timer ran out while the keyboard was open, the dialog is
					// cancelled and focus is refused.
					if ( TimerInactividadUniversal.isIndTimeInactividad() ) {
						TimerInactividadUniversal.cancelTV();
						parentDialogo.windowAction("cmd.cancel");
						return false;
					}
					else {
						TimerInactividadUniversal.init();
						TimerInactividadUniversal.cancelTV();
						text = ((AppJFormattedTextField)ftf).getText();
						text = text.trim();
						mensajeError = "";
					}
				}
			}

			// This check runs on every path, so text that passed the first time is validated
			// twice.
			retorno = validarCampoTexto(ftf, text);
			
			// On failure the message is shown, the timer restarts, and shouldYieldFocus keeps the
			// caret in the field.
			if ( !retorno ) {
				mensajes.setNotificacion(mensajeError);
				TimerInactividadUniversal.init();
				ftf.setBackground(Color.WHITE);
				return retorno;
			}

			if ( retorno )
				mensajes.deleteNotificacion();
			else
				mensajes.setNotificacion(mensajeError);
				
			ftf.setBackground(Color.WHITE);
				
			return retorno;
		} 
	
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}
	
	/**
	 * Stores the dialog that receives "cmd.cancel" when the inactivity timer runs out while the
	 * keyboard is open.
	 */
	public void setParent ( DialogoSolicitudTeclado parent )
	{
		try
		{
			parentDialogo = parent;
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void focusLost(FocusEvent e) {
	}	
	
	/**
	 * Shared listener for combos that only reacts to SELECTED events, so a selection change that
	 * also fires DESELECTED restarts the inactivity timer once.
	 */
	protected ItemListener itemListener = new ItemListener() {
				public void itemStateChanged(ItemEvent itemEvent) {	
			int state = itemEvent.getStateChange();
			if ( state != ItemEvent.SELECTED ) {
				return;
			}
			JComboBox<InfoCombo> ftf = (JComboBox<InfoCombo>)itemEvent.getItemSelectable();	
			InfoCombo dato = (InfoCombo)ftf.getSelectedItem();
			TimerInactividadUniversal.init();			
		}
	};	
	
	/**
	 * Sizes a combo to its widest item, measured by summing per-character widths in a font one
	 * point smaller than the user font. Width is that maximum plus three widths of "A"; for
	 * example, 80 px plus 3 × 8 px gives 104. Height is the font ascent plus jComboHeight. The
	 * width is kept in lonMax for the description button.
	 */
	private Dimension reconfigurarCombo( JComboBox<InfoCombo> jc ) {
		Font fontOriginal = ThemeMetal.userFont;
		Font fontNuevo = new Font( fontOriginal.getFamily(), Font.PLAIN, fontOriginal.getSize() - 1 );
		FontMetrics metrics = jc.getFontMetrics(fontNuevo);
		
		//Longitud de las opciones
		int longValores = 0;
		int lenItem = 0;
  
		Object item = "";
		String textoItem = "";
  
		for ( int i=0; i < jc.getItemCount(); i++ ) {
			item = jc.getItemAt(i);
			textoItem = item.toString();
   
			lenItem = 0;
			for ( int j=0 ; j < textoItem.length() ; j++ ) {
				lenItem += metrics.stringWidth(textoItem.substring(j, j+1));
			}
			longValores = Math.max(longValores, lenItem);
		}		
		
		//Dimensiones del combo	
		int width = longValores + 3*metrics.stringWidth("A");
		int height = metrics.getAscent() + ThemeMetal.jComboHeight;
		Dimension jcDimension = new Dimension(width, height);
		jc.setPreferredSize(jcDimension);
		jc.setFont(fontNuevo);
		jc.setBackground( Color.WHITE );
		lonMax = width;
		return jcDimension;
	 }
	  
	/**
	 * Sizes a text field to sizeBase - 1 character widths: the width of "1" for numeric and
	 * currency types, and of "A" otherwise. For example, size 10 with "1" at 7 px gives 63 px, and
	 * size 1 gives zero width.
	 */
	private void reconfigurarCampoTexto( JComponent jc, int sizeBase ) {
		Font fontOriginal = ThemeMetal.userFont;
		Font fontNuevo = new Font( fontOriginal.getFamily(), Font.PLAIN, fontOriginal.getSize() - 1 );		
		FontMetrics metrics = jc.getFontMetrics(fontNuevo);
		
		//Dimensiones del campo		
		int width = 0;
		if( tipo.equals("moneda") || tipo.equals("moneda0") || tipo.equals("numerico") )
			width = ( sizeBase - 1 ) * metrics.stringWidth("1");
		else
			width = ( sizeBase - 1 ) * metrics.stringWidth("A");
		int height = metrics.getAscent() + ThemeMetal.jComboHeight;
		
		Dimension jcDimension = new Dimension( width, height );
		jc.setPreferredSize( jcDimension );
		jc.setFont(fontNuevo);
	 }
		
	/**
	 * Runs three checks in turn, and a later failure overwrites the earlier message: parsing by
	 * the current formatter, then minimum length, then (only if the length is fine and valValue is
	 * set) a case-insensitive match with valValue. For example, minsize 4 and text "12" give the
	 * invalid-length message, while minsize 1 and empty text give the empty-field message.
	 */
	private boolean validarCampoTexto(JComponent ftf, String text) {
		boolean retorno = true;
		JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField)ftf).getFormatter();  
		
		if (formatter != null) {
			try {
				formatter.stringToValue(text);
			} catch (java.text.ParseException pe) {
				mensajeError= "Formato incorrecto.";
				retorno = false;
			}		
		}

		if(text.length() < minsize) {
			if( minsize == 1 )
				mensajeError= "El campo no puede ser vacío.";
			else
				mensajeError= "Longitud inválida, complete el dato solicitado.";
			retorno = false;
		}
		else {
			if (valValue != null) {
				if (!text.equalsIgnoreCase(valValue)) {
					mensajeError= "Valor inválido, verifique el dato suministrado.";
					retorno = false;
				}
			}
		}
		return retorno;
	}
	
	/**
	 * Replaces the owner frame used when the virtual keyboard is opened later.
	 */
	public void setParent( JFrame parent ) {
		this.parent = parent;
	}
	
}
