/*
 * Builds and shows a Swing dialog that collects a fiat amount, a fiat currency, a cryptocurrency
 * type and, when the virtual-terminal configuration is active, a terminal id, and then sends a
 * purchase preauthorization through CompraCriptoPreaut. The constructor loads the configured
 * lists, builds the field panel and lays out the message, field and button panels before making
 * the dialog visible. actionOK copies the user's choices into the shared DatosCriptomoneda, runs
 * the host request and stores the response on that same object. Three inner InputVerifier classes
 * check text, combo and amount fields and report problems through the inherited mensajesPanel and
 * mensajeError. Which amount rows appear depends on transOrigen and on whether an amount was
 * already filled in.
 */
package ve.com.megasoft.criptomonedas.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.procesos.CompraCriptoPreaut;
import ve.com.megasoft.criptomonedas.util.TimerInactividadCriptomonedas;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * The panels, field components, resource bundle, value lists and the excDialogo error holder used
 * here are not declared in this class; they come from AbstractDialogoBase.
 */
public class DialogoPreautorizacion extends AbstractDialogoBase {

	private static final long serialVersionUID = -4310676302455897355L;

	private static final Logger  log = LogManager.getLogger(DialogoPreautorizacion.class);

	/**
	 * Replaced on every call to actionOK, so it only ever holds the request built for the most
	 * recent Continuar press.
	 */
	private CompraCriptoPreaut procesoTransaccion = null;
		
	public DialogoPreautorizacion(JFrame parent, ConfiguracionVU configuracion, String resourceFile, 
									DatosCriptomoneda datosCriptomoneda, Map<String, CamposEspeciales> valoresEspecialesDialogo,
									int transOrigen) {
		super(parent,configuracion,datosCriptomoneda,valoresEspecialesDialogo,resourceFile);
		log.info("constructor");
		
		// Configuration and resource failures are stored in excDialogo instead of being thrown, so
		// construction carries on and the caller can inspect the error afterwards.
		try {
			configuracionCripto = ConfiguracionCripto.getInstance();
			resources   = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			this.transOrigen = transOrigen;
		}
		catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// Must run before construirPanelCampos, because it fills the combo models and sets
		// cantTipoMonedaValores, and that count decides which resource keys the field panel reads.
		try {
			cargaValoresTablas();
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		construirPanelCampos();
		construirPanelBotones("Continuar", "Cancelar");

		String title = "";

		// A missing "window.title" key is ignored and leaves the title empty.
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {}
		
		jContentPane.setLayout(new GridBagLayout());
		
		// The content pane is a three-row grid: messages in row 0, fields in row 1 and buttons in
		// row 2. The message and button rows span two columns and stretch horizontally.
		int pos = 0;
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2" + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		setTitle(title);
        getContentPane().add(jContentPane, BorderLayout.CENTER);
        pack();

        FocusHack fh = new FocusHack(this);
        fh.start();
		
		// Places the dialog at the parent's top-left corner. The parent must not be null, because
		// its location is read here.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);

		// Timer de inactividad
		TimerInactividadCriptomonedas.start(this);
		// The inactivity timer is started and initialised before setVisible. actionOK cancels it
		// as its first step.
		TimerInactividadCriptomonedas.init();		
		
		setVisible(true);
	}

	/**
	 * Returning false keeps the dialog open so the user can correct a field. Once validation
	 * passes it returns true even if the host call failed, because the failure is recorded in the
	 * response code and message of datosCriptomoneda.
	 */
	@Override
	protected boolean actionOK() {
		String[] datos;
		
		TimerInactividadCriptomonedas.cancel();
		
		// The amount is only read back when it was editable, meaning no amount was preloaded and
		// transOrigen is not 1722; this matches the case in which construirPanelCampos builds the
		// montoFiat text field. A value that fails verification turns the field cyan and gives it
		// focus.
		if(transOrigen != 1722  && datosCriptomoneda.getMontoFiat().doubleValue()==0 && montoFiat.getInputVerifier() != null) {
			if (!montoFiat.getInputVerifier().verify((JComponent)montoFiat)) {
				((JComponent)montoFiat).setBackground(Color.CYAN);
				((JComponent)montoFiat).requestFocusInWindow();
				return false;
			}
			else 
				datosCriptomoneda.setMontoFiat(Conversion.formatMontoDouble(montoFiat.getText().trim()));			
		}
		
		// The selected combo index picks the matching entry from both comma-separated lists: index
		// 0 of the array holds the values and index 1 holds the descriptions shown in the combo.
		// For example, lists "A,B" and "Alpha,Beta" with index 1 selected give "B" and "Beta".
		// Both lists need the same number of entries.
		int indice = monedaFiat.getSelectedIndex();
		if(indice==-1) indice=0;
		datos = tipoMonedaValores[0].split(","); 
		datosCriptomoneda.setTipoMonedaFiat(datos[indice].trim());
		datos = tipoMonedaValores[1].split(","); 
		datosCriptomoneda.setDescrMonedaFiat(datos[indice].trim());

		if (tipoCriptomoneda.getInputVerifier() != null) {
			if (!tipoCriptomoneda.getInputVerifier().verify((JComponent)tipoCriptomoneda)) {
				((JComponent)tipoCriptomoneda).setBackground(Color.CYAN);
				((JComponent)tipoCriptomoneda).requestFocusInWindow();
				return false;
			}
		}

		// The cryptocurrency type is mapped through the same pair of parallel lists as the fiat
		// currency, after its verifier has passed.
		indice = tipoCriptomoneda.getSelectedIndex();
		datos = tipoCriptomonedaValores[0].split(","); 
		datosCriptomoneda.setTipoCriptomoneda(datos[indice].trim());
		datos = tipoCriptomonedaValores[1].split(","); 
		datosCriptomoneda.setDescrCriptomoneda(datos[indice].trim());
		
		// The terminal id is taken from the combo only when the configuration is active and no id
		// was preloaded, which is the case in which construirPanelCampos shows vtIdASeleccionar.
		if (sistConfiguracion.isActivada() && datosCriptomoneda.getVtId().length()==0) {
			InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
			datosCriptomoneda.setVtId(infoVTId.getValor());
		}

		try {
			procesoTransaccion = new CompraCriptoPreaut(sistConfiguracion,datosCriptomoneda);			
			procesoTransaccion.enviarTrxHost();
			// On success, the dialog's data is replaced with the object held by the process, so
			// callers see the host's response fields.
			datosCriptomoneda = procesoTransaccion.getDatosCriptomoneda();
		} catch (VPosException e) {
			log.error(e.getMessage());
			// The exception message is treated as a response code. A message of up to four
			// characters, such as "05", is stored as it is. A longer message is stored as "MAC".
			// In both cases the text shown is looked up from the original message.
			if(e.getMessage().length()>4) 
				datosCriptomoneda.setCodRespuesta("MAC");
			else 
				datosCriptomoneda.setCodRespuesta(e.getMessage());
			datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(e.getMessage()));
		}

		return true;
	}
	
	/**
	 * Fields are described by numbered resource keys: "n.campo" names the field and "n.label"
	 * gives its label. With transOrigen 0 and two currencies, the fiat amount uses 2, services 3
	 * and the crypto data 4. With a single currency, the crypto data moves to 5.
	 */
	private void construirPanelCampos() {
		int pos;
		
		campo = resources.getString("1.campo");
		armarEtiquetas(campo);
		eDCliente.setText(resources.getString("1.label"));
		jpDCliente.setLayout(new GridBagLayout());
		jpDCliente.add(eDCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 10)));
		// Campos de Monedas
		pos=2;
				
		if (transOrigen != 1722) {
    		campo = resources.getString(pos + ".campo");
    		armarEtiquetas(campo);
    		eMontoFiat.setText(resources.getString(pos + ".label"));
    
    		// si no vino un monto le agrego el campo de texto
    		if(datosCriptomoneda.getMontoFiat().doubleValue()==0) {
    			armarCampos(campo);
    			armarAcciones(campo);
    		} else {
    			if (datosCriptomoneda.getMontoFiat().doubleValue()>0) 
    				armarCampos(campo + "T");
    		}
    		pos++;
		}

		if (transOrigen != 172) {
    		campo = resources.getString(pos + ".campo");
    		armarEtiquetas(campo);
    		eMontoServicios.setText(resources.getString(pos + ".label"));
    		armarCampos(campo);
    		pos++;
		}

		// With one or no fiat currency, one key number is skipped, so later keys keep the same
		// numbering in both cases.
		if (cantTipoMonedaValores <= 1) {
			pos++;
		}
		
		// Datos de la criptomoneda
		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		armarCampos(campo);
		eDCripto.setText(resources.getString(pos + ".label"));
		jpDCripto.add(eDCripto, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		
	    // The key for the cryptocurrency type list does not follow the running counter. It is 7
	    // when transOrigen is 1721 and 6 otherwise.
	    if(transOrigen == 1721) {
	    	pos=5;
	    } else {
	    	pos=4;
	    }
	    
    	// Caso especial para mostrar listado de Criptomonedas
    	pos += 2;		    
		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		eTipoCriptomoneda.setText("Tipo a usar:");
		armarCampos(campo);
		armarAcciones(campo);
		jpTipoCriptomoneda.setLayout(new GridBagLayout());
		jpTipoCriptomoneda.add(eTipoCriptomoneda, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.NORTHEAST, new Insets(0, 0, 5,14)));
		jpTipoCriptomoneda.add(tipoCriptomoneda, UtilFormas.setGridContraints("gridx=1,gridy=0," + "ipadx=" + "20",	GridBagConstraints.WEST, new Insets(0, 0, 5,20)));

		// A preloaded terminal id is shown as vtIdSeleccionado; otherwise the vtIdASeleccionar
		// combo is offered. If the configuration cannot be read, the error is stored and the
		// method returns before anything is added to camposPanel.
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
				if(datosCriptomoneda.getVtId().length()>0) {					
			    	super.armarTVerminal();
				} else {					
					super.armarTVerminalASeleccionar();
				}
		    	
		    	jpVTerminal = new JPanel();
		    	jpVTerminal.setLayout(new GridBagLayout()); 
		    	jpVTerminal.add(eVTerminal, 	UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=" + "14" + ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 90, 10, 3))); 

				if(datosCriptomoneda.getVtId().length()>0) {
					jpVTerminal.add(vtIdSeleccionado,	UtilFormas.setGridContraints("gridx=1,gridy=0," + "ipadx=" + "90",	GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				} else {					
					jpVTerminal.add(vtIdASeleccionar,	UtilFormas.setGridContraints("gridx=1,gridy=0," + "ipadx=" + "50",	GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				}
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}

		// Lays out the amount rows with GroupLayout. Horizontally, each row is label, a 13-pixel
		// gap, then the field. Vertically, the labels form one stacked column and the fields
		// another, and the two columns sit in parallel. Each row is left out under the same
		// transOrigen tests used when the fields were built.
		JPanel jpVariables = new JPanel();
		
		// se crea un objeto groupLayout y se le asigna como el LayoutManager del panel
		GroupLayout layoutVariables = new GroupLayout(jpVariables);
		jpVariables.setLayout(layoutVariables);

		// uso separaciones automaticas que utiliza el estilo defecto
		layoutVariables.setAutoCreateGaps(true);

		// Gives the two amount labels the same height when both rows are present for this origin.
		if (transOrigen == 1721)
			layoutVariables.linkSize(SwingConstants.VERTICAL, eMontoFiat, eMontoServicios);
		
		////// Organizacion de los componentes en direccion horizontal //////
		// Se crea un grupo en paralelo de alineamiento a la derecha
		GroupLayout.ParallelGroup parallelGroupVA = layoutVariables.createParallelGroup(GroupLayout.Alignment.TRAILING);
		
		// Un grupo secuencial para cada fila
		GroupLayout.SequentialGroup sequentialGroupVFila1 = layoutVariables.createSequentialGroup();
		
		if (transOrigen != 1722) {
    		// En la primera fila
    		sequentialGroupVFila1.addComponent(eMontoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    		// Separacion horizontal de 13
    		sequentialGroupVFila1.addGap(13);
    		// montoFiat is null when the preloaded amount was positive, so the montoFiatT variant
    		// is placed instead.
    		if (montoFiat != null)
    			sequentialGroupVFila1.addComponent(montoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    		else 
    			sequentialGroupVFila1.addComponent(montoFiatT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
	
		GroupLayout.SequentialGroup sequentialGroupVFila2 = layoutVariables.createSequentialGroup();
		if (transOrigen != 172) {
    		
    		sequentialGroupVFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    		sequentialGroupVFila2.addGap(13);
    		sequentialGroupVFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		// se crea un grupo en paralelo de alineamiento a la izquierda
		GroupLayout.ParallelGroup parallelGroupAuxiliarV1 = layoutVariables.createParallelGroup(GroupLayout.Alignment.LEADING);

		// se agregan las filas (grupos secuenciales) al grupo en paraleo.
		if (transOrigen != 1722)
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila1);
		
		if (transOrigen != 172)
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila2);
		
		// Creamos un grupo en secuencia para hacerlo al eje horizontal
		GroupLayout.SequentialGroup sequentialGroupHorizontalV = layoutVariables.createSequentialGroup();
		
		// Se agrega el grupo en paralelo al grupo secuencial horizontal
		sequentialGroupHorizontalV.addGroup(parallelGroupAuxiliarV1);
		parallelGroupVA.addGroup(sequentialGroupHorizontalV);

		// Se define la distribucion horizontal
		layoutVariables.setHorizontalGroup(parallelGroupVA);

		////// Organizacion de los componentes en direccion vertical //////
		// Se crea un grupo en paralelo de alineamiento a la izquierda
		GroupLayout.ParallelGroup parallelGroupVB = layoutVariables.createParallelGroup(GroupLayout.Alignment.LEADING);

		// Un grupo secuencial para cada columna
		GroupLayout.SequentialGroup sequentialGroupColumnaV1 = layoutVariables.createSequentialGroup();
		if (transOrigen != 1722)
			// En la primera columna
			sequentialGroupColumnaV1.addComponent(eMontoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		if (transOrigen != 172)
			sequentialGroupColumnaV1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		// En la segunda columna
		GroupLayout.SequentialGroup sequentialGroupColumnaV2 = layoutVariables.createSequentialGroup();
		if (transOrigen != 1722) {
    		if (montoFiat != null)
    			sequentialGroupColumnaV2.addComponent(montoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);    		
    		else 
    			sequentialGroupColumnaV2.addComponent(montoFiatT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		if (transOrigen != 172)
			sequentialGroupColumnaV2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		// se crea un grupo en paralelo de alineamiento a la derecha
		GroupLayout.ParallelGroup parallelGroupAuxiliarV2 = layoutVariables.createParallelGroup(GroupLayout.Alignment.TRAILING);
		
		// se agregan las columnas (grupos secuenciales) al grupo en paralelo.
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV1);
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV2);

		// Creamos un grupo en secuencia para hacerlo al eje vertical
		GroupLayout.SequentialGroup sequentialGroupVerticalV = layoutVariables.createSequentialGroup();
		
		// Se agrega el grupo en paralelo al grupo secuencial vertical
		sequentialGroupVerticalV.addGroup(parallelGroupAuxiliarV2);
		parallelGroupVB.addGroup(sequentialGroupVerticalV);

		// Se define la distribucion vertical
		layoutVariables.setVerticalGroup(parallelGroupVB);
		
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        camposPanel.setSize(new Dimension(350, 250));

		// camposPanel stacks client data, amounts, crypto data and the crypto type selector in
		// rows 0 to 3. The terminal row, when present, is added in row 4.
		camposPanel.add(jpDCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(3, 5, 0,0)));
		camposPanel.add(jpVariables, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(5, 5, 0,0)));
		camposPanel.add(jpDCripto, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, 2, 0,0)));
		camposPanel.add(jpTipoCriptomoneda, UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0, 2, 10,0)));
		

		// Errors are ignored here because the same configuration read earlier already recorded any
		// failure in excDialogo.
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
				camposPanel.add(jpVTerminal, 	UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0, 2, 10,0))); 
			}
		} catch (Exception e) {
		}
		
	}

	/**
	 * Fills both combo models from the description list (index 1), adding a leading space to each
	 * entry. For example, "X,Y,Z" gives " X", " Y" and " Z". cantTipoMonedaValores is incremented
	 * once per fiat entry, and an empty description string still yields one entry.
	 */
	private void cargaValoresTablas() {
		String[] partes = null;
		
		////////////////////////////////////
		// Lista de Tipo de Moneda Fiat
		tipoMonedaValores = configuracionCripto.getListaMonedas();
		partes = tipoMonedaValores[1].split(",");
		int j=0;
		for (int i = 0; i < partes.length; i++) {
			tipoMonedaModel.addElement(" " + partes[i]);
			cantTipoMonedaValores++;
		}

		////////////////////////////////////
		// Lista de Criptomonedas
		tipoCriptomonedaValores = configuracionCripto.getListaCriptomonedas();
		partes = tipoCriptomonedaValores[1].split(",");
		for (int i = 0; i < partes.length; i++) {
			tipoCriptomonedaModel.addElement(" " + partes[i]);
		}
	
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
	}
	
	/**
	 * Revisa la longitud del campo de acuerdo al minimo indicado
	 *
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		
		/**
		 * Checks a text field against "minimum,maximum" parameters looked up in parmValidacion by
		 * the component's name. A formatter parse failure returns false at once with "Formato
		 * incorrecto.". Otherwise, empty text or text shorter than the minimum fails. For example,
		 * with "3,10", the text "12" has length 2, which is below 3, so it fails. Every path
		 * resets the background to white.
		 */
		@Override
        public boolean verify(JComponent input) {
        	mensajesPanel.deleteNotificacion(); // Borro la notificacion
            boolean retorno = true;
            mensajeError = " ";
        	AppJFormattedTextField ftf = (AppJFormattedTextField)input;
			String text = ftf.getText();
			text = text.trim();
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajesPanel.setNotificacion("Formato incorrecto.");
					((JComponent)ftf).setBackground(Color.WHITE);
					return false;
				}
			}

			minsize = Integer.parseInt(parametros[0]);
			size    = Integer.parseInt(parametros[1]);
        	if (text.length()==0) {
        		mensajeError = "El campo no puede ser vacío.";
        		retorno = false;
			} else if((text.length() < minsize)){
				if(minsize == 1) {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				} else {
	        		mensajeError = "Longitud inválida, complete el dato solicitado.";				
				}
				retorno = false;
			}
		
			if(retorno) {
				mensajesPanel.deleteNotificacion();		// El dato es valido, borro la notificacion
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			((JComponent)ftf).setBackground(Color.WHITE);
        	return retorno;
        }

        /**
         * Because this delegates to verify, Swing keeps focus in the field until its content
         * passes.
         */
        @Override
        public boolean shouldYieldFocus(JComponent input) {
            return verify(input);
        }
	}

	/**
	 * Revisa que el valor seleccionado en los ComboBox sea valido
	 *
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {
		
		/**
		 * The selected item can be a plain String or an InfoCombo; in either case the trimmed
		 * value must not be blank.
		 */
		@Override
        public boolean verify(JComponent input) {
        	mensajesPanel.deleteNotificacion(); // Borro la notificacion
            boolean retorno = true;
            mensajeError = " ";
            String valor = "";
        	AppJComboBox ftf = (AppJComboBox)input;

        	if (ftf.getSelectedItem() instanceof String) {
        		valor = (String) ftf.getSelectedItem();                 			
        	}else {
        		valor = ((InfoCombo)ftf.getSelectedItem()).getValor(); 
        	}
        	
        	if (valor.trim().length()==0) {
        		mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
            	retorno = false;
			}

			switch (ftf.getName()) {
				case "areaTelf": 
					if (valor.trim().length() == -1) {
						mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				    	retorno = false;
				    } 
					break;
				// For the field named "bancoCliente", any value containing "0000" is also
				// rejected.
				case "bancoCliente":
					if (valor.trim().indexOf("0000") > -1) {
						mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				    	retorno = false;
				    } 
					break;
			}
		
			if(retorno) {
				mensajesPanel.deleteNotificacion();		// El dato es valido, borro la notificacion
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			((JComponent)ftf).setBackground(Color.WHITE);
        	return retorno;
        }

        /**
         * Focus stays on the combo until its selection passes verify.
         */
        @Override
        public boolean shouldYieldFocus(JComponent input) {
            return verify(input);
        }
	}
	
	/**
	 * Revisa que el campo monto tenga un formato valido
	 *
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {
		
		/**
		 * Only checks that the trimmed text parses with the field's formatter; a field without a
		 * formatter always passes. On failure, the user is asked to enter the transaction amount.
		 */
		@Override
        public boolean verify(JComponent input) {
        	mensajesPanel.deleteNotificacion(); // Borro la notificacion
            boolean retorno = true;
            mensajeError = " ";
        	AppJFormattedTextField ftf = (AppJFormattedTextField)input;
			String text = ftf.getText();
			text = text.trim();
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false;
				}
			}

			if(retorno) {
				mensajesPanel.deleteNotificacion();		// El dato es valido, borro la notificacion
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			((JComponent)ftf).setBackground(Color.WHITE);
        	return retorno;
        }

        /**
         * Focus stays in the amount field until it parses.
         */
        @Override
        public boolean shouldYieldFocus(JComponent input) {
            return verify(input);
        }
	}	
}
