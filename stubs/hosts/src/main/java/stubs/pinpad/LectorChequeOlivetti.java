package stubs.pinpad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stand-in of the Olivetti cheque reader the terminal (comm/serial/Olivetti) talks to over a serial
 * line: frames STX text ETX LRC (LRC = XOR of STX..ETX). It answers 'C' (status) with "S0", 'A'
 * (read the MICR line) with the cheque line given on the command line followed by "S0", and 'Z'
 * (reset) with "S0"; a frame with a bad LRC gets NAK, and a NAK from the terminal repeats the last
 * answer.
 *
 * Start: java stubs.pinpad.LectorChequeOlivetti DEVICE LINE, e.g. /tmp/x/ttyB "<00001234>01340123456789012345:"
 */
public class LectorChequeOlivetti extends DispositivoSerial {
	private static final Logger log = LogManager.getLogger(LectorChequeOlivetti.class);

	private final String lineaCheque;

	public LectorChequeOlivetti(String puerto, String lineaCheque) {
		super(puerto);
		this.lineaCheque = lineaCheque;
	}

	@Override
	protected void atender() throws IOException {
		ByteArrayOutputStream trama = new ByteArrayOutputStream();
		trama.write(STX);
		int dato;
		do {
			dato = leer(ESPERA_ENTRE_BYTES);
			if (dato < 0) {
				escribir(NAK);
				return;
			}
			trama.write(dato);
		} while (dato != ETX);
		int lrcRecibido = leer(ESPERA_ENTRE_BYTES);
		byte[] bytes = trama.toByteArray();
		if (lrcRecibido != lrc(bytes, 0, bytes.length)) {
			escribir(NAK);
			return;
		}
		char comando = (char) bytes[1];
		log.info("Comando " + comando);
		switch (comando) {
		case 'C':
		case 'Z':
			responder("S0");
			break;
		case 'A':
			responder(lineaCheque + "S0");
			break;
		default:
			escribir(NAK);
		}
	}

	private void responder(String texto) throws IOException {
		byte[] datos = texto.getBytes("ISO-8859-1");
		byte[] trama = new byte[datos.length + 3];
		trama[0] = STX;
		System.arraycopy(datos, 0, trama, 1, datos.length);
		trama[trama.length - 2] = ETX;
		trama[trama.length - 1] = (byte) lrc(trama, 0, trama.length - 1);
		escribir(trama);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("uso: LectorChequeOlivetti DISPOSITIVO LINEA_DEL_CHEQUE");
			System.exit(1);
		}
		new LectorChequeOlivetti(args[0], args[1]).iniciar();
		Thread.currentThread().join();
	}
}
