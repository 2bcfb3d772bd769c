/*
 * Voids a prior sale by first resolving the terminal id and sending an AnulacionBase query. Its
 * control record supplies the sequence, mode, program name and transaction code, which together
 * pick one payment method. An invalid method shows the MM error and throws. Otherwise each method
 * is handed to its own void flow: card, cheque, C2P, biopago, librepago, presidents or
 * compraCards. Some flows leave their result in datosTransaccion and copy response and voucher
 * settings onto vpos.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.biopago.opcion.BioPagoAnulacionFront;
import ve.com.megasoft.cards.opcion.AnulacionCompraCardsFront;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.origenDestino.txn.AnulacionC2P;
import ve.com.megasoft.origenDestino.txn.AnulacionLibrePago;
import ve.com.megasoft.presidents.opcion.PresidentsAnulacionFront;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.AnulacionBase;
import ve.com.megasoft.universal.txn.AnulacionCompra;
import ve.com.megasoft.universal.txn.AnulacionTarjeta;
import ve.com.megasoft.util.Util;

public class AnulacionIFront extends
		AbstractOpcion {
	private static final Logger	log	= LogManager.getLogger(AnulacionIFront.class);
	private String secuencia = "";
	private String registroControl = "";
	/**
	 * True only when built with the four-argument constructor; it is passed on solely to the
	 * compraCards void.
	 */
	private boolean indicaSA = false;
	
	public AnulacionIFront(JFrame pparent,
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
		indicaSA = true;
	}
	
	public AnulacionIFront(JFrame pparent,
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
		// Unlike the other constructor, this one sets numeroCedula directly from pcedula.
		numeroCedula = pcedula;
		vtId = pvtId;
		DatosDonacion.apagarOpcionesActivas();
		indicaSA = false;
	}

	@Override
	protected void ejecutar()
			throws VposUniversalException {
		
		log.info("Inicio Proceso de anulacion");
		
		//Se realiza una llamada base para consultar el medio de pago
		AnulacionBase transBase = null;
		
		try {
			// A real terminal id is validated or defaulted by obtenerVtId. The markers rest and
			// standalone skip that step and are then sent as an empty vtId.
			if (!vtId.equals("rest") && !vtId.equals("standalone")) vtId = obtenerVtId(vtId);
			
			if (vtId.equals("rest") || vtId.equals("standalone")) vtId = "";

			transBase = new AnulacionBase( 
					parent,
					vpos, 
					this.configuracion,
					"",
					"",
					secuencia, 
					vtId);
			
			transBase.enviar();
			// The base query's vtId replaces the local one, so every later void uses the terminal
			// the base query reports.
			vtId = transBase.getVtId();
		
		} catch (VposUniversalException e) {
			throw e;
		}
		
		registroControl = transBase.getRegistroControl();
				
		secuencia = Util.tagMessage(registroControl,
				"8");
		
		String modoTransaccion = Util.tagMessage(registroControl,
				"25");
		
		// Program name tag 20 can reject the void on its own, after classification.
		String nombrePrograma = Util.tagMessage(registroControl,
				"20");
		
		// Integer.parseInt throws NumberFormatException if tag 1 is missing or not numeric.
		int transCode = Integer.parseInt(Util.tagMessage(registroControl,
				"1"));
		String medioPago = "tarjeta";
				
		// AQUI SE DETERMINA EL MEDIO DE PAGO SEGUN EL MODO Y CODIGO DE TRANSACCION
		if(!"0".equals(modoTransaccion)
		&& !"8".equals(modoTransaccion)
		&& !"5".equals(modoTransaccion)) {
			// Mode 2 or 4 starts from tarjeta and overrides by code. For example, 138 gives C2P,
			// 160 librepago, 180 compraCards, 159 presidents and 137 noValido, while an unlisted
			// code such as 141 stays tarjeta.
			if("2".equals(modoTransaccion) || "4".equals(modoTransaccion)) {
				medioPago = "tarjeta";
				if(transCode == 137 || transCode == 155	|| transCode == 158 || 
						transCode == 134 || transCode == 150 || transCode == 192 ||
						transCode == 164 || transCode == 166 || transCode == 128) {
					medioPago = "noValido";
				} else if(transCode == 138) {
					medioPago = "C2P";
				} else if(transCode == 160) {
					medioPago = "librepago";
				} else if(transCode == 180) {
					medioPago = "compraCards";
				} else if(transCode == 159) {
					medioPago = "presidents";
				}
			} else if("90".equals(modoTransaccion)) {
				medioPago = "biopago";
			} else {
				medioPago = "noValido";
			}
		} else {
			// In modes "0", "8" and "5", code 131 goes to the cheque void, 180 to compraCards, 181 is rejected, and any
			// other code stays "tarjeta".
			switch (transCode) {
			case 131:
				medioPago = "cheque";
				break;
			case 180:
				medioPago = "compraCards";
				break;
			case 181:
				medioPago = "noValido";
				break;
			}
		}
		
		// This check runs after classification, so a CompraOLBPos or PagoOLBPos record is rejected
		// whatever its mode and code.
		if(nombrePrograma.equalsIgnoreCase("CompraOLBPos") ||
				nombrePrograma.equalsIgnoreCase("PagoOLBPos")) {
			medioPago = "noValido";
		}
		
		if (medioPago.equalsIgnoreCase("noValido")) {
			OwnOptionPane.showMessageDialog(
					parent,
					TablaMensajes.getTextError("MM"),
					"VPos",
					JOptionPane.ERROR_MESSAGE);
			throw new VposUniversalException(
					"MM");
		}
		
		// The cedula is set on vpos before the switch so every void flow sees it.
		vpos.setCedula(numeroCedula);
		
		switch (medioPago) {
			case "tarjeta":
				try {
					transaccion = new AnulacionTarjeta(
							parent,
							vpos,
							configuracion,
							numeroCedula,
							secuencia,
							vtId);
					
					// The card void reuses the base query's control record instead of querying
					// again.
					transaccion.setRegistroControl(registroControl);
					transaccion.enviar();
				} catch (VposUniversalException e) {
					throw e;
				}
				break;
			case "cheque":
				// the cheque void finds the sale in the control file itself; it takes a vtId only in multiempresa
				transaccion = new AnulacionCompra(parent, vpos, configuracion, "", "", secuencia, vpos.getSistConfiguracion().isActivada() ? vtId : "");
				transaccion.enviar();
				break;
			case "C2P":
				try {
					transaccion = new AnulacionC2P(
							parent,
							vpos,
							configuracion,
							numeroCedula,
							secuencia,
							vtId);
					
					transaccion.setRegistroControl(registroControl);
					transaccion.enviar();

					// The response message, voucher name and copy flag are taken from the
					// transaction's result data and copied onto vpos.
					this.datosTransaccion = this.transaccion.getDatosTransaccion();
					
					this.vpos.setMensajeRespuesta(datosTransaccion.getMensajeRespuesta());
					this.vpos.setNombreVoucher(datosTransaccion.getNombreVoucher());
					this.vpos.setCopiaVoucher(datosTransaccion.isCopiaVoucher());
				} catch (VposUniversalException e) {
					throw e;
				}
				break;
			
			case "biopago":
				BioPagoAnulacionFront bioPagoAnulacionFront = null;
				
				try {
					bioPagoAnulacionFront = new BioPagoAnulacionFront(parent, numeroCedula, registroControl, vtId);

					// The biopago front runs iniciarProceso and then procesar. A failure it stored
					// rather than threw is rethrown here before its data are read.
					bioPagoAnulacionFront.iniciarProceso();
					bioPagoAnulacionFront.procesar();

					if(bioPagoAnulacionFront.getExcOpcion() != null) {
						throw bioPagoAnulacionFront.getExcOpcion();
					}

					datosTransaccion = bioPagoAnulacionFront.getDatosTxn();
				} catch(Exception e) {
					throw e;
				}
				
				break;
			
			case "librepago":
				try {
					transaccion = new AnulacionLibrePago(
							parent,
							vpos,
							configuracion,
							numeroCedula,
							secuencia,
							vtId);
					
					transaccion.setRegistroControl(registroControl);
					transaccion.enviar();

					this.datosTransaccion = this.transaccion.getDatosTransaccion();
				
					// Set lo datos del resultado de la transacción
					this.vpos.setMensajeRespuesta(datosTransaccion.getMensajeRespuesta());
					this.vpos.setNombreVoucher(datosTransaccion.getNombreVoucher());
					this.vpos.setCopiaVoucher(datosTransaccion.isCopiaVoucher());
				} catch (VposUniversalException e) {
					throw e;
				}
				break;
			case "presidents":
				PresidentsAnulacionFront presidentsAnulacionFront = null;
				
				try {
					// The presidents front follows the same iniciarProceso, procesar and
					// stored-failure steps. Afterwards the vpos voucher name is cleared and copy
					// printing is turned off.
					presidentsAnulacionFront = new PresidentsAnulacionFront(parent, vpos, numeroCedula, registroControl, vtId);
				
					presidentsAnulacionFront.iniciarProceso();
					presidentsAnulacionFront.procesar();
					
					if(presidentsAnulacionFront.getExcOpcion() != null) {
						throw presidentsAnulacionFront.getExcOpcion();
					}

					datosTransaccion = presidentsAnulacionFront.getDatosTransaccion();
					this.vpos.setNombreVoucher("");
					this.vpos.setCopiaVoucher(false);
				} catch(Exception e) {
					throw e;
				}
				
				break;
			case "compraCards":
				AnulacionCompraCardsFront anulacionCompraCards = null;
				try {
					anulacionCompraCards = new AnulacionCompraCardsFront(
							parent,
							vpos,
							configuracion,
							numeroCedula,
							secuencia,
							vtId, indicaSA);
					
					// compraCards gets the control record and indicaSA. Its result data are kept
					// while the vpos voucher name is cleared and copying disabled.
					anulacionCompraCards.setRegistroControl(registroControl);
					anulacionCompraCards.procesar();
	
					datosTransaccion = anulacionCompraCards.getDatosTransaccion();
					this.vpos.setNombreVoucher("");
					this.vpos.setCopiaVoucher(false);
				} catch (VposUniversalException e) {
					throw e;
				}
				break;
			default:
				break;
		}
		
		log.info("Final Proceso de anulacion");
	}

	/**
	 * When the system configuration is active, a vtId is required and must be one of the codes in
	 * getTermCod, otherwise DA or DAA is thrown. When it is not active, an empty vtId is replaced
	 * by the configured one, and DBA is thrown if that is empty too.
	 */
	private String obtenerVtId(String vtId) throws VposUniversalException {
		if (vpos.getSistConfiguracion().isActivada()){
			if (vtId.equals("")) throw new VposUniversalException("DA");
            
			// Wrapping both sides in commas stops partial matches. For example, terminales "A1,B2"
			// with vtId "B2" gives ",A1,B2," containing ",B2,", while vtId "B" finds no ",B," and
			// fails.
			String terminales = vpos.getSistConfiguracion().getTermCod();       
			
			// vtId must be one of the comma-separated codes of getTermCod.
			if (("," + terminales + ",").indexOf("," + vtId + ",") == -1) throw new VposUniversalException("DAA");
		} else
			if (vtId.equals("")){
	          // A non-empty vtId is returned unchanged when the configuration is not active.
	          vtId = vpos.getSistConfiguracion().getVtId();
	          
	          if (vtId.equals("")) throw new VposUniversalException("DBA");
	        }
		
		return vtId;
	}
	
	public AbstractTransaccion getTransaccion() {
		return transaccion;
	}
}
