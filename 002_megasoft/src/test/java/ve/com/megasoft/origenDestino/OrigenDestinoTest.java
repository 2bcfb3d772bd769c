package ve.com.megasoft.origenDestino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.Ambiente;

/**
 * C2P, P2C, Zelle and transfer purchases and the origin-destination void, through the headless
 * calls of VPos against the authorisation-server stand-in.
 */
public class OrigenDestinoTest {

	@Rule
	public Ambiente ambiente = new Ambiente("");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@Test
	public void compraC2PAprobadaYSuAnulacion() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosC2P("12345678", "50,00", "138", "12345678", "T01", "0", "", new String[] { "1", "", "0102", "04141234567" });
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(new File(vpos.getNombreVoucher()).isFile());

		String secuencia = String.valueOf(vpos.getNumSeq());
		vpos = new VPos(ambiente.rutaConf());
		vpos.anulacionOrigenDestino(vpos.getSistConfiguracion(), "V", "12345678", "04141234567", secuencia, "T01");
		assertEquals("00", vpos.getCodRespuesta());
	}

	@Test
	public void compraC2PConTelefonoErradoDaGA() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		try {
			vpos.datosC2P("12345678", "50,00", "138", "12345678", "T01", "0", "", new String[] { "1", "", "0102", "0414123" });
			fail();
		} catch (VPosException e) {
			assertEquals("GA", vpos.getCodRespuesta());
		}
	}

	@Test
	public void comprasP2CZelleYTransferenciaAprobadas() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosP2C("12345678", "30,00", "137", "123456", "T01", "0", "", "928", "10",
				new String[] { "1", "", "0102", "04141234567", "0105", "04241234567" });
		assertEquals("00", vpos.getCodRespuesta());

		vpos = new VPos(ambiente.rutaConf());
		vpos.datosZelle("12345678", "20,00", "164", "ZL0001", "T01", "0", "", "840", "0102");
		assertEquals("00", vpos.getCodRespuesta());

		vpos = new VPos(ambiente.rutaConf());
		vpos.datosTransferencia("12345678", "40,00", "128", "01020000000000000099", "01020000000000000001", "T01", "",
				"V");
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(new File(vpos.getNombreVoucher()).isFile());
	}
}
