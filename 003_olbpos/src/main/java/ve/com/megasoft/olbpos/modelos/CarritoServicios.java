package ve.com.megasoft.olbpos.modelos;

import java.util.ArrayList;
import java.util.List;

import ve.com.megasoft.olbpos.transacciones.Transaccion;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;

/**
 * Carrito de transacciones de servicio pendientes de pago, unico en la aplicacion.
 */
public class CarritoServicios {

	private static CarritoServicios instancia = null;

	private final ArrayList transacciones = new ArrayList();

	private CarritoServicios() {
	}

	public static synchronized CarritoServicios getInstance() {
		if (instancia == null)
			instancia = new CarritoServicios();
		return instancia;
	}

	public void agregarTransaccion(TransaccionServicio transaccion) {
		transacciones.add(transaccion);
	}

	public void removerTransaccion(Transaccion transaccion) {
		transacciones.remove(transaccion);
	}

	/**
	 * @return la lista misma del carrito (no una copia)
	 */
	public List ver() {
		return transacciones;
	}

	public int totalServicios() {
		return transacciones.size();
	}

	public void vaciar() {
		transacciones.clear();
	}
}
