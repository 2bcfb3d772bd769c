package ve.com.megasoft.cards.formas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.formas.listener.ProcesoTeclado;
import ve.com.megasoft.cards.formas.listener.ProcesoTecladoMonto;
import ve.com.megasoft.cards.formas.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.cards.formas.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.forma.KeyboardEventHandler;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Clase base para implementar un forma para la captura e enivio de informaci&oacute;n en
 * Cards.
 */
public abstract class AbstractDialogoBase extends JDialog {
	
	/**
	 * Base modal dialog for Cards forms. Buttons, the close box and the data timeout all go
	 * through windowAction. Subclasses decide whether the dialog closes through actionOK and
	 * actionProcess.
	 */
	private static final long serialVersionUID = 8582056420215391313L;
	private static final Logger log = LogManager.getLogger(AbstractDialogoBase.class);
	
	// acciones posibles
	public static final String CMD_CANCEL = "cmd.cancel";
	/**
	 * These command strings are compared in windowAction and used as button action commands.
	 */
	public static final String CMD_OK = "cmd.ok";
	public static final String CMD_HIDE = "cmd.hide";
	public static final String CMD_PROCESS = "cmd.process";
	
	/**
	 * Definicion de etiqueta para el tipo moneda.
	 */
	protected static final String MONEDA = "moneda";
	
	/**
	 * Definicion de etiqueta para el tipo numerico.
	 */
	public static final String NUMERICO = "numerico";
	
	/**
	 * Definicion de etiqueta para el tipo texto.
	 */
	public static final String TEXTO = "texto";
	
	/**
	 * Tama&ntildeao base para los JLabels.
	 */
	protected static final int lenJLabel = 180;
	
	/**
	 * Tama&ntildeao base para los JComponents.
	 */
	protected static final int lenJComponent = 26;
	
	/**
	 * Longitud del campo para el numero de tarjeta.
	 */
	protected static int lenNumeroTarjeta = 134;
	
	/**
	 * Longitud del campo para el numero de secuencia.
	 */
	protected static int lenNumeroSecuencia = 80;
	
	/**
	 * Longitud del campo para el monto.
	 */
	protected static int lenMonto = 110;
	
	/**
	 * M&aacute;ximo monto permitido
	 */
	protected static Double mtoMaximoPermitido = Conversion.formatMontoDouble("999999999999");
	
	/**
	 * Forma de referencia.
	 */
	protected JFrame parent = null;
	
	/**
	 * Configuracion para el modulo universal.
	 */
	protected ConfiguracionVU configuracion;
	
	/**
	 * Configuracion para el sistema.
	 */
	protected ConfiguracionVP sistConfiguracion;

	/**
	 * Nombre del archivo de recursos a utilizar.
	 */
	protected String resourceFile = "";
	
	/**
	 * Nombre del tipo de proceso.
	 */
	protected String tipoProceso = "";
	
	/**
	 * Bandera que indica el verdadero flag del bot&oacute;n pulsado.
	 */
	protected boolean buttonFlag;
	
	/**
	 * Bandera que indica si la forma debe cerrarce.
	 */
	protected boolean closeWindow = false;
	private transient Reminder reminder = null;
	
	/**
     * Posicion en el eje X.
     */
	protected transient int ejeX;
	
	/**
     * Posicion en el eje Y.
     */
	protected transient int ejeY;
	
	/**
	 * Identificador que indica si el TecladoVirtual es llamado en varios ejes.
	 */
	protected static boolean isVisibleTeclado = false;
	
	/**
	 * Excepcion generada al momento de recolectar los datos.
	 */
	protected VPosException excDialogo;
	
	/**
     * Id de la terminal virtual seleccionada.
     */
	protected transient String vtId = "";

	/**
     * Para la informacion por defecto.
     */
	protected Locale locale = Locale.getDefault();
	
	/**
	 * Archivo de recursos (Soporte para i18N).
	 */
	protected ResourceBundle resources = null;
	
	/**
	 * TecladoVitual para Numerico.
	 */
	protected TecladoVirtual tvTeclado = null;
	
	/**
	 * TecladoVirtual para Moneda.
	 */
	protected TecladoMoneda tvTecladoM = null;
	
	/**
	 * Panel correspondiente a la seccion de los mensajes de error.
	 */
	protected JNotificacion mensajesPanel = new JNotificacion(null,30);
	
	/**
	 * Panel con los campos y etiquetas que conformar&aacute;n el formulario.
	 */
	protected JPanel camposAyudaPanel = new JPanel();
	
	/**
	 * Panel con los campos y etiquetas que conformar&aacute;n el formulario.
	 */
	protected JPanel camposPanel = new JPanel();	
	
	/**
	 * Panel para la informaci&oacute;n de ayuda.
	 */
	protected JLabel ayudaPanel = new JLabel();
	
	/**
	 * Panel para los botones de acci&oacute;n.
	 */
	protected JPanel botonesPanel = new JPanel();
	
	/**
	 * Panel para el uso del teclado virtual
	 */
	protected JPanel tVirtualPanel = new JPanel();
	
	/**
	 * Bot&oacute;n OK.
	 */
	protected AppJButton okButton = new AppJButton();
	
	/**
	 * Bot&oacute;n Cancel.
	 */
	protected AppJButton cancelButton = new AppJButton();
	
	/**
	 * Panel raiz de la forma.
	 */
	protected JPanel jContentPane = new JPanel(new GridBagLayout());
	
	/**
	 * Campo de formato para la entrada de datos numericos
	 */
	protected NumberFormatter dnFormat;

	/**
	 * Campo de formato para la entrada de datos numericos
	 */
	protected NumberFormatter enFormat;

	/**
	 * Campo de formato para el masqueo de los campos
	 */
	protected DefaultFormatterFactory currFactory = null;
	
	/**
     * Etiqueta del campo de la c&eacute;dula de identidad.
     */
	protected JLabel eCedulaIdentidad = new JLabel("",JLabel.RIGHT);
	
	/**
     * Campos de texto para la asignaci&oacute;n del valor c&eacute;dula de identidad.
     */
	protected AppJFormattedTextField cedulaIdentidad = new AppJFormattedTextField();
	
	/**
     * Etiqueta del campo de la c&eacute;dula de identidad.
     */
	protected JLabel cedulaIdentidadT = new JLabel("",JLabel.LEFT);
	
	/**
	 * Formato Tipo String a utilizar.
	 */
	protected MaskFormatter mascaraCedulaIdentidad = null;
	
	/**
     * Etiqueta del campo de los &uacute;ltimos d&iacute;gitos de la tarjeta.
     */
	protected JLabel eUltDigitos = new JLabel("",JLabel.RIGHT);
	
	/**
     * Campos de texto para los &uacute;ltimos d&iacute;gitos de la tarjeta.
     */
	protected AppJFormattedTextField ultDigitosTarjeta = new AppJFormattedTextField();
	
	/**
	 * Formato Tipo String a utilizar.
	 */
	protected MaskFormatter mascaraUltDigitos = null;
	
	/**
     * Etiqueta del campo de la fecha de vencimiento.
     */
	protected JLabel eFechaVcmto = new JLabel("",JLabel.RIGHT);
	
	/**
     * Campos de texto para la fecha de vencimiento.
     */
	protected AppJFormattedTextField fechaVcmto = new AppJFormattedTextField();
	
	/**
	 * Formato Tipo String a utilizar.
	 */
	protected MaskFormatter mascaraFechaVmto = null;
	
	/**
     * Etiqueta del campo del n&uacute;mero de tarjeta.
     */
	protected JLabel ePANTarjeta = new JLabel("",JLabel.RIGHT);
	
	/**
     * Campos de texto para el n&uacute;mero de tarjeta.
     */
	protected AppJFormattedTextField numeroTarjeta = new AppJFormattedTextField();
	
	/**
     * Etiqueta con el n&uacute;mero de tarjeta.
     */
	protected JLabel numeroTarjetaT = new JLabel("",JLabel.LEFT);
	
	/**
	 * Formato Tipo String a utilizar.
	 */
	protected MaskFormatter mascaraPANTarjeta = null;
	
	/**
     * Etiqueta del campo Monto de la transaccion
     */
	protected JLabel eMontoCompra = new JLabel("",JLabel.RIGHT);
	
	/**
     * Campos de texto para el monto de la transaccion.
     */
	protected AppJFormattedTextField montoCompra = new AppJFormattedTextField();
	
	/**
     * Etiqueta del campo Monto de la transaccion
     */
	protected JLabel montoCompraT = new JLabel("",JLabel.LEFT);
	
	/**
	 * Formato del monto de la transaccion.
	 */
	protected MaskFormatter mascaraMonto = null;
	
	/**
     * Etiqueta del campo Tipo de Moneda de la transaccion
     */
	protected JLabel eTipoMoneda = new JLabel("",JLabel.RIGHT);
	
	/**
     * Campos de texto para el tipo de moneda.
     */
	protected AppJFormattedTextField tipoMoneda = null;

	/**
     * Etiqueta del campo Tipo de Moneda de la transaccion
     */
	protected JLabel tipoMonedaT = new JLabel("",JLabel.LEFT);
	
	/**
	 * Formato del monto de la transaccion.
	 */
	protected MaskFormatter mascaraMoneda = null;
	
	/**
     * Para el manejo del tipo de moneda.
     */
	protected AppJComboBox comboTipoMoneda = new AppJComboBox();
	
	/**
     * Para el manejo del tipo de moneda.
     */
	protected String[] tipoMonedaCardsModel = null;
	
	/**
     * Etiqueta Datos de Cuentas
     */
	protected JLabel eDCuentas = new JLabel();
	
	/**
     * Tabla para mostrar las cuentas asociadas y sus saldos.
     */
	protected JTable jtCuentas = null;
	
	/**
     * Model de la tabla jtCuentas.
     */
	protected DefaultTableModel tableModel = null;
	
	/**
     * Nombre de las columnas en la tabla de cuentas.
     */
	protected Object[] columnNames = {"Cuenta", "Saldo Disponible"};
	
	/**
     * Nombre de las columnas en la tabla de cuentas.
     */
	protected Object[] columnNamesSA = {"Cuenta", "Saldo Disponible", "",""};
	
	/**
     * Nombre de las columnas en la tabla de cuentas.
     */
	protected Object[] columnNamesVuelto = {"Cuenta"};
	
	/**
     * La JScrollPane para el JTable.
     */
	protected JScrollPane scrollCuentas = null;
	
	/**
     * Matriz para almacenar los saldos para tipo de cuenta AHORRO Y CORRIENTE.
     */
	protected Object[][] dataCtas = (Object[][])null;
	
	/**
     * Los botones cuando el tipo de cuenta es SA.
     */
	protected AppJButton[][] botonCtas = new AppJButton[10][2];
	
	/**
	 * Es el panel Para el tipo de cuenta.
	 */
	protected JPanel jpTipoCuenta = new JPanel();
	
	/**
     * Etiqueta Tipo de Cuentas
     */
	protected JLabel eTipoCuenta = new JLabel();
	
	/**
     * Lista con los tipos de cuenta.
     */
	protected JList<?> tipoCuenta = new JList<Object>();
	
	/**
     * Modelo de la lista de tipos de cuenta.
     */
	protected DefaultListModel tipoCuentaModel = new DefaultListModel<Object>();
	
	/**
     * Matriz Valores para la tablaTipo Cuenta.
     */
	protected String[][] tipoCuentaValores = (String[][])null;
	
	/**
     * Matriz Valores para la tablaTipo Cuenta.
     */
	protected String[][] tipoCuentaVueltoValores = (String[][])null;
	
	/**
	 * Etiqueta del campo Numero de Secuencia
	 */
	protected JLabel eNumeroSecuencia = new JLabel("",JLabel.RIGHT);
	
	/**
     * Campos de texto para el n&uacute;mero de secuencia.
     */
	protected AppJFormattedTextField numeroSecuencia = new AppJFormattedTextField();
	
	/**
     * Etiqueta del campo Numero de Secuencia
     */
	protected JLabel numeroSecuenciaT = new JLabel("",JLabel.LEFT);
	
	/**
	 * Formato Tipo String a utilizar.
	 */
	protected MaskFormatter mascaraNumeroSecuencia = null;
	
	/**
	 * Etiqueta del campo Numero de Autorizacion
	 */
	protected JLabel eNumeroAutorizacion = new JLabel("",JLabel.RIGHT);
	
	/**
     * Campos de texto para el n&uacute;mero de autorizaci&oacute;n.
     */
	protected AppJFormattedTextField numeroAutorizacion = new AppJFormattedTextField();
	
	/**
	 * Formato Tipo String a utilizar.
	 */
	protected MaskFormatter mascaraAutorizacion = null;
	
	/**
     * Panel con los campos y etiquetas que se utilizaran
     * para la seleccion del ViartualTerminal.
     */
	protected JPanel jpVTerminal = null;
	
	/**
     * Etiqueta para el virtual terminal.
     */
	protected JLabel eVTerminal = new JLabel("",JLabel.RIGHT);
	
	/**
     * Campo de selecci&oacute;n para el virtual terminal.
     */
	protected AppJComboBox vtIdASeleccionar = new AppJComboBox();
	
	/**
     * Campo de selecci&oacute;n seleccionado.
     */
	protected AppJFormattedTextField vtIdSeleccionado = new AppJFormattedTextField();
	
	/**
     * Campo donde se almacena el valor del dato seleccionado en el combo.
     */
	protected AppJFormattedTextField vtIdSeleccionLista = new AppJFormattedTextField();
    
	/**
	 * Mapa para las im&aacute;genes de la B&uacute;squeda de los listados construidos
	 * para los ayudas en linea de busqueda de la entradas de datos. 
	 */
	protected Map<String, ImageIcon> listaImagenes = new LinkedHashMap<String, ImageIcon>();
	
    /**
	 * Mapa para las im&aacute;genes de cada uno de los campos utilizados
	 * en la transaccion solicitada. 
	 */
	protected Map<String, ImageIcon> imagenes = new LinkedHashMap<String, ImageIcon>();
    
	/**
     * Campo de texto para el modelo.
     */
	protected AppJFormattedTextField modelo = new AppJFormattedTextField();
	
	/**
     * Etiqueta del campo modelo.
     */
	protected JLabel modeloEtiq = new JLabel();

	/**
     * Borde para los JFormattedTextField.
     */
	protected Border bo = modelo.getBorder();
	
	/**
     * Font para los JFormattedTextField.
     */
	protected Font fo = modelo.getFont();
	
	/**
	 * Matriz para almacenar toda la cadena de informacion de las cuentas para la terminal seleccionada.
	 */
	protected String[] codVTerminal = null;
	
	/**
	 * Indica que posici&oacute;n de la TVTerminal.
	 */
	protected int posVTerminal = 0;
	
	/**
	 * Datos identificados y aceptados para la transaccion solicitada en AppCards.
	 */
	protected DatosCards datosCards = null;
	
	/**
	 * Datos obtenidos por la consulta CrossAccount con la interaccion del usuario.
	 */
	protected DatosCards datosCardsConsulta = null;
	
	/**
	 * Identifica si se usa c&acute;digo de seguridad (CSV2) para la forma p&aacute;gar.
	 */
	protected boolean indicaSA = false;
	
	/**
	 * Mapa para almacenar los saldos de la consulta.
	 */
	protected Map<String,Object[]> listaSaldosCards = new LinkedHashMap<String, Object[]>();
	
	/**
	 * Mapa para almacenar los datos de la consulta.
	 */
	protected Map<String,DatosCards> listaDatos = new LinkedHashMap<String, DatosCards>();
	
	/**
	 * Sera el Mensajes de error.
	 */
	protected String mensajeError;

	/**
     * Valor del n&uacute;mero de caracteres
     * m&iacute;nimo para las entradas de datos.
     */
	protected int minsize=0;
	
	/**
     * El tama&ntilde;o m&aacute;ximo
     * permitido en las entradas de datos.
     */
	protected int size=0;
	
	/**
     * Para recorrer los campos.
     */
	protected String campo = "";
	
	/**
     * Para las validaciones.
     */
	protected String label = "";
	
	/**
     * Valor del n&uacute;mero de caracteres
     * del campo a configurar.
     */
	protected int sizeCampo = 0;
	
	/**
     * Valor del n&uacute;mero de caracteres.
     */
	protected int longitud = 0;
	
	/**
     * Hash de Maps de Validaciones para todos los campos de la Cards.
     */
	protected Map<String,String> parmValidacion = new LinkedHashMap<String, String>();
	
	/**
     * Cantidad de datos a pedir al usuario para completar transaccion Cards.
     */
	protected int cantCampos = 0;
	
	/**
     * Tipo de cuenta seleccionado.
     */
	protected int tipoCuentaSelecciona = -1;
	
	protected MaskFormatter mascara;
	
	protected char caracter = '#';
	
	/**
     * Constructor basico.
     */
    public AbstractDialogoBase(JFrame parent, ConfiguracionVU configuracion){
    	// Only the parent and modality are set. Every field keeps its declared default, and no
    	// timeout or close listener is installed.
    	super(parent,true);
    }
	
	/**
	 * Constructor de la clase AbstractDialogoBase.
	 * 
	 * @param parent para el JDialog.
	 * @param configuracion base del sistema.
	 */
	public AbstractDialogoBase(JFrame parent, ConfiguracionVU configuracion, String tipoProceso, DatosCards datosCards) {
		// The dialog is modal, so setVisible(true) blocks the caller until dispose.
		super(parent,true);
		// If anything here throws, the constructor returns early. The account tables, timeout,
		// close listener and fixed size are then never set up.
		try {
			this.parent = parent;
			this.configuracion = configuracion;
			this.sistConfiguracion = ConfiguracionVP.getInstance();
			this.tipoProceso = tipoProceso;
			this.datosCards = datosCards;
		} catch (Exception e) {
			return;
		}
		// Los tipos de Cuentas que son comunes en las lineas POS.
		try {
			int i=0;
			// Rows follow the map's iteration order. Each row is {key as text, description}, e.g.
			// entry 10 becomes {"10", its description}. An empty map gives a zero-length array.
			tipoCuentaValores = new String[ConfiguracionCards.getTipoCuentaCards().size()][2];
			for (Map.Entry<Integer, String> entry: ConfiguracionCards.getTipoCuentaCards().entrySet()){
				tipoCuentaValores[i][0] = entry.getKey() + "";
				tipoCuentaValores[i][1] = entry.getValue();
				i++;
			}
		} catch (Exception e) {	
			// Failing to build the account table also skips the change-account table, the timeout
			// and the close listener.
			return;
		}
		// Los tipos de Cuentas que son comunes en las lineas POS.
		try {
			int i=0;
			tipoCuentaVueltoValores = new String[ConfiguracionCards.getTipoCuentaCardsVuelto().size()][2];
			for (Map.Entry<Integer, String> entry: ConfiguracionCards.getTipoCuentaCardsVuelto().entrySet()){
				tipoCuentaVueltoValores[i][0] = entry.getKey() + "";
				tipoCuentaVueltoValores[i][1] = entry.getValue();
				i++;
			}
		} catch (Exception e) {	
			return;
		}
		// Inicializando el timeout de datos.
		if (configuracion.getTimeoutDatos() > 0) {
			// The timeout starts when the dialog is constructed, not when it is shown. After the
			// given milliseconds it sends CMD_CANCEL. A value of 0 or less disables it.
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}	
		// Closing the window behaves exactly like the Cancel button, including response code
		// "B10".
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					windowAction(CMD_CANCEL);
				}
			}
		);	
		// Fijar el tamaño del dialogo...
		setResizable(false);
	}

	/**
	 * Constructor cuando se trata del uso de Consultas CSV2.
	 * 
	 * @param parent para el JDialog.
	 * @param configuracion base del sistema.
	 * @param sistConfiguracion del sistema.
	 * @param datosCards informacion cargada en current.
	 * @param indicaSA sire para indicar si se usa consulta con CSV2.
	 */
	public AbstractDialogoBase(JFrame parent, ConfiguracionVU configuracion, ConfiguracionVP sistConfiguracion, DatosCards datosCards, boolean indicaSA) {
		// This variant fills only tipoCuentaVueltoValores, so tipoCuentaValores stays null.
		// tipoProceso keeps its default "".
		super(parent,true);
		try {
			this.parent = parent;
			this.configuracion = configuracion;
			this.sistConfiguracion = sistConfiguracion;
			this.datosCards = datosCards;
			// Los tipos de Cuentas que son comunes en las lineas POS.
			int i=0;
			tipoCuentaVueltoValores = new String[ConfiguracionCards.getTipoCuentaCardsVuelto().size()][2];
			for (Map.Entry<Integer, String> entry: ConfiguracionCards.getTipoCuentaCardsVuelto().entrySet()){
				tipoCuentaVueltoValores[i][0] = entry.getKey() + "";
				tipoCuentaVueltoValores[i][1] = entry.getValue();
				i++;
			}
		} catch (Exception e) {
			return;
		}
		// Inicializando el timeout de datos.
		if (configuracion.getTimeoutDatos() > 0) {
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}	
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					windowAction(CMD_CANCEL);
				}
			}
		);	
		// Fijar el tamaño del dialogo...
		setResizable(false);
	}
	
	/**
	 * Constructor cuando se trata del uso de Consultas CSV2.
	 * 
	 * @param parent para el JDialog.
	 * @param configuracion base del sistema.
	 * @param sistConfiguracion del sistema.
	 * @param datosCards informacion cargada en current.
	 * @param indicaSA sire para indicar si se usa consulta con CSV2.
	 */
	public AbstractDialogoBase(JFrame parent, ConfiguracionVU configuracion, ConfiguracionVP sistConfiguracion, DatosCards datosCards, boolean indicaSA, boolean anula) {
		// This variant stores indicaSA and fills only tipoCuentaValores, so
		// tipoCuentaVueltoValores stays null.
		super(parent,true);
		try {
			this.parent = parent;
			this.configuracion = configuracion;
			this.sistConfiguracion = sistConfiguracion;
			this.datosCards = datosCards;
			this.indicaSA = indicaSA;
		} catch (Exception e) {
			return;
		}
		// Los tipos de Cuentas que son comunes en las lineas POS.
		try {
			int i=0;
			tipoCuentaValores = new String[ConfiguracionCards.getTipoCuentaCards().size()][2];
			for (Map.Entry<Integer, String> entry: ConfiguracionCards.getTipoCuentaCards().entrySet()){
				tipoCuentaValores[i][0] = entry.getKey() + "";
				tipoCuentaValores[i][1] = entry.getValue();
				i++;
			}
		} catch (Exception e) {	
			return;
		}
		// Inicializando el timeout de datos.
		if (configuracion.getTimeoutDatos() > 0) {
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}	
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					windowAction(CMD_CANCEL);
				}
			}
		);	
		// Fijar el tamaño del dialogo...
		setResizable(false);
	}
	
	/**
     * Metodo para asignar las acciones a los botones y listener
     * de la ventana.
     * 
     * @param actionCommand comando de acci&oacute;n.
     */
	public void windowAction(Object actionCommand) {
		// This runs for every command, from the buttons, the window close box and the Reminder
		// timer thread. The last caller is not on the event dispatch thread.
		TimerInactividadCards.cancel();
		try{
		    // verificar como se origno el evento
		    String cmd = null;
		    if (actionCommand != null){
		    	if (actionCommand instanceof ActionEvent){
		    		cmd = ((ActionEvent)actionCommand).getActionCommand();
		    	}else{
		    		cmd = actionCommand.toString(); 
		    	}
		    }		    
		    // Cancel stores response code "B10" in datosCards and clears buttonFlag. Any other
		    // command leaves the response code alone.
		    if (cmd.equals(CMD_CANCEL)){
		    	closeWindow = true;
		    	datosCards.setCodRespuesta("B10");
		    	buttonFlag = false;
		    }else if (cmd.equals(CMD_PROCESS)){
		    	// The dialog closes only when actionProcess returns true, but buttonFlag is true
		    	// either way. With OK, buttonFlag mirrors whether actionOK allowed closing.
		    	closeWindow = actionProcess();
		    	buttonFlag = true;
		    }else if (cmd.equals(CMD_HIDE)){
		    	closeWindow = true;
		    	buttonFlag = closeWindow;
		    }else if (cmd.equals(CMD_OK)){
		    	closeWindow = actionOK();
		    	buttonFlag = closeWindow;
		    }
		    // This is static, so the reset applies to every dialog instance, not just this one.
		    isVisibleTeclado = false;
		}finally{
		    // This runs in finally, so it still runs if an action throws. closeWindow then keeps
		    // whatever value it had before the call.
		    if (closeWindow) {
		        if (reminder != null)
		            reminder.timer.cancel();
		        // Components are removed before dispose so none stay attached to the disposed
		        // modal dialog.
		        removeAll();//Borro todos los componentes.
		        dispose();
		    }
		}
	}

    /**
     * Metodo para crear el panel de botones.
     * 
     * @param textoPrimerBoton
     * @param textoSegundoBoton
     */
	protected void construirPanelBotones(String textoPrimerBoton, String textoSegundoBoton){
		// Each call creates new button instances and adds them to botonesPanel without clearing
		// the panel first.
		okButton = new AppJButton();
		okButton.setText(textoPrimerBoton);
		okButton.setPreferredSize(new Dimension(100,38));
		if(ConfiguracionVU.isModoAmpliado()) {
			okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth-5,ThemeMetal.jBottonHeight));
		}
		// Only the exact text "Consultar" routes the first button to CMD_PROCESS and
		// actionProcess. Any other text routes it to CMD_OK and actionOK.
		if (textoPrimerBoton.equals("Consultar")) { 
			okButton.setActionCommand(CMD_PROCESS);
		}else {
			okButton.setActionCommand(CMD_OK);
		}
		okButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (imagenes.size() > 0) {
						ayudaPanel.setIcon(imagenes.get("prepagoBotones"));
					}
					TimerInactividadCards.cancel();
					windowAction(e);
				}
			}
		);
		okButton.addMouseListener(
				new MouseListener(){
					public void mouseClicked(MouseEvent e) { 
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get("prepagoBotones"));
						}
					}
					public void mousePressed(MouseEvent e) {}
					public void mouseReleased(MouseEvent e) {}
					public void mouseEntered(MouseEvent e) {}
					public void mouseExited(MouseEvent e) {}
				}
			);
			//
			okButton.addFocusListener(
					new FocusListener(){
						public void focusGained(FocusEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get("prepagoBotones"));
							}
				        }
			        	public void focusLost(FocusEvent e) {}
					}
				);
		okButton.setVerifyInputWhenFocusTarget(true);
		//
		cancelButton = new AppJButton();
		cancelButton.setText(textoSegundoBoton);
		// Cancel skips the focused field's InputVerifier, so it activates even when the current
		// field fails validation. OK keeps the default, so validation runs first.
		cancelButton.setVerifyInputWhenFocusTarget(false);
		cancelButton.setActionCommand(CMD_CANCEL);
		cancelButton.setPreferredSize(new Dimension(100,40));
		if(ConfiguracionVU.isModoAmpliado()) {
			cancelButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth-5,ThemeMetal.jBottonHeight));
		}
		cancelButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {	
					TimerInactividadCards.cancel();
					windowAction(e);
				}
			}
		);
		//
		botonesPanel.setLayout(new GridBagLayout());
		botonesPanel.add(okButton,
            UtilFormas.setGridContraints("gridx=0,gridy=0,fill=2",17,
                new Insets(10,0,20,30))
       	);
		botonesPanel.add(cancelButton,
                UtilFormas.setGridContraints("gridx=1,gridy=0,fill=2",17,
                    new Insets(10,0,20,30))
           	);
	}
	
	/**
	 * Metodo para armar la virtual terminal del sistema.
	 */
	protected void armarTVerminal(){
		// Identificacion de la Empresa de VirtualTerminal
		String empresaVTId = "";
		try {
			// The resource "window.vtId" gives the numeric prefix of the label key, e.g. 3 selects
			// "3.label". If parsing fails, posVTerminal keeps its previous value, initially 0.
			posVTerminal = Integer.parseInt(resources.getString("window.vtId"));
			// Lista Vector con Id de VTerminales
			String[] terminales = sistConfiguracion.getTermCod().split(",");
			// Lista Vector con Id de VTerminales
			String[] descripcion = sistConfiguracion.getDescripcion().split(",");
			// Terminal codes and descriptions are matched by position, so both comma lists must
			// stay aligned. With no match, the field shows an empty string.
			for (int i=0; i<terminales.length; i++){
				if (terminales[i].equals(datosCards.getVtId())){
					empresaVTId = descripcion[i];
					break;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		eVTerminal.setText(resources.getString(posVTerminal+".label"));
		eVTerminal.setPreferredSize(new Dimension(lenJLabel,lenJComponent));
		// These locals shadow the bo and fo fields and take their values from cedulaIdentidad, not
		// modelo.
		Border bo = cedulaIdentidad.getBorder();
		Font fo = cedulaIdentidad.getFont();
		int lenVTId = 150;
		//
		if(ConfiguracionVU.isModoAmpliado()) {
			fo = ThemeMetal.userFont;
			//
			lenVTId += 20; 
		}
		vtIdSeleccionado.setName("vtId");
		vtIdSeleccionado.setBackground(Color.WHITE);
		vtIdSeleccionado.setBorder(bo);
		vtIdSeleccionado.setFont(fo);
		vtIdSeleccionado.setPreferredSize(new Dimension(lenVTId,lenJComponent));
		vtIdSeleccionado.setOpaque(true);
		vtIdSeleccionado.setEditable(false);
		vtIdSeleccionado.setText(empresaVTId);
	} 
	
	/**
	 * Metodo para armar la virtual terminal del sistema.
	 */
	protected void armarTVerminalASeleccionar(){
		
		int lenVTId = 150;
		// En caso que sea Modo Amplio o no...
		if (ConfiguracionVU.isModoAmpliado()){
			// This assigns the fo field, not a local, so in enlarged mode the shared font also
			// changes for later users of fo.
			fo = ThemeMetal.userFont;
			lenVTId += 20;
		}
		try {
			posVTerminal = Integer.parseInt(resources.getString("window.vtId"));
		} catch (Exception e) {
		}
		eVTerminal.setText(resources.getString(posVTerminal+".label"));
		eVTerminal.setPreferredSize(new Dimension(lenJLabel,lenJComponent));
		vtIdASeleccionar.setPreferredSize(new Dimension(lenVTId,lenJComponent));
		vtIdASeleccionar.setFont(fo);
		// Lista Vector con Id de VTerminales
		String[] terminales = null;
		String[] descripcion = null;
		try {
			terminales = sistConfiguracion.getTermCod().split(",");
			// Lista Vector con Id de VTerminales
			descripcion = sistConfiguracion.getDescripcion().split(",");
		} catch (Exception e) {
		}
		InfoCombo info = null;
		int j=0;
		// Each combo item pairs the description and the code at the same index. The description
		// list must be at least as long as the code list.
		for (int i=0; i<terminales.length; i++){
			info = new InfoCombo(descripcion[i],terminales[i]);
			vtIdASeleccionar.addItem(info);
		}
	}
	
	/**
     * Metodo para reconfigurar el tama&ntilde;o de un componente.
     * 
     * @param jc
     * @param tipo
     * @param sizeBase 
     */
	protected void reconfigurarCampoTexto(JComponent jc, String tipo, int sizeBase){
        // Width is (sizeBase - 1) times the width of one sample character. It uses "1" for MONEDA
        // and NUMERICO, and "A" otherwise. E.g. sizeBase 11 with "1" 7 px wide gives 70 px. Height
        // is the font ascent plus 10.
        FontMetrics metrics = jc.getFontMetrics(jc.getFont());
        int width=0;
     	if (tipo.equals(MONEDA) || tipo.equals(NUMERICO)){
     		width = (sizeBase-1)*metrics.stringWidth("1");
     	}else{
     		width = (sizeBase-1)*metrics.stringWidth("A");
     	}
        int height = metrics.getAscent()+10;
        Dimension jcDimension = new Dimension(width, height);
        jc.setPreferredSize(jcDimension);
	}
	
	/**
	 * Metodo para configurar las mascaras para campos Numericas.
	 * 
	 * @param campo
	 *            a enmascarar.
	 * @param digitos
	 *            cantidad de digitos maximos.
	 * @return MaskFormatter para el campo.
	 */
	protected MaskFormatter armarMascaraEnteros(AppJFormattedTextField campo, int digitos) {
		// Each '#' accepts one digit, so digitos 4 builds "####".
		StringBuffer s = new StringBuffer(digitos);
		for (int i = 0; i < digitos; i++) {
			s.append('#');
		}
		MaskFormatter mascaraCampo = null;
		try {
			mascaraCampo = new MaskFormatter(s.toString());
			// Overwrite mode makes typing replace placeholders instead of inserting.
			mascaraCampo.setOverwriteMode(true);
			// install attaches the mask to the field. The returned instance is the one later
			// passed to the virtual keyboard.
			mascaraCampo.install(campo);
		} catch (java.text.ParseException e) {
			// No deberia de ocurrir esta excepcion...
		}
		// On ParseException this returns null and the field has no mask.
		return mascaraCampo;
	}
	
	/**
	 * Metodo para construir el formato inicial del monto para la transacción.
	 */
	protected void armarMascaraMonto(){
		// Each NumberFormatter gets its own clone, so neither shares a DecimalFormat with
		// ConfiguracionVP or with the other formatter.
		DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		enFormat = new NumberFormatter(formatoMonto);
		// With invalid edits refused and a minimum of 0.01, a keystroke that would produce an
		// unparseable, zero or over-maximum amount is rejected. Committing on each valid edit
		// keeps the field value current while typing.
		enFormat.setAllowsInvalid(false);
		enFormat.setMinimum(new Double(0.01));
		enFormat.setMaximum(mtoMaximoPermitido);
		enFormat.setOverwriteMode(true);
		enFormat.setCommitsOnValidEdit(true);
		//
		formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		dnFormat = new NumberFormatter(formatoMonto);
		dnFormat.setMinimum(new Double(0.01));
		dnFormat.setMaximum(mtoMaximoPermitido);
		dnFormat.setAllowsInvalid(false);
		// With this two-argument constructor, dnFormat is the default formatter and enFormat the
		// display formatter. No edit formatter is given, so dnFormat is used while the field has
		// focus and enFormat when it does not.
		currFactory = new DefaultFormatterFactory(dnFormat, enFormat);
		montoCompra.setFormatterFactory(currFactory);
	}
	
	/**
	 * Metodo para establecer la mascara provisional.
	 */
	protected void armarMascaraMontoProvisional(){
		// This is thirteen digit placeholders and no decimal point, so values format as whole
		// numbers. Invalid edits are allowed here, so partial input is kept while the field has
		// focus.
		String txtMascara = "#############";
		Double maximoPermitido = Conversion.formatMontoDouble("999999999999999");
		//
		Locale loc = new Locale("de", "FB");
        NumberFormat formato = NumberFormat.getNumberInstance(loc);
        //
        DecimalFormat formatoCI = (DecimalFormat) formato;
        formatoCI.applyPattern(txtMascara); 
        //
        NumberFormatter enFormatCI = new NumberFormatter(formatoCI);
        enFormatCI.setAllowsInvalid(true);
        enFormatCI.setMinimum(new Double(0));
        enFormatCI.setMaximum(maximoPermitido);
        enFormatCI.setOverwriteMode(true);
        enFormatCI.setCommitsOnValidEdit(true);
        //
        NumberFormatter dnFormatCI = new NumberFormatter(formatoCI);
        dnFormatCI.setMinimum(new Double(0));
        dnFormatCI.setMaximum(maximoPermitido);
        dnFormatCI.setAllowsInvalid(true);
        // Unlike armarMascaraMonto, both formatters here share the same DecimalFormat instance,
        // and the minimum is 0 instead of 0.01.
        DefaultFormatterFactory currFactoryCI = new DefaultFormatterFactory(dnFormatCI, enFormatCI);
        montoCompra.setFormatterFactory(currFactoryCI);
	}
	
	/**
	 * Return true to close the dialog. buttonFlag then becomes true.
	 */
	protected abstract boolean actionOK();
	
	/**
	 * The default allows closing. Subclasses override this to run the "Consultar" action.
	 */
	protected boolean actionProcess(){
		return true;
	}
	
	/**
	 * This is a one-shot timer. It is kept in reminder and cancelled when the dialog closes;
	 * otherwise its Timer thread stays alive until the task fires.
	 */
	public class Reminder {
        public final transient Timer timer = new Timer();

		public Reminder(int miliseconds) {
			timer.schedule(new RemindTask(), miliseconds);
		}

		class RemindTask extends TimerTask {
			public void run() {
				windowAction(CMD_CANCEL);
				// The Timer thread ends only after windowAction returns.
				timer.cancel(); //Terminate the timer thread
			}
		}
	}
	
	/**
	 * Metodo que repite un caracter n veces.
	 */
	protected static String repeat(char c, int n) {
		// Zero or negative counts give an empty string, e.g. repeat('#', 3) returns "###".
		if (n <= 0) {
			return "";
		} else {
			StringBuffer s = new StringBuffer(n);
			for (int i = 0; i < n; i++) {
				s.append(c);
			}
			return s.toString();
		}
	}
	
    protected String initStringMascara(char caracter) {
       // The mask has one character per unit of the size field, e.g. size 3 with '#' gives "###".
       // The parameter shadows the caracter field.
       String stgInit=repeat(caracter, size);//Inicializo submascara con caracteres #
       return stgInit;
    }
	
	/**
	 * Clase utilizada para validar los campos.
	 * 
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		
		public boolean verify(JComponent input) {
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			// Trimming drops leading and trailing mask placeholders, so a mask field holding "12
			// " counts as length 2.
			text = text.trim();			
			// Every field that uses this verifier needs an entry in parmValidacion under its
			// component name. The entry is a comma list that starts with minimum and maximum
			// length, e.g. "4,4" gives minsize 4 and size 4.
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			// Verificar formato
			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (java.text.ParseException pe) {
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					return retorno;
				}
			}
			// minsize and size are instance fields, not locals. After each call they hold the
			// values of the last verified field, and initStringMascara reads that size.
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);
			// Only the minimum length is checked here. The maximum is enforced by the mask
			// installed with sizeCampo digits.
			if (text.length() == 0) {
				mensajeError = "El campo no puede ser vacío.";
				retorno = false;
			} else if (text.length() < minsize) {
				if (minsize == 1) {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				} else {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				}
				retorno = false;
			}
			//
			if (ftf.getName().equals("ultDigitosTarjeta")) {
				// The typed digits must equal datosCards.getUltDigitos() exactly. This replaces
				// any length message set above.
				if (! datosCards.getUltDigitos().equals(text)){
					mensajeError = "Los últimos digitos no son los correctos.";
					retorno = false;
				}
			}
			//
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}			
            ftf.setBackground(Color.WHITE);
            //
            return retorno;
		}
		
		/**
		 * Focus stays in the field while verify returns false.
		 */
		public boolean shouldYieldFocus(JComponent input){
            return verify(input);
        }
	}
	
	/**
     * Para armar los campos en el formulario.
	 * 
	 * @param campo a configurar.
     */
	protected void armarCampos(String campo){
		// The border and font are reread from modelo on every call. In enlarged mode the user font
		// replaces the font.
		bo = modelo.getBorder();
		fo = modelo.getFont();
		if(ConfiguracionVU.isModoAmpliado()) {
			fo = ThemeMetal.userFont;
		}
		// 
		switch (campo) {
			// sizeCampo must be set before each call, because the masks below are built with that
			// many digits.
			case "cedulaIdentidad":
				cedulaIdentidad.setName(campo);
				cedulaIdentidad.setBorder(bo);
				cedulaIdentidad.setFont(fo);
				cedulaIdentidad.setPreferredSize(new Dimension(130,lenJComponent));
				cedulaIdentidad.setOpaque(true);
				cedulaIdentidad.setBackground(java.awt.Color.white);
				// When the ID is already known, it is shown read-only and no mask is installed, so
				// mascaraCedulaIdentidad stays null.
				if (datosCards.getCedulaIdentidad().length() > 0) {
					cedulaIdentidad.setText(datosCards.getCedulaIdentidad());
					cedulaIdentidad.setEditable(false);
				} else {
					mascaraCedulaIdentidad = armarMascaraEnteros(cedulaIdentidad, sizeCampo);
				}
				break;
			case "cedulaIdentidadSA":
				cedulaIdentidad.setName(campo);
				cedulaIdentidad.setBorder(bo);
				cedulaIdentidad.setFont(fo);
				cedulaIdentidad.setPreferredSize(new Dimension(110,lenJComponent));
				cedulaIdentidad.setOpaque(true);
				cedulaIdentidad.setBackground(java.awt.Color.white);
				mascaraCedulaIdentidad = armarMascaraEnteros(cedulaIdentidad, sizeCampo);
				break;
			case "cedulaIdentidadT":
				// Read-only labels carry the editable field's name, so both share the same key.
				cedulaIdentidadT.setName("cedulaIdentidad");
				cedulaIdentidadT.setBackground(Color.WHITE);
				cedulaIdentidadT.setHorizontalAlignment(JLabel.LEFT);
				cedulaIdentidadT.setBorder(bo);
				cedulaIdentidadT.setFont(fo);
				cedulaIdentidadT.setPreferredSize(new Dimension(110,lenJComponent));
				cedulaIdentidadT.setOpaque(true);
				cedulaIdentidadT.setText(datosCards.getCedulaIdentidad());
				break;
			case "ultDigitosTarjeta":
				ultDigitosTarjeta.setName(campo);
				ultDigitosTarjeta.setBorder(bo);
				ultDigitosTarjeta.setFont(fo);
				ultDigitosTarjeta.setPreferredSize(new Dimension(50,lenJComponent));
				ultDigitosTarjeta.setOpaque(true);
				ultDigitosTarjeta.setBackground(java.awt.Color.white);
				mascaraUltDigitos = armarMascaraEnteros(ultDigitosTarjeta, sizeCampo);
				break;
			case "numeroTarjeta":
				numeroTarjeta.setName(campo);
				numeroTarjeta.setBorder(bo);
				numeroTarjeta.setFont(fo);
				numeroTarjeta.setPreferredSize(new Dimension(lenNumeroTarjeta,lenJComponent));
				numeroTarjeta.setOpaque(true);
				numeroTarjeta.setBackground(java.awt.Color.white);
				// A known card number is shown masked and disabled, with no input mask installed.
				if (datosCards.getNumeroTarjeta().length() == 0) {
					mascaraPANTarjeta = armarMascaraEnteros(numeroTarjeta, sizeCampo);
				} else {
					numeroTarjeta.setText(Util.enmascararString(datosCards.getNumeroTarjeta()));
					numeroTarjeta.setEnabled(false);
				}
				break;
			case "numeroTarjetaT":
				numeroTarjetaT.setName("numeroTarjeta");
				numeroTarjetaT.setBackground(Color.WHITE);
				numeroTarjetaT.setHorizontalAlignment(JLabel.LEFT);
				numeroTarjetaT.setBorder(bo);
				numeroTarjetaT.setFont(fo);
				if(ConfiguracionVU.isModoAmpliado()) {
					numeroTarjetaT.setPreferredSize(new Dimension(lenNumeroTarjeta,lenJComponent));
				}else {
					numeroTarjetaT.setPreferredSize(new Dimension(lenNumeroTarjeta,lenJComponent));
				}
				numeroTarjetaT.setOpaque(true);
				numeroTarjetaT.setText(Util.enmascararString(datosCards.getNumeroTarjeta()));
				break;
			case "montoCompra":
				montoCompra.setName(campo);
				montoCompra.setBorder(bo);
				montoCompra.setFont(fo);
				montoCompra.setPreferredSize(new Dimension(lenMonto,lenJComponent));
				montoCompra.setOpaque(true);
				montoCompra.setBackground(java.awt.Color.white);
				// The money verifier is installed here and not in armarAcciones.
				// armarCampos("montoCompra") must therefore run before
				// armarAcciones("montoCompra"), whose focus listener calls
				// getInputVerifier().verify.
				montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
				break;
			case "numeroSecuencia":
				numeroSecuencia.setName(campo);
				numeroSecuencia.setBorder(bo);
				numeroSecuencia.setFont(fo);
				numeroSecuencia.setPreferredSize(new Dimension(80,lenJComponent));
				numeroSecuencia.setOpaque(true);
				numeroSecuencia.setBackground(java.awt.Color.white);
				mascaraNumeroSecuencia = armarMascaraEnteros(numeroSecuencia, sizeCampo);
				break;
			case "numeroSecuenciaT":
				numeroSecuenciaT.setName("numeroSecuencia");
				numeroSecuenciaT.setBackground(Color.WHITE);
				numeroSecuenciaT.setHorizontalAlignment(JLabel.LEFT);
				numeroSecuenciaT.setBorder(bo);
				numeroSecuenciaT.setFont(fo);
				if(ConfiguracionVU.isModoAmpliado()) {
					numeroSecuenciaT.setPreferredSize(new Dimension(lenNumeroSecuencia,lenJComponent));
				}else {
					numeroSecuenciaT.setPreferredSize(new Dimension(lenNumeroSecuencia,lenJComponent));
				}
				numeroSecuenciaT.setOpaque(true);
				numeroSecuenciaT.setText(Util.enmascararString(datosCards.getNumSeqX()+""));
				break;
			case "numeroAutorizacion":
				numeroAutorizacion.setName(campo);
				numeroAutorizacion.setBorder(bo);
				numeroAutorizacion.setFont(fo);
				numeroAutorizacion.setPreferredSize(new Dimension(lenNumeroTarjeta,lenJComponent));
				numeroAutorizacion.setOpaque(true);
				numeroAutorizacion.setBackground(java.awt.Color.white);
				mascaraAutorizacion = armarMascaraEnteros(numeroAutorizacion, sizeCampo);
				break;
			case "fechaVencimiento":
				fechaVcmto.setName(campo);
				fechaVcmto.setBorder(bo);
				fechaVcmto.setFont(fo);
				fechaVcmto.setPreferredSize(new Dimension(50,lenJComponent));
				fechaVcmto.setOpaque(true);
				fechaVcmto.setBackground(java.awt.Color.white);
				mascaraFechaVmto = armarMascaraEnteros(fechaVcmto, sizeCampo);
				break;
		}
	}
	
	protected void armarAcciones(String campo){
		// The "cedulaIdentidadSA" and "cedulaIdentidad" cases share these listeners. The field's
		// name is whichever case armarCampos used, and that name is the key for parmValidacion and
		// imagenes.
		switch (campo) {
			case "cedulaIdentidadSA":
			case "cedulaIdentidad":
				cedulaIdentidad.setInputVerifier(new FormattedTextFieldVerifier());
				cedulaIdentidad.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(cedulaIdentidad.getName()));
							}
							// The virtual keyboard opens only when enabled and
							// KeyboardEventHandler.isOnTime allows it. After getInstance returns,
							// a raised inactivity flag cancels the whole dialog. Otherwise the
							// inactivity timer restarts and the message is cleared.
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,eCedulaIdentidad.getText(),2,cedulaIdentidad,mascaraCedulaIdentidad);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
                                	windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
					}
				);
				cedulaIdentidad.addMouseListener(
					new MouseListener(){
						public void mouseClicked(MouseEvent e) { 
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(cedulaIdentidad.getName()));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,eCedulaIdentidad.getText(),2,cedulaIdentidad,mascaraCedulaIdentidad);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
                                	windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
						public void mousePressed(MouseEvent e) {}
						public void mouseReleased(MouseEvent e) {}
						public void mouseEntered(MouseEvent e) {}
						public void mouseExited(MouseEvent e) {}
					}
				);
				cedulaIdentidad.addKeyListener(new ProcesoTeclado(cedulaIdentidad));
				//
				cedulaIdentidad.addFocusListener(
					new FocusListener(){
						public void focusGained(FocusEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(cedulaIdentidad.getName()));
							}
				        }
			        	public void focusLost(FocusEvent e) {}
					}
				);
				break;
			case "ultDigitosTarjeta":
				ultDigitosTarjeta.setInputVerifier(new FormattedTextFieldVerifier());
				ultDigitosTarjeta.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get("ultDigitosTarjeta"));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,eUltDigitos.getText(),2,ultDigitosTarjeta,mascaraUltDigitos);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
		                            windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
					}
				);
				ultDigitosTarjeta.addMouseListener(
					new MouseListener(){
						public void mouseClicked(MouseEvent e) { 
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get("ultDigitosTarjeta"));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								// This title comes from resources "2.label", not from eUltDigitos,
								// so resources must be loaded before clicks.
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,resources.getString("2.label"),2,ultDigitosTarjeta,mascaraUltDigitos);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
		                            windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
						public void mousePressed(MouseEvent e) {}
						public void mouseReleased(MouseEvent e) {}
						public void mouseEntered(MouseEvent e) {}
						public void mouseExited(MouseEvent e) {}
					}
				);
				ultDigitosTarjeta.addFocusListener(
					new FocusListener(){
						public void focusGained(FocusEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(ultDigitosTarjeta.getName()));
							}
				        }
			        	public void focusLost(FocusEvent e) {}
					}
				);
				ultDigitosTarjeta.addKeyListener(new ProcesoTeclado(ultDigitosTarjeta));
				break;
			case "numeroTarjeta":
				numeroTarjeta.setInputVerifier(new FormattedTextFieldVerifier());
				numeroTarjeta.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(numeroTarjeta.getName()));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,ePANTarjeta.getText(),2,numeroTarjeta,mascaraPANTarjeta);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
		                            windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
					}
				);
				numeroTarjeta.addMouseListener(
					new MouseListener(){
						public void mouseClicked(MouseEvent e) { 
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(numeroTarjeta.getName()));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,ePANTarjeta.getText(),2,numeroTarjeta,mascaraPANTarjeta);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
		                            windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
						public void mousePressed(MouseEvent e) {}
						public void mouseReleased(MouseEvent e) {}
						public void mouseEntered(MouseEvent e) {}
						public void mouseExited(MouseEvent e) {}
					}
				);
				numeroTarjeta.addKeyListener(new ProcesoTeclado(numeroTarjeta));
				//
				numeroTarjeta.addFocusListener(
					new FocusListener(){
						public void focusGained(FocusEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(numeroTarjeta.getName()));
							}
				        }
			        	public void focusLost(FocusEvent e) {}
					}
				);
				break;
			case "montoCompra":
				montoCompra.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(montoCompra.getName()));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTecladoM = TecladoMoneda.getInstance(parent,configuracion,eMontoCompra.getText(),montoCompra);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
	                            	windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
					}
				);
				montoCompra.addMouseListener(
					new MouseListener(){
						public void mouseClicked(MouseEvent e) { 
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(montoCompra.getName()));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTecladoM = TecladoMoneda.getInstance(parent,configuracion,eMontoCompra.getText(),montoCompra);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
	                            	windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
						public void mousePressed(MouseEvent e) {}
						public void mouseReleased(MouseEvent e) {}
						public void mouseEntered(MouseEvent e) {}
						public void mouseExited(MouseEvent e) {}
					}
				);
				//
				montoCompra.addFocusListener(
					new FocusListener(){
						// On focus gain the strict amount formatter is swapped for the provisional
						// one. The text is read first and written back after the swap because
						// changing the formatter factory can reformat or clear the field. The
						// verifier runs before the swap, so any message reflects the strict
						// format.
						public void focusGained(FocusEvent e) {
			        		TimerInactividadCards.init();
	                    	montoCompra.getInputVerifier().verify(montoCompra);
							String texto=montoCompra.getText();
							armarMascaraMontoProvisional();
							montoCompra.setText(texto);
			        	}
			        	// On blur the strict formatter comes back with the same text restore. If
			        	// the strict formatter leaves the field empty, the text becomes "1". A
			        	// field that was already empty still gets the strict formatter, through
			        	// the second check.
			        	public void focusLost(FocusEvent e) {
			    			if(montoCompra.getText().length()!=0){
			    				String texto=montoCompra.getText();
				    			armarMascaraMonto();
				    			montoCompra.setText(texto);
					    		if(montoCompra.getText().length()==0){
					    			montoCompra.setText("1");
					    		}
			    			}
			    			if(montoCompra.getText().length()==0){
				    			armarMascaraMonto();
			    			}
			        	}
					}
				);
				montoCompra.addKeyListener(
					new KeyAdapter(){
						public void keyTyped(KeyEvent e){
							char caracter = e.getKeyChar();
							// Characters other than digits and ',' are consumed. Despite the
							// indentation, only the consume depends on this test. The two lines
							// below run for every typed key, consumed or not, and create a fresh
							// ProcesoTecladoMonto each time.
							if ((caracter< '0'|| caracter >'9')
								&&(caracter != ',')) e.consume();
								ProcesoTecladoMonto proceso = new ProcesoTecladoMonto(montoCompra);
								proceso.keyPressed(e);
						}
					}
				);
				break;
			case "numeroSecuencia":
				numeroSecuencia.setInputVerifier(new FormattedTextFieldVerifier());
				numeroSecuencia.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(numeroSecuencia.getName()));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,eNumeroSecuencia.getText(),2,numeroSecuencia,mascaraNumeroSecuencia);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
		                            windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
					}
				);
				numeroSecuencia.addMouseListener(
					new MouseListener(){
						public void mouseClicked(MouseEvent e) { 
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(numeroSecuencia.getName()));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,eNumeroSecuencia.getText(),2,numeroSecuencia,mascaraNumeroSecuencia);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
		                            windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
						public void mousePressed(MouseEvent e) {}
						public void mouseReleased(MouseEvent e) {}
						public void mouseEntered(MouseEvent e) {}
						public void mouseExited(MouseEvent e) {}
					}
				);
				numeroSecuencia.addKeyListener(new ProcesoTeclado(numeroSecuencia));
				//
				numeroSecuencia.addFocusListener(
					new FocusListener(){
						public void focusGained(FocusEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(numeroSecuencia.getName()));
							}
				        }
			        	public void focusLost(FocusEvent e) {}
					}
				);
				break;
			case "numeroAutorizacion":
				numeroAutorizacion.setInputVerifier(new FormattedTextFieldVerifier());
				numeroAutorizacion.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(numeroAutorizacion.getName()));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								// The keyboard title is read from resources "4.label".
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,resources.getString("4.label"),2,numeroAutorizacion,mascaraAutorizacion);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
		                            windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
					}
				);
				numeroAutorizacion.addMouseListener(
					new MouseListener(){
						public void mouseClicked(MouseEvent e) { 
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(numeroAutorizacion.getName()));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,resources.getString("4.label"),2,numeroAutorizacion,mascaraAutorizacion);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
		                            windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
						public void mousePressed(MouseEvent e) {}
						public void mouseReleased(MouseEvent e) {}
						public void mouseEntered(MouseEvent e) {}
						public void mouseExited(MouseEvent e) {}
					}
				);
				numeroAutorizacion.addKeyListener(new ProcesoTeclado(numeroAutorizacion));
				//
				numeroAutorizacion.addFocusListener(
					new FocusListener(){
						public void focusGained(FocusEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(numeroAutorizacion.getName()));
							}
				        }
			        	public void focusLost(FocusEvent e) {}
					}
				);
				break;
			case "fechaVencimiento":
				fechaVcmto.setInputVerifier(new FormattedTextFieldVerifier());
				fechaVcmto.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(fechaVcmto.getName()));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,"Fecha de Vencimiento",2,fechaVcmto,mascaraFechaVmto);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
		                            windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
					}
				);
				fechaVcmto.addMouseListener(
					new MouseListener(){
						public void mouseClicked(MouseEvent e) { 
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(fechaVcmto.getName()));
							}
							if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadCards.cancel();
								tvTeclado = TecladoVirtual.getInstance(parent,configuracion,"Fecha de Vencimiento",2,fechaVcmto,mascaraFechaVmto);
								if (TimerInactividadCards.isIndTimeInactividad()){
									TimerInactividadCards.cancelTV();
		                            windowAction(AbstractDialogoBase.CMD_CANCEL);
								}else{
								    TimerInactividadCards.init();
									TimerInactividadCards.cancelTV();
		                           	mensajesPanel.deleteNotificacion();
								}	
                            }
						}
						public void mousePressed(MouseEvent e) {}
						public void mouseReleased(MouseEvent e) {}
						public void mouseEntered(MouseEvent e) {}
						public void mouseExited(MouseEvent e) {}
					}
				);
				fechaVcmto.addKeyListener(new ProcesoTeclado(fechaVcmto));
				//
				fechaVcmto.addFocusListener(
					new FocusListener(){
						public void focusGained(FocusEvent e) {
							if (imagenes.size() > 0) {
								ayudaPanel.setIcon(imagenes.get(fechaVcmto.getName()));
							}
				        }
			        	public void focusLost(FocusEvent e) {}
					}
				);
				break;
		}
	}
	
	public class FormattedMonedaFieldVerifier extends InputVerifier {
        
        /**
         * Only parsing with the field's current formatter is checked. An empty field also fails to
         * parse and gets the same message.
         */
        public boolean verify(JComponent input) {
           	mensajesPanel.deleteNotificacion();
        	boolean retorno = true;
            mensajeError=" ";
            AppJFormattedTextField ftf = (AppJFormattedTextField)input;
            String text = ftf.getText();
            text = text.trim();
             
            //verificar formato
            javax.swing.JFormattedTextField.AbstractFormatter formatter =
                ftf.getFormatter();
            if (formatter != null) {
                try {
                    formatter.stringToValue(text);
                } catch (java.text.ParseException pe) {
                	mensajeError="Ingrese el Monto de la Transaccion.";
                    retorno = false;
                }
            }
            //
            if ( retorno ){
               	mensajesPanel.deleteNotificacion();
                }else{
                 	mensajesPanel.setNotificacion(mensajeError);
                }
                ftf.setBackground(java.awt.Color.WHITE);
                return retorno;
            }
            
        public boolean shouldYieldFocus(JComponent input){
            return verify(input);
        }
    }
	
    /**
     * This is true after CMD_PROCESS, CMD_HIDE or an OK that allowed closing, and false after
     * cancel.
     */
    public boolean isButtonFlag(){
        return buttonFlag;
    }
    
    public VPosException getExcDialogo(){
        return excDialogo;
    }
    
   	public DatosCards getDatosCards(){
   		return datosCards;
   	}
   	
   	public DatosCards getDatosCardsConsulta(){
   		return datosCardsConsulta;
   	}
   	
   	public Map<String,DatosCards> getListaDatos(){
   		return listaDatos;
   	}

	public Map<String,Object[]> getListaSaldosCards() {
		return listaSaldosCards;
	}
}
