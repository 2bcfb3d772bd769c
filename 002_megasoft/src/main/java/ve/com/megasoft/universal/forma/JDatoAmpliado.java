/*
 * Builds one labelled input of a form from a resource bundle keyed by the numeric field id, and
 * checks what the user enters in it. The constructor runs initAtributos to read the type, name,
 * position and the visible/validar/editar flags. From those and the validacion map it decides
 * whether the field is built at all; if it is, initMascara creates the Swing component for the
 * type and initComponente applies any CamposEspeciales action, then places the label and component
 * in the caller's GridBagLayout panel. Listeners restart TimerInactividadUniversal on user
 * activity and can open a TecladoVirtual, while inner InputVerifier classes post messages to the
 * JNotificacion. Verifiers and item listeners reach sibling fields through
 * parentDialogo.camposForma, which is only available after setParent has been called.
 */
package ve.com.megasoft.universal.forma;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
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
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Most of the state used here (jCampo, tipo, campo, posicion, valValue, the date selections and
 * their flags) is not declared in this class; it is filled in by the init methods and read back
 * later by the listeners and verifiers.
 */
public class JDatoAmpliado extends JDatoBasicoUniversal
{
	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(JDatoAmpliado.class);

	/**
	 * Preferred width in pixels of the << and >> buttons that comboxBotones places around the
	 * description button.
	 */
	private static final int widthDesplazamiento = 55;

	// Variables globales

	protected JLabel ayuda;
	/**
	 * Icons keyed by field name: initAtributos uses the campo itself or "imagenNula", and the
	 * arrow buttons use campo + "Sel".
	 */
	private HashMap<String, ImageIcon> imagenes;
	/**
	 * Icon put into the ayuda label when the field is built and again whenever a non-currency
	 * field gains focus.
	 */
	private ImageIcon nombreImagen;

	protected JFrame parent;
	/**
	 * Only set through setParent; it is needed for sibling lookups in camposForma, for pack() and
	 * for the "cmd.cancel" window action sent after inactivity.
	 */
	private DialogoAmpliado parentDialogo;
	
	
	/**
	 * Keeps the last instance returned by TecladoVirtual.getInstance; it is reassigned each time
	 * the keyboard is opened.
	 */
	protected TecladoVirtual tvTeclado = null;
	
	/**
	 * Keyboard code handed unchanged to TecladoVirtual.getInstance. It starts at 2, and
	 * initMascara sets 1 for alfabetico, 6 for alfanumerico, 5 for numericoalfa and 3 for the
	 * currency types.
	 */
	private  int tipoTeclado = 2;

	// Para las fechas
	
	private JPanel panelFechas;
	
	// Componente Combo con botones

	public JPanel panelCombos;
	/**
	 * Button that shows the text of the combo's selected item in place of the combo, which
	 * comboxBotones hides.
	 */
	private AppJButton jbDescripcion;
	/**
	 * Width computed by the most recent reconfigurarCombo call. comboxBotones makes the
	 * description button lonMax + 20 pixels wide, so reconfigurarCombo must run before it.
	 */
	private int lonMax = 0;

	/**
	 * The assignment order matters: the resources, id and the campoEspecial maps must be set
	 * before initAtributos runs, and ayuda and imagenes must be set because initAtributos puts an
	 * icon on ayuda.
	 */
	public JDatoAmpliado(JFrame parent, ResourceBundle resources, int id, int posF, JPanel jpComponente, Map validacion, String[] datosExternos, JNotificacion mensajes, ConfiguracionVU configuracion, boolean emv, JLabel ayuda, HashMap<String, ImageIcon> imagenes) throws VPosException
	{
		// Starts true, so when validacion is null every field reaches the build branch, whether it
		// is visible or not.
		boolean condicion = true;
		String isEMVValue = "";
		
		this.parent = parent;

		this.resources = resources;
		this.id = id;
		this.posF = posF;
		this.mensajes = mensajes;
		this.jpComponente = jpComponente;
		this.validacion = validacion;

		this.datos = datosExternos;
		this.configuracion = configuracion;
		this.campoEspecialVisible = configuracion.getCampoEspecialVisible();
		this.campoEspecialValidar = configuracion.getCampoEspecialValidar();
		this.campoEspecialEditar = configuracion.getCampoEspecialEditar();
		this.campoEspecialLabel = configuracion.getCampoEspecialLabel();
		
		this.ayuda = ayuda;
		this.imagenes = imagenes;		

		// Llama al procedimiento que inicializa las constantes que intervendran en la construccion del campo.
		
		try {
			// A missing notemv key leaves the empty string, which never equals "true", so the EMV
			// branch below is skipped.
			isEMVValue = this.resources.getString(id + ".notemv");
		}catch(Exception e) {
			isEMVValue = "";
		}
		
		initAtributos(); 

		if (this.campo.equals("codigoSeguridad")) {

			this.solaparSizeCodigoSeguridad();

		}

		// In expanded mode a field named vterminal is shown whatever its visible property says.
		if(this.campo.equals("vterminal") && configuracion.isModoAmpliado()) {
			
			this.visible=true;

		}

		// The validacion key is the position, with ".subPosicion" added for dotted positions:
		// posicion 4 with subPosicion 2 gives "4.2", and a plain posicion 7 gives "7".
		if(this.validacion != null) {    		

			if(this.validarCampo == -1) {

				// A validarCampo of -1 means validar came from campoEspecialValidar or from the
				// default, and then that flag must also be true for a hidden field to be built.
				condicion = !this.visible && this.validacion.containsKey(this.posicion+(this.adicional?"."+this.subPosicion:"")) && this.validar;

			} else {

				// condicion means "hidden but still built": it is true only for a field that is
				// not visible yet has an entry in validacion.
				condicion = !this.visible && this.validacion.containsKey(this.posicion+(this.adicional?"."+this.subPosicion:""));
			}
		}

		// Hidden fields with nothing in validacion get a default value and no component: etiqueta
		// and jCampo are not created, and initComponente is never called for them.
		if(!this.visible && !condicion) {

			
			
			if (this.tipo.equals("numerico")) {

				this.valValue = "0";
				this.valorDefecto = "0";

				this.visible = false;

			} else {

				this.valValue = "";
				this.valorDefecto = "";

				this.visible = false;

			}

			

		}else {

			// When the notemv property is "true" and the transaction is EMV, the field is dropped
			// even if it is visible, using the same "0"/"" defaults as the hidden branch.
			if(isEMVValue.equalsIgnoreCase("true") && emv) {

				if (this.tipo.equals("numerico")) {

					this.valValue = "0";
					this.valorDefecto = "0";

				} else {


					this.valValue = "";
					this.valorDefecto = "";

				}

				this.visible = false;

			} else {

				// The label has to exist before initMascara, because the combo builders call
				// comboxBotones, which adds etiqueta to the panel, and initComponente then sets
				// its text.
				this.etiqueta = new JLabel();

				this.initMascara();
				this.initComponente();

			}	


		}

	}

	// Metodo que inicializa las constantes que intervendran en la construccion del campo. 
	
	protected void initAtributos() 
	{
		
		// pos is declared outside the try so that the catch can still split a dotted value such as
		// "4.2" after Integer.parseInt fails on it.
		String pos = "";
		
		try 
		{

			// Any exception inside this block, including a missing type key, makes the field
			// numerico. Attributes after the call that failed keep the values they already had.
			this.tipo = this.resources.getString(this.id + ".type").toLowerCase();

			this.size = this.initAtributo(10, "size");
			this.minsize = this.initAtributo(1, "minsize");
			this.longitud = this.initAtributo(0, "longitud");
			this.indValidarBanco = this.initAtributo(0, "banco");
			this.condicional = this.initAtributo(0, "condicional");

		} catch (Exception e1) {

			this.tipo = "numerico";

		}

		try {

			// The campo name selects special behaviour across the class. If it is missing, the
			// label text is used as campo and the "imagenNula" icon is chosen; that fallback
			// lookup has no guard, so a field with neither key throws out of the constructor.
			this.campo = this.resources.getString(id + ".campo");
			this.nombreImagen = imagenes.get(this.campo);

		} catch(Exception e) {

			this.campo = this.resources.getString(id + ".label");

			this.nombreImagen = imagenes.get("imagenNula");

		}

		this.ayuda.setIcon(nombreImagen);

		// Precedence for each flag is the property (when initAtributo returns more than -1, where
		// 0 means false and anything else true), then the matching campoEspecial map, then true.
		// For example, visible=0 hides the field whatever the map holds.
		if(this.initAtributo(1, "visible") > -1) {

			this.visible = this.initAtributo(1, "visible") != 0;

		} else {

			if(this.campoEspecialVisible.containsKey(this.campo)) {

				this.visible = ((Boolean)this.campoEspecialVisible.get(this.campo)).booleanValue();

			} else {
				this.visible = true;
			}
		}

		// validarCampo is kept because the constructor checks it for -1 when deciding whether a
		// hidden field is built.
		this.validarCampo = this.initAtributo(1, "validar");

		if(this.validarCampo > -1) {

			this.validar = this.initAtributo(1, "validar") != 0;

		} else {

			if(this.campoEspecialValidar.containsKey(this.campo)) {

				this.validar = ((Boolean)this.campoEspecialValidar.get(this.campo)).booleanValue();

			} else {
				this.validar = true;
			}
		}

		if(this.initAtributo(1, "editar") > -1) {

			this.editar = this.initAtributo(1, "editar") != 0;

		} else {

			if(this.campoEspecialEditar.containsKey(this.campo)) {

				this.editar = ((Boolean)this.campoEspecialEditar.get(this.campo)).booleanValue();

			} else {
				this.editar = true;
			}
		}

		// Position parsing: "7" gives posicion 7. "4.2" fails parseInt, so the catch splits it
		// into posicion 4, subPosicion 2 and sets adicional. A missing key, ".5" (dot at index 0)
		// or any other unparsable text gives -1. Positions are 1-based indexes into datos.
		try {

			pos = this.resources.getString(this.id + ".posicion");
			this.posicion = Integer.parseInt(pos);

		} catch(Exception e) {

			int index;
			if ((index = pos.indexOf('.')) > 0) {

				try {

					this.posicion = Integer.parseInt(pos.substring(0, index));
					this.subPosicion = Integer.parseInt(pos.substring(index+1));

					this.adicional = true;

				} catch(NumberFormatException e1) {

					this.posicion = -1;
				}

			} else {

				this.posicion = -1;
			}
		}

		try {

			// parametro and valorDefecto default to the empty string; the constructor may later
			// overwrite valorDefecto for fields that are not built.
			this.parametro = this.resources.getString(this.id + ".parametro");

		} catch(Exception e) {

			this.parametro = "";

		}

		try {

			this.valorDefecto = this.resources.getString(this.id + ".valorxdefecto");

		} catch(Exception e) {

			this.valorDefecto = "";

		}

	}
	
	 // Metodo que define la mascara del componente

	protected void initMascara() throws VPosException
	{
		
		// Dispatches on tipo to build jCampo. Every branch assigns jCampo, and the listener
		// sections at the end attach to whatever component was built. The combo types get their
		// verifier here, after their builder returns, so the builders' listeners must not run
		// before that point.
		if(this.tipo.equals("multiple")) {

			this.initCombo();
			// The combo verifier always returns true, so these combos never hold focus.
			this.jCampo.setInputVerifier(new FormattedComboFieldVerifier());

		} else if(this.tipo.equals("multiple-dinamico")) {

			this.initCombo2();		
			this.jCampo.setInputVerifier(new FormattedComboFieldVerifier());

		} else if(this.tipo.equals("lista-multiple")) {

			this.initCombo4();
			this.jCampo.setInputVerifier(new FormattedComboFieldVerifier());

		} else if(this.tipo.equals("combobanco")) {

			this.initCombo5();
			// The bank verifier rejects the item whose value is "0000".
			this.jCampo.setInputVerifier(new FormattedBancoFieldVerifier());

		} else if(this.tipo.equals("fecha")) {

			this.initFecha();

		} else if(this.tipo.equals("fechacompleta")) {
			
			this.initFechaFull();
			
		} else if(this.tipo.equals("password")) {

			// The password field is created with 12 columns, but reconfigurarCampoTexto then sets
			// its preferred width from size.
			this.jCampo = new AppJPasswordField(12);

			((AppJPasswordField)this.jCampo).setEchoChar('*');

			this.jCampo.setInputVerifier(new FormattedTextFieldVerifier());	
			this.jCampo.setFont(ThemeMetal.userFont);

			this.reconfigurarCampoTexto(jCampo, this.size);

		} else if(this.tipo.equals("notificacion")) {

			// Notification fields get no mask and no verifier, so they are display text only.
			this.jCampo = new AppJFormattedTextField();
			this.jCampo.setFont(ThemeMetal.userFont);

			this.reconfigurarCampoTexto(jCampo, this.size);

		} else if(this.tipo.indexOf("moneda") < 0 && this.tipo.indexOf("moneda0") < 0) {

			this.jCampo = new AppJFormattedTextField();
			this.jCampo.setFont(ThemeMetal.userFont);

			this.reconfigurarCampoTexto(jCampo, this.size);

			// '#' limits a numerico mask to digits and '*' accepts any character. The mask length
			// comes from initStringMascara.
			char caracter = this.tipo.equals("numerico") ? '#' : '*';

			try
			{					

				this.mascara = new MaskFormatter(this.initStringMascara(caracter));

			} catch(ParseException e1) {

				;
			}

			// Overwrite mode makes typed characters replace the mask placeholders instead of
			// shifting them.
			this.mascara.setOverwriteMode(true);
			this.mascara.install((AppJFormattedTextField)this.jCampo);	

			if(this.tipo.equals("alfabetico")) {

				// alfabetico accepts only unaccented ASCII letters and the space, so a letter such
				// as ñ is rejected by the mask.
				this.mascara.setValidCharacters("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ");
				this.tipoTeclado=1;
				
			} else if (this.tipo.equals("alfanumerico"))
			{
				this.tipoTeclado=6;
			}
			else if (this.tipo.equals("numericoalfa")) 
			{
				this.tipoTeclado=5;
			}

			((AppJFormattedTextField)this.jCampo).setText(this.valorDefecto);

			// A non-empty datos entry at posicion - 1 replaces the default text. For example,
			// posicion 3 reads datos[2], and the field is then enabled only if the configuration
			// allows editing of prefilled fields.
			if(this.posicion != -1 && !this.datos[this.posicion-1].equals("")) {

				((AppJFormattedTextField)this.jCampo).setText(this.datos[this.posicion-1]);
				((AppJFormattedTextField)this.jCampo).setEnabled(this.configuracion.isCampoEditable());	

			}

			this.jCampo.setInputVerifier(new FormattedTextFieldVerifier());	


			// Aqui comienza la colocacion del campo para moneda...

		} else {

			// Currency fields always get a preferred width of 13 characters, whatever their size
			// property says.
			this.tipoTeclado=3;
			
			this.jCampo = new AppJFormattedTextField();

			this.jCampo.setFont(ThemeMetal.userFont);

			this.reconfigurarCampoTexto(jCampo, 13);

			// The format is cloned twice so that each NumberFormatter gets its own copy, instead
			// of changing the object returned by ConfiguracionVP when the limits are set.
			DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();

			// In DefaultFormatterFactory(default, display), dnFormat is the default formatter
			// (used while editing, because no edit formatter is given) and enFormat is the display
			// formatter used when the field does not have focus.
			NumberFormatter enFormat = new NumberFormatter(formatoMonto);
			enFormat.setAllowsInvalid(false);

			formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();

			NumberFormatter dnFormat = new NumberFormatter(formatoMonto);

			// moneda requires at least 0.01 and every other currency type allows 0.00. Both
			// formatters are capped at mtoMaximoPermitido.
			if(this.tipo.equals("moneda"))  {

				dnFormat.setMinimum(new Double(0.01));

			} else {

				dnFormat.setMinimum(new Double(0.00));

			}		

			dnFormat.setMaximum(this.mtoMaximoPermitido);
			// With allowsInvalid false, an edit that does not parse or falls outside the limits is
			// refused as it is typed rather than at commit time.
			dnFormat.setAllowsInvalid(false);

			if(this.tipo.equals("moneda")) {

				enFormat.setMinimum(new Double(0.01));

			} else {

				enFormat.setMinimum(new Double(0.00));

			}

			enFormat.setMaximum(this.mtoMaximoPermitido);
			enFormat.setOverwriteMode(true);
			// commitsOnValidEdit pushes each valid display-formatter edit into the field's value
			// straight away.
			enFormat.setCommitsOnValidEdit(true);


			this.currFactory = new DefaultFormatterFactory(dnFormat, enFormat);   

			((AppJFormattedTextField)this.jCampo).setFormatterFactory(this.currFactory);

			((AppJFormattedTextField)this.jCampo).setText(this.valorDefecto);

			if(this.posicion != -1 && !this.datos[this.posicion-1].equals("")) {

				((AppJFormattedTextField)this.jCampo).setText(this.datos[this.posicion-1]);
				((AppJFormattedTextField)this.jCampo).setEnabled(this.configuracion.isCampoEditable());	

			} 

			this.jCampo.setInputVerifier(new FormattedTextFieldVerifier());	

		} 

		// Listeners para los componentes que no son combo

		if(this.jCampo != null && !(this.jCampo instanceof AppJComboBox ) && !(this.jCampo instanceof JComboBox)) {

			// For formatted fields, Enter fires actionPerformed. When the virtual keyboard is
			// configured, the field is enabled and KeyboardEventHandler.isOnTime allows it, the
			// keyboard opens.
			if (configuracion.isTecladoVirtual() && this.jCampo instanceof AppJFormattedTextField)
			{

				((AppJFormattedTextField)this.jCampo).addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {

						if (jCampo.isEnabled()) 
						{ 

							if(KeyboardEventHandler.isOnTime(configuracion))
							{
								// The inactivity timer is cancelled while the keyboard is open.
								// Once getInstance returns, if the inactivity flag is set the
								// dialog is cancelled; otherwise the timer is restarted.
								TimerInactividadUniversal.cancel();
								
								
								tvTeclado = TecladoVirtual.getInstance(parent, true, configuracion,label,tipoTeclado,(JFormattedTextField)jCampo,mascara);
								if (TimerInactividadUniversal.isIndTimeInactividad())
								{
									TimerInactividadUniversal.cancelTV();
									parentDialogo.windowAction("cmd.cancel");
								}
								else
									TimerInactividadUniversal.init();

							}

						}
					}
				});

			}
		
			// A click runs the same keyboard flow as Enter; the other mouse events are ignored.
			this.jCampo.addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) 
				{
					
					if (configuracion.isTecladoVirtual()) 
					{

						if (jCampo.isEnabled()) 
						{ 
							if(KeyboardEventHandler.isOnTime(configuracion))
							{
								
								TimerInactividadUniversal.cancel();

								tvTeclado = TecladoVirtual.getInstance(parent, true, configuracion,label,tipoTeclado,(JFormattedTextField)jCampo,mascara);

								if (TimerInactividadUniversal.isIndTimeInactividad())
								{
									TimerInactividadUniversal.cancelTV();
									parentDialogo.windowAction("cmd.cancel");
								}
								else
									TimerInactividadUniversal.init();

							}

						} 
					}

					

				}
				public void mousePressed(MouseEvent e) 
				{
					
				}
				public void mouseReleased(MouseEvent e) 
				{
					
				}
				public void mouseEntered(MouseEvent e) 
				{
					
				}
				public void mouseExited(MouseEvent e) 
				{
					
				}
				
			});

		}

		// Listeners de teclado y de foco

		if(this.jCampo != null ) {

			// Keys on non-currency fields restart the inactivity timer. Backspace on empty text
			// does nothing. Backspace on text, and Clear, increment contClean, and the timer
			// restarts only while contClean < maxClean. With maxClean 3, only the first two clears
			// restart it.
			if(this.tipo.indexOf("moneda") < 0 && this.tipo.indexOf("moneda0") < 0) {

				this.jCampo.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {                               
						int key = e.getKeyCode();
						switch ( key ) {
						case KeyEvent.VK_BACK_SPACE:

							if(jCampo instanceof AppJFormattedTextField) {

								String text = ((AppJFormattedTextField)jCampo).getText();

								if(text.length() == 0) {

									break;

								}

								contClean++;

								if(contClean < maxClean) {

									TimerInactividadUniversal.init();	

								}

							}
							break;
						case KeyEvent.VK_CLEAR:
							contClean++;

							if(contClean < maxClean) {

								TimerInactividadUniversal.init();	

							}
							break;
						default:
							TimerInactividadUniversal.init();
							break;
						}
					}
				});

				// Focus moves the help icon back to this field's image; focus loss does nothing.
				this.jCampo.addFocusListener(new FocusListener() {

					public void focusGained(FocusEvent e) {

						ayuda.setIcon(nombreImagen);					

					}

					public void focusLost(FocusEvent e) {

						

					}

				});

			} else {

				// Currency fields accept only the digits and the comma. Any other typed character
				// is consumed so it never reaches the field, and only accepted keys restart the
				// timer.
				this.jCampo.addKeyListener(new KeyAdapter() {

					public void keyTyped(KeyEvent e) {

						char tecla = e.getKeyChar();

						if ((tecla >= '0' && tecla <= '9') || tecla == ',') {

							TimerInactividadUniversal.init();	

						} else {

							e.consume();

						}

					}                               
				});

				// The text is read before armarMascaraMontoProvisional changes the formatter and
				// written back afterwards, so the amount shown carries over into editing.
				this.jCampo.addFocusListener(new FocusListener() {

					public void focusGained(FocusEvent e) {

						String texto = ((AppJFormattedTextField)jCampo).getText();

						armarMascaraMontoProvisional();

						((AppJFormattedTextField)jCampo).setText(texto);				
					}

					// On leaving a non-empty field the final amount mask is applied and the text
					// restored. If the restored text then comes out empty, "1" is written. A field
					// that is already empty only gets the mask.
					public void focusLost(FocusEvent e) {

						

						if(((AppJFormattedTextField)jCampo).getText().length() != 0) {

							String texto = ((AppJFormattedTextField)jCampo).getText();

							armarMascaraMonto();

							((AppJFormattedTextField)jCampo).setText(texto);

							if(((AppJFormattedTextField)jCampo).getText().length() == 0) {

								((AppJFormattedTextField)jCampo).setText("1");	

							}				

						}

						if(((AppJFormattedTextField)jCampo).getText().length() == 0) {

							armarMascaraMonto();

						}

					}

				});

			}

		}		

	}

	// Metodo que intenta maquetar el campo.

	private void initComponente() 
	{
		// Applies the CamposEspeciales entry stored under the same posicion or
		// "posicion.subPosicion" key as in the constructor. Its action code decides how the field
		// is prefilled, locked or swapped for a read-only label before layout.
		if(this.validacion != null) {

			String clave = this.posicion+(this.adicional?"."+this.subPosicion:"");

			if(this.validacion.containsKey(clave)) {

				CamposEspeciales ce = (CamposEspeciales)this.validacion.get(clave);

				switch(ce.getAccion()) 
				{

				// Actions 0 and 3 prefill the text field with valor; 0 also disables it and
				// removes its verifier so it can never block focus. Both assume jCampo is an
				// AppJFormattedTextField.
				case 0: 
				case 3:

					((AppJFormattedTextField)this.jCampo).setText(ce.getValor());

					if(ce.getAccion() == 0) {

						this.jCampo.setEnabled(false); 
						this.jCampo.setInputVerifier(null);

					}

					break;

				case 1:

					// Action 1 sets valValue, which validarCampoTexto then requires the typed text
					// to equal, ignoring case.
					this.valValue = ce.getValor();

					break;

				case 7:

					// Action 7 swaps the input for a white opaque JLabel showing valor, keeping
					// the old border and font. posicion -1 detaches it from datos.
					Border bo = this.jCampo.getBorder();
					Font fo = this.jCampo.getFont();

					this.jCampo = new JLabel();
					this.jCampo.setBorder(bo);
					this.jCampo.setFont(fo);
					this.jCampo.setOpaque(true);
					this.jCampo.setBackground(Color.white);
					this.tipo = "notificacion";
					((JLabel)this.jCampo).setText(ce.getValor());

					if(this.campo.equals("saldoDisponible")) {

						// For saldoDisponible the shown amount is stored in montoInic, which the
						// montoAPagar check in FormattedTextFieldVerifier reads as its upper
						// limit.
						this.montoInic = Conversion.formatMontoDouble(ce.getValor());

					}								

					this.posicion = -1;

					break;

				// Action 8 is the same label swap as 7, but it shows the description instead of
				// the value and does not set montoInic.
				case 8:						

					Border bo2 = this.jCampo.getBorder();
					Font fo2 = this.jCampo.getFont();

					this.jCampo = new JLabel();
					this.jCampo.setBorder(bo2);
					this.jCampo.setFont(fo2);
					this.jCampo.setOpaque(true);
					this.jCampo.setBackground(Color.white);
					this.tipo = "notificacion";
					((JLabel)this.jCampo).setText(ce.getDescripcion());

					this.posicion = -1;

					break;

				case 9:

					// Action 9 selects the combo index given by valor and locks the combo; an
					// empty valor leaves the combo untouched and editable.
					if(ce.getValor().length() > 0) {

						((JComboBox)this.jCampo).setSelectedIndex(Integer.parseInt(ce.getValor()));
						this.jCampo.setEnabled(false); 
						this.jCampo.setInputVerifier(null);

					}

					break;

				// Action 10 adds itemListener, which only reacts for the impresoraFiscal field.
				// Action 20 leaves the field as built.
				case 10:

					((JComboBox)this.jCampo).addItemListener(this.itemListener);
					break;

				case 20:

					break;

				case 21:

					// Creo el primer label como campo principal

					Border bo3 = this.jCampo.getBorder();

					// Action 21 moves this field one grid row down before placing a read-only
					// label with valor, sized from size.
					this.posF++;

					this.jCampo = new JLabel();
					this.jCampo.setBorder(bo3);
					this.jCampo.setFont(ThemeMetal.userFont);
					this.jCampo.setOpaque(true);
					this.jCampo.setBackground(Color.white);
					this.tipo = "notificacion";
					((JLabel)this.jCampo).setText(ce.getValor());

					this.reconfigurarCampoTexto(jCampo, this.size);

					break;

				// Action 80 reads the description as two year digits followed by the month: "3012"
				// shows month "12" in jCampo and year "2030" in jCampoAuxiliar.
				case 80: // Separa el mes del año de la fecha en dos etiquetas

					// Creo un componente temporal, que solo sirve para obtener el borde y la fuente

					this.jCampoAuxiliar2 = new AppJFormattedTextField();
					Border bo4 = this.jCampoAuxiliar2.getBorder();
					Font fo3 = this.jCampoAuxiliar2.getFont();
					// The temporary field only supplies a default border and font. It is set back
					// to null so that layout takes the two-component branch instead of the
					// day/month/year one.
					this.jCampoAuxiliar2 = null;

					this.jCampo = new JLabel();
					this.jCampo.setBorder(bo4);
					this.jCampo.setFont(fo3);
					this.jCampo.setOpaque(true);
					this.jCampo.setBackground(Color.white);

					this.jCampoAuxiliar = new JLabel();
					this.jCampoAuxiliar.setBorder(bo4);
					this.jCampoAuxiliar.setFont(fo3);
					this.jCampoAuxiliar.setOpaque(true);
					this.jCampoAuxiliar.setBackground(Color.white);

					this.tipo = "notificacion";

					String[] fecha = new String[2];

					fecha[0] ="20" +ce.getDescripcion().substring(0,2);
					fecha[1] =ce.getDescripcion().substring(2,ce.getDescripcion().length());
					((JLabel)this.jCampo).setText(fecha[1]);
					((JLabel)this.jCampoAuxiliar).setText(fecha[0]);

					this.posicion = -1;
					break;					

				default:

					// Any other action code only matters for combos. Items come from the parallel
					// comma lists in valor and descripcion, so descripcion needs at least as many
					// entries as valor.
					if(this.jCampo instanceof JComboBox) {

						String[] valor = ce.getValor().split(",");
						String[] descripcion = ce.getDescripcion().split(",");

						boolean primero = true;

						// Se añaden a la lista los valores que vienen en valor y en descripcion

						for(int i=0; i < valor.length; i++) {

							InfoCombo info = new InfoCombo(descripcion[i], valor[i]);
							((JComboBox)this.jCampo).addItem(info);

						}

						// A negative action selects index accion - diff: accion -1 with diff -3
						// selects index 2. Action 99 selects index diff directly. In both cases
						// editar decides whether the combo stays enabled.
						if(ce.getAccion() < 0) {
							
							((JComboBox)this.jCampo).setSelectedIndex(ce.getAccion() - ce.getDiff());
							this.jCampo.setEnabled(editar);

						} else if(ce.getAccion() == 99) {
							
							((JComboBox)this.jCampo).setSelectedIndex(ce.getDiff());
							this.jCampo.setEnabled(editar);

						}

						if(ce.isDesactivarComboMultiempresa()) {

							this.jCampo.setEnabled(false);

						}

						((JComboBox)this.jCampo).addItemListener(this.itemListener);	

						// The size and the arrow-button panel are rebuilt after the new items are
						// added, so the description button fits the widest item.
						this.reconfigurarCombo((JComboBox)this.jCampo);
						this.comboxBotones(true);

					}

					break;
				}

			}  		

		}

		// Missing label text gives "Campo" + id + ":", for example "Campo5:". The currency name is
		// only read when the label key exists.
		this.label = "";
		String nombreMoneda = "";

		try {

			this.label = this.resources.getString(this.id + ".label");
			nombreMoneda = ConfiguracionVP.getNombreMoneda();

		} catch(Exception e1) {

			this.label = "Campo"+this.id+":";

		}

		// Labels of fields whose name contains "monto" get the text "Bs." replaced by the
		// configured currency name, but only when that name is non-empty.
		if(this.campo.indexOf("monto") > -1 && nombreMoneda.length() > 0) {

			this.label = Util.replace(this.label, "Bs.", nombreMoneda);

		}

		// A non-empty campoEspecialLabel entry for this field replaces the label text; an empty
		// entry is ignored.
		if(this.campoEspecialLabel.containsKey(this.campo)) {
			String value = (String)this.campoEspecialLabel.get(this.campo);
			if(value.length()>0) {
				this.label = value;
			}
		}

		this.etiqueta.setText(this.label);
		this.etiqueta.setFont(ThemeMetal.labelFont);

		try {

			// The mnemonic is the first character of the mnemonic property. If it is missing,
			// setLabelFor is skipped as well, since both calls are in the same try.
			this.etiqueta.setDisplayedMnemonic(this.resources.getString(this.id + ".mnemonic").charAt(0));
			this.etiqueta.setLabelFor(this.jCampo);

		} catch(Exception e) {

			;

		}

		try {

			this.jCampo.setToolTipText(this.resources.getString(this.id + ".tooltip"));

		} catch (MissingResourceException e) {

			;

		} catch (Exception e) {

			;

		} 

		// Fields with an arrow-button panel already had their label added by comboxBotones, so the
		// label goes into column 0 of row posF only when there is no such panel.
		if (panelCombos == null) {

			this.jpComponente.add(this.etiqueta, UtilFormas.setGridContraints("gridx=0,gridy=" + this.posF, GridBagConstraints.EAST, new Insets(11,12,5,12)));			

		}

		// A day combo (jCampoAuxiliar2) means a full date, so day, month and year go in columns 0,
		// 1 and 2 of a sub-panel spanning three grid columns. With only jCampoAuxiliar, month and
		// year share a two-column sub-panel. Otherwise the single component spans two columns at
		// row posF.
		if(this.jCampoAuxiliar2 != null) {

			this.panelFechas = new JPanel();
			this.panelFechas.setLayout(new GridBagLayout());
			this.panelFechas.add(this.jCampoAuxiliar2, UtilFormas.setGridContraints("ipadx="+this.longitud +",gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,5,0,5)));				
			this.panelFechas.add(this.jCampo, UtilFormas.setGridContraints("ipadx="+this.longitud +",gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0,0,0,5)));				
			this.panelFechas.add(this.jCampoAuxiliar, UtilFormas.setGridContraints("ipadx="+this.longitud +",gridx=2,gridy=0", GridBagConstraints.WEST, new Insets(0,0,0,0)));
			this.jpComponente.add(this.panelFechas, UtilFormas.setGridContraints("gridwidth=3,gridx=1,gridy=" + this.posF, GridBagConstraints.WEST, new Insets(11, 3,5, 12)));


		} else if(this.jCampoAuxiliar != null) {

			this.panelFechas = new JPanel();
			this.panelFechas.setLayout(new GridBagLayout());
			this.panelFechas.add(this.jCampo, UtilFormas.setGridContraints("ipadx="+this.longitud +",gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,0,0,5)));				
			this.panelFechas.add(this.jCampoAuxiliar,UtilFormas.setGridContraints("ipadx="+this.longitud +",gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0,0,0,0)));
			this.jpComponente.add(this.panelFechas, UtilFormas.setGridContraints("gridwidth=2,gridx=1,gridy=" + this.posF, GridBagConstraints.WEST, new Insets(11, 8,5, 12)));			

		} else {

			// Combos that have an arrow-button panel fall through to the last branch and are still
			// added here, hidden, because comboxBotones made them invisible.
			if(this.jCampo instanceof AppJComboBox && panelCombos == null) { 

				this.jpComponente.add(this.jCampo, UtilFormas.setGridContraints("gridwidth=2,ipadx=" + this.longitud + ",gridx=1,gridy=" + this.posF, GridBagConstraints.WEST, new Insets(11, 8, 5, 12)));				

			} else if(this.jCampo instanceof JLabel) {

				this.jpComponente.add(this.jCampo, UtilFormas.setGridContraints("gridwidth=2,ipadx=" + this.longitud + ",gridx=1,gridy=" + this.posF, GridBagConstraints.WEST, new Insets(11, 8, 5, 12)));

			} else {

				this.jpComponente.add(this.jCampo, UtilFormas.setGridContraints("gridwidth=2,ipadx=" + this.longitud + ",gridx=1,gridy=" + this.posF, GridBagConstraints.WEST, new Insets(11, 8, 5, 12)));

			}

		}

	}

	// Metodo que intenta crear y llenar un combo a partir de la propiedad del archivo de recursos.

	private void initCombo() 
	{
		// Fills a combo from the comma lists in the opciones (shown text) and valores (stored
		// value) properties. For example, "Sí,No" with "1,0" gives two items.
		this.jCampo = new AppJComboBox();

		try {

			((JComboBox)this.jCampo).setBackground(Color.WHITE);
			((JComboBox)this.jCampo).setFont(new Font("Arial",Font.PLAIN,12));
			((JComboBox)this.jCampo).setBackground(Color.white);

			String opciones = this.resources.getString(this.id+".opciones");
			String valores = this.resources.getString(this.id+".valores");

			StringTokenizer descOpcion = new StringTokenizer(opciones,",");
			StringTokenizer idOpcion = new StringTokenizer(valores,",");

			// The two tokenizers are read in step, so valores must have at least as many tokens as
			// opciones; a shorter list throws, which is caught and logged below.
			while (descOpcion.hasMoreTokens()) {

				((JComboBox)this.jCampo).addItem(new InfoCombo(descOpcion.nextToken(), idOpcion.nextToken()));

			}


		} catch(MissingResourceException e) { 

			// A missing opciones or valores key returns before sizing, so the combo keeps its
			// default size and gets no arrow-button panel.
			return; 

		} catch(Exception e) {

			log.fatal("error", e);
		}

		this.reconfigurarCombo((JComboBox)this.jCampo);
		this.comboxBotones(true);

	}

	/**
	 * Builds the combo from two entries in the combo-dinamico section of the second configuration
	 * source, named by the parametro property and by parametro + "Valor". Any failure is logged,
	 * and sizing and the arrow buttons are skipped because they sit inside the same try.
	 */
	private void initCombo2() 
	{
		this.jCampo = new AppJComboBox();

		try {

			((JComboBox)this.jCampo).setBackground(Color.WHITE);
			((JComboBox)this.jCampo).setFont(new Font("Arial",Font.PLAIN,12));
			((JComboBox)this.jCampo).setBackground(Color.white);

			String opciones = this.configuracion.getVposconf2().getString("combo-dinamico", this.resources.getString(this.id+".parametro"), "");
			String valores = this.configuracion.getVposconf2().getString("combo-dinamico", this.resources.getString(this.id+".parametro") + "Valor", "");

			StringTokenizer descOpcion = new StringTokenizer(opciones,",");
			StringTokenizer idOpcion = new StringTokenizer(valores,",");

			String name = "";
			String value = "";

			int i = 0;
			int finish = 0;

			while (descOpcion.hasMoreTokens()) {

				name = descOpcion.nextToken();
				value = idOpcion.nextToken();

				// A value of the form "a-b" expands into one item per integer: name "Cuota" with
				// "1-3" gives "Cuota 1", "Cuota 2" and "Cuota 3" with values 1, 2 and 3. Any other
				// value becomes a single item.
				String[] rangos = value.split("-");

				if(rangos.length > 1) {

					i = Integer.parseInt(rangos[0]);
					finish = Integer.parseInt(rangos[1]);

					while( i <= finish ) {

						((JComboBox)this.jCampo).addItem(new InfoCombo(name + " " + i, i + ""));
						i++;

					}	

				} else {

					((JComboBox)this.jCampo).addItem(new InfoCombo(name, value));

				}	

			}

			this.reconfigurarCombo((JComboBox)this.jCampo);
			this.comboxBotones(true);

		} catch(Exception e) {

			log.fatal("error",e);
		}		

	}

	/**
	 * Builds a list combo. For cuotasExtracredito the items come from armarCuotasExtracredito;
	 * otherwise they come from the CamposEspeciales entry for this position, with valor tokens as
	 * stored values and descripcion tokens as shown text.
	 */
	private void initCombo4() 
	{
		this.jCampo = new AppJComboBox();

		((JComboBox)this.jCampo).setBackground(Color.WHITE);
		((JComboBox)this.jCampo).setFont(new Font("Arial",Font.PLAIN,12));
		((JComboBox)this.jCampo).setBackground(Color.white);

		try
		{
			if(this.campo.equals("cuotasExtracredito"))
			{
				this.armarCuotasExtracredito();
			} else {

				// A position with no entry in validacion throws here. The exception is logged, and
				// the combo is still sized and wrapped because those calls sit after the try.
				CamposEspeciales ce = (CamposEspeciales) this.validacion.get(this.posicion + (this.adicional ? "." + this.subPosicion : ""));

				StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
				StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");
				String claveTabla = "";
				String valorTabla = "";

				while (valor.hasMoreTokens()) {

					claveTabla = valor.nextToken();
					valorTabla = descripcion.nextToken();

					((JComboBox)this.jCampo).addItem(new InfoCombo(valorTabla, claveTabla));

				}

				((JComboBox)this.jCampo).addItemListener(this.itemListener);				

			}
		}catch(Exception e)
		{
			log.error("error",  e);
		}

		this.reconfigurarCombo((JComboBox)this.jCampo);
		this.comboxBotones(true);

	}

	/**Agrega el comboBox con los bancos disponibles*/
	private void initCombo5() {

		// Builds the bank combo from the CamposEspeciales entry for this position, in the same way
		// as initCombo4. Its verifier, FormattedBancoFieldVerifier, is installed by initMascara
		// after this method returns.
		this.jCampo = new AppJComboBox();

		((JComboBox)this.jCampo).setBackground(Color.WHITE);
		((JComboBox)this.jCampo).setFont(new Font("Arial",Font.PLAIN,12));
		((JComboBox)this.jCampo).setBackground(Color.white);

		try {

			CamposEspeciales ce = (CamposEspeciales) this.validacion.get(this.posicion + (this.adicional ? "." + this.subPosicion : ""));

			StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
			StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");
			String claveTabla = "";
			String valorTabla = "";

			while (valor.hasMoreTokens()) {

				claveTabla = valor.nextToken();
				valorTabla = descripcion.nextToken();

				((JComboBox)this.jCampo).addItem(new InfoCombo(valorTabla, claveTabla));

			}

			((JComboBox)this.jCampo).addItemListener(new ItemListener() {

				// Items are added before this listener is attached, so filling the combo does not
				// trigger it. Choosing the "0000" item runs the verifier, which rejects it, and
				// stores the result in flagBancoC2P.
				public void itemStateChanged(ItemEvent e) {

					InfoCombo dato = (InfoCombo) ((JComboBox)jCampo).getSelectedItem();
					bancoSeleccionado = dato.getValor();					

					if(bancoSeleccionado.equals("0000")) {

						flagBancoC2P = ((JComboBox)jCampo).getInputVerifier().verify((JComboBox)jCampo);

					}

					TimerInactividadUniversal.init();

				}

			});	

			this.jCampo.addKeyListener(new KeyAdapter() {

				public void keyPressed(KeyEvent e) 
				{
					TimerInactividadUniversal.init();				
				}                               
			});

		} catch (Exception e) {

			log.error("error",  e);

		}

		this.reconfigurarCombo((JComboBox)this.jCampo);
		this.comboxBotones(true);

	}

	// Componente combo con fecha

	private void initFecha() {

		// Month and year combos for a two-part date. "Mes" and "Año" are placeholders that
		// FormattedFechaFieldVerifier rejects.
		String[] meses = {"Mes", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

		this.jCampo = new AppJComboBox(meses);

		((JComboBox)this.jCampo).setFont(new Font("Arial",Font.PLAIN,12));
		((JComboBox)this.jCampo).setBackground(Color.white);

		this.reconfigurarCombo((JComboBox)this.jCampo);

		this.jCampo.setInputVerifier(new FormattedFechaFieldVerifier());	

		((JComboBox)this.jCampo).addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) 
			{					
				// Each selection stores the chosen text, records the verifier's result in flagMes
				// (flagAnno for the year) and restarts the inactivity timer.
				mesSeleccionado = (String) ((JComboBox)jCampo).getSelectedItem();
				flagMes = ((JComboBox)jCampo).getInputVerifier().verify((JComboBox)jCampo);
				TimerInactividadUniversal.init();
			}

		});

		this.jCampo.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) 
			{
				TimerInactividadUniversal.init();
			}                               
		});		


		this.jCampoAuxiliar = new AppJComboBox();		
		((JComboBox)this.jCampoAuxiliar).addItem("Año");

		// If Util.getAnio returns Y, the year combo lists Y through Y + 10, eleven years after the
		// placeholder.
		int anio = Util.getAnio();

		for(int i = anio; i < anio + 11; i++) {

			((JComboBox)this.jCampoAuxiliar).addItem(i + "");

		}

		((JComboBox)this.jCampoAuxiliar).setFont(new Font("Arial",Font.PLAIN,12));
		((JComboBox)this.jCampoAuxiliar).setBackground(Color.white);

		this.reconfigurarCombo((JComboBox)this.jCampoAuxiliar);

		this.jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());	

		((JComboBox)this.jCampoAuxiliar).addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) 
			{					
				annoSeleccionado = (String) ((JComboBox)jCampoAuxiliar).getSelectedItem();
				flagAnno = ((JComboBox)jCampoAuxiliar).getInputVerifier().verify((JComboBox)jCampoAuxiliar);
				TimerInactividadUniversal.init();
			}

		});

		this.jCampoAuxiliar.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) 
			{
				TimerInactividadUniversal.init();
			}                               
		});

		// A prefilled value is read as MMYY: "0930" selects month "09" and year "2030". On these
		// non-editable combos, a year outside the listed range leaves the selection unchanged even
		// though annoSeleccionado is still set.
		if(this.posicion != -1 && this.datos[posicion -1 ].length() > 0) {

			((JComboBox)this.jCampo).setSelectedItem(this.datos[posicion -1 ].substring(0, 2));
			this.mesSeleccionado = this.datos[posicion -1 ].substring(0, 2);			
			((JComboBox)this.jCampoAuxiliar).setSelectedItem("20" + this.datos[posicion -1 ].substring(2, this.datos[posicion -1 ].length()));
			this.annoSeleccionado = "20" + this.datos[posicion -1 ].substring(2, this.datos[posicion -1 ].length());
			// The datos entry is cleared so it is only used once; both combos are then editable
			// only if the configuration and editar allow it.
			this.datos[posicion -1 ] = "";

			this.jCampo.setEnabled(this.configuracion.isCampoEditable() && this.editar);
			this.jCampoAuxiliar.setEnabled(this.configuracion.isCampoEditable() && this.editar);
		
		} else {
			
			// Without prefilled data both combos stay enabled, whatever editar says.
			this.jCampo.setEnabled(true);
			this.jCampoAuxiliar.setEnabled(true);
			
		}

	}
	
	// Componente combo con fecha completa

	private void initFechaFull() {

		// Same month and year combos as initFecha, plus a day combo in jCampoAuxiliar2, which
		// makes initComponente lay out all three. Nothing is prefilled from datos.
		String[] meses = {"Mes", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

		this.jCampo = new AppJComboBox(meses);

		((JComboBox)this.jCampo).setFont(new Font("Arial",Font.PLAIN,12));
		((JComboBox)this.jCampo).setBackground(Color.white);

		this.reconfigurarCombo((JComboBox)this.jCampo);

		this.jCampo.setInputVerifier(new FormattedFechaFieldVerifier());	

		((JComboBox)this.jCampo).addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) 
			{					
				mesSeleccionado = (String) ((JComboBox)jCampo).getSelectedItem();
				flagMes = ((JComboBox)jCampo).getInputVerifier().verify((JComboBox)jCampo);
				TimerInactividadUniversal.init();
			}

		});

		this.jCampo.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) 
			{
				TimerInactividadUniversal.init();
			}                               
		});		


		this.jCampoAuxiliar = new AppJComboBox();		
		((JComboBox)this.jCampoAuxiliar).addItem("Año");

		int anio = Util.getAnio();

		for(int i = anio; i < anio + 11; i++) {

			((JComboBox)this.jCampoAuxiliar).addItem(i + "");

		}

		((JComboBox)this.jCampoAuxiliar).setFont(new Font("Arial",Font.PLAIN,12));
		((JComboBox)this.jCampoAuxiliar).setBackground(Color.white);

		this.reconfigurarCombo((JComboBox)this.jCampoAuxiliar);

		this.jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());	

		((JComboBox)this.jCampoAuxiliar).addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) 
			{					
				annoSeleccionado = (String) ((JComboBox)jCampoAuxiliar).getSelectedItem();
				flagAnno = ((JComboBox)jCampoAuxiliar).getInputVerifier().verify((JComboBox)jCampoAuxiliar);
				TimerInactividadUniversal.init();
			}

		});

		this.jCampoAuxiliar.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) 
			{
				TimerInactividadUniversal.init();
			}                               
		});

		// Days run from 01 to 31 for every month; impossible combinations such as 31/04 are
		// handled when FormattedFechaFieldVerifier parses the full date.
		String[] dias = {"Día", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};

		this.jCampoAuxiliar2 = new AppJComboBox(dias);		

		((JComboBox)this.jCampoAuxiliar2).setFont(new Font("Arial",Font.PLAIN,12));
		((JComboBox)this.jCampoAuxiliar2).setBackground(Color.white);

		this.reconfigurarCombo((JComboBox)this.jCampoAuxiliar2);

		this.jCampoAuxiliar2.setInputVerifier(new FormattedFechaFieldVerifier());	

		((JComboBox)this.jCampoAuxiliar2).addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) 
			{					
				diaSeleccionado = (String) ((JComboBox)jCampoAuxiliar2).getSelectedItem();
				flagDia = ((JComboBox)jCampoAuxiliar2).getInputVerifier().verify((JComboBox)jCampoAuxiliar2);
				TimerInactividadUniversal.init();
			}

		});

		this.jCampoAuxiliar2.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) 
			{
				TimerInactividadUniversal.init();
			}                               
		});

		
	}

	// Clase Verificadora de componentes de fechas
	
	public class FormattedFechaFieldVerifier extends InputVerifier 
	{
		/**
		 * Works out which date combo it is checking from its first item: "Mes" is the month and
		 * "Año" the year, while the day combo matches neither. It checks the placeholder, then the
		 * expiry rules when fechaVencimiento is on, then the full date once day, month and year
		 * are all chosen.
		 */
		public boolean verify(JComponent input) 
		{
			
			SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy");
			SimpleDateFormat sdf2 = new SimpleDateFormat ("MM");

			Date now = new Date();
			int todayA = Integer.parseInt(sdf1.format(now));
			int todayM = Integer.parseInt(sdf2.format(now));

			mensajeError = " ";
			JComboBox ftf = null;	
			boolean retorno = true;

			ftf = (JComboBox) input;

			// The placeholder checks use the stored selection fields, not the combo passed in, so
			// they depend on the item listeners having stored them first.
			if (ftf.getItemAt(0).equals("Mes") && mesSeleccionado.equals("Mes")) {

				mensajeError = "Mes incorrecto";
				retorno = false;			
			
			} else if (ftf.getItemAt(0).equals("Año") && annoSeleccionado.equals("Año")) {

				mensajeError = "Año incorrecto";
				retorno = false;			
			
			} else if(configuracion.isFechaVencimiento()) {

				// With expiry checking, the month combo's value is kept in mes, and the year
				// combo's value in anno, which is rejected when it is before the current year.
				// Both values stay in place for the same-year check further down.
				if(ftf.getItemAt(0).equals("Mes")) {

					mes = Integer.parseInt((String) ftf.getSelectedItem());			
				
				} else if(ftf.getItemAt(0).equals("Año")) {

					anno = Integer.parseInt((String) ftf.getSelectedItem());
					
					if(anno < todayA) {

						mensajeError = "Fecha inválida";
						retorno = false;
					}
				}
			}
			
			if(!diaSeleccionado.equals("Día") && !mesSeleccionado.equals("Mes") && !annoSeleccionado.equals("Año")) {

				// SimpleDateFormat is lenient by default, so 31/04 parses as 01/05 of the same
				// year. The formatted result then differs from the input, and the three combos are
				// moved to 01, 05 and that year.
				SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy"); 
				Calendar calendar = Calendar.getInstance();
			    
				try {
			    	
					String value = diaSeleccionado + mesSeleccionado + annoSeleccionado;
			    	
			    	Date time = format.parse(value);
			        String value2 = format.format(time);
			        
			        // A full date later than the current moment is rejected.
			        if(time.after(calendar.getTime())) {
			        	
			        	mensajeError = "Fecha invalida no puede ser mayor a la fecha de hoy.";
			        	retorno = false;
			        	
			        } else if(!value.equals(value2)) {
			        	
			        	// La fecha se ajusto al parsear; se seleccionan dia, mes y año resultantes
			        	((JComboBox) jCampoAuxiliar2).setSelectedItem(value2.substring(0, 2));
			        	((JComboBox) jCampo).setSelectedItem(value2.substring(2, 4));
			        	((JComboBox) jCampoAuxiliar).setSelectedItem(value2.substring(4, value2.length()));
			        	
			        }
			        
			    } catch (ParseException e) {
			    	
			    	mensajeError = "Formato incorrecto o Fecha no inexistente.";
		        	retorno = false;
		        	
			    }
				
			}

			// A year equal to the current year with a month before the current one is rejected: in
			// month 06, a choice of 03 fails. This uses mes and anno from the most recent checks
			// of each combo.
			if(configuracion.isFechaVencimiento()) {

				if(anno == todayA && mes < todayM) {

					mensajeError = "Fecha inválida";
					retorno = false;

				}	
				
			}	

			if(retorno) {				

				mensajes.deleteNotificacion();

			} else {

				mensajes.setNotificacion(mensajeError);

			}

			ftf.setBackground(Color.WHITE);

			return retorno;
		}

	}

	// Clase Verificadora de componentes combo.
	
	public class FormattedComboFieldVerifier extends InputVerifier 
	{

		/**
		 * Always accepts, so combos built with this verifier never keep focus and never post a
		 * message.
		 */
		public boolean verify(JComponent input) 
		{

			return true;
		}

		public boolean shouldYieldFocus(JComponent input) 
		{				
			return verify(input);
		}

	}

	// Clase Verificadora del combo de bancos.

	public class FormattedBancoFieldVerifier extends InputVerifier 
	{

		/**
		 * Rejects the bank item whose value is "0000", posts or clears the notification to match,
		 * and resets the background to white.
		 */
		public boolean verify(JComponent input) 
		{			

			mensajeError = " ";			
			JComboBox ftf = null;	
			boolean retorno = true;

			ftf = (JComboBox) input;
			InfoCombo dato = (InfoCombo) ftf.getSelectedItem();

			if(dato.getValor().equals("0000")) {

				mensajeError = "Seleccione el Banco";
				retorno = false;

			}

			if(retorno) {				

				mensajes.deleteNotificacion();

			} else {

				mensajes.setNotificacion(mensajeError);

			}

			ftf.setBackground(Color.WHITE);

			return retorno;
		}

	}

	// Clase Verificadora de componentes tipo campo de texto.
	
	public class FormattedTextFieldVerifier extends InputVerifier 
	{	
		

		/**
		 * Password fields only get an emptiness check: an empty one posts a message but still
		 * returns true, so focus can leave. Other fields are trimmed and passed to
		 * validarCampoTexto, then to per-field rules for numeroTarjeta, bank fields,
		 * codigoSeguridad and montoAPagar.
		 */
		@SuppressWarnings("deprecation")
		public boolean verify(JComponent input) 
		{			
			boolean retorno = true;

			JComponent ftf = null;

			mensajeError = " ";

			if (input instanceof AppJPasswordField) {

				ftf = (AppJPasswordField) input;				
				char[] pass = ((AppJPasswordField)ftf).getPassword();

				if(pass.length == 0) {

					mensajeError = "El campo no puede ser vacío.";
					mensajes.setNotificacion(mensajeError);					


				} else {

					mensajes.deleteNotificacion();

				}

				ftf.setBackground(Color.WHITE);
				return retorno ;
			}			

			ftf = (AppJFormattedTextField) input;
			
			
			String text = ((AppJFormattedTextField)ftf).getText();

			text = text.trim();
			
			retorno = validarCampoTexto(ftf,text);
			
			//mostrar el teclado virtual segun el tipo
			if (!retorno && configuracion.isTecladoVirtual())
			{
				if (!retorno) 
				{
					// With the virtual keyboard configured, an invalid value posts its message and
					// opens the keyboard with the same timer handling as a click. The method
					// returns false either way, so focus stays until a later call accepts the
					// value.
					mensajes.setNotificacion(mensajeError);
					TimerInactividadUniversal.init();
					ftf.setBackground(Color.WHITE);
				}
				if(KeyboardEventHandler.isOnTime(configuracion))
				{
					TimerInactividadUniversal.cancel();
					
					tvTeclado = TecladoVirtual.getInstance(parent, true, configuracion,label,tipoTeclado,(JFormattedTextField)ftf,mascara);
					if (TimerInactividadUniversal.isIndTimeInactividad())
					{
						TimerInactividadUniversal.cancelTV();
						parentDialogo.windowAction("cmd.cancel");
					}
					else
					{
						TimerInactividadUniversal.init();
						//No enviar el mensaje de error ya que se abrirá el teclado virtual
						text=((AppJFormattedTextField)ftf).getText();
						text=text.trim();
						// mensajeError is cleared so that no error is left pending once the
						// keyboard has been used for input.
						mensajeError="";
					}
				}
				return false;
			}
			
			retorno = validarCampoTexto(ftf,text);
			
			if(!retorno) {

				mensajes.setNotificacion(mensajeError);
				TimerInactividadUniversal.init();
				ftf.setBackground(Color.WHITE);

				return retorno;

			}			
			
			if(campo.equalsIgnoreCase("numeroTarjeta")) {

				// A valid card number resizes the codigoSeguridad sibling via
				// asignarSizeCodigoSeguridad.
				asignarSizeCodigoSeguridad(text);

			} else if(indValidarBanco == 1) { 
			
				// On fields with banco=1, a value that the configuration accepts for
				// pre-authorization reveals the planCredito sibling's label and input and repacks
				// the dialog.
				if(configuracion.validarOpcionPreautorizacion(text)) {

					for(int i = 0; i < parentDialogo.camposForma.size();i++) {

						JDatoAmpliado campoForma = (JDatoAmpliado) parentDialogo.camposForma.get(i);

						if(campoForma.campo.equalsIgnoreCase("planCredito")) {

							campoForma.etiqueta.setVisible(true);			
							campoForma.jCampo.setVisible(true);
							parentDialogo.pack();

						}

					}

				}	

			} else if(campo.equalsIgnoreCase("codigoSeguridad")) {

				// When size equals minsize the code must have exactly that many characters: with
				// size 4, "123" fails. asignarSizeCodigoSeguridad sets both to the same value.
				if (minsize == size && text.length() != size) {

					mensajeError = "Longitud inválida, debe tener " + size +" caracteres.";
					retorno = false;
				}

			} else {

				if(retorno && campo.equalsIgnoreCase("montoAPagar"))  {

					// The limit is montoInic of the first saldoDisponible sibling. If there is no
					// such sibling it stays 0.0, so any positive amount fails: with montoInic
					// 100.00, an amount of 150.00 is rejected.
					Double montoSD = new Double(0.0);

					for(int i = 0; i < parentDialogo.camposForma.size();i++) {

						JDatoAmpliado campoForma = (JDatoAmpliado) parentDialogo.camposForma.get(i);

						if(campoForma.campo.equalsIgnoreCase("saldoDisponible"))  {

							montoSD = campoForma.montoInic;
							break;

						}

					}

					Double montoTxn = Conversion.formatMontoDouble(text);

					if(montoTxn > montoSD ) {

						mensajeError = "El monto de la transaccion no debe exceder al Monto Pendiente";
						retorno = false;


					}

				} else {

					if (input instanceof AppJPasswordField) {

						ftf = (AppJPasswordField) input;				
						char[] pass = ((AppJPasswordField)ftf).getPassword();

						if(pass.length == 0) {

							retorno = false;
							mensajeError = "El campo no puede ser vacío.";

						}


					}									

				}	

			}

			if(retorno) {	

				mensajes.deleteNotificacion();
			} else {

				mensajes.setNotificacion(mensajeError);				

			}

			ftf.setBackground(Color.WHITE);

			return retorno;
		}

		public boolean shouldYieldFocus(JComponent input) 
		{				
			return verify(input);
		}
		
	}

	/**
	 * Must be called before any listener or verifier that reads parentDialogo runs, otherwise they
	 * have no dialog to use.
	 */
	public void setParent(DialogoAmpliado parent)
	{
		try
		{
			this.parentDialogo = parent;

		}catch( Exception e)
		{
			e.printStackTrace();
		}
	}
	
	

	public void focusLost(FocusEvent e) 
	{
		
	}
	
	/**
	 * Shared by the combos that action 10, the default action or initCombo4 wire up. It only acts
	 * on SELECTED events, so the DESELECTED event for the old item is ignored, and only for the
	 * impresoraFiscal field.
	 */
	protected ItemListener itemListener = new ItemListener() {

		public void itemStateChanged(ItemEvent itemEvent) {

			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {

				if (campo.equals("impresoraFiscal")) {

					JComboBox ftf = (JComboBox) itemEvent.getItemSelectable();					
					InfoCombo dato = (InfoCombo) ftf.getSelectedItem();

					procesoImpresoraFiscal(dato);
					TimerInactividadUniversal.init();
				}

			}

		}

	};

	/**
	 * Empty card numbers are ignored. Otherwise the CVV length from asignarSizeCVV is written into
	 * both size and minsize of the first codigoSeguridad sibling, which turns on its exact-length
	 * check.
	 */
	private void asignarSizeCodigoSeguridad(String numeroTarjeta) {
		if(numeroTarjeta.length()==0)
			return;

		Integer size=super.asignarSizeCVV(numeroTarjeta);
		for(int i = 0; i < parentDialogo.camposForma.size();i++) {
			
			JDatoAmpliado campoForma = (JDatoAmpliado) parentDialogo.camposForma.get(i);

			if(campoForma.campo.equalsIgnoreCase("codigoSeguridad")) {

				campoForma.size=size;
				campoForma.minsize=size;
				break;

			}

		}

		TimerInactividadUniversal.init();
	}

	/**
	 * Printer choice "2" enables the pathArchivoFiscal sibling and clears the puertoImpresora
	 * selection; any other choice empties and disables the path field.
	 */
	private void procesoImpresoraFiscal(InfoCombo dato) {
		// The counter starts at -1 and goes up once per matching sibling, so the early break needs
		// three matches; with one pathArchivoFiscal and one puertoImpresora the loop scans the
		// whole list.
		int indicaTerminar = -1;
		for(int i = 0; i < parentDialogo.camposForma.size();i++) {


			JDatoAmpliado campoForma = (JDatoAmpliado) parentDialogo.camposForma.get(i);

			if(campoForma.campo.equalsIgnoreCase("pathArchivoFiscal")) {

				if (dato.getValor().equals("2")) {

					((AppJFormattedTextField)campoForma.jCampo).setEnabled(true);

				} else {					

					((AppJFormattedTextField)campoForma.jCampo).setText("");
					((AppJFormattedTextField)campoForma.jCampo).setEnabled(false);

				}	

				indicaTerminar++;


			} else if (campoForma.campo.equalsIgnoreCase("puertoImpresora")) {

				if (dato.getValor().equals("2")) {					

					((JComboBox)campoForma.jCampo).setSelectedIndex(-1);

				}

				indicaTerminar++;

			}

			if(indicaTerminar == 2) {

				break;

			}

		}
	}

	/**
	 * Returns false and sets mensajeError when the current formatter cannot parse the text, the
	 * text is shorter than minsize, or a valValue is set and the text differs from it, ignoring
	 * case.
	 */
	private boolean validarCampoTexto(JComponent ftf,String text) {

		boolean retorno = true;
		
		JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField)ftf).getFormatter();
		
		if(formatter != null) {

			try     
			{
				formatter.stringToValue(text);
			} catch (ParseException pe) 
			{
				mensajeError = "Formato incorrecto.";
				retorno = false;

			}
		}

		// The length message replaces any format message. minsize 1 with empty text reports an
		// empty field, and minsize 6 with "123" reports an incomplete value. The valValue check
		// only runs when the length is acceptable.
		if (text.length() < minsize) {

			if(this.minsize == 1) {

				mensajeError = "El campo no puede ser vacío.";

			} else {

				mensajeError = "Longitud inválida, complete el dato solicitado.";

			}
			retorno = false;

		} else if(valValue != null && !text.equalsIgnoreCase(valValue)) {

			mensajeError = "Valor inválido, verifique el dato suministrado.";
			retorno = false;
		}		
		return retorno;
	}
	
	/**
	 * Replaces the visible combo with a description button that shows the selected item. The
	 * button's action command holds the selected index, for example "0" for the first item.
	 */
	private void comboxBotones(boolean inicio) {

		Font fontOriginal =   ThemeMetal.userFont;
		Font fontNuevo =  new Font(fontOriginal.getFamily(), Font.PLAIN, fontOriginal.getSize() - 1);		

		Dimension jcDimension = new Dimension(this.lonMax + 20, ThemeMetal.jBottonHeight);

		this.jbDescripcion = new AppJButton();
		this.jbDescripcion.setPreferredSize(jcDimension);
		this.jbDescripcion.setFont(fontNuevo);
		InfoCombo dato = (InfoCombo) ((JComboBox)this.jCampo).getSelectedItem();
		this.jbDescripcion.setText(dato.toString());
		this.jbDescripcion.setFocusable(false);
		this.jbDescripcion.setActionCommand(((JComboBox)this.jCampo).getSelectedIndex()+"");	

		// With inicio the combo is hidden and a new panel is built with << in column 0 and >> in
		// column 2. The panel and the label are placed at row id, not posF, with larger vertical
		// insets.
		if(inicio) {

			this.panelCombos = new JPanel();
			this.panelCombos.setLayout(new GridBagLayout());

			this.jCampo.setVisible(false);
			this.panelCombos.add(this.getAtras(this.jbDescripcion.getHeight()), UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,0,0,0)));
			this.panelCombos.add(this.getAdelante(this.jbDescripcion.getHeight()), UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets(0,0,0,0)));
			this.jpComponente.add(this.etiqueta, UtilFormas.setGridContraints("gridx=0,gridy=" + this.id, GridBagConstraints.EAST, new Insets(20,12,25,12)));

			this.jpComponente.add(this.panelCombos, UtilFormas.setGridContraints("gridx=1,gridy=" + this.id, GridBagConstraints.WEST, new Insets(11, 8, 25, 12)));
		}

		// The description button is added to column 1 of the panel, between the two arrows.
		this.panelCombos.add(this.jbDescripcion, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0,0,0,0)));			

	}

	/**
	 * The >> button moves the hidden combo's selection forward and stops at the last item: with 5
	 * items, index 4 stays at 4. Changing the selection fires the combo's item listeners, and the
	 * button text and action command are refreshed afterwards.
	 */
	private AppJButton getAdelante(int alto) 
	{

		AppJButton jbAdelante = new AppJButton();
		jbAdelante.setText(">>");
		jbAdelante.setPreferredSize(new Dimension(JDatoAmpliado.widthDesplazamiento, ThemeMetal.jBottonHeight));

		jbAdelante.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {

				// The inactivity timer is cancelled on each click and not restarted here; only the
				// item listeners that call init restart it.
				TimerInactividadUniversal.cancel();

				ayuda.setIcon(imagenes.get(campo + "Sel"));

				int index = ((JComboBox)jCampo).getSelectedIndex();
				index = (index == ((JComboBox)jCampo).getItemCount() -1 ? index : index + 1);

				((JComboBox)jCampo).setSelectedIndex(index);
				InfoCombo dato = (InfoCombo) ((JComboBox)jCampo).getSelectedItem();
				jbDescripcion.setText(dato.toString());
				jbDescripcion.setBackground(Color.WHITE);
				jbDescripcion.setActionCommand(((JComboBox)jCampo).getSelectedIndex()+"");

			}

		});

		// This runs once, when the button is created, not on each click.
		TimerInactividadUniversal.init();

		return jbAdelante;
	}

	/**
	 * The << button mirrors >>: it moves the selection back, stops at index 0, and refreshes the
	 * same help icon and button state.
	 */
	private AppJButton getAtras(int alto) 
	{
		AppJButton jbAtras = new AppJButton();
		jbAtras.setText("<<");
		jbAtras.setPreferredSize(new Dimension(JDatoAmpliado.widthDesplazamiento, ThemeMetal.jBottonHeight));

		jbAtras.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {

				TimerInactividadUniversal.cancel();

				ayuda.setIcon(imagenes.get(campo + "Sel"));

				int index = ((JComboBox)jCampo).getSelectedIndex();
				index = (index == 0 ? 0 : index - 1);

				((JComboBox)jCampo).setSelectedIndex(index);
				InfoCombo dato = (InfoCombo) ((JComboBox)jCampo).getSelectedItem();
				jbDescripcion.setText(dato.toString());
				jbDescripcion.setBackground(Color.WHITE);
				jbDescripcion.setActionCommand(((JComboBox)jCampo).getSelectedIndex()+"");

			}

		});	

		TimerInactividadUniversal.init();	

		return jbAtras;

	}

	/**
	 * The preferred width is the widest item, measured character by character in the font one
	 * point below userFont, plus three widths of "A". Widest item 80 px with "A" 8 px gives 104,
	 * and comboxBotones would make the button 124 wide.
	 */
	private Dimension reconfigurarCombo(JComboBox<InfoCombo> jc) 
	{
		Font fontOriginal =   ThemeMetal.userFont;
		Font fontNuevo =  new Font(fontOriginal.getFamily(), Font.PLAIN, fontOriginal.getSize() - 1);

		FontMetrics metrics = jc.getFontMetrics(fontNuevo);

		int width = 0;
		int height = 0;
		int longValores = 0;
		int lenItem = 0;

		Object item = "";
		String textoItem = "";

		for (int i = 0; i < jc.getItemCount(); i++) {	

			item = jc.getItemAt(i);
			textoItem = item.toString();

			lenItem = 0;

			for(int j=0;j<textoItem.length();j++) {			
				lenItem += metrics.stringWidth(textoItem.substring(j,j+1));
			}

			longValores = Math.max(longValores, lenItem);

		}
		width = longValores + (3 * metrics.stringWidth("A"));
		height =  metrics.getAscent() + ThemeMetal.jComboHeight;		

		Dimension jcDimension = new Dimension(width, height);
		jc.setPreferredSize(jcDimension);
		jc.setFont(fontNuevo);
		jc.setBackground(Color.WHITE);
		// The result is kept in lonMax for the next comboxBotones call; each sizing call replaces
		// the previous value.
		this.lonMax = width;

		return jcDimension;

	}	

	/**
	 * The preferred width is (sizeBase - 1) times the width of "1" for numerico, moneda and
	 * moneda0, or of "A" otherwise. sizeBase 10 with "1" 7 px wide gives 63 px. The height is the
	 * font ascent plus jComboHeight.
	 */
	private void reconfigurarCampoTexto(JComponent jc, int sizeBase) {

		Font fontOriginal =   ThemeMetal.userFont;
		Font fontNuevo =  new Font(fontOriginal.getFamily(), Font.PLAIN, fontOriginal.getSize() - 1);

		FontMetrics metrics = jc.getFontMetrics(fontNuevo);

		int width = 0;
		int height = 0;

		if(this.tipo.equals("moneda") || this.tipo.equals("moneda0") || this.tipo.equals("numerico")) {

			width = (sizeBase-1) * metrics.stringWidth("1");	

		} else {

			width = (sizeBase-1) * metrics.stringWidth("A");	

		}		

		height =  metrics.getAscent() + ThemeMetal.jComboHeight;		

		Dimension jcDimension = new Dimension(width, height);
		jc.setPreferredSize(jcDimension);
		jc.setFont(fontNuevo);
		jc.setBackground(Color.WHITE);

	}
	
	/**
	 * Fills the combo that initCombo4 already created with one item per key of
	 * ExtrafinanciamientoBean.getPlanes, in the map's insertion order, using the key as both text
	 * and value.
	 */
	@Override
	protected void armarCuotasExtracredito()
	{
		this.jCampo.setName("cuotasExtracredito");
		((JComboBox)this.jCampo).setBackground(Color.white);
		
		LinkedHashMap<String, String> planes=ExtrafinanciamientoBean.getPlanes();
		
		Iterator<String> iterator = planes.keySet().iterator();
		while (iterator.hasNext())
		{
			String key=iterator.next();
			((JComboBox)this.jCampo).addItem(new InfoCombo(key,key));
		}

		((JComboBox)this.jCampo).addItemListener(new ItemListener() {

			// The verifier's result is discarded here; the call only posts or clears its
			// notification. It relies on initMascara having installed the combo verifier before
			// the first selection change.
			public void itemStateChanged(ItemEvent e) 
			{					
				
				((JComboBox)jCampo).getInputVerifier().verify((JComboBox)jCampo);
				TimerInactividadUniversal.init();

			}

		});
		
	}

}
