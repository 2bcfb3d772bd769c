package ve.com.megasoft.olbpos.util;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utilitarios
 */
public class UtilPos {
	private static final Logger log = LogManager.getLogger(UtilPos.class);
	
	public static final String FORMATO_FECHA = "dd-MM-yyyy HH:mm:ss";
	public static final String FORMATO_FECHA_FULL = "ddMMyyyyHHmmss";
	public static final String FORMATO_DDMMYY = "dd/MM/yyyy";
	public static final String FORMATO_YYMMDD = "yyyy-MM-dd";
	public static final String FORMATO_YYYYMMDD = "yyyyMMdd";
	public static final String FORMATO_HHMMSS  = "HHmmss";
	public static final String FORMATO_HORA = "HH:mm:ss";
	
	public static String convertirFecha(Date fecha) {
		String fechaSalida = "";
		try {
			// A new formatter per call, because SimpleDateFormat is not thread-safe. A null date
			// ends up in the catch and yields "".
			SimpleDateFormat format = new SimpleDateFormat(FORMATO_FECHA);
			fechaSalida =  format.format(fecha);			
		} catch (Exception e) {
			fechaSalida = "";
		}
		return fechaSalida;
	}

	public static String getSysDate() {
		return new SimpleDateFormat(FORMATO_FECHA).format(new Date());
	}
	
	public static String getSysDateFull() {
		return new SimpleDateFormat(FORMATO_FECHA_FULL).format(new Date());
	}
	
	/**
	 * Analiza un arreglo de trazas de error
	 * 
	 * @param stkE
	 * @return
	 */
	public static String analizarTraza(StackTraceElement[] stkE){
		StringBuffer strB = new StringBuffer();
		for (int i=0; i<stkE.length; i++){
			strB.append("Clase:" + stkE[i].getClassName());
			strB.append("\nM\u00ef\u00bf\u00bdtodo:" + stkE[i].getMethodName());
			strB.append("\nL\u00ef\u00bf\u00bdnea:" + stkE[i].getLineNumber() + "\n");
		}
		return strB.toString();
	}	
		
	/**
	 * Convierte string con fecha a Date. si retorna un error entonces NO es un String/Date
	 * 
	 * @param fechaString
	 * @param formato
	 * @return
	 * @throws ParseException
	 */
	public static Date StringToDate(String fechaString, String formato) throws ParseException{
		Date fecha = null;
		// Null or empty input gives null rather than an exception.
		if ((fechaString != null) && (!fechaString.equals(""))){
			SimpleDateFormat sdf = new SimpleDateFormat(formato);
			fecha = sdf.parse(fechaString);
		}		
		return fecha;
	}
	
	/**
	 * Convierte un Date a String
	 * 
	 * @param fechaDate
	 * @param formato
	 * @return
	 * @throws ParseException
	 */
	public static String DateToString(Date fechaDate, String formato) throws ParseException{
		String fecha = null;
		// A null date gives null.
		if (fechaDate != null){
			SimpleDateFormat sdf = new SimpleDateFormat(formato);
			fecha = sdf.format(fechaDate);
		}
		return fecha;
	}
	
	/**
	 * Retorna un objeto Date con el formato dd-MM-yyyy HH:mm:ss ajustado / convertido de acuerdo a la zona horaria
	 * 
	 * @param timeZone
	 * @return
	 * @throws Exception
	 */
	public static Date getDateByTimeZone(TimeZone timeZone) throws Exception{
		if (timeZone==null)
			throw new Exception("No se entrego una zona horaria");		
		
		Date date = new Date();
		// Formats the current instant in the given zone, then parses it back in the default zone.
		// The result's default-zone wall clock shows the other zone's time, with milliseconds
		// dropped.
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		df.setTimeZone(timeZone);
		return StringToDate(df.format(date), "dd-MM-yyyy HH:mm:ss");
	}
	
	/**
	 * Rellena con el caracter indicado de acuerdo al largo indicado un string dado, 
	 * tambien se indica si el rellenado es a la derecha
	 * 
	 * @param src data a ser usada
	 * @param c caracter a a?adir/concatenar
	 * @param length largo a concatenar
	 * @param right indica si es a la derecha o izquierda
	 * @return
	 */
	
	public static final String rellenarCaracteres(String src, char c, int length, boolean right) {
		// A null source is treated as a single space and then padded.
		if (src == null) {
			src = " ";
		}
		StringBuffer filler = new StringBuffer();
		for (int i = 0; i < length - src.length(); i++)
			filler.append(c);
		// Example: ("7", '0', 3, false) gives "007".
		if (right) {
			src = src.concat(filler.toString());
		} else {
			src = filler.append(src).toString();
		}
		return src;
	}	
	
    /**
	 * Rellena truncando con el caracter indicado de acuerdo al largo indicado un string dado, 
	 * tambien se indica si el rellenado es a la derecha
	 * 
	 * @param src data a ser usada
	 * @param c caracter a a?adir/concatenar
	 * @param length largo a concatenar, y tambien limitar en caso de qeu supere la longitud deseada
	 * @param right indica si es a la derecha o izquierda
	 * @param truncar indica que se quiere tranccar en funcion del length
	 * @return
	 */
	
	public static final String rellenarCaracteres(String src, char c, int length, boolean right, boolean truncar) {
		if (src == null) {
			src = " ";
		}
		
		//SI ES NECESARIO TRUNCAR EL CUERPO DE TEXTO...
		if (truncar){
			// Too long a source is cut to length and returned without padding. For example
			// ("ABCDEF", ' ', 4, true, true) gives "ABCD".
			if (src.length() > length){ //TRUNCAR
				src = src.substring(0, length);
				return src;
			}
		}
		
		StringBuffer filler = new StringBuffer();
		for (int i = 0; i < length - src.length(); i++)
			filler.append(c);
		if (right) {
			src = src.concat(filler.toString());
		} else {
			src = filler.append(src).toString();
		}
		return src;
	}
	
	 /** 
   	 * Rellena concatenando con el caracter indicado de acuerdo al largo indicado un string dado,
   	 *  tambien se indica si el rellenado es a la derecha y se trunca para en caso de ser necesario
   	 *   disminuir el size de la cadena
   	 *  
   	 * @param src data a ser usada 
   	 * @param c caracter a a?adir/concatenar
   	 * @param length largo a concatenar
   	 * @param right indica si es a la derecha o izquierda
   	 * @return String con la cadena original concatenada
   	 */
   
   public static final String rellenarCaracteresTrunc(String src,  char c, int length, boolean right) {
       try {
           if (src == null) {
               src = " ";
           } else if (src.length() > length) {
               src = src.substring(0, length);
           }

           StringBuffer filler = new StringBuffer();
           for (int i = 0; i < Math.abs(length - src.length()); i++) {
               filler.append(c);
           }
   
           if (right) {
               src = src.concat(filler.toString());
           } else {
               src = filler.append(src).toString();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return src;
   }
   
	/**
	 * Convierte la duracion, especificadas en milisegundos, en 00:00:00 :
	 * 
	 * @param milisegundos
	 * @return
	 */
	public static String milisegundosFormateados(long milisegundos) {
		
		// Example: 3723000 ms gives "01:02:03".
		String horas = rellenarCaracteres(String.valueOf(Math .abs(milisegundos / 3600000)), '0',2, false);
		long restohora = milisegundos % 3600000;
		String minutos = rellenarCaracteres(String.valueOf(restohora / 60000), '0',2, false);
		long restominutos = restohora % 60000;
		String segundos = rellenarCaracteres(String.valueOf(restominutos / 1000), '0',2, false);
	
		return horas+":"+minutos+":"+segundos;
		}
    
    /**
     * Expects a two-digit month, "01" to "12"; anything else gives "". The result is an English
     * abbreviation.
     */
    public static String mesEnLetras(String mes) {
		String rMes = "";
        if( mes.equals( "01" ) ) {
            rMes="JAN";
        } else if( mes.equals( "02" ) ) {
            rMes="FEB";
        } else if( mes.equals( "03" ) ) {
            rMes="MAR";
        } else if( mes.equals( "04" ) ) {
            rMes="APR";
        } else if( mes.equals( "05" ) ) {
            rMes="MAY";
        } else if( mes.equals( "06" ) ) {
            rMes="JUN";
        } else if( mes.equals( "07" ) ) {
            rMes="JUL";
        } else if( mes.equals( "08" ) ) {
            rMes="AUG";
        } else if( mes.equals( "09" ) ) {
            rMes="SEP";
        } else if( mes.equals( "10" ) ) {
            rMes="OCT";
        } else if( mes.equals( "11" ) ) {
            rMes="NOV";
        } else if( mes.equals( "12" ) ) {
            rMes="DEC";
        }
        return rMes;
	}
		
	public static void sleep( int tiempoEspera) {
		try {
			// An interruption ends the wait early; it is only logged, not propagated.
			Thread.sleep(tiempoEspera);
		} catch (InterruptedException ex) {
			log.fatal("error", ex);
		}
	}
	
	public static String currencyFormat(BigDecimal n) {
	    NumberFormat format = NumberFormat.getCurrencyInstance( new Locale ("es", "VE") );
	    if (format instanceof DecimalFormat) {
	        DecimalFormat df = (DecimalFormat)format;
	        // These symbols come from a default-locale DecimalFormat, so separators follow the
	        // default locale. Only the currency and the "Bs. " symbol are set.
	        DecimalFormatSymbols dfs = new DecimalFormat().getDecimalFormatSymbols();
	    
	        dfs.setCurrency(df.getCurrency());
	        dfs.setCurrencySymbol("Bs. ");
	        df.setDecimalFormatSymbols( dfs );
	    }
	    return format.format(n);
	}
	
	 /**
	  * Reemplaza los caracteres especiales encontrados en la cadena de texto {@code texto}
	  * por sus equivalentes mas cercanos
	  * 
	  * @param texto cadena en donde reemplazar caracteres especiales
	  * @return cadena equivalente sin caracteres especiales
	**/
	public static String reemplazarAcentos(String texto) {
		String output = texto;
		
		if (! Objects.isNull(texto)) {
            // NFD splits an accented letter into base and mark, and the non-ASCII filter drops the
            // mark. For example "canción" becomes "cancion". A character with no ASCII base is
            // dropped entirely. Null is returned as null.
            output = Normalizer.normalize(texto, Normalizer.Form.NFD);
            output = output.replaceAll("[^\\p{ASCII}]", "");
        }

		return output;
	}
	
	public static String obfuscarTexto(String texto, int caracteresVisibles) {
		// The text must not be null.
		char[] textoRaw = texto.toCharArray();
		// All but the last caracteresVisibles characters are masked, e.g. ("12345678", 4) gives
		// "XXXX5678". A count of the full length or more masks nothing.
		for (int i=0; i<texto.length() - caracteresVisibles; i++) {
			textoRaw[i] = 'X';
		}
		return new String(textoRaw);
	}
	
	public static String comaPorPunto(String monto) {
		// Null gives "". Example: "12,50" becomes "12.50".
		return monto == null ? "" : monto.replace(",", ".");
	}
}
