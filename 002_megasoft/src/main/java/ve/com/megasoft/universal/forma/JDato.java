/*
 * Builds one labelled input of a Swing form from resource-bundle keys that start with the field's
 * numeric id, and adds it to a GridBagLayout panel in row posF. The constructor first reads the
 * attributes (initAtributos) and decides whether the field stays hidden. Otherwise it builds the
 * widget for its type (initMascara) and places the label and widget (initComponente). Entries in
 * the validacion map, keyed by "posicion" or "posicion.subPosicion", can prefill, lock or replace
 * the widget. The inner verifiers check input when focus moves, report through the shared
 * JNotificacion, and reach sibling fields through parentDialogo, which setParent must supply
 * first; most listeners restart TimerInactividadUniversal.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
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
import ve.com.megasoft.universal.bean.TablasGUI;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class JDato extends JDatoBasicoUniversal {

	private static final long serialVersionUID = 1L;
	
	private static final Logger log = LogManager.getLogger(JDato.class);

	/**
	 * Dialog that owns this field; its camposForma list is how verifiers and listeners read and
	 * change sibling JDato fields, so it stays null until setParent is called.
	 */
	private DialogoSolicitud parentDialogo;



	/**
	 * Copies the arguments into inherited state and reads the attributes. It then either gives a
	 * hidden field default values without creating any widget, or builds and lays out the label
	 * and widget. The EMV flag hides the field only when the id.notemv key says "true".
	 */
	public JDato(ResourceBundle resources, int id, int posF, JPanel jpComponente, 
			Map validacion, String[] datosExternos, JNotificacion mensajes,
			ConfiguracionVU configuracion, boolean emv) throws VPosException {
		boolean condicion = true;
		String isEMVValue = "";
		this.resources = resources;
		this.id = id;
		this.posF = posF;
		this.mensajes = mensajes;
		this.jpComponente = jpComponente;
		this.validacion = validacion;
		this.datos=datosExternos;
		this.configuracion=configuracion;
		this.campoEspecialVisible=configuracion.getCampoEspecialVisible();
		this.campoEspecialValidar=configuracion.getCampoEspecialValidar();
		this.campoEspecialEditar = configuracion.getCampoEspecialEditar();
		this.campoEspecialLabel = configuracion.getCampoEspecialLabel();
		
		try{
			// A missing notemv key leaves the value empty, so only an explicit "true" (any case)
			// combined with emv hides the field further down.
			isEMVValue=this.resources.getString(id+".notemv");
		}catch(Exception e){
			isEMVValue="";
		}
		
		// Has to run before the checks below, because campo, tipo, visible, validar, posicion and
		// adicional are all set there.
		initAtributos();
		
		// Manejo especial para size en CVV
		if(campo.equals("codigoSeguridad"))
			solaparSizeCodigoSeguridad();
		
		// Se chequea si el campo no es visible y esta en la validacion.
		if(validacion!=null){
			// validarCampo is -1 when initAtributo returned -1 for "validar" (no explicit
			// setting), so validar, taken from the special-field map or defaulting to true, must
			// also hold. With an explicit setting, a hidden field with a validation entry is
			// always built. Example: visible false, entry "4" present, validarCampo -1 and validar
			// false gives condicion false, so the field stays hidden.
			if(validarCampo == -1) 
				condicion=(!visible && validacion.containsKey(posicion + (adicional?"."+subPosicion:"")) && validar);
			else
				condicion=(!visible && validacion.containsKey(posicion + (adicional?"."+subPosicion:"")));
		}
		// Hidden fields get no etiqueta or jCampo; numeric ones default to "0" and all others to
		// an empty string.
		if(!visible && !condicion){
			if(tipo.equals("numerico")) {
				valValue="0";
				valorDefecto="0";
				visible=false;			
			} else {
				valValue="";
				valorDefecto="";
				visible=false;
			}
		} else { 
			if(isEMVValue.equalsIgnoreCase("true") && emv){
				if(tipo.equals("numerico")) {
					valValue="0";
					valorDefecto="0";
				} else {
					valValue="";
					valorDefecto="";
				}
				visible=false;
			} else {
				// etiqueta has to exist before initComponente sets its text, and initMascara
				// creates the jCampo that initComponente places.
				etiqueta=new JLabel();
				initMascara();
				initComponente();
			}
		}
			
	}


	/**
	 * Reads the field's attributes from the bundle. For visible, validar and editar the order of
	 * precedence is an explicit id key, then the configuration's special-field map keyed by campo,
	 * then true.
	 */
	protected void initAtributos() {
		String pos = "";
		try {
			// Any exception in this block, including a missing type key, leaves tipo as
			// "numerico", and the size attributes after the failing one are not read.
			tipo = resources.getString(id + ".type").toLowerCase();
			size = initAtributo(1, 	"size");
			minsize= initAtributo(1, "minsize");
			longitud = initAtributo(0,"longitud");
			indValidarBanco=initAtributo(0, "banco");
			condicional=initAtributo(0, "condicional");
		}catch(Exception ex){
			tipo = "numerico";
		}
		try{
			campo= resources.getString(id + ".campo");
		} catch(Exception e1) {
			// When neither id.campo nor id.label exists, getString's MissingResourceException
			// propagates out of the constructor.
			campo= resources.getString(id + ".label");
		}
		// A result above -1 counts as configured; 0 means false and any other value means true.
		if(initAtributo(1, 	"visible"  )>-1)
			visible = (initAtributo(1, 	"visible") == 0) ? false : true;
		else if(campoEspecialVisible.containsKey(campo)){
			visible = (Boolean)campoEspecialVisible.get(campo);
		}else
			visible = true;

		validarCampo = initAtributo(1, "validar");
		if(validarCampo>-1)
			validar  = (initAtributo(1, "validar")==0)?false:true;
		else if(campoEspecialValidar.containsKey(campo)){
			validar = (Boolean)campoEspecialValidar.get(campo);
		} else
			validar = true;


		if(initAtributo(1,"editar"  )>-1)
			editar  = (initAtributo(1, "editar") == 0) ? false : true;
		else if(campoEspecialEditar.containsKey(campo)){
			editar = (Boolean)campoEspecialEditar.get(campo);
		} else
			editar = true;
		
		try{
			// Example: "7" gives posicion 7. For "7.2" the parse fails, and the catch sets
			// posicion 7, subPosicion 2 and adicional true. "x" or a missing key (pos still empty)
			// gives -1, which means no slot in datos.
			pos= resources.getString(id + ".posicion");
			posicion = Integer.parseInt(pos);
		} catch(Exception e1) {
			int i;
			if((i =pos.indexOf('.'))>0)
			{
				try {
					posicion = Integer.parseInt(pos.substring(0, i));
					subPosicion = Integer.parseInt(pos.substring(i+1));
					adicional=true;
				}catch (NumberFormatException e){
					posicion =-1;
				}
			} else {
				posicion = -1;

			}
		}

		try{
			parametro =  resources.getString(id + ".parametro");
		}catch(Exception e1){
			parametro = "";
		}
		
		try{
			valorDefecto = resources.getString(id + ".valorxdefecto");
		}catch(Exception e1){
			valorDefecto = "";
		}

	}

	/**
	 * Metodo que dependiendo del tipo de campo, lo crea con su respectiva mascara.
	 * @throws VPosException
	 */
	protected void initMascara() throws VPosException {
		// The combo types get FormattedComboFieldVerifier. Date types set their own verifiers.
		// Every other text or amount field gets FormattedTextFieldVerifier, and a "notificacion"
		// field gets none.
		if(tipo.equals("multiple")) {
			initCombo();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());
		}else if(tipo.equals("multiple-dinamico")){
			initCombo2();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());				
		}else if(tipo.equals("lista-multiple")){
			initCombo4();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());				
		}
		else if(tipo.equals("tabla-valor")){
			initMapas();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());
		} else if(tipo.equals("fecha")) {
			initFecha();
		} else if(tipo.equals("fechacompleta")) {
			initFechaFull();
		} else if(tipo.equals("password")) {
			jCampo = new AppJPasswordField(12);
			((AppJPasswordField)jCampo).setEchoChar('*');
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		} else if(tipo.equals("notificacion")) { //Label o notificación
			jCampo = new AppJFormattedTextField();
		} else if(tipo.equals("pathdirectorio")) { 
			//Utilizado en el campo directorio de archivo fiscal en la configuracion
			jCampo = new AppJFormattedTextField();
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		} else if(tipo.indexOf("moneda") < 0
				&& tipo.indexOf("moneda0") < 0) { //normal
			jCampo = new AppJFormattedTextField();
			// In a MaskFormatter pattern '#' accepts only digits and '*' accepts any character, so
			// only "numerico" is restricted to digits.
			char caracter = tipo.equals("numerico")?'#':'*';
			try {
				mascara = new MaskFormatter(initStringMascara(caracter));
			} catch (ParseException e1) {}
			// Overwrite mode makes typing replace mask placeholders instead of shifting them.
			mascara.setOverwriteMode(true);
			mascara.install((AppJFormattedTextField)jCampo);
			if(tipo.equals("alfabetico"))
				mascara.setValidCharacters("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ");
			((AppJFormattedTextField)jCampo).setText(valorDefecto);
			
			// posicion is 1-based into datos. A non-empty external value replaces the default
			// text, and editability then comes from the configuration.
			if(posicion != -1) {
				if(!datos[posicion - 1].equals("")) {
					((AppJFormattedTextField)jCampo).setText(datos[posicion - 1]);
					((AppJFormattedTextField)jCampo).setEnabled(configuracion.isCampoEditable());
				}
			} 
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		} else { //Moneda si posee la palabra moneda.
			// Amount fields get two NumberFormatters built on copies of the shared amount format.
			// dnFormat is the factory's default and also handles editing, while enFormat is used
			// when the field has no focus. Exactly "moneda" needs at least 0.01, and other amount
			// types such as "moneda0" accept 0.00. Both stop at mtoMaximoPermitido and reject
			// edits that would not parse within those bounds.
			jCampo = new AppJFormattedTextField(); 
			DecimalFormat formatoMonto= (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter enFormat = new NumberFormatter(formatoMonto);
			enFormat.setAllowsInvalid(false);
			formatoMonto = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter dnFormat = new NumberFormatter(formatoMonto);
			if(tipo.equals("moneda"))
				dnFormat.setMinimum(new Double(0.01));
			else
				dnFormat.setMinimum(new Double(0.00));
			dnFormat.setMaximum(mtoMaximoPermitido);
			dnFormat.setAllowsInvalid(false);
			if(tipo.equals("moneda"))
				enFormat.setMinimum(new Double(0.01));
			else
				enFormat.setMinimum(new Double(0.00)); 
			enFormat.setMaximum(mtoMaximoPermitido);
			enFormat.setOverwriteMode(true);
			// Commits the value on every valid edit, so getValue follows the text while the user
			// types.
			enFormat.setCommitsOnValidEdit(true);
			currFactory = new DefaultFormatterFactory(dnFormat,enFormat);
			((AppJFormattedTextField)jCampo).setFormatterFactory(currFactory);
			((AppJFormattedTextField)jCampo).setText(valorDefecto);
			
			if(posicion != -1) {
				if(!datos[posicion - 1].equals("")) {
					((AppJFormattedTextField)jCampo).setText(datos[posicion - 1]);
					((AppJFormattedTextField)jCampo).setEnabled(configuracion.isCampoEditable());
				}
			}
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		}

		//Contador de la catidad de veces que se presiona el boton borrar
				//utilizado para la limpieza de campos
		if(jCampo != null) {
			// Non-amount fields count deletions; amount fields filter the typed characters
			// instead.
			if(tipo.indexOf("moneda") < 0
					&& tipo.indexOf("moneda0") < 0)
				jCampo.addKeyListener(new KeyAdapter(){

					public void keyPressed(KeyEvent e) {
						int key = e.getKeyCode();
						switch(key){
						// Backspace on a non-empty formatted field increments contClean and
						// restarts the timer only while contClean < maxClean. Example: with
						// maxClean 3, the first two deletions restart it and later ones do not.
						// Backspace on a password field neither counts nor restarts the timer.
						case KeyEvent.VK_BACK_SPACE: 
							if(jCampo instanceof AppJFormattedTextField) {
								String text = ((AppJFormattedTextField)jCampo).getText();
								if (text.length() == 0)
									break;
								contClean++;
								if(contClean < maxClean)
									TimerInactividadUniversal.init();
							}
							break;
						case KeyEvent.VK_CLEAR:
							contClean++;
							if(contClean < maxClean)
								TimerInactividadUniversal.init();
							break;
						// Any key other than backspace or clear always restarts the inactivity
						// timer.
						default:
							TimerInactividadUniversal.init();
							break;

						}

					}
				});
			else
				jCampo.addKeyListener(new KeyAdapter(){

					public void keyTyped(KeyEvent e) {
						char tecla = e.getKeyChar();

						// Only digits and the comma reach an amount field; every other typed
						// character, the period included, is consumed and never inserted.
						if ((tecla >= '0' && tecla <= '9') || tecla == ',')
							TimerInactividadUniversal.init();
						else
							e.consume();
					}
				});

			if(tipo.indexOf("moneda") >= 0
					|| tipo.indexOf("moneda0") >= 0) {
				// The text is read before each mask change and written back after it, so swapping
				// formatters does not lose the amount. If the value left after restoring on focus
				// loss is empty, "1" is written in its place.
				jCampo.addFocusListener(new FocusListener() {

					public void focusGained(FocusEvent e) {
						String texto = ((AppJFormattedTextField)jCampo).getText();
						armarMascaraMontoProvisional(); //Le coloca al campo una mascara auxiliar
						((AppJFormattedTextField)jCampo).setText(texto);

					}

					public void focusLost(FocusEvent e) {
						if(((AppJFormattedTextField)jCampo).getText().length()!=0){
							String texto = ((AppJFormattedTextField)jCampo).getText();
							armarMascaraMonto();
							((AppJFormattedTextField)jCampo).setText(texto);
							if(((AppJFormattedTextField)jCampo).getText().length() == 0)
								((AppJFormattedTextField)jCampo).setText("1");		
						}
						if(((AppJFormattedTextField)jCampo).getText().length() == 0) 
							armarMascaraMonto();

					}

				});
			}
		}
	}


	/**
	 * Método que coloca los campos en su posición en la interfaz gráfica y los muestra en el panel.
	 */
	private void initComponente() {

		// Applies the validation entry for this position by action code. 0 and 3 set the text, and
		// 0 also locks the field and drops its verifier. 1 stores the value that validarCampoTexto
		// requires. 7, 8 and 21 replace the widget with a read-only white label. 9 selects a fixed
		// combo index and locks it, 10 attaches itemListener, and 20 does nothing.
		if(validacion!=null) {
			String clave = posicion + (adicional ? "."+subPosicion : "");
			if(validacion.containsKey(clave)){
				CamposEspeciales ce = (CamposEspeciales)validacion.get(clave);
				switch(ce.getAccion()){
					case 0:
					case 3:
						((AppJFormattedTextField)jCampo).setText(ce.getValor());
						if (ce.getAccion() == 0){
							jCampo.setEnabled(false);
							jCampo.setInputVerifier(null);
						}
						break;
	
	
					case 1:
						// validarCampoTexto later rejects any text that does not equal this value,
						// ignoring case.
						valValue = ce.getValor();
						break;
	
					// Keeps the old widget's border and font so the label looks like a field,
					// switches tipo to "notificacion", and clears posicion so datos no longer
					// feeds it. For saldoDisponible the shown amount also becomes montoInic, which
					// the montoAPagar check reads.
					case 7:
						Border bo = jCampo.getBorder();
						Font fo = jCampo.getFont();
						jCampo = new JLabel();
						jCampo.setBorder(bo);
						jCampo.setFont(fo);
						jCampo.setOpaque(true);
						jCampo.setBackground(Color.white);
						tipo = "notificacion";
						((JLabel)jCampo).setText(ce.getValor());
						if (campo.equals("saldoDisponible")){
							montoInic = Conversion.formatMontoDouble(ce.getValor());
						}
						posicion = -1;
						break;
	
					// Same replacement as action 7, but shows the entry's description and never
					// sets montoInic.
					case 8:
						bo = jCampo.getBorder();
						fo = jCampo.getFont();
						jCampo = new JLabel();
						jCampo.setBorder(bo);
						jCampo.setFont(fo);
						jCampo.setOpaque(true);
						jCampo.setBackground(Color.white);
						tipo = "notificacion";
						((JLabel)jCampo).setText(ce.getDescripcion());
						posicion = -1;
						break;
	
					case 9:// Combo hardcoded con un solo valor
						if (ce.getValor().length()>0) {
							((JComboBox)jCampo).setSelectedIndex(Integer.parseInt(ce.getValor()));
							jCampo.setEnabled(false);
							jCampo.setInputVerifier(null);
						}
						break;
	
					case 10:
						((JComboBox)jCampo).addItemListener(itemListener);
						break;
	
					case 20: 
						break;
	
					// Unlike 7 and 8, this takes its border and font from a fresh text field and
					// leaves posicion unchanged.
					case 21:
						AppJFormattedTextField auxCampo = new AppJFormattedTextField();
						bo = auxCampo.getBorder();
						fo = auxCampo.getFont();
						jCampo = new JLabel();
						jCampo.setBorder(bo);
						jCampo.setFont(fo);
						jCampo.setOpaque(true);
						jCampo.setBackground(Color.white);
						tipo = "notificacion";
						((JLabel)jCampo).setText(ce.getValor());
						break;
	
					default:
						// Any other code fills a combo from parallel comma lists, with values from
						// getValor and labels from getDescripcion. Example: values "01,02" and
						// labels "Ahorro,Corriente" give two items. A negative code selects index
						// accion - diff, so -1 and -3 give 2; code 99 selects index diff directly.
						if(jCampo instanceof JComboBox){
							StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
							StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");
	
							while(valor.hasMoreTokens()){
								InfoCombo i =new InfoCombo(descripcion.nextToken(), valor.nextToken());
								((JComboBox)jCampo).addItem(i);
							}
							//Seleccion por medio de la posicion que viene en la lista
							if(ce.getAccion() < 0){
								((JComboBox)jCampo).setSelectedIndex(ce.getAccion() - ce.getDiff());
								jCampo.setEnabled(editar);
							} else if(ce.getAccion() == 99){ // Seleccion por logica de datos previos.
								((JComboBox)jCampo).setSelectedIndex(ce.getDiff());
								jCampo.setEnabled(editar);
							}
							
							if(ce.isDesactivarComboMultiempresa()) 
								jCampo.setEnabled(false);
							
							
							((JComboBox)jCampo).addItemListener(itemListener);
						}
						break;
				}
			}
			
			

		}


		// Label y eventos
		label = "";
		// The currency name is read only after the label succeeds, because both are in one try; a
		// missing label becomes "Campo<id>:".
		String nombreMoneda = "";
		try {
			
			label=resources.getString(id + ".label");
			nombreMoneda = ConfiguracionVP.getNombreMoneda();
		} catch (Exception e1) {
			if(label.length() == 0)
				label = "Campo" + id + ":";
		}
		
		// Example: on a field whose campo contains "monto", "Monto Bs.:" gets the configured
		// currency name in place of "Bs.".
		if(campo.indexOf("monto") > -1 && nombreMoneda.length() > 0){
			label = Util.replace(label,"Bs.", nombreMoneda);
		}
		
		// A non-empty label from the configuration's special-field map overrides everything above.
		if(campoEspecialLabel.containsKey(campo)){
			String value = (String)campoEspecialLabel.get(campo);
			if(value.length()>0)
				label=value;
		}

		etiqueta.setText(label);		
		Font f=etiqueta.getFont();
		etiqueta.setFont(f.deriveFont(Font.BOLD));
		// setLabelFor runs only when a mnemonic key exists, since both calls share one try.
		try {
			etiqueta.setDisplayedMnemonic(resources.getString(id + ".mnemonic").charAt(0));
			etiqueta.setLabelFor(jCampo);
		} catch (Exception e1) {}
		try {
			jCampo.setToolTipText(resources.getString(id + ".tooltip"));
		} catch (MissingResourceException mre) {} 
		catch (Exception e1) {}

		// The label sits right-aligned in column 0. A full date puts day, month and year in a
		// three-cell sub-panel, and a month/year date uses two cells. Any other widget spans
		// columns 1 and 2, with longitud as its horizontal padding.
		jpComponente.add(etiqueta,UtilFormas.setGridContraints("gridx=0,gridy="+ posF  , 
				GridBagConstraints.EAST, new Insets(11, 12, 5, 12)));
		if(jCampoAuxiliar2 != null){
			panelFechas = new JPanel();
			panelFechas.setLayout(new GridBagLayout());
			panelFechas.add(jCampoAuxiliar2,UtilFormas.setGridContraints("ipadx="+ longitud +",gridx=0,gridy="+ 0  , 
					GridBagConstraints.WEST, new Insets(0, 5, 0, 5)));
			panelFechas.add(jCampo,UtilFormas.setGridContraints("ipadx="+ longitud +",gridx=1,gridy="+ 0  , 
					GridBagConstraints.WEST, new Insets(0, 0, 0, 5)));
			panelFechas.add(jCampoAuxiliar,UtilFormas.setGridContraints("ipadx="+ longitud +",gridx=2,gridy="+ 0  , 
					GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
			jpComponente.add(panelFechas,UtilFormas.setGridContraints("gridwidth=3,gridx=1,gridy="+ posF  , 
					GridBagConstraints.WEST, new Insets(11, 3, 5, 12)));
		} else if(jCampoAuxiliar != null){
			panelFechas = new JPanel();
			panelFechas.setLayout(new GridBagLayout());
			panelFechas.add(jCampo,UtilFormas.setGridContraints("ipadx="+ longitud +",gridx=0,gridy="+ 0  , 
					GridBagConstraints.WEST, new Insets(0, 0, 0, 5)));
			panelFechas.add(jCampoAuxiliar,UtilFormas.setGridContraints("ipadx="+ longitud +",gridx=1,gridy="+ 0  , 
					GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
			jpComponente.add(panelFechas,UtilFormas.setGridContraints("gridwidth=2,gridx=1,gridy="+ posF  , 
					GridBagConstraints.WEST, new Insets(11, 8, 5, 12)));
		} else
			jpComponente.add(jCampo,UtilFormas.setGridContraints("gridwidth=2,ipadx="+ longitud +",gridx=1,gridy="+ posF  , 
					GridBagConstraints.WEST, new Insets(11, 8, 5, 12)));

	}

	/**
	 * Método que arma una lista de item asociados a combos.
	 */
	private void initCombo() {
		// Pairs the id.opciones labels with the id.valores values in order. A missing key leaves
		// an empty combo silently, and any other failure is logged, keeping the items added so
		// far.
		jCampo = new AppJComboBox();
		try{
			((JComboBox)jCampo).setBackground(Color.WHITE);
			((JComboBox)jCampo).setFont(new Font("Arial",Font.PLAIN,12));
			String opciones = resources.getString(id + ".opciones");
			String valores = resources.getString(id + ".valores");
			
			StringTokenizer descOpcion = new  StringTokenizer(opciones, ",");
			StringTokenizer idOpcion = new  StringTokenizer(valores, ",");
			
			while(descOpcion.hasMoreTokens()) {
				((JComboBox)jCampo).addItem(
						new InfoCombo(
								descOpcion.nextToken(), 
								idOpcion.nextToken()));
			}
		} catch (MissingResourceException e1) {
		} catch (Exception e) {
			log.fatal("error", e);
		}
	}


	/**
	 * Método que arma una lista de itemn asociadas a combos, está puede ser dada por un rango.
	 */
	private void initCombo2(){
		jCampo=new AppJComboBox();
		try{
			((JComboBox)jCampo).setBackground(Color.WHITE);
			((JComboBox)jCampo).setFont(new Font("Arial",Font.PLAIN,12));
			// Labels and values come from the "combo-dinamico" section under the key given by
			// id.parametro and that key plus "Valor"; a missing entry gives an empty string.
			String opciones = configuracion.getVposconf2().getString("combo-dinamico", resources.getString(id + ".parametro"), "");
			String valores = configuracion.getVposconf2().getString("combo-dinamico", resources.getString(id + ".parametro") + "Valor", "");
			
			StringTokenizer descOpcion = new  StringTokenizer(opciones, ",");
			StringTokenizer idOpcion = new  StringTokenizer(valores, ",");
			
			String name = "";
			String value = "";
			int i=0, finish=0;
			while (descOpcion.hasMoreTokens()) {
				name = descOpcion.nextToken();
				value = idOpcion.nextToken();
				
				// A value written as "start-end" expands to one item per integer. Example: name
				// "Cuota" with "1-3" gives "Cuota 1", "Cuota 2" and "Cuota 3" with values "1", "2"
				// and "3".
				String[] rangos = value.split("-");
				if(rangos.length > 1){
					i = Integer.parseInt(rangos[0]);
					finish = Integer.parseInt(rangos[1]);
					
					for (; i <= finish; i ++) {
						((JComboBox)jCampo).addItem(new InfoCombo(name + " " + i, i+""));
					}
				} else {
					((JComboBox)jCampo).addItem(new InfoCombo(name, value));					
				}
			}
		} catch (Exception e) {
			log.fatal("error", e);
		}
	}

	
	
	/**
	 * Builds a list combo. For cuotasExtracredito it delegates to armarCuotasExtracredito;
	 * otherwise items come from this position's validation entry. Without an entry, the null
	 * lookup throws inside the try, so the failure is only logged.
	 */
	private void initCombo4() {
		jCampo = new AppJComboBox();
		((JComboBox)jCampo).setBackground(Color.WHITE);
		((JComboBox)jCampo).setFont(new Font("Arial",Font.PLAIN,12));
		try {
			if(campo.equals("cuotasExtracredito")) {
				armarCuotasExtracredito();
				
			} else {
				CamposEspeciales ce = (CamposEspeciales)validacion.get(posicion + (adicional ? "."+subPosicion : ""));
				StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
				StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");
				String claveTabla = "";
				String valorTabla = "";
				
				while(valor.hasMoreTokens()){
					claveTabla = valor.nextToken();
					valorTabla = descripcion.nextToken();
					((JComboBox)jCampo).addItem(new InfoCombo(valorTabla, claveTabla));
				}
				((JComboBox)jCampo).addItemListener(itemListener);
			}
			
		} catch (Exception e) {
			log.error("error", e);
		}
	}

	/**
	 * Fills the combo from the validation entry like initCombo4. Its listener stores the chosen
	 * value in bancoSeleccionado, and when that value is "0000" it saves the verifier's result in
	 * flagBancoC2P.
	 */
	private void initCombo5() {
		jCampo = new AppJComboBox();
		((JComboBox)jCampo).setBackground(Color.WHITE);
		((JComboBox)jCampo).setFont(new Font("Arial",Font.PLAIN,12));
		try {
			CamposEspeciales ce = (CamposEspeciales)validacion.get(posicion + (adicional ? "."+subPosicion : ""));
			StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
			StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");
			String claveTabla = "";
			String valorTabla = "";
			
			while(valor.hasMoreTokens()){
				claveTabla = valor.nextToken();
				valorTabla = descripcion.nextToken();
				((JComboBox)jCampo).addItem(new InfoCombo(valorTabla, claveTabla));
			}
			((JComboBox)jCampo).addItemListener(new ItemListener() {
				
				public void itemStateChanged(ItemEvent e) {
					JComboBox ftf;
					InfoCombo dato;
					
					ftf = (JComboBox)jCampo;
					dato = (InfoCombo) ftf.getSelectedItem();
					bancoSeleccionado = dato.getValor();
					
					if (bancoSeleccionado.equals("0000")){
						flagBancoC2P = ftf.getInputVerifier().verify(ftf);
					}
					TimerInactividadUniversal.init();
				}
			});
			jCampo.addKeyListener(new KeyAdapter(){

				public void keyPressed(KeyEvent e) {
					TimerInactividadUniversal.init();
				}
				
			});
			
		} catch (Exception e) {
			log.error("error", e);
		}
	}
	
	/**
	 * Método que arma una lista de itemn asociadas a combos, está puede ser por medio de un mapa predefinido.
	 */
	private void initMapas() {
		// Fills the combo only when parametro is "tipoCuentaDebito", copying
		// TablasGUI.tipoCuentaDebito in its iteration order. Any other parametro leaves the combo
		// empty.
		jCampo = new AppJComboBox();
		((JComboBox)jCampo).setBackground(Color.WHITE);
		((JComboBox)jCampo).setFont(new Font("Arial",Font.PLAIN,12));
		try {
			Map<String,String> mapa = new LinkedHashMap<String, String>();
			if(parametro.equals("tipoCuentaDebito")) {
				mapa.putAll(TablasGUI.tipoCuentaDebito);
			}
			for(Map.Entry<String, String> entry : mapa.entrySet()){
				((JComboBox)jCampo).addItem(new InfoCombo(entry.getValue(), entry.getKey()));
			}
			((JComboBox)jCampo).addItemListener(itemListener);
		} catch (Exception e) {
			log.error("error", e);
		}
	}
	
	
	
	
	/**
	 * Método que arma un combo donde se introducira fecha tayeta de credito (Mes/AÑo)
	 */
	private void initFecha() {
		// Builds the month combo (jCampo) and the year combo (jCampoAuxiliar), each with a
		// placeholder as its first item, which the date verifier uses to tell the two combos
		// apart. Each selection is recorded and re-verified into flagMes or flagAnno.
		String[] meses = {"Mes","01","02","03","04","05","06","07","08","09","10","11","12"};
		jCampo = new AppJComboBox(meses);
		((JComboBox)jCampo).setBackground(Color.WHITE);
		((JComboBox)jCampo).setFont(new Font("Arial",Font.PLAIN,12));
		jCampo.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox)jCampo).addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				mesSeleccionado = (String) (( JComboBox)jCampo).getSelectedItem();
				flagMes = ((JComboBox)jCampo).getInputVerifier().verify((JComboBox)jCampo);
				TimerInactividadUniversal.init();
			}

		});
		jCampo.addKeyListener(new KeyAdapter(){

			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();
			}

		});

		jCampoAuxiliar = new AppJComboBox();
		((JComboBox)jCampoAuxiliar).addItem("Año");
		int anio = Util.getAnio();

		// Offers the current year and the next ten: for year Y the items are Y through Y+10.
		for(int i = anio; i < anio + 11; i++)
			((JComboBox)jCampoAuxiliar).addItem(i + "");

		((JComboBox)jCampoAuxiliar).setBackground(Color.WHITE);
		((JComboBox)jCampoAuxiliar).setFont(new Font("Arial",Font.PLAIN,12));
		jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox)jCampoAuxiliar).addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				annoSeleccionado = (String) (( JComboBox)jCampoAuxiliar).getSelectedItem();
				flagAnno = ((JComboBox)jCampoAuxiliar).getInputVerifier().verify((JComboBox)jCampoAuxiliar);
				TimerInactividadUniversal.init();
			}

		});
		jCampoAuxiliar.addKeyListener(new KeyAdapter(){

			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();
			}

		});
		// With a posicion, the first two characters of its slot are the month, and the rest,
		// prefixed with "20", is the year. The slot is then cleared.
		if(posicion != -1 && datos[posicion - 1].length() > 0){
			((JComboBox)jCampo).setSelectedItem(datos[posicion - 1].substring(0,2));
			mesSeleccionado = datos[posicion - 1].substring(0,2);
			((JComboBox)jCampoAuxiliar).setSelectedItem("20"+datos[posicion - 1].substring(2,datos[posicion - 1].length()));
			annoSeleccionado ="20"+datos[posicion - 1].substring(2,datos[posicion - 1].length());
			datos[posicion - 1] = "";
			// A prefilled date stays editable only if both the configuration and the field's
			// editar flag allow it; with no prefill both combos are always enabled.
			jCampo.setEnabled(configuracion.isCampoEditable() && editar);
			jCampoAuxiliar.setEnabled(configuracion.isCampoEditable() && editar);
		} else {
			jCampo.setEnabled(true);
			jCampoAuxiliar.setEnabled(true);
		}
	}
	
	/**
	 * Método que arma un combo donde se introducira una fecha completa (Día/Mes/Año)
	 */
	private void initFechaFull() {
		// Same month and year combos as initFecha, plus a day combo (jCampoAuxiliar2) holding "01"
		// to "31" that makes initComponente use the three-cell layout. Nothing is prefilled from
		// datos.
		String[] meses = {"Mes","01","02","03","04","05","06","07","08","09","10","11","12"};
		jCampo = new AppJComboBox(meses);
		((JComboBox)jCampo).setBackground(Color.WHITE);
		((JComboBox)jCampo).setFont(new Font("Arial",Font.PLAIN,12));
		jCampo.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox)jCampo).addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				mesSeleccionado = (String) (( JComboBox)jCampo).getSelectedItem();
				flagMes = ((JComboBox)jCampo).getInputVerifier().verify((JComboBox)jCampo);
				TimerInactividadUniversal.init();
			}

		});
		jCampo.addKeyListener(new KeyAdapter(){

			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();
			}

		});

		jCampoAuxiliar = new AppJComboBox();
		((JComboBox)jCampoAuxiliar).addItem("Año");
		int anio = Util.getAnio();

		for(int i = anio; i < anio + 11; i++)
			((JComboBox)jCampoAuxiliar).addItem(i + "");

		((JComboBox)jCampoAuxiliar).setBackground(Color.WHITE);
		((JComboBox)jCampoAuxiliar).setFont(new Font("Arial",Font.PLAIN,12));
		jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox)jCampoAuxiliar).addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				annoSeleccionado = (String) (( JComboBox)jCampoAuxiliar).getSelectedItem();
				flagAnno = ((JComboBox)jCampoAuxiliar).getInputVerifier().verify((JComboBox)jCampoAuxiliar);
				TimerInactividadUniversal.init();
			}

		});
		jCampoAuxiliar.addKeyListener(new KeyAdapter(){

			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();
			}

		});
		String[] dias = {"Día","01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
		jCampoAuxiliar2 = new AppJComboBox(dias);
		((JComboBox)jCampoAuxiliar2).setBackground(Color.WHITE);
		((JComboBox)jCampoAuxiliar2).setFont(new Font("Arial",Font.PLAIN,12));
		jCampoAuxiliar2.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox)jCampoAuxiliar2).addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				diaSeleccionado = (String) (( JComboBox)jCampoAuxiliar2).getSelectedItem();
				flagDia = ((JComboBox)jCampoAuxiliar2).getInputVerifier().verify((JComboBox)jCampoAuxiliar2);
				TimerInactividadUniversal.init();
			}

		});
		jCampoAuxiliar2.addKeyListener(new KeyAdapter(){

			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();
			}

		});
	}


	/**
	 * Verifies whichever date combo it is given. The combo's first item identifies it as the month
	 * or year combo, and the check then runs on the shared selections, so verifying one combo can
	 * fail because of another's placeholder.
	 */
	public class FormattedFechaFieldVerifier extends InputVerifier {

		public boolean verify(JComponent input){
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
			Date now = new Date();
			int todayA = Integer.parseInt(sdf1.format(now));
			int todayM = Integer.parseInt(sdf2.format(now));
			mensajeError = " ";
			boolean retorno = true;
			JComboBox ftf = (JComboBox)input;

			// Still on the placeholder means nothing was chosen; the year test runs only when the
			// month test did not fire.
			if(ftf.getItemAt(0).equals("Mes") && mesSeleccionado.equals("Mes")) {
				mensajeError = "Mes incorrecto";
				retorno = false;
			} else if(ftf.getItemAt(0).equals("Año") && annoSeleccionado.equals("Año")) {
				mensajeError = "Año incorrecto";
				retorno = false;
			} else {
				// In expiry-date mode the parsed month or year is saved in mes or anno, where it
				// remains for the same-year check below.
				if(configuracion.isFechaVencimiento()){
					if(ftf.getItemAt(0).equals("Mes"))
						mes = Integer.parseInt((String)ftf.getSelectedItem());
					else if(ftf.getItemAt(0).equals("Año")){
						anno = Integer.parseInt((String)ftf.getSelectedItem());
						if(anno < todayA){
							mensajeError = "Fecha inválida";
							retorno = false;
						}
					}

				}
			}
			
			// Para las fechas completas.
			if (!diaSeleccionado.equals("Día") && !mesSeleccionado.equals("Mes") && !annoSeleccionado.equals("Año")){
				SimpleDateFormat format = new SimpleDateFormat( "ddMMyyyy" );
				Calendar calendar = Calendar.getInstance();
				try { 
					String value = new StringBuilder(diaSeleccionado).append(mesSeleccionado).append(annoSeleccionado).toString();
				    Date time = format.parse(value); 
				    String value2 = format.format(time);
				    if (time.after(calendar.getTime())){
						mensajeError = "Fecha invalida no puede ser mayor a la fecha de hoy.";
						retorno = false;
				    }else if (!value.equals(value2)){
				    	((JComboBox)jCampoAuxiliar2).setSelectedItem(value2.substring(0, 2));
						((JComboBox)jCampo).setSelectedItem(value2.substring(2, 4));
						((JComboBox)jCampoAuxiliar).setSelectedItem(value2.substring(4, value2.length()));
				    }
				}catch (ParseException a) {
					mensajeError = "Formato incorrecto o Fecha no inexistente.";
					retorno = false;
				}
				
			}
			
			// Uses the mes and anno saved on earlier calls, so the month and year are compared as
			// a pair. Example: in the current year, a month before the current one fails.
			if(configuracion.isFechaVencimiento() && anno == todayA && mes < todayM){
				mensajeError = "Fecha inválida";
				retorno = false;
			}
			if(retorno)
				mensajes.deleteNotificacion();
			else
				mensajes.setNotificacion(mensajeError);
			ftf.setBackground(new Color(255, 255, 255));
			return retorno;
		}
	}


	/**
	 * Accepts every combo value, so focus always leaves these combos.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {

		public boolean verify(JComponent input){
			return true;
			
		}

		public boolean shouldYieldFocus(JComponent input){
			return verify(input);

		}
	}

	/**
	 * Verifies text and password fields and then applies rules for specific fields by campo. Card
	 * number, bank, CVV and amount rules read or change sibling fields through parentDialogo.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {

		public boolean verify(JComponent input){
			boolean retorno = true;
			JComponent ftf = null;
			mensajeError = " ";

			// An empty password only shows a notification; retorno is never set to false here, so
			// focus still moves on.
			if(input instanceof AppJPasswordField){
				ftf=(AppJPasswordField)input;
				char[] pass = ((AppJPasswordField)ftf).getPassword();

				if(pass.length == 0) {
					mensajeError = "El campo no puede ser vacío.";
					mensajes.setNotificacion(mensajeError);
				} else
					mensajes.deleteNotificacion();
				ftf.setBackground(Color.WHITE);

				return retorno;
			}
			
			ftf = (AppJFormattedTextField)input;
			String text = ((AppJFormattedTextField)ftf).getText();
			
			// Trimmed before validating, so spaces alone count as an empty entry for the
			// minimum-length check.
			text = text.trim();
			//Comprobacion y formateo del text.
			retorno = validarCampoTexto(ftf,text);
			// A failed format, length or value check stops here, before any rule for a specific
			// field runs.
			if (!retorno){
				mensajes.setNotificacion(mensajeError);
				TimerInactividadUniversal.init();
				ftf.setBackground(Color.WHITE);
				return retorno;
			}
				
			// A card number resizes the CVV field's limits to suit that card.
			if(campo.equalsIgnoreCase("numeroTarjeta")) {
				asignarSizeCodigoSeguridad(text);
			} else if (indValidarBanco==1){  // Si es el campo banco
				// Se muestra el plan de credito si la opcion de preautorizacion es valida.
				if(configuracion.validarOpcionPreautorizacion(text))
					for(int i = 0; i < parentDialogo.camposForma.size(); i++){
						JDato campoForma = (JDato)parentDialogo.camposForma.get(i);
						if(campoForma.campo.equalsIgnoreCase("planCredito")){
							campoForma.etiqueta.setVisible(true);
							campoForma.jCampo.setVisible(true);
							parentDialogo.pack();
						}
					}
			} 
			// Si es un campo CVV
			else if(campo.equalsIgnoreCase("codigoSeguridad")){
				// Length is enforced exactly only when minsize equals size, which
				// asignarSizeCodigoSeguridad sets up. Example: size 3 with "12" fails.
				if (minsize==size && text.length() != size){
					mensajeError = "Longitud inválida, debe tener "+size+" caracteres.";
					retorno = false;
				}
			}
				
			//Comprobaciones extra para el monto.
			// Si todo esta bien y es el campo montoAPagar hay que comprobar.
			else if(retorno && campo.equalsIgnoreCase("montoAPagar")){
				// montoSD stays 0 when no saldoDisponible sibling exists. Otherwise it is that
				// sibling's montoInic, filled by validation action 7, and any amount above it
				// fails.
				Double montoSD = new Double(0);
				// Monto pendiente
				for(int i = 0; i < parentDialogo.camposForma.size(); i++){
					JDato campoForma = (JDato)parentDialogo.camposForma.get(i);
					if(campoForma.campo.equalsIgnoreCase("saldoDisponible")) {
						montoSD = campoForma.montoInic;
						break;
					}
				}
				Double montoTxn = Conversion.formatMontoDouble(text);
				
				if(montoTxn > montoSD){
					mensajeError = "El monto de la transaccion no debe exceder al Monto Pendiente";
					retorno = false;
				}
			}
			else if(input instanceof AppJPasswordField){
				ftf=(AppJPasswordField)input;
				char[] pass = ((AppJPasswordField)ftf).getPassword();

				if(pass.length == 0) {
					retorno = false;
					mensajeError = "El campo no puede ser vacío.";
				}
			}
			
			if(retorno)
				mensajes.deleteNotificacion();
			else
				mensajes.setNotificacion(mensajeError);
			// The background is reset to white on every path, so failures are reported only
			// through the notification.
			ftf.setBackground(Color.WHITE);

			return retorno;
		}

		public boolean shouldYieldFocus(JComponent input){
			return verify(input);
		}
	}
	
	
	

	/**
	 * Must be called before the verifiers and listeners run, because they walk
	 * parentDialogo.camposForma.
	 */
	public void setParent(DialogoSolicitud parent) {
		try {
			parentDialogo = parent;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	///////////////////////////////////////////////////
	//			Métodos Generales EVENTOS			 //
	///////////////////////////////////////////////////


	public void focusLost(FocusEvent e) {
	}

	/**
	 * Shared combo listener. It reacts only to a SELECTED event on the impresoraFiscal field and
	 * ignores events from every other combo, so it does not restart the inactivity timer for them.
	 */
	protected ItemListener itemListener = new ItemListener(){
		
		public void itemStateChanged(ItemEvent itemEvent) {
			if(itemEvent.getStateChange() == ItemEvent.SELECTED && campo.equals("impresoraFiscal")) {
				JComboBox ftf = (JComboBox)itemEvent.getItemSelectable();
				InfoCombo dato = (InfoCombo) ftf.getSelectedItem();
				
				// Para la opción de impresión fiscal no puede limpiar los valores y setear un valor nuevo
				// en objetos diferentes
				if(campo.equals("impresoraFiscal"))	
					procesoImpresoraFiscal(dato);
				
				TimerInactividadUniversal.init();
				return;
			}
		}
		
	};
	
	/**
	 * Evento que se dispara cuando el campo de numero de tarjeta se chequea el CVV.
	 * @param numeroTarjeta
	 */
	private void asignarSizeCodigoSeguridad(String numeroTarjeta) {
		
		if(numeroTarjeta.length()!=0)
		{
			Integer size = super.asignarSizeCVV(numeroTarjeta);
			
			for(int i = 0; i < parentDialogo.camposForma.size(); i++){
				JDato campoForma = (JDato)parentDialogo.camposForma.get(i);
				if(campoForma.campo.equalsIgnoreCase("codigoSeguridad")){
					campoForma.size = size;
					campoForma.minsize = size;
					break;
				}
			}
		} else
			return;
		
		TimerInactividadUniversal.init();
	}
	
	/**
	 * Proceso para validar entre las opciones de impresion fiscal en el combo, 
	 * para que no los campos de directorio y puerto entre en inconsistencia.
	 * @param dato
	 */
	private void procesoImpresoraFiscal(InfoCombo dato) {
		int indicaTerminar = -1;
		for(int i = 0; i < parentDialogo.camposForma.size(); i++){
			JDato campoForma = (JDato)parentDialogo.camposForma.get(i);
			
			if(campoForma.campo.equalsIgnoreCase("pathArchivoFiscal")){
				if(dato.getValor().equals("2"))
					((AppJFormattedTextField)campoForma.jCampo).setEnabled(true);
				else {
					((AppJFormattedTextField)campoForma.jCampo).setText("");
					((AppJFormattedTextField)campoForma.jCampo).setEnabled(false);
				}
				indicaTerminar++;
			} else if(campoForma.campo.equalsIgnoreCase("puertoImpresora")) {
				if(dato.getValor().equals("2"))
					((JComboBox)campoForma.jCampo).setSelectedIndex(-1);
				indicaTerminar++;
			}
			if(indicaTerminar == 2)
				break;
		}
	}
	
	
	/**
	 * Método de validación de datos introducidos en los campos de textos, sean de tipo alfanumerico o numerico.
	 * @param ftf componente evaluado.
	 * @param text dato introducido.
	 * @return true si cumple con las validaciones, false  si no.
	 */
	private boolean validarCampoTexto(JComponent ftf, String text){
		boolean retorno = true;
		JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField)ftf).getFormatter();
		
		if(formatter != null){
			try {
				formatter.stringToValue(text);
			} catch (ParseException pe) {
				mensajeError = "Formato incorrecto.";
				retorno = false;
			}
		}

		if(text.length() < minsize){
			
			if(minsize == 1)
				mensajeError = "El campo no puede ser vacío.";
			else
				mensajeError = "Longitud inválida, complete el dato solicitado.";
			retorno = false;
		} else if(valValue != null && !text.equalsIgnoreCase(valValue)) {// Combo hidden
			mensajeError = "Valor inválido, verifique el dato suministrado.";
			retorno = false;
		}

		return retorno;
	}
}
