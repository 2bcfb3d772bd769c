package b2b.util;

import b2b.util.log.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Socket binario: escribe los bytes tal como se reciben y lee lo que el socket entregue. El
 * formato de las tramas (header, delimitador) lo pone quien lo usa.
 */
public class BinSocketBase {

	static Logger logger = LogManager.getLogger(BinSocketBase.class);

	protected static final int BUFFER_SIZE = 2048;

	protected Socket s;
	protected InputStream sIn;
	protected OutputStream sOut;
	protected int bufferSize = BUFFER_SIZE;

	public BinSocketBase() {
	}

	public BinSocketBase(int bufferSize) throws Exception {
		this.bufferSize = bufferSize;
	}

	/**
	 * Usa un socket ya conectado, por ejemplo el que entrega ServerSocket.accept().
	 */
	public BinSocketBase(Socket socket, int bufferSize) throws Exception {
		this.bufferSize = bufferSize;
		open(socket);
	}

	public BinSocketBase(String servidor, int puerto, int bufferSize) throws Exception {
		this(servidor, puerto, bufferSize, false, null, "");
	}

	/**
	 * Conecta con servidor:puerto. Con ssl se usa TLS con los certificados de confianza de la JVM
	 * (los callers no dan trustStore).
	 */
	public BinSocketBase(String servidor, int puerto, int bufferSize, boolean ssl, String trustStore,
			String trustStorePasswd) throws Exception {
		this.bufferSize = bufferSize;
		Socket socket;
		if (ssl) {
			SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(servidor, puerto);
			SSLParameters params = sslSocket.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(params);
			socket = sslSocket;
		} else
			socket = new Socket(servidor, puerto);
		open(socket);
	}

	/**
	 * Toma el socket conectado que se recibe.
	 */
	public void open(Object config) throws Exception {
		s = (Socket) config;
		sIn = s.getInputStream();
		sOut = s.getOutputStream();
		if (logger.isDebugEnabled())
			logger.debug(Message.format("Socket abierto " + getSocketInfo()));
	}

	/**
	 * Lee lo que entregue el socket, hasta bufferSize bytes; null al terminar el flujo.
	 */
	public byte[] read() throws Exception {
		byte[] datos = new byte[bufferSize];
		int leidos = sIn.read(datos, 0, bufferSize);
		if (leidos == -1)
			return null;
		byte[] response = new byte[leidos];
		System.arraycopy(datos, 0, response, 0, leidos);
		return response;
	}

	/**
	 * Lee como read(), esperando a lo sumo timeout milisegundos (0 = sin limite).
	 */
	public byte[] read(int timeout) throws Exception {
		s.setSoTimeout(timeout);
		return read();
	}

	public void write(byte[] data) throws Exception {
		if (logger.isInfoEnabled())
			logger.info(Message.format("Bytes enviados " + getSocketInfo() + " (en hex): [" + BcdLib.bytes_hexStr(data) + "]"));
		sOut.write(data);
		sOut.flush();
	}

	public void close() throws Exception {
		if (s != null)
			s.close();
	}

	public String getSocketInfo() {
		if (s == null)
			return " Socket[sin conectar]";
		return " Socket[" + s.getLocalPort() + " <-> " + s.getInetAddress().getHostAddress() + ":" + s.getPort() + "]";
	}

	public String getSource() {
		return getClass().getName();
	}

	public String getProtocol() {
		return "std";
	}

	@Override
	public String toString() {
		return getClass().getName() + getSocketInfo();
	}
}
