/*
 * Builds and shows a Swing dialog that collects a customer's identification, amounts, bank, phone,
 * currency and a destination account type, then copies the checked values into the shared
 * DatosCambio bean. The constructor loads configuration and resource text and calls
 * construirPanelCampos. That method creates the fields, an accounts table and three GroupLayout
 * sub-panels, and the constructor then packs the window, starts the inactivity timer and makes it
 * visible. Which amount rows appear, and which numbered resource keys each field reads, depend on
 * transOrigen and on the amount and currency already in datosCambio. ejecutarConsulta fills the
 * accounts table and a parallel string array from ConfiguracionCambio, and the row chosen with
 * Enter or a click indexes that array when actionOK runs. actionOK checks the fields in screen
 * order, stops at the first failure with that field highlighted and focused, and returns true only
 * when every check passes.
 */
package ve.com.megasoft.cambio.formas;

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
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Widgets, labels, panels and shared state such as datosCambio, excDialogo and
 * tipoCuentaSelecciona are inherited from the base dialog. This class only decides which fields
 * are built, how they are laid out and how their values are copied back.
 */
public class DialogoSolicitudPagoMovilVueltoPrivado extends AbstractDialogoBase {
	private static final long serialVersionUID = -4310676302455897355L;
	
	private static final Logger log = LogManager.getLogger(DialogoSolicitudPagoMovilVueltoPrivado.class);
	
	/**
	 * Does all the setup and shows the dialog before returning. Failures in the first two blocks
	 * are recorded in excDialogo instead of being thrown, so a caller has to inspect that field to
	 * learn of them.
	 */
	public DialogoSolicitudPagoMovilVueltoPrivado(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosCambio datosCambio, int transOrigen) {
		super(parent, configuracion, datosCambio);
		log.info("constructor");

		try {
			configuracionCambio = ConfiguracionCambio.getInstance();
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			this.transOrigen = transOrigen;
		} catch (Exception e) {			
			excDialogo = new VPosException(e.getMessage());			
		}
		
		try{
			bancoModel = configuracionCambio.getBancoAcqcodevueltoprivado();
			
		}catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());	
		}
		try {
			// Copies only the keys of the private currency map into tipoMonedaModel, in the map's
			// iteration order; the map's values are not used here. A map with two keys gives an
			// array of length 2 with one key per slot.
			Iterator it = ConfiguracionCambio.getTipoMonedaPrivado().keySet().iterator();
			tipoMonedaModel = new String[ConfiguracionCambio.getTipoMonedaPrivado().size()];
		    String key = "";
		    String value = "";
		    int i=0;
		    while (it.hasNext()) {
		    	key = (String) it.next();
		    	tipoMonedaModel[i] = key;
		    	i++;
		    }
		} catch (Exception e) {
			// Returning here skips panel building, packing and setVisible, so the dialog is never
			// shown, and no error is recorded in excDialogo on this path.
			return;
		}
		
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// construirPanelCampos has to run before pack, because it adds the sub-panels whose
		// preferred sizes pack measures.
		construirPanelCampos();
		construirPanelBotones("Continuar", "Cancelar");
		String title = "";
		
		// A missing window.title key leaves the title empty instead of aborting the constructor.
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {
		}
		
        jContentPane.setLayout(new GridBagLayout());
        
        int pos = 0;
        // Three rows are stacked in one GridBag column: messages, fields and buttons. The message
        // and button rows fill horizontally to match the width of the field panel.
        jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
        pos++;
        jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
        pos++;
        jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
        
        setTitle(title);

        getContentPane().add(jContentPane, BorderLayout.CENTER);
        setResizable(false);
        pack();
		
		FocusHack focusHack = new FocusHack(this);
		focusHack.start();
	
		// Places the dialog at the parent's top-left corner, so parent must not be null at this
		// point.
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
		this.setAlwaysOnTop(true);
		// The inactivity timer starts before the dialog is made visible, and actionOK cancels it
		// as its first step.
		TimerInactividadCambio.start(this);
		TimerInactividadCambio.init();
        setVisible(true);
	}
		
	/**
	 * A field's value is copied into datosCambio only when that field has an InputVerifier; a
	 * field without one is neither checked nor copied. On the first failed check the method
	 * returns false, and any values already accepted stay in datosCambio.
	 */
	@Override
	protected boolean actionOK() {
		
		TimerInactividadCambio.cancel();
		
		datosCambio.setModo("2");
		// The combo holds the displayed text, and getCodigoTipoIdentificacion turns it into the
		// code that is stored.
		String valor = (String) tipoIdentificacion.getSelectedItem();
		
		// Verificar Tipo de Identificacion
		datosCambio.setTipoIdentificacion(configuracionCambio.getCodigoTipoIdentificacion(valor));

		// Verificar Cedula Identidad
		if (cedulaIdentidad.getInputVerifier() != null) {
			// A failed check paints the field cyan and moves focus back to it so the user can
			// correct it. The same pattern repeats for each verified field below.
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			} else {
				datosCambio.setCedulaIdentidad( cedulaIdentidad.getText().trim() );
			}
		}
		
		// Verificar Monto Compra
		if (transOrigen != 1722) {
			// The purchase amount is read from the field only when the transaction arrived with a
			// zero amount, that is when construirPanelCampos built the editable montoCompra. A
			// preset amount is kept unchanged.
			if (montoCompra != null) {
				if (montoCompra.getInputVerifier() != null) {
					if (!montoCompra.getInputVerifier().verify(montoCompra)) {
						montoCompra.setBackground(Color.CYAN);
						montoCompra.requestFocusInWindow();
						return false;
					} else {
						// Conversion.formatMontoDouble turns the trimmed field text into the
						// amount value stored in datosCambio.
						datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
					}	
				}				
			}
		}
		
			// Control de la cuenta escogida
			if (tipoCuentaSelecciona == -1) {			
				// tipoCuentaSelecciona is set only by Enter or a mouse click on the accounts
				// table, so a row reached only by TAB is not taken. A value of -1, which
				// JTable.getSelectedRow returns when no row is selected, means no account was
				// picked.
				mensajesPanel.setNotificacion("Debe seleccionar la cuenta a devolver.");
				return false;
			}else{
					// ejecutarConsulta appends one table row per entry in the same loop that fills
					// tipoCuentaVueltoPrivadoValores, so the selected row index is used directly
					// as the array index. Column 1 holds the configured value as text and column 0
					// the name shown. For example, picking row 2 stores values[2][1] as the type
					// and values[2][0] as the description.
					datosCambio.setTipoCuenta(tipoCuentaVueltoPrivadoValores[tipoCuentaSelecciona][1]);
					datosCambio.setDescrCuenta(tipoCuentaVueltoPrivadoValores[tipoCuentaSelecciona][0]);
			}
			
			// Verificar banco
			if (banco.getInputVerifier() != null) {
				if (!banco.getInputVerifier().verify(banco)) {
					banco.setBackground(Color.CYAN);
					banco.requestFocusInWindow();
					return false;
				} else {
					
					valor = (String) banco.getSelectedItem();
					// The bank's displayed name is the key into the acquirer-code map built from
					// configuration.
					datosCambio.setAcqCode(configuracionCambio.getCodigoAcqcodeVueltoPrivado().get(valor));
					
				}
			}

			
			// Verificar código de área
			if (codigoArea.getInputVerifier() != null) {
				if (!codigoArea.getInputVerifier().verify(codigoArea)) {
					codigoArea.setBackground(Color.CYAN);
					codigoArea.requestFocusInWindow();
					return false;
				} else {
					// The selected area code item is stored as is, with no mapping.
					datosCambio.setAreaTelefono( (String) codigoArea.getSelectedItem());
					}
			}
			
			// Verificar número de telefono
			if (numeroTelefono.getInputVerifier() != null) {
				if (!numeroTelefono.getInputVerifier().verify(numeroTelefono)) {
					numeroTelefono.setBackground(Color.CYAN);
					numeroTelefono.requestFocusInWindow();
					return false;
				} else {
					// The phone number text is stored untrimmed, unlike the identity number.
					datosCambio.setNumeroTelefono( numeroTelefono.getText() );
					}
			}
			
			// Verificar Tipo Moneda
			if (datosCambio.getTipoMoneda().equals("")) {
				// The combo is read only when datosCambio arrived without a currency, which is
				// also the only case in which construirPanelCampos put comboTipoMoneda on screen;
				// a preset currency is kept.
				String valorTipoMoneda = (String) comboTipoMoneda.getSelectedItem();	
				datosCambio.setTipoMoneda(valorTipoMoneda);
			}
			
			// Any currency, preset or chosen, that is a key of the TipoMonedaO2D map is replaced
			// by its mapped value; a currency not in the map is stored unchanged.
			if(ConfiguracionCambio.getTipoMonedaO2D().containsKey(datosCambio.getTipoMoneda()))
				datosCambio.setTipoMoneda(ConfiguracionCambio.getTipoMonedaO2D().get(datosCambio.getTipoMoneda()));
		return true;
	}
	
	/**
	 * Each field reads its definition and label from resource keys numbered in screen order. The
	 * numbers are 1 for the identification type and 2 for the identity number, then a running pos
	 * counter that skips amount rows left out by transOrigen. With 1722 the purchase amount is
	 * skipped, so services read 3 and currency 6. With 143 the services amount is skipped. Any
	 * other code uses keys 1 to 7. The resource file must number its keys to match the transOrigen
	 * it is used with.
	 */
	private void construirPanelCampos() {
		int pos;
		
		/**
	     * Tipo de Identificacion
	     */
		campo = resources.getString("1.campo");		
		armarEtiquetas(campo);
		eTipoIdentificacion.setText(resources.getString("1.label"));
		// The second argument is the same number used to read this field's resource keys.
		armarCampos(campo, 1);
		armarAcciones(campo);
		
		/**
	     * Cedula Identidad
	     */
		campo = resources.getString("2.campo");		
		armarEtiquetas(campo);
		eCedulaIdentidad.setText(resources.getString("2.label"));
		armarCampos(campo, 2);
		armarAcciones(campo);
		
		pos = 3;
		
		if (this.transOrigen != 1722) {
			/**
		     * Monto de Compra
		     */
			campo = resources.getString(pos +".campo");		
			armarEtiquetas(campo);
			// pos++ reads the label with the current number and then advances, so the following
			// armarCampos passes pos-1 to refer to that same number. For example, pos 3 reads
			// 3.label and leaves pos at 4.
			eMontoCompra.setText(resources.getString((pos++) +".label"));;
			// A zero incoming amount builds the editable purchase field together with its actions.
			// A positive amount builds the variant named with a trailing T and attaches no
			// actions. actionOK and the amounts layout tell the two apart by whether montoCompra
			// is null.
			if(datosCambio.getMontoTransaccion().doubleValue() == 0){
				armarCampos(campo, pos-1);
				armarAcciones(campo);
			}else{
				if(datosCambio.getMontoTransaccion()>0)				
					armarCampos(campo+"T", pos-1); 				
			}			
		}
		
		if (this.transOrigen != 143) {
			/**
		     * Monto de Servicios
		     */
			campo = resources.getString(pos + ".campo");		
			armarEtiquetas(campo);
			eMontoServicios.setText(resources.getString((pos++) +".label"));;
			// The services amount field gets no armarAcciones call.
			armarCampos(campo, pos - 1);
		}
		
		/**
	     * Banco
	     */
		campo = resources.getString(pos + ".campo");		
		armarEtiquetas(campo);
		eBanco.setText(resources.getString((pos++) +".label"));;
		armarCampos(campo, pos - 1);
		armarAcciones(campo);
		jpBanco.setLayout(new GridBagLayout());
		jpBanco.add(eBanco, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		jpBanco.add(banco, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 8, 0, 0)));
		
		/**
	     * Número de telefono
	     */
		campo = resources.getString(pos + ".campo");		
		armarEtiquetas(campo);
		eNumeroTelefono.setText(resources.getString((pos++) +".label"));
		armarCampos(campo, pos - 1);		
		// The phone row is made of two components, so actions are attached to each by its own name
		// instead of by campo.
		armarAcciones("codigoArea");
		armarAcciones("numeroTelefono");
		jpNumeroTelefono.setLayout(new GridBagLayout());
		jpNumeroTelefono.add(codigoArea, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 8)));
		jpNumeroTelefono.add(numeroTelefono, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
	    
		
		/**
	     * JLabel para el tipo moneda
	     */
		campo = resources.getString(pos + ".campo");		
		armarEtiquetas(campo);
		eTipoMoneda.setText(resources.getString((pos++) +".label"));
		armarCampos(campo, pos - 1);
		armarAcciones(campo);		
		
		
		
		// Cells are not editable, so a click or Enter only selects a row and never starts an edit.
		tableModel = new DefaultTableModel(dataCtas, columnNamesVuelto) {

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex){
				return false;
			}
		};
		
		
		
		jtCuentas = new JTable(tableModel);
		jtCuentas.setBackground(Color.white);
		jtCuentas.setFont(new Font("Dialog", Font.PLAIN, 12));
		jtCuentas.setRowHeight(27);
		JTableHeader tblHdr = jtCuentas.getTableHeader();
		tblHdr.setFont(new Font("Dialog", Font.BOLD, 12));

		TableColumnModel columnModel = jtCuentas.getColumnModel();
		// Only the first column gets a preferred width. The 80 pixel viewport height shows just
		// under three rows of 27 pixels, and more rows need scrolling.
		columnModel.getColumn(0).setPreferredWidth(80);
		jtCuentas.setPreferredScrollableViewportSize(new Dimension(300, 80));

		scrollCuentas = new JScrollPane(jtCuentas);
		scrollCuentas.setBounds(jtCuentas.getBounds());
		scrollCuentas.getViewport().setBackground(Color.WHITE);
		// With no horizontal bar and an always-visible vertical bar, the list scrolls only up and
		// down.
		scrollCuentas.setHorizontalScrollBar(null);
		scrollCuentas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		jtCuentas.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {

			}

			public void keyPressed(KeyEvent e) {
				int keyCode = e.getKeyCode();
				if (keyCode == KeyEvent.VK_ENTER) {
					// Consuming Enter in the listener keeps JTable's own Enter key binding from
					// moving the selection to the next row before it is read.
					e.consume();
					tipoCuentaSelecciona = jtCuentas.getSelectedRow();
					okButton.requestFocus();

				} else if(keyCode == KeyEvent.VK_TAB){
					//con TAB se selecciona la fila siguiente, volviendo a la primera
					//despues de la ultima
					int pos = jtCuentas.getSelectedRow();
					// TAB cycles the selection and wraps from the last row back to row 0. With 3
					// rows and row 2 selected, pos becomes -1 and then 0. With no selection,
					// getSelectedRow gives -1 and the first row gets selected.
					if (jtCuentas.getSelectedRow() + 1 == jtCuentas.getRowCount()) {
						pos = -1;
					}
					jtCuentas.changeSelection(++pos, 0, false, false);
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});
		
		jtCuentas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A click records the row the click selected and sends focus to the OK button, the
				// same as Enter.
				tipoCuentaSelecciona = jtCuentas.getSelectedRow();
				okButton.requestFocus();
			}
		});

		// The table stays hidden until ejecutarConsulta has filled it, and it stays hidden if
		// filling fails.
		jtCuentas.setVisible(false);

		JPanel panelTabla = new JPanel();
		panelTabla.add(scrollCuentas);
		
		
		try {
			// When ConfiguracionVP reports activation, builds jpVTerminal with eVTerminal plus
			// either vtIdSeleccionado, when datosCambio already carries a vtId, or
			// vtIdASeleccionar otherwise. An exception here records excDialogo and returns before
			// the table is filled or any sub-panel is added to camposPanel.
			if (ConfiguracionVP.getInstance().isActivada()){
				if(datosCambio.getVtId().length() > 0){
					super.armarTVerminal();
				}else{
					super.armarTVerminalASeleccionar();
				}
				
				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 10, 8)));
				if(datosCambio.getVtId().length() > 0){
					jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				}else{
					jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				}
			}
		} catch (Exception e1) {
			excDialogo = new VPosException(e1.getMessage());
			return;
		}		
		try {
			// Errors from filling the table are printed and otherwise ignored, and
			// ejecutarConsulta also absorbs its own internal exceptions.
			ejecutarConsulta();
		} catch (VPosException e) {
			e.printStackTrace();
		}
		jtCuentas.requestFocus();
		
		
		
		
		// INICIO: Armado maquetacion del cliente
		JPanel jpPanelCliente = new JPanel();
		// The horizontal group puts the two label-and-field rows in parallel so both start at the
		// same left edge. The vertical group stacks the labels in one sequence and the fields in
		// another, side by side, so each field lines up with its label. linkSize gives both labels
		// the same height.
		GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
		jpPanelCliente.setLayout(layoutCliente);
		layoutCliente.setAutoCreateGaps(true);
		layoutCliente.linkSize(SwingConstants.VERTICAL, new Component[]{
 				eTipoIdentificacion,
				eCedulaIdentidad,
		});
		GroupLayout.ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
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
        GroupLayout.SequentialGroup sequentialGroupClienteHorizontal =layoutCliente.createSequentialGroup();
        sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
        parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
        layoutCliente.setHorizontalGroup(parallelGroupClienteH);
		GroupLayout.ParallelGroup parallelGroupClienteV =layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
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
		// FIN: Armado maquetacion del cliente
		
		
		// INICIO: Armado maquetacion de los montos
		JPanel jpPanelMontos = new JPanel();
		GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
		jpPanelMontos.setLayout(layoutMontos);
		layoutMontos.setAutoCreateGaps(true);
		// Label heights are linked only for 1721, one of the codes for which both amount rows
		// exist.
		if (this.transOrigen == 1721) {
			layoutMontos.linkSize(SwingConstants.VERTICAL, new Component[]{
	 				eMontoCompra,
					eMontoServicios,
			});
		}
		GroupLayout.ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		// The purchase row stays empty for 1722 and the services row for 143, so the missing
		// amount takes no space.
		if (this.transOrigen != 1722) {			
	        sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	        sequentialGroupMontosFila1.addGap(8);
	        // montoCompra exists only when the incoming amount was zero; otherwise the T variant
	        // built for a positive amount is shown.
	        if (montoCompra != null){	        	
	        	sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	        }else{        	
	        	sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	        }
		}
        GroupLayout.SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
        if (this.transOrigen != 143) {		
	        sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	        sequentialGroupMontosFila2.addGap(8);
	        sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        GroupLayout.ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
        parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
        parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);
        GroupLayout.SequentialGroup sequentialGroupMontosHorizontal =layoutMontos.createSequentialGroup();
        sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
        sequentialGroupMontosHorizontal.addGap(30);
        parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
        layoutMontos.setHorizontalGroup(parallelGroupMontosH);
		GroupLayout.ParallelGroup parallelGroupMontosV =layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
        if (this.transOrigen != 1722) {		
	        sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        if (this.transOrigen != 143) {
        	sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
        // GroupLayout needs every component in both the horizontal and the vertical group, so
        // these conditions mirror the horizontal ones exactly.
        if (this.transOrigen != 1722) {			
        	if (montoCompra != null){
        		sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);        	
        	}else{
        		sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	}        
        }
        if (this.transOrigen != 143) {		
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
		// FIN: Armado maquetacion de los montos
		
		
		// INICIO: Armado maquetacion de Panel Fijos
		JPanel jpPanelFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
		jpPanelFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true);
		layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[]{
				eBanco,
				eNumeroTelefono,
		});
		GroupLayout.ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila1.addComponent(eBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila1.addGap(8);
		sequentialGroupFijosFila1.addComponent(banco, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupFijosFila2 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila2.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila2.addGap(8);
		sequentialGroupFijosFila2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupFijosFila3 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila3.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila3.addGap(8);
		// The currency row shows the selectable combo only when datosCambio has no currency yet,
		// matching the check in actionOK; otherwise tipoMoneda shows the preset currency.
		if (datosCambio.getTipoMoneda().equals("")){
			sequentialGroupFijosFila3.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    	}else{
    		sequentialGroupFijosFila3.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    	}
		
		GroupLayout.ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila2);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila3);
		GroupLayout.SequentialGroup sequentialGroupFijosHorizontal =layoutFijos.createSequentialGroup();
		sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
		sequentialGroupFijosHorizontal.addGap(20);
		parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);
		layoutFijos.setHorizontalGroup(parallelGroupFijosH);
		GroupLayout.ParallelGroup parallelGroupFijosV =layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna1.addComponent(eBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna1.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna2.addComponent(banco, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);		
		// Mirrors the horizontal choice so the same currency component is in both groups.
		if (datosCambio.getTipoMoneda().equals("")){
			sequentialGroupFijosColumna2.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    	}else{
    		sequentialGroupFijosColumna2.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    	}
		
		GroupLayout.ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);
		GroupLayout.SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
		sequentialGroupFijosV.addGap(5);
		sequentialGroupFijosV.addGroup(parallelGroupFijos2);
		sequentialGroupFijosV.addGap(5);
		parallelGroupFijosV.addGroup(sequentialGroupFijosV);
		layoutFijos.setVerticalGroup(parallelGroupFijosV);		
		// FIN: Armado maquetacion de Panel Fijos
		
		int xI = 0;
		int xF = 15;
		
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));
		// camposPanel rows are: 0 customer, 1 amounts, 2 bank, phone and currency, 3 the accounts
		// table, and 4 jpVTerminal when activation is on.
		camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(10, xI, 0, xF)));
		camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
		camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
		camposPanel.add(panelTabla, UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0, 30, 0, 25)));
		
		try {
			if (ConfiguracionVP.getInstance().isActivada()){
				// Checked again because jpVTerminal is built only when the earlier check found
				// activation on; an exception here is ignored.
				camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0, 2, 10, 0)));
			}
		} catch (Exception e1) {
		}
		
	}
	
	 /**
	  * Appends one table row per entry of the account-type map, holding its key and its Integer
	  * value. The same pair is stored as strings at the same index of
	  * tipoCuentaVueltoPrivadoValores. The map's iteration order sets the row order. On any
	  * exception the table stays hidden, and rows already appended stay in the model.
	  */
	 private void ejecutarConsulta() throws VPosException {
			try {				
				Object datos[][] = new Object[ConfiguracionCambio.getTipoCuentaVueltoPrivado().size()][2];

				tipoCuentaVueltoPrivadoValores = new String[ConfiguracionCambio.getTipoCuentaVueltoPrivado().size()][2];
				
				int i = 0;
				for (Map.Entry<String, Integer> entry : ConfiguracionCambio.getTipoCuentaVueltoPrivado().entrySet()) {
					tipoCuentaVueltoPrivadoValores[i][0] = entry.getKey() + "";
					// The value is kept as text, the form in which actionOK passes it to
					// setTipoCuenta.
					tipoCuentaVueltoPrivadoValores[i][1] = entry.getValue() + "";
					
					datos[i][0] = entry.getKey() + "";
					datos[i][1] = entry.getValue();
				
					((DefaultTableModel) jtCuentas.getModel()).addRow(datos[i]);
					i++;
				}
			} catch (Exception e) {
				return;
			}

			// Reached only when every entry was added without error.
			jtCuentas.setVisible(true);
	 }
}
