package ve.com.megasoft.olbpos.modelos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.beans.Parametro;
import ve.com.megasoft.olbpos.dao.FactoryDriver;
import ve.com.megasoft.olbpos.dao.ParametrosDao;
import ve.com.megasoft.olbpos.exceptions.OlbPosDaoException;

/**
 * Responsable de las operaciones relacionadas con el manejo de los
 * parametros del sistema.
 */
public class ModeloParametros extends ModeloBasico {
	/**
	 * logger.
	 */
	private static final Logger log = LogManager.getLogger(ModeloParametros.class);

	/**
	 * obtiene la lista de parametros del sistema.
	 *
	 * @return una lista con los parametros del sistema.
	 *
	 * @throws Exception en caso de error.
	 */
	public List obtenerParametros()
		throws Exception {
		ParametrosDao parametrosDao;

		try {
			parametrosDao = (ParametrosDao) FactoryDriver.getDao(
					"ParametrosDao");

			return parametrosDao.obtenerParametros();
		} catch (OlbPosDaoException e) {
			log.error("Error consultando los parametros del sistema", e);
			throw e;
		}
	}

	/**
	 * obtiene el mapa de parametros del sistema.
	 *
	 * @return un mapa con los parametros del sistema.
	 *
	 * @throws Exception en caso de error.
	 */
	public HashMap obtenerParametrosHashMap() throws Exception {
		// The cast requires the DAO to return an ArrayList. A null list gives an empty map.
		ArrayList lista = (ArrayList) obtenerParametros();
		HashMap mapa = new HashMap();

		if (lista != null) {
			Iterator it = lista.iterator();

			while (it.hasNext()) {
				Parametro parametro = (Parametro) it.next();
				// If a name repeats, the later value overwrites the earlier one. A null value is
				// still stored, so containsKey reports it as present.
				mapa.put(parametro.getNombre(),
					parametro.getValor());
			}
		}

		return mapa;
	}

	/**
	 * Almacena el parametro indicado.
	 *
	 * @param parametro el parametro.
	 *
	 * @throws Exception en caso de cualquier error.
	 */
	public void guardarParametro(Parametro parametro)
		throws Exception {
		ParametrosDao parametrosDao;

		try {
			parametrosDao = (ParametrosDao) FactoryDriver.getDao(
					"ParametrosDao");
			parametrosDao.guardar(parametro);
		} catch (Exception e) {
			// Logs the parameter itself first, so the failing values appear next to the error
			// before it is rethrown.
			log.error(parametro);
			
			log.error("Error guardando el par" + '\u00ef' + '\u00bf' + '\u00bd' + "metro indicado",e);

			throw e;
		}
	}
}
