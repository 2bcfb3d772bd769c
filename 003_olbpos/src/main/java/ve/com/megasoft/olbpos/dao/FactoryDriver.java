package ve.com.megasoft.olbpos.dao;

import ve.com.megasoft.olbpos.exceptions.OlbPosDaoException;

/**
 * Entrega el DAO pedido por nombre. Con tipo_acceso=rest los parametros, proveedores y servicios
 * salen de la configuracion REST ya cargada; con cualquier otro valor, y siempre para
 * secuencia, transacciones y botones, de las tablas locales bajo ruta_tablas.
 */
public class FactoryDriver {

	/**
	 * Valor de la propiedad tipo_acceso, fijado por ControladorOlb al iniciar.
	 */
	public static String tipoAcceso;

	public static Object getDao(String nombre) throws OlbPosDaoException {
		boolean rest = "rest".equals(tipoAcceso);

		if (nombre.equals("ParametrosDao"))
			return rest ? new ParametrosRestDao() : new ParametrosDao();
		if (nombre.equals("ServicioDao"))
			return rest ? new ServicioRestDao() : new ServicioDao();
		if (nombre.equals("ProveedorDao"))
			return rest ? new ProveedorRestDao() : new ProveedorDao();
		if (nombre.equals("SecuenciaDao"))
			return new SecuenciaDao();
		if (nombre.equals("TransaccionDao"))
			return new TransaccionDao();
		if (nombre.equals("BotonesDao"))
			return new BotonesDao();

		throw new OlbPosDaoException("DAO desconocido [" + nombre + "]");
	}
}
