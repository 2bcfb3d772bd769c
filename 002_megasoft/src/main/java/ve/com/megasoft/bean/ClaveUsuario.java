/*
 * Loads and persists two credential pairs, one for the login section and one for the login-pinpad
 * section of confSeguridad.ini. The constructor resolves the file from the configured path and
 * decodes all four values into fields. Getters return the values held in memory. Each setter
 * updates its field, writes the encoded value to the INI file and flushes it.
 */
package ve.com.megasoft.bean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;

public class ClaveUsuario {

    private static final Logger log = LogManager.getLogger(ClaveUsuario.class);
    private IniFile confSeguridad;
    private String username;
    private String password;
    private String usernamePinpad = "";
    private String passwordPinpad = "";

    public ClaveUsuario() throws VPosException {
	String ruta;
	try {
	    // The file name is appended with no separator, so the configured path must already end
	    // with one.
	    ruta = ConfiguracionVP.getInstance().getRutaConf();
	    confSeguridad = new IniFile(ruta + "confSeguridad.ini");
	} catch (VPosException e) {
	    log.fatal("error", e);
	    throw e;
	}

	// Values are stored encoded; a missing key falls back to "" before Encode.decode is applied.
	username = Encode.decode(confSeguridad.getString("login", "username", ""));
	password = Encode.decode(confSeguridad.getString("login", "password", ""));
	usernamePinpad = Encode.decode(confSeguridad.getString("login-pinpad", "username", ""));
	passwordPinpad = Encode.decode(confSeguridad.getString("login-pinpad", "password", ""));

    }

    public String getUsername() {
	return username;
    }

    public void setUsername(String username) throws VposUniversalException {
	Exception exc = null;
	try {
	    // The field is set before encoding, so it keeps plain text while the parameter is reused
	    // for the encoded form. If flush fails, memory holds the new value but the file keeps the
	    // old one.
	    this.username = username;
	    username = Encode.encode(username);
	    confSeguridad.setString("login", "username", username);
	    confSeguridad.flush();
	} catch (VPosException e) {
	    log.fatal("error", e);
	    exc = e;
	}
	// The failure is remembered and rethrown after the catch as VposUniversalException with the
	// same message.
	if (exc != null)
	    throw new VposUniversalException(exc.getMessage());
    }

    public String getPassword() {
	return password;
    }

    public void setPassword(String password) throws VposUniversalException {
	try {
	    this.password = password;
	    password = Encode.encode(password);
	    confSeguridad.setString("login", "password", password);
	    confSeguridad.flush();
	} catch (VPosException e) {
	    log.fatal("error", e);
	    throw new VposUniversalException(e.getMessage());
	}

    }

    public String getUsernamePinpad() {
	return usernamePinpad;
    }

    /**
     * The pinpad setters report failures as a fresh VPosException, unlike the login setters.
     */
    public void setUsernamePinpad(String usernamePinpad) throws VPosException {
	try {
	    this.usernamePinpad = usernamePinpad;
	    usernamePinpad = Encode.encode(usernamePinpad);
	    confSeguridad.setString("login-pinpad", "username", usernamePinpad);
	    confSeguridad.flush();
	} catch (VPosException e) {
	    log.fatal("error", e);
	    throw new VPosException(e.getMessage());
	}
    }

    public String getPasswordPinpad() {
	return passwordPinpad;
    }

    public void setPasswordPinpad(String passwordPinpad) throws VPosException {
	try {
	    this.passwordPinpad = passwordPinpad;
	    passwordPinpad = Encode.encode(passwordPinpad);
	    confSeguridad.setString("login-pinpad", "password", passwordPinpad);
	    confSeguridad.flush();
	} catch (VPosException e) {
	    log.fatal("error", e);
	    throw new VPosException(e.getMessage());
	}
    }

}
