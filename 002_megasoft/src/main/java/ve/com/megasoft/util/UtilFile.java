package ve.com.megasoft.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Map;

import ve.com.megasoft.error.VPosException;

/**
 * Static file helpers. Apart from writeFile and evaluarPath, which raise VPosException, and
 * eliminarArchivos, which declares Exception, failures are reported through the return value or
 * printed.
 */
public class UtilFile {
	/**
	 * Returns the whole file with each line followed by Util.NEWLINE. A missing file or any read
	 * failure returns the "VPOS_ERROR_AD" message instead, so callers can tell the two apart only
	 * by the text.
	 */
	public static String getFileContent(String fileName, String texto) {
		String error = "VPOS_ERROR_AD: NO EXISTE ARCHIVO " + fileName;
		File f = new File(fileName);
		if (!f.exists()) return error;
		
		BufferedReader reader = null;
		StringBuffer contenido = new StringBuffer();
		try {
			reader = new BufferedReader(new FileReader(fileName));
			String str;
			while (reader.ready()) {
				str = reader.readLine();
				// readLine strips the original terminator, so a CRLF file comes back with
				// Util.NEWLINE after every line.
				str = str + Util.NEWLINE;
				contenido.append(str);
			}
		} catch (FileNotFoundException e) {
			return error;
		} catch (Exception e) {
			return error;
		} finally {
			// Close errors are ignored so they cannot replace the content or error already chosen.
			if (reader != null) try {reader.close();} catch (IOException e){ }
		}
		return contenido.toString();
	}

	public static boolean existeArchivo ( String file ){
		File in = new File(file);
		if( in.exists() ) 
			return true;		
		return false;
	}
	
	/**
	 * Este metodo elimina el archivo que coincida con parametro pasado
	 * 
	 * @param ruta String Ruta del archivo que se pretende eliminar
	 */
	public static void eliminarArchivo( String ruta ){
		new File( ruta ).delete();
	}
	
	/**
	 * Copia un archivo de origen a un archivo destino
	 * @param archivoOrigen El archivo que se copiara
	 * @param archivoDestino El archivo a crear con el contenido de archivoOrigen
	 */
	public static void copiarArchivo( String archivoOrigen, String archivoDestino ){
		File inputFile = new File(archivoOrigen);
		File outputFile = new File(archivoDestino);

		FileReader in = null;
		FileWriter out = null;
		try {
			int c;
			in = new FileReader(inputFile);
			// Without append, FileWriter truncates an existing destination.
			out = new FileWriter(outputFile);
			while ((c = in.read()) != -1) out.write(c);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Este metodo renombra un archivo
	 * 
	 * @param nameFile String El Archivo de origen
	 * @param nameFile2 String El nuevo Archivo renombrado
	 */
	public static boolean renameFile( String nameFile, String nameFile2 ){
		File f1 = new File(nameFile);
		File f2 = new File(nameFile2);
		return f1.renameTo(f2);
	}
	
	/**
	 * Este metodo ordena los archivos de un directorio por fecha
	 * de modificacion, del mas reciente al mas antiguo
	 * @param directorio Directorio a buscar los archivos
	 */
	public static File[] lastDateFile( String directorio ){
		
		File inboxDir = new File(directorio);
		File[] files = inboxDir.listFiles();
		if (files == null) return new File[0];
		Arrays.sort(files, new Comparator() {
			public int compare(Object o1, Object o2) {
				// Compares o2 to o1 for descending order, so index 0 holds the most recently
				// modified entry, directories included.
				return new Long(((File) o2).lastModified()).compareTo(new Long(
						((File) o1).lastModified()));
			}
		});
		return files;
	}
	
	/**
	 * Este metodo se encarga de agregar la informacion al archivo
	 * @param nameFile String Texto con el nombre y la ruta del archivo a
	 * escribir informacion
	 * @param flag boolean Identificador para verificar si la escritura es 
	 * agregada al final o creado un nuevo archivo
	 * @param record String Registro(s) a procesar
	 * @param error String Error que se obtiene de acuerdo a excepcion
	 */
	public static void writeFile( String nameFile, boolean flag, 
			String record, String error ) throws VPosException{
		
		BufferedWriter out = null;

		try{
		   // flag true appends to an existing file and false truncates it. An IOException on open
		   // or write becomes a VPosException carrying the caller's error text.
		   out = new BufferedWriter( new FileWriter( nameFile, flag ) );
		   out.write(record);		   
		   out.flush();
		}catch (IOException e){
			throw new VPosException(error);		
		}finally {
			if (out != null) try {out.close();} catch (IOException e){ }
		}		
	}
	
	/**
	 * Este metodo se encarga de comparar la fecha de modificacion
	 * de un archivo con una fecha dada
	 * @param root String Nombre y ruta del archivo
	 * @param time Calendar Objeto con la fecha para comparar 
	 * @return boolean true si la fecha de modificacion del archivo es mayor,
	 * false en caso contrario
	 */
	public static boolean compareFileDate( String root, Calendar time ){
		
		try{
			if( !existeArchivo( root ) )
				return false;
	         
			File file = new File( root );
	        // Only strictly newer counts: equal timestamps return false, as do a missing file and
	        // any exception.
	        if( file.lastModified( ) <= time.getTimeInMillis() ){
	        	return false;
	        }
		}catch( Exception ex ){
			return false;
		}
		return true;
		
	}
	
	/**
	 * Este metodo verifica la existencia de un path, en caso de 
	 * determinar que no exista, procede a crear el path. Si al
	 * intentarlo no se logra se emite un exception.
	 *
	 * @param path2 ruta/path al cual se hace referencia
	 * @throws VPosException
	 */
	public static void evaluarPath( String path2 ) throws VPosException 
	{
	    // An empty path is accepted and nothing is created.
	    if ( !path2.equals( "" )){
	        boolean success = ( new File( path2 )).exists( );
	        if ( !success ) 
	        {
	            // mkdirs also creates missing parents. False means the directory could not be
	            // created, and the code "OB" is raised.
	            success = ( new File( path2 )).mkdirs( );
	            if ( !success ){
	                throw new VPosException("OB");   
	            }
	        }
	    }
	}
	
	public static void eliminarArchivos( String directorio, String base ) throws Exception {
		File dir = new File( directorio );
		if ( dir.exists() ) {
			//LISTA DE ARCHIVOS DEL DIRECTORIO
			String[] info = dir.list();
			// list returns null when the path is not a readable directory.
			if ( info == null ) return;
			String nombre; 
			for (int i = 0; i < info.length; i++)  {
				nombre = info[i];
				// base may appear anywhere in the name, not only as a prefix. An empty base
				// matches every file. Subdirectories are never deleted.
				if ( nombre.indexOf( base ) > -1 ) {
					File next = new File ( directorio+File.separator+nombre );
					if ( next.isFile() == true ) next.delete();
				} 
			}
		}  
	}

	public static String buscarNombreArchivo( 
			String directorio, String patron, String exclusion )  {
		File dir = new File( directorio );
		if ( !dir.exists() )return "";
		
		String nombreArchivo = "";
		boolean existeArchivo = false;
		
		File[] archivos = lastDateFile( directorio );
		// Stops at the first hit, which is the newest because lastDateFile sorts newest first.
		// Matching uses the whole path, so directory names count too. An empty exclusion matches
		// every path, so "" is returned.
		for ( int index = 0; index < archivos.length && !existeArchivo; index++ )  {
			if ( archivos[index].getPath().indexOf( patron ) >= 0   &&  
				    ( archivos[index].getPath().indexOf( exclusion ) < 0 ) ) {
				
				nombreArchivo = archivos[index].getPath();
				existeArchivo = true;
			}
		}
		
		return nombreArchivo;
	}
	
	public static void borrarArchivo(String archivo) {
		File f = new File( archivo );
		if ( f.exists() == true ) f.delete();
	}
	
	/**
	 * Contents go depth-first because File.delete fails on a non-empty directory.
	 */
	public static void borrarDirectorio(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			for(int i=0; files != null && i<files.length; i++) {
				if(files[i].isDirectory()) {
					borrarDirectorio(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		
		// Also runs when path does not exist, in which case delete just returns false.
		path.delete();
	}
	
	public static String archivoToString(String fileName) {
		File file = new File( fileName );
		String line = "";
		BufferedReader br = null;
		try {
			InputStreamReader streamReader = new InputStreamReader( 
					new FileInputStream( file ) );

			br = new BufferedReader( streamReader );
			line = new String();
			
			while( br.ready() ) {
				// Lines are joined with no separator, so line breaks are lost. A missing file
				// yields "" after printing the stack trace.
				line = line + br.readLine();
			}
			
		} catch( FileNotFoundException e ) {
			e.printStackTrace();
		} catch( IOException e ) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return line;
	}
    
    /**
     *  Split el contenido del archivo en registros usando el "|" como delimita-
     *  dor. A partir de la informacion se construye una tabla con clave y con-
     *  tenido.
	 *
	 * @param archivo String  Archivo a leer
	 * @param txn	  Map  Contenido del archivo
     */
    public static void initArchivo( String archivo , Map<String,String> txn ){
        
        if ( UtilFile.existeArchivo( archivo ) ) {
            
            BufferedReader in = null;
            try {
                String registro, key, contenido; int index;
                in = new BufferedReader( new FileReader( archivo ) );
                while ( ( registro = in.readLine() ) != null )  {
                    // Splits at the first '|' only, so later '|' stay in the value. A line with no
                    // '|' or a leading '|' becomes a key with empty content. With duplicate keys
                    // the last line wins. Read errors keep the entries loaded so far.
                    if ( ( index = registro.indexOf( '|' ) ) > 0 ) {
                        key = registro.substring( 0, index );
                        contenido = registro.substring( index + 1 );
                    } else {
                        key = registro;
                        contenido = "";
                    }
                    txn.put( key, contenido );
                }
                
            } catch ( FileNotFoundException e ) {
            } catch ( IOException e ) {
            }finally {
				if (in != null) try{in.close();} catch (IOException e){ }
            }
        }
    }
    
    
    /**
     * Describe como obtener la ultima linea de un archivo.
     * @param fileName String que contiene el archivo.
     * @return String que contiene la ultima linea encontrada.
     */
	public static String getLastLineOfFile(String fileName) {
		File file = new File(fileName);
		String line = "";
		InputStreamReader streamReader = null;
        BufferedReader br = null;

        try {
			streamReader = new InputStreamReader(new FileInputStream(file));
			br = new BufferedReader(streamReader);
			line = new String();
			// Keeps only the last line read. A missing or empty file gives "".
			while ( br.ready() ) {
				line = br.readLine();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (br != null) try {br.close();} catch (Exception e){ }
		}
		return line;
	}

}
