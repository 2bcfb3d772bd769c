/*
 * Stops and reconfigures the OLB services application rather than taking a payment. procesar is
 * overridden so no payment menu is shown. When OLB processes are enabled, it builds
 * EjecucionOLBPos for the configured path, calls cancelar and then configurar with timeOut, and
 * answers 00.
 */
package ve.com.megasoft.olbvpos.interfaces;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbvpos.EjecucionOLBPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

public class ServiciosOLBConfiguracion extends AbstractServiciosOLB {

	private static final Logger log = LogManager.getLogger(ServiciosOLBConfiguracion.class);

	public ServiciosOLBConfiguracion(JFrame parent, ConfiguracionVU configuracion) throws VposUniversalException {

		// Passes empty cedula and vtId, since no customer or terminal data is involved.
		super(parent, configuracion, "", "");
	}
	
	@Override
	public boolean procesar() throws VposUniversalException {
				
		//validar si estan activos los servicios olb
		if (!configuracion.isProcesosOLBActivo()) {
			// A disabled service appends A to codError; any exception while building or running
			// EjecucionOLBPos appends F instead.
			codError = codError + "A";
			throw new VposUniversalException(codError);
		}
		
		try {
			classEjecutor = new EjecucionOLBPos(parent, configuracion.getPathApplServiciosOLB());
			classEjecutor.cancelar();
			classEjecutor.configurar(timeOut);
		} catch (Exception e) {
			codError = codError + "F";
			throw new VposUniversalException(codError);
		}
		datosTxn.setCodRespuesta("00");
		datosTxn.setMensajeRespuesta("OPERACION EJECUTADA");
		return true;
	}
	
	//este metodo inoperativo no se debe usar por el metodo procesar
	@Override
	protected boolean invocarVPos() throws VposUniversalException {
	
		return false;
	}

}
