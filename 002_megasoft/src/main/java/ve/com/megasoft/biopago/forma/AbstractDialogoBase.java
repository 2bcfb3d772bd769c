package ve.com.megasoft.biopago.forma;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Clase abstracta que permite poseer elementos comunes a los dialogos visuales
 * Habilita el cerrar ventana con la tecla Escape
 * Define la funcionalidad cuando se presiona un boton
 *
 */
public abstract class AbstractDialogoBase extends JDialog {
	
	private static final long serialVersionUID = 8582056420215391313L;

    private static final Logger log = LogManager.getLogger(AbstractDialogoBase.class);

    protected JFrame parent = null;
	protected ConfiguracionVU configuracion = null;
	protected ConfiguracionVP sistConfiguracion = null;

    protected transient AppJButton cancelButton = new AppJButton();

    protected transient boolean buttonFlag;

    protected static final String CMD_HIDE = "cmd.hide";
    protected static final String CMD_PROCESS = "cmd.process";

    public static final String CMD_CANCEL = "cmd.cancel";
    protected static final String CMD_OK = "cmd.ok";
    protected static final String CMD_OTRO = "cmd.otro";
    protected static final String CMD_SUMILADOR_COMBO = "cmd.cb-";
    protected static boolean isVisibleTeclado = false;

    protected VPosException excMenu;
    
    /**
     * The dialog is always created modal. The modal argument is not passed on to JDialog.
     */
    public AbstractDialogoBase(JFrame parent, boolean modal) {
        super(parent, true);

        // If either configuration singleton fails, construction stops here. parent stays null, no
        // listeners are attached, and the failure is reported only through getExcMenu().
        try {
            configuracion = ConfiguracionVU.getInstance();
            sistConfiguracion= ConfiguracionVP.getInstance();
        } catch (Exception e) {
            excMenu = new VPosException(e.getMessage());
            return;
        }

        this.parent = parent;

        // Opens at the parent's top-left corner, so parent must be non-null at this point.
        this.setLocation(parent.getLocation().x, parent.getLocation().y);

        this.setAlwaysOnTop(true);
        TimerInactividadUniversal.start();
        if (configuracion.isModoAmpliado()) {
			this.setResizable(true);
		} else {
			this.setResizable(false);
		}

        // Closing from the title bar leaves code "B10" in excMenu for callers to read.
        this.addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    excMenu = new VPosException("B10");
                }
            });

        // This replaces the instance from the field initializer. Subclasses must lay out this
        // button, because it carries the CMD_CANCEL listener.
        cancelButton = new AppJButton();
        if (configuracion.isModoAmpliado()) {
			cancelButton.setPreferredSize(new Dimension(
                    ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
		}
        cancelButton.setActionCommand(CMD_CANCEL);
        cancelButton.addActionListener(
            new ActionListener() {
                /*
                 * Este action se ejecutara si se presiona el boton cancelar
                 * @param event
                 */
                public void actionPerformed(final ActionEvent event) {
                    TimerInactividadUniversal.cancel();
                    windowAction(event);
                }
            });
    }


    /**
     * Crea el rootpane asociando las teclas Escape y F12 al cierre u
     * ocultamiento de la ventana.
     * @return The rootpane for this window.
     */
    @Override
    protected JRootPane createRootPane() {

        // JDialog's constructor calls this before the fields of this class are assigned.
        // configuracion is therefore read only when a key is pressed, not here.
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        KeyStroke stroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);

// Define a rootpane to create and return.
        JRootPane rootPane = new JRootPane();

// Define a generic action listener to dispatch all window events to
// this class' windowAction() listener.
        ActionListener actionListener = new ActionListener() {
        	/*
        	 * Captura acción
        	 * @param actionEvent
        	 */
            public void actionPerformed(final ActionEvent actionEvent) {
            	// With the system tray active, Escape and F12 only hide the dialog. Otherwise they
            	// cancel and dispose it.
            	if (configuracion.isSystemTrayActive()) {
	                AbstractDialogoBase.this.windowAction(CMD_HIDE);
            	} else {
	                AbstractDialogoBase.this.windowAction(CMD_CANCEL);
            	}
            }
        };

// Associate the escape and F12 keys to the "cancel" or "hide" command.
        rootPane.registerKeyboardAction(actionListener,
                                        stroke,
                                        JComponent.WHEN_IN_FOCUSED_WINDOW);
        rootPane.registerKeyboardAction(actionListener,
                                        stroke2,
                                        JComponent.WHEN_IN_FOCUSED_WINDOW);

        return rootPane;
    } // ./createRootPane

    /**
     * Main action response method.
     * @param actionCommand The action event command string received.
     */
    public void windowAction(Object actionCommand) {
    	// Any command stops the inactivity timer, including commands that keep the dialog open.
    	TimerInactividadUniversal.cancel();
    	boolean closeWindow = false;
		try {
            // Define a command response string based on whether
            // the command object received contains an ActionEvent
            // or another object.
            String cmd = null;

            if (actionCommand != null) {
                if (actionCommand instanceof ActionEvent) {
                    cmd = ((ActionEvent)actionCommand).getActionCommand();
                } else {
                    cmd = actionCommand.toString();
                }
            }
            
            // CANCEL closes with buttonFlag false. OK closes only when actionOK returns true, and
            // buttonFlag mirrors that result. HIDE hides without disposing. PROCESS stores the
            // actionOK result and hides even when it is false. Any other command only resets
            // isVisibleTeclado.
            if (cmd.equals(CMD_CANCEL)) {
                closeWindow = true;
                buttonFlag = false;
            } else if (cmd.equals(CMD_OK)) {
                closeWindow = actionOK(); // Si OK retorna false (ejemplo campos invalidos en teclado)se debe mantener el JDialog
                buttonFlag = closeWindow;
            } else if (cmd.equals(CMD_HIDE)) {
                buttonFlag = false;
                this.setVisible(false);
            } else if (cmd.equals(CMD_PROCESS)) {
                buttonFlag = actionOK();
                this.setVisible(false);
            }
            // isVisibleTeclado is static, so this reset applies to every dialog.
            isVisibleTeclado = false;
		} finally {
            // Disposal depends only on closeWindow. If actionOK throws, closeWindow stays false
            // and the dialog remains.
            if (closeWindow) {
                this.removeAll();
                this.dispose();
            }
		}
    } // ./windowAction

    /*
     * Verifica si el boton pulsado fue "OK"
     * @return
     */
    public boolean isButtonFlag() {
        // True only after OK or PROCESS, when actionOK returned true.
        return buttonFlag;
    }

    /**
     * Las clases extendidas deben contar con esta method
     */
    protected abstract boolean actionOK();

  //Cierra el formulario de tecaldo en caso de inactividad
    class Reminder {
  	  /**
  	   * One-shot: after the given milliseconds it sends CMD_CANCEL from the Timer's own thread,
  	   * not the Swing event thread. Then it ends that thread. Disposing the dialog first stops it.
  	   */
  	  private final transient Timer timer;

  	  public Reminder(final int miliseconds) {
  	    timer = new Timer();
  	    timer.schedule(new RemindTask(), miliseconds);
  	    addWindowListener(new WindowAdapter() {
  	      public void windowClosed(WindowEvent evt) {
  	        timer.cancel();
  	      }
  	    });
  	  }

  	  class RemindTask extends TimerTask {
  		/*
  		 * Run
  		 */
  	    public void run() {
  	        windowAction(CMD_CANCEL);
  	        timer.cancel(); //Terminate the timer thread
  	    }
  	  }
  	 }


	/**
	 * Method getExcMenu.
	 * @return Exception
	 */
	public Exception getExcMenu() {
		// Null unless the configuration failed to load or the window was closed from the title
		// bar.
		return excMenu;
	}

	/**
	 * Method setParent.
	 * @param parent
	 */
	public void setParent(JFrame parent) {
		this.parent = parent;
}
}
