package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Clase para la definicion de una opcion vacia
 */
public class OpcionVacia extends AbstractOpcion {
    /**
     * Constructor de la clase
     * 
     * @param parent
     *            panelPoses
     * @param rutaConf
     *            ruta de la configuracion
     * @throws VposUniversalException
     */
    public OpcionVacia(JFrame parent, String rutaConf)
	    throws VposUniversalException {
	// Option with no flow of its own; vpos is filled from stored transaction data through
	// setDatostrx.
	super(parent);
	// A failure creating VPosInterna is only printed, so the constructor still completes.
	try {
	    vpos = new VPosInterna(rutaConf);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Metodo que ejecuta la opcion seleccionada
     * 
     * @throws VposUniversalException
     */
    @Override
    protected void ejecutar() throws VposUniversalException {
    }

    /**
     * Metodo para asignar los datos de la transaccion a la opcion
     * 
     * @param dt
     *            datos de la transaccion
     */
    @Override
    public void setDatostrx(DatosTransaccion dt) {
	// Copies dt into vpos field by field; dt must not be null. Some names differ:
	// getTerminalVirtual to setVtId, getAuthId to setNumeroAutorizacion, getTid to
	// setNumeroTerminal, getTipoProducto to setMarcaTarjeta.
	vpos.setCodRespuesta(dt.getCodRespuesta());
	vpos.setMensajeRespuesta(dt.getMensajeRespuesta());
	vpos.setNombreVoucher(dt.getNombreVoucher());
	vpos.setCopiaVoucher(dt.isCopiaVoucher());
	vpos.setNumSeq(dt.getNumSeq());
	vpos.setVtId(dt.getTerminalVirtual());
	vpos.setTipoCuenta(dt.getTipoCuenta());
	vpos.setTipoTransaccion(dt.getTipoTransaccion());
	vpos.setCedula(dt.getCedula());
	vpos.setAmount(dt.getMontoTransaccion());
	vpos.setFechaTransaccion(dt.getFechaTransaccion());
	vpos.setHoraTransaccion(dt.getHoraTransaccion());
	vpos.setNumeroAutorizacion(dt.getAuthId());
	vpos.setNumeroReferencia(dt.getNumeroReferencia());
	vpos.setNombreAutorizador(dt.getNombreAutorizador());
	vpos.setCodigoAdquiriente(dt.getCodigoAdquiriente());
	vpos.setNumeroTerminal(dt.getTid());
	vpos.setCodigoAfiliacion(dt.getCodigoAfiliacion());
	vpos.setMarcaTarjeta(dt.getTipoProducto());
	vpos.setTipoTarjeta(dt.getTipoTarjeta());
	vpos.setNumeroLote(dt.getNumeroLote());
    }
}
