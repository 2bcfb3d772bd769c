/*
 * Voids an earlier purchase. dialogo() takes the sequence and process id as given, or asks for
 * them through the inherited dialog when the sequence is empty, then finds the original record in
 * a control file with isAnulacion(). It branches on the recorded mode: it reads the card and
 * checks it against the record, asks for cheque data, or asks for the card number by keyboard.
 * These steps fill the instance fields and the shared datos array. accion() then builds a Debito
 * or Credito transaction, chosen by card type, hands it datos and modo, and runs its accion().
 * accion() therefore depends on what dialogo() has already set, including aceptar.
 */
package ve.com.megasoft.universal.txn;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Anulacion de Compras.<br>
 * Pide al usuario que ingrese datos (n&uacute;mero de tarjeta, clave
 * de seguridad y n&uacute;mero de cheque).<br>
 * Verifica la entrada de datos validando: n&uacute;mero de
 * referencia (secuencia), vtId (ID. del proceso).
 * 
 */
public class AnulacionCompra extends AbstractTransaccion {

    private static final Logger log = LogManager.getLogger(AnulacionCompra.class);

    /**
     * Title shown on every error dialog this class opens.
     */
    private static final String LITERAL_VPOS = "Vpos";

    /** Referencia al objeto que solicita la tarjeta */
    private transient ImagenAccion opcion;

    /** Modo de transacci&oacute;n de la transacci&oacute;n */
    private transient String modoTransaccion = "0";

    /** Registro de transacci&oacute;n. */
    private transient String registroTransaccion = "";

    /** Secuencia a anular */
    private final transient String secuencia;

    /** Id. del proceso. */
    private final transient String vtId;

    /** Documento (n&uacute;mero de tarjeta, cheque, etc) */
    private transient String documento = "";

    /** Tarjeta sin enmascarar */
    private transient String tarjetaSinEnm = "";

    /**
     * Constructor de la clase.
     * @param parent Ventana padre.
     * @param vpos Interfaz del VPOS.
     * @param configuracion Objeto de configuracion.
     * @param monto Monto a anular.
     * @param recurso Archivo con literales.
     * @param secuencia Numero de secuencia de la transaccion original
     * @param vtId Id. del proceso.
     * @throws VposUniversalException Excepcion de logica de negocio.
     */
    public AnulacionCompra(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion,
            String monto, String recurso, String secuencia, String vtId)
            throws VposUniversalException {

        super(parent, vpos, configuracion, recurso, monto, "");

        log.info("constructor");
        if (log.isDebugEnabled()) {

            log.debug("secuencia:" + secuencia);
            log.debug("vtId:" + vtId);
        }

        // Kept as given: an empty secuencia makes dialogo() ask for the data, while any other
        // value skips the first dialog.
        this.secuencia = secuencia;
        this.vtId = vtId;
    } // fin constructor.

    /**
     * Pide los datos en un cuadro de dialogo.
     * @throws VposUniversalException Excepcion de logica de negocio.
     */
    @Override
    protected void dialogo() throws VposUniversalException {

        actualizarDatosTarjeta();
        // Para almacenar temporalmente resource, para usarlo en caso de que
        // aparezca el teclado.
        String tmpResource = resource;

        if (log.isDebugEnabled()) {
            log.debug("secuencia:" + secuencia);
        }

        // Si no se indico la secuencia, se piden los datos
        if ("".equals(secuencia)) {
            // Cargo en resource la ruta al archivo de literales.
            resource = "ve.com.megasoft.universal.resources.bundles.Anulacion";
            // The inherited dialog runs with the Anulacion literals, and whatever it leaves in
            // datos[7] and datos[8] is then used as the sequence and process id.
            super.dialogo();

            if (TimerInactividadUniversal.isIndTimeInactividad()) {
                try {
                    // A failure while releasing the card is ignored, so the timeout code "AM" is
                    // what the caller receives.
                    vpos.removeCardProcess();
                } catch (Exception e) {
                }

                throw new VposUniversalException("AM");
            }
        }else {
            // With a known sequence no dialog is shown, and the stored values are placed where
            // isAnulacion() reads them.
            datos[7] = secuencia;
            datos[8] = vtId;
        }

        // Si no es anulacion
        if (!isAnulacion(datos[7], datos[8])) {
            // aceptar indica si se presiono Aceptar o Cancelar en el
            // dialogo
            if (aceptar) {
                // Reached when no matching record exists and the user pressed Accept. The error is
                // parented to a throwaway frame placed 120 px left of and 50 px below the parent,
                // and that frame is disposed afterwards. If the user cancelled instead, "B10" is
                // thrown. A missing control file never gets here, because isAnulacion() throws
                // "AU" first.
                JFrame base = new JFrame();
                Point p = new Point(parent.getX() - 120, parent.getY() + 50);
                base.setLocation(p);

                OwnOptionPane.showMessageDialog(base,
                        "Identificaci\u00f3n de empresa o n\u00famero de secuencia inv\u00e1lidos.",
                        LITERAL_VPOS, JOptionPane.ERROR_MESSAGE);
                base.dispose();
                // With aceptar false, accion() does nothing, so returning here ends the void
                // without error.
                aceptar = false;
                return;
            } else {
                // lanzo excepcion
                throw new VposUniversalException("B10 : " + TablaMensajes.getTextError("B10"));
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("es anulaci\u00f3n");
            log.debug("modoTransaccion:" + modoTransaccion);
        }

        // Modes "0", "8" and "5" require the physical card. Codes 197 and 198 never set
        // modoTransaccion, so it keeps its previous value, "0" at first, and they also land in
        // this branch.
        if ("0".equals(modoTransaccion) || "8".equals(modoTransaccion)
                || "5".equals(modoTransaccion)) {
            // Solicita la tarjeta
            opcion = new ImagenAccion(parent, "N\u00famero: " + documento,
                    ConfiguracionVU.iDesliceChip, new LecturaBanda(vpos, -1, montoRecibido,
                            montoAvanceRecibido, parent),
                    configuracion.getTop(), configuracion.getLeft());

            if (TimerInactividadUniversal.isIndTimeInactividad()) {
                throw new VposUniversalException("AM");
            }

            // An exception captured while the card window was active is rethrown with its message
            // as a business exception.
            if (opcion.getExcActivacion() != null) {
                log.fatal("error, lanza una excepci\u00f3n previa", opcion.getExcActivacion());
                throw new VposUniversalException(opcion.getExcActivacion().getMessage());
            }

            // The card just read is masked the same way the record stores it (tag 3, decoded), so
            // both strings can be compared directly.
            String tarjetaAnulacion = enmascararString(vpos.getNumeroTarjeta());
            String tarjetaRegistro = Encode.decode(Util.tagMessage(registroTransaccion, "3"));

            // A different card shows an error and clears aceptar, so accion() sends nothing.
            if (!tarjetaAnulacion.equalsIgnoreCase(tarjetaRegistro)) {
                OwnOptionPane.showMessageDialog(parent,
                        "Tarjeta no corresponde al n\u00famero de referencia indicado",
                        LITERAL_VPOS, JOptionPane.ERROR_MESSAGE);
                aceptar = false;
                return;
            }
            actualizarDatosTarjeta();

            // Regreso al valor original, para que se muestre el dialogo
            resource = tmpResource;
            // Solicitud de la clave de seguridad.
            super.dialogo();
            // Timeout or Cancel on the security-code dialog releases the card read. A timeout
            // throws "AM"; a cancel throws an exception with an empty message.
            if (TimerInactividadUniversal.isIndTimeInactividad() || !aceptar) {
                // Le indico al JNI que remueva el trackII
                try {
                    vpos.removeCardProcess();
                } catch (Exception e) {
                }

                // Si fue por motivo de time Out
                if (TimerInactividadUniversal.isIndTimeInactividad()) {
                    throw new VposUniversalException("AM");
                }
                throw new VposUniversalException("");
            }

            if (log.isDebugEnabled()) {
                log.debug("aceptar:" + aceptar);
            }
            // The amount comes from the original record, tag 5, and the typed security-code field
            // is cleared before the data is handed to accion().
            datos[1] = montoRecibido;
            datos[4] = "";
            vpos.setDigitosChequeo(digitosChequeo);
        } else {
            if ("99".equals(modoTransaccion)) {
                // Mode 99 cannot be voided at all.
                throw new VposUniversalException("Anulaci\u00f3n no permitida");
            } else if ("131".equals(modoTransaccion)) {
                // Cheque branch: the dialog opens with the AnulacionCheque literals, datos[1]
                // prefilled from tag 6 and datos[2] from tag 3, both decoded from the record.
                datos[12] = " (Cheque: " + documento + ")";
                resource = "ve.com.megasoft.universal.resources.bundles.AnulacionCheque";
                datos[4] = ""; // clave de seguridad
                datos[1] = Encode.decode(Util.tagMessage(registroTransaccion, "6"));
                datos[2] = Encode.decode(Util.tagMessage(registroTransaccion, "3"));
                super.dialogo();
                if (TimerInactividadUniversal.isIndTimeInactividad()) {
                    throw new VposUniversalException("AM");
                }

            } else {
                // Branch for any other mode. The user must type the full card number into
                // datos[4], and it is compared with the unmasked number from tag 6 of the record.
                numeroTarjeta = documento;
                datos[12] = " (Tarjeta: " + documento + ")";
                resource = "ve.com.megasoft.universal.resources.bundles.AnulacionTecladoAbierto";
                posVtid = "7";
                datos[4] = ""; // clave de seguridad
                datos[6] = datos[8];
                super.dialogo();
                if (TimerInactividadUniversal.isIndTimeInactividad()) {
                    throw new VposUniversalException("AM");
                }
                
                // On a match, the last four digits become the check digits and modo is set to 1.
                // The sequence moves from datos[7] to datos[9], datos[8] becomes "0163" and
                // datos[7] is cleared, and this rearranged array is what the transaction built in
                // accion() receives.
                if (datos[4].equals(tarjetaSinEnm)) {
                	digitosChequeo =  datos[4].substring(datos[4].length() - 4, datos[4].length());
                	vpos.setDigitosChequeo(digitosChequeo);
                	modo = 1;
                	//La tarjeta coincide con lo indicado
                	datos[9] = datos[7];
                	datos[8] = "0163";
                	datos[7] = "";
                } else {
                    // On a mismatch, aceptar is cleared so accion() skips the void.
                    OwnOptionPane.showMessageDialog(parent,
                            "Tarjeta no corresponde al n\u00famero de referencia indicado",
                            LITERAL_VPOS, JOptionPane.ERROR_MESSAGE);
                    aceptar = false;
                }
            }
        }

    } // fin dialogo.

    /**
     * Solicita al VPOS (JNI) que anule el pago.
     * @throws VposUniversalException Excepcion de logica de negocio.
     */
    @Override
    protected void accion() throws VposUniversalException {
        if (log.isDebugEnabled()) {
            log.debug("aceptar:" + aceptar);
        }

        // Si he presionado boton continuar
        if (aceptar) {
            AbstractTransaccion trans;
            if (log.isDebugEnabled()) {
                char t = vpos.getTipoTarjeta();

                log.debug("vpos.getTipoTarjeta():" + t);
                log.debug("configuracion.getTipoTarjeta(vpos.getTipoTarjeta()):"
                        + configuracion.getTipoTarjeta(t));
            }
            // The card-type character reported by the VPOS is mapped through the configuration.
            // Only the exact value "Debito" selects Debito; every other value goes to Credito.
            if (configuracion.getTipoTarjeta(vpos.getTipoTarjeta()).equals("Debito")) {
                trans = new Debito(parent, vpos, configuracion, montoRecibido, "", resource, "-1");
            } else {
                trans = new Credito(parent, vpos, configuracion, montoRecibido, "", resource);
            }
            // The new transaction takes this object's modo and the same datos array, not a copy,
            // so everything dialogo() placed there drives the void.
            trans.setModo(modo);
            trans.datos = datos;

            try {
                // A failure whose message contains ERROR_GA or ERROR_MJ is only shown to the user,
                // and accion() then returns normally.
                trans.accion();
            } catch (VposUniversalException e) {
                log.fatal("error", e);
                String error = e.getMessage();
                // Los errores conocidos se muestran al usuario; el resto se relanza
                if (error.indexOf("ERROR_GA") >= 0) {
                    OwnOptionPane
                            .showMessageDialog(
                                    parent,
                                    "Identificaci\u00f3n de empresa o n\u00famero de secuencia inv\u00e1lidos.",
                                    LITERAL_VPOS, JOptionPane.ERROR_MESSAGE);
                } else if (error.indexOf("ERROR_MJ") >= 0) {
                    OwnOptionPane
                            .showMessageDialog(
                                    parent,
                                    "La tarjeta no corresponde al n\u00famero de secuencia indicado",
                                    LITERAL_VPOS, JOptionPane.ERROR_MESSAGE);
                } else {
                    // Lanzar excepcion.
                    throw e;
                }
            }
        }
    } // fin accion.

    /**
     * Finds the original record for seqOrig and loads registroTransaccion, documento,
     * tarjetaSinEnm, montoRecibido, montoAvanceRecibido and modoTransaccion from it. A missing
     * control file throws "AU". The result is false when no line matches or an IOException occurs.
     */
    private boolean isAnulacion(String seqOrig, String vtId) throws VposUniversalException {

        if (log.isDebugEnabled()) {
            log.debug("seqOrig:" + seqOrig);
            log.debug("vtId:" + vtId);
        }

        boolean found = true;
        BufferedReader in = null;

        String vtIdTmp = vtId;
        ConfiguracionVP sistConfiguracion = vpos.getSistConfiguracion();
        String file = "";
        try {
            if (log.isDebugEnabled()) {
                log.debug("sistConfiguracion:" + sistConfiguracion);
                log.debug("vtIdTmp:" + vtIdTmp);
            }

            // Errors from building the file name reach the caller unchanged.
            file = nombreArchivo(sistConfiguracion, vtIdTmp);
        } catch (VposUniversalException e1) {
            throw e1;
        }

        if (!UtilFile.existeArchivo(file)) {
            throw new VposUniversalException("AU");
        }

        try {

            in = new BufferedReader(new FileReader(file));
            String registro = in.readLine();
            int transCode;
            // found starts true but is reset once the file opens. If opening fails, the catch
            // block also sets it false.
            found = false;

            if (log.isDebugEnabled()) {
                log.debug("registro:" + registro);
                log.debug("found:" + found);
            }
            // Busco registro para determinar el modo de la transaccion original.
            while (registro != null && !found) {
                // The search stops at the first line whose tag 8 equals seqOrig and whose code is
                // not 163. Every line scanned before that must hold a numeric tag 1, otherwise
                // NumberFormatException propagates.
                transCode = Integer.parseInt(Util.tagMessage(registro, "1"));
                if (Util.tagMessage(registro, "8").equals(seqOrig) && transCode != 163) {
                    found = true;
                    registroTransaccion = registro;
                    // tarjeta o cheque
                    documento = Encode.decode(Util.tagMessage(registro, "3"));
                    // tarjeta Original no enmascarada
                    tarjetaSinEnm = Encode.decode(Util.tagMessage(registro, "6"));
                    montoRecibido = Util.tagMessage(registro, "5");
                    // Example: code 131 sets mode "131" and takes the advance amount from tag 27.
                    // Codes 197 and 198 take only tag 27. Any other code takes its mode from tag
                    // 25.
                    switch (transCode) {
                    case 131:
                        modoTransaccion = "131"; // acceso manual por cheque
                        montoAvanceRecibido = Util.tagMessage(registro, "27");
                        break;
                    case 197:
                    case 198:
                        montoAvanceRecibido = Util.tagMessage(registro, "27");
                        break;
                    default:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    }
                }
                registro = in.readLine();
            }

            in.close();
        } catch (IOException e) {
            log.error("error", e);
            found = false;
        } finally {
            // The reader may already be closed by the try block; closing a BufferedReader a second
            // time has no effect.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.error("error", e);
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("fin:" + found);
        }
        return found;
    }

    /**
     * Keeps the first six and last four characters and stars the middle when the length is over
     * 10. Example, length 16: len = 6, giving chars 0-5 + "******" + chars 12-15. For lengths 6 to
     * 10, maximo becomes the length and len is 0, so the value comes back unchanged; shorter
     * values are returned as they are.
     */
    private String enmascararString(String valorClaro) {
        int maximo = 10; // Cantidad de caracteres que quedan visibles
        String valorEnmascarado = "";
        valorEnmascarado = valorClaro;
        int len = 0;

        if (valorEnmascarado.length() > maximo) {
            len = valorEnmascarado.length() - maximo;
        } else {
            maximo = valorEnmascarado.length();
        }

        char[] complemento = new char[len];
        Arrays.fill(complemento, '*');

        if (valorEnmascarado.length() > 5) {
            valorEnmascarado = valorEnmascarado.substring(0, 6) + new String(complemento)
                    + valorEnmascarado.substring(len + 6, len + maximo);
        }

        return valorEnmascarado;
    }

    /**
     * Builds getPath() + [vtId + separator when the configuration is activated] +
     * "archivosControl/" + id + ".txt". getPath() is joined as is, so it must end in a separator.
     * Example: activated, path "/vpos/", vtId "A1" gives "/vpos/A1/archivosControl/A1.txt".
     */
    private String nombreArchivo(ConfiguracionVP sistConfiguracion, String vtId)
            throws VposUniversalException {
        if (log.isDebugEnabled()) {
            log.debug("incio:" + vtId);
        }

        StringBuffer file = new StringBuffer();
        file.append(sistConfiguracion.getPath());

        String vtIdTmp = vtId;
        if (sistConfiguracion.isActivada()) {
            // When activated, an id is required. When not, passing one is refused with "99", and
            // the configured id is used instead.
            if ("".equals(vtIdTmp)) {
                throw new VposUniversalException();
            }
            file.append(vtIdTmp);

            file.append(File.separator);
        } else {
            if (!"".equals(vtIdTmp)) {
                throw new VposUniversalException("99: No puede colocar el vtID");
            } else {
                vtIdTmp = sistConfiguracion.getVtId();
            }
        }

        file.append("archivosControl" + File.separator);
        file.append(vtIdTmp);
        file.append(".txt");

        // The joined path must still resolve under the configured base. An id such as "../x" that
        // climbs out of it is refused.
        if (!estaDentroDe(String.valueOf(sistConfiguracion.getPath()), file.toString())) {
            throw new VposUniversalException();
        }

        return file.toString();
    }

    /**
     * Both paths are made absolute and normalised before comparison. Path.startsWith compares
     * whole name elements, so "/vpos2/a" is not inside "/vpos". Paths the platform cannot parse
     * count as outside.
     */
    private static boolean estaDentroDe(String base, String ruta) {
        try {
            Path dirBase = Paths.get(base).toAbsolutePath().normalize();
            Path destino = Paths.get(ruta).toAbsolutePath().normalize();
            return destino.startsWith(dirBase);
        } catch (InvalidPathException e) {
            return false;
        }
    }

} // fin clase
