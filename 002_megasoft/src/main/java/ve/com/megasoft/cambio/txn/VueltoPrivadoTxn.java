/*
 * Runs a transaction sent through VueltoPrivado. A constructor fills a DatosCambio from the
 * caller's amounts, ID, vtId and, in one variant, a currency type. enviar runs the inherited
 * dialogo step and converts a timeout, a cancel or a response code into an exception. Otherwise it
 * sends the request to the host while a waiting image is shown. Unlike the PETRO flow, there is no
 * pending-transaction check before sending. The datosCambio field carries the input and the
 * response through all steps, and accion calls procesar only after acceptance.
 */
package ve.com.megasoft.cambio.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.procesos.VueltoPrivado;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Conversion;

public class VueltoPrivadoTxn  extends AbstractTransaccion{
 private static final Logger log = LogManager.getLogger(VueltoPrivadoTxn.class);

    /**
     * Only transCode 134 sets a product (PAGOMOVIL); any other code leaves it unset. Empty amount,
     * services amount, ID or vtId strings leave those fields untouched. Non-empty amounts are
     * formatted with Conversion.formatMontoDouble.
     */
    public VueltoPrivadoTxn ( JFrame parent, ConfiguracionVU configuracion, String monto, String montoServicios, String cedula,
                              String vtId, int transCode, int origen) throws VposUniversalException {
         super( parent, null, configuracion);
         log.info("constructor 1");
         modo = 1;
         transcode = transCode;
         this.origen = origen;
         datosCambio = new DatosCambio();
         datosCambio.setTransCode(transcode);
         switch (transcode) {

         case 134:
            datosCambio.setProducto("PAGOMOVIL");
             break;
         }

         if (monto.length() > 0)
             datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(monto));
         if (montoServicios.length() > 0)
             datosCambio.setMontoServicios(Conversion.formatMontoDouble(montoServicios));
         if (cedula.length() > 0)
             datosCambio.setCedulaIdentidad(cedula);
         if (vtId.length() > 0)
             datosCambio.setVtId(vtId);

     }

     /**
      * Same as the first constructor, but it also stores tipoMoneda unconditionally, whatever the
      * transCode.
      */
     public VueltoPrivadoTxn ( JFrame parent, ConfiguracionVU configuracion, String monto, String montoServicios, String cedula,
                               String vtId, String tipoMoneda, int transCode, int origen) throws VposUniversalException {
         super( parent, null, configuracion);
         log.info("constructor 2");
         modo = 1;
         transcode = transCode;
         this.origen = origen;
         datosCambio = new DatosCambio();
         datosCambio.setTransCode(transcode);
         datosCambio.setTipoMoneda(tipoMoneda);
         switch (transcode) {

         case 134:
            datosCambio.setProducto("PAGOMOVIL");
             break;
         }

         if (monto.length() > 0)
             datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(monto));
         if (montoServicios.length() > 0)
             datosCambio.setMontoServicios(Conversion.formatMontoDouble(montoServicios));
         if (cedula.length() > 0)
             datosCambio.setCedulaIdentidad(cedula);
         if (vtId.length() > 0)
             datosCambio.setVtId(vtId);

     }

	public boolean enviar() throws VposUniversalException {
        // The checks below read aceptar and datosCambio as they stand once this inherited step
        // returns.
        dialogo();

        // Order of outcomes: a timeout gives AM, and 00 only fills in the success text. Another
        // non-empty code aborts with that code. An empty code with no acceptance gives B10.
        if (TimerInactividadCambio.isIndTimeInactividad()) {
            excTrx = new VPosException("AM");
        } else {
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

        // The message text is looked up before throwing so callers reading datosCambio see the
        // text for the failing code.
        if (excTrx != null) {
            datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
            throw new VposUniversalException(excTrx.getMessage());
        }

        log.info("inicio");

        // The waiting image runs EjecutorProceso.activar. Only an exception captured by
        // ImagenAccion is rethrown; host failures stay as codes in datosCambio.
        ImagenAccion img = new ImagenAccion(this.parent, "Transacción en proceso", imagenEspera,
                                            new EjecutorProceso(datosCambio), configuracion.getTop(),
                                            configuracion.getLeft());
        Exception exc = img.getExcActivacion();
        if (exc != null) {
            throw new VposUniversalException(exc.getMessage());
        }

        log.info("fin");

        // Returns the acceptance flag, not the host result.
        return aceptar;
    }

	class EjecutorProceso extends AbstractClaseGenerica {

        public EjecutorProceso(DatosCambio datosCambio) {
            super(datosCambio);
        }

        /**
         * Host exceptions are not rethrown. The exception message becomes the response code, so
         * the caller sees a failure only through datosCambio.
         */
        public void activar() {
            VueltoPrivado procesoTransaccion = null;
            try {
                procesoTransaccion = new VueltoPrivado(sistConfiguracion, datosCambio);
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
}
