package ve.com.megasoft.comm.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.BandaCheque;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

/**
 * Base for check readers. Subclasses supply obtenerDatosCheque. run() serves as the read timer: it
 * clears corriendo when time is up, which stops readPortIn.
 */
public abstract class LectorCheque implements Runnable {

	/** Logger de la clase */
	private static final Logger log = LogManager
			.getLogger(LectorCheque.class);

	/**
	 * These fields are static, so every reader instance shares one port. An openPort on any
	 * instance replaces the port used by the others.
	 */
	public static CommPortIdentifier comId;
	public static SerialPort serialPort;

	/** Inicio de trama */
	public final static byte STX = 2;

	/** Fin de trama */
	public final static byte ETX = 3;
	/**
	 * OutputStream del Puerto
	 */
	protected OutputStream outputStream = null;

	/**
	 * InputStream del Puerto
	 */
	protected InputStream inputStream = null;

	/**
	 * Hilo de detencion de lectura
	 */
	protected volatile Thread timeOutThread;

	/**
	 * Indica si el proceso principal sigue corriendo
	 */
	protected volatile boolean corriendo = true;

	/**
	 * Paridad de la comunicacion serial con el cheque
	 */
	protected int paridad;

	/**
	 * Stop bits de la comunicacion serial con el cheque
	 */
	protected int stopbits;

	/**
	 * Data bits de la comunicacion serial con el cheque
	 */
	protected int databits;

	/**
	 * Puerto COM del cliente
	 */
	protected String commPort;

	/**
	 * Configuracion de la solucion EasyPOS
	 */
	protected ConfiguracionVP sistema;

	/**
	 * Terminal ID como el lector de cheque lo visualizará
	 */
	protected String vtId;

	/**
	 * indicaqdor de falla en la lectura
	 */
	protected boolean nak;

	/**
	 * indicador de acceso al puerto de comunicacion
	 */
	protected int pos;

	/**
	 * Caracter de finalización
	 */
	protected int caracter;

	/**
	 * estado del servicio de impresión
	 */
	protected boolean condicionPrint = false;

	/**
	 * Lineas en el rollo de impresión
	 */
	protected int lineas;

	protected char finTransmision = 'Y';

	protected int end;

	protected int indicador = 1;

	SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyy HH:mm:ss:SSS");

	/**
	 * Constructor del lector de cheques
	 * 
	 * @param pSistema
	 *            Configuraciones del sistema
	 * @param pVtId
	 *            Terminal Id
	 */
	public LectorCheque(ConfiguracionVP pSistema, String pVtId) {
		sistema = pSistema;
		commPort = sistema.getPuertoLectorCheque();
		vtId = pVtId;
		// readPortIn stops on this value as well as on 3.
		caracter = 4;
		// end is whole seconds of getTime. Example: 5000 gives 5. Below 1000, end is 0 and
		// run() stops at once.
		end = (sistema.getTime() / 1000);
		setParametros();
	}

	/**
	 * Función para apertura el puerto de comunicaciones
	 * 
	 * @param app
	 *            El nombre de la aplicación host
	 * @throws SerialConnectionException
	 *             manejo de errores
	 */
	public void openPort(String app) throws SerialConnectionException {

		try {
			comId = CommPortIdentifier.getPortIdentifier(commPort);
			serialPort = (SerialPort) comId.open(app, sistema.getTime());
			try {
				// A failure in this first call is reported as "BD", so "NV" can only come from the
				// second, identical call.
				serialPort.setSerialPortParams(sistema
						.getVelocidadLectorCheque(), databits, stopbits, paridad);
			} catch (Exception e) {
				log.fatal("error", e);
				serialPort.close();
				throw new SerialConnectionException("BD");
			}
			serialPort.setSerialPortParams(sistema
					.getVelocidadLectorCheque(), databits, stopbits, paridad);
			try {
				outputStream = serialPort.getOutputStream();
				inputStream = serialPort.getInputStream();
			} catch (IOException e) {
				log.fatal("error", e);
				serialPort.close();
				throw new SerialConnectionException("BD");
			}
		} catch (NoSuchPortException e2) {
			log.fatal("error", e2);
			throw new SerialConnectionException("NG");
		} catch (PortInUseException e3) {
			log.fatal("error", e3);
			throw new SerialConnectionException("NF");
		} catch (UnsupportedCommOperationException e4) {
			log.fatal("error", e4);
			throw new SerialConnectionException("NV");
		} catch (Exception e5) {
			log.fatal("error", e5);
			throw new SerialConnectionException("BD");
		}
	}

	/**
	 * Función para cerrar el puerto de comunicaciones
	 * 
	 * @throws SerialConnectionException
	 *             manejo de errores
	 */
	public void closePort() throws SerialConnectionException {
		try {
			if (serialPort != null) {
				serialPort.close();
			}
		} catch (Exception e1) {
			log.fatal("error", e1);
			throw new SerialConnectionException("BG");
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e1) {
				log.fatal("error", e1);
				throw new SerialConnectionException("BG");
			}
		}
	}

	/**
	 * Obtiene el LRC del String suministrado
	 * 
	 * @param buffer
	 *            String para el cual se desea calcular el LRC
	 * @return lrc caracter que representa el LRC del String suministrado
	 */
	public char lrc(String buffer) {
		// XOR of every character. For strings of 1 or 2 characters, the first character is
		// returned unchanged. Example: "ABC" gives 0x41^0x42^0x43 = 0x40. An empty string fails on
		// bufferAux[0].
		char[] bufferAux = buffer.toCharArray();
		char ret = bufferAux[0];
		if (bufferAux.length > 2) {
			for (int i = 1; i < bufferAux.length; i++) {
				ret = (char) (ret ^ bufferAux[i]);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("ret:" + (int)ret);
		}
		return ret;
	}

	/**
	 * Inicializa el hilo para detectar tiempo de espera para lectura
	 */
	@Override
	public void run() {
		int contador = 0;
		corriendo = true;
		indicador = 1;
		// indicador rises after every 10 sleeps (1.0 s). With end 5, the loop ends after about
		// 5 s, unless readPortIn clears corriendo first.
		while ((indicador <= end) && corriendo) {
			try {
				Thread.sleep(100);
				contador++;
				if (contador == 10) {
					indicador++;
					contador = 0;
				}
			} catch (InterruptedException e) {
				log.fatal("error", e);
			}
		}
		corriendo = false;
		indicador = 1;
	}

	/**
	 * Lee del puerto de comunicaciones el registro MICR
	 * 
	 * @return String con los datos del cheque
	 * @throws SerialConnectionException
	 *             manejo de errores
	 */
	public String readPortIn() throws SerialConnectionException {
		int newData;
		String strSalida = null;
		try {
			corriendo = true;
			indicador = 1;
			try {
				newData = 0;
				StringBuffer inputBuffer = new StringBuffer();
				// Reads only when available() reports data, so it never blocks. The sleep runs
				// after every pass, so at most one byte is taken per delay.
				while (!(newData == ETX || !corriendo || newData == caracter))
				{
					if (inputStream.available() != 0) {
						newData = inputStream.read();
						inputBuffer.append((char) newData);
					}
					Util.sleep(sistema.getRetardoLectura());
				}
				// Ending on caracter yields "" with nak false. A timeout before 3 or caracter
				// raises "SB".
				if (!corriendo || newData != ETX) {
					if (newData != caracter) {
						throw new SerialConnectionException("SB");
					} else {
						strSalida = "";
						nak = false;
					}
				} else {
					// The byte after 3 is the checksum. The 3 itself is already in inputBuffer and
					// is included in the LRC.
					newData = inputStream.read();
					strSalida = inputBuffer.substring(0);
					if (lrc(strSalida) == newData) {
						// 0x06 (ACK) answers a matching LRC and 0x15 (NAK) answers a mismatch. nak
						// records which one was sent.
						outputStream.write(0x06);
						nak = false;
					} else {
						outputStream.write(0x15);
						nak = true;
					}
				}
			} catch (IOException e) {
				log.fatal("error de E/S", e);
				throw new SerialConnectionException("SB");
			} finally {
				corriendo = false;
				indicador = 1;
			}
		} catch (Exception e) {
			log.fatal("error", e);
		} finally {
			corriendo = false;
			indicador = 1;
		}
		if (log.isDebugEnabled()) {
			log.debug("response:" + strSalida);
		}
		return strSalida;
	}

	/**
	 * Lee del puerto de comunicación los datos del cheque
	 * 
	 * @return String con los datos del cheque
	 * @throws SerialConnectionException
	 *             manejo de errores
	 */
	protected String readPort() throws SerialConnectionException {
		String retorno = null;
		int count = 0;
		pos = 1;
		nak = true;
		// Up to 3 attempts while nak stays true. pos ends at 1 only when the first attempt
		// succeeds; otherwise it ends at 0.
		while (nak && count < 3) {
			if (log.isDebugEnabled()) {
				log.debug("Transmisión:count + 1:" + (count + 1));
			}
			count++;
			// un reintento espera con su propio tiempo: el del primer intento ya pudo vencer
			if (count > 1) {
				timeOutThread = new Thread(this);
				timeOutThread.start();
			}
			retorno = readPortIn();
			pos = 0;
		}
		if (count == 1) {
			pos = 1;
		}
		// "SB" is thrown only after three attempts that all ended with nak true. A null result
		// with nak false is returned as is.
		if (count == 3 && nak) {
			throw new SerialConnectionException("SB");
		} else {
			return retorno;
		}
	}

	/**
	 * Obtiene los datos MICR del cheque suministrado
	 * 
	 * @return {<code>BandaCheque</code> Objeto con los datos del cheque
	 *         obtenido en el MICR
	 * @throws SerialConnectionException
	 *             manejo de errores
	 */
	public abstract BandaCheque obtenerDatosCheque()
			throws SerialConnectionException, VPosException;

	protected abstract BandaCheque datosCheque()
			throws SerialConnectionException, VPosException;

	/**
	 * Setea los parametros de conexión del MICR
	 */
	private void setParametros() {
		char paridad = sistema.getParidadLectorCheque();
		databits = sistema.getBitsDatosLectorCheque();
		stopbits = SerialPort.STOPBITS_1;
		// Same mapping as the pin pad: 'E' means even, 'O' means odd, anything else means no
		// parity. Stop bits are always 1.
		this.paridad = paridad == 'E' ? SerialPort.PARITY_EVEN : paridad == 'O' ? SerialPort.PARITY_ODD : SerialPort.PARITY_NONE;
	}
}
