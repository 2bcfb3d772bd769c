/*
 * Holds a VPos response code, a BioPago response code and an optional text, set only through the
 * constructors and read through getters; toString prints both codes but not the text.
 */
package ve.com.megasoft.biopago.recursos;

public class RespuestaBioPago {

	private String codigoRespuestaBioPago = "";
	private String codigoRespuestaVPos = "";
	private String textoRespuesta = "";

	/*
	 * Constructores
	 */

	public RespuestaBioPago(String codigoRespuestaVPos, String codigoRespuestaBioPago) {
		this.codigoRespuestaBioPago = codigoRespuestaBioPago;
		this.codigoRespuestaVPos = codigoRespuestaVPos;
	}

	/**
	 * Argument order is VPos code first, then BioPago code, the reverse of the field order; the
	 * two-argument form leaves the text empty.
	 */
	public RespuestaBioPago(String codigoRespuestaVPos, String codigoRespuestaBioPago, String textoRespuesta) {
		this.codigoRespuestaBioPago = codigoRespuestaBioPago;
		this.codigoRespuestaVPos = codigoRespuestaVPos;
		this.textoRespuesta = textoRespuesta;
	}

	/*
	 * Getters
	 */
	public String getCodigoRespuestaBioPago() {
		return codigoRespuestaBioPago;
	}

	public String getCodigoRespuestaVPos() {
		return codigoRespuestaVPos;
	}

	public String getTextoRespuesta() {
		return textoRespuesta;
	}

	@Override
	public String toString(){
		return "Codigo de Respuesta:[codigoVPos = " + codigoRespuestaVPos + "][codigoBioPago = " + codigoRespuestaBioPago + "]";
	}
}
