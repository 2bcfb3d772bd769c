/*
 * Builds and runs a modal data-entry dialog made of JDatoAmpliado rows beside a help label, and
 * copies the accepted values into a DataCMDBiopago. The constructor loads resources, then either
 * lays out the panels and blocks on setVisible(true), or, when mostrarDialogo() is false, marks
 * the request as accepted without showing anything. OK goes through the inherited windowAction,
 * which calls actionOK and closes only when it returns true. Cancel, closing the window and the
 * optional Reminder timeout send CMD_CANCEL, and callers read the outcome through isButtonFlag().
 */
package ve.com.megasoft.biopago.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

public class DialogoAmpliado extends DialogoSolicitudBase {
	private static final long serialVersionUID = 3725417524042852255L;

    public static final Logger log = LogManager.getLogger(DialogoSolicitudTeclado.class);

	JPanel jpCampos;

	JPanel jContentPane;

	protected JPanel ayudaPanel;

	private JLabel helpLabel;

	/**
	 * Maps the key before the comma of each camposAsistente entry to the icon loaded from the path
	 * after it. cargaImagenesAyuda fills it, and it is handed, together with helpLabel, to every
	 * JDatoAmpliado.
	 */
	private Map<String, ImageIcon> listaImagenesAsistente = new HashMap<String, ImageIcon>();

    public DialogoAmpliado(JFrame parent, String resourceFile, DataCMDBiopago dataCMDBiopago,Map<String, CamposEspeciales> valoresEspecialesCampos) {
    	super(parent, resourceFile, valoresEspecialesCampos, dataCMDBiopago);

    	log.info("constructor");

		// A positive getTimeoutDatos() arms a one-shot Reminder that sends CMD_CANCEL after that
		// many milliseconds from a timer thread. Zero or a negative value sets no such timeout.
		if (configuracion.getTimeoutDatos() > 0) {
			new AbstractDialogoBase.Reminder(configuracion.getTimeoutDatos());
		}

        // Closing through the window frame cancels the same way as the Cancel button, clearing
        // buttonFlag and disposing the dialog. This runs alongside the base listener that records
        // the B10 exception.
        this.addWindowListener(
			new WindowAdapter() {
				/*
				 * Captura acción
				 * @param event
				 */
				public void windowClosing(WindowEvent event) {
					windowAction(CMD_CANCEL);
				}
			});

        recuperarRecursos();

        // Any message left by recuperarRecursos is replaced by a fixed text and shown, but
        // construction still continues.
        if (!mensajeError.equals("")) {
			mensajeError="Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			OwnOptionPane.showMessageDialog(this, mensajeError,
                "Vpos",
                JOptionPane.ERROR_MESSAGE);
		}

        try {
        	// The dialog is modal, so setVisible(true) blocks until windowAction hides or disposes
        	// it, and the constructor returns only after the user is done. When no dialog is
        	// needed, buttonFlag is set to true so callers treat the request as accepted.
        	if (mostrarDialogo()) {
    			log.debug("mostrar dialogo");
				GridBagLayout gridButtons = new GridBagLayout();

//Colocando el panel donde se colocaran los botones
				this.buttonPanel = new JPanel();
				this.buttonPanel.setLayout(gridButtons);

//Colocando el panel de ayuda
				GridBagLayout gridAyuda = new GridBagLayout();

				this.ayudaPanel = new JPanel();
				this.ayudaPanel.setLayout(gridAyuda);

				// helpLabel must exist before initComponentes, because every field row receives
				// it. initComponentes also adds its buttons to the buttonPanel created just above.
				this.construirPanelAyuda();

				this.initComponentes();

				this.pack();

				FocusHack fh = new FocusHack(this);
				fh.start();

				this.setVisible(true);
			} else {
				this.buttonFlag = true;
			}
		} catch (Exception e) {
			log.error("error", e);
			if (mensajeError.equals("")) {
				mensajeError="Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			}
			OwnOptionPane.showMessageDialog(this,
                mensajeError,
                configuracion.getTitulo(),
                JOptionPane.ERROR_MESSAGE);
		}
    }

    private void construirPanelAyuda() {
		helpLabel = new JLabel();
		helpLabel.setPreferredSize(new Dimension(290,420));
		helpLabel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));
		ayudaPanel.add(helpLabel);
	}

	protected void initComponentes() {
		GridBagLayout grid = new GridBagLayout();


    	JPanel jpCampos = new JPanel();

		JPanel jContentPane = new JPanel();
		jContentPane.setLayout(new GridBagLayout());
		jpCampos.setLayout(grid);

		mensajesPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));

		// A missing window.title key leaves the title empty instead of aborting. The
		// okButton.label and cancelButton.label lookups below have no such fallback.
		String title;
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {
			// No hay title
			title = "";
		}
		setTitle(title);

		jpCampos.setBounds(new Rectangle(0, 0, 500, 700));
		jpCampos.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));

		cargaImagenesAyuda();

		int posCampo = 0;

		int i;

        // Builds one row per configured field, numbered from 1, and inserts the donation field
        // (resourceDonacion, number 1) when the running position equals posCampoDonacion. With
        // maxCampos 3 and posCampoDonacion 2, the order is field 1, field 2, donation, field 3. A
        // row whose constructor throws is skipped without advancing posCampo, so later rows move
        // up one place. If the donation row throws, that turn's regular field is skipped too.
        for (i = 0; i < maxCampos; i++) {
            try {
                if (posCampo == posCampoDonacion) {
                	JDatoAmpliado campoForma=new JDatoAmpliado(
                		parent,
                		resourceDonacion,
                		1,
                		posCampo,
                		jpCampos,
					    valoresEspecialesCampos,dataCMDBiopago,
					    mensajesPanel,
					    helpLabel,
					    listaImagenesAsistente);

					camposForma.add(posCampo,campoForma);
                    posCampo++;
                }

            	JDatoAmpliado campoForma=new JDatoAmpliado(parent,resources,i+1,
            		posCampo,jpCampos,valoresEspecialesCampos,dataCMDBiopago,mensajesPanel,helpLabel, listaImagenesAsistente);

				camposForma.add(posCampo,campoForma);
				posCampo++;
			} catch (Exception e) {
				e.printStackTrace();
            }
        }
        // Handles posCampoDonacion equal to the position after the last field, for example 3 with
        // three fields, which the loop never reaches. A larger value adds no donation row at all.
        try {
            if (posCampo == posCampoDonacion) {
                JDatoAmpliado campoForma=new JDatoAmpliado(parent,resourceDonacion,1,
                    posCampo,jpCampos,valoresEspecialesCampos,dataCMDBiopago,mensajesPanel,helpLabel, listaImagenesAsistente);
                camposForma.add(posCampo,campoForma);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Row 0 of the button panel is an 18-pixel spacer. Row 1 holds OK, an 8-pixel gap and
		// Cancel, and row 2 is a 15-pixel spacer.
		this.buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)),
        	UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, null));
		this.buttonPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));

//Boton 'Aceptar'
		this.okButton = new AppJButton();
        this.okButton.setPreferredSize(new Dimension(
            ThemeMetal.jBottonWidth,ThemeMetal.jBottonHeight));
        this.okButton.setText(resources.getString("okButton.label"));
		this.okButton.setActionCommand(CMD_OK);
		this.okButton.addActionListener(
			new ActionListener() {
				 /*
				  * Este action se ejecutara si se presiona el boton aceptar
				  * @param event
				  */
				public void actionPerformed(ActionEvent event) {
					windowAction(event);
				}
			});
		// OK runs the focused field's InputVerifier before taking focus. Cancel skips it, so an
		// invalid entry cannot stop the user from cancelling.
		this.okButton.setVerifyInputWhenFocusTarget(true);
		this.buttonPanel.add(this.okButton,
            UtilFormas.setGridContraints("gridx=0,gridy=1",GridBagConstraints.WEST, null));

		this.buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)),
            UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.CENTER, null));

//Boton 'Cancelar'
        this.cancelButton.setText(resources.getString("cancelButton.label"));
        this.cancelButton.setVerifyInputWhenFocusTarget(false);
		this.buttonPanel.add(this.cancelButton,
            UtilFormas.setGridContraints("gridx=2,gridy=1",GridBagConstraints.EAST, null));

		this.buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)),
            UtilFormas.setGridContraints("gridx=0,gridy=2",GridBagConstraints.CENTER, null));

		// Rows with condicional 1 start with both label and input hidden. They remain in
		// camposForma and are still processed by actionOK.
		for(i = 0; i < this.camposForma.size(); i++) {
            try {
				JDatoAmpliado campoForma=(JDatoAmpliado)(this.camposForma.get(i));
				campoForma.setParent(this.parent);

				if(campoForma.condicional==1) {
					campoForma.etiqueta.setVisible(false);
					campoForma.jCampo.setVisible(false);
				}
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        int pos = 0;

        jContentPane.add(this.mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy="+pos+",gridwidth=2,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0,0,0,0)));

        // With soloBotones equal to 1, only the messages panel and the buttons are added, leaving
        // out the fields and the help panel. The button panel is fixed at row 2 in both cases, so
        // row 1 simply stays empty.
        if (this.soloBotones != 1) {
        	pos++;
        	jContentPane.add(jpCampos, UtilFormas.setGridContraints("gridx=0,gridy="+pos, GridBagConstraints.NORTH, new Insets(10,0,0,0)));
        	jContentPane.add(this.ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy="+pos, GridBagConstraints.WEST, new Insets(0,0,0,0)));
        }

        pos++;
		jContentPane.add(this.buttonPanel,
		UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill="+
		GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER, new Insets(0,0,0,0)));


		getContentPane().add(jContentPane);

		TimerInactividadUniversal.start(this);
		TimerInactividadUniversal.init();
	}

	/*
	 * Este action se ejecutara si se presiona el boton OK
	 */
	protected boolean actionOK() {
		// Copies each non-notification field into dataCMDBiopago. It returns false only when a
		// visible, enabled field fails its InputVerifier, that field turns blue and gets focus,
		// or when an exception is thrown, which is printed.
		String dato = "";
		String datoAux = "";
		JComponent ftf = null;

		try {
			for(int i=0;i<this.camposForma.size();i++) {
				JDatoAmpliado campoForma=(JDatoAmpliado)(this.camposForma.get(i));

				// Notification rows are display-only and are never copied.
				if(!campoForma.tipo.equals("notificacion")) {
					if(campoForma.jCampo instanceof AppJFormattedTextField) {
						ftf =(AppJFormattedTextField) campoForma.jCampo;
						dato=((AppJFormattedTextField) ftf).getText().trim();
					} else if (campoForma.jCampo instanceof JComboBox ) {
						ftf =(JComboBox) campoForma.jCampo;
						// A null selection, or an item that is neither a String nor an InfoCombo,
						// throws inside this block and yields an empty value.
						try {
							Object seleccion = ((JComboBox) ftf).getSelectedItem();
							if(seleccion instanceof String) {
								dato= (String)seleccion;
							} else {
								dato=((InfoCombo)((JComboBox) ftf).getSelectedItem()).getValor();
							}
						} catch (Exception e) {
							dato="";
						}
					} else {
						// para campos tipo TEXTO
						ftf = campoForma.jCampo;
						dato="";
					}

					// Visible, enabled rows are verified, and their value is used as entered, even
					// when empty. Hidden or disabled rows skip verification and fall back to
					// valValue when their value is null or empty.
					if(campoForma.visible && ftf.isEnabled()) {
						if(ftf.getInputVerifier()!=null) {
							if (!ftf.getInputVerifier().verify(ftf)) {
								ftf.setBackground(Color.BLUE);
								ftf.requestFocusInWindow();
								return false;
							}
						}
					} else {
						if(dato==null || "".equals(dato)) {
							dato=campoForma.valValue;
						}
					}

					// A row whose field name contains vtid, in any letter case, is skipped unless
					// the configuration is activated.
					if(campoForma.campo.toLowerCase().indexOf("vtid")>-1)
					{
						if (!this.sistConfiguracion.isActivada()) {
							continue;
						}
						else
						    log.info(dataCMDBiopago.getVtId());
					}

					// Only names that dataCMDBiopago already returns a field for are written, and
					// moneda and moneda0 values pass through Conversion.formatMontoDouble first.
					// Rows written before a failing verifier or an exception keep their values,
					// because nothing is rolled back.
					if(dataCMDBiopago.getCampo(campoForma.campo)!=null) {
						if (campoForma.tipo.equals("moneda") || campoForma.tipo.equals("moneda0")) {
							dataCMDBiopago.setValor(campoForma.campo,Conversion.formatMontoDouble(dato));
						} else {
							dataCMDBiopago.setValor(campoForma.campo,dato);
						}
					}

					if(dataCMDBiopago.getCampo(campoForma.campo)!=null) {
     					if (campoForma.tipo.equals("moneda") || campoForma.tipo.equals("moneda0")) {
     						dataCMDBiopago.setValor(campoForma.campo,Conversion.formatMontoDouble(dato));
     					} else {
     						dataCMDBiopago.setValor(campoForma.campo,dato);
     					}
     				}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	} //.actionOK

	private void cargaImagenesAyuda() {
		// The camposAsistente section gives a count and entries campo1 to campoN, and a
		// non-numeric count throws NumberFormatException. Each entry must read as key,path: the
		// first part becomes the map key and the second the image file path. An entry without a
		// comma, including the default 0 used for a missing one, throws
		// ArrayIndexOutOfBoundsException, which reaches the constructor's error box.
		int cantCampos = new Integer(this.configuracion.getVposAmpliado().getString("camposAsistente", "cantCampos", "0"));
		for (int i = 0; i < cantCampos ; i++) {
			String campo = this.configuracion.getVposAmpliado().getString("camposAsistente", "campo"+String.valueOf(i+1), "0");
			String[] tokens = campo.split(",");
			ImageIcon imagenAux = new ImageIcon(tokens[1]);
			this.listaImagenesAsistente.put(tokens[0], imagenAux);
		}
	}
}
