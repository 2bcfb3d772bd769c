/*
 * Builds one labelled input of a form from ResourceBundle entries keyed by the numeric id, and
 * places the label and editor on row posF of the given GridBag panel. The constructor reads the
 * attributes first. It then either leaves the field hidden with a default value, or creates the
 * editor and lays it out in that order, because the layout step may swap the editor. A validation
 * map keyed by position string holds CamposEspeciales that can prefill, lock or fill the editor,
 * or turn it into a label. Verifiers check the input on focus loss and report through the
 * JNotificacion.
 */
package ve.com.megasoft.cards.forma;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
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
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class JDato extends JDatoBasicoUniversal{

	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(JDato.class);
	private DialogoSolicitud parentDialogo;


	public JDato(ResourceBundle resources, int id, int posF, JPanel jpComponente, Map validacion, String[] datosExternos, JNotificacion mensajes, ConfiguracionVU configuracion) throws VPosException{
		boolean condicion = true;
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

		initAtributos();

		// With a map, condicion holds only for a non-visible field whose key, such as "5" or
		// "5.2", is present, and also needs validar when validarCampo is -1. With no map it stays
		// true, so even a non-visible field gets built.
		if(validacion!=null){
			if(validarCampo==-1)
				condicion = !visible && (validacion.containsKey(posicion + (adicional?"."+subPosicion:"")) && validar);
			else
				condicion = !visible && (validacion.containsKey(posicion + (adicional?"."+subPosicion:"")));
		}

		// Skipped fields get no label or editor and carry "0" (numerico) or "" as both valValue
		// and valorDefecto.
		if(!visible && !condicion){
			if(tipo.equals("numerico")){
				valValue = "0";
				valorDefecto = "0";
				visible = false;
			}else{
				valValue = "";
				valorDefecto = "";
				visible = false;
			}
		}else{
			etiqueta = new JLabel();
			initMascara();
			initComponente();
		}

	}

	/**
	 * Type, sizes and flags share one try, so a throw there sets tipo to numerico and skips the
	 * reads after the failing one.
	 */
	protected void initAtributos(){
		String pos = "";
		try{
			tipo = resources.getString(id+".type").toLowerCase();
			size = initAtributo(1, "size");
			minsize = initAtributo(1, "minsize");
			longitud = initAtributo(0, "longitud");
			indValidarBanco = initAtributo(0, "banco");	
			condicional = initAtributo(0, "condicional");	

		}catch(Exception e1){
			tipo = "numerico";
		}
		try{
			campo = resources.getString(id+".campo");
		}catch (Exception e) {
			// Without a .campo entry the label text becomes the name used to look up the
			// special-field maps.
			campo = resources.getString(id+".label");
		}
		// visible, validar and editar each take the resource value when initAtributo gives more
		// than -1 (non-zero means true), else the special-field map entry for campo, else true.
		if(initAtributo(1, "visible")>-1){
			visible = (initAtributo(1, "visible")!=0)?true:false;
		}else if(campoEspecialVisible.containsKey(campo)){
			visible = ((Boolean)campoEspecialVisible.get(campo)).booleanValue();
		}else{
			visible = true;
		}
		validarCampo = initAtributo(1, "validar");
		if(validarCampo>-1){
			validar = (initAtributo(1, "validar")!=0)?true:false;
		}else if(campoEspecialValidar.containsKey(campo)){
			validar = ((Boolean)campoEspecialValidar.get(campo)).booleanValue();
		}else{
			validar = true;
		}
		if(initAtributo(1, "editar")>-1){
			editar = (initAtributo(1, "editar")!=0)?true:false;
		}else if(campoEspecialEditar.containsKey(campo)){
			editar = ((Boolean)campoEspecialEditar.get(campo)).booleanValue();
		}else{
			editar = true;
		}
		try{
			pos = resources.getString(id+".posicion");
			// "4" parses here. "4.2" fails, and the catch sets posicion 4, subPosicion 2 and
			// adicional true. A missing key leaves pos empty, giving -1.
			posicion = Integer.parseInt(pos);
		}catch(Exception e){
			int index;
			if((index = pos.indexOf('.')) > 0){
				try {
					posicion = Integer.parseInt(pos.substring(0, index));
					subPosicion = Integer.parseInt(pos.substring(index+1));
					adicional = true;	

				} catch (NumberFormatException e1) {
					posicion = -1;
				}
			}else{
				posicion = -1;
			}
		}
		try{
			parametro = resources.getString(id+".parametro");
		}catch(Exception e){
			parametro = "";
		}
		try{
			valorDefecto = resources.getString(id+".valorxdefecto");
		}catch(Exception e){
			valorDefecto = "";
		}
	}


	/**
	 * tabla-valor gets an empty combo, any type containing moneda gets an amount field, and the
	 * rest get a masked field. All three then share the key listener.
	 */
	protected void initMascara() throws VPosException{
		if(tipo.equals("tabla-valor"))	{
			jCampo = new AppJComboBox();
			((JComboBox)jCampo).setBackground(Color.WHITE);
			((JComboBox)jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());

		}else if(tipo.indexOf("moneda") >= 0 || tipo.indexOf("moneda0") >= 0){
			jCampo = new AppJFormattedTextField();
			// Each formatter gets its own clone of the configured format. Display (dn) and edit
			// (en) formatters take minimum 1.00 for exactly moneda, 0.00 for other amount types,
			// and mtoMaximoPermitido as maximum.
			DecimalFormat formatoMonto = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter enFormat = new NumberFormatter(formatoMonto);
			enFormat.setAllowsInvalid( false );
			formatoMonto = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter dnFormat = new NumberFormatter(formatoMonto);
			
				if(tipo.equals("moneda"))
					dnFormat.setMinimum(new Double(1.00));
				else
					dnFormat.setMinimum(new Double(0.00));
				
			dnFormat.setMaximum(mtoMaximoPermitido);
			dnFormat.setAllowsInvalid( false );

			if(tipo.equals("moneda"))
				enFormat.setMinimum(new Double(1.00));
			else
				enFormat.setMinimum(new Double(0.00));
			enFormat.setMaximum(mtoMaximoPermitido);
			// edit format should allow overwriting, in this case only numeric digits
			enFormat.setOverwriteMode( true );
			// this property is only set to true in edit format
			enFormat.setCommitsOnValidEdit( true );	
			currFactory = new DefaultFormatterFactory(dnFormat, enFormat);							
			((AppJFormattedTextField)jCampo).setFormatterFactory(currFactory);
			((AppJFormattedTextField)jCampo).setText(valorDefecto);

			// datos is indexed from position 1, so position 3 reads datos[2]. A non-empty external
			// value replaces the default, and the configuration decides editability.
			if(posicion!=-1 && !datos[posicion-1].equals("")){
				((AppJFormattedTextField)jCampo).setText(datos[posicion-1]);
				((AppJFormattedTextField)jCampo).setEnabled(configuracion.isCampoEditable());
			}
			jCampo.setInputVerifier(new FormattedMonedaFieldVerifier());

		}else {
			jCampo = new AppJFormattedTextField();
			// numerico masks accept only digits ('#'), other types any character ('*'). The mask
			// string comes from initStringMascara.
			char caracter = tipo.equals("numerico") ? '#' : '*';
			try {
				mascara = new MaskFormatter(initStringMascara(caracter));
			} catch( ParseException e1 ) {} 
			mascara.setOverwriteMode(true);
			mascara.install((AppJFormattedTextField)jCampo);
			if(tipo.equals("alfabetico")){
				mascara.setValidCharacters("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ");
			}

			((AppJFormattedTextField)jCampo).setText(valorDefecto);

			if(posicion!=-1 && !datos[posicion-1].equals("")){
				((AppJFormattedTextField)jCampo).setText(datos[posicion-1]);
				((AppJFormattedTextField)jCampo).setEnabled(configuracion.isCampoEditable());
			}
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		}
		if(jCampo !=null){
			jCampo.addKeyListener(new KeyAdapter(){

				// Every key press restarts the inactivity timer, except in three cases. Backspace
				// (8) on an empty text field or on a combo does nothing. Backspace and clear (12)
				// stop restarting it once contClean reaches maxClean. With maxClean 3, the first
				// two erasures restart it and later ones do not. contClean is never reset here.
				public void keyPressed(KeyEvent e){
					int key = e.getKeyCode();

					switch (key){
					case 8:
						if(jCampo instanceof AppJFormattedTextField){
							String text = ((AppJFormattedTextField)jCampo).getText();
							if(text.length()!=0){
								contClean++;
								if(contClean<maxClean){
									TimerInactividadUniversal.init();
								}
							}
						}	
						break;

						case 12:
							contClean++;
							if(contClean<maxClean){
								TimerInactividadUniversal.init();
							}

							break;
						default:

							TimerInactividadUniversal.init();
							break;
					}

				}

			});
		}

	}

	private void initComponente(){

		// Action 0 prefills and locks the field and drops its verifier, while 3 only prefills it.
		// Action 1 sets valValue, which the text verifier then requires. Action 9 selects and
		// locks a combo index, 10 only attaches the item listener, and 20 changes nothing.
		if(validacion!=null){
			String aux = posicion + (adicional?"."+subPosicion:"");
			if(validacion.containsKey(aux)){
				CamposEspeciales ce = (CamposEspeciales)validacion.get(aux);
				switch(ce.getAccion()){
				case 0:
				case 3:
					((AppJFormattedTextField)jCampo).setText(ce.getValor());
					if(ce.getAccion()==0){
						jCampo.setEnabled(false);
						jCampo.setInputVerifier(null);
					}
					break;
				case 1:
					valValue = ce.getValor();
					break;
				case 7:
					// Actions 7 and 8 swap the editor for an opaque white label that keeps the old
					// border and font, showing the value or the description. The label has none of
					// the verifier or key listener added earlier.
					Border bo = jCampo.getBorder();
					Font fo = jCampo.getFont();
					jCampo = new JLabel();
					jCampo.setBorder(bo);
					jCampo.setFont(fo);
					((JLabel)jCampo).setOpaque(true);
					jCampo.setBackground(Color.white);
					tipo = "notificacion";
					((JLabel)jCampo).setText(ce.getValor());
					if(campo.equals("saldoDisponible"))
						montoInic = Conversion.formatMontoDouble(ce.getValor());
					posicion = -1;
					break;
				case 8:
					bo = jCampo.getBorder();
					fo = jCampo.getFont();
					jCampo = new JLabel();
					jCampo.setBorder(bo);
					jCampo.setFont(fo);
					((JLabel)jCampo).setOpaque(true);
					jCampo.setBackground(Color.white);
					tipo = "notificacion";
					((JLabel)jCampo).setText(ce.getDescripcion());
					posicion = -1;
					break;
				case 9:					
					if(ce.getValor().length()>0)
					{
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
				case 21:
					// Action 21 builds the same label with a fresh text field's border and font,
					// and keeps posicion.
					AppJFormattedTextField auxCampo = new AppJFormattedTextField();
					bo = auxCampo.getBorder();
					fo = auxCampo.getFont();
					jCampo = new JLabel();
					jCampo.setBorder(bo);
					jCampo.setFont(fo);
					((JLabel)jCampo).setOpaque(true);
					jCampo.setBackground(Color.white);
					tipo = "notificacion";
					((JLabel)jCampo).setText(ce.getValor());
					break;
				default:	
					// Other actions only fill combos. Values and descriptions are split on commas
					// and paired in order. A negative action selects index accion minus diff and
					// 99 selects diff, both enabled by editar unless the multi-company flag
					// disables it.
					if(jCampo instanceof JComboBox){
						StringTokenizer valor = new StringTokenizer(ce.getValor(),",");
						StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(),",");
						while(valor.hasMoreTokens()){
							InfoCombo i = new InfoCombo(descripcion.nextToken(),valor.nextToken());
							((JComboBox)jCampo).addItem(i);
						}
						if(ce.getAccion()<0){
							((JComboBox)jCampo).setSelectedIndex(ce.getAccion() - ce.getDiff());
							jCampo.setEnabled(editar);
						}else if(ce.getAccion()==99){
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

		label = "";
		String nombreMoneda = "";
		// Label and currency name share one try. When .label is missing, the label becomes
		// Campo<id>: and the currency name stays empty, so no "Bs." replacement happens.
		try{
			label = resources.getString(id+".label");
			nombreMoneda = ConfiguracionVP.getNombreMoneda();
		}catch(Exception e1){
			if(label.length()==0)
				label = "Campo"+id+":";
		}
		if(campo.indexOf("monto")>-1 && nombreMoneda.length()>0){
			label = Util.replace(label, "Bs.", nombreMoneda);
		}

		// A non-empty special label for campo overrides all of the above.
		if(campoEspecialLabel.containsKey(campo)){
			String value = (String)campoEspecialLabel.get(campo);
			if(value.length()>0)
				label = value;
		}
		etiqueta.setText(label);

		try{
			etiqueta.setDisplayedMnemonic(resources.getString(id+".mnemonic").charAt(0));
			etiqueta.setLabelFor(jCampo);
		}catch(Exception e){
		}
		try {
			jCampo.setToolTipText(resources.getString(id+".tooltip"));

		}catch (MissingResourceException e) {

		} catch (Exception e) {

		}

		// The label takes column 0. With jCampoAuxiliar2, it, the editor and jCampoAuxiliar sit in
		// a nested panel over three columns. With only jCampoAuxiliar, the editor and it span two
		// columns. Otherwise the editor alone spans two.
		jpComponente.add(etiqueta, UtilFormas.setGridContraints("gridx=0,gridy="+posF, 13, new Insets(11, 12, 5, 12)));
		if(jCampoAuxiliar2!=null){
			panelFechas = new JPanel();
			panelFechas.setLayout(new GridBagLayout());
			panelFechas.add(jCampoAuxiliar2, UtilFormas.setGridContraints("ipadx="+longitud+",gridx=0,gridy=0", 17, new Insets(0, 5, 0, 5)));
			panelFechas.add(jCampo, UtilFormas.setGridContraints("ipadx="+longitud+",gridx=1,gridy=0", 17, new Insets(0, 0, 0, 5)));
			panelFechas.add(jCampoAuxiliar, UtilFormas.setGridContraints("ipadx="+longitud+",gridx=2,gridy=0", 17, new Insets(0, 0, 0, 0)));
			jpComponente.add(panelFechas, UtilFormas.setGridContraints("gridwidth=3,gridx=1,gridy="+posF, 17, new Insets(11, 3, 5, 12)));
		}else{
			if(jCampoAuxiliar!=null){
				panelFechas = new JPanel();
				panelFechas.setLayout(new GridBagLayout());
				panelFechas.add(jCampo, UtilFormas.setGridContraints("ipadx="+longitud+",gridx=0,gridy=0", 17, new Insets(0, 0, 0, 5)));
				panelFechas.add(jCampoAuxiliar, UtilFormas.setGridContraints("ipadx="+longitud+",gridx=1,gridy=0", 17, new Insets(0, 0, 0, 0)));
				jpComponente.add(panelFechas, UtilFormas.setGridContraints("gridwidth=2,gridx=1,gridy="+posF, 17, new Insets(11, 8, 5, 12)));
			}else
				jpComponente.add(jCampo, UtilFormas.setGridContraints("gridwidth=2,ipadx="+longitud+",gridx=1,gridy="+posF, 17, new Insets(11, 8, 5, 12)));
		}
	}

	/**
	 * Combos accept any selection, so focus always moves on.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
			return true;
		}

		public boolean shouldYieldFocus(JComponent input){
			return verify(input);
		}
	}

	/**
	 * shouldYieldFocus returns the verify result, so focus stays in the field until the text
	 * passes. A failure message goes to the notification area.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
			boolean retorno = true;
			JComponent ftf = null;
			mensajeError = " ";
			ftf = (AppJFormattedTextField)input;
			String text = ((AppJFormattedTextField)ftf).getText();
			text = text.trim();

			// validar el campo 'text'
			retorno = validarCampoTexto(ftf, text);

			// This failure path also restarts the inactivity timer, which the codigoSeguridad
			// failure does not.
			if( !retorno ){
				mensajes.setNotificacion(mensajeError);
				TimerInactividadUniversal.init();
				ftf.setBackground(Color.WHITE);
				return retorno;
			}

			// A security code whose minsize equals size must have exactly size characters after
			// trimming.
			if(campo.equalsIgnoreCase("codigoSeguridad") && minsize==size && text.length() != size){
				mensajeError = "Longitud inválida, debe tener "+size+" caracteres.";
				retorno = false;
			}

			if(retorno){
				mensajes.deleteNotificacion();
			}else{
				mensajes.setNotificacion(mensajeError);
			}
			ftf.setBackground(Color.WHITE);
			return retorno;     	
		}

		public boolean shouldYieldFocus(JComponent input){
			return verify(input);
		}
	}

	/**
	 * Stores the dialog whose camposForma the amount verifier scans. It must be set before that
	 * verifier sees a positive amount.
	 */
	public void setParent(DialogoSolicitud parent){

		try{
			parentDialogo = parent;
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	public void focusLost(FocusEvent e){
	}


	/**
	 * Validar el campo de texto
	 */
	private boolean validarCampoTexto(JComponent ftf, String text){
		// A formatter parse failure marks the text invalid, but a later length or value failure
		// replaces its message. Text shorter than minsize fails, using the empty-field message
		// only when minsize is 1. Otherwise a set valValue must match ignoring case.
		boolean retorno = true;
		//Validar los digitos exactos o Patron
		JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField)ftf).getFormatter();
		if (formatter != null) {
            try {
                formatter.stringToValue(text);
            } catch (ParseException pe) {
            	mensajeError = "Formato incorrecto.";
            	retorno = false;
            }
        }
				    
		if(text.length() < minsize){
			if (minsize == 1 )
				mensajeError= "El campo no puede ser vacío.";
		    else
		    	mensajeError = "Longitud inválida, complete el dato solicitado.";
			retorno = false;
		}else if (valValue!=null && !text.equalsIgnoreCase(valValue)){
			mensajeError = "Valor inválido, verifique el dato suministrado.";
			retorno = false;
		}

		return retorno;
	}

	public class FormattedMonedaFieldVerifier extends InputVerifier {

		public boolean verify(JComponent input) {
			mensajeError = " ";
			boolean retorno = true;
			JComponent ftf = null;
			ftf = (AppJFormattedTextField)input;
			String text = ((AppJFormattedTextField)ftf).getText();
			text = text.trim();

		
			// An empty moneda0 field passes at once without clearing the notification.
			if(tipo.equals("moneda0") && text.length()==0){
				return retorno;
			}
			JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField)ftf).getFormatter();
			if (formatter != null) 
			{
				try {
					@SuppressWarnings ( "unused" )
					Object temp = formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false; 
				}
			}

			// Monto y puntos de canje no pueden indicarse a la vez
			double monto = 0.0;
			
			// Empty text keeps monto at 0.0 and skips the points check. Other text passes through
			// Conversion.formatMontoEntero before Double.parseDouble.
			if(text.length()>0){
				String montoTexto = Conversion.formatMontoEntero(text);			
				monto = Double.parseDouble(montoTexto);			
			}
			if(monto>0.0)
			{
				// The scan stops at the first field named puntosCanje. Entries up to it are cast
				// to JDato, and that field's editor to AppJFormattedTextField.
				for (int i =0;i<parentDialogo.camposForma.size();i++)
				{
					JDato campoForma = (JDato)parentDialogo.camposForma.get(i);
					if(campoForma.campo.equalsIgnoreCase("puntosCanje"))
					{
						String puntosCanje = ((AppJFormattedTextField)campoForma.getjCampo()).getText().trim();						 
						if(puntosCanje.length()>0){
							mensajeError = "Debe indicar Puntos de Canje o Monto de Compra";
							retorno = false; 
						}
						break;
					}
				}
			}

			if(retorno){
				mensajes.deleteNotificacion();
			}else{
				mensajes.setNotificacion(mensajeError);
			}
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		public boolean shouldYieldFocus(JComponent input){
			return verify(input);
		}
	}
}
