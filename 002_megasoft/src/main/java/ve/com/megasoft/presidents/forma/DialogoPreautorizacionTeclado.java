/*
 * Builds a Swing dialog that collects an ID type and number, a purchase amount, a currency, a
 * product type and, when that configuration is active, a virtual terminal, then copies the entries
 * into the shared DatosPresidents on confirm. All setup runs inside the constructor: it loads
 * texts and option lists, lays out the panels, wires the listeners, starts the inactivity timer
 * and shows the window. Field listeners restart the inactivity timer on activity and, on a touch
 * screen, open virtual keyboards; if the timer expired meanwhile, the dialog is cancelled through
 * windowAction. Inner InputVerifier classes check the ID and amount fields and post messages to
 * mensajesPanel.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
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
 * Clase que genera el dialogo Pre autorizar Compra de Bienes/Servicios -
 * teclado
 */
public class DialogoPreautorizacionTeclado extends AbstractDialogoBase {
	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger log = LogManager
			.getLogger(DialogoPreautorizacionTeclado.class);

	/**
	 * Constructor de la Clase
	 * 
	 * @param parent
	 * @param configuracion
	 * @param datosPresidents
	 * @param valoresEspecialesDialogo
	 */
	public DialogoPreautorizacionTeclado(JFrame parent,
			ConfiguracionVU configuracion, DatosPresidents datosPresidents,
			Map<String, CamposEspeciales> valoresEspecialesDialogo) {
		// Fields used below, such as camposPanel, mensajesPanel, the input components and
		// excDialogo, are not declared here and come from AbstractDialogoBase.
		super(parent, configuracion, datosPresidents, valoresEspecialesDialogo);
		log.info("constructor");
		String title = "";
		// A failure loading the configuration singleton or the resource bundle is not thrown; it
		// is kept in excDialogo and construction goes on.
		try {
			configuracionPresidents = ConfiguracionPresidents.getInstance();
			String resourceFile = "ve.com.megasoft.presidents.resources.bundles."
					+ "CompraPresidents";
			resources = IntelligentResourceBundle.getIntelligentBundle(
					resourceFile, locale);
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		// camposPanel needs GridBagLayout before construirPanelCampos adds its rows with
		// gridx/gridy constraints.
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		try {
			// This must run before construirPanelCampos, which reads tipoMonedaValores and
			// tipoProductoValores and fills the lists from the models loaded here.
			cargaValoresTablas();
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		construirPanelCampos();
		construirPanelBotones("Continuar", "Cancelar");
		// okButton and cancelButton are created by construirPanelBotones, so listeners can only be
		// attached after that call; both hand their event to the base class windowAction.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				windowAction(event);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				windowAction(event);
			}
		});
		title = "";
		// A missing "window.title" key is swallowed and the dialog keeps an empty title.
		try {
			title = resources.getString("window.title");
		} catch (Exception e1) {
		}
		jContentPane.setLayout(new GridBagLayout());
		// Rows are 0 for messages, 1 for the fields and 2 for the buttons; the button row uses a
		// literal gridy=2, which equals pos after its two increments.
		int pos = 0; // Contador de Linea
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos + ",gridwidth=2,fill="
						+ GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy="
				+ pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints(
				"gridx=0,gridy=2,gridwidth=2,fill="
						+ GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		setTitle(title);
		// Lo cargo a la ventana
		getContentPane().add(jContentPane, BorderLayout.CENTER);

		// pack fixes the component sizes before the window is positioned and shown.
		pack(); // acomoda los tamannos de los componentes
		FocusHack fh = new FocusHack(this);
		fh.start();
		// The dialog opens at the parent's top-left corner, so parent must not be null.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true); // mantiene la ventana siempre al frente
		// The timer is bound to this dialog and reset before setVisible, so the idle count is
		// already running when the window appears.
		TimerInactividadPresidents.start(this); // Empieza el conteo para el
												// Timer de inactividad.
		TimerInactividadPresidents.init();
		setVisible(true);
	}

	/*
	 * @see ve.com.megasoft.presidents.forma.AbstractDialogoBase#actionOK(
	 * )
	 */
	@Override
	protected boolean actionOK() {
		// The timer is cancelled first so no inactivity cancel can fire while the entries are
		// copied; a false return keeps the dialog open for corrections.
		TimerInactividadPresidents.cancel(); // Cancela los hilos que controlan
												// la inactividad del terminal
		InfoCombo info = (InfoCombo) tipoIdentificacion.getSelectedItem();
		datosPresidents.setTipoIdentificacion(info.getValor());
		datosPresidents.setCedulaIdentidad(cedulaRIF.getText().trim());
		// Only an empty ID is checked here; when the verifier rejects it, the field turns cyan,
		// takes focus and confirmation stops.
		if ((datosPresidents.getCedulaIdentidad().length() == 0)
				&& (cedulaRIF.getInputVerifier() != null)) {
			if (!cedulaRIF.getInputVerifier().verify(cedulaRIF)) {
				cedulaRIF.setBackground(Color.CYAN);
				cedulaRIF.requestFocusInWindow();
				return false;
			}
			datosPresidents
					.setCedulaIdentidad(this.cedulaRIF.getText().trim());
		}

		// Stored again unconditionally so datosPresidents always holds the field's current trimmed
		// text, whichever branch ran.
		datosPresidents.setCedulaIdentidad(cedulaRIF.getText().trim());
		// The amount is verified and parsed from the field when none is stored yet or the field
		// is editable. A stored amount above zero was already shown in the field by construirPanelCampos.
		if ((datosPresidents.getMontoCompra() == 0 || montoCompra.isEnabled())
				&& (montoCompra.getInputVerifier() != null)) {
			if (!montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			}
			// The field text is parsed into a double by Conversion.formatMontoDouble only after
			// the verifier accepted it.
			datosPresidents.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
		}
		
		//Inicio tipo de moneda y su indice
		int indiceTipoMoneda =  tipoMoneda.getSelectedIndex();
		String[] datosTipoMoneda = tipoMonedaValores[0].split(",");
		datosPresidents.setTipoMoneda(datosTipoMoneda[indiceTipoMoneda].trim());
		datosTipoMoneda = tipoMonedaValores[1].split(",");
		datosPresidents.setDescrMoneda(datosTipoMoneda[indiceTipoMoneda].trim());
		//Fin tipo de moneda y su indice
		int indiceTipoProducto =  tipoProducto.getSelectedIndex();
		String[] datosTipoProducto = tipoProductoValores[0].split(",");
		datosPresidents.setTipoProducto(datosTipoProducto[indiceTipoProducto].trim());
		datosTipoProducto = tipoProductoValores[1].split(",");
		datosPresidents.setDescrProducto(datosTipoProducto[indiceTipoProducto].trim());
		
		// A virtual terminal is read from the combo only when none is stored yet; with a stored
		// vtId the dialog showed vtIdSeleccionado instead and the stored value stays.
		if (sistConfiguracion.isActivada()) {
			if (datosPresidents.getVtId().length() == 0) {
				InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar
						.getSelectedItem();
				datosPresidents.setVtId(infoVTId.getValor());
			}
		}
		
		return true;
	}

	/**
	 * Construye el panel de los campos a editar
	 */
	private void construirPanelCampos() {
		modelo.getBorder();
		modelo.getFont();
		eCedulaRIF.setText(resources.getString("2.label"));
		// --- Campo Tipo de ID
		campo = resources.getString("1.campo"); // ID campo
		tipoIdentificacion.setName(campo);
		tipoIdentificacion.setBackground(Color.white);
		// Item and action listeners both copy the selected code into datosPresidents at once and
		// restart the idle timer, so the stored type is current even before confirmation.
		tipoIdentificacion.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				InfoCombo info = (InfoCombo) tipoIdentificacion
						.getSelectedItem();
				datosPresidents.setTipoIdentificacion(info.getValor());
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
			public void actionPerformed(ActionEvent e) {
				InfoCombo info = (InfoCombo) tipoIdentificacion
						.getSelectedItem();
				datosPresidents.setTipoIdentificacion(info.getValor());
				TimerInactividadPresidents.init();
			}
		});
		// --- Campo Nro ID
		campo = resources.getString("2.campo"); // # ID
		// parmValidacion maps the component name to "minsize,size", e.g. "6,10";
		// FormattedTextFieldVerifier looks it up through getName, so setName below must use this
		// same campo.
		sizeCampo = Integer.parseInt(resources.getString("2.size"));
		parmValidacion.put(campo, resources.getString("2.minsize") + ","
				+ resources.getString("2.size"));

		cedulaRIF.setName(campo);
		cedulaRIF.setHorizontalAlignment(JTextField.LEFT);
		// The digit mask is kept in mascaraCedulaRIF so the virtual keyboard can reapply it when
		// it writes into the field.
		mascaraCedulaRIF = armarMascaraEnteros(cedulaRIF, sizeCampo);
		cedulaRIF.setInputVerifier(new DialogoPreautorizacionTeclado.FormattedTextFieldVerifier());

		// Activamos el JTextField para uso en Pantalla Tactil.
		cedulaRIF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The touch path runs only when KeyboardEventHandler.isOnTime allows it; the idle
				// timer is paused while the keyboard is open. Afterwards an expired timer cancels
				// the dialog; otherwise isButtonFlag decides: true restarts the timer, false
				// cancels the dialog.
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadPresidents.cancel();
					tvTeclado = TecladoVirtual.getInstance(parent, configuracion,
							resources.getString("2.label"),
							2, cedulaRIF, mascaraCedulaRIF);
					if (!TimerInactividadPresidents.isIndTimeInactividad()) {
						if (tvTeclado.isButtonFlag()) {
							TimerInactividadPresidents.init();
							TimerInactividadPresidents.cancelTV();
						} else {
							TimerInactividadPresidents.cancelTV();
							windowAction("cmd.cancel");
						}
					} else {
						TimerInactividadPresidents.cancelTV();
						windowAction("cmd.cancel");
					}
				}
			}
		});
		// Activamos el JTextField para uso en Pantalla Tactil.
		cedulaRIF.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				// Unlike the Enter path, a click does not check isButtonFlag: once the keyboard
				// closes, the dialog is cancelled only when the inactivity flag is set.
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadPresidents.cancel();
					tvTeclado = TecladoVirtual.getInstance(parent, configuracion,
							resources.getString("2.label"),
							2, cedulaRIF, mascaraCedulaRIF);
					if (TimerInactividadPresidents.isIndTimeInactividad()) {
						TimerInactividadPresidents.cancelTV();
						windowAction("cmd.cancel");
					} else {
						TimerInactividadPresidents.init();
						TimerInactividadPresidents.cancelTV();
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
			@Override
			public void focusGained(FocusEvent e) {
				// Gaining focus runs the verifier only to refresh the message and, on touch
				// screens, to reopen the keyboard when the ID is invalid; its result is ignored.
				TimerInactividadPresidents.init();
				cedulaRIF.getInputVerifier().verify(cedulaRIF);
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});
		// Procesa la tecla para insertar/remover y mascara en un campo de texto
		cedulaRIF.addKeyListener(new ProcesoTeclado(cedulaRIF));

		jpCedulaRIF.setLayout(new GridBagLayout());
		jpCedulaRIF.add(eCedulaRIF, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill="
				+ GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
				new Insets(0, 30, 10, 5)));
		jpCedulaRIF.add(tipoIdentificacion, UtilFormas.setGridContraints("gridx=1,gridy=0,fill="
				+ GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				new Insets(0, 0, 10, 0)));
		jpCedulaRIF.add(cedulaRIF, UtilFormas.setGridContraints("gridx=2,gridy=0,ipadx=70",
				GridBagConstraints.WEST, new Insets(0, 10, 10, 0)));

		// --- Asignando el valor para el Componente Montocompra ---
		campo = resources.getString("3.campo"); // Monto campo
		eMontoCompra.setText(resources.getString("3.label"));
		montoCompra.setName(campo);
		montoCompra.setHorizontalAlignment(JTextField.LEFT);
		// The amount field gets its display mask now and FormattedMonedaFieldVerifier as its
		// check.
		armarMascaraMonto();
		montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
		montoCompra.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same keyboard flow as the ID field, using TecladoMoneda: an expired timer
				// cancels the dialog, otherwise the timer restarts.
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadPresidents.cancel();
					tvTecladoM = TecladoMoneda.getInstance(parent, configuracion,
							resources.getString("3.label"), montoCompra);
					if (TimerInactividadPresidents.isIndTimeInactividad()) {
						TimerInactividadPresidents.cancelTV();
						windowAction("cmd.cancel");
					} else {
						TimerInactividadPresidents.init();
						TimerInactividadPresidents.cancelTV();
					}
				}
			}

		});

		// Activamos el JTextField para uso en Pantalla Tactil.
		montoCompra.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadPresidents.cancel();
					tvTecladoM = TecladoMoneda.getInstance(parent, configuracion,
							resources.getString("3.label"), montoCompra);
					if (TimerInactividadPresidents.isIndTimeInactividad()) {
						TimerInactividadPresidents.cancelTV();
						windowAction("cmd.cancel");
					} else {
						TimerInactividadPresidents.init();
						TimerInactividadPresidents.cancelTV();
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
		montoCompra.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				TimerInactividadPresidents.init();
				// Swapping in the provisional mask can rewrite the displayed text, so the text is
				// saved first and written back afterwards.
				String texto = montoCompra.getText();
				DialogoPreautorizacionTeclado.this.armarMascaraMontoProvisional();
				montoCompra.setText(texto);
			}

			@Override
			public void focusLost(FocusEvent e) {
				// The display mask is restored only when there is text; if reapplying the mask
				// leaves the field empty, "1" is put in so a field that had content is never left
				// blank.
				if (montoCompra.getText().length() != 0) {
					String texto = montoCompra.getText();
					DialogoPreautorizacionTeclado.this.armarMascaraMonto();
					montoCompra.setText(texto);
					if (montoCompra.getText().length() == 0) {
						montoCompra.setText("1");
					}
				}
			}
		});
		montoCompra.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Any character other than a digit or a comma is consumed; every event, consumed
				// or not, is then passed to a new ProcesoTecladoMonto.
				char caracter = e.getKeyChar();
				if (((caracter < '0') || (caracter > '9')) && (caracter != ',')) {
					e.consume(); // ignora el evento
				}
				ProcesoTecladoMonto proceso = new ProcesoTecladoMonto(
						montoCompra);
				proceso.keyPressed(e);
			}
		});

		jpMontoCompra.setLayout(new GridBagLayout());
		jpMontoCompra.add(eMontoCompra, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill="
				+ GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
				new Insets(0, 20, 10, 5)));
		jpMontoCompra.add(montoCompra, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=110",
				GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));

		// Campo Tipo de Moneda
		campo = resources.getString("4.campo"); // Moneda campo
		eTipoMoneda.setText(resources.getString("4.label"));
		tipoMoneda.setBackground(Color.WHITE);
		tipoMoneda.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
		tipoMoneda.setVisibleRowCount(tipoMonedaValores.length);
		tipoMoneda.setFixedCellWidth(130);
		tipoMoneda.setFixedCellHeight(20);
		tipoMoneda.setBorder(new LineBorder(Color.DARK_GRAY));
		tipoMoneda.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tipoMoneda.setModel(tipoMonedaModel);
		tipoMoneda.setSelectedIndex(0);
		// The currency list is disabled, so the user cannot change it and the selection stays on
		// the first entry.
		tipoMoneda.setEnabled(false);
		tipoMoneda.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// Each time the list gains focus its selection goes back to the first entry.
				tipoMoneda.setSelectedIndex(0);
				TimerInactividadPresidents.init();
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});
		tipoMoneda.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				TimerInactividadPresidents.init();
			}
		});
		
		// The first currency's code and description are stored as defaults now, matching
		// setSelectedIndex(0), so datosPresidents has values before any confirmation.
		String[] datosMoneda = tipoMonedaValores[0].split(",");
		this.datosPresidents.setTipoMoneda(datosMoneda[0].trim());
		datosMoneda = tipoMonedaValores[1].split(",");
		this.datosPresidents.setDescrMoneda(datosMoneda[0].trim());
		
		jpTipoMoneda.setLayout(new GridBagLayout());
		jpTipoMoneda.add(eTipoMoneda, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill="
				+ GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
				new Insets(0, 44, 10, 5)));
		jpTipoMoneda.add(tipoMoneda, UtilFormas.setGridContraints("gridx=1,gridy=0",
				GridBagConstraints.WEST, new Insets(0, 0, 10, 10)));

		// --- Asignando el valor para el Componente Tipo de Producto---
		campo = resources.getString("7.campo");
		eTipoProducto.setText(resources.getString("7.label"));
		tipoProducto.setBackground(Color.WHITE);
		tipoProducto.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
		tipoProducto.setVisibleRowCount(tipoProductoValores.length);
		tipoProducto.setFixedCellWidth(130);
		tipoProducto.setFixedCellHeight(20);
		tipoProducto.setBorder(new LineBorder(Color.DARK_GRAY));
		tipoProducto.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tipoProducto.setModel(tipoProductoModel);
		tipoProducto.setSelectedIndex(0);
		tipoProducto.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// As with the currency, every focus gain resets the product selection to the first
				// entry.
				tipoProducto.setSelectedIndex(0);
				TimerInactividadPresidents.init();
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});
		tipoProducto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				TimerInactividadPresidents.init();
			}
		});
		// The first product's code and description are stored as defaults, matching the initial
		// selection.
		String[] datosProducto = tipoProductoValores[0].split(",");
		this.datosPresidents.setTipoProducto(datosProducto[0].trim());
		datosProducto = tipoProductoValores[1].split(",");
		this.datosPresidents.setDescrProducto(datosProducto[0].trim());
		

		jpTipoProducto.setLayout(new GridBagLayout());
		jpTipoProducto.add(eTipoProducto, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill="
				+ GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
				new Insets(0, 44, 10, 5)));
		jpTipoProducto.add(tipoProducto, UtilFormas.setGridContraints("gridx=1,gridy=0",
				GridBagConstraints.WEST, new Insets(0, 0, 10, 10)));

		try {
			// With a stored vtId a fixed display component is built and shown; otherwise a
			// selectable combo is used. A failure here is kept in excDialogo and the method
			// returns before any row is added to camposPanel.
			if (ConfiguracionVP.getInstance().isActivada()) {
				if (datosPresidents.getVtId().length() > 0) {
					super.armarTVerminal();
				} else {
					super.armarTVerminalASeleccionar();
				}
				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill="
						+ GridBagConstraints.HORIZONTAL,
						GridBagConstraints.EAST, new Insets(0, 67, 10, 5)));
				if (datosPresidents.getVtId().length() > 0) {
					jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90",
							GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				} else {
					jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50",
							GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				}
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}

		// Lo cargo al panel de campos
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));

		// Rows go at gridy=cantCampos, which advances after each one; the virtual terminal row is
		// added only when jpVTerminal was built above.
		camposPanel.add(jpCedulaRIF, UtilFormas.setGridContraints("gridx=0,gridy="
				+ cantCampos, GridBagConstraints.WEST, new Insets(3, 10, 0, 10)));
		cantCampos++;
		camposPanel.add(jpMontoCompra, UtilFormas.setGridContraints("gridx=0,gridy="
				+ cantCampos, GridBagConstraints.WEST, new Insets(10, 10, 0,
				10)));
		cantCampos++;
		camposPanel.add(jpTipoMoneda, UtilFormas.setGridContraints("gridx=0,gridy="
				+ cantCampos, GridBagConstraints.WEST, new Insets(0, 10, 0, 10)));
		cantCampos++;
		camposPanel.add(jpTipoProducto, UtilFormas.setGridContraints("gridx=0,gridy="
				+ cantCampos, GridBagConstraints.WEST, new Insets(0, 10, 0, 10)));

		if (jpVTerminal != null) {
			cantCampos++;
			camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy="
					+ cantCampos, GridBagConstraints.WEST, new Insets(0, 10,
					0, 10)));
		}
		// Cargar los valores ya ingresados
		if (datosPresidents.getCedulaIdentidad().length() > 0) {
			cedulaRIF.setText(datosPresidents.getCedulaIdentidad());
		}

		// A stored amount above zero is shown formatted, and the field stays editable only if
		// configuracion.isCampoEditable(); actionOK reads the field again only when it is enabled
		// or the stored amount is zero.
		if (datosPresidents.getMontoCompra() > 0) {
			montoCompra.setText(Conversion.formatMontoString(datosPresidents
					.getMontoCompra().doubleValue()));
			montoCompra.setEnabled(configuracion.isCampoEditable());
		}
	}

	/**
	 * Carga de los datos correspondientes a los Maestros del Sistema Presidents
	 */
	private void cargaValoresTablas() {
		InfoCombo info = null;
		String[] partes = null;
		
		// Carga los Valores del Tipo de Identificacion
		for (Map.Entry<String, String> entry : configuracionPresidents
						.getListaTipoIdent().entrySet()) {
			// Each value must contain ':'. For "X:Texto", partes[1] is "Texto". A value without ':'
			// throws ArrayIndexOutOfBoundsException.
			partes = entry.getValue().split(":");
			// The map key becomes the InfoCombo value that actionOK stores; the text after ':' is
			// what the combo displays, in the map's iteration order.
			info = new InfoCombo(partes[1], entry.getKey());
			tipoIdentificacion.addItem(info);
		}
		
		// Carga los Valores del Tipo de Monedas
		tipoMonedaValores = configuracionPresidents.getListaMonedas();
		// Descriptions from tipoMonedaValores[1] are added with a leading space; for "Uno,Dos" the
		// model gets " Uno" and " Dos" and the counter rises by 2.
		partes = tipoMonedaValores[1].split(",");
		for (int i = 0; i < partes.length; i++) {
			tipoMonedaModel.addElement(" " + partes[i]);
			cantTipoMonedaValores++;
		}

		// Carga los Valores del Tipo de Producto
		tipoProductoValores = configuracionPresidents.getListaProductos();
		// Product descriptions from tipoProductoValores[1] fill the product model the same way,
		// one entry per comma-separated item.
		partes = tipoProductoValores[1].split(",");
		for (int i = 0; i < partes.length; i++) {
			tipoProductoModel.addElement(" " + partes[i]);
			cantTipoProductoValores++;
		}
		try {
			// A failure getting the ConfiguracionVP instance is kept in excDialogo rather than
			// thrown.
			if (ConfiguracionVP.getInstance().isActivada()) {
				return;
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
	}

	/**
	 * Clase que verifica la Validacion de los componentes de entrada de texto
	 * formateado
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		/**
		 * The component must carry a name with an entry in parmValidacion, since its
		 * "minsize,size" pair is read from there on every call.
		 */
		@Override
		public boolean verify(JComponent input) {
			// Clearing the notification first means each check starts from an empty message area.
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			text = text.trim();
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			// Valida que tenga formato valido
			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					// A digit mask refuses a value shorter than the mask (a valid short ID), so a
					// parse error alone does not fail the check.
					return retorno;
				}
			}
			// Valida la longitud del campo
			minsize = Integer.parseInt(parametros[0]); // minsize en archivo de
														// resource
			size = Integer.parseInt(parametros[1]); // size en archivo de
													// resource
			if (text.length() == 0) {
				mensajeError = "El campo no puede ser vac\u00edo.";
				retorno = false;
			} else if (text.length() < minsize) {
				if (minsize == 1) {
					mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado.";
				} else {
					mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado.";
				}
				retorno = false;
			}
			if (!retorno) {
				// On failure in touch mode the ID keyboard is reopened on cedulaRIF; afterwards an
				// expired timer cancels the dialog, otherwise the timer restarts. The method
				// returns false in both cases so focus stays on the field.
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadPresidents.cancel();
					tvTeclado = TecladoVirtual.getInstance(parent, configuracion,
							eCedulaRIF.getText(), 2, cedulaRIF,
							mascaraCedulaRIF);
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
				return false;
			}

			// Only a passing value gets this far, so the message area is cleared and the field
			// painted white.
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

	/**
	 * Clase que verifica la Validacion de los componentes de combos editables y
	 * no editables
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {
		/**
		 * An editable combo yields a String item and a fixed one an InfoCombo; either way an empty
		 * trimmed value fails with a "not in list" message.
		 */
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			String valor = "";
			AppJComboBox ftf = (AppJComboBox) input;

			if (ftf.getSelectedItem() instanceof String) {
				valor = (String) ftf.getSelectedItem();
			} else {
				valor = ((InfoCombo) ftf.getSelectedItem()).getValor();
			}
			if (valor.trim().length() == 0) { // Valida si hay un elemento
												// seleccionado
				mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				retorno = false;
			}
			switch (ftf.getName()) {
			case "tipoMoneda":

				if (valor.trim().length() == -1) { // Valida la longitud del
													// campo
					mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
					retorno = false;
				}
				break;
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

	/**
	 * Clase que verifica la Validacion del campo de monto
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			JComponent ftf = null;
			ftf = (AppJFormattedTextField) input;
			String text = ((AppJFormattedTextField) ftf).getText();
			text = text.trim();
			JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf)
					.getFormatter();
			// Valida que tenga formato valido
			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false;
				}

			}

			if (!retorno) {
				// On failure in touch mode the amount keyboard opens; an expired timer then
				// cancels the dialog through cancelTVM, otherwise the timer restarts. The result
				// is false in both cases.
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadPresidents.cancel();
					tvTecladoM = TecladoMoneda.getInstance(parent, configuracion,
							resources.getString("3.label"), montoCompra);
					if (TimerInactividadPresidents.isIndTimeInactividad()) {
						TimerInactividadPresidents.cancelTVM();
						windowAction("cmd.cancel");
					} else {
						TimerInactividadPresidents.init();
					}
				}
				return false;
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
