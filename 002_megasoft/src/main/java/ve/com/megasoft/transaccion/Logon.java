/*
 * Logon (transcode 108, type "98") for one terminal. preEnvio takes a fresh sequence number and
 * builds the request, adding bitmap field 61 and a flag when the configuration asks for the
 * working key back. postEnvio fails with "VL" on no reply, on a reply that does not pass
 * evaluation, or on a code other than "00" or "XK". On success it stores the working key and the
 * cryptocurrency list.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.error.VPosException;

import xmlIso.XMLMessage;

public class Logon extends Pseudo {
	
	private static final Logger log = LogManager.getLogger( Logon.class );
	public Logon(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException {
		super( vtId, sistConfiguracion );
		log.info( "constructor" );
		this.transCode = 108;
		this.tipoTxn = "98";
		// Any exception while getting the crypto configuration leaves configuracionCrypto null,
		// which later skips the cryptocurrency update.
		try {
			if(ConfiguracionCripto.getInstance()!=null)
				configuracionCrypto = ConfiguracionCripto.getInstance();
		} catch (Exception e) {				
			configuracionCrypto = null;
		}
	}	
	
	@Override
	protected void preEnvio() throws VPosException {
		numSeq = obtenerSecuencia( vtId, 0 );
		iso = this.mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode,iso,"Logon", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid",this.vtId);	
		// Processing code is tipoTxn followed by four zeros, here "980000".
		iso.addField("Ib003",tipoTxn+"0000");
		if(sistConfiguracion.getIndicadorRetornaBkWK()==1) {
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 61));
			iso.addField("IndicadorRetornaBkWK", "1");
		}
		this.mensajeIso.setIsoCmd(iso);
		this.reqMessage = this.mensajeIso.getRequest();
	}	
	
	@Override
	protected void postEnvio() throws VPosException {
		if( this.respMessage==null ){		
			voucherError(0, false);	
			tracker.trackerFin(this.transCode, "VL","0",vtId);
			log.error( "postEnvio: respMessage == null" );
			throw new VPosException("VL");
		} else {
			this.respCode = mensajeIso.getRespCode();
			if( !evaluarRespuestaTransaccion( mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId() )) {
				log.error( "postEnvio: evaluarRespuestaTransaccion = false" );
				tracker.trackerFin(this.transCode, "VL","0",vtId);
				throw new VPosException("VL");
			}
			
			tracker.trackerFin(this.transCode, respCode,"0",vtId);
			
			if( !(respCode.equals("00")) && !(respCode.equals("XK")) ){			
				voucherError(0, false);	
				log.error( "postEnvio: evaluarRespuestaTransaccion respCode <> 00" );
				throw new VPosException( "VL" );
			}			
			if(mensajeIso.getWorkingKey()!=null && !respCode.equals("XK")){				
				ConfiguracionLogon.setKeysL(mensajeIso.getIndiceWk(), mensajeIso.getWorkingKey(), vtId);
			}
			if(configuracionCrypto!=null) {
				// An empty cryptocurrency code leaves the list unchanged. A failure while setting
				// it prints an error voucher and ends the logon with "VL".
				if(mensajeIso.getCodigoCriptomoneda().length()>0) {
					try {
						configuracionCrypto.setListaCriptomonedas(mensajeIso.getCodigoCriptomoneda());				
					} catch (Exception e) {					
						voucherError(0, false);	
						log.error( "postEnvio: evaluarRespuestaTransaccion respCode <> 00" );
						throw new VPosException( "VL" );					
					}
				}
			}			
		}
	}
}
