/*
 * Runs the PetroQpon change transaction with its own enviar in place of the inherited one. It
 * shows the PetroQpon dialog, turns its outcome into a response code, checks for a pending
 * transaction, then runs EjecutorProceso inside ImagenAccion. Unlike the base flow, this enviar
 * does not call initCampos or accion. Host errors are recorded in datosCambio instead of thrown,
 * so callers must read the response code after enviar returns true.
 */
package ve.com.megasoft.cambio.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.formas.DialogoSolicitudPetroQponCambio;
import ve.com.megasoft.cambio.formas.DialogoSolicitudPetroQponCambioAmpliado;
import ve.com.megasoft.cambio.procesos.PetroQponCambio;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Conversion;

/**
 **********************************************************************************************
 * Clase que representa el comportamiento de la transaccion de cambio PetroQpon
 **********************************************************************************************
 */
public class PetroQponCambioTxn extends AbstractTransaccion {
    // log
    private static final Logger log = LogManager.getLogger(PetroQponCambioTxn.class);

    /**
     * CONSTRUCTOR / parent:Ventana base configuración del modulo universal.
     *
     * @param parent        Componente que hace el llamado.
     * @param configuracion Configuración del modulo universal.
     * @param monto         Monto de la transacción.
     * @param montoServicios Monto de los servicios
     * @param cedula        Cedula de identificación donde se asociara el cambio;
     * @param idCliente     Identificacion del cliente;
     * @param tipoMoneda    Tipo de moneda
     * @param transCode     Codigo asociado a la transacción.
     * @param origen        Origen de la transaccion.
     * @throws VposUniversalException
     */

    public PetroQponCambioTxn(JFrame parent, ConfiguracionVU configuracion, String monto, String montoServicios, String cedula, String idCliente, String tipoMoneda, int transCode,
                              int origen) throws VposUniversalException {
        // Builds a fresh DatosCambio with product PETROQPON whatever transCode is. String
        // arguments must be non-null, and empty ones leave their values unset.
        super(parent, null, configuracion);
        log.info("constructor 2");
        this.modo = 1;
        this.transcode = transCode;
        this.origen = origen;
        this.datosCambio = new DatosCambio();
        this.datosCambio.setTransCode(this.transcode);
        this.datosCambio.setTipoMoneda(tipoMoneda);
        this.datosCambio.setProducto("PETROQPON");

        if (monto.length() > 0)
            this.datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(monto));

        if (montoServicios.length() > 0)
            this.datosCambio.setMontoServicios(Conversion.formatMontoDouble(montoServicios));

        if (cedula.length() > 0)
            this.datosCambio.setCedulaIdentidad(cedula);

        if (idCliente.length() > 0)
            this.datosCambio.setVtId(idCliente);

    }


    /**
     * *********************************************************************************************
     * Ejecuta el formato de dialogo solicitud de la transaccion.
     *
     * @return boolean
     * @throws VposUniversalException
     **********************************************************************************************
     */
    public boolean enviar() throws VposUniversalException {

        // The dialog class depends only on ConfiguracionVU.isModoAmpliado, and both share one
        // resource bundle. datosCambio is replaced by the dialog's copy even when the user
        // cancels.
        String resourceFile = "ve.com.megasoft.cambio.resources.bundles.TrxCambioPetroQpon";
        if (ConfiguracionVU.isModoAmpliado()) {
            dialogo = new DialogoSolicitudPetroQponCambioAmpliado(parent, ConfiguracionVU.getInstance(), resourceFile, datosCambio, origen);
        } else {
            dialogo = new DialogoSolicitudPetroQponCambio(parent, ConfiguracionVU.getInstance(), resourceFile, datosCambio, origen);
        }
        this.aceptar = dialogo.isButtonFlag();
        this.datosCambio = dialogo.getDatosCambio();

        // Checks run in this order: inactivity gives AM; code 00 only fills the message and
        // continues; any other non-empty code is raised as it stands; an empty code with an
        // unaccepted dialog becomes B10. The response code must be non-null here. For example,
        // aceptar false with an empty code ends in B10 with its TablaMensajes text.
        if (TimerInactividadCambio.isIndTimeInactividad())
            excTrx = new VPosException("AM");
        else if (this.datosCambio.getCodRespuesta().equals("00")) {
            this.datosCambio.setMensajeRespuesta(TablaMensajes.getTextError("00"));
        } else if (this.datosCambio.getCodRespuesta().length() > 0)
            excTrx = new VPosException(this.datosCambio.getCodRespuesta());
        else if (!this.aceptar) {
            this.datosCambio.setCodRespuesta("B10");
            excTrx = new VPosException(this.datosCambio.getCodRespuesta());
        } else this.datosCambio = getDatosCambio();

        // The message text is looked up from datosCambio's current code, which in the AM case is
        // left as the dialog set it.
        if (excTrx != null) {
            this.datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(this.datosCambio.getCodRespuesta()));
            throw new VposUniversalException(excTrx.getMessage());
        }

        // A VR or EL answer from PendienteMS is copied into datosCambio and ends the call with
        // false. If the check itself fails, excTrx gets VR and false is returned without changing
        // datosCambio.
        PendienteMS pendienteMS = null;
        try {
            pendienteMS = new PendienteMS(this.datosCambio.getVtId(), this.sistConfiguracion);
            pendienteMS.procesar();
            if (pendienteMS.getCodRespuesta().contentEquals("VR") || pendienteMS.getCodRespuesta().contentEquals("EL")) {
                this.datosCambio.setCodRespuesta(pendienteMS.getCodRespuesta());
                this.datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));
                return false;
            }
        } catch (Exception e) {
            excTrx = new VPosException("VR");
            return false;
        } finally {
            pendienteMS = null;
        }

        log.info("inicio");
        // ImagenAccion holds this call until EjecutorProceso finishes. That executor catches
        // VPosException and records it, so a host error does not reach exc and its outcome lives
        // in datosCambio.
        ImagenAccion img = new ImagenAccion(parent, "Transacción en proceso", imagenEspera, new EjecutorProceso(datosCambio), configuracion.getTop(), configuracion.getLeft());
        Exception exc = img.getExcActivacion();
        if (exc != null)
            throw new VposUniversalException(exc.getMessage());
        log.info("fin");


        // True here means the dialog was accepted; the host result must be read from datosCambio's
        // response code.
        return aceptar;
    }

    /**
     * **********************************************************************************************
     * Función para activar la imagen que representa el estado de "ESPERANDO".
     *
     * @throws VposUniversalException ********************************************************************************************
     */
    protected void accion() throws VposUniversalException {
        // accion routes to the base procesar, which uses EjecutorProcesoMS; the enviar above does
        // not call it.
        if (aceptar)
            procesar();
    }

    // ****************************Clase ejecutora
    class EjecutorProceso extends AbstractClaseGenerica {
        /**
         * Executor for the PetroQpon host call; it reads sistConfiguracion from the enclosing
         * transaction.
         */
        public EjecutorProceso(DatosCambio datosCambio) {
            super(datosCambio);
        }

        public void activar() {
            PetroQponCambio procesoTransaccion = null;
            try {
                // On success, the inherited datosCambio field takes the process's result. On
                // VPosException, the exception message becomes the response code and its
                // TablaMensajes text the response message, set on the same object passed in, so
                // the enclosing transaction sees them.
                procesoTransaccion = new PetroQponCambio(sistConfiguracion, datosCambio);
                procesoTransaccion.enviarTrxHost();
                datosCambio = procesoTransaccion.getDatosCambio();
            } catch (VPosException e) {
                PetroQponCambioTxn.log.error("", e);
                datosCambio.setCodRespuesta(e.getMessage());
                datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
                return;
            } finally {
                if (procesoTransaccion != null)
                    procesoTransaccion = null;
            }
        }
    }
}
