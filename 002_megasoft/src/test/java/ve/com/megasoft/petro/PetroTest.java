package ve.com.megasoft.petro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.text.MaskFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.VPos;
import ve.com.megasoft.criptomonedas.CriptomonedasTest;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.forma.AbstractDialogoBasePetro;
import ve.com.megasoft.petro.forma.AvisoCancelacionPetro;
import ve.com.megasoft.petro.forma.listener.ProcesoTeclado;
import ve.com.megasoft.petro.forma.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.petro.forma.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.petro.opcion.PetroFront;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.universal.Conductor;
import ve.com.megasoft.universal.bean.ConfiguracionVU;

/**
 * Petro purchase (creation of the payment, then its confirmation) and Petro-coupon purchase with
 * its confirmation, through VPos.datosPetroapp and VPos.datosPetroappQpon.
 */
public class PetroTest {

	@Rule
	public Ambiente ambiente = new Ambiente("");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@Test
	public void compraPetroCreadaYConfirmada() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosPetroapp("165", "10,00", "928", "PTR", "", "", "T01");
		assertEquals("00", vpos.getCodRespuesta());
		String referencia = vpos.getNumeroReferencia();
		assertTrue(referencia.length() > 0 && vpos.getQrURL().contains(referencia));

		String montoCripto = vpos.getMontoCriptomoneda();
		vpos = new VPos(ambiente.rutaConf());
		vpos.datosPetroapp("166", "10,00", "928", "PTR", montoCripto, referencia, "T01");
		assertEquals("00", vpos.getCodRespuesta());
	}

	/** A Petro purchase without its crypto amount is refused with GA and not sent to the host. */
	@Test
	public void compraPetroSinMontoCriptoDaGA() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosPetroapp("165", "10,00", "928", "PTR", "", "", "T01");
		assertEquals("00", vpos.getCodRespuesta());
		String referencia = vpos.getNumeroReferencia();

		vpos = new VPos(ambiente.rutaConf());
		try {
			vpos.datosPetroapp("166", "10,00", "928", "PTR", "", referencia, "T01");
			fail();
		} catch (VPosException e) {
			assertEquals("GA", vpos.getCodRespuesta());
		}
	}

	/**
	 * The Petro purchase from its payment option: pre-authorisation, the wallet screen with the QR
	 * code of the address the host gave, and the confirmation (the operator of the crypto test).
	 */
	@Test
	public void compraPetroDesdeLaOpcion() throws Exception {
		ambiente.iniciarFrente();
		ConfiguracionPetro.getInstance(ambiente.rutaConf());
		String[] qr = CriptomonedasTest.operadorDeLaWallet();
		PetroFront compra = new PetroFront(new JFrame(), ConfiguracionVU.getInstance(), "10,00", "T01");
		compra.iniciarProceso();
		compra.procesar();
		assertEquals(null, compra.getExcOpcion());
		assertEquals("00", compra.getDatosTransaccion().getCodRespuesta());
		assertTrue(qr[0].startsWith("pago:PTR?ref="));
	}

	@Test
	public void compraPetroQponYSuConfirmacion() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosPetroappQpon("168", "10,00", "12345678", "V", "", "04141234567", "T01");
		assertEquals("00", vpos.getCodRespuesta());

		vpos = new VPos(ambiente.rutaConf());
		vpos.datosPetroappQpon("169", "10,00", "12345678", "V", "123456", "04141234567", "T01");
		assertEquals("00", vpos.getCodRespuesta());

		vpos = new VPos(ambiente.rutaConf());
		try {
			vpos.datosPetroappQpon("170", "10,00", "12345678", "V", "", "04141234567", "T01");
			fail();
		} catch (VPosException e) {
			assertEquals("GA", vpos.getCodRespuesta());
		}
	}

	/** The inactivity notice closed with the window control ends the wait, as Terminar does. */
	@Test
	public void avisoCerradoConLaVentanaTermina() throws Exception {
		Conductor.avisoCerradoConLaVentanaTermina(AvisoCancelacionPetro.class, () -> new AvisoCancelacionPetro(new JFrame()).isButtonFlag());
	}

	/** Two backspaces on a filled field, then nothing: the form still times out for inactivity. */
	@Test
	public void dosBorradosYLuegoInactivoVencePorInactividad() throws Exception {
		ambiente.iniciarFrente();
		TimerInactividadPetro.setValSistema(1000);
		try {
			TimerInactividadPetro.start(new AbstractDialogoBasePetro(new JFrame(), ConfiguracionVU.getInstance()) {
				protected boolean actionOK() {
					return true;
				}
			});
			Conductor.dosBorradosYLuegoInactivoVence(ProcesoTeclado::new, TimerInactividadPetro::init, TimerInactividadPetro::isIndTimeInactividad);
		} finally {
			TimerInactividadPetro.cancel();
			TimerInactividadPetro.setValSistema(0);
		}
	}

	/** The virtual keyboard reused for a second field closes at that field's data timeout, not the first's. */
	@Test
	public void tecladoVirtualReusadoCierraConSuPropioTimeoutDeDatos() throws Exception {
		ConfiguracionVU configuracion = ambiente.conTimeoutDeDatos();
		Conductor.reusadoCierraConSuPropioTimeoutDeDatos(() -> abrirTeclado(configuracion, new JFormattedTextField()));
	}

	/** The amount keyboard reused for a second field closes at that field's data timeout, not the first's. */
	@Test
	public void tecladoMonedaReusadoCierraConSuPropioTimeoutDeDatos() throws Exception {
		ConfiguracionVU configuracion = ambiente.conTimeoutDeDatos();
		Runnable apertura = () -> TecladoMoneda.getInstance(new JFrame(), configuracion, "Monto:", new JFormattedTextField());
		Conductor.reusadoCierraConSuPropioTimeoutDeDatos(() -> Conductor.abrir(apertura, TecladoMoneda.class));
	}

	/** A full field takes no more keys, though the caret is at its start as the keyboard opens. */
	@Test
	public void tecladoVirtualNoPasaDelLargoDeLaMascara() throws Exception {
		Conductor.tecladoNoPasaDelLargoDeLaMascara(campo -> abrirTeclado(ambiente.conTimeoutDeDatos(), campo));
	}

	/** Opens the (modal) keyboard for the field on a thread of its own; returns it once showing. */
	private static TecladoVirtual abrirTeclado(final ConfiguracionVU configuracion, final JFormattedTextField campo)
			throws Exception {
		final MaskFormatter mascara = new MaskFormatter("########");
		return (TecladoVirtual) Conductor.abrir(() -> TecladoVirtual.getInstance(new JFrame(), configuracion, "Cedula:", 3, campo, mascara),
				TecladoVirtual.class);
	}
}
