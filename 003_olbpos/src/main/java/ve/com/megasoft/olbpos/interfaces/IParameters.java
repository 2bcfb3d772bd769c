package ve.com.megasoft.olbpos.interfaces;

/**
 * 
 * Clase que permite almacenar los parametros ue no son almacenados en bd
 *
 */
public interface IParameters {
	
	/**
	 * nombre del cliente
	 */
	public static final String item_nombre_cliente = "item_nombre_cliente";
}
