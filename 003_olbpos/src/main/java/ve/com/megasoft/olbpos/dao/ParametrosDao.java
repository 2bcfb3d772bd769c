/*
 * Reads and updates the product parameters kept in the local table OLBP_001_PARAMETROS through
 * ArchivoTabla, turning each row into a Parametro. guardar rereads the whole table, changes or
 * appends one row, and writes all the rows back, so each save rewrites the whole table.
 */
package ve.com.megasoft.olbpos.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ve.com.megasoft.olbpos.beans.Parametro;
import ve.com.megasoft.olbpos.exceptions.OlbPosDaoException;

/**
 * Parametros del producto, de la tabla local OLBP_001_PARAMETROS
 * (parametro|valor|descripcion|descripcion_campo).
 */
public class ParametrosDao {

	static final String TABLA = "OLBP_001_PARAMETROS";

	/**
	 * This is the column order used when rows are written back, and a new row gets these four
	 * keys.
	 */
	private static final String[] COLUMNAS = { "parametro", "valor", "descripcion", "descripcion_campo" };

	/**
	 * @return un ArrayList de Parametro
	 */
	public List obtenerParametros() throws OlbPosDaoException {
		ArrayList lista = new ArrayList();
		Iterator it = ArchivoTabla.leer(TABLA).iterator();
		while (it.hasNext()) {
			Map fila = (Map) it.next();
			Parametro parametro = new Parametro();
			parametro.setNombre((String) fila.get("parametro"));
			parametro.setValor((String) fila.get("valor"));
			parametro.setDescripcion((String) fila.get("descripcion"));
			parametro.setNombreCampo((String) fila.get("descripcion_campo"));
			lista.add(parametro);
		}
		return lista;
	}

	/**
	 * Cambia el valor del parametro con el mismo nombre; uno nuevo se agrega al final.
	 */
	public void guardar(Parametro parametro) throws OlbPosDaoException {
		List filas = ArchivoTabla.leer(TABLA);
		Map encontrada = null;
		Iterator it = filas.iterator();
		// The search stops at the first row whose parametro equals the name, so when names repeat
		// only the first row changes.
		while (it.hasNext() && encontrada == null) {
			Map fila = (Map) it.next();
			if (parametro.getNombre().equals(fila.get("parametro")))
				encontrada = fila;
		}
		// The descriptions are taken from the bean only for a new row. An existing row keeps its
		// stored descriptions, and only its valor is replaced.
		if (encontrada == null) {
			encontrada = new HashMap();
			encontrada.put("parametro", parametro.getNombre());
			encontrada.put("descripcion", parametro.getDescripcion());
			encontrada.put("descripcion_campo", parametro.getNombreCampo());
			filas.add(encontrada);
		}
		encontrada.put("valor", parametro.getValor());
		ArchivoTabla.escribir(TABLA, COLUMNAS, filas);
	}
}
