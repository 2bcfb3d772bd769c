package ve.com.megasoft.olbpos.beans;

/**
 * Boton de la pantalla principal: texto, icono y la pantalla secundaria (clase) que abre.
 */
public class Boton {

	private String texto;
	private String icono;
	private String clase;
	private int orden;

	public String getTexto() {
		return texto;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}
	public String getIcono() {
		return icono;
	}
	public void setIcono(String icono) {
		this.icono = icono;
	}
	public String getClase() {
		return clase;
	}
	public void setClase(String clase) {
		this.clase = clase;
	}
	public int getOrden() {
		return orden;
	}
	public void setOrden(int orden) {
		this.orden = orden;
	}
}
