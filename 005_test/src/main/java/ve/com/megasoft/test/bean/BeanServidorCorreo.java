/*
 * Plain holder for the SMTP server settings. Each setter stores its value unchanged and each
 * getter returns it, with no parsing or checks. The port is kept as text, so any conversion to a
 * number is left to the code that reads it.
 */
package ve.com.megasoft.test.bean;

/**
 * Datos del servidor de correo SMTP (eserver.* en test.properties).
 */
public class BeanServidorCorreo
{
	private String seguridad;
	private String urlIp;
	private String puerto;
	private String usuario;
	private String contrasena;
	
	public String getSeguridad() {
		return seguridad;
	}
	public void setSeguridad(String seguridad) {
		this.seguridad = seguridad;
	}
	public String getUrlIp() {
		return urlIp;
	}
	public void setUrlIp(String urlIp) {
		this.urlIp = urlIp;
	}
	public String getPuerto() {
		return puerto;
	}
	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public String getContrasena() {
		return contrasena;
	}
	public void setContrasena(String contrasena) {
		this.contrasena = contrasena;
	}
}
