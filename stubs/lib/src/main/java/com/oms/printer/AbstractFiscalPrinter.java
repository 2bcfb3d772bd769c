package com.oms.printer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Stand-in of the fiscal printer library (com.oms.printer): a plain replacement written from its
 * callers (003 UtilImpresora, 002 ImpresorReportes and InterfazFiscalIA17). A printer is built with
 * its port; print(file) sends the file's lines as text to that port, which is opened as a file (a
 * device such as /dev/ttyS0 or LPT1, or a plain file path that then holds what was printed).
 */
public abstract class AbstractFiscalPrinter {
	private String puertoCOM;

	public AbstractFiscalPrinter(String puertoCOM) {
		this.puertoCOM = puertoCOM;
	}

	public String getPuertoCOM() {
		return puertoCOM;
	}

	public void setPuertoCOM(String puertoCOM) {
		this.puertoCOM = puertoCOM;
	}

	/** Prints the text file named: each line goes to the port, closed by a line break. */
	public void print(String archivo) throws Exception {
		if (puertoCOM == null || puertoCOM.length() == 0) {
			throw new Exception("Puerto de la impresora fiscal no indicado");
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(archivo), "ISO-8859-1"));
		OutputStream salida = new FileOutputStream(puertoCOM, true);
		try {
			String linea;
			while ((linea = reader.readLine()) != null) {
				salida.write(linea.getBytes("ISO-8859-1"));
				salida.write(new byte[] { '\r', '\n' });
			}
			salida.flush();
		} finally {
			reader.close();
			salida.close();
		}
	}
}
