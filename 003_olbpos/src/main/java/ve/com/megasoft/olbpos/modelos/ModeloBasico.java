package ve.com.megasoft.olbpos.modelos;

/**
 * Base comun de los modelos del producto.
 */
public abstract class ModeloBasico {
}
