package ve.com.megasoft.cambio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.swing.JFrame;
import javax.swing.text.MaskFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.VPos;
import ve.com.megasoft.cambio.formas.listener.ProcesoTeclado;
import ve.com.megasoft.cambio.formas.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.cards.util.UtilCards;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.universal.Conductor;
import ve.com.megasoft.universal.bean.ConfiguracionVU;

/**
 * Change (vuelto) paid by mobile payment, privately, in Petro, as a Petro coupon and to a Cards
 * card, through the VPos.datosCambio* calls.
 */
public class CambioTest {

	static final String CEDULA = "12345678";
	/** The Cards card of that cedula, as the terminal makes it from vposcards.ini's PAN template. */
	static final String TARJETA = "62700000123456785";

	@Rule
	public Ambiente ambiente = new Ambiente(TARJETA + " 1000\n");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@Test
	public void vueltosAprobados() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosCambioPagoMovil(CEDULA, "5,00", "134", "T01", "0", "", "0102", "04141234567", "BOLIVARES");
		assertEquals("00", vpos.getCodRespuesta());

		vpos = new VPos(ambiente.rutaConf());
		vpos.datosCambioPrivado(CEDULA, "5,00", "V", "150", "T01", "0", "0102", "04141234567", "BOLIVARES", "1");
		assertEquals("00", vpos.getCodRespuesta());

		vpos = new VPos(ambiente.rutaConf());
		vpos.datosCambioPetro(CEDULA, "V", "5,00", "150", "T01", "0");
		assertEquals("00", vpos.getCodRespuesta());
		// the host's answer names no currency: the one asked for stays
		assertEquals("928", vpos.getTipoMoneda());
		assertEquals("BOLIVARES", vpos.getDescrMoneda());

		vpos = new VPos(ambiente.rutaConf());
		vpos.datosCambioPetroQpon(CEDULA, "V", "5,00", "167", "T01", "0", "04141234567");
		assertEquals("00", vpos.getCodRespuesta());
	}

	@Test
	public void vueltoACardsAbonadoALaTarjetaDeLaCedula() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosCambioCards(CEDULA, "5,00", "928", "5", "T01", "0", CEDULA);
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(TARJETA, UtilCards.generarNumeroTarjeta(CEDULA));
	}

	@Test
	public void vueltoPagoMovilConTelefonoErradoDaGA() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		try {
			vpos.datosCambioPagoMovil(CEDULA, "5,00", "134", "T01", "0", "", "0102", "0414123", "BOLIVARES");
			fail();
		} catch (VPosException e) {
			assertEquals("GA", vpos.getCodRespuesta());
		}
	}

	/** Two backspaces on a filled field, then nothing: the form still times out for inactivity. */
	@Test
	public void dosBorradosYLuegoInactivoVencePorInactividad() throws Exception {
		TimerInactividadCambio.setValSistema(1000);
		try {
			TimerInactividadCambio.start();
			Conductor.dosBorradosYLuegoInactivoVence(ProcesoTeclado::new, TimerInactividadCambio::init, TimerInactividadCambio::isIndTimeInactividad);
		} finally {
			TimerInactividadCambio.cancel();
			TimerInactividadCambio.setValSistema(0);
		}
	}

	/** A full field takes no more keys, though the caret is at its start as the keyboard opens. */
	@Test
	public void tecladoVirtualNoPasaDelLargoDeLaMascara() throws Exception {
		ambiente.iniciarFrente();
		final ConfiguracionVU configuracion = ConfiguracionVU.getInstance();
		final MaskFormatter mascara = new MaskFormatter("########");
		Conductor.tecladoNoPasaDelLargoDeLaMascara(campo -> Conductor.abrir(
				() -> TecladoVirtual.getInstance(new JFrame(), configuracion, "Cedula:", 3, campo, mascara), TecladoVirtual.class));
	}
}
