package b2b.formatters.hibrido;

import java.io.File;

import b2b.platform.base.IsoCmdTransport;

/**
 * Encodes and decodes one hybrid ISO 8583 message by the layout file given to setXMLFile.
 */
public class Formatter {

	private File xmlFile;

	public void setXMLFile(File xmlFile) {
		this.xmlFile = xmlFile;
	}

	public byte[] encode(IsoCmdTransport isoCmd) throws Exception {
		throw new Exception("sin implementar");
	}

	public IsoCmdTransport decode(byte[] trama) throws Exception {
		throw new Exception("sin implementar");
	}
}
