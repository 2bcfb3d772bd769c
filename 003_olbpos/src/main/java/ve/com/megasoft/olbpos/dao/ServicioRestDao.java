package ve.com.megasoft.olbpos.dao;

import java.util.ArrayList;
import java.util.List;

import ve.com.megasoft.olbpos.beans.Servicio;

/**
 * Servicios recibidos dentro de cada proveedor de la configuracion REST; ProveedorRestDao los
 * agrega aqui. Todos vienen con sus propiedades y se tienen por activos.
 */
public class ServicioRestDao extends ServicioDao {

	private static ArrayList lista = new ArrayList();

	public void reiniciarLista() {
		lista = new ArrayList();
	}

	void agregar(Servicio servicio) {
		servicio.setActivo(true);
		lista.add(servicio);
	}

	protected List obtenerServicios(boolean conPropiedades) {
		return new ArrayList(lista);
	}
}
