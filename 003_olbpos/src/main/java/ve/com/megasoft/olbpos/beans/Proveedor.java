/*
 * A provider with an id, code, name and raw list of services, built empty or from a JSON object.
 * The JSON constructor reads id and codigo as ints and nombre as a string, each only when present.
 * It never fills the service list, which stays null until setListaServicios is called.
 */
package ve.com.megasoft.olbpos.beans;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class Proveedor implements Serializable{

	private static final long serialVersionUID = 1475211826016548490L;

	int id;
	int codigo;
	String nombre;
	List listaServicios;
	
	public Proveedor() {		
	}
	
	public Proveedor(JSONObject json) throws JSONException{
		
		final String ID = "id";
		final String CODIGO = "codigo";
		final String NOMBRE = "nombre";
		
		if (json != null){
			if(json.has(ID))
				this.id = json.getInt(ID);
			if(json.has(CODIGO))
				this.codigo = json.getInt(CODIGO);
			if(json.has(NOMBRE))
				this.nombre = json.getString(NOMBRE);
		}
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public List getListaServicios() {
		return listaServicios;
	}

	public void setListaServicios(List listaServicios) {
		this.listaServicios = listaServicios;
	}

	/**
	 * Prints codigo and nombre, then each service's own text; id is left out, and a null list
	 * prints only the header.
	 */
	@Override
	public String toString(){
		
		StringBuffer sb = new StringBuffer();
		sb.append("Codigo [" + codigo + "] ");
		sb.append("Nombre [" + nombre + "] ");
		sb.append("---Servicios Asociados---");
				
		if(listaServicios!=null){
			Iterator it = listaServicios.iterator();
			while (it.hasNext()) {
				// The cast requires every list element to be a Servicio; any other type throws
				// ClassCastException.
				Servicio s = (Servicio) it.next();
				sb.append(s.toString());
			}
		}			
		return sb.toString();
	}
}
