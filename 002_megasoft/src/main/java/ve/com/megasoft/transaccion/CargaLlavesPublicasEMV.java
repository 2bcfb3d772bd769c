package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.llavesemv.LlavePublicaEMV;
import ve.com.megasoft.llavesemv.ManejadorDeLlavesEMV;

/**
 * Downloads the EMV public keys one response at a time, after clearing the stored set.
 */
public class CargaLlavesPublicasEMV extends Pseudo {

	private static final Logger log = LogManager.getLogger(CargaLlavesPublicasEMV.class);
	
	private int indiceDelCampo3 = 0;
	private int indicadorLlaveCompuesta=0;
	private LlavePublicaEMV llave = null;
	// Este sera el que ira en el iso para el request y procesamiento de la respuesta de llaves
	private String ib003;
	

	/**
	 * Constructor
	 * 
	 * @param vtId,sistConfiguracion
	 */
	public CargaLlavesPublicasEMV(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException {

		super(vtId, sistConfiguracion);
		log.info("constructor");		

		// Caracteristicas particulares

		transCode = 107;
		tipoTxn = "91";

	}

	/*
	 * Aqui los bucles de llaves de aun no cargadas
	 */
	@Override
	protected void preEnvio() throws VPosException {
		
		// Debe limpiarse el conjunto de llaves existentes
		ManejadorDeLlavesEMV.limpiarLlaves();
		// Each pass sends one request for the current key index and compound-key part. The loop
		// stops when the response's Ib003 no longer ends in "01".
		do {
			
			// SeqNum
			numSeq = obtenerSecuencia(vtId, 0);

			// construir iso
			iso = mensajeIso.getIsoCmd();
			iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Llaves Publicas EMV", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());

			// TPDU
			mensajeIso.getIsoCmd().addField("TPDU", sistConfiguracion.getTPDU());
			
			// DEST
			mensajeIso.getIsoCmd().addField("Dest Add", sistConfiguracion.getDestino());

			// ORIG
			mensajeIso.getIsoCmd().addField("Org Add", sistConfiguracion.getOrigen());
			
			
			// SeqNum
			iso.addField("SeqNum", numSeq);
			
			// VtId
			iso.addField("vtid", vtId);
			

			// Construccion del campo 3
			// TxType (2)+indicador compuesta(2)+indice de llave asim(2)
			 ib003=tipoTxn + (indicadorLlaveCompuesta > 9 ? ""+indicadorLlaveCompuesta : "0"+indicadorLlaveCompuesta) + (indiceDelCampo3 > 9 ? ""+indiceDelCampo3 : "0"+indiceDelCampo3);
			
			 // Each counter is padded to two digits. For example, indicator 0 and index 3 give
			 // "910003"; values above 99 would make the field longer.
			 iso.addField("Ib003", ib003);

			 mensajeIso.setIsoCmd(iso);
			 

			reqMessage = mensajeIso.getRequest();
			
			
			// Envio
			// Enviar			
			try {
				// A send failure clears the keys loaded so far and is reported as "VS".
				enviar();
			}catch (Exception e) {
				ManejadorDeLlavesEMV.limpiarLlaves();
				throw new VPosException("VS");
			}
			
			// Respuesta
			try {
				postEnvio();
			} catch (VPosException e) {
				// Host codes pass through unchanged; any other failure becomes "VS".
				throw new VPosException(e.getMessage());
			} catch (Exception e) {
				throw new VPosException("VS");
			}

			/*
			 * Se repite mientras el Ib003 de la respuesta termine en 01
			 */
			
		} while (hayMasLlavesPorCargar());

	}

	/**
	 * postEnvio
	 */
	@Override
	protected void postEnvio() throws VPosException {

		// si la respuesta no es 00 ERROR
		if (!mensajeIso.getRespCode().equals("00")) {
			// Any response other than "00" stops the download with the host's code.
			throw new VPosException(mensajeIso.getRespCode());
		}
		respCode = mensajeIso.getRespCode();
		descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta());
		// An indicator above 1 marks a continuation: its modulus is appended to the previous key,
		// which stays current. An indicator of 0 or 1 starts a new key and registers it.
		LlavePublicaEMV llaveAnterior=llave;
		obtenerLlaveDeLaRepuesta();
		indicadorLlaveCompuesta = llave.getIndicadorDeLlaveCompuesta();
		if(llave.getIndicadorDeLlaveCompuesta() > 1){
			if(llaveAnterior !=null){
				llaveAnterior.addModule(llave.getModulo());
				llave=llaveAnterior;
			}else{
				log.error("CargaLlavesPublicasEMV: error-postEnvio: La llave anterior no existe"+
						"pero este es un dato adicional de llave compuesta");
			}
		}else{
			ManejadorDeLlavesEMV.agregarLlave(llave);	
		}
		
		// The key index advances only when a key is complete: 0 means not compound and 99 means
		// the last part. Otherwise the same index is requested again with the returned indicator.
		if(indicadorLlaveCompuesta == 0 || indicadorLlaveCompuesta == 99){// no es compuesta o es el último campo
			indiceDelCampo3++;
			indicadorLlaveCompuesta =0;
		}		
	}

	private void obtenerLlaveDeLaRepuesta() throws VPosException{		
		
		llave = new LlavePublicaEMV(
				mensajeIso.getIsoCmd().getString("keyValueEMV"),
				mensajeIso.getIsoCmd().getString("keyExpDate"),
				mensajeIso.getIsoCmd().getString("keyIndex"),
				mensajeIso.getIsoCmd().getString("keyExponent"),
				mensajeIso.getIsoCmd().getString("keyRid"),
				mensajeIso.getIsoCmd().getString("keyLength"),
				mensajeIso.getIsoCmd().getString("hash"),
				mensajeIso.getIsoCmd().getString("indLlaveCompuesta"));
		
	}
	/**
	 * For example, a response Ib003 of "910001" asks for another round.
	 */
	private final boolean hayMasLlavesPorCargar(){
		String campo3 = mensajeIso.getIsoCmd().getString("Ib003");
		return campo3.endsWith("01");
	}
}
