/*
 * Hands a voucher to a fiscal device through file exchange. print reads the text file and wraps it
 * as records: a "48" header, one "49|"-prefixed record per line, and a "4A" trailer. It writes
 * this to a .IA2 file in a temp folder, then moves that file into the fiscal directory for the
 * device to pick up. setPuertoCOM stores that directory and must be called before print. Every
 * failure is logged and thrown as Exception "KIA0".
 */
package ve.com.megasoft.universal.impresoras;

import com.oms.printer.AbstractFiscalPrinter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.util.Util;

public class InterfazFiscalIA17 extends AbstractFiscalPrinter {
	private static final transient Logger log = LogManager.getLogger(InterfazFiscalIA17.class);
	/**
	 * Number of write attempts, one second apart.
	 */
	static final int INTENTOS = 4;
	static final String VOUCHER_IA17_ROOT = "temp";
	private String pathArchivoFiscal = "";

	public InterfazFiscalIA17(String pathBase) {
		super(pathBase);
	}

	@Override
	public void setPuertoCOM(String pathArchivoFiscal) {
		this.pathArchivoFiscal = pathArchivoFiscal;
	}

	@Override
	public void print(String nombreDeArchivo) throws Exception {
		BufferedReader reader = null;
		BufferedWriter writer = null;
		String linea;
		Vector lines = new Vector();
		// leo el archivo a imprimir
		try {
			reader = new BufferedReader(new FileReader(nombreDeArchivo));
			while (reader.ready()) {
				linea = reader.readLine();
				lines.add(linea);
			}
		} catch (Exception e) {
			log.fatal("error", e);
			throw new Exception("KIA0");
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				log.warn("error", e);
			}
		}
		StringBuffer contenido = new StringBuffer();
		contenido.append("48").append(Util.NEWLINE);
		for (int i = 0; i < lines.size(); i++) {
			contenido.append("49|").append((String) lines.elementAt(i));
			contenido.append(Util.NEWLINE);
		}
		contenido.append("4A");
		// asegurar que existe el directorio temporal
		String pathTemp = getPuertoCOM() + VOUCHER_IA17_ROOT;
		try {
			File f = new File(pathTemp);
			if (!f.exists()) {
				f.mkdir();
			}
		} catch (Exception e) {
			log.fatal("error", e);
			throw new Exception("KIA0");
		}
		// ver el nombre del archivo a usar para crear el archivo IA2
		int posNombre = nombreDeArchivo.lastIndexOf("/");
		if (posNombre == -1) {
			posNombre = nombreDeArchivo.lastIndexOf("\\");
		}
		int posPto = nombreDeArchivo.lastIndexOf(".");
		int posFin = posPto > posNombre ? posPto : nombreDeArchivo.length();
		String pathArchivoTemp = pathTemp + (posNombre == -1 ? File.separator + nombreDeArchivo.substring(0, posFin)
				: nombreDeArchivo.substring(posNombre, posFin)) + ".IA2";
		// borrar el temporal si ya existe
		try {
			// Removes a stale file from an earlier run before writing.
			File f = new File(pathArchivoTemp);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			log.fatal("error", e);
			throw new Exception("KIA0");
		}
		Throwable exc = null;
		// ciclo de INTENTOS intentando escribir el archivo
		int contador = 0;
		// On success contador jumps to INTENTOS to leave the loop; each failure adds one and waits
		// a second, and the fourth failure throws. A close error counts only when the write itself
		// succeeded.
		while (contador < INTENTOS) {
			exc = null;
			try {
				writer = new BufferedWriter(new FileWriter(pathArchivoTemp));
				writer.write(contenido.toString());
			} catch (Throwable throwable) {
				log.fatal("error", throwable);
				exc = throwable;
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					log.warn("error", e);
					if (exc == null) {
						exc = e;
					}
				} finally {
					if (exc != null) {
						contador++;
						Util.sleep(1000);
					} else {
						contador = INTENTOS;
					}
				}
			}
			if (exc!=null && contador == INTENTOS) {
				log.fatal(" : ", exc);
				throw new Exception("KIA0");
			}
		}

		// asegurar que existe el directorio fiscal
		try {
			File f = new File(pathArchivoFiscal);
			if (!f.exists()) {
				f.mkdir();
			}
		} catch (Exception e) {
			log.fatal("error", e);
			throw new Exception("KIA0");
		}
		// Renombro el archivo para que el IA17 lo vaya tomando
		try {
			File origen = new File(pathArchivoTemp);
			File destino = new File(pathArchivoFiscal + File.separator + origen.getName());
			// renameTo reports failure by returning false; the "KIA0" thrown here is caught just
			// below and thrown again as "KIA0". The destination keeps the temp file's name.
			if (!origen.renameTo(destino)) {
				// no se movio el archivo
				log.fatal("error falla al mover el archivo (origen) " + pathArchivoTemp + " al (destino) "
						+ pathArchivoFiscal);
				throw new Exception("KIA0");
			}
		} catch (Exception e) {
			log.fatal("error", e);
			throw new Exception("KIA0");
		}
	}
}
