/*
 * A named property of a service, holding a value, description and optional help text, built empty
 * or from a JSON object. The JSON constructor reads nombre, descripcion and valor when present. It
 * turns help on only when ayudaActiva is the string 1 and ayuda is present and non-empty, so an
 * object built from JSON with ayudaActiva true always has a non-empty textoAyuda.
 */
package ve.com.megasoft.olbpos.beans;

import java.io.Serializable;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ServicioPropiedad implements Serializable{

	private static final long serialVersionUID = 1475211826016548490L;
	/**
	 * codigo and codigoServicio are never read from JSON and stay 0 unless their setters are
	 * called.
	 */
	int codigo;
	String nombre;
	String valor;
	String descripcion;
	int codigoServicio;
	String textoAyuda;
	boolean ayudaActiva;
	
	public ServicioPropiedad() {
		
	}
	
	public ServicioPropiedad(JSONObject json) throws JSONException{
		
		final String NOMBRE  = "nombre";
		final String DESCRIPCION = "descripcion";
		final String VALOR = "valor";
		final String AYUDA = "ayuda";
		final String AYUDA_ACTIVA = "ayudaActiva";
		
		if (json != null){
			if(json.has(NOMBRE))
				this.nombre = json.getString(NOMBRE);
			if(json.has(DESCRIPCION))
				this.descripcion = json.getString(DESCRIPCION);
			if(json.has(VALOR))
				this.valor = json.getString(VALOR);
			// Example: ayudaActiva "1" with ayuda "" leaves textoAyuda null and ayudaActiva false;
			// ayudaActiva "0" ignores any ayuda text.
			if(json.has(AYUDA_ACTIVA) && json.getString(AYUDA_ACTIVA).equals("1")){
				if(json.has(AYUDA) && !json.getString(AYUDA).equals("")){
					this.textoAyuda = json.getString(AYUDA);
					this.ayudaActiva = true;
				}
			}
			
		}
	}
	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
	
	public int getCodigoServicio() {
		return codigoServicio;
	}
	public void setCodigoServicio(int codigoServicio) {
		this.codigoServicio = codigoServicio;
	}
	
	public String getTextoAyuda() {
		return textoAyuda;
	}
	public void setTextoAyuda(String textoAyuda) {
		this.textoAyuda = textoAyuda;
	}
	
	public boolean isAyudaActiva() {
		return ayudaActiva;
	}
	public void setAyudaActiva(boolean ayudaActiva) {
		this.ayudaActiva = ayudaActiva;
	}
	
	/**
	 * Prints all seven fields on one line; unset strings show as null.
	 */
	@Override
	public String toString(){
		
		StringBuffer sb = new StringBuffer();
		sb.append("Codigo [" + codigo + "] ");
		sb.append("Nombre [" + nombre + "] ");
		sb.append("Descripcion [" + descripcion  + "] ");
		sb.append("Valor ["  + valor + "] ");
		sb.append("Codigo del servicio [" + codigoServicio + "] ");
		sb.append("Texto de Ayuda [" + textoAyuda + "] ");
		sb.append("Ayuda Activa [" + ayudaActiva + "] ");
		return sb.toString();
	}
	
}
