package ve.com.megasoft.comm.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import b2b.platform.base.IsoCmdTransport;
import stubs.autorizador.ServidorAutorizacion;
import stubs.pinpad.DispositivoSerial;
import stubs.pinpad.LectorChequeOlivetti;
import stubs.pinpad.PinpadIngenico;
import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.Ambiente;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.TimerInactividad;

/**
 * Card-present jobs of the engine (new VPos(conf)) with the pinpad and cheque-reader stand-ins on
 * socat pseudo-terminal pairs and the authorisation-server stand-in. The conf of 002_megasoft/conf/
 * is copied to a temporary directory with [pinpad] and [checkread] pointed at the pairs.
 */
public class PinpadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout limite = Timeout.seconds(60);

	static final String CREDITO = "4540000000000001=27121011234567890000";
	static final String CREDITO_CHIP = "4540000000000001=27122011234567890000";
	static final String DEBITO = "6011000000000004=27121011234567890000";
	static final String PISTA1 = "B4540000000000001^PRUEBA/CLIENTE^2712101";
	static final String PIN = "1A2B3C4D5E6F7081";

	static int numero;
	Process socatPinpad;
	Process socatCheque;
	Ambiente ambiente;
	ServidorAutorizacion servidor;
	PinpadIngenico pinpad;
	LectorChequeOlivetti lector;
	DispositivoSerial verifonePinpad;
	final StringBuffer recibido = new StringBuffer();
	String conf;
	File trabajo;
	String puertoPinpad;
	String puertoCheque;

	@Before
	public void iniciar() throws Exception {
		Assume.assumeTrue("socat no instalado", Ambiente.haySocat());
		// gnu.io locks a port by its (short) file name, /var/lock/LCK..name: one name per test
		File ttys = tmp.newFolder("tty");
		numero++;
		puertoPinpad = ttys + "/pinpad" + numero;
		puertoCheque = ttys + "/cheque" + numero;
		socatPinpad = Ambiente.par(puertoPinpad);
		socatCheque = Ambiente.par(puertoCheque);
		System.setProperty("gnu.io.rxtx.SerialPorts", puertoPinpad + File.pathSeparator + puertoCheque);

		ambiente = new Ambiente(tmp.getRoot()).conServidor("4540000000000001 200000\n6011000000000004 100000\n",
				leer(new File("../stubs/hosts/src/main/resources/stubs/autorizador/llavesemv.txt")));
		servidor = ambiente.servidor;
		trabajo = ambiente.trabajo;
		conf = ambiente.rutaConf();
		ambiente.reemplazar("vposconf.ini", "[pinpad]\ntipo=0", "[pinpad]\ntipo=4\npuerto=" + puertoPinpad
				+ "\nvelocidad=9600\nbitsDatos=8\nparidad=N\nretardoEspera=5\nretardoLectura=0");
		ambiente.reemplazar("vposconf.ini", "[checkread]\ntipo=1", "[checkread]\ntipo=1\npuerto=" + puertoCheque
				+ "\nvelocidad=9600\nbitsDatos=8\nparidad=N");
		tiempo(3000);
		// the engine keeps one configuration per JVM in these singletons: each test starts with its own
		for (Class<?> c : new Class<?>[] { ConfiguracionVP.class, ConfiguracionPinpad.class }) {
			Field f = c.getDeclaredField("singleton");
			f.setAccessible(true);
			f.set(null, null);
		}
		// as the simulators do: the card transactions read the shared configuration
		ConfiguracionVP.getInstance(conf);
		// the engine alone, without the front end's inactivity timer (it lengthens the pinpad waits)
		TimerInactividad.setValSistema(-1);
	}

	@After
	public void detener() throws Exception {
		if (pinpad != null)
			pinpad.detener();
		if (lector != null)
			lector.detener();
		if (verifonePinpad != null)
			verifonePinpad.detener();
		if (ambiente != null)
			ambiente.detener();
		for (Process p : new Process[] { socatPinpad, socatCheque })
			if (p != null) {
				p.destroy();
				p.waitFor();
			}
	}

	/** [monitor] Time: la espera del terminal por el dispositivo */
	void tiempo(int ms) throws Exception {
		String ini = leer(new File(conf, "2vposconf.ini")).replaceAll("Time=\\d+", "Time=" + ms);
		Ambiente.escribir(new File(conf, "2vposconf.ini"), ini);
	}

	void tarjeta(String pista2, String pista1, String pin, String lectura) throws Exception {
		if (pinpad != null)
			pinpad.detener();
		pinpad = new PinpadIngenico(puertoPinpad + "B", pista2, pista1, pin, lectura, "A0000000031010");
		pinpad.iniciar();
	}

	static String leer(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	@Test
	public void lecturaDeTarjetaDeslizada() throws Exception {
		tarjeta(CREDITO, PISTA1, "", "banda");
		VPos vpos = new VPos(conf);
		vpos.lecturaBanda(0, "1000", "0", null);
		assertEquals("", vpos.getMensajeError());
		assertEquals("4540000000000001", vpos.getNumeroTarjetaNoEnmascarado());
		assertEquals('C', vpos.getTipoTarjeta());
		assertEquals("2712", vpos.getFechaVencimiento());

		vpos = new VPos(conf);
		vpos.obtenerDatosDeLaTarjeta();
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("4540000000000001", vpos.getNumeroTarjetaNoEnmascarado());
	}

	@Test
	public void sinPinpadQueRespondaDaTiempoExcedido() throws Exception {
		tiempo(1000);
		VPos vpos = new VPos(conf);
		vpos.lecturaBanda(0, "1000", "0", null);
		assertEquals("AM", vpos.getMensajeError());
		// la venta tras esa lectura responde con su error
		try {
			vpos.datosExternos("12345678", "1000", "", "0", "0", "", "", "0", "T01", "", "");
			fail();
		} catch (VPosException e) {
			assertTrue(e.getMessage().startsWith("VPOS_ERROR_AM"));
		}
	}

	@Test
	public void sinLectorDeChequesQueRespondaDaErrorYLuegoLee() throws Exception {
		tiempo(2000);
		VPos vpos = new VPos(conf);
		try {
			vpos.lecturaCheque("T01");
			fail();
		} catch (VPosException e) {
			assertTrue(e.getMessage().startsWith("VPOS_ERROR_SG"));
		}
		// el puerto quedo cerrado: al encender el lector la lectura siguiente funciona
		lector = new LectorChequeOlivetti(puertoCheque + "B", "<00001234>01340123456789012345:");
		lector.iniciar();
		vpos.lecturaCheque("T01");
		assertEquals("00001234", vpos.getNumeroCheque());
		assertEquals("01340123456789012345", vpos.getNumeroCuenta());
	}

	String controlFile() throws Exception {
		return leer(new File(trabajo, "archivosControl/T01.txt"));
	}

	@Test
	public void ventaConTarjetaPresenteDebitoConPinYCredito() throws Exception {
		tarjeta(DEBITO, "", PIN, "banda");
		VPos vpos = new VPos(conf);
		vpos.lecturaBanda(0, "1000", "0", null);
		assertEquals('D', vpos.getTipoTarjeta());
		vpos.datosExternos("12345678", "1000", "1", "0", "0", "", "", "0", "T01", "", "");
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(new File(vpos.getNombreVoucher()).isFile());
		assertTrue(controlFile().contains("<1>145</1>"));

		tarjeta(CREDITO, PISTA1, "", "banda");
		vpos = new VPos(conf);
		vpos.lecturaBanda(0, "2000", "0", null);
		vpos.datosExternos("12345678", "2000", "", "0", "0", "", "", "0", "T01", "", "");
		assertEquals("00", vpos.getCodRespuesta());
		assertTrue(controlFile().contains("<1>141</1>"));
	}

	@Test
	public void ventaRechazadaDejaVoucherDeRechazo() throws Exception {
		tarjeta(CREDITO, PISTA1, "", "banda");
		VPos vpos = new VPos(conf);
		vpos.lecturaBanda(0, "300000", "0", null);
		vpos.datosExternos("12345678", "300000", "", "0", "0", "", "", "0", "T01", "", "");
		assertEquals("51", vpos.getCodRespuesta());
		String voucher = leer(new File(vpos.getNombreVoucher()));
		assertTrue(voucher.contains("TRANSACCION FALLIDA"));
		assertTrue(voucher.contains("51"));
	}

	@Test
	public void ventaSinRespuestaDelAutorizadorSeReversaAntesDeLaSiguiente() throws Exception {
		final List<String> ventas = new ArrayList<String>();
		final List<String> reversos = new ArrayList<String>();
		servidor.registrar(141, new ServidorAutorizacion.Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, ServidorAutorizacion.Terminal t)
					throws Exception {
				ventas.add(req.getString("SeqNum"));
				throw new Exception("se cae sin responder");
			}
		});
		servidor.registrar(111, new ServidorAutorizacion.Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, ServidorAutorizacion.Terminal t) {
				reversos.add(req.getString("SeqNumX"));
			}
		});
		tarjeta(CREDITO, PISTA1, "", "banda");
		VPos vpos = new VPos(conf);
		vpos.lecturaBanda(0, "1000", "0", null);
		try {
			vpos.datosExternos("12345678", "1000", "", "0", "0", "", "", "0", "T01", "", "");
			fail();
		} catch (VPosException e) {
			assertTrue(e.getMessage().startsWith("VPOS_ERROR_VS"));
		}
		assertTrue(reversos.isEmpty());

		servidor.registrar(141, new ServidorAutorizacion.Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, ServidorAutorizacion.Terminal t) {
			}
		});
		vpos = new VPos(conf);
		vpos.lecturaBanda(0, "1000", "0", null);
		vpos.datosExternos("12345678", "1000", "", "0", "0", "", "", "0", "T01", "", "");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(ventas, reversos);
	}

	@Test
	public void ventaConChipTerminaEnLaTarjetaYLecturaDeFallback() throws Exception {
		final List<IsoCmdTransport> ventas = new ArrayList<IsoCmdTransport>();
		servidor.registrar(141, new ServidorAutorizacion.Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, ServidorAutorizacion.Terminal t) {
				ventas.add(req);
				resp.addField("b038", "123456");
			}
		});
		tarjeta(CREDITO_CHIP, "", "", "chip");
		VPos vpos = new VPos(conf);
		vpos.lecturaBanda(0, "1000", "0", null);
		assertTrue(vpos.getBanda().isEmvRead());
		vpos.datosExternos("12345678", "1000", "", "0", "0", "", "", "0", "T01", "", "");
		assertEquals("00", vpos.getCodRespuesta());
		IsoCmdTransport chip = ventas.get(0);
		assertEquals("5", chip.getString("Ib022"));
		// el campo 55 lleva el criptograma de la tarjeta por el monto de la venta
		assertTrue(chip.getString("b055").contains("9F0206000000001000"));
		assertTrue(chip.getString("b055").contains("9F270180"));
		// IC1: la tarjeta cierra aprobando (TC) con la respuesta del autorizador
		assertTrue(vpos.getBanda().isTC());

		// con PIN en linea: el PIN block se pide al pinpad (LWK e ICB) y viaja con el campo 55
		tarjeta(CREDITO_CHIP, "", PIN, "chip");
		vpos = new VPos(conf);
		vpos.lecturaBanda(0, "1000", "0", null);
		vpos.datosExternos("12345678", "1000", "", "0", "0", "", "", "0", "T01", "", "");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(PIN, ventas.get(1).getString("b052"));
		assertTrue(ventas.get(1).getString("b055").contains("9F3403420300"));

		tarjeta(CREDITO_CHIP, PISTA1, "", "fallback");
		vpos = new VPos(conf);
		vpos.lecturaBanda(0, "1000", "0", null);
		assertEquals("", vpos.getMensajeError());
		assertEquals("4540000000000001", vpos.getNumeroTarjetaNoEnmascarado());
		vpos.datosExternos("12345678", "1000", "", "0", "0", "", "", "0", "T01", "", "");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("8", ventas.get(2).getString("Ib022"));
	}

	@Test
	public void logonDelPinpadConLasCredencialesDeConfSeguridad() throws Exception {
		tarjeta(CREDITO, PISTA1, "", "banda");
		IniFile seguridad = new IniFile(conf + "confSeguridad.ini");
		String usuario = Encode.decode(seguridad.getString("login-pinpad", "username", ""));
		String clave = Encode.decode(seguridad.getString("login-pinpad", "password", ""));
		VPos vpos = new VPos(conf);
		try {
			vpos.logonPinpad(base64(usuario), base64(clave + "x"));
			fail();
		} catch (VPosException e) {
			assertEquals("GB", e.getMessage());
		}
		vpos.logonPinpad(base64(usuario), base64(clave));
		assertEquals("00", vpos.getCodRespuesta());
		// los datos leidos del pinpad (CF1) quedan guardados para el proximo logon
		assertTrue(new IniFile(conf + "vposconf.ini").getString("pinpad-datos", "datos", "").length() > 0);
	}

	static String base64(String texto) {
		return new String(Base64.encodeBase64(texto.getBytes()));
	}

	@Test
	public void cargaDeLlavesEmvDescargadasAlPinpad() throws Exception {
		tarjeta(CREDITO, PISTA1, "", "banda");
		VPos vpos = new VPos(conf);
		vpos.lecturaLLavesPublicaEMV();
		vpos.cargarLlavesAlPINPad();
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(Arrays.asList("A000000003-92", "A000000004-05"), pinpad.getLlaves());
	}

	/** Verifone: a reply whose LRC is wrong on both attempts is refused (EOT), not returned. */
	@Test
	public void respuestaDelVerifoneConLrcErradoDosVecesSeRechaza() throws Exception {
		Verifone verifone = new Verifone(ConfiguracionPinpad.getInstance(conf));
		// STX "AB" ETX and the LRC 0x55 (that of "AB" ETX is 0x00), sent twice
		verifone.conexionPinpad.inputStream = new ByteArrayInputStream(new byte[] { 2, 'A', 'B', 3, 0x55, 2, 'A', 'B', 3, 0x55 });
		ByteArrayOutputStream enviado = new ByteArrayOutputStream();
		verifone.conexionPinpad.outputStream = enviado;
		Method leer = Verifone.class.getDeclaredMethod("leerRespuesta", int.class, int.class);
		leer.setAccessible(true);
		try {
			leer.invoke(verifone, 2, 3);
			fail();
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof SerialConnectionException);
		}
		// NAK after the first reply, EOT after the second
		assertEquals("[21, 4]", Arrays.toString(enviado.toByteArray()));
	}

	/** Verifone: a chip reply with a fail code reaches the caller as the exception with that code. */
	@Test
	public void chipDelVerifoneConCodigoDeFallaDaLaExcepcionConElCodigo() throws Exception {
		Verifone verifone = new Verifone(ConfiguracionPinpad.getInstance(conf));
		Method evaluar = Verifone.class.getDeclaredMethod("evaluarChip", String.class);
		evaluar.setAccessible(true);
		try {
			evaluar.invoke(verifone, "E0105");
			fail();
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof SerialConnectionException);
			assertEquals("05", e.getCause().getMessage());
		}
	}

	/**
	 * A Verifone on the pinpad pair. Its stand-in keeps in recibido every byte received and answers
	 * a command (STX ... ETX LRC) with ACK and STX respuesta ETX LRC.
	 */
	Verifone verifone(final String respuesta) throws Exception {
		verifonePinpad = new DispositivoSerial(puertoPinpad + "B") {
			@Override
			protected int leer(int esperaMs) throws IOException {
				int dato = super.leer(esperaMs);
				if (dato != -1)
					recibido.append((char) dato);
				return dato;
			}

			@Override
			protected void atender() throws IOException {
				int dato;
				do
					dato = leer(ESPERA_ENTRE_BYTES);
				while (dato != ETX && dato != -1);
				leer(ESPERA_ENTRE_BYTES);
				byte[] trama = ("\u0002" + respuesta + "\u0003 ").getBytes("ISO-8859-1");
				trama[trama.length - 1] = (byte) lrc(trama, 1, trama.length - 1);
				escribir(ACK);
				escribir(trama);
			}
		};
		verifonePinpad.iniciar();
		return new Verifone(ConfiguracionPinpad.getInstance(conf));
	}

	/** Verifone: the online PIN with a message is the EMV online PIN command, not the master key one. */
	@Test
	public void pinEnLineaDelVerifoneConMensajeEsElComandoEmv() throws Exception {
		// resp 00, no field 55 and the PIN block
		Verifone verifone = verifone("E0200000" + "0000" + PIN);
		assertEquals(PIN, verifone.onLineCVMPinBlock(1, new Banda(""), "0", "0123456789ABCDEF", "CLAVE"));
		assertTrue(recibido.toString().startsWith("\u0002" + 1 + "0123456789ABCDEF"));
	}

	/** Verifone: the EMV finish frame carries b039, the status and field 55, with no LRC of its own. */
	@Test
	public void cierreEmvDelVerifoneSinLrcDentroDeLaTrama() throws Exception {
		// resp 00 and no field 55
		Verifone verifone = verifone("E0300000");
		Banda banda = new Banda("");
		banda.createEmptyField55(true);
		verifone.finishEMVTransaction(banda, "00", 1);
		assertTrue(recibido.toString().startsWith("\u0002" + "00" + 1 + banda.getFinishEMV() + "\u0003"));
	}
}
