package ve.com.megasoft.cards.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.formas.DialogoMenuTipoProceso;
import ve.com.megasoft.cards.procesos.LectorPinpad;
import ve.com.megasoft.cards.txn.CardsDineroCompraTxn;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;

/**
 * Programa que implementa la Opcion de prepago SA
 */

public class CardsPrepagoSAFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(CardsPrepagoSAFront.class);
	private Pinpad tarjeta = null;
	private DatosCards datosCards = new DatosCards();
	private Banda banda = null;
	private String tipoProceso = "";
	//--------------------------------------------------------------------------------------
	public CardsPrepagoSAFront(JFrame parent,ConfiguracionVU configuracion) throws VposUniversalException{
		super(parent,configuracion, "", "", "cards");
		log.info("constructor");
	}
	//--------------------------------------------------------------------------------------
	@Override
	public boolean procesar() throws VposUniversalException{
		DialogoMenuTipoProceso dialogo = new DialogoMenuTipoProceso(parent,configuracion);
		if(dialogo.getExcMenu()!=null){
			throw new VposUniversalException(dialogo.getExcMenu().getMessage());
		} 
		String opcionSeleccionada = dialogo.getOpcionSeleccionada();
		if(opcionSeleccionada.length()==0){
			//NO SE SELECCIONO NINGUN TIPO DE PROCESO
			throw new VposUniversalException("B10");		
		} //if
		
		switch(opcionSeleccionada){
			case("PrepagoTFisica"):
				tipoProceso = "tFisica";
				break;
			case("PrepagoTDesmaterializada"):
			default: 
				tipoProceso = "tDesmaterializada";
				break;
		} //switch = tipo de proceso
		
		//terminal no activada: se toma la terminal virtual de la configuracion
		if((!vpos.getSistConfiguracion().isActivada() || vtId.length()>0)
				&& !vpos.getSistConfiguracion().isActivada()){
			vtId = vpos.getSistConfiguracion().getVtId();
		}//if solicitar terminal virtual	

		//-----------------------------
		// INICIALIZAMOS EL DISPOSITIVO 
		//-----------------------------
		try {
			switch (configuracionPinpad.getTipo()) {
				case 1:
					tarjeta = new Verifone(configuracionPinpad);
					break;
				case 4:
					tarjeta = new Ingenico(configuracionPinpad);
					break;
				default:
					log.fatal("Iniciar Dispositivo: Pinpad no definido. Excepcion NM");
					throw new SerialConnectionException("NM");
			} //switch
			vpos.setTarjeta(tarjeta);			
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}
		
		//-----------------------------
		// LEEMOS LOS DATOS DEL PLASTICO
		//-----------------------------
		datosCards = new DatosCards(); 
		try {
			if(tipoProceso.equals("tFisica")){
				//------------------------------
				//LEEMOS LA TARJETA FISICAMENTE
				//------------------------------
				leerPlastico();
			} else {
				//---------------------------------
				//ES UNA TARJETA DESMATERIALIZADA
				//---------------------------------
				banda = new Banda("");	
				banda.setTipoTarjeta('Z');
				datosCards.setTipoTarjeta("Z");
				datosCards.setModoCaptura(0);
			} //if
			if(banda.getTipoTarjeta()=='Z'){
				datosCards.setAuthName("P-Ticket");
			}//if			
			datosCards.setVtId(vpos.getSistConfiguracion().getVtId());
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}
		//---------------------------------
		// EJECUTAMOS LA OPCION EN EL SERVIDOR
		//---------------------------------
		try { 
			ejecutar(); 
		} catch (VposUniversalException e) { 
			excOpcion = e;
		}

		//---------------------------------
		// VERIFICAMOS LA RESPUESTA DE LA OPCION
		//---------------------------------
		if (excOpcion != null) {
			throw excOpcion;
		}
		
		//------------------------------------------------
		// CONTROLAMOS SI LA BANDERA DE IMPRESION ESTA ACTIVA Y TENEMOS NOMBRE DE VOUCHER
		//------------------------------------------------
		if((!configuracion.isImpresoraActiva() && !configuracionPinpad.isImprime()) || (vpos.getNombreVoucher().length()==0)){
			flagImpresion=false;
		} 
		if(flagImpresion){
			//se imprime el Voucher que esta almacenado en nombre de Voucher
			ImagenAccion impresion = new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(vpos.getNombreVoucher()),configuracion.getTop(),configuracion.getLeft());
			if(impresion.getExcActivacion()!=null){
				log.error("error imprimiendo voucher", impresion.getExcActivacion());
				throw new VposUniversalException(impresion.getExcActivacion().getMessage());
			}//if
		}		
		//----------------------------------
		// ARMAMOS EL RESULTADO DE LA OPCION
		//----------------------------------
		//obtenemos el resultado final
		return true;
	}	

	@Override
	protected void ejecutar() throws VposUniversalException {
		CardsDineroCompraTxn compraCardsTxn = null;
		try { 			
			compraCardsTxn = new CardsDineroCompraTxn(parent,configuracion, tarjeta, banda, datosCards, tipoProceso, true);
			//iniciamos el enviar para que se conecte al servidor
			compraCardsTxn.enviar();			
			//chequear si hubo excepcion
			if (compraCardsTxn.getExcTrx() != null) {
				excOpcion = new VposUniversalException(compraCardsTxn.getExcTrx().getMessage());			
				datosTransaccion.setCodRespuesta(datosCards.getCodRespuesta());
				datosTransaccion.setMensajeRespuesta(datosCards.getMensajeRespuesta());
			} else {
				datosTransaccion= datosCards.rellenarRespuesta();				
			}			
		} catch (VposUniversalException e) {
			log.error("", e);
			throw e;
		} finally {
			if (compraCardsTxn != null)  compraCardsTxn = null;
		} 
	}
	//-------------------------------------------------------------------------------------------
	/**
	 * Lee el plastico fisicamente
	 * @throws VposUniversalException
	 */
    private void leerPlastico() throws VposUniversalException{
		LectorPinpad clase = null;
		//Leer banda			
		clase = new LectorPinpad(parent, vpos.getSistConfiguracion(),tarjeta);
		opcionImagen = new ImagenAccion(parent, titulo, ConfiguracionVU.iDesliceChip, clase,configuracion.getTop(),configuracion.getLeft());
		if(opcionImagen.getExcActivacion()!=null){
			//no pudo leer la banda y coloco una excepcion de previa
			log.error("error", opcionImagen.getExcActivacion());
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}
		if(clase.getBanda().getMensaje().length()>0){
			log.error("error leyendo plastico " + clase.getBanda().getMensaje());
			throw new VposUniversalException(clase.getBanda().getMensaje());
		}//if
		banda = clase.getBanda();
		datosCards.setModoCaptura(0);//fisicamente(banda o AP)
		datosCards.setNumeroTarjeta(banda.getPan());
		datosCards.setFechaVcmto(banda.getFechaVenc());
		datosCards.setTipoTarjeta(banda.getTipoTarjeta()+"");
	}
	
}
