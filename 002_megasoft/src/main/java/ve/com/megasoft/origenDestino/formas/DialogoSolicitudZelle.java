package ve.com.megasoft.origenDestino.formas;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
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
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Ventana de Dialogo para la obtención de datos del Zelle
 */
public class DialogoSolicitudZelle extends AbstractDialogoBase {

	private static final long serialVersionUID = -4310676302455897355L;

	/** Objeto para escribir en el log de eventos */
	private static final Logger log = LogManager.getLogger(DialogoSolicitudP2C.class);
	
	/**
	 * El constructor recibe el JFrame padre, el objeto de configuración, un
	 * archivo de propiedades, el bean con la información de la transacción a
	 * procesar y un entero que identifica el tipo de transaccón de origen
	 * (Compra, AvanceEfectivo o Servicios)
	 * @param parent
	 * @param configuracion
	 * @param resourceFile
	 * @param datosOrigenDestino
	 * @param transOrigen
	 */
	public DialogoSolicitudZelle(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosOrigenDestino datosOrigenDestino, int transOrigen) {
		super(parent, configuracion, datosOrigenDestino);
		log.info("constructor");
		// The countdown starts before any component is built, so construction time counts against
		// the timeout. A zero or negative timeout creates no Reminder, and the dialog never closes
		// on its own.
		if (configuracion.getTimeoutDatos() > 0)
			reminder = new Reminder(configuracion.getTimeoutDatos());
		try {
			// If the configuration or bundle fails to load, the error is kept in excDialogo
			// instead of being thrown.
			configuracionO2D = ConfiguracionO2D.getInstance();
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			this.transOrigen = transOrigen;
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		
		//Aqui se arman los componentes de los campos correspondientes al banco y telefono

		try {

			// A failure here is recorded in excDialogo, and construction continues with whatever
			// was loaded.
			bancoO2DModel = configuracionO2D.getBancoAcqcodeZelle();
			String key = "";
			// Each bank/phone entry is shown with a leading space, in the map's key order.
			Iterator<String> it = configuracionO2D.getListaBcoTlf().keySet().iterator();
	        while (it.hasNext())  {
	        	key = it.next();
	        	bancoTelfModel.addElement(" " + configuracionO2D.getListaBcoTlf().get(key));
	        }
			lenJLabel = lenEtiqBancoTlf;
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		/*
		 * Aqui se arman los componentes de los campos correspondientes al modelo del combo
		 * de tipos de monedas de transacción P2C
		 */
		
		try {
			// The array is sized from the map, and keys fill it in key-set iteration order. An
			// empty map yields an empty model.
			Iterator it = ConfiguracionO2D.getTipoMonedaP2C().keySet().iterator();
			tipoMonedaP2CModel = new String[ConfiguracionO2D.getTipoMonedaP2C().size()];
			String key = "";
			int i = 0;
			while (it.hasNext()) {
				key = (String) it.next();
				tipoMonedaP2CModel[i] = key;
				i++;
			}
		} catch (Exception e1) {
			return;
		}

		/* Inicio de la definición del Layout */
		// El Panel de Campos
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		//Aqui llamamos al metodo que construye el panel de campos
		construirPanelCampos();

		//Aqui llamamos al contructor de Paneles para el Boton Continuar y Cancelar
		construirPanelBotones("Continuar", "Cancelar");

		/*
		 * Se obtiene el titulo de la ventana
		 */
		String title = "";
		
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {
		}
		
		// There are three rows: messages at gridy 0, fields at 1, and buttons at 2.
		jContentPane.setLayout(new GridBagLayout());
		int pos=0;
		
		// Los mensajes
		jContentPane.add(mensajesPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		// Los campos
		jContentPane.add(camposPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;
		// El resto de los botones
		jContentPane.add(botonesPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
		
		// El panel
		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		// Ninguna de las dimensiones es redimensionable
		setResizable(false);
		// Packing happens after every panel is added so the fixed-size window fits all rows.
		pack();
		
		/*
		 * Un Focus Listener que ayuda a asegurar que el botón por defecto "Aceptar"
		 * o Ok reciba el focus desde el principio.
		 */
		FocusHack fh = new FocusHack(this);
		fh.start();
		// The dialog opens at the parent's top-left corner.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		this.setAlwaysOnTop(true);
		// The inactivity timer is started and initialized before setVisible, so it is already
		// counting when the dialog appears.
		TimerInactividadOrigenDestino.start(this);
		TimerInactividadOrigenDestino.init();
		setVisible(true);
	}

	/**
	 * Esta método es ejecutado cuando se presiona el botón de continuar. Valida
	 * y procesa los datos obtenidos de los campos de esta ventana de diálogo, y
	 * llena el objeto del tipo DatosOrigenDestino. Regresa un booleano indicando
	 * si los campos pasaron las validaciones.
	 */
	@Override
	protected boolean actionOK() {
		/** Detenemos el Timer de Inactividad */
		TimerInactividadOrigenDestino.cancel();
		datosOrigenDestino.setModo("2");
		String valor = (String) tipoIdentificacion.getSelectedItem();
		// The combo text is mapped to its configured code. The text itself is not stored.
		datosOrigenDestino.setTipoIdentificacion(configuracionO2D.getCodigoTipoIdentificacion(valor));
		// Si está presente se aplica el verificador
		if (cedulaIdentidad.getInputVerifier() != null) {
			// Fields are checked in display order: cedula, amount, bank, reference. The first
			// failure turns that field cyan, focuses it and returns false. Values from fields
			// already passed have been written to datosOrigenDestino by then.
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			datosOrigenDestino.setCedulaIdentidad(cedulaIdentidad.getText().trim());
		}
		// Si está presente se aplica el verificador
		if (transOrigen != 1722 && montoCompra != null && montoCompra.getInputVerifier() != null) {
			if (!montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			}
			datosOrigenDestino.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
		}
		// Si está presente se aplica el verificador
		if (bancoO2D.getInputVerifier() != null) {
			if (!bancoO2D.getInputVerifier().verify(bancoO2D)) {
				bancoO2D.setBackground(Color.CYAN);
				bancoO2D.requestFocusInWindow();
				return false;
			}
			valor = (String) bancoO2D.getSelectedItem();
			// The bank name shown in the combo is mapped to its Zelle acquirer code from
			// ConfiguracionO2D.
			datosOrigenDestino.setAcqCode(configuracionO2D.getCodigoAcqcodeZelle(valor));
		}
		if (referencia.getInputVerifier() != null) {
			if (!referencia.getInputVerifier().verify(referencia)) {
				referencia.setBackground(Color.CYAN);
				referencia.requestFocusInWindow();
				return false;
			}
			// The reference is stored as the criptograma without trimming, unlike the cedula.
			datosOrigenDestino.setCriptograma(referencia.getText());
		}
		if (datosOrigenDestino.getTipoMoneda().equals("")) {
			String valorTipoMoneda = "USD";
			datosOrigenDestino.setTipoMoneda(valorTipoMoneda);
		}
		/*
		 * Se toma la primera moneda configurada para las transacciones Origen-Destino
		 */
		String monedaOrigen = new ArrayList<> (ConfiguracionO2D.getTipoMonedaO2D().values()).get(0);
		datosOrigenDestino.setTipoMoneda(monedaOrigen);

		// A terminal is taken from the combo only if the POS configuration is active and no VtId
		// was preset. The selected item must be an InfoCombo.
		if (sistConfiguracion.isActivada() && datosOrigenDestino.getVtId().length() == 0) {
			InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
			datosOrigenDestino.setVtId(infoVTId.getValor());
		}
		return true;
	}
		
	/**
	 * Metodo que permite construir el panel de campos para el cliente y colocar los paneles hijos
	 */
	private void construirPanelCampos() {
		// Resource keys are read as "<pos>.campo" and "<pos>.label" and numbered from 1. pos
		// advances only for rows that are built, so the numbering depends on transOrigen. If
		// transOrigen is neither 1722 nor 141, the keys are 1 id type, 2 cedula, 3 purchase
		// amount, 4 services amount, 5 bank and 7 reference. If it is 1722, they are 3 services, 4
		// bank and 6 reference. If it is 141, they are 3 purchase, 4 bank and 6 reference.
		int pos=1;
		// Dimensiones del panel de campos
		final int _ALTURA_PANEL_ = 250;
		final int _ANCHURA_PANEL_ = 550;
		/* Tipo de identificacion */
		campo = resources.getString(pos + ".campo");
		/*Aqui armamos los campos */
		armarEtiquetas(campo);
		eTipoIdentificacion.setText(resources.getString(pos + ".label"));
		armarCampos(campo, pos);
		armarAcciones(campo);
		
		pos ++;
		
		/* Cedula de identidad */
		campo = resources.getString(pos + ".campo");
		/*Aqui armamos los campos */
		armarEtiquetas(campo);
		eCedulaIdentidad.setText(resources.getString(pos + ".label"));
		armarCampos(campo, pos);
		armarAcciones(campo);
		
		pos ++;
		// Si la transaccion es de tipo Servicio No Activa Monto de compra
		/* Monto Compra */
		if (transOrigen != 1722) {
			campo = resources.getString(pos + ".campo");
			/*Aqui armamos los campos */
			armarEtiquetas(campo);
			eMontoCompra.setText(resources.getString(pos + ".label"));
			// An amount still at zero gets the editable field and its actions. A positive preset
			// amount gets the campo + "T" variant with no actions. A negative amount builds
			// neither.
			if (datosOrigenDestino.getMontoTransaccion() == 0) {
				armarCampos(campo, pos);
				armarAcciones(campo);
			} else {
				if (datosOrigenDestino.getMontoTransaccion() > 0) {
					armarCampos(campo + "T", pos);
				}
			}
			pos ++;
		}
		
		// Si la transaccion es de tipo Compra  No Activo Monto de Servicios
		/* Monto Servicios */
		if (transOrigen != 141) {
			campo = resources.getString(pos + ".campo");
			/*Aqui armamos los campos */
			armarEtiquetas(campo);
			eMontoServicios.setText(resources.getString(pos + ".label"));
			armarCampos(campo, pos);
			pos ++;
		}
		
		/* Configuracion del Banco que usa el cliente */
		campo = resources.getString(pos + ".campo");
		/*Aqui armamos los campos */
		armarEtiquetas(campo);
		eBancoO2D.setText(resources.getString(pos + ".label"));
		armarCampos(campo, pos);
		armarAcciones(campo);
		// Aqui se agregan a los paneles
		jpBancoO2D.setLayout(new GridBagLayout());
		jpBancoO2D.add(eBancoO2D, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		jpBancoO2D.add(bancoO2D, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 8, 0, 0)));
		pos++;
		
		/* Aqui se arma el panel que lleva el combo de banco y tlf */
		// no usado en Zelle
		pos ++;
		
		/* Referencia Unica para cada transaccion de Origen-Destino de Zelle */
		campo = resources.getString(pos + ".campo");
		/*Aqui armamos los campos */
		armarEtiquetas(campo);
		eReferencia.setText(resources.getString(pos + ".label"));
		armarCampos(campo, pos);
		armarAcciones(campo);
		/* Verificador del campo Referencia */
		referencia.setInputVerifier(new FormattedTextFieldVerifier());
		
		/* Punto de Venta */
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
				// Armado del label Terminal
				if (datosOrigenDestino.getVtId().length() > 0) {
					super.armarTVerminal();
				} else {
					super.armarTVerminalASeleccionar();
				}
				
				// Panel Punto de Venta
				jpVTerminal = new JPanel();
				// Layout del panel de Terminal
				jpVTerminal.setLayout(new GridBagLayout());
				// label de terminal
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST,
						new Insets(0, 0, 10, 8)));
				// Combo con al menos un item seleccionado
				if (datosOrigenDestino.getVtId().length() > 0) {
					jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90", GridBagConstraints.WEST,
							new Insets(0, 0, 10, 0)));
				} else {
					jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST,
							new Insets(0, 0, 10, 0)));
				}
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}
		
		/*Se declara un GroupLayout para acomodar los campos con sus etiquetas relacionadas a diferentes valores monetarios*/
		/* BEGIN Panel para mostrar los campos del Cliente */
		JPanel jpPanelCliente;
		jpPanelCliente = new JPanel();
		GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
		jpPanelCliente.setLayout(layoutCliente);
		layoutCliente.setAutoCreateGaps(true);

		// Linking the label heights keeps the label column and the field column vertically aligned
		// row by row.
		layoutCliente.linkSize(SwingConstants.VERTICAL, eTipoIdentificacion, eCedulaIdentidad);
		// Creando el control horizontal
		ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);

		// Creando las filas con sus correspondientes columnas para cada fila
		SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1.addGap(7);
		sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2.addGap(7);
		sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, 
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		// Añadiendo todas las filas
		ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);

		// Configurando la secuencia de filas en horizontal
		SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
		sequentialGroupClienteHorizontal.addGap(5);
		sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
		sequentialGroupClienteHorizontal.addGap(30);

		parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
		// Añadiendo al Layout del panel
		layoutCliente.setHorizontalGroup(parallelGroupClienteH);

		// Creando el control vertical
		ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);

		// Creando las secuencia en filas
		SequentialGroup sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		SequentialGroup sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		// Añadiendo al Group Layout
		ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);

		// Configurando la secuencia en vertical
		SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();
		sequentialGroupClienteV.addGroup(parallelGroupCliente2);
		
		// Añadiendo al parallel Group
		parallelGroupClienteV.addGroup(sequentialGroupClienteV);
		// Añadiendo al Layout el objeto
		layoutCliente.setVerticalGroup(parallelGroupClienteV);

		/* END Panel para mostrar los campos del Cliente */
		
		/* BEGIN Panel para mostrar los campos del Monto */
		JPanel jpPanelMontos;
		jpPanelMontos = new JPanel();
		GroupLayout layoutMontos = new GroupLayout(jpPanelMontos); 
		jpPanelMontos.setLayout(layoutMontos);
		layoutMontos.setAutoCreateGaps(true);
		
		// Label heights are linked only when both amount rows are present. linkSize on a label
		// that was never added to the layout would place it in the group anyway.
		if (transOrigen == 1721) {
			layoutMontos.linkSize(SwingConstants.VERTICAL, eMontoCompra, eMontoServicios);
		}
		// Creando el control horizontal
		ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);

		// Creando las filas con sus correspondientes columnas para cada fila
		SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		if (transOrigen != 1722) {
			sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila1.addGap(7);
			// montoCompra exists only when the editable variant was built. Otherwise the read-only
			// montoCompraT takes its place in the same row.
			if (montoCompra != null)
				sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
		if (transOrigen != 141) {
			sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2.addGap(7);
			sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, 
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		// Añadiendo todas las filas
		ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);

		// Configurando la secuencia de filas en horizontal
		SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
		sequentialGroupMontosHorizontal.addGap(5);
		sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		sequentialGroupMontosHorizontal.addGap(30);

		parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
		// Añadiendo al Layout del panel
		layoutMontos.setHorizontalGroup(parallelGroupMontosH);

		// Creando el control vertical
		ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);

		// Creando las secuencia en filas
		SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
		if (transOrigen != 1722) {
			sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if (transOrigen != 141) {
			sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
		if (transOrigen != 1722) {
			if (montoCompra != null)
				sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			
		}
		if (transOrigen != 141) {
			sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		// Añadiendo al Group Layout
		ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);

		// Configurando la secuencia en vertical
		SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();
		sequentialGroupMontosV.addGap(5);
		sequentialGroupMontosV.addGroup(parallelGroupMontos2);
		// Añadiendo al parallel Group
		parallelGroupMontosV.addGroup(sequentialGroupMontosV);
		// Añadiendo al Layout el objeto
		layoutMontos.setVerticalGroup(parallelGroupMontosV);

		/* END Panel para mostrar los campos de la Compra */

		/* BEGIN Panel para mostrar los campos de las referencias y demás */
		JPanel jpPanelFijos;
		jpPanelFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
		jpPanelFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true);

		// The same alignment applies to the bank and reference labels, which always both exist.
		layoutFijos.linkSize(SwingConstants.VERTICAL, eBancoO2D, eReferencia);
		// Creando el control horizontal
		ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);

		// Creando las filas con sus correspondientes columnas para cada fila
		SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila1.addGap(7);
		sequentialGroupFijosFila1.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		SequentialGroup sequentialGroupFijosFila3 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila3.addComponent(eReferencia, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila3.addGap(7);
		sequentialGroupFijosFila3.addComponent(referencia, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		// Añadiendo todas las filas
		ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila3);

		// Configurando la secuencia de filas en horizontal
		SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
		sequentialGroupFijosHorizontal.addGap(5);
		sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
		sequentialGroupFijosHorizontal.addGap(30);

		parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);
		// Añadiendo al Layout del panel
		layoutFijos.setHorizontalGroup(parallelGroupFijosH);

		// Creando el control vertical
		ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);

		// Creando las secuencia en filas
		SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna1.addComponent(eReferencia, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna2.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna2.addComponent(referencia, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		// Añadiendo al Group Layout
		ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);

		// Configurando la secuencia en vertical
		SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
		sequentialGroupFijosV.addGap(5);
		sequentialGroupFijosV.addGroup(parallelGroupFijos2);
		sequentialGroupFijosV.addGap(5);
		// Añadiendo al parallel Group
		parallelGroupFijosV.addGroup(sequentialGroupFijosV);
		// Añadiendo al Layout el objeto
		layoutFijos.setVerticalGroup(parallelGroupFijosV);
		/* END Panel para mostrar los campos de los demás campos */
		
		int xI = 20;
		int xF = 5;
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(_ANCHURA_PANEL_, _ALTURA_PANEL_));

		camposPanel.add(jpPanelCliente,
				UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
						new Insets(10, xI, 0, xF)));
		camposPanel.add(jpPanelMontos,
				UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
						new Insets(0, xI, 0, xF)));
		camposPanel.add(jpPanelFijos,
				UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, 
						new Insets(0, xI, 0, xF)));
		camposPanel.add(jpBancoTelf,
				UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST,
					new Insets(0, xI, 10, xF)));
		
		// This repeats the isActivada check made when jpVTerminal was built. jpVTerminal is
		// created only under that first check, so the two conditions must agree.
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
				camposPanel.add(jpVTerminal,
						UtilFormas.setGridContraints("gridx=0,gridy=4",
								GridBagConstraints.WEST, new Insets(0, 2, 10, 0)));
			}
		} catch (Exception e) {
		}
	}
	
	private transient Reminder reminder;

	@Override
	public void dispose() {
		if (reminder != null)
			reminder.timer.cancel();
		super.dispose();
	}

	/**
	 * Timer para el tiempo máximo de obtención de datos.
	 */
	public class Reminder {
		  /**
		   * The field is transient so that serializing the dialog does not try to write the Timer.
		   */
		  private final transient Timer timer;
		  
		  public Reminder(int miliseconds) {
		    timer = new Timer();
		    // This is a one-shot schedule whose delay is in milliseconds. A value of 30000 fires
		    // once after 30 seconds and never repeats.
		    timer.schedule(new RemindTask(), miliseconds);
		  }

		  class RemindTask extends TimerTask {
		    @Override
			public void run() {
		    	// This runs on the java.util.Timer thread, not on the Swing event thread, once the
		    	// data timeout expires. It closes the dialog through the same "cmd.cancel" action
		    	// as the Cancel button, then cancels the timer so its background thread ends.
		    	DialogoSolicitudZelle.this.windowAction("cmd.cancel");
		      timer.cancel(); //Terminate the timer thread
		    }
		  }
	}
	
}
