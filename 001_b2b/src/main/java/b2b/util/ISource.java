package b2b.util;

/**Interfaz estandar para Sources
 *  
 *  Se define la inferfaz estándar para cualquier tipo de 
 *  Source que involucre una entrada y salida de datos:
 *  Sockets, archivos, colas MQ, etc.
 */
public interface ISource {
    
   public void open(Object config) throws Exception;  
   
   /**
    * The caller passes the timeout for each read.
    */
   public byte[] read(int timeout) throws Exception;
   
   /**
    * In BinSocketBaseInterface this returns null at end of stream, and otherwise the bytes of one
    * read.
    */
   public byte [] read() throws Exception;
   
   public void write(byte[] data) throws Exception;
   
   public void close() throws Exception;

   /**
    * Redeclared so implementations describe the source. Object already supplies one, so this is
    * not enforced.
    */
   @Override
   public String toString();  //Información del Source

   /** Retorna el claseName del Source
    * @return 
    */
   public String getSource();

   /** Retorna el protocolo del Source (std, iso, rapido, etc)
    * @return 
    */
   public String getProtocol();
   
}
