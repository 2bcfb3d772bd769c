package ve.com.megasoft.comm.net;

import b2b.util.BcdLib;

import java.io.IOException;
import java.net.SocketException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One-shot TCP client. Each enviarMensaje call opens a new connection, writes the request, reads
 * one length-prefixed reply and closes the connection.
 */
public class MerchantSocket {

	/** Logger de la clase */
	private static final Logger log = LogManager.getLogger(MerchantSocket.class);

	/** Host al cual se le solicita la transaccion */
	private String host;

	/** puerto al cual se conecta el socket */
	private int puerto;

	private int timeout;
	private MyBinSocketBase socket;
	private static final int BUFFER_SIZE = 1024;
	private static final int HEADER_SIZE = 2;
	private boolean SSL;

	public MerchantSocket(String unHost, int unPuerto, int timeout) {
		log.info("inicio");
		host = unHost;
		puerto = unPuerto;
		this.timeout = timeout;
	}

	/**
	 * The three-argument constructor leaves SSL false, so only this one selects the secure socket.
	 */
	public MerchantSocket(String host, int puerto ,int timeout, boolean SSL) {
		this(host, puerto, timeout);
		this.SSL = SSL;
	}

	/**
	 * Metodo que se encarga de abrir un Socket con el cual se comunicara la
	 * aplicacion EasyPos con el servidor de datos
	 * 
	 * @throws SocketException
	 */
	public void openSocket() throws SocketException {
		try {
			if (SSL) {
				socket = new MyBinSocketBase(host, puerto, BUFFER_SIZE, SSL);
			} else {
				socket = new MyBinSocketBase(host, puerto, BUFFER_SIZE);
			}
		} catch (Exception e1) {
			log.fatal("error", e1);
			// The cause is only logged. Callers see just the code "HA", which writeLine and
			// closeSocket also use.
			throw new SocketException("HA");
		}
	}

	/**
	 * Metodo que se encarga de cerrar el Socket con que se comunicaba la
	 * aplicacion EasyPos con el servidor de datos
	 * 
	 * @throws SocketException
	 */
	public void closeSocket() throws SocketException {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				log.fatal("error", e);
				throw new SocketException("HA");
			}
		}
	}

	/**
	 * Metodo que se encarga de escribir la transaccion en el Socket estable con
	 * el servidor de datos
	 * 
	 * @param datos
	 * @throws IOException
	 */
	public void writeLine(byte[] datos) throws IOException {
		try {
			socket.write(datos);
		} catch (Exception e1) {
			log.fatal("error", e1);
			throw new IOException("HA");
		}
	}

	/**
	 * Metodo que se encarga de leer la data del Socket creado
	 * 
	 * @param milis
	 * @return
	 * @throws SocketException
	 */
	public byte[] readLine(int milis) throws SocketException {
		byte[] trama = null;
		try {
			// The reply starts with a HEADER_SIZE (2) byte length field. milis becomes the socket
			// read timeout, so a silent server fails after that many milliseconds with "HB".
			trama = socket.readFull(milis, HEADER_SIZE);
		} catch (Exception e1) {
			log.fatal("error", e1);
			throw new SocketException("HB");
		}
		if (log.isDebugEnabled()) {
			log.debug("trama:" + trama);
		}
		return trama;
	}

	/**
	 * Metodo que se encarga de enviar la transaccion por Socket,
	 * para luego esperar la respuesta
	 * 
	 * @param request
	 * @return
	 * @throws SocketException
	 */
	public byte[] enviarMensaje(byte[] request) throws SocketException {
		byte[] respuesta = null;
		try {
			// The steps run in this order: open, write, read. The finally block closes the socket
			// even when a step fails.
			openSocket();
			if (log.isDebugEnabled()) {
				log.debug("escribiendo:" + BcdLib.bytes_hexStr(request));
			}
			writeLine(request);
			respuesta = readLine(timeout);
		} catch (Exception e) {
			// Only the message survives, so callers receive the short code ("HA" or "HB") without
			// the cause.
			throw new SocketException(e.getMessage());
		} finally {
			closeSocket();
		}
		if (log.isDebugEnabled()) {
			log.debug("respuesta:" + respuesta);
		}
		return respuesta;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Only affects reads in later enviarMensaje calls.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
}
