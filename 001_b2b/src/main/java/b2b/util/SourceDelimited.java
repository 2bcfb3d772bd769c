package b2b.util;

import b2b.util.log.Message;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Clase concreta para agregar el manejo de un delimitador a tramas leidas o que van a 
 * ser enviadas.
 * El programador debe cuidar que la marca no se repita en ninguna posicion, 
 * ya que en caso contrario la trama sera recortada. 
 * Esta clase en si, representa un buffer, que lee y escribe de 
 * y a un source. La clase fuente dependera de la estrategia especifica utilizada. 
 * Requiere que la capa inferior sea de tipo byte[]
 */
// Herencia: java.lang.Object
// Implementa: ISource

public class SourceDelimited implements ISource
{
    static Logger logger = LogManager.getLogger(SourceDelimited.class);

    protected static final int BUFFERSIZE = 2048;
    protected Buffer inBuff = null;
    /**
     * On write, appended after every frame; on read, searched for to split frames. Null on write
     * sends the data without a delimiter.
     */
    protected byte[] marca = null;
    protected ISource source;
    protected int size = BUFFERSIZE;

    /**
     * Constructor por defecto, recibe la marca que va a ser leida/escrita
     * @param byte[], marca que delimita una trama
     */
    public SourceDelimited(byte[] marca) throws Exception
    {
        // Only marca is set here: source stays null, and inBuff is not created until open.
        if (logger.isDebugEnabled()) logger.debug(Message.format(
        	"constructor de SourceDelimited con marca"));
        this.marca = marca;
    }
    
    /**
     * Constructor por defecto, recibe la marca que va a ser leida/escrita
     * @param byte[], marca que delimita una trama
     * @param size del buffer de salida
     */
    public SourceDelimited(byte[] marca, int size) throws Exception
    {
        // No lower source is given; it stays null.
        this(null, marca, size);
        if (logger.isDebugEnabled()) logger.debug(Message.format(
        	"constructor de SourceDelimited con marca y size"));
    }

    /**
     * Constructor por defecto, recibe el source de bajo nivel y la marca que delimita
     * una trama
     * @param source, esta clase lee y escribe a un source.
     * @param byte[], marca que delimita una trama
     */
    public SourceDelimited(ISource source, byte[] marca) throws Exception
    {
        this(source, marca, BUFFERSIZE);
        if (logger.isDebugEnabled()) logger.debug(Message.format(
        	"constructor de SourceDelimited con source "+source+" y marca"));
    }

    /**
     * Constructor
     * @param source, esta clase lee y escribe a un source.
     * @param byte[], marca que delimita una trama
     * @param size del buffer de salida
     */
    public SourceDelimited(ISource source, byte[] marca, int size) throws Exception
    {
        this.source = source;
        this.marca=marca;
        this.size = size;
        inBuff = new Buffer(this.size);
        if (logger.isDebugEnabled()) logger.debug(Message.format(
        	"constructor de SourceDelimited con source "+source+", marca y size"));
    }

    /**
     * Metodo de apertura del Source
     * @param Object, objeto con informacion para la apertura del stream
     * @exception Exception, en caso de que no se pueda abrir el source.
     */
    @Override
    public void open(Object s) throws Exception
    {
        if (logger.isDebugEnabled()) logger.debug(Message.format(
        	"recibido objeto "+s));
        //Abre el source
        source.open(s);
        try{
            // A fresh buffer on every open discards bytes left over from an earlier connection. A
            // creation failure is rethrown as IOException.
            inBuff = new Buffer(size);
        }catch(Exception ex){
            throw new IOException(ex.getMessage()); 
        }
    }

    /**
     * Metodo de lectura de una trama.
     * @return devuelve null cuando el Source no posee mas datos.
     * @exception Exception, en caso de que no se pueda leer del Source
     */
    @Override
    public byte[] read() throws Exception
    {
        // A timeout of 0 is passed straight through to the lower source.
        return read(0);
    }

    /**
     * Metodo de lectura de una trama.
     * @param int, milisegundos para leer del Source
     * @return devuelve null cuando el Source no posee mas datos.
     * @exception Exception, en caso de que no se pueda leer del Source
     */
    @Override
    public byte[] read(int milis) throws Exception
    {
        byte[] linea=null;
        int i;
        
        //Se verifica si hay informacion en el buffer.
        inBuff.getData();//En caso de haber, se retorna
        // inBuff.sub(marca) must return the bytes up to and including the delimiter, because its
        // length is cut off below. Frames already buffered from an earlier chunk are returned
        // without reading the source again.
        while((linea=inBuff.sub(marca)) == null)
        {
            byte[] trama=null;//Si no hay datos o algun Source, se retorna algo nulo
            // A null from the lower source ends the call with null. Bytes already buffered stay
            // for the next read.
            if ((trama=source.read(milis)) == null)
                return null;

            // i is used only to decide whether to log the buffer contents.
            i=inBuff.add(trama);
            if(logger.isDebugEnabled()) logger.debug(Message.format("Bytes recibidos (en hex): [" + 
            	(i != 0 ? BcdLib.bytes_hexStr(inBuff.getData()) :"")  + "]"));
        }
        
        //Quitarle la marca
        byte[] data = new byte[linea.length-marca.length];
        System.arraycopy(linea, 0, data, 0, data.length);
        if(logger.isDebugEnabled()) logger.debug(Message.format("Bytes retornados (en hex): [" + 
        	BcdLib.bytes_hexStr(data) + "]"));
        return data;
    }

    /**
     * Metodo para escribir una trama
     * @param byte[], datos a ser escritos
     */
    @Override
    public void write(byte[] data) throws Exception
    {
        // Data and delimiter go out in a single write; 3 data bytes plus a 2-byte marca send 5
        // bytes.
        if (marca != null)
        {
        	byte[] buffer = new byte[data.length+marca.length];
        	System.arraycopy(data, 0, buffer, 0, data.length);
        	System.arraycopy(marca, 0, buffer, data.length, marca.length);
            if(logger.isDebugEnabled()) logger.debug(Message.format("Bytes para escribir (en hex): [" + 
            	BcdLib.bytes_hexStr(data) + "] delimitador=["+BcdLib.bytes_hexStr(marca)+"]"));
            source.write(buffer);
        }
        else
        {
            if(logger.isDebugEnabled()) logger.debug(Message.format("Bytes para escribir (en hex): [" + 
            	BcdLib.bytes_hexStr(data) + "] delimitador=["+BcdLib.bytes_hexStr(marca)+"]"));
            source.write(data);
        }
    }

    /**
     * Metodo de cierre del Source
     * @exception Exception, en caso de que no se pueda cerrar el source.
     */
    @Override
    public void close() throws Exception
    {
        // After close, read or write throws NullPointerException until open builds a new buffer.
        inBuff = null;
        source.close();
    }

    @Override
    public String toString()
    {
        if (source != null)
            return getClass().getName() + ":" + super.toString() +
                                                     "->" + source.toString();
        return getClass().getName() + ":" + super.toString();
    }

    /**
     * Devuelve el Source al que se subordina el ISource
     * @return devuelve el Source al que se subordina el ISource.
     */
    @Override
    public String getSource()
    {
        if (source != null)
            return source.getSource();
        else
            return null;
    }	
    
    /**
     * Devuelve el Protocolo que esta siendo utilizado
     * @return devuelve el Protocolo que esta siendo utilizado
     */
	@Override
	public String getProtocol()
	{
		// Does not delegate to the lower source.
		return "";
	}
}
