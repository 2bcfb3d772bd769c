package ve.com.megasoft.olbpos.transacciones;

import java.io.Serializable;
import java.util.Date;

/**
 * Datos comunes de toda transaccion. Serializable porque el archivo de transacciones y el
 * cierre de caja la guardan en disco.
 */
public abstract class Transaccion implements Serializable {

	private static final long serialVersionUID = 1L;

	// Secuencia con la que fue enviada al servidor OLB
	protected int id;

	// Tipo de transaccion (la descripcion del servicio)
	protected String tipo;

	protected Date fecha;

	protected String descripcion;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
