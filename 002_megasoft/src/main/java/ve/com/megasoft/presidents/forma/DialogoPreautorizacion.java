/*
 * A Swing dialog gathers the data for a preauthorization: identification type and number, purchase
 * amount, currency, product type and, when a configuration flag is active, a vtId. The constructor
 * loads the identification, currency and product lists from ConfiguracionPresidents and the labels
 * from a resource bundle. It then builds the field rows, lays them out, starts the inactivity
 * timer and shows the dialog. Every listener writes into, or reads from, the shared
 * DatosPresidents object, and actionOK copies the final selections into it after checking the text
 * fields through the inner InputVerifier classes.
 */
package ve.com.megasoft.presidents.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import java.text.ParseException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.listener.ProcesoTecladoMonto;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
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
 * Most widgets, the model lists and the shared fields used here (datosPresidents, resources,
 * parmValidacion, cantCampos, mensajesPanel) are inherited from AbstractDialogoBase.
 */
public class DialogoPreautorizacion extends AbstractDialogoBase {
	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger log = LogManager.getLogger(DialogoPreautorizacion.class);

	/**
	 * Builds and shows the dialog in one pass. The steps run in order: configuration and bundle,
	 * value tables, field rows, buttons, content layout, focus helper, timer, and finally
	 * setVisible.
	 */
	public DialogoPreautorizacion(JFrame jfrm, ConfiguracionVU configuracion, DatosPresidents datosPresidents, Map<String, CamposEspeciales> valoresEspecialesDialogo){
		super(jfrm, configuracion, datosPresidents, valoresEspecialesDialogo);
		log.info("constructor");

		try{
			configuracionPresidents = ConfiguracionPresidents.getInstance();
			String resourceFile = "ve.com.megasoft.presidents.resources.bundles.CompraPresidents";
			this.resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile,this.locale);
		}catch(Exception e){
			// A failure here is kept in excDialogo instead of being thrown, so construction
			// carries on.
			this.excDialogo =  new VPosException(e.getMessage());
		}
		
		camposPanel.setLayout(new GridBagLayout());
	    camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

	    try {
			// This must run before construirPanelCampos, which reads tipoMonedaValores,
			// tipoProductoValores and the filled list models.
			cargaValoresTablas();
		} catch (Exception e1) {
			this.excDialogo =  new VPosException(e1.getMessage());
		}
	    
	    construirPanelCampos();
	    construirPanelBotones("Continuar", "Cancelar");
	    
		// Both buttons go to the inherited windowAction, which tells them apart by the event.
		okButton.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent event) { windowAction(event); }
		});
		cancelButton.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent event) { windowAction(event); }
		});
				
		String title = "";
		// A missing "window.title" key leaves the title empty instead of stopping construction.
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {
		}

		jContentPane.setLayout(new GridBagLayout());
		// The content pane has three rows: the messages panel in row 0, the fields in row 1 and
		// the buttons in row 2.
		int pos = 0;
		jContentPane.add(mensajesPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + java.awt.GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
				GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));

		pos++;
		jContentPane.add(botonesPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill="+java.awt.GridBagConstraints.HORIZONTAL,
						GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		this.setTitle(title);
		this.getContentPane().add(jContentPane, BorderLayout.CENTER);
		this.pack();

    	// The focus helper starts only after pack, so it works on a dialog that already has its
    	// final size.
    	FocusHack fh = new FocusHack(this);
    	fh.start();
		this.setLocation (jfrm.getLocation().x, jfrm.getLocation().y);
		this.setAlwaysOnTop(true);

		// start receives the dialog before init is first called. Every later key press or
		// selection calls init again, and actionOK calls cancel.
		TimerInactividadPresidents.start(this);
		TimerInactividadPresidents.init();

		// Shown last, so every listener and the timer are already in place when the user can act.
		this.setVisible(true);
	}
	
	/**
	 * Copies the form into datosPresidents and returns false, leaving later fields unwritten, when
	 * the ID or amount check fails. The timer is cancelled first, even on a false return.
	 */
	@Override
	protected boolean actionOK() {
		TimerInactividadPresidents.cancel();

		// Read again here in case the combo listeners did not fire for the final selection.
		InfoCombo info = (InfoCombo) tipoIdentificacion.getSelectedItem();
		datosPresidents.setTipoIdentificacion(info.getValor());
		
		datosPresidents.setCedulaIdentidad(cedulaRIF.getText().trim());
		// The verifier is consulted only when the trimmed ID is empty. A rejection paints the
		// field cyan and moves focus to it, and the verifiers turn it white again on their next
		// run.
		if (datosPresidents.getCedulaIdentidad().length() == 0){
			if (cedulaRIF.getInputVerifier() != null) {
				if (cedulaRIF.getInputVerifier().verify(cedulaRIF)){
					datosPresidents.setCedulaIdentidad(cedulaRIF.getText().trim());
				} else {
					cedulaRIF.setBackground(Color.CYAN);
					cedulaRIF.requestFocusInWindow();
					return false;
				}
			}
		}
		datosPresidents.setCedulaIdentidad(cedulaRIF.getText().trim());
		
		// A nonzero preset amount is kept when the field is not editable. The text is parsed when
		// no amount was preset or the field is editable.
		if (datosPresidents.getMontoCompra() == 0 || montoCompra.isEnabled()){
			// With no verifier set, the stored amount stays unchanged. A verified text is
			// converted with Conversion.formatMontoDouble.
			if (montoCompra.getInputVerifier() != null) {
				if (montoCompra.getInputVerifier().verify(montoCompra)){
					datosPresidents.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
				} else {
					montoCompra.setBackground(Color.CYAN);
					montoCompra.requestFocusInWindow();
					return false;
				}
			}
		}
		
		// The same list index picks both the code and the description. For example, with
		// tipoMonedaValores[0] = "A,B" and [1] = "X,Y", index 1 stores code "B" and description
		// "Y".
		int indiceTipoMoneda = tipoMoneda.getSelectedIndex();
		String[] datosTipoMoneda =  tipoMonedaValores[0].split(",");
		datosPresidents.setTipoMoneda(datosTipoMoneda[indiceTipoMoneda].trim());
		datosTipoMoneda =  tipoMonedaValores[1].split(",");
		datosPresidents.setDescrMoneda(datosTipoMoneda[indiceTipoMoneda].trim());
		
		int indiceTipoProducto = tipoProducto.getSelectedIndex();
		String[] datosTipoProducto =  tipoProductoValores[0].split(",");
		datosPresidents.setTipoProducto(datosTipoProducto[indiceTipoProducto].trim());
		datosTipoProducto =  tipoProductoValores[1].split(",");
		datosPresidents.setDescrProducto(datosTipoProducto[indiceTipoProducto].trim());

		// A vtId is taken from the combo only when none was preset, matching the case where
		// construirPanelCampos built vtIdASeleccionar.
		if (this.sistConfiguracion.isActivada()){
			if (datosPresidents.getVtId().length() == 0){
				InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
				datosPresidents.setVtId(infoVTId.getValor());
			}
		}
		
		return true;
	}

	/**
	 * Fills one sub-panel per field and then stacks them in camposPanel. The properties "N.campo",
	 * "N.label", "N.size" and "N.minsize" come from the bundle loaded in the constructor.
	 */
	private void construirPanelCampos(){
		modelo.getBorder();
		modelo.getFont();

		{ 		// Agregando el campo Tipo de Identificacion
			eCedulaRIF.setText(resources.getString("2.label"));
			campo = this.resources.getString("1.campo");
			tipoIdentificacion.setName(campo);
			tipoIdentificacion.setBackground(Color.white);	
			// The item and action listeners both keep datosPresidents in step with the combo, so
			// the type is stored on every change.
			tipoIdentificacion.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					InfoCombo info = (InfoCombo) tipoIdentificacion.getSelectedItem();
					datosPresidents.setTipoIdentificacion(info.getValor());
					
					TimerInactividadPresidents.init();
				}
			});		
			tipoIdentificacion.addKeyListener(new java.awt.event.KeyAdapter(){
				public void keyPressed(KeyEvent e) {
					TimerInactividadPresidents.init();
				}
			});
			tipoIdentificacion.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					InfoCombo info = (InfoCombo) tipoIdentificacion.getSelectedItem();
					datosPresidents.setTipoIdentificacion(info.getValor());
					
					TimerInactividadPresidents.init();
				}
			});		
		}

		{ 		// Agregando el campo CedulaRIF
			campo = this.resources.getString("2.campo");
			sizeCampo = Integer.parseInt(this.resources.getString("2.size"));
			// Stores "minsize,size" under the field name. For example, minsize 6 and size 10 give
			// "6,10", which FormattedTextFieldVerifier splits back into 6 and 10.
			parmValidacion.put(campo, this.resources.getString("2.minsize")
										+ "," + this.resources.getString("2.size"));
			cedulaRIF.setName(campo);
			cedulaRIF.setHorizontalAlignment(JFormattedTextField.LEFT);				
			// The digit mask is sized to "2.size", so the field holds at most that many
			// characters.
			mascaraCedulaRIF = armarMascaraEnteros(cedulaRIF, sizeCampo);
	
			cedulaRIF.setInputVerifier(new FormattedTextFieldVerifier());
			
			jpCedulaRIF.setLayout(new GridBagLayout());
			jpCedulaRIF.add(eCedulaRIF, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx="+14+",fill="+java.awt.GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets( 0, 30, 10, 5 )));
			jpCedulaRIF.add(tipoIdentificacion, UtilFormas.setGridContraints("gridx=1,gridy=0,fill="+java.awt.GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets( 0, 0, 10, 0 )));
			jpCedulaRIF.add(cedulaRIF, UtilFormas.setGridContraints("gridx=2,gridy=0,ipadx="+70, GridBagConstraints.WEST, new Insets( 0, 10, 10, 0 )));
		}
		
		{ 		// Agregando el campo MontoCompra
			campo = this.resources.getString("3.campo");
			eMontoCompra.setText(resources.getString("3.label"));
			montoCompra.setName(campo); 
			montoCompra.setHorizontalAlignment(JFormattedTextField.LEFT);				
			armarMascaraMonto();
			montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
			// Only the digits '0' to '9' and ',' reach the field; any other typed character is
			// consumed. The event is then passed to ProcesoTecladoMonto either way.
			montoCompra.addKeyListener(new KeyAdapter(){
				public void keyTyped(KeyEvent e){
					TimerInactividadPresidents.init();
					char caracter = e.getKeyChar();
					if ((caracter < 0x30 || caracter > 0x39) && caracter != ','){
						e.consume();
					}
					ProcesoTecladoMonto proceso = new ProcesoTecladoMonto(montoCompra);
					proceso.keyPressed(e);
				}
			});				
			// The mask is swapped for a provisional one while editing and the final one is
			// restored on exit. The text is saved and put back around each swap so that it
			// survives the mask change.
			montoCompra.addFocusListener(new FocusListener(){
				@Override
				public void focusGained(FocusEvent e) {
					String texto = montoCompra.getText();
					armarMascaraMontoProvisional();
					montoCompra.setText(texto);
				}
				@Override
				public void focusLost(FocusEvent e) {
					if (montoCompra.getText().length() != 0){
						String texto = montoCompra.getText();
						armarMascaraMonto();
						montoCompra.setText(texto);
						// If the final mask leaves the field empty, the field is set to "1", so a
						// field that held text is not left blank.
						if (montoCompra.getText().length() == 0){
							montoCompra.setText("1");
						}
					}
				}
			});		

			jpMontoCompra.setLayout(new GridBagLayout());
			jpMontoCompra.add(eMontoCompra, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx="+14+",fill="+java.awt.GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets( 0, 20, 10, 5 )));
			jpMontoCompra.add(montoCompra, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx="+110, GridBagConstraints.WEST, new Insets( 0, 0, 10, 0 )));
		}
		
		{		// Agregando el campo TipoMoneda
			campo = this.resources.getString("4.campo");
			eTipoMoneda.setText(resources.getString("4.label"));
			tipoMoneda.setBackground(Color.WHITE);
			tipoMoneda.setFont(new Font("Arial", Font.PLAIN, 12));
			tipoMoneda.setVisibleRowCount(tipoMonedaValores.length);
			tipoMoneda.setFixedCellWidth(130);
			tipoMoneda.setFixedCellHeight(20);
			tipoMoneda.setBorder(new LineBorder(Color.DARK_GRAY));
			tipoMoneda.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tipoMoneda.setModel(tipoMonedaModel);
			tipoMoneda.setSelectedIndex(0);
			// The currency list is shown but disabled, and focus always resets it to the first
			// entry.
			tipoMoneda.setEnabled(false);
					
			tipoMoneda.addFocusListener(new FocusListener(){
				@Override
				public void focusGained(FocusEvent e) {
					tipoMoneda.setSelectedIndex(0);
					TimerInactividadPresidents.init();
				}
				
				@Override
				public void focusLost(FocusEvent e) {
				}
				
			});

			tipoMoneda.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent e){
					TimerInactividadPresidents.init();
				}
			});

			// The first currency and product entries are written to datosPresidents up front, so
			// they hold a value even before actionOK runs.
			String[] datosMoneda =  tipoMonedaValores[0].split(",");
			datosPresidents.setTipoMoneda(datosMoneda[0].trim());
			datosMoneda = tipoMonedaValores[1].split(",");
			datosPresidents.setDescrMoneda(datosMoneda[0].trim());
			
			jpTipoMoneda.setLayout(new GridBagLayout());
			jpTipoMoneda.add(eTipoMoneda, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx="+14+",fill="+java.awt.GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets( 0, 44, 10, 5 )));
			jpTipoMoneda.add(tipoMoneda, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets( 0, 0, 10, 10 )));
		}

		{		// Agregando el campo TipoProducto
			campo = this.resources.getString("7.campo");
			eTipoProducto.setText(resources.getString("7.label"));
			tipoProducto.setBackground(Color.WHITE);
			tipoProducto.setFont(new Font("Arial", Font.PLAIN, 12));
			tipoProducto.setVisibleRowCount(tipoProductoValores.length);
			tipoProducto.setFixedCellWidth(130);
			tipoProducto.setFixedCellHeight(20);
			tipoProducto.setBorder(new LineBorder(Color.DARK_GRAY));
			tipoProducto.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tipoProducto.setModel(tipoProductoModel);
			tipoProducto.setSelectedIndex(0);
					
			tipoProducto.addFocusListener(new FocusListener(){
				@Override
				public void focusGained(FocusEvent e) {
					// Each time the list gains focus, the selection returns to the first product.
					tipoProducto.setSelectedIndex(0);
					TimerInactividadPresidents.init();
				}
				@Override
				public void focusLost(FocusEvent e) {
				}
				
			});

			tipoProducto.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent e){
					TimerInactividadPresidents.init();
				}
			});

			String[] datosProducto =  tipoProductoValores[0].split(",");
			datosPresidents.setTipoProducto(datosProducto[0].trim());
			datosProducto = tipoProductoValores[1].split(",");
			datosPresidents.setDescrProducto(datosProducto[0].trim());
			
			jpTipoProducto.setLayout(new GridBagLayout());
			jpTipoProducto.add(eTipoProducto, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx="+14+",fill="+java.awt.GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets( 0, 44, 10, 5 )));
			jpTipoProducto.add(tipoProducto, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets( 0, 0, 10, 10 )));
		}

		{ 		// Agregando el campo VTerminal 
			try {
				// With a preset vtId, the row shows vtIdSeleccionado; otherwise it shows the
				// vtIdASeleccionar combo for the user to choose from. jpVTerminal stays null when
				// the flag is off.
				if (ConfiguracionVP.getInstance().isActivada()){
					if (datosPresidents.getVtId().length() > 0){
						super.armarTVerminal();
					} else {
						super.armarTVerminalASeleccionar();
					}
					jpVTerminal = new JPanel();
					jpVTerminal.setLayout(new GridBagLayout());
					jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx="+14+",fill="+java.awt.GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets( 0, 67, 10, 5 )));
					if (datosPresidents.getVtId().length() > 0){
						jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx="+90, GridBagConstraints.WEST, new Insets( 0, 0, 10, 0 )));
					} else {
						jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx="+50, GridBagConstraints.WEST, new Insets( 0, 0, 10, 0 )));
					}
				}
			} catch (Exception e){
				this.excDialogo =  new VPosException(e.getMessage());
				// Returning here skips adding any rows to camposPanel and skips loading the preset
				// values below.
				return;
			}
		}
		
		// Agregando al Panel Campos
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250,250));
		// cantCampos is the next free grid row. It rises once per added row, so the vtId row, when
		// present, lands below the product row.
		camposPanel.add(jpCedulaRIF, UtilFormas.setGridContraints("gridx=0,gridy="+this.cantCampos, GridBagConstraints.WEST, new Insets( 3, 10, 0, 10 )));
		cantCampos++;
		camposPanel.add(jpMontoCompra, UtilFormas.setGridContraints("gridx=0,gridy="+this.cantCampos, GridBagConstraints.WEST, new Insets( 10, 10, 0, 10 )));
		cantCampos++;
		camposPanel.add(jpTipoMoneda, UtilFormas.setGridContraints("gridx=0,gridy="+this.cantCampos, GridBagConstraints.WEST, new Insets( 0, 10, 0, 10 )));
		cantCampos++;
		camposPanel.add(jpTipoProducto, UtilFormas.setGridContraints("gridx=0,gridy="+this.cantCampos, GridBagConstraints.WEST, new Insets( 0, 10, 0, 10 )));
		if (jpVTerminal != null){
			cantCampos++;
			camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy="+this.cantCampos, GridBagConstraints.WEST, new Insets( 0, 10, 0, 10 )));
		}
		
		// Preset values from datosPresidents are shown in the fields. A positive amount also makes
		// the amount field editable only when the configuration allows it, and actionOK relies on
		// that flag.
		if (datosPresidents.getCedulaIdentidad().length() > 0){
			cedulaRIF.setText(datosPresidents.getCedulaIdentidad());
		}
		if (datosPresidents.getMontoCompra() > 0){
			montoCompra.setText(Conversion.formatMontoString(datosPresidents.getMontoCompra()));
			montoCompra.setEnabled(this.configuracion.isCampoEditable());
		}
	}
	
	/**
	 * Identification values are split on ':', and the text after the first ':' goes into the
	 * InfoCombo together with the map key. Currencies and products come as two parallel comma
	 * lists.
	 */
	private void cargaValoresTablas(){   		// Carga los tipos de identificación, monedas y productos configurados
		InfoCombo info = null;
		String[] partes = null;
		for(Map.Entry<String, String> entry : configuracionPresidents.getListaTipoIdent().entrySet()) {
			// Each identification entry must contain a ':'; otherwise partes[1] throws.
			partes = entry.getValue().split(":");
		    info = new InfoCombo(partes[1], entry.getKey());
			tipoIdentificacion.addItem(info);
		}
		
        // Index 0 holds the codes and index 1 the descriptions. Only the descriptions are shown,
        // each with a leading space, and the counters record how many were added.
        tipoMonedaValores = configuracionPresidents.getListaMonedas();
		partes = tipoMonedaValores[1].split(",");
		for (int i = 0; i < partes.length; i++){
			tipoMonedaModel.addElement(" " + partes[i]);
			cantTipoMonedaValores++;
		}
	
        tipoProductoValores = configuracionPresidents.getListaProductos();
		partes = tipoProductoValores[1].split(",");
		for (int i = 0; i < partes.length; i++){
			tipoProductoModel.addElement(" " + partes[i]);
			cantTipoProductoValores++;
		}


		try {
			if (ConfiguracionVP.getInstance().isActivada()){
			}
		} catch (Exception e){
			this.excDialogo =  new VPosException(e.getMessage());
			return;
		}
	}

	/**
	 * Checks the ID field. It fails when the trimmed text is empty or shorter than the configured
	 * minsize. It clears the message panel first and shows the error text on failure.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		public FormattedTextFieldVerifier() { 
			super();	
		}

		public boolean verify(JComponent input){
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField)input;
			String text = ftf.getText(); 
			text = text.trim();
			// The field name must have an entry in parmValidacion, which construirPanelCampos
			// creates for cedulaRIF.
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			javax.swing.JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe){
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					// A digit mask refuses a value shorter than the mask (a valid short ID), so a
					// parse error alone does not fail the check.
					return retorno;
				}
			}
			// For the example "6,10", a 4-digit text fails with the length message, a 6-digit text
			// passes, and an empty text fails with the empty-field message.
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);
			if (text.length() == 0){
				mensajeError = "El campo no puede ser vacío.";
				retorno = false;
			} else if (text.length() < minsize){
				if (minsize == 1){
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				} else {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				}
				retorno = false;
			}
			if (retorno){
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			ftf.setBackground(Color.WHITE);
			return retorno;
		}
		
		/**
		 * Because this returns the verify result, focus cannot leave the field while the check
		 * fails.
		 */
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
		
	}

	/**
	 * Checks that a combo's selected value is not blank, whether the item is a plain String or an
	 * InfoCombo.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {
		
		public FormattedComboFieldVerifier() { 
			super();	
		}

		public boolean verify(JComponent input){
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			String valor = "";
			AppJComboBox ftf = (AppJComboBox)input;
			// A null selection is not a String, so it takes the InfoCombo branch.
			if (ftf.getSelectedItem() instanceof String) {
				valor = (String)ftf.getSelectedItem();
			} else {
				valor = ((InfoCombo)ftf.getSelectedItem()).getValor();
			}
			if (valor.trim().length() == 0){
				mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				retorno = false;
			} 

			switch (ftf.getName()){
			case "tipoMoneda":
				if (valor.trim().length() == -1){
					mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
					retorno = false;
				}
				break;
			default: 
				break;
			}
			
			if (retorno){
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}

	/**
	 * Checks the amount field, and fails only when the current formatter rejects the trimmed text.
	 * With no formatter, it always passes.
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {
		public FormattedMonedaFieldVerifier() {
			super();
		}
		
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField)input;
			String text = ftf.getText(); 
			text = text.trim();
			javax.swing.JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false;
				}
			}
			if (retorno){
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			// Every verifier ends by painting the field white, which undoes the cyan set by
			// actionOK.
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}
}
