package b2b.util.xmldb;

/**
 * Marca de las fuentes de sentencias SQL con nombre (ver XMLquery).
 */
public interface IBase {
}
