/*
 * On-screen numeric keypad dialog that edits a copy of a formatted field's text in campoDestino
 * and writes it back to that field when Aceptar is pressed. getInstance keeps a single dialog in
 * the static instance and reuses it on later calls with a new title, source field and timers. The
 * constructor takes key rows from String specs set up in initTeclados, lays them out in
 * initComponents and end, and wires each button to keyPressedAction, which hands the key to
 * keyAction to edit the text. Aceptar and Cancelar also go through windowAction, which sets
 * buttonFlag and hides the dialog. A Reminder timeout can close it with cmd.cancel.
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
import java.text.ParseException;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.formas.AbstractDialogoBase;
import ve.com.megasoft.origenDestino.util.TimerInactividadOrigenDestino;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class TecladoMoneda extends AbstractDialogoBase {

	private static final long serialVersionUID = 5685067944960708955L;

	private static final Logger log = LogManager.getLogger(TecladoMoneda.class);

	/**
	 * Null Exception that keyPressedAction uses to clear excMenu before each key.
	 */
	protected static final java.lang.Exception NULLEXC = null;

	/**
	 * Single dialog shared by getInstance; the constructor also stores itself here.
	 */
	private static TecladoMoneda instance;
	
	/** Temporizador de cierre automatico del dialogo actual */
	private transient Reminder reminder;
	
	/*
	 * campos
	 */
	protected transient JFrame parent;
	protected transient ConfiguracionVU configuracion;
	protected transient JFormattedTextField campoOrigen;
	protected transient JFormattedTextField campoDestino;
	protected transient int size;
	protected boolean modal;
	protected transient Exception excMenu;
	protected java.lang.String nombreRecurso;
	/**
	 * Filled with each key label in initComponents; keyPressedAction only forwards labels found
	 * here.
	 */
	protected transient Map<String, String> transMap = new HashMap<String, String>();
	protected transient JPanel componentes = new JPanel();
	protected transient Vector botones = new Vector();
	protected transient JPanel jpEntradaDatos;
	protected JPanel[] jpLinea = new JPanel[4];
	protected transient JPanel jpTeclado = new JPanel();
	protected transient String literalCampo;
	protected JLabel jlEtiqueta;

	/**
	 * Keypad layouts: element 0 is the ipadx padding as a String and elements 1 to 4 are rows.
	 * Each key is {label, gridwidth, double-width flag, ...}: a 4-element key shows the backspace
	 * icon, and a 5-element key spans two rows.
	 */
	protected transient Vector<Object> numerico1 = new Vector<Object>();
	protected transient Vector<Object> numerico2 = new Vector<Object>();
	protected transient Vector<Object> numerico3 = new Vector<Object>();
	protected transient Vector<Object> numerico4 = new Vector<Object>();

	protected transient String[][] abLinea4 = { { "space", "8", "1" },
			{ "Aceptar", "2", "1" } };
	protected transient String[][] abLinea5 = { { "123", "8", "1" },
			{ "Aceptar", "2", "1" } };

	protected transient String[][] n1Linea1 = { { "7", "1", "0" },
			{ "8", "1", "0" }, { "9", "1", "0" },
			{ "Backspace", "1", "0", "backspace.gif" } };


	protected transient String[][] n1Linea2 = { { "4", "1", "0" },
			{ "5", "1", "0" }, { "6", "1", "0" }, { "Cancelar", "1", "0" } };

	/**
	 * The 5-element Aceptar key gets gridheight 2, so it fills column 3 of rows 3 and 4, and the
	 * fourth row needs keys in only columns 0 to 2.
	 */
	protected transient String[][] n1Linea3 = { { "1", "1", "0" },
			{ "2", "1", "0" }, { "3", "1", "0" }, { "Aceptar", "1", "0", "", "2" } };


	protected transient String[][] n1Linea4 = { { "", "1", "0" },
			{ "0", "1", "0" }, { "Backspace", "1", "0", "backspace.gif" } };


	/**
	 * Fourth row of the amount keypad: 0 spans columns 0-1 and is drawn double width. The second
	 * label is overwritten in initTeclados with the configured decimal separator.
	 */
	protected transient String[][] n2Linea4 = { { "0", "2", "1" },
			{ ",", "1", "0" } };

	protected transient String[][] n3Linea4 = { { "0", "3", "1" } };





	/**
	 * Counts Backspaces on an empty entry in keyAction and is never reset, so only the first one
	 * (below maxClean 2) triggers the extra timer restart.
	 */
	private int contClean = 0;
    private int maxClean = 2;


    /**
     * Static look settings shared by every keypad, read when buttons and panels are built.
     */
    public static Color colorButtonsBackground = new Color(221, 221, 221);
	public static Color colorButtonsForeground = Color.BLACK;
	public static Color colorPanelBackground = new Color(215, 215, 215);
	public static Color colorBackgroundPanel = new Color(215, 215, 215);
	public static Font fontButtons = new Font("Dialog", Font.BOLD, 14);
	public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);
	public static Color titleColor = Color.BLACK;


    /**
     * Returns the shared keypad, creating it on first use. Later calls retarget the existing
     * dialog to the new campoOrigen and label instead of rebuilding the keys.
     */
    public static TecladoMoneda getInstance(JFrame parent,
			ConfiguracionVU configuracion,String literalCampo, JFormattedTextField campoOrigen) {
		isVisibleTeclado = true;
		literalCampo=Util.replace(literalCampo, ":", ""); 
		if (instance!=null) {
			instance.literalCampo=literalCampo;
			instance.getReloadTitle();
			
			instance.campoOrigen=campoOrigen;
			// Only a positive parsed amount prefills the entry; an amount of 0 or less starts it
			// blank.
			double monto=Conversion.formatMontoDouble(campoOrigen.getText().trim());
			if(monto>0){
				instance.campoDestino.setText(campoOrigen.getText().trim());
			}else{
				instance.campoDestino.setText("");
			}
			
			// The previous one-shot Reminder is cancelled before a new one is scheduled, so one
			// close timer runs per showing.
			if (instance.reminder != null) {
				instance.reminder.timer.cancel();
				instance.reminder = null;
			}
			if (instance.configuracion.getTimeoutDatos() > 0)
				instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
			// Registers this dialog with the shared inactivity timer and starts it again for the
			// new showing.
			TimerInactividadOrigenDestino.startTVM(instance);
			TimerInactividadOrigenDestino.initTVM();
			instance.pack();
			instance.setVisible(true);

			 
		} else {
			instance= new TecladoMoneda(parent, configuracion,
					literalCampo, campoOrigen);
		}
		
		return instance;
	}


	/**
	 * Builds and shows the dialog. campoOrigen and literalCampo must be set before mostrarTeclado,
	 * since getCampo copies the origin text and getEntradaDatos uses the label for the border.
	 */
	public TecladoMoneda(JFrame parent,
			ConfiguracionVU configuracion,String literalCampo, JFormattedTextField campoOrigen) {
		super(parent, configuracion);
		
		// The Reminder is scheduled as soon as the object exists, before the layout is built or
		// the dialog is shown.
		if( configuracion.getTimeoutDatos()>0)reminder = new Reminder(configuracion.getTimeoutDatos());
		literalCampo=Util.replace(literalCampo, ":", ""); 
		initTeclados();
		this.configuracion = configuracion;
		this.parent = parent;
		this.campoOrigen = campoOrigen;
		this.literalCampo = literalCampo;
		mostrarTeclado();
		// Stored before startTVM so that the inactivity timer gets the same dialog that
		// getInstance later reuses.
		instance = this;
		setLocation(parent.getLocation().x, parent.getLocation().y);
		
		setAlwaysOnTop(true);
		
		TimerInactividadOrigenDestino.startTVM(instance);
		TimerInactividadOrigenDestino.initTVM();
		setResizable(false);
		setVisible(true);
	
	}

	/**
	 * Deja lista la ventana para la siguiente peticion
	 *
	 */
	@Override
	public void windowAction(Object actionCommand) {
		java.lang.String cmd = null;
		// The inactivity timer is stopped for every command, whichever branch follows.
		TimerInactividadOrigenDestino.cancelTVM();
		boolean closeWindow=false;
		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else {
				cmd = actionCommand.toString();
			}
		}

		// cmd.cancel comes from the Reminder, cmd.hide from Cancelar and the close box, and
		// cmd.process from Aceptar. cmd.ok and cmd.process take buttonFlag from actionOK; the
		// others set it false.
		if (cmd.equals("cmd.cancel")) {
			closeWindow=true;
			buttonFlag = false;
			setVisible(false);
		} else if (cmd.equals("cmd.ok")) {
			closeWindow=actionOK();
			buttonFlag = closeWindow;
		} else if (cmd.equals("cmd.hide")) {
			buttonFlag = false;
			setVisible(false);
		} else if (cmd.equals("cmd.process")) {
			buttonFlag = actionOK();
			setVisible(false);
		}
		// Cleared whichever command arrived.
		isVisibleTeclado = false;
	}

	/**
	 * Builds jpTeclado from a layout Vector (see numerico1). Each key becomes an AppJButton stored
	 * in botones at an index that keeps counting across all rows.
	 */
	private void initComponents(Vector teclado) {
	
		java.lang.String tecla = null;

		int indice = 0;

			{
				setTitle(configuracion.getTitulo());
				addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						windowAction("cmd.hide");
					}
				});
			}
			Border edge = BorderFactory.createRaisedBevelBorder();
			
			{
				jpTeclado = new JPanel(new GridBagLayout());
				// Element 0, for example "63", becomes the ipadx of every key.
				int ancho = Integer.parseInt((String) teclado.get(0));
				for (int i = 0; i < 4; i++) {
					String[][] linea = (String[][]) teclado.get(i + 1);
					int cantProd = linea.length;
					int longitud;

					// posX advances by each key's gridwidth so keys sit side by side; in n2Linea4,
					// 0 takes columns 0-1 and the separator takes column 2.
					for (int index = 0, posX = 0; index < cantProd; index++, indice++) {
						tecla = linea[index][0];
						transMap.put(tecla, tecla);
						longitud = Integer.parseInt(linea[index][1]);
						
						AppJButton iconButton = new AppJButton();

						if (configuracion.isBordeTeclado()) 
							iconButton.setBorder(edge);

						// tamano del boton segun el modo de pantalla
						Dimension dAux = null;
						
						if (ConfiguracionVU.isModoAmpliado()) {
							dAux = new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight);
						} else {
							// Outside enlarged mode, a key whose flag is "1" is 100x50 and any
							// other key is 50x50; the nested test yields 2 whenever the flag is
							// "1".
							dAux = new Dimension(50 * (linea[index][2].equals("1")?(linea[index][2].equals("1")?2:1):1), 50);
						}
						
						iconButton.setPreferredSize(dAux);

						// Length 4 marks the Backspace keys, which show the shared icon instead of
						// text, while their name still carries the label.
						if (linea[index].length == 4) {
							iconButton.setIcon(ConfiguracionVU.iBackspace);
						} else { 
							iconButton.setText(tecla); 
						}
						
						iconButton.setBackground(colorButtonsBackground); 
						iconButton.setFont(fontButtons);
						iconButton.setForeground(colorButtonsForeground);
						
						botones.add(indice, iconButton);
						jpTeclado.add(
								(AppJButton) botones.get(indice),
								UtilFormas.setGridContraints(
										new StringBuilder().append("gridx=").append(posX)
												.append(",gridy=").append(i)
												.append(",gridwidth=").append(longitud)
												.append(",gridheight=").append(
														linea[index].length == 5 ? "2" : "1")
												.append(",fill=").append(GridBagConstraints.BOTH)
												.append(",weightx=1.0,weighty=1.0,ipadx=")
												.append(ancho).append(",ipady=0").toString(),
										GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

						((AppJButton) botones.get(indice)).setName(tecla);
						((AppJButton) botones.get(indice))
								.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										try {
											// The button name is the key label set just above, so
											// one handler serves every key.
											java.lang.String tecla = ((AppJButton) e
													.getSource()).getName();
											keyPressedAction(tecla);
										} catch (VposUniversalException e1) {
											log.fatal("error", e1);
											// Kept for getExcMenu; runtime errors are only logged.
											excMenu = e1;
										} catch (RuntimeException e1) {
											log.fatal("error", e1);
										}
									}
								});

						// Aceptar gets a second listener that sends cmd.process to windowAction,
						// in addition to the key listener.
						if ("Aceptar".equals(tecla)) {
							((AppJButton) botones.get(indice))
									.setActionCommand("cmd.process");
							((AppJButton) botones.get(indice))
									.addActionListener(new ActionListener() {
										public void actionPerformed(ActionEvent e) {
											windowAction(e);
										}
									});

							((AppJButton) botones.get(indice))
									.setVerifyInputWhenFocusTarget(true);
						}

						// Cancelar likewise sends cmd.hide, which hides the dialog with buttonFlag
						// false and leaves campoOrigen unchanged.
						if ("Cancelar".equals(tecla)) {
							((AppJButton) botones.get(indice))
									.setActionCommand("cmd.hide");
							((AppJButton) botones.get(indice))
									.addActionListener(new ActionListener() {
										public void actionPerformed(ActionEvent e) {
											windowAction(e);
										}
									});
						}
						posX += longitud;
					}
				}
			}

			jpTeclado.setBackground(new Color(215, 215, 215));

	}

	/**
	 * Resets excMenu, then ignores any label that initComponents did not register in transMap.
	 */
	protected void keyPressedAction(java.lang.String keyChar) throws VposUniversalException {
		excMenu = NULLEXC;

		// busca el comando correspondiente a la tecla
		if (transMap.containsKey(String.valueOf(keyChar))) {
			keyAction(keyChar);
		}
	}

	/**
	 * Copies the trimmed entry back to the source field with no further check and always reports
	 * success.
	 */
	@Override
	protected  boolean actionOK() {
		// guarda lo que tenga el input en el correspondiente campo
				campoOrigen.setText(campoDestino.getText().trim());
				return true;
	}

	/**
	 * Built once and cached; later title changes go through getReloadTitle.
	 */
	private JPanel getEntradaDatos() {
		if (jpEntradaDatos != null)
			return jpEntradaDatos;
			
		else {
			jpEntradaDatos = new JPanel();
			jpEntradaDatos.setLayout(new GridBagLayout());
			jpEntradaDatos.setBackground(colorPanelBackground);
			TitledBorder titledBorder = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					" "+literalCampo+" ", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, Color.black);
			titledBorder.setTitleFont(fontTitle);
			titledBorder.setTitleColor(titleColor);
			jpEntradaDatos.setBorder(titledBorder);
			jpEntradaDatos
					.add(this.getCampo(), UtilFormas.setGridContraints(
							"gridx=0,gridy=1", GridBagConstraints.CENTER,
							new Insets(3, 5, 3, 5)));
			return jpEntradaDatos;
		}
	}

	/**
	 * Replaces the border so a reused dialog shows the new literalCampo; needs jpEntradaDatos
	 * already built by the constructor's call to end.
	 */
	private void getReloadTitle() {
	
			TitledBorder titledBorder = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					" "+literalCampo+" ", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, Color.black);
			titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
			jpEntradaDatos.setBorder(titledBorder);
			
	}

	/**
	 * Creates the entry field once, but copies the trimmed origin text into it on every call.
	 */
	private JFormattedTextField getCampo() {
		if (campoDestino == null) {
			campoDestino = new JFormattedTextField();
			campoDestino.setPreferredSize(new Dimension(430, 27));
			campoDestino.setToolTipText("Indique el valor del campo "
					+ literalCampo);
		}
		campoDestino.setText(campoOrigen.getText().trim());
		return campoDestino;
	}

	protected void keyAction(java.lang.String key) throws VposUniversalException {
		// Every key press restarts the inactivity timer first.
		TimerInactividadOrigenDestino.initTV();
		java.lang.String valorCampoDestino = "";
		campoDestino.requestFocusInWindow();

		int pos = campoDestino.getCaretPosition();

		valorCampoDestino = campoDestino.getText();

		// pos is replaced with the text length, so edits always happen at the end, wherever the
		// caret was: text "12" with key "5" becomes "125", with the caret at 3.
		pos = valorCampoDestino.length();
		
		// valida el contenido actual con el formato del campo origen
		if(pos>0 && !"Backspace".equals(key)){
			// The current text, before the key is added, must parse with campoOrigen's formatter.
			// On failure mensajeError is set and the key is dropped; Backspace and an empty entry
			// skip this check.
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
				// With pos at the end this drops the last character: "125" becomes "12", with the
				// caret at 2.
				valorCampoDestino=valorCampoDestino.substring(0, pos-1)+valorCampoDestino.substring(pos);
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos - 1);
			}else{
				contClean++;
				if (contClean < maxClean ) TimerInactividadOrigenDestino.initTV();
			}


		} // fin backspace
		else if ("space".equals(key)) {
			campoDestino.setText(valorCampoDestino + " ");
		} // fin space
		else if (!key.equals("Cancelar") && !key.equals("Aceptar")
				&& key.charAt(0) != ' ') {
			// Any label other than Cancelar, Aceptar or one starting with a space is inserted as
			// text, including the decimal separator key.
			java.lang.String textoTrasCursor = valorCampoDestino.substring(pos);
			valorCampoDestino = valorCampoDestino.substring(0, pos) + key + textoTrasCursor;
			campoDestino.setText(valorCampoDestino);
			campoDestino.setCaretPosition(pos + 1);

		}
	}

	/**
	 * Mouse variant of the button action listener that routes the clicked button's name through
	 * keyPressedAction.
	 */
	public class MyMouseListener extends MouseAdapter {

		public void mouseClicked(MouseEvent me) {
			try {
				java.lang.String tecla = ((AppJButton) me.getComponent()).getName();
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
	 * Each layout starts with the padding "63" followed by its rows; only numerico2 ends with the
	 * amount row that holds the decimal separator.
	 */
	private void initTeclados() {
		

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
			// Writes the configured decimal separator into the key label; if the configuration
			// cannot be read, a comma is used.
			n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
		} catch (VPosException e) {
			log.warn(e.getLocalizedMessage());
			n2Linea4[1][0]=",";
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

	}

	/**
	 * Only numerico2 is shown, giving the 7-8-9 / 4-5-6 / 1-2-3 / 0-separator pad. The caret is
	 * set only after end() has created the entry field.
	 */
	private void mostrarTeclado() {
			initComponents(numerico2);
		end();
		campoDestino.setCaretPosition(0);
		pack();
	}

	private void setLineas() {
		componentes.add(jpTeclado,UtilFormas.setGridContraints("gridx=0,gridy=1,fill=10", GridBagConstraints.CENTER,
				new Insets(0, 0, 0, 0)));

		
	}

	/**
	 * Removes any previous content panel and rebuilds it with the entry at row 0 and the keypad at
	 * row 1 (through setLineas), then revalidates.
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
	
	 /**
	  * One-shot close timer that sends cmd.cancel after the configured milliseconds. It runs on
	  * the java.util.Timer's own thread, not the Swing event thread.
	  */
	 public class Reminder {
        private final transient Timer timer = new Timer();

        public Reminder(int miliseconds) {
          timer.schedule(new RemindTask(), miliseconds);
        }

        class RemindTask extends TimerTask {
          public void run() {
        	windowAction("cmd.cancel");
            // Cancelling after the single run lets the Timer's thread end.
            timer.cancel();
           
          }
        }
      }
    


	/**
	 * Last VposUniversalException from key handling, or null once a later key has reset it.
	 */
	public Exception getExcMenu() {
		return excMenu;
	}
	
	/**
	 * True only after cmd.process or cmd.ok; Cancelar, the close box and the timeout leave it
	 * false.
	 */
	@Override
	public boolean isButtonFlag() {
		return buttonFlag;
	}

	
}
