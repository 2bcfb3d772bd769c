/*
 * Adds to an inherited binary socket a read of one length-prefixed frame. readFull sets the socket
 * read timeout, polls the input stream with growing pauses until at least two bytes are waiting,
 * then reads a header of the given size. It takes the header's hex text as the body length and
 * reads the body, in chunks of the inherited buffer size, into an array of exactly that length.
 * Each failure is logged and rethrown as a plain Exception whose message names the stage, port and
 * address.
 */
package ve.com.megasoft.comm.net;

import b2b.util.BcdLib;
import b2b.util.BinSocketBase;

import java.io.IOException;
import java.net.SocketException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.util.Util;

public class MyBinSocketBase extends BinSocketBase {

	/** Logger de la clase */
	private static final Logger log = LogManager
			.getLogger(MyBinSocketBase.class);

	/**
	 * TIEMPO DE ESPERA (Mili Segundos) ANTES DE HACER EL RETRY DE LA LECTURA
	 */
	private static final int TIEMPO_DE_ESPERA = 100;
	
	/**
	 * NUMERO DE REINTENTOS PARA LEER LA RESPUESTA
	 */
	private static final int REINTENTOS_DE_LECTURA = 5;

	public MyBinSocketBase(String stringHost, int intTcpPuerto,
			int intPacketSize) throws Exception {
		super(stringHost, intTcpPuerto, intPacketSize);
		log.info("constructor");
	}
	
	public MyBinSocketBase(String stringHost, int intTcpPuerto,
			int intPacketSize, boolean protocolo) throws Exception {
		super(stringHost, intTcpPuerto, intPacketSize, protocolo,
				null, "");
		log.info("constructor");
	}

	public byte[] readFull(int timeout, int headerSize) throws Exception {
		byte[] result = null;
		byte[] buffer = new byte[bufferSize];
		int bytesLeidos = 0;
		int count = 0;
		int tramaLen = 0;
		int index = 0;
		try {
			byte[] header = new byte[headerSize];
			s.setSoTimeout(timeout);
			// Pauses grow as 100, 200, up to 500 ms, 1.5 s in all. Running out of tries does not
			// fail: the blocking reads below then wait on the socket timeout.
			for (int i = 0; i < REINTENTOS_DE_LECTURA; i++) {
				if ((sIn.available() < 2)) {
					try {
						log.info("NADA DISPONIBLE EN EL BUFFER "
								+ sIn.available());
					} catch (Exception e) {
						log.fatal("error", e);
					}
					Util.sleep(TIEMPO_DE_ESPERA * (i + 1));
				} else {
					try {
						log.info("DATA DISPONIBLE EN EL BUFFER "
								+ sIn.available());
					} catch (Exception e) {
						log.fatal("error", e);
					}
					break;
				}
			}
			// The header is read until complete. End of stream (-1) fails here.
			int headerLeidos = 0;
			while (headerLeidos < headerSize) {
				bytesLeidos = sIn.read(header, headerLeidos, headerSize - headerLeidos);
				if (bytesLeidos == -1) {
					break;
				}
				headerLeidos += bytesLeidos;
			}
			if (bytesLeidos == -1) {
				log.fatal("No existe data que leer, Puerto " + s.getPort()
						+ " IP " + s.getInetAddress().toString());
				throw new Exception("No existe data que leer, Puerto "
						+ s.getPort() + " IP " + s.getInetAddress().toString());
			}
			// Example: header bytes 0x01 0x2C give the text 012C, so the body is 300 bytes. A zero
			// length gives an empty array, and the body loop is skipped.
			tramaLen = Integer.parseInt(BcdLib.bytes_hexStr(header), 16);
			result = new byte[tramaLen];
		} catch (Exception e) {
			log.fatal("error", e);
			throw new Exception(
					"Falla Proceso de Lectura y calculo del Header, Causa: "
							+ e.getMessage() + " Puerto " + s.getPort()
							+ " IP " + s.getInetAddress().toString());
		}
		try {
			StringBuffer tramas = new StringBuffer();
			// count tracks bytes received and index the copy position. The loop ends once count
			// reaches tramaLen.
			while (count < tramaLen) {
				bytesLeidos = sIn.read(buffer, 0, bufferSize);
				count += bytesLeidos;
				tramas.append("\n TotalBytesLeidos = " + count
						+ " BytesLeidos = " + bytesLeidos
						+ " Tamaño total Trama = " + tramaLen);
				tramas.append("\n Contenido Parcial= "
						+ BcdLib.bytes_hexStr(buffer));
				// count has already been lowered by 1 at end of stream. The frame is incomplete,
				// so the read fails.
				if (bytesLeidos == -1) {
					throw new IOException("Fin de flujo antes de completar la trama, leidos "
							+ index + " de " + tramaLen); // Fin de flujo
				}
				for (int i = 0; i < bytesLeidos;) {
					result[index++] = buffer[i++];
				}
				// A fresh zeroed buffer keeps the hex dump of the next chunk free of bytes left
				// from this one.
				buffer = new byte[bufferSize];
			}
		} catch (SocketException e) {
			log.fatal("error", e);
			throw new Exception("Fallo en el socket, Causa: " + e.getMessage()
					+ " Puerto " + s.getPort() + " IP "
					+ s.getInetAddress().toString(), e);
		} catch (IOException e) {
			log.fatal("error", e);
			throw new Exception("Fallo en la lectura de datos, Causa: "
					+ e.getMessage() + " Puerto " + s.getPort() + " IP "
					+ s.getInetAddress().toString(), e);
		} catch (Exception e) {
			log.fatal("error", e);
			throw new Exception(
					"Fallo en la Inicializacion de Buffer, Causa: "
							+ e.getMessage() + " Puerto " + s.getPort()
							+ " IP " + s.getInetAddress().toString(), e);
		}
		return result;
	}

}
