package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Jobs of the main menu of MegaVpos 1 CONF against the authorisation-server stand-in (and the
 * pinpad stand-in for the card read), played by Conductor in its own JVM. Buttons in the order of vposuniversal.ini [transaccionespermitidas]:
 * 0 Tarjeta, 1 TecladoAbierto, 2 Cheque, 3 PreautorizacionCompletitud (its submenu by key: P
 * pre-authorisation, C completion), 4 Anulacion, 5 Cierre, 6 PreCierre, 7 UltimaTransaccion,
 * 8 UltimaTransaccionProcesada, 9 Miscelaneos (its submenu by key: C configuration wizard, P pinpad
 * logon, E EMV keys, M waiter reports, T server test), 10 Devolucion, 11 ConsumoAjuste (its submenu
 * by key: C consumption, A tip adjustment).
 */
public class MenuPrincipalTest {

	@Rule
	public Ambiente ambiente = new Ambiente().impresoraPropia();
	@Rule
	public Timeout limite = Timeout.seconds(90);

	@Test
	public void ventaReimpresionAnulacionYCierre() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:1", "dialogo:12345678|1000,00|" + Ambiente.TARJETA + "|12|2027|123", "leer",
				"boton:7", "leer",
				"boton:8", "leer",
				"boton:4", "dialogo:1", "dialogo:" + Ambiente.TARJETA + "|12|2027", "leer",
				"boton:5", "leer",
				"boton:7", "mensaje");
		assertEquals(c.salida, 0, c.estado);
		String[] leidos = c.salida.split("LEIDO=");
		assertEquals(c.salida, 6, leidos.length);
		assertTrue(c.salida, leidos[1].startsWith("APROBADA"));
		assertTrue(c.salida, leidos[2].startsWith("PROCESADO"));
		assertTrue(c.salida, leidos[3].startsWith("PROCESADO"));
		assertTrue(c.salida, leidos[4].startsWith("APROBADA"));
		assertTrue(c.salida, leidos[5].startsWith("PROCESADA"));
		assertTrue(c.salida, c.valor("MENSAJE_CAJA").startsWith("No existe voucher"));
		assertEquals(c.salida, "NO EXISTE VOUCHER DE ULTIMA TRANSACCION", c.valor("NOTIFICACION"));
		String impreso = ambiente.impreso();
		// the sale's voucher, its two reprints and the close report with the sale and its void
		assertEquals(impreso, 3, impreso.split("APROB: 000001").length - 1);
		assertTrue(impreso, impreso.contains("REPORTE DE CIERRE"));
		assertTrue(impreso, impreso.contains("Anulaciones 0001     -1.000,00 VES"));
	}

	/** A sale with the card swiped at the pinpad and its void, which reads the card again. */
	@Test
	public void ventaConTarjetaDeslizadaEnElPinpad() throws Exception {
		ambiente.conTarjetaDeslizada();
		// the amount first (the pinpad reads the card for it), then the form with it fixed
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:0", "dialogo:1000,00", "dialogo:12345678", "leer",
				"boton:4", "dialogo:1", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[APROBADA, APROBADA]", c.valores("LEIDO").toString());
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("VISA ************0001"));
		// the void reads the card again and asks nothing more (its form's bundle has no fields)
		assertTrue(c.salida, !c.salida.contains("MissingResourceException"));
	}

	@Test
	public void ventaConTarjetaDeDebitoPideLaCuenta() throws Exception {
		ambiente.reemplazar("2vposconf.ini", "400000,499999,C,0", "400000,499999,D,1");
		ambiente.pin = "1A2B3C4D5E6F7081";
		ambiente.conTarjetaDeslizada();
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:0", "dialogo:1000,00", "dialogo:12345678|Corriente", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "APROBADA", c.valor("LEIDO"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("DEBITO"));
	}

	@Test
	public void miscelaneosLogonDelPinpadYCargaDeLlavesEMV() throws Exception {
		ambiente.conTarjetaDeslizada();
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:9", "tecla:P",
				"dialogo:" + ambiente.usuarioPinpad() + "|" + ambiente.clavePinpad(), "leer", "boton:9", "tecla:E", "espera");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "APROBADA", c.valor("LEIDO"));
		// the key of the stand-in's key file, loaded into the pinpad
		assertEquals("[A000000003-92]", ambiente.pinpad.getLlaves().toString());
	}

	@Test
	public void consumoAjusteYReporteDeMeseros() throws Exception {
		String tarjeta = "12345678|%s|" + Ambiente.TARJETA + "|12|2027|123|%s";
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:11", "tecla:C", "dialogo:" + String.format(tarjeta, "1000,00", "7"), "leer",
				"boton:11", "tecla:A", "dialogo:" + String.format(tarjeta, "100,00", "1"), "leer",
				"boton:9", "tecla:M", "tecla:R", "dialogo:0", "pulsar:Cancelar");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[APROBADA, APROBADA]", c.valores("LEIDO").toString());
		assertEquals(c.salida, "[Consumo, Ajuste de consumo, Resumen por mesero, RESUMEN POR MESERO]",
				c.valores("DIALOGO").toString());
		// waiter 7 with the tip of the adjustment
		assertTrue(c.salida, c.valor("TEXTO").replaceAll(" +", " ").contains("TOTAL 0007 Bs 100,00"));
	}

	/** A submenu whose options are all off answers AG (menu not configured). */
	@Test
	public void consumoAjusteConSusOpcionesInactivas() throws Exception {
		ambiente.reemplazar("vposuniversal.ini", "[CONSUMO-AJUSTE]\nactivo=1\n", "[CONSUMO-AJUSTE]\nactivo=1\nactivo0=0\nactivo1=0\n");
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:11", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "MENU NO CONFIGURADO", c.valor("LEIDO"));
	}

	@Test
	public void chequeYPrecierre() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:2", "dialogo:12345678|500,00|00001234|01020000000000000001", "leer",
				"boton:6", "pulsar:Imprimir", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertTrue(c.salida, c.salida.contains("LEIDO=APROBADA"));
		assertTrue(c.salida, c.valor("TEXTO").contains("REPORTE DE PRE-CIERRE"));
		assertTrue(c.salida, c.salida.contains("LEIDO=PROCESADA"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("CHEQUE"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("REPORTE DE PRE-CIERRE"));
	}

	@Test
	public void preautorizacionYSuCompletitud() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:3", "tecla:P", "dialogo:12345678|1000,00|" + Ambiente.TARJETA + "|12|2027|123", "leer",
				"boton:3", "tecla:C", "dialogo:12345678|1000,00|" + Ambiente.TARJETA + "|12|2027|000001|123", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, 3, c.salida.split("LEIDO=APROBADA").length);
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("PREAUTORIZACION"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("COMPLETITUD"));
	}

	@Test
	public void devolucionDeUnaVenta() throws Exception {
		String tarjeta = "12345678|1000,00|" + Ambiente.TARJETA + "|12|2027|123";
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:1", "dialogo:" + tarjeta, "leer",
				"boton:10", "dialogo:" + tarjeta + "|1", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[APROBADA, APROBADA]", c.valores("LEIDO").toString());
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("DEVOLUCION"));
	}

	@Test
	public void miscelaneosAsistenteDeConfiguracionYPruebaDelServidor() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:9", "tecla:C", "dialogo:" + ambiente.usuario() + "|" + ambiente.clave(),
				"comando:editVtid", "campo:T01=T02", "comando:editVtid", "cerrar:WizardConf",
				"boton:9", "tecla:T", "mensaje");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "WizardConf", c.valor("CERRADO"));
		assertTrue(ambiente.leer("vposconf.ini"), ambiente.leer("vposconf.ini").contains("[vtid]\nvtid=T02\n"));
		assertTrue(c.salida, c.valor("MENSAJE_CAJA").contains("satisfactoria"));
	}

	/** Saving the close-report section keeps the bank header already stored. */
	@Test
	public void asistenteGuardaElCierreConSuEncabezadoPorBanco() throws Exception {
		ambiente.reemplazar("vposconf.ini", "[cierrevoucher]\n", "[cierrevoucher]\nencabezado1=1\n");
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:9", "tecla:C", "dialogo:" + ambiente.usuario() + "|" + ambiente.clave(),
				"comando:editCierre", "comando:editCierre", "cerrar:WizardConf");
		assertEquals(c.salida, 0, c.estado);
		assertTrue(ambiente.leer("vposconf.ini"), ambiente.leer("vposconf.ini").contains("\nencabezado1=1\n"));
	}

	@Test
	public void asistenteConClaveErradaNoSeAbre() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:9", "tecla:C", "dialogo:" + ambiente.usuario() + "|" + ambiente.clave() + "x", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "USUARIO O PASSWORD INCORRECTO", c.valor("LEIDO"));
		assertEquals(c.salida, null, c.valor("CERRADO"));
	}

	@Test
	public void anulacionDeUnaSecuenciaQueNoExisteSeAvisa() throws Exception {
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:1",
				"dialogo:12345678|1000,00|" + Ambiente.TARJETA + "|12|2027|123", "leer",
				"boton:4", "dialogo:7", "mensaje");
		assertEquals(c.salida, 0, c.estado);
		assertTrue(c.salida, c.valor("MENSAJE_CAJA").contains("secuencia inv"));
	}
}
