/*
 * Base flow for one OLB services transaction built around a VPos payment. procesar checks that OLB
 * is enabled, receives the services request and amount from an EjecucionOLBPos, then lets a
 * subclass make the payment in invocarVPos, which fills datosTxn and may set excOLBP. On response
 * code "00" the payment data is sent back to OLB inside a progress dialog, and the returned
 * voucher is printed when a printer is active. Instance fields are the state shared between these
 * steps and the inner classes, which reach them through the enclosing instance.
 */
package ve.com.megasoft.olbvpos.interfaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.olbvpos.EjecucionOLBPos;
import ve.com.megasoft.olbvpos.forma.DialogoMenuMediosPago;
import ve.com.megasoft.olbvpos.opcion.OLBPosVPos;
import ve.com.megasoft.olbvpos.recursos.VoucherServicios;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.impresion.ImpresorReportes;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.UtilFile;

public abstract class AbstractServiciosOLB {
	private static final Logger log = LogManager.getLogger(AbstractServiciosOLB.class);

	public static final String SECCION_OLBP_COMPRA = "SERVICIOSOLB_COMPRA";
	public static final String SECCION_OLBP_PAGO = "SERVICIOSOLB_PAGO";
	public static final String OPCION_MEDIOS_PAGO_TARJETA = "tarjeta";
	public static final String OPCION_MEDIOS_PAGO_EFECTIVO = "efectivo";
	public static final String OPCION_MEDIOS_PAGO_BIOPAGO = "biopago";
	public static final String OPCION_MEDIOS_PAGO_C2P = "c2p";
	public static final String OPCION_MEDIOS_PAGO_P2C = "p2c";
	public static final String OPCION_MEDIOS_PAGO_Cripto = "cripto";
	/**
	 * Created anew in recibirRequestOLBP; enviarResponseOLBP and ActualizarOLBPos need it to be
	 * set first.
	 */
	protected EjecucionOLBPos classEjecutor = null;
	/**
	 * Error code prefix; steps append a letter, e.g. disabled OLB gives "DOLBA" and a failed
	 * executor setup "DOLBF".
	 */
	protected String codError = "DOLB";
	protected ConfiguracionVU configuracion;
	protected ConfiguracionVP sistConfiguracion;
	protected ConfiguracionPinpad configuracionPinpad;
	protected DialogoMenuMediosPago menuMedioPagos = null;
	protected OLBPosVPos serviciosOLBPosVPos = null;
	protected VposUniversalException excOLBP;
	protected transient JFrame parent = null;
	protected String montoCompra = "";
	protected String montoServicios = "";
	protected String montoServiciosAprobado = "";
	protected String cedula = "";
	protected String vtId = "";
	protected CamposAdicionales valoresAdicionales = new CamposAdicionales();
	/**
	 * Maps the transaction's account type to the OLB account code; unmapped types become "00".
	 */
	protected Map<String, String> tipoCuentaVPosOLB = null;
	protected List listaTransServiciosOLB = null;
	protected String voucherServiciosOLB = "";
	protected DatosTransaccion datosTxn = new DatosTransaccion();
	protected String tipoCuentaOLB = "";		
	/**
	 * Passed to every executor call; no line here changes it from 0.
	 */
	protected int timeOut = 0;
	
	protected String opcionOLB = ""; 

	/**
	 * Both configuration singletons are loaded before establecerVTid, which reads
	 * sistConfiguracion; a VPosException there is rethrown wrapped.
	 */
	public AbstractServiciosOLB(JFrame parent, ConfiguracionVU configuracion, String cedula, String vtId) throws VposUniversalException {
		log.info("constructor");
		this.parent = parent;
		this.configuracion = configuracion;
		try {	
			this.sistConfiguracion = ConfiguracionVP.getInstance();
			this.configuracionPinpad = ConfiguracionPinpad.getInstance();
		} catch (VPosException e) {
			throw new VposUniversalException(e);
		}
		this.cedula = cedula;
		establecerVTid(vtId);
		this.tipoCuentaVPosOLB = configuracion.getTipoCuentaVPosOLB();
	}

	/**
	 * Returns true after a successful round trip and print, and false when sending the response to
	 * OLB failed; every earlier failure is thrown.
	 */
	public boolean procesar() throws VposUniversalException {
		// verificar si los procesos OLB estan activos
		if(!configuracion.isProcesosOLBActivo()) {
			this.codError += "A";
			throw new VposUniversalException(this.codError);
		}
		try {
			// 1 y 2 paso recibir request OLB
			recibirRequestOLBP();
		} catch (VposUniversalException e) {
			// Stored so that getExcOLBP still reports the failure after it is rethrown.
			this.excOLBP = e;
			throw e;
		}
		// The subclass reports failure through excOLBP; its return value is ignored here.
		invocarVPos();
		if(excOLBP != null) {
			if(excOLBP.getMessage().length() > 4) 
				throw excOLBP;
			else
				throw excOLBP;
		}
		try {
			// Only an approved payment ("00") is reported back to OLB; other codes go straight to
			// the printing decision.
			if(datosTxn.getCodRespuesta().equals("00"))
				enviarResponseOLBP();
		} catch (VposUniversalException e) {
			log.error(e);
			this.codError = e.getMessage();
			// Messages that already carry VPOS_ERROR_, such as the DOLBG reply from
			// ActualizarOLBPos, are kept; any other message becomes the generic "B10".
			if(this.codError.indexOf("VPOS_ERROR_") == -1)
				this.excOLBP = new VposUniversalException("B10");
			else
				this.excOLBP = new VposUniversalException(e.getMessage());
		}
		if(excOLBP != null) {
			return false;
		} else {
			boolean flagImpresion = true;
			// Printing needs both an active printer and a non-empty voucher.
			if((!configuracion.isImpresoraActiva()) || (voucherServiciosOLB.length() == 0))
				flagImpresion = false;
			if(flagImpresion) {
				ImagenAccion img = new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando,
						new ProcesoImpresionVoucher(voucherServiciosOLB), configuracion.getTop(), configuracion.getLeft());
				// An exception recorded by the print dialog is rethrown with its message.
				Exception exc = img.getExcActivacion();
				if(exc != null) {
					throw new VposUniversalException(exc.getMessage());
				}
			}
			return true;
		}
	}

	/**
	 * Builds a new executor for the configured services application and calls cancelar on it
	 * before capturing; a setup failure becomes codError plus "F".
	 */
	protected boolean recibirRequestOLBP() throws VposUniversalException {
		try {
			this.classEjecutor = new EjecucionOLBPos(parent, configuracion.getPathApplServiciosOLB());
			this.classEjecutor.cancelar();
		} catch (VposUniversalException e) {
			this.codError += "F";
			throw new VposUniversalException(this.codError);
		}
		// This local map, not the field, is sent to capturaServicios, and it carries only VTID.
		CamposAdicionales valoresAdicionales = new CamposAdicionales();
		try {
			valoresAdicionales.put("VTID", this.vtId);
			this.classEjecutor.capturaServicios(timeOut, valoresAdicionales);
			this.montoServicios = this.classEjecutor.getMontoServicios();
			// An empty amount means nothing was captured; on the first use this throws "DOLBC"
			// without changing codError.
			if(this.montoServicios.length() == 0) {
				log.error("No se recibio monto por Servicios");
				throw new VposUniversalException(this.codError+"C");
			}
			return true;
		} catch (VposUniversalException e) {
			throw e;
		}
	}

	protected abstract boolean invocarVPos() throws VposUniversalException;

	/**
	 * Fills the shared valoresAdicionales with authorization, sequence, OLB account type and
	 * customer id. It then runs ActualizarOLBPos behind a progress dialog and copies its results
	 * into datosTxn.
	 */
	protected boolean enviarResponseOLBP() throws VposUniversalException {
		int i = 0;

		// If the map holds the transaction's account type, its mapped value is used; otherwise
		// "00".
		if(tipoCuentaVPosOLB.containsKey(datosTxn.getTipoCuenta())) {
			this.tipoCuentaOLB = tipoCuentaVPosOLB.get(datosTxn.getTipoCuenta());
		} else {
			this.tipoCuentaOLB = "00";
		}
        if(menuMedioPagos.getOpcionSeleccionada().toLowerCase().indexOf("compratarjeta") > -1) {          
            this.valoresAdicionales.put("CODIGO_AUTORIZACION",datosTxn.getAuthId());
            this.valoresAdicionales.put("CODIGO_SECUENCIA", datosTxn.getNumSeq() + "");            
        }
		this.valoresAdicionales.put("CODIGO_AUTORIZACION",datosTxn.getAuthId());
		this.valoresAdicionales.put("CODIGO_SECUENCIA", datosTxn.getNumSeq() + "");
		this.valoresAdicionales.put("TIPO_CUENTA", this.tipoCuentaOLB);
		this.valoresAdicionales.put("CEDULA_CLIENTE", datosTxn.getCedula() + "");

		ImagenAccion img = new ImagenAccion(parent, "Procesando", ConfiguracionVU.iProcesando,
				new ActualizarOLBPos(), configuracion.getTop(), configuracion.getLeft());
		// A recorded activation exception ends the step here, before datosTxn is touched.
		if(img.getExcActivacion() != null) {
			throw new VposUniversalException(img.getExcActivacion().getMessage());
		}
		datosTxn.setVoucherServiciosOLB(this.voucherServiciosOLB);
		datosTxn.setListaTransServiciosOLB(this.listaTransServiciosOLB);
		datosTxn.setMontoServiciosAprobadoOLB(Conversion.formatMontoString(this.montoServiciosAprobado));
		// tipoCuentaOLB must be numeric here; a non-numeric mapped value makes parseInt throw
		// NumberFormatException.
		datosTxn.setMedioPagoOLB(Integer.parseInt(this.tipoCuentaOLB));
		return true;
	}

	/**
	 * An explicit vtId needs an activated system ("GAL") and must be one of termCod's codes ("GAM");
	 * null or empty uses the configured vtId.
	 */
	private void establecerVTid(String vtId) throws VposUniversalException {
		if(vtId != null && !vtId.equals("")) {
			if(!this.sistConfiguracion.isActivada()) {
				throw new VposUniversalException("GAL");
			}
			String termCod = this.sistConfiguracion.getTermCod();
			// Wrapping both sides in commas makes the match whole-code: with termCod "01,02", vtId
			// "01" is found but "0" is not.
			if(("," + termCod + ",").indexOf("," + vtId + ",") == -1) {
				throw new VposUniversalException("GAM");
			}
		} else {
			vtId = this.sistConfiguracion.getVtId();
		}
		this.vtId =  vtId;
	}

	/**
	 * Calls aplicarPago on the executor with the shared timeout and valoresAdicionales, then
	 * writes the transaction list, approved amount and voucher back into the enclosing instance.
	 */
	class ActualizarOLBPos extends AbstractClaseGenerica {
		private final Logger log = LogManager.getLogger(ActualizarOLBPos.class);
		
		public ActualizarOLBPos() throws VposUniversalException {
			this.log.info("constructor");
		}

		/**
		 * On an OLB error the list is emptied, the approved amount becomes "0" and the error is
		 * thrown. On success, values change only when transactions came back.
		 */
		public void activar() throws VposUniversalException {
			try {
				AbstractServiciosOLB.this.classEjecutor.aplicarPago(AbstractServiciosOLB.this.timeOut, AbstractServiciosOLB.this.valoresAdicionales);
				if(AbstractServiciosOLB.this.classEjecutor.getExcProcesoOLB() != null) {
					AbstractServiciosOLB.this.listaTransServiciosOLB = new ArrayList();
					AbstractServiciosOLB.this.montoServiciosAprobado =  "0";
				} else {
					if((AbstractServiciosOLB.this.classEjecutor.getListaTrxServicios() != null) && 
							(AbstractServiciosOLB.this.classEjecutor.getListaTrxServicios().size() > 0)) {
						AbstractServiciosOLB.this.listaTransServiciosOLB = AbstractServiciosOLB.this.classEjecutor.getListaTrxServicios();
						AbstractServiciosOLB.this.montoServiciosAprobado =  AbstractServiciosOLB.this.classEjecutor.getMontoServiciosAprobado();
					}
				}
				
				// The voucher is read on both outcomes, but it is cleared when OLB reported an
				// error.
				AbstractServiciosOLB.this.voucherServiciosOLB = AbstractServiciosOLB.this.classEjecutor.getVoucherServiciosOLB();
				if(AbstractServiciosOLB.this.classEjecutor.getExcProcesoOLB() != null) {
					this.log.error("No se recibio voucher de los pagos");
					AbstractServiciosOLB.this.voucherServiciosOLB = "";
				}
				// If OLB returned no voucher but did return transactions, a voucher is built
				// locally from the stored list.
				if((AbstractServiciosOLB.this.voucherServiciosOLB.length() == 0) && (AbstractServiciosOLB.this.classEjecutor.getListaTrxServicios() != null) && (AbstractServiciosOLB.this.classEjecutor.getListaTrxServicios().size() > 0)) {
					AbstractServiciosOLB.this.voucherServiciosOLB= VoucherServicios.construir(AbstractServiciosOLB.this.listaTransServiciosOLB);
				}
			} catch (Exception e) {
				// Any failure, including one from the executor, is wrapped here; the OLB-error
				// check below runs only when no exception occurred.
				this.log.error(e);
				throw new VposUniversalException(e);
			}
			// The OLB error is the reply: code DOLBG with its text.
			if(AbstractServiciosOLB.this.classEjecutor.getExcProcesoOLB() != null)
				throw new VposUniversalException("VPOS_ERROR_DOLBG: " + AbstractServiciosOLB.this.classEjecutor.getExcProcesoOLB().getMessage());
		}
	}

	/**
	 * Prints the voucher on the configured printer, or through the pinpad via vpos when no printer
	 * is active; a non-empty return code from printVoucher is thrown as the error.
	 */
	public class ProcesoImpresionVoucher extends AbstractClaseGenerica {
		private final Logger log = LogManager.getLogger(ProcesoImpresionVoucher.class);
		
		public ProcesoImpresionVoucher(String pathArchivo) throws VposUniversalException {
			super(pathArchivo);
			this.log.info("constructor");
		}

		public void activar() throws VposUniversalException {
			// Returns without printing when there is no active printer, vpos is set and the pinpad
			// is configured to print.
			if((!AbstractServiciosOLB.this.configuracion.isImpresoraActiva()) && (this.vpos != null) && (AbstractServiciosOLB.this.configuracionPinpad.isImprime())) {
				return;
			}
			String codRet = "";
			try {
				// A missing file is not an error; activar returns without printing.
				if(UtilFile.existeArchivo(this.pathArchivo)) {
					if(AbstractServiciosOLB.this.configuracion.isImpresoraActiva())
						codRet = ImpresorReportes.printVoucher(AbstractServiciosOLB.this.parent, this.pathArchivo, AbstractServiciosOLB.this.configuracion, false, false);
					else
						codRet = ImpresorReportes.printVoucher(this.pathArchivo, AbstractServiciosOLB.this.configuracionPinpad, this.vpos, false, false);
					if (codRet.length() > 0)
						throw new VposUniversalException(codRet);
				}
			} catch (VposUniversalException e) {
				throw e;
			}
		}
	}
	
	public VposUniversalException getExcOLBP() {
		return excOLBP;
	}	
	public String getMontoServicios() {
		return montoServicios;
	}
	public String getMontoServiciosAprobado() {
		return montoServiciosAprobado;
	}
	public List getListaTransServiciosOLB() {
		return listaTransServiciosOLB;
	}	
	public DatosTransaccion getDatosTxn() {
		return datosTxn;
	}
}
