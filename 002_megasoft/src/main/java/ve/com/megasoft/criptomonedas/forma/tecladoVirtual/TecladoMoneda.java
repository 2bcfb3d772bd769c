package ve.com.megasoft.criptomonedas.forma.tecladoVirtual;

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
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.criptomonedas.forma.AbstractDialogoBase;
import ve.com.megasoft.criptomonedas.util.TimerInactividadCriptomonedas;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Teclado virtual para ingresar montos.
 */
public class TecladoMoneda extends AbstractDialogoBase {

	private static final long serialVersionUID = 5685067944960708955L;

	/** LOGGER. */
	private static final Logger log = LogManager.getLogger(TecladoMoneda.class);

	/**
	 * A null constant used to clear excMenu.
	 */
	protected static final Exception NULLEXC = null;

	private static TecladoMoneda instance;

	/** Temporizador de cierre automatico del dialogo actual */
	private transient Reminder reminder;

	/** almacena la ventana padre */
	protected transient JFrame parent = null;

	protected transient ConfiguracionVU configuracion;

	/** Campo de origen del valor */
	protected transient JFormattedTextField campoOrigen;

	/** Campo donde se edita el valor */
	protected transient JFormattedTextField campoDestino;

	/**
	 * Ancho del teclado.
	 */
	protected transient int size;

	protected boolean modal;

	/** manejo del mensaje del menu */
	protected transient Exception excMenu;

	protected String nombreRecurso;

	/** Mapa translations. */
	protected Map<String, String> transMap = new HashMap<String, String>();

	/** Panel principal. */
	protected JPanel componentes = new JPanel();

	/** Objeto vector boton/string. */
	protected Vector botones = new Vector();

	/** Panel de entrada de datos. */
	protected JPanel jpEntradaDatos;

	/**
	 * Lineas del teclado.
	 */
	protected JPanel[] jpLinea = new JPanel[4];

	/**
	 * Panel teclado.
	 */
	protected JPanel jpTeclado = new JPanel();

	/**
	 * Etiqueta del campo de entrada.
	 */
	protected String literalCampo;

	/**
	 * Etiqueta del campo de entrada.
	 */
	protected JLabel jlEtiqueta;

	/**
	 * Teclado Numerico 1/2 sin decimales.
	 */
	protected Vector<Object> numerico1 = new Vector<Object>();

	/**
	 * Teclado Numerico 1/2 con decimales.
	 */
	protected Vector<Object> numerico2 = new Vector<Object>();

	/**
	 * Teclado Numerico 3 solo numeros.
	 */
	protected Vector<Object> numerico3 = new Vector<Object>();

	/**
	 * Teclado Numerico 4 filtro especial.
	 */
	protected transient Vector<Object> numerico4 = new Vector<Object>();

	/**
	 * Teclado en Linea 4.
	 */
	protected transient String[][] abLinea4 = { { "space", "8", "1" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "Aceptar", "2", "1" }, }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Teclado en Linea 5.
	 */
	protected transient String[][] abLinea5 = { { "123", "8", "1" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "Aceptar", "2", "1" }, }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Teclado numerico 1 en Linea 1.
	 */
	protected transient String[][] n1Linea1 = { { "7", "1", "0" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "8", "1", "0" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "9", "1", "0" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "Backspace", "1", "0", "backspace.gif" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Teclado numerico 1 en Linea 2.
	 */
	protected transient String[][] n1Linea2 = { { "4", "1", "0" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "5", "1", "0" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "6", "1", "0" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "Cancelar", "1", "0" } }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Teclado numerico 1 en Linea 3.
	 */
	protected transient String[][] n1Linea3 = { { "1", "1", "0" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "2", "1", "0" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "3", "1", "0" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "Aceptar", "1", "0", "", "2" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Teclado numerico 1 en Linea 4.
	 */
	protected transient String[][] n1Linea4 = { { "", "1", "0" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "0", "1", "0" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "Backspace", "1", "0", "backspace.gif" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Teclado numerico 2 en Linea 4.
	 */
	protected transient String[][] n2Linea4 = { { "0", "2", "1" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ ",", "1", "0" }, }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Teclado numerico 3 en Linea 4.
	 */
	protected transient String[][] n3Linea4 = { { "0", "3", "1" } }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Variable de control del contador de la tecla Clean, Backspace, Borrar.
	 */
	private int contClean = 0;

	/**
	 * Maximo de intentos para tecla Clean, Backspace, Borrar.
	 */
	private int maxClean = 2;

	public static Color colorButtonsBackground = new Color(221, 221, 221);
	public static Color colorButtonsForeground = Color.BLACK;
	public static Color colorPanelBackground = new Color(215, 215, 215);
	public static Color colorBackgroundPanel = new Color(215, 215, 215);
	public static Font fontButtons = new Font("Dialog", Font.BOLD, 14);
	public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);
	public static Color titleColor = Color.BLACK;

	/**
	 * Singleton.
	 * 
	 * @param parent
	 * @param configuracion
	 * @param literalCampo
	 * @param campoOrigen
	 * @return instance
	 */
	public static TecladoMoneda getInstance(JFrame parent, ConfiguracionVU configuracion, String literalCampo, JFormattedTextField campoOrigen) {
		// Cleared again at the end of windowAction.
		isVisibleTeclado = true;
		literalCampo = Util.replace(literalCampo, ":", "");
		// On reuse, only the title, source field and text are refreshed and the data timeout is
		// rearmed. The key layout built by the constructor stays.
		if (instance != null) {
			instance.literalCampo = literalCampo;
			instance.getReloadTitle();
			instance.campoOrigen = campoOrigen;
			// The text is carried over only when it converts to an amount above 0.0; zero or less
			// starts empty.
			double monto = Conversion.formatMontoDouble(campoOrigen.getText().trim());
			if (monto > 0.0) {
				instance.campoDestino.setText(campoOrigen.getText().trim());
			} else {
				instance.campoDestino.setText("");
			}
			if (instance.reminder != null) {
				instance.reminder.timer.cancel();
				instance.reminder = null;
			}
			if (instance.configuracion.getTimeoutDatos() > 0) {
				instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
			}
			// The timer is restarted every time the keyboard is shown again, in the same order as
			// the constructor.
			TimerInactividadCriptomonedas.startTVM(instance);
			TimerInactividadCriptomonedas.initTVM();
			instance.pack();
			instance.setVisible(true);
		} else {
			instance = new TecladoMoneda(parent, configuracion, literalCampo, campoOrigen);
		}
		return instance;
	}

	/**
	 * Constructor.
	 * 
	 * @param configuracion
	 */
	public TecladoMoneda(JFrame parent, ConfiguracionVU configuracion, String literalCampo, JFormattedTextField campoOrigen) {

		super(parent, configuracion);
		if (configuracion.getTimeoutDatos() > 0) {
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}
		// Colons are stripped on both paths, so the border title reads " label ".
		literalCampo = Util.replace(literalCampo, ":", "");

		// This must run before mostrarTeclado, which builds from numerico2.
		initTeclados();

		this.configuracion = configuracion;
		this.parent = parent;
		this.campoOrigen = campoOrigen;
		this.literalCampo = literalCampo;

		mostrarTeclado();
		// This is assigned after the UI is built, so a direct constructor call also becomes the
		// shared instance.
		instance = this;

		// Placed at the parent's top-left corner; parent must not be null here.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);

		// Inicia el temporizador de inactividad del teclado virtual.
		TimerInactividadCriptomonedas.startTVM(instance);
		TimerInactividadCriptomonedas.initTVM();

		setResizable(false);
		setVisible(true);

	}

	/**
	 * Funcion que responde a los eventos del menu.
	 * 
	 * @param actionCommand
	 */
	@Override
	public void windowAction(Object actionCommand) {
		// Cancelar el timer del teclado virtual
		TimerInactividadCriptomonedas.cancelTVM();
		boolean closeWindow = false;
		String cmd = null;

		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else {
				cmd = actionCommand.toString();
			}
		}

		// The command is matched by text. An unmatched command still cancels the timer and clears
		// isVisibleTeclado.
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
		isVisibleTeclado = false;

	}

	/**
	 * Inicializar todos los componentes de la interfaz gráfica de usuario.
	 */
	private void initComponents(Vector teclado) {
		String tecla = null;
		int indice = 0;

		setTitle(this.configuracion.getTitulo());
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent event) {
				windowAction("cmd.hide");
			}
		});

		Border edge = BorderFactory.createRaisedBevelBorder();
		jpTeclado = new JPanel(new GridBagLayout());
		// Element 0 of a layout vector is the ipadx added to every key. Elements 1-4 are the four
		// row arrays, so each vector needs at least five elements.
		int ancho = Integer.parseInt((String) teclado.get(0));

		for (int i = 0; i < 4; i++) // filas del teclado.
		{
			String[][] linea = (String[][]) teclado.get(i + 1);

			int cantProd = linea.length;

			int posX = 0;

			for (int index = 0; index < cantProd; index++) {
				tecla = linea[index][0];
				// Each label maps to itself. keyPressedAction ignores any label that is not in
				// this map.
				transMap.put(tecla, tecla);

				// The second column is the gridwidth, and posX advances by it, so widths in a row
				// add up to the next key's x.
				int longitud = Integer.parseInt(linea[index][1]);

				AppJButton iconButton = new AppJButton();

				if (this.configuracion.isBordeTeclado()) {
					iconButton.setBorder(edge);
				}

				Dimension dAux = null;
				if (ConfiguracionVU.isModoAmpliado()) {
					dAux = new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight);
				} else {
					// A third column of "1" gives a 100x50 button, otherwise 50x50. For example,
					// "0" in n2Linea4 is 100 wide and spans two grid columns.
					dAux = new Dimension(50 * (linea[index][2].equals("1") ? (linea[index][2].equals("1") ? 2 : 1) : 1), 50);
				}
				iconButton.setPreferredSize(dAux);

				// Four-element rows always show ConfiguracionVU.iBackspace; the icon name in the
				// fourth column is not read.
				if (linea[index].length == 4) {
					iconButton.setIcon(ConfiguracionVU.iBackspace);
				} else {
					iconButton.setText(tecla);
				}

				iconButton.setBackground(colorButtonsBackground);
				iconButton.setFont(fontButtons);
				iconButton.setForeground(colorButtonsForeground);

				botones.add(indice, iconButton);

				// A five-element row spans two grid rows. Aceptar in n1Linea3 sits at x=3 in rows
				// 2 and 3. That is why n2Linea4 ("0" at x=0-1, "," at x=2) leaves column 3 empty.
				jpTeclado.add((AppJButton) botones.get(indice),
						UtilFormas.setGridContraints("gridx=" + String.valueOf(posX) + ",gridy=" + String.valueOf(i) + ",gridwidth="
								+ String.valueOf(longitud) + ",gridheight=" + ((linea[index].length == 5) ? "2" : "1") + ",fill=" + GridBagConstraints.BOTH
								+ ",weightx=1.0,weighty=1.0,ipadx=" + ancho + ",ipady=0", GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

				((AppJButton) botones.get(indice)).setName(tecla);
				((AppJButton) botones.get(indice)).addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							String tecla = ((AppJButton) e.getSource()).getName();
							keyPressedAction(tecla);
						} catch (VposUniversalException e1) {
							log.fatal("error", e1); //$NON-NLS-1$
							excMenu = e1;
						} catch (RuntimeException e1) {
							log.fatal("error", e1); //$NON-NLS-1$
						}
					}
				});// end addActionListener

				// Aceptar hides the keyboard after copying the value through actionOK. Cancelar
				// and closing the window use cmd.hide, which hides without copying.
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
				posX += longitud;
			}
		}
		jpTeclado.setBackground(new Color(215, 215, 215));
	}

	protected void keyPressedAction(String keyChar) throws VposUniversalException {
		// Reset before each key so getExcMenu reports only the latest key's failure.
		excMenu = NULLEXC;
		if (transMap.containsKey(String.valueOf(keyChar))) {
			keyAction(keyChar);
		}
	}

	@Override
	protected boolean actionOK() {
		// The trimmed text is always copied back and true is returned, so cmd.process always
		// leaves buttonFlag true.
		campoOrigen.setText(this.campoDestino.getText().trim());
		return true;
	}

	private JPanel getEntradaDatos() {
		// Built once. Later calls return the same panel, and getReloadTitle relies on it existing.
		if (jpEntradaDatos != null) {
			return jpEntradaDatos;
		}

		jpEntradaDatos = new JPanel();
		jpEntradaDatos.setLayout(new GridBagLayout());
		jpEntradaDatos.setBackground(colorPanelBackground);

		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " " + literalCampo + " ",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
		titledBorder.setTitleFont(fontTitle);
		titledBorder.setTitleColor(titleColor);
		jpEntradaDatos.setBorder(titledBorder);

		jpEntradaDatos.add(getCampo(), UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(3, 5, 3, 5)));

		return jpEntradaDatos;
	}

	private void getReloadTitle() {
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " " + literalCampo + " ",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
		// Only the title text and font are replaced here.
		jpEntradaDatos.setBorder(titledBorder);
	}

	private JFormattedTextField getCampo() {
		if (campoDestino == null) {
			campoDestino = new JFormattedTextField();
			campoDestino.setPreferredSize(new Dimension(430, 27));
			campoDestino.setToolTipText("Indique el valor del campo " + literalCampo);
		}
		// The field is refilled from campoOrigen on every call, not only on creation.
		campoDestino.setText(campoOrigen.getText().trim());
		return campoDestino;
	}
	
	/** Acciones para cuando se presiona en el teclado virtual.
	 * 
	 * @param key
	 * @throws VposUniversalException
	 */
	protected void keyAction(String key) throws VposUniversalException {
		// Iniciar timer de visualización del teclado
		if(!"Cancelar".equals(key) && !"Aceptar".equals(key)){
			TimerInactividadCriptomonedas.initTVM();
		}
		int pos = 0;
		String valorCampoDestino = "";
		campoDestino.requestFocusInWindow();
		pos = campoDestino.getCaretPosition();
		valorCampoDestino = campoDestino.getText();
		// pos is replaced by the text length, so every insert and delete happens at the end of the
		// text.
		pos = valorCampoDestino.length();

		// The current text is checked with the source field's formatter before the key is applied.
		// If it fails to parse, the key is dropped and mensajeError is set. Empty text and Backspace
		// skip the check.
		if (pos > 0 && !"Backspace".equals(key)) {
			JFormattedTextField.AbstractFormatter formatter = campoOrigen.getFormatter();
			try {
				formatter.stringToValue(valorCampoDestino);
			} catch (ParseException pe) {
				mensajeError = "Formato incorrecto.";
				return;
			}
		}

		if ("Backspace".equals(key)) {
			if (pos > 0) {
				// With pos equal to the length, this drops the last character: "123" becomes "12"
				// and the caret goes to 2.
				valorCampoDestino = valorCampoDestino.substring(0, pos - 1) + valorCampoDestino.substring(pos);
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos - 1);
			} else {
				// Backspace on an empty field is only counted here, up to maxClean (2) timer
				// restarts.
				contClean++;
				if (contClean < maxClean) {
					TimerInactividadCriptomonedas.initTVM();
				}
			}
		} else {
			if ("space".equals(key)) {
				campoDestino.setText(valorCampoDestino + " ");
			} else {
				if (key.equals("Cancelar") || key.equals("Aceptar")) {
				} else {
					// Labels starting with a space insert nothing.
					if (key.charAt(0) == ' ') {
					} else {
						String textoTrasCursor = valorCampoDestino.substring(pos);
						// This appends at the end: "12" plus "3" gives "123" and the caret goes to
						// 3.
						valorCampoDestino = valorCampoDestino.substring(0, pos) + key + textoTrasCursor;
						campoDestino.setText(valorCampoDestino);
						campoDestino.setCaretPosition(pos + 1);
					}
				}
			}
		}

	}

	/**
	 * Listener de clic para las teclas del teclado virtual.
	 * 
	 */

	public class MyMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent me) {

			try {
				String tecla = ((AppJButton) me.getComponent()).getName();
				keyPressedAction(tecla);

			} catch (VposUniversalException e) {
				log.fatal("error", e); //$NON-NLS-1$
				excMenu = e;
			} catch (RuntimeException e) {
				log.fatal("error", e); //$NON-NLS-1$
			}
		}
	}

	private void initTeclados() {

		// Teclado entero positivo (1).
		numerico1.add("63"); //$NON-NLS-1$
		numerico1.add(n1Linea1);
		numerico1.add(n1Linea2);
		numerico1.add(n1Linea3);
		numerico1.add(n3Linea4);

		// Teclado decimal positivo (2), usado por defecto.
		numerico2.add("63"); //$NON-NLS-1$
		numerico2.add(n1Linea1);
		numerico2.add(n1Linea2);
		numerico2.add(n1Linea3);

		try {
			// The decimal key label comes from configuration. It falls back to "," if the
			// configuration throws.
			n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
		} catch (VPosException e) {
			log.warn(e.getLocalizedMessage()); //$NON-NLS-1$
			n2Linea4[1][0] = ","; //$NON-NLS-1$
		}

		numerico2.add(n2Linea4);

		// Teclado entero positivo (3).
		numerico3.add("63"); //$NON-NLS-1$
		numerico3.add(n1Linea1);
		numerico3.add(n1Linea2);
		numerico3.add(n1Linea3);
		numerico3.add(n3Linea4);

		// Teclado de filtros especiales (4).
		numerico4.add("63"); //$NON-NLS-1$
		numerico4.add(n1Linea1);
		numerico4.add(n1Linea2);
		numerico4.add(n1Linea3);
	}

	private void mostrarTeclado() {
		// Only the decimal layout numerico2 is displayed.
		initComponents(numerico2);

		end();

		// end() has already filled the field from campoOrigen; the caret is set to its start.
		campoDestino.setCaretPosition(0);
		campoDestino.setBackground(Color.WHITE);
		pack();
	}

	private void setLineas() {
		componentes.add(jpTeclado, UtilFormas.setGridContraints("gridx=0,gridy=1,fill=" + GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
	}

	private void end() {
		// The old panel is removed first, so calling end again replaces it instead of stacking
		// panels.
		this.getContentPane().remove(componentes);
		componentes = new JPanel(new GridBagLayout());
		componentes.setBackground(colorBackgroundPanel);
		componentes.add(getEntradaDatos(), UtilFormas.setGridContraints("gridx=0,gridy=0,fill=" + GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(5, 0, 5, 0)));

		setLineas();
		this.getContentPane().add(componentes);
		this.validate();
	}

	public Exception getExcMenu() {
		return excMenu;
	}

	@Override
	public boolean isButtonFlag() {
		return buttonFlag;
	}

}
