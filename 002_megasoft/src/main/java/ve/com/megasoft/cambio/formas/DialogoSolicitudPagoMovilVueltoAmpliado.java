/*
 * Shows a Swing dialog that collects identity type, cedula, amounts, bank, phone and currency,
 * checks them when confirmed, and writes them into the shared DatosCambio. The constructor loads
 * the bank list and currency keys from ConfiguracionCambio. It then builds the field panel through
 * construirPanelCampos, adds the buttons and shows the dialog with the inactivity timer running.
 * Which rows appear depends on transOrigen: 1722 drops the purchase amount and 142 drops the
 * services amount, and the numbered resource entries shift with them. actionOK reads back exactly
 * the components that construirPanelCampos chose, so the two methods must stay in step.
 */
package ve.com.megasoft.cambio.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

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

/**
 * Fields used below, such as the combos, text fields, panels, resources, datosCambio and
 * excDialogo, come from AbstractDialogoAmpliado. Setup failures are stored in excDialogo instead
 * of being thrown, so a caller has to check it after construction.
 */
public class DialogoSolicitudPagoMovilVueltoAmpliado extends AbstractDialogoAmpliado {

	private static final long serialVersionUID = 3857567287965937597L;

	private static final Logger log = LogManager.getLogger(DialogoSolicitudPagoMovilVueltoAmpliado.class);

	/**
	 * transOrigen decides which amount rows are built and read. Because it is assigned inside the
	 * same try as ConfiguracionCambio.getInstance, a failure there also skips that assignment.
	 */
	public DialogoSolicitudPagoMovilVueltoAmpliado(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosCambio datosCambio, int transOrigen) {
		super(parent, configuracion, datosCambio, resourceFile);
		log.info("constructor");

		try {
			this.configuracionCambio = ConfiguracionCambio.getInstance();
			this.transOrigen = transOrigen;
		} catch (Exception e) {
			excDialogo=new VPosException(e.getMessage());
		}

		// Each catch replaces excDialogo, so when several steps fail only the last error is kept.
		// Failures in the first two blocks do not stop the constructor.
		try{
			bancoModel=configuracionCambio.getBancoAcqcodec2p();
		} catch (Exception e) {
			excDialogo=new VPosException(e.getMessage());
		}
		try {
			// Copies the keys of getTipoMonedaO2D, in the map's own iteration order, into
			// tipoMonedaModel. actionOK later turns the chosen key into its mapped value through
			// the same map.
			Iterator it=ConfiguracionCambio.getTipoMonedaO2D().keySet().iterator();
			// The array is sized from the same map, so there is one slot per key. An empty map
			// gives a zero-length array and the loop does not run.
			tipoMonedaModel=new String[ConfiguracionCambio.getTipoMonedaO2D().size()];
			String key="";
			String value="";
			int i=0;
			while (it.hasNext()) {
				key=(String)it.next();
				tipoMonedaModel[i]=key;
				i++;
			}
		} 
		catch (Exception e) {
			// If the currency list cannot be loaded, the constructor stops here. No panels are
			// built, the dialog is never made visible, and the error is stored in excDialogo.
			excDialogo=new VPosException(e.getMessage());
			return;
		}  
				//cargamos el panel de campos
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
		// The field panel is built only after bancoModel and tipoMonedaModel have been filled.
		construirPanelCampos();

				//dibujamos los botones del dialogo
		construirPanelBotones("Continuar","Cancelar");

		// The title stays empty when the resource lookup throws, because the exception is
		// swallowed.
		String title="";
		try {
			title=resources.getString("window.title"); 
		}
		catch (Exception e) {
		}
		// Three grid rows: messages across both columns, then the fields on the left with help on
		// the right, then the buttons across both columns.
		jContentPane.setLayout(new GridBagLayout());
		int pos=0;
		jContentPane.add(mensajesPanel, 
			UtilFormas.setGridContraints("gridx=0,gridy="+pos+",gridwidth=2,fill="+GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST,new Insets(0, 0, 0, 0))); 
		pos++; 
		jContentPane.add(camposPanel, 
			UtilFormas.setGridContraints("gridx=0,gridy="+pos, 
				GridBagConstraints.NORTH,new Insets(0, 0, 0, 0)));
		jContentPane.add(ayudaPanel, 
			UtilFormas.setGridContraints("gridx=1,gridy="+pos, 
				GridBagConstraints.NORTH,new Insets(0, 0, 0, 0)));
		pos++;
		// The button row is fixed at gridy=2, which is the value pos has reached at this point.
		jContentPane.add(botonesPanel, 
			UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill="+GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER,new Insets(0, 0, 0, 0)));
		setTitle(title);
		getContentPane().add(jContentPane,BorderLayout.CENTER);
		setResizable(false);
		// pack sizes the dialog from its preferred sizes before it is placed and shown.
		this.pack();

		//Settear el focus en la ventana principal
		FocusHack fh = new FocusHack(this);
		fh.start();
		// Puts the dialog's top-left corner on the parent's top-left corner, so parent must not be
		// null here.
		this.setLocation(parent.getLocation().x,parent.getLocation().y);

		this.setAlwaysOnTop(true);
		// The timer is started for this dialog and initialised before setVisible, so it is already
		// counting while the dialog is on screen; actionOK cancels it.
		TimerInactividadCambio.start(this);
		TimerInactividadCambio.init();
		this.setVisible(true);
	}

	/**
	 * Valida los campos del dialogo y los copia en los datos del cambio.
	 */
	@Override
	protected boolean actionOK(){
		// The timer is cancelled before any check runs, including when a check fails and false is
		// returned.
		TimerInactividadCambio.cancel();
		// Checks run in a fixed order: cedula, purchase amount, bank, area code, phone. They stop
		// at the first failure, and values from checks that already passed stay written in
		// datosCambio. The failing field turns cyan and gets focus.
		datosCambio.setModo("2");
		String valor =(String)tipoIdentificacion.getSelectedItem();
		// The label chosen in the combo is turned into its code through configuracionCambio before
		// it is stored.
		datosCambio.setTipoIdentificacion(this.configuracionCambio.getCodigoTipoIdentificacion(valor));

		if (!configuracion.isBloqueoCedula()){
			// When the field has no input verifier, the cedula is not copied into datosCambio at
			// all. The same pattern holds for every field below.
			if(cedulaIdentidad.getInputVerifier()!=null){
				if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)){
						cedulaIdentidad.setBackground(Color.CYAN);
						cedulaIdentidad.requestFocusInWindow();
						return false;
						
				}else{
					datosCambio.setCedulaIdentidad(cedulaIdentidad.getText().trim());
				}
			}
		}
		
		// This mirrors construirPanelCampos: the editable amount exists only when transOrigen is
		// not 1722 and the amount was zero when the dialog was built. Otherwise the amount shown
		// is read-only and is not re-read.
		if ((this.transOrigen!=1722)&&(montoCompra!=null)) {
			if(montoCompra.getInputVerifier()!=null){
				//verificar el monto de la compra
				if (!montoCompra.getInputVerifier().verify(montoCompra)){
					montoCompra.setBackground(Color.CYAN);
						montoCompra.requestFocusInWindow();
						return false;
						
				}else{
					// The trimmed text is converted with Conversion.formatMontoDouble before it is
					// stored as the transaction amount.
					datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
				}
			}
		}
		//verificamos el banco
		if(banco.getInputVerifier()!=null){
			if (!banco.getInputVerifier().verify(banco)){
				banco.setBackground(Color.CYAN);
					banco.requestFocusInWindow();
					return false;
					
			}else{
				valor =(String)banco.getSelectedItem();
				// The bank name shown in the combo is mapped to its code through
				// getCodigoAcqcodec2p and stored as the issuer code.
				datosCambio.setIssuerCode(this.configuracionCambio.getCodigoAcqcodec2p(valor));
			}
		}
		
		if(codigoArea.getInputVerifier()!=null){
			if (!codigoArea.getInputVerifier().verify(codigoArea)){
				codigoArea.setBackground(Color.CYAN);
					codigoArea.requestFocusInWindow();
					return false;
			}
			else
				datosCambio.setAreaTelefono((String)codigoArea.getSelectedItem());
		}
		
		if(numeroTelefono.getInputVerifier()!=null){
			if (!numeroTelefono.getInputVerifier().verify(numeroTelefono)){
				numeroTelefono.setBackground(Color.CYAN);
					numeroTelefono.requestFocusInWindow();
					return false;
			}
			else {
				// The phone text is stored without trimming, unlike the cedula and the amount.
				datosCambio.setNumeroTelefono(numeroTelefono.getText());
				// The currency combo is read only when no currency was set beforehand. That is the
				// same case in which construirPanelCampos put comboTipoMoneda in the layout
				// instead of tipoMoneda.
				if (datosCambio.getTipoMoneda().equals("")) {
					String valorTipoMoneda =(String)comboTipoMoneda.getSelectedItem();
					datosCambio.setTipoMoneda(valorTipoMoneda);
				}
			}
		}
		
		// Translates a currency key into its mapped value. For example, with key K mapped to V, K
		// becomes V, while a V that is not itself a key is left as it is.
		if (ConfiguracionCambio.getTipoMonedaO2D().containsKey(datosCambio.getTipoMoneda()))
			datosCambio.setTipoMoneda(ConfiguracionCambio.getTipoMonedaO2D().get(datosCambio.getTipoMoneda()));
		
		return true;
		
	}

	/**
	 * Builds each labelled field from numbered resource entries, where "pos.campo" names the field
	 * and "pos.label" gives its label. pos grows only for sections that are built. With
	 * transOrigen 1722 the entries run 1 identity type, 2 cedula, 3 services, 4 bank, 5 phone, 6
	 * currency. With 142, entry 3 is the purchase amount and 4 the bank. Any other value uses 3
	 * purchase, 4 services, 5 bank, 6 phone, 7 currency.
	 */
	private void construirPanelCampos(){
		int pos=1;
		campo=resources.getString(pos+".campo");
		//Se carga los datos de los componentes 
		armarEtiquetas(campo);
		eTipoIdentificacion.setText(resources.getString(pos+".label"));
		//Se organizan y agregan al panel
		armarCampos(campo,pos);	
		armarAcciones(campo);

		pos++;
		campo=resources.getString(pos+".campo");
		armarEtiquetas(campo);
		eCedulaIdentidad.setText(resources.getString(pos+".label"));
		// With the cedula locked, the "T" variant is built and no actions are attached. The layout
		// below uses cedulaIdentidadT whenever cedulaIdentidad is null.
		if (configuracion.isBloqueoCedula()){
			armarCampos(campo+"T",pos);
		}
		else{
			armarCampos(campo,pos);	
			armarAcciones(campo);
		}

		pos++;
		if (this.transOrigen!=1722) {
			campo=resources.getString(pos+".campo");
			armarEtiquetas(campo);
			eMontoCompra.setText(resources.getString(pos+".label"));
			// An amount of zero gives the editable field with actions, and a positive amount gives
			// the "T" variant. A negative amount builds neither component.
			if (datosCambio.getMontoTransaccion().doubleValue()==0) {
				armarCampos(campo,pos);
				armarAcciones(campo);
			}
			else
				if (datosCambio.getMontoTransaccion().doubleValue()>0) {
					armarCampos(campo+"T",pos);
				}
			pos++;
		}
		
		if (this.transOrigen!=142) {
			campo=resources.getString(pos+".campo");
			armarEtiquetas(campo);
			eMontoServicios.setText(resources.getString(pos+".label"));
			// The services amount gets no armarAcciones call, and actionOK never reads it back.
			armarCampos(campo,pos);
			pos++;
		}
		
		campo=resources.getString(pos+".campo");
		armarEtiquetas(campo);
		eBanco.setText(resources.getString(pos+".label"));
		armarCampos(campo,pos);
		armarAcciones(campo);
		jpBanco.setLayout(new GridBagLayout());
		jpBanco.add(eBanco, 
				UtilFormas.setGridContraints("gridx=0,gridy=0",
					GridBagConstraints.WEST,
					new Insets(0, 0, 0, 0)));
		jpBanco.add(banco, 
				UtilFormas.setGridContraints("gridx=1,gridy=0",
						GridBagConstraints.WEST,
						new Insets(0, 8, 0, 0)));		
		pos++;
		campo=resources.getString(pos+".campo");
		armarEtiquetas(campo);
		eNumeroTelefono.setText(resources.getString(pos+".label"));
		// A single resource entry covers both the area-code combo and the number field. Actions
		// are therefore attached to each one by its literal name instead of through campo.
		armarCampos(campo,pos);
		//acciones codigoArea
		armarAcciones("codigoArea");
		//acciones numeroTelefono
		armarAcciones("numeroTelefono");
		// jpNumeroTelefono puts the area code and the number side by side, 6 pixels apart.
		// jpPanelFijos shows this panel rather than the two fields on their own.
		jpNumeroTelefono.setLayout(new GridBagLayout());
		jpNumeroTelefono.add(codigoArea, 
				UtilFormas.setGridContraints("gridx=0,gridy=0",
					GridBagConstraints.WEST,
					new Insets(0, 0, 0, 6)));
		jpNumeroTelefono.add(numeroTelefono, 
				UtilFormas.setGridContraints("gridx=1,gridy=0",
						GridBagConstraints.WEST,
						new Insets(0, 0, 0, 0)));		
		
		pos++;
		campo=resources.getString(pos+".campo");
		armarEtiquetas(campo);
		eTipoMoneda.setText(resources.getString(pos+".label"));
		armarCampos(campo,pos);
		armarAcciones(campo);
		
		//si no es permitido el cambio de moneda se bloquea el combo
		if (!ConfiguracionCambio.getMonedaCambioP2C())
			comboTipoMoneda.setEnabled(false);
			try {
				// When ConfiguracionVP is active, a vtId that is already set is shown as the
				// selected terminal, and an empty one gives a selector instead. Both branches test
				// getVtId().length(), so the builder call and the component added below agree.
				if (ConfiguracionVP.getInstance().isActivada()) {
					if (datosCambio.getVtId().length()>0) {
						super.armarTVerminal();
					} else {
						super.armarTVerminalASeleccionar();
					}
					jpVTerminal=new JPanel();
					jpVTerminal.setLayout(new GridBagLayout());
					jpVTerminal.add(eVTerminal,
						UtilFormas.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.EAST, new Insets(0,0,10,8)));
					if (datosCambio.getVtId().length()>0) {
						jpVTerminal.add(vtIdSeleccionado,
							UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60",
							GridBagConstraints.WEST, new Insets(0,0,10,8)));
					} else {
						jpVTerminal.add(vtIdASeleccionar,
							UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60",
							GridBagConstraints.WEST, new Insets(0,0,10,0)));
					}
				}
		} catch (Exception e) {
			// A failure here returns before the three group panels are built, so camposPanel stays
			// empty and the error is kept in excDialogo.
			this.excDialogo = new VPosException(e.getMessage());
			return;
		}
		
		
		// The three panels use GroupLayout the same way. Horizontally, each row is label, gap,
		// field in sequence. Vertically, the labels stack in one column and the fields in another,
		// placed in parallel. Rows line up only while label and field heights match, and linkSize
		// gives the linked labels a common height.
		JPanel jpPanelCliente=new JPanel();
        GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
        jpPanelCliente.setLayout(layoutCliente);
        layoutCliente.setAutoCreateGaps(true);
        layoutCliente.linkSize(SwingConstants.VERTICAL, new Component[]{eTipoIdentificacion, eCedulaIdentidad});
        GroupLayout.ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
        sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupClienteFila1.addGap(8);
        sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
        sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupClienteFila2.addGap(8);
        // Whichever cedula component was built is placed here, and the vertical group repeats the
        // same choice.
        if(cedulaIdentidad!=null)
        	sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        else
        	sequentialGroupClienteFila2.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
        parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
        parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);
        GroupLayout.SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
        sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
        parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
		layoutCliente.setHorizontalGroup(parallelGroupClienteH);
        GroupLayout.ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();
        sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.SequentialGroup sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();
        sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        if(cedulaIdentidad!=null)
        	sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        else
        	sequentialGroupClienteColumna2.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        
        GroupLayout.ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
        parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
        parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);
        GroupLayout.SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();
        sequentialGroupClienteV.addGroup(parallelGroupCliente2);
        parallelGroupClienteV.addGroup(sequentialGroupClienteV);
        layoutCliente.setVerticalGroup(parallelGroupClienteV);
        JPanel jpPanelMontos=new JPanel();
        GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
        jpPanelMontos.setLayout(layoutMontos);
        layoutMontos.setAutoCreateGaps(true);
        // The two amount labels are linked in height only for transOrigen 1721; other values leave
        // them unlinked.
        if (this.transOrigen==1721)
        	layoutMontos.linkSize(SwingConstants.VERTICAL, new Component[]{eMontoCompra, eMontoServicios});
        GroupLayout.ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
        // Amount rows and columns are added under the same transOrigen tests used when the fields
        // were built. With 1722 the purchase row stays empty, and with 142 the services row stays
        // empty.
        if (this.transOrigen!=1722) {
        	sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        	sequentialGroupMontosFila1.addGap(8);
        	// The editable amount is used when it exists, otherwise montoCompraT, matching the
        	// null test in actionOK.
        	if(montoCompra!=null)
        		sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        	else 
        		sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        GroupLayout.SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
        if (this.transOrigen!=142) {
	        sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
	        sequentialGroupMontosFila2.addGap(8);
	        sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        GroupLayout.ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
        parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
        parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);
        GroupLayout.SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
        sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
        // The 30-pixel trailing gap adds space on the right of the amounts. The vertical group
        // then starts with a 5-pixel gap above them.
        sequentialGroupMontosHorizontal.addGap(30);
        parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
		layoutMontos.setHorizontalGroup(parallelGroupMontosH);
        GroupLayout.ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
        if (this.transOrigen!=1722)
        	sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        if (this.transOrigen!=142)
        	sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
        if (this.transOrigen!=1722) {
        	if(montoCompra!=null)
        		sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        	else
        		sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        if (this.transOrigen!=142)
        	sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        
        GroupLayout.ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
        parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);
        GroupLayout.SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();
        sequentialGroupMontosV.addGap(5);
        sequentialGroupMontosV.addGroup(parallelGroupMontos2);
        
        parallelGroupMontosV.addGroup(sequentialGroupMontosV);
        layoutMontos.setVerticalGroup(parallelGroupMontosV);
        JPanel jpPanelFijos=new JPanel();
        GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
        jpPanelFijos.setLayout(layoutFijos);
        layoutFijos.setAutoCreateGaps(true);
        // The bank, phone and currency labels share one height, so the three rows keep the same
        // spacing.
        layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[]{eBanco, eNumeroTelefono, eTipoMoneda});
        GroupLayout.ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosFila1.addComponent(eBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosFila1.addGap(8);
        sequentialGroupFijosFila1.addComponent(banco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.SequentialGroup sequentialGroupFijosFila2 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosFila2.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosFila2.addGap(7);
        sequentialGroupFijosFila2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.SequentialGroup sequentialGroupFijosFila3 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosFila3.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosFila3.addGap(8);
        // The currency cell shows comboTipoMoneda when datosCambio has no currency yet, and
        // tipoMoneda otherwise.
        if (datosCambio.getTipoMoneda().equals(""))
        	sequentialGroupFijosFila3.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        else 
        	sequentialGroupFijosFila3.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
        parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
        parallelGroupFijos1.addGroup(sequentialGroupFijosFila2);
        parallelGroupFijos1.addGroup(sequentialGroupFijosFila3);
        GroupLayout.SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
        sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
        sequentialGroupFijosHorizontal.addGap(30);
        parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);
		layoutFijos.setHorizontalGroup(parallelGroupFijosH);
        GroupLayout.ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosColumna1.addComponent(eBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosColumna1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosColumna1.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
        sequentialGroupFijosColumna2.addComponent(banco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        if (datosCambio.getTipoMoneda().equals(""))
        	sequentialGroupFijosColumna2.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        else
        	sequentialGroupFijosColumna2.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
        parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
        parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);
        GroupLayout.SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
        sequentialGroupFijosV.addGroup(parallelGroupFijos2);
        sequentialGroupFijosV.addGap(5);
        parallelGroupFijosV.addGroup(sequentialGroupFijosV);
        layoutFijos.setVerticalGroup(parallelGroupFijosV);
        
        // xF is the right inset given to each of the three panels stacked in camposPanel.
        int xF=15;
		camposPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(150,250));
		// The client, amounts and fixed panels fill rows 0 to 2. The client panel also gets a
		// 10-pixel top inset.
		camposPanel.add(jpPanelCliente,
				UtilFormas.setGridContraints("gridx=0,gridy=0",
					GridBagConstraints.WEST, new Insets(10,0,0,xF)));
		camposPanel.add(jpPanelMontos,
				UtilFormas.setGridContraints("gridx=0,gridy=1",
					GridBagConstraints.WEST, new Insets(0, 0,5,xF)));
		camposPanel.add(jpPanelFijos,
				UtilFormas.setGridContraints("gridx=0,gridy=2",
					GridBagConstraints.WEST, new Insets(0, 0,0,xF)));

		// The terminal row is added only when ConfiguracionVP is active, the same condition under
		// which jpVTerminal was built above. Errors in this step are ignored.
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
				camposPanel.add(jpVTerminal,
					UtilFormas.setGridContraints("gridx=0,gridy=3",
						GridBagConstraints.WEST, new Insets(0,50,10,0)));
			}
		} catch (Exception e) {
		}
	
	}
	
}
