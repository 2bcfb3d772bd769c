package ve.com.megasoft.criptomonedas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.AmbienteProductos;
import ve.com.megasoft.qrcodegenerator.QRCodeGenerator;

/**
 * Crypto purchase through VPos.datosCriptomonedas: the pre-authorisation gives the wallet address
 * the wallet screen shows as a QR code, then the confirmation of its reference.
 */
public class CriptomonedasTest {

	TemporaryFolder tmp = new TemporaryFolder();
	AmbienteProductos ambiente = new AmbienteProductos(tmp, "");
	@Rule
	public RuleChain reglas = RuleChain.outerRule(tmp).around(ambiente);
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@Test
	public void compraPreautorizadaConQRYConfirmada() throws Exception {
		VPos vpos = new VPos(ambiente.conf);
		vpos.datosCriptomonedas("154", "10,00", "928", "BTC", "", "", "T01");
		assertEquals("00", vpos.getCodRespuesta());
		String referencia = vpos.getNumeroReferencia();
		assertTrue(referencia.length() > 0 && vpos.getQrURL().contains(referencia));
		assertEquals(vpos.getQrURL(), QRCodeGenerator.leerCodigoQR(QRCodeGenerator.crearCodigoQR(vpos.getQrURL())));

		String montoCripto = vpos.getMontoCriptomoneda();
		vpos = new VPos(ambiente.conf);
		vpos.datosCriptomonedas("155", "10,00", "928", "BTC", montoCripto, referencia, "T01");
		assertEquals("00", vpos.getCodRespuesta());
	}

	@Test
	public void compraSinCriptomonedaDaGA() throws Exception {
		VPos vpos = new VPos(ambiente.conf);
		try {
			vpos.datosCriptomonedas("154", "10,00", "928", "", "", "", "T01");
			fail();
		} catch (VPosException e) {
			assertEquals("GA", vpos.getCodRespuesta());
		}
	}
}
