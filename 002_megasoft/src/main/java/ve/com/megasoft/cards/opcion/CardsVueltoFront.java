/*
 * Runs the change ("vuelto") card option. The constructor copies the purchase data from a
 * DatosTransaccion into a DatosCards bean. procesar then opens the pinpad model named in the
 * configuration and gets the card data, either by reading the physical card or by building a Banda
 * from the stored number and expiry. It sends a CardsVueltoTxn through ejecutar and prints the
 * returned voucher when printing is enabled. The fields tarjeta, banda, datosCards and tipoProceso
 * carry state between these methods, so procesar must create tarjeta before leerPlastico or
 * ejecutar use it.
 */
package ve.com.megasoft.cards.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.procesos.LectorPinpad;
import ve.com.megasoft.cards.txn.CardsVueltoTxn;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.util.Conversion;

/**
 * Programa que implementa la Opcion VUELTO
 */

public class CardsVueltoFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(CardsVueltoFront.class);
	public static final String TIPO_PROCESO_TFISICA = "tFisica";
	public static final String TIPO_PROCESO_TDESMATERIAL = "tDesmaterializada";
	public static final String TIPO_PROCESO_TVIRTUAL = "tVirtual";
	private Pinpad tarjeta = null;
	/**
	 * Source purchase data, read only in the constructor; passing null makes the constructor fail
	 * with a NullPointerException on its first getter call.
	 */
	private DatosTransaccion datosTxn = null;
	private DatosCards datosCards = new DatosCards();
	private Banda banda = null;
	/**
	 * Not read here; it is handed unchanged to CardsVueltoTxn.
	 */
	private boolean indicaSA=false;
	/**
	 * Only the exact value "tFisica" selects the physical read in procesar; any other value,
	 * including an empty string, builds the Banda from the stored card number.
	 */
	private String tipoProceso = "";
	//--------------------------------------------------------------------------------------
	public CardsVueltoFront(JFrame parent,ConfiguracionVU configuracion,DatosTransaccion datosTxn, String tipoProceso, boolean indicaSA) throws VposUniversalException{
		super(parent,configuracion, "", "", "cards");
		log.info("constructor");
		
		
		this.datosTxn = datosTxn;
		this.tipoProceso = tipoProceso;

		//datos de la compra
		if(this.datosTxn.getCedula().trim().length()>0){
			// Each field is copied only when its trimmed text is non-blank, so blank purchase data
			// leaves the bean's existing value untouched.
			datosCards.setCedulaIdentidad(this.datosTxn.getCedula().trim());
		}//if

		if(this.datosTxn.getNumeroTarjeta().trim().length()>0){
			datosCards.setNumeroTarjeta(this.datosTxn.getNumeroTarjeta().trim());
		}//if
		if(this.datosTxn.getFechaExpiracion().trim().length()>0){
			datosCards.setFechaVcmto(this.datosTxn.getFechaExpiracion().trim());						
		}//if

		//tipo de tarjeta
		String tipotarjeta = this.datosTxn.getTipoTarjeta()+"";
		// The concatenation with "" above turns the type into text, so this blank check applies to
		// its string form.
		if(tipotarjeta.trim().length()>0){
			datosCards.setTipoTarjeta(tipotarjeta);
		}
		//montos de la compra
		Double montoCompra=0.0;
		// A blank amount leaves montoCompra at 0.0, and that zero is still stored in the bean
		// below.
		if(this.datosTxn.getMontoTransaccion().trim().length() > 0){
			montoCompra = Conversion.formatMontoDouble(this.datosTxn.getMontoTransaccion());			
		} 
		if(this.datosTxn.getTipoMoneda().trim().length()>0){
			datosCards.setTipoMoneda(this.datosTxn.getTipoMoneda().trim());
		}
		//datos de la compra en el bean
		datosCards.setMontoCompra(montoCompra);
		// The terminal id is copied without trimming or a blank check; procesar may overwrite it.
		datosCards.setVtId(this.datosTxn.getTerminalVirtual());
		
		this.indicaSA=indicaSA; 
	}
	//--------------------------------------------------------------------------------------
	@Override
	public boolean procesar() throws VposUniversalException{
		//terminal no activada: se toma la terminal virtual de la configuracion
		if((!vpos.getSistConfiguracion().isActivada() || vtId.length()>0)
				&& !vpos.getSistConfiguracion().isActivada()){
			// The condition is true exactly when the configuration is not activated. For example,
			// activated=false with vtId "" gives (true||false)&&true = true, while activated=true
			// gives false whatever vtId holds.
			vtId = vpos.getSistConfiguracion().getVtId();
			// Keeps the bean's terminal in step with the vtId taken from the configuration.
			datosCards.setVtId(vtId);
		}//if solicitar terminal virtual	  
		//-----------------------------
		// INICIALIZAMOS EL DISPOSITIVO 
		//-----------------------------
		try {
			// Type 1 opens a Verifone and type 4 an Ingenico. Any other type throws a
			// SerialConnectionException, and the catch below rewraps its message as a
			// VposUniversalException.
			switch (configuracionPinpad.getTipo()) {
				case 1:
					tarjeta = new Verifone(configuracionPinpad);
					break;
				case 4:
					tarjeta = new Ingenico(configuracionPinpad);
					break;
				default:
					log.fatal("Iniciar Dispositivo: Pinpad no definido. Excepcion NK");
					throw new SerialConnectionException("NM");
			} //switch
			vpos.setTarjeta(tarjeta);			
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}
		
		//-----------------------------
		// LEEMOS LOS DATOS DEL PLASTICO
		//-----------------------------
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
				banda = new Banda(datosCards.getNumeroTarjeta(), datosCards.getFechaVcmto());	
				// Fields are rewritten from what the Banda reports, so datosCards and banda agree
				// before the transaction uses both.
				datosCards.setModoCaptura(0);
				datosCards.setNumeroTarjeta(banda.getPan());
				datosCards.setFechaVcmto(banda.getFechaVenc());
				datosCards.setTipoTarjeta(banda.getTipoTarjeta()+"");
			}
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}
		
		//---------------------------------
		// EJECUTAMOS LA OPCION EN EL SERVIDOR
		//---------------------------------
		try { 
			// ejecutar signals failure either by throwing or by setting excOpcion itself. Both
			// paths are rethrown just below, so the voucher is only handled after a successful
			// transaction.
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
		
		// Here datosCards is the bean returned by the transaction, so the voucher path comes from
		// the server response.
		vpos.setNombreVoucher(datosCards.getPathVoucher());
		//------------------------------------------------
		// CONTROLAMOS SI LA BANDERA DE IMPRESION ESTA ACTIVA Y TENEMOS NOMBRE DE VOUCHER
		//------------------------------------------------
		if((!configuracion.isImpresoraActiva() && !configuracionPinpad.isImprime()) || (vpos.getNombreVoucher().length()==0)){
			flagImpresion=false;
		} 
		if(flagImpresion){
			//se imprime el Voucher que esta almacenado en nombre de Voucher
			new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(vpos.getNombreVoucher()),configuracion.getTop(),configuracion.getLeft());
		}		
		//----------------------------------
		// ARMAMOS EL RESULTADO DE LA OPCION
		//----------------------------------
		//obtenemos el resultado final
		return true;
	}	

	@Override
	protected void ejecutar() throws VposUniversalException {
		CardsVueltoTxn compraCardsTxn = null;
		try { 
			compraCardsTxn = new CardsVueltoTxn(parent,configuracion, datosCards, banda, tarjeta, tipoProceso, indicaSA);
			//iniciamos el enviar para que se conecte al servidor
			compraCardsTxn.enviar();
			// Replaces the bean with the transaction's copy, so the response code, message and
			// voucher path read afterwards come from the transaction.
			datosCards = compraCardsTxn.getDatosCards();
			//chequear si hubo excepcion
			if (compraCardsTxn.getExcTrx() != null) {
				// On a transaction error, only the response code and message go into
				// datosTransaccion. The error is stored in excOpcion rather than thrown, and
				// procesar rethrows it.
				excOpcion = new VposUniversalException(compraCardsTxn.getExcTrx().getMessage());			
				datosTransaccion.setCodRespuesta(datosCards.getCodRespuesta());
				datosTransaccion.setMensajeRespuesta(datosCards.getMensajeRespuesta());
			} else {
				// On success, datosTransaccion is replaced entirely by the bean's filled response.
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
		// The dialog runs LectorPinpad with the chip prompt image; an error raised during that run
		// is reported through getExcActivacion instead of being thrown.
		opcionImagen = new ImagenAccion(parent, titulo, ConfiguracionVU.iDesliceChip, clase,configuracion.getTop(),configuracion.getLeft());
		if(opcionImagen.getExcActivacion()!=null){
			//no pudo leer la banda y coloco una excepcion de previa
			log.error("error", opcionImagen.getExcActivacion());
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}
		// A non-empty message on the Banda marks a failed read even when the dialog reported no
		// exception.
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
