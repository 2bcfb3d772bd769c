/*
 * Builds a data-entry dialog from a resource bundle, shows it, and on confirmation validates each
 * field and copies its value into the DataCMDBiopago passed in. The constructor runs
 * recuperarRecursos and then mostrarDialogo, which sets maxCampos. Only if mostrarDialogo returns
 * true does it create buttonPanel, call initComponentes and show the window. initComponentes fills
 * the inherited camposForma list with one JDato per field and splices the optional donation field
 * in at posCampoDonacion. actionOK later walks that same list, so its order sets both the
 * on-screen order and the order in which values are checked and written.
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
import java.util.List;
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

public class DialogoSolicitud extends DialogoSolicitudBase {
	public static final Logger log = LogManager.getLogger(DialogoSolicitud.class);

	private static final long serialVersionUID = 1L;

	public DialogoSolicitud(JFrame parentInicial,
			String resourceInicial,
			DataCMDBiopago 				 _dataCMDBiopago,
			Map<String,CamposEspeciales> valoresEspeciales) {
		
		super(parentInicial, resourceInicial, valoresEspeciales,_dataCMDBiopago);
		log.info("constructor");
		// A Reminder is created only when the data timeout is positive; zero or a negative value
		// creates none.
		if (configuracion.getTimeoutDatos() > 0) {
		      new Reminder(configuracion.getTimeoutDatos());
		}
	    // Closing the window goes through the same windowAction path as the cancel command.
	    addWindowListener(new WindowAdapter()
		    {
	    	public void windowClosing(WindowEvent e)
	    	{
	    		DialogoSolicitud.this.windowAction("cmd.cancel");
	    	}
		});
				
		// Must run before mostrarDialogo and initComponentes, because it loads the bundle they
		// read and sets posCampoDonacion.
		recuperarRecursos();
		// Any non-empty error from recuperarRecursos is replaced by one generic message, and
		// construction still continues to mostrarDialogo.
		if (!mensajeError.equals("")) {
			mensajeError = "Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			OwnOptionPane.showMessageDialog(this, mensajeError, "Vpos", JOptionPane.ERROR_MESSAGE);
		}
		// mostrarDialogo is true when window.soloBotones is 1 or window.campos is at least 1;
		// otherwise nothing is built and the window is never shown.
		if (mostrarDialogo()) {
			log.debug("inicializar componentes");
			GridBagLayout layout = new GridBagLayout();
	
			// Crea paneles....
			buttonPanel = new JPanel();
			// buttonPanel has to exist before initComponentes, which adds the buttons and spacers
			// to it.
			buttonPanel.setLayout(layout);
	
			// Invoca a la funcion de inicializacion
			initComponentes();
			// pack sizes the window from the components just added, so it must follow
			// initComponentes and precede setVisible.
			pack();
			
			FocusHack fh = new FocusHack(this);
			fh.start();
			this.setVisible(true);
		} else {			
			log.debug("NO inicializar");
			buttonFlag = true;
		}
	}
	
	protected void initComponentes() {
		// Definciones
		GridBagLayout grid = new GridBagLayout();
		JPanel jpCampos = new JPanel();
		JPanel jContentPane = new JPanel();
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
		// i is the 1-based field number in the bundle, and j is the slot in camposForma. When j
		// reaches posCampoDonacion, donation field 1 is inserted there and later fields move down
		// one slot. Example: maxCampos 3 and posCampoDonacion 1 give [field1, donation, field2,
		// field3]. A position equal to the number of fields puts the donation row last.
		for (int i = 0; i < maxCampos; i++) {
			// Each field is built in its own try, so if a JDato constructor throws, that field is
			// skipped and j is not advanced, and the next field takes its slot.
			try  {
				if (j == posCampoDonacion) {
					JDato campoForma = new JDato(resourceDonacion, 1, j, jpCampos, valoresEspecialesCampos, dataCMDBiopago,mensajesPanel);
					camposForma.add(j, campoForma);
					j++;
				}
				JDato campoForma = new JDato(resources, (i + 1), j, jpCampos, valoresEspecialesCampos,dataCMDBiopago,mensajesPanel);
				camposForma.add(j++, campoForma);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // For campos 
		// When donation is off or unconfigured, posCampoDonacion is -1 and j starts at 0, so no
		// donation row is ever inserted. With soloBotones 1, maxCampos stays 0, the loop does not
		// run, and a donation position of 0 still adds the row here.
		try {
			if (j == posCampoDonacion) {
				JDato campoForma = new JDato(resourceDonacion, 1, j, jpCampos, valoresEspecialesCampos, dataCMDBiopago,mensajesPanel);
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
		    DialogoSolicitud.this.windowAction(e);
		  }
		});
		// With verification on, clicking OK first runs the InputVerifier of the focused field.
		// Cancel has it off, so Cancel can be pressed while the focused field holds invalid input.
		okButton.setVerifyInputWhenFocusTarget(true);
		buttonPanel.add(okButton,UtilFormas.setGridContraints("gridx=0,gridy=1",GridBagConstraints.WEST,null));
		
		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)), UtilFormas.setGridContraints("gridx=1,gridy=1",GridBagConstraints.CENTER,null));
		
		cancelButton.setText(resources.getString("cancelButton.label"));
		cancelButton.setVerifyInputWhenFocusTarget(false);
		buttonPanel.add(cancelButton,UtilFormas.setGridContraints("gridx=2,gridy=1",GridBagConstraints.EAST,null));
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)), UtilFormas.setGridContraints("gridx=0,gridy=2",GridBagConstraints.CENTER,null));
		buttons.add(okButton);
		// Only okButton is in the list at this point, so it is fixed at its own preferred size.
		// The shared Vector is then emptied.
		equalizeComponentSizes(buttons);
		buttons.removeAllElements();
	
		JDato campoForma = null;
		for (int i = 0; i < camposForma.size(); i++) {
			campoForma = (JDato) camposForma.get(i);
			// Fields marked condicional 1 start with both label and input hidden.
			if (campoForma.condicional == 1) {
				campoForma.etiqueta.setVisible(false);
				campoForma.jCampo.setVisible(false);
			}
		}
			
		jContentPane.add(mensajesPanel, BorderLayout.NORTH);
		jContentPane.add(jpCampos, BorderLayout.CENTER);
		jContentPane.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(jContentPane);
		TimerInactividadUniversal.start(this);
		TimerInactividadUniversal.init();
	}

	//-----------------------------------------------------------------------------------------
	// Proposito : Define tamaños para los elementos del dialogo
	//-----------------------------------------------------------------------------------------
	private void equalizeComponentSizes(List components) {
		// Takes the largest preferred width and the largest preferred height separately across the
		// list, then sets that size as each component's preferred and maximum size. Example: 80x25
		// and 100x22 both become 100x25. An empty list changes nothing.
		int i = 0;
	    Dimension maxPreferred = new Dimension(0, 0);
	    JComponent oneComponent = null;
	    Dimension thisPreferred = null;
	    for (i = 0; i < components.size(); ++i) {
	      oneComponent = (JComponent) components.get(i);
	      thisPreferred = oneComponent.getPreferredSize();
	      maxPreferred.width = (int) Math.max(maxPreferred.width, thisPreferred.getWidth());
	      maxPreferred.height = (int) Math.max(maxPreferred.height, thisPreferred.getHeight());
	    }
	    for (i = 0; i < components.size(); ++i) {
	      oneComponent = (JComponent) components.get(i);
	      // Each component gets its own clone, so changing one stored Dimension later does not
	      // resize the others.
	      oneComponent.setPreferredSize((Dimension) maxPreferred.clone());
	      oneComponent.setMaximumSize((Dimension) maxPreferred.clone());
	    }
	}
	
	//-----------------------------------------------------------------------------------------
	// Proposito : Valida los campos de la forma y los copia en dataCMDBiopago
	//-----------------------------------------------------------------------------------------
	protected boolean actionOK() {
		if (log.isDebugEnabled()) {
			log.debug("inicio-actionOK");
		}
		String dato = "";
		String datoAux = "";
		JComponent ftf = null;
		
		try 
		{
			// Values are written as the loop goes, so when a later field fails verification,
			// earlier fields have already been copied into dataCMDBiopago.
			for (int i = 0; i < camposForma.size(); i++) {
				JDato campoForma = (JDato) camposForma.get(i);
				// Rows of type notificacion are never verified or copied.
				if( campoForma.tipo.equals("notificacion")) continue;
				if (campoForma.jCampo instanceof AppJFormattedTextField) {
					ftf = (AppJFormattedTextField) campoForma.jCampo;
					dato = ((AppJFormattedTextField) ftf).getText().trim();
				} else {
					if (campoForma.jCampo instanceof JComboBox) {
						ftf = (JComboBox) campoForma.jCampo;
						try {
							// A String selection is used as it is; any other item is cast to
							// InfoCombo. A null selection or another item type throws, and dato
							// becomes empty.
							Object seleccion = ((JComboBox) ftf).getSelectedItem();
							if( seleccion instanceof String ) {
								dato = (String)seleccion;
							} else {
								dato = ((InfoCombo) ((JComboBox) ftf).getSelectedItem()).getValor();
							}
						} catch (Exception e) {	dato = "";	}
					} else { 	
						// Any other component kind yields an empty value, which the fallback below
						// may replace with valValue.
						ftf = campoForma.jCampo;
						dato = "";
					}
				}
				// Only fields whose visible flag is set and whose component is enabled are
				// verified. A failure turns the component blue, moves focus to it and returns
				// false at once.
				if (campoForma.visible && ftf.isEnabled()) {
					if (ftf.getInputVerifier() != null) {
						if (!(ftf.getInputVerifier().verify(ftf))) {
								ftf.setBackground(Color.BLUE);
								ftf.requestFocusInWindow();
								return false;
						}
					}
				} else {
					// Hidden or disabled fields with no value take the configured valValue. A
					// visible, enabled field keeps what it holds, even an empty string.
					if (dato == null || "".equals(dato) ) dato = campoForma.valValue; 
				}
				// A field whose name contains vtid, in any letter case, is skipped entirely when
				// sistConfiguracion is not activated.
				if( campoForma.campo.toLowerCase().indexOf("vtid") > -1 ) {
					if( !sistConfiguracion.isActivada() ) continue;
					log.info(dataCMDBiopago.getVtId());
				}
				// Only names that dataCMDBiopago already holds are written. Amounts of type moneda
				// or moneda0 go through Conversion.formatMontoDouble first.
				if( dataCMDBiopago.getCampo(campoForma.campo) != null ) {
					if (campoForma.tipo.equals("moneda") || campoForma.tipo.equals("moneda0")) {
						dataCMDBiopago.setValor(campoForma.campo,Conversion.formatMontoDouble(dato));
					} else {
						dataCMDBiopago.setValor(campoForma.campo,dato);
					}
				}
			} // For
			return true;
		} catch( Exception e ) {
			// Any unexpected exception, such as a list entry that is not a JDato, ends validation
			// with false.
			e.printStackTrace();
			return false;
		}
	}
}
