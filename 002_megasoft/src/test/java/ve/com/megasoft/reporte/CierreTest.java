package ve.com.megasoft.reporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import stubs.autorizador.ServidorAutorizacion;
import ve.com.megasoft.VPos;
import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;

/**
 * Settlement and reports run from new VPos(conf) against the authorisation-server stand-in, on a
 * copy of 002_megasoft/conf/ pointed at the stand-in's port and a temporary work path. Waiter
 * consumptions (136) and tips (181) go through VPosInterna, whose manual entry takes them.
 */
public class CierreTest {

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
		for (File f : new File("conf").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		File tarjetas = tmp.newFile("tarjetas.txt");
		escribir(tarjetas, TARJETA + " 900000\n");
		File llaves = tmp.newFile("llaves.txt");
		escribir(llaves, "");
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

	static String leer(String archivo) throws Exception {
		return new String(Files.readAllBytes(new File(archivo).toPath()), "ISO-8859-1");
	}

	VPos venta(String monto) throws Exception {
		VPos vpos = new VPos(conf);
		vpos.datosManuales("12345678", monto, "123", "x", TARJETA, "12/27", "T01", "", "141", "0", "", 2);
		assertEquals("00", vpos.getCodRespuesta());
		return vpos;
	}

	File control() {
		return new File(trabajo, "archivosControl/T01.txt");
	}

	@Test
	public void cierreYProcesarCierreReportanLasVentasDelLote() throws Exception {
		VPos anulada = venta("1000");
		venta("2550");
		venta("700");
		VPos vpos = new VPos(conf);
		vpos.datosManuales("12345678", "1000", "123", "x", TARJETA, "12/27", "T01", "", "163", "" + anulada.getNumSeq(), "", 2);
		assertEquals("00", vpos.getCodRespuesta());
		vpos = new VPos(conf);
		vpos.cierre();
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(new File(trabajo, "cierres"), new File(vpos.getArchivoCierre()).getParentFile());
		String reporte = leer(vpos.getArchivoCierre());
		assertTrue(reporte, reporte.contains("Compras     0003         42,50 VES"));
		assertTrue(reporte, reporte.contains("Anulaciones 0001        -10,00 VES"));
		assertTrue(reporte, reporte.contains("Total       0004         32,50 VES"));
		assertFalse(control().exists());

		venta("500");
		vpos = new VPos(conf);
		vpos.procesarCierre("T01");
		assertEquals("00", vpos.getCodRespuesta());
		reporte = leer(vpos.getArchivoCierre());
		assertTrue(reporte, reporte.contains("Compras     0001          5,00 VES"));
		assertFalse(reporte, reporte.contains("35,50"));
	}

	@Test
	public void precierreReportaSinCerrarElLote() throws Exception {
		venta("1000");
		venta("2550");
		VPos vpos = new VPos(conf);
		vpos.voucherPrecierre("T01");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(new File(trabajo, "precierres"), new File(vpos.getArchivoCierre()).getParentFile());
		String reporte = leer(vpos.getArchivoCierre());
		assertTrue(reporte, reporte.contains("Total       0002         35,50 VES"));
		assertTrue(control().exists());
	}

	@Test
	public void ultimoCierreReportaElLoteSinElAutorizador() throws Exception {
		venta("1000");
		servidor.detener();
		VPos vpos = new VPos(conf);
		vpos.voucherUltCierre("T01");
		String reporte = leer(vpos.getArchivoCierre());
		assertTrue(reporte, reporte.contains("Total       0001         10,00 VES"));
		assertFalse(control().exists());
	}

	@Test
	public void reportesPorMeseroConSusPropinas() throws Exception {
		// VPos loads the message and bin tables that VPosInterna leaves to its caller.
		VPos vpos = new VPos(conf);
		new ConfiguracionVP(conf).refresh();
		VPosInterna interna = new VPosInterna(conf);
		interna.datosManuales("12345678", "2000", "123", "x", TARJETA, "12/27", "T01", "", "136", "0", "7", 2);
		assertEquals("00", interna.getCodRespuesta());
		int consumo = interna.getNumSeq();
		interna.datosManuales("12345678", "300", "123", "x", TARJETA, "12/27", "T01", "", "181", "" + consumo, "", 2);
		assertEquals("00", interna.getCodRespuesta());
		interna.datosManuales("12345678", "800", "123", "x", TARJETA, "12/27", "T01", "", "136", "0", "3", 2);
		assertEquals("00", interna.getCodRespuesta());

		String detalle = leer(vpos.reporteMeseroDetalle(7, "T01"));
		assertTrue(detalle, detalle.contains("3,00                       23,00"));
		assertTrue(detalle, detalle.contains("TOTAL 0007  Bs              3,00"));
		assertFalse(detalle, detalle.contains("0003"));
		String resumen = leer(vpos.reporteMeseroResumen(0, "T01"));
		assertTrue(resumen, resumen.contains("TOTAL 0003  Bs              0,00"));
		assertTrue(resumen, resumen.contains("MONTO TOTAL Bs              3,00"));
	}

	@Test
	public void multiempresaPropinaYCierreEnLaCarpetaDeLaCaja() throws Exception {
		escribir(new File(conf, "vposconf.ini"), leer(conf + "vposconf.ini") + "\n[multiempresa]\nactivada=si\ncodigo=T01\n");
		VPos vpos = new VPos(conf);
		new ConfiguracionVP(conf).refresh();
		VPosInterna interna = new VPosInterna(conf);
		interna.datosManuales("12345678", "2000", "123", "x", TARJETA, "12/27", "T01", "", "136", "0", "7", 2);
		interna.datosManuales("12345678", "300", "123", "x", TARJETA, "12/27", "T01", "", "181", "" + interna.getNumSeq(), "", 2);
		assertEquals("00", interna.getCodRespuesta());
		File vouchers = new File(trabajo, "T01/vouchers");
		assertTrue(vouchers.list().length > 0);

		vpos.procesarCierre("T01");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(new File(trabajo, "T01/cierres"), new File(vpos.getArchivoCierre()).getParentFile());
		assertEquals(0, vouchers.list().length);
	}
}
