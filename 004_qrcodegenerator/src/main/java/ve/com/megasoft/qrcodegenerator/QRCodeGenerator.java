package ve.com.megasoft.qrcodegenerator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import ve.com.megasoft.qrcodegenerator.exception.QRCodeGeneratorException;

/**
 * Static helpers that build QR images with ZXing and read text back from them.
 */
public class QRCodeGenerator {

	private static BufferedImage generateQrCode(String texto, int tamano, Color fondo, Color matriz)
			throws WriterException, QRCodeGeneratorException {

		// Null, empty and over-4296-character texts get the same message; shorter texts can still
		// be rejected by encode with WriterException.
		if (texto == null || texto.length()==0 || texto.length()>4296) {
			throw new QRCodeGeneratorException("No se recibio un texto a codificar");
		} else if (tamano < 50) {
			throw new QRCodeGeneratorException("el tamaño minimo para los codigos QR deben ser 50 pixeles");
		} else if (Objects.equals(fondo, matriz)) {
			throw new QRCodeGeneratorException("el color de fondo y el color del codigo qr no pueden ser iguales");
		}

		Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
		hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

		QRCodeWriter codeWriter = new QRCodeWriter();
		// The returned matrix is already in pixels and may be wider than tamano when the content
		// needs more modules.
		BitMatrix matrix = codeWriter.encode(texto, BarcodeFormat.QR_CODE, tamano, tamano);

		// Size the image from the matrix, not from tamano, so every set bit falls inside it.
		int tamanoMatrix = matrix.getWidth();

		// TYPE_INT_RGB has no alpha channel, so any transparency in fondo or matriz is lost.
		BufferedImage image = new BufferedImage(tamanoMatrix, tamanoMatrix, BufferedImage.TYPE_INT_RGB);
		Graphics2D dibujante = image.createGraphics();
		dibujante.setColor(fondo);
		// Paint the whole background first; the loop below only draws set bits.
		dibujante.fillRect(0, 0, tamanoMatrix, tamanoMatrix);
		dibujante.setColor(matriz);

		for (int i = 0; i < tamanoMatrix; i++) {
			for (int j = 0; j < tamanoMatrix; j++) {
				// get takes (x, y), so i is the column and j the row; each bit is one pixel.
				if (matrix.get(i, j)) {
					dibujante.fillRect(i, j, 1, 1);
				}
			}
		}

		dibujante.dispose();

		return image;

	}

	private static String readQrCode(BufferedImage qrCode, Map hintMap)
			throws NotFoundException {

		// Reading works from luminance, so colors that differ but have similar brightness may not
		// decode.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(qrCode)));

		MultiFormatReader reader = new MultiFormatReader();

		// Throws NotFoundException when no code is found in the image.
		Result result = reader.decode(bitmap, hintMap);

		return result.getText();

	}

	/**
	 * permite crear codigos QR con los colores especificados
	 * 
	 * @param texto  Texto a convertir a codigo QR. El maximo es 4296 caracteres
	 * @param tamano tamaño del codigo QR (no menor a 50 pixeles)
	 * @param fondo  color de fondo del codigo QR
	 * @param matriz color de la matriz (codigo QR)
	 * @return devuelve el codigo QR como BufferedImage
	 * @throws QRCodeGeneratorException si el texto, el tamaño o los colores no son validos
	 * @throws WriterException si no se puede codificar el texto
	 */
	public static BufferedImage crearCodigoQR(String texto, int tamano, Color fondo, Color matriz)
			throws WriterException, QRCodeGeneratorException {

		return generateQrCode(texto, tamano, fondo, matriz);

	}

	/***
	 * crea codigos QR con el tamaño especificado en el argumento y colores por
	 * default (fondo=blanco, matriz=negro)
	 * 
	 * @param texto  Texto a convertir a codigo QR. El maximo es 4296 caracteres
	 * @param tamano tamaño del codigo QR (no menor a 50 pixeles)
	 * @return devuelve el codigo QR como BufferedImage
	 * @throws QRCodeGeneratorException si el texto o el tamaño no son validos
	 * @throws WriterException si no se puede codificar el texto
	 */
	public static BufferedImage crearCodigoQR(String texto, int tamano) throws WriterException, QRCodeGeneratorException {

		return crearCodigoQR(texto, tamano, Color.WHITE, Color.BLACK);

	}

	/**
	 * crea codigos QR con tamaño por default (200 pixeles)
	 * 
	 * @param texto Texto a convertir a codigo QR. El maximo es 4296 caracteres
	 * @return devuelve el codigo QR como BufferedImage
	 * @throws QRCodeGeneratorException si el texto no es valido
	 * @throws WriterException si no se puede codificar el texto
	 */
	public static BufferedImage crearCodigoQR(String texto) throws WriterException, QRCodeGeneratorException {

		return crearCodigoQR(texto, 200);

	}

	/**
	 * lee un codigo QR
	 * 
	 * @param codigoQR
	 *            codigo QR
	 * @return texto contenido en el codigo QR
	 * @throws NotFoundException si no se encuentra un codigo QR en la imagen
	 */
	public static String leerCodigoQR(BufferedImage codigoQR) throws NotFoundException {

		Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
		hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

		return readQrCode(codigoQR, hintMap);
	}

}
