package b2b.util.xmldb;

/**
 * El id buscado aparece mas de una vez en el archivo de querys.
 */
public class NonUniqueElement extends Exception {

	private static final long serialVersionUID = 1L;

	public NonUniqueElement() {
		super("XML Error: el elemento buscado no es unico");
	}
}
