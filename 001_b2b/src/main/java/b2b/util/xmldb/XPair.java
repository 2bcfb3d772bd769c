package b2b.util.xmldb;

/**
 * Un query con nombre: query-name y query-value del archivo de querys.
 */
public class XPair {

	private String name;
	private String value;

	public XPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
