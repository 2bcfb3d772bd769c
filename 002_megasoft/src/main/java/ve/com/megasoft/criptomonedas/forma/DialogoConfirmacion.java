/*
 * Builds and shows a dialog where a cryptocurrency purchase is confirmed. It lists client data,
 * fiat and service amounts, the cryptocurrency amount and type, a reference and, when
 * point-of-sale configuration is active, a terminal selector. Labels and field names come from a
 * resource bundle under keys numbered "N.campo" and "N.label". A running counter picks those keys,
 * so the rows that transOrigen leaves out shift the keys of every row after them. The constructor
 * arms the inactivity timer before showing the dialog, and actionOK cancels it. Three inner
 * InputVerifier classes check text, combo and currency fields, post messages to mensajesPanel, and
 * hold focus until the value is accepted.
 */
package ve.com.megasoft.criptomonedas.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.procesos.CompraCriptoPreaut;
import ve.com.megasoft.criptomonedas.util.TimerInactividadCriptomonedas;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

/**
 * Clase encargada de gestionar las operaciones realizadas en el Dialogo
 * correspondiente a la confirmación de valores de compra con la criptomoneda
 *
 */
public class DialogoConfirmacion extends AbstractDialogoBase {

	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger log = LogManager.getLogger(DialogoConfirmacion.class);
	private CompraCriptoPreaut procesoTransaccion = null;

	/**
	 * Constructor
	 * 
	 * @param owner
	 * @param configuracion
	 * @param resourceFile
	 * @param datosCriptomoneda
	 * @param transOrigen
	 */
	public DialogoConfirmacion(JFrame owner, ConfiguracionVU configuracion, String resourceFile,
			DatosCriptomoneda datosCriptomoneda, int transOrigen) {
		// The base class is set up first; configuracionCripto, resources and transOrigen are
		// assigned only after super returns.
		super(owner, configuracion, datosCriptomoneda, null, resourceFile);

		log.info("constructor");
		// Failures loading the configuration or the bundle are not rethrown: they are kept in
		// excDialogo and construction continues.
		try {

			configuracionCripto = ConfiguracionCripto.getInstance();

			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);

			// Must be set before construirPanelCampos runs, because that method reads transOrigen
			// to decide which amount rows exist and which bundle keys they consume.
			this.transOrigen = transOrigen;

		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}

		// construirPanelCampos fills this GridBag panel with sub-panels at gridy 0 to 4, plus 5
		// for the terminal row.
		camposPanel.setLayout(new GridBagLayout());

		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// Fields and buttons are built before the content pane is assembled, so pack below
		// measures every child.
		this.construirPanelCampos();

		this.construirPanelBotones("Continuar", "Cancelar");

		String title = "";

		// A missing or failing "window.title" lookup leaves the title as the empty string instead
		// of aborting the dialog.
		try {
			title = this.resources.getString("window.title");
		} catch (Exception exception) {
		}

		jContentPane.setLayout(new GridBagLayout());

		// pos is the content pane's grid row: messages at 0, fields at 1 and buttons at 2, all in
		// column 0.
		int pos = 0;

		jContentPane.add(this.mensajesPanel,
				UtilFormas.setGridContraints(
						"gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
						GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		pos++;

		jContentPane.add(camposPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));

		pos++;

		jContentPane.add(botonesPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos, 10, new Insets(0, 0, 0, 0)));

		this.setTitle(title);
		this.getContentPane().add(jContentPane, BorderLayout.CENTER);
		// pack sizes the dialog to its children's preferred sizes; it must come after every add
		// above.
		this.pack();

		FocusHack fh = new FocusHack(this);
		fh.start();

		// The dialog opens at the owner's top-left corner rather than centred on it.
		this.setLocation(owner.getLocation().x, owner.getLocation().y);

		this.setAlwaysOnTop(true);

		// start desconexion automatica
		TimerInactividadCriptomonedas.start(this);
		// start receives this dialog and init follows it; actionOK is where the timer is
		// cancelled.
		TimerInactividadCriptomonedas.init();

		// Made visible last, so the dialog appears only after layout, position and timer are in
		// place.
		this.setVisible(true);
	}

	/**
	 * Cancels the inactivity timer and then always reports success; no field value is checked
	 * here.
	 */
	@Override
	protected boolean actionOK() {
		boolean continuar = false;


		TimerInactividadCriptomonedas.cancel();

		continuar = true;

		return continuar;
	}

	/**
	 * Metodo encargado de construir el panel correspondiente al formulario
	 */
	private void construirPanelCampos() {

		// Datos del Cliente
		this.campo = resources.getString("1.campo");
		// Key 1 always holds the client-data header. Every later row reads its keys through pos,
		// which starts at 2 and moves only for rows that are built.
		this.armarEtiquetas(this.campo);
		eDCliente.setText((resources.getString("1.label")));
		jpDCliente.setLayout(new GridBagLayout());
		jpDCliente.add(eDCliente,
				UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 10)));

		// campo monto Fiat
		int pos = 2;

        // When transOrigen is 1722 the fiat row is not built and pos is not advanced, so the
        // services row takes key 2.
        if(transOrigen != 1722) {
			
			this.campo = resources.getString(pos + ".campo");
			this.armarEtiquetas(this.campo);
			eMontoFiat.setText((resources.getString(pos + ".label")));

	        // A fiat amount of zero builds the field under the bundle name and adds its actions. A
	        // positive amount builds the field named with a "T" suffix instead.
	        if (datosCriptomoneda.getMontoFiat() == 0) {
				this.armarCampos(this.campo);
				this.armarAcciones(this.campo);
			} else if (datosCriptomoneda.getMontoFiat() > 0) {
				this.armarCampos(this.campo + "T");
			}
	        
	        pos++;
		}

		// campo monto Servicios
		if (transOrigen != 172) {

			// When transOrigen is 172 the services row is skipped in the same way, leaving pos
			// unchanged.
			this.campo = resources.getString(pos + ".campo");
			this.armarEtiquetas(this.campo);
			eMontoServicios.setText((resources.getString(pos + ".label")));
			this.armarCampos(this.campo);
			
			pos++;
		}

		// One key is skipped when cantTipoMonedaValores is at most 1. Example: for transOrigen
		// 1721 with a value of 1, fiat reads 2, services 3, pos jumps to 5, and then the crypto
		// header reads 5, the amount 6, the type 7 and the reference 8. With a value of 2 those
		// keys are 4, 5, 6 and 7.
		if (this.cantTipoMonedaValores <= 1) {
			pos++;
		}

		// Datos de la Criptomoneda
		this.campo = resources.getString(pos + ".campo");
		this.armarEtiquetas(this.campo);
		this.armarCampos(this.campo);

		eDCripto.setText((resources.getString(pos + ".label")));
		jpDCripto.add(eDCripto,
				UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		// variables/moneda
		pos++;
		this.campo = resources.getString(pos + ".campo");
		this.armarEtiquetas(this.campo);

		eMontoCriptomoneda.setText((resources.getString(pos + ".label")));
		this.armarCampos(this.campo);

		pos++;

		this.campo = resources.getString(pos + ".campo");
		this.armarEtiquetas(this.campo);

		eTipoCriptomoneda.setText((resources.getString(pos + ".label")));
		// The type row is always built under the "T"-suffixed name; the layout below places
		// tipoCriptomonedaT.
		this.armarCampos(this.campo + "T");

		// referencia
		pos++;
		this.campo = resources.getString(pos + ".campo");
		this.armarEtiquetas(this.campo);

		eReferencia.setText((resources.getString(pos + ".label")));
		this.armarCampos(this.campo);

		// puntos de venta
		try {

			// The terminal selector is built only when ConfiguracionVP reports itself active. A
			// failure here is stored in excDialogo like the constructor's failures.
			if (ConfiguracionVP.getInstance().isActivada()) {

				this.armarTVerminal();

				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());

				// ipadx widens the label by 14 px and the field by 60 px beyond their preferred
				// sizes, and the 67 px left inset pushes the row right.
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL,
						GridBagConstraints.EAST, new Insets(0, 67, 10, 2)));
				jpVTerminal.add(vtIdSeleccionado,
						UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));

			}
		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}

		// Horizontally each amount row is a label, a 13 px gap and its field. Vertically the
		// labels form one column and the fields another, placed side by side.
		JPanel jpVariables = new JPanel();
		GroupLayout layoutVariables = new GroupLayout(jpVariables);

		jpVariables.setLayout(layoutVariables);

		layoutVariables.setAutoCreateGaps(true);

		// Only origin 1721 is sure to have both amount labels, so their heights are linked only
		// there.
		if (transOrigen == 1721) {
			layoutVariables.linkSize(SwingConstants.VERTICAL,
					new Component[] { eMontoFiat, eMontoServicios });
		}

		ParallelGroup parallelGroupVA = layoutVariables.createParallelGroup(Alignment.TRAILING);

		SequentialGroup sequentialGroupVFila1 = layoutVariables.createSequentialGroup();

		// GroupLayout needs every component it lays out to appear on both axes. The same
		// transOrigen tests are therefore repeated for the vertical groups below, so that both
		// axes hold the same components.
		if(transOrigen != 1722) {
			sequentialGroupVFila1.addComponent(this.eMontoFiat,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

			sequentialGroupVFila1.addGap(13);

			// Whichever fiat field was built above is placed, and the vertical group below makes
			// the same choice.
			if (montoFiat != null) {
				sequentialGroupVFila1.addComponent(this.montoFiat,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupVFila1.addComponent(this.montoFiatT,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}
		SequentialGroup sequentialGroupVFila2 = layoutVariables.createSequentialGroup();

		if (transOrigen != 172) {
			sequentialGroupVFila2.addComponent(this.eMontoServicios,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

			sequentialGroupVFila2.addGap(13);

			sequentialGroupVFila2.addComponent(this.montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		ParallelGroup parallelGroupAuxiliarV1 = layoutVariables.createParallelGroup(Alignment.LEADING);

		if(transOrigen != 1722) {
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila1);
		}

		if (transOrigen != 172) {
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila2);
		}

		SequentialGroup sequentialGroupHorizontalV = layoutVariables.createSequentialGroup();
		sequentialGroupHorizontalV.addGroup(parallelGroupAuxiliarV1);

		parallelGroupVA.addGroup(sequentialGroupHorizontalV);

		layoutVariables.setHorizontalGroup(parallelGroupVA);

		// Vertical

		ParallelGroup parallelGroupVB = layoutVariables.createParallelGroup(Alignment.LEADING);

		// Stacking labels and fields in two parallel sequences keeps each label level with its
		// field only while both columns hold the same number of rows.
		SequentialGroup sequentialGroupColumnaV1 = layoutVariables.createSequentialGroup();

		if(transOrigen != 1722) {
			sequentialGroupColumnaV1.addComponent(this.eMontoFiat,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		}

		if (transOrigen != 172) {
			sequentialGroupColumnaV1.addComponent(this.eMontoServicios,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		}

		SequentialGroup sequentialGroupColumnaV2 = layoutVariables.createSequentialGroup();
		
		if(transOrigen != 1722) {
			if (montoFiat != null) {
				sequentialGroupColumnaV2.addComponent(this.montoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupColumnaV2.addComponent(this.montoFiatT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}

		if (transOrigen != 172) {
			sequentialGroupColumnaV2.addComponent(this.montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}


		ParallelGroup parallelGroupAuxiliarV2 = layoutVariables.createParallelGroup(Alignment.TRAILING);
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV1);
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV2);

		SequentialGroup sequentialGroupVerticalV = layoutVariables.createSequentialGroup();
		sequentialGroupVerticalV.addGroup(parallelGroupAuxiliarV2);

		parallelGroupVB.addGroup(sequentialGroupVerticalV);

		layoutVariables.setVerticalGroup(parallelGroupVB);

		// panel de datos FIJOS (Criptomoneda)

		JPanel jpFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpFijos);

		jpFijos.setLayout(layoutFijos);

		layoutFijos.setAutoCreateGaps(true);

		// Both crypto labels are always present, so their heights are linked unconditionally.
		layoutFijos.linkSize(SwingConstants.VERTICAL,
				new Component[] { eMontoCriptomoneda, eTipoCriptomoneda });

		ParallelGroup parallelGroupFA = layoutFijos.createParallelGroup(Alignment.TRAILING);

		SequentialGroup sequentialGroupFFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFFila1.addComponent(this.eMontoCriptomoneda,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFFila1.addGap(13);
		sequentialGroupFFila1.addComponent(this.montoCriptomoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		SequentialGroup sequentialGroupFFila2 = layoutFijos.createSequentialGroup();
		sequentialGroupFFila2.addComponent(this.eTipoCriptomoneda,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFFila2.addGap(13);
		sequentialGroupFFila2.addComponent(this.tipoCriptomonedaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		ParallelGroup parallelGroupAuxiliarF1 = layoutFijos.createParallelGroup(Alignment.LEADING);
		parallelGroupAuxiliarF1.addGroup(sequentialGroupFFila1);
		parallelGroupAuxiliarF1.addGroup(sequentialGroupFFila2);

		SequentialGroup sequentialGroupHorizontalF = layoutFijos.createSequentialGroup();
		sequentialGroupHorizontalF.addGroup(parallelGroupAuxiliarF1);

		parallelGroupFA.addGroup(sequentialGroupHorizontalF);

		layoutFijos.setHorizontalGroup(parallelGroupFA);

		// vertical

		ParallelGroup parallelGroupFB = layoutFijos.createParallelGroup(Alignment.LEADING);

		SequentialGroup sequentialGroupColumnaF1 = layoutFijos.createSequentialGroup();
		sequentialGroupColumnaF1.addComponent(this.eMontoCriptomoneda,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		// Both columns use the same 8 px gap, so the amount and type labels stay level with their
		// fields.
		sequentialGroupColumnaF1.addGap(8);
		sequentialGroupColumnaF1.addComponent(this.eTipoCriptomoneda,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		SequentialGroup sequentialGroupColumnaF2 = layoutFijos.createSequentialGroup();
		sequentialGroupColumnaF2.addComponent(this.montoCriptomoneda,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumnaF2.addGap(8);
		sequentialGroupColumnaF2.addComponent(this.tipoCriptomonedaT,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		ParallelGroup parallelGroupAuxiliarF2 = layoutFijos.createParallelGroup(Alignment.TRAILING);
		parallelGroupAuxiliarF2.addGroup(sequentialGroupColumnaF1);
		parallelGroupAuxiliarF2.addGroup(sequentialGroupColumnaF2);

		SequentialGroup sequentialGroupVerticalF = layoutFijos.createSequentialGroup();
		sequentialGroupVerticalF.addGroup(parallelGroupAuxiliarF2);

		parallelGroupFB.addGroup(sequentialGroupVerticalF);

		layoutFijos.setVerticalGroup(parallelGroupFB);
		
		
		// panel de datos FIJOS (Referencia)

		JPanel jpReferencia = new JPanel();
		GroupLayout layoutReferencia = new GroupLayout(jpReferencia);

		jpReferencia.setLayout(layoutReferencia);

		layoutReferencia.setAutoCreateGaps(true);

		// The reference label takes one row, and its field sits on the next row, indented 95 px.
		ParallelGroup ParallelGroupRA = layoutReferencia.createParallelGroup(Alignment.TRAILING);

		SequentialGroup sequentialGroupRFila1 = layoutReferencia.createSequentialGroup();
		sequentialGroupRFila1.addComponent(this.eReferencia,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		SequentialGroup sequentialGroupRFila2 = layoutReferencia.createSequentialGroup();
		sequentialGroupRFila2.addGap(95);
		sequentialGroupRFila2.addComponent(this.referencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		ParallelGroup parallelGroupAuxiliarR1 = layoutReferencia.createParallelGroup(Alignment.LEADING);
		parallelGroupAuxiliarR1.addGroup(sequentialGroupRFila1);
		parallelGroupAuxiliarR1.addGroup(sequentialGroupRFila2);

		SequentialGroup sequentialGroupHorizontalR = layoutReferencia.createSequentialGroup();
		sequentialGroupHorizontalR.addGroup(parallelGroupAuxiliarR1);

		ParallelGroupRA.addGroup(sequentialGroupHorizontalR);

		layoutReferencia.setHorizontalGroup(ParallelGroupRA);

		// vertical

		ParallelGroup parallelGroupRB = layoutReferencia.createParallelGroup(Alignment.LEADING);

		// Vertically the label sits directly above the field, matching the two horizontal rows.
		SequentialGroup sequentialGroupColumnaR1 = layoutReferencia.createSequentialGroup();
		sequentialGroupColumnaR1.addComponent(this.eReferencia,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumnaR1.addComponent(this.referencia,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		ParallelGroup parallelGroupAuxiliarR2 = layoutReferencia.createParallelGroup(Alignment.TRAILING);
		parallelGroupAuxiliarR2.addGroup(sequentialGroupColumnaR1);

		SequentialGroup sequentialGroupVerticalR = layoutReferencia.createSequentialGroup();
		sequentialGroupVerticalR.addGroup(parallelGroupAuxiliarR2);

		parallelGroupRB.addGroup(sequentialGroupVerticalR);

		layoutReferencia.setVerticalGroup(parallelGroupRB);

		
		
		
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		camposPanel.setSize(new Dimension(200, 240));
		
		// The fixed order is client header, amounts, crypto header, crypto values, reference; each
		// sub-panel is anchored to the west.
		this.camposPanel.add(this.jpDCliente,UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(3, 15, 5, 15)));

		this.camposPanel.add(jpVariables, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 0, 15)));
		this.camposPanel.add(this.jpDCripto,UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, 15, 0, 15)));
		this.camposPanel.add(jpFijos,UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0, 0, 5, 15)));
		this.camposPanel.add(jpReferencia,UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0, 0, 10, 15)));

		try {
			// The configuration is read again here; jpVTerminal is assigned only in the matching
			// branch above. Exceptions at this point are dropped silently.
			if (ConfiguracionVP.getInstance().isActivada()) {
				this.camposPanel.add(this.jpVTerminal,
						UtilFormas.setGridContraints("gridx=0,gridy=5", GridBagConstraints.WEST,new Insets(5, 24, 10, 0)));
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Clase encargada de validar los componentes Formatted TextField localizados
	 * dentro del panel de componentes del formulario
	 *
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {

		/**
		 * @see InputVerifier
		 */
		public boolean verify(JComponent input) {

			// Any earlier notice is cleared first, so only this field's result stays on screen.
			mensajesPanel.deleteNotificacion();

			boolean retorno = true;

			mensajeError = " ";
			// The verifier assumes it is attached only to AppJFormattedTextField components; any
			// other type fails the cast.
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			text = text.trim();
			// The parameters for the field are found under its component name as a comma-separated
			// string. The first value is the minimum length and the second goes to size.
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();

			// A parse failure shows a notice and returns false, so focus stays in the field.
			// The length checks below run only after a successful parse.
			if (formatter != null) {
				try {
					// Only whether the text parses matters; the parsed value is discarded.
					formatter.stringToValue(text);
				} catch (ParseException pe) {

					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					return false;
				}
			}
			// Example: "3,10" gives minsize 3, so trimmed text "ab" fails the length check and the
			// notice is shown. size is stored in the shared field and is not tested in this
			// method.
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);

			// Text that is blank after trimming is rejected before the minimum-length test.
			if (text.length() == 0) {
				mensajeError = "El campo no puede ser vacío.";
				retorno = false;
			} else if (text.length() < minsize) {

				if (minsize == 1) {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				} else {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				}
				retorno = false;
			}

			// A single notice is set or cleared according to the combined result, so the last
			// failing check decides the message.
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}

			// The background is reset to white whatever the outcome.
			ftf.setBackground(Color.WHITE);

			return retorno;
		}

		/**
		 * @see InputVerifier
		 */
		public boolean shouldYieldFocus(JComponent input) {
			// Returning verify's result keeps focus in the field until its value passes.
			return verify(input);
		}
	}

	/**
	 * Clase encargada de validar los componentes Formatted Combo Box localizados
	 * dentro del panel de componentes del formulario
	 *
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {

		/**
		 * @see InputVerifier
		 */
		public boolean verify(JComponent input) {

			mensajesPanel.deleteNotificacion();

			boolean retorno = true;
			mensajeError = " ";

			String valor = "";
			// The selection is either a plain String or an InfoCombo, whose getValor value is
			// tested.
			AppJComboBox ftf = (AppJComboBox) input;

			if (ftf.getSelectedItem() instanceof String) {
				valor = (String) ftf.getSelectedItem();
			} else {
				valor = ((InfoCombo) ftf.getSelectedItem()).getValor();
			}

			// A blank value is rejected for any combo, before the name-specific checks.
			if (valor.trim().length() == 0) {
				mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				retorno = false;
			}

			// ++CODIGOS DE AREA Y BANCO
			switch (ftf.getName()) {
			case "areaTelf":

				if (valor.trim().length() == -1) {
					mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
					retorno = false;
				}
				break;
			case "bancoCliente":

				// For "bancoCliente" a value containing "0000" anywhere is rejected with the same
				// message as a blank one.
				if (valor.trim().indexOf("0000") > -1) {
					mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
					retorno = false;
				}
				break;
			}

			// The notice reflects the last message set, with blank and name-specific failures
			// sharing one text.
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}

			ftf.setBackground(Color.WHITE);

			return retorno;
		}

		/**
		 * @see InputVerifier
		 */
		public boolean shouldYieldFocus(JComponent input) {
			// Focus stays on the combo until verify accepts the selection.
			return verify(input);
		}
	}

	/**
	 * Clase encargada de validar los componentes Formatted TextField localizados
	 * dentro del panel de componentes del formulario
	 *
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {

		/**
		 * @see InputVerifier
		 */
		public boolean verify(JComponent input) {

			mensajesPanel.deleteNotificacion();

			boolean retorno = true;

			mensajeError = " ";
			// Unlike FormattedTextFieldVerifier, this one checks only that the text parses. It
			// does no length or emptiness test of its own and needs no parmValidacion entry.
			JComponent ftf = (AppJFormattedTextField) input;
			String text = ((AppJFormattedTextField) ftf).getText();
			text = text.trim();
			JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf).getFormatter();

			// With no formatter installed any text is accepted; with one, text that fails to parse
			// makes the verifier ask for the amount.
			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false;
				}
			}

			if (retorno) {
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}

			// As in the other verifiers, the background is reset to white in every case.
			ftf.setBackground(Color.WHITE);

			return retorno;
		}

		/**
		 * @see InputVerifier
		 */
		public boolean shouldYieldFocus(JComponent input) {
			// Focus can leave the amount field only once its text parses.
			return verify(input);
		}
	}

}
