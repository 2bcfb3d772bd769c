/*
 * Builds Servicio beans from the local services table and, when asked, attaches each service's
 * properties by matching codigo_servicio to the service id. obtenerServiciosActivos and
 * obtenerServicio both filter the full list from obtenerServicios, so each lookup rereads the
 * tables. A subclass that overrides obtenerServicios changes the source for both lookups.
 */
package ve.com.megasoft.olbpos.dao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ve.com.megasoft.olbpos.beans.Servicio;
import ve.com.megasoft.olbpos.beans.ServicioPropiedad;
import ve.com.megasoft.olbpos.exceptions.OlbPosDaoException;

/**
 * Servicios de las tablas locales OLBP_003_SERVICIOS
 * (id|nombre|descripcion|clase|consulta|reverso|activo|codigo_proveedor) y
 * OLBP_004_SERVICIO_PROPIEDADES (codigo|codigo_servicio|nombre|valor|descripcion|ayuda|ayuda_activa),
 * en el orden de la tabla.
 */
public class ServicioDao {

	static final String TABLA = "OLBP_003_SERVICIOS";

	static final String TABLA_PROPIEDADES = "OLBP_004_SERVICIO_PROPIEDADES";

	/**
	 * @return todos los servicios; con sus propiedades si se piden
	 */
	protected List obtenerServicios(boolean conPropiedades) throws OlbPosDaoException {
		List servicios = new ArrayList();
		// The properties table is read once and then scanned again for every service, so the cost
		// grows with services times properties. It stays null when properties are not wanted, and
		// it is only used under that same flag.
		List propiedades = conPropiedades ? ArchivoTabla.leer(TABLA_PROPIEDADES) : null;
		Iterator it = ArchivoTabla.leer(TABLA).iterator();
		while (it.hasNext()) {
			Map fila = (Map) it.next();
			Servicio servicio = new Servicio();
			// id and codigo_proveedor must hold integer text. A missing or non-numeric value makes
			// parseInt throw NumberFormatException rather than OlbPosDaoException.
			servicio.setCodigo(Integer.parseInt((String) fila.get("id")));
			servicio.setNombre((String) fila.get("nombre"));
			servicio.setDescripcion((String) fila.get("descripcion"));
			servicio.setNombreClase((String) fila.get("clase"));
			// A flag is true only for the exact text "1". Values such as "0", an empty string, "
			// 1" or a missing column all give false.
			servicio.setConsulta("1".equals(fila.get("consulta")));
			servicio.setReverso("1".equals(fila.get("reverso")));
			servicio.setActivo("1".equals(fila.get("activo")));
			servicio.setCodigoProveedor(Integer.parseInt((String) fila.get("codigo_proveedor")));
			if (conPropiedades) {
				ArrayList lista = new ArrayList();
				Iterator itp = propiedades.iterator();
				while (itp.hasNext()) {
					Map fp = (Map) itp.next();
					// The match compares text, so service 12 matches codigo_servicio "12" but not
					// "012" or "12 ".
					if (!String.valueOf(servicio.getCodigo()).equals(fp.get("codigo_servicio")))
						continue;
					ServicioPropiedad propiedad = new ServicioPropiedad();
					propiedad.setCodigo(Integer.parseInt((String) fp.get("codigo")));
					propiedad.setCodigoServicio(servicio.getCodigo());
					propiedad.setNombre((String) fp.get("nombre"));
					propiedad.setValor((String) fp.get("valor"));
					propiedad.setDescripcion((String) fp.get("descripcion"));
					propiedad.setTextoAyuda((String) fp.get("ayuda"));
					propiedad.setAyudaActiva("1".equals(fp.get("ayuda_activa")));
					lista.add(propiedad);
				}
				servicio.setListaPropiedades(lista);
			}
			servicios.add(servicio);
		}
		return servicios;
	}

	/**
	 * Table order is kept, and inactive services are dropped.
	 */
	public List obtenerServiciosActivos(boolean conPropiedades) throws OlbPosDaoException {
		List activos = new ArrayList();
		Iterator it = obtenerServicios(conPropiedades).iterator();
		while (it.hasNext()) {
			Servicio servicio = (Servicio) it.next();
			if (servicio.isActivo())
				activos.add(servicio);
		}
		return activos;
	}

	/**
	 * @return el servicio con ese codigo, o null si no existe
	 */
	public Servicio obtenerServicio(int codigo, boolean conPropiedades) throws OlbPosDaoException {
		// Returns the first service with that codigo, so when ids repeat, later rows are never
		// returned.
		Iterator it = obtenerServicios(conPropiedades).iterator();
		while (it.hasNext()) {
			Servicio servicio = (Servicio) it.next();
			if (servicio.getCodigo() == codigo)
				return servicio;
		}
		return null;
	}
}
