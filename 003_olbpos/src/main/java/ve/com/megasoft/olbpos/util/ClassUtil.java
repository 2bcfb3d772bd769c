package ve.com.megasoft.olbpos.util;

import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;

/**
 * Instancia la clase de transaccion que indica cada servicio (campo clase).
 */
public class ClassUtil {

	/**
	 * @param nombreClase nombre completo de una subclase de TransaccionServicio con constructor (int)
	 * @param codigo codigo del servicio
	 */
	public static TransaccionServicio getTransaccion(String nombreClase, int codigo) throws Exception {
		return (TransaccionServicio) Class.forName(nombreClase).getConstructor(new Class[] { int.class })
				.newInstance(new Object[] { Integer.valueOf(codigo) });
	}
}
