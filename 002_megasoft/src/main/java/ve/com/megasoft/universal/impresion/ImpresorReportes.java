/*
 * Sends a voucher or report file to a printing device and returns "" on success or a short code on
 * failure. The first printVoucher overload reads the printer settings and hands off to
 * imprimirImpresora. That method either prints the text through an AWT print job (printText, then
 * printLongString), writes it raw to LPT1 (printText1), or loads a fiscal printer class by name
 * through reflection. The second overload sends the file to the pinpad through the vpos object.
 * Both overloads show the same error dialog whenever the code is non-empty and message boxes are
 * enabled; printIt is a separate path that prints one page through PrintableClass.
 */
package ve.com.megasoft.universal.impresion;

import com.oms.printer.AbstractFiscalPrinter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.AbstractVPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.UtilFile;

public class ImpresorReportes {
	private static final Logger log = LogManager.getLogger(ImpresorReportes.class);

	/**
	 * Returns "XX" when no printer name is configured or any exception escapes, and otherwise the
	 * code from imprimirImpresora, where "" means printed.
	 */
	public static String printVoucher(JFrame parent, String archivo, ConfiguracionVU configuracion, boolean retardo,
			boolean eliminar) throws VposUniversalException {
		String codRet = "";
		try {
			// A blank or whitespace-only name counts as no printer; a null name makes trim throw,
			// which the catch below turns into "XX".
			if (configuracion.getNombreImpresora().trim().length() > 0) {
				codRet = imprimirImpresora(retardo, archivo, configuracion.isConexionLocal(),
						configuracion.getImpresoraFiscal(),
						configuracion.getNombreImpresora(), configuracion.getPuertoImpresoraFiscal());
			} else {
				codRet = "XX";
			}
		} catch (Exception e) {
			codRet = "XX";
		}
		// Every non-empty code, including "XX", counts as a failure and triggers the dialog.
		if (codRet.length() > 0) {
			if (ConfiguracionVP.isMessageBox()) {
				String[] mensaje = new String[4];
				mensaje[0] = "El dispositivo para imprimir no esta disponible.";
				mensaje[1] = " ";
				mensaje[2] = "Solucione  el  problema  y  ejecute  la  opcion ";
				// "precierre" must be tested before "cierre" because it contains "cierre";
				// swapping the tests would give pre-close files the reprint-close hint.
				if (archivo.toLowerCase().indexOf("precierre") > -1) {
					mensaje[3] = "Precierre de nuevo";
				} else if (archivo.toLowerCase().indexOf("cierre") > -1) {
					mensaje[3] = "Miscelaneos - Reimprime Cierre";
				} else {
					mensaje[3] = "Ultimo Voucher procesado";
				}
				// JList puts each array element on its own row; the option-pane background makes
				// it look like plain dialog text.
				JList jlMensaje = new JList<>(mensaje);
				jlMensaje.setBackground(UIManager.getLookAndFeelDefaults().getColor("OptionPane.background"));
				OwnOptionPane.showMessageDialog(parent, jlMensaje, "Vpos Universal", JOptionPane.ERROR_MESSAGE);
			}
		}
		return codRet;
	}

	/**
	 * Returns "B10" when the pinpad is set not to print, "XX" for unexpected exceptions, or a
	 * short code from imprimirPinpad; VposUniversalException goes to the caller without any
	 * dialog.
	 */
	public static String printVoucher(String archivo, ConfiguracionPinpad configuracionPinpad, AbstractVPos vpos,
			boolean retardo, boolean eliminar) throws VposUniversalException {
		String codRet = "";
		try {
			if (configuracionPinpad.isImprime()) {
				boolean solicitarTeclaCopia = configuracionPinpad.isSolicitarTeclaCopia();
				codRet = imprimirPinpad(vpos, retardo, archivo, solicitarTeclaCopia);
			} else {
				codRet = "B10";
			}
		} catch (VposUniversalException e) {
			throw e;
		} catch (Exception e) {
			codRet = "XX";
		}
		if (codRet.length() > 0) {
			if (ConfiguracionVP.isMessageBox()) {
				String[] mensaje = new String[4];
				mensaje[0] = "El dispositivo para imprimir no esta disponible.";
				mensaje[1] = " ";
				mensaje[2] = "Solucione  el  problema  y  ejecute  la  opcion ";
				if (archivo.toLowerCase().indexOf("precierre") > -1) {
					mensaje[3] = "Precierre de nuevo";
				} else if (archivo.toLowerCase().indexOf("cierre") > -1) {
					mensaje[3] = "Miscelaneos - Reimprime Cierre";
				} else {
					mensaje[3] = "Ultimo Voucher procesado";
				}
				JList jlMensaje = new JList<>(mensaje);
				jlMensaje.setBackground(UIManager.getLookAndFeelDefaults().getColor("OptionPane.background"));
				OwnOptionPane.showMessageDialog(vpos.getFormDialogoBase(), jlMensaje, "Vpos Universal",
						JOptionPane.ERROR_MESSAGE);
			}
		}
		return codRet;
	}

	/**
	 * impresoraFiscal selects the device: 0 is a plain text printer, 1 a fiscal class built with
	 * the port, 2 a fiscal class built with the configured base path and given the port through
	 * setPuertoCOM; any other value prints nothing and returns "".
	 */
	private static String imprimirImpresora(boolean retardo, String archivo, boolean conexionLocal,
			int impresoraFiscal, String nombreImpresora, String puertoImpresoraFiscal) throws VposUniversalException {
		String codRet;
		codRet = "";
		switch (impresoraFiscal) {
		case 0:

			// A local connection writes raw to LPT1, and printText1 only logs nombreImpresora;
			// otherwise the named system printer is used through AWT.
			if (conexionLocal) {
				codRet = printText1(nombreImpresora, UtilFile.getFileContent(archivo, "VOUCHER"));
			} else {
				codRet = printText(nombreImpresora, UtilFile.getFileContent(archivo, "VOUCHER"));
			}

			if (codRet.length() > 0) {
				log.error("Error al imprimir por la impresora fiscal. Puerto=[" + puertoImpresoraFiscal
						+ "] clase de implementacion=[" + nombreImpresora + "]");
			}
			break;
		case 1:
			AbstractFiscalPrinter printer;
			printer = null;
			try {
				// Here nombreImpresora must be a fully qualified class name whose class extends
				// AbstractFiscalPrinter and declares a one-String constructor; a missing class, a
				// failed cast or a print error all yield "OI".
				Constructor<?> constructor = Class.forName(nombreImpresora).getDeclaredConstructor(new Class[] { String.class });
				printer = (AbstractFiscalPrinter) constructor.newInstance(new Object[] {puertoImpresoraFiscal});
				printer.print(archivo);
			} catch (Exception e) {
				log.error("Error al imprimir por la impresora fiscal. Puerto=[" + puertoImpresoraFiscal
						+ "] clase de implementacion=[" + nombreImpresora + "]");
				codRet = "OI";
			}
			break;
		case 2:
			AbstractFiscalPrinter archivoFiscal;
			archivoFiscal = null;
			try {
				Constructor<?> constructor = Class.forName(nombreImpresora).getDeclaredConstructor(new Class[] { String.class });
				// For InterfazFiscalIA17 this path becomes the base for its temp folder, and the
				// port string passed to setPuertoCOM becomes the output directory.
				archivoFiscal = (AbstractFiscalPrinter) constructor
						.newInstance(new Object[] {ConfiguracionVP.getInstance().getPath()});
				archivoFiscal.setPuertoCOM(puertoImpresoraFiscal);
				archivoFiscal.print(archivo);
			} catch (Exception e) {
				log.error("Error al imprimir por la impresora fiscal. Puerto=[" + puertoImpresoraFiscal
						+ "] clase de implementacion=[" + nombreImpresora + "]");
				codRet = "OI";
			}
		}
		return codRet;
	}

	/**
	 * The file is deleted only when imprimeVoucher returns normally, so a failed print leaves it
	 * on disk. A VPosException message of four or more characters is rethrown as
	 * VposUniversalException, while a shorter one is returned as the code: "E1" is returned, but
	 * "ERR01" is thrown.
	 */
	private static String imprimirPinpad(AbstractVPos vpos, boolean retardo, String archivo,
			boolean solicitarTeclaCopia) throws VposUniversalException {
		String codRet;
		codRet = "";
		try {
			if (retardo) {
				if (solicitarTeclaCopia) {
					vpos.esperarTecla();
				}
				try {
					// An interruption only cuts the pause short, and printing goes ahead.
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			vpos.imprimeVoucher(archivo);
			UtilFile.borrarArchivo(archivo);
		} catch (VPosException e) {
			log.error("error", e);
			if (e.getMessage().length() >= 4) {
				throw new VposUniversalException(e.getMessage());
			}
			codRet = e.getMessage();
		}
		return codRet;
	}

	/**
	 * Imprime texto en la impresora indicada
	 */
	public static String printText(String printer, String text) {
		if (log.isDebugEnabled()) {
			log.debug("printer:" + printer);
			log.debug("text:" + text);
		}
		String codRet = "";
		PrintJob myJob = null;
		try {
			JobAttributes theJobAttribs = new JobAttributes();
			theJobAttribs.setDialog(JobAttributes.DialogType.NONE);
			theJobAttribs.setPrinter(printer);
			// DialogType.NONE prints without asking the user; a null job or a null page graphics
			// is reported as "OI", like any exception, including HeadlessException when no display
			// exists.
			myJob = new Frame().getToolkit().getPrintJob(new Frame(), "", theJobAttribs, new PageAttributes());

			if (myJob != null) {
				Graphics g = myJob.getGraphics();
				if (g != null) {
					codRet = printLongString(myJob, g, text);
					g.dispose();
				} else {
					codRet = "OI";
				}
				// The job is ended even when no page graphics was obtained, so the print job is
				// still closed.
				myJob.end();
			} else {
				codRet = "OI";
			}
		} catch (HeadlessException e) {
			log.error("error", e);
			codRet = "OI";
		} catch (Exception e) {
			log.error("", e);
			codRet = "OI";
		}
		return codRet;
	}

	/**
	 * Imprime directamente al puerto LPT1 sin requerir una impresora instalada en el Sistema
	 * **/
	public static String printText1(String printer, String text) {
		if (log.isDebugEnabled()) {
			log.debug("inicio");
			log.debug("printer:" + printer);
			log.debug("text:" + text);
		}

		String codRet = "";
		try {
			// On Windows "LPT1" names the parallel port device, so opening it as a file writes
			// straight to the printer with no installed driver.
			FileOutputStream os = new FileOutputStream("LPT1");
			PrintStream ps = new PrintStream(os);
			ps.println(text);
			// A form feed after the text ejects the page.
			ps.print('\f');
			ps.close();
			// PrintStream never throws IOException, so checkError after close is the only sign
			// that the write failed.
			if (ps.checkError()) {
				codRet = "OI";
			}
		} catch (FileNotFoundException e) {
			log.error("error", e);
			codRet = "OI";
		} catch (Exception e) {
			log.error("error", e);
			codRet = "OI";
		}
		if (log.isDebugEnabled()) {
			log.debug("fin");
		}
		return codRet;
	}

	/**
	 * Draws the text line by line in 8-point Courier New, 40 units from the left and top edges,
	 * and starts a new page whenever the next line would pass the page height minus the margin. It
	 * returns "OM" if the context is not a PrintGraphics or if a read or draw fails.
	 */
	public static String printLongString(PrintJob pjob, Graphics pg, String s) throws Exception {
		String codRet = "";
		if (!(pg instanceof PrintGraphics)) {
			log.error("Graphics context not PrintGraphics");
			codRet = "OM";
			return codRet;
		}
		int pageNum = 1;
		int linesForThisPage = 0;
		int linesForThisJob = 0;
		// Note: String is immutable so won't change while printing.
		int margin = 40;
		// margen
		StringReader sr = new StringReader(s);
		LineNumberReader lnr = new LineNumberReader(sr);
		String nextLine;
		// For example, with a page height of 792 the limit is 752; if fontHeight were 10, lines
		// are drawn while curHeight runs 40, 50, …, 740, which gives 71 lines per page.
		int pageHeight = pjob.getPageDimension().height - margin;
		Font font = new Font("Courier New", Font.PLAIN, 8);
		pg.setFont(font); // Now we set the font and draw some text.
		FontMetrics fm = pg.getFontMetrics(font);
		int fontHeight = fm.getHeight();
		int fontDescent = fm.getDescent();
		int curHeight = margin; // we use curHeight to pace ourselves down the
		// page.
		do {
			try {
				nextLine = lnr.readLine();
				if (nextLine != null) {
					if ((curHeight + fontHeight) > pageHeight) {
						// New Page
						if (linesForThisPage == 0) {
							return codRet;
						}
						pageNum++;
						linesForThisPage = 0;
						pg.dispose();
						// Each getGraphics call on the PrintJob opens the next page; if it returns
						// null, later lines still move curHeight down but are not drawn or
						// counted.
						pg = pjob.getGraphics();
						if (pg != null) {
							pg.setFont(font);
						}
						curHeight = margin;
					}
					curHeight += fontHeight;
					if (pg != null) {
						pg.drawString(nextLine, margin, curHeight - fontDescent);
						linesForThisPage++;
						linesForThisJob++;
					}
				}
			} catch (EOFException eof) {
				log.error("error", eof);
				codRet = "OM";
				break;
			} catch (Exception e) {
				log.error("error", e);
				codRet = "OM";
				break;
			}
		} while (nextLine != null);
		return codRet;
	}

	/**
	 * Print Method
	 * 
	 * @param msg
	 *            message
	 * @param wait
	 *            show a notice after printing
	 */
	public void printIt(JFrame parent, String msg, boolean wait) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("msg:" + msg);
			log.debug("wait:" + wait);
		}

		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setJobName("nombre documento");
		PrintableClass printable = new PrintableClass();
		printable.texto = msg;

		PrinterJob job = pj;
		PageFormat format = job.defaultPage();
		format.setOrientation(PageFormat.PORTRAIT);
		job.setPrintable(printable, format);

		try {
			job.print();
			if (wait) {
				OwnOptionPane.showMessageDialog(parent, "WAIT", "Information", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (PrinterException e) {
			log.error("error", e);
		}
		log.info("fin");
	}

	// Handler for printing a simple page print job.
	class PrintableClass implements Printable {
		String texto;

		@Override
		public int print(Graphics g, PageFormat format, int page_number) {
			log.info("inicio");
			if (page_number > 0) {
				return (Printable.NO_SUCH_PAGE); // Only page 0 exists
			}
			// Translate the origin of the graphics context to the
			// upper-left corner of the imageable area of the page.
			g.translate((int) format.getImageableX(), (int) format.getImageableY());
			if (texto != null) {
				int alto = g.getFontMetrics().getHeight();
				int y = alto;
				// Lines split on "\n" are drawn in the default font, one line-height apart,
				// starting one line below the top of the imageable area; there is no wrapping and
				// no page break.
				for (String linea : texto.split("\n")) {
					g.drawString(linea, 0, y);
					y += alto;
				}
			}

			return (Printable.PAGE_EXISTS);
		}
	}
}
