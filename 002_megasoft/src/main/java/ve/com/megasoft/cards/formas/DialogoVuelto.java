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
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFormattedTextField;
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

/**
 * Dialogo para seleccionar la cuenta a la que se devuelve el vuelto.
 *
 */
public class DialogoVuelto extends AbstractDialogoBase {

	private static final long serialVersionUID = -7752420205162787213L;
	/**
	 * Shared by all instances of the dialog.
	 */
	private static final Logger log = LogManager.getLogger(DialogoVuelto.class);

	private Banda banda = null;
	private int lenMto = 54;

	public DialogoVuelto(JFrame parent, ConfiguracionVU configuracion,
			Banda banda, DatosCards datosCards, String resourceFile,
			String tipoProceso) {
		super(parent, configuracion, tipoProceso, datosCards);
		log.info("constructor");

		try {

			this.banda = banda;

			this.resourceFile = resourceFile;
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);

			this.datosCards = datosCards;
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		//Se inicializa el panel de los campos (camposPanel)
		//con layout y borde
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		try {

			// Arma el modelo de los tipos de moneda
			Iterator<String> it = ConfiguracionCards.getTipoMonedaCards().keySet().iterator();
			// The array is sized from the map, and its key order becomes the order of items in
			// comboTipoMoneda.
			tipoMonedaCardsModel = new String[ConfiguracionCards.getTipoMonedaCards().size()];
			String key = "";
			String value = "";
			int i =0;
			while (it.hasNext()) {

				key = it.next();

				tipoMonedaCardsModel[i] = key;
				i++;
			}
		}catch(Exception e){
			// This returns without building the panels or showing the dialog, and excDialogo is
			// left as it was.
			return;
		}

		//----> Construccion de los componentes <----//

		//Construye el panel de los campos para la solicitud (camposPanel)
		try {
		construirPanelCampos();
		//Construye el panel de los botones (botonesPanel)
		construirPanelBotones("Continuar","Cancelar"); //arma panel botones
		}catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		//YA LOS DATOS ESTAN CONTENIDOS EN LOS PANELES

		// Se define el Titulo de la ventana
		String title = "";
		try {
			// If the resource key is missing, the title stays as the empty string.
			title = resources.getString("window.title");
		} catch (Exception e) { }


		jContentPane.setLayout(new GridBagLayout());

		//mensajes de alerta
		int pos=0;
		jContentPane.add(
				this.mensajesPanel,
				UtilFormas.setGridContraints(
						"gridx=0,gridy=" + pos + ",gridwidth=2,fill="
                        + GridBagConstraints.HORIZONTAL,
						GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		++pos;

		//Panel central: camposPanel
		jContentPane.add(
				this.camposPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));

		//Agrega el panel de botones( botonesPanel ) al panel jContentPane
				++pos;
		// pos is 2 at this point, which matches the literal gridy used for the buttons panel.
		jContentPane.add(
				this.botonesPanel,
				UtilFormas
						.setGridContraints(
								"gridx=0,gridy=2,gridwidth=2,fill="
                                        + GridBagConstraints.HORIZONTAL,
								GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		//Settea el Titulo
		setTitle(title);

		//Agrega el panel general (jContentPane) al ContentPane del Dialog
		getContentPane().add(jContentPane, BorderLayout.CENTER);

		// Ordena los componentes
		pack();

		// FocusHack para ganar el foco
		FocusHack fh = new FocusHack(this);
		fh.start();

		// Mantiene la ubicacion del JDialog en relacion al JFrame (parent)
		setLocation(parent.getLocation().x, parent.getLocation().y);

		// Mantiene la ventana por encima de su parent
		setAlwaysOnTop(true);

		// Indica si colocar el foco por defecto en el boton OK
		boolean indicaFocus1 = false;
		boolean indicaFocus2 = false;

		// The OK button gets the initial focus only when both conditions hold: the process is not
		// a physical card, and the cedula is already known.
		if (!tipoProceso.equals("tFisica")) indicaFocus1 = true;
		if (!(datosCards.getCedulaIdentidad().length() == 0)) indicaFocus2 = true;
		if (indicaFocus1 && indicaFocus2) {
			okButton.requestFocus();
		}

		// actionProcess cancels this timer as its first step, and nothing in this class starts it
		// again when that method returns false.
		TimerInactividadCards.start(this);
		TimerInactividadCards.init();

		// Hace visible la ventana
		setVisible(true);
	}

	@Override
	protected boolean actionProcess() {
		//Cancelando timer por inactividad
		TimerInactividadCards.cancel();

		if (cedulaIdentidad.getInputVerifier() != null) {
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			datosCards.setCedulaIdentidad(
					cedulaIdentidad.getText().trim());
		}

		// The card number check is skipped when the resource file name contains "TFisica". This
		// test uses resourceFile, while construirPanelCampos decides by tipoProceso.
		if (resourceFile.indexOf("TFisica")<=-1){
			if (numeroTarjeta.getInputVerifier() != null) {
				if (!numeroTarjeta.getInputVerifier().verify(numeroTarjeta)) {
					numeroTarjeta.setBackground(Color.CYAN);
					numeroTarjeta.requestFocusInWindow();
					return false;
				}
				datosCards.setNumeroTarjeta(numeroTarjeta.getText().trim());
			}
		}

		// Once an amount has been stored, later calls skip this field because the amount is no
		// longer 0.
		if (datosCards.getMontoCompra() == 0) {
			if (montoCompra.getInputVerifier() != null) {
				if (!montoCompra.getInputVerifier().verify(montoCompra)) {
					montoCompra.setBackground(Color.CYAN);
					montoCompra.requestFocusInWindow();
					return false;
				}
				datosCards.setMontoCompra(Conversion.formatMontoDouble(
						montoCompra.getText().trim()));
			}
		}


		// Cambia el nombre a los botones
		okButton.setText("Continuar");
		okButton.setActionCommand("cmd.ok");
		cancelButton.setText(" Salir ");

		try {

			// This must be set before ejecutarConsulta, because ConsultaDineroCards is built from
			// datosCards inside it.
			if (banda.getTipoTarjeta() == 'Z') {
				datosCards.setAuthName("P-Ticket");
			}
			// Ejecuta la consulta
			ejecutarConsulta();

			//Verifica si la consulta fue exitosa
			if(datosCards.getCodRespuesta().equals("00")) {
				//Si fue exitosa pasa el foco a la tabla de cuentas
				jtCuentas.requestFocus();
				// Returning false after a "00" response keeps the dialog on the account table, the
				// same as a failed field check. Any other response code, or a VPosException,
				// returns true.
				return false;
			}

		}catch (VPosException e) {
			excDialogo = e;
			return true;
		}
		return true;
	}

	@Override
	protected boolean actionOK() {

		if (montoCompra  != null && montoCompra.getInputVerifier() != null) {
			if (!montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			}
			datosCards.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
		}

		// tipoCuentaSelecciona stays -1 until Enter or a mouse click in the table chooses a row;
		// from then on the row highlighted now is taken.
		if (tipoCuentaSelecciona != -1) {
			tipoCuentaSelecciona = jtCuentas.getSelectedRow();
		}
		if (tipoCuentaSelecciona == -1){
			mensajesPanel.setNotificacion("Debe seleccionar la cuenta a devolver.");
			return false;
		}

		// Column 0 of the selected row holds the account type and column 1 holds its description.
		datosCards.setTipoCuenta(tipoCuentaVueltoValores[tipoCuentaSelecciona][0]);
		datosCards.setDescrCuenta(tipoCuentaVueltoValores[tipoCuentaSelecciona][1]);

		//Tipo de Moneda
		if (datosCards.getTipoMoneda().equals("")) {
			String valorTipoMoneda = (String)comboTipoMoneda.getSelectedItem();
			datosCards.setTipoMoneda(valorTipoMoneda);

		}
		// Valida el tipo de moneda
		if (!ConfiguracionCards.getTipoMonedaCards().containsKey(datosCards.getTipoMoneda())){
			mensajesPanel.setNotificacion("Debe usar tipo de moneda válido");
			return false;
		}
		datosCards.setTipoMoneda(ConfiguracionCards
				.getTipoMonedaCards().get(datosCards.getTipoMoneda()));

		//Si la configuracion esta activada toma el VT seleccionado
		if (sistConfiguracion.isActivada()) {
			// The terminal id is taken from the combo only when datosCards has none yet.
			if (datosCards.getVtId().length()==0){
				InfoCombo infoVTId = (InfoCombo)vtIdASeleccionar.getSelectedItem();
				datosCards.setVtId(infoVTId.getValor());
				if (excDialogo != null){
					return true;
				}
			}
		}
		return true;
	}

	private void construirPanelCampos() {

		// Agrega Campo Cedula de identida Campos
		campo = resources.getString("1.campo");
		eCedulaIdentidad.setText(resources.getString("1.label"));
		eCedulaIdentidad.setPreferredSize(new Dimension(180, 26));

		// The value stored is "minsize,size". For example, a minsize of 6 and a size of 10 are
		// stored as "6,10".
		parmValidacion.put(campo,
				resources.getString("1.minsize")+","+
				resources.getString("1.size"));

		//Se recupera los bytes de tamanio del campo para armar la mascara
		sizeCampo = Integer.parseInt(
				resources.getString("1.size"));

		// The layout groups below choose between cedulaIdentidad and cedulaIdentidadT with the
		// same test, so the two must stay in agreement.
		if (datosCards.getCedulaIdentidad().length() == 0){
			//Agrega el campo
			armarCampos(campo);
			//Agrega los KeyListener
			armarAcciones(campo);
		} else {
			armarCampos("cedulaIdentidadT");
		}

		//Determina el campo de numero de tarjeta a usar
		if (!tipoProceso.equals("tFisica")) {
			if (datosCards.getNumeroTarjeta().length() == 0)
				tipoProceso = "numeroTarjeta";
			else
				tipoProceso = "numeroTarjetaT";
		}

		switch (tipoProceso) {
		case "tFisica" :
			campo = resources.getString("2.campo");
			ePANTarjeta.setText(
					resources.getString("2.label"));
			ePANTarjeta.setPreferredSize(new Dimension(180, 26));
			//El size minimo es tomado del ultimoDigitos
			parmValidacion.put(campo,
					resources.getString("2.minsize")+","+
							resources.getString("2.size"));

			//Se recupera los bytes de tamanio del campo para armar la mascara
			sizeCampo = Integer.parseInt(
					resources.getString("2.size"));
			//Agrega el campo
			armarCampos(campo);
			//Agrega los KeyListener
			armarAcciones(campo);
			break;

		case "numeroTarjeta":
			campo = resources.getString("3.campo");
			ePANTarjeta.setText(resources.getString("3.label"));
			ePANTarjeta.setPreferredSize(new Dimension(180, 26));

			parmValidacion.put(campo,
					resources.getString("3.minsize")+","+
							resources.getString("3.size"));

			//Se recupera los bytes de tamanio del campo para armar la mascara
			sizeCampo = Integer.parseInt(
					resources.getString("3.size"));
			//Agrega el campo
			armarCampos(campo);
			break;

		case "numeroTarjetaT":
			campo = resources.getString("3.campo");
			ePANTarjeta.setText(resources.getString("3.label"));
			ePANTarjeta.setPreferredSize(new Dimension(180, 26));

			parmValidacion.put(campo,
					resources.getString("3.minsize")+","+
							resources.getString("3.size"));

			//Se recupera los bytes de tamanio del campo para armar la mascara
			sizeCampo = Integer.parseInt(
					resources.getString("3.size"));

			armarCampos(tipoProceso);
			break;

		default:

			break;
		}

		campo = resources.getString("4.campo");
		eMontoCompra.setText(resources.getString("4.label"));
		eMontoCompra.setPreferredSize(new Dimension(180, 26));
		// montoCompra is only created when there is no amount yet. That is why actionOK checks it
		// for null, and why actionProcess only reads it under this same test.
		if (datosCards.getMontoCompra() == 0) {
			montoCompra = new AppJFormattedTextField();
			montoCompra.setName(campo);
			montoCompra.setFont(fo);
			montoCompra.setPreferredSize(new Dimension(130, 26));
			montoCompra.setHorizontalAlignment(JFormattedTextField.LEFT);
			montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
			armarMascaraMonto();
			armarAcciones(campo);
		}else{
			montoCompraT.setName("montoCompra");
			montoCompraT.setBackground(Color.WHITE);
			montoCompraT.setHorizontalAlignment(JFormattedTextField.LEFT);
			montoCompraT.setBorder(bo);
			montoCompraT.setFont(fo);
			montoCompraT.setPreferredSize(new Dimension(130, 26));
			montoCompraT.setOpaque(true);
			montoCompraT.setText(datosCards.getMontoCompra(true));
		}

		campo = resources.getString("5.campo");
		eTipoMoneda.setText(resources.getString("5.label"));
		eTipoMoneda.setPreferredSize(new Dimension(180, 26));

		tipoMonedaT.setName("tipoMoneda");
		tipoMonedaT.setBackground(Color.WHITE);
		tipoMonedaT.setHorizontalAlignment(JFormattedTextField.LEFT);
		tipoMonedaT.setBorder(bo);
		tipoMonedaT.setFont(fo);
		tipoMonedaT.setPreferredSize(new Dimension(130, 26));
		tipoMonedaT.setOpaque(true);
		// This fixed field is shown only when datosCards already has a currency. Otherwise the
		// combo is shown.
		tipoMonedaT.setText(datosCards.getTipoMoneda().toUpperCase());

		comboTipoMoneda.setName("tipoMoneda");
		comboTipoMoneda.setBackground(Color.WHITE);
		comboTipoMoneda.setFont(fo);
		comboTipoMoneda.setPreferredSize(new Dimension(130, 26));

		// Arma el combo de los tipos de moneda
		for(int i=0;i<tipoMonedaCardsModel.length;i++) {
			comboTipoMoneda.addItem(tipoMonedaCardsModel[i]);
		}

		// Cells are not editable, so Enter and clicks only select rows.
		tableModel = new DefaultTableModel(dataCtas, columnNamesVuelto){

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
		};

		jtCuentas = new JTable( tableModel );

		jtCuentas.setBackground(Color.white);

        jtCuentas.setFont(new Font("Dialog", Font.PLAIN, 12));

        jtCuentas.setRowHeight(27);

		JTableHeader tblHdr = jtCuentas.getTableHeader();
		tblHdr.setFont(
                new Font("Dialog", Font.BOLD, 12));

		TableColumnModel columnModel = jtCuentas.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(80);

		jtCuentas.setPreferredScrollableViewportSize(new Dimension(300, 80));

		scrollCuentas = new JScrollPane(jtCuentas);
		scrollCuentas.setBounds(jtCuentas.getBounds());
		scrollCuentas.getViewport().setBackground(Color.WHITE);
		scrollCuentas.setHorizontalScrollBar(null);
		scrollCuentas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		jtCuentas.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
                //usado para el jTable.
            }

            @Override
            public void keyPressed(KeyEvent e) {
                //usado para el jTable.
                int p = e.getKeyCode();

                if (p == KeyEvent.VK_ENTER) {
                    // The Enter key is consumed so JTable's own Enter binding does not also move
                    // the selection to the next row after the choice is recorded.
                    e.consume();
                    tipoCuentaSelecciona = jtCuentas.getSelectedRow();
                    okButton.requestFocus();
                } else {
                    if (p == KeyEvent.VK_TAB) {
                        int pos = jtCuentas.getSelectedRow();
                        // Tab wraps around. For example, with 3 rows and row 2 selected, pos
                        // becomes -1 and then 0. With no row selected, getSelectedRow is -1, so
                        // Tab also lands on row 0.
                        if ((jtCuentas.getSelectedRow() + 1) == jtCuentas.getRowCount()) {
                            pos = -1;
                        }
                        pos++;
                        jtCuentas.changeSelection(pos, 0, false, false);
                    }

                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                //usado para el jTable.
            }
		});

		jtCuentas.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				//Detecta el click sobre la tabla de cuentas
				tipoCuentaSelecciona = jtCuentas.getSelectedRow();
				okButton.requestFocus();
			}
		});

		// The table stays hidden until ejecutarConsulta fills it and makes it visible.
		jtCuentas.setVisible(false);

		try {

			// Arma el selector de VT si la configuracion esta activada
			if (sistConfiguracion.isActivada()){
				super.armarTVerminalASeleccionar();
			}
		}catch(Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}

		//Panel para tabla
		JPanel panelTabla = new JPanel();

		panelTabla.add(scrollCuentas);

		JPanel panelVT = new JPanel();
		//Se inicializa el layout de la tabla
		GroupLayout layout = new GroupLayout(panelVT);
		panelVT.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		//Inserta el Id de la terminal mientras exista seleccion
		//VT autorizadora
		if (!sistConfiguracion.isActivada()){
			// eVTerminal is linked only when the configuration is active, matching the terminal
			// rows added to the layout only in that case.
			layout.linkSize(SwingConstants.VERTICAL, new Component[] {eCedulaIdentidad, ePANTarjeta, eMontoCompra });
		}else {
			layout.linkSize(SwingConstants.VERTICAL, new Component[] {eCedulaIdentidad, ePANTarjeta, eMontoCompra, eVTerminal });
		}

		try {
			// The query runs while the dialog is still being built, before it is visible. It must
			// stay after jtCuentas is created above, because ejecutarConsulta adds rows to that
			// table and makes it visible.
			if (banda.getTipoTarjeta() == 'Z') {
				datosCards.setAuthName("P-Ticket");
			}
			// Ejecuta la consulta
			ejecutarConsulta();

			//Verifica si la consulta fue exitosa
			if(!datosCards.getCodRespuesta().equals("00")) {

			}
			jtCuentas.requestFocus();
		}catch (VPosException e) {
			excDialogo = e;
		}
		//Se crean dos grupos ParalellGroup para agrupar
		//los paralelGroup de cada renglon
		GroupLayout.ParallelGroup parallelGroupA =
				layout.createParallelGroup(GroupLayout.Alignment.TRAILING);

		// ----------- GRUPO HORIZONTAL -----------------
		///Fila 1: Cedula de Identidad
		GroupLayout.SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();
		sequentialGroupFila1.addComponent(eCedulaIdentidad,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE
				);
		sequentialGroupFila1.addGap(5);
		if (datosCards.getCedulaIdentidad().length() == 0) {
			sequentialGroupFila1.addComponent(cedulaIdentidad,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}else
			sequentialGroupFila1.addComponent(cedulaIdentidadT,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);

		///Fila 2: Número de Tarjeta
		GroupLayout.SequentialGroup sequentialGroupFila2 = layout.createSequentialGroup();
		sequentialGroupFila2.addComponent(ePANTarjeta,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE
				);
		sequentialGroupFila2.addGap(5);
		// This uses the tipoProceso value that the switch above used, so the card field placed
		// here is the one armarCampos built.
		if (tipoProceso.equals("tFisica")) {
			//Tarjeta Fisica Solo Ultimos Digitos
			sequentialGroupFila2.addComponent(ultDigitosTarjeta,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}else if  (tipoProceso.equals("numeroTarjeta")) {
			//Numero de Tarjeta
			sequentialGroupFila2.addComponent(numeroTarjeta,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}else {
			//Numero de Tarjeta fijo
			sequentialGroupFila2.addComponent(numeroTarjetaT,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}

		///Fila 3: Monto Compra
		GroupLayout.SequentialGroup sequentialGroupFila3 = layout.createSequentialGroup();
		sequentialGroupFila3.addComponent(eMontoCompra,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE
				);
		sequentialGroupFila3.addGap(5);
		//Campo editable si no hay monto de compra
		if (datosCards.getMontoCompra() == 0) {
			sequentialGroupFila3.addComponent(montoCompra,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}else{
			sequentialGroupFila3.addComponent(montoCompraT,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}

		///Fila 4: Id del Terminal
		GroupLayout.SequentialGroup sequentialGroupFila4 = layout.createSequentialGroup();
		if (sistConfiguracion.isActivada()){
			sequentialGroupFila4.addComponent(eVTerminal,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
			sequentialGroupFila4.addGap(5);
			sequentialGroupFila4.addComponent(vtIdASeleccionar,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}

		///Fila 5: Tipo moneda
		GroupLayout.SequentialGroup sequentialGroupFila5 = layout.createSequentialGroup();
		sequentialGroupFila5.addComponent(eTipoMoneda,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE
				);
		sequentialGroupFila5.addGap(5);
		//Si no hay tipo de moneda muestra el combo


		if (datosCards.getTipoMoneda().equals("")) {
			//Combo de tipo de moneda
			sequentialGroupFila5.addComponent(comboTipoMoneda,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}else {
			//Tipo de moneda fijo
			sequentialGroupFila5.addComponent(tipoMonedaT,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}

		//Se genera el paralelGroup de las dos primeras columnas
		GroupLayout.ParallelGroup parallelGroupAuxiliar1 =
				layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		//Se adiciona los grupos sequentiales
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila3);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila5);
		if (sistConfiguracion.isActivada()){
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);
		}
		//Grupo Horizontal
		GroupLayout.SequentialGroup sequentialGroupHorizontal =
				layout.createSequentialGroup();
		//Agrega los paralelGroup a la horizontal
		sequentialGroupHorizontal.addGap(5);
		sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
		sequentialGroupHorizontal.addGap(5);
		//Se agregan los paralel group al paralel grupo general
		parallelGroupA.addGroup(sequentialGroupHorizontal);
		layout.setHorizontalGroup(parallelGroupA);

		// ----------- GRUPO VERTICAL -----------------
		GroupLayout.ParallelGroup parallelGroupB =
				layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		//Columna 1
		GroupLayout.SequentialGroup sequentialGroupColumna1 = layout.createSequentialGroup();
		sequentialGroupColumna1.addComponent(eCedulaIdentidad,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE
				);
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(ePANTarjeta,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE
				);
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(eMontoCompra,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE
				);
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(eTipoMoneda,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE
				);
		if (sistConfiguracion.isActivada()){
			sequentialGroupColumna1.addGap(5);
			sequentialGroupColumna1.addComponent(eVTerminal,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}

		//Columna 2
		GroupLayout.SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();
		//Fila de Cedula de Identidad
		if (datosCards.getCedulaIdentidad().length() == 0) {
			sequentialGroupColumna2.addComponent(cedulaIdentidad,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}else
			sequentialGroupColumna2.addComponent(cedulaIdentidadT,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		//Fila de Numero de Tarjeta
		sequentialGroupColumna2.addGap(5);
		if (tipoProceso.equals("tFisica")) {
			//Tarjeta Fisica Solo Ultimos Digitos
			sequentialGroupColumna2.addComponent(ultDigitosTarjeta,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}else {
			sequentialGroupColumna2.addGap(5);
			if  (tipoProceso.equals("numeroTarjeta"))
				//Numero de Tarjeta
				sequentialGroupColumna2.addComponent(numeroTarjeta,
						GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE
						);
			else
				//Numero de Tarjeta fijo
				sequentialGroupColumna2.addComponent(numeroTarjetaT,
						GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE
						);
		}

		sequentialGroupColumna2.addGap(5);

		//Fila de Monto de Compra
		if (datosCards.getMontoCompra() == 0) {
			sequentialGroupColumna2.addComponent(montoCompra,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}else
			sequentialGroupColumna2.addComponent(montoCompraT,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);

		sequentialGroupColumna2.addGap(5);

		//Fila de Tipo de Moneda
		if (datosCards.getTipoMoneda().equals("")) {
			//Combo de tipo de moneda
			sequentialGroupColumna2.addComponent(comboTipoMoneda,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}else {
			//Tipo de moneda fijo
			sequentialGroupColumna2.addComponent(tipoMonedaT,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}

		//Fila de ID del Terminal
		//Inserta el Id de la terminal mientras exista seleccion
		// VT autorizadora
		if (sistConfiguracion.isActivada()){
			sequentialGroupColumna2.addGap(5);
			sequentialGroupColumna2.addComponent(vtIdASeleccionar,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE
					);
		}

		//Se genera el paralelGroup de las dos primeras columnas
		GroupLayout.ParallelGroup parallelGroupAuxiliar2 =
				layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		//Se adiciona los grupos sequentiales
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);
		//Grupo Vertical
		GroupLayout.SequentialGroup sequentialGroupVertical =
				layout.createSequentialGroup();
		//Agrega los paralelGroup a la vertical
		sequentialGroupVertical.addGap(5);
		sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
		sequentialGroupVertical.addGap(5);
		//Se agregan los paralel group al paralel grupo general
		parallelGroupB.addGroup(sequentialGroupVertical);
		layout.setVerticalGroup(parallelGroupB);


		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));
		//Se añaden los paneles

		camposPanel.add(
				panelVT,
				UtilFormas.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 0, 0, 25)));

		camposPanel.add(
				panelTabla,
				UtilFormas.setGridContraints("gridx=0,gridy=1",
						GridBagConstraints.WEST, new Insets(0, 30, 0, 25)));
	}


	/**
	 * Proceso de consulta. Crea un nuevo objeto ConsultaDineroCards
	 *
	 */
	private void ejecutarConsulta() throws VPosException {
		//Ajusta el Track 2
		if(banda.getTrack2().length() == 0){
			// When the card brings no track 2, one is built from the card number in datosCards.
			// That is why actionProcess stores numeroTarjeta into datosCards before calling
			// ejecutarConsulta.
			banda.setDatosTrack2(datosCards.getNumeroTarjeta(),"9912");
		}

		ConsultaDineroCards procesoTransaccion = null;
		String strIipoCuenta = "";
		DatosCards datosConsulta = null;
		double total = 0;

		try {

			procesoTransaccion =  new ConsultaDineroCards(
					sistConfiguracion,
					banda,
					datosCards);

			// One entry per configured vuelto account type. The Integer key is kept as a String
			// and parsed back when the rows are built below. The balance column starts empty.
			for (Map.Entry<Integer, String> entry :
				ConfiguracionCards.getTipoCuentaCardsVuelto().entrySet()) {

				strIipoCuenta = entry.getKey().toString();

				datosConsulta = procesoTransaccion.getDatosCards();

				Object [] valores = {
						ConfiguracionCards.getTipoCuentaCardsVuelto().get(Integer.parseInt(strIipoCuenta)),
						""
				};

				listaSaldosCards.put(strIipoCuenta,
						valores);

				listaDatos.put(strIipoCuenta,
						datosConsulta);

			}

		} catch (VPosException e) {
			// On failure the response code is set to "VS" and the table is left unfilled. Callers
			// only check for "00", so any non-"00" code is treated as not successful.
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
		String monto ="";
		Object[][] datos = new Object[listaSaldosCards.size()][2];
		//Clonando el DecimalFormat original
		DecimalFormat df = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();

		// The row index in jtCuentas is later used directly as an index into
		// tipoCuentaVueltoValores (actionOK), so the order rows are added here must match that
		// array's row order.
		for (Map.Entry<String, Object[]> entry : listaSaldosCards.entrySet()) {
			descripcion = "  "+ConfiguracionCards.getTipoCuentaCardsVuelto()
					.get(Integer.parseInt(entry.getKey()));

			entry.getValue()[0]=descripcion;

			datos[i][0] = descripcion;
			((DefaultTableModel)jtCuentas.getModel()).addRow(datos[i]);
			i++;
		}
		jtCuentas.setVisible(true);
		// Once the accounts are listed, the identity and card fields are disabled so the data
		// already sent to the query cannot change.
		cedulaIdentidad.setEnabled(false);
		if (ultDigitosTarjeta != null){
			if (ultDigitosTarjeta.getText().length() > 0){
				ultDigitosTarjeta.setEnabled(false);
			}
		}
		if (numeroTarjeta != null){
			if (numeroTarjeta.getText().length() > 0){
				numeroTarjeta.setEnabled(false);
			}
		}
	}

	@Override
	public VPosException getExcDialogo() {
		return excDialogo;
	}

}
