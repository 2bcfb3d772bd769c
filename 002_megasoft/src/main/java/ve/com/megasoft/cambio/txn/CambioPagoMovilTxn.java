/*
 * Handles the mobile-payment change transaction. The two constructors build a fresh DatosCambio
 * from the caller's strings and codes, and the inherited enviar then drives the dialog, the
 * pending check and accion. accion hands the work to the base procesar, which sends the
 * transaction through EjecutorProcesoMS.
 */
package ve.com.megasoft.cambio.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Conversion;

public class CambioPagoMovilTxn extends AbstractTransaccion {
    private static final Logger log = LogManager.getLogger(CambioPagoMovilTxn.class);

    /**
     * Constructor de la clase
     *
     * @param parent        Frame donde se inicia la ejecucion
     * @param configuracion Configuracion del modulo universal
     * @param transCode     codigo de la transaccion.
     * @param origen        Origen de la llamada.
     */
    public CambioPagoMovilTxn(JFrame parent, ConfiguracionVU configuracion, String monto, String montoServicios, String cedula, String idCliente, int transCode, int origen)
            throws VposUniversalException {
        // The base constructor loads configuration first, so a configuration failure aborts before
        // any field here is set; transcode and origen must be assigned before enviar reads them.
        super(parent, null, configuracion);
        log.info("constructor 1");
        this.modo = 1;
        this.transcode = transCode;
        this.origen = origen;
        this.datosCambio = new DatosCambio();
        this.datosCambio.setTransCode(this.transcode);

        // Only 134 gets a product name; other codes, such as 150, leave the product unset here.
        switch (this.transcode) {
            case 134:
                this.datosCambio.setProducto("PAGOMOVIL");
                break;
        }

        // Each string argument must be non-null because length() is called on it. An empty string
        // leaves its DatosCambio value untouched, and amounts pass through
        // Conversion.formatMontoDouble.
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
     * Constructor de la clase
     *
     * @param parent        Frame donde se inicia la ejecucion
     * @param configuracion Configuracion del modulo universal
     * @param transCode     codigo de la transaccion.
     * @param origen        Origen de la llamada.
     */
    public CambioPagoMovilTxn(JFrame parent, ConfiguracionVU configuracion, String monto, String montoServicios, String cedula, String idCliente, String tipoMoneda, int transCode,
                              int origen) throws VposUniversalException {
        // Same steps as the first constructor, except that tipoMoneda is also stored, even when it
        // is empty.
        super(parent, null, configuracion);
        log.info("constructor 2");
        this.modo = 1;
        this.transcode = transCode;
        this.origen = origen;
        this.datosCambio = new DatosCambio();
        this.datosCambio.setTransCode(this.transcode);
        this.datosCambio.setTipoMoneda(tipoMoneda);

        switch (this.transcode) {
            case 134:
                this.datosCambio.setProducto("PAGOMOVIL");
                break;
        }

        if (monto.length() > 0)
            this.datosCambio.setMontoTransaccion(Conversion.formatMontoDouble(monto));

        if (montoServicios.length() > 0)
            this.datosCambio.setMontoServicios(Conversion.formatMontoDouble(montoServicios));

        if (cedula.length() > 0)
            this.datosCambio.setCedulaIdentidad(cedula);

        if (idCliente.length() > 0)
            this.datosCambio.setVtId(idCliente);

    }

    @Override
    protected void accion() throws VposUniversalException {
        // enviar already requires aceptar before calling accion, so this check matters only when
        // accion is called directly.
        if (aceptar)
            procesar();
    }
}
