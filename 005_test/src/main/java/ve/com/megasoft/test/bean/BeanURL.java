/*
 * Plain holder for the monitored service address. The url and the port are kept apart as text, and
 * the flag is false until it is set.
 */
package ve.com.megasoft.test.bean;

/**
 * Direccion del servicio VPOS a monitorear (testvpos.* en test.properties).
 */
public class BeanURL
{
	private String url;
	private String puerto;
	private boolean ignorarCertificado;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPuerto() {
		return puerto;
	}
	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}
	public boolean isIgnorarCertificado() {
		return ignorarCertificado;
	}
	public void setIgnorarCertificado(boolean ignorarCertificado) {
		this.ignorarCertificado = ignorarCertificado;
	}
}
