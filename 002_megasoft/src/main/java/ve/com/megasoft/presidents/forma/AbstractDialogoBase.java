/*
 * Provides the shared base for the application's modal dialogs, wiring the parent frame,
 * configuration and data bean in three constructor variants that differ in close handling and
 * timing (a Reminder timeout in one, TimerInactividadPresidents.start in the others). Button
 * presses, Escape/F12 and window closing converge on windowAction, which maps a command string to
 * closeWindow and buttonFlag by calling the subclass hooks actionOK or actionProcess, then
 * disposes the dialog when closeWindow is true. Helpers build the button row, digit masks and
 * amount formatters, the terminal label or combo from comma-separated configuration lists, and
 * size fields from the theme font. Field validation reads "min,max" pairs from parmValidacion
 * keyed by component name and reports errors through mensajesPanel. isButtonFlag, getExcDialogo
 * and getDatosPresidents expose the outcome once the dialog has closed.
 */
package ve.com.megasoft.presidents.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.forma.UtilFormas;

/**
 * Clase base para los dialogos.
 * 
 */
public abstract class AbstractDialogoBase extends JDialog {

	private static final long serialVersionUID = 8582056420215391313L;

	private static final Logger log = LogManager.getLogger(AbstractDialogoBase.class);

	// Constantes para identificar el evento cuando se pulsa los botones
	public static final String CMD_CANCEL = "cmd.cancel";
	/**
	 * These strings are matched with equals in windowAction; construirPanelBotones assigns CMD_OK
	 * and CMD_CANCEL to the two buttons, so a click reaches windowAction with one of them.
	 */
	public static final String CMD_OK = "cmd.ok";
	public static final String CMD_HIDE = "cmd.hide";
	public static final String CMD_PROCESS = "cmd.process";

	/**
	 * Type keys for reconfigurarCampoTexto: MONEDA and NUMERICO size a field by the width of the
	 * digit "1", any other value by the width of "A".
	 */
	protected static final String MONEDA = "moneda";
	public static final String NUMERICO = "numerico";
	public static final String TEXTO = "texto";

	// Rango maximo de bolivares soportados
	protected static Double mtoMaximoPermitido = ve.com.megasoft.util.Conversion
			.formatMontoDouble("999999999999");

	/**
	 * The two shorter constructors also read this frame's location to place the dialog, so parent
	 * must not be null there.
	 */
	protected JFrame parent = null;
	protected ConfiguracionVU configuracion;
	protected ConfiguracionVP sistConfiguracion;
	protected ConfiguracionPresidents configuracionPresidents;
	/**
	 * Becomes true only when a CMD_OK or CMD_PROCESS hook returns true, and false on CMD_CANCEL.
	 */
	protected boolean buttonFlag;
	/**
	 * Checked in windowAction's finally block to decide disposal; a command that matches no branch
	 * leaves the previous value in place.
	 */
	protected boolean closeWindow = false;
	/**
	 * Created only by the four-argument constructor when the data timeout is positive;
	 * windowAction cancels its timer when the dialog closes.
	 */
	private transient Reminder reminder = null;
	protected transient int ejeX;
	protected transient int ejeY;

	/**
	 * Static, so one value is shared by every dialog instance; windowAction resets it to false
	 * after each command whose handling completes.
	 */
	protected static boolean isVisibleTeclado = false;
	/**
	 * Set by the close handler of the two- and three-argument constructors and returned by
	 * getExcDialogo.
	 */
	protected VPosException excDialogo;
	protected transient String vtId = "";
	protected Locale locale = Locale.getDefault();
	
	/**
	 * Never assigned here; it must be set before armarTVerminal or armarTVerminalASeleccionar run,
	 * since both call getString on it outside any catch.
	 */
	protected java.util.ResourceBundle resources = null;

	// Teclado Virtual
	protected TecladoVirtual tvTeclado = null;
	protected TecladoMoneda tvTecladoM = null;
	/**
	 * Message area that FormattedTextFieldVerifier clears and fills with the current validation
	 * text.
	 */
	protected JNotificacion mensajesPanel = new JNotificacion(null, 30);
	protected JPanel camposAyudaPanel = new JPanel();
	protected JPanel camposPanel = new JPanel();
	protected JLabel ayudaPanel = new JLabel();
	protected JPanel botonesPanel = new JPanel();
	protected JPanel tVirtualPanel = new JPanel();	
	
	/**
	 * construirPanelBotones replaces okButton with a new instance but reuses the cancelButton
	 * instance created here.
	 */
	protected AppJButton okButton = new AppJButton();
	protected AppJButton cancelButton = new AppJButton();
	
	protected JPanel jContentPane = new JPanel(new GridBagLayout());
	/**
	 * Built by armarMascaraMonto and combined in currFactory for montoCompra.
	 */
	protected NumberFormatter dnFormat;
	protected NumberFormatter enFormat;
	protected DefaultFormatterFactory currFactory = null;
	
	// Para el tipo de identifiacion
	protected JPanel jpTipoIdentificacion = new JPanel();
	protected JPanel jpCedulaRIF = new JPanel();
	protected JLabel eTipoIdentificacion = new JLabel();
	protected JLabel eCedulaRIF = new JLabel();
	protected AppJComboBox tipoIdentificacion = new AppJComboBox();
	protected AppJFormattedTextField cedulaRIF = new AppJFormattedTextField(); 
	protected MaskFormatter mascaraCedulaRIF = null;

	protected String[][] tablaTipoIdent = null;
	
	// Monto de la compra
	protected JPanel jpMontoCompra = new JPanel();
	protected JLabel eMontoCompra = new JLabel();
	protected AppJFormattedTextField montoCompra = new AppJFormattedTextField(); 
	protected MaskFormatter mascaraMonto = null;

	// Tipo de moneda
	protected JPanel jpTipoMoneda = new JPanel();
	protected JLabel eTipoMoneda = new JLabel();
	protected JList<?> tipoMoneda = new JList<>();
	
	protected JPanel jpTipoProducto = new JPanel();
	protected JLabel eTipoProducto = new JLabel();
	protected JList<?> tipoProducto = new JList<>();
	
	protected DefaultListModel tipoMonedaModel = new DefaultListModel<>();
	protected DefaultListModel tipoProductoModel = new DefaultListModel<>();

	protected String[] tipoMonedaValores = null;
	protected String[] tipoProductoValores = null;
	protected int cantTipoMonedaValores = 0;
	protected int cantTipoProductoValores = 0;
	
	protected JPanel jpVTerminal = null;
	protected JLabel eVTerminal = new JLabel();
	protected AppJComboBox vtIdASeleccionar = new AppJComboBox();
	protected JLabel vtIdSeleccionado = new JLabel();
	protected AppJFormattedTextField vtIdSeleccionLista = new AppJFormattedTextField();
	
	// Monto de la compra en divisa
	protected JPanel jpMontoDivisa = new JPanel();
	protected JLabel eMontoDivisa = new JLabel();
	protected JLabel montoDivisa = new JLabel();	
	
	// Codigo otp
	protected JPanel jpCodigoOTP = new JPanel();
	protected JLabel eCodigoOTP = new JLabel();
	protected AppJFormattedTextField codigoOTP = new AppJFormattedTextField();
	protected MaskFormatter mascaraCodigoOTP = null;	

	// Numero de Referencia
	protected JPanel jpNumeroReferencia = new JPanel();
	protected JLabel eNumeroReferencia= new JLabel();
	protected AppJFormattedTextField numeroReferencia = new AppJFormattedTextField();
	protected MaskFormatter mascaraNumeroReferencia = null;
	
	protected AppJFormattedTextField modelo = new AppJFormattedTextField();
	
	protected String[] codVTerminal = null;
	/**
	 * Numeric prefix read from the resource key "window.vtId"; the terminal label and length come
	 * from keys built on it, e.g. 3 gives "3.label" and "3.longitud".
	 */
	protected int posVTerminal = 0;
	
	// Imagenes de los Botones 
	protected Map<String, ImageIcon> imagenes = new LinkedHashMap<>();
	
	protected DatosPresidents datosPresidents = null;	
	
	// Almacena los valores especiales que deben superponerse a los especiales del sistema 
	protected Map<String, CamposEspeciales> valoresEspecialesDialogo = null;
	
	/**
	 * Written by the validators with the text of the last failure.
	 */
	protected String mensajeError;
	/**
	 * minsize and size are overwritten from parmValidacion on each validation call.
	 */
	protected int minsize = 0;
	protected int size = 0;
	protected String campo = "";
	protected String label = "";
	protected int sizeCampo = 0;
	protected int longitud = 0;
	/**
	 * Starts at 50 and is overwritten by reconfigurarCombo with the combo's computed pixel width.
	 */
	protected int lonMax = 50;

	/**
	 * Maps a component name to "min,max", e.g. "1,8" gives minsize 1 and size 8; every field
	 * validated by name needs an entry, or get returns null and split throws.
	 */
	protected Map<String, String> parmValidacion = new LinkedHashMap<>();
	
	protected int cantCampos = 0;
	
	/**
	 * Crea un nuevo dialogo con los <b>parent</b>, <b>configuracion</b>,
	 * <b>datosPresidents</b> y <b>valoresEspecialesDialogo</b> especificados.
	 * 
	 * @param parent
	 * @param configuracion
	 * @param datosPresidents
	 * @param valoresEspecialesDialogo
	 */		
	public AbstractDialogoBase(JFrame parent, ConfiguracionVU configuracion, 
							   DatosPresidents datosPresidents, 
							   Map<String, CamposEspeciales> valoresEspecialesDialogo) {
		
		// The true flag makes the dialog modal over parent.
		super(parent, true);
		
		// If any assignment throws, the constructor returns before the timeout and the close
		// handler are set up.
		try {
		
			this.parent = parent;
			this.configuracion = configuracion;
			this.sistConfiguracion = ConfiguracionVP.getInstance();
	
			this.datosPresidents = datosPresidents;

			this.valoresEspecialesDialogo = valoresEspecialesDialogo;
			
		} catch (Exception e) {
			return;
		}
		
		// The timeout is passed to Reminder as milliseconds; when it fires, the dialog is
		// cancelled as if the user pressed cancel.
		if (configuracion.getTimeoutDatos()>0)
			reminder = new Reminder(configuracion.getTimeoutDatos());

		// Se registra el manejador de eventos
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				// Closing the window from its frame is treated exactly like the cancel button.
				windowAction(CMD_CANCEL);
			}
		});

		setResizable(false);

	}

	/**
	 * Crea un nuevo dialogo con los <b>parent</b>, <b>configuracion</b>.
	 * 
	 * @param parent
	 * @param configuracion
	 */
	public AbstractDialogoBase(JFrame parent, ConfiguracionVU configuracion, DatosPresidents datosPresidents) {

		super(parent, true);

		this.parent = parent;
		this.configuracion = configuracion;

		this.datosPresidents = datosPresidents;
		
		TimerInactividadPresidents.start(this);

		// Aligns the dialog's top-left corner with the parent frame's.
		setLocation(parent.getLocation().x, parent.getLocation().y);

        // Resizing is allowed only in expanded mode.
        if (ConfiguracionVU.isModoAmpliado())
    		setResizable(true);
        else
        	setResizable(false);
             
		// Se registra el manejador de eventos
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Unlike the four-argument constructor, closing records a VPosException instead of
				// calling windowAction, so buttonFlag keeps its value; the window still hides
				// under JDialog's default close operation.
				excDialogo = new VPosException("B10");
			}
		});

	}
	
	/**
	 * Crea un nuevo dialogo con los <b>parent</b>, <b>configuracion</b>.
	 * 
	 * @param parent
	 * @param configuracion
	 */
	public AbstractDialogoBase(JFrame parent, ConfiguracionVU configuracion) {

		super(parent, true);

		this.parent = parent;
		this.configuracion = configuracion;
		
		TimerInactividadPresidents.start(this);

		setLocation(parent.getLocation().x, parent.getLocation().y);

        if (ConfiguracionVU.isModoAmpliado())
    		setResizable(true);
        else
        	setResizable(false);
             
		// Se registra el manejador de eventos
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				excDialogo = new VPosException("B10");
			}
		});

	}

	/**
	 * JDialog builds its root pane through this method while the superclass constructor runs,
	 * before configuracion is assigned; the listener reads configuracion only when a key is
	 * pressed, so that order is harmless.
	 */
	protected JRootPane createRootPane() {
		// Se Crea un objeto KeyStroke para definir cual es el evento de presión
		// de tecla a capturar
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

		// Se Crea un objeto KeyStroke para definir cual es el evento de presion
		// de tecla a capturar
		KeyStroke stroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);

		// Se Crea una nueva JRootPane
		JRootPane layeredPane = new JRootPane();

		// Se Crea un ActionListener con el código que se ejecutará si el evento
		// sucede
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// While the system tray is active, Escape and F12 do nothing; otherwise both
				// cancel the dialog.
				if (!configuracion.isSystemTrayActive()) {
					windowAction(CMD_CANCEL);
				}
			}
		};

		// Se vincula el KeyStroke con el ActionListener.
		layeredPane.registerKeyboardAction(actionListener, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Se vincula el KeyStroke con el ActionListener.
		layeredPane.registerKeyboardAction(actionListener, stroke2,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		return layeredPane;
	}
	
	/**
	 * Maneja los eventos en el dialogo.
	 * 
	 * @param actionCommand
	 *            Nombre del comando que lanzo el evento al pulsar boton en el
	 *            dialogo.
	 */
	public void windowAction(Object actionCommand) {
		
		// Any command stops the inactivity timer first, including commands whose hook decides to
		// keep the dialog open.
		TimerInactividadPresidents.cancel();
	
		String cmd;

		try {
			cmd = null;

			// Obtiene el nombre del comando
			if (actionCommand != null) {
				// Accepting either an ActionEvent or a plain object lets buttons pass their events
				// and code pass the command constants directly.
				if (actionCommand instanceof ActionEvent) {
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				} else {
					cmd = actionCommand.toString();
				}
			}

			if (cmd.equals(CMD_CANCEL)) {
				closeWindow = true;
				buttonFlag = false;

			} else if (cmd.equals(CMD_PROCESS)) {
				// The hook's return value decides both closing and the result flag, so a false
				// return keeps the dialog open with buttonFlag false.
				closeWindow = actionProcess();
				buttonFlag = closeWindow;

			} else if (cmd.equals(CMD_OK)) {
				closeWindow = actionOK();
				buttonFlag = closeWindow;
			}

			isVisibleTeclado = false;
			
		} finally {

			// Because this runs in finally, a dialog already marked for closing is disposed even
			// when a hook throws.
			if (closeWindow) {
				// Cancelling the Reminder timer stops its background thread so it cannot fire on a
				// disposed dialog.
				if (reminder != null)
					reminder.timer.cancel();
				removeAll();
				dispose();
			}
		}
	}

	/**
	 * Construye los botones para un dialogo.
	 * 
	 * @param textoPrimerBoton
	 * @param textoSegundoBoton
	 */

	protected void construirPanelBotones(String textoPrimerBoton, String textoSegundoBoton) {

		// A new okButton replaces the field each call, while cancelButton keeps its existing
		// instance.
		okButton = new AppJButton();
		okButton.setText(textoPrimerBoton);
		okButton.setActionCommand(CMD_OK);
		// Default 100x30; in expanded mode the theme's button size, less 5 pixels of width,
		// replaces it.
		okButton.setPreferredSize(new Dimension(100, 30));
        if (ConfiguracionVU.isModoAmpliado())        	
        	okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth-5,ThemeMetal.jBottonHeight));
		// The OK button triggers the focused field's InputVerifier before taking focus, so an
		// invalid field blocks it.
		okButton.setVerifyInputWhenFocusTarget(true);
		
		cancelButton.setText(textoSegundoBoton);
		// Cancel skips input verification, letting the user leave a field that fails validation.
		cancelButton.setVerifyInputWhenFocusTarget(false);
		cancelButton.setActionCommand(CMD_CANCEL);
		cancelButton.setPreferredSize(new Dimension(100, 30));
        if (ConfiguracionVU.isModoAmpliado())        	
        	cancelButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth-5,ThemeMetal.jBottonHeight));
		
		botonesPanel.setLayout(new GridBagLayout());
		// OK goes in column 0 and cancel in column 1 of the same row; only OK has a 20-pixel right
		// inset separating the two.
		botonesPanel.add(okButton, 
						 UtilFormas.setGridContraints("gridx=0,gridy=0,fill=2", GridBagConstraints.WEST, new Insets(10, 0, 20, 20)));

		botonesPanel.add(cancelButton, 
						 UtilFormas.setGridContraints("gridx=1,gridy=0,fill=2", GridBagConstraints.WEST, new Insets(10, 0, 20, 0)));
		
	}
	
	/**
	 * Checks the minimum length from parmValidacion and then lets the field's formatter parse the
	 * text; e.g. "4,10" with text "12" fails because 2 < 4, and since minsize is not 1 the message
	 * asks to complete the data. The component must be an AppJFormattedTextField.
	 */
	protected boolean validarCampoTexto(JComponent ftf, String text) {

		String[] parametros = parmValidacion.get(ftf.getName()).split(",");
		minsize = Integer.parseInt(parametros[0]);
		size = Integer.parseInt(parametros[1]);

		if (text.length() < minsize) {
			if (minsize == 1) {
				mensajeError = "El campo no puede ser vacío.";
			} else {
				mensajeError = "Longitud inválida, complete el dato solicitado.";
			}
			return false;
		}

		JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf)
				.getFormatter();

		if (formatter != null) {
			try {
				formatter.stringToValue(text);
			} catch (ParseException pe) {
				mensajeError = "Formato incorrecto.";
				return false;
			}
		}

		return true;
	}

	/**
	 * Finds the index where the configured terminal code equals datosPresidents' vtId and shows
	 * the description at the same index; e.g. codes "01,02", descriptions "A,B" and vtId "02"
	 * yield "B".
	 */
	protected void armarTVerminal() {
		
		String empresaVTId = "";
		String[] terminales;
		String[] descripcion;

		try {
			posVTerminal = Integer.parseInt(resources.getString("window.vtId"));			
			terminales = sistConfiguracion.getTermCod().split(",");			
			descripcion = sistConfiguracion.getDescripcion().split(",");			
			
			for (int i = 0; i < terminales.length; i++) {
				if (terminales[i].equals(datosPresidents.getVtId())) {
					empresaVTId = descripcion[i];
					break;
				}
			}
			
		} catch (Exception e) {
		}

		// If the lookup above threw, the label uses whatever posVTerminal held before, and the
		// displayed description stays empty unless it had already been found.
		eVTerminal.setText(resources.getString(posVTerminal + ".label"));
		
		longitud = Integer.parseInt(resources.getString(posVTerminal + ".longitud"));

		// Copying the border and font of the field modelo makes this read-only label look like the
		// other input fields.
		Border bo = modelo.getBorder();
		Font fo = modelo.getFont();
		vtIdSeleccionado.setName("vtIdSeleccionado");
		vtIdSeleccionado.setBorder(bo);
		vtIdSeleccionado.setFont(fo);
		vtIdSeleccionado.setOpaque(true);
		vtIdSeleccionado.setBackground(Color.white);
		vtIdSeleccionado.setHorizontalAlignment(SwingConstants.LEFT);
		vtIdSeleccionado.setText(empresaVTId);
		vtIdSeleccionado.setPreferredSize(new Dimension(100, 28));
		
	}
	
	/**
	 * Fills the combo with one InfoCombo per configured terminal, pairing description and code by
	 * index, so the description list must be at least as long as the code list.
	 */
	protected void armarTVerminalASeleccionar() {
		
		String[] terminales = null;
		String[] descripcion = null;
		InfoCombo info = null;		
		
		try {
			posVTerminal = Integer.parseInt(resources.getString("window.vtId"));
		} catch (Exception e) {
		}
		
		eVTerminal.setText(resources.getString(posVTerminal + ".label"));

		try {
			terminales = sistConfiguracion.getTermCod().split(",");
			descripcion = sistConfiguracion.getDescripcion().split(",");
		} catch (Exception e) {
		}
		
		int j = 0;
		vtIdASeleccionar.setName("vtIdASeleccionar");
		vtIdASeleccionar.setBackground(Color.white);

		for (int i = 0; i < terminales.length; i++) {
			info = new InfoCombo(descripcion[i], terminales[i]);
			vtIdASeleccionar.addItem(info);
		}
		
	}
		
	/**
	 * Width is (sizeBase - 1) times one character's width in a font one point smaller than the
	 * theme's; e.g. sizeBase 9 with a 7-pixel digit gives 56 pixels. Height is the font ascent
	 * plus the theme's combo height.
	 */
	protected void reconfigurarCampoTexto(JComponent jc, String tipo, int sizeBase) {
		Font fontOriginal = ThemeMetal.userFont;
		Font fontNuevo = new Font(fontOriginal.getFamily(), Font.PLAIN, fontOriginal.getSize()-1);
		FontMetrics metrics = jc.getFontMetrics(fontNuevo);
		
		int width = 0;
		
		if (tipo.equals(MONEDA) || tipo.equals(NUMERICO)) {
	        width = (sizeBase-1)*metrics.stringWidth("1");          
		} else {
			width = (sizeBase-1)*metrics.stringWidth("A");			
		}
		int height = metrics.getAscent() + ThemeMetal.jComboHeight; 
		Dimension jcDimension = new Dimension(width, height);
		
		jc.setPreferredSize(jcDimension);
		jc.setFont(fontNuevo);	
		jc.setBackground(Color.WHITE);
		
	}		
				
	/**
	 * Measures each item's toString character by character, keeps the widest total, and adds three
	 * "A" widths; e.g. a widest item of 80 pixels with an 8-pixel "A" gives 104. An empty combo
	 * gets only the three-character margin.
	 */
	protected Dimension reconfigurarCombo(JComboBox<InfoCombo> jc) {
		
		Font fontOriginal = ThemeMetal.userFont;
		Font fontNuevo = new Font(fontOriginal.getFamily(), Font.PLAIN, fontOriginal.getSize()-1);
		FontMetrics metrics = jc.getFontMetrics(fontNuevo);
		
		int longValores = 0;
		int lenItem = 0;
		Object item = "";
		String textoItem = "";
		for ( int i = 0; i < jc.getItemCount(); i++ ) {
			item = (jc.getItemAt(i));
			textoItem = item.toString();
			lenItem = 0;
			for (int j = 0; j < textoItem.length(); j++) {
				lenItem = lenItem + metrics.stringWidth(textoItem.substring(j,j+1));
			}
 	        longValores = Math.max(longValores, lenItem);
		}        
		// Se suma al ancho maximo de los valores el ancho de 3 caracteres
        int width = longValores + (3 * metrics.stringWidth("A"));
		int height = metrics.getAscent() + ThemeMetal.jComboHeight; 
		Dimension jcDimension = new Dimension(width, height);
		
		jc.setPreferredSize(jcDimension);
		jc.setFont(fontNuevo);	
		jc.setBackground(Color.WHITE);
		
		// Records the combo width for later layout use.
		lonMax = width;
		
		return jcDimension;

	}		

	public boolean isButtonFlag() {
		return buttonFlag;
	}
	
	public Exception getExcDialogo() {
		return excDialogo;
	}
	
	public DatosPresidents getDatosPresidents() {
		return datosPresidents;
	}	
	
	/**
	 * Acciones si pulsa OK.
	 * 
	 * @return
	 */
	protected abstract boolean actionOK();

	/**
	 * Acciones si pulsa Procesar.
	 * 
	 * @return
	 */
	protected boolean actionProcess() {
		return true;
	}

	/**
	 * Builds a mask of one "#" per digit, e.g. 4 gives "####", in overwrite mode, and installs it
	 * on the field; if the mask cannot be built the method returns null and the field is left
	 * unchanged.
	 */
	protected MaskFormatter armarMascaraEnteros(
			final AppJFormattedTextField campo, int digitos) {
		StringBuffer s = new StringBuffer(digitos);
		for (int i = 0; i < digitos; i++) {
			s.append('#');
		}
		MaskFormatter mascaraCampo = null;
		try {
			mascaraCampo = new MaskFormatter(s.toString());
			mascaraCampo.setOverwriteMode(true);
			mascaraCampo.install(campo);
		} catch (java.text.ParseException e) {
		}
		return mascaraCampo;
	}

	/**
	 * Metodo para armar la mascara de monto.
	 */
	protected void armarMascaraMonto() {

		// Each formatter gets its own clone of the shared amount format, so neither works on the
		// instance ConfiguracionVP returns.
		DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();

		// Both formatters reject invalid input and limit the value to between 0.01 and
		// mtoMaximoPermitido; only enFormat also overwrites characters and commits on each valid
		// edit.
		enFormat = new NumberFormatter(formatoMonto);
		enFormat.setAllowsInvalid(false);
		enFormat.setMinimum(new Double(0.01));					// Monto minimo 1 centimo
		enFormat.setMaximum(mtoMaximoPermitido);
		enFormat.setOverwriteMode(true);
		enFormat.setCommitsOnValidEdit(true);

		formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();

		dnFormat = new NumberFormatter(formatoMonto);
		dnFormat.setMinimum(new Double(0.01));					// Monto minimo 1 centimo
		dnFormat.setMaximum(mtoMaximoPermitido);
		dnFormat.setAllowsInvalid(false);

		// dnFormat is the factory's default formatter and enFormat its display formatter; with no
		// edit formatter given, editing falls back to dnFormat.
		currFactory = new DefaultFormatterFactory(dnFormat, enFormat);
		montoCompra.setFormatterFactory(currFactory);
	}
	
	/**
	 * Metodo para armar la mascara de monto provisional, sin decimales y
	 * permitiendo valores invalidos durante la edicion.
	 */
	protected void armarMascaraMontoProvisional() {

		// The 13-digit pattern has no decimal part, and these formatters accept invalid text
		// during editing with a minimum of 0.
		String txtMascara = "#############";
		Locale loc = new Locale("de","FB");
		java.text.NumberFormat formato = java.text.NumberFormat.getNumberInstance(loc);
		
		DecimalFormat formatoMto = (DecimalFormat)formato;
		formatoMto.applyPattern(txtMascara);	

		// The local enFormat, dnFormat and factory shadow the fields, so the formatters built by
		// armarMascaraMonto stay untouched.
		NumberFormatter enFormat = new NumberFormatter(formatoMto);
		enFormat.setAllowsInvalid(true);
		enFormat.setMinimum(new Double(0));
		enFormat.setMaximum(mtoMaximoPermitido);
		enFormat.setOverwriteMode(true);
		enFormat.setCommitsOnValidEdit(true);

		NumberFormatter dnFormat = new NumberFormatter(formatoMto);
		dnFormat.setMinimum(new Double(0));
		dnFormat.setMaximum(mtoMaximoPermitido);
		dnFormat.setAllowsInvalid(true);

		DefaultFormatterFactory currFactoryMto = new DefaultFormatterFactory(dnFormat, enFormat);
		montoCompra.setFormatterFactory(currFactoryMto);
	}	
	
	/**
	 * Runs a format parse and then a minimum-length check; text is trimmed first, so "  12 "
	 * counts as two characters. Validation parameters are read before parsing, so a field missing
	 * from parmValidacion throws even when the text fails to parse.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
				
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			text = text.trim();
			
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			
			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (java.text.ParseException pe) {
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					// A digit mask refuses a value shorter than the mask (a valid short ID), so a
					// parse error alone does not fail the check.
					return retorno;
				}
			}
			
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);
			
			// With "1,8" and empty text, minsize is 1 and the check fails; both branches report
			// the same length message.
			if (text.length() < minsize) {
				if (minsize == 1) {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				} else {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				}
				retorno = false;
			}
			
			if (retorno)
				mensajesPanel.deleteNotificacion();
			else
				mensajesPanel.setNotificacion(mensajeError);
			
			ftf.setBackground(Color.WHITE);		
			
			return retorno;

		}

		/**
		 * Delegating to verify keeps focus in the field while it is too short.
		 */
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}

	/**
	 * Timer que cancela el dialogo al cumplirse el tiempo de timeout 
	 */
	public class Reminder {
		/**
		 * java.util.Timer runs its task on its own background thread, so windowAction is called
		 * from there rather than from the Swing event thread.
		 */
		public final transient Timer timer = new Timer();

		public Reminder(int miliseconds) {
			timer.schedule(new RemindTask(), miliseconds);
		}

		class RemindTask extends TimerTask {
			public void run() {
				windowAction(CMD_CANCEL);
				// Cancels the timer after the task runs, which ends the thread even if
				// windowAction did not close the dialog.
				timer.cancel(); // Terminate the timer thread
			}
		}
	}
	
}
