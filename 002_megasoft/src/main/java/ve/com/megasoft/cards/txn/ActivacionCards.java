/*
 * Captures a new PIN: after a logon and pinpad setup, it reads the PIN twice from the pinpad and
 * accepts it only when both PIN blocks match. It fills the accion step of MantenimientoPINTxn, and
 * every failure leaves as VposUniversalException carrying the original message.
 */
package ve.com.megasoft.cards.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Util;

public class ActivacionCards extends MantenimientoPINTxn {
	
	private static final Logger log = LogManager.getLogger(ActivacionCards.class);

	public ActivacionCards(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion, String resource) throws VposUniversalException {
		super(parent, vpos, configuracion, resource);
	}

	@Override
	protected void accion() throws VposUniversalException {

		try{
			ejecutarLogon();
			Util.sleep(200);
		}catch(VPosException e){
			throw new VposUniversalException(e.getMessage());
		}
		
		try {
			instanciarPinpad();
		}catch(VPosException e){
			throw new VposUniversalException(e.getMessage());
		}
		
		// Both reads use amount "0"; the first shows the wait message and the second the confirm
		// message, with 200 ms pauses around pinpad calls. Equal blocks mean the same PIN was
		// entered twice; otherwise the step fails with code "MK".
		try{
			pinBlock = pinpad.pinBlock(pinPadIdx, banda, "0", wk, configuracionPinpad.getMensajeEspera());	
			pinBlockNuevo = pinBlock;
			Util.sleep(200);
			pinBlockConfirmado = pinpad.pinBlock(pinPadIdx, banda, "0", wk, configuracionPinpad.getMensajeConfirmar());
			Util.sleep(200);
			if(!pinBlockNuevo.equals(pinBlockConfirmado)){
				if(log.isDebugEnabled()){
					log.debug("!pinBlockNuevo.equals(pinBlockConfirmado)");
				}
				throw new VPosException("MK");
			}
		}catch(SerialConnectionException sce){
			log.fatal("error", sce);
			throw new VposUniversalException(sce.getMessage());
		}catch(VPosException e){
			log.fatal("error", e);
			throw new VposUniversalException(e.getMessage());
		}
		
	}
}
