package ve.com.megasoft.universal.bean;

/**
 * Codigo de respuesta y su descripcion (tabla de mensajes de error).
 */
public class RespuestaError {

	private String codigo = "";
	private String descripcion = "";

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
