/*
 * Drives a modal dialog where the operator picks an active service, fills in the fields that
 * service needs, can query its balances, and adds the resulting transaction to a shared cart.
 * Choosing a service in the combo runs setAyudaServicio, which sets the current servicio and its
 * help text. It then runs limpiarFormulario and preparePanel, which rebuild the form rows from the
 * service's properties and transaction class. For services that need a query, the accept button
 * runs accionPrincipal in two passes: the first stores the query result in transaccion and fills
 * the balance combo, the second stores the transaction through ControladorOlb. The is*Active
 * flags, servicio, selectedService, transaccion and requiereConsulta are shared by these methods
 * and must match the rows currently added to panel.
 */
package ve.com.megasoft.olbpos.forms.secundarias;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.beans.Servicio;
import ve.com.megasoft.olbpos.forms.PantallaSecundaria;
import ve.com.megasoft.olbpos.forms.modificados.JCampoMonto;
import ve.com.megasoft.olbpos.forms.modificados.JCampoNumerico;
import ve.com.megasoft.olbpos.forms.modificados.JCampoTexto;
import ve.com.megasoft.olbpos.forms.modificados.JComboPersonalizado;
import ve.com.megasoft.olbpos.forms.util.UtilPanelTransacciones;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.modelos.ModeloOlbServicio;
import ve.com.megasoft.olbpos.modelos.ModeloServicios;
import ve.com.megasoft.olbpos.transacciones.TransaccionGenerica;
import ve.com.megasoft.olbpos.transacciones.TransaccionPostpago;
import ve.com.megasoft.olbpos.transacciones.TransaccionPrevioPago;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;
import ve.com.megasoft.olbpos.util.ClassUtil;

public class PantallaRecarga extends PantallaSecundaria implements
ActionListener, KeyListener{
	private static final Logger log = LogManager.getLogger(PantallaRecarga.class);
	
	/**
	 * Two fixed decimals with grouped thousands, so with comma grouping and period decimals 1234.5
	 * formats as 1,234.50. The same pattern shows balances and parses the amount back out of a
	 * chosen balance item.
	 */
	private static final String dfPattern = "###,###,##0.00";
	private static final String txtBtnAgregar = "Agregar",
			txtBtnConsultar="Consultar",
			NroServicioDefaultTxt = "Nro. Servicio",
			lblNroServicioDefaultTxt = NroServicioDefaultTxt + ":",
			lblNroServicioConfirmacionDefaultTxt = "Nro. Servicio Confirmaci" + "ó" + "n:",
			ConfirmacionDefaultEndTxt = " Confirmaci" + "ón:",
			lblMontoDefaultTxt = "Monto:",
			lblSaldoDefaultTxt = "Saldos:",
			textoSimboloDeMoneda = "Bs. ",
			textoSaldoVencidoDefaultTxt = "Saldo Vencido: " + textoSimboloDeMoneda,
			textoSaldoActualDefaulttxt = "Saldo Actual: " + textoSimboloDeMoneda,
			textoSaldoTotalDefaultTxt = "Saldo Total: " + textoSimboloDeMoneda,
			textoMsgSinSaldoPagarBase = "El cliente no tiene saldo pendiente por pagar, saldo a favor:  " + textoSimboloDeMoneda + "@saldo@",
			textoNombreClienteBase = "Nombre del Abonado: [@Nombre@]",
			
			textoNroServicioPlaceholderDefaultTxt = "Ingrese el n" + "ú" + "mero del servicio", 
			textiNroServicioPlaceholderBasetxt = "Ingrese ",
			
			textoNroServicioConfirmacionPlaceholderDefaultTxt = "Servicio de confirmaci" + "ó" + "n",
			textoNroServicioConfirmacionBaseTxt = "Ingrese confirmaci" + "ó" + "n de ";
	
	
	/**
	 * Key in the query response parameters whose value accionPrincipal formats into the amount
	 * field for generic transactions.
	 */
	private static final String item_amountPrepaid = "item_amountPrepaid";  
	
	JLabel lblNroServicio = null;
	JLabel lblNroServicioConfirmacion = null;
	JLabel lblMonto = null;
	JLabel lblSaldos = null;
	JLabel lblServiciosDisponibles = null;
	JLabel lblCedula = null;
	JLabel lblAyudaServicio = null;
	JLabel lblTipoPersona = null;
	JCampoTexto txtNroServicio = null;
	JCampoTexto txtNroServicioConfirmacion = null;
	JCampoMonto txtMonto = null;
	JCampoNumerico txtCedula = null;
	JButton botonAceptar = null;
	JButton botonCancelar = null;
	JComboPersonalizado cboServicios=null;
	JComboPersonalizado cboComboTipos=null;
	JComboPersonalizado cboSaldos = null;
	JComboPersonalizado cboTipoPersona = null;
	/**
	 * Active services in the same order as the items of cboServicios, so a combo index selects the
	 * matching Servicio. The list stays empty if loading fails.
	 */
	ArrayList listaServicios=null;
	UtilPanelTransacciones utilPanelTransacciones = null;
	/**
	 * requiereCedula sends the cedula as a separate cedula/RIF value, while requiereCedulaServicio
	 * uses the type letter plus cedula as the service number itself. checkRequiereCedula sets one
	 * of them when it adds the cedula row, and cleanPanel clears both.
	 */
	private boolean requiereCedula=false;
	private boolean requiereCedulaServicio=false;
	/**
	 * True while the accept button reads Consultar. The next accept press then runs a query
	 * instead of storing the transaction, and the positive-amount check is skipped.
	 */
	private boolean requiereConsulta;
	private Servicio servicio;
	/**
	 * Result of the last successful query, kept so the following accept press reuses it and copies
	 * its balances instead of querying again. It is set to null whenever the form is reset.
	 */
	private TransaccionServicio transaccion;
	/**
	 * Transaction object of the last prepared service. preparePanel compares its code to decide
	 * between only resetting values and rebuilding all rows.
	 */
	private TransaccionServicio selectedService;
	
	/**
	 * Each flag records whether its rows are currently added to panel, so cleanPanel removes only
	 * what is there. The initial values match the rows that panelDeServicios adds: service number
	 * and amount.
	 */
	private boolean isNroServicioActive = true, isCedulaActive = false,
			isMontoActive = true, isSaldoActive = false,
			isTipoPersonaActive = false;
	
	private JPanel panelComponentes, panelServicios, panel,panelCedula;
	
	/**
	 * Texts resolved by checkTextos for the selected service. The balance prefixes also serve as
	 * the keys that tell which balance item the operator picked.
	 */
	private String textoServicio="", textoSaldoVencido = "", textoSaldoActual = "", textoSaldoTotal = "", 
			textoSinSaldoPendiente = "", textoNombreCliente = "";
	
	/**
	 * Per-service switches, true unless the matching NO_MOSTRAR_* property is 1, that decide which
	 * balances are offered after a query.
	 */
	private boolean MostrarSaldoVencido = false,MostrarSaldoActual = false,MostrarSaldoTotal = false;
	  
	private String tipoDocumentoOriginal; 
	
	private DecimalFormat df;
	
	private static final long serialVersionUID = 1L;

	public PantallaRecarga(JDialog ventanaPadre, String titulo, boolean modal) {
		super(ventanaPadre,titulo,modal);
	}

	/**
	 * Muestra la pantalla principal
	 */
	public void mostrar() throws Exception {
		// Parameter updates are checked and any pending reversal is processed before any component
		// is created.
		ControladorOlb.checkUpdateParams();
		
		ModeloOlbServicio modelo=new ModeloOlbServicio();
		modelo.procesarReversoPendiente();
		
		this.setTitle("Servicios Disponibles");
		inicializarComponentes();
		// Ajustar tamaño del panel principal antes de pack
		panelPrincipal.setPreferredSize(new Dimension(500, 450));
		// The 500x450 preferred size set just above replaces the 430x400 one set in
		// inicializarComponentes, and pack sizes the dialog from it.
		this.pack();
		setResizable(true);
		this.setVisible(true);
		this.setModal(true);
		
	}
	
	public void ocultar(){
		
	}
	

	/**
	 * Closing goes through the Cancel button, so it asks for confirmation and empties the cart
	 * exactly like a Cancel click.
	 */
	protected void cerrar() {
	   botonCancelar.doClick();
		
	}
	
	
	/**
	 * Builds the dialog in a fixed order. The services panel comes first because it loads
	 * listaServicios and creates the fields. panelAyuda then selects service 0, so the following
	 * preparePanel lays out the rows for that service. The number format is created last because
	 * only event handlers use it.
	 */
	private void inicializarComponentes()
	{
		tipoDocumentoOriginal = ControladorOlb.getValorParametro("TIPOS_PERSONAS");
		panelComponentes = new JPanel();
		panelComponentes.setLayout(new BoxLayout(panelComponentes,BoxLayout.Y_AXIS));
		panelComponentes.add(panelDeServicios());
		panelComponentes.add(panelAyuda());
		panelComponentes.add(inicializarPanelDeTransacciones());
		panelComponentes.add(panelDeBotones());
		
		preparePanel();
		panelPrincipal.setPreferredSize(new Dimension(430, 400));
		panelPrincipal.add(panelComponentes);
		establecerTiempoEspera();
		cboServicios.requestFocus();
		
		df = (DecimalFormat) NumberFormat.getCurrencyInstance();
		df.applyPattern(dfPattern);
	}
	
	/**
	 * Builds the cedula row: a type combo filled from the comma-separated TIPOS_PERSONAS parameter
	 * (V,E,J gives three items) in one grid column, and the numeric field spanning five columns
	 * with five times the horizontal weight. Each call creates new panelCedula, cboComboTipos and
	 * txtCedula components, replacing the previous ones.
	 */
	private JPanel panelDeCedula()
	{
		lblCedula= new JLabel("N\u00c3\u00bamero Cedula / Rif:");
		
		 panelCedula = new JPanel();
		 panelCedula.setLayout(new GridBagLayout());
		 GridBagConstraints c = new GridBagConstraints();
		 
		 String tipos[]= ControladorOlb.getValorParametro("TIPOS_PERSONAS").split(",");
		 cboComboTipos= new JComboPersonalizado(tipos);
		 
		 c.gridx=0;
		 c.gridy=0;
		 c.gridwidth=1;
		 c.gridheight=1;
		 c.weightx=1;
		 c.weighty=1;
		 c.fill = GridBagConstraints.BOTH;
		 panelCedula.add(cboComboTipos,c);
		 
		 txtCedula = new JCampoNumerico();
	     txtCedula.setName("cedula");
	     txtCedula.setToolTipText("Cedula o RIF del cliente");
	     // Enter in this field reaches accionPrincipal through keyReleased, but only while the
	     // amount field is disabled.
	     txtCedula.addKeyListener(this);
	     
	     c.gridx=1;
		 c.gridy=0;
		 c.gridwidth=5;
		 c.gridheight=1;
		 c.weightx=5;
		 c.weighty=1;
		 c.fill = GridBagConstraints.BOTH;
		 panelCedula.add(txtCedula,c);
		 txtCedula.setText("");
				 
	     
	     
		return panelCedula;
	}
	
	/**
	 * Panel de botones
	 */
	private JPanel panelDeBotones()
	{
		
		
		// In actionPerformed, Remover and Finalizar are recognised by action command, while
		// Aceptar and Cancelar are recognised by source.
		JPanel panelBotones = new JPanel();
		panelBotones.setLayout(new FlowLayout());
		
		botonAceptar = new JButton(txtBtnAgregar);
		
		//Caso Especial.. Agregar KeyListener en botonAceptar para que acepte ENTER
		botonAceptar.addActionListener(this);

		
		
		
		
		botonAceptar.addKeyListener(this);
		
				
		botonCancelar = new JButton("Cancelar");
		botonCancelar.addActionListener(this);
		
		
		JButton botonRemover = new JButton("Remover");
		botonRemover.setActionCommand("remover");
		botonRemover.addActionListener(this);
		
		
		JButton botonFinalizar = new JButton("Finalizar");
		botonFinalizar.setActionCommand("finalizar");
		botonFinalizar.addActionListener(this);
		
		panelBotones.add(botonAceptar);
		panelBotones.add(botonRemover);
		panelBotones.add(botonFinalizar);
		panelBotones.add(botonCancelar);
		return panelBotones;
	}
	
	
	/**
	 * Creates every label and field used by the service rows, loads the active services into the
	 * combo, and adds the default rows: service number, its confirmation, and amount. The
	 * GridLayout has two columns, so components are added in label-then-field pairs to keep rows
	 * aligned.
	 */
	private JPanel panelDeServicios() {
		
		panelServicios = new JPanel();
		panelServicios.setLayout(new BorderLayout());
					
		panel = new JPanel();
		panel.setLayout(new GridLayout(0,2));
		panel.setPreferredSize(new Dimension(120, 150));
		panel.setBorder(BorderFactory.createTitledBorder("Servicios"));
		
		lblServiciosDisponibles = new JLabel("Tipo de Servicio:");
		lblNroServicio = new JLabel(lblNroServicioDefaultTxt);
		lblNroServicioConfirmacion = new JLabel(
				lblNroServicioConfirmacionDefaultTxt);
		lblMonto = new JLabel(lblMontoDefaultTxt);
		lblSaldos = new JLabel(lblSaldoDefaultTxt);
		lblTipoPersona = new JLabel("Tipo de Persona");
		
		txtNroServicio = new JCampoTexto();
		txtNroServicio.setName("Servicio");
		txtNroServicio.setToolTipText(textoNroServicioPlaceholderDefaultTxt);
		txtNroServicio.addKeyListener(this);

		txtNroServicioConfirmacion = new JCampoTexto();
		txtNroServicioConfirmacion.setName("Servicio Confirmaci" + "ó" + "n");
		txtNroServicioConfirmacion.setToolTipText(textoNroServicioConfirmacionPlaceholderDefaultTxt);
		txtNroServicio.addKeyListener(this);

		txtMonto = new JCampoMonto();
		txtMonto.setName("Monto");
		txtMonto.setToolTipText("Monto del servicio");
		txtMonto.addKeyListener(this);

		cboSaldos = new JComboPersonalizado();
		
		cboSaldos.addActionListener(this);
		
		// Index 1 is Juridica, the default that rebootPanel and cleanPanel restore. It is selected
		// before the listener is attached, so it does not rebuild cboComboTipos.
		cboTipoPersona = new JComboPersonalizado("Natural,Juridica".split(","));
		cboTipoPersona.setSelectedIndex(1);
		cboTipoPersona.addActionListener(this);
		
		
		//Llenando el combo con los servicios activos
		cboServicios = new JComboPersonalizado();
		// If loading fails, the combo stays empty and listaServicios becomes an empty list.
		// setAyudaServicio's bounds check then returns early, and preparePanel finds no servicio
		// and does nothing.
		try {
			//Modelo para consultar los servicios
			ModeloServicios modelo = new ModeloServicios();
			
			listaServicios = (ArrayList) modelo.obtenerServiciosActivos();
			
			Iterator it = listaServicios.iterator();

			// Agregando el nombre de cada servicio al combo
			while (it.hasNext()) {
				Servicio servicio = (Servicio) it.next();
				cboServicios.addItem(servicio.getNombre());
			}

		} catch (Exception e) {
			if (listaServicios == null) listaServicios = new ArrayList();
			log.error("Error consultando los servicios disponibles",e);
			escribirNotificacion("Error consultando los servicios disponibles");
		}
	
		// Attached after the items are added, so filling the combo does not reach actionPerformed.
		cboServicios.addActionListener(this);
		
		panel.add(lblServiciosDisponibles);
		
		panel.add(cboServicios);
		
		panel.add(lblNroServicio);
		panel.add(txtNroServicio);
		panel.add(lblNroServicioConfirmacion);
		panel.add(txtNroServicioConfirmacion);
		panel.add(lblMonto);
		panel.add(txtMonto);
				 
		panelServicios.add(panel);
		return panelServicios;
	}
	
	

	/**
	 * Creates the help label and shows the help of the first service, which also sets servicio.
	 * This must run after panelDeServicios has loaded listaServicios.
	 */
	private JPanel panelAyuda(){
		lblAyudaServicio = new JLabel("");
		JPanel panelAyuda = new JPanel();
		panelAyuda.setLayout(new FlowLayout());
		panelAyuda.add(lblAyudaServicio);
		setAyudaServicio(0);		
		return panelAyuda;
	}
	
	/**
	 * Resets the entered values when the same service is prepared again, keeping the rows already
	 * in the panel. For the three known transaction classes, the accept button text and
	 * requiereConsulta are set again, so a required query has to be repeated after a reset.
	 */
	private void rebootPanel()
	{
	    this.txtMonto.inicializar();
	    
	    if (cboSaldos != null) {
		cboSaldos.setModel(new DefaultComboBoxModel());
		cboSaldos.setEnabled(false);
	    }
	    
	    if(cboComboTipos != null){
			cboComboTipos.setSelectedIndex(0);
			this.txtCedula.setText("");
			this.cboTipoPersona.setSelectedIndex(1);
	    }
	    
	    
	    this.txtNroServicio.setText("");
	    this.txtNroServicioConfirmacion.setText("");
	    this.textoServicio = "";
	    
	    // For generic transactions the query step depends on the CONSULTAR_DEUDA property: a value
	    // of 1 disables the amount and asks for a query first.
	    if (selectedService instanceof TransaccionGenerica) {

		String check = (String) servicio.getListaPropiedadesAsMap().get(
			"CONSULTAR_DEUDA");
		
		if (check != null && check.equals("1")) {
		    this.txtMonto.setEnabled(false);
		    this.botonAceptar.setText(txtBtnConsultar);
		    this.requiereConsulta = true;
		} else {
		    txtMonto.setEnabled(true);
		    this.botonAceptar.setText(txtBtnAgregar);
		    this.requiereConsulta = false;
		}

	    } else if (selectedService instanceof TransaccionPostpago) {

		this.botonAceptar.setText(txtBtnConsultar);
		this.requiereConsulta = true;

	    } else if (selectedService instanceof TransaccionPrevioPago) {
		
		this.cboSaldos.setEnabled(false);
		this.txtMonto.setEnabled(false);
		this.txtMonto.inicializar();
	
		this.botonAceptar.setText(txtBtnConsultar);
		this.requiereConsulta = true;

	    } 
	}
	
	/**
	 * Removes every row currently in the panel, guided by the is*Active flags, and clears the
	 * service number fields, the custom label text and the notification. It runs before
	 * checkRequiereCedula and checkConsulta add back only the rows the new service needs, so rows
	 * of the previous service do not remain.
	 */
	private void cleanPanel()
	{
	    if (isMontoActive) {
		panel.remove(lblMonto);
		panel.remove(txtMonto);
		isMontoActive = false;
	    }

	    if (isSaldoActive) {
		panel.remove(lblSaldos);
		panel.remove(cboSaldos);
		cboSaldos.setModel(new DefaultComboBoxModel());
		isSaldoActive = false;
	    }

	    if (isCedulaActive) {
		panel.remove(lblCedula);
		panel.remove(panelCedula);
		requiereCedula = false;
		requiereCedulaServicio = false;
		isCedulaActive = false;
	    }

	    if (isTipoPersonaActive) {
		panel.remove(cboTipoPersona);
		panel.remove(lblTipoPersona);
		cboTipoPersona.setSelectedIndex(1);
		isTipoPersonaActive = false;
	    }

	    // The confirmation components go together with the service number ones, since
	    // checkRequiereCedula adds all four back as a group.
	    if (isNroServicioActive) {
		panel.remove(txtNroServicioConfirmacion);
		panel.remove(lblNroServicioConfirmacion);
		panel.remove(lblNroServicio);
		panel.remove(txtNroServicio);
		isNroServicioActive = false;
	    }

	    this.txtNroServicio.setText("");
	    this.txtNroServicioConfirmacion.setText("");
	    textoServicio = "";

	    escribirNotificacion("");
	}
	
	/**
	 * Reads the service's text properties, each falling back to its default when missing or empty.
	 * For example, TEXTO_SERVICIO set to Contrato gives the labels Contrato: and Contrato
	 * Confirmación:. Balance prefixes always end with the currency symbol.
	 */
	private void checkTextos()
	{
	    this.textoServicio = (String) servicio.getListaPropiedadesAsMap().get("TEXTO_SERVICIO");
	    String textoServicioPlaceHolder = (String) servicio.getListaPropiedadesAsMap().get("TEXTO_SERVICIO_PLACEHOLDER");
	    
	    String 
	    textoSaldo = (String) servicio.getListaPropiedadesAsMap().get("TEXTO_SALDO"),
	    textoMonto = (String) servicio.getListaPropiedadesAsMap().get("TEXTO_MONTO"),
	    textoVencido = (String) servicio.getListaPropiedadesAsMap().get("TEXTO_SALDO_VENCIDO"),
	    textoActual = (String) servicio.getListaPropiedadesAsMap().get("TEXTO_SALDO_ACTUAL"),
	    textoTotal = (String) servicio.getListaPropiedadesAsMap().get("TEXTO_SALDO_TOTAL"),
	    textoSinSaldo = (String) servicio.getListaPropiedadesAsMap().get("TEXTO_SIN_SALDO_PENDIENTE"),
	    textoNombre = (String) servicio.getListaPropiedadesAsMap().get("TEXTO_NOMBRE_CLIENTE");
	    
	    
	    
	    lblNroServicio
		    .setText(textoServicio != null && !textoServicio.equals("") ? textoServicio+":"
			    : lblNroServicioDefaultTxt);
	    lblNroServicioConfirmacion
		    .setText(textoServicio != null && !textoServicio.equals("") ? textoServicio
			    + ConfirmacionDefaultEndTxt
			    : lblNroServicioConfirmacionDefaultTxt);
	    
	    if(textoServicioPlaceHolder != null && !textoServicioPlaceHolder.equals(""))
	    {
		this.txtNroServicio.setToolTipText(textiNroServicioPlaceholderBasetxt + textoServicioPlaceHolder);
		this.txtNroServicioConfirmacion.setToolTipText(textoNroServicioConfirmacionBaseTxt + textoServicioPlaceHolder);
	    }
	    else
	    {
		this.txtNroServicio.setToolTipText(textoNroServicioPlaceholderDefaultTxt);
		this.txtNroServicioConfirmacion.setToolTipText(textoNroServicioConfirmacionPlaceholderDefaultTxt);
	    }
	    
	   
	    
	    lblSaldos.setText(textoSaldo != null && !textoSaldo.equals("") ? textoSaldo+":" : lblSaldoDefaultTxt);
	    textoSaldoVencido = textoVencido != null && !textoVencido.equals("") ? textoVencido
			    + " "
			    + textoSimboloDeMoneda : textoSaldoVencidoDefaultTxt;
	    textoSaldoActual = textoActual != null && !textoActual.equals("") ? textoActual
			    + " "
			    + textoSimboloDeMoneda : textoSaldoActualDefaulttxt;
	    textoSaldoTotal = textoTotal != null && !textoTotal.equals("") ? textoTotal
			    + " "
			    + textoSimboloDeMoneda : textoSaldoTotalDefaultTxt;
	    textoSinSaldoPendiente = textoSinSaldo != null && !textoSinSaldo.equals("") ? textoSinSaldo : textoMsgSinSaldoPagarBase;
	    textoNombreCliente = textoNombre != null && !textoNombre.equals("") ? textoNombre : textoNombreClienteBase;
	    lblMonto
		    .setText(textoMonto != null && !textoMonto.equals("") ? textoMonto+":" : lblMontoDefaultTxt);
	
	    String 
	    flagSaldoVencido = (String) servicio.getListaPropiedadesAsMap().get("NO_MOSTRAR_SALDO_VENCIDO"),
	    flagSaldoActual = (String) servicio.getListaPropiedadesAsMap().get("NO_MOSTRAR_SALDO_ACTUAL"), 
	    flagSaldoTotal = (String) servicio.getListaPropiedadesAsMap().get("NO_MOSTRAR_SALDO_TOTAL");
	
	    // A NO_MOSTRAR_* property equal to 1 hides that balance; any other value, or none, shows
	    // it.
	    this.MostrarSaldoVencido = !(flagSaldoVencido != null && flagSaldoVencido.equals("1"));
	    this.MostrarSaldoActual = !(flagSaldoActual != null && flagSaldoActual.equals("1"));
	    this.MostrarSaldoTotal = !(flagSaldoTotal != null && flagSaldoTotal.equals("1"));
	
	}
	
	/**
	 * Adds the service number rows unless TIPO_DATO_SERVICIO is CEDULA, in which case the cedula
	 * itself serves as the service number. The cedula row is added when REQUIERE_CEDULA is 1 or
	 * the data type is CEDULA. The person-type row goes before it when REQUIERE_TIPO_PERSONA is 1.
	 */
	private void checkRequiereCedula()
	{
	    String tipoDatoServicio = (String) servicio.getListaPropiedadesAsMap().get("TIPO_DATO_SERVICIO");

	    if (tipoDatoServicio == null || tipoDatoServicio.equals("")
		    || !tipoDatoServicio.equals("CEDULA")) {
		this.panel.add(lblNroServicio);
		this.panel.add(txtNroServicio);
		this.panel.add(lblNroServicioConfirmacion);
		this.panel.add(txtNroServicioConfirmacion);
		isNroServicioActive = true;
	    }

	    String cedula = (String) servicio.getListaPropiedadesAsMap().get("REQUIERE_CEDULA");

	    if ((cedula != null && cedula.equals("1"))
		    || (tipoDatoServicio != null && tipoDatoServicio
			    .equals("CEDULA"))) {
		panelDeCedula();

		String requireTipoPersona = (String) servicio
			.getListaPropiedadesAsMap().get("REQUIERE_TIPO_PERSONA");

		if (requireTipoPersona != null && requireTipoPersona.equals("1")) {
		    this.panel.add(lblTipoPersona);
		    this.panel.add(cboTipoPersona);
		    isTipoPersonaActive = true;
		    
		    //Establecer J por defecto
		    for(int i=0;i<cboComboTipos.getItemCount();i++){
			    if(cboComboTipos.getItemAt(i).equals("J")){
				    cboComboTipos.setSelectedIndex(i);
				    break;
				}
		    }
		 		   
		}
		this.panel.add(lblCedula);
		this.panel.add(panelCedula);
		isCedulaActive = true;
		
		cboComboTipos.setEnabled(true);
		
		
		// One of the two flags is set here, and accionPrincipal uses it to decide whether the
		// cedula replaces the service number or is sent as a separate cedula/RIF.
		if ("CEDULA".equals(tipoDatoServicio)) {
		    this.requiereCedulaServicio = true;
		} else {
		    this.requiereCedula = true;
		}

	    } 
	}
	
	/**
	 * Adds the value rows according to the service's transaction class: generic gets the amount
	 * row, TransaccionPostpago the balance combo, and TransaccionPrevioPago both, while other
	 * classes get neither. TransaccionPostpago and TransaccionPrevioPago always start in query
	 * mode, with the balance combo disabled until a query fills it.
	 */
	private void checkConsulta()
	{
	    try {
		TransaccionServicio ts = ClassUtil.getTransaccion(
			servicio.getNombreClase(), servicio.getCodigo());

		
		if (ts instanceof TransaccionGenerica) {

		    this.panel.add(lblMonto);
		    this.panel.add(txtMonto);
		    this.isMontoActive = true;

		    String check = (String) servicio.getListaPropiedadesAsMap()
			    .get("CONSULTAR_DEUDA");

		    if (check != null && check.equals("1")) {
			this.txtMonto.setEnabled(false);
			this.botonAceptar.setText(txtBtnConsultar);
			this.requiereConsulta = true;
		    } else {
			this.txtMonto.setEnabled(true);
			this.botonAceptar.setText(txtBtnAgregar);
			this.requiereConsulta = false;
		    }
		    this.txtMonto.inicializar();

		    this.isMontoActive = true;

		} else {
		    if (ts instanceof TransaccionPostpago) {

			this.panel.add(lblSaldos);
			this.panel.add(cboSaldos);
			this.isSaldoActive = true;
			this.cboSaldos.setEnabled(false);

			this.botonAceptar.setText(txtBtnConsultar);
			this.requiereConsulta = true;

		    } else {
			if (ts instanceof TransaccionPrevioPago) {

			    this.panel.add(lblSaldos);
			    this.panel.add(cboSaldos);
			    this.isSaldoActive = true;

			    this.panel.add(lblMonto);
			    this.panel.add(txtMonto);
			    this.isMontoActive = true;
			    
			    this.cboSaldos.setEnabled(false);
			    
			    this.txtMonto.setEnabled(false);
			    this.txtMonto.inicializar();
				
			    this.botonAceptar.setText(txtBtnConsultar);
			    this.requiereConsulta = true;

			} 
		    }
		}

	    } catch (Exception e) {
		// If the transaction cannot be created, only the rows from checkRequiereCedula stay. The
		// panel is still repainted below and the stored query dropped.
		log.error("Error consultando la ayuda", e);
		escribirNotificacion("Error consultando la ayuda");
	    }

	    this.panel.repaint();
	    this.panelServicios.repaint();
	    // A stored query result belongs to the previous layout, so it is discarded.
	    this.transaccion = null;
	    this.txtNroServicio.requestFocus();
	}
	
	/**
	 * Does nothing until a service is selected. The transaction's modificarParametros runs before
	 * the layout is decided, and restaurarParametros runs after a rebuild. Failures of either are
	 * only logged.
	 */
	private void preparePanel()
	{
		if (servicio == null) return;
		TransaccionServicio ts = null;
		
		try {
			ts = ClassUtil.getTransaccion(
					servicio.getNombreClase(),
					servicio.getCodigo());
			ts.modificarParametros();
		} catch (Exception e) {
			log.warn("la transaccion servicio no logro hacer las modificaciones a la pantalla");
		}
		
		
		
		// The same code as the last prepared service only resets values. A different service
		// removes all rows and rebuilds texts, cedula rows and value rows; this call order also
		// fixes the row order in the two-column grid.
		if(this.selectedService != null && ts.getCodigo() == this.selectedService.getCodigo())
		{
			this.rebootPanel();
		}
		else
		{
			
			this.selectedService = ts;

			this.cleanPanel();
			this.checkTextos();
			this.checkRequiereCedula();
			this.checkConsulta();
			
			try {
				if(ts!= null)
					ts.restaurarParametros();
			} catch (Exception e) {
				log.warn("la transaccion servicio no logro hacer las restaurar los parametros");
			}
			

			panel.repaint();
			panelServicios.repaint();
			panelComponentes.repaint();
			if(panelCedula != null)panelCedula.repaint();
			panelPrincipal.repaint();
			
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
    public void actionPerformed(ActionEvent evt) { 	   
    	  
    	
        // The handlers are independent checks rather than an else chain. The accept button's
        // command is its label text, so it never matches remover or finalizar.
        if (evt.getSource() == botonAceptar) {
	    accionPrincipal();
	}//fin del boton aceptar
        
        if(evt.getActionCommand().equals("remover")){
			try {
				utilPanelTransacciones.removerTransacciones();
				escribirNotificacion("");
			} catch (Exception e) {
				escribirNotificacion(e.getMessage());
			}
		}//fin del remover
		
		// Finalizar closes the dialog and keeps the cart, unlike Cancelar, which empties it first.
		if(evt.getActionCommand().equals("finalizar")){
			this.dispose();			
		}//fin del boton Finalizar
		
        if (evt.getSource() == botonCancelar) {
       
    	    // Only a Yes answer empties the cart and closes. If emptying fails, the dialog stays
    	    // open and shows an error.
    	    int dialogResult= JOptionPane.showConfirmDialog(this,"¿Desea Cancelar el ingreso de las transacciones y \n eliminar del carrito las ingresadas?","Cancelar", JOptionPane.YES_NO_OPTION);
    	    if(dialogResult== JOptionPane.YES_OPTION){
    		try {
				ControladorOlb controlador=ControladorOlb.getInstance();
				controlador.vaciarCarrito();
				this.dispose();
			} catch (Exception e) {
				escribirNotificacion("Error vaciando el carrito de servicios");
				log.error("Error vaciando el carrito de servicios",e);
			}
    	    	
    	    }
    		
        	
	}//fin del boton cancelar 

        // A new selection first updates servicio and the help, then resets the form.
        // setAyudaServicio must run first because preparePanel reads servicio.
        if (evt.getSource() == cboServicios) {
	    setAyudaServicio(cboServicios.getSelectedIndex());
	    this.limpiarFormulario();
	}
        
        if(evt.getSource() == cboSaldos)
        {
        	// Items look like prefix, symbol and formatted amount, for example Saldo Total: Bs.
        	// 1,234.56. The text after the symbol, 1,234.56, is parsed by df to 1234.56 and copied
        	// to the amount field. A zero or unparsable amount resets the field instead.
        	String monto = (String) cboSaldos.getSelectedItem();
        	
        	// El monto es lo que sigue al simbolo de moneda
        	monto = monto.substring(monto.indexOf(textoSimboloDeMoneda) + textoSimboloDeMoneda.length());
        	
        	Double amount = 0.0;
        	
			try {
				amount = df.parse(monto).doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
				
				if(amount > 0){
					
					txtMonto.setText(monto);
				}
				else{
					this.txtMonto.inicializar();
				}
        	
			try {
				TransaccionServicio ts = ClassUtil.getTransaccion(
						servicio.getNombreClase(),
						servicio.getCodigo());
				
				// For TransaccionPrevioPago, the NO_EDITABLE_* property of the chosen balance
				// decides whether the amount can be changed, with 1 locking it. Items are matched
				// by prefix: vencido first, then actual, otherwise total.
				if(ts instanceof TransaccionPrevioPago)
				{
					String 
						texto = (String) cboSaldos.getSelectedItem(),
						value = null;
						
					if(texto.contains(textoSaldoVencido))
					{
						value = (String) servicio.getListaPropiedadesAsMap().get("NO_EDITABLE_SALDO_VENCIDO");
					} 
					else if(texto.contains(textoSaldoActual))
					{
						value = (String) servicio.getListaPropiedadesAsMap().get("NO_EDITABLE_SALDO_ACTUAL");
					}
					else
					{
						value = (String) servicio.getListaPropiedadesAsMap().get("NO_EDITABLE_SALDO_TOTAL");
					}
					
					if(value != null && value.equals("1"))
					{
						this.txtMonto.setEnabled(false);
					}
					else
					{
						this.txtMonto.setEnabled(true);
					}
				}
				
			} catch (Exception e) {
				log.warn("No se pudo verificar si el monto es editable o no ");
			}

        }
        
        if(evt.getSource() == cboTipoPersona)
        {
        	
        	// Any choice other than Natural offers the full TIPOS_PERSONAS list with J preselected
        	// if present. Natural offers only V and E, with V selected.
        	if(!cboTipoPersona.getSelectedItem().equals("Natural"))
        	{
        		
        		
        		DefaultComboBoxModel model = new DefaultComboBoxModel(ControladorOlb.getValorParametro("TIPOS_PERSONAS").split(","));
    			cboComboTipos.setModel(model);
    			
    			//Establecer J por defecto
    		    for(int i=0;i<cboComboTipos.getItemCount();i++){
    			    if(cboComboTipos.getItemAt(i).equals("J")){
    				    cboComboTipos.setSelectedIndex(i);
    				    break;
    				}
    		    }
        		
        		
        	}
        	else
        	{
        		DefaultComboBoxModel model = new DefaultComboBoxModel("V,E".split(","));
    			cboComboTipos.setModel(model);
    			cboComboTipos.setSelectedIndex(0);
        	}//fin del else
        	
        	
        } //fin del if cboTipoPersona
        
      
	} 
	
    //Texto de ayuda del servicio
    protected void setAyudaServicio(int indiceServicio) {
	// An out-of-range index, such as -1 from an empty combo, leaves servicio and the help
	// unchanged.
	if (indiceServicio < 0 || indiceServicio >= listaServicios.size()) return;
	this.servicio = (Servicio) listaServicios.get(indiceServicio);
	try {
	    TransaccionServicio ts = ClassUtil.getTransaccion(
		    servicio.getNombreClase(), servicio.getCodigo());
	    // The help text is split on comma-space and laid out three phrases per line, with commas
	    // only between phrases on the same line, so A, B, C, D, E renders as A, B, C and then D, E
	    // on the next line. i counts phrases on the current line, and frases numbers the phrases
	    // so no comma follows the last one.
	    String[] ayuda = ts.ayudaServicio().split(", ");
	    String salida = "";
	    salida += "<html><div style='text-align: center;'>";
	    int i = 0;
	    int frases = 1;
	    for (String frase : ayuda) {
		if (i < 3) {
		    salida += frase.trim()
			    + ((frases != ayuda.length && i < 2) ? ", " : "");
		    i++;
		    frases++;
		} else {
		    salida += "<br>" + frase.trim()
			    + ((frases != ayuda.length) ? ", " : "");
		    i = 1;
		    frases++;
		}
	    }
	    salida += "</div></html>";
	    lblAyudaServicio.setText(salida);
	} catch (Exception e) {
	    log.error("Error consultando la ayuda", e);
	    escribirNotificacion("Error consultando la ayuda");
	}
    }
	
    /**
     * Drops any stored query result before preparePanel, so the next accept press starts again
     * from the query step when the service needs one.
     */
    protected void limpiarFormulario() {  
    	   
    	this.transaccion = null;
    	preparePanel();
    }
    

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		// Enter on the accept button or in the amount field runs the main action. From the cedula
		// field it does so only while the amount field is disabled.
		if(
			(e.getSource() == botonAceptar || e.getSource() == txtMonto || 
			(e.getSource() == txtCedula && !this.txtMonto.isEnabled())
			) 
				&& e.getKeyCode()==KeyEvent.VK_ENTER){
			accionPrincipal();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) { 
		 
		// When the amount text contains a minus sign and a digit is typed, that digit becomes the
		// whole new amount. The field is emptied with simulated Backspace keys, set to the
		// formatted digit (7 gives 7.00) with the caret at position 1, and then a simulated 0 key
		// is sent. Keys other than digits change nothing.
		if(e.getSource() == txtMonto)
		{
			String amount = txtMonto.getText();
			
			if(amount.contains("-"))
			{
				char key = e.getKeyChar();
				String newAmount = "";
				
				switch (key) {
				case '0':
					newAmount = "0.00";
					break;
				case '1':
					newAmount = "1.00";
					break;
				case '2':
					newAmount = "2.00";
					break;
				case '3':
					newAmount = "3.00";
					break;
				case '4':
					newAmount = "4.00";
					break;
				case '5':
					newAmount = "5.00";
					break;
				case '6':
					newAmount = "6.00";
					break;
				case '7':
					newAmount = "7.00";
					break;
				case '8':
					newAmount = "8.00";
					break;
				case '9':
					newAmount = "9.00";
					break;
				default:
					return;
				}
				
				log.warn("MONTO: " + newAmount);
				
				String text = txtMonto.getText();
				
				// Places the caret before the last character, then sends one simulated Backspace
				// per character of the old text.
				txtMonto.setCaretPosition(text.length() - 1);
				
				
				
				Robot r;
				
					
				try {
					r = new Robot();
				
				for(int i = 0; i < text.length(); i++)
				{
					r.keyPress(KeyEvent.VK_BACK_SPACE);
					r.keyRelease(KeyEvent.VK_BACK_SPACE);
					log.warn("texto: " + txtMonto.getText());
					// Pauses one millisecond between simulated keys. If no Robot can be created or
					// the thread is interrupted, the method returns without setting the new
					// amount.
					Thread.sleep(1);
				}
				
				} catch (AWTException e1) {
					log.warn("No se pudo alterar el signo");
					return;
				} catch (InterruptedException e1) {
					log.warn("No se pudo alterar el signo");
					return;
				}
				
				DecimalFormat df = (DecimalFormat) NumberFormat.getCurrencyInstance();
				
				df.applyPattern(dfPattern);
				
				log.warn("texto: " + txtMonto.getText());
				
				
				txtMonto.setText(df.format(Double.valueOf(newAmount)));
				txtMonto.setCaretPosition(1);
				
				log.warn("texto: " + txtMonto.getText());
				
		      
				r.keyPress( KeyEvent.VK_0 );
				r.keyRelease( KeyEvent.VK_0 );
				
			}
		}
		
	}

	/**
	 * Runs on each accept press. It validates the form and builds the service's transaction from
	 * the fields, then either performs the query step (requiereConsulta true) or stores the
	 * transaction in the cart. Any exception ends the attempt with its message as the
	 * notification, and the finally block restores the normal cursor.
	 */
	private void accionPrincipal(){
		escribirNotificacion("");
		String mensaje=null;
		try {
		    //Insertando servicio
		    
			// Validando los datos
			if(isNroServicioActive)
			{
			    // The service number checks apply only while those rows are shown, and are skipped
			    // when the cedula is the service number.
			    if (txtNroServicio.getText().equals("") ) 
			    {
				txtNroServicio.requestFocus();
				escribirNotificacion("El número de servicio no puede estar en blanco");
				return;
			    }
			    if (!txtNroServicio.getText().equals(
						txtNroServicioConfirmacion.getText())) 
				{
				    escribirNotificacion("El n" + "ú" + "mero de servicio y el servicio de confirmaci\u00c3\u00b3n deben coincidir");
				    txtNroServicioConfirmacion.requestFocus();
				    return;
				}
			}


			// The positive-amount check is skipped while a query is pending, since the query
			// supplies the amount.
			if (txtMonto.getMonto()!=null && txtMonto.getMonto().doubleValue() <= 0 &&
			    !this.requiereConsulta) {
			    txtMonto.requestFocus();
			    escribirNotificacion("El monto debe ser mayor a 0");
			    return;
			}
			
			if (requiereCedula
				&& this.txtCedula.getText().trim().equals("")) {
			    txtCedula.requestFocus();
			    escribirNotificacion("El servicio requiere la cedula");
			    return;
			}
			
			
			this.setCursor(curEspera);
			
			// The Servicio is read again at the combo's current index, the same one
			// setAyudaServicio stored.
			Servicio servicio = (Servicio)listaServicios.get(cboServicios.getSelectedIndex());
			
			TransaccionServicio ts = ClassUtil.getTransaccion(
				servicio.getNombreClase(),
				servicio.getCodigo());
			
			
			ts.setParametros(servicio.getListaPropiedadesAsMap());
			ts.setMonto(txtMonto.getMonto());
            
			// When the cedula is the service number, it is the type letter joined to the digits,
			// so V and 12345678 give V12345678. A separate cedula/RIF uses a dash instead:
			// V-12345678.
			if(!this.requiereCedulaServicio)
			ts.setServicio(txtNroServicio.getText());
			else ts.setServicio(cboComboTipos.getSelectedItem()+txtCedula.getText());
			
			if(this.requiereCedula)
			{
			ts.setCedulaRif(cboComboTipos.getSelectedItem() + "-" +txtCedula.getText());
			}
			
			ts.setConsulta(servicio.isConsulta());
			ts.setReverso(servicio.isReverso());
			
			ts.setTipoPersona((String) cboTipoPersona.getSelectedItem());
			
			// On the second pass, the balances from the stored query are carried over to the new
			// transaction.
			if(transaccion != null)
			{
				ts.setBalanceOver(transaccion.getBalanceOver());
				ts.setBalancePartial(transaccion.getBalancePartial());
				ts.setBalanceTotal(transaccion.getBalanceTotal());
			}
			
			//Instanciando el controlador con la transaccion
			ModeloOlbServicio modelo=new ModeloOlbServicio();
			ControladorOlb controlador=ControladorOlb.getInstance();
			
			// validar is told whether a full transaction or only a query is being checked, and a
			// non-empty message stops here. In that message the default Nro. Servicio wording is
			// replaced by the service's own label when it has one.
			mensaje = ts.validar(!this.requiereConsulta);
			ts.preProcesarInformacion();
			
			if(mensaje!=null && !mensaje.equals("")){				
			    escribirNotificacion( (textoServicio != null && !textoServicio.equals("")) && mensaje.contains("Nro. Servicio") ? mensaje.replaceAll("Nro. Servicio",textoServicio ) : mensaje);
				txtNroServicio.requestFocus();
				return;
			}
			else ts.procesarInformacion();
			
			TransaccionServicio tconsulta = null;
			
			// The remote query runs only for query services with no stored result. Otherwise the
			// stored result is reused, or ts is cloned, and either is marked with code 00 and the
			// current amount so the checks below accept it.
			if(servicio.isConsulta() && transaccion == null)
			{
				tconsulta=modelo.transaccionConsulta(ts);				
			}
			else
			{
				tconsulta = transaccion != null ? transaccion : (TransaccionServicio) ts.clone();
				tconsulta.setCodigoRespuesta("00");
				tconsulta.setMonto(ts.getMonto());
			}	
				
			
			//Comprobando respuesta de OLB
			if(!tconsulta.getCodigoRespuesta().equals("00")){
				escribirNotificacion("El servicio no es valido");
				  return;
			 }//fin del if
			
			
			
			 // Query step: fills the form from the query result, stores it in transaccion and
			 // clears requiereConsulta, so the next press takes the storing branch.
			 if(this.requiereConsulta)
			{
			
				String notificacion = "";
				
				if(ts instanceof TransaccionGenerica)
				{
					
					// For generic transactions the query returns a single amount, which is
					// formatted into the amount field and made editable.
					String deuda = (String) tconsulta.getParametros().get(item_amountPrepaid);
					this.txtMonto.setText(df.format(Double.valueOf(deuda)));
					this.txtMonto.setEnabled(true);
					this.botonAceptar.setText(txtBtnAgregar);
					txtMonto.requestFocus();
					
					notificacion = "Ingrese monto de recarga";
					
				} 
				else if(ts instanceof TransaccionPostpago)
				{
					// TransaccionPostpago offers only positive balances among those shown, and
					// indexSaldo ends on the last one added, so the total is preselected when
					// present. For example, vencido 0, actual 150.5 and total 150.5 give two items
					// with the total selected. With none positive, the step ends with the
					// no-pending-balance message showing the total, or 0.00.
					DefaultComboBoxModel model = new DefaultComboBoxModel();
					int indexSaldo = 0;
					boolean noTieneDeuda = true;
					
					try{
						
						if(MostrarSaldoVencido && tconsulta.getBalanceOver() != null && 
								!tconsulta.getBalanceOver().equals("") && Double.valueOf(tconsulta.getBalanceOver()) > 0)
				    	{
				    		model.addElement(textoSaldoVencido + df.format(Double.valueOf(tconsulta.getBalanceOver())));
				    		indexSaldo = model.getSize()-1;
				    		noTieneDeuda = false;
				    	}
				    	
				    	if(MostrarSaldoActual && tconsulta.getBalancePartial() != null && 
				    			!tconsulta.getBalancePartial().equals("") && Double.valueOf(tconsulta.getBalancePartial()) > 0)
				    	{
				    		model.addElement(textoSaldoActual + df.format(Double.valueOf(tconsulta.getBalancePartial())));
				    		indexSaldo = model.getSize()-1;
				    		noTieneDeuda = false;
				    	}
				    	
				    	if(MostrarSaldoTotal && tconsulta.getBalanceTotal() != null && 
				    			!tconsulta.getBalanceTotal().equals("") && Double.valueOf(tconsulta.getBalanceTotal()) > 0)
				    	{
				    		model.addElement(textoSaldoTotal + df.format(Double.valueOf(tconsulta.getBalanceTotal())));
				    		indexSaldo = model.getSize()-1;
				    		noTieneDeuda = false;
				    	}			    	
				
					}catch(Exception e)
					{
						throw new Exception("No se pudo procesar los saldos a favor");
					}
					
					
			    	
			    	if(noTieneDeuda)
			    	{
			    		throw new Exception(textoSinSaldoPendiente.replace("@saldo@", df.format(Double.valueOf(tconsulta.getBalanceTotal() != null && !tconsulta.getBalanceTotal().equals("") ? tconsulta.getBalanceTotal() : "0.00"))));
			    	}
			    	
					cboSaldos.setModel(model);
					cboSaldos.setSelectedIndex(indexSaldo);
					
					cboSaldos.setEnabled(true);
					cboSaldos.requestFocus();
					
					this.botonAceptar.setText(txtBtnAgregar);
					
					String nombre = (String)tconsulta.getDatosConsulta().getDataItem().getParameters().get("item_nombre_cliente");
					
					notificacion = nombre != null && !nombre.equals("")? textoNombreCliente.replace("@Nombre@", nombre) : "";
				} else if(ts instanceof TransaccionPrevioPago) {
					
					// TransaccionPrevioPago lists every shown balance even when it is zero,
					// writing 0.00 for a missing one in both the item and tconsulta. noTieneDeuda
					// stays true until a shown balance is positive. It blocks payment only when
					// NO_PERMITE_PAGO_ADELANTADO is 1; otherwise the amount is enabled for free
					// entry.
					DefaultComboBoxModel model = new DefaultComboBoxModel();
					
					int indexSaldo = 0;
					boolean noTieneDeuda = true;
					
				    try{

				    	if(MostrarSaldoVencido)
				    	{
				    		model.addElement(textoSaldoVencido + df.format(Double.valueOf(tconsulta.getBalanceOver() != null && !tconsulta.getBalanceOver().equals("") ? tconsulta.getBalanceOver() : "0.00")));
				    		
				    		if(MostrarSaldoVencido && (tconsulta.getBalanceOver() == null || tconsulta.getBalanceOver().equals("")))
				    		{
				    			log.warn("No se recibio el saldo vencido, servicio: " + servicio.getNombre());
				    			tconsulta.setBalanceOver("0.00");
				    		}
				    		
				    		if(noTieneDeuda)
				    			noTieneDeuda = !(Double.valueOf(tconsulta.getBalanceOver()) > 0);
				    		indexSaldo = model.getSize()-1;
				    	}
				    	
				    	if(MostrarSaldoActual)
				    	{
				    		model.addElement(textoSaldoActual + df.format(Double.valueOf(tconsulta.getBalancePartial() != null && !tconsulta.getBalancePartial().equals("") ? tconsulta.getBalancePartial() : "0.00")));
				    		
				    		if(MostrarSaldoActual && (tconsulta.getBalancePartial() == null || tconsulta.getBalancePartial().equals("")))
				    		{
				    			log.warn("No se recibio el saldo actual, servicio: " + servicio.getNombre());
				    			tconsulta.setBalancePartial("0.00");
				    		}
				    			
				    		if(noTieneDeuda)
				    			noTieneDeuda = !(Double.valueOf(tconsulta.getBalancePartial()) > 0);
				    		indexSaldo = model.getSize()-1;
				    	}
				    	
				    	if(MostrarSaldoTotal)
				    	{
				    		model.addElement(textoSaldoTotal + df.format(Double.valueOf(tconsulta.getBalanceTotal() != null && !tconsulta.getBalanceTotal().equals("") ? tconsulta.getBalanceTotal() : "0.00")));
				    		
				    		if(MostrarSaldoTotal && (tconsulta.getBalanceTotal() == null || tconsulta.getBalanceTotal().equals("")))
				    		{
				    			log.warn("No se recibio el saldo total, servicio: " + servicio.getNombre());
				    			tconsulta.setBalanceTotal("0.00");
				    		}				    		
				    		if(noTieneDeuda)
				    			noTieneDeuda = !(Double.valueOf(tconsulta.getBalanceTotal()) > 0);
				    		indexSaldo = model.getSize()-1;
				    	}
			    	}catch(Exception e)
			    	{
			    		// A balance that Double.valueOf cannot read surfaces as this generic
			    		// message.
			    		throw new Exception("No se pudo procesar los saldos a favor");
			    	}
			    	
			    	
			    	
			    	
			    	String 
			    	noPermitePagoAdelantados = (String) servicio.getListaPropiedadesAsMap().get("NO_PERMITE_PAGO_ADELANTADO");
			    	
			    	if(noTieneDeuda && noPermitePagoAdelantados != null && noPermitePagoAdelantados.equals("1"))
			    	{
			    		throw new Exception(textoSinSaldoPendiente.replace("@saldo@", df.format(Double.valueOf(tconsulta.getBalanceTotal() != null && !tconsulta.getBalanceTotal().equals("") ? tconsulta.getBalanceTotal() : "0.00"))));
			    	}
				    	
					this.txtMonto.setEnabled(true);
					cboSaldos.setModel(model);
					cboSaldos.setSelectedIndex(indexSaldo);
					
					cboSaldos.setEnabled(true);
					cboSaldos.requestFocus();
					
					this.botonAceptar.setText(txtBtnAgregar);
					
					String nombre = (String)tconsulta.getDatosConsulta().getDataItem().getParameters().get("item_nombre_cliente");
					
					notificacion = nombre != null && !nombre.equals("") ? textoNombreCliente.replace("@Nombre@", nombre) : "Seleccione la deuda a cancelar o ingrese el monto a pagar.";
				
				}
				
				// Kept for the storing pass, which copies its balances.
				this.transaccion = tconsulta;
				this.requiereConsulta = false;
				
				escribirNotificacion(notificacion);
				
			}
			else
			{
				// Storing step: the response code is cleared before the transaction enters the
				// cart. Then the transactions table is refreshed and the form reset for the next
				// entry.
				tconsulta.setCodigoRespuesta(null);
				controlador.almacenarTransaccion(tconsulta);
				escribirNotificacion("Transaccion registrada");
				utilPanelTransacciones.reiniciarPanelTransacciones();
				limpiarFormulario();
			}

		} catch(Exception e) {
			log.error("No se pudo procesar el resultado",e);	
			escribirNotificacion(e.getMessage());
			txtNroServicio.requestFocus();
			return;
		} finally {			
			this.setCursor(Cursor.getDefaultCursor());	
		}  
	}
	
	/**
	 * Builds the cart table through UtilPanelTransacciones with columns 5 and 6 hidden. On
	 * failure, an empty panel is used and the error message is shown.
	 */
	private JPanel inicializarPanelDeTransacciones(){
		JPanel panelTransacciones=null;
		utilPanelTransacciones=new UtilPanelTransacciones();
		try {
			panelTransacciones=utilPanelTransacciones.inicializarPanelDeTransacciones();
			utilPanelTransacciones.ocultarColumna(5);
			utilPanelTransacciones.ocultarColumna(6);
		} catch (Exception e) {			
			escribirNotificacion(e.getMessage());
			return new JPanel();
		}		
		return panelTransacciones;
	}
	
	
}
