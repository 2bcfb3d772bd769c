/*
 * Shows an on-screen keyboard dialog that edits a copy of a formatted text field's value and
 * writes it back when the user accepts. A static factory keeps one shared dialog: the first call
 * builds it, and later calls point it at a new source field and mask, refill the edit field, and
 * rebuild the key grid only when the keyboard type changes. Each layout is a Vector whose first
 * element is a horizontal padding string and whose next four elements are rows of key descriptors;
 * initComponents turns these into buttons in a GridBagLayout, and end() rebuilds the content pane
 * around the edit field and the key panel. Key presses go through keyPressedAction and keyAction,
 * which edit the text at the caret, switch between letter and digit layouts, and restart the
 * inactivity timer. Aceptar and Cancelar also reach windowAction, which sets visibility and
 * buttonFlag, and an optional Reminder sends a cancel when the data timeout runs out.
 */
package ve.com.megasoft.petro.forma.tecladoVirtual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.forma.AbstractDialogoBasePetro;
import ve.com.megasoft.petro.forma.listener.ProcesoTeclado;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class TecladoVirtual extends AbstractDialogoBasePetro {

	private static final long serialVersionUID = -2003859637733157477L;
	private static final Logger log = LogManager.getLogger(TecladoVirtual.class);

	/**
	 * Null constant that keyPressedAction assigns to excMenu at the start of every key press.
	 */
	protected static final Exception NULLEXC = null;

	// ======>SINGLETON
	private static TecladoVirtual instance = null;

	// ======>PARAMETROS DE ENTRADA
	protected transient JFrame parent; // Frame Padre
	protected transient ConfiguracionVU configuracion; // Configuracion de la
														// Aplicacion
	protected transient JFormattedTextField campoOrigen; // Campo de Origen
	/**
	 * The dialog's own edit field, created lazily in getCampo; its text reaches campoOrigen only
	 * through actionOK.
	 */
	protected transient JFormattedTextField campoDestino; // Campo de Destino
	protected transient MaskFormatter mascara; // Mascara para el Teclado
	/**
	 * Length of the mask pattern, so a mask "####-##" gives 7; keyAction stops inserting
	 * characters once the text reaches this length.
	 */
	protected transient int size; // Tamaño del Campo segun la mascara
	/**
	 * Set when the layout is swapped, so the next key press uses the end of the text as the caret
	 * instead of the field's reported caret.
	 */
	private boolean indCambioTeclado = false;
	/**
	 * Keeps the window-closing listener from being added again on each rebuild by initComponents.
	 */
	private boolean listenerCierreAgregado = false;

	// ======>OTROS ARGUMENTOS PARA LAS SUBCLASES
	protected boolean modal; // Indica si la ventana es o no modal

	/**
	 * Holds the last VposUniversalException thrown while handling a key, exposed through
	 * getExcMenu.
	 */
	protected transient Exception excMenu;
	protected String nombreRecurso;

	// ======>FLAG INDICADOR DE TECLADO QUE SE DESEA MOSTRAR 1 Alfabetico 2
	// Numerico
	protected transient int tipoTeclado;
	/**
	 * Every key label built so far, mapped to itself; keyPressedAction ignores labels that are not
	 * present. It is not cleared here, so labels from earlier layouts remain.
	 */
	protected transient Map<String, String> transMap = new HashMap<>(); // Mapa
	// de teclas validas
	protected transient JPanel componentes = new JPanel();
	/**
	 * Buttons of the current layout in creation order, emptied at the start of each rebuild.
	 */
	protected transient Vector botones = new Vector(); // Campo:
	// Mantendra
	// todos
	// los
	// botones
	// tecla

	// ======>CONTENEDORES DE PANELES
	protected transient JPanel jpEntradaDatos;
	protected JPanel[] jpLinea = new JPanel[4];
	protected transient JPanel jpTeclado = new JPanel();

	// ======>ETIQUETAS
	protected transient String literalCampo;

	// ======>JLABELS PARA LINEA DE ERRORES
	protected JLabel jlEtiqueta;

	// ====================DEFINICION DE TECLADOS
	// ALFABETICOS
	protected transient Vector<Object> alfabetico1 = new Vector<>(); // Alfabetico
	// Normal
	protected transient Vector<Object> alfabetico2 = new Vector<>(); // Alfabetico
	// Numerico


	// NUMERICOS
	protected transient Vector<Object> numerico1 = new Vector<>(); // Teclado
	// Normal
	protected transient Vector<Object> numerico2 = new Vector<>(); // Teclado
	// con separador
	// decimal
	protected transient Vector<Object> numerico3 = new Vector<>(); // Teclado
	// Numerico
	protected transient Vector<Object> numerico4 = new Vector<>(); // Teclado
	// Numerico con cambio a alfabetico

	// ======>BOTONES PARA ALFABETOS
	protected transient String[][] abLinea1 = { { "Q", "1", "0" }, { "W", "1", "0" }, { "E", "1", "0" },
			{ "R", "1", "0" }, { "T", "1", "0" }, { "Y", "1", "0" }, { "U", "1", "0" }, { "I", "1", "0" },
			{ "O", "1", "0" }, { "P", "1", "0" } };
	/**
	 * Each key descriptor is {label, grid width in cells, width flag, optional icon name, optional
	 * fifth element}. initComponents shows the backspace icon for 4-element entries and spans two
	 * grid rows for 5-element entries.
	 */
	protected transient String[][] abLinea2 = { { "A", "1", "0" }, { "S", "1", "0" }, { "D", "1", "0" },
			{ "F", "1", "0" }, { "G", "1", "0" }, { "H", "1", "0" }, { "J", "1", "0" }, { "K", "1", "0" },
			{ "L", "1", "0" }, { "Backspace", "1", "0", "backspace.gif" } };
	protected transient String[][] abLinea3 = { { "Z", "1", "0" }, { "X", "1", "0" }, { "C", "1", "0" },
			{ "V", "1", "0" }, { "B", "1", "0" }, { "N", "1", "0" }, { "M", "1", "0" }, { " ", "1", "0" },
			{ "Cancelar", "2", "1" } };
	/**
	 * Bottom row of the plain letter layout, with a wide space key; abLinea5 swaps it for a "123"
	 * key that switches to digits.
	 */
	protected transient String[][] abLinea4 = { { "space", "8", "1" }, { "Aceptar", "2", "1" } };
	protected transient String[][] abLinea5 = { { "123", "8", "1" }, { "Aceptar", "2", "1" } };
	// ======>BOTONES PARA NUMERICOS
	protected transient String[][] n1Linea1 = { { "7", "1", "0" }, { "8", "1", "0" }, { "9", "1", "0" },
			{ "Backspace", "1", "0", "backspace.gif" } };
	protected transient String[][] n1Linea2 = { { "4", "1", "0" }, { "5", "1", "0" }, { "6", "1", "0" },
			{ "Cancelar", "1", "0" } };
	/**
	 * Aceptar has five elements, so it spans this row and the next, leaving the next row to fill
	 * the remaining columns.
	 */
	protected transient String[][] n1Linea3 = { { "1", "1", "0" }, { "2", "1", "0" }, { "3", "1", "0" },
			{ "Aceptar", "1", "0", "", "2" } };
	protected transient String[][] n1Linea4 = { { "", "1", "0" }, { "0", "1", "0" },
			{ "Backspace", "1", "0", "backspace.gif" } };
	/**
	 * Bottom row of the digit layout that can switch back to letters through the "ABC" key.
	 */
	protected transient String[][] n1Linea5 = { { "ABC", "1", "0" }, { "0", "1", "0" } };

	// Linea con boton de cero y separador decimal
	protected transient String[][] n2Linea4 = { { "0", "2", "1" }, { ",", "1", "0" } };

	// Linea con un solo boton de cero
	protected transient String[][] n3Linea4 = { { "0", "3", "1" } };

	// Contador para el teclado
	private int contClean = 0;
	/**
	 * With maxClean at 2, only the first backspace pressed at caret position zero (count becomes
	 * 1) calls initTVM; later ones just increase the count.
	 */
	private int maxClean = 2;
	/** Temporizador de cierre automatico del dialogo actual */
	private transient Reminder reminder;
	/**
	 * Shared styling that every button and panel built here reads.
	 */
	public static Color colorButtonsBackground = new Color(221,221,221);
    public static Color colorButtonsForeground = Color.BLACK;
    public static Color colorPanelBackground = new Color(215,215,215);
    public static Color colorBackgroundPanel = new Color(215,215,215);
    public static Font fontButtons   = new Font("Dialog", Font.BOLD, 14);
    public static Font fontTitle   = new Font("Dialog", Font.BOLD, 13);
    public  static Color titleColor  = Color.BLACK;

	// ==========================================================================CONSTRUCTORES
	public static TecladoVirtual getInstance(JFrame parent, ConfiguracionVU configuracion, String literalCampo,
			int tipoTeclado, JFormattedTextField campoOrigen, MaskFormatter mascara) {
		// The single instance is reused. A later call only swaps the title, source field, mask and
		// text, rearms the data timeout, and rebuilds the keys only when the type changes.
		isVisibleTeclado = true;
		// Colons are removed from the label, so "Monto:" shows as "Monto" in the title border.
		literalCampo = Util.replace(literalCampo, ":", "");
		if (instance != null) {
			instance.literalCampo = literalCampo;
			// Relies on jpEntradaDatos, which the constructor's first build created through end().
			instance.getReloadTitle();
			instance.campoOrigen = campoOrigen;
			instance.mascara = mascara;
			// Mask length is taken from the new mask so the insert limit in keyAction matches the
			// new field.
			instance.size = mascara.getMask().length();
			// For type 3 the source text is copied only when Conversion.formatMontoDouble gives
			// more than zero, so a zero amount opens with an empty field.
			if (tipoTeclado == 3){
				double monto = Conversion.formatMontoDouble(campoOrigen.getText().trim());
				if (monto > 0)
					instance.campoDestino.setText(campoOrigen.getText().trim());
				else
					instance.campoDestino.setText("");
			}
			else
				instance.campoDestino.setText(campoOrigen.getText().trim());
			// A different type rebuilds the key grid and moves the caret to the end of the
			// existing text on the next key.
			if(tipoTeclado != instance.tipoTeclado) {

				instance.tipoTeclado = tipoTeclado;
				instance.indCambioTeclado = true;
				instance.mostrarTeclado(tipoTeclado);
				instance.end();
				instance.setResizable(false);
			}else {
				// Same type: the key grid is kept; only the inactivity timer is restarted and the
				// dialog repacked.
				TimerInactividadPetro.startTV(instance);
				TimerInactividadPetro.initTV();
				instance.pack();
			}
			// The previous timeout is cancelled first so an old Reminder cannot cancel this new
			// editing session.
			if (instance.reminder != null) {
				instance.reminder.timer.cancel();
				instance.reminder = null;
			}
			// A timeout of zero or less means no automatic cancel.
			if (instance.configuracion.getTimeoutDatos() > 0)
				instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
			instance.setVisible(true);
		} else {
			instance = new TecladoVirtual(parent, configuracion, literalCampo, tipoTeclado, campoOrigen, mascara);
		}
		return instance;
	}

	public TecladoVirtual(JFrame parent, ConfiguracionVU configuracion, String literalCampo, int tipoTeclado,
			JFormattedTextField campoOrigen, MaskFormatter mascara) {
		super(parent, configuracion);
		// The data timeout starts before the UI is built, so it counts from construction.
		if (configuracion.getTimeoutDatos() > 0)
			reminder = new Reminder(configuracion.getTimeoutDatos());
		literalCampo = Util.replace(literalCampo, ":", "");
		// Must run before mostrarTeclado, because the layout vectors stay empty until filled here.
		initTeclados();
		this.configuracion = configuracion;
		this.parent = parent;
		this.tipoTeclado = tipoTeclado;
		this.campoOrigen = campoOrigen;
		this.mascara = mascara;
		// The fields above must be set first, since mostrarTeclado reaches getCampo and
		// getEntradaDatos, which read campoOrigen and literalCampo.
		this.size = mascara.getMask().length();
		this.literalCampo = literalCampo;
		mostrarTeclado(tipoTeclado);
		// Published before TimerInactividadPetro.startTV receives it.
		instance = this;

		// Places the dialog at the parent frame's top-left corner.
		setLocation(parent.getLocation().x, parent.getLocation().y);

		setAlwaysOnTop(true);
		TimerInactividadPetro.startTV(instance);
		TimerInactividadPetro.initTV();
		setResizable(false);
		setVisible(true);
	}

	@Override
	public void windowAction(Object actionCommand) {
		// Any command stops the inactivity timer first.
		TimerInactividadPetro.cancelTV();
		boolean closeWindow = false;
		String cmd = null;
		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else {
				cmd = actionCommand.toString();
			}
		}
		// Sent by Reminder on timeout: closes without copying the text back.
		if (cmd.equals("cmd.cancel")) {
			closeWindow = true;
			buttonFlag = false;
			setVisible(false);
		} else if (cmd.equals("cmd.ok")) {
			closeWindow = actionOK();
			buttonFlag = closeWindow;
		} else if (cmd.equals("cmd.hide")) {
			buttonFlag = false;
			setVisible(false);
		} else if (cmd.equals("cmd.process")) {
			buttonFlag = actionOK();
			setVisible(false);
		}
		// Cleared after every command, including unknown ones.
		isVisibleTeclado = false;
	}

	private void initComponents(Vector teclado) {
		String tecla = null;
		int longitud, ancho, posX, cantProd, index;
		int indice = 0;
		String[][] linea = null;
		setTitle(configuracion.getTitulo());
		botones.clear();
		if (!listenerCierreAgregado) {
			listenerCierreAgregado = true;
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					windowAction("cmd.hide");
				}
			});
		}
		Border edge = BorderFactory.createRaisedBevelBorder();
		// A new panel is built each time; the old buttons go away with the old panel when end()
		// swaps it out.
		jpTeclado = new JPanel(new GridBagLayout());
		// recuperamos el tamano de ancho de cada tecla
		ancho = Integer.parseInt((String) teclado.get(0));
		// Rows are elements 1 to 4 of the layout; element 0 is the padding parsed above.
		for (int i = 0; i < 4; i++) {
			// recuperamos el vector de la linea
			linea = (String[][]) teclado.get(i + 1);
			// recuperamos la cantidad de productos de la linea
			cantProd = linea.length;
			// inicializamos la posicion en X
			posX = 0;
			// iteramos para crear y agregar cada boton en la linea
			for (index = 0; index < cantProd; index++) {
				// obtenemos el literal de la tecla
				tecla = linea[index][0];
				// agregamos la tecla al mapa de transiciones
				transMap.put(tecla, tecla);
				// obtenemos la longitud de la tecla

				longitud = Integer.parseInt(linea[index][1]);
				// creamos el boton con la tecla correspondiente
				AppJButton iconButton = new AppJButton();
				// Raised bevel borders are drawn only when the configuration asks for them.
				if (configuracion.isBordeTeclado()) {
					iconButton.setBorder(edge);
				}

				Dimension dAux = null;
				// In expanded mode the theme sizes are used; otherwise a width flag of "1" gives a
				// 100-pixel button, else 50, always 50 high.
				if (ConfiguracionVU.isModoAmpliado())
					dAux = new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight);
				else
					dAux = new Dimension((50 * (linea[index][2].equals("1") ? linea[index][2].equals("1") ? 2 : 1 : 1)),
							50);
				iconButton.setPreferredSize(dAux);
				// Four-element entries are the backspace keys and show an icon; all others show
				// their label.
				if (linea[index].length == 4)
					iconButton.setIcon(ConfiguracionVU.iBackspace);
				else
					iconButton.setText(tecla);

				iconButton.setBackground(colorButtonsBackground);
				iconButton.setFont(fontButtons);
				iconButton.setForeground(colorButtonsForeground);

				botones.add(indice, iconButton);

				// gridx is the sum of earlier widths in the row: in abLinea3 seven letters and the
				// blank key take columns 0 to 7, so Cancelar starts at 8 and spans 2.
				jpTeclado.add((AppJButton) botones.get(indice),
						UtilFormas.setGridContraints("gridx=" + posX + ",gridy=" + i + ",gridwidth=" + longitud + ""
								+ ",gridheight=" + (linea[index].length == 5 ? "2" : "1") + "" + ",fill="
								+ GridBagConstraints.BOTH + ",weightx=1.0,weighty=1.0,ipadx=" + ancho + ",ipady=" + 0,
								GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
				((AppJButton) botones.get(indice)).setName(tecla);
				((AppJButton) botones.get(indice)).addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							// The button name holds the key label, so the handler does not depend
							// on the displayed text or icon.
							String tecla = ((AppJButton) e.getSource()).getName();
							keyPressedAction(tecla);
						} catch (VposUniversalException e1) {
							log.fatal("error", e1);
							excMenu = e1;
						} catch (RuntimeException e1) {
							log.fatal("error", e1);
						}
					}
				});

				// Aceptar gets a second listener; keyAction returns early for it, and windowAction
				// receives "cmd.process".
				if ("Aceptar".equals(tecla)) {
					((AppJButton) botones.get(indice)).setActionCommand("cmd.process");
					((AppJButton) botones.get(indice)).addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
							windowAction(event);
						}
					});
					((AppJButton) botones.get(indice)).setVerifyInputWhenFocusTarget(true);
				}

				// Cancelar hides the dialog through "cmd.hide" without writing the text back.
				if ("Cancelar".equals(tecla)) {
					((AppJButton) botones.get(indice)).setActionCommand("cmd.hide");
					((AppJButton) botones.get(indice)).addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
							windowAction(event);
						}
					});

				}
				indice++;
				// Advances the column by this key's width for the next key in the row.
				posX = posX + longitud;
			}
		}
		jpTeclado.setBackground(new Color(215, 215, 215));
	}

	protected void keyPressedAction(String keyChar) throws VposUniversalException {
		this.excMenu = TecladoVirtual.NULLEXC;
		// Labels never added to transMap are ignored.
		if (transMap.containsKey(String.valueOf(keyChar))) {
			keyAction(keyChar);
		}
	}

	@Override
	protected boolean actionOK() {
		// Copies the trimmed edit text to the source field and always reports success.
		campoOrigen.setText(campoDestino.getText().trim());
		return true;
	}

	private JPanel getEntradaDatos() {
		// The panel is built once; later title changes go through getReloadTitle.
		if (jpEntradaDatos != null) {
			return jpEntradaDatos;
		}
		jpEntradaDatos = new JPanel();
		jpEntradaDatos.setLayout(new GridBagLayout());
		jpEntradaDatos.setBackground(colorPanelBackground);
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				" " + literalCampo + " ", 0, 0, null, Color.BLACK);
		titledBorder.setTitleFont(fontTitle);
		titledBorder.setTitleColor(titleColor);
		jpEntradaDatos.setBorder(titledBorder);
		// getCampo reloads the edit field from the current source field each time the panel is
		// first built.
		jpEntradaDatos.add(getCampo(),
				UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(3, 5, 3, 5)));
		return jpEntradaDatos;
	}

	private void getReloadTitle() {
		// Replaces the whole border to change the title; it uses a fixed font and does not apply
		// titleColor.
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				" " + literalCampo + " ", 0, 0, null, Color.BLACK);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
		jpEntradaDatos.setBorder(titledBorder);
	}

	private JFormattedTextField getCampo() {
		// Created only once; the same field is reused for every later source field.
		if (campoDestino == null) {
			campoDestino = new JFormattedTextField();
			campoDestino.setPreferredSize(new Dimension(430, 27));
			campoDestino.setToolTipText("Indique el valor del campo " + literalCampo);
			campoDestino.addKeyListener(new ProcesoTeclado(campoDestino));
		}
		// The edit field always starts with the trimmed source text.
		String valorCampoOrigen = campoOrigen.getText().trim();
		campoDestino.setText(valorCampoOrigen);
		return campoDestino;
	}

	protected void keyAction(String key) throws VposUniversalException {

		// Every key except Aceptar and Cancelar counts as activity and restarts the inactivity
		// timer.
		if(!"Cancelar".equals(key) && !"Aceptar".equals(key)){
			TimerInactividadPetro.initTV();
		}
		String valorCampoDestino = "";
		String textoTrasCursor = "";
		campoDestino.requestFocusInWindow();
		int pos = campoDestino.getCaretPosition();
		// The mask length caps how far input may go; once the text reaches it, letters and digits
		// are no longer inserted.
		if (campoDestino.getText().length() >= size && key != "Backspace") {
			return;
		}

		valorCampoDestino = campoDestino.getText();
		// After a layout switch, editing resumes at the end of the text.
		if (indCambioTeclado) {
			pos = valorCampoDestino.length();
			indCambioTeclado = false;

		}
		if ("Backspace".equals(key)) {
			if (pos > 0) {
				// Deletes the character before the caret: "ABC" with caret 2 becomes "AC" with
				// caret 1.
				valorCampoDestino = valorCampoDestino.substring(0, pos - 1) + valorCampoDestino.substring(pos);
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos - 1);
			} else {
				// Backspace at position zero deletes nothing and only counts the press.
				contClean = contClean + 1;
				if (contClean < maxClean) {
					TimerInactividadPetro.initTVM();
				}
			}
		} else {
			if ("space".equals(key)) {
				// A space is always appended at the end, whatever the caret position.
				campoDestino.setText(valorCampoDestino + " ");
			} else if ("123".equals(key)) {
				// From alfabetico2 (type 6) "123" goes to numerico4 (type 5), which has an "ABC"
				// key back; from any other type it goes to numerico1 (type 2).
				if (tipoTeclado == 6)
					tipoTeclado = 5;
				else
					tipoTeclado = 2;
				indCambioTeclado = true;
				mostrarTeclado(tipoTeclado);
			} else if ("ABC".equals(key)) {
				// "ABC" returns type 5 to type 6 and any other type to the plain letter layout,
				// type 1.
				if (tipoTeclado == 5)
					tipoTeclado = 6;
				else
					tipoTeclado = 1;
				indCambioTeclado = true;
				mostrarTeclado(tipoTeclado);
			} else if (key.equals("Cancelar") || key.equals("Aceptar") || key.charAt(0) == ' ') {
				return;
			} else {
				// Inserts at the caret: "1234" with caret 2 and key "9" becomes "12934", caret 3.
				textoTrasCursor = valorCampoDestino.substring(pos);
				valorCampoDestino = valorCampoDestino.substring(0, pos) + key + textoTrasCursor;
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos + 1);
			}
		}
	}

	/**
	 * Mouse-click path that follows the same key handling and exception recording as the button
	 * action listeners.
	 */
	public class MyMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent me) {
			try {
				String tecla = ((AppJButton) me.getComponent()).getName();
				keyPressedAction(tecla);
			} catch (VposUniversalException e) {
				log.fatal("error", e);
				excMenu = e;
			} catch (RuntimeException e) {
				log.fatal("error", e);
			}
		}
	}

	/**
	 * Se inicializan las matrices para los diferentes teclados.
	 */
	private void initTeclados() {
		// Se inicializa la estructura del teclado AlfaNumerico1
		alfabetico1.add("0");
		// Letter layouts use "0" as padding, so their keys add no extra width.
		alfabetico1.add(abLinea1);
		alfabetico1.add(abLinea2);
		alfabetico1.add(abLinea3);
		alfabetico1.add(abLinea4);

		// Se inicializa la estructura del teclado Numerico1
		numerico1.add("63");
		// Digit layouts start with "63", which initComponents uses as each key's ipadx.
		numerico1.add(n1Linea1);
		numerico1.add(n1Linea2);
		numerico1.add(n1Linea3);
		numerico1.add(n3Linea4);

		// Se inicializa la estructura del teclado Numerico2
		numerico2.add("63");
		numerico2.add(n1Linea1);
		numerico2.add(n1Linea2);
		numerico2.add(n1Linea3);
		try {
			// The decimal key label comes from the configured decimal separator, with "," when the
			// configuration cannot be read.
			n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
		} catch (VPosException e) {
			log.warn(e.getLocalizedMessage());
			n2Linea4[1][0] = ",";   // Default
		}
		numerico2.add(n2Linea4);

		// Se inicializa la estructura del teclado Numerico3
		numerico3.add("63");
		numerico3.add(n1Linea1);
		numerico3.add(n1Linea2);
		numerico3.add(n1Linea3);
		numerico3.add(n3Linea4);

		// Se inicializa la estructura del teclado Numerico4
		numerico4.add("63");
		numerico4.add(n1Linea1);
		numerico4.add(n1Linea2);
		numerico4.add(n1Linea3);
		// Same digits as numerico1 but with an "ABC" bottom row for switching back to letters.
		numerico4.add(n1Linea5);

		// Se inicializa la estructura del teclado AlfaNumerico 2
		alfabetico2.add("0");
		alfabetico2.add(abLinea1);
		alfabetico2.add(abLinea2);
		alfabetico2.add(abLinea3);
		alfabetico2.add(abLinea5);
	}

	/**
	 * Construye y muestra el teclado del tipo indicado.
	 *
	 * @param tipo
	 */
	private void mostrarTeclado(int tipo) {
		// Types 1 to 6 pick a layout; any other value keeps the current key panel and only
		// rebuilds the container.
		switch (tipo) {
		case 1:
			initComponents(alfabetico1);
			break;
		case 2:
			initComponents(numerico1);
			break;
		case 3:
			initComponents(numerico2);
			break;
		case 4:
			initComponents(numerico3);
			break;
		case 5:
			initComponents(numerico4);
			break;
		case 6:
			initComponents(alfabetico2);
			break;
		default:
			break;
		}
		end();
		// The caret is reset to the start after every rebuild; indCambioTeclado moves editing to
		// the end on the next key.
		campoDestino.setCaretPosition(0);
		this.pack();

	}

	/**
	 * Agrega al panel las lineas del teclado.
	 */
	private void setLineas() {
		// Places the key panel below the input area.
		componentes.add(jpTeclado,
				UtilFormas.setGridContraints("gridx=0,gridy=1,fill=10", GridBagConstraints.CENTER,
						new Insets(0, 0, 0, 0)));
	}

	/**
	 * Termina la construccion del teclado, agrega todo al panel.
	 */
	private void end() {
		// The old container is removed before a new one is built, so only one is on the content
		// pane at a time.
		getContentPane().remove(componentes);
		componentes = new JPanel(new GridBagLayout());
		componentes.setBackground(colorBackgroundPanel);
		// getEntradaDatos returns the same panel each time, so it moves into the new container.
		componentes.add(getEntradaDatos(),
				UtilFormas.setGridContraints("gridx=0,gridy=0,fill=10",
						GridBagConstraints.CENTER, new Insets(5, 0, 5, 0)));
		setLineas();
		getContentPane().add(componentes);
		// Relayout is needed because components were swapped on a live dialog.
		this.validate();
	}
	/**
	 * Cancela el teclado al vencer el timeout de datos.
	 */
	public class Reminder {
		/**
		 * Each Reminder has its own Timer thread, cancelled either here after firing or by
		 * getInstance.
		 */
		private final transient Timer timer = new Timer();

		public Reminder(int miliseconds) {
			// One-shot task that fires once after the given milliseconds.
			timer.schedule(new RemindTask(), miliseconds);
		}

		class RemindTask extends TimerTask {
			@Override
			public void run() {
				// Cancels the keyboard without copying the text back, then stops this timer's
				// thread.
				windowAction("cmd.cancel");
				timer.cancel(); // Terminate the timer thread
			}
		}
	}

	/**
	 * Returns the last key-handling exception, or null if the last key press raised none.
	 */
	public Exception getExcMenu() {
		return excMenu;
	}

	@Override
	public boolean isButtonFlag() {
		return buttonFlag;
	}
}
