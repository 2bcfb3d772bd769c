/*
 * Replacement of outside code not served by any registry (the electric.xml parser used by
 * b2b.util.xmldb.XMLquery). Only the members XMLquery calls, handing on to the JDK DOM and XPath.
 */
package electric.xml;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Un documento XML leido de un flujo o de un archivo.
 */
public class Document {

	private final org.w3c.dom.Document dom;

	public Document(InputStream in) throws Exception {
		dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	public Document(File file) throws Exception {
		dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/** El elemento raiz del documento. */
	public Element getRoot() {
		return new Element(dom.getDocumentElement());
	}
}
