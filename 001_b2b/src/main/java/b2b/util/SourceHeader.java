package b2b.util;

import b2b.util.log.Message;

import java.io.IOException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Clase concreta para agregar el manejo de un header a tramas leidas o que van a 
 * ser enviadas.
 * Esta clase en si, representa un buffer, que lee y escribe de 
 * y a un source. La clase fuente dependera de la estrategia especifica utilizada. 
 * La longitud de la trama esta incluida en el header, en formato
 * hexadecimal.
 */
// Herencia: java.lang.Object
// Implementa: ISource

public class SourceHeader implements ISource
{
    static Logger logger = LogManager.getLogger(SourceHeader.class);

    /**
     * Length field size in bytes. It is written as headerLen*2 hex digits and parsed back as hex.
     */
    protected int headerLen = 0;
    /**
     * State kept between reads. If the body read throws after the header was parsed, the next read
     * resumes with the body of tramaLen instead of a new header.
     */
    protected boolean lenConocida = false;
    protected int tramaLen;
    /**
     * postHeaderLen counts hex digits. Writing appends postHeader in that many digits after the
     * length; reading drops postHeaderLen/2 bytes. For example, 4 digits means 2 bytes.
     */
    protected int postHeader = 0;
    protected int postHeaderLen = 0;
    protected static final int BUFFERSIZE = 2048;
    protected Buffer inBuff = null;
    protected int size = BUFFERSIZE;
    protected ISource source;

    /**
     * Constructor por defecto, recibe el length del header en hexadecimal
     * @param int, longitud del header
     */
    public SourceHeader(int headerLen) throws Exception
    {
        this(null, headerLen, BUFFERSIZE, 0, 0);
        if(logger.isDebugEnabled()) logger.debug(Message.format(
        	"constructor de SourceHeader con headerLen"));
    }

    /**
     * Constructor por defecto. 
     * @param source, esta clase lee y escribe a un source.
     * @param int, longitud del header
     */
    public SourceHeader(ISource source, int headerLen) throws Exception
    {
        this(source, headerLen, BUFFERSIZE, 0, 0);
        if(logger.isDebugEnabled()) logger.debug(Message.format(
        	"constructor de SourceHeader con source "+source+" y headerLen"));
    }

    /**
     * Constructor por defecto. 
     * @param source, esta clase lee y escribe a un source.
     * @param int, longitud del header
     * @param int, valor del postHeader
     * @param int, longitud del postHeader
     */
    public SourceHeader(ISource source, int headerLen, int postHeader, int postHeaderLen) throws Exception
    {
        this(source, headerLen,  BUFFERSIZE, postHeader, postHeaderLen);
        if(logger.isDebugEnabled()) logger.debug(Message.format(
        	"constructor de SourceHeader con source "+source+
        	" headerLen " + headerLen + " postHeader " + postHeader + 
        	" postHeaderLen "+postHeaderLen+" buffersize "+BUFFERSIZE
        	));
    }

    /**
     * Constructor
     * @param source, esta clase lee y escribe a un source.
     * @param int, longitud del header
     * @param int, tama&#241;o maximo del buffer
     * @param int, valor del postHeader
     * @param int, longitud del postHeader
     */
    public SourceHeader(ISource source, int headerLen, int size, int postHeader, int postHeaderLen)
                                                                 throws Exception
    {
        if(logger.isDebugEnabled()) logger.debug(Message.format(
        	"constructor de SourceHeader con source "+source+", headerLen = "+
        	headerLen+" y size "+size));
        this.source = source;
        this.headerLen = headerLen;
        this.size = size;
        this.postHeader = postHeader;
        this.postHeaderLen = postHeaderLen;
        inBuff = new Buffer(this.size);
    }

    /**
     * Metodo de apertura del Source
     * @param Object, objeto con informacion para la apertura del stream
     * @exception Exception, en caso de que no se pueda abrir el source.
     */
    @Override
    public void open(Object s) throws Exception
    {
        if(logger.isDebugEnabled()) logger.debug(Message.format(
        	"recibido objeto "+s));
        //Abre el source
        source.open(s);
        try{
            inBuff = new Buffer(size);
        }catch(Exception ex){
            throw new IOException(ex.getMessage());
        }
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
    	
        if (lenConocida) //Si ya conocemos el length de la trama, se obtiene
            linea=readLen(tramaLen, milis);
        else //en caso contrario, se debe obtener el header
        {
            byte[] header = readLen(headerLen + (postHeaderLen > 0 ? postHeaderLen/2 : 0), milis);
            // Only the post-header's size matters when reading; its value is discarded.
            if (postHeaderLen > 0)
            	header = Arrays.copyOf(header, headerLen);
            //el length, que siempre es encuentra en el
            tramaLen=Integer.parseInt(BcdLib.bytes_hexStr(header), 16); //header.
            // Checked before waiting for the body, so a bad length fails fast. lenConocida is
            // still false here, so the next read starts with a new header.
            if (tramaLen < 0 || tramaLen > size)
                throw new IOException("Longitud de trama [" + tramaLen +
                	"] fuera de rango. El maximo aceptado es [" + size + "]");
            lenConocida = true;
            linea=readLen(tramaLen, milis);
        }
        // Cleared only after a whole frame, so the next read begins with a header.
        lenConocida = false;
        if(logger.isDebugEnabled()) logger.debug(Message.format(
        	"Bytes leidos (en hex) ["+BcdLib.bytes_hexStr(linea)+"]"));
        return linea;
    }

    /**
     * Metodo de lectura de una trama.
     * @return devuelve null cuando el Source no posee mas datos.
     * @exception Exception, en caso de que no se pueda leer del Source
     */
    @Override
    public byte[] read() throws Exception
    {
        return read(0);
    }

    /**
     * Metodo de lectura de cierto length
     * @param int, longitud de los datos que se quieren obtener
     * @return devuelve null cuando el Source no posee mas datos.
     * @exception Exception, en caso de que no se pueda leer del Source
     */
    protected byte[] readLen(int len, int milis) throws Exception
    {
        if(logger.isDebugEnabled()) logger.debug(Message.format(
        	"readLen espera por ["+len+"] bytes"));
        //Se verifica si hay informacion en el buffer.
        byte[] linea = null;
        // A frame already in the buffer is returned without calling the source, even with a 0
        // timeout.
        if ((linea=inBuff.sub(len)) != null)
        {
            if(logger.isDebugEnabled()) logger.debug(Message.format(
            	"ReadLen Linea (en hex) ["+BcdLib.bytes_hexStr(linea)+"]"));
            return linea;
        }

        // With milis 0, t2 equals t1, so there is one source.read attempt, then TimeOutException
        // if the frame is still incomplete.
        long t1 = System.currentTimeMillis(); //Momento actual
        long t2 = t1 + milis; //Tiempo hasta el cual se leera
        while(true)
        {
            if(logger.isDebugEnabled()) logger.debug(Message.format(
            	"En while de readLen"));
            //Si se quiere dar un timeout muy pequenho, este sera dado a partir de este momento
            inBuff.add(source.read(milis));
            if ((linea=inBuff.sub(len)) != null)
            {
                if(logger.isDebugEnabled()) logger.debug(Message.format(
                	"ReadLen Linea While (en hex) ["+BcdLib.bytes_hexStr(linea)+"]"));
                return linea;
            }
            t1 = System.currentTimeMillis();
            if (t1 < t2)
                continue;
            throw new TimeOutException();
        }
    }

    /**
     * Metodo para escribir una trama
     * @param byte[], datos a ser escritos
     */
    @Override
    public void write(byte[] data) throws Exception
    {
        // Example: headerLen 2 and 300 data bytes give hex "12c" adjusted to 4 digits, sent as
        // bytes 01 2C.
        String strHeader = MyString.ajustaNum(Integer.toHexString(data.length), headerLen*2);//length de los datos a ser enviados
        if (postHeaderLen > 0)
        {
            strHeader += MyString.ajustaNum(postHeader, postHeaderLen);
        }
        // head is headerLen bytes plus postHeaderLen/2 bytes when a post-header is configured.
        byte[] head = BcdLib.hexStr_bytes(strHeader);
        int  largo= head.length;
        byte[] buffer = new byte[largo+data.length];
        System.arraycopy(head, 0, buffer, 0, largo);
        System.arraycopy(data, 0, buffer, largo, data.length);
        if(logger.isDebugEnabled()) logger.debug(Message.format(
        	"Bytes para escribir (en hex): largo data="+data.length+" header=[" + 
        	BcdLib.bytes_hexStr(head) + "] data=[" +
        	BcdLib.bytes_hexStr(data) + "]"));
        source.write(buffer);
    }

    /**
     * Metodo de cierre del Source
     * @exception Exception, en caso de que no se pueda cerrar el source.
     */
    @Override
    public void close() throws Exception
    {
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
        return "";
    }
}
