/*
 * Collects the customer's identification and the amounts for a change calculation request, and
 * writes them into the shared DatosCambio before the dialog closes. The constructor loads
 * configuration and messages, builds the field panel from numbered resource keys, lays out the
 * window, starts the inactivity timer and shows itself. The transaction origin code decides which
 * amount fields exist, and both actionOK and the layout code test the same codes, so the built
 * fields and the read fields stay in step. actionOK validates through each field's InputVerifier
 * and copies the values, and the three inner verifiers share the dialog's message panel and
 * mensajeError field.
 */
package ve.com.megasoft.cambio.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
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
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Dialogo para ingresar los datos para la operacion de solicitud de calculo vuelto petro.
 * 
 *
 */
public class DialogoSolicitudVueltoPetroAmpliado extends AbstractDialogoAmpliado {

	private static final long serialVersionUID = -4310676302455897355L;
	
	private static final Logger log = LogManager.getLogger(DialogoSolicitudVueltoPetroAmpliado.class);

	/**
	 * Constructor de la clase.
	 * 
	 * @param parent			Marco principal.
	 * @param configuracion		Configuracion general del POS (ConfiguracinoVU).
	 * @param datosCambio		Datos del cambio.
	 * @param resourceFile		Archivo de recursos de mensajes.
	 * @param transOrigen		Transaccion que origina la solicitud.
	 */
	public DialogoSolicitudVueltoPetroAmpliado(JFrame parent, ConfiguracionVU configuracion, DatosCambio datosCambio,
			String resourceFile, int transOrigen) {
		super(parent, configuracion, datosCambio, resourceFile);
		log.info("constructor");
		
		// A failure loading configuration or messages is kept in excDialogo rather than thrown, so
		// construction goes on and the dialog is still built.
		try{
			configuracionCambio = ConfiguracionCambio.getInstance();
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile,locale);
			
			this.transOrigen = transOrigen;
				
		}catch(Exception e){
			excDialogo = new VPosException(e.getMessage());
		}

		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Runs after transOrigen is assigned above, because it reads that code to decide which
		// amount fields to build.
		construirPanelCampos();
		construirPanelBotones("Continuar", "Cancelar");
		String title = "";
		// With no "window.title" key the title stays empty instead of failing.
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {
			//Nada
		}
		
		// Three grid rows: messages across both columns, then fields beside the help panel, then
		// buttons across both columns.
		jContentPane.setLayout(new GridBagLayout());
		int pos=0;
		jContentPane.setSize(new Dimension(390, 300));
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy="+pos+",gridwidth="+2+",fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0,0,0,0)));
		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy="+pos, GridBagConstraints.NORTH, new Insets(0,0,0,0)));
		jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy="+pos, GridBagConstraints.NORTH, new Insets(0,0,0,0)));
		pos++;
		// gridy is fixed at 2, which equals pos after the two increments above.
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth="+2+",fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0,0,0,0)));

		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		ayudaPanel.setIcon(imagenes.get("tipoIdentificacion"));

		// pack sizes the window to the preferred sizes of the panels, so it must follow every add
		// above.
		pack();
		
		FocusHack fh = new FocusHack(this);
		fh.start();
		
		// The dialog opens at the parent frame's top-left corner instead of being centered.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);
		
		// The inactivity timer is started and initialized just before showing; actionOK cancels
		// it.
		TimerInactividadCambio.start(this);
		TimerInactividadCambio.init();
		
		setVisible(true);
		
	}
	
	@Override
	protected boolean actionOK() {
		// Both timers are cancelled before any field is checked.
		TimerInactividadCambio.cancel();
		TimerInactividadCambio.cancelTVM();
		datosCambio.setModo("2");
		
		//tipo de identificacion
		String valor = (String) tipoIdentificacion.getSelectedItem();
		// The combo shows display text, and configuracionCambio maps that text to the code stored
		// in datosCambio.
		datosCambio.setTipoIdentificacion(configuracionCambio.getCodigoTipoIdentificacion(valor));

		//DocIdentidad
		if (cedulaIdentidad.getInputVerifier() != null) {
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				// The verifier itself resets the background to white, so the cyan mark is applied
				// after verify returns false.
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			else {
				datosCambio.setCedulaIdentidad(cedulaIdentidad.getText().trim());
			}
		}

		// Matches construirPanelCampos: an editable purchase amount exists only when the origin is
		// not 1722 and the incoming amount is 0; otherwise the amount already in datosCambio is
		// kept.
		if( this.transOrigen != 1722 &&
			datosCambio.getMontoTransaccion().doubleValue()==0) {
			//Monto Compra
			if (montoCompra.getInputVerifier() != null) {
				if (!montoCompra.getInputVerifier().verify(montoCompra)) {
					montoCompra.setBackground(Color.CYAN);
					montoCompra.requestFocusInWindow();
					return false;
				}
				else {
					// The trimmed field text is turned into the numeric amount by
					// Conversion.formatMontoDouble.
					datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
				}
			}
		}

		// Every request leaves with these fixed phone, acquirer and currency values, whatever the
		// user typed.
		datosCambio.setTelefono("0");
		datosCambio.setAcqCode("0918");
		datosCambio.setTipoMoneda("928");
		
		// A terminal is taken from the combo only when none was preset, the case in which
		// construirPanelCampos showed the selectable list.
		if(sistConfiguracion.isActivada() && datosCambio.getVtId().length()==0){
			InfoCombo infoVTId = (InfoCombo)vtIdASeleccionar.getSelectedItem();
			datosCambio.setVtId(infoVTId.getValor());
		}
		
		return true;
	}

	/**
	 * Construye el panel de campos de la Aplicacion.
	 */
	private void construirPanelCampos() {

		//Tipo de Identificacion
		campo = resources.getString("1.campo");
		// Each field follows the same sequence: read the component name from "N.campo", build its
		// label, set the label text from "N.label", build the input with index N, then attach its
		// actions.
		armarEtiquetas(campo);
		eTipoIdentificacion.setText(resources.getString("1.label"));
		armarCampos(campo, 1);
		armarAcciones(campo);
		
		//Documento de identidad
		campo = resources.getString("2.campo");
		armarEtiquetas(campo);
		eCedulaIdentidad.setText(resources.getString("2.label"));
		armarCampos(campo, 2);
		armarAcciones(campo);

		// Key numbering shifts with the origin: normally purchase uses keys 3 and services 4; with
		// origin 1722 services takes 3; with origin 143 only purchase at 3 exists.
		int pos = 3;
		//monto compra
		if(transOrigen != 1722 ){
			campo = resources.getString(pos+".campo");
			armarEtiquetas(campo);
			eMontoCompra.setText(resources.getString(pos+".label"));
			
			// An amount of 0 builds an editable field with actions; a positive amount builds the
			// "T" variant from campo+"T", which the layout later places when montoCompra is null.
			if(datosCambio.getMontoTransaccion().doubleValue()==0){
				armarCampos(campo, pos);
				armarAcciones(campo);
			}
			else
			if(datosCambio.getMontoTransaccion().doubleValue()>0){
				armarCampos(campo + "T", pos);				
			}				
			pos++;
			
		}
		
		//Monto de los Servicios
		if(transOrigen != 143 ){

			// Services amount is built without armarAcciones, so it gets no field actions here.
			campo = resources.getString(pos+".campo");
			armarEtiquetas(campo);
			eMontoServicios.setText(resources.getString(pos+".label"));
			
			armarCampos(campo, pos);
			pos++;
		}

    	// With virtual terminals active, a preset vtId is shown as fixed text, otherwise a list is
    	// offered; jpVTerminal holds the label and whichever control was built.
    	try {
            if(ConfiguracionVP.getInstance().isActivada()){
            	if(datosCambio.getVtId().length()>0){
	            	//Numero de Terminal    	
	            	super.armarTVerminal();
            	}
            	else{
	            	//Lista de terminal
            		super.armarTVerminalASeleccionar();
            	}
            			
            	jpVTerminal = new JPanel();
    			jpVTerminal.setLayout(new GridBagLayout());			
    			jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=0,fill="+GridBagConstraints.HORIZONTAL, 
    					GridBagConstraints.EAST, new Insets(0,0, 10, 3)));
    			
    			if(datosCambio.getVtId().length()>0){
    				jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=20", GridBagConstraints.WEST, new Insets(0, 5, 10, 0)));
    			}
    			else{
    				jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=10", GridBagConstraints.WEST, new Insets(0, 5, 10, 0)));
    			}

            }
    	} 
    	catch (Exception e) {
        	// Returning here skips the rest, so camposPanel gets none of the client, amount or
        	// terminal panels.
        	excDialogo = new VPosException(e.getMessage());
			return;
		}
    	
		//SE DESPLIEGAN LOS COMPONENTES 
		/**Generación de los campos para los "Datos del Cliente" */
		JPanel jpPanelCliente = new JPanel();
	    // Client panel: two rows, each a label, an 8-pixel gap and its input.
	    GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
	    jpPanelCliente.setLayout(layoutCliente);
	    layoutCliente.setAutoCreateGaps(true);
	    // Both labels are forced to one height so that the stacked labels line up with the stacked
	    // inputs in the vertical group.
	    layoutCliente.linkSize(SwingConstants.VERTICAL, new Component[]{eTipoIdentificacion,eCedulaIdentidad});
	    
		ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		SequentialGroup sequentialGroupClienteFila1;
		SequentialGroup sequentialGroupClienteFila2;

		sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1.addGap(8);
		sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,	GroupLayout.PREFERRED_SIZE);

		sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2.addGap(8);
		sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,	GroupLayout.PREFERRED_SIZE);

		ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);

		SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
		sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
		
		parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);

		layoutCliente.setHorizontalGroup(parallelGroupClienteH);

		// GroupLayout needs every component in both the horizontal and the vertical group; here
		// labels and inputs form two parallel vertical columns.
		ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		SequentialGroup sequentialGroupClienteColumna1;
		SequentialGroup sequentialGroupClienteColumna2;

		sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);

		SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();
		sequentialGroupClienteV.addGroup(parallelGroupCliente2);

		parallelGroupClienteV.addGroup(sequentialGroupClienteV);

		layoutCliente.setVerticalGroup(parallelGroupClienteV);		
		
		/**Generación de los campos para los "Montos del Vuelto" */
		JPanel jpPanelMontos = new JPanel();
	    // Amounts panel follows the client panel's pattern, but its rows depend on the origin
	    // code.
	    GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
	    jpPanelMontos.setLayout(layoutMontos);
	    layoutMontos.setAutoCreateGaps(true);
        // Label heights are linked only for origin 1721; other origins keep each label's own
        // height.
        if(transOrigen== 1721)
        	layoutMontos.linkSize(SwingConstants.VERTICAL, new Component[]{eMontoCompra, eMontoServicios});
	    
		ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		SequentialGroup sequentialGroupMontosFila1;
		SequentialGroup sequentialGroupMontosFila2;

		sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		if(transOrigen != 1722 ){
			sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila1.addGap(8);
			// montoCompra is null when only the "T" variant was built, so that variant takes its
			// place.
			if(montoCompra!=null)
				sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,	GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,	GroupLayout.PREFERRED_SIZE);			
		}

		sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
		
		if(transOrigen != 143 ){
			sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2.addGap(8);
			sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,	GroupLayout.PREFERRED_SIZE);		
		}
		

		ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);

		SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
		sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		// 30 pixels of trailing space after the amount rows.
		sequentialGroupMontosHorizontal.addGap(30);

		parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);

		layoutMontos.setHorizontalGroup(parallelGroupMontosH);

		ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		SequentialGroup sequentialGroupMontosColumna1;
		SequentialGroup sequentialGroupMontosColumna2;

		sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
		// These conditions must mirror the horizontal ones above, or a component would sit in only
		// one axis and GroupLayout would reject the layout.
		if(transOrigen != 1722 )		
			sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if(transOrigen != 143 )		
			sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
		if(transOrigen != 1722 ){
			if(montoCompra!=null)
				sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);			
		}
		
		if(transOrigen != 143 )		
			sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);

		SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();
		// 5 pixels of space above the amount columns.
		sequentialGroupMontosV.addGap(5);
		sequentialGroupMontosV.addGroup(parallelGroupMontos2);

		parallelGroupMontosV.addGroup(sequentialGroupMontosV);

		layoutMontos.setVerticalGroup(parallelGroupMontosV);		

	
		//Margen derecho de los paneles de campos
		int xF=15;
	
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(150, 250));
		
		// Client panel above the amounts, both with a 15-pixel right margin from xF.
		camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(10,0, 0, xF)));
		
		camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0,0, 5, xF)));
		
    	// ConfiguracionVP is queried again; a failure here is ignored and the terminal panel is
    	// simply not added.
    	try {
            if(ConfiguracionVP.getInstance().isActivada()){
                // Row 3 is used although row 2 is empty; the 50-pixel left inset indents the
                // terminal line.
                camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0,50, 10, 0)));
            }
		} catch (Exception e1) {
			//Nada
		}

	}
	
	/**
	 * Clase para verificar los campos de los componentes.
	 *
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		/**
		 * Text verifier: the formatter must accept the text, then the length must reach the
		 * minimum configured for the field's name.
		 */
		@Override
		public boolean verify(JComponent input) {
			// Each run clears the shared message before checking, so only the latest error shows.
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField)input;
			String text = ftf.getText();
			text = text.trim();
			
			// parmValidacion maps the component name to "min,size"; for "6,10", the text "123" has
			// length 3 < 6 and fails.
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) {
				try {
					// A parse failure returns at once with a format message, before the length
					// checks run.
					formatter.stringToValue(text);
					
				} catch (ParseException pe) {
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					return false;
				}
			}
			// The parsed limits are stored in the dialog's minsize and size fields, not in locals.
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);
			// Empty text fails before the minimum length is tested.
			if (text.length() == 0) {
				mensajeError = "El campo no puede ser vacío.";
				retorno = false;
			}
			else {
				if (text.length() < minsize) {
					if (minsize == 1)
						mensajeError = "Longitud inválida, complete el dato solicitado.";
					else
						mensajeError = "Longitud inválida, complete el dato solicitado.";
					retorno = false;
				}
					
			}
			
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			}
			else
				mensajesPanel.setNotificacion(mensajeError);
						
			// Background returns to white on every path past the format check, clearing the cyan
			// mark set by actionOK.
			ftf.setBackground(Color.WHITE);
			return retorno;
		}
		/**
		 * Focus may leave the field only when verify passes, so an invalid field keeps the cursor.
		 */
		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}	
	}

	/**
	 * Clase para verificar los campos de los componentes.
	 *
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {
		/**
		 * Combo verifier: the selection may be a plain String or an InfoCombo, whose getValor
		 * supplies the value checked.
		 */
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			String valor ="";
			
			AppJComboBox ftf = (AppJComboBox)input;

			if(ftf.getSelectedItem() instanceof String)
				valor = (String)ftf.getSelectedItem();
			else
				valor = ((InfoCombo)ftf.getSelectedItem()).getValor();

			// A blank value fails for every combo, whatever its name.
			if(valor.trim().length()==0){
				mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				
				retorno = false;
			}
			
			// Validaciones por campo
			switch (ftf.getName()) {
				case "areaTelf":
					if(valor.trim().length()==-1){
						mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
						
						retorno = false;
					}
					break;
				// For "bancoCliente" the value fails if it contains "0000" anywhere, not only when
				// it equals it.
				case "bancoCliente":
					if (valor.trim().indexOf("0000") > -1) {
						mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
						retorno = false;		
					}

			}
			
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			}
			else
				mensajesPanel.setNotificacion(mensajeError);
						
			// As in the text verifier, the background is reset to white after checking.
			ftf.setBackground(Color.WHITE);
			return retorno;
			
		}
		/**
		 * Blocks focus from leaving while the selection is invalid.
		 */
		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}	
	}	
	
	/**
	 * Amount verifier: only checks that the field's formatter can parse the text; there is no
	 * length rule here.
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			
			AppJFormattedTextField ftf = (AppJFormattedTextField)input;
			String text = ftf.getText();
			text = text.trim();
			
			
			// With no formatter installed, any text, including empty text, passes.
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) {
				try {
					formatter.stringToValue(text);
					
				} catch (ParseException pe) {
					// The failure message asks for the transaction amount instead of reporting a
					// format error.
					mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false;
				}
			}
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			}
			else
				mensajesPanel.setNotificacion(mensajeError);
						
			ftf.setBackground(Color.WHITE);
			return retorno;
			
		}
		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}	
	}
	
}
