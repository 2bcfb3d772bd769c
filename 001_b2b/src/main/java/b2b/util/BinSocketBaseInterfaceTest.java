/*
 * Runs a test server for a binary socket exchange. It listens on a port and accepts connections
 * one at a time. For each connection it wraps the socket in BinSocketBaseInterface and
 * SourceHeaderInterfaceIso, reads one message with a timeout, prints it as hex, answers with a
 * fixed hex response, and closes the connection before accepting the next one.
 */
package b2b.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 *
 * Esta aplicación permite la realización de pruebas a través de un Socket
 * binario
 *
 *
 */
public class BinSocketBaseInterfaceTest {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        //Probamos un SocketServer
        int listeningPort = 40000;
        int timeout = 30000;
        String response = "003F000060000008102038000002C0000097000000139623514307263030504C414E45544130303035202020202020202020302020202020202020202020202020";

        // Arguments are read in order, so a missing one throws out of this block after the earlier
        // ones were already assigned. For example, passing only a port keeps the default 30000 ms
        // timeout and the default response. The usage line is printed and the server still starts.
        try {
            listeningPort = Integer.parseInt(args[0]);
            timeout = Integer.parseInt(args[1]);
            response = args[2];

        } catch (Exception e1) {
            System.out.println("USAGE: java -classpath .;b2bXXX.jar BinSocketBaseInterfaceTest <port> <timeout> <response_hexa>");
        }

        ServerSocket serverSocket = null;

        int bufferSize = BinSocketBase.BUFFER_SIZE;

        try {
            try {
                serverSocket = new ServerSocket(listeningPort);
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("Could not listen on port: " + listeningPort);
            }

            while (true) {
                Socket clientSocket = null;
                try {
                    clientSocket = serverSocket.accept();
                } catch (IOException e) {
                    System.out.println("Accept failed on port [" + listeningPort + "]");
                    e.printStackTrace();
                }
                
                try {
                    BinSocketBaseInterface comm = new BinSocketBaseInterface(clientSocket, bufferSize);
                    
                    // The handler is built on top of the socket wrapper and is the object used for
                    // the timed read and the reply below.
                    SourceHeaderInterfaceIso socketHandler = new SourceHeaderInterfaceIso(comm, 2);
                    
                    long t1 = System.currentTimeMillis();
                    byte[] data = socketHandler.read(timeout);
                    long t2 = System.currentTimeMillis();
                    System.err.println("Tiempo de Lectura[" + (t2 - t1) + "]");
                    
                    String dataStr = BcdLib.bytes_hexStr(data);
                    System.err.println("INPUT [" + dataStr + "]");
                    
                    socketHandler.write(BcdLib.hexStr_bytes(response));

                } catch (Exception e) {
                    System.err.println("Excepción en Comm");
                    e.printStackTrace();
                }
                
                // The client socket is closed whether or not the exchange above failed, before the
                // loop waits for the next connection.
                if (clientSocket != null) {
                    clientSocket.close();
                    clientSocket = null;
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();            
        } finally {
            if (serverSocket != null) {
                serverSocket.close();
            }
        }
    }
}
