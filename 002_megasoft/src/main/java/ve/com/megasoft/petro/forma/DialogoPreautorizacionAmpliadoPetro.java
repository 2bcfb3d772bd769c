/*
 * Collects the data for a Petro pre-authorization (fiat amount, fiat currency, crypto type and,
 * when the VP configuration is active, a virtual terminal id) and sends it to the host. The
 * constructor loads the configuration and resource bundle, fills the combo models in
 * cargaValoresTablas, builds the field and button panels, lays them out, starts the inactivity
 * timer and shows the dialog. cargaValoresTablas must run before construirPanelCampos, because the
 * currency count it sets decides whether a currency row is built. When OK is pressed, actionOK
 * validates the fields, copies the selections into datosPetro and hands them to CreacionPagoPetro.
 * The three inner verifiers share mensajeError and the message panel with the dialog and keep
 * focus on a field until it passes.
 */
package ve.com.megasoft.petro.forma;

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
import javax.swing.GroupLayout.ParallelGroup;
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

public class DialogoPreautorizacionAmpliadoPetro extends AbstractDialogoAmpliadoPetro {
	private static final long serialVersionUID = -4310676302455897355L;

	private static final Logger log = LogManager.getLogger(DialogoPreautorizacionAmpliadoPetro.class);

	/**
	 * Holds the CreacionPagoPetro built by actionOK; a new one replaces it on every accepted OK.
	 */
	private CreacionPagoPetro procesoTransaccion = null;

	/**
	 * Setup failures are not thrown; their message is stored in excDialogo and construction goes
	 * on, so the dialog may still be shown with partial content.
	 */
	public DialogoPreautorizacionAmpliadoPetro(JFrame parent, ConfiguracionVU configuracion, DatosPetro datosPetro, Map<String, CamposEspeciales> valoresEspecialesDialogo, String resourceFile) {
		super(parent, configuracion, datosPetro, valoresEspecialesDialogo, resourceFile);

		log.info("constructor");
		try {

			this.configuracionPetro = ConfiguracionPetro.getInstance();
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			this.transOrigen = this.transOrigen;
		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}

		// The grid layout must be set before construirPanelCampos, which adds its sub-panels to
		// camposPanel with GridBag constraints.
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		try {
			cargaValoresTablas();
		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}

		construirPanelCampos();
		construirPanelBotones("Continuar", "Cancelar");

		// If the "window.title" key is missing, the exception is swallowed and the dialog shows an
		// empty title.
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {
		}
		this.jContentPane.setLayout(new GridBagLayout());
		int pos = 0;

		this.jContentPane.setSize(new Dimension(390, 300));

		// Three grid rows: messages across both columns in row 0, fields and help image side by
		// side in row 1, and buttons across both columns in row 2.
		this.jContentPane.add(this.mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		this.jContentPane.add(this.camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		this.jContentPane.add(this.ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;
		// The row is written as 2, which matches pos after its two increments.
		this.jContentPane.add(this.botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		this.setTitle(title);

		getContentPane().add(this.jContentPane, BorderLayout.CENTER);

		this.ayudaPanel.setIcon(this.imagenes.get("tipoIdentificacion"));

		// pack runs before setLocation so the final size is known; the dialog is then placed at
		// the parent's top-left corner, so parent must not be null.
		pack();
		FocusHack fh = new FocusHack(this);
		fh.start();
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);

		// The inactivity timer runs while the dialog is open. actionOK cancels it before
		// validating and restarts it when a check fails.
		TimerInactividadPetro.start(this);
		TimerInactividadPetro.init();

		// Made visible only after the timer is running, so the inactivity countdown covers the
		// whole time the dialog is shown.
		setVisible(true);
	}

	/**
	 * Returns false to keep the dialog open when a field fails its verifier, and true otherwise,
	 * even when the host call fails; in that case the failure is recorded in datosPetro's response
	 * code and message. The timers are cancelled first and restarted only on a validation failure.
	 */
	@Override
	protected boolean actionOK() {
		TimerInactividadPetro.cancel();
		TimerInactividadPetro.cancelTVM();

		// The amount is read when construirPanelCampos built the editable amount field. If no
		// verifier is set, the amount stays zero.
		if ((transOrigen != 1722) && (montoFiat != null)) {
			if (montoFiat.getInputVerifier() != null) {
				if (!montoFiat.getInputVerifier().verify(montoFiat)) {
					// Cyan marks the failing field; the verifiers reset the background to white on
					// their next run.
					montoFiat.setBackground(Color.CYAN);
					montoFiat.requestFocusInWindow();
					TimerInactividadPetro.init();
					return false;
				}
				else {
					// The verified text is parsed into the numeric amount kept in datosPetro.
					datosPetro.setMontoFiat(Conversion.formatMontoDouble(montoFiat.getText().trim()));
				}
			}
		}

		// The same index picks the code from list [0] and the description from list [1], so the
		// combo must hold its entries in list order. For example, with "A,B" and "X,Y", index 1
		// gives code B and description Y.
		int indice = monedaFiat.getSelectedIndex();
		if (indice == -1)
			indice = 0; //Para evitar error si no se ha escogido la moneda 
		String[] datos = tipoMonedaValores[0].split(",");
		datosPetro.setTipoMonedaFiat(datos[indice].trim());
		datos = tipoMonedaValores[1].split(",");
		datosPetro.setDescrMonedaFiat(datos[indice].trim());

		// The crypto combo is checked by its own verifier before its index is used to pair code
		// and description the same way as the currency.
		if ((tipoCriptomoneda.getInputVerifier() != null) && (!tipoCriptomoneda.getInputVerifier().verify(tipoCriptomoneda))) {
			tipoCriptomoneda.setBackground(Color.CYAN);
			tipoCriptomoneda.requestFocusInWindow();
			TimerInactividadPetro.init();
			return false;
		}
		indice = tipoCriptomoneda.getSelectedIndex();
		datos = tipoCriptomonedaValores[0].split(",");
		datosPetro.setTipoCriptomoneda(datos[indice].trim());
		datos = tipoCriptomonedaValores[1].split(",");
		datosPetro.setDescrCriptomoneda(datos[indice].trim());
		
		// A terminal id already in datosPetro is kept; only an empty one is taken from the combo
		// built by armarTVerminalASeleccionar.
		if(sistConfiguracion.isActivada() && datosPetro.getVtId().length() == 0) {
			InfoCombo infoVTId = (InfoCombo)vtIdASeleccionar.getSelectedItem();
    		datosPetro.setVtId(infoVTId.getValor());
		}
		
		try {
			// On success datosPetro is replaced by the object held by the process, so later
			// readers see the host's response fields.
			this.procesoTransaccion = new CreacionPagoPetro(sistConfiguracion, datosPetro);
			this.procesoTransaccion.enviarTrxHost();
			this.datosPetro = this.procesoTransaccion.getDatosPetro();

		} catch (VPosException e) {
			log.error(e.getMessage());
			// Messages longer than four characters become the code "MAC", and shorter ones are
			// used as the code itself; for example "05" gives code "05". The response text is
			// always looked up with the full message.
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
	 * Builds the labels and fields from resource keys of the form "n.campo" and "n.label", where
	 * pos selects n. pos starts at 2 for the fiat amount and moves to 3 after it. The crypto
	 * heading then uses key 5 when transOrigen is 1721 and 4 otherwise, and the crypto type uses
	 * key 7 or 6.
	 */
	private void construirPanelCampos() {
		int pos;

		this.campo = this.resources.getString("1.campo");
		armarEtiquetas(this.campo);
		eDCliente.setText(this.resources.getString("1.label"));
		

		this.jpDCliente.setLayout(new GridBagLayout());
		this.jpDCliente.add(this.eDCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		pos = 2;

		//****** MONTO FIAT ****************
		if (transOrigen != 1722) {
			this.campo = this.resources.getString(pos + ".campo");
			armarEtiquetas(this.campo);
			eMontoFiat.setText(this.resources.getString(pos + ".label"));
			
			// A zero amount gets an editable field with its actions; a positive one gets the
			// variant whose name ends in "T", which the layout below shows as montoFiatT. A
			// negative amount builds neither.
			if (datosPetro.getMontoFiat().doubleValue() == 0.0) {
				armarCampos(this.campo, pos);
				armarAcciones(this.campo);
			} else if(datosPetro.getMontoFiat().doubleValue() > 0.0) {
				armarCampos(this.campo + "T", pos);
			} 
			pos += 1;
		}
		
		//****** MONTO SERVICIOS ****************
		if (transOrigen != 172 && datosPetro.getMontoServicios() > 0.0) {
			this.campo = this.resources.getString(pos + ".campo");
			armarEtiquetas(this.campo);
			eMontoServicios.setText(this.resources.getString(pos + ".label"));
			armarCampos(this.campo, pos);
		}
		
		//****** TIPO DE MONEDA ****************
		if(cantTipoMonedaValores > 1) {
			this.campo = this.resources.getString("4.campo");
			armarEtiquetas(this.campo);
			eMonedaFiat.setText(this.resources.getString("4.label"));
			armarCampos(this.campo, pos);
		}

		if (transOrigen == 1721) {
			pos = 5;
		} else {
			pos = 4;
		}
		

		this.campo = this.resources.getString(pos + ".campo");
		armarEtiquetas(this.campo);
		eDCripto.setText(this.resources.getString(pos + ".label"));
		
		jpDCripto.add(eDCripto, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		pos += 2;
		
//***************** TIPO DE CRIPTOMONEDA ***************************

			this.campo = this.resources.getString(pos + ".campo");
			armarEtiquetas(this.campo);
			eTipoCriptomoneda.setText("Tipo a usar:");
			armarCampos(this.campo, pos);
			armarAcciones(this.campo);
			
			jpTipoCriptomoneda.setLayout(new GridBagLayout());
			jpTipoCriptomoneda.add(eTipoCriptomoneda, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.NORTHEAST, new Insets(0, 0, 5, 8)));
			jpTipoCriptomoneda.add(tipoCriptomoneda, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=10", GridBagConstraints.WEST, new Insets(0, 0, 5, 20)));

		// A known terminal id is shown as-is; otherwise a combo lets the user choose one. If
		// anything here throws, the method returns before camposPanel receives any sub-panel.
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
				if(datosPetro.getVtId().length() > 0)
				 super.armarTVerminal();
				else
					super.armarTVerminalASeleccionar();
				
				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(this.eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 90, 10, 3)));
				if(datosPetro.getVtId().length() > 0) {
					jpVTerminal.add(this.vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				} else {
					jpVTerminal.add(this.vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				}
			}
		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
			return;
		}
		
		// GroupLayout holds up to two rows, fiat amount and services, each a label, a 5-pixel gap
		// and a field. The value -2 is GroupLayout.PREFERRED_SIZE, so each component keeps its
		// preferred size.
		JPanel jpVariables = new JPanel();
		GroupLayout layout = new GroupLayout(jpVariables);
		jpVariables.setLayout(layout);

		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		
		// Pone a la misma altura las etiquetas de Monto Fiat y Servicios
		if (transOrigen == 1721) {
			layout.linkSize(SwingConstants.VERTICAL, new Component[] { this.eMontoFiat, this.eMontoServicios });
		}

		// ajustar filas a Horizontal
		ParallelGroup parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();
		// The fiat row is added only if one of the two amount fields was built; the editable field
		// takes precedence over the "T" variant.
		if (this.montoFiat != null || this.montoFiatT != null) {
			sequentialGroupFila1.addComponent(this.eMontoFiat, -2, -2, -2);
			sequentialGroupFila1.addGap(5);
			if (this.montoFiat != null) {
				sequentialGroupFila1.addComponent(this.montoFiat, -2, -2, -2);
			} else {
				sequentialGroupFila1.addComponent(this.montoFiatT, -2, -2, -2);
			}
		}

		GroupLayout.SequentialGroup sequentialGroupFila2 = layout.createSequentialGroup();
		if (datosPetro.getMontoServicios() > 0) {
			sequentialGroupFila2.addComponent(this.eMontoServicios, -2, -2, -2);
			sequentialGroupFila2.addGap(5);
			sequentialGroupFila2.addComponent(this.montoServicios, -2, -2, -2);
		}

		ParallelGroup parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		if (this.montoFiat != null || this.montoFiatT != null)
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
		if (datosPetro.getMontoServicios() > 0)
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);

		GroupLayout.SequentialGroup sequentialGroupHorizontal = layout.createSequentialGroup();
		sequentialGroupHorizontal.addGap(5);
		sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
		sequentialGroupHorizontal.addGap(5);

		parallelGroupA.addGroup(sequentialGroupHorizontal);
		layout.setHorizontalGroup(parallelGroupA);

		// ajusta las columnas a Vertical
		ParallelGroup parallelGroupB = layout.createParallelGroup(GroupLayout.Alignment.LEADING);

		GroupLayout.SequentialGroup sequentialGroupColumna1 = layout.createSequentialGroup();
		if (this.montoFiat != null || this.montoFiatT != null) {
			sequentialGroupColumna1.addComponent(this.eMontoFiat, -2, -2, -2);
		}

		if (datosPetro.getMontoServicios() > 0)
			sequentialGroupColumna1.addComponent(this.eMontoServicios, -2, -2, -2);

		GroupLayout.SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();
		if (this.montoFiat != null || this.montoFiatT != null) {
			if (this.montoFiat != null) {
				sequentialGroupColumna2.addComponent(this.montoFiat, -2, -2, -2);
			} else {
				sequentialGroupColumna2.addComponent(this.montoFiatT, -2, -2, -2);
			}
		}

		if (datosPetro.getMontoServicios() > 0)
			sequentialGroupColumna2.addComponent(this.montoServicios, -2, -2, -2);

		ParallelGroup parallelGroupAuxiliar2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);

		GroupLayout.SequentialGroup sequentialGroupVertical = layout.createSequentialGroup();
		sequentialGroupVertical.addGap(5);
		sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
		sequentialGroupVertical.addGap(5);

		parallelGroupB.addGroup(sequentialGroupVertical);
		layout.setVerticalGroup(parallelGroupB);
		
		

		this.camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		this.camposPanel.setSize(new Dimension(370, 300));

		// Sub-panels go into rows 0 to 4: client heading, amounts, crypto heading, crypto type
		// and, when active, the virtual terminal.
		this.camposPanel.add(this.jpDCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(3, 5, 0, 0)));
		this.camposPanel.add(jpVariables, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 5, 0, 0)));
		this.camposPanel.add(this.jpDCripto, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, 2, 0, 0)));
		this.camposPanel.add(this.jpTipoCriptomoneda, UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0, 2, 20, 0)));
		try {
		// A failure reading the VP configuration here only leaves out the terminal row.
		if (ConfiguracionVP.getInstance().isActivada()) 			
				this.camposPanel.add(this.jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0, 8, 10, 0)));
		} catch (Exception e) {
		}
	}

	/**
	 * Entries come from index [1] of each configured list, the descriptions, each prefixed with a
	 * space. cantTipoMonedaValores counts the currencies added and is not reset, so this method is
	 * meant to run once per dialog.
	 */
	private void cargaValoresTablas() {
		int i=0;
		String[] partes = null;
		
		tipoMonedaValores = configuracionPetro.getListaMonedas();
		partes = tipoMonedaValores[1].split(",");
		
		for (int j = 0; j < partes.length; j++) {
			tipoMonedaModel.addElement(" "+partes[j]);
			cantTipoMonedaValores++;
		}
		tipoCriptomonedaValores = configuracionPetro.getListaCriptomonedas();;
		partes = tipoCriptomonedaValores[1].split(",");
		
		for (int j = 0; j < partes.length; j++) {
			tipoCriptomonedaModel.addElement(" "+partes[j]);
		}

		
		
		try {
			if (ConfiguracionVP.getInstance().isActivada()) {
			}
		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
			return;
		}
		
	}

	/**
	 * Checks a formatted text field against its formatter and against the "min,max" parameters
	 * that parmValidacion stores under the field's name. For example, with "3,10" the text "ab"
	 * fails because 2 is less than 3, and an empty text always fails. Each field using this
	 * verifier needs a parmValidacion entry, or the split throws.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			DialogoPreautorizacionAmpliadoPetro.this.mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			DialogoPreautorizacionAmpliadoPetro.this.mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			text = text.trim();
			String[] parametros = DialogoPreautorizacionAmpliadoPetro.this.parmValidacion.get(ftf.getName()).split(",");
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();

			if (formatter != null) {
				try {
					// A formatter parse failure ends the check at once with its own message,
					// before the length rules run.
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					DialogoPreautorizacionAmpliadoPetro.this.mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					return false;
				}
			}
			DialogoPreautorizacionAmpliadoPetro.this.minsize = Integer.parseInt(parametros[0]);
			DialogoPreautorizacionAmpliadoPetro.this.size = Integer.parseInt(parametros[1]);
			if (text.length() == 0) {
				DialogoPreautorizacionAmpliadoPetro.this.mensajeError = "El campo no puede ser vac\u00edo.";
				retorno = false;
			} else if (text.length() < DialogoPreautorizacionAmpliadoPetro.this.minsize) {
				if (DialogoPreautorizacionAmpliadoPetro.this.minsize == 1) {
					DialogoPreautorizacionAmpliadoPetro.this.mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado.";
				} else {
					DialogoPreautorizacionAmpliadoPetro.this.mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado.";
				}
				retorno = false;
			}

			if (retorno) {
				DialogoPreautorizacionAmpliadoPetro.this.mensajesPanel.deleteNotificacion();
			} else {
				DialogoPreautorizacionAmpliadoPetro.this.mensajesPanel.setNotificacion(DialogoPreautorizacionAmpliadoPetro.this.mensajeError);
			}
			// Resets the cyan that actionOK sets on a failed field.
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			// Because focus may leave only when verify passes, the user cannot tab away from an
			// invalid field.
			return verify(input);
		}
	}

	/**
	 * Accepts a combo whose selection is a plain String or an InfoCombo, comparing the string or
	 * the InfoCombo value. An empty value fails, and for the "bancoCliente" combo a value
	 * containing "0000" also fails.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			DialogoPreautorizacionAmpliadoPetro.this.mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			DialogoPreautorizacionAmpliadoPetro.this.mensajeError = " ";
			
			String valor = "";
			AppJComboBox ftf = (AppJComboBox) input;
			if (ftf.getSelectedItem() instanceof String)
				valor = (String) ftf.getSelectedItem(); 
			else
				valor = ((InfoCombo) ftf.getSelectedItem()).getValor();
			if (valor.trim().length() == 0) {
				DialogoPreautorizacionAmpliadoPetro.this.mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
				retorno = false;
			}
			switch (ftf.getName()) {
				case "areaTelf":
					if (valor.trim().length() == -1) {
						DialogoPreautorizacionAmpliadoPetro.this.mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
						retorno = false;
					}
					break;
				case "bancoCliente":
					if (valor.trim().indexOf("0000") > -1) {
						DialogoPreautorizacionAmpliadoPetro.this.mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
						retorno = false;
					}
					break;
			}

			if (retorno) {
				DialogoPreautorizacionAmpliadoPetro.this.mensajesPanel.deleteNotificacion();
			} else {
				DialogoPreautorizacionAmpliadoPetro.this.mensajesPanel.setNotificacion(DialogoPreautorizacionAmpliadoPetro.this.mensajeError);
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
	 * Validates an amount field only by whether its formatter can parse the trimmed text; there is
	 * no length check, and a field without a formatter always passes.
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			DialogoPreautorizacionAmpliadoPetro.this.mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			DialogoPreautorizacionAmpliadoPetro.this.mensajeError = " ";
			JComponent ftf = (AppJFormattedTextField) input;

			String text = ((AppJFormattedTextField) ftf).getText();
			text = text.trim();
			JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf).getFormatter();

			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					// A parse failure asks for the transaction amount, and the message is posted
					// through the shared panel below.
					DialogoPreautorizacionAmpliadoPetro.this.mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false;
				}
			}

			if (retorno) {
				DialogoPreautorizacionAmpliadoPetro.this.mensajesPanel.deleteNotificacion();
			} else {
				DialogoPreautorizacionAmpliadoPetro.this.mensajesPanel.setNotificacion(DialogoPreautorizacionAmpliadoPetro.this.mensajeError);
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
