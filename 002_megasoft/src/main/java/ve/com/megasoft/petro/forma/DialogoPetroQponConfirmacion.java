/*
 * Shows a Petro payment step that collects an operation code and offers a confirm button and a
 * cancel button, while a background java.util.Timer polls on a fixed delay. Each timer tick runs
 * RemindTask, which increments a counter and calls actionProcess until the configured repetition
 * limit is reached, then closes the dialog as cancelled. actionProcess opens an
 * AvisoCancelacionPetro prompt and either closes this dialog with buttonFlag false or schedules
 * the next tick. The timer field is shared between the Swing thread and the timer thread, so every
 * access is made under timerLock, and windowAction cancels it before anything else so no tick
 * fires after a close.
 */
package ve.com.megasoft.petro.forma;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

public class DialogoPetroQponConfirmacion extends AbstractDialogoBasePetro {
	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger log = LogManager.getLogger(DialogoPetroQponConfirmacion.class);

	private Timer timer;
	private final Object timerLock = new Object();
	/**
	 * Delay in milliseconds before each tick; 1000 is kept only when reading the configured value
	 * fails.
	 */
	private int valInicialTimer = 1000;

	private AvisoCancelacionPetro avisoCancelacionPetro = null;
	/**
	 * Counts ticks for the whole life of the dialog and is never reset, so the limit caps the
	 * total number of ticks.
	 */
	private int cantRepeticionEsperaBanco = 0;

	public DialogoPetroQponConfirmacion(final JFrame parent, final ConfiguracionVU configuracion,
			final String resourceFile, final DatosPetro datosPetro) {
		super(parent, configuracion, datosPetro);
		log.info("constructor");
		// A configuration or resource failure is stored in excDialogo instead of being thrown, so
		// the dialog is still built and shown.
		try {
			this.sistConfiguracion = ConfiguracionVP.getInstance();
			this.configuracionPetro = ConfiguracionPetro.getInstance();
			this.resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			this.valInicialTimer = ConfiguracionPetro.timerEsperaWallet;
		} catch (final Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}

		this.camposPanel.setSize(new Dimension(120, 100));
		this.camposPanel.setLayout(new GridBagLayout());
		this.camposPanel.setBackground(null);
		this.camposPanel.setBorder(BorderFactory.createEmptyBorder());

		this.construirPanelOTP();

		this.construirPanelBotones();

		this.camposPanel.setLayout(new GridBagLayout());
		this.camposPanel.add(this.jpCodigoOperacion, UtilFormas.setGridContraints("gridx=0,gridy=" + 1,
				GridBagConstraints.WEST, new Insets(0, 10, 0, 0)));

		// If "window.title" is missing from the resources, the title stays empty and " - Pago" is
		// not appended.
		String title = "";
		try {
			title = this.resources.getString("window.title") + " - Pago";
		} catch (final Exception e) {
		}

		this.jContentPane.setLayout(new GridBagLayout());
		this.jContentPane.setBackground(null);

		int pos = 0;
		this.jContentPane.add(this.mensajesPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
						GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		this.jContentPane.add(this.camposPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.CENTER, new Insets(0, 15, 5, 0)));
		pos++;
		this.jContentPane.add(this.botonesPanel,
				UtilFormas.setGridContraints("gridwidth=2,gridx=0,gridy=" + pos + ",fill="
						+ GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		setTitle(title);

		this.getContentPane().add(this.jContentPane, "Center");

		pack();

		final FocusHack fh = new FocusHack(this);
		fh.start();

		setLocation(parent.getLocation().x, parent.getLocation().y);

		// Se desea que la ventana sea desplegada siempre de encima
		this.setAlwaysOnTop(true);

		// The first tick is scheduled before setVisible, so the wait starts counting while the
		// window opens.
		this.timer = new Timer();
		this.timer.schedule(new RemindTask(), this.valInicialTimer);

		setVisible(true);
	}

	public void windowAction(Object actionCommand) {
		// Stopping the timer first keeps a pending tick from calling actionProcess on a dialog
		// that is closing.
		synchronized (this.timerLock) {
			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}
		}

		boolean closeWindow = false;

		try {
			String cmd = null;
			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent) {
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				} else {
					cmd = actionCommand.toString();
				}
			}

			// -- Window closing
			if (cmd.equals("cmd.cancel")) {
				// Cancel closes with buttonFlag false, while OK and process close with true; any
				// other command leaves the window open.
				closeWindow = true;
				this.buttonFlag = false;
			}
			// -- OK button
			else if (cmd.equals("cmd.ok")) {
				// actionOK copies the entered code into datosPetro before the window is disposed.
				this.actionOK();
				closeWindow = true;
				this.buttonFlag = closeWindow;
			}
			// -- Process button
			else if (cmd.equals("cmd.process")) {
				closeWindow = true;
				this.buttonFlag = closeWindow;
			}

			this.isVisibleTeclado = false;
		} finally {
			// The reference to the cancellation prompt is dropped on every path, whatever the
			// command.
			if (this.avisoCancelacionPetro != null) {
				this.avisoCancelacionPetro = null;
			}

			if (closeWindow) {
				this.removeAll();
				this.dispose();
			}
		}
	}

	protected boolean actionProcess() {
		// The prompt's button flag decides the outcome: false closes this dialog as cancelled,
		// true waits one more tick.
		this.avisoCancelacionPetro = new AvisoCancelacionPetro(this.parent);
		if (!this.avisoCancelacionPetro.isButtonFlag()) {
			this.avisoCancelacionPetro.removeAll();
			this.avisoCancelacionPetro.dispose();
			this.avisoCancelacionPetro = null;
			synchronized (this.timerLock) {
				if (this.timer != null) {
					this.timer.cancel();
				}
			}

			this.buttonFlag = false;
			this.removeAll();
			this.dispose();
		} else {
			// Rescheduling on the same Timer only happens if it has not been cleared by
			// windowAction or the cancel button.
			synchronized (this.timerLock) {
				if (this.timer != null) {
					this.timer.schedule(new RemindTask(), this.valInicialTimer);
				}
			}
		}
		return true;
	}

	protected boolean actionOK() {
		this.datosPetro.setCodigoOTP(codigoOperacion.getText().trim());
		// The currency code is fixed here and does not depend on any input in the dialog.
		this.datosPetro.setTipoMoneda("928");
		return true;
	}

	/**
	 * Builds the label and input field from the "6.campo" and "6.label" resource keys, with the
	 * label in column 0 and the field in column 2 of the panel.
	 */
	private void construirPanelOTP() {
		/** Panel con el campo para ingresar el codigo OTP **/
		campo = resources.getString("6.campo");
		armarEtiquetas(campo);
		eCodigoOperacion.setText(resources.getString("6.label"));
		armarCampos(campo, 6);
		armarAcciones(campo);

		this.jpCodigoOperacion.setLayout(new GridBagLayout());
		this.jpCodigoOperacion.add(this.eCodigoOperacion, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + 1 + ",ipadx=14,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
				new Insets(0, 0, 0, 5)));
		this.jpCodigoOperacion.add(this.codigoOperacion,
				UtilFormas.setGridContraints("gridx=2,gridy=" + 1 + ",ipadx=120", GridBagConstraints.WEST,
						new Insets(0, 0, 0, 0)));
	}

	protected void construirPanelBotones() {
		this.okButton = new AppJButton();
		this.okButton.setText("Confirmacion realizada");
		this.okButton.setActionCommand("cmd.ok");
		this.okButton.setPreferredSize(new Dimension(200, 40));

		this.okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				windowAction(e);
			}
		});
		// With true, the focused field's InputVerifier must accept its value before OK can take
		// the focus; cancel uses false so it works even with invalid input.
		this.okButton.setVerifyInputWhenFocusTarget(true);

		this.cancelButton.setText("Cancelar");
		this.cancelButton.setVerifyInputWhenFocusTarget(false);
		this.cancelButton.setActionCommand("cmd.cancel");
		this.cancelButton.setPreferredSize(new Dimension(100, 40));
		this.cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				// Clearing the timer under the lock, and not only cancelling it, also makes the
				// null check in actionProcess skip rescheduling if a tick is running at the same
				// moment.
				synchronized (timerLock) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
				windowAction(e);
			}
		});

		// Row 0 and row 2 hold spacers, row 1 holds OK in column 0 and Cancel in column 4, with an
		// 8-pixel gap in column 1.
		this.botonesPanel.setLayout(new GridBagLayout());
		this.botonesPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		this.botonesPanel.add(Box.createRigidArea(new Dimension(0, 18)),
				UtilFormas.setGridContraints("gridx=0,gridy=" + 0, GridBagConstraints.WEST, null));

		this.botonesPanel.add(this.okButton, UtilFormas.setGridContraints("gridx=0,gridy=" + 1,
				GridBagConstraints.WEST, null));

		this.botonesPanel.add(
				Box.createRigidArea(new Dimension(8, 0)),
				UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.CENTER, null));
		this.botonesPanel.add(this.cancelButton, UtilFormas.setGridContraints(
				"gridx=4,gridy=" + 1, GridBagConstraints.EAST,
				null));

		this.botonesPanel.add(
				Box.createRigidArea(new Dimension(0, 15)),
				UtilFormas.setGridContraints("gridx=5,gridy=2", GridBagConstraints.CENTER, null));

	}

	class RemindTask extends TimerTask {
		public void run() {
			cantRepeticionEsperaBanco++;
			// With repeticionEsperaWallet set to 3, ticks 1 to 3 call actionProcess and tick 4
			// closes the dialog as cancelled; a limit of 0 closes it on the first tick.
			if (cantRepeticionEsperaBanco <= ConfiguracionPetro.repeticionEsperaWallet) {
				actionProcess();
			} else {
				windowAction("cmd.cancel");
			}
		}
	}

}
