package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoAmpliado;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.DialogoSolicitudTeclado;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.ArchivoControl;

/**
 * Clase base para la Anulacion de Pagos.<br>
 * Pide al usuario que ingrese datos (n&uacute;mero de tarjeta, clave
 * de seguridad y n&uacute;mero de cheque).<br>
 * Verifica la entrada de datos validando: n&uacute;mero de
 * referencia (secuencia), vtId (ID. del proceso).
 * 
 */
public class AnulacionBase extends AbstractTransaccion {

    private static final Logger log = LogManager.getLogger(AnulacionBase.class);

    private static final String LITERAL_VPOS = "Vpos";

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
    public AnulacionBase(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion,
            String monto, String recurso, String secuencia, String vtId) throws VposUniversalException {

        super(parent, vpos, configuracion, recurso, monto, "");

        log.info("constructor");
        if (log.isDebugEnabled()) {

            log.debug("secuencia:" + secuencia);
            log.debug("vtId:" + vtId);
        }

        this.secuencia = secuencia;
        int secuenciaAux = 0;
        // A sequence that is not a number leaves secuenciaAux at 0, so a value like "abc" is
        // handled like "0" and the dialog is shown.
        try {
            secuenciaAux = Integer.parseInt(secuencia);
        }catch(Exception e) {}

        // Slots 7 and 8 of datos carry the sequence and the vtId into the dialog and on to
        // accion(). dialogo() may overwrite both.
        datos[7] = secuencia;
        mostrarDialogo = false;
        aceptar = true;

        // Si viene cero pido datos
        if (secuenciaAux == 0) {
            mostrarDialogo = true;
        }
        // Si vtID es rest o standalone pido datos
        if (vtId.equals("rest") || vtId.equals("standalone")) {
            mostrarDialogo = true;
            vtId = "";
        }
        // Si VPOS vtID esta habilitado y no se indica vtID pido datos
        if (vtId.trim().length() == 0 && vpos.getSistConfiguracion().isActivada()) {
            mostrarDialogo = true;
        }
        this.vtId = vtId;
        datos[8] = vtId;
    } // fin constructor.

    /**
     * Pide los datos en un cuadro de dialogo.
     * @throws VposUniversalException Excepcion de logica de negocio.
     */
    @Override
    protected void dialogo() throws VposUniversalException {

        // Cargo en resource la ruta al archivo de literales.
        resource = "ve.com.megasoft.universal.resources.bundles.Anulacion";

        initCampos();
        TimerInactividadUniversal.start();
        if (ConfiguracionVU.isModoAmpliado()) {
            dialogo = new DialogoAmpliado(parent, true, resource, ceMap, datos, configuracion, vpos
                    .isEMV());
        } else {
            //Si se define el uso de los teclados virtuales por configuracion.
            if (ConfiguracionVU.isTecladoVirtual()) {
                dialogo = new DialogoSolicitudTeclado(parent, true, resource, ceMap, datos,
                        configuracion, vpos.isEMV());
            } else {
                dialogo = new DialogoSolicitud(parent, true, resource, ceMap, datos, configuracion,vpos.isEMV());
            }
        }

        // datos is replaced by the array the dialog hands back, so slots 0, 7 and 8 now hold what
        // was entered.
        datos = dialogo.getDatosExternos();
        aceptar = dialogo.isButtonFlag();

        // Si Ingreso datos por teclado(giro a tarjeta.cedula=[0])
        if (aceptar && cedula.length() == 0) {
            cedula = datos[0];
        }
        // Si VPOS vtID esta habilitado y se indica vtID
        if (vpos.getSistConfiguracion().isActivada() && seIndicoVtId()) {
            datos[8] = vtId;
        }
        // A vtId typed by the user only fills an empty vtId here. A non-empty one is reconciled
        // later in accion().
        if (vtId.length() == 0 && datos[8].length() > 0) {
            vtId = datos[8];
        }
        // Only an accepted dialog without timeout returns normally. A timeout throws AM even if
        // Aceptar was pressed, and a cancel throws B10.
        if (!TimerInactividadUniversal.isIndTimeInactividad() && aceptar) {
            return;
        }
        String resp = "B10";
        if (TimerInactividadUniversal.isIndTimeInactividad()) {
            resp = "AM";
        }
        throw new VposUniversalException(resp);
    } // fin dialogo.

    /**
     * Verifica en el archivo de control que la transaccion indicada se pueda anular.
     * @throws VposUniversalException Excepcion de logica de negocio.
     */
    @Override
    protected void accion() throws VposUniversalException {

        try {
            ArchivoControl archivoControl = new ArchivoControl();
            registroControl = archivoControl.isAnulacion(vpos.getSistConfiguracion(), datos[7],
                    vtId);
            // An empty control record means the sequence and vtId pair was not found as
            // annullable. The user is told before ML is thrown.
            if (registroControl.length() == 0) {
                OwnOptionPane.showMessageDialog(parent,
                        "Identificaci\u00f3n de empresa o n\u00famero de secuencia inv\u00e1lidos.",
                        LITERAL_VPOS, JOptionPane.ERROR_MESSAGE);
                throw new VposUniversalException("ML");
            }
            // Once the record is found, a vtId typed in the dialog replaces the one received in
            // the constructor.
            if (datos[8].length() > 0 && !datos[8].equals(vtId)) {
                vtId = datos[8];
            }
            return;
        } catch (VposUniversalException e) {
            throw e;
        }
    } // fin accion.

}
