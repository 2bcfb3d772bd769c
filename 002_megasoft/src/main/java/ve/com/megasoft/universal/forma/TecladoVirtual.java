/*
 * Runs a reusable on-screen keyboard dialog that edits a copy of a form text field and writes it
 * back when the user accepts. Keyboard layouts are tables of key rows held in vectors.
 * mostrarTeclado turns the chosen layout into a grid of buttons beneath an input panel, and it
 * rebuilds the keys whenever the layout type changes. Every key button goes through
 * keyPressedAction and keyAction, which edit the copy at the caret or switch layouts, while
 * Aceptar and Cancelar also send window commands that copy back or only hide. One static instance
 * is kept and refreshed by getInstance, and key-handling errors are stored for getExcMenu.
 */
package ve.com.megasoft.universal.forma;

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

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;

/**
 * buttonFlag and isVisibleTeclado are inherited state that getInstance and windowAction set to
 * report whether the keyboard is open and whether its value was accepted.
 */
public class TecladoVirtual extends AbstractDialogoBase {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 4066797934080016318L;

	private static final Logger log = LogManager.getLogger(TecladoVirtual.class);

	/**
	 * Null constant assigned to excMenu at the start of each key press, so getExcMenu reports only
	 * a failure from the latest press.
	 */
	protected static final Exception NULLEXC = null;

	/**
	 * Single shared dialog, set by the constructor and reused by every later getInstance call.
	 */
	private static TecladoVirtual instance = null;
	protected transient JFrame parent;
	protected transient ConfiguracionVU configuracion;
	protected VPosInterna vpos;
	protected transient JFormattedTextField campoOrigen;
	protected transient JFormattedTextField campoDestino;
	protected transient MaskFormatter mascara;

	/**
	 * Set on a 123 or ABC layout switch; because mostrarTeclado moves the caret to 0, the next
	 * keystroke uses the end of the text as its position instead.
	 */
	private boolean indCambioTeclado = false;

	/**
	 * Guards the window-closing listener so that repeated initComponents calls for new layouts
	 * register it only once.
	 */
	private boolean indListenerVentana = false;

	protected boolean modal;
	protected transient Exception excMenu;
	protected String nombreRecurso;
	protected transient int tipoTeclado;
	/**
	 * Maps every key label built so far to itself, and keyPressedAction drops names not in it; it
	 * is never cleared, so labels from earlier layouts stay.
	 */
	protected transient Map<String, String> transMap = new HashMap<>();

	protected JPanel jContentPane = new JPanel();

	protected transient JPanel componentes = new JPanel();
	/**
	 * Raw vector of built buttons; initComponents inserts each one at a running index and reads it
	 * straight back to configure it.
	 */
	protected transient Vector botones = new Vector();
	protected transient JPanel jpEntradaDatos;
	protected JPanel[] jpLinea = new JPanel[4];
	protected transient JPanel jpTeclado = new JPanel();
	protected transient String literalCampo;
	protected JLabel jlEtiqueta;

	/**
	 * Each layout vector holds the ipadx padding as a string followed by exactly four row tables,
	 * because initComponents reads indexes 0 to 4.
	 */
	protected transient Vector<Object> alfabetico1 = new Vector<>();
	protected transient Vector<Object> alfabetico2 = new Vector<>();
	protected transient Vector<Object> numerico1 = new Vector<>();
	protected transient Vector<Object> numerico2 = new Vector<>();
	protected transient Vector<Object> numerico3 = new Vector<>();
	protected transient Vector<Object> numerico4 = new Vector<>();

	/**
	 * Each key is {label, gridwidth, width flag}, with optional extra entries: a four-entry key
	 * shows ConfiguracionVU.iBackspace instead of its label, and a five-entry key spans two grid
	 * rows.
	 */
	protected transient String[][] abLinea1 = {{"Q", "1", "0"},
										   {"W", "1", "0"},
										   {"E", "1", "0"},
										   {"R", "1", "0"},
										   {"T", "1", "0"},
										   {"Y", "1", "0"},
										   {"U", "1", "0"},
										   {"I", "1", "0"},
										   {"O", "1", "0"},
										   {"P", "1", "0"}};

	protected transient String[][] abLinea2 = {{"A", "1", "0"},
										   {"S", "1", "0"},
										   {"D", "1", "0"},
										   {"F", "1", "0"},
										   {"G", "1", "0"},
										   {"H", "1", "0"},
										   {"J", "1", "0"},
										   {"K", "1", "0"},
										   {"L", "1", "0"},
										   {"Backspace", "1", "0", "backspace.gif"}};

	/**
	 * The " " key is built as a button, but keyAction skips labels starting with a space, so it
	 * inserts nothing.
	 */
	protected transient String[][] abLinea3 = {{"Z", "1", "0"},
									   {"X", "1", "0"},
									   {"C", "1", "0"},
									   {"V", "1", "0"},
									   {"B", "1", "0"},
									   {"N", "1", "0"},
									   {"M", "1", "0"},
									   {" ", "1", "0"},
									   {"Cancelar", "2", "1"}};

	/**
	 * Bottom alphabetic row: space spans columns 0 to 7 and Aceptar spans columns 8 to 9, lining
	 * up with the ten-column rows above.
	 */
	protected transient String[][] abLinea4 = {{"space", "8", "1"},
									  {"Aceptar", "2", "1"}};

	/**
	 * Same as abLinea4, but the wide key switches to the numeric layout that carries an ABC key.
	 */
	protected transient String[][] abLinea5 = {{"123", "8", "1"},
									  {"Aceptar", "2", "1"}};

	protected transient String[][] n1Linea1 = {{"7", "1", "0"},
									   {"8", "1", "0"},
									   {"9", "1", "0"},
									   {"Backspace", "1", "0", "backspace.gif"}};

	protected transient String[][] n1Linea2 = {{"4", "1", "0"},
									   {"5", "1", "0"},
									   {"6", "1", "0"},
									   {"Cancelar", "1", "0"}};

	/**
	 * Aceptar has five entries, so it takes gridheight 2 and also fills column 3 of the fourth
	 * row; the fourth-row tables used with it stop before that column.
	 */
	protected transient String[][] n1Linea3 = {{"1", "1", "0"},
									   {"2", "1", "0"},
									   {"3", "1", "0"},
									   {"Aceptar", "1", "0", "", "2"}};

	protected transient String[][] n1Linea4 = {{"", "1", "0"},
									   {"0", "1", "0"},
									   {"Backspace", "1", "0", "backspace.gif"}};

	protected transient String[][] n1Linea5 = {{"ABC", "1", "0"},
									   {"0", "1", "0"}};

	/**
	 * initTeclados replaces the second key's label with the configured decimal separator, so ","
	 * here is only the fallback.
	 */
	protected transient String[][] n2Linea4 = {{"0", "2", "1"},
									   {",", "1", "0"}};

	/**
	 * Zero key three columns wide, filling row four up to the tall Aceptar key.
	 */
	protected transient String[][] n3Linea4 = {{"0", "3", "1"}};

	/**
	 * Counts Backspace presses made with the caret at 0; the inactivity timer restarts for them
	 * only while the count stays below maxClean, and nothing resets it.
	 */
	private int contClean = 0;
	private int maxClean = 2;
	/** Temporizador de cierre automatico del dialogo actual */
	private transient Reminder reminder;

	/**
	 * Shared by all instances; fontButtons takes its size from ConfiguracionVU when the class
	 * loads.
	 */
	public static Color colorButtonsBackground = new Color(0xDDDDDD);
	public static Color colorButtonsForeground = Color.BLACK;
	public static Color colorPanelBackground = new Color(0xD7D7D7);
	public static Color colorBackgroundPanel = new Color(215, 215, 215);
	public static Font fontButtons = new Font("Dialog", Font.BOLD, ConfiguracionVU.getFontTecladoVirtual());
	public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);
	public static Color titleColor = Color.BLACK;

	/**
	 * The title keeps literalCampo minus its last character, so "Monto:" gives "Monto". parent,
	 * modal and mascara matter only on the first call, and literalCampo needs at least one
	 * character or substring throws.
	 */
	public static TecladoVirtual getInstance(JFrame parent, boolean modal, ConfiguracionVU configuracion,
			String literalCampo, final int tipoTeclado, JFormattedTextField campoOrigen, MaskFormatter mascara){
		log.debug("TecladoVirtual: Entrada");
		isVisibleTeclado = true;
		// One dialog is reused. Later calls only refresh the title, source field and text, rearm
		// the data timeout, and rebuild the keys only when the keyboard type changes.
		if(instance != null) {
			instance.literalCampo = literalCampo.substring(0,literalCampo.length()-1);
			instance.getReloadTitle();
			instance.campoOrigen = campoOrigen;
			// Type 3 is the pad with the decimal key; the copy starts empty unless the parsed
			// amount is above zero, so a zero amount is not offered for editing.
			if(tipoTeclado==3) {
				double monto = Conversion.formatMontoDouble(campoOrigen.getText().trim());
				if(monto>0) {
					instance.campoDestino.setText(campoOrigen.getText().trim());
				}else{
					instance.campoDestino.setText("");
				}
			}else {
				instance.campoDestino.setText(campoOrigen.getText().trim());
			}
			if(tipoTeclado!=instance.tipoTeclado) {
				instance.tipoTeclado = tipoTeclado;
				instance.mostrarTeclado(instance.tipoTeclado);
				instance.end();
				instance.setResizable(false);
				TimerInactividadUniversal.startTV(instance);
				TimerInactividadUniversal.initTV();
			}else {
				TimerInactividadUniversal.startTV(instance);
				TimerInactividadUniversal.initTV();
				instance.pack();
			}
			// Any running data timeout is cancelled before a new one is armed, so each dialog has
			// at most one live Reminder; a timeout of 0 or less leaves none.
			if (instance.reminder != null) {
				instance.reminder.timer.cancel();
				instance.reminder = null;
			}
			if (instance.configuracion.getTimeoutDatos() > 0) {
				instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
			}
			log.debug("TecladoVirtual: Antes de mostrar (Ya existe obj)");
			instance.setVisible(true);
		}else {
			// First call: the constructor builds the dialog, registers it as instance and shows
			// it.
			instance = new TecladoVirtual(parent, modal, configuracion,literalCampo,tipoTeclado,campoOrigen,mascara);
		}
		return instance;
	}

	/**
	 * creates a new instance of a Dialog using a java.awt.Frame for the parent.
	 * @param parent The parent frame.
	 * @param modal Indicates if this is a modal dialog.
	 */
	public TecladoVirtual(JFrame parent, boolean modal,ConfiguracionVU configuracion,
			String	literalCampo,final int tipoTeclado, JFormattedTextField campoOrigen, MaskFormatter mascara) {

        // Order matters here: initTeclados fills the layout vectors, and configuracion and
        // campoOrigen are set, before mostrarTeclado reads them for the title and the initial
        // text.
        super(parent, modal,configuracion);
        if(configuracion.getTimeoutDatos()>0) { reminder = new Reminder(configuracion.getTimeoutDatos()); }
		this.literalCampo = literalCampo.substring(0,literalCampo.length()-1);
        initTeclados();
		this.configuracion = configuracion;
		this.parent = parent;
		this.tipoTeclado = tipoTeclado;
		this.campoOrigen = campoOrigen;
		this.mascara = mascara;
		this.mostrarTeclado(tipoTeclado);
		instance = this;
		TimerInactividadUniversal.startTV(instance);
		TimerInactividadUniversal.initTV();
		setResizable(false);
		setVisible(true);
	}

	/**
	 * Handles the dialog commands (cancel, ok, hide, process).
	 */
	@Override
	public void windowAction(Object actionCommand) {
	{
		// Every command first stops the inactivity timer and finally clears isVisibleTeclado; a
		// command matching no branch changes nothing else.
		TimerInactividadUniversal.cancelTV();
        boolean closeWindow = false;
        String cmd = null;

        if (actionCommand != null) {
            if (actionCommand instanceof ActionEvent) {
                cmd = ((ActionEvent)actionCommand).getActionCommand();
            } else {
                cmd = actionCommand.toString();
            }
        }

        // cmd.process copies the text back with actionOK and then hides, cmd.ok copies without
        // hiding, and cmd.hide and cmd.cancel hide without touching the source field; buttonFlag
        // records whether the value was accepted.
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
	}

	/**
	 * initializes the Components in the window
	 */
	private void initComponents(final Vector teclado) {
		// Builds a fresh GridBag key panel from a layout vector, where each key's gridx is the sum
		// of the gridwidths before it in its row. For example, in abLinea3 the keys Z to " " take
		// columns 0 to 7, so Cancelar lands at gridx 8.
		String tecla = null;
		int indice = 0;
		setTitle(configuracion.getTitulo());
		if (!indListenerVentana) {
			indListenerVentana = true;
        addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent event) {
				windowAction("cmd.hide");
			}
		});
		}
		Border edge = BorderFactory.createRaisedBevelBorder();
		jpTeclado = new JPanel(new GridBagLayout());
		// This is the horizontal internal padding given to every button: 0 for the alphabetic
		// layouts and 63 for the numeric ones.
		int ancho = Integer.parseInt((String)teclado.get(0));
		for (int i=0; i<4; i++) {
			String linea[][]= (String[][])teclado.get(i+1);
			int cantProd = linea.length;
			int posX = 0;
			for (int index=0; index<cantProd; index++) {
				tecla = linea[index][0];
				// Registers the label so that keyPressedAction accepts this button's name.
				transMap.put(tecla, tecla);
				int longitud = Integer.parseInt(linea[index][1]);
				AppJButton iconButton = new AppJButton();
				if (configuracion.isBordeTeclado()) { iconButton.setBorder(edge); }
				Dimension dimensionBoton = null;
				if(ConfiguracionVU.isModoAmpliado()) {
					dimensionBoton = new Dimension(ThemeMetal.jBottonWidth,
										 ThemeMetal.jBottonHeight);
				}else {
					// Both nested tests check the same entry, so in this mode the width is 100
					// when the flag is "1" and 50 otherwise, and the height is 50.
					dimensionBoton = new Dimension(50*((linea[index][2].equals("1")?(linea[index][2].equals("1")?2:1):1)), 50);
				}
				iconButton.setPreferredSize(dimensionBoton);

				if (linea[index].length==4){
					iconButton.setIcon(ConfiguracionVU.iBackspace);
				}
				else
				{
					iconButton.setText(tecla);
				}
				iconButton.setBackground(colorButtonsBackground);
				iconButton.setFont(fontButtons);
				iconButton.setForeground(colorButtonsForeground);
				botones.add(indice, iconButton);
				jpTeclado.add(	(AppJButton)botones.get(indice),
								UtilFormas.setGridContraints("gridx=" + posX + ",gridy=" + i +
								",gridwidth=" + longitud + ",gridheight=" + (linea[index].length ==5?"2":"1") +
								",fill=" + GridBagConstraints.BOTH +
								",weightx=1.0,weighty=1.0,ipadx=" + ancho + ",ipady=0" , GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
				((AppJButton)botones.get(indice)).setName(tecla);
				((AppJButton)botones.get(indice)).addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						try
						{
							// The button's name is its label, so keyAction gets the table string;
							// a VposUniversalException is kept for getExcMenu, and other runtime
							// errors are only logged.
							String tecla = ((AppJButton)e.getSource()).getName();
							keyPressedAction(tecla);
						}
						catch(VposUniversalException e1)
						{
							log.fatal("error", e1);
							excMenu = e1;
						} catch (RuntimeException e1) {
							log.fatal("error", e1);
						}
					}
				});
				// Evento del boton aceptar
				if("Aceptar".equals(tecla))
				{
					((AppJButton)botones.get(indice)).setActionCommand("cmd.process");
					((AppJButton)botones.get(indice)).addActionListener(new ActionListener() {
						// keyAction does nothing for Aceptar, so this second listener, sending
						// cmd.process, is what copies the value back and hides the dialog.
						@Override
						public void actionPerformed(ActionEvent event) {
							windowAction(event);
						}
					});
					((AppJButton)botones.get(indice)).setVerifyInputWhenFocusTarget(true);
				}
				// Fin evento del boton aceptar

				// Evento del boton cancelar
				if("Cancelar".equals(tecla))
				{
					((AppJButton)botones.get(indice)).setActionCommand("cmd.hide");
					((AppJButton)botones.get(indice)).addActionListener(new ActionListener() {
						// Likewise for Cancelar: cmd.hide closes the dialog and leaves the source
						// field as it was.
						@Override
						public void actionPerformed(ActionEvent event) {
							windowAction(event);
						}
					});
				}
				// Fin evento del boton cancelar
				indice++;
				// Advances by the key's gridwidth so that the next key starts right after it.
				posX += longitud;
			}
		}
		jpTeclado.setBackground(new Color(0xD7D7D7));
	}

	/**
	 * Processes the key with the given name if it belongs to the current keyboard.
	 * @param keyChar Name of the key pressed.
	 */
	protected void keyPressedAction(String keyChar)
    	throws VposUniversalException {
		excMenu = NULLEXC;
		// Only names of keys already built reach keyAction; any other name is dropped silently.
		if (transMap.containsKey(String.valueOf(keyChar))) {
			keyAction(keyChar);
        }
    }

	@Override
	protected boolean actionOK() {
		//Aqui envio el valor del campo de entrada al campo de origen
		campoOrigen.setText(campoDestino.getText().trim());
		// Copies the trimmed edited text into the source field and always reports success, so
		// cmd.ok and cmd.process both count as accepted.
		return true;
	}

	/**
	 * Prepare the panel containing the input field.
	 * @return Panel containing the input field.
	 */
	private JPanel getEntradaDatos() {
		// Built once and cached, so later layouts reuse the same panel and field, and title
		// changes go through getReloadTitle.
		if (jpEntradaDatos != null) {
			return jpEntradaDatos;
        }
        jpEntradaDatos = new JPanel();
        jpEntradaDatos.setLayout(new GridBagLayout());
        jpEntradaDatos.setBackground(colorPanelBackground);
        TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
										" " + literalCampo + " ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
										null, Color.BLACK);
		titledBorder.setTitleFont(fontTitle);
		titledBorder.setTitleColor(titleColor);
        jpEntradaDatos.setBorder(titledBorder);
        	jpEntradaDatos.add(getCampo(), UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(03, 05, 03, 05)));
        return jpEntradaDatos;
    }

	/**
	 * Replaces only the border so the cached input panel shows the new literalCampo;
	 * jpEntradaDatos already exists after the constructor's first mostrarTeclado.
	 */
	private void getReloadTitle() {
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
										" " + literalCampo + " ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
										null, Color.BLACK);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
		jpEntradaDatos.setBorder(titledBorder);
	}

	/**
	 * Creates the input field if needed and loads it with the value of the source field.
	 * @return The input field.
	 */
	private JFormattedTextField getCampo(){
		// Creates the field once. Its text is loaded from campoOrigen here, but because
		// getEntradaDatos caches its panel this runs only on the first build, and getInstance
		// reloads the text on reuse.
		if(campoDestino ==null){
			campoDestino = new JFormattedTextField();
			campoDestino.setPreferredSize(new Dimension(430, 27));
			campoDestino.setToolTipText("Indique el valor del campo " + literalCampo);
		}
		campoDestino.setText(campoOrigen.getText().trim());
		return campoDestino;
	}

	protected void keyAction(String key) throws VposUniversalException
    {
		// Each key press restarts the inactivity timer before editing.
		TimerInactividadUniversal.initTV();
		String valorCampoDestino = "";
		campoDestino.requestFocusInWindow();
		int pos = campoDestino.getCaretPosition();
		valorCampoDestino = campoDestino.getText();
		if(indCambioTeclado) {
			pos = valorCampoDestino.length();
			indCambioTeclado = false;
		}
		if("Backspace".equals(key)){
			if(pos > 0) {
				// Deletes the character before the caret: "1234" with the caret at 2 becomes "134"
				// with the caret at 1.
				valorCampoDestino = valorCampoDestino.substring(0,pos-1)+valorCampoDestino.substring(pos);
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos-1);
			}else {
				contClean++;
				if(contClean<maxClean) {
					TimerInactividadUniversal.initTV();
				}
			}
		}else if("space".equals(key)) {
			// space appends at the end of the text, not at the caret, and leaves the caret where
			// it is.
			campoDestino.setText(valorCampoDestino+" ");
		}else if("123".equals(key)) {
			// Layouts 5 and 6 swap with each other: 123 from 6 gives 5, and ABC from 5 gives 6;
			// from any other type they fall back to 2 and 1.
			if(tipoTeclado == 6) {
				tipoTeclado = 5;
			}else {
				tipoTeclado = 2;
			}
			indCambioTeclado = true;
			mostrarTeclado(tipoTeclado);
		}else if("ABC".equals(key)) {
			if(tipoTeclado == 5) {
				tipoTeclado = 6;
			}else {
				tipoTeclado = 1;
			}
			indCambioTeclado = true;
			mostrarTeclado(tipoTeclado);
		}else if(key.equals("Cancelar")) {
		}else if(key.equals("Aceptar")) {
		}else {
			// Inserts the label at the caret: "AB" with the caret at 1 and key "X" gives "AXB"
			// with the caret at 2.
			if(key.charAt(0)!=' ') {
				String restoTexto = valorCampoDestino.substring(pos);
				valorCampoDestino = valorCampoDestino.substring(0,pos)+key+restoTexto;
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos+1);
			}
		}
	}


	/**
	 * Sends a click on a key button to keyPressedAction by the button's name, storing a
	 * VposUniversalException for getExcMenu as the action listeners do.
	 */
	public class MyMouseListener extends MouseAdapter{
		@Override
		public void mouseClicked(MouseEvent me){
			try{
				String tecla = ((AppJButton)me.getComponent()).getName();
				keyPressedAction(tecla);
			}catch(VposUniversalException e) {
				log.fatal("error", e);
				excMenu = e;
			} catch (RuntimeException e) {
				log.fatal("error", e);
			}
		}
	}

	/**
	 * Layouts share the same row arrays; numerico1 and numerico3 hold identical rows, and this
	 * must run before mostrarTeclado.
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
		try {
			// The decimal separator comes from ConfiguracionVP; on VPosException a warning is
			// logged and the comma is kept.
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

	/**
	 * Types 1 to 6 pick alfabetico1, numerico1, numerico2, numerico3, numerico4 and alfabetico2;
	 * any other type builds nothing, and end() re-adds the previous key panel. The caret then goes
	 * to 0.
	 */
	private void mostrarTeclado(int tipo) {
		switch(tipo) {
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
		campoDestino.setCaretPosition(0);
		pack();
	}

	/**
	 * Places the current key panel under the input panel, in row 1 of componentes.
	 */
	private void setLineas(){
		componentes.add(jpTeclado, UtilFormas.setGridContraints("gridx=0,gridy=1,fill=10", GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
	}

    /**
     * Swaps in a new container each time so old key buttons leave the dialog, moves the cached
     * input panel into row 0, then validates the content pane.
     */
    private void end() {
    	getContentPane().remove(componentes);
    	componentes = new JPanel(new GridBagLayout());
        componentes.setBackground(colorBackgroundPanel);
    	componentes.add(getEntradaDatos(), UtilFormas.setGridContraints("gridx=0,gridy=0,fill=10", GridBagConstraints.CENTER, new Insets(5, 0, 5, 0)));
    	setLineas();
    	getContentPane().add(componentes);
        validate();
    }
	@Override
	public Exception getExcMenu() {
		return excMenu;
	}

	}
