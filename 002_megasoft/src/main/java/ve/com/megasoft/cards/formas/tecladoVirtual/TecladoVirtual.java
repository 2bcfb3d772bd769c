/*
 * Shows a reusable on-screen keyboard dialog that edits a copy of a formatted text field's value
 * and writes it back on acceptance. getInstance builds one dialog and, on later calls, rebinds it
 * to a new source field, label and mask, rebuilding the keys only when the keyboard type changes.
 * mostrarTeclado picks a layout vector, initComponents turns its rows into grid buttons, and end()
 * reassembles the entry field above the keys. Each button press goes through keyPressedAction to
 * keyAction, which edits campoDestino at the caret and caps its length at the mask size. Aceptar
 * and Cancelar also reach windowAction, which sets buttonFlag, hides the dialog and, for Aceptar,
 * copies the text into campoOrigen through actionOK.
 */
package ve.com.megasoft.cards.formas.tecladoVirtual;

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

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.formas.AbstractDialogoBase;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

@SuppressWarnings("unchecked")
public class TecladoVirtual extends AbstractDialogoBase {

	private static final long serialVersionUID = -2003859637733157477L;

  private static final Logger log = LogManager.getLogger(TecladoVirtual.class);

	/**
	 * Null value assigned to excMenu at the start of every key press, so getExcMenu only reports
	 * an error raised by the latest key.
	 */
	protected static final Exception NULLEXC = null;
	
	/**
	 * The single shared dialog; the constructor stores itself here and getInstance reuses it on
	 * every later call.
	 */
	private static TecladoVirtual instance;

	protected transient JFrame parent;
	
	protected transient ConfiguracionVU configuracion;
	
	protected transient JFormattedTextField campoOrigen;
	
	protected transient JFormattedTextField campoDestino;
	
	protected transient MaskFormatter mascara;
	
	/**
	 * Length of the mask's pattern; keyAction refuses new characters once the field text reaches
	 * this length.
	 */
	protected transient int size;
	
	/**
	 * Set when 123 or ABC switches the layout; the next key press then works at the end of the
	 * text instead of at the caret that mostrarTeclado reset to 0.
	 */
	private boolean indCambioTeclado = false;
	
	/**
	 * initComponents runs on every layout change, so this keeps the window-closing listener from
	 * being added more than once.
	 */
	private boolean listenerVentanaAgregado = false;
	
	protected boolean modal;
	
	/**
	 * Last VposUniversalException caught in a button handler, read by callers through getExcMenu.
	 */
	protected transient Exception excMenu;
	
	protected String nombreRecurso;
	
	/**
	 * Layout code used by mostrarTeclado: 1 and 6 are alphabetic, 2 to 5 numeric, 3 being the one
	 * with a decimal separator key.
	 */
	protected transient int tipoTeclado;
	
	//El transMap se usa para validar cuales son las teclas disponibles.
	protected transient Map<String, String> transMap = new HashMap<>();
	
	/**
	 * Outer panel rebuilt by end() each time the layout changes; it holds the entry panel at row 0
	 * and jpTeclado at row 1.
	 */
	protected transient JPanel componentes = new JPanel();
	/**
	 * Buttons of the layout currently shown, cleared and refilled by initComponents.
	 */
	protected transient Vector botones = new Vector();
	
	protected transient JPanel jpEntradaDatos;
	protected JPanel jpLinea[] = new JPanel[4];
	protected transient JPanel jpTeclado = new JPanel();
	
	protected transient String literalCampo;
	protected JLabel jlEtiqueta;
	
	/**
	 * Each layout vector holds the ipadx value as a string at index 0 and four row arrays at
	 * indices 1 to 4, all added once by initTeclados.
	 */
	protected transient Vector<Object> alfabetico1 = new Vector<>();		// teclado alfabetico con barra espaciadora.
	protected transient Vector<Object> alfabetico2 = new Vector<>();		// teclado alfabetico que permite cambiar a 123.
	protected transient Vector<Object> numerico1 = new Vector<>();		// teclado numerico 1.
	protected transient Vector<Object> numerico2 = new Vector<>();		// teclado numerico 2, con separador decimal.
	protected transient Vector<Object> numerico3 = new Vector<>();		// teclado numerico 3, sin separador decimal.
	protected transient Vector<Object> numerico4 = new Vector<>();		// teclado numerico 4, que permite cambiar a ABC.
	
	//Teclas: {texto, ancho en celdas, doble ancho del boton [, icono]}.
		protected transient String[][] abLinea1  = {{"Q", "1", "0"}, {"W", "1", "0"}, {"E", "1", "0"},
			                      {"R", "1", "0"}, {"T", "1", "0"}, {"Y", "1", "0"},
			                      {"U", "1", "0"}, {"I", "1", "0"}, {"O", "1", "0"},
		                          {"P", "1", "0"}};

		/**
		 * A fourth element makes the button show the backspace icon instead of text; a fifth
		 * element makes it span two grid rows.
		 */
		protected transient String[][] abLinea2  = {{"A", "1", "0"}, {"S", "1", "0"}, {"D", "1", "0"},
     							  {"F", "1", "0"}, {"G", "1", "0"}, {"H", "1", "0"},
			                      {"J", "1", "0"}, {"K", "1", "0"}, {"L", "1", "0"},
			                      {"Backspace", "1", "0", "backspace.gif"}};

		/**
		 * The " " key is registered but keyAction ignores any key starting with a space; Cancelar
		 * spans two cells and gets a double-width button.
		 */
		protected transient String[][] abLinea3  = {{"Z", "1", "0"}, {"X", "1", "0"}, {"C", "1", "0"}, 
      							  {"V", "1", "0"}, {"B", "1", "0"}, {"N", "1", "0"},
      							  {"M", "1", "0"}, {" ", "1", "0"}, {"Cancelar", "2", "1"}};

		/**
		 * The "space" key spans eight cells and, when pressed, appends a blank to the end of the
		 * text.
		 */
		protected transient String[][] abLinea4  = {{"space", "8","1"},{"Aceptar", "2", "1"}};

		/**
		 * The "123" key replaces the space bar in the alphabetic layout that can switch to digits.
		 */
		protected transient String[][] abLinea5  = {{"123", "8", "1"}, {"Aceptar", "2", "1"}};
		
	//Configuracion por defecto para el teclado numerico
		protected transient String[][] n1Linea1  = {{"7", "1", "0"}, {"8", "1", "0"}, {"9", "1", "0"},
			                    	  {"Backspace", "1", "0", "backspace.gif"}};

		protected transient String[][] n1Linea2  = {{"4", "1", "0"}, {"5", "1", "0"}, {"6", "1", "0"},
  		                          {"Cancelar", "1", "0"}};

		/**
		 * Aceptar has five elements, so it spans this row and the one below, filling the fourth
		 * column of the last row.
		 */
		protected transient String[][] n1Linea3  = {{"1", "1","0"}, {"2", "1","0"}, {"3", "1","0"},
			                      {"Aceptar", "1", "0", "", "2"}};
		
		protected transient String[][] n1Linea4  = {{"", "1", "0"}, {"0", "1", "0"},
			                      {"Backspace", "1", "0", "backspace.gif"}};
		
		/**
		 * Last row of the numeric layout that can switch back to letters through the ABC key.
		 */
		protected transient String[][] n1Linea5  = {{"ABC", "1", "0"}, {"0", "1", "0"}};
		
	//Configuracion por defecto para el teclado numerico con separador decimal
		protected transient String[][] n2Linea4  = {{"0", "2", "1"}, {",", "1", "0"}};
		
	//Configuracion por defecto para el teclado numerico sin separador decimal
		protected transient String[][] n3Linea4  = {{"0", "3", "1"}};

	//Para controlar el menu de Teclados
	private int contClean = 0;
	/**
	 * A Backspace with the caret at 0 increments contClean; the timer is reset in that branch only
	 * while the count stays below this limit, so with 2 only the first such press does it.
	 */
	private int maxClean = 2;
	/** Temporizador de cierre automatico del dialogo actual */
	private transient Reminder reminder;
	
	/**
	 * Public static styling applied when buttons and panels are built, so a change takes effect on
	 * the next layout rebuild and for every dialog.
	 */
	public static Color colorButtonsBackground = new Color(221,221,221);
	
	public static Color colorButtonsForeground = Color.BLACK;
	
	/**
	 * Used for the entry-field panel, while colorBackgroundPanel below colours the outer panel.
	 */
	public static Color colorPanelBackground = new Color(215, 215, 215);
	
	public static Color colorBackgroundPanel = new Color(215, 215, 215);
	
	public static Font fontButtons = new Font("Dialog", Font.BOLD, 14);
	
	public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);
	
	public static Color titleColor = Color.BLACK;

	public static TecladoVirtual getInstance(JFrame parent, ConfiguracionVU configuracion, String literalCampo, int tipoTeclado, JFormattedTextField campoOrigen, MaskFormatter mascara) {
	  
		// Raised on every call and lowered again by windowAction whatever command closes or hides
		// the dialog.
		isVisibleTeclado = true;
		literalCampo = Util.replace(literalCampo, ":", "");
		// The first call constructs and shows the dialog; later calls rebind the existing one to
		// the new field, label and mask.
		if(instance != null)
		{
			instance.literalCampo = literalCampo;
			//Actualizar el Titulo:
			instance.getReloadTitle();
			instance.campoOrigen = campoOrigen;
			instance.mascara		= mascara;
			// mascara must be non-null here, as in the constructor, since its pattern length
			// becomes the input limit.
			instance.size 		    = mascara.getMask().length();
			
			// For type 3 an origin amount of zero or less leaves the field empty, so the user does
			// not type after an existing zero value.
			if (tipoTeclado == 3 )
			{
				double monto = Conversion.formatMontoDouble(campoOrigen.getText().trim());
				if (monto > 0.00) {
					instance.campoDestino.setText(campoOrigen.getText().trim());
				} else {
					instance.campoDestino.setText("");
				}
			}
			else
			{
				instance.campoDestino.setText(campoOrigen.getText().trim());
			}
			
			// Keys are rebuilt only when the requested type differs; for the same type the current
			// buttons are kept and the dialog is just packed.
			if(tipoTeclado != instance.tipoTeclado)
			{
				instance.tipoTeclado = tipoTeclado;
				instance.mostrarTeclado(tipoTeclado);
				instance.end();
				instance.setResizable(false);
				TimerInactividadCards.startTV(instance);
				TimerInactividadCards.initTV();
			}
			else
			{
				TimerInactividadCards.startTV(instance);
  			TimerInactividadCards.initTV();
				instance.pack();
			}
			// Stops the previous showing's close timer before a new one is created, so only one
			// runs at a time.
			if (instance.reminder != null) {
				instance.reminder.timer.cancel();
				instance.reminder = null;
			}
			// A timeout of zero or less means no automatic close timer for this showing.
			if (instance.configuracion.getTimeoutDatos() > 0) {
				instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
			}
			instance.setVisible(true);
		}
		else
		{
			// The constructor itself shows the dialog and stores it in instance.
			instance = new TecladoVirtual(parent, configuracion, literalCampo, tipoTeclado, campoOrigen, mascara);
		}
		return instance;
	}

	public TecladoVirtual(JFrame parent, ConfiguracionVU configuracion, String literalCampo, int tipoTeclado, JFormattedTextField campoOrigen, MaskFormatter mascara) {
		super(parent,configuracion);

		// Uses the configuration parameter because the field is assigned only further down.
		if (configuracion.getTimeoutDatos() > 0) {

			reminder = new Reminder(configuracion.getTimeoutDatos());
		}

		literalCampo = Util.replace(literalCampo, ":", "");
		
		// Must run before mostrarTeclado, which reads the layout vectors it fills.
		initTeclados();

		// These fields must be set before mostrarTeclado, since building the entry panel reads
		// literalCampo, campoOrigen and tipoTeclado.
		this.configuracion 	= configuracion;
		this.parent			= parent;
		this.tipoTeclado	= tipoTeclado;
		this.campoOrigen 	= campoOrigen;
		this.mascara		= mascara;
		this.size 			= mascara.getMask().length();
		this.literalCampo	= literalCampo;

		mostrarTeclado(tipoTeclado);
		this.instance = this;
		
		//Ubicar el Teclado Virtual en la esquina superior izquierda del padre.
    setLocation(parent.getLocation().x, parent.getLocation().y);
  	
    //Se coloca el dialogo siempre al frente:
    this.setAlwaysOnTop(true);       
    
    //Inicia Timer
    TimerInactividadCards.startTV(instance);
    // The inactivity timer is started with this dialog and then initialised, the same order used
    // by getInstance.
    TimerInactividadCards.initTV();
    
    this.setResizable(false);    
    this.setVisible(true);
	}

	public void windowAction(Object actionCommand) {
		// Any command stops the inactivity timer.
		TimerInactividadCards.cancelTV();
		boolean closeWindow = false;

		String cmd = null;
		// An ActionEvent contributes its action command; anything else, such as the strings passed
		// by the window listener, is converted with toString.
		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent)
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			else
				cmd = actionCommand.toString();
		}
		// Cancel hides the dialog without copying the text and leaves buttonFlag false.
		if (cmd.equals("cmd.cancel")) {
			closeWindow = true;
			buttonFlag 	 = false;
			this.setVisible(false);
		} else if (cmd.equals("cmd.ok")) {
			// OK copies the text through actionOK but does not hide the dialog.
			closeWindow  = actionOK();
			buttonFlag 	 = closeWindow;
		
		} else if (cmd.equals("cmd.hide")) {
			// Used by the Cancelar button and by closing the window: hides without copying.
			buttonFlag		= false;
			this.setVisible(false);
		} else if (cmd.equals("cmd.process")) {
			// Used by the Aceptar button: copies the text, records the result in buttonFlag and
			// hides the dialog.
			buttonFlag = actionOK();
			this.setVisible(false);
		}
		// Cleared for every command, including ones that match no branch.
		isVisibleTeclado = false;
	}

	private void initComponents(Vector teclado) {
		String linea[][];
		String tecla = null;
		int indice = 0;

		setTitle(configuracion.getTitulo());
		// Only the button list is reset; transMap keeps every key of each layout built so far.
		botones.clear();
		if (!listenerVentanaAgregado) {
			listenerVentanaAgregado = true;
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					windowAction("cmd.hide");
				}
			});
		}
		Border edge = BorderFactory.createRaisedBevelBorder();
    // A fresh panel per build; end() puts it into a new outer panel and drops the old one.
    jpTeclado = new JPanel(new GridBagLayout()); 

		// Index 0 of the layout is the horizontal padding given to every button, e.g. "63" for the
		// numeric layouts and "0" for the alphabetic ones.
		int ancho = Integer.parseInt((String)teclado.get(0));

		for (int i = 0; i < 4; i++) {
			linea = (String[][]) teclado.get(i+1);
			int cantProd = linea.length;
			// posX is the running grid column, advanced by each key's width; in numerico2's last
			// row "0" (width 2) sits at columns 0–1 and the separator at column 2.
			int posX = 0;
			for (int index = 0; index < cantProd; index++) {
				tecla = linea[index][0];
				transMap.put(tecla, tecla);
				int longitud = Integer.parseInt(linea[index][1]);
				
				AppJButton iconButton = new AppJButton();
				if(configuracion.isBordeTeclado()){
					iconButton.setBorder(edge);
				}
				Dimension dAux = null;
				// In enlarged mode every button takes the theme size; otherwise it is 50x50, or
				// 100x50 when the third field is "1", as for Cancelar.
				if(ConfiguracionVU.isModoAmpliado())
					dAux =  new Dimension(ThemeMetal.jBottonWidth,ThemeMetal.jBottonHeight);
				else
					dAux = new Dimension((50 * (linea[index][2].equals("1") ? (linea[index][2].equals("1") ? 2 : 1) : 1)),50);				
				iconButton.setPreferredSize(dAux);
				
				// Only four-element keys get the icon; the five-element Aceptar still shows its
				// text.
				if (linea[index].length == 4)
					iconButton.setIcon(ConfiguracionVU.iBackspace);
				else
					iconButton.setText(tecla);
				
				iconButton.setBackground(TecladoVirtual.colorButtonsBackground);
				iconButton.setFont(fontButtons);
				iconButton.setForeground(TecladoVirtual.colorButtonsForeground);
				
				botones.add(indice, iconButton);
				
				// With five elements gridheight is 2, e.g. numeric Aceptar at gridx 3, gridy 2
				// also covers gridy 3, beside the width-3 "0" key in columns 0–2.
				jpTeclado.add((AppJButton)botones.get(indice), UtilFormas.setGridContraints("gridx="+posX+",gridy="+i+",gridwidth="+longitud+",gridheight="
						+ (linea[index].length==5 ? "2" : "1") +",fill="+ GridBagConstraints.BOTH+",weightx=1.0,weighty=1.0,ipadx="+ancho+",ipady=0"
						, GridBagConstraints.CENTER, new Insets(0,0,0,0)));

				((AppJButton)botones.get(indice)).setName(tecla);
				((AppJButton)botones.get(indice)).addActionListener(new ActionListener() {
					// The button's name, set to the key text just above, identifies which key was
					// pressed.
					public void actionPerformed(ActionEvent e) {
						try {
							String tecla = ((AppJButton)e.getSource()).getName();
							keyPressedAction(tecla);
						} catch (VposUniversalException e1) {
							
							// Kept for getExcMenu; runtime errors below are only logged.
							log.fatal("error",e1);
							excMenu = e1;
						} catch (RuntimeException e1) {
							
							log.fatal("error",e1);
						}
					}
				});
				// Aceptar gets a second listener that sends cmd.process to windowAction besides
				// the key listener.
				if("Aceptar".equals(tecla)) {
					((AppJButton)botones.get(indice)).setActionCommand("cmd.process");
					((AppJButton)botones.get(indice)).addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							windowAction(event);
						}
					});
          // Verifica la entrada del componente con foco antes de que el boton lo tome.
					((AppJButton)botones.get(indice)).setVerifyInputWhenFocusTarget(true);
				}
				// Cancelar likewise sends cmd.hide, hiding the dialog without copying the text.
				if("Cancelar".equals(tecla)) {
					((AppJButton)botones.get(indice)).setActionCommand("cmd.hide");
					((AppJButton)botones.get(indice)).addActionListener(new ActionListener() {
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


	/**
	 * Only keys registered in transMap by a layout build reach keyAction; the previous error is
	 * cleared first.
	 */
	protected void keyPressedAction(String keyChar) throws VposUniversalException {	
		excMenu = NULLEXC;
		if (transMap.containsKey(String.valueOf(keyChar))) {
			keyAction(keyChar);
		}
	}

	/**
	 * Copia el valor ingresado al campo origen.
	 */

	protected boolean actionOK() {
		// Copies the edited, trimmed text back into the source field; callers take the true result
		// as permission to close.
		this.campoOrigen.setText(this.campoDestino.getText().trim());
		return true;

	}

	/**
	 * Built once and cached, so later calls only return the same panel; title updates go through
	 * getReloadTitle.
	 */
	private JPanel getEntradaDatos() {
		if (jpEntradaDatos != null)
			return jpEntradaDatos;
		GridBagConstraints c;
		jpEntradaDatos = new JPanel();
		jpEntradaDatos.setLayout(new GridBagLayout());
		jpEntradaDatos.setBackground(TecladoVirtual.colorPanelBackground);

		TitledBorder titledBorder       = BorderFactory.createTitledBorder(    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)
		                         	                                       ,  " "
		                         	                                       + literalCampo
		                         	                                       + " "
		                         	                                       , TitledBorder.DEFAULT_JUSTIFICATION
		                         	                                       , TitledBorder.DEFAULT_POSITION
		                         	                                       , null
		                         	                                       , java.awt.Color.BLACK);
		
		titledBorder.setTitleFont(TecladoVirtual.fontTitle);
		titledBorder.setTitleColor(TecladoVirtual.titleColor);
		jpEntradaDatos.setBorder(titledBorder);
        	
		// getCampo is reached only on this first build, so the field is created here once.
		c = UtilFormas.setGridContraints("gridx=0,gridy=1",GridBagConstraints.CENTER,new Insets(3,5,3,5));
		jpEntradaDatos.add(getCampo(),c);

	  return jpEntradaDatos;
	}
	
	/**
	 * Replaces the entry panel's titled border so a reused dialog shows the new label; it needs
	 * jpEntradaDatos already built, which the constructor ensures.
	 */
	private void getReloadTitle() {

		TitledBorder titledBorder       = BorderFactory.createTitledBorder(    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)
		                         	                                       ,  " "
		                         	                                       + literalCampo
		                         	                                       + " "
		                         	                                       , TitledBorder.DEFAULT_JUSTIFICATION
		                         	                                       , TitledBorder.DEFAULT_POSITION
		                         	                                       , null
		                         	                                       , java.awt.Color.BLACK);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
		jpEntradaDatos.setBorder(titledBorder);
        	
	}	

	/**
	 * Creates the field only once, but reloads its text from campoOrigen on every call, with the
	 * same type-3 rule as getInstance.
	 */
	private JFormattedTextField getCampo() {
		if (campoDestino == null) {
			campoDestino = new JFormattedTextField();
			campoDestino.setPreferredSize(new Dimension(430, 27));
			campoDestino.setToolTipText("Indique el valor del campo " + literalCampo);
		}

		if (tipoTeclado == 3 && Conversion.formatMontoDouble(campoOrigen.getText().trim()) <= 0.00)
			campoDestino.setText("");
		else
			campoDestino.setText(campoOrigen.getText().trim());
		
	  return campoDestino;
	}

	protected void keyAction(String key) throws VposUniversalException {
		
		// Every key other than Cancelar and Aceptar restarts the inactivity count.
		if(!"Cancelar".equals(key) && !"Aceptar".equals(key)){
			TimerInactividadCards.initTV();
		}
		
		String valorCampoDestino = "";
		// The caret position is read after requesting focus, so edits use the position the user
		// last left in the field.
		campoDestino.requestFocusInWindow();
		int pos = campoDestino.getCaretPosition();
		// Once the text reaches the mask length the key is ignored, which caps input at the mask
		// size; e.g. mask "######" gives size 6, and with 6 characters only Backspace acts.
		if (campoDestino.getText().length() >= size && !"Backspace".equals(key)) {
			// Layout switching with 123 or ABC is blocked as well while the field is full.
			return;
		}
		valorCampoDestino = campoDestino.getText();
		
		// mostrarTeclado resets the caret to 0, so after a switch the key goes to the end: text
		// "AB", switch to 123, press 5 gives "AB5", not "5AB".
		if (indCambioTeclado) {
			pos = valorCampoDestino.length(); // Se Coloca en la última posicion, esto debe hacerse cuando cambio de teclado
			indCambioTeclado = false;
		}
		if ("Backspace".equals(key))
		{
			if (pos > 0) {
				// Deletes the character before the caret: "1234" with caret 2 becomes "134" with
				// caret 1.
				valorCampoDestino = valorCampoDestino.substring(0, pos - 1) + valorCampoDestino.substring(pos);
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos - 1);
			} else {
				contClean = contClean + 1;
				if(!(contClean >= maxClean)){
						TimerInactividadCards.initTV();
				}
			}
		} else if ("space".equals(key)) {
			// The space always goes to the end of the text, whatever the caret position.
			campoDestino.setText(valorCampoDestino + " ");
		} else if ("123".equals(key)) {
			// Letters with a 123 key (type 6) switch to the digit layout with an ABC key (type 5);
			// any other type goes to numeric type 2.
			if (tipoTeclado == 6)
				tipoTeclado = 5;
			else
				tipoTeclado = 2;
			indCambioTeclado = true;
			mostrarTeclado(tipoTeclado);
		} else if ("ABC".equals(key)) {
			// Type 5 returns to the alphabetic layout with the 123 key (type 6); otherwise the
			// space-bar layout, type 1, is shown.
			if (tipoTeclado == 5)
				tipoTeclado = 6;
			else
				tipoTeclado = 1;
			indCambioTeclado = true;
			mostrarTeclado(tipoTeclado);
		} else if (!key.equals("Cancelar") && !key.equals("Aceptar") && key.charAt(0) != ' ') {
			// Inserts at the caret and moves it past the new character: "125" with caret 2 and key
			// "3" gives "1235" with caret 3.
			String textoTrasCursor = valorCampoDestino.substring(pos);
			valorCampoDestino = valorCampoDestino.substring(0, pos) + key + textoTrasCursor;
			this.campoDestino.setText(valorCampoDestino);
			// Se mueve el cursor despues del caracter insertado
			campoDestino.setCaretPosition(pos + 1);
		}
	}

	public class MyMouseListener extends MouseAdapter {

		/**
		 * Handles a mouse click the same way as the button action listener: the component's name
		 * is the key passed to keyPressedAction.
		 */
		public void mouseClicked(MouseEvent me) {
		    // Examino el nombre del componente que invoco el evento
      
			try {
			  String tecla = ((AppJButton)me.getComponent()).getName();
        keyPressedAction(tecla);      
			} catch (VposUniversalException e) {
			
				log.fatal("error",e);
				excMenu = e;
			} catch (RuntimeException e) {
				
			  	log.fatal("error",e);
			}
		}
	}

	private void initTeclados()
	{
		alfabetico1.add("0"); //Relleno horizontal (ipadx) de los botones.

		alfabetico1.add(abLinea1);
		alfabetico1.add(abLinea2);
		alfabetico1.add(abLinea3);
		alfabetico1.add(abLinea4);
		
		// Numeric layouts pad each button horizontally by 63.
		numerico1.add("63");
		numerico1.add(n1Linea1);
		numerico1.add(n1Linea2);
		numerico1.add(n1Linea3);
		numerico1.add(n3Linea4);

		//Para el teclado numerico con separador decimal
		numerico2.add("63");
		numerico2.add(n1Linea1);
		numerico2.add(n1Linea2);
		numerico2.add(n1Linea3);
		try {
			// The decimal key text comes from the shared configuration; if reading it throws
			// VPosException, the comma is kept.
			n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
		} catch (VPosException e) {
			
			log.warn(e.getLocalizedMessage());
			n2Linea4[1][0] = ",";
					
		}
		numerico2.add(n2Linea4);
	
		// numerico3 uses the same rows as numerico1, so types 2 and 4 show the same keys.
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
		
		alfabetico2.add("0"); //Relleno horizontal (ipadx) de los botones.

		alfabetico2.add(abLinea1);
		alfabetico2.add(abLinea2);
		alfabetico2.add(abLinea3);
		alfabetico2.add(abLinea5);	
	}	
		
	/*
	 * Mostrar teclado.
	 */

	private void mostrarTeclado(int tipo)
	{
		// An unmatched type leaves jpTeclado as it was, and end() then shows the previous or
		// initial keys.
		switch(tipo)
		{
			case 2:
				initComponents((Vector)numerico1);
				break;
			case 1:
				initComponents((Vector)alfabetico1);
				break;
			case 3: //numerico que permite colocar el separador decimal
				initComponents((Vector)numerico2);
				break;
			case 4: 
				initComponents((Vector)numerico3);
				break;
			case 5: 
				initComponents((Vector)numerico4);
				break;
			case 6:
				initComponents((Vector)alfabetico2);
				break;
		}
		this.end();
		// The caret goes back to 0 after each rebuild, which is why keyAction relies on
		// indCambioTeclado after a switch.
		this.campoDestino.setCaretPosition(0);
		this.pack();
	}

	/* 
	 * Agrega el panel del teclado al contenedor general.
	 */
	private void setLineas(){
		//Contenedor General
		componentes.add(jpTeclado, UtilFormas.setGridContraints("gridx=0,gridy=1,fill=10",GridBagConstraints.CENTER,new Insets(0,0,0,0)));
	}

	/**
	 * The old outer panel is removed before a new one is built, so repeated rebuilds do not stack
	 * panels in the content pane.
	 */
	private void end() {
		getContentPane().remove(componentes);
		componentes = new JPanel(new GridBagLayout());
		componentes.setBackground(TecladoVirtual.colorBackgroundPanel);
		
		// The cached entry panel is moved into the new outer panel instead of being recreated,
		// keeping campoDestino and its text.
		componentes.add(getEntradaDatos(),UtilFormas.setGridContraints("gridx=0,gridy=0,fill=10",GridBagConstraints.CENTER,new Insets(5,0,5,0)));
		setLineas();		
		getContentPane().add(componentes);
		validate();
	}

	/**
	 * Null unless the latest key press raised a VposUniversalException.
	 */
	public Exception getExcMenu() {
		return excMenu;
	}

	/**
	 * True only after Aceptar when actionOK allowed closing; false after Cancelar, the window
	 * close button or cmd.cancel.
	 */
	public boolean isButtonFlag() {
		return buttonFlag;
	}

}
