/*
 * Builds and shows a Swing dialog that collects a customer's identification type and number, a
 * purchase amount and a services amount, and writes them into the shared DatosCambio. The
 * constructor loads configuration and the resource bundle, builds the field rows and buttons,
 * stacks them in a GridBag, starts the inactivity timer and then makes the dialog visible.
 * actionOK re-runs the field verifiers, copies accepted values plus a few fixed codes into
 * datosCambio, and returns false at the first failing field. The inner verifier classes report
 * problems through mensajesPanel and write the shared mensajeError, minsize and size fields. The
 * transOrigen code decides which amount rows exist.
 */
package ve.com.megasoft.cambio.formas;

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
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * The panels, widgets and shared state used here (camposPanel, mensajesPanel, datosCambio,
 * resources, locale, campo, excDialogo and the rest) come from AbstractDialogoBase, since none of
 * them is declared in this class.
 */
public class DialogoSolicitudVueltoPetro extends AbstractDialogoBase {

	private static final long serialVersionUID = -4310676302455897355L;

	private static final Logger log = LogManager.getLogger(DialogoSolicitudVueltoPetro.class);

	/**
	 * resourceFile names the bundle that supplies the "N.campo" and "N.label" keys for each row.
	 * transOrigen picks the amount rows. Because the constructor ends by showing the dialog, every
	 * piece of setup has to happen before setVisible.
	 */
	public DialogoSolicitudVueltoPetro(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosCambio datosCambio, int transOrigen) {

		super(parent, configuracion, datosCambio);
		log.info("constructor");
		try {
			this.configuracionCambio = ConfiguracionCambio.getInstance();
			// locale is read from the base class, so it must already be set by the super
			// constructor.
			this.resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			this.transOrigen = transOrigen;

		} catch (Exception e) {
			// A configuration or resource failure is stored rather than thrown, and the dialog is
			// not built.
			excDialogo = new VPosException(e.getMessage());
			return;
		}

		// camposPanel has to use GridBagLayout before construirPanelCampos runs, because that
		// method adds its sub-panels with GridBag constraints.
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		construirPanelCampos();
		construirPanelBotones("Continuar", "Cancelar");

		// The title falls back to an empty string when the bundle has no window.title key.
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception x) {
			// window.title es opcional
		}

		jContentPane.setLayout(new GridBagLayout());
		int pos = 0;
		// The grid has three rows: messages at gridy 0 spanning two columns, fields at 1, and
		// buttons at 2. The buttons use a literal 2, which equals pos after its two increments.
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		// pack sizes the window from the preferred sizes of its parts before it is positioned and
		// shown.
		pack();

		FocusHack fh = new FocusHack(this);
		fh.start();

		// The dialog's top-left corner is placed on the parent's, so parent must not be null here.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);

		// The timer is started with this dialog and then initialised. actionOK cancels both of the
		// timer's cancel targets once the user continues.
		TimerInactividadCambio.start(this);
		TimerInactividadCambio.init();

		// Showing the dialog is the last step, so every component and layout constraint must
		// already be in place.
		setVisible(true);

	}

	/**
	 * Copies the entries into datosCambio and returns true only when the identification field and,
	 * if present and editable, the purchase amount pass their verifiers. The timers are cancelled
	 * before any check, so they stay cancelled even when this returns false.
	 */
	@Override
	protected boolean actionOK() {
		TimerInactividadCambio.cancel();
		TimerInactividadCambio.cancelTVM();
		// The mode is always set to "2" by this dialog, whatever value datosCambio held before.
		this.datosCambio.setModo("2");
		
		String valor = (String) tipoIdentificacion.getSelectedItem();
		// The combo shows display text, and configuracionCambio maps that text to the code stored
		// in datosCambio.
		this.datosCambio.setTipoIdentificacion(this.configuracionCambio.getCodigoTipoIdentificacion(valor));

		// Cedula de identidad
		if (cedulaIdentidad.getInputVerifier() != null) {
			// An InputVerifier runs on its own only when focus leaves its field, so calling verify
			// here also checks a field the user never visited. Cyan marks the failing field, and
			// the verifier resets it to white on the next check.
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			this.datosCambio.setCedulaIdentidad(cedulaIdentidad.getText().trim());
		}

		// Monto de Compra
		if (this.transOrigen != 1722) {
			if (datosCambio.getMontoTransaccion().doubleValue() == 0) {
				if (montoCompra.getInputVerifier() != null) {
					if (!montoCompra.getInputVerifier().verify(montoCompra)) {
						montoCompra.setBackground(Color.CYAN);
						montoCompra.requestFocusInWindow();
						return false;
					}
					// The trimmed text is converted with Conversion.formatMontoDouble and replaces
					// the zero amount.
					this.datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
				}
			}
		}

		// These three fixed values overwrite whatever datosCambio held for telephone, acquirer
		// code and currency type.
		datosCambio.setTelefono("0");
		datosCambio.setAcqCode("0918");
		datosCambio.setTipoMoneda("928");
		// Terminal virtual seleccionado
		if (sistConfiguracion.isActivada() && datosCambio.getVtId().length() == 0) {
			// The cast assumes that every item in vtIdASeleccionar is an InfoCombo.
			InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
			datosCambio.setVtId(infoVTId.getValor());
		}

		return true;

	}

	/**
	 * Each row looks up its field name under "N.campo" and its label under "N.label", then builds
	 * it with armarEtiquetas, armarCampos and sometimes armarAcciones. pos advances only for rows
	 * that exist, so bundle keys stay contiguous. For transOrigen 1722, services uses key 3. For
	 * 143, purchase uses 3 and there is no services row. For any other code, purchase uses 3 and
	 * services uses 4.
	 */
	private void construirPanelCampos() {

		// Tipo Identificacion
		campo = resources.getString("1.campo");
		armarEtiquetas(campo);
		eTipoIdentificacion.setText(resources.getString("1.label"));
		armarCampos(campo, 1);
		armarAcciones(campo);

		// Cedula
		campo = resources.getString("2.campo");
		armarEtiquetas(campo);
		eCedulaIdentidad.setText(resources.getString("2.label"));
		armarCampos(campo, 2);
		armarAcciones(campo);

		// MontoCompra
		int pos = 3;
		if (this.transOrigen != 1722) {
			campo = resources.getString(pos + ".campo");
			armarEtiquetas(campo);
			eMontoCompra.setText(resources.getString(pos + ".label"));
			// el monto no esta lleno
			if (datosCambio.getMontoTransaccion().doubleValue() == 0) {
				armarCampos(campo, pos);
				armarAcciones(campo);
			} else if (datosCambio.getMontoTransaccion().doubleValue() > 0) {
				// Campo solo de lectura
				armarCampos(campo + "T", pos);
			}
			pos++;
		}

		// Monto Servicios
		if (this.transOrigen != 143) {
			campo = resources.getString(pos + ".campo");
			armarEtiquetas(campo);
			eMontoServicios.setText(resources.getString(pos + ".label"));
			// The services row is built without armarAcciones.
			armarCampos(campo, pos);
			pos++;
		}

		// Terminal virtual
		try {
			// If a vtId is already set, the fixed-terminal widget is built; otherwise the
			// selection combo is built. The jpVTerminal panel is created here and attached to
			// camposPanel at the end of this method.
			if (ConfiguracionVP.getInstance().isActivada()) {
				if (datosCambio.getVtId().length() > 0) {
					super.armarTVerminal();
				} else {
					super.armarTVerminalASeleccionar();
				}
				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 10, 8)));
				if (datosCambio.getVtId().length() > 0) {
					jpVTerminal.add(vtIdSeleccionado,
							UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				} else {
					jpVTerminal.add(vtIdASeleccionar,
							UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				}
			}
		} catch (Exception x) {
			// On failure the error is stored and the method returns before any row panel is added
			// to camposPanel, while the constructor still goes on to show the dialog.
			this.excDialogo = new VPosException(x.getMessage());
			return;
		}

		final JPanel jpPanelCliente = new JPanel();
		GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
		jpPanelCliente.setLayout(layoutCliente);
		layoutCliente.setAutoCreateGaps(true); // Permite gaps automáticos entre componentes por defecto.
		// Linking the vertical size gives both labels the same height, which the column-based
		// vertical group below relies on to keep each label level with its field.
		layoutCliente.linkSize(SwingConstants.VERTICAL, new Component[] { eTipoIdentificacion, eCedulaIdentidad });
		
		// Horizontally, each row is label, an 8-pixel gap, then the field. The two rows sit in a
		// LEADING parallel group, so they are left-aligned.
		final ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		final SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1.addGap(8); // Espacio entre etiqueta y campo.
		sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		final SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2.addGap(8); // Espacio entre etiqueta y campo.
		sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		final ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);
		final SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
		sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
		parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
		
		layoutCliente.setHorizontalGroup(parallelGroupClienteH); 
		
		// Alineacion Vertical
		final ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);	       
		
		// Vertically, labels form one column and fields another, and the two columns run in
		// parallel. Label i lines up with field i only while the heights match row by row.
		final SequentialGroup sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();		
		sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		final SequentialGroup sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();		
		sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		
		final ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);

		final SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();	 
		sequentialGroupClienteV.addGroup(parallelGroupCliente2);
		parallelGroupClienteV.addGroup(sequentialGroupClienteV);
		
		layoutCliente.setVerticalGroup(parallelGroupClienteV);

		final JPanel jpPanelMontos = new JPanel();
		GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
		jpPanelMontos.setLayout(layoutMontos);
		layoutMontos.setAutoCreateGaps(true); // Permite gaps automáticos entre componentes por defecto.
		// Heights are linked only for transOrigen 1721, one of the codes for which both amount
		// labels exist.
		if(this.transOrigen == 1721) {
			layoutMontos.linkSize(SwingConstants.VERTICAL, new Component[] {eMontoCompra, eMontoServicios});
		}

		final ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		final SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		if (this.transOrigen != 1722) {
			sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila1.addGap(8); // Espacio entre etiqueta y monto.
			// When montoCompra is null, montoCompraT takes its place in the row.
			if(montoCompra != null) {
				sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);	
			}
		}
		final SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
		if (this.transOrigen != 143) {
			sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2.addGap(8); // Espacio entre etiqueta y monto.
			sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		final ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);
		final SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
		sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		// The 30-pixel gap leaves space to the right of the amount fields.
		sequentialGroupMontosHorizontal.addGap(30); // Espacio a la derecha del Monto.
		parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
		
		layoutMontos.setHorizontalGroup(parallelGroupMontosH); 

		// Alineacion Vertical
		final ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);	       
		
		// Each vertical add repeats the condition used horizontally. GroupLayout throws at layout
		// time if a component is attached to only one axis.
		final SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
		if (this.transOrigen != 1722) {		
			sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if (this.transOrigen != 143) {	
			sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		final SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
		if (this.transOrigen != 1722) {		
			if(montoCompra != null) {
				sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			} else {
				sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);	
			}
		}
		if (this.transOrigen != 143) {	
			sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		final ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);

		final SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();	
		// The 5-pixel gaps pad the amount block above and below.
		sequentialGroupMontosV.addGap(5);
		sequentialGroupMontosV.addGroup(parallelGroupMontos2);
		sequentialGroupMontosV.addGap(5);
		parallelGroupMontosV.addGroup(sequentialGroupMontosV);
		
		layoutMontos.setVerticalGroup(parallelGroupMontosV);
		
		
		int xI=0;
		int xF=15;
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));
		// The client panel goes in row 0, amounts in row 1 and the terminal in row 4.
		// GridBagLayout gives empty rows no height, so row 4 sits directly under the amounts.
		camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(10, xI, 0, xF)));
		camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
		try {
			// The activation flag is queried again. If that query fails, the panel is left without
			// a terminal row.
			if (ConfiguracionVP.getInstance().isActivada()) {
				camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0, 2, 10, 0)));
			}
		} catch (Exception x) {
			// sin terminal virtual
		}

	}

	/**
	 * Checks a formatted text field in three steps: the formatter must parse the text, the text
	 * must not be blank, and it must be at least the minimum length. The minimum comes from
	 * parmValidacion under the field's name as a "min,max" string. For example, with "3,10", the
	 * text "12" fails because 2 < 3.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			text = text.trim();
			// The entry is split before the formatter check, so a field whose name has no
			// parmValidacion entry fails here even when its text is well formed.
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();

			if (formatter != null) {
				try {
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					// A parse failure posts its message directly and returns without reaching the
					// length checks.
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					return false;
				}
			}
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);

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
			// The background is reset to white whether the check passes or fails, which clears the
			// cyan set by actionOK.
			ftf.setBackground(Color.WHITE);
			return retorno;
		}
		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}

	/**
	 * Checks a combo box. The selection may be a plain String or an InfoCombo whose getValor is
	 * tested, and a blank value fails.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {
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
			// Extra checks depend on the component name. For "bancoCliente", any value containing
			// the substring "0000" fails; for example, "01000012" fails.
			switch (ftf.getName()) {
			case "areaTelf": {
				if (valor.trim().length() == -1) {
					mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
					retorno = false;
				}
				break;
			}
			case "bancoCliente": {
				if (valor.trim().indexOf("0000") > -1) {
					mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
					retorno = false;
				}
				break;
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

	/**
	 * Checks a money field only by asking its formatter to parse the trimmed text. If there is no
	 * formatter, the field always passes, and no length or emptiness check is made.
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			text = text.trim();
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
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
		/**
		 * As in the other verifiers, focus may leave the field only once verify succeeds.
		 */
		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}

}
