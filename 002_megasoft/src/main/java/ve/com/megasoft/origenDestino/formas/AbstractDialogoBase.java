/*
 * Builds the shared modal Swing dialog for origin/destination payment forms: field widgets, their
 * formatters and input verifiers, the OK/cancel button row, and a single exit routine. The armar*
 * builders each take a field name, and armarCampos must run for a field before armarAcciones,
 * because armarAcciones attaches listeners to the components armarCampos creates, and some of them
 * (cedulaIdentidad, montoCompra, codigoArea) start as null. armarCampos also fills parmValidacion
 * from the resources keys "<pos>.minsize" and "<pos>.size", which validarCampoTexto and the text
 * verifiers later read back by component name, so resources must be assigned first. All listeners
 * share two habits: they swap the help icon in ayudaPanel for the imagenes entry keyed by the
 * component's name, and they call TimerInactividadOrigenDestino. Closing always funnels through
 * windowAction, which sets buttonFlag and disposes the dialog once closeWindow is true.
 */
package ve.com.megasoft.origenDestino.formas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.origenDestino.formas.listener.ProcesoTeclado;
import ve.com.megasoft.origenDestino.formas.listener.ProcesoTecladoMonto;
import ve.com.megasoft.origenDestino.formas.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.origenDestino.formas.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.origenDestino.util.TimerInactividadOrigenDestino;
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

/**
 * Dialogo base de las formas de origen/destino.
 */
public abstract class AbstractDialogoBase extends JDialog {

	private static final long serialVersionUID = 8582056420215391313L;
	private static final Logger  log = LogManager.getLogger (AbstractDialogoBase.class);
	/**
	 * Action command strings. windowAction only reacts to CMD_CANCEL and CMD_OK; any other
	 * command, such as CMD_PROCESS (set on the first button when its text is "Pago Realizado") or
	 * CMD_HIDE, leaves closeWindow and buttonFlag unchanged and only clears isVisibleTeclado.
	 */
	public static final String CMD_CANCEL = "cmd.cancel";
	public static final String CMD_OK = "cmd.ok";
	public static final String CMD_HIDE = "cmd.hide";
	public static final String CMD_PROCESS = "cmd.process";

	protected static final String	MONEDA = "moneda";
	public static final String		NUMERICO = "numerico";
	public static final String		TEXTO	= "texto";

	/**
	 * Preferred widths and heights in pixels used when sizing labels, combos and fields; changing
	 * them only alters layout, except lenMontos, which armarCampos also decrements.
	 */
	protected int lenJLabel = 140;
	protected int altoJLabel = 25;
	protected int altoJComponent = 25;
	/**
	 * Not constant: armarCampos("montoCompraT") subtracts the length of the edited amount text on
	 * every call, e.g. "1.234,56" (8 chars) turns 130 into 122, and the reduced value is then used
	 * by later montoServicios and tipoMoneda fields.
	 */
	protected int lenMontos = 130;
	protected int lenCodigoOperacion = 130;
	protected int lenTipoMoneda = 130;
	protected int altoEtiqComboBco = 28;
	protected int altoComboBco = 28;
	protected int lenBanco = 170;
	protected int altoEtiqComboMoneda = 28;
	protected int altoComboMoneda = 28;
	protected int lenMoneda = 170;
	protected int altoEtiqComboTlef = 28;
	protected int lenEtiqBancoTlf = 185;
	protected int lenBancoTlf = 185;
	protected int altoTipoLista = 30;
	protected int altoVTId = 25;
	protected int lenEtiqVTId = 138;
	protected int lenVTId = 60;
	protected int lenComboVTId = 106;

	/**
	 * Upper bound shared by both formatters that armarMascaraMonto installs; it is computed once
	 * per class load from the string through Conversion.formatMontoDouble.
	 */
	protected static Double mtoMaximoPermitido = Conversion
	.formatMontoDouble("999999999999");

	/**
	 * Owner frame; the second constructor also copies its screen position, and every virtual
	 * keyboard is opened with it as parent.
	 */
	protected JFrame parent = null;
	protected ConfiguracionVU configuracion;
	protected ConfiguracionVP sistConfiguracion;
	protected ConfiguracionO2D configuracionO2D;
	/**
	 * Controla el estado del dialogo.
	 *
	 * <p>
	 * True indica que se oprimio el boton OK, false indica cualquier otra
	 * situacion.
	 */
	protected boolean buttonFlag;

	/**
	 * Determina si se debe cerrar la ventana, siempre es asignada por el metodo
	 * que ha de procesar la accion cuyo proposito es finalizar el dialogo, todo
	 * depende de las validaciones que se ejecuten.
	 */
	protected boolean closeWindow = false;

	protected transient int ejeX;

	protected transient int ejeY;


	/**
	 * Static, so one value is shared by every dialog instance; windowAction resets it to false
	 * whenever it gets past the command checks.
	 */
	protected static boolean isVisibleTeclado = false;
	/**
	 * Filled only by the window-closing listener of the two-argument constructor; callers read it
	 * through getExcDialogo.
	 */
	protected VPosException excDialogo;
	protected transient String vtId = "";

	protected Locale locale = Locale.getDefault();
	/**
	 * Starts null and must be assigned before armarCampos handles size-based fields, and before
	 * armarTVerminal, armarTVerminalASeleccionar or armarTipoMoneda*, because all of them call
	 * resources.getString.
	 */
	protected ResourceBundle resources = null;
	/**
	 * Last instances returned by TecladoVirtual.getInstance and TecladoMoneda.getInstance; each
	 * click or failed verification overwrites them.
	 */
	protected TecladoVirtual tvTeclado = null;
	protected TecladoMoneda tvMoneda = null;
	/*
	 * Control notificacion
	 */
	protected JNotificacion mensajesPanel = new JNotificacion(null, 30);
	/*
	 * Paneles de la interfaz de usuario
	 */
	protected JPanel camposAyudaPanel = new JPanel();

	protected JPanel camposPanel = new JPanel();

	/**
	 * Help label: listeners replace its icon with imagenes.get(componentName), so a name with no
	 * entry sets the icon to null.
	 */
	protected JLabel ayudaPanel = new JLabel();

	protected JPanel botonesPanel = new JPanel();

	protected JPanel tVirtualPanel = new JPanel();

	/*
	 * Botones
	 */

	protected AppJButton okButton = new AppJButton();

	protected AppJButton cancelButton = new AppJButton();

	protected JPanel jContentPane = new JPanel(new GridBagLayout());


	/**
	 * Set by armarMascaraMonto: dnFormat goes in as the factory's default formatter, which Swing
	 * also uses while the field has focus since no edit formatter is given; enFormat is the
	 * display formatter used when focus is elsewhere.
	 */
	protected NumberFormatter dnFormat, enFormat;
	protected DefaultFormatterFactory currFactory = null;
	protected MaskFormatter mascaraMonto = null;

	/*
	 * Campos del dialogo
	 */
	protected JLabel eTipoIdentificacion = new JLabel("", SwingConstants.RIGHT);
	protected AppJComboBox			tipoIdentificacion = new AppJComboBox();
	protected JLabel eCedulaIdentidad = new JLabel("", SwingConstants.RIGHT);
	/**
	 * Null until armarCampos("cedulaIdentidad") creates it; armarMascaraCedula and armarAcciones
	 * for this field dereference it.
	 */
	protected AppJFormattedTextField 		cedulaIdentidad = null;
	protected JLabel eMontoCompra = new JLabel("", SwingConstants.RIGHT);
	/**
	 * Null until armarCampos("montoCompra"); armarMascaraMonto, armarMascaraMontoProvisional and
	 * the montoCompra listeners need it.
	 */
	protected AppJFormattedTextField        montoCompra = null;
	protected JLabel montoCompraT = new JLabel();
	protected JLabel eMontoServicios = new JLabel("", SwingConstants.RIGHT);
	protected JLabel montoServicios = new JLabel();
	/**
	 * Mask passed to the virtual keyboard for the ID field; armarMascaraCedula sets 13 positions
	 * and the provisional variant 9, so its width follows the field's focus state.
	 */
	protected MaskFormatter mascaraCedulaRIF = null;
	protected JPanel jpBancoO2D = new JPanel();
	protected JLabel eBancoO2D = new JLabel("", SwingConstants.RIGHT);
	protected AppJComboBox 			bancoO2D = new AppJComboBox();
	protected JPanel jpNumeroTelefono = new JPanel();
	protected JLabel eNumeroTelefono = new JLabel("", SwingConstants.RIGHT);
	/**
	 * Created only in armarCampos("numeroTelefono"), so armarAcciones("codigoArea") must run after
	 * that case.
	 */
	protected AppJComboBox			codigoArea = null;
	protected AppJFormattedTextField        numeroTelefono = new AppJFormattedTextField();
	protected MaskFormatter mascaraNumeroTelefono = null;
	protected JLabel eCodigoOperacion = new JLabel("", SwingConstants.RIGHT);
	protected AppJFormattedTextField        codigoOperacion = new AppJFormattedTextField();
	protected MaskFormatter mascaraCodigoOperacion = null;
	protected JLabel eReferencia = new JLabel("", SwingConstants.RIGHT);
	protected AppJFormattedTextField        referencia = new AppJFormattedTextField();
	protected MaskFormatter mascaraReferencia = null;
	protected JLabel eTipoMoneda = new JLabel("", SwingConstants.RIGHT);
	protected JLabel                tipoMoneda = new JLabel();
	protected MaskFormatter mascaraTipoMoneda = null;
	protected AppJComboBox 			comboTipoMoneda = new AppJComboBox();
	/**
	 * Currency choices copied into comboTipoMoneda by armarCampos("tipoMoneda"),
	 * armarTipoMonedaP2C and armarTipoMonedaZelle respectively; the matching array must be
	 * non-null when its builder runs.
	 */
	protected String[] tipoMonedaO2DModel = null;
	protected String[] tipoMonedaP2CModel = null;
	protected String[] tipoMonedaZelleModel = null;
	protected JPanel jpBancoTelf = new JPanel();
	protected JLabel eBancoTelf = new JLabel("", SwingConstants.RIGHT);
	/**
	 * Bank list whose row count and model come from bancoTelfModel, so that model must be filled
	 * before armarCampos("bancoTelf").
	 */
	protected JList<?>		bancoTelf = new JList<>();
	protected JLabel eCuentaOrigen = new JLabel("", SwingConstants.RIGHT);
	protected AppJFormattedTextField        cuentaOrigen = new AppJFormattedTextField();
	protected MaskFormatter mascaraCuentaOrigen = null;

	/**
	 * Filled by the three-argument constructor with the identification-type map's values in key
	 * order.
	 */
	protected String[] tipoIdentificacionModel = null;
	/**
	 * Only element 1 is read, as a comma-separated list of bank entries for the bancoO2D combo.
	 */
	protected String[] bancoO2DModel = null;

	protected DefaultListModel bancoTelfModel = new DefaultListModel<>();
	protected JPanel jpCtaTrans = new JPanel();


	protected JLabel eCtaTrans = new JLabel("", SwingConstants.RIGHT);
	protected JList<?>		ctaTrans = new JList<>();
	protected DefaultListModel	ctaTransModel = new DefaultListModel<>();
	protected JPanel jpCtaOrigen = new JPanel();
	protected JPanel jpVTerminal = null;
	protected JLabel eVTerminal = new JLabel("", SwingConstants.RIGHT);
	protected JLabel vtIdSeleccionado = new JLabel("",SwingConstants.LEFT);
	protected AppJComboBox			vtIdASeleccionar = new AppJComboBox();
	protected AppJFormattedTextField vtIdSeleccionLista = new AppJFormattedTextField();
	protected DefaultTableModel tableModel = null;
	protected Object[] columnNamesVuelto = {"Cuenta"};
	protected Object[][] dataCtas = null;
	protected JTable jtCuentas = null;
	protected JScrollPane scrollCuentas = null;
	protected int tipoCuentaSelecciona = -1;
	protected String[][] tipoCuentaVueltoPrivadoValores = null;
	/**
	 * imagenes maps component names to help icons; LinkedHashMap keeps insertion order, and the
	 * listeners only look up by key.
	 */
	protected Map<String, ImageIcon> listaImagenes = new LinkedHashMap<>();
	protected Map<String, ImageIcon> imagenes = new LinkedHashMap<>();
	protected String[] codVTerminal = null;
	/**
	 * Resource index for the virtual-terminal label, read from "window.vtId"; if parsing fails it
	 * keeps its previous value, initially 0, giving key "0.label".
	 */
	protected int posVTerminal = 0;
	protected DatosOrigenDestino datosOrigenDestino = null;

	/**
	 * Constructor
	 *
	 * @param parent
	 *            El frame padre de este dialogo. Puede ser nulo.
	 * @param configuracion
	 *            Configuracion Universal
	 * @param datosOrigenDestino Propiedades de la interfaz
	 */
	public AbstractDialogoBase(JFrame parent, ConfiguracionVU configuracion, DatosOrigenDestino datosOrigenDestino) {
		// Modal dialog: setVisible(true) blocks the caller until the dialog is hidden or disposed.
		super(parent, true);
		// If ConfiguracionVP.getInstance throws, the constructor returns here, leaving
		// tipoIdentificacionModel null and no closing listener installed.
		try {
			// ini. variables
			this.parent 		= parent;
			this.configuracion	= configuracion;
			this.sistConfiguracion	= ConfiguracionVP.getInstance();
			this.datosOrigenDestino	= datosOrigenDestino;

		} catch (Exception e) {
			return;
		}
		try {
			// The array is sized from the map and filled in key iteration order, so element i
			// holds the value of the i-th key; any failure returns before the closing listener is
			// added.
			this.tipoIdentificacionModel = new String[ConfiguracionO2D.getListaTipoIdentificacion().size()];
			Iterator<?> it = ConfiguracionO2D.getListaTipoIdentificacion().keySet().iterator();
			String key = "";
			String value = "";
			int i=0;
			while (it.hasNext()) {
				key = (String) it.next();
				value = this.configuracionO2D.getListaTipoIdentificacion().get(key);
				tipoIdentificacionModel[i] = value;
				i++;
			}
		} catch (Exception e) {
			return;
		}
		// Closing from the title bar behaves like the cancel button: windowAction(CMD_CANCEL) sets
		// closeWindow true and buttonFlag false, then disposes.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				windowAction(CMD_CANCEL);
			} // windowClosing

		});
	}

	/**
	 * Constructor
	 *
	 * @param parent
	 *            El frame padre de este dialogo.
	 * @param configuracion
	 *            Configuracion Universal
	 */
	public AbstractDialogoBase(JFrame parent, ConfiguracionVU configuracion) {
		super(parent, true);

		// ini. variables
		this.parent = parent;
		this.configuracion = configuracion;
		// Starts the inactivity timer with this dialog as its target; windowAction cancels it on
		// exit.
		TimerInactividadOrigenDestino.start(this);

		// parent must not be null here, since its location is read; the dialog opens with its
		// top-left corner at the parent's.
		setLocation(parent.getLocation().x, parent.getLocation().y);

		// Resizing is allowed only in the enlarged display mode.
		if (ConfiguracionVU.isModoAmpliado()) {
			setResizable(true);
		} else {
			setResizable(false);
		}

		// Unlike the other constructor, this listener does not call windowAction: it only records
		// a VPosException with code "B10", leaving buttonFlag false and disposal to the dialog's
		// close operation.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				excDialogo = new VPosException(
				"B10");
			} // windowClosing
		});
	}

	/**
	 * Procesa el comando de cierre o aceptacion del dialogo.
	 *
	 * @param actionCommand ActionEvent o comando a procesar
	 */
	public void windowAction(Object actionCommand) {
		// The timer is cancelled on every call, even when validation later keeps the dialog open.
		TimerInactividadOrigenDestino.cancel();
		try {
			String cmd = null;
			// Accepts either the ActionEvent from a button, using its action command, or any other
			// object via toString, e.g. the CMD_CANCEL string passed by listeners and timers; a
			// null argument leaves cmd null, so callers must pass a value.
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
			}
			else if (cmd.equals(CMD_OK)) {
				closeWindow = actionOK();
				buttonFlag = closeWindow;
			}
			isVisibleTeclado = false;
		} finally {
			// Runs even if actionOK throws; closeWindow persists between calls, so once set true
			// any later call also disposes.
			if (closeWindow) {
				removeAll();
				dispose();
			}
		}
	} // windowAction

	/**
	 * Proceso al accionar el boton OK.
	 *
	 * @return El valor de cada usuario debe retornar True si el la entrada
	 *         introducida por el usuario es valida; en caso contrario, retornara
	 *         el valor False.
	 */
	protected abstract boolean actionOK();

	/**
	 * Construye el panel de botones aceptar y cancelar.
	 */
	protected void construirPanelBotones(String textoPrimerBoton, String textoSegundoBoton) {

		// Boton aceptar
		okButton = new AppJButton();
		okButton.setText(textoPrimerBoton);
		// Only the exact text "Pago Realizado" yields CMD_PROCESS, which windowAction does not
		// treat as OK, so actionOK is not invoked by that button through this path.
		if(textoPrimerBoton.equals("Pago Realizado")) {
			okButton.setActionCommand(CMD_PROCESS);
		} else {
			okButton.setActionCommand(CMD_OK);
		}

		// The second setPreferredSize replaces the 80x40 size, so in enlarged mode the button ends
		// up ThemeMetal.jBottonWidth minus 5 wide and jBottonHeight high.
		if (ConfiguracionVU.isModoAmpliado()) {
			okButton.setPreferredSize(new Dimension(80, 40));
			// ancho x alto
			okButton.setPreferredSize(new Dimension(
					ThemeMetal.jBottonWidth - 5,
					ThemeMetal.jBottonHeight));
		}
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				windowAction(event);
			}

		});
		// With input verification on, clicking OK first runs the focused field's InputVerifier; if
		// shouldYieldFocus returns false the button does not take focus and the click is not
		// processed.
		okButton.setVerifyInputWhenFocusTarget(true);

		// Boton cancelar
		cancelButton = new AppJButton();
		cancelButton.setText(textoSegundoBoton);
		// Verification is off for cancel, so it works even while the focused field holds invalid
		// input.
		cancelButton.setVerifyInputWhenFocusTarget(false);
		cancelButton.setActionCommand(CMD_CANCEL);
		if (ConfiguracionVU.isModoAmpliado()) {
			cancelButton.setPreferredSize(new Dimension(80, 40));
			// ancho x alto
			cancelButton.setPreferredSize(new Dimension(
											ThemeMetal.jBottonWidth - 5,
											ThemeMetal.jBottonHeight));
		}
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Cancels the timer before windowAction, which cancels it again.
				TimerInactividadOrigenDestino.cancel();
				windowAction(event);
			}
		});

		// OK sits in column 0 with a 20-pixel right inset separating it from cancel in column 1.
		botonesPanel.setLayout(new GridBagLayout());
		botonesPanel.add(okButton, UtilFormas.setGridContraints(
				"gridx=0,gridy=0,fill=2", GridBagConstraints.WEST, new Insets(
						10, 0, 20, 20)));
		botonesPanel.add(cancelButton, UtilFormas.setGridContraints(
				"gridx=1,gridy=0,fill=2", GridBagConstraints.WEST, new Insets(
						10, 0, 20, 0)));
	}

	/**
	 * Verificacion del lenght de un texto de la entrada del usuario en los
	 * controles
	 *
	 * @param text
	 *            Texto de entrada de la forma
	 * @return True si el lengh del texto de la entrada de usuario es al menos
	 *         minsize; en caso contrario retornara False.
	 */
	protected boolean validarCampoTexto(JComponent ftf, String text) {
		// The component's name must have an entry in parmValidacion, written by armarCampos as
		// "minsize,size"; e.g. "7,10" gives minsize 7 and size 10, and a missing name makes get
		// return null before split.
		String[] parametros = this.parmValidacion.get(ftf.getName()).split(",");
		this.minsize = Integer.parseInt(parametros[0]);
		this.size = Integer.parseInt(parametros[1]);

		// Only the lower bound is checked; size is stored but not compared, so longer text passes.
		// With minsize 7, "12345" fails with the length message; with minsize 1, "" fails with the
		// empty-field message.
		if (text.length() < this.minsize) {			
				if (this.minsize == 1) {
					this.mensajeError = "El campo no puede ser vac\u00edo.";
				} else {
					this.mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado.";
				}
				return false;
		}

		return true;
	} // validarCampoTexto


	/**
	 * Arma etiquetas de los campos y monto del panel de la forma
	 *
	 */
	protected void armarEtiquetas(String campo) {
		// Overwrites the shared bo and fo fields from modeloLabel, switching to the theme's label
		// font in enlarged mode; only font and size are set here, not label text, and an unknown
		// name changes nothing.
		bo = modeloLabel.getBorder();
		fo = modeloLabel.getFont();
		if (ConfiguracionVU.isModoAmpliado()) {
			fo = ThemeMetal.labelFont;
		}
		switch (campo) {
			case "tipoIdentificacion":
				eTipoIdentificacion.setFont(fo);
				// The identification-type label is one pixel taller than the other text labels (26
				// against 25 with the defaults).
				eTipoIdentificacion.setPreferredSize(new Dimension(lenJLabel, altoJComponent + 1));
				break;
			case "cedulaIdentidad":
				eCedulaIdentidad.setFont(fo);
				eCedulaIdentidad.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
			case "montoCompra":
				eMontoCompra.setFont(fo);
				eMontoCompra.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
			case "montoServicios":
				eMontoServicios.setFont(fo);
				eMontoServicios.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
			case "bancoO2D":
				eBancoO2D.setFont(fo);
				eBancoO2D.setPreferredSize(new Dimension(lenJLabel, altoEtiqComboBco));
				break;
			case "numeroTelefono":
				eNumeroTelefono.setFont(fo);
				eNumeroTelefono.setPreferredSize(new Dimension(lenJLabel, altoEtiqComboTlef));
				break;
			case "codigoOperacion":
				eCodigoOperacion.setFont(fo);
				eCodigoOperacion.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
			case "referencia":
				eReferencia.setFont(fo);
				eReferencia.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
			case "tipoMoneda":
				eTipoMoneda.setFont(fo);
				eTipoMoneda.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
			case "bancoTelf":
				eBancoTelf.setFont(fo);
				eBancoTelf.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
			case "cuentaOrigen":
				eCuentaOrigen.setFont(fo);
				eCuentaOrigen.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
			case "cuentaDestino":
				eCtaTrans.setFont(fo);
				eCtaTrans.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
		default:
			break;
		}
	}

	/**
	 * Arma campos de la forma
	 *
	 */
	protected void armarCampos(String campo, int pos) {
		// Resets the shared bo and fo from the template text field, so every widget built below
		// shares its border and font, or the theme's user font in enlarged mode.
		bo   	  = modelo.getBorder();
		fo  	  = modelo.getFont();
		if (ConfiguracionVU.isModoAmpliado()) {
			fo  	  = ThemeMetal.userFont;
		}
		MaskFormatter formatter = null;
		switch (campo) {
			case "tipoIdentificacion":
				tipoIdentificacion.setName(campo);
				tipoIdentificacion.setBackground(Color.WHITE);
				tipoIdentificacion.setFont(fo);
				tipoIdentificacion.setPreferredSize(new Dimension(100, altoComboBco));
				// Items are added in the map's key iteration order, the same order the
				// three-argument constructor uses for tipoIdentificacionModel.
				Iterator<?> it = this.configuracionO2D.getListaTipoIdentificacion().keySet().iterator();
				String key = "";
				while (it.hasNext()) {
					key = (String) it.next();
					tipoIdentificacion.addItem(this.configuracionO2D.getListaTipoIdentificacion().get(key));
				}
				break;
			case "cedulaIdentidad":
				
				// Resource keys are built from the position, e.g. pos 3 reads "3.size" and
				// "3.minsize"; the stored "minsize,size" pair is what validarCampoTexto parses
				// later for this component name.
				this.sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
				this.parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));

				// A new field object is created on each call, so listeners from armarAcciones must
				// be attached after this call, not before.
				cedulaIdentidad = new AppJFormattedTextField();
				cedulaIdentidad.setName(campo);
				cedulaIdentidad.setBorder(bo);
				cedulaIdentidad.setFont(fo);
				cedulaIdentidad.setPreferredSize(new Dimension(110, altoJComponent));
				cedulaIdentidad.setOpaque(true);
				cedulaIdentidad.setBackground(Color.white);
				// Must follow the assignment above, since it installs the formatter factory on
				// cedulaIdentidad and rebuilds mascaraCedulaRIF.
				armarMascaraCedula();
				cedulaIdentidad.setInputVerifier(new FormattedTextFieldVerifier());
				// getCedulaIdentidad must not return null; a non-empty stored value is shown as
				// the field's starting text.
				if(datosOrigenDestino.getCedulaIdentidad().length()>0) {
					cedulaIdentidad.setText(datosOrigenDestino.getCedulaIdentidad());
				}
				break;
			case "montoCompra":
				montoCompra = new AppJFormattedTextField();
				montoCompra.setName(campo);
				montoCompra.setBorder(bo);
				montoCompra.setFont(fo);
				montoCompra.setPreferredSize(new Dimension(lenMontos, altoJComponent));
				montoCompra.setOpaque(true);
				montoCompra.setBackground(Color.white);
				// The field starts with the lenient provisional formatter; the focus listener in
				// armarAcciones swaps in the strict one from armarMascaraMonto when focus leaves.
				armarMascaraMontoProvisional();
				montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());

				break;
			case "montoCompraT":
				// Each call shrinks lenMontos by the amount text length, and the label takes the
				// name "montoCompra", the same name as the editable amount field.
				lenMontos -= datosOrigenDestino.getMontoTransaccionEdited().length();
				montoCompraT = new JLabel("",SwingConstants.LEFT);
				montoCompraT.setName("montoCompra");
				montoCompraT.setBackground(Color.WHITE);
				montoCompraT.setHorizontalAlignment(SwingConstants.LEFT);
				montoCompraT.setBorder(bo);
				montoCompraT.setFont(fo);
				montoCompraT.setPreferredSize(new Dimension(lenMontos, altoJComponent));
				montoCompraT.setOpaque(true);
				montoCompraT.setText(datosOrigenDestino.getMontoTransaccionEdited());

				break;
			case "montoServicios":
				montoServicios.setName("montoServicios");
				montoServicios.setBackground(Color.WHITE);
				montoServicios.setBorder(bo);
				montoServicios.setFont(fo);
				montoServicios.setPreferredSize(new Dimension(lenMontos, altoJComponent));
				montoServicios.setOpaque(true);
				montoServicios.setText(datosOrigenDestino.getMontoServiciosEdited());
				break;
			case "bancoO2D":
				bancoO2D.setName(campo);
				bancoO2D.setBackground(Color.WHITE);
				bancoO2D.setFont(fo);
				bancoO2D.setPreferredSize(new Dimension(lenBanco, altoComboBco));
				// Splits element 1 of the model on commas, so "A,B,C" gives three items; the combo
				// verifier later rejects any selected item containing "0000".
				String[] valor = this.bancoO2DModel[1].split(",");
				for(int i=0;i<valor.length;i++){
					bancoO2D.addItem(valor[i]);
				}
				bancoO2D.setInputVerifier(new FormattedComboFieldVerifier());
				break;
			case "numeroTelefono":
				// The area-code combo is built here with numeroTelefono and starts at its first
				// entry.
				codigoArea = new AppJComboBox(configuracionO2D.getListaAreaTelf());
				codigoArea.setName("codigoArea");
				codigoArea.setBackground(Color.WHITE);
				codigoArea.setFont(fo);
				codigoArea.setPreferredSize(new Dimension(80, altoComboBco));
				codigoArea.setSelectedIndex(0);
				codigoArea.setInputVerifier(new FormattedComboFieldVerifier());

				this.sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
				this.parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));
				// armarMascaraEnteros returns a mask of exactly sizeCampo digit positions that
				// refuses invalid keystrokes; it becomes the phone field's formatter.
				formatter = armarMascaraEnteros(this.sizeCampo);
				try {
					// Takes the first sizeCampo characters of 17 '#', e.g. size 11 gives 11
					// positions; sizeCampo above 17 throws StringIndexOutOfBoundsException, which
					// the ParseException handler does not catch. The mask goes to the virtual
					// keyboard.
					mascaraNumeroTelefono = new MaskFormatter("#################".substring(0,this.sizeCampo));
					mascaraNumeroTelefono.setOverwriteMode(true);
				} catch (ParseException p) {
				}
				numeroTelefono = new AppJFormattedTextField(formatter);
				numeroTelefono.setName(campo);
				numeroTelefono.setBackground(Color.WHITE);
				numeroTelefono.setBorder(bo);
				numeroTelefono.setFont(fo);
				numeroTelefono.setPreferredSize(new Dimension(100, altoJComponent));
				numeroTelefono.setOpaque(true);
				numeroTelefono.setInputVerifier(new FormattedTextFieldVerifier());
				break;
			case "codigoOperacion":
				this.sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
				this.parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));
				formatter = armarMascaraEnteros(this.sizeCampo);
				try {
					mascaraCodigoOperacion = new MaskFormatter("#################".substring(0,this.sizeCampo));
					mascaraCodigoOperacion.setOverwriteMode(true);
				} catch (ParseException p) {
				}
				// This field is built without a formatter or verifier; armarMascaraOTP can install
				// a formatter factory later, and the keyboard mask comes from
				// mascaraCodigoOperacion.
				codigoOperacion = new AppJFormattedTextField();
				codigoOperacion.setName(campo);
				codigoOperacion.setBackground(Color.WHITE);
				codigoOperacion.setBorder(bo);
				codigoOperacion.setFont(fo);
				codigoOperacion.setPreferredSize(new Dimension(lenCodigoOperacion, altoJComponent));
				codigoOperacion.setOpaque(true);
				break;
			case "referencia":
				this.sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
				this.parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));
				formatter = armarMascaraEnteros(this.sizeCampo);
				try {
					mascaraReferencia = new MaskFormatter("#################".substring(0,this.sizeCampo));
					mascaraReferencia.setOverwriteMode(true);
				} catch (ParseException p) {
				}
				referencia = new AppJFormattedTextField();
				referencia.setName(campo);
				referencia.setBackground(Color.WHITE);
				referencia.setBorder(bo);
				referencia.setFont(fo);
				referencia.setPreferredSize(new Dimension(lenCodigoOperacion, altoJComponent));
				referencia.setOpaque(true);
				break;
			case "bancoTelf":
				bancoTelf.setName("bancoTelf");
				bancoTelf.setBackground(Color.WHITE);
				bancoTelf.setFont(fo);
				// Visible rows equal the model's size at this moment, and selecting index 0 has no
				// effect when the model is empty.
				bancoTelf.setVisibleRowCount(bancoTelfModel.size());
				bancoTelf.setFixedCellWidth(lenBancoTlf);
				bancoTelf.setFixedCellHeight(altoTipoLista);
				bancoTelf.setBorder(new LineBorder(Color.DARK_GRAY));
				bancoTelf.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				bancoTelf.setModel(bancoTelfModel);
				bancoTelf.setSelectedIndex(0);
				break;
			case "tipoMoneda":
				tipoMoneda = new JLabel("",SwingConstants.LEFT);
				tipoMoneda.setName("tipoMoneda");
				tipoMoneda.setBackground(Color.WHITE);
				tipoMoneda.setHorizontalAlignment(SwingConstants.LEFT);
				tipoMoneda.setBorder(bo);
				tipoMoneda.setFont(fo);
				tipoMoneda.setPreferredSize(new Dimension(lenMontos, altoJComponent));
				tipoMoneda.setOpaque(true);
				// getTipoMoneda must be non-null; it is shown upper-cased in a read-only label
				// while the combo beside it is filled from tipoMonedaO2DModel, both named
				// "tipoMoneda".
				tipoMoneda.setText(datosOrigenDestino.getTipoMoneda().toUpperCase());

				comboTipoMoneda.setName("tipoMoneda");
				comboTipoMoneda.setBackground(Color.WHITE);
				comboTipoMoneda.setFont(fo);
				comboTipoMoneda.setPreferredSize(new Dimension(lenBanco, altoComboBco));
				for(int i=0;i<this.tipoMonedaO2DModel.length;i++){
					comboTipoMoneda.addItem(this.tipoMonedaO2DModel[i]);
				}

				break;
			case "cuentaOrigen":
				this.sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
				this.parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));
				formatter = armarMascaraEnteros(this.sizeCampo);
				try {
					// Same slicing as for the phone mask but from 20 '#', so sizeCampo must not
					// exceed 20 for this field.
					mascaraCuentaOrigen = new MaskFormatter("####################".substring(0,this.sizeCampo));
					mascaraCuentaOrigen.setOverwriteMode(true);
				} catch (ParseException p) {
				}
				cuentaOrigen = new AppJFormattedTextField(formatter);
				cuentaOrigen.setName(campo);
				cuentaOrigen.setBackground(Color.WHITE);
				cuentaOrigen.setBorder(bo);
				cuentaOrigen.setFont(fo);
				cuentaOrigen.setPreferredSize(new Dimension(200, altoJComponent));
				cuentaOrigen.setOpaque(true);
				cuentaOrigen.setInputVerifier(new FormattedTextFieldVerifier());
				break;
			case "cuentaDestino":
				ctaTrans.setName("cuentaDestino");
				ctaTrans.setBackground(Color.WHITE);
				ctaTrans.setFont(fo);
				// Destination-account list: same setup as bancoTelf but backed by ctaTransModel,
				// which must be filled first.
				ctaTrans.setVisibleRowCount(ctaTransModel.size());
				ctaTrans.setFixedCellWidth(lenBancoTlf);
				ctaTrans.setFixedCellHeight(altoTipoLista);
				ctaTrans.setBorder(new LineBorder(Color.DARK_GRAY));
				ctaTrans.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				ctaTrans.setModel(ctaTransModel);
				ctaTrans.setSelectedIndex(0);
				break;
			default:
				break;
		}
	}

	/**
	 * Arma listener de los campos de entrada de la forma
	 *
	 */
	protected void armarAcciones(String campo) {
		// Attaches listeners for one field; the components must already exist, so call armarCampos
		// (or armarCampos("numeroTelefono") for "codigoArea") first. Unknown names add nothing.
		switch (campo) {
			case "tipoIdentificacion":
				tipoIdentificacion.addItemListener(new java.awt.event.ItemListener() {
					@Override
					public void itemStateChanged(java.awt.event.ItemEvent e) {
						TimerInactividadOrigenDestino.init();
					}
				});
				tipoIdentificacion.addKeyListener(new java.awt.event.KeyAdapter() {
					@Override
					public void keyPressed(java.awt.event.KeyEvent e) {
						// The icon is swapped only when imagenes is non-empty; a missing key still
						// sets a null icon.
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
						}
						TimerInactividadOrigenDestino.init();
					}
				});
				tipoIdentificacion.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
						}
						TimerInactividadOrigenDestino.init();
					}
				});

				break;
			case "cedulaIdentidad":

				// Overrides only keyTyped of a ProcesoTeclado: once the text already has 9 or more
				// characters every key is consumed, and otherwise anything but a digit or
				// backspace is discarded.
				cedulaIdentidad.addKeyListener(new ProcesoTeclado(cedulaIdentidad){

					@Override
					public void keyTyped(KeyEvent e) {
						char caracter = e.getKeyChar();

						if(cedulaIdentidad.getText().length()>8){
							e.consume();
						} else if( (( caracter < '0') || (caracter > '9')) && (caracter != KeyEvent.VK_BACK_SPACE)) {
							e.consume();  // descarta el caracter
						}
					}
				});
				cedulaIdentidad.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(cedulaIdentidad.getName()));
						}
					}
				});
				cedulaIdentidad.addMouseListener(new java.awt.event.MouseListener() {
					@Override
					public void mouseClicked(java.awt.event.MouseEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(cedulaIdentidad.getName()));
						}
						if (ConfiguracionVU.isTecladoVirtual()) {
							TimerInactividadOrigenDestino.cancel();
							// Virtual keyboard flow shared by the text fields: stop the timer,
							// open the keyboard with the field's label, the field and its mask,
							// then either cancel the whole dialog if the inactivity flag is set,
							// or restart the timer and clear the notification and error text.
							tvTeclado = TecladoVirtual.getInstance(parent, configuracion, eCedulaIdentidad.getText(),3,cedulaIdentidad, mascaraCedulaRIF);
							if (TimerInactividadOrigenDestino.isIndTimeInactividad()) {
								TimerInactividadOrigenDestino.cancelTV();
								windowAction(CMD_CANCEL);
							} else {
								TimerInactividadOrigenDestino.init();
								TimerInactividadOrigenDestino.cancelTV();
								mensajesPanel.deleteNotificacion();
								mensajeError = "";
							}

						}
					}
					@Override
					public void mousePressed(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseReleased(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseEntered(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseExited(java.awt.event.MouseEvent e) {}
				});
				cedulaIdentidad.addFocusListener(new java.awt.event.FocusListener() {
					@Override
					public void focusGained(java.awt.event.FocusEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(cedulaIdentidad.getName()));
						}
						// Text is saved and restored because installing a new formatter factory
						// reformats the field; the provisional formatter accepts partial input
						// while the field has focus.
						String texto = cedulaIdentidad.getText();
						armarMascaraCedulaProvisional();
						cedulaIdentidad.setText(texto);
					}
					@Override
					public void focusLost(java.awt.event.FocusEvent e) {
						// On leaving, non-empty text is re-applied under the strict formatter; if
						// that leaves the field empty, "1" is written so the field is not blank.
						if (cedulaIdentidad.getText().length() != 0) {
							String texto = cedulaIdentidad.getText();
							armarMascaraCedula();
							cedulaIdentidad.setText(texto);
							if (cedulaIdentidad.getText().length() == 0) {
								cedulaIdentidad.setText("1");
							}
						}
						// An empty field also gets the strict formatter, so after focus leaves the
						// field always has the strict one.
						if (cedulaIdentidad.getText().length() == 0) {
							armarMascaraCedula();
						}
					}
				});
				// A second, unmodified ProcesoTeclado is registered, so its own keyTyped runs as
				// well as the override above.
				cedulaIdentidad.addKeyListener(new ProcesoTeclado(cedulaIdentidad));
				break;
			case "montoCompra":
				// Installs a fresh verifier, replacing the one armarCampos set.
				montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
				montoCompra.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(montoCompra.getName()));
						}
					}
				});
				montoCompra.addMouseListener(new java.awt.event.MouseListener() {
					@Override
					public void mouseClicked(java.awt.event.MouseEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(montoCompra.getName()));
						}
						if (ConfiguracionVU.isTecladoVirtual()) {
							TimerInactividadOrigenDestino.cancel();
							tvMoneda = TecladoMoneda.getInstance(parent,configuracion,eMontoCompra.getText(),montoCompra);
							if (TimerInactividadOrigenDestino.isIndTimeInactividad()) {
								TimerInactividadOrigenDestino.cancelTV();
								windowAction(CMD_CANCEL);
							} else {
								TimerInactividadOrigenDestino.init();
								TimerInactividadOrigenDestino.cancelTV();
								mensajesPanel.deleteNotificacion();
								mensajeError = "";
							}
						}
					}
					@Override
					public void mousePressed(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseReleased(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseEntered(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseExited(java.awt.event.MouseEvent e) {}
				});
				montoCompra.addFocusListener(new java.awt.event.FocusListener() {
					@Override
					public void focusGained(java.awt.event.FocusEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(montoCompra.getName()));
						}
						String texto = montoCompra.getText();
						armarMascaraMontoProvisional();
						montoCompra.setText(texto);
					}
					@Override
					public void focusLost(java.awt.event.FocusEvent e) {
						// Mirrors the ID field: text is kept while switching to the strict amount
						// formatter (minimum 0.01), falling back to "1" if it comes out empty.
						if (montoCompra.getText().length() != 0) {
							String texto = montoCompra.getText();
							armarMascaraMonto();
							montoCompra.setText(texto);
							if (montoCompra.getText().length() == 0) {
								montoCompra.setText("1");
							}
						}
						if (montoCompra.getText().length() == 0) {
							armarMascaraMonto();
						}
					}
				});
				montoCompra.addKeyListener(new java.awt.event.KeyAdapter() {
					@Override
					public void keyTyped(java.awt.event.KeyEvent e) {
						char caracter = e.getKeyChar();

						// Only digits and the comma are let through; unlike the ID field,
						// backspace is not whitelisted here.
						if( (( caracter < '0') || (caracter > '9')) && (caracter != ',')) {
							e.consume();	// descarta el caracter
						}

				// A new ProcesoTecladoMonto is created for every typed character and handed the
				// typed event through keyPressed.
				ProcesoTecladoMonto proceso = new ProcesoTecladoMonto(montoCompra);
				proceso.keyPressed(e);
					}
				});
				break;
			case "bancoO2D":
				// Bank combo: any selection change, focus gain, key or action updates the help
				// icon and calls the timer's init.
				bancoO2D.addItemListener(new java.awt.event.ItemListener() {
					@Override
					public void itemStateChanged(java.awt.event.ItemEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(bancoO2D.getName()));
						}
						TimerInactividadOrigenDestino.init();
					}
				});
				bancoO2D.addFocusListener(new java.awt.event.FocusListener() {
					@Override
					public void focusGained(java.awt.event.FocusEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(bancoO2D.getName()));
						}
						TimerInactividadOrigenDestino.init();
					}
					@Override
					public void focusLost(java.awt.event.FocusEvent e) {
					}
				});
				bancoO2D.addKeyListener(new java.awt.event.KeyAdapter() {
					@Override
					public void keyPressed(java.awt.event.KeyEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(bancoO2D.getName()));
						}
						TimerInactividadOrigenDestino.init();
					}
				});
				bancoO2D.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(bancoO2D.getName()));
						}
						TimerInactividadOrigenDestino.init();
					}
				});
				break;
			// Uses the combo created by armarCampos("numeroTelefono"); calling this case earlier
			// finds codigoArea null.
			case "codigoArea":
				codigoArea.addItemListener(new java.awt.event.ItemListener() {
					@Override
					public void itemStateChanged(java.awt.event.ItemEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
						}
						TimerInactividadOrigenDestino.init();
					}
				});
				codigoArea.addFocusListener(new java.awt.event.FocusListener() {
					@Override
					public void focusGained(java.awt.event.FocusEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
						}
						TimerInactividadOrigenDestino.init();
					}
					@Override
					public void focusLost(java.awt.event.FocusEvent e) {

					}
				});
				codigoArea.addKeyListener(new java.awt.event.KeyAdapter() {
					@Override
					public void keyPressed(java.awt.event.KeyEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
						}
						TimerInactividadOrigenDestino.init();
					}
			});
			codigoArea.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (imagenes.size()>0) {
						ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
					}
					TimerInactividadOrigenDestino.init();
				}
			});
				break;
			case "numeroTelefono":
				// ProcesoTeclado is attached here and again at the end of this case, so two
				// instances handle each key.
				numeroTelefono.addKeyListener(new ProcesoTeclado(numeroTelefono));
				numeroTelefono.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(numeroTelefono.getName()));
						}
					}
				});
				numeroTelefono.addMouseListener(new java.awt.event.MouseListener() {
					@Override
					public void mouseClicked(java.awt.event.MouseEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(numeroTelefono.getName()));
						}
						if (ConfiguracionVU.isTecladoVirtual()) {
							TimerInactividadOrigenDestino.cancel();
							tvTeclado = TecladoVirtual.getInstance(parent, configuracion, eNumeroTelefono.getText(),3,numeroTelefono, mascaraNumeroTelefono);
							if (TimerInactividadOrigenDestino.isIndTimeInactividad()) {
								TimerInactividadOrigenDestino.cancelTV();
								windowAction(CMD_CANCEL);
							} else {
								TimerInactividadOrigenDestino.init();
								TimerInactividadOrigenDestino.cancelTV();
								mensajesPanel.deleteNotificacion();
								mensajeError = "";
							}
						}
					}
					@Override
					public void mousePressed(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseReleased(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseEntered(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseExited(java.awt.event.MouseEvent e) {}
				});
				numeroTelefono.addFocusListener(new java.awt.event.FocusListener() {
					@Override
					public void focusGained(java.awt.event.FocusEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(numeroTelefono.getName()));
						}
					}
					@Override
					public void focusLost(java.awt.event.FocusEvent e) {
					}
				});
				numeroTelefono.addKeyListener(new ProcesoTeclado(numeroTelefono));

				break;
			case "codigoOperacion":
				log.info("");
				codigoOperacion.addKeyListener(new ProcesoTeclado(codigoOperacion){
					@Override
					public void keyTyped(KeyEvent e) {
						char caracter = e.getKeyChar();

						// Consumes keys once the trimmed text exceeds 15 characters and any
						// non-digit other than backspace, so typing stops at 16 digits.
						if(codigoOperacion.getText().trim().length()> 15 ){
							e.consume();
						} else if( (( caracter < '0') || (caracter > '9')) && (caracter != KeyEvent.VK_BACK_SPACE)) {
							e.consume();	// descarta el caracter
						}
				    }
				});
				codigoOperacion.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
						}
					}
				});
				codigoOperacion.addMouseListener(new java.awt.event.MouseListener() {
					@Override
					public void mouseClicked(java.awt.event.MouseEvent e) {
						log.info("");
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
						}
						if (ConfiguracionVU.isTecladoVirtual()) {
							TimerInactividadOrigenDestino.cancel();
							tvTeclado = TecladoVirtual.getInstance(parent, configuracion, eCodigoOperacion.getText(),3,codigoOperacion, mascaraCodigoOperacion);
							if (TimerInactividadOrigenDestino.isIndTimeInactividad()) {
								TimerInactividadOrigenDestino.cancelTV();
								windowAction(CMD_CANCEL);
							} else {
								TimerInactividadOrigenDestino.init();
								TimerInactividadOrigenDestino.cancelTV();
								mensajesPanel.deleteNotificacion();
								mensajeError = "";
							}
							// limpia el campo si el teclado dejo caracteres no numericos
							for(int x = 0;x< codigoOperacion.getText().trim().length();x++){
								char caracter = codigoOperacion.getText().trim().charAt(x);
								if( ( caracter < '0') || (caracter > '9')) {
									codigoOperacion.setText("");
									break;
								}
							}
						}

					}
					@Override
					public void mousePressed(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseReleased(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseEntered(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseExited(java.awt.event.MouseEvent e) {}
				});
				codigoOperacion.addFocusListener(new java.awt.event.FocusListener() {
					@Override
					public void focusGained(java.awt.event.FocusEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
						}
					}
					@Override
					public void focusLost(java.awt.event.FocusEvent e) {
					}
				});
				codigoOperacion.addKeyListener(new ProcesoTeclado(codigoOperacion));

				break;
			case "referencia":
				log.info("");
				// Reference field: same pattern as codigoOperacion, but the keyboard receives
				// eReferencia's label and mascaraReferencia.
				referencia.addKeyListener(new ProcesoTeclado(referencia));
				referencia.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
						}
					}
				});
				referencia.addMouseListener(new java.awt.event.MouseListener() {
					@Override
					public void mouseClicked(java.awt.event.MouseEvent e) {
						log.info("");
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
						}
						if (ConfiguracionVU.isTecladoVirtual()) {
							TimerInactividadOrigenDestino.cancel();
							tvTeclado = TecladoVirtual.getInstance(parent, configuracion, eReferencia.getText(),3,referencia, mascaraReferencia);
							if (TimerInactividadOrigenDestino.isIndTimeInactividad()) {
								TimerInactividadOrigenDestino.cancelTV();
								windowAction(CMD_CANCEL);
							} else {
								TimerInactividadOrigenDestino.init();
								TimerInactividadOrigenDestino.cancelTV();
								mensajesPanel.deleteNotificacion();
								mensajeError = "";
							}
						}

					}
					@Override
					public void mousePressed(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseReleased(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseEntered(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseExited(java.awt.event.MouseEvent e) {}
				});
				referencia.addFocusListener(new java.awt.event.FocusListener() {
					@Override
					public void focusGained(java.awt.event.FocusEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
						}
					}
					@Override
					public void focusLost(java.awt.event.FocusEvent e) {
					}
				});
				referencia.addKeyListener(new ProcesoTeclado(referencia));

				break;
			case "bancoTelf":
				bancoTelf.addFocusListener(new java.awt.event.FocusListener() {
					@Override
					public void focusGained(java.awt.event.FocusEvent e) {
						// No emptiness check on imagenes here; focus also resets the selection to
						// the first bank each time.
						ayudaPanel.setIcon(imagenes.get(bancoTelf.getName()));
						bancoTelf.setSelectedIndex(0);
						TimerInactividadOrigenDestino.init();
					}
					@Override
					public void focusLost(java.awt.event.FocusEvent e) {}
				});
				bancoTelf.addKeyListener(new java.awt.event.KeyAdapter() {
					@Override
					public void keyPressed(java.awt.event.KeyEvent e) {
						TimerInactividadOrigenDestino.init();
					}
				});
				break;
			case "cuentaOrigen":
				cuentaOrigen.addKeyListener(new ProcesoTeclado(cuentaOrigen));
				cuentaOrigen.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(cuentaOrigen.getName()));
						}
					}
				});
				cuentaOrigen.addMouseListener(new java.awt.event.MouseListener() {
					@Override
					public void mouseClicked(java.awt.event.MouseEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(cuentaOrigen.getName()));
						}
						if (ConfiguracionVU.isTecladoVirtual()) {
							TimerInactividadOrigenDestino.cancel();
							tvTeclado = TecladoVirtual.getInstance(parent, configuracion, eCuentaOrigen.getText(),3,cuentaOrigen, mascaraCuentaOrigen);
							if (TimerInactividadOrigenDestino.isIndTimeInactividad()) {
								TimerInactividadOrigenDestino.cancelTV();
								windowAction(CMD_CANCEL);
							} else {
								TimerInactividadOrigenDestino.init();
								TimerInactividadOrigenDestino.cancelTV();
								mensajesPanel.deleteNotificacion();
								mensajeError = "";
							}
						}

					}
					@Override
					public void mousePressed(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseReleased(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseEntered(java.awt.event.MouseEvent e) {}
					@Override
					public void mouseExited(java.awt.event.MouseEvent e) {}
				});
				cuentaOrigen.addFocusListener(new java.awt.event.FocusListener() {
					@Override
					public void focusGained(java.awt.event.FocusEvent e) {
						if (imagenes.size()>0) {
							ayudaPanel.setIcon(imagenes.get(cuentaOrigen.getName()));
						}
						// Moves the caret to the end so typing continues after existing digits.
						cuentaOrigen.setCaretPosition(cuentaOrigen.getText().length());
					}
					@Override
					public void focusLost(java.awt.event.FocusEvent e) {
					}
				});
				cuentaOrigen.addKeyListener(new ProcesoTeclado(cuentaOrigen));

				break;
			case "cuentaDestino":
				ctaTrans.addFocusListener(new java.awt.event.FocusListener() {
					@Override
					public void focusGained(java.awt.event.FocusEvent e) {
						// Same as bancoTelf: focus reselects the first account and calls the
						// timer's init.
						ayudaPanel.setIcon(imagenes.get(ctaTrans.getName()));
						ctaTrans.setSelectedIndex(0);
						TimerInactividadOrigenDestino.init();
					}
					@Override
					public void focusLost(java.awt.event.FocusEvent e) {}
				});
				ctaTrans.addKeyListener(new java.awt.event.KeyAdapter() {
					@Override
					public void keyPressed(java.awt.event.KeyEvent e) {
						TimerInactividadOrigenDestino.init();
					}
				});
				break;
		default:
			break;
		}
	}

	/**
	 * Arma terminal virtual de la forma
	 *
	 */
	protected void armarTVerminal() {
		String empresaVTId = "";
		try {
			// Looks up the description at the same index as the matching terminal code, e.g. codes
			// "T1,T2", descriptions "Caja 1,Caja 2" and vtId "T2" give "Caja 2"; any exception,
			// such as a shorter description list, leaves the text empty.
			String[] terminales = this.sistConfiguracion.getTermCod().split(",");
			String[] descripcion = this.sistConfiguracion.getDescripcion().split(",");
			for(int i=0;i<terminales.length;i++){
				if(terminales[i].equals(this.datosOrigenDestino.getVtId())){ // misma terminal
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
			// A missing or non-numeric "window.vtId" keeps posVTerminal at its previous value.
			this.posVTerminal = Integer.parseInt(resources.getString("window.vtId"));
		} catch (Exception e) {
		}
		eVTerminal.setText(resources.getString(this.posVTerminal + ".label"));
		eVTerminal.setPreferredSize(new Dimension(lenEtiqVTId, altoVTId));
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
		// The description is shown with a leading space; no match shows a single space.
		vtIdSeleccionado.setText(" "+empresaVTId);
	}

	/**
	 * Arma tipo de moneda para P2C
	 *
	 */
	protected void armarTipoMonedaP2C(int pos) {
		// Currency row for P2C: sets label text from "<pos>.label", then builds the read-only
		// label and the combo with its own listeners. Each call appends the model's items and adds
		// listeners again, so repeat calls duplicate them.
		bo   	  = modeloLabel.getBorder();
		fo  	  = modeloLabel.getFont();
		if (ConfiguracionVU.isModoAmpliado()) {
			fo  	  = ThemeMetal.labelFont;
		}

		eTipoMoneda.setFont(fo);
		eTipoMoneda.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
		eTipoMoneda.setText(resources.getString(pos + ".label"));

		{
			tipoMoneda = new JLabel("",SwingConstants.LEFT);
			tipoMoneda.setName("tipoMoneda");
			tipoMoneda.setBackground(Color.WHITE);
			tipoMoneda.setHorizontalAlignment(SwingConstants.LEFT);
			tipoMoneda.setBorder(bo);
			tipoMoneda.setFont(fo);
			tipoMoneda.setPreferredSize(new Dimension(lenMontos, altoJComponent));
			tipoMoneda.setOpaque(true);
			tipoMoneda.setText(datosOrigenDestino.getTipoMoneda().toUpperCase());

			comboTipoMoneda.setName("tipoMoneda");
			comboTipoMoneda.setBackground(Color.WHITE);
			comboTipoMoneda.setFont(fo);
			comboTipoMoneda.setPreferredSize(new Dimension(lenMoneda, altoComboMoneda));

			for(int i=0;i<this.tipoMonedaP2CModel.length;i++){
				comboTipoMoneda.addItem(this.tipoMonedaP2CModel[i]);
			}
			comboTipoMoneda.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					TimerInactividadOrigenDestino.init();
				}
			});
			comboTipoMoneda.addKeyListener(new java.awt.event.KeyAdapter() {
				@Override
				public void keyPressed(java.awt.event.KeyEvent e) {
					if (imagenes.size()>0) {
						ayudaPanel.setIcon(imagenes.get(comboTipoMoneda.getName()));
					}
					TimerInactividadOrigenDestino.init();
				}
			});
			comboTipoMoneda.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (imagenes.size()>0) {
						ayudaPanel.setIcon(imagenes.get(comboTipoMoneda.getName()));
					}
					TimerInactividadOrigenDestino.init();
				}
			});

		}
	}

	/**
	 * Arma tipo de moneda para Zelle
	 *
	 */
	protected void armarTipoMonedaZelle(int pos) {
		// Same as armarTipoMonedaP2C but fills the combo from tipoMonedaZelleModel.
		bo   	  = modeloLabel.getBorder();
		fo  	  = modeloLabel.getFont();
		if (ConfiguracionVU.isModoAmpliado()) {
			fo  	  = ThemeMetal.labelFont;
		}

		eTipoMoneda.setFont(fo);
		eTipoMoneda.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
		eTipoMoneda.setText(resources.getString(pos + ".label"));

		{
			tipoMoneda = new JLabel("",SwingConstants.LEFT);
			tipoMoneda.setName("tipoMoneda");
			tipoMoneda.setBackground(Color.WHITE);
			tipoMoneda.setHorizontalAlignment(SwingConstants.LEFT);
			tipoMoneda.setBorder(bo);
			tipoMoneda.setFont(fo);
			tipoMoneda.setPreferredSize(new Dimension(lenMontos, altoJComponent));
			tipoMoneda.setOpaque(true);
			tipoMoneda.setText(datosOrigenDestino.getTipoMoneda().toUpperCase());

			comboTipoMoneda.setName("tipoMoneda");
			comboTipoMoneda.setBackground(Color.WHITE);
			comboTipoMoneda.setFont(fo);
			comboTipoMoneda.setPreferredSize(new Dimension(lenMoneda, altoComboMoneda));

			for(int i=0;i<this.tipoMonedaZelleModel.length;i++){
				comboTipoMoneda.addItem(this.tipoMonedaZelleModel[i]);
			}
			comboTipoMoneda.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					TimerInactividadOrigenDestino.init();
				}
			});
			comboTipoMoneda.addKeyListener(new java.awt.event.KeyAdapter() {
				@Override
				public void keyPressed(java.awt.event.KeyEvent e) {
					if (imagenes.size()>0) {
						ayudaPanel.setIcon(imagenes.get(comboTipoMoneda.getName()));
					}
					TimerInactividadOrigenDestino.init();
				}
			});
			comboTipoMoneda.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (imagenes.size()>0) {
						ayudaPanel.setIcon(imagenes.get(comboTipoMoneda.getName()));
					}
					TimerInactividadOrigenDestino.init();
				}
			});

		}
	}

	/**
	 * Arma terminal virtual a seleccionar de la forma
	 *
	 */
	protected void armarTVerminalASeleccionar() {
		// Label setup matches armarTVerminal; the combo below lists every configured terminal
		// instead of only the current one.
		try {
			this.posVTerminal = Integer.parseInt(resources.getString("window.vtId"));
		} catch (Exception e) {
		}
		fo = modeloLabel.getFont();
		if (ConfiguracionVU.isModoAmpliado()) {
			fo = ThemeMetal.labelFont;
		}
		eVTerminal.setText(resources.getString(this.posVTerminal + ".label"));
		eVTerminal.setPreferredSize(new Dimension(lenEtiqVTId, altoVTId));
		eVTerminal.setFont(fo);
		String[] terminales = null;
		String[] descripcion = null;
		try {
			// sistConfiguracion must supply both lists: if either split fails, terminales stays
			// null and the loop below throws.
			terminales = this.sistConfiguracion.getTermCod().split(",");
			descripcion = this.sistConfiguracion.getDescripcion().split(",");
		} catch (Exception e) {
		}
		fo = modeloLabel.getFont();
		if (ConfiguracionVU.isModoAmpliado()) {
			fo = ThemeMetal.userFont;
		}
		// A new combo replaces the field on each call, so references to the old combo no longer
		// match.
		vtIdASeleccionar = new AppJComboBox();
		vtIdASeleccionar.setName("vtIdASeleccionar");
		vtIdASeleccionar.setBackground(Color.WHITE);
		vtIdASeleccionar.setFont(fo);
		vtIdASeleccionar.setPreferredSize(new Dimension(lenComboVTId, altoComboBco));
		vtIdASeleccionar.setOpaque(true);
		InfoCombo info = null;
		int j = 0;
		for(int i = 0;i< terminales.length;i++){
			// Each item shows the description and carries the terminal code as its value, which
			// FormattedComboFieldVerifier reads through getValor; descripcion needs at least as
			// many entries as terminales.
			info = new InfoCombo(" " + descripcion[i],terminales[i]);
			vtIdASeleccionar.addItem(info);
		}
		vtIdASeleccionar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (imagenes.size()>0) {
					ayudaPanel.setIcon(imagenes.get("vtIdASeleccionar"));
				}
			}
		});
		vtIdASeleccionar.addMouseListener(new java.awt.event.MouseListener() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				if (imagenes.size()>0) {
					ayudaPanel.setIcon(imagenes.get("vtIdASeleccionar"));
				}
			}
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {}
			@Override
			public void mouseReleased(java.awt.event.MouseEvent e) {}
			@Override
			public void mouseEntered(java.awt.event.MouseEvent e) {}
			@Override
			public void mouseExited(java.awt.event.MouseEvent e) {}
		});
		vtIdASeleccionar.addFocusListener(new java.awt.event.FocusListener() {
			@Override
			public void focusGained(java.awt.event.FocusEvent e) {
				if (imagenes.size()>0) {
					ayudaPanel.setIcon(imagenes.get("vtIdASeleccionar"));
				}
			}
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
			}
		});
	}
	/**
	 * Crea una mascara de digitos enteros.
	 *
	 * @param digitos cantidad de digitos de la mascara
	 * @return la mascara creada, o null si no pudo crearse
	 */
	protected MaskFormatter armarMascaraEnteros(int digitos) {
		// Builds one '#' per digit, e.g. 4 gives "####"; with allowsInvalid false, keystrokes that
		// don't fit a digit position are rejected. If the mask cannot be built the method returns
		// null.
		StringBuffer s = new StringBuffer(digitos);
		for (int i = 0; i < digitos; i++) {
			s.append('#');
		}

		MaskFormatter formatter = null;

		try {
			formatter = new MaskFormatter(s.toString());
			formatter.setAllowsInvalid(false);
		} catch (java.lang.Exception exc) {
		}
		JFormattedTextField.AbstractFormatter formatoCampo = formatter;
		return formatter;
	}

	/**
	 * Establece mascara para el campo decimal cedula
	 */
	protected void armarMascaraCedula() {
		// Strict ID format: a 13-digit DecimalFormat pattern bounded from 0 to the maximum,
		// refusing invalid edits in both display and focused states, plus a 13-position mask for
		// the virtual keyboard.
		String txtMascara = "#############";
		Double maximoPermitido = Conversion
		.formatMontoDouble("999999999999999");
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
		DefaultFormatterFactory currFactoryCI = new DefaultFormatterFactory(
				dnFormatCI, enFormatCI);
		cedulaIdentidad.setFormatterFactory(currFactoryCI);
		try {
			mascaraCedulaRIF = new MaskFormatter(txtMascara);
			mascaraCedulaRIF.setOverwriteMode(true);
		} catch (java.text.ParseException exc) {
		}
	}

	/**
	 * Establece mascara provisional para el campo decimal cedula
	 */
	protected void armarMascaraCedulaProvisional() {
		// Lenient counterpart used while the ID field has focus: allowsInvalid true lets partial
		// text stay, and the keyboard mask narrows to 9 positions.
		String txtMascara = "#########";
		Double maximoPermitido = Conversion
		.formatMontoDouble("99999999999");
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
		DefaultFormatterFactory currFactoryCI = new DefaultFormatterFactory(
				dnFormatCI, enFormatCI);
		cedulaIdentidad.setFormatterFactory(currFactoryCI);
		try {
			mascaraCedulaRIF = new MaskFormatter(txtMascara);
			mascaraCedulaRIF.setOverwriteMode(true);
		} catch (java.text.ParseException exc) {
		}
	}

	/**
	 * Establece mascara para el campo decimal codigoOperacion
	 */
	protected void armarMascaraOTP() {
		// Installs a lenient 18-digit formatter on codigoOperacion and replaces
		// mascaraCodigoOperacion with an 18-position mask.
		String txtMascara = "##################";
		Double maximoPermitido = Conversion.formatMontoDouble("9999999999999999999");
		Locale loc = new Locale("de", "FB");
		NumberFormat formato = NumberFormat.getNumberInstance(loc);
		DecimalFormat formatoOTP = (DecimalFormat) formato;
		formatoOTP.applyPattern(txtMascara);
		NumberFormatter enFormatOTP = new NumberFormatter(formatoOTP);
		enFormatOTP.setAllowsInvalid(true);
		enFormatOTP.setMinimum(new Double(0.00));
		enFormatOTP.setMaximum(maximoPermitido);
		enFormatOTP.setOverwriteMode(true);
		enFormatOTP.setCommitsOnValidEdit(true);
		NumberFormatter dnFormatOTP = new NumberFormatter(formatoOTP);
		dnFormatOTP.setMinimum(new Double(0.00));
		dnFormatOTP.setMaximum(maximoPermitido);
		dnFormatOTP.setAllowsInvalid(true);
		DefaultFormatterFactory currFactoryOTP = new DefaultFormatterFactory(dnFormatOTP, enFormatOTP);
		codigoOperacion.setFormatterFactory(currFactoryOTP);
		try {
			mascaraCodigoOperacion = new MaskFormatter(txtMascara);
			mascaraCodigoOperacion.setOverwriteMode(true);
		} catch (java.text.ParseException exc) {
		}
	}

	/**
	 * Establece mascara para los campos decimales (montos)
	 */
	protected void armarMascaraMonto() {
		// Clones the configured amount format so applying it here cannot change the shared
		// instance; the minimum of 0.01 means zero fails to parse, and the formatters are kept in
		// the dnFormat, enFormat and currFactory fields.
		DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		enFormat = new NumberFormatter(formatoMonto);
		enFormat.setAllowsInvalid(false);
		enFormat.setMinimum(new Double(0.01));
		enFormat.setMaximum(mtoMaximoPermitido);
		enFormat.setOverwriteMode(true);
		enFormat.setCommitsOnValidEdit(true);
		formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		dnFormat = new NumberFormatter(formatoMonto);
		dnFormat.setMinimum(new Double(0.01));
		dnFormat.setMaximum(mtoMaximoPermitido);
		dnFormat.setAllowsInvalid(false);
		currFactory = new DefaultFormatterFactory(dnFormat,enFormat);
		montoCompra.setFormatterFactory(currFactory);
	}
	/**
	 * Establece mascara provisional para los campos decimales (montos)
	 */
	protected void armarMascaraMontoProvisional() {
		// Lenient amount formatter used while editing: a 13-digit integer pattern with minimum 0
		// and allowsInvalid true, replaced by armarMascaraMonto when focus leaves.
		String txtMascara = "#############";
		Double maximoPermitido = Conversion.formatMontoDouble("999999999999999");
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
		montoCompra.setFormatterFactory(currFactoryCI);
	}


	/**
	 * Verificador de campos de entrada Formateados
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {

			// mensajeError starts as a single space so a stale message is not reused;
			// validarCampoTexto overwrites it on failure.
			mensajesPanel.deleteNotificacion();
			mensajeError = " ";

			boolean retorno = true;

			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
				String text = ftf.getText();
				text = text.trim();

				retorno = validarCampoTexto(ftf, text);

			if (!retorno) {
			// On failure, and only when the virtual keyboard is enabled and
			// KeyboardEventHandler.isOnTime agrees, the keyboard opens for the field; names other
			// than the three listed fall to the codigoOperacion label and mask.
			if ((ConfiguracionVU.isTecladoVirtual())
					&& (KeyboardEventHandler.isOnTime(configuracion))) {
				TimerInactividadOrigenDestino.cancel();
				String etiq = "";
				MaskFormatter mascara = null;
				switch (ftf.getName()) {
					case "cedulaIdentidad":
						etiq = eCedulaIdentidad.getText();
						mascara = mascaraCedulaRIF;
						break;
					case "numeroTelefono":
						etiq = eNumeroTelefono.getText();
						mascara = mascaraNumeroTelefono;
						break;
					case "cuentaOrigen":
						etiq = eCuentaOrigen.getText();
						mascara = mascaraCuentaOrigen;
						break;
					default:
						etiq = eCodigoOperacion.getText();
						mascara = mascaraCodigoOperacion;
						break;
				}
				tvTeclado = TecladoVirtual.getInstance(parent, configuracion, etiq ,3,ftf,mascara);
				if (TimerInactividadOrigenDestino.isIndTimeInactividad()) {
					TimerInactividadOrigenDestino.cancelTV();
					windowAction(CMD_CANCEL);
				} else {
					TimerInactividadOrigenDestino.init();
					TimerInactividadOrigenDestino.cancelTV();
					mensajesPanel.deleteNotificacion();
					mensajeError = "";
				}
				retorno = false;
			} // if
			text = ftf.getText().trim();

			text = ftf.getText().trim();
			// Validation runs again on whatever text the keyboard left, and that second result
			// decides the outcome.
			retorno = validarCampoTexto(ftf, text);
		} // if (!retorno)

			if (retorno) {
			mensajesPanel.deleteNotificacion();
			}
			else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			// The trimmed text is written back, so leading or trailing spaces are dropped even
			// when validation fails.
			ftf.setText(text);
			ftf.setBackground(Color.WHITE);
		return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent trigger) {
			// Focus stays on the field while verify returns false, which keeps the user on an
			// invalid entry.
			return verify(trigger);
		}

	}

	/**
	 * Verificador de campos de entrada Formateados Moneda Cuenta Bancaria
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {

			mensajesPanel.deleteNotificacion();
			mensajeError = " ";

				JComponent ftf = (AppJFormattedTextField) input;
				String text = ((AppJFormattedTextField) ftf).getText();
				text = text.trim();
				boolean retorno = true;

				// Parsing uses whatever formatter the field has installed at verification time, so
				// the rules follow the provisional or strict amount formatter.
				JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf)
				.getFormatter();
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false;
				}
				// A valid amount returns at once; only a failure can open the currency keyboard.
				if (retorno) {
					mensajesPanel.deleteNotificacion();
					ftf.setBackground(Color.WHITE);
					return retorno;
				} else {
			if ((ConfiguracionVU.isTecladoVirtual())
					&& (KeyboardEventHandler.isOnTime(configuracion))) {
				TimerInactividadOrigenDestino.cancel();
						tvMoneda = TecladoMoneda.getInstance(parent, configuracion,eMontoCompra.getText(), (AppJFormattedTextField) ftf);
						if (TimerInactividadOrigenDestino.isIndTimeInactividad()) {
							// Uses cancelTVM on this path where the text verifier uses cancelTV.
							TimerInactividadOrigenDestino.cancelTVM();
							windowAction(CMD_CANCEL);
						} else {
							TimerInactividadOrigenDestino.init();
					TimerInactividadOrigenDestino.cancelTVM();
					mensajesPanel.deleteNotificacion();
						}
			}
				} // if (retorno)

		retorno = true;
				try {
					// Re-parses the untrimmed text after the keyboard, and this result is
					// returned.
					text = ((AppJFormattedTextField) ftf).getText();
					formatter.stringToValue(text);
				} catch (ParseException pe) {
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
		public boolean shouldYieldFocus(JComponent trigger) {
			return verify(trigger);
		}
	}

	/**
	 * Verificador de campos de entrada del combo
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {

	@Override
		public boolean verify(JComponent input) {

			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			String valor = "";

			// Reads the selection as a String or, otherwise, as an InfoCombo's value; a combo with
			// no selection cannot be read.
			AppJComboBox ftf = (AppJComboBox) input;
			if(ftf.getSelectedItem() instanceof String){
				valor = (String) ftf.getSelectedItem();
			} else {
				valor = ((InfoCombo) ftf.getSelectedItem()).getValor();
			}
			// Blank values fail for every combo, whatever its name.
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
				case "bancoO2D":
					// The bank combo also rejects any value containing "0000", e.g. "10000" fails
					// as well as "0000".
					if(valor.trim().indexOf("0000")>-1){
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
		public boolean shouldYieldFocus(JComponent trigger) {
			return verify(trigger);
		}
	}

	/**
	 * Temporizador que cancela el dialogo al cumplirse el tiempo indicado
	 */
	public class Reminder {
		/**
		 * java.util.Timer runs the task once on its own background thread, not the Swing event
		 * thread.
		 */
		private final transient Timer timer = new Timer();
		public Reminder(int miliseconds) {
			timer.schedule(new RemindTask(), miliseconds);
		} // Reminder()

		class RemindTask extends TimerTask {
			@Override
			public void run() {
				// Cancels the dialog through the same path as the cancel button, then stops the
				// timer thread.
				windowAction(CMD_CANCEL);
				timer.cancel();
			} // run()
		} // ReminderTask
	} // Reminder()

	public boolean isButtonFlag() {
		return buttonFlag;
	}

	/**
	 * Non-null only after the two-argument constructor's closing listener has run.
	 */
	public Exception getExcDialogo() {
		return excDialogo;
	}

	public DatosOrigenDestino getDatosOrigenDestino() {
		return datosOrigenDestino;
	}

	/**
	 * Template components whose border and font the armar* methods copy before styling each
	 * widget.
	 */
	protected JLabel modeloLabel = new JLabel();

	protected AppJFormattedTextField modelo = new AppJFormattedTextField();

	/**
	 * Shared scratch values overwritten by each builder call; whichever ran last determines what
	 * the next widget gets if a builder does not reset them.
	 */
	protected Border bo = modelo.getBorder();

	protected Font fo    = modelo.getFont();

	/**
	 * Message shared between validarCampoTexto and the verifiers, which show it in mensajesPanel
	 * on failure.
	 */
	protected String mensajeError;

	/**
	 * Last bounds parsed by validarCampoTexto; they hold the values for whichever component was
	 * checked most recently.
	 */
	protected int minsize = 0;
	protected int size    = 0;

	protected String campo = "";
	protected String label = "";
	/**
	 * Last "<pos>.size" value read by armarCampos, used to size the masks of the field being
	 * built.
	 */
	protected int sizeCampo = 0;
	protected int longitud = 0;
	/**
	 * Component name to "minsize,size"; a name written twice keeps the latest pair.
	 */
	protected Map<String,String> parmValidacion = new LinkedHashMap<>();
	protected int contClean = 0;
	protected int maxClean = 2;
	protected int cantCampos = 0;
	protected int transOrigen = 0;


}
