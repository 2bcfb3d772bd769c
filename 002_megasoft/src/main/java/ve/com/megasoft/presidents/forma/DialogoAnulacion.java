/*
 * A form that shows the sequence number of a transaction, then collects an identification type, an
 * ID number and an OTP code, and copies them into the shared DatosPresidents when Accept succeeds.
 * Labels, component names and length limits come from the AnulacionPresidents resource bundle
 * under keys "1." to "4.". The limits for each field are stored in parmValidacion as "min,max"
 * under the component's name, and FormattedTextFieldVerifier reads them back using that name. An
 * extra section is added only when ConfiguracionVP is active. TimerInactividadPresidents is
 * started before the dialog is shown, reset by activity on the type combo, and cancelled in
 * actionOK.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

/**
 * Objeto que permite crear el dialogo que muestra las pantallas.
 *
 */

public class DialogoAnulacion extends AbstractDialogoBase {

	private static final long serialVersionUID = -4310676302455897355L;

	private static final Logger log = LogManager.getLogger(DialogoAnulacion.class);

	/**
	 * Row holding the sequence-number label and its value; the value is a JLabel, so it cannot be
	 * edited.
	 */
	private JPanel jpNumSeqX = new JPanel();

	private JLabel eNumSeqX = new JLabel();

	private JLabel numSeqX = new JLabel();

	private Font fontOriginal = ThemeMetal.userFont;

	public DialogoAnulacion(JFrame parent, ConfiguracionVU configuracion, ConfiguracionPresidents configuracionPresidents, DatosPresidents datosPresidents,
			Map<String, CamposEspeciales> valoresEspecialesDialogo) {

		super(parent, configuracion, datosPresidents, valoresEspecialesDialogo);

		log.info("constructor");

		// Failures here are kept in excDialogo instead of being thrown, so construction goes on;
		// every later resources.getString call relies on this bundle having loaded.
		try {

			this.configuracionPresidents = configuracionPresidents;
			// resource
			String resourceFile = "ve.com.megasoft.presidents.resources.bundles.AnulacionPresidents";
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);

		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		try {
			// The combo is filled before construirPanelCampos adds its listeners, so selecting the
			// first added item does not run them or reset the inactivity timer.
			cargaValoresTablas();

		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		construirPanelCampos();
		construirPanelBotones("Aceptar", "Cancelar");

		// Both buttons are routed to windowAction, which this class inherits; actionOK below is
		// this class's override.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evento) {
				windowAction(evento);
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evento) {
				windowAction(evento);
			}
		});

		String title = "";

		try {
			// If the key is missing, the title stays empty.
			title = resources.getString("window.title");
		} catch (Exception e) {
		}

		jContentPane.setLayout(new GridBagLayout());
		int pos = 0;
		// Grid rows: messages in row 0 across two columns, the fields in row 1, and the buttons in
		// row 2.
		jContentPane.add(mensajesPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
						new Insets(0, 0, 0, 0)));
		pos++;

		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		pack();
		FocusHack fh = new FocusHack(this);
		fh.start();

		setLocation(parent.getLocation().x, parent.getLocation().y);
		this.setAlwaysOnTop(true);
		// The inactivity timer is bound to this dialog and initialised before setVisible; the
		// listeners on the type combo call init() again on each interaction.
		TimerInactividadPresidents.start(this);
		TimerInactividadPresidents.init();
		setVisible(true);

	}

	/**
	 * Metodo que ejecuta la aplicacion de las reglas
	 */
	@Override
	protected boolean actionOK() {

		// The timer is cancelled as soon as Accept is handled, even when validation then fails and
		// false is returned.
		TimerInactividadPresidents.cancel();
		InfoCombo info = (InfoCombo) tipoIdentificacion.getSelectedItem();
		datosPresidents.setTipoIdentificacion(info.getValor());

		// Each field goes through its own verifier. On failure the field turns cyan, gets focus,
		// and false is returned, leaving the identification type already stored while the ID and
		// OTP keep their previous values.
		if (cedulaRIF.getInputVerifier() != null) {
			boolean result = cedulaRIF.getInputVerifier().verify(cedulaRIF);
			if (!result) {
				cedulaRIF.setBackground(Color.CYAN);
				cedulaRIF.requestFocusInWindow();
				return false;
			}
		}
		// Only trimmed text is stored, so leading or trailing spaces never reach datosPresidents.
		datosPresidents.setCedulaIdentidad(cedulaRIF.getText().trim());

		if (codigoOTP.getInputVerifier() != null) {
			boolean result = codigoOTP.getInputVerifier().verify(codigoOTP);
			if (!result) {
				codigoOTP.setBackground(Color.CYAN);
				codigoOTP.requestFocusInWindow();
				return false;
			}
		}
		datosPresidents.setCodigoOTP(codigoOTP.getText().trim());

		return true;
	}

	/**
	 * Metodo que sirve para construir los paneles donde se deben agregar los
	 * campos.
	 */
	private void construirPanelCampos() {
		// The value label takes modelo's border and font so that it looks like the input fields.
		Border bo = modelo.getBorder();
		Font fo = modelo.getFont();

		// Se crea campo del numero de secuencia
		eNumSeqX.setText(resources.getString("1.label"));
		numSeqX.setName(campo);
		numSeqX.setName(campo);
		numSeqX.setBorder(bo);
		numSeqX.setFont(fo);
		numSeqX.setOpaque(true);
		numSeqX.setBackground(Color.white);
		numSeqX.setPreferredSize(new Dimension(100, 28));
		// Concatenating with "" turns the sequence number into its text form, whatever its type.
		numSeqX.setText(datosPresidents.getNumSeqX() + "");

		jpNumSeqX.setLayout(new GridBagLayout());
		jpNumSeqX.add(eNumSeqX, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=5,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
				new Insets(0, 25, 10, 5)));
		jpNumSeqX.add(numSeqX,
				UtilFormas.setGridContraints("gridx=2,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets(0, 11, 10, 0)));

		// Se crea la lista de Tipo de Documento de Identificacion
		eTipoIdentificacion.setText(resources.getString("2.label"));
		campo = resources.getString("2.campo");

		tipoIdentificacion.setName(campo);
		tipoIdentificacion.setBackground(Color.white);

		// The item listener and the action listener both copy the selection into datosPresidents
		// and restart the inactivity countdown; the key listener only restarts it.
		tipoIdentificacion.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				InfoCombo info = (InfoCombo) DialogoAnulacion.this.tipoIdentificacion.getSelectedItem();
				DialogoAnulacion.this.datosPresidents.setTipoIdentificacion(info.getValor());
				TimerInactividadPresidents.init();
			}
		});

		tipoIdentificacion.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				TimerInactividadPresidents.init();
			}
		});

		tipoIdentificacion.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				InfoCombo info = (InfoCombo) DialogoAnulacion.this.tipoIdentificacion.getSelectedItem();
				DialogoAnulacion.this.datosPresidents.setTipoIdentificacion(info.getValor());
				TimerInactividadPresidents.init();
			}
		});

		jpTipoIdentificacion.setLayout(new GridBagLayout());
		jpTipoIdentificacion.add(eTipoIdentificacion,
				UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 32, 10, 3)));
		jpTipoIdentificacion.add(tipoIdentificacion, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60,fill=" + GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));

		// campo cedula identidad
		campo = resources.getString("3.campo");
		// "3.size" is the maximum length and also sizes the mask below. The limits are stored as
		// "min,max"; for example, a minsize of 6 and a size of 10 give "6,10".
		sizeCampo = Integer.parseInt(resources.getString("3.size"));
		eCedulaRIF.setText(resources.getString("3.label"));
		parmValidacion.put(campo, resources.getString("3.minsize") + "," + resources.getString("3.size"));

		cedulaRIF.setName(campo);
		cedulaRIF.setHorizontalAlignment(AppJFormattedTextField.LEFT);
		// The mask is applied before the verifier is attached, so the verifier's formatter check
		// sees the masked field.
		mascaraCedulaRIF = armarMascaraEnteros(cedulaRIF, sizeCampo);
		cedulaRIF.setInputVerifier(new FormattedTextFieldVerifier());
		cedulaRIF.setPreferredSize(new Dimension(100, 28));

		int lon = 80;
		if (datosPresidents.getCedulaIdentidad().length() > 0) {
			lon = 40;
		}

		jpCedulaRIF.setLayout(new GridBagLayout());
		jpCedulaRIF.add(eCedulaRIF,
				UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 50, 10, 5)));

		jpCedulaRIF.add(cedulaRIF,
				UtilFormas.setGridContraints("gridx=2,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));

		// campo token
		campo = resources.getString("4.campo");
		sizeCampo = Integer.parseInt(resources.getString("4.size"));
		eCodigoOTP.setText(resources.getString("4.label"));
		parmValidacion.put(campo, resources.getString("4.minsize") + "," + resources.getString("4.size"));
		codigoOTP.setName(campo);
		codigoOTP.setHorizontalAlignment(AppJFormattedTextField.LEFT);
		// The OTP field shares the verifier class with the ID field; the component name set above
		// selects the "4." limits.
		codigoOTP.setInputVerifier(new FormattedTextFieldVerifier());
		codigoOTP.setPreferredSize(new Dimension(100, 28));

		jpCodigoOTP.setLayout(new GridBagLayout());
		jpCodigoOTP.add(eCodigoOTP,
				UtilFormas.setGridContraints("gridx=0,gridy=1,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 14, 0, 5)));
		jpCodigoOTP.add(codigoOTP,
				UtilFormas.setGridContraints("gridx=2,gridy=1,ipadx=60", GridBagConstraints.WEST, new Insets(0, 2, 0, 0)));

		// Se arma la seccion de V Terminal
		try {
			// The extra section is built only when ConfiguracionVP is active; any exception leaves
			// jpVTerminal null, so the section is left out below.
			if (ConfiguracionVP.getInstance().isActivada()) {
				super.armarTVerminal();

				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal,
						UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 87, 0, 5)));
				jpVTerminal.add(vtIdSeleccionado,
						UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets(10, 0, 10, 0)));
			}

		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			jpVTerminal = null;
		}

		// Crear campos panel
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));
		// Rows are placed one under another using cantCampos, continuing from its current value;
		// the row after the OTP row is used only when jpVTerminal exists.
		camposPanel.add(jpNumSeqX, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3, 10, 0, 10)));
		cantCampos++;
		camposPanel.add(jpTipoIdentificacion, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3, 10, 0, 10)));
		cantCampos++;
		camposPanel.add(jpCedulaRIF, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3, 10, 0, 10)));

		cantCampos++;

		camposPanel.add(jpCodigoOTP, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3, 10, 10, 10)));

		if (jpVTerminal != null) {
			cantCampos++;
			camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(0, 10, 10, 10)));
		}
		// mostrar los datos en pantallas con los campos cargados
		if (datosPresidents.getCedulaIdentidad().length() > 0) {
			cedulaRIF.setText(datosPresidents.getCedulaIdentidad());
		}

	}

	/**
	 * Carga los valores dinámicos de las tablas
	 */
	private void cargaValoresTablas() {
		InfoCombo info = null;
		String[] partes = null;
		// Each configured value is split on ":", and the second part is passed to InfoCombo
		// together with the map key; items appear in the map's iteration order.
		for (Map.Entry<String, String> entry : configuracionPresidents.getListaTipoIdent().entrySet()) {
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
			return;
		}

	}

	/**
	 * Shared by the ID and OTP fields. shouldYieldFocus returns the result of verify, so focus
	 * stays on a field that fails the length checks.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();

			boolean retorno = true;

			mensajeError = " ";

			AppJFormattedTextField ftf = (AppJFormattedTextField) input;

			String text = ftf.getText();
			text = text.trim();

			// debo obtener valores a validar
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");

			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) {
				try {
					// The parse is done only to test the text; the parsed value is discarded.
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					// A digit mask refuses a value shorter than the mask (a valid short ID), so a
					// parse error alone does not fail the check.
					return retorno;
				}
			}

			// chequeo de limites
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);
			// verifica campo vacio
			if (text.length() == 0) {

				// The empty check comes first, so blank text gets this message rather than the
				// length one; with minsize 6, "12345" fails the length check and "123456" passes.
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

			if (retorno) {
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}

			// The background goes back to white on every check, which clears the cyan that
			// actionOK sets after a failure.
			ftf.setBackground(Color.WHITE);

			return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}

	}

	/**
	 * Accepts either a plain String, such as typed combo text, or an InfoCombo item, and rejects a
	 * value that is blank after trimming.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();

			boolean retorno = true;

			mensajeError = " ";
			String valor = "";

			AppJComboBox ftf = (AppJComboBox) input;

			if (ftf.getSelectedItem() instanceof String) {
				valor = (String) ftf.getSelectedItem();
			} else
				valor = ((InfoCombo) ftf.getSelectedItem()).getValor();
			// verifica campo vacio
			if ((valor.trim()).length() == 0) {

				mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				retorno = false;

			}
			if ((valor.trim()).length() == -1) {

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

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}

	}

}
