package ve.com.megasoft.simuladores;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.universal.Ambiente;

/**
 * The programs that run one fixed exchange through VPos("./conf/"), each started by its main in a
 * directory holding the conf, against the authorisation-server stand-in.
 */
public class PruebasFijasTest {

	@Rule
	public Ambiente ambiente = new Ambiente(Ambiente.TARJETAS);
	@Rule
	public Timeout limite = Timeout.seconds(90);

	Ambiente.Corrida correr(String clase) throws Exception {
		ambiente.multiempresa();
		return ambiente.correr("ve.com.megasoft.simuladores." + clase);
	}

	@Test
	public void criptomonedasPreautorizaConQRYEnviaLaConfirmacion() throws Exception {
		Ambiente.Corrida c = correr("vpos.PruebaCriptomonedas");
		String log = ambiente.registro();
		assertTrue(c.salida + log, log.contains("Codigo Respuesta: 00"));
		assertTrue(log, log.matches("(?s).*Qr URL: \\S+.*"));
		// the confirmation carries the program's fixed reference, which the stand-in does not know
		assertTrue(log, log.contains("Codigo de Respuesta excepcion (12)"));
	}

	@Test
	public void origenDestinoDaLaSecuencia() throws Exception {
		correr("vpos.PruebaOrigen2Destino");
		assertTrue(ambiente.registro(), ambiente.registro().matches("(?s).*Seqnum +: \\d+.*"));
	}

	@Test
	public void presidentsPreautorizaYConfirma() throws Exception {
		correr("TestPresidents");
		String log = ambiente.registro();
		// the confirmation carries no code, not the reference the stand-in gave
		assertTrue(log, log.matches("(?s).*TestPresidents - Seqnum +: 1.*TestPresidents - 12:.*"));
	}

	@Test
	public void cierreDaCodigoYArchivo() throws Exception {
		Ambiente.Corrida c = correr("vpos.TestVPosPayment");
		assertTrue(c.salida, c.salida.contains("CodRet  00"));
		assertTrue(c.salida, c.salida.matches("(?s).*Archivo \\S+.*"));
	}

	@Test
	public void bajoNivelConCodigoAjenoAlCambioPetroDaAJ() throws Exception {
		Ambiente.Corrida c = correr("vpos.TestBajoNivel");
		assertTrue(c.salida, c.salida.contains("VPosException: AJ"));
	}

	@Test
	public void multiempresaAnulaUnaSecuenciaQueNoEstaYDaGA() throws Exception {
		Ambiente.Corrida c = correr("vpos.TestMultiempresa");
		assertTrue(c.salida, c.salida.contains("VPosException: GA"));
		assertTrue(ambiente.registro(), ambiente.registro().contains("transaccion no registrada"));
	}
}
