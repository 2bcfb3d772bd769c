/*
 * Runs one REST request against the shared VPosUniversalServer and collects the outcome in a
 * DatosRespuesta. A caller sets the request with setDatosPeticion, calls ejecutar, then reads
 * getDatosRespuesta. ejecutar fetches the server instance and uses reflection to invoke the public
 * no-argument method whose name equals the request's accion. Most operation methods check the
 * cedula and the terminalVirtual-versus-activated-mode rule, then call the matching server
 * operation. They copy the server's result into the response through cargarResultado, or through
 * cargarException when the server throws VposUniversalException. Input rejections answer "GA";
 * dispatch and instance problems answer "99".
 */
package ve.com.megasoft.vpos.service.rest;

import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.vpos.service.rest.beans.DatosPeticion;
import ve.com.megasoft.vpos.service.rest.beans.DatosRespuesta;
import ve.com.megasoft.vpos.vposrest.VPosUniversalServer;

/**
 * An instance holds a single request, a single response object and the server reference, so
 * anything written to the response by one call stays there if the instance is reused.
 */
public class MetodosPublicos {
	private static final Logger log = LogManager.getLogger(MetodosPublicos.class);

	/**
	 * Stays null until setDatosPeticion is called, and ejecutar reads it without a null check, so
	 * the setter must run first.
	 */
	private DatosPeticion datosPeticion = null;

	/**
	 * Created once with the instance; every path writes into this same object, and callers read it
	 * back through getDatosRespuesta.
	 */
	private DatosRespuesta datosRespuesta = new DatosRespuesta();
	/**
	 * Assigned only inside ejecutar; the operation methods call it without null checks, so they
	 * are meant to run through ejecutar.
	 */
	private VPosUniversalServer vposUniversalServer = null;

	/**
	 * Entry point: rejects a missing accion, obtains the server, then dispatches by name; on any
	 * failure the response gets code 99 and the method returns normally instead of throwing.
	 */
	public void ejecutar() {
		if (datosPeticion.getAccion() == null || datosPeticion.getAccion().length()==0) {
			datosRespuesta.setCodRespuesta("99");
			datosRespuesta.setMensajeRespuesta("Metodo inválido");
			return;
		}
		String metodoEjecutar = datosPeticion.getAccion();
		try {
			// The instance is fetched with the configured path on every request; if this throws,
			// no operation runs and the response says the VPos instance failed.
			vposUniversalServer = VPosUniversalServer.getInstance(ConfiguracionVU.getRutaConf());
		} catch (Exception e) {
		    log.error("Problemas obteniendo una instancia de VPosUniversalServer : " + metodoEjecutar , e);
			datosRespuesta.setCodRespuesta("99");
			datosRespuesta.setMensajeRespuesta("Problemas con la instancia de VPos");
			return;
		}

		try {
		    log.info(String.format("Invocando método [%s]", metodoEjecutar));
			// getMethod with no parameter types finds only public no-argument methods, matched by
			// exact, case-sensitive name, so "Tarjeta" fails while "tarjeta" works and the private
			// cargar helpers cannot be reached; an exception escaping the invoked method arrives
			// wrapped and is reported below as an invalid method.
			getClass().getMethod(metodoEjecutar, (Class[]) null).invoke(this, (Object[]) null);
		} catch (Exception e) {
		    log.error("Problemas instanciando el metodo : " + metodoEjecutar , e);
			// This overwrites only code and message, so fields an operation already filled before
			// failing, such as preset amounts, remain in the response.
			datosRespuesta.setCodRespuesta("99");
			datosRespuesta.setMensajeRespuesta("Metodo inválido");
		}
	}
	
	/**
	 * Copies the server's state after a successful call: with an empty code it answers 99
	 * "TRANSACCION FALLIDA" and copies nothing else; otherwise it copies code, message, voucher
	 * name and sequence, the card and payment detail on approval only, and a few fields for every
	 * nonempty code.
	 */
	private void cargarResultado(VPosUniversalServer vposUniversalServer) {
		try {
			if(vposUniversalServer.getCodRespuesta() == null || vposUniversalServer.getCodRespuesta().equals("")){
				datosRespuesta.setCodRespuesta("99");
				datosRespuesta.setMensajeRespuesta("TRANSACCION FALLIDA");
				return;
			} else {
			    datosRespuesta.setCodRespuesta(vposUniversalServer.getCodRespuesta());	
		        datosRespuesta.setMensajeRespuesta(vposUniversalServer.getMensajeRespuesta());
			}
			
			datosRespuesta.setNombreVoucher(vposUniversalServer.getNombreVoucher());
			datosRespuesta.setNumSeq(vposUniversalServer.getNumSeq());
			
			// The detail block is copied only for approval code "00"; a decline such as "05" still
			// gets code, message, voucher, sequence and the trailing fields, but no card, amount
			// or authorization data.
			if(vposUniversalServer.getCodRespuesta() != null && vposUniversalServer.getCodRespuesta().equals("00")){
    	        datosRespuesta.setNumeroTarjeta(vposUniversalServer.getNumeroTarjeta());
    	        datosRespuesta.setMontoTransaccion(vposUniversalServer.getMontoTransaccion());
    	        // Only the donation amount is passed through formatMontoEntero; the other amounts
    	        // are copied exactly as the server returns them.
    	        datosRespuesta.setMontoDonativo(Conversion.formatMontoEntero(vposUniversalServer.getMontoDonacion()));
    	        datosRespuesta.setTipoCuenta(vposUniversalServer.getTipoCuenta());
    	        datosRespuesta.setTipoTarjeta(vposUniversalServer.getTipoTarjeta());
    	        datosRespuesta.setTerminalVirtual(vposUniversalServer.getTerminalVirtual());
    	        // Concatenating with "" turns the server's transaction type into its String form.
    	        datosRespuesta.setTipoTransaccion(vposUniversalServer.getTipoTransaccion() + "");
    	        datosRespuesta.setNumeroAutorizacion(vposUniversalServer.getNumeroAutorizacion());
    	        datosRespuesta.setCodigoAfiliacion(vposUniversalServer.getCodigoAfiliacion());
    	        datosRespuesta.setTid(vposUniversalServer.getTID());
    	        datosRespuesta.setNumeroReferencia(vposUniversalServer.getNumeroReferencia());
    	        datosRespuesta.setNombreAutorizador(vposUniversalServer.getNombreAutorizador());
    	        datosRespuesta.setCodigoAdquiriente(vposUniversalServer.getCodigoAdquiriente());
    	        datosRespuesta.setNumeroLote(vposUniversalServer.getNumeroLote());	        
    	        datosRespuesta.setTipoProducto(vposUniversalServer.getTipoProducto());
    	        datosRespuesta.setMedioPago(vposUniversalServer.getMedioPago());
    	        datosRespuesta.setVoucherServicios(vposUniversalServer.getVoucherServicios());
    	        datosRespuesta.setDescrMoneda(vposUniversalServer.getDescrMoneda());
    	        datosRespuesta.setTipoMoneda(vposUniversalServer.getTipoMoneda());
    	        datosRespuesta.setMontoDivisa(vposUniversalServer.getMontoDivisa());
                 datosRespuesta.setMontoCriptomoneda(vposUniversalServer.getMontoCriptomoneda());
    	        datosRespuesta.setTipoCriptomoneda(vposUniversalServer.getTipoCriptomoneda());
    	        datosRespuesta.setDescrCriptomoneda(vposUniversalServer.getDescrCriptomoneda());
    	        datosRespuesta.setBancoEmisorCheque(vposUniversalServer.getBancoEmisorCheque());
    	        datosRespuesta.setNumeroCuenta(vposUniversalServer.getNumeroCuenta());
    	        datosRespuesta.setNumeroCheque(vposUniversalServer.getNumeroCheque());
			}
			
			// These fields are copied for any nonempty code, approved or not.
			datosRespuesta.setListaTransServiciosOLB(vposUniversalServer.getListaTransaccionesServicio());
			datosRespuesta.setCedula(vposUniversalServer.getNumeroCedula());
			datosRespuesta.setFechaTransaccion(vposUniversalServer.getFechaTransaccion());
            datosRespuesta.setHoraTransaccion(vposUniversalServer.getHoraTransaccion());
            datosRespuesta.setExisteCopiaVoucher(vposUniversalServer.existeCopiaVoucher());
		} catch (Exception e) {
			log.error("Problemas con la recuperacion de la data resultado", e);
		}
	}
	
	/**
	 * Variant for voucher reprints: the voucher name comes from the server call's return value
	 * rather than from getNombreVoucher, and the message is decided by its own check.
	 */
	private void cargarResultadoVoucher(VPosUniversalServer vposUniversalServer, String nombreVoucher) {
		try {
			if(vposUniversalServer.getCodRespuesta() != null && !vposUniversalServer.getCodRespuesta().equals("")){
				datosRespuesta.setCodRespuesta(vposUniversalServer.getCodRespuesta());
			} else {
				datosRespuesta.setCodRespuesta("99");
				datosRespuesta.setMensajeRespuesta("TRANSACCION FALLIDA");
			}
			// Because this check runs after the code check, a missing code with a present server
			// message yields 99 plus that message, and a missing message always yields "MENSAJE NO
			// REGISTRADO".
			if(vposUniversalServer.getMensajeRespuesta() != null && !vposUniversalServer.getMensajeRespuesta().equals("")){
        	    datosRespuesta.setMensajeRespuesta(vposUniversalServer.getMensajeRespuesta());
			} else {
			    datosRespuesta.setMensajeRespuesta("MENSAJE NO REGISTRADO");	
			}
			datosRespuesta.setNombreVoucher(nombreVoucher);
            datosRespuesta.setExisteCopiaVoucher(vposUniversalServer.existeCopiaVoucher());
		} catch (Exception e) {
			log.error("Problemas con la recuperacion de la data resultado", e);
		}
	}
	
	/**
	 * Error path used after VposUniversalException: it accepts a null server and copies only code
	 * and message, answering 99 "TRANSACCION FALLIDA" when the server is null or its code is
	 * empty.
	 */
	private void cargarException(VPosUniversalServer vposUniversalServer) {
		try {
			if(vposUniversalServer == null){
				datosRespuesta.setCodRespuesta("99");
				datosRespuesta.setMensajeRespuesta("TRANSACCION FALLIDA");
			} else if(vposUniversalServer.getCodRespuesta() == null || vposUniversalServer.getCodRespuesta().equals("")){
				datosRespuesta.setCodRespuesta("99");
				datosRespuesta.setMensajeRespuesta("TRANSACCION FALLIDA");
			} else {
			    datosRespuesta.setCodRespuesta(vposUniversalServer.getCodRespuesta());
			    datosRespuesta.setMensajeRespuesta(vposUniversalServer.getMensajeRespuesta());	
			}	
		} catch (Exception e) {
			log.error("Problemas con la recuperacion de la data resultado", e);
		}
	}
	
    /**
     * Voids a transaction, optionally by sequence number; the sequence is validated, the terminal
     * virtual is resolved for activated mode, and then one of two server overloads is called.
     */
    public void anulacion() throws Exception {
        
        // The null check here means numeroSecuencia is never null below, so only its length
        // decides whether it is parsed.
        String numeroSecuencia = datosPeticion.getNumSeq() == null ? "" : datosPeticion.getNumSeq();
                
        int numSeq = 0;

        //si el numero de secuencia viene por request, debe ser numérico
        if (numeroSecuencia == null || numeroSecuencia.length() > 0) {
            // An empty sequence is skipped and numSeq stays 0; "15" parses to 15, while "12a"
            // fails and answers GA before any server call.
            try {
                numSeq = Integer.parseInt(numeroSecuencia);
            } catch (Exception e) {
                datosRespuesta.setCodRespuesta("GA");
                datosRespuesta.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, EL NUMERO DE SECUENCIA NO PARECE SER VALIDO");
                return;
            }
        }
            
        //Si existe el parametro terminalVirtual en la petición, sólo ejecuta el flujo si es modo activado.
        String vtId = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion.getTerminalVirtual();
        // A terminal virtual in the request is accepted only when the server reports activated
        // mode; otherwise the request is refused with GA.
        if (vtId.length() > 0 && !vposUniversalServer.isActivada()) {
            datosRespuesta.setCodRespuesta("GA");
            datosRespuesta.setMensajeRespuesta("IMPORTANTE. NO DEBE ENVIAR EL TERMINAL VIRTUAL QUE PROCESO LA TRANSACCION");
            return;
        }

        //En modo activado, si la petición no trae terminal virtual se usa 'rest'.
        if (vtId.length() == 0 && vposUniversalServer.isActivada()){
            // Activated mode with no terminal virtual falls back to "rest"; in non-activated mode
            // vtId stays "".
            vtId = "rest";
        }
        
        try {
            // Only a positive sequence selects the overload that takes it; "0" or a negative
            // number parses fine but goes to the overload without a sequence, exactly as an empty
            // value does.
            if (numSeq > 0) {
                vposUniversalServer.anulacion(numSeq,vtId);
            } else {
                vposUniversalServer.anulacion(vtId);
            }
            cargarResultado(vposUniversalServer);
        } catch (VposUniversalException e) {
            log.error("Error procesando metodo Anulacion", e);
            cargarException(vposUniversalServer);
        }
    }

	
	/**
	 * Cash advance with an optional purchase: validates cedula and terminal virtual, computes the
	 * combined amount, calls the server, and reports purchase plus advance as the transaction
	 * amount.
	 */
	public void avanceEfectivo() throws Exception {		
		String montoCompra = datosPeticion.getMontoTransaccion() == null ? "" : datosPeticion.getMontoTransaccion();
		String montoAvance = datosPeticion.getMontoAvanceRetiro() == null ? "" : datosPeticion.getMontoAvanceRetiro();
		String cedula = datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula();

		// With obligatorio false an empty cedula passes; a nonempty one must be all digits, so
		// "V123" is rejected with GA.
		if (!valido(cedula, false)) {
			datosRespuesta.setCodRespuesta("GA");
			datosRespuesta.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}
		
        //Si existe el parametro terminalVirtual en la petición, sólo ejecuta el flujo si es modo activado.
        String vtId = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion.getTerminalVirtual();
        if (vtId.length() > 0 && !vposUniversalServer.isActivada()) {
            datosRespuesta.setCodRespuesta("GA");
            datosRespuesta.setMensajeRespuesta("IMPORTANTE. NO DEBE ENVIAR EL TERMINAL VIRTUAL QUE PROCESO LA TRANSACCION");
            return;
        }
		
        // An amount that fails to parse is silently treated as 0, so the totals below never stop
        // the request.
        double dbAuxT = 0D;
        double dbAuxA = 0D;
        try {
                dbAuxT = Conversion.formatMontoDouble(montoCompra);
        } catch (Exception ex) {
        }
        try {
                dbAuxA = Conversion.formatMontoDouble(montoAvance);
        } catch (Exception ex) {
        }
        // The transaction total is purchase plus advance; for example, a purchase that parses to
        // 10 and an advance of 5 give 15.
        dbAuxT = dbAuxT + dbAuxA;

        // Both amounts are written before the server call, so they remain in the response even
        // when the call throws and cargarException overwrites only code and message.
        datosRespuesta.setMontoTransaccion(Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxT)));
        datosRespuesta.setMontoAvance(Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxA)));
		try {
		    // The donation overload is chosen only when the request's donation is nonempty, and
		    // the amount is passed on as the raw request string.
		    if(datosPeticion.getMontoDonativo() != null && !datosPeticion.getMontoDonativo().equals("")){
                vposUniversalServer.avanceEfectivo(montoCompra, montoAvance, cedula, vtId, datosPeticion.getMontoDonativo());	
		    } else {
                vposUniversalServer.avanceEfectivo(montoCompra, montoAvance, cedula, vtId);	
		    }
			cargarResultado(vposUniversalServer);
            // Written again after cargarResultado, which on approval copies the server's
            // transaction amount, so the response reports the purchase-plus-advance total computed
            // above.
            datosRespuesta.setMontoTransaccion(Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxT)));	
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo avanceEfectivo", e);
			cargarException(vposUniversalServer);
		}
	}
	
	/**
	 * Same flow as avanceEfectivo, including the preset and rewritten totals, but calls the
	 * server's avanceRetiro and does not log a VposUniversalException before filling the error
	 * fields.
	 */
	public void avanceRetiro() throws Exception {		
		String montoCompra = datosPeticion.getMontoTransaccion() == null ? "" : datosPeticion.getMontoTransaccion();
		String montoAvance = datosPeticion.getMontoAvanceRetiro() == null ? "" : datosPeticion.getMontoAvanceRetiro();
		String cedula = datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula();

		if (!valido(cedula, false)) {
			datosRespuesta.setCodRespuesta("GA");
			datosRespuesta.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}
		
        //Si existe el parametro terminalVirtual en la petición, sólo ejecuta el flujo si es modo activado.
        String vtId = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion.getTerminalVirtual();
        if (vtId.length() > 0 && !vposUniversalServer.isActivada()) {
            datosRespuesta.setCodRespuesta("GA");
            datosRespuesta.setMensajeRespuesta("IMPORTANTE. NO DEBE ENVIAR EL TERMINAL VIRTUAL QUE PROCESO LA TRANSACCION");
            return;
        }
		
        double dbAuxT = 0D;
        double dbAuxA = 0D;
        try {
                dbAuxT = Conversion.formatMontoDouble(montoCompra);
        } catch (Exception ex) {
        }
        try {
                dbAuxA = Conversion.formatMontoDouble(montoAvance);
        } catch (Exception ex) {
        }
        dbAuxT = dbAuxT + dbAuxA;

        datosRespuesta.setMontoTransaccion(Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxT)));
        datosRespuesta.setMontoAvance(Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxA)));
		try {
            if(datosPeticion.getMontoDonativo() != null && !datosPeticion.getMontoDonativo().equals("")){
        		vposUniversalServer.avanceRetiro(montoCompra, montoAvance, cedula, vtId, datosPeticion.getMontoDonativo());	
            } else {
        		vposUniversalServer.avanceRetiro(montoCompra, montoAvance, cedula, vtId);	
            }
			
			cargarResultado(vposUniversalServer);
            datosRespuesta.setMontoTransaccion(Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxT)));	
		} catch (VposUniversalException e) {
			cargarException(vposUniversalServer);
		}
	}
	
	/**
	 * Takes no request fields; asks the server to load the EMV public keys and reports the result
	 * through the usual helpers.
	 */
	public void cargarLlavesPublicasEMV() throws Exception {
		try {
			vposUniversalServer.cargarLlavesPublicasEMV();
			cargarResultado(vposUniversalServer);
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo cargarLlavesPublicasEMV", e);
			cargarException(vposUniversalServer);
		}
	}
	
    /**
     * Check payment: validates only the cedula and sends amount and cedula, with no
     * terminal-virtual check and no vtId passed.
     */
    public void cheque() throws Exception {       
		String monto = datosPeticion.getMontoTransaccion() == null ? "" : datosPeticion.getMontoTransaccion();
		String cedula = datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula();

		if (!valido(cedula, false)) {
			datosRespuesta.setCodRespuesta("GA");
			datosRespuesta.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}
		
		try {
			vposUniversalServer.cheque(monto, cedula);
			cargarResultado(vposUniversalServer);
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo cheque", e);
			cargarException(vposUniversalServer);
		}
    }
	
	/**
	 * Service purchase: after the server call and cargarResultado, it rewrites the amount fields
	 * from the server's service amounts, the requested amount and the donation.
	 */
	public void compraServicio() throws Exception {		
		String monto = datosPeticion.getMontoTransaccion() == null ? "" : datosPeticion.getMontoTransaccion();
		String cedula = datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula();

		if (!valido(cedula, false)) {
			datosRespuesta.setCodRespuesta("GA");
			datosRespuesta.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}
		
		//Si existe el parametro terminalVirtual en la petición, sólo ejecuta el flujo si es modo activado.
		String vtId = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion.getTerminalVirtual();
		if (vtId.length() > 0 && !vposUniversalServer.isActivada()) {
			datosRespuesta.setCodRespuesta("GA");
			datosRespuesta.setMensajeRespuesta("IMPORTANTE. NO DEBE ENVIAR EL TERMINAL VIRTUAL QUE PROCESO LA TRANSACCION");
		    return;
		}
		
		try {
            if(datosPeticion.getMontoDonativo() != null && !datosPeticion.getMontoDonativo().equals("")){
                vposUniversalServer.compraServicio(monto, cedula, vtId, datosPeticion.getMontoDonativo());	
            } else {
                vposUniversalServer.compraServicio(monto, cedula, vtId);	
            }
			cargarResultado(vposUniversalServer);
			
			double dbAuxS = 0D;
            double dbAuxT = 0D;
            double dbDonacion = 0D;
            double dbAuxSA = 0D;
            try {
                dbAuxS = Conversion.formatMontoDouble(vposUniversalServer.getMontoServicios());
            } catch (Exception ex) {
            }
            // Written after cargarResultado; a missing or unparsable services amount is reported
            // as 0.
            datosRespuesta.setMontoServicios(Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxS)));
            try{
                dbAuxT = Conversion.formatMontoDouble(monto);
            } catch (Exception ex) {
            }
            try{
                dbDonacion = Conversion.formatMontoDouble(vposUniversalServer.getMontoDonacion());
            } catch (Exception ex) {
            }
            // The reported transaction amount is services plus requested amount plus the server's
            // donation; for example 20 + 100 + 5 gives 125, replacing any amount cargarResultado
            // copied.
            dbAuxS = dbAuxS + dbAuxT+dbDonacion;
            datosRespuesta.setMontoTransaccion(Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxS)));
            
            try{
                dbAuxSA = Conversion.formatMontoDouble(vposUniversalServer.getMontoServiciosAprobado());
            } catch (Exception ex){
            }
            // The approved services amount is parsed separately and defaults to 0 when it cannot
            // be read.
            datosRespuesta.setMontoServiciosAprobado( Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxSA)));
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo compraServicio", e);
			cargarException(vposUniversalServer);
		}
	}

	/**
	 * Service-only payment: no amount is taken from the request, so the reported transaction
	 * amount is the server's services amount plus its donation.
	 */
	public void servicio() throws Exception {		
		
		String cedula = datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula();

		if (!valido(cedula, false)) {
			datosRespuesta.setCodRespuesta("GA");
			datosRespuesta.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}
		
		//Si existe el parametro terminalVirtual en la petición, sólo ejecuta el flujo si es modo activado.
		String vtId = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion.getTerminalVirtual();
		if (vtId.length() > 0 && !vposUniversalServer.isActivada()) {        	
			datosRespuesta.setCodRespuesta("GA");
			datosRespuesta.setMensajeRespuesta("IMPORTANTE. NO DEBE ENVIAR EL TERMINAL VIRTUAL QUE PROCESO LA TRANSACCION");
		    return;
		}
		
		try {
            if(datosPeticion.getMontoDonativo() != null && !datosPeticion.getMontoDonativo().equals("")){
                 vposUniversalServer.servicio(cedula, vtId,datosPeticion.getMontoDonativo());	
            } else {
                vposUniversalServer.servicio(cedula, vtId);	
            }
			cargarResultado(vposUniversalServer);
			double dbAuxS = 0D;
            double dbDonacion = 0D;
            try {
                dbAuxS = Conversion.formatMontoDouble(vposUniversalServer.getMontoServicios());
            } catch (Exception ex) {
            }
            datosRespuesta.setMontoServicios(Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxS)));
            try{
                dbDonacion = Conversion.formatMontoDouble(vposUniversalServer.getMontoDonacion());
            } catch (Exception ex) {
            }
            dbAuxS = dbAuxS+dbDonacion;
            datosRespuesta.setMontoTransaccion(Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxS)));
            double dbAuxSA = 0D;
            try{
                dbAuxSA = Conversion.formatMontoDouble(vposUniversalServer.getMontoServiciosAprobado());
            } catch (Exception ex){
            }
            datosRespuesta.setMontoServiciosAprobado( Conversion.formatMontoEntero(Conversion.formatMontoString(dbAuxSA)));
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo servicio", e);
			cargarException(vposUniversalServer);
		}
	}
	
	/**
	 * Takes no request fields; runs the server's configuracionOLB and reports the result.
	 */
	public void configuracionOLB() throws Exception {		
		try {
			vposUniversalServer.configuracionOLB();
			cargarResultado(vposUniversalServer);
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo configuracionOLB", e);
			cargarException(vposUniversalServer);
		}
	}
	
	/**
	 * Takes no request fields; runs the server's cierreOLB and reports the result.
	 */
	public void cierreOLB() throws Exception {		
		try {
			vposUniversalServer.cierreOLB();
			cargarResultado(vposUniversalServer);
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo cierreOLB", e);
			cargarException(vposUniversalServer);
		}
	}
	
	/**
	 * Adjustment sale: validates only the cedula and sends amount and cedula, with no
	 * terminal-virtual check.
	 */
	public void consumoAjuste() throws Exception {		
		String monto = datosPeticion.getMontoTransaccion() == null ? ""	: datosPeticion.getMontoTransaccion();
		String cedula = datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula();

		if (!valido(cedula, false)) {
			datosRespuesta.setCodRespuesta("GA");
			datosRespuesta.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}
		
		try {
			vposUniversalServer.consumoAjuste(monto, cedula);
			cargarResultado(vposUniversalServer);
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo consumoAjuste", e);
			cargarException(vposUniversalServer);
		}
	}
	
    /**
     * Completes a preauthorization; the terminal virtual only decides whether the request is
     * refused, since the server call receives just amount and cedula.
     */
    public void preautorizacionCompletitud() throws Exception {       
        String monto = datosPeticion.getMontoTransaccion() == null ? "" : datosPeticion.getMontoTransaccion();
        String cedula = datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula();

        if (!valido(cedula, false)) {
            datosRespuesta.setCodRespuesta("GA");
            datosRespuesta.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
            return;
        }
        
        //Si existe el parametro terminalVirtual en la petición, sólo ejecuta el flujo si es modo activado.
        String vtId = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion
                .getTerminalVirtual();
        if (vtId.length() > 0 && !vposUniversalServer.isActivada()) {
            datosRespuesta.setCodRespuesta("GA");
            datosRespuesta.setMensajeRespuesta("IMPORTANTE. NO DEBE ENVIAR EL TERMINAL VIRTUAL QUE PROCESO LA TRANSACCION");
            return;
        }
        
        try {
            vposUniversalServer.preautorizacionCompletitud(monto, cedula);
            cargarResultado(vposUniversalServer);
        } catch (VposUniversalException e) {
            log.error("Error procesando metodo preautorizacion", e);
            cargarException(vposUniversalServer);
        }
    }
	
	/**
	 * Card sale: after the cedula and terminal-virtual checks, the server call depends only on
	 * whether a donation amount is present.
	 */
	public void tarjeta() throws Exception {		
		String montoCompra = datosPeticion.getMontoTransaccion() == null ? "" : datosPeticion.getMontoTransaccion();
		String cedula = datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula();

		if (!valido(cedula, false)) {
			datosRespuesta.setCodRespuesta("GA");
			datosRespuesta.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}
		
		//Si existe el parametro terminalVirtual en la petición, sólo ejecuta el flujo si es modo activado.
		String vtId = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion
				.getTerminalVirtual();		
		if (vtId.length() > 0 && !vposUniversalServer.isActivada()) {
		    datosRespuesta.setCodRespuesta("GA");
		    datosRespuesta.setMensajeRespuesta("IMPORTANTE. NO DEBE ENVIAR EL TERMINAL VIRTUAL QUE PROCESO LA TRANSACCION");
			return;
		}
		
    	try {
            // Both branches issue the same calls, so the outcome does not depend on whether vtId
            // is empty.
            if (vtId.length() > 0){
                if(datosPeticion.getMontoDonativo() != null && !datosPeticion.getMontoDonativo().equals("")){
                    // Here the donation is converted to a double before the call; if that
                    // conversion throws anything other than VposUniversalException, it surfaces
                    // through ejecutar as 99.
                    vposUniversalServer.tarjeta(montoCompra, cedula, vtId,Conversion.formatMontoDouble(datosPeticion.getMontoDonativo()));   
                } else {
                    vposUniversalServer.tarjeta(montoCompra, cedula, vtId);    
                }
            } else {
                if(datosPeticion.getMontoDonativo() != null && !datosPeticion.getMontoDonativo().equals("")){
                	vposUniversalServer.tarjeta(montoCompra, cedula, vtId,Conversion.formatMontoDouble(datosPeticion.getMontoDonativo()));   
                } else {
                    vposUniversalServer.tarjeta(montoCompra, cedula, vtId);    
                }            	
            }
			
			cargarResultado(vposUniversalServer);
		} catch (VposUniversalException e) {			
			log.error("Error procesando metodo Tarjeta", e);
			cargarException(vposUniversalServer);
		}
	}
    
    /**
     * Change transaction: checks the cedula but not activated mode, passes the terminal virtual
     * first, and sends the currency type upper-cased, or "" when absent.
     */
    public void cambio() throws Exception {       
        String montoCompra = datosPeticion.getMontoTransaccion() == null ? "" : datosPeticion.getMontoTransaccion();
        String cedula = datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula();
        String tipoMoneda = datosPeticion.getTipoMoneda() == null ? "" : datosPeticion.getTipoMoneda();

        if (!valido(cedula, false)) {
            datosRespuesta.setCodRespuesta("GA");
            datosRespuesta.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
            return;
        }
        
        String vtid = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion
                .getTerminalVirtual();
        
        try {
        	vposUniversalServer.vuelto(vtid, montoCompra, cedula, tipoMoneda.toUpperCase());
        	cargarResultado(vposUniversalServer);
        } catch (VposUniversalException e) {            
            log.error("Error procesando metodo Cambio", e);
            cargarException(vposUniversalServer);
        }
    }
    
    /**
     * Open-keypad sale: the request's raw donation decides the overload, and the donation is
     * converted to a Double only on that path.
     */
    public void tecladoAbierto() throws Exception {       
        String monto = datosPeticion.getMontoTransaccion() == null ? "" : datosPeticion.getMontoTransaccion();
        String montoDonativo = datosPeticion.getMontoDonativo() == null ? "" : datosPeticion.getMontoDonativo();
        String cedula = datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula();

        if (!valido(cedula, false)) {
            datosRespuesta.setCodRespuesta("GA");
            datosRespuesta.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
            return;
        }
        
        //Si existe el parametro terminalVirtual en la petición, sólo ejecuta el flujo si es modo activado.
        String vtId = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion
                .getTerminalVirtual();
        if (vtId.length() > 0 && !vposUniversalServer.isActivada()) {
            datosRespuesta.setCodRespuesta("GA");
            datosRespuesta.setMensajeRespuesta("IMPORTANTE. NO DEBE ENVIAR EL TERMINAL VIRTUAL QUE PROCESO LA TRANSACCION");
            return;
        }
        
        try {
            if (datosPeticion.getMontoDonativo() != null && !datosPeticion.getMontoDonativo().equals("")){
                Double dbMontoDonativo = Conversion.formatMontoDouble(montoDonativo);
                vposUniversalServer.tecladoAbierto(monto, cedula, vtId,dbMontoDonativo);
            } else {
                vposUniversalServer.tecladoAbierto(monto, cedula, vtId);
            }
            cargarResultado(vposUniversalServer);
        } catch (VposUniversalException e) {            
            log.error("Error procesando metodo Teclado Abierto", e);
            cargarException(vposUniversalServer);
        }
    }
	
	/**
	 * Settlement: a nonempty terminal virtual uses the overload that takes it, otherwise the
	 * no-argument one; there is no "rest" fallback here, unlike anulacion.
	 */
	public void cierre() throws Exception {		
		String vtId = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion.getTerminalVirtual();
		
		if (vtId.length() > 0 && !vposUniversalServer.isActivada()) {
			datosRespuesta.setCodRespuesta("GA");
			datosRespuesta.setMensajeRespuesta("IMPORTANTE. NO DEBE ENVIAR EL TERMINAL VIRTUAL QUE PROCESO LA TRANSACCION");
			return;
		}
		
		try {
			if (vtId.length() > 0){
				vposUniversalServer.cierre(vtId);	
			} else {
				vposUniversalServer.cierre();	
			}
			cargarResultado(vposUniversalServer);
			// A nonempty settlement file name replaces the voucher name that cargarResultado
			// copied.
			if (vposUniversalServer.getArchivoCierre().length() > 0) {
	            datosRespuesta.setNombreVoucher(vposUniversalServer.getArchivoCierre());
			}
			
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo Cierre", e);
			cargarException(vposUniversalServer);
		}
	}
    
    /**
     * Pre-settlement: same routing as cierre, and the integrated-print flag is reported only when
     * a settlement file name is present.
     */
    public void precierre() throws Exception {       
        String vtId = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion.getTerminalVirtual();
        
        if (vtId.length() > 0 && !vposUniversalServer.isActivada()) {
            datosRespuesta.setCodRespuesta("GA");
            datosRespuesta.setMensajeRespuesta("IMPORTANTE. NO DEBE ENVIAR EL TERMINAL VIRTUAL QUE PROCESO LA TRANSACCION");
            return;
        }
        
        try {
            if (vtId.length() > 0){
                vposUniversalServer.precierre(vtId);    
            } else {
                vposUniversalServer.precierre(); 
            }
            cargarResultado(vposUniversalServer);
            if (vposUniversalServer.getArchivoCierre().length() > 0) {
                datosRespuesta.setNombreVoucher(vposUniversalServer.getArchivoCierre());
                datosRespuesta.setFlagImpresion(vposUniversalServer.isFlagImpresionIntegrado());
            }
            
        } catch (VposUniversalException e) {
            log.error("Error procesando metodo Precierre", e);
            cargarException(vposUniversalServer);
        }
    }
	
	/**
	 * Last settlement: vtId is passed even when empty, and the settlement file replaces the
	 * voucher name only on approval code "00".
	 */
	public void ultimoCierre() throws Exception {		
		String vtId = datosPeticion.getTerminalVirtual() == null ? "" : datosPeticion.getTerminalVirtual();
		
		if (vtId.length() > 0 && !vposUniversalServer.isActivada()) {
			datosRespuesta.setCodRespuesta("GA");
			datosRespuesta.setMensajeRespuesta("IMPORTANTE. NO DEBE ENVIAR EL TERMINAL VIRTUAL QUE PROCESO LA TRANSACCION");
			return;
		}
		
		try {
			vposUniversalServer.ultimoCierre(vtId);
			cargarResultado(vposUniversalServer);
			       
            if (vposUniversalServer.getCodRespuesta() != null && vposUniversalServer.getCodRespuesta().equals("00")){
            	datosRespuesta.setNombreVoucher(vposUniversalServer.getArchivoCierre());
            }
			
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo ultimoCierre", e);
			cargarException(vposUniversalServer);
		}
	}
	
	/**
	 * Reprints via ultimaTransaccion, and its returned name becomes the response voucher through
	 * cargarResultadoVoucher.
	 */
	public void imprimeUltimoVoucher() throws Exception {		
		try {
			String nombreVoucher = vposUniversalServer.ultimaTransaccion();		
			cargarResultadoVoucher(vposUniversalServer, nombreVoucher);
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo ultimaTransaccion", e);				
			cargarException(vposUniversalServer);
		}
	}
	
	/**
	 * Same as imprimeUltimoVoucher but asks the server for ultimaTransaccionRealizada.
	 */
	public void imprimeUltimoVoucherP() throws Exception {		
		try {
			String nombreVoucher = vposUniversalServer.ultimaTransaccionRealizada();
			cargarResultadoVoucher(vposUniversalServer, nombreVoucher);			
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo ultimaTransaccionRealizada", e);
			cargarException(vposUniversalServer);
		}
	}
	
	/**
	 * Reports "00" "PROCESO EJECUTADO" whenever the server call returns without
	 * VposUniversalException; no server result fields are read.
	 */
	public void miscelaneos() throws Exception {		
		try {
			vposUniversalServer.miscelaneos();
			datosRespuesta.setCodRespuesta("00");
			datosRespuesta.setMensajeRespuesta("PROCESO EJECUTADO");		
		} catch (VposUniversalException e) {
			log.error("Error procesando metodo Miscelaneos", e);
			cargarException(vposUniversalServer);
		}
	}

	/**
	 * Returns true for an empty string when obligatorio is false; otherwise the whole string must
	 * be one or more digits, so "12345678" passes while "12 34" and "" with obligatorio true fail.
	 */
	private boolean valido(String cadena, boolean obligatorio) {
		boolean codRet = false;
		
		if(cadena.equals("") && !obligatorio){
	        codRet = true;
			return codRet;
		}

		Pattern numberPattern = Pattern.compile("\\d+");
		// matches() tests the entire string, not a substring, so a trailing letter as in "123A"
		// fails.
		codRet = cadena != null && numberPattern.matcher(cadena).matches();

		return codRet;
	}

	/**
	 * Must be called before ejecutar; the object is stored as given and read by every operation
	 * method.
	 */
	public void setDatosPeticion(DatosPeticion datosPeticion) {
		this.datosPeticion = datosPeticion;
	}

	/**
	 * Returns the same response object that ejecutar and the operation methods filled.
	 */
	public DatosRespuesta getDatosRespuesta() {
		return datosRespuesta;
	}
}
