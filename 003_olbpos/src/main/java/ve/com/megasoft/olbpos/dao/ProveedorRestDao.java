package ve.com.megasoft.olbpos.dao;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

import ve.com.megasoft.olbpos.beans.Proveedor;
import ve.com.megasoft.olbpos.beans.Servicio;

/**
 * Proveedores recibidos de la configuracion REST. Cada proveedor trae sus servicios en el
 * arreglo "servicios", que pasan a ServicioRestDao.
 */
public class ProveedorRestDao extends ProveedorDao {

	private static ArrayList lista = new ArrayList();

	public void reiniciarLista() {
		lista = new ArrayList();
	}

	/**
	 * Carga el arreglo "proveedores" de la configuracion.
	 */
	public void obtenerProveedores(JSONArray proveedores) throws Exception {
		ServicioRestDao servicioDao = new ServicioRestDao();
		for (int i = 0; i < proveedores.length(); i++) {
			JSONObject json = proveedores.getJSONObject(i);
			Proveedor proveedor = new Proveedor(json);
			List servicios = new ArrayList();
			JSONArray arreglo = json.optJSONArray("servicios");
			for (int j = 0; arreglo != null && j < arreglo.length(); j++) {
				Servicio servicio = new Servicio(arreglo.getJSONObject(j), proveedor.getCodigo());
				servicioDao.agregar(servicio);
				servicios.add(servicio);
			}
			proveedor.setListaServicios(servicios);
			lista.add(proveedor);
		}
	}

	protected List obtenerProveedores() {
		return new ArrayList(lista);
	}
}
