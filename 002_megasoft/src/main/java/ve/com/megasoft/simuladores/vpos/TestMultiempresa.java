/*
 * Sends one datosManuales request through a VPos built from "./conf/". The card, expiry and
 * security values are fixed, and indice is passed as the string "163".
 */
package ve.com.megasoft.simuladores.vpos;

import ve.com.megasoft.VPos;

public class TestMultiempresa {
	public static void main(String[] args) {
	      
		int indice = 163;
		String cedula = "1234567";
		String monto = "100000";
		String codSeguridad = "123";
		String cliente = "";
		String nroTarjeta = "5420371732152270";
		String expdate = "1299";
		String vtId = "evertec04";
		String authId = "";
		String nroTransaccion = "";
		String plan = "";
		int mode= 2;
		
		
		
		try {
			String rutaConf = "./conf/";

			// Instancia la clase VPos
			VPos vpos = new VPos(rutaConf);
			// indice is fixed at 163, so this branch always sets nroTransaccion to "2064" before
			// the request; any exception is printed.
			if(indice==163)
				{
				nroTransaccion ="2064";
				}
			
			vpos.datosManuales(cedula, monto, codSeguridad, cliente, nroTarjeta, expdate, vtId, authId, indice+"", nroTransaccion, plan, mode);
		} catch (Exception er) {
			er.printStackTrace();
		}
	}
}
