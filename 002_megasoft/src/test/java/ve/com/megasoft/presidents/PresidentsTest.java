package ve.com.megasoft.presidents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.EventQueue;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.text.MaskFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.AvisoCancelacionBanco;
import ve.com.megasoft.presidents.forma.DialogoPreautorizacion;
import ve.com.megasoft.presidents.forma.listener.ProcesoTeclado;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoAlfaNumerico;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.universal.Conductor;
import ve.com.megasoft.universal.bean.ConfiguracionVU;

/**
 * Presidents purchase (pre-authorisation, then the confirmation with the bank's code) and its
 * void, through VPos.datosPresidents and VPos.anulacionPresidents.
 */
public class PresidentsTest {

	@Rule
	public Ambiente ambiente = new Ambiente("");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@Test
	public void compraPreautorizadaConfirmadaYAnulada() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		vpos.datosPresidents(vpos.getSistConfiguracion(), "158", "0", "12345678", "25,00", "840", "1", "", "T01");
		assertEquals("00", vpos.getCodRespuesta());
		// the customer's code is the reference the stand-in gave: the pre-authorisation's sequence
		String codigo = String.format("%08d", vpos.getNumSeq());

		vpos = new VPos(ambiente.rutaConf());
		vpos.datosPresidents(vpos.getSistConfiguracion(), "159", "0", "12345678", "25,00", "840", "", "123456", "T01");
		assertEquals("12", vpos.getCodRespuesta());
		vpos = new VPos(ambiente.rutaConf());
		vpos.datosPresidents(vpos.getSistConfiguracion(), "159", "0", "12345678", "25,00", "840", "", codigo, "T01");
		assertEquals("00", vpos.getCodRespuesta());

		String secuencia = String.valueOf(vpos.getNumSeq());
		String autorizacion = vpos.getNumeroAutorizacion();
		vpos = new VPos(ambiente.rutaConf());
		vpos.anulacionPresidents(vpos.getSistConfiguracion(), "0", "12345678", autorizacion, secuencia, "T01");
		assertEquals("00", vpos.getCodRespuesta());
	}

	@Test
	public void compraSinTipoDeIdentificacionDaCDD() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		try {
			vpos.datosPresidents(vpos.getSistConfiguracion(), "158", "", "12345678", "25,00", "840", "1", "", "T01");
			fail();
		} catch (VPosException e) {
			assertEquals("CDD", vpos.getCodRespuesta());
		}
	}

	/** An identification type taken out of vpospresidents.ini is refused with CDD once refreshed. */
	@Test
	public void tipoDeIdentificacionQuitadoDaCDD() throws Exception {
		ConfiguracionPresidents configuracion = new ConfiguracionPresidents(ambiente.rutaConf());
		ambiente.reemplazar("vpospresidents.ini", "\n2,P:PASAPORTE", "");
		configuracion.refresh();
		VPos vpos = new VPos(ambiente.rutaConf());
		try {
			vpos.datosPresidents(vpos.getSistConfiguracion(), "158", "2", "12345678", "25,00", "840", "1", "", "T01");
			fail();
		} catch (VPosException e) {
			assertEquals("CDD", vpos.getCodRespuesta());
		}
	}

	@Test
	public void codigo161DaGB() throws Exception {
		VPos vpos = new VPos(ambiente.rutaConf());
		try {
			vpos.datosPresidents(vpos.getSistConfiguracion(), "161", "0", "12345678", "25,00", "840", "", "", "T01");
			fail();
		} catch (VPosException e) {
			assertEquals("GB", vpos.getCodRespuesta());
		}
	}

	/**
	 * With [editField] active the preset amount stays editable: the amount the operator types
	 * there is the one the pre-authorisation takes.
	 */
	@Test
	public void montoEditadoEnLaPreautorizacion() throws Exception {
		ambiente.iniciarFrente();
		ConfiguracionPresidents.getInstance(ambiente.rutaConf());
		ConfiguracionVU configuracion = ConfiguracionVU.getInstance();
		configuracion.setCampoEditable(true);
		try {
			DatosPresidents datos = new DatosPresidents();
			datos.setCedulaIdentidad("12345678");
			datos.setMontoCompra(25.0);
			datos.setVtId("T01");
			Conductor.atenderDialogos(d -> {
				final JFormattedTextField monto = (JFormattedTextField) Conductor.buscar(d, "montoCompra");
				AbstractButton continuar = (AbstractButton) Conductor.buscar(d, "Continuar");
				if (monto == null || continuar == null)
					return false;
				Thread.sleep(300);
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						monto.setText("30,00");
					}
				});
				Conductor.hacerClic(continuar);
				return true;
			});
			DialogoPreautorizacion dialogo = new DialogoPreautorizacion(new JFrame(), configuracion, datos,
					new HashMap<>());
			assertEquals(true, dialogo.isButtonFlag());
			assertEquals(30.0, dialogo.getDatosPresidents().getMontoCompra(), 0.001);
		} finally {
			configuracion.setCampoEditable(false);
		}
	}

	/** The inactivity notice closed with the window control ends the wait, as Terminar does. */
	@Test
	public void avisoCerradoConLaVentanaTermina() throws Exception {
		Conductor.avisoCerradoConLaVentanaTermina(AvisoCancelacionBanco.class, () -> new AvisoCancelacionBanco(new JFrame()).isButtonFlag());
	}

	/** Two backspaces on a filled field, then nothing: the form still times out for inactivity. */
	@Test
	public void dosBorradosYLuegoInactivoVencePorInactividad() throws Exception {
		TimerInactividadPresidents.setValSistema(1000);
		try {
			TimerInactividadPresidents.start();
			Conductor.dosBorradosYLuegoInactivoVence(ProcesoTeclado::new, TimerInactividadPresidents::init, TimerInactividadPresidents::isIndTimeInactividad);
		} finally {
			TimerInactividadPresidents.cancel();
			TimerInactividadPresidents.setValSistema(0);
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

	/** The alphanumeric keyboard reused for a second field closes at that field's data timeout, not the first's. */
	@Test
	public void tecladoAlfaNumericoReusadoCierraConSuPropioTimeoutDeDatos() throws Exception {
		ConfiguracionVU configuracion = ambiente.conTimeoutDeDatos();
		Runnable apertura = () -> TecladoAlfaNumerico.getInstance(new JFrame(), true, configuracion, "Codigo:", 6, new JFormattedTextField());
		Conductor.reusadoCierraConSuPropioTimeoutDeDatos(() -> Conductor.abrir(apertura, TecladoAlfaNumerico.class));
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
