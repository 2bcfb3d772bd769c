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
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.petro.forma.AbstractDialogoBasePetro;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Diálogo con un teclado virtual numérico para capturar montos.
 * Cada fila de botones es un arreglo donde cada elemento tiene:
 *   0 nombre caracter
 *   1 cantidad de columnas que ocupa el botón (ancho)
 *   2 indica si el botón es de doble ancho ("1")
 * Un elemento de 4 campos muestra el icono de borrado y uno de 5 campos
 * ocupa dos filas de alto.
 */
public class TecladoMoneda extends AbstractDialogoBasePetro{


	/** 
	 * 
	 */
	private static final long serialVersionUID = 5685067944960708955L;

	/**
	 * Logger para esta clase
	 */
	private static final Logger log = LogManager.getLogger(TecladoMoneda.class);

	protected static final Exception NULLEXC = null;
	 private static TecladoMoneda instance = null;
	/**
	 * Ventana padre.
	 */
	
	protected transient JFrame parent;
	
	/**
	 * Puntero a la configuración actual
	 */
	protected transient ConfiguracionVU configuracion;

	/**
	 * Referencia al campo de donde se invocó este diálogo
	 */
	protected transient JFormattedTextField campoOrigen;
	
	/**
	 * Campo del diálogo donde se edita el valor
	 */
	protected transient JFormattedTextField campoDestino;
	
	/**
	 * Tamaño del panel con los botones
	 */
	protected transient int size;

	/**
	 * Indica si es una ventana modal o no.
	 */
	protected boolean modal;
	/**
	 * Variable donde se cabturará el error de menú
	 */
	protected transient Exception excMenu;

	/**
	 * Nombre del recurso
	 */
	protected String nombreRecurso;
	
    //Guarda la transormación entre lo que muestra el teclado y lo
	//que devuelve al presionar los botones
	protected Map<String,String> transMap = new HashMap<String,String>();	
	
	protected JPanel componentes = new JPanel();
	
	//Array con referencia a los botones
	protected Vector botones = new Vector();
	
	protected JPanel jpEntradaDatos;
	
	protected JPanel[] jpLinea = new JPanel[4];
	
	/*
     * Panel con los botones del teclado
     */
    protected JPanel jpTeclado = new JPanel();    
    
    
	/*
	 * Texto que identifica el campo a capturar y su etiqueta
	 */
	protected String literalCampo;
	protected JLabel jlEtiqueta;

	/*
	 * Teclados soportados
	 */
	protected Vector<Object> numerico1= new Vector(); 
	protected Vector<Object> numerico2 = new Vector(); 
	protected Vector<Object> numerico3 = new Vector();
	protected transient Vector<Object> numerico4 = new Vector();
	
	///VECTORES de strings para cada una de las filas de las que 
	///se componen cada uno de los teclados soportados
	//n1: Teclado numerico sólo con enteros
	//n2: Teclado numerico con separador decimal
	protected transient String[][] abLinea4 = {{"space", "8","1"},{"Aceptar", "2","1"}};
	protected transient String[][] abLinea5 = {{"123", "8","1"},{"Aceptar", "2","1"}};
	protected transient String[][] n1Linea1 = {{"7", "1","0"},{"8", "1","0"},{"9", "1","0"},{"Backspace", "1","0","backspace.gif"}};
	protected transient String[][] n1Linea2 = {{"4", "1","0"},{"5", "1","0"},{"6", "1","0"},{"Cancelar", "1","0"}};
	protected transient String[][] n1Linea3 = {{"1", "1","0"},{"2", "1","0"},{"3", "1","0"},{"Aceptar", "1","0","","2"}};
	protected transient String[][] n1Linea4 = {{"", "1","0"},{"0", "1","0"},{"Backspace", "1","0","backspace.gif"}};
	protected transient String[][] n2Linea4 = {{"0", "2","1"},{",", "1","0"}};
	protected transient String[][] n3Linea4 = {{"0", "3","1"}};
			
	//Contador de Limpiezas en el Campo
	private int contClean=0;
			
	//Máxima cantidad de Limpiezas permitidas
	private int maxClean=2;
	
	/** Temporizador de cierre automatico del dialogo actual */
	private transient Reminder reminder;
	
	public static Color colorButtonsBackground = new Color(221,221,221);
	public static Color colorButtonsForeground = Color.BLACK;
	public static Color colorPanelBackground = new Color(215,215,215);
	public static Color colorBackgroundPanel = new Color(215,215,215);
	public static Font fontButtons = new Font("Dialog", Font.BOLD, 14);
	public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);
	public static Color titleColor = Color.BLACK;
	
	
	/**
	 * Keeps one dialog; parent and configuracion are used only on the first call, later calls
	 * reuse it, retitle it and reload the amount from campoOrigen.
	 */
	public static TecladoMoneda getInstance(JFrame parent, ConfiguracionVU configuracion, String literalCampo, JFormattedTextField campoOrigen) {
		
		isVisibleTeclado=true;
		
		literalCampo=Util.replace(literalCampo, ":", "");
						
		if(instance!=null){
			instance.literalCampo=literalCampo;			
			instance.getReloadTitle();
			
			instance.campoOrigen=campoOrigen;				
			double monto=Conversion.formatMontoDouble(campoOrigen.getText().trim());
			
			// Only a positive amount is copied, so a zero amount opens with an empty field.
			if(monto>0){
				instance.campoDestino.setText(campoOrigen.getText().trim());
			}else{
				instance.campoDestino.setText("");
			}
			
			if(instance.reminder != null){
				instance.reminder.timer.cancel();
				instance.reminder = null;
			}
			if(instance.configuracion.getTimeoutDatos()>0){
				instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
			}
			
			// The dialog is registered with the timer before the timer is started.
			TimerInactividadPetro.startTVM(instance);
			//Iniciar el Timer para el teclado
			TimerInactividadPetro.initTVM();
			
			instance.pack();
			instance.setVisible(true);
		}else{
			instance = new TecladoMoneda(parent, configuracion, literalCampo, campoOrigen);
		}
		
		return instance;
		
		
    }

	/**
	 * Cconstructor
	 * 
	 *	
	 * @param parent la ventana padre de donde se muestra este dialogo.
	 * @param configuracion las clase con los valores de configuración.
	 */
	public TecladoMoneda(JFrame parent, ConfiguracionVU configuracion, String literalCampo, JFormattedTextField campoOrigen){
		
		super(parent, configuracion);
		
		// A reminder is created only for a positive data timeout.
		if(configuracion.getTimeoutDatos()>0){
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}
				
		literalCampo=Util.replace(literalCampo, ":", "");
		
		// The layout vectors must be filled before mostrarTeclado builds the buttons from
		// numerico2.
		this.initTeclados();
		// These three fields must be set before mostrarTeclado, which reads the title, the source
		// text and the label.
		this.configuracion=configuracion;
		
		this.parent=parent;
		this.campoOrigen=campoOrigen;
		this.literalCampo=literalCampo;
		
		//Arma el Teclado
		this.mostrarTeclado();
		
		// instance is set here so startTVM below registers this dialog and later getInstance calls
		// reuse it.
		instance = this;
		
		// Opens at the parent's top left corner; parent must not be null here.
		this.setLocation(parent.getLocation().x,parent.getLocation().y);
		
		//Colocar encima de todo
		this.setAlwaysOnTop(true);
		
		//Se asigna al TimerInactividad con el Teclado
		TimerInactividadPetro.startTVM(instance);
		//Iniciar el Timer para el teclado
		TimerInactividadPetro.initTVM();
		
		this.setResizable(false);
    	this.setVisible(true);
    	

	    	    	
	}	
	
	/**
	 * Reacción a las acciones sobre los botones que manejan la ventana(aceptar, cancelar).
	 * @param actionCommand el texto o el evento que representa la acción a ejecutar.
	 */
	public void windowAction(Object actionCommand){
		
		// Any window command stops the virtual keyboard timer.
		TimerInactividadPetro.cancelTVM();

		boolean closeWindow = false;
		String cmd = null;
		if(actionCommand != null) {
			if( actionCommand instanceof ActionEvent ) {
				cmd = ((ActionEvent)actionCommand).getActionCommand();
			}else{
				cmd = actionCommand.toString();
			}
		}
		// cmd.cancel and cmd.hide leave buttonFlag false; cmd.process copies the value to
		// campoOrigen and hides; cmd.ok copies it but leaves the dialog shown.
		if(cmd.equals("cmd.cancel")) {
			closeWindow = true;
			buttonFlag = false;
			this.setVisible(false);
		}else if(cmd.equals("cmd.ok")) {
			closeWindow = this.actionOK();
			buttonFlag = closeWindow;
		}else if(cmd.equals("cmd.hide")) {
			buttonFlag = false;
			this.setVisible(false);
		}else if(cmd.equals("cmd.process")) {
			buttonFlag = this.actionOK();
			this.setVisible(false);
		}
		
		// Reset for every command, including unknown ones.
		isVisibleTeclado=false;
		
	}
	

	private void initComponents(Vector teclado) {
		String tecla = null;
		int indice =0;
		setTitle(configuracion.getTitulo());
		// window listener
		this.addWindowListener( new WindowAdapter() {
									public void windowClosing(WindowEvent e) {
										windowAction("cmd.hide");
									}
								}
							  );

		//Instanciar el borde para los botones
		Border edge = BorderFactory.createRaisedBevelBorder();
        
		jpTeclado = new JPanel(new GridBagLayout());        
        
        //Obtener el valor declarado en pixeles para el espacio entre los botones
        int ancho = Integer.parseInt((String)teclado.get(0));
        
        for(int i=0; i<4; i++){
        	
        	// Row i of the grid is element i+1; four rows are read.
        	String[][] linea = (String[][])teclado.get(i+1);
        	
            final int cantProd = linea.length;
            
            int posX = 0;
            
            for(int index  = 0; index < cantProd; index++) {
            	
            	//Obtener el Caracter del botón
            	tecla = linea[index][0];            	
            	
            	//Se pone en el Mapeo
            	this.transMap.put(tecla, tecla);

            	//Obtener la Longitud del Botón o cantida de columnas en el GridBagLayout
            	int longitud = Integer.parseInt(linea[index][1]);
            	
            	AppJButton iconButton = new AppJButton();
            	
            	if (configuracion.isBordeTeclado()){
            		iconButton.setBorder(edge);
            	}            	
            	
            	Dimension dAux=null;
            	if(ConfiguracionVU.isModoAmpliado()) {
            		dAux = new Dimension(ThemeMetal.jBottonWidth,ThemeMetal.jBottonHeight);
	        	}else{
	        		// Buttons flagged "1" are 100 by 50 pixels, others 50 by 50.
	        		dAux=new Dimension((50*(linea[index][2].equals("1")?linea[index][2].equals("1")?2:1:1)),50);
	        	}
            	
            	iconButton.setPreferredSize(dAux);            	
            	   
            	// A four-field entry shows the backspace icon instead of text; a five-field entry
            	// (Aceptar) spans two rows, so in numerico2 it fills column 3 of rows 2 and 3
            	// beside the 0 and separator keys.
            	if(linea[index].length == 4) {
            		iconButton.setIcon(ConfiguracionVU.iBackspace);
            	}else{
            		iconButton.setText(tecla);
            	}	          	
            	            
                //Color del Botón
                iconButton.setBackground(colorButtonsBackground);
                
                //Fuente del Botón
            	iconButton.setFont(fontButtons);
            	
            	//Color de la Fuente del Botón
            	iconButton.setForeground(colorButtonsForeground);
            	
                botones.add(indice, iconButton);            	
            	
            	//Agrega al jpTeclado
            	jpTeclado.add(	(AppJButton)botones.get(indice),
            					UtilFormas.setGridContraints(
	        													"gridx="+posX+",gridy="+i+",gridwidth="+longitud+",gridheight="+((linea[index].length==5)?"2":"1")+",fill="+GridBagConstraints.BOTH+",weightx="+(1.0)+",weighty="+(1.0)+",ipadx="+ancho+",ipady=0",
	        										GridBagConstraints.CENTER, new Insets(0,0,0,0)));
            	
            	
            	//Se Asigna al botón una etiqueta para saber que se pulsó
            	((AppJButton)botones.get(indice)).setName(tecla);
            	
            	//Asignación del Listener Con el renglón (adicional)
        		((AppJButton)botones.get(indice)).addActionListener(new ActionListener() {
        			    		
        			
        		    		/*
        		    		 * (non-Javadoc)
        		    		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
        		    		 */
        		    		public void actionPerformed( ActionEvent e ) {
        		    			
        		    			// A VposUniversalException is kept in excMenu for getExcMenu;
        		    			// runtime errors are only logged.
        		    			try{
        		    				String nombreTecla = ((AppJButton)e.getSource()).getName();
        		    				keyPressedAction( nombreTecla );       		    				
        		    			}catch (VposUniversalException e1) {
        		    				log.fatal( "error", e1);
        		    				excMenu = e1; 
        		    				
        		    			} catch (RuntimeException e1) {
        		    				log.fatal( "error", e1);
	        		           }
        		    			
        		    		}
        		    	}
        		    );
        		
        		
        		//Si es botón Aceptar
        		if("Aceptar".equals(tecla)) {
    			
	        		//Asignación del botón con el windowAction
	        		((AppJButton)botones.get(indice)).setActionCommand("cmd.process");	        		
	        		
	        		((AppJButton)botones.get(indice)).addActionListener( new ActionListener() {
	    		 
	        															public void actionPerformed( ActionEvent event ) {
	        																windowAction(event);					                            	
	        															}
	        														}
	        		                                                ); 
	        		((AppJButton)botones.get(indice)).setVerifyInputWhenFocusTarget(true);
        		}

        		
        		//Si es botón Cancelar
        		if("Cancelar".equals(tecla)) {
    			
	        		//Asignación del botón con el windowAction
	        		((AppJButton)botones.get(indice)).setActionCommand("cmd.hide");
	        		((AppJButton)botones.get(indice)).addActionListener( new ActionListener() {
	    	        	 
	    	        	 public void actionPerformed( ActionEvent event ) {
	    	        		 windowAction(event);					                            	
	    	        	 }
	        			}
	        		);
        		}	          
    			        		
        		indice = indice + 1;
        		// The next column starts after this button's span, e.g. "0" with span 2 puts ","
        		// at gridx 2.
        		posX = posX + longitud;           
            	
            }
            
        }
        
		//Color general del fondo del Teclado
        jpTeclado.setBackground(new Color(215,215,215));
		
	}
	
	
	protected void keyPressedAction( String keyChar)  throws VposUniversalException {
		
		// Clears the error left by a previous key.
		excMenu = NULLEXC;			
		if( transMap.containsKey( String.valueOf( keyChar ))){					
			keyAction( keyChar );			
        }
	}

	/**
	 * Implementación de la acción OK.
	 */
	protected boolean actionOK(){
		// Always reports success; the trimmed text replaces campoOrigen's.
		campoOrigen.setText(campoDestino.getText().trim());
		return true;	
	}//actionOK()
	
	
	
	private JPanel getEntradaDatos() {
		// Built once; a reused dialog changes only its title through getReloadTitle.
		if(jpEntradaDatos != null){
			return jpEntradaDatos;
		}
		jpEntradaDatos = new JPanel();
		jpEntradaDatos.setLayout(new GridBagLayout());
		jpEntradaDatos.setBackground(colorPanelBackground);
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
																	 " "+literalCampo+" ",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,null,Color.BLACK);
		titledBorder.setTitleFont(fontTitle);
		titledBorder.setTitleColor(titleColor);
		jpEntradaDatos.setBorder(titledBorder);
		jpEntradaDatos.add(getCampo(), UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(3,5,3,5)));
		return jpEntradaDatos;
	}
	
	/**
	 * Needs jpEntradaDatos already built; replaces the border so the new literalCampo shows.
	 */
	private void getReloadTitle(){						
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
																	 " "+literalCampo+" ",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,null,Color.BLACK);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));					
		jpEntradaDatos.setBorder(titledBorder);
	}
	
	private JFormattedTextField getCampo(){
		if(campoDestino == null){			
			campoDestino= new JFormattedTextField();
			campoDestino.setPreferredSize(new Dimension(430,27));
			campoDestino.setToolTipText("Indique el valor del campo "+literalCampo);
		}
		// Runs on every call, so the field is reloaded from campoOrigen.
		campoDestino.setText(campoOrigen.getText().trim());
		return campoDestino;

	}
		
	/**
	 * Si recibe un número lo agrega al final del campo, si recibe backspace borra
	 * el último caracter del campo. Si el contenido actual no cumple el formato
	 * del campo origen no hace cambios.
	 */
	protected void keyAction( String key) throws VposUniversalException {
		
		//Reiniciar el Timer para el teclado
		if(!"Cancelar".equals(key) && !"Aceptar".equals(key)){
			TimerInactividadPetro.initTVM();
		}

		
		JTextField campo;        	
    	campo = (JTextField) campoDestino;
    	
    	String valorCampoDestino = "";
    	campo.requestFocusInWindow();
		int pos=campo.getCaretPosition();
		valorCampoDestino=campo.getText();
		// pos is replaced by the text length, so keys always append and Backspace always removes
		// the last character, wherever the caret is.
		pos=valorCampoDestino.length();
		//valido el formato...
		if (pos>0){
			JFormattedTextField.AbstractFormatter formatter=campoOrigen.getFormatter();
			try {
				// The current text must parse with campoOrigen's formatter, otherwise the key is
				// ignored and mensajeError is set; an empty field skips this check.
				formatter.stringToValue(valorCampoDestino);
			} catch (ParseException pe) {
				mensajeError="Formato incorrecto.";
				return;
			}
		}
		
    	if( "Backspace".equals( key)) {					
			if(pos>0){
				// E.g. "12,5" becomes "12," with the caret at 3.
				valorCampoDestino=valorCampoDestino.substring(0, pos-1) + valorCampoDestino.substring(pos);
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos-1);
			}else{   
               // Backspace on an empty field counts toward maxClean; with maxClean 2 only the
               // first such press restarts the timer again.
               contClean++;
               if(contClean<maxClean){
   					//Iniciar el Timer para el teclado
   					TimerInactividadPetro.initTVM();
   				}
    		}			
    	
    	} else if( "space".equals( key)) {
    		campoDestino.setText(valorCampoDestino + " ");
			
    	} else if( key.equals("Cancelar") || key.equals("Aceptar")|| key.charAt(0)==' ') {
    		//Teclas de control: no se agregan al campo
    	    			    	
    	}else{
    		
	    	String textoTrasCursor = valorCampoDestino.substring( pos);
	    	// Inserts at pos, the end of the text: "12" with key "3" gives "123" and caret 3.
	    	valorCampoDestino = valorCampoDestino.substring(0, pos) + key + textoTrasCursor; 		
	    	campoDestino.setText(valorCampoDestino);	   
			campoDestino.setCaretPosition(pos+1);
    	}
	}
	
	/**
	 * Same handling as the button action listener, for mouse clicks.
	 */
	public class MyMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent me) {
        	
	    	try {
	    		String nombreTecla = ((AppJButton)me.getComponent()).getName();
	    		keyPressedAction( nombreTecla );
			} catch (VposUniversalException e) {
				log.fatal( "error", e);
				excMenu = e; 
			} catch (RuntimeException e) {
				log.fatal( "error", e);
        	}	    		
        }
    }    
	
	private void initTeclados(){
		//La primera ocurrencia de cada teclado contiene el espacio
		//horizontal adicional de los botones
		numerico1.add("63");
		numerico1.add(n1Linea1);
		numerico1.add(n1Linea2);		
		numerico1.add(n1Linea3);
		numerico1.add(n3Linea4);
		
		numerico2.add("63");
		numerico2.add(n1Linea1);
		numerico2.add(n1Linea2);		
		numerico2.add(n1Linea3);
		try{  
			// The separator key's label comes from ConfiguracionVP, with "," if that fails; it
			// must be set before initComponents reads the label into transMap and the button text.
			n2Linea4[1][0]=ConfiguracionVP.getInstance().getDecimales();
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
	
	private void mostrarTeclado(){
		// Only numerico2, the layout with the decimal separator, is built.
		initComponents(numerico2);
		end();
		// The caret starts at 0; keyAction appends at the end regardless.
		campoDestino.setCaretPosition(0); 
		campoDestino.setBackground(Color.WHITE);
		this.pack();
	}
	
	
    private void setLineas(){
    	componentes.add(jpTeclado,UtilFormas.setGridContraints(	"gridx=0,gridy=1,fill=10", 
    			GridBagConstraints.CENTER, new Insets(0,0,0,0)));
    }

	
	
	private void end() {
		// Removes the previous panel so rebuilding does not stack a second one; validate then lays
		// out the new one.
		getContentPane().remove(componentes);
		componentes = new JPanel(new GridBagLayout());
		componentes.setBackground(colorBackgroundPanel);
		componentes.add(getEntradaDatos(), 			UtilFormas.setGridContraints("gridx=0,gridy=0,fill=10", 
																				GridBagConstraints.CENTER, new Insets(5,0,5,0)));
		setLineas();
		getContentPane().add(componentes);
		this.validate();
	}


	
	/**
	 * Devuelve la excepcion que se creo por causa de un error en el menu
	 * @return Exception.
	 */
	public Exception getExcMenu(){
		return excMenu;
	}
	
	/**
	 * Permite hacer un conocimiento si el boton fue o no precionado.
	 * @return boolean true si fue presionado el boton aceptar y false en otro caso.
	 */
	public boolean isButtonFlag(){
		return buttonFlag;
	}
}
