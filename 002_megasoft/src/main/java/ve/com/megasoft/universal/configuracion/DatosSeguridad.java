/*
 * Security dialog that compares entries 0 and 1 of datosExternos against the credentials stored in
 * ClaveUsuario and, through an added "Cambiar" button, lets an authenticated user store a new
 * password. initComponentes adds the extra button before the base class finishes building the
 * dialog. Every button routes to windowAction, which dispatches on the action command to actionOK
 * or actionModificar and disposes the dialog when they return true. Whether the pinpad or the
 * regular credential pair is used depends on whether the resource file name contains
 * RESOURCE_LOGONPINPAD.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ClaveUsuario;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class DatosSeguridad extends DialogoSolicitud {
	private static final long serialVersionUID = 1L;
	/**
	 * Substring searched for in resourceFile; when present, actionOK and actionModificar read and
	 * write the pinpad username and password instead of the regular ones.
	 */
	public static final String RESOURCE_LOGONPINPAD = "SeguridadPinpad";
	private static final Logger log = LogManager.getLogger(DatosSeguridad.class);
	/**
	 * Created on the first actionOK and kept, so actionModificar writes the new password through
	 * the same instance it authenticated against.
	 */
	private ClaveUsuario claveUsuario = null;
	private String usuario = "";
	private String clave = "";
	
	public DatosSeguridad(
		JFrame aFrame,
		boolean modal,
		String resourceFile,
		Map validacion,
		String[] datos,
		ConfiguracionVU configuracion) {
		
		super(aFrame, modal, resourceFile, validacion, datos, configuracion, false);
		log.info("constructor");
		
	}

	/**
	 * Places the extra button in grid column 4 of buttonPanel, after an 8-pixel spacer in column
	 * 3, and registers it in buttons before the base class completes the form.
	 */
	protected void initComponentes() {
		AppJButton otro = new AppJButton();
		otro.setText("Cambiar");
		otro.setActionCommand("cmd.otro");

		otro.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				windowAction(e);
			}
		});

		otro.setVerifyInputWhenFocusTarget(true);
		
		if (ConfiguracionVU.isModoAmpliado())
			otro.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth,ThemeMetal.jBottonHeight));
		
		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)),
				UtilFormas.setGridContraints(
						"gridx=3,gridy=1",
						GridBagConstraints.CENTER,
						null));
		buttonPanel.add(otro, 
			UtilFormas.setGridContraints(
				"gridx=4,gridy=1",
				GridBagConstraints.WEST,
				null));
		buttons.add(otro);
		super.initComponentes();
	}
	
	/**
	 * Takes the command from an ActionEvent, or from toString of any other object, and dispatches
	 * it. The finally block clears and disposes the dialog only when closeWindow ended true, and
	 * it runs even if an action throws. cmd.hide only hides the dialog without disposing it.
	 */
	public void windowAction(Object actionCommand) {
		if (log.isDebugEnabled()) log.debug("actionCommand:"+actionCommand);
		TimerInactividadUniversal.cancel();
		boolean closeWindow = false;
		// Reset before each action so a success from an earlier action never carries over.
		this.autenticacionExitosa = false;
		try {
			String cmd = null;
			if (log.isDebugEnabled()) log.debug("actionCommand:"+actionCommand);
			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent)
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				else
					cmd = actionCommand.toString();
			}
			if (log.isDebugEnabled()) log.debug("cmd:"+cmd);
			if (cmd.equals("cmd.cancel")) {
				closeWindow = true;
				buttonFlag = false;
			}
			else if (cmd.equals("cmd.ok")) {
				// buttonFlag mirrors whether the dialog closes; actionOK returns true on every
				// path, so OK always closes the dialog.
				closeWindow = actionOK();
				buttonFlag = closeWindow;
			}
			else if (cmd.equals("cmd.hide")) {
				buttonFlag = false;
				setVisible(false);
			}
			else if (cmd.equals("cmd.otro")) {
				closeWindow = this.actionModificar();
				buttonFlag = closeWindow;
			}
			isVisibleTeclado = false;
		}
		finally {
			if (closeWindow) {
				if (log.isDebugEnabled()) log.debug("closeWindow:"+closeWindow);
				this.removeAll();
				dispose();
			}
		}

	}	
	
	/**
	 * Loads the stored pair and sets autenticacionExitosa when entry 0 equals the username
	 * ignoring case and entry 1 equals the password exactly. For example, "Admin"/"x1" passes
	 * against a stored "admin"/"x1" but "admin"/"X1" does not. On a read error it shows a message,
	 * returns true and leaves autenticacionExitosa false.
	 */
	protected boolean actionOK() {
		log.info("inicio-actionOK");
		super.actionOK();
		try {
			if (claveUsuario == null)
				claveUsuario = new ClaveUsuario();
			if (resourceFile.indexOf(RESOURCE_LOGONPINPAD)>-1) {
				usuario = claveUsuario.getUsernamePinpad();
				clave = claveUsuario.getPasswordPinpad();	
			}
			else {
				usuario = claveUsuario.getUsername();
				clave = claveUsuario.getPassword();					
			}
		}
		//Mostrar el mensaje de error
		catch(VPosException e) {
			log.error("error", e);
			OwnOptionPane.showMessageDialog(
				parent,
				"Error intentando leer los datos de usuario",
				"Vpos",
				JOptionPane.ERROR_MESSAGE);
			return true;
		}
		
		if (datosExternos[0].equalsIgnoreCase(usuario) && datosExternos[1].equals(clave))
			autenticacionExitosa = true;
		else
			autenticacionExitosa = false;
		return true;
	}

	/**
	 * Authenticates first; on failure it returns true, which closes this dialog. It then opens a
	 * modal ActualizarUsuario dialog on the same datosExternos array and compares the new password
	 * with its confirmation in entries 2 and 3. A mismatch or a save error returns false, so this
	 * dialog stays open. Cancelling the change dialog, seen as isButtonFlag false, returns true.
	 */
	protected boolean actionModificar() {
		log.info("inicio-actionModificar");
		//Autenticar primero al usuario
		this.actionOK();
		if (!this.autenticacionExitosa)
			return true;
		
		DialogoSolicitud formaCambioPassword =
			new DialogoSolicitud(
				parent,
				true,
				"ve.com.megasoft.universal.resources.bundles.ActualizarUsuario",
				null,
				datosExternos,
				configuracion,
				false);
		if (!formaCambioPassword.isButtonFlag())
			return true;
		if (!datosExternos[2].equals(datosExternos[3])) {
			if (log.isDebugEnabled()) log.debug("El password y su confirmación deben coincidir");
			OwnOptionPane.showMessageDialog(
				parent,
				"El password y su confirmación deben coincidir",
				"Vpos",
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			// Writes to the same credential slot that actionOK compared against.
			if (resourceFile.indexOf(RESOURCE_LOGONPINPAD)>-1)
				claveUsuario.setPasswordPinpad(datosExternos[2]);
			else
				claveUsuario.setPassword(datosExternos[2]);
			return true;
		} catch (Exception e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(
				parent,
				"Error intentando actualizar los datos de usuario",
				"Vpos",
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
}
