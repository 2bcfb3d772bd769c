/*
 * Replacement of outside code not served by any registry (the electric.xml parser used by
 * b2b.util.xmldb.XMLquery). Only the members XMLquery calls, handing on to the JDK DOM and XPath.
 */
package electric.xml;

import java.util.List;

/**
 * Recorrido de una lista de elementos.
 */
public class Elements {

	private final List<Element> list;
	private int pos = 0;

	Elements(List<Element> list) {
		this.list = list;
	}

	public int size() {
		return list.size();
	}

	public boolean hasMoreElements() {
		return pos < list.size();
	}

	/** El siguiente elemento, o null si ya no quedan. */
	public Element next() {
		return pos < list.size() ? list.get(pos++) : null;
	}
}
