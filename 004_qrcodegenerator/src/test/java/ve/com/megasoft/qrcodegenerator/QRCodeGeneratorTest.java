package ve.com.megasoft.qrcodegenerator;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

import ve.com.megasoft.qrcodegenerator.exception.QRCodeGeneratorException;

public class QRCodeGeneratorTest {

	@Test
	public void elCodigoCreadoSeLeeDeVuelta() throws Exception {
		String texto = "https://example.test/pago?ref=123";
		assertEquals(texto, QRCodeGenerator.leerCodigoQR(QRCodeGenerator.crearCodigoQR(texto)));
	}

	@Test(expected = QRCodeGeneratorException.class)
	public void textoVacioEsRechazado() throws Exception {
		QRCodeGenerator.crearCodigoQR("");
	}

	@Test(expected = QRCodeGeneratorException.class)
	public void coloresIgualesSonRechazados() throws Exception {
		QRCodeGenerator.crearCodigoQR("x", 200, Color.BLACK, Color.BLACK);
	}
}
