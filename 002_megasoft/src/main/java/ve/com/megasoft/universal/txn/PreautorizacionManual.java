/*
 * Drives a manual credit preauthorization. Either constructor fixes modo and posVtid, and the
 * longer one also pre-fills the expiry, card number and authorizer into datos. dialogo picks one
 * of three request dialogs, takes back the edited datos and extra parameters, and may place the
 * terminal id in datos[8]. accion then puts transcode in datos[8], processes the transaction,
 * refreshes the card data and rejects any card that is not credit.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoAmpliado;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.DialogoSolicitudTeclado;
import ve.com.megasoft.universal.forma.OwnOptionPane;

/**
 * Clase que se ejecuta cuando se realiza una preautorizacion de un producto en
 * credito en el POS pero en modo Manual
 * 
 */
public class PreautorizacionManual extends AbstractTransaccion{

	/** Logger de la clase. */
	private static final Logger log = LogManager.getLogger(PreautorizacionManual.class);
	/** Transcode */
	protected transient String transcode;
	
	public PreautorizacionManual(JFrame parent, VPosInterna vpos,ConfiguracionVU configuracion, String monto, String cedula, String resource,String transcode) throws VposUniversalException {
		super(parent, vpos,configuracion, resource, monto, cedula);
		log.info("constructor - 1");
		if(log.isDebugEnabled())log.debug("transcode:"+transcode);
		// Both constructors set modo to 1 and posVtid to "7", so the two entry points configure
		// the base class the same way.
		this.modo = 1;		
		this.transcode = transcode;
		this.posVtid = "7";
	}	
	
	public PreautorizacionManual(JFrame parent, VPosInterna vpos,ConfiguracionVU configuracion, String monto, String cedula, String resource,String transcode, String fexp, String numTarjeta, String autorizador ) throws VposUniversalException {
		super(parent, vpos,configuracion, resource, monto, cedula);
		log.info("constructor - 2");		
		if(log.isDebugEnabled()){
			log.debug("transcode:"+transcode);
			log.debug("fechaExpiracion:"+fexp);
			log.debug("numeroTarjeta:"+numTarjeta);
			log.debug("autorizador:"+autorizador);
		}
		this.modo = 1;		
		this.transcode = transcode;
		this.posVtid = "7";
		this.fechaExpiracion = fexp;
		// Pre-filled values go into the datos slots the dialog shows (5 expiry, 4 card number, 7
		// authorizer), and the card values are also kept in their own fields.
		datos[5] = this.fechaExpiracion;
		this.numeroTarjeta = numTarjeta;
		datos[4] = this.numeroTarjeta;
		datos[7] = autorizador;
	}	
	
		
	protected void dialogo() throws VposUniversalException {
		initCampos();
		if(log.isDebugEnabled()){
			log.debug("configuracion.isModoAmpliado():"+ConfiguracionVU.isModoAmpliado());
			log.debug("configuracion.isTecladoVirtual():"+ConfiguracionVU.isTecladoVirtual());
		}
		// Enlarged mode wins over the virtual keyboard, and the plain DialogoSolicitud is used
		// when neither static flag is set; all three get the same ceMap and datos.
		if (ConfiguracionVU.isModoAmpliado()) {
			dialogo = new DialogoAmpliado(parent, true, resource, ceMap, datos,configuracion,vpos.isEMV());
		} else {
			if (ConfiguracionVU.isTecladoVirtual()) {
				dialogo = new DialogoSolicitudTeclado(parent, true, resource, ceMap, datos,configuracion,vpos.isEMV());
			} else {
				dialogo = new DialogoSolicitud(parent, true, resource, ceMap, datos,configuracion,vpos.isEMV());
			}
		}
		// datos is replaced by the dialog's array, so what was entered there, including edits to
		// pre-filled slots, is what later steps read.
		datos = dialogo.getDatosExternos();
		aceptar = dialogo.isButtonFlag();
		if(aceptar){
			cedula= datos[0];	
		}
		// Si se indico VtId y la caracteristica esta activa
		if (vpos.getSistConfiguracion().isActivada() && seIndicoVtId()) {
		    log.debug("está activada y vino vtid, ponerlo en datos[8]");
			datos[8] = vtId;
		}		
		if(log.isDebugEnabled())log.debug("aceptar:"+aceptar);
		if(aceptar){
			parametrosAdicionales = dialogo.getParametrosAdicionales();
			if(log.isDebugEnabled())log.debug("parametrosAdicionales:"+parametrosAdicionales);
			if(parametrosAdicionales != null){
				enviarAdicionales=true;				
			}
		}
	}
	
	
	protected void accion() throws VposUniversalException {		
		// Set whether or not aceptar is true, replacing any terminal id that dialogo wrote into
		// the same slot.
		datos[8] = transcode;
		if(log.isDebugEnabled()){
			log.debug("transcode:"+transcode);
			log.debug("datos[9]:"+datos[9]);
		}		
		if(log.isDebugEnabled())log.debug("aceptar:"+aceptar);
		if(aceptar){
			procesar();
			actualizarDatosTarjeta();
			
			String tipo = configuracion.getTipoTarjeta(this.vpos.getTipoTarjeta());
			// The check runs after the card data is refreshed. A card whose type does not map to
			// "Credito", or whose type is 'V', gets an error message and a card-removal attempt
			// whose failure is ignored, and the transaction aborts.
			if (!"Credito".equals(tipo) || this.vpos.getTipoTarjeta()=='V') {				
	        	log.fatal("Tarjeta inválida para este tipo de transacción.");         	
	        	OwnOptionPane.showMessageDialog(this.parent, "Tarjeta inválida para este tipo de transacción.", configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
	        	try{
	             this.vpos.removeCardProcess();
	        	}catch(Exception ex){}
	    		throw new VposUniversalException("Tarjeta inválida para este tipo de transacción.");
			}
			
			String codigo = vpos.getCodRespuesta();
			if(log.isDebugEnabled())log.debug("codigo:"+codigo);
			if (codigo == null) {
				codigo = "";
			}
		}
	}	
	
}
