package b2b.util;

import b2b.util.log.Message;

import java.io.IOException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Clase concreta para agregar el manejo de un header a tramas leidas o que van a ser enviadas.
 * Esta clase en si, representa un buffer, que lee y escribe de y a un source. La clase fuente dependera de la estrategia especifica utilizada.
 * La longitud de la trama esta incluida en el header, en formato
 * hexadecimal.
 */
// Herencia: java.lang.Object
// Implementa: ISource

public class SourceHeaderInterfaceIso implements ISource
{

    static Logger logger = LogManager.getLogger(SourceHeaderInterfaceIso.class);

    protected int headerLen = 0;
    protected boolean lenConocida = false;
    protected int tramaLen;
    protected static final int BUFFERSIZE = 2048;
    protected Buffer inBuff = null;
    protected int size = BUFFERSIZE;
    protected ISource source;

    /**
     * Constructor por defecto, recibe el length del header en hexadecimal
     * @param int, longitud del header
     */
    public SourceHeaderInterfaceIso(int headerLen) throws Exception
    {
        this(null, headerLen, BUFFERSIZE);
        if(logger.isDebugEnabled())
            logger.debug(Message.format("constructor de SourceHeader con headerLen [" + headerLen + "] BUFFERSIZE [" + BUFFERSIZE + "]"));
    }

    /**
     * Constructor por defecto. 
     * @param source, esta clase lee y escribe a un source.
     * @param int, longitud del header
     */
    public SourceHeaderInterfaceIso(ISource source, int headerLen) throws Exception
    {
        this(source, headerLen, BUFFERSIZE);
        if(logger.isDebugEnabled())
            logger.debug(Message.format("constructor de SourceHeader con source [" + source + "] [" + headerLen + "] BUFFERSIZE [" + BUFFERSIZE + "]"));
    }

    /**
     * Constructor
     * @param source, esta clase lee y escribe a un source.
     * @param int, longitud del header
     * @param int, tamaño maximo del buffer
     */
    public SourceHeaderInterfaceIso(ISource source, int headerLen, int size) throws Exception
    {
        // debug has an empty body, so these calls produce no output.
        debug("SourceHeaderAsynch Constructor: source   =" + source);
        debug("SourceHeaderAsynch Constructor: headerLen=" + headerLen);
        debug("SourceHeaderAsynch Constructor: size     =" + size);

        this.source = source;
        this.headerLen = headerLen;
        this.size = size;
        // The buffer is sized by size, and read compares tramaLen against size.
        inBuff = new Buffer(this.size);

        if(logger.isDebugEnabled())
            logger.debug(Message.format("constructor de SourceHeader con source [" + source + "] headerLen [" + headerLen + "] size["+ size +"] BUFFERSIZE [" + BUFFERSIZE + "]"));
    }

    /**
     * Metodo de apertura del Source
     * @param Object, objeto con informacion para la apertura del stream
     * @exception Exception, en caso de que no se pueda abrir el source.
     */
    @Override
    public void open(Object s) throws Exception
    {
        if(logger.isDebugEnabled())
            logger.debug(Message.format("recibido objeto " + s));
        //Abre el source
        source.open(s);
        try
        {
            inBuff = new Buffer(size);
        }
        catch (Exception ex)
        {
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
        debug("SourceHeader: READING!!!milis=" + milis);
        byte[] linea = null;

        if(logger.isDebugEnabled())
            logger.debug(Message.format("Preparando lectura Timeout-Read[" + milis + "] Longitud-Conocida[" + lenConocida + "] Longitud-Esperada[" + tramaLen + "]"));

        // lenConocida set by an earlier call means the header was already consumed and only the
        // body is still pending.
        if (lenConocida) //Si ya conocemos el length de la trama, se obtiene
            linea = readLen(tramaLen, milis);
        else //en caso contrario, se debe obtener el header
        {
            // Every failure while reading or parsing the header, including TimeOutException,
            // leaves this block wrapped in a plain Exception. Callers must inspect the cause to
            // tell a timeout apart.
            try
            {
                //Se obtiene el Header inicial
                byte[] header = readLen(headerLen, milis);

                //el length, que siempre es encuentra en el
                tramaLen = Integer.parseInt(BcdLib.bytes_hexStr(header), 16);

                /**************************************************************
                 * Verificación de overlimit.
                 **************************************************************/
                if(tramaLen > size)
                {
                    throw new Exception("Overlimit!. Se detectó un mensaje TPDU que indica tener una longitud de [" + tramaLen + "]. El máximo aceptado es [" + size + "]. Esta situación se puede presentar en mensajes con header de longitud incorrectos.");
                }
                lenConocida = true;

                //Se imprime en el log la longitud de la trama a leer
                if(logger.isDebugEnabled())
                    logger.debug(Message.format("Lectura IsoTrama[" + tramaLen + "] HeaderLen[" + headerLen + "] Timeout-Read[" + milis + "] Longitud-Conocida[" + lenConocida + "]"));
            }
            catch (Exception e)
            {
                throw new Exception("No se pudo obtener correctamente el Header del Mensaje", e);
            }

            //Una vez procesado el Header, leo el resto del mensaje
            try
            {
                // A timeout here keeps lenConocida true, so the next read continues with the body
                // of this same frame. Bytes already received stay in inBuff.
                linea = readLen(tramaLen, milis);
            }
            catch (Exception e)
            {
                if (linea != null)
                    throw new Exception("No se pudo obtener la Data del Mensaje. tramaLen[" + tramaLen + "] TimeOut[" + milis + "] DatosLeidos[" + linea.length + "]", e);
                else
                    throw new Exception("No se pudo obtener la Data del Mensaje. tramaLen[" + tramaLen + "] TimeOut[" + milis + "] DatosLeidos Nulo.", e);
            }
        }
        // Reached only after a complete body, so the next read expects a new header.
        lenConocida = false;

        if(logger.isDebugEnabled())
            logger.debug(Message.format("Bytes leidos (en hex) [" + BcdLib.bytes_hexStr(linea) + "]"));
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
        if(logger.isDebugEnabled())
            logger.debug(Message.format("readLen espera por [" + len + "]Bytes, Timeout[" + milis + "] inBuff=" + inBuff));

        //Se verifica si hay informacion en el buffer.
        byte[] linea = null;
        // A frame already buffered is returned without touching the source or the clock.
        if ((linea = inBuff.sub(len)) != null)
            return linea;

        //La operacion de lectura se ejecutara hasta cumplir el timeout
        long t1 = System.currentTimeMillis(); //Momento actual
        long t2 = t1 + milis;                 //Tiempo hasta el cual se leera

        //Iteration Read
        long counter = 1;

        //Validacion del Timeout
        while(true)
        {
            // A null from the source is not added to the buffer.
            byte[] data = source.read(milis);

            if(data != null)
                inBuff.add(data);
                
            //Si se quiere dar un timeout muy pequenho, este sera dado a partir de este momento
            linea = inBuff.sub(len);
            if (linea != null)
                return linea;

            //Se calcula el tiempo en que se termina esta ejecución
            t1 = System.currentTimeMillis();

            //Si se excedio el Timeout se debe lanzar la excepcion
            if (t1 >= t2)
                throw new TimeOutException("Ocurrió TimeOut. Inicio [" + new Date(t1).toString() + "] fin[" + new Date(t2).toString() + "] Timeout[" + milis + "]ms" + "  Len[" + len + "] IterationRead[" + counter + "]");

            // Unlike SourceHeader, a null from the source with the frame still incomplete ends the
            // wait immediately instead of retrying until the deadline.
            if(linea == null && data == null)
                throw new TimeOutException("La transacción no posee la longitud requerida [" + len + "]. Inicio [" + new Date(t1).toString() + "] fin[" + new Date(t2).toString() + "] Timeout[" + milis + "]ms   IterationRead[" + counter + "]");

            counter++;
        }
    }

    /**
     * Metodo para escribir una trama
     * @param byte[], datos a ser escritos
     */
    @Override
    public void write(byte[] data) throws Exception
    {
        // Same encoding as SourceHeader but with no post-header. For example, headerLen 2 and 300
        // bytes give header bytes 01 2C.
        String strHeader = MyString.ajustaNum(Integer.toHexString(data.length), headerLen * 2);//length de los datos a ser enviados

        byte[] head = BcdLib.hexStr_bytes(strHeader);
        int  largo = head.length;
        byte[] buffer = new byte[largo+data.length];
        System.arraycopy(head, 0, buffer, 0, largo);
        System.arraycopy(data, 0, buffer, largo, data.length);
        if(logger.isDebugEnabled())
            logger.debug(Message.format("Bytes para escribir (en hex): largo data="+data.length+" header=[" + BcdLib.bytes_hexStr(head) + "] data=[" + BcdLib.bytes_hexStr(data) + "]"));
        source.write(buffer);
    }

    /**
     * Metodo de cierre del Source
     * @exception Exception, en caso de que no se pueda cerrar el source.
     */
    @Override
    public void close() throws Exception
    {
        if(logger.isDebugEnabled())
            logger.debug(Message.format("Cerrando Socket source [" + source + "]"));
        inBuff = null;
        source.close();
    }

    @Override
    public String toString()
    {
        if (source != null)
            return getClass().getName() + ":" + super.toString() + "->" + source.toString();
        return getClass().getName() + ":" + super.toString();
    }

    /**
     * Devuelve el Source al que se subordina el ISource
     * @return devuelve el Source al que se subordina el ISource.
     */
    @Override
    public String getSource()
    {
        if(source != null)
            return source.getSource();
        else
            return null;
    }

    /**
     * Intentionally empty; the constructor and read call it with no effect.
     */
    public void debug(String s)
    {
    }

    /**
     * Devuelve el Protocolo que esta siendo utilizado
     * @return devuelve el Protocolo que esta siendo utilizado
     */
    @Override
    public String getProtocol()
    {
        // The protocol comes from the lower source, or "" when there is none.
        if(source != null)
            return source.getProtocol();
        else
            return "";
    }

}
