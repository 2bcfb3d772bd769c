/*
 * Voids a prior sale in two steps. First, an AnulacionBase query is sent for the given secuencia
 * and vtId. Its control record then supplies the sequence, mode (tag 25) and transaction code (tag
 * 1), which together choose a payment method. A method found invalid shows the MM error dialog and
 * throws. Otherwise the matching void transaction is built, given the same control record, and
 * sent. The resulting transaction stays in the inherited field, and getTransaccion returns it.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.origenDestino.txn.AnulacionC2P;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.AnulacionBase;
import ve.com.megasoft.universal.txn.AnulacionTarjeta;
import ve.com.megasoft.util.Util;

public class Anulacion extends
		AbstractOpcion {
	private static final Logger	log	= LogManager.getLogger(Anulacion.class);
	
	/**
	 * Starts as the sequence passed in and is replaced by tag 8 of the control record once
	 * ejecutar has run the base query.
	 */
	private String secuencia = "";
	private String registroControl = "";
	
	public Anulacion(JFrame pparent,
			ConfiguracionVU pconfiguracion, String psecuencia, String pvtId)
			throws VposUniversalException {
		
		super(pparent,
				pconfiguracion,
				"",
				"");
		log.info("constructor - 1");
		
		if(log.isDebugEnabled()){
			log.debug("secuencia:"+psecuencia);
			log.debug("vtId:"+pvtId);
		}
		
		DatosDonacion.apagarOpcionesActivas();
		secuencia = psecuencia; 
		vtId = pvtId;
	}
	
	public Anulacion(JFrame pparent,
			ConfiguracionVU pconfiguracion,String psecuencia, String pvtId, String pcedula)
			throws VposUniversalException {
		super(pparent,
				pconfiguracion,
				"",
				pcedula);
		log.info("constructor - 2");
		if(log.isDebugEnabled()){
			log.debug("secuencia:"+psecuencia);
			log.debug("vtId:"+pvtId);
		}
		secuencia = psecuencia; 
		vtId = pvtId;
		DatosDonacion.apagarOpcionesActivas();
	}

	@Override
	protected void ejecutar()
			throws VposUniversalException {
		
		log.info("Inicio Proceso de anulacion");
		
		//Se realiza una llamada base para consultar el medio de pago
		AnulacionBase transBase = null;
		
		try {
			// The base query is sent first, with two empty strings. Its control record drives
			// every later decision, so it must run before the payment method can be classified.
			transBase = new AnulacionBase( 
					parent,
					vpos, 
					this.configuracion,
					"",
					"",
					secuencia, 
					vtId);
			
			transBase.enviar();
		
		} catch (VposUniversalException e) {
			throw e;
		}
		
		registroControl = transBase.getRegistroControl();
		
		secuencia = Util.tagMessage(registroControl,
				"8");
		String modoTransaccion = Util.tagMessage(registroControl,
				"25");
		// Integer.parseInt throws NumberFormatException if tag 1 is missing or not numeric.
		int transCode = Integer.parseInt(Util.tagMessage(registroControl,
				"1"));
		String medioPago = "tarjeta";
		
		// AQUI SE DETERMINA EL MEDIO DE PAGO SEGUN EL MODO Y CODIGO DE TRANSACCION
		if(!"0".equals(modoTransaccion)
		&& !"8".equals(modoTransaccion)
		&& !"5".equals(modoTransaccion)) {
			// Outside modes 0, 8 and 5, mode 2 or 4 picks by code. For example, 138 gives
			// transferencias, 180 gives compraCards, 141 gives tarjeta and 999 gives noValido.
			// Mode 90 gives biopago, and any other mode is rejected.
			if("2".equals(modoTransaccion) || "4".equals(modoTransaccion)) {
				if(transCode == 138 || transCode == 155	|| transCode == 137)
					medioPago = "transferencias";
				else if(transCode == 180) {
					medioPago = "compraCards";
				} else if(transCode == 141) {
					medioPago = "tarjeta";
				} else {
					medioPago = "noValido";
				}
			} else if("90".equals(modoTransaccion)) {
				medioPago = "biopago";
			} else {
				medioPago = "noValido";
			}
		} else {
			// In modes 0, 8 and 5, only code 181 is rejected. For example, mode 0 with code 100
			// keeps the default tarjeta.
			switch (transCode) {
			case 181:
				medioPago = "noValido";
				break;
			}
		}
		
		// The MM dialog is shown before throwing so the user sees the rejection, and the exception
		// carries the same key.
		if (medioPago.equalsIgnoreCase("noValido")) {
			OwnOptionPane.showMessageDialog(
					parent,
					TablaMensajes.getTextError("MM"),
					"VPos",
					JOptionPane.ERROR_MESSAGE);
			throw new VposUniversalException(
					"MM");
		}
		
		vpos.setCedula(numeroCedula);
		
		// Only tarjeta and C2P build a void here. Any other method, such as transferencias or
		// biopago, reaches the last branch and gets the MM error.
		if(medioPago.equalsIgnoreCase("tarjeta")) {
			transaccion = new AnulacionTarjeta(
					parent,
					vpos,
					configuracion,
					numeroCedula,
					secuencia,
					vtId);
		} else if(medioPago.equalsIgnoreCase("C2P")) {
			transaccion = new AnulacionC2P(
					parent,
					vpos,
					configuracion,
					numeroCedula,
					secuencia,
					vtId);
		} else {
			OwnOptionPane.showMessageDialog(
					parent,
					TablaMensajes.getTextError("MM"),
					"VPos",
					JOptionPane.ERROR_MESSAGE);
			throw new VposUniversalException(
					"MM");
		}
		
		// The concrete void receives the base query's control record instead of querying again.
		transaccion.setRegistroControl(registroControl);
		
		try {
			transaccion.enviar();
		} catch (VposUniversalException e) {
			throw e;
		}
		
		log.info("Final Proceso de anulacion");
	}

	public AbstractTransaccion getTransaccion() {
		return transaccion;
	}
}
