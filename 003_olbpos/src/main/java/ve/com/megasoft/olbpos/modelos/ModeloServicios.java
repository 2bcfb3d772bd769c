package ve.com.megasoft.olbpos.modelos;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.dao.FactoryDriver;
import ve.com.megasoft.olbpos.dao.ServicioDao;
import ve.com.megasoft.olbpos.exceptions.OlbPosDaoException;

/**
 * Responsable de las operaciones relacionadas con el manejo de los servicios del sistema.
 */
public class ModeloServicios extends ModeloBasico {
	/**
	 * logger.
	 */
	private static final Logger log = LogManager.getLogger(ModeloServicios.class);
	
	
	/**
	 * obtiene la lista de servicios activos del sistema.
	 *
	 * @return una lista con los servicios activos del sistema.
	 *
	 * @throws Exception en caso de error.
	 */
	public List obtenerServiciosActivos() throws Exception {
		ServicioDao servicioDao;

		try {
			servicioDao = (ServicioDao) FactoryDriver.getDao(
					"ServicioDao");

			// The DAO comes from FactoryDriver. Only OlbPosDaoException is logged; other
			// exceptions propagate without a log entry.
			return servicioDao.obtenerServiciosActivos(true);
		} catch (OlbPosDaoException e) {
			log.error("Error consultando los servicios disponibles", e);
			throw e;
		}
	}
}
