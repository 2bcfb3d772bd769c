/*
 * Swing dialog that gathers the data for a P2C request into the shared DatosOrigenDestino and then
 * validates it. The constructor loads list and currency models from ConfiguracionO2D, calls
 * construirPanelCampos to create and lay out the fields, assembles the content pane, starts the
 * inactivity timer and shows the dialog. When the user accepts, actionOK checks each field in a
 * fixed order, stops at the first invalid one, and copies the accepted values (some mapped through
 * configuration lookups) into datosOrigenDestino. An optional Reminder timer fires the cancel
 * action after the configured data timeout, and dispose stops that timer.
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
import javax.swing.JFrame;
import javax.swing.JPanel;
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
 * Relies on state inherited from AbstractDialogoAmpliado: the field components, resources, panels,
 * datosOrigenDestino, configuracionO2D, excDialogo and the armar* builder methods.
 */
public class DialogoSolicitudP2CAmpliado extends AbstractDialogoAmpliado {

	private static final long serialVersionUID = -5486713847239171834L;

	private static final Logger log = LogManager
			.getLogger(DialogoSolicitudP2CAmpliado.class);

	/**
	 * transOrigen decides which amount rows exist. A value of 1722 leaves out the purchase amount
	 * and 141 leaves out the services amount; the same comparisons are repeated in actionOK and in
	 * every layout group.
	 */
	public DialogoSolicitudP2CAmpliado(JFrame parent,
			ConfiguracionVU configuracion, String resourceFile,
			DatosOrigenDestino datosOrigenDestino, int transOrigen) {
		super(parent, configuracion, datosOrigenDestino, resourceFile);

		log.info("constructor");

		// A timeout of zero or less creates no Reminder, so reminder stays null and dispose skips
		// cancelling it.
		if (configuracion.getTimeoutDatos() > 0) {
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}

		try {
			configuracionO2D = ConfiguracionO2D.getInstance();

			this.transOrigen = transOrigen;

		}

		catch (Exception e) {
			// Errors are kept in excDialogo instead of being thrown, and construction carries on
			// to the next step.
			excDialogo = new VPosException(e.getMessage());
		}

		try {

			this.bancoO2DModel = configuracionO2D.getBancoAcqcodep2c();

			String key = "";

			// Each value of getListaBcoTlf is added with a leading space. actionOK trims the
			// selection before looking it up again with getCodigoBcoTlf, so a stored " X" is
			// searched as "X".
			for (Iterator<String> i = configuracionO2D.getListaBcoTlf()
					.keySet().iterator(); i.hasNext();) {
				key = i.next();
				bancoTelfModel.addElement(" "
						+ configuracionO2D.getListaBcoTlf().get(key));
			}

			lenJLabel = lenEtiqBancoTlf;

		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		/*
		 * Carga de los tipos de moneda P2C
		 */
		try {

			// Copies the keys of getTipoMonedaP2C into an array in the map's iteration order. The
			// array is sized from the same map, so index stays below its length.
			Iterator<String> i = ConfiguracionO2D.getTipoMonedaP2C().keySet()
					.iterator();

			tipoMonedaP2CModel = new String[ConfiguracionO2D
					.getTipoMonedaP2C().size()];

			String key = "";
			int index = 0;

			while (i.hasNext()) {

				key = i.next();
				tipoMonedaP2CModel[index] = key;
				index++;
			}

		} catch (Exception ex) {
			// Returning here ends the constructor before any panel is built, the dialog is packed
			// or shown, or the inactivity timer starts. A Reminder created above is already
			// scheduled at that point.
			return;
		}
		
		// camposPanel uses a grid; construirPanelCampos places its sub-panels in rows 0 to 4.
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.LOWERED));

		// Fields are built before the buttons, and both must exist before they are added to
		// jContentPane below.
		construirPanelCampos();
		construirPanelBotones("Continuar", "Cancelar");

		String title = "";

		try {
			// If the "window.title" key is missing, the exception is swallowed and the title stays
			// empty.
			title = resources.getString("window.title");
		} catch (Exception mre) {
			// Nothing we can do here
		}

		// Content grid: row 0 holds the messages across two columns, row 1 holds the fields in
		// column 0 and help in column 1, and row 2 holds the buttons across both columns. pos
		// follows the row number.
		jContentPane.setLayout(new GridBagLayout());
		int pos = 0;

		jContentPane.add(mensajesPanel,
				UtilFormas.setGridContraints(
						"gridx=0,gridy=" + pos + ",gridwidth=2,fill="
								+ GridBagConstraints.HORIZONTAL,
						GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		pos++;

		jContentPane.add(camposPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));

		jContentPane.add(ayudaPanel,
				UtilFormas.setGridContraints("gridx=1,gridy=" + pos,
						GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));

		pos++;

		// The buttons row is written as 2, which equals pos after its two increments.
		jContentPane
				.add(botonesPanel,
						UtilFormas.setGridContraints(
								"gridx=0,gridy=2,gridwidth=2,fill="
										+ GridBagConstraints.HORIZONTAL,
								GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		this.setTitle(title);
		this.getContentPane().add(jContentPane, BorderLayout.CENTER);

		// With resizing disabled, the dialog keeps the size computed by pack.
		this.setResizable(false);
		// pack runs after every component is added, so the window takes their preferred sizes.
		this.pack();

		FocusHack fh = new FocusHack(this);
		fh.start();

		// Places the dialog's top-left corner on the parent's, so parent must not be null.
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
		this.setAlwaysOnTop(true);

		// The inactivity timer starts before the dialog is shown; actionOK cancels it as its first
		// step.
		TimerInactividadOrigenDestino.start(this);
		TimerInactividadOrigenDestino.init();

		// Shown last, once layout, position and timers are all set.
		this.setVisible(true);

	}

	/**
	 * accion a tomar al precionar el boton aceptar
	 */
	@Override
	protected boolean actionOK() {

		// The timer is cancelled before any validation. A false return further down therefore
		// leaves it cancelled.
		TimerInactividadOrigenDestino.cancel();

		String valor = null;

		// The mode is always set to "2" for this dialog.
		datosOrigenDestino.setModo("2");

		// The visible text of the selection is turned into its code by the configuration lookup.
		valor = (String) tipoIdentificacion.getSelectedItem();
		datosOrigenDestino.setTipoIdentificacion(configuracionO2D
				.getCodigoTipoIdentificacion(valor));

		// Validation pattern used for each field: a failing verifier colours the field cyan, gives
		// it focus and returns false, and later fields are not checked. Values stored before the
		// failure stay in datosOrigenDestino. Without a verifier, the identity number is not
		// copied at all.
		if (cedulaIdentidad.getInputVerifier() != null) {

			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			} else {
				datosOrigenDestino.setCedulaIdentidad(cedulaIdentidad.getText()
						.trim());
			}
		}

		// montoCompra is only checked when it exists. When only the read-only montoCompraT was
		// built, the amount already in datosOrigenDestino is kept.
		if (transOrigen != 1722
				&& montoCompra != null) {

			if (montoCompra.getInputVerifier() != null) {
				if (!montoCompra.getInputVerifier().verify(montoCompra)) {
					montoCompra.setBackground(Color.CYAN);
					montoCompra.requestFocusInWindow();
					return false;
				} else {

					datosOrigenDestino.setMontoTransaccion(Conversion
							.formatMontoDouble(montoCompra.getText()
									.trim()));
				}
			}
		}

		if (bancoO2D.getInputVerifier() != null) {

			if (!bancoO2D.getInputVerifier().verify(bancoO2D)) {
				bancoO2D.setBackground(Color.CYAN);
				bancoO2D.requestFocusInWindow();
				return false;
			} else {
				valor = (String) bancoO2D.getSelectedItem();

				// The displayed bank name is converted to a code by configuration and stored as
				// the issuer code.
				datosOrigenDestino.setIssuerCode(configuracionO2D
						.getCodigoAcqcodec2p(valor));
				
			}
		}

		// Area code and phone number are only verified here; their values are joined further down.
		if (codigoArea.getInputVerifier() != null)
		{
			if (!codigoArea.getInputVerifier().verify(codigoArea)) {
				codigoArea.setBackground(Color.CYAN);
				codigoArea.requestFocusInWindow();
				return false;
			} 
		}
		
		if(numeroTelefono.getInputVerifier() != null)
		{
			if (!numeroTelefono.getInputVerifier().verify(numeroTelefono)) {
				numeroTelefono.setBackground(Color.CYAN);
				numeroTelefono.requestFocusInWindow();
				return false;
			} 
		}
		
		/**
		 * hack  si NO se requiere la clave OTP 
		 * se le coloca por defecto el 000000
		 * y tampoco valida
		 * */			
		if(ConfiguracionO2D.getRequiredOTPP2C()) 
		{		
			// When the key is required but no verifier is attached, the criptograma is not set.
			// construirPanelCampos attaches a verifier whenever the key is required.
			if (codigoOperacion.getInputVerifier() != null) 
			{
				if (!codigoOperacion.getInputVerifier().verify(codigoOperacion)) 
				{
					codigoOperacion.setBackground(Color.CYAN);
					codigoOperacion.requestFocusInWindow();
					return false;
				} else {
					datosOrigenDestino.setCriptograma(codigoOperacion.getText());
				}
			}
		}
		else if(ConfiguracionO2D.getCampoOTPP2C()){
			// The field is shown but optional: a blank entry becomes "000000", and anything else
			// is stored unchecked.
			if(codigoOperacion.getText().equals(""))
			{
				datosOrigenDestino.setCriptograma("000000");
			}
			else
			{
				datosOrigenDestino.setCriptograma(codigoOperacion.getText());
			}
		}
		else
		{
			// When the field is not shown at all, the fixed "000000" is always used.
			datosOrigenDestino.setCriptograma("000000");	
		}
		/** fin del hack */		
		
		
		valor = (String) bancoTelf.getSelectedValue();

		// A row must be selected, and the configured value must contain "#". The first token
		// becomes acqCode and the second becomes telefonoComercio; "A#B" gives acqCode "A" and
		// telefonoComercio "B".
		String datos = configuracionO2D.getCodigoBcoTlf(valor.trim());

		// colocando el acqCode
		String[] tokens = (datos).split("#");

		datosOrigenDestino.setAcqCode(tokens[0]);

		// The area code and the number are joined with no separator, so "012" and "3456" give
		// "0123456".
		String telefono = ((String) codigoArea.getSelectedItem()) + numeroTelefono.getText();		
		datosOrigenDestino.setTelefono(telefono);
		
		datosOrigenDestino.setTelefonoComercio(tokens[1]);

		// Tipo Moneda
		if (datosOrigenDestino.getTipoMoneda().equals("")) {

			// With no preset currency, the combo's selection (a key of getTipoMonedaP2C) goes into
			// tipoCuenta, and the next step translates it.
			String valorTipoMoneda = (String) comboTipoMoneda
					.getSelectedItem();

			datosOrigenDestino.setTipoCuenta(valorTipoMoneda);

		}

		// A tipoCuenta that is a key of getTipoMonedaP2C is replaced by its mapped value, so key K
		// mapped to V gives V. Any other value is left as it is.
		if (ConfiguracionO2D.getTipoMonedaP2C().containsKey(
				datosOrigenDestino.getTipoCuenta())) {
			datosOrigenDestino
					.setTipoCuenta(ConfiguracionO2D
							.getTipoMonedaP2C().get(
									datosOrigenDestino.getTipoCuenta()));
		}

		// tipoMoneda is always overwritten with the first value of getTipoMonedaO2D in its
		// iteration order. That map must not be empty, or get(0) throws.
		ArrayList<String> listadoMonedasValues = new ArrayList<String>(
				ConfiguracionO2D.getTipoMonedaO2D().values());

		String monedaOrigen = listadoMonedasValues.get(0);

		datosOrigenDestino.setTipoMoneda(monedaOrigen);

		// vtIdASeleccionar is read only when no terminal was preset; that matches
		// construirPanelCampos, which builds the selectable combo only in that case.
		if (sistConfiguracion.isActivada()
				&& datosOrigenDestino.getVtId().length() == 0) {
			InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar
					.getSelectedItem();
			datosOrigenDestino.setVtId(infoVTId
					.getValor());
		}
		
		// true means every check above passed and datosOrigenDestino has been filled.
		return true;

	}

	/**
	 * Each field is created from the resource pair "<n>.campo" and "<n>.label". pos shifts n so
	 * that skipped rows do not leave gaps. With transOrigen 141 or 1722, only one amount row is
	 * built: banks take key 4, phone 5, operation code 6, phone bank 7 and currency 8. Other
	 * values build both amount rows and push each later key up by one. After the fields are built,
	 * three GroupLayout panels are assembled and stacked in camposPanel.
	 */
	private void construirPanelCampos() {

		/**
		 * Tipo de Identificación.
		 */
		int pos = 0;
		// campo is an inherited field reused for each row; every armar* call reads the value set
		// just before it.
		campo = resources.getString((pos + 1) + ".campo");
		armarEtiquetas(campo);
		eTipoIdentificacion.setText(resources.getString((pos + 1) + ".label"));
		armarCampos(campo, pos + 1);
		armarAcciones(campo);

		/**
		 * Cédula de Identidad.
		 */
		campo = resources.getString((pos + 2) + ".campo");
		armarEtiquetas(campo);
		eCedulaIdentidad.setText(resources.getString((pos + 2) + ".label"));
		armarCampos(campo, pos + 2);
		armarAcciones(campo);
		pos++;
		/**
		 * Monto Compra.
		 */

		if (transOrigen != 1722) {

			campo = resources.getString((pos + 2) + ".campo");
			armarEtiquetas(campo);
			eMontoCompra.setText(resources.getString((pos + 2) + ".label"));

			// An amount of 0.0 gives an editable field with actions. A positive amount gives the
			// read-only "T" variant with no actions. A negative amount builds neither.
			if (datosOrigenDestino.getMontoTransaccion() == 0.0) {
				armarCampos(campo, pos + 2);
				armarAcciones(campo);
			}

			else if (datosOrigenDestino.getMontoTransaccion() > 0.0) {
				armarCampos(campo + "T", pos + 2);
			}
			pos++;
		}

		/**
		 * Monto Servicios.
		 */

		if (transOrigen != 141) {

			campo = resources.getString((pos + 2) + ".campo");
			armarEtiquetas(campo);
			eMontoServicios
					.setText(resources.getString((pos + 2) + ".label"));
			// The services amount gets no armarAcciones call, unlike the other rows.
			armarCampos(campo, pos + 2);

			pos++;
		}

		/**
		 * Banco de Compra.
		 */
		campo = resources.getString((pos + 2) + ".campo");
		armarEtiquetas(campo);
		eBancoO2D.setText(resources.getString((pos + 2) + ".label"));
		armarCampos(campo, pos + 2);
		armarAcciones(campo);

		jpBancoO2D.setLayout(new GridBagLayout());
		jpBancoO2D.add(eBancoO2D, UtilFormas.setGridContraints("gridx=0,gridy="
				+ 0, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		jpBancoO2D.add(bancoO2D, UtilFormas.setGridContraints("gridx=1,gridy="
				+ 0, GridBagConstraints.WEST, new Insets(0, 8, 0, 0)));
		
		/**
		 * Numero Telefonico
		 */
		pos++;
		campo = resources.getString((pos + 2) + ".campo");
		armarEtiquetas(campo);
		eNumeroTelefono.setText(resources.getString((pos + 2) + ".label"));
		armarCampos(campo, pos + 2);
		// The phone row is made of two components, so actions are attached by their literal names
		// instead of through campo.
		armarAcciones("codigoArea");
		armarAcciones("numeroTelefono");

		// Puts the area-code combo and the number side by side with a 6-pixel gap; this panel is
		// later placed in jpPanelFijos as a single field.
		jpNumeroTelefono.setLayout(new GridBagLayout());
		jpNumeroTelefono.add(codigoArea, UtilFormas.setGridContraints("gridx=0,gridy="
				+ 0, GridBagConstraints.WEST, new Insets(0, 0, 0, 6)));
		jpNumeroTelefono.add(numeroTelefono , UtilFormas.setGridContraints("gridx=1,gridy="
				+ 0, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		
		/**
		 * Código de Operación.
		 */	
		
		
	
		if(!ConfiguracionO2D.getRequiredOTPP2C() && !ConfiguracionO2D.getCampoOTPP2C())
		{		
			// pos still advances when the operation-code row is absent, so the phone bank and
			// currency keys do not depend on the OTP settings.
			pos++;
		}
		else 
		{
			// campo habilitado, sea o no requerida la clave OTP
			pos++;
			campo = resources.getString((pos + 2) + ".campo");
			armarEtiquetas(campo);
			eCodigoOperacion.setText(resources.getString((pos + 2) + ".label"));
			armarCampos(campo, pos + 2);
			armarAcciones(campo);

			// el verificador y la mascara solo aplican si la clave es requerida
			if(ConfiguracionO2D.getRequiredOTPP2C()){
				// Only a required key gets the verifier and mask; the optional field accepts any
				// text, and actionOK substitutes "000000" when it is blank.
				codigoOperacion.setInputVerifier(new FormattedTextFieldVerifier());
				armarMascaraOTP();	
				
			}			
		}
		
		pos++;
		
		
		
		/**
		 * Banco de Teléfono.
		 */
		campo = resources.getString((pos + 2) + ".campo");
		armarEtiquetas(campo);
		eBancoTelf.setText(resources.getString((pos + 2) + ".label"));
		armarCampos(campo, pos + 2);
		armarAcciones(campo);

		// The phone-bank label and list form their own panel, placed in camposPanel row 3.
		jpBancoTelf.setLayout(new GridBagLayout());
		jpBancoTelf.add(eBancoTelf, UtilFormas.setGridContraints("gridx=0,gridy="
				+ 0, GridBagConstraints.WEST, new Insets(0, 4, 0, 0)));
		jpBancoTelf.add(bancoTelf, UtilFormas.setGridContraints("gridx=1,gridy="
				+ 0, GridBagConstraints.WEST, new Insets(0, 8, 0, 0)));
		pos++;
		/**
		 * Tipo de moneda!.
		 */
		super.armarTipoMonedaP2C(pos + 2);

		/**
		 * Terminales virtuales.
		 */
		try {
			// A preset vtId is shown read-only in vtIdSeleccionado; otherwise the user chooses
			// from vtIdASeleccionar, which actionOK reads back.
			if (ConfiguracionVP.getInstance().isActivada()) {

				if (datosOrigenDestino.getVtId().length() > 0) {
					super.armarTVerminal();
				} else {
					super.armarTVerminalASeleccionar();
				}

				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal
						.add(eVTerminal, UtilFormas.setGridContraints(
								"gridx=0,gridy=" + 0, GridBagConstraints.EAST,
								new Insets(0, 0, 10, 8)));
				if (datosOrigenDestino.getVtId().length() > 0) {
					jpVTerminal
							.add(vtIdSeleccionado, UtilFormas
									.setGridContraints(
											"gridx=1,gridy=" + 0
													+ ",ipadx=90",
											GridBagConstraints.WEST, new Insets(
													0, 0, 10, 0)));
				} else {
					jpVTerminal
							.add(vtIdASeleccionar,
									UtilFormas.setGridContraints("gridx=1,gridy="
											+ 0 + ",ipadx=50",
											GridBagConstraints.WEST,
											new Insets(0, 0, 10, 0)));
				}
			}
		} catch (Exception e) {
			// Returning here leaves camposPanel with no sub-panels.
			excDialogo = new VPosException(e.getMessage());
			return;
		}
		
		
		
		/**
		 * ---------------------------------------------------------------------
		 * PANELES AUXILIARES CON GROUP LAYOUT
		 * ---------------------------------------------------------------------
		 */
		JPanel jpPanelCliente = new JPanel();
		// Each GroupLayout panel follows one pattern. Horizontally, each row is a label, a 7-pixel
		// gap and a field, with 5 pixels before and 30 after. Vertically, a column of labels and a
		// column of fields are set side by side. GroupLayout needs every component it lays out to
		// appear on both axes, so any row added or removed must change both groups.
		GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
		jpPanelCliente.setLayout(layoutCliente);
		layoutCliente.setAutoCreateGaps(true);
		// Axis 1 is SwingConstants.VERTICAL, so the two labels are given equal heights.
		layoutCliente.linkSize(1, new Component[] {eTipoIdentificacion, eCedulaIdentidad});
		
		GroupLayout.ParallelGroup parallelGroupClienteH = 
				layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupClienteFila1 = 
				layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1.addGap(7);
		sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.SequentialGroup sequentialGroupClienteFila2 = 
				layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2.addGap(7);
		sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.ParallelGroup parallelGroupCliente1 = 
				layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);
		
		GroupLayout.SequentialGroup sequentialGroupClienteHorizontal = 
				layoutCliente.createSequentialGroup();
		sequentialGroupClienteHorizontal.addGap(5);
		sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
		sequentialGroupClienteHorizontal.addGap(30);
		
		parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);		
		layoutCliente.setHorizontalGroup(parallelGroupClienteH);
		
		GroupLayout.ParallelGroup parallelGroupClienteV = 
				layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		
		GroupLayout.SequentialGroup sequentialGroupClienteColumna1 = 
				layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, 
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, 
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.SequentialGroup sequentialGroupClienteColumna2 = 
				layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, 
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, 
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);		
		
		GroupLayout.ParallelGroup parallelGroupCliente2 = 
				layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);		
		
		GroupLayout.SequentialGroup sequentialGroupClienteV = 
				layoutCliente.createSequentialGroup();
		sequentialGroupClienteV.addGroup(parallelGroupCliente2);
		
		parallelGroupClienteV.addGroup(sequentialGroupClienteV);		
		layoutCliente.setVerticalGroup(parallelGroupClienteV);
		
		//---------------------------------------------------------------------//
		
		JPanel jpPanelMontos = new JPanel();
		GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
		jpPanelMontos.setLayout(layoutMontos);
		layoutMontos.setAutoCreateGaps(true);
		// Heights are linked only for 1721. A label that was not added to this layout cannot be
		// linked, and under 141 or 1722 one of the two amount labels is never added.
		if(transOrigen == 1721) {
			layoutMontos.linkSize(1, new Component[] {eMontoCompra, eMontoServicios});		
		}
		
		GroupLayout.ParallelGroup parallelGroupMontosH = 
				layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupMontosFila1 = 
				layoutMontos.createSequentialGroup();
		if(transOrigen != 1722) {
			sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila1.addGap(7);
			// The choice between montoCompra and montoCompraT must match the vertical group below,
			// or GroupLayout rejects the layout.
			if(montoCompra != null) 
				sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		GroupLayout.SequentialGroup sequentialGroupMontosFila2 = 
				layoutMontos.createSequentialGroup();
		if(transOrigen != 141) {
			sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2.addGap(7);
			sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}		
		
		GroupLayout.ParallelGroup parallelGroupMontos1 = 
				layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);
		
		GroupLayout.SequentialGroup sequentialGroupMontosHorizontal = 
				layoutMontos.createSequentialGroup();
		sequentialGroupMontosHorizontal.addGap(5);
		sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		sequentialGroupMontosHorizontal.addGap(30);
		
		parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);		
		layoutMontos.setHorizontalGroup(parallelGroupMontosH);
		
		GroupLayout.ParallelGroup parallelGroupMontosV = 
				layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		
		GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = 
				layoutMontos.createSequentialGroup();
		if(transOrigen != 1722) {
			sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, 
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}		
		if(transOrigen != 141) {
			sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, 
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}		
		
		GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = 
				layoutMontos.createSequentialGroup();
		if(transOrigen != 1722) {
			if(montoCompra != null)
				sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, 
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else 
				sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, 
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if(transOrigen != 141) {
			sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, 
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		GroupLayout.ParallelGroup parallelGroupMontos2 = 
				layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);		
		
		GroupLayout.SequentialGroup sequentialGroupMontosV = 
				layoutMontos.createSequentialGroup();
		sequentialGroupMontosV.addGap(5);
		sequentialGroupMontosV.addGroup(parallelGroupMontos2);
		
		parallelGroupMontosV.addGroup(sequentialGroupMontosV);
		
		layoutMontos.setVerticalGroup(parallelGroupMontosV);
		//---------------------------------------------------------------------//
		
		JPanel jpPanelFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
		jpPanelFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true);
		
		// eCodigoOperacion is linked only when its row exists; the same condition decides rows 3
		// below.
		if(!ConfiguracionO2D.getRequiredOTPP2C() && !ConfiguracionO2D.getCampoOTPP2C())
		{
			layoutFijos.linkSize(1, new Component[] {eBancoO2D, eNumeroTelefono, eTipoMoneda});
		} else {
			layoutFijos.linkSize(1, new Component[] {eBancoO2D, eNumeroTelefono, eCodigoOperacion, eTipoMoneda});
		}
		
		
		GroupLayout.ParallelGroup parallelGroupFijosH = 
				layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupFijosFila1 = 
				layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila1.addGap(7);
		sequentialGroupFijosFila1.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.SequentialGroup sequentialGroupFijosFila2 = 
				layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila2.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila2.addGap(7);
		sequentialGroupFijosFila2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.SequentialGroup sequentialGroupFijosFila3 = 
				layoutFijos.createSequentialGroup();
		// Equivalent to getRequiredOTPP2C() || getCampoOTPP2C(), which is the negation of the test
		// used when the row was built.
		if(ConfiguracionO2D.getRequiredOTPP2C() || 
		   (!ConfiguracionO2D.getRequiredOTPP2C() && ConfiguracionO2D.getCampoOTPP2C())) {
			sequentialGroupFijosFila3.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFijosFila3.addGap(7);
			sequentialGroupFijosFila3.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		GroupLayout.SequentialGroup sequentialGroupFijosFila4 = 
				layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila4.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila4.addGap(7);
		// A preset currency is shown through tipoMoneda; otherwise the comboTipoMoneda used by
		// actionOK is shown. The vertical group repeats this test.
		if (datosOrigenDestino.getTipoMoneda().equals(""))
			sequentialGroupFijosFila4.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		else
			sequentialGroupFijosFila4.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		
		GroupLayout.ParallelGroup parallelGroupFijos1 = 
				layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila2);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila3);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila4);
		
		GroupLayout.SequentialGroup sequentialGroupFijosHorizontal = 
				layoutFijos.createSequentialGroup();
		sequentialGroupFijosHorizontal.addGap(5);
		sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
		sequentialGroupFijosHorizontal.addGap(30);
		
		parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);		
		layoutFijos.setHorizontalGroup(parallelGroupFijosH);
		
		GroupLayout.ParallelGroup parallelGroupFijosV = 
				layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		
		GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = 
				layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna1.addComponent(eBancoO2D, GroupLayout.PREFERRED_SIZE, 
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, 
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if(ConfiguracionO2D.getRequiredOTPP2C() || 
		  (!ConfiguracionO2D.getRequiredOTPP2C() && ConfiguracionO2D.getCampoOTPP2C())) {
			sequentialGroupFijosColumna1.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE, 
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		sequentialGroupFijosColumna1.addComponent(eTipoMoneda, GroupLayout.PREFERRED_SIZE, 
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = 
				layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna2.addComponent(bancoO2D, GroupLayout.PREFERRED_SIZE, 
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, 
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if(ConfiguracionO2D.getRequiredOTPP2C() || 
		  (!ConfiguracionO2D.getRequiredOTPP2C() && ConfiguracionO2D.getCampoOTPP2C())) {
			sequentialGroupFijosColumna2.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if (datosOrigenDestino.getTipoMoneda().equals(""))
			sequentialGroupFijosColumna2.addComponent(comboTipoMoneda, GroupLayout.PREFERRED_SIZE, 
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		else
			sequentialGroupFijosColumna2.addComponent(tipoMoneda, GroupLayout.PREFERRED_SIZE, 
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.ParallelGroup parallelGroupFijos2 = 
				layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);		
		
		GroupLayout.SequentialGroup sequentialGroupFijosV = 
				layoutFijos.createSequentialGroup();
		sequentialGroupFijosV.addGap(5);
		sequentialGroupFijosV.addGroup(parallelGroupFijos2);
		sequentialGroupFijosV.addGap(5);
		
		parallelGroupFijosV.addGroup(sequentialGroupFijosV);		
		layoutFijos.setVerticalGroup(parallelGroupFijosV);
		
		/**
		 * Armar el layout final...
		 */
		int xI = 20;
		// xI and xF are the left and right insets applied to every sub-panel in camposPanel.
		int xF = 5;

		camposPanel.setBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(550, 250));
		
		// camposPanel rows: 0 client, 1 amounts, 2 bank, phone, operation code and currency, 3
		// phone bank, 4 virtual terminal.
		camposPanel
				.add(jpPanelCliente,
						UtilFormas.setGridContraints("gridx=0,gridy=" + 0,
								GridBagConstraints.WEST, new Insets(10, xI, 0,
										xF)));
		camposPanel
				.add(jpPanelMontos,
						UtilFormas.setGridContraints("gridx=0,gridy=" + 1,
								GridBagConstraints.WEST, new Insets(0, xI, 0,
										xF)));
		
		camposPanel
				.add(jpPanelFijos,
						UtilFormas.setGridContraints("gridx=0,gridy=" + 2,
								GridBagConstraints.WEST, new Insets(0, xI, 0,
										xF)));
		camposPanel
				.add(jpBancoTelf,
						UtilFormas.setGridContraints("gridx=0,gridy=" + 3,
								GridBagConstraints.WEST, new Insets(0, xI, 10,
										xF)));				
		
		try {
			// jpVTerminal exists only if the earlier check was true. Here the configuration is
			// read again, and any error is ignored.
			if (ConfiguracionVP.getInstance().isActivada()) {
				camposPanel
						.add(jpVTerminal, UtilFormas.setGridContraints(
								"gridx=0,gridy=" + 4, GridBagConstraints.WEST,
								new Insets(0, 2, 10, 0)));

			}
		} catch (Exception e) {
			// Nothing we can do here
		}
		
	
	}

	/**
	 * Stays null when the data timeout is zero or less.
	 */
	private transient Reminder reminder;

	/**
	 * Cancelling first stops a pending RemindTask from running the cancel action on a disposed
	 * dialog. Timer.cancel has no effect when called a second time.
	 */
	@Override
	public void dispose() {
		if (reminder != null)
			reminder.timer.cancel();
		super.dispose();
	}

	/**
	 * new Timer() starts its own non-daemon thread, which runs until the task fires and cancels
	 * it, or until the dialog is disposed.
	 */
	public class Reminder {

		private final transient Timer timer = new Timer();

        /**
         * <p>Programa la cancelacion del dialogo tras el tiempo indicado.</p>
         */
		public Reminder(int miliseconds) {

			// A single run after the delay in milliseconds; the constructor only creates a
			// Reminder when this delay is positive.
			timer.schedule(new RemindTask(), miliseconds);

		}

		/**
		 * Runs on the Timer's own thread, not on the Swing event thread, and calls the outer
		 * dialog's windowAction.
		 */
		class RemindTask extends TimerTask {

            /**
             * <p>Cancela el dialogo y detiene el timer.</p>
             */
			@Override
			public void run() {
				// The timer is cancelled from inside its own task; the current run completes, and
				// the thread then ends because nothing else is scheduled.
				windowAction("cmd.cancel");
				// Terminate the timer thread
				timer.cancel();
			}
		}

	}

}
