/*
 * Drives the free-payment option through its capture dialog and then voids the approved purchase.
 * Each test registers a dialog handler with Conductor before the front end opens its form, so the
 * registration must come before iniciarProceso and procesar. The handler fills the phone number,
 * the operation code and the account choice through llenar, then presses Continuar. The purchase's
 * sequence number and the control record found for it feed the void, which is sent through a
 * VPosInterna on the same configuration path.
 */
package ve.com.megasoft.origenDestino;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.origenDestino.opcion.LibrePagoFront;
import ve.com.megasoft.origenDestino.txn.AnulacionLibrePago;
import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.universal.Conductor;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.util.ArchivoControl;

/**
 * Free payment (LibrePago) purchase from its payment option: the operator picks the account,
 * types the phone number and the operation code and continues; then its void.
 */
public class LibrePagoTest {

	@Rule
	public Ambiente ambiente = new Ambiente("");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@Test
	public void compraLibrePagoAprobadaYAnulada() throws Exception {
		ambiente.iniciarFrente();
		ConfiguracionO2D.getInstance(ambiente.rutaConf());
		// The handler answers only a dialog holding a Continuar button and reports whether it
		// found one. It calls invokeAndWait, which Swing forbids on the event thread, so the
		// handler has to run on another thread.
		Conductor.atenderDialogos(d -> {
			boolean captura = Conductor.buscar(d, "Continuar") != null;
			if (captura)
				llenar(d);
			return captura;
		});
		LibrePagoFront compra = new LibrePagoFront(new JFrame(), ConfiguracionVU.getInstance(), "40,00", "0", "12345678",
				141, "T01");
		compra.iniciarProceso();
		compra.procesar();
		// A null option exception and response code 00 mean the purchase ended without an error
		// from the option.
		assertEquals(null, compra.getExcOpcion());
		assertEquals("00", compra.getDatosTransaccion().getCodRespuesta());

		// Its void, as the front end's void starts it for a free payment: the operator types the
		// payer's phone number, which must be the one of the purchase.
		String secuencia = String.valueOf(compra.getDatosTransaccion().getNumSeq());
		// The control record for this sequence on terminal T01 is read before the void and handed
		// to it through setRegistroControl.
		String registro = new ArchivoControl().isAnulacion(ConfiguracionVP.getInstance(), secuencia, "T01");
		Conductor.atenderDialogos(d -> {
			final AbstractButton aceptar = (AbstractButton) Conductor.buscar(d, "Aceptar");
			if (aceptar != null) {
				Thread.sleep(500);
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						texto(d).setText("04121234567");
						aceptar.doClick();
					}
				});
			}
			return aceptar != null;
		});
		AnulacionLibrePago anulacion = new AnulacionLibrePago(new JFrame(), new VPosInterna(ambiente.rutaConf()),
				ConfiguracionVU.getInstance(), "12345678", secuencia, "T01");
		anulacion.setRegistroControl(registro);
		anulacion.enviar();
		assertEquals("00", anulacion.getDatosTransaccion().getCodRespuesta());
	}

	@Test
	public void montoCorregidoTrasUnRechazoEsElQueSeCobra() throws Exception {
		ambiente.iniciarFrente();
		ConfiguracionO2D.getInstance(ambiente.rutaConf());
		Conductor.atenderDialogos(d -> {
			boolean captura = Conductor.buscar(d, "Continuar") != null;
			if (captura) {
				// 10,00 and Continuar without an account: refused; the amount corrected to 40,00
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						((JTextComponent) Conductor.buscar(d, "montoCompra")).setText("10,00");
						((AbstractButton) Conductor.buscar(d, "Continuar")).doClick();
						((JTextComponent) Conductor.buscar(d, "montoCompra")).setText("40,00");
					}
				});
				llenar(d);
			}
			return captura;
		});
		// An empty amount leaves the amount field for the operator to fill in the dialog.
		LibrePagoFront compra = new LibrePagoFront(new JFrame(), ConfiguracionVU.getInstance(), "", "0", "12345678",
				141, "T01");
		compra.iniciarProceso();
		compra.procesar();
		assertEquals("00", compra.getDatosTransaccion().getCodRespuesta());
		// The corrected 40,00 reaches the transaction in cents as 4000, not the refused 10,00.
		assertEquals("4000", compra.getDatosTransaccion().getMontoTransaccion());
	}

	static JTextComponent texto(Container c) {
		for (Component h : Conductor.todos(c))
			if (h instanceof JTextComponent && h.isShowing() && ((JTextComponent) h).isEditable())
				return (JTextComponent) h;
		return null;
	}

	static void llenar(final Window w) throws Exception {
		// Waits half a second, then makes every field change in one invokeAndWait on the event
		// thread.
		Thread.sleep(500);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				((JTextComponent) Conductor.buscar(w, "numeroTelefono")).setText("1234567");
				((JTextComponent) Conductor.buscar(w, "codigoOperacion")).setText("123456");
				JTable cuentas = null;
				for (Component h : Conductor.todos(w))
					if (cuentas == null && h instanceof JTable)
						cuentas = (JTable) h;
				// changeSelection only selects row 0 and sends no mouse event, so each mouse
				// listener gets a synthetic single click at (0,0).
				cuentas.changeSelection(0, 0, false, false);
				for (MouseListener l : cuentas.getMouseListeners())
					l.mouseClicked(new MouseEvent(cuentas, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
				((AbstractButton) Conductor.buscar(w, "Continuar")).doClick();
			}
		});
	}
}
