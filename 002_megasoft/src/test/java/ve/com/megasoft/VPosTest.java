/*
 * Runs the VPos engine end to end. Each test builds a new VPos from the conf directory that the
 * Ambiente rule prepares, runs one job (manual or external sale, void, reversal, other means,
 * cheque, logon, merchant test or EMV key download) and checks the response code, the transaction
 * type and the files written under the work path. When a test needs an earlier sale, that sale
 * runs on its own VPos and its sequence number is passed to the next one. Each test is stopped
 * after 60 seconds.
 */
package ve.com.megasoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.llavesemv.LlavePublicaEMV;
import ve.com.megasoft.llavesemv.ManejadorDeLlavesEMV;
import ve.com.megasoft.universal.Ambiente;

/**
 * The engine's jobs run from new VPos(ambiente.rutaConf()) against the authorisation-server stand-in: the conf of
 * 002_megasoft/conf/ is copied to a temporary directory and pointed at the stand-in's port and a
 * temporary work path.
 */
public class VPosTest {

	/**
	 * The first string pairs Ambiente.TARJETA with 150000. The second holds two key records;
	 * descargaDeLlavesEMV reads back their first, second and fifth fields as rid, indice and
	 * modulo.
	 */
	@Rule
	public Ambiente ambiente = new Ambiente(Ambiente.TARJETA + " 150000\n",
			"A000000003;92;03;291231;C0FFEE01C0FFEE02;0011223344556677889900112233445566778899\n"
					+ "A000000004;05;03;291231;BADA5501BADA5502;99887766554433221100998877665544332211FF\n");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	/**
	 * Reads terminal T01's control file as ISO-8859-1 so that its tags can be searched with
	 * contains.
	 */
	String controlFile() throws Exception {
		return new String(Files.readAllBytes(new File(ambiente.trabajo, "archivosControl/T01.txt").toPath()), "ISO-8859-1");
	}

	/**
	 * Manual sale on terminal T01 with fixed card data, transaction 141 and sequence 0. It returns
	 * the same VPos so that callers can chain getters.
	 */
	VPos venta(VPos vpos, String monto) throws VPosException {
		vpos.datosManuales("12345678", monto, "123", "x", Ambiente.TARJETA, "12/27", "T01", "", "141", "0", "", 2);
		return vpos;
	}

	@Test
	public void inicioSinRutaDeTrabajoDaLA() throws Exception {
		// The first construction shows that the copied conf starts. The ini is then overwritten
		// with only the server host and vtid, without the work path, so the second construction
		// must fail with LA.
		new VPos(ambiente.rutaConf());
		Ambiente.escribir(new File(ambiente.rutaConf(), "vposconf.ini"), "[server]\nHost=127.0.0.1\n[vtid]\nvtid=T01\n");
		try {
			new VPos(ambiente.rutaConf());
			fail();
		} catch (VPosException e) {
			assertEquals("LA", e.getMessage());
		}
	}

	@Test
	public void ventaManualAprobadaYLuegoSobreElDisponibleRechazada() throws Exception {
		VPos vpos = venta(new VPos(ambiente.rutaConf()), "1000");
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(vpos.getNumeroAutorizacion().matches("\\d{6}"));
		assertTrue(new File(vpos.getNombreVoucher()).isFile());
		// Tag 1 of the control file must hold the transaction type 141 that the sale sent.
		assertTrue(controlFile().contains("<1>141</1>"));

		// A new VPos runs the second sale. An amount of 150000 after the 1000 sale must return 51.
		assertEquals("51", venta(new VPos(ambiente.rutaConf()), "150000").getCodRespuesta());
	}

	@Test
	public void ventaConNombreDeVoucherConExtensionDaSuArchivo() throws Exception {
		File ini = new File(ambiente.rutaConf(), "vposconf.ini");
		// Appends a [nombrevoucher] section to the existing ini. The voucher venta.txt must then
		// be written in the vouchers directory under the work path.
		Ambiente.escribir(ini, new String(Files.readAllBytes(ini.toPath()), "ISO-8859-1") + "\n[nombrevoucher]\nvoucher=venta.txt\n");
		VPos vpos = venta(new VPos(ambiente.rutaConf()), "1000");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(new File(ambiente.trabajo, "vouchers/venta.txt"), new File(vpos.getNombreVoucher()));
		assertTrue(new File(vpos.getNombreVoucher()).isFile());
	}

	@Test
	public void ventaManualConBinDesconocidoDaJA() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		try {
			// Same data as venta except the card number, which must give JA.
			vpos.datosManuales("12345678", "1000", "123", "x", "3700000000000002", "12/27", "T01", "", "141", "0", "", 2);
			fail();
		} catch (VPosException e) {
			assertEquals("JA", e.getMessage());
		}
	}

	@Test
	public void ventaSinServidorDaVS() throws Exception {
		// With the server stopped, the sale must fail with VS.
		ambiente.servidor.detener();
		try {
			venta(new VPos(ambiente.rutaConf()), "1000");
			fail();
		} catch (VPosException e) {
			assertEquals("VS", e.getMessage());
		}
	}

	@Test
	public void testDelMerchantYDeLosPayments() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.testMerchant("");
		assertEquals("00", vpos.getCodRespuesta());
		vpos.testPayments("");
		// testPayments has to leave the file named by getArchivoTest.
		assertTrue(new File(vpos.getArchivoTest()).isFile());
	}

	@Test
	public void anulacionYReverso() throws Exception {
		String seq = String.valueOf(venta(new VPos(ambiente.rutaConf()), "1000").getNumSeq());
		VPos vpos = new VPos(ambiente.rutaConf());
		// The void (163) carries the first sale's sequence number. The engine reports types with
		// four digits, so 163 comes back as 0163 and 111 as 0111.
		vpos.datosManuales("12345678", "1000", "123", "x", Ambiente.TARJETA, "12/27", "T01", "", "163", seq, "", 2);
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("0163", vpos.getTipoTransaccion());

		seq = String.valueOf(venta(new VPos(ambiente.rutaConf()), "2000").getNumSeq());
		vpos = new VPos(ambiente.rutaConf());
		vpos.datosExternos("12345678", "", "", "", "111", "", "", seq, "T01", "", "");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("0111", vpos.getTipoTransaccion());
	}

	@Test
	public void otrosMedios() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		// Registers other-means type 01 so that transactions 205 and 206 can name it in their
		// extra arguments.
		vpos.getSistConfiguracion().setTiposOtrosMedios("01", "EFECTIVO");
		vpos.datosExternos("12345678", "1000", "", "", "205", "", "", "0", "T01", "", "", new String[] { "777", "01" });
		assertEquals("00", vpos.getCodRespuesta());
		vpos.datosExternos("12345678", "1000", "", "", "206", "", "", "0", "T01", "", "", new String[] { "778", "01" });
		assertEquals("00", vpos.getCodRespuesta());
	}

	@Test
	public void chequeManualYSuAnulacionPorSecuencia() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		// The cheque overload takes an account string and must give type 0131. The external call
		// with transaction "0" and the cheque's sequence must then give 0163.
		vpos.datosManuales("12345678", "1000", "123", "01020000000000000001", "T01", new String[0]);
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("0131", vpos.getTipoTransaccion());

		String seq = String.valueOf(vpos.getNumSeq());
		vpos = new VPos(ambiente.rutaConf());
		vpos.datosExternos("12345678", "1000", "", "", "0", "", "", seq, "T01", "", "");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("0163", vpos.getTipoTransaccion());
	}

	@Test
	public void logon() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.logonPayment("T01");
		assertEquals("00", vpos.getCodRespuesta());
	}

	@Test
	public void descargaDeLlavesEMV() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.lecturaLLavesPublicaEMV();
		List<LlavePublicaEMV> llaves = ManejadorDeLlavesEMV.getLlaves();
		// The manager must hold both records from Ambiente in the order of the file.
		assertEquals(2, llaves.size());
		assertEquals("A000000004", llaves.get(1).getRid());
		assertEquals("05", llaves.get(1).getIndice());
		assertEquals("BADA5501BADA5502", llaves.get(1).getModulo());
	}
}
