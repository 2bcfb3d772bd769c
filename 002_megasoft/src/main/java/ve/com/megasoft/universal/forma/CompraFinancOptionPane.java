/*
 * Modal yes/no warning dialog that shows the message lines in a read-only text area beside a
 * warning icon, with Si and No buttons below. The constructor builds and shows it, and because it
 * is modal, control returns to the caller only after windowAction disposes it. The caller then
 * reads getOpcion: 0 for Si, 1 for No, -1 for any other command. The dialog size comes from the
 * line count and the longest line, and an inactivity timer is started on show and cancelled on any
 * choice.
 */
package ve.com.megasoft.universal.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.util.TimerInactividadFinanciamiento;

public class CompraFinancOptionPane extends JDialog {

	private static final long serialVersionUID = -2978003877553672031L;

	private static final Logger log = LogManager
			.getLogger(OwnOptionPane.class);

	private static final String CMD_OK = "cmd.ok";

	private static final String CMD_CANCEL = "cmd.cancel";
	
	private JFrame parent;
	
	private Color c = UIManager.getColor("OptionPaneUI.background");
	

	/**
	 * Choice code written by windowAction; as an int field it reads 0 until a command arrives.
	 */
	private int intValor;

	private String[] valores = null;

	/**
	 * CompraFinancOptionPane
	 * 
	 * @param parent
	 * @param message
	 * @param title
	 * @throws java.awt.HeadlessException
	 */
	public CompraFinancOptionPane(final JFrame parent,
			final Object[] message, final String title) throws HeadlessException {
		super(parent, true);
		this.parent = parent;
		setTitle(title);
		initFormularioMsg(message);
	}

	/**
	 * Every command, even an unknown or null one, cancels the inactivity timer and disposes the
	 * dialog; only the stored code differs.
	 */
	public void windowAction(final Object actionCommand) {
		TimerInactividadFinanciamiento.cancel();
		String cmd = null;
		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else {
				cmd = actionCommand.toString();
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("cmd:" + cmd);
		}
		// Calling equals on the constant means a null command does not throw; it falls through to
		// -1.
		if (CMD_OK.equals(cmd)) {
			intValor = 0;
		} else if (CMD_CANCEL.equals(cmd)) {
			intValor = 1;
		} else {
			intValor = -1;
		}
		removeAll();
		dispose();
	}

	/**
	 * Hace que ENTER active el boton igual que la barra espaciadora
	 * 
	 * @param button
	 */
	public static void enterPressesWhenFocused(final AppJButton button) {
		// Binds Enter press to the action the button uses for Space press, and the next call does
		// the same for release, so Enter works like Space while the button has focus.
		button.registerKeyboardAction(button.getActionForKeyStroke(KeyStroke
				.getKeyStroke(KeyEvent.VK_SPACE, 0, false)), KeyStroke
				.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
				JComponent.WHEN_FOCUSED);
		button.registerKeyboardAction(button.getActionForKeyStroke(KeyStroke
				.getKeyStroke(KeyEvent.VK_SPACE, 0, true)), KeyStroke
				.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
				JComponent.WHEN_FOCUSED);
	}

	/**
	 * 
	 * @return 0 Ok 1 Cancel -1 Otro
	 */
	public int getOpcion() {
		return intValor;
	}

	public void setOnTop(boolean booleanValue) {
		String version = System.getProperty("java.version");
		// setAlwaysOnTop is looked up by reflection and skipped when the version string contains
		// "1.4."; any lookup or call failure is swallowed and the dialog is simply not kept on
		// top.
		if (version.indexOf("1.4.") == -1) {
			// No para las anteriores a 1.5
			try {
				Method method = getClass().getMethod("setAlwaysOnTop",
						new Class[] { boolean.class });
				method.invoke(this, new Object[] { new Boolean(booleanValue) });
			} catch (NoSuchMethodException ex) {
				// IGNORE
			} catch (IllegalArgumentException ex) {
				// IGNORE
			} catch (IllegalAccessException ex) {
				// IGNORE
			} catch (InvocationTargetException ex) {
				// IGNORE
			}
		}
	}
	
	protected void initFormularioMsg(Object[] message) {
		JPanel jContentPane = new JPanel();
		jContentPane.setLayout(new BorderLayout());
		JTextArea jtextMessage=new JTextArea();
		jtextMessage.setEditable(false);
		jtextMessage.setBackground(c);

		// message must have at least one element, each cast to String; every element becomes one
		// line ending in a newline.
		jtextMessage.append((String) message[0]+'\n');
		for (int i=1; i<message.length;i++ ){
			jtextMessage.append((String) message[i]+'\n');			
		}
		int width = calcularLongWidth(jtextMessage, message);
		int height= calcularLongHeight(jtextMessage, message);
		Icon icon = new ImageIcon(".\\conf\\Imagenes\\WARNING_MESSAGE.gif");
		JLabel lblIcono = new JLabel();
		lblIcono.setOpaque(true);
		lblIcono.setPreferredSize(new Dimension(39, 85));
		lblIcono.setIcon(icon);

		// Dialog width is the estimated longest line, and its height is 130 plus one text line per
		// element; three lines at 16 pixels give 178.
		setBounds(new Rectangle(0, 0, width, 130+height));
	
		
		AppJButton siButton = new AppJButton();
		siButton.setText("Si");
		siButton.setActionCommand(CMD_OK);
		siButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				windowAction(event);
			}
		});
		siButton.setVerifyInputWhenFocusTarget(true);

		AppJButton noButton = new AppJButton();
		noButton.setText("No");
		noButton.setActionCommand(CMD_CANCEL);
		noButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				windowAction(event);
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		// Row 0 and row 2 hold vertical spacers of 18 and 15 pixels; row 1 holds Si, an 8-pixel
		// gap and No in columns 0 to 2.
		buttonPanel.add(Box
				.createRigidArea(new java.awt.Dimension(0, 18)),
				UtilFormas
						.setGridContraints("gridx=0,gridy=0",
								GridBagConstraints.WEST, null));
	
		buttonPanel.setBorder(BorderFactory
		.createEtchedBorder(EtchedBorder.LOWERED));
		buttonPanel.add(siButton,
				UtilFormas
				.setGridContraints("gridx=0,gridy=1",
						GridBagConstraints.WEST, null));
		buttonPanel.add(Box
				.createRigidArea(new java.awt.Dimension(8, 0)),
				UtilFormas
						.setGridContraints("gridx=1,gridy=1",
								GridBagConstraints.CENTER, null));
		buttonPanel.add(noButton,
				UtilFormas
		.setGridContraints("gridx=2,gridy=1",
				GridBagConstraints.EAST, null));
		buttonPanel.add( Box
				.createRigidArea(new java.awt.Dimension(0, 15)),
				UtilFormas
				.setGridContraints("gridx=0,gridy=2",
						GridBagConstraints.CENTER, null));
		
		JPanel panelMensaje = new JPanel(new GridBagLayout());
		panelMensaje.add(lblIcono, UtilFormas
				.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 0, 0, 20)));
		panelMensaje.add(jtextMessage, UtilFormas
				.setGridContraints("gridx=1,gridy=0",
						GridBagConstraints.CENTER, new Insets(10, 0, 0, 30)));
		jContentPane.add(panelMensaje, BorderLayout.CENTER);
		jContentPane.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(jContentPane);

		// Closing from the title bar does nothing, so the dialog ends only through windowAction.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setLocation(parent.getLocation().x +20, parent.getLocation().y+100);
		setOnTop(true);
		// The timer is started before setVisible because the modal setVisible call blocks until
		// the dialog is disposed.
		TimerInactividadFinanciamiento.start(this);
		TimerInactividadFinanciamiento.init();
		setResizable(false);
		setVisible(true);
	}
	
	/**
	 * Permite calcular el ancho adecuado del panel segun la linea más larga
	 * del mensaje
	 * 
	 * @param jc
	 *            el componente que se configura y al cual se le ajusta el ancho
	 */
	private int calcularLongWidth(JComponent jc, Object[] message) {
		// Se le da formato de tipo Bold al texto
		Font newTextFieldFont = new Font(jc.getFont().getName(), Font.BOLD, jc
				.getFont().getSize());
		// The bold font stays on the text area, so the message is also displayed in bold.
		jc.setFont(newTextFieldFont);
		FontMetrics metrics = jc.getFontMetrics(jc.getFont());
		String linea = "";
		int lenItem = 0;
		int longValores = 0;
		// Width counts characters times the width of a bold "A" rather than measuring the real
		// string; a 20-character line with "A" 9 pixels wide gives 180.
		for (int i = 0; i < message.length; i++) {
			// Por cada linea del mensaje
			linea = (String) message[i];
			lenItem = 0;
			for (int j = 0; j < linea.length(); j++) {
				// Se suma el ancho de una "A" por cada caracter
				lenItem += metrics.stringWidth("A");
			}
			longValores = Math.max(longValores, lenItem);
		}
		jc.setFont(newTextFieldFont);
		return longValores;
	}
	
	private int calcularLongHeight(JComponent jc, Object[] message) {
		// Se le da formato de tipo Bold al texto
		Font newTextFieldFont = new Font(jc.getFont().getName(), Font.BOLD, jc
				.getFont().getSize());
		jc.setFont(newTextFieldFont);
		FontMetrics metrics = jc.getFontMetrics(jc.getFont());
		// One bold line height per message element: 4 lines at 17 pixels give 68.
		return metrics.getHeight()*message.length;
	}
}
