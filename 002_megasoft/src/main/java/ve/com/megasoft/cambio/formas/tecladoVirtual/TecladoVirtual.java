/*
 * Shows an on-screen keyboard dialog that edits a copy of a text field and writes it back to that
 * field when the user accepts. getInstance keeps one shared dialog: the first call builds it, and
 * later calls point it at a new source field, mask and title, rebuilding the keys only when the
 * layout type changes. Each layout is a Vector whose first entry is the horizontal key padding and
 * whose next four entries are rows of key specs; mostrarTeclado passes one to initComponents to
 * make the buttons, and end then rebuilds the content panel with the input box above the keys. Key
 * presses go through keyPressedAction to keyAction, which edits campoDestino at the caret and
 * stops at the mask length. Aceptar and Cancelar also call windowAction, which copies the text
 * back or only hides the dialog, and an optional Reminder timer cancels the dialog when the data
 * timeout runs out.
 */
package ve.com.megasoft.cambio.formas.tecladoVirtual;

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
import ve.com.megasoft.cambio.formas.AbstractDialogoBase;
import ve.com.megasoft.cambio.formas.listener.ProcesoTeclado;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/** 
 * Teclado Virtual presentado como forma para interfas de
 * texto.
 */

public class TecladoVirtual extends AbstractDialogoBase {

	
	private static final long serialVersionUID = -2003859637733157477L;
	
	private static final Logger log = LogManager.getLogger(TecladoVirtual.class);

	/**
	 * Null constant that keyPressedAction assigns to excMenu, so each new key press starts with no
	 * recorded error.
	 */
	protected static final Exception NULLEXC = null;
	
	/**
	 * The one dialog shared by all getInstance calls; the constructor also assigns it, so a direct
	 * new replaces the shared one.
	 */
	private static TecladoVirtual instance;

	protected transient JFrame parent;
	
	protected transient ConfiguracionVU configuracion;
	
	protected transient JFormattedTextField campoOrigen;
	
	protected transient JFormattedTextField campoDestino;
	
	protected transient MaskFormatter mascara;
	
	/**
	 * Maximum text length, taken from the mask length; for example, a mask of 10 characters allows
	 * 10 characters before keyAction accepts only Backspace.
	 */
	protected transient int size;
	
	/**
	 * Set after a layout switch. mostrarTeclado moves the caret to 0, so keyAction uses this flag
	 * to move the next insertion to the end of the text instead.
	 */
	private boolean indCambioTeclado = false;
	
	/**
	 * Guards the window-closing listener, because initComponents runs again on every layout change
	 * and would otherwise add one more listener each time.
	 */
	private boolean listenerCierreAgregado = false;
	
	protected boolean modal;
	
	/**
	 * Last VposUniversalException thrown by a key handler; it is cleared at the start of each key
	 * press and read through getExcMenu.
	 */
	protected transient Exception excMenu;

	protected String nombreRecurso;

	/**
	 * Layout code 1 to 6, mapped by mostrarTeclado to alfabetico1, numerico1, numerico2,
	 * numerico3, numerico4 and alfabetico2.
	 */
	protected transient int tipoTeclado;
	
	/**
	 * Holds the name of every key built so far; keyPressedAction ignores names not in it. Entries
	 * are only added and are kept across layout changes.
	 */
	protected transient Map<String, String>  transMap = new HashMap<>();
	
	protected transient JPanel componentes = new JPanel();
	
	//Vector de los botones del teclado
	protected transient Vector botones = new Vector<>();
	
	//Panel donde aparece la entrada de datos
	protected transient JPanel jpEntradaDatos; 
	//Paneles de las lineas del teclado
	protected JPanel[] jpLinea = new JPanel[4];
	/**
	 * Button grid for the current layout; initComponents replaces it on every rebuild and
	 * setLineas places it under the input panel.
	 */
	protected transient JPanel jpTeclado = new JPanel();
	
	//Literal que se debe mostrar en la entrada de datos
	protected transient String literalCampo;
	protected JLabel jlEtiqueta;
	
	protected transient Vector<Object> alfabetico1 = new Vector<>();
	protected transient Vector<Object> alfabetico2 = new Vector<>();
	
	protected transient Vector<Object> numerico1 = new Vector<>();
	protected transient Vector<Object> numerico2 = new Vector<>();
	protected transient Vector<Object> numerico3 = new Vector<>();
	protected transient Vector<Object> numerico4 = new Vector<>();
	
	//*--Distribución de las teclas del vector
	//   Cada tecla contiene "nombreTecla", "columnas que ocupa", "1" si el ancho se duplica
	//   Con 4 elementos la tecla muestra el icono de borrar; con 5 ocupa dos filas
	protected transient String [][] abLinea1 = {{"Q","1","0"},{"W","1","0"},{"E","1","0"},{"R","1","0"},{"T","1","0"},{"Y","1","0"},{"U","1","0"},{"I","1","0"},{"O","1","0"},{"P","1","0"}};
	protected transient String [][] abLinea2 = {{"A","1","0"},{"S","1","0"},{"D","1","0"},{"F","1","0"},{"G","1","0"},{"H","1","0"},{"J","1","0"},{"K","1","0"},{"L","1","0"},{"Backspace","1","0","backspace.gif"}};
	protected transient String [][] abLinea3 = {{"Z","1","0"},{"X","1","0"},{"C","1","0"},{"V","1","0"},{"B","1","0"},{"N","1","0"},{"M","1","0"},{" ","1","0"},{"Cancelar","2","1"}};
	/**
	 * abLinea4 ends the first alphabetic layout with a wide "space" key, while abLinea5 puts "123"
	 * in that slot to switch to the numeric layout.
	 */
	protected transient String [][] abLinea4 = {{"space","8","1"},{"Aceptar","2","1"}};
	protected transient String [][] abLinea5 = {{"123","8","1"},{"Aceptar","2","1"}};
	
	protected transient String [][] n1Linea1 = {{"7","1","0"},{"8","1","0"},{"9","1","0"},{"Backspace","1","0","backspace.gif"}};
	protected transient String [][] n1Linea2 = {{"4","1","0"},{"5","1","0"},{"6","1","0"},{"Cancelar","1","0"}};
	/**
	 * The fifth element makes Aceptar span rows 3 and 4. With five elements it is not the
	 * four-element icon case, so it shows its text.
	 */
	protected transient String [][] n1Linea3 = {{"1","1","0"},{"2","1","0"},{"3","1","0"},{"Aceptar","1","0","","2"}};
	protected transient String [][] n1Linea4 = {{"","1","0"},{"0","1","0"},{"Backspace","1","0","backspace.gif"}};
	protected transient String [][] n1Linea5 = {{"ABC","1","0"},{"0","1","0"}};
	/**
	 * The second key's label is overwritten in initTeclados with the configured decimal separator,
	 * so the comma is only the fallback.
	 */
	protected transient String [][] n2Linea4 = {{"0","2","1"},{",","1","0"}};
	protected transient String [][] n3Linea4 = {{"0","3","1"}};
	
	/**
	 * Counts Backspace presses made with the caret at position 0; keyAction restarts the
	 * inactivity timer for such a press only while this count is below maxClean.
	 */
	private int contClean = 0;
	private int maxClean = 2;
	/** Temporizador de cierre automatico del dialogo actual */
	private transient Reminder reminder;
	/************* variables para almacenar las propiedades **************/

	public static Color colorButtonsBackground = new Color(221,221,221);
	/**
	 * Static styles read when buttons and panels are created, so a change affects only dialogs and
	 * layouts built afterwards.
	 */
	public static Color colorButtonsForeground = Color.black;
	public static Color colorPanelBackground = new Color(215, 215, 215);
	public static Color colorBackgroundPanel = new Color(215, 215, 215);
	public static Font fontButtons = new Font("Dialog", Font.BOLD, 14);
	public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);
	public static Color titleColor = Color.black;

	/**
	 * When the dialog already exists, the parent and configuracion arguments are ignored and only
	 * the field, mask, title and layout are updated.
	 */
	public static TecladoVirtual getInstance(final JFrame parent, final ConfiguracionVU configuracion, final String literalCampo, final int tipoTeclado, final JFormattedTextField campo, final MaskFormatter mascara) {
		isVisibleTeclado = true;
		String title = Util.replace(literalCampo, ":", "");
		if(instance != null){
			instance.literalCampo = title;
			instance.getReloadTitle();
			instance.campoOrigen = campo;
			instance.mascara = mascara;
			// The mask must not be null; its length becomes the new input limit.
			instance.size = mascara.getMask().length();
			// Layout 3 shows the source text only if it parses to an amount above zero, so a zero
			// amount gives an empty box instead of a prefilled zero.
			if(tipoTeclado == 3){
				double monto = Conversion.formatMontoDouble(campo.getText().trim());
				if(monto > 0){
					instance.campoDestino.setText(campo.getText().trim());
				}else{
					instance.campoDestino.setText("");
				}
			}else{
				instance.campoDestino.setText(campo.getText().trim());
			}
			// A different layout rebuilds the keys, and indCambioTeclado makes the first new key
			// append at the end of the text.
			if(tipoTeclado != instance.tipoTeclado){
				instance.tipoTeclado = tipoTeclado;
				instance.indCambioTeclado = true;
				instance.mostrarTeclado(tipoTeclado);
				instance.end();
				instance.setResizable(false);
			}else{
				TimerInactividadCambio.startTV(instance);
				TimerInactividadCambio.initTV();
				instance.pack();
			}
			// The previous timeout is cancelled before a new one is scheduled, so an old timer
			// cannot cancel the dialog that is now being shown.
			if(instance.reminder != null){
				instance.reminder.timer.cancel();
				instance.reminder = null;
			}
			if(instance.configuracion.getTimeoutDatos()>0){
				instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
			}
			instance.setVisible(true);
		}else{
			instance = new TecladoVirtual(parent, configuracion, literalCampo, tipoTeclado, campo, mascara);
		}
		return instance;
	}

	public TecladoVirtual(final JFrame parent, final ConfiguracionVU configuracion, final String literalCampo, final int tipoTeclado, final JFormattedTextField campoOrigen, final MaskFormatter mascara ) {
		super(parent, configuracion);
		
		// The Reminder is created first, so its countdown also covers the time spent building the
		// dialog; a timeout of 0 or less means no automatic cancel.
		if(configuracion.getTimeoutDatos()>0){
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}
		
		String title = Util.replace(literalCampo, ":", "");
		initTeclados();
		this.configuracion = configuracion;
		this.parent = parent;
		this.tipoTeclado = tipoTeclado;
		this.campoOrigen = campoOrigen;
		this.mascara = mascara;
		this.size = mascara.getMask().length();
		this.literalCampo = title;
		// mostrarTeclado builds the input panel through getCampo, which reads campoOrigen and
		// literalCampo, so both must be assigned before this call.
		this.mostrarTeclado(tipoTeclado);
		instance = this;
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
		this.setAlwaysOnTop(true);
		TimerInactividadCambio.startTV(instance);
		TimerInactividadCambio.initTV();
		this.setResizable(false);
		this.setVisible(true);
	}
		
	/**
	 * Cierra la ventana.
	 * 
	 * @param actionCommand
	 *            objeto con el comando asociado a la acción.
	 */
	@Override
	public void windowAction(final Object actionCommand) {
		// Every command stops the inactivity timer before it is handled, and isVisibleTeclado is
		// reset at the end whichever command arrived.
		TimerInactividadCambio.cancelTV();
		boolean closeWindow = false;
		String cmd = null;

		if (null != actionCommand) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else {
				cmd = actionCommand.toString();
			}
		}

		// cmd.cancel (from the Reminder) and cmd.hide (from Cancelar or closing the window) hide
		// the dialog without copying; cmd.process (from Aceptar) copies and hides; cmd.ok only
		// copies.
		if (cmd.equals("cmd.cancel")) {
			closeWindow = true;
			this.buttonFlag = false;
			this.setVisible(false);

		} else if (cmd.equals("cmd.ok")) {
			closeWindow = this.actionOK();
			this.buttonFlag = closeWindow;
		}else if(cmd.equals("cmd.hide")){
			this.buttonFlag = false;
			this.setVisible(false);
		}else if(cmd.equals("cmd.process")){
			this.buttonFlag = actionOK();
			this.setVisible(false);
		}

		isVisibleTeclado = false;
	}
	
	
        
    /**
     * Element 0 of teclado is the ipadx for every key; elements 1 to 4 are the rows, and each row
     * is placed at gridy equal to its index.
     */
    private void initComponents(final Vector teclado) {
    	/** Recibo un vector donde: el [0] es el relleno horizontal de cada tecla
    	 * [1] al [4] vectores con la distribución de las teclas
    	 */
        String tecla = null;
		int indice = 0;
		this.setTitle (configuracion.getTitulo ());
		
		botones.clear();
		if (!listenerCierreAgregado) {
			listenerCierreAgregado = true;
			this.addWindowListener(new WindowAdapter() {
	            @Override
	            public void windowClosing(WindowEvent event) {
	               windowAction("cmd.hide");
	            }
	        });
		}
		
		Border edge = BorderFactory.createRaisedBevelBorder();
		jpTeclado = new JPanel(new GridBagLayout());
		// The alphabetic layouts give "0" and the numeric layouts give "63", so numeric keys get
		// much wider internal padding.
		int ancho = Integer.parseInt((String)teclado.get(0));
		for (int i=0;i<4;i++){
			String [][] linea = (String [][])teclado.get(i+1);
			int cantProd=linea.length;
			int index;
			int longitud;			
			int posX=0;
			AppJButton iconButton;
			for (index=0; index<cantProd; index++){
				tecla = linea[index][0];
				transMap.put(tecla, tecla);
				longitud = Integer.parseInt(linea[index][1]);			
				iconButton = new AppJButton();
				
				if (configuracion.isBordeTeclado()){
					iconButton.setBorder(edge);
				}
				
				Dimension dAux = null;
				if(ConfiguracionVU.isModoAmpliado()){
					dAux = new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight);
				}else{
					// Outside the enlarged mode a key is 50 by 50, doubled in width when its third
					// element is "1"; for example, Cancelar {"Cancelar","2","1"} becomes 100 by 50
					// and spans two grid columns.
					dAux = new Dimension(50 * (linea[index][2].equals("1")?linea[index][2].equals("1")?2:1:1), 50);
				}				
				iconButton.setPreferredSize(dAux);
				// Only four-element specs (the Backspace keys) show the icon; every other key
				// shows its name as text.
				if (linea[index].length == 4){
					iconButton.setIcon(ConfiguracionVU.iBackspace);
				}
				else{
					iconButton.setText(tecla);
				}
				
				iconButton.setBackground(colorButtonsBackground);
				iconButton.setFont(fontButtons);
				iconButton.setForeground(colorButtonsForeground);
				botones.add(indice,iconButton);
				// posX adds up the column spans of earlier keys in the row, so the nth key starts
				// after all preceding widths.
				jpTeclado.add((AppJButton)botones.get(indice), 
						UtilFormas.setGridContraints(
								"gridx=" + posX + ",gridy=" + i + ",gridwidth=" + longitud 
								+ ",gridheight=" + (linea[index].length == 5 ? "2" : "1")
								+ ",fill=" + GridBagConstraints.BOTH + ",weightx=1.0,weighty=1.0"
								+ ",ipadx="+ancho+",ipady=0", 
								GridBagConstraints.CENTER, 
								new Insets(0,0,0,0)));
				((AppJButton) botones.get(indice)).setName(tecla);
				((AppJButton) botones.get(indice)).addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e){
						try{
							String tecla = ((AppJButton)e.getSource()).getName();
							keyPressedAction(tecla);
						}catch (VposUniversalException e1) {
							log.fatal("error", e1);
							excMenu = e1;
						}catch(RuntimeException e1){
							log.fatal("error", e1);
						}						
					}
				});
				// Aceptar gets a second listener, so one press both runs keyAction and sends
				// cmd.process to windowAction.
				if ("Aceptar".equals(tecla)){
					((AppJButton) botones.get(indice)).setActionCommand("cmd.process");
				    ((AppJButton) botones.get(indice)).addActionListener(new ActionListener()
				        {
				         @Override
				         public void actionPerformed(final ActionEvent event)
				         {
				         	windowAction( event );
				         }
				        });
				    
				    ((AppJButton) botones.get(indice)).setVerifyInputWhenFocusTarget(true);
				}
				// Cancelar sends cmd.hide, which closes the dialog without copying the text back.
				if ("Cancelar".equals(tecla)){
					((AppJButton) botones.get(indice)).setActionCommand("cmd.hide");
				    ((AppJButton) botones.get(indice)).addActionListener(new ActionListener()
				        {
				         @Override
				         public void actionPerformed(final ActionEvent event)
				         {
				         	windowAction( event );
				         }
				        });
				}
				indice++;
				posX += longitud;
			}
		}
		jpTeclado.setBackground(new Color(215,215,215));
    } 
    
	protected void keyPressedAction(String keyChar) throws VposUniversalException {
		excMenu = NULLEXC;
		// Only keys built by initComponents reach keyAction; other names are ignored.
		if (transMap.containsKey(String.valueOf(keyChar))) {
			keyAction(keyChar);
		}
	}
	
	@Override
	protected boolean actionOK() {
		// Writes the trimmed edited text back to the source field; the result is always true.
		campoOrigen.setText(campoDestino.getText().trim());
		return true;
	}
	
	private JPanel getEntradaDatos() {
		// The panel is built only once, so later title changes go through getReloadTitle and later
		// text changes are set directly on campoDestino.
		if (jpEntradaDatos != null) {
			return jpEntradaDatos;
		}
		jpEntradaDatos = new JPanel();
	
		jpEntradaDatos.setLayout(new GridBagLayout());
		jpEntradaDatos.setBackground(colorPanelBackground);
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " " + this.literalCampo + " ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
		titledBorder.setTitleFont(fontTitle);
		titledBorder.setTitleColor(titleColor);
		jpEntradaDatos.setBorder(titledBorder);
		jpEntradaDatos.add(this.getCampo(), UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(3, 5, 3, 5)));
		return jpEntradaDatos;
	}
	
	/**
	 * Needs jpEntradaDatos to exist, which holds once the constructor has run mostrarTeclado.
	 */
	private void getReloadTitle() {
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " " + this.literalCampo + " ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
		this.jpEntradaDatos.setBorder(titledBorder);
	}

	private JFormattedTextField getCampo() {
		if (campoDestino == null) {
			campoDestino = new JFormattedTextField();
			campoDestino.setPreferredSize(new Dimension(430, 27));
			campoDestino.setToolTipText("Indique el valor del campo " + this.literalCampo);
			campoDestino.addKeyListener(new ProcesoTeclado(campoDestino));
		}
		// Copies the source field's current text into the editing box each time the box is
		// fetched.
		campoDestino.setText(campoOrigen.getText().trim());
		return campoDestino;
	}
	
	protected void keyAction(String key) throws VposUniversalException {
		// Every key except Cancelar and Aceptar restarts the inactivity timer.
		if(!"Cancelar".equals(key) && !"Aceptar".equals(key)){
			TimerInactividadCambio.initTV();
		}
		String valorCampoDestino = "";
		campoDestino.requestFocusInWindow();
		int pos = campoDestino.getCaretPosition();
		// The mask length caps the input. Once the text reaches it, only Backspace is accepted.
		if (campoDestino.getText().length() >= size && key != "Backspace") {
			// The early return also blocks the layout toggles and Aceptar once the text is full.
			return;
		}
		valorCampoDestino = campoDestino.getText();
		// For example, with "12" shown after a switch the caret is at 0, so pos becomes 2 and the
		// next digit gives "123".
		if ( indCambioTeclado ) {
			pos = valorCampoDestino.length();
			indCambioTeclado = false;
		}
		
		if ("Backspace".equals(key)) {
			if (pos > 0) {
				// Deletes the character before the caret; for example, "1234" with the caret at 2
				// becomes "134" with the caret at 1.
				valorCampoDestino = valorCampoDestino.substring(0, pos - 1) + valorCampoDestino.substring(pos);
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos - 1);
			}else{
				contClean++;
				if(contClean < maxClean){
					TimerInactividadCambio.initTV();
				}
			}
		} else if ("space".equals(key)) {
			// Space is always added at the end of the text, whatever the caret position.
			campoDestino.setText(valorCampoDestino + " ");
		}else if("123".equals(key)){
			// "123" exists only in layout 6 and "ABC" only in layout 5, so these branches move
			// between layouts 5 and 6; other codes fall back to 2 or 1.
			if(tipoTeclado == 6){
				tipoTeclado = 5;
			}else{
				tipoTeclado = 2;
			}
			indCambioTeclado = true;
			mostrarTeclado(tipoTeclado);
		}else if("ABC".equals(key)){
			if(tipoTeclado == 5){
				tipoTeclado = 6;
			}else{
				tipoTeclado = 1;
			}
			indCambioTeclado = true;
			mostrarTeclado(tipoTeclado);
		}else if (!key.equals("Cancelar") && !key.equals("Aceptar") && key.charAt(0) !=' '){
			String textoTrasCursor = valorCampoDestino.substring(pos);
			// Inserts at the caret; for example, "15" with the caret at 1 and key "2" becomes
			// "125" with the caret at 2.
			valorCampoDestino = valorCampoDestino.substring(0, pos) + key + textoTrasCursor;
			campoDestino.setText( valorCampoDestino);
			campoDestino.setCaretPosition(pos + 1);
			
		}
	}

	/**
	 * Gives a clicked component the same handling as the button listener: its name is sent to
	 * keyPressedAction and a VposUniversalException is kept in excMenu.
	 */
	public class MyMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent me){
			try{
				String tecla = ((AppJButton)me.getComponent()).getName();
				keyPressedAction(tecla);
			}catch (VposUniversalException e) {
				log.fatal("error", e);
				excMenu = e;
			}catch(RuntimeException e){
				log.fatal("error", e);
			}			
		}
	}
	
	/**
	 * numerico1 and numerico3 are built from the same rows; numerico2 (layout 3) ends with the
	 * decimal key, and numerico4 ends with the "ABC" toggle.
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
        String decimal;
        try {
			// If the configuration cannot be read, the warning is logged and the separator falls
			// back to a comma.
			decimal = ConfiguracionVP.getInstance().getDecimales();
			n2Linea4[1][0] = decimal;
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

	private void mostrarTeclado(int tipoTeclado) {
		// A code outside 1 to 6 keeps the keyboard panel already built, or the initial empty one.
		switch ( tipoTeclado ) {
		case 1 :
			this.initComponents(alfabetico1);
			break;
		case 2:
			this.initComponents(numerico1);
			break;
		case 3: 
			this.initComponents(numerico2);
			break;
		case 4:
			this.initComponents(numerico3);
			break;
		case 5:
			this.initComponents(numerico4);
			break;
		case 6:
			this.initComponents(alfabetico2);
			break;
		}
		this.end();
		// The caret goes back to 0 after every rebuild; indCambioTeclado makes up for this in
		// keyAction.
		this.campoDestino.setCaretPosition(0);
		this.pack();
	}
	
	
	private void setLineas(){
		// The keyboard sits in row 1, below the input panel that end places in row 0.
		componentes.add(jpTeclado, UtilFormas.setGridContraints("gridx=0,gridy=1,fill="+GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0,0,0,0)));
	}
	
	private void end(){
		// The old panel is removed and a new one is built, so repeated layout switches do not
		// stack panels in the content pane.
		this.getContentPane().remove(componentes);		
		componentes = new JPanel(new GridBagLayout());
		componentes.setBackground(colorBackgroundPanel);

		componentes.add(this.getEntradaDatos(), UtilFormas.setGridContraints("gridx=0,gridy=0,fill=" + GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(5,0,5,0)));
		this.setLineas();
		this.getContentPane().add(componentes);
		validate();
	}
	
	/**
	 * One-shot timeout: after the given number of milliseconds it sends cmd.cancel to windowAction
	 * from the timer thread and then stops its timer.
	 */
	public class Reminder {
		private final transient Timer timer;

		public Reminder(int miliseconds) {
			timer = new Timer();
			timer.schedule(new RemindTask(), miliseconds);
		}

		class RemindTask extends TimerTask {
			@Override
			public void run() {
				windowAction("cmd.cancel");
				timer.cancel();
			}
		}
	}
	
	//Getters
	public Exception getExcMenu() {
		return excMenu;
	}
	
	@Override
	public boolean isButtonFlag() {
		return buttonFlag;
	}
}
