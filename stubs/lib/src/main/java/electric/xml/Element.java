/*
 * Replacement of outside code not served by any registry (the electric.xml parser used by
 * b2b.util.xmldb.XMLquery). Only the members XMLquery calls, handing on to the JDK DOM and XPath.
 */
package electric.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Un elemento del documento.
 */
public class Element {

	private final org.w3c.dom.Element dom;

	Element(org.w3c.dom.Element dom) {
		this.dom = dom;
	}

	/**
	 * Los elementos que da la expresion, evaluada desde este elemento (una ruta que empieza con /
	 * parte de la raiz del documento). Sin coincidencias la lista queda vacia.
	 */
	public Elements getElements(XPath xpath) throws Exception {
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
				.evaluate(xpath.getExpression(), dom, XPathConstants.NODESET);
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				list.add(new Element((org.w3c.dom.Element) nodes.item(i)));
		}
		return new Elements(list);
	}

	/**
	 * El texto del primer hijo con ese nombre, o null si no lo hay.
	 */
	public String getTextString(String name) {
		for (Node n = dom.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				return n.getTextContent();
		}
		return null;
	}
}
