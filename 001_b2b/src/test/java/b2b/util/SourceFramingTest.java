package b2b.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import b2b.platform.connector.ConnectorAsynch.SourceHeaderAsynch;
import b2b.platform.connector.ConnectorAsynch.SourceHeaderAsynchProvincialC2P;

/**
 * Framing sources over the two ends of a loopback socket: a writes framed, b sees the bytes.
 */
public class SourceFramingTest {

	private BinSocketBaseInterface a;
	private BinSocketBaseInterface b;

	@Before
	public void conectar() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Socket cliente = new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort());
			a = new BinSocketBaseInterface(cliente, 2048);
			b = new BinSocketBaseInterface(ss.accept(), 2048);
		}
	}

	@After
	public void cerrar() throws Exception {
		a.close();
		b.close();
	}

	private static String hex(byte[] data) {
		return BcdLib.bytes_hexStr(data);
	}

	private byte[] leerB(int n) throws Exception {
		byte[] r = new byte[0];
		while (r.length < n)
			r = BinSocketBaseInterface.arrayAppend(r, b.read(1000));
		return r;
	}

	@Test(timeout = 10000)
	public void cabeceraDeLongitudConPostCabecera() throws Exception {
		new SourceHeader(a, 2, 1234, 4).write("ABC".getBytes());
		assertEquals("00031234414243", hex(leerB(7)));

		// Two frames arriving in pieces are read back one at a time.
		b.write(BcdLib.hexStr_bytes("00"));
		Thread.sleep(50);
		b.write(BcdLib.hexStr_bytes("03123441424300021234"));
		Thread.sleep(50);
		b.write(BcdLib.hexStr_bytes("4445"));
		SourceHeader sh = new SourceHeader(a, 2, 1234, 4);
		assertEquals("ABC", new String(sh.read(1000)));
		assertEquals("DE", new String(sh.read(1000)));
		// A post-header arriving after the length is skipped, not read as the frame.
		b.write(BcdLib.hexStr_bytes("0003"));
		try {
			sh.read(300);
			fail();
		} catch (TimeOutException e) {
			// esperado
		}
		b.write(BcdLib.hexStr_bytes("1234414243"));
		assertEquals("ABC", new String(sh.read(1000)));

		// A length beyond the buffer size is refused.
		b.write(BcdLib.hexStr_bytes("0900"));
		try {
			new SourceHeader(a, 2).read(1000);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("fuera de rango"));
		}
	}

	@Test(timeout = 10000)
	public void cabeceraIsoYTiemposDeEspera() throws Exception {
		new SourceHeaderInterfaceIso(a, 2).write("ABC".getBytes());
		assertEquals("0003414243", hex(leerB(5)));

		b.write(BcdLib.hexStr_bytes("0003414243"));
		SourceHeaderInterfaceIso iso = new SourceHeaderInterfaceIso(a, 2);
		assertEquals("ABC", new String(iso.read(1000)));

		// Nothing arrives: the header read times out.
		long t = System.currentTimeMillis();
		try {
			iso.read(300);
			fail();
		} catch (Exception e) {
			assertTrue(e.getCause() instanceof TimeOutException);
		}
		assertTrue(System.currentTimeMillis() - t < 3000);
		try {
			new SourceHeader(a, 2).read(300);
			fail();
		} catch (TimeOutException e) {
			// esperado
		}

		// More than 2048 announced.
		b.write(BcdLib.hexStr_bytes("0900"));
		try {
			iso.read(1000);
			fail();
		} catch (Exception e) {
			assertTrue(e.getCause().getMessage().startsWith("Overlimit"));
		}
		// The next frame is read from its own header.
		b.write(BcdLib.hexStr_bytes("0003414243"));
		assertEquals("ABC", new String(iso.read(1000)));
	}

	@Test(timeout = 10000)
	public void tramasDelimitadas() throws Exception {
		byte[] marca = { 0x03 };
		new SourceDelimited(a, marca).write("ABC".getBytes());
		assertEquals("41424303", hex(leerB(4)));

		b.write(BcdLib.hexStr_bytes("4103424303"));
		SourceDelimited sd = new SourceDelimited(a, marca);
		assertEquals("A", new String(sd.read(1000)));
		assertEquals("BC", new String(sd.read(1000)));
		// A two-byte mark right after the first of its bytes.
		b.write(BcdLib.hexStr_bytes("410D0D0A"));
		assertEquals("410D", hex(new SourceDelimited(a, new byte[] { 0x0D, 0x0A }).read(1000)));
		// The peer closes: end of stream gives null.
		b.close();
		assertNull(sd.read(1000));
	}

	@Test(timeout = 10000)
	public void tramasAsincronasYLimitesDeLongitud() throws Exception {
		new SourceHeaderAsynch(a, 2).write("ABC".getBytes());
		assertEquals("0003414243", hex(leerB(5)));
		b.write(BcdLib.hexStr_bytes("0003414243"));
		assertEquals("ABC", new String(new SourceHeaderAsynch(a, 2).read(1000)));

		// ASCII decimal length on input, bare body on output.
		SourceHeaderAsynchProvincialC2P c2p = new SourceHeaderAsynchProvincialC2P(a, 4);
		b.write("0003XYZ".getBytes());
		assertEquals("XYZ", new String(c2p.read(1000)));
		c2p.write("XYZ".getBytes());
		assertEquals("XYZ", new String(leerB(3)));

		// A length over the receiver's limit closes the connection.
		b.write(BcdLib.hexStr_bytes("0801"));
		try {
			new SourceHeaderAsynch(a, 2).read(1000);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("over limit"));
		}
		assertNull(b.read(1000));
	}
}
