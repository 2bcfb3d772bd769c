package ve.com.megasoft.olbvpos;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.app.MegaVpos;
import ve.com.megasoft.universal.forma.JNotificacion;

/**
 * Test helper run in its own JVM (the configuration classes are singletons): a point-of-sale
 * program's calls to the front-end API, new VPosUniversal(":-99:CONF"), for bill payment, with an
 * operator thread on the windows they open. Prints KEY=value lines.
 *
 * CorridaOLB CONF ACCION: "servicio" (capture a recharge and pay it in cash through servicio, the
 * same through compraServicio, open and cancel configuracionOLB, then cierreOLB),
 * "desactivado" (the same with bill payment turned off), "menu" (the terminal's main menu,
 * MegaVpos, and its bill-payment option).
 */
public class CorridaOLB {

	public static void main(String[] args) throws Exception {
		Thread guardia = new Thread() {
			public void run() {
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
				}
				System.out.println("VENCIDO");
				System.exit(3);
			}
		};
		guardia.setDaemon(true);
		guardia.start();
		final String conf = args[0];
		final boolean menu = args[1].equals("menu");
		Thread operador = new Thread() {
			public void run() {
				try {
					if (menu) {
						// the main menu's bill-payment option, then the same capture and payment
						Window principal = esperar("ve.com.megasoft.universal.forma.DialogoMenuPrincipal");
						// the eleventh option of four columns: row 2, column 2
						pulsar(principal, "2,2");
						capturarYPagar();
						String aviso = "";
						for (int i = 0; i < 200 && aviso.trim().length() == 0; i++) {
							Thread.sleep(50);
							aviso = notificacionMenu(principal);
						}
						System.out.println("MENU=" + aviso);
						System.exit(0);
					}
					for (int vez = 0; vez < 2; vez++) {
						capturarYPagar();
					}
					// the configuration screen, left with Cancelar
					pulsar(esperar("ve.com.megasoft.olbpos.forms.secundarias.PantallaConfiguracion"), "Cancelar");
				} catch (Throwable e) {
					e.printStackTrace();
					System.exit(4);
				}
			}
		};
		operador.setDaemon(true);
		operador.start();

		if (menu) {
			MegaVpos.main(new String[] { "1", conf });
			return;
		}
		VPosUniversal vpos = new VPosUniversal(":-99:" + conf);
		try {
			vpos.servicio("12345678");
		} catch (Exception e) {
			System.out.println("EXCEPCION=" + e.getMessage());
		}
		System.out.println("CODIGO=" + vpos.getCodRespuesta());
		System.out.println("SERVICIOS=" + (vpos.getListaTransaccionesServicio() == null ? 0 : vpos.getListaTransaccionesServicio().size()));
		System.out.println("APROBADO=" + vpos.getMontoServiciosAprobado());
		System.out.println("VOUCHER=" + vpos.getVoucherServicios());
		if (args[1].equals("servicio")) {
			vpos.compraServicio("1000,00", "12345678");
			System.out.println("COMPRA=" + vpos.getCodRespuesta() + " " + vpos.getMontoServiciosAprobado());
			vpos.configuracionOLB();
			System.out.println("CONFIGURACION=" + vpos.getCodRespuesta());
		}
		try {
			vpos.cierreOLB();
		} catch (Exception e) {
			System.out.println("EXCEPCION_CIERRE=" + e.getMessage());
		}
		System.out.println("CIERRE=" + vpos.getVoucherServicios());
		System.exit(0);
	}

	/** The capture screen: a phone recharge, added to the cart, Finalizar; then cash as payment. */
	static void capturarYPagar() throws Exception {
		Window captura = esperar("ve.com.megasoft.olbpos.forms.secundarias.PantallaRecarga");
		texto(captura, "Servicio", "04141234567");
		texto(captura, "Servicio Confirmaci\u00f3n", "04141234567");
		texto(captura, "Monto", "25.00");
		pulsar(captura, "Agregar");
		for (int i = 0; i < 100 && leer(captura, "notificacion").length() == 0; i++)
			Thread.sleep(50);
		System.out.println("CAPTURA=" + leer(captura, "notificacion"));
		pulsar(captura, "Finalizar");
		// the payment-method menu: cash (second option)
		Window medios = esperar("ve.com.megasoft.olbvpos.forma.DialogoMenuMediosPago");
		pulsar(medios, "0,1");
		while (medios.isShowing())
			Thread.sleep(50);
	}

	static String notificacionMenu(Container c) throws Exception {
		for (Component h : c.getComponents()) {
			if (h instanceof JNotificacion)
				return ((JNotificacion) h).getInputText().getText();
			if (h instanceof Container) {
				String r = notificacionMenu((Container) h);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	static Window esperar(String clase) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (w.getClass().getName().equals(clase) && w.isShowing())
					return w;
			Thread.sleep(50);
		}
		throw new IllegalStateException("no se mostro " + clase);
	}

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

	static void texto(final Window w, final String nombre, final String valor) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				((JTextComponent) buscar(w, nombre)).setText(valor);
			}
		});
	}

	static String leer(final Window w, final String nombre) throws Exception {
		final String[] r = new String[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				r[0] = ((JTextComponent) buscar(w, nombre)).getText();
			}
		});
		return r[0];
	}

	static void pulsar(final Window w, final String nombreOTexto) throws Exception {
		final AbstractButton b = (AbstractButton) buscar(w, nombreOTexto);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}
}
