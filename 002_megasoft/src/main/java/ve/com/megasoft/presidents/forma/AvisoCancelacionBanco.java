/*
 * A dialog that shows the configured inactivity template text with two buttons, then reports
 * whether the user chose to continue. The constructor builds the text panel and the buttons, packs
 * and places the window, and starts a java.util.Timer. It then calls setVisible(true), which
 * blocks on this modal dialog until it is disposed. Each way out goes through windowAction: either
 * button, the window's close control, and RemindTask when the timer fires. windowAction stops the
 * timer, stores the outcome in the static buttonFlag, and disposes the dialog, so callers read
 * isButtonFlag after the constructor returns.
 */
package ve.com.megasoft.presidents.forma;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.Util;

public class AvisoCancelacionBanco extends JDialog {

	private static final long serialVersionUID = -2003859637733157477L;

	private static final Logger log = LogManager.getLogger(AvisoCancelacionBanco.class);

	private JPanel jContentPane = new JPanel(new GridBagLayout());

	// Paneles
	private JPanel camposPanel = new JPanel();

	private JPanel botonesPanel = new JPanel();

	// Botones
	private AppJButton okButton = new AppJButton();

	private AppJButton cancelButton = new AppJButton();

	/**
	 * Static, so all instances share it; it holds the outcome of the most recent windowAction
	 * call: false for "cmd.cancel", true for any other command.
	 */
	private static boolean buttonFlag;

	private JTextArea eQRWallet = new JTextArea();

	private Font eQRWalletFont = null;

	private Timer timer;

	/**
	 * Countdown in milliseconds: with no click, the dialog closes itself as "cmd.cancel" after
	 * 20000 ms, that is 20 seconds.
	 */
	private int valInicialTimer = 20000;

	public AvisoCancelacionBanco(JFrame parent) {
		// Modal to the parent, so the setVisible(true) at the end of the constructor does not
		// return until windowAction disposes the dialog.
		super(parent, true);

		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEmptyBorder());

		construirPanelCampos();
		construirPanelBotones("Continuar", "Terminar");

		String title = "";

		try {
			title = "BancoDemo- Presidents Confirmación de Pago";
		} catch (Exception e) {
		}

		jContentPane.setLayout(new GridBagLayout());
		int pos = 0;

		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.CENTER,
				new Insets(0, 20, 0, 0)));
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		pack();
		FocusHack fh = new FocusHack(this);
		fh.start();

		// Placed at the parent's x and 100 pixels below the parent's top edge.
		setLocation(parent.getLocation().x, (parent.getLocation().y + 100));
		this.setAlwaysOnTop(true);
		// Closing with the window control counts as "Terminar" and stops the timer.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evento) {
				windowAction("cmd.cancel");
			}
		});
		// The timer is scheduled before setVisible because that call blocks; scheduled after it,
		// the countdown would only begin once the dialog had already closed.
		timer = new Timer();
		timer.schedule(new AvisoCancelacionBanco.RemindTask(), valInicialTimer);
		setVisible(true);

	}

	/**
	 * Cancels and clears the timer before anything else, so a click cannot be followed by the
	 * timeout task. The argument is either an ActionEvent, whose action command is used, or any
	 * other object, whose toString is taken as the command. The finally block removes the
	 * components and disposes the dialog, whichever branch runs.
	 */
	public void windowAction(Object actionCommand) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		String cmd = null;
		try {
			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent) {
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				} else {
					cmd = actionCommand.toString();
				}
			}

			// Only the exact string "cmd.cancel" clears the flag; "cmd.ok" and "cmd.process" both
			// set it to true.
			if (cmd.equals("cmd.cancel")) {
				buttonFlag = false;
			} else {
				buttonFlag = true;
			}

		} finally {
			removeAll();
			dispose();
		}

	}

	/**
	 * Metodo que sirve para construir los paneles donde se deben agregar los
	 * campos.
	 */
	private void construirPanelCampos() {

		// Lines in the template are separated by the <LF> marker. The count is taken before the
		// replacements and sets the text area's rows; for example, "A<LF>B<LF>C" gives 3 rows.
		String template = ConfiguracionPresidents.templateTimerInactividad;

		int cantLineas = template.split("<LF>").length;

		template = Util.replace(template, "|", " ");
		template = Util.replace(template, "<LF>", Util.NEWLINE);

		// A bold copy of the text area's default font, with the same name and size.
		eQRWalletFont = new Font(eQRWallet.getFont().getFontName(), Font.BOLD, eQRWallet.getFont().getSize());
		eQRWallet.setRows(cantLineas);
		eQRWallet.setColumns(1);
		eQRWallet.setEditable(false);
		// A null background makes the area take its background from its parent, so it reads as a
		// label.
		eQRWallet.setBackground(null);
		eQRWallet.setFont(eQRWalletFont);

		eQRWallet.append(template);

		camposPanel.setSize(new Dimension(270, 200));

		camposPanel.add(eQRWallet, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.CENTER, new Insets(0, 0, 10, 5)));

	}

	/**
	 * Metodo que sirve para construir los paneles donde se deben agregar los
	 * botones.
	 */
	protected void construirPanelBotones(String textoPrimerBoton, String textoSegundoBoton) {

		// Boton uno
		okButton = new AppJButton();
		// The first button's command depends on its label: "Pago Realizado" gives "cmd.process"
		// and any other label gives "cmd.ok". The constructor passes "Continuar", so the command
		// here is "cmd.ok", and windowAction treats both as continuing.
		okButton.setText(textoPrimerBoton);
		if (textoPrimerBoton.equals("Pago Realizado")) {
			okButton.setActionCommand("cmd.process");
		} else {
			okButton.setActionCommand("cmd.ok");
		}

		if (ConfiguracionVU.isModoAmpliado()) {
			okButton.setPreferredSize(new Dimension(80, 40));
			okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth - 5, ThemeMetal.jBottonHeight));
		}

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evento) {
				windowAction(evento);
			}
		});

		okButton.setVerifyInputWhenFocusTarget(true);

		// Boton dos
		cancelButton.setText(textoSegundoBoton);
		// When focus moves to this button, the focused component's InputVerifier is not run, so
		// "Terminar" still works while a field is rejected.
		cancelButton.setVerifyInputWhenFocusTarget(false);
		cancelButton.setActionCommand("cmd.cancel");
		if (ConfiguracionVU.isModoAmpliado()) {
			cancelButton.setPreferredSize(new Dimension(80, 40));
			cancelButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth - 5, ThemeMetal.jBottonHeight));
		}

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evento) {
				windowAction(evento);
			}
		});

		botonesPanel.setLayout(new GridBagLayout());
		botonesPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=0,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				new Insets(10, 0, 20, 20)));
		botonesPanel.add(cancelButton,
				UtilFormas.setGridContraints("gridx=1,gridy=0,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(10, 0, 20, 0)));
	}

	/**
	 * Runs on the Timer's own thread once valInicialTimer has elapsed, and treats the timeout as
	 * the "Terminar" button.
	 */
	class RemindTask extends TimerTask {
		@Override
		public void run() {
			windowAction("cmd.cancel");
			// windowAction ya cancela y anula el timer
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/**
	 * Meaningful only after the constructor has returned; true means any button other than
	 * "Terminar" was pressed.
	 */
	public boolean isButtonFlag() {
		return buttonFlag;
	}

}
