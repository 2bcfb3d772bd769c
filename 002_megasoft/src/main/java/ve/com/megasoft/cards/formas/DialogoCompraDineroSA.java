/*
 * Shows a Swing dialog that collects an identity number, a card number (or the card's last digits
 * when the process type is "tFisica") and a purchase amount, then queries the host for the balance
 * of each configured account type. The balances fill a table, and the user picks from it the
 * account to debit. The constructor builds and shows the dialog. actionProcess validates the
 * inputs, relabels the buttons and runs ejecutarConsulta. actionOK then checks the amount and the
 * chosen row and stores the account type in datosCards. Failures are kept in excDialogo instead of
 * being thrown, and callers read them through getExcDialogo.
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
import javax.swing.GroupLayout.Group;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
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
import ve.com.megasoft.cards.util.UtilCards;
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
import ve.com.megasoft.util.TablaBines;

public class DialogoCompraDineroSA extends AbstractDialogoBase {
	private static final long serialVersionUID = 3534818587472383799L;
	private static final Logger log = LogManager
				.getLogger(DialogoCompraDineroSA.class);

	/**
	 * Card stripe data; ejecutarConsulta fills its track 2 from the card number when track 2 is
	 * empty, and actionProcess reads its card type.
	 */
	private Banda banda = null;

	/**
	 * Width used for each balance cell: the formatted balance and the difference 54 minus its
	 * length go to MyString.stringFormat, so an 8-character balance gives 46.
	 */
	private int lenMto = 54;

	/**
	 * Errors while loading resources or building panels are stored in excDialogo, and the dialog
	 * is still laid out and shown.
	 */
	public DialogoCompraDineroSA(JFrame padre, ConfiguracionVU config,
			Banda banda, DatosCards datos, String resourceFileProceso,
			String ptipoProceso) {
		super(padre, config, ptipoProceso,datos);
		log.info("constructor");
		try {
			this.banda = banda;
			this.resourceFile = resourceFileProceso;
			// The bundle is chosen by the process resource file and the locale; every label and
			// field size below is read from it.
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFileProceso,
					locale);
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		// The grid layout must be set before construirPanelCampos, which adds panelVT and
		// panelTabla with grid constraints.
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.LOWERED));
		
		try {
			construirPanelCampos();
			construirPanelBotones("Consultar", "Cancelar");
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		
		// Stays empty when the bundle lacks "window.title", so a missing key does not stop the
		// dialog.
		String titulo="";
		try{
			titulo = resources.getString("window.title") ;
		}catch(Exception e){}
		
		jContentPane.setLayout(new GridBagLayout());
		int i=0;
		// Messages sit in row 0 and fields in row 1, both spanning the full width; the buttons use
		// a fixed gridy of 2.
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + i + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0,0,0,0)));
		i++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.NORTH, new Insets(0,0,0,0)));
	    i++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0,0,0,0)));
		setTitle(titulo);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		this.pack();
		
	    FocusHack fh = new FocusHack(this);
	    fh.start();
	    // Places the dialog at the parent window's top-left corner.
	    setLocation(padre.getLocation().x, padre.getLocation().y);
	    setAlwaysOnTop( true );
	    // Starts the inactivity timer; actionProcess cancels it as soon as the user submits.
	    TimerInactividadCards.start(this);
		TimerInactividadCards.init();
	    setVisible(true);
	}
	
	/**
	 * Returns false to keep the dialog open, either because a field failed validation or because
	 * balances were loaded with code "00" and an account must now be chosen; it returns true for
	 * any other outcome, including a caught VPosException.
	 */
	@Override
	protected boolean actionProcess() {
		TimerInactividadCards.cancel();
		// The identity number is copied into datosCards only when the field has a verifier, and
		// only after that verifier accepts it.
		if (cedulaIdentidad.getInputVerifier() != null) {
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			datosCards.setCedulaIdentidad(cedulaIdentidad.getText().trim());		
		}
		
		// With a "TFisica" resource file, the last-digits field is only verified here; its text is
		// not copied into datosCards.
		if (resourceFile.indexOf("TFisica")>-1) {
			if (ultDigitosTarjeta.getInputVerifier() != null) {
				if (!ultDigitosTarjeta.getInputVerifier().verify(ultDigitosTarjeta)) {
					ultDigitosTarjeta.setBackground(Color.CYAN);
					ultDigitosTarjeta.requestFocusInWindow();
					return false;
				}
			}
		}else{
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
			// The amount text is turned into a double by Conversion.formatMontoDouble before it is
			// stored.
			datosCards.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
		}
		
		// The buttons are relabeled before the query, so OK now starts the purchase step and
		// actionOK handles it next.
		okButton.setText("Comprar");
		okButton.setActionCommand("cmd.ok");
		cancelButton.setText(" Salir ");  
		try {
			if (banda.getTipoTarjeta() == 'Z'){
				datosCards.setAuthName("P-Ticket");
			}
			ejecutarConsulta();
			// On success focus moves to the account table, and false keeps the dialog open for the
			// selection.
			if (datosCards.getCodRespuesta().equals("00") ) {
				jtCuentas.requestFocus();
				return false;
			}
		} 
		catch (VPosException e){
			excDialogo = e;
		}
		return true;
	}
	
	@Override
	protected boolean actionOK() {
		// The amount is checked again because it can still be edited after the balance query.
		if (montoCompra.getInputVerifier() != null) {
			if (!montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			}
			datosCards.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
		}
		// Once a row has been recorded, the table's current row replaces it. While the value is
		// -1, the table is not read, so the user must first confirm a row with Enter or a click.
		if (tipoCuentaSelecciona != -1) {
			tipoCuentaSelecciona = jtCuentas.getSelectedRow();
		}
		if (tipoCuentaSelecciona == -1) {
			mensajesPanel.setNotificacion("Debe seleccionar la cuenta a debitar.");
			return false;
		}else{
			// Column 0 of tipoCuentaValores holds the account type code and column 1 holds its
			// description, both indexed by the chosen row.
			datosCards.setTipoCuenta(tipoCuentaValores[tipoCuentaSelecciona][0]);
			datosCards.setDescrCuenta(tipoCuentaValores[tipoCuentaSelecciona][1]);	
		}
		// The virtual terminal id comes from the combo only when the feature is active and
		// datosCards has no id yet.
		if (sistConfiguracion.isActivada() 
				&& datosCards.getVtId().length()==0){
			InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
			datosCards.setVtId(infoVTId.getValor());
			if (excDialogo != null){
				return true;
			}
		}
		return true;
	}

	private void construirPanelCampos() {
		
		// Each field reads the keys "N.campo", "N.label", "N.minsize" and "N.size". parmValidacion
		// stores "minsize,size", so a minsize of 6 and a size of 10 give "6,10".
		campo =  resources.getString("1.campo");
		eCedulaIdentidad.setText(resources.getString("1.label")); 
		eCedulaIdentidad.setPreferredSize(new Dimension(180, 26));
		parmValidacion.put(campo, resources.getString("1.minsize") + 
				"," + resources.getString("1.size"));
		// sizeCampo is shared by every field, so it is reset just before each armarCampos and
		// armarAcciones call.
		sizeCampo = Integer.parseInt(resources.getString("1.size"));
		armarCampos( campo);
		armarAcciones(campo);
			
		// Any process type other than "tFisica" becomes "numeroTarjeta", so the switch always
		// takes one of its two cases (keys 2.* or 3.*).
		if (!tipoProceso.equals("tFisica")){
			tipoProceso = "numeroTarjeta";
		}
		
		switch (tipoProceso) {
			case "tFisica": {
				campo =  resources.getString("2.campo");
				ePANTarjeta.setText(resources.getString("2.label")); 
				ePANTarjeta.setPreferredSize(new Dimension(180, 26));
				parmValidacion.put(campo, resources.getString("2.minsize") + 
						"," + resources.getString("2.size"));
				sizeCampo = Integer.parseInt(resources.getString("2.size"));
			    armarCampos( campo);
				armarAcciones(campo);
				break;
				}
			case "numeroTarjeta" : {
				campo =  resources.getString("3.campo");
				ePANTarjeta.setText(resources.getString("3.label")); 
				ePANTarjeta.setPreferredSize(new Dimension(180, 26));
				parmValidacion.put(campo, resources.getString("3.minsize") + 
						"," + resources.getString("3.size"));
				sizeCampo = Integer.parseInt(resources.getString("3.size"));
			    armarCampos( campo);
				armarAcciones(campo);
				break;
				}
			}
		
		campo = resources.getString("4.campo");
		eMontoCompra.setText(resources.getString("4.label")); 
		eMontoCompra.setPreferredSize(new Dimension(180, 26));
		// An amount of 0.0 means no preset amount, so an editable masked field with a currency
		// verifier is built. Otherwise the preset amount is shown in montoCompraT, and montoCompra
		// is not built here.
		if (datosCards.getMontoCompra() == 0.0){
			montoCompra = new AppJFormattedTextField();
			montoCompra.setName(campo);
			montoCompra.setFont(fo);
			montoCompra.setPreferredSize(new Dimension(130, 26));
			montoCompra.setHorizontalAlignment(JTextField.LEFT);
			montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
			armarMascaraMonto();
			armarAcciones(campo);
		}else{
			montoCompraT.setName("montoCompra");
			montoCompraT.setBackground(Color.WHITE);
			montoCompraT.setHorizontalAlignment(JTextField.LEFT);
			montoCompraT.setBorder(bo);
			montoCompraT.setFont(fo);
			montoCompraT.setPreferredSize(new Dimension(130, 26));
			montoCompraT.setOpaque(true);
			montoCompraT.setText(datosCards.getMontoCompra(true));
		}
		
		// Column widths are 80 and 135, and the viewport is 300 by 80, which shows about three
		// 27-pixel rows.
		tableModel = new DefaultTableModel(dataCtas, columnNames);
		jtCuentas = new JTable(tableModel);
		jtCuentas.setBackground(Color.white);
		jtCuentas.setFont(new Font("Dialog", Font.PLAIN, 12));
		jtCuentas.setRowHeight(27);
		JTableHeader Tblhdr = jtCuentas.getTableHeader();
		Tblhdr.setFont(new Font("Dialog", Font.BOLD, 12));
	    TableColumnModel columnModel = jtCuentas.getColumnModel();
	    columnModel.getColumn(0).setPreferredWidth(80);
	    columnModel.getColumn(1).setPreferredWidth(135);
	    jtCuentas.setPreferredScrollableViewportSize(new Dimension(300, 80));
	    scrollCuentas = new JScrollPane(jtCuentas);
	    scrollCuentas.setBounds(jtCuentas.getBounds());
	    scrollCuentas.getViewport().setBackground(Color.WHITE);
	    // Removes the horizontal scrollbar and keeps the vertical one always visible, so the table
	    // width stays fixed.
	    scrollCuentas.setHorizontalScrollBar(null);
	    scrollCuentas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);	
	    
	    // Enter records the selected row and moves focus to OK. Tab moves the selection down one
	    // row and wraps: with 3 rows and row 2 selected, pos goes to -1 and then 0.
	    jtCuentas.addKeyListener(new KeyListener() {	
	        public void keyPressed(KeyEvent e) {
	        	int keyCode = e.getKeyCode();
		        if (keyCode == KeyEvent.VK_ENTER) {
		        	// The event is consumed so JTable's default Enter action does not move the
		        	// selection to the next row.
		        	e.consume();	
		        	tipoCuentaSelecciona = jtCuentas.getSelectedRow();
		        	okButton.requestFocus();
		        }else if (keyCode == KeyEvent.VK_TAB) {
		        	int pos = jtCuentas.getSelectedRow();
		        	if (jtCuentas.getSelectedRow() + 1 == jtCuentas.getRowCount() ) {
		        		pos = -1;
		        	}
		        	pos++;
		        	jtCuentas.changeSelection(pos, 0, false, false);
		        }
	        }
	        public void keyTyped(KeyEvent e) {}   
			public void keyReleased(KeyEvent e) {}   
	    });
	    // A click records the row the same way Enter does, then moves focus to OK.
	    jtCuentas.addMouseListener(new MouseAdapter() {
	        public void mouseClicked(MouseEvent e){
	        	tipoCuentaSelecciona = jtCuentas.getSelectedRow();
	        	okButton.requestFocus();
	        }
	    });
		// The table stays hidden until ejecutarConsulta has balances to show.
		jtCuentas.setVisible(false);
		try {
			// If building the terminal selector fails, the method returns before the layout is
			// built, so camposPanel receives neither panelVT nor the table.
			if (sistConfiguracion.isActivada()){
				super.armarTVerminalASeleccionar();
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}
				
		JPanel panelTabla = new JPanel();
		panelTabla.add(scrollCuentas);
		JPanel panelVT = new JPanel();
		
		GroupLayout layout;
		Group sequentialGroupFila1, sequentialGroupFila2, sequentialGroupFila3, sequentialGroupFila4;
		Group parallelGroupA, parallelGroupB;
		Group parallelGroupAuxiliar1, parallelGroupAuxiliar2;
		Group sequentialGroupHorizontal, sequentialGroupVertical;
		Group sequentialGroupColumna1, sequentialGroupColumna2;
		
		layout = new GroupLayout(panelVT);
		panelVT.setLayout(layout);

		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		if (!sistConfiguracion.isActivada()){
			// Iguala la altura de las etiquetas
			layout.linkSize(SwingConstants.VERTICAL, new Component[]{eCedulaIdentidad, ePANTarjeta, eMontoCompra});
		}else{
			// When the virtual terminal is active, its label joins the height link so all label
			// rows keep the same height.
			layout.linkSize(SwingConstants.VERTICAL, new Component[]{eCedulaIdentidad, ePANTarjeta, eMontoCompra, eVTerminal});
		}
			
		
		// Horizontally, each row is a label, a 5-pixel gap and a field, and the rows are stacked
		// in a leading-aligned group.
		parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		//secuential group horizontal Fila 1.
		sequentialGroupFila1 = layout.createSequentialGroup();
		sequentialGroupFila1.addComponent(eCedulaIdentidad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila1.addGap(5);
		sequentialGroupFila1.addComponent(cedulaIdentidad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		//secuential group horizontal Fila 2.
		sequentialGroupFila2 = layout.createSequentialGroup();
		sequentialGroupFila2.addComponent(ePANTarjeta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila2.addGap(5);
		// This choice between ultDigitosTarjeta and numeroTarjeta must match the one in the
		// vertical group. GroupLayout needs every component in both dimensions and throws an
		// IllegalStateException otherwise.
		if (tipoProceso.equals("tFisica")){
			sequentialGroupFila2.addComponent(ultDigitosTarjeta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		}else{
			sequentialGroupFila2.addComponent(numeroTarjeta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		}
		//secuential group horizontal Fila 3.
		sequentialGroupFila3 = layout.createSequentialGroup();
		sequentialGroupFila3.addComponent(eMontoCompra, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila3.addGap(5);
		// The same 0.0 test that chose the amount component must be used here and in the vertical
		// group, so the same component is placed in both.
		if (datosCards.getMontoCompra() == 0.0){
			sequentialGroupFila3.addComponent(montoCompra, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		}else{
			sequentialGroupFila3.addComponent(montoCompraT, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		}
		// validar si se usa Virtual Terminal
		sequentialGroupFila4 = layout.createSequentialGroup();
		if (sistConfiguracion.isActivada()) {
			sequentialGroupFila4.addComponent(eVTerminal, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila4.addGap(5);
			sequentialGroupFila4.addComponent(vtIdASeleccionar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		}
		// Parallel group horizontal A
		parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila3);
		if (sistConfiguracion.isActivada()) {
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);
		}
		// Sequential group horizontal
		sequentialGroupHorizontal = layout.createSequentialGroup();
		sequentialGroupHorizontal.addGap(5);
		sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
		sequentialGroupHorizontal.addGap(5);
		parallelGroupA.addGroup(sequentialGroupHorizontal);

		layout.setHorizontalGroup(parallelGroupA);
		
		// Vertically, the labels form one sequential column and the fields another, and the two
		// run side by side in a parallel group.
		parallelGroupB = layout.createParallelGroup(GroupLayout.Alignment.LEADING);		
		sequentialGroupColumna1 = layout.createSequentialGroup();
		sequentialGroupColumna1.addComponent(eCedulaIdentidad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(ePANTarjeta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(eMontoCompra, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna1.addGap(5);
			sequentialGroupColumna1.addComponent(eVTerminal, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		}
		
		sequentialGroupColumna2 = layout.createSequentialGroup();
		sequentialGroupColumna2.addComponent(cedulaIdentidad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna2.addGap(5);
		if (tipoProceso.equals("tFisica")){
			sequentialGroupColumna2.addComponent(ultDigitosTarjeta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		}else{
			sequentialGroupColumna2.addComponent(numeroTarjeta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		}			
		sequentialGroupColumna2.addGap(5);
		if (datosCards.getMontoCompra() == 0.0){
			sequentialGroupColumna2.addComponent(montoCompra, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		}else{
			sequentialGroupColumna2.addComponent(montoCompraT, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);		
		}
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna2.addGap(5);
			sequentialGroupColumna2.addComponent(vtIdASeleccionar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
		}
		
		parallelGroupAuxiliar2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);

		sequentialGroupVertical = layout.createSequentialGroup();
		sequentialGroupVertical.addGap(5);
		sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
		sequentialGroupVertical.addGap(5);
		parallelGroupB.addGroup(sequentialGroupVertical);
		layout.setVerticalGroup(parallelGroupB);
			
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));
        // The field grid sits in row 0 and the balance table in row 1, with a 30-pixel left inset.
        camposPanel.add(panelVT, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 25)));
        camposPanel.add(panelTabla, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 30, 0, 25)));
	}
	
	private void ejecutarConsulta() throws VPosException {
		// Sin track 2 se arma la banda a partir del numero de tarjeta
		if (banda.getTrack2().length() == 0 ) {
			// When the identity number was also entered as the card number, a card number is
			// derived from it. That number is used only if its BIN lookup returns "CARDS-PROCESOS"
			// and that option is active. Otherwise "AJ" is shown, and the method returns without a
			// query and without changing the response code.
			if (datosCards.getCedulaIdentidad().equals(datosCards.getNumeroTarjeta()) ){
				String pan  = UtilCards.generarNumeroTarjeta(datosCards.getCedulaIdentidad());
				String opcionSeleccionado = TablaBines.getBinesBanco(pan);	
				if (!("CARDS-PROCESOS".equals(opcionSeleccionado)
							&& ConfiguracionCards.idOpcionActiva(opcionSeleccionado))){
					mensajesPanel.setNotificacion("AJ");
					return;
				}
				datosCards.setNumeroTarjeta(pan);			
			}
			// Track 2 is built from the card number and the fixed value "9912".
			banda.setDatosTrack2(datosCards.getNumeroTarjeta(),"9912");
		}
		ConsultaDineroCards procesoTransaccion = null;
		String strIipoCuenta="";
		try {
			procesoTransaccion = new ConsultaDineroCards(sistConfiguracion, banda,datosCards);
			// One host transaction is sent for each configured account type, and the type key is
			// passed as text.
			for (Map.Entry<Integer, String> entry : ConfiguracionCards.getTipoCuentaCards().entrySet()){
				strIipoCuenta = entry.getKey().toString();
				procesoTransaccion.enviarTrxHost(strIipoCuenta);
			    datosCardsConsulta = procesoTransaccion.getDatosCards();
			    
			    // A response code starting with "X" or "V" ends the whole query, and that response
			    // becomes datosCards.
			    if (datosCardsConsulta.getCodRespuesta().startsWith("X") 
			    		|| datosCardsConsulta.getCodRespuesta().startsWith("V")){
			    	datosCards = datosCardsConsulta;
			    	return;
			    }
			    // Any other code except "00" is copied into datosCards, and the loop goes on to
			    // the next account type.
			    if (!datosCardsConsulta.getCodRespuesta().equals("00")){
			    	datosCards = datosCardsConsulta;
					continue;
				}
				// Only successful types are stored, as [description, balance]; the description
				// slot stays null until the table is filled.
				Object[] valores =  new Object[] {null ,datosCardsConsulta.getSaldoMoneda() }; 
				listaSaldosCards.put(strIipoCuenta, valores); 
			}
			// Reached only after the loop, so the code is set to "00" even if some types failed;
			// the empty case is checked next.
			datosCards.setCodRespuesta("00");
			datosCards.setMensajeRespuesta( TablaMensajes.getTextError(datosCards.getCodRespuesta()));
		} catch (VPosException e) {
			log.error("", e);
			// A VPosException from any transaction gives code "VS", and no table is shown.
			datosCards.setCodRespuesta("VS");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			return;
		} finally {
			if (procesoTransaccion != null) {
				procesoTransaccion = null;
			}
		}

		// No account type answered "00", so the code becomes "CDL".
		if (listaSaldosCards.size() == 0 ){
			datosCards.setCodRespuesta("CDL");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			return;
		}
		
		jtCuentas.setVisible(true);
		double total = 0;
		int i=0;
		String descripcion ="",monto="",saldoFormateado="";
		// The array has one row per stored balance, but zero balances are skipped, so i counts
		// only the rows actually added.
		Object [][] datos = new Object[listaSaldosCards.size()][2];
		// The shared amount format is cloned, so the shared instance is not used directly for
		// formatting.
		DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		for (Map.Entry<String, Object[]> entry : listaSaldosCards.entrySet()){
			// Balances of exactly zero are not listed: balances of 0.0 and 150.0 give one row and
			// a total of 150.0.
			if (((Double)entry.getValue()[1]) == 0){
				continue;
			}
			total += (Double)entry.getValue()[1];
			// The account type key is parsed back to an Integer to look up its name, which gets a
			// two-space prefix.
			descripcion = "  " + ConfiguracionCards.getTipoCuentaCards().get(Integer.parseInt(entry.getKey())); 
			entry.getValue()[0] = descripcion;
			// A formatting failure is ignored, and monto keeps its value from the previous row, or
			// "" on the first row.
			try {
				saldoFormateado = df.format((Double) entry.getValue()[1]); 
				monto = MyString.stringFormat(saldoFormateado, lenMto - saldoFormateado.length());
			} catch (Exception e) {
			}
			datos[i][0] = descripcion;
			datos[i][1] = monto;
			((DefaultTableModel) jtCuentas.getModel()).addRow(datos[i]);
			i++;
		}
		// All stored balances were zero and no row was added, so the code becomes "CDM".
		if ( total == 0 ){
			datosCards.setCodRespuesta("CDM");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			return;
		}
		// Preselects the first row. This only highlights it: tipoCuentaSelecciona is not set by
		// this call.
		jtCuentas.getSelectionModel().setSelectionInterval(0, 0);
		jtCuentas.setVisible(true);
		// The inputs are locked after a successful query; each card field is disabled only if it
		// exists and has text.
		cedulaIdentidad.setEnabled(false);
		if (ultDigitosTarjeta != null){
			if ( ultDigitosTarjeta.getText().length() >0 ){
				ultDigitosTarjeta.setEnabled(false);
			}
		}
		if (numeroTarjeta != null){
			if ( numeroTarjeta.getText().length() >0 ){
				numeroTarjeta.setEnabled(false);
			}
		}
	}

	/**
	 * Returns the last exception recorded by this dialog, or whatever excDialogo held if none was
	 * recorded here.
	 */
	@Override
	public VPosException getExcDialogo() {
		return excDialogo;
	}
}
