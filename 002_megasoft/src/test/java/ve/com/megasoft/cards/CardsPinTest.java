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
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import b2b.platform.base.IsoCmdTransport;
import stubs.autorizador.ServidorAutorizacion;
import stubs.pinpad.PinpadIngenico;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.forma.CardsCuentasOptionPane;
import ve.com.megasoft.cards.forma.DialogoOpcionCompra;
import ve.com.megasoft.cards.forma.DialogoSwipeCards;
import ve.com.megasoft.cards.formas.DialogoCompraDineroSA;
import ve.com.megasoft.cards.formas.DialogoVuelto;
import ve.com.megasoft.cards.formas.DialogoVueltoSA;
import ve.com.megasoft.cards.forma.DialogoMantenimientoPIN;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.origenDestino.AmbienteProductos;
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

	static int numero;
	TemporaryFolder tmp = new TemporaryFolder();
	AmbienteProductos ambiente = new AmbienteProductos(tmp, TARJETA + " 425000\n");
	@Rule
	public RuleChain reglas = RuleChain.outerRule(tmp).around(ambiente);
	@Rule
	public Timeout limite = Timeout.seconds(60);

	Process socat;
	String puerto;
	PinpadIngenico pinpad;
	VPosUniversal vpos;
	final List<IsoCmdTransport> pedidos = new ArrayList<IsoCmdTransport>();

	@Before
	public void iniciar() throws Exception {
		boolean hay = false;
		for (String d : System.getenv("PATH").split(File.pathSeparator))
			hay |= new File(d, "socat").canExecute();
		Assume.assumeTrue("socat no instalado", hay);
		// gnu.io locks a port by its file name: one name per test
		String puerto = tmp.newFolder("tty") + "/cards" + (++numero);
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + puerto, "pty,raw,echo=0,link=" + puerto + "B")
				.redirectErrorStream(true).redirectOutput(new File(puerto + ".log")).start();
		for (int i = 0; i < 100 && !(new File(puerto).exists() && new File(puerto + "B").exists()); i++)
			Thread.sleep(20);
		System.setProperty("gnu.io.rxtx.SerialPorts", puerto);
		File dir = new File(ambiente.conf);
		for (String f : new String[] { "ingenico.ini", "confSeguridad.ini" })
			Files.copy(new File("conf", f).toPath(), new File(dir, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		File ini = new File(dir, "vposconf.ini");
		AmbienteProductos.escribir(ini, new String(Files.readAllBytes(ini.toPath()), "ISO-8859-1")
				.replace("pathingenico=002_megasoft/conf", "pathingenico=" + dir.getPath())
				.replace("[pinpad]\ntipo=0", "[pinpad]\ntipo=4\npuerto=" + puerto
						+ "\nvelocidad=9600\nbitsDatos=8\nparidad=N\nretardoEspera=5\nretardoLectura=0"));
		// the pinpad's waits, and a PIN asked for the Cards bin when its card is read
		File ini2 = new File(dir, "2vposconf.ini");
		AmbienteProductos.escribir(ini2, new String(Files.readAllBytes(ini2.toPath()), "ISO-8859-1")
				.replaceAll("Time=\\d+", "Time=3000").replace("627000,627000,Z,0", "627000,627000,Z,1"));
		// the card button opens the payment-means menu
		File ini3 = new File(dir, "vposuniversal.ini");
		AmbienteProductos.escribir(ini3, new String(Files.readAllBytes(ini3.toPath()), "ISO-8859-1")
				.replace("[COMPRA_MEDIOS_PAGO]\nactivo=0", "[COMPRA_MEDIOS_PAGO]\nactivo=1"));
		this.puerto = puerto;
		tarjeta(TARJETA + "=99121010000000000000");
		// the Cards data of an earlier test in this JVM are gone
		DatosProcesosCards.limpiar();
		Field f = ConfiguracionPinpad.class.getDeclaredField("singleton");
		f.setAccessible(true);
		f.set(null, null);
		vpos = new VPosUniversal(":-99:" + ambiente.conf);
		ambiente.iniciarFrente();
	}

	/** The card the pinpad stand-in reads next */
	void tarjeta(String pista2) throws Exception {
		if (pinpad != null)
			pinpad.detener();
		pinpad = new PinpadIngenico(puerto + "B", pista2, "", PIN, "banda", "A0000000031010");
		pinpad.iniciar();
	}

	@After
	public void detener() throws Exception {
		if (pinpad != null)
			pinpad.detener();
		if (socat != null) {
			socat.destroy();
			socat.waitFor();
		}
	}

	/** Keeps the requests of a transaction code, answered as the stand-in does by default */
	void anotar(int transcode) {
		ambiente.servidor.registrar(transcode, new ServidorAutorizacion.Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, ServidorAutorizacion.Terminal t) {
				pedidos.add(req);
			}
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
		int secuencia = vpos.getNumSeq();

		// the void reads the card again at the pinpad; the operator types the ID number and,
		// first, last digits that are not the card's
		operar("1234", "6785");
		vpos.anulacion(secuencia, "T01");
		assertEquals("00", vpos.getCodRespuesta());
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
		Thread operador = new Thread() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(100);
						for (final Window w : Window.getWindows())
							if (w.isShowing() && w instanceof DialogoMantenimientoPIN) {
								Thread.sleep(300);
								EventQueue.invokeAndWait(new Runnable() {
									public void run() {
										List<AbstractButton> botones = new ArrayList<AbstractButton>();
										botones(w, botones);
										botones.get(2).doClick();
									}
								});
								return;
							}
					}
				} catch (Exception e) {
				}
			}
		};
		operador.setDaemon(true);
		operador.start();
		vpos.mantenimientoPIN("T01", "V", "12345678", "", "", "tFisica");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(PIN, pedidos.get(0).getString("b052"));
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
		assertEquals(PIN, pedidos.get(0).getString("b052"));
	}

	@Test
	public void consultaDeSaldoConEleccionDeCuenta() throws Exception {
		// the stand-in gives every account of the card a balance: the operator is asked for one,
		// cancels first, then takes the first
		boton(CardsCuentasOptionPane.class, "Cancelar");
		try {
			vpos.consultaSaldoCards("T01", "V", "12345678", "12345678", "9912", "tVirtual");
			fail();
		} catch (VposUniversalException e) {
			assertEquals("B10", vpos.getCodRespuesta());
		}
		boton(CardsCuentasOptionPane.class, "Aceptar");
		vpos.consultaSaldoCards("T01", "V", "12345678", "12345678", "9912", "tVirtual");
		assertEquals("00", vpos.getCodRespuesta());
	}

	@Test
	public void compraDesdeElMenuDeMediosDePago() throws Exception {
		ambiente.servidor.registrar(180, new ServidorAutorizacion.Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, ServidorAutorizacion.Terminal t) {
				pedidos.add(req);
				resp.addField("voucher", "<P1>COMPRA CARDS</P1>");
			}
		});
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
	public void vueltoACardsDesdeElMenuDeMediosDeVuelto() throws Exception {
		ambiente.servidor.registrar(192, new ServidorAutorizacion.Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, ServidorAutorizacion.Terminal t) {
				pedidos.add(req);
				resp.addField("voucher", "<P1>VUELTO CARDS</P1>");
			}
		});
		// the change option's means menu, its Cards option, the ID number, then the amount and
		// the first account of the card
		jugar(DialogoMenuMediosVuelto.class, "0,1", DialogoVueltoSA.class, "12345678", DialogoVuelto.class, "5,00");
		vpos.vueltoStandAlone();
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(pedidos.get(0).getString("b035").startsWith(TARJETA + "="));
		assertEquals(500, Long.parseLong(pedidos.get(0).getString("b004")));
	}

	/**
	 * Plays each window of these classes in turn: a menu's button of that name ("fila,columna"),
	 * or the value typed in the form (on the Cards purchase, its ID number) and accepted; where
	 * the form then lists the card's accounts, the first is taken and the form accepted again.
	 */
	void jugar(final Object... pasos) {
		Thread operador = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < pasos.length; i += 2) {
						Window v = null;
						while (v == null) {
							Thread.sleep(100);
							for (Window w : Window.getWindows())
								if (w.isShowing() && ((Class<?>) pasos[i]).isInstance(w))
									v = w;
						}
						Thread.sleep(300);
						final Window w = v;
						final String valor = (String) pasos[i + 1];
						EventQueue.invokeAndWait(new Runnable() {
							public void run() {
								if (valor.matches("\\d,\\d")) {
									for (AbstractButton b : botonesDe(w))
										if (valor.equals(b.getName()))
											b.doClick();
									return;
								}
								Component campo = componente(w, "cedulaIdentidad");
								(campo instanceof JTextComponent ? (JTextComponent) campo : vacio(w)).setText(valor);
								aceptar(w);
							}
						});
						final JTable cuentas = (JTable) componente(w, JTable.class);
						while (cuentas != null && cuentas.getRowCount() == 0 && w.isShowing())
							Thread.sleep(100);
						if (cuentas != null && w.isShowing()) {
							EventQueue.invokeAndWait(new Runnable() {
								public void run() {
									cuentas.setRowSelectionInterval(0, 0);
									cuentas.dispatchEvent(new KeyEvent(cuentas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
									aceptar(w);
								}
							});
						}
						while (w.isShowing())
							Thread.sleep(100);
					}
				} catch (Exception e) {
				}
			}
		};
		operador.setDaemon(true);
		operador.start();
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
		botones(c, l);
		return l;
	}

	/** Presses this button of the next window of that class */
	void boton(final Class<?> clase, final String texto) {
		Thread operador = new Thread() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(100);
						for (final Window w : Window.getWindows())
							if (w.isShowing() && clase.isInstance(w)) {
								Thread.sleep(300);
								EventQueue.invokeAndWait(new Runnable() {
									public void run() {
										boton(w, texto).doClick();
									}
								});
								return;
							}
					}
				} catch (Exception e) {
				}
			}
		};
		operador.setDaemon(true);
		operador.start();
	}

	/** Fills the next form: the second item of its list and this quantity; null cancels it */
	void dialogo(final String cantidad) {
		Thread operador = new Thread() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(100);
						for (final Window w : Window.getWindows())
							if (w.isShowing() && w instanceof Dialog && boton(w, "Aceptar") != null) {
								Thread.sleep(300);
								EventQueue.invokeAndWait(new Runnable() {
									public void run() {
										if (cantidad == null) {
											boton(w, "Cancelar").doClick();
											return;
										}
										JComboBox<?> lista = (JComboBox<?>) componente(w, JComboBox.class);
										lista.setSelectedIndex(1);
										// the ID number comes filled in; the quantity is the empty field
										vacio(w).setText(cantidad);
										boton(w, "Aceptar").doClick();
									}
								});
								return;
							}
					}
				} catch (Exception e) {
				}
			}
		};
		operador.setDaemon(true);
		operador.start();
	}

	static JTextComponent vacio(Container c) {
		for (Component h : c.getComponents()) {
			if (h instanceof JTextComponent && h.isShowing() && ((JTextComponent) h).isEditable()
					&& ((JTextComponent) h).getText().trim().length() == 0)
				return (JTextComponent) h;
			if (h instanceof Container) {
				JTextComponent b = vacio((Container) h);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	static Component componente(Container c, Class<?> clase) {
		for (Component h : c.getComponents()) {
			if (clase.isInstance(h) && h.isShowing() && h.isEnabled())
				return h;
			if (h instanceof Container) {
				Component b = componente((Container) h, clase);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	static void botones(Container c, List<AbstractButton> botones) {
		for (Component h : c.getComponents()) {
			if (h instanceof AbstractButton)
				botones.add((AbstractButton) h);
			else if (h instanceof Container)
				botones((Container) h, botones);
		}
	}

	/** Fills the Cards void dialog each time it shows, with these last digits in turn, and accepts it */
	void operar(final String... digitos) {
		Thread operador = new Thread() {
			public void run() {
				try {
					for (final String d : digitos) {
						Window dialogo = null;
						while (dialogo == null) {
							Thread.sleep(100);
							for (Window w : Window.getWindows())
								if (w.isShowing() && w instanceof Dialog && componente(w, "ultDigitosTarjeta") != null)
									dialogo = w;
						}
						Thread.sleep(300);
						final Window w = dialogo;
						EventQueue.invokeAndWait(new Runnable() {
							public void run() {
								((JTextComponent) componente(w, "cedulaIdentidad")).setText("12345678");
								((JTextComponent) componente(w, "ultDigitosTarjeta")).setText(d);
								boton(w, "Aceptar").doClick();
							}
						});
						Thread.sleep(300);
					}
				} catch (Exception e) {
				}
			}
		};
		operador.setDaemon(true);
		operador.start();
	}

	static Component componente(Container c, String nombre) {
		for (Component h : c.getComponents()) {
			if (nombre.equals(h.getName()) && h.isShowing())
				return h;
			if (h instanceof Container) {
				Component b = componente((Container) h, nombre);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	static AbstractButton boton(Container c, String texto) {
		for (Component h : c.getComponents()) {
			if (h instanceof AbstractButton && texto.equals(((AbstractButton) h).getText()))
				return (AbstractButton) h;
			if (h instanceof Container) {
				AbstractButton b = boton((Container) h, texto);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
