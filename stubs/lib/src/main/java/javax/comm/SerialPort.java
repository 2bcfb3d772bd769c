package javax.comm;

/**
 * Replacement of the javax.comm serial port: an open gnu.io (nrjavaserial) serial port, handed on
 * to it. The speed, data bits, stop bits and parity values are the same numbers in both APIs.
 */
public class SerialPort extends CommPort {

	SerialPort(gnu.io.SerialPort puerto) {
		super(puerto);
	}

	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		try {
			((gnu.io.SerialPort) puerto).setSerialPortParams(baudrate, dataBits, stopBits, parity);
		} catch (gnu.io.UnsupportedCommOperationException e) {
			throw new UnsupportedCommOperationException(e.getMessage());
		}
	}
}
