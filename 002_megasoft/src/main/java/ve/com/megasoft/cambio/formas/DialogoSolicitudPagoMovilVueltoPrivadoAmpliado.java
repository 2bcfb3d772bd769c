/*
 * A Swing dialog that collects the data for a change-return transaction: identification type and
 * number, purchase and service amounts, bank, phone with area code, currency, and an account type
 * picked from a table. On OK, it validates the inputs and writes them into the shared datosCambio.
 * The constructor loads configuration into inherited models, then construirPanelCampos builds the
 * fields, fills the account table through ejecutarConsulta, and lays everything out before the
 * dialog is shown. transOrigen decides which amount rows exist, and so which numbered resource
 * keys belong to which field. Setup failures are recorded in excDialogo instead of being thrown.
 */
package ve.com.megasoft.cambio.formas;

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
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

public class DialogoSolicitudPagoMovilVueltoPrivadoAmpliado extends AbstractDialogoAmpliado {

	private static final long serialVersionUID = 3857567287965937597L;
		
	private static final Logger log = LogManager.getLogger(DialogoSolicitudPagoMovilVueltoPrivadoAmpliado.class);
	
	/**
	 * Each configuration step runs in its own try, so a failure only replaces excDialogo and setup
	 * carries on. The exception is the currency list, whose failure returns before any panel is
	 * built or the dialog is shown.
	 */
	public DialogoSolicitudPagoMovilVueltoPrivadoAmpliado (JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosCambio datosCambio, int transOrigen) {
		super(parent, configuracion, datosCambio, resourceFile);
		
		log.info("constructor");
		try {
			// configuracionCambio and transOrigen must be set before construirPanelCampos runs,
			// because field building branches on transOrigen and reads this configuration.
			configuracionCambio = ConfiguracionCambio.getInstance();
			this.transOrigen = transOrigen;
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		try {
			// bancoModel is loaded here so it is in place before the bank field is built below.
			bancoModel = configuracionCambio.getBancoAcqcodevueltoprivado();
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		try {
			// tipoMonedaModel receives the map's keys in the map's iteration order. An empty map
			// gives a zero-length array.
			Iterator it = ConfiguracionCambio.getTipoMonedaPrivado().keySet().iterator();
			tipoMonedaModel = new String[ConfiguracionCambio.getTipoMonedaPrivado().size()];
			String key = "", value = "";
			int i = 0;
			while (it.hasNext()) {
				key = (String)it.next();
				tipoMonedaModel[i] = key;
				i++;
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			// Returning here leaves the dialog without fields, buttons or visibility; excDialogo
			// is then the only record of what went wrong.
			return;
		}

		camposPanel.setLayout (new GridBagLayout());
		camposPanel.setBorder (BorderFactory.createEtchedBorder (EtchedBorder.LOWERED));
		// construirPanelCampos fills camposPanel, and also builds and loads the account table,
		// before the buttons panel is created.
		construirPanelCampos ();
		construirPanelBotones ("Continuar", "Cancelar");

		String title = "";
		// A missing window.title key leaves the title as an empty string instead of failing
		// construction.
		try {
			title = resources.getString ("window.title");
		} catch (Exception e) {
		}
		
		// Three grid rows: messages across both columns, then fields in column 0 beside help in
		// column 1, then buttons across both columns.
		jContentPane.setLayout (new GridBagLayout());
		int pos = 0;
		jContentPane.add  (mensajesPanel,           		UtilFormas.setGridContraints ("gridx=0,gridy="+pos+",gridwidth=2,fill="+GridBagConstraints.HORIZONTAL, 
					                                                                     GridBagConstraints.WEST,    new Insets(0,0,0,0)));
		pos++;						                                                                     
		jContentPane.add  (camposPanel,                   UtilFormas.setGridContraints ("gridx=0,gridy="+pos, 
																				 GridBagConstraints.NORTH,    new Insets(0,0,0,0)));
		jContentPane.add  (ayudaPanel,                    UtilFormas.setGridContraints ("gridx=1,gridy="+pos, 
										 			 	                         GridBagConstraints.NORTH,    new Insets(0,0,0,0)));
		pos++;						                                                                     
		jContentPane.add  (botonesPanel, 			  UtilFormas.setGridContraints ("gridx=0,gridy="+pos+",gridwidth=2,fill="+GridBagConstraints.HORIZONTAL, 
                                                                                  GridBagConstraints.CENTER,     new Insets(0,0,0,0)));
		setTitle (title);
		getContentPane().add (jContentPane, BorderLayout.CENTER);

		setResizable (false);

		// pack runs after every panel is added and resizing is disabled, so the dialog keeps the
		// preferred size computed here.
		pack ();
		
		FocusHack fh = new FocusHack (this);
		fh.start ();
		// The dialog is placed at the parent's top-left corner, not centred on it.
		setLocation (parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop (true);
				
		// The inactivity timer is bound to this dialog and armed just before it becomes visible;
		// actionOK cancels it.
		TimerInactividadCambio.start (this);
		TimerInactividadCambio.init ();
		setVisible (true);

		

	}

	@Override
	protected boolean actionOK () {
		// The inactivity timer is stopped on the first OK press, whether or not the validation
		// below succeeds.
		TimerInactividadCambio.cancel ();
		datosCambio.setModo ("2");
		String valor = (String) tipoIdentificacion.getSelectedItem();
		// The visible identification text is turned into its code through the configuration before
		// it is stored.
		datosCambio.setTipoIdentificacion (configuracionCambio.getCodigoTipoIdentificacion (valor));
		// The cedula is copied into datosCambio only when the field has an input verifier
		// attached; otherwise datosCambio keeps its previous value.
		if (cedulaIdentidad.getInputVerifier() != null) {
			if (!cedulaIdentidad.getInputVerifier().verify (cedulaIdentidad)) {
				cedulaIdentidad.setBackground (Color.CYAN);
				cedulaIdentidad.requestFocusInWindow ();
				return false;
			} else {
				datosCambio.setCedulaIdentidad (cedulaIdentidad.getText ().trim ());
			}
		}
		// Transactions with origin 1722 never build a purchase amount row, so the amount is not
		// read here for them.
		if(transOrigen != 1722) {
			// The purchase amount is only read from the form when none came in with datosCambio
			// (montoCompra was built). A preset amount is never overwritten here.
			if (montoCompra != null && montoCompra.getInputVerifier() != null) {
				if (!montoCompra.getInputVerifier().verify (montoCompra)) {
					montoCompra.setBackground (Color.CYAN);
					montoCompra.requestFocusInWindow ();
					return false;
				} else {
					datosCambio.setMontoTransaccion (Conversion.formatMontoDouble (montoCompra.getText ().trim ()));
				}
			}
		}

		// tipoCuentaSelecciona changes only on Enter or a mouse click in the accounts table.
		// Moving the highlight with Tab does not count as choosing an account.
		if (tipoCuentaSelecciona == -1) {
			mensajesPanel.setNotificacion ("Debe seleccionar la cuenta a devolver.");
			return false;
		} else {
			// The selected row indexes the array filled by ejecutarConsulta. Column 1 holds the
			// map value and column 0 the map key, so an entry K mapped to 3 stores tipoCuenta "3"
			// and descrCuenta "K".
			datosCambio.setTipoCuenta (tipoCuentaVueltoPrivadoValores[tipoCuentaSelecciona][1]);
			datosCambio.setDescrCuenta (tipoCuentaVueltoPrivadoValores[tipoCuentaSelecciona][0]);
		}
		
		if (banco.getInputVerifier() != null) {
			if (!banco.getInputVerifier().verify (banco)) {
				banco.setBackground (Color.CYAN);
				banco.requestFocusInWindow ();
				return false;
			} else {
				valor = (String) banco.getSelectedItem();
				// The acquirer code is looked up by the bank name shown in the combo; a name
				// missing from the map yields null.
				datosCambio.setAcqCode (configuracionCambio.getCodigoAcqcodeVueltoPrivado().get (valor));
			}
		}
		
		if (codigoArea.getInputVerifier() != null) {
			if (!codigoArea.getInputVerifier().verify (codigoArea)) {
				codigoArea.setBackground (Color.CYAN);
				codigoArea.requestFocusInWindow ();
				return false;
			} else {
				// The area code is stored as the combo's selected item text.
				datosCambio.setAreaTelefono ((String)codigoArea.getSelectedItem ());
			}
		}
		if (numeroTelefono.getInputVerifier() != null) {
			if (!numeroTelefono.getInputVerifier().verify (numeroTelefono)) {
				numeroTelefono.setBackground (Color.CYAN);
				numeroTelefono.requestFocusInWindow ();
				return false;
			}

			// The phone text is stored untrimmed, unlike the cedula and the amount.
			datosCambio.setNumeroTelefono (numeroTelefono.getText ());
			// The currency combo is read only when datosCambio arrived with no currency, matching
			// construirPanelCampos, which shows the combo only then. Because this sits inside the
			// phone verifier block, no verifier on numeroTelefono means the combo is never read.
			if (datosCambio.getTipoMoneda ().equals (""))  {
				String valorTipoMoneda = (String) comboTipoMoneda.getSelectedItem();
				datosCambio.setTipoMoneda (valorTipoMoneda);
			}
		}
		
		// A currency that is a key in the O2D map is replaced by its mapped value. This applies to
		// both a preset currency and one taken from the combo; any other currency is left as it
		// is.
		if (ConfiguracionCambio.getTipoMonedaO2D().containsKey(datosCambio.getTipoMoneda())) {
			datosCambio.setTipoMoneda(ConfiguracionCambio.getTipoMonedaO2D().get(datosCambio.getTipoMoneda()));
		}
		
		return true;
	}
	
	
	/**
	 * Rows are numbered from 1, and each row reads "<n>.campo" and "<n>.label". n advances only
	 * for rows actually built, so the numbering depends on transOrigen. With 1722, the rows are 1
	 * id type, 2 cedula, 3 services, 4 bank, 5 phone, 6 currency. With 143, row 3 is the purchase
	 * amount instead of services. Any other origin uses seven rows.
	 */
	private void construirPanelCampos () {
		int	pos = 1;
		campo= resources.getString (pos+".campo");
		armarEtiquetas (campo);
		eTipoIdentificacion.setText (resources.getString (pos+".label"));
		armarCampos (campo,pos);
		armarAcciones (campo);
		pos++;

		campo= resources.getString (pos+".campo");
		armarEtiquetas (campo);
		eCedulaIdentidad.setText (resources.getString (pos+".label"));
		armarCampos (campo,pos);
		armarAcciones (campo);
		pos++;
		
		// The purchase amount row is left out for origin 1722, which shifts every later key number
		// down by one.
		if(transOrigen != 1722) {
			campo= resources.getString (pos+".campo");
			armarEtiquetas (campo);
			eMontoCompra.setText (resources.getString (pos+".label"));
			
			// An amount of 0 builds the editable field with its actions. A positive preset builds
			// the campo+"T" variant with no actions. A negative amount builds neither. The layout
			// below uses montoCompra when it is non-null and montoCompraT otherwise.
			if (datosCambio.getMontoTransaccion() == 0d) {
				armarCampos (campo,pos);
				armarAcciones (campo);
			} else if (datosCambio.getMontoTransaccion() > 0) {
				armarCampos (campo + "T", pos);
			}
			pos++;
		}
		
		// The services amount row is left out for origin 143 and, unlike the other inputs, gets no
		// armarAcciones call.
		if(transOrigen != 143) {
			campo= resources.getString (pos+".campo");
			armarEtiquetas (campo);
			eMontoServicios.setText (resources.getString (pos+".label"));
			armarCampos (campo,pos);
			pos++;
		}

		
		campo= resources.getString (pos+".campo");
		armarEtiquetas (campo);
		eBanco.setText (resources.getString (pos+".label"));
		armarCampos (campo,pos);
		armarAcciones (campo);
		// The bank label and combo are paired in jpBanco, with an 8-pixel gap before the combo.
		jpBanco.setLayout (new GridBagLayout());
		jpBanco.add (eBanco,      		UtilFormas.setGridContraints ("gridx=0,gridy=0",          GridBagConstraints.WEST,   new Insets (0,0,0,0)));
		jpBanco.add (banco,         	UtilFormas.setGridContraints ("gridx=1,gridy=0", GridBagConstraints.WEST,   new Insets (0,8,0,0)));
		pos++;


		
		campo= resources.getString (pos+".campo");
		armarEtiquetas (campo);
		eNumeroTelefono.setText (resources.getString (pos+".label"));
		armarCampos (campo,pos);
		// The phone row has two inputs, so actions are attached to each by its own name instead of
		// the single campo value.
		armarAcciones ("codigoArea");
		armarAcciones ("numeroTelefono");
		jpNumeroTelefono.setLayout (new GridBagLayout());
		jpNumeroTelefono.add (codigoArea,         UtilFormas.setGridContraints ("gridx=0,gridy=0",          GridBagConstraints.WEST, new Insets (0,0,0,6)));
		jpNumeroTelefono.add (numeroTelefono,     UtilFormas.setGridContraints ("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets (0,0,0,0)));		
		pos++;
		
		
		
		// Currency is the last keyed row, so pos is not advanced after it.
		campo= resources.getString (pos+".campo");
		armarEtiquetas (campo);
		eTipoMoneda.setText (resources.getString (pos+".label"));
		armarCampos (campo,pos);
		armarAcciones (campo);
		
		
		// Cells are never editable; the table is used only to pick a row.
		tableModel = new DefaultTableModel (dataCtas, columnNamesVuelto) {
	   		public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }
		};
		jtCuentas = new JTable (tableModel);

        jtCuentas.setBackground (Color.white);
        jtCuentas.setFont (new java.awt.Font ("Dialog", 0, 16));
        jtCuentas.setRowHeight(35);

        JTableHeader tblHdr = jtCuentas.getTableHeader();
        tblHdr.setFont (new java.awt.Font ("Dialog", 1, 12));
        TableColumnModel columnModel = jtCuentas.getColumnModel();
        columnModel.getColumn (0).setPreferredWidth(80);
        
        // A viewport 105 pixels tall at a row height of 35 shows three rows at once; any further
        // rows need the vertical scroll bar, which is always present.
        jtCuentas.setPreferredScrollableViewportSize(new Dimension (400, 105));

        scrollCuentas = new JScrollPane (jtCuentas);
        scrollCuentas.setBounds (jtCuentas.getBounds());
        scrollCuentas.getViewport ().setBackground (Color.WHITE);
        scrollCuentas.setHorizontalScrollBar (null);
        scrollCuentas.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        jtCuentas.addKeyListener (new KeyListener () {
            public void keyPressed (KeyEvent e) {
               int keyCode = e.getKeyCode ();
               if (keyCode == KeyEvent.VK_ENTER)
               {
                   // Enter is consumed so the table's own Enter handling cannot move the selection
                   // away before the row is recorded and focus jumps to OK.
                   e.consume ();
                   tipoCuentaSelecciona = jtCuentas.getSelectedRow ();
                   okButton.requestFocus ();
               }
               else if (keyCode == KeyEvent.VK_TAB)
               {
	            	// Tab moves the highlight one row down and wraps. With 3 rows and row 2
	            	// selected, pos becomes -1 and then 0, so row 0 is selected. With nothing
	            	// selected, -1 plus 1 selects row 0.
	            	int pos            =	jtCuentas.getSelectedRow ();
	               if ((jtCuentas.getSelectedRow ()+1) == jtCuentas.getRowCount ()) {
	            	   pos            = -1;
	            	   }
	               pos++;
	               jtCuentas.changeSelection (pos, 0, false, false);
            }

            }

            public void keyTyped (KeyEvent e)
            {  }

            public void keyReleased (KeyEvent e)
            { }
        });

        jtCuentas.addMouseListener (new MouseAdapter()
        {
            // A click commits whichever row the table selected and sends focus to the OK button,
            // as Enter does.
            public void mouseClicked (final MouseEvent e)
            {
                tipoCuentaSelecciona = jtCuentas.getSelectedRow ();
                okButton.requestFocus ();
            }
        });

        // The table stays hidden until ejecutarConsulta has loaded its rows successfully.
        jtCuentas.setVisible (false);
		JPanel panelTabla = new JPanel ();
		panelTabla.add (scrollCuentas);
		
		
		try {
			// The terminal row exists only when ConfiguracionVP is activated; the same check
			// decides below whether jpVTerminal is added.
			if(ConfiguracionVP.getInstance().isActivada()){

			// A non-empty vtId shows the terminal already chosen; an empty one shows a control for
			// picking a terminal instead.
			if(datosCambio.getVtId().length() >0 ) {
				super.armarTVerminal();
			}else {
				super.armarTVerminalASeleccionar();
			}
				

			jpVTerminal = new JPanel ();
			jpVTerminal.setLayout (new GridBagLayout());
			jpVTerminal.add (eVTerminal,                    UtilFormas.setGridContraints ("gridx=0,gridy=0",              GridBagConstraints.EAST, new Insets (0,0,10,8)));

			if(datosCambio.getVtId().length() >0 ) {
				jpVTerminal.add (vtIdSeleccionado,       		    UtilFormas.setGridContraints ("gridx=1,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets (0,0,10,8)));
			}else {
				jpVTerminal.add (vtIdASeleccionar,       		    UtilFormas.setGridContraints ("gridx=1,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets (0,0,10,0)));
			}
			
			}

		}catch (Exception e) {	
			// Returning here skips the table load and all the group layouts, so camposPanel stays
			// empty of fields.
			excDialogo = new VPosException (e.getMessage());
			return;
		}
		
		try {
			// This must run after jtCuentas exists, since it appends rows to that table's model.
			this.ejecutarConsulta ();
		} catch (VPosException e) {
			e.printStackTrace();
		}
		
		// The client panel holds two rows, identification type and cedula, each laid out as label,
		// 8-pixel gap, input.
		JPanel jpPanelCliente = new JPanel ();
		GroupLayout layoutCliente = new GroupLayout (jpPanelCliente);
		jpPanelCliente.setLayout (layoutCliente);

		layoutCliente.setAutoCreateGaps (true);
		// Linking the two labels' vertical size gives both rows the same label height.
		layoutCliente.linkSize (SwingConstants.VERTICAL, eTipoIdentificacion, eCedulaIdentidad);

		GroupLayout.ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup (GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila1.addComponent (eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1.addGap (8);
		sequentialGroupClienteFila1.addComponent (tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent (eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2.addGap (8);
		sequentialGroupClienteFila2.addComponent (cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup (GroupLayout.Alignment.LEADING);
		parallelGroupCliente1.addGroup (sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup (sequentialGroupClienteFila2);
		GroupLayout.SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
		sequentialGroupClienteHorizontal.addGroup (parallelGroupCliente1);
		parallelGroupClienteH.addGroup (sequentialGroupClienteHorizontal);
		layoutCliente.setHorizontalGroup (parallelGroupClienteH);

		// The vertical group stacks the labels in one sequence and the inputs in a parallel
		// sequence, so each label lines up with its input by order.
		GroupLayout.ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup (GroupLayout.Alignment.LEADING);

		GroupLayout.SequentialGroup sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna1.addComponent (eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna1.addComponent (eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();	
		sequentialGroupClienteColumna2.addComponent (tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna2.addComponent (cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup (GroupLayout.Alignment.TRAILING);
		parallelGroupCliente2.addGroup (sequentialGroupClienteColumna1);
		parallelGroupCliente2.addGroup (sequentialGroupClienteColumna2);
		GroupLayout.SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();
		sequentialGroupClienteV.addGroup (parallelGroupCliente2);
		parallelGroupClienteV.addGroup (sequentialGroupClienteV);
		layoutCliente.setVerticalGroup (parallelGroupClienteV);

		JPanel jpPanelMontos = new JPanel ();
		GroupLayout layoutMontos = new GroupLayout (jpPanelMontos);
		jpPanelMontos.setLayout (layoutMontos);

		layoutMontos.setAutoCreateGaps (true);
		// The two amount labels are height-linked only for origin 1721.
		if(transOrigen == 1721) {
			layoutMontos.linkSize (SwingConstants.VERTICAL, eMontoCompra, eMontoServicios);
		}

		GroupLayout.ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup (GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		// The amount rows are left out for the same origins as during construction; for 1722 this
		// first row stays an empty group.
		if(transOrigen != 1722) {
			sequentialGroupMontosFila1.addComponent (eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila1.addGap (8);
			// A null montoCompra means a preset amount was received, so the non-editable
			// montoCompraT takes the row.
			if (montoCompra != null)
				sequentialGroupMontosFila1.addComponent (montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosFila1.addComponent (montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
		if(transOrigen != 143) {
			sequentialGroupMontosFila2.addComponent (eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2.addGap (8);
			sequentialGroupMontosFila2.addComponent (montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup (GroupLayout.Alignment.LEADING);
		parallelGroupMontos1.addGroup (sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup (sequentialGroupMontosFila2);
		GroupLayout.SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
		sequentialGroupMontosHorizontal.addGroup (parallelGroupMontos1);
		// A 30-pixel trailing gap keeps the amount inputs clear of the panel's right edge.
		sequentialGroupMontosHorizontal.addGap (30);
		parallelGroupMontosH.addGroup (sequentialGroupMontosHorizontal);
		layoutMontos.setHorizontalGroup (parallelGroupMontosH);

		GroupLayout.ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup (GroupLayout.Alignment.LEADING);

		GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
		if(transOrigen != 1722) {
			sequentialGroupMontosColumna1.addComponent (eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if(transOrigen != 143) {
			sequentialGroupMontosColumna1.addComponent (eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();	
		if(transOrigen != 1722) {
			if (montoCompra != null)
				sequentialGroupMontosColumna2.addComponent (montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		else
			sequentialGroupMontosColumna2.addComponent (montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if(transOrigen != 143) {
			sequentialGroupMontosColumna2.addComponent (montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup (GroupLayout.Alignment.TRAILING);
		parallelGroupMontos2.addGroup (sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup (sequentialGroupMontosColumna2);
		GroupLayout.SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();
		// A 5-pixel top gap separates the amounts from the client rows above.
		sequentialGroupMontosV.addGap (5);
		sequentialGroupMontosV.addGroup (parallelGroupMontos2);
		parallelGroupMontosV.addGroup (sequentialGroupMontosV);
		layoutMontos.setVerticalGroup (parallelGroupMontosV);

		JPanel jpPanelFijos = new JPanel ();
		GroupLayout layoutFijos = new GroupLayout (jpPanelFijos);
		jpPanelFijos.setLayout (layoutFijos);

		layoutFijos.setAutoCreateGaps (true);
		// Bank, phone and currency labels share one height so the three rows stay even.
		layoutFijos.linkSize (SwingConstants.VERTICAL, eBanco, eNumeroTelefono, eTipoMoneda);

		GroupLayout.ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup (GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila1.addComponent (eBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila1.addGap (8);
		sequentialGroupFijosFila1.addComponent (banco, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupFijosFila2 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila2.addComponent (eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila2.addGap (7);
		// The phone row places jpNumeroTelefono, which holds both the area code combo and the
		// number field.
		sequentialGroupFijosFila2.addComponent (jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupFijosFila3 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila3.addComponent (eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila3.addGap (8);
		// The editable currency combo appears only when no currency was preset; otherwise the
		// fixed tipoMoneda component is shown. actionOK follows the same rule.
		if (datosCambio.getTipoMoneda().equals ("")) {
			sequentialGroupFijosFila3.addComponent (comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFijosFila3.addComponent (tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup (GroupLayout.Alignment.LEADING);
		parallelGroupFijos1.addGroup (sequentialGroupFijosFila1);
		parallelGroupFijos1.addGroup (sequentialGroupFijosFila2);
		parallelGroupFijos1.addGroup (sequentialGroupFijosFila3);
		GroupLayout.SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
		sequentialGroupFijosHorizontal.addGroup (parallelGroupFijos1);
		sequentialGroupFijosHorizontal.addGap (30);
		parallelGroupFijosH.addGroup (sequentialGroupFijosHorizontal);
		layoutFijos.setHorizontalGroup (parallelGroupFijosH);

		GroupLayout.ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup (GroupLayout.Alignment.LEADING);

		GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna1.addComponent (eBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna1.addComponent (eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna1.addComponent (eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();	
		sequentialGroupFijosColumna2.addComponent (banco, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna2.addComponent (jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (datosCambio.getTipoMoneda().equals ("")) {
			sequentialGroupFijosColumna2.addComponent (comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFijosColumna2.addComponent (tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup (GroupLayout.Alignment.TRAILING);
		parallelGroupFijos2.addGroup (sequentialGroupFijosColumna1);
		parallelGroupFijos2.addGroup (sequentialGroupFijosColumna2);
		GroupLayout.SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
		sequentialGroupFijosV.addGroup (parallelGroupFijos2);
		sequentialGroupFijosV.addGap (5);		
		parallelGroupFijosV.addGroup (sequentialGroupFijosV);
		layoutFijos.setVerticalGroup (parallelGroupFijosV);

		// xF is the shared right inset of the three field panels.
		int xF = 15;
		camposPanel.setBorder (BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension (150, 250));
		camposPanel.add  (jpPanelCliente,      UtilFormas.setGridContraints ("gridx=0,gridy=0",              GridBagConstraints.WEST,    new Insets (10,0,0,xF)));
		camposPanel.add  (jpPanelMontos,       UtilFormas.setGridContraints ("gridx=0,gridy=1",              GridBagConstraints.WEST,    new Insets (0,0,5,xF)));
		camposPanel.add  (jpPanelFijos,        UtilFormas.setGridContraints ("gridx=0,gridy=2",              GridBagConstraints.WEST,    new Insets (0,0,0,xF)));
		// The table panel is indented 30 pixels on the left and 25 on the right, relative to the
		// field panels.
		camposPanel.add  (panelTabla,          UtilFormas.setGridContraints ("gridx=0,gridy=3",              GridBagConstraints.WEST,    new Insets (0,30,0,25)));
		// Any exception from this second activation check is ignored, leaving the terminal row
		// out.
		try {
			if(ConfiguracionVP.getInstance().isActivada()){
		camposPanel.add  (jpVTerminal,         UtilFormas.setGridContraints ("gridx=0,gridy=4",       	    GridBagConstraints.WEST,    new Insets (0,50,10,0)));
			}
		}catch (Exception e) {	}
	}
	
	
	/**
	 * Loads the account types from configuration into both the visible table and
	 * tipoCuentaVueltoPrivadoValores. actionOK later reads an account from that array using the
	 * selected row index.
	 */
	private void ejecutarConsulta () throws VPosException {
		try {
			int totalCtas;
			int i = 0;
			  totalCtas = ConfiguracionCambio.getTipoCuentaVueltoPrivado().size();
			  Object[] datos= new Object[2];
			  // The array is sized to the map, with one [key, value-as-text] pair per entry.
			  tipoCuentaVueltoPrivadoValores = new String [totalCtas][2];

			  // One loop fills the table row and the array entry together, so both follow the same
			  // map iteration order.
			  for (Map.Entry<String, Integer> entry : ConfiguracionCambio.getTipoCuentaVueltoPrivado().entrySet())
				{
				  tipoCuentaVueltoPrivadoValores[i][0] = entry.getKey()+"";
				  tipoCuentaVueltoPrivadoValores[i][1] = entry.getValue()+"";
				  // The same datos array is refilled on each pass; addRow copies its elements into
				  // a new row, so earlier rows are unaffected.
				  datos[0]=entry.getKey()+"";
				  datos[1]=entry.getValue();
				  ((DefaultTableModel) jtCuentas.getModel()).addRow(datos);
				  i++;
				}
		} catch (Exception e) {
			// On failure, the table stays hidden and the error goes to excDialogo; the method
			// itself never throws.
			excDialogo = new VPosException(e.getMessage());
			return ;
		}	
		// The table is shown only after every map entry has been added.
		jtCuentas.setVisible (true);			
		}
}
