/*
 * Builds a transcode 101 request with the label "Test Merchant" and the terminal's vtid in its
 * constructor. Its empty preEnvio and postEnvio leave that request unchanged and read no reply.
 */
package ve.com.megasoft.transaccion;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

public class GeneradorVoucherACC extends Pseudo {
	
	public GeneradorVoucherACC(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException {
		super(vtId, sistConfiguracion);		
		instanciarISO();
		iso = this.mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(101,iso,"Test Merchant", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		iso.addField("vtid", vtId);
	}	
	
	@Override
	protected void preEnvio() throws VPosException {		
	}	
	
	@Override
	protected void postEnvio() throws VPosException {				
		
	}

}
