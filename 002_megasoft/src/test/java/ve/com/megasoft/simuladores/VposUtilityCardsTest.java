package ve.com.megasoft.simuladores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.universal.Ambiente;

/**
 * The Cards window, VposUtilityCards (conf in ./conf/), run from its main against the
 * authorisation-server and pinpad stand-ins: the points query and the prepaid balance of a keyed
 * card print their results in its text area.
 */
public class VposUtilityCardsTest {

	@Rule
	public Ambiente ambiente = new Ambiente(Ambiente.TARJETAS);
	@Rule
	public Timeout limite = Timeout.seconds(90);

	@Test
	public void consultaDePuntosYSaldoPrepago() throws Exception {
		// the pinpad stand-in holding a card read by chip
		ambiente.pin = "1A2B3C4D5E6F7081";
		ambiente.conPinpad("4540000000000001=27122011234567890000", "", "chip");
		Ambiente.Corrida c = ambiente.operar("ve.com.megasoft.simuladores.vpos.VposUtilityCards",
				Collections.<String>emptyList(), "campo:Tipo Identificacion=Venezolano", "campo:Cedula=12345678",
				"campo:PAN de la Tarjeta=" + Ambiente.CARDS, "campo:Fecha Expiracion=2712", "boton:puntosConsultaTVirtual", "resultado",
				"boton:ConsultaPrepagoTarjetaNoGUI", "resultado");
		List<String> r = c.valores("RESULTADO");
		assertEquals(c.salida, 2, r.size());
		assertTrue(r.get(0), r.get(0).matches(".*Cod. Resp.: 00\\|.*Tipo Txn: 121\\|.*Puntos Disp:300000\\|.*"));
		assertTrue(r.get(1), r.get(1).matches(".*Cod. Resp.: 00\\|.*# Saldos: \\|.*PREPAGO : 3000,00\\|.*"));
	}
}
