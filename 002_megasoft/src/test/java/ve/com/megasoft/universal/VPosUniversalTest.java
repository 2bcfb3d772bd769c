/*
 * Checks the VPosUniversal API end to end. Most tests give ambiente.conductor an "api:" list of
 * calls plus a script of dialog answers, keys and button presses. They then assert on the run's
 * exit state and on its logged values per key: valor reads one value, and valores reads the list
 * across calls in call order. They also check the text the environment's printer captured
 * (impreso). Conf files are edited with reemplazar before the run. The last three tests instead
 * build Swing forms in the test's own JVM after iniciarFrente, answering them through
 * Conductor.atenderDialogos, to check timeout and window-close behaviour.
 */
package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.text.MaskFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.DialogoPlanes;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.TecladoVirtual;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * The API a point-of-sale program calls, new VPosUniversal(":-99:CONF"), against the
 * authorisation-server stand-in; each call in its own JVM through Conductor.
 */
public class VPosUniversalTest {

	@Rule
	public Ambiente ambiente = new Ambiente().impresoraPropia();
	/**
	 * A test still running after 90 seconds fails, which bounds a run left waiting on a dialog its
	 * script does not answer.
	 */
	@Rule
	public Timeout limite = Timeout.seconds(90);

	@Test
	public void tecladoAbiertoAprobadaConSusDatos() throws Exception {
		// The dialog answer fills the form's fields in order, joined by '|'; the leading "-" takes
		// the first field's place.
		Ambiente.Corrida c = ambiente.conductor("api:tecladoAbierto",
				"dialogo:-|" + Ambiente.TARJETA + "|12|2027|123");
		assertEquals(c.salida, 0, c.estado);
		// EXC is logged as the string "null" when the call raised nothing.
		assertEquals(c.salida, "null", c.valor("EXC"));
		assertEquals(c.salida, "00", c.valor("CODIGO"));
		assertEquals(c.salida, "APROBADA", c.valor("MENSAJE"));
		assertEquals(c.salida, "1", c.valor("SECUENCIA"));
		// The logged card keeps only the first six and last four digits, so 5420371234562270-style
		// numbers come back as 542037******2270.
		assertEquals(c.salida, "542037******2270", c.valor("TARJETA"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("APROB: 000001"));
	}

	@Test
	public void montoVacioONoNumericoDaSuTextoDeError() throws Exception {
		// An empty amount fails with GAA, and its text arrives in EXCEPCION with the
		// VPOS_ERROR_GAA prefix.
		Ambiente.Corrida c = ambiente.conductor("api:tecladoAbiertoVacio");
		assertEquals(c.salida, "GAA", c.valor("CODIGO"));
		assertEquals(c.salida, "VPOS_ERROR_GAA: MONTO INVALIDO: DEBE SER MAYOR A CERO", c.valor("EXCEPCION"));
		// The second run reuses c; letters in the amount fail with GAB instead, and that text
		// arrives in MENSAJE without a prefix.
		c = ambiente.conductor("api:tecladoAbiertoLetras");
		assertEquals(c.salida, "GAB", c.valor("CODIGO"));
		assertEquals(c.salida, "MONTO INVALIDO: DEBE SER NUMERICO", c.valor("MENSAJE"));
	}

	@Test
	public void anulacionConOtraTarjetaDaSuTextoDeError() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("api:tecladoAbierto,anulacion", "dialogo:-|" + Ambiente.TARJETA + "|12|2027|123",
				"dialogo:4540000000000001|12|2027", "mensaje");
		// One CODIGO per call in call order: the sale is approved, and the void with a different
		// card gets MO.
		assertEquals(c.salida, "[00, MO]", c.valores("CODIGO").toString());
		assertEquals(c.salida, "TARJETA NO CORRESPONDE A LA TRANSACCION", c.valores("MENSAJE").get(1));
	}

	@Test
	public void ventaAnulacionPrecierreCierreYUltimoCierre() throws Exception {
		// The void's dialog is answered with the sale's card; "pulsar:Imprimir" presses the
		// pre-close report's print button.
		Ambiente.Corrida c = ambiente.conductor("api:tecladoAbierto,anulacion,precierre,cierre,ultimoCierre,ultimaTransaccion",
				"dialogo:-|" + Ambiente.TARJETA + "|12|2027|123", "dialogo:" + Ambiente.TARJETA + "|12|2027",
				"pulsar:Imprimir", "mensaje");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[00, 00, 00, 00, 00, OK]", c.valores("CODIGO").toString());
		// The sale and its void take sequences 1 and 2; the pre-close, close, last close and
		// last-transaction calls each log 0.
		assertEquals(c.salida, "[1, 2, 0, 0, 0, 0]", c.valores("SECUENCIA").toString());
		assertTrue(c.salida, c.valor("TEXTO").contains("REPORTE DE PRE-CIERRE"));
		assertTrue(c.salida, c.valor("MENSAJE_CAJA").startsWith("No existe voucher"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("Anulaciones 0001     -1.000,00 VES"));
		// Index 3 is the fourth call, the close.
		assertEquals(c.salida, "PROCESADA", c.valores("MENSAJE").get(3));
		// the settlement's report and the last close's, both printed
		assertEquals(ambiente.impreso(), 3, ambiente.impreso().split("REPORTE DE CIERRE", -1).length);
	}

	@Test
	public void anulacionDeUnChequeConLaCedulaDelGirador() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("api:cheque,anulacion", "dialogo:12345678", "dialogo:12345678");
		assertEquals(c.salida, 0, c.estado);
		// Index 1 is the void's dialog title, which names the cheque number of the call before it.
		assertTrue(c.salida, c.valores("DIALOGO").get(1).endsWith("(Cheque: 00001234)"));
		assertEquals(c.salida, "[00, 00]", c.valores("CODIGO").toString());
		assertEquals(c.salida, "[1, 2]", c.valores("SECUENCIA").toString());
	}

	@Test
	public void avanceDeEfectivoYCompraMasVueltoConLaTarjetaDeslizada() throws Exception {
		// The swiped card is set up before the run so both calls read it from the pinpad without a
		// card dialog.
		ambiente.conTarjetaDeslizada();
		// with no purchase amount an advance (193), with one a purchase plus change (197)
		Ambiente.Corrida c = ambiente.conductor("api:avanceRetiro,compraMasVuelto", "dialogo:12345678|300,00",
				"dialogo:12345678|1000,00|300,00");
		assertEquals(c.salida, 0, c.estado);
		// both are paid from the card's 1500,00: the advance leaves 1200,00, less than the purchase plus its change
		assertEquals(c.salida, "[00, 51]", c.valores("CODIGO").toString());
		// Only the approved advance is checked in the print; the purchase plus change was refused
		// with 51.
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("TRANSACCION 193"));
	}

	@Test
	public void terminalDeUnaEmpresaSinModoMultiempresa() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("api:getVTIdMultiempresa");
		assertEquals(c.salida, 0, c.estado);
		// With multi-company mode off the call answers IC rather than an ID.
		assertEquals(c.salida, "IC", c.valor("CODIGO"));
		assertEquals(c.salida, "MODO MULTIEMPRESA NO ACTIVO", c.valor("MENSAJE"));
	}

	@Test
	public void datosDeLaBandaLeidosEnElPinpad() throws Exception {
		ambiente.conTarjetaDeslizada();
		Ambiente.Corrida c = ambiente.conductor("api:obtenerDatosDeLaBanda");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "00", c.valor("CODIGO"));
		// The PAN read from the band is masked like the typed card: first six and last four
		// digits.
		assertEquals(c.salida, "454000******0001", c.valor("TARJETA"));
	}

	@Test
	public void pagoConOtrosMediosSuPrecierreYSuCierre() throws Exception {
		// the section's only option opens its form at once, its means picked from 2vposconf.ini
		// [combo-dinamico]; the close clears the batch: the last pre-close finds nothing
		Ambiente.Corrida c = ambiente.conductor("api:pagoOtrosMedios,precierre,cierre,precierre",
				"dialogo:12345678|123456|ZELLE", "pulsar:Imprimir", "pulsar:Imprimir");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "Pago con otros medios", c.valor("DIALOGO"));
		assertEquals(c.salida, "[00, 00, 00, 00]", c.valores("CODIGO").toString());
		assertEquals(c.salida, "1", c.valor("SECUENCIA"));
		// TEXTO index 0 is the first pre-close, which lists one ZELLE payment of 1.000,00 in batch
		// 1; index 1 is the pre-close after the close.
		assertTrue(c.salida, c.valores("TEXTO").get(0).matches(".*Tipo: ZELLE .*OTROS MEDIOS +Lote:1 Total +0001 +1.000,00 VES.*"));
		assertTrue(c.salida, c.valores("TEXTO").get(1).contains("SIN TRANSACCIONES PENDIENTES"));
		assertTrue(ambiente.impreso(), ambiente.impreso().matches("(?s).*REPORTE DE CIERRE.*Tipo: ZELLE .*OTROS MEDIOS.*"));
	}

	@Test
	public void cierrePorMarcaTotalizaCadaMedioDePago() throws Exception {
		// The key is inserted right after the section header so it belongs to [cierrevoucher].
		ambiente.reemplazar("vposconf.ini", "[cierrevoucher]", "[cierrevoucher]\ntotalMarca=1");
		Ambiente.Corrida c = ambiente.conductor("api:pagoOtrosMedios,cierre", "dialogo:12345678|123456|ZELLE");
		assertEquals(c.salida, "[00, 00]", c.valores("CODIGO").toString());
		// (?s) lets the dots cross the receipt's line breaks.
		assertTrue(ambiente.impreso(), ambiente.impreso().matches("(?s).*TOTALES ZELLE\\s+Compras +0001 +1.000,00 VES.*"));
	}

	@Test
	public void testMerchantContraElServidor() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("api:testMerchant", "mensaje");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "00", c.valor("CODIGO"));
		assertTrue(c.salida, c.valor("MENSAJE_CAJA").contains("satisfactoria"));
	}

	@Test
	public void reversoDeLaVentaMarcaSuRegistroYNoSeRepite() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("api:tecladoAbierto,reverso,reverso", "dialogo:-|" + Ambiente.TARJETA + "|12|2027|123");
		assertEquals(c.salida, 0, c.estado);
		// The second reversal finds the sale already reversed and answers GA instead of repeating
		// it.
		assertEquals(c.salida, "[00, 00, GA]", c.valores("CODIGO").toString());
		// the sale's record in the control file, marked reversed (tag 30)
		String control = new String(Files.readAllBytes(new File(ambiente.dir, "vpos/archivosControl/T01.txt").toPath()), "ISO-8859-1");
		// Without (?s) the dots stop at line breaks, so the control file must hold a single record
		// ending in \r\n: transaction 141, tag 8 equal to 1 and tag 30 equal to 1.
		assertTrue(control, control.matches("<1>141</1>.*<8>1</8>.*<30>1</30>.*\r\n"));
	}

	@Test
	public void consultaDeLaTarjetaConChipYPinPorElMenuDeSuBanco() throws Exception {
		// the chip asks the PIN online: the working key of the shipped logon mode (0) goes with it
		ambiente.pin = "1A2B3C4D5E6F7081";
		ambiente.conPinpad("4540000000000001=27121011234567890000", "", "chip");
		// the card's BIN is of BANCOPRUEBA, whose enquiry section has one option: its form opens at once
		Ambiente.Corrida c = ambiente.conductor("api:consultas", "dialogo:12345678");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "00", c.valor("CODIGO"));
		assertEquals(c.salida, "454000******0001", c.valor("TARJETA"));
		// The log must carry a b052= entry for the online PIN request.
		assertTrue(ambiente.registro(), ambiente.registro().contains("b052="));
	}

	@Test
	public void avanceEfectivoConCompraMasVueltoElegidaEnElSubmenu() throws Exception {
		ambiente.conTarjetaDeslizada();
		// Key C picks the purchase plus change in the advance submenu; the amount logged, 100000,
		// is the call's own, and the print shows transaction 197.
		Ambiente.Corrida c = ambiente.conductor("api:avanceEfectivo", "tecla:C", "dialogo:12345678");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "00", c.valor("CODIGO"));
		assertEquals(c.salida, "100000", c.valor("MONTO"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("TRANSACCION 197"));
	}

	/** A form accepted before the data timeout stays accepted once that timeout has passed. */
	@Test
	public void formaAceptadaAntesDelTimeoutDeDatosSigueAceptada() throws Exception {
		// The data timeout drops from 60 to 2 so the 2000 ms sleep below passes it.
		ambiente.reemplazar("vposuniversal.ini", "timeoutEntradaDatos=60", "timeoutEntradaDatos=2");
		ambiente.iniciarFrente();
		// The answering handler is registered before the form is built, because the assertion
		// right after construction expects the form already answered. It waits 300 ms, types
		// "1234" into two fields and presses OK.
		Conductor.atenderDialogos(d -> {
			Thread.sleep(300);
			Conductor.llenar(d, new String[] { "1234", "1234" }, false);
			Conductor.pulsar(d, "cmd.ok");
			return true;
		});
		DialogoSolicitud forma = new DialogoSolicitud(new JFrame(), true,
				"ve.com.megasoft.universal.resources.bundles.ActualizarUsuario", null, new String[13],
				ConfiguracionVU.getInstance(), false);
		// The flag is set by the OK press; checking it again after 2 s shows the expired data
		// timeout did not clear it.
		assertTrue(forma.isButtonFlag());
		Thread.sleep(2000);
		assertTrue(forma.isButtonFlag());
	}

	/** The financing plans closed with the window control cancel, and their inactivity timer stops with them. */
	@Test
	public void planesCerradosConLaVentanaCancelanYParanSuTimer() throws Exception {
		// The inactivity limit drops from 20 to 2, so the 2500 ms sleep below outlasts it.
		ambiente.reemplazar("vposuniversal.ini", "limite=20", "limite=2");
		ambiente.iniciarFrente();
		// One plan is added so the dialog has something to show; it is cleared right after the
		// dialog returns so it does not stay in the bean's map for later code in this JVM.
		ExtrafinanciamientoBean.getPlanes().put("3 CUOTAS", 35.0);
		Conductor.atenderDialogos(d -> {
			Thread.sleep(300);
			// The closing event is posted on the event thread, as the window's close control would
			// post it.
			EventQueue.invokeLater(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
			return true;
		});
		DialogoPlanes planes = new DialogoPlanes(new JFrame(), ConfiguracionVU.getInstance());
		ExtrafinanciamientoBean.getPlanes().clear();
		// Closing the window leaves the flag false, the same result as cancelling.
		assertFalse(planes.isButtonFlag());
		// the next transaction starts; the plans' timer must not end it as inactive
		TimerInactividadUniversal.start();
		// Waits past the 2-second limit: had the plans' timer kept running, it would have marked
		// the transaction inactive.
		Thread.sleep(2500);
		assertFalse(TimerInactividadUniversal.isIndTimeInactividad());
	}

	/** The virtual keyboard reused for a second field closes at that field's data timeout, not the first's. */
	@Test
	public void tecladoVirtualReusadoCierraConSuPropioTimeoutDeDatos() throws Exception {
		// conTimeoutDeDatos prepares the environment and hands back the configuration the keyboard
		// reads its data timeout from.
		ConfiguracionVU configuracion = ambiente.conTimeoutDeDatos();
		Conductor.reusadoCierraConSuPropioTimeoutDeDatos(() -> abrirTeclado(configuracion));
	}

	/** Opens the (modal) keyboard for a new field on a thread of its own; returns it once showing. */
	private static TecladoVirtual abrirTeclado(final ConfiguracionVU configuracion) throws Exception {
		// Eight-digit mask for the ID field each call opens.
		final MaskFormatter mascara = new MaskFormatter("########");
		// The keyboard is modal, so Conductor.abrir builds it off the test thread and hands back
		// the TecladoVirtual instance.
		return (TecladoVirtual) Conductor.abrir(() -> TecladoVirtual.getInstance(new JFrame(), true, configuracion, "Cedula:", 3,
				new JFormattedTextField(), mascara), TecladoVirtual.class);
	}
}
