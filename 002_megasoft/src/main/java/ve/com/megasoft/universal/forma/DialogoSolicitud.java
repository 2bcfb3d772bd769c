/*
 * Builds and runs a modal Swing form that collects transaction data from resource bundles and
 * writes the entered values back into the caller's data array. The constructor keeps a fixed
 * order: the base constructor, window customization, an optional data-timeout reminder, the close
 * handler, then recuperarRecursos, then mostrarDialogo, and only if that allows it,
 * initComponentes and setVisible. initComponentes lays out the referential bundle's fields first,
 * then the transaction bundle's own fields, with the donation field inserted at its configured
 * index in camposForma. actionOK walks camposForma, reads each widget's value, checks visible
 * enabled fields with their input verifiers, and stores the results in datosExternos,
 * parametrosAdicionales or DatosDonacion.
 */
package ve.com.megasoft.universal.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.CustomizeWindows;
import ve.com.megasoft.util.FocusHack;

public class DialogoSolicitud extends DialogoSolicitudBase {
	static final public Logger log =
    	LogManager.getLogger(DialogoSolicitud.class);

	private static final long serialVersionUID = 1L;
	
	/**
	 * true si se trata de una transaccion EMV
	 */
	private boolean emv;
	
	/**
	 * Set up in the constructor and used again in initComponentes for the background image, bounds
	 * and full customization checks, and as the source of the validation color.
	 */
	private CustomizeWindows customizeWindows = null;

	/**
	 * Color de fondo de campos con error de validacion
	 */
	private Color colorFondoValidacion = null;

	public DialogoSolicitud(JFrame parent, boolean modal, String resourceFile, Map validacion, String[] datos, ConfiguracionVU configuracion, boolean isEMV) {
		super(parent, modal, resourceFile, validacion, datos, configuracion);
		log.info("constructor");
		
		customizeWindows = 
			new CustomizeWindows(configuracion, isEMV, mensajesPanel);
		// Read here as a default, and read again after customize runs, since customization may
		// change it.
		colorFondoValidacion = customizeWindows.getColorFondoValidacion();
		
		// The reminder is created only when a positive data timeout is configured.
		if (configuracion.getTimeoutDatos() > 0) {
			new Reminder(configuracion.getTimeoutDatos());
		}
		
    	addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window goes through the same path as the cancel command.
				windowAction("cmd.cancel");
    		}
		});

		// SETUP
		this.resourceFile = resourceFile;
		this.validacion = validacion;
		this.datosExternos = datos;
		emv = isEMV;
		
		recuperarRecursos();
		
		// recuperarRecursos leaves a non-empty mensajeError when a bundle could not be loaded; a
		// fixed message is then shown, and construction still goes on to mostrarDialogo.
		if (!mensajeError.equals("")) {
			mensajeError = "Transacci\u00f3n no definida. "
				+ "Favor verificar archivo de recursos correspondiente.";			
			OwnOptionPane.showMessageDialog(this, mensajeError, "Vpos", JOptionPane.ERROR_MESSAGE);			
		}
		
		// mostrarDialogo returns true when window.soloBotones is 1 or when the own and referential
		// field counts add up to more than zero.
		boolean msgBox = mostrarDialogo();
		if (msgBox) {
			log.debug("inicializar componentes");
			GridBagLayout grid1 = new GridBagLayout();
			buttonPanel = new JPanel();
			buttonPanel.setLayout(grid1);
			initComponentes();
			// pack sizes the window only when no background image is configured.
			if (!customizeWindows.isImagenFondo()) {
				pack();
			}
			FocusHack fh = new FocusHack(this);
			fh.start();			
			setVisible(true);
		} else {
			// El dialogo no se muestra en pantalla
			log.debug("NO inicializar");
			// With nothing to show, the dialog is never made visible and buttonFlag is set to true
			// instead.
			buttonFlag = true;
		}
	}

	/**
	 * Initialize the dialog.
	 */
	protected void initComponentes() {
		GridBagLayout grid = new GridBagLayout();
		JPanel jpCampos = new JPanel();
		
		JPanel jContentPane = new JPanel();
		jContentPane.setLayout(new BorderLayout());
		
		jpCampos.setLayout(grid);
		String title ;
		try {
			title = resources.getString("window.title");
		} catch (Exception e1) {
			title = "";
		}
		// The title is suffixed with datosExternos[12], so the data array must have at least 13
		// entries.
		title = title + datosExternos[12];
		setTitle(title);
		
		jpCampos.setBounds(new Rectangle(0, 0, 500, 700));
		jpCampos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		JDato campoForma;
		
		// j is the running index into camposForma across both loops, and posCampoDonacion is
		// zero-based. Example: maxRef=1, maxOrig=3, posCampoDonacion=2 gives referential field 1
		// at 0, own field 2 at 1, the donation field at 2 and own field 3 at 3. A value of -1, or
		// one past the last index, never matches, so no donation field is added.
		int j = 0;
		for (int i = 0; i < maxRef; i++) {
			try {
				// Se inserta el campo de donacion en su posicion
				if (j == posCampoDonacion) {
					campoForma = new JDato(resourceDonacion, 1, j, jpCampos, validacion, datosExternos, mensajesPanel, configuracion, emv);
					camposForma.add(j, campoForma);
					j++;
				}
				campoForma = new JDato(resourceReferencia, i + 1, j, jpCampos, validacion, datosExternos, mensajesPanel, configuracion, emv);
				camposForma.add(j, campoForma);
				// If a JDato constructor throws, the field is skipped and j does not advance, so
				// the following fields move up one position.
				j++;
			} catch (Exception e) {e.printStackTrace();}			
		}
		
		// Own-bundle fields continue the numbering after the referential ones: i starts at maxRef,
		// so they are fields maxRef+1 through maxOrig.
		for (int i = maxRef; i < maxOrig; i++) {
			try {
				if (j == posCampoDonacion) {
					campoForma = new JDato(resourceDonacion, 1, j, jpCampos, validacion, datosExternos, mensajesPanel, configuracion, emv);
					camposForma.add(j, campoForma);
					j++;
				}
				campoForma = new JDato(resources, i + 1, j, jpCampos, validacion, datosExternos, mensajesPanel, configuracion, emv);
				camposForma.add(j, campoForma);
				j++;
			} catch (Exception e) {e.printStackTrace();}
		}
		
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)) ,
				UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, null));
		buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		okButton=new AppJButton();
		okButton.setText(resources.getString("okButton.label"));
		okButton.setActionCommand("cmd.ok");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				windowAction(e);
			}
		});
		// OK verifies the focused field before taking focus. Cancel below does not, so it can
		// still be pressed while a field fails its verifier.
		okButton.setVerifyInputWhenFocusTarget(true);
		buttonPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=1",GridBagConstraints.WEST, null));
		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)) ,
				UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.CENTER, null));
		
		cancelButton.setText(resources.getString("cancelButton.label"));
		cancelButton.setVerifyInputWhenFocusTarget(false);
		buttonPanel.add( cancelButton, UtilFormas.setGridContraints("gridx=2,gridy=1",GridBagConstraints.EAST, null));
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)),
				UtilFormas.setGridContraints("gridx=0,gridy=2",GridBagConstraints.CENTER, null));

		// In normal mode the shared buttons vector gets only okButton, is equalized, and is
		// emptied again so later use starts from an empty list.
		if (!ConfiguracionVU.isModoAmpliado()) {
			buttons.add(okButton);
			equalizeComponentSizes(buttons);
			buttons.removeAllElements();
		} else {
			// Dimensiones del boton en modo ampliado
			okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
		}
		// Cada campo recibe la referencia al dialogo
		for (int i = 0; i < camposForma.size(); i ++ ) {
			campoForma = (JDato) camposForma.get(i);
			campoForma.setParent(this);
			// Los campos condicionales se ocultan
			if (campoForma.condicional == 1) {
				campoForma.etiqueta.setVisible(false);
				campoForma.jCampo.setVisible(false);
			}
			
		}
		// Personalizacion de las ventanas
		if (indicaPersonalizado) {
			customizeWindows.customize(this, resourcesPersonalizar, 
					okButton, cancelButton, jContentPane, jpCampos, buttonPanel,
					camposForma);
			colorFondoValidacion = customizeWindows.getColorFondoValidacion();
		}
		// When customization set bounds or a background image, this method adds none of the panels
		// to the content pane.
		if (!customizeWindows.isBounds() && !customizeWindows.isImagenFondo()) {
			jContentPane.add(mensajesPanel, BorderLayout.NORTH);
			jContentPane.add(jpCampos, BorderLayout.CENTER);
			jContentPane.add(buttonPanel, BorderLayout.SOUTH);	
			getContentPane().add(jContentPane);
		}

		// Se inicia el contador de inactividad
		if (! resourceFile.contains("SeleccionarPrinter")) {
			TimerInactividadUniversal.start(this);
			TimerInactividadUniversal.init();
		}

	}

	/**
	   * Given a list of components, calculate the
	   * the max preferred height/width and resize
	   * these components to that max 
	   */
	private void equalizeComponentSizes(List components) {
		int i = 0;
		Dimension maxPreferred = new Dimension(0, 0);
		JComponent oneComponent = null;
		Dimension thisPreferred = null;
		
		// Calculate the max preferred height/width
		for (i = 0; i < components.size(); i++) {
			oneComponent = (JComponent) components.get(i);
			thisPreferred = oneComponent.getPreferredSize();
			maxPreferred.width =
				Math.max(maxPreferred.width, (int) thisPreferred.getWidth());
			maxPreferred.height =
				Math.max(maxPreferred.height, (int) thisPreferred.getHeight());
		}
		// Now set all components 
		// to the max preferred size
		for (i = 0; i < components.size(); i++) {
			oneComponent = (JComponent) components.get(i);
			// Each component gets its own clone, since Dimension is mutable and one shared
			// instance would tie all the sizes together.
			oneComponent.setPreferredSize((Dimension) maxPreferred.clone());
			oneComponent.setMaximumSize((Dimension) maxPreferred.clone());
		}
	}

	/**
	  * When the user presses Save,
	  * load the new values into the object that was passed in
	  * to the constructor.
	  * @return true if save was a success, else false
	  */
	protected boolean actionOK() {
		if (log.isDebugEnabled()) {
			log.debug("inicio-actionOK");
		}
		String dato = "";		
		String datoAux = "";
		String datoAux2 = "";
		JComponent ftf = null;
		JComponent ftfAux = null;
		JComponent ftfAux2 = null;
		JDato campoForma = null;
		for (int i = 0; i < camposForma.size(); i ++) {
			campoForma = (JDato) camposForma.get(i);
			// Notification fields hold no data and are skipped, both for validation and for
			// storage.
			if (campoForma.tipo.equals("notificacion")) {
				continue;
			} else if (campoForma.jCampo instanceof AppJFormattedTextField) {
				ftf = (AppJFormattedTextField) campoForma.jCampo;
				dato = ((AppJFormattedTextField) ftf).getText().trim();			
			} else if (campoForma.jCampo instanceof JComboBox) {				
				ftf = (JComboBox) campoForma.jCampo;
				if (campoForma.jCampoAuxiliar != null) {					
					ftfAux = (JComboBox) campoForma.jCampoAuxiliar;
					datoAux = ((JComboBox) ftfAux).getSelectedItem()+"";
					// The auxiliary combo's text loses its first two characters, so its items must
					// be at least two characters long. The final value is aux2 + main + aux, or
					// main + aux when there is no second auxiliary.
					datoAux = datoAux.substring(2);
					if (campoForma.jCampoAuxiliar2 != null) {
						ftfAux2 = (JComboBox) campoForma.jCampoAuxiliar2;
						datoAux2 = ((JComboBox) ftfAux2).getSelectedItem()+"";						
						dato = datoAux2 + ((JComboBox) ftf).getSelectedItem()+datoAux;
					} else {
						dato = ((JComboBox) ftf).getSelectedItem()+datoAux;
					}
				} else if (campoForma.jCampoTelf != null){
					// Phone fields join the combo's selected prefix with the text typed in the
					// companion field.
					dato = ((JComboBox) ftf).getSelectedItem() + ((AppJFormattedTextField) campoForma.jCampoTelf).getText();
				} else { 
					try {
						Object seleccionado = ((JComboBox) ftf).getSelectedItem();
						if (seleccionado instanceof String) {
							dato= (String)seleccionado;
						} else {
							// Non-String selections must be InfoCombo, and their getValor is used.
							// Any exception here, such as no selection, gives an empty value.
							dato = ((InfoCombo) ((JComboBox) ftf).getSelectedItem()).getValor();
						}
					} catch (Exception e) {
						dato = "";
					}
				}
			} else if (campoForma.jCampo instanceof JPasswordField) {
					ftf = (JPasswordField) campoForma.jCampo;
					dato = new String(((JPasswordField) ftf).getPassword());							
			} else {
				dato = "";
			}
			// Solo se validan los campos visibles y habilitados. Si el campo
			// no esta disponible se mantiene el valor que hay respecto a los
			// datos externos
			if (campoForma.visible && ftf.isEnabled()) {
				if ((ftf.getInputVerifier() != null) && (ftf.getInputVerifier().verify(ftf) == false)) {
					ftf.setBackground(colorFondoValidacion);
					ftf.requestFocusInWindow();
					return false;
				}
				if ((ftfAux != null) && (ftfAux.getInputVerifier() != null) && 
					!ftfAux.getInputVerifier().verify(ftfAux)) {
					ftfAux.setBackground(colorFondoValidacion);
					ftfAux.requestFocusInWindow();
					return false;
				}
			}
			// Si el campo no es visible, ni tiene valor asignado se pasa el
			// valor por defecto
			else if ((dato == null) || ("".equals(dato))) {
				// Hidden or disabled fields with no value fall back to the field's valValue.
				dato = campoForma.valValue;
			}
			// posicion is 1-based into datosExternos, and -1 means the field is not stored.
			if (campoForma.posicion != -1) {
				// El monto del campo Donacion se almacena en DatosDonacion;
				// los demas adicionales van a parametrosAdicionales
				if (campoForma.adicional && (parametrosAdicionales != null)) {
					// subPosicion 99 marks the donation amount, which goes to DatosDonacion as an
					// integer-formatted amount and not into parametrosAdicionales.
					if (campoForma.subPosicion == 99) {
						DatosDonacion.setMontoDonacion(Conversion.formatMontoEntero(dato));
					} else if (campoForma.campo.indexOf("bancoTelf") > -1) {
						// The value is split on '#', and the two parts fill two consecutive slots.
						// For example, "A#B" puts "A" at subPosicion and "B" at subPosicion+1, so
						// the value must contain '#'.
						String [] partes = dato.split("#");						
						parametrosAdicionales[campoForma.subPosicion] = partes[0];
						parametrosAdicionales[campoForma.subPosicion+1] = partes[1];
					} else {
						parametrosAdicionales[campoForma.subPosicion] = dato;
					}
				} else if (campoForma.tipo.equals("moneda") || campoForma.tipo.equals("moneda0")) {
					datosExternos[campoForma.posicion-1] = Conversion.formatMontoString(dato);
				} else {
					datosExternos[campoForma.posicion-1] = dato;
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("fin-actionOK");
		}
		return true;
	}

}
