/*
 * Builds and shows a Swing dialog that captures a customer's identification type and number, an
 * optional fiat amount, a phone area code and number, and, when the terminal configuration is
 * active, a virtual terminal ID, all written into the shared datosPetro. The constructor builds
 * the field panel through construirPanelCampos, stacks the message, field, help and button panels
 * in a GridBagLayout, starts the inactivity timer and then makes the window visible. actionOK
 * cancels the timers, checks each verified field in turn and copies its value into datosPetro; it
 * returns false at the first field that fails. Which amount rows appear depends on transOrigen and
 * on whether datosPetro already carries a transaction amount, and actionOK follows the same
 * conditions. When the configured data timeout is positive, the inner Reminder fires a cancel
 * action once that time has passed.
 */
package ve.com.megasoft.petro.forma;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Inherits the input components, panels, resources and shared state (datosPetro,
 * configuracionPetro, transOrigen, excDialogo) from AbstractDialogoAmpliadoPetro. This class only
 * lays them out and validates them.
 */
public class DialogoSolicitudPetroQponAmpliado  extends AbstractDialogoAmpliadoPetro{

	private static final long serialVersionUID = -5486713847239171834L;

	private static final Logger log = LogManager.getLogger(DialogoSolicitudPetroQponAmpliado.class);

	/**
	 * transOrigen selects the amount layout: 1722 drops the fiat amount row, 172 drops the service
	 * amount row, and 1721 also links the heights of the two amount labels.
	 */
	public DialogoSolicitudPetroQponAmpliado(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosPetro datosPetro, int transOrigen, Map<String,CamposEspeciales> valoresEspecialesDialogo) {
		super(parent, configuracion, datosPetro, valoresEspecialesDialogo, resourceFile);
		log.info( "constructor");

		// A timeout of zero or less creates no Reminder, so the dialog never cancels itself. The
		// Reminder is not kept; its timer and window listener keep it working.
		if( configuracion.getTimeoutDatos() > 0 )
		{   new DialogoSolicitudPetroQponAmpliado.Reminder(configuracion.getTimeoutDatos());	}

		// transOrigen is stored in the same try block as the configuration lookup, ahead of
		// construirPanelCampos, which branches on it.
		try {
			configuracionPetro = ConfiguracionPetro.getInstance();
			this.transOrigen = transOrigen;
		}catch (Exception e) {
			// The failure is recorded in excDialogo instead of being thrown, so the dialog is
			// still built and shown.
			excDialogo = new VPosException(e.getMessage());
		}

		// El panel de capturas
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder (BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		construirPanelCampos();

		// Panel de botones
		construirPanelBotones("Continuar","Cancelar");

		// El título de la ventana
		String title = "";
		// A missing or unreadable title key leaves the window title empty instead of stopping
		// construction.
		try { title = resources.getString("window.title"); }
		catch (Exception e){}

		// Ensamblar el panel de contenido
		jContentPane.setLayout(new GridBagLayout());

		// Grid rows: messages at 0, fields and help side by side at 1, buttons at 2.
		int pos = 0;

		// Panel de mensajes
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy="+pos+
				",gridwidth=2,fill="+GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, new Insets(0,0,0,0)));

		pos++;

		// Panel de capturas
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy="+pos,
				GridBagConstraints.NORTH, new Insets(0,0,0,0)));

		// Ayudas contextuales
		jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy="+pos,
				GridBagConstraints.NORTH, new Insets(0,0,0,0)));

		// After this increment pos is 2, the same row the button panel uses through its fixed
		// gridy=2.
		pos++;

		// Panel de botones
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill="+GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER, new Insets(0,0,0,0)));

		// Dibujar la ventana
		setTitle(title);
		getContentPane().add( jContentPane, java.awt.BorderLayout.CENTER );

		this.setResizable(false);
		// Packing comes after every panel is added, so the window takes its preferred size from
		// the finished content. It cannot be resized afterwards.
		this.pack();

		FocusHack fh = new FocusHack(this);
		fh.start();

		// Mostrar la ventana
		this.setLocation(parent.getLocation().x , parent.getLocation().y);
		// The dialog is placed at the parent's top-left corner and kept above other windows.
		setAlwaysOnTop(true);

		/* Cliente Permanente */ 
		TimerInactividadPetro.start(this);
		// The inactivity timer is bound to this dialog and initialised before the window appears.
		// actionOK cancels it along with cancelTVM.
		TimerInactividadPetro.init();

		// The window becomes visible only after its layout, position and timers are in place.
		setVisible(true);
	}

	/**
	 * Both timers are cancelled before any check runs, so they stay cancelled even when validation
	 * fails and false is returned.
	 */
	@Override
	protected boolean actionOK()			// Aprobar el cuadro de diálogo
	{
		/* Petro */
		TimerInactividadPetro.cancel();
		/* Cliente Permanente */
		TimerInactividadPetro.cancelTVM();

		// The capture mode and the identification type are written before validation, so they are
		// already set in datosPetro when the method returns false.
		datosPetro.setModoCaptura(2);
		
		// Procesa los campos
		String valor=(String)tipoIdentificacion.getSelectedItem();
		// The text shown in the combo is turned into a code through configuracionPetro, so the
		// combo entries must match the names it knows.
		datosPetro.setTipoIdentificacion(configuracionPetro.getCodigoTipoIdentificacion(valor));
				
		// The same pattern repeats for each field. A field with no InputVerifier is neither
		// checked nor copied. A failing field turns cyan, takes focus and stops the method, so
		// with several bad fields only the first, in the order ID, amount, area code, phone, is
		// marked.
		if( cedulaIdentidad.getInputVerifier() != null ) {
			if( !cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad) ) {
				cedulaIdentidad.setBackground(Color.cyan);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			
			// The ID number is trimmed before it is stored; the phone number below is stored as
			// typed.
			datosPetro.setCedula(cedulaIdentidad.getText().trim());	
		}

		// El monto fiat solo se captura cuando la transacción no trae monto
		if( transOrigen != 1722 )
		{
			// This matches construirPanelCampos, which builds an editable amount only when the
			// transaction amount is exactly 0. Example: with amount 0 the typed fiat value is
			// verified and stored; with amount 150.0 the read-only variant was shown and
			// setMontoFiat is never called here.
			if(datosPetro.getMontoTransaccion().doubleValue()==0)
			{
				if( montoFiat.getInputVerifier() != null ) {
					if( !montoFiat.getInputVerifier().verify(montoFiat) ) {
						montoFiat.setBackground(Color.cyan);
						montoFiat.requestFocusInWindow();
						return false;
					}
					datosPetro.setMontoFiat(Conversion.formatMontoDouble(montoFiat.getText().trim()));
				}
			}
		}

		//Número de teléfono
		if( codigoArea.getInputVerifier() != null ) {
			if( !codigoArea.getInputVerifier().verify(codigoArea) ) {
				codigoArea.setBackground(Color.cyan);
				codigoArea.requestFocusInWindow();
				return false;
			}
			// The area code is the combo's selected item cast to String.
			datosPetro.setAreaTelefono((String)codigoArea.getSelectedItem());	
		}
		
		if( numeroTelefono.getInputVerifier() != null ) {
			if( !numeroTelefono.getInputVerifier().verify(numeroTelefono) ) {
				numeroTelefono.setBackground(Color.cyan);
				numeroTelefono.requestFocusInWindow();
				return false;
			}
			datosPetro.setNumeroTelefono(numeroTelefono.getText());	
		}

		// The currency code is fixed and does not depend on any input.
		datosPetro.setTipoMoneda("928");

		// Cliente Permanente: si no hay terminal virtual asignado, se toma el seleccionado
		if( sistConfiguracion.isActivada() && datosPetro.getVtId().length()==0)
		{
			// This mirrors construirPanelCampos, which builds the vtIdASeleccionar selector when
			// datosPetro has no vtId. Here the terminal is taken from the selected InfoCombo's
			// value.
			InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
			datosPetro.setVtId(infoVTId.getValor());
		}

		// Reached only when every verified field passed.
		return true;
	}

	// Construir el panel de campos
	private void construirPanelCampos()
	{
		// Tipo de identificación
		campo=resources.getString("1.campo");
		// Each field follows the same steps: label component, label text from "<n>.label", input
		// built from "<n>.campo" with index n, then its actions. The index must match the resource
		// key prefix.
		armarEtiquetas(campo);
		eTipoIdentificacion.setText(resources.getString("1.label"));
		armarCampos(campo, 1);
		armarAcciones(campo);

		// Cédula de identidad
		campo=resources.getString("2.campo");
		armarEtiquetas(campo);
		eCedulaIdentidad.setText(resources.getString("2.label"));
		armarCampos(campo, 2);
		armarAcciones(campo);

		// pos is the next resource index. Example: transOrigen 1721 puts the amount on keys "3.*"
		// and the phone on "4.*"; transOrigen 1722 skips the amount, so the phone uses "3.*".
		int pos=3;
		// Monto Fiat
		if( transOrigen != 1722 )
		{
			campo=resources.getString((pos)+".campo");
			armarEtiquetas(campo);
			eMontoFiat.setText(resources.getString((pos)+".label"));
			// A zero amount builds the editable field with its actions. A positive amount builds
			// the read-only "T" variant with no actions. A negative amount builds neither.
			if( datosPetro.getMontoTransaccion().doubleValue()==0 )
			{
				armarCampos(campo, pos);
				armarAcciones(campo);
			}
			else if( datosPetro.getMontoTransaccion() > 0.0 )
			{
				// Monto ya definido: campo de solo lectura
				armarCampos(campo+"T", pos);
			}
			// The index moves on only when the amount row used one, so the phone row takes the
			// next free key.
			pos++;
		}


		//Número de teléfono
		campo=resources.getString((pos)+".campo");
		armarEtiquetas(campo);
		eNumeroTelefono.setText(resources.getString((pos)+".label"));		
		armarCampos(campo, (pos));
		// The phone row has two inputs, so actions are wired by their literal names instead of by
		// campo.
		armarAcciones("codigoArea");
		armarAcciones("numeroTelefono");
		
		jpNumeroTelefono.setLayout(new GridBagLayout());
		// Area code and number sit side by side with a 6-pixel gap, forming the single input
		// placed next to eNumeroTelefono.
		jpNumeroTelefono.add(codigoArea, UtilFormas.setGridContraints("gridx=0,gridy=0",
				GridBagConstraints.WEST, new Insets(0,0,0,6)));
		jpNumeroTelefono.add(numeroTelefono, UtilFormas.setGridContraints("gridx=1,gridy=0",
				GridBagConstraints.WEST, new Insets(0,0,0,0)));

		// Mostrar ID de Terminal configurable TVM
		try {
			// If datosPetro already has a vtId it is shown as fixed text, otherwise a selector is
			// built. The ipadx values widen whichever component is used.
			if( ConfiguracionVP.getInstance().isActivada() ) {
				if( datosPetro.getVtId().length() > 0 )
				{  super.armarTVerminal(); }
				else { super.armarTVerminalASeleccionar(); }
				
				jpVTerminal=new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal,UtilFormas.setGridContraints("gridx=0,gridy=0"
						,GridBagConstraints.EAST, new Insets(0,130,10,8)));
				if( datosPetro.getVtId().length() > 0 )
				{ jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90",
					GridBagConstraints.WEST, new Insets(0,0,10,0))); }
				else
				{
					jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50",
							GridBagConstraints.WEST, new Insets(0,0,10,0)));
				}
			}
		} catch (Exception e) {
			// Returning here skips all of the panel assembly below, so camposPanel stays empty
			// apart from its border.
			excDialogo = new VPosException(e.getMessage());
			return;
		}

		JPanel jpPanelCliente = new JPanel();
		GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
		jpPanelCliente.setLayout(layoutCliente);
		layoutCliente.setAutoCreateGaps(true);

		// Axis 1 is SwingConstants.VERTICAL, so the two labels are given the same height.
		layoutCliente.linkSize(1, new Component[] {eTipoIdentificacion,eCedulaIdentidad});

		// Horizontally each row is label, 7-pixel gap, input. The two rows share a leading-aligned
		// group with 5 pixels of space before it and 30 after.
		GroupLayout.ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila1.addComponent(eTipoIdentificacion,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1.addGap(7);
		sequentialGroupClienteFila1.addComponent(tipoIdentificacion,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent(eCedulaIdentidad,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2.addGap(7);
		sequentialGroupClienteFila2.addComponent(cedulaIdentidad,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);

		GroupLayout.SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
		sequentialGroupClienteHorizontal.addGap(5);
		sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
		sequentialGroupClienteHorizontal.addGap(30);

		parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
		layoutCliente.setHorizontalGroup(parallelGroupClienteH);


		// Vertically the labels stack in one column and the inputs in another, and the two columns
		// run side by side.
		GroupLayout.ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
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

		JPanel jpPanelMontos = new JPanel();
		GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
		jpPanelMontos.setLayout(layoutMontos);
		layoutMontos.setAutoCreateGaps(true);

		if( transOrigen==1721 )
		{ layoutMontos.linkSize(1, new Component[] {eMontoFiat,eMontoServicios}); }

		GroupLayout.ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		// The fiat row exists only when transOrigen is not 1722. A null montoFiat means the
		// read-only montoFiatT was built instead.
		if( transOrigen != 1722 )
		{   sequentialGroupMontosFila1.addComponent(eMontoFiat,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		sequentialGroupMontosFila1.addGap(7);
		if( montoFiat != null )
		{  sequentialGroupMontosFila1.addComponent(montoFiat,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);}
		else { sequentialGroupMontosFila1.addComponent(montoFiatT,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);	}}

		GroupLayout.SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
		// The service amount row is left out only for transOrigen 172, not 1722. So 1722 shows
		// only the service row, 172 only the fiat row, and other values both.
		if( transOrigen != 172 ) {
			sequentialGroupMontosFila2.addComponent(eMontoServicios,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2.addGap(7);
			sequentialGroupMontosFila2.addComponent(montoServicios,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);

		GroupLayout.SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
		sequentialGroupMontosHorizontal.addGap(5);
		sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		sequentialGroupMontosHorizontal.addGap(30);

		parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
		layoutMontos.setHorizontalGroup(parallelGroupMontosH);


		GroupLayout.ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);

		GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
		// The vertical columns repeat the same transOrigen and null checks, so every component
		// placed horizontally is also placed vertically, which GroupLayout requires.
		if( transOrigen != 1722 ) {   sequentialGroupMontosColumna1.addComponent(eMontoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);  }
		if( transOrigen != 172 ) {   sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE); }

		GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
		if( transOrigen != 1722 ) { if( montoFiat != null )
		{  sequentialGroupMontosColumna2.addComponent(montoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE); }
		else  { sequentialGroupMontosColumna2.addComponent(montoFiatT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE); } }
		if( transOrigen != 172 ) { sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE); }

		GroupLayout.ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);

		GroupLayout.SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();
		sequentialGroupMontosV.addGap(5);
		sequentialGroupMontosV.addGroup(parallelGroupMontos2);

		parallelGroupMontosV.addGroup(sequentialGroupMontosV);
		layoutMontos.setVerticalGroup(parallelGroupMontosV);



		JPanel jpPanelFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
		jpPanelFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true);

		layoutFijos.linkSize(1, new Component[] {eNumeroTelefono});

		GroupLayout.ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);


		GroupLayout.SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila1.addComponent(eNumeroTelefono,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila1.addGap(7);
		sequentialGroupFijosFila1.addComponent(jpNumeroTelefono,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);

		GroupLayout.SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
		sequentialGroupFijosHorizontal.addGap(5);
		sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
		sequentialGroupFijosHorizontal.addGap(30);

		parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);
		layoutFijos.setHorizontalGroup(parallelGroupFijosH);

		GroupLayout.ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
	   sequentialGroupFijosColumna1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	   
	   GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
	   sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);	   
	   
		GroupLayout.ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);
	
		GroupLayout.SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
		sequentialGroupFijosV.addGap(5);
		sequentialGroupFijosV.addGroup(parallelGroupFijos2);
		// The phone panel alone gets 5 pixels below it as well as above.
		sequentialGroupFijosV.addGap(5);

		parallelGroupFijosV.addGroup(sequentialGroupFijosV);
		layoutFijos.setVerticalGroup(parallelGroupFijosV);


		// Each sub-panel uses a left inset of 20 and a right inset of 5 so their left edges line
		// up.
		int xI=20, xF=5;
		camposPanel.setBorder (BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(550, 250));
		camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0",
				GridBagConstraints.WEST, new Insets(10,xI,0,xF)));

		camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1",
				GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
		
		camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints("gridx=0,gridy=2",
				GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));

		try {
			// The terminal row uses gridy=4 while row 3 stays empty; GridBagLayout gives empty
			// rows no height. The configuration is read again here, and any exception simply
			// leaves the terminal row out.
			if( ConfiguracionVP.getInstance().isActivada() ) {
				camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=4",
						GridBagConstraints.WEST, new Insets(0, 2, 10, 0)));
			}
		}catch (Exception e) {}
		
	}


	/**
	 * An inner (non-static) class, so its timer can call this dialog's addWindowListener and
	 * windowAction.
	 */
	public class Reminder {
		private final transient Timer timer;

		public Reminder(int miliseconds) {
			timer = new Timer();
			// A one-shot task that runs once the given number of milliseconds has passed.
			timer.schedule(new RemindTask(), miliseconds);
			// Closing the window cancels the timer, so the cancel action never reaches a closed
			// dialog and the timer thread ends.
			addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent evt) {
					timer.cancel();
				}
			});
		}

		class RemindTask extends TimerTask {
			@Override
			public void run() {
				// Runs on the Timer thread, not the Swing event thread. It triggers the same
				// command as the cancel button, then ends the timer thread because nothing else is
				// scheduled on it.
				windowAction("cmd.cancel");
				timer.cancel(); //Terminate the Timer thread
			}
		}
	}
}
