/*
 * Builds and shows a dialog that collects the data for a transfer request and copies it into the
 * shared DatosOrigenDestino object. The constructor reads the configuration and the
 * destination-account list, builds the field panel, and then starts the inactivity timer and shows
 * the dialog. The field panel has an identity block, an amounts block, a
 * source-account/operation-code block, a destination list and an optional virtual-terminal block.
 * Which rows and which resource entries appear depends on transOrigen and on the ConfiguracionO2D
 * flags. When the user confirms, actionOK checks the fields in a fixed order and writes each valid
 * value into datosOrigenDestino. It stops with false at the first field that fails. An optional
 * Reminder cancels the dialog after the configured data timeout; dispose stops it.
 */
package ve.com.megasoft.origenDestino.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Group;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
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

/**
 * Concrete transfer-request dialog: the fields, panels, resources and the windowAction hook it
 * uses all come from AbstractDialogoAmpliado and its parents.
 */
public class DialogoSolicitudTransferenciaAmpliado extends AbstractDialogoAmpliado {

	

	private static final long serialVersionUID = -5486713847239171834L;

	private static final Logger log = LogManager.getLogger(DialogoSolicitudTransferenciaAmpliado.class);
	
	/**
	 * Configuration errors do not escape the constructor; they are stored in excDialogo, and the
	 * dialog is still built and shown at the end. transOrigen selects which amount rows and
	 * resource numbering are used.
	 */
	public DialogoSolicitudTransferenciaAmpliado(JFrame parent,
		ConfiguracionVU configuracion, String resourceFile,
		DatosOrigenDestino datosOrigenDestino, int transOrigen) {

		super(parent,configuracion,datosOrigenDestino,resourceFile);
		
		log.info("constructor");

		// A timeout of zero or less creates no Reminder, so the field stays null; dispose checks
		// for that.
		if (configuracion.getTimeoutDatos() > 0) {
			// The Reminder cancels the dialog once the data timeout has elapsed; dispose stops it.
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}
		
		// If getInstance throws, transOrigen is not assigned here, and the error is kept for the
		// caller in excDialogo.
		try {
			configuracionO2D = ConfiguracionO2D.getInstance();
			this.transOrigen = transOrigen;
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		
		// A failure here replaces any error stored by the previous block, so only the last
		// configuration error is kept.
		try {
			bancoO2DModel = configuracionO2D.getBancoAcqcodep2c();
			String key = "";
			// Each destination-account value is added with a leading space; actionOK trims the
			// selection before looking its code up again. Entries appear in the map's key
			// iteration order.
			Iterator<String> it = configuracionO2D.getListaCtaTrans().keySet().iterator();
			while ( it.hasNext() )
			{
				key = it.next();
				ctaTransModel.addElement(" "+configuracionO2D.getListaCtaTrans().get(key));
			}
			lenJLabel = lenEtiqBancoTlf;
		}catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		// camposPanel must use GridBagLayout before construirPanelCampos runs, because that method
		// adds its sub-panels with GridBag constraints.
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		construirPanelCampos();
		construirPanelBotones("Continuar", "Cancelar");

		// If the "window.title" resource is missing, the dialog title stays empty instead of the
		// constructor failing.
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {}

		// Grid: row 0 holds the message panel across both columns, row 1 holds the fields (column
		// 0) beside the help image (column 1), and row 2 holds the buttons. pos is 2 by the time
		// the buttons are added, which matches the literal gridy=2.
		int pos = 0;
		jContentPane.setLayout(new GridBagLayout());
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints(
			"gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
			GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
			GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy=" + pos,
			GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2" + ",fill=" + GridBagConstraints.HORIZONTAL,
			GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		setTitle(title);
		getContentPane().add(jContentPane,BorderLayout.CENTER);
		setResizable(false);
		// pack must run after every panel has been added so the fixed-size, non-resizable window
		// fits them.
		pack();
		FocusHack fh=new FocusHack(this);
		fh.start();

		// Places the dialog at the parent's top-left corner; a null parent would throw here.
		setLocation(parent.getLocation().x,
				parent.getLocation().y);
		this.setAlwaysOnTop(true);
		
		// The inactivity timer is started and reset before the dialog becomes visible, so the
		// countdown also covers the time the window is shown.
		TimerInactividadOrigenDestino.start(this);
		TimerInactividadOrigenDestino.init();
		setVisible(true);
	}

	/**
	 * Checks and copies the fields in order: identity, purchase amount, source account, operation
	 * code, destination, acquirer code and virtual terminal. On the first failing verifier it
	 * paints that field cyan, focuses it and returns false. Values from earlier fields have
	 * already been written into datosOrigenDestino at that point. The inactivity timer is
	 * cancelled before any check.
	 */
	@Override
	protected boolean actionOK() {

		String valor;
		
		TimerInactividadOrigenDestino.cancel();

		datosOrigenDestino.setModo("2");

		valor = (String) tipoIdentificacion.getSelectedItem();
			
		datosOrigenDestino.setTipoIdentificacion(configuracionO2D.getCodigoTipoIdentificacion(valor));
	
		// A field is copied only when it has an InputVerifier; one without a verifier leaves the
		// previous value in datosOrigenDestino.
		if (cedulaIdentidad.getInputVerifier() != null) {
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			datosOrigenDestino.setCedulaIdentidad(cedulaIdentidad.getText().trim());
		}
		
		// Code 1722 has no purchase-amount row. montoCompra is null when construirPanelCampos
		// built the "T" variant for a preset amount, so that preset amount is kept.
		if (transOrigen != 1722){
			if (montoCompra != null){
				if (montoCompra.getInputVerifier() != null) {
					if (!montoCompra.getInputVerifier().verify(montoCompra)) {
						montoCompra.setBackground(Color.CYAN);
						montoCompra.requestFocusInWindow();
						return false;
					}
					datosOrigenDestino.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
				}
			}
		}	

		if (cuentaOrigen.getInputVerifier() != null) {
			if (!cuentaOrigen.getInputVerifier().verify(cuentaOrigen)) {
				cuentaOrigen.setBackground(Color.CYAN);
				cuentaOrigen.requestFocusInWindow();
				return false;
			}
			datosOrigenDestino.setCuentaOrigen(cuentaOrigen.getText());
		}
		
		// When the operation code is required, it must pass its verifier (attached only in that
		// case in construirPanelCampos). When it is only shown, its text is copied without any
		// check.
		if ( ConfiguracionO2D.getRequiredOTPCInmediato() ){
			if (codigoOperacion.getInputVerifier() != null) {
				if (!codigoOperacion.getInputVerifier().verify(codigoOperacion)) {
					codigoOperacion.setBackground(Color.CYAN);
					codigoOperacion.requestFocusInWindow();
					return false;
				}

				datosOrigenDestino.setCriptograma(codigoOperacion.getText());
			}		
		}else if ( ConfiguracionO2D.getCampoOTPCInmediato() ){
			datosOrigenDestino.setCriptograma(codigoOperacion.getText());
		}
		
		// trim removes the leading space added to every list entry in the constructor, so the text
		// matches the ConfiguracionO2D key again.
		valor = (String) ctaTrans.getSelectedValue();

		String datos = configuracionO2D
				.getCodigoCtaTrans(valor.trim());
		
		datosOrigenDestino.setCuentaDestino(datos);

		// With no bank selected, the acquirer code is the first four characters of the source
		// account, for example "1234567890" gives "1234". This requires an account at least four
		// characters long. With a bank selected, the code comes from the bank lookup instead.
		if (bancoO2D.getSelectedItem().equals("")){
			valor = cuentaOrigen.getText().trim().substring(0, 4);
			datosOrigenDestino.setAcqCode(valor);
		}else{
			valor = (String) bancoO2D.getSelectedItem();
			datosOrigenDestino.setAcqCode(configuracionO2D.getCodigoAcqcodep2c(valor));
		}

		if (sistConfiguracion.isActivada())
		{
			// A virtual terminal already present in datosOrigenDestino is kept; only an empty one
			// is filled from the selector combo.
			if ( datosOrigenDestino.getVtId().length() == 0 )
			{
				InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
				datosOrigenDestino.setVtId(infoVTId.getValor());
			}
		}
		return true;
	}
	
	/**
	 * Resource entries are read by number ("N.campo", "N.label"). Entries 1 and 2 are fixed, and
	 * later numbers shift with transOrigen. Code 141 uses 3 purchase, 4 bank, 5 account, 6
	 * operation code, 7 destination. Code 1722 uses 3 services, then 4 to 7 in the same order. Any
	 * other code uses 3 purchase, 4 services, 5 bank, 6 account, 7 operation code, 8 destination.
	 */
	private void construirPanelCampos() {

		campo = resources.getString("1.campo");
		armarEtiquetas(campo);
		eTipoIdentificacion.setText(resources.getString("1.label"));

		armarCampos(campo,1);
		armarAcciones(campo);
		
		campo = resources.getString("2.campo");
		armarEtiquetas(campo);
		eCedulaIdentidad.setText(resources.getString("2.label"));
		
		armarCampos(campo,2);
		armarAcciones(campo);

		int pos =3;
		if ( transOrigen != 1722 ){
			campo = resources.getString(pos+".campo");
			armarEtiquetas(campo);
			eMontoCompra.setText(resources.getString(pos+".label"));
			// An amount of zero builds the editable field with its actions. A positive preset
			// amount builds the "T"-suffixed field with no actions attached.
			if (datosOrigenDestino.getMontoTransaccion().doubleValue() == 0.0 ){
				armarCampos(campo,pos);
				armarAcciones(campo);
			}
			else if (datosOrigenDestino.getMontoTransaccion().doubleValue() > 0.0 ){
				armarCampos(campo+"T",pos);
			}
			
			pos++;
		}
		
		if (transOrigen != 141){
			campo = resources.getString(pos+".campo");
			armarEtiquetas(campo);
			eMontoServicios.setText(resources.getString(pos+".label"));
			armarCampos(campo,pos);
			pos++;
		}
		
		// The bank combo has no label of its own; it is later placed inside jpCtaOrigen, to the
		// left of the account field.
		campo = resources.getString(pos+".campo");
		armarCampos(campo,pos);
		armarAccionesBanco();
		pos++;
		
		campo = resources.getString(pos+".campo");

		armarEtiquetas(campo);
		eCuentaOrigen.setText(resources.getString(pos+".label"));

		armarCampos(campo, pos);
		armarAcciones(campo);

		// jpCtaOrigen puts the bank combo and the source-account field on one row, so the block
		// below treats them as a single component.
		jpCtaOrigen.setLayout(new java.awt.GridBagLayout());
		jpCtaOrigen.add(bancoO2D, UtilFormas.setGridContraints("gridx=0,gridy=0",
				GridBagConstraints.WEST, new Insets(0, 0, 0, 6)));
		jpCtaOrigen.add(cuentaOrigen,
				UtilFormas.setGridContraints("gridx=1,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		pos++;
		// The condition reduces to "required or shown". The same test is repeated in the fixed
		// block layout below and must stay in step with it. The slot number is consumed in both
		// branches, so the destination entry number does not depend on these flags.
		if ( ConfiguracionO2D.getRequiredOTPCInmediato() || (!ConfiguracionO2D.getRequiredOTPCInmediato() && ConfiguracionO2D.getCampoOTPCInmediato() ) ){
			campo = resources.getString(pos+".campo");
			armarEtiquetas(campo);
			eCodigoOperacion.setText(resources.getString(pos+".label"));
			
			armarCampos(campo, pos);
			armarAcciones(campo);
			if ( ConfiguracionO2D.getRequiredOTPCInmediato() ){
				// The verifier is attached only when the code is required; actionOK relies on this
				// to decide whether to validate it.
				codigoOperacion.setInputVerifier(new AbstractDialogoBase.FormattedTextFieldVerifier());
			}
			
			pos++;	
		} else {
			// the operation code keeps its slot in the resource file even when hidden
			pos++;
		}
		
		campo = resources.getString(pos+".campo");
		armarEtiquetas(campo);
		eCtaTrans.setText(resources.getString(pos+".label"));
		
		armarCampos(campo,pos);
		armarAcciones(campo);
		jpCtaTrans.setLayout(new java.awt.GridBagLayout());
		jpCtaTrans.add(eCtaTrans, UtilFormas.setGridContraints("gridx=0,gridy=0",
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		jpCtaTrans.add(ctaTrans, UtilFormas.setGridContraints("gridx=1,gridy=0",
				GridBagConstraints.WEST, new Insets(0, 8, 0, 0)));

		// A preset vtId shows a fixed terminal; otherwise a selector is built. If this throws, the
		// method returns before anything is added to camposPanel, leaving it empty, and the error
		// is stored in excDialogo.
		try {
			if ( ConfiguracionVP.getInstance().isActivada() ){
            	if ( datosOrigenDestino.getVtId().length() > 0 ){
    				super.armarTVerminal();
            	}
            	else
    				super.armarTVerminalASeleccionar();            	 
                                        
				jpVTerminal = new JPanel();

				jpVTerminal.setLayout(new java.awt.GridBagLayout());
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST,
						new Insets(0, 0, 10, 8)));
				if ( datosOrigenDestino.getVtId().length() > 0 ){
					jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90",
							GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				}
				else
					jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50",
						GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
			}

		} catch (Exception e) {
			excDialogo = new VPosException (e.getMessage());
			return;
		}

		// Identity block: horizontally, two label-plus-field rows side by side in a
		// leading-aligned parallel group, with a 5-pixel gap before and a 30-pixel gap after.
		// Vertically, the labels form one column and the fields another, laid in parallel. Giving
		// both labels the same height keeps each label level with its field.
		JPanel jpPanelCliente = new JPanel();
		GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
		jpPanelCliente.setLayout(layoutCliente);
		layoutCliente.setAutoCreateGaps(true);

		layoutCliente.linkSize(SwingConstants.VERTICAL, new Component[] {eTipoIdentificacion, eCedulaIdentidad});
		
		Group parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.Group sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila1.addComponent(eTipoIdentificacion,  GroupLayout.PREFERRED_SIZE,
		          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1.addGap(7);
		sequentialGroupClienteFila1.addComponent(tipoIdentificacion,  GroupLayout.PREFERRED_SIZE,
	          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		Group sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent(eCedulaIdentidad,  GroupLayout.PREFERRED_SIZE,
		          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2.addGap(7);
		sequentialGroupClienteFila2.addComponent(cedulaIdentidad,  GroupLayout.PREFERRED_SIZE,
	          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		Group parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);
		
		Group sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
		sequentialGroupClienteHorizontal.addGap(5);
		sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
		sequentialGroupClienteHorizontal.addGap(30);
		parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);

		layoutCliente.setHorizontalGroup(parallelGroupClienteH);
		
		Group parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		Group sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion,  GroupLayout.PREFERRED_SIZE,
			          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad,  GroupLayout.PREFERRED_SIZE,
			          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		Group sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna2.addComponent(tipoIdentificacion,  GroupLayout.PREFERRED_SIZE,
			          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna2.addComponent(cedulaIdentidad,  GroupLayout.PREFERRED_SIZE,
			          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		Group parallelGroupCliente2 = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);

		Group sequentialGroupClienteV = layoutCliente.createSequentialGroup();
		sequentialGroupClienteV.addGroup(parallelGroupCliente2);
		
		parallelGroupClienteV.addGroup(sequentialGroupClienteV);
		layoutCliente.setVerticalGroup(parallelGroupClienteV);		

		// Amounts block, built with the same pattern as the identity block. A row left out for
		// this transOrigen leaves its sequential groups empty, so the panel shows only the
		// remaining row.
		JPanel jpPanelMontos = new JPanel();
		GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
		jpPanelMontos.setLayout(layoutMontos);
		layoutMontos.setAutoCreateGaps(true);

		// Only code 1721 links the two amount label heights.
		if ( transOrigen == 1721 ){
			layoutMontos.linkSize(SwingConstants.VERTICAL, new Component[] {eMontoCompra, eMontoServicios});
		}
		
		Group parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.Group sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		if ( transOrigen != 1722 ){
			sequentialGroupMontosFila1.addComponent(eMontoCompra,  GroupLayout.PREFERRED_SIZE,
		          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

			sequentialGroupMontosFila1.addGap(7);
			// Whichever purchase component construirPanelCampos built is laid out: the editable
			// field when it exists, else the "T" variant.
			if ( montoCompra != null ) 
				sequentialGroupMontosFila1.addComponent(montoCompra,  GroupLayout.PREFERRED_SIZE,
			          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosFila1.addComponent(montoCompraT,  GroupLayout.PREFERRED_SIZE,
				          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		GroupLayout.Group sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
		if ( transOrigen != 141 ){
			sequentialGroupMontosFila2.addComponent(eMontoServicios,  GroupLayout.PREFERRED_SIZE,
		          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2.addGap(7);
			sequentialGroupMontosFila2.addComponent(montoServicios,  GroupLayout.PREFERRED_SIZE,
			          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		Group parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);

		Group sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
		sequentialGroupMontosHorizontal.addGap(5);
		sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		sequentialGroupMontosHorizontal.addGap(30);
		parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);

		layoutMontos.setHorizontalGroup(parallelGroupMontosH);
		
		Group parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.Group sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
		if ( transOrigen != 1722 ){
			sequentialGroupMontosColumna1.addComponent(eMontoCompra,  GroupLayout.PREFERRED_SIZE,
		          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
				
		if ( transOrigen != 141 ){
			sequentialGroupMontosColumna1.addComponent(eMontoServicios,  GroupLayout.PREFERRED_SIZE,
		          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		GroupLayout.Group sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
		if ( transOrigen != 1722 ){
			if ( montoCompra != null ) 
				sequentialGroupMontosColumna2.addComponent(montoCompra,  GroupLayout.PREFERRED_SIZE,
			          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosColumna2.addComponent(montoCompraT,  GroupLayout.PREFERRED_SIZE,
				          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		if ( transOrigen != 141 ){
			sequentialGroupMontosColumna2.addComponent(montoServicios,  GroupLayout.PREFERRED_SIZE,
			          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		Group parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);

		Group sequentialGroupMontosV = layoutMontos.createSequentialGroup();
		sequentialGroupMontosV.addGap(5);
		sequentialGroupMontosV.addGroup(parallelGroupMontos2);
		
		parallelGroupMontosV.addGroup(sequentialGroupMontosV);
		layoutMontos.setVerticalGroup(parallelGroupMontosV);		

		// Fixed block: the source-account row is always present; the operation-code row is added
		// under the same shown-or-required test used when building the field.
		JPanel jpPanelFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
		jpPanelFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true);

		if ( ConfiguracionO2D.getRequiredOTPCInmediato() || (!ConfiguracionO2D.getRequiredOTPCInmediato() && ConfiguracionO2D.getCampoOTPCInmediato() ) )
			layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[] {eCuentaOrigen, eCodigoOperacion});
		else
			layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[] {eCuentaOrigen});

		Group parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.Group sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila1.addComponent(eCuentaOrigen,  GroupLayout.PREFERRED_SIZE,
	          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		sequentialGroupFijosFila1.addGap(7);
		sequentialGroupFijosFila1.addComponent(jpCtaOrigen,  GroupLayout.PREFERRED_SIZE,
	          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		
		GroupLayout.Group sequentialGroupFijosFila2 = layoutFijos.createSequentialGroup();
		if ( ConfiguracionO2D.getRequiredOTPCInmediato() || (!ConfiguracionO2D.getRequiredOTPCInmediato() && ConfiguracionO2D.getCampoOTPCInmediato() ) ){
			sequentialGroupFijosFila2.addComponent(eCodigoOperacion,  GroupLayout.PREFERRED_SIZE,
		          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	
			sequentialGroupFijosFila2.addGap(7);
			
			sequentialGroupFijosFila2.addComponent(codigoOperacion,  GroupLayout.PREFERRED_SIZE,
			          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
				
		Group parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila2);

		Group sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
		sequentialGroupFijosHorizontal.addGap(5);
		sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
		sequentialGroupFijosHorizontal.addGap(30);
		parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);

		layoutFijos.setHorizontalGroup(parallelGroupFijosH);
		
		Group parallelGroupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.Group sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna1.addComponent(eCuentaOrigen,  GroupLayout.PREFERRED_SIZE,
		          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		if ( ConfiguracionO2D.getRequiredOTPCInmediato() || (!ConfiguracionO2D.getRequiredOTPCInmediato() && ConfiguracionO2D.getCampoOTPCInmediato() ) ){
			sequentialGroupFijosColumna1.addComponent(eCodigoOperacion,  GroupLayout.PREFERRED_SIZE,
		          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.Group sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();

		sequentialGroupFijosColumna2.addComponent(jpCtaOrigen,  GroupLayout.PREFERRED_SIZE,
		          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		if ( ConfiguracionO2D.getRequiredOTPCInmediato() || (!ConfiguracionO2D.getRequiredOTPCInmediato() && ConfiguracionO2D.getCampoOTPCInmediato() ) ){
			sequentialGroupFijosColumna2.addComponent(codigoOperacion,  GroupLayout.PREFERRED_SIZE,
			          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		Group parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);

		Group sequentialGroupFijosV = layoutFijos.createSequentialGroup();
		sequentialGroupFijosV.addGap(5);
		sequentialGroupFijosV.addGroup(parallelGroupFijos2);
		sequentialGroupFijosV.addGap(5);
		
		parallelGroupFijosV.addGroup(sequentialGroupFijosV);
		layoutFijos.setVerticalGroup(parallelGroupFijosV);		

		// xI and xF are the left and right insets shared by the sub-panels, so they line up in one
		// column of camposPanel.
		int xI = 20;
		int xF = 5;

		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(550, 250));

		camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0",
				GridBagConstraints.WEST, new Insets(10, xI, 0, xF)));

		camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1",
				GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));

		camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints("gridx=0,gridy=2",
				GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));

		camposPanel.add(jpCtaTrans, UtilFormas.setGridContraints("gridx=0,gridy=3",
				GridBagConstraints.WEST, new Insets(0, xI, 10, xF)));
		
		// The virtual-terminal panel is added as row 4 only under the same activation check that
		// built it. Any exception here is ignored, so the dialog simply lacks that row.
		try {
			if ( ConfiguracionVP.getInstance().isActivada() )
				camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=4",GridBagConstraints.WEST, new Insets(0, 80, 10, 0)));

		} catch (Exception e) {}
		
	}

	/**
	 * Every bank-combo event shows the help image stored under the combo's name and resets the
	 * inactivity timer. A selection change also replaces the source-account text with the chosen
	 * bank's code. That code is then what actionOK falls back on when no bank is selected.
	 */
	protected void armarAccionesBanco(){		
		bancoO2D.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) { 
				if (imagenes.size() > 0) {
					ayudaPanel.setIcon(imagenes
							.get(bancoO2D.getName()));
				}
				TimerInactividadOrigenDestino.init();
				// setText discards whatever the user had already typed in the source account.
				cuentaOrigen.setText(configuracionO2D.getCodigoAcqcodep2c((String)bancoO2D.getSelectedItem()));
				cuentaOrigen.requestFocusInWindow();

				// The caret is placed later on the event thread, after the focus request has been
				// handled, so it lands after the inserted bank code. For example, a four-character
				// code puts it at position 4.
				SwingUtilities.invokeLater(new Runnable(){
				    public void run(){
				    	cuentaOrigen.setCaretPosition(cuentaOrigen.getText().trim().length());
				    }
				}); 
			}
		});
		bancoO2D.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (imagenes.size() > 0) {
					ayudaPanel.setIcon(imagenes
							.get(bancoO2D.getName()));
				}
				
				TimerInactividadOrigenDestino.init();

			}

			// Losing focus needs no action; the timer is reset only by the other events.
			public void focusLost(FocusEvent e) {
			}
		});
		bancoO2D.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (imagenes.size() > 0) {
					ayudaPanel.setIcon(imagenes
							.get(bancoO2D.getName()));
				}
				
				TimerInactividadOrigenDestino.init();
			};
			});
			bancoO2D.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (imagenes.size() > 0) {
					ayudaPanel.setIcon(imagenes
							.get(bancoO2D.getName()));
				}
				
				TimerInactividadOrigenDestino.init();
			}
		});		
	}
	
	/**
	 * Null when the data timeout is zero or less.
	 */
	private transient Reminder reminder;

	/**
	 * Cancels the one-shot timer so RemindTask cannot call windowAction after the window is gone.
	 */
	@Override
	public void dispose() {
		if (reminder != null)
			reminder.timer.cancel();
		super.dispose();
	}

	/**
	 * One-shot delay: a java.util.Timer runs RemindTask once on its own background thread, not on
	 * the Swing event thread.
	 */
	public class Reminder {
	    private final transient Timer timer;

	    /**
	     * The delay is in milliseconds; the constructor only creates a Reminder with a positive
	     * value.
	     */
	    public Reminder(int miliseconds) {
	      timer = new Timer();
	      timer.schedule(new RemindTask(), miliseconds);
	    }

	    class RemindTask extends TimerTask {
	      public void run() {
	    	// Triggers the same path as the cancel button. Cancelling the timer afterwards ends
	    	// its thread, since nothing else is scheduled on it.
	    	windowAction("cmd.cancel");
	        timer.cancel();
	      }
	    }
	}
	
}
