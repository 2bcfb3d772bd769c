package ve.com.megasoft.olbpos.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ve.com.megasoft.olbpos.beans.Boton;
import ve.com.megasoft.olbpos.exceptions.OlbPosDaoException;

/**
 * Botones de la pantalla principal, de la tabla local OLBP_005_BOTONES
 * (codigo|texto|icono|clase|orden|seccion|activo). clase es la pantalla secundaria que abre.
 */
public class BotonesDao {

	static final String TABLA = "OLBP_005_BOTONES";

	/**
	 * @return los botones activos de la seccion, por orden
	 */
	public List obtenerBotonesActivos(String seccion) throws OlbPosDaoException {
		List botones = new ArrayList();
		Iterator it = ArchivoTabla.leer(TABLA).iterator();
		while (it.hasNext()) {
			Map fila = (Map) it.next();
			if (!"1".equals(fila.get("activo")) || !String.valueOf(seccion).equals(fila.get("seccion")))
				continue;
			Boton boton = new Boton();
			boton.setTexto((String) fila.get("texto"));
			boton.setIcono((String) fila.get("icono"));
			boton.setClase((String) fila.get("clase"));
			boton.setOrden(Integer.parseInt((String) fila.get("orden")));
			botones.add(boton);
		}
		Collections.sort(botones, new Comparator() {
			public int compare(Object a, Object b) {
				return ((Boton) a).getOrden() - ((Boton) b).getOrden();
			}
		});
		return botones;
	}
}
