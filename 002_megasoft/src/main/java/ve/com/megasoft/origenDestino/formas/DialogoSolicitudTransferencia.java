/*
 * Collects the customer data for a purchase by transfer request: ID type and number, purchase and
 * service amounts, origin bank and account, an optional operation code and the destination
 * account. Validated values are then copied into the shared DatosOrigenDestino. The constructor
 * loads the O2D configuration and the resource bundle, fills the bank and destination-account
 * models, and builds the field panels from numbered resource keys. It then stacks messages, fields
 * and buttons and shows the dialog. actionOK, the continue action, checks the fields in order and
 * stops at the first one that fails. An optional Reminder sends the cancel command after the
 * configured data timeout, and the bank combo's listeners refresh the help image and call the
 * inactivity timer's init on each interaction.
 */
package ve.com.megasoft.origenDestino.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
import javax.swing.SwingUtilities;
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
 * Dialogo para solicitar los datos para la compra usando la OperacionesO2D ORIGEN-DESTINO
 */
public class DialogoSolicitudTransferencia extends AbstractDialogoBase {
	private static final long serialVersionUID = -4310676302455897355L;
	private final static Logger log = LogManager.getLogger(DialogoSolicitudTransferencia.class);

	/**
	 * Both configuration loads store their exception in excDialogo instead of throwing, so the
	 * dialog is still built and shown. transOrigen decides which amount rows exist: 1722 drops the
	 * purchase amount, 141 drops the services amount, and any other value keeps both.
	 */
	public DialogoSolicitudTransferencia(JFrame parent,
			ConfiguracionVU configuracion, String resourceFile,
			DatosOrigenDestino datosOrigenDestino, int transOrigen) {
		super(parent, configuracion, datosOrigenDestino);
		log.info("constructor");

		// cierra el dialogo al vencer el tiempo de espera de datos
		if (configuracion.getTimeoutDatos() > 0)
		{
			// Armed before any component is built, so the timeout counts from construction rather
			// than from when the dialog becomes visible.
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}
		try {
			configuracionO2D = ConfiguracionO2D.getInstance();
			resources = IntelligentResourceBundle.getIntelligentBundle(
					resourceFile, locale);
			// Set only when both calls above succeed, because it sits inside the same try.
			this.transOrigen = transOrigen;

		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		try {
			bancoO2DModel = configuracionO2D.getBancoAcqcodep2c();

			String key = "";
			// Each destination description is added with a leading space. actionOK trims the
			// selected text before looking up its code, so the space never reaches
			// getCodigoCtaTrans.
			for (Iterator<String> it = configuracionO2D.getListaCtaTrans()
					.keySet().iterator(); it.hasNext();) {
				key = it.next();
				ctaTransModel.addElement(" "
						+ configuracionO2D.getListaCtaTrans().get(key));
			}
			lenJLabel = lenEtiqBancoTlf;

		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		// The layout must be in place before construirPanelCampos, which adds its sub-panels to
		// camposPanel with GridBag constraints.
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		construirPanelCampos();

		construirPanelBotones("Continuar", "Cancelar");

		// Stays empty when the bundle is missing or lacks window.title, since that exception is
		// swallowed.
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {
			// nothing to do
		}

		jContentPane.setLayout(new GridBagLayout());

		int pos = 0;
		// Messages go in row 0, fields in row 1 and buttons in row 2. The buttons' gridy is
		// written as 2 rather than pos, which holds 2 at that point anyway.
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		setResizable(false);
		// pack sizes the dialog from the preferred sizes of everything added above, so it must
		// come after the last add.
		pack();

		FocusHack fh = new FocusHack(this);
		fh.start();
		// Aligns the dialog's top-left corner with the parent's instead of centering it.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);
		// Inactivity tracking is started just before showing. actionOK cancels it, and the bank
		// combo listeners call init again on each interaction.
		TimerInactividadOrigenDestino.start(this);
		TimerInactividadOrigenDestino.init();
		setVisible(true);
	}

	/**
	 * Stays null when the configured data timeout is zero or less, which is why dispose checks it.
	 */
	private transient Reminder reminder;

	@Override
	public void dispose() {
		// Cancelling first stops a pending timeout from calling windowAction after the dialog is
		// gone. It also ends the Timer's thread, which new Timer() creates as a non-daemon thread.
		if (reminder != null) {
			reminder.timer.cancel();
		}
		super.dispose();
	}

	/**
	 * One-shot timeout that sends "cmd.cancel" through windowAction after the given milliseconds.
	 * The Timer runs on its own thread and hands the cancel to the Swing event thread.
	 */
	public class Reminder {
		private final transient Timer timer;
		/**
		 * The delay is for a single run. Timer.schedule rejects a negative delay, and the
		 * constructor only creates a Reminder for a positive timeout.
		 */
		public Reminder(int miliseconds) {
			timer = new Timer();
			timer.schedule(new RemindTask(), miliseconds);
		}

		class RemindTask extends TimerTask {
			public void run() {
				// run executes on the Timer thread, so the Swing call is posted to the event
				// thread instead of being made here.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Skips the cancel when the dialog was already disposed, for example by a
						// normal close racing the timeout.
						if (DialogoSolicitudTransferencia.this.isDisplayable()) {
							windowAction("cmd.cancel");
						}
					}
				});
				// Runs right after posting, still on the Timer thread; the posted cancel action
				// runs later on the event thread.
				timer.cancel(); // Terminate the timer thread
			}
		}
	}

	/**
	 * Metodo para realizarla accion de continuar
	 */
	protected boolean actionOK(){
		// Cancelled on entry, so the inactivity timer no longer runs while the fields below are
		// checked.
		TimerInactividadOrigenDestino.cancel();

		datosOrigenDestino.setModo("2"); // 1: compra inmediata - 2: compra por solicitud de transferencia
		// The combo holds display text; getCodigoTipoIdentificacion maps it to the code stored in
		// the bean.
		String valor = (String)tipoIdentificacion.getSelectedItem();
		datosOrigenDestino.setTipoIdentificacion(configuracionO2D.getCodigoTipoIdentificacion(valor));
		// Every checked field follows this pattern. With a verifier, a failure paints the field
		// cyan, focuses it and returns false so the dialog stays open. With no verifier, the value
		// is not copied at all.
		if (cedulaIdentidad.getInputVerifier() != null) {
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			else datosOrigenDestino.setCedulaIdentidad(cedulaIdentidad.getText().trim());
		}

		// The typed amount is read only when transOrigen is not 1722 and no amount was preset, so
		// the field was built. A positive preset amount is kept, matching the read-only field.
		if ((transOrigen != 1722)&&(montoCompra != null))
		{
			if (montoCompra.getInputVerifier() != null) {
				if (!montoCompra.getInputVerifier().verify(montoCompra)) {
					montoCompra.setBackground(Color.CYAN);
					montoCompra.requestFocusInWindow();
					return false;
				}
				else datosOrigenDestino.setMontoTransaccion(Conversion.formatMontoDouble(montoCompra.getText().trim()));
			}
		}
		if (cuentaOrigen.getInputVerifier() != null) {
			if (!cuentaOrigen.getInputVerifier().verify(cuentaOrigen)) {
				cuentaOrigen.setBackground(Color.CYAN);
				cuentaOrigen.requestFocusInWindow();
				return false;
			}
			else datosOrigenDestino.setCuentaOrigen(cuentaOrigen.getText());
		}

		// When the code is required, it is verified like the other fields. When it is only shown,
		// its text is stored as typed, even if empty. When it is neither, the criptograma is left
		// untouched.
		if(configuracionO2D.getRequiredOTPCInmediato())
		{
			if (codigoOperacion.getInputVerifier() != null) {
				if (!codigoOperacion.getInputVerifier().verify(codigoOperacion)) {
					codigoOperacion.setBackground(Color.CYAN);
					codigoOperacion.requestFocusInWindow();
					return false;
				}
				else datosOrigenDestino.setCriptograma(codigoOperacion.getText());
			}

		}
		else
		{
			if(configuracionO2D.getCampoOTPCInmediato()){
				datosOrigenDestino.setCriptograma(codigoOperacion.getText());
			}
		}


		// Trimmed to undo the leading space added when the destination list model was filled.
		valor = (String)ctaTrans.getSelectedValue();
		String datos = configuracionO2D.getCodigoCtaTrans(valor.trim());
		datosOrigenDestino.setCuentaDestino(datos);

		// An empty bank choice takes the acquirer code from the first four characters of the typed
		// origin account, so an account starting 0102 yields 0102. An account shorter than four
		// characters makes substring throw.
		if (bancoO2D.getSelectedItem().equals(""))
		{
			valor = cuentaOrigen.getText().trim().substring(0,4); //en caso de tener la cuenta origen
			datosOrigenDestino.setAcqCode(valor);
		}else
		{
			// Otherwise the bank name is mapped through the same getCodigoAcqcodep2c table that
			// the item listener uses to prefill the account.
			valor = (String)bancoO2D.getSelectedItem();
			datosOrigenDestino.setAcqCode(configuracionO2D.getCodigoAcqcodep2c(valor));
		}

		// A terminal id already in the bean is kept. Only an empty one is replaced by the value of
		// the InfoCombo selected in vtIdASeleccionar.
		if (sistConfiguracion.isActivada())
		{
			if(datosOrigenDestino.getVtId().length() ==0)
			{
				InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
				datosOrigenDestino.setVtId(infoVTId.getValor());
			}
		}
		return true;
	}

	/**
	 * Paneles para incorporar los campos de entrada dentro de camposPanel con los nombres "jpPanelCliente", "jpPanelMontos" y "jpPanelFijos"
	 */
	private void construirPanelCampos() {

		// pos walks the numbered resource keys n.campo and n.label, and because the amount rows
		// are optional the later numbers shift. For transOrigen 141 the keys are 1 ID type, 2 ID
		// number, 3 purchase, 4 bank, 5 origin account, 6 operation code and 7 destination. When
		// both amounts are built, they take 3 and 4 and the destination lands on 8.
		int pos = 1;

		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		eTipoIdentificacion.setText(resources.getString(pos + ".label"));
		armarCampos(campo, pos);
		armarAcciones(campo);
		pos++;
		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		eCedulaIdentidad.setText(resources.getString(pos + ".label"));
		armarCampos(campo, pos);
		armarAcciones(campo);
		pos++;
		if (transOrigen != 1722)
		{
			campo = resources.getString(pos + ".campo");
			armarEtiquetas(campo);
			eMontoCompra.setText(resources.getString(pos + ".label"));
			// A zero preset builds the editable field with its actions. A positive preset builds
			// the campo+"T" variant without keypad and without actions. A negative amount builds
			// neither, yet still consumes its key number.
			if(datosOrigenDestino.getMontoTransaccion() == 0)
			{
				armarCampos(campo, pos);
				armarAcciones(campo);
			}
			else if(datosOrigenDestino.getMontoTransaccion() > 0)
				armarCampos(campo + "T", pos);  //sin teclado
			pos++;


		}
		if (transOrigen != 141)
		{
			campo = resources.getString(pos + ".campo");
			armarEtiquetas(campo);
			eMontoServicios.setText(resources.getString(pos + ".label"));
			armarCampos(campo, pos);
			pos++;

		}
		// The bank combo has no label of its own; it shares the origin-account row, placed left of
		// the account field inside jpCtaOrigen.
		campo = resources.getString(pos + ".campo");
		armarCampos(campo, pos);
		armarAccionesBanco();
		pos++;
		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		eCuentaOrigen.setText(resources.getString(pos + ".label"));
		armarCampos(campo, pos);
		armarAcciones(campo);

		jpCtaOrigen.setLayout(new GridBagLayout());
		jpCtaOrigen.add(bancoO2D, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 6)));
		jpCtaOrigen.add(cuentaOrigen, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0 , 0, 0)));
		// The operation-code slot is always counted: when the field is hidden its number is
		// skipped, so the destination key sits at the same number either way.
		pos++;
		// The condition reduces to "neither required nor enabled". The same test, and its negation
		// "required or enabled", decide the label linking and the rows of the fixed panel below.
		if (!configuracionO2D.getRequiredOTPCInmediato() && (configuracionO2D.getRequiredOTPCInmediato() || !configuracionO2D.getCampoOTPCInmediato())) {
			pos++;
		} else {
			campo = resources.getString(pos + ".campo");
			armarEtiquetas(campo);
			eCodigoOperacion.setText(resources.getString(pos + ".label"));
			armarCampos(campo, pos);
			armarAcciones(campo);
			if(configuracionO2D.getRequiredOTPCInmediato())
			{
				// Only the required case gets a verifier, and having one is what makes actionOK
				// check the code.
				codigoOperacion.setInputVerifier(new FormattedTextFieldVerifier());
			}
			pos++;
		}
		campo = resources.getString(pos + ".campo");
		armarEtiquetas(campo);
		eCtaTrans.setText(resources.getString(pos + ".label"));
		armarCampos(campo, pos);
		armarAcciones(campo);
		jpCtaTrans.setLayout(new GridBagLayout());
		jpCtaTrans.add(eCtaTrans, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		jpCtaTrans.add(ctaTrans, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 8, 0, 0)));
		
		// Armado del campo de Terminal Virtual
		try {
			if (ConfiguracionVP.getInstance().isActivada()) 
			{
				lenEtiqVTId = lenEtiqBancoTlf - 1;
				// A preset terminal id goes through armarTVerminal and is shown in
				// vtIdSeleccionado. Otherwise armarTVerminalASeleccionar supplies the
				// vtIdASeleccionar combo that actionOK reads.
				if (datosOrigenDestino.getVtId().length() > 0)
				{
					super.armarTVerminal();
				} else {
					super.armarTVerminalASeleccionar();
				}
				
				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 10, 8)));
				if (datosOrigenDestino.getVtId().length() > 0)
					jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
				else
					jpVTerminal.add(vtIdASeleccionar, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));
			}
		} catch (Exception e) {
			// Returning here skips all the panel building below, so camposPanel receives none of
			// the field panels.
			this.excDialogo = new VPosException(e.getMessage());
			return;
		}
//Construccion de la forma por parte


		JPanel jpPanelCliente = new JPanel();
		// All three sub-panels use the same GroupLayout pattern. Horizontally, the rows of label,
		// 7-pixel gap and field are stacked in a parallel group. Vertically, a column of labels
		// sits beside a column of fields. The rows line up because both columns add components in
		// the same order and linkSize evens out the label heights.
		GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
		jpPanelCliente.setLayout(layoutCliente);
		layoutCliente.setAutoCreateGaps(true);

		layoutCliente.linkSize(SwingConstants.VERTICAL, new Component[] { eTipoIdentificacion, eCedulaIdentidad });

		ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila1.addGap(7);
		sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteFila2.addGap(7);
		sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
		parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);

		SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
		sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
		parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);

		layoutCliente.setHorizontalGroup(parallelGroupClienteH);

		// Creacion del Grupo Vertical
		ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);

		SequentialGroup sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		SequentialGroup sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();
		sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
		parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);

		SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();
		sequentialGroupClienteV.addGroup(parallelGroupCliente2);
		parallelGroupClienteV.addGroup(sequentialGroupClienteV);

		layoutCliente.setVerticalGroup(parallelGroupClienteV);
//Fin del panel de identificacion del Cliente

//Panel de Montos
		JPanel jpPanelMontos = new JPanel();
		GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
		jpPanelMontos.setLayout(layoutMontos);
		layoutMontos.setAutoCreateGaps(true);

		// The labels are linked only for 1721, one of the codes for which both amount rows are
		// built.
		if(transOrigen == 1721)
			layoutMontos.linkSize(SwingConstants.VERTICAL, new Component[] {eMontoCompra, eMontoServicios });

		ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		if (transOrigen != 1722)
		{
			sequentialGroupMontosFila1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila1.addGap(7);
			// Uses the editable field when it was built, otherwise the campo+"T" field from the
			// positive-preset case.
			if (montoCompra != null) sequentialGroupMontosFila1.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			else sequentialGroupMontosFila1.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		SequentialGroup sequentialGroupMontosFila2 =  layoutMontos.createSequentialGroup();
		if (transOrigen != 141)
		{
			sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupMontosFila2.addGap(7);
			sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);

		SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
		sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);

		layoutMontos.setHorizontalGroup(parallelGroupMontosH);

		// Creacion del Grupo Vertical
		ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);

		SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
		if (transOrigen != 1722)
			sequentialGroupMontosColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (transOrigen != 141)
			sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
		// Makes the same choice as the horizontal group, so the field column matches the label
		// column row for row.
		if (transOrigen != 1722)
				if (montoCompra != null) sequentialGroupMontosColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
				else sequentialGroupMontosColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (transOrigen != 141)
			sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);

		SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();
		sequentialGroupMontosV.addGap(5);
		sequentialGroupMontosV.addGroup(parallelGroupMontos2);
		parallelGroupMontosV.addGroup(sequentialGroupMontosV);

		layoutMontos.setVerticalGroup(parallelGroupMontosV);


//Fin del panel de introduccion de los montos

		//Panel con los datos Origen y Destino Fijos
		JPanel jpPanelFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
		jpPanelFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true);

		if (!configuracionO2D.getRequiredOTPCInmediato() && (configuracionO2D.getRequiredOTPCInmediato() || !configuracionO2D.getCampoOTPCInmediato())) {
			layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[] {eCuentaOrigen });
		}
		else
		{
			layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[] {eCuentaOrigen, eCodigoOperacion });
		}

		ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosFila1.addComponent(eCuentaOrigen, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFijosFila1.addGap(7);
		sequentialGroupFijosFila1.addComponent(jpCtaOrigen, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		SequentialGroup sequentialGroupFijosFila2 =  layoutFijos.createSequentialGroup();
		// The operation-code row appears whenever the code is required or enabled, matching
		// whether construirPanelCampos built that field.
		if (configuracionO2D.getRequiredOTPCInmediato() || (!configuracionO2D.getRequiredOTPCInmediato() && configuracionO2D.getCampoOTPCInmediato())) {
			sequentialGroupFijosFila2.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFijosFila2.addGap(7);
			sequentialGroupFijosFila2.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
		parallelGroupFijos1.addGroup(sequentialGroupFijosFila2);

		SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
		sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
		parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);

		layoutFijos.setHorizontalGroup(parallelGroupFijosH);

		// Creacion del Grupo Vertical
		ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);

		SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
		sequentialGroupFijosColumna1.addComponent(eCuentaOrigen, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (configuracionO2D.getRequiredOTPCInmediato() || (!configuracionO2D.getRequiredOTPCInmediato() && configuracionO2D.getCampoOTPCInmediato()))
			sequentialGroupFijosColumna1.addComponent(eCodigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
				sequentialGroupFijosColumna2.addComponent(jpCtaOrigen, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (configuracionO2D.getRequiredOTPCInmediato() || (!configuracionO2D.getRequiredOTPCInmediato() && configuracionO2D.getCampoOTPCInmediato()))
			sequentialGroupFijosColumna2.addComponent(codigoOperacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);

		SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
		sequentialGroupFijosV.addGap(5);
		sequentialGroupFijosV.addGroup(parallelGroupFijos2);
		sequentialGroupFijosV.addGap(5);
		parallelGroupFijosV.addGroup(sequentialGroupFijosV);

		layoutFijos.setVerticalGroup(parallelGroupFijosV);

		// xF gives every sub-panel a 30-pixel right margin; xI keeps the left edge flush.
		int xI = 0;
		int xF = 30;
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(550,250));
		// Rows 0 to 3 hold the client, amounts, fixed accounts and destination panels; only the
		// first gets top padding and only the last gets bottom padding.
		camposPanel.add(jpPanelCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(10, xI, 0, xF)));
		camposPanel.add(jpPanelMontos, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
		camposPanel.add(jpPanelFijos, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, xI, 0, xF)));
		camposPanel.add(jpCtaTrans, UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0, xI, 10, xF)));
		try {
			// The terminal panel goes in row 4 only while the virtual-terminal configuration is
			// active. A failure reading that configuration silently drops the row.
			if (ConfiguracionVP.getInstance().isActivada()) {
				camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0, 2, 10, 0)));
			}
		} catch (Exception e) {}
 }

	
	/**
	 * Metodo para asignar las acciones del combo de bancos
	 */
	protected void armarAccionesBanco() {
		// Fires both for the deselected item and for the newly selected one. Both runs read the
		// current selection, so the account ends up prefilled with the selected bank's code.
		bancoO2D.addItemListener(new ItemListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void itemStateChanged(ItemEvent e) {
				if (imagenes.size() > 0) {
					// The image is looked up by the combo's component name, not by the selected
					// bank, so every bank shows the same help image.
					ayudaPanel.setIcon(imagenes.get(bancoO2D.getName()));
				}
				TimerInactividadOrigenDestino.init();
				// Overwrites whatever was typed in the origin account with the code mapped from
				// the selected bank name.
				cuentaOrigen.setText(configuracionO2D.getCodigoAcqcodep2c((String)bancoO2D.getSelectedItem()));
				cuentaOrigen.requestFocusInWindow();
				//proximo a ejecutar
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						cuentaOrigen.setCaretPosition(cuentaOrigen.getText().trim().length());
					}
				});
			}
		});

		// Focus gains, key presses and actions on the combo each refresh the help image and call
		// the inactivity timer's init, just as a selection change does.
		bancoO2D.addFocusListener(new FocusListener(){
			  public void focusGained(FocusEvent e){
					if (imagenes.size() > 0) {
						ayudaPanel.setIcon(imagenes.get(bancoO2D.getName()));
					}
					TimerInactividadOrigenDestino.init();
			  }
			  public void focusLost(FocusEvent e){}
		});

		bancoO2D.addKeyListener(new KeyAdapter(){
		  public void keyPressed(KeyEvent e){
				if (imagenes.size() > 0) {
					ayudaPanel.setIcon(imagenes.get(bancoO2D.getName()));
				}
				TimerInactividadOrigenDestino.init();
		  }
		});

		bancoO2D.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (imagenes.size() > 0) {
					ayudaPanel.setIcon(imagenes.get(bancoO2D.getName()));
				}
				TimerInactividadOrigenDestino.init();
			}
		});
	}
}
