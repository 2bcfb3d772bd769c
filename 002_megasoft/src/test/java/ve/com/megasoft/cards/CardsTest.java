package ve.com.megasoft.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Cards prepaid balance of the virtual card of an ID number, through the VPosUniversal API.
 */
public class CardsTest {

	static final String TARJETA = "62700000123456785";

	@Rule
	public Ambiente ambiente = new Ambiente(TARJETA + " 4250\n");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@Test
	public void consultaDeSaldoPrepagoDeLaTarjetaVirtual() throws Exception {
		// The Cards options build the configured pinpad (Ingenico) even for a virtual card.
		ambiente.reemplazar("vposconf.ini", "[pinpad]\ntipo=0", "[pinpad]\ntipo=4");
		VPosUniversal vpos = new VPosUniversal(":-99:" + ambiente.rutaConf());
		ambiente.iniciarFrente();
		vpos.consultaPrepago("T01", "V", "12345678", "12345678", "", false);
		assertEquals("00", vpos.getCodRespuesta());

		try {
			vpos.consultaPrepago("T01", "V", "", "", "", false);
			fail();
		} catch (VposUniversalException e) {
			assertEquals("CDC", vpos.getCodRespuesta());
		}
	}
}
