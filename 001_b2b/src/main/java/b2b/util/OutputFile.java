/*
 * Opens a file for text writing when constructed, truncating any existing content. It writes
 * strings through a PrintWriter stacked on buffered and stream writers, using the platform default
 * character set. Errors while opening are logged through Debug rather than thrown, which leaves
 * the writer null; write and writeLine then log a message and write nothing. Each write is flushed
 * at once, so the text is in the file even if close is never called.
 */
package b2b.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class OutputFile extends File
{
  private FileOutputStream fileOutputStream;
  private OutputStreamWriter outputStreamWriter;
  private BufferedWriter bufferedWriter;
  private PrintWriter pw;
  
  //--------------------------------------------------------------------------------------------
  
  // In dir the name
  public OutputFile(File dir, String name)
  {
    super(dir, name);
    initial();
  }
  
  //--------------------------------------------------------------------------------------------
  
  // In Absolute pathName
  public OutputFile(String path)
  {
    super(path);
    initial();
  }
  
  //--------------------------------------------------------------------------------------------
  
  // Initial our Object
  private void initial()
  {
    String METODO = "Constructor";
    
    try
    {
      // Open FileStream
      fileOutputStream = new FileOutputStream(this);
      // Para manejar el archivo como texto
      outputStreamWriter = new OutputStreamWriter(fileOutputStream);
      // Write buffered
      bufferedWriter = new BufferedWriter(outputStreamWriter);
      // Print writer
      pw = new PrintWriter(bufferedWriter);
    } 
    catch (FileNotFoundException e)
    {
      // A file that cannot be created or opened for writing also lands here, not only a missing
      // one.
      Debug.showMsg("",getClass().getName(),METODO,"No se encontro el archivo " + getName() );
    }
    catch (Exception e) 
    {
      Debug.showErr(e,"",getClass().getName(),METODO,"Problemas al intentar abrir el archivo " + getName());
    }
  }
  
  //--------------------------------------------------------------------------------------------
  
  public void close()
  {
    String METODO = "close";
    try
    {
      // Closing pw also closes the writers it wraps. If the constructor failed to open the file,
      // pw is null and the resulting exception is logged by the second catch.
      pw.flush();
      pw.close();
      pw = null;
      bufferedWriter.close();
      bufferedWriter = null;
      outputStreamWriter.close();
      outputStreamWriter = null;
      fileOutputStream.close();
      fileOutputStream = null;
    }
    catch (IOException e)
    {
      Debug.showMsg("",getClass().getName(),METODO,"Problemas al intentar cerrar el archivo "+ getName());
    }
    catch (Exception e) 
    {
      Debug.showErr(e,"",getClass().getName(),METODO,"Problemas al intentar cerrar el archivo "+ getName());
    }
  }
  
  //--------------------------------------------------------------------------------------------
  
  // Print Message to file (including '\n')
  public void writeLine(String line) throws Exception
  {
    String METODO = "writeLine";
    
    // Check if writer exist
    if (pw != null)
    {
      pw.println(line);
      // Flushed after each line because the PrintWriter was created without auto-flush.
      pw.flush();
    } else {
      Debug.showMsg("",getClass().getName(),METODO,"Printer Writer es null!");
    }
  }
  
  //--------------------------------------------------------------------------------------------
  
  // Write String To file (not include '\n')
  public void write(String texto) throws Exception
  {
    String METODO = "write";
    
    // Check if writer exist
    if (pw != null)
    {
      // Nothing is appended after the text, so callers add their own separators.
      pw.print(texto);
      pw.flush();
    } else {
      Debug.showMsg("",getClass().getName(),METODO,"Printer Writer es null!");
    }
  }
}
