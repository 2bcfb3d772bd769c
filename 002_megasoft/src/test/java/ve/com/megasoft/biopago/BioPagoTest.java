package ve.com.megasoft.biopago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.excle.BioPagoApi;
import com.excle.Requests.ConfigurationRequest;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.biopago.forma.AbstractDialogoBase;
import ve.com.megasoft.biopago.opcion.BioPagoAnulacionFront;
import ve.com.megasoft.biopago.opcion.BioPagoCompraFront;
import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.universal.Conductor;
import ve.com.megasoft.util.ArchivoControl;

/**
 * BioPago purchase and void, started as the front end's payment-method menu and void start them,
 * with the device stand-in; an operator thread accepts the ID dialog.
 */
public class BioPagoTest {

	@Rule
	public Ambiente ambiente = new Ambiente("");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	/** Presses the button with the text given in the next dialog with the title given. */
	static void operador(final String titulo, final String boton) {
		Conductor.atenderDialogos(d -> {
			AbstractButton b = titulo.equals(d.getTitle()) ? (AbstractButton) Conductor.buscar(d, boton) : null;
			if (b != null) {
				Thread.sleep(600);
				Conductor.hacerClic(b);
			}
			return b != null;
		});
	}

	@Test
	public void compraAprobadaYAnulada() throws Exception {
		new VPos(ambiente.rutaConf());
		ambiente.iniciarFrente();
		operador("BioPago - Compra", "Aceptar");
		BioPagoCompraFront compra = new BioPagoCompraFront(new JFrame(), "12345678", "100,00", "", "5,00", "T01", "compra");
		compra.iniciarProceso();
		compra.procesar();
		assertEquals(null, compra.getExcOpcion());
		assertEquals("00", compra.getDatosTxn().getCodRespuesta());
		// the donation given is charged with the purchase and recorded
		assertEquals("5,00", compra.getDatosTxn().getMontoDonativo());
		assertEquals("105,00", compra.getDatosTxn().getMontoTransaccion());

		String registro = new ArchivoControl().isAnulacion(ConfiguracionVP.getInstance(),
				String.valueOf(compra.getDatosTxn().getNumSeq()), "T01");
		operador("BioPago - Anulacion", "Aceptar");
		BioPagoAnulacionFront anulacion = new BioPagoAnulacionFront(new JFrame(), "12345678", registro, "T01");
		anulacion.iniciarProceso();
		anulacion.procesar();
		assertEquals(null, anulacion.getExcOpcion());
		assertEquals("00", anulacion.getDatosTxn().getCodRespuesta());
	}

	/** A fingerprint the device rejects: the purchase goes to the host with the device's code and is declined. */
	@Test
	public void compraRechazadaPorElDispositivo() throws Exception {
		new VPos(ambiente.rutaConf());
		ambiente.iniciarFrente();
		ConfigurationRequest rechazo = new ConfigurationRequest();
		rechazo.Code = BioPagoApi.CODIGO_RECHAZO;
		rechazo.Value = "1,1,0";
		new BioPagoApi().SetConfiguration(rechazo);
		try {
			operador("BioPago - Compra", "Aceptar");
			BioPagoCompraFront compra = new BioPagoCompraFront(new JFrame(), "12345678", "100,00", "", "0", "T01", "compra");
			compra.iniciarProceso();
			compra.procesar();
			assertEquals("05", compra.getDatosTxn().getCodRespuesta());
		} finally {
			rechazo.Value = "";
			new BioPagoApi().SetConfiguration(rechazo);
		}
	}

	/** The ID form accepted before the data timeout stays accepted once that timeout has passed. */
	@Test
	public void formaAceptadaAntesDelTimeoutDeDatosSigueAceptada() throws Exception {
		ambiente.reemplazar("vposuniversal.ini", "timeoutEntradaDatos=60", "timeoutEntradaDatos=2");
		new VPos(ambiente.rutaConf());
		ambiente.iniciarFrente();
		final Dialog[] forma = new Dialog[1];
		Conductor.atenderDialogos(d -> {
			AbstractButton b = "BioPago - Compra".equals(d.getTitle()) ? (AbstractButton) Conductor.buscar(d, "Aceptar") : null;
			if (b != null) {
				forma[0] = d;
				Thread.sleep(300);
				Conductor.hacerClic(b);
			}
			return b != null;
		});
		BioPagoCompraFront compra = new BioPagoCompraFront(new JFrame(), "12345678", "100,00", "", "0", "T01", "compra");
		compra.iniciarProceso();
		compra.procesar();
		assertEquals("00", compra.getDatosTxn().getCodRespuesta());
		Thread.sleep(2000);
		assertTrue(((AbstractDialogoBase) forma[0]).isButtonFlag());
	}
}
