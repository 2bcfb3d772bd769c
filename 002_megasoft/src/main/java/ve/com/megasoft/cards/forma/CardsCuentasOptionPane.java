/*
 * Shows a modal dialog where the user picks which associated Cards account to debit, and keeps the
 * chosen account id for the caller. The constructor calls initFormularioMsg, which fills parallel
 * id and description arrays and the list model from the balances map, lays out the list and the
 * Accept and Cancel buttons, and works out a height from the description count. Showing the modal
 * dialog at the end of the constructor blocks until the dialog is disposed, so the caller reads
 * getTipoCuentaSeleccionado after construction returns. Focus and key activity on the list start
 * an inactivity timer, and windowAction cancels it.
 */
package ve.com.megasoft.cards.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.universal.util.TimerInactividadCardsCtas;
import ve.com.megasoft.util.FocusHack;

public class CardsCuentasOptionPane extends JDialog {

	private static final long serialVersionUID = 1934887910619434595L;

	private static final Logger log = LogManager.getLogger(CardsCuentasOptionPane.class);

	protected Locale locale = Locale.getDefault();

	protected ResourceBundle resources = null;

	private static final String CMD_OK = "cmd.ok";

	private static final String CMD_CANCEL = "cmd.cancel";

	private JFrame parent;
	private Color c = UIManager.getColor("OptionPaneUI.background");

	// Variable de configuracion Cards
  private ConfiguracionVU configuracion = null;
  
	// Paneles
	private JPanel panelMensaje = new JPanel(new GridBagLayout());
	private JPanel buttonPanel = new JPanel();
	private JPanel jpTipoCuenta = new JPanel();

	// Lista de cuentas
  private JLabel eTipoCuenta = new JLabel();
  /**
   * Rows of this list line up by index with idTipoCuenta and descTipoCuenta, because
   * cargaValoresTablas appends to all three with the same counter; windowAction relies on this to
   * map the selected row back to an id.
   */
  private JList<?> tipoCuenta = new JList<>();
  private DefaultListModel tipoCuentaModel = new DefaultListModel<>();
  
	// Valores de parametros
  private Map<String, Object[]> listaSaldosCards = null;
  
	/**
	 * Sized to the configured number of account types, not to the number of keys found, so slots
	 * past the last matched key stay null.
	 */
	private String[] idTipoCuenta = null;
	private String[] descTipoCuenta = null;

	// Valores de salida de los parametros;
	private String tipoCuentaSeleccionado = "";

	/**
	 * Window height in pixels, from calcularLongHeight plus 150; it sets the initial bounds, and
	 * pack() then resizes the dialog to the content's preferred size.
	 */
	private int height = 0;

	/**
	 * This is the default constructor
	 * 
	 * @param parent
	 * @param configuracion
	 * @param listaSaldosCards
	 * @throws HeadlessException
	 */
	public CardsCuentasOptionPane(JFrame parent, ConfiguracionVU configuracion, Map<String, Object[]> listaSaldosCards)
			throws HeadlessException {
		// Modal, so setVisible(true) at the end of the constructor does not return until the
		// dialog is disposed.
		super(parent, true);
		this.parent = parent;
		this.configuracion = configuracion;
		this.listaSaldosCards = listaSaldosCards;

		this.setTitle("Cards - "+" Cuentas Asociadas");
		// Closing from the title bar is ignored; the dialog ends through windowAction, which both
		// buttons call.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Must run before the content pane is assembled, because it fills panelMensaje,
		// buttonPanel and the height used by setBounds.
		initFormularioMsg();

		JPanel jContentPane = new JPanel();

		jContentPane.setLayout(new BorderLayout());
		jContentPane.add(panelMensaje, BorderLayout.CENTER);
		jContentPane.add(buttonPanel, BorderLayout.SOUTH);

		this.setContentPane(jContentPane);
		this.setBounds(new Rectangle(0, 0, 280, height));

		// Places the dialog 20 pixels right of and 100 pixels below the parent's top-left corner,
		// so the parent must not be null.
		this.setLocation(this.parent.getLocation().x + 20, this.parent.getLocation().y + 100);

		this.pack();

		FocusHack fh = new FocusHack(this);
		fh.start();
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setLocation(this.parent.getLocation().x + 20, this.parent.getLocation().y + 100);
		this.setAlwaysOnTop(true);
		// Blocks here while the user chooses; when it returns, getTipoCuentaSeleccionado holds the
		// result.
		this.setVisible(true);
	}

	/**
	 * Gestiona los eventos text y de ratón
	 * 
	 * @param actionCommand
	 */
	public void windowAction(Object actionCommand) {
	  // Stops the inactivity timer that focus or key activity on the list started, before the
	  // result is decided.
	  TimerInactividadCardsCtas.cancel();
		
		String cmd = null;
		// An ActionEvent supplies its action command; any other object is compared through its
		// toString, so a caller may pass the command string directly.
		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else {
				cmd = actionCommand.toString();
			}
		}

		// Accept stores the id behind the selected row. Any other command, including Cancel,
		// or Accept with no row selected, yields "0".
		if (cmd.equals(CMD_OK) && tipoCuenta.getSelectedIndex() >= 0) {
		  int indice = tipoCuenta.getSelectedIndex();
		  // Example: with only keys 4 and 9 present, selecting row 1 reads idTipoCuenta[1] and
		  // gives "9".
		  tipoCuentaSeleccionado = idTipoCuenta[indice];
		} else {
			tipoCuentaSeleccionado = "0";
		}

		// Clears the components and releases the window, which lets the blocked setVisible call in
		// the constructor return.
		removeAll();
		dispose();
	}

	/**
	 * Hace que la tecla Enter accione el boton cuando tiene el foco,
	 * igual que la barra espaciadora.
	 * 
	 * @param button boton al que se registra la accion
	 */
	public static void enterPressesWhenFocused(AppJButton button) {
		// Press and release are bound separately, each to the action the button already uses for
		// the matching space-bar event, and only while the button has focus.
		button.registerKeyboardAction(button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
		button.registerKeyboardAction(button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);

	}

	/*
	 * Construyendo el formulario de seleccion de cuenta
	 */
	protected void initFormularioMsg() {
		
		// Any failure while loading or building the list is logged and swallowed, so the dialog
		// still gets its border and buttons, possibly with an empty list.
		try {
		
			String resourceFile = "ve.com.megasoft.universal.resources.bundles.TipoCuentaCards";
			
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			
			cargaValoresTablas();
			construirPanelCampos();
			
			// Example: a font height of 16 and three descriptions give (16 + 10) * 3 + 150 = 228
			// pixels.
			height = calcularLongHeight(jpTipoCuenta, descTipoCuenta) + 150;
			
		}catch(Exception e) {
			log.error("Error construyendo el formulario de cuentas", e);
		}

		// Panel principal 
		panelMensaje.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		panelMensaje.setSize(new Dimension(700, 450));
		panelMensaje.add(jpTipoCuenta, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
				new Insets(5, 0, 0, 0)));

		// Definiendo los botones
		AppJButton siButton = new AppJButton();
		siButton.setText("Aceptar");
		siButton.setActionCommand(CMD_OK);
		// Both buttons go through windowAction, which tells them apart by the action command set
		// on each.
		siButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				windowAction(event);
			}
		});
		siButton.setVerifyInputWhenFocusTarget(true);

		AppJButton noButton = new AppJButton();
		noButton.setText("Cancelar");
		noButton.setActionCommand(CMD_CANCEL);
		noButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				windowAction(event);
			}
		});

		noButton.setVerifyInputWhenFocusTarget(true);

		// Panel para los botones
		buttonPanel.setLayout(new GridBagLayout());
		// Rigid areas in columns 0 and 4 add vertical space above and below the button row, and
		// the one in column 2 keeps an 8-pixel gap between Accept and Cancel.
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)),
				UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, null));
		buttonPanel.add(siButton,
				UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST, null));
		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)),
				UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.CENTER, null));
		buttonPanel.add(noButton,
				UtilFormas.setGridContraints("gridx=3,gridy=1", GridBagConstraints.EAST, null));
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)),
				UtilFormas.setGridContraints("gridx=4,gridy=2", GridBagConstraints.CENTER, null));
		
	}

	/**
	 * This method initializes panel de campos
	 */
	private void construirPanelCampos() {

		// Titulo del Panel de Campos
		this.eTipoCuenta.setText("Seleccione la Cuenta a debitar");

		// Definiendo la lista de cuentas
		this.tipoCuenta.setBackground(c);
		this.tipoCuenta.setFont(new Font("Arial", Font.PLAIN, 12));
		this.tipoCuenta.setVisibleRowCount(descTipoCuenta.length);
		this.tipoCuenta.setFixedCellWidth(130);
		this.tipoCuenta.setFixedCellHeight(20);
		this.tipoCuenta.setBorder(new LineBorder(Color.DARK_GRAY));
		this.tipoCuenta.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.tipoCuenta.setModel(tipoCuentaModel);
		// Preselects the first row, so pressing Accept at once picks the first account in 5, 4, 9
		// order.
		this.tipoCuenta.setSelectedIndex(0);
		this.tipoCuenta.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Each focus gain resets the selection to the first row and calls init on the
				// inactivity timer.
				tipoCuenta.setSelectedIndex(0);
				TimerInactividadCardsCtas.init();
			}

			public void focusLost(FocusEvent e) {
			}
		});
		
		this.tipoCuenta.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Each key press on the list calls init again; windowAction later cancels the
				// timer.
				TimerInactividadCardsCtas.init();
			}
		});
		
		jpTipoCuenta.setLayout(new GridBagLayout());
		jpTipoCuenta.add(eTipoCuenta,
		UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 3, 0)));
		jpTipoCuenta.add(tipoCuenta,
		UtilFormas.setGridContraints("gridx=0,gridy=1,ipadx=90", GridBagConstraints.WEST, new Insets(0, 5, 3, 0)));
		// calcularLongHeight also switches jpTipoCuenta to a bold font as a side effect.
		height = calcularLongHeight(jpTipoCuenta, descTipoCuenta) + 150;
	}

	/**
	 * Carga en un arreglo los valores de la cuenta dependiendo del origen...
	 * 
	 */
	protected void cargaValoresTablas() {

		try {
			log.info("");

			// If more of the keys 5, 4 and 9 are present than the configured count, the write past
			// the end throws and is caught below, and the entries already written stay in place.
			descTipoCuenta = new String[ConfiguracionCards.getTipoCuentaCards().size()];
			idTipoCuenta = new String[ConfiguracionCards.getTipoCuentaCards().size()];
			
			int i = 0;

			Object[] valores = new Object[2];

			// Agregando las cuentas disponibles en el orden 5, 4, 9
			if(listaSaldosCards.containsKey("5")) {
				// Element 0 of each map value is taken as the account description.
				valores = listaSaldosCards.get("5");
				idTipoCuenta[i] = "5";
				descTipoCuenta[i] = (String) valores[0];
				// The leading space pads the text inside the list cell; descTipoCuenta keeps the
				// unpadded text.
				tipoCuentaModel.addElement(" "+descTipoCuenta[i]);
				i = i + 1;
			}
				
			// Only keys present in the map are added, so i counts filled slots and a missing key
			// moves later ones up: with only 4 and 9, they land at indexes 0 and 1.
			valores = new Object[2];
			if(listaSaldosCards.containsKey("4")) {
				valores = listaSaldosCards.get("4");
				idTipoCuenta[i] = "4";
				descTipoCuenta[i] = (String) valores[0];
				tipoCuentaModel.addElement(" "+descTipoCuenta[i]);
				i = i + 1;
			}

			valores = new Object[2];
			if(listaSaldosCards.containsKey("9")) {
				valores = listaSaldosCards.get("9");
				idTipoCuenta[i] = "9";
				descTipoCuenta[i] = (String) valores[0];
				tipoCuentaModel.addElement(" "+descTipoCuenta[i]);
				i = i + 1;
			}
			
			
		} catch (Exception e) {
			// A null map or a non-String description also ends here, and any rows added so far
			// stay in the model.
			log.error("Error cargando las cuentas asociadas", e);
			return;
		}

		log.info("");
	}

	/**
	 * Una funcion de obtencion de altura para los valores del combo
	 * 
	 * @param jc
	 * @param message
	 * @return
	 */
	private int calcularLongHeight(JComponent jc, Object[] message) {

		// Replaces the component's font with a bold copy of the same name and size, so the height
		// below is measured for bold text; the change stays on the component.
		Font newTextFieldFont = new Font(jc.getFont().getName(), Font.BOLD, jc.getFont().getSize());
		jc.setFont(newTextFieldFont);

		FontMetrics metrics = jc.getFontMetrics(jc.getFont());

		// Each entry gets its line height plus 10 pixels; a null array throws here, and
		// initFormularioMsg catches that.
		return (metrics.getHeight() + 10) * message.length;
	}

	public String getTipoCuentaSeleccionado() {
		// Empty string until windowAction runs; after that, the chosen id, or "0".
		return tipoCuentaSeleccionado;
	}

}
