package ve.com.megasoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import stubs.autorizador.ServidorAutorizacion;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.llavesemv.LlavePublicaEMV;
import ve.com.megasoft.llavesemv.ManejadorDeLlavesEMV;

/**
 * The engine's jobs run from new VPos(conf) against the authorisation-server stand-in: the conf of
 * 002_megasoft/conf/ is copied to a temporary directory and pointed at the stand-in's port and a
 * temporary work path.
 */
public class VPosTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout limite = Timeout.seconds(60);

	static final String TARJETA = "5420371732152270";

	ServidorAutorizacion servidor;
	String conf;
	File trabajo;

	@Before
	public void iniciar() throws Exception {
		File dir = tmp.newFolder("conf");
		for (String f : new String[] { "vposconf.ini", "2vposconf.ini", "vposerror.ini", "iso.xml", "transcodes.xml",
				"log4j2.xml", "vposcripto.ini" })
			if (new File("conf", f).exists())
				Files.copy(new File("conf", f).toPath(), new File(dir, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		File tarjetas = tmp.newFile("tarjetas.txt");
		escribir(tarjetas, TARJETA + " 150000\n");
		File llaves = tmp.newFile("llaves.txt");
		escribir(llaves, "A000000003;92;03;291231;C0FFEE01C0FFEE02;0011223344556677889900112233445566778899\n"
				+ "A000000004;05;03;291231;BADA5501BADA5502;99887766554433221100998877665544332211FF\n");
		servidor = new ServidorAutorizacion(0, new File(dir, "iso.xml"), tarjetas, llaves);
		servidor.iniciar();
		trabajo = tmp.newFolder("vpos");
		conf = dir.getPath() + File.separator;
		String ini = new String(Files.readAllBytes(new File(dir, "vposconf.ini").toPath()), "ISO-8859-1");
		ini = ini.replace("port=9810", "port=" + servidor.getPuerto())
				.replace("path=target/vpos/", "path=" + trabajo.getPath() + File.separator)
				.replace("pathtimer=target/vpos/", "pathtimer=" + trabajo.getPath() + File.separator);
		escribir(new File(dir, "vposconf.ini"), ini);
	}

	@After
	public void detener() throws Exception {
		servidor.detener();
	}

	static void escribir(File f, String texto) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(texto);
		w.close();
	}

	String controlFile() throws Exception {
		return new String(Files.readAllBytes(new File(trabajo, "archivosControl/T01.txt").toPath()), "ISO-8859-1");
	}

	VPos venta(VPos vpos, String monto) throws VPosException {
		vpos.datosManuales("12345678", monto, "123", "x", TARJETA, "12/27", "T01", "", "141", "0", "", 2);
		return vpos;
	}

	@Test
	public void inicioSinRutaDeTrabajoDaLA() throws Exception {
		new VPos(conf);
		escribir(new File(conf, "vposconf.ini"), "[server]\nHost=127.0.0.1\n[vtid]\nvtid=T01\n");
		try {
			new VPos(conf);
			fail();
		} catch (VPosException e) {
			assertEquals("LA", e.getMessage());
		}
	}

	@Test
	public void ventaManualAprobadaYLuegoSobreElDisponibleRechazada() throws Exception {
		VPos vpos = venta(new VPos(conf), "1000");
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(vpos.getNumeroAutorizacion().matches("\\d{6}"));
		assertTrue(new File(vpos.getNombreVoucher()).isFile());
		assertTrue(controlFile().contains("<1>141</1>"));

		assertEquals("51", venta(new VPos(conf), "150000").getCodRespuesta());
	}

	@Test
	public void ventaManualConBinDesconocidoDaJA() throws Exception {
		VPos vpos = new VPos(conf);
		try {
			vpos.datosManuales("12345678", "1000", "123", "x", "3700000000000002", "12/27", "T01", "", "141", "0", "", 2);
			fail();
		} catch (VPosException e) {
			assertEquals("JA", e.getMessage());
		}
	}

	@Test
	public void ventaSinServidorDaVS() throws Exception {
		servidor.detener();
		try {
			venta(new VPos(conf), "1000");
			fail();
		} catch (VPosException e) {
			assertEquals("VS", e.getMessage());
		}
	}

	@Test
	public void testDelMerchantYDeLosPayments() throws Exception {
		VPos vpos = new VPos(conf);
		vpos.testMerchant("");
		assertEquals("00", vpos.getCodRespuesta());
		vpos.testPayments("");
		assertTrue(new File(vpos.getArchivoTest()).isFile());
	}

	@Test
	public void anulacionYReverso() throws Exception {
		String seq = String.valueOf(venta(new VPos(conf), "1000").getNumSeq());
		VPos vpos = new VPos(conf);
		vpos.datosManuales("12345678", "1000", "123", "x", TARJETA, "12/27", "T01", "", "163", seq, "", 2);
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("0163", vpos.getTipoTransaccion());

		seq = String.valueOf(venta(new VPos(conf), "2000").getNumSeq());
		vpos = new VPos(conf);
		vpos.datosExternos("12345678", "", "", "", "111", "", "", seq, "T01", "", "");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("0111", vpos.getTipoTransaccion());
	}

	@Test
	public void otrosMedios() throws Exception {
		VPos vpos = new VPos(conf);
		vpos.getSistConfiguracion().setTiposOtrosMedios("01", "EFECTIVO");
		vpos.datosExternos("12345678", "1000", "", "", "205", "", "", "0", "T01", "", "", new String[] { "777", "01" });
		assertEquals("00", vpos.getCodRespuesta());
		vpos.datosExternos("12345678", "1000", "", "", "206", "", "", "0", "T01", "", "", new String[] { "778", "01" });
		assertEquals("00", vpos.getCodRespuesta());
	}

	@Test
	public void chequeManualYSuAnulacionPorSecuencia() throws Exception {
		VPos vpos = new VPos(conf);
		vpos.datosManuales("12345678", "1000", "123", "01020000000000000001", "T01", new String[0]);
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("0131", vpos.getTipoTransaccion());

		String seq = String.valueOf(vpos.getNumSeq());
		vpos = new VPos(conf);
		vpos.datosExternos("12345678", "1000", "", "", "0", "", "", seq, "T01", "", "");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("0163", vpos.getTipoTransaccion());
	}

	@Test
	public void logon() throws Exception {
		VPos vpos = new VPos(conf);
		vpos.logonPayment("T01");
		assertEquals("00", vpos.getCodRespuesta());
	}

	@Test
	public void descargaDeLlavesEMV() throws Exception {
		VPos vpos = new VPos(conf);
		vpos.lecturaLLavesPublicaEMV();
		List<LlavePublicaEMV> llaves = ManejadorDeLlavesEMV.getLlaves();
		assertEquals(2, llaves.size());
		assertEquals("A000000004", llaves.get(1).getRid());
		assertEquals("05", llaves.get(1).getIndice());
		assertEquals("BADA5501BADA5502", llaves.get(1).getModulo());
	}
}
