/*
 * Builds a data-entry dialog of JDatoTeclado fields from a resource bundle, shows it, and on
 * confirmation validates each field and copies its value into the DataCMDBiopago passed in. The
 * constructor must call recuperarRecursos before mostrarDialogo, and only when mostrarDialogo
 * returns true does it create buttonPanel, run initComponentes, pack the window and show it.
 * initComponentes fills the inherited camposForma list, places the donation field at
 * posCampoDonacion, and then hands every field this dialog through setParent. actionOK walks the
 * same list in order to verify the values and store them.
 */
package ve.com.megasoft.biopago.forma;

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
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

public class DialogoSolicitudTeclado extends DialogoSolicitudBase {

	private static final long serialVersionUID = 3725417524042852255L;
	
	public static final Logger log = LogManager.getLogger(DialogoSolicitudTeclado.class);

	/**
	 * Set by initComponentes: jpCampos holds the field rows, and jContentPane holds messages,
	 * fields and buttons.
	 */
	JPanel jpCampos;
	JPanel jContentPane;

	//---------------------------------------------------------------------------
	// Recupera datos desde un archivo PROPERTIES para la configuración de dialogo
	//---------------------------------------------------------------------------
	
	public DialogoSolicitudTeclado(JFrame parent, 
						   String resourceInicial,
						   DataCMDBiopago  		_dataCMDBiopago,
						   Map<String,CamposEspeciales> _valoresEspecialesCampos ) {

		super(parent, 
			  resourceInicial, 
			  _valoresEspecialesCampos,
			  _dataCMDBiopago);
		log.info("constructor");
		
		// A Reminder is created only for a positive data timeout.
		if (configuracion.getTimeoutDatos() > 0) {
			new Reminder(configuracion.getTimeoutDatos());
		}

		// Closing the window is handled as the cancel command.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				DialogoSolicitudTeclado.this.windowAction("cmd.cancel");
			}
		});
		// Loads the bundle and the donation position that mostrarDialogo and initComponentes read,
		// so it has to come first.
		recuperarRecursos();
		// A non-empty error from recuperarRecursos is shown as one generic message, and
		// construction then continues.
		if (!mensajeError.equals("")) {
			mensajeError = "Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			OwnOptionPane.showMessageDialog(this, mensajeError,
					"Vpos", JOptionPane.ERROR_MESSAGE);
		}
		// True when window.soloBotones is 1 or window.campos is at least 1; otherwise no
		// components are created and the window stays hidden.
		if(mostrarDialogo()) {

// Crea disposicion y componentes....
			GridBagLayout layout = new GridBagLayout();
// Crea paneles....
			buttonPanel = new JPanel();
			// initComponentes adds to buttonPanel, so the panel must exist before that call.
			buttonPanel.setLayout(layout);
// Invoca a la funcion de inicializacion
			initComponentes();
			// Sizes the window from the finished components before it is shown.
			pack();
			FocusHack fh = new FocusHack(this);
			//Forza al comportamiento correcto del Focus de Java en los TextField
			fh.start();			
			this.setVisible(true);
		} else {
			log.debug("NO inicializar");
			buttonFlag = true;
		}
	}


	//----------------------------------------------------------------------------------------------------------------
	// inicializa componentes
	//----------------------------------------------------------------------------------------------------------------
	protected void initComponentes() {
		// Definciones
		GridBagLayout grid = new GridBagLayout();
		jpCampos = new JPanel();
		jContentPane = new JPanel();
		jContentPane.setLayout(new BorderLayout());
		jpCampos.setLayout(grid);
		String titulo;
		try {
			titulo = resources.getString("window.title");
		} catch( Exception e1 ) {
			titulo = "";
		}
		setTitle(titulo);
		jpCampos.setBounds(new Rectangle(0, 0, 500, 700));
		jpCampos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// Campos : Informacion
		int j = 0;
		// i counts bundle fields from 0, and JDatoTeclado receives i + 1, while j is the slot in
		// camposForma. When j equals posCampoDonacion, the donation field from resourceDonacion is
		// inserted first and later fields shift down one slot. Example: three fields and
		// posCampoDonacion 1 give field 1, donation, field 2, field 3.
		for (int i = 0; i < maxCampos; i++) {
			// If a field's constructor throws, the error is printed, that field is skipped and j
			// is not advanced.
			try {
				if (j == posCampoDonacion) {
					JDatoTeclado campoForma = new JDatoTeclado(parent, resourceDonacion, 1, j, jpCampos, valoresEspecialesCampos, dataCMDBiopago,mensajesPanel);
					camposForma.add(j, campoForma);
					j++;
				}
				JDatoTeclado campoForma = new JDatoTeclado(parent, resources, (i + 1), j, jpCampos, valoresEspecialesCampos,dataCMDBiopago, mensajesPanel);
				camposForma.add(j, campoForma);
				j++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // For campos 
		// Puts the donation field last when its position equals the number of fields built. A
		// position of -1 never matches, because j starts at 0.
		try {
			if (j == posCampoDonacion) {
				JDatoTeclado campoForma = new JDatoTeclado(parent, resourceDonacion, 1, j, jpCampos, valoresEspecialesCampos, dataCMDBiopago,mensajesPanel);
				camposForma.add(j, campoForma);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Campos : Botones
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)), UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST,null));
		buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		okButton = new AppJButton();
		okButton.setText(resources.getString("okButton.label"));
		okButton.setActionCommand("cmd.ok");
		okButton.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
		    DialogoSolicitudTeclado.this.windowAction(e);
		  }
		});
		// OK triggers the focused field's InputVerifier before it takes focus; Cancel does not, so
		// it stays usable while the input is invalid.
		okButton.setVerifyInputWhenFocusTarget(true);
		buttonPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, null));
		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)), UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.CENTER, null));
		cancelButton.setText(resources.getString("cancelButton.label"));
		cancelButton.setVerifyInputWhenFocusTarget(false);
		buttonPanel.add(cancelButton, UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.EAST, null));
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)), UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.CENTER, null));
	
		JDatoTeclado campoForma = null;
		for (int i = 0; i < camposForma.size(); i++) {
			// Each entry has its own try, so one failing entry does not stop the others from
			// receiving this dialog or being hidden.
			try {
				campoForma = (JDatoTeclado) camposForma.get(i);
				campoForma.setParent(this);
				// Fields marked condicional 1 start with label and input hidden.
				if (campoForma.condicional == 1) {
					campoForma.etiqueta.setVisible(false);
					campoForma.jCampo.setVisible(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		// Messages sit above the fields and the buttons below them.
		jContentPane.add(mensajesPanel, BorderLayout.NORTH);
		jContentPane.add(jpCampos, BorderLayout.CENTER);
		jContentPane.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(jContentPane);
		
		getContentPane().add(jContentPane);
		TimerInactividadUniversal.start(this);
		TimerInactividadUniversal.init();

	}


	//-----------------------------------------------------------------------------------------
	// Proposito : Valida los campos de la forma y los copia en dataCMDBiopago
	//-----------------------------------------------------------------------------------------
	protected boolean actionOK() {

		String dato = "";
		String datoAux = "";
		JComponent ftf = null;
		
		try {
			// Values are stored as the loop goes, so a verification failure on a later field
			// leaves the earlier fields already written.
			for (int i = 0; i < camposForma.size(); i++) {
				JDatoTeclado campoForma = (JDatoTeclado) camposForma.get(i );
				// Rows of type notificacion are neither verified nor stored.
				if( campoForma.tipo.equals("notificacion")) continue;
				if (campoForma.jCampo instanceof AppJFormattedTextField) {
					ftf = (AppJFormattedTextField) campoForma.jCampo;
					dato = ((AppJFormattedTextField) ftf).getText().trim();
				} else {
					if (campoForma.jCampo instanceof JComboBox) {
						ftf = (JComboBox) campoForma.jCampo ;
						try {
							// A String selection is used directly, and other items are read as
							// InfoCombo. A null selection or any other type throws, and dato
							// becomes empty.
							Object seleccion = ((JComboBox) ftf).getSelectedItem();
							if( seleccion instanceof String ) {
								dato = (String)seleccion;
							} else {
								dato = ((InfoCombo) ((JComboBox) ftf).getSelectedItem()).getValor();
							}
						} catch (Exception e) {	dato = "";	}
					} else {
						// Components that are neither text fields nor combos give an empty value,
						// which the fallback below may replace.
						ftf = campoForma.jCampo;
						dato = "";
					}
				}
				// Only fields whose visible flag is set and whose component is enabled are
				// verified. A failure turns the component blue, focuses it and returns false.
				if (campoForma.visible && ftf.isEnabled()) {
					if (ftf.getInputVerifier() != null) {
						if (!(ftf.getInputVerifier().verify(ftf))) {
								ftf.setBackground(Color.BLUE);
								ftf.requestFocusInWindow();
								return false;
						}
					}
				} else {
					// Hidden or disabled fields with an empty value fall back to valValue.
					// Visible, enabled fields keep even an empty string.
					if (dato == null || "".equals(dato) ) dato = campoForma.valValue; 
				}
				// Names containing vtid, in any letter case, are skipped whenever
				// sistConfiguracion is not activated.
				if( campoForma.campo.toLowerCase().indexOf("vtid") > -1 ) {
					if( !sistConfiguracion.isActivada() ) continue;
					log.info(dataCMDBiopago.getVtId());
				}
				// Only names already present in dataCMDBiopago are written. Amounts of type moneda
				// or moneda0 are converted with Conversion.formatMontoDouble first.
				if( dataCMDBiopago.getCampo(campoForma.campo) != null ) {
					if (campoForma.tipo.equals("moneda") || campoForma.tipo.equals("moneda0")) {
						dataCMDBiopago.setValor(campoForma.campo,Conversion.formatMontoDouble(dato));
					} else {
						dataCMDBiopago.setValor(campoForma.campo,dato);
					}
				}
			}
			return true;
			
		} catch( Exception e ) {
			// Any exception, including a list entry that is not a JDatoTeclado, makes validation
			// return false.
			e.printStackTrace();
			return false;
		}
	}

}
