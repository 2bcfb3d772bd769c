package ve.com.megasoft.universal.forma;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.util.FocusHack;

/**
 * JOptionPane variant whose dialogs are placed relative to the parent and kept always on top. As a
 * key and mouse listener on its own JButton options, it sets the pane value to the pressed
 * button's label.
 */
public class OwnOptionPane extends JOptionPane implements KeyListener, MouseListener 
{
	private static final long serialVersionUID = -2978003877553672031L;
	private static final Logger log = LogManager.getLogger(OwnOptionPane.class);

	/**
	 * These static fields are shared by every call of the six-argument showOptionDialog and by its
	 * button actions. A second such dialog opened before the first returns overwrites them.
	 */
	private static JDialog dialog;
	private static AppJButton boton;
	private static int valor;
	private static Object valores[];
	private static Object opciones[];

	public OwnOptionPane(Object message, int optionType)
	{
		super(message, optionType);
	}

	public OwnOptionPane(Object message, int messageType, int optionType, Icon icon, Object options[],
			Object initialValue)
	{
		super(message, messageType, optionType, icon, options, initialValue);
	}

	/**
	 * Binds Enter press and release to the actions Space already has, so a focused button fires on
	 * Enter just as on Space.
	 */
	public static void enterPressesWhenFocused(AppJButton boton)
	{
		boton.registerKeyboardAction(boton.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
		boton.registerKeyboardAction(boton.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
	}

	/**
	 * Finds the chosen index by comparing labels, so with duplicate labels the first one wins. The
	 * finally block disposes the dialog on every path, which ends the modal setVisible in
	 * showOptionDialog. If no label matches, valor is left as it was.
	 */
	public static void actEnterActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			int i = 0;
			for (i = 0; i < opciones.length; i++)
			{
				if ((((AppJButton) opciones[i]).getText().equals(((AppJButton) evt.getSource()).getText())))
				{
					valor = i;
					return;
				}
			}
			return;
		}
		finally
		{
			dialog.dispose();
		}
	}

	/**
	 * Brings up a message dialog with the given title and message type.
	 * 
	 * @param parentComponent the parent <code>Component</code> for the dialog
	 * @param message the <code>Object</code> to display
	 * @param title the title string for the dialog
	 * @param tipoMensaje the type of message to be displayed
	 * 
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * 
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static void showMessageDialog(Component parentComponent, Object message, String title, int tipoMensaje)
			throws HeadlessException
	{
		showMessageDialog(parentComponent, message, title, tipoMensaje, null);
	}

	/**
	 * Brings up a dialog displaying a message, specifying all parameters.
	 * 
	 * @param parentComponent determines the <code>Frame</code> in which the dialog is displayed; if
	 * <code>null</code>, or if the <code>parentComponent</code> has no <code>Frame</code>, a
	 * default <code>Frame</code> is used
	 * @param message the <code>Object</code> to display
	 * @param title the title string for the dialog
	 * @param messageType the type of message to be displayed: <code>ERROR_MESSAGE</code>,
	 * <code>INFORMATION_MESSAGE</code>, <code>WARNING_MESSAGE</code>, <code>QUESTION_MESSAGE</code>,
	 * or <code>PLAIN_MESSAGE</code>
	 * @param icon an icon to display in the dialog that helps the user identify the kind of message
	 * that is being displayed
	 * 
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see #showOptionDialog
	 * 
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType,
			Icon icon) throws HeadlessException
	{
		showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, messageType, icon, null, null);
	}

	/**
	 * Brings up a dialog whose choices are buttons built from the <code>options</code> names.
	 * 
	 * @param parentComponent the parent <code>Component</code> for the dialog
	 * @param message the <code>Object</code> to display
	 * @param title the title string for the dialog
	 * @param optionType an int designating the options available on the dialog
	 * @param options the names of the buttons to show
	 * @param initialValue the object that represents the default selection for the dialog
	 * @return the index of the last button pressed
	 * 
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * 
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */

	public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType,
			Object[] options, Object initialValue) throws HeadlessException
	{
		// options must be non-null and hold only Strings, since customBoton casts each entry.
		valores = options;
		valor = JOptionPane.CLOSED_OPTION;
		opciones = customBoton();

		// A plain JOptionPane, so this class's key and mouse listeners are not attached. The
		// choice arrives only through the button actions.
		JOptionPane pane = new JOptionPane(message, optionType);
		pane.setOptions(opciones);
		pane.setInitialValue(initialValue);
		pane.setComponentOrientation((parentComponent == null ? getRootFrame() : parentComponent)
				.getComponentOrientation());

		dialog = pane.createDialog(parentComponent, title);
		dialog = UtilFormas.positionDialogRelativeToParent(parentComponent, dialog);

		setOnTop(dialog, true);

		// createDialog returns a modal dialog, so this blocks until actEnterActionPerformed
		// disposes it.
		dialog.setVisible(true);

		// Read after the dialog closes. Closing the window without pressing a button returns
		// CLOSED_OPTION.
		return valor;
	}

	/**
	 * Brings up a dialog with a specified icon, where the initial choice is determined by the
	 * <code>initialValue</code> parameter and the number of choices is determined by the
	 * <code>optionType</code> parameter.
	 * <p>
	 * If <code>optionType</code> is <code>YES_NO_OPTION</code>, or <code>YES_NO_CANCEL_OPTION</code>
	 * and the <code>options</code> parameter is <code>null</code>, then the options are supplied by
	 * the look and feel.
	 * <p>
	 * The <code>messageType</code> parameter is primarily used to supply a default icon from the
	 * look and feel.
	 * 
	 * @param parentComponent determines the <code>Frame</code> in which the dialog is displayed; if
	 * <code>null</code>, or if the <code>parentComponent</code> has no <code>Frame</code>, a
	 * default <code>Frame</code> is used
	 * @param message the <code>Object</code> to display
	 * @param title the title string for the dialog
	 * @param optionType an int designating the options available on the dialog: <code>YES_NO_OPTION</code>, <code>YES_NO_CANCEL_OPTION</code>,
	 * or <code>OK_CANCEL_OPTION</code>
	 * @param messageType the type of message to be displayed: <code>ERROR_MESSAGE</code>,
	 * <code>INFORMATION_MESSAGE</code>, <code>WARNING_MESSAGE</code>, <code>QUESTION_MESSAGE</code>,
	 * or <code>PLAIN_MESSAGE</code>
	 * @param icon the icon to display in the dialog
	 * @param options an array of objects indicating the possible choices the user can make; if the
	 * objects are components, they are rendered properly; non-<code>String</code> objects are
	 * rendered using their <code>toString</code> methods; if this parameter is <code>null</code>,
	 * the options are determined by the Look and Feel
	 * @param initialValue the object that represents the default selection for the dialog; only
	 * meaningful if <code>options</code> is used; can be <code>null</code>
	 * @return an integer indicating the option chosen by the user, or <code>CLOSED_OPTION</code> if
	 * the user closed the dialog
	 * 
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * 
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */

	public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType,
			int messageType, Icon icon, Object[] options, Object initialValue) throws HeadlessException
	{

		// Only an array whose runtime type is String[] is converted. An Object[] holding strings
		// keeps its strings and is matched with equals below.
		if (options instanceof String[])
		{
			JButton[] botones = new JButton[options.length];
			for (int i = 0; i < options.length; i++)
			{
				botones[i] = new JButton(options[i].toString());
			}
			options = botones;
		}

		OwnOptionPane pane = new OwnOptionPane(message, messageType, optionType, icon, options, initialValue);

		// The pane listens on each button. A key or click sets the value to the button label, and
		// setting the value closes a dialog made by createDialog.
		if (options instanceof JButton[])
		{
			for (int i = 0; i < options.length; i++)
			{
				JButton jb = (JButton) options[i];
				jb.addKeyListener(pane);
				jb.addMouseListener(pane);
			}
		}

		pane.setInitialValue(initialValue);
		pane.setComponentOrientation((parentComponent == null ? getRootFrame() : parentComponent)
				.getComponentOrientation());

		// A local dialog, so the static field used by the other overload is left untouched.
		JDialog dialog = pane.createDialog(parentComponent, title);
		dialog = UtilFormas.positionDialogRelativeToParent(parentComponent, dialog);

		setOnTop(dialog, true);

		FocusHack fh = new FocusHack(dialog);
		fh.start();
		dialog.setVisible(true);
		dialog.dispose();

		Object selectedValue = pane.getValue();

		// The value is null when the window is closed without a choice.
		if (selectedValue == null)
			return JOptionPane.CLOSED_OPTION;

		// With null options the look and feel supplies the buttons, and the chosen value is an
		// Integer.
		if (options == null) {
			if (selectedValue instanceof Integer)
				return ((Integer) selectedValue).intValue();
			return JOptionPane.CLOSED_OPTION;
		}

		// Returns the first option whose label or value equals the selection.
		for (int counter = 0, maxCounter = options.length; counter < maxCounter; counter++) {
			if (options instanceof JButton[]) {
				JButton b = (JButton) options[counter];

				if (b.getText().equals(selectedValue))
					return counter;
			} else if (options[counter].equals(selectedValue))
				return counter;
		}

		return JOptionPane.CLOSED_OPTION;
	}

	private static void setOnTop(JDialog ventana, boolean booleanValue)
	{
		String version = System.getProperty("java.version");

		// Skipped when the version string contains "1.4.", such as "1.4.2". Otherwise
		// setAlwaysOnTop is called reflectively. Any failure is only logged, and the dialog is
		// shown without always-on-top.
		if (version.indexOf("1.4.") == -1)
		{
			try
			{
				Method method = ventana.getClass().getMethod("setAlwaysOnTop", new Class[] { boolean.class });

				method.invoke(ventana, new Object[] { new Boolean(booleanValue) });
			}
			catch (NoSuchMethodException e)
			{
				log.fatal("error", e);
			}
			catch (IllegalArgumentException e)
			{
				log.fatal("error", e);
			}
			catch (IllegalAccessException e)
			{
				log.fatal("error", e);
			}
			catch (InvocationTargetException e)
			{
				log.fatal("error", e);
			}
		}
	}

	/**
	 * Builds one AppJButton per label. The static boton ends up holding the last button created.
	 */
	private static Object[] customBoton()
	{
		Object[] listaCustom = new Object[valores.length];
		String nombre;

		for (int i = 0; i < valores.length; i++)
		{
			nombre = (String) valores[i];
			boton = new AppJButton();
			boton.setText(nombre);
			enterPressesWhenFocused(boton);
			boton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					actEnterActionPerformed(evt);
				}
			});
			listaCustom[i] = boton;
		}
		return listaCustom;
	}

	public void keyTyped(KeyEvent e)
	{}

	public void keyPressed(KeyEvent e)
	{
		JButton b = (JButton) e.getComponent();

		// Both Enter and Space choose the focused button.
		if (e.getKeyChar() == '\n' || e.getKeyChar() == ' ')
			setValue(b.getText());

	}

	public void keyReleased(KeyEvent e)
	{}

	public void mouseClicked(MouseEvent e)
	{
		JButton b = (JButton) e.getComponent();
		System.err.println("AQUI:" + e.getButton());

		// Only the left mouse button chooses. Every click is still printed to standard error.
		if (e.getButton() == MouseEvent.BUTTON1)
			setValue(b.getText());
	}

	public void mousePressed(MouseEvent e)
	{

	}

	public void mouseReleased(MouseEvent e)
	{}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{
	}
}
