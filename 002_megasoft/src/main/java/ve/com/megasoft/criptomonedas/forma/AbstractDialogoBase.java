/*
 * Base class for the modal Swing dialogs of a cryptocurrency payment flow. Subclasses build
 * captions, value components and lists with armarEtiquetas, armarCampos and armarAcciones, keyed
 * by field-name strings. They build the button panel with construirPanelBotones, and every button,
 * key, timeout and close command ends in windowAction. windowAction maps the command onto
 * closeWindow and buttonFlag, calling actionOK or actionProcess on the way, and disposes the
 * dialog when closeWindow is true; callers then read isButtonFlag and getExcDialogo. While
 * focused, the fiat amount field swaps between a strict formatter factory and a permissive one,
 * and its verifier can open a virtual keyboard. The shared font and border fields fo and bo are
 * overwritten by each builder call, and the static size constants and isVisibleTeclado are shared
 * by every dialog.
 */
package ve.com.megasoft.criptomonedas.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.forma.listener.ProcesoTecladoMonto;
import ve.com.megasoft.criptomonedas.forma.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.criptomonedas.util.TimerInactividadCriptomonedas;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.forma.KeyboardEventHandler;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;

/**
 * Subclasses must supply actionOK. The five-argument constructor arms a data-entry timeout and
 * routes the close button through windowAction; the other two start the inactivity timer, place
 * the dialog at the parent's origin and record error "B10" on close.
 */
public abstract class AbstractDialogoBase extends JDialog {

  private static final long serialVersionUID = 8582056420215391313L;
	
	/** The Constant log. */
	private static final Logger log = LogManager.getLogger(AbstractDialogoBase.class);
	
  /**
   * These command strings are compared in windowAction. The buttons set the same literals, so
   * changing a value here also requires changing those literals.
   */
  public static final java.lang.String CMD_CANCEL          = "cmd.cancel";
  public static final java.lang.String CMD_OK              = "cmd.ok";
  public static final java.lang.String CMD_HIDE            = "cmd.hide";
  public static final java.lang.String CMD_PROCESS         = "cmd.process";
  
  /**
   * MONEDA and NUMERICO make reconfigurarCampoTexto size a field by digit width; TEXTO, or any
   * other value, sizes it by letter width.
   */
  protected final static String MONEDA = "moneda";
	public static final String NUMERICO  = "numerico";
	public static final String TEXTO     = "texto";
  
  // formatos de los componentes
  protected int      lenJLabel = 160; // ancho de todos los JLabel
  protected int      altoJLabel = 20; // alto de todos los labels (nombre del campo)
  /**
   * Static, so a change made by one dialog affects every dialog built afterwards.
   */
  protected static int      altoJComponent = 20; // alto de todos los jComponent (el valor)
  protected static int      altoTipoCripto = 20; // alto de las celdas de la lista de criptomonedas
  
  protected static int      lenMontos = 130; // ancho de los campos monto
  protected static int      lenReferencia = 250; // ancho del campo referencia
  protected static int      altoReferencia = 20; // alto del campo referencia
  protected static int      altoVTId    = 25; // alto y ancho del combo VTerminal
  protected static int      lenVTId     = 60; 
  protected static int      lenComboVTId = 106; 
  
	/**
	 * Upper bound applied by both the strict and the provisional amount formatters.
	 */
	protected static Double mtoMaximoPermitido = Conversion.formatMontoDouble("999999999999");

  /**
   * Also used to position the dialog and as the owner of the virtual keyboard.
   */
  protected JFrame  parent = null;	  // referencia al padre para pasar valores entre forms
  protected ConfiguracionVU  configuracion;
  protected ConfiguracionVP sistConfiguracion;
  protected ConfiguracionCripto configuracionCripto;

  /**
   * True only after actionOK or actionProcess returned true; cancel sets it to false. It starts
   * out false, so closing through the window button in the shorter constructors leaves it false.
   */
  protected boolean buttonFlag;
  
  /**
   * Read in windowAction's finally block to decide whether the dialog is disposed.
   */
  protected boolean closeWindow = false;
  
  protected transient int    ejeX;
  protected transient int    ejeY; // ubicacion de la forma en pantalla
  
  /**
   * Static, so it is shared across dialogs; windowAction sets it to false for every command it
   * handles.
   */
  protected static boolean     isVisibleTeclado = false; // notifica si hay un teclado virtual visible en pantalla
  
  /**
   * Holds VPosException "B10" after the window is closed in the two shorter constructors; it is
   * exposed through getExcDialogo.
   */
  protected VPosException excDialogo;

  protected transient String vtId = "";

  protected Locale  locale    = Locale.getDefault();
  /**
   * Must be set by the subclass before armarTVerminal or armarTVerminalASeleccionar, which read
   * the keys "window.vtId" and "<pos>.label" from it.
   */
  protected ResourceBundle resources = null;   // este objeto contiene los datos propios de c/dialogo usados para construir las formas
  
  /**
   * Holds the last virtual keyboard opened for the amount field.
   */
  protected TecladoMoneda tvTeclado = null;
  
  // *** areas de la forma principal
  
  protected JNotificacion mensajesPanel = new JNotificacion(null,30);
  protected JPanel camposAyudaPanel = new JPanel();
  protected JPanel camposPanel = new JPanel();
  protected JLabel ayudaPanel = new JLabel();
  protected JPanel botonesPanel = new JPanel();
  protected JPanel tVirtualPanel = new JPanel();
  protected AppJButton okButton = new AppJButton();
  protected AppJButton cancelButton = new AppJButton();
  /**
   * Root content panel with a GridBagLayout.
   */
  protected JPanel jContentPane = new JPanel(new GridBagLayout());

  /**
   * Display and edit formatters built by armarMascaraMonto; currFactory wraps both and is
   * installed on montoFiat.
   */
  protected NumberFormatter dnFormat;
  protected NumberFormatter enFormat;
  protected DefaultFormatterFactory currFactory = null;
  
  
	protected JPanel jpDCliente = new JPanel();
	protected JLabel eDCliente = new JLabel("",SwingConstants.LEFT); 

	protected JPanel jpMontoFiat = new JPanel();
	protected JLabel eMontoFiat = new JLabel("",SwingConstants.RIGHT); 
	/**
	 * Stays null until armarCampos("montoFiat") runs. armarAcciones("montoFiat") and
	 * armarMascaraMonto dereference it, so they must come after that call.
	 */
	protected AppJFormattedTextField montoFiat = null;  
	protected JLabel montoFiatT = null;  
	protected MaskFormatter mascaraMonto = null; 
  
	protected JPanel jpMonedaFiat = new JPanel();
	protected JLabel eMonedaFiat = new JLabel("",SwingConstants.RIGHT);
	protected JList<?> monedaFiat = new JList<>();
	protected JLabel monedaFiatT = new JLabel("",SwingConstants.LEFT);
	protected MaskFormatter mascaraMonedaFiat = null;
	
	protected JPanel jpMontoServicios = new JPanel();
	protected JLabel eMontoServicios = new JLabel("",SwingConstants.RIGHT);
	protected JLabel montoServicios = new JLabel(); 

	
	protected JPanel jpDCripto = new JPanel();
	protected JLabel eDCripto = new JLabel("",SwingConstants.LEFT);

	protected JPanel jpMontoCriptomoneda  = new JPanel();
	protected JLabel eMontoCriptomoneda = new JLabel("",SwingConstants.RIGHT);
	protected JLabel montoCriptomoneda = new JLabel();


	protected JPanel jpTipoCriptomoneda = new JPanel();
	protected JLabel eTipoCriptomoneda = new JLabel("",SwingConstants.RIGHT);
	protected JList<?> tipoCriptomoneda = new JList<>();
	protected JLabel tipoCriptomonedaT = new JLabel("",SwingConstants.LEFT);
	
	protected JPanel jpReferencia = new JPanel();
	protected JLabel eReferencia = new JLabel("",SwingConstants.RIGHT);
	protected JLabel referencia = new JLabel("",SwingConstants.LEFT);
	
	/**
	 * List model behind monedaFiat. The length of tipoMonedaValores sets the visible row count, so
	 * the array must be assigned before armarCampos("monedaFiat").
	 */
	protected DefaultListModel tipoMonedaModel = new DefaultListModel();
	protected String [] tipoMonedaValores = null;
	protected int cantTipoMonedaValores=0;
	
	/**
	 * List model behind tipoCriptomoneda. tipoCriptomonedaValores must be assigned before
	 * armarCampos("tipoCriptomoneda") for the same reason.
	 */
	protected DefaultListModel tipoCriptomonedaModel = new DefaultListModel();
	protected String [] tipoCriptomonedaValores = null;	

	protected JPanel jpVTerminal = null;
	protected JLabel eVTerminal = new JLabel();
	/**
	 * Created by armarTVerminalASeleccionar, with one item per configured terminal code.
	 */
	protected AppJComboBox vtIdASeleccionar = null; 
	protected JLabel vtIdSeleccionado = new JLabel("", SwingConstants.LEFT);
	protected AppJFormattedTextField vtIdSeleccionLista = new AppJFormattedTextField();
	
	protected Map<String,ImageIcon> listaImagenes = new LinkedHashMap<String,ImageIcon>(); // la imagen aparece con cada boton

	/**
	 * Help icons keyed by component name or by "accionesConfirmacion" and "vtIdASeleccionar". Most
	 * listeners skip the icon change while the map is empty. A key with no entry makes Map.get
	 * return null, which clears the icon.
	 */
	protected Map<String,ImageIcon> imagenes = new LinkedHashMap<String,ImageIcon>();
	
	protected String [] codVTerminal = null;
	/**
	 * Stays 0 when "window.vtId" is missing or not numeric, so the label key then becomes
	 * "0.label".
	 */
	protected int    posVTerminal = 0;
	
	protected DatosCriptomoneda datosCriptomoneda = null;
	protected DatosPetro datosPetro = null;

	protected Map<String, CamposEspeciales> valoresEspecialesDialogo = null;

	/**
	 * Template components: bo and fo are re-read from modelo or modeloLabel before each component
	 * is styled.
	 */
	protected JLabel modeloLabel = new JLabel();  //@jve:decl-index=0:visual-constraint="914,89"
	protected AppJFormattedTextField modelo = new AppJFormattedTextField();  //@jve:decl-index=0:visual-constraint="914,113"
	protected Border bo = modelo.getBorder();
  protected Font  fo = modelo.getFont();
	
  
 	/**
 	 * mensajeError, minsize and size are filled by validarCampoTexto and keep their values after
 	 * the call.
 	 */
 	protected String mensajeError;
 	protected int minsize = 0;
 	protected int size = 0;
 	protected String campo ="";
 	protected String label ="";
 	protected int sizeCampo = 0;
  protected int longitud = 0;
  
  protected String resourceFile = "";
  
	/**
	 * Maps a component name to "min,max" length limits, for example "1,10"; validarCampoTexto
	 * reads it.
	 */
	protected Map<String,String> parmValidacion = new LinkedHashMap<String,String>();
	protected int cantCampos = 0;
	protected int transOrigen = 0;

	/**
	 * Stores its arguments, takes the configuration singleton, and arms a data-entry timeout when
	 * one is configured. This constructor neither starts the inactivity timer nor sets a location.
	 */
	public AbstractDialogoBase(final JFrame parent, final ConfiguracionVU configuracion, final DatosCriptomoneda datosCriptomoneda, final Map<String, CamposEspeciales> valoresEspecialesDialogo, String resourceFile) {
    	super(parent,true);

      try {
      	this.parent = parent;
      	this.configuracion = configuracion;
      	// sistConfiguracion is assigned only here. With the other constructors it stays null, and
      	// the try blocks in the armarTVerminal methods absorb the resulting failure.
      	sistConfiguracion = ConfiguracionVP.getInstance();
      	this.datosCriptomoneda = datosCriptomoneda;
      	this.valoresEspecialesDialogo=valoresEspecialesDialogo;
      	this.resourceFile = resourceFile;
      } catch(final Exception exc){
      	// If any assignment above throws, the constructor returns before the timeout and close
      	// listeners are registered.
      	return;
      }

          // Implement timeout for the waiting thread
      if(configuracion.getTimeoutDatos() > 0){
      	    // getTimeoutDatos is passed to Timer.schedule, so it is taken as milliseconds; for
      	    // example, 30000 cancels the dialog after 30 seconds.
      	    final Reminder reminder = new Reminder(configuracion.getTimeoutDatos());
      	    addWindowListener(new WindowAdapter() {
      	    @Override
      	    public void windowClosed(WindowEvent event) {
      	    	// Stops the Reminder's timer once the dialog is closed, so the task cannot fire
      	    	// after dispose.
      	    	reminder.timer.cancel();
      	    }
      	    });
      }
      addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent event) {
      	// The window close button behaves exactly like the cancel button.
      	windowAction(CMD_CANCEL);
      }
    });

    setResizable(false);

}

/**
 * parent must be non-null because its location is read. The dialog is resizable only in ampliado
 * mode, and closing the window records "B10" without calling windowAction.
 */
public AbstractDialogoBase(final JFrame parent, final ConfiguracionVU configuracion, final DatosCriptomoneda datosCriptomoneda){
  super(parent,true);

  this.parent = parent;
  this.configuracion = configuracion;
  this.datosCriptomoneda = datosCriptomoneda;

  TimerInactividadCriptomonedas.start(this);

  setLocation(parent.getLocation().x, parent.getLocation().y);
  if (ConfiguracionVU.isModoAmpliado()){
    setResizable(true);
  } else {
  	setResizable(false);
  }
  
  addWindowListener(new WindowAdapter() { 
                      @Override
					public void windowClosing(WindowEvent evt) {
                        // Only the exception is recorded; buttonFlag keeps its current value.
                        excDialogo = new VPosException("B10");
                      }           
                    });    
} 

/**
 * Same as the three-argument constructor, but datosCriptomoneda stays null. It must be set before
 * armarCampos uses a key that reads it.
 */
public AbstractDialogoBase(JFrame parent, ConfiguracionVU configuracion){
  super(parent,true);

  this.parent = parent;
  this.configuracion = configuracion;
  TimerInactividadCriptomonedas.start(this);
  setLocation(parent.getLocation().x, parent.getLocation().y);
  if (ConfiguracionVU.isModoAmpliado()){
    setResizable(true);
  } else {
  	setResizable(false);
  }
  
  addWindowListener(new WindowAdapter() { 
                      @Override
					public void windowClosing(WindowEvent evt) {
                        excDialogo = new VPosException("B10");
                      }           
                    });      
}

/**
 * Escape and F12 both issue a cancel while the dialog window has focus, unless the system tray is
 * active. configuracion is read when the key is pressed, because JDialog builds the root pane
 * before this class's fields are assigned.
 */
protected JRootPane createRootPane(){
	final KeyStroke stroke  = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	final KeyStroke stroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
	
	final JRootPane rootPane = new JRootPane();
	final ActionListener actionListener = new ActionListener(){
	              public void actionPerformed(final ActionEvent actionEvent){
	              	if (! configuracion.isSystemTrayActive()){
	              		windowAction("cmd.cancel");
	              	}
	              }
	           };
	rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	rootPane.registerKeyboardAction(actionListener, stroke2, JComponent.WHEN_IN_FOCUSED_WINDOW);
	return rootPane;
}  

/**
 * Accepts an ActionEvent from a button, or any object whose toString is the command, such as the
 * strings sent by timers and keys. For example, "cmd.ok" with actionOK returning false gives
 * closeWindow=false and buttonFlag=false, so the dialog stays open. "cmd.cancel" gives
 * closeWindow=true and buttonFlag=false, so the dialog is disposed. "cmd.hide" matches no branch
 * and leaves the previous values in place.
 */
public void windowAction(final Object actionCommand){
	// The inactivity timer is stopped for every command, even when the dialog stays open;
	// listeners restart it with init.
	TimerInactividadCriptomonedas.cancel();
	String cmd = null;
	try {
		if ((actionCommand instanceof ActionEvent)){ // local action
			cmd = ((java.awt.event.ActionEvent)actionCommand).getActionCommand();
		} else if ((actionCommand != null)){ // extern action
			cmd = actionCommand.toString();
		}
		// This check is separate from the if/else chain below; because the command strings differ,
		// at most one branch changes the flags.
		if (cmd.equals(CMD_CANCEL)){
			closeWindow = true;
			buttonFlag = false;
		}
		if (cmd.equals(CMD_PROCESS)) {
			closeWindow = actionProcess();
			buttonFlag = closeWindow;
		} else if (cmd.equals(CMD_OK)) {
			closeWindow = actionOK();
			buttonFlag = closeWindow;
		}   
		isVisibleTeclado = false;
	} finally {
		// If actionOK or actionProcess throws, closeWindow keeps its value from the previous
		// command, and that value decides whether the dialog is disposed.
		if (closeWindow) {
			// Components are removed before dispose releases the window.
			removeAll();
			dispose();
		}
	}
	return;
}

// atributos y metodos para componentes labels, campos y listas
protected void construirPanelBotones(String primerBoton, String segundoBoton) {

	// A new OK button is created on each call, while cancelButton is the same instance each time
	// and receives each new listener.
	okButton = new AppJButton();
	okButton.setText(primerBoton);
	if (primerBoton.equals("Pago Realizado")) {
	    okButton.setActionCommand("cmd.process");
	} else {
	    okButton.setActionCommand("cmd.ok");
	}

	if (ConfiguracionVU.isModoAmpliado()){
	  okButton.setPreferredSize(new Dimension(80, 40));
	  // The second call replaces the first, so the theme's button width minus 5 and the theme's
	  // height are what remain.
	  okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth - 5, ThemeMetal.jBottonHeight));
	}
	okButton.addActionListener(new ActionListener() { 
		   public void actionPerformed(final ActionEvent event) {
					// Shows the confirmation help icon before the command is processed.
					if (imagenes.size() > 0){
						ayudaPanel.setIcon(imagenes.get("accionesConfirmacion"));
					}
					windowAction(event);
		   }
	});
	okButton.addMouseListener(new MouseListener(){
		public void mouseClicked(MouseEvent e) {
			if (imagenes.size() > 0){
				ayudaPanel.setIcon(imagenes.get("accionesConfirmacion"));
			}
		}
		public void mousePressed(MouseEvent e) {
		}
		public void mouseReleased(MouseEvent e) {	        
		}
		public void mouseEntered(MouseEvent e) {	        
		}
		public void mouseExited(MouseEvent e) {	        
		}	
});

okButton.addFocusListener(new FocusListener(){
	public void focusGained(FocusEvent e) {
			if (imagenes.size() > 0){
				ayudaPanel.setIcon(imagenes.get("accionesConfirmacion"));
			}	        	
	}
	public void focusLost(FocusEvent e) {
	}				        
});
	// With true, the focused field's verifier runs before OK takes focus, so an invalid amount
	// blocks OK. Cancel sets it to false so the user can always leave.
	okButton.setVerifyInputWhenFocusTarget(true);

	cancelButton.setText(segundoBoton);
	cancelButton.setVerifyInputWhenFocusTarget(false);
	cancelButton.setActionCommand("cmd.cancel");	
	if (ConfiguracionVU.isModoAmpliado()){
	  cancelButton.setPreferredSize(new Dimension(80, 40));
	  cancelButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth - 5, ThemeMetal.jBottonHeight));
	}

	cancelButton.addActionListener(new ActionListener() { 
		   public void actionPerformed(final ActionEvent event) {
		   	// Stops the timer here as well, although windowAction also cancels it at its start.
		   	TimerInactividadCriptomonedas.cancel();
				windowAction(event);
		   }
	});

	// el panel de botones con layout gridbagLayout
	botonesPanel.setLayout(new GridBagLayout());
	// okButton gets 20 pixels of right inset to separate it from cancelButton.
	botonesPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=0,fill=2",GridBagConstraints.WEST,new Insets(10,0,20,20)));
	botonesPanel.add(cancelButton, UtilFormas.setGridContraints("gridx=1,gridy=0,fill=2",GridBagConstraints.WEST,new Insets(10,0,20,0)));
	
}

/**
 * Splits the "min,max" entry stored under the component's name. For example, with "1,10", an empty
 * text gives "El campo no puede ser vacío.", 11 characters give "Longitud inválida.", and anything
 * else is checked by the formatter. The component must be an AppJFormattedTextField that has an
 * entry in parmValidacion.
 */
protected boolean validarCampoTexto(JComponent ftf, String text) {
	boolean retorno = true;

	String parametros[] = parmValidacion.get(ftf.getName()).split(",");
 	minsize = Integer.parseInt(parametros[0]);
 	size =  Integer.parseInt(parametros[1]);

	if (text.length() < minsize) {
		// A minimum of 1 marks a required field; a larger minimum means the value is incomplete.
		if (minsize == 1) {
			mensajeError = "El campo no puede ser vacío.";
		} else {
			mensajeError = "Longitud inválida, complete el dato solicitado.";
		}
		return false;
	}
	if (text.length() > size) {
		mensajeError = "Longitud inválida.";
		return false;
	}
	// With no formatter, only the length checks apply and the result is true.
	JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField)ftf).getFormatter();
	if (formatter != null){
	try {
		// Parsing only tests validity; the parsed value is discarded.
		formatter.stringToValue(text);
		return true;
	} catch (ParseException pe) {
		mensajeError = "Formato incorrecto.";
		return false;
	}
}
	return retorno;
}

/**
 * Sets the font and preferred size of the caption label for the given key; an unknown key changes
 * nothing except bo and fo. The fo chosen here persists into later calls.
 */
protected void armarEtiquetas(String campo){
	bo = modeloLabel.getBorder();
  fo = modeloLabel.getFont();
  
  // Ampliado mode replaces the template font with the theme's label font.
  if (ConfiguracionVU.isModoAmpliado()) {
  	fo = ThemeMetal.labelFont ;
  }	    

  switch (campo) {

	case "datosCliente":
		eDCliente.setFont(fo); 
		eDCliente.setPreferredSize(new Dimension(lenJLabel,altoJComponent));
		break;	
	case "montoFiat":
		eMontoFiat.setFont(fo);
		eMontoFiat.setPreferredSize(new Dimension(lenJLabel,altoJComponent));
		break;
	case "montoServicios":
		eMontoServicios.setFont(fo); 
		eMontoServicios.setPreferredSize(new Dimension(lenJLabel,altoJComponent));
		break;
	case "monedaFiat":
		eMonedaFiat.setFont(fo); 
		eMonedaFiat.setPreferredSize(new Dimension(lenJLabel,altoJComponent));
		break;
	case "datosCripto":
		eDCripto.setFont(fo); 
		eDCripto.setPreferredSize(new Dimension(lenJLabel,altoJComponent));
		break;
	case "montoCriptomoneda":
		eMontoCriptomoneda.setFont(fo); 
		eMontoCriptomoneda.setPreferredSize(new Dimension(lenJLabel,altoJComponent));
		break;
	case "tipoCriptomoneda":
		eTipoCriptomoneda.setFont(fo); 
		eTipoCriptomoneda.setPreferredSize(new Dimension(lenJLabel,altoJComponent));
		break;

	// The key "numeroPreautorizacion" configures the eReferencia caption.
	case "numeroPreautorizacion":
		eReferencia.setFont(fo); 
		eReferencia.setPreferredSize(new Dimension(lenJLabel,altoJComponent));
		break;
	default:
		break;
	}	
}	

/**
 * "montoFiat" creates a new editable field and installs its formatter. The other keys style
 * display components whose text comes from datosCriptomoneda, so it must be non-null for them. The
 * list keys need their value arrays first.
 */
protected void armarCampos(String campo){
	bo = modelo.getBorder();
  fo = modelo.getFont();

  if (ConfiguracionVU.isModoAmpliado()) {
  	fo = ThemeMetal.userFont ;
  }
  
	switch (campo) {

  case "montoFiat":

	  // A new instance is created on each call, so any listeners must be attached afterwards
	  // through armarAcciones.
	  montoFiat = new AppJFormattedTextField();
	  montoFiat.setName(campo);
	  montoFiat.setBorder(bo);
	  montoFiat.setFont(fo);
	  montoFiat.setPreferredSize(new Dimension(lenMontos,altoJComponent));
	  montoFiat.setOpaque(true);
	  montoFiat.setBackground(Color.white);
	  // armarMascaraMonto installs the factory on montoFiat, so it has to run after the field
	  // exists.
	  armarMascaraMonto();
		break;
		
  case "montoFiatT":

	  montoFiatT = new JLabel("",JTextField.LEFT);
	  // The label takes the same name as the editable amount field.
	  montoFiatT.setName("montoFiat");
	  montoFiatT.setBackground(Color.WHITE);
	  montoFiatT.setHorizontalAlignment(SwingConstants.LEFT);	          
	  montoFiatT.setBorder(bo);
	  montoFiatT.setFont(fo);
	  montoFiatT.setPreferredSize(new Dimension(lenMontos,altoJComponent));
	  montoFiatT.setOpaque(true);
	  montoFiatT.setText(datosCriptomoneda.getMontoFiatEdited());
		break;
		
	case "montoServicios":
		montoServicios.setName("montoServicios");
	  montoServicios.setBackground(Color.WHITE);
	  montoServicios.setBorder(bo);
	  montoServicios.setFont(fo);
	  montoServicios.setPreferredSize(new Dimension(lenMontos,altoJComponent));
	  montoServicios.setOpaque(true);
	  montoServicios.setText(datosCriptomoneda.getMontoServiciosEdited());
		break;	
		
  case "monedaFiat":
	  monedaFiat.setName("monedaFiat");
	  monedaFiat.setBackground(Color.WHITE);
	  monedaFiat.setFont(fo);
	  // The visible row count equals the number of values, so all of them show at once.
	  monedaFiat.setVisibleRowCount(tipoMonedaValores.length); 
	  monedaFiat.setFixedCellWidth(130);
	  monedaFiat.setFixedCellHeight(altoJComponent);
	  monedaFiat.setBorder(new LineBorder(Color.DARK_GRAY));
	  monedaFiat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	  monedaFiat.setModel(tipoMonedaModel);   
	  // Preselects the first entry; on an empty model nothing is selected.
	  monedaFiat.setSelectedIndex(0);
		break;
			
	case "montoCriptomoneda":
		montoCriptomoneda.setName("montoCriptomoneda");
		montoCriptomoneda.setBackground(Color.WHITE);
		montoCriptomoneda.setBorder(bo);
		montoCriptomoneda.setFont(fo);
		montoCriptomoneda.setPreferredSize(new Dimension(lenMontos,altoJComponent));
		montoCriptomoneda.setOpaque(true);
		montoCriptomoneda.setText(datosCriptomoneda.getMontoCriptomonedaEdited());
		break;

	case "tipoCriptomoneda":
		tipoCriptomoneda.setName("tipoCriptomoneda");
		tipoCriptomoneda.setBackground(Color.WHITE);
		tipoCriptomoneda.setFont(fo);
		tipoCriptomoneda.setVisibleRowCount(tipoCriptomonedaValores.length); 
		tipoCriptomoneda.setFixedCellWidth(130);
		tipoCriptomoneda.setFixedCellHeight(altoTipoCripto);
		tipoCriptomoneda.setBorder(new LineBorder(Color.DARK_GRAY));
		tipoCriptomoneda.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tipoCriptomoneda.setModel(tipoCriptomonedaModel);   
		tipoCriptomoneda.setSelectedIndex(0);
		break;
	case "tipoCriptomonedaT":
		tipoCriptomonedaT.setName("montoServicios");
		tipoCriptomonedaT.setBackground(Color.WHITE);
		tipoCriptomonedaT.setBorder(bo);
		tipoCriptomonedaT.setFont(fo);
		tipoCriptomonedaT.setPreferredSize(new Dimension(lenMontos,altoJComponent));
		tipoCriptomonedaT.setOpaque(true);
		tipoCriptomonedaT.setText(datosCriptomoneda.getDescrCriptomoneda());
		break;	
	case "numeroPreautorizacion":
		// The component is named "referencia" although its key is "numeroPreautorizacion".
		referencia.setName("referencia");
		referencia.setBackground(Color.WHITE);
		referencia.setBorder(bo);
		referencia.setFont(fo);
		referencia.setPreferredSize(new Dimension(lenReferencia,altoJComponent));
		referencia.setOpaque(true);
		referencia.setText(datosCriptomoneda.getReferenciaCripto());
		break;		
	default:
		break;
	}
}


/**
 * Attaches behaviour to components that armarCampos already built; calling it for "montoFiat"
 * before that field exists fails.
 */
protected void armarAcciones(String campo){
	switch (campo) {
	
  case "montoFiat":

	  // shouldYieldFocus returns the verify result, so focus cannot leave while the amount does
	  // not parse.
	  montoFiat.setInputVerifier(new FormattedMonedaFieldVerifier());
	  
	  montoFiat.addActionListener(new ActionListener() { 
		   public void actionPerformed(final ActionEvent e) {
					if (imagenes.size() > 0){
						ayudaPanel.setIcon(imagenes.get(montoFiat.getName()));
					}
		   }
		});

	  montoFiat.addMouseListener(new MouseListener(){
		    public void mouseClicked(MouseEvent e) {
					if (imagenes.size() > 0){
						ayudaPanel.setIcon(imagenes.get(montoFiat.getName()));
					}
					// With the virtual keyboard enabled, a click pauses the inactivity timer and
					// opens the keyboard on this field. When getInstance returns, a raised
					// inactivity flag cancels the dialog; otherwise the timer restarts and old
					// messages are cleared.
					if (ConfiguracionVU.isTecladoVirtual()){
						TimerInactividadCriptomonedas.cancel();
						tvTeclado = TecladoMoneda.getInstance(parent, configuracion, eMontoFiat.getText(), montoFiat);
						if (TimerInactividadCriptomonedas.isIndTimeInactividad()){
							TimerInactividadCriptomonedas.cancelTVM();
							windowAction("cmd.cancel");
						} else {
							TimerInactividadCriptomonedas.init();
							TimerInactividadCriptomonedas.cancelTVM();
							mensajesPanel.deleteNotificacion();
							mensajeError = "";
						}
					}
		    }
		    public void mousePressed(MouseEvent e) {
		    }
		    public void mouseReleased(MouseEvent e) {	        
		    }
		    public void mouseEntered(MouseEvent e) {	        
		    }
		    public void mouseExited(MouseEvent e) {	        
		    }	
	  });
	     
	  montoFiat.addFocusListener(new FocusListener() {
		    public void focusGained(FocusEvent e) {
					if (imagenes.size() > 0){
						ayudaPanel.setIcon(imagenes.get(montoFiat.getName()));
					}					
					// While focused, the field uses the permissive digits-only factory. The
					// current text is set again because changing the factory can reformat it.
					String texto = montoFiat.getText();
					armarMascaraMontoProvisional();
					montoFiat.setText(texto);
		    }
		    public void focusLost(FocusEvent e) {
		    	// On leaving, the strict factory is restored and the text set again. If the text
		    	// ends up empty after the switch, "1" is written in its place.
		    	if (montoFiat.getText().length() != 0){
						String texto = montoFiat.getText();
								armarMascaraMonto();
								montoFiat.setText(texto);
				    	if (montoFiat.getText().length() == 0) montoFiat.setText("1");
		    	}
		    	// An empty field also gets the strict factory back.
		    	if (montoFiat.getText().length() == 0){
								armarMascaraMonto();
		    	}
		    }
		});
	  
	  montoFiat.addKeyListener(new KeyAdapter(){
			@Override
			public void keyTyped(KeyEvent e){
				
				char caracter = e.getKeyChar();
				// Only digits and a comma pass; other characters are consumed, but the event still
				// reaches ProcesoTecladoMonto.
				if (((caracter < '0') || (caracter > '9')) && (caracter != ',')){
					e.consume();
				}
				// A new ProcesoTecladoMonto is created for each typed character.
				ProcesoTecladoMonto proceso = new ProcesoTecladoMonto(montoFiat);
				proceso.keyPressed(e);
			}
		});
	
		break;
	
	case "tipoCriptomoneda":
		tipoCriptomoneda.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Each time the list gains focus, the selection resets to the first entry and the
				// inactivity timer restarts; key presses restart the timer too.
				ayudaPanel.setIcon(imagenes.get(tipoCriptomoneda.getName()));
				tipoCriptomoneda.setSelectedIndex(0);
				TimerInactividadCriptomonedas.init();
			}
			public void focusLost(FocusEvent e) {
			}
		});
		tipoCriptomoneda.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e){
				TimerInactividadCriptomonedas.init();
			}
		});
		break;
		
	default:
		break;

	}
}


/**
 * Finds the description of datosCriptomoneda's vtId by position in the comma lists termCod and
 * descripcion. For example, termCod "A,B", descripcion "Uno,Dos" and vtId "B" give " Dos". With no
 * match, or on any exception, empresaVTId stays empty and the label shows a single space.
 */
protected void armarTVerminal() {     
	
	String[] terminales = null;
	String[] descripcion = null;
	String empresaVTId = "";
	try {
		terminales = sistConfiguracion.getTermCod().split(",");
		descripcion = sistConfiguracion.getDescripcion().split(",");
		for(int i=0; i < terminales.length; i++) {
			if (terminales[i].equals(datosCriptomoneda.getVtId())) {
				empresaVTId = descripcion[i];
				break;
			}
		}
	} catch (Exception e) {
	}
	
	fo = modeloLabel.getFont();
	if (ConfiguracionVU.isModoAmpliado()) {
		fo = ThemeMetal.labelFont;
	}	    

	try {
		// If the key is absent or not numeric, posVTerminal keeps its previous value. The caption
		// key is then built from it, so 3 gives "3.label". A missing caption key makes getString
		// throw.
		posVTerminal = Integer.parseInt(resources.getString("window.vtId"));
	} catch (Exception e) {
		// nada que hacer
	}
	eVTerminal.setText(resources.getString(posVTerminal+".label"));
	eVTerminal.setFont(fo); 

	// The value uses the template field's font, or the theme's user font in ampliado mode.
	fo = modelo.getFont();
  if (ConfiguracionVU.isModoAmpliado()) {
  	fo = ThemeMetal.userFont;
  }
  vtIdSeleccionado.setName("vtId");
  vtIdSeleccionado.setBackground(Color.WHITE);
  vtIdSeleccionado.setBorder(modelo.getBorder());
  vtIdSeleccionado.setFont(fo);
  vtIdSeleccionado.setPreferredSize(new Dimension(lenVTId,altoVTId));
  vtIdSeleccionado.setOpaque(true);
  vtIdSeleccionado.setText(" "+empresaVTId);
}

/**
 * Fills the combo with one InfoCombo per terminal code. Each item's text is a space followed by
 * the description at the same index, and its value is the code. descripcion needs at least as many
 * entries as termCod.
 */
protected void armarTVerminalASeleccionar() {
	
	try {
		posVTerminal = Integer.parseInt(resources.getString("window.vtId"));
	} catch (Exception e) {
		// nada que hacer
	}
	
	fo = modeloLabel.getFont();
	if (ConfiguracionVU.isModoAmpliado()) {
		fo = ThemeMetal.labelFont;
	}	    
	eVTerminal.setText(resources.getString(posVTerminal+".label"));
	eVTerminal.setFont(fo); 

	String[] terminales = null;
	String[] descripcion = null;
	try {
		terminales = sistConfiguracion.getTermCod().split(",");
		descripcion = sistConfiguracion.getDescripcion().split(",");
	} catch (Exception e) {
	}
	
	// In normal mode the combo uses the label template's font; in ampliado mode it uses the
	// theme's user font.
	fo = modeloLabel.getFont();
	if (ConfiguracionVU.isModoAmpliado()) {
		fo = ThemeMetal.userFont;
	}

	vtIdASeleccionar = new AppJComboBox();
	vtIdASeleccionar.setName("vtIdASeleccionar");
	vtIdASeleccionar.setFont(fo);
	vtIdASeleccionar.setPreferredSize(new Dimension(lenComboVTId,altoVTId));
	vtIdASeleccionar.setOpaque(true);
	InfoCombo info = null;
	int j = 0;
	// The items keep the order of termCod, so the first configured terminal is the initial
	// selection.
	for(int i=0; i < terminales.length; i++) {
	  info = new InfoCombo(" "+descripcion[i],terminales[i]);
	  vtIdASeleccionar.addItem(info);
	}
	vtIdASeleccionar.addActionListener(new ActionListener() { 
		   public void actionPerformed(final ActionEvent e) {
						if (imagenes.size() > 0){
							ayudaPanel.setIcon(imagenes.get("vtIdASeleccionar"));
						}
			   }
	});

	vtIdASeleccionar.addMouseListener(new MouseListener(){
		    public void mouseClicked(MouseEvent e) {
					if (imagenes.size() > 0){
						ayudaPanel.setIcon(imagenes.get("vtIdASeleccionar"));
					}					
		    }
		    public void mousePressed(MouseEvent e) {
		    }
		    public void mouseReleased(MouseEvent e) {	        
		    }
		    public void mouseEntered(MouseEvent e) {	        
		    }
		    public void mouseExited(MouseEvent e) {	        
		    }	
		});	
	  
	vtIdASeleccionar.addFocusListener(new FocusListener() {    
		public void focusGained(FocusEvent e) {
					if (imagenes.size() > 0){
						ayudaPanel.setIcon(imagenes.get("vtIdASeleccionar"));
					}					
		}
		public void focusLost(FocusEvent e) {
		}
	});
}

protected void armarMascaraMonto(){
	// The shared amount format is cloned, so the formatters built here never alter the instance
	// held by ConfiguracionVP.
	DecimalFormat formatoMonto = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();  // Saca un clon del formato de monto definido en ConfiguracionVP
	
  // Both formatters reject values outside 0.01 up to the maximum, and reject invalid edits as they
  // are typed; for example, 0 cannot be committed. The edit formatter also overwrites characters
  // and commits each valid edit.
  enFormat  = new NumberFormatter(formatoMonto);
  enFormat.setAllowsInvalid(false);
  enFormat.setMinimum(new Double(0.01));
  enFormat.setMaximum(mtoMaximoPermitido);
  enFormat.setOverwriteMode(true);
  enFormat.setCommitsOnValidEdit(true);
  
  ConfiguracionVP sistConfiguracion = this.sistConfiguracion;
  formatoMonto =  (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();  // Saca un clon del formato de monto definido en ConfiguracionVP
  dnFormat  = new NumberFormatter(formatoMonto);
  dnFormat.setMinimum(new Double(0.01));
  dnFormat.setMaximum(mtoMaximoPermitido);
  dnFormat.setAllowsInvalid(false);

  // In the two-argument form, dnFormat is the default formatter (also used while editing, since no
  // edit formatter is given) and enFormat is the display formatter.
  currFactory = new DefaultFormatterFactory(dnFormat, enFormat); 
  montoFiat.setFormatterFactory(currFactory);
}



  /**
   * Installs a permissive factory while the field is focused. The pattern of 13 '#' accepts only
   * integer digits, invalid text is allowed, and the minimum is 0; the maximum still applies.
   */
  protected void armarMascaraMontoProvisional(){

    String txtMascara = "#############";
    Locale loc = new Locale("de", "FB");
    NumberFormat formato = NumberFormat.getNumberInstance(loc);
	  DecimalFormat formatoMto = (DecimalFormat)formato;
	  formatoMto.applyPattern(txtMascara);
	  
    NumberFormatter enFormat  = new NumberFormatter(formatoMto);
    enFormat.setAllowsInvalid(true);
    enFormat.setMinimum(new Double(0));
    enFormat.setMaximum(mtoMaximoPermitido);
    enFormat.setOverwriteMode(true);
    enFormat.setCommitsOnValidEdit(true);
        
    NumberFormatter dnFormat = new NumberFormatter(formatoMto);
    dnFormat.setMinimum(new Double(0));
    dnFormat.setMaximum(mtoMaximoPermitido);
    dnFormat.setAllowsInvalid(true);

    // Same argument order as in armarMascaraMonto: dnFormat is the default and enFormat the
    // display formatter.
    DefaultFormatterFactory currFactoryMto = new DefaultFormatterFactory(dnFormat, enFormat); 
    montoFiat.setFormatterFactory(currFactoryMto);
  }


/**
 * By default "Pago Realizado" closes the dialog with buttonFlag true; subclasses override this to
 * refuse.
 */
protected boolean actionProcess() {
	return true;
}

  /**
   * Parses the trimmed text; when it parses, clears messages and returns true. Otherwise it may
   * open the virtual keyboard, then parses the field again, because the keyboard may have changed
   * the text. An error is shown only if the second parse also fails.
   */
  public class FormattedMonedaFieldVerifier extends InputVerifier {
      public boolean verify(JComponent input) {
           
          mensajesPanel.deleteNotificacion();
          // A single space, not an empty string, marks that no error is pending.
          mensajeError = " ";
        	boolean retorno = true;
          

        	// The cast means this verifier works only on AppJFormattedTextField components.
        	JComponent ftf = (AppJFormattedTextField)input;
        	String text = ((AppJFormattedTextField)ftf).getText();

        	text = text.trim(); //quita los espacios blancos
  
        	JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField)ftf).getFormatter();
  
        	try {
        		formatter.stringToValue(text);
        	} catch (ParseException pe) {
        		mensajeError = "Ingrese el Monto de la Transaccion.";
        		retorno = false;
        	} 
        	
        	if (retorno) {
        		mensajesPanel.deleteNotificacion();
        		ftf.setBackground(java.awt.Color.WHITE);
        		return retorno;
        	} 
        	
        	// muestra el teclado virtual
        	if (ConfiguracionVU.isTecladoVirtual()){
        		// The keyboard opens only when KeyboardEventHandler.isOnTime accepts the
        		// configuration; the inactivity handling after it matches the click handler on
        		// montoFiat.
        		if (KeyboardEventHandler.isOnTime(configuracion)) {
        			TimerInactividadCriptomonedas.cancel();
        			tvTeclado = TecladoMoneda.getInstance(parent, configuracion, eMontoFiat.getText(), (JFormattedTextField)ftf);

              // control del timer de inactividad al aparecer el teclado virtual
      				if (TimerInactividadCriptomonedas.isIndTimeInactividad()){
      					TimerInactividadCriptomonedas.cancelTVM();
      					windowAction("cmd.cancel");
      				} else {
      					TimerInactividadCriptomonedas.init();
      					TimerInactividadCriptomonedas.cancelTVM();
      					mensajesPanel.deleteNotificacion();
      				}

        		}
          }
  
          // The second check reads the text again without trimming, so it sees whatever the
          // keyboard left.
          retorno = true;
        	try {
                text = ((AppJFormattedTextField)ftf).getText();
        		formatter.stringToValue(text);
        	} catch (ParseException pe) {
        		mensajeError = "Ingrese el Monto de la Transaccion.";
        		retorno = false;
        	} 
        	
          if (retorno){
            mensajesPanel.deleteNotificacion();
          } else {
            mensajesPanel.setNotificacion(mensajeError);
          }
          // The background is reset to white whether or not the value is valid.
          ftf.setBackground(java.awt.Color.WHITE);
          return retorno;
      }
      public boolean shouldYieldFocus(JComponent input) {
          return verify(input);
      }
  }  
  

/**
 * Return true to close the dialog with buttonFlag true, or false to keep it open with buttonFlag
 * false.
 */
protected abstract boolean actionOK();


  protected void reconfigurarCampoTexto(JComponent jc, String tipo, int sizeBase) {
	 	// Width is (sizeBase - 1) times the width of "1" for numeric or money fields, and of "A"
	 	// otherwise; height is the font ascent plus 10. For example, sizeBase 11 with a 7-pixel
	 	// "1" gives 70 pixels.
	 	FontMetrics metrics = jc.getFontMetrics(jc.getFont()); 
 		int width = 0;
		if (tipo.equals(NUMERICO) || tipo.equals(MONEDA)) {
			width = (sizeBase - 1) * metrics.stringWidth( "1" );
			} else {
			width = (sizeBase - 1) * metrics.stringWidth( "A" );
		} 
		
		int height = metrics.getAscent() + 10;
		Dimension jcDimension = new Dimension(width, height);
		jc.setPreferredSize(jcDimension);
  }

    /**
	   *  Clase para Hilo de reloj
	   *  para implementar un timer 
	   *  para la espera en el registro de datos.
	   **/

	  public class Reminder {
      /**
       * Each Reminder owns its own Timer, created without the daemon flag; the constructor's
       * windowClosed listener cancels it.
       */
      public final transient Timer timer = new Timer();  //@jve:decl-index=0:

      public Reminder(final int miliseconds) {
          // Scheduled once, so the task runs a single time after the delay.
          timer.schedule(new RemindTask(), miliseconds);
      }

      class RemindTask extends TimerTask {
      	/**
      	 * Cancels the dialog when the delay expires, then cancels its own timer so the timer
      	 * thread ends.
      	 */
      	@Override
		public void run() {
	            // cancelar timer
            windowAction("cmd.cancel");
	            timer.cancel();
      	}
      }
	  }
    
 	/**
    * @return the buttonFlag
    */
  public boolean isButtonFlag() {
	  // True only when the dialog closed through an accepted OK or process command.
	  return buttonFlag;
  }
  
  /**
   * @return the excDialogo
   */
  public Exception getExcDialogo() {
  	// Returns "B10" after the window was closed with the close button, in the shorter
  	// constructors; otherwise it stays null unless a subclass sets it.
  	return excDialogo;
  }
  /**
   * @return the datosCriptomoneda
   */
  public DatosCriptomoneda getDatosCriptomoneda() {
	// Returns the instance given to the constructor, which is null when the two-argument
	// constructor was used.
	return datosCriptomoneda;
  }
}
