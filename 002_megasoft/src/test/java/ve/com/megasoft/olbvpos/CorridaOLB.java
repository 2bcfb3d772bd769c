package ve.com.megasoft.olbvpos;

import static ve.com.megasoft.universal.Conductor.buscar;
import static ve.com.megasoft.universal.Conductor.esperar;
import static ve.com.megasoft.universal.Conductor.hacerClic;
import static ve.com.megasoft.universal.Conductor.notificacion;

import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import ve.com.megasoft.universal.Conductor;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.app.MegaVpos;

/**
 * Test helper run in its own JVM (the configuration classes are singletons): a point-of-sale
 * program's calls to the front-end API, new VPosUniversal(":-99:CONF"), for bill payment, with an
 * operator thread on the windows they open. Prints KEY=value lines.
 *
 * CorridaOLB CONF ACCION: "servicio" (capture a recharge and pay it in cash through servicio, the
 * same through compraServicio, open and cancel configuracionOLB, then cierreOLB), "efectivo" (one
 * recharge paid in cash through servicio, then cierreOLB), "tarjeta" (the same paid by card, its
 * form cancelled), "desactivado" (the same with bill payment turned off), "vtid" (the same for
 * terminal "banesco"), "menu" (the terminal's main menu, MegaVpos, and its bill-payment option).
 */
public class CorridaOLB {

	public static void main(String[] args) throws Exception {
		Conductor.guardia();
		final String conf = args[0];
		final boolean menu = args[1].equals("menu");
		Conductor.operador(() -> {
			if (menu) {
				// the main menu's bill-payment option, then the same capture and payment
				Window principal = esperar("ve.com.megasoft.universal.forma.DialogoMenuPrincipal");
				// the eleventh option of four columns: row 2, column 2
				pulsar(principal, "2,2");
				capturarYPagar("0,1");
				String aviso = "";
				for (int i = 0; i < 200 && aviso.trim().length() == 0; i++) {
					Thread.sleep(50);
					aviso = notificacion(principal);
				}
				System.out.println("MENU=" + aviso);
				System.exit(0);
			}
			capturarYPagar(args[1].equals("tarjeta") ? "0,0" : "0,1");
			if (args[1].equals("tarjeta"))
				pulsar(esperar("ve.com.megasoft.universal.forma.DialogoSolicitud"), "Cancelar");
			if (!args[1].equals("servicio"))
				return;
			capturarYPagar("0,1");
			// the configuration screen, left with Cancelar
			pulsar(esperar("ve.com.megasoft.olbpos.forms.secundarias.PantallaConfiguracion"), "Cancelar");
		});

		if (menu) {
			MegaVpos.main(new String[] { "1", conf });
			return;
		}
		VPosUniversal vpos = new VPosUniversal(":-99:" + conf);
		try {
			vpos.servicio("12345678", args[1].equals("vtid") ? "banesco" : "");
		} catch (Exception e) {
			System.out.println("EXCEPCION=" + e.getMessage());
		}
		System.out.println("CODIGO=" + vpos.getCodRespuesta());
		System.out.println("MENSAJE=" + vpos.getMensajeRespuesta());
		System.out.println("MONTO=" + vpos.getMontoTransaccion());
		System.out.println("SERVICIOS=" + (vpos.getListaTransaccionesServicio() == null ? 0 : vpos.getListaTransaccionesServicio().size()));
		System.out.println("APROBADO=" + vpos.getMontoServiciosAprobado());
		System.out.println("VOUCHER=" + vpos.getVoucherServicios());
		if (args[1].equals("servicio")) {
			vpos.compraServicio("1000,00", "12345678");
			System.out.println("COMPRA=" + vpos.getCodRespuesta() + " " + vpos.getMontoServiciosAprobado() + " " + vpos.getMontoTransaccion());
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

	/** The capture screen: a phone recharge, added to the cart, Finalizar; then the payment means (0,1 cash). */
	static void capturarYPagar(String medio) throws Exception {
		Window captura = esperar("ve.com.megasoft.olbpos.forms.secundarias.PantallaRecarga");
		texto(captura, "Servicio", "04141234567");
		texto(captura, "Servicio Confirmaci\u00f3n", "04141234567");
		texto(captura, "Monto", "25.00");
		pulsar(captura, "Agregar");
		for (int i = 0; i < 100 && leer(captura, "notificacion").length() == 0; i++)
			Thread.sleep(50);
		System.out.println("CAPTURA=" + leer(captura, "notificacion"));
		pulsar(captura, "Finalizar");
		// the payment-method menu: card (first option) or cash (second)
		Window medios = esperar("ve.com.megasoft.olbvpos.forma.DialogoMenuMediosPago");
		pulsar(medios, medio);
		while (medios.isShowing())
			Thread.sleep(50);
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

	static void pulsar(Window w, String nombreOTexto) throws Exception {
		hacerClic((AbstractButton) buscar(w, nombreOTexto));
	}
}
