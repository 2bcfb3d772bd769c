/*
 * Makes one datosCambioPetro call through a VPos built from "./conf/". It passes the cedula, an
 * empty string, the literal "1000", transcode "168", vtId "Vpos" and a single-space numseq. Any
 * exception is printed as a stack trace.
 */
package ve.com.megasoft.simuladores.vpos;

import ve.com.megasoft.VPos;

public class TestBajoNivel {
	public static void main(String[] args) {

		int indice = 163;
		String cedula = "1234567";
		String montoTrx = "10000";
		String codSeguridad = "123";
		String cliente = "";
		String nroTarjeta = "5420371732152270";
		String expdate = "1299";
		String vtId = "Vpos";
		String transcode = "168";
		String otp ="23232";
		String numseq = " ";
		String tipotrx = "";
		String monedaorigen = "928";
		String correo="usuario.prueba";
		String codigoBanco="BOFA";
		String issuerCode= "1213";
		String telefono = "04140000002";
		int mode= 2;
		
		try {
			String rutaConf = "./conf/";

			// Instancia la clase VPos
			VPos vpos = new VPos(rutaConf);
			vpos.datosCambioPetro(cedula,"","1000", transcode, vtId, numseq);
			
		} catch (Exception er) {
			er.printStackTrace();
		}
	}
}
