package ve.com.megasoft.universal.forma;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Modal dialog base. Subclasses validate in actionOK. Callers read isButtonFlag once
 * setVisible(true) returns, and getExcMenu tells them whether the window was closed from its
 * frame.
 */
public abstract class AbstractDialogoBase extends JDialog {
	private static final long serialVersionUID = 8582056420215391313L;

	private static final Logger log = LogManager
			.getLogger(AbstractDialogoBase.class);
	// Parent de la Caja del Dialogo
	protected JFrame parent = null;

	// BUTTONS....
	/** Boton Cancel. */
	protected transient AppJButton cancelButton = new AppJButton();

	/** Bandera. */
	protected transient boolean buttonFlag;

	// PARAMETROS SISTEMA
	protected static final String CMD_HIDE = "cmd.hide";

	protected static final String CMD_PROCESS = "cmd.process";

	public static final String CMD_CANCEL = "cmd.cancel";

	protected static final String CMD_OK = "cmd.ok";

	protected static final String CMD_OTRO = "cmd.otro";

	protected static final String CMD_SUMILADOR_COMBO = "cmd.cb-";

	// PARAMETROS APLICACION
	protected transient int ejeX;

	protected transient int ejeY;

	// BEAN....
	/** Atributo principal. */
	protected transient ConfiguracionVU configuracion;

	protected static boolean isVisibleTeclado = false;

	/**
	 * Excepcion Menu
	 */
	protected VposUniversalException excMenu;

	/**
	 * Constructor de la Caja de Dialogo. Contiene un Boton de Cancel.
	 * <p>
	 * Cuando este dialogo se Invoca y el usuario presiona sobre el boton Cancel,
	 * tanto por parte del teclado como con el mouse, entonces se ejecuta un
	 * metodo que cierra este dialogo. <br>
	 * Por otro lado, si se continua la ejecucion del programa con el metodo <b>
	 * {@link #actionOK()} </b> y este retorna verdadero, quiere decir que el
	 * usuario ha completado los datos de manera correcta y se activa la bandera
	 * <b>buttonFlag</b> en verdadero y por consiguiente se cierra del Dialogo.
	 * </p>
	 * 
	 * @param parent
	 *            Parent de la Caja del Dialogo
	 * @param modal
	 *            No se usa; el dialogo siempre es modal
	 * @param configuracion
	 *            Atributo principal
	 */
	public AbstractDialogoBase(JFrame parent, boolean modal,
			ConfiguracionVU configuracion) {
		super(parent, true);
		this.parent = parent;
		this.configuracion = configuracion;
		TimerInactividadUniversal.start();
		setOnTop(true);
		// parent must not be null; its location is read here and in subclasses.
		setLocation(parent.getLocation().x, parent.getLocation().y);

		if (ConfiguracionVU.isModoAmpliado()) {
			setResizable(true);
		} else {
			setResizable(false);
		}

		// Closing from the window frame does not go through windowAction. buttonFlag keeps its
		// value, excMenu is set, and JDialog's default close operation hides the dialog rather
		// than disposing it.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Si el evento de cierre de ventana lo ejecuta el usuario
				excMenu = new VposUniversalException("B10");
			}
		});

		cancelButton = new AppJButton();
		if (ConfiguracionVU.isModoAmpliado()) {
			cancelButton.setPreferredSize(new Dimension(
					ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
		}
		cancelButton.setActionCommand(CMD_CANCEL);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				TimerInactividadUniversal.cancel();
				windowAction(event);
			}
		});

	}

	/**
	 * Define dos KeyStrokes:
	 * ESCAPE, F12<p>
	 * y lanza un evento en el ActionListener para que el metodo {@link #windowAction(Object)} procese
	 * dicho evento.
	 */
	protected JRootPane createRootPane() {
		// JDialog's constructor calls this before configuracion is assigned, so configuracion may
		// only be read inside the listener, at key-press time.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		KeyStroke stroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
		JRootPane rootPane = new JRootPane();
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// With the tray icon active the dialog is only hidden, so it can be shown again.
				// Otherwise it is cancelled and disposed.
				if (configuracion.isSystemTrayActive())
					windowAction(CMD_HIDE);
				else
					windowAction(CMD_CANCEL);
			}
		};
		rootPane.registerKeyboardAction(actionListener, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		rootPane.registerKeyboardAction(actionListener, stroke2,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		return rootPane;
	}

	/**
	 * Es sobreescrito por los propios metodos que instancian esta escase para
	 * ejecutar ineludiblemente una accion que valide la data ingresada y finalmente coloque el dialogo
	 * en visible o no visible
	 * 
	 * @return verdadero si los datos ingresados son validos
	 */
	protected abstract boolean actionOK();

	/**
	 * Procesa el comando recibido; al cancelar, o al aceptar con datos validos,
	 * cierra la ventana con removeAll y el metodo dispose de la clase
	 * java.awt.Window
	 */
	public void windowAction(final Object actionCommand) {
		TimerInactividadUniversal.cancel();

		boolean closeWindow = false;
		try {
			String cmd = null;
			if (log.isDebugEnabled()) {
				log.debug("actionCommand:"+actionCommand);
			}
			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent) {
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				} else {
					cmd = actionCommand.toString();
				}
			}
			// CANCEL closes with the flag false. OK closes only when actionOK accepts. HIDE and
			// PROCESS only hide the dialog, so it can be reused; PROCESS keeps actionOK's result
			// even when it is false. Other commands change nothing except the keyboard flag.
			if (cmd.equals(CMD_CANCEL)) {
				closeWindow = true;
				buttonFlag = false;
			} else if (cmd.equals(CMD_OK)) {
				closeWindow = actionOK();
				buttonFlag = closeWindow;
			} else if (cmd.equals(CMD_HIDE)) {
				buttonFlag = false;
				setVisible(false);
			} else if (cmd.equals(CMD_PROCESS)) {
				buttonFlag = actionOK();
				setVisible(false);
			}
			// Static, so the reset affects every dialog, not just this one.
			isVisibleTeclado = false;
		} finally {
			// closeWindow becomes true only after actionOK returns. If actionOK throws, the dialog
			// stays open and the exception propagates.
			if (closeWindow) {
				removeAll();
				dispose();
			}
		}
	}

	/**
	 * Devuelve si hubo algun error dentro del formulario, ejemplo, si no se
	 * llenaron los campos, regresa falso
	 * 
	 * @return Bandera que devuelve un falso o un verdadero
	 */
	public boolean isButtonFlag() {
		return buttonFlag;
	}

	/**
	 * Clase que maneja un reloj para esperar un numero determinado de miliseconds, de ser
	 * superado el tiempo de espera se ejecuta el metodo {@link #windowAction(Object)}
	 * desactivando la bandera {@link #buttonFlag}
	 * 
	 */
	protected class Reminder {
		public final transient Timer timer = new Timer();

		/**
		 * Temporizador para esperar
		 * 
		 * @param miliseconds
		 *            milisegundos que se necesitan para contar y cerrar la
		 *            ventana de confirmacion
		 */
		public Reminder(final int miliseconds) {
			// java.util.Timer runs the task on its own thread, not the Swing event thread. That
			// thread is cancelled after the task fires, or when the dialog is disposed sooner.
			timer.schedule(new RemindTask(), miliseconds);
			addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent evt) {
					timer.cancel();
				}
			});
		}

		class RemindTask extends TimerTask {
			public void run() {
				windowAction(CMD_CANCEL);
				timer.cancel();
			}
		}
	}

	private void setOnTop(boolean booleanValue) {
		String version = System.getProperty("java.version");

		if (log.isDebugEnabled()) {
			log.debug("version:"+version);
		}
		// Skipped when the version string contains "1.4.". setAlwaysOnTop is called reflectively
		// so the class does not link to it directly. Failures are only logged, and the dialog then
		// simply is not kept on top.
		if (version.indexOf("1.4.") == -1) {
			// No para las anteriores a 1.5
			try {
				Method method = getClass().getMethod("setAlwaysOnTop", boolean.class);
				method.invoke(this, new Boolean(booleanValue));

			} catch (NoSuchMethodException e) {
				log.fatal("error", e);
			} catch (IllegalArgumentException e) {
				log.fatal("error", e);
			} catch (IllegalAccessException e) {
				log.fatal("error", e);
			} catch (InvocationTargetException e) {
				log.fatal("error", e);
			}
		}
	}

	/**
	 * Null unless the user closed the window from its frame.
	 */
	public Exception getExcMenu() {
		return excMenu;
	}
}
