/*
 * Builds and shows a dialog that collects the customer's identification, amounts, bank, phone,
 * operation code, currency and the account type for a refund, then writes the validated values
 * into the shared DatosOrigenDestino. The constructor loads the bank and currency lists from
 * ConfiguracionO2D. It then calls construirPanelCampos, which creates the inputs from numbered
 * resource keys, fills the account table through ejecutarConsulta and arranges three GroupLayout
 * sub-panels. The constructor shows the dialog last. actionOK checks the inputs in screen order
 * and stops at the first one that fails. Which inputs exist depends on transOrigen and on whether
 * an amount, currency or virtual terminal id was already loaded.
 */
package ve.com.megasoft.origenDestino.formas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.origenDestino.util.TimerInactividadOrigenDestino;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * The input components, panels, resources, configuracionO2D, excDialogo and the timer-related
 * state used here are not declared in this class, so they come from AbstractDialogoAmpliado. This
 * subclass only creates, arranges and reads them.
 */
public class DialogoSolicitudLibrePagoAmpliado extends AbstractDialogoAmpliado {

    private static final long serialVersionUID = 3857567287965937597L;
    private static final Logger log = LogManager.getLogger(DialogoSolicitudLibrePagoAmpliado.class);

    /**
     * The constructor does all of the work, including setVisible(true) at the end, so creating the
     * object also displays it. transOrigen selects which amount fields are built, and the same
     * value is checked again in actionOK.
     */
    public DialogoSolicitudLibrePagoAmpliado(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosOrigenDestino datosOrigenDestino, int transOrigen) {
	super(parent, configuracion, datosOrigenDestino, resourceFile);

	log.info("constructor");

	try {
	    // Configuration failures are stored in excDialogo instead of being thrown, so construction
	    // continues with whatever was loaded.
	    configuracionO2D = ConfiguracionO2D.getInstance();
	    this.transOrigen = transOrigen;

	} catch (Exception e) {
	    excDialogo = new VPosException(e.getMessage());
	}

	try {
	    // This is the list of bank names offered in bancoO2D. If loading it fails, the exception
	    // replaces any earlier one held in excDialogo.
	    bancoO2DModel = configuracionO2D.getBancoAcqcodevueltolibrepago();
	} catch (Exception e) {
	    excDialogo = new VPosException(e.getMessage());
	}

	try {
	    // Copies the currency map's keys into tipoMonedaO2DModel in the map's iteration order. For
	    // example, a map with two keys gives an array of length 2 holding those keys. If any step
	    // fails, the constructor returns at once, so no panels are built and the dialog is never
	    // shown.
	    Iterator it = ConfiguracionO2D.getTipoMonedaO2D().keySet().iterator();
	    tipoMonedaO2DModel = new String[ConfiguracionO2D.getTipoMonedaO2D().size()];
	    String key = "";
	    int i = 0;

	    while (it.hasNext()) {
		key = (String) it.next();
		tipoMonedaO2DModel[i] = key;
		i++;
	    }
	} catch (Exception e) {
	    return;
	}

	// Uses GridBagLayout because construirPanelCampos adds its sub-panels with gridx/gridy
	// constraints.
	camposPanel.setLayout(new GridBagLayout());
	camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	construirPanelCampos();

	construirPanelBotones("Continuar", "Cancelar");

	String title = "";

	// If the resource key is missing, the exception is ignored and the title stays as the empty
	// string.
	try {
	    title = resources.getString("window.title");
	} catch (Exception e) {
	}

	int pos = 0;

	// The content pane has three rows. Row 0 holds the messages and spans both columns. Row 1 puts
	// the fields and the help panel side by side. Row 2 holds the buttons.
	this.jContentPane.setLayout(new GridBagLayout());

	this.jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
		new Insets(0, 0, 0, 0)));
	pos++;
	this.jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
	this.jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));

	pos++;
	// fill=2 is the numeric value of GridBagConstraints.HORIZONTAL, so the buttons row stretches
	// the same way as the messages row.
	this.jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + 2 + ",gridwidth=2,fill=2", GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

	this.setTitle(title);
	getContentPane().add(jContentPane, java.awt.BorderLayout.CENTER);
	this.setResizable(false);
	// pack must run after every panel is added, because the dialog's size is computed from the
	// preferred sizes of its children.
	this.pack();

	FocusHack fh = new FocusHack(this);
	fh.start();

	// Places the dialog at the parent's top-left corner rather than centering it.
	this.setLocation(parent.getLocation().x, parent.getLocation().y);
	this.setAlwaysOnTop(true);
	// The inactivity timer is started and initialized before setVisible. actionOK cancels it when
	// the user confirms.
	TimerInactividadOrigenDestino.start(this);
	TimerInactividadOrigenDestino.init();

	this.setVisible(true);

    }

    /**
     * Returns true only when every present input passes its verifier and an account row is chosen.
     * On the first failure it highlights that input in cyan, focuses it and returns false. Values
     * already copied into datosOrigenDestino by earlier steps stay set.
     */
    protected boolean actionOK() {

	// The timer is cancelled before any check runs, so a false return leaves it stopped.
	TimerInactividadOrigenDestino.cancel();

	datosOrigenDestino.setModo("2");

	String valor;

	valor = (String) tipoIdentificacion.getSelectedItem();
	// Converts the displayed identification type into its code through configuracionO2D.
	datosOrigenDestino.setTipoIdentificacion(configuracionO2D.getCodigoTipoIdentificacion(valor));

	// An input with no verifier is skipped completely, and nothing from it is copied into
	// datosOrigenDestino.
	if (cedulaIdentidad.getInputVerifier() != null) {
	    if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
		cedulaIdentidad.setBackground(Color.CYAN);
		cedulaIdentidad.requestFocusInWindow();
		return false;
	    } else {
		datosOrigenDestino.setCedulaIdentidad(cedulaIdentidad.getText().trim());
	    }
	}

	// Si el origen no es 1722 y el monto es editable
	if (transOrigen != 1722 && montoCompra != null) {
	    // montoCompra is null in the case where the layout shows montoCompraT instead. In that
	    // case the amount already in datosOrigenDestino is kept unchanged.
	    if (montoCompra.getInputVerifier() != null) {
		if (!montoCompra.getInputVerifier().verify(montoCompra)) {
		    montoCompra.setBackground(Color.CYAN);
		    montoCompra.requestFocusInWindow();
		    return false;
		} else {
		    datosOrigenDestino.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
		}
	    }
	}

	// tipoCuentaSelecciona is set only by the table's Enter key and mouse-click handlers. The
	// value -1 means no row was chosen.
	if (tipoCuentaSelecciona == -1) {
	    mensajesPanel.setNotificacion("Debe seleccionar la cuenta a devolver.");
	    return false;
	}

	// The row index also indexes tipoCuentaVueltoPrivadoValores, which ejecutarConsulta filled in
	// the same order as the table rows. For example, a map entry with key "X" and value 3 gives
	// the row {"X","3"}, so tipoCuenta becomes "3" and descrCuenta becomes "X".
	datosOrigenDestino.setTipoCuenta(tipoCuentaVueltoPrivadoValores[tipoCuentaSelecciona][1]);
	datosOrigenDestino.setDescrCuenta(tipoCuentaVueltoPrivadoValores[tipoCuentaSelecciona][0]);

	if (bancoO2D.getInputVerifier() != null) {
	    if (!bancoO2D.getInputVerifier().verify(bancoO2D)) {
		bancoO2D.setBackground(Color.CYAN);
		bancoO2D.requestFocusInWindow();
		return false;
	    } else {
		valor = (String) bancoO2D.getSelectedItem();
		// Maps the selected bank's display name to its code through configuracionO2D before
		// storing it as the AcqCode.
		datosOrigenDestino.setAcqCode(configuracionO2D.getCodigoAcqcodec2p(valor));
	    }
	}

	if (codigoArea.getInputVerifier() != null) {
	    if (!codigoArea.getInputVerifier().verify(codigoArea)) {
		codigoArea.setBackground(Color.CYAN);
		codigoArea.requestFocusInWindow();
		return false;
	    } else {
		// The area code is stored exactly as the combo item is shown.
		datosOrigenDestino.setAreaTelefono((String) codigoArea.getSelectedItem());
	    }
	}

	if (numeroTelefono.getInputVerifier() != null) {
	    if (!numeroTelefono.getInputVerifier().verify(numeroTelefono)) {
		numeroTelefono.setBackground(Color.CYAN);
		numeroTelefono.requestFocusInWindow();
		return false;
	    } else {
		datosOrigenDestino.setNumeroTelefono(numeroTelefono.getText());
	    }
	}

	if (codigoOperacion.getInputVerifier() != null) {
	    if (!codigoOperacion.getInputVerifier().verify(codigoOperacion)) {
		codigoOperacion.setBackground(Color.CYAN);
		codigoOperacion.requestFocusInWindow();
		return false;
	    } else {
		// The operation code typed by the user is stored as the criptograma.
		datosOrigenDestino.setCriptograma(codigoOperacion.getText());
	    }
	}

	// An empty currency means construirPanelCampos showed comboTipoMoneda, so the choice is read
	// from that combo. The chosen name is stored as both the type and the description.
	if (datosOrigenDestino.getTipoMoneda().equals("")) {
	    String valorTipoMoneda = (String) comboTipoMoneda.getSelectedItem();
	    datosOrigenDestino.setTipoMoneda(valorTipoMoneda);
	    datosOrigenDestino.setDescrMoneda(valorTipoMoneda);
	}

	// Turns a currency name into its configured code when the name is a key of the map. For
	// example, if the map holds "N" → "C", a tipoMoneda of "N" becomes "C" while descrMoneda keeps
	// "N". A value that is not a key stays as it is.
	if (ConfiguracionO2D.getTipoMonedaO2D().containsKey(datosOrigenDestino.getTipoMoneda())) {
	    datosOrigenDestino.setTipoMoneda(ConfiguracionO2D.getTipoMonedaO2D().get(datosOrigenDestino.getTipoMoneda()));
	}

	// The virtual terminal id is read from the selector only when the feature is active and no id
	// was preloaded. This is the case where construirPanelCampos added vtIdASeleccionar rather
	// than vtIdSeleccionado.
	if (sistConfiguracion.isActivada() && datosOrigenDestino.getVtId().length() == 0) {
	    InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
	    datosOrigenDestino.setVtId(infoVTId.getValor());
	}

	return true;
    }

    /**
     * Reads each input's definition from the resource keys "pos.campo" and "pos.label". pos grows
     * only for inputs that are included, so later inputs shift to lower numbers. For transOrigen
     * 1722 the numbers run 1 type, 2 id, 3 services, 4 bank, 5 phone, 6 operation code, 7
     * currency. For 141 the services input is dropped instead, so 4 is the bank. Otherwise the
     * numbers run 3 purchase, 4 services and 5 through 8 for the rest.
     */
    private void construirPanelCampos() {

	/************************************************************************
	 * Compenentes para todo el formulario.
	 ***********************************************************************/
	int pos = 1;
	// Every input follows the same order: labels, then the label text, then the component, then
	// its actions. All steps are keyed by the resource value held in campo.
	campo = resources.getString(pos + ".campo");
	armarEtiquetas(campo);
	eTipoIdentificacion.setText(resources.getString(pos + ".label"));
	armarCampos(campo, pos);
	armarAcciones(campo);
	pos++;
	campo = resources.getString(pos + ".campo");
	armarEtiquetas(campo);
	eCedulaIdentidad.setText(resources.getString(pos + ".label"));
	armarCampos(campo, pos);
	armarAcciones(campo);

	/************************************************************************
	 * Componentes para todos los origenes que no sean 1722
	 ***********************************************************************/
	if (transOrigen != 1722) {
	    pos++;
	    campo = resources.getString(pos + ".campo");
	    armarEtiquetas(campo);
	    eMontoCompra.setText(resources.getString(pos + ".label"));
	    // A zero amount builds the editable input together with its actions. A positive amount
	    // builds the campo + "T" variant with no actions. A negative amount matches neither
	    // branch, so no amount component is built.
	    if (datosOrigenDestino.getMontoTransaccion().doubleValue() == 0.0) {
		armarCampos(campo, pos);
		armarAcciones(campo);
	    } else if (datosOrigenDestino.getMontoTransaccion().doubleValue() > 0.0) {
		armarCampos(campo + "T", pos);
	    }
	}

	/************************************************************************
	 * Componentes para todos los origenes que no sean 141
	 ***********************************************************************/
	if (transOrigen != 141) {
	    pos++;
	    // No armarAcciones call is made for the services amount.
	    campo = resources.getString(pos + ".campo");
	    armarEtiquetas(campo);
	    eMontoServicios.setText(resources.getString(pos + ".label"));
	    armarCampos(campo, pos);
	}

	/************************************************************************
	 * Componentes Bancos O2D
	 ***********************************************************************/
	pos++;
	campo = resources.getString(pos + ".campo");
	armarEtiquetas(campo);
	eBancoO2D.setText(resources.getString(pos + ".label"));
	armarCampos(campo, pos);
	armarAcciones(campo);

	/***
	 * Panel Banco
	 */
	jpBancoO2D.setLayout(new java.awt.GridBagLayout());
	jpBancoO2D.add(eBancoO2D, UtilFormas.setGridContraints("gridx=0,gridy=0", java.awt.GridBagConstraints.WEST,
		new java.awt.Insets(0, 0, 0, 0)));
	jpBancoO2D.add(bancoO2D, UtilFormas.setGridContraints("gridx=1,gridy=0", java.awt.GridBagConstraints.WEST,
		new java.awt.Insets(0, 8, 0, 0)));

	/************************************************************************
	 * Componentes para el telefono
	 ***********************************************************************/
	pos++;
	campo = resources.getString(pos + ".campo");
	armarEtiquetas(campo);
	eNumeroTelefono.setText(resources.getString(pos + ".label"));
	armarCampos(campo, pos);
	// One resource entry defines the phone, but actions are attached to two components, codigoArea
	// and numeroTelefono, using those literal names.
	armarAcciones("codigoArea");
	armarAcciones("numeroTelefono");

	jpNumeroTelefono.setLayout(new java.awt.GridBagLayout());
	// The area code sits to the left of the number with a 6-pixel gap. jpNumeroTelefono is then
	// placed as a single component in the fixed-data layout.
	jpNumeroTelefono.add(codigoArea, UtilFormas.setGridContraints("gridx=0,gridy=0", java.awt.GridBagConstraints.WEST,
		new java.awt.Insets(0, 0, 0, 6)));
	jpNumeroTelefono.add(numeroTelefono, UtilFormas.setGridContraints("gridx=1,gridy=0", java.awt.GridBagConstraints.WEST,
		new java.awt.Insets(0, 0, 0, 0)));

	/************************************************************************
	 * Componentes Criptograma
	 ***********************************************************************/
	pos++;
	campo = resources.getString(pos + ".campo");
	armarEtiquetas(campo);
	eCodigoOperacion.setText(resources.getString(pos + ".label"));
	armarCampos(campo, pos);
	armarAcciones(campo);

	// Sets FormattedTextFieldVerifier after armarCampos and armarAcciones have run. This is the
	// verifier that actionOK calls for codigoOperacion.
	codigoOperacion.setInputVerifier(new FormattedTextFieldVerifier());

	/************************************************************************
	 * Componentes para el tipo Moneda
	 ***********************************************************************/
	pos++;
	campo = resources.getString(pos + ".campo");
	armarEtiquetas(campo);
	eTipoMoneda.setText(resources.getString(pos + ".label"));
	armarCampos(campo, pos);
	armarAcciones(campo);

	/************************************************************************
	 * Componentes de la grilla Cuentas
	 ***********************************************************************/
	tableModel = new DefaultTableModel(dataCtas, columnNamesVuelto) {

	    public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	    }

	};
	jtCuentas = new javax.swing.JTable(tableModel);
	jtCuentas.setBackground(Color.white);

	jtCuentas.setFont(new java.awt.Font("Dialog", 0, 16));
	jtCuentas.setRowHeight(35);
	JTableHeader tblHdr = jtCuentas.getTableHeader();
	tblHdr.setFont(new java.awt.Font("Dialog", 1, 12));
	TableColumnModel columnModel = jtCuentas.getColumnModel();
	columnModel.getColumn(0).setPreferredWidth(80);
	// With a row height of 35, a viewport 105 pixels tall shows exactly three rows (105 / 35 = 3),
	// and the scrollbar reaches the rest.
	jtCuentas.setPreferredScrollableViewportSize(new Dimension(400, 105));

	scrollCuentas = new JScrollPane(jtCuentas);
	scrollCuentas.setBounds(jtCuentas.getBounds());
	scrollCuentas.getViewport().setBackground(Color.WHITE);
	// Removes the horizontal scrollbar and keeps the vertical one always visible.
	scrollCuentas.setHorizontalScrollBar(null);
	scrollCuentas.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	jtCuentas.addKeyListener(new KeyListener() {

	    // Key code 10 is KeyEvent.VK_ENTER. The event is consumed so JTable does not also move the
	    // selection to the next row. The current row is recorded and focus moves to the OK button.
	    public void keyPressed(KeyEvent e) {
		int p = e.getKeyCode();
		if (p == 10) {
		    e.consume();
		    tipoCuentaSelecciona = jtCuentas.getSelectedRow();
		    okButton.requestFocus();
		} else if (p == 9) {
		    // Key code 9 is KeyEvent.VK_TAB, which moves the selection down one row and wraps from
		    // the last row to the first. With three rows and row 2 selected, pos becomes -1 and
		    // then 0. With nothing selected, getSelectedRow returns -1, so row 0 is chosen.
		    int pos = jtCuentas.getSelectedRow();
		    if (jtCuentas.getSelectedRow() + 1 == jtCuentas.getRowCount()) {
			pos = -1;
		    }
		    pos++;
		    jtCuentas.changeSelection(pos, 0, false, false);
		}
	    }

	    public void keyTyped(KeyEvent e) {
	    }

	    public void keyReleased(KeyEvent e) {
	    }
	});
	jtCuentas.addMouseListener(new MouseAdapter() {

	    @Override
	    public void mouseClicked(MouseEvent e) {
		// mouseClicked fires after the click has changed the selection, so the selected row is
		// already the clicked one.
		tipoCuentaSelecciona = jtCuentas.getSelectedRow();
		okButton.requestFocus();
	    }
	});

	// The table stays hidden until ejecutarConsulta finishes filling it.
	jtCuentas.setVisible(false);

	JPanel panelTabla = new JPanel();
	panelTabla.add(scrollCuentas);

	/*********************************************************************
	 * Panel Virtual terminal
	 ********************************************************************/
	// validacion para saber si esta activada la verificacion del virtual terminal.
	try {
	    // Shows the preloaded terminal id as a fixed value, or offers a selector when no id was
	    // preloaded. If this block throws, the exception goes to excDialogo and the method
	    // returns. In that case the table is never filled and no sub-panel is added to
	    // camposPanel.
	    if (ConfiguracionVP.getInstance().isActivada()) {

		if (datosOrigenDestino.getVtId().length() > 0) {
		    super.armarTVerminal();
		} else {
		    super.armarTVerminalASeleccionar();
		}

		jpVTerminal = new JPanel();
		jpVTerminal.setLayout(new GridBagLayout());
		jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 10, 8)));
		if (datosOrigenDestino.getVtId().length() > 0) {
		    jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets(0, 0, 10, 8)));
		} else {
		    jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
		}
	    }
	} catch (Exception e) {
	    excDialogo = new VPosException(e.getMessage());
	    return;
	}

	/*********************************************************************
	 * Se llena la tabla
	 ********************************************************************/
	try {
	    // A failure here is only printed, and the rest of the layout is still built.
	    ejecutarConsulta();
	} catch (VPosException e) {
	    e.printStackTrace();
	}

	/*********************************
	 * Panel de Cliente
	 */
	JPanel jpPanelCliente = new JPanel();
	// The horizontal group lays out each label-and-field pair as a row. The vertical group stacks
	// labels and fields as two columns. GroupLayout requires every component to appear in both
	// groups, which is why each component is added twice.
	GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
	jpPanelCliente.setLayout(layoutCliente);
	layoutCliente.setAutoCreateGaps(true);

	// Gives both client labels the same height so their rows line up.
	layoutCliente.linkSize(SwingConstants.VERTICAL, eTipoIdentificacion, eCedulaIdentidad);

	GroupLayout.ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);

	// Horizontal
	GroupLayout.SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
	sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupClienteFila1.addGap(8);
	sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

	GroupLayout.SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
	sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupClienteFila2.addGap(8);
	sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

	GroupLayout.ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
	parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
	parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);

	GroupLayout.SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
	sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);

	parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
	layoutCliente.setHorizontalGroup(parallelGroupClienteH);

	// Vertical
	GroupLayout.ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);

	GroupLayout.SequentialGroup sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();
	sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

	GroupLayout.SequentialGroup sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();
	sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

	GroupLayout.ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
	parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
	parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);

	GroupLayout.SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();
	sequentialGroupClienteV.addGroup(parallelGroupCliente2);

	parallelGroupClienteV.addGroup(sequentialGroupClienteV);
	layoutCliente.setVerticalGroup(parallelGroupClienteV);

	/**
	 * Panel Montos
	 */
	JPanel jpPanelMontos = new JPanel();
	GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
	jpPanelMontos.setLayout(layoutMontos);
	layoutMontos.setAutoCreateGaps(true);

	// The two amount labels are given equal heights only for this origin value.
	if (transOrigen == 1721) {
	    layoutMontos.linkSize(SwingConstants.VERTICAL, eMontoCompra, eMontoServicios);
	}

	GroupLayout.ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);

	// Horizontal
	GroupLayout.SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
	// The purchase row is left out for 1722, and montoCompraT takes the place of montoCompra when
	// montoCompra is null. The vertical group below repeats exactly these conditions so that each
	// component appears in both groups.
	if (transOrigen != 1722) {
	    sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	    sequentialGroupMontosFila1.addGap(8);
	    if (montoCompra != null) {
		sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	    } else {
		sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	    }
	}

	GroupLayout.SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
	// The services row is left out for 141. The same test is repeated for the vertical group.
	if (transOrigen != 141) {
	    sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	    sequentialGroupMontosFila2.addGap(8);
	    sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	}

	GroupLayout.ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
	parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
	parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);

	GroupLayout.SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
	sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
	sequentialGroupMontosHorizontal.addGap(30);

	parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
	layoutMontos.setHorizontalGroup(parallelGroupMontosH);

	// Vertical
	GroupLayout.ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);

	GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
	if (transOrigen != 1722) {
	    sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	}
	if (transOrigen != 141) {
	    sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	}

	GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
	if (transOrigen != 1722) {
	    if (montoCompra != null) {
		sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	    } else {
		sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	    }
	}
	if (transOrigen != 141) {
	    sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	}

	GroupLayout.ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
	parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
	parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);

	GroupLayout.SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();
	sequentialGroupMontosV.addGap(5);
	sequentialGroupMontosV.addGroup(parallelGroupMontos2);

	parallelGroupMontosV.addGroup(sequentialGroupMontosV);
	layoutMontos.setVerticalGroup(parallelGroupMontosV);

	/**
	 * Panel Datos Fijos
	 */
	JPanel jpPanelFijos = new JPanel();
	GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
	jpPanelFijos.setLayout(layoutFijos);
	layoutFijos.setAutoCreateGaps(true);

	// Gives the four fixed labels equal heights so the rows stay aligned.
	layoutFijos.linkSize(SwingConstants.VERTICAL, eBancoO2D, eNumeroTelefono, eCodigoOperacion, eTipoMoneda);

	GroupLayout.ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);

	// Horizontal
	GroupLayout.SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
	sequentialGroupFijosFila1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupFijosFila1.addGap(8);
	sequentialGroupFijosFila1.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

	GroupLayout.SequentialGroup sequentialGroupFijosFila2 = layoutFijos.createSequentialGroup();
	sequentialGroupFijosFila2.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupFijosFila2.addGap(7);
	sequentialGroupFijosFila2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

	GroupLayout.SequentialGroup sequentialGroupFijosFila3 = layoutFijos.createSequentialGroup();
	sequentialGroupFijosFila3.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupFijosFila3.addGap(8);
	sequentialGroupFijosFila3.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

	GroupLayout.SequentialGroup sequentialGroupFijosFila4 = layoutFijos.createSequentialGroup();
	sequentialGroupFijosFila4.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupFijosFila4.addGap(7);
	// Uses the same empty-currency test as actionOK. The combo appears only when no currency was
	// preloaded, and otherwise tipoMoneda is shown.
	if (datosOrigenDestino.getTipoMoneda().equals("")) {
	    sequentialGroupFijosFila4.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	} else {
	    sequentialGroupFijosFila4.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	}

	GroupLayout.ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
	parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
	parallelGroupFijos1.addGroup(sequentialGroupFijosFila2);
	parallelGroupFijos1.addGroup(sequentialGroupFijosFila3);
	parallelGroupFijos1.addGroup(sequentialGroupFijosFila4);

	GroupLayout.SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
	sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
	sequentialGroupFijosHorizontal.addGap(30);

	parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);
	layoutFijos.setHorizontalGroup(parallelGroupFijosH);

	// Vertical
	GroupLayout.ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);

	GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
	sequentialGroupFijosColumna1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupFijosColumna1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupFijosColumna1.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupFijosColumna1.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

	GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
	sequentialGroupFijosColumna2.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	sequentialGroupFijosColumna2.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	if (datosOrigenDestino.getTipoMoneda().equals("")) {
	    sequentialGroupFijosColumna2.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	} else {
	    sequentialGroupFijosColumna2.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	}

	GroupLayout.ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
	parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
	parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);

	GroupLayout.SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
	sequentialGroupFijosV.addGroup(parallelGroupFijos2);
	sequentialGroupFijosV.addGap(5);

	parallelGroupFijosV.addGroup(sequentialGroupFijosV);
	layoutFijos.setVerticalGroup(parallelGroupFijosV);

	// Armar todos los paneles
	int xF = 15;
	camposPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));

	camposPanel.setSize(new Dimension(150, 250));

	// camposPanel has rows 0 to 2 for client, amounts and fixed data, row 3 for the account table
	// and row 4 for the optional virtual terminal panel.
	camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(10, 0, 0, xF)));
	camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 5, xF)));
	camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, 0, 0, xF)));

	camposPanel.add(panelTabla, UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0, 30, 0, 25)));

	// validacion para saber si esta activada la verificacion del virtual terminal.
	try {
	    // Adds jpVTerminal under the same condition that created it above. An exception here is
	    // ignored, and the panel is then left out.
	    if (ConfiguracionVP.getInstance().isActivada()) {
		camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0, 50, 10, 0)));
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Builds two arrays in the configuration map's iteration order: the table rows, and the text
     * pairs that actionOK reads by row index. Row i of the table and row i of
     * tipoCuentaVueltoPrivadoValores always describe the same entry. If any exception occurs, the
     * method returns before making the table visible, and rows added before the failure stay in
     * the model.
     */
    private void ejecutarConsulta() throws VPosException {
	try {
	    Object[][] datos;
	    // Both arrays are sized from the map, so one entry maps to one row.
	    datos = new Object[ConfiguracionO2D.getTipoCuentaVueltoPrivado().size()][2];
	    tipoCuentaVueltoPrivadoValores = new String[ConfiguracionO2D.getTipoCuentaVueltoPrivado().size()][2];

	    int i = 0;

	    for (Map.Entry<String, Integer> entry : ConfiguracionO2D.getTipoCuentaVueltoPrivado().entrySet()) {
		// The key is the account description and the value is its numeric code, stored here as
		// text. The table model gets the Integer itself in column 1.
		tipoCuentaVueltoPrivadoValores[i][0] = entry.getKey() + "";
		tipoCuentaVueltoPrivadoValores[i][1] = entry.getValue() + "";

		datos[i][0] = entry.getKey() + "";
		datos[i][1] = entry.getValue();
		((DefaultTableModel) jtCuentas.getModel()).addRow(datos[i]);
		i++;
	    }

	} catch (Exception e) {
	    return;
	}

	// Reached only after every entry was added without error.
	jtCuentas.setVisible(true);
    }
}
