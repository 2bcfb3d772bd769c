/*
 * Plain serializable holder of what a service query returned: its OLB id, approval code, server
 * date and time, sequence and returned item.
 */
package ve.com.megasoft.olbpos.transacciones;

import java.io.Serializable;

import ve.com.megasoft.olbpos.net.rest.bean.BeanItem;

/**
 * Datos de la consulta de un servicio, que la anulacion envia luego como transaccion original.
 */
public class TransaccionData implements Serializable {

	/**
	 * Fixed at 1 so stored copies stay readable across builds as long as the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive field, so it reads 0 until setOlbIdConsulta is called.
	 */
	private long olbIdConsulta;

	private String codigoAprobacionConsulta;

	// yyyy-MM-dd y HH:mm:ss tal como los devuelve el servidor
	private String fecha;

	private String hora;

	private String secuencia;

	/**
	 * BeanItem is Serializable, so the item is written to disk together with this object.
	 */
	private BeanItem dataItem;

	public long getOlbIdConsulta() {
		return olbIdConsulta;
	}

	public void setOlbIdConsulta(long olbIdConsulta) {
		this.olbIdConsulta = olbIdConsulta;
	}

	public void setCodigoAprobacionConsulta(String codigoAprobacionConsulta) {
		this.codigoAprobacionConsulta = codigoAprobacionConsulta;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getSecuencia() {
		return secuencia;
	}

	public void setSecuencia(String secuencia) {
		this.secuencia = secuencia;
	}

	public BeanItem getDataItem() {
		return dataItem;
	}

	public void setDataItem(BeanItem dataItem) {
		this.dataItem = dataItem;
	}
}
