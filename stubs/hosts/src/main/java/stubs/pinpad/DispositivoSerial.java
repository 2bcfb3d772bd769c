package stubs.pinpad;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the serial device stand-ins (pinpad, cheque reader): it opens the device path given (one
 * end of a serial line, e.g. a pseudo-terminal of a socat pair whose other end the terminal opens
 * as its port) and answers, in its own thread, the frames the terminal writes.
 */
public abstract class DispositivoSerial implements Runnable {
	private static final Logger log = LogManager.getLogger(DispositivoSerial.class);

	public static final int STX = 0x02;
	public static final int ETX = 0x03;
	public static final int ACK = 0x06;
	public static final int NAK = 0x15;

	/** Espera maxima entre dos bytes de una misma trama */
	protected static final int ESPERA_ENTRE_BYTES = 500;

	private final String puerto;
	private RandomAccessFile dispositivo;
	private FileInputStream entrada;
	private FileOutputStream salida;
	private volatile boolean activo;
	private Thread hilo;
	/** Ultima trama enviada, se repite cuando el terminal responde NAK */
	private byte[] ultimaTrama;

	protected DispositivoSerial(String puerto) {
		this.puerto = puerto;
	}

	/** Abre el dispositivo y comienza a atender al terminal */
	public void iniciar() throws IOException {
		dispositivo = new RandomAccessFile(puerto, "rw");
		entrada = new FileInputStream(dispositivo.getFD());
		salida = new FileOutputStream(dispositivo.getFD());
		// un dispositivo que se enciende no trae lo que se le envio estando apagado
		while (entrada.available() > 0) {
			entrada.read();
		}
		activo = true;
		hilo = new Thread(this, getClass().getSimpleName());
		hilo.setDaemon(true);
		hilo.start();
		log.info("Atendiendo en " + puerto);
	}

	/** Deja de atender y cierra el dispositivo */
	public void detener() throws InterruptedException {
		activo = false;
		if (hilo != null) {
			hilo.join(5000);
		}
		try {
			dispositivo.close();
		} catch (IOException e) {
			log.warn("error", e);
		}
	}

	@Override
	public void run() {
		while (activo) {
			try {
				int dato = leer(100);
				if (dato == NAK && ultimaTrama != null) {
					escribir(ultimaTrama);
				} else if (dato == STX) {
					atender();
				}
			} catch (IOException e) {
				log.error("error", e);
				activo = false;
			}
		}
	}

	/** Lee y responde una trama cuyo STX ya fue leido */
	protected abstract void atender() throws IOException;

	/** Un byte, o -1 si no llego ninguno en el tiempo dado */
	protected int leer(int esperaMs) throws IOException {
		long limite = System.currentTimeMillis() + esperaMs;
		while (activo && entrada.available() == 0) {
			if (System.currentTimeMillis() > limite) {
				return -1;
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return -1;
			}
		}
		return activo ? entrada.read() : -1;
	}

	protected void escribir(int dato) throws IOException {
		salida.write(dato);
		salida.flush();
	}

	/** Envia una trama completa; queda guardada por si el terminal pide repetirla */
	protected void escribir(byte[] trama) throws IOException {
		ultimaTrama = trama;
		salida.write(trama);
		salida.flush();
	}

	/** XOR de los bytes dados, desde la posicion desde hasta la anterior a hasta */
	protected static int lrc(byte[] datos, int desde, int hasta) {
		int lrc = 0;
		for (int i = desde; i < hasta; i++) {
			lrc ^= datos[i] & 0xFF;
		}
		return lrc;
	}

	/** Argumentos clave=valor de la linea de comandos */
	protected static String opcion(String[] args, String clave, String porDefecto) {
		for (String arg : args) {
			if (arg.startsWith(clave + "=")) {
				return arg.substring(clave.length() + 1);
			}
		}
		return porDefecto;
	}
}
