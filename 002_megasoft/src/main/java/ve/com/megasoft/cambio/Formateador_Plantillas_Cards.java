/*
 * Builds plain-text receipt blocks for single card transactions from a parsed control record: a
 * purchase, a purchase reversal and a card exchange. Each method appends labelled lines ending in
 * Util.NEWLINE and, when conFecha is true, a date line whose yyyyMMdd record date is printed
 * through the inherited dd/MM/yyyy format. Errors raised while building the text are printed and
 * whatever text was built so far is returned.
 */
package ve.com.megasoft.cambio;

import java.util.Date;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;

public class Formateador_Plantillas_Cards extends Formateado_Plantilla{
	public String armarCompraTCards(boolean conFecha, RegistroControlBean regCBean) throws Exception{

		  String plantilla="";
			
		  try{
		   plantilla  = "Tarjeta: "+regCBean.getNumeroTarjetaEnmascarado()+Util.NEWLINE;
		   plantilla += "Seq: "+regCBean.getNumSeq()+Util.NEWLINE;
		   plantilla += "Monto:  "+regCBean.getMontoTransaccion()+Util.NEWLINE;
		   // Codes 300 through 398 print redeemed points; codes below 300, or 399 and above, print
		   // the program name.
		   if(regCBean.getTransCode()>=300&&regCBean.getTransCode()<399)
			   plantilla += "Ptos: "+regCBean.getPuntosCanje()+Util.NEWLINE;
		   else
			   plantilla += "Programa: "+regCBean.getNombrePrograma()+Util.NEWLINE;
		   
		   // No newline follows the reference, so the Autor field continues on the same line.
		   plantilla += "Ref: "+MyString.ajustaString(regCBean.getReferencia(), 11-regCBean.getReferencia().length());
		   plantilla += "Autor: "+regCBean.getAuthId()+Util.NEWLINE;
		   if(conFecha){
		    Date fechaTxn = Util.stringToDate(regCBean.getFecha(), "yyyyMMdd");
		    plantilla += "Fecha: "+fecha.format(fechaTxn)+" Hora: "+regCBean.getHora()+Util.NEWLINE;
		   }		   
		  
		  }
		  catch(Exception e){
		   e.printStackTrace();
		  }
		
		  return plantilla;

		 
		
		 }
	public String armarAnulacionCompraTarjeta(boolean conFecha, RegistroControlBean regCBean) throws Exception{

		  String plantilla="";
			
		  try{
		   plantilla  = "Tarjeta: "+regCBean.getNumeroTarjetaEnmascarado()+" ANUL"+Util.NEWLINE;
		   plantilla += "Seq: "+regCBean.getNumSeq()+Util.NEWLINE;
		   // The amount is negated only by a literal minus sign placed before the record's amount
		   // text.
		   plantilla += "Monto:  -"+regCBean.getMontoTransaccion()+Util.NEWLINE;
		   plantilla += "Programa: "+regCBean.getNombrePrograma()+Util.NEWLINE;
		   
		   plantilla += "Ref: "+MyString.ajustaString(regCBean.getReferencia(), 11-regCBean.getReferencia().length());
		   plantilla += "Autor: "+regCBean.getAuthId()+Util.NEWLINE;
		   if(conFecha){
		    Date fechaTxn = Util.stringToDate(regCBean.getFecha(), "yyyyMMdd");
		    plantilla += "Fecha: "+fecha.format(fechaTxn)+" Hora: "+regCBean.getHora()+Util.NEWLINE;
		   }		   
		  
		  }
		  catch(Exception e){
		   e.printStackTrace();
		  }
		
		  return plantilla;

		 
		
		 }	
	public String armarCambioCards(boolean conFecha, RegistroControlBean regCBean) throws Exception{

		  String plantilla="";
		  
		 // These parses run outside the try, so a non-numeric amount or discount propagates to the
		 // caller instead of returning partial text.
		 double mtoCompra=new Double(regCBean.getMontoTransaccion());
		 double mtoDivisa=new Double(regCBean.getMontoDescuento());
		 String montoCompra= ConfiguracionVP.getFormatoMonto().format(mtoCompra); 
		 String montoDivisa= ConfiguracionVP.getFormatoMonto().format(mtoDivisa);
		 String cardName="";

			 
			// The label in the first line is fixed for every record.
			cardName="CARDS";
		  
		  try{
		   plantilla  = "C@mbio: "+cardName+Util.NEWLINE;
		   plantilla += "Tarjeta: "+regCBean.getNumeroTarjetaEnmascarado()+Util.NEWLINE;
		   plantilla += "Seq: "+regCBean.getNumSeq()+Util.NEWLINE;
		   // The amount is printed with the configured amount format, prefixed by a minus sign and
		   // followed by the account currency.
		   plantilla += "Monto:  -"+montoCompra+" "+regCBean.getTipoCuenta()+Util.NEWLINE;
		   
		   
		   plantilla += "Ref: "+MyString.ajustaString(regCBean.getReferencia(), 11-regCBean.getReferencia().length());
		   plantilla += "Autor: "+regCBean.getAuthId()+Util.NEWLINE;
		   if(conFecha){
		    Date fechaTxn = Util.stringToDate(regCBean.getFecha(), "yyyyMMdd");
		    plantilla += "Fecha: "+fecha.format(fechaTxn)+" Hora: "+regCBean.getHora()+Util.NEWLINE;
		   }		   
		  
		  }
		  catch(Exception e){
		   e.printStackTrace();
		  }
		
		  return plantilla;

		 
		
		 }
}
