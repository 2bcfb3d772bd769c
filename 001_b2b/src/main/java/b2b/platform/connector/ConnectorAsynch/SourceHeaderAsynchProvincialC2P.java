package b2b.platform.connector.ConnectorAsynch;

import b2b.util.BcdLib;
import b2b.util.Buffer;
import b2b.util.ISource;
import b2b.util.TimeOutException;
import b2b.util.log.Message;

import java.io.IOException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Permite leer una entrada preanteponiendole un header.
 *
 */

public class SourceHeaderAsynchProvincialC2P implements ISource
{
	/**
	 * Reads frames whose length prefix is ASCII decimal digits, but writes frames with no prefix
	 * at all.
	 */
	static Logger logger = LogManager.getLogger(SourceHeaderAsynchProvincialC2P.class);
	
	protected int headerLen=0;// largo del header
	/**
	 * This flag persists between calls, so a read that times out waiting for the frame resumes
	 * with the frame on the next call instead of parsing it as a header.
	 */
	protected boolean lenConocida=false; // para saber si leer largo+header, o largo + trama
	protected int tramaLen; // largo de la trama a leer (sin header)

	protected int postHeader=0;//texto opcional que se utiliza en post header length = postHeaderLen ej. Punto de venta

	protected int postHeaderLen=0;// largo de texto opcional

	protected static final int BUFFERSIZE= 2048;

	protected Buffer inBuff=null;
	protected int size=BUFFERSIZE; //largo del buffer

	protected ISource source;

	/**
	* Constructor.
	*/        
	public SourceHeaderAsynchProvincialC2P(int headerLen) throws Exception
	{
		this(null, headerLen, BUFFERSIZE,0,0);
		if (logger.isDebugEnabled())
			logger.debug(Message.format("constructor de SourceHeader con headerLen "+headerLen));
	}

	/**
	* Constructor.
	*
	*/        
	public SourceHeaderAsynchProvincialC2P(ISource source, int headerLen) throws Exception
	{
		this(source, headerLen, BUFFERSIZE,0,0);
		if (logger.isDebugEnabled())
			logger.debug(Message.format("constructor de SourceHeader con source "+source+" y headerLen "+headerLen));
	}

	/**
	* Constructor.
	*/        
	public SourceHeaderAsynchProvincialC2P(ISource source, int headerLen, int postHeader, int postHeaderLen) throws Exception
	{
		this(source, headerLen, BUFFERSIZE, postHeader, postHeaderLen);
		if (logger.isDebugEnabled())
			logger.debug(Message.format("constructor de SourceHeader con source "+source+" headerLen "+headerLen+" postHeader "+postHeader+" postHeaderLen "+postHeaderLen));
	}

	/**
	* Constructor.
	*/        
	public SourceHeaderAsynchProvincialC2P(ISource source, int headerLen, int size, int postHeader, int postHeaderLen) throws Exception
	{
		debug("SourceHeaderAsynch Constructor: source   ="+source);
		debug("SourceHeaderAsynch Constructor: headerLen="+headerLen);
		debug("SourceHeaderAsynch Constructor: size     ="+size);
		debug("SourceHeaderAsynch Constructor: postHeader     ="+postHeader);
		debug("SourceHeaderAsynch Constructor: postHeaderLen     ="+postHeaderLen);
		this.source=source;
		this.headerLen=headerLen;
		this.size=size; 
		this.postHeader = postHeader;
		this.postHeaderLen = postHeaderLen;
		inBuff= new Buffer(size); 
		if (logger.isDebugEnabled())
			logger.debug(Message.format("constructor de SourceHeader con source "+source+", headerLen="+headerLen+" size="+size+" postHeader "+postHeader+" y postHeaderLEn "+postHeaderLen));
	}

	/**
	* Instancia los buffers de entrada.
	*
	* @exception Exception Si la conexion falla.
	*/        
	public void open(Object s) throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug(Message.format("recibido objeto "+s));

		source.open(s);

		try
		{
			// A fresh buffer on each open drops any bytes left over from a previous connection.
			inBuff= new Buffer(size);
		}
		catch(Exception ex)
		{
			throw new IOException(ex.getMessage());
		}
	}

	/**
	* Recibe un mensaje en el formato: header (convertido en tramaLen) + trama.
	*
	* @param milis Milisegundos que se esperará al bloquearse.
	*
	* @return Los bytes del mensaje.
	*
	* @exception Exception Por fallo de conexión o de formato del header.
	*/
	public byte[] read(int milis) throws Exception
	{
		debug("SourceHeader: READING!!!milis="+milis);
		byte[] linea=null;
		if (lenConocida)                       // obtencion de la trama segun tramaLen
			linea=readLen(tramaLen, milis);
		else                                   // obtencion del largo del header
		{
			byte[] header=readLen(this.headerLen + postHeaderLen/2, milis);
			// This skips postHeaderLen/2 bytes after the length without checking them.
			if (postHeaderLen > 0)
				header=Arrays.copyOf(header, this.headerLen);
			
			// el header trae el largo en digitos ASCII decimales
			int largoTrama = Integer.parseInt(BcdLib.hexStr_ascii(BcdLib.bytes_hexStr(header)));
					
			// With headerLen 4, bytes 0x30 0x33 0x30 0x30 read as "0300", i.e. 300. A non-digit
			// byte makes parseInt throw before lenConocida is set, so the next call reads a new
			// header.
			tramaLen=largoTrama;
			lenConocida=true;
			// An out-of-range length closes the connection and clears the state, because the
			// stream can no longer be framed.
			if (tramaLen < ConnectorSocketBiAsynchReceiver.trxMinLength) {
				if (logger.isDebugEnabled())
					logger.debug(Message.format("Socket Data Read: Transaction Header under limit "+ConnectorSocketBiAsynchReceiver.trxMinLength));
				lenConocida=false;
				source.close();
				throw new IOException("Transaction Header under limit "+ConnectorSocketBiAsynchReceiver.trxMinLength);
			}
			if (tramaLen > ConnectorSocketBiAsynchReceiver.trxMaxLength) {
				if (logger.isDebugEnabled())
					logger.debug(Message.format("Socket Data Read: Transaction Header over limit "+ConnectorSocketBiAsynchReceiver.trxMaxLength));
				lenConocida=false;
				source.close();
				throw new IOException("Transaction Header over limit "+ConnectorSocketBiAsynchReceiver.trxMaxLength);
			}
			linea=readLen(tramaLen, milis); 
		}
		// This is reached only once a whole frame is returned, so the next call reads a header
		// first.
		lenConocida=false; 
		if (logger.isDebugEnabled())
			logger.debug(Message.format("Bytes leidos (en hex) ["+BcdLib.bytes_hexStr(linea)+"]"));
		return linea;
	}

	/**
	* Recibe un mensaje en el formato: header (convertido en tramaLen) + trama.
	*
	* @return Los bytes del mensaje.
	*
	* @exception Exception Por fallo de conexión o de formato del header.
	*/
	public byte[] read() throws Exception
	{
		// With 0 ms, readLen tries source.read once and throws TimeOutException if the frame is
		// still incomplete.
		return read(0);
	}

	/**
	 * Returns exactly len bytes, from the buffer first and then from source until milis elapses.
	 * Each source.read gets the full milis. Bytes that don't complete the request stay in inBuff.
	 */
	protected byte[] readLen(int len, int milis) throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug(Message.format("readLen espera por ["+len+"] bytes. inBuff="+inBuff));

		byte[] linea=inBuff.sub(len);
		if (linea!= null)
			return linea;
		else  //dejar esperando por un mensaje
		{                                          
			long t1= System.currentTimeMillis();
			long t2= t1+milis;

			do
			{

				inBuff.add(source.read(milis));
				linea= inBuff.sub(len);
				if (linea!= null)
					return linea;

				t1= System.currentTimeMillis();
			} while (t1< t2);

			throw new TimeOutException();
		}    
	}

	/**
	* Escribe la trama en su source, sin agregarle header.
	*
	* @param data Los bytes del mensaje.
	*
	* @exception Exception Por fallo de conexión.
	*/
	public void write(byte[] data) throws Exception 
	{
		// Only the data is sent. Unlike read, no length or post-header is added, so reading and
		// writing in this class use different framing.
		byte[] buffer= new byte[data.length];
		System.arraycopy(data,0,buffer,0,data.length);
		if (logger.isDebugEnabled())
			logger.debug(Message.format("Bytes para escribir (en hex): largo data="+data.length+" data=["+BcdLib.bytes_hexStr(data) +"]"));
		source.write(buffer);
	}

	/**
	* Destruye los buffers, por lo que se debe volver a abrir si se quiere reusar.
	*
	* @exception Exception Por fallo en el cierre.
	*/
	public void close() throws Exception
	{
		// Reads after this need open again to get a new buffer.
		inBuff=null;
		source.close();
	}

	/** 
	* Retorna el nombre (incluyendo paquetes), el hashcode y la
	* representacion de su source.
	*
	* @return El toString de la clase.
	*/
	public String toString()
	{
		if (source != null)
			return getClass().getName()+":"+super.toString()+"->"+source.toString();
		else
			return getClass().getName()+":"+super.toString();
	}

	public String getSource() {
		if (source != null)
			return source.getSource();
		else
			return null; 
	}


	public 	void debug(String  msg){
	}

	@Override
	public String getProtocol() {
		return "";
	}
}
