/*
 * Shows a dialog that asks for a numeric OTP code and, while it is open, keeps asking the user
 * whether to go on waiting for the bank. The constructor builds the OTP and button panels, lays
 * them out, starts a java.util.Timer and shows the window. Each RemindTask run either calls
 * actionProcess, which asks through an AvisoCancelacionBanco notice and schedules the next run,
 * or, once the configured repetition count is passed, cancels through windowAction. The timer
 * field is shared by the Swing event thread and the timer thread and is only touched under
 * timerLock; the outcome is left in buttonFlag and, on confirmation, the trimmed code in
 * datosPresidents.
 */
package ve.com.megasoft.presidents.forma;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

public class DialogoConfirmacion extends AbstractDialogoBase {

	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger log = LogManager.getLogger(DialogoConfirmacion.class);
	/**
	 * Wait timer created in the constructor; windowAction and the cancel button cancel it and set
	 * it to null, under timerLock, because RemindTask runs on the timer's own thread.
	 */
	private java.util.Timer timer;
	private final Object timerLock = new Object();
	/**
	 * Delay in milliseconds before each RemindTask run; it stays 1000 unless the constructor reads
	 * ConfiguracionPresidents.timerEsperaBanco.
	 */
	private int valInicialTimer = 1000;
	private AvisoCancelacionBanco avisoCancelacionBanco = null;
	/**
	 * Count of RemindTask runs so far; nothing resets it, so the repetition limit covers the
	 * dialog's whole life.
	 */
	private int cantRepeticionEsperaBanco = 0;
	
	/**
	 * Constructor de la clase DialogoConfirmacion
	 */
	public DialogoConfirmacion(JFrame parent, ConfiguracionVU configuracion,
					DatosPresidents datosPresidents) {

		super(parent, configuracion, datosPresidents);

		log.info("constructor");

		// A failure while loading the configuration or bundle is kept in excDialogo instead of
		// being thrown, so the dialog is still built.
		try {
			this.sistConfiguracion = ConfiguracionVP.getInstance();
			this.configuracionPresidents = ConfiguracionPresidents.getInstance();
			String resourceFile = "ve.com.megasoft.presidents.resources.bundles.CompraPresidents";
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			valInicialTimer = ConfiguracionPresidents.timerEsperaBanco;
			
		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}
		
		
		this.camposPanel.setSize(new Dimension(120, 100));
		this.camposPanel.setLayout(new GridBagLayout());
		this.camposPanel.setBackground(null);
		this.camposPanel.setBorder(BorderFactory.createEmptyBorder());
		
		// generamos el panel del codigo OTP
		this.construirPanelOTP();

		// Replaces okButton with a new instance and registers the button listeners.
		this.construirPanelBotones();
		
		// configuracion del layout de los contenedores principal y ventana
		int pos = 0;
		String title = "";
		try {
			// The title stays an empty string when the bundle has no window.title entry.
			title = resources.getString("window.title") + " - Pago";
		} catch (Exception e) {
			// Excepcion ignorada
		}

		this.camposPanel.setLayout(new GridBagLayout());
		this.camposPanel.add(jpCodigoOTP,
						UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
										new Insets(0, 10, 0, 0)));
		
		// Rows are stacked through pos: messages in row 0, fields in row 1 and buttons in row 2;
		// messages and buttons span two columns and stretch horizontally.
		this.jContentPane.setLayout(new java.awt.GridBagLayout());
		this.jContentPane.setBackground(null);

		// insercion del mensaje
		jContentPane.add(mensajesPanel,
						UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill="
										+ GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
										new Insets(0, 0, 0, 0)));
		pos += 1;

		// insercion del panel de campos
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy="
						+ pos, GridBagConstraints.CENTER, new Insets(0, 15, 5, 0)));
		pos += 1;

		// insercion del panel de botones
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridwidth=2,gridx=0,gridy="
						+ pos + ",fill=" + GridBagConstraints.HORIZONTAL,
						GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
		
		setTitle(title);
		getContentPane().add(this.jContentPane, java.awt.BorderLayout.CENTER);
		pack();
		FocusHack fh = new FocusHack(this);
		fh.start();
		// The dialog opens at the parent frame's top-left corner and stays above other windows.
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);
		// The first wait is scheduled before setVisible, so the countdown starts as the dialog
		// appears; later waits are scheduled by actionProcess.
		timer = new Timer();
        timer.schedule(new RemindTask(), valInicialTimer);
		setVisible(true);

	}

	/**
	 * Metodo para el manejo de acciones de la ventana
	 */
	@Override
	public void windowAction(Object actionCommand) {
		// The timer is stopped first, under the lock, so that no RemindTask runs while a command
		// is handled or after the window closes; it may already be null if the cancel button
		// stopped it.
		synchronized (timerLock) {
			if(timer!=null) {
				timer.cancel();
				timer = null;
			}
		}
		boolean closeWindow = false;
		try {

			String cmd = null;
			// Button clicks arrive as an ActionEvent carrying their action command, while
			// RemindTask passes the plain string cmd.cancel.
			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent) {
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				} else {
					cmd = actionCommand.toString();
				}
			}
			// cmd.cancel leaves buttonFlag false, cmd.ok stores the code and sets it true, and
			// cmd.process closes with it true; any other command closes nothing, although the
			// timer is already stopped.
			if (cmd.equals("cmd.cancel")) {
				closeWindow = true;
				this.buttonFlag = false;
			} else if (cmd.equals("cmd.ok")) {
				this.actionOK();
				closeWindow = true;
				this.buttonFlag = closeWindow;
			} else if (cmd.equals("cmd.process")) {
				closeWindow = true;
				this.buttonFlag = closeWindow;
			}
			isVisibleTeclado = false;

		} finally {
			// The reference to the bank notice is dropped whether or not the window closes.
			if(this.avisoCancelacionBanco!=null) {
				this.avisoCancelacionBanco = null;
			}
			if (closeWindow) {
				removeAll();
				dispose();
			}
		}

	}

	/**
	 * Metodo que muestra el aviso de espera del banco; si no se continua
	 * esperando cierra la ventana, si no reprograma el timer
	 */
	@Override
	protected boolean actionProcess() {
		// The notice's button flag is read as soon as the notice is built. False disposes the
		// notice and this dialog with buttonFlag false; true queues one more RemindTask on the
		// same timer after valInicialTimer milliseconds.
		avisoCancelacionBanco = new AvisoCancelacionBanco(parent);
		if (!this.avisoCancelacionBanco.isButtonFlag()) {
			this.avisoCancelacionBanco.removeAll();
			this.avisoCancelacionBanco.dispose();
			this.avisoCancelacionBanco = null;
			synchronized (timerLock) {
				if (timer != null) {
					timer.cancel();
				}
			}
			this.buttonFlag = false;
			this.removeAll();
			this.dispose();
			
		} else {
			synchronized (timerLock) {
				if (timer != null) {
					timer.schedule(new RemindTask(), valInicialTimer);
				}
			}
		}
		return true;
	}
	
	/**
	 * Metodo para manejar la logica del boton ok
	 */
	@Override
	protected boolean actionOK() {
		// Only the trimmed text is stored; for example, a field holding " 123456 " gives 123456.
		datosPresidents.setCodigoOTP(codigoOTP.getText().trim());
		return true;
	}

	/**
	 * Metodo para construir el panel de ingreso del codigo OTP
	 */
	private void construirPanelOTP() {

		//componente
		this.campo = this.resources.getString("6.campo");
		// Integer.parseInt throws NumberFormatException if the bundle's 6.size is not a whole
		// number, and nothing here catches it.
		this.sizeCampo = Integer.parseInt(this.resources.getString("6.size"));
		eCodigoOTP.setText(this.resources.getString("6.label"));

		// The validation entry is keyed by the field name and holds minsize,size; with 6.minsize 4
		// and 6.size 8 it is the string 4,8.
		this.parmValidacion.put(this.campo, this.resources.getString("6.minsize")
						+ ","+ this.resources.getString("6.size"));
		
		this.codigoOTP.setName(this.campo);
		this.codigoOTP.setHorizontalAlignment(SwingConstants.LEFT);
		this.mascaraCodigoOTP = this.armarMascaraEnteros(codigoOTP, this.sizeCampo);
		this.codigoOTP.setInputVerifier(new FormattedTextFieldVerifier());
			
		//etiqueta
		this.jpCodigoOTP.setLayout(new GridBagLayout());
		this.jpCodigoOTP.add(eCodigoOTP,
						UtilFormas.setGridContraints("gridx=0,gridy=1,ipadx=14,fill="
										+ GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
										new Insets(0, 0, 0, 5)));
		

		this.jpCodigoOTP.add(codigoOTP,
						UtilFormas.setGridContraints("gridx=2,gridy=1,ipadx=120", GridBagConstraints.WEST,
										new Insets(0, 0, 0, 0)));
		
	}
	
	protected void construirPanelBotones() {
		
		this.okButton = new AppJButton();
		this.okButton.setText("Confirmacion realizada");
		this.okButton.setActionCommand("cmd.ok");
		this.okButton.setPreferredSize(new Dimension(200, 40));
		this.okButton.addActionListener(
						new java.awt.event.ActionListener() {
							@SuppressWarnings("synthetic-access")
							public void actionPerformed(java.awt.event.ActionEvent evt) {
								windowAction(evt);
							}
						});
		// Only the OK button runs input verification when it takes focus, so the code's
		// FormattedTextFieldVerifier is checked before confirming; Cancel skips it so the user can
		// leave with an invalid code.
		this.okButton.setVerifyInputWhenFocusTarget(true);
		
		this.cancelButton.setText("Cancelar");
		this.cancelButton.setVerifyInputWhenFocusTarget(false);
		this.cancelButton.setActionCommand("cmd.cancel");
		this.cancelButton.setPreferredSize(new Dimension(100, 40));
		this.cancelButton.addActionListener(
						new java.awt.event.ActionListener() {
							@SuppressWarnings("synthetic-access")
							public void actionPerformed(java.awt.event.ActionEvent evt) {
								// The wait timer is stopped here before windowAction, whose null
								// check then finds nothing left to cancel.
								synchronized (timerLock) {
									if(timer!=null) {
										timer.cancel();
										timer = null;
									}
								}
								windowAction(evt);
							}
						});
		

		this.botonesPanel.setLayout(new GridBagLayout());
		this.botonesPanel.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.BevelBorder.LOWERED));
		// Rigid areas add 18 pixels above the buttons, an 8 pixel gap between them and 15 pixels
		// below.
		this.botonesPanel.add(Box.createRigidArea(new Dimension(0, 18)),
						UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, null));
		
		this.botonesPanel.add(okButton,
						UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, null));
		this.botonesPanel.add(Box.createRigidArea(new Dimension(8, 0)),
						UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.CENTER, null));
		this.botonesPanel.add(cancelButton,
						UtilFormas.setGridContraints("gridx=4,gridy=1", GridBagConstraints.EAST, null));
		
		this.botonesPanel.add(Box.createRigidArea(new Dimension(0, 15)),
						UtilFormas.setGridContraints("gridx=5,gridy=2", GridBagConstraints.CENTER, null));
		

	}	
	
	/**
	 * Runs on the java.util.Timer's background thread, not the Swing event thread. With
	 * repeticionEsperaBanco at 3, runs one to three call actionProcess and the fourth run cancels
	 * the dialog.
	 */
	class RemindTask extends TimerTask {

		@Override
		public void run() {
			cantRepeticionEsperaBanco ++;
			if(cantRepeticionEsperaBanco <= ConfiguracionPresidents.repeticionEsperaBanco ) {
				actionProcess();
			}else {
				windowAction("cmd.cancel");
			}
		}
	}
	
}
