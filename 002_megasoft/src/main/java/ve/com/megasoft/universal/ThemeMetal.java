package ve.com.megasoft.universal;

import java.awt.Font;

import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Tema Metal del modo ampliado. Los tamanos de los controles y la fuente los fija el arranque
 * ([font-factorsize] font y factor, este ultimo el tamano en puntos; [sizeControles] de
 * vposampliado.ini) antes de pedir el tema con valueOf("modoAmpliado"), que ademas deja las
 * fuentes de etiquetas y campos en labelFont y userFont.
 */
public class ThemeMetal extends DefaultMetalTheme {

	public static String fontAmpliado = "";
	public static int factor = 12;
	public static int jBottonWidth;
	public static int jBottonHeight;
	public static int jComboHeight;
	public static boolean isModoAmpliado = false;
	public static Font labelFont = new Font("Dialog", Font.BOLD, 12);
	public static Font userFont = new Font("Dialog", Font.PLAIN, 12);

	/**
	 * El tema por su nombre; el unico es "modoAmpliado".
	 */
	public static ThemeMetal valueOf(String nombre) {
		String familia = fontAmpliado == null || fontAmpliado.length() == 0 ? "Dialog" : fontAmpliado;
		int tamano = factor > 0 ? factor : 12;
		labelFont = new Font(familia, Font.BOLD, tamano);
		userFont = new Font(familia, Font.PLAIN, tamano);
		isModoAmpliado = true;
		return new ThemeMetal();
	}
}
