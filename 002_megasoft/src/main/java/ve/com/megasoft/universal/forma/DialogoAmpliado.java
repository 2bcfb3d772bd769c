/*
 * Builds a data-entry dialog that lays out a column of input fields beside a help panel, with a
 * message panel above and an OK/Cancel row below. Both constructors load resources and report any
 * loading error. They then build and show the window only when mostrarDialogo() allows it;
 * otherwise they just set buttonFlag to true. initComponentes creates one JDatoAmpliado per
 * reference field and per operation field, inserting a donation field at posCampoDonacion. Every
 * field shares helpLabel and the image map filled by cargaImagenesAyuda. actionOK later reads each
 * field back, verifies the visible enabled ones and writes values into datosExternos or
 * parametrosAdicionales.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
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
import ve.com.megasoft.util.FocusHack;

/**
 * Diálogo de solicitud de datos en modo ampliado, con panel de ayuda.
 */
public class DialogoAmpliado extends DialogoSolicitudBase {

	private static final long serialVersionUID = 7008806651030352022L;

	private static final Logger log = LogManager
			.getLogger(DialogoAmpliado.class);

	/**
	 * Holds helpLabel to the right of the fields; it must be created before construirPanelAyuda,
	 * which adds to it.
	 */
	protected JPanel ayudaPanel;

	/**
	 * Maps the first token of each camposAsistente entry to its icon; the same map is handed to
	 * every JDatoAmpliado.
	 */
	protected HashMap<String, ImageIcon> listaImagenesAsistente = new HashMap<String, ImageIcon>();

	/**
	 * One label shared by all fields, sized 290x420 by construirPanelAyuda.
	 */
	protected JLabel helpLabel;

	/**
	 * Passed unchanged to each JDatoAmpliado this dialog creates.
	 */
	protected boolean emv;

	/**
	 * Set only by the eight-argument constructor; false otherwise.
	 */
	protected boolean multiEmpresa = false;

	public DialogoAmpliado(JFrame parent, boolean modal, String archivo,
			Map validacion, String[] datos, ConfiguracionVU config, boolean emv) {
		super(parent, modal, archivo, validacion, datos, config);
		log.info("constructor");
		// A zero or negative data timeout starts no Reminder.
		if (config.getTimeoutDatos() > 0)
			new AbstractDialogoBase.Reminder(config.getTimeoutDatos());

		// Closing the window goes through the same "cmd.cancel" path as the Cancel button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				windowAction("cmd.cancel");
			}
		});

		// These are set before recuperarRecursos is called.
		resourceFile = archivo;
		this.validacion = validacion;
		datosExternos = datos;

		this.emv = emv;

		recuperarRecursos();

		// Any non-empty error from loading is replaced by a fixed message, and construction still
		// continues into the try block.
		if (!mensajeError.equals("")) {
			mensajeError = "Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			OwnOptionPane.showMessageDialog(this, mensajeError, "Vpos",
					JOptionPane.ERROR_MESSAGE);
		}
		try {
			// When no dialog is to be shown, nothing is built and buttonFlag is set to true
			// without a window.
			if (mostrarDialogo()) {
				log.debug("mostrar dialogo");
				// buttonPanel and ayudaPanel must exist, and helpLabel must be built, before
				// initComponentes, which adds to both panels and passes helpLabel to every field.
				GridBagLayout grid1 = new GridBagLayout();
				buttonPanel = new JPanel();
				buttonPanel.setLayout(grid1);

				GridBagLayout grid2 = new GridBagLayout();
				ayudaPanel = new JPanel();
				ayudaPanel.setLayout(grid2);

				construirPanelAyuda();

				initComponentes();
				// pack sizes the window from preferred sizes; for a modal dialog, setVisible(true)
				// blocks until the dialog is hidden.
				pack();

				FocusHack fh = new FocusHack(this);
				fh.start();

				setVisible(true);
			} else
				buttonFlag = true;
		} catch (Exception e) {
			// Any failure while building shows an error under the configured title, keeping an
			// earlier message if one was set.
			log.error("error", e);
			if (mensajeError.equals(""))
				mensajeError = "Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			OwnOptionPane.showMessageDialog(this, mensajeError,
					config.getTitulo(), JOptionPane.ERROR_MESSAGE);
		}
		log.debug("DialogoSolicitud: Salida");
	}

	/**
	 * Same sequence as the other constructor, but it also records multiEmpresa.
	 */
	public DialogoAmpliado(JFrame parent, boolean modal, String archivo,
			Map validacion, String[] datos, ConfiguracionVU config,
			boolean emv, boolean multiempresa) {
		super(parent, modal, archivo, validacion, datos, config);
		multiEmpresa = multiempresa;

		if (config.getTimeoutDatos() > 0)
			new AbstractDialogoBase.Reminder(config.getTimeoutDatos());

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				windowAction("cmd.cancel");
			}
		});

		resourceFile = archivo;
		this.validacion = validacion;
		datosExternos = datos;

		this.emv = emv;

		recuperarRecursos();

		if (!mensajeError.equals("")) {
			mensajeError = "Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			OwnOptionPane.showMessageDialog(this, mensajeError, "Vpos",
					JOptionPane.ERROR_MESSAGE);
		}
		try {
			if (mostrarDialogo()) {
				log.debug("mostrar dialogo");
				GridBagLayout grid1 = new GridBagLayout();
				buttonPanel = new JPanel();
				buttonPanel.setLayout(grid1);

				GridBagLayout grid2 = new GridBagLayout();
				ayudaPanel = new JPanel();
				ayudaPanel.setLayout(grid2);

				construirPanelAyuda();

				initComponentes();
				pack();

				FocusHack fh = new FocusHack(this);
				fh.start();

				setVisible(true);
			} else
				buttonFlag = true;
		} catch (Exception e) {
			log.error("error", e);
			if (mensajeError.equals(""))
				mensajeError = "Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			OwnOptionPane.showMessageDialog(this, mensajeError,
					config.getTitulo(), JOptionPane.ERROR_MESSAGE);
		}
		log.debug("DialogoSolicitud: Salida");
	}

	private void construirPanelAyuda() {
		helpLabel = new JLabel();
		helpLabel.setPreferredSize(new Dimension(290, 420));
		helpLabel.setBorder(javax.swing.BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED));
		ayudaPanel.add(helpLabel);

	}

	/**
	 * Inicializa los componentes
	 * 
	 * @throws Exception
	 */
	protected void initComponentes() throws Exception {
		int i;

		GridBagLayout grid = new GridBagLayout();
		JPanel jpCampos = new JPanel();
		JPanel jContentPane = new JPanel();

		jContentPane.setLayout(new GridBagLayout());
		jpCampos.setLayout(grid);
		mensajesPanel.setBorder(javax.swing.BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED));

		// Construye el Panel
		String title;
		try {
			title = resources.getString("window.title");
		} catch (Exception e1) {
			title = "";
		}
		// Requires datosExternos to have at least 13 entries; a missing window.title key leaves
		// just that element as the title.
		title += datosExternos[12];
		setTitle(title);

		jpCampos.setBounds(new java.awt.Rectangle(0, 0, 500, 700));
		jpCampos.setBorder(javax.swing.BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED));

		// Images are loaded before any field is created, because each field receives the map.
		cargaImagenesAyuda();

		// Carga los campos solicitudReferencia por pantalla
		int j = 0;
		// i counts resource fields while j is the row slot. When j reaches posCampoDonacion, a
		// donation field is inserted first and later rows shift by one; e.g. with
		// posCampoDonacion=1 and maxRef=2: ref1 at j=0, donation at j=1, ref2 at j=2.
		for (i = 0; i < maxRef; i++) {
			try {
				if (j == posCampoDonacion) {
					JDatoAmpliado campoForma = new JDatoAmpliado(parent,
							resourceDonacion, 1, j, jpCampos,
							validacion, datosExternos, mensajesPanel,
							configuracion, emv, helpLabel,
							listaImagenesAsistente);
					camposForma.add(j, campoForma);
					j++;
				}

				JDatoAmpliado campoForma = new JDatoAmpliado(parent, resourceReferencia,
						i + 1, j, jpCampos, validacion, datosExternos,
						mensajesPanel, configuracion, emv, helpLabel,
						listaImagenesAsistente);
				camposForma.add(j, campoForma);
				j++;
			} catch (Exception e) {
				// A field whose constructor fails is skipped, and j is not advanced for it.
				e.printStackTrace();
			}
		}

		// Carga los campos solicitudOperacion por pantalla
		Integer numeroCampo = 0;
		String campo = "";
		// Operation fields are numbered maxRef+1 onward, read from resources rather than
		// resourceReferencia, and appended to the end of camposForma.
		for (i = maxRef; i < maxRef + maxOrig; i++) {
			try {
				if (j == posCampoDonacion) {
					JDatoAmpliado campoForma = new JDatoAmpliado(parent,
							resourceDonacion, 1, j, jpCampos,
							validacion, datosExternos, mensajesPanel,
							configuracion, emv, helpLabel,
							listaImagenesAsistente);
					camposForma.add(campoForma);
					j++;
				}

				JDatoAmpliado campoForma = new JDatoAmpliado(parent, resources,
						i + 1, j, jpCampos, validacion, datosExternos,
						mensajesPanel, configuracion, emv, helpLabel,
						listaImagenesAsistente);
				camposForma.add(campoForma);
				j++;

				// Builds the key "<n>.campo", e.g. i=4 gives "5.campo"; a missing key leaves
				// campoAux empty.
				numeroCampo = i + 1;
				campo = numeroCampo.toString();
				campo += ".campo";
				String campoAux = "";
				try {
					campoAux = resources.getString(campo);
				} catch (MissingResourceException e) {
					// campo sin definir en el recurso
				}
				// A cuotasExtracredito field uses two row slots, so the next field's j is two
				// higher.
				if (campoAux.equals("cuotasExtracredito")) {
					// reserva una posición adicional
					j++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// configuracion de los boton de Aceptar y Cancelar
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)),
				UtilFormas.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.WEST, null));
		buttonPanel.setBorder(javax.swing.BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED));

		okButton = new AppJButton();
		okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth,
				ThemeMetal.jBottonHeight));
		okButton.setText(resources.getString("okButton.label"));
		okButton.setActionCommand("cmd.ok");
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				windowAction(e);
			}
		});

		// OK runs input verification when focus moves to it; Cancel does not (below), so the user
		// can cancel with invalid input.
		okButton.setVerifyInputWhenFocusTarget(true);
		buttonPanel.add(okButton, UtilFormas.setGridContraints(
				"gridx=0,gridy=1", GridBagConstraints.WEST, null));

		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)),
				UtilFormas.setGridContraints("gridx=1,gridy=1",
						GridBagConstraints.CENTER, null));

		// cancelButton is not created in this method and must already exist.
		cancelButton.setText(resources.getString("cancelButton.label"));
		cancelButton.setVerifyInputWhenFocusTarget(false);
		buttonPanel.add(cancelButton, UtilFormas.setGridContraints(
				"gridx=2,gridy=1", GridBagConstraints.EAST, null));

		buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)),
				UtilFormas.setGridContraints("gridx=0,gridy=2",
						GridBagConstraints.CENTER, null));

		// Fields with condicional == 1 start hidden: their label and either their combo panel or
		// their main component.
		for (i = 0; i < camposForma.size(); i++) {
			JDatoAmpliado campoForma = (JDatoAmpliado) camposForma.get(i);
			campoForma.setParent(this);

			if (campoForma.condicional == 1) {
				campoForma.etiqueta.setVisible(false);
				if (campoForma.panelCombos != null) {
					campoForma.panelCombos.setVisible(false);
				} else {
					campoForma.jCampo.setVisible(false);
				}
			}
		}

		int pos = 0;

		// Row 0 is the message panel across both columns. Row 1 holds the fields and help, unless
		// soloBotones is 1. Buttons always go at gridy=2.
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy="
				+ pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		// agrega los campos al panel de la forma
		if (soloBotones != 1) {
			pos++;
			jContentPane.add(jpCampos, UtilFormas.setGridContraints("gridx=0,gridy="
					+ pos, GridBagConstraints.NORTH, new Insets(10, 0, 0, 0)));

			jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy="
					+ pos, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		}

		pos++;
		jContentPane.add(buttonPanel, UtilFormas.setGridContraints(
				"gridx=0,gridy=2,gridwidth=2,fill="
						+ GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
				new Insets(0, 0, 0, 0)));

		setContentPane(jContentPane);

		// The inactivity timer is started unless the resource file name contains
		// "SeleccionarPrinter".
		if (resourceFile.indexOf("SeleccionarPrinter") == -1) {
			TimerInactividadUniversal.start(this);
			TimerInactividadUniversal.init();
		}
	}

	/**
	 * Valida los datos de los campos y los almacena en los datos externos o en
	 * los parámetros adicionales, regresando <b>true</b> si todos son válidos.
	 */
	protected boolean actionOK() {
		if (log.isDebugEnabled())
			log.debug("inicio" + "-" + "actionOK");
		String dato = "";
		String datoAux = "";
		String datoAux2 = "";
		JComponent ftf = null;
		JComponent ftfAux = null;
		JComponent ftfAux2 = null;

		for (int i = 0; i < camposForma.size(); i++) {

			JDatoAmpliado campoForma = (JDatoAmpliado) camposForma.get(i);
			// Notification fields are neither validated nor stored.
			if (campoForma.tipo.equals("notificacion")) {
				continue;
			}

			if (campoForma.jCampo instanceof AppJFormattedTextField) {
				ftf = (AppJFormattedTextField) campoForma.jCampo;
				dato = ((AppJFormattedTextField) ftf).getText().trim();
			} else if (campoForma.jCampo instanceof JComboBox) {
				ftf = (JComboBox) campoForma.jCampo;
				// With an auxiliary combo, its item text loses its first two characters. The value
				// becomes aux2 + main + aux, e.g. main "A", aux "xx12", aux2 "B" gives "BA12".
				if (campoForma.jCampoAuxiliar != null) {
					ftfAux = (JComboBox) campoForma.jCampoAuxiliar;
					datoAux = ((JComboBox) ftfAux).getSelectedItem() + "";
					datoAux = datoAux.substring(2);
					if (campoForma.jCampoAuxiliar2 != null) {
						ftfAux2 = (JComboBox) campoForma.jCampoAuxiliar2;
						datoAux2 = ((JComboBox) ftfAux2).getSelectedItem() + "";

						dato = datoAux2 + ((JComboBox) ftf).getSelectedItem()
								+ datoAux;

					} else {
						dato = ((JComboBox) ftf).getSelectedItem() + datoAux;
					}

				} else if (campoForma.jCampoTelf != null) {
					dato = ((JComboBox) ftf).getSelectedItem()
							+ ((AppJFormattedTextField) campoForma.jCampoTelf).getText();
				} else {
					// A String item is used as is; otherwise the InfoCombo value is used, and any
					// exception, such as from an empty selection, gives "".
					try {
						Object seleccionado = ((JComboBox) ftf).getSelectedItem();
						if (seleccionado instanceof String)
							dato = (String) seleccionado;
						else
							dato = ((InfoCombo) ((JComboBox) ftf)
									.getSelectedItem()).getValor();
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

			// Only visible, enabled fields are verified. The first failure turns cyan, takes focus
			// and returns false, though values of earlier fields have already been stored.
			if (campoForma.visible && ftf.isEnabled()) {
				// valida que cumpla con los requerimientos.
				if (ftf.getInputVerifier() != null) {
					if (!ftf.getInputVerifier().verify(ftf)) {
						ftf.setBackground(Color.CYAN);
						ftf.requestFocusInWindow();
						return false;
					}
				}
				if (ftfAux != null) {
					if (ftfAux.getInputVerifier() != null) {
						if (!ftfAux.getInputVerifier().verify(ftfAux)) {
							ftfAux.setBackground(Color.CYAN);
							ftfAux.requestFocusInWindow();
							return false;
						}
					}
				}
			} else {
				// Hidden or disabled fields with an empty value fall back to valValue.
				if (dato == null || "".equals(dato))
					dato = campoForma.valValue;
			}

			// Position -1 means the value is not stored; otherwise posicion is 1-based into
			// datosExternos.
			if (campoForma.posicion != -1) {
				if (campoForma.adicional && parametrosAdicionales != null) {
					// subPosicion 99 sends the amount to DatosDonacion as a whole-number amount.
					if (campoForma.subPosicion == 99) { // monto donacion
						DatosDonacion.setMontoDonacion(Conversion
								.formatMontoEntero(dato));
					} else {
						// Expects a '#' in the value: "A#B" stores A at subPosicion and B at
						// subPosicion + 1.
						if (campoForma.campo.indexOf("bancoTelf") > -1) {
							String[] partes = dato.split("#");
							parametrosAdicionales[campoForma.subPosicion] = partes[0];
							parametrosAdicionales[campoForma.subPosicion + 1] = partes[1];
						} else {
							parametrosAdicionales[campoForma.subPosicion] = dato;
						}
					}
				} else {
					// Currency types are converted with formatMontoString before storing.
					if (campoForma.tipo.equals("moneda") || campoForma.tipo.equals("moneda0"))
						datosExternos[campoForma.posicion - 1] = Conversion
								.formatMontoString(dato);
					else
						datosExternos[campoForma.posicion - 1] = dato;
				}
			}
		}
		if (log.isDebugEnabled())
			log.debug("fin" + "-" + "actionOK");
		return true;
	}

	/**
	 * Carga las imágenes del asistente definidas en la configuración.
	 */
	protected void cargaImagenesAyuda() {
		// A missing cantCampos reads as "0", which loads nothing. Each campoN entry must be
		// "key,imagePath", since tokens[1] is read unconditionally.
		int cantCampos = new Integer(configuracion.getVposAmpliado()
				.getString("camposAsistente", "cantCampos", "0"));

		for (int i = 0; i < cantCampos; i++) {
			String campo = configuracion.getVposAmpliado().getString(
					"camposAsistente", "campo" + String.valueOf(i + 1), "0");
			String[] tokens = campo.split(",");

			ImageIcon imagenAux = new ImageIcon(tokens[1]);
			listaImagenesAsistente.put(tokens[0], imagenAux);
		}
	}
}
