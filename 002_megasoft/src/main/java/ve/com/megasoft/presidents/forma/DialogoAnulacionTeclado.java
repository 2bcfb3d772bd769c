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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.listener.ProcesoTeclado;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.KeyboardEventHandler;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

/**
 * Clase que muestra un cuadro de di&aacute;logo (ventana) que facilita el ingreso de los datos adicionales (campos
 * espec&iacute;ficos) para la operaci&oacute;n de anulaci&oacute;n.<br/>
 * Esta clase se extiende de {@link AbstractDialogoBase}
 */
public class DialogoAnulacionTeclado extends AbstractDialogoBase {

	/**
	 * Serial de la clase.
	 */
	private static final long serialVersionUID = -4310676302455897355L;

	/**
	 * Manejador de bit&aacute;coras.
	 */
	private static final Logger log = LogManager.getLogger(DialogoAnulacionTeclado.class);

	/**
	 * Panel que agrupa la etiqueta y el valor del n&uacute;mero secuencial de presidents.
	 */
	private JPanel jpNumSeqX = new JPanel();

	/**
	 * Etiqueta para el campo del n&uacute;mero secuencial x de presidents.
	 */
	private JLabel eNumSeqX = new JLabel();

	/**
	 * Etiqueta para el valor del n&uacute;mero secuencial x de presidents.
	 */
	private JLabel numSeqX = new JLabel();

	/**
	 * CONSTRUCTOR<br/>
	 * Constructor que recibe los par&aacute;metros
	 * @param parent valor de nueva instancia para el atributo de tipo JFrame
	 * @param configuracion valor de nueva instancia para el atributo de tipo {@link ConfiguracionVU}
	 * @param configuracionPresidents valor de nueva instancia para el atributo de tipo {@link ConfiguracionPresidents}
	 * @param datosPresidents valor de nueva instancia para el atributo de tipo {@link DatosPresidents}
	 * @param valoresEspecialesDialogo valor de nueva instancia para el atributo de tipo Map
	 */
	public DialogoAnulacionTeclado(JFrame parent, ConfiguracionVU configuracion,
			ConfiguracionPresidents configuracionPresidents, DatosPresidents datosPresidents,
			Map<String, CamposEspeciales> valoresEspecialesDialogo) {

		super(parent, configuracion, datosPresidents, valoresEspecialesDialogo);

		log.info("constructor");

		try {
			this.configuracionPresidents = configuracionPresidents;
			String resourceFile = "ve.com.megasoft.presidents.resources.bundles.AnulacionPresidents";
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
		} catch (Exception e) {
			// A missing bundle is recorded in excDialogo instead of being thrown, so the dialog is
			// still built.
			excDialogo = new VPosException(e.getMessage());
		}

		// Crea paneles auxiliares
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		try {
			// The combo is loaded before construirPanelCampos registers its listeners. As a
			// result, the automatic selection of the first added item reaches neither
			// datosPresidents nor the inactivity timer. A failure here is recorded in excDialogo
			// and construction continues.
			cargaValoresTablas();
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		construirPanelCampos();

		construirPanelBotones("Aceptar", "Cancelar");

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Aceptar
				windowAction(event);
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Salir
				windowAction(event);
			}
		});

		// Manejo de ventana
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {
			// Ignorar cuando no se consigue el titulo de la ventana
		}

		// Construye forma principal
		jContentPane.setLayout(new GridBagLayout());

		// Inserta los paneles de campos
		int pos = 0; // identifica la relacion del elemento en la forma
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridwidth=2,gridx=0,gridy=" + pos + ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				new Insets(0, 0, 0, 0)));

		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));

		// Panel de botones
		pos++;
		// gridy=2 is the value pos holds after its two increments. Adding a row above the buttons
		// requires changing both.
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridwidth=2,gridx=0,gridy=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0,
				0, 0, 0)));

		// Configura el dialogo
		this.setTitle(title);
		this.getContentPane().add(jContentPane, BorderLayout.CENTER);
		this.pack();

		FocusHack fh = new FocusHack(this);

		fh.start();
		// Places the dialog at the parent frame's top-left corner, so parent must not be null.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);

		// The inactivity timer is started for this dialog before it is shown. Key presses,
		// selections and focus events registered above restart it.
		TimerInactividadPresidents.start(this);
		TimerInactividadPresidents.init();

		setVisible(true);
	}

	/**
	 * Toma los valores ingresados en la pantalla.<br/>
	 * Valida los campos en l&oacute;gica de la pantalla presentada, usa los valores de los campos para construir los
	 * atributos de la clase {@link #datosPresidents}.
	 * @return <code>true</code> si la acci&oacute;n fue ejecutada
	 */
	@Override
	protected boolean actionOK() {
		// Stops the inactivity timer so it cannot cancel the dialog while the fields are being
		// validated.
		TimerInactividadPresidents.cancel();

		InfoCombo info = (InfoCombo) tipoIdentificacion.getSelectedItem();
		// A selected item is required here, and an empty identification list leaves
		// getSelectedItem null. datosPresidents is updated field by field, so a false return can
		// leave the type and cédula already stored.
		datosPresidents.setTipoIdentificacion(info.getValor());

		if (cedulaRIF.getInputVerifier() != null) {
			if (!cedulaRIF.getInputVerifier().verify(cedulaRIF)) {
				// The cyan highlight is set after verify, which always resets the background to
				// white, so the failing field stays marked.
				cedulaRIF.setBackground(Color.CYAN);
				cedulaRIF.requestFocusInWindow();
				return false;
			}
		}

		datosPresidents.setCedulaIdentidad(cedulaRIF.getText().trim());

		if (numeroReferencia.getInputVerifier() != null) {
			if (!numeroReferencia.getInputVerifier().verify(numeroReferencia)) {
				numeroReferencia.setBackground(Color.CYAN);
				numeroReferencia.requestFocusInWindow();
				return false;
			}
		}

		// The reference number field is stored as the OTP code.
		datosPresidents.setCodigoOTP(numeroReferencia.getText().trim());

		return true;
	}

	/**
	 * Construye el panel de campos (la pantalla presentada con todos los campos espec&iacute;ficos de la operaci&oacute;n en
	 * cuesti&oacute;n).
	 */
	private void construirPanelCampos() {
		Border bo = modelo.getBorder();
		Font fo = modelo.getFont();

		// Campo numero de transaccion
		eNumSeqX.setText(resources.getString("1.label"));

		numSeqX.setName(campo);
		numSeqX.setBorder(bo);
		numSeqX.setFont(fo);

		numSeqX.setOpaque(true);
		numSeqX.setBackground(Color.white);

		// Concatenation turns the sequence number into its text form.
		numSeqX.setText(datosPresidents.getNumSeqX() + "");

		numSeqX.setPreferredSize(new Dimension(100, 28));
		jpNumSeqX.setLayout(new GridBagLayout());
		jpNumSeqX.add(eNumSeqX, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=5,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0,
				25, 10, 5)));
		jpNumSeqX.add(numSeqX, UtilFormas.setGridContraints("gridx=2,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets(0, 11, 10, 0)));

		// Combo Tipo de Identificacion
		eTipoIdentificacion.setText(resources.getString("2.label"));
		campo = resources.getString("2.campo");
		// This name ties the combo to its "2.campo" key.
		tipoIdentificacion.setName(campo);
		tipoIdentificacion.setBackground(Color.white);

		tipoIdentificacion.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {

				InfoCombo info = (InfoCombo) tipoIdentificacion.getSelectedItem();
				// A selection change reaches both this listener and the ActionListener below. Each
				// one stores the selected value and restarts the inactivity timer.
				datosPresidents.setTipoIdentificacion(info.getValor());
				TimerInactividadPresidents.init();
			}
		});

		tipoIdentificacion.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Any key pressed on the combo counts as activity and restarts the inactivity
				// timer.
				TimerInactividadPresidents.init();
			}
		});

		tipoIdentificacion.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				InfoCombo info = (InfoCombo) tipoIdentificacion.getSelectedItem();
				datosPresidents.setTipoIdentificacion(info.getValor());
				TimerInactividadPresidents.init();
			}
		});

		jpTipoIdentificacion.setLayout(new GridBagLayout());

		jpTipoIdentificacion.add(eTipoIdentificacion, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
				new Insets(0, 32, 10, 3)));

		jpTipoIdentificacion.add(tipoIdentificacion, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				new Insets(0, 0, 10, 0)));

		// Campo Cedula
		campo = resources.getString("3.campo");
		sizeCampo = Integer.parseInt(resources.getString("3.size"));
		eCedulaRIF.setText(resources.getString("3.label"));
		// Stored as "minsize,size,label". For example, minsize 6, size 10 and label "Cédula" give
		// "6,10,Cédula", which the verifier splits by position.
		parmValidacion.put(campo, resources.getString("3.minsize") + "," + resources.getString("3.size") + ","
				+ resources.getString("3.label"));
		cedulaRIF.setName(campo);
		cedulaRIF.setHorizontalAlignment(JTextField.LEFT);

		// The mask is kept so the virtual keyboard receives the same mask as the field.
		mascaraCedulaRIF = armarMascaraEnteros(cedulaRIF, sizeCampo);

		cedulaRIF.setInputVerifier(this.new FormattedTextFieldVerifier());

		cedulaRIF.setPreferredSize(new Dimension(100, 28));

		// ActionListener para el campo cedula
		cedulaRIF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// llama teclado virtual
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadPresidents.cancel();
					tvTeclado = TecladoVirtual.getInstance(parent, configuracion, resources.getString("3.label"), 2, cedulaRIF, mascaraCedulaRIF);
					// The timer restarts only when the keyboard did not time out and isButtonFlag
					// is set. Otherwise the dialog is closed through "cmd.cancel".
					if (!TimerInactividadPresidents.isIndTimeInactividad() && (tvTeclado.isButtonFlag() == true)) {
						TimerInactividadPresidents.init();
					} else {
						TimerInactividadPresidents.cancelTV();
						windowAction("cmd.cancel");
					}
				}
			}
		});

		cedulaRIF.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadPresidents.cancel();
					tvTeclado = TecladoVirtual.getInstance(parent, configuracion, resources.getString("3.label"), 2, cedulaRIF, mascaraCedulaRIF);
					// This click path checks only the inactivity flag. A keyboard closed without
					// isButtonFlag still returns to the dialog with the timer restarted.
					if (TimerInactividadPresidents.isIndTimeInactividad()) {
						TimerInactividadPresidents.cancelTV();
						windowAction("cmd.cancel");
					} else {
						TimerInactividadPresidents.init();
					}
				}
			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseReleased(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {

			}
		});

		cedulaRIF.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				TimerInactividadPresidents.init();
				// Because the field is verified on focus, an empty or short cédula opens the
				// virtual keyboard as soon as it gains focus, whenever isOnTime allows it.
				cedulaRIF.getInputVerifier().verify(cedulaRIF);
			}

			public void focusLost(FocusEvent e) {

			}
		});
		cedulaRIF.addKeyListener(new ProcesoTeclado(cedulaRIF));
		// Construir panel
		int lon = 80;

		if (datosPresidents.getCedulaIdentidad().length() > 0)
			lon = 40;
		jpCedulaRIF.setLayout(new GridBagLayout());
		jpCedulaRIF.add(eCedulaRIF, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0,
				50, 10, 5)));
		jpCedulaRIF.add(cedulaRIF, UtilFormas.setGridContraints("gridx=2,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));

		// Campo numero de referencia
		campo = resources.getString("4.campo");
		sizeCampo = Integer.parseInt(resources.getString("4.size"));
		eNumeroReferencia.setText(resources.getString("4.label"));
		parmValidacion.put(campo, resources.getString("4.minsize") + "," + resources.getString("4.size") + "," + resources.getString
				("4.label"));
		numeroReferencia.setName(campo);
		numeroReferencia.setHorizontalAlignment(JTextField.LEFT);

		mascaraNumeroReferencia = armarMascaraEnteros(numeroReferencia, sizeCampo);

		numeroReferencia.setInputVerifier(this.new FormattedTextFieldVerifier());

		numeroReferencia.setPreferredSize(new Dimension(100, 28));

		// ActionListener para el numero de referencia
		numeroReferencia.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// llama teclado virtual
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadPresidents.cancel();
					tvTeclado = TecladoVirtual.getInstance(parent, configuracion, resources.getString("4.label"), 2, numeroReferencia,
							mascaraNumeroReferencia);
					if (!TimerInactividadPresidents.isIndTimeInactividad() && (tvTeclado.isButtonFlag() == true)) {
						TimerInactividadPresidents.init();
					} else {
						TimerInactividadPresidents.cancelTV();
						windowAction("cmd.cancel");
					}
				}
			}
		});
		numeroReferencia.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadPresidents.cancel();
					tvTeclado = TecladoVirtual.getInstance(parent, configuracion, resources.getString("4.label"), 2, numeroReferencia,
							mascaraNumeroReferencia);

					// Same rule as the Enter handler: the timer restarts only without a timeout
					// and with isButtonFlag set. Otherwise the dialog is cancelled.
					if (!TimerInactividadPresidents.isIndTimeInactividad() && (tvTeclado.isButtonFlag() == true)) {
						TimerInactividadPresidents.init();
					} else {
						TimerInactividadPresidents.cancelTV();
						windowAction("cmd.cancel");
					}
				}
			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseReleased(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {

			}
		});

		numeroReferencia.addKeyListener(new ProcesoTeclado(numeroReferencia));

		// Construir panel
		jpNumeroReferencia.setLayout(new GridBagLayout());
		jpNumeroReferencia.add(eNumeroReferencia, UtilFormas.setGridContraints("gridx=0,gridy=1,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
				new Insets(0, 14, 0, 5)));
		jpNumeroReferencia.add(numeroReferencia, UtilFormas.setGridContraints("gridx=2,gridy=1,ipadx=60", GridBagConstraints.WEST, new Insets(0, 2, 0, 0)));

		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
				armarTVerminal();
				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
						new Insets(0, 87, 0, 5)));
				jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets(10, 0, 10,
						0)));
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			// The terminal row is left out; the other rows are still added to camposPanel.
			jpVTerminal = null;
		}

		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));

		// Rows are stacked downward starting from the current cantCampos. The terminal row comes
		// last and is added only when the VP configuration is active and was built.
		camposPanel.add(jpNumSeqX, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3, 10, 0, 10)));

		cantCampos++;
		camposPanel.add(jpTipoIdentificacion, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3, 10, 0,
				10)));
		cantCampos++;
		camposPanel.add(jpCedulaRIF, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3, 10, 0, 10)));

		cantCampos++;
		camposPanel
				.add(jpNumeroReferencia, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3, 10, 10, 10)));

		if (jpVTerminal != null) {
			cantCampos++;
			camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(0, 10, 10, 10)));
		}

		if (datosPresidents.getCedulaIdentidad().length() > 0) {
			// Prefills a cédula that is already known. setText does not run the input verifier.
			cedulaRIF.setText(datosPresidents.getCedulaIdentidad());
		}
	}

	/**
	 * Carga los valores del combo de tipo de identificaci&oacute;n de la pantalla presentada.
	 */
	private void cargaValoresTablas() {

		InfoCombo info = null;

		String[] partes = null;

		// Tipo identificacion tomada de la configuracion.
		for (Map.Entry<String, String> entry : configuracionPresidents.getListaTipoIdent().entrySet()) {

			// Each configured value must contain ':'. The text between the first and second colon,
			// together with the map key, builds the item. A value without ':' throws here, and the
			// constructor records it in excDialogo. Items appear in the map's iteration order.
			partes = entry.getValue().split(":");

			info = new InfoCombo(partes[1], entry.getKey());

			tipoIdentificacion.addItem(info);
		}

		try {

			if (ConfiguracionVP.getInstance().isActivada()) {
				return;
			}

		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
	}

	/**
	 * Clase que se encarga de verificar el (los) campo(s) de la pantalla.<br/>
	 * Realiza las validaciones basadas en los par&aacute;ametros del archivo
	 * <code>ve.com.megasoft.presidents.resources.bundles.AnulacionPresidents.properties</code> para el (los) campo(s) en
	 * cuesti&oacute;n de la pantalla ({@link AbstractDialogoBase}).
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {

		/*
		 * (non-Javadoc)
		 * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
		 */
		@Override
		public boolean verify(JComponent input) {

			// Clears any earlier message before checking. The message is set again at the end from
			// mensajeError.
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";

			AppJFormattedTextField ftf = (AppJFormattedTextField) input;

			String text = ftf.getText();
			text = text.trim();
			// The component name is the key into parmValidacion, so each verified field must carry
			// the same "n.campo" name it was registered under. The value is split by position as
			// minsize, size and label, and a label that contains a comma is cut at that comma in
			// parametros[2].
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);

			// Only the minimum length of the trimmed text is checked.
			if ((text.length() < minsize)) {
				if (minsize == 1) {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				} else {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				}
				retorno = false;
			}

			if (!retorno) {

				if (KeyboardEventHandler.isOnTime(configuracion)) {

					TimerInactividadPresidents.cancel();

					// The integer mask is passed only when the field name equals
					// "cedulaIdentidad"; any other field gets null.
					tvTeclado = TecladoVirtual.getInstance(parent, configuracion, parametros[2], 2, ftf, ftf
							.getName().equals("cedulaIdentidad") ? mascaraCedulaRIF : null);

					if (TimerInactividadPresidents.isIndTimeInactividad()) {

						TimerInactividadPresidents.cancelTV();
						windowAction("cmd.cancel");
					} else {

						TimerInactividadPresidents.init();
						TimerInactividadPresidents.cancelTV();

						text = ftf.getText();
						text = text.trim();
						mensajeError = "";
					}
				}

				// A short entry makes verify return false unless the virtual keyboard has just
				// filled the field up to the minimum length.
				retorno = text.length() >= minsize;
			}

			if (retorno) {
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}

			ftf.setBackground(Color.WHITE);

			return retorno;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.InputVerifier#shouldYieldFocus(javax.swing.JComponent)
		 */
		@Override
		public boolean shouldYieldFocus(JComponent input) {

			// Focus cannot leave a field until verify passes. Leaving a short field therefore
			// re-runs verify, which can reopen the virtual keyboard.
			return verify(input);
		}
	}

	/**
	 * Clase que se encarga de verificar los campos de la pantalla tipo combo.<br/>
	 * Valida que el valor seleccionado en el combo no est&eacute; vac&iacute;o.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {

		/*
		 * (non-Javadoc)
		 * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
		 */
		@Override
		public boolean verify(JComponent input) {

			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			String valor = "";

			AppJComboBox ftf = (AppJComboBox) input;

			// The selection may be plain text or an InfoCombo; both are reduced to a string value.
			if (ftf.getSelectedItem() instanceof String)
				valor = (String) ftf.getSelectedItem();
			else
				valor = ((InfoCombo) ftf.getSelectedItem()).getValor();

			// An empty or blank value fails verification, and the message is shown in
			// mensajesPanel.
			if (valor.trim().length() == 0) {
				mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				retorno = false;
			}

			if (valor.trim().length() == -1) {
				mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				retorno = false;
			}

			if (retorno) {
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			ftf.setBackground(Color.WHITE);

			return retorno;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.InputVerifier#shouldYieldFocus(javax.swing.JComponent)
		 */
		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}
}
