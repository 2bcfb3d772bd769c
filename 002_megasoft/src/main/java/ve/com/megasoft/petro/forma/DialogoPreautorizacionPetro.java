/*
 * Swing dialog that collects a Petro payment request and sends it to the host: client data, fiat
 * amount, service amount, fiat currency, cryptocurrency type and, when enabled, a virtual terminal
 * id. The constructor loads the configuration and currency lists and builds the field rows. Those
 * rows depend on transOrigen and on whether DatosPetro already carries an amount. It then shows
 * the dialog and starts the inactivity timer. On accept, actionOK re-runs the field verifiers,
 * copies the choices into the shared DatosPetro, cancels the timers and sends through
 * CreacionPagoPetro; setup and host failures are recorded (excDialogo, response code and message)
 * rather than thrown. The three inner InputVerifier classes validate single fields, report through
 * mensajesPanel and keep focus in a field until it passes.
 */
package ve.com.megasoft.petro.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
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
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.procesos.CreacionPagoPetro;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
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
 * Clase DialogoPreautorizacionPetro. Dialogo Basico para realizar las transacciones.
 * 
 */
public class DialogoPreautorizacionPetro extends AbstractDialogoBasePetro {

	private static final long serialVersionUID = -4310676302455897355L;

	private static final Logger log = LogManager.getLogger(DialogoPreautorizacionPetro.class);

	/**
	 * Payment process created anew by actionOK on each accepted attempt; stays null until the
	 * first send.
	 */
	private CreacionPagoPetro procesoTransaccion = null;

	/**
	 * Builds and shows the dialog. A failure while loading configuration or lists does not abort
	 * construction: the message is kept in excDialogo and the remaining steps still run.
	 */
	public DialogoPreautorizacionPetro(JFrame parent, ConfiguracionVU configuracion, String resourceFile,
			DatosPetro datosPetro, Map<String, CamposEspeciales> valoresEspecialesDialogo, int transOrigen) {
		super(parent, configuracion, datosPetro, valoresEspecialesDialogo, resourceFile);
		log.info("constructor");
		int pos = 0;
		try {
			configuracionPetro = ConfiguracionPetro.getInstance();
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			this.transOrigen = transOrigen;
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		try {
			// Must run before construirPanelCampos, because it fills the combo models and the fiat
			// currency count that decides which resource key the crypto block is read from.
			cargaValoresTablas();
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		construirPanelCampos();
		construirPanelBotones("Continuar", "Cancelar");
		String title = "";
		try {
			// A missing window.title key leaves the title empty instead of failing the dialog.
			title = resources.getString("window.title");
		} catch (Exception e) {
		}
		// The content pane is three GridBag rows: messages at 0, fields at 1 and buttons at 2.
		// Messages and buttons span two columns and stretch horizontally.
		jContentPane.setLayout(new GridBagLayout());
		// mensajes
		pos = 0;
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill="
				+ GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		// campos
		pos++;
		jContentPane.add(camposPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		// botones
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill="
				+ GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		// pack sizes the window from the panels' preferred sizes, and the dialog is then placed at
		// the parent's top-left corner.
		pack();
		FocusHack fh = new FocusHack(this);
		fh.start();
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);
		// The inactivity timer is bound to this dialog before it becomes visible; actionOK
		// restarts it with init after a failed check and cancels it before sending.
		TimerInactividadPetro.start(this);
		TimerInactividadPetro.init();
		// Made visible only after every panel and the timer exist.
		setVisible(true);
	}

	/**
	 * Returns false only when a field fails its verifier, leaving the dialog open on that field.
	 * Otherwise it returns true even when the host call fails, because the outcome travels in the
	 * response code and message of datosPetro.
	 */
	@Override
	protected boolean actionOK() {
		int indice = 0;
		String[] datos = null;
		// Si la transaccion lleva monto fiat
		if (transOrigen != 1722) {
			// validacion de monto fiat
			if (montoFiat != null) {
				// montoFiat is null when the amount was preset and shown read-only as montoFiatT;
				// datosPetro then keeps the preset amount.
				if (montoFiat.getInputVerifier() != null) {
					if (!(montoFiat.getInputVerifier().verify(montoFiat))) {
						// Cyan is applied after verify, which resets the background to white
						// itself, so the highlight stays visible.
						montoFiat.setBackground(Color.CYAN);
						montoFiat.requestFocusInWindow();
						TimerInactividadPetro.init();
						return false;
					} else {
						// The amount is converted and stored only once the verifier accepts the
						// text.
						datosPetro.setMontoFiat(Conversion.formatMontoDouble(montoFiat.getText().trim()));
					}
				}
			}
		}

		// With no selection (-1) the first fiat currency is used.
		indice = monedaFiat.getSelectedIndex();
		if (indice == -1) {
			indice = 0;
		}
		// Row 0 of the currency table holds comma-separated codes and row 1 the descriptions,
		// matched by position: index 1 takes the second code and the second description, so both
		// rows need the same number of entries.
		datos = tipoMonedaValores[0].split(",");
		datosPetro.setTipoMonedaFiat(datos[indice].trim());
		datos = tipoMonedaValores[1].split(",");
		datosPetro.setDescrMonedaFiat(datos[indice].trim());

		// validacion de Tipo Moneda Criptomoneda
		if (tipoCriptomoneda.getInputVerifier() != null) {
			if (!(tipoCriptomoneda.getInputVerifier().verify(tipoCriptomoneda))) {
				tipoCriptomoneda.setBackground(Color.CYAN);
				tipoCriptomoneda.requestFocusInWindow();
				TimerInactividadPetro.init();
				return false;
			}
		}
		// The cryptocurrency type follows the same code and description scheme, using the selected
		// index as it is.
		indice = tipoCriptomoneda.getSelectedIndex();
		datos = tipoCriptomonedaValores[0].split(",");
		datosPetro.setTipoCriptomoneda(datos[indice].trim());
		datos = tipoCriptomonedaValores[1].split(",");
		datosPetro.setDescrCriptomoneda(datos[indice].trim());
		// Validacion de Id Terminal Virtual
		if (sistConfiguracion.isActivada() && datosPetro.getVtId().length() == 0) {
			InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
			datosPetro.setVtId(infoVTId.getValor());
		}
		// The timers are cancelled only after every validation has passed; a failed check restarts
		// the inactivity timer that windowAction stopped, while focus goes back to a field.
		TimerInactividadPetro.cancel();
		TimerInactividadPetro.cancelTVM();
		try {
			// datosPetro is replaced by the object the process returns, so the caller sees the
			// response fields the host filled in.
			procesoTransaccion = new CreacionPagoPetro(sistConfiguracion, datosPetro);
			procesoTransaccion.enviarTrxHost();
			datosPetro = procesoTransaccion.getDatosPetro();
		} catch (VPosException e) {
			log.error(e.getMessage());
			// A message of at most four characters is treated as a response code and stored as is,
			// for example "05" becomes code "05"; longer text becomes code "MAC". The displayed
			// text is looked up from the full message in both cases.
			if (e.getMessage().length() > 4) {
				datosPetro.setCodRespuesta("MAC");
			} else {
				datosPetro.setCodRespuesta(e.getMessage());
			}
			datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(e.getMessage()));
		}
		return true;
	}

	/**
	 * Construir panel campos.
	 * 
	 **/
	private void construirPanelCampos() {
		// Rows are read from resource keys "<n>.campo" and "<n>.label", with n advancing over the
		// rows actually shown. Example for transOrigen 1721 with two fiat currencies: fiat amount
		// at key 2, service amount at 3, crypto data at 4, crypto type at 7.
		int pos = 0;
		JPanel jpVariables;

		// Linea 0 de Panel Campos - Datos Cliente

		campo = resources.getString("1.campo");
		armarEtiquetas(campo);
		eDCliente.setText(resources.getString("1.label"));

		jpDCliente.setLayout(new GridBagLayout());
		jpDCliente.add(eDCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
				new Insets(0, 0, 0, 10)));

		// Lineas de Panel Campos - Monto y Costo del Servicio

		// Fila Monto Fiat
		// Se avanza 2, porque el primer campo es DatosCliente.
		pos = 2;
		if (transOrigen != 1722) {
			campo = resources.getString(pos + ".campo");
			armarEtiquetas(campo);
			eMontoFiat.setText(resources.getString(pos + ".label"));

			// A zero amount gives an editable field with its actions; a positive one gives the
			// read-only "T" variant, which gets no actions.
			if (datosPetro.getMontoFiat().doubleValue() == 0) {
				armarCampos(campo, pos);
				armarAcciones(campo);
			} else if ((datosPetro.getMontoFiat().doubleValue() > 0)) {
				// Se coloca letra 'T' (Transaccion), porque el valor es
				// previamente dado
				armarCampos(campo + "T", pos);
			}
			pos++;
		}

		// Fila Monto de Servicio
		if (transOrigen != 172) {
			campo = resources.getString(pos + ".campo");
			armarEtiquetas(campo);
			eMontoServicios.setText(resources.getString(pos + ".label"));
			armarCampos(campo, pos);
			pos++;
		}

		// Fila Datos Moneda Fiat
		if (cantTipoMonedaValores <= 1) {
			pos++;
		}

		// Panel Campos - Datos Criptomonedas
		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		armarCampos(campo, pos);
		eDCripto.setText(resources.getString(pos + ".label"));
		jpDCripto.add(eDCripto, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,
				0, 0, 0)));
		pos++;

		// Panel Campos - Datos Tipo Moneda Criptomoneda
		if (transOrigen == 1721) {
			pos = 5;
		} else {
			pos = 4;
		}
		pos += 2;
		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		// This label text is fixed in code rather than read from the resources.
		eTipoCriptomoneda.setText("Tipo a usar:");

		armarCampos(campo, pos);
		armarAcciones(campo);
		jpTipoCriptomoneda.setLayout(new GridBagLayout());
		jpTipoCriptomoneda.add(eTipoCriptomoneda,
				UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.NORTHEAST, new Insets(0, 0, 5, 14)));
		jpTipoCriptomoneda.add(tipoCriptomoneda,
				UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=20", GridBagConstraints.WEST, new Insets(0, 0, 5, 20)));

		// Panel para tipo de Terminal Virtual
		try {
			// Si Terminal Virtual esta activado
			if (ConfiguracionVP.getInstance().isActivada()) {
				if (datosPetro.getVtId().length() > 0) {
					// Armar etiqueta y campo con un solo Id de Terminal Virtual
					super.armarTVerminal();
				} else {
					// Armar etiqueta y caja de seleccion de Ids de Terminal Virtual
					super.armarTVerminalASeleccionar();
				}
				// Armar panel para contener Ids de Terminal Virtual
				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill="
						+ GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 90, 10, 3)));
				if (datosPetro.getVtId().length() > 0) {
					jpVTerminal.add(vtIdSeleccionado,
							UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90", GridBagConstraints.WEST, new Insets(
									0, 0, 10, 0)));
				} else {
					jpVTerminal.add(vtIdASeleccionar,
							UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST, new Insets(
									0, 0, 10, 0)));
				}
			}
		} catch (Exception e) {
			// After this failure the method returns before any row is added to camposPanel,
			// leaving the fields panel empty.
			excDialogo = new VPosException(e.getMessage());
			return;
		}

		// Panel para agrupar Variables dentro de Panel Campos
		jpVariables = new JPanel();
		GroupLayout layoutVariables = new GroupLayout(jpVariables);
		jpVariables.setLayout(layoutVariables);
		layoutVariables.setAutoCreateGaps(true);
		// Para igualar el tamaño de los campos EtiquetaMontoFiat y
		// EtiquetaMontoServicios
		if (transOrigen == 1721) {
			// Both amount labels are given the same height, and only for 1721, where both rows are
			// built.
			layoutVariables.linkSize(SwingConstants.VERTICAL, eMontoFiat, eMontoServicios);
		}
		// Crear grupos verticales y horizontales
		ParallelGroup parallelGroupVA = layoutVariables.createParallelGroup(GroupLayout.Alignment.TRAILING);
		SequentialGroup sequentialGroupVFila1 = layoutVariables.createSequentialGroup();
		// Agregar grupo vertical y horizontal para Fila 1 si aplica
		if (transOrigen != 1722) {
			sequentialGroupVFila1.addComponent(eMontoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
			// Si se añade el Monto de la Compra Fiat
			sequentialGroupVFila1.addGap(13);
			if (montoFiat != null) {
				sequentialGroupVFila1.addComponent(montoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupVFila1.addComponent(montoFiatT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE);
			}
		}
		SequentialGroup sequentialGroupVFila2 = layoutVariables.createSequentialGroup();
		// Agregar grupo vertical y horizontal para Fila 2 si aplica
		if (transOrigen != 172) {
			sequentialGroupVFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
			// Si se añade el Monto del Servicio
			sequentialGroupVFila2.addGap(13);
			sequentialGroupVFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}
		// Crear agrupador de filas (paralelo)
		ParallelGroup parallelGroupAuxiliarV1 = layoutVariables.createParallelGroup(GroupLayout.Alignment.LEADING);
		// Agrupar las diferentes filas si se añadieron (Monto Fiat y Monto
		// Servicio)
		if (transOrigen != 1722) {
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila1);
		}
		if (transOrigen != 172) {
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila2);
		}
		// Agregar agrupador de filas a grupo secuencial horizontal
		SequentialGroup sequentialGroupHorizontalV = layoutVariables.createSequentialGroup();
		sequentialGroupHorizontalV.addGroup(parallelGroupAuxiliarV1);
		// Agregar grupos secuenciales verticales a grupo paralelo
		parallelGroupVA.addGroup(sequentialGroupHorizontalV);
		// Establecer grupo paralelo
		layoutVariables.setHorizontalGroup(parallelGroupVA);

		// Crear agrupador contenedor vertical (paralelo)
		ParallelGroup parallelGroupVB = layoutVariables.createParallelGroup(GroupLayout.Alignment.LEADING);
		// Columna 1 de Campos Variables
		SequentialGroup sequentialGroupColumnaV1 = layoutVariables.createSequentialGroup();
		if (transOrigen != 1722) {
			sequentialGroupColumnaV1.addComponent(eMontoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}
		if (transOrigen != 172) {
			sequentialGroupColumnaV1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}
		// Columna 2 de Campos Variables
		SequentialGroup sequentialGroupColumnaV2 = layoutVariables.createSequentialGroup();
		if (transOrigen != 1722) {
			// The same editable or read-only choice made for the horizontal axis must be repeated
			// here, or one component would be in only one axis.
			if (montoFiat != null) {
				sequentialGroupColumnaV2.addComponent(montoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupColumnaV2.addComponent(montoFiatT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE);
			}
		}
		if (transOrigen != 172) {
			sequentialGroupColumnaV2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}
		// Crear agrupador de columnas (paralelo)
		ParallelGroup parallelGroupAuxiliarV2 = layoutVariables.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV1);
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV2);
		// Agregar agrupador de columnas a grupo secuencial horizontal
		SequentialGroup sequentialGroupVerticalV = layoutVariables.createSequentialGroup();
		sequentialGroupVerticalV.addGroup(parallelGroupAuxiliarV2);
		// Agregar grupos secuenciales horizontales a grupo paralelo
		parallelGroupVB.addGroup(sequentialGroupVerticalV);
		// Establecer grupo paralelo contenedor
		layoutVariables.setVerticalGroup(parallelGroupVB);

		// Agregando elementos a Panel Campos
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(350, 250));
		// Campos Fijos
		pos = 0;
		camposPanel.add(jpDCliente, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.WEST,
				new Insets(3, 5, 0, 0)));
		pos = 1;
		camposPanel.add(jpVariables, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.WEST,
				new Insets(5, 5, 0, 0)));
		pos = 2;
		camposPanel.add(jpDCripto, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.WEST,
				new Insets(0, 2, 0, 0)));
		pos = 3;
		camposPanel.add(jpTipoCriptomoneda, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.WEST,
				new Insets(0, 2, 10, 0)));
		try {
			// Si Terminal Virtual esta activado
			if (ConfiguracionVP.getInstance().isActivada()) {
				pos = 4;
				camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.WEST,
						new Insets(0, 2, 10, 0)));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the combo models from the ConfiguracionPetro lists. Row 1 of each list holds
	 * comma-separated descriptions, each shown with a leading space; row 0, the codes, is read
	 * later by actionOK at the same index.
	 */
	private void cargaValoresTablas() {
		String[] partes = null;
		// Carga datos Tipo de Moneda Fiat
		tipoMonedaValores = configuracionPetro.getListaMonedas();
		partes = tipoMonedaValores[1].split(",");
		int j = 0;
		for (int i = 0; i < partes.length; i++) {
			tipoMonedaModel.addElement(" " + partes[i]);
			// Adds one to the fiat currency count for each description, so "A,B,C" adds three;
			// construirPanelCampos checks this count.
			cantTipoMonedaValores++;
		}

		// Carga datos Tipo de Moneda Criptomoneda
		tipoCriptomonedaValores = configuracionPetro.getListaCriptomonedas();
		partes = tipoCriptomonedaValores[1].split(",");
		for (int i = 0; i < partes.length; i++) {
			tipoCriptomonedaModel.addElement(" " + partes[i]);
		}

		// Consulta la configuracion de Terminal Virtual
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
	}

	/**
	 * Checks a text field for parseable format and then for minimum length. It writes the outer
	 * dialog's mensajeError, minsize and size fields.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {

		/**
		 * Valida formato y longitud de un AppJFormattedTextField.
		 * 
		 **/
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();

			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			text = text.trim();

			// Parameters come from parmValidacion under the component name as a comma list whose
			// first value is the minimum length, so every field using this verifier needs a name
			// with an entry there.
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");

			// verifica el formato
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) {
				try {
					// A parse failure returns at once with "Formato incorrecto.", skipping the
					// length checks.
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					retorno = false;
					return (retorno);
				}
			}
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);
			// Example with minimum length 3: text "12" has length 2 and is rejected, while empty
			// text is rejected by the first branch before lengths are compared.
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
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			// The background goes back to white whatever the result; actionOK applies cyan
			// afterwards when it needs the highlight.
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			// Delegating to verify keeps focus in the field until it passes and refreshes the
			// message on each attempt.
			return verify(input);
		}

	}

	/**
	 * Checks that a combo holds a non-blank value, with an extra rule for the bank combo.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {

		/**
		 * Valida el valor seleccionado de un AppJComboBox.
		 * 
		 **/
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();

			boolean retorno = true;
			mensajeError = " ";
			String valor = "";
			AppJComboBox ftf = (AppJComboBox) input;

			// Obtiene la información del combobox
			if (ftf.getSelectedItem() instanceof String) {
				valor = (String) ftf.getSelectedItem();
			} else {
				valor = ((InfoCombo) ftf.getSelectedItem()).getValor();
			}

			// A blank value is rejected for every combo, whatever its name.
			if (valor.trim().length() == 0) {
				mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				retorno = false;
			}

			// Aplica una segunda validación dependiendo del nombre del componente graficó
			switch (ftf.getName()) {
				case "areaTelf":
					if (valor.trim().length() == -1) {
						mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
						retorno = false;
					}
					break;
				// A bank value containing four consecutive zeros is rejected even when it is not
				// blank.
				case "bancoCliente":
					// Rechaza valores que contienen "0000"
					if (valor.trim().indexOf("0000") > -1) {
						mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
						retorno = false;
					}
					break;
			}

			if (retorno) {
				mensajesPanel.deleteNotificacion();
			} else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}

	}

	/**
	 * Checks only that an amount parses with the field's formatter; no length or range check is
	 * made.
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {
		/**
		 * Valida el formato del monto de un AppJFormattedTextField.
		 **/
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();

			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			text = text.trim();

			// verifica el formato
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			// Without a formatter any text is accepted; on a parse failure the user is asked to
			// enter the transaction amount.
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
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}

}
