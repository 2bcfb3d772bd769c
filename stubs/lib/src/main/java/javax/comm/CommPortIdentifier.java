package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Replacement of the javax.comm port identifier (no registry serves javax.comm): it hands every
 * call on to gnu.io of nrjavaserial, so the ports are the ones RXTX finds (a device not in its
 * scan, such as a pseudo-terminal, is named in the system property gnu.io.rxtx.SerialPorts).
 * Only the members the terminal calls.
 */
public class CommPortIdentifier {
	public static final int PORT_SERIAL = gnu.io.CommPortIdentifier.PORT_SERIAL;

	private final gnu.io.CommPortIdentifier id;

	private CommPortIdentifier(gnu.io.CommPortIdentifier id) {
		this.id = id;
	}

	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		try {
			return new CommPortIdentifier(gnu.io.CommPortIdentifier.getPortIdentifier(portName));
		} catch (gnu.io.NoSuchPortException e) {
			throw new NoSuchPortException();
		}
	}

	public static Enumeration getPortIdentifiers() {
		Vector ids = new Vector();
		Enumeration e = gnu.io.CommPortIdentifier.getPortIdentifiers();
		while (e.hasMoreElements()) {
			ids.add(new CommPortIdentifier((gnu.io.CommPortIdentifier) e.nextElement()));
		}
		return ids.elements();
	}

	public String getName() {
		return id.getName();
	}

	public int getPortType() {
		return id.getPortType();
	}

	public CommPort open(String appName, int timeout) throws PortInUseException {
		try {
			return new SerialPort(id.open(appName, timeout));
		} catch (gnu.io.PortInUseException e) {
			throw new PortInUseException();
		}
	}
}
