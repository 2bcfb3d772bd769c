package ve.com.megasoft.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.text.MaskFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.cards.formas.tecladoVirtual.TecladoAlfaNumerico;
import ve.com.megasoft.cards.formas.tecladoVirtual.TecladoMoneda;
import ve.com.megasoft.cards.formas.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.universal.Conductor;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Cards prepaid balance of the virtual card of an ID number, through the VPosUniversal API.
 */
public class CardsTest {

	static final String TARJETA = "62700000123456785";

	@Rule
	public Ambiente ambiente = new Ambiente(TARJETA + " 4250\n");
	@Rule
	public Timeout limite = Timeout.seconds(60);

	@Test
	public void consultaDeSaldoPrepagoDeLaTarjetaVirtual() throws Exception {
		// The Cards options build the configured pinpad (Ingenico) even for a virtual card.
		ambiente.reemplazar("vposconf.ini", "[pinpad]\ntipo=0", "[pinpad]\ntipo=4");
		VPosUniversal vpos = new VPosUniversal(":-99:" + ambiente.rutaConf());
		ambiente.iniciarFrente();
		vpos.consultaPrepago("T01", "V", "12345678", "12345678", "", false);
		assertEquals("00", vpos.getCodRespuesta());

		try {
			vpos.consultaPrepago("T01", "V", "", "", "", false);
			fail();
		} catch (VposUniversalException e) {
			assertEquals("CDC", vpos.getCodRespuesta());
		}
	}

	@Test
	public void consultaDeSaldoSinVoucherDelAutorizadorDaElVoucherManualConSuFecha() throws Exception {
		ambiente.reemplazar("vposconf.ini", "[pinpad]\ntipo=0", "[pinpad]\ntipo=4");
		// the balance of the first account alone, answered without the host's voucher
		ambiente.servidor.registrar(121, (req, resp, t) -> {
			String cuenta = req.getString("Ib003");
			resp.addField("Saldodisp", cuenta.charAt(cuenta.length() - 4) == '5' ? "4250" : "0");
		});
		VPosUniversal vpos = new VPosUniversal(":-99:" + ambiente.rutaConf());
		ambiente.iniciarFrente();
		vpos.consultaPrepago("T01", "V", "12345678", "12345678", "", false);
		assertEquals("00", vpos.getCodRespuesta());
		String voucher = new String(Files.readAllBytes(new File(vpos.getNombreVoucher()).toPath()), "ISO-8859-1");
		assertTrue(voucher, voucher.contains("FECHA    : " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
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
