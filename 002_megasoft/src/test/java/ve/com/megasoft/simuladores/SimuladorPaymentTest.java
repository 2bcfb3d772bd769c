package ve.com.megasoft.simuladores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.universal.Ambiente;

/**
 * The crypto purchase window, SimuladorPayment CONF, run from its main against the
 * authorisation-server stand-in: capture of the amount and coin, pre-authorisation and
 * confirmation print their results in its text area, each with the engine's code and fields.
 */
public class SimuladorPaymentTest {

	@Rule
	public Ambiente ambiente = new Ambiente(Ambiente.TARJETAS);
	@Rule
	public Timeout limite = Timeout.seconds(90);

	@Test
	public void capturaPreautorizaYConfirma() throws Exception {
		Ambiente.Corrida c = ambiente.operar("ve.com.megasoft.simuladores.payment.SimuladorPayment", Arrays.asList("conf/"),
				"boton:captura", "icono", "llenar:1000,00", "icono", "aceptar", "resultado",
				"boton:confirma", "aceptar", "resultado",
				"boton:preautoriza", "aceptar", "resultado", "boton:confirma", "aceptar", "resultado");
		List<String> r = c.valores("RESULTADO");
		assertEquals(c.salida, 4, r.size());
		assertTrue(r.get(0), r.get(0).contains("# Monto: 1000.0|          # Tipo: 928|"));
		// a confirmation before the creation has no crypto amount: refused before the host
		assertTrue(r.get(1), r.get(1).contains("|GA|"));
		assertTrue(r.get(2), r.get(2).contains("Cod. Resp.: 00"));
		assertTrue(r.get(2), r.get(2).matches(".*# Referencia: \\d+.*"));
		assertTrue(r.get(3), r.get(3).contains("Cod. Resp.: 00"));
		assertTrue(r.get(3), r.get(3).contains("TID: T01|   Cod. Acquirer: 01|     Autorizador: BANCOPRUEBA|          # Lote: 1|"));
	}
}
