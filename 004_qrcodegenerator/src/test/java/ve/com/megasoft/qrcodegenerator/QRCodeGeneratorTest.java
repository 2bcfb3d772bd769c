/*
 * Tests QRCodeGenerator: a created code reads back as the same text, and creation is refused for
 * empty text or for matching foreground and background colours.
 */
package ve.com.megasoft.qrcodegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Color;

import org.junit.Test;

import ve.com.megasoft.qrcodegenerator.exception.QRCodeGeneratorException;

public class QRCodeGeneratorTest {

	@Test
	public void elCodigoCreadoSeLeeDeVuelta() throws Exception {
		String texto = "https://example.test/pago?ref=123";
		// Round trip: the image that crearCodigoQR returns is decoded by leerCodigoQR.
		assertEquals(texto, QRCodeGenerator.leerCodigoQR(QRCodeGenerator.crearCodigoQR(texto)));
	}

	@Test
	public void textoVacioYColoresIgualesSonRechazados() throws Exception {
		try {
			QRCodeGenerator.crearCodigoQR("");
			fail("texto vacio");
		} catch (QRCodeGeneratorException e) {
			// esperado
		}
		try {
			// Size 200 with both colours black must be refused.
			QRCodeGenerator.crearCodigoQR("x", 200, Color.BLACK, Color.BLACK);
			fail("colores iguales");
		} catch (QRCodeGeneratorException e) {
			// esperado
		}
	}
}
