package ve.com.megasoft.transaccion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.UtilFile;

/**
 * Static cleanup helpers run around a settlement. Paths are concatenated directly, so pathCaja
 * must already end with a separator.
 */
public class SettlementDepuracion {

	/** log4j Logger. */
	private static final Logger log = LogManager.getLogger(SettlementDepuracion.class);

	/**
	 * Constructor SettlementDepuracion.
	 *
	 * @throws VPosException the v pos exception
	 */
	public SettlementDepuracion() throws VPosException {
		log.info("constructor");
	}

	/**
	 * Limpiar carpeta de cierres.
	 *
	 * @param pathCaja ruta base de la caja
	 * @param indicaPrecierre indica si se va a limpiar el path de precierres
	 * 
	 * @throws VPosException
	 */
	public static void limpiarVoucherCierres(String pathCaja, boolean indicaPrecierre) throws VPosException {
		// The folder and prefix match those built by Settlement.nombreVoucher, so only files of
		// the same kind are removed.
		String pathLimpiar = pathCaja;
		String nombrebase = "";
		if ( indicaPrecierre ) {
			pathLimpiar += "precierres";
			nombrebase = "Precierre_Caja_";
		} else {
			pathLimpiar += "cierres";
			nombrebase = "Cierre_Caja_";
		} 
		try {
			UtilFile.eliminarArchivos(pathLimpiar, nombrebase);
		} catch (Exception e) {
			throw new VPosException (e);
		}
	}

	/**
	 * Limpiar la carpeta de vouchers
	 * 
	 * @throws VPosException
	 */
	public static void limpiarDirectorioVouchers(String pathCaja) throws VPosException {
		File next = null;
		if (log.isDebugEnabled())
			log.debug("file:" + pathCaja);
		// folder base de vouchers
		try {
			// Each group runs in its own try. The first failing group raises VPosException and
			// leaves the later folders untouched.
			next = new File(pathCaja + "ultTxnProc.txt");
			if (next.isFile()) {
				next.delete();
			}
			next = new File(pathCaja + "vpos.txt");
			if (next.isFile()) {
				next.delete();
			}
			next = new File(pathCaja + "prev.txt");
			if (next.isFile()) {
				next.delete();
			}
		} catch (Exception e) {
			log.fatal("error", e);
			throw new VPosException(e);
		}
		// folder de vouchers
		String pathAux = pathCaja + "vouchers";
		if (log.isDebugEnabled()) {
			log.debug("VOUCHER_ROOT file:" + pathAux);
		}
		
		try {
			// An empty prefix removes every file in the vouchers folder.
			UtilFile.eliminarArchivos(pathAux, "");
		} catch (Exception e) {
			log.fatal("error", e);
			throw new VPosException(e);
		}

		
		// folder de control files
		pathAux = pathCaja + "archivosControl" + File.separator;
		if (log.isDebugEnabled()) {
			log.debug("CONTROL_FILE_ROOT file:" + pathAux);
		}
		try {
			next = new File(pathAux + ".ultTxn.txt");
			if (next.isFile()) {
				next.delete();
			}
			next = new File(pathAux + "prev.txt");
			if (next.isFile()) {
				next.delete();
			}
		} catch (Exception e) {
			log.fatal("error", e);
			throw new VPosException(e);
		}
	}
	
	
	/**
	 * Elimina las operaciones de preautorizaciones.
	 * 
	 * @param vtid
	 * @throws VPosException
	 */
	public static void eliminarPreautorizacion(String vtid) throws VPosException {
		// Receives the detail file path; the .compl file is read from beside it. The file is
		// rewritten keeping only records with field 1 equal to 135 that are neither completed nor
		// cancelled; every other record is dropped. If nothing is left, the file is deleted.
		List<String> lArchivoCierre = null;
		List<String> lCompletitud = null;
		List<String> lAnulaciones = null;				
		List<Object> lRemover = null ;
		try {
			BufferedReader bReader = null;
			BufferedWriter bWriter = null;
			Iterator<String> iterator = null;
			Iterator<Object> iteratorRemover = null;
			Object objeto = null;
			File archivo = null;
			File archivoCompletado = null;			
			// A missing .compl file leaves lCompletitud null, which eliminarPorOperacion treats as
			// no matches.
			archivoCompletado = new File(vtid.concat(".compl"));
			//Si se encuentra el archivo con las preautorizaciones completadas
			if ( archivoCompletado.exists())
			{
				bReader = new BufferedReader(new FileReader(vtid.concat(".compl")));
				lCompletitud = getElementos(bReader);
				bReader.close();				 
			}			
			bReader = new BufferedReader(new FileReader(vtid));
			lArchivoCierre = getElementos(bReader);
			bReader.close();
			//Chequeamos si hay alguna anulacion
			lAnulaciones = getReferenciaOperacionAnulacion(lArchivoCierre);			
			iterator = lArchivoCierre.iterator();			
			lRemover = new ArrayList<Object>();  
			while (iterator.hasNext())
			{
				objeto = iterator.next();
				if ( objeto.toString().startsWith("<1>135</1>") )
				{
					//Si la pre se encuentra dentro de las completadas
				
					if (eliminarPorOperacion( objeto.toString(), lCompletitud, 20))
					{
					   	//Agregamos el elemento 
						lRemover.add(objeto);
					}
					//Si la pre se encuentra dentro de las anuladas
					else if (eliminarPorOperacion( objeto.toString(), lAnulaciones, 10))
					{						
					   	//Agregamos el elemento 
						lRemover.add(objeto);
					}	
					//Si la pre solo se ha efectuado sin completarla ni anularla
					else 
					{
						//Si la pre tiene el campo 33 en 0, se cambia a 10
						if ( objeto.toString().indexOf("<33>0</33>") > -1 ) 
						{
							// set() keeps the list size, so the running iterator stays valid. An
							// unmatched record with field 33 at 0 is stored with 10 instead.
							int posicion = lArchivoCierre.indexOf(objeto);
							String nvoValor = objeto.toString().replaceFirst("<33>0</33>", "<33>10</33>");
							if (posicion > -1) 
							{
								lArchivoCierre.set(posicion, nvoValor);							
							}
						}
					}				
				}
				else
				{
		            //Agregamos el elemento 
					lRemover.add(objeto);					
				}
				
			}
			//Eliminamos
			iteratorRemover = lRemover.iterator();
			// Removal happens after the scan, since removing during iteration would make the
			// iterator throw ConcurrentModificationException. remove(Object) drops one equal line
			// per entry, so duplicates are each removed.
			while (iteratorRemover.hasNext())
				lArchivoCierre.remove(iteratorRemover.next());
			
			//Si el Arraylist nos quedo vacio, es porque solo habia preautorizaciones completas y/o anuladas
			if (lArchivoCierre.isEmpty())			
			{
				archivo = new File(vtid);
				archivo.delete();
			}
			else
			{
				//Si el ArrayList no nos quedo vacio
				bWriter = new BufferedWriter(new FileWriter(vtid));
				iterator = lArchivoCierre.iterator();
				while (iterator.hasNext())
				{
					bWriter.write(iterator.next().toString());					
					bWriter.newLine();
				}
				bWriter.close();
			}
						
		} catch (FileNotFoundException e) {
			throw new VPosException(e);
		} catch (IOException e) {
			throw new VPosException(e);
		}
		lArchivoCierre = null;
		lCompletitud = null;
		lAnulaciones= null; 
		lRemover = null;
	
	}
	
	
	
	/**
	 * Lee todas las lineas del reader y las devuelve en una lista.
	 * 
	 * @param br El reader del cual se leeran las lineas.
	 * @throws IOException Si ocurre un error de tipo IO.
	 * @return lista La lista con las lineas leidas
	 */
	private static List<String> getElementos(BufferedReader br)
	throws IOException
	{
		List<String> lista = new ArrayList<String>();
		String elemento = null;
		try
		{
			while ((elemento = br.readLine())!= null)
			{
				lista.add(elemento); 
			}
			return lista;
		}
		catch(IOException e)
		{
			throw e;
		}
	}
	
	
	/**
	 * Revisa una lista y agrega a otra atributos especificos de
	 * un registro especifico del archivo de cierre.
	 * @param lCierre El archivo de cierre que se consultara.
	 * @return lista la lista en la que se guardara lo necesario.
	 */
	private static List<String> getReferenciaOperacionAnulacion(List<String> lCierre)
	{
		List<String> lista = new ArrayList<String>();		
		Iterator<String> iter = lCierre.iterator();
		String valor = null;
		int posInicial = 0;
		int posFinal = 0;
		while (iter.hasNext())
		{
			valor = iter.next().toString();			
			if (valor.startsWith("<1>163</1>"))
			{
				// A 163 record must carry field 9; for example "<1>163</1><9>123</9>" contributes
				// "123".
				posInicial = valor.indexOf("<9>") + 3;
				posFinal = valor.indexOf("</9>");
				lista.add(valor.substring(posInicial, posFinal));										
			}
		}
		return lista;
	}
	
	
	/**
	 * Revisa si una operacion especifica se encuentra dentro de una lista y si
	 * se encuentra debe ser eliminada.
	 * @param elemento La operacion a revisar
	 * @param lOperacion La lista que se revisara
	 * @param tOperacion Tipo de operacion que se revisara ( 10 si es una anulacion , 
	 * 20 si es una completacion)
	 */
	private static boolean eliminarPorOperacion(String elemento, List<String> lOperacion , int tOperacion)
	{
		Iterator<String> iter = null;
		boolean anulado = false;
		String valor = null;
		String elementoIn  = null;
		String elementoFn = null;
		if (lOperacion != null)
		{
			//Se definen los elementos iniciales y finales
			//de la operacion que se revisara.
			if (tOperacion == 10)
			{
				elementoIn = "<8>";
				elementoFn = "</8>";
			}
			else if (tOperacion == 20)
			{
				elementoIn= "<17>";
				elementoFn= "</17>";
			}
			if (lOperacion != null && elemento !=null)
			{
				iter = lOperacion.iterator();
				while (iter.hasNext())
				{
					// The match is a plain substring search for the wrapped value: field 8 for
					// cancellations (10) and field 17 for completions (20). One hit is enough, and
					// a null list or element gives false.
					valor = elementoIn + iter.next().toString() + elementoFn;		
					if (elemento.indexOf(valor) > -1 )
						anulado = true; 
				}
			}
		}
		return anulado;		
	 }
	
}
