/*
 * Runs the pinpad logon option: the constructor switches off active donation options and keeps the
 * user and password it was given, and ejecutar builds the logon transaction with the LogonPinpad
 * bundle, passes it Base64-encoded credentials when a user was supplied, and sends it.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

public class LogonPinpad extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(LogonPinpad.class);

	/**
	 * Usuario predisenado del pinpad EMV
	 */
	private String usuario = "";

	/**
	 * Password predisenado del pinpad EMV
	 */
	private String password = "";

	/**
	 * Constructor por defecto
	 * 
	 * @param configuracion
	 * @throws VposUniversalException
	 */
	public LogonPinpad(JFrame parent, ConfiguracionVU configuracion,
			String usuario, String password) throws VposUniversalException {
		super(parent, configuracion, "", "");
		log.info("constructor");
		DatosDonacion.apagarOpcionesActivas();

		this.usuario = usuario;
		this.password = password;

	}

	/**
	 * Metodo que ejecuta la opcion de logon pinpad
	 */
	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");

		String resource = "ve.com.megasoft.universal.resources.bundles.LogonPinpad";

		transaccion = new ve.com.megasoft.universal.txn.LogonPinpad(parent,
				vpos, configuracion, resource);
		// Credentials are set only when the user is non-empty; with an empty user the password is
		// not passed either. A null user throws here, because the constructor stores the argument
		// as given.
		if (usuario.length() > 0) {
			// Both values are encoded from the platform default charset bytes, e.g. the user "abc"
			// is passed as "YWJj".
			byte[] bytesEncoded = Base64.encodeBase64(usuario.getBytes());
			String usuarioClaro = new String(bytesEncoded);
			bytesEncoded = Base64.encodeBase64(password.getBytes());
			String passwordClaro = new String(bytesEncoded);
			((ve.com.megasoft.universal.txn.LogonPinpad) transaccion)
					.setUsuario(usuarioClaro);
			((ve.com.megasoft.universal.txn.LogonPinpad) transaccion)
					.setPassword(passwordClaro);
		}

		// The result of enviar is not kept; failures reach the caller only as a
		// VposUniversalException.
		transaccion.enviar();

		log.info("fin");
	}

}
