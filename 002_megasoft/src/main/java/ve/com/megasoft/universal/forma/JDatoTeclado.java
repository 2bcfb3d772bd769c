/*
 * Builds one labelled input field of a Swing form from numbered resource-bundle entries such as
 * "<id>.type", "<id>.posicion" and "<id>.valorxdefecto", and places the label and editor on one
 * GridBagLayout row of the given panel. The constructor reads the attributes through initAtributos
 * and decides whether the field is built from three sources: bundle flags, the configuration maps
 * keyed by field name, and the validation table keyed by position. For built fields, initMascara
 * creates the editor (masked text, password, amount, combo or date combos), and initComponente
 * applies validation-table actions and lays the field out. Inner InputVerifier classes check input
 * when focus leaves and write to the shared notification component. Some listeners and verifiers
 * reach sibling fields and close the dialog through the parent dialog, so setParent must be called
 * before the user interacts with the form.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Font;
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
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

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
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/** Maneja cada dato especifico dentro de la forma.
 */
public class JDatoTeclado extends JDatoBasicoUniversal {
	private static final long serialVersionUID = 1L;
	/** Objecto encargado de lo relacionado con Log4J */
	private static final Logger log = LogManager.getLogger(JDatoTeclado.class);
	
	/** Componente padre de todo */
	protected JFrame parent;

	/** Dialogo que contiene el campo */
	private DialogoSolicitudTeclado parentDialogo;
	
	/**Teclado virtual*/
	protected TecladoVirtual tvTeclado = null;
	
	/**Valor de tipo de teclado (2 = numerico)*/
	private int tipoTeclado	= 2;
	

	/** Crea la entrada de dato por objeto.
	 * @param parent Ventana padre.
	 * @param resources Recursos con la definicion de los campos.
	 * @param id Número de campo.
	 * @param posF Posición en la grilla.
	 * @param jpComponente Panel del componente.
	 * @param validacion Tabla para validar el dato.
	 * @param datosExternos Datos iniciales.
	 * @param mensajes Componente para mostrar los mensajes de notificación.
	 * @param configuracion Configuracion de la aplicacion.
	 * @param emv Indicador de transaccion EMV.
	 */
	public JDatoTeclado(JFrame parent, ResourceBundle resources,
			int id, int posF, JPanel jpComponente, Map validacion,
			String[] datosExternos,
			JNotificacion mensajes,
			ConfiguracionVU configuracion,boolean emv) throws VPosException {

		// Starts true, so when no validation table is passed, every field, even one marked
		// invisible, goes down the build branch below.
		boolean condicion=true;
		// Stays empty unless the bundle has "<id>.notemv"; only the text "true", in any case, lets
		// an EMV transaction skip building the field.
		String isEMVValue ="";
		
		this.parent=parent;
		this.resources = resources;
		this.id = id;
		this.posF = posF;
		this.mensajes = mensajes;
		this.jpComponente = jpComponente;
		this.validacion = validacion;
		datos = datosExternos;
		this.configuracion=configuracion;
	     // These maps, keyed by field name, must be copied before initAtributos runs, because it
	     // falls back on them when the bundle has no visible, validar or editar entry.
	     campoEspecialVisible=configuracion.getCampoEspecialVisible();
	     	campoEspecialValidar=configuracion.getCampoEspecialValidar();
		campoEspecialEditar=configuracion.getCampoEspecialEditar();
		campoEspecialLabel=configuracion.getCampoEspecialLabel();
		
		
		//Verificar si está como #.notemv
	    	try {
			// A missing key, or any other failure, leaves the field subject to EMV-independent
			// handling.
			isEMVValue = resources.getString(id + ".notemv");
		} catch (Exception ignore) {
			isEMVValue="";
		} 	
	    	
		// Must run first: everything below reads campo, tipo, visible, validar, posicion and
		// subPosicion set there.
		initAtributos();
		
		// Only the field named codigoSeguridad gets this extra step, which runs after size and
		// minsize have been read.
		if(campo.equals("codigoSeguridad"))solaparSizeCodigoSeguridad();
		
		// A hidden field is still built when the validation table holds its key: the position, or
		// "position.subPosition" for additional fields (posicion 5, subPosicion 2 gives "5.2").
		// When the bundle has no "validar" entry (validarCampo is -1), validar taken from the
		// configuration map must also be true.
		if (validacion != null) {
			if(validarCampo==-1){
				
				condicion=!visible && (validacion.containsKey(posicion + ((adicional) ? "." + subPosicion:"")))&&validar;
			}else{
				condicion=!visible && (validacion.containsKey(posicion + ((adicional) ? "." + subPosicion:"")));
			}
		}

		// Unbuilt and EMV-skipped fields get no label or editor; both valValue and valorDefecto
		// become "0" for numerico fields and "" otherwise, and the field ends invisible.
		if (visible || condicion) {  // Campo Visible
			if(isEMVValue.equalsIgnoreCase("true") && emv){
				if (tipo.equals("numerico")) {
					valValue="0";
					valorDefecto="0";
				} else {
					valValue="";
					valorDefecto="";
				}
				visible=false;
			}else{			
			// The label must exist before initComponente sets its text, and initMascara must run
			// first because initComponente reads and may replace jCampo.
			etiqueta = new JLabel();	// Etiqueta
			initMascara();
			initComponente();
			}
		} else { // Campo Invisible 
			// Same defaults as the EMV branch, so hidden fields still carry a value of the right
			// kind.
			if (tipo.equals("numerico")) {
				valValue="0";
				valorDefecto="0";
				visible=false;
			} else {
				valValue="";
				valorDefecto="";
				visible=false;
			}
		}
	}

	/**Metodo que se encarga de obtener los atributos de un campo del properties.
	 * */
	protected void initAtributos() {
		
		// Starts empty so that when ".posicion" is missing, the catch below finds no dot and sets
		// posicion to -1.
		String pos="";

		// If ".type" is missing or any call in this block throws, tipo falls back to numerico and
		// the remaining assignments of the block are skipped, keeping their prior values.
		try {
			tipo = resources.getString(id + ".type").toLowerCase();
			size = initAtributo(1,"size");
			minsize = initAtributo(1,"minsize");
			longitud = initAtributo(0,"longitud");
			indValidarBanco=initAtributo(0,"banco");
					
			condicional = initAtributo(0,"condicional");
		} catch (Exception e) {
			tipo="numerico";
		}
		// El campo es el tipo de metodo que se invoca
		
		
		try {
			// campo is the name matched against the configuration maps and the special names
			// below, such as numeroTarjeta or montoAPagar. If ".label" is missing too, the
			// getString exception leaves the constructor.
			campo = resources.getString(id + ".campo");
		} catch (Exception  e) {
			campo = resources.getString(id + ".label");
		}
						
		// Precedence is the same for visible, validar and editar: a bundle value above -1 wins (0
		// means false, anything else true), then the configuration map for campo, then true.
		if(initAtributo(1,"visible")>-1){
			
			visible=initAtributo(1,"visible")!=0;
			
		}else{
			
		if(campoEspecialVisible.containsKey(campo)){
			visible=((Boolean)campoEspecialVisible.get(campo)).booleanValue();
		}else{
		visible=true;
		}
		}
		//El Valor del campo en la tabla
		validarCampo=initAtributo(1,"validar");
		
		if(validarCampo>-1){
			validar=initAtributo(1,"validar")!=0;	
		}else{
			
			if(campoEspecialValidar.containsKey(campo)){
				validar=((Boolean)campoEspecialValidar.get(campo)).booleanValue();
			}else{
				validar=true;
			}
			
		}
	
	
				 
		if(initAtributo(1,"editar")>-1){
				editar=initAtributo(1,"editar")!=0;	
							
			}else{
			
				if(campoEspecialEditar.containsKey(campo)){
					editar=((Boolean)campoEspecialEditar.get(campo)).booleanValue();
								
				}else{
					editar=true;
				}
		}
	
		// "7" gives posicion 7. "7.2" fails parseInt, so the catch splits it at the dot into
		// posicion 7, subPosicion 2 and adicional true. A missing key, ".2" (dot at index 0) or
		// non-numeric parts give -1, meaning no initial-data slot.
		try {
			pos = resources.getString(id + ".posicion");
			posicion =Integer.parseInt(pos);
		} catch (Exception ex) {
			int index;
			//	Se verifica si es un campo adicional
			if ((index = pos.indexOf('.')) > 0) {
				try {
					posicion =Integer.parseInt(pos.substring(0, index));
					subPosicion = Integer.parseInt(pos.substring(index + 1));
					adicional = true;
				} catch (NumberFormatException nfe) {
					posicion = -1;
				}
			} else {
				posicion = -1;
			}
		}
		// Missing default means the editor starts empty.
		try {
			valorDefecto = resources.getString(id + ".valorxdefecto");
		} catch (Exception e2) {
			// Si no tiene valor por defecto
			valorDefecto = "";
		}
	}

	/**Método que permite obtener la mascara a la que puede estar limitado el campo. */
	protected void initMascara() throws VPosException {
		// Pone la mascara con la que se trabajará el cuadro de texto
		
		if (tipo.equals("multiple")) {
			// Combo Box
			initCombo();
			// The shared combo verifier always accepts, so focus can leave the list freely.
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());

		} else if (tipo.equals("multiple-dinamico")) {
			// Combo Box
			initCombo2();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());
			
		} else if (tipo.equals("lista-multiple")) {
			// Combo Box
			initCombo4();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());
		
		} else if (tipo.equals("combobanco")) {// Combo de Bancos
			// Bank combos get a verifier that rejects the entry whose value is "0000".
			initCombo5();
			jCampo.setInputVerifier(new FormattedBancoFieldVerifier());
			
		} else if (tipo.equals("fecha")) {
			// Combo Box
			initFecha();
		
		} else if (tipo.equals("fechacompleta")) {
			// Combo Box
			initFechaFull();
			
		} else if (tipo.equals("password")) {
			// Password editor, 12 columns wide, echoing '*'; its verifier only reports emptiness.
			jCampo = new AppJPasswordField(12);
			((AppJPasswordField)jCampo).setEchoChar('*');
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
			
		} else if (tipo.equals("notificacion")) {
			// Display-only editor with no verifier.
			jCampo = new AppJFormattedTextField();
			//Solo utilizado para mostrar mensajes
		} else	if (tipo.equals("pathdirectorio")) {
			jCampo = new AppJFormattedTextField();
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
			
		} else 	if (tipo.indexOf("moneda") < 0 && tipo.indexOf("moneda0")<0) {
			
			// Any tipo not containing "moneda" ends here, for example numerico, alfabetico,
			// alfanumerico or numericoalfa.
			jCampo = new AppJFormattedTextField();// Area de Texto
			// Asigna las mascaras :
			// # = numerico
			// * = cualquier valor
			char caracter = (tipo.equals("numerico")) ? '#' : '*';
			try {
				// The mask pattern comes from initStringMascara built with this character; a
				// ParseException is swallowed here.
				mascara = new MaskFormatter(initStringMascara(caracter));// Define la mascara
			} catch (java.text.ParseException e1) {
			}
			// With overwrite mode on, typed characters replace those already in the mask instead
			// of shifting them.
			mascara.setOverwriteMode(true);// Define si se pisan los existentes con lo nuevo
			mascara.install((AppJFormattedTextField) jCampo);

			// alfabetico also narrows the mask to ASCII letters and space. tipoTeclado is the code
			// handed to the virtual keyboard: 1, 6 and 5 here, 2 by default and 3 for amounts.
			if (tipo.equals("alfabetico")) {
				mascara.setValidCharacters("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ");
				tipoTeclado	= 1;
			} else if (tipo.equals("alfanumerico")){
				tipoTeclado	= 6;
			} else if (tipo.equals("numericoalfa")){
				tipoTeclado	= 5;
			}

			
			((AppJFormattedTextField) jCampo).setText(valorDefecto);
			
			// datos is indexed from 1 by posicion, so posicion 3 reads datos[2]. A non-empty
			// initial value replaces the default, and editing then depends on
			// configuration.isCampoEditable.
			if(posicion!=-1){	
				if(!datos[posicion-1].equals("")){					
					((AppJFormattedTextField) jCampo).setText(datos[posicion-1]);
					((AppJFormattedTextField) jCampo).setEnabled(configuracion.isCampoEditable());
					
				}				
			}
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
			
			
		} else {
			
			/*Campo de monto/monto0*/
			
			tipoTeclado=3;//campo de monto
			
			// Amount branch for any tipo containing "moneda".
			jCampo = new AppJFormattedTextField();
			
			// Each formatter gets its own clone of the shared amount format, so neither changes
			// the global format or the other.
			DecimalFormat formatoMonto = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter edFormat = new NumberFormatter(formatoMonto);
			
			// With invalid values disallowed, keystrokes that would not parse or would fall
			// outside the min/max range are refused as they are typed.
			edFormat.setAllowsInvalid(false);// Para restringir la entrada
			formatoMonto = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter dnFormat = new NumberFormatter(formatoMonto);

			// Define el Formato para mostrar
			if (tipo.equals("moneda")) {				
				// Exactly "moneda" must be at least 0.01; any other moneda type, such as moneda0,
				// allows 0. Both formatters cap the value at mtoMaximoPermitido.
				dnFormat.setMinimum(new Double(0.01));
			} else {
				dnFormat.setMinimum(new Double(0.0));
			}

			//Se aplica un limite para el monto maximo a pagar, forzarlo de aqui
			dnFormat.setMaximum(mtoMaximoPermitido);

			dnFormat.setAllowsInvalid(false);// Para restringir la entrada
			
			if (tipo.equals("moneda")) {
				edFormat.setMinimum(new Double(0.01));// Valor minimo que puede editar
			} else {
				edFormat.setMinimum(new Double(0.0));
			}

			//Se aplica un limite para el monto maximo a pagar, forzarlo de aqui
			edFormat.setMaximum(mtoMaximoPermitido);//Valor maximo que puede editar

			edFormat.setOverwriteMode(true);// Define si se pisan los existentes
			// Commits the value to the field after every valid edit instead of only on focus loss
			// or Enter.
			edFormat.setCommitsOnValidEdit(true);
			

			// With this two-argument constructor, dnFormat is the default formatter, also used
			// while the field has focus because no edit formatter is given, and edFormat is the
			// display formatter used while focus is elsewhere.
			currFactory = new DefaultFormatterFactory(dnFormat, edFormat);

			((AppJFormattedTextField) jCampo).setFormatterFactory(currFactory);
			((AppJFormattedTextField) jCampo).setText(valorDefecto);

			if (posicion != -1) {
				if (!datos[posicion - 1].equals("")) {
					
					((AppJFormattedTextField) jCampo).setText(
							datos[posicion - 1]);
					((AppJFormattedTextField) jCampo).setEnabled(configuracion.isCampoEditable());
				
				}
			}
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		}
	
		// Only non-combo editors get these listeners. The action listener, fired by Enter, is
		// added only to formatted text fields; the click listener is added to any non-combo
		// editor.
		if (jCampo!=null && !(jCampo instanceof AppJComboBox)) {

			if (jCampo instanceof AppJFormattedTextField) {
			((AppJFormattedTextField) jCampo).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
									
					// Runs only when the field is enabled and KeyboardEventHandler.isOnTime allows
					// it. The inactivity timer is cancelled while the virtual keyboard is in use.
					// After getInstance returns, a raised inactivity flag closes the dialog with
					// "cmd.cancel"; otherwise the timer restarts. parentDialogo must already be
					// set.
					if (jCampo.isEnabled() && KeyboardEventHandler.isOnTime(configuracion)){
						TimerInactividadUniversal.cancel();
						tvTeclado=TecladoVirtual.getInstance(parent,true,configuracion,label,tipoTeclado,(JFormattedTextField)jCampo,mascara);
						
						if(TimerInactividadUniversal.isIndTimeInactividad()){
							TimerInactividadUniversal.cancelTV();
							parentDialogo.windowAction("cmd.cancel");
						}else{
							TimerInactividadUniversal.init();
						}
					}
						
				}
			});
			}

			// Same keyboard and timer flow as the Enter action, triggered by a mouse click; the
			// other mouse events are ignored.
			jCampo.addMouseListener(new MouseListener(){
				public void mouseClicked(MouseEvent e) {
					
					if(jCampo.isEnabled() && KeyboardEventHandler.isOnTime(configuracion)){
												
						TimerInactividadUniversal.cancel();
						tvTeclado=TecladoVirtual.getInstance(parent,true,configuracion,label,tipoTeclado,(JFormattedTextField)jCampo,mascara);
						
						if(TimerInactividadUniversal.isIndTimeInactividad()){
							TimerInactividadUniversal.cancelTV();
							parentDialogo.windowAction("cmd.cancel");
						}else{
							TimerInactividadUniversal.init();
						}
						
	
					}
					
				}
				public void mousePressed(MouseEvent e) {}
				public void mouseReleased(MouseEvent e) {}
				public void mouseEntered(MouseEvent e) {}
				public void mouseExited(MouseEvent e) {}
				
			});
				
		}
		
		if(jCampo!=null){
			
			// Non-amount fields: any key restarts the inactivity timer, except that Backspace and
			// Clear restart it only while contClean stays below maxClean.
			if (tipo.indexOf("moneda")<0 && tipo.indexOf("moneda0")<0){ 
				
				jCampo.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						/*
						 * Se controla el timer de inactividad
						 */
						int key = e.getKeyCode();
						// With maxClean 3, the first two counted clears restart the timer and
						// later ones do not.
						switch (key) {

						case KeyEvent.VK_BACK_SPACE:

							if (jCampo instanceof AppJFormattedTextField) {
								String text = ((AppJFormattedTextField) jCampo).getText();
								// Backspace on an empty field is ignored entirely: it is not
								// counted and does not restart the timer.
								if (text.length() == 0)
									break;
								contClean++;
								if (contClean < maxClean){
									TimerInactividadUniversal.init();
								}
							}

							break;

						case KeyEvent.VK_CLEAR:

							contClean++;
							if (contClean < maxClean){
								TimerInactividadUniversal.init();
							}
							break;
						default:
							TimerInactividadUniversal.init();
						}

					}
				});
			} else {
				
				// Amount fields: keys typed are filtered instead of handled by the pressed-key
				// logic.
				jCampo.addKeyListener(new KeyAdapter() {
					public void keyTyped(KeyEvent e) {
							
						char tecla = e.getKeyChar();
						// Only characters 48 to 57 ('0' to '9') and the comma pass; anything else,
						// such as '.', is consumed before it reaches the field, and only accepted
						// keys restart the timer.
						if (!(((tecla > 47) && (tecla < 58)) || (tecla == ','))) {
							e.consume();
						} else {
							TimerInactividadUniversal.init();
						}
					}
				});
				
				// On focus the text is saved, the provisional amount mask installed, and the text
				// put back, because replacing the formatters would otherwise lose the shown value.
				jCampo.addFocusListener(new FocusListener() {
					public void focusGained(FocusEvent e) {
						
						String texto = ((AppJFormattedTextField) jCampo).getText();
						
						armarMascaraMontoProvisional();
						
										
						((AppJFormattedTextField) jCampo).setText(texto);
	
					}
	
					public void focusLost(FocusEvent e) {
						
						String texto;
						// On leaving, a non-empty text is carried over to the final amount mask.
						// If the final mask rejects it and leaves the field empty, "1" is put in
						// instead.
						if(((AppJFormattedTextField) jCampo).getText().length()!=0){
		
							texto = ((AppJFormattedTextField) jCampo).getText();
							armarMascaraMonto();
							((AppJFormattedTextField) jCampo).setText(texto);
							
							if(((AppJFormattedTextField) jCampo).getText().length()==0){
								//Se reinicia al valor que se digito antes
	
								((AppJFormattedTextField) jCampo).setText("1");
							}
						}
						
						// An empty field still gets the final mask so its formatter matches the
						// non-focused state.
						if(((AppJFormattedTextField) jCampo).getText().length()==0){
							armarMascaraMonto();
						}
						
						
						
						
					}
	
				});//Focus
			}

		}
		

	}

	/** Coloca el componente en el dialogo.
	 */
	private void initComponente() {
	
		// Hay un campo seleccionado como especial
		// Que altera el comportamiento normal del mismo
		
		if (validacion != null) {
			// The same key as in the constructor: "posicion" or "posicion.subPosicion".
			String clave = posicion + ((adicional) ? "." + subPosicion:"");
			
			if (validacion.containsKey(clave)) {
				CamposEspeciales ce = (CamposEspeciales) validacion.get(clave);
				
				// The entry's action code decides how this field is preset, locked or replaced.
				switch (ce.getAccion()) {
				// Codes 0 and 3 put the entry's value in the text editor; 0 also disables it and
				// removes its verifier so the fixed value is never checked. The cast assumes a
				// formatted text editor.
				case 0: // ninguna
				case 3: // fijar
					((AppJFormattedTextField) jCampo).setText(ce.getValor());
					if(ce.getAccion() == 0){
						jCampo.setEnabled(false);
						jCampo.setInputVerifier(null);
					}
					break;

				// The value becomes valValue, which validarCampoTexto then requires the typed text
				// to equal, ignoring case.
				case 1: // validar
					valValue=ce.getValor();
					break;

				// Replaces the editor with a white opaque label that keeps the old border and font
				// and shows the value. Setting tipo and posicion to -1 turns it into display only.
				// For saldoDisponible, the amount is kept in montoInic for the montoAPagar check.
				case 7: // picture
					Border bo=jCampo.getBorder();
					Font fo=jCampo.getFont();
					jCampo = new JLabel();
					jCampo.setBorder(bo);
					jCampo.setFont(fo);
					jCampo.setOpaque(true);
					jCampo.setBackground(Color.white);							
					tipo = "notificacion";
					((JLabel) jCampo).setText(ce.getValor());
					//Se asigna el monto que luego sera comparado con el monto que se va a pagar								
					
					if(campo.equals("saldoDisponible"))montoInic=Conversion.formatMontoDouble(ce.getValor());
							
					posicion=-1;							
												
					break;
	
	
				// Same label swap as code 7, but it shows the entry's description and stores no
				// amount.
				case 8: // etiqueta simple
	
					Border bo1=jCampo.getBorder();
					Font fo1=jCampo.getFont();
						
					jCampo = new JLabel();
					jCampo.setBorder(bo1);
					jCampo.setFont(fo1);									
					jCampo.setOpaque(true);
					jCampo.setBackground(Color.white);							
					tipo = "notificacion";							
					((JLabel) jCampo).setText(ce.getDescripcion());
					posicion=-1;
					break;
				// An empty value leaves the list untouched; otherwise the value is parsed as the
				// index to select and the list is locked.
				case 9: // lista simple
					if (ce.getValor().length() > 0) {
						((JComboBox) jCampo).setSelectedIndex(Integer.parseInt(ce.getValor()));
						jCampo.setEnabled(false);
						jCampo.setInputVerifier(null);
					}
					break;
				// Only wires the shared listener that reacts to fiscal printer choices.
				case 10: // lista multiple
					((JComboBox) jCampo).addItemListener(itemListener);
					break;
				// Code 20 leaves the field as built.
				case 20:
					break;
		
				// Border and font come from a fresh text field instead of the current editor.
				// Unlike codes 7 and 8, posicion is kept.
				case 21: // etiqueta simple 2
					AppJFormattedTextField auxCampo=new AppJFormattedTextField();					
					
					Border bo2=auxCampo.getBorder();
					Font fo2=auxCampo.getFont();					
					jCampo = new JLabel();
					jCampo.setBorder(bo2);
					jCampo.setFont(fo2);									
					jCampo.setOpaque(true);
					jCampo.setBackground(Color.white);							
					tipo = "notificacion";							
					((JLabel) jCampo).setText(ce.getValor());
					
					break;
					
				// Splits the description into two labels: the first two characters prefixed with
				// "20" go to jCampoAuxiliar, the rest to jCampo. "2512" gives "2025" and "12".
				case 80: // fecha en dos etiquetas
					
					
					jCampoAuxiliar2=new AppJFormattedTextField();							
					Border bo3=jCampoAuxiliar2.getBorder();
					Font fo3=jCampoAuxiliar2.getFont();
					// Cleared after lending its border and font, so the layout below takes the
					// two-part branch.
					jCampoAuxiliar2=null;
					jCampo = new JLabel();									
					jCampo.setBorder(bo3);
					jCampo.setFont(fo3);									
					jCampo.setOpaque(true);
					jCampo.setBackground(Color.white);						
					
					jCampoAuxiliar=new JLabel();
					jCampoAuxiliar.setBorder(bo3);
					jCampoAuxiliar.setFont(fo3);									
					jCampoAuxiliar.setOpaque(true);
					jCampoAuxiliar.setBackground(Color.white);			
	
					tipo = "notificacion";									
					String[] fecha=new String[2];
					fecha[0]="20"+ce.getDescripcion().substring(0,2);
					fecha[1]=ce.getDescripcion().substring(2,ce.getDescripcion().length() );
					((JLabel) jCampo).setText(fecha[1]);
					((JLabel) jCampoAuxiliar).setText(fecha[0]);																		
					posicion=-1;
				break;
					
					
				// Other codes only affect combos: items are added by pairing value and description
				// tokens in order, and the shared listener is wired.
				default:
					if (jCampo instanceof JComboBox) {
						StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
						StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");
						while (valor.hasMoreTokens()) {
							InfoCombo i = new InfoCombo(descripcion.nextToken(), valor.nextToken());
							((JComboBox) jCampo).addItem(i);
						}
						// A negative code selects index code minus diff, for example -1 - (-3) =
						// 2. Code 99 selects index diff. The multi-company flag then locks the
						// list regardless of editar.
						if (ce.getAccion() < 0){
							((JComboBox) jCampo).setSelectedIndex(ce.getAccion() - ce.getDiff());
							jCampo.setEnabled(editar);
							
						}else if (ce.getAccion() == 99){
							((JComboBox) jCampo).setSelectedIndex(ce.getDiff());
							jCampo.setEnabled(editar);
						}
						if(ce.isDesactivarComboMultiempresa()){
							jCampo.setEnabled(false);
						}
						((JComboBox) jCampo).addItemListener(itemListener);
					}
					break;
				}
	
			}
		}
		// If ".label" is missing, the label becomes "Campo<id>:", for example "Campo4:". If only
		// the ConfiguracionVP calls fail, the label already read is kept and the currency name
		// stays empty.
		label = "";
		String nombreMoneda ="";
		try {
			label = resources.getString(id + ".label");
			/*Variables publicas */
			ConfiguracionVP.getInstance();	
			nombreMoneda = ConfiguracionVP.getNombreMoneda();
			
		} catch (Exception e1){
			if (label.length() == 0) label = "Campo" + id + ":";
		}

		// Only fields whose campo contains "monto" go through Util.replace with "Bs." and the
		// configured currency name, and only when that name is non-empty.
		if(campo.indexOf("monto")>-1 && nombreMoneda.length()>0){
			label = Util.replace(label,"Bs."	, nombreMoneda);
		}
		
		// A non-empty label from the configuration map overrides both the bundle label and the
		// currency replacement.
		if(campoEspecialLabel.containsKey(campo)){
			//Cambio el label
			String value=(String)campoEspecialLabel.get(campo);
			if(value.length()>0)label=value;
		}
		
		etiqueta.setText(label);

		// The mnemonic is the first character of ".mnemonic". The label is tied to the editor only
		// when that key exists; otherwise both steps are skipped.
		try {
			etiqueta.setDisplayedMnemonic(resources.getString(id + ".mnemonic").charAt(0));
			etiqueta.setLabelFor(jCampo);
		} catch (Exception e) {
		} // Tecla de acceso para el campo
		
		try {
			jCampo.setToolTipText(resources.getString(id + ".tooltip"));
			
		} catch (java.util.MissingResourceException mre) { // Si no existe este
														// campo entonces no
														// hay toolTipText
		} catch (Exception jcint) {
		}

		
		// The label goes to column 0 of row posF, aligned right; the editor goes to column 1 of
		// the same row.
		jpComponente.add(etiqueta,
				UtilFormas.setGridContraints("gridx=0,gridy=" + posF, 
						GridBagConstraints.EAST, new Insets(11, 12, 5, 12)));
		
		// A full date (day, month and year combos from fechacompleta) is laid out in a sub-panel
		// spanning three columns; a two-part field (month/year combos or code 80 labels) spans
		// two; any other editor sits alone with ipadx set to longitud.
		if(jCampoAuxiliar2!=null){
			//Para combo fecha que permita 2 campos auxiliares
			panelFechas= new JPanel();
			panelFechas.setLayout( new GridBagLayout());
				panelFechas.add(jCampoAuxiliar2, UtilFormas.setGridContraints("ipadx="+ longitud +",gridx=0,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 5, 0, 5)));
				panelFechas.add(jCampo, UtilFormas.setGridContraints("ipadx="+ longitud +",gridx=1,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 0, 0, 5)));
				panelFechas.add(jCampoAuxiliar, UtilFormas.setGridContraints("ipadx="+ longitud +",gridx=2,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));	
				
				jpComponente.add(panelFechas,UtilFormas.setGridContraints(
					"gridwidth=3,gridx=1,gridy=" + posF, GridBagConstraints.WEST, 
					new Insets(11, 3, 5, 12)));
				
		}else{
			
			//Para combo fecha (mmyy)
			if(jCampoAuxiliar!=null){
				
				panelFechas= new JPanel();
				panelFechas.setLayout( new GridBagLayout());
			
				panelFechas.add(jCampo, UtilFormas.setGridContraints("ipadx="+ longitud +",gridx=0,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 0, 0, 5)));
				panelFechas.add(jCampoAuxiliar, UtilFormas.setGridContraints("ipadx="+ longitud +",gridx=1,gridy=0", 
						GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));	
				jpComponente.add(panelFechas, UtilFormas.setGridContraints(
					"gridwidth=2,gridx=1,gridy=" + posF, GridBagConstraints.WEST, 
					new Insets(11, 8, 5, 12)));
			
				//Para cualquier otro combo
				}else{  	
					jpComponente.add(jCampo, UtilFormas.setGridContraints(
					"gridwidth=2,ipadx="+ longitud +",gridx=1,gridy=" + posF, GridBagConstraints.WEST, 
					new Insets(11, 8, 5, 12)));
				}
		}
		
	}

	/**
	 * Options come from ".opciones" (shown text) and ".valores" (ids), split on commas and paired
	 * in order. Missing keys leave the list empty; other errors are logged.
	 */
	private void initCombo() {
		jCampo = new AppJComboBox();		
		try {
			((JComboBox) jCampo).setBackground(Color.WHITE);
			((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
			String opciones = resources.getString(id + ".opciones");
			String valores = resources.getString(id + ".valores");
		
			StringTokenizer descOpcion = new StringTokenizer(opciones, ",");
			StringTokenizer idOpcion = new StringTokenizer(valores, ",");
	
			while (descOpcion.hasMoreTokens()) {
				((JComboBox) jCampo).addItem(new InfoCombo(descOpcion.nextToken(), idOpcion.nextToken()));
			}
		} catch (MissingResourceException mre) {
		} catch (Exception u) {
			log.fatal("error",u);
		}
	}

	/**Metodo en el cual se establece el combo dinamico.
	 * */
	private void initCombo2() {
		// Option names and values are read from the "combo-dinamico" section of the second
		// configuration, using the name in ".parametro" and that name plus "Valor".
		jCampo = new AppJComboBox();
		try {
			
			((JComboBox) jCampo).setBackground(Color.WHITE);
			((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));								
			String opciones = configuracion.getVposconf2().getString("combo-dinamico", resources.getString(id+".parametro"),"");
			String valores = configuracion.getVposconf2().getString("combo-dinamico", resources.getString(id+".parametro")+"Valor","");
			StringTokenizer descOpcion = new StringTokenizer(opciones, ",");
			StringTokenizer idOpcion = new StringTokenizer(valores, ",");
			String name = "";
			String value = "";
			String[] rangos;
			int i = 0;
			int finish = 0;
			while (descOpcion.hasMoreTokens()) {
				name = descOpcion.nextToken();
				value = idOpcion.nextToken();
				// A value "a-b" expands to one item per number: name "Cuota" with "1-3" gives
				// "Cuota 1", "Cuota 2" and "Cuota 3", valued "1" to "3". A value without a dash is
				// added as it is. Non-numeric bounds throw, and the error is logged.
				rangos = value.split("-");
				if(rangos.length > 1){
					i = Integer.parseInt(rangos[0]);
					finish = Integer.parseInt(rangos[1]);
					for (; i <= finish; i++) {
						((JComboBox) jCampo).addItem(new InfoCombo(name+" "+i, i+""));
					}
				}else
					((JComboBox) jCampo).addItem(new InfoCombo(name, value));
			}
		} catch (Exception u) {
			log.fatal("error",u);
		}
	}

	/*Combo especial para el selector de cuotas */
	private void initCombo4() {
		jCampo = new AppJComboBox();		
		((JComboBox) jCampo).setBackground(Color.WHITE);
		((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
		try {

			// cuotasExtracredito is filled by armarCuotasExtracredito; any other field reads its
			// items from the validation-table entry at its position key.
			if (campo.equals("cuotasExtracredito")) {
				
				armarCuotasExtracredito();
				
			} else {
				
				// If the table or the entry is absent, the exception is logged and the list stays
				// empty.
				CamposEspeciales ce = (CamposEspeciales) validacion.get(posicion + ((adicional) ? "." + subPosicion:""));
				StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
				StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");
				String claveTabla = "";
				String valorTabla = "";

				while (valor.hasMoreTokens()) {

					claveTabla = valor.nextToken();
					valorTabla = descripcion.nextToken();
					((JComboBox) jCampo).addItem(new InfoCombo(valorTabla, claveTabla));
				}
				((JComboBox) jCampo).addItemListener(itemListener);
			}
			
		} catch (Exception ex) {
			log.error("error",ex);

		}
	}

	/*Combo especial para el selector de bancos*/

	private void initCombo5() {
		// Items come from the validation-table entry, values paired with descriptions by comma; a
		// missing entry is logged and leaves the list empty.
		jCampo = new AppJComboBox();		
		((JComboBox) jCampo).setBackground(Color.WHITE);
		((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
		try {

			CamposEspeciales ce = (CamposEspeciales) validacion.get(posicion + ((adicional) ? "." + subPosicion:""));
			StringTokenizer valor =
				new StringTokenizer(ce.getValor(), ",");
			StringTokenizer descripcion =
				new StringTokenizer(ce.getDescripcion(), ",");
			String claveTabla = "";
			String valorTabla = "";

			while (valor.hasMoreTokens()) {

				claveTabla = valor.nextToken();
				valorTabla = descripcion.nextToken();
				((JComboBox) jCampo).addItem(new InfoCombo(valorTabla, claveTabla));
			}
			((JComboBox) jCampo).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e){	
					
					// Every item event, whether select or deselect, updates bancoSeleccionado and
					// restarts the inactivity timer.
					InfoCombo dato = (InfoCombo) ((JComboBox)jCampo).getSelectedItem();
					bancoSeleccionado = dato.getValor();
					
					//Si no hay banco seleccionado se ejecuta el verificador del combo
					if (bancoSeleccionado.equals("0000")) {
						// Only the "0000" entry runs the bank verifier here, keeping its result in
						// flagBancoC2P and showing its message.
						flagBancoC2P = ((JComboBox) jCampo).getInputVerifier().verify((JComboBox) jCampo);
															
					}				
					TimerInactividadUniversal.init();
				}
			});
			
			jCampo.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					//Se controla el tiempo del timer de inactividad
					TimerInactividadUniversal.init();//timer normal
				}
			});


		} catch (Exception ex) {

			log.error("error",ex);
		}
	}

	/** Carga el combo para las fechas **/
	private void initFecha() {
		
		//Combo mes
		String[] meses =
			{ "Mes", "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10",
			"11", "12", };
		
		// Index 0 holds the "Mes" placeholder, which the date verifier treats as no choice made.
		jCampo = new AppJComboBox(meses);		
		((JComboBox) jCampo).setBackground(Color.WHITE);
		((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
		jCampo.setInputVerifier(new FormattedFechaFieldVerifier());
		
		((JComboBox) jCampo).addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
									
				// Each change records the choice and reruns this list's verifier, keeping the
				// result in flagMes.
				mesSeleccionado = (String)((JComboBox)jCampo).getSelectedItem();

				flagMes = ((JComboBox) jCampo).getInputVerifier().verify(((JComboBox) jCampo));
									
				TimerInactividadUniversal.init();//timer normal
									

			}
		});
		
		jCampo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();//timer normal
			}
		});
		
		//Combo año
		jCampoAuxiliar = new AppJComboBox();		
		((JComboBox) jCampoAuxiliar).addItem("A\u00f1o");
		
		// Year list: the "Año" placeholder followed by the current year and the next ten, eleven
		// years in all.
		int anio = Util.getAnio(); 
		
		for (int i = anio; i < anio + 11; i++) {		
			((JComboBox) jCampoAuxiliar).addItem(i + "");			
		
		}
		
		((JComboBox) jCampoAuxiliar).setBackground(Color.WHITE);
		((JComboBox) jCampoAuxiliar).setFont(new Font("Arial", Font.PLAIN, 12));
		jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());
		
		((JComboBox) jCampoAuxiliar).addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
									
				annoSeleccionado = (String)((JComboBox)jCampoAuxiliar).getSelectedItem();

				flagAnno = ((JComboBox) jCampoAuxiliar).getInputVerifier().verify(((JComboBox) jCampoAuxiliar));
									
				TimerInactividadUniversal.init();//timer normal
									

			}
		});
		
		jCampoAuxiliar.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();//timer normal
			}
		});
		
		
		//Cargando valores de la fecha recibida en los datos iniciales
		if(posicion != -1 && datos[posicion-1].length() > 0){								
			((JComboBox) jCampo).setSelectedItem(datos[posicion - 1].substring(0, 2));
			// An initial value in "MMYY" form selects month MM and year "20" + YY.
			mesSeleccionado = datos[posicion - 1].substring(0, 2);
			((JComboBox) jCampoAuxiliar).setSelectedItem("20" + datos[posicion - 1].substring(2, datos[posicion - 1].length()));
			annoSeleccionado = "20" + datos[posicion - 1].substring(2, datos[posicion - 1].length());
			// The slot is cleared after use, so datos no longer holds this date.
			datos[posicion - 1] = "";
			// Preset dates stay editable only if both the configuration and editar allow it;
			// without a preset, both lists are enabled.
			jCampo.setEnabled((configuracion.isCampoEditable() && editar));
			jCampoAuxiliar.setEnabled((configuracion.isCampoEditable() && editar));
		}else{	
			jCampo.setEnabled(true);	
			jCampoAuxiliar.setEnabled(true);
		}
		
		
	}
	
	
	/** Carga el combo para las fechas completa**/
	private void initFechaFull() {
		
		//Combo mes
		String[] meses =
			{ "Mes", "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10",
			"11", "12", };
		
		// Same month and year lists as initFecha, plus a day list, but initial data is not loaded;
		// jCampoAuxiliar2 being set makes initComponente lay out three combos.
		jCampo = new AppJComboBox(meses);		
		((JComboBox) jCampo).setBackground(Color.WHITE);
		((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
		jCampo.setInputVerifier(new FormattedFechaFieldVerifier());
		
		((JComboBox) jCampo).addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
									
				mesSeleccionado = (String)((JComboBox)jCampo).getSelectedItem();

				flagMes = ((JComboBox) jCampo).getInputVerifier().verify(((JComboBox) jCampo));
									
				TimerInactividadUniversal.init();//timer normal
									

			}
		});
		
		jCampo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();//timer normal
			}
		});
		
		//Combo año
		jCampoAuxiliar = new AppJComboBox();		
		((JComboBox) jCampoAuxiliar).addItem("A\u00f1o");
		
		int anio = Util.getAnio(); 
		
		for (int i = anio; i < anio + 11; i++) {		
			((JComboBox) jCampoAuxiliar).addItem(i + "");			
		
		}
		
		((JComboBox) jCampoAuxiliar).setBackground(Color.WHITE);
		((JComboBox) jCampoAuxiliar).setFont(new Font("Arial", Font.PLAIN, 12));
		jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());
		
		((JComboBox) jCampoAuxiliar).addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
									
				annoSeleccionado = (String)((JComboBox)jCampoAuxiliar).getSelectedItem();

				flagAnno = ((JComboBox) jCampoAuxiliar).getInputVerifier().verify(((JComboBox) jCampoAuxiliar));
									
				TimerInactividadUniversal.init();//timer normal
									

			}
		});
		
		jCampoAuxiliar.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();//timer normal
			}
		});
		
		//Combo para seleccionar el dia
		String[] dias ={
			"D\u00eda","01","02","03","04","05",
			"06","07","08","09","10",          
			"11","12","13","14","15",          
			"16","17","18","19","20",          
			"21","22","23","24","25",
			"26","27","28","29","30",
			"31"};
		
			// Index 0 holds the "Día" placeholder; days run 01 to 31 whatever the month, and
			// invalid combinations are handled by the verifier.
			jCampoAuxiliar2 = new AppJComboBox(dias);		
			((JComboBox) jCampoAuxiliar2).setBackground(Color.WHITE);
			((JComboBox) jCampoAuxiliar2).setFont(new Font("Arial", Font.PLAIN, 12));
			jCampoAuxiliar2.setInputVerifier(new FormattedFechaFieldVerifier());
			
			((JComboBox) jCampoAuxiliar2).addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
										
					diaSeleccionado = (String)((JComboBox)jCampoAuxiliar2).getSelectedItem();

					flagDia = ((JComboBox) jCampoAuxiliar2).getInputVerifier().verify(((JComboBox) jCampoAuxiliar2));
										
					TimerInactividadUniversal.init();//timer normal
					

				}
			});
			
			jCampoAuxiliar2.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					TimerInactividadUniversal.init();//timer normal
				}
			});
		
	}
	

	/**
	 * Checks one date combo. The first item of the combo being checked decides which choice is
	 * tested, so the month list tests mesSeleccionado and the year list tests annoSeleccionado.
	 * The full date is checked once all three choices are real, then the result is shown or
	 * cleared in the shared notification.
	 */
	public class FormattedFechaFieldVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
			boolean retorno = true;
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy") ;
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM") ;
			
			// Current year and month are read from the clock on every call.
			Date now=new Date();
			int todayA=Integer.parseInt(sdf1.format(now));
			int todayM=Integer.parseInt(sdf2.format(now));
	
			
			// The shared mensajeError is reset here, so the text shown is always from this check.
			mensajeError = " ";

			JComboBox ftf = (JComboBox) input;
			
			// A placeholder still chosen in the list being checked fails with its own message.
			if (ftf.getItemAt(0).equals("Mes") && mesSeleccionado.equals("Mes")) {
				mensajeError = "Mes incorrecto";
				retorno = false ;
			}else if(ftf.getItemAt(0).equals("A\u00f1o") && annoSeleccionado.equals("A\u00f1o")) {
				mensajeError = "A\u00f1o incorrecto";
				retorno = false ;
			}else if(configuracion.isFechaVencimiento()){
				// With expiry-date checking on, the month list stores mes and the year list stores
				// anno; a year before the current one fails.
				if (ftf.getItemAt(0).equals("Mes")) {
					mes = Integer.parseInt((String)ftf.getSelectedItem());
				}else if (ftf.getItemAt(0).equals("A\u00f1o")) {
					anno = Integer.parseInt((String)ftf.getSelectedItem());
					if(anno<todayA){
						mensajeError = "Fecha inv\u00e1lida";
						retorno = false ;
					}
			}}
			
			//Saca la fecha completa
			if(!diaSeleccionado.equals("D\u00eda") && !mesSeleccionado.equals("Mes") && !annoSeleccionado.equals("A\u00f1o")){
			
				// The pattern "ddMMyyyy" is built from the three choices; SimpleDateFormat is
				// lenient by default, so day 31 with month 04 parses as day 01 of month 05.
				SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
				Calendar calendar = Calendar.getInstance();
				Date time;
				String value="";
				String value2="";
				try {
					value = diaSeleccionado +""+ mesSeleccionado +""+ annoSeleccionado;
					
					time = format.parse(value);
					value2 = format.format(time);
					
					// A date after now fails; otherwise, if leniency changed the date, the three
					// lists are moved to the normalized day, month and year.
					if (time.after(calendar.getTime())){
						mensajeError = "Fecha invalida no puede ser mayor a la fecha de hoy.";
						retorno = false ;
					}else if (!value.equals(value2)){
						
						// Se ajustan los combos a la fecha normalizada (ddMMyyyy)
						((JComboBox)jCampoAuxiliar2).setSelectedItem(value2.substring(0, 2));
						((JComboBox)jCampo).setSelectedItem(value2.substring(2, 4));
						((JComboBox)jCampoAuxiliar).setSelectedItem(value2.substring(4,value2.length()));
						
											
					}
					
				} catch (ParseException ignored) {
					mensajeError = "Formato incorrecto o Fecha no inexistente.";
					retorno = false ;
				}
				
			}				
			// Uses the last mes and anno stored by either list, so a current-year expiry with an
			// earlier month fails even when the month list is being checked.
			if(configuracion.isFechaVencimiento()){
				if(anno==todayA && mes<todayM){
					mensajeError = "Fecha inv\u00e1lida";
					retorno = false ;	
				}
			}				
				
			if (retorno)
				mensajes.deleteNotificacion();
			else
				mensajes.setNotificacion(mensajeError);

			ftf.setBackground(Color.WHITE);
			return retorno;
		}
	}
	/** Verificador para cuando se cambia un combo**/
	public class FormattedComboFieldVerifier extends InputVerifier {
		/**
		 * Always accepts, so any combo using this verifier never holds focus.
		 */
		public boolean verify(JComponent input) {
			return true;
		}

		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}

	/** Verificador para el combo de bancos**/
	public class FormattedBancoFieldVerifier extends InputVerifier {
		/**
		 * Fails only when the selected item's value is "0000", then shows or clears the message.
		 */
		public boolean verify(JComponent input) {
			boolean retorno = true;

			mensajeError = " ";

			JComboBox ftf = (JComboBox) input;

			InfoCombo dato = (InfoCombo)ftf.getSelectedItem();
			if (dato.getValor().equals("0000")) {
				mensajeError = "Seleccione el Banco";
				retorno = false;
			}

			if (retorno)
				mensajes.deleteNotificacion();
			else
				mensajes.setNotificacion(mensajeError);

			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		
	}
	
	
	/**Validaciones del valor ingresado en el campo con mask */
	public class FormattedTextFieldVerifier extends InputVerifier {
		/**
		 * Verifies text and password editors on focus loss, first through validarCampoTexto, then
		 * through field-specific rules.
		 */
		public boolean verify(JComponent input) {
			
			boolean retorno = true;
			JComponent ftf= null;
			
			mensajeError = " ";
			
			// Password fields show or clear the empty-field message and return true either way, so
			// focus always leaves them.
			if (input instanceof AppJPasswordField) {
				ftf = (AppJPasswordField) input;
				char[] pass = ((AppJPasswordField) ftf).getPassword();
				if (pass.length==0) {
					mensajeError = "El campo no puede ser vac\u00edo.";
					mensajes.setNotificacion(mensajeError);
				}else{
					mensajes.deleteNotificacion();
				}
				ftf.setBackground(Color.WHITE);
				return retorno;
			}
			ftf = (AppJFormattedTextField) input;
			String text = ((AppJFormattedTextField) ftf).getText();
			text = text.trim();
			
			// Failure of the basic checks keeps focus in the field. When the timing check allows
			// it, the virtual keyboard opens for a new entry; an inactivity flag raised meanwhile
			// closes the dialog with "cmd.cancel".
			retorno=validarCampoTexto(ftf,text);		
						
			//Si el valor introducido por el usuario no es valido se debera leer de nuevo el campo					
			if(!retorno){   				
								
				mensajes.setNotificacion(mensajeError);
				
				//Para resetear el time de inactividad
				TimerInactividadUniversal.init();
				
				ftf.setBackground(Color.WHITE);
				
				if(KeyboardEventHandler.isOnTime(configuracion)){
					//Aplicar lo del teclado Virtual
					TimerInactividadUniversal.cancel();
					tvTeclado=TecladoVirtual.getInstance(parent,true,configuracion,label,tipoTeclado,(JFormattedTextField)ftf,mascara);
					if(TimerInactividadUniversal.isIndTimeInactividad()){
						TimerInactividadUniversal.cancelTV();
						parentDialogo.windowAction("cmd.cancel");
	
					}else{
						TimerInactividadUniversal.init();
						TimerInactividadUniversal.cancelTV();
						text = ((AppJFormattedTextField) ftf).getText();
						text = text.trim();
						mensajeError="";
											
					}
					
				}
				
				
				// Returns false even after the keyboard closes, so the new text is checked on the
				// next focus change.
				return false;
			}
		retorno=validarCampoTexto(ftf,text);		
			
			if(!retorno){   				

				mensajes.setNotificacion(mensajeError);
				
				//Para resetear el time de inactividad
				TimerInactividadUniversal.init();
				ftf.setBackground(Color.WHITE);
				
				return retorno;
			}


			// After the basic checks pass, these rules apply by campo: card number sets the CVV
			// length, bank-flagged fields may reveal planCredito, the security code needs an exact
			// length, and montoAPagar is bounded by the available balance.
			if (campo.equalsIgnoreCase("numeroTarjeta")) {
				asignarSizeCodigoSeguridad(text);
			}else if(indValidarBanco==1){
				
				// When the configuration accepts the text, every sibling named planCredito gets
				// its label and editor shown, and the dialog is repacked to fit.
				if(configuracion.validarOpcionPreautorizacion(text)){
					
					for (int i=0; i< parentDialogo.camposForma.size();i++) {
						JDatoTeclado campoForma = (JDatoTeclado) parentDialogo.camposForma.get(i);
						if (campoForma.campo.equalsIgnoreCase("planCredito")) {
							campoForma.etiqueta.setVisible(true);
							campoForma.jCampo.setVisible(true);
							parentDialogo.pack();
						}
					}

				}
			}else if (campo.equalsIgnoreCase("codigoSeguridad")) {

				// Applies only when minsize equals size: with both at 3, "12" fails. Different
				// bounds leave the length check to validarCampoTexto.
				if (minsize == size
						&& text.length() != size) {
					mensajeError =
						"Longitud inv\u00e1lida, debe tener "
								+ size
								+ " caracteres.";
					retorno = false;
				}
			}
					
			else if(retorno && campo.equalsIgnoreCase("montoAPagar")){
				//Se verifica si existe el campo saldoDisponible
				Double montoSD=new Double(0);
				Double montoTxn=null;
				// montoSD stays 0 when no saldoDisponible sibling exists, so any positive amount
				// then fails.
				for (int i=0; i< parentDialogo.camposForma.size();i++) {
					JDatoTeclado campoForma = (JDatoTeclado) parentDialogo.camposForma.get(i);
					if (campoForma.campo.equalsIgnoreCase("saldoDisponible")) {
						montoSD=campoForma.montoInic;
						break;
					}
				}
				// The typed text is parsed by Conversion.formatMontoDouble; with a balance of 100
				// and 150 typed, the check fails.
				montoTxn=Conversion.formatMontoDouble(text);
				
				if(montoTxn.doubleValue()> montoSD.doubleValue()){
					mensajeError = "El monto de la transaccion "+
								"no debe exceder al Monto Pendiente";								
				   retorno = false;
				}
			} else if (input instanceof AppJPasswordField) {
				ftf = (AppJPasswordField) input;
				char[] pass = ((AppJPasswordField) ftf).getPassword();
				if (pass.length==0) {
					retorno = false;
					mensajeError = "El campo no puede ser vac\u00edo.";
				}
			}

			if (retorno)
				mensajes.deleteNotificacion();
			else
				mensajes.setNotificacion(mensajeError);

			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		/**
		 * Focus leaves the field only when verify returns true.
		 */
		public boolean shouldYieldFocus(JComponent input) {
			
			 	
				return verify(input); 
		}
	}
	
	
	/**
	 * Links the field to its dialog, whose camposForma list and windowAction are used by the
	 * listeners and verifiers.
	 */
	public void setParent(DialogoSolicitudTeclado parent){
		try {			
			this.parentDialogo=parent;		
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Empty handler; focus handling is done by the listeners added in initMascara.
	 */
	public void focusLost(FocusEvent e) { }
	
	/**Escucha de los eventos de los combos; procesa la seleccion de la impresora fiscal. */
	protected ItemListener itemListener = new ItemListener() {
		// Only SELECTED events of the impresoraFiscal field act; the deselect event of the same
		// change and all other fields are ignored.
		public void itemStateChanged(ItemEvent itemEvent) {
			if (itemEvent.getStateChange() == ItemEvent.SELECTED && campo.equals("impresoraFiscal")) {
				JComboBox ftf = (JComboBox) itemEvent.getItemSelectable();
				InfoCombo dato = (InfoCombo)ftf.getSelectedItem();
				procesoImpresoraFiscal(dato);			
				TimerInactividadUniversal.init();//timer normal
			}
		}
	};
	
	/**Metodo que se encarga de asignar tamaño al CVV segun el numero de tarjeta
	 * ingresado por el usuario. 
	 * @param numeroTarjeta**/
	private void asignarSizeCodigoSeguridad(String numeroTarjeta){
		// An empty card number leaves the CVV length unchanged.
		if (numeroTarjeta.length() == 0){return;}
		
		// Both size and minsize of the first codigoSeguridad sibling get the length returned by
		// asignarSizeCVV, so that field's exact-length rule then requires, for example, 4
		// characters when 4 is returned.
		Integer size = super.asignarSizeCVV(numeroTarjeta);
		
		for (int i=0; i < parentDialogo.camposForma.size();i++) {
			JDatoTeclado campoForma = (JDatoTeclado) parentDialogo.camposForma.get(i);
			if (campoForma.campo.equalsIgnoreCase("codigoSeguridad")) {
				campoForma.size = size;
				campoForma.minsize = size;
				break;
			}
		}
		
		TimerInactividadUniversal.init();//timer normal
	}
	
	
	/**Habilita o deshabilita los campos de la impresora fiscal segun la opcion seleccionada.
	 * @param dato **/
	private void procesoImpresoraFiscal(InfoCombo dato){
		// indicaTerminar starts at -1 and grows by one per matching sibling, so the break at 2
		// comes only after a third match; with one path field and one port field, the whole list
		// is scanned.
		int indicaTerminar=-1;
		for (int i=0; i< parentDialogo.camposForma.size();i++) {
			JDatoTeclado campoForma = (JDatoTeclado) parentDialogo.camposForma.get(i);
			if (campoForma.campo.equalsIgnoreCase("pathArchivoFiscal")) {
				
				// Value "2" enables the path field and clears the port selection; any other value
				// empties and disables the path field.
				if(dato.getValor().equals("2")){
					((AppJFormattedTextField)campoForma.jCampo).setEnabled(true);
				}else{
					((AppJFormattedTextField)campoForma.jCampo).setText("");
					((AppJFormattedTextField)campoForma.jCampo).setEnabled(false);
				}
				indicaTerminar++;
			}else if(campoForma.campo.equalsIgnoreCase("puertoImpresora")){
				if(dato.getValor().equals("2")){
					((JComboBox)campoForma.jCampo).setSelectedIndex(-1);
				}
				indicaTerminar++;
			}
			if(indicaTerminar==2)break;
		}			
	}
	
	
	/**
	 * Metodo que valida las acciones basicas de un campo de texto comun
	 * @param	ftf Campo con formato.
	 * @param	text Texto a validar.
	 * @return	Verdadero si es valido el campo, falso si no.
	 *  */
	private boolean validarCampoTexto(JComponent ftf,String text){
		// The editor must be a formatted text field. Checks run in order: formatter parse, minimum
		// length, then the required value. A length failure overwrites the format message.
		boolean retorno = true; 
		JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf).getFormatter();
		
		// Without a formatter, no format check is done.
		if (formatter != null) {
			try {
				formatter.stringToValue(text);
			} catch (java.text.ParseException pe) {
				
				mensajeError = "Formato incorrecto.";
				retorno= false;				
			}
		}

		// With minsize 1, empty text gets the empty-field message; with minsize 4, "12" gets the
		// incomplete-data message. Only when the length is enough does a non-null valValue require
		// an exact case-insensitive match.
		if (text.length() < minsize) {

			if(minsize == 1){		
				mensajeError = "El campo no puede ser vac\u00edo.";
			}else{ 
				mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado.";
			}
										
			retorno = false;
		} else  if (valValue != null && !text.equalsIgnoreCase(valValue)) {
			mensajeError = "Valor inv\u00e1lido, verifique el dato suministrado.";
			retorno = false;
		}
		return retorno;
		
	}
	
	
}
