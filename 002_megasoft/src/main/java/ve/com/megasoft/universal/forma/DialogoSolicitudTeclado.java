/*
 * Builds a dialog of keyboard-entry fields for the transaction picked in the main menu. On OK it
 * validates each field and writes its value into the shared `datosExternos` array, into
 * `parametrosAdicionales`, or into the donation amount. The constructor first loads the resources,
 * then builds and shows the window only when `mostrarDialogo()` allows it. `initComponentes`
 * creates one `JDatoTeclado` per reference field and then per original field, slotting the
 * donation field in at `posCampoDonacion`. `actionOK` walks the same `camposForma` list in that
 * order.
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

/**
 *
 * Clase constructora de las ventanas para la solicitud de datos referentes a
 * la transaccion seleccionada en el menu principal.
 *
 */
public class DialogoSolicitudTeclado extends DialogoSolicitudBase {

	public static final Logger log = LogManager.getLogger(DialogoSolicitudTeclado.class);

	private static final long serialVersionUID = 1L;
	JPanel jpCampos;
	JPanel jContentPane;
	private boolean emv;
	private CustomizeWindows customizeWindows = null;
	/**
	 * Background given to a field whose input verifier rejects it in actionOK.
	 */
	private Color colorFondoValidacion = null;	

	/**
	 * Constructor del dialogo de solicitud de datos.
	 *
	 * @param frame Frame creador del dialogo
	 * @param modal Condicion de la ventana
	 * @param fileName Archivo de definicion de recursos
	 * @param obj Directiva de control de los datos de la ventana
	 * @param opc arreglo de datos varios enviados por la aplicacion
	 * @param configuracion Configuracion de la aplicacion
	 * @param emv Indica si la transaccion es EMV
	 */		
	public DialogoSolicitudTeclado(JFrame frame, boolean modal, String fileName, Map obj, String[] opc, ConfiguracionVU configuracion, boolean emv) {

		super(frame, modal, fileName, obj, opc, configuracion);
		log.info("constructor");
		// Built before any field exists; initComponentes later hands it every panel and field so
		// it can restyle them.
		customizeWindows = new CustomizeWindows(configuracion, emv, mensajesPanel);
		colorFondoValidacion = customizeWindows.getColorFondoValidacion();
		if (configuracion.getTimeoutDatos()>0){
			new Reminder(configuracion.getTimeoutDatos());
		}

		// Closing the window goes through the same "cmd.cancel" path as the cancel button.
		addWindowListener( new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				windowAction("cmd.cancel");
			}
		});

		// These are assigned before recuperarRecursos and initComponentes run, and initComponentes
		// reads validacion and datosExternos.
		this.resourceFile = fileName;
		this.validacion = obj;
		this.datosExternos = opc;
		this.emv = emv;
		recuperarRecursos();
		// Any nonempty mensajeError is replaced by a fixed message and shown, but construction
		// continues.
		if (!mensajeError.equals("")) {
			mensajeError = "Transacci\u00f3n no definida. Favor verificar archivo de recursos correspondiente.";
			OwnOptionPane.showMessageDialog(this, mensajeError, "Vpos", JOptionPane.ERROR_MESSAGE);
		}
		if (mostrarDialogo()) {
			log.debug("inicializar componentes");
			GridBagLayout grid1 = new GridBagLayout();
			// Created here because initComponentes adds the spacers and buttons to it.
			buttonPanel = new JPanel();
			buttonPanel.setLayout(grid1);
			initComponentes();
			// Con imagen de fondo no se empaqueta la ventana
			if (!this.customizeWindows.isImagenFondo()) {
				pack();
			}
			FocusHack fh = new FocusHack(this);
			fh.start();
			setVisible(true);
		} else {
			log.debug("NO inicializar");
			// When no dialog is shown, buttonFlag is still set to true.
			this.buttonFlag = true;
		}

	}

	protected void initComponentes() {

		GridBagLayout grid;
		JDatoTeclado campoForma = null;
		String title;
		grid  = new GridBagLayout();
		jpCampos  = new JPanel();
		jContentPane = new JPanel();
		jContentPane.setLayout(new BorderLayout());

		jpCampos.setLayout(grid);

		try {
			title = resources.getString("window.title");
		}
		catch(Exception e) {
			title = "";
		}
		// Entry 12 of datosExternos is appended to the title, so the array needs at least 13
		// entries.
		title = title+datosExternos[12];
		this.setTitle( title );

		jpCampos.setBounds(new Rectangle(0,0,500,700));
		jpCampos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// j serves as both the grid row and the index into camposForma. It only grows across both
		// loops, so the donation field is inserted at most once. For example, with maxRef 3 and
		// posCampoDonacion 2, references 1 and 2 take rows 0 and 1, the donation takes row 2 and
		// reference 3 takes row 3. A position past the last field adds no donation field.
		int j = 0;//Posicion en GridBag

		for(int i=0 ; i<maxRef ; i++ ){
			try {
				if (j == posCampoDonacion){
					campoForma  = new JDatoTeclado(parent, resourceDonacion,1,j,jpCampos,validacion,datosExternos, mensajesPanel, configuracion, emv);
					camposForma.add(j,campoForma);
					j++;
				}
				// Field numbers are 1-based; reference fields read resourceReferencia.
				campoForma  = new JDatoTeclado(parent, resourceReferencia,i+1,j,jpCampos,validacion,datosExternos, mensajesPanel, configuracion, emv);
				camposForma.add(j,campoForma);
				j++;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Original fields read the main resources, and their numbers continue from maxRef+1.
		for(int i=maxRef ; i<(maxRef+maxOrig) ; i++ ) {
			try {
				if (j == posCampoDonacion){
					campoForma  = new JDatoTeclado(parent, resourceDonacion,1,j,jpCampos,validacion,datosExternos, mensajesPanel, configuracion, emv);
					camposForma.add(j,campoForma);
					j++;
				}
				campoForma  = new JDatoTeclado(parent, resources,i+1,j,jpCampos,validacion,datosExternos, mensajesPanel, configuracion, emv);
				camposForma.add(j,campoForma);
				j++;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		// The rigid areas pad the button rows 0 and 2 around the buttons on row 1.
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)), UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, null));
		buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		okButton = new AppJButton();
		okButton.setText(resources.getString("okButton.label"));
		okButton.setActionCommand("cmd.ok");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				windowAction(e);
			}
		});
		// OK runs the focused field's verifier before taking focus; cancel skips it so the user
		// can leave with invalid data.
		okButton.setVerifyInputWhenFocusTarget(true);
		buttonPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, null));
		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)), UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.CENTER, null));
		cancelButton.setText(resources.getString("cancelButton.label"));
		cancelButton.setVerifyInputWhenFocusTarget(false);
		buttonPanel.add(cancelButton, UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.EAST, null));
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)), UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.CENTER, null));		

		// The buttons list holds only okButton here and is emptied after sizing.
		if (!ConfiguracionVU.isModoAmpliado()){
			buttons.add(okButton);
			equalizeComponentSizes(buttons);
			buttons.removeAllElements();
		} else {
			okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
		}

		for(int i=0 ; i<camposForma.size() ; i++ ){
			try{

				campoForma = (JDatoTeclado)camposForma.get(i);
				campoForma.setParent(this);
				/* Tratamiento de las condicionales */
				if (campoForma.condicional == 1 ) {
					campoForma.etiqueta.setVisible(false);
					campoForma.jCampo.setVisible(false);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		customizeWindows.customize(this, resources, okButton, cancelButton, jContentPane, jpCampos, buttonPanel, camposForma);
		jContentPane.add(mensajesPanel, BorderLayout.NORTH);
		jContentPane.add(jpCampos, BorderLayout.CENTER);
		jContentPane.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(jContentPane );
		getContentPane().add(jContentPane );
		// The inactivity timer is not started for resources whose name contains
		// "SeleccionarPrinter".
		if (resourceFile.indexOf("SeleccionarPrinter") == -1) {
			TimerInactividadUniversal.start(this);
			TimerInactividadUniversal.init();
		}
	}

	/**
	 * Format all the components in a provideded list with the same (largest
	 * needed) size.
	 *
	 * @param components any List containing JComponent objects.
	 */
	private void equalizeComponentSizes(List components) {
		// Makes two passes: the first finds the largest preferred width and height, and the second
		// gives each component its own copy. For example, 80x25 and 100x20 both become 100x25.
		int i = 0;
		Dimension maxPreferred = new Dimension(0, 0);
		JComponent oneComponent = null;
		Dimension thisPreferred = null;

		for ( i = 0; i < components.size(); i++ ) {
			oneComponent = (JComponent)components.get(i);
			thisPreferred = oneComponent.getPreferredSize();
			maxPreferred.width = Math.max(maxPreferred.width, (int)thisPreferred.getWidth());
			maxPreferred.height = Math.max(maxPreferred.height, (int)thisPreferred.getHeight());
		}

		for ( i = 0; i < components.size(); i++ ) {
			oneComponent = (JComponent)components.get(i);
			oneComponent.setPreferredSize((Dimension)maxPreferred.clone());
			oneComponent.setMaximumSize((Dimension)maxPreferred.clone());
		}
	}

	/**
	 *  Valida los datos suministrados por el usuario y los almacena en el
	 *  arreglo externo [datosExternos].
	 *
	 * @return false si algun campo no supera su validacion
	 */
	@Override
	protected boolean actionOK() {

		log.info("inicio-actionOK");
		// The inactivity timer is stopped while the data is checked.
		TimerInactividadUniversal.cancel();
		String dato = "";
		String datoAux = "";
		String datoAux2 = "";

		JComponent ftf = null;
		JComponent ftfAux = null;
		JComponent ftfAux2 = null;

		JDatoTeclado campoForma;

		for(int i=0 ; i<camposForma.size() ; i++ ) {

			campoForma = (JDatoTeclado)camposForma.get(i);
			// Fields of type "notificacion" are neither read nor stored.
			if (!(campoForma.tipo.equals("notificacion"))) {
				if ( campoForma.jCampo instanceof AppJFormattedTextField ) {
					ftf = (AppJFormattedTextField) campoForma.jCampo;
					// Formatted text is trimmed before checks and storage.
					dato = ((AppJFormattedTextField)ftf).getText().trim();
				}
				else if ( campoForma.jCampo instanceof JComboBox ) {
					ftf = (JComboBox) campoForma.jCampo;
					if (campoForma.jCampoAuxiliar != null) {
						ftfAux = (JComboBox) campoForma.jCampoAuxiliar;
						// The auxiliary combo's selection drops its first two characters, so
						// "AB123" gives "123". The value is built as auxiliary2 + main +
						// auxiliary.
						datoAux = (((JComboBox)ftfAux).getSelectedItem() + "").substring(2);
						if (campoForma.jCampoAuxiliar2 != null) {
							ftfAux2 = (JComboBox) campoForma.jCampoAuxiliar2;
							datoAux2 = ((JComboBox)ftfAux2).getSelectedItem() + "";
							dato = datoAux2 + ((JComboBox)ftf).getSelectedItem() + datoAux;							
						}else {
							dato = ((JComboBox)ftf).getSelectedItem() + datoAux;
						}
					}else {
						try{
							// A plain String selection is used as is; otherwise the item is read
							// as an InfoCombo value. Any exception, such as no selection, gives
							// "".
							Object seleccionado=((JComboBox)ftf).getSelectedItem();
							if (seleccionado instanceof String) {
								dato = (String) seleccionado;
							}
							else {
								dato = ((InfoCombo)((JComboBox)ftf).getSelectedItem()).getValor();
							}
						}
						catch(Exception e) {
							dato = "";
						}
					}
				}
				else if ( campoForma.jCampo instanceof JPasswordField ) {
					ftf = (JPasswordField) campoForma.jCampo;
					dato = new String(((JPasswordField)ftf).getPassword());
				}
				else {
					dato = "";
				}

				// Only visible, enabled fields are verified. The first failure colours the field,
				// focuses it and returns false, so fields after it are not stored. Hidden or
				// disabled fields with an empty value fall back to valValue.
				if (campoForma.visible && ftf.isEnabled()) {
					if (ftf.getInputVerifier()!= null)
						if (!ftf.getInputVerifier().verify(ftf)) {
							ftf.setBackground(colorFondoValidacion);
							ftf.requestFocusInWindow();
							return false;
						}
					if (ftfAux != null)
						if(ftfAux.getInputVerifier()!= null)
							if (!ftfAux.getInputVerifier().verify(ftfAux)) {
								ftfAux.setBackground(colorFondoValidacion);
								ftfAux.requestFocusInWindow();
								return false;
							}
				}else {
					if (dato == null || "".equals(dato)) {
						dato = campoForma.valValue;
					}
				}

				// Posicion -1 means the value is not stored; otherwise posicion is a 1-based index
				// into datosExternos.
				if ( campoForma.posicion != -1 ) {
					if (campoForma.adicional && parametrosAdicionales != null){
						// Sub-position 99 of an additional field is the donation amount, passed
						// through formatMontoEntero.
						if (campoForma.subPosicion == 99){
							DatosDonacion.setMontoDonacion(Conversion.formatMontoEntero(dato));
						} else {
							parametrosAdicionales[campoForma.subPosicion] = dato;
						}
					}else if (campoForma.tipo.equals("moneda") || campoForma.tipo.equals("moneda0")){
						datosExternos[campoForma.posicion-1] = Conversion.formatMontoString(dato);
					}else {
						datosExternos[campoForma.posicion-1] = dato;
					}
				}
			}
		}
		// Reached only when every field passed.
		TimerInactividadUniversal.cancelTV();
		log.info("fin-actionOK");
		return true;
	}
}
