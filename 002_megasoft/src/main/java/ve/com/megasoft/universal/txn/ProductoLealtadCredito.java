/*
 * Runs a loyalty-product credit transaction. The card data is refreshed before the base dialog
 * runs, extra parameters from an accepted dialog are flagged for sending, and accion hands off to
 * procesar.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

public class ProductoLealtadCredito extends AbstractTransaccion {

	/** Logger de la clase. */
	private static final Logger log = LogManager.getLogger(ProductoLealtadCredito.class);	
	
	public ProductoLealtadCredito(JFrame parent, VPosInterna vpos,
			ConfiguracionVU configuracion, String monto, String cedula,
			String resource, String vtid) throws VposUniversalException {
		super(parent, vpos, configuracion, resource, monto, cedula);		
		this.vtId  = vtid;
	}

	public ProductoLealtadCredito(JFrame parent, VPosInterna vpos,
			ConfiguracionVU configuracion, String monto, String cedula,
			String resource) throws VposUniversalException {
		// Delegates with an empty vtid, so vtId is "" unless the other constructor is given an id.
		this(parent, vpos, configuracion, monto, cedula,  resource,"");
		log.info("constructor");		
	}

	protected void dialogo() throws VposUniversalException {
		// Card data is refreshed first, before the base dialog runs.
		actualizarDatosTarjeta();
		
		super.dialogo();
		if(aceptar){
			parametrosAdicionales = dialogo.getParametrosAdicionales();
			if(parametrosAdicionales != null){
				enviarAdicionales=true;				
			}
		}
	}
	
	protected void accion() throws VposUniversalException {
		try {
				procesar();
		} catch (Exception e) {
			// Exceptions from procesar propagate unchanged.
			throw (e);
		}
	}

}
