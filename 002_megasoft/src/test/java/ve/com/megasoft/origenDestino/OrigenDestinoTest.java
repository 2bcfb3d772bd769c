package ve.com.megasoft.origenDestino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.text.MaskFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.formas.listener.ProcesoTeclado;
import ve.com.megasoft.origenDestino.formas.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.origenDestino.formas.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.origenDestino.util.TimerInactividadOrigenDestino;
import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.universal.Conductor;
import ve.com.megasoft.universal.bean.ConfiguracionVU;

/**
 * C2P, P2C, Zelle and transfer purchases and the origin-destination void, through the headless
 * calls of VPos against the authorisation-server stand-in.
 */
public class OrigenDestinoTest {

	@Rule
	public Ambiente ambiente = new Ambiente("");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@Test
	public void compraC2PAprobadaYSuAnulacion() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosC2P("12345678", "50,00", "138", "12345678", "T01", "0", "", new String[] { "1", "", "0102", "04141234567" });
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(new File(vpos.getNombreVoucher()).isFile());

		String secuencia = String.valueOf(vpos.getNumSeq());
		vpos = new VPos(ambiente.rutaConf());
		vpos.anulacionOrigenDestino(vpos.getSistConfiguracion(), "V", "12345678", "04141234567", secuencia, "T01");
		assertEquals("00", vpos.getCodRespuesta());
	}

	@Test
	public void compraC2PConTelefonoErradoDaGA() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		try {
			vpos.datosC2P("12345678", "50,00", "138", "12345678", "T01", "0", "", new String[] { "1", "", "0102", "0414123" });
			fail();
		} catch (VPosException e) {
			assertEquals("GA", vpos.getCodRespuesta());
		}
	}

	@Test
	public void comprasP2CZelleYTransferenciaAprobadas() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosP2C("12345678", "30,00", "137", "123456", "T01", "0", "", "928", "10",
				new String[] { "1", "", "0102", "04141234567", "0105", "04241234567" });
		assertEquals("00", vpos.getCodRespuesta());

		vpos = new VPos(ambiente.rutaConf());
		vpos.datosZelle("12345678", "20,00", "164", "ZL0001", "T01", "0", "", "840", "0102");
		assertEquals("00", vpos.getCodRespuesta());

		vpos = new VPos(ambiente.rutaConf());
		vpos.datosTransferencia("12345678", "40,00", "128", "01020000000000000099", "01020000000000000001", "T01", "",
				"V");
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(new File(vpos.getNombreVoucher()).isFile());
	}

	/** Two backspaces on a filled field, then nothing: the form still times out for inactivity. */
	@Test
	public void dosBorradosYLuegoInactivoVencePorInactividad() throws Exception {
		TimerInactividadOrigenDestino.setValSistema(1000);
		try {
			TimerInactividadOrigenDestino.start();
			Conductor.dosBorradosYLuegoInactivoVence(ProcesoTeclado::new, TimerInactividadOrigenDestino::init, TimerInactividadOrigenDestino::isIndTimeInactividad);
		} finally {
			TimerInactividadOrigenDestino.cancel();
			TimerInactividadOrigenDestino.setValSistema(0);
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
