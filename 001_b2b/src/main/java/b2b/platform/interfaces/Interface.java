package b2b.platform.interfaces;

import b2b.formatters.hibrido.Formatter;
import b2b.platform.base.IsoCmdTransport;

/**
 * Base of a message interface: turns a field bag into the bytes of one message and back, by the
 * layout its Formatter was given.
 */
public class Interface {

	protected Formatter fmt;

	public byte[] encode(IsoCmdTransport isoCmd) throws Exception {
		return fmt.encode(isoCmd);
	}

	public IsoCmdTransport decode(byte[] trama) throws Exception {
		return fmt.decode(trama);
	}
}
