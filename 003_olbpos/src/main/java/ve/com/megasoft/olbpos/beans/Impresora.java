/*
 * Holds the configured printer's settings as plain get/set pairs with no checks, so each field
 * keeps whatever the loader sets.
 */
package ve.com.megasoft.olbpos.beans;

/**
 * Datos de la impresora configurada en los parametros del producto.
 */
public class Impresora {

	private String nombre;
	private String clase;
	/**
	 * Both flags are false until set, as Java defaults booleans.
	 */
	private boolean conexionLocal;
	private boolean activa;
	// "Normal", "Fiscal" o "Fiscal Archivo"
	private String tipo;
	/**
	 * Port and path are kept side by side; nothing here ties either one to a given tipo, and both
	 * stay null unless set.
	 */
	private String puerto;
	private String path;

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getClase() {
		return clase;
	}
	public void setClase(String clase) {
		this.clase = clase;
	}
	public boolean isConexionLocal() {
		return conexionLocal;
	}
	public void setConexionLocal(boolean conexionLocal) {
		this.conexionLocal = conexionLocal;
	}
	public boolean isActiva() {
		return activa;
	}
	public void setActiva(boolean activa) {
		this.activa = activa;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getPuerto() {
		return puerto;
	}
	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
