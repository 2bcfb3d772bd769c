package ve.com.megasoft.criptomonedas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;

import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.VPos;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.forma.AvisoCancelacionWallet;
import ve.com.megasoft.criptomonedas.forma.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.criptomonedas.opcion.CriptoCompraFront;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.qrcodegenerator.QRCodeGenerator;
import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.universal.Conductor;
import ve.com.megasoft.universal.bean.ConfiguracionVU;

/**
 * Crypto purchase through VPos.datosCriptomonedas: the pre-authorisation gives the wallet address
 * the wallet screen shows as a QR code, then the confirmation of its reference.
 */
public class CriptomonedasTest {

	@Rule
	public Ambiente ambiente = new Ambiente("");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@Test
	public void compraPreautorizadaConQRYConfirmada() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosCriptomonedas("154", "10,00", "928", "BTC", "", "", "T01");
		assertEquals("00", vpos.getCodRespuesta());
		String referencia = vpos.getNumeroReferencia();
		assertTrue(referencia.length() > 0 && vpos.getQrURL().contains(referencia));

		String montoCripto = vpos.getMontoCriptomoneda();
		vpos = new VPos(ambiente.rutaConf());
		vpos.datosCriptomonedas("155", "10,00", "928", "BTC", montoCripto, referencia, "T01");
		assertEquals("00", vpos.getCodRespuesta());
	}

	/**
	 * The same purchase from the payment-method option: the operator picks the last crypto
	 * currency of vposcripto.ini's list, the wallet screen shows the QR code of the address the
	 * host gave for it, and the operator reports it paid.
	 */
	@Test
	public void compraDesdeLaOpcionConLaPantallaDeLaWallet() throws Exception {
		ambiente.iniciarFrente();
		ConfiguracionCripto.getInstance(ambiente.rutaConf());
		String[] qr = operadorDeLaWallet();
		CriptoCompraFront compra = new CriptoCompraFront(new JFrame(), ConfiguracionVU.getInstance(), "10,00", "T01");
		compra.iniciarProceso();
		compra.procesar();
		assertEquals(null, compra.getExcOpcion());
		assertEquals("00", compra.getDatosTransaccion().getCodRespuesta());
		assertTrue(qr[0], qr[0].startsWith("pago:ETH?ref="));
	}

	/** The same from the OLB purchase (origin 1721, its own form): the coin list is offered too. */
	@Test
	public void compraOLBConLaListaDeCriptomonedas() throws Exception {
		ambiente.iniciarFrente();
		ConfiguracionCripto.getInstance(ambiente.rutaConf());
		String[] qr = operadorDeLaWallet();
		CriptoCompraFront compra = new CriptoCompraFront(new JFrame(), ConfiguracionVU.getInstance(), "10,00", "2,00", "T01", 1721);
		compra.iniciarProceso();
		compra.procesar();
		assertEquals(null, compra.getExcOpcion());
		assertEquals("00", compra.getDatosTransaccion().getCodRespuesta());
		assertTrue(qr[0], qr[0].startsWith("pago:ETH?ref="));
	}

	static final Set<Dialog> atendidos = new HashSet<Dialog>();

	/**
	 * The operator of the wallet screens on a thread of its own: the text its QR code reads, once
	 * it reported it paid, is left in the array returned.
	 */
	public static String[] operadorDeLaWallet() {
		final String[] qr = new String[1];
		Conductor.atenderDialogos(d -> {
			atender(d, qr);
			return qr[0] != null;
		});
		return qr;
	}

	static void atender(Dialog d, String[] qr) throws Exception {
		AbstractButton pagado = (AbstractButton) Conductor.buscar(d, "Pago Realizado");
		if (pagado != null) {
			JLabel imagen = qr(d);
			BufferedImage b = new BufferedImage(imagen.getIcon().getIconWidth(), imagen.getIcon().getIconHeight(),
					BufferedImage.TYPE_INT_RGB);
			imagen.getIcon().paintIcon(null, b.getGraphics(), 0, 0);
			String leido = QRCodeGenerator.leerCodigoQR(b);
			pulsar(pagado);
			qr[0] = leido;
			return;
		}
		final Component lista = Conductor.buscar(d, "tipoCriptomoneda");
		AbstractButton continuar = (AbstractButton) Conductor.buscar(d, "Continuar");
		if (continuar != null && atendidos.add(d)) {
			// the list goes back to its first row when it gains the focus: picked once it has it
			for (int i = 0; lista != null && i < 20 && !lista.isFocusOwner(); i++)
				Thread.sleep(100);
			if (lista instanceof JList)
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						((JList<?>) lista).setSelectedIndex(((JList<?>) lista).getModel().getSize() - 1);
					}
				});
			pulsar(continuar);
		}
	}

	static void pulsar(AbstractButton b) throws Exception {
		Thread.sleep(300);
		Conductor.hacerClic(b);
	}

	static JLabel qr(Container c) {
		for (Component h : Conductor.todos(c))
			if (h instanceof JLabel && ((JLabel) h).getIcon() != null && ((JLabel) h).getIcon().getIconWidth() > 50)
				return (JLabel) h;
		return null;
	}

	@Test
	public void compraSinCriptomonedaDaGA() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		try {
			vpos.datosCriptomonedas("154", "10,00", "928", "", "", "", "T01");
			fail();
		} catch (VPosException e) {
			assertEquals("GA", vpos.getCodRespuesta());
		}
	}

	/** The inactivity notice closed with the window control ends the wait, as Terminar does. */
	@Test
	public void avisoCerradoConLaVentanaTermina() throws Exception {
		Conductor.avisoCerradoConLaVentanaTermina(AvisoCancelacionWallet.class, () -> new AvisoCancelacionWallet(new JFrame()).isButtonFlag());
	}

	/** The amount keyboard reused for a second field closes at that field's data timeout, not the first's. */
	@Test
	public void tecladoMonedaReusadoCierraConSuPropioTimeoutDeDatos() throws Exception {
		ConfiguracionVU configuracion = ambiente.conTimeoutDeDatos();
		Runnable apertura = () -> TecladoMoneda.getInstance(new JFrame(), configuracion, "Monto:", new JFormattedTextField());
		Conductor.reusadoCierraConSuPropioTimeoutDeDatos(() -> Conductor.abrir(apertura, TecladoMoneda.class));
	}
}
