/*
 * A reusable on-screen keyboard dialog edits the text of a caller's formatted field. The value is
 * typed into an internal field and copied back to the caller's field only on accept. getInstance
 * keeps one shared dialog: the constructor builds it the first time, and later calls point it at a
 * new field, label, mask and layout. mostrarTeclado hands a layout vector to initComponents, and
 * end rebuilds the content pane around the input panel and the new key grid. Every key button goes
 * through keyPressedAction to keyAction, while Aceptar and Cancelar also reach windowAction, which
 * sets buttonFlag and hides the dialog; a one-shot Reminder cancels the dialog after the
 * configured data timeout.
 */
package ve.com.megasoft.origenDestino.formas.tecladoVirtual;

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
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.formas.AbstractDialogoBase;
import ve.com.megasoft.origenDestino.formas.listener.ProcesoTeclado;
import ve.com.megasoft.origenDestino.util.TimerInactividadOrigenDestino;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class TecladoVirtual extends AbstractDialogoBase {
	private static final long serialVersionUID = -2003859637733157477L;
	private static final Logger log = LogManager.getLogger(TecladoVirtual.class);
	/**
	 * Null value assigned to excMenu at the start of each key press, so getExcMenu only reports a
	 * failure of the latest press.
	 */
	protected static final Exception NULLEXC = null;
	/**
	 * Shared dialog returned by getInstance; set in the constructor only after the first layout is
	 * built.
	 */
	private static TecladoVirtual instance;
	protected transient JFrame parent;
	protected transient ConfiguracionVU configuracion;
	protected transient JFormattedTextField campoOrigen, campoDestino;
	protected transient MaskFormatter mascara;
	/**
	 * Mask length, used by keyAction as the maximum text length; a five-character mask allows five
	 * characters.
	 */
	protected transient int size;
	/**
	 * Set after each layout switch so the next key uses the end of the text as the caret position,
	 * because mostrarTeclado moves the caret to 0.
	 */
	private boolean indCambioTeclado = false;
	/**
	 * Keeps the window-closing listener from being added again each time initComponents rebuilds a
	 * layout.
	 */
	private boolean listenerCierreAgregado = false;
	protected boolean modal;
	protected transient Exception excMenu;
	protected String nombreRecurso;
	protected transient int tipoTeclado;
	/**
	 * Labels of every key built so far; keyPressedAction drops any name not in it. initComponents
	 * only adds to it, so labels from earlier layouts stay.
	 */
	protected transient Map<String, String> transMap = new HashMap<String, String>();
	protected transient JPanel componentes = new JPanel();
	/**
	 * Buttons of the current layout, cleared and refilled by initComponents in row order.
	 */
	protected transient Vector botones = new Vector<Object>();
	protected transient JPanel jpEntradaDatos;
	protected JPanel[] jpLinea = new JPanel[4];
	protected transient JPanel jpTeclado = new JPanel();
	protected transient String literalCampo;
	protected JLabel jlEtiqueta;
	/**
	 * Layout vectors filled by initTeclados: element 0 is the horizontal internal padding as a
	 * string, and elements 1 to 4 are the key rows from top to bottom.
	 */
	protected transient Vector<Object> alfabetico1 = new Vector<Object>();
	protected transient Vector<Object> alfabetico2 = new Vector<Object>();
	protected transient Vector<Object> numerico1 = new Vector<Object>();
	protected transient Vector<Object> numerico2 = new Vector<Object>();
	protected transient Vector<Object> numerico3 = new Vector<Object>();
	protected transient Vector<Object> numerico4 = new Vector<Object>();
	/**
	 * Key specs: index 0 is the label and button name, 1 the grid width in cells, and 2 a flag
	 * where "1" doubles the preferred width to 100 pixels. A fourth element shows the backspace
	 * icon instead of text, and a fifth makes the key two rows tall.
	 */
	protected transient String[][] abLinea1 = { { "Q", "1", "0" }, { "W", "1", "0" }, { "E", "1", "0" },
			{ "R", "1", "0" }, { "T", "1", "0" }, { "Y", "1", "0" }, { "U", "1", "0" },
			{ "I", "1", "0" }, { "O", "1", "0" }, { "P", "1", "0" } };

	protected transient String[][] abLinea2 = { { "A", "1", "0" }, { "S", "1", "0" }, { "D", "1", "0" }, { "F", "1", "0" },
			{ "G", "1", "0" }, { "H", "1", "0" }, { "J", "1", "0" }, { "K", "1", "0" }, { "L", "1", "0" },
			{ "Backspace", "1", "0", "backspace.gif" } };

	protected transient String[][] abLinea3 = { { "Z", "1", "0" }, { "X", "1", "0" }, { "C", "1", "0" }, { "V", "1", "0" },
			{ "B", "1", "0" }, { "N", "1", "0" }, { "M", "1", "0" }, { " ", "1", "0" }, { "Cancelar", "2", "1" } };

	protected transient String[][] abLinea4 = { { "space", "8", "1" }, { "Aceptar", "2", "1" } };

	protected transient String[][] abLinea5 = { { "123", "8", "1" }, { "Aceptar", "2", "1" } };

	protected transient String[][] n1Linea1 = { { "7", "1", "0" }, { "8", "1", "0" }, { "9", "1", "0" },
			{ "Backspace", "1", "0", "backspace.gif" } };

	protected transient String[][] n1Linea2 = { { "4", "1", "0" }, { "5", "1", "0" }, { "6", "1", "0" }, { "Cancelar", "1", "0" } };

	protected transient String[][] n1Linea3 = { { "1", "1", "0" }, { "2", "1", "0" }, { "3", "1", "0" }, { "Aceptar", "1", "0", "", "2" } };

	protected transient String[][] n1Linea4 = { { "", "1", "0" }, { "0", "1", "0" }, { "Backspace", "1", "0", "backspace.gif" } };

	protected transient String[][] n1Linea5 = { { "ABC", "1", "0" }, { "0", "1", "0" } };

	protected transient String[][] n2Linea4 = { { "0", "2", "1" }, { ",", "1", "0" } };

	protected transient String[][] n3Linea4 = { { "0", "3", "1" } };

	/**
	 * Counts Backspace presses made with the caret at position 0; only while the count is below
	 * maxClean does such a press make the extra timer call.
	 */
	private int contClean = 0;
	private int maxClean = 2;
	/** Temporizador de cierre automatico del dialogo actual */
	private transient Reminder reminder;

	/**
	 * Public static colors and fonts read when buttons and the input panel are created, so changes
	 * only show on what is built afterwards.
	 */
	public static Color colorButtonsBackground = new Color(221, 221, 221);
	public static Color colorButtonsForeground = Color.BLACK;
	public static Color colorPanelBackground = new Color(215, 215, 215);
	public static Color colorBackgroundPanel = new Color(215, 215, 215);
	public static Font fontButtons = new Font("Dialog", Font.BOLD, 14);
	public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);
	public static Color titleColor = Color.BLACK;

	public static TecladoVirtual getInstance(JFrame padre, ConfiguracionVU configuracion, String literal, int tipoTeclado,
			JFormattedTextField campoOrigen, MaskFormatter mascara) {
		isVisibleTeclado = true;
		literal = Util.replace(literal, ":", "");
		// Reuse path: the existing dialog is pointed at the new field instead of a new window
		// being built.
		if (instance != null) {
			instance.literalCampo = literal;
			// Only the border is replaced, since getEntradaDatos returns the cached panel once it
			// exists.
			instance.getReloadTitle();
			instance.campoOrigen = campoOrigen;
			instance.mascara = mascara;
			instance.size = mascara.getMask().length();
			
			// For amount keyboards (type 3), a current amount of zero or less is not shown, so
			// typing starts from an empty field.
			if(tipoTeclado == 3){
				double monto = Conversion.formatMontoDouble(campoOrigen.getText().trim());
				if (monto > 0) {
					instance.campoDestino.setText(campoOrigen.getText().trim());	
				} else
					instance.campoDestino.setText("");
			} else {
				// getCampo is not called again on reuse, so the text is copied from the caller's
				// field here.
				instance.campoDestino.setText(campoOrigen.getText().trim());
			}
			
			// A different type rebuilds the key grid; the flag sends the next keystroke to the end
			// of the copied text.
			if (tipoTeclado != instance.tipoTeclado) {
				instance.tipoTeclado = tipoTeclado;
				instance.indCambioTeclado = true;
				instance.mostrarTeclado(tipoTeclado);
				instance.end();
				instance.setResizable(false);
			} else {
				// Same layout: calls the inactivity timer the same way the constructor does and
				// resizes to fit the new label.
				TimerInactividadOrigenDestino.startTV(instance);
				TimerInactividadOrigenDestino.initTV();
				instance.pack();
			}
			// Cancels any timeout left from the previous field before arming a new one, so an old
			// timer cannot close the dialog during this edit.
			if (instance.reminder != null) {
				instance.reminder.timer.cancel();
				instance.reminder = null;
			}
			if (instance.configuracion.getTimeoutDatos() > 0) {
				instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
			}
			instance.setVisible(true);
		} else {
			instance = new TecladoVirtual(padre, configuracion, literal, tipoTeclado, campoOrigen, mascara);
		}
		return instance;
	}

	public TecladoVirtual(JFrame padre, ConfiguracionVU configuracion, String literal, int tipoTeclado,
			JFormattedTextField campoOrigen, MaskFormatter mascara) {
		super(padre, configuracion);
		// The one-shot data timeout of the first field; getInstance rearms it for each later one.
		if (configuracion.getTimeoutDatos() > 0) {
			reminder = new TecladoVirtual.Reminder(configuracion.getTimeoutDatos());
		}
		literal = Util.replace(literal, ":", "");
		// The layout vectors must exist before mostrarTeclado picks one below.
		initTeclados();
		this.configuracion = configuracion;
		this.parent = padre;
		this.tipoTeclado = tipoTeclado;
		this.campoOrigen = campoOrigen;
		this.mascara = mascara;
		// mascara must be non-null here and in getInstance, because its mask length sets the
		// maximum text length.
		this.size = mascara.getMask().length();
		this.literalCampo = literal;
		// Builds the key grid and the input panel, which creates campoDestino from campoOrigen's
		// trimmed text; this needs literalCampo, campoOrigen and configuracion set above.
		mostrarTeclado(tipoTeclado);
		instance = this;
		// Opens at the parent's top-left corner and stays above other windows.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);
		TimerInactividadOrigenDestino.startTV(instance);
		TimerInactividadOrigenDestino.initTV();
		setResizable(false);
		setVisible(true);
	}

	/**
	 * Metodo que toma la acci&oacute;n realizada sobre la ventana, ya sea por
	 * botones o por comandos directos.
	 */
	@Override
	public void windowAction(Object actionCommand) {
		// Every command stops the inactivity timer first.
		TimerInactividadOrigenDestino.cancelTV();
		boolean closeWindow = false;
		String cmd = null;
		// Button events carry their action command; plain strings such as the timeout's
		// "cmd.cancel" or the close listener's "cmd.hide" are used as they are.
		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else {
				cmd = actionCommand.toString();
			}
		}

		// cmd.cancel (timeout) and cmd.hide (Cancelar or window close) leave buttonFlag false and
		// hide without copying the text. cmd.process (Aceptar) copies the text back and hides, and
		// cmd.ok copies it but leaves the window shown.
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
		// Reset on every command, including ones that keep the window open.
		isVisibleTeclado = false;
	}

	/**
	 * M&eacute;todo que inicia todos los componentes de la aplicaci&oacute;n.
	 * 
	 * @param teclado
	 */
	private void initComponents(Vector teclado) {
		String tecla = null;
		int indice = 0;
		setTitle(configuracion.getTitulo());
		// Rebuilding starts from an empty button list and a new grid panel; end() drops the old
		// panel.
		botones.clear();
		if (!listenerCierreAgregado) {
			listenerCierreAgregado = true;
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					windowAction("cmd.hide");
				}
			});
		}

		Border edge = BorderFactory.createRaisedBevelBorder();
		jpTeclado = new JPanel(new GridBagLayout());
		// Element 0 of the layout is the ipadx value added to every button, for example 63 in the
		// numeric layouts.
		int ancho = Integer.parseInt((String) teclado.get(0));
		for (int i = 0; i < 4; i++) {
			String datosTecla[][] = (String[][]) teclado.get(i + 1);
			int cantProd = datosTecla.length;
			// posX is the next free grid column in this row, and each key moves it on by its
			// width. In the bottom alphabetic row, the 8-wide space key fills columns 0 to 7 and
			// Aceptar starts at column 8.
			int posX = 0;
			for (int index = 0; index < cantProd; index++) {
				tecla = datosTecla[index][0];
				transMap.put(tecla, tecla);
				int longitud = Integer.parseInt(datosTecla[index][1]);
				AppJButton iconButton = new AppJButton();
				if (configuracion.isBordeTeclado()) {
					iconButton.setBorder(edge);
				}
				Dimension dAux = null;
				// In enlarged mode every key gets the theme size; otherwise keys are 50x50, or
				// 100x50 when the flag column is "1".
				if (ConfiguracionVU.isModoAmpliado()) {
					dAux = new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight);
				} else {
					dAux = new Dimension(50 * (datosTecla[index][2].equals("1") ? (datosTecla[index][2].equals("1") ? 2 : 1) : 1), 50);
				}
				iconButton.setPreferredSize(dAux);

				// Four-element specs are the backspace keys and show the icon instead of a label.
				if (datosTecla[index].length == 4) {
					iconButton.setIcon(ConfiguracionVU.iBackspace);
				} else {
					iconButton.setText(tecla);
				}

				iconButton.setBackground(colorButtonsBackground);
				iconButton.setFont(fontButtons);
				iconButton.setForeground(colorButtonsForeground);

				botones.add(indice, iconButton);

				// A five-element spec (Aceptar in the numeric layouts) spans rows 2 and 3; the
				// last rows of the numerico1 to numerico3 layouts fill only three columns, leaving
				// it room.
				jpTeclado.add((AppJButton) botones.get(indice), UtilFormas.setGridContraints("gridx=" + posX + ",gridy=" + i + ",gridwidth="
						+ longitud + ",gridheight=" + (datosTecla[index].length == 5 ? "2" : "1") + ",fill="
						+ GridBagConstraints.BOTH + ",weightx=" + 1.0 + ",weighty=1.0" + ",ipadx=" + ancho + ",ipady=" + 0,
						GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

				((AppJButton) botones.get(indice)).setName(tecla);
				((AppJButton) botones.get(indice)).addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The button name, not its text, identifies the key, so the icon-only
						// backspace still reports "Backspace". Failures are logged, and a
						// VposUniversalException is also kept for getExcMenu.
						try {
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

				// Aceptar also carries cmd.process, so pressing it runs keyAction, which inserts
				// nothing for it, as well as windowAction, which copies the value back and hides.
				if ("Aceptar".equals(tecla)) {
					((AppJButton) botones.get(indice)).setActionCommand("cmd.process");
					((AppJButton) botones.get(indice)).addActionListener((new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							windowAction(e);
						}
					}));
					((AppJButton) botones.get(indice)).setVerifyInputWhenFocusTarget(true);
				}
				// Cancelar is mapped to cmd.hide, which hides the dialog without copying the text.
				if ("Cancelar".equals(tecla)) {
					((AppJButton) botones.get(indice)).setActionCommand("cmd.hide");
					((AppJButton) botones.get(indice)).addActionListener((new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							windowAction(e);
						}
					}));
				}

				indice++;
				posX = posX + longitud;
			}
		}
		jpTeclado.setBackground(new Color(215, 215, 215));

	}

	/**
	 * M&eacute;todo que abstrae la acci&oacute;n del teclado.
	 * 
	 * @param keyChar
	 * @throws VposUniversalException
	 */
	protected void keyPressedAction(String keyChar) throws VposUniversalException {
		excMenu = NULLEXC;
		// Keys that no built layout has registered are dropped here.
		if (transMap.containsKey(String.valueOf(keyChar))) {
			keyAction(keyChar);
		}

	}

	@Override
	protected boolean actionOK() {
		// Copies the trimmed edited text back into the caller's field and returns true, so
		// buttonFlag becomes true for cmd.ok and cmd.process.
		campoOrigen.setText(campoDestino.getText().trim());
		return true;
	}

	private JPanel getEntradaDatos() {
		// Built once; later fields only replace its border through getReloadTitle, so getCampo
		// runs only on the first build.
		if (jpEntradaDatos != null) {
			return jpEntradaDatos;
		}
		jpEntradaDatos = new JPanel();
		jpEntradaDatos.setLayout(new GridBagLayout());
		jpEntradaDatos.setBackground(colorPanelBackground);
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " " + literalCampo + " ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
		titledBorder.setTitleFont(fontTitle);
		titledBorder.setTitleColor(titleColor);
		jpEntradaDatos.setBorder(titledBorder);
		jpEntradaDatos.add(getCampo(), UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(3, 5, 3, 5)));
		return jpEntradaDatos;
	}

	private void getReloadTitle() {
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " " + literalCampo + " ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
		jpEntradaDatos.setBorder(titledBorder);
	}

	private JFormattedTextField getCampo() {
		// Created once and reused across fields; the key listener handles physical typing into it.
		if (campoDestino == null) {
			campoDestino = new JFormattedTextField();
			campoDestino.setPreferredSize(new Dimension(430, 27));
			campoDestino.setToolTipText("Indique el valor del campo " + literalCampo);
			campoDestino.addKeyListener(new ProcesoTeclado(campoDestino));
		}
		campoDestino.setText(campoOrigen.getText().trim());
		return campoDestino;
	}

	protected void keyAction(String key) throws VposUniversalException {
		String valorCampoDestino = "";
		// Every key except Aceptar and Cancelar counts as activity for the inactivity timer.
		if(!"Cancelar".equals(key) && !"Aceptar".equals(key)){
			TimerInactividadOrigenDestino.initTV();
		}
		campoDestino.requestFocusInWindow();

		int pos = campoDestino.getCaretPosition();

		// Once the text reaches the mask length, every key but Backspace is ignored, layout
		// switches included: with size 4 and text "1234", only Backspace still acts.
		if (campoDestino.getText().length() >= size && key != "Backspace") {
			return;
		} else {
			valorCampoDestino = campoDestino.getText();
			// After a layout switch, mostrarTeclado reset the caret to 0, so the insertion point
			// is taken as the end of the text instead.
			if (indCambioTeclado) {
				pos = valorCampoDestino.length();
				indCambioTeclado = false;
			}

			if ("Backspace".equals(key)) {
				if (pos > 0) {
					// Deletes the character before the caret: text "1234" with the caret at 2
					// becomes "134" with the caret at 1.
					valorCampoDestino = valorCampoDestino.substring(0, pos - 1) + valorCampoDestino.substring(pos);
					campoDestino.setText(valorCampoDestino);
					campoDestino.setCaretPosition(pos - 1);
				} else {
					// At position 0 nothing is deleted; contClean is only ever incremented, so
					// only the first such press in the dialog's life makes the extra timer call.
					contClean++;
					if (contClean < maxClean) {
						TimerInactividadOrigenDestino.initTV();
					}
				}
			} else if ("space".equals(key)) {
				// Space always appends at the end, whatever the caret position.
				campoDestino.setText(valorCampoDestino + " ");
			} else if ("123".equals(key)) {
				// Layout switches pair type 6 with type 5; otherwise they fall back to 2 for 123
				// and 1 for ABC.
				if (tipoTeclado == 6) {
					tipoTeclado = 5;
				} else {
					tipoTeclado = 2;
				}
				indCambioTeclado = true;
				mostrarTeclado(tipoTeclado);
			} else if ("ABC".equals(key)) {
				if (tipoTeclado == 5) {
					tipoTeclado = 6;
				} else {
					tipoTeclado = 1;
				}
				indCambioTeclado = true;
				mostrarTeclado(tipoTeclado);
			} else if (key.equals("Cancelar") || key.equals("Aceptar") || key.charAt(0) == ' ') {
			} else {
				// Other labels are inserted at the caret, which then moves past them: "12" with
				// the caret at 1 and key "5" gives "152" with the caret at 2.
				String textoTrasCursor = valorCampoDestino.substring(pos);
				valorCampoDestino = valorCampoDestino.substring(0, pos) + key + textoTrasCursor;
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos + 1);
			}
		}
	}

	/**
	 * Mouse-click counterpart of the button action listener, which handles the clicked button's
	 * name the same way.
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

	}// End of class MyMouseListener

	/**
	 * Builds the six layout vectors. The row arrays are added by reference, so a change to one row
	 * shows in every layout that uses it.
	 */
	private void initTeclados() {
		alfabetico1.add("0");
		alfabetico1.add(abLinea1);
		alfabetico1.add(abLinea2);
		alfabetico1.add(abLinea3);
		alfabetico1.add(abLinea4);
		numerico1.add("63");
		numerico1.add(n1Linea1);
		numerico1.add(n1Linea2);
		numerico1.add(n1Linea3);
		numerico1.add(n3Linea4);
		numerico2.add("63");
		numerico2.add(n1Linea1);
		numerico2.add(n1Linea2);
		numerico2.add(n1Linea3);
		// The decimal key of layout 3 takes its label from the configured separator and falls back
		// to a comma when the configuration cannot be read.
		try {
			n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
		} catch (VPosException e) {
			log.warn(e.getLocalizedMessage());
			n2Linea4[1][0] = ",";
		}
		numerico2.add(n2Linea4);
		numerico3.add("63");
		numerico3.add(n1Linea1);
		numerico3.add(n1Linea2);
		numerico3.add(n1Linea3);
		numerico3.add(n3Linea4);
		numerico4.add("63");
		numerico4.add(n1Linea1);
		numerico4.add(n1Linea2);
		numerico4.add(n1Linea3);
		numerico4.add(n1Linea5);
		alfabetico2.add("0");
		alfabetico2.add(abLinea1);
		alfabetico2.add(abLinea2);
		alfabetico2.add(abLinea3);
		alfabetico2.add(abLinea5);
	}

	private void mostrarTeclado(int tipo) {
		// Type numbers map to layouts: 1 is alphabetic with a space bar, 2 and 4 are numeric, 3 is
		// numeric with a decimal key, 5 is numeric with an ABC key and 6 is alphabetic with a 123
		// key. Any other number keeps the current grid.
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
		}
		end();
		// The caret goes to 0 after each rebuild; when the layout changed, indCambioTeclado makes
		// keyAction use the end of the text for the next key instead.
		campoDestino.setCaretPosition(0);
		pack();
	}

	private void setLineas() {
		componentes.add(jpTeclado, UtilFormas.setGridContraints("gridx=0,gridy=1,fill=10", GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
	}

	private void end() {
		// The old container is removed and a fresh one made; the reused input panel moves into it,
		// and the current jpTeclado takes the row below.
		getContentPane().remove(componentes);
		componentes = new JPanel(new GridBagLayout());
		componentes.setBackground(colorBackgroundPanel);
		componentes.add(getEntradaDatos(), UtilFormas.setGridContraints("gridx=0,gridy=0,fill=10", GridBagConstraints.CENTER, new Insets(5, 0, 5, 0)));
		setLineas();
		getContentPane().add(componentes);
		validate();
	}

	public class Reminder {
		/**
		 * One timer per Reminder; cancelling it before the delay stops the task from running.
		 */
		private final transient Timer timer = new Timer();

		public Reminder(int miliseconds) {
			timer.schedule(new RemindTask(), miliseconds);
		}

		class RemindTask extends TimerTask {
			@Override
			public void run() {
				// Runs on the timer's background thread, treats the timeout as a cancel, then ends
				// that thread.
				windowAction("cmd.cancel");
				timer.cancel(); // Terminate the timer thread
			}
		}
	}

	/**
	 * Holds the last VposUniversalException from a key press, or null if the latest press
	 * succeeded.
	 */
	public Exception getExcMenu() {
		return excMenu;
	}

	@Override
	public boolean isButtonFlag() {
		return buttonFlag;
	}

}
