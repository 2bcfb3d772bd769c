/*
 * Static helpers for the universal module: turning an error message into a code and a description,
 * literal substring replacement, a configurable root path and a sleep that keeps the interrupt
 * status.
 */
package ve.com.megasoft.universal.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.RespuestaError;


public class Util {

    private static final Logger log = LogManager.getLogger(Util.class);


    public static final String NEWLINE =
        System.getProperty("line.separator");

    /**
     * Set through setRuta and null until then.
     */
    public static String CONFIG_ROOT;

    /**
     * Handles three cases. A message containing VPOS_ERROR_ gives the text up to the next colon as
     * the code and the rest as the description. A message shorter than 6 characters is itself the
     * code, with its text looked up in TablaMensajes, or "NO REGISTRADO" if the lookup throws.
     * Anything else gets code "99" with the whole message. Example: "x VPOS_ERROR_12: falla"
     * yields code "12" and description "falla".
     */
    public static RespuestaError detalleRespuesta(String mensaje) {
        RespuestaError respError = new RespuestaError();
        int posi;
        int posf;
        if (mensaje.indexOf("VPOS_ERROR_") >= 0) {
            posi = mensaje.indexOf("VPOS_ERROR_") + "VPOS_ERROR_".length();
            posf = mensaje.indexOf(":", posi);

            respError.setCodigo(mensaje.substring(posi, posf).trim());
            respError.setDescripcion(mensaje.substring(posf + 1).trim());
        } else {
            if (mensaje.length() < 6) {
                respError.setCodigo(mensaje);
                try {
                    mensaje =  TablaMensajes.getTextError(mensaje);
                } catch (Exception e) {
                    mensaje = "NO REGISTRADO";
                }
                respError.setDescripcion(mensaje);
            } else {
                respError.setCodigo("99");
                respError.setDescripcion(mensaje);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("respError:"+respError);
        }
        return respError;
    }

    public static String replace(final String origen,
                                 final String patron,
                                 final String reemplazo) {

        if (log.isDebugEnabled()) {
            log.debug("origen:"+origen);
            log.debug("patron:"+patron);
            log.debug("reemplazo:"+reemplazo);
        }

        if (origen != null) {
            int len = patron.length();
            StringBuffer sb = new StringBuffer();
            int found = -1;
            int inicio = 0;
            // Search resumes after each replaced match and never scans inserted text, e.g.
            // replacing "a" with "aa" in "aba" gives "aabaa".
            while ((found = origen.indexOf(patron, inicio)) != -1) {

                sb.append(origen.substring(inicio, found));
                sb.append(reemplazo);
                inicio = found + len;
            }
            sb.append(origen.substring(inicio));

            if (log.isDebugEnabled()) {
                log.debug("sb:" + sb);
            }
            return sb.toString();
        } else {
            // Null input gives an empty string, not null.
            return "";
        }

    }

    public static void setRuta(final String ruta) {
        CONFIG_ROOT = ruta;
    }


    public static void sleep(int tiempoEspera) {
    	try {
			Thread.sleep(tiempoEspera);
		} catch (InterruptedException ex) {
			 log.warn("error",ex);
			 // Restores the interrupt status so callers can still detect the interruption.
			 Thread.currentThread().interrupt();
		}
    }


}
