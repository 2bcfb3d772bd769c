/*
 * Provides a modal Swing dialog that subclasses fill with payment form fields: armarEtiquetas
 * styles a field's label, armarCampos builds its input component and stores its length rules read
 * from the resource bundle, and armarAcciones attaches help-icon, virtual-keyboard and
 * inactivity-timer listeners by the same field key. Input verifiers check each field when focus
 * leaves it and write errors to mensajesPanel through the shared mensajeError. The buttons and the
 * Escape/F12 keys all go through windowAction, which calls the subclass hooks actionOK or
 * actionProcess and disposes the dialog only when the hook returns true. An optional Reminder
 * timer cancels the dialog after a configured data-entry timeout, and callers read isButtonFlag
 * and getExcDialogo after the modal dialog closes.
 */
package ve.com.megasoft.petro.forma;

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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;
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
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.forma.listener.ProcesoTeclado;
import ve.com.megasoft.petro.forma.listener.ProcesoTecladoMonto;
import ve.com.megasoft.petro.forma.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.petro.forma.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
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
 * Dialogo base para las formas de Petro.
 */
public abstract class AbstractDialogoBasePetro extends JDialog {

    private static final long serialVersionUID = 8582056420215391313L;
    private static final Logger log = LogManager.getLogger(AbstractDialogoBasePetro.class);

    /**
     * Action commands that windowAction compares against; it acts only on cancel, process and ok,
     * so any other command string leaves the dialog open and buttonFlag unchanged.
     */
    public static final String CMD_CANCEL = "cmd.cancel";
    public static final String CMD_OK = "cmd.ok";
    public static final String CMD_HIDE = "cmd.hide";
    public static final String CMD_PROCESS = "cmd.process";
    /**
     * Type keys for reconfigurarCampoTexto: MONEDA and NUMERICO size a field by the width of a
     * digit glyph, while any other value, such as TEXTO, uses the width of a capital letter.
     */
    protected static final String MONEDA = "moneda";
    public static final String NUMERICO = "numerico";
    public static final String TEXTO = "texto";

    /**
     * Ancho estándar de las etiquetas de los campos.
     */
    protected int lenJLabel = 160;
    /**
     * Alto estándar de las etiquetas de los campos.
     */
    protected int altoJLabel = 20;
    /**
     * Alto estandar
     */
    protected static int altoJComponent = 20;
    /**
     * Alto de los tipos de cripto
     */
    protected static int altoTipoCripto = 20;
    /**
     * Ancho estándar de los campos que indican montos y datos.
     */
    protected static int lenMontos = 130;
    /**
     * Ancho estándar de los campos que indican Referencia.
     */
    protected static int lenReferencia = 250;

    /**
     * Preferred width of the codigoOperacion field set in armarCampos; it is per-instance, unlike
     * the static widths above it.
     */
    protected int lenCodigoOperacion = 130;

    /**
     * Alto estándar de los campos que indican Referencia.
     */
    protected static int altoReferencia = 20;

    /**
     * Sizes for the terminal label and combo built by armarTVerminal and
     * armarTVerminalASeleccionar; these are static, so a change in one dialog affects every dialog
     * built afterwards.
     */
    protected static int altoVTId = 25;
    protected static int lenVTId = 60;
    protected static int lenComboVTId = 106;
    /**
     * Label height for numeroTelefono, taller than the standard label height because that row also
     * holds the area-code combo.
     */
    protected int altoEtiqComboTlef = 28;

    /**
     * Upper bound given to every amount formatter for montoFiat; the strict formatters reject any
     * value above it during verification.
     */
    protected static Double mtoMaximoPermitido = Conversion.formatMontoDouble("999999999999");;

    /**
     * Owner window handed to the virtual keyboards so they open over the same frame.
     */
    protected JFrame parent = null;
    protected ConfiguracionVU configuracion;
    protected ConfiguracionVP sistConfiguracion;
    /**
     * Not assigned by any constructor here; a subclass must set it before armarCampos builds
     * tipoIdentificacion or numeroTelefono, which read its lists.
     */
    protected ConfiguracionPetro configuracionPetro;
    /**
     * True only when actionOK or actionProcess accepted the data; cancel, the data timeout and
     * Escape/F12 set it false, and callers read it via isButtonFlag.
     */
    protected boolean buttonFlag;
    /**
     * Decides in windowAction's finally block whether the dialog is disposed; the ok and process
     * branches overwrite it with the hook's result on every call.
     */
    protected boolean closeWindow = false;
    /**
     * Created only by the first constructor and only when the configured timeout is positive;
     * windowAction cancels its timer when the dialog closes.
     */
    private transient Reminder reminder = null;
    protected transient int ejeX;
    protected transient int ejeY;
    /**
     * Static flag shared by every dialog instance; windowAction clears it on each call.
     */
    protected static boolean isVisibleTeclado = false;
    /**
     * Set to a new VPosException when the second or third constructor's window listener sees the
     * title-bar close; it stays null on any other path.
     */
    protected VPosException excDialogo;
    protected transient String vtId = "";
    protected Locale locale = Locale.getDefault();
    /**
     * Must be loaded by the subclass before armarCampos, armarTVerminal or
     * armarTVerminalASeleccionar, which read keys such as "3.size" and "window.vtId" from it.
     */
    protected ResourceBundle resources = null;
    protected TecladoMoneda tvTeclado = null;
    protected TecladoVirtual tvTecladoV = null;

    /**
     * Message area where the verifiers show mensajeError and which they clear when a field
     * validates.
     */
    protected JNotificacion mensajesPanel = new JNotificacion(null, 30);

    /**
     * Almacena el panel para incluir campos de ingreso de informacion.
     */
    protected JPanel camposAyudaPanel = new JPanel();
    protected JPanel camposPanel = new JPanel();
    /**
     * Help area whose icon the listeners replace with the image stored in imagenes under the
     * focused component's name.
     */
    protected JLabel ayudaPanel = new JLabel();

    /**
     * Panel con los botones Aceptar - Cancelar.
     */
    protected JPanel botonesPanel = new JPanel();
    protected JPanel tVirtualPanel = new JPanel();
    protected AppJButton okButton = new AppJButton();
    protected AppJButton cancelButton = new AppJButton();
    /**
     * Root panel using GridBagLayout; subclasses place the field, help and button panels in it.
     */
    protected JPanel jContentPane = new JPanel( new GridBagLayout());

    /**
     * Strict display and edit formatters installed on montoFiat by armarMascaraMonto; the
     * provisional version uses locals with the same names, so these fields always hold the strict
     * ones.
     */
    protected NumberFormatter dnFormat;
    protected NumberFormatter enFormat;
    protected DefaultFormatterFactory currFactory = null;

    protected JPanel jpDCliente = new JPanel();
    protected JLabel eDCliente = new JLabel("", SwingConstants.LEFT);

    protected JPanel jpMontoFiat = new JPanel();
    protected JLabel eMontoFiat = new JLabel("", SwingConstants.RIGHT);
    /**
     * Null until armarCampos("montoFiat") creates it; armarAcciones("montoFiat") and the amount
     * mask methods dereference it, so they must run afterwards.
     */
    protected AppJFormattedTextField montoFiat = null;
    protected JLabel montoFiatT = null;
    protected MaskFormatter mascaraMonto = null;

    protected JLabel eCedulaIdentidad = new JLabel("", SwingConstants.RIGHT);
    /**
     * Null until armarCampos("cedulaIdentidad") creates it; both cedula mask methods install their
     * formatter factory on it.
     */
    protected AppJFormattedTextField cedulaIdentidad = null;
    protected JLabel cedulaIdentidadT = new JLabel();
    protected MaskFormatter mascaraCedulaRIF = null;

    protected JPanel jpCodigoOperacion = new JPanel();
    protected JLabel eCodigoOperacion = new JLabel("", SwingConstants.RIGHT);
    /**
     * Replaced with a new instance by armarCampos("codigoOperacion"), so listeners must be
     * attached after that call or they end up on a discarded field.
     */
    protected AppJFormattedTextField codigoOperacion = new AppJFormattedTextField();
    protected MaskFormatter mascaraCodigoOperacion = null;
    

    protected JLabel eTipoIdentificacion = new JLabel("", SwingConstants.RIGHT);
    protected AppJComboBox tipoIdentificacion = new AppJComboBox();
   

    protected JPanel jpNumeroTelefono = new JPanel();
    protected JLabel eNumeroTelefono = new JLabel("", SwingConstants.RIGHT);
    /**
     * Created in armarCampos("numeroTelefono") together with the phone field;
     * armarAcciones("codigoArea") needs it to exist.
     */
    protected AppJComboBox codigoArea = null;

    protected AppJFormattedTextField numeroTelefono = new AppJFormattedTextField();
    protected MaskFormatter mascaraNumeroTelefono = null;

    protected JPanel jpMonedaFiat = new JPanel();
    protected JLabel eMonedaFiat = new JLabel("", SwingConstants.RIGHT);
    protected JList<?> monedaFiat = new JList<>();
    protected JLabel monedaFiatT = new JLabel("", SwingConstants.LEFT);
    protected MaskFormatter mascaraMonedaFiat = null;

    protected JPanel jpMontoServicios = new JPanel();
    protected JLabel eMontoServicios = new JLabel("", SwingConstants.RIGHT);
    protected JLabel montoServicios = new JLabel();


    protected JPanel jpDCripto = new JPanel();
    protected JLabel eDCripto = new JLabel("", SwingConstants.LEFT);

    protected JPanel jpMontoCriptomoneda = new JPanel();
    protected JLabel eMontoCriptomoneda = new JLabel("", SwingConstants.RIGHT);
    protected JLabel montoCriptomoneda = new JLabel();


    protected JPanel jpTipoCriptomoneda = new JPanel();
    protected JLabel eTipoCriptomoneda = new JLabel("", SwingConstants.RIGHT);
    protected JList<?> tipoCriptomoneda = new JList<>();
    protected JLabel tipoCriptomonedaT = new JLabel("", SwingConstants.LEFT);

    protected JPanel jpReferencia = new JPanel();
    protected JLabel eReferencia = new JLabel("", SwingConstants.RIGHT);
    protected JLabel referencia = new JLabel("", SwingConstants.LEFT);
    /**
     * Holds the currency entries shown by monedaFiat; the subclass fills it, and tipoMonedaValores
     * must be non-null before armarCampos("monedaFiat") because its length sets the visible row
     * count.
     */
    protected DefaultListModel tipoMonedaModel = new DefaultListModel();
    protected String[] tipoMonedaValores = null;
    protected int cantTipoMonedaValores = 0;

    protected DefaultListModel tipoCriptomonedaModel = new DefaultListModel();
    /**
     * Must be non-null before armarCampos("tipoCriptomoneda"), which uses its length as the
     * visible row count of the list backed by tipoCriptomonedaModel.
     */
    protected String[] tipoCriptomonedaValores = null;
    

    // Campo Codigo de la Terminal Virtual
    protected JPanel jpVTerminal = null;
    protected JLabel eVTerminal = new JLabel();
    /**
     * Combo built by armarTVerminalASeleccionar; each item shows a terminal description and
     * carries the terminal code as its value.
     */
    protected AppJComboBox vtIdASeleccionar = null;

    /**
     * Shows the description that armarTVerminal matched to the transaction's terminal code,
     * prefixed with a space.
     */
    protected JLabel vtIdSeleccionado = new JLabel("", SwingConstants.LEFT);
    protected AppJFormattedTextField vtIdSeleccionLista = new AppJFormattedTextField();

    /**
     * Mapa de Imagenes Help para cada campo de la forma.
     **/
    protected Map<String, ImageIcon> listaImagenes = new LinkedHashMap<>();
    /**
     * Help images keyed by component name plus "accionesConfirmacion" and "vtIdASeleccionar";
     * listeners skip the lookup when the map is empty, but a missing key returns null, which
     * clears the icon.
     */
    protected Map<String, ImageIcon> imagenes = new LinkedHashMap<>();

    // Vector con los Codigos de Terminal Virtual habilitados
    protected String[] codVTerminal = null;
    /**
     * Resource index read from "window.vtId"; the terminal label text comes from the key built as
     * this index plus ".label", so 5 reads "5.label".
     */
    protected int posVTerminal = 0;

    // Datos para el envio de la transaccion
    protected DatosPetro datosPetro = null;

    // Campos especiales que afectan la forma
    protected Map<String, CamposEspeciales> valoresEspecialesDialogo = null;

    /**
     * Template components: armarEtiquetas and armarCampos copy their font and border, so styling
     * these changes every field built afterwards.
     */
    protected JLabel modeloLabel = new JLabel();
    protected AppJFormattedTextField modelo = new AppJFormattedTextField();

    /**
     * Scratch border and font shared by the armar methods; each call overwrites them before use,
     * so their values between calls carry no meaning.
     */
    protected Border bo = modelo.getBorder();
    protected Font fo = modelo.getFont();
    /**
     * Error text written by validarCampoTexto and the verifiers; the verifiers copy it into
     * mensajesPanel only when a check fails.
     */
    protected String mensajeError;
    /**
     * Overwritten by each validarCampoTexto call with the limits parsed from parmValidacion for
     * the field being checked.
     */
    protected int minsize = 0;
    protected int size = 0;
    protected String campo = "";
    protected String label = "";
    /**
     * Length read from "<pos>.size" in armarCampos; it also sets the digit count of the integer
     * masks built there.
     */
    protected int sizeCampo = 0;
    protected int longitud = 0;

    protected String resourceFile = "";
    /**
     * Length rules keyed by component name, each stored as "minsize,size", for example "1,9";
     * validarCampoTexto looks up the focused field's name here.
     */
    protected Map<String, String> parmValidacion = new LinkedHashMap<>();
    protected int cantCampos = 0;

    protected int transOrigen = 0;

    /**
     * Constructor del dialogo, registra los datos de la forma y, si aplica, el
     * tiempo maximo para registrar datos.
     *
     */
    public AbstractDialogoBasePetro(JFrame parent, ConfiguracionVU configuracion, DatosPetro datosPetro,
            Map<String, CamposEspeciales> valoresEspecialesDialogo, String resourceFile) {
        // Modal dialog, so a caller's setVisible(true) blocks until windowAction disposes it or
        // the window is otherwise hidden.
        super(parent, true);

        // If ConfiguracionVP.getInstance throws, the constructor returns at once, leaving no data
        // timeout and no close-button handler installed.
        try {
            this.parent = parent;
            this.configuracion = configuracion;
            this.sistConfiguracion = ConfiguracionVP.getInstance();
            this.datosPetro = datosPetro;
            this.valoresEspecialesDialogo = valoresEspecialesDialogo;
            this.resourceFile = resourceFile;
        } catch (Exception e) {
            return;
        }
        // Determina Tiempo maximo para registrar datos
        if (configuracion.getTimeoutDatos() > 0) {
            reminder = new Reminder(configuracion.getTimeoutDatos());
        }

        // A title-bar close is routed as a cancel, so buttonFlag ends false and the dialog is
        // disposed just as with the cancel button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent event) {
                windowAction(CMD_CANCEL);
            }
        });
        setResizable(false);

    }

    /**
     * Unlike the first constructor, it stores no special fields or resource file name, starts the
     * inactivity timer instead of the data timeout and aligns the dialog with its parent.
     */
    public AbstractDialogoBasePetro(JFrame parent, ConfiguracionVU configuracion, DatosPetro datosPetro) {
        super(parent, true);
        try {
            this.parent = parent;
            this.configuracion = configuracion;
            this.datosPetro = datosPetro;
            this.sistConfiguracion = ConfiguracionVP.getInstance();
        } catch (Exception e) {
            return;
        }
       
			// inicializa el timer para determinacion de inactividad
			TimerInactividadPetro.start(this);
	

        // Places the dialog's top-left corner on the parent's top-left corner; the parent must not
        // be null.
        setLocation(parent.getLocation().x, parent.getLocation().y);
        // The dialog can be resized only in enlarged mode.
        if (ConfiguracionVU.isModoAmpliado()) {
            setResizable(true);
        } else {
            setResizable(false);
        }

        // A title-bar close here only records the exception and does not call windowAction, so the
        // dialog follows JDialog's default close operation, which hides it without disposing, and
        // buttonFlag keeps its last value.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                excDialogo = new VPosException("B10");
            }
        });

    }

    /**
     * Sets neither sistConfiguracion nor datosPetro, so a subclass using this constructor must set
     * them before calling armarMascaraMonto, armarCampos or the terminal methods that read them.
     */
    public AbstractDialogoBasePetro(JFrame parent, ConfiguracionVU configuracion) {
        super(parent, true);
        this.parent = parent;
        this.configuracion = configuracion;
        setLocation(parent.getLocation().x, parent.getLocation().y);

        if (ConfiguracionVU.isModoAmpliado()) {
            setResizable(true);
        } else {
            setResizable(false);
        }
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                excDialogo = new VPosException("B10");
            }
        });

    }

    /**
     * JDialog calls this during its own construction, before the subclass fields are assigned; the
     * listener reads configuracion only when a key is pressed, by which time the constructor has
     * stored it. Escape and F12 both cancel unless the system tray is active.
     */
    protected JRootPane createRootPane() {
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        KeyStroke strokeF12 = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
        JRootPane rootPane = new JRootPane();

        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                if (!configuracion.isSystemTrayActive()) {
                    windowAction(CMD_CANCEL);
                }
            }
        };

        // WHEN_IN_FOCUSED_WINDOW makes the keys work whichever child component holds focus.
        rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        rootPane.registerKeyboardAction(actionListener, strokeF12, JComponent.WHEN_IN_FOCUSED_WINDOW);
        return rootPane;
    }

    /**
     * Process the events from the form's buttons.
     *
     * @param actionCommand
     *            A string or ActionEvent identifying the button's action.
     */
    public void windowAction(Object actionCommand) {
    	// Runs first on every call, so even an OK whose validation fails and keeps the dialog open
    	// leaves the inactivity timer cancelled.
    	TimerInactividadPetro.cancel();
        try {
            String cmd = null;
            // Accepts either an ActionEvent from a button, taking its action command, or any
            // object whose toString gives the command, such as CMD_CANCEL from the timers.
            if (actionCommand != null) {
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
                    closeWindow = actionProcess();
                    buttonFlag = closeWindow;                
            } else if (cmd.equals(CMD_OK)) {
                    closeWindow = actionOK();
                    buttonFlag = closeWindow;
            }
            isVisibleTeclado = false;
        } finally {
            // Runs even if a hook throws; the data-timeout timer is cancelled before disposal so
            // it cannot fire on a closed dialog.
            if (closeWindow) {
                if (reminder != null)
                    reminder.timer.cancel();
                this.removeAll();
                this.dispose();
            }
        }
    }

    /**
     * Create the standard panel of OK, Cancel, etc. buttons.
     */
    protected void construirPanelBotones(String textoPrimerBoton, String textoSegundoBoton) {
        // Create the buttons themselves.
        okButton = new AppJButton();
        // The first button's command is chosen by its text: exactly "Pago Realizado" routes to
        // actionProcess via CMD_PROCESS, while any other text, such as "Aceptar", routes to
        // actionOK via CMD_OK.
        okButton.setText(textoPrimerBoton);
        if (textoPrimerBoton.equals("Pago Realizado")) {
            okButton.setActionCommand(CMD_PROCESS);
        } else {
            okButton.setActionCommand(CMD_OK);
        }
        if (ConfiguracionVU.isModoAmpliado()) {
            okButton.setPreferredSize(new Dimension(80, 40));
            okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth - 5, ThemeMetal.jBottonHeight));
        }
        // Shows the confirmation help image before handing the event to windowAction, which reads
        // the command set above.
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (imagenes.size() > 0) {
                    ayudaPanel.setIcon(imagenes.get("accionesConfirmacion"));
                }
                windowAction(event);

            }
        });

        okButton.addMouseListener(new MouseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (imagenes.size() > 0) {
                    ayudaPanel.setIcon(imagenes.get("accionesConfirmacion"));
                }
            }
        });

        okButton.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
            }
            @Override
            public void focusGained(FocusEvent e) {
                if (imagenes.size() > 0) {
                    ayudaPanel.setIcon(imagenes.get("accionesConfirmacion"));
                }
            }
        });
        // Makes a click on OK first run the input verifier of the field that has focus; if that
        // field is invalid, focus stays and the action does not fire.
        okButton.setVerifyInputWhenFocusTarget(true);

        cancelButton.setText(textoSegundoBoton);
        // Cancel skips verification so the user can leave the dialog even while a field holds
        // invalid data.
        cancelButton.setVerifyInputWhenFocusTarget(false);
        cancelButton.setActionCommand(CMD_CANCEL);
        if (ConfiguracionVU.isModoAmpliado()) {
            cancelButton.setPreferredSize(new Dimension(80, 40));
            cancelButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth - 5, ThemeMetal.jBottonHeight));
        }
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
            	// Cancels the inactivity timer before windowAction, which also cancels it on
            	// entry.
            	TimerInactividadPetro.cancel();
                windowAction(event);
            }
        });

        // Lay out the buttons from left to right.
        botonesPanel.setLayout(new GridBagLayout());
        // OK goes in column 0 and Cancel in column 1, with a 20-pixel right inset on OK as the gap
        // between them.
        botonesPanel.add(okButton,
                UtilFormas.setGridContraints("gridx=0,gridy=0,fill=2", GridBagConstraints.WEST, new Insets(10, 0, 20, 20)));
        botonesPanel.add(cancelButton,
                UtilFormas.setGridContraints("gridx=1,gridy=0,fill=2", GridBagConstraints.WEST, new Insets(10, 0, 20, 0)));

    }

    /*
     * Verifier para validaciones de ftf tipo texto
     */
    public class FormattedTextFieldVerifier extends InputVerifier {

        /**
         * Checks the trimmed text against the field's length and format rules. On failure, when
         * the virtual keyboard is enabled and KeyboardEventHandler.isOnTime allows it, it opens a
         * TecladoVirtual preloaded with the field's label and mask, then either cancels the dialog
         * if the inactivity flag was raised or restarts the timer. The field is then read and
         * checked again, and that second result decides whether focus may leave.
         */
        @Override
        public boolean verify(JComponent input) {
            mensajesPanel.deleteNotificacion();
            mensajeError = " ";
            boolean retorno = true;
            AppJFormattedTextField ftf = (AppJFormattedTextField) input;
            String text = ftf.getText();
            text = text.trim();
            retorno = validarCampoTexto(ftf, text);

            if (!retorno) {
            	if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
            		TimerInactividadPetro.cancel();
                    String etiq = "";
                    MaskFormatter mascara = null;
                    // The component name selects the label and mask for the keyboard; any name
                    // other than cedulaIdentidad or numeroTelefono falls back to the
                    // codigoOperacion label and mask.
                    switch (ftf.getName()) {
                        case "cedulaIdentidad":
                            etiq = eCedulaIdentidad.getText();
                            mascara = mascaraCedulaRIF;
                            break;
                        case "numeroTelefono":
                            etiq = eNumeroTelefono.getText();
                            mascara = mascaraNumeroTelefono;
                            break;
                        default:
                            etiq = eCodigoOperacion.getText();
                            mascara = mascaraCodigoOperacion;
                            break;
                    }

                    tvTecladoV = TecladoVirtual.getInstance(parent, configuracion, etiq, 3, ftf, mascara);
            		// If the inactivity timer expired while the keyboard was open, the whole
            		// dialog is cancelled instead of continuing validation.
            		if (TimerInactividadPetro.isIndTimeInactividad()) {
            			TimerInactividadPetro.cancelTVM();
                		windowAction(CMD_CANCEL);
                	} else {
		            	TimerInactividadPetro.init();
		            	TimerInactividadPetro.cancelTVM();
		        	 	mensajesPanel.deleteNotificacion();
		                mensajeError = "";
                	}
                	retorno=false;
                }
            			
                // The text is reread after the keyboard may have changed it, and this check's
                // result replaces the earlier one.
                text = ftf.getText().trim();
                text = ftf.getText();
                text = text.trim();
                retorno = validarCampoTexto(ftf, text);

            }

            if (retorno) {
                mensajesPanel.deleteNotificacion();
            } else {
                mensajesPanel.setNotificacion(mensajeError);
            }
            // The trimmed text is written back even on failure, so leading and trailing spaces
            // never survive verification.
            ftf.setText(text);
            ftf.setBackground(Color.WHITE);
            return retorno;

        }

        /**
         * Delegating here means focus cannot leave an invalid field, and the message is refreshed
         * on each attempt.
         */
        @Override
        public boolean shouldYieldFocus(JComponent input) {
            return verify(input);
        }
    }

    /**
     * Looks up the field's "minsize,size" rule by component name, so armarCampos must have stored
     * one for that name. Empty text with minsize 1 gives the empty-field message; "12" with
     * minsize 4 gives the invalid-length message; text long enough is then parsed by the field's
     * current formatter and fails with the format message on a ParseException.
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

        // With the strict formatters, stringToValue also applies the formatter's minimum and
        // maximum, so an out-of-range number fails here as a format error.
        JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf).getFormatter();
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

    public class FormattedMonedaFieldVerifier extends InputVerifier {

        /**
         * Parses the trimmed amount with the field's current formatter and accepts immediately on
         * success. On failure it may open the amount keyboard, then parses the field's raw,
         * untrimmed text a second time, and that second parse alone decides the result and the
         * message.
         */
        @Override
        public boolean verify(JComponent input) {
            mensajesPanel.deleteNotificacion();
            mensajeError = " ";
            JComponent ftf = (AppJFormattedTextField) input;
            String text = ((AppJFormattedTextField) ftf).getText();
            text = text.trim();

            boolean retorno = true;
            JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf).getFormatter();
            try {
                // With the strict formatters installed by armarMascaraMonto, "0" fails here
                // because the minimum is 0.01, as does any value above mtoMaximoPermitido.
                formatter.stringToValue(text);
            } catch (java.text.ParseException pe) {
                mensajeError = "Ingrese el Monto de la Transaccion.";
                retorno = false;
            }
            if (retorno) {
            	mensajesPanel.deleteNotificacion();
            	
                ftf.setBackground(Color.WHITE);
                return retorno;
            }

            // Without the virtual keyboard, the second parse below simply repeats the check on the
            // same text.
            if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
            	TimerInactividadPetro.cancel();
                tvTeclado = TecladoMoneda.getInstance(parent, configuracion, eMontoFiat.getText(), (JFormattedTextField) ftf);

        		if (TimerInactividadPetro.isIndTimeInactividad()) {
        			TimerInactividadPetro.cancelTVM();
            		windowAction(CMD_CANCEL);
            	} else {
	            	TimerInactividadPetro.init();
	            	TimerInactividadPetro.cancelTVM();
	        	 	mensajesPanel.deleteNotificacion();
            	}
            }

            // Reset so the outcome depends only on the text present after the keyboard closed.
            retorno = true;

            try {
                text = ((AppJFormattedTextField) ftf).getText();
                formatter.stringToValue(text);
            } catch (java.text.ParseException pe) {
                mensajeError = "Ingrese el Monto de la Transaccion.";
                retorno = false;
            }

            if (retorno) {
                mensajesPanel.deleteNotificacion();
            } else {
            	mensajesPanel.setNotificacion(mensajeError);
            }

            ftf.setBackground(Color.WHITE);
            return retorno;
        }

        @Override
        public boolean shouldYieldFocus(JComponent input) {
            return verify(input);
        }
    }

    public class FormattedComboFieldVerifier extends InputVerifier {

        /**
         * Reads the selection either as a plain String or, for InfoCombo items, as its value, and
         * rejects a blank value. Extra rules depend on the component name; the area-code combo
         * built by armarCampos is named "codigoArea", which matches no case, so only the blank
         * check applies to it.
         */
        @Override
        public boolean verify(JComponent input) {
            mensajesPanel.deleteNotificacion();
            boolean retorno = true;
            mensajeError = " ";
            String valor = "";
            AppJComboBox ftf = (AppJComboBox) input;
            if (ftf.getSelectedItem() instanceof String) {
                valor = (String) ftf.getSelectedItem();
            } else {
                valor = ((InfoCombo) ftf.getSelectedItem()).getValor();
            }

            if (valor.trim().length() == 0) {
                mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
                retorno = false;
            }

            switch (ftf.getName()) {
                case "areaTelefono":
                    if (valor.trim().length() == -1) {
                        mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
                        retorno = false;
                    }
                    break;
                // A bank value containing "0000" anywhere, such as "01000001", is rejected along
                // with the blank case above.
                case "banco":
                    if (valor.trim().indexOf("0000") > -1) {
                        mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
                        retorno = false;
                    }
                    break;
                default:
                    break;
            }

            if (retorno) {
                mensajesPanel.deleteNotificacion();
            } else {
                mensajesPanel.setNotificacion(mensajeError);
            }

            ftf.setBackground(Color.WHITE);
            return retorno;
        }

        @Override
        public boolean shouldYieldFocus(JComponent input) {
            return verify(input);
        }
    }

    /**
     * Applies the template label font, or ThemeMetal.labelFont in enlarged mode, and a fixed
     * preferred size to the label for the given field key; it sets no text, which the subclass
     * supplies. Heights differ: tipoIdentificacion gets one extra pixel, numeroTelefono uses
     * altoEtiqComboTlef, and the rest use altoJComponent. Unknown keys do nothing.
     */
    protected void armarEtiquetas(String campo) {
        bo = modeloLabel.getBorder();
        fo = modeloLabel.getFont();
        if (ConfiguracionVU.isModoAmpliado()) {
            fo = ThemeMetal.labelFont;
        }
        switch (campo) {
            case "tipoIdentificacion":
                eTipoIdentificacion.setFont(fo);
                eTipoIdentificacion.setPreferredSize(new Dimension(lenJLabel, altoJComponent + 1));
                break;
            case "cedulaIdentidad":
                eCedulaIdentidad.setFont(fo);
                eCedulaIdentidad.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
                break;
            case "datosCliente":
                eDCliente.setFont(fo);
                eDCliente.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
                break;
            case "montoFiat":
                eMontoFiat.setFont(fo);
                eMontoFiat.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
                break;
            case "montoServicios":
                eMontoServicios.setFont(fo);
                eMontoServicios.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
                break;
            case "monedaFiat":
                eMonedaFiat.setFont(fo);
                eMonedaFiat.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
                break;
            case "datosCripto":
                eDCripto.setFont(fo);
                eDCripto.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
                break;
            case "montoCriptomoneda":
                eMontoCriptomoneda.setFont(fo);
                eMontoCriptomoneda.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
                break;
            case "tipoCriptomoneda":
                eTipoCriptomoneda.setFont(fo);
                eTipoCriptomoneda.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
                break;
            case "numeroTelefono":
                eNumeroTelefono.setFont(fo);
                eNumeroTelefono.setPreferredSize(new Dimension(lenJLabel, altoEtiqComboTlef));
                break;
            // The "numeroPreautorizacion" key styles eReferencia, matching the referencia label
            // that armarCampos builds for the same key.
            case "numeroPreautorizacion":
                eReferencia.setFont(fo);
                eReferencia.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
                break;
            case "codigoOperacion":
                eCodigoOperacion.setFont(fo);
                eCodigoOperacion.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
                break;
            default:
                break;
        }

    }

    /**
     * Creates or configures the input component for a field key; pos is the field's position in
     * the resource bundle, so pos 3 reads "3.size" and "3.minsize". Those keys are stored in
     * parmValidacion under the field name, which must equal the component name for the verifiers
     * to find them. A missing key or a non-integer size makes this throw, and unknown keys do
     * nothing.
     */
    protected void armarCampos(String campo, int pos) {

        bo = modelo.getBorder();
        fo = modelo.getFont();
        if (ConfiguracionVU.isModoAmpliado()) {
            fo = ThemeMetal.userFont;
        }
        MaskFormatter formatter = null;
        switch (campo) {
            case "tipoIdentificacion":
                tipoIdentificacion.setName("tipoIdentificacion");
                tipoIdentificacion.setBackground(Color.WHITE);
                tipoIdentificacion.setFont(fo);
                tipoIdentificacion.setPreferredSize(new Dimension(100, altoJComponent));

                String key = "";
                // Items are appended in the map's key order; calling this twice adds every type a
                // second time, since the combo is not cleared.
                for (Iterator it = configuracionPetro.getListaTipoIdentificacion().keySet().iterator(); it.hasNext();) {
                    key = (String) it.next();
                    tipoIdentificacion.addItem(configuracionPetro.getListaTipoIdentificacion().get(key));
                }

                break;
            case "cedulaIdentidad":
                sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
                parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));
                // Each call builds a new field, so armarMascaraCedula, which installs onto it,
                // must follow, and listeners from armarAcciones must be added afterwards.
                cedulaIdentidad = new AppJFormattedTextField();
                cedulaIdentidad.setColumns(9);
                cedulaIdentidad.setName(campo);
                cedulaIdentidad.setBorder(bo);
                cedulaIdentidad.setFont(fo);
                cedulaIdentidad.setPreferredSize(new Dimension(110, altoJComponent));
                cedulaIdentidad.setOpaque(true);
                cedulaIdentidad.setBackground(Color.white);
                armarMascaraCedula();
                cedulaIdentidad.setInputVerifier(new FormattedTextFieldVerifier());
                // Prefills from the transaction data only when a cedula is present; datosPetro
                // must be non-null here.
                if (datosPetro.getCedula().length() > 0) {
                    cedulaIdentidad.setText(datosPetro.getCedula());
                }
                break;
            case "cedulaIdentidadT":
                sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
                parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));
                cedulaIdentidadT = new JLabel("", SwingConstants.LEFT);
                cedulaIdentidadT.setName(campo);
                cedulaIdentidadT.setBorder(bo);
                cedulaIdentidadT.setFont(fo);
                cedulaIdentidadT.setPreferredSize(new Dimension(110, altoJComponent));
                cedulaIdentidadT.setOpaque(true);
                cedulaIdentidadT.setBackground(Color.white);
                if (datosPetro.getCedula().length()>0) {
                	cedulaIdentidadT.setText(datosPetro.getCedula());
				}
                break;
            case "montoFiat":
                montoFiat = new AppJFormattedTextField();
                montoFiat.setName(campo);
                montoFiat.setBorder(bo);
                montoFiat.setFont(fo);
                montoFiat.setPreferredSize(new Dimension(lenMontos, altoJComponent));
                montoFiat.setOpaque(true);
                montoFiat.setBackground(Color.white);
                // Installs the strict amount formatters; the amount verifier is attached later, in
                // armarAcciones("montoFiat").
                armarMascaraMonto();

                break;
            case "montoFiatT":
                montoFiatT = new JLabel("", SwingConstants.LEFT);
                montoFiatT.setName("montoFiat");
                montoFiatT.setBackground(Color.WHITE);
                montoFiatT.setHorizontalAlignment(SwingConstants.LEFT);
                montoFiatT.setBorder(bo);
                montoFiatT.setFont(fo);
                montoFiatT.setPreferredSize(new Dimension(lenMontos, altoJComponent));
                montoFiatT.setOpaque(true);
                // Read-only amount label named "montoFiat", so it shares montoFiat's help image
                // key.
                montoFiatT.setText(datosPetro.getMontoFiatEdited());

                break;
            case "montoServicios":
                montoServicios.setName("montoServicios");
                montoServicios.setBackground(Color.WHITE);
                montoServicios.setBorder(bo);
                montoServicios.setFont(fo);
                montoServicios.setPreferredSize(new Dimension(lenMontos, altoJComponent));
                montoServicios.setOpaque(true);
                montoServicios.setText(datosPetro.getMontoServiciosEdited());
                
                break;
            case "monedaFiat":

                monedaFiat.setName("monedaFiat");
                monedaFiat.setBackground(Color.WHITE);
                monedaFiat.setFont(fo);
                // One visible row per currency value, so three values give three rows of
                // altoJComponent pixels; the first entry is preselected, which requires the model
                // to be filled beforehand.
                monedaFiat.setVisibleRowCount(tipoMonedaValores.length);
                monedaFiat.setFixedCellWidth(130);
                monedaFiat.setFixedCellHeight(altoJComponent);
                monedaFiat.setBorder(new LineBorder(Color.DARK_GRAY));
                monedaFiat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                monedaFiat.setModel(tipoMonedaModel);
                monedaFiat.setSelectedIndex(0);

                break;
            case "montoCriptomoneda":
                montoCriptomoneda.setName("montoCriptomoneda");
                montoCriptomoneda.setBackground(Color.WHITE);
                montoCriptomoneda.setBorder(bo);
                montoCriptomoneda.setFont(fo);
                montoCriptomoneda.setPreferredSize(new Dimension(lenMontos, altoJComponent));
                montoCriptomoneda.setOpaque(true);
                montoCriptomoneda.setText(datosPetro.getMontoCriptomonedaEdited());
                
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
                tipoCriptomonedaT.setPreferredSize(new Dimension(lenMontos, altoJComponent));
                tipoCriptomonedaT.setOpaque(true);
                tipoCriptomonedaT.setText(datosPetro.getDescrCriptomoneda());
                
                break;
            case "numeroTelefono":
                // The phone key builds two components: the area-code combo and the number field.
                // The number field's formatter accepts exactly sizeCampo digits, while
                // mascaraNumeroTelefono is a separate overwrite mask passed to the virtual
                // keyboard.
                codigoArea = new AppJComboBox(configuracionPetro.getListaAreaTelf());
                codigoArea.setName("codigoArea");
                codigoArea.setBackground(Color.WHITE);
                codigoArea.setFont(fo);
                codigoArea.setPreferredSize(new Dimension(80, altoJComponent));
                codigoArea.setSelectedIndex(0);
                codigoArea.setInputVerifier(new FormattedComboFieldVerifier());
                sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
                parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));
                formatter = armarMascaraEnteros(sizeCampo);
                try {
                    // The mask is cut from a 17-character template, so a size of 11 gives eleven
                    // digit slots; any size above 17 throws StringIndexOutOfBoundsException, which
                    // the ParseException catch does not handle.
                    mascaraNumeroTelefono = new MaskFormatter("#################".substring(0, sizeCampo));
                    mascaraNumeroTelefono.setOverwriteMode(true);
                } catch (ParseException e) {
                }
                numeroTelefono = new AppJFormattedTextField(formatter);
                numeroTelefono.setName("numeroTelefono");
                numeroTelefono.setBackground(Color.WHITE);
                numeroTelefono.setBorder(bo);
                numeroTelefono.setFont(fo);
                numeroTelefono.setPreferredSize(new Dimension(100, altoJComponent));
                numeroTelefono.setOpaque(true);
                numeroTelefono.setInputVerifier(new FormattedTextFieldVerifier());

                break;
            case "codigoOperacion":
                sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
                parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));
                formatter = armarMascaraEnteros(sizeCampo);
                try {
                    // Same 17-slot limit as the phone mask; this mask is used only when
                    // codigoOperacion opens the virtual keyboard, while typed input is filtered by
                    // the key listener in armarAcciones.
                    mascaraCodigoOperacion = new MaskFormatter("#################".substring(0, sizeCampo));
                    mascaraCodigoOperacion.setOverwriteMode(true);
                } catch (ParseException e) {
                }
                codigoOperacion = new AppJFormattedTextField();
                codigoOperacion.setName("codigoOperacion");
                codigoOperacion.setColumns(12);
                codigoOperacion.setBackground(Color.WHITE);
                codigoOperacion.setBorder(bo);
                codigoOperacion.setFont(fo);
                codigoOperacion.setPreferredSize(new Dimension(lenCodigoOperacion, altoJComponent));
                codigoOperacion.setOpaque(true);
                codigoOperacion.setInputVerifier(new FormattedTextFieldVerifier());
                codigoOperacion.setText("");

                break;
            case "numeroPreautorizacion":
                referencia.setName("referencia");
                referencia.setBackground(Color.WHITE);
                referencia.setBorder(bo);
                referencia.setFont(fo);
                referencia.setPreferredSize(new Dimension(lenReferencia, altoJComponent));
                referencia.setOpaque(true);
                referencia.setText(datosPetro.getReferenciaCripto());
                break;
            default:
                break;
        }

    }

    /**
     * Called by windowAction for CMD_OK; returning true closes the dialog and sets buttonFlag,
     * returning false keeps it open.
     */
    protected abstract boolean actionOK();

    /**
     * Default for the "Pago Realizado" button: it accepts at once, so that button closes the
     * dialog with buttonFlag true unless a subclass overrides this.
     */
    protected boolean actionProcess() {
        return true;
    }

    /**
     * Attaches the listeners for a field key and must run after armarCampos for the same key,
     * because armarCampos replaces several of these components. Most listeners swap the help icon
     * and restart the inactivity timer; fields with a virtual keyboard open it on mouse click.
     */
    protected void armarAcciones(String campo) {

        switch (campo) {
            case "tipoIdentificacion":
                tipoIdentificacion.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {

                    	TimerInactividadPetro.init();
                    }
                });

                tipoIdentificacion.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
                        }
                        
                    	TimerInactividadPetro.init();
                    }
                });
                tipoIdentificacion.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
                        }
                    	TimerInactividadPetro.init();
                    }
                });
                break;
            case "cedulaIdentidad":
                // A typed character is dropped once the text already has more than 8 characters,
                // so at most 9 can be typed; otherwise only digits and backspace pass. For example
                // "12345678" accepts a ninth digit, but "123456789" rejects any further key.
                cedulaIdentidad.addKeyListener(new ProcesoTeclado(cedulaIdentidad) {
                    @Override
                    public void keyTyped(KeyEvent e) {
                        char caracter = e.getKeyChar();
                        if (cedulaIdentidad.getText().length() > 8) {
                            e.consume();
                        } else if ((caracter < '0' || caracter > '9') && caracter != '\b') {
                            e.consume();
                        }

                    }
                });

                cedulaIdentidad.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {


                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(cedulaIdentidad.getName()));
                        }
                    }
                });

                cedulaIdentidad.addMouseListener(new MouseListener() {
                    @Override
                    public void mouseReleased(MouseEvent e) {
                    }

                    @Override
                    public void mousePressed(MouseEvent e) {
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                    }

                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(cedulaIdentidad.getName()));
                        }
                        // After the keyboard returns, the dialog is cancelled if the inactivity
                        // flag was raised; otherwise the timer restarts and any pending error
                        // message is cleared.
                        if (ConfiguracionVU.isTecladoVirtual()) {
                        	TimerInactividadPetro.cancel();
                            tvTecladoV = TecladoVirtual.getInstance(parent, configuracion, eCedulaIdentidad.getText(), 3, cedulaIdentidad, mascaraCedulaRIF);
                    		if (TimerInactividadPetro.isIndTimeInactividad()) {
                    			TimerInactividadPetro.cancelTV();
                        		windowAction(CMD_CANCEL);
                        	} else {
        		            	TimerInactividadPetro.init();
        		            	TimerInactividadPetro.cancelTV();
        		        	 	mensajesPanel.deleteNotificacion();
        		            	mensajeError = "";
                        	}
                        	
                        }
                    }
                });
                // While focused, the field uses a formatter that accepts invalid intermediate
                // text; the current text is saved and set back because it is preserved across the
                // formatter factory swap.
                cedulaIdentidad.addFocusListener(new FocusListener() {
                    @Override
                    public void focusGained(FocusEvent e) {

                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(cedulaIdentidad.getName()));
                        }
                        // Mascara permisiva mientras el campo tiene el foco
                        String texto = cedulaIdentidad.getText();
                        armarMascaraCedulaProvisional();                           
                        cedulaIdentidad.setText(texto);
                    }
                    @Override
                    public void focusLost(FocusEvent e) {
                    	// On leaving a non-empty field, the strict formatter is reinstalled and
                    	// the text restored; if the strict formatter leaves the field empty, "1"
                    	// is written, so the field is not left blank on this path.
                    	if (cedulaIdentidad.getText().length()!=0) {
                    		String texto = cedulaIdentidad.getText();
                    		armarMascaraCedula();
                        	cedulaIdentidad.setText(texto);
                        	if (cedulaIdentidad.getText().length()==0) {
                                cedulaIdentidad.setText("1");
                        	}
                    	}
                        // An empty field only gets the strict formatter back, with no placeholder
                        // text.
                        if (cedulaIdentidad.getText().length()==0) {
							armarMascaraCedula();
                        }
                    }
                });

                // This plain ProcesoTeclado is registered in addition to the subclassed one above,
                // so each key event reaches both listeners.
                cedulaIdentidad.addKeyListener(new ProcesoTeclado(cedulaIdentidad));

                break;

            case "montoFiat":
                // The amount verifier is attached here, not in armarCampos, so montoFiat is
                // unchecked until this key is processed.
                montoFiat.setInputVerifier(new FormattedMonedaFieldVerifier());
                montoFiat.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(montoFiat.getName()));
                        }
                    }
                });
                montoFiat.addMouseListener(new MouseListener() {
                    @Override
                    public void mouseReleased(MouseEvent e) {
                    }
                    @Override
                    public void mousePressed(MouseEvent e) {
                    }
                    @Override
                    public void mouseExited(MouseEvent e) {
                    }
                    @Override
                    public void mouseEntered(MouseEvent e) {
                    }
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(montoFiat.getName()));
                        }
                        if (ConfiguracionVU.isTecladoVirtual()) {
                        	TimerInactividadPetro.cancel();
                            tvTeclado = TecladoMoneda.getInstance(parent, configuracion, eMontoFiat.getText(), montoFiat);
                    		if (TimerInactividadPetro.isIndTimeInactividad()) {
                    			TimerInactividadPetro.cancelTVM();
                        		windowAction(CMD_CANCEL);
                        	} else {
        		            	TimerInactividadPetro.init();
        		            	TimerInactividadPetro.cancelTVM();
        		        	 	mensajesPanel.deleteNotificacion();
        		            	mensajeError = "";
                        	}
                        }
                    }
                });
                montoFiat.addFocusListener(new FocusListener() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(montoFiat.getName()));
                        }
                        // Mascara permisiva mientras el campo tiene el foco
                        String texto = montoFiat.getText();
                        // Same save, swap and restore pattern as the cedula field, using the
                        // permissive amount formatter while the field has focus.
                        armarMascaraMontoProvisional();                           
                        montoFiat.setText(texto);

                    }
                    @Override
                    public void focusLost(FocusEvent e) {
                    	// Reinstalling the strict formatter, whose minimum is 0.01, can clear the
                    	// restored text; it is then replaced with "1".
                    	if (montoFiat.getText().length()!=0) {
                    		String texto = montoFiat.getText();
                    		armarMascaraMonto();
                        	montoFiat.setText(texto);
                        	if (montoFiat.getText().length()==0) {
                        		montoFiat.setText("1");
                        	}
                    	}
                        if (montoFiat.getText().length()==0) {
							armarMascaraMonto();                        	
                        }



                    }
                });
                montoFiat.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyTyped(KeyEvent e) {
                        char caracter = e.getKeyChar();
                        // Only digits and the comma pass; every other typed character is consumed.
                        // A new ProcesoTecladoMonto is then built on each keystroke and receives
                        // the event, even when it was consumed.
                        if (!((caracter >= '0' && caracter <= '9') || (caracter == ','))) {
                            e.consume();
                        }

                        ProcesoTecladoMonto proceso = new ProcesoTecladoMonto(montoFiat);
                        proceso.keyPressed(e);
                    }
                });

                break;
           
            case "tipoCriptomoneda":
                tipoCriptomoneda.addFocusListener(new FocusListener() {
                    @Override
                    public void focusGained(FocusEvent e) {
                    	
                    	 // Unlike the other fields, this sets the icon without checking that
                    	 // imagenes is non-empty, and on every focus gain it resets the selection
                    	 // to the first entry.
                    	 ayudaPanel.setIcon(imagenes.get(tipoCriptomoneda.getName()));
                    	 
                    	 tipoCriptomoneda.setSelectedIndex(0);
                    	 TimerInactividadPetro.init();

                    }
                    @Override
                    public void focusLost(FocusEvent e) {
                    
  
                    }
                });
                tipoCriptomoneda.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {
                    	
                    	TimerInactividadPetro.init();
                    }
                });
                break;
            case "codigoArea":

                // Any change of area code, key press, action or focus gain shows the area-code
                // help image and restarts the inactivity timer.
                codigoArea.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {

                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
                        }
                        TimerInactividadPetro.init();
                    }
                });
                codigoArea.addFocusListener(new FocusListener() {

                    @Override
                    public void focusGained(FocusEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
                        }
                        TimerInactividadPetro.init();
                    }

                    @Override
                    public void focusLost(FocusEvent e) {
                    }

                });
                codigoArea.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
                        }
                        TimerInactividadPetro.init();
                    }
                });

                codigoArea.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
                        }
                        TimerInactividadPetro.init();
                    }
                });
                break;
            case "numeroTelefono":
                numeroTelefono.addKeyListener(new ProcesoTeclado(numeroTelefono));

                numeroTelefono.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(numeroTelefono.getName()));
                        }
                    }
                });
                numeroTelefono.addMouseListener(new MouseListener() {
                    @Override
                    public void mouseReleased(MouseEvent e) {
                    }

                    @Override
                    public void mousePressed(MouseEvent e) {
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                    }

                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(numeroTelefono.getName()));
                        }
                        // Opens the virtual keyboard with the phone mask; the inactivity handling
                        // after it returns matches the cedula field.
                        if (ConfiguracionVU.isTecladoVirtual()) {
                        	TimerInactividadPetro.cancel();
                            tvTecladoV = TecladoVirtual.getInstance(parent, configuracion, eNumeroTelefono.getText(), 3, numeroTelefono,  mascaraNumeroTelefono);
                    		if (TimerInactividadPetro.isIndTimeInactividad()) {
                    			TimerInactividadPetro.cancelTV();
                        		windowAction(CMD_CANCEL);
                        	} else {
        		            	TimerInactividadPetro.init();
        		            	TimerInactividadPetro.cancelTV();
        		        	 	mensajesPanel.deleteNotificacion();
        		            	mensajeError = "";
                        	}
                        }
                    }
                });
                numeroTelefono.addFocusListener(new FocusListener() {
                    @Override
                    public void focusLost(FocusEvent e) {
                    }

                    @Override
                    public void focusGained(FocusEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(numeroTelefono.getName()));
                        }
                    }

                });
                numeroTelefono.addKeyListener(new ProcesoTeclado(numeroTelefono));
                break;
            case "codigoOperacion":
            	log.info("");
                codigoOperacion.addKeyListener(new ProcesoTeclado(codigoOperacion) {
                    @Override
                    public void keyTyped(KeyEvent e) {
                        char caracter = e.getKeyChar();
                        // A character is dropped once the text already has more than 12
                        // characters, so at most 13 can be typed; otherwise only digits and
                        // backspace pass.
                        if (codigoOperacion.getText().length() > 12) {
                            e.consume();
                        } else if ((caracter < '0' || caracter > '9') && caracter != '\b') {
                            e.consume();
                        }

                    }
                });
                codigoOperacion.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {


                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
                        }
                    }
                });

                codigoOperacion.addMouseListener(new MouseListener() {
                    @Override
                    public void mouseReleased(MouseEvent e) {
                    }

                    @Override
                    public void mousePressed(MouseEvent e) {
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                    }

                    @Override
                    public void mouseClicked(MouseEvent e) {
                    	log.info("");
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
                        }
                        if (ConfiguracionVU.isTecladoVirtual()) {
                        	TimerInactividadPetro.cancel();
                            tvTecladoV = TecladoVirtual.getInstance(parent, configuracion, eCodigoOperacion.getText(), 3, codigoOperacion, mascaraCodigoOperacion);
                    		if (TimerInactividadPetro.isIndTimeInactividad()) {
                    			TimerInactividadPetro.cancelTV();
                        		windowAction(CMD_CANCEL);
                        	} else {
        		            	TimerInactividadPetro.init();
        		            	TimerInactividadPetro.cancelTV();
        		        	 	mensajesPanel.deleteNotificacion();
        		            	mensajeError = "";
                        	}
                            // Descarta el valor si el teclado virtual dejo caracteres no numericos
                            char caracter;
                            // Characters outside '0' to '9', codes 48 to 57, clear the whole
                            // field; for example "12A4" becomes empty, and the loop stops at the
                            // first bad character.
                            for (int x = 0; x < codigoOperacion.getText().trim().length(); x++) {
                                caracter = codigoOperacion.getText().trim().charAt(x);
                                if (caracter < 48 || caracter > 57) {
                                    codigoOperacion.setText("");
                                    return;
                                }
							}
                        }
                    }
                });
                
                codigoOperacion.addFocusListener(new FocusListener() {
                    @Override
                    public void focusLost(FocusEvent e) {
                    }

                    @Override
                    public void focusGained(FocusEvent e) {
                        if (imagenes.size() > 0) {
                            ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
                        }
                    }

                });
                codigoOperacion.addKeyListener(new ProcesoTeclado(codigoOperacion));
                break;
            default:
                break;
        }

    }

    /**
     * Finds the transaction's terminal code in the comma-separated code list and takes the
     * description at the same index: codes "101,202", descriptions "A,B" and terminal "202" give
     * "B". Any exception, such as a description list shorter than the code list, leaves the
     * description empty. It then labels and fills the read-only terminal display.
     */
    protected void armarTVerminal() {

        String empresaVTId = "";
        try {
			String[] terminales = sistConfiguracion.getTermCod().split(",");
			String[] descripcion = sistConfiguracion.getDescripcion().split(",");
			for (int i = 0; i < terminales.length; i++) {
				if (terminales[i].equals(datosPetro.getVtId())) {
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
            // If "window.vtId" is missing or not a number, posVTerminal keeps its previous value,
            // 0 by default, and the label key becomes "0.label".
            posVTerminal = Integer.parseInt(resources.getString("window.vtId"));
        } catch (Exception e) {
        } 
        eVTerminal.setText(resources.getString(posVTerminal + ".label"));
        eVTerminal.setFont(fo);

        fo = modelo.getFont();
        if (ConfiguracionVU.isModoAmpliado()) {
            fo = ThemeMetal.userFont;
        }
        
        vtIdSeleccionado.setName("vtId");
        vtIdSeleccionado.setBackground(Color.WHITE);
        vtIdSeleccionado.setBorder(modelo.getBorder());
        vtIdSeleccionado.setFont(fo);
        vtIdSeleccionado.setPreferredSize(new Dimension(lenVTId, altoVTId));
        vtIdSeleccionado.setOpaque(true);
        vtIdSeleccionado.setText(" " + empresaVTId);
                     
    }

   /**
    * Builds a combo with one InfoCombo per configured terminal, showing a space-prefixed
    * description and carrying the terminal code as its value. The description list must have at
    * least as many entries as the code list, since both are read at the same index.
    */
   protected void armarTVerminalASeleccionar() {

        try {
            posVTerminal = Integer.parseInt(resources.getString("window.vtId"));
        } catch (Exception e1) {
        }

        fo = modeloLabel.getFont();
        if (ConfiguracionVU.isModoAmpliado()) {
            fo = ThemeMetal.labelFont;
        }
        eVTerminal.setText(resources.getString(posVTerminal + ".label"));
        eVTerminal.setFont(fo);


        String[] terminales = null;
        String[] descripcion = null;
        try {
			terminales = sistConfiguracion.getTermCod().split(",");
			descripcion = sistConfiguracion.getDescripcion().split(",");
		} catch (Exception e1) {
		}

        // The combo uses the template label's font, or ThemeMetal.userFont in enlarged mode.
        fo = modeloLabel.getFont();
        if (ConfiguracionVU.isModoAmpliado()) {
            fo = ThemeMetal.userFont;
        }
        vtIdASeleccionar = new AppJComboBox();
        vtIdASeleccionar.setName("vtIdASeleccionar");
        vtIdASeleccionar.setFont(fo);
        vtIdASeleccionar.setPreferredSize(new Dimension(lenComboVTId, altoVTId));
        vtIdASeleccionar.setOpaque(true);

        InfoCombo info = null;
        int j=0;
        for (int i = 0; i < terminales.length; i++) {
            info = new InfoCombo(" " + descripcion[i], terminales[i]);
            vtIdASeleccionar.addItem(info);
		}

        vtIdASeleccionar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (imagenes.size() > 0) {
                    ayudaPanel.setIcon(imagenes.get("vtIdASeleccionar"));
                }
            }
        });

        vtIdASeleccionar.addMouseListener(new MouseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (imagenes.size() > 0) {
                    ayudaPanel.setIcon(imagenes.get("vtIdASeleccionar"));
                }
            }
        });
        vtIdASeleccionar.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                if (imagenes.size() > 0) {
                    ayudaPanel.setIcon(imagenes.get("vtIdASeleccionar"));
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
            }

        });

    }

    /**
     * Builds a mask of one '#' per digit, so 4 gives "####", which accepts exactly four digits;
     * setAllowsInvalid(false) rejects any edit that would break the mask. If construction throws,
     * null is returned.
     */
    protected MaskFormatter armarMascaraEnteros(int digitos) {

        StringBuffer s = new StringBuffer(digitos);
        for (int i = 0; i < digitos; i++) {
            s.append('#');
        }
        MaskFormatter formatter = null;
        try {
            formatter = new MaskFormatter(s.toString());
            formatter.setAllowsInvalid(false);
        } catch (Exception e) {
        }
        JFormattedTextField.AbstractFormatter formatoCampo = formatter;
        return formatter;

    }

    /**
     * Installs the strict cedula formatters: a DecimalFormat with pattern "#########", so whole
     * numbers with no grouping, wrapped in display and edit NumberFormatters bounded between 0 and
     * maximoPermitido that reject invalid edits. It also rebuilds mascaraCedulaRIF, the nine-digit
     * overwrite mask given to the virtual keyboard.
     */
    protected void armarMascaraCedula() {

       	String txtMascara = "#########";
        Double maximoPermitido = Conversion.formatMontoDouble("99999999999");;
        Locale loc = new Locale("de", "FB");
        NumberFormat formato = NumberFormat.getNumberInstance(loc);
        DecimalFormat formatoCI = (DecimalFormat) formato;
        formatoCI.applyPattern(txtMascara);

        NumberFormatter enFormatCI = new NumberFormatter(formatoCI);
        enFormatCI.setAllowsInvalid(false);
        enFormatCI.setMinimum(new Double(0.00));
        enFormatCI.setMaximum(maximoPermitido);
        enFormatCI.setOverwriteMode(true);
        enFormatCI.setCommitsOnValidEdit(true);

        NumberFormatter dnFormatCI = new NumberFormatter(formatoCI);
        dnFormatCI.setMinimum(new Double(0.00));
        dnFormatCI.setMaximum(maximoPermitido);
        dnFormatCI.setAllowsInvalid(false);

        // The first formatter is the default/display one and the second the edit one, used while
        // the field has focus.
        DefaultFormatterFactory currFactoryCI = new DefaultFormatterFactory(dnFormatCI, enFormatCI);

        cedulaIdentidad.setFormatterFactory(currFactoryCI);
        
        try {
            mascaraCedulaRIF = new MaskFormatter(txtMascara);
            mascaraCedulaRIF.setOverwriteMode(true);
        } catch (ParseException e) {
        }
    }
    /**
     * Same formatters as armarMascaraCedula but with invalid edits allowed, so partial or
     * out-of-range text can be typed while the field has focus; the focus-lost handler then
     * restores the strict version.
     */
    protected void armarMascaraCedulaProvisional() {

       	String txtMascara = "#########";
        Double maximoPermitido = Conversion.formatMontoDouble("99999999999");;
        Locale loc = new Locale("de", "FB");
        NumberFormat formato = NumberFormat.getNumberInstance(loc);
        DecimalFormat formatoCI = (DecimalFormat) formato;
        formatoCI.applyPattern(txtMascara);

        NumberFormatter enFormatCI = new NumberFormatter(formatoCI);
        enFormatCI.setAllowsInvalid(true);
        enFormatCI.setMinimum(new Double(0.00));
        enFormatCI.setMaximum(maximoPermitido);
        enFormatCI.setOverwriteMode(true);
        enFormatCI.setCommitsOnValidEdit(true);

        NumberFormatter dnFormatCI = new NumberFormatter(formatoCI);
        dnFormatCI.setMinimum(new Double(0.00));
        dnFormatCI.setMaximum(maximoPermitido);
        dnFormatCI.setAllowsInvalid(true);

        DefaultFormatterFactory currFactoryCI = new DefaultFormatterFactory(dnFormatCI, enFormatCI);

        cedulaIdentidad.setFormatterFactory(currFactoryCI);
        
        try {
            mascaraCedulaRIF = new MaskFormatter(txtMascara);
            mascaraCedulaRIF.setOverwriteMode(true);
        } catch (ParseException e) {
        }
    }

    /**
     * Clones the shared amount format so configuring these formatters cannot change the instance
     * held by ConfiguracionVP. Both formatters bound values between 0.01 and mtoMaximoPermitido
     * and reject invalid edits, and the edit formatter commits on every valid edit. The results
     * are kept in the enFormat, dnFormat and currFactory fields.
     */
    protected void armarMascaraMonto() {

        DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();

        enFormat = new NumberFormatter(formatoMonto);
        enFormat.setAllowsInvalid(false);
        enFormat.setMinimum(new Double(0.01));
        enFormat.setMaximum(mtoMaximoPermitido);
        enFormat.setOverwriteMode(true);
        enFormat.setCommitsOnValidEdit(true);

        formatoMonto = (DecimalFormat) sistConfiguracion.getFormatoMonto().clone();

        dnFormat = new NumberFormatter(formatoMonto);
        dnFormat.setMinimum(new Double(0.01));
        dnFormat.setMaximum(mtoMaximoPermitido);
        dnFormat.setAllowsInvalid(false);

        currFactory = new DefaultFormatterFactory(dnFormat, enFormat);

        montoFiat.setFormatterFactory(currFactory);
    }

    /**
     * Permissive amount formatters used while montoFiat has focus: a 13-digit whole-number
     * pattern, minimum 0.00 and invalid edits allowed. The locals shadow the fields of the same
     * names, so the strict formatters stored in the fields are left untouched.
     */
    protected void armarMascaraMontoProvisional() {

       	String txtMascara = "#############";
        Double maximoPermitido = mtoMaximoPermitido;
        Locale loc = new Locale("de", "FB");
        NumberFormat formato = NumberFormat.getNumberInstance(loc);
        DecimalFormat formatoMto = (DecimalFormat) formato;
        formatoMto.applyPattern(txtMascara);

        NumberFormatter enFormat = new NumberFormatter(formatoMto);
        enFormat.setAllowsInvalid(true);
        enFormat.setMinimum(new Double(0.00));
        enFormat.setMaximum(maximoPermitido);
        enFormat.setOverwriteMode(true);
        enFormat.setCommitsOnValidEdit(true);
        NumberFormatter dnFormat = new NumberFormatter(formatoMto);
        dnFormat.setMinimum(new Double(0.00));
        dnFormat.setMaximum(maximoPermitido);
        dnFormat.setAllowsInvalid(true);

        DefaultFormatterFactory currFactoryMto = new DefaultFormatterFactory(dnFormat, enFormat);

        montoFiat.setFormatterFactory(currFactoryMto);
    }

    /**
     * Sizes a component from its font: width is (sizeBase - 1) glyph widths and height is the font
     * ascent plus 10. With sizeBase 10 and a 7-pixel digit, a NUMERICO field gets 63 pixels;
     * sizeBase 1 gives zero width.
     */
    protected void reconfigurarCampoTexto(JComponent jc, String tipo, int sizeBase) {

        FontMetrics metrics = jc.getFontMetrics(jc.getFont());

        int width = 0;
        if (tipo.equals(MONEDA) || tipo.equals(NUMERICO)) {
            width = (sizeBase - 1) * metrics.stringWidth("1");
        } else {
            width = (sizeBase - 1) * metrics.stringWidth("A");
        }
        int height = metrics.getAscent() + 10;
        Dimension jcDimension = new Dimension(width, height);
        jc.setPreferredSize(jcDimension);

    }

    /**
     * One-shot data-entry timeout: the task runs once on the Timer's own background thread after
     * the given milliseconds and cancels the dialog through windowAction.
     */
    public class Reminder {

        /**
         * java.util.Timer starts a non-daemon thread, so it must be cancelled, by windowAction on
         * close or by the task itself, for that thread to end.
         */
        public final transient Timer timer = new Timer();

        public Reminder(int miliseconds) {
            timer.schedule(new RemindTask(), miliseconds);
        }

        class RemindTask extends TimerTask {

            public void run() {
                // termina la Ventana y sale, este seria el timeout de datos
                windowAction(CMD_CANCEL);
                // Cancelling after windowAction ends the timer thread even though the cancel
                // already closed the dialog.
                timer.cancel();
            }
        }
    }

    /**
     * Read after the modal dialog returns: true only when actionOK or actionProcess accepted the
     * data.
     */
    public boolean isButtonFlag() {
        return buttonFlag;
    }

    /**
     * Null unless the dialog was closed from the title bar while built with the second or third
     * constructor.
     */
    public Exception getExcDialogo() {
        return excDialogo;
    }

    public DatosPetro getDatosPetro() {
        return datosPetro;
    }

}
