package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.DialogoSubMenu;
import ve.com.megasoft.universal.opcion.AnulacionFront;

/**
 * Jobs of the main menu's options that the shipped menu leaves out (Cashback, OperacionManual,
 * ConsultaSwipe), added to the copy of the conf after its twelve buttons, against the
 * authorisation-server stand-in (and the pinpad stand-in for the card read), played by Conductor
 * in its own JVM.
 */
public class MenuOpcionesTest {

	@Rule
	public Ambiente ambiente = new Ambiente().impresoraPropia();
	@Rule
	public Timeout limite = Timeout.seconds(90);

	@Test
	public void cashbackAvanceDeEfectivoYCompraMasVuelto() throws Exception {
		ambiente.conTarjetaDeslizada();
		ambiente.conOpciones("Cashback");
		// the amounts first (the pinpad reads the card for them), then the form with them fixed
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:12", "tecla:A", "dialogo:300,00", "dialogo:12345678", "leer",
				"boton:12", "tecla:C", "dialogo:500,00|100,00", "dialogo:12345678", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[APROBADA, APROBADA]", c.valores("LEIDO").toString());
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("TRANSACCION 193"));
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("TRANSACCION 197"));
	}

	@Test
	public void operacionesManualesAnulacionDeUnaVenta() throws Exception {
		ambiente.conOpciones("OperacionManual");
		String tarjeta = "12345678|1000,00|" + Ambiente.TARJETA + "|12|2027|123";
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:1", "dialogo:" + tarjeta, "leer",
				"boton:12", "tecla:N", "dialogo:1", "dialogo:" + Ambiente.TARJETA + "|12|2027");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "[APROBADA]", c.valores("LEIDO").toString());
		// the void (sequence 2) of the sale leaves its voucher
		assertTrue(ambiente.impreso(), ambiente.impreso().contains("SEC: 2 "));
	}

	@Test
	public void consultaSwipeConLaTarjetaDeslizada() throws Exception {
		ambiente.conTarjetaDeslizada();
		ambiente.conOpciones("ConsultaSwipe");
		Ambiente.Corrida c = ambiente.conductor("menu", "boton:12", "dialogo:12345678", "leer");
		assertEquals(c.salida, 0, c.estado);
		assertEquals(c.salida, "APROBADA", c.valor("LEIDO"));
	}

	/** The void submenu (AnulacionFront, [ANULACION]) left with Escape, no operation chosen. */
	@Test
	public void anulacionConElSubmenuCerradoSinElegir() throws Exception {
		ambiente.reemplazar("vposuniversal.ini", "[OPERACION-MANUAL]\n",
				"[ANULACION]\nactivo=1\nnroproducto=2\ntipo0=AnulacionManual\ntecla0=N\ntipo1=DevolucionManual\ntecla1=D\n[OPERACION-MANUAL]\n");
		ambiente.iniciarFrente();
		Conductor.atenderDialogos(d -> {
			if (!(d instanceof DialogoSubMenu))
				return false;
			ActionListener escape = ((JDialog) d).getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
			EventQueue.invokeLater(() -> escape.actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, null)));
			return true;
		});
		AnulacionFront anulacion = new AnulacionFront(new JFrame(), ConfiguracionVU.getInstance(), "");
		assertTrue(anulacion.procesar());
		assertEquals(null, anulacion.getExcOpcion());
	}
}
