package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The API's refund, consumption and tip adjustment, pre-authorisation and its completion, manual
 * operations, reprint of the last transaction processed and the re-reading of the conf, each
 * through new VPosUniversal(":-99:CONF") in its own JVM (Conductor) against the
 * authorisation-server stand-in, with their results through the getters.
 */
public class VPosUniversalOperacionesTest {

	@Rule
	public Ambiente ambiente = new Ambiente().impresoraPropia();
	@Rule
	public Timeout limite = Timeout.seconds(90);

	static final String TARJETA = "-|" + Ambiente.TARJETA + "|12|2027|123";

	@Test
	public void ventaSuDevolucionYSuAnulacionManual() throws Exception {
		// the refund's form asks the sale's sequence; the manual operations' submenu: N void, D refund
		Ambiente.Corrida c = ambiente.conductor("api:tecladoAbierto,devolucion,operacionesManuales",
				"dialogo:" + TARJETA, "dialogo:" + TARJETA + "|1", "tecla:N", "dialogo:1",
				"dialogo:" + Ambiente.TARJETA + "|12|2027");
		assertEquals(c.salida, 0, c.estado);
		assertTrue(c.salida, c.valores("DIALOGO").get(1).startsWith("Devoluci"));
		assertEquals(c.salida, "[00, 00, 00]", c.valores("CODIGO").toString());
		assertEquals(c.salida, "[1, 2, 3]", c.valores("SECUENCIA").toString());
		assertEquals(c.salida, "[100000, 100000, 100000]", c.valores("MONTO").toString());
		String impreso = ambiente.impreso();
		assertTrue(impreso, impreso.contains("DEVOLUCION"));
		assertEquals(impreso, 1, impreso.split("ANULACION").length - 1);
	}

	@Test
	public void consumoYAjusteDeSuPropina() throws Exception {
		// consumoAjuste(monto, cedula), then consumoAjuste("", propina, cedula): the adjustment of
		// consumption 1 for a tip, the waiter's report's source
		Ambiente.Corrida c = ambiente.conductor("api:consumoAjuste,ajuste",
				"tecla:C", "dialogo:" + TARJETA + "|7", "tecla:A", "dialogo:" + TARJETA + "|1");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[Consumo, Ajuste de consumo]", c.valores("DIALOGO").toString());
		assertEquals(c.salida, "[00, 00]", c.valores("CODIGO").toString());
		assertEquals(c.salida, "[1, 2]", c.valores("SECUENCIA").toString());
		// the adjustment answers the consumption with its tip
		assertEquals(c.salida, "[100000, 110000]", c.valores("MONTO").toString());
	}

	@Test
	public void preautorizacionYSuCompletitud() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("api:preautorizacionCompletitud,preautorizacionCompletitud",
				"tecla:P", "dialogo:" + TARJETA, "tecla:C", "dialogo:-|" + Ambiente.TARJETA + "|12|2027|000001|123");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[00, 00]", c.valores("CODIGO").toString());
		assertEquals(c.salida, "[1, 2]", c.valores("SECUENCIA").toString());
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("PREAUTORIZACION"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("COMPLETITUD"));
	}

	@Test
	public void reimpresionDeLaUltimaTransaccionProcesada() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("api:ultimaTransaccionRealizada,tecladoAbierto,ultimaTransaccionRealizada",
				"mensaje", "dialogo:" + TARJETA);
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[OL, 00, 00]", c.valores("CODIGO").toString());
		assertTrue(c.salida, c.valor("ARCHIVO").endsWith("ultTxnProc.txt"));
		assertEquals(ambiente.impreso(), 2, ambiente.impreso().split("APROB: 000001").length - 1);
	}

	@Test
	public void reimpresionesConLaImpresoraFiscalDeArchivo() throws Exception {
		// impresoraFiscal=2: each reprint answers KIA1, the voucher sent to the fiscal printer
		ambiente.reemplazar("vposuniversal.ini", "impresoraFiscal=1", "impresoraFiscal=2");
		Ambiente.Corrida c = ambiente.conductor("api:tecladoAbierto,ultimaTransaccion,ultimaTransaccionRealizada",
				"dialogo:" + TARJETA);
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[00, KIA1, KIA1]", c.valores("CODIGO").toString());
		assertEquals(ambiente.impreso(), 3, ambiente.impreso().split("APROB: 000001").length - 1);
	}

	@Test
	public void sincronizacionReleeLaConfiguracionCambiada() throws Exception {
		// after a call that fails; then the message boxes turned on and the printer off in the copy:
		// the second synchronisation announces itself and the sale that follows prints nothing
		Ambiente.Corrida c = ambiente.conductor("api:tecladoAbiertoVacio,sicronizarArchivosConf,"
				+ "reemplazar:vposconf.ini:[MESSAGE_BOX]/active=0:[MESSAGE_BOX]/active=1,"
				+ "reemplazar:vposuniversal.ini:[impresora]/activa=1:[impresora]/activa=0,sicronizarArchivosConf,tecladoAbierto",
				"mensaje", "dialogo:" + TARJETA);
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[GAA, Procesada exitosamente, Procesada exitosamente, Procesada exitosamente, "
				+ "Procesada exitosamente, 00]", c.valores("CODIGO").toString());
		assertEquals(c.salida, "[Configuracion sincronizada]", c.valores("MENSAJE_CAJA").toString());
		assertEquals(ambiente.impreso(), "", ambiente.impreso());
		// the files keep the change
		assertTrue(ambiente.leer("vposconf.ini"), ambiente.leer("vposconf.ini").contains("[MESSAGE_BOX]\nactive=1"));
		assertTrue(ambiente.leer("vposuniversal.ini"), ambiente.leer("vposuniversal.ini").contains("[impresora]\nactiva=0"));
	}
}
