package ve.com.megasoft.comm.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXCommDriver;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.SerialConnectionException;

/**
 * El PinPad se conecta contra un puerto COM
 */
public class ConexionPinpad {
	/** Logger de la clase */
	private static final Logger log = LogManager.getLogger(ConexionPinpad.class);
	/** Driver de conexión serial javax.comm */
	public static final int DRIVER_SERIAL_JAVAX_COMM = 0;
	/** Driver de conexión serial RXTX versión 2.1 */
	public static final int DRIVER_SERIAL_RXTX_2_1 = 1;
	/** Driver de conexión serial RXTX versión 2.0 */
	public static final int DRIVER_SERIAL_RXTX_2_0 = 2;
	/** Configuracion */
	private ConfiguracionPinpad configuracionPinpad;
	/** Puerto de comunicaciones a ser utilizado */
	private String commPort;
	/** Paridad de la conexión en formato int */
	private int paridad;
	/** Bits de parada de la conexión */
	private int stopbits;
	/** Bits de data a transmitir en la conexión */
	private int databits;
	/** Identificador del puerto serial utilizando la obtencion por valor RXTX */
	private CommPortIdentifier comIdRXTX_2_1;
	/** Puerto serial utilizando la obtencion por valor RXTX */
	private SerialPort serialPortRXTX_2_1;
	/** Puerto serial utilizando el driver RXTX 2.0 */
	private RXTXPort serialPortRXTX_2_0;
	/** Identificador del puerto serial utilizando la obtencion por valor Java Comm */
	private javax.comm.CommPortIdentifier comIdJavaxComm;
	/** Puerto serial utilizando la obtencion por valor Java Comm */
	private javax.comm.SerialPort serialPortJavaxComm;
	/** OutputStream del Puerto */
	public OutputStream outputStream = null;
	/** InputStream del Puerto */
	public InputStream inputStream = null;
	
	/**
	 * Parity char 'E' maps to even and 'O' to odd; any other value means no parity. Stop bits are
	 * always 1. An unknown driver code leaves stopbits and paridad at 0.
	 */
	public ConexionPinpad(ConfiguracionPinpad pConfiguracionPinpad) {
		configuracionPinpad = pConfiguracionPinpad;
		commPort = configuracionPinpad.getPuerto();
		char paridad = configuracionPinpad.getParidad();
		databits = configuracionPinpad.getBitsDatos();
		switch (configuracionPinpad.getDriverDeConexionSerial()) {
		case DRIVER_SERIAL_JAVAX_COMM:
			stopbits = SerialPort.STOPBITS_1;
			this.paridad = paridad == 'E' ? SerialPort.PARITY_EVEN : paridad == 'O' ? SerialPort.PARITY_ODD : SerialPort.PARITY_NONE;
			break;
		case DRIVER_SERIAL_RXTX_2_1:
			stopbits = SerialPort.STOPBITS_1;
			this.paridad = paridad == 'E' ? SerialPort.PARITY_EVEN : paridad == 'O' ? SerialPort.PARITY_ODD : SerialPort.PARITY_NONE;
		break;
		case DRIVER_SERIAL_RXTX_2_0:
			stopbits = SerialPort.STOPBITS_1;
			this.paridad = paridad == 'E' ? SerialPort.PARITY_EVEN : paridad == 'O' ? SerialPort.PARITY_ODD : SerialPort.PARITY_NONE;
		break;
		}
	}
	
	/**
	 * Función para apertura el puerto de comunicaciones
	 * 
	 * @param app
	 *            El nombre de la aplicación host
	 * @throws SerialConnectionException Manejo de Exception
	 */
	protected void openPort(String app) throws SerialConnectionException {
		// The driver line is logged at info level, but only when debug is enabled.
		if (log.isDebugEnabled()) {
			log.debug("app:" + app);
			log.info("Driver de comunicación serial: " + configuracionPinpad.getDriverDeConexionSerial());
		}
		try {
			// An unknown driver code opens nothing and returns normally, leaving both streams
			// null.
			switch (configuracionPinpad.getDriverDeConexionSerial()) {
			case DRIVER_SERIAL_JAVAX_COMM:
				openPortJavaxComm(app);
				break;
			case DRIVER_SERIAL_RXTX_2_1:
				openPortRXTX_2_1(app);
				break;
			case DRIVER_SERIAL_RXTX_2_0:
				openPortRXTX_2_0(app);
				break;
			}
			return;
		} catch (SerialConnectionException e1) {
			log.fatal("error", e1);
			// The driver-specific codes (NG, NF, NV) are replaced here, so callers of openPort
			// only ever see "BD".
			throw new SerialConnectionException("BD");
		}
	}
	
	/**
	 * Función para cerrar el puerto de comunicaciones
	 * 
	 * @throws SerialConnectionException
	 *             manejo de excepciones
	 */
	public void closePort() throws SerialConnectionException {
		try {
			// A "BG" failure from a driver close is rethrown as "BD".
			switch (configuracionPinpad.getDriverDeConexionSerial()) {
			case DRIVER_SERIAL_JAVAX_COMM:
				closePortJavaxComm();
				break;
			case DRIVER_SERIAL_RXTX_2_1:
				closePortRXTX_2_1();
				break;
			case DRIVER_SERIAL_RXTX_2_0:
				closePortRXTX_2_0();
				break;
			}
		} catch (SerialConnectionException e1) {
			log.fatal("error", e1);
			throw new SerialConnectionException("BD");
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (IOException e1) {
				log.fatal("error", e1);
				throw new SerialConnectionException("BG");
			}
		}
	}
	
	/**
	 * Función para verificar la existencia del puerto de comunicaciones
	 * 
	 * @return boolea que indica si el puerto existe o no
	 * @throws SerialConnectionException
	 *             manejo de excepciones
	 */
	public boolean testPort() throws SerialConnectionException {
		boolean found = false;
		try {
			// An unknown driver code reports the port as not found.
			switch (configuracionPinpad.getDriverDeConexionSerial()) {
			case DRIVER_SERIAL_JAVAX_COMM:
				found = buscarPortJavaxComm();
				break;
			case DRIVER_SERIAL_RXTX_2_1:
				found = buscarPortRXTX_2_1();
				break;
			case DRIVER_SERIAL_RXTX_2_0:
				found = buscarPortRXTX_2_0();
				break;
			}
			return found;
		} catch (SerialConnectionException e1) {
			log.fatal("error", e1);
			throw new SerialConnectionException("BD");
		}
	}
	
	/**
	 * Función para apertura el puerto de comunicaciones
	 * 
	 * @param app
	 *            El nombre de la aplicación host
	 * @throws SerialConnectionException
	 *             manejo de Excepciones
	 */
	public void openPortRXTX_2_1(String app) throws SerialConnectionException {
		// Error codes: NG means the port does not exist, NF means it is owned by another
		// application, NV means the speed, data bits, stop bits or parity were rejected, and BD
		// covers anything else. getTime is how long open waits for ownership.
		try {
			comIdRXTX_2_1 = CommPortIdentifier.getPortIdentifier(commPort);
			serialPortRXTX_2_1 = (SerialPort) comIdRXTX_2_1.open(app
					, configuracionPinpad.getTime());
			serialPortRXTX_2_1.setSerialPortParams(configuracionPinpad
					.getVelocidad(), databits, stopbits, paridad);
			try {
				outputStream = serialPortRXTX_2_1.getOutputStream();
				inputStream = serialPortRXTX_2_1.getInputStream();
			} catch (IOException e) {
				log.fatal("error", e);
				// The port is closed before throwing, so a failed stream setup does not leave it
				// held open.
				serialPortRXTX_2_1.close();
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
			serialPortRXTX_2_1.close();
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
	 *             manejo de excepciones
	 */
	public void closePortRXTX_2_1() throws SerialConnectionException {
		try {
			if (serialPortRXTX_2_1 != null) {
				serialPortRXTX_2_1.close();
				serialPortRXTX_2_1 = null;
			}
		} catch (Exception e1) {
			log.fatal("error", e1);
			throw new SerialConnectionException("BG");
		}
	}
	
	/**
	 * Función para verificar la existencia del puerto de comunicaciones
	 * 
	 * @return boolea que indica si el puerto existe o no
	 * @throws SerialConnectionException
	 *             manejo de excepciones
	 */
	public boolean buscarPortRXTX_2_1() throws SerialConnectionException {
		boolean found = false;
		// Only serial ports are compared, and the name must match commPort exactly, including
		// case.
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier portId = null;
		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				if (portId.getName().equals(commPort)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	/**
	 * Función para apertura el puerto de comunicaciones
	 * 
	 * @param app
	 *            El nombre de la aplicación host
	 * @throws SerialConnectionException
	 *             manejo de Excepciones
	 */
	public void openPortJavaxComm(String app) throws SerialConnectionException {
		if (log.isDebugEnabled()) {
			log.debug("app:" + app);
		}
		try {
			comIdJavaxComm = javax.comm.CommPortIdentifier.getPortIdentifier(commPort);
			// Same error-code mapping as openPortRXTX_2_1.
			serialPortJavaxComm = (javax.comm.SerialPort) comIdJavaxComm.open(
					app, configuracionPinpad.getTime());
			serialPortJavaxComm.setSerialPortParams(configuracionPinpad
					.getVelocidad(), databits, stopbits, paridad);
			try {
				outputStream = serialPortJavaxComm.getOutputStream();
				inputStream = serialPortJavaxComm.getInputStream();
			} catch (IOException e) {
				log.fatal("error", e);
				serialPortJavaxComm.close();
				throw new SerialConnectionException("BD");
			}
		} catch (javax.comm.NoSuchPortException e2) {
			log.fatal("error", e2);
			throw new SerialConnectionException("NG");
		} catch (javax.comm.PortInUseException e3) {
			log.fatal("error", e3);
			throw new SerialConnectionException("NF");
		} catch (javax.comm.UnsupportedCommOperationException e4) {
			log.fatal("error", e4);
			serialPortJavaxComm.close();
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
	 *             manejo de excepciones
	 */
	public void closePortJavaxComm() throws SerialConnectionException {
		try {
			if (serialPortJavaxComm != null) {
				serialPortJavaxComm.close();
				serialPortJavaxComm = null;
			}
		} catch (Exception e1) {
			log.fatal("error", e1);
			throw new SerialConnectionException("BG");
		}
	}
	
	/**
	 * Función para verificar la existencia del puerto de comunicaciones
	 * 
	 * @return boolea que indica si el puerto existe o no
	 * @throws SerialConnectionException
	 *             manejo de excepciones
	 */
	public boolean buscarPortJavaxComm() throws SerialConnectionException {
		boolean found = false;
		Enumeration portList = javax.comm.CommPortIdentifier.getPortIdentifiers();
		javax.comm.CommPortIdentifier portId = null;
		while (portList.hasMoreElements()) {
			portId = (javax.comm.CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == javax.comm.CommPortIdentifier.PORT_SERIAL) {
				if (portId.getName().equals(commPort)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	/**
	 * Función para apertura el puerto de comunicaciones
	 * 
	 * @param app
	 *            El nombre de la aplicación host
	 * @throws SerialConnectionException
	 *             manejo de Excepciones
	 */
	public void openPortRXTX_2_0(String app) throws SerialConnectionException {
		if (log.isDebugEnabled()) {
			log.debug("app:" + app);
		}
		try{
			// Opens through the driver directly, with no CommPortIdentifier ownership and no open
			// timeout. Every failure, including rejected parameters, maps to "NG".
			RXTXCommDriver driver = new RXTXCommDriver();
			serialPortRXTX_2_0 = (RXTXPort)driver.getCommPort(commPort,CommPortIdentifier.PORT_SERIAL);
			serialPortRXTX_2_0.setSerialPortParams(configuracionPinpad.getVelocidad(), databits, stopbits, paridad);
			outputStream = serialPortRXTX_2_0.getOutputStream();
			inputStream = serialPortRXTX_2_0.getInputStream();
		}catch(Exception e){
			log.fatal("error", e);
			if (serialPortRXTX_2_0 != null) {
				serialPortRXTX_2_0.close();
			}
			throw new SerialConnectionException("NG");
		}
	}
	
	/**
	 * Función para cerrar el puerto de comunicaciones
	 * 
	 * @throws SerialConnectionException
	 *             manejo de excepciones
	 */
	public void closePortRXTX_2_0() throws SerialConnectionException {
		try {
			if (serialPortRXTX_2_0 != null) {
				serialPortRXTX_2_0.close();
				serialPortRXTX_2_0 = null;
			}
		} catch (Exception e1) {
			log.fatal("error", e1);
			throw new SerialConnectionException("BG");
		}
	}
	
	/**
	 * Función para verificar la existencia del puerto de comunicaciones
	 * 
	 * @return boolea que indica si el puerto existe o no
	 * @throws SerialConnectionException
	 *             manejo de excepciones
	 */
	public boolean buscarPortRXTX_2_0() throws SerialConnectionException{
		// Existence for the 2.0 driver is checked against the javax.comm port list, not the gnu.io
		// one.
		return buscarPortJavaxComm();
	}
}
