/*
 * Exercises lot closing and its reports on terminal T01. Sales are made by manual card entry; then
 * cierre, procesarCierre, voucherPrecierre, voucherUltCierre or the waiter reports write report
 * files, which the tests read back and search for fixed lines. Amounts are passed in cents, so
 * "1000" prints as 10,00. The terminal's control file shows whether a lot is still open: closing
 * removes it and a pre-closing leaves it. Configuration changes are written into the environment's
 * ini files before the VPos that reads them is created.
 */
package ve.com.megasoft.reporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.VPos;
import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;

/**
 * Settlement and reports run from new VPos(ambiente.rutaConf()) against the authorisation-server stand-in, on a
 * copy of 002_megasoft/conf/ pointed at the stand-in's port and a temporary work path. Waiter
 * consumptions (136) and tips (181) go through VPosInterna, whose manual entry takes them.
 */
public class CierreTest {

	@Rule
	public Ambiente ambiente = new Ambiente(Ambiente.TARJETA + " 900000\n", "");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	/**
	 * Reads the whole report as ISO-8859-1, which maps each byte to one character, so the text
	 * matches byte for byte.
	 */
	static String leer(String archivo) throws Exception {
		return new String(Files.readAllBytes(new File(archivo).toPath()), "ISO-8859-1");
	}

	/**
	 * Makes one approved manual-entry sale of the given amount in cents and returns its VPos, so a
	 * caller can take the sequence number.
	 */
	VPos venta(String monto) throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosManuales("12345678", monto, "123", "x", Ambiente.TARJETA, "12/27", "T01", "", "141", "0", "", 2);
		assertEquals("00", vpos.getCodRespuesta());
		return vpos;
	}

	File control() {
		return new File(ambiente.trabajo, "archivosControl/T01.txt");
	}

	@Test
	public void cierreYProcesarCierreReportanLasVentasDelLote() throws Exception {
		VPos anulada = venta("1000");
		venta("2550");
		venta("700");
		VPos vpos = new VPos(ambiente.rutaConf());
		// The entry that carries the first sale's sequence shows up in the report as the one void
		// of 10,00.
		vpos.datosManuales("12345678", "1000", "123", "x", Ambiente.TARJETA, "12/27", "T01", "", "163", "" + anulada.getNumSeq(), "", 2);
		assertEquals("00", vpos.getCodRespuesta());
		vpos = new VPos(ambiente.rutaConf());
		vpos.cierre();
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(new File(ambiente.trabajo, "cierres"), new File(vpos.getArchivoCierre()).getParentFile());
		String reporte = leer(vpos.getArchivoCierre());
		// 10,00 + 25,50 + 7,00 = 42,50 over three purchases; less the 10,00 void, that gives 32,50
		// over four records.
		assertTrue(reporte, reporte.contains("Compras     0003         42,50 VES"));
		assertTrue(reporte, reporte.contains("Anulaciones 0001        -10,00 VES"));
		assertTrue(reporte, reporte.contains("Total       0004         32,50 VES"));
		// Closing removed terminal T01's control file.
		assertFalse(control().exists());

		venta("500");
		vpos = new VPos(ambiente.rutaConf());
		// This second closing covers only the 5,00 sale made after the first closing; the earlier
		// sales do not reappear.
		vpos.procesarCierre("T01");
		assertEquals("00", vpos.getCodRespuesta());
		reporte = leer(vpos.getArchivoCierre());
		assertTrue(reporte, reporte.contains("Compras     0001          5,00 VES"));
		assertFalse(reporte, reporte.contains("35,50"));
	}

	@Test
	public void cierreConArchivoResumenLlevaLaVentaMasterCard() throws Exception {
		// With resumen=1 under [cierrevoucher], the closing also writes a file named like the
		// report, with _resumen before .txt.
		ambiente.reemplazar("vposconf.ini", "[cierrevoucher]", "[cierrevoucher]\nresumen=1");
		venta("1000");
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.cierre();
		assertEquals("00", vpos.getCodRespuesta());
		String resumen = leer(vpos.getArchivoCierre().replace(".txt", "_resumen.txt"));
		// The summary line holds the count 000001 and the amount 10,00 in cents as twelve digits,
		// 000000001000.
		assertTrue(resumen, resumen.matches("(?s).*\\| +CREDITO\\| +MASTER CARD\\|000001\\|000000001000\\|.*"));
	}

	@Test
	public void precierreReportaSinCerrarElLote() throws Exception {
		venta("1000");
		venta("2550");
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.voucherPrecierre("T01");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(new File(ambiente.trabajo, "precierres"), new File(vpos.getArchivoCierre()).getParentFile());
		String reporte = leer(vpos.getArchivoCierre());
		// 10,00 + 25,50 = 35,50 over two sales, and the control file stays, so the lot remains
		// open.
		assertTrue(reporte, reporte.contains("Total       0002         35,50 VES"));
		assertTrue(control().exists());
	}

	@Test
	public void ultimoCierreReportaElLoteSinElAutorizador() throws Exception {
		venta("1000");
		// With the environment's server stopped, the report is still written from the local lot,
		// and the control file is gone afterwards.
		ambiente.servidor.detener();
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.voucherUltCierre("T01");
		String reporte = leer(vpos.getArchivoCierre());
		assertTrue(reporte, reporte.contains("Total       0001         10,00 VES"));
		assertFalse(control().exists());
	}

	@Test
	public void reportesPorMeseroConSusPropinas() throws Exception {
		// VPos loads the message and bin tables that VPosInterna leaves to its caller.
		VPos vpos = new VPos(ambiente.rutaConf());
		new ConfiguracionVP(ambiente.rutaConf()).refresh();
		VPosInterna interna = new VPosInterna(ambiente.rutaConf());
		interna.datosManuales("12345678", "2000", "123", "x", Ambiente.TARJETA, "12/27", "T01", "", "136", "0", "7", 2);
		assertEquals("00", interna.getCodRespuesta());
		int consumo = interna.getNumSeq();
		interna.datosManuales("12345678", "300", "123", "x", Ambiente.TARJETA, "12/27", "T01", "", "181", "" + consumo, "", 2);
		assertEquals("00", interna.getCodRespuesta());
		interna.datosManuales("12345678", "800", "123", "x", Ambiente.TARJETA, "12/27", "T01", "", "136", "0", "3", 2);
		assertEquals("00", interna.getCodRespuesta());

		String detalle = leer(vpos.reporteMeseroDetalle(7, "T01"));
		// Waiter 7's consumption of 20,00 plus its 3,00 tip totals 23,00; waiter 3's 8,00 sale is
		// left out of waiter 7's detail.
		assertTrue(detalle, detalle.contains("3,00                       23,00"));
		assertTrue(detalle, detalle.contains("TOTAL 0007  Bs              3,00"));
		assertFalse(detalle, detalle.contains("0003"));
		// The summary requested with 0 lists waiter 3, who had no tip, and a tip total of 3,00.
		String resumen = leer(vpos.reporteMeseroResumen(0, "T01"));
		assertTrue(resumen, resumen.contains("TOTAL 0003  Bs              0,00"));
		assertTrue(resumen, resumen.contains("MONTO TOTAL Bs              3,00"));
	}

	@Test
	public void multiempresaPropinaYCierreEnLaCarpetaDeLaCaja() throws Exception {
		// Appending a [multiempresa] section with code T01 moves this terminal's vouchers and
		// closings into a T01 folder under the work path.
		Ambiente.escribir(new File(ambiente.rutaConf(), "vposconf.ini"), leer(ambiente.rutaConf() + "vposconf.ini") + "\n[multiempresa]\nactivada=si\ncodigo=T01\n");
		VPos vpos = new VPos(ambiente.rutaConf());
		new ConfiguracionVP(ambiente.rutaConf()).refresh();
		VPosInterna interna = new VPosInterna(ambiente.rutaConf());
		interna.datosManuales("12345678", "2000", "123", "x", Ambiente.TARJETA, "12/27", "T01", "", "136", "0", "7", 2);
		interna.datosManuales("12345678", "300", "123", "x", Ambiente.TARJETA, "12/27", "T01", "", "181", "" + interna.getNumSeq(), "", 2);
		assertEquals("00", interna.getCodRespuesta());
		File vouchers = new File(ambiente.trabajo, "T01/vouchers");
		assertTrue(vouchers.list().length > 0);

		vpos.procesarCierre("T01");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(new File(ambiente.trabajo, "T01/cierres"), new File(vpos.getArchivoCierre()).getParentFile());
		// Processing the closing empties the voucher folder.
		assertEquals(0, vouchers.list().length);
	}

	@Test
	public void pagoPendienteMalFormadoSeGuardaYLosEnviadosAntesNo() throws Exception {
		// the stored payments of other means: the first goes out, the second lacks its fields
		File pagos = new File(ambiente.trabajo, "archivosControl/pagos_T01.txt");
		pagos.getParentFile().mkdirs();
		String malo = Encode.encode("206 T01 2 1000");
		Ambiente.escribir(pagos, Encode.encode("206 T01 1 1000 12345678 777 01") + Util.NEWLINE + malo + Util.NEWLINE);
		VPos vpos = new VPos(ambiente.rutaConf());
		try {
			vpos.cierre();
			fail();
		} catch (VPosException e) {
			// The closing fails with a VPOS_ERROR_VB message. The file then keeps only the
			// malformed record, and the record before it is no longer stored.
			assertTrue(e.getMessage(), e.getMessage().startsWith("VPOS_ERROR_VB"));
		}
		assertEquals(malo + Util.NEWLINE, leer(pagos.getPath()));
	}
}
