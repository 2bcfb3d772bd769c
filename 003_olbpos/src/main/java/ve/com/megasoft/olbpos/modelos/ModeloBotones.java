package ve.com.megasoft.olbpos.modelos;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.dao.BotonesDao;
import ve.com.megasoft.olbpos.dao.FactoryDriver;
import ve.com.megasoft.olbpos.exceptions.OlbPosDaoException;

/**
 * Responsable de las operaciones relacionadas con el manejo de los botones para el usuario
 * del sistema.
 */
public class ModeloBotones extends ModeloBasico {
	/**
	 * logger.
	 */
	private static final Logger log = LogManager.getLogger(ModeloBotones.class);

	/**
	 * obtiene la lista de botones activos del sistema.
	 *
	 * @return una lista con los botones activos del sistema.
	 *
	 * @throws Exception en caso de error.
	 */
	public List obtenerBotonesActivos(String seccion) throws Exception {
		BotonesDao botonesDao;

		try {
			// The DAO comes from FactoryDriver. Only OlbPosDaoException is logged; other
			// exceptions propagate without a log entry.
			botonesDao = (BotonesDao) FactoryDriver.getDao("BotonesDao");

			return botonesDao.obtenerBotonesActivos(seccion);
		} catch (OlbPosDaoException e) {
			log.error("Error consultando los botones activos del sistema", e);
			throw e;
		}
	}
}
