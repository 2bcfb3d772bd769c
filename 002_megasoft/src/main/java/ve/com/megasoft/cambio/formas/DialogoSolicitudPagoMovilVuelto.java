/*
 * Builds and shows a Swing dialog that collects an ID type and number, purchase and services
 * amounts, a bank, a phone number and a currency, and on confirmation copies them into the shared
 * DatosCambio. The constructor loads the configuration, the resource bundle and the currency keys,
 * then calls construirPanelCampos to create and arrange the field groups, adds the buttons, starts
 * focus handling and the inactivity timer and makes the dialog visible. transOrigen decides which
 * amount rows exist, both in construirPanelCampos and in actionOK, so the two must stay in step.
 * Setup failures are not thrown; they are stored in excDialogo.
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
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * The components, models, panels, datosCambio and excDialogo used here are inherited from
 * AbstractDialogoBase; this class fills and arranges them and overrides actionOK to validate and
 * copy the input.
 */
public class DialogoSolicitudPagoMovilVuelto extends AbstractDialogoBase {

	private static final long serialVersionUID = -4310676302455897355L;

	/** Define el logging del objeto. */
	private static final Logger log = LogManager
			.getLogger(DialogoSolicitudPagoMovilVuelto.class);

	/**
	 * Constructor de la clase
	 * 
	 * @param parent
	 *            ventana papa
	 */
	@SuppressWarnings("deprecation")
	public DialogoSolicitudPagoMovilVuelto(JFrame parent,
			ConfiguracionVU configuracion, String resourceFile,
			DatosCambio datosCambio, int transOrigen) {

		// The base class receives datosCambio; actionOK later writes the user's input back into
		// that same object.
		super(parent, configuracion, datosCambio);
		log.info("constructor");

		try {
			// Each of the first three setup steps has its own try block, so a failure in one still
			// lets the next run, and excDialogo keeps only the message of the last failure.
			this.configuracionCambio = ConfiguracionCambio.getInstance();
			this.resources = IntelligentResourceBundle.getIntelligentBundle(
					resourceFile, this.locale);
			// transOrigen selects the amount rows: 1722 leaves out the purchase amount, 142 leaves
			// out the services amount, and 1721 also links the two amount label heights.
			this.transOrigen = transOrigen;
		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}

		try {
			// The bank names chosen in the dialog are turned back into codes in actionOK with
			// getCodigoAcqcodec2p from the same configuration.
			this.bancoModel = configuracionCambio.getBancoAcqcodec2p();
		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}

		try {
			Iterator<String> it = ConfiguracionCambio.getTipoMonedaO2D().keySet().iterator();

			// The array is sized to the map before the loop, so it ends up holding exactly the
			// map's keys in its iteration order; an empty map gives a zero-length array. actionOK
			// translates the chosen key through this same map.
			tipoMonedaModel = new String[ConfiguracionCambio.getTipoMonedaO2D().size()];
			String key = "";
			String value = "";
			int i=0;
			while (it.hasNext()) {
				key = it.next();
				tipoMonedaModel[i] = key;
				i++;
			}
		} catch (Exception e) {
			// An error here ends the constructor before any panel is laid out or the dialog is
			// shown, and is kept in excDialogo.
			this.excDialogo = new VPosException(e.getMessage());
			return;
		}

		this.camposPanel.setLayout(new GridBagLayout());
		this.camposPanel.setBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.LOWERED));

		// Must run after resources and transOrigen are set: every label and field name comes from
		// resource keys, and transOrigen decides which rows exist.
		this.construirPanelCampos();

		this.construirPanelBotones("Continuar", "Cancelar");

		// A missing window.title key is swallowed and leaves the title empty.
		String title = "";
		try {
			title = this.resources.getString("window.title");
		} catch (Exception e) {

		}

		// Rows of the content pane: messages in row 0, fields in row 1, buttons in row 2.
		int pos = 0;

		this.jContentPane.setLayout(new GridBagLayout());

		// The message panel spans two columns and stretches across the top row.
		jContentPane.add(this.mensajesPanel, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,"
						+ "fill=" + GridBagConstraints.HORIZONTAL,
						GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		pos++;
		jContentPane.add(this.camposPanel, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0,
						0, 0, 0)));

		pos++;
		// gridy is written as 2 rather than taken from pos; the two match here, so adding a row
		// above means changing both.
		jContentPane.add(this.botonesPanel, UtilFormas.setGridContraints(
				"gridx=0,gridy=2,gridwidth=2,fill="
						+ GridBagConstraints.HORIZONTAL,
						GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		this.setTitle(title);
		this.getContentPane().add(jContentPane, BorderLayout.CENTER);
		this.setResizable(false);
		// pack sizes the window from the panels added above, so it must come after every panel is
		// in place.
		this.pack();

		// --- manejo del foco ---
		FocusHack fh = new FocusHack(this);
		fh.start();
		// Puts the dialog's top-left corner on the parent's, so parent must not be null here.
		this.setLocation(parent.getLocation().x, parent.getLocation().y);

		this.setAlwaysOnTop(true);
				
		// The inactivity timer is started for this dialog just before it is shown; actionOK
		// cancels it before reading any field.
		TimerInactividadCambio.start(this);
		TimerInactividadCambio.init();

		this.setVisible(true);

	}

	/**
	 * Ejecuta las acciones correspondientes cuando seleccionan la opcion "OK".
	 * 
	 * @return true si la operacion concluyo correctamente, false en otro caso.
	 */
	@Override
	protected boolean actionOK() {

		// Cancelled on entry, before any validation result is known, so a call that returns false
		// also leaves it cancelled.
		TimerInactividadCambio.cancel();
		
		// Each call sets the mode to "2", including one that later fails validation.
		datosCambio.setModo("2");

		// The visible ID type text is translated to its configured code before it is stored.
		String valor = (String) tipoIdentificacion.getSelectedItem();
		datosCambio.setTipoIdentificacion(configuracionCambio
			.getCodigoTipoIdentificacion(valor));

		// Verificamos el valor del campo cedulaIdentidad
		if (!configuracion.isBloqueoCedula() && cedulaIdentidad.getInputVerifier() != null) {
			// Fields are checked top to bottom; the first failing one is tinted cyan, takes the
			// focus and ends the call with false. Values already copied for earlier fields stay in
			// datosCambio and are overwritten on the next attempt.
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			} else {				
				// With bloqueoCedula set this block is skipped, so datosCambio keeps whatever ID
				// it already held.
				datosCambio.setCedulaIdentidad(cedulaIdentidad.getText().trim());
			}
		}

		// Verificamos el valor del campo montoCompra
		if (transOrigen != 1722
				&& montoCompra != null
				&& montoCompra.getInputVerifier() != null) {
			// montoCompra exists only where construirPanelCampos built an editable purchase amount
			// (no amount given). An amount given above zero, or a transOrigen of 1722, keeps
			// datosCambio's amount untouched.
			if (!montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			} else {				
				// Conversion.formatMontoDouble turns the trimmed text into the amount stored in
				// datosCambio.
				datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
			}
		}

		if (banco.getInputVerifier() != null) {
			if (!banco.getInputVerifier().verify(banco)) {
				banco.setBackground(Color.CYAN);
				banco.requestFocusInWindow();
				return false;
			} else {
				valor = (String) banco.getSelectedItem();
				// The selected bank name is mapped back to its code, which is stored as the issuer
				// code.
				datosCambio.setIssuerCode(configuracionCambio.getCodigoAcqcodec2p(valor));
			}
		}

		if (codigoArea.getInputVerifier() != null) {
			if (!codigoArea.getInputVerifier().verify(codigoArea)) {
				codigoArea.setBackground(Color.CYAN);
				codigoArea.requestFocusInWindow();
				return false;
			} else {
				// The area code is stored as the selected item's text.
				datosCambio.setAreaTelefono((String) codigoArea
						.getSelectedItem());
			}
		}

		if (numeroTelefono.getInputVerifier() != null) {
			if (!numeroTelefono.getInputVerifier().verify(numeroTelefono)) {
				numeroTelefono.setBackground(Color.CYAN);
				numeroTelefono.requestFocusInWindow();
				return false;
			} else {
				// The phone number is stored as typed, without the trim applied to the ID and the
				// amount.
				datosCambio.setNumeroTelefono(numeroTelefono.getText());
			}
		}

		// An empty currency means construirPanelCampos laid out the combo, so its selection is
		// used; a currency preset in datosCambio is kept.
		if (datosCambio.getTipoMoneda().equals("")) {
			String valorTipoMoneda = (String) this.comboTipoMoneda.getSelectedItem();
			
			datosCambio.setTipoMoneda(valorTipoMoneda);
		}
		
		// A currency that is a key of the map is replaced by its mapped value; anything else
		// passes through unchanged. For example, a key K mapped to V is stored as V, and a second
		// call leaves V unless V is itself a key.
		if(ConfiguracionCambio.getTipoMonedaO2D().containsKey(datosCambio.getTipoMoneda())) {			
			datosCambio.setTipoMoneda(ConfiguracionCambio.getTipoMonedaO2D().get(datosCambio.getTipoMoneda()));			
		}

		return true;
	}

	/**
	 * Crea el panel de campos
	 */
	private void construirPanelCampos() {

		int pos;

		// Each field is described by the resource keys "N.campo" and "N.label"; the campo value is
		// passed to armarEtiquetas, armarCampos (with the row number N) and armarAcciones, and the
		// label text goes to the matching label.
		campo = this.resources.getString("1.campo");
		this.armarEtiquetas(campo);
		this.eTipoIdentificacion.setText(this.resources.getString("1.label"));
		this.armarCampos(campo, 1);
		this.armarAcciones(campo);

		campo = this.resources.getString("2.campo");
		this.armarEtiquetas(campo);
		this.eCedulaIdentidad.setText(this.resources.getString("2.label"));
		if (this.configuracion.isBloqueoCedula()) {
			// When the ID is locked, armarCampos gets the name with a "T" suffix and no actions
			// are attached; the layout below falls back to cedulaIdentidadT when cedulaIdentidad
			// is null.
			this.armarCampos(campo + "T", 2);
		} else {
			this.armarCampos(campo, 2);
			this.armarAcciones(campo);
		}

		// Rows 1 and 2 are fixed; from row 3 the numbers shift with transOrigen. Otherwise:
		// purchase 3, services 4, bank 5, phone 6, currency 7. With 1722: services 3, bank 4,
		// phone 5, currency 6. With 142: purchase 3, bank 4, phone 5, currency 6. The resource
		// keys must be numbered to match.
		pos = 3;
		if (transOrigen != 1722) {
			campo = this.resources.getString("" + pos + ".campo");
			this.armarEtiquetas(campo);
			this.eMontoCompra.setText(this.resources.getString("" + pos
					+ ".label"));
			// Amount 0 gives the plain field with actions; an amount above zero gives the "T"
			// variant, later laid out as montoCompraT; a negative amount reaches neither branch.
			// getMontoTransaccion must not be null here.
			if (datosCambio.getMontoTransaccion().doubleValue() == 0) {
				this.armarCampos(campo, pos);
				this.armarAcciones(campo);
			} else if (datosCambio.getMontoTransaccion().doubleValue() > 0) {
				this.armarCampos(campo + "T", pos);
			}
			pos++;
		}

		if (transOrigen != 142) {
			campo = this.resources.getString("" + pos + ".campo");
			this.armarEtiquetas(campo);
			this.eMontoServicios.setText(this.resources.getString("" + pos
					+ ".label"));
			// The services amount always gets the plain field name and no actions.
			this.armarCampos(campo, pos);
			pos++;
		}

		campo = this.resources.getString("" + pos + ".campo");
		this.armarEtiquetas(campo);
		this.eBanco.setText(this.resources.getString("" + pos + ".label"));
		this.armarCampos(campo, pos);
		this.armarAcciones(campo);
		jpBanco.setLayout(new GridBagLayout());
		jpBanco.add(eBanco, UtilFormas.setGridContraints("gridx=0,gridy=0",
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		jpBanco.add(banco, UtilFormas.setGridContraints("gridx=1,gridy=0",
				GridBagConstraints.WEST, new Insets(0, 8, 0, 0)));


		pos++;
		campo = this.resources.getString("" + pos + ".campo");
		this.armarEtiquetas(campo);
		this.eNumeroTelefono.setText(this.resources.getString("" + pos
				+ ".label"));
		this.armarCampos(campo, pos);
		// The phone row is built from one campo name, but actions are attached by the literal
		// names codigoArea and numeroTelefono, one per component.
		this.armarAcciones("codigoArea");
		this.armarAcciones("numeroTelefono");
		jpNumeroTelefono.setLayout(new GridBagLayout());
		// Area code and number sit side by side, separated by an 8-pixel right inset on the area
		// code.
		jpNumeroTelefono.add(codigoArea, UtilFormas.setGridContraints(
				"gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0,
						8)));
		jpNumeroTelefono.add(numeroTelefono, UtilFormas.setGridContraints(
				"gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0,
						0)));

		// Tipo de moneda
		pos++;
		campo = this.resources.getString("" + pos + ".campo");
		this.armarEtiquetas(campo);
		this.eTipoMoneda.setText(this.resources.getString("" + pos
				+ ".label"));
		this.armarCampos(campo, pos);
		this.armarAcciones(campo);
		
		// When getMonedaCambioP2C is false the currency combo is disabled, so actionOK reads its
		// initial selection.
		if (!ConfiguracionCambio.getMonedaCambioP2C()) {
			this.comboTipoMoneda.setEnabled(false);
		}

		try {
			// With ConfiguracionVP active, a vtId already in datosCambio is shown through
			// vtIdSeleccionado, and an empty one through vtIdASeleccionar; vtId must not be null.
			if (ConfiguracionVP.getInstance().isActivada()) {
				if (datosCambio.getVtId().length() > 0)
					super.armarTVerminal();
				else
					super.armarTVerminalASeleccionar();

				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 10, 8)));
				if (datosCambio.getVtId().length() > 0)
					jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				else
					jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
			}

		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
			// A failure here returns before any block is added, leaving camposPanel empty and the
			// error in excDialogo.
			return;
		}		

		// ** JPanel DATOS DE CLIENTE **
		JPanel jpPanelCliente = new JPanel();
		// Create a layout associated with jPanel
		GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
		// Each GroupLayout below follows one pattern: horizontally every row is label, 8-pixel
		// gap, field, with rows left-aligned; vertically the labels form one stacked column and
		// the fields another. Rows line up only while label and field heights match, which
		// linkSize supports by giving the labels equal height.
		jpPanelCliente.setLayout(layoutCliente);
		layoutCliente.setAutoCreateGaps(true);
		layoutCliente.linkSize(SwingConstants.VERTICAL, new Component[] {
				eTipoIdentificacion, eCedulaIdentidad });

		// Horizontal Group
		GroupLayout.ParallelGroup parallelGroupClienteH = layoutCliente
				.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupClienteFila1 = layoutCliente
				.createSequentialGroup();
		sequentialGroupClienteFila1.addComponent(eTipoIdentificacion,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1
				.addGap(8);
		sequentialGroupClienteFila1.addComponent(this.tipoIdentificacion,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupClienteFila2 = layoutCliente
				.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent(eCedulaIdentidad,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2
				.addGap(8);
		// GroupLayout needs every component in both the horizontal and the vertical group, so the
		// same null check is repeated when the vertical group is built.
		if(this.cedulaIdentidad != null)
			sequentialGroupClienteFila2.addComponent(cedulaIdentidad,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		else
			sequentialGroupClienteFila2.addComponent(this.cedulaIdentidadT,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupCliente1 = layoutCliente
				.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);
		GroupLayout.SequentialGroup sequentialGroupClienteHorizontal = layoutCliente
				.createSequentialGroup();
		sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);

		parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);

		layoutCliente.setHorizontalGroup(parallelGroupClienteH);

		// Vertical Group
		GroupLayout.ParallelGroup parallelGroupClienteV = layoutCliente
				.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupClienteColumna1 = layoutCliente
				.createSequentialGroup();
		sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupClienteColumna2 = layoutCliente
				.createSequentialGroup();
		sequentialGroupClienteColumna2.addComponent(tipoIdentificacion,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		if(this.cedulaIdentidad != null)
			sequentialGroupClienteColumna2.addComponent(cedulaIdentidad,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		else
			sequentialGroupClienteColumna2.addComponent(cedulaIdentidadT,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupCliente2 = layoutCliente
				.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);
		GroupLayout.SequentialGroup sequentialGroupClienteV = layoutCliente
				.createSequentialGroup();
		sequentialGroupClienteV.addGroup(parallelGroupCliente2);

		parallelGroupClienteV.addGroup(sequentialGroupClienteV);
		layoutCliente.setVerticalGroup(parallelGroupClienteV);

		// ** JPanel MONTOS **
		JPanel jpPanelMontos = new JPanel();

		GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
		jpPanelMontos.setLayout(layoutMontos);
		layoutMontos.setAutoCreateGaps(true);
		// Label heights are linked only for transOrigen 1721; other codes that show both amount
		// rows leave them unlinked.
		if (transOrigen == 1721)
			layoutMontos.linkSize(SwingConstants.VERTICAL, new Component[] {
					eMontoCompra, eMontoServicios });

		GroupLayout.ParallelGroup parallelGroupMontosH = layoutMontos
				.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupMontosFila1 = layoutMontos
				.createSequentialGroup();
		// A row left out for 1722 or 142 stays an empty sequential group; the vertical columns
		// below skip the same components so both groups list the same set.
		if (transOrigen != 1722) {
			sequentialGroupMontosFila1.addComponent(eMontoCompra,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila1
					.addGap(8);
			if(montoCompra != null)
				sequentialGroupMontosFila1.addComponent(montoCompra,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosFila1.addComponent(montoCompraT,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.SequentialGroup sequentialGroupMontosFila2 = layoutMontos
				.createSequentialGroup();
		if (transOrigen != 142) {
			sequentialGroupMontosFila2.addComponent(eMontoServicios,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2
					.addGap(8);
			sequentialGroupMontosFila2.addComponent(montoServicios,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.ParallelGroup parallelGroupMontos1 = layoutMontos
				.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);
		GroupLayout.SequentialGroup sequentialGroupMontosHorizontal = layoutMontos
				.createSequentialGroup();
		sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		// Leaves 30 pixels to the right of the amounts block; the fixed-data block below uses 20.
		sequentialGroupMontosHorizontal.addGap(30);

		parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);

		layoutMontos.setHorizontalGroup(parallelGroupMontosH);

		// Vertical Group
		GroupLayout.ParallelGroup parallelGroupMontosV = layoutMontos
				.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupMontosColumna1 = layoutMontos
				.createSequentialGroup();
		if (transOrigen != 1722)
			sequentialGroupMontosColumna1.addComponent(eMontoCompra,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		if (transOrigen != 142)
			sequentialGroupMontosColumna1.addComponent(eMontoServicios,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupMontosColumna2 = layoutMontos
				.createSequentialGroup();
		if (transOrigen != 1722)
			if(montoCompra != null)
				sequentialGroupMontosColumna2.addComponent(montoCompra,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupMontosColumna2.addComponent(montoCompraT,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE);				
		if (transOrigen != 142)
			sequentialGroupMontosColumna2.addComponent(montoServicios,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupMontos2 = layoutMontos
				.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);
		GroupLayout.SequentialGroup sequentialGroupMontosV = layoutMontos
				.createSequentialGroup();
		// A 5-pixel gap above the amounts separates them from the client block.
		sequentialGroupMontosV.addGap(5);
		sequentialGroupMontosV.addGroup(parallelGroupMontos2);

		parallelGroupMontosV.addGroup(sequentialGroupMontosV);
		layoutMontos.setVerticalGroup(parallelGroupMontosV);

		// ** JPanel DATOS FIJOS **
		JPanel jpPanelFijos = new JPanel();

		GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
		jpPanelFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true);
		layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[] {
				eBanco, eNumeroTelefono });

		// Horizontal Group
		GroupLayout.ParallelGroup parallelGroupFijosH = layoutFijos
				.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupFijosFila1 = layoutFijos
				.createSequentialGroup();
		sequentialGroupFijosFila1.addComponent(eBanco,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila1
				.addGap(8);
		sequentialGroupFijosFila1.addComponent(banco,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupFijosFila2 = layoutFijos
				.createSequentialGroup();
		sequentialGroupFijosFila2.addComponent(eNumeroTelefono,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila2
				.addGap(8);
		sequentialGroupFijosFila2.addComponent(jpNumeroTelefono,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupFijosFila3 = layoutFijos
				.createSequentialGroup();
		sequentialGroupFijosFila3.addComponent(eTipoMoneda,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila3
				.addGap(8);

		// The combo is laid out only when no currency is preset, matching the check in actionOK;
		// the vertical group below has to make the same choice.
		if (datosCambio.getTipoMoneda().equals("")) {
			sequentialGroupFijosFila3.addComponent(comboTipoMoneda,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFijosFila3.addComponent(tipoMoneda,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.ParallelGroup parallelGroupFijos1 = layoutFijos
				.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila2);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila3);

		GroupLayout.SequentialGroup sequentialGroupFijosHorizontal = layoutFijos
				.createSequentialGroup();
		sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
		sequentialGroupFijosHorizontal.addGap(20);
		parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);

		layoutFijos.setHorizontalGroup(parallelGroupFijosH);
		// Vertical Group
		GroupLayout.ParallelGroup parallelGroupFijosV = layoutFijos
				.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupFijosColumna1 = layoutFijos
				.createSequentialGroup();
		sequentialGroupFijosColumna1.addComponent(eBanco,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna1.addComponent(eNumeroTelefono,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna1.addComponent(eTipoMoneda,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupFijosColumna2 = layoutFijos
				.createSequentialGroup();
		sequentialGroupFijosColumna2.addComponent(banco,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono,
				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);

		if (datosCambio.getTipoMoneda().equals("")) {
			sequentialGroupFijosColumna2.addComponent(comboTipoMoneda,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFijosColumna2.addComponent(tipoMoneda,
					GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.ParallelGroup parallelGroupFijos2 = layoutFijos
				.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);
		GroupLayout.SequentialGroup sequentialGroupFijosV = layoutFijos
				.createSequentialGroup();
		sequentialGroupFijosV.addGap(5);
		sequentialGroupFijosV.addGroup(parallelGroupFijos2);
		sequentialGroupFijosV.addGap(5);
		parallelGroupFijosV.addGroup(sequentialGroupFijosV);
		layoutFijos.setVerticalGroup(parallelGroupFijosV);

		// xI and xF are the left and right insets for all three blocks; the client block also gets
		// 10 pixels on top.
		int xI = 0;
		int xF = 15;
		
		this.camposPanel.setBorder(BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED));
		this.camposPanel.setSize(new Dimension(250, 250));
		this.camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints(
				"gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(10,
						xI, 0, xF)));
		this.camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints(
				"gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, xI,
						0, xF)));
		this.camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints(
				"gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, xI,
						0, xF)));
		// ConfiguracionVP is asked again; jpVTerminal goes in row 3 only when active, and any
		// exception here is ignored, leaving the dialog without that row.
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
				this.camposPanel.add(this.jpVTerminal, UtilFormas
						.setGridContraints("gridx=0,gridy=3",
								GridBagConstraints.WEST, new Insets(0, 2, 10,
										0)));
			}
		} catch (Exception e) {
		}
	}
}
