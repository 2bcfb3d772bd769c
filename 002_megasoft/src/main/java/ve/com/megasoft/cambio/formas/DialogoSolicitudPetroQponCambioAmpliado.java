package ve.com.megasoft.cambio.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * 
 * DialogoSolicitudPetroQponCambioAmpliado es la forma para la introducción de datos adicionales del titular de la tarjeta<BR><BR>
 * 
 *
 */
public class DialogoSolicitudPetroQponCambioAmpliado extends AbstractDialogoAmpliado
{
	private static final long serialVersionUID = -5486713847239171834L;
	private static final Logger log = LogManager.getLogger(DialogoSolicitudPetroQponCambioAmpliado.class);

	/**
	 * Construye el dialogo  <BR>
	 * 
	 * @param parent
	 * @param configuracion
	 * @param resourceFile
	 * @param datosCambio
	 * @param transOrigen
	 */
	public DialogoSolicitudPetroQponCambioAmpliado(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosCambio datosCambio, int transOrigen)
	{
		super(parent, configuracion, datosCambio, resourceFile);
		log.info("constructor");
		//constructor
		if ( configuracion.getTimeoutDatos() > 0 ) {
			// The reminder fires only once, after getTimeoutDatos() milliseconds, and then issues
			// "cmd.cancel". A value of zero or less means no timeout. The countdown starts here,
			// before the layout is built and before the dialog is shown.
			new Reminder(configuracion.getTimeoutDatos());
		}
		
		try {
			//Init de las clases necesarias
			configuracionCambio = ConfiguracionCambio.getInstance();
			// transOrigen must be set before construirPanelCampos runs, because it decides which
			// amount rows are built.
			this.transOrigen = transOrigen ;
		}
		catch (Exception e) {
			// Errors are kept in excDialogo rather than thrown, so the dialog is still built and
			// shown. A later failure replaces an earlier one.
			excDialogo = new VPosException (e.getMessage());
		}

		try {
			//Cargar la lista de tipos de telefono y ajustar el largo de las etiquetas
			String key = "";
			// The phone types appear in the map's iteration order. Each name gets a leading space.
			Iterator<String> it = configuracionCambio.getListaCITlf().keySet().iterator();
			while (it.hasNext()) {
				key = it.next();
				CiTelfModel.addElement(" " + configuracionCambio.getListaCITlf().get(key));
			}
			lenJLabel = lenEtiqBancoTlf;
		}
		catch (Exception e) {
			excDialogo = new VPosException (e.getMessage());
		}

		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));

		construirPanelCampos();
		construirPanelBotones("Continuar", "Cancelar");

		String title = "";
		try {
			// A missing "window.title" key leaves the title empty instead of stopping
			// construction.
			title = resources.getString("window.title");
		}
		catch (Exception e) {
			title = "";
		}

		jContentPane.setLayout(new GridBagLayout());
		int pos = 0;
		// Row 0 holds the messages across both columns. Row 1 holds the fields and the help side
		// by side. Row 2 holds the buttons.
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy="+pos+",gridwidth=2,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos = pos + 1;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy="+pos, GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0)));
		jContentPane.add(ayudaPanel,  UtilFormas.setGridContraints("gridx=1,gridy="+pos, GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0)));
		pos = pos + 1;
		// pos is 2 at this point, which equals the fixed gridy=2.
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		this.setTitle(title);
		this.getContentPane().add(jContentPane, BorderLayout.CENTER);
		this.setResizable(false);
		// pack sizes the dialog from its preferred sizes, so every panel must be added before this
		// call.
		this.pack();

		//Verifico que el foco este presente
		FocusHack  fh = new FocusHack(this);
		fh.start();

		// The dialog opens at the parent's top-left corner, so parent must not be null.
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
		this.setAlwaysOnTop(true);

		//Resetear Temporizador
		TimerInactividadCambio.start(this);
		TimerInactividadCambio.init();

		// The dialog is shown only after the layout, focus helper and timers are in place.
		this.setVisible(true);
	}

	@Override
	protected boolean actionOK()
	{
		//Detener Temporizador
		TimerInactividadCambio.cancel();	

		// The mode and currency codes are fixed values. They are written on every accepted submit,
		// whatever was entered.
		datosCambio.setModo("2");
		//Obtener tipo de identificacion
		String valor = (String) tipoIdentificacion.getSelectedItem();
		datosCambio.setTipoIdentificacion(configuracionCambio.getCodigoTipoIdentificacion(valor));

		//Obtener numero de identificacion
		if (cedulaIdentidad.getInputVerifier() != null) {
			// Fields are checked in screen order. The first failure turns the field cyan, gives it
			// focus and returns false. Values from fields already checked stay written in
			// datosCambio. A field with no InputVerifier is skipped and nothing is copied from it.
			if (! cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			datosCambio.setCedulaIdentidad(cedulaIdentidad.getText().trim());
		}

		//Obtener monto de compra
		if (transOrigen != 1722 && montoCompra != null && montoCompra.getInputVerifier() != null) {
			if (! montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			}
			datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
		}

		//Obtener codigo de area
		if (codigoArea.getInputVerifier() != null) {
			if (! codigoArea.getInputVerifier().verify(codigoArea)) {
				codigoArea.setBackground(Color.CYAN);
				codigoArea.requestFocusInWindow();
				return false;
			}
			// The area code comes from the combo's selected item and must be a String.
			datosCambio.setAreaTelefono((String) codigoArea.getSelectedItem());
		}

		//Obtener numero de telefono
		if (numeroTelefono.getInputVerifier() != null) {
			if (! numeroTelefono.getInputVerifier().verify(numeroTelefono)) {
				numeroTelefono.setBackground(Color.CYAN);
				numeroTelefono.requestFocusInWindow();
				return false;
			}
			datosCambio.setNumeroTelefono(numeroTelefono.getText());
		}
		
		//Obtener Tipo de Moneda
		datosCambio.setTipoMoneda("928");

		//Tomo VTID solo en caso de que el VTID está activado y no sea una transacción pre cargada
		if( sistConfiguracion.isActivada() && datosCambio.getVtId().length() == 0 ){
			// This assumes the combo has a selected item. A cast of null is allowed, but then
			// getValor would throw.
			InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
			datosCambio.setVtId(infoVTId.getValor());
		}
		return true;
	}
	/**
	 * Arma el panel de campos <BR>
	 *
	 */
	private void construirPanelCampos()
	{
		//Armar primera etiqueta (tipo de identificacion)
		campo = resources.getString("1.campo");
		armarEtiquetas (campo);
		eTipoIdentificacion.setText(resources.getString("1.label"));
		armarCampos(campo, 1);
		armarAcciones(campo);

		//Armar segunda etiqueta (numero de identificacion)
		campo = resources.getString("2.campo");
		armarEtiquetas (campo);
		eCedulaIdentidad.setText(resources.getString("2.label"));
		armarCampos(campo, 2);
		armarAcciones(campo);

		//Armar etiqueta (monto Petro)
		int pos = 3;
		if (transOrigen != 1722) {
			campo = resources.getString(pos + ".campo");
			armarEtiquetas (campo);
			eMontoCompra.setText(resources.getString(pos + ".label"));
			// For an amount of zero the field is editable and gets actions. For a positive amount
			// the read-only variant (campo + "T") is built with no actions. A negative amount
			// builds neither.
			if (datosCambio.getMontoTransaccion().doubleValue() == 0) {
				armarCampos(campo, pos);
				armarAcciones(campo);
			} else if (datosCambio.getMontoTransaccion().doubleValue() > 0) {
				// A positive amount is displayed but not editable, and actionOK keeps it
				// unchanged.
				armarCampos(campo + "T", pos);
			}
			pos = pos + 1;
		}

		//Armar tercera etiqueta (numero de telefono)
		campo = resources.getString(pos + ".campo");
		armarEtiquetas (campo);
		eNumeroTelefono.setText(resources.getString(pos + ".label"));
		armarCampos(campo, pos);
		// Actions are attached by the literal field names, because this row holds two components
		// in one sub-panel.
		armarAcciones("codigoArea");
		armarAcciones("numeroTelefono");
		jpNumeroTelefono.setLayout(new GridBagLayout());
		jpNumeroTelefono.add(codigoArea,    UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 6)));
		jpNumeroTelefono.add(numeroTelefono,UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		//Versión Ampliada - VPOS
		try {
			// Without a ConfiguracionVP, the terminal row is never built or added.
			if (ConfiguracionVP.getInstance().isActivada()){
				//Si se trata de una preselección y esta activo el modo ampliado desactivaré el combo
				// de VTs colocando el id de la terminal seleccionada.
				if( datosCambio.getVtId().length() > 0 ) {
					// The same length check decides both which terminal component is built and
					// which one is placed in jpVTerminal, so the two always match.
					super.armarTVerminal();
				} else {
				//Si no es una preselección cargaré el combo con las terminales activas para el afiliado
					super.armarTVerminalASeleccionar();
				}
				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal,  	UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0, 83, 10, 8)));
				//Colocar el ID de la Terminal Virtual si ya fue preseleccionado.
				if( datosCambio.getVtId().length() > 0 ) {
					jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=70", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				//Si no fue preseleccionado se coloca el combo con el listado de terminales para seleccionar.
				} else  
					jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
			}
		}
		catch (Exception e) {
			// If this fails, the method returns before the client, amount and phone panels are
			// added. camposPanel then stays empty, and the error is left in excDialogo.
			excDialogo = new VPosException (e.getMessage());
			return;
		}

		//Creo el panel de los datos del Cliente
		JPanel jpPanelCliente = new JPanel();
		GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
		jpPanelCliente.setLayout(layoutCliente);
		layoutCliente.setAutoCreateGaps(true);

		//Defino horizontal del grupo
		//Igualo el tamaño de las labels
		layoutCliente.linkSize(SwingConstants.VERTICAL, new Component[] {eTipoIdentificacion, eCedulaIdentidad});
		//Creo el grupo padre
		GroupLayout.ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		//Creo los subgrupos y cargo los datos
		//Fila 1
		GroupLayout.SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1.addGap(7);
		sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		//Fila 2
		GroupLayout.SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2.addGap(7);
		sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		//Creo un grupo de control para verticalizar las columnas
		GroupLayout.ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		//Le agrego las filas
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);
		//Creo un subgrupo y le agrego las columnas
		GroupLayout.SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
		sequentialGroupClienteHorizontal.addGap(5);
		sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
		sequentialGroupClienteHorizontal.addGap(30);
		//Incluyo el sub grupo en paralelo
		parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
		//Incluyo todo en el layout
		layoutCliente.setHorizontalGroup(parallelGroupClienteH);

		//Defino vertical del grupo
		//Creo el grupo padre
		GroupLayout.ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		//Creo los subgrupos y cargo los datos
		//Columna 1
		GroupLayout.SequentialGroup sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		//Columna 2
		GroupLayout.SequentialGroup sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		//Creo un grupo de control para verticalizar las columnas
		GroupLayout.ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		//Le agrego las columnas
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);
		//Creo un subgrupo y le agrego el control de las columnas
		GroupLayout.SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();
		sequentialGroupClienteV.addGroup(parallelGroupCliente2);
		//Incluyo el sub grupo en paralelo
		parallelGroupClienteV.addGroup(sequentialGroupClienteV);
		//Incluyo todo en el layout
		layoutCliente.setVerticalGroup(parallelGroupClienteV);

		//FIN CLIENTE

		//Inicio Montos
		//Creo el panel de los datos de los montos
		JPanel jpPanelMontos = new JPanel();
		GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
		jpPanelMontos.setLayout(layoutMontos);
		layoutMontos.setAutoCreateGaps(true);

		//Defino horizontal del grupo
		//Igualo el tamaño de las labels	
		if (transOrigen == 1721) {
			// The two amount labels are linked only for transOrigen 1721. For 1722 the purchase
			// label is not in this layout, and for 141 the services label is not.
			layoutMontos.linkSize(SwingConstants.VERTICAL, new Component[]{eMontoCompra, eMontoServicios});
		}
		//Creo el grupo padre
		GroupLayout.ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		//Creo los subgrupos y cargo los datos
		//Fila 1
		GroupLayout.SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		// GroupLayout needs each component in both the horizontal and the vertical group. Every
		// conditional add here must use the same condition as its twin in the vertical section
		// below.
		if (transOrigen != 1722) {
			sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila1.addGap(7);
			// A null montoCompra means the read-only variant was built, so montoCompraT takes its
			// place in the layout.
			if (montoCompra != null) 
				sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else {
				sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}
		//Fila 2
		GroupLayout.SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
		// The services row is left out for transOrigen 141. The same condition is repeated in the
		// vertical group.
		if (transOrigen != 141) {
			sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2.addGap(7);
			sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		//Creo un grupo de control para verticalizar las columnas
		GroupLayout.ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		//Le agrego las filas
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);
		//Creo un subgrupo y le agrego las columnas
		GroupLayout.SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
		sequentialGroupMontosHorizontal.addGap(5);
		sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		sequentialGroupMontosHorizontal.addGap(30);
		//Incluyo el sub grupo en paralelo
		parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
		//Incluyo todo en el layout
		layoutMontos.setHorizontalGroup(parallelGroupMontosH);

		//Defino vertical del grupo
		//Creo el grupo padre
		GroupLayout.ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		//Creo los subgrupos y cargo los datos
		//Columna 1
		GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
		if (transOrigen != 1722) {
			sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if (transOrigen != 141) {
			sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		//Columna 2
		GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
		if (transOrigen != 1722) {
			if (montoCompra != null)
				sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else {
				sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}
		if (transOrigen != 141) {
			sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		//Creo un grupo de control para verticalizar las columnas
		GroupLayout.ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		//Le agrego las columnas
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);
		//Creo un subgrupo y le agrego el control de las columnas
		GroupLayout.SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();
		sequentialGroupMontosV.addGap(5);
		sequentialGroupMontosV.addGroup(parallelGroupMontos2);
		//Incluyo el sub grupo en paralelo
		parallelGroupMontosV.addGroup(sequentialGroupMontosV);
		//Incluyo todo en el layout
		layoutMontos.setVerticalGroup(parallelGroupMontosV);

		//FIN MONTOS
		
		//INICIO FIJOS
		//Creo el panel de los datos de los telefonos fijos 

		JPanel jpPanelFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
		jpPanelFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true);

		//Defino horizontal del grupo
		//Igualo el tamaño de las labels
		layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[] {eNumeroTelefono});
		//Creo el grupo padre
		GroupLayout.ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		//Creo los subgrupos y cargo los datos
		//Fila 1
		GroupLayout.SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila1.addGap(7);
		sequentialGroupFijosFila1.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		//Creo un grupo de control para verticalizar las columnas
		GroupLayout.ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		//Le agrego las filas
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
		//Creo un subgrupo y le agrego las columnas
		GroupLayout.SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
		sequentialGroupFijosHorizontal.addGap(5);
		sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
		sequentialGroupFijosHorizontal.addGap(30);
		//Incluyo el sub grupo en paralelo
		parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);
		//Incluyo todo en el layout
		layoutFijos.setHorizontalGroup(parallelGroupFijosH);

		//Defino vertical del grupo
		//Creo el grupo padre
		GroupLayout.ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		//Creo los subgrupos y cargo los datos
		//Columna 1
		GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		//Columna 2
		GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		//Creo un grupo de control para verticalizar las columnas
		GroupLayout.ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		//Le agrego las columnas
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);
		//Creo un subgrupo y le agrego el control de las columnas
		GroupLayout.SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
		// The gaps above and below give the phone row 5 pixels of padding in each direction.
		sequentialGroupFijosV.addGap(5);
		sequentialGroupFijosV.addGroup(parallelGroupFijos2);
		sequentialGroupFijosV.addGap(5);
		//Incluyo el sub grupo en paralelo
		parallelGroupFijosV.addGroup(sequentialGroupFijosV);
		//Incluyo todo en el layout
		layoutFijos.setVerticalGroup(parallelGroupFijosV);

		//FIN FIJOS

		//Calculos de separaciones
		int xI = 20;
		int xF = 5;

		// Agrego los separadores
		camposPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));
		camposPanel.setSize( new Dimension(550,250));
		camposPanel.add(jpPanelCliente,  UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,new Insets(10, xI, 0, xF)));
		camposPanel.add(jpPanelMontos,  UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,new Insets(0, xI, 0, xF)));
		camposPanel.add(jpPanelFijos,  UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST,new Insets(0, xI, 0, xF)));
		//Versión Ampliada - VPOS
		try {
			if (ConfiguracionVP.getInstance().isActivada()){
				// No panel uses row 3, and GridBagLayout collapses empty rows. The terminal row is
				// added only under the same condition that built jpVTerminal.
				camposPanel.add(jpVTerminal,        UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0, 2, 10, 0)));
			}
		}
		catch (Exception e) {
			//No se debe presentar un error y el cuadro de dialogo debe continuar normalmente ya que
			//se está en versión normal
		}
	}
	/**
	 * Clase interna que se utiliza para el reloj de inactividad<BR><BR>
	 * 
	 * 
	 *
	 */
	public class Reminder {
		/**
		 * Each Reminder owns its own Timer thread.
		 */
		private final transient Timer timer;
		//Constructor
		public Reminder(int miliseconds) {
			timer = new Timer();
			// The task runs once, not repeatedly.
			timer.schedule(new RemindTask(), miliseconds);
			addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent evt) {
					timer.cancel();
				}
			});
		}

		// Clase interna que es el TimerTask
		class RemindTask extends TimerTask {
			@Override
			public void run() {
				windowAction("cmd.cancel");
				// Cancelling after the action lets the Timer's thread end. A Timer created with
				// new Timer() does not run as a daemon.
				timer.cancel(); //Terminar el temporizador
			}
		}
	}
}//Final clase DialogoSolicitudPetroQponCambioAmpliado
