package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Jobs of the main menu's options that the shipped menu leaves out (Cashback, OperacionManual,
 * ConsultaSwipe), added to the copy of the conf after its twelve buttons, against the
 * authorisation-server stand-in (and the pinpad stand-in for the card read), played by Conductor
 * in its own JVM.
 */
public class MenuOpcionesTest {

	@Rule
	public Ambiente ambiente = new Ambiente().impresoraPropia();
	@Rule
	public Timeout limite = Timeout.seconds(90);

	@Test
	public void cashbackAvanceDeEfectivoYCompraMasVuelto() throws Exception {
		ambiente.conTarjetaDeslizada();
		ambiente.conOpciones("Cashback");
		// the amounts first (the pinpad reads the card for them), then the form with them fixed
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:12", "tecla:A", "dialogo:300,00", "dialogo:12345678", "leer",
				"boton:12", "tecla:C", "dialogo:500,00|100,00", "dialogo:12345678", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[APROBADA, APROBADA]", c.valores("LEIDO").toString());
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("TRANSACCION 193"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("TRANSACCION 197"));
	}

	@Test
	public void operacionesManualesAnulacionDeUnaVenta() throws Exception {
		ambiente.conOpciones("OperacionManual");
		String tarjeta = "12345678|1000,00|" + Ambiente.TARJETA + "|12|2027|123";
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:1", "dialogo:" + tarjeta, "leer",
				"boton:12", "tecla:N", "dialogo:1", "dialogo:" + Ambiente.TARJETA + "|12|2027");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[APROBADA]", c.valores("LEIDO").toString());
		// the void (sequence 2) of the sale leaves its voucher
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("SEC: 2 "));
	}

	@Test
	public void consultaSwipeConLaTarjetaDeslizada() throws Exception {
		ambiente.conTarjetaDeslizada();
		ambiente.conOpciones("ConsultaSwipe");
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:12", "dialogo:12345678", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "APROBADA", c.valor("LEIDO"));
	}
}
