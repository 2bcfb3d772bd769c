/*
 * Fills two shared static maps from AWT virtual key codes to text. teclas maps each letter key to
 * its capital letter and each digit key to its digit. flechas maps the four arrow keys to
 * direction words. Only the constructor fills them, so until the first instance is built both maps
 * are empty.
 */
package ve.com.megasoft.util;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Clase que cargara en un diccionario la traduccion de los keyevent de WS
 */
public class TraductorKeyEvent {
	private static final Logger log = LogManager
			.getLogger(TraductorKeyEvent.class);

	/**
	 * Public and static, so all instances share it and any class can change it. Building a second
	 * instance puts the same pairs again and leaves the size unchanged.
	 */
	public static Map<Integer, String> teclas = new HashMap<Integer, String>();
	/**
	 * Values mix languages: up and down map to Spanish words, left and right to English ones, and
	 * callers must match these exact strings.
	 */
	public static Map<Integer, String> flechas = new HashMap<Integer, String>();

	public TraductorKeyEvent() {
		teclas.put(KeyEvent.VK_A, "A");
		teclas.put(KeyEvent.VK_B, "B");
		teclas.put(KeyEvent.VK_C, "C");
		teclas.put(KeyEvent.VK_D, "D");
		teclas.put(KeyEvent.VK_E, "E");
		teclas.put(KeyEvent.VK_F, "F");
		teclas.put(KeyEvent.VK_G, "G");
		teclas.put(KeyEvent.VK_H, "H");
		teclas.put(KeyEvent.VK_I, "I");
		teclas.put(KeyEvent.VK_J, "J");
		teclas.put(KeyEvent.VK_K, "K");
		teclas.put(KeyEvent.VK_L, "L");
		teclas.put(KeyEvent.VK_M, "M");
		teclas.put(KeyEvent.VK_N, "N");
		teclas.put(KeyEvent.VK_O, "O");
		teclas.put(KeyEvent.VK_P, "P");
		teclas.put(KeyEvent.VK_Q, "Q");
		teclas.put(KeyEvent.VK_R, "R");
		teclas.put(KeyEvent.VK_S, "S");
		teclas.put(KeyEvent.VK_T, "T");
		teclas.put(KeyEvent.VK_U, "U");
		teclas.put(KeyEvent.VK_V, "V");
		teclas.put(KeyEvent.VK_W, "W");
		teclas.put(KeyEvent.VK_X, "X");
		teclas.put(KeyEvent.VK_Y, "Y");
		teclas.put(KeyEvent.VK_Z, "Z");

		teclas.put(KeyEvent.VK_0, "0");
		teclas.put(KeyEvent.VK_1, "1");
		teclas.put(KeyEvent.VK_2, "2");
		teclas.put(KeyEvent.VK_3, "3");
		teclas.put(KeyEvent.VK_4, "4");
		teclas.put(KeyEvent.VK_5, "5");
		teclas.put(KeyEvent.VK_6, "6");
		teclas.put(KeyEvent.VK_7, "7");
		teclas.put(KeyEvent.VK_8, "8");
		teclas.put(KeyEvent.VK_9, "9");

		// Keypad digits map to the same strings as top-row digits, so a lookup cannot tell the two
		// keys apart: VK_NUMPAD7 and VK_7 both give "7".
		teclas.put(KeyEvent.VK_NUMPAD0, "0");
		teclas.put(KeyEvent.VK_NUMPAD1, "1");
		teclas.put(KeyEvent.VK_NUMPAD2, "2");
		teclas.put(KeyEvent.VK_NUMPAD3, "3");
		teclas.put(KeyEvent.VK_NUMPAD4, "4");
		teclas.put(KeyEvent.VK_NUMPAD5, "5");
		teclas.put(KeyEvent.VK_NUMPAD6, "6");
		teclas.put(KeyEvent.VK_NUMPAD7, "7");
		teclas.put(KeyEvent.VK_NUMPAD8, "8");
		teclas.put(KeyEvent.VK_NUMPAD9, "9");

		flechas.put(KeyEvent.VK_UP, "arriba");
		flechas.put(KeyEvent.VK_DOWN,"abajo");
		flechas.put(KeyEvent.VK_LEFT,"left");
		flechas.put(KeyEvent.VK_RIGHT,"right");
		
	}

}
