package b2b.util;

import b2b.util.log.Message;

import java.io.InterruptedIOException;
import java.net.Socket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Socket-backed ISource. read() hands back the first chunk the socket delivers rather than a whole
 * message, so any framing is left to the caller.
 */
public class BinSocketBaseInterface extends BinSocketBase implements ISource {
    static Logger logger = LogManager.getLogger(BinSocketBaseInterface.class);

    public BinSocketBaseInterface() {
        super();
    }

    public BinSocketBaseInterface(int bufferSize) throws Exception {
        super(bufferSize);
    }

    public BinSocketBaseInterface(Socket socket, int bufferSize) throws Exception {
        super(socket, bufferSize);
    }

    public BinSocketBaseInterface(String servidor, int puerto, int bufferSize) throws Exception {
        super(servidor, puerto, bufferSize);
    }

    @Override
    public byte[] read() throws Exception {
        // Loops until one read returns bytes or the stream reports end (-1). Each read blocks for
        // at most the socket timeout. At most bufferSize bytes come back per call.
        long t1 = System.currentTimeMillis();
        long t2 = 0;

        byte[] datos = new byte[bufferSize];
        byte[] response = new byte[0];
        int bytesLeidos = 0;

        int counter = 0;
        int timeout = s.getSoTimeout();
        int timeoutOriginal = timeout;
        int tRead = 0;
        try {
            do {
                counter++;
                long ta = System.currentTimeMillis();
                bytesLeidos = sIn.read(datos, 0, bufferSize);
                tRead = (int)(System.currentTimeMillis() - ta);
                // The time spent reading is taken off the socket timeout. For example, 5000 ms
                // with a 120 ms read leaves 4880 ms. Requiring tRead < timeout keeps the value
                // above zero, since zero would mean wait forever. The original value is set back
                // on the socket after this call.
                if (tRead < timeout && timeout > 0) {
                    //Descontamos el tiempo de lectura del timeout restante
                    timeout = timeout - tRead;
                    s.setSoTimeout(timeout);
                }
                if (bytesLeidos > 0) {
                    response = arrayAppend(response, response.length, datos, bytesLeidos);
                    break;
                }
            } while (bytesLeidos != -1);
        } catch (InterruptedIOException e) {
            t2 = System.currentTimeMillis();
            throw new TimeOutException("Read IO Timeout. "
                    + "ReadTime[" + (t2-t1) +"]ms "
                    + "soTimeout[" + s.getSoTimeout() + "] "
                    + "bytesLeidos[" + bytesLeidos + "] "
                    + " bufferSize[" + bufferSize + "] "
                    + "IteracionesRead[" + counter + "]"+getSocketInfo());
        } finally {
            if (!s.isClosed()) {
                s.setSoTimeout(timeoutOriginal);
            }
        }

        datos = null;
        
        t2 = System.currentTimeMillis();
        System.out.println("Incoming ["
                + "" + s.getPort() + " -> "
                + "" + s.getLocalPort() + "] "
                + " [" + (t2 - t1) + "]ms   [" + BcdLib.bytes_hexStr(response) + "]");
        
        if (logger.isInfoEnabled()) {
            logger.info(Message.format("Bytes recibidos [" + (t2 - t1) + "]ms  "
                    + getSocketInfo()
                    + " IteracionesRead[" + counter + "] (en hex): [" + BcdLib.bytes_hexStr(response) + "]"));
        }

        // null means the stream ended with nothing received. The loop only exits with data or at
        // end of stream, so an empty array is never returned.
        if (bytesLeidos == -1 && response.length == 0) {
            return null;
        } else {
            return response;
        }
    }

    /**
     * Copies the first len1 bytes of data1, then the first len2 bytes of data2. For example, 3 + 2
     * gives 5 bytes. Lengths beyond either array make arraycopy throw.
     */
    public static byte[] arrayAppend(byte[] data1, int len1, byte[] data2, int len2) throws Exception {

        int newSize = len1 + len2;
        byte[] newData = new byte[newSize];

        System.arraycopy(data1, 0, newData, 0, len1);
        System.arraycopy(data2, 0, newData, len1, len2);

        return newData;
    }

    /**
     * Joins whole arrays. A null argument gives null, while empty arrays are fine.
     */
    public static byte[] arrayAppend(byte[] data1, byte[] data2) throws Exception {

        if (data1 == null || data2 == null) {
            return null;
        }

        int newSize = data1.length + data2.length;
        byte[] newData = new byte[newSize];

        System.arraycopy(data1, 0, newData, 0, data1.length);
        System.arraycopy(data2, 0, newData, data1.length, data2.length);

        return newData;
    }   
}
