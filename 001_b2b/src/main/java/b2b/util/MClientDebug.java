package b2b.util;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Like Debug, but with a single file and a yyyyMMdd date. The name is sFileName + date + the
 * "hhmm" time at opening + "_" + the timer.traking.logfile system property, so an unset property
 * ends the name in "_null".
 */
public class MClientDebug
{
   // Separador de campos al formatear los mensajes
   private final static String delimitador = "|";
   // Nombre del archivo donde se depositaran los logs
   private static String sFileName = null;
   // Fecha del archivo abierto
   private static String MMddo = new Fecha("PRT").getDateTime("yyyyMMdd");
   // Objetos de salida de datos
   private static PrintWriter out = null;

   //--------------------------------------------------------------------------------------------

   /** Establece el nombre del archivo a utilizar
   */
   public static synchronized void SetFileName(String FileName)
   {
      sFileName = FileName;
      // Each call opens a new file, since the time is part of the name.
      changeFileName(MMddo);
   }

   //--------------------------------------------------------------------------------------------

   /** Sincroniza el nombre del archivo a utilizar con la fecha
    */
   public static synchronized void changeFileName(String MMdd)
   {
      String METODO = "changeFileName";
      MMddo = MMdd;
      try
      {
         if (out != null)
         {
            out.close();
            out = null;
         }
        
        //Se agrega la hora y los minutos al nombre del archivo
        String hora = new Fecha("PRT").getDateTime("hhmm");    
        out = new PrintWriter(new FileWriter(sFileName + MMdd + hora 
            + "_" + System.getProperty("timer.traking.logfile"), true), true);
         
      } catch (Exception e) {
         // Errors are only printed to the console, and out stays null afterwards.
         System.out.println(" " + e + "MClientDebug " + METODO + " Exception" );
      }
   }

   //--------------------------------------------------------------------------------------------

   /** Imprime solo el mensaje, sin formato adicional
   */
   
   public static synchronized void showMsgOnly(String mensaje)
   {
      String METODO = "showMsgOnly";

      // substring(0, 8) is the yyyyMMdd part. A new date opens a new file on the next message.
      String instante = new Fecha("PRT").getDateTime("yyyyMMdd|HH:mm:ss.SSS");
        
      //Separa la información recibida
      String fecha = instante.substring(0, 8);
     
      if (sFileName != null)
      {
         if ( !MMddo.equalsIgnoreCase(fecha) )
            changeFileName(fecha);
      
         if (out != null)
            out.println( mensaje );
         else
            System.out.println( mensaje );
      } else {        
         System.out.println( mensaje );
      }
   }


   //--------------------------------------------------------------------------------------------

   /** Cierra el archivo de log
   */
   public static synchronized void close()
   {
      String METODO = "close";
      try
      {
         if (out != null)
         {
            out.close();
            out = null;
         }
         
      } catch (Exception e) {
         System.out.println(" " + e + "MClientDebug " + METODO + " Exception" );
      }
   }
}
