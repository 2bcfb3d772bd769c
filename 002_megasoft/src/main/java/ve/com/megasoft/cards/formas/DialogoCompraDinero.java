/*
 * A Swing dialog for a card purchase. It gathers an ID number, the card (its last digits when a
 * physical card is used, or a typed or preset card number) and an amount. When the user asks for
 * balances, it queries the host once for each configured account type and lists the accounts that
 * have a balance in a table. The user then picks an account, and the chosen account, amount and
 * virtual terminal are written into the shared DatosCards object. construirPanelCampos builds the
 * fields in the constructor, actionProcess validates them and calls ejecutarConsulta, and actionOK
 * reads the selected row. Errors are kept in excDialogo instead of being thrown, so the caller
 * reads them through getExcDialogo.
 */
package ve.com.megasoft.cards.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.procesos.ConsultaDineroCards;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.MyString;

/**
 * Most of the state it uses (datosCards, tipoCuentaSelecciona, the field components,
 * listaSaldosCards and the buttons) is inherited from AbstractDialogoBase and filled in here.
 */
public class DialogoCompraDinero extends AbstractDialogoBase {

	private static final long serialVersionUID = -7752420205162787213L;
	private static final Logger log = LogManager.getLogger(DialogoCompraDinero.class);
	/**
	 * Card stripe data passed to the host query; ejecutarConsulta builds its track 2 from the
	 * typed card number when it has none.
	 */
	private Banda banda = null;
	/**
	 * Width used to pad the formatted balances in the accounts table: a 10-character balance is
	 * passed to MyString.stringFormat with 54 - 10 = 44.
	 */
	private int lenMto = 54;

	/**
	 * Any failure while loading resources or building panels is stored in excDialogo and
	 * construction goes on, so the dialog may still be shown with a partial form.
	 */
	public DialogoCompraDinero(JFrame parent, ConfiguracionVU configuracion, Banda banda, DatosCards datosCards, String resourceFile, String tipoProceso) {
		super(parent, configuracion, tipoProceso, datosCards);

		log.info("constructor");

		// The resource bundle supplies every label, field name and size that construirPanelCampos
		// reads, so a failure here also causes failures later on.
		try {
			this.banda = banda;
			this.resourceFile = resourceFile;
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);

			this.datosCards = datosCards;
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		try {
			construirPanelCampos();
			construirPanelBotones("Consultar", "Cancelar");
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		// If the title key is missing, the window title stays empty.
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {
		}

		jContentPane.setLayout(new GridBagLayout());

		// Rows of the content grid: messages at row 0, fields at row 1 and buttons at row 2. The
		// buttons row is hard-coded, but it equals pos after the second increment.
		int pos = 0;
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				(new Insets(0, 0, 0, 0))));

		pos++;

		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, (new Insets(0, 0, 0, 0))));

		pos++;

		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, (new Insets(
				0, 0, 0, 0))));

		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		pack();

		FocusHack fh = new FocusHack(this);
		fh.start();

		// The dialog opens at the parent's top-left corner, so parent must not be null.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);

		// The OK button gets the initial focus only when the card is not physical and the ID
		// number was already known. In the other cases the first editable field keeps focus.
		boolean indicaFocus1 = false;
		boolean indicaFocus2 = false;

		if (!tipoProceso.equals("tFisica")) {
			indicaFocus1 = true;
		}
		if (datosCards.getCedulaIdentidad().length() > 0) {
			indicaFocus2 = true;
		}
		if (indicaFocus1 && indicaFocus2) {
			okButton.requestFocus();
		}

		// The inactivity timer is started before the dialog is shown. actionProcess cancels it as
		// soon as the user submits.
		TimerInactividadCards.start(this);
		TimerInactividadCards.init();

		setVisible(true);

	}

	/**
	 * First submit step. It validates the ID, card number and amount, copies them into datosCards,
	 * relabels the buttons and runs the balance query. It returns false to keep the dialog open
	 * when a field fails or when the query answers "00", so an account can be chosen. It returns
	 * true after a VPosException (kept in excDialogo) or any other response code.
	 */
	protected boolean actionProcess() {

		TimerInactividadCards.cancel();

		// A field with no verifier is not checked, and the value already in datosCards is kept.
		if (cedulaIdentidad.getInputVerifier() != null) {
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			} else {
				datosCards.setCedulaIdentidad(cedulaIdentidad.getText().trim());
			}
		}

		// The typed card number is checked only when the resource file name does not contain
		// "TFisica". A physical card takes its data from the stripe.
		if (!(resourceFile.indexOf("TFisica") > -1)) {
			if (numeroTarjeta.getInputVerifier() != null) {
				if (!numeroTarjeta.getInputVerifier().verify(numeroTarjeta)) {
					numeroTarjeta.setBackground(Color.CYAN);
					numeroTarjeta.requestFocusInWindow();
					return false;
				} else {
					datosCards.setNumeroTarjeta(numeroTarjeta.getText().trim());
				}
			}
		}

		// The amount is validated here only when none was preset (0). That matches
		// construirPanelCampos, which builds the editable amount field only in that case.
		if (datosCards.getMontoCompra() == 0 && montoCompra.getInputVerifier() != null) {
			if (!montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			} else {
				datosCards.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
			}
		}

		// Cambio Texto Boton
		okButton.setText("Comprar");
		// The buttons are relabelled before the query runs, so they read Comprar and Salir even if
		// the query fails.
		okButton.setActionCommand("cmd.ok");

		cancelButton.setText(" Salir ");

		try {

			// Cards of type 'Z' get a fixed authorizer name before the query is sent.
			if (banda.getTipoTarjeta() == 'Z') {
				datosCards.setAuthName("P-Ticket");
			}
			ejecutarConsulta();

			// On "00" the accounts table takes focus and the dialog stays open for the selection.
			// ejecutarConsulta writes CDM or VS into this code on its failure paths.
			if (datosCards.getCodRespuesta().equals("00")) {
				jtCuentas.requestFocus();
				return false;
			}
		} catch (VPosException e) {
			excDialogo = e;
			return true;
		}

		return true;
	}

	/**
	 * Confirm step. It validates the amount again when an editable amount field exists
	 * (montoCompra is null when the amount was preset) and resolves the chosen account. When the
	 * virtual terminal configuration is active, it also takes the terminal from the combo. It
	 * returns false only for a bad amount or when no account has been chosen.
	 */
	protected boolean actionOK() {

		if (montoCompra != null && montoCompra.getInputVerifier() != null) {
			if (!montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			} else {
				datosCards.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
			}
		}

		// While tipoCuentaSelecciona holds -1, the table's current selection is ignored, so the
		// user must first pick a row with Enter or a click. After that, the table's latest
		// selected row is used. Example: a click on row 1 followed by moving to row 0 stores row
		// 0.
		if (tipoCuentaSelecciona != -1) {
			tipoCuentaSelecciona = jtCuentas.getSelectedRow();
		}
		if (tipoCuentaSelecciona == -1) {
			mensajesPanel.setNotificacion("Debe seleccionar la cuenta a debitar.");
			return false;
		} else {
			// The row index also indexes tipoCuentaValores: column 0 gives the account type and
			// column 1 its description.
			datosCards.setTipoCuenta(tipoCuentaValores[tipoCuentaSelecciona][0]);
			datosCards.setDescrCuenta(tipoCuentaValores[tipoCuentaSelecciona][1]);
		}

		// The terminal is taken from the combo only when datosCards has none yet. A preset vtId is
		// kept.
		if (sistConfiguracion.isActivada()) {
			if (datosCards.getVtId().length() == 0) {
				InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
				datosCards.setVtId(infoVTId.getValor());
				if (excDialogo != null) {
					return true;
				}
			}
		}

		return true;
	}

	// METODO PARA CONSTRUIR LOS DATOS DEL FORMULARIO
	private void construirPanelCampos() {

		// The resource keys follow a numbered scheme: 1 is the ID, 2 the physical card digits, 3
		// the typed card number and 4 the amount. For each field, parmValidacion stores
		// "minsize,size", for example "6,10", and sizeCampo takes the size. A size that is not
		// numeric throws here, and the constructor records it.
		campo = resources.getString("1.campo");
		eCedulaIdentidad.setText(resources.getString("1.label"));
		eCedulaIdentidad.setPreferredSize(new Dimension(180, 26));
		parmValidacion.put(campo, resources.getString("1.minsize") + "," + resources.getString("1.size"));
		sizeCampo = Integer.parseInt(resources.getString("1.size"));

		// An empty ID gets an editable field with its actions. A known ID is shown in the
		// read-only variant built under "cedulaIdentidadT".
		if (datosCards.getCedulaIdentidad().length() == 0) {
			armarCampos(campo);
			armarAcciones(campo);
		} else {
			armarCampos("cedulaIdentidadT");
		}

		// For cards that are not physical, tipoProceso is rewritten to "numeroTarjeta" (no number
		// known yet) or "numeroTarjetaT" (number preset). The switch below and both layout groups
		// choose the card component from this value.
		if (!tipoProceso.equals("tFisica")) {
			if (datosCards.getNumeroTarjeta().length() == 0) {
				tipoProceso = "numeroTarjeta";
			} else {
				tipoProceso = "numeroTarjetaT";
			}
		}

		// PAN Tarjeta
		switch (tipoProceso) {
		// A physical card uses key set 2 and gets key actions.
		case "tFisica":
			campo = resources.getString("2.campo");
			ePANTarjeta.setText(resources.getString("2.label"));
			ePANTarjeta.setPreferredSize(new Dimension(180, 26));
			parmValidacion.put(campo, resources.getString("2.minsize") + "," + resources.getString("2.size"));
			sizeCampo = Integer.parseInt(resources.getString("2.size"));
			armarCampos(campo);
			armarAcciones(campo);
			break;

		// A card number still to be typed uses key set 3 and is built editable, without
		// armarAcciones.
		case "numeroTarjeta":
			campo = resources.getString("3.campo");
			ePANTarjeta.setText(resources.getString("3.label"));
			ePANTarjeta.setPreferredSize(new Dimension(180, 26));
			parmValidacion.put(campo, resources.getString("3.minsize") + "," + resources.getString("3.size"));
			sizeCampo = Integer.parseInt(resources.getString("3.size"));
			armarCampos(campo);
			break;

		// A preset card number also uses key set 3, but armarCampos is given "numeroTarjetaT" to
		// build the read-only component.
		case "numeroTarjetaT":
			campo = resources.getString("3.campo");
			ePANTarjeta.setText(resources.getString("3.label"));
			ePANTarjeta.setPreferredSize(new Dimension(180, 26));
			parmValidacion.put(campo, resources.getString("3.minsize") + "," + resources.getString("3.size"));
			sizeCampo = Integer.parseInt(resources.getString("3.size"));
			armarCampos(tipoProceso);
			break;
		}

		// Monto de la Compra
		campo = resources.getString("4.campo");
		eMontoCompra.setText(resources.getString("4.label"));
		eMontoCompra.setPreferredSize(new Dimension(180, 26));

		// With no preset amount, a formatted field with a currency verifier and mask is created.
		// Otherwise a read-only field shows the preset amount already formatted.
		if (datosCards.getMontoCompra() == 0) {
			montoCompra = new AppJFormattedTextField();
			montoCompra.setName(campo);
			montoCompra.setFont(fo);
			montoCompra.setPreferredSize(new Dimension(130, 26));
			montoCompra.setHorizontalAlignment(JTextField.LEFT);
			montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
			armarMascaraMonto();
			armarAcciones(campo);
		} else {

			montoCompraT.setName("montoCompra");
			montoCompraT.setBackground(Color.WHITE);
			montoCompraT.setHorizontalAlignment(JTextField.LEFT);
			montoCompraT.setBorder(bo);
			montoCompraT.setFont(fo);
			montoCompraT.setPreferredSize(new Dimension(130, 26));
			montoCompraT.setOpaque(true);
			montoCompraT.setText(datosCards.getMontoCompra(true));
		}

		// Armado de la Tabla de Cuentas

		tableModel = new DefaultTableModel(dataCtas, columnNames);
		// The table starts from dataCtas and columnNames and is filled later by ejecutarConsulta.
		// The width settings below assume at least two columns.
		jtCuentas = new JTable(tableModel);

		jtCuentas.setBackground(Color.white);
		jtCuentas.setFont(new java.awt.Font("Dialog", 0, 12));
		jtCuentas.setRowHeight(27);
		JTableHeader tblHdr = jtCuentas.getTableHeader();
		tblHdr.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));

		TableColumnModel columnModel = jtCuentas.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(80);
		columnModel.getColumn(1).setPreferredWidth(135);

		jtCuentas.setPreferredScrollableViewportSize(new Dimension(300, 80));

		// Add Table to Scroll Pane
		scrollCuentas = new JScrollPane(jtCuentas);
		scrollCuentas.setBounds(jtCuentas.getBounds());
		scrollCuentas.getViewport().setBackground(Color.WHITE);
		// Only a vertical scrollbar is used, and it is always shown.
		scrollCuentas.setHorizontalScrollBar(null);
		scrollCuentas.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// Listener Tabla de Cuentas de Cards
		jtCuentas.addKeyListener(new KeyListener() {

			// Enter is consumed so the table's default Enter action does not move the selection.
			// The current row becomes the chosen account and focus moves to OK, ready for
			// actionOK.
			public void keyPressed(KeyEvent e) {
				int p = e.getKeyCode();
				if (p == KeyEvent.VK_ENTER) {
					e.consume();
					tipoCuentaSelecciona = jtCuentas.getSelectedRow();
					okButton.requestFocus();
				} else {
					// Tab moves the selection down one row and wraps from the last row to the
					// first. For example, with 3 rows, from row 2 pos becomes -1 and then 0.
					if (p == KeyEvent.VK_TAB) {
						int pos = jtCuentas.getSelectedRow();
						if (jtCuentas.getSelectedRow() + 1 == jtCuentas.getRowCount()) {
							pos = -1;
						}
						pos++;
						jtCuentas.changeSelection(pos, 0, false, false);

					}
				}

			}

			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

		});

		jtCuentas.addMouseListener(new MouseAdapter() {
			// A click records the clicked row as the chosen account, the same way Enter does.
			public void mouseClicked(MouseEvent e) {
				tipoCuentaSelecciona = jtCuentas.getSelectedRow();
				okButton.requestFocus();
			}
		});

		// The table stays hidden until ejecutarConsulta has added balance rows.
		jtCuentas.setVisible(false);

		try {
			// The virtual terminal combo is built only when that configuration is active. If it
			// fails, the method returns before any layout is built, so the fields panel stays
			// empty.
			if (sistConfiguracion.isActivada()) {
				super.armarTVerminalASeleccionar();
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}

		JPanel panelTabla = new JPanel();

		panelTabla.add(scrollCuentas);

		JPanel panelVT = new JPanel();

		// Layout Manager
		GroupLayout layout = new GroupLayout(panelVT);
		// GroupLayout needs every component in both the horizontal and the vertical group.
		// Horizontally, each row is a sequence of label, gap and field, and the rows are stacked
		// in parallel. Vertically, the labels form one column and the fields another, and the two
		// columns run in parallel.
		panelVT.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		if (!sistConfiguracion.isActivada()) {
			// All labels are given the same height, including the terminal label when it is
			// present.
			layout.linkSize(SwingConstants.VERTICAL, new Component[] { eCedulaIdentidad, ePANTarjeta, eMontoCompra });
		} else {
			layout.linkSize(SwingConstants.VERTICAL, new Component[] { eCedulaIdentidad, ePANTarjeta, eMontoCompra, eVTerminal });
		}

		GroupLayout.ParallelGroup parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();

		sequentialGroupFila1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila1.addGap(5);
		if (datosCards.getCedulaIdentidad().length() == 0) {
			sequentialGroupFila1.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFila1.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.SequentialGroup sequentialGroupFila2 = layout.createSequentialGroup();

		sequentialGroupFila2.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila2.addGap(5);
		// The card component must be the same one chosen in the vertical group below, or
		// GroupLayout rejects the layout.
		if (tipoProceso.equals("tFisica")) {
			sequentialGroupFila2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			if (tipoProceso.equals("numeroTarjeta")) {
				sequentialGroupFila2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupFila2.addComponent(numeroTarjetaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}
		GroupLayout.SequentialGroup sequentialGroupFila3 = layout.createSequentialGroup();

		sequentialGroupFila3.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila3.addGap(5);
		if (datosCards.getMontoCompra() == 0) {
			sequentialGroupFila3.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFila3.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.SequentialGroup sequentialGroupFila4 = layout.createSequentialGroup();

		if (sistConfiguracion.isActivada()) {
			sequentialGroupFila4.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila4.addGap(5);
			sequentialGroupFila4.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.ParallelGroup parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila3);
		if (sistConfiguracion.isActivada()) {
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);
		}

		GroupLayout.SequentialGroup sequentialGroupHorizontal = layout.createSequentialGroup();

		sequentialGroupHorizontal.addGap(5);
		sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
		sequentialGroupHorizontal.addGap(5);

		parallelGroupA.addGroup(sequentialGroupHorizontal);

		layout.setHorizontalGroup(parallelGroupA);

		GroupLayout.ParallelGroup parallelGroupB = layout.createParallelGroup(GroupLayout.Alignment.LEADING);

		GroupLayout.SequentialGroup sequentialGroupColumna1 = layout.createSequentialGroup();

		sequentialGroupColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna1.addGap(5);
			sequentialGroupColumna1.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();
		if (datosCards.getCedulaIdentidad().length() == 0) {
			sequentialGroupColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupColumna2.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		sequentialGroupColumna2.addGap(5);

		if (tipoProceso.equals("tFisica")) {
			sequentialGroupColumna2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			// Outside the physical-card path, the card field gets an extra 5-pixel gap above it,
			// 10 in all, while its label gets 5.
			sequentialGroupColumna2.addGap(5);
			if (tipoProceso.equals("numeroTarjeta")) {
				sequentialGroupColumna2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupColumna2.addComponent(numeroTarjetaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}
		sequentialGroupColumna2.addGap(5);
		if (datosCards.getMontoCompra() == 0) {
			sequentialGroupColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna2.addGap(5);
			sequentialGroupColumna2.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.ParallelGroup parallelGroupAuxiliar2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);

		GroupLayout.SequentialGroup sequentialGroupVertical = layout.createSequentialGroup();

		sequentialGroupVertical.addGap(5);
		sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
		sequentialGroupVertical.addGap(5);

		parallelGroupB.addGroup(sequentialGroupVertical);
		layout.setVerticalGroup(parallelGroupB);

		// The form goes in grid row 0 and the accounts table in row 1, with 30 pixels of left
		// inset for the table.
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));
		camposPanel.add(panelVT, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, (new Insets(0, 0, 0, 25))));
		camposPanel.add(panelTabla, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, (new Insets(0, 30, 0, 25))));
	}

	/**
	 * Sends one balance request per account type in ConfiguracionCards. It keeps each response
	 * with code "00" in listaSaldosCards and listaDatos, keyed by the account type, and adds up
	 * the balances. A code starting with X or V stops the loop, and any other code skips that
	 * account. It then shows the nonzero balances in the table and locks the card and ID inputs.
	 */
	private void ejecutarConsulta() throws VPosException {

		// Without a stripe, track 2 is built from the typed card number, with "9912" passed as the
		// second value.
		if (banda.getTrack2().length() == 0) {
			banda.setDatosTrack2(datosCards.getNumeroTarjeta(), "9912");
		}

		ConsultaDineroCards procesoTransaccion = null;
		String strIipoCuenta = "";
		DatosCards datosConsulta = null;
		double total = 0;

		try {

			procesoTransaccion = new ConsultaDineroCards(sistConfiguracion, banda, datosCards);
			for (Map.Entry<Integer, String> entry : ConfiguracionCards.getTipoCuentaCards().entrySet()) {
				strIipoCuenta = entry.getKey().toString();
				procesoTransaccion.enviarTrxHost(strIipoCuenta);
				datosConsulta = procesoTransaccion.getDatosCards();
				if (datosConsulta.getCodRespuesta().startsWith("X") || datosConsulta.getCodRespuesta().startsWith("V"))
					break;
				else {
					if (!datosConsulta.getCodRespuesta().equals("00"))
						continue;
					else {
						Object[] valores = new Object[2];
						valores[0] = ConfiguracionCards.getTipoCuentaCards().get(Integer.parseInt(strIipoCuenta));

						valores[1] = datosConsulta.getSaldoMoneda();
						listaSaldosCards.put(strIipoCuenta, valores);
						listaDatos.put(strIipoCuenta, datosConsulta);
						total += datosConsulta.getSaldoMoneda();

					}

				}
			}

			// A total of zero (no "00" answers, or only zero balances) sets code CDM and its
			// message, and returns with the table still hidden. Balances collected before a break
			// still count toward the total.
			if (total == 0) {
				datosCards.setCodRespuesta("CDM");
				datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
				return;
			}

		} catch (VPosException e) {
			// A host failure becomes code VS with its message text and is not thrown on.
			// actionProcess then returns true.
			log.error("", e);

			datosCards.setCodRespuesta("VS"); 
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			return;
		} finally {
			if (procesoTransaccion != null)
				procesoTransaccion = null;
		}

		int i = 0;
		String descripcion = "";
		String monto = "";
		String saldoFormateado = "";
		// The array has room for every stored account, but zero balances are skipped, so i counts
		// only the rows actually added. For example, 3 accounts with one at zero add rows 0 and 1.
		Object[][] datos = new Object[listaSaldosCards.size()][2];
		// The shared amount format is cloned, so this method formats with its own copy.
		DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		for (Map.Entry<String, Object[]> entry : listaSaldosCards.entrySet()) {
			if (((Double) entry.getValue()[1]) == 0)
				continue;
			total += (Double) entry.getValue()[1];
			descripcion = "  " + ConfiguracionCards.getTipoCuentaCards().get(Integer.parseInt(entry.getKey()));
			// The description with two leading spaces also replaces the name stored in the
			// listaSaldosCards entry.
			entry.getValue()[0] = descripcion;

			try {
				saldoFormateado = df.format((Double) entry.getValue()[1]);
				monto = MyString.stringFormat(saldoFormateado, lenMto - saldoFormateado.length());
			} catch (Exception ex) {
			}

			datos[i][0] = descripcion;
			datos[i][1] = monto;
			((DefaultTableModel) jtCuentas.getModel()).addRow(datos[i]);
			i += 1;

		}

		// Row 0 is highlighted for the user, but tipoCuentaSelecciona is not set, so actionOK
		// still needs an Enter or a click.
		jtCuentas.getSelectionModel().setSelectionInterval(0, 0);
		jtCuentas.setVisible(true);

		// After balances are shown, the ID field is always disabled. The card fields are disabled
		// only when they exist and hold text.
		cedulaIdentidad.setEnabled(false);

		if (ultDigitosTarjeta != null && ultDigitosTarjeta.getText().length() > 0) {
			ultDigitosTarjeta.setEnabled(false);
		}

		if (numeroTarjeta != null && numeroTarjeta.getText().length() > 0) {
			numeroTarjeta.setEnabled(false);
		}

	}

	/**
	 * Lets the caller read any error the dialog recorded during construction, the query or the
	 * terminal selection.
	 */
	public VPosException getExcDialogo() {
		return excDialogo;
	}

}
