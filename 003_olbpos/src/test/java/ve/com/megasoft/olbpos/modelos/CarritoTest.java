/*
 * Tests the cart held by the controller that entorno.iniciar() returns. Two recharges are added
 * and their amounts summed, and a third is refused by the MAXIMO_RECARGAS limit. A removed entry
 * frees a slot, a number already in the cart is refused, and emptying resets both the list and the
 * total. The static builders recarga and servicio are reused by ProcesarTransaccionesTest.
 */
package ve.com.megasoft.olbpos.modelos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ve.com.megasoft.olbpos.Entorno;
import ve.com.megasoft.olbpos.dao.FactoryDriver;
import ve.com.megasoft.olbpos.dao.ServicioDao;
import ve.com.megasoft.olbpos.exceptions.OlbPosException;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;

/** The cart (add, duplicate, MAXIMO_RECARGAS, accumulated amount, remove, empty). */
public class CarritoTest {

	private Entorno entorno;

	@Before
	public void preparar() throws Exception {
		entorno = new Entorno();
		// Set before iniciar() is called in the test, so the cart holds two recharges, the third
		// add fails and the error ends with [2].
		entorno.parametro("MAXIMO_RECARGAS", "2");
	}

	@After
	public void limpiar() throws Exception {
		entorno.cerrar();
	}

	/**
	 * Always builds service 1. The amount is parsed from text, so its scale follows the string;
	 * this matters because assertEquals on BigDecimal also compares scale.
	 */
	static TransaccionServicio recarga(String numero, String monto) throws Exception {
		TransaccionServicio ts = servicio(1);
		ts.setServicio(numero);
		ts.setMonto(new BigDecimal(monto));
		return ts;
	}

	/** A transaction of the service with its properties as parameters, as the capture screen builds it. */
	static TransaccionServicio servicio(int codigo) throws Exception {
		TransaccionServicio ts = new TransaccionServicio(codigo);
		// Copies the service's properties from ServicioDao onto the transaction. Every call shown
		// here comes after entorno.iniciar().
		ts.setParametros(((ServicioDao) FactoryDriver.getDao("ServicioDao")).obtenerServicio(codigo, true)
				.getListaPropiedadesAsMap());
		return ts;
	}

	@Test(timeout = 20000)
	public void agregarRemoverYVaciar() throws Exception {
		ControladorOlb controlador = entorno.iniciar();

		TransaccionServicio primera = recarga("04141234567", "10.00");
		controlador.almacenarTransaccion(primera);
		controlador.almacenarTransaccion(recarga("04241234567", "5.00"));
		// 10.00 + 5.00 = 15.00, and the sum keeps scale 2.
		assertEquals(new BigDecimal("15.00"), controlador.getMontoAcumulado());

		try {
			controlador.almacenarTransaccion(recarga("04261234567", "1.00"));
			fail("el carrito admite solo MAXIMO_RECARGAS");
		} catch (OlbPosException e) {
			// Only the end of the message is matched, and that suffix starts mid-word.
			assertTrue(e.getMessage(), e.getMessage().endsWith("ximo de transacciones permitidas. [2]"));
		}

		controlador.removerTransaccion(primera);
		assertEquals(1, controlador.verCarrito().size());
		try {
			// Removing primera left one slot free, so this add reaches the duplicate check instead
			// of the limit. 04241234567 is already in the cart, so a different amount does not
			// help.
			controlador.almacenarTransaccion(recarga("04241234567", "7.00"));
			fail("el mismo numero del mismo servicio no entra dos veces");
		} catch (OlbPosException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ya se encuentra en el carrito"));
		}

		controlador.vaciarCarrito();
		assertEquals(0, controlador.verCarrito().size());
		// BigDecimal.ZERO has scale 0, so a total of 0.00 would fail this equals check.
		assertEquals(BigDecimal.ZERO, controlador.getMontoAcumulado());
	}
}
