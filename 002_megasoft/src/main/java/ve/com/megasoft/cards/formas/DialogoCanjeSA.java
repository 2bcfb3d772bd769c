/*
 * Shows a dialog for spending a loyalty-points balance. The dialog collects an ID number, card
 * data (either last digits or full number plus expiry) and a purchase amount, then queries the
 * remote points service and lists the balance as a single selectable row. It uses the same OK
 * button in two phases: actionProcess validates the fields and runs ejecutarConsulta, then
 * relabels the button "Comprar" with command "cmd.ok" so the next press goes through actionOK,
 * which requires a chosen row and fills the account data in datosCards. Failures from building or
 * processing are kept in excDialogo and read back through getExcDialogo. The two card-entry
 * layouts are chosen from the process type passed to the constructor.
 */
package ve.com.megasoft.cards.formas;

import java.awt.BorderLayout;
import java.awt.Color;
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

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Group;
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
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.opcion.CardsProcesosFront;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.cards.util.UtilCards;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.TablaBines;

/**
 * <p>Titulo: DialogoCanjeSA.java
 * <p>Descripcion:<BR>
 * 
 * Clase DialogoCanjeSA: dialogo para canje consumo de saldo de acumulacion
 * de programa de lealtad.
 */
public class DialogoCanjeSA extends AbstractDialogoBase {
    
	private static final long serialVersionUID = 3534818587472383799L;
	private static final Logger log = LogManager.getLogger(DialogoCanjeSA.class);
    /**
     * Magnetic-stripe data for the card; an empty track 2 makes ejecutarConsulta build track 2
     * from the typed card number and expiry through setDatosTrack2.
     */
    private Banda banda = null;
    /**
     * Logitud campo monto.
     */ 
    private int lenMto = 54;
    
    /**
     * Constructor DialogoCanjeSA.
     * 
     * @param parent JFrame, padre del dialogo
     * @param configuracion ConfiguracionVU, datos configuracion maquina
     * @param banda Banda, datos de la banda magnetica
     * @param datosCards DatosCards, datos de entrada de la aplicacion
     * @param resourceFile String, bundle con el formato de los campos del dialogo.
     * @param tipoProceso String, tipo de proceso que invoca el dialogo
     */
    public DialogoCanjeSA(JFrame parent, ConfiguracionVU configuracion, Banda banda, DatosCards datosCards, String resourceFile, String tipoProceso) {
        // The base class receives the raw process type; only this dialog's own copy gets the "t"
        // prefix below.
        super(parent, configuracion,tipoProceso,datosCards);
        log.info("constructor");
        try {
            this.banda = banda;
            this.resourceFile = resourceFile;
            // The prefix yields values such as "tFisica" from "Fisica", which is the only value
            // construirPanelCampos keeps; any other value is replaced there by "numeroTarjeta".
            this.tipoProceso = "t" + tipoProceso;
            // The bundle supplies the numbered keys (1 to 4 with .campo, .label, .minsize, .size)
            // that construirPanelCampos reads, so it must load before the panel is built.
            resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
        } catch (Exception e) {
            // A load failure is stored rather than thrown; construirPanelCampos will then fail on
            // the null bundle and overwrite this exception with its own.
            excDialogo = new VPosException(e.getMessage());
        } 
                
        camposPanel.setLayout(new GridBagLayout());
        camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
       
        try {
            // Fields are built first because construirPanelBotones and the layout below place
            // panels that these calls fill.
            construirPanelCampos();
            construirPanelBotones("Consultar","Cancelar");
        } catch (Exception e) {
            excDialogo = new VPosException(e.getMessage());
        }
        
        // The title defaults to empty and any lookup failure is ignored, so a bundle without
        // window.title still shows the dialog.
        String title="";
        try{
            title = resources.getString("window.title");
        }catch(Exception e){}
                    
        // The content pane stacks three rows: messages at row 0, fields at row 1 and buttons at
        // row 2, the last being written literally instead of from pos.
        jContentPane.setLayout(new GridBagLayout());
        int pos = 0;
              jContentPane.add(mensajesPanel, 
                       UtilFormas.setGridContraints("gridx=0,gridy=" + pos + 
                                          ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, 
                                          GridBagConstraints.WEST, new Insets(0,0,0,0)));
                ++pos;
              jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, 
                                          GridBagConstraints.NORTH, new Insets(0,0,0,0)));
                ++pos;
              jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0,0,0,0)));
        this.setTitle(title);
        this.getContentPane().add(jContentPane, BorderLayout.CENTER);
        // pack sizes the window from the preferred sizes set while building the fields, so it has
        // to follow all the add calls.
        this.pack();
        // Para renderizar
        FocusHack fh = new FocusHack(this);
        fh.start();
        // The dialog opens at the parent's top-left corner instead of centred.
        this.setLocation(parent.getLocation().x,parent.getLocation().y);
        this.setAlwaysOnTop(true);
        // The inactivity timer starts just before the dialog is shown; actionProcess cancels it as
        // soon as the user presses the first button.
        TimerInactividadCards.start(this);
        TimerInactividadCards.init();
        this.setVisible(true);
    }
    
        
    /**
     * <p>Titulo: actionProcess
     * <p>Descripcion: Metodo de negocio ejecutado cuando se presiona el boton
     * <i>Aceptar</i>. Valida los campos del dialogo y ejecuta la consulta de
     * cuentas al servicio remoto transporte de cards.
     * 
     * @return boolean, <B>true</B> termina el dialogo y procede a la ventana
     * para realizar el siguiente dialogo del proceso, <B>false</B> no procede
     * realizar otro dialogo e termina la aplicacion.
     */
    protected boolean actionProcess() {
    	// Stops the inactivity timer so a slow remote query cannot trigger the idle timeout while
    	// the request is running.
    	TimerInactividadCards.cancel();
    	// verifica campo CI
        if (this.cedulaIdentidad.getInputVerifier() != null) {
            // Each failed field is tinted cyan and gets focus, and returning false keeps the
            // dialog open for correction; checks run in screen order so the first bad field wins.
            if (!this.cedulaIdentidad.getInputVerifier().verify(this.cedulaIdentidad)) {
                this.cedulaIdentidad.setBackground(Color.CYAN);
                this.cedulaIdentidad.requestFocusInWindow();
                return false;
            }
            // The ID is copied to datosCards only when a verifier exists, since only then has the
            // text been checked.
            datosCards.setCedulaIdentidad(cedulaIdentidad.getText().trim());
        }
        // This branch is chosen by the resource file name, not by tipoProceso; the last-digits
        // field is checked but its value is not copied into datosCards here.
        if (this.resourceFile.indexOf("TFisica") > -1) { 
        	// verifica ultimos digitos
        	if (this.ultDigitosTarjeta.getInputVerifier() != null) {
        		if (!this.ultDigitosTarjeta.getInputVerifier().verify(this.ultDigitosTarjeta)) {
                    this.ultDigitosTarjeta.setBackground(Color.CYAN);
                    this.ultDigitosTarjeta.requestFocusInWindow();
                    return false;
        		}
            }
		} else {
        	// verifica campo numero tarjeta
        	if (this.numeroTarjeta.getInputVerifier() != null) {
        		// Number and expiry are stored trimmed because ejecutarConsulta passes them
        		// unchanged to the BIN lookup and the remote process.
        		if (!this.numeroTarjeta.getInputVerifier().verify(this.numeroTarjeta)) {
                    this.numeroTarjeta.setBackground(Color.CYAN);
                    this.numeroTarjeta.requestFocusInWindow();
                    return false;
        		}
        		datosCards.setNumeroTarjeta(numeroTarjeta.getText().trim());            
            }
        	// verifice fecha de vencimiento
        	if (this.fechaVcmto.getInputVerifier() != null) {
        		if (!this.fechaVcmto.getInputVerifier().verify(this.fechaVcmto)) {
                    this.fechaVcmto.setBackground(Color.CYAN);
                    this.fechaVcmto.requestFocusInWindow();
                    return false;
        		}
        		datosCards.setFechaVcmto(this.fechaVcmto.getText().trim());            
            }
        }
        // verifica monto a comprar
        if (this.montoCompra.getInputVerifier() != null) {
            // The amount is verified only when the editable field was built (preset amount of
            // zero); with a preset amount the read-only label is used and nothing is re-read here.
            if (!this.montoCompra.getInputVerifier().verify(this.montoCompra)) {
                this.montoCompra.setBackground(Color.CYAN);
                this.montoCompra.requestFocusInWindow();
                return false;
            }
            // Converts the typed text to a double through Conversion.formatMontoDouble before
            // storing it, so datosCards holds a number rather than the displayed text.
            this.datosCards.setMontoCompra(Conversion.formatMontoDouble(this.montoCompra.getText().trim()));
        }
        // From here the button drives the purchase step: the new action command routes the next
        // press to actionOK, and these labels change even if the query below fails.
        this.okButton.setText("Comprar");
        this.okButton.setActionCommand("cmd.ok");
        this.cancelButton.setText(" Salir ");
        
        try {
        	// Cards of type 'Z' get the "P-Ticket" authorizer name before the query, so the remote
        	// process sees it.
        	if (banda.getTipoTarjeta() == 'Z') {
        		datosCards.setAuthName("P-Ticket");
        	}
            ejecutarConsulta();
            // On "00" the balance row is on screen, so returning false keeps the dialog open and
            // moves focus to the table for row selection; any other code closes it.
            if (datosCards.getCodRespuesta().equals("00")) {
            	this.jtCuentas.requestFocus();
            	return false;
            }
            return true;
        } catch (VPosException e) {
        	// Raised by ejecutarConsulta when the service returns no balance; the exception
        	// carries the service response code and the dialog closes so the caller can read it.
        	this.excDialogo = e;
        	return true;
        }
    }
    
    /**
     * <p>Titulo: actionOK
     * <p>Descripcion:<BR> comprueba el monto de la transaccion.
     * 
     * @return boolean, <B>true</B> termina el dialogo y procede a la ventana
     * para realizar el siguiente dialogo del proceso, <B>false</B> no procede
     * realizar otro dialogo e termina la aplicacion.
     */
    protected boolean actionOK() {
    	// The amount is checked again because the field stays editable after the query and could
    	// have changed before "Comprar" is pressed.
    	if (this.montoCompra.getInputVerifier() != null) {
            if (!this.montoCompra.getInputVerifier().verify(this.montoCompra)) {
                this.montoCompra.setBackground(Color.CYAN);
                this.montoCompra.requestFocusInWindow();
                return false;
            }
            this.datosCards.setMontoCompra(Conversion.formatMontoDouble(this.montoCompra.getText().trim()));
        }
    	// A row counts as chosen only after Enter or a click recorded one; the row preselected by
    	// ejecutarConsulta does not, so while the value is still -1 the user gets the notice
    	// below.
    	if (tipoCuentaSelecciona != -1) {
    		tipoCuentaSelecciona = jtCuentas.getSelectedRow();
    	}
    	// Returning false leaves the dialog open with the message, so the user can still pick the
    	// row.
    	if (tipoCuentaSelecciona == -1) {
    		this.mensajesPanel.setNotificacion("Debe seleccionar la cuenta a debitar.");       
    		return false;
    	}
    	// tipo de cuenta para traer los puntos
    	datosCards.setTipoCuenta("7");
    	// The account is fixed to points regardless of which row was selected, since the table
    	// only ever holds the single "Puntos" row.
    	datosCards.setDescrCuenta("Puntos");
    	if (sistConfiguracion.isActivada()) {
    		// A terminal chosen earlier is kept; the combo is read only when no terminal id is set
    		// yet.
    		if (datosCards.getVtId().length() == 0) {
    			// The combo exists only when sistConfiguracion is active, which is the same
    			// condition that guards this block.
    			InfoCombo infoVTId = (InfoCombo)vtIdASeleccionar.getSelectedItem();
    			datosCards.setVtId(infoVTId.getValor());
            	if (excDialogo != null) {
            		return true;
            	}
            }
    	}
    	return true;
    }
        
    /**
     * <p>Titulo: construirPanelCampos
     * <p>Descripcion: Crea los campos y asigna el layout al panel
     * <i>camposPanel</i>.
     * @return void
     */
    private void construirPanelCampos() {    
    	
        // sep selects the numbered resource keys: 1 is the ID, 2 the last-digits field, 3 the full
        // card number and 4 the amount.
        int sep = 1;

        campo = resources.getString(sep + ".campo");        
        this.eCedulaIdentidad.setText(resources.getString(sep+".label"));
        this.eCedulaIdentidad.setPreferredSize(new Dimension(180,26));
        // Validation limits are stored as "minsize,size" under the field name, e.g. "6,10" when
        // the bundle gives minsize 6 and size 10.
        this.parmValidacion.put(campo,resources.getString(sep+".minsize")+ "," + resources.getString(sep+".size"));
        // sizeCampo is reassigned before every armarCampos call so each field is built with its
        // own length.
        this.sizeCampo = Integer.parseInt(resources.getString(sep + ".size"));
        armarCampos(campo);
        armarAcciones(campo);
        
        // Collapses every process type except "tFisica" to "numeroTarjeta", so the switch below
        // has exactly two reachable cases and the layout code later tests only for "tFisica".
        if (!tipoProceso.equals("tFisica")) {
        	tipoProceso = "numeroTarjeta";
	    }
        
        switch (tipoProceso) {
    	case "tFisica":
    		// Physical-card mode asks only for the trailing card digits, using key set 2 and the
    		// same card label.
    		sep = 2;        
	        campo = resources.getString(sep + ".campo");
	        this.ePANTarjeta.setText(resources.getString(sep+".label")); 
	        this.ePANTarjeta.setPreferredSize(new Dimension(180,26));       
	        this.parmValidacion.put(campo,resources.getString(sep+".minsize")+ "," + resources.getString(sep+".size"));
	        this.sizeCampo = Integer.parseInt(resources.getString(sep + ".size"));
	        armarCampos(campo);
	        armarAcciones(campo);
    	    break;
	    case "numeroTarjeta":
	        // Typed-card mode uses key set 3 for the full number and then adds an expiry field
	        // that is not read from the bundle.
	        sep = 3;
	        campo = resources.getString(sep + ".campo");
	        this.ePANTarjeta.setText(resources.getString(sep+".label"));
	        this.ePANTarjeta.setPreferredSize(new Dimension(180,26));
	        this.parmValidacion.put(campo,resources.getString(sep+".minsize")+ "," + resources.getString(sep+".size"));
	        this.sizeCampo = Integer.parseInt(resources.getString(sep + ".size"));
	        armarCampos(campo);
	        armarAcciones(campo);
	
            // fecha de vencimiento
	        campo = "fechaVencimiento";
	        this.eFechaVcmto.setText("Fecha de Vencimiento");
	        this.eFechaVcmto.setPreferredSize(new Dimension(180,26));
	        // The expiry is fixed to exactly four characters (minimum 4, maximum 4).
	        this.parmValidacion.put(campo, "4,4");
	        this.sizeCampo = 4;
	        armarCampos(campo);
	        armarAcciones(campo);    
	        break;    		
    	}

    	sep = 4;
        campo = resources.getString(sep + ".campo");
        this.eMontoCompra.setText(resources.getString(sep+".label"));
        this.eMontoCompra.setPreferredSize(new Dimension(180,26));
        // A zero amount means none was preset, so an editable formatted field with a currency
        // verifier is built; otherwise the amount is shown read-only in montoCompraT.
        if(datosCards.getMontoCompra() == 0) {
            this.montoCompra = new AppJFormattedTextField(); //Para formatos especiales
               this.montoCompra.setName(campo);
               this.montoCompra.setFont(fo);
               this.montoCompra.setPreferredSize(new Dimension(130,26));
               this.montoCompra.setHorizontalAlignment(SwingConstants.LEFT);
               this.montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
            armarMascaraMonto(); 
            armarAcciones(campo);  
        }else {
	        this.montoCompraT.setName("montoCompra");
	        this.montoCompraT.setBackground(Color.WHITE);
	        this.montoCompraT.setHorizontalAlignment(SwingConstants.LEFT);
	        this.montoCompraT.setBorder(bo);
	        this.montoCompraT.setFont(fo);
	        this.montoCompraT.setPreferredSize(new Dimension(130,26));
	        this.montoCompraT.setOpaque(true);
	        // getMontoCompra(true) returns the preset amount as display text, so the label shows
	        // the value the caller already fixed.
	        this.montoCompraT.setText(datosCards.getMontoCompra(true));
        }
        
        // The table starts from the base class data and column names and stays hidden until a
        // query succeeds.
        tableModel = new DefaultTableModel(dataCtas, columnNames);
        this.jtCuentas = new JTable(tableModel);
        this.jtCuentas.setBackground(Color.white);
        this.jtCuentas.setFont(new Font("Dialog",Font.PLAIN,12));
        this.jtCuentas.setRowHeight(27);
        JTableHeader tblHdr = this.jtCuentas.getTableHeader();
        tblHdr.setFont(new Font("Dialog",Font.BOLD,12));
        TableColumnModel columnModel = this.jtCuentas.getColumnModel();
        // Column 0 holds the account description and column 1 the balance, as filled by
        // ejecutarConsulta.
        columnModel.getColumn(0).setPreferredWidth(80);
        columnModel.getColumn(1).setPreferredWidth(135);
        jtCuentas.setPreferredScrollableViewportSize(new Dimension(300, 80));
        this.scrollCuentas = new JScrollPane(jtCuentas);
        this.scrollCuentas.setBounds(jtCuentas.getBounds());
        this.scrollCuentas.getViewport().setBackground(Color.WHITE);
        // Horizontal scrolling is removed and the vertical bar always shown, so the viewport width
        // stays fixed at 300.
        this.scrollCuentas.setHorizontalScrollBar(null);
        this.scrollCuentas.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        
        jtCuentas.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                int p = e.getKeyCode();
                // Enter is consumed so the table does not move to the next row; it records the
                // highlighted row as the chosen account and sends focus to the OK button.
                if (p == KeyEvent.VK_ENTER) {
                    e.consume();
                    tipoCuentaSelecciona = jtCuentas.getSelectedRow(); 
                    okButton.requestFocus();
                } else if (p == KeyEvent.VK_TAB) {
                    // avanza a la siguiente fila, volviendo a la primera al final
                    int pos = jtCuentas.getSelectedRow();                 
                    // Tab wraps around: with 3 rows and row 2 selected, 2 + 1 equals 3, pos
                    // becomes -1 and the pre-increment selects row 0; with no selection, -1 + 1
                    // gives row 0.
                    if (jtCuentas.getSelectedRow() + 1 == jtCuentas.getRowCount()) {
                    	pos = -1;   
                    }
                    jtCuentas.changeSelection(++pos, 0, false, false);                    
                }
            }
            public void keyTyped(KeyEvent keyEvent) { }
            public void keyReleased(KeyEvent keyEvent) {} 
            
        });
        // A click records the clicked row the same way as Enter, which is what actionOK later
        // accepts as a selection.
        jtCuentas.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                tipoCuentaSelecciona = jtCuentas.getSelectedRow();           
                okButton.requestFocus();
            }
        });     
        jtCuentas.setVisible(false);
        try {
            // The terminal label and combo are created only when sistConfiguracion is active; the
            // layout below adds them under the same condition.
            if (sistConfiguracion.isActivada()) {
            	super.armarTVerminalASeleccionar();
            } 
        } catch (Exception e) {
            // On failure the method stops here, so neither sub-panel is added to camposPanel and
            // the stored exception reports the problem.
            excDialogo = new VPosException(e.getMessage());
            return;
        }

		JPanel panelTabla = new JPanel();
		panelTabla.add(scrollCuentas);
			        
        // Labels and fields sit in a GroupLayout: horizontally each row is label, 5-pixel gap,
        // field; vertically labels form one column and fields another.
        JPanel panelVT = new JPanel();
        GroupLayout layout = new GroupLayout(panelVT);
        panelVT.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Linking label heights keeps each label level with the field beside it; the terminal
        // label joins only when it exists.
        if (!sistConfiguracion.isActivada()) {
        	layout.linkSize(SwingConstants.VERTICAL, this.eCedulaIdentidad, this.ePANTarjeta, this.eMontoCompra); 
        } else {
        	layout.linkSize(SwingConstants.VERTICAL, this.eCedulaIdentidad, this.ePANTarjeta, this.eMontoCompra, this.eVTerminal);        
        }
        Group parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        Group sequentialGroupFila1 = layout.createSequentialGroup();
        // Each label has a preferred width of 180, so the fields in the stacked rows line up as a
        // column.
        sequentialGroupFila1.addComponent(this.eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFila1.addGap(5);
        sequentialGroupFila1.addComponent(this.cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        Group sequentialGroupFila2 = layout.createSequentialGroup();
        Group sequentialGroupFila3 = layout.createSequentialGroup();
        sequentialGroupFila2.addComponent(this.ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFila2.addGap(5);
        // Physical-card mode puts only the last-digits field in row 2, leaving row 3 empty; the
        // typed mode fills row 3 with the expiry label and field.
        if(tipoProceso.equals("tFisica")) {
        	sequentialGroupFila2.addComponent(this.ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        } else {
        	sequentialGroupFila2.addComponent(this.numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	sequentialGroupFila2.addGap(5);
        
        	sequentialGroupFila3.addComponent(this.eFechaVcmto, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	sequentialGroupFila3.addGap(5);
        	sequentialGroupFila3.addComponent(this.fechaVcmto, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        Group sequentialGroupFila4 = layout.createSequentialGroup();
        sequentialGroupFila4.addComponent(this.eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFila4.addGap(5);
        // The same zero-amount test as above decides which amount component is laid out, so the
        // component placed here is always the one that was built.
        if(this.datosCards.getMontoCompra() == 0) {
        	sequentialGroupFila4.addComponent(this.montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        } else {
        	sequentialGroupFila4.addComponent(this.montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        Group sequentialGroupFila5 = layout.createSequentialGroup();
        if (sistConfiguracion.isActivada()) {
        	sequentialGroupFila5.addComponent(this.eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	sequentialGroupFila5.addGap(5);
        	sequentialGroupFila5.addComponent(this.vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        // Rows share one leading-aligned group, so every row starts at the same left edge;
        // GroupLayout needs each component in both the horizontal and the vertical group, which
        // this and the column groups below provide.
        Group parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
        parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);
        parallelGroupAuxiliar1.addGroup(sequentialGroupFila3);
        parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);     
        if (sistConfiguracion.isActivada()) {
        	parallelGroupAuxiliar1.addGroup(sequentialGroupFila5);
        }
        Group sequentialGroupHorizontal = layout.createSequentialGroup();
        sequentialGroupHorizontal.addGap(5);
        sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
        sequentialGroupHorizontal.addGap(5);
        parallelGroupA.addGroup(sequentialGroupHorizontal);
        layout.setHorizontalGroup(parallelGroupA);
        
        // The vertical layout builds two columns, labels and fields, each with 5-pixel gaps, side
        // by side in one parallel group.
        Group parallelGroupB = layout.createParallelGroup(GroupLayout.Alignment.LEADING);       
        Group sequentialGroupColumna1 = layout.createSequentialGroup();
        sequentialGroupColumna1.addComponent(this.eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupColumna1.addGap(5);
        sequentialGroupColumna1.addComponent(this.ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupColumna1.addGap(5);
        if (!tipoProceso.equals("tFisica")) {
	        sequentialGroupColumna1.addComponent(this.eFechaVcmto, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	        sequentialGroupColumna1.addGap(5);
        }
        sequentialGroupColumna1.addComponent(this.eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        if (sistConfiguracion.isActivada()) {
        	sequentialGroupColumna1.addGap(5);
        	sequentialGroupColumna1.addComponent(this.eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        Group sequentialGroupColumna2 = layout.createSequentialGroup();
        sequentialGroupColumna2.addComponent(this.cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupColumna2.addGap(5);
        // The field column mirrors the label column so that, with equal 26-pixel heights, each
        // field lines up vertically with its label.
        if(tipoProceso.equals("tFisica")) {
        	sequentialGroupColumna2.addComponent(this.ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        } else {
        	sequentialGroupColumna2.addGap(5);
        	sequentialGroupColumna2.addComponent(this.numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE); 
	        sequentialGroupColumna2.addComponent(this.fechaVcmto, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        sequentialGroupColumna2.addGap(5);
        if (this.datosCards.getMontoCompra() == 0) {
        	sequentialGroupColumna2.addComponent(this.montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        } else {
        	sequentialGroupColumna2.addComponent(this.montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);        
        }
        if (sistConfiguracion.isActivada()) {
        	sequentialGroupColumna2.addGap(5);
        	sequentialGroupColumna2.addComponent(this.vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        Group parallelGroupAuxiliar2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
        parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);
        Group sequentialGroupVertical = layout.createSequentialGroup();
        sequentialGroupVertical.addGap(5);
        sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
        sequentialGroupVertical.addGap(5);
        parallelGroupB.addGroup(sequentialGroupVertical);
        layout.setVerticalGroup(parallelGroupB);
        
        // Applies again the border the constructor already set; the fixed size is a starting value
        // for the GridBagLayout.
        this.camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        this.camposPanel.setSize(new Dimension(250,250));
        // The form goes at grid row 0 and the balance table below it at row 1, indented 30 pixels
        // on the left.
        this.camposPanel.add(panelVT,UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,0,0,25)));
        this.camposPanel.add(panelTabla,UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0,30,0,25)));
    }
    
     /**
     * <p>Titulo: ejecutarConsulta
     * <p>Descripcion: Ejecuta la consulta de saldo de puntos al servicio remoto 
     * transporte de programa de lealtad.
     * 
     * @throws VPosException
     * @return void
     */
    private void ejecutarConsulta() throws VPosException{
		// para CHIP solo se sabe una parte del PAN se busca en tabla de bines si es para POS
		if (this.banda.getTrack2().length() == 0) {
			// esta entrada se realiza con transporte de chip o tarjeta de banda magnetica a la mano
			// puede ser por texto cuando se consultan debitos o abonos y no hay tarjeta en banda
			if (datosCards.getCedulaIdentidad().equals(datosCards.getNumeroTarjeta())) {
				// se forma el PAN completo con la última porción para transporte de CHIP
				String pan = UtilCards.generarNumeroTarjeta(datosCards.getCedulaIdentidad()); 
				// se verifica en bines y se determinal el tipo de proceso								
				String opcionSeleccionado = TablaBines.getBinesBanco(pan);
				// The generated PAN must map to "CARDS-PROCESOS" in the BIN table, and that option
				// must be active. Otherwise "AJ" is shown and recorded and no query is made.
				if (!("CARDS-PROCESOS".equals(opcionSeleccionado) && ConfiguracionCards.idOpcionActiva(opcionSeleccionado))) {
					this.mensajesPanel.setNotificacion("AJ");       
					// The code is also stored in datosCards, so actionProcess sees a value other
					// than "00" and closes the dialog.
					datosCards.setCodRespuesta("AJ");
					datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
					return;
				}
				// Only a PAN that passes the BIN check replaces the stored card number.
				datosCards.setNumeroTarjeta(pan);

			}
			// Writes the number and expiry into the stripe data so later processing has a track 2
			// even when no card was swiped.
			this.banda.setDatosTrack2(this.datosCards.getNumeroTarjeta(),this.datosCards.getFechaVcmto());
		}
		// Prepares the shared points data for this card; the ID is read from the text field rather
		// than from datosCards.
		DatosProcesosCards.inicializar(datosCards.getNumeroTarjeta(), cedulaIdentidad.getText().trim(), 7, datosCards.getFechaVcmto());
	    CardsProcesosFront procesoTransaccion = null;
	    try {
	    	// The amount comes from the editable field when its verifier exists, else from the
	    	// read-only label, matching the choice made in construirPanelCampos.
	    	procesoTransaccion = new CardsProcesosFront(parent, configuracion, datosCards.getVtId(), datosCards.getCedulaIdentidad(),
	    			montoCompra.getInputVerifier() != null ? montoCompra.getText().trim() : montoCompraT.getText().trim(), datosCards.getNumeroTarjeta(), datosCards.getFechaVcmto(), "consultaPuntosCardsSA");
	        procesoTransaccion.procesar();
	        // An empty points balance after processing counts as a rejection, and the service
	        // response code becomes the exception message for actionProcess.
	        if (DatosProcesosCards.getSaldoDisponiblePtos().equals("")) {
	            throw new VPosException(procesoTransaccion.getCodigoRespuesta());
	        }
	        this.datosCards.setCodRespuesta("00");
	        this.datosCards.setMensajeRespuesta(TablaMensajes.getTextError(this.datosCards.getCodRespuesta()));
	    } catch (VposUniversalException e) {
	        // A failure inside the remote process is logged and recorded as "VS"; returning here
	        // skips filling the table, so actionProcess closes the dialog.
	        log.error("",e);
	        this.datosCards.setCodRespuesta("VS");
	        this.datosCards.setMensajeRespuesta(TablaMensajes.getTextError(this.datosCards.getCodRespuesta()));
	        return;
	    } finally {
	        if (procesoTransaccion != null) {
	            procesoTransaccion = null;
	        }
	    }
	    // preparar para agregar el resultado de la consulta a la tabla
	    jtCuentas.setVisible(true);
	    // The table receives exactly one row, index 0, with the points balance.
	    int i = 0;
	    String monto = "";
	    String saldoFormateado = "";
	    Object[][] datos = new Object[1][2];
	    // The shared amount format from ConfiguracionVP is cloned so this dialog formats with its
	    // own instance.
	    DecimalFormat df = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
	    try {
	    	// A balance that cannot be parsed or formatted is swallowed, leaving monto empty so
	    	// the row shows a blank balance instead of failing the query.
	    	Double amount = Conversion.formatMontoDouble(DatosProcesosCards.getSaldoDisponiblePtos());
	        saldoFormateado = df.format(amount);
	        // stringFormat gets the formatted balance and lenMto minus its length, e.g. 54 - 8 =
	        // 46 for an 8-character balance.
	        monto = MyString.stringFormat(saldoFormateado, lenMto-saldoFormateado.length());
	    } catch (Exception e){
	    }
	    datos[i][0] = "Puntos"; // descripcion fija de la cuenta
	    datos[i][1] = monto;
	    ((DefaultTableModel)jtCuentas.getModel()).addRow(datos[i]);        
	    // Highlights row 0 for display only; tipoCuentaSelecciona is not set here, so actionOK
	    // still needs Enter or a click.
	    this.jtCuentas.getSelectionModel().setSelectionInterval(0,0);
	    
	    this.jtCuentas.setVisible(true);		        
	    // The ID and any filled card fields are disabled so the values the balance was queried
	    // with cannot change before the purchase.
	    this.cedulaIdentidad.setEnabled(false);

	    if(this.ultDigitosTarjeta != null && this.ultDigitosTarjeta.getText().length() > 0) {
	    	this.ultDigitosTarjeta.setEnabled(false);
	    }
	    if(this.numeroTarjeta != null && this.numeroTarjeta.getText().length() > 0) { 
	    	this.numeroTarjeta.setEnabled(false);
	    }
	    if(this.fechaVcmto != null && this.fechaVcmto.getText().length() > 0) {
	    	this.fechaVcmto.setEnabled(false);
	    }   
    }
    
    /**
     * <p>Titulo: getExcDialogo
     * <p>Descripcion: retorna la excepcion
     * 
     * @return VPosException
     */
    public VPosException getExcDialogo() {
        // Gives the caller the exception stored by the constructor, construirPanelCampos or
        // actionProcess, so a failed build or query can be told apart from a normal close.
        return excDialogo;
    }
    
}
