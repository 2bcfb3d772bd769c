package ve.com.megasoft.olbpos.forms.secundarias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.olb.ServidorOlb;
import ve.com.megasoft.olbpos.Entorno;
import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.olbpos.dao.FactoryDriver;
import ve.com.megasoft.olbpos.dao.ServicioDao;
import ve.com.megasoft.olbpos.dao.TransaccionDao;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;

/**
 * The capture screen, opened from the main window (integrated, one option) the way the
 * terminal opens it, filled and answered through its own fields and buttons.
 */
public class PantallaRecargaTest {

	private Entorno entorno;

	@Before
	public void preparar() throws Exception {
		entorno = new Entorno().conServidor();
		entorno.parametro("INTEGRADA", "1");
	}

	@After
	public void limpiar() throws Exception {
		for (Window w : Window.getWindows())
			w.dispose();
		entorno.cerrar();
	}

	/**
	 * Wraps the callable in a FutureTask, queues it on the event thread and blocks until it
	 * finishes; an exception inside reaches the caller wrapped by get. Calling it from the event
	 * thread itself would wait forever on a task queued behind the running one.
	 */
	static <T> T enEdt(Callable<T> c) throws Exception {
		FutureTask<T> t = new FutureTask<T>(c);
		SwingUtilities.invokeLater(t);
		return t.get();
	}

	/**
	 * Polls every 50 ms up to 200 times, about 10 seconds, and returns the first showing window of
	 * the class; otherwise it fails the test.
	 */
	static <T extends Window> T esperarVentana(Class<T> clase) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (clase.isInstance(w) && w.isShowing())
					return clase.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no se mostro " + clase.getSimpleName());
	}

	/**
	 * Depth-first search that matches a component by its name or a button by its text. The first
	 * match in child order wins, and null means no match.
	 */
	static Component buscar(Container c, String nombreOTexto) {
		for (Component h : c.getComponents()) {
			if (nombreOTexto.equals(h.getName())
					|| (h instanceof AbstractButton && nombreOTexto.equals(((AbstractButton) h).getText())))
				return h;
			if (h instanceof Container) {
				Component r = buscar((Container) h, nombreOTexto);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	static String notificacion(Window w) {
		return ((JTextField) buscar(w, "notificacion")).getText();
	}

	/** Opens the main window on the event thread, as the terminal does; get() waits for it to close. */
	static FutureTask<Object> abrirPrincipal(final ControladorOlb controlador) {
		FutureTask<Object> principal = new FutureTask<Object>(new Callable<Object>() {
			public Object call() throws Exception {
				controlador.mostrarVentanaPrincipal();
				return null;
			}
		});
		SwingUtilities.invokeLater(principal);
		return principal;
	}

	@Test(timeout = 30000)
	public void capturarServiciosEnElCarrito() throws Exception {
		final ControladorOlb controlador = entorno.iniciar();
		final FutureTask<Object> principal = abrirPrincipal(controlador);
		// With INTEGRADA at 1, the capture screen opens by itself from the main window.
		final PantallaRecarga p = esperarVentana(PantallaRecarga.class);
		assertEquals("Servicios Disponibles", p.getTitle());

		// a recharge with mismatched numbers, then the right ones
		String aviso = enEdt(new Callable<String>() {
			public String call() {
				p.cboServicios.setSelectedIndex(0);
				p.txtNroServicio.setText("04141234567");
				// The last two digits are swapped, so the number check must reject the entry
				// before anything reaches the cart.
				p.txtNroServicioConfirmacion.setText("04141234576");
				p.txtMonto.setText("10.00");
				p.botonAceptar.doClick();
				return notificacion(p);
			}
		});
		assertTrue(aviso, aviso.contains("y el servicio de confirmaci") && aviso.endsWith("deben coincidir"));
		aviso = enEdt(new Callable<String>() {
			public String call() {
				p.txtNroServicioConfirmacion.setText("04141234567");
				p.botonAceptar.doClick();
				return notificacion(p);
			}
		});
		assertEquals("Transaccion registrada", aviso);
		assertEquals(1, controlador.verCarrito().size());

		// a postpaid bill: query first, the balances come from the server, then add
		String saldo = enEdt(new Callable<String>() {
			public String call() {
				p.cboServicios.setSelectedIndex(1);
				p.txtNroServicio.setText("04121234567");
				p.txtNroServicioConfirmacion.setText("04121234567");
				// For index 1, the first click queries the debt. The button becomes "Agregar" and
				// the balances combo shows the server's total, so a second click adds the bill.
				p.botonAceptar.doClick();
				return p.botonAceptar.getText() + "|" + p.cboSaldos.getSelectedItem();
			}
		});
		assertEquals("Agregar|Saldo Total: Bs. 150.00", saldo);
		// The notice is read before Finalizar closes the screen, which lets the main window
		// return.
		aviso = enEdt(new Callable<String>() {
			public String call() {
				p.botonAceptar.doClick();
				String aviso = notificacion(p);
				((AbstractButton) buscar(p, "Finalizar")).doClick();
				return aviso;
			}
		});
		assertEquals("Transaccion registrada", aviso);

		principal.get();
		// 10.00 from the recharge plus 150.00 from the bill gives 160.00. BigDecimal.equals
		// compares scale, so the total must keep two decimals.
		assertEquals(new BigDecimal("160.00"), controlador.getMontoAcumulado());
	}

	@Test(timeout = 30000)
	public void montoMaximoConComaDecimal() throws Exception {
		// Writes the maximum with a decimal comma; a 10.00 recharge must still pass the maximum
		// check and reach the cart.
		entorno.reemplazar("db/OLBP_004_SERVICIO_PROPIEDADES", "|MTO_MAXIMO|1000|", "|MTO_MAXIMO|1000,00|");
		final ControladorOlb controlador = entorno.iniciar();
		abrirPrincipal(controlador);
		final PantallaRecarga p = esperarVentana(PantallaRecarga.class);

		String aviso = enEdt(new Callable<String>() {
			public String call() {
				p.cboServicios.setSelectedIndex(0);
				p.txtNroServicio.setText("04141234567");
				p.txtNroServicioConfirmacion.setText("04141234567");
				p.txtMonto.setText("10.00");
				p.botonAceptar.doClick();
				return notificacion(p);
			}
		});
		assertEquals("Transaccion registrada", aviso);
		assertEquals(1, controlador.verCarrito().size());
	}

	@Test(timeout = 30000)
	public void finalizarIntegradoConLosCamposDelLlamador() throws Exception {
		final ControladorOlb controlador = entorno.iniciar();
		// the terminal captures first (integrated: the capture screen opens directly), then pays
		final FutureTask<Object> principal = abrirPrincipal(controlador);
		final PantallaRecarga captura = esperarVentana(PantallaRecarga.class);
		// Finishing with an empty cart closes the capture screen, so principal.get returns before
		// the payment step.
		enEdt(new Callable<Object>() {
			public Object call() {
				((AbstractButton) buscar(captura, "Finalizar")).doClick();
				return null;
			}
		});
		principal.get();
		// Builds the recharge by hand with service 1's properties from ServicioDao and places it
		// in the cart.
		TransaccionServicio recarga = new TransaccionServicio(1);
		recarga.setParametros(((ServicioDao) FactoryDriver.getDao("ServicioDao")).obtenerServicio(1, true)
				.getListaPropiedadesAsMap());
		recarga.setServicio("04141234567");
		recarga.setMonto(new BigDecimal("10.00"));
		controlador.almacenarTransaccion(recarga);
		final CamposAdicionales campos = new CamposAdicionales();
		campos.put(CamposAdicionales.TIPO_CUENTA, "00");
		campos.put(CamposAdicionales.CEDULA_CLIENTE, "V-12345678");
		// Queued with invokeLater so the test thread can wait for PantallaCarritoFinalizar instead
		// of blocking on the call. campos carries the account type and id number used for the
		// payment.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					controlador.mostrarVentanaProceso(new JDialog(), campos, 0, 0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		final PantallaCarritoFinalizar p = esperarVentana(PantallaCarritoFinalizar.class);

		enEdt(new Callable<Object>() {
			public Object call() {
				((AbstractButton) buscar(p, "Procesar")).doClick();
				return null;
			}
		});
		Callable<String> leer = new Callable<String>() {
			public String call() {
				return notificacion(p);
			}
		};
		String aviso = enEdt(leer);
		// Polls up to 100 times at 50 ms while the screen still shows the processing notice, since
		// payment continues after the click returns.
		for (int i = 0; i < 100 && "Procesando transacciones...".equals(aviso); i++) {
			Thread.sleep(50);
			aviso = enEdt(leer);
		}
		assertEquals("Las transacciones han sido procesadas exitosamente.", aviso);
		// The first stored transaction must carry the server's "00" answer and the caller's id
		// number.
		TransaccionServicio pagada = (TransaccionServicio) ((TransaccionDao) FactoryDriver.getDao("TransaccionDao"))
				.obtenerTransacciones().get(0);
		assertEquals("00", pagada.getCodigoRespuesta());
		assertEquals("V-12345678", pagada.getCedulaRif());
	}

	@Test(timeout = 30000)
	public void postpagoSinDeudaNiSaldoTotal() throws Exception {
		File datos = new File(entorno.dir.toFile(), "servicios.txt");
		Files.write(datos.toPath(), "04127654321|0.00|0.00||Cliente Sin Deuda\n".getBytes("ISO-8859-1"));
		entorno.servidor.detener();
		entorno.servidor = new ServidorOlb(0, datos);
		entorno.parametro("SERVER_PORT", String.valueOf(entorno.servidor.getPuerto()));
		final ControladorOlb controlador = entorno.iniciar();
		abrirPrincipal(controlador);
		final PantallaRecarga p = esperarVentana(PantallaRecarga.class);

		String aviso = enEdt(new Callable<String>() {
			public String call() {
				p.cboServicios.setSelectedIndex(1);
				p.txtNroServicio.setText("04127654321");
				p.txtNroServicioConfirmacion.setText("04127654321");
				p.botonAceptar.doClick();
				return notificacion(p);
			}
		});
		// The notice must report no pending balance and end with the 0.00 amount.
		assertTrue(aviso, aviso.startsWith("El cliente no tiene saldo pendiente por pagar") && aviso.endsWith(" 0.00"));
	}

	@Test(timeout = 30000)
	public void seAbreAunqueFalleLaListaDeServicios() throws Exception {
		final ControladorOlb controlador = entorno.iniciar();
		// The services table is deleted after iniciar returns; the screen must still open and show
		// the lookup error.
		new File(entorno.dir.toFile(), "db/OLBP_003_SERVICIOS").delete();
		abrirPrincipal(controlador);
		final PantallaRecarga p = esperarVentana(PantallaRecarga.class);

		assertEquals("Error consultando los servicios disponibles", enEdt(new Callable<String>() {
			public String call() {
				return notificacion(p);
			}
		}));
	}
}
