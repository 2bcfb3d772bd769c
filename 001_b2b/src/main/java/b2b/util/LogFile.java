/*
 * Redirects standard output to a log file named from a base name plus the current month and day,
 * appending to it. Alive starts a background thread that checks the date every precision
 * milliseconds. On a new day it points standard output at a new file and closes the previous one.
 * Dead makes that thread stop after its current pause.
 */
package b2b.util;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class LogFile implements Runnable
{
   private String FileName = null;
   private String MMdd;

   private int precision;
   private boolean running = false;
   private Thread t;
   private PrintStream logStream = null;

   //--------------------------------------------------------------------------------------------

   public LogFile(String FileName)
   {
      String METODO = "Constructor";
      this.FileName = FileName;
      MMdd = new Fecha("PRT").getDateTime("MMdd");
      try
      {
         PrintStream printStream = new PrintStream(new FileOutputStream(FileName + MMdd + ".log", true));
         System.setOut(printStream);
         logStream = printStream;
      } catch (Exception e) {
         // If the file cannot be opened, standard output stays as it was and logStream remains
         // null.
         Debug.showErr(e, "", getClass().getName(), "Constructor", "No se pudo crear el Log file.");
      }
   }

   //--------------------------------------------------------------------------------------------

   public LogFile(String Path, String FileName)
   {
      this(Path + FileName);
   }

   //--------------------------------------------------------------------------------------------

   public void Alive(int precision)
   {
      // The flag keeps a second call from starting another thread while one is already running.
      if (!running)
      {
         this.precision = precision;
         running = true;
         t = new Thread(this);
         t.start();
      }
   }

   //--------------------------------------------------------------------------------------------

   public void Dead()
   {
      running = false;
   }

   //--------------------------------------------------------------------------------------------

   @Override
   public void run()
   {
      String METODO = "run";
      String temp = null;
      running = true;
      do
      {
         temp = new Fecha("PRT").getDateTime("MMdd");
         if (MMdd == null || !MMdd.equals(temp))
         {
            MMdd = temp;
            try
            {
               PrintStream printStream = new PrintStream(new FileOutputStream(FileName + MMdd + ".log", true));
               // Standard output is switched to the new file before the old stream is closed, so
               // output sent through System.out after the switch goes to the new file.
               System.setOut(printStream);
               if (logStream != null)
                  logStream.close();
               logStream = printStream;
            } catch (Exception e) {
               Debug.showErr(e, "", getClass().getName(), "run", "No se pudo crear el Log file.");
               // A failure to open the new day's file ends the loop.
               Dead();
            }
         }
         delay(precision);
      } while (running);
   }

   //--------------------------------------------------------------------------------------------

   private void delay(long milis)
   {
      try
      {
         Thread.sleep(milis);
      } catch (Exception e) {}
   }
}
