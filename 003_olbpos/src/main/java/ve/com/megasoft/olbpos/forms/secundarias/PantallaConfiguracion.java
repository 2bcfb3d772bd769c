/*
 * Shows a modal configuration dialog that loads the system parameters once through
 * ModeloParametros and splits them across four tabs. The general, server and receipt tabs are
 * label and text-field rows, and the printer tab is made of combo boxes. Each editable field
 * carries its parameter key as its component name. That name is how actionPerformed turns the
 * fields of the selected tab back into Parametro objects and saves them one by one. After saving,
 * the shared ControladorOlb.parametros map is rebuilt from the model. The printer tab also offers
 * a test print, which uses the printer ControladorOlb already holds, so it reflects only saved
 * settings.
 */
package ve.com.megasoft.olbpos.forms.secundarias;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.comm.CommPortIdentifier;
import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.olbpos.beans.Impresora;
import ve.com.megasoft.olbpos.beans.Parametro;
import ve.com.megasoft.olbpos.forms.PantallaSecundaria;
import ve.com.megasoft.olbpos.forms.modificados.JBotonCancelar;
import ve.com.megasoft.olbpos.forms.modificados.JComboPersonalizado;
import ve.com.megasoft.olbpos.forms.util.UtilFormas;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.modelos.ModeloParametros;
import ve.com.megasoft.olbpos.modelos.Recibo;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;
import ve.com.megasoft.olbpos.util.UtilImpresora;

/**
 * Keeps the inner panel of each tab as a field because actionPerformed reads their components; the
 * scroll panes that wrap three of them are only for display.
 */
public class PantallaConfiguracion extends PantallaSecundaria implements ActionListener {

	private static final Logger log = LogManager.getLogger(PantallaConfiguracion.class);
	
	JPanel panel=null;
	JTabbedPane tabbedPane=null;
	/**
	 * Inner grid panels of the four tabs, filled by the panel builders; actionPerformed reads
	 * getComponents() from the one whose tab is selected, so these must be the panels that hold
	 * the fields, not their scroll panes.
	 */
	JPanel panelParametros=null;
	JPanel panelServidor=null;
	JPanel panelRecibo=null;
	JPanel panelImpresoras=null;
	
	Border borde=BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
	Font letraTitulo=new Font("Dialog",Font.BOLD,13);
	Font letraTexto=new Font("Dialog",Font.PLAIN,11);
	
	/**
	 * Single model instance used to load the list and also to save and reload parameters.
	 */
	ModeloParametros modelo=new ModeloParametros();
	/**
	 * Raw list of Parametro filled by obtenerParametros; it stays null until then, and the three
	 * row-based tab builders iterate it, so it must be loaded first.
	 */
	ArrayList listaParametros=null;
	
	/**
	 * Preferred size of the three scrolling tabs, 100 wide by 250 high; pack then sizes the dialog
	 * around the largest tab.
	 */
	Dimension dimension=new Dimension(100,250);
	
	/**
	 * Parallel combos: cboImpresoras holds the visible printer names and cboClaseImpresoras holds,
	 * at the same indexes, the class value of each printer.
	 */
	JComboPersonalizado cboImpresoras=null;
	JComboPersonalizado cboClaseImpresoras=null;
	
	private static final long serialVersionUID = 1L;	
	
	public PantallaConfiguracion(JDialog ventanaPadre,String titulo,boolean modal){
		super(ventanaPadre,titulo,modal);
		
		setSizeNotificacion(400, 20);
	}
	
	@Override
	public void mostrar() {
		setTitle("Configuración");
		// Places the dialog 25 pixels right of and below the parent's corner with zero size; the
		// pack call below gives it its real size from the components.
		setBounds(ventanaPadre.getX()+25,ventanaPadre.getY()+25,0,0);
		// Components must be added before pack, otherwise pack would size an empty dialog.
		inicializarComponentes();
		pack();
		setResizable(false);
		setVisible(true);
		setModal(true);				
	}

	@Override
	public void ocultar() {
		
	}
	
	private void inicializarComponentes(){	
		try{

			// Loaded before any tab is built because the builders iterate listaParametros; if
			// loading fails, the exception skips every builder and the catch only logs and
			// notifies, leaving the dialog without tabs.
			obtenerParametros();
			
			panel=new JPanel();
			panel.setLayout(new BorderLayout());
						
			tabbedPane=new JTabbedPane();
			JComponent panelPropiedades=panelPropiedades();
			JComponent panelOlb=panelServidor();
			// This local holds the scroll pane returned by panelRecibo(), while the field of the
			// same name, set inside that method, holds the inner grid panel used when saving.
			JComponent panelRecibo=panelRecibo();
			JComponent panelImpresoras=panelImpresoras();
			
			// Tab order fixes indexes 0 to 3, which actionPerformed maps back to panelParametros,
			// panelServidor, panelRecibo and panelImpresoras; reordering here needs the same
			// change there.
			tabbedPane.addTab("Generales", null, panelPropiedades, "Propiedades del sistema");
			tabbedPane.addTab("Servidor Olb", null, panelOlb, "Olb Server");
			tabbedPane.addTab("Recibo", null, panelRecibo, "Recibo");
			tabbedPane.addTab("Impresoras", null, panelImpresoras, "Impresoras");
			
			panelPrincipal.add(tabbedPane);
			
			JPanel panelBotones=new JPanel();
			panelBotones.setLayout(new FlowLayout());
			// No action command is set, so the button's command is its text, which is the value
			// actionPerformed compares with "Aceptar".
			JButton boton=new JButton("Aceptar");
			boton.addActionListener(this);
			
			JBotonCancelar cancelar=new JBotonCancelar(this,"Cancelar");
			
			panelBotones.add(boton);			
			panelBotones.add(cancelar);			
			
			panelPrincipal.add(panelBotones,BorderLayout.SOUTH);
			
			getContentPane().add(panelPrincipal);		
		}
		catch (Exception e){
			log.error("Error al obtener los parÃ¡metros del sistema",e);
			escribirNotificacion("Error al obtener los parametros del sistema");
		} 		
		
	}
	
	/**
	 * Wraps the model call so the failure is logged here and still reaches inicializarComponentes;
	 * the cast requires the model to return an ArrayList.
	 */
	private void obtenerParametros() throws Exception {
		try {
			listaParametros=(ArrayList)modelo.obtenerParametros();
		} 
		catch (Exception e) {
			log.error("Error al intentar recuperar los parÃ¡metros del sistema");
			throw e;
		}
	}	
	
	/**
	 * Builds the general tab as a two-column grid: a header row at gridy 0, then one row per
	 * accepted parameter in list order, with the label from getNombreCampo and the text field from
	 * getValor.
	 */
	protected JComponent panelPropiedades(){
		
		panelParametros=new JPanel(false);
		panelParametros.setLayout(new GridBagLayout());
		
		JScrollPane scroll=new JScrollPane(panelParametros);		
		scroll.setPreferredSize(dimension);
		
		JLabel jTituloParametro=new JLabel("Parï¿½metro");
		jTituloParametro.setBorder(borde);			
		jTituloParametro.setFont(letraTitulo);
		
		JLabel jTituloValor=new JLabel("Valor");
		jTituloValor.setBorder(borde);
		jTituloValor.setFont(letraTitulo);
		
		panelParametros.add(jTituloParametro, UtilFormas.setGridContraints("gridx=0,gridy=0,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
		panelParametros.add(jTituloValor, UtilFormas.setGridContraints("gridx=1,gridy=0,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
		
		// Rows start at 1 below the header and advance only for accepted parameters, so a list of
		// COMPANIA, SERVER_HOST, REINTENTOS gives COMPANIA row 1 and REINTENTOS row 2.
		int gridy=1;
		
		Iterator it=listaParametros.iterator();
		while (it.hasNext()) {
			Parametro parametro=(Parametro)it.next();
			// Only keys named here appear in this tab; a parameter that matches none of the three
			// key filters gets no text field and cannot be edited in this dialog.
			if (parametro.getNombre().equals("ADQUIRIENTE") || 
				parametro.getNombre().equals("COMPANIA") || 
				parametro.getNombre().equals("CODIGO_VTID") || 
				parametro.getNombre().equals("INTEGRADA") || 
				parametro.getNombre().equals("TECLADO_VIRTUAL") || 
				parametro.getNombre().equals("MAXIMO_COLUMNAS") || 
				parametro.getNombre().equals("MAXIMO_RECARGAS") || 
				parametro.getNombre().equals("REINTENTOS") ||
				parametro.getNombre().equals("RIF_ENTIDAD") || 
				parametro.getNombre().equals("TIEMPO_ESPERA") || 
				parametro.getNombre().equals("MINUTOS_ACTUALIZACION") ||
				parametro.getNombre().equals("MAXIMO_COLUMNAS") ||
				parametro.getNombre().equals("EJEX") ||
				parametro.getNombre().equals("EJEY") ){
				JLabel labelParam=new JLabel(parametro.getNombreCampo());
				labelParam.setFont(letraTexto);
				
				JTextField txtValor=new JTextField(parametro.getValor());
				// The component name is the parameter key; actionPerformed saves under this name,
				// so it must match the stored key exactly.
				txtValor.setName(parametro.getNombre());				
				txtValor.setFont(letraTexto);
				txtValor.setToolTipText(parametro.getDescripcion());
				
				panelParametros.add(labelParam, UtilFormas.setGridContraints("gridx=0,gridy="+gridy+",fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
				panelParametros.add(txtValor, UtilFormas.setGridContraints("gridx=1,gridy="+gridy+",fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
				
				gridy++;					
			}
		}
		
		// Returns the scroll pane for the tab, while panelParametros keeps the inner panel for
		// saving.
		return scroll;		
	}	
	
	/**
	 * Same row layout as panelPropiedades, holding the server connection and transaction
	 * parameters.
	 */
	protected JComponent panelServidor(){
		
		panelServidor=new JPanel(false);
		panelServidor.setLayout(new GridBagLayout());
		
		JScrollPane scroll=new JScrollPane(panelServidor);
		
		scroll.setPreferredSize(dimension);
		
		JLabel jTituloParametro=new JLabel("Parï¿½metro");
		jTituloParametro.setBorder(borde);			
		jTituloParametro.setFont(letraTitulo);
		
		JLabel jTituloValor=new JLabel("Valor");
		jTituloValor.setBorder(borde);
		jTituloValor.setFont(letraTitulo);
		
		panelServidor.add(jTituloParametro, UtilFormas.setGridContraints("gridx=0,gridy=0,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
		panelServidor.add(jTituloValor, UtilFormas.setGridContraints("gridx=1,gridy=0,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
		
		int gridy=1;
		
		Iterator it=listaParametros.iterator();
		while (it.hasNext()) {
			Parametro parametro=(Parametro)it.next();
			// Keys for the server tab; rows are numbered from 1 in list order, counting only these
			// keys.
			if (parametro.getNombre().equals("SERVER_PROTOCOLO") || 
				parametro.getNombre().equals("SERVER_HOST") || 
				parametro.getNombre().equals("SERVER_PORT") || 
				parametro.getNombre().equals("SERVER_REST_SERVICE") || 
				parametro.getNombre().equals("SERVER_TIMEOUT") || 
				parametro.getNombre().equals("TRANSACCION_CANAL") || 
				parametro.getNombre().equals("TRANSACCION_CONSULTA") || 
				parametro.getNombre().equals("TRANSACCION_REVERSO") || 
				parametro.getNombre().equals("TRANSACCION_ANULACION") || 
				parametro.getNombre().equals("TRANSACCION_TIPO")){
				JLabel labelParam=new JLabel(parametro.getNombreCampo());
				labelParam.setFont(letraTexto);
				
				JTextField txtValor=new JTextField(parametro.getValor());
				txtValor.setName(parametro.getNombre());				
				txtValor.setFont(letraTexto);
				txtValor.setToolTipText(parametro.getDescripcion());
				
				panelServidor.add(labelParam, UtilFormas.setGridContraints("gridx=0,gridy="+gridy+",fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
				panelServidor.add(txtValor, UtilFormas.setGridContraints("gridx=1,gridy="+gridy+",fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
				
				gridy++;					
			}
		}
		
		return scroll;		
	}	
	
	/**
	 * Same row layout again, for the receipt parameters.
	 */
	protected JComponent panelRecibo() {
		
		panelRecibo=new JPanel(false);
		panelRecibo.setLayout(new GridBagLayout());
		
		JScrollPane scroll=new JScrollPane(panelRecibo);
		
		scroll.setPreferredSize(dimension);
		
		JLabel jTituloParametro=new JLabel("Parï¿½metro");
		jTituloParametro.setBorder(borde);			
		jTituloParametro.setFont(letraTitulo);
		
		JLabel jTituloValor=new JLabel("Valor");
		jTituloValor.setBorder(borde);
		jTituloValor.setFont(letraTitulo);		
		
		panelRecibo.add(jTituloParametro, UtilFormas.setGridContraints("gridx=0,gridy=0,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
		panelRecibo.add(jTituloValor, UtilFormas.setGridContraints("gridx=1,gridy=0,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
		
		int gridy=1;
		
		Iterator it=listaParametros.iterator();
		while (it.hasNext()) {
			Parametro parametro=(Parametro)it.next();
			if (parametro.getNombre().equals("COLUMNAS_RECIBO") || 
				parametro.getNombre().equals("IMPRIMIR_RECIBO") || 
				parametro.getNombre().equals("RUTA_RECIBO") ||
				parametro.getNombre().equals("RUTA_RECIBO_CIERRE") ){
				JLabel labelParam=new JLabel(parametro.getNombreCampo());
				labelParam.setFont(letraTexto);
				
				JTextField txtValor=new JTextField(parametro.getValor());
				txtValor.setName(parametro.getNombre());				
				txtValor.setFont(letraTexto);
				txtValor.setToolTipText(parametro.getDescripcion());
				
				panelRecibo.add(labelParam, UtilFormas.setGridContraints("gridx=0,gridy="+gridy+",fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
				panelRecibo.add(txtValor, UtilFormas.setGridContraints("gridx=1,gridy="+gridy+",fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
				
				gridy++;					
			}
		}
		
		return scroll;		
	} 

	/**
	 * Builds the printer tab without a scroll pane, from combo boxes whose selections are restored
	 * from ControladorOlb.getValorParametro rather than from listaParametros.
	 */
	protected JComponent panelImpresoras() {
		
		panelImpresoras=new JPanel(false);
		panelImpresoras.setLayout(new GridBagLayout());
		panelImpresoras.setBorder(borde);
		
		JLabel lblImpresora=new JLabel("Seleccionar Impresora: ",SwingConstants.RIGHT);
		JLabel lblTipoImpresora=new JLabel("Tipo de la Impresora: ",SwingConstants.RIGHT);
		JLabel lblEstadoImpresora=new JLabel("Estado de la Impresora: ",SwingConstants.RIGHT);
		JLabel lblUbicacionImpresora=new JLabel("Ubicación de la Impresora: ",SwingConstants.RIGHT);
		JLabel lblPuertos=new JLabel("Puerto de Impresora BIXOLON,BMC: ",SwingConstants.RIGHT);
		
		// The four extra slots in each array hold fixed device entries appended after the system
		// print services.
		PrintService printServices[]=PrinterJob.lookupPrintServices();
		String impresoras[] = new String[printServices.length+4];
		String impresorasValues[] = new String[printServices.length+4];
		String tipo [] ={"Normal","Fiscal","Fiscal Archivo"};
		String estado [] ={"Activa","Inactiva"};
		String ubicacion [] ={"Local","Red"};
		
		int i=0;
		for(i=0;i<printServices.length;i++)
		{
			impresoras[i]=printServices[i].getName();
			// For a system print service the stored value is the toString of its class, which
			// begins with "class " followed by the class name.
			impresorasValues[i]=printServices[i].getClass().toString();
		}
		// is marks where the fixed entries start; with two print services both arrays get the
		// fixed entries at indexes 2 to 5, keeping name and class at the same index.
		int is=i;
		impresoras[i++]="BMC";					
		impresoras[i++]="BIXOLON";					
		impresoras[i++]="Bematech MP-4000 TH FI";
		impresoras[i++]="Interfaz Fiscal IA17";
		
		impresorasValues[is++]="com.oms.printer.bmc.BMCCamel";
		impresorasValues[is++]="com.oms.printer.bixolon.Bixolon";
		impresorasValues[is++]="ve.com.megasoft.olbpos.impresoras.BematechMP4000THFI";
		impresorasValues[is++]="ve.com.megasoft.olbpos.impresoras.InterfazFiscalIA17";
		
		cboImpresoras=new JComboPersonalizado(impresoras);
		cboImpresoras.setName("NOMBRE_IMPRESORA");
		// Selecting a printer triggers actionPerformed, which moves the hidden class combo to the
		// same index.
		cboImpresoras.addActionListener(this);
		
		// Combo oculto con la clase de cada impresora, alineado por indice con cboImpresoras
		cboClaseImpresoras=new JComboPersonalizado(impresorasValues);
		cboClaseImpresoras.setName("CLASE_IMPRESORA");
		// Each saved value is applied only when it is present and non-empty; otherwise
		// setSelectedItem is not called and the combo keeps its initial selection.
		if(!(ControladorOlb.getValorParametro("CLASE_IMPRESORA")==null) && !ControladorOlb.getValorParametro("CLASE_IMPRESORA").equals("") )
			cboClaseImpresoras.setSelectedItem(ControladorOlb.getValorParametro("CLASE_IMPRESORA"));
		if(!(ControladorOlb.getValorParametro("NOMBRE_IMPRESORA")==null) && !ControladorOlb.getValorParametro("NOMBRE_IMPRESORA").equals("") )
		   cboImpresoras.setSelectedItem(ControladorOlb.getValorParametro("NOMBRE_IMPRESORA"));
		
		JComboPersonalizado cboTipoImpresoras=new JComboPersonalizado(tipo);
		cboTipoImpresoras.setName("TIPO_IMPRESORA");
		if(!(ControladorOlb.getValorParametro("TIPO_IMPRESORA")==null) && !ControladorOlb.getValorParametro("TIPO_IMPRESORA").equals("") )
			cboTipoImpresoras.setSelectedItem(ControladorOlb.getValorParametro("TIPO_IMPRESORA"));
		
		JComboPersonalizado cboEstadoImpresoras=new JComboPersonalizado(estado);
		cboEstadoImpresoras.setName("ESTADO_IMPRESORA");
		if(!(ControladorOlb.getValorParametro("ESTADO_IMPRESORA")==null) && !ControladorOlb.getValorParametro("ESTADO_IMPRESORA").equals("") )
			cboEstadoImpresoras.setSelectedItem(ControladorOlb.getValorParametro("ESTADO_IMPRESORA"));
		
		JComboPersonalizado cboUbicacionImpresoras=new JComboPersonalizado(ubicacion);
		cboUbicacionImpresoras.setName("UBICACION_IMPRESORA");
		if(!(ControladorOlb.getValorParametro("UBICACION_IMPRESORA")==null) && !ControladorOlb.getValorParametro("UBICACION_IMPRESORA").equals("") )
			cboUbicacionImpresoras.setSelectedItem(ControladorOlb.getValorParametro("UBICACION_IMPRESORA"));
	
		
		JComboPersonalizado cboPuertosImpresoras=new JComboPersonalizado();
		cboPuertosImpresoras.setName("PUERTO_IMPRESORA");
		// The leading empty item lets the port be left unset; saving it then stores an empty
		// string.
		cboPuertosImpresoras.addItem("");
		// Lists the ports reported by javax.comm when the tab is built, so ports that appear later
		// show up only after the dialog is built again.
		Enumeration ports = CommPortIdentifier.getPortIdentifiers();
		while(ports.hasMoreElements()){
			CommPortIdentifier ident = (CommPortIdentifier) ports.nextElement();
			cboPuertosImpresoras.addItem(ident.getName());
		}
		
		if(!(ControladorOlb.getValorParametro("PUERTO_IMPRESORA")==null) && !ControladorOlb.getValorParametro("PUERTO_IMPRESORA").equals("") )
			cboPuertosImpresoras.setSelectedItem(ControladorOlb.getValorParametro("PUERTO_IMPRESORA"));
		
		
		panelImpresoras.add(lblImpresora, UtilFormas.setGridContraints("weightx=0.5,gridx=0,gridy=0,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,new Insets(0,0,5,5)));
		panelImpresoras.add(lblTipoImpresora, UtilFormas.setGridContraints("weightx=0.5,gridx=0,gridy=1,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,new Insets(0,0,5,5)));
		panelImpresoras.add(lblEstadoImpresora, UtilFormas.setGridContraints("weightx=0.5,gridx=0,gridy=2,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,new Insets(0,0,5,5)));
		panelImpresoras.add(lblUbicacionImpresora, UtilFormas.setGridContraints("weightx=0.5,gridx=0,gridy=3,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,new Insets(0,0,5,5)));
		panelImpresoras.add(lblPuertos, UtilFormas.setGridContraints("weightx=0.5,gridx=0,gridy=4,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST,new Insets(0,0,5,5)));
		
		panelImpresoras.add(cboImpresoras, UtilFormas.setGridContraints("weightx=0.5,gridx=1,gridy=0,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,new Insets(0,0,5,5)));
		panelImpresoras.add(cboTipoImpresoras, UtilFormas.setGridContraints("weightx=0.5,gridx=1,gridy=1,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,new Insets(0,0,5,5)));
		panelImpresoras.add(cboEstadoImpresoras, UtilFormas.setGridContraints("weightx=0.5,gridx=1,gridy=2,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,new Insets(0,0,5,5)));
		panelImpresoras.add(cboUbicacionImpresoras, UtilFormas.setGridContraints("weightx=0.5,gridx=1,gridy=3,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,new Insets(0,0,5,5)));
		// The class combo stays invisible but is still a component of panelImpresoras, so saving
		// this tab stores CLASE_IMPRESORA along with the visible combos.
		cboClaseImpresoras.setVisible(false);
		panelImpresoras.add(cboClaseImpresoras, UtilFormas.setGridContraints("gridx=2,gridy=0",GridBagConstraints.WEST,new Insets(0,0,0,0)));
		panelImpresoras.add(cboPuertosImpresoras, UtilFormas.setGridContraints("weightx=0.5,gridx=1,gridy=4,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,new Insets(0,0,5,5)));
		
		JButton btnTestImpresion = new JButton("Prueba de Impresión");
		// The explicit command lets actionPerformed tell this button apart from Aceptar.
		btnTestImpresion.setActionCommand("testImpresion");
		btnTestImpresion.setToolTipText("Guarde los cambios antes de ejecutar la prueba de impresión");
		btnTestImpresion.addActionListener(this);
		panelImpresoras.add(btnTestImpresion, UtilFormas.setGridContraints("gridwidth=2,gridx=0,gridy=5,fill="+GridBagConstraints.NONE,GridBagConstraints.CENTER,new Insets(0,0,5,5)));
		
		return panelImpresoras;		
	}
	
	@Override
	protected void limpiarFormulario() {
		
	}

	/**
	 * Handles three cases in sequence: the Aceptar command saves the selected tab, an event from
	 * the printer combo syncs the class combo, and the testImpresion command prints a sample
	 * receipt; each check runs on every event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
			
		Component [] campos=null;
		
		if (e.getActionCommand().equals("Aceptar")){
			// Nothing is saved unless the user answers Yes.
			int dialogResult = JOptionPane.showConfirmDialog(this, "Â¿Desea guardar los cambios?", "Guardar Cambios", JOptionPane.YES_NO_OPTION);
			if(dialogResult == JOptionPane.YES_OPTION){
				// Only the tab in view is saved; edits made on other tabs are not written by this
				// click.
				if (tabbedPane.getSelectedIndex()==0)
					campos=panelParametros.getComponents();
				else if (tabbedPane.getSelectedIndex()==1)
					campos=panelServidor.getComponents();
				else if (tabbedPane.getSelectedIndex()==2)
					campos=panelRecibo.getComponents();
				else if (tabbedPane.getSelectedIndex()==3)
					campos=panelImpresoras.getComponents();
				
				boolean errorGuardando=false;
				// The components include the header labels, the row labels and the test button;
				// only combos and text fields become parameters, each named by its component name.
				for(int i=0;i<campos.length;i++){
					boolean guardar=false;
					Parametro parametro=new Parametro();
					
					if (campos[i] instanceof JComboPersonalizado) {
						parametro.setNombre(campos[i].getName());
						// The selected item is saved as text: the visible item for the visible
						// combos, and a class value for the hidden class combo.
						parametro.setValor(((JComboPersonalizado)campos[i]).getSelectedItem().toString());
						guardar=true;
						}
					else if (campos[i] instanceof JTextField){
						parametro.setNombre(campos[i].getName());
						parametro.setValor(((JTextField)campos[i]).getText());
						guardar=true;
					}
					
					if (guardar){
						try{
							// The busy cursor is set for each field and restored in finally, even
							// when the save throws.
							setCursor(curEspera);
							// Each field is saved on its own, so a failure is logged and flagged
							// while the loop goes on with the remaining fields.
							modelo.guardarParametro(parametro);
							// This runs once per saved field. The success message is written only
							// while no earlier field has failed, so a failure stays visible.
							if (!errorGuardando)
								escribirNotificacion("Los cambios han sido guardados");						
						}
						catch (Exception e1) {
							log.error("Error guardando el parametro "+parametro.getNombre(),e1);
							errorGuardando=true;
							escribirNotificacion("Error guardando el parÃ¡metro");
						}
						finally{
							setCursor(Cursor.getDefaultCursor());
						}
	
					}
				}
				try{
					// Reloaded even after a failed save, so the shared map reflects whatever the
					// model now holds; if the model call throws, the map keeps its previous
					// contents.
					ControladorOlb.parametros=modelo.obtenerParametrosHashMap();
					// CODIGO_VTID comes from the properties, not the table, as on every load
					ControladorOlb.parametros.put("CODIGO_VTID", ControladorOlb.getProdiedades().get("vtid"));
				}
				catch (Exception e1) {
					escribirNotificacion("Error recargando los parÃ¡metros");
				}
			}
        }		

		// Keeps the hidden class combo at the same index as the chosen printer name, so saving
		// pairs a name with the class from the same entry.
		if (e.getSource()==cboImpresoras)
			cboClaseImpresoras.setSelectedIndex(cboImpresoras.getSelectedIndex());
		
		// The test print uses the printer ControladorOlb already holds, not the combo selections,
		// which is why the button's tooltip asks to save first.
		if (e.getActionCommand().equals("testImpresion")){
			try {
				// Builds a one-item list holding a sample service with amount 100 and code 0, to
				// feed the receipt generator.
				ArrayList lista = new ArrayList();
				TransaccionServicio ts = new TransaccionServicio();
				ts.setServicio("TransacciÃ³n de prueba");
				ts.setMonto(new BigDecimal("100"));
				ts.setNombreProveedor("Proveedor prueba");
				ts.setCodigo(0);
				ts.setDescripcion("TransacciÃ³n de prueba");
				lista.add(ts);
				Recibo recibo = new Recibo();
				Impresora impresora = ControladorOlb.getInstance().getImpresora();
				if (impresora != null){
					CamposAdicionales camposAdicionales = new CamposAdicionales();
					// generarRecibo returns the path of the generated receipt, which printVoucher
					// then sends to the configured printer.
					String rutaFinal=recibo.generarRecibo(lista, "1000",camposAdicionales);

					UtilImpresora.printVoucher(rutaFinal,impresora,false,false);
				}
				else{
					escribirNotificacion("No existe impresora configurada");
				}
			} 
			catch (Exception e1) {
				// Any failure while building or printing the receipt is logged and shown, and the
				// dialog stays open.
				log.error("Error en la prueba de impresiÃ³n",e1);
				escribirNotificacion("Error en la prueba de impresiÃ³n");
			}
			
			
		}
	}
}
