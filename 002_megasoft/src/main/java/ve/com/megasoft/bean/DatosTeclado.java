package ve.com.megasoft.bean;

import javax.swing.ImageIcon;

/**
 * Datos del teclado de los dialogos. El uso del teclado virtual es global: lo fija cada
 * construccion y ConfiguracionVU, y lo consultan los dialogos del motor. El borde, la imagen de
 * retroceso y el tiempo entre eventos no los lee nadie a traves de esta clase.
 */
public class DatosTeclado {

	private static boolean tecladoVirtual;

	public DatosTeclado(boolean tecladoVirtual, boolean bordeTeclado, ImageIcon imagenBackspace, int gapTime) {
		DatosTeclado.tecladoVirtual = tecladoVirtual;
	}

	public static boolean isTecladoVirtual() {
		return tecladoVirtual;
	}

	public static void setTecladoVirtual(boolean tecladoVirtual) {
		DatosTeclado.tecladoVirtual = tecladoVirtual;
	}
}
