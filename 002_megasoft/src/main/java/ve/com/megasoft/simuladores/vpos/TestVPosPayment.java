/*
 * Harness that shares one static VPos, built from "./conf/" in main, between its test methods.
 * main runs testCierre, which requests a close for "banesco03" and prints the response code,
 * message and close file.
 */
package ve.com.megasoft.simuladores.vpos;

import ve.com.megasoft.VPos;

public class TestVPosPayment 
{
	private static VPos vpos = null;

	/**
	 * If VPos cannot be built, the error is printed and testCierre is not run.
	 */
	public static void main(String[] args) 
	{
		// Instancia la clase VPos
		try {vpos = new VPos("./conf/");}
        catch(Exception e){e.printStackTrace(); return;}
		
		try {
			testCierre();
		} 
		catch(Exception e){e.printStackTrace();}
	}
	/**
	 * This depends on main having built vpos first. The manual request passes tipotrx "182" in the
	 * argument position that TestMultiempresa fills with indice.
	 */
	private static void testPreautorizacionCompletitud()throws Exception 
	{
		try
		{
		System.out.println("");
		}
		catch(Exception e){e.printStackTrace();}		

		
		try
		{
		System.out.println("");
		}
		catch(Exception e){e.printStackTrace();}
		
		
		
		
		try{
			int mode = 2;		
			String vpos_wsGuardarDatosTarjeta ="5420371732152270";
			String cedulaInput ="1111";
			String cliente ="usuario";
			String plan  ="";		
			String nroReferenciaOriginal="";
			String codSeguridad ="123";
			String secID ="0119";
			String numeroAutorizacion ="8767";
			String tipotrx="182";
			String merchantDir="banesco04";
			String monto="250000";
			vpos.datosManuales(cedulaInput, monto, codSeguridad, cliente, vpos_wsGuardarDatosTarjeta, secID, merchantDir, numeroAutorizacion, tipotrx, nroReferenciaOriginal, plan, mode);			
			System.out.println("");
		}catch (Exception e) {e.printStackTrace();}
		
	}
	
	private static void testCierre() throws Exception
	{
		try
		{
			// The three prints run only if procesarCierre returns normally; otherwise the stack
			// trace is printed and the method returns without rethrowing, so main's catch is not
			// reached.
			vpos.procesarCierre("banesco03");
			System.out.println("CodRet  " +vpos.getCodRespuesta());
			System.out.println("MenRet  " +vpos.getMensajeRespuesta());
			System.out.println("Archivo " +vpos.getArchivoCierre());		
		}
		catch(Exception e){e.printStackTrace();}		
	}
}
