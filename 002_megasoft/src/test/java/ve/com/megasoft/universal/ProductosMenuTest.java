package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The payment products from the front end's menu (MegaVpos), played by Conductor in its own JVM
 * against the authorisation-server stand-in: the Cards admin dialog, Presidents from the card
 * button's payment-means menu and the change by mobile payment; the options the shipped menu
 * leaves out are added to the conf's copy.
 */
public class ProductosMenuTest {

	static final String CARDS = "62700000123456785";

	@Rule
	public Ambiente ambiente = new Ambiente(CARDS + " 425000\n").impresoraPropia();
	@Rule
	public Timeout limite = Timeout.seconds(90);

	/**
	 * The Cards admin option of the menu: each option of its dialog (activation, PIN change, points
	 * query, loyalty query, return of a credit) reads the Cards card at the pinpad and gets the
	 * stand-in's answer; the queries ask the ID number, the return also its amount.
	 */
	@Test
	public void administracionCards() throws Exception {
		Assume.assumeTrue("socat no instalado", Ambiente.haySocat());
		// the holder's PIN, asked for the Cards bin
		ambiente.pin = "1A2B3C4D5E6F7081";
		ambiente.conPinpad(CARDS + "=99121010000000000000", "", "banda");
		ambiente.conOpciones("CardsAdminitrativa");
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:12", "tecla:0,0", "dialogo:100,00", "leer",
				"boton:12", "tecla:0,1", "dialogo:100,00", "leer",
				"boton:12", "tecla:0,2", "dialogo:100,00", "dialogo:12345678", "leer",
				"boton:12", "tecla:0,3", "dialogo:100,00", "dialogo:12345678", "leer",
				"boton:12", "tecla:1,0", "dialogo:100,00", "dialogo:12345678|5,00", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[APROBADA, APROBADA, APROBADA, APROBADA, APROBADA]", c.valores("LEIDO").toString());
		assertTrue(c.salida, c.valores("DIALOGO").containsAll(Arrays.asList("Consulta de puntos", "Consulta de lealtad")));
	}


	/**
	 * Presidents from the card button's payment-means menu: the pre-authorisation (ID, amount),
	 * the confirmation with the OTP (the stand-in's reference: the pre-authorisation's sequence), then its void from the void option, refused first for an OTP
	 * that is not the purchase's authorisation number.
	 */
	@Test
	public void compraPresidentsYSuAnulacion() throws Exception {
		ambiente.reemplazar("vposuniversal.ini", "[COMPRA_MEDIOS_PAGO]\nactivo=0", "[COMPRA_MEDIOS_PAGO]\nactivo=1");
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:0", "tecla:1,1", "dialogo:VENEZOLANO|12345678|25,00", "dialogo:00000001", "leer",
				"boton:4", "dialogo:2", "dialogo:VENEZOLANO|12345678|123456", "leer",
				"boton:4", "dialogo:2", "dialogo:VENEZOLANO|12345678|000002", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[APROBADA, DATOS NO CORRESPONDEN A LA TRANSACCION ORIGINAL, APROBADA]", c.valores("LEIDO").toString());
	}

	/** The card button's payment-means menu with every option off says that it has none (AY). */
	@Test
	public void mediosDePagoTodosInactivos() throws Exception {
		String inactivos = "";
		for (int i = 0; i < 12; i++)
			inactivos += "activo" + i + "=0\n";
		ambiente.reemplazar("vposuniversal.ini", "[COMPRA_MEDIOS_PAGO]\nactivo=0\n", "[COMPRA_MEDIOS_PAGO]\nactivo=1\n" + inactivos);
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:0", "mensaje", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "NO HAY OPCIONES CONFIGURADAS EN EL MENU", c.valor("MENSAJE_CAJA"));
		assertEquals(c.salida, "NO HAY OPCIONES CONFIGURADAS EN EL MENU", c.valor("LEIDO"));
	}

	/**
	 * BioPago from the card button's payment-means menu, twice in a row: each asks its own
	 * amount first, then the ID; the amount reaches the device and the host (its voucher).
	 */
	@Test
	public void compraBioPago() throws Exception {
		ambiente.reemplazar("vposuniversal.ini", "[COMPRA_MEDIOS_PAGO]\nactivo=0", "[COMPRA_MEDIOS_PAGO]\nactivo=1");
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:0", "tecla:0,1", "dialogo:100,00", "dialogo:V|12345678", "leer",
				"boton:0", "tecla:0,1", "dialogo:50,00", "dialogo:V|12345678", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[APROBADA, APROBADA]", c.valores("LEIDO").toString());
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("MONTO: 10000"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("MONTO: 5000"));
	}

	/** Change by mobile payment from the menu's change option (its change-means menu). */
	@Test
	public void vueltoPagoMovil() throws Exception {
		ambiente.conOpciones("Cambio");
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:12", "tecla:0,0", "dialogo:V|12345678|5,00|BANCO DE VENEZUELA|0414|1234567|BOLIVARES", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "Vuelto pago movil", c.valor("DIALOGO"));
		assertEquals(c.salida, "APROBADA", c.valor("LEIDO"));
	}

	/** The amount corrected after a refused phone number is the one paid. */
	@Test
	public void vueltoPagoMovilConMontoCorregido() throws Exception {
		ambiente.conOpciones("Cambio");
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:12", "tecla:0,0", "dialogo:V|12345678|5,00|BANCO DE VENEZUELA|0414|123|BOLIVARES",
				"campo:5,00=7,00", "campo:123=1234567", "comando:cmd.ok", "leer");
		assertEquals(c.salida, "APROBADA", c.valor("LEIDO"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("MONTO: 700"));
	}

	/**
	 * Zelle and the Petro coupon from the card button's payment-means menu: each form opens, the
	 * purchase (164) and the coupon's confirmation (169) are approved with the amount given.
	 */
	@Test
	public void compraZelleYCuponPetro() throws Exception {
		ambiente.reemplazar("vposuniversal.ini", "[COMPRA_MEDIOS_PAGO]\nactivo=0", "[COMPRA_MEDIOS_PAGO]\nactivo=1");
		Ambiente.Corrida c = ambiente.conductor("menu",
				"boton:0", "tecla:1,3", "dialogo:V|12345678|20,00|BANCO DE VENEZUELA|123456", "leer",
				"boton:0", "tecla:2,0", "tecla:0,1", "dialogo:V|12345678|10,00|0414|1234567", "dialogo:123456", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[Pago Zelle, Compra Petro Qpon, Compra Petro Qpon - Pago]", c.valores("DIALOGO").toString());
		assertEquals(c.salida, "[APROBADA, APROBADA]", c.valores("LEIDO").toString());
		String impreso = ambiente.impreso();
		assertTrue(impreso, impreso.matches("(?s).*TRANSACCION 164.*MONTO: 2000.*TRANSACCION 169.*MONTO: 1000.*"));
	}
}
