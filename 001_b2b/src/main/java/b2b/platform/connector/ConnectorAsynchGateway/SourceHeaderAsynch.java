/*
 * Frames messages over a wrapped ISource with a length prefix. write puts headerLen bytes in front
 * of the payload, holding its length as hex digits and optionally followed by postHeader, and
 * passes the result to the source. read parses that prefix, checks it against the receiver's min
 * and max limits, then returns exactly that many payload bytes. Incoming bytes gather in inBuff,
 * so surplus bytes from one source read serve the next frame, and lenConocida with tramaLen
 * carries a parsed length across calls.
 */
package b2b.platform.connector.ConnectorAsynchGateway;

import b2b.util.BcdLib;
import b2b.util.Buffer;
import b2b.util.ISource;
import b2b.util.MyString;
import b2b.util.TimeOutException;
import b2b.util.log.Message;

import java.io.IOException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 Implementa la codificacion del header de largo
 */
public class SourceHeaderAsynch implements ISource {
	static Logger logger = LogManager.getLogger(SourceHeaderAsynch.class);


	/**
	 * Byte count of the length prefix; write emits twice as many hex digits.
	 */
	protected int headerLen = 0;
	protected boolean lenConocida = false;
	/**
	 * Payload length parsed from the last header, kept while lenConocida is true.
	 */
	protected int tramaLen;
	protected int postHeader = 0;
	protected int postHeaderLen = 0;

	protected static final int BUFFERSIZE = 2048;
	protected Buffer inBuff = null;
	protected int size = BUFFERSIZE;

	protected ISource source;

	public SourceHeaderAsynch(int headerLen) throws Exception {
		this(null, headerLen, BUFFERSIZE, 0, 0);
		if (logger.isDebugEnabled())
			logger.debug(Message.format("constructor de SourceHeader con headerLen " + headerLen));
	}


	public SourceHeaderAsynch(ISource source, int headerLen) throws Exception {
		this(source, headerLen, BUFFERSIZE, 0, 0);
		if (logger.isDebugEnabled())
			logger.debug(Message.format("constructor de SourceHeader con source " + source + " y headerLen " + headerLen));
	}


	public SourceHeaderAsynch(ISource source, int headerLen, int postHeader, int postHeaderLen) throws Exception {
		this(source, headerLen, BUFFERSIZE, postHeader, postHeaderLen);
		if (logger.isDebugEnabled())
			logger.debug(Message.format("constructor de SourceHeader con source " + source + " headerLen " + headerLen + " postHeader " + postHeader + " postHeaderLen " + postHeaderLen));
	}


	/**
	 * Every other constructor delegates here, and this is the only one that sets size, the
	 * capacity of inBuff.
	 */
	public SourceHeaderAsynch(ISource source, int headerLen, int size, int postHeader, int postHeaderLen) throws Exception {
		debug("SourceHeaderAsynch Constructor: source   =" + source);
		debug("SourceHeaderAsynch Constructor: headerLen=" + headerLen);
		debug("SourceHeaderAsynch Constructor: size     =" + size);
		debug("SourceHeaderAsynch Constructor: postHeader     =" + postHeader);
		debug("SourceHeaderAsynch Constructor: postHeaderLen     =" + postHeaderLen);

		this.source = source;
		this.headerLen = headerLen;
		this.size = size;
		this.postHeader = postHeader;
		this.postHeaderLen = postHeaderLen;

		this.inBuff = new Buffer(size);
		if (logger.isDebugEnabled())
			logger.debug(Message.format("constructor de SourceHeader con source " + source + ", headerLen=" + headerLen + " size=" + size + " postHeader " + postHeader + " y postHeaderLEn " + postHeaderLen));
	}


	public void open(Object s) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug(Message.format("recibido objeto " + s));
		this.source.open(s);
		try {
			// Opening replaces the buffer, so bytes left over from a previous connection are
			// discarded.
			this.inBuff = new Buffer(size);
		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
	}


	public byte[] read(int milis) throws Exception {
		debug("SourceHeader: READING!!!milis=" + milis);

		byte[] linea = null;

		// lenConocida is still true only when a previous call parsed the header and then timed out
		// on the body, so this call resumes with the body.
		if (this.lenConocida)
			linea = this.readLen(this.tramaLen, milis);
		else {
			byte[] header = this.readLen(this.headerLen + postHeaderLen / 2, milis);
			if (postHeaderLen > 0) {
				// postHeaderLen counts hex digits, as write pads postHeader to that many digits,
				// so half as many bytes are read with the header and then dropped.
				header = Arrays.copyOf(header, this.headerLen);
			}
			// With headerLen 2, the header bytes 0x01 0x2C become the digits "012c", which
			// parseInt in base 16 reads as 300.
			this.tramaLen = Integer.parseInt(BcdLib.bytes_hexStr(header), 16);
			this.lenConocida = true;

			// An out-of-range length closes the source and clears lenConocida, so the next call
			// starts again from a header.
			if (tramaLen < ConnectorSocketBiAsynchReceiver.trxMinLength) {
				if (logger.isDebugEnabled())
					logger.debug(Message.format("Socket Data Read: Transaction Header under limit " + ConnectorSocketBiAsynchReceiver.trxMinLength));
				this.lenConocida = false;
				source.close();
				throw new IOException("Transaction Header under limit " + ConnectorSocketBiAsynchReceiver.trxMinLength);
			}
			if (tramaLen > ConnectorSocketBiAsynchReceiver.trxMaxLength) {
				if (logger.isDebugEnabled())
					logger.debug(Message.format("Socket Data Read: Transaction Header over limit " + ConnectorSocketBiAsynchReceiver.trxMaxLength));
				this.lenConocida = false;
				source.close();
				throw new IOException("Transaction Header over limit " + ConnectorSocketBiAsynchReceiver.trxMaxLength);
			}
			// The body wait gets its own full milis, so one call can wait about twice milis
			// overall.
			linea = this.readLen(this.tramaLen, milis);
		}

		// Reset only after a complete frame, so the next read expects a new header.
		this.lenConocida = false;
		if (logger.isDebugEnabled())
			logger.debug(Message.format("Bytes leidos (en hex) [" + BcdLib.bytes_hexStr(linea) + "]"));
		return linea;
	}


	public byte[] read() throws Exception {
		return this.read(0);
	}

	protected byte[] readLen(int len, int milis) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug(Message.format("readLen espera por [" + len + "] bytes. inBuff=" + inBuff));
		// A null result means the buffer does not yet hold len bytes; bytes already buffered are
		// used before the source is touched.
		byte[] linea = inBuff.sub(len);
		if (linea != null)
			return linea;

		long t1 = System.currentTimeMillis();
		long t2 = t1 + milis;

		// Do-while means the source is read at least once; with milis 0, t2 equals t1, so there is
		// a single attempt before TimeOutException.
		do {
			inBuff.add(this.source.read(milis));
			linea = inBuff.sub(len);
			if (linea != null)
				return linea;
			t1 = System.currentTimeMillis();
		} while (t1 < t2);
		throw new TimeOutException();
	}


	public void write(byte[] data) throws Exception {
		// The payload length goes out as headerLen*2 hex digits, so a 300-byte payload with
		// headerLen 2 becomes "012c", the same two bytes that read parses back.
		String strHeader = MyString.ajustaNum(Integer.toHexString(data.length), this.headerLen * 2);
		if (postHeaderLen > 0) {
			strHeader += MyString.ajustaNum(this.postHeader, this.postHeaderLen);
		}

		// Header and payload are copied into one array and written with a single call.
		byte[] head = BcdLib.hexStr_bytes(strHeader);
		int largo = head.length;
		byte[] buffer = new byte[largo + data.length];
		System.arraycopy(head, 0, buffer, 0, largo);
		System.arraycopy(data, 0, buffer, largo, data.length);

		if (logger.isDebugEnabled())
			logger.debug(Message.format("Bytes para escribir (en hex): largo data=" + data.length + " header=[" + BcdLib.bytes_hexStr(head) + "] data=[" + BcdLib.bytes_hexStr(data) + "]"));
		source.write(buffer);
	}


	public void close() throws Exception {
		// Dropping the buffer means the instance must be opened again before reading.
		this.inBuff = null;
		this.source.close();
	}


	public String toString() {
		if (this.source != null) {
			return this.getClass().getName() + ":" + super.toString() + "->" + this.source.toString();
		} else {
			return this.getClass().getName() + ":" + super.toString();
		}
	}


	public String getSource() {
		if (this.source != null)
			return this.source.getSource();
		else
			return null;
	}

	/**
	 * Always returns an empty string.
	 */
	public String getProtocol() {
		return "";
	}


	/**
	 * The body is empty, so the constructor's debug calls produce no output; only the logger
	 * writes.
	 */
	public void debug(String s) {
	}
}
