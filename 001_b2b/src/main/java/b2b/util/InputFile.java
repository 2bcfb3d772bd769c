/*
 * Opens a file for line-by-line text reading as soon as it is constructed, using the platform
 * default character set, and keeps the reader chain as fields until close. Because the stream is
 * opened in the constructor, a missing or unreadable file makes construction throw.
 */
package b2b.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class InputFile extends File
{
  private BufferedReader bufferedReader = null;
  private FileInputStream fileInputStream;
  private InputStreamReader inputStreamReader;
  
  //--------------------------------------------------------------------------------------------
  
  // In dir the name
  public InputFile(File dir, String name) throws Exception
  {
    super(dir, name);
    initial();
  }
  
  //--------------------------------------------------------------------------------------------
  
  // In Absolute pathName
  public InputFile(String path) throws Exception
  {
    super(path);
    initial();
  }
  
  //--------------------------------------------------------------------------------------------
  
  // Initial our Object
  private void initial() throws Exception
  {
    String METODO = "Constructor";
    // Open Stream
    fileInputStream = new FileInputStream(this);
    // Para manejar el archivo como texto
    inputStreamReader = new InputStreamReader(fileInputStream);
    // Read buffered
    bufferedReader = new BufferedReader(inputStreamReader);
  }
  
  //--------------------------------------------------------------------------------------------
  
  public void close() throws Exception
  {
    String METODO = "close";
    // Closing goes from the outermost reader inward; the fields are then nulled, so readLine must
    // not be called after close.
    bufferedReader.close();
    inputStreamReader.close();
    fileInputStream.close();
    fileInputStream = null;
    inputStreamReader = null;
    bufferedReader = null;
  }
  
  //--------------------------------------------------------------------------------------------
  
  public String readLine() throws Exception
  {
    // Returns null once the end of the file is reached.
    return bufferedReader.readLine();
  }
}
