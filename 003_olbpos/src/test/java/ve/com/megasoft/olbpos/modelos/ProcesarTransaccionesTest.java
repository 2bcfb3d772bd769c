/*
 * Runs payment through the controller against the OLB stub server started by conServidor. A cart
 * holding a recharge and a postpaid bill is paid, a receipt file is written and the stub's balance
 * drops. An unknown account type is refused. A send that fails while the server is down leaves
 * db/reverso.dat, and processing after the next start removes it. The cash closing writes a
 * summary file and empties the stored transactions.
 */
package ve.com.megasoft.olbpos.modelos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ve.com.megasoft.olbpos.Entorno;
import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.olbpos.dao.FactoryDriver;
import ve.com.megasoft.olbpos.dao.TransaccionDao;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;

/** Paying the cart against the OLB server, pending reversal, cash closing. */
public class ProcesarTransaccionesTest {

	private Entorno entorno;

	@Before
	public void preparar() throws Exception {
		// Each test gets a fresh environment with its own server, reachable later as
		// entorno.servidor.
		entorno = new Entorno().conServidor();
	}

	@After
	public void limpiar() throws Exception {
		entorno.cerrar();
	}

	/** A recharge and a queried postpaid bill in the cart, as the capture screen leaves them. */
	static void llenarCarrito(ControladorOlb controlador) throws Exception {
		controlador.almacenarTransaccion(CarritoTest.recarga("04141234567", "10.00"));
		TransaccionServicio postpago = CarritoTest.servicio(2);
		postpago.setServicio("04121234567");
		// The postpaid bill is queried first, and the stub reports a balance of 150.00 for this
		// number.
		TransaccionServicio consultada = new ModeloOlbServicio().transaccionConsulta(postpago);
		assertEquals("150.00", consultada.getBalanceTotal());
		// The queried transaction is reused for payment: its response code is cleared, and 50.00
		// is set as the amount, part of the 150.00 balance.
		consultada.setCodigoRespuesta(null);
		consultada.setMonto(new BigDecimal("50.00"));
		controlador.almacenarTransaccion(consultada);
	}

	static CamposAdicionales pagoEnEfectivo() {
		CamposAdicionales campos = new CamposAdicionales();
		// Account type 00 is accepted; tipoDeCuentaDesconocido replaces it with 99 to get a
		// rejection.
		campos.put(CamposAdicionales.TIPO_CUENTA, "00");
		campos.put(CamposAdicionales.CEDULA_CLIENTE, "V-12345678");
		return campos;
	}

	@Test(timeout = 20000)
	public void pagarElCarrito() throws Exception {
		ControladorOlb controlador = entorno.iniciar();
		llenarCarrito(controlador);
		controlador.setCamposAdicionales(pagoEnEfectivo());

		List lista = controlador.procesarTransacciones();

		// One result per cart item, each approved with code 00.
		assertEquals(2, lista.size());
		for (Object o : lista)
			assertEquals("00", ((TransaccionServicio) o).getCodigoRespuesta());
		// 10.00 for the recharge + 50.00 for the bill = 60.00.
		assertEquals(new BigDecimal("60.00"), controlador.getMontoAprobadas());
		File recibo = new File(controlador.getUltimoRecibo());
		// Default receipt name: recibo_, the VTID, an underscore and digits, ending in .txt.
		assertTrue(recibo.getName(), recibo.getName().matches("recibo_" + Entorno.VTID + "_\\d+\\.txt"));
		// Read as ISO-8859-1, the same charset used for the closing file.
		String texto = new String(Files.readAllBytes(recibo.toPath()), "ISO-8859-1");
		assertTrue(texto, texto.contains("SERVICIO  : 04121234567") && texto.contains("MONTO     : Bs. 50.00"));
		// Both payments stay stored until cierreCaja removes them.
		assertEquals(2, ((TransaccionDao) FactoryDriver.getDao("TransaccionDao")).obtenerTransacciones().size());

		// the server lowered the balance by the payment
		TransaccionServicio postpago = CarritoTest.servicio(2);
		postpago.setServicio("04121234567");
		// 150.00 - 50.00 = 100.00, which shows the payment reached the stub.
		assertEquals("100.00", new ModeloOlbServicio().transaccionConsulta(postpago).getBalanceTotal());
	}

	@Test(timeout = 20000)
	public void reciboEnUnDirectorioPorCaja() throws Exception {
		// Must be set before iniciar(). With %v the receipt lands in a directory named after the
		// VTID, as asserted below.
		entorno.parametro("RUTA_RECIBO", entorno.dir + "/recibos/%v/recibo_%s.txt");
		ControladorOlb controlador = entorno.iniciar();
		controlador.almacenarTransaccion(CarritoTest.recarga("04141234567", "10.00"));
		controlador.setCamposAdicionales(pagoEnEfectivo());

		controlador.procesarTransacciones();

		File recibo = new File(controlador.getUltimoRecibo());
		assertEquals(new File(entorno.dir.toFile(), "recibos/" + Entorno.VTID), recibo.getParentFile());
		assertTrue(recibo.getName(), recibo.isFile());
	}

	@Test(timeout = 20000)
	public void tipoDeCuentaDesconocido() throws Exception {
		ControladorOlb controlador = entorno.iniciar();
		controlador.almacenarTransaccion(CarritoTest.recarga("04141234567", "10.00"));
		CamposAdicionales campos = pagoEnEfectivo();
		campos.put(CamposAdicionales.TIPO_CUENTA, "99");
		controlador.setCamposAdicionales(campos);
		try {
			// The account type is checked here, when payment is processed, not when the fields are
			// set.
			controlador.procesarTransacciones();
			fail("TIPO_CUENTA 99 no es valido");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("El tipo de cuenta indicado no est"));
		}
	}

	@Test(timeout = 30000)
	public void unEnvioFallidoDejaUnReversoQueElSiguienteInicioAplica() throws Exception {
		ControladorOlb controlador = entorno.iniciar();
		controlador.almacenarTransaccion(CarritoTest.recarga("04141234567", "10.00"));
		controlador.setCamposAdicionales(pagoEnEfectivo());
		// The port is saved so the replacement server listens where the configuration still
		// points.
		int puerto = entorno.servidor.getPuerto();
		entorno.servidor.detener();
		File reverso = new File(entorno.dir.toFile(), "db/reverso.dat");
		try {
			controlador.procesarTransacciones();
			fail("sin servidor el pago no se envia");
		} catch (Exception e) {
			// The failed send still leaves the pending reversal file behind.
			assertTrue(reverso.exists());
		}

		// next start, with the server back: the pending reversal goes first
		entorno.servidor = new stubs.olb.ServidorOlb(puerto,
				new File("../stubs/hosts/src/main/resources/stubs/olb/servicios.txt"));
		// New start with the server back: this processing sends the pending reversal, after which
		// the file is gone.
		controlador = entorno.iniciar();
		controlador.setCamposAdicionales(pagoEnEfectivo());
		controlador.procesarTransacciones();
		assertFalse(reverso.exists());
	}

	@Test(timeout = 20000)
	public void cierreDeCaja() throws Exception {
		ControladorOlb controlador = entorno.iniciar();
		llenarCarrito(controlador);
		controlador.setCamposAdicionales(pagoEnEfectivo());
		controlador.procesarTransacciones();
		CamposAdicionales campos = new CamposAdicionales();
		// The id field appears in the closing text.
		campos.put("id", "CAJA-7");
		controlador.setCamposAdicionales(campos);

		File cierre = new File(controlador.cierreCaja());

		// cierre_, the VTID, then groups of 8 and 6 digits, ending in .txt.
		assertTrue(cierre.getName(), cierre.getName().matches("cierre_" + Entorno.VTID + "_\\d{8}_\\d{6}\\.txt"));
		String texto = new String(Files.readAllBytes(cierre.toPath()), "ISO-8859-1");
		// Two approved payments, 10.00 + 50.00 = 60.00.
		assertTrue(texto, texto.contains("CAJA-7") && texto.contains("TRANSACCIONES: 2  APROBADAS: 2")
				&& texto.contains("TOTAL APROBADO: Bs. 60.00"));
		// After the closing, no stored transactions remain.
		assertEquals(0, ((TransaccionDao) FactoryDriver.getDao("TransaccionDao")).obtenerTransacciones().size());
	}

	@Test(timeout = 20000)
	public void cierreEnUnDirectorioPorCaja() throws Exception {
		// %v again selects the VTID directory; %f and %h fill in the file name.
		entorno.parametro("RUTA_RECIBO_CIERRE", entorno.dir + "/recibos/%v/cierre_%f_%h.txt");
		ControladorOlb controlador = entorno.iniciar();
		controlador.almacenarTransaccion(CarritoTest.recarga("04141234567", "10.00"));
		controlador.setCamposAdicionales(pagoEnEfectivo());
		controlador.procesarTransacciones();
		// The closing also works with no id field.
		controlador.setCamposAdicionales(new CamposAdicionales());

		File cierre = new File(controlador.cierreCaja());

		assertEquals(new File(entorno.dir.toFile(), "recibos/" + Entorno.VTID), cierre.getParentFile());
		assertTrue(cierre.getName(), cierre.isFile());
	}
}
