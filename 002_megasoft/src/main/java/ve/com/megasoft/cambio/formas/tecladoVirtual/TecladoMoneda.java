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
import ve.com.megasoft.cambio.formas.AbstractDialogoBase;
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
 * Clase principal que implementa un teclado virtual.
 * 
 */
public class TecladoMoneda extends AbstractDialogoBase {        	
	
	private static final long serialVersionUID = 5685067944960708955L;
	
	private static final Logger log = LogManager.getLogger(TecladoMoneda.class);

	/** El Exception = null */
	protected static final Exception NULLEXC = null;

	/** Instancia sobre la cual se opera. */
	private static TecladoMoneda instance = null;

	/** Temporizador de cierre automatico del dialogo actual */
	private transient Reminder reminder;
	
	/** El JFrame que se usa como padre de la ventana del teclado */
	protected transient JFrame parent;

	/** <code>Configuracion</code> donde se encuentra toda la configuracion que vamos a usar para configurar nuestro teclado */
	protected transient ConfiguracionVU configuracion;

	/** Campo numerico que conecto con el teclado. Equivale al campo de origen. */
	protected transient JFormattedTextField campoOrigen;

	/** Campo numerico que conecto con el teclado. Equivale al campo de destino. */
	protected transient JFormattedTextField campoDestino;

	/** Ancho de los botones */
	protected transient int size;

	/** Identifica a la ventana como Modal. True = modal. */
	protected boolean modal;

	/**
	 * Excepcion generada por procesamiento del teclado. Debe ser desplegada.
	 */
	protected transient Exception excMenu;

	/** Recurso utilizado para la traduccion de literales */
	protected String nombreRecurso;

	/** Mapa transaccion */
	protected transient Map<String, String> transMap = new HashMap<String, String>();

	/** Panel en el que se colocan los componentes de la ventana */
	protected transient JPanel componentes = new JPanel();

	/** Vector con los botones de los teclados numericos */
	protected transient Vector botones = new Vector();

	/** Panel en el que se colocan los campos de texto */
	protected transient JPanel jpEntradaDatos;

	/** Arreglo donde se colocan las lineas que forman el teclado */
	protected JPanel[] jpLinea = new JPanel[4];

	/** Panel en el que se construye el teclado deseado */
	protected transient JPanel jpTeclado = new JPanel();

	/** Etiqueta del campo */
	protected transient String literalCampo;

	/** JLabel de Sistemas */
	protected JLabel jlEtiqueta;

	/** Contiene el teclado Numerico1 */
	protected transient Vector<Object> numerico1 = new Vector<Object>();

	/** Contiene el teclado Numerico2 */
	protected transient Vector<Object> numerico2 = new Vector<Object>();

	/** Contiene el teclado Numerico3 */
	protected transient Vector<Object> numerico3 = new Vector<Object>();

	/** Contiene el teclado Numerico4 */
	protected transient Vector<Object> numerico4 = new Vector<Object>();

	/** Teclado numerico con pestana 1 -- Numerico */
	protected transient String[][] abLinea4 = { { "space", "8", "1" },
			{ "Aceptar", "2", "1" } };

	/** Teclado numerico con pestana 2 -- Numerico con espacio */
	protected transient String[][] abLinea5 = { { "123", "8", "1" },
			{ "Aceptar", "2", "1" } };

	/** Arreglo de texto de la linea 1 del teclado 1 */
	protected transient String[][] n1Linea1 = { { "7", "1", "0" },
			{ "8", "1", "0" }, { "9", "1", "0" },
			{ "Backspace", "1", "0", "backspace.gif" } };

	/** Arreglo de texto de la linea 2 del teclado 1 */
	protected transient String[][] n1Linea2 = { { "4", "1", "0" },
			{ "5", "1", "0" }, { "6", "1", "0" }, { "Cancelar", "1", "0" } };

	/** Arreglo de texto de la linea 3 del teclado 1 */
	protected transient String[][] n1Linea3 = { { "1", "1", "0" },
			{ "2", "1", "0" }, { "3", "1", "0" },
			{ "Aceptar", "1", "0", "", "2" } };

	/** Arreglo de texto de la linea 4 del teclado 1 */
	protected transient String[][] n1Linea4 = { { "", "1", "0" },
		{ "0", "1", "0" }, { "Backspace", "1", "0", "backspace.gif" } };

	/** Arreglo de texto de la linea 4 del teclado 2 */
	protected transient String[][] n2Linea4 = { { "0", "2", "1" },
			{ ",", "1", "0" } };

	/** Arreglo de texto de la linea 4 del teclado 3 */
	protected transient String[][] n3Linea4 = { { "0", "3", "1" } };

	/**
	 * Contador para clean teclado_virtual, para eliminar todo por contadores, seria con 2 veces
	 * */
	private int contClean=0;
	
	/**
	 * tope de clean teclado_virtual, para eliminar todo
	 * */
	private int maxClean=2;

	public static Color colorButtonsBackground = new Color(221, 221, 221);

	public static Color colorButtonsForeground = Color.BLACK;
	
	public static Color colorPanelBackground = new Color(215,215,215);

	public static Color colorBackgroundPanel = new Color(215,215,215);

	public static Font fontButtons = new java.awt.Font("Dialog", 1, 14);
		
	public static Font fontTitle = new java.awt.Font("Dialog", 1, 13);

	public static Color titleColor = Color.BLACK;

	/**
	 * Returns the single shared keyboard. When one exists, parent and configuracion are ignored
	 * and only the label, source field and shown value are replaced.
	 */
	public static TecladoMoneda getInstance(JFrame parent, ConfiguracionVU configuracion, String literalCampo, JFormattedTextField campoOrigen) {
	    
		// Set on every open. windowAction clears it on any command.
		TecladoMoneda.isVisibleTeclado = true;
		
		literalCampo = Util.replace(literalCampo, ":", "");    	    	
    	
    	if(TecladoMoneda.instance != null){
    		
    		//añado texto si el campo existe
    		TecladoMoneda.instance.literalCampo = literalCampo;
			TecladoMoneda.instance.getReloadTitle();
    		        
			TecladoMoneda.instance.campoOrigen = campoOrigen;
    		
    		//se le asigna el valor del campo origen al campo destino
					
			double monto = Conversion.formatMontoDouble(campoOrigen.getText().trim());
			// Only a positive amount is copied into the keyboard field. Zero or an amount that
			// parses to a non-positive value opens it empty.
			if(monto>0){
				TecladoMoneda.instance.campoDestino.setText(campoOrigen.getText().trim());
			}else{
				TecladoMoneda.instance.campoDestino.setText("");
			}				
			
			
			if(TecladoMoneda.instance.reminder != null){
				TecladoMoneda.instance.reminder.timer.cancel();
				TecladoMoneda.instance.reminder = null;
			}
			if(TecladoMoneda.instance.configuracion.getTimeoutDatos() > 0){
				TecladoMoneda.instance.reminder = TecladoMoneda.instance.new Reminder(TecladoMoneda.instance.configuracion.getTimeoutDatos());
			}
			
			TimerInactividadCambio.startTVM(instance);
			TimerInactividadCambio.initTVM();
			TecladoMoneda.instance.pack();
			TecladoMoneda.instance.setVisible(true);
		     		
    	}else{
    		// The constructor also stores itself in instance and shows the dialog.
    		TecladoMoneda.instance = new TecladoMoneda(parent, configuracion, literalCampo, campoOrigen);	
    	}
		
		return TecladoMoneda.instance;
    }
	
	/**********************************************************************
	* Constructor: Inicializa los atributos y construye el formulario.<br>
	**********************************************************************/
	public TecladoMoneda(JFrame parent, ConfiguracionVU configuracion, String literalCampo, JFormattedTextField campoOrigen) {

		super(parent, configuracion);
		
		// Siempre debe llamarse al inicio del Levantamiento del Dialogo.
		if(configuracion.getTimeoutDatos() > 0){
			// One-shot timer that sends "cmd.cancel" after the configured time. A timeout of zero
			// or less means no automatic close.
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}	

		literalCampo = Util.replace(literalCampo, ":", "");
		
		// Must run before mostrarTeclado, which builds the buttons from numerico2.
		initTeclados();

		// These fields are read by mostrarTeclado (title, source value, border label), so they
		// must be assigned before it runs.
		this.configuracion = configuracion;
		this.parent = parent;
		this.campoOrigen = campoOrigen;
		this.literalCampo = literalCampo;    
		
		mostrarTeclado();
	    
	    // Set before startTVM so the timer receives this dialog rather than a previous instance.
	    TecladoMoneda.instance = this;
	   
	    this.setLocation(parent.getLocation().x, parent.getLocation().y);
		
	    
		TecladoMoneda.instance.setAlwaysOnTop(true);
		
		TimerInactividadCambio.startTVM(instance);
		TimerInactividadCambio.initTVM();

		setResizable(false);
		setVisible(true);

	    
	}
	
	/**********************************************************************
	* Dispatch window actions for actions.<br>
	* @param actionCommand  Command that tells whats action to perform.
	**********************************************************************/
	@Override
	public void windowAction(Object actionCommand) {
		
		// Any window command stops the keyboard inactivity timer.
		TimerInactividadCambio.cancelTVM();

		boolean closeWindow = false;

		String cmd = null;

		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent){
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			}
			else{
				cmd = actionCommand.toString();
			}
		}

		// "cmd.cancel" comes from Escape or the Reminder timeout. The value is discarded
		// (buttonFlag false).
		if (cmd.equals("cmd.cancel")) { // Escape
			closeWindow = true;
			buttonFlag = false;			
			setVisible(false);
		} else if (cmd.equals("cmd.ok")) { // Ok del campo
			// Copies the value but does not hide the window.
			closeWindow = actionOK();
			buttonFlag = closeWindow;
		} else if (cmd.equals("cmd.hide")) { // Salir del Teclado
			buttonFlag = false;			
			setVisible(false);
		} else if (cmd.equals("cmd.process")) { // Aceptar
			// "Aceptar": copies the value to the source field, then hides the dialog.
			buttonFlag = actionOK();
			setVisible(false);
		}
		
		// Cleared whatever the command was, including unknown ones.
		TecladoMoneda.isVisibleTeclado = false;

	}

	/**********************************************************************
	* Creates the look and feel of the main window that contains the GUI.<br>
	**********************************************************************/
	private void initComponents(Vector teclado) {

		String tecla = null;
		int indice = 0;
		setTitle(configuracion.getTitulo());

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				windowAction("cmd.hide");
			}
		});

		// Borde del Teclado
		Border edge = BorderFactory.createRaisedBevelBorder();

		jpTeclado = new JPanel(new GridBagLayout());

		// For numerico2 this is "63", added as internal padding to every button.
		int ancho = Integer.parseInt((String) teclado.get(0));

		// genero los arreglos y los coloco en el panel de teclado

		for (int i = 0; i < 4; i++) {
			String[][] linea = (String[][]) teclado.get(i + 1);

			int cantProd = linea.length;

			int posX = 0;

			for (int index = 0; index < cantProd; index++) {

				tecla = linea[index][0];

				/* transacciones del mapa, tal y como estan en los iconos de las teclas */
				transMap.put(tecla, tecla);

				int longitud = Integer.parseInt(linea[index][1]);

				final AppJButton iconButton = new AppJButton();

				if (configuracion.isBordeTeclado()) {
					iconButton.setBorder(edge);
				}


				Dimension dAux = null;
				if (ConfiguracionVU.isModoAmpliado()){
					dAux = new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight);
				}else{
					// A flag of "1" gives a 100x50 button and anything else 50x50. For example,
					// the "0" key in n2Linea4 is 100 wide and spans 2 grid columns.
					dAux = new Dimension(50 * (linea[index][2].equals("1") ? ( linea[index][2].equals("1") ?2:1): 1), 50);
				}



				iconButton.setPreferredSize(dAux);				
				
				// key == "Backspace"
				if (linea[index].length == 4)
				{
					// se ubica al backspace o tecla de borrar
					iconButton.setIcon(ConfiguracionVU.iBackspace);
				}
				else
				// 9, 8, 7, CANCELAR, ACEPTAR
				{
					iconButton.setText(tecla);
				}
				iconButton.setBackground(TecladoMoneda.colorButtonsBackground);
				iconButton.setFont(fontButtons);			
				iconButton.setForeground(TecladoMoneda.colorButtonsForeground);

				// Buttons are stored in build order, so indice matches their position in botones.
				botones.add(indice, iconButton);

				jpTeclado.add((AppJButton) botones.get(indice),
							UtilFormas.setGridContraints(
											("gridx=" + posX + 
											",gridy=" + i + 
											",gridwidth=" + longitud +
											",gridheight=" + (linea[index].length == 5 ? "2" : "1") + 
											",fill=" + GridBagConstraints.BOTH +
											",weightx=1.0,weighty=1.0,ipadx=" + ancho + 
											",ipady=0").toString(),
									GridBagConstraints.CENTER,
									new Insets(0, 0, 0, 0)
							));

				((AppJButton) botones.get(indice)).setName(tecla);

				/*
				 * Cada boton procesa la tecla que representa
				 */
				( (AppJButton)   botones.get(indice)).addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
							try {
								String tecla = ((AppJButton) e.getSource() ).getName();
					       		keyPressedAction(tecla);							       		
				    		} catch (VposUniversalException e1) {
				    			log.fatal("error",e1);
				    			excMenu = e1;
				    		} catch (RuntimeException e1) {
				    			log.fatal("error",e1);				    			
				    		}	
								
					}
				});

				// Aceptar gets a second listener that closes with "cmd.process". Its keyAction
				// call adds nothing to the field.
				if ("Aceptar".equals(tecla))
				{
					((AppJButton) botones.get(indice)).setActionCommand("cmd.process");
					((AppJButton) botones.get(indice)).addActionListener(new ActionListener() {

										@Override
										public void actionPerformed(ActionEvent event) {
											windowAction(event);
										}
									});

					((AppJButton) botones.get(indice))
							.setVerifyInputWhenFocusTarget(true);
				}

				if ("Cancelar".equals(tecla))
				{
					((AppJButton) botones.get(indice)).setActionCommand("cmd.hide");

					((AppJButton) botones.get(indice)).addActionListener(new ActionListener() {
										@Override
										public void actionPerformed(ActionEvent event) {
											windowAction(event);
										}
									});
				}

				indice++;
				// Columns advance by gridwidth. In row 4, "0" (width 2) sits at gridx 0 and the
				// decimal key at gridx 2.
				posX = posX + longitud;
			}
		}

		jpTeclado.setBackground(new Color(215, 215, 215));

	}

	/**
	 * Handle the key typed event from the text field.
	 */
	protected void keyPressedAction(String keyChar) throws VposUniversalException {
			
		// Cleared on every key, so getExcMenu reports only the error from the latest key.
		excMenu = NULLEXC;

			// solo se procesan las teclas registradas en el mapa
			if (transMap.containsKey(String.valueOf(keyChar)))
			{
				keyAction(keyChar);
			}
	}

	
	/**********************************************************************
	* Behavior for the actionOK method.<br>
	**********************************************************************/
	@Override
	protected boolean actionOK() {					
		// Copies the typed value back to the source field, trimmed. It always allows closing.
		campoOrigen.setText(campoDestino.getText().trim());
		return true; // cerrar ventana
	}
	

	/**
	 * Contruye el panel de datos para la captura del valor deseado.
	 * 
	 */
	private JPanel getEntradaDatos() {

		// Built only once. Later opens change the label through getReloadTitle.
		if (jpEntradaDatos != null) {

			return jpEntradaDatos;

		}


		jpEntradaDatos = new JPanel();
		
		jpEntradaDatos.setLayout(new GridBagLayout());
		jpEntradaDatos.setBackground(TecladoMoneda.colorPanelBackground);

		TitledBorder titledBorder = BorderFactory.createTitledBorder(
										BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
										" " + literalCampo + " ", 	
										TitledBorder.DEFAULT_JUSTIFICATION,
										TitledBorder.DEFAULT_POSITION, 
										null,
										Color.BLACK);
	    titledBorder.setTitleFont(fontTitle);
	    titledBorder.setTitleColor(titleColor);
		jpEntradaDatos.setBorder(titledBorder);


		jpEntradaDatos.add(getCampo(), 
				UtilFormas.setGridContraints("gridx=0,gridy=1", 
						GridBagConstraints.CENTER,
						new Insets(3, 5, 3, 5)));


		return jpEntradaDatos;
	}
	
	
	/**
	 * Replaces the field border so a reused keyboard shows the new label. Requires getEntradaDatos
	 * to have run.
	 */
	private void getReloadTitle() {

		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " " + this.literalCampo
						+ " ", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
		titledBorder.setTitleFont(new java.awt.Font("Dialog", 1, 13));
		
		jpEntradaDatos.setBorder(titledBorder);
		
	}	
	
 

	/**
	 * Construye el campo de captura del valor.
	 * 
	 */
	private JFormattedTextField getCampo() {
		if (campoDestino == null) {
			campoDestino = new JFormattedTextField();							
			campoDestino.setPreferredSize(new java.awt.Dimension(430, 27));
			campoDestino.setToolTipText("Indique el valor del campo " + this.literalCampo);
		}

		// al iniciar, asigno el mismo valor del campo de dispositivo
		campoDestino.setText(campoOrigen.getText().trim());
		
		return campoDestino;

	}	
	
	
	
	/**
	 *  Key events
	 *  Logica del panel numerico (teclado numerico windows)
	 */
	protected void keyAction(String key)  throws VposUniversalException {			
		// Each virtual key restarts the keyboard inactivity timer.
		TimerInactividadCambio.initTV();
	
			String valorCampoDestino="";
			campoDestino.requestFocusInWindow();
			int pos = campoDestino.getCaretPosition();
			
			valorCampoDestino=campoDestino.getText();
			
			// The caret position is overridden by the text length, so keys always append and
			// Backspace always removes the last character.
			pos=valorCampoDestino.length();

			if(pos>0 && !"Backspace".equals(key)){
				JFormattedTextField.AbstractFormatter formatter = campoOrigen.getFormatter();				
				try {
		          	// The current text is checked with the source field's formatter before the key
		          	// is applied. If the check fails, the key is dropped and mensajeError is set.
		          	// Empty text and Backspace are not checked.
		          	formatter.stringToValue(valorCampoDestino); // verifico valor antes de actualizar el campo
		      	}
		      	catch (ParseException pe) {		    		  
		    	  mensajeError = "Formato incorrecto.";		    		 
		    	  return;
		    	}
			}

			
			// Comandos especiales 
			// [Espaciadora] [Backspace]
			if( "Backspace".equals(key) ) 
	        {                
	        	if(pos>0){
		        	
		        	// With pos equal to the length, substring(pos) is empty. For example, "12,5"
		        	// becomes "12,".
		        	valorCampoDestino = valorCampoDestino.substring(0, pos-1)+valorCampoDestino.substring(pos);
		        	campoDestino.setText(valorCampoDestino);			
		        	campoDestino.setCaretPosition(pos-1);
	        	}else{
	        		// Backspace on an empty field only counts. The timer is restarted just while
	        		// contClean < maxClean (the first time with maxClean = 2).
	        		contClean++;
	    			  
	    			if(contClean < maxClean){ // iniciar timer
	    				TimerInactividadCambio.initTV();
	    			}
	        	}
			} 
			else if( "space".equals( key ) )        
			{
				campoDestino.setText(valorCampoDestino + " ");
			}
			else if( key.equals("Cancelar") || key.equals("Aceptar") || key.charAt(0)==' ' ) 
			{
				// no se agrega nada al campo
			}else{
    			
				String textoTrasCursor = valorCampoDestino.substring(pos);                
                // Appends the key label, e.g. "12" plus "3" gives "123".
                valorCampoDestino = valorCampoDestino.substring(0,pos) + key + textoTrasCursor;
                
        		campoDestino.setText(valorCampoDestino);
        		campoDestino.setCaretPosition(pos+1);	       	        		        	        		
            }
	}

	
	/**
	 * Evento a traves del cual se notifica el click del mouse sobre un
	 * componente
	 */
	public class MyMouseListener extends MouseAdapter {

		/**
		 * Me permite procesar y determinar la accion del usuario sobre el mouse
		 * 
		 * @param me
		 *            MouseEvent
		 * */

		@Override
		public void mouseClicked(MouseEvent me) {
			
    		try {
	       			    		
				String tecla = ((AppJButton) me.getComponent()).getName(); 
	       			        		
        		keyPressedAction(tecla);
							       		
    		} catch (VposUniversalException e1) {
    			log.fatal("error",e1);
    			excMenu = e1;
    		} catch (RuntimeException e1) {
    			log.fatal("error",e1);				    			
    		}				   
		}

	}	
		
	
	/**********************
	* Inicializo Teclados *
	**********************/
	private void initTeclados()
	{
		/*************** Orden del vector de numericos **************
		*
		* valor 1:numerico con 1 pestaña
		* valor 2:numerico con 2 pestañas
		* valor 3:numerico con 3 pestañas
		*/
		

		// Linea 1 de numericos
		numerico1.add("63");
		numerico1.add(n1Linea1);
		numerico1.add(n1Linea2);
		numerico1.add(n1Linea3);
		numerico1.add(n3Linea4);

		// Linea 2 de numericos
		numerico2.add("63");
		numerico2.add(n1Linea1);
		numerico2.add(n1Linea2);
		numerico2.add(n1Linea3);
		try{
			// The second key of row 4 becomes the configured decimal separator. If reading the
			// configuration fails, it falls back to ",". This must run before initComponents reads
			// the label.
			n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
		}catch(VPosException e){
			log.warn(e.getLocalizedMessage());
			n2Linea4[1][0] = ",";
		}
		numerico2.add(n2Linea4);

		// Linea 3 de numericos
		numerico3.add("63");
		numerico3.add(n1Linea1);
		numerico3.add(n1Linea2);
		numerico3.add(n1Linea3);
		numerico3.add(n3Linea4);

		// numerico 4 
		numerico4.add("63");
		numerico4.add(n1Linea1);
		numerico4.add(n1Linea2);
		numerico4.add(n1Linea3);
		
	}


	/**********************************
	* Mostrar Teclado del campo Deseado
	**********************************/
	private void mostrarTeclado()
	{		
		// This also creates campoDestino (via end and getEntradaDatos), which the caret call below
		// needs.
		initComponents(this.numerico2);

		end();

		campoDestino.setCaretPosition(0);
		this.pack();
		
	}


	private void setLineas()
	{
		componentes.add(jpTeclado, 
				UtilFormas.setGridContraints("gridx=0,gridy=1,fill=" + GridBagConstraints.CENTER,
						GridBagConstraints.CENTER, 
						new Insets(0, 0, 0, 0)));

	}

	
	/**********************************************************************
	* Arma el panel de componentes con el campo de datos y el teclado.<br>
	**********************************************************************/
	private void end() {		

		// Removes any previous panel so rebuilding does not stack two panels in the content pane.
		getContentPane().remove(componentes);

		componentes = new JPanel(new GridBagLayout());
		componentes.setBackground(TecladoMoneda.colorBackgroundPanel);
		
		componentes.add(getEntradaDatos(),
						UtilFormas.setGridContraints("gridx=0,gridy=0,fill=" + GridBagConstraints.CENTER,
								GridBagConstraints.CENTER,
								new Insets(5, 0, 5, 0)));

		setLineas();
		

		 getContentPane().add(componentes);
						
		validate();
	}
	
	
	/**
	 * One-shot timer that cancels the dialog after the given milliseconds.
	 */
	public class Reminder {
        private final transient Timer timer = new Timer();
        public Reminder(int miliseconds) {
            timer.schedule(new RemindTask(), miliseconds);
        }

        class RemindTask extends TimerTask {
            @Override
            public void run() {
            	windowAction("cmd.cancel");
                // Ends the timer thread after the single run.
                timer.cancel(); //Terminate the timer thread
            }
        }

       
    }	
	
    /**
     * Propiedad <code>excMenu</code>.
     *
     * @return Returns the excMenu.
     */
    public Exception getExcMenu() {
        return excMenu;
    }  
    
	
	@Override
	public boolean isButtonFlag() {
		return buttonFlag;
	}
	
	
}
