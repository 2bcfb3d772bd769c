/*
 * Sends an ISO 8583 message through Iso8583 and back. A 141 request is built from conf/iso.xml and
 * the transcode catalogue and decoded with Formatter, whose fields must match the ones set. A
 * reply encoded by the same Formatter is then read by getResponse, and its getters are checked.
 */
package ve.com.megasoft.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import b2b.formatters.hibrido.Formatter;
import b2b.platform.base.IsoCmdTransport;
import xmlIso.XMLMessage;

/**
 * A request built as the engine builds it goes out by iso.xml and the transcode catalogue and
 * reads back with the same fields; a reply made by the Formatter is read by getResponse.
 */
public class Iso8583Test {

	@Test
	public void mensajeIdaYVuelta() throws Exception {
		Iso8583 iso = new Iso8583("conf/iso.xml");
		IsoCmdTransport cmd = iso.agregarInfoTranscode(141, iso.getIsoCmd(), "Credito", "conf/", "JARE.1");
		cmd.addField("TPDU", "60");
		cmd.addField("Dest Add", "0182");
		cmd.addField("Org Add", "0000");
		cmd.addField("SeqNum", 27);
		cmd.addField("vtid", "T01");
		cmd.addField("b004", "1000");
		cmd.addField("b002", "5420371732152270");
		cmd.addField("b014", "2712");
		cmd.addField("b035", "5420371732152270=2712");
		// Field 35 is cleared from the primary bitmap, so the decoded message must have no b035
		// even though its value was set.
		cmd.addField("PrimaryBitmap", XMLMessage.removeBitmapField(cmd.getString("PrimaryBitmap"), 35));
		byte[] trama = iso.getRequest();

		// The first two bytes hold the length of the rest, high byte first. For example, a
		// 100-byte message gives a trama of 102 bytes.
		assertEquals(trama.length - 2, ((trama[0] & 0xFF) << 8) | (trama[1] & 0xFF));
		Formatter fmt = new Formatter();
		fmt.setXMLFile(new File("conf/iso.xml"));
		// Decoding skips the two length bytes.
		IsoCmdTransport leido = fmt.decode(Arrays.copyOfRange(trama, 2, trama.length));
		assertEquals("0200", leido.getString("IMsgType"));
		assertEquals("141", leido.getString("msgId"));
		assertEquals(27, leido.getInt("seqnum"));
		assertEquals("T01", leido.getString("VTID"));
		assertEquals("1000", leido.getString("b004"));
		assertEquals("5420371732152270", leido.getString("b002"));
		assertNull(leido.getString("b035"));

		IsoCmdTransport resp = new IsoCmdTransport();
		resp.addField("IMsgType", "0210");
		resp.addField("b039", "00");
		resp.addField("b038", "123456");
		resp.addField("b013", "0315");
		resp.addField("seqnum", "27");
		resp.addField("vtid", "T01");
		resp.addField("voucher", "<P1>APROBADA<LF>MONTO 10,00</P1>");
		iso.getResponse(fmt.encode(resp));
		assertEquals("00", iso.getRespCode());
		assertEquals("123456", iso.getAuthid());
		assertEquals("27", iso.getSecuencia());
		// Only the part of getFecha from the fifth character on is checked. It must equal the 0315
		// sent in b013.
		assertEquals("0315", iso.getFecha().substring(4));
		assertEquals("<P1>APROBADA<LF>MONTO 10,00</P1>", iso.getVoucher());
	}
}
