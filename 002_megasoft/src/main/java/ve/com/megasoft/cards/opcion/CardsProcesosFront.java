package ve.com.megasoft.cards.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.txn.TransaccionCards;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Programa que implementa el Front de las operativas de cards
 * partiendo de los bean de todas las opciones
 */
public class CardsProcesosFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(CardsProcesosFront.class);
	public static String codRetCDB="";
	private String opMetodo = "consulta";
	private String[] datosAdicionales;
	//-------------------------------------------------------------------------------
	/**
	 * Constructor que lee la tarjeta y la valida contra la tarjeta de la consulta
	 * 
	 * @param parent
	 * @param configuracion
	 * @param vtid
	 * @param cedula
	 * @param monto
	 * @param opMetodo
	 * @throws VposUniversalException
	 */
	public CardsProcesosFront(JFrame parent, ConfiguracionVU configuracion, String vtid,String cedula, String monto, String opMetodo)throws VposUniversalException {
		super(parent,configuracion, monto, cedula);
		log.info("constructor - 1");
		new ConfiguracionCards(ConfiguracionVU.getRutaConf());
		if(ConfiguracionCards.getExc()!=null){
			//no inicializo bien la clase
			return;
		}
		
		//verificamos cual es el tipo de opcion
		if(opMetodo.indexOf("SA")>-1){
			//Es un SA
			opMetodo = opMetodo.substring(0,opMetodo.indexOf("SA"));
			flagImpresion = true;
		}
		this.opMetodo = opMetodo;
		datosAdicionales = new String[3];
		datosAdicionales[0] = "";//referencia
		datosAdicionales[1] = "";//trace puntos
		datosAdicionales[2] = vtid;
		
		//cambiamos los espacios de la referencia
		datosAdicionales[0] = Util.replace(datosAdicionales[0], " ", "_");
		
		//se toma la tarjeta
		clase = new LecturaBanda(vpos, 0, montoRecibido,parent);
		opcionImagen = new ImagenAccion(parent, titulo, null, clase,configuracion.getTop(),configuracion.getLeft());
		if(opcionImagen.getExcActivacion()!=null){
			//no pudo leer la banda y coloco una excepcion de previa
			log.error("error", opcionImagen.getExcActivacion());
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}
		

		if(opMetodo.toLowerCase().indexOf("acreditacion")==-1){			
			if(!DatosProcesosCards.getPan().equals(vpos.getBanda().getPan())){
			throw new VposUniversalException(codRetCDB);
			}
		}//tiene excepcion previa sobre el numero de la tarjeta
		
		//se inicializan las variables
		numeroTarjeta = vpos.getBanda().getPan();
				
		if(opMetodo.toLowerCase().indexOf("acreditacion")>-1){
			DatosProcesosCards.inicializar(numeroTarjeta, "", 0, vpos.getBanda().getTrack1(), vpos.getBanda().getTrack2());
		}		
		
	} //CARDS	
	
	/**
	 * Constructor que arma la banda con los tracks guardados en la consulta
	 * 
	 * @param parent
	 * @param configuracion
	 * @param vtid
	 * @param cedula
	 * @param monto
	 * @param nroTarjeta
	 * @param fechaVcmto
	 * @param opMetodo
	 * @throws VposUniversalException
	 */
	public CardsProcesosFront(JFrame parent, ConfiguracionVU configuracion, String vtid,String cedula, String monto, String nroTarjeta, String fechaVcmto, String opMetodo)throws VposUniversalException {
		super(parent,configuracion, monto, cedula);
		log.info("constructor - 2");
		Banda banda = null;
				
		try {
			if(fechaVcmto.length()==0){
				fechaVcmto = DatosProcesosCards.getFechaVcmto();
			}			
			banda = new Banda(DatosProcesosCards.getTrack1(),DatosProcesosCards.getTrack2(), "000", false);
			banda.setPinblockSwipe(true);
			vpos.setBanda(banda);
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}
		// ---------------------------------------
		// Inicializa el Dispositivo
		// ---------------------------------------
		try {
			// ----------------------------
			// INICIALIZAMOS EL DISPOSITIVO
			// ----------------------------
			if (vpos.getTarjeta() == null) {
				Pinpad pinpad = null;
				try {		
					switch (configuracionPinpad.getTipo()) {
						case 1:
							pinpad = new Verifone(configuracionPinpad,"",-1,montoRecibido,montoAvance,null);
							break;
						case 4:
							pinpad = new Ingenico(configuracionPinpad,"", -1,montoRecibido,montoAvance,null);
							break;
						default:
							log.fatal("lecturaBanda: Pinpad no definido. Excepcion NK");
							throw new SerialConnectionException("NK");
					}//switch
					vpos.setTarjeta(pinpad);
				} catch (Exception e) {
					throw new VposUniversalException(e.getMessage());
				}
			}//if
		} catch (VPosException e) {
			throw new VposUniversalException(e.getMessage());
		}
		//verificamos cual es el tipo de opcion
		if(opMetodo.indexOf("SA")>-1){
			//Es un SA
			opMetodo = opMetodo.substring(0,opMetodo.indexOf("SA"));
			flagImpresion = true;
		}
		this.opMetodo = opMetodo;
		datosAdicionales = new String[3];
		datosAdicionales[0] = "";//referencia
		datosAdicionales[1] = "";//trace puntos
		datosAdicionales[2] = vtid;
		
		//cambiamos los espacios de la referencia
		datosAdicionales[0] = Util.replace(datosAdicionales[0], " ", "_");		
	} //CARDS	

	//-------------------------------------------------------------------------------	
	/**
	 * Constructor que lee la tarjeta con un monto fijo
	 * @param parent
	 * @param configuracion
	 * @param vtid
	 * @param cedula
	 * @param opMetodo
	 * @throws VposUniversalException
	 */
	public CardsProcesosFront(JFrame parent,ConfiguracionVU configuracion, String vtid,String cedula, String opMetodo)throws VposUniversalException{
		super(parent, configuracion, "100", cedula);
		log.info("constructor - 3");
		clase = new LecturaBanda(vpos, 0, montoRecibido, parent);
		opcionImagen = new ImagenAccion(parent, titulo, null, clase,configuracion.getTop(),configuracion.getLeft());
		if(opcionImagen.getExcActivacion()!=null){
			//no pudo leer la banda y coloco una excepcion de previa
			log.fatal("error", opcionImagen.getExcActivacion());
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}
		this.opMetodo = opMetodo;
		datosAdicionales = new String[3];
		datosAdicionales[0] = "";//referencia
		datosAdicionales[1] = "";//trace puntos
		datosAdicionales[2] = vtid;
		
		//cambiamos los espacios de la referencia
		datosAdicionales[0] = Util.replace(datosAdicionales[0], " ", "_");

	} //CARDS
	//-------------------------------------------------------------------------------
	@Override
	public boolean procesar() throws VposUniversalException {
		String nombreRecurso = "";
		int tipoCuenta = -1; 
		if(opMetodo.indexOf("Puntos")>-1){
			tipoCuenta = 7;
		} else {
			tipoCuenta = DatosProcesosCards.getTipoCuenta();			
		}
		
		if(opMetodo.equals("consultaPuntosCards")){
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ConsultaCardsDebito";
			vpos.getBanda().setPinblockSwipe(false);
		} else if (opMetodo.equals("canjePuntosCards")){
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.CanjePuntosDebito";
			flagImpresion = true; 
		} else if (opMetodo.equals("acreditacionPuntosCards")){
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.AcreditacionBsDebito";	
			flagImpresion = false; 
		} else if (opMetodo.equals("devolucionAcreditacionPuntos")){
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.DevolucionAcreditacionDebito";	
			vpos.getBanda().setPinblockSwipe(false);
			flagImpresion = false; 
		} else if (opMetodo.equals("activacionCards")){
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ActivacionCardsDebito";			
		} else if (opMetodo.equals("compraCards")){
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.CompraCardsDebito";			
		} else if (opMetodo.equals("cambioPINCards")){
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.CambioPinCardsDebito";			
		} //if
		
		if(montoRecibido.length()>0){
			montoRecibido = Conversion.formatMontoEntero(montoRecibido);
		} 
		
		boolean aceptar;
		try { 	
			//ejecutar la transaccion con los datos de seguridad y tracks		
			TransaccionCards transaccionCards  = null;			
			if(opMetodo.equals("activacionCards") || opMetodo.equals("cambioPINCards")){
				transaccionCards = new TransaccionCards(parent, vpos, configuracion, otrosDatos[0], nombreRecurso);
			} else {
				transaccionCards = new TransaccionCards(parent, vpos,configuracion, montoRecibido, otrosDatos[0], nombreRecurso, tipoCuenta);			
			}
			transaccionCards.enviar();
			aceptar = transaccionCards.isAceptar();
			datosTransaccion = transaccionCards.getDatosTransaccion();
		} catch (VposUniversalException e) {
			log.error(e.getMessage());
			String mensaje = e.getMessage().trim();
			if(mensaje.length()==0){
				//NO TENEMOS MENSAJE
				throw new VposUniversalException("B10");				
			}
			throw new VposUniversalException(e.getMessage());
		}
		
		if(flagImpresion && transaccion!=null){
			flagImpresion = aceptar;
		}
		//------------------------------------------------
		// CONTROLAMOS SI LA BANDERA DE IMPRESION ESTA ACTIVA Y TENEMOS NOMBRE DE VOUCHER
		//------------------------------------------------
		if(flagImpresion){
			vpos.setNombreVoucher(datosTransaccion.getNombreVoucher()); 
			if(configuracion.isImpresoraActiva() || configuracionPinpad.isImprime()){ 
				//se imprime el Voucher que esta almacenado en nombre de Voucher
				ImagenAccion img = new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(vpos.getNombreVoucher()),configuracion.getTop(),configuracion.getLeft());
				flagImpresion=false;
				Exception exc = img.getExcActivacion(); 
				if(exc!=null){
					log.error("error, lanza una excepcion previa",exc);
					String respuesta = TablaMensajes.getTextError(exc.getMessage());
					if(respuesta.length()==0){
						respuesta = exc.getMessage();
					}					
					throw new VposUniversalException(respuesta);
				}
			}			 
		}	
		return true;
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
	}

}
