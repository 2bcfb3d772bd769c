/*
 * Shows a card purchase dialog that collects an ID number, a card number (full, or last digits for
 * the tFisica process) and an amount. It then queries the balance of each configured account type
 * and lists the non-zero ones in a table, where the user picks the account to debit. The
 * constructor builds the field panel and shows the dialog. actionProcess validates the inputs and
 * runs ejecutarConsulta, which fills the hidden table and reveals it; actionOK then copies the
 * chosen row into datosCards. Errors are kept in excDialogo for getExcDialogo, and query outcomes
 * are left as result codes in datosCards.
 */
package ve.com.megasoft.cards.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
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
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.MyString;

/**
 * Most widgets and state used here are inherited fields, so the methods below share data through
 * them rather than through parameters. These include the input fields, jtCuentas,
 * listaSaldosCards, tipoCuentaSelecciona and excDialogo.
 */
public class DialogoCompraDineroSAAmpliado extends AbstractDialogoAmpliado  {
	
	private static final long serialVersionUID = -5843960025067006969L;
	private static final Logger log = LogManager.getLogger(DialogoCompraDineroSAAmpliado.class);

	/**
	 * Card data: its track 2 is built from the typed card number when empty, and its card type
	 * decides the auth name sent with the query.
	 */
	private Banda banda = null;

	/**
	 * Width target for the balance column: each formatted balance goes to MyString.stringFormat
	 * with 48 minus its own length, so a 9-character balance gets 39.
	 */
	private int lenMto = 48;

	/**
	 * Builds and shows the dialog in one pass, with setVisible as the last step, so everything the
	 * dialog needs must be set before it. Failures while loading resources or building panels do
	 * not propagate: they are stored in excDialogo, and a later failure replaces an earlier one.
	 */
	public DialogoCompraDineroSAAmpliado(JFrame parent, ConfiguracionVU configuracion, Banda banda,  DatosCards datosCards, String resourceFile, String tipoProceso) {
		super(parent, configuracion, datosCards, tipoProceso);
		log.info("constructor");

		try {
			this.banda = banda;
			this.resourceFile = resourceFile;
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		lenNumeroTarjeta = 170;
		try {
			cargaImagenesAyuda();
			construirPanelCampos();
			construirPanelBotones("Consultar", "Cancelar");
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		ayudaPanel.setPreferredSize(new Dimension(267, 410));
		ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Help image: the ID image while no ID is known, else the last-digits image when a card
		// number is already present; with an ID but no card number no icon is set here.
		if (datosCards.getCedulaIdentidad().length() == 0) {
			ayudaPanel.setIcon(imagenes.get("cedulaIdentidad"));
		} else {
			if (datosCards.getNumeroTarjeta().length() > 0) {
				ayudaPanel.setIcon(imagenes.get("ultDigitosTarjeta"));
			}
		}

		// A missing window.title key leaves the title empty instead of failing.
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception missingResourceException) {
		}

		
		jContentPane.setLayout(new GridBagLayout());
		// Three grid rows: messages across both columns, then fields beside the help panel, then
		// buttons; the buttons use a fixed gridy=2, which equals pos after the two increments.
		int pos = 0;
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy=" + pos,  GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);

		pack();

		FocusHack fh = new FocusHack(this);
		fh.start();

		// Opens at the parent's top-left corner and stays above other windows.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);

		// The inactivity timer runs from here until actionProcess cancels it on the first action.
		TimerInactividadCards.start(this);
		TimerInactividadCards.init();

		setVisible(true);
	}

	/**
	 * First step of the flow. Each input is checked with its own verifier; the first failing field
	 * turns cyan, gets focus, and false is returned. A field with no verifier is skipped and its
	 * value is not copied into datosCards. After validation the buttons are relabelled for the
	 * purchase step before the query runs, whatever its outcome.
	 */
	@Override
	protected boolean actionProcess() {
		TimerInactividadCards.cancel();

		if (cedulaIdentidad.getInputVerifier() != null) {
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			datosCards.setCedulaIdentidad(cedulaIdentidad.getText().trim());
		}
		
		// The card field depends on the resource file name. Files containing TFisica use the
		// last-digits field, which is checked but not copied into datosCards; others use the full
		// card number, which is copied.
		if (resourceFile.indexOf("TFisica") > -1) {
			if (ultDigitosTarjeta.getInputVerifier() != null) {
				if (!ultDigitosTarjeta.getInputVerifier().verify(ultDigitosTarjeta)) {
					ultDigitosTarjeta.setBackground(Color.CYAN);
					ultDigitosTarjeta.requestFocusInWindow();
					return false;
				}
			}
		} else {
			if (numeroTarjeta.getInputVerifier() != null) {
				if (!numeroTarjeta.getInputVerifier().verify(numeroTarjeta)) {
					numeroTarjeta.setBackground(Color.CYAN);
					numeroTarjeta.requestFocusInWindow();
					return false;
				}
				datosCards.setNumeroTarjeta(numeroTarjeta.getText().trim());
			}
		}	

		if (montoCompra.getInputVerifier() != null) {
			if (!montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			}
			datosCards.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
		}

		// Switches the OK button to the cmd.ok command and relabels both buttons for the purchase
		// step.
		okButton.setText("Comprar");
		okButton.setActionCommand("cmd.ok");
		cancelButton.setText(" Salir ");
		
		try {
			// Card type Z sends the query under the P-Ticket auth name.
			if (banda.getTipoTarjeta() == 'Z') { 
				datosCards.setAuthName("P-Ticket");
			}
			ejecutarConsulta();
			// Code 00 means at least one non-zero balance was listed. Focus then moves to the
			// table and false is returned, as on a validation failure, leaving the table open for
			// selection. Any other code returns true with that code left in datosCards.
			if (datosCards.getCodRespuesta().equals("00")) {
				jtCuentas.requestFocus();
				return false;
			}
		} catch (VPosException exc) {
			// ejecutarConsulta handles VPosException from the host calls itself, so this catch
			// only sees exceptions it throws outside that try block.
			excDialogo = exc;
			return true;
		}

		return true;
	}

	/**
	 * Second step: re-checks the amount, then resolves the account row. tipoCuentaSelecciona is
	 * set by the table's Enter key and mouse listeners. When it is already set, the current table
	 * selection replaces it; when it is -1 the user is told to choose an account and false is
	 * returned.
	 */
	@Override
	protected boolean actionOK() {
		if (montoCompra.getInputVerifier() != null) {
			if (!montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			}
			datosCards.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
		}
		if (tipoCuentaSelecciona != -1) {
			tipoCuentaSelecciona = jtCuentas.getSelectedRow();
		}
		if (tipoCuentaSelecciona == -1) {
			mensajesPanel.setNotificacion("Debe seleccionar la cuenta a debitar.");
			return false;
		} 
		
		// The row index picks the account code (column 0) and description (column 1) from
		// tipoCuentaValores.
		datosCards.setTipoCuenta(tipoCuentaValores[tipoCuentaSelecciona][0]);
		datosCards.setDescrCuenta(tipoCuentaValores[tipoCuentaSelecciona][1]);
		
		// With terminal selection active and no terminal id yet, the id is taken from the combo's
		// selected item.
		if (sistConfiguracion.isActivada()) {
			if (datosCards.getVtId().length() == 0) {	
				InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
				datosCards.setVtId(infoVTId.getValor());		
				if (excDialogo != null) {
					return true;
				}
			}
		}
		// Once an account row is resolved the method returns true on every path.
		return true;
	}

	/**
	 * Builds the inputs from numbered resource keys: 1 for the ID, 2 or 3 for the card, 4 for the
	 * amount. Each key set gives a campo name, label, minsize and size, and parmValidacion stores
	 * "minsize,size" per field name (minsize 6 and size 10 give "6,10"). It then builds the hidden
	 * accounts table and lays out labels and fields with GroupLayout inside camposPanel.
	 */
	private void construirPanelCampos() {
		campo = resources.getString("1.campo");
		eCedulaIdentidad.setText(resources.getString("1.label"));
		eCedulaIdentidad.setPreferredSize(new Dimension(180, 26));
		parmValidacion.put(campo, resources.getString("1.minsize") + "," + resources.getString("1.size"));
		sizeCampo = Integer.parseInt(resources.getString("1.size"));
		armarCampos(campo);
		armarAcciones(campo);

		// Any process type other than tFisica becomes numeroTarjeta, so only the first two switch
		// cases can run and the layout checks below see the normalized value.
		if (!tipoProceso.equals("tFisica")) {
			tipoProceso = "numeroTarjeta";
		}
		switch (tipoProceso) {
			case "tFisica":
				campo = resources.getString("2.campo");
				ePANTarjeta.setText(resources.getString("2.label"));
				ePANTarjeta.setPreferredSize(new Dimension(180, 26));
				parmValidacion.put(campo, resources.getString("2.minsize") + "," + resources.getString("2.size"));
				sizeCampo = Integer.parseInt(resources.getString("2.size"));
				armarCampos(campo);
				armarAcciones(campo);
				break;
			case "numeroTarjeta":
				campo = resources.getString("3.campo");
				ePANTarjeta.setText(resources.getString("3.label"));
				ePANTarjeta.setPreferredSize(new Dimension(180, 26));
				parmValidacion.put(campo, resources.getString("3.minsize") + "," + resources.getString("3.size"));
				sizeCampo = Integer.parseInt(resources.getString("3.size"));
				armarCampos(campo);
				armarAcciones(campo);
				break;
			default:
				break;
		}
		
		campo = resources.getString("4.campo");
		eMontoCompra.setText(resources.getString("4.label"));
		eMontoCompra.setPreferredSize(new Dimension(180, 26));
		// A zero preset amount means the user must type one, so an editable formatted field with a
		// currency verifier and mask is built; otherwise the preset amount is shown in
		// montoCompraT.
		if (datosCards.getMontoCompra() == 0.0) {
			montoCompra = new AppJFormattedTextField();
			montoCompra.setName(campo);
			montoCompra.setFont(fo);
			montoCompra.setPreferredSize(new Dimension(130, 26));
			montoCompra.setHorizontalAlignment(SwingConstants.LEFT);
			montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
			armarMascaraMonto();
			armarAcciones(campo);
		} else {
			montoCompraT.setName("montoCompra");
			montoCompraT.setBackground(Color.WHITE);
			montoCompraT.setHorizontalAlignment(SwingConstants.LEFT);
			montoCompraT.setBorder(bo);
			montoCompraT.setFont(fo);
			montoCompraT.setPreferredSize(new Dimension(130, 26));
			montoCompraT.setOpaque(true);
			montoCompraT.setText(datosCards.getMontoCompra(true));
		}

		// The table starts from dataCtas and columnNames; ejecutarConsulta appends one row per
		// non-zero balance.
		tableModel = new DefaultTableModel(dataCtas, columnNames);
		jtCuentas = new JTable(tableModel);
		jtCuentas.setBackground(Color.white);
		jtCuentas.setFont(ThemeMetal.userFont);
		jtCuentas.setRowHeight(35);
		JTableHeader tblHdr = jtCuentas.getTableHeader();
		tblHdr.setFont(ThemeMetal.userFont);

		TableColumnModel columnModel = jtCuentas.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(75);
		columnModel.getColumn(1).setPreferredWidth(135);

		jtCuentas.setPreferredScrollableViewportSize(new Dimension(350, 180));

		scrollCuentas = new JScrollPane(jtCuentas);
		scrollCuentas.setBounds(jtCuentas.getBounds());
		scrollCuentas.getViewport().setBackground(Color.WHITE);
		scrollCuentas.setHorizontalScrollBar(null);
		scrollCuentas.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		jtCuentas.addKeyListener(new KeyListener() {
			// Enter records the selected row and moves focus to OK; consuming the event keeps the
			// general key listeners from acting on it. Tab advances the selection and wraps: with
			// 3 rows and row 2 selected, 2+1 equals 3, so pos becomes -1 and then 0.
			@Override
			public void keyPressed(KeyEvent e) {
				int pos = 0;
				int p = e.getKeyCode();
				if (p == KeyEvent.VK_ENTER) {
					e.consume(); // no continue process de KeyListeners gral.
					tipoCuentaSelecciona = jtCuentas.getSelectedRow();
					okButton.requestFocus();
				} else {
					if (p == KeyEvent.VK_TAB) {
						pos = jtCuentas.getSelectedRow();
						if ((jtCuentas.getSelectedRow() + 1) == jtCuentas.getRowCount()) {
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
			// A click records the selected row the same way Enter does.
			@Override
			public void mouseClicked(MouseEvent e) {
				tipoCuentaSelecciona = jtCuentas.getSelectedRow();
				okButton.requestFocus();
			}
		});

		// Hidden until a query lists at least one balance.
		jtCuentas.setVisible(false);
		
		try {
			// The terminal selector is built only when the system configuration is active; if
			// building it fails, the method returns before anything is added to camposPanel.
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
		GroupLayout layout = new GroupLayout(panelVT);
		panelVT.setLayout(layout);
		
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		
		// All labels share one height; eVTerminal joins only when the selector was built.
		if (!sistConfiguracion.isActivada()) {
			layout.linkSize(SwingConstants.VERTICAL, eCedulaIdentidad, ePANTarjeta, eMontoCompra);
		} else {
			layout.linkSize(SwingConstants.VERTICAL, eCedulaIdentidad, ePANTarjeta, eMontoCompra, eVTerminal);
		}
		
		// Horizontal axis: each row is a label, a 5-pixel gap and its field, with rows aligned on
		// the leading edge.
		ParallelGroup parallelGroupA
			= layout.createParallelGroup(GroupLayout.Alignment.TRAILING);

		SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();
		sequentialGroupFila1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila1.addGap(5);
		sequentialGroupFila1.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		SequentialGroup sequentialGroupFila2 = layout.createSequentialGroup();
		sequentialGroupFila2.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila2.addGap(5);
		if (tipoProceso.equals("tFisica")) {
			sequentialGroupFila2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFila2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);			
		}

		SequentialGroup sequentialGroupFila3 = layout.createSequentialGroup();
		sequentialGroupFila3.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila3.addGap(5);
		if (datosCards.getMontoCompra() == 0.0) {
			sequentialGroupFila3.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);						
		} else {
			sequentialGroupFila3.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);									
		}

		SequentialGroup sequentialGroupFila4 = layout.createSequentialGroup();
		if (sistConfiguracion.isActivada()) {
			sequentialGroupFila4.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila4.addGap(5);
			sequentialGroupFila4.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		ParallelGroup parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila3);
		if (sistConfiguracion.isActivada()) {
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);
		}		
		
		SequentialGroup sequentialGroupHorizontal = layout.createSequentialGroup();
		sequentialGroupHorizontal.addGap(5);
		sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
		sequentialGroupHorizontal.addGap(5);
		parallelGroupA.addGroup(sequentialGroupHorizontal);

		layout.setHorizontalGroup(parallelGroupA);
		
		// Vertical axis: labels stack in one sequence and fields in another, each with 5-pixel
		// gaps. In the numeroTarjeta case the field sequence has an extra 5-pixel gap before the
		// card field.
		ParallelGroup parallelGroupB
			= layout.createParallelGroup(GroupLayout.Alignment.LEADING);

		SequentialGroup sequentialGroupColumna1 = layout.createSequentialGroup();
		sequentialGroupColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna1.addGap(5);
			sequentialGroupColumna1.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);			
		}

		SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();
		sequentialGroupColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna2.addGap(5);
		if (tipoProceso.equals("tFisica")) {
			sequentialGroupColumna2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupColumna2.addGap(5);
			sequentialGroupColumna2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);			
		}
		sequentialGroupColumna2.addGap(5);
		if (datosCards.getMontoCompra() == 0.0) {
			sequentialGroupColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);												
		} else {
			sequentialGroupColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);															
		}
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna2.addGap(5);
			sequentialGroupColumna2.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		ParallelGroup parallelGroupAuxiliar2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);

		SequentialGroup sequentialGroupVertical = layout.createSequentialGroup();
		sequentialGroupVertical.addGap(5);
		sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
		sequentialGroupVertical.addGap(5);
		parallelGroupB.addGroup(sequentialGroupVertical);

		layout.setVerticalGroup(parallelGroupB);

		// panelVT sits above the table panel in the GridBag layout set up by the constructor.
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));
		camposPanel.add(panelVT, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 25)));
		camposPanel.add(panelTabla, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 30, 0, 25)));
	}

	/**
	 * Sends one balance query per configured account type and collects the 00 answers in
	 * listaSaldosCards: slot 1 holds the balance, and slot 0 gets the description later. The code
	 * left in datosCards is X.. or V.. from the host to stop at once, VS for a VPosException, CDL
	 * when no balance came back, and CDM for a zero total. Otherwise it is 00, with the table
	 * filled and shown.
	 */
	private void ejecutarConsulta() throws VPosException {

		// Without track 2 data, one is built from the typed card number and a fixed second value.
		if (banda.getTrack2().length() == 0) {
			banda.setDatosTrack2(datosCards.getNumeroTarjeta(), "9912");
		}

		ConsultaDineroCards procesoTransaccion = null;

		double total = 0.0;
		String descripcion = "";
		String monto = "";
		String saldoFormateado = "";
		String strIipoCuenta = "";
		int i = 0;

		try {
			procesoTransaccion = new ConsultaDineroCards(sistConfiguracion, banda, datosCards);
			for (Map.Entry<Integer, String> entry : ConfiguracionCards.getTipoCuentaCards().entrySet()) {

				strIipoCuenta = entry.getKey().toString();
				procesoTransaccion.enviarTrxHost(strIipoCuenta);
				datosCardsConsulta = procesoTransaccion.getDatosCards();

				// Codes starting with X or V abort the loop and become the result as they are.
				if (datosCardsConsulta.getCodRespuesta().startsWith("X") || datosCardsConsulta.getCodRespuesta().startsWith("V")) {
					datosCards = datosCardsConsulta;
					return;
				} else {
					if (!datosCardsConsulta.getCodRespuesta().equals("00")) {
						// Other non-00 answers replace datosCards, but the loop goes on with the
						// next account type.
						datosCards = datosCardsConsulta;
					} else {
						Object valores[] = new Object[2];
						valores[1] = datosCardsConsulta.getSaldoMoneda();
						listaSaldosCards.put(strIipoCuenta, valores);
					}
				}
			}
			// Reaching here overwrites the last answer's code with 00; the checks below may still
			// change it to CDL or CDM.
			datosCards.setCodRespuesta("00");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
		} catch (VPosException e) {
			log.error("", e);
			datosCards.setCodRespuesta("VS");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			return;
		} finally {
			if (procesoTransaccion != null) {
				procesoTransaccion = null;
			}
		}

		if (listaSaldosCards.size() == 0) {
			datosCards.setCodRespuesta("CDL");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			return;
		}

		Object[][] datos = new Object[listaSaldosCards.size()][2];
		// Cloned so the shared amount format is not modified.
		DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();

		for (Map.Entry<String, Object[]> entry : listaSaldosCards.entrySet()) {

			// Zero balances are skipped, so they add no row and do not advance i; datos may keep
			// unused trailing rows.
			if ((double) entry.getValue()[1] == 0.0) {
				continue;
			}

			total += (double) entry.getValue()[1];

			// Map keys are account type codes stored as strings, parsed back to look up the
			// display name.
			descripcion = "  " + ConfiguracionCards.getTipoCuentaCards().get(Integer.parseInt(entry.getKey()));
			entry.getValue()[0] = descripcion;
			try {
				saldoFormateado = df.format((double) entry.getValue()[1]);
				// If formatting fails, monto keeps the previous row's value (empty for the first
				// row).
				monto = MyString.stringFormat(saldoFormateado, (lenMto - saldoFormateado.length()));
			} catch (Exception ex) {
			}

			datos[i][0] = descripcion;
			datos[i][1] = monto;
			((DefaultTableModel) jtCuentas.getModel()).addRow(datos[i]);
			i++;
		}

		// A zero sum ends with CDM before the table is shown; when all balances are zero no row
		// was added.
		if (total == 0.0) {
			datosCards.setCodRespuesta("CDM");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			return;
		}

		// Preselects the first row, shows the table, and disables the ID field and whichever card
		// field holds text.
		jtCuentas.getSelectionModel().setSelectionInterval(0, 0);
		jtCuentas.setVisible(true);
		cedulaIdentidad.setEnabled(false);
		if (ultDigitosTarjeta != null && ultDigitosTarjeta.getText().length() > 0) {
			ultDigitosTarjeta.setEnabled(false);
		}
		if (numeroTarjeta != null && numeroTarjeta.getText().length() > 0) {
			numeroTarjeta.setEnabled(false);
		}
	}

	/**
	 * Returns the error stored by the constructor, panel building or actionProcess;
	 * ejecutarConsulta reports its outcomes through datosCards codes instead.
	 */
	@Override
	public VPosException getExcDialogo() {
		return excDialogo;
	}

}
