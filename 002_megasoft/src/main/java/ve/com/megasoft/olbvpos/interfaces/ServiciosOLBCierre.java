/*
 * Runs the OLB closing in place of a payment, overriding procesar so that no request is received
 * and VPos is never invoked. It reads the system id and the RIF, sets up an EjecucionOLBPos and
 * asks it to close with those values. The voucher it returns, or one built locally, is stored in
 * datosTxn as an approved "00" result. Each failure is stored in excOLBP before it is thrown, so
 * getExcOLBP matches what the caller caught.
 */
package ve.com.megasoft.olbvpos.interfaces;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.olbvpos.EjecucionOLBPos;
import ve.com.megasoft.olbvpos.recursos.VoucherServicios;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

public class ServiciosOLBCierre extends AbstractServiciosOLB {
	private static final Logger log = LogManager.getLogger(ServiciosOLBCierre.class);

	public ServiciosOLBCierre(JFrame parent, ConfiguracionVU configuracion, String vtId) throws VposUniversalException {
		// A closing has no customer, so cedula is passed empty.
		super(parent, configuracion, "", vtId);
	}

	public boolean procesar() throws VposUniversalException {
		// verificar si los procesos OLB estan activos
		if(!configuracion.isProcesosOLBActivo()) {
			this.codError += "A";
			this.excOLBP = new VposUniversalException(this.codError);
			throw this.excOLBP;
		}		
		boolean codRet = true;
		CamposAdicionales valoresAdicionales = new CamposAdicionales();
		String id = "";
		String rif = "";
		try {
			id = this.sistConfiguracion.getId();
			// An activated system takes the RIF for its current vtId; otherwise the general RIF is
			// used.
			if(this.sistConfiguracion.isActivada())
				rif = this.sistConfiguracion.getRif(this.sistConfiguracion.getVtId());
			else
				rif = this.sistConfiguracion.getRif();
		} catch (VPosException e1) {
			log.error("", e1);
			this.excOLBP = new VposUniversalException(e1.getMessage());
			throw this.excOLBP;
		}
		try {
			this.classEjecutor = new EjecucionOLBPos(parent, configuracion.getPathApplServiciosOLB());
			this.classEjecutor.cancelar();
		} catch (Exception e) {
			this.codError += "F";
			this.excOLBP = new VposUniversalException(this.codError);
			throw this.excOLBP;
		}
		valoresAdicionales.put("id", id);
		valoresAdicionales.put("rif", rif);
		this.voucherServiciosOLB = classEjecutor.cierre(this.timeOut, valoresAdicionales);
		// A null voucher from the executor is rebuilt locally; if that is still null, the step
		// fails with "DOLBE".
		if (this.voucherServiciosOLB == null){
			try {
				this.voucherServiciosOLB = VoucherServicios.construir();
				if (this.voucherServiciosOLB==null)
					throw new VposUniversalException("DOLBE");
			} catch (VposUniversalException e) {
				log.error(e.getMessage());
				this.excOLBP = e;
				throw e; 
			}
		}
		datosTxn.setCodRespuesta("00");
		datosTxn.setMensajeRespuesta(TablaMensajes.getTextError("00"));
		datosTxn.setVoucherServiciosOLB(this.voucherServiciosOLB);
		return true;
	}
	
	/**
	 * The overriding procesar never calls this method; it just returns false.
	 */
	protected boolean invocarVPos() throws VposUniversalException {
		return false;
	}	
}
