/*
 * Runs a services payment with no purchase amount through a payment method the user picks in
 * DialogoMenuMediosPago. invocarVPos builds the matching processor and calls iniciarProceso and
 * then procesar, then fills datosTxn from the result. It follows the same steps as the purchase
 * flow but tags processors with SERVICIOSOLB_PAGO, serviciosPago or 1722. It also records the card
 * expiration date for card and cash. Failures are kept in excOLBP with a false return, except the
 * biopago donation check, which throws.
 */
package ve.com.megasoft.olbvpos.interfaces;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.biopago.opcion.BioPagoCompraFront;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.opcion.CriptoCompraFront;
import ve.com.megasoft.olbvpos.forma.DialogoMenuMediosPago;
import ve.com.megasoft.olbvpos.opcion.OLBPosVPos;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.origenDestino.opcion.C2PFront;
import ve.com.megasoft.origenDestino.opcion.P2CFront;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.util.Conversion;

public class ServiciosOLBPago extends AbstractServiciosOLB {

	private static final Logger log = LogManager.getLogger(ServiciosOLBPago.class);

	/**
	 * The purchase amount is fixed at "000", so only the service amount and any donation are
	 * charged.
	 */
	public ServiciosOLBPago(JFrame parent, ConfiguracionVU configuracion, String cedula, String vtId) throws VposUniversalException {

		super(parent, configuracion, cedula, vtId);
		log.info("constructor");

		opcionOLB = "SERVICIOSOLB_PAGO";
		this.montoCompra = "000";
		DatosDonacion.inicializarValores();
	}
	
	/**
	 * Initializes the static DatosDonacion values before storing montoDonacion, so the amount set
	 * here is the one later read back.
	 */
	public ServiciosOLBPago(JFrame parent, ConfiguracionVU configuracion, String montoDonacion,  String cedula, String vtId) throws VposUniversalException {

		super(parent, configuracion, cedula, vtId);
		log.info("constructor");

		opcionOLB = "SERVICIOSOLB_PAGO";
		this.montoCompra = "000";
		DatosDonacion.inicializarValores();
		DatosDonacion.setMontoDonacion(montoDonacion);
	}
	
	@Override
	protected boolean invocarVPos() throws VposUniversalException {
		
		// Turns false only when the processing try block catches an exception; menu problems
		// return false on their own.
		boolean codRet=true;
		
		try {
			menuMedioPagos = new DialogoMenuMediosPago(parent, configuracion, opcionOLB);
			// A failure recorded by the dialog is read from getExcMenu and becomes the reply.
			if (menuMedioPagos.getExcMenu() != null) {
				excOLBP = new VposUniversalException(menuMedioPagos.getExcMenu().getMessage());
				return false;
			}		
			//validar si presiono la x de cerrar el menu de medios de pago
			if (menuMedioPagos.getOpcionSeleccionada().length()==0) {
				// No processor is created; the reply code is GA.
				excOLBP = new VposUniversalException("GA");
				return false;
			}
		
		} catch (VposUniversalException e) {
			log.error("", e);
			// Menu exceptions without VPOS_ERROR_ in the message are replaced by B10, while those
			// with it keep their message.
			if (e.getMessage().indexOf("VPOS_ERROR_")==-1)
				excOLBP =  new VposUniversalException("B10");
			else
				excOLBP = new VposUniversalException(e.getMessage());
			return false;
		}
		//se valida que si el monto de donacion aplicara a biopago, la transaccion de biopago este autorizada
		if (DatosDonacion.getDbMontoDonacion()>0 && menuMedioPagos.getOpcionSeleccionada().toLowerCase().indexOf("biopago")>-1) {
			// Any option containing biopago triggers the check, and DONB is thrown outside the try
			// blocks, so it is not stored in excOLBP.
			if (!DatosDonacion.getTransAutorizadas().contains("OLBPOS_PAGO_BIOPAGO")) 
				throw new VposUniversalException("DONB");
		}
			
		try {
			AbstractOpcion procesadorTrx = null;
			// The selection is lowercased before matching. Card and cash both use OLBPosVPos with
			// the option in its original case. The C2P, P2C and crypto paths load their
			// configuration first.
			switch (menuMedioPagos.getOpcionSeleccionada().toLowerCase()) {
			case "tarjeta":
			case "efectivo":
				procesadorTrx = new OLBPosVPos(parent, configuracion, montoCompra, montoServicios, cedula, vtId, menuMedioPagos.getOpcionSeleccionada(), "SERVICIOSOLB_PAGO");
				break;
			case "biopago": 
				procesadorTrx = new BioPagoCompraFront(parent, cedula, montoCompra, montoServicios, "", vtId,"serviciosPago");
				break;
			case "c2p": 
				ConfiguracionO2D.getInstance(ConfiguracionVU.getRutaConf());
				procesadorTrx  = new C2PFront(parent, configuracion, montoCompra, montoServicios, "", cedula, 1722, vtId);
				break;
			case "p2c": 
				ConfiguracionO2D.getInstance(ConfiguracionVU.getRutaConf());
				procesadorTrx  = new P2CFront(parent, configuracion, montoCompra, montoServicios, "", cedula, 1722, vtId);
				break;
			case "cripto": 
				ConfiguracionCripto.getInstance(ConfiguracionVU.getRutaConf());
				procesadorTrx  = new CriptoCompraFront(parent, configuracion, montoCompra, montoServicios, vtId, 1722);
				break;
			}
			// An error left by iniciarProceso is rethrown, so procesar never runs on a processor
			// that failed to start.
			procesadorTrx.iniciarProceso();
			if (procesadorTrx.getExcOpcion()!=null)
				throw procesadorTrx.getExcOpcion();
			// A failure of procesar() (card form cancelled "B10", timed out "AM", ...) is the reply,
			// kept in excOLBP below.
			procesadorTrx.procesar();
			if (procesadorTrx.getExcOpcion()!=null)
	 			throw procesadorTrx.getExcOpcion();
			
			// The biopago, C2P, P2C and crypto processors supply their own transaction object,
			// which replaces datosTxn. Card and cash go to default.
			switch (menuMedioPagos.getOpcionSeleccionada().toLowerCase()) {
			case "biopago": 
				datosTxn = ((BioPagoCompraFront) procesadorTrx).getDatosTxn();
				break;
			case "c2p": 
				datosTxn = ((C2PFront) procesadorTrx).getDatosTransaccion();
				break;
			case "p2c": 
				datosTxn = ((P2CFront) procesadorTrx).getDatosTransaccion();
				break;
			case "cripto": 
				datosTxn = ((CriptoCompraFront) procesadorTrx).getDatosTransaccion();
				break;
			default:
				datosTxn.setCodRespuesta(procesadorTrx.getCodigoRespuesta());
				datosTxn.setMensajeRespuesta(procesadorTrx.getDescripcionRespuesta());
				datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
				datosTxn.setCopiaVoucher(procesadorTrx.isCopiaVoucher());
	 			datosTxn.setNumSeq(procesadorTrx.getNumSeq());
	 			datosTxn.setTerminalVirtual(procesadorTrx.getVtid());
	 			datosTxn.setNumeroTarjeta(procesadorTrx.getNumeroTarjeta());
	 			// Unlike the purchase flow, the expiration date is also copied for card and cash
	 			// payments.
	 			datosTxn.setFechaExpiracion(procesadorTrx.getFechaExpiracion());
	 			datosTxn.setBin(procesadorTrx.getBinTarjeta());
	 			datosTxn.setTipoProducto(procesadorTrx.getTipoProducto());
	 			datosTxn.setTipoTarjeta(procesadorTrx.getTipoTarjeta());
	 			datosTxn.setCedula(procesadorTrx.getCedula());
	 			//sumar monto donativo al monto total
	 			double mto = Conversion.formatMontoDouble(procesadorTrx.getMonto())
	 						+ Conversion.formatMontoDouble(montoServicios)
	 						+ Conversion.formatMontoDouble(DatosDonacion.getMontoDonacion());
	 			// The total adds processor amount, service amount and donation, e.g. 0.00 + 40.00
	 			// + 1.00 = 41.00, before conversion back to a string.
	 			datosTxn.setMontoTransaccion(Conversion.formatMontoString(mto));
	 			datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
	 			datosTxn.setFechaTransaccion(procesadorTrx.getFecha());
	 			datosTxn.setHoraTransaccion(procesadorTrx.getHora());
	 			datosTxn.setTipoCuenta(procesadorTrx.getTipoCuenta());
	 			datosTxn.setAuthId(procesadorTrx.getNumeroAutorizacion());
	 			datosTxn.setNumeroReferencia(procesadorTrx.getNumeroReferencia());
	 			datosTxn.setNombreAutorizador(procesadorTrx.getNombreAutorizador());
	 			datosTxn.setCodigoAdquiriente(procesadorTrx.getCodigoAutorizador());
	 			datosTxn.setTid(procesadorTrx.getTerminal());
	 			datosTxn.setCodigoAfiliacion(procesadorTrx.getCodigoAfiliacion());
	 			datosTxn.setNumeroLote(procesadorTrx.getNumeroLote());
	 			datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
	 			// The service amount is kept separately as well as inside the total.
	 			datosTxn.setMontoServiciosOLB(Conversion.formatMontoString(montoServicios));
	 			datosTxn.setArchivoCierre(procesadorTrx.getArchivoCierre());
	 			break;
			}
		} catch (VposUniversalException e) {
  			log.error("",e);
  			// Only the message text is carried into excOLBP as the reply code.
  			excOLBP = new VposUniversalException(e.getMessage());
  			codRet=false;
		}
		return codRet;
	}
	

}
