/*
 * Shows a Swing dialog that collects an identity number, a card number and an amount, queries the
 * host for a balance per account type, and then lets the user pick the account to debit. The
 * constructor builds the fields through construirPanelCampos from resource keys 1 to 4 and makes
 * the dialog visible. actionProcess validates the input, relabels the OK button with the "cmd.ok"
 * command and calls ejecutarConsulta, which fills the jtCuentas table with the non-zero balances.
 * actionOK then copies the amount, the chosen account and the terminal id into datosCards. Setup
 * and query errors are kept in excDialogo instead of being thrown, and getExcDialogo returns them.
 */
package ve.com.megasoft.cards.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.MyString;

/**
 * Two-step purchase dialog: the first step is a balance query per account type, and the second is
 * account selection. It shares datosCards, tipoProceso, tipoCuentaSelecciona, listaSaldosCards and
 * the widgets with AbstractDialogoAmpliado.
 */
public class DialogoCompraDineroAmpliado extends AbstractDialogoAmpliado {	

	private static final long serialVersionUID = -5620905963351485893L;
	private static final Logger log = LogManager.getLogger(DialogoCompraDineroAmpliado.class);

	/**
	 * Card data passed to ConsultaDineroCards. ejecutarConsulta fills in its track 2 from the
	 * typed card number when it arrives empty.
	 */
	private Banda banda = null;
	
	/**
	 * Total width budget for the balance column. Each formatted balance is passed to
	 * MyString.stringFormat with this width minus its own length.
	 */
	private int lenMto=48;
	
	public DialogoCompraDineroAmpliado(JFrame parent,ConfiguracionVU vposConfiguracion,Banda banda,DatosCards datosCards,String archivoRecursos,String tipoProceso) {
		super(parent,vposConfiguracion, datosCards,tipoProceso);
		log.info("constructor");
		// A failure to load the resource bundle is kept in excDialogo so the caller can inspect it
		// through getExcDialogo; construction goes on regardless.
		try {
			this.banda=banda;
			this.resourceFile=archivoRecursos;
			this.resources=IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
		} catch (Exception e1) {
			excDialogo=new VPosException(e1.getMessage());
		}

		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		lenNumeroTarjeta=170;

		try{
			cargaImagenesAyuda();
			construirPanelCampos();
			construirPanelBotones("Consultar","Cancelar");
		} catch (Exception e) {
			excDialogo=new VPosException(e.getMessage());
		}

		ayudaPanel.setPreferredSize(new Dimension(267,410));
		ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// The title stays empty when the bundle has no "window.title" key or failed to load.
		String title = "";
		try{
			title=resources.getString("window.title");
		} catch (Exception e) {}
		jContentPane.setLayout(new GridBagLayout());
		// Grid rows: messages in row 0 across both columns, the fields panel and the help panel
		// side by side in row 1, and the buttons in row 2 across both columns.
		int pos=0;
		jContentPane.add( mensajesPanel,UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));pos++;
		jContentPane.add( camposPanel,  UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		jContentPane.add( ayudaPanel,   UtilFormas.setGridContraints("gridx=1,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));pos++;
		jContentPane.add( botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy="+pos+",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		pack();

		FocusHack fh=new FocusHack(this);
		fh.start();
		// Puts the dialog at the parent's top-left corner, so the parent must already be
		// positioned.
		this.setLocation(parent.getLocation().x,parent.getLocation().y);
		this.setAlwaysOnTop(true);
		
		// Here tipoProceso is the constructor parameter, so construirPanelCampos rewriting the
		// field to "numeroTarjeta"/"numeroTarjetaT" does not affect this test. The OK button gets
		// initial focus only when the card is not physical and the identity number was supplied in
		// advance.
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
		
		// The inactivity timer runs from display until the first actionProcess call cancels it.
		TimerInactividadCards.start(this);
		TimerInactividadCards.init();
		
		// Made visible last, so all panels, the layout and the timer are ready before the dialog
		// appears.
		setVisible(true);
	}

	@Override
	protected boolean actionProcess() {

		// The timer is cancelled first, even if validation below fails and the user stays in the
		// dialog.
		TimerInactividadCards.cancel();

		// Each field is validated only when it has an input verifier. A field shown read-only (the
		// "T" variants) has none, so its value already in datosCards is kept. On failure the field
		// turns cyan, takes focus and false is returned.
		if (this.cedulaIdentidad.getInputVerifier()!=null) {
			if (this.cedulaIdentidad.getInputVerifier().verify(this.cedulaIdentidad)) {
				datosCards.setCedulaIdentidad(this.cedulaIdentidad.getText().trim());
			} else {
				this.cedulaIdentidad.setBackground(Color.CYAN);
				this.cedulaIdentidad.requestFocusInWindow();
				return false;
			}
		}
		
		// This test is on the resource file name, not on tipoProceso, so the choice of whether to
		// read the typed card number depends on which bundle was passed in.
		if (resourceFile.indexOf("TFisica")>-1) {
			// ningun tratamiento;
		} else {
			if (this.numeroTarjeta.getInputVerifier() != null) {
				if (this.numeroTarjeta.getInputVerifier().verify(this.numeroTarjeta)) {
					datosCards.setNumeroTarjeta(this.numeroTarjeta.getText().trim());
				}
				else {
					this.numeroTarjeta.setBackground(Color.CYAN);
					this.numeroTarjeta.requestFocusInWindow();
					return false;
				}
			}
		}

		// When the amount is editable it is cleared first, so each query takes whatever is
		// currently typed in montoCompra.
		if (this.montoCompra.getInputVerifier()!=null) {
			datosCards.setMontoCompra(0d);
		}
		// Amount read when it is zero: either it was just cleared above, or it came in as zero and
		// montoCompra is the editable field built for that case.
		if (datosCards.getMontoCompra()==0) {
			if (this.montoCompra.getInputVerifier()!=null) {
				if (this.montoCompra.getInputVerifier().verify(this.montoCompra)) {
					datosCards.setMontoCompra(Conversion.formatMontoDouble(this.montoCompra.getText().trim()));
				} else {
					this.montoCompra.setBackground(Color.CYAN);
					this.montoCompra.requestFocusInWindow();
					return false;
				}
			}
		}

		// The buttons are relabelled before the query, so they read "Comprar"/" Salir " even if
		// the query then fails.
		okButton.setText("Comprar");
		okButton.setActionCommand("cmd.ok");
		cancelButton.setText(" Salir ");

		try {
			// Cards of type 'Z' are sent with a fixed authorizer name.
			if (banda.getTipoTarjeta()=='Z') {
				datosCards.setAuthName("P-Ticket");
			}
			ejecutarConsulta();
			// Any response other than "00" (host codes starting with X or V, or "VS", "CDL", "CDM"
			// set by ejecutarConsulta) returns true. On success the account table takes focus and
			// false is returned so the user can choose an account. A VPosException that escapes
			// ejecutarConsulta is kept in excDialogo and also returns true.
			if (!datosCards.getCodRespuesta().equals("00")) {
				return true;
			}
			jtCuentas.requestFocus();
			return false;
		} catch (VPosException e) {
			excDialogo=e;
			return true;
		}
	}

	@Override
	protected boolean actionOK() {

		// The amount is read again here because the editable field may have changed after the
		// query.
		if (this.montoCompra.getInputVerifier()!=null) {
			if (this.montoCompra.getInputVerifier().verify(this.montoCompra)) {
				datosCards.setMontoCompra(Conversion.formatMontoDouble(this.montoCompra.getText().trim()));
			} else {
				this.montoCompra.setBackground(Color.CYAN);
				this.montoCompra.requestFocusInWindow();
				return false;
			}
		}
		
		// tipoCuentaSelecciona only leaves -1 through Enter or a mouse click on the table. Once
		// set, the current table selection (row 0 by default after the query) replaces it. If it
		// is still -1, the user is asked to pick an account.
		if (this.tipoCuentaSelecciona != -1) {
			tipoCuentaSelecciona = jtCuentas.getSelectedRow();
		}
		if (this.tipoCuentaSelecciona == -1) {
			mensajesPanel.setNotificacion("Debe seleccionar la cuenta a debitar.");
			return false;
		}

		// The selected table row indexes tipoCuentaValores directly: column 0 is stored as the
		// account type and column 1 as its description.
		datosCards.setTipoCuenta(tipoCuentaValores[tipoCuentaSelecciona][0]);
		datosCards.setDescrCuenta(tipoCuentaValores[tipoCuentaSelecciona][1]);

		// With the terminal system active, the terminal id is taken from the combo only when
		// datosCards has none yet. Both branches return true.
		if (this.sistConfiguracion.isActivada() && (datosCards.getVtId().length()==0)) {
			InfoCombo infoVTId = (InfoCombo)vtIdASeleccionar.getSelectedItem();
			datosCards.setVtId(infoVTId.getValor());
			if (excDialogo!=null) {
				return true;
			}
		}
		return true;
	}


	/**
	 * Builds the fields from resource keys 1 (identity number), 2 (physical card), 3 (typed card
	 * number) and 4 (amount). Each key gives a field name, a label and "minsize,size", which is
	 * stored in parmValidacion, for example "6,10". A value already present in datosCards is shown
	 * in a read-only "T" component instead of an editable one.
	 */
	private void construirPanelCampos(){

		// cedula identidad
		campo = resources.getString("1.campo");
		eCedulaIdentidad.setText(resources.getString("1.label"));
		eCedulaIdentidad.setPreferredSize(new Dimension(180,26));
		parmValidacion.put(campo,resources.getString("1.minsize") + "," + resources.getString("1.size"));
		sizeCampo = Integer.parseInt(resources.getString("1.size"));
		if (this.datosCards.getCedulaIdentidad().length()==0) {
			armarCampos(campo);
			armarAcciones(campo);
		} else {
			armarCampos("cedulaIdentidadT");
		}

		// pan de la tarjeta
		if (!tipoProceso.equals("tFisica")) {
			// Unless the card is physical, the tipoProceso field is rewritten to name the card
			// component to build: "numeroTarjeta" when no card number is known, and
			// "numeroTarjetaT" for a read-only display otherwise. The layout code below relies on
			// these exact strings.
			if (this.datosCards.getNumeroTarjeta().length() == 0) {
				tipoProceso = "numeroTarjeta";
			} else {
				tipoProceso = "numeroTarjetaT";
			}
		}
		switch(tipoProceso) {
			case "tFisica":
				campo = resources.getString("2.campo");
				ePANTarjeta.setText(resources.getString("2.label"));
				ePANTarjeta.setPreferredSize(new Dimension(180,26));
				parmValidacion.put(campo,resources.getString("2.minsize") + "," + resources.getString("2.size"));
				sizeCampo = Integer.parseInt(resources.getString("2.size"));
				armarCampos(campo);
				// Only the physical-card field gets actions attached; the typed card number in the
				// case below gets none.
				armarAcciones(campo);
				break;
			case "numeroTarjeta":
				campo = resources.getString("3.campo");
				ePANTarjeta.setText(resources.getString("3.label"));
				ePANTarjeta.setPreferredSize(new Dimension(180,26));
				parmValidacion.put(campo,resources.getString("3.minsize") + "," + resources.getString("3.size"));
				sizeCampo = Integer.parseInt(resources.getString("3.size"));
				armarCampos(campo);
				break;
			case "numeroTarjetaT":
				campo = resources.getString("3.campo");
				ePANTarjeta.setText(resources.getString("3.label"));
				ePANTarjeta.setPreferredSize(new Dimension(180,26));
				parmValidacion.put(campo,resources.getString("3.minsize") + "," + resources.getString("3.size"));
				sizeCampo = Integer.parseInt(resources.getString("3.size"));
				armarCampos(tipoProceso);
				break;
			default:
				break;
		}

		// monto a traer
		campo = resources.getString("4.campo");
		eMontoCompra.setText(resources.getString("4.label"));
		eMontoCompra.setPreferredSize(new Dimension(180,26));
		// A zero amount means the user must type it, which gives a masked editable field with a
		// currency verifier. Otherwise montoCompraT shows the existing amount formatted by
		// getMontoCompra(true).
		if (datosCards.getMontoCompra()==0) {
			this.montoCompra.setName(this.campo);
			this.montoCompra.setFont(this.fo);
			this.montoCompra.setPreferredSize(new Dimension(130,26));
			this.montoCompra.setHorizontalAlignment(SwingConstants.LEFT);
			this.montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
			armarMascaraMonto();
			armarAcciones(this.campo);
		} else {
			montoCompraT.setName("montoCompra");
			montoCompraT.setBackground(Color.WHITE);
			montoCompraT.setHorizontalAlignment(SwingConstants.LEFT);
			montoCompraT.setBorder(bo);
			montoCompraT.setFont(fo);
			montoCompraT.setPreferredSize(new Dimension(130, 26));
			montoCompraT.setOpaque(true);
			montoCompraT.setText(this.datosCards.getMontoCompra(true));
		}

		// panel de tabla.
		tableModel = new DefaultTableModel(dataCtas, columnNames);

		// The table starts from dataCtas/columnNames and stays hidden until ejecutarConsulta adds
		// rows and shows it.
		jtCuentas = new JTable(tableModel);
		jtCuentas.setBackground(Color.white);
		jtCuentas.setFont(ThemeMetal.userFont);
		jtCuentas.setRowHeight(35);

		JTableHeader tblHdr = jtCuentas.getTableHeader();
		tblHdr.setFont(ThemeMetal.userFont);

		TableColumnModel columnModel = jtCuentas.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth( 75);
		columnModel.getColumn(1).setPreferredWidth(135);

		jtCuentas.setPreferredScrollableViewportSize(new Dimension(350, 180));

		scrollCuentas = new JScrollPane(jtCuentas);
		scrollCuentas.setBounds(jtCuentas.getBounds());
		scrollCuentas.getViewport().setBackground(Color.WHITE);
		scrollCuentas.setHorizontalScrollBar(null);
		scrollCuentas.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		jtCuentas.addKeyListener(new KeyListener(){
			@Override
			public void keyPressed(KeyEvent e) {
				int keyCode = e.getKeyCode();
				// Enter records the selected row as the chosen account and moves focus to OK,
				// consuming the key so the table does not also advance the row.
				if (keyCode==KeyEvent.VK_ENTER) {
					e.consume();
					tipoCuentaSelecciona = jtCuentas.getSelectedRow();
					okButton.requestFocus();
				} else {
					// Tab moves the selection down one row and wraps at the end. For example, with
					// 3 rows and row 2 selected, pos becomes -1 and then 0, so the first row is
					// selected again.
					if (keyCode==KeyEvent.VK_TAB) {
						int pos = jtCuentas.getSelectedRow();
						if ((jtCuentas.getSelectedRow() + 1)==jtCuentas.getRowCount()) {
							pos=-1;
						}
						pos++;
						jtCuentas.changeSelection(pos, 0, false, false);
					}
				}
			}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyReleased(KeyEvent e){}
		});

		jtCuentas.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e){
            	// A click selects the account just as Enter does.
            	tipoCuentaSelecciona = jtCuentas.getSelectedRow();
            	okButton.requestFocus();
            }
		});

		jtCuentas.setVisible(false);

		// visualisacionTVU
		try {
			// If building the terminal selector fails, the error is kept and the method returns
			// before either panel is added to camposPanel, so the fields are never shown.
			if (this.sistConfiguracion.isActivada()) {
				super.armarTVerminalASeleccionar();
			}
		} catch (Exception e) {
			excDialogo=new VPosException(e.getMessage());
			return;
		}

		JPanel panelTabla=new JPanel();
		panelTabla.add(scrollCuentas);


		JPanel panelVT=new JPanel();

		// GroupLayout requires every component to appear in both the horizontal and the vertical
		// groups. The conditions that pick cedulaIdentidad/T, the card component and montoCompra/T
		// must therefore match in both halves below.
		GroupLayout layout = new GroupLayout(panelVT);
		panelVT.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		// igualar el alto de las etiquetas
		if (!this.sistConfiguracion.isActivada()) {
			// Linking the label heights lets the column of labels and the column of fields, laid
			// out as separate vertical sequences, line up row by row.
			layout.linkSize(SwingConstants.VERTICAL,new Component[]{eCedulaIdentidad,ePANTarjeta,eMontoCompra});
		} else {
			layout.linkSize(SwingConstants.VERTICAL,new Component[]{eCedulaIdentidad,ePANTarjeta,eMontoCompra,eVTerminal});
		}

		// *** Programacion de barra horizontal
		GroupLayout.ParallelGroup parallelGroupA=layout.createParallelGroup(GroupLayout.Alignment.TRAILING);

		// grupo fila 1
		GroupLayout.SequentialGroup sequentialGroupFila1=layout.createSequentialGroup();
		sequentialGroupFila1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila1.addGap(5);
		if (this.datosCards.getCedulaIdentidad().length()==0) {
			sequentialGroupFila1.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFila1.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		// grupo fila 2
		GroupLayout.SequentialGroup sequentialGroupFila2=layout.createSequentialGroup();
		sequentialGroupFila2.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila2.addGap(5);
		if (tipoProceso.equals("tFisica")) {
			sequentialGroupFila2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			if (tipoProceso.equals("numeroTarjeta")) {
				sequentialGroupFila2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupFila2.addComponent(numeroTarjetaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}

		// grupo fila 3
		GroupLayout.SequentialGroup sequentialGroupFila3=layout.createSequentialGroup();
		sequentialGroupFila3.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila3.addGap(5);
		if (datosCards.getMontoCompra()==0) {
			sequentialGroupFila3.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFila3.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		// grupo fila 4
		GroupLayout.SequentialGroup sequentialGroupFila4=layout.createSequentialGroup();
		if (this.sistConfiguracion.isActivada()) {
			sequentialGroupFila4.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila4.addGap(5);
			sequentialGroupFila4.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		// auxiliar grupo barra horizontal
		GroupLayout.ParallelGroup parallelGroupAuxiliar1=layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila3);
		if (this.sistConfiguracion.isActivada()) {
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);
		}

		GroupLayout.SequentialGroup sequentialGroupHorizontal=layout.createSequentialGroup();

		sequentialGroupHorizontal.addGap(5);
		sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
		sequentialGroupHorizontal.addGap(5);

		parallelGroupA.addGroup(sequentialGroupHorizontal);
		layout.setHorizontalGroup(parallelGroupA);

		// *** Programacion de barra vertical
		GroupLayout.ParallelGroup parallelGroupB=layout.createParallelGroup(GroupLayout.Alignment.LEADING);

		// grupo columna 1
		GroupLayout.SequentialGroup sequentialGroupColumna1=layout.createSequentialGroup();
		sequentialGroupColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (this.sistConfiguracion.isActivada()) {
			sequentialGroupColumna1.addGap(5);
			sequentialGroupColumna1.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		// grupo columna 2
		GroupLayout.SequentialGroup sequentialGroupColumna2=layout.createSequentialGroup();
		if (this.datosCards.getCedulaIdentidad().length()==0) {
			sequentialGroupColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupColumna2.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		sequentialGroupColumna2.addGap(5);
		if (tipoProceso.equals("tFisica")) {
			sequentialGroupColumna2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			// In the typed-card cases the fields column gets an extra 5-pixel gap before the card
			// component, which the labels column does not have.
			sequentialGroupColumna2.addGap(5);
			if (tipoProceso.equals("numeroTarjeta")) {
				sequentialGroupColumna2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupColumna2.addComponent(numeroTarjetaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}
		sequentialGroupColumna2.addGap(5);
		if (datosCards.getMontoCompra()==0) {
			sequentialGroupColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if (this.sistConfiguracion.isActivada()) {
			sequentialGroupColumna2.addGap(5);
			sequentialGroupColumna2.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		// auxiliar grupo barra vertical
		GroupLayout.ParallelGroup parallelGroupAuxiliar2=layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);

		GroupLayout.SequentialGroup sequentialGroupVertical=layout.createSequentialGroup();

		sequentialGroupVertical.addGap(5);
		sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
		sequentialGroupVertical.addGap(5);

		parallelGroupB.addGroup(sequentialGroupVertical);
		layout.setVerticalGroup(parallelGroupB);

		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));

		// The field grid goes on top and the accounts table below it, indented 30 pixels.
		camposPanel.add(panelVT,    UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 25)));
		camposPanel.add(panelTabla, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 30, 0, 25)));
		
	}

	/**
	 * Sends one balance inquiry per configured account type and collects every "00" reply into
	 * listaSaldosCards, keyed by the type as a string. It then fills the table with the non-zero
	 * balances. The result is reported through datosCards' response code: an X or V code from the
	 * host is left as is, a VPosException becomes "VS", no balances becomes "CDL", and an all-zero
	 * total becomes "CDM".
	 */
	private void ejecutarConsulta() throws VPosException {

		// Without track 2 data, one is built from the typed card number and the fixed value
		// "9912".
		if (banda.getTrack2().length()==0) {
			banda.setDatosTrack2(this.datosCards.getNumeroTarjeta(),"9912");
		}

		ConsultaDineroCards procesoTransaccion=null;

		String strIipoCuenta="";
		try {
			procesoTransaccion = new ConsultaDineroCards(sistConfiguracion,banda,datosCards);
			for (Map.Entry<Integer,String> entry:ConfiguracionCards.getTipoCuentaCards().entrySet()) {
				strIipoCuenta = entry.getKey().toString();
				procesoTransaccion.enviarTrxHost(strIipoCuenta);
				// A response starting with X or V stops the loop immediately and keeps that code.
				// Other non-"00" codes just skip that account type.
				if (datosCards.getCodRespuesta().startsWith("X")||datosCards.getCodRespuesta().startsWith("V")) { return; }
				if (datosCards.getCodRespuesta().equals("00")) {
					datosCardsConsulta=procesoTransaccion.getDatosCards();
					Object valores[]=new Object[2];
					valores[1]= datosCardsConsulta.getSaldoMoneda();
					listaSaldosCards.put(strIipoCuenta,valores);
				}
			}
			// Once the loop completes, the code is forced to "00" whatever the last account type
			// answered. The checks below then decide the final code.
			datosCards.setCodRespuesta("00");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
		} catch (VPosException e) {
			log.error("",e);
			datosCards.setCodRespuesta("VS");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			return;
		} 	finally {
			if (procesoTransaccion!=null) {
				procesoTransaccion = null;
			}
		}

		if (listaSaldosCards.size() == 0) {
			datosCards.setCodRespuesta("CDL");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			return;
		}
		double total=0;
		int i=0;
		String descripcion="";
		String monto="";
		String saldoFormateado="";
		Object[][] datos = new Object[listaSaldosCards.size()][2];
		// The shared amount format is cloned so this local use does not change the configured
		// instance.
		DecimalFormat df=(DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
		for (Map.Entry<String,Object[]> entry:listaSaldosCards.entrySet()) {
			// Zero balances get no row, so i counts only the rows added, and the tail of datos
			// stays unused when some balances were zero.
			if (((Double)entry.getValue()[1]) == 0) {
				continue;
			}
			total += (Double)entry.getValue()[1];
			descripcion = "  " + ConfiguracionCards.getTipoCuentaCards().get(Integer.parseInt(entry.getKey()));
			entry.getValue()[0] = descripcion;
			try {
				saldoFormateado   = df.format((Double)entry.getValue()[1]);
				// The second argument is lenMto minus the formatted length. For example,
				// "1.234,56" has 8 characters, which gives 48 - 8 = 40. If formatting throws,
				// monto keeps its previous value.
				monto = MyString.stringFormat(saldoFormateado,lenMto-saldoFormateado.length());
			} catch (Exception e) { }		
			datos[i][0]=descripcion;
			datos[i][1]=monto;
			((DefaultTableModel)jtCuentas.getModel()).addRow(datos[i]);
			i++;
		}
		if (total==0) {
			datosCards.setCodRespuesta("CDM");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			return;
		}
		// After a successful query, row 0 is preselected, the table is shown, and the identity and
		// any filled card fields are disabled so the queried data cannot change before the
		// purchase.
		jtCuentas.getSelectionModel().setSelectionInterval(0,0);
		jtCuentas.setVisible(true);
		cedulaIdentidad.setEnabled(false);
		if (ultDigitosTarjeta!=null) {
			if (ultDigitosTarjeta.getText().length()>0) {
				ultDigitosTarjeta.setEnabled(false);
			}
		}
		if (numeroTarjeta!=null) {
			if (numeroTarjeta.getText().length()>0) {
				numeroTarjeta.setEnabled(false);
			}
		}
	}

	@Override
	public VPosException getExcDialogo(){
		return excDialogo;
	}

}
