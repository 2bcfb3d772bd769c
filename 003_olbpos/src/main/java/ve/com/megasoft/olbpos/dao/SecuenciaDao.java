package ve.com.megasoft.olbpos.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ve.com.megasoft.olbpos.exceptions.OlbPosDaoException;

/**
 * Secuencia de las transacciones enviadas al servidor OLB, guardada en la tabla local
 * OLBP_006_SECUENCIA (una fila, columna secuencia). Tambien en modo rest.
 */
public class SecuenciaDao {

	static final String TABLA = "OLBP_006_SECUENCIA";

	private static final String[] COLUMNAS = { "secuencia" };

	/**
	 * @return la siguiente secuencia; la primera es 1
	 */
	public int obtenerSecuencia() throws OlbPosDaoException {
		synchronized (SecuenciaDao.class) {
			int secuencia = 0;
			if (ArchivoTabla.getArchivo(TABLA).exists()) {
				List filas = ArchivoTabla.leer(TABLA);
				if (!filas.isEmpty())
					secuencia = Integer.parseInt(((String) ((Map) filas.get(0)).get("secuencia")).trim());
			}
			secuencia++;
			Map fila = new HashMap();
			fila.put("secuencia", String.valueOf(secuencia));
			List filas = new ArrayList();
			filas.add(fila);
			ArchivoTabla.escribir(TABLA, COLUMNAS, filas);
			return secuencia;
		}
	}
}
