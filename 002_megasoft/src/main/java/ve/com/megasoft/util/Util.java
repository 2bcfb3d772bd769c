/*
 * Static text and runtime helpers with no instance state. The tag tools build on one another:
 * sustituirTags and eliminarTags use tagMessage, replace and eliminarLinea to strip or keep blocks
 * marked by paired angle-bracket tags. obtenerLineas wraps text through formatMsg.
 * enmascararCamposSensibles masks values in a comma-separated key=value frame using
 * enmascararNumeroTarjeta and replace. getGetters and eliminarGettersAndSetters share one getter
 * test. The only shared state is the logger, the public static fields, and the ThemeMetal fields
 * written by rellenarModoAmpliado.
 */
package ve.com.megasoft.util;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;

public class Util {

    private static final Logger log = LogManager.getLogger(Util.class);
    public static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Public and mutable, and never assigned in this class, so it stays null until other code sets
     * it.
     */
    public static String CONFIG_ROOT;
    /**
     * One codec instance shared by every caller through this public static field.
     */
    public static Base64 base64 = new Base64();

    /**
     * Metodo para enmascarar el número de la tarjeta
     *
     * @param valorClaro
     * @return
     */
    public static String enmascararNumeroTarjeta(String valorClaro) {

        // Keeps the first six and last four characters and puts asterisks in between. For 16
        // characters, len is 6 and maximo is 10, so the result is chars 0-5, then six stars, then
        // chars 12-15. For 6 to 10 characters, len is 0, so the value comes back unchanged. A null
        // value throws at length().
        String valorEnmascarado = "";
        int maximo = 10;

        valorEnmascarado = valorClaro;
        int len;
        if (valorEnmascarado.length() > maximo) {
            len = valorEnmascarado.length() - maximo;
        } else {
            len = 0;
            maximo = valorEnmascarado.length();
        }

        char[] complemento = new char[len];

        Arrays.fill(complemento, '*');

        // This guard keeps substring(0, 6) in range, so values of five characters or fewer are
        // returned as they are.
        if (valorEnmascarado.length() > 5) {
            valorEnmascarado = valorEnmascarado.substring(0, 6) + (new String(complemento)) + valorEnmascarado.substring(len + 6, len + maximo);
        }

        return valorEnmascarado;
    }

    /**
     * Metodo para enmascarar una cadena
     *
     * @param valorClaro
     * @return
     */
    public static String enmascararString(String valorClaro) {

        // Same steps as enmascararNumeroTarjeta, so both give identical output for the same input.
        String valorEnmascarado = "";
        int maximo = 10;

        valorEnmascarado = valorClaro;
        int len;
        if (valorEnmascarado.length() > maximo) {
            len = valorEnmascarado.length() - maximo;
        } else {
            len = 0;
            maximo = valorEnmascarado.length();
        }

        char[] complemento = new char[len];

        Arrays.fill(complemento, '*');

        if (valorEnmascarado.length() > 5) {
            valorEnmascarado = valorEnmascarado.substring(0, 6) + (new String(complemento)) + valorEnmascarado.substring(len + 6, len + maximo);
        }

        return valorEnmascarado;
    }

    /**
     * Metodo para obtener el contenido de un tag
     *
     * @param record
     * @param tag
     * @return
     */
    public static String tagMessage(String record, String tag) {
        // Takes the text between the first opening tag and the first closing tag after it; for
        // example, "<A>12</A>" with tag "A" gives "12". A missing tag and an empty element both
        // give "", and callers cannot tell them apart.
        String tagOpen = "<" + tag + ">";
        int begin = record.indexOf(tagOpen);
        // When begin is -1 the search starts at 0, but the begin check below still rejects the
        // result.
        int end = record.indexOf("</" + tag + ">", begin + 1);
        if (begin >= 0 && end >= 0) {
            return record.substring(begin + tagOpen.length(), end);
        } else {
            return "";
        }
    }

    /**
     * Metodo para evaluar si el path existe sino existe lo crea.
     *
     * @param path
     * @throws VPosException
     */
    public static void evaluarPath(String path) throws VPosException {
        // An empty path does nothing, and any existing path is accepted. Otherwise mkdirs also
        // creates missing parents, and a failure raises VPosException with code "OB".
        if (!path.equals("")) {
            boolean success = (new File(path)).exists();
            if (!success) {
                // se crea el path
                success = (new File(path)).mkdirs();
                if (!success) {
                    throw new VPosException("OB");
                } // if
            } // if
        } // if
    } // evaluarPath

    /**
     * Metodo para sustituir los tags segun su okTag y nokTag
     *
     * @param okTag
     * @param nokTag
     * @param fuente
     * @return
     */
    public static String sustituirTags(String fuente, String okTag, String nokTag) {
        // se saca el contenido del OK_TAG, es decir se eliminan los bloques NOK y se le quitan los OK_TAGs
        String retorno = fuente;
        // Each pass removes every copy of the first NOK block, because replace is global, then
        // looks again. For example, "a<OK>x</OK><NOK>y</NOK>" ends as "ax". An empty first block
        // "<N></N>" yields "" and ends the loop, so it and any later NOK blocks stay.
        String contenidoTag = tagMessage(retorno, nokTag);

        while (!contenidoTag.equals("")) {
            retorno = replace(retorno, "<" + nokTag + ">" + contenidoTag + "</" + nokTag + ">", "");
            contenidoTag = tagMessage(retorno, nokTag);
        } // while
        retorno = replace(retorno, "<" + okTag + ">", "");
        retorno = replace(retorno, "</" + okTag + ">", "");
        return retorno;
    } // sustituirTags

    /**
     * Replaces the content of the first element with valor and keeps its tags; "<M>1</M>" with "9"
     * becomes "<M>9</M>". The record comes back unchanged when either tag is missing.
     */
    public static String modificarTags(String record, String tag, String valor) {
        String tagOpen = "<" + tag + ">";
        int begin = record.indexOf(tagOpen);
        int end = record.indexOf("</" + tag + ">", begin + 1);
        if (begin >= 0 && end >= 0) {
            String retorno = record.substring(0, begin + tagOpen.length());
            retorno = retorno + valor;
            retorno = retorno + record.substring(end, record.length());
            return retorno;
        }
        return record;
    }

    /**
     * Metodo para elimnar los tags segun su okTag y nokTag
     *
     * @param okTag
     * @param nokTag
     * @param fuente
     * @return
     */
    public static String eliminarTags(String fuente, String okTag, String nokTag) {
        // Unlike sustituirTags, this drops the whole line holding each NOK opening tag. The loop
        // ends only because each eliminarLinea call removes one occurrence of the tag.
        String retorno = fuente;
        // se borran las lineas que contienen el nokTag
        while (retorno.indexOf("<" + nokTag + ">") >= 0) {
            retorno = eliminarLinea(retorno, "<" + nokTag + ">");
        }//while 
        retorno = replace(retorno, "<" + okTag + ">", "");
        retorno = replace(retorno, "</" + okTag + ">", "");
        return retorno;
    } // eliminarTags

    /**
     * Replaces literally and without overlap, left to right. Scanning resumes after each match, so
     * replacement text is never rescanned; replace("aaa", "aa", "b") gives "ba". A null origen
     * gives "". An empty patron makes indexOf return inicio forever, so the pattern must be
     * non-empty.
     */
    public static String replace(String origen, String patron, String reemplazo) {
        if (origen != null) {
            int len = patron.length();
            StringBuffer sb = new StringBuffer();
            int found = -1;
            int inicio = 0;

            while ((found = origen.indexOf(patron, inicio)) != -1) {
                sb.append(origen.substring(inicio, found));
                sb.append(reemplazo);
                inicio = found + len;
            }
            sb.append(origen.substring(inicio));
            return sb.toString();
        } else {
            return "";
        }
    } // replace

    public static String printFiscal(String reporte) {
        String retorno = reporte;

        // These steps map acute and grave vowels of both cases to plain vowels and the tilde N of
        // both cases to uppercase N. They also drop standalone accent marks and the inverted
        // question mark, and widen tabs to three spaces. A null report yields "" through replace.
        retorno = replace(reporte, "\u00b4", "");
        retorno = replace(retorno, "\u00bf", "");
        retorno = replace(retorno, "\u00d1", "N");
        retorno = replace(retorno, "\u00f1", "N");
        retorno = replace(retorno, "`", "");
        retorno = replace(retorno, "\u00a8", "");

        retorno = replace(retorno, "\u00e1", "a");
        retorno = replace(retorno, "\u00e9", "e");
        retorno = replace(retorno, "\u00ed", "i");
        retorno = replace(retorno, "\u00f3", "o");
        retorno = replace(retorno, "\u00fa", "u");

        retorno = replace(retorno, "\u00c1", "A");
        retorno = replace(retorno, "\u00c9", "E");
        retorno = replace(retorno, "\u00cd", "I");
        retorno = replace(retorno, "\u00d3", "O");
        retorno = replace(retorno, "\u00da", "U");

        retorno = replace(retorno, "\u00e0", "a");
        retorno = replace(retorno, "\u00e8", "e");
        retorno = replace(retorno, "\u00ec", "i");
        retorno = replace(retorno, "\u00f2", "o");
        retorno = replace(retorno, "\u00f9", "u");

        retorno = replace(retorno, "\t", "   ");

        return retorno;
    }

    public static Date stringToDate(String sDate, String formato) {
        // A new formatter is built per call. On a ParseException the error is logged as fatal and
        // the current time is returned, so bad input looks like "now" to the caller.
        SimpleDateFormat df = new SimpleDateFormat(formato);

        Date date;
        try {
            date = df.parse(sDate);
        } catch (ParseException e) {
            log.fatal("error", e);
            date = new Date();
        }
        return date;
    }

    /**
     * Greedy word wrap: each token gets one trailing space, and a line is emitted when adding the
     * next word would pass maximo. With maximo 16, "HOLA MUNDO DE PRUEBA" gives "HOLA MUNDO DE "
     * (14 chars), because adding "PRUEBA " would reach 21, and then "PRUEBA ".
     */
    public static String formatMsg(String origen, String separador, int maximo, char align) {
        String texto = "";
        StringTokenizer itemsMsg;
        String palabra = "";
        String tmp = "";

        itemsMsg = new StringTokenizer(origen, separador);
        while (itemsMsg.hasMoreElements()) {
            palabra = itemsMsg.nextToken() + " ";
            // A word longer than maximo still lands on its own line. If it is the first token, an
            // empty line (just NEWLINE) is emitted before it.
            if ((tmp.length() + palabra.length()) > maximo) {
                // For 'R', MyString.stringFormat receives the line length plus half the free
                // space; for example, a 10-char line with maximo 16 gives width 13. Other align
                // values leave the line as built.
                texto += (align == 'R' ? MyString.stringFormat(tmp, tmp.length() + ((maximo - tmp.length()) / 2)) : tmp) + NEWLINE;
                tmp = "";
            }
            tmp += palabra;
        }
        // This final flush always runs, so an origen with no tokens returns a single NEWLINE.
        texto += (align == 'R' ? MyString.stringFormat(tmp, tmp.length() + ((maximo - tmp.length()) / 2)) : tmp) + NEWLINE;

        return texto;
    }

    /**
     * Cuts from the character before the pattern up to, but not including, the next '\n'. That
     * drops the preceding newline and keeps the following one. For example, "a\nX b\nc" with "X"
     * gives "a\nc". The pattern must sit at index 1 or later with a '\n' after it, or substring
     * throws.
     */
    public static String eliminarLinea(String fuente, String patron) {
        String retorno = fuente;
        int inicio, fin;

        if ((inicio = fuente.indexOf(patron)) >= 0) {
            fin = fuente.indexOf('\n', inicio);
            retorno = fuente.substring(0, inicio - 1) + fuente.substring(fin);
        }

        return retorno;
    } // eliminarLinea

    /**
     * Removes from the character before patronInicio through the end of patronFin. Because of ">
     * 0", a pattern at index 0 is left alone. patronFin must occur after patronInicio, or
     * substring throws.
     */
    public static String eliminarLinea(String fuente, String patronInicio, String patronFin) {
        String retorno = fuente;
        int inicio, fin;

        if ((inicio = fuente.indexOf(patronInicio)) > 0) {
            fin = fuente.indexOf(patronFin, inicio);
            retorno = fuente.substring(0, inicio - 1) + fuente.substring(fin + patronFin.length());
        }

        return retorno;
    } // eliminarLinea   

    /**
     * Replaces the '\n' ending the pattern's line with two NEWLINEs and then linea. For example,
     * "a X\nb" with "X" and "L" gives "a X" + NEWLINE + NEWLINE + "Lb", so linea runs into the old
     * next line unless it ends with a separator. A '\n' must follow the pattern.
     */
    public static String insertarLinea(String fuente, String patron, String linea) {
        String retorno = fuente;
        int inicio, fin;

        if ((inicio = fuente.indexOf(patron)) > 0) {
            fin = fuente.indexOf('\n', inicio);
            retorno = fuente.substring(0, fin) + NEWLINE + NEWLINE + linea + fuente.substring(fin + 1);
        }

        return retorno;
    } // insertarLinea   

    /**
     * Prefixes the line count to the text. Up to 16 characters gives "1" plus the text as is.
     * Longer text is wrapped at 16 by formatMsg, and its lines are joined with char 28 instead of
     * newlines. Trailing spaces from formatMsg stay, and counts above 9 take more than one digit.
     */
    public static String obtenerLineas(String textoConf) {
        int cantidad = 1;
        String texto = textoConf;
        // si cabe en una linea se envia sin formato
        if (texto.length() > 16) {
            // texto se parte construyendo las líneas
            int index = 0;
            texto = Util.formatMsg(texto, " ", 16, 'L');
            StringTokenizer lineas = new StringTokenizer(texto, Util.NEWLINE);
            // StringTokenizer treats every character of NEWLINE as a delimiter and skips empty
            // tokens. When wrapping leaves one line, texto keeps formatMsg's trailing NEWLINE.
            int len = lineas.countTokens();
            cantidad = len;
            if (len > 1) {
                texto = "";
                while (lineas.hasMoreTokens()) {
                    index++;
                    texto += lineas.nextToken() + (index == len ? "" : String.valueOf((char) 28));
                }
            }
        }
        return cantidad + texto;
    }

    /**
     * Restoring the interrupt flag lets callers further up still see the interruption after this
     * method returns early.
     */
    public static void sleep(int tiempoEspera) {
        try {
            Thread.sleep(tiempoEspera);
        } catch (InterruptedException ex) {
            log.fatal("error", ex);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Keeps only the public methods that fail both isGetter and isSetter. The list is raw and
     * typed as ArrayList.
     */
    public static ArrayList eliminarGettersAndSetters(Method[] metodos) {

        ArrayList metodosSinGetSet = new ArrayList();

        for (int i = 0; i < metodos.length; i++) {
            Method m = metodos[i];
            if (!isGetter(m) && !isSetter(m)) {
                int modifiers = m.getModifiers();
                if (Modifier.isPublic(modifiers)) {
                    metodosSinGetSet.add(m);
                }
            }
        }

        return metodosSinGetSet;
    }

    private static boolean isGetter(Method method) {

        // Only zero-argument "get" methods returning exactly String count. A getX() returning int
        // is not a getter, so eliminarGettersAndSetters keeps it and getGetters skips it.
        if (method.getName().startsWith("get") && (method.getParameterTypes().length == 0) && (String.class.equals(method.getReturnType()))) {
            return true;
        }

        return false;
    }

    private static boolean isSetter(Method method) {
        // Any name starting with "set" that takes exactly one parameter counts, whatever the
        // return type or parameter type.
        if (!method.getName().startsWith("set")) {
            return false;
        }
        if (method.getParameterTypes().length != 1) {
            return false;
        }
        return true;
    }

    public static boolean isNumber(String cadena) {
        // The pattern is compiled on each call. Without flags, \d matches ASCII digits only, and
        // matches() needs the whole string, so "", signs and decimal points all give false; null
        // also gives false.
        Pattern numberPattern = Pattern.compile("\\d+");
        return cadena != null && numberPattern.matcher(cadena).matches();
    }

    /**
     * Uses the same narrow getter test as eliminarGettersAndSetters but does not require public
     * methods.
     */
    public static ArrayList getGetters(Method[] metodos) {

        ArrayList metodosGetter = new ArrayList();

        for (int i = 0; i < metodos.length; i++) {
            Method m = metodos[i];
            if (isGetter(m)) {
                metodosGetter.add(m);
            }
        }
        return metodosGetter;
    }

    public static int getAnio() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String getFechaActual() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so month 1 day
        // 12 and month 11 day 2 both end in "112".
        return "" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Writes static fields on ThemeMetal, so the values apply to every reader of those fields.
     */
    public static void rellenarModoAmpliado(String fontAmpliado, int factor, int jBottonWidth, int jBottonHeight, int jComboHeight) {
        ThemeMetal.fontAmpliado = fontAmpliado;
        ThemeMetal.factor = factor;
        ThemeMetal.jBottonWidth = jBottonWidth;
        ThemeMetal.jBottonHeight = jBottonHeight;
        ThemeMetal.jComboHeight = jComboHeight;
    }

    public static void printInformationJVM() {
        // Sizes use integer division by 1024. The Java version comes from the package manifest,
        // and if it is absent getImplementationVersion returns null, which is appended as "null".
        StringBuffer classMemory = new StringBuffer(" AL INICIAR Current Heap: " + (Runtime.getRuntime().totalMemory() / 1024) + " Kb");
        classMemory.append(" MaxMemory Heap: " + (Runtime.getRuntime().maxMemory() / 1024) + " Kb");
        classMemory.append(", FreeMemory Heap: " + (Runtime.getRuntime().freeMemory() / 1024) + " Kb");
        classMemory.append(", Java versi\u00f3n: " + Runtime.class.getPackage().getImplementationVersion());
        classMemory.append(", Operating system architecture: " + System.getProperty("os.arch"));
        classMemory.append(", Operating system name: " + System.getProperty("os.name"));
        classMemory.append(", Operating system version: " + System.getProperty("os.version"));

        log.info(classMemory);
    }

    /**
     * Metodo para enmascarar los campos sensibles de una trama
     *
     * @param datos
     * @return
     */
    public static String enmascararCamposSensibles(String datos) {

        // Works on a comma-separated frame of key=value pairs, and each block below handles only
        // the first occurrence of its key.
        String nuevosDatos = datos;
        String aux = "";
        String valorOriginal = "";
        String valorReemplazo = "";
        int posI = nuevosDatos.indexOf("b035=");
        int posF = nuevosDatos.indexOf(",", posI);

        // Enmascarar Campo 35 o 2,    ( Numero de la tarjeta )
        if (posI > -1) {
            // The value runs from the second character after "b035=" to two characters before the
            // next '=', so another '=' must follow the key. It is masked with
            // enmascararNumeroTarjeta, and replace swaps every copy of it anywhere in the frame.
            posI = posI + 5;
            int separador = nuevosDatos.indexOf("=", posI) - 1;
            posI++;
            valorOriginal = nuevosDatos.substring(posI, separador);
            valorReemplazo = enmascararNumeroTarjeta(valorOriginal);
            nuevosDatos = Util.replace(nuevosDatos, valorOriginal, valorReemplazo);
        }

        // Enmascarar Campo 35 o 2,    ( Numero de la tarjeta )
        posI = nuevosDatos.indexOf("b002=");
        // Same extraction and frame-wide replacement as the b035 block, for key b002.
        posF = nuevosDatos.indexOf(",", posI);
        if (posI > -1) {
            posI = posI + 5;
            int separador = nuevosDatos.indexOf("=", posI) - 1;
            posI++;
            valorOriginal = nuevosDatos.substring(posI, separador);
            valorReemplazo = enmascararNumeroTarjeta(valorOriginal);
            nuevosDatos = Util.replace(nuevosDatos, valorOriginal, valorReemplazo);
        }

        // Enmascarar cid    ( Identificacion ) 
        posI = nuevosDatos.indexOf("cid=");
        posF = nuevosDatos.indexOf(",", posI);
        // The cid value, up to the next comma, becomes the same number of asterisks, taken from a
        // 13-star literal, so values longer than 13 throw. A comma must follow the value.
        if (posI > -1) {
            posI = posI + 4;
            valorOriginal = nuevosDatos.substring(posI, posF);
            valorReemplazo = "*************".substring(0, valorOriginal.length());

            aux = nuevosDatos.substring(0, posI);
            aux = aux + valorReemplazo;
            aux = aux + nuevosDatos.substring(posF, nuevosDatos.length());
            nuevosDatos = aux;
        }

        // Enmascarar cvv2     ( CVV )  sólo si el campo no viene con valor 0
        if (nuevosDatos.indexOf("cvv2=0,") == -1 && !nuevosDatos.endsWith("cvv2=0")) {
            posI = nuevosDatos.indexOf("cvv2=");
            posF = nuevosDatos.indexOf(",", posI);
            if (posI > -1) {
                posI = posI + 5;
                valorReemplazo = "****";

                aux = nuevosDatos.substring(0, posI);
                aux = aux + valorReemplazo;
                aux = aux + nuevosDatos.substring(posF, nuevosDatos.length());
                nuevosDatos = aux;
            }
        }

        // Enmascarar Campo 52
        posI = nuevosDatos.indexOf("b052=");
        posF = nuevosDatos.indexOf(",", posI);
        if (posI > -1) {
            posI = posI + 5;
            valorOriginal = nuevosDatos.substring(posI, posF);
            valorReemplazo = "*****************".substring(0, valorOriginal.length());

            aux = nuevosDatos.substring(0, posI);
            aux = aux + valorReemplazo;
            aux = aux + nuevosDatos.substring(posF, nuevosDatos.length());
            nuevosDatos = aux;
        }
        posI = nuevosDatos.indexOf("tlf=");
        posF = nuevosDatos.indexOf(",", posI);
        // Enmascarar tlf
        if (posI > -1) {
            // The returned string becomes seven asterisks followed by the text starting 11
            // characters past the start of "tlf=". Everything before that point is dropped.
            posI = posI + 11;
            valorOriginal = nuevosDatos.substring(posI);
            nuevosDatos = "*******" + valorOriginal;
        }
        posI = nuevosDatos.indexOf("cta=");
        posF = nuevosDatos.indexOf(",", posI);
        if (posI > -1) {
            // Uses fixed positions: it keeps characters 4 up to 8 past the start of "cta=",
            // appends twelve asterisks, then the text from index 20 on.
            posI = posI + 8;
            valorOriginal = nuevosDatos.substring(4, posI);
            nuevosDatos = valorOriginal + "************" + nuevosDatos.substring(20);
        }

        return nuevosDatos;
    }

    public static String eliminarCaracteresEnNumero(String cadena) {
        // Character.isDigit also accepts non-ASCII Unicode digits, and every other character is
        // dropped; for example, "0414-123.45.67" gives "04141234567".
        char[] cadena_div = cadena.toCharArray();
        String numeroLimpio = "";
        for (int i = 0; i < cadena_div.length; i++) {
            if (Character.isDigit(cadena_div[i])) {
                numeroLimpio += cadena_div[i];
            }
        }
        return numeroLimpio;
    }


    /**
     * Metodo de validar el formato del numero de telefono
     *
     * @param numeroTelefono
     * @return Boolean
     */
    public static boolean validarNumeroTelefono(String numeroTelefono) {
        // Returns true only when the first four characters are one of the listed prefixes and the
        // length is exactly 11. For example, "04141234567" gives true, while "0414123456" and
        // "02121234567" give false. The early length check keeps substring(0, 4) in range.
        boolean flag = false;
        String[] codigoArea = {"0412", "0416", "0426", "0414", "0424"};
        if (numeroTelefono.length() < 4) {
            return false;
        }
        for (int i = 0; i < codigoArea.length; i++) {
            if (numeroTelefono.substring(0, 4).equals(codigoArea[i])) {
                // Verificar longitud del numero completo
                flag = true;
                if (numeroTelefono.length() == 11) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        }
        return flag;
    }

}
