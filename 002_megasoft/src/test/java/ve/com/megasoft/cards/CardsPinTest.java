package ve.com.megasoft.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import b2b.platform.base.IsoCmdTransport;
import stubs.pinpad.PinpadIngenico;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.forma.CardsCuentasOptionPane;
import ve.com.megasoft.cards.forma.DialogoOpcionCompra;
import ve.com.megasoft.cards.forma.DialogoSwipeCards;
import ve.com.megasoft.cards.formas.DialogoCompraDineroSA;
import ve.com.megasoft.cards.formas.DialogoMenuTipoProceso;
import ve.com.megasoft.cards.formas.DialogoVuelto;
import ve.com.megasoft.cards.formas.DialogoVueltoSA;
import ve.com.megasoft.cards.forma.DialogoMantenimientoPIN;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.universal.Conductor;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.forma.DialogoMenuMediosPago;
import ve.com.megasoft.universal.forma.DialogoMenuMediosVuelto;
import ve.com.megasoft.universal.forma.MontosPendientes;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Cards jobs that carry the card holder's PIN block (purchase, points exchange, credit and its
 * return) through the VPosUniversal API and procesarMetodoCARDS, with the pinpad stand-in on a socat
 * pseudo-terminal pair and the authorisation-server stand-in.
 */
public class CardsPinTest {

	static final String TARJETA = "62700000123456785";
	static final String PIN = "1A2B3C4D5E6F7081";

	@Rule
	public Ambiente ambiente = new Ambiente(TARJETA + " 425000\n");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	VPosUniversal vpos;
	final List<IsoCmdTransport> pedidos = new ArrayList<IsoCmdTransport>();

	@Before
	public void iniciar() throws Exception {
		Assume.assumeTrue("socat no instalado", Ambiente.haySocat());
		ambiente.pin = PIN;
		ambiente.conPinpad(TARJETA + "=99121010000000000000", "", "banda");
		System.setProperty("gnu.io.rxtx.SerialPorts", ambiente.puertoPinpad);
		// the pinpad's waits
		ambiente.reemplazar("2vposconf.ini", "Time=60000", "Time=3000");
		// the card button opens the payment-means menu
		ambiente.reemplazar("vposuniversal.ini", "[COMPRA_MEDIOS_PAGO]\nactivo=0", "[COMPRA_MEDIOS_PAGO]\nactivo=1");
		// the Cards data of an earlier test in this JVM are gone
		DatosProcesosCards.limpiar();
		Field f = ConfiguracionPinpad.class.getDeclaredField("singleton");
		f.setAccessible(true);
		f.set(null, null);
		vpos = new VPosUniversal(":-99:" + ambiente.rutaConf());
		ambiente.iniciarFrente();
	}

	/** The card the pinpad stand-in reads next */
	void tarjeta(String pista2) throws Exception {
		ambiente.pinpad.detener();
		ambiente.pinpad = new PinpadIngenico(ambiente.puertoPinpad + "B", pista2, "", PIN, "banda", "A0000000031010");
		ambiente.pinpad.iniciar();
	}

	/**
	 * Keeps the requests of a transaction code, answered as the stand-in does by default (with this
	 * voucher when given)
	 */
	void anotar(int transcode, final String... voucher) {
		ambiente.servidor.registrar(transcode, (req, resp, t) -> {
			pedidos.add(req);
			for (String v : voucher)
				resp.addField("voucher", v);
		});
	}

	@Test
	public void compraConTarjetaVirtualConPin() throws Exception {
		anotar(180);
		vpos.compraConCards("T01", "V", "12345678", "12345678", "9912", "10,00", "5", true);
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(pedidos.get(0).getString("b035").startsWith(TARJETA + "="));
		assertEquals(PIN, pedidos.get(0).getString("b052"));
		assertEquals(1000, Long.parseLong(pedidos.get(0).getString("b004")));
		try {
			vpos.compraConCards("T01", "V", "12345678", "", "9912", "10,00", "5", true);
			fail();
		} catch (VposUniversalException e) {
			assertEquals("CDG", vpos.getCodRespuesta());
		}
	}

	@Test
	public void canjeDePuntosTrasLaConsulta() throws Exception {
		try {
			vpos.canjePuntosCards("T01", "V", "12345678", TARJETA, "150");
			fail();
		} catch (VposUniversalException e) {
			assertEquals("CDN", vpos.getCodRespuesta());
		}
		vpos.consultaPuntosCards("T01", "V", "12345678", "12345678", "9912", "tVirtual");
		assertEquals("00", vpos.getCodRespuesta());
		vpos.canjePuntosCards("T01", "V", "12345678", TARJETA, "150");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("424850", vpos.getSaldoDisponibleCards());
		// paid from the card's 4250,00: 4248,50 are left
		vpos.canjePuntosCards("T01", "V", "12345678", TARJETA, "424851");
		assertEquals("51", vpos.getCodRespuesta());
	}

	@Test
	public void acreditacionYSuDevolucion() throws Exception {
		anotar(318);
		anotar(361);
		try {
			vpos.acreditacionPuntosCards("T01", "V", "12345678", "12345678", "9912", "0", "tVirtual");
			fail();
		} catch (VposUniversalException e) {
			assertEquals("CDP", vpos.getCodRespuesta());
		}
		vpos.acreditacionPuntosCards("T01", "V", "12345678", "12345678", "9912", "500", "tVirtual");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(PIN, pedidos.get(0).getString("b052"));
		vpos.devolucionAcreditacionCards("T01", "V", "12345678", "12345678", "9912", "500", "tVirtual");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(2, pedidos.size());
		// the return carries no PIN and the amount of the credit
		assertEquals(null, pedidos.get(1).getString("b052"));
		assertEquals(pedidos.get(0).getString("b004"), pedidos.get(1).getString("b004"));
	}

	@Test
	public void compraConTarjetaFisicaYSuAnulacion() throws Exception {
		vpos.compraConCards("T01", "V", "12345678", TARJETA, "9912", "10,00", "5", false);
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("424000", vpos.getSaldoDisponibleCards());
		int secuencia = vpos.getNumSeq();

		// the void reads the card again at the pinpad; the operator types the ID number and,
		// first, last digits that are not the card's
		operar("1234", "6785");
		vpos.anulacion(secuencia, "T01");
		assertEquals("00", vpos.getCodRespuesta());
		// the authoriser the host named
		assertEquals("P-Ticket", vpos.getNombreAutorizador());
		// a second void of the same purchase is refused by the host
		operar("6785");
		vpos.anulacion(secuencia, "T01");
		assertEquals("12", vpos.getCodRespuesta());
	}

	@Test
	public void activacionYCambioDePinDeLaTarjetaLeida() throws Exception {
		anotar(152);
		anotar(153);
		vpos.activacionCards("T01");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(PIN, pedidos.get(0).getString("b052"));
		vpos.cambioPINCards("T01", "12345678");
		assertEquals("00", vpos.getCodRespuesta());
		// the current PIN and the new one (entered twice)
		assertEquals(PIN, pedidos.get(1).getString("b052"));
		assertEquals(PIN, pedidos.get(1).getString("b053"));
		assertEquals("12345678", pedidos.get(1).getString("CID"));

		// a card of another bin is not a Cards card
		tarjeta("4540000000000001=27121011234567890000");
		try {
			vpos.activacionCards("T01");
			fail();
		} catch (VposUniversalException e) {
			assertEquals("AJ", vpos.getCodRespuesta());
		}
		assertEquals(2, pedidos.size());
	}

	@Test
	public void mantenimientoDePinReinicio() throws Exception {
		anotar(326);
		try {
			vpos.mantenimientoPIN("T01", "V", "", "", "", "tFisica");
			fail();
		} catch (VposUniversalException e) {
			assertEquals("CDC", vpos.getCodRespuesta());
		}
		// the operator picks the third option of the PIN menu: reset
		atender(d -> d instanceof DialogoMantenimientoPIN, d -> botonesDe(d).get(2).doClick());
		vpos.mantenimientoPIN("T01", "V", "12345678", "", "", "tFisica");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(PIN, pedidos.get(0).getString("b052"));
		assertEquals("12345678", pedidos.get(0).getString("CID"));
	}

	@Test
	public void canjeDeProducto() throws Exception {
		anotar(315);
		// the operator cancels the first form, then picks the second product, two of them
		dialogo(null);
		try {
			vpos.canjeProductoCards("T01", "12345678");
			fail();
		} catch (VposUniversalException e) {
			assertEquals("B10", vpos.getCodRespuesta());
		}
		dialogo("2");
		vpos.canjeProductoCards("T01", "12345678");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("02", pedidos.get(0).getString("codigo_producto"));
		assertEquals("2", pedidos.get(0).getString("cantidad_productos"));
		// the merchant's products of 2vposconf.ini, each once
		assertEquals("[CAFE, ALMUERZO]", productos.toString());
		assertEquals(PIN, pedidos.get(0).getString("b052"));
	}

	@Test
	public void consultaDeSaldoConEleccionDeCuenta() throws Exception {
		// the stand-in gives every account of the card a balance: the operator is asked for one,
		// cancels first, then takes the first
		atender(d -> d instanceof CardsCuentasOptionPane, d -> boton(d, "Cancelar").doClick());
		try {
			vpos.consultaSaldoCards("T01", "V", "12345678", "12345678", "9912", "tVirtual");
			fail();
		} catch (VposUniversalException e) {
			assertEquals("B10", vpos.getCodRespuesta());
		}
		atender(d -> d instanceof CardsCuentasOptionPane, d -> boton(d, "Aceptar").doClick());
		vpos.consultaSaldoCards("T01", "V", "12345678", "12345678", "9912", "tVirtual");
		assertEquals("00", vpos.getCodRespuesta());
	}

	@Test
	public void compraDesdeElMenuDeMediosDePago() throws Exception {
		anotar(180, "<P1>COMPRA CARDS</P1>");
		// the card button's payment-means menu, its Cards option, the amount, a physical card and
		// a Cards purchase; the operator types the ID number, queries the accounts and takes the first
		jugar(DialogoMenuMediosPago.class, "2,3", MontosPendientes.class, "100,00", DialogoSwipeCards.class, "0,0",
				DialogoOpcionCompra.class, "0,0", DialogoCompraDineroSA.class, "12345678");
		vpos.tarjetaStandAlone();
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(pedidos.get(0).getString("b035").startsWith(TARJETA + "="));
		assertEquals(10000, Long.parseLong(pedidos.get(0).getString("b004")));
	}

	@Test
	public void compraPrepagoDesdeElMenuDeMediosDePago() throws Exception {
		anotar(180);
		// the card button's payment-means menu, its prepaid option, a card not read (typed) and the
		// amount; the operator queries the accounts and takes the first
		jugar(DialogoMenuMediosPago.class, "2,2", DialogoMenuTipoProceso.class, "0,1",
				DialogoCompraDineroSA.class, "12345678|" + TARJETA + "|10,00");
		vpos.tarjetaStandAlone();
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(pedidos.get(0).getString("b035").startsWith(TARJETA + "="));
		assertEquals(1000, Long.parseLong(pedidos.get(0).getString("b004")));
	}

	@Test
	public void compraPrepagoConLaCuentaResaltada() throws Exception {
		anotar(180);
		// as above, but once the first account is taken the operator highlights the second one
		// and accepts: the second is debited
		fila = 1;
		jugar(DialogoMenuMediosPago.class, "2,2", DialogoMenuTipoProceso.class, "0,1",
				DialogoCompraDineroSA.class, "12345678|" + TARJETA + "|10,00");
		vpos.tarjetaStandAlone();
		assertEquals("00", vpos.getCodRespuesta());
		// account type 4, PUNTOS
		assertEquals("124000", pedidos.get(0).getString("Ib003"));
	}

	@Test
	public void vueltoACardsDesdeElMenuDeMediosDeVuelto() throws Exception {
		anotar(192, "<P1>VUELTO CARDS</P1>");
		// the change option's means menu, its Cards option, the ID number, then the amount and
		// the first account of the card
		jugar(DialogoMenuMediosVuelto.class, "0,1", DialogoVueltoSA.class, "12345678", DialogoVuelto.class, "5,00");
		vpos.vueltoStandAlone();
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(pedidos.get(0).getString("b035").startsWith(TARJETA + "="));
		assertEquals(500, Long.parseLong(pedidos.get(0).getString("b004")));
	}

	/** The accounts row that {@link #jugar} leaves highlighted before accepting */
	int fila = 0;

	/**
	 * Plays each window of these classes in turn: a menu's button of that name ("fila,columna"),
	 * or the values typed in the form (on the Cards purchase, its ID number, then the empty
	 * fields in order, "|" between them) and accepted; where
	 * the form then lists the card's accounts, the first is taken, row {@code fila} is left
	 * highlighted and the form accepted again.
	 */
	void jugar(final Object... pasos) {
		final int[] i = { 0 };
		Conductor.atenderDialogos(w -> {
			if (!((Class<?>) pasos[i[0]]).isInstance(w))
				return false;
			Thread.sleep(300);
			final String valor = (String) pasos[i[0] + 1];
			EventQueue.invokeAndWait(() -> {
				if (valor.matches("\\d,\\d")) {
					for (AbstractButton b : botonesDe(w))
						if (valor.equals(b.getName()))
							b.doClick();
					return;
				}
				String[] valores = valor.split("\\|");
				Component campo = componente(w, "cedulaIdentidad");
				(campo instanceof JTextComponent ? (JTextComponent) campo : vacio(w)).setText(valores[0]);
				for (int k = 1; k < valores.length; k++)
					vacio(w).setText(valores[k]);
				aceptar(w);
			});
			final JTable cuentas = (JTable) componente(w, JTable.class);
			while (cuentas != null && cuentas.getRowCount() == 0 && w.isShowing())
				Thread.sleep(100);
			if (cuentas != null && w.isShowing())
				EventQueue.invokeAndWait(() -> {
					cuentas.setRowSelectionInterval(0, 0);
					cuentas.dispatchEvent(new KeyEvent(cuentas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
					cuentas.setRowSelectionInterval(fila, fila);
					aceptar(w);
				});
			while (w.isShowing())
				Thread.sleep(100);
			i[0] += 2;
			return i[0] == pasos.length;
		});
	}

	/**
	 * Once the next dialog that passes the test shows and settles, does the work with it on the
	 * event thread
	 */
	static void atender(final Predicate<Dialog> prueba, final Consumer<Dialog> trabajo) {
		Conductor.atenderDialogos(d -> {
			if (!prueba.test(d))
				return false;
			Thread.sleep(300);
			EventQueue.invokeAndWait(() -> trabajo.accept(d));
			return true;
		});
	}

	/** Presses the form's accept (or query) button */
	static void aceptar(Window w) {
		for (AbstractButton b : botonesDe(w))
			if (b.isShowing() && ("cmd.ok".equals(b.getActionCommand()) || "cmd.process".equals(b.getActionCommand()))) {
				b.doClick();
				return;
			}
	}

	static List<AbstractButton> botonesDe(Container c) {
		List<AbstractButton> l = new ArrayList<AbstractButton>();
		for (Component h : Conductor.todos(c))
			if (h instanceof AbstractButton)
				l.add((AbstractButton) h);
		return l;
	}

	/** The products the exchange form offered. */
	final List<String> productos = new ArrayList<String>();

	/** Fills the next form: the second item of its list and this quantity; null cancels it */
	void dialogo(final String cantidad) {
		atender(d -> boton(d, "Aceptar") != null, d -> {
			if (cantidad == null) {
				boton(d, "Cancelar").doClick();
				return;
			}
			JComboBox<?> lista = (JComboBox<?>) componente(d, JComboBox.class);
			for (int k = 0; k < lista.getItemCount(); k++)
				productos.add(String.valueOf(lista.getItemAt(k)));
			lista.setSelectedIndex(1);
			// the ID number comes filled in; the quantity is the empty field
			vacio(d).setText(cantidad);
			boton(d, "Aceptar").doClick();
		});
	}

	static JTextComponent vacio(Container c) {
		for (Component h : Conductor.todos(c))
			if (h instanceof JTextComponent && h.isShowing() && ((JTextComponent) h).isEditable()
					&& ((JTextComponent) h).getText().trim().length() == 0)
				return (JTextComponent) h;
		return null;
	}

	static Component componente(Container c, Class<?> clase) {
		for (Component h : Conductor.todos(c))
			if (clase.isInstance(h) && h.isShowing() && h.isEnabled())
				return h;
		return null;
	}

	/** Fills the Cards void dialog each time it shows, with these last digits in turn, and accepts it */
	void operar(final String... digitos) {
		final int[] n = { 0 };
		Conductor.atenderDialogos(w -> {
			if (componente(w, "ultDigitosTarjeta") == null)
				return false;
			Thread.sleep(300);
			EventQueue.invokeAndWait(() -> {
				((JTextComponent) componente(w, "cedulaIdentidad")).setText("12345678");
				((JTextComponent) componente(w, "ultDigitosTarjeta")).setText(digitos[n[0]]);
				boton(w, "Aceptar").doClick();
			});
			Thread.sleep(300);
			return ++n[0] == digitos.length;
		});
	}

	static Component componente(Container c, String nombre) {
		for (Component h : Conductor.todos(c))
			if (nombre.equals(h.getName()) && h.isShowing())
				return h;
		return null;
	}

	static AbstractButton boton(Container c, String texto) {
		return (AbstractButton) Conductor.buscar(c, texto);
	}
}
