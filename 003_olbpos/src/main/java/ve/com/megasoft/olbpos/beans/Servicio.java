/*
 * A service offered by a provider, built empty or from a JSON object together with the provider's
 * code. The JSON constructor reads the scalar fields when present, then merges the parametros and
 * validaciones arrays into one list of ServicioPropiedad, with parameters first.
 * getListaPropiedadesAsMap turns that list into a name-to-value map, and toString prints the
 * service followed by each property. The string constants are property names, each holding its own
 * identifier as text.
 */
package ve.com.megasoft.olbpos.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class Servicio implements Serializable{
		
	private static final long serialVersionUID = 1475211826016548490L;
	
	public static final String CONSULTAR_DEUDA = "CONSULTAR_DEUDA";
	public static final String REQUIERE_CEDULA = "REQUIERE_CEDULA";
	public static final String TIPO_DATO_SERVICIO = "TIPO_DATO_SERVICIO";
	public static final String REQUIERE_TIPO_PERSONA = "REQUIERE_TIPO_PERSONA";
	public static final String TEXTO_SERVICIO = "TEXTO_SERVICIO";
	public static final String TEXTO_SERVICIO_PLACEHOLDER = "TEXTO_SERVICIO_PLACEHOLDER";
	public static final String TEXTO_MONTO = "TEXTO_MONTO";
	public static final String TEXTO_SALDO = "TEXTO_SALDO";
	public static final String TEXTO_SALDO_VENCIDO = "TEXTO_SALDO_VENCIDO";
	public static final String TEXTO_SALDO_ACTUAL = "TEXTO_SALDO_ACTUAL";
	public static final String TEXTO_SALDO_TOTAL = "TEXTO_SALDO_TOTAL";
	public static final String TEXTO_SIN_SALDO_PENDIENTE = "TEXTO_SIN_SALDO_PENDIENTE";
	public static final String TEXTO_NOMBRE_CLIENTE = "TEXTO_NOMBRE_CLIENTE";
	
	public static final String NO_MOSTRAR_SALDO_VENCIDO = "NO_MOSTRAR_SALDO_VENCIDO";
	public static final String NO_MOSTRAR_SALDO_ACTUAL = "NO_MOSTRAR_SALDO_ACTUAL";
	public static final String NO_MOSTRAR_SALDO_TOTAL = "NO_MOSTRAR_SALDO_TOTAL";
	public static final String NO_EDITABLE_SALDO_VENCIDO = "NO_EDITABLE_SALDO_VENCIDO";
	public static final String NO_EDITABLE_SALDO_ACTUAL = "NO_EDITABLE_SALDO_ACTUAL";
	public static final String NO_EDITABLE_SALDO_TOTAL = "NO_EDITABLE_SALDO_TOTAL";
	public static final String NO_PERMITE_PAGO_ADELANTADO = "NO_PERMITE_PAGO_ADELANTADO";
	
	int codigo;
	String nombre;
	String descripcion;
	String nombreClase;
	/**
	 * The JSON constructor never sets this, so it stays false unless setActivo is called.
	 */
	boolean activo;
	boolean consulta;
	boolean reverso;
	int codigoProveedor;
	/**
	 * Raw list expected to hold ServicioPropiedad objects, since the map and toString methods cast
	 * each element to that type; it is null after the no-argument constructor.
	 */
	List listaPropiedades;
	
	public Servicio() {
	}
	
	/**
	 * codigoProveedor comes from the caller, not from the JSON.
	 */
	public Servicio(JSONObject json, int codigoProveedor) throws JSONException{
		
		final String ID = "id";	
		final String NOMBRE  = "nombre";
		final String DESCRIPCION = "descripcion";
		final String NOMBRE_CLASE = "clase";
		final String CONSULTA = "consulta";
		final String REVERSO = "reverso";
		final String PARAMETROS = "parametros";
		final String VALIDACIONES = "validaciones";
		
		// Created before the null check, so even a null json gives an empty list rather than null.
		listaPropiedades = new ArrayList();
		if (json != null){
			if(json.has(ID))
				this.codigo = json.getInt(ID);
			if(json.has(NOMBRE))
				this.nombre = json.getString(NOMBRE);
			if(json.has(DESCRIPCION))
				this.descripcion = json.getString(DESCRIPCION);
			if(json.has(NOMBRE_CLASE))
				this.nombreClase = json.getString(NOMBRE_CLASE);
			// Only the int 1 means true; 0, 2 or any other number gives false, and a missing key
			// leaves the field false.
			if(json.has(CONSULTA))
				this.consulta = json.getInt(CONSULTA)==1;
			if(json.has(REVERSO))
				this.reverso = json.getInt(REVERSO)==1;

			// Assigned only inside the null check, so a null json leaves codigoProveedor at 0 even
			// when a code is passed.
			this.codigoProveedor = codigoProveedor;
			
			// Unlike the scalar keys, parametros and validaciones are read without a has check, so
			// getJSONArray throws JSONException if either is missing or is not an array.
			JSONArray parametros = json.getJSONArray(PARAMETROS);
			for (int i = 0; i < parametros.length(); i++) {
				ServicioPropiedad propiedad = new ServicioPropiedad(parametros.getJSONObject(i));
				listaPropiedades.add(propiedad);
			}
			
			JSONArray validaciones = json.getJSONArray(VALIDACIONES);
			for (int i = 0; i < validaciones.length(); i++) {
				ServicioPropiedad propiedad = new ServicioPropiedad(validaciones.getJSONObject(i));
				listaPropiedades.add(propiedad);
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
	
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public boolean isActivo() {
		return activo;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}
	
	public int getCodigoProveedor() {
		return codigoProveedor;
	}
	public void setCodigoProveedor(int codigoProveedor) {
		this.codigoProveedor = codigoProveedor;
	}
	
	public List getListaPropiedades() {
		return listaPropiedades;
	}

	/**
	 * Builds a new HashMap keyed by each property's nombre. When two properties share a name, the
	 * later one wins: a parametro LIMITE=10 followed by a validacion LIMITE=20 maps LIMITE to 20.
	 * A null list gives an empty map.
	 */
	public Map getListaPropiedadesAsMap(){
		
		Map parametros = new HashMap(); 
		
		if(this.listaPropiedades!=null){
			Iterator it = listaPropiedades.iterator();
			while (it.hasNext()) {
				ServicioPropiedad sp = (ServicioPropiedad) it.next();
				parametros.put(sp.getNombre(), sp.getValor());
			}
		}
		
		return parametros;
	}
	
	public void setListaPropiedades(List listaPropiedades) {
		this.listaPropiedades = listaPropiedades;
	}

	public String getNombreClase() {
		return nombreClase;
	}

	public void setNombreClase(String nombreClase) {
		this.nombreClase = nombreClase;
	}

	public boolean isConsulta() {
		return consulta;
	}

	public void setConsulta(boolean consulta) {
		this.consulta = consulta;
	}
	
	public boolean isReverso() {
		return reverso;
	}

	public void setReverso(boolean reverso) {
		this.reverso = reverso;
	}

	/**
	 * Prints codigo, descripcion, activo, consulta and codigoProveedor; nombre, nombreClase and
	 * reverso are not included.
	 */
	@Override
	public String toString(){
		
		StringBuffer sb = new StringBuffer();
		sb.append("Codigo [" + codigo + "] ");
		sb.append("Descripcion [" + descripcion  + "] ");
		sb.append("Activo [" + activo + "] ");
		sb.append("Consulta [" + consulta + "] ");
		sb.append("Codigo del proveedor [" + codigoProveedor + "] ");
		sb.append("---Propiedades asociadas---");
				
		if(listaPropiedades!=null){
			Iterator it = listaPropiedades.iterator();
			while (it.hasNext()) {
				ServicioPropiedad sp = (ServicioPropiedad) it.next();
				sb.append(sp.toString());
			}
		}
		return sb.toString();
	}
}
