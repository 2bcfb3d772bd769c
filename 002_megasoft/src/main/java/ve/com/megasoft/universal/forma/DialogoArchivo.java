/*
 * Shows a text in a read-only scrolling area with an optional Print button and a Cancel/Exit
 * button, all placed at fixed coordinates. The constructor builds and shows the dialog. The button
 * handlers set flagRetorno and captionBoton, and windowAction copies the result into buttonFlag
 * before disposing. Callers read buttonFlag and getCaptionBoton after the dialog closes.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.FocusHack;

/**
 * Formulario que contiene el archivo de salida con el resultado de la
 * transacción.
 */
public class DialogoArchivo extends AbstractDialogoBase {

	private static final long serialVersionUID = -4288616118271114263L;

	private static final Logger log = LogManager.getLogger(DialogoArchivo.class);

	private JTextArea jTextArea1 = new JTextArea();

	private AppJButton printButton = new AppJButton();

	private String texto;

	/**
	 * Copied into buttonFlag for "cmd.ok" and "cmd.otro"; true after Print, or when the second
	 * button reads "Salir".
	 */
	private boolean flagRetorno = false;

	/**
	 * "Imprimir" after Print; otherwise the caption of the second button.
	 */
	private String captionBoton = "";

	private boolean mostrarBotonImprimirPreCierre = true;

	public DialogoArchivo(JFrame parent, boolean modal, String nombreArchivo,
			String titulo, ConfiguracionVU config,
			boolean mostrarBotonImprimirPreCierre) {
		super(parent, modal, config);
		log.info("constructor");
		setTitle(titulo);
		initComponentes(nombreArchivo, mostrarBotonImprimirPreCierre);
		FocusHack fh = new FocusHack(this);
		fh.start();
		setVisible(true);
	}

	/**
	 * Always false; windowAction here does not call it.
	 */
	protected boolean actionOK() {
		return false;
	}

	/**
	 * Se ejecuta cuando se presiona uno de los botones.
	 * 
	 */
	public void windowAction(Object actionCommand) {
		TimerInactividadUniversal.cancel();
		boolean closeWindow = false;

		try {
			String cmd = null;

			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent)
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				else
					cmd = actionCommand.toString();
			}

			// "cmd.cancel" gives false; "cmd.ok" and "cmd.otro" give flagRetorno; any other
			// command leaves the window open.
			if (cmd.equals("cmd.cancel")) {
				closeWindow = true;
				buttonFlag = false;
			}
			if (cmd.equals("cmd.ok")) {
				closeWindow = true;
				buttonFlag = flagRetorno;
			}
			if (cmd.equals("cmd.otro")) {
				closeWindow = true;
				buttonFlag = flagRetorno;
			}
		} finally {
			// Components are removed and the dialog disposed only when a known command matched.
			if (closeWindow) {
				removeAll();
				dispose();
			}
		}
	}

	/**
	 * Inicializa los componentes de la pantalla.
	 * 
	 * @param nombreArchivo
	 *            Es el texto a mostrar en la pantalla.
	 */
	protected void initComponentes(String nombreArchivo,
			boolean mostrarBotonImprimirPreCierre) {
		texto = nombreArchivo;
		// Text containing "VPOS_ERROR_AD" returns before any layout, so the constructor shows an
		// empty dialog.
		if (texto.indexOf("VPOS_ERROR_AD") > -1)
			return;

		this.mostrarBotonImprimirPreCierre = mostrarBotonImprimirPreCierre;
		Dimension d = new Dimension(328, 510);

		// In ampliado mode the height grows by the button height minus 10, e.g. a 40-pixel button
		// gives 540.
		if (ConfiguracionVU.isModoAmpliado())
			d = new Dimension(328, 510 + ThemeMetal.jBottonHeight - 10);

		// Null layout: each component is placed by its setBounds.
		getContentPane().setLayout(null);
		setSize(d);

		jTextArea1.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 13));
		jTextArea1.setEditable(false);
		jTextArea1.setBorder(BorderFactory.createTitledBorder(""));
		jTextArea1.setFocusable(false);
		jTextArea1.setText(texto);
		// Caret at 0 keeps the view at the start of the text.
		jTextArea1.setCaretPosition(0);

		JScrollPane scrollPane1 = new JScrollPane(jTextArea1);
		scrollPane1.setBounds(new java.awt.Rectangle(5, 5, 312, 415));

		printButton.setText("Imprimir");
		if (ConfiguracionVU.isModoAmpliado())
			printButton.setBounds(new Rectangle(15, 437,
					ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
		else
			printButton.setBounds(new Rectangle(65, 437, 85, 25));
		printButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				flagRetorno = true;
				captionBoton = "Imprimir";
				windowAction("cmd.ok");
			}
		});

		cancelButton = new AppJButton();
		if (ConfiguracionVU.isModoAmpliado())
			cancelButton.setBounds(new Rectangle(25 + ThemeMetal.jBottonWidth,
					437, ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
		else
			cancelButton.setBounds(new Rectangle(180, 437, 85, 25));
		// With Print shown, the second button is "Cancelar" and returns false; otherwise it is
		// "Salir" and returns true.
		if (mostrarBotonImprimirPreCierre) {
			captionBoton = "Cancelar";
			flagRetorno = false;
		} else {
			captionBoton = "Salir";
			flagRetorno = true;
		}

		cancelButton.setText(captionBoton);
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (flagRetorno) {
					windowAction("cmd.otro");
				} else {
					windowAction("cmd.cancel");
				}
			}
		});

		if (mostrarBotonImprimirPreCierre)
			getContentPane().add(printButton, null);
		getContentPane().add(scrollPane1, null);
		getContentPane().add(cancelButton, null);
	}

	/**
	 * @param texto
	 *            the texto to set
	 */
	public void setTexto(String texto) {
		// Replaces only the area's text; the texto field and the caret position are left as they
		// were.
		jTextArea1.setText(texto);
	}

	/**
	 * @return the captionBoton
	 */
	public String getCaptionBoton() {
		return captionBoton;
	}
}
