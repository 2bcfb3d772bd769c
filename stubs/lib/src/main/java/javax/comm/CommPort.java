package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replacement of the javax.comm port: an open gnu.io (nrjavaserial) port, handed on to it.
 */
public class CommPort {
	protected final gnu.io.CommPort puerto;

	CommPort(gnu.io.CommPort puerto) {
		this.puerto = puerto;
	}

	public String getName() {
		return puerto.getName();
	}

	public InputStream getInputStream() throws IOException {
		return puerto.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return puerto.getOutputStream();
	}

	public void close() {
		puerto.close();
	}
}
