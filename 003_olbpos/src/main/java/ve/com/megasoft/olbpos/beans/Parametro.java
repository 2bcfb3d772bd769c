/*
 * A configuration parameter with a name, value, description and field name, built empty or from a
 * JSON object. The JSON constructor copies each key only when it is present, so missing keys leave
 * their fields null. A null object gives the same all-null result as the no-argument constructor.
 * The string constants are parameter names, each holding its own identifier as text, and toString
 * renders all four fields on one line.
 */
package ve.com.megasoft.olbpos.beans;

import java.io.Serializable;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class Parametro implements Serializable{

	private static final long serialVersionUID = 3228106201302653232L;
	public static final String MAXIMO_RECARGAS = "MAXIMO_RECARGAS";
	public static final String TECLADO_VIRTUAL = "TECLADO_VIRTUAL";
	public static final String COMPANIA = "COMPANIA";
	public static final String ADQUIRIENTE = "ADQUIRIENTE";
	public static final String RIF_ENTIDAD = "RIF_ENTIDAD";
	public static final String CODIGO_VTID = "CODIGO_VTID";
	public static final String SERVER_PROTOCOLO = "SERVER_PROTOCOLO";
	public static final String SERVER_HOST = "SERVER_HOST";
	public static final String SERVER_PORT = "SERVER_PORT";
	public static final String SERVER_REST_SERVICE = "SERVER_REST_SERVICE";
	public static final String SERVER_TIMEOUT = "SERVER_TIMEOUT";
	public static final String COLUMNAS_RECIBO = "COLUMNAS_RECIBO";
	public static final String RUTA_RECIBO = "RUTA_RECIBO";
	public static final String RUTA_RECIBO_CIERRE = "RUTA_RECIBO_CIERRE";
	public static final String INTEGRADA = "INTEGRADA";
	public static final String IMPRIMIR_RECIBO = "IMPRIMIR_RECIBO";
	public static final String MAXIMO_COLUMNAS = "MAXIMO_COLUMNAS";
	public static final String TRANSACCION_CANAL = "TRANSACCION_CANAL";
	public static final String TRANSACCION_TIPO = "TRANSACCION_TIPO";
	public static final String TRANSACCION_CONSULTA = "TRANSACCION_CONSULTA";
	public static final String TRANSACCION_REVERSO = "TRANSACCION_REVERSO";
	public static final String TRANSACCION_ANULACION = "TRANSACCION_ANULACION";
	public static final String TIPOS_PERSONAS = "TIPOS_PERSONAS";
	public static final String TIPOS_CUENTAS = "TIPOS_CUENTAS";
	public static final String TIEMPO_ESPERA = "TIEMPO_ESPERA";
	public static final String NOMBRE_IMPRESORA = "NOMBRE_IMPRESORA";
	public static final String CLASE_IMPRESORA = "CLASE_IMPRESORA";
	public static final String PUERTO_IMPRESORA = "PUERTO_IMPRESORA";
	public static final String ESTADO_IMPRESORA = "ESTADO_IMPRESORA";	
	public static final String UBICACION_IMPRESORA = "UBICACION_IMPRESORA";
	public static final String TIPO_IMPRESORA = "TIPO_IMPRESORA";
	public static final String EJEX = "EJEX";
	public static final String EJEY = "EJEY";
	public static final String REINTENTOS = "REINTENTOS";
	public static final String REINTENTOS_ESPERA = "REINTENTOS_ESPERA";
	public static final String MINUTOS_ACTUALIZACION = "MINUTOS_ACTUALIZACION";
	public static final String ACQ_INICIO_FIN = "ACQ_INICIO_FIN";
	public static final String CODIGOS_REINTENTOS = "CODIGOS_REINTENTOS";
	
	/**
	 * Filled from the JSON key parametro, not nombre.
	 */
	private String nombre;
	private String valor;
	private String descripcion;
	/**
	 * Filled from the JSON key descripcion_campo.
	 */
	private String nombreCampo;
	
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
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getNombreCampo() {
		return nombreCampo;
	}
	public void setNombreCampo(String nombreCampo) {
		this.nombreCampo = nombreCampo;
	}
	
	public Parametro() {
		
	}
	/**
	 * Example: {"parametro":"SERVER_PORT","valor":"8080"} gives nombre SERVER_PORT and valor 8080,
	 * with descripcion and nombreCampo left null. JSONException is declared, but the has checks
	 * keep getString from being called on an absent key.
	 */
	public Parametro(JSONObject json) throws JSONException{
		
		final String VALOR = "valor";
		final String DESCRIPCION = "descripcion";
		final String DESCRIPCION_CAMPO = "descripcion_campo";
		final String PARAMETRO = "parametro";
		
		if (json != null){
			if(json.has(PARAMETRO))
				this.nombre = json.getString(PARAMETRO);
			if(json.has(VALOR))
				this.valor = json.getString(VALOR);
			if(json.has(DESCRIPCION))
				this.descripcion = json.getString(DESCRIPCION);
			if(json.has(DESCRIPCION_CAMPO))
				this.nombreCampo = json.getString(DESCRIPCION_CAMPO);
		}
	}
	/**
	 * Writes the fields as bracketed, space-separated values in the order nombre, valor,
	 * descripcion, nombreCampo; null fields print as null, and the result ends with a space.
	 */
	@Override
	public String toString(){
		
		StringBuffer sb = new StringBuffer();
		sb.append("Nombre [" + nombre + "] ");
		sb.append("Valor [" + valor + "] ");
		sb.append("Descripcion [" + descripcion  + "] ");
		sb.append("Campo ["  + nombreCampo + "] ");
		
		return sb.toString();
	}
}
