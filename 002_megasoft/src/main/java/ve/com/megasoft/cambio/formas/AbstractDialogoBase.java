/*
 * Builds a modal Swing dialog for entering change and payment data, with labels, input fields,
 * input verifiers and an OK/Cancel button row that subclasses put together one field name at a
 * time. A subclass calls armarEtiquetas, armarCampos and armarAcciones with the same field name,
 * in that order. armarCampos creates or styles the component and stores its "minsize,size" rule in
 * parmValidacion, and armarAcciones attaches listeners to that component. The buttons and the
 * window-close listener all lead to windowAction, which asks the subclass's actionOK and disposes
 * the dialog when closeWindow ends up true. Many listeners and verifiers restart or cancel the
 * static TimerInactividadCambio around user interaction and virtual keyboards. They share the
 * mutable fields mensajeError, bo and fo.
 */
package ve.com.megasoft.cambio.formas;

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
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.formas.listener.ProcesoTeclado;
import ve.com.megasoft.cambio.formas.listener.ProcesoTecladoMonto;
import ve.com.megasoft.cambio.formas.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.cambio.formas.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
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

/**
 * Abstract modal dialog whose subclasses supply actionOK. armarCampos reads resources, bancoModel,
 * tipoMonedaModel and configuracionCambio, and this class assigns none of them, so each must be
 * set before the field that uses it is built.
 */
public abstract class AbstractDialogoBase extends JDialog {

	private static final long serialVersionUID = 8582056420215391313L;

	private static final Logger log = LogManager.getLogger(AbstractDialogoBase.class);

	/**
	 * windowAction acts on CMD_CANCEL and CMD_OK only. Any other command, such as CMD_PROCESS,
	 * leaves closeWindow and buttonFlag as they were.
	 */
	public static final String CMD_CANCEL = "cmd.cancel";
	public static final String CMD_OK = "cmd.ok";
	public static final String CMD_HIDE = "cmd.hide";
	public static final String CMD_PROCESS = "cmd.process";
	protected static final String MONEDA = "moneda";
	public static final String NUMERICO = "numerico";
	public static final String TEXTO = "texto";
	/**
	 * Preferred widths (len) and heights (alto) in pixels used by the builder methods. Every field
	 * label takes lenJLabel as its width, and the height depends on the field.
	 */
	protected int lenJLabel = 140;
	protected int altoJLabel = 25;
	protected int altoJComponent = 25;
	protected int lenMontos = 130;
	protected int lenCodigoOperacion = 130;
	protected int lenTipoMoneda = 130;
	/**
	 * The label heights for the bank and phone rows equal altoComboBco (28), so each label lines
	 * up with the combo box beside it.
	 */
	protected int altoEtiqComboBco = 28;
	protected int altoComboBco = 28;
	protected int lenBanco = 170;
	protected int altoEtiqComboTlef = 28;
	protected int lenEtiqBancoTlf = 185;
	protected int lenBancoTlf = 185;
	protected int altoTipoLista = 30;
	protected int altoVTId = 25;
	protected int lenEtiqVTId = 138;
	protected int lenVTId = 60;
	
	protected int lenComboVTId = 106;
	/**
	 * Static, so every dialog instance shares it. armarMascaraMonto uses it as the upper bound for
	 * the amount formatters.
	 */
	protected static Double mtoMaximoPermitido = Conversion.formatMontoDouble("999999999999");
	protected JFrame parent = null;
	protected ConfiguracionVU configuracion;
	protected ConfiguracionVP sistConfiguracion;
	protected ConfiguracionCambio configuracionCambio;
	/**
	 * True only after an OK command whose actionOK returned true, and false after cancel.
	 * isButtonFlag exposes it to the caller once the modal dialog returns.
	 */
	protected boolean buttonFlag;
	/**
	 * Decides in windowAction's finally block whether the dialog is torn down. Once it is true it
	 * stays true.
	 */
	protected boolean closeWindow = false;
	protected transient int ejeX;
	protected transient int ejeY;
	/**
	 * Static, so it is shared by all dialogs. windowAction sets it back to false once it has
	 * compared the command.
	 */
	protected static boolean isVisibleTeclado = false;
	/**
	 * Set only by the window-closing listener of the two-argument constructor, and null otherwise.
	 */
	protected VPosException excDialogo;
	protected transient String vtId = "";
	protected Locale locale = Locale.getDefault();
	/**
	 * Supplies the keys "<pos>.size", "<pos>.minsize", "<pos>.label" and "window.vtId".
	 * armarCampos and the terminal builders read it without a null check.
	 */
	protected ResourceBundle resources = null;
	protected TecladoVirtual tvTeclado = null;
	protected TecladoMoneda tvMoneda = null;
	/**
	 * Notification strip where the verifiers and listeners show or clear mensajeError.
	 */
	protected JNotificacion mensajesPanel = new JNotificacion(null, 30);
	protected JPanel camposAyudaPanel = new JPanel();
	protected JPanel camposPanel = new JPanel();
	protected JLabel ayudaPanel = new JLabel();
	protected JPanel botonesPanel = new JPanel();
	protected JPanel tVirtualPanel = new JPanel();
	protected AppJButton okButton = new AppJButton();
	protected AppJButton cancelButton = new AppJButton();
	protected JPanel jContentPane = new JPanel(new GridBagLayout());

	protected DefaultFormatterFactory currFactory = null;
	protected MaskFormatter mascaraMonto = null;
	protected JLabel eTipoIdentificacion = new JLabel("", JLabel.RIGHT);
	protected AppJComboBox tipoIdentificacion = new AppJComboBox();
	protected JLabel eCedulaIdentidad = new JLabel("", JLabel.RIGHT);
	/**
	 * Stays null until armarCampos("cedulaIdentidad") runs. armarMascaraCedula and armarAcciones
	 * dereference it, so that call must come first.
	 */
	protected AppJFormattedTextField cedulaIdentidad = null;
	protected JLabel cedulaIdentidadT = new JLabel();
	protected MaskFormatter mascaraCedulaRIF = null;
	protected JLabel eMontoCompra = new JLabel("", JLabel.RIGHT);
	/**
	 * Stays null until armarCampos("montoCompra") runs. The two amount-formatter builders and
	 * armarAcciones set or read its formatters.
	 */
	protected AppJFormattedTextField montoCompra = null;
	protected JLabel montoCompraT = new JLabel();
	
	protected JLabel eMontoServicios = new JLabel("", JLabel.RIGHT);
	protected JLabel montoServicios = new JLabel();
	protected JPanel jpBanco = new JPanel();
	protected JLabel eBanco = new JLabel("", JLabel.RIGHT);
	protected AppJComboBox banco = new AppJComboBox();
	protected JPanel jpNumeroTelefono = new JPanel();
	protected JLabel eNumeroTelefono = new JLabel("", JLabel.RIGHT);
	/**
	 * Created by the numeroTelefono case of armarCampos, so armarAcciones("codigoArea") works only
	 * after that case has run.
	 */
	protected AppJComboBox codigoArea = null;
	protected AppJFormattedTextField numeroTelefono = new AppJFormattedTextField();
	protected MaskFormatter mascaraNumeroTelefono = null;
	protected JLabel eCodigoOperacion = new JLabel("", JLabel.RIGHT);
	protected AppJFormattedTextField codigoOperacion = new AppJFormattedTextField();
	protected MaskFormatter mascaraCodigoOperacion = null;
	protected JLabel eTipoMoneda = new JLabel("", JLabel.RIGHT);
	protected JLabel tipoMoneda = new JLabel();
	protected MaskFormatter mascaraTipoMoneda = null;
	protected AppJComboBox comboTipoMoneda = new AppJComboBox();
	protected String[] tipoMonedaModel = null;
	protected JPanel jpBancoTelf = new JPanel();
	protected JLabel eBancoTelf = new JLabel("", JLabel.RIGHT);
	/**
	 * Each JList shows its matching DefaultListModel. armarCampos sizes the visible rows from the
	 * model, so the model should be filled before the list is built.
	 */
	protected JList<?> bancoTelf = new JList();
	protected JPanel jpCiTelf = new JPanel();
	protected JLabel eCiTelf = new JLabel("", JLabel.RIGHT);
	protected JList<?> ciTelf = new JList();
	/**
	 * Filled by the three-argument constructor with the identification-type values, in the map's
	 * iteration order.
	 */
	protected String[] tipoIdentificacionModel = null;
	/**
	 * armarCampos reads only element 1, as a comma-separated list of bank entries.
	 */
	protected String[] bancoModel = null;
	protected DefaultListModel bancoTelfModel = new DefaultListModel();
	protected DefaultListModel CiTelfModel = new DefaultListModel();
	protected JPanel jpVTerminal = null;
	protected JLabel eVTerminal = new JLabel("", JLabel.RIGHT);
	protected JLabel vtIdSeleccionado = new JLabel("", JLabel.LEFT);
	protected AppJComboBox vtIdASeleccionar =  new AppJComboBox();
	protected AppJFormattedTextField vtIdSeleccionLista = new AppJFormattedTextField();
	protected DefaultTableModel tableModel = null;
	protected Object[] columnNamesVuelto = { "Cuenta" };
	protected Object[][] dataCtas = null;
	protected JTable jtCuentas = null;
	protected JScrollPane scrollCuentas = null;
	protected int tipoCuentaSelecciona = -1;
	protected String[][] tipoCuentaVueltoPrivadoValores = null;
	protected Map<String, ImageIcon> listaImagenes = new LinkedHashMap<String, ImageIcon>();
	/**
	 * Help images keyed by component name. Listeners look up getName() here and show the result as
	 * the icon of ayudaPanel.
	 */
	protected Map<String, ImageIcon> imagenes = new LinkedHashMap<String, ImageIcon>();
	protected String[] codVTerminal = null;
	/**
	 * Resource index read from "window.vtId". If that parse fails, the previous value (0 at first)
	 * is used to build the "<pos>.label" key.
	 */
	protected int posVTerminal = 0;
	protected DatosCambio datosCambio = null;
	/**
	 * modeloLabel and modelo are template components. The builders copy their font and border into
	 * fo and bo, which are scratch fields overwritten on every call.
	 */
	protected JLabel modeloLabel = new JLabel();
	protected AppJFormattedTextField modelo = new AppJFormattedTextField();
	protected Border bo = modelo.getBorder();
	protected Font fo = modelo.getFont();
	/**
	 * Shared by validarCampoTexto, the three verifiers and the virtual-keyboard handlers. The last
	 * writer wins, and its text is what the notification shows.
	 */
	protected String mensajeError;
	/**
	 * minsize and size are overwritten by every validarCampoTexto call. sizeCampo is overwritten
	 * by armarCampos.
	 */
	protected int minsize = 0;
	protected int size = 0;
	protected String campo = "";
	protected String label = "";
	protected int sizeCampo = 0;
	protected int longitud = 0;
	/**
	 * Maps a field name to "minsize,size", e.g. "cedulaIdentidad" -> "1,9". validarCampoTexto
	 * looks the entry up by the component's name, so that name must equal the key stored in
	 * armarCampos.
	 */
	protected Map<String, String> parmValidacion = new LinkedHashMap<String, String>();
	protected int contClean = 0;
	protected int maxClean = 2;
	protected int cantCampos = 0;
	protected int transOrigen = 0;
	/**
	 * Display and edit formatters for the amount field. armarMascaraMonto replaces both on every
	 * call.
	 */
	protected NumberFormatter dnFormat;
	protected NumberFormatter enFormat;
	
	/**
	 * Constructor que carga la configuracion y los tipos de identificacion.
	 *
	 * @param parent
	 */
	public AbstractDialogoBase(JFrame parent,ConfiguracionVU configuracion,DatosCambio datosCambio) {
		// Modal: showing this dialog blocks the caller until it is hidden or disposed.
		super(parent, true);

		// If ConfiguracionVP.getInstance or any assignment throws, the constructor returns at
		// once, leaving tipoIdentificacionModel null and registering no close listener.
		try {
			this.parent = parent;
			this.configuracion = configuracion;
			sistConfiguracion = ConfiguracionVP.getInstance();
			this.datosCambio = datosCambio;
		} catch (Exception e) {
			return;
		}
		
		
		
		try {
			// The array is sized to the map, and slot i receives the value the iterator yields
			// i-th. A map of three types gives {v1, v2, v3} in map order.
			tipoIdentificacionModel = new String[ConfiguracionCambio.getListaTipoIdentificacion().size()];
			@SuppressWarnings("rawtypes")
			Iterator it = ConfiguracionCambio.getListaTipoIdentificacion().keySet().iterator();
			String key = "";
			String value = "";
			for(int i=0; it.hasNext(); i++){
				key=(String)it.next();
				value=ConfiguracionCambio.getListaTipoIdentificacion().get(key);
				tipoIdentificacionModel[i] = value;
			}
			
			
		} catch (Exception e) {
			// A failure here also returns early, before the close listener below is registered.
			return;
		}
		
		
		// Closing from the title bar goes through windowAction as CMD_CANCEL, so closeWindow
		// becomes true, buttonFlag false, and the dialog is disposed.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				windowAction(AbstractDialogoBase.CMD_CANCEL);
			}
		});
	}
	
	public AbstractDialogoBase(JFrame parent,ConfiguracionVU configuracion) {
		super(parent, true);
		this.parent = parent;
		this.configuracion = configuracion;
		// Starts the inactivity timer with this dialog before any component is built.
		TimerInactividadCambio.start(this);
		// Places the dialog at the parent's top-left corner. This needs a non-null parent, because
		// getLocation is called on it.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		// Only the enlarged display mode lets the user resize the dialog.
		if (ConfiguracionVU.isModoAmpliado()) {
			this.setResizable(true);
		} else {
			this.setResizable(false);
		}

		// Unlike the other constructor, closing here only records excDialogo and does not call
		// windowAction. Whether the window hides therefore follows the dialog's default close
		// operation.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			@SuppressWarnings("unused")
			public void windowClosing(WindowEvent evt) {
				excDialogo = new VPosException("B10");
			}
		});
	}

	/**
	 * Default actionCommand actionPerformed method
	 *
	 * @param actionCommand
	 */
	public void windowAction(Object actionCommand) {
		// The inactivity timer is cancelled on every call, including an OK whose actionOK returns
		// false and keeps the dialog open.
		TimerInactividadCambio.cancel();
		try {
			String cmd = null;
			
			// Accepts an ActionEvent, whose command is used, or any other object, whose toString
			// is used, so the CMD_ constants can be passed directly. A null argument leaves cmd
			// null, the comparison below throws NullPointerException, and the finally block still
			// runs.
			if(actionCommand != null) {
				if (actionCommand instanceof ActionEvent) {
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				} else {
					cmd = actionCommand.toString();
				}
			}
			if (cmd.equals(CMD_CANCEL)) {
				closeWindow = true;
				buttonFlag = false;
			} else if (cmd.equals(CMD_OK)) {
				// actionOK's result decides both closing and success. For example, false leaves
				// closeWindow and buttonFlag false and the dialog stays open for correction.
				closeWindow = actionOK();
				buttonFlag = closeWindow;
			}
			isVisibleTeclado = false;
		} finally {
			// Runs even when actionOK throws. If closeWindow was already true from an earlier
			// command, the dialog is still removed and disposed.
			if (closeWindow) {
				removeAll();
				dispose();
			}
		}
	}

	/**
	 * Subclass hook for the OK command. Return true to close the dialog and report success through
	 * isButtonFlag, or false to keep it open.
	 */
	protected abstract boolean actionOK();
	/**
	 * Creates new buttons on every call, replacing okButton and cancelButton, and adds them to
	 * botonesPanel. A second call therefore adds two more buttons to the panel.
	 */
	protected void construirPanelBotones(String textoPrimerBoton, String textoSegundoBoton) {
		okButton = new AppJButton();
		okButton.setText(textoPrimerBoton);
		// Only the exact text "Pago Realizado" selects CMD_PROCESS. windowAction, as defined here,
		// then neither calls actionOK nor closes.
		if (textoPrimerBoton.equals("Pago Realizado"))
			okButton.setActionCommand(AbstractDialogoBase.CMD_PROCESS);
		else
			okButton.setActionCommand(AbstractDialogoBase.CMD_OK);
		// The second setPreferredSize replaces the first, so in enlarged mode the button is
		// ThemeMetal.jBottonWidth minus 5 wide and jBottonHeight high.
		if (ConfiguracionVU.isModoAmpliado()) {
			okButton.setPreferredSize(new Dimension(80, 40));
			okButton.setPreferredSize(new Dimension((ThemeMetal.jBottonWidth-5), ThemeMetal.jBottonHeight));
		}
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
			
				windowAction(event);
			}
		});

		// The focused field's InputVerifier runs before OK can take focus, so a field that fails
		// verification keeps the focus when OK is clicked.
		okButton.setVerifyInputWhenFocusTarget(true);

		cancelButton = new AppJButton();
		cancelButton.setText(textoSegundoBoton);
		// Cancel skips input verification, so the user can always leave, even with an invalid
		// field focused.
		cancelButton.setVerifyInputWhenFocusTarget(false);
		cancelButton.setActionCommand(AbstractDialogoBase.CMD_CANCEL);
		if (ConfiguracionVU.isModoAmpliado()) {
			cancelButton.setPreferredSize(new Dimension(80, 40));
			cancelButton.setPreferredSize(new Dimension((ThemeMetal.jBottonWidth-5), ThemeMetal.jBottonHeight));
		}
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				TimerInactividadCambio.cancel();
				windowAction(event);
			}
		});
		botonesPanel.setLayout(new GridBagLayout());
		// OK sits in column 0 with a 20-pixel gap to its right, and Cancel sits in column 1. Both
		// rows have 10 pixels above and 20 below.
		botonesPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=0,fill=2", GridBagConstraints.WEST, new Insets(10, 0, 20, 20)));
		botonesPanel.add(cancelButton, UtilFormas.setGridContraints("gridx=1,gridy=0,fill=2", GridBagConstraints.WEST, new Insets(10, 0, 20, 0)));

	}
	
	/**
	 * Reads "minsize,size" from parmValidacion by the component's name, and throws if armarCampos
	 * never registered that name. Only the minimum is checked: with "6,9", "123" fails with the
	 * length message, and an empty text fails with the empty-field message only when minsize is 1.
	 */
	protected boolean validarCampoTexto(JComponent ftf, String text) {
		String[] parametros = parmValidacion.get(ftf.getName()).split(",");
		minsize = Integer.parseInt(parametros[0]);
		size = Integer.parseInt(parametros[1]);
		 
		if (text.length() < minsize) { // La longitud capturada es menor a la minima
			if (minsize == 1)
				mensajeError = "El campo no puede ser vacío.";
			else
				mensajeError = "Longitud inválida, complete el dato solicitado.";
			return false;
		}
		
		return true;
	}
	
	protected void armarEtiquetas(String campo) {
		// The label font comes from modeloLabel, or from ThemeMetal.labelFont in enlarged mode.
		// This sets only font and size, never the label text, and an unknown name changes nothing.
		bo = modeloLabel.getBorder();
		fo = modeloLabel.getFont();
		if (ConfiguracionVU.isModoAmpliado())
			fo = ThemeMetal.labelFont;
		
		switch (campo) {
			case "tipoIdentificacion":
				eTipoIdentificacion.setFont(fo);
				// The identification-type label is one pixel taller than the other text-field
				// labels.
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

			case "banco":
				eBanco.setFont(fo);
				eBanco.setPreferredSize(new Dimension(lenJLabel, altoEtiqComboBco)); // alto igual al del ComboBox
				break;

			case "numeroTelefono":
				eNumeroTelefono.setFont(fo);
				eNumeroTelefono.setPreferredSize(new Dimension(lenJLabel, altoEtiqComboTlef)); // alto igual al del ComboBox
				break;

			case "codigoOperacion":
				eCodigoOperacion.setFont(fo);
				eCodigoOperacion.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
			case "tipoMoneda":
				eTipoMoneda.setFont(fo);
				eTipoMoneda.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
			case "bancoTelf":
				eBancoTelf.setFont(fo);
				eBancoTelf.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;
			case "ciTelf":
				eCiTelf.setFont(fo);
				eCiTelf.setPreferredSize(new Dimension(lenJLabel, altoJComponent));
				break;	
			default:
		}
	}

	/**
	 * Builds or styles the component for one field name, taking fonts and borders from the modelo
	 * template (userFont in enlarged mode). pos is the index prefix for resource keys, so pos 3
	 * reads "3.size" and "3.minsize".
	 */
	@SuppressWarnings("unchecked")
	protected void armarCampos(String campo,int pos) {
		bo = modelo.getBorder();
		fo = modelo.getFont();
		if (ConfiguracionVU.isModoAmpliado())
			fo = ThemeMetal.userFont;
		
		MaskFormatter formatter=null;
		switch (campo) { 										
		case "tipoIdentificacion":
			tipoIdentificacion.setName("tipoIdentificacion");
			tipoIdentificacion.setBackground(Color.WHITE);
			tipoIdentificacion.setFont(fo);
			tipoIdentificacion.setPreferredSize(new Dimension(100, altoComboBco));
			// Adds the map values in iteration order, the same order as tipoIdentificacionModel.
			// Calling this case twice adds every type again.
			Iterator it = ConfiguracionCambio.getListaTipoIdentificacion().keySet().iterator();
			String key = "";
			while (it.hasNext()) {
				key = (String) it.next();
				tipoIdentificacion.addItem(ConfiguracionCambio.getListaTipoIdentificacion().get(key));
			}
			break;
		case "cedulaIdentidad": 
			// A missing key throws MissingResourceException, and a non-numeric size throws
			// NumberFormatException. The stored pair feeds validarCampoTexto for this field's
			// verifier.
			sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
			parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));
			cedulaIdentidad = new AppJFormattedTextField();
			cedulaIdentidad.setColumns(9);
			cedulaIdentidad.setName(campo);
			cedulaIdentidad.setBorder(bo);
			cedulaIdentidad.setFont(fo);
			cedulaIdentidad.setPreferredSize(new Dimension(110, altoJComponent));
			cedulaIdentidad.setOpaque(true);
			cedulaIdentidad.setBackground(Color.white);
			// Must run after the field exists, because it installs the formatter factory on
			// cedulaIdentidad and builds the mask used by the virtual keyboard.
			armarMascaraCedula();

			cedulaIdentidad.setInputVerifier(new FormattedTextFieldVerifier());
			// Prefills from datosCambio, which only the three-argument constructor sets, so this
			// case needs that constructor.
			if (datosCambio.getCedulaIdentidad().length() > 0) {
				cedulaIdentidad.setText(datosCambio.getCedulaIdentidad());
			}
			
			break;
		// Read-only label variant of the ID. It still registers a validation pair under
		// "cedulaIdentidadT", although a JLabel gets no verifier here.
		case "cedulaIdentidadT":
			sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
			parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));
		
			cedulaIdentidadT = new JLabel("", JLabel.LEFT);
			
			cedulaIdentidadT.setName(campo);
			cedulaIdentidadT.setBorder(bo);
			cedulaIdentidadT.setFont(fo);
			cedulaIdentidadT.setPreferredSize(new Dimension(110, altoJComponent));
			cedulaIdentidadT.setOpaque(true);
			cedulaIdentidadT.setBackground(Color.white);
			if (datosCambio.getCedulaIdentidad().length() > 0) {
				cedulaIdentidadT.setText(datosCambio.getCedulaIdentidad());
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
			armarMascaraMontoProvisional();
			montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
			break;
		case "montoCompraT":
			// Shrinks the shared lenMontos by the length of the edited amount. For example, 130
			// with "1.234,56" (8 characters) gives 122, and later fields that use lenMontos, such
			// as montoServicios and tipoMoneda, get the reduced width too.
			lenMontos = lenMontos - datosCambio.getMontoTransaccionEdited().length();
			montoCompraT = new JLabel("", JLabel.LEFT);
			// Uses the name "montoCompra", so any lookup by name treats this label like the
			// editable amount field.
			montoCompraT.setName("montoCompra");
			montoCompraT.setBackground(Color.WHITE);
			montoCompraT.setHorizontalAlignment(JLabel.LEFT);
			montoCompraT.setBorder(bo);
			montoCompraT.setFont(fo);
			montoCompraT.setPreferredSize(new Dimension(lenMontos, altoJComponent));
			montoCompraT.setOpaque(true);
			montoCompraT.setText(datosCambio.getMontoTransaccionEdited());
			break;
		
		case "montoServicios":
			montoServicios.setName("montoServicios");
			montoServicios.setBackground(Color.WHITE);
			montoServicios.setBorder(bo);
			montoServicios.setFont(fo);
			montoServicios.setPreferredSize(new Dimension(lenMontos, altoJComponent));
			montoServicios.setOpaque(true);
			montoServicios.setText(datosCambio.getMontoServiciosEdited());
			break;

		case "banco":
			banco.setName("banco");
			banco.setBackground(Color.WHITE);
			banco.setFont(fo);
			banco.setPreferredSize(new Dimension(lenBanco, altoComboBco));
			// Each comma-separated entry of bancoModel[1] becomes an item, so "A,B,C" gives three
			// entries. FormattedComboFieldVerifier later rejects entries containing "0000".
			String[] valor = bancoModel[1].split(",");
			for (int i = 0; i < valor.length; i++)
				banco.addItem(valor[i]);
			banco.setInputVerifier(new FormattedComboFieldVerifier());
			break;

		case "numeroTelefono":
			
			// The area codes come from configuracionCambio, and the first one is preselected. The
			// name "codigoArea" matches no specific case in FormattedComboFieldVerifier, so only
			// its blank-value check applies.
			codigoArea = new AppJComboBox(configuracionCambio.getListaAreaTelf());
			codigoArea.setName("codigoArea");
			codigoArea.setBackground(Color.WHITE);
			codigoArea.setFont(fo);
			codigoArea.setPreferredSize(new Dimension(80, altoComboBco));
			codigoArea.setSelectedIndex(0);
			codigoArea.setInputVerifier(new FormattedComboFieldVerifier());
			
			sizeCampo = Integer.parseInt(resources.getString(pos + ".size"));
			parmValidacion.put(campo, resources.getString(pos + ".minsize") + "," + resources.getString(pos + ".size"));
			// Digit-only mask of sizeCampo positions with invalid edits blocked; sizeCampo 11
			// gives "###########". This is the formatter the phone field uses.
			formatter = armarMascaraEnteros(sizeCampo);
			try {
			// The first sizeCampo characters of 17 '#' give the mask handed to the virtual
			// keyboard. A size above 17 throws StringIndexOutOfBoundsException, which the
			// ParseException catch does not handle.
			mascaraNumeroTelefono = new MaskFormatter("#################".substring(0,sizeCampo));
			mascaraNumeroTelefono.setOverwriteMode(true);
			}catch(ParseException e) {}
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
			try {
				mascaraCodigoOperacion = new MaskFormatter("#################".substring(0,sizeCampo));
				mascaraCodigoOperacion.setOverwriteMode(true);
				}catch(ParseException e) {}
				// Within one call, formatter is assigned only in the numeroTelefono case, so here
				// it is still the null initial value. armarMascaraOTP is what installs a numeric
				// factory on codigoOperacion.
				codigoOperacion = new AppJFormattedTextField(formatter);
				codigoOperacion.setName("codigoOperacion");
				codigoOperacion.setBackground(Color.WHITE);
				codigoOperacion.setBorder(bo);
				codigoOperacion.setFont(fo);
				codigoOperacion.setPreferredSize(new Dimension(lenCodigoOperacion, altoJComponent));
				codigoOperacion.setOpaque(true);
				
				codigoOperacion.setInputVerifier(new FormattedTextFieldVerifier());
				
				codigoOperacion.setText("");
			break;

		case "bancoTelf":
			bancoTelf.setName("bancoTelf");
			bancoTelf.setBackground(Color.WHITE);
			bancoTelf.setFont(fo);
			// Shows every model entry without scrolling and preselects the first one. On an empty
			// model, setSelectedIndex(0) selects nothing.
			bancoTelf.setVisibleRowCount(bancoTelfModel.size());
			bancoTelf.setFixedCellWidth(lenBancoTlf);
			bancoTelf.setFixedCellHeight(altoTipoLista);
			bancoTelf.setBorder(new LineBorder(java.awt.Color.DARK_GRAY));
			bancoTelf.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			bancoTelf.setModel(bancoTelfModel);
			bancoTelf.setSelectedIndex(0);
			break;

		case "ciTelf":
			ciTelf.setName("ciTelf");
			ciTelf.setBackground(Color.WHITE);
			ciTelf.setFont(fo);
			ciTelf.setVisibleRowCount(CiTelfModel.size());
			ciTelf.setFixedCellWidth(lenBancoTlf);
			ciTelf.setFixedCellHeight(altoTipoLista);
			ciTelf.setBorder(new LineBorder(java.awt.Color.DARK_GRAY));
			ciTelf.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			ciTelf.setModel(CiTelfModel);
			ciTelf.setSelectedIndex(0);
			break;

		case "tipoMoneda":
			tipoMoneda = new JLabel("", JLabel.LEFT);
			tipoMoneda.setName("tipoMoneda");
			tipoMoneda.setBackground(Color.WHITE);
			tipoMoneda.setHorizontalAlignment(JLabel.LEFT);
			tipoMoneda.setBorder(bo);
			tipoMoneda.setFont(fo);
			tipoMoneda.setPreferredSize(new Dimension(lenMontos, altoJComponent));
			tipoMoneda.setOpaque(true);
			// Shows datosCambio's currency type in upper case. The combo is filled from
			// tipoMonedaModel, which must be non-null, and both components carry the name
			// "tipoMoneda".
			tipoMoneda.setText(datosCambio.getTipoMoneda().toUpperCase());
			
		
			comboTipoMoneda.setName("tipoMoneda");
			comboTipoMoneda.setBackground(Color.WHITE);
			comboTipoMoneda.setFont(fo);
			comboTipoMoneda.setPreferredSize(new Dimension(lenBanco, altoComboBco));
		
			for (int i = 0; i < tipoMonedaModel.length; i++)
				comboTipoMoneda.addItem(tipoMonedaModel[i]);
			
		
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Attaches listeners for one field name. The component must already exist from armarCampos.
	 * Most handlers show the field's help image when imagenes is non-empty and restart the
	 * inactivity timer.
	 */
	protected void armarAcciones(String campo) {
	
		switch (campo) {
			case "tipoIdentificacion":
				tipoIdentificacion.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						TimerInactividadCambio.init(); 
					}
				});
	
				tipoIdentificacion.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
						}
						TimerInactividadCambio.init(); 
					}
				});
				
				tipoIdentificacion.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
						}
						TimerInactividadCambio.init(); 
					}
				});
				break;
	
		
			case "cedulaIdentidad":
			
				// The overriding keyTyped drops every character once the text already holds more
				// than 8, so 9 is the most, and drops any non-digit except backspace (8). Typing
				// into "123456789" is ignored, while "12345678" still accepts one more digit.
				cedulaIdentidad.addKeyListener(new ProcesoTeclado(cedulaIdentidad) {
					public void keyTyped(KeyEvent e) {
						char caracter =e.getKeyChar();
						if (cedulaIdentidad.getText().length()>8) {
							e.consume();
						}else if((caracter<'0' || caracter>'9') && caracter!=8) {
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
					public void mouseClicked(MouseEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(cedulaIdentidad.getName()));
						}
						// Virtual-keyboard path: the timer is paused while TecladoVirtual is
						// shown. Once getInstance returns, the inactivity flag decides whether the
						// whole dialog is cancelled or the timer restarts and the message is
						// cleared.
						if (ConfiguracionVU.isTecladoVirtual()) {
							TimerInactividadCambio.cancel();							
							tvTeclado = TecladoVirtual.getInstance(parent, configuracion, eCedulaIdentidad.getText(), 3, cedulaIdentidad, mascaraCedulaRIF);
							if (TimerInactividadCambio.isIndTimeInactividad()) {
								TimerInactividadCambio.cancelTV();
								windowAction(AbstractDialogoBase.CMD_CANCEL);
							}else {
								TimerInactividadCambio.init();
								TimerInactividadCambio.cancelTV();
								mensajesPanel.deleteNotificacion();
								mensajeError="";
							}
						}
					}
	
					@Override
					public void mousePressed(MouseEvent e) {
						
					}
	
					@Override
					public void mouseReleased(MouseEvent e) {
					
					}
	
					@Override
					public void mouseEntered(MouseEvent e) {
						
					}
	
					@Override
					public void mouseExited(MouseEvent e) {
					
					}
				});
				cedulaIdentidad.addFocusListener(new FocusListener() {
	
					@Override
					public void focusGained(FocusEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(cedulaIdentidad.getName()));
						}	
					}
	
					@Override
					public void focusLost(FocusEvent e) {
					}
				});
				// A second ProcesoTeclado is added, so both this listener and the one above
				// receive every key event of the field.
				cedulaIdentidad.addKeyListener(new ProcesoTeclado(cedulaIdentidad));
				break;
			case "montoCompra":
				// Replaces the verifier armarCampos installed with a new instance of the same
				// class.
				montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
				montoCompra.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(montoCompra.getName()));
						}
					}
				});
	
				montoCompra.addMouseListener(new MouseListener() {
	
					@Override
					public void mouseClicked(MouseEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(montoCompra.getName())); 
						}
						if (ConfiguracionVU.isTecladoVirtual()) {
							TimerInactividadCambio.cancel();
							tvMoneda = TecladoMoneda.getInstance(parent, configuracion, eMontoCompra.getText(), montoCompra);
							
							if (TimerInactividadCambio.isIndTimeInactividad()) {
								TimerInactividadCambio.cancelTV();
								windowAction(AbstractDialogoBase.CMD_CANCEL);
							}else{
								TimerInactividadCambio.init();
								TimerInactividadCambio.cancelTV();
								mensajesPanel.deleteNotificacion();
								mensajeError="";
							}
						}
					}
	
					@Override
					public void mousePressed(MouseEvent e) {
						
					}
	
					@Override
					public void mouseReleased(MouseEvent e) {
						
					}
	
					@Override
					public void mouseEntered(MouseEvent e) {
						
					}
	
					@Override
					public void mouseExited(MouseEvent e) {
						
					}
				});
				montoCompra.addFocusListener(new FocusListener() {
	
					@Override
					public void focusGained(FocusEvent e) {
						
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(montoCompra.getName()));
						}
						// While focused, the field switches to the permissive digit formatter. The
						// text is saved first and written back, so swapping the factory keeps what
						// the user sees.
						String texto = montoCompra.getText();
						armarMascaraMontoProvisional();
						montoCompra.setText(texto);
					}
	
					@Override
					public void focusLost(FocusEvent e) {
						
						// On focus loss, a non-empty field gets the stricter amount formatter and
						// its text is written back. If the field is then empty, "1" is written.
						if (montoCompra.getText().length() != 0) {
							String texto = montoCompra.getText();
							armarMascaraMonto();
							montoCompra.setText(texto);
							if(montoCompra.getText().length()==0) {
								montoCompra.setText("1");
							}
							
						}
						// An empty field also gets the amount formatter, so a value shown without
						// focus always goes through ConfiguracionVP's amount format.
						if(montoCompra.getText().length()==0) {
							armarMascaraMonto();
						}
						
					}
				});
				montoCompra.addKeyListener(new KeyAdapter() {
					public void keyTyped(KeyEvent e) {
						char caracter = e.getKeyChar();
						// Only digits and comma pass. Every typed key is then handed to a fresh
						// ProcesoTecladoMonto, including keys already consumed.
						if ((caracter < '0' || caracter > '9') && caracter!=',') {
							e.consume();
						}
						ProcesoTecladoMonto proceso = new ProcesoTecladoMonto(montoCompra);
						proceso.keyPressed(e);
						
						
					}
				});
				break;
			
			case "banco":
				// For the bank combo, any selection, focus, key or action restarts the inactivity
				// timer, so choosing a bank counts as activity.
				banco.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(banco.getName()));
						}
						TimerInactividadCambio.init();
					}
				});
				banco.addFocusListener(new FocusListener() {
					@Override
					public void focusGained(FocusEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(banco.getName()));
						}
						TimerInactividadCambio.init();
					}
	
					@Override
					public void focusLost(FocusEvent e) {
	
					}
				});
				banco.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(banco.getName()));
						}
						TimerInactividadCambio.init();
					}
				});
				banco.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(banco.getName()));
						}
						TimerInactividadCambio.init();
					}
				});
				break;

			// Wired separately from numeroTelefono, so the caller must request "codigoArea" itself
			// after building the phone field.
			case "codigoArea":
				codigoArea.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
						} 
						TimerInactividadCambio.init();
					}
				});
				codigoArea.addFocusListener(new FocusListener() {
					@Override
					public void focusGained(FocusEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
						}
						TimerInactividadCambio.init();
					}

					@Override
					public void focusLost(FocusEvent e) {

					}
				});
				codigoArea.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
						}
						TimerInactividadCambio.init();
					}
				});

				codigoArea.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(codigoArea.getName()));
						}
						TimerInactividadCambio.init();
					}
				});
				break;
	
			case "numeroTelefono":
				// A ProcesoTeclado is added here and another at the end of this case, so both
				// receive the field's key events.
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
					public void mouseClicked(MouseEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(numeroTelefono.getName())); 
						}
						if (ConfiguracionVU.isTecladoVirtual()) {
							TimerInactividadCambio.cancel();
							tvTeclado = TecladoVirtual.getInstance(parent, configuracion, eNumeroTelefono.getText(), 3, numeroTelefono, mascaraNumeroTelefono);
							if (TimerInactividadCambio.isIndTimeInactividad()) {
								TimerInactividadCambio.cancelTV();
								windowAction(AbstractDialogoBase.CMD_CANCEL);
							}else{
								TimerInactividadCambio.init();
								TimerInactividadCambio.cancelTV();
								mensajesPanel.deleteNotificacion();
								mensajeError="";
							}
						}
					}

					@Override
					public void mousePressed(MouseEvent e) {
						
					}

					@Override
					public void mouseReleased(MouseEvent e) {
						
					}

					@Override
					public void mouseEntered(MouseEvent e) {
						
					}

					@Override
					public void mouseExited(MouseEvent e) {
						
					}
				});
				numeroTelefono.addFocusListener(new FocusListener() {

					@Override
					public void focusGained(FocusEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(numeroTelefono.getName()));
						}
					}

					@Override
					public void focusLost(FocusEvent e) {
					}
				});
				numeroTelefono.addKeyListener(new ProcesoTeclado(numeroTelefono));
				break;
	
			case "codigoOperacion":
				// Writes an empty line at info level whenever this case is wired, and again on
				// every click below.
				log.info("");
				codigoOperacion.addKeyListener(new ProcesoTeclado(codigoOperacion));
				codigoOperacion.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
						} 
					}
				});
	
				codigoOperacion.addMouseListener(new MouseListener() {
		
					@Override
					public void mouseClicked(MouseEvent e) {
						log.info("");
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
						}
						if (ConfiguracionVU.isTecladoVirtual()) {
							TimerInactividadCambio.cancel();
							tvTeclado = TecladoVirtual.getInstance(parent, configuracion, eCodigoOperacion.getText(), 3, codigoOperacion, mascaraCodigoOperacion);
							if (TimerInactividadCambio.isIndTimeInactividad()) {
								TimerInactividadCambio.cancelTV();
								windowAction(AbstractDialogoBase.CMD_CANCEL);
							}else{
								TimerInactividadCambio.init();
								TimerInactividadCambio.cancelTV();
								mensajesPanel.deleteNotificacion();
								mensajeError="";
							}
						}
					}
	
					@Override
					public void mousePressed(MouseEvent e) {
						
					}
	
					@Override
					public void mouseReleased(MouseEvent e) {
						
					}
	
					@Override
					public void mouseEntered(MouseEvent e) {
						
					}
	
					@Override
					public void mouseExited(MouseEvent e) {
						
					}
				});
				codigoOperacion.addFocusListener(new FocusListener() {
	
					@Override
					public void focusGained(FocusEvent e) {
						if (imagenes.size() > 0) {
							ayudaPanel.setIcon(imagenes.get(codigoOperacion.getName()));
						}	
					}
	
					@Override
					public void focusLost(FocusEvent e) {
					}
				});
				codigoOperacion.addKeyListener(new ProcesoTeclado(codigoOperacion));
				break;
	
			case "bancoTelf":
				bancoTelf.addFocusListener(new FocusListener() {
					@Override
					public void focusGained(FocusEvent e) {
						// Unlike the other handlers, this does not check that imagenes is
						// non-empty. A missing key gives null, which clears the icon. Each focus
						// gain also resets the selection to the first entry.
						ayudaPanel.setIcon(imagenes.get(bancoTelf.getName()));
						bancoTelf.setSelectedIndex(0); 
						TimerInactividadCambio.init();
					}
	
					@Override
					public void focusLost(FocusEvent e) {
	
					}
				});
				bancoTelf.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						TimerInactividadCambio.init();
					}
				});
				break;
	
			case "ciTelf":
				ciTelf.addFocusListener(new FocusListener() {
					@Override
					public void focusGained(FocusEvent e) {
						ayudaPanel.setIcon(imagenes.get(ciTelf.getName()));
						// Same as bancoTelf: the icon may be cleared, and the selection returns to
						// the first entry on every focus gain.
						ciTelf.setSelectedIndex(0);
						TimerInactividadCambio.init();
					}
	
					@Override
					public void focusLost(FocusEvent e) {
				
					}
				});
				ciTelf.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						TimerInactividadCambio.init();
					}
				});
				break;
	
			default:
		}
	
	}
	
	/**
	 * Finds datosCambio's terminal code in the comma-separated termCod list and takes the
	 * description at the same index. With "01,02", "A,B" and vtId "02" it shows " B", and with no
	 * match or a failure it shows " ".
	 */
	protected void armarTVerminal() {
		String empresaVTId = "";
		try {
			String[] terminales = sistConfiguracion.getTermCod().split(",");
			String[] descripcion = sistConfiguracion.getDescripcion().split(",");
			for (int i = 0; i < terminales.length; i++) {
				if (terminales[i].equals(datosCambio.getVtId())) {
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
		// Etiqueta Asignada en archivo
		try {
			// A missing or non-numeric "window.vtId" keeps the previous posVTerminal. The next
			// line then needs "<pos>.label" to exist, or it throws MissingResourceException.
			posVTerminal = Integer.parseInt(resources.getString("window.vtId"));
		} catch (Exception e) {
	
		}
		eVTerminal.setText(resources.getString(posVTerminal + ".label"));
		eVTerminal.setPreferredSize(new Dimension(lenEtiqVTId, altoVTId));
		eVTerminal.setFont(fo);
		// Valor asignado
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
		// The leading space pads the description away from the label border.
		vtIdSeleccionado.setText(" " + empresaVTId);
		
	}
	
	/**
	 * Builds a new terminal combo on every call, with one InfoCombo per configured terminal shown
	 * as " " plus its description and carrying the code as its value.
	 */
	protected void armarTVerminalASeleccionar() {
		// Etiqueta Asignada en archivo
		try {
			posVTerminal = Integer.parseInt(resources.getString("window.vtId"));
		} catch (Exception e) {
	
		}
		fo = modeloLabel.getFont();
		if (ConfiguracionVU.isModoAmpliado()) {
			fo = ThemeMetal.labelFont;
		}
		eVTerminal.setText(resources.getString(posVTerminal + ".label"));
		eVTerminal.setPreferredSize(new Dimension(lenEtiqVTId, altoVTId));
		eVTerminal.setFont(fo);
		String[] terminales = null;
		String[] descripcion = null;
		try {
			terminales = sistConfiguracion.getTermCod().split(",");
			descripcion = sistConfiguracion.getDescripcion().split(",");
	
		} catch (Exception e) {
	
		}
		// Valor asignado
		fo = modeloLabel.getFont();
		if (ConfiguracionVU.isModoAmpliado()) {
			fo = ThemeMetal.userFont;
		}
	
		vtIdASeleccionar = new AppJComboBox();
		vtIdASeleccionar.setName("vtIdASeleccionar");
		vtIdASeleccionar.setBackground(Color.WHITE);
		vtIdASeleccionar.setFont(fo);
		vtIdASeleccionar.setPreferredSize(new Dimension(lenComboVTId, altoComboBco));
		vtIdASeleccionar.setOpaque(true);
		
		
		InfoCombo info = null;
		int j=0;
		// Both lists must have been read. If reading the configuration failed, no terminal is
		// listed.
		for (int i = 0; terminales != null && descripcion != null && i < terminales.length; i++) {
			info = new InfoCombo(" "+descripcion[i], terminales[i]);
			vtIdASeleccionar.addItem(info);
		
			
		}
		// These listeners only show the help image stored under "vtIdASeleccionar" and do not
		// touch the inactivity timer.
		vtIdASeleccionar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (imagenes.size() > 0) {
					ayudaPanel.setIcon(imagenes.get("vtIdASeleccionar"));
				}
			}
		});
	
		vtIdASeleccionar.addMouseListener(new MouseListener() {
	
			@Override
			public void mouseClicked(MouseEvent e) {
				if (imagenes.size() > 0) {
					ayudaPanel.setIcon(imagenes.get("vtIdASeleccionar"));
				}
			}
	
			@Override
			public void mousePressed(MouseEvent e) {
	
			}
	
			@Override
			public void mouseReleased(MouseEvent e) {
	
			}
	
			@Override
			public void mouseEntered(MouseEvent e) {
			}
	
			@Override
			public void mouseExited(MouseEvent e) {
	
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
	 * Builds a mask of digits '#' characters, so 4 gives "####", and blocks any non-digit edit. If
	 * the mask cannot be built, the exception is swallowed and null is returned.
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
	 * Installs a numeric formatter pair on cedulaIdentidad bounded to 0 through the converted
	 * maximum, plus a nine-'#' MaskFormatter for the virtual keyboard. The first argument of the
	 * two-argument factory is the default formatter, which also serves while editing, and the
	 * second serves for display.
	 */
	protected void armarMascaraCedula() {
		String txtMascara = "#########";
		Double maximoPermitido = Conversion.formatMontoDouble("99999999999");

		Locale loc = new Locale("de", "FB");
		NumberFormat formato = NumberFormat.getNumberInstance(loc);
		DecimalFormat formatoCI = (DecimalFormat) formato;
		formatoCI.applyPattern(txtMascara);

		NumberFormatter enFormatCI = new NumberFormatter(formatoCI);
		enFormatCI.setAllowsInvalid(true);
		enFormatCI.setMinimum(new Double(0.00));
		enFormatCI.setMaximum(maximoPermitido);
		enFormatCI.setOverwriteMode(true);
		// This formatter commits the value on each valid keystroke, but in this factory it is the
		// display formatter, used when the field lacks focus.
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
	 * Sixteen-digit version of armarMascaraCedula for codigoOperacion. It must run after
	 * armarCampos created that field, and it replaces the mask built there with sixteen '#'.
	 */
	protected void armarMascaraOTP() {
		String txtMascara = "################";
		Double maximoPermitido = Conversion.formatMontoDouble("9999999999999999");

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
		} catch (ParseException e) {
		}
	}

	
	/**
	 * Clones the configured amount format twice, so neither formatter changes the shared
	 * ConfiguracionVP instance or the other. Values below 0.01 or above mtoMaximoPermitido are
	 * invalid, and edits that would make them invalid are blocked.
	 */
	protected void armarMascaraMonto() {
		DecimalFormat formatoMonto = (DecimalFormat) (ConfiguracionVP.getFormatoMonto()).clone();
	
		enFormat = new NumberFormatter(formatoMonto);
		enFormat.setAllowsInvalid(false);
		enFormat.setMinimum(new Double(0.01));
		enFormat.setMaximum(mtoMaximoPermitido);
		enFormat.setOverwriteMode(true);
		enFormat.setCommitsOnValidEdit(true);
	
		formatoMonto = (DecimalFormat) (ConfiguracionVP.getFormatoMonto()).clone();
		dnFormat = new NumberFormatter(formatoMonto);
		dnFormat.setMinimum(new Double(0.01));
		dnFormat.setMaximum(mtoMaximoPermitido);
		dnFormat.setAllowsInvalid(false);
	
		// The new factory is kept in currFactory, enFormat and dnFormat. Each call replaces all
		// three and the factory of montoCompra.
		currFactory = new DefaultFormatterFactory(dnFormat, enFormat);
	
		montoCompra.setFormatterFactory(currFactory);
	}
	
	

	/**
	 * Permissive thirteen-digit integer formatter used while montoCompra has focus. Invalid edits
	 * are allowed, and the range is 0 through the converted maximum, so typing is not blocked
	 * mid-entry. Focus loss swaps in armarMascaraMonto.
	 */
	protected void armarMascaraMontoProvisional() {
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
	 * Verifies text fields against their minimum length from parmValidacion. When that fails and
	 * the virtual keyboard is on and KeyboardEventHandler.isOnTime allows it, the keyboard opens
	 * so the user can correct the value, and the field is then checked again.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
	
			mensajesPanel.deleteNotificacion();
			mensajeError = " ";
			boolean retorno = true;
			String text;

			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
	
			text = ftf.getText();
			// Trimming before the check means surrounding spaces do not count toward the length.
			// For example, "  12" with minsize 3 fails.
			text = text.trim();
			
			retorno =validarCampoTexto (ftf,text);
			if (!retorno) { 
				
				if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadCambio.cancel();
					String etiq = "";
					MaskFormatter mascara=null;
					// Picks the label and mask for the keyboard by field name. Any name other than
					// the first two is treated as codigoOperacion.
					switch (ftf.getName()) {
						case "cedulaIdentidad":
							etiq = eCedulaIdentidad.getText();
							mascara=mascaraCedulaRIF;
						break;
						case "numeroTelefono":
							etiq = eNumeroTelefono.getText(); 
							mascara=mascaraNumeroTelefono;
						break;
						default:
							etiq = eCodigoOperacion.getText();
							mascara=mascaraCodigoOperacion;
						break;
					}
					
					tvTeclado = TecladoVirtual.getInstance(parent, configuracion, etiq, 3, ftf, mascara);
					if (TimerInactividadCambio.isIndTimeInactividad()) {
						TimerInactividadCambio.cancelTV();
						windowAction(AbstractDialogoBase.CMD_CANCEL);
					}else {
						TimerInactividadCambio.init();
						TimerInactividadCambio.cancelTV();
						mensajesPanel.deleteNotificacion();
						mensajeError="";
					} 
					retorno = false;
				}
				
				text = ftf.getText().trim();
			
				text = ftf.getText();
				text = text.trim();
				// The final result comes from re-validating the current text, whether or not the
				// keyboard was shown.
				retorno =validarCampoTexto (ftf,text);
			}
	
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			// The trimmed text is always written back, so " 123 " becomes "123" on each
			// verification.
			ftf.setText(text);
			ftf.setBackground(Color.WHITE);
			return retorno;
		}
	
		/**
		 * Focus can leave only when verify passes, so its side effects (notification, keyboard)
		 * run on every attempt to leave.
		 */
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	
	}

	public class FormattedMonedaFieldVerifier extends InputVerifier {
		/**
		 * Checks that the amount text parses with the field's active formatter. On failure it may
		 * open TecladoMoneda, and then it parses again.
		 */
		public boolean verify(JComponent input) {

			mensajesPanel.deleteNotificacion();
			mensajeError = " ";
			 JComponent ftf = (AppJFormattedTextField) input;

			String text =  ( (AppJFormattedTextField) ftf).getText();

			text = text.trim();
			boolean retorno = true;

			JFormattedTextField.AbstractFormatter formatter =  ( (AppJFormattedTextField) ftf).getFormatter();
 
			try {
				// getFormatter returns the formatter currently in use. While montoCompra has focus
				// this is the permissive digit formatter, so an empty text is the usual failure.
				formatter.stringToValue(text);
			} catch (ParseException pe) {
				mensajeError = "Ingrese el Monto de la Transaccion.";
				retorno = false;
			}

			if (retorno) {
				mensajesPanel.deleteNotificacion();
				ftf.setBackground(Color.WHITE);
				// A successful first parse returns here, so the keyboard and the second parse run
				// only after a failure.
				return retorno;
			} else {
				if (ConfiguracionVU.isTecladoVirtual() && KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadCambio.cancel();
					tvMoneda = TecladoMoneda.getInstance(parent, configuracion, eMontoCompra.getText(), (JFormattedTextField)ftf);
			
					if (TimerInactividadCambio.isIndTimeInactividad()) {
						// Uses cancelTVM, the timer call for the money keyboard, where the
						// text-field verifier uses cancelTV.
						TimerInactividadCambio.cancelTVM();
						windowAction(AbstractDialogoBase.CMD_CANCEL);
					}else {
						TimerInactividadCambio.init();
						TimerInactividadCambio.cancelTVM();
						mensajesPanel.deleteNotificacion();
					}
				}
			}
		
			retorno = true;
			try {
				text = ( (AppJFormattedTextField) ftf).getText();
				
				// The second parse uses the text as it now stands after any keyboard input,
				// without trimming.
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
	
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}

	}
	
	public class FormattedComboFieldVerifier extends InputVerifier {
		/**
		 * Reads the selected item as a String or as an InfoCombo's valor, so the combo needs a
		 * selected item. A blank value fails for every combo.
		 */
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
			case "banco":
				// Bank entries containing "0000" anywhere fail, so "0000" and "X 0000" are both
				// rejected.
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
	
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}

	}

	/**
	 * One-shot cancel timer: new Reminder(30000) calls windowAction(CMD_CANCEL) about 30 seconds
	 * later, on the Timer's own thread and not on the Swing event thread.
	 */
	public class Reminder {
		private final transient Timer timer;
	
		public Reminder(int miliseconds) {
			timer = new Timer();
			timer.schedule(new RemindTask(), miliseconds);
		}
	
		class RemindTask extends TimerTask {
			public void run() {
				windowAction(AbstractDialogoBase.CMD_CANCEL); 
				// Cancelling after the single run ends the Timer's background thread.
				timer.cancel(); // Terminate the timer thread
			}
		}

	}

	/**
	 * False until an OK command whose actionOK returned true, and false again after cancel.
	 */
	public boolean isButtonFlag() {
		return buttonFlag;
	}

	/**
	 * Non-null only when the dialog was built with the two-argument constructor and the user
	 * closed the window.
	 */
	public Exception getExcDialogo() {
		return excDialogo;
	}

	/**
	 * Set only by the three-argument constructor, so it is null when the two-argument constructor
	 * was used.
	 */
	public DatosCambio getDatosCambio() {
		return datosCambio;
	}
}
