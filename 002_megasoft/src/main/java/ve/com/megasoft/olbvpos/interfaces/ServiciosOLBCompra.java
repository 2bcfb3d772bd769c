/*
 * Runs a purchase through a payment method the user picks in DialogoMenuMediosPago. invocarVPos
 * maps the chosen option to a processor: OLBPosVPos for card or cash, or BioPagoCompraFront,
 * C2PFront, P2CFront or CriptoCompraFront. It calls iniciarProceso and then procesar on that
 * processor, and copies the outcome into datosTxn. The constructors store the purchase amount and
 * set up the static DatosDonacion values, with or without a donation amount. Most failures become
 * a VposUniversalException kept in excOLBP with a false return, but the biopago donation check
 * throws to the caller.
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

public class ServiciosOLBCompra extends AbstractServiciosOLB {

	private static final Logger log = LogManager.getLogger(ServiciosOLBCompra.class);

	/**
	 * Sets opcionOLB to the purchase code, keeps the amount as given, and initializes
	 * DatosDonacion without setting a donation amount.
	 */
	public ServiciosOLBCompra(JFrame parent, ConfiguracionVU configuracion, String montoCompra, String cedula, String vtId) throws VposUniversalException {

		super(parent, configuracion, cedula, vtId);
		log.info("constructor");

		opcionOLB = "SERVICIOSOLB_COMPRA";
		this.montoCompra = montoCompra;
		
		DatosDonacion.inicializarValores();
	}
	
	/**
	 * DatosDonacion is reached through static calls, so its values are shared by every instance.
	 * It is initialized first and the donation stored afterwards, and constructing another
	 * instance initializes it again.
	 */
	public ServiciosOLBCompra(JFrame parent, ConfiguracionVU configuracion, String montoCompra, String montoDonacion, String cedula, String vtId) throws VposUniversalException {

		super(parent, configuracion, cedula, vtId);
		log.info("constructor");

		opcionOLB = "SERVICIOSOLB_COMPRA";
		this.montoCompra = montoCompra;
		DatosDonacion.inicializarValores();
		DatosDonacion.setMontoDonacion(montoDonacion);
	}
	
			
	@Override
	protected boolean invocarVPos() throws VposUniversalException {
		
		// Stays true unless the processing try block catches an exception; menu failures return
		// false directly instead.
		boolean codRet=true;
		
		try {
			menuMedioPagos = new DialogoMenuMediosPago(parent, configuracion, opcionOLB);
			// The dialog reports its own failure through getExcMenu rather than throwing, and its
			// message becomes the reply.
			if (menuMedioPagos.getExcMenu() != null) {
				excOLBP = new VposUniversalException(menuMedioPagos.getExcMenu().getMessage());
				return false;
			}

			//validar si presiono la x de cerrar el menu de medios de pago
			if (menuMedioPagos.getOpcionSeleccionada().length()==0) {
				// Reported with code GA, and no processor is created.
				excOLBP = new VposUniversalException("GA");
				return false;
			}
		
		} catch (VposUniversalException e) {
			log.error("", e);
			// Messages containing VPOS_ERROR_ are passed on unchanged; any other menu failure
			// becomes B10.
			if (e.getMessage().indexOf("VPOS_ERROR_")==-1)
				excOLBP =  new VposUniversalException("B10");
			else
				excOLBP = new VposUniversalException(e.getMessage());
			return false;
		}
		//se valida que si el monto de donacion aplicara a biopago, la transaccion de biopago este autorizada
		if (DatosDonacion.getDbMontoDonacion()>0 && menuMedioPagos.getOpcionSeleccionada().toLowerCase().indexOf("biopago")>-1) {
			// The donation test matches biopago anywhere in the option text. This throw sits
			// outside both try blocks, so DONB reaches the caller instead of being stored in
			// excOLBP.
			if (!DatosDonacion.getTransAutorizadas().contains("OLBPOS_PAGO_BIOPAGO")) 
				throw new VposUniversalException("DONB");
		}
		
		try {
			AbstractOpcion procesadorTrx = null;
			// Options are compared lowercased, so case in the menu text does not matter. Card and
			// cash share OLBPosVPos, which receives the option in its original case. C2P, P2C and
			// crypto load their configuration from ConfiguracionVU.getRutaConf() before the front
			// is built.
			switch (menuMedioPagos.getOpcionSeleccionada().toLowerCase()) {
			case "tarjeta":
			case "efectivo":
				procesadorTrx = new OLBPosVPos(parent, configuracion, montoCompra, montoServicios, cedula, vtId, menuMedioPagos.getOpcionSeleccionada(), "SERVICIOSOLB_COMPRA");
				break;
			case "biopago": 
				procesadorTrx = new BioPagoCompraFront(parent, cedula, montoCompra, montoServicios, "", vtId, "serviciosCompra");
				break;
			case "c2p": 
				ConfiguracionO2D.getInstance(ConfiguracionVU.getRutaConf());
				procesadorTrx  = new C2PFront(parent, configuracion, montoCompra, montoServicios, "", cedula, 1721, vtId);
				break;
			case "p2c": 
				ConfiguracionO2D.getInstance(ConfiguracionVU.getRutaConf());
				procesadorTrx  = new P2CFront(parent, configuracion, montoCompra, montoServicios, "", cedula, 1721, vtId);
				break;
			case "cripto": 
				ConfiguracionCripto.getInstance(ConfiguracionVU.getRutaConf());
				procesadorTrx  = new CriptoCompraFront(parent, configuracion, montoCompra, montoServicios, vtId, 1721);
				break;
			}
			// iniciarProceso must run before procesar; an error it leaves in getExcOpcion is
			// rethrown, so procesar is skipped.
			procesadorTrx.iniciarProceso();
			if (procesadorTrx.getExcOpcion()!=null)
				throw procesadorTrx.getExcOpcion();
			// A failure of procesar() (card form cancelled "B10", timed out "AM", ...) is the reply,
			// kept in excOLBP below.
			procesadorTrx.procesar();
			if (procesadorTrx.getExcOpcion()!=null)
	 			throw procesadorTrx.getExcOpcion();
			
			// Biopago, C2P, P2C and crypto hand back a complete transaction object that replaces
			// datosTxn. Card and cash fall to default, which fills the existing datosTxn field by
			// field.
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
	 			datosTxn.setBin(procesadorTrx.getBinTarjeta());
	 			datosTxn.setTipoProducto(procesadorTrx.getTipoProducto());
	 			datosTxn.setTipoTarjeta(procesadorTrx.getTipoTarjeta());
	 			datosTxn.setCedula(procesadorTrx.getCedula());
	 			//sumar monto donativo al monto total
	 			double mto = Conversion.formatMontoDouble(procesadorTrx.getMonto())
	 						+ Conversion.formatMontoDouble(montoServicios)
	 						+ Conversion.formatMontoDouble(DatosDonacion.getMontoDonacion());
	 			// The total is processor amount plus service amount plus donation, e.g. 100.00 +
	 			// 5.00 + 2.00 = 107.00, converted back to a string.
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
	 			// The service amount is also stored on its own, apart from the total.
	 			datosTxn.setMontoServiciosOLB(Conversion.formatMontoString(montoServicios));
	 			datosTxn.setArchivoCierre(procesadorTrx.getArchivoCierre());
	 			break;
			}
		} catch (VposUniversalException e) {
  			log.error("",e);
  			// Only the message is kept, so the reply code is whatever text the processor or menu
  			// put in its exception.
  			excOLBP = new VposUniversalException(e.getMessage());
  			codRet=false;
		}
		return codRet;
	}
	
	

}
