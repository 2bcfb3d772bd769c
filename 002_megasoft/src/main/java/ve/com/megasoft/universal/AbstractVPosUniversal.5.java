package ve.com.megasoft.universal;
import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.opcion.CardsPrepagoCompraFront;
import ve.com.megasoft.cards.opcion.CardsPrepagoConsultaFront;
import ve.com.megasoft.cards.util.UtilCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.Conversion;

/**
 * Clase raiz con las operaciones generales para todos los medios de Vpos
 */
public abstract class AbstractVPosUniversal {
	/**
	 * A single logger is shared by every subclass, so log lines from all payment methods carry
	 * this class's name.
	 */
	private static final Logger log = LogManager.getLogger(AbstractVPosUniversal.class);
	
	/**
	 * Passed unchanged to the prepaid front objects, together with parent and datosTxn.
	 */
	protected ConfiguracionVU configuracion;
	
    protected GenericFrame parent;   
    
    /**
     * Atributo con todos los datos de la transaccion
     */
    protected DatosTransaccion datosTxn = new DatosTransaccion();
    
    /**
     * Holds the result of validarMontoRecibido() in compraPrepago; only its message is carried
     * into the exception that is thrown.
     */
    protected VposUniversalException exc = null;

    /**
	 * Monto introducido por el Vendedor (Ya formateado para su procesamiento)
	 */
	protected String montoRecibido = "";


	// -----------------------------------------------------------------------
	/**
     * Permite sumar o acreditar los puntos vendidos con el CardsPlaza
     * 
     * @param vtId Id del Reseller o Vpos desde donde se realiza la Venta
     * @param tipoIdent Tipo de Identidad del cliente titular del Vpos
     * @param cedula Cedula del cliente titular del Vpos
     * @param numeroTarjeta Numero de Cuenta de Cards del Vpos
     * @param fechaVcmto Fecha de vencimiento de la Tarjeta
     * @param puntosAcreditar Cantidad de Puntos a acreditar el cliente
     * @param tipoTarjeta Indica si es Fisico o Virtual
     * 
     * @throws VposUniversalException Si los datos indicados no son validos o
     * 			falla el procesamiento
     */
    public void acreditacionPuntosCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, 
							String fechaVcmto, String puntosAcreditar, String tipoTarjeta)
									throws VposUniversalException {
				
      	String numeroTarjetaTemp;
      	
    	// The outer try/finally writes the closing log line even when a validation check throws
    	// before any processing.
    	try {
    		
    		log.info("Inicio del procesamiento de acreditacion de Puntos con CardsPlaza");
    		        		    		
    		//cierra las opciones activas de Cards Plaza si se ejecutaron previamente
    		DatosDonacion.apagarOpcionesActivas();
    		
	        // -------------------------------------------------------------
	        //se inicializa la variable global que contiene todos los datos de
	        //la transaccion
	        datosTxn = new DatosTransaccion();
	        
			//se limpian las variables globales de los procesos de Cards
			DatosProcesosCards.limpiar();
			// These are copied after limpiar() so the clear cannot undo them before
			// procesarMetodoCARDS runs.
			DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
			DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());

			// --------------------------------------------------------------
	        //se verifica que se haya indicado la cedula
		    if(cedula == null || cedula.trim().length() == 0)
				throw new VposUniversalException(
						buscarTextoError("CDC"));
	    		
		    // --------------------------------------------------------------
        	//Si se coloca el formato de cedula se concatena el tipo de cedula
		    //y se compara
		    if(ConfiguracionCards.getFormatoCedula().length() > 0) {
		    		
		    	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
		    	
		    	//si es null o esta vacio se indica que se debe indicar
		    	if(tipoIdent == null || tipoIdent.trim().length() == 0)
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDD"));	
		    	
		        //aqui se concatena el tipoIdent y la cedula
		        //Se pregunta que la cedula y el formato coincidan
		        cedula = tipoIdent + cedula;
		        // Pattern.matches needs the whole prefixed string to match, not just a part of it.
		        // For example, tipoIdent "X" and cedula "123" are tested as "X123".
		        if(!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula))
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDE"));
		    }
		    
		    // -------------------------------------------------------
		    //si se indica que es tarjeta Virtual se pide la informacion de
		    //la tarjeta
		    if(tipoTarjeta.equals("tVirtual")) {
		    	
		    	// A missing card and a missing expiry date both report the same code, CDG.
		    	if(numeroTarjeta == null || numeroTarjeta.trim().length() == 0)
		    		throw new VposUniversalException(buscarTextoError(
		    				"CDG"));
		    	
		    	// Unlike the prepaid methods, no default expiry is filled in here, so a virtual
		    	// card always needs fechaVcmto.
		    	if(fechaVcmto == null || fechaVcmto.trim().length() == 0)
		    		throw new VposUniversalException(buscarTextoError(
		    				"CDG"));
		    	
		    	//si la tarjeta es igual a la cedula se genera la tarjeta para el
		    	//sistema con la fabrica del Cards Plaza
		    	if(numeroTarjeta.equals(cedula)) {
		    		// When a format is configured, cedula already carries the tipoIdent prefix, so
		    		// the card number must equal the prefixed value for this replacement to
		    		// happen.
		    		numeroTarjetaTemp = UtilCards.generarNumeroTarjeta(cedula);
		    		numeroTarjeta = numeroTarjetaTemp;
		    	}
		    }
		    
		    // -------------------------------------------------------
        	//se verifica que se haya indicado el monto
		    if(puntosAcreditar.length() == 0)
	        	throw new VposUniversalException(buscarTextoError(
	        			"CDP"));
	    		        		    		            		
        	//dependiendo de lo que se configure como monto a pedir se convierte
		    //y se reemplaza el montoRecibido 
        	if(ConfiguracionCards.getTipoValor() == 1) {
        		
        		// The value is read with two decimals and then divided by 100. For example, "150"
        		// becomes 150.00 and then 1.50.
        		BigDecimal dbPuntos = null;
        		// setScale(2) with no rounding mode fails on more than two decimals. Mode 7 is
        		// ROUND_UNNECESSARY, and divide keeps scale 2, so "150.05" (giving 1.5005) also
        		// fails. Both failures, and text that is not a number, end up as CDK.
        		try {
        			dbPuntos = new BigDecimal(puntosAcreditar).setScale(2);
        			//modo de redondeo 7: la division debe ser exacta
        			dbPuntos = dbPuntos.divide(new BigDecimal(100), 7);
				}catch (Exception e1) {
					// The parse or rounding cause is dropped; only the configured error text
					// reaches the caller.
					throw new VposUniversalException(buscarTextoError(
							"CDK"));
				}
    			
        		//se verifica que no sea 0
        		int compare = dbPuntos.compareTo(new BigDecimal(0));
            	// compareTo is used because equals would treat 0.00 and 0 as different values
            	// through their scale.
            	if(compare == 0) 
            		throw new VposUniversalException(buscarTextoError(
            				"CDP"));
            	
            	//aqui ya se tiene el monto numerico y se formatea para pasarlo
            	//al procesador
            	montoRecibido = 
            			Conversion.formatMontoEntero(dbPuntos.doubleValue());
				
        	}else {
        		//se toma el mismo numero que se indico
        		
        		int iPuntos = 0;
        		try {
					// Non-digit text and values above Integer.MAX_VALUE both fail here and are
					// reported as CDK.
					iPuntos = Integer.parseInt(puntosAcreditar);
				} catch (Exception e) {
					throw new VposUniversalException(buscarTextoError(
							"CDK"));
				}
            	// Only zero is rejected at this point.
            	if(iPuntos == 0)
            		throw new VposUniversalException(buscarTextoError(
            				"CDP"));
            	
            	// The parsed value is stored, not the raw text, so "007" is sent as "7" and "+5"
            	// as "5".
            	montoRecibido = iPuntos + "";
        	}
        			
	        // --------------------------------------------------------
        	//se procesa la transaccion
	        try {
	        	
	        	// Any failure is rethrown with only its message. The finally block clears
	        	// DatosProcesosCards whether the call succeeds or fails.
	        	procesarMetodoCARDS("acreditacionPuntosCards", "", cedula, 
	        			montoRecibido, numeroTarjeta, fechaVcmto);
			} catch (Exception e) {
				throw new VposUniversalException(e.getMessage());
			} finally {
				//una vez que se realize el proceso este se borra de la 
				//variables global
				DatosProcesosCards.limpiar();
			}
    		
    	} finally {
    		// This runs even when the method exits through an exception.
    		log.info("Final del procesamiento de acreditacion de Puntos " +
			"con CardsPlaza");
    	}
    }
    
	
	// -----------------------------------------------------------------------
	/**
     * Permite devolver o debitar los puntos vendidos con el CardsPlaza
     * 
     * @param vtId Id del Reseller o Vpos desde donde se realiza la Venta
     * @param tipoIdent Tipo de Identidad del cliente titular del Vpos
     * @param cedula Cedula del cliente titular del Vpos
     * @param numeroTarjeta Numero de Cuenta de Cards del Vpos
     * @param fechaVcmto Fecha de vencimiento de la Tarjeta
     * @param puntosDevolver Cantidad de Puntos a devolver el cliente
     * @param tipoTarjeta Indica si es Fisico o Virtual
     * 
     * @throws VposUniversalException Si los datos indicados no son validos o
     * 			falla el procesamiento
     */
    public void devolucionAcreditacionCards(String vtId, String tipoIdent, 
    		String cedula, String numeroTarjeta, String fechaVcmto, String 
    		puntosDevolver, String tipoTarjeta) throws VposUniversalException {
				
      	String numeroTarjetaTemp;
      	
    	try {
    		
    		log.info("Inicio del procesamiento de devolucion de acreditacion de Puntos " +
    				"con CardsPlaza");
    		        		    		
    		//cierra las opciones activas de Cards Plaza si se ejecutaron previamente
    		DatosDonacion.apagarOpcionesActivas();
    		
	        // -------------------------------------------------------------
	        //se inicializa la variable global que contiene todos los datos de
	        //la transaccion
	        datosTxn = new DatosTransaccion();
	        
			//se limpian las variables globales de los procesos de Cards
			DatosProcesosCards.limpiar();
			// These are copied after limpiar() so the clear cannot undo them before
			// procesarMetodoCARDS runs.
			DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
			DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());

			// --------------------------------------------------------------
	        //se verifica que se haya indicado la cedula
		    if(cedula == null || cedula.trim().length() == 0)
				throw new VposUniversalException(
						buscarTextoError("CDC"));
	    		
		    // --------------------------------------------------------------
        	//Si se coloca el formato de cedula se concatena el tipo de cedula
		    //y se compara
		    if(ConfiguracionCards.getFormatoCedula().length() > 0) {
		    		
		    	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
		    	
		    	//si es null o esta vacio se indica que se debe indicar
		    	if(tipoIdent == null || tipoIdent.trim().length() == 0)
		        	throw new VposUniversalException(
		        			buscarTextoError("CDD"));	
		    	
		        //aqui se concatena el tipoIdent y la cedula
		        //Se pregunta que la cedula y el formato coincidan
		        cedula = tipoIdent + cedula;
		        // Pattern.matches needs the whole string tipoIdent + cedula to match the
		        // configured format.
		        if(!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula))
		        	throw new VposUniversalException(
		        			buscarTextoError("CDE"));
		    }
		    
		    // The cedula stored here already includes the tipoIdent prefix whenever a format is
		    // configured.
		    DatosProcesosCards.setCedula(cedula);
		    
		    // -------------------------------------------------------
		    //si se indica que es tarjeta Virtual se pide la informacion de
		    //la tarjeta
		    if(tipoTarjeta.equals("tVirtual")) {
		    	
		    	if(numeroTarjeta == null || numeroTarjeta.trim().length() == 0)
		    		throw new VposUniversalException(
		    				buscarTextoError("CDG"));
		    	
		    	// A virtual card needs an expiry date here, and a missing one reports the same
		    	// code as a missing card.
		    	if(fechaVcmto == null || fechaVcmto.trim().length() == 0)
		    		throw new VposUniversalException(
		    				buscarTextoError("CDG"));
		    	
		    	//si la tarjeta es igual a la cedula se genera la tarjeta para el
		    	//sistema con la fabrica del Cards Plaza
		    	if(numeroTarjeta.equals(cedula)) {
		    		// The card is regenerated only when it equals the prefixed cedula.
		    		numeroTarjetaTemp = UtilCards.generarNumeroTarjeta(cedula);
		    		numeroTarjeta = numeroTarjetaTemp;
		    	}
		    }
		    
		    // -------------------------------------------------------
        	//se verifica que se haya indicado el monto
		    if(puntosDevolver.length() == 0)
	        	throw new VposUniversalException(
	        			buscarTextoError("CDQ"));
	    		        		    		            		
        	//dependiendo de lo que se configure como monto a pedir se convierte
		    //y se reemplaza el montoRecibido 
        	if(ConfiguracionCards.getTipoValor() == 1) {
        		
        		BigDecimal dbPuntos = null;
        		try {
        			// Scale 2 followed by an exact division by 100 (mode 7) turns "150" into 1.50.
        			// More than two decimals, or any fraction that does not divide evenly, is
        			// reported as CDK.
        			dbPuntos = new BigDecimal(puntosDevolver).setScale(2);
        			//modo de redondeo 7: la division debe ser exacta
        			dbPuntos = dbPuntos.divide(new BigDecimal(100), 7);
				}catch (Exception e1) {
					throw new VposUniversalException(
							buscarTextoError("CDK"));
				}
    			
        		//se verifica que no sea 0
        		int compare = dbPuntos.compareTo(new BigDecimal(0));
            	// compareTo ignores scale, so 0.00 is caught here just as 0 is.
            	if(compare == 0) 
            		throw new VposUniversalException(
            				buscarTextoError("CDQ"));
            	
            	//aqui ya se tiene el monto numerico y se formatea para pasarlo
            	//al procesador
            	montoRecibido = 
            			Conversion.formatMontoEntero(dbPuntos.doubleValue());
				
        	}else {
        		//se toma el mismo numero que se indico
        		
        		int iPuntos = 0;
        		try {
        			// Text that is not a number, or a value beyond the int range, is reported as
        			// CDK.
        			iPuntos = Integer.parseInt(puntosDevolver);
				} catch (Exception e) {
					throw new VposUniversalException(
							buscarTextoError("CDK"));
				}
            	if(iPuntos == 0)
            		throw new VposUniversalException(
            				buscarTextoError("CDQ"));
            	
            	// The normalized integer is sent, so leading zeros and a leading '+' are dropped.
            	montoRecibido = iPuntos + "";
        	}
        			
	        // --------------------------------------------------------
        	//se procesa la transaccion
	        try {
	        	
	        	// Only the message of any failure is kept. DatosProcesosCards is cleared on every
	        	// exit.
	        	procesarMetodoCARDS("devolucionAcreditacionPuntos", "", 
	        			cedula, montoRecibido, numeroTarjeta, fechaVcmto);
	        	
			} catch (Exception e) {
				DatosProcesosCards.limpiar();
				throw new VposUniversalException(e.getMessage());
			} finally {
				//una vez que se realize el proceso este se borra de la 
				//variables global
				DatosProcesosCards.limpiar();
			}
    		
    	} finally {
    		log.info("Final del procesamiento de devolucion de acreditacion de Puntos " +
			"con CardsPlaza");
    	}
    }
	
    
	// -----------------------------------------------------------------------
	/**
     * Permite realizar una compra con el medio de CardsPlaza Prepago
     * 
     * @param vtId Id del Reseller o Vpos desde donde se realiza la Venta
     * @param tipoIdent Tipo de Identidad del cliente titular del Vpos
     * @param cedula Documento de Identidad del cliente titular del Vpos
     * @param numeroTarjeta Numero de Cuenta de Cards del Vpos
     * @param fechaVcmto Fecha de vencimiento de la Tarjeta
     * @param montoAPagar Monto de la compra con el Vpos
     * 
     * @throws VposUniversalException Si los datos indicados no son validos o
     * 			falla el procesamiento
     */
    public void compraPrepago(String vtId, String tipoIdent, 
    		String cedula, String numeroTarjeta, String fechaVcmto, 
    		String montoAPagar) throws VposUniversalException {
	
    	// Only three values are used: "tFisica", "tVirtual" and "tDesmaterializada".
    	String tipoProceso;
    	
    	try {
    		log.info("Inicio del procesamiento de compra con Prepago de Cards");    	
    		    		
    		// The instance is not kept; only the static ConfiguracionCards getters are read after
    		// it. The points methods above do not build it first.
    		new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			
	        // --------------------------------------------------------------
    		//cierra las opciones activas de Cards Plaza si se ejecutaron
    		DatosDonacion.apagarOpcionesActivas();
    		
	        // -----------------------------------------------------------------
	        //se inicializa la variable global que contiene todos los datos de
	        //la transaccion
    		datosTxn = new DatosTransaccion();
    		
		    // -------------------------------------------------------
        	//se verifica que se haya indicado la cedula
		    if(cedula == null || cedula.trim().length() == 0)
	        	throw new VposUniversalException(buscarTextoError(
	        			"CDC"));
	    		
			// --------------------------------------------------------------
        	//Si se coloca el formato de cedula se concatena el tipo de cedula
		    //y se compara
		    if(ConfiguracionCards.getFormatoCedula().length() > 0) {
		    		
		    	// Unlike the points methods, DatosProcesosCards is not cleared first, so any other
		    	// values in it stay from earlier calls.
		    	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
		    	
		    	//si es null o esta vacio se indica que se debe indicar
		    	if(tipoIdent == null || tipoIdent.trim().length() == 0)
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDD"));	
		    	
		        //aqui se concatena el tipoIdent y la cedula
		        //Se pregunta que la cedula y el formato coincidan
		        cedula = tipoIdent + cedula;
		        // The whole string tipoIdent + cedula must match the configured format, and the
		        // prefixed value is what is later compared with the card number.
		        if(!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula))
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDE"));
		    }
    		
    		//tipo de Proceso que se utiliza para saber si es Virtual, Fisica 
    		//o Desmaterializada
		    tipoProceso = "tFisica";
    		
		    // An empty card means a physical card. A card equal to the (prefixed) cedula means
		    // virtual. Any other card means dematerialized.
		    if(numeroTarjeta.length() > 0) {
		    	
	    		if(cedula.equals(numeroTarjeta)) {
	    			tipoProceso = "tVirtual";
	    		}else {
	    			tipoProceso = "tDesmaterializada";
	    		}
	    	}
    		
		    // -------------------------------------------------------
        	//si la tarjeta es virtual se completa el vencimiento
        	//y se le coloca una nueva tarjeta
        	if(tipoProceso.equals("tVirtual")) {
        		
        		//se verifica que se haya indicado la tarjeta
        		if(numeroTarjeta == null || numeroTarjeta.trim().length() == 0) {
        			// When the card is absent, the check at 422 had already chosen tFisica.
        			throw new VposUniversalException(
        					buscarTextoError("CDG"));
        		}else {
        			
        			//si no se indico el vencimiento se coloca uno por defecto
        			if(fechaVcmto == null || fechaVcmto.trim().length() == 0)
        				fechaVcmto = "9912";
        			
	        		// The generated card number replaces the one the caller gave, and it is what
	        		// datosTxn receives below.
	        		if(numeroTarjeta.equals(cedula)) {
	        			numeroTarjeta=
	        					UtilCards.generarNumeroTarjeta(cedula);
		    		}else {
		    			//en otro caso se procesa como desmaterializada
		    			tipoProceso = "tDesmaterializada";
		    		}
	        	}
        	}
	        
			// --------------------------------------------------------------
			//se verifica que se haya indicado una cantidad
			montoRecibido = montoAPagar;
	        // montoRecibido must hold the caller's amount before this check, because the
	        // validation reads the field.
	        exc = validarMontoRecibido(); 			        
    		if(exc != null)throw new VposUniversalException(exc.getMessage());
	        
	        // ---------------------------------------------------------
	        //se reemplaza los datos con los valores de entrada
	        datosTxn.setCedula(cedula);
			// These values are set on the object that is handed to the front. If procesar()
			// throws, this same object receives the error code below.
			datosTxn.setTerminalVirtual(vtId);
			datosTxn.setMontoTransaccion(montoRecibido);
			datosTxn.setNumeroTarjeta(numeroTarjeta);
			datosTxn.setFechaExpiracion(fechaVcmto);
		    
			// -------------------------------------------------------
        	CardsPrepagoCompraFront cardsCompraFront = null;
			
	        //se procesa la transaccion
	        try {
	        	
	            //se instancia el proceso de prepago de cards
	        	cardsCompraFront = new CardsPrepagoCompraFront(parent,
	        			configuracion, datosTxn, tipoProceso);
	    		// Only VposUniversalException is caught below. Other exceptions pass through
	    		// without setting an error code, but the finally block still runs.
	    		cardsCompraFront.procesar();
	    		
	    		//se asigna el resultado de la transaccion
	    		datosTxn = cardsCompraFront.getDatosTransaccion();
	    		
	    		//se borra el mensaje intermedio
	    		datosTxn.setCodRespAvance("");
				
			} catch (VposUniversalException e) {
				
				//se verifica si se aprobo o se rechazo la transaccion
				String mensaje = e.getMessage();
				// An empty message is looked up as code "B10".
				if(mensaje.length() == 0) mensaje = "B10";
				
				// The code and description are written into datosTxn before rethrowing, so callers
				// can read the rejection from the transaction data.
				RespuestaError respError = 
						UtilUniversal.detalleRespuesta(mensaje);
				
				//se reemplaza el respError de la transaccion
				datosTxn.setCodRespuesta(respError.getCodigo());
				datosTxn.setMensajeRespuesta(respError.getDescripcion());
				
				// The length check uses the original message. Messages under 5 characters,
				// including an empty one, are treated as response codes and wrapped as
				// "VPOS_ERROR_<codigo>: <descripcion>". Longer messages pass through unchanged.
				if(e.getMessage().length() < 5){
		        	throw new VposUniversalException("VPOS_ERROR_" + 
		        			respError.getCodigo() + ": " +
		        			respError.getDescripcion());
		        }else {
		        	throw new VposUniversalException(mensaje);
		        }
			}finally {
				
				// This is skipped when the constructor threw. Otherwise it fills in only the
				// fields that are still empty or zero, after both success and failure.
				if(cardsCompraFront != null) {
		        	
		        	//se toma el tipoTran si este no se hubiera tomado
		        	//aun de la transaccion
		        	if(datosTxn.getTipoTransaccion() == null ||
			    			datosTxn.getTipoTransaccion().length() == 0) {
			        	
			        	datosTxn.setTipoTransaccion(
			        			cardsCompraFront.getTipoTransaccion());
		        	}
		        	
		        	//igualmente nombre del voucher
		        	if(datosTxn.getNombreVoucher() == null || 
			    			datosTxn.getNombreVoucher().length() == 0) {
			        	
			        	datosTxn.setNombreVoucher(
			        			cardsCompraFront.getNombreVoucher());
		        	}
		        	
		        	// A sequence number of zero counts as not yet assigned.
		        	if(datosTxn.getNumSeq() == 0) {
			        	
			        	datosTxn.setNumSeq(
			        			cardsCompraFront.getNumSeq());
		        	}
				}
	        }
			
    	} finally {
    		// This runs even when validation or processing throws.
    		log.info("Final del procesamiento de compra prepago con Cards");
    	}
	}
	

	// -----------------------------------------------------------------------
	/**
	 * Permite consultar la informacion de una Tarjeta de Cards y si se indica
	 * si se desea ver una ventana grafica o no, la cual mostrar&aacute; el 
	 * resultado de la consulta
	 * 
     * @param vtId Id del Reseller o Vpos desde donde se realiza la Venta
     * @param tipoIdent Tipo de Identidad del cliente titular del Vpos
     * @param cedula Documento de Identidad del cliente titular del Vpos
     * @param numeroTarjeta Numero de Cuenta de Cards del Vpos
     * @param fechaVcmto Fecha de vencimiento de la Tarjeta     
	 * @param interfazGrafica Indica si muestra o no la informaci&oacute;n 
	 * 			mediante un Fronted Grafico
	 * 
     * @throws VposUniversalException Si los datos indicados no son validos o
     * 			falla el procesamiento
	 */
	public void consultaPrepago(String vtId, String tipoIdent, 
    		String cedula, String numeroTarjeta, String fechaVcmto, 
    		boolean interfazGrafica) throws VposUniversalException {
	
    	String tipoProceso;
    	
    	try {
    		log.info("Inicio del procesamiento de consulta con Prepago de Cards");    	
    		    		
    		// The instance is discarded; only the static getters are read afterwards.
    		new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			
	        // --------------------------------------------------------------
    		//cierra las opciones activas de Cards Plaza si se ejecutaron
    		DatosDonacion.apagarOpcionesActivas();
    		
	        // -----------------------------------------------------------------
	        //se inicializa la variable global que contiene todos los datos de
	        //la transaccion
    		datosTxn = new DatosTransaccion();
    		
		    // -------------------------------------------------------
        	//se verifica que se haya indicado la cedula
		    if(cedula == null || cedula.trim().length() == 0)
	        	throw new VposUniversalException(buscarTextoError(
	        			"CDC"));
	    		
			// --------------------------------------------------------------
        	//Si se coloca el formato de cedula se concatena el tipo de cedula
		    //y se compara
		    if(ConfiguracionCards.getFormatoCedula().length() > 0) {
		    		
		    	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
		    	
		    	//si es null o esta vacio se indica que se debe indicar
		    	if(tipoIdent == null || tipoIdent.trim().length() == 0)
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDD"));	
		    	
		        //aqui se concatena el tipoIdent y la cedula
		        //Se pregunta que la cedula y el formato coincidan
		        cedula = tipoIdent + cedula;
		        // The whole string tipoIdent + cedula must match the configured format.
		        if(!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula))
		        	throw new VposUniversalException(buscarTextoError(
		        			"CDE"));
		    }
    		
    		//tipo de Proceso que se utiliza para saber si es Virtual, Fisica 
    		//o Desmaterializada
		    tipoProceso = "tFisica";
    		
		    // An empty card means tFisica, a card equal to the prefixed cedula means tVirtual, and
		    // any other card means tDesmaterializada.
		    if(numeroTarjeta.length() > 0) {
		    	
	    		if(cedula.equals(numeroTarjeta)) {
	    			tipoProceso = "tVirtual";
	    		}else {
	    			tipoProceso = "tDesmaterializada";
	    		}
	    	}
    		
		    // -------------------------------------------------------
        	//si la tarjeta es virtual se completa el vencimiento
        	//y se le coloca una nueva tarjeta
        	if(tipoProceso.equals("tVirtual")) {
        		
        		//se verifica que se haya indicado la tarjeta
        		if(numeroTarjeta == null || numeroTarjeta.trim().length() == 0) {
        			throw new VposUniversalException(buscarTextoError(
        					"CDG"));
        		}else {
        			
        			//si no se indico el vencimiento se coloca uno por defecto
        			if(fechaVcmto == null || fechaVcmto.trim().length() == 0)
        				fechaVcmto = "9912";
        			
	        		// For a virtual card, the generated number replaces the caller's card in
	        		// datosTxn.
	        		if(numeroTarjeta.equals(cedula)) {
	        			numeroTarjeta=
	        					UtilCards.generarNumeroTarjeta(cedula);
		    		}else {
		    			//en otro caso se procesa como desmaterializada
		    			tipoProceso = "tDesmaterializada";
		    		}
	        	}
        	}
	        
	        // ---------------------------------------------------------
	        //se reemplaza los datos con los valores de entrada
	        datosTxn.setCedula(cedula);
			datosTxn.setTerminalVirtual(vtId);
			// montoRecibido is not set in this method, so it carries whatever the last call on
			// this instance left there. It is initially empty.
			datosTxn.setMontoTransaccion(montoRecibido);
			datosTxn.setNumeroTarjeta(numeroTarjeta);
			datosTxn.setFechaExpiracion(fechaVcmto);
		    
			// -------------------------------------------------------
        	CardsPrepagoConsultaFront cardsConsultaFront = null;
			
	        //se procesa la transaccion
	        try {
	        	
	            //se instancia el proceso de consulta prepago de cards
	        	cardsConsultaFront = new CardsPrepagoConsultaFront(
	        			parent, configuracion, datosTxn, tipoProceso, 
	        			interfazGrafica);
	    		// interfazGrafica is passed to the front, which decides whether the result is
	    		// shown in a window.
	    		cardsConsultaFront.procesar();
	    		
	    		//se asigna el resultado de la transaccion
	    		datosTxn = cardsConsultaFront.getDatosTransaccion();
	    		
	    		//se borra el mensaje intermedio
	    		datosTxn.setCodRespAvance("");
				
			} catch (VposUniversalException e) {
				
				//se verifica si se aprobo o se rechazo la transaccion
				String mensaje = e.getMessage();
				// An empty message is looked up as code "B10".
				if(mensaje.length() == 0) mensaje = "B10";
				
				RespuestaError respError = 
						UtilUniversal.detalleRespuesta(mensaje);
				
				//se reemplaza el respError de la transaccion
				datosTxn.setCodRespuesta(respError.getCodigo());
				datosTxn.setMensajeRespuesta(respError.getDescripcion());
				
				// Messages under 5 characters are taken as response codes and expanded with their
				// description; longer messages are rethrown as they are.
				if(e.getMessage().length() < 5){
		        	throw new VposUniversalException("VPOS_ERROR_" + 
		        			respError.getCodigo() + ": " +
		        			respError.getDescripcion());
		        }else {
		        	throw new VposUniversalException(mensaje);
		        }
			}finally {
				
				// When the front was created, this copies tipoTransaccion, nombreVoucher and
				// numSeq only where datosTxn still lacks them, whether or not processing failed.
				if(cardsConsultaFront != null) {
		        	
		        	//se toma el tipoTran si este no se hubiera tomado
		        	//aun de la transaccion
		        	if(datosTxn.getTipoTransaccion() == null ||
			    			datosTxn.getTipoTransaccion().length() == 0) {
			        	
			        	datosTxn.setTipoTransaccion(
			        			cardsConsultaFront.getTipoTransaccion());
		        	}
		        	
		        	//igualmente nombre del voucher
		        	if(datosTxn.getNombreVoucher() == null || 
			    			datosTxn.getNombreVoucher().length() == 0) {
			        	
			        	datosTxn.setNombreVoucher(
			        			cardsConsultaFront.getNombreVoucher());
		        	}
		        	
		        	if(datosTxn.getNumSeq() == 0) {
			        	
			        	datosTxn.setNumSeq(
			        			cardsConsultaFront.getNumSeq());
		        	}
				}
	        }
			
    	} finally {
    		log.info("Final del procesamiento de consulta prepago con Cards");
    	}
	}
	

	// -----------------------------------------------------------------------
	/**
	 * Permite realizar un redencion de Puntos y consumir los mismos con 
	 * el Cards Plaza
	 * 
	 * @param vtId Id del Reseller o Vpos desde donde se realiza la Venta
     * @param tipoIdent Tipo de Identidad del cliente titular del Vpos
     * @param cedula Documento de Identidad del cliente titular del Vpos
     * @param numeroTarjeta Numero de Cuenta de Cards del Vpos
	 * @param puntosCanjear Cantidad de Puntos a canjear
	 * 
	 * @throws VposUniversalException Si no se indico la cedula
	 */
	public void compraPuntosCards(String vtId, String tipoIdent, 
    		String cedula, String numeroTarjeta, String puntosCanjear)
					throws VposUniversalException {
				
    	// Only the log lines, the clearing of active options, the reset of datosTxn and the cedula
    	// check run here.
    	try {
    		
    		log.info("Inicio del procesamiento del canje de Puntos de Cards");    	
    		        		    		
    		//cierra las opciones activas de Cards Plaza si se ejecutaron previamente
    		DatosDonacion.apagarOpcionesActivas();
    		
	        // -----------------------------------------------------------------
	        //se inicializa la variable global que contiene todos los datos de
	        //la transaccion
    		datosTxn = new DatosTransaccion();
    		
		    // -------------------------------------------------------
        	//se verifica que se haya indicado la cedula
		    if(cedula == null || cedula.trim().length() == 0)
	        	throw new VposUniversalException(
	        			buscarTextoError("CDC"));
	    		
    	} finally {
    		log.info("Final del procesamiento del canje de Puntos de Cards");
    	}
	}

}
