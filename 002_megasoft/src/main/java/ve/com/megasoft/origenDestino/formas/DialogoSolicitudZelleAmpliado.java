/*
 * Shows a Swing dialog that collects the data for a Zelle request: identification type and number,
 * a purchase amount, a services amount, the bank, a payment reference and, when enabled, a virtual
 * terminal. The constructor loads the configuration, fills the bank and currency models and calls
 * construirPanelCampos to build and arrange the fields from numbered resource keys. It then lays
 * out the window, starts the focus helper and the inactivity timer, and shows it. On confirmation,
 * actionOK checks each field with its input verifier and copies the values into the shared
 * DatosOrigenDestino, stopping at the first field that fails. An optional Reminder issues the
 * cancel command once the data timeout runs out, and dispose stops it.
 */
package ve.com.megasoft.origenDestino.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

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
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

public class DialogoSolicitudZelleAmpliado  extends AbstractDialogoAmpliado {

	private static final long serialVersionUID = -5486713847239171834L;

	private static final Logger log = LogManager.getLogger(DialogoSolicitudZelleAmpliado.class);

	/**
	 * Stays null when the configured data timeout is zero or negative, which is why dispose checks
	 * it before cancelling.
	 */
	private transient Reminder reminder;
	
	public DialogoSolicitudZelleAmpliado(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosOrigenDestino datosOrigenDestino, int transOrigen) {
	

		super(parent, configuracion, datosOrigenDestino, resourceFile);
		log.info("constructor");
		// The timeout reaches Timer.schedule unchanged, so it is taken as milliseconds.
		if (configuracion.getTimeoutDatos() > 0)
		   reminder = new Reminder(configuracion.getTimeoutDatos());
		// A failure here is stored in excDialogo rather than thrown, and construction goes on.
		try {
			configuracionO2D = ConfiguracionO2D.getInstance();
			this.transOrigen = transOrigen;
		} 
		catch (Exception exc) {
			excDialogo = new VPosException(exc.getMessage());
		}

		//Para inicializar campos Zelle
		try {
			bancoO2DModel = configuracionO2D.getBancoAcqcodeZelle();

			String vlrkey = "";

			// Only the map values are shown, each with a leading space, in the map's iteration
			// order; the keys serve only to look the values up.
			Iterator<String> listaBco = configuracionO2D.getListaBcoTlf().keySet().iterator();
			while (listaBco.hasNext()) {
				vlrkey = listaBco.next();
				bancoTelfModel.addElement(" " + configuracionO2D.getListaBcoTlf().get(vlrkey));
			}
			lenJLabel = lenEtiqBancoTlf;
		}
		catch (Exception exc) {
			excDialogo = new VPosException(exc.getMessage());
		}
		
		//Moneda de la transaccion Zelle
		try {
			// The currency keys are copied into an array sized to the map, in iteration order; for
			// example, a map with two keys gives a two-element array, with c ending at 2.
			Iterator<String> iter = ConfiguracionO2D.getTipoMonedaZelle().keySet().iterator();
			tipoMonedaZelleModel = new String[ConfiguracionO2D.getTipoMonedaZelle().size()];
			String vlrkey = ""; 
			int c = 0;
			while (iter.hasNext()) {
				vlrkey = iter.next();
				tipoMonedaZelleModel[c] = vlrkey;
				c++;
			}
		}
		catch (Exception exc) {
			// Unlike the other blocks, a failure here ends the constructor: no panels are built,
			// the timers are not started and setVisible is never reached.
			return;
		}


		//Panel de campos para la captura de los datos de entrada
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Must run before the content pane is assembled and packed, because it fills camposPanel.
		construirPanelCampos();

		//Panel de botones para la captura de las acciones a ejecutar
		construirPanelBotones("Continuar", "Cancelar");

		String titulo = "";

		// Any failure reading the title key leaves the window title empty.
		try {
			titulo = resources.getString("window.title");
		} catch (Exception e) { }

		jContentPane.setLayout(new GridBagLayout());

		// Rows run top to bottom: messages at row 0, fields and help side by side at row 1,
		// buttons at row 2.
		int pos = 0;
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;

		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;

		// The literal gridy=2 matches the value pos holds after its two increments.
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		setTitle(titulo);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		setResizable(false);

		// pack sizes the window from the preferred sizes, so it must come after every panel is
		// added and before the window is placed and shown.
		pack();

		//Para darle el foco a la ventana, y no se vaya hacia atras
		FocusHack fh = new FocusHack(this);
		fh.start();
		// Puts the dialog's top-left corner on the parent's top-left corner.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);
		// The inactivity timer is started with this dialog and then initialised, before the window
		// is shown; actionOK cancels it.
		TimerInactividadOrigenDestino.start(this);
		TimerInactividadOrigenDestino.init();
		
		// Shown last, once layout, placement and timers are all in place.
		setVisible(true);
	}

	// Protected Methods
	@Override
    protected boolean actionOK() {
		
    	// Cancelled before any check, so a failed validation that returns false still leaves the
    	// inactivity timer stopped.
    	TimerInactividadOrigenDestino.cancel();
    	// The mode is written on every confirmation attempt, including ones that later fail
    	// validation.
    	datosOrigenDestino.setModo("2");	
    		
    	
    	//Para el tipo de Identificacion
		String valor = (String)tipoIdentificacion.getSelectedItem();
		datosOrigenDestino.setTipoIdentificacion(configuracionO2D.getCodigoTipoIdentificacion(valor));
		
		//Para la cedula o Identificacion
		if (cedulaIdentidad.getInputVerifier() != null) {
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) { 
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			datosOrigenDestino.setCedulaIdentidad(cedulaIdentidad.getText().trim());
		}
		
		//Para el monto de compra
		if(transOrigen != 1722) {
			// The amount is read only when none was preset, so its field was built. A preset amount
			// above zero is shown through the field built from campo + "T" and is kept as it is.
			if (montoCompra != null) {
				if (montoCompra.getInputVerifier() != null) {
					if (!montoCompra.getInputVerifier().verify(montoCompra)) {
						montoCompra.setBackground(Color.CYAN);
						montoCompra.requestFocusInWindow();
						return false;
					}
					// The trimmed text is converted by Conversion.formatMontoDouble before it is
					// stored as the transaction amount.
					datosOrigenDestino.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
				}
			}
		}
		
		//Para el codigo de banco o operador de datos telefonicos
		if (bancoO2D.getInputVerifier() != null) {
			if (!bancoO2D.getInputVerifier().verify(bancoO2D)) {
				bancoO2D.setBackground(Color.CYAN);
				bancoO2D.requestFocusInWindow();
				return false;
			}
			// The bank name shown in the combo is mapped to its acquirer code through the Zelle
			// configuration.
			valor = (String)bancoO2D.getSelectedItem();
			datosOrigenDestino.setAcqCode(configuracionO2D.getCodigoAcqcodeZelle(valor));
		}
		
		//Para el numero de la referencia del pago
		if (referencia.getInputVerifier() != null) {
			if (!referencia.getInputVerifier().verify(referencia)) {
				referencia.setBackground(Color.CYAN);
				referencia.requestFocusInWindow();
				return false;
			}
			// Stored untrimmed, unlike the identification number.
			datosOrigenDestino.setCriptograma(referencia.getText());
		}
		
		if (datosOrigenDestino.getTipoMoneda().equals("")) {
			String valorTipoMoneda = "USD";
			datosOrigenDestino.setTipoMoneda(valorTipoMoneda);
		}
				
		String valorMoneda;
		// The stored currency becomes the first value of the origin-destination currency map in
		// its iteration order; an empty map makes get(0) throw IndexOutOfBoundsException.
		ArrayList<String> values = new ArrayList<String>(ConfiguracionO2D.getTipoMonedaO2D().values());
		valorMoneda = values.get(0);
		
		datosOrigenDestino.setTipoMoneda(valorMoneda);

		//Para el VT Id
		if (sistConfiguracion.isActivada()) {
			if (datosOrigenDestino.getVtId().length() == 0) {
				InfoCombo infoVTId = (InfoCombo)vtIdASeleccionar.getSelectedItem();
				datosOrigenDestino.setVtId(infoVTId.getValor());
			}
		}
		
		// Reached only when every field with a verifier passed and its value was copied.
		return true;
	}

	@Override
	public void dispose() {
		// Cancelling the Timer drops the pending task, so the cancel command cannot fire after the
		// dialog is gone, and the timer thread ends.
		if (reminder != null)
			reminder.timer.cancel();
		super.dispose();
	}

	//Private Methods
	private void construirPanelCampos() {
		
		
		//Para el tipo de Identificacion
		campo = resources.getString("1.campo");
		armarEtiquetas(campo);
		eTipoIdentificacion.setText(resources.getString("1.label"));
		armarCampos(campo, 1);
		armarAcciones(campo);
		
	
		
		//Para la cedula o Identificacion a pagar
		campo = resources.getString("2.campo");
		armarEtiquetas(campo);
		eCedulaIdentidad.setText(resources.getString("2.label"));
		armarCampos(campo, 2);
		armarAcciones(campo);
				
		
		//Para el campo de montoCompra
		int pos = 3;
		if(transOrigen != 1722) {
			campo = resources.getString(pos + ".campo");
			armarEtiquetas(campo);
			eMontoCompra.setText(resources.getString(pos + ".label"));
			// A zero amount builds the editable field with its actions; a negative amount builds
			// neither variant.
			if (datosOrigenDestino.getMontoTransaccion() == 0) {
				armarCampos(campo, pos);
				armarAcciones(campo);
			} else if (datosOrigenDestino.getMontoTransaccion() > 0) {
				// No armarAcciones call is made for this variant.
				armarCampos(campo + "T", pos);
			}
			pos++;
		}
				
		//Para el campo monto Servicios
		if (transOrigen != 141) {
			campo = resources.getString(pos + ".campo");
			armarEtiquetas(campo);
			eMontoServicios.setText(resources.getString(pos + ".label"));
			armarCampos(campo, pos);
			pos++;
		}
					
		//Para el combo donde se escoge el banco al cual se le esta pagando
		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		eBancoO2D.setText(resources.getString(pos + ".label"));
		armarCampos(campo, pos);
		armarAcciones(campo);
		
		
		jpBancoO2D.setLayout(new GridBagLayout());
		jpBancoO2D.add(eBancoO2D, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		jpBancoO2D.add(bancoO2D, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 8, 0, 0)));
		pos++;
		

		// This second increment leaves one key number unused, so the reference reads key bank + 2.
		pos++;
		//Para la referencia
		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		eReferencia.setText(resources.getString(pos + ".label"));
		armarCampos(campo, pos);
		armarAcciones(campo);
				
		// Set after armarCampos, so this verifier is the one actionOK calls on the reference.
		referencia.setInputVerifier(new FormattedTextFieldVerifier()); 
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
				// A preset VT id is shown as a fixed value with wider padding (ipadx 90);
				// otherwise a selection combo gets ipadx 50.
				if (datosOrigenDestino.getVtId().length() > 0)
					super.armarTVerminal();
				else
					super.armarTVerminalASeleccionar();

				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 10, 8)));
				if (datosOrigenDestino.getVtId().length() > 0)
					jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				else
					jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
			}					
		}
		catch (Exception exc) {
			// An exception here ends the method before any of the nested sections are added to
			// camposPanel.
			excDialogo = new VPosException(exc.getMessage());
			return;
		}
		
		
		// Preparando paneles anidadas para mejorar presentacion
		// Primera sección: Datos del Cliente
		JPanel jpPanelCliente = new JPanel();
		GroupLayout layoutCliente  = new GroupLayout(jpPanelCliente);
		jpPanelCliente.setLayout(layoutCliente);
		layoutCliente.setAutoCreateGaps(true); 
		
		// igualar tamaño de labels de este panel 
		layoutCliente.linkSize( SwingConstants.VERTICAL, 
				new Component[] { eTipoIdentificacion, 
								  eCedulaIdentidad,
								  });
		 
		
		// Acomodar todos los elementos de esta seccion
		GroupLayout.ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(Alignment.TRAILING);
		
		GroupLayout.SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();		
		sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1.addGap(7);
		sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2.addGap(7);
		sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(Alignment.LEADING);		
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);
		
		GroupLayout.SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();		
		sequentialGroupClienteHorizontal.addGap(5);
		sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
		sequentialGroupClienteHorizontal.addGap(30);
		
		parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
		layoutCliente.setHorizontalGroup(parallelGroupClienteH);
		
		
		// Vertically, labels and fields form two stacked columns placed in parallel, so a label
		// lines up with its field only as far as their heights match.
		GroupLayout.ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(Alignment.LEADING);
		
		GroupLayout.SequentialGroup sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup(Alignment.TRAILING);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);
		
		GroupLayout.SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();		
		sequentialGroupClienteV.addGroup(parallelGroupCliente2);
		
		
		parallelGroupClienteV.addGroup(sequentialGroupClienteV);				
		layoutCliente.setVerticalGroup(parallelGroupClienteV);		
		
		// Segunda sección: Montos 
		JPanel jpPanelMontos = new JPanel();
		GroupLayout layoutMontos  = new GroupLayout(jpPanelMontos);
		jpPanelMontos.setLayout(layoutMontos);
		layoutMontos.setAutoCreateGaps(true); 
				
		// igualar tamaño de labels de este panel si hay montoCompra y montoServicios
		if (transOrigen == 1721 ) {		
			layoutMontos.linkSize( SwingConstants.VERTICAL, 
					new Component[] { eMontoCompra, 
									  eMontoServicios,
									  });
		}
		
		// Acomodar todos los elementos de esta seccion
		GroupLayout.ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(Alignment.TRAILING);
		
		GroupLayout.SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		if(transOrigen != 1722) {
			sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila1.addGap(7);
			// Picks the same variant that construirPanelCampos built, by the same null test that
			// actionOK uses.
			if (montoCompra != null) {
				sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}
		
		GroupLayout.SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
		// For 141 this row stays an empty group.
		if(transOrigen != 141) {
			sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2.addGap(7);
			sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		GroupLayout.ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(Alignment.LEADING);		
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);
		
		GroupLayout.SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();		
		sequentialGroupMontosHorizontal.addGap(5);
		sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		sequentialGroupMontosHorizontal.addGap(30);
		
		parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
		layoutMontos.setHorizontalGroup(parallelGroupMontosH);
		
		
		GroupLayout.ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(Alignment.LEADING);
		
		GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
		if(transOrigen != 1722) {
			sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if (transOrigen != 141) {
			sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
		if(transOrigen != 1722) {
			if (montoCompra != null) {
				sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}
		if (transOrigen != 141) {
			sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		GroupLayout.ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(Alignment.TRAILING);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);
		
		GroupLayout.SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();		
		// The 5-pixel top gap sits above the amounts section only; the client section has none.
		sequentialGroupMontosV.addGap(5);
		sequentialGroupMontosV.addGroup(parallelGroupMontos2);
		
		
		parallelGroupMontosV.addGroup(sequentialGroupMontosV);				
		layoutMontos.setVerticalGroup(parallelGroupMontosV);		
		
		// Tercera sección: Datos Fijos
		JPanel jpPanelFijos = new JPanel();
		GroupLayout layoutFijos  = new GroupLayout(jpPanelFijos);
		jpPanelFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true); 
		
		// igualar tamaño de labels de este panel para los combos
		layoutFijos.linkSize( SwingConstants.VERTICAL, 
				new Component[] { eBancoO2D, 
								  eReferencia });
								
		
		// Acomodar todos los elementos de esta seccion
		GroupLayout.ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(Alignment.TRAILING);
		
		GroupLayout.SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila1.addGap(7);
		sequentialGroupFijosFila1.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		
		// Holds the second row of this section, the reference.
		GroupLayout.SequentialGroup sequentialGroupFijosFila3 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila3.addComponent(eReferencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila3.addGap(7);
		sequentialGroupFijosFila3.addComponent(referencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(Alignment.LEADING);		
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);		
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila3);		
		
		GroupLayout.SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();		
		sequentialGroupFijosHorizontal.addGap(5);
		sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
		sequentialGroupFijosHorizontal.addGap(30);
		
		parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);
		layoutFijos.setHorizontalGroup(parallelGroupFijosH);
		
		
		GroupLayout.ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup(Alignment.LEADING);
		
		GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		sequentialGroupFijosColumna1.addComponent(eReferencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna2.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	
		sequentialGroupFijosColumna2.addComponent(referencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(Alignment.TRAILING);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);
		
		GroupLayout.SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();		
		sequentialGroupFijosV.addGap(5);
		sequentialGroupFijosV.addGroup(parallelGroupFijos2);			
		sequentialGroupFijosV.addGap(5);
		
		parallelGroupFijosV.addGroup(sequentialGroupFijosV);				
		layoutFijos.setVerticalGroup(parallelGroupFijosV);		
		
		// Padding izquierda y derecha de cada panel
		int xI = 20;
		int xF = 5;
				
		//Finalmente agregando a panel de todos los campos a recibir información
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(550, 250));
				
		camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", 
				GridBagConstraints.WEST, new Insets(10, xI, 0, xF)));		
		camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1", 
				GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
		camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints("gridx=0,gridy=2", 
				GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
		
		
		// The bank-phone panel takes row 3, and the virtual terminal, when enabled, takes row 4.
		camposPanel.add(jpBancoTelf, UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0, xI, 10, xF)));
		try {
			// The same activation check as above decides whether jpVTerminal was built; a failure
			// here just leaves that row out.
			if (ConfiguracionVP.getInstance().isActivada())
				camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0, 2, 10, 0)));
		} catch (Exception exc) { }
	}
		
	/**
	 * One-shot timeout: after the given milliseconds it issues the cancel command through
	 * windowAction. A java.util.Timer runs a non-daemon thread, so the timer is cancelled both
	 * here after firing and in dispose.
	 */
	public class Reminder {
		private final transient Timer timer = new Timer();

		public Reminder(int miliseconds) {
			timer.schedule(new RemindTask(), miliseconds);
		}

		class RemindTask extends TimerTask {
			@Override
			public void run() {
				windowAction("cmd.cancel");
				// Ends the timer thread once the single task has run.
				timer.cancel(); // Terminate the timer thread
			}
		}
	}
}
