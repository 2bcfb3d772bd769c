/*
 * A checkout dialog that reuses the cart layout but replaces its buttons with Procesar and
 * Cancelar. When the controller is not integrated, it also adds client ID and account-type inputs.
 * Procesar, by click or Enter, checks that the table has rows and, when required, an ID, then
 * disables both buttons and queues procesarTransacciones on the event thread. That method stores
 * the extra fields in the controller and runs the cart's transactions. On full success it resets
 * the table and empties the cart. transaccionesProcesadas, filled there, decides in cerrar whether
 * the cart is emptied on close.
 */
package ve.com.megasoft.olbpos.forms.secundarias;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.forms.modificados.JBotonCancelar;
import ve.com.megasoft.olbpos.forms.modificados.JCampoNumerico;
import ve.com.megasoft.olbpos.forms.modificados.JComboPersonalizado;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;

public class PantallaCarritoFinalizar extends PantallaCarrito implements
		ActionListener, KeyListener {

	private static final long serialVersionUID = 1776535197331616450L;

	private static final Logger log = LogManager
			.getLogger(PantallaCarritoFinalizar.class);

	private JButton botonProcesar = null;

	/**
	 * Separate from the parent's private field of the same name; the overridden inicializarBotones
	 * creates this one, so it is the button shown and the one accionProcesar disables.
	 */
	private JBotonCancelar botonCancelar = null;
	
	private JCampoNumerico txtCedula = null;

	/**
	 * Counts transactions answered "00" across all runs of procesarTransacciones; nothing here
	 * resets it.
	 */
	int transaccionesProcesadas = 0;

	public PantallaCarritoFinalizar(JDialog ventanaPadre, int ejeX, int ejeY) {
		super(ventanaPadre, "Finalizar proceso de compra", true);
		setBounds(ejeX, ejeY, 0, 0);

	}

	public PantallaCarritoFinalizar(JFrame ventanaPadre, int ejeX, int ejeY) {
		super(ventanaPadre, "Finalizar proceso de compra", true);
		setBounds(ejeX, ejeY, 0, 0);

	}

	public PantallaCarritoFinalizar(JDialog ventanaPadre, String titulo,
			boolean modal) {
		super(ventanaPadre, titulo, modal);

	}

	/**
	 * Shows the account labels. cboComboValoresCtas, kept hidden, holds the codes at the same
	 * indexes, and its selection is what gets sent as TIPO_CUENTA.
	 */
	JComboPersonalizado cboComboCtas = null;
	
	JComboPersonalizado cboComboValoresCtas= null;
	
	JComboPersonalizado cboComboTipos = null;

	@Override
	protected void inicializarBotones(JPanel panelBotones) {

		botonProcesar = new JButton("Procesar");
		
		 botonProcesar.addKeyListener(this);
		botonProcesar.setBounds(0, 0, 20, 20);
		
		botonCancelar = new JBotonCancelar(this, "Cancelar");
		botonProcesar.addActionListener(this);
		
		try
		{
			// Only non-integrated mode shows the extra inputs and puts the buttons inside them;
			// integrated mode places the buttons in the parent's panelBotones.
			if(!ControladorOlb.getInstance().isIntegrada())
			{
				
				JPanel panelDatosAdicionales = new JPanel();
			    panelDatosAdicionales.setLayout(new FlowLayout());
			    panelDatosAdicionales.setBorder(
			        BorderFactory.createTitledBorder("Datos Adicionales"));
			    
			    JPanel panelCedula = new JPanel();
			    panelCedula.setLayout(new FlowLayout());
			    
			    JPanel panelCuenta = new JPanel();
			    panelCuenta.setLayout(new FlowLayout());
			    
			    JPanel panelFinal = new JPanel();
			    panelFinal.setLayout(new FlowLayout());
			    
			    JLabel lblTipo =  new JLabel("Cedula/Rif:");
			    JLabel lblTipoCta =  new JLabel("Tipo de cuenta:");
			    JLabel lblBlanco1 =  new JLabel();
			    
			    
			
			    txtCedula = new JCampoNumerico();
			    txtCedula.setPreferredSize(new Dimension(70,25));
			    String[] tipos = ControladorOlb.getValorParametro("TIPOS_PERSONAS").split(",");
			    String[] valores = ControladorOlb.getValorParametro("TIPOS_CUENTAS").split(",");
			    String[] tipoCtas = new String[valores.length];
			    String[] valoresCtas = new String[valores.length];
			    // Each entry is split as code=label. Example: "X=Uno,Y=Dos" gives codes [X, Y] and
			    // labels [Uno, Dos]; an entry without '=' throws on temp[1] and is reported by the
			    // catch below.
			    for(int i=0; i < valores.length ; ++i)
			    {
			    	String[] temp = valores[i].split("=");
			    	valoresCtas[i] = temp[0];
			    	tipoCtas[i] = temp[1];
			    			  
			    }
			    cboComboTipos = new JComboPersonalizado(tipos);
			    cboComboCtas = new JComboPersonalizado(tipoCtas);
			    cboComboCtas.addActionListener(this);
			    cboComboValoresCtas = new JComboPersonalizado(valoresCtas);
			    cboComboValoresCtas.setVisible(false);
			   
			    panelCedula.add(lblTipo);
			    panelCedula.add(cboComboTipos);
			    panelCedula.add(txtCedula);
			    
			    
			    panelCuenta.add(lblTipoCta);
			    panelCuenta.add(cboComboCtas);
			    panelCuenta.add(lblBlanco1);
			    panelCuenta.add(cboComboValoresCtas);
			    panelFinal.add(botonProcesar);
				panelFinal.add(botonCancelar);
			    panelDatosAdicionales.add(panelCedula);
			    panelDatosAdicionales.add(panelCuenta);
			    panelDatosAdicionales.add(panelFinal);
				
				panelPrincipal.add(panelDatosAdicionales,BorderLayout.SOUTH);
			}
			else
			{
				panelBotones.add(botonProcesar);
				panelBotones.add(botonCancelar);
			}
		}
		catch (Exception e) {
			escribirNotificacion("Error consultando par"+"\u00e1"+"metro de integraci"+"\u00f3"+"n");
			
		}
			
		// Runs even after a failure above; only column 4 is hidden, because this override replaces
		// the parent's calls for columns 5 and 6.
		utilPanelTransacciones.ocultarColumna(4);

	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		if (evt.getSource() == botonProcesar)
			accionProcesar();
		// Copies the label index to the hidden code combo so both stay aligned.
		if(evt.getSource() == cboComboCtas)
			cboComboValoresCtas.setSelectedIndex(((JComboBox)evt.getSource()).getSelectedIndex());
	}

	protected void accionProcesar() {
		boolean Proseguir = true;
		ControladorOlb con =  null;
		try
		{
		    con = ControladorOlb.getInstance();
			if (utilPanelTransacciones.getModeloTabla().getRowCount() > 0) {
				
				// The ID is required only in non-integrated mode, where txtCedula exists; blank or
				// whitespace-only text stops processing.
				if (!con.isIntegrada() && txtCedula.getText().trim().equals("")){
					escribirNotificacion("Debe indicar la cedula del cliente");
					txtCedula.requestFocus();
					Proseguir = false;
				}
				if(Proseguir)
				{
					escribirNotificacion("Procesando transacciones...");
					botonProcesar.setEnabled(false);
					botonCancelar.setEnabled(false);
					// Processing runs later on the event thread, after this handler returns, with
					// both buttons already disabled against a second submit.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {

							procesarTransacciones();
						}
					});
			
				}	
			} 
			else {
				escribirNotificacion("No existen transacciones a procesar");
			}
				
		}
		catch (Exception e) {
			escribirNotificacion(e.getMessage());
		}
	}

	private void procesarTransacciones() {

		ArrayList lista = null;
		try {
			setCursor(curEspera);
			boolean conErrores = false;

			ControladorOlb controlador = ControladorOlb.getInstance();
			if (!controlador.isIntegrada()) {
			// Clearing first drops values from an earlier run. Example: type "X" and ID "123" are
			// stored as CEDULA_CLIENTE "X-123".
			controlador.camposAdicionales.clear();
			controlador.camposAdicionales.put("TIPO_CUENTA", cboComboValoresCtas.getSelectedItem());
			controlador.camposAdicionales.put("CEDULA_CLIENTE", cboComboTipos.getSelectedItem()+"-"+txtCedula.getText());
			}
			lista = controlador.procesarTransacciones();
	        

			Iterator it = lista.iterator();

			// Stops at the first response code other than "00", and only transactions before it
			// are counted. Example: codes 00, 00, 05 add 2 to the count and set conErrores.
			while (it.hasNext()) {
				
				TransaccionServicio transaccionServicio = (TransaccionServicio) it
						.next();
				

				if (!transaccionServicio.getCodigoRespuesta().equals("00")) {
					conErrores = true;
					break;
				}
				transaccionesProcesadas++;
			}
			

			if (conErrores) {
				escribirNotificacion("Existen transacciones que no han sido procesadas.");
				// Re-enabling both buttons lets the user retry; the cart is left as it is.
				botonProcesar.setEnabled(true);
				botonCancelar.setEnabled(true);
			} else {
				// An empty list shows no message but still counts as error-free, so the reset
				// below runs.
				if (lista.size() > 0){
					escribirNotificacion("Las transacciones han sido procesadas exitosamente.");
				}
					
				
						
			}

			// Runs only when every transaction succeeded: the table is reset and the cart emptied.
			// Procesar then ends disabled, and only Cancelar stays active.
			if (!conErrores) {
			reiniciarPanelTransacciones();
			controlador.vaciarCarrito();
			botonProcesar.setEnabled(false);
			botonCancelar.setEnabled(true);
			}

		} catch (Exception e) {

			// On an exception the buttons are not re-enabled, and the cursor is restored in
			// finally.
			escribirNotificacion(e.getMessage());
			log.error(
					"Error intentando procesar las transacciones del carrito de servicios",
					e);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}

	}

	@Override
	public void ocultar() {

	}
	@Override
	protected void limpiarFormulario() {

	}

	@Override
	protected void cerrar() {

		// If any transaction succeeded, the controller's cart is emptied before closing; if that
		// fails, the dialog stays open with a message.
		if (transaccionesProcesadas > 0) {
			try {

				ControladorOlb controlador = ControladorOlb.getInstance();
				controlador.vaciarCarrito();
				dispose();
			} catch (Exception e) {
				escribirNotificacion("Error vaciando el carrito de transacciones");
			}
		} else {
			dispose();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		 
		// Enter on the focused Procesar button takes the same path as a click.
		if(e.getSource() == botonProcesar && e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			accionProcesar();
		}
	}

}
