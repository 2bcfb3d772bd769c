/*
 * Collects the data for a cryptocurrency purchase pre-authorization (fiat amount, fiat currency,
 * cryptocurrency type and, when the VP configuration is active, a virtual terminal) and sends it
 * to the host through CompraCriptoPreaut. The constructor loads the currency and cryptocurrency
 * lists into combo models, builds the field rows with the inherited
 * armarEtiquetas/armarCampos/armarAcciones helpers, lays out the panels, starts the inactivity
 * timer and shows the dialog. actionOK reads the widgets back into datosCriptomoneda by matching
 * each combo's selected index to a position in the comma-separated configuration lists. Setup
 * failures are stored in excDialogo rather than thrown. The three inner InputVerifier classes
 * check text, combo and amount fields and report through mensajesPanel.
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
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.procesos.CompraCriptoPreaut;
import ve.com.megasoft.criptomonedas.util.TimerInactividadCriptomonedas;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * The "Continuar" button leads to actionOK; the fields it reads are inherited from
 * AbstractDialogoAmpliado and built in construirPanelCampos.
 */
public class DialogoPreautorizacionAmpliado extends AbstractDialogoAmpliado {

	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger log = LogManager.getLogger(DialogoPreautorizacionAmpliado.class);

	/**
	 * A new process is created on each actionOK call, so this holds only the most recent host
	 * exchange.
	 */
	private CompraCriptoPreaut procesoTransaccion = null;

	public DialogoPreautorizacionAmpliado(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosCriptomoneda datosCriptomoneda,
			Map<String, CamposEspeciales> valoresEspecialesDialogo, int transOrigen) {
		super(parent, configuracion, datosCriptomoneda, valoresEspecialesDialogo, resourceFile);
		log.info("constructor");
		// A failure here does not stop construction; only the exception message is kept, and a
		// later failure overwrites it.
		try {
			configuracionCripto = ConfiguracionCripto.getInstance();
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			this.transOrigen = transOrigen;
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));
		try {
			// Must run before construirPanelCampos, because the currency count it accumulates
			// decides whether the currency row is built.
			cargaValoresTablas();
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		construirPanelCampos();
		construirPanelBotones("Continuar", "Cancelar");

		// The title stays empty when the "window.title" key cannot be read.
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {
		}
		jContentPane.setLayout(new GridBagLayout());
		int pos = 0;

		jContentPane.setSize(new Dimension(390, 300));
		// The grid has three rows: messages across both columns in row 0, fields and help side by
		// side in row 1, buttons across both columns in row 2.
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;
		// The fixed gridy=2 matches pos after its two increments.
		jContentPane.add(botonesPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		ayudaPanel.setIcon(imagenes.get("tipoIdentificacion"));
		// Packed only after every panel has been added, so preferred sizes include all rows.
		pack();
		FocusHack fh = new FocusHack(this);
		fh.start();
		// Places the dialog at the parent's top-left corner, so parent must not be null.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);
		// The timer is started and initialised before setVisible, so inactivity is counted from
		// the moment the dialog appears.
		TimerInactividadCriptomonedas.start(this);
		TimerInactividadCriptomonedas.init();
		// Showing the dialog is the constructor's last step; everything above must already be
		// built.
		setVisible(true);
	}

	/**
	 * Returns false to keep the dialog open when a field fails validation. Once the host call is
	 * reached it returns true whether or not the host approved; the outcome is left in
	 * datosCriptomoneda.
	 */
	@Override
	protected boolean actionOK() {
		// The inactivity timer is stopped before any validation starts.
		TimerInactividadCriptomonedas.cancel();
		String[] datos;
		int indice;
		// graba Monto Total
		if (transOrigen != 1722) {
			if ((datosCriptomoneda.getMontoFiat().doubleValue() == 0) && montoFiat.getInputVerifier() != null) {
				if (!montoFiat.getInputVerifier().verify(montoFiat)) {
					montoFiat.setBackground(Color.CYAN);
					montoFiat.requestFocusInWindow();
					return false;
				}
				// The trimmed text goes through Conversion.formatMontoDouble before it is stored.
				datosCriptomoneda.setMontoFiat(Conversion.formatMontoDouble(montoFiat.getText().trim()));
			}
		}
		// graba moneda del monto
		indice = monedaFiat.getSelectedIndex();
		// No selection (-1) falls back to the first configured currency.
		if (indice == -1)
			indice = 0;
		// Index 0 of the list holds codes and index 1 holds descriptions, both comma-separated and
		// in the same order. The combo was filled from the descriptions in that order, so one
		// index selects both. For example, with codes "A,B" and descriptions "Uno,Dos", index 1
		// stores "B" and "Dos".
		datos = tipoMonedaValores[0].split(","); // Moneda
		datosCriptomoneda.setTipoMonedaFiat(datos[indice].trim());

		datos = tipoMonedaValores[1].split(","); // Descripcion del tipo
													// moneda
		datosCriptomoneda.setDescrMonedaFiat(datos[indice].trim());

		// graba tipoCriptomoneda
		if ((tipoCriptomoneda.getInputVerifier() != null)) {
			if (!tipoCriptomoneda.getInputVerifier().verify(tipoCriptomoneda)) {
				tipoCriptomoneda.setBackground(Color.CYAN);
				tipoCriptomoneda.requestFocusInWindow();
				return false;
			}
		}
		// Uses the same index mapping as the currency, this time against the cryptocurrency lists.
		// Splitting on "\\," is the same as splitting on ",".
		indice = tipoCriptomoneda.getSelectedIndex();
		datos = tipoCriptomonedaValores[0].split("\\,"); // tipo criptomoneda
		datosCriptomoneda.setTipoCriptomoneda(datos[indice].trim());
		datos = tipoCriptomonedaValores[1].split("\\,"); // Descripcion del tipo
															// criptomoneda
		datosCriptomoneda.setDescrCriptomoneda(datos[indice].trim());

		// A terminal id that is already set is kept. Only an empty one is taken from the selection
		// combo's InfoCombo value.
		if (sistConfiguracion.isActivada())
			if (datosCriptomoneda.getVtId().length() == 0) {
				InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
				datosCriptomoneda.setVtId(infoVTId.getValor());
			}
		/*
		 * Compra Criptomonedas Preautorizacion
		 */
		try {
			// enviarTrxHost performs the exchange. The data object returned afterwards replaces
			// the local reference, so later reads see the host's response.
			procesoTransaccion = new CompraCriptoPreaut(sistConfiguracion, datosCriptomoneda);
			procesoTransaccion.enviarTrxHost();
			datosCriptomoneda = procesoTransaccion.getDatosCriptomoneda();
		} catch (VPosException e) {
			log.error(e.getMessage());
			// Messages longer than four characters are recorded with response code "MAC", and
			// shorter ones are used as the code itself. For example, "05" becomes code "05". In
			// both cases the displayed text is looked up with the full message.
			if (e.getMessage().length() > 4) {
				datosCriptomoneda.setCodRespuesta("MAC");
			} else {
				datosCriptomoneda.setCodRespuesta(e.getMessage());
			}
			datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(e.getMessage()));
		}
		return true;
	}

	/**
	 * Rows are driven by resource keys "<n>.campo" and "<n>.label". Key 1 is the client header.
	 * The amount uses key 2 unless origin is 1722, in which case the services row takes key 2.
	 * Currency uses key 4. The crypto header uses key 4, or 5 for origin 1721, and the type row
	 * uses two more than the header (6 or 7).
	 */
	private void construirPanelCampos() {

		int pos;

		campo = resources.getString("1.campo");
		armarEtiquetas(campo);
		eDCliente.setText(resources.getString("1.label"));
		jpDCliente.setLayout(new GridBagLayout());
		jpDCliente.add(eDCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		pos = 2;
		// Monto Total
		if (transOrigen != 1722) {
			// A zero amount gets the editable field plus its actions, and a positive amount gets
			// the read-only "T" variant. A negative amount gets no field.
			campo = resources.getString(pos + ".campo");
			armarEtiquetas(campo);
			eMontoFiat.setText(resources.getString(pos + ".label"));
			if (datosCriptomoneda.getMontoFiat().doubleValue() == 0) {
				armarCampos(campo);
				armarAcciones(campo);
			} else if (datosCriptomoneda.getMontoFiat().doubleValue() > 0) {
				armarCampos(campo+"T");
			}
			pos++;
		}

		// The services row is skipped for origin 172 and also when there is no positive services
		// amount.
		if (transOrigen != 172)
			if (datosCriptomoneda.getMontoServicios() > 0) {
				campo = resources.getString(pos + ".campo");
				armarEtiquetas(campo);
				eMontoServicios.setText(resources.getString(pos + ".label"));
				armarCampos(campo);
			}

		// Moneda
		if (cantTipoMonedaValores > 1) {
			campo = resources.getString("4.campo");
			armarEtiquetas(campo);
			eMonedaFiat.setText(resources.getString("4.label"));
			armarCampos(campo);
		}
		pos = 4;
		if (transOrigen == 1721)
			pos = 5;
		
		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		eDCripto.setText(resources.getString(pos + ".label"));
		jpDCripto.add(eDCripto, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		pos = pos + 2;

		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		// This label text is fixed rather than read from the resources.
		eTipoCriptomoneda.setText("Tipo a usar:");
		armarCampos(campo);
		armarAcciones(campo);

		// Tipo Criptomonedas
		jpTipoCriptomoneda.setLayout(new GridBagLayout());
		jpTipoCriptomoneda.add(eTipoCriptomoneda,
				UtilFormas.setGridContraints("gridx=0,gridy=" + 0, GridBagConstraints.NORTHEAST, new Insets(0, 0, 5, 8)));
		jpTipoCriptomoneda.add(tipoCriptomoneda,
				UtilFormas.setGridContraints("gridx=1,gridy=" + 0 + ",ipadx=" + 10, GridBagConstraints.WEST, new Insets(0, 0, 5, 20)));

		// A preset terminal id is shown as a fixed value, and an empty one as a selection combo.
		// The panel is recreated on each build.
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
				if (datosCriptomoneda.getVtId().length() > 0)
					super.armarTVerminal();
				else
					super.armarTVerminalASeleccionar();

				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal,
						UtilFormas.setGridContraints("gridx=0,gridy=" + 0 + ",ipadx=" + 14 + ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
								new Insets(0, 90, 10, 3)));
				if (datosCriptomoneda.getVtId().length() > 0)
					jpVTerminal.add(vtIdSeleccionado,
							UtilFormas.setGridContraints("gridx=1,gridy=" + 0 + ",ipadx=" + 50, GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				else
					jpVTerminal.add(vtIdASeleccionar,
							UtilFormas.setGridContraints("gridx=1,gridy=" + 0 + ",ipadx=" + 50, GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));

			}
		} catch (Exception e) {
			// Returning here skips the amounts area and every camposPanel addition below, so the
			// fields panel is left without content.
			excDialogo = new VPosException(e.getMessage());
			return;
		}

		/**
		 * Area de Montos
		 */

		JPanel jpVariables = new JPanel();
		// The amounts area uses GroupLayout. Each row is added only when its components exist, so
		// absent amounts leave no gap.
		GroupLayout layout = new GroupLayout(jpVariables);
		jpVariables.setLayout(layout);

		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		/**
		 * Creemos Las GroupLayout.Group Para el bloque horizontal
		 */

		if (transOrigen == 1721)
			layout.linkSize(SwingConstants.VERTICAL, new Component[] { eMontoFiat, eMontoServicios });

		GroupLayout.ParallelGroup parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();
		// Whichever amount component exists (editable montoFiat or read-only montoFiatT) fills the
		// row, with the editable one taking precedence. With neither, the row is omitted.
		if ((montoFiat != null) || (montoFiatT != null)) {
			sequentialGroupFila1.addComponent(eMontoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila1.addGap(5); // Separador
			if (montoFiat !=null)
				sequentialGroupFila1.addComponent(montoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupFila1.addComponent(montoFiatT , GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		}
		GroupLayout.SequentialGroup sequentialGroupFila2 = layout.createSequentialGroup();
		if (datosCriptomoneda.getMontoServicios() > 0) {
			sequentialGroupFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila2.addGap(5); // Separador
			sequentialGroupFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		// Leading alignment lines up the label-plus-field rows on their left edges.
		GroupLayout.ParallelGroup parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		if ((montoFiat != null) || (montoFiatT != null))
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
		if (datosCriptomoneda.getMontoServicios() > 0)
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);
		GroupLayout.SequentialGroup sequentialGroupHorizontal = layout.createSequentialGroup();
		sequentialGroupHorizontal.addGap(5); // Separador Izquierda
		sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
		sequentialGroupHorizontal.addGap(5); // Separador Derecha

		parallelGroupA.addGroup(sequentialGroupHorizontal);

		layout.setHorizontalGroup(parallelGroupA);

		/*
		 * Creemos Las GroupLayout.Group para el bloque Vertical
		 */

		GroupLayout.ParallelGroup parallelGroupB = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		// Vertically, the labels form one top-to-bottom column and the fields another, and both
		// columns run side by side in parallel. This mirrors the horizontal row grouping.
		GroupLayout.SequentialGroup sequentialGroupColumna1 = layout.createSequentialGroup();
		if ((montoFiat != null) || (montoFiatT != null))
			sequentialGroupColumna1.addComponent(eMontoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (datosCriptomoneda.getMontoServicios() > 0)
			sequentialGroupColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();
		if ((montoFiat != null) || (montoFiatT != null)) {
			if (montoFiat != null)
				sequentialGroupColumna2.addComponent(montoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else
				sequentialGroupColumna2.addComponent(montoFiatT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if (datosCriptomoneda.getMontoServicios() > 0)
			sequentialGroupColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.ParallelGroup parallelGroupAuxiliar2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);

		GroupLayout.SequentialGroup sequentialGroupVertical = layout.createSequentialGroup();
		sequentialGroupVertical.addGap(5); // Separador Superior
		sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
		sequentialGroupVertical.addGap(5); // Separador Inferior

		parallelGroupB.addGroup(sequentialGroupVertical);

		layout.setVerticalGroup(parallelGroupB);

		/**
		 * Pintamos los Paneles y le asignamos la funcion correspondiente a
		 * cada uno
		 */
		// borde de el panel de Campos

		camposPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));
		// The camposPanel rows are: client header 0, amounts 1, crypto header 2, crypto type 3,
		// and virtual terminal 4 only when VP is active.
		camposPanel.setSize(new Dimension(370, 300));

		camposPanel.add(jpDCliente, UtilFormas.setGridContraints("gridx=0,gridy=" + 0, GridBagConstraints.WEST, new Insets(3, 5, 0, 0)));
		camposPanel.add(jpVariables, UtilFormas.setGridContraints("gridx=0,gridy=" + 1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0)));
		camposPanel.add(jpDCripto, UtilFormas.setGridContraints("gridx=0,gridy=" + 2, GridBagConstraints.WEST, new Insets(0, 2, 0, 0)));
		camposPanel.add(jpTipoCriptomoneda, UtilFormas.setGridContraints("gridx=0,gridy=" + 3, GridBagConstraints.WEST, new Insets(0, 2, 20, 0)));
		try {
			// A failure here is ignored, and the terminal row is simply left out.
			if (ConfiguracionVP.getInstance().isActivada())
				camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=" + 4, GridBagConstraints.WEST, new Insets(0, 8, 10, 0)));
		} catch (Exception e) {
		}
	}

	/**
	 * Fills both combo models from the description lists (index 1). cantTipoMonedaValores is added
	 * to, not reset, so it counts the currencies loaded here on top of any prior value.
	 */
	private void cargaValoresTablas() {
		String[] partes = null;
		// Carga Valores Tipos de Monedas
		tipoMonedaValores = configuracionCripto.getListaMonedas();
		partes = tipoMonedaValores[1].split(",");
		int j = 0;
		for (int i = 0; i < partes.length; i++) {
			// The leading space affects only the displayed text. actionOK takes codes by index, so
			// the stored values are unaffected.
			tipoMonedaModel.addElement(" " + partes[i]);
			cantTipoMonedaValores++;
		}
		// Carga los valores de Criptomoneda
		tipoCriptomonedaValores = configuracionCripto.getListaCriptomonedas();
		partes = tipoCriptomonedaValores[1].split("\\,");
		for (int i = 0; i < partes.length; i++) {
			tipoCriptomonedaModel.addElement(" " + partes[i]);
		}
		// The only effect of this block is to record in excDialogo a failure to obtain the VP
		// configuration.
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {

			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());

		}
	}

	/**
	 * Checks a formatted text field against its mask and against the "min,size" pair stored in
	 * parmValidacion under the field's name. Because shouldYieldFocus delegates to verify, focus
	 * cannot leave a field that fails.
	 */
	@SuppressWarnings("serial")
	public class FormattedTextFieldVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			text = text.trim();
			// The field's name must have an entry holding at least two comma-separated integers.
			// The first is the minimum length. For example, with "3,10", "ab" is rejected with the
			// length message and "abc" passes.
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) { // Tiene Mascara
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					// A mask that cannot parse the text fails at once, before the length checks
					// run.
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					return false;
				}
			}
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
			// Resetting to white also clears the cyan highlight that actionOK sets on a failed
			// field.
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}

	/************************************************************************************************
	 * 
	 * Verificador en formato Combo
	 * 
	 *
	 ************************************************************************************************/
	@SuppressWarnings("serial")
	public class FormattedComboFieldVerifier extends InputVerifier {
		/**
		 * The selected item may be a plain String from an editable combo or an InfoCombo, whose
		 * value is used. An empty value fails for every combo, and for "bancoCliente" any value
		 * containing "0000" fails as well.
		 */
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";

			String valor = "";
			AppJComboBox ftf = (AppJComboBox) input;
			if (ftf.getSelectedItem() instanceof String) {
				valor = (String) ftf.getSelectedItem();
			} else {
				valor = ((InfoCombo) ftf.getSelectedItem()).getValor();
			}
			if (valor.trim().length() == 0) {
				mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				retorno = false;
			}

			// The per-name checks only ever turn retorno to false, so an empty value stays
			// rejected whatever the name.
			switch (ftf.getName()) {
			case "areaTelf":
				if (valor.trim().length() == -1) {
					mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
					retorno = false;
				}
				break;
			case "bancoCliente":
				if (valor.trim().indexOf("0000") > -1) {
					mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
					retorno = false;
				}
				break;
			default:
				break;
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
			return verify(input);
		}
	}

	/************************************************************************************************
	 * 
	 * Verificador en formato Moneda
	 * 
	 *
	 ************************************************************************************************/
	@SuppressWarnings("serial")
	public class FormattedMonedaFieldVerifier extends InputVerifier {
		/**
		 * Only the mask parse is checked here. A field without a formatter always passes, and a
		 * failed parse shows the "enter the amount" message.
		 */
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			JComponent ftf = (AppJFormattedTextField) input;
			String text = ((AppJFormattedTextField) ftf).getText();
			text = text.trim();
			JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf).getFormatter();
			if (formatter != null) { // Tiene Mascara
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false;
				}
			}
			if (retorno)
				mensajesPanel.deleteNotificacion();
			else
				mensajesPanel.setNotificacion(mensajeError);
			// The field is repainted white whether or not it passed.
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}

}
