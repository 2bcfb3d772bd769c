/*
 * Builds a card number from a comma-separated PAN template. tokens[0] is the prefix, and the first
 * character of tokens[1] pads the base on the left up to tokens[3] characters. A Luhn check digit
 * is then appended. A base longer than that length is kept whole.
 */
package ve.com.megasoft.cards.util;

import java.util.Arrays;

import ve.com.megasoft.cards.conf.ConfiguracionCards;

public class UtilCards {

	public static String generarNumeroTarjeta (String valorBase) {
		String plantillaPAN = ConfiguracionCards.getPlantillaPAN();
		String [] tokens = plantillaPAN.split(",");
		int valorBaseLong = Integer.parseInt(tokens[3]);
		String complemento = "";
		String valorGenerado = "";

		if(valorBaseLong > valorBase.length()) {
			int len =(valorBaseLong-valorBase.length());
			char chars[]=new char[len];
			Arrays.fill(chars, tokens[1].charAt(0));
			complemento = new String(chars);
		}

		valorGenerado =tokens[0];
		valorGenerado += complemento;
		valorGenerado += valorBase;

		// digito verificador (Luhn)
		int sum = 0, check = 0, i = 0;
		int ar[] = new int[valorGenerado.length()];
		for (i = 0; i < valorGenerado.length(); i++) {
			ar[i] = Integer.parseInt(valorGenerado.substring(i, i+1));
		}
		// Doubling starts at the last digit because the check digit goes after it. For "4012",
		// digits 2 and 0 double to 4 and 0, the sum is 9, the check is 1, and the result is
		// "40121".
		for (i = ar.length-1; i >= 0; i-= 2) {
			ar[i] *= 2;
			if(ar[i] > 9) ar[i] -= 9;
		}
		for (i = 0; i < ar.length; i++) sum += ar[i];

		check = sum%10;
		check = 10-check;
		if (check ==10) check = 0;

		valorGenerado += check + "";

	    return valorGenerado;
	}
}
