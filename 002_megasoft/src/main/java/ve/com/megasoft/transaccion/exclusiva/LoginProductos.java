/*
 * Sends a logon (transCode 316, tipoTxn "95", authname "P-Ticket"). If approved, it stores the
 * product codes and descriptions from the reply in sistConfiguracion. A missing reply and an
 * unevaluated reply both end in "VA".
 */
package ve.com.megasoft.transaccion.exclusiva;

import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Pseudo;
import ve.com.megasoft.util.Util;

public class LoginProductos  extends Pseudo {

	public LoginProductos(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException {
		super(vtId, sistConfiguracion);
		// log is a static field, so it is already set when the constructor runs, even though it is
		// declared below.
		log.info("constructor");
		
		this.transCode = 316;	
		this.tipoTxn = "95";
		this.authName = "P-Ticket";
		
	}

	
	private static final Logger log = LogManager.getLogger(LoginProductos.class);

	@Override
	protected void preEnvio() throws VPosException {

		try {
			this.iso = this.mensajeIso.getIsoCmd();
			this.iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Logon", sistConfiguracion.getRutaConf(),ConfiguracionVP.getVersionApp());
			this.iso.addField("SeqNum", this.numSeq);
			this.iso.addField("vtid", this.vtId);
			// With no account type, Ib003 is "95" + "0000" = "950000".
			this.iso.addField("Ib003", this.tipoTxn + "0000");
			this.iso.addField("authname", this.authName);
			this.mensajeIso.setIsoCmd(this.iso);
			this.reqMessage = this.mensajeIso.getRequest();
		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		}

	}
	
	@Override
	protected void postEnvio() throws VPosException{
  	 if(log.isDebugEnabled()) {
  		 log.debug("this.respMessage:" + this.respMessage);}
		 
		// postProceso runs before the null check, so it also runs when no reply arrived.
		postProceso();
		
		if (this.respMessage == null) {
			this.respuestaError[3] = "VA";
			tracker.trackerFin(transCode, "VA", "0", this.vtId);
			throw new VPosException("VA");
		} else {
			respCode = this.mensajeIso.getRespCode();
			descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso.getAcquirer(), "");

			respCode = this.mensajeIso.getRespCode();
			if (evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId())) {
				
				
				
			

				// The tracker only receives the real response code once the reply has been
				// evaluated.
				tracker.trackerFin(transCode, respCode, "0", this.vtId);

				if(log.isDebugEnabled()){log.debug("respCode:" + respCode);}	
				if(respCode.equals("00")){
					
					//Recuperando los productos cards contenidos en el mensaje iso
					String codigo="";
					String descripcion="";

					// The list is comma-separated "code;description" items, and underscores become
					// spaces. For example, "01;Gift_Card,02;Puntos" gives codigo "01,02" and
					// descripcion "Gift Card,Puntos".
					if(!this.mensajeIso.getProductosCards().equals("") ){
						
						if(log.isDebugEnabled()){log.debug("productos cards");}
						StringTokenizer productos = new StringTokenizer(this.mensajeIso.getProductosCards(),",");
						
						String item;
						int pos;
						
						while(productos.hasMoreTokens()){
							item = productos.nextToken();
							item=Util.replace(item, "_", " ");
							// Each item must contain ';'. Otherwise indexOf returns -1 and
							// substring(0, -1) throws StringIndexOutOfBoundsException.
							pos = item.indexOf(';');
							
							if(!codigo.equals(""))
								codigo += ",";
							codigo += item.substring(0,pos);
							
							if(!descripcion.equals(""))
								descripcion += ",";
							descripcion += item.substring(pos + 1);
						}
												
					}
					// Set on every "00" reply, so an empty product list clears both values. Other
					// evaluated codes leave them unchanged and throw nothing.
					this.sistConfiguracion.setCodigoLealtad(codigo);
					this.sistConfiguracion.setDescripcionLealtad(descripcion);

					
	
			
	
				}
			} else {

				log.fatal("NO evaluo respuesta");

				tracker.trackerFin(transCode, "VA", "0", this.vtId);

				throw new VPosException("VA");

			}

		}
	}
	
	

}
