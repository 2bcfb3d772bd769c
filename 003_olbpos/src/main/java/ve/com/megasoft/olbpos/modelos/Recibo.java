package ve.com.megasoft.olbpos.modelos;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;
import ve.com.megasoft.olbpos.util.UtilPos;

/**
 * Clase encargada de generar el recibo de transacciones
 */
public class Recibo {

    //-------------------------------------------------------------------------------------------------------
    //Variables de Clase
    //-------------------------------------------------------------------------------------------------------
    private static final Logger log = LogManager.getLogger(Recibo.class);
    //Ruta de configuracion donde se buscan las plantillas
    final String RUTA_PLANTILLA = ControladorOlb.getProdiedades().getProperty("ruta_configuracion");

    //-------------------------------------------------------------------------------------------------------
    //Variables de Instancia
    //-------------------------------------------------------------------------------------------------------
    private String reciboTexto = null;

    //-------------------------------------------------------------------------------------------------------
    //Metodos
    //-------------------------------------------------------------------------------------------------------

    /**
     * Metodo encargado de recibir el ArrayList con el correspondiente contenido a mostrar en el recibo
     * impreso. Adicionalmente aplica una plantilla FTL para poblar el correspondiente archivo a imprimir
     * Si el archivo ya existe previamente este es sobreescrito
     * Usar el metodo getRecibo para recuperar el recibo generado
     */
    @SuppressWarnings("rawtypes")
    public String generarRecibo(ArrayList lista, String secuencia, CamposAdicionales camposAdicionales) throws Exception {

        // Ten columns are held back on the first line of each failure reason only, since
        // cortarPalabras widens later lines to the full width. With 40 columns the first line
        // takes up to 30 characters and the others up to 40.
        int CARACTERES_ADICIONALES = 10;

        Map valores = new HashMap();
        File archivoResultado = null;

        Configuration cfg = getConfiguracionPlantillas();

        valores.put("rif", ControladorOlb.getValorParametro("RIF_ENTIDAD"));
        valores.put("vtid", ControladorOlb.getValorParametro("CODIGO_VTID"));
        valores.put("fecha",
                UtilPos.getDateByTimeZone(TimeZone.getTimeZone("America/Caracas")));
        valores.put("secuencia", secuencia);
        // An unset COLUMNAS_RECIBO gives 0, which skips wrapping and makes the lookup try
        // recibo_0.ftl before recibo.ftl. A non-numeric value throws here, before the try block,
        // so it is neither logged nor wrapped.
        int valorMaximoColumnas = ControladorOlb.getValorParametro("COLUMNAS_RECIBO") == null ? 0
                : Integer.parseInt(ControladorOlb.getValorParametro("COLUMNAS_RECIBO"));
        if (log.isDebugEnabled()) {
            log.debug("M\u00ef\u00bf\u00bdximo de columnas configuradas para el recibo [" + valorMaximoColumnas + "]");
        }
        Iterator it = lista.iterator();
        if (valorMaximoColumnas > 0) {
            while (it.hasNext()) {
                TransaccionServicio ts = (TransaccionServicio) it.next();
                // Reasons are shortened in place on the caller's TransaccionServicio objects, so
                // the list passed in comes back already wrapped.
                if (ts.getMotivoFalla() != null
                        && ts.getMotivoFalla().length() > valorMaximoColumnas - CARACTERES_ADICIONALES) {
                    ts.setMotivoFalla(cortarPalabras(ts.getMotivoFalla(), valorMaximoColumnas, CARACTERES_ADICIONALES));
                }
            }
        }
        valores.put("transacciones", lista);
        try {

            Template template = obtenerPlantilla("recibo", valorMaximoColumnas, cfg);

            Writer out = new StringWriter();

            template.process(valores, out);

            // IMPRIMIR_RECIBO must be set. Any value other than "1" skips the file but still keeps
            // the rendered text for getRecibo, and the method then returns null.
            if (ControladorOlb.getValorParametro("IMPRIMIR_RECIBO").equals("1")) {

                String rutaFinal = ControladorOlb.getValorParametro("RUTA_RECIBO");
                // replaceAll reads the sequence and the VTID as replacement strings, so a '$' or
                // '\' in them is interpreted rather than copied. Example: "recibos/%v_%s.txt" with
                // VTID T01 and sequence 123 gives "recibos/T01_123.txt".
                rutaFinal = rutaFinal.replaceAll("%s", secuencia);
                rutaFinal = rutaFinal.replaceAll("%v", (String) valores.get("vtid"));
                File archivo = new File(rutaFinal);
                // The parent directory comes from the path after %s and %v are replaced, so the
                // directory that receives the file is the one created.
                File directorioPadre = archivo.getAbsoluteFile().getParentFile();

                if (!directorioPadre.exists()) {
                    directorioPadre.mkdirs();
                }

                archivoResultado = new File(rutaFinal);

                // FileWriter truncates an existing file and writes with the platform default
                // charset, while templates are read as ISO-8859-1.
                Writer fileWriter = new FileWriter(archivoResultado);
                try {
                    fileWriter.write(out.toString());
                } finally {
                    fileWriter.close();
                }
            }
            // The text is stored only after rendering and any file write succeed; on failure
            // getRecibo keeps returning the previous receipt.
            reciboTexto = out.toString();

            // Sin impresion no se genera archivo
            return archivoResultado != null ? archivoResultado.getAbsolutePath() : null;
        } catch (Exception e) {
            log.error("Error generando el recibo de las transacciones", e);
            // Every failure inside the try block is logged once and rethrown with the original
            // exception as cause.
            throw new Exception(e);
        }
    }

    /**
     * Metodo sobrecargado encargado de recibir el mensaje a mostrar en el recibo impreso cuando la
     * operacion ha fallado. Adicionalmente aplica una plantilla FTL para poblar el correspondiente archivo
     * a imprimir. Si el archivo ya existe previamente este es sobreescrito
     * Usar el metodo getRecibo para recuperar el recibo generado
     */
    public String generarRecibo(String secuencia, String mensajeError, String codigoError,
            CamposAdicionales camposAdicionales) throws Exception {

        Map valores = new HashMap();
        File archivoResultado = null;
        // With COLUMNAS_RECIBO unset the width is 0 and the message is not wrapped.
        int valorMaximoColumnas = ControladorOlb.getValorParametro("COLUMNAS_RECIBO") == null ? 0
                : Integer.parseInt(ControladorOlb.getValorParametro("COLUMNAS_RECIBO"));

        Configuration cfg = getConfiguracionPlantillas();

        valores.put("rif", ControladorOlb.getValorParametro("RIF_ENTIDAD"));
        valores.put("vtid", ControladorOlb.getValorParametro("CODIGO_VTID"));
        // Plain current Date, unlike the time-zone-adjusted date of the transaction receipt.
        valores.put("fecha", new Date());
        valores.put("coderror", codigoError);
        valores.put("error", cortarPalabras(mensajeError,
                valorMaximoColumnas > 0 ? valorMaximoColumnas : Integer.MAX_VALUE, 0));

        try {

            // Fixed template with no per-column variant. This file is written whatever
            // IMPRIMIR_RECIBO says, so the method never returns null.
            Template template = cfg.getTemplate("plantillas/recibo_fallido.ftl");

            Writer out = new StringWriter();

            template.process(valores, out);
            String rutaFinal = ControladorOlb.getValorParametro("RUTA_RECIBO");

            // A run that failed before taking a sequence has none to put in the name.
            rutaFinal = rutaFinal.replaceAll("%s", secuencia != null ? secuencia : "");
            rutaFinal = rutaFinal.replaceAll("%v", (String) valores.get("vtid"));
            File archivo = new File(rutaFinal);
            File directorioPadre = archivo.getAbsoluteFile().getParentFile();

            if (!directorioPadre.exists()) {
                directorioPadre.mkdirs();
            }

            archivoResultado = new File(rutaFinal);

            Writer fileWriter = new FileWriter(archivoResultado);
            try {
                fileWriter.write(out.toString());
            } finally {
                fileWriter.close();
            }

            reciboTexto = out.toString();
            return archivoResultado.getAbsolutePath();


        } catch (Exception e) {
            log.error("Error generando el recibo de las transacciones", e);
            throw new Exception(e);
        }


    }

    /**
     * Metodo que recibe el nombre de una plantilla y un numero de columnas. Va a obtener la plantilla
     * correspondiente al numero de columnas basado en el formato de plantillas/%s_%s.ftl donde el primer %s
     * es la cadena nombrePlantilla y el segundo %s corresponde a maximoColumnas, si no encuentra esta
     * plantilla va a buscar una con el formato de plantillas/%s.ftl, donde %s es la cadena nombrePlantilla si la
     * encuentra la carga de lo contrario arroja una excepcion
     */
    private Template obtenerPlantilla(String nombrePlantilla, int maximoColumnas, Configuration cfg)
            throws Exception {
        // Example: "recibo" with 40 columns tries plantillas/recibo_40.ftl, then
        // plantillas/recibo.ftl. Any exception from the first lookup triggers the fallback, not
        // only a missing file. Only the fallback's exception reaches the caller.
        Template template = null;
        String plantilla = "plantillas/" + nombrePlantilla + "_" + maximoColumnas + ".ftl";
        log.info("Intentando recuperar plantilla con el nombre [" + plantilla + "]");
        try {
            template = cfg.getTemplate(plantilla);
        } catch (Exception e) {
            log.info("La plantilla no ha sido encontrada, se intentara recuperar la plantilla por defecto ["
                    + nombrePlantilla + ".ftl]");
            try {
                template = cfg.getTemplate("plantillas/" + nombrePlantilla + ".ftl");
            } catch (Exception ex) {
                log.info("La plantilla por defecto no ha sido encontrada");
                throw ex;
            }
        }
        return template;
    }

    /**
     * Metodo encargado de cargar las opciones del template a aplicar en la generacion del
     * archivo. Basicamente toma los valores almacenados en la variable de configuracion y los almacena en
     * el template
     */
    private Configuration getConfiguracionPlantillas() throws IOException {
        // A new configuration is built on every call, so no template cache is shared between
        // receipts.
        Configuration cfg = new Configuration();

        cfg.setDefaultEncoding("iso-8859-1");
        // A missing variable or template error aborts process() with an exception instead of
        // printing the error into the receipt.
        cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        cfg.setIncompatibleImprovements(Configuration.VERSION_2_3_20);


        // This throws IOException if the configured directory does not exist. Callers invoke this
        // method outside their try block, so that failure propagates unlogged and unwrapped.
        cfg.setDirectoryForTemplateLoading(new File(RUTA_PLANTILLA));

        return cfg;
    }

    /**
     * Metodo encargado de recibir el ArrayList con el correspondiente contenido a mostrar en el recibo
     * cierre de caja. Se valida cada transaccion tomando en cuenta el maximo de columnas a imprimir para verificar
     * el formato de las transacciones de ser necesario para evitar el salto de linea dentro del relleno donde
     * debe ir el dato correspondiente.
     * Adicionalmente aplica una plantilla FTL para poblar el correspondiente archivo a imprimir
     * Si el archivo ya existe previamente este es sobreescrito
     * Usar el metodo getRecibo para recuperar el recibo generado
     */
    public String generarReciboCierre(ArrayList lista, CamposAdicionales camposAdicionales) throws Exception {

        if (lista == null) {
            lista = new ArrayList();
        }

        Map valores = new HashMap();
        File archivoResultado = null;

        log.info("Iniciando generacion del recibo de cierre");

        Configuration cfg = getConfiguracionPlantillas();

        // Caller-supplied fields are copied first so they can replace rif and vtid; fecha and
        // transacciones are always overwritten afterwards.
        if (camposAdicionales != null) {
            Iterator it = camposAdicionales.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                if (log.isDebugEnabled()) {
                    log.debug("Key [" + e.getKey() + "] value [" + e.getValue() + "]");
                }
                valores.put(e.getKey(), e.getValue());
            }
        }

        if (!valores.containsKey("rif"))
            valores.put("rif", ControladorOlb.getValorParametro("RIF_ENTIDAD"));
        if (!valores.containsKey("vtid"))
            valores.put("vtid", ControladorOlb.getValorParametro("CODIGO_VTID"));
        valores.put("fecha", new Date());

        log.info("VTID a tomar en cuenta [" + valores.get("vtid") + "]");

        int valorMaximoColumnas = ControladorOlb.getValorParametro("COLUMNAS_RECIBO") == null ? 0
                : Integer.parseInt(ControladorOlb.getValorParametro("COLUMNAS_RECIBO"));
        if (log.isDebugEnabled()) {
            log.debug("Maximo de columnas configuradas para el recibo [" + valorMaximoColumnas + "]");
        }

        Iterator it = lista.iterator();
        if (valorMaximoColumnas > 0) {
            while (it.hasNext()) {
                TransaccionServicio ts = (TransaccionServicio) it.next();
                // This wrapping uses the full width on every line and reserves no columns, unlike
                // cortarPalabras. Example with 10 columns: "No hay saldo disponible" becomes "No
                // hay ", "saldo ", "disponible " on three lines.
                if (ts.getMotivoFalla() != null && ts.getMotivoFalla().length() > valorMaximoColumnas) {
                    int total = 0;
                    StringBuffer motivoFalla = new StringBuffer();

                    String[] falla = ts.getMotivoFalla().split(" ");
                    for (int i = 0; i < falla.length; i++) {
                        // Each word counts one extra for the space after it, so the visible text
                        // of a line fits the width and only the trailing space may go past it.
                        if (total + falla[i].length() <= valorMaximoColumnas) {
                            motivoFalla.append(falla[i]).append(" ");
                            total += falla[i].length() + 1;
                        } else {
                            // A word longer than the width goes on its own line unbroken.
                            motivoFalla.append(System.getProperty("line.separator")).append(falla[i] + " ");
                            total = falla[i].length() + 1;
                        }
                    }


                    ts.setMotivoFalla(motivoFalla.toString());
                }
            }
        }

        valores.put("transacciones", lista);

        try {

            Template template = obtenerPlantilla("cierre_caja", valorMaximoColumnas, cfg);

            Writer out = new StringWriter();

            template.process(valores, out);

            String rutaFinal = ControladorOlb.getValorParametro("RUTA_RECIBO_CIERRE");

            // Example: "cierre_%v_%f_%h.txt" becomes cierre_<VTID>_<yyyyMMdd>_<HHmmss>.txt. Two
            // closings within the same second write to the same file, and the second overwrites
            // the first.
            rutaFinal = rutaFinal.replaceAll("%f", UtilPos.DateToString(new Date(), "yyyyMMdd"));
            rutaFinal = rutaFinal.replaceAll("%h", UtilPos.DateToString(new Date(), "HHmmss"));
            rutaFinal = rutaFinal.replaceAll("%v", (String) valores.get("vtid"));
            File archivo = new File(rutaFinal);
            File directorioPadre = archivo.getAbsoluteFile().getParentFile();

            if (!directorioPadre.exists()) {
                directorioPadre.mkdirs();
            }

            log.info("Generando archivo [" + rutaFinal + "]");

            archivoResultado = new File(rutaFinal);

            Writer fileWriter = new FileWriter(archivoResultado);
            try {
                fileWriter.write(out.toString());
            } finally {
                fileWriter.close();
            }

            reciboTexto = out.toString();

            return archivoResultado.getAbsolutePath();
        } catch (Exception e) {
            log.error("Error generando el recibo de cierre de las transacciones", e);
            throw new Exception(e);
        }
    }

    /**
     * Metodo que devuelve el resultado del recibo generado
     */
    public String getRecibo() {
        return this.reciboTexto;
    }

    /**
     * Metodo que va a recibir un texto, un entero con el maximo numero de caracteres a tomar en cuenta
     * hasta hacer un salto de columna y un entero variable con un numero de caracteres adicionales a restar
     * al maximo de caracteres para hacer un salto de linea
     */
    public String cortarPalabras(String texto, int maximoCaracteresPorLinea, int longitudVariable) {
        // Example with 20 columns and 10 reserved: "Tarjeta rechazada por el banco" becomes
        // "Tarjeta ", "rechazada por el ", "banco ". Null text returns an empty string. Non-empty
        // output always ends with a space, and it starts with a line separator when the first word
        // is longer than the first-line limit.
        int total = 0;
        StringBuffer textoFinal = new StringBuffer();
        int maximoCaracteres = maximoCaracteresPorLinea - longitudVariable;
        if (texto != null) {
            // Splitting on single spaces turns repeated spaces into empty words, and each one adds
            // another space to the line.
            String[] falla = texto.split(" ");
            for (int i = 0; i < falla.length; i++) {
                if (total + falla[i].length() <= maximoCaracteres) {
                    textoFinal.append(falla[i]).append(" ");
                    total += falla[i].length() + 1;
                } else {
                    textoFinal.append(System.getProperty("line.separator")).append(falla[i] + " ");
                    total = falla[i].length() + 1;
                    // Only the first line loses the reserved characters; every later line gets the
                    // full width.
                    maximoCaracteres = maximoCaracteresPorLinea;
                }
            }
        }

        return textoFinal.toString();
    }
}
