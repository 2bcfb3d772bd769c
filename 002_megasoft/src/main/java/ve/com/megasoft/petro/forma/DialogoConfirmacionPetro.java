/*
 * Builds, lays out and shows a confirmation dialog for a payment that carries a fiat amount, a
 * service amount, a cryptocurrency amount and type, and a reference. The constructor loads
 * configuration and the resource bundle, then calls construirPanelCampos, which reads numbered
 * resource keys ("N.campo", "N.label") into a position counter and builds GroupLayout sub-panels
 * stacked in camposPanel. It then arranges the message, field, help and button panels, packs,
 * positions and shows the window while the inactivity timer runs; actionOK stops that timer. Three
 * inner InputVerifiers check text, combo and amount fields, post errors to mensajesPanel and keep
 * focus on a failing field.
 */
package ve.com.megasoft.petro.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

@SuppressWarnings("serial")
public class DialogoConfirmacionPetro extends AbstractDialogoBasePetro {
	private static final Logger log = LogManager.getLogger(DialogoConfirmacionPetro.class);
	private static final long serialVersionUID = 3329907671649432793L;

	/**
	 * Order matters: transOrigen and resources are assigned before construirPanelCampos, which
	 * branches on the first and reads labels from the second; a failure in that block is only
	 * recorded in excDialogo, and construction continues with whatever values were already set.
	 */
	public DialogoConfirmacionPetro(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosPetro datosPetro, int transOrigen) {
		super(parent, configuracion, datosPetro, null, resourceFile);
		log.info("constructor");

		try {
			this.configuracionPetro = ConfiguracionPetro.getInstance();
			this.resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, this.locale);
			this.transOrigen = transOrigen;
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		this.camposPanel.setLayout(new GridBagLayout());
		this.camposPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));

		this.construirPanelCampos();

		// The two strings become the labels of the accept and cancel buttons in botonesPanel.
		this.construirPanelBotones("Continuar", "Cancelar");

		String title = "";
		// If "window.title" is missing or the lookup throws, the exception is ignored and the
		// title stays the empty string.
		try {
			title = this.resources.getString("window.title");
		} catch (Exception e) {

		}
		/*
		 * Creando el panel principal
		 */
		this.jContentPane.setLayout(new GridBagLayout());
		/*
		 * Armando el mensajePanel final (multi dialogos)
		 */
		int pos = 0;
		// Grid of the content pane: row 0 holds the messages across two columns, row 1 holds the
		// fields in column 0 and the help panel in column 1, and row 2 holds the buttons.
		this.jContentPane.add(this.mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2" + ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		this.jContentPane.add(this.camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		this.jContentPane.add(this.ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;
		this.jContentPane.add(this.botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		this.setTitle(title);
		// Agregando el panel principal a la ventana
		this.getContentPane().add(this.jContentPane, BorderLayout.CENTER);
		this.ayudaPanel.setIcon(this.imagenes.get("accionesConfirmacion"));

		// pack runs only after every panel is added, so the window takes their preferred sizes;
		// the location is then set so the dialog's top-left corner matches the parent's.
		this.pack();
		// The helper receives this dialog and is started before the window becomes visible.
		FocusHack fh = new FocusHack(this);
		fh.start();
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
		this.setAlwaysOnTop(true);
		/*
		 * Iniciando TimeOut por Inactividad
		 */
		TimerInactividadPetro.start(this);
		TimerInactividadPetro.init();
		this.setVisible(true);
	}

	/**
	 * Stops the inactivity timer and always accepts, with no further check of the shown values.
	 */
	@Override
    protected boolean actionOK() {

		TimerInactividadPetro.cancel();
		return true;
	}

	/**
	 * The counter pos walks the resource keys in order, and each section that appears consumes one
	 * key. Starting at 2 after the client key 1, transOrigen 172 skips the service row, so fiat is
	 * 2 and pos becomes 3; with cantTipoMonedaValores at most 1 it jumps to 4, so crypto data,
	 * crypto amount, type and reference read keys 4, 5, 6 and 7. Any other value except 1722 shows
	 * both rows and yields 5 to 8. When cantTipoMonedaValores exceeds 1 no key is skipped.
	 */
	private void construirPanelCampos() {

		/*
		 * Datos del Cliente
		 */
		this.campo = resources.getString("1.campo");
		armarEtiquetas(campo);
		this.eDCliente.setText(resources.getString("1.label"));

		this.jpDCliente.setLayout(new GridBagLayout());
		this.jpDCliente.add(this.eDCliente, UtilFormas.setGridContraints("gridx=0,gridy=" + 0, GridBagConstraints.WEST, new Insets(0, 0, 0, 10)));
		int pos = 2;

		/*
		 * Monto Fiat
		 */
		if(transOrigen != 1722){
			campo = resources.getString(pos + ".campo");
			this.armarEtiquetas(campo);
			this.eMontoFiat.setText(resources.getString(pos + ".label"));
			// A zero fiat amount builds the field from the plain key and attaches its actions; a
			// positive amount builds it from the key with "T" appended and attaches none. A
			// negative amount builds neither.
			if (this.datosPetro.getMontoFiat().doubleValue() == 0){
				this.armarCampos(campo, pos);
				this.armarAcciones(campo);
			}else if (this.datosPetro.getMontoFiat().doubleValue() > 0)
				this.armarCampos(campo + "T", pos);
			
			pos++;
		}

		/*
		 * Monto por Servicios (Solo para Criptomonedas)
		 */
		if(transOrigen != 172){
			// This row is built for every transOrigen except 172, so under 172 the next section
			// takes the key the service row would have used.
			campo = resources.getString(pos + ".campo");
			this.armarEtiquetas(campo);
			this.eMontoServicios.setText(resources.getString(pos + ".label"));
			this.armarCampos(campo, pos);
			
			pos++;
		}

		/*
		 * Moneda Calculo de Servicio (Solo para Criptomonedas)
		 */
		if (this.cantTipoMonedaValores <= 1)
			pos++;

		/*
		 * Datos de la Criptomoneda
		 */
		campo = resources.getString(pos + ".campo");
		this.armarEtiquetas(campo);
		this.armarCampos(campo, pos);

		this.eDCripto.setText(resources.getString(pos + ".label"));
		this.jpDCripto.add(this.eDCripto, UtilFormas.setGridContraints("gridx=0,gridy=" + 0, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;

		/*
		 * Monto Criptomoneda
		 */
		campo = resources.getString(pos + ".campo");
		this.armarEtiquetas(campo);
		this.eMontoCriptomoneda.setText(resources.getString(pos + ".label"));
		this.armarCampos(campo, pos);
		pos++;

		/*
		 * Tipo de Criptomoneda
		 */
		campo = resources.getString(pos + ".campo");
		this.armarEtiquetas(campo);
		this.eTipoCriptomoneda.setText(resources.getString(pos + ".label"));
		// The type row is always built from the "T"-suffixed key, and the layout below places
		// tipoCriptomonedaT.
		this.armarCampos(campo + "T", pos);
		pos++;

		/*
		 * Refencia
		 */
		campo = resources.getString(pos + ".campo");
		this.armarEtiquetas(campo);
		this.eReferencia.setText(resources.getString(pos + ".label"));
		this.armarCampos(campo, pos);

		/*
		 * Terminal Virtual
		 */
		try {
			// jpVTerminal is created only here, under the same isActivada check that later adds it
			// to camposPanel. If the check throws, the error goes to excDialogo and the method
			// returns before any sub-panel is added to camposPanel.
			if (ConfiguracionVP.getInstance().isActivada()) {
				super.armarTVerminal();

				this.jpVTerminal = new JPanel();
				this.jpVTerminal.setLayout(new GridBagLayout());
				// The label sits in column 0 and the selected-terminal component in column 1 of a
				// one-row grid, with a 67 pixel left inset that shifts the label right.
				this.jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=" + 0 + "," + "ipadx=14" + "," + "fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 67, 10, 5)));
				this.jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=" + 0 + "," + "ipadx=60", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}

		/*
		 * Variables
		 */
		JPanel jpVariables = new JPanel();
		GroupLayout layoutVariables = new GroupLayout(jpVariables);
		jpVariables.setLayout(layoutVariables);

		layoutVariables.setAutoCreateGaps(true);
		// Under 1721 both labels are present, and linking gives them the same height.
		if (transOrigen == 1721)
			layoutVariables.linkSize(SwingConstants.VERTICAL, new Component[] { eMontoFiat, eMontoServicios });

		GroupLayout.ParallelGroup parallelGroupVA = layoutVariables.createParallelGroup(GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupVFila1 = layoutVariables.createSequentialGroup();
		// GroupLayout requires each component to appear in both the horizontal and the vertical
		// group; the same transOrigen tests guard both, so any row added or removed here must be
		// changed in both places.
		if(transOrigen != 1722){
			sequentialGroupVFila1.addComponent(eMontoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupVFila1.addGap(13);
			sequentialGroupVFila1.addComponent(montoFiatT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.SequentialGroup sequentialGroupVFila2 = layoutVariables.createSequentialGroup();
		if(transOrigen != 172){
			sequentialGroupVFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupVFila2.addGap(13);
			sequentialGroupVFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		// Horizontally each row is label, 13 pixel gap, field, and the rows are stacked
		// left-aligned; when a transOrigen test fails its row is left out of this group.
		GroupLayout.ParallelGroup parallelGroupAuxiliarV1 = layoutVariables.createParallelGroup(GroupLayout.Alignment.LEADING);
		if(transOrigen != 1722)
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila1);
		if(transOrigen != 172)
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila2);

		GroupLayout.SequentialGroup sequentialGroupHorizontalV = layoutVariables.createSequentialGroup();
		sequentialGroupHorizontalV.addGroup(parallelGroupAuxiliarV1);
		parallelGroupVA.addGroup(sequentialGroupHorizontalV);

		layoutVariables.setHorizontalGroup(parallelGroupVA);
		/***********************************************************/
		GroupLayout.ParallelGroup parallelGroupVB = layoutVariables.createParallelGroup(GroupLayout.Alignment.LEADING);

		// Vertically the labels form one column and the fields another, placed side by side in a
		// parallel group, so the n-th label lines up with the n-th field.
		GroupLayout.SequentialGroup sequentialGroupColumnaV1 = layoutVariables.createSequentialGroup();
		if(transOrigen != 1722)
			sequentialGroupColumnaV1.addComponent(eMontoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if(transOrigen != 172){
			sequentialGroupColumnaV1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.SequentialGroup sequentialGroupColumnaV2 = layoutVariables.createSequentialGroup();
		if(transOrigen != 1722)
			sequentialGroupColumnaV2.addComponent(montoFiatT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if(transOrigen != 172){
			sequentialGroupColumnaV2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.ParallelGroup parallelGroupAuxiliarV2 = layoutVariables.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV1);
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV2);

		GroupLayout.SequentialGroup sequentialGroupVerticalV = layoutVariables.createSequentialGroup();
		// An 8 pixel gap comes before the label and field columns, pushing this block down.
		sequentialGroupVerticalV.addGap(8);
		sequentialGroupVerticalV.addGroup(parallelGroupAuxiliarV2);
		parallelGroupVB.addGroup(sequentialGroupVerticalV);

		layoutVariables.setVerticalGroup(parallelGroupVB);

		/*
		 * Fijos
		 */
		JPanel jpFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpFijos);
		jpFijos.setLayout(layoutFijos);

		layoutFijos.setAutoCreateGaps(true);
		// Same structure as the variable block, but the crypto amount and type rows are always
		// present, so no transOrigen test guards them.
		layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[] { eMontoCriptomoneda, eTipoCriptomoneda });

		GroupLayout.ParallelGroup parallelGroupFA = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupFFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFFila1.addComponent(eMontoCriptomoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFFila1.addGap(13);
		sequentialGroupFFila1.addComponent(montoCriptomoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupFFila2 = layoutFijos.createSequentialGroup();
		sequentialGroupFFila2.addComponent(eTipoCriptomoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFFila2.addGap(13);
		sequentialGroupFFila2.addComponent(tipoCriptomonedaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupAuxiliarF1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliarF1.addGroup(sequentialGroupFFila1);
		parallelGroupAuxiliarF1.addGroup(sequentialGroupFFila2);

		GroupLayout.SequentialGroup sequentialGroupHorizontalF = layoutFijos.createSequentialGroup();
		sequentialGroupHorizontalF.addGroup(parallelGroupAuxiliarF1);
		parallelGroupFA.addGroup(sequentialGroupHorizontalF);

		layoutFijos.setHorizontalGroup(parallelGroupFA);
		/***********************************************************/
		GroupLayout.ParallelGroup parallelGroupFB = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);

		GroupLayout.SequentialGroup sequentialGroupColumnaF1 = layoutFijos.createSequentialGroup();
		sequentialGroupColumnaF1.addComponent(eMontoCriptomoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumnaF1.addComponent(eTipoCriptomoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupColumnaF2 = layoutFijos.createSequentialGroup();
		sequentialGroupColumnaF2.addComponent(montoCriptomoneda, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumnaF2.addComponent(tipoCriptomonedaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupAuxiliarF2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliarF2.addGroup(sequentialGroupColumnaF1);
		// A 10 pixel gap is placed in the parallel group, between the label column and the field
		// column.
		parallelGroupAuxiliarF2.addGap(10);
		parallelGroupAuxiliarF2.addGroup(sequentialGroupColumnaF2);

		GroupLayout.SequentialGroup sequentialGroupVerticalF = layoutFijos.createSequentialGroup();
		// 10 pixels above and 8 below separate this block from its neighbours.
		sequentialGroupVerticalF.addGap(10);
		sequentialGroupVerticalF.addGroup(parallelGroupAuxiliarF2);
		sequentialGroupVerticalF.addGap(8);
		parallelGroupFB.addGroup(sequentialGroupVerticalF);

		layoutFijos.setVerticalGroup(parallelGroupFB);

		/*
		 * Referencia
		 */
		JPanel jpReferencia = new JPanel();
		GroupLayout layoutReferencia = new GroupLayout(jpReferencia);
		jpReferencia.setLayout(layoutReferencia);

		layoutReferencia.setAutoCreateGaps(true);
		layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[] { eReferencia, referencia });

		GroupLayout.ParallelGroup parallelGroupRA = layoutReferencia.createParallelGroup(GroupLayout.Alignment.TRAILING);

		// Horizontally the label is on its own row and the field is on a second row indented by 95
		// pixels.
		GroupLayout.SequentialGroup sequentialGroupRFila1 = layoutReferencia.createSequentialGroup();
		sequentialGroupRFila1.addComponent(eReferencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupRFila2 = layoutReferencia.createSequentialGroup();
		sequentialGroupRFila2.addGap(95);
		sequentialGroupRFila2.addComponent(referencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupAuxiliarR1 = layoutReferencia.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliarR1.addGroup(sequentialGroupRFila1);
		parallelGroupAuxiliarR1.addGroup(sequentialGroupRFila2);

		GroupLayout.SequentialGroup sequentialGroupHorizontalR = layoutReferencia.createSequentialGroup();
		sequentialGroupHorizontalR.addGroup(parallelGroupAuxiliarR1);
		parallelGroupRA.addGroup(sequentialGroupHorizontalR);

		layoutReferencia.setHorizontalGroup(parallelGroupRA);
		/***********************************************************/
		GroupLayout.ParallelGroup parallelGroupRB = layoutReferencia.createParallelGroup(GroupLayout.Alignment.LEADING);

		// Vertically the label is placed directly above the field, so the reference takes two
		// lines.
		GroupLayout.SequentialGroup sequentialGroupColumnaR1 = layoutReferencia.createSequentialGroup();
		sequentialGroupColumnaR1.addComponent(eReferencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumnaR1.addComponent(referencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupAuxiliarR2 = layoutReferencia.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliarR2.addGroup(sequentialGroupColumnaR1);

		GroupLayout.SequentialGroup sequentialGroupVerticalR = layoutReferencia.createSequentialGroup();
		sequentialGroupVerticalR.addGroup(parallelGroupAuxiliarR2);
		parallelGroupRB.addGroup(sequentialGroupVerticalR);

		layoutReferencia.setVerticalGroup(parallelGroupRB);

		/*
		 * Panel de los Componentes
		 */
		this.camposPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
		this.camposPanel.setSize(new java.awt.Dimension(350, 240));
		// camposPanel stacks the sub-panels in one column, rows 0 to 4 in order: client data,
		// variable amounts, crypto data, fixed rows and reference; the left insets of 0 or 15
		// pixels offset them horizontally.
		this.camposPanel.add(this.jpDCliente, UtilFormas.setGridContraints("gridx=0,gridy=" + 0, GridBagConstraints.WEST, new Insets(3, 15, 15, 15)));
		this.camposPanel.add(jpVariables, UtilFormas.setGridContraints("gridx=0,gridy=" + 1, GridBagConstraints.WEST, new Insets(0, 0, 5, 15)));
		this.camposPanel.add(this.jpDCripto, UtilFormas.setGridContraints("gridx=0,gridy=" + 2, GridBagConstraints.WEST, new Insets(0, 15, 0, 15)));
		this.camposPanel.add(jpFijos, UtilFormas.setGridContraints("gridx=0,gridy=" + 3, GridBagConstraints.WEST, new Insets(0, 0, 0, 15)));
		this.camposPanel.add(jpReferencia, UtilFormas.setGridContraints("gridx=0,gridy=" + 4, GridBagConstraints.WEST, new Insets(0, 0, 20, 15)));

		/*
		 * Terminal Virtual
		 */
		try {
			// Row 5 is added only when the terminal is active, matching the earlier block that
			// creates jpVTerminal; an exception here is ignored and the row is left out.
			if (ConfiguracionVP.getInstance().isActivada())
				this.camposPanel.add(this.jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=" + 5, GridBagConstraints.WEST, new Insets(0, 38, 10, 0)));
		} catch (Exception e) {

		}

	}

	/**
	 * Checks a formatted text field against its formatter and then against the minimum length
	 * stored for that field's name in parmValidacion.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {
			// The previous notification is removed first, so on success only the cleared state
			// remains.
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			text = text.trim();
			// The field's name must have an entry in parmValidacion of comma-separated integers,
			// with at least two values.
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) {
				try {
					// A parse failure shows "Formato incorrecto." and returns at once, so the
					// length checks run only on text the formatter accepts.
					formatter.stringToValue(text);
				} catch (java.text.ParseException pe) {
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					return false;
				}
			}
			// With the entry "3,10", minsize is 3: trimmed text "ab" is rejected for its length,
			// "abc" passes, and empty text gets the empty-field message; the second value is
			// stored in size.
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);
			if (text.length() == 0) {
				mensajeError = "El campo no puede ser vac\u00edo.";
				retorno = false;
			} else if (text.length() < minsize) {
				if (minsize == 1)
					mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado.";
				else
					mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado.";
				retorno = false;
			}
			if (retorno)
				mensajesPanel.deleteNotificacion();
			else
				mensajesPanel.setNotificacion(mensajeError);
			// The background is reset to white on every return path.
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}

	/**
	 * Checks a combo box whose selected item is either a String or an InfoCombo, using the
	 * InfoCombo's getValor in the second case; it expects a non-null selection.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			String valor = "";
			AppJComboBox ftf = (AppJComboBox) input;
			if (ftf.getSelectedItem() instanceof String)
				valor = (String) ftf.getSelectedItem();
			else
				valor = ((InfoCombo) ftf.getSelectedItem()).getValor();

			// A blank value is rejected no matter which combo is checked.
			if (valor.trim().length() == 0) {
				mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				retorno = false;
			}

			switch (ftf.getName()) {
				case "bancoCliente":
					// For the combo named "bancoCliente", any value that contains "0000", such as
					// "0000" itself, is rejected with the same message as a blank one.
					if (valor.trim().indexOf("0000") > -1) {
						mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
						retorno = false;
					}
					break;
				case "areaTelf":
					if (valor.trim().length() == -1) {
						mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
						retorno = false;
					}
					break;
				default:
					break;
			}

			// A value that passes clears the notification; a failing one shows the last error
			// message set above.
			if (retorno)
				mensajesPanel.deleteNotificacion();
			else
				mensajesPanel.setNotificacion(mensajeError);
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			// Focus leaves the combo only when its selection passes verify.
			return verify(input);
		}
	}

	/**
	 * InputVerifier especializado en campos de monto ingresados por el usuario, en pantallas de pedir montos
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {

		/**
		 * Only the formatter's parse decides the result here; there is no length check, so empty
		 * text passes or fails only according to the formatter, and a field without a formatter
		 * always passes.
		 */
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			// The input must be an AppJFormattedTextField, since the cast to that type is applied
			// before any check.
			JComponent ftf = ((AppJFormattedTextField) input);
			String text = ((AppJFormattedTextField) ftf).getText();
			text = text.trim();
			JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf).getFormatter();
			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (java.text.ParseException pe) {
					// The parse error is replaced by a prompt to enter the transaction amount,
					// shown in mensajesPanel.
					mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false;
				}
			}
			if (retorno)
				mensajesPanel.deleteNotificacion();
			else
				mensajesPanel.setNotificacion(mensajeError);
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			// As in the other verifiers, a failed check keeps focus on the amount field.
			return verify(input);
		}
	}
}
