/*
 * Pinpad logon request (transcode 104, type "85") for one terminal, with a fresh sequence number.
 * preEnvio copies up to seven device fields, such as serial number, model and OS version, from
 * DatosPinpad.datosPinpadLeidos into the request, each only when its key is present. postEnvio
 * accepts only "00": any other code is thrown as the exception message, and on success respCode
 * and its description are set.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosPinpad;
import ve.com.megasoft.error.VPosException;

public class LogonPinpad extends Pseudo {
	
	private static final Logger log = LogManager.getLogger( LogonPinpad.class );
	public LogonPinpad(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException {
		super( vtId, sistConfiguracion );
		log.info( "constructor" );
		this.transCode = 104;
		this.tipoTxn = "85";
		this.vtId = vtId;
	}	
	
	@Override
	protected void preEnvio() throws VPosException {
		numSeq = obtenerSecuencia( vtId, 0 );
		iso = this.mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode,iso,"", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid",this.vtId);	
		iso.addField("Ib003",tipoTxn+"0000");
		String aux = "";
		// Each field is sent only if its key exists, so a pinpad that reported nothing sends just
		// SeqNum, vtid and Ib003.
		if(DatosPinpad.datosPinpadLeidos.containsKey("SerialElectronico")){
			aux = DatosPinpad.datosPinpadLeidos.get("SerialElectronico");
			iso.addField("SerialElectronico", aux);
		}
		if(DatosPinpad.datosPinpadLeidos.containsKey("versionAppPOS")){
			aux = DatosPinpad.datosPinpadLeidos.get("versionAppPOS");
			iso.addField("versionAppPOS", aux);
		}
		if(DatosPinpad.datosPinpadLeidos.containsKey("MarcaPOS")){
			aux = DatosPinpad.datosPinpadLeidos.get("MarcaPOS");
			iso.addField("MarcaPOS", aux);
		}
		if(DatosPinpad.datosPinpadLeidos.containsKey("ModeloPOS")){
			aux = DatosPinpad.datosPinpadLeidos.get("ModeloPOS");
			iso.addField("ModeloPOS", aux);
		}
		if(DatosPinpad.datosPinpadLeidos.containsKey("VersionSO")){
			aux = DatosPinpad.datosPinpadLeidos.get("VersionSO");
			iso.addField("VersionSO", aux);
		}
		if(DatosPinpad.datosPinpadLeidos.containsKey("VersionKernel")){
			aux = DatosPinpad.datosPinpadLeidos.get("VersionKernel");
			iso.addField("VersionKernel", aux);
		}
		if(DatosPinpad.datosPinpadLeidos.containsKey("TipoComunicacion")){
			aux = DatosPinpad.datosPinpadLeidos.get("TipoComunicacion");
			iso.addField("TipoComunicacion", aux);
		}		
		this.mensajeIso.setIsoCmd(iso);
		this.reqMessage = this.mensajeIso.getRequest();
	}	
	
	@Override
	protected void postEnvio() throws VPosException {
		// Unlike Logon, there is no null-response check here; the code comes straight from
		// mensajeIso.
		if( !mensajeIso.getRespCode().equals("00") ){		
			throw new VPosException( mensajeIso.getRespCode() );
		}else{
			respCode = mensajeIso.getRespCode();
			descripcionRespuesta = 
				obtenerDescripcion( respCode, mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta() );
		}
	}
}
