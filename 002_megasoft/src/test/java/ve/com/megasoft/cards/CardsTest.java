package ve.com.megasoft.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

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

	@Test
	public void consultaDeSaldoSinVoucherDelAutorizadorDaElVoucherManualConSuFecha() throws Exception {
		ambiente.reemplazar("vposconf.ini", "[pinpad]\ntipo=0", "[pinpad]\ntipo=4");
		// the balance of the first account alone, answered without the host's voucher
		ambiente.servidor.registrar(121, (req, resp, t) -> {
			String cuenta = req.getString("Ib003");
			resp.addField("Saldodisp", cuenta.charAt(cuenta.length() - 4) == '5' ? "4250" : "0");
		});
		VPosUniversal vpos = new VPosUniversal(":-99:" + ambiente.rutaConf());
		ambiente.iniciarFrente();
		vpos.consultaPrepago("T01", "V", "12345678", "12345678", "", false);
		assertEquals("00", vpos.getCodRespuesta());
		String voucher = new String(Files.readAllBytes(new File(vpos.getNombreVoucher()).toPath()), "ISO-8859-1");
		assertTrue(voucher, voucher.contains("FECHA    : " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
	}
}
