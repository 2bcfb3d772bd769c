/*
 * Asks for an identity number and card data, queries the host for the balance of each configured
 * account type, and lists the non-zero balances in a table. The constructor loads resource texts,
 * builds the field and button panels through construirPanelCampos, places the panels, starts the
 * inactivity timer and shows the dialog. When the Consultar action runs, actionProcess validates
 * the fields, copies them into the shared DatosCards and calls ejecutarConsulta, which sends one
 * host transaction per account type and fills the table. The response code left in DatosCards
 * decides the outcome, and exceptions are kept in excDialogo rather than thrown, to be read
 * through getExcDialogo.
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
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.MyString;

/**
 * Class DialogoConsultaDineroAmpliado.
 *
 */
public class DialogoConsultaDineroAmpliado extends AbstractDialogoAmpliado {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 3534818587472383799L;
	
	/** The Constant log. */
	private final static Logger log = LogManager.getLogger(DialogoConsultaDineroAmpliado.class);
	
	/** The banda. */
	private Banda banda = null;
	/**
	 * Total character width for each balance in the amount column; ejecutarConsulta passes lenMto
	 * minus the length of the formatted amount to MyString.stringFormat.
	 */
	private int lenMto = 48;


	/**
	 * Instantiates a new dialogo consulta dinero ampliado.
	 *
	 * @param parent the parent
	 * @param configuracion the configuracion
	 * @param banda the banda
	 * @param datosCards the datos cards
	 * @param resourceFile the resource file
	 * @param tipoProceso the tipo proceso
	 */
	public DialogoConsultaDineroAmpliado(JFrame parent, ConfiguracionVU configuracion, Banda banda, DatosCards datosCards, String resourceFile, String tipoProceso) {
		// Errors while loading the bundle or building panels are not thrown out of the
		// constructor; each is wrapped in a VPosException and stored in excDialogo, and a later
		// failure overwrites an earlier one.
		super(parent, configuracion, datosCards, tipoProceso);

		log.info("constructor");

		try {
			this.banda = banda;
			this.resourceFile = resourceFile;
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
		} catch (Exception e) {
			excDialogo = new VPosException( e.getMessage() );
		}

		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		try {
			cargaImagenesAyuda();
			construirPanelCampos();
			construirPanelBotones("Consultar", "Cancelar" );
		} catch (Exception e) {
			excDialogo = new VPosException( e.getMessage() );
		}

		ayudaPanel.setPreferredSize(new java.awt.Dimension(267, 410));
		ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));


		// The help image follows the data still missing: with no identity number the identity
		// image is shown; otherwise the card-digits image is shown only when a card number is
		// already known, and with neither condition no icon is set here.
		if( datosCards.getCedulaIdentidad().length() == 0 ) {
			ayudaPanel.setIcon(imagenes.get("cedulaIdentidad"));
		} else if( datosCards.getNumeroTarjeta().length() > 0 ) {
			ayudaPanel.setIcon(imagenes.get("ultDigitosTarjeta"));
		}

		// A missing "window.title" key leaves the title empty instead of stopping construction.
		String title = "";
		try { 
			title = resources.getString("window.title");
		} catch (Exception e) {}

		jContentPane.setLayout(new GridBagLayout());

		// GridBag rows: 0 holds the messages across both columns, 1 holds the field panel beside
		// the help panel, 2 holds the buttons across both columns; the last row uses a fixed
		// gridy=2 rather than pos.
		int pos = 0;

		jContentPane.add(mensajesPanel,      
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, 
						GridBagConstraints.WEST, new Insets(0,0,0,0)));
		pos++;
		jContentPane.add(camposPanel,                 
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos, 
						GridBagConstraints.NORTH,   new Insets(0,0,0,0)));
		jContentPane.add(ayudaPanel,                  
				UtilFormas.setGridContraints("gridx=1,gridy=" + pos, 
						GridBagConstraints.NORTH,   new Insets(0,0,0,0)));
		pos++;
		jContentPane.add(botonesPanel,                
				UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, 
						GridBagConstraints.CENTER,  new Insets(0,0,0,0)));

		setTitle(title);        
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		// pack sizes the window from the preferred sizes of the panels, so it has to follow all
		// the add calls above.
		this.pack();


		FocusHack fh = new FocusHack(this);
		fh.start();

		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);

		// The OK button gets the initial focus only when the process is not "tFisica" and the
		// identity number is already known; in every other case no focus request is made here.
		boolean indicaFocus1 = false, indicaFocus2 = false;

		if( !tipoProceso.equals("tFisica") ) indicaFocus1 = true;
		if( datosCards.getCedulaIdentidad().length() > 0 ) indicaFocus2 = true;

		if(indicaFocus1 && indicaFocus2)
			okButton.requestFocus();

		// The inactivity timer is started before the dialog is shown; actionProcess cancels it
		// when the user submits.
		TimerInactividadCards.start(this);
		TimerInactividadCards.init();

		setVisible(true);
	}


	/**  
	 * {@inheritDoc}
	 */
	@Override
	protected boolean actionProcess() {

		// The inactivity timer is stopped before validation, and this method does not restart it,
		// not even on the paths that return false because a field failed validation.
		TimerInactividadCards.cancel();

		// A field is checked only when it has an InputVerifier; a failing field is tinted cyan,
		// gets the focus and the method returns false without querying the host, while a passing
		// one is trimmed and copied into datosCards.
		if( cedulaIdentidad.getInputVerifier() != null ) {
			if(!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			} else
				datosCards.setCedulaIdentidad(cedulaIdentidad.getText().trim());
		}

		// When the resource file name contains "TFisica", the card-number field is neither
		// validated nor copied here.
		if( resourceFile.indexOf("TFisica") > -1 ) {
			; //No Instrucción
		} else if( numeroTarjeta.getInputVerifier() != null ) {
			if(!numeroTarjeta.getInputVerifier().verify(numeroTarjeta)) {
				numeroTarjeta.setBackground(Color.CYAN);
				numeroTarjeta.requestFocusInWindow();
				return false;
			} else
				datosCards.setNumeroTarjeta(numeroTarjeta.getText().trim());
		}

		try {
			// When banda reports card type 'Z', the authorizer name "P-Ticket" is set before the
			// query.
			if (banda.getTipoTarjeta() == 'Z') {
				datosCards.setAuthName("P-Ticket");
			}

			// ejecutarConsulta leaves its outcome in the response code; "00" survives only when at
			// least one non-zero balance was shown, and then the OK button is hidden, Cancelar
			// becomes "Salir" and false is returned, while any other code or a VPosException
			// returns true.
			ejecutarConsulta();

			if( !datosCards.getCodRespuesta().equals("00") )
				return true;
			else {
				okButton.setVisible(false);
				okButton.validate();
				cancelButton.setText("  Salir ");
				cancelButton.validate();
				return false;
			}

		} catch (VPosException e) {
			excDialogo = e;
			return true;
		}
	}


	/**
	 * Construir panel campos.
	 */
	private void construirPanelCampos() {
		// Label, field name, length limits and sizeCampo come from numbered resource keys: 1.* for
		// the identity number, 2.* for the physical-card field, 3.* for the card number; for
		// example 1.minsize=6 and 1.size=10 store "6,10" in parmValidacion under the field name.
		campo = resources.getString("1.campo");
		eCedulaIdentidad.setText(resources.getString("1.label"));
		eCedulaIdentidad.setPreferredSize(new java.awt.Dimension(180, 26));
		parmValidacion.put(campo, resources.getString("1.minsize") + "," + resources.getString("1.size"));
		sizeCampo = Integer.parseInt(resources.getString("1.size"));

		// With no identity number yet, the field named by 1.campo is built and given its actions;
		// otherwise only the "cedulaIdentidadT" component is built, without armarAcciones.
		if(datosCards.getCedulaIdentidad().length() == 0) {
			armarCampos(campo);
			armarAcciones(campo);
		} else
			armarCampos("cedulaIdentidadT");

		// Any process type other than "tFisica" is rewritten to "numeroTarjeta" or
		// "numeroTarjetaT", depending on whether the card number is already known, so the switch
		// and the layout code below only ever see these three values.
		if( !tipoProceso.equals("tFisica") ) {
			if(datosCards.getNumeroTarjeta().length() == 0)
				tipoProceso = "numeroTarjeta";
			else
				tipoProceso = "numeroTarjetaT";
		}

		switch(tipoProceso) {
		case "tFisica":
				campo = resources.getString("2.campo");
				ePANTarjeta.setText(resources.getString("2.label"));
				ePANTarjeta.setPreferredSize(new java.awt.Dimension(180, 26));
				parmValidacion.put(campo, resources.getString("2.minsize") + "," + resources.getString("2.size"));
				sizeCampo = Integer.parseInt(resources.getString("2.size"));

				armarCampos(campo);
				armarAcciones(campo);
				break;
		case "numeroTarjeta":
				campo = resources.getString("3.campo");
				ePANTarjeta.setText(resources.getString("3.label"));
				ePANTarjeta.setPreferredSize(new java.awt.Dimension(180, 26));
				parmValidacion.put(campo, resources.getString("3.minsize") + "," + resources.getString("3.size"));
				sizeCampo = Integer.parseInt(resources.getString("3.size"));

				armarCampos(campo);
				break;
		// Reads the same 3.* keys as "numeroTarjeta" but builds the component named by tipoProceso
		// instead of the resource field name, and attaches no actions.
		case "numeroTarjetaT":
				campo = resources.getString("3.campo");
				ePANTarjeta.setText(resources.getString("3.label"));
				ePANTarjeta.setPreferredSize(new java.awt.Dimension(180, 26));
				parmValidacion.put(campo, resources.getString("3.minsize") + "," + resources.getString("3.size"));
				sizeCampo = Integer.parseInt(resources.getString("3.size"));

				armarCampos(tipoProceso);
				break;
		}

		// The account table uses the inherited dataCtas and columnNames and stays hidden until
		// ejecutarConsulta finds a non-zero total.
		tableModel = new DefaultTableModel(dataCtas, columnNames);

		jtCuentas = new JTable( tableModel );
		jtCuentas.setBackground(Color.white);
		jtCuentas.setFont(ThemeMetal.userFont);
		jtCuentas.setRowHeight(35);
	    JTableHeader tblHdr = jtCuentas.getTableHeader();
	    tblHdr.setFont(ThemeMetal.userFont);

		TableColumnModel columnModel = jtCuentas.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(75);
		columnModel.getColumn(1).setPreferredWidth(135);
		
        jtCuentas.setPreferredScrollableViewportSize(new Dimension(350, 180));

		scrollCuentas = new JScrollPane( jtCuentas );
		scrollCuentas.setBounds(jtCuentas.getBounds());
		scrollCuentas.getViewport().setBackground(Color.WHITE);
		scrollCuentas.setHorizontalScrollBar(null);
		scrollCuentas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);


		jtCuentas.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {

				int keyCode = e.getKeyCode();

				if(keyCode == KeyEvent.VK_ENTER) {
					// Consuming Enter stops the table's default move to the next row, so the row
					// stored in tipoCuentaSelecciona is the one the user was on when focus moves
					// to OK.
					e.consume();
		
					tipoCuentaSelecciona = jtCuentas.getSelectedRow();

					okButton.requestFocus();
				} else if (keyCode == KeyEvent.VK_TAB) {
					// Tab moves the selection down, wrapping to the first row
					int pos = jtCuentas.getSelectedRow();
					
					// Example: with 3 rows and row 2 selected, 2 + 1 equals 3, so pos becomes -1
					// and then 0, wrapping to the first row; with row 0 selected the selection
					// moves to row 1.
					if((jtCuentas.getSelectedRow() + 1) == jtCuentas.getRowCount())
						pos = -1;
					
					pos++;
					jtCuentas.changeSelection(pos, 0, false, false);
				}
			}

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
		});	
		
		// A mouse click records the selected row and moves focus to OK, the same as Enter.
		jtCuentas.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
					tipoCuentaSelecciona = jtCuentas.getSelectedRow();
					okButton.requestFocus();
			}
		});

		
		jtCuentas.setVisible(false);
		
		try {

			// The terminal row exists only when sistConfiguracion is activated: with a known vtId
			// armarTVerminal is used, otherwise armarTVerminalASeleccionar. A failure records the
			// exception and returns before panelVT and panelTabla are added, leaving the field
			// panel empty.
			if (sistConfiguracion.isActivada()) {
					if (datosCards.getVtId().length() > 0)
						super.armarTVerminal();
					else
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
		
		// linkSize gives the labels the same height; eVTerminal joins them only when the terminal
		// row is built.
		if (!sistConfiguracion.isActivada())
			layout.linkSize(SwingConstants.VERTICAL, eCedulaIdentidad, ePANTarjeta);
		else
			layout.linkSize(SwingConstants.VERTICAL, eCedulaIdentidad, ePANTarjeta, eVTerminal);
		
		// GroupLayout needs every component in both the horizontal and the vertical group, so the
		// conditional choices of identity field, card field and terminal row made here have to
		// match those in the vertical group below.
		GroupLayout.ParallelGroup parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		
		// Each horizontal row is label, 5-pixel gap, field, and the rows are stacked in a
		// leading-aligned parallel group.
		GroupLayout.SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();
		sequentialGroupFila1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila1.addGap(5);
		if (datosCards.getCedulaIdentidad().length() == 0)
			sequentialGroupFila1.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		else
			sequentialGroupFila1.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.SequentialGroup sequentialGroupFila2 = layout.createSequentialGroup();
		sequentialGroupFila2.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila2.addGap(5);
		if( tipoProceso.equals("tFisica") )
			sequentialGroupFila2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		else {
			if( tipoProceso.equals("numeroTarjeta") )
				sequentialGroupFila2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupFila2.addComponent(numeroTarjetaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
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
		if (sistConfiguracion.isActivada()) 
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);
		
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
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna1.addGap(5);
			sequentialGroupColumna1.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		// The vertical side stacks the labels in one sequence and the fields in another, choosing
		// the same identity variant, card component by tipoProceso and terminal selector as the
		// rows above.
		GroupLayout.SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();
		if (datosCards.getCedulaIdentidad().length() == 0)
			sequentialGroupColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		else
			sequentialGroupColumna2.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		sequentialGroupColumna2.addGap(5);
		
		if( tipoProceso.equals("tFisica") )
			sequentialGroupColumna2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		else {
			sequentialGroupColumna2.addGap(5);
			if( tipoProceso.equals("numeroTarjeta") )
				sequentialGroupColumna2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupColumna2.addComponent(numeroTarjetaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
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
		
		// The group-laid panel goes in row 0 and the table panel in row 1, both left-aligned with
		// a 25-pixel right inset and the table shifted 30 pixels from the left.
		camposPanel.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED) );
		camposPanel.setSize(new java.awt.Dimension(250, 250));
		camposPanel.add( panelVT,    
				UtilFormas.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.WEST, new Insets(0,0,0,25)));
		camposPanel.add( panelTabla, 
				UtilFormas.setGridContraints("gridx=0,gridy=1",
						GridBagConstraints.WEST, new Insets(0,30,0,25)));
	}


	/**
	 * Ejecutar consulta.
	 *
	 * @throws VPosException the v pos exception
	 */
	private void ejecutarConsulta () throws VPosException {
		
		// When banda has no track 2 data, it is built from the card number in datosCards and the
		// fixed value "9912" before the transaction object is created.
		if(banda.getTrack2().length()==0)
			banda.setDatosTrack2(datosCards.getNumeroTarjeta(), "9912");
		
		ConsultaDineroCards procesoTransaccion = null;
		
		String strIipoCuenta = "";
		try {
			procesoTransaccion = new ConsultaDineroCards(sistConfiguracion, banda, datosCards);
			
			// One host transaction per account type configured in ConfiguracionCards, passing the
			// key as a string. A code starting with "X" or "V" stops at once and leaves that code
			// in datosCards; "00" stores the balance in listaSaldosCards as [description slot,
			// balance] and the full data in listaDatos; any other code skips that account type.
			for (Map.Entry<Integer, String> entry : ConfiguracionCards.getTipoCuentaCards().entrySet()) {
				strIipoCuenta = entry.getKey().toString();
				procesoTransaccion.enviarTrxHost( strIipoCuenta );
				
				if( datosCards.getCodRespuesta().startsWith("X") || datosCards.getCodRespuesta().startsWith("V") )
					return;
				
				if( datosCards.getCodRespuesta().equals("00") ) {
					datosCardsConsulta = procesoTransaccion.getDatosCards();
					
					Object[] valores = new Object[2];
					valores[1] = datosCardsConsulta.getSaldoMoneda();

					listaSaldosCards.put(strIipoCuenta, valores);
					listaDatos.put(strIipoCuenta, datosCardsConsulta);
				}
			}			

			// After the loop the code is forced to "00" even if no account answered "00"; the
			// empty-list check below then turns it into "CDL". A VPosException instead sets "VS"
			// and adds no rows.
			datosCards.setCodRespuesta("00");
			datosCards.setMensajeRespuesta( TablaMensajes.getTextError(datosCards.getCodRespuesta()) );

		} catch (VPosException e) {
			log.error("", e);
			
			datosCards.setCodRespuesta("VS");
			datosCards.setMensajeRespuesta( TablaMensajes.getTextError(datosCards.getCodRespuesta()) );
			
			return;
		} finally {
			if( procesoTransaccion!=null ) procesoTransaccion = null;
		}
		
		if( listaSaldosCards.size() == 0 ) {
			datosCards.setCodRespuesta("CDL");
			datosCards.setMensajeRespuesta( TablaMensajes.getTextError(datosCards.getCodRespuesta()) );
			
			return;
		}

		double total = 0;
		int i = 0;
		String	descripcion = "",
				monto = "",
				saldoFormateado = "";
		// datos is sized for every stored entry but zero balances are skipped, so trailing rows
		// can stay empty; only filled rows go to the table model. Example: balances 0 and 150.0
		// give one row, i ends at 1 and total is 150.0.
		Object[][] datos = new Object[listaSaldosCards.size()][2];
		// A clone of the shared amount format is used, so this method formats with its own
		// DecimalFormat instance.
		DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		
		for (Map.Entry<String, Object[]> entry : listaSaldosCards.entrySet()) {
			// A zero balance adds neither a table row nor anything to the total.
			if( (Double)entry.getValue()[1] == 0 )
				continue;
			
			total += (Double)entry.getValue()[1];
			
			// The description is two spaces plus the account-type name found by parsing the key
			// back to an Integer; it is also written into slot 0 of the stored value array.
			descripcion = "  " + ConfiguracionCards.getTipoCuentaCards().get( Integer.parseInt(entry.getKey()) );	
			entry.getValue()[0] = descripcion;
			// If formatting throws, the exception is ignored and monto keeps the previous row's
			// value, or "" for the first row.
			try {
				saldoFormateado = df.format((Double)entry.getValue()[1]);
				monto = MyString.stringFormat(saldoFormateado, lenMto - saldoFormateado.length());
			} catch (Exception excIO) { 
			}
			datos[i][0] = descripcion;
			datos[i][1] = monto;			
			
			((DefaultTableModel)jtCuentas.getModel()).addRow( datos[i] );
			i++;
		}
		
		// A zero total sets "CDM" and leaves the table hidden; otherwise the first row is
		// selected, the table shown and the identity field disabled, with each card field disabled
		// only if it exists and holds text.
		if( total == 0 ) {
			datosCards.setCodRespuesta("CDM");
			datosCards.setMensajeRespuesta( TablaMensajes.getTextError(datosCards.getCodRespuesta()) );
		} else {
			jtCuentas.getSelectionModel().setSelectionInterval(0, 0);
			jtCuentas.setVisible(true);
			cedulaIdentidad.setEnabled(false);
			if(ultDigitosTarjeta!=null && ultDigitosTarjeta.getText().length() > 0 ) 
				ultDigitosTarjeta.setEnabled(false);
			if(numeroTarjeta!=null && numeroTarjeta.getText().length() > 0 ) 
				numeroTarjeta.setEnabled(false);
		}
	}


	/**  
	 * {@inheritDoc}
	 */
	@Override
	protected boolean actionOK() {
		// The OK action does nothing here and always returns false; the query is driven from
		// actionProcess.
		return false;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public VPosException getExcDialogo() {
		// Returns the last exception stored in excDialogo by the constructor, panel building or
		// actionProcess.
		return excDialogo;
	}
}
