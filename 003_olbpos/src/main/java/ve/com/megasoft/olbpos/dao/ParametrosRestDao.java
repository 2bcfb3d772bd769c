package ve.com.megasoft.olbpos.dao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;

import ve.com.megasoft.olbpos.beans.Parametro;

/**
 * Parametros recibidos de la configuracion REST (tipo_acceso=rest). Se guardan en memoria: un
 * cambio dura hasta la siguiente descarga de la configuracion.
 */
public class ParametrosRestDao extends ParametrosDao {

	private static ArrayList lista = new ArrayList();

	public void reiniciarLista() {
		lista = new ArrayList();
	}

	/**
	 * Carga el arreglo "parametros" de la configuracion.
	 */
	public void obtenerParametros(JSONArray parametros) throws Exception {
		for (int i = 0; i < parametros.length(); i++)
			lista.add(new Parametro(parametros.getJSONObject(i)));
	}

	public List obtenerParametros() {
		return new ArrayList(lista);
	}

	public void guardar(Parametro parametro) {
		Iterator it = lista.iterator();
		while (it.hasNext()) {
			Parametro p = (Parametro) it.next();
			if (p.getNombre().equals(parametro.getNombre())) {
				p.setValor(parametro.getValor());
				return;
			}
		}
		lista.add(parametro);
	}
}
