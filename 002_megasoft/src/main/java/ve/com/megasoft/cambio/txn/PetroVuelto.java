/*
 * Runs a PETRO transaction from start to finish. The constructor seeds a DatosCambio from the
 * caller's amount, ID and vtId. enviar then shows the capture dialog and turns a timeout, a cancel
 * or an error code into an exception. Next it checks the pending-transaction state for the vtId,
 * and finally sends the request to the host through EjecutorProceso while a waiting image is
 * shown. The shared datosCambio object carries the input, and later the response code and message,
 * through every step. accion later runs procesar only when the user accepted.
 */
package ve.com.megasoft.cambio.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.formas.AbstractDialogoBase;
import ve.com.megasoft.cambio.formas.DialogoSolicitudVueltoPetro;
import ve.com.megasoft.cambio.formas.DialogoSolicitudVueltoPetroAmpliado;
import ve.com.megasoft.cambio.procesos.CambioPetro;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Conversion;

public class PetroVuelto extends AbstractTransaccion{
 private static final Logger log = LogManager.getLogger(PetroVuelto.class);
   private AbstractDialogoBase dialogo = null;
   private String resourceFile ="";
   /**
    * Set only when the pending check answers VR or EL, and read back through getExcCrypto after
    * enviar returns false.
    */
   protected VPosException excCripto = null;
   protected ConfiguracionCambio configuracionCambio;
   private int transOrigen = -1;

   /**
    * An empty monto, cedula or vtId string leaves that DatosCambio field untouched. A non-empty
    * amount is stored after passing through Conversion.formatMontoDouble.
    */
   public PetroVuelto ( JFrame parent, ConfiguracionVU configuracion, String monto, String cedula,
                        String vtId, int transCode, int origen ) throws VposUniversalException {
        super( parent, null, configuracion);
        log.info("constructor 2");
        modo = 1;
        transcode = transCode;
        this.origen = origen;
        datosCambio          = new DatosCambio();
        datosCambio.setTransCode(transcode);
        datosCambio.setProducto("PETRO");
        if (monto.length() > 0)
            datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(monto));
        if (cedula.length() > 0)
            datosCambio.setCedulaIdentidad(cedula);
        if (vtId.length() > 0)
            datosCambio.setVtId(vtId);

    }

	public boolean enviar() throws VposUniversalException {
        try{
            dialogoCapturaDatos();
            // The inactivity flag is checked first, so a timeout reports AM even if the dialog
            // left a response code.
            if (TimerInactividadCambio.isIndTimeInactividad()) {
                excTrx = new VPosException("AM");
            } else {
                // Order of outcomes after the dialog: 00 only fills in the success text, and any
                // other non-empty code aborts with that code. An empty code becomes B10 when the
                // dialog was not accepted.
                if (datosCambio.getCodRespuesta().equals("00")) {
                    datosCambio.setMensajeRespuesta(TablaMensajes.getTextError("00"));
                } else if (datosCambio.getCodRespuesta().length() > 0) {
                    excTrx = new VPosException(datosCambio.getCodRespuesta());
                } else {
                    if (!aceptar) {
                        datosCambio.setCodRespuesta("B10");
                        excTrx = new VPosException(datosCambio.getCodRespuesta());
                    } else {
                        datosCambio = getDatosCambio();
                    }
                }
            }

            // The message text is looked up before throwing, so callers reading datosCambio see
            // the text for the failing code, for example the text for B10 after a cancel.
            if (excTrx != null) {
                datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
                throw new VposUniversalException(excTrx.getMessage());
            }

            PendienteMS pendienteMS = null;

            // Any exception raised inside this check is reported as VR. A VR or EL answer instead
            // returns false with excCripto set, and nothing is sent to the host.
            try {
                pendienteMS = new PendienteMS(datosCambio.getVtId(), this.sistConfiguracion);
                pendienteMS.procesar();
                if (pendienteMS.getCodRespuesta().contentEquals("VR") ||
                   pendienteMS.getCodRespuesta().contentEquals("EL")) {
                    datosCambio.setCodRespuesta(pendienteMS.getCodRespuesta());
                    datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(
                            pendienteMS.getCodRespuesta()));
                    this.excCripto = new VPosException(pendienteMS.getCodRespuesta());
                    return false;
                }
            } catch (Exception e) {
                throw new VposUniversalException("VR");

            }

            log.info("inicio");

            // ImagenAccion runs EjecutorProceso.activar while showing the waiting image. Only an
            // exception it captured is rethrown here; host error codes arrive inside datosCambio.
            ImagenAccion img = new ImagenAccion(this.parent, "Transacción en proceso", imagenEspera,
                                                new EjecutorProceso(datosCambio), configuracion.getTop(),
                                                configuracion.getLeft());
            Exception exc = img.getExcActivacion();
           if (exc != null) {
               throw new VposUniversalException(exc.getMessage());
           }
           log.info("fin");

        }finally{
            if (dialogo != null)
                dialogo = null;
        }

        // Returns the dialog's acceptance flag, not the host result, so host codes must be read
        // through getDatosCambio.
        return aceptar;
    }
    /**
     * Builds the extended or the standard dialog depending on ConfiguracionVU.isModoAmpliado; the
     * two constructors take resourceFile and datosCambio in different positions. The button flag
     * is read right after construction. datosCambio is replaced by the dialog's copy only on
     * acceptance.
     */
    protected void dialogoCapturaDatos() throws VposUniversalException{
            try{
                this.initCampos();
                String resourceFile = "ve.com.megasoft.cambio.resources.bundles.VueltoPetro";

            if(ConfiguracionVU.isModoAmpliado())
                dialogo = new DialogoSolicitudVueltoPetroAmpliado(parent, ConfiguracionVU.getInstance(), datosCambio, resourceFile, origen);
            else
                dialogo = new DialogoSolicitudVueltoPetro(parent,  ConfiguracionVU.getInstance(), resourceFile, datosCambio, origen);


            aceptar = dialogo.isButtonFlag();
            if (!aceptar)
                return;
            datosCambio = dialogo.getDatosCambio();
            }finally{
                dialogo = null;
            }
            return;
        }

	class EjecutorProceso extends AbstractClaseGenerica {

        public EjecutorProceso(DatosCambio datosCambio) {
            super(datosCambio);
        }

        /**
         * Sends the request through CambioPetro and keeps the DatosCambio it returns. A
         * VPosException is not rethrown; its message becomes the response code, and the matching
         * text is looked up.
         */
        public void activar() {
        	CambioPetro procesoTransaccion = null;
            try {
                procesoTransaccion = new CambioPetro(sistConfiguracion, datosCambio);
                procesoTransaccion.enviarTrxHost();
                datosCambio = procesoTransaccion.getDatosCambio();
            } catch (VPosException e) {
            	log.error("",e);
                 datosCambio.setCodRespuesta(e.getMessage());
                 datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
            } finally {
                if (procesoTransaccion != null)
                	procesoTransaccion = null;
            }
        }
    }
    /**
     * procesar runs only after an accepted dialog.
     */
    protected void accion() throws VposUniversalException {
        if (aceptar)
            procesar();
        return;
    }


    public VPosException getExcCrypto() {
        return this.excCripto;
    }



    public DatosCambio getDatosCambio() {
        return datosCambio;
    }
}
