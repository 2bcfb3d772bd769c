/*
 * Writes pipe-delimited log lines (time, thread name, module, class, method, message) through
 * static synchronized methods that share one pair of writers. After SetFileName, normal lines go
 * to a file named from the base name plus month and day with ".log". Errors go both there and,
 * with the stack trace, to a separate "Err" file. Before SetFileName, or while no writer is open,
 * everything goes to standard output. Each logging call compares the current month and day with
 * those of the open files and reopens both files when the day changes.
 */
package b2b.util;

import java.io.FileWriter;
import java.io.PrintWriter;

public class Debug
{
   // Separador de campos al formatear los mensajes
   private final static String delimitador = "|";
   // Nombre del archivo donde se depositaran los logs
   private static String sFileName = null;
   // Fecha del archivo abierto
   private static String MMddo = new Fecha("PRT").getDateTime("MMdd");
   // Objetos de salida de datos
   private static PrintWriter out = null;
   private static PrintWriter err = null;

   //--------------------------------------------------------------------------------------------

   /** Establece el nombre del archivo a utilizar
   */
   public static synchronized void SetFileName(String FileName)
   {
      sFileName = FileName;
      // Reopens the files for the stored day under the new base name, closing any writers opened
      // under the previous name.
      changeFileName(MMddo);
   }

   //--------------------------------------------------------------------------------------------

   /** Sincroniza el nombre del archivo a utilizar con la fecha
    */
   public static synchronized void changeFileName(String MMdd)
   {
      String METODO = "changeFileName";
      // The day is stored before opening, so if opening fails and showErr runs from the catch
      // below, it sees no day change and does not call back into this method.
      MMddo = MMdd;
      try
      {
         if (out != null)
         {
            out.close();
            out = null;
         }
         // Both files are opened in append mode with auto-flush, so each println reaches the file
         // at once and a restart on the same day adds to the existing logs.
         out = new PrintWriter(new FileWriter(sFileName + MMdd + ".log", true), true);
         
         //Version de errores
         if (err != null)
         {
            err.close();
            err = null;
         }
         err = new PrintWriter(new FileWriter(sFileName + "Err" + MMdd + ".log", true), true);
         
      } catch (Exception e) {
         Debug.showErr(e, "", "Debug", METODO, "Exception");
      }
   }

   //--------------------------------------------------------------------------------------------

   /** Imprime el mensaje especificado
   */
   public static synchronized void showMsg(String modulo, String clase, String metodo, String mensaje)
   {
      String METODO = "showMsg";

      String instante = new Fecha("PRT").getDateTime("MMdd|HH:mm:ss.SSS");
         
      //Separa la información recibida
      String fecha = instante.substring(0, 4);
      // With the pattern above, the first four characters are the month and day and the text after
      // the separator at index 4 is the time, for example fecha "0314" and hora "10:22:01.123".
      String hora = instante.substring(5);
      
      if (sFileName != null && !MMddo.equalsIgnoreCase(fecha))
         changeFileName(fecha);

      if (sFileName != null && out != null)
      {
            
         out.println(hora + delimitador +
                     Thread.currentThread().getName() + delimitador +
                     modulo + delimitador +
                     clase + delimitador +
                     metodo + delimitador +
                     mensaje);
      } else {        
         System.out.println(hora + delimitador +
                            Thread.currentThread().getName() + delimitador +
                            modulo + delimitador +
                            clase + delimitador +
                            metodo + delimitador +
                            mensaje);
      }
   }

   //--------------------------------------------------------------------------------------------

     /** Imprime la excepción especificada y el mensaje
     */
  public static synchronized void showErr(Exception ex, String modulo, String clase, String metodo, String mensaje)
  {
    String METODO = "showErr";
    
    String instante = new Fecha("PRT").getDateTime("MMdd|HH:mm:ss.SSS");
    //Separa la información recibida
    String fecha = instante.substring(0, 4);
    String hora = instante.substring(5);
    
    if (sFileName != null && !MMddo.equalsIgnoreCase(fecha))
      changeFileName(fecha);

    // The error file is required here as well as the main file; if either writer is missing, the
    // message and stack trace go to the console instead.
    if (sFileName == null || out == null || err == null)
    {
      System.out.println(hora + delimitador +
                         Thread.currentThread().getName() + delimitador +
                         modulo + delimitador +
                         clase + delimitador +
                         metodo + delimitador +
                         "@@@@@@@@ " + mensaje + delimitador +
                         ex.getMessage());
      ex.printStackTrace(System.err);
    }
    else
    {
      //String out
      out.println(hora + delimitador +
                  Thread.currentThread().getName() + delimitador +
                  modulo + delimitador +
                  clase + delimitador +
                  metodo + delimitador +
                  "@@@@@@@@ " + mensaje + delimitador +
                  ex.getMessage());
      //String err
      err.println(hora + delimitador +
                  Thread.currentThread().getName() + delimitador +
                  modulo + delimitador +
                  clase + delimitador +
                  metodo + delimitador +
                  mensaje + delimitador +
                  ex.getMessage());
      ex.printStackTrace(err);
      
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
         
         //Version errores
         if (err != null)
         {
            err.close();
            err = null;
         }

      } catch (Exception e) {
         Debug.showErr(e, "", "Debug", METODO, "Exception");
      }
   }
}
