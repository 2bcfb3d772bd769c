package ve.com.megasoft.forma;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Dialogo modal de captura del motor (sin la configuracion de la interfaz universal): un boton
 * Aceptar que valida con actionOK y uno Cancelar. Tras setVisible(true), isButtonFlag dice si se
 * acepto y getResult entrega los datos aceptados.
 */
public abstract class AbstractDialogoBase extends JDialog {

	private static final long serialVersionUID = 1L;

	protected static final String CMD_OK = "cmd.ok";
	public static final String CMD_CANCEL = "cmd.cancel";

	protected JFrame parent;
	protected JButton okButton = new JButton("Aceptar");
	protected JButton cancelButton = new JButton("Cancelar");
	protected boolean buttonFlag = false;
	/** Datos aceptados; null si el dialogo no los acepto. */
	protected String[] result = null;

	public AbstractDialogoBase(JFrame parent) {
		super(parent, true);
		this.parent = parent;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		ActionListener accion = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				windowAction(event.getActionCommand());
			}
		};
		okButton.setActionCommand(CMD_OK);
		okButton.addActionListener(accion);
		cancelButton.setActionCommand(CMD_CANCEL);
		cancelButton.addActionListener(accion);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				buttonFlag = false;
			}
		});
	}

	/**
	 * Valida los datos; verdadero si el dialogo puede cerrarse aceptado.
	 */
	protected abstract boolean actionOK();

	/**
	 * Aceptar cierra solo si actionOK acepta; Cancelar cierra sin aceptar.
	 */
	public void windowAction(String comando) {
		if (CMD_OK.equals(comando)) {
			if (!actionOK()) {
				return;
			}
			buttonFlag = true;
		} else {
			buttonFlag = false;
		}
		dispose();
	}

	public boolean isButtonFlag() {
		return buttonFlag;
	}

	public String[] getResult() {
		return result;
	}
}
