/*
 * Replacement of outside code not served by any registry (the electric.xml parser used by
 * b2b.util.xmldb.XMLquery). Only the members XMLquery calls, handing on to the JDK DOM and XPath.
 */
package electric.xml;

/**
 * Una expresion XPath para Element.getElements.
 */
public class XPath {

	private final String expression;

	public XPath(String expression) {
		this.expression = expression;
	}

	String getExpression() {
		return expression;
	}
}
