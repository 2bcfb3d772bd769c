package ve.com.megasoft.olbpos.dao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ve.com.megasoft.olbpos.beans.Proveedor;
import ve.com.megasoft.olbpos.beans.Servicio;
import ve.com.megasoft.olbpos.exceptions.OlbPosDaoException;

/**
 * Proveedores de la tabla local OLBP_002_PROVEEDORES (id|codigo|nombre). El nombre es la clave
 * del proveedor en el servidor OLB (providerId).
 */
public class ProveedorDao {

	static final String TABLA = "OLBP_002_PROVEEDORES";

	protected List obtenerProveedores() throws OlbPosDaoException {
		List proveedores = new ArrayList();
		Iterator it = ArchivoTabla.leer(TABLA).iterator();
		while (it.hasNext()) {
			Map fila = (Map) it.next();
			Proveedor proveedor = new Proveedor();
			proveedor.setId(Integer.parseInt((String) fila.get("id")));
			proveedor.setCodigo(Integer.parseInt((String) fila.get("codigo")));
			proveedor.setNombre((String) fila.get("nombre"));
			proveedores.add(proveedor);
		}
		return proveedores;
	}

	/**
	 * @param codigoProveedor el codigo del proveedor (codigo_proveedor del servicio)
	 * @param conServicios llenar la lista de servicios del proveedor
	 * @param conPropiedades con las propiedades de esos servicios
	 * @return el proveedor, o null si no existe
	 */
	public Proveedor obtenerProveedor(int codigoProveedor, boolean conServicios, boolean conPropiedades)
			throws OlbPosDaoException {
		Iterator it = obtenerProveedores().iterator();
		while (it.hasNext()) {
			Proveedor proveedor = (Proveedor) it.next();
			if (proveedor.getCodigo() != codigoProveedor)
				continue;
			if (conServicios) {
				List servicios = new ArrayList();
				Iterator its = ((ServicioDao) FactoryDriver.getDao("ServicioDao")).obtenerServicios(conPropiedades).iterator();
				while (its.hasNext()) {
					Servicio servicio = (Servicio) its.next();
					if (servicio.getCodigoProveedor() == codigoProveedor)
						servicios.add(servicio);
				}
				proveedor.setListaServicios(servicios);
			}
			return proveedor;
		}
		return null;
	}
}
