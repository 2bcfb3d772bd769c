/*
 * Runs the pinpad logon. When no user has been set, enviar first asks for credentials through a
 * security dialog and checks them. It then passes vpos, the terminal id and the held user and
 * password to ProcesoLogonPinpad, which runs inside an ImagenAccion progress window. Any error
 * raised in that step comes back through getExcActivacion and is rethrown as
 * VposUniversalException. A cancelled dialog makes enviar return false.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.configuracion.DatosSeguridad;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;

/**
 * Clase que se ejecuta cuando se realiza el logon del pinpad en el POS
 * 
 */
public class LogonPinpad extends AbstractTransaccion {

	/** Logger de la clase. */
	private static final Logger log = LogManager.getLogger(LogonPinpad.class);
	
	/** Usuario */
	private String usuario = "";
	
	/** Password */
	private String password = "";

	public LogonPinpad(JFrame parent, VPosInterna vpos,ConfiguracionVU configuracion, String resource) throws VposUniversalException {		
		super(parent, vpos,configuracion, resource, "", "");
		log.info("constructor");		
	}

	/**
	 * Método enviar
	 */
	public boolean enviar() throws VposUniversalException {				
			
		Exception exc = null;
		
		// An empty usuario, the constructor's default, is what opens the credential dialog; a user
		// given through setUsuario skips it.
		if (usuario.length() == 0) {
			accion();
			// accion sets aceptar from the dialog button, so a cancel ends the logon quietly
			// instead of throwing.
			if (!aceptar) {
				return false;
			}
		}
		
		// usuario and password are sent exactly as the fields hold them at this point.
		ImagenAccion img = new ImagenAccion(parent, "Transacci\u00f3n en proceso",ConfiguracionVU.iLogonPinpad, new ProcesoLogonPinpad(
				vpos, vtId, usuario, password),configuracion.getTop(),configuracion.getLeft());

		// se obtienen los datos y flag
		exc = img.getExcActivacion();
		// se verifica si hubo error
		if (exc != null) {
			log.fatal("error, va a lanzar excepcion existente", exc);
			// Only the message of the captured exception is carried into the new exception.
			throw new VposUniversalException(exc.getMessage());			
		}
		
		return true;
	}

	protected void accion() throws VposUniversalException {	
		// se muestra el modal dialog y se obtienen los datos externos
		DatosSeguridad dialogo = new DatosSeguridad(parent, true,
				"ve.com.megasoft.universal.resources.bundles.SeguridadPinpad", ceMap, datos,configuracion);
		aceptar = dialogo.isButtonFlag();
		if (!aceptar) {
			return;
		}			
		if (!dialogo.isAutenticacionExitosa()) {
			log.fatal("USUARIO O PASSWORD INCORRECTO");
			throw new VposUniversalException("USUARIO O PASSWORD INCORRECTO");
		}
	}
	
	
	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
