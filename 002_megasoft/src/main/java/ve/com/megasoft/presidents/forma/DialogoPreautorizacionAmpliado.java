/*
 * Builds and runs a Swing dialog that collects the data for a preauthorization: identification
 * type and number, purchase amount, currency, product and, when enabled, a virtual terminal. The
 * constructor loads the resource bundle and configuration, fills the list and combo models, loads
 * the per-field help images, builds the field rows, lays out the panels, starts the inactivity
 * timer and shows the dialog. Each field's listeners show that field's help image and restart the
 * timer, and they can open an on-screen keypad that cancels the dialog if it closes by inactivity.
 * actionOK validates the fields and copies the selections into the shared datosPresidents object.
 * Setup errors are stored in excDialogo and are not thrown.
 */
package ve.com.megasoft.presidents.forma;

import java.awt.BorderLayout;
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
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.listener.ProcesoTeclado;
import ve.com.megasoft.presidents.forma.listener.ProcesoTecladoMonto;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.KeyboardEventHandler;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Most fields used here (panels, combos, lists, models, resources, datosPresidents, excDialogo,
 * cantCampos) are not declared in this class, so they come from AbstractDialogoBase or its
 * supertypes.
 */
public class DialogoPreautorizacionAmpliado extends AbstractDialogoBase {
	
	private static final Logger	log = LogManager.getLogger(DialogoPreautorizacionAmpliado.class);

	
	private static final long serialVersionUID = -4310676302455897355L;

	/**
	 * The order of steps matters: resources and configuracionPresidents must be set before
	 * cargaValoresTablas, cargaImagenesAyuda and construirPanelCampos read them.
	 * cargaValoresTablas must run before construirPanelCampos, because the currency and product
	 * rows split tipoMonedaValores and tipoProductoValores.
	 */
	public DialogoPreautorizacionAmpliado(JFrame _parent, ConfiguracionVU _configuracion, DatosPresidents _datosPresidents, Map<String, CamposEspeciales> _valoresEspecialesDialogo)
	{
		super(_parent, _configuracion, _datosPresidents, _valoresEspecialesDialogo);
		
		log.info("constructor");
		
		// A failed bundle or configuration load is recorded in excDialogo and construction goes
		// on, so a caller has to check that field to learn of the failure.
		try {
			configuracionPresidents = ConfiguracionPresidents.getInstance();
			String resourceFile = "ve.com.megasoft.presidents.resources.bundles.CompraPresidents";
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		try {
			// cargaValoresTablas fills the identification combo and the currency and product
			// models. cargaImagenesAyuda builds the map from field name to help image that every
			// focus and click listener reads.
			cargaValoresTablas();
			cargaImagenesAyuda();
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		// The help panel has a fixed 267x410 preferred size and sits in the second column beside
		// the fields.
		ayudaPanel.setPreferredSize(new Dimension(267, 410));
		ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		construirPanelCampos();
		
		// Both buttons pass their event to the same windowAction handler, which is left to tell
		// Continuar from Cancelar.
		construirPanelBotones("Continuar", "Cancelar");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent _event) {
				windowAction(_event);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent _event) {
				windowAction(_event);
			}
		});
		// The title stays empty when the window.title key cannot be read.
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception e1) {
			// Ignora error de bundle
		}
	
		// The grid has three rows. Row 0 holds the messages spanning two columns, row 1 holds the
		// fields in column 0 and the help panel in column 1, and row 2 holds the buttons spanning
		// both columns. The buttons use a literal gridy=2, which matches pos after its second
		// increment.
		jContentPane.setLayout(new GridBagLayout());
		// Agrega panel de mensajes
		int pos = 0;
		jContentPane.add(mensajesPanel,
							UtilFormas.setGridContraints("gridx=0," +
												"gridy=" + pos + "," +
												"gridwidth=2," +
												"fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		// Agrega panel de campos
		pos++;
		jContentPane.add(camposPanel,
							UtilFormas.setGridContraints("gridx=0," +
												"gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		
		// Agrega panel de imagenes de ayuda
		jContentPane.add( ayudaPanel,
				UtilFormas.setGridContraints("gridx=1," +
									"gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		
		// Agrega panel de botones
		pos++;
		jContentPane.add(botonesPanel,
							UtilFormas.setGridContraints("gridx=0," +
												"gridy=2," +
												"gridwidth=2," +
												"fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
		
		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		// pack runs after every panel is added, so the window is sized from their preferred sizes,
		// including the fixed help panel.
		pack();
		
		FocusHack fh = new FocusHack(this);
		fh.start();
		
		// The dialog is placed at the parent's top-left corner and is kept above other windows.
		setLocation(_parent.getLocation().x, _parent.getLocation().y);
		setAlwaysOnTop(true);
		
		// The inactivity timer is started once here, after the listeners that restart it with
		// init() or stop it with cancel() are in place.
		TimerInactividadPresidents.start(this);
		TimerInactividadPresidents.init();
	
		// setVisible is the last step, so the dialog appears with all rows, listeners and the
		// timer already set up.
		setVisible(true);
	
	}
	
	/**
	 * Returns false and leaves the dialog open with focus on a failing field painted cyan, or
	 * returns true once datosPresidents holds the identification, amount, currency, product and,
	 * if applicable, vtId. The inactivity timer is cancelled on entry, including on the paths that
	 * return false.
	 */
	protected boolean actionOK() {
	
		TimerInactividadPresidents.cancel();
		
		// The value comes from the selected InfoCombo, which cargaValoresTablas built from an
		// entry of the identification-type map.
		InfoCombo info = (InfoCombo) tipoIdentificacion.getSelectedItem();
		datosPresidents.setTipoIdentificacion(info.getValor());
		
		// The trimmed text is stored first. The verifier runs only when that text is empty, so a
		// non-empty number is accepted here without the minimum-length check.
		datosPresidents.setCedulaIdentidad(cedulaRIF.getText().trim());
		if(datosPresidents.getCedulaIdentidad().length() == 0){
			if (cedulaRIF.getInputVerifier() != null) {
				if (!cedulaRIF.getInputVerifier().verify(cedulaRIF)) {
					cedulaRIF.setBackground(Color.CYAN);
					cedulaRIF.requestFocusInWindow();
					return false;
				}
				datosPresidents.setCedulaIdentidad(cedulaRIF.getText().trim());
			}
		}
		
		// The field is read while the stored amount is 0.00 or the field is editable. An amount
		// loaded earlier is kept as is when the field is not editable.
		if(datosPresidents.getMontoCompra() == 0.00 || montoCompra.isEnabled())
		{
			if (montoCompra.getInputVerifier() != null) {
				if (!montoCompra.getInputVerifier().verify(montoCompra)) {
					montoCompra.setBackground(Color.CYAN);
					montoCompra.requestFocusInWindow();
					return false;
				}
				datosPresidents.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
			}
		}
		
		// Tipo Moneda
		int indiceTipoMoneda = tipoMoneda.getSelectedIndex();
		String[] datosTipoMoneda = tipoMonedaValores[0].split(",");
		datosPresidents.setTipoMoneda(datosTipoMoneda[indiceTipoMoneda].trim());
		
		datosTipoMoneda = tipoMonedaValores[1].split(",");
		datosPresidents.setDescrMoneda(datosTipoMoneda[indiceTipoMoneda].trim());
		
		// Tipo Producto
		
		int indiceTipoProducto = tipoProducto.getSelectedIndex();
		String[] datosTipoProducto = tipoProductoValores[0].split(",");
		datosPresidents.setTipoProducto(datosTipoProducto[indiceTipoProducto].trim());
		
		datosTipoProducto = tipoProductoValores[1].split(",");
		datosPresidents.setDescrProducto(datosTipoProducto[indiceTipoProducto].trim());
			
		// Caso de que el afiliado tenga opcion de seleccionar VTERMINAL
		if( sistConfiguracion.isActivada() )
		{
			if(datosPresidents.getVtId().length() == 0 )
			{
				InfoCombo infoVTId = (InfoCombo)vtIdASeleccionar.getSelectedItem();
				datosPresidents.setVtId(infoVTId.getValor());
			}
		}
		
		return true;
	}
	
	/**
	 * Builds one sub-panel per row: identification, amount, currency, product and an optional
	 * virtual terminal. The rows are stacked in camposPanel with cantCampos as the row counter.
	 * This method also seeds datosPresidents with the first currency and product and pre-fills
	 * values entered before.
	 */
	private void construirPanelCampos() {
		
		modelo.getBorder();
		
		Font fo = ThemeMetal.userFont;
		FontMetrics metrics = modelo.getFontMetrics(fo);
		int height = metrics.getAscent() + 15;
		
		// Tipo Identificacion
		eCedulaRIF.setText(resources.getString("2.label"));
		campo = resources.getString("1.campo");
		tipoIdentificacion.setName(campo);
		tipoIdentificacion.setFont(fo);
		
		reconfigurarCombo(tipoIdentificacion);
		tipoIdentificacion.setBackground(Color.white);
		
	 	// JComboBox fires itemStateChanged for both the deselected and the selected item, so this
	 	// writes the identification type twice per change and ends with the new selection.
	 	tipoIdentificacion.addItemListener(new ItemListener(){
	 		
	 		public void itemStateChanged(ItemEvent e) 
			{
				ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
				
				InfoCombo info = (InfoCombo) tipoIdentificacion.getSelectedItem();
				datosPresidents.setTipoIdentificacion(info.getValor());

				TimerInactividadPresidents.init();
				
			} });
		
		
		tipoIdentificacion.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) 
			{ 
				TimerInactividadPresidents.init(); //Reinicia el temporizador
			} });	


		tipoIdentificacion.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent e) 
            {
            	ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
				
				InfoCombo info = (InfoCombo) tipoIdentificacion.getSelectedItem();
				datosPresidents.setTipoIdentificacion(info.getValor());

            	TimerInactividadPresidents.init();
            }
        });
		
		tipoIdentificacion.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) 
			{
				ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
			}
			public void focusLost(FocusEvent evt) {
			} });
		
		
		// parmValidacion stores "minsize,size" under the field name for FormattedTextFieldVerifier
		// to split. For example, minsize 6 and size 10 give "6,10". A non-numeric "2.size" makes
		// parseInt throw here, outside any try.
		campo = resources.getString("2.campo");
		sizeCampo = Integer.parseInt( resources.getString("2.size") );
		parmValidacion.put(campo, resources.getString("2.minsize") + "," + resources.getString("2.size"));
		cedulaRIF.setName(campo);
		cedulaRIF.setFont(fo);
		cedulaRIF.setHorizontalAlignment(SwingConstants.LEFT);
		reconfigurarCampoTexto(cedulaRIF, "texto", 8);
		// The mask kept in mascaraCedulaRIF is passed to the on-screen keypad below so that it
		// uses the same format as the field.
		mascaraCedulaRIF = armarMascaraEnteros(cedulaRIF, sizeCampo);
		cedulaRIF.setInputVerifier(new FormattedTextFieldVerifier());
		
		// Enter opens the keypad only when it is configured and KeyboardEventHandler.isOnTime
		// allows it. The panel timer is stopped while the keypad is in use. The code treats the
		// return of getInstance as the keypad having closed: on inactivity it cancels the whole
		// dialog, otherwise it restarts the panel timer.
		cedulaRIF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent _event) {
				ayudaPanel.setIcon(imagenes.get(cedulaRIF.getName()));
				if( ConfiguracionVU.isTecladoVirtual() )
				{
					// Chequea que no halla presionado OK o Cancelar cuando se activa el teclado
					if(KeyboardEventHandler.isOnTime(configuracion))
					{
						// Si logra entrar, es porque no presionó OK o Cancelar
						TimerInactividadPresidents.cancel(); // Detiene el temporizador de inactividad de pánel
						tvTeclado = TecladoVirtual.getInstance (parent, configuracion, resources.getString("2.label"), 2, cedulaRIF, mascaraCedulaRIF);
						if( TimerInactividadPresidents.isIndTimeInactividad() )
						{
							TimerInactividadPresidents.cancelTV(); // El TV se cierra por inactividad
							windowAction("cmd.cancel");
						}
						else
						{
							TimerInactividadPresidents.init(); // El TV se cierra por OK o Cancel
							TimerInactividadPresidents.cancelTV(); // Se detiene el temporizador del teclado virtual
						}
					}
				}
			} });
		
		// Only mouseClicked acts, and it repeats the Enter flow above. Any change to the keypad
		// handling must be made in both listeners here and in the two listeners of montoCompra.
		cedulaRIF.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent _event) {
				ayudaPanel.setIcon(imagenes.get(cedulaRIF.getName()));
				if( ConfiguracionVU.isTecladoVirtual() )
				{
					// Chequea que no halla presionado OK o Cancelar cuando se activa el teclado
					if(KeyboardEventHandler.isOnTime(configuracion))
					{
						// Si logra entrar, es porque no presionó OK o Cancelar
						TimerInactividadPresidents.cancel(); // Detiene el temporizador de inactividad de pánel
						tvTeclado = TecladoVirtual.getInstance (parent, configuracion, resources.getString("2.label"), 2, cedulaRIF, mascaraCedulaRIF);
						if( TimerInactividadPresidents.isIndTimeInactividad() )
						{
							TimerInactividadPresidents.cancelTV(); // El TV se cierra por inactividad
							windowAction("cmd.cancel");
						}
						else
						{
							TimerInactividadPresidents.init(); // El TV se cierra por OK o Cancel
							TimerInactividadPresidents.cancelTV(); // Se detiene el temporizador del teclado virtual
						}
					}
				}
			}

			@Override
			public void mousePressed(MouseEvent _event) {
			}

			@Override
			public void mouseReleased(MouseEvent _event) {				
			}

			@Override
			public void mouseEntered(MouseEvent _event) {				
			}

			@Override
			public void mouseExited(MouseEvent _event) {				
			} });
		cedulaRIF.addKeyListener(new ProcesoTeclado(cedulaRIF));
		cedulaRIF.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {
				ayudaPanel.setIcon(imagenes.get(cedulaRIF.getName()));
			}
			public void focusLost(FocusEvent evt) {
			} 
			});
			
		jpCedulaRIF.setLayout(new GridBagLayout());
		
		jpCedulaRIF.add(eCedulaRIF,
				UtilFormas.setGridContraints(
						"ipadx=" + 14 + "," + 
						"gridx=0," + 
						"gridy=" + 0 + "," + 
						"fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,  new Insets(0, 34, 10, 4)));
		
		jpCedulaRIF.add(cedulaRIF,
				UtilFormas.setGridContraints(
						"ipadx=85,gridx=1," + 
						"gridy=" + 0 + "," +  
						"fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,  new Insets(0, 0, 10, 0)));
			
		///////////////////////////////////////////////////////////////////////////////
		
		// Reconfigura combo
		jpCedulaRIF.setLayout(new GridBagLayout());
		
		// A new GridBagLayout drops the constraints set above, and adding a component that is
		// already a child first removes it. The row therefore ends as label in column 0,
		// identification combo in column 1 and number in column 2 with ipadx 70.
		jpCedulaRIF.add(eCedulaRIF,
				UtilFormas.setGridContraints(
						"gridx=0," + 
						"gridy=" + 0 + "," + 
						"ipadx=" + 14 + "," +
						"fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,  new Insets(0, 30, 10, 5)));
		jpCedulaRIF.add(tipoIdentificacion,
				UtilFormas.setGridContraints(
						"gridx=1," + 
						"gridy=" + 0 + "," +  
						"fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,  new Insets(0, 0, 10, 0)));
		
		jpCedulaRIF.add(cedulaRIF,
				UtilFormas.setGridContraints(
						"gridx=2," + 
						"gridy=" + 0 + "," +  
						"ipadx=70", GridBagConstraints.WEST,  new Insets(0, 10, 10, 0)));
				
		///////////////////////////////////////////////////////////////////////////////
		//Monto de la Compra
				
				campo = resources.getString("3.campo");
				eMontoCompra.setText(resources.getString("3.label"));
				montoCompra.setName(campo);
				montoCompra.setFont(fo);
				montoCompra.setHorizontalAlignment(SwingConstants.LEFT);
				// The amount field is set up as a "moneda" field and masked by armarMascaraMonto,
				// and its verifier only checks that the formatter can parse the text.
				reconfigurarCampoTexto(montoCompra, "moneda", 9);
				armarMascaraMonto();
				montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
									
				montoCompra.addKeyListener(new KeyAdapter() { 
					public void keyPressed(KeyEvent e) { 
						TimerInactividadPresidents.init(); //Reinicia el temporizador
					}
					
					// Any character other than a digit or a comma is consumed, so typing '.' or a
					// letter has no effect while '5' or ',' passes. The event, consumed or not, is
					// then handed to a new ProcesoTecladoMonto for each keystroke.
					public void keyTyped(KeyEvent e) {
						char caracter = e.getKeyChar();
						if (( caracter < '0' || caracter > '9') && caracter != ',')
							e.consume();

						ProcesoTecladoMonto proceso = new ProcesoTecladoMonto(montoCompra);
						proceso.keyPressed(e);
						
					}
					
				});
				
				montoCompra.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent _event) {
						ayudaPanel.setIcon(imagenes.get(montoCompra.getName()));
								if( ConfiguracionVU.isTecladoVirtual() )
								{
									// Chequea que no halla presionado OK o Cancelar cuando se activa el teclado
									if(KeyboardEventHandler.isOnTime(configuracion))
									{
										// Si logra entrar, es porque no presionó OK o Cancelar
										TimerInactividadPresidents.cancel(); // Detiene el temporizador de inactividad de pánel
										// The amount keypad is a TecladoMoneda bound to
										// montoCompra. It follows the same timer and
										// cancel-on-inactivity rules as the identification keypad.
										tvTecladoM = TecladoMoneda.getInstance (parent, configuracion, resources.getString("3.label"), montoCompra);
										if( TimerInactividadPresidents.isIndTimeInactividad() )
										{
											TimerInactividadPresidents.cancelTV(); // El TV se cierra por inactividad
											windowAction("cmd.cancel");
										}
										else
										{
											TimerInactividadPresidents.init(); // El TV se cierra por OK o Cancel
											TimerInactividadPresidents.cancelTV(); // Se detiene el temporizador del teclado virtual
										}
									}
								}
					} });
				
										
				montoCompra.addMouseListener(new MouseListener() {
					public void mouseClicked(MouseEvent _event) {
						ayudaPanel.setIcon(imagenes.get(montoCompra.getName()));
						if( ConfiguracionVU.isTecladoVirtual() )
						{
							// Chequea que no halla presionado OK o Cancelar cuando se activa el teclado
							if(KeyboardEventHandler.isOnTime(configuracion))
							{
								// Si logra entrar, es porque no presionó OK o Cancelar
								TimerInactividadPresidents.cancel(); // Detiene el temporizador de inactividad de pánel
								tvTecladoM = TecladoMoneda.getInstance (parent, configuracion, resources.getString("3.label"), montoCompra);
								if( TimerInactividadPresidents.isIndTimeInactividad() )
								{
									TimerInactividadPresidents.cancelTV(); // El TV se cierra por inactividad
									windowAction("cmd.cancel");
								}
								else
								{
									TimerInactividadPresidents.init(); // El TV se cierra por OK o Cancel
									TimerInactividadPresidents.cancelTV(); // Se detiene el temporizador del teclado virtual
								}
							}
						}
					}

					public void mousePressed(MouseEvent _event) {

					}

					public void mouseReleased(MouseEvent _event) {
					}

					public void mouseEntered(MouseEvent _event) {
					}

					public void mouseExited(MouseEvent _event) {
					} 
					});
					
				// On focus the field switches to the provisional mask and on blur back to the
				// final mask. The text is saved and written back each time, because changing the
				// mask can alter what the field shows.
				montoCompra.addFocusListener(new FocusListener() {
			 		public void focusGained(FocusEvent e) 
					{	
			 			ayudaPanel.setIcon(imagenes.get(montoCompra.getName()));
			 			
			 			String texto = montoCompra.getText();
			 			armarMascaraMontoProvisional();
			 			montoCompra.setText(texto);			 			
					}
					public void focusLost(FocusEvent e) 
					{ 
						
						if(montoCompra.getText().length() != 0)
						{
							String texto = montoCompra.getText();
							armarMascaraMonto();
							montoCompra.setText(texto);
							
							// If reapplying the final mask leaves the field empty, the text is set
							// to "1". This step is reached only when the field had text before
							// blur.
							if(montoCompra.getText().length() == 0){
								montoCompra.setText("1");
							}
							
						}
					}
				});
				
				jpMontoCompra.setLayout(new GridBagLayout());
				
				jpMontoCompra.add(eMontoCompra,
						UtilFormas.setGridContraints(
								"gridx=0," + 
								"gridy=" + 0 + "," + 
								"ipadx=" + 14 + "," +
								"fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 20, 10, 5)));
			
				jpMontoCompra.add(montoCompra,
						UtilFormas.setGridContraints(
								"gridx=1," + 
								"gridy=" + 0 + ","  +
								"ipadx=110", GridBagConstraints.WEST,  new Insets(0, 0, 10, 0)));
		
		///////////////////////////////////////////////
		
		// Tipo de Moneda
		campo = resources.getString("4.campo");
		eTipoMoneda.setText(resources.getString("4.label"));
				
		tipoMoneda.setBackground(Color.WHITE);
		tipoMoneda.setFont(new java.awt.Font("Arial", 0, 12));
		// The currency list's row count, cell size and single-selection mode fix its on-screen
		// shape. Its model was filled by cargaValoresTablas.
		tipoMoneda.setVisibleRowCount(tipoMonedaValores.length);
		tipoMoneda.setFixedCellWidth(130);
		tipoMoneda.setFixedCellHeight(20);
		tipoMoneda.setBorder(new LineBorder(Color.DARK_GRAY));
		tipoMoneda.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tipoMoneda.setModel(tipoMonedaModel);
		tipoMoneda.setSelectedIndex(0);
		
		// The currency list is disabled, so the user cannot change the first entry selected just
		// above. The focus listener also moves the selection back to index 0.
		tipoMoneda.setEnabled(false);
		
		tipoMoneda.addFocusListener(new FocusListener() 
		{
			public void focusGained(FocusEvent e) 
			{
				tipoMoneda.setSelectedIndex(0);
				
				TimerInactividadPresidents.init(); 
			
			}
			public void focusLost(FocusEvent e) 
			{ } 
		});
		
		tipoMoneda.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) 
			{ 
				TimerInactividadPresidents.init(); //Reinicia el temporizador
			
			} });
		
		
		// datosPresidents gets the first currency code and description right away, so it holds a
		// default even before actionOK runs.
		String[] datosMoneda = tipoMonedaValores[0].split(",");
		datosPresidents.setTipoMoneda(datosMoneda[0].trim());
		
		datosMoneda = tipoMonedaValores[1].split(",");
		datosPresidents.setDescrMoneda(datosMoneda[0].trim());
		
		jpTipoMoneda.setLayout(new GridBagLayout());
		
		jpTipoMoneda.add(eTipoMoneda,
				UtilFormas.setGridContraints(
						"gridx=0," + 
						"gridy=" + 0 + "," + 
						"ipadx=" + 14 + "," + 
						"fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 44, 10, 5)));
		
		jpTipoMoneda.add(tipoMoneda,
							UtilFormas.setGridContraints(
												"gridx=1," + "gridy=" + 0, GridBagConstraints.WEST, new Insets(0, 0, 10, 10)));
		
		///////////////////////////////////////////////
		
		// Tipo de Producto
		campo = resources.getString("7.campo");
		eTipoProducto.setText(resources.getString("7.label"));
				
		tipoProducto.setBackground(Color.WHITE);
		tipoProducto.setFont(new java.awt.Font("Arial", 0, 12));
		tipoProducto.setVisibleRowCount(tipoProductoValores.length);
		tipoProducto.setFixedCellWidth(130);
		tipoProducto.setFixedCellHeight(20);
		tipoProducto.setBorder(new LineBorder(Color.DARK_GRAY));
		tipoProducto.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tipoProducto.setModel(tipoProductoModel);
		tipoProducto.setSelectedIndex(0);
		
		// Each time the product list gains focus, its selection is moved back to the first entry
		// and the inactivity timer restarts.
		tipoProducto.addFocusListener(new FocusListener() 
		{
			public void focusGained(FocusEvent e) 
			{
				tipoProducto.setSelectedIndex(0);
				
				TimerInactividadPresidents.init(); 
			
			}
			public void focusLost(FocusEvent e) 
			{ } 
		});

		tipoProducto.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) 
			{ 
				TimerInactividadPresidents.init(); //Reinicia el temporizador
			} });
		
		// As with currency, the first product code and description are stored as the default until
		// actionOK reads the final selection.
		String[] datosProducto = tipoProductoValores[0].split(",");
		datosPresidents.setTipoProducto(datosProducto[0].trim());	
		
		datosProducto = tipoProductoValores[1].split(",");
		datosPresidents.setDescrProducto(datosProducto[0].trim());
		
		jpTipoProducto.setLayout(new GridBagLayout());
		
		jpTipoProducto.add(eTipoProducto,
				UtilFormas.setGridContraints(
						"gridx=0," + 
						"gridy=" + 0 + "," + 
						"ipadx=" + 14 + "," + 
						"fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 44, 10, 5)));
		
		jpTipoProducto.add(tipoProducto,
							UtilFormas.setGridContraints(
												"gridx=1," + "gridy=" + 0, GridBagConstraints.WEST, new Insets(0, 0, 10, 10)));
		
		// When the virtual-terminal configuration is active, a known vtId is shown as a fixed
		// value. Otherwise a selector is built with a default entry. An exception here is recorded
		// and the method returns before any row is added to camposPanel.
		try {

			if( ConfiguracionVP.getInstance().isActivada())
			{			
				// Vterminal, en el caso de que el afiliado tenga definidas varias vterminal 
				if(datosPresidents.getVtId().length() > 0)
				{
					super.armarTVerminal();
				}
				else //Lo seleccionará de una lista armada a su conveniencia
				{
					super.armarTVerminalASeleccionar();
					// Coloca el vtid por defecto
					reconfigurarCombo(vtIdASeleccionar);
				}
				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
						
				jpVTerminal.add(eVTerminal,
						UtilFormas.setGridContraints(
									"gridx=0," +
									"gridy=" + 0 + "," +  
									"ipadx=" + 14 + "," + 
									"fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 67, 10, 5)));
		
				if(datosPresidents.getVtId().length() > 0)
				{
					jpVTerminal.add(vtIdSeleccionado,
							UtilFormas.setGridContraints(
									"gridx=1," + 
									"gridy=" + 0 + "," +   
									"ipadx=90", GridBagConstraints.WEST,  new Insets(0, 0, 10, 0)));
				}
				else{
				
					jpVTerminal.add(vtIdASeleccionar,
						UtilFormas.setGridContraints(
									"gridx=1," + 
									"gridy=" + 0 + "," +   
									"ipadx=50", GridBagConstraints.WEST,  new Insets(0, 0, 10, 0)));
				}
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}	
		
		// Rows are placed at consecutive gridy values taken from cantCampos. The terminal row
		// takes one more step only when jpVTerminal was built.
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));	
		camposPanel.setSize(new Dimension(250, 250));
		
		camposPanel.add(jpCedulaRIF,
				UtilFormas.setGridContraints(
						"gridx=0," + 
						"gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3, 10, 0, 10)));
		cantCampos++;
		
		camposPanel.add(jpMontoCompra,
				UtilFormas.setGridContraints(
						"gridx=0," + 
						"gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(10, 10, 0, 10)));
		cantCampos++;
		
		camposPanel.add(jpTipoMoneda,
				UtilFormas.setGridContraints(
						"gridx=0," + 
						"gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(0, 10, 0, 10)));
		cantCampos++;
		
		camposPanel.add(jpTipoProducto,
				UtilFormas.setGridContraints(
							"gridx=0," + 
							"gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(0, 10, 0, 10)));
		
		if (jpVTerminal != null)
		{
			cantCampos++;
			camposPanel.add(jpVTerminal,
					UtilFormas.setGridContraints(
								"gridx=0," + 
								"gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(0, 10, 0, 10)));
		}
		
	
		//Si usuario anterior Lleno los Campos los tendra por default
		if(datosPresidents.getCedulaIdentidad().length() > 0)
		{
			cedulaRIF.setText(datosPresidents.getCedulaIdentidad());
		}
		
		// A positive stored amount is shown formatted. With 0.00 the field stays empty and
		// enabled, and actionOK reads it on confirmation.
		if (datosPresidents.getMontoCompra()>0.00)
		{
			
			montoCompra.setText(Conversion.formatMontoString(datosPresidents.getMontoCompra()));
			
			// actionOK reads the field again only when it is left editable here.
			montoCompra.setEnabled(configuracion.isCampoEditable());
		}

	}

	/**
	 * Each identification-type entry value is split on ':' and its part at index 1 is paired with
	 * the map key in an InfoCombo. For example, "A:B" gives "B". Combo order follows the map's
	 * iteration order, and a value with no ':' makes partes[1] throw.
	 */
	@SuppressWarnings("unchecked")
	private void cargaValoresTablas()
	{					
		InfoCombo info = null;
		String[] partes = null;
		
		// Tipos de Identificacion
		for (Map.Entry<String, String> entry : configuracionPresidents.getListaTipoIdent().entrySet())
		{
			partes = entry.getValue().split(":");
			info = new InfoCombo(partes[1], entry.getKey());
			tipoIdentificacion.addItem(info);
		} 
		
		// Tipos de Monedas
		tipoMonedaValores = configuracionPresidents.getListaMonedas();
		
		// The list models show the descriptions from row [1], each with a leading space. actionOK
		// maps by index into the raw strings and does not read the model text.
		partes = tipoMonedaValores[1].split(",");
		for (int i = 0; i < partes.length; i++) {
			tipoMonedaModel.addElement(" " + partes[i]);
			cantTipoMonedaValores++;
		}
		
		// Tipos de Productos
		tipoProductoValores = configuracionPresidents.getListaProductos();
		
		partes = tipoProductoValores[1].split(",");
		for (int i = 0; i < partes.length; i++) {
			tipoProductoModel.addElement(" " + partes[i]);
			cantTipoProductoValores++;
		}
		
		try {
			if( ConfiguracionVP.getInstance().isActivada() )
			{
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}
	}
	
	/**
	 * Registers every field name from "1.campo" to "N.campo", where N is window.campos, plus
	 * "vterminalSeleccionado", each with a null image. It then replaces the null with an ImageIcon
	 * for each configured "name,path" entry whose name is registered. Names not registered are
	 * ignored. A field left at null passes null to ayudaPanel.setIcon.
	 */
	private void cargaImagenesAyuda() {
		String campo = "";
		int i=0;
	// Crea las imagenes en blanco
		int maxRef = Integer.parseInt(resources.getString("window.campos"));
		for (i=0; i<maxRef; i++) {
			try {
				campo = resources.getString((i+1) + ".campo");
				imagenes.put(campo, null);
			} catch (Exception e) {
				excDialogo = new VPosException(e.getMessage());
			}
		}
		
		campo = "vterminalSeleccionado";
		imagenes.put(campo, null);
		
		// Asigna las imagenes reales, leidas desde archivo de configuracion
		int cantCampos = new Integer(configuracion.getVposAmpliado().getString("camposAsistente", "cantCampos", "0")).intValue();
		for (i=0; i<cantCampos; i++) {
			try {
				campo = configuracion.getVposAmpliado().getString("camposAsistente", "campo" + String.valueOf(i + 1), "0");
			} catch (Exception e) {
				log.error("pos " + i);
				continue;
			}
			String[] tokens = campo.split(",");
			if(imagenes.containsKey(tokens[0]))
			{	
				ImageIcon imagenAux = new ImageIcon(tokens[1]);
				imagenes.put(tokens[0], imagenAux);
			}
		}	
		log.error("fin");
	}
	
	/**
	 * Validates a formatted text field against the "minsize,size" entry that parmValidacion holds
	 * under the field's name. The field must therefore be registered there. Because
	 * shouldYieldFocus returns the same result, focus cannot leave the field while verify returns
	 * false.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier 
	{
		
		public boolean verify(JComponent input) 
		{
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField)input;
			String text = ftf.getText();
			text = text.trim();
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");

			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) 
			{
				try 
				{
					formatter.stringToValue(text);
				}
				catch (java.text.ParseException pe)
				{
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					return retorno;
				}
			}
			
			// minsize and size are shared fields, overwritten on every call.
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);

			// Empty text reports the empty-field message, and text shorter than minsize reports
			// the length message. For example, with "6,10", "1234" fails and "123456" passes.
			if (text.length() == 0) {
				mensajeError = "El campo no puede ser vacío.";
				retorno = false;
			} else if (text.length() < minsize) {
				if (minsize == 1) {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				} else {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				}
				retorno = false;
			}

			if(retorno) {
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			// The background is reset to white, which undoes the cyan that actionOK sets on a
			// failed field.
			ftf.setBackground(Color.WHITE);
			return retorno;
		}
		
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}
	
	/**
	 * Validates a combo whose selection may be a typed String or an InfoCombo, and reads the value
	 * of either. A blank value fails with the not-in-list message.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier 
	{
		
		public boolean verify(JComponent input) 
		{
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			String valor = "";
			
			@SuppressWarnings({ "rawtypes", "unchecked" })
			AppJComboBox<InfoCombo> ftf = (AppJComboBox)input;
			if (ftf.getSelectedItem() instanceof String) 
			{
				valor = (String)ftf.getSelectedItem();
			} 
			else 
			{
				valor = ((InfoCombo)ftf.getSelectedItem()).getValor();
			}
			
			if ((valor.trim()).length() == 0) 
			{
				mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				retorno = false;
			}
			switch (ftf.getName()) 
			{
				case "tipoMoneda":
					if ((valor.trim()).length() == -1) 
					{
						mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
						retorno = false;
					}
					break;
			}
				
			if(retorno) 
			{
				mensajesPanel.deleteNotificacion();
			} 
			else 
			{
				mensajesPanel.setNotificacion(mensajeError);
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
	 * Checks only that the amount field's formatter can parse the trimmed text. A parse failure
	 * shows the enter-amount message and returns false, and a field with no formatter always
	 * passes. shouldYieldFocus returns the same result, so focus stays on an amount that fails to
	 * parse.
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier 
	{
		
		public boolean verify(JComponent input) 
		{
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField)input;
			String text = ftf.getText();
			text = text.trim();

			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();

			if (formatter != null) 
			{
				try 
				{
					formatter.stringToValue(text);
				}
				catch (java.text.ParseException pe)
				{
					mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false;
				}
			}

			if(retorno) {
				mensajesPanel.deleteNotificacion();
			} 
			else 
			{
				mensajesPanel.setNotificacion(mensajeError);
			}
			ftf.setBackground(Color.WHITE);
				
			return retorno;
		}
		
		public boolean shouldYieldFocus(JComponent input) 
		{
			return verify(input);
		}
	}

}
