/*
 * Builds, shows and validates a Swing dialog that collects a customer's identification, amounts,
 * bank, phone number, an operation code, a currency and a return account, and writes the accepted
 * values into the shared DatosOrigenDestino. The constructor loads configuration and resources,
 * then calls construirPanelCampos to create and lay out the fields. That method calls
 * ejecutarConsulta to fill the account table, after which the constructor packs, places and shows
 * the dialog and starts the inactivity timer. Which amount rows exist depends on transOrigen, and
 * the same tests recur in layout and in actionOK, which stops at the first failing field.
 */
package ve.com.megasoft.origenDestino.formas;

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
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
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
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Extends AbstractDialogoBase, which supplies the components, panels, datosOrigenDestino,
 * excDialogo and other fields used here without a declaration in this class.
 */
public class DialogoSolicitudLibrePago extends AbstractDialogoBase {
	private static final long serialVersionUID = -4310676302455897355L;
	static final private Logger log = LogManager.getLogger(DialogoSolicitudLibrePago.class);
    
    /**
     * transOrigen decides which amount rows are built: 1722 leaves out the purchase amount and 141
     * leaves out the service amount. It is stored before construirPanelCampos runs, because that
     * method and its layout code read it.
     */
    public DialogoSolicitudLibrePago(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosOrigenDestino datosOrigenDestino, int transOrigen) 
	{
        super(parent, configuracion, datosOrigenDestino);
        log.info("constructor");
        // Failures while loading configuration or resources are kept in excDialogo rather than
        // thrown, so construction goes on. If configuracionO2D stays null, the next block fails as
        // well and overwrites excDialogo with its own message.
        try {
        	this.configuracionO2D = ConfiguracionO2D.getInstance();
        	this.resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, this.locale);
        	this.transOrigen = transOrigen;
		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}
        try {
        	// bancoO2DModel is filled here, before construirPanelCampos builds the fields later in
        	// this constructor.
        	this.bancoO2DModel = configuracionO2D.getBancoAcqcodevueltolibrepago();
		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}
        try {
			// Copies the keys of the currency map into tipoMonedaO2DModel in the map's iteration
			// order. The array is sized from the same map, so i stays within bounds.
			Iterator it = ConfiguracionO2D.getTipoMonedaO2D().keySet().iterator();
			this.tipoMonedaO2DModel = new String[ConfiguracionO2D.getTipoMonedaO2D().size()];
        	String key = "";
			int i = 0;
			while (it.hasNext()){
				  key = (String) it.next();
				  this.tipoMonedaO2DModel[i]= key;
				  i++;
			}
		} catch (Exception e) {
			// Unlike the blocks above, a failure here returns from the constructor at once, so no
			// panels are built and the dialog is never packed or shown.
			return;
		}
        camposPanel.setLayout(new GridBagLayout());
        camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        construirPanelCampos();
        construirPanelBotones("Continuar", "Cancelar");
        String title = "";
        // A missing window.title key leaves the title empty instead of stopping construction.
        try
		{
			title = resources.getString("window.title");
		}
		catch (Exception e)
		{}
        
        jContentPane.setLayout(new GridBagLayout());
        {            
        	// pos numbers the grid rows: messages go in row 0 and fields in row 1. The buttons use
        	// a fixed gridy of 2, which is the value pos reaches after its two increments.
        	int pos = 0;  
            jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
            pos++;
            jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
            pos++;
            jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
        }
        setTitle(title);        
        getContentPane().add(jContentPane, BorderLayout.CENTER);
        setResizable(false);
        // pack sizes the dialog from the preferred sizes of everything added above, so it must
        // come after all panels are filled.
        pack();
        FocusHack fh = new FocusHack(this);
        fh.start();
               
        // The dialog is placed at the parent frame's top-left corner, not centred over it.
        setLocation(parent.getLocation().x, parent.getLocation().y);        
        setAlwaysOnTop(true);                
        // The inactivity timer is bound to this dialog and initialised before setVisible; actionOK
        // cancels it.
        TimerInactividadOrigenDestino.start(this);   
        TimerInactividadOrigenDestino.init();  
        setVisible(true);
    }

	/**
	 * Metodo que se ejecuta cuando se presiona el boton aceptar.
	 */
	protected boolean actionOK() 
	{
	    // The timer is cancelled before any check runs, and it stays cancelled even when a check
	    // below returns false.
	    TimerInactividadOrigenDestino.cancel();
	    
	    // The mode is set to "2" on every submission from this dialog.
	    this.datosOrigenDestino.setModo("2");	    
	    //tipo identificacion c2p
	    String valor = (String)tipoIdentificacion.getSelectedItem();
	    // The identification type shown in the combo is translated to its configured code before
	    // it is stored.
	    this.datosOrigenDestino.setTipoIdentificacion(configuracionO2D.getCodigoTipoIdentificacion(valor));		    
	    //cedula identidad
	    if(cedulaIdentidad.getInputVerifier() != null)
		{
			if(cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad) == false)
			{				
			    cedulaIdentidad.setBackground(Color.CYAN);
			    cedulaIdentidad.requestFocusInWindow();
				return false;
			}		
			else
			{	
				this.datosOrigenDestino.setCedulaIdentidad(cedulaIdentidad.getText().trim());
			}
		}
	    //monto compra
	    if(this.transOrigen != 1722 && montoCompra != null)
	    {
	    	if(montoCompra.getInputVerifier() != null)
			{
				if(montoCompra.getInputVerifier().verify(montoCompra) == false)
				{				
					montoCompra.setBackground(Color.CYAN);
					montoCompra.requestFocusInWindow();
					return false;
				}		
				else
				{	
					this.datosOrigenDestino.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
				}
			}			
	    }
	    
	    //tipo cuenta para la devolucion
	    if(tipoCuentaSelecciona == -1)
	    {
	    	mensajesPanel.setNotificacion("Debe seleccionar la cuenta a devolver.");
	    	return false;
	    }
	    // Column 1 of the chosen row holds the configured account code and column 0 its
	    // description, as filled by ejecutarConsulta. This relies on table row i matching array
	    // entry i.
	    datosOrigenDestino.setTipoCuenta(tipoCuentaVueltoPrivadoValores[tipoCuentaSelecciona][1]);
	    datosOrigenDestino.setDescrCuenta(tipoCuentaVueltoPrivadoValores[tipoCuentaSelecciona][0]);   
		//banco o2d		
	    if(bancoO2D.getInputVerifier() != null)
	    {
			if(bancoO2D.getInputVerifier().verify(bancoO2D) == false)
			{				
			    bancoO2D.setBackground(Color.CYAN);
			    bancoO2D.requestFocusInWindow();
				return false;
			}		
			else
			{	
				// The selected bank text is mapped to its acquirer code through
				// getCodigoAcqcodec2p before it is stored.
				valor = (String)bancoO2D.getSelectedItem();
			    this.datosOrigenDestino.setAcqCode(configuracionO2D.getCodigoAcqcodec2p(valor));	
			}
	    }		
		//area telefono		
	    if(codigoArea.getInputVerifier() != null)
	    {	
			if(codigoArea.getInputVerifier().verify(codigoArea) == false)
			{				
				codigoArea.setBackground(Color.CYAN);
				codigoArea.requestFocusInWindow();
				return false;
			}		
			else
			{	
				// The area code is stored as the combo's selected text, without any mapping.
				this.datosOrigenDestino.setAreaTelefono((String)codigoArea.getSelectedItem());	
			}
	    }	
	    //numero telefono
	    if(numeroTelefono.getInputVerifier() != null)
	    {	
			if(numeroTelefono.getInputVerifier().verify(numeroTelefono) == false)
			{				
				numeroTelefono.setBackground(Color.CYAN);
				numeroTelefono.requestFocusInWindow();
				return false;
			}		
			else
			{	
				// The phone number is stored untrimmed, unlike the identity number.
				this.datosOrigenDestino.setNumeroTelefono(numeroTelefono.getText());	
			}
	    }	
	    //criptograma
	    if(codigoOperacion.getInputVerifier() != null)
	    {
			if(codigoOperacion.getInputVerifier().verify(codigoOperacion) == false)
			{				
			    codigoOperacion.setBackground(Color.CYAN);
			    codigoOperacion.requestFocusInWindow();
				return false;
			}		
			else
			{	
				// The codigoOperacion text is stored as the cryptogram. construirPanelCampos gives
				// this field a FormattedTextFieldVerifier, so this check normally runs.
				this.datosOrigenDestino.setCriptograma(codigoOperacion.getText());	
			}
	    }	
	    
		//tipo de moneda
	    if(this.datosOrigenDestino.getTipoMoneda().equals(""))
	    {
	    	String valorTipoMoneda = (String)comboTipoMoneda.getSelectedItem();
	    	this.datosOrigenDestino.setTipoMoneda(valorTipoMoneda);
	    	this.datosOrigenDestino.setDescrMoneda(valorTipoMoneda);
	    }  
	    //Convierte el tipo de moneda al codigo configurado en origen-destino.
	    if (ConfiguracionO2D.getTipoMonedaO2D().containsKey(this.datosOrigenDestino.getTipoMoneda()))
	    this.datosOrigenDestino.setTipoMoneda(ConfiguracionO2D.getTipoMonedaO2D().get(this.datosOrigenDestino.getTipoMoneda()));

		//terminal
		if(this.sistConfiguracion.isActivada())
		{
			if(this.datosOrigenDestino.getVtId().length()== 0)
			{ 
				InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();  
				this.datosOrigenDestino.setVtId(infoVTId.getValor());
			}
		}
	    return true;
	}
	
    /**
     * construye el panel de campos correspondientes.
     */
    private void construirPanelCampos()
    {
    	
    	//Edit Box Tipo de Identificacion
        campo = resources.getString("1.campo");
        // Each entry is read from the bundle as "n.campo" for the field name and "n.label" for its
        // label. Entries 1 and 2 are fixed; from 3 on, pos counts only rows that are built, so the
        // keys stay consecutive. Example: 141 uses 3 purchase, 4 bank, 5 phone, 6 code, 7
        // currency; 1722 uses 3 for service and also ends at 7; other values run from 3 to 8.
        armarEtiquetas(campo);
        eTipoIdentificacion.setText(resources.getString("1.label"));
        armarCampos(campo,1);	
        armarAcciones(campo);

    	//Edit Box Cedula Identidad
        campo = resources.getString("2.campo");
        armarEtiquetas(campo);
        eCedulaIdentidad.setText(resources.getString("2.label"));
        armarCampos(campo,2);	
        armarAcciones(campo);
        int pos = 3;
        //Edit Box Monto de Compra
        if(this.transOrigen != 1722)
        {
	        campo = resources.getString(pos + ".campo");
	        armarEtiquetas(campo);
	        eMontoCompra.setText(resources.getString(pos + ".label"));
	        // A zero amount builds the editable field together with its actions. A positive amount
	        // builds the field named campo plus "T" without actions. A negative amount builds
	        // neither, though the label is still set.
	        if(this.datosOrigenDestino.getMontoTransaccion().doubleValue() == 0)
	        {
	        	armarCampos(campo,pos);	          		
		        armarAcciones(campo);
	        }
	        else
	        {
	        	if(this.datosOrigenDestino.getMontoTransaccion().doubleValue() > 0)
	        	{
	        		armarCampos(campo + "T",pos);	          							     	
	        	}	                	    	
	        }	 
	        pos++;
        }      
    	// The service amount is built for every transaction except 141 and gets no armarAcciones
    	// call.
    	if(this.transOrigen != 141)
    	{
	        //Edit Box Monto de Servicios
	        campo = resources.getString(pos + ".campo");
	        armarEtiquetas(campo);
	        eMontoServicios.setText(resources.getString(pos + ".label"));
	        armarCampos(campo,pos);	      
    		pos++;	
    	}

        //Edit Box Banco
        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eBancoO2D.setText(resources.getString(pos + ".label"));
        armarCampos(campo,pos);	    
        armarAcciones(campo);
        jpBancoO2D.setLayout(new GridBagLayout());
        jpBancoO2D.add(eBancoO2D, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
        jpBancoO2D.add(bancoO2D, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 8, 0, 0)));
		pos++;
        
    	//Edit Box Numero Telefono
        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eNumeroTelefono.setText(resources.getString(pos + ".label"));
        armarCampos(campo,pos);
        // armarAcciones is called with the literal names codigoArea and numeroTelefono instead of
        // campo. This one entry covers both components, which jpNumeroTelefono places side by
        // side, area code first, with an 8-pixel gap.
        armarAcciones("codigoArea");
        armarAcciones("numeroTelefono");
        jpNumeroTelefono.setLayout(new GridBagLayout());
        jpNumeroTelefono.add(codigoArea, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 8)));
        jpNumeroTelefono.add(numeroTelefono, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
        pos++;
        
        //Edit Box Criptograma
        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eCodigoOperacion.setText(resources.getString(pos + ".label"));
        armarCampos(campo,pos);	    
        armarAcciones(campo);
        // The verifier is set after armarCampos and armarAcciones, so it is the one in force when
        // actionOK checks this field.
        this.codigoOperacion.setInputVerifier(new FormattedTextFieldVerifier());
        pos++;

	//Edit Box Tipo de Moneda
        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eTipoMoneda.setText(resources.getString(pos + ".label"));
        armarCampos(campo, pos);
        armarAcciones(campo);
        
	//Matriz para manejar las cuentas
        
        tableModel = new DefaultTableModel(dataCtas, columnNamesVuelto) {
			private static final long serialVersionUID = 1L;
			
			public boolean isCellEditable(int rowIndex, int columnIndex) {
		    	return false;
		    }
		};
		jtCuentas = new javax.swing.JTable(tableModel);
		jtCuentas.setBackground(Color.white);
        jtCuentas.setFont(new java.awt.Font("Dialog",0,12));
        jtCuentas.setRowHeight(27);
        JTableHeader tblHdr = jtCuentas.getTableHeader();
        tblHdr.setFont(new java.awt.Font("Dialog", 1, 12));
        TableColumnModel columnModel = jtCuentas.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(80);
        // The viewport is 300 by 80 pixels, which shows just under three 27-pixel rows. There is
        // no horizontal bar and the vertical bar is always shown, so further accounts are reached
        // by scrolling.
        jtCuentas.setPreferredScrollableViewportSize(new Dimension(300, 80));
        scrollCuentas = new JScrollPane(this.jtCuentas);
        scrollCuentas.setBounds(this.jtCuentas.getBounds());
        scrollCuentas.getViewport().setBackground(Color.WHITE);
        scrollCuentas.setHorizontalScrollBar(null);
        scrollCuentas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jtCuentas.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {
				// Enter is consumed, so JTable's default Enter binding does not move the selection
				// down. The current row becomes the chosen account, and focus moves to the OK
				// button.
				int p = e.getKeyCode();
				if (p == KeyEvent.VK_ENTER){
					e.consume();
					tipoCuentaSelecciona = jtCuentas.getSelectedRow();
					okButton.requestFocus();
				}else if (p == KeyEvent.VK_TAB){
					// Tab moves the highlight one row down and wraps from the last row to the
					// first. With 3 rows, row 2 gives pos -1 and then 0, row 0 gives 1, and no
					// selection (-1) gives 0. Tab does not update tipoCuentaSelecciona.
					int pos = jtCuentas.getSelectedRow();
					if(jtCuentas.getSelectedRow()+1 == jtCuentas.getRowCount())
						pos = -1;
					pos = pos + 1;
					jtCuentas.changeSelection(pos, 0, false, false);
				}
			}
			public void keyTyped(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
			}
        });
        jtCuentas.addMouseListener(new MouseAdapter (){
        	// A single click both selects and chooses the row, while the keyboard path needs
        	// Enter.
        	public void mouseClicked(MouseEvent e) {
        		tipoCuentaSelecciona = jtCuentas.getSelectedRow();
        		okButton.requestFocus();
        	}
        });
		// The table stays hidden until ejecutarConsulta loads the accounts, and it remains hidden
		// if loading fails.
		jtCuentas.setVisible(false);
        JPanel panelTabla = new JPanel();
        panelTabla.add(scrollCuentas);
       try
		{
			// When virtual terminals are enabled, a terminal id already present is shown fixed
			// through armarTVerminal; otherwise armarTVerminalASeleccionar provides a combo. The
			// same vtId test then picks which component goes into jpVTerminal and its padding (90
			// or 50).
			if(ConfiguracionVP.getInstance().isActivada())
			{
				if (this.datosOrigenDestino.getVtId().length() > 0)
					super.armarTVerminal();
				else
					super.armarTVerminalASeleccionar();
						
				this.jpVTerminal = new JPanel();
				this.jpVTerminal.setLayout(new GridBagLayout());

				this.jpVTerminal.add(this.eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 10, 8)));
				if (this.datosOrigenDestino.getVtId().length() > 0)
				{
					this.jpVTerminal.add(this.vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				}
				else
				{
					this.jpVTerminal.add(this.vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				}
			}
		}
		catch(Exception e)
        {
			// A failure here records excDialogo and leaves the method early. No sub-panels are
			// added to camposPanel and the table is not filled.
			this.excDialogo = new VPosException(e.getMessage());
        	return;
        }
       
        try {
        	// Load errors are only printed, and construction continues.
        	ejecutarConsulta();
		} catch (VPosException e1) {
			e1.printStackTrace();
		}
		jtCuentas.requestFocus();
       
        JPanel jpPanelCliente = new JPanel();
        // jpPanelCliente lays out the identification type and number as two label and field rows.
        // Horizontally, each row is label, 8-pixel gap, field, with rows left-aligned. Vertically,
        // the labels form one stacked column and the fields another, placed in parallel. linkSize
        // gives both labels the same height.
        GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
        jpPanelCliente.setLayout(layoutCliente);
        
        layoutCliente.setAutoCreateGaps(true);
        layoutCliente.linkSize(SwingConstants.VERTICAL, new Component[]{eTipoIdentificacion, eCedulaIdentidad});        
        
        //HORIZONTAL
        ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);                
        
        SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
        sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupClienteFila1.addGap(8);
        sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE); 
        
        SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
        sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupClienteFila2.addGap(8);        
        sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);        
        
        ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);                
        parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
        parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);        
        
        SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
        sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);         
        
        parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
        
        layoutCliente.setHorizontalGroup(parallelGroupClienteH);
        
        //VERTICAL
        ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);                
        
        SequentialGroup sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();     
        sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        
        SequentialGroup sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();
        sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);      
        
        ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
        parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
        parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);          
        
        SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();        
        sequentialGroupClienteV.addGroup(parallelGroupCliente2);        
        
        parallelGroupClienteV.addGroup(sequentialGroupClienteV); 
        
        layoutCliente.setVerticalGroup(parallelGroupClienteV);        
        
       // jpPanelMontos repeats the transOrigen tests used while building the fields, so only
       // components that exist are added. An omitted row leaves its sequential group empty. The
       // labels are height-linked only for 1721, and the panel gets a 30-pixel trailing gap and a
       // 5-pixel top gap.
       JPanel jpPanelMontos = new JPanel();
       GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
       jpPanelMontos.setLayout(layoutMontos);
        
       layoutMontos.setAutoCreateGaps(true);
        
        if(transOrigen == 1721)
        	layoutMontos.linkSize(SwingConstants.VERTICAL, new Component[]{eMontoCompra, eMontoServicios});
        
        //HORIZONTAL 
        ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        
        SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();         
        if(transOrigen != 1722)
        {
        	sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	sequentialGroupMontosFila1.addGap(8);
            // When montoCompra is null, montoCompraT takes its place in both the horizontal and
            // the vertical groups.
            if(montoCompra != null)
                sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            else
                sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE); 
        }
        
        SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
        if(transOrigen != 141)
        {
        	sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	sequentialGroupMontosFila2.addGap(8);
            sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);   	
        }
        
        ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);                
        parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
        parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);                
        
        SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
        sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);              
        sequentialGroupMontosHorizontal.addGap(30); 
        
        parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
        
        layoutMontos.setHorizontalGroup(parallelGroupMontosH);
        
        //VERTICAL
        ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);                

        SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
        if(transOrigen != 1722)
        	sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        if(transOrigen != 141)
        	sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);	        
        
        SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
        if(transOrigen != 1722)
        {
        	 if(montoCompra != null)
                 sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
             else
            	 sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE); 
        }
        
        if(transOrigen != 141)
        	sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        
        ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
        parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);         
        
        SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();  
        sequentialGroupMontosV.addGap(5);
        sequentialGroupMontosV.addGroup(parallelGroupMontos2);       
        
        parallelGroupMontosV.addGroup(sequentialGroupMontosV);
        
        layoutMontos.setVerticalGroup(parallelGroupMontosV);
        
        JPanel jpPanelFijos = new JPanel();
        // jpPanelFijos holds the bank, phone, operation code and currency rows. The phone row uses
        // jpNumeroTelefono, so area code and number share one cell.
        GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
        jpPanelFijos.setLayout(layoutFijos);
         
        layoutFijos.setAutoCreateGaps(true);
        layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[]{eBancoO2D, eNumeroTelefono,eCodigoOperacion,eTipoMoneda});        
        
        //HORIZONTAL
        ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);                
        
        SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosFila1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosFila1.addGap(8);
        sequentialGroupFijosFila1.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE); 
        
        SequentialGroup sequentialGroupFijosFila2 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosFila2.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosFila2.addGap(8);        
        sequentialGroupFijosFila2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        
        SequentialGroup sequentialGroupFijosFila3 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosFila3.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosFila3.addGap(8);        
        sequentialGroupFijosFila3.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        
        //Tipo de Moneda
        SequentialGroup sequentialGroupFijosFila4 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosFila4.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosFila4.addGap(7); 
        // The combo appears only when no currency came with the data, the same test actionOK uses
        // to decide whether to read it. Otherwise the fixed tipoMoneda component is shown.
        if (this.datosOrigenDestino.getTipoMoneda().equals(""))
        {
	        sequentialGroupFijosFila4.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);        	
        }
        else
        	sequentialGroupFijosFila4.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);;        
      
        ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);                
        parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
        parallelGroupFijos1.addGroup(sequentialGroupFijosFila2);
        parallelGroupFijos1.addGroup(sequentialGroupFijosFila3);      
        parallelGroupFijos1.addGroup(sequentialGroupFijosFila4);
        
        SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
        sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);         
        sequentialGroupFijosHorizontal.addGap(20);        
        
        parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);
        
        layoutFijos.setHorizontalGroup(parallelGroupFijosH);
        
        //VERTICAL
        ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);        
        
        SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosColumna1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosColumna1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosColumna1.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE); 
        sequentialGroupFijosColumna1.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        
        SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosColumna2.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);        
        sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosColumna2.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);                
        
        if (this.datosOrigenDestino.getTipoMoneda().equals(""))
        	sequentialGroupFijosColumna2.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        else
        	sequentialGroupFijosColumna2.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        
        ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
        parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);         
        
        SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
        sequentialGroupFijosV.addGap(5);
        sequentialGroupFijosV.addGroup(parallelGroupFijos2);
        sequentialGroupFijosV.addGap(5);
                
        parallelGroupFijosV.addGroup(sequentialGroupFijosV);
        
        layoutFijos.setVerticalGroup(parallelGroupFijosV);
        
        // xI and xF are the left and right insets shared by the first three sub-panels. The table
        // panel uses wider insets of 30 and 25.
        int xI=0; int xF=15;
        camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        camposPanel.setSize(new Dimension(250,250));
        camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(10, xI, 0, xF)));
        camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
        camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
        camposPanel.add(panelTabla, UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0, 30, 0, 25)));
        try
        {
			// The terminal panel goes in row 4 only when virtual terminals are enabled. Errors
			// from this configuration check are ignored, leaving row 4 empty.
			if(ConfiguracionVP.getInstance().isActivada())
			{			
				camposPanel.add(this.jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0, 2, 10, 0)));				
			}
		}
		catch (Exception e1)
		{
		}
    }
	
    /*
	 * Método para Inicializar los datos de la tabla.
	 */
	private void ejecutarConsulta() throws VPosException {
		try {
			// Both arrays are sized from the account-type map. Each entry fills row i: the key as
			// the description in column 0 and the value as the code in column 1, held as text in
			// the array and as an Integer in the table. Rows are appended in map order, so
			// actionOK's index matches the array when the model starts without rows.
			Object[][] datos = new Object[ConfiguracionO2D.getTipoCuentaVueltoPrivado().size()][2];
			tipoCuentaVueltoPrivadoValores = new String[ConfiguracionO2D.getTipoCuentaVueltoPrivado().size()][2];
		      int i = 0;
		        for (Map.Entry<String, Integer> entry : ConfiguracionO2D.getTipoCuentaVueltoPrivado().entrySet()) {
		        	tipoCuentaVueltoPrivadoValores[i][0] = entry.getKey()+"";
		        	tipoCuentaVueltoPrivadoValores[i][1] = entry.getValue()+"";
		        	datos[i][0] = entry.getKey()+"";
		        	datos[i][1] = entry.getValue();
		        	((DefaultTableModel) this.jtCuentas.getModel()).addRow(datos[i]);
		            i++;
		        }
		} catch (Exception e) {
			// Any failure returns before setVisible, so the table stays hidden, and rows appended
			// before the failure remain in the model.
			return;
		}        
        jtCuentas.setVisible(true);
	}
    
}
