/*
 * Prints voucher files on a configured printer, and printVoucher picks the route from the printer
 * type. "Normal" printers get the file's text through getFileContent, which is then written
 * straight to LPT1 or sent to an AWT print job that printLongString pages. "Fiscal" and "Fiscal
 * Archivo" printers are AbstractFiscalPrinter subclasses loaded by class name, and they receive
 * the file path itself. Errors on the Normal route are only logged, while fiscal errors are
 * rethrown as OlbPosException.
 */
package ve.com.megasoft.olbpos.util;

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
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.beans.Impresora;
import ve.com.megasoft.olbpos.exceptions.OlbPosException;

public class UtilImpresora {
	private static final Logger log = LogManager.getLogger(UtilImpresora.class);

	public static void printVoucher(String archivo, Impresora impresora, boolean retardo, boolean  eliminar) throws OlbPosException{
		if (log.isDebugEnabled()) {
			log.debug("archivo:" + archivo);
			log.debug("retardo:" + retardo);
			log.debug("eliminar:" + eliminar);
		}
		AbstractFiscalPrinter printer = null;
		AbstractFiscalPrinter archivoFiscal = null;
		Constructor constructor = null;
	
		// An empty file name prints nothing, and so does an inactive printer or an unrecognized
		// type. The retardo and eliminar flags are only logged.
		if (archivo.equals("")) return;
	    
		if(impresora.isActiva()){
			if (impresora.getTipo().equals("Normal")){
				log.debug("NO impresora fiscal");
				if ( impresora.isConexionLocal()) {
			        log.debug("conexi\u00ef\u00bf\u00bdn local");
			        printLocal( impresora.getNombre(), getFileContent( archivo, "VOUCHER" ) );
				} else {
			        log.debug("conexi\u00ef\u00bf\u00bdn NO local");
			        printRed( impresora.getNombre(), getFileContent( archivo, "VOUCHER" ) );       
				}
			} else if (impresora.getTipo().equals("Fiscal")){
				log.debug("impresora fiscal");
				try {
					// getClase holds the class name (CLASE_IMPRESORA). That class needs a
					// constructor taking one String, which here receives the port.
					constructor = Class.forName(impresora.getClase()).getDeclaredConstructor(new Class[]{String.class});
					printer = (AbstractFiscalPrinter)constructor.newInstance( new Object[]{impresora.getPuerto()} );
					// The driver receives the voucher file path, not its contents.
					printer.print(archivo);
				}
				catch (Exception e) {
					log.fatal("Error al imprimir por la impresora fiscal. Puerto=[" + impresora.getPuerto() + "] clase de implementacion=[" + impresora.getClase() + "]", e );
					throw new OlbPosException("Error al imprimir por la impresora fiscal. Puerto=[" + impresora.getPuerto() + "] clase de implementacion=[" + impresora.getClase() + "]" );
				}
			} else if (impresora.getTipo().equals("Fiscal Archivo")){
				log.debug("archivo fiscal");
				try{
				  constructor = Class.forName(impresora.getClase()).getDeclaredConstructor( new Class[]{String.class});
				  // Here the one-String constructor receives the printer path instead of the port,
				  // and the port is set afterwards through setPuertoCOM, before printing.
				  archivoFiscal = (AbstractFiscalPrinter)constructor.newInstance( new Object[]{impresora.getPath()} );
				  archivoFiscal.setPuertoCOM(impresora.getPuerto());
				  archivoFiscal.print(archivo);
				} catch(Exception e){
				  log.fatal("Error al generar archivo fiscal", e);
				  throw new OlbPosException(e.getMessage());
				}
				
			}
		}
	}
    
	/**
	 * Metodo que imprime en la impresora local
	 * 
	 * @param printer impresora
	 * @param text vaucher completo
	 */
	public static void printLocal( String printer, String text ) {
		log.info("inicio");
		
		if (log.isDebugEnabled()) {
			log.debug("printer:" + printer);
			log.debug("text:" + text);
		}
	
		try { 
			// Opening LPT1 as a file writes directly to that device. The printer argument is only
			// logged, and a failure to open the device is logged without reaching the caller.
			FileOutputStream os = new FileOutputStream( "LPT1" );
			PrintStream ps = new PrintStream( os );
			
			ps.println( text );
			
			//NUEVA PAGINA
			ps.print("\f");
			// Closing the stream after the form feed flushes both the text and the page eject to
			// the device.
			ps.close();
			
		} catch( FileNotFoundException e ) {
			log.fatal("error", e);
		}
		log.info("fin");
    }

 	/**
	 * Metodo que imprime en la impresora por la red
	 * 
	 * @param printer:
	 *            impresora
	 * @param text:
	 *            vaucher completo
	 */
	public static void printRed(String printer, String text) {
		if (log.isDebugEnabled()) {
			log.debug("printer:" + printer);
			log.debug("text:" + text);
		}
		
		try {

		JobAttributes theJobAttribs = new JobAttributes();
		// DialogType.NONE suppresses the print dialog, so the job goes to the named printer
		// without user input.
		theJobAttribs.setDialog(JobAttributes.DialogType.NONE);
		theJobAttribs.setPrinter(printer);

		PrintJob myJob = (new Frame()).getToolkit().getPrintJob(new Frame(),
				"", theJobAttribs, new PageAttributes());

			if (myJob != null) {
				Graphics g = myJob.getGraphics();
				if (g != null) {
					printLongString(myJob, g, text);
					g.dispose();
				}
				myJob.end();
			}
		} catch (HeadlessException e) {
			log.fatal("error", e);
		}
	}

	/**
	 * Imprime un texto de varias lineas, pasando a una nueva pagina cuando no cabe en la actual
	 */
	public static void printLongString(PrintJob pjob, Graphics pg, String s) {
		if (log.isDebugEnabled()) {
			log.debug("pjob:" + pjob);
			log.debug("pg:" + pg);
			log.debug("s:" + s);
		}
		
		int pageNum = 1;
		int linesForThisPage = 0;
		int linesForThisJob = 0;
		int margin = 40;

		// Make sure there's a PrintGraphics for this PrintJob
		// (not required by the API, but safer)

	    if (! (pg instanceof PrintGraphics)) { 
        	log.fatal("Graphics context not PrintGraphics"); 
    		throw new IllegalArgumentException("Graphics context not PrintGraphics"); 
    	}

    	StringReader sr = new StringReader(s);
        LineNumberReader lnr = new LineNumberReader(sr);
		
		// Usable height is the page height less a 40-point margin, and lines also start 40 points
		// from the top and left edges.
		int pageHeight = pjob.getPageDimension().height - margin;
		Font font = new Font("Courier New", Font.PLAIN, 8);
		pg.setFont(font);
		FontMetrics fm = pg.getFontMetrics(font);
		int fontHeight = fm.getHeight();
		int fontDescent = fm.getDescent();
		int curHeight = margin;
		String nextLine;
		
		try {
			do {
				nextLine = lnr.readLine();
	
				if (nextLine != null) {
				
					// Before each line, the code checks whether one more line fits. With a font
					// height of 10 and a page 792 high, pageHeight is 752: after 70 lines
					// curHeight is 740, 750 still fits, so 71 lines land on each page.
					if ((curHeight + fontHeight) > pageHeight) {
						// No more room on this page
						
						if (linesForThisPage == 0) {
							// A line that does not fit on a still-empty page would never fit, so
							// printing stops here instead of producing blank pages without end.
							break;
						}
	
						pageNum++;
						linesForThisPage = 0;
						pg.dispose();
						// Each getGraphics call on the job starts a new page, so the finished page
						// is disposed first and the font is set again on the new context.
						pg = pjob.getGraphics();
						if (pg != null) {
							pg.setFont(font);
						}
						curHeight = margin;
					}
					curHeight += fontHeight;
					if (pg != null) {
						// Text is drawn at its baseline, so subtracting the descent keeps
						// descenders inside the band that ends at curHeight.
						pg.drawString(nextLine, margin, curHeight - fontDescent);
						linesForThisPage++;
						linesForThisJob++;
					}
				}  
			}while (nextLine != null);
       } catch (EOFException eof) {
    	   log.fatal("error", eof);
       } catch (Exception e) {
		   log.fatal("error", e);
       }
       log.info("fin");
    }	
	
	public static String getFileContent( String fileName, String texto) {
	    FileInputStream fis;
	    
	    String filestring="";
	    File ffile = new File( fileName );
		
		try {
			fis = new FileInputStream( ffile );
		    BufferedInputStream bis = new BufferedInputStream( fis );
		    DataInputStream dis = new DataInputStream(bis);
	
		    try {
		        int maximo = fis.available();
		        // The buffer is one byte larger than available(), so an empty file still gets a
		        // one-byte buffer and read returns -1 rather than 0.
		        byte[] infile = new byte[maximo+1];
		
		        int filelength = dis.read(infile);				
		        // un archivo vacio devuelve -1
		        filestring= filelength > 0 ? new String(infile, 0, filelength) : "";
		
		    } catch (IOException e) {
		    	log.fatal("error", e);
		        // On a read error the returned text is an error message built from texto, and a
		        // missing file returns texto followed by NO GENERADO. Callers print either message
		        // in place of the voucher.
		        filestring = "ERROR GENERANDO "+texto;
		    } finally {
		        try {
		            dis.close();
		        } catch (IOException e) {
		            log.fatal("error", e);
		        }
		    }
		} catch (FileNotFoundException e) {
			log.fatal("error", e);
		    filestring = texto + " NO GENERADO";
		}
		if (log.isDebugEnabled()) {
			log.debug("filestring:" + filestring);
		}
		log.info("fin");
			
		return filestring;
	} 
	
}
