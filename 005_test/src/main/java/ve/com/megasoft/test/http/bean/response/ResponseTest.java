package ve.com.megasoft.test.http.bean.response;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One ping result kept for the failure report; toString gives the line written into the mail
 * attachment.
 */
public class ResponseTest {

	@JacksonXmlProperty(localName = "codigo")
	private String codigo;

	@JacksonXmlProperty(localName = "descripcion")
	private String descripcion;

	@JacksonXmlProperty(localName = "vtid")
	private String vtid;

	/**
	 * Has no XML name mapping, unlike the other fields. TestThread stores the test time here for
	 * successful tests as well as failed ones.
	 */
	private String fechaFalla;

	@Override
	public String toString() {
		return "[codigo=" + codigo + ", descripcion=" + descripcion + ", vtid=" + vtid + ", fecha=" + fechaFalla + "]";
	}

	/**
	 * @return the codigo
	 */
	public String getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo
	 *            the codigo to set
	 */
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * @return the descripcion
	 */
	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * @param descripcion
	 *            the descripcion to set
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	/**
	 * @return the vtid
	 */
	public String getVtid() {
		return vtid;
	}

	/**
	 * @param vtid
	 *            the vtid to set
	 */
	public void setVtid(String vtid) {
		this.vtid = vtid;
	}

	/**
	 * @return the fechaFalla
	 */
	public String getFechaFalla() {
		return fechaFalla;
	}

	/**
	 * @param fechaFalla
	 *            the fechaFalla to set
	 */
	public void setFechaFalla(String fechaFalla) {
		this.fechaFalla = fechaFalla;
	}
}
