/*
 * Provides a reusable on-screen keyboard dialog that edits its own text field and copies the
 * result back into a caller's field. Each layout is a Vector whose first element is a padding
 * string and whose next four elements are rows of key specs: label, grid width, a width flag, an
 * optional icon name and an optional fifth entry that makes the key two rows tall. getInstance
 * builds the dialog once, then on later calls reloads the title, text and layout and shows it
 * again. A button press goes through keyPressedAction and keyAction to edit campoDestino at the
 * caret. Aceptar runs actionOK, Cancelar hides, and every key restarts the TVAN inactivity timer,
 * which windowAction and cerrar cancel.
 */
package ve.com.megasoft.cards.formas.tecladoVirtual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.formas.AbstractDialogoBase;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.FocusHack;

/**
 * Implementa un teclado Alfanumerico
 */
public class TecladoAlfaNumerico extends AbstractDialogoBase {
	// -----------------------------------------------------------------------
	// Attributes
	// -----------------------------------------------------------------------

	/**
	 * The serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared across showings; the constructor and each reuse in getInstance replace it with a new
	 * FocusHack for the current instance and start it.
	 */
	private static FocusHack fh = null;
	/**
	 * The configuracion
	 */
	protected transient ConfiguracionVU configuracion;

	/**
	 * The adicional
	 */
	protected String adicional;

	/**
	 * The parent
	 */
	protected transient JFrame parent;
	
	/**
	 * The tipo
	 */
	protected transient int tipoTeclado;


	/**
	 * Tipo Map almacena las teclas validas del teclado.
	 */
	protected transient Map transMap = new HashMap();

	/**
	 * The componentes
	 */
	protected JPanel jContentPane = new JPanel();

	/**
	 * The componentes
	 */
	protected transient JPanel componentes = new JPanel();

	/**
	 * The botones
	 */
	protected transient Vector botones = new Vector();
	
	/**
	 * The nombre recurso
	 */
	protected String nombreRecurso;

	/**
	 * The exc menu
	 */
	protected transient Exception excMenu;

	/**
	 * The campoOrigen
	 */
	protected transient JFormattedTextField campoOrigen;
	/**
	 * The campoDestino
	 */
	protected transient JFormattedTextField campoDestino;

	/**
	 * The modal
	 */
	protected boolean modal;

	/**
	 * The literal campo
	 */
	protected transient String literalCampo;

	/**
	 * The etiqueta
	 */
	protected JLabel jlEtiqueta;

	/**
	 * Vector teclado alfabetico 1
	 */
	protected transient Vector alfabetico1 = new Vector();
	/**
	 * Vector teclado alfabetico 2
	 */
	protected transient Vector alfabetico2 = new Vector();

	/**
	 * Vector teclado numerico 1 estandar
	 */
	protected transient Vector numerico1 = new Vector();
	
	/**
	 * Vector teclado numerico 2 monetario
	 */
	protected transient Vector numerico2 = new Vector();
	
	/**
	 * Vector teclado numerico 3 entero
	 */
	protected transient Vector numerico3 = new Vector();
	
	/**
	 * Vector teclado numerico 4 referencia
	 */
	protected transient Vector numerico4 = new Vector();

	/**
	 * Teclado Alfabetico linea 1
	 */
	protected transient String[][] abLinea1 = 
		{{"Q" , "1" , "0"},{"W" , "1" , "0"},{"E" , "1" , "0"}, {"R" , "1" , "0"}, 
		{"T" , "1" , "0"},{"Y" , "1" , "0"},{"U" , "1" , "0"},{"I" , "1" , "0"},	
		{"O" , "1" , "0"},{"P" , "1" , "0"}
		};
	/**
	 * Teclado Alfabetico linea 2
	 */
	protected transient String[][] abLinea2 = 
		{{"A" , "1" , "0"},{"S" , "1" , "0"},{"D" , "1" , "0"}, {"F" , "1" , "0"}, 
		{"G" , "1" , "0"},{"H" , "1" , "0"},{"J" , "1" , "0"},{"K" , "1" , "0"},
		{"L" , "1" , "0"},{"Backspace", "1" , "0","backspace.gif"}
		};
	/**
	 * Teclado Alfabetico linea 3
	 */
	protected transient String[][] abLinea3 = 
		{{"Z" , "1" , "0"},{"X" , "1" , "0"},{"C" , "1" , "0"}, {"V" , "1" , "0"}, 
		{"B" , "1" , "0"},{"N" , "1" , "0"},{"M" , "1" , "0"},{" " , "1" , "0"},
		{ "Cancelar" , "2", "1" }};
	
	/**
	 * Teclado Alfabetico linea 4
	 */
	protected transient String[][] abLinea4 = 
		{{"space", "8" , "1"},{"Aceptar",  "2", "1" }};
	
	/**
	 * Teclado Alfabetico linea 5
	 */
	protected transient String[][] abLinea5 = 
		{{"123", "8" , "1"},{"Aceptar",  "2", "1" }};
	
	/**
	 * Teclado Numerico linea 1
	 */
	protected transient String[][] n1Linea1 = 
		{{"7" , "1" , "0"},{"8" , "1" , "0"},{"9" , "1" , "0"},
		{"Backspace", "1" , "0","backspace.gif"}
		};

	/**
	 * Teclado Numerico linea 2
	 */
	protected transient String[][] n1Linea2 = 
		{{"4" , "1" , "0"},{"5" , "1" , "0"},{"6" , "1" , "0"},
		{"Cancelar" , "1" , "0"}};

	/**
	 * Teclado Numerico linea 3
	 */
	protected transient String[][] n1Linea3 = 
		{{"1" , "1" , "0"},{"2" , "1" , "0"},{"3" , "1" , "0"},
		{ "Aceptar", "1" , "0","" ,"2" }};
	
	/**
	 * Teclado Numerico linea 4
	 */
	protected transient String[][] n1Linea4 = 
		{{"" , "1" , "0"},{"0" , "1" , "0"},
		{"Backspace", "1" , "0","backspace.gif"}};
	/**
	 * Teclado Numerico linea 5
	 */
	protected transient String[][] n1Linea5 = 
		{{"ABC" , "1" , "0"},{"0" , "1" , "0"}};
	
	/**
	 * Teclado numerico monetario linea 4
	 */
	protected transient String[][] n2Linea4 = 
		{{"0" , "2" , "1"},{"," , "1" , "0"}};
	
	/**
	 * Teclado numerico entero linea 4
	 */
	protected transient String[][] n3Linea4 = 
		{{"0" , "3" , "1"}};
	
	/**
	 * The jpEntradaDatos
	 */
	protected transient JPanel jpEntradaDatos;
	
	/**
	 * The jpLinea
	 */
	protected JPanel[] jpLinea = new JPanel[4]; 
	
	/**
	 * The jpTeclado
	 */
	protected transient JPanel jpTeclado = new JPanel(); 


	/**
	 * The NULLEXC
	 */
	protected static final Exception NULLEXC = null;

	/**
	 * The instance
	 */
    private static TecladoAlfaNumerico instance;
    
	/** Temporizador de cierre automatico del dialogo actual */
	private transient Reminder reminder;
    
    /**
	 * The indCambioTeclado
	 */
    private boolean indCambioTeclado = false;
    
	/**
	 * Indica si ya se registro el listener de la ventana.
	 */
	private boolean windowListenerAgregado = false;
    
	/**
	 * contador limpieza tvan.
	 */
	private int contClean = 0;
    
    /**
	 * maximo numero backsape tva.
	 */
	private int maxClean = 2;
    /**
     * The colorButtonsBackground color de fondo del boton.
     */
    public static Color colorButtonsBackground = new Color(221, 221, 221);

    /**
     * The colorButtonsForeground color del texto.
     */
    public static Color colorButtonsForeground = Color.BLACK;

    /**
     * The colorPanelBackground color de fondo.
     */
    public static Color colorPanelBackground = new Color(215, 215, 215);
    
    /**
     * The colorBackgroundPanel color de fondo panel.
     */
    public static Color colorBackgroundPanel = new Color(215, 215, 215);
    
    /**
     * The fontButtons fuente de los botones.
     */
    public static Font fontButtons = new Font( "Dialog", Font.BOLD, ConfiguracionVU.getFontTecladoVirtual());

    /**
     * The fontTitle.
     */
    public static Font fontTitle= new Font("Dialog", Font.BOLD, 13);

    /**
     * The titleColor color de bordes.
     */
    public static Color titleColor = Color.BLACK;
    
/**
 * getInstance
 * @param  parent 
 * @param  modal 
 * @param  configuracion
 * @param  literalCampo  
 * @param  tipoTeclado
 * @param  campoOrigen 
 * @return TecladoAlfaNumerico
 */
public static TecladoAlfaNumerico getInstance(JFrame parent, boolean modal,
		ConfiguracionVU configuracion, String literalCampo, int tipoTeclado, JFormattedTextField campoOrigen) {
	// Set on every call; windowAction sets it back to false after any command.
	isVisibleTeclado = true;
	// Reuse path: the existing dialog is refreshed in place rather than rebuilt, so its
	// windowListener, campoDestino and data-entry panel survive between showings.
	if (instance != null) {
		instance.literalCampo = literalCampo;
		instance.getReloadTitle();
		instance.campoOrigen = campoOrigen;
		// The editing field starts from the trimmed text of the caller's field, so the user edits
		// the current value rather than an empty one.
		instance.campoDestino.setText(campoOrigen.getText().trim());
		// The layout is rebuilt only when the requested type differs; indCambioTeclado makes the
		// next key edit at the end of the preloaded text rather than at caret 0.
		if(tipoTeclado != instance.tipoTeclado){
			instance.tipoTeclado = tipoTeclado;
			instance.indCambioTeclado = true;
			instance.mostrarTeclado(tipoTeclado);
			instance.end();
			instance.setResizable(false);
		}
		else{
			// Same layout: only re-pack, since the new title or text may change the preferred
			// size.
			instance.pack();
		}
		
			fh = new FocusHack(instance);
			fh.start();
		
		// Cancels the timer held by the previous Reminder before any new one is created, so two
		// auto-close timers from earlier showings cannot both run.
		if (instance.reminder != null) {
			instance.reminder.timer.cancel();
			instance.reminder = null;
		}
		// A Reminder is created only for a positive data timeout; zero or negative leaves reminder
		// null.
		if (instance.configuracion.getTimeoutDatos() > 0) {
			instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
		}
		// Rebinds the TVAN inactivity timer to this instance and restarts it for the new showing.
		TimerInactividadCards.startTVAN(instance);
		TimerInactividadCards.initTVAN(); 
		instance.setVisible(true);
        
	} else {
		// First call: the constructor builds, registers and shows the dialog itself and assigns
		// instance at its end.
		instance = new TecladoAlfaNumerico(parent, modal, configuracion,
				literalCampo, tipoTeclado, campoOrigen);
       
	}
	return instance;
}

/**
 * Constructor
 * @param parent
 * @param modal
 * @param configuracion
 * @param literalCampo
 * @param tipoTeclado 
 * @param campoOrigen 
 */
public TecladoAlfaNumerico(JFrame parent, boolean modal,ConfiguracionVU configuracion, String literalCampo, int tipoTeclado, JFormattedTextField campoOrigen) {
	// Order matters below: literalCampo and the configuracion field must be set before
	// mostrarTeclado, because initComponents reads configuracion for the title and getEntradaDatos
	// builds the border title from literalCampo.
	super(parent, configuracion);
	if (configuracion.getTimeoutDatos() > 0) {
		reminder = new Reminder(configuracion.getTimeoutDatos());
	}
	this.literalCampo = literalCampo;
	// Fills the six layout Vectors once; later layout switches reuse them.
	initTeclados();
	this.configuracion = configuracion;
	this.parent = parent;
	this.tipoTeclado = tipoTeclado;
	this.campoOrigen = campoOrigen;
	mostrarTeclado(tipoTeclado);
	// Places the dialog at the parent's top-left corner, so parent must not be null.
	setLocation(parent.getLocation().x, parent.getLocation().y); 


	setAlwaysOnTop(true);
	// Registered here so getInstance returns this object and the TVAN timer below is bound to it.
	instance = this;
	
	TimerInactividadCards.startTVAN(instance);
	TimerInactividadCards.initTVAN(); 
	
	setResizable(false);
	
    fh = new FocusHack(instance);
    fh.start();
	setVisible(true);
}


/**
 * cerrar
 * 
 */
public static void cerrar() {
	// Cancels the inactivity timer, removes and disposes the dialog, and clears instance so the
	// next getInstance constructs a fresh one.
	if (instance != null ) {	
	
		TimerInactividadCards.cancelTVAN();
		
		instance.removeAll();
		
		instance.dispose();
		instance=null;
		
	}
}


/**
 * Every command first cancels the TVAN timer. cmd.cancel and cmd.hide hide the dialog with
 * buttonFlag false; cmd.process (Aceptar) copies the text via actionOK, stores its result in
 * buttonFlag and hides; cmd.ok copies and sets buttonFlag but leaves the dialog visible.
 */
@Override
public void windowAction(Object actionCommand) {
	TimerInactividadCards.cancelTVAN();
	     boolean closeWindow = false;
		 String cmd = null;
		 // The command is read from an ActionEvent's action command, or from toString for plain
		 // strings such as the cmd.hide sent by the window-closing handler.
		 if (actionCommand !=null){
			 if (actionCommand instanceof ActionEvent)
			 {
				  cmd = ((ActionEvent)actionCommand).getActionCommand();
			 }
			 else
			 {
				 cmd = actionCommand.toString();
			 }
		 }
	
		 if (cmd.equals("cmd.cancel")) {
			 // cancel action
			 closeWindow = true;
			 buttonFlag = false;
			 setVisible(false);
		 } else if(cmd.equals("cmd.ok")) {
			// ok action
			closeWindow = actionOK();
			buttonFlag = closeWindow;
		 } else if(cmd.equals("cmd.hide")) {
			 buttonFlag = false;
			setVisible(false);
		 } else if(cmd.equals("cmd.process")) {
			 buttonFlag = actionOK();
			 setVisible(false);
		 }
		 isVisibleTeclado =  false;
 }	
	

	/**
	* Crea los componentes del menu
    * @param teclado
	*/
	private void initComponents(Vector teclado) {
		String tecla = null;
		int indice = 0;
		setTitle(configuracion.getTitulo());
		// Buttons are rebuilt for each layout; transMap is not cleared, so labels registered by
		// earlier layouts stay accepted by keyPressedAction.
		botones.clear();

		// initComponents runs on every layout switch, so this flag keeps a single closing
		// listener; more would call windowAction once per listener.
		if (!windowListenerAgregado) {
		windowListenerAgregado = true;
		addWindowListener( new WindowAdapter() {

			@Override
			public void windowClosing( WindowEvent event ) {
				// Closing the window with its frame button is treated like Cancelar.
				windowAction("cmd.hide");
			}
		} );
		}

		
		// Applied to buttons only when isBordeTeclado is set.
		Border edge = BorderFactory.createRaisedBevelBorder();
 	    // A new panel per layout; end() attaches it beneath the data-entry panel.
 	    jpTeclado = new JPanel(new GridBagLayout());

 	 	// The padding string becomes each button's ipadx: 0 for the alphabetic layouts and 63 for
 	 	// the numeric ones.
 	 	int ancho = Integer.parseInt((String)teclado.get(0)); 	  

 	 	// Exactly four rows are read, from elements 1 to 4 of the layout Vector.
 	 	for(int i = 0 ; i < 4 ; i++) {
 	 		String [][] linea = (String[][]) teclado.get(i+1);
 	 		int cantProd = linea.length;
 	 		int posX = 0;
 	 		for(int index = 0 ; index < cantProd ; index++) {
 	 			tecla = linea[index][0];
 	 			// The label is stored as both key and value, so keyPressedAction can accept it.
 	 			transMap.put(tecla, tecla); //registra la tecla como valida
 	 			// Number of grid columns the key spans; posX advances by this amount.
 	 			int longitud = Integer.parseInt(linea[index][1]);
 	 			
 	 			AppJButton iconButton = new AppJButton();
 	 			iconButton.setBackground(colorButtonsBackground);
 	 			iconButton.setFont(fontButtons);
 	 			iconButton.setForeground(colorButtonsForeground);
 	 			if (configuracion.isBordeTeclado()) {
 	 				iconButton.setBorder(edge);
 	 			}
 	 			
		   
 	 	
 	 			
				// Width is 100 when the third spec entry is "1" and 50 otherwise, height 50; for
				// example {"Aceptar","2","1"} gets 100 by 50 and spans two columns.
				iconButton.setPreferredSize(
 	 			new Dimension(
 	 					50 * ((linea[index][2].equals("1"))?
 	 							( (linea[index][2].equals("1")) ? 2 : 1 ) : 
 	 								1),
 	 					50));
				// Any four-entry spec gets configuracion.iBackspace as its icon whatever file name
				// it lists; the five-entry numeric Aceptar gets its label as text.
				if (linea[index].length == 4) {
 	 				iconButton.setIcon(configuracion.iBackspace);
 	 			} else {
 	 				iconButton.setText(tecla);
 	 			}
 	 			
 	 			iconButton.setBackground(new Color(221, 221, 221));
 	 			iconButton.setFont(new Font("Dialog", Font.BOLD, 14));
 	 			iconButton.setForeground(Color.BLACK);
 	 			// botones holds the buttons in build order across all rows, matching indice.
 	 			botones.add(indice, iconButton);
 	 			// A five-entry spec is two rows tall: in the numeric layouts Aceptar sits at gridx
 	 			// 3 of row 2 and covers row 3 too. Row 3 for numerico2 puts "0" at x 0 over two
 	 			// columns and the separator at x 2; numerico3 puts "0" over three columns.
 	 			jpTeclado.add(((AppJButton)botones.get(indice)),UtilFormas.setGridContraints(
 	 	 					"gridx=" + posX + ",gridy=" + i + ",gridwidth=" + longitud+ ",gridheight=" + ((linea[index].length==5)?"2":"1")+
 	 	 					",fill=" + java.awt.GridBagConstraints.BOTH +
 	 	 					",weightx=1.0,weighty=1.0,ipadx="+ancho+",ipady=0",java.awt.GridBagConstraints.CENTER,
 	 	 					new Insets(0,0,0,0)));
 	 			((AppJButton)botones.get(indice)).setName(tecla);
 	 			((AppJButton)botones.get(indice)).addActionListener(new ActionListener() {
 	 				// A VposUniversalException is kept in excMenu for getExcMenu; a
 	 				// RuntimeException is dropped, so a failing key leaves the dialog open.
 	 				@Override
 	 				public void actionPerformed(ActionEvent e) {
 	 					try {
							String tecla = ((AppJButton)e.getSource()).getName();
							
							keyPressedAction(tecla);
						} catch (VposUniversalException e1) {
							excMenu = e1;
						} catch (RuntimeException e1) {
						}
 	 				}
 	 			});
 	 			// Aceptar also gets a second listener that sends cmd.process to windowAction,
 	 			// besides the key listener above.
 	 			if ("Aceptar".equals(tecla)) { 
 	 				((AppJButton)botones.get(indice)).setActionCommand("cmd.process");
 	 				((AppJButton)botones.get(indice)).addActionListener(new ActionListener() {
 	 					@Override
 	 					public void actionPerformed (ActionEvent event) {
 	 						windowAction(event);
 	 					}
 	 				});
 	 				((AppJButton)botones.get(indice)).setVerifyInputWhenFocusTarget(true);
 	 			}
 	 			// Cancelar sends cmd.hide to windowAction, hiding without copying.
 	 			if ("Cancelar".equals(tecla)) {
 	 				((AppJButton)botones.get(indice)).setActionCommand("cmd.hide");
 	 				((AppJButton)botones.get(indice)).addActionListener(new ActionListener() {
 	 					@Override
 	 					public void actionPerformed (ActionEvent event) {
 	 						windowAction(event);
 	 					}
 	 				});
 	 			}
 	 			// indice runs across all rows, while posX starts again at 0 for each row.
 	 			indice++;
 	 			posX += longitud;
 	 		}
 	 	}
    
		jpTeclado.setBackground(new Color(215, 215, 215));
 }


	
	/**
	* @param keyChar
	* @exception VposUniversalException
	*/
	protected void keyPressedAction( String keyChar ) throws VposUniversalException {
		// Cleared before each press so getExcMenu reports only an error from the latest key.
		excMenu = NULLEXC;
		// Labels never registered by initComponents are ignored.
		if (transMap.containsKey(String.valueOf(keyChar))) {
			keyAction( keyChar );
		}
	}

	
    /**
     * Copia el valor ingresado al campo origen.
     * @return boolean
     */
    @Override
    protected boolean actionOK() {
    	// Copies the trimmed editing text into the caller's field and always returns true, so
    	// cmd.process and cmd.ok always set buttonFlag to true.
    	campoOrigen.setText("");
    	campoDestino.getText().trim();
    	campoOrigen.setText(campoDestino.getText().trim());
    	return true;
    }

	
	/**
	* Obtiene panel de Entrada de datos
	* @return JPanel
	*/
	private JPanel getEntradaDatos(){
		// Built once; later showings update only its border title through getReloadTitle.
		if (jpEntradaDatos !=  null) {
			return jpEntradaDatos;
		}
		jpEntradaDatos = new JPanel();
		jpEntradaDatos.setLayout(new GridBagLayout());
		jpEntradaDatos.setBackground(new Color(215, 215, 215));
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " " + literalCampo + " ",
						TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
			titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
			jpEntradaDatos.setBorder(titledBorder);
		jpEntradaDatos.add(getCampo(),UtilFormas.setGridContraints("gridx=0,gridy=1", 
				java.awt.GridBagConstraints.CENTER,new Insets(3,5,3,5)));

		return jpEntradaDatos;
	}
	
	/**
	* Actualiza el titulo del panel de entrada de datos
	*/
	private void getReloadTitle(){
		// Requires jpEntradaDatos to exist, which holds once the constructor has run
		// mostrarTeclado.
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " " + literalCampo + " ",
						TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
			titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
		jpEntradaDatos.setBorder(titledBorder);
	}
	
	/**
	* Obtiene campo de entrada de datos
	* @return JFormattedTextField
	*/
	private JFormattedTextField  getCampo() {
		 // Created once and reused across layouts and showings, so its text survives a layout
		 // switch.
		 if(this.campoDestino == null){
			 campoDestino = new JFormattedTextField();
			 campoDestino.setPreferredSize(new java.awt.Dimension(430, 27));
			 campoDestino.setToolTipText("Indique el valor del campo " + literalCampo);
		 }
		 return this.campoDestino;
	}
	/**
	* keyAction
	* @param  key 
	* @exception VposUniversalException 	
	*/
	protected void keyAction(String key)
	throws VposUniversalException {
		String valorCampoDestino ="";
		// Focus is requested before reading the caret so edits apply at the user's current
		// position.
		campoDestino.requestFocusInWindow();
		int pos = campoDestino.getCaretPosition();
		valorCampoDestino =  campoDestino.getText();
		// After a layout switch the caret, reset to 0 by mostrarTeclado, is ignored and editing
		// continues at the end: with "AB", pressing C gives "ABC".
		if (indCambioTeclado){ // si llego de otro cambio de teclado
			pos = valorCampoDestino.length();
			indCambioTeclado = false;
		}
		
		// Deletes the character before the caret: "ABC" with caret 2 becomes "AC" with caret 1.
		if ("Backspace".equals(key)) {
			if ( pos > 0 ) {
				valorCampoDestino = valorCampoDestino.substring(0,pos-1) + valorCampoDestino.substring(pos);
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos-1);
			}
			else{
				// contClean is not reset anywhere in this class, so from the second backspace at
				// position 0 this branch skips its own restart; the initTVAN at the end of the
				// method still runs.
				contClean++;
				if (contClean < maxClean) {
					TimerInactividadCards.initTVAN();
				}
			}
		} else if ("space".equals(key)) {
			// Space is appended at the end of the text regardless of the caret.
			campoDestino.setText(valorCampoDestino + " ");
		} else if ("123".equals(key)) {
			// From alfabetico2 (type 6) this goes to numerico4 (type 5), whose last row has ABC;
			// from any other type it goes to numerico1.
			if (tipoTeclado == 6)// teclado alfabetico 2
				tipoTeclado = 5;// teclado numerico 4
			else	
			tipoTeclado = 2;// teclado numerico 1
			indCambioTeclado = true;
			mostrarTeclado(tipoTeclado);
		} else if ("ABC".equals(key)) {
			// From numerico4 (type 5) this returns to alfabetico2 (type 6), whose last row has
			// 123; from any other type it goes to alfabetico1.
			if (tipoTeclado == 5)//teclado numerico 4
				tipoTeclado = 6;// teclado alfabetico 2
			else	
			tipoTeclado = 1;// teclado alfabetico 1
			indCambioTeclado = true;
			mostrarTeclado(tipoTeclado);
		}else if (!(key.equals("Cancelar") || key.equals("Aceptar")) && key.charAt(0) != ' ') {
			String textoTrasCursor = valorCampoDestino.substring(pos);
			valorCampoDestino = valorCampoDestino.substring(0,pos) + key + textoTrasCursor;
			campoDestino.setText(valorCampoDestino);
			campoDestino.setCaretPosition(pos+1);
		}
		// Every accepted key restarts the TVAN inactivity timer.
		TimerInactividadCards.initTVAN(); 
	}

	/**
	 * MyMouseListener
	 */
	
	public class MyMouseListener extends MouseAdapter {
		/**
		*
		* @param me MouseEvent
		*/
		@Override
		public void mouseClicked(final MouseEvent me) {
		    
		    // Handles errors like the button listener: a VposUniversalException goes to excMenu
		    // and a RuntimeException, including a component that is not an AppJButton, is dropped.
		    try {
		    	String tecla = ((AppJButton)me.getComponent()).getName();
				keyPressedAction(tecla);
			} catch (VposUniversalException e) {
				excMenu = e;
			} catch (RuntimeException e) {
				
			}
		}
	}
	/**
	 * Inicializa los Tipos de teclado
	 */
	private void initTeclados(){
		/************* TECLADO ALFABETICO 1 *************/
		alfabetico1.add("0");// Margen teclado
		// The row arrays are shared: several layouts hold the same numeric row objects, so
		// changing one row array changes every layout that uses it.
		alfabetico1.add(abLinea1);
		alfabetico1.add(abLinea2);
		alfabetico1.add(abLinea3);
		alfabetico1.add(abLinea4);
		/******TECLADO NUMERICO 1 ESTANDAR ************/
		numerico1.add("63");// Margen teclado
		numerico1.add(n1Linea1);
		numerico1.add(n1Linea2);
		numerico1.add(n1Linea3);
		numerico1.add(n1Linea4);
		/********** TECLADO NUMERICO 2 MONETARIO **************/
		numerico2.add("63");// Margen teclado
		numerico2.add(n1Linea1);
		numerico2.add(n1Linea2);
		numerico2.add(n1Linea3);
		// The monetary layout's second key becomes the configured decimal separator; if
		// ConfiguracionVP fails with VPosException it stays a comma.
		try {
			n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
		} catch (VPosException e) {
			n2Linea4[1][0] = ",";//por defecto coma separador monetario 
		}
		numerico2.add(n2Linea4);
		/************* TECLADO NUMERICO 3 ENTERO *************/
		numerico3.add("63");// Margen teclado
		numerico3.add(n1Linea1);
		numerico3.add(n1Linea2);
		numerico3.add(n1Linea3);
		numerico3.add(n3Linea4);
		/************ TECLADO NUMERICO 4 REFERENCIA **************/
		numerico4.add("63");// Margen teclado
		numerico4.add(n1Linea1);
		numerico4.add(n1Linea2);
		numerico4.add(n1Linea3);
		// The reference layout ends with ABC, which switches to alfabetico2.
		numerico4.add(n1Linea5);
		/********* TECLADO ALFABETICO 2 **************/
		alfabetico2.add("0");// Margen teclado
		alfabetico2.add(abLinea1);
		alfabetico2.add(abLinea2);
		alfabetico2.add(abLinea3);
		// This layout ends with 123, which switches to numerico4.
		alfabetico2.add(abLinea5);
	}
	/**
	 * Muestra los Tipos de teclado
	 * @param tipoTeclado
	 */
	private	void mostrarTeclado(int tipoTeclado){

		// An unknown type builds nothing new, and end() then lays out whatever jpTeclado currently
		// holds.
		switch(tipoTeclado){
		case 1: // Alfabetico 1
			initComponents(alfabetico1);
			break;
		case 2: // Numerico 1 standar
			initComponents(numerico1);
			break;
		case 3: //Numerico 2 monetario
			initComponents(numerico2);
			break;
		case 4: //Numerico 3 entero
			initComponents(numerico3);
			break;
		case 5: //Numerico 4 referencia
			initComponents(numerico4);
			break;
		case 6: // Alfabetico 2
			initComponents(alfabetico2);
			break;
		}
		end(); //inicio de objetos de los teclados	
		// Caret at 0 shows the text from its start; keyAction moves edits to the end when
		// indCambioTeclado is set.
		campoDestino.setCaretPosition(0);//se pinta el texto desde principio
 	    pack();
	}
	
	/**
	* setLineas
	*/
	private void setLineas() {
		// The keyboard goes in row 1, below the data-entry panel in row 0.
		componentes.add(jpTeclado,
				UtilFormas.setGridContraints("gridx=0,gridy=1,fill=10", 
				java.awt.GridBagConstraints.CENTER,new Insets(0,0,0,0)));
	}
	
	/**
	* Final de configuracion de teclado
	* 
	*/
	private void end() {
		// The old container is removed and a new one built, so repeated layout switches do not
		// stack keyboards in the content pane.
		getContentPane().remove(componentes);
		componentes = new JPanel(new GridBagLayout());
		componentes.setBackground(new Color(215, 215, 215));
		componentes.add(getEntradaDatos(),
				UtilFormas.setGridContraints("gridx=0,gridy=0,fill=10", 
				java.awt.GridBagConstraints.CENTER,new Insets(5,0,5,0)));
		setLineas();
		getContentPane().add(componentes);
		// Revalidates so the swapped panels are laid out before mostrarTeclado packs the dialog.
		validate();
	}


    /**
	 * @return Returns the excMenu.
	 */
	public Exception getExcMenu() {
		// Holds the last VposUniversalException raised by a key press, or null if the latest press
		// raised none.
		return excMenu;
	}


	/**
	 * True after Aceptar, since actionOK always returns true; false after Cancelar or closing the
	 * window.
	 */
	@Override
	public boolean isButtonFlag() {
		return buttonFlag;
	}
	
}
