package b2b.platform.base;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Named fields of one message (ISO fields bNNN/IbNNN, header and private fields). Names are
 * matched without regard to case, since callers write the same field as SeqNum/seqnum or
 * vtid/VTID; the name first given is kept for toString.
 */
public class IsoCmdTransport {

	private final Map<String, String> nombres = new HashMap<String, String>();
	private final Map<String, String> valores = new HashMap<String, String>();

	public void addField(String nombre, String valor) {
		String clave = nombre.toLowerCase();
		if (!nombres.containsKey(clave))
			nombres.put(clave, nombre);
		valores.put(clave, valor);
	}

	public void addField(String nombre, int valor) {
		addField(nombre, String.valueOf(valor));
	}

	/** The value, or null when the field is absent. */
	public String getString(String nombre) {
		return valores.get(nombre.toLowerCase());
	}

	/** The value as a number, or 0 when the field is absent or empty. */
	public int getInt(String nombre) {
		String valor = getString(nombre);
		if (valor == null || valor.trim().length() == 0)
			return 0;
		return Integer.parseInt(valor.trim());
	}

	/** key=value, key=value ... in the order of the names. */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(valores).entrySet()) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(nombres.get(e.getKey())).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
