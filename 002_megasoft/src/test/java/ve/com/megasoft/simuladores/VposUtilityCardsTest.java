package ve.com.megasoft.simuladores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The Cards window, VposUtilityCards (conf in ./conf/), run from its main against the
 * authorisation-server and pinpad stand-ins: the points query and the prepaid balance of a keyed
 * card print their results in its text area.
 */
public class VposUtilityCardsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout limite = Timeout.seconds(90);

	Entorno entorno;

	@After
	public void detener() throws Exception {
		entorno.detener();
	}

	@Test
	public void consultaDePuntosYSaldoPrepago() throws Exception {
		entorno = new Entorno(tmp.getRoot()).conPinpad();
		Entorno.Corrida c = entorno.operar("ve.com.megasoft.simuladores.vpos.VposUtilityCards",
				Collections.<String>emptyList(), "campo:Tipo Identificacion=Venezolano", "campo:Cedula=12345678",
				"campo:PAN de la Tarjeta=" + Entorno.CARDS, "campo:Fecha Expiracion=2712", "boton:puntosConsultaTVirtual", "resultado",
				"boton:ConsultaPrepagoTarjetaNoGUI", "resultado");
		List<String> r = c.valores("RESULTADO");
		assertEquals(c.salida, 2, r.size());
		assertTrue(r.get(0), r.get(0).matches(".*Cod. Resp.: 00\\|.*Tipo Txn: 121\\|.*Puntos Disp:300000\\|.*"));
		assertTrue(r.get(1), r.get(1).matches(".*Cod. Resp.: 00\\|.*# Saldos: \\|.*PREPAGO : 3000,00\\|.*"));
	}
}
