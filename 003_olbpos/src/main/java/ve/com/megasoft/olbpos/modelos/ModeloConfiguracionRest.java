/*
 * Fetches a JSON configuration over REST and loads it into the REST data access objects.
 * prepararConfiguracion leads to recuperarConfiguracion, which calls obtenerConfiguracion and then
 * loads the "parametros" array before the "proveedores" array. The URL, VTID and timeout are read
 * from the properties held by ControladorOlb, so that controller must have loaded its properties
 * first.
 */
package ve.com.megasoft.olbpos.modelos;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;

import ve.com.megasoft.olbpos.dao.ParametrosRestDao;
import ve.com.megasoft.olbpos.dao.ProveedorRestDao;
import ve.com.megasoft.olbpos.dao.ServicioRestDao;
import ve.com.megasoft.olbpos.net.rest.RestPostClient;

/**
 * Modelo que se encarga de manejar las operaciones asociadas con la
 * data de configuracion que contine los parametros y servicios para el funcionamiento
 * del producto
 * 
 */
public class ModeloConfiguracionRest {

	/**
	 * logger.
	 */
	private static final Logger log = LogManager.getLogger(ModeloConfiguracionRest.class);
	
	/**
	 * Permite obtener la configuracion REST desde el servicio web.
	 * 
	 * @return la configuracion obtenida
	 */
	public JSONObject obtenerConfiguracion() throws Exception{
		
		log.info("obteniendo la configuraci"+'\u00ef'+'\u00bf'+'\u00bd'+"n v"+'\u00ef'+'\u00bf'+'\u00bd'+"a REST");
		
		RestPostClient rpc= new RestPostClient();
		try{
		String url=ControladorOlb.getProdiedades().getProperty("url_olbconfig");
		String vtid=ControladorOlb.getProdiedades().getProperty("vtid");
		
		// The VTID is added to the path only when it is present and not empty, giving the base URL
		// followed by "/vtid/" and the VTID.
		if (vtid != null && !vtid.equals("")) {
			url += "/vtid/" + vtid;
		}
		
		String timeout=ControladorOlb.getProdiedades().getProperty("olbconfig_timeout");
		
		// If the response is not a JSON object, the JSONObject constructor throws; the catch logs
		// the error and rethrows it.
		String r=rpc.get(url, timeout);
		
		if (log.isDebugEnabled()) {
			log.debug("Respuesta obtenida " + r);
		}
		
		return new JSONObject(r);
		
		}catch(Exception e){
			log.error("Error en la consulta de configuraci"+'\u00ef'+'\u00bf'+'\u00bd'+"n v"+'\u00ef'+'\u00bf'+'\u00bd'+"a REST",e);
			throw e; 
		}
		
	}
	
	public void prepararConfiguracion() throws Exception {
		recuperarConfiguracion();
	}
	
	public void recuperarConfiguracion() throws Exception {
		JSONObject json = obtenerConfiguracion();
		
		cargarParametros(json);
		cargarProveedores(json);
	}
	
	public void cargarParametros(JSONObject json) throws Exception {
		ParametrosRestDao parametrosDao = new ParametrosRestDao();
		
		// The list is reset before loading; getJSONArray throws if the "parametros" key is
		// missing.
		parametrosDao.reiniciarLista();
		
		parametrosDao.obtenerParametros(json.getJSONArray("parametros"));
	}
	
	public void cargarProveedores(JSONObject json) throws Exception {
		ProveedorRestDao dao = new ProveedorRestDao();
		
		ServicioRestDao daoServicios = new ServicioRestDao();
		
		dao.reiniciarLista();
		// Both the provider and service lists are reset, though only the "proveedores" array is
		// read here.
		daoServicios.reiniciarLista();
		
		dao.obtenerProveedores(json.getJSONArray("proveedores"));
	}
}
