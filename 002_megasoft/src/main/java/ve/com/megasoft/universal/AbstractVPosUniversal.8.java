package ve.com.megasoft.universal;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.opcion.CardsPrepagoFront;
import ve.com.megasoft.cards.opcion.CardsProcesosFront;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Procesador universal abstracto de pagos: despacho de transacciones cards,
 * copia de la respuesta de la transaccion, validaciones de montos y cedula,
 * y el timer que invoca testMerchant.
 */
public abstract class AbstractVPosUniversal {
	
	private static final Logger log = LogManager.getLogger(AbstractVPosUniversal.class);

	protected ConfiguracionVU configuracion;
	protected GenericFrame parent;
	
	/**
	 * Several methods replace this object instead of updating it, so a reference kept by a caller
	 * can go stale after any call here.
	 */
	protected 	DatosTransaccion   datosTxn=new DatosTransaccion();;
	protected VposUniversalException exc=null;
	
	protected 	transient 	TimerTask	timerTask;
	protected 	transient 	Timer		timer;   

	protected transient int frecuencia=0;
	
	
	

	/**
	 * Static, so one flag is shared by every instance and every timer.
	 */
	protected static boolean procesandoTest=false;
	
	protected String montoRecibido = "";
	protected String montoAvanceRecibido = "";
	protected String montoDonacionRecibido = "";
	protected String cedulaRecibida = "";
	
	
	
	public static boolean isProcesandoTest() {
		return procesandoTest;
	}


	/**
	 * Metodo que procesa una transaccion por cards
	 * @param opMetodo		tipo de transaccion/metodo a invocar
	 * @param vtId			VTID a usar para la transaccion
	 * @param cedula		Cedula del afiliado al cual pertence la transaccion
	 * @param montoRecibido 	monto de la transaccion
	 * @param numeroTarjeta Numero de tarjeta para compras con tarjeta virtual
	 * @param fechaVcmto 	Fecha de vcto de la tarjeta para compras con tarjeta virtual
	 * @throws VposUniversalException 
	 */
	protected void procesarMetodoCARDS(	String opMetodo, 
										String vtId, 
										String cedula, 
										String montoRecibido, 
										String numeroTarjeta,
										String fechaVcmto) throws VposUniversalException  {

		
		AbstractOpcion procesadorTrx=null;
		try {

			if (opMetodo.equals("consultaPuntosCards")){
				procesadorTrx=new CardsProcesosFront(	parent, 
														configuracion, 
														vtId, 
														cedula, 
														montoRecibido, 
														numeroTarjeta,
														fechaVcmto,
														opMetodo );
			}
			else if (opMetodo.equals("canjePuntosCards")){
				// When isIndicaDispositivo() is true, the card number and expiry date given by the
				// caller are not passed on.
				if (DatosProcesosCards.isIndicaDispositivo()==true){
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															opMetodo );
				}
				else{
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															numeroTarjeta,
															fechaVcmto,	
															opMetodo    );
				}
				
			}
			else if (opMetodo.equals("acreditacionPuntosCards")){
				if (numeroTarjeta==null || numeroTarjeta.length()==0){
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															opMetodo );
				}
				else{
					// With a card number, DatosProcesosCards is loaded with the card, cedula and
					// expiry before the processor is built; without one, the short constructor is
					// used and no card data is set here.
					DatosProcesosCards.inicializar(numeroTarjeta,cedula, 0,fechaVcmto);
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															numeroTarjeta,
															fechaVcmto,
															opMetodo    );
				}
				
			}
			else if (opMetodo.equals("devolucionAcreditacionPuntos")){
				if (numeroTarjeta==null || numeroTarjeta.length()==0){
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															opMetodo );
				}
				else{
					DatosProcesosCards.inicializar(numeroTarjeta,cedula, 0,fechaVcmto);
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															numeroTarjeta,
															fechaVcmto,
															opMetodo    );
				}
				
			}
			else if (opMetodo.equals("consultaSaldoCards")){
				procesadorTrx=new CardsPrepagoFront(	parent, 
														configuracion, 
														vtId, 
														cedula, 
														montoRecibido, 
														numeroTarjeta,
														fechaVcmto,
														opMetodo );
			}
			
			else if (opMetodo.equals("compraCards")){
			
			
				if (DatosProcesosCards.isIndicaDispositivo()==true){
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															opMetodo );
				}
				else{
					procesadorTrx=new CardsProcesosFront(	parent, 
															configuracion, 
															vtId, 
															cedula, 
															montoRecibido, 
															numeroTarjeta,
															fechaVcmto,	
															opMetodo    );
				}
				
				
			}		
			
			else{
				// An unknown opMetodo throws with an empty message, which the catch below turns
				// into code B10, so callers always get a formatted error rather than a null
				// processor.
				throw new VposUniversalException("");
			}			
			
	
			
			procesadorTrx.procesar();
			
			datosTxn=procesadorTrx.getDatosTransaccion();
		
			// The advance response code is always blank for cards transactions, whatever the
			// processor reported.
			datosTxn.setCodRespAvance("");		
			
			
		}	
		
		catch(VposUniversalException ex){
			// Nulling the processor makes the finally block skip both the field back-fill and
			// cancelar() on the error path.
			procesadorTrx=null;
			String mensaje=ex.getMessage(); 
			if ( mensaje.length() == 0 ) {
				mensaje="B10";
			}
			RespuestaError respError=UtilUniversal.detalleRespuesta(mensaje);
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());
			
			// This tests the original message, not mensaje: empty or short messages (under 5
			// chars, e.g. "B10") are treated as codes and wrapped as "VPOS_ERROR_<codigo>:
			// <descripcion>", while longer ones are rethrown unchanged.
			if ( ex.getMessage().length() < 5 ) {
				throw new VposUniversalException("VPOS_ERROR_"+respError.getCodigo()+": "+respError.getDescripcion());
			}
			
			throw new VposUniversalException(mensaje);
			
		}
		
		finally{
			
			if (procesadorTrx!=null){
				// Only fields the processor's DatosTransaccion left empty are filled in; a numSeq
				// of 0 counts as unset.
				if (datosTxn.getTipoTransaccion() == null || datosTxn.getTipoTransaccion().length()==0) {
					datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
				}
				if (datosTxn.getNombreVoucher() == null || datosTxn.getNombreVoucher().length()==0) {
					datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
				}
				if (datosTxn.getNumSeq() == 0){
					datosTxn.setNumSeq(procesadorTrx.getNumSeq());
					
				}
				
				procesadorTrx.cancelar();
			}
			
			
		}	
			
	}	

	
	
	/**
	 * Metodo que envia el motor un proceso
	 * @param procesadorTrx
	 * @throws VposUniversalException
	 */
	protected void enviarTxn(AbstractOpcion procesadorTrx) throws VposUniversalException {

		
		try {
			procesadorTrx.procesar();
			datosTxn.setCodRespuesta(procesadorTrx.getCodigoRespuesta());	
			datosTxn.setCodRespAvance(procesadorTrx.getCodigoRespuestaAvance());
			datosTxn.setMensajeRespuesta(procesadorTrx.getDescripcionRespuesta());	
			datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
			datosTxn.setNumeroTarjeta(procesadorTrx.getNumeroTarjeta());
			datosTxn.setBin(procesadorTrx.getBinTarjeta());
			datosTxn.setTipoTarjeta(procesadorTrx.getTipoTarjeta());
			datosTxn.setFechaExpiracion(procesadorTrx.getFechaExpiracion());
			datosTxn.setCedula(procesadorTrx.getCedula());
			datosTxn.setMontoTransaccion(procesadorTrx.getMonto());
			datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
			datosTxn.setMontoAvance(procesadorTrx.getMontoAvance());
			datosTxn.setMontoPendienteTransaccion(procesadorTrx.getMontoPendiente());
			datosTxn.setTipoCuenta(procesadorTrx.getTipoCuenta());
			datosTxn.setNumSeq(procesadorTrx.getNumSeq());		
			datosTxn.setAuthId(procesadorTrx.getNumeroAutorizacion());
			datosTxn.setNombreAutorizador(procesadorTrx.getNombreAutorizador());
			datosTxn.setCodigoAdquiriente(procesadorTrx.getCodigoAutorizador());
			datosTxn.setTerminalVirtual(procesadorTrx.getVtid());
			datosTxn.setTid(procesadorTrx.getTerminal());
			datosTxn.setCodigoAfiliacion(procesadorTrx.getCodigoAfiliacion());
			datosTxn.setNumeroReferencia(procesadorTrx.getNumeroReferencia());
			datosTxn.setNumeroLote(procesadorTrx.getNumeroLote());
			datosTxn.setFechaTransaccion(procesadorTrx.getFecha());
			datosTxn.setHoraTransaccion(procesadorTrx.getHora());
			datosTxn.setBancoEmisorCheque(procesadorTrx.getBancoEmisorCheque());
			datosTxn.setNumeroCuenta(procesadorTrx.getNumeroCuenta());
			datosTxn.setTipoProducto(procesadorTrx.getTipoProducto());
			// A null product type is stored as "", so readers of datosTxn never see null here.
			datosTxn.setTipoProducto(datosTxn.getTipoProducto()==null ? "" : datosTxn.getTipoProducto());
			datosTxn.setFileControl(procesadorTrx.getFileControl());
			datosTxn.setTipoMoneda(procesadorTrx.getTipoMoneda());
			datosTxn.setDescrMoneda(procesadorTrx.getDescrMoneda());
			datosTxn.setMontoDivisa(procesadorTrx.getMontoDivisa());
			datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
			datosTxn.setCopiaVoucher(procesadorTrx.isCopiaVoucher());
			datosTxn.setArchivoCierre(procesadorTrx.getArchivoCierre());

			datosTxn.setFlagImpresionIntegrado(procesadorTrx.isFlagImpresionIntegrado());
			
			
		}
		catch(VposUniversalException ex){
			
			String mensaje=ex.getMessage(); 
			if ( mensaje.length() == 0 ) {
				mensaje="B10";
			}
			RespuestaError respError=UtilUniversal.detalleRespuesta(mensaje);
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());

			// Codes starting with X, V or B leave tipoTransaccion unchanged; any other code copies
			// it from the processor.
			if (respError.getCodigo().startsWith("X")==false && 
				respError.getCodigo().startsWith("V")==false &&	
				respError.getCodigo().startsWith("B")==false	){
				 	datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
			 	}
				
			if ( ex.getMessage().length() < 5 ) {
				throw new VposUniversalException("VPOS_ERROR_"+respError.getCodigo()+": "+respError.getDescripcion());
			}
			
			throw new VposUniversalException(mensaje);
			
		}

		finally{


			if (procesadorTrx!=null) {
				// Voucher name and sequence number are copied even when processing failed, so the
				// caller sees them on the error path too.
				datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
				datosTxn.setNumSeq(procesadorTrx.getNumSeq());
			}
			
			
			// A TimerTask can be scheduled only once, so after cancelling, a new RemindTask is
			// built. Rescheduling with delay and period both equal to frecuencia (milliseconds)
			// pushes the next testMerchant a full period past each transaction; 0 disables the
			// timer.
			if (frecuencia > 0 ){
				// ---- reinicia el timer
				timerTask.cancel();
				timerTask=new RemindTask();
				timer=new Timer();
				timer.scheduleAtFixedRate(timerTask, frecuencia,frecuencia);
			}
				
			
	
			procesadorTrx.cancelar();
		}

	}
	
	
	
	/**
	 * Metodo que envia el motor una transaccion de anulacion
	 * @param procesadorTrx
	 * @throws VposUniversalException
	 */
	protected void enviarTxnAnulacion(AbstractOpcion procesadorTrx) throws VposUniversalException {


		try {
			
			procesadorTrx.procesar();
			
			// A non-empty response code in the processor's own DatosTransaccion means it filled
			// the result itself, so that object replaces datosTxn. Otherwise the fields are copied
			// one by one, without the pending-amount, currency, cheque-bank and account fields
			// that enviarTxn copies.
			if (procesadorTrx.getDatosTransaccion().getCodRespuesta().length()!=0){
				datosTxn=procesadorTrx.getDatosTransaccion();

			}
			else {	
			
				datosTxn.setCodRespuesta(procesadorTrx.getCodigoRespuesta());
				datosTxn.setCodRespAvance(procesadorTrx.getCodigoRespuestaAvance());
				datosTxn.setMensajeRespuesta(procesadorTrx.getDescripcionRespuesta());	
				datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
				datosTxn.setNumeroTarjeta(procesadorTrx.getNumeroTarjeta());
				datosTxn.setBin(procesadorTrx.getBinTarjeta());
				datosTxn.setTipoTarjeta(procesadorTrx.getTipoTarjeta());
				datosTxn.setFechaExpiracion(procesadorTrx.getFechaExpiracion());
				datosTxn.setCedula(procesadorTrx.getCedula());
				datosTxn.setMontoTransaccion(procesadorTrx.getMonto());
				datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
				datosTxn.setMontoAvance(procesadorTrx.getMontoAvance());
				datosTxn.setTipoCuenta(procesadorTrx.getTipoCuenta());
				datosTxn.setNumSeq(procesadorTrx.getNumSeq());		
				datosTxn.setAuthId(procesadorTrx.getNumeroAutorizacion());
				datosTxn.setNombreAutorizador(procesadorTrx.getNombreAutorizador());
				datosTxn.setCodigoAdquiriente(procesadorTrx.getCodigoAutorizador());
				datosTxn.setTerminalVirtual(procesadorTrx.getVtid());
				datosTxn.setTid(procesadorTrx.getTerminal());
				datosTxn.setCodigoAfiliacion(procesadorTrx.getCodigoAfiliacion());
				datosTxn.setNumeroReferencia(procesadorTrx.getNumeroReferencia());
				datosTxn.setNumeroLote(procesadorTrx.getNumeroLote());
				datosTxn.setFechaTransaccion(procesadorTrx.getFecha());
				datosTxn.setHoraTransaccion(procesadorTrx.getHora());
				datosTxn.setTipoProducto(procesadorTrx.getTipoProducto());
				datosTxn.setTipoProducto(datosTxn.getTipoProducto()==null ? "" : datosTxn.getTipoProducto());
				datosTxn.setFileControl(procesadorTrx.getFileControl());
				datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
				datosTxn.setCopiaVoucher(procesadorTrx.isCopiaVoucher());
				datosTxn.setArchivoCierre(procesadorTrx.getArchivoCierre());
				datosTxn.setFlagImpresionIntegrado(procesadorTrx.isFlagImpresionIntegrado());					
			}
			
		}
		catch(VposUniversalException ex){
			
			String mensaje=ex.getMessage(); 
			if ( mensaje.length() == 0 ) {
				mensaje="B10";
			}
			RespuestaError respError=UtilUniversal.detalleRespuesta(mensaje);
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());
			
			if (respError.getCodigo().startsWith("X")==false && 
					respError.getCodigo().startsWith("V")==false &&	
					respError.getCodigo().startsWith("B")==false	){
					 	datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
				 	}			
						
			if ( ex.getMessage().length() < 5 ) {
				throw new VposUniversalException("VPOS_ERROR_"+respError.getCodigo()+": "+respError.getDescripcion());
			}
			
			throw new VposUniversalException(mensaje);
			
		}

		finally{
		
			if (frecuencia > 0 ){
				// ---- reinicia el timer
				timerTask.cancel();
				timerTask=new RemindTask();
				timer=new Timer();
				timer.scheduleAtFixedRate(timerTask, frecuencia,frecuencia);
			}
				
	
			procesadorTrx.cancelar();
		}

	}

	
	
	
	/**
	 * Metodo cancela el timer de la aplicacion
	 */
	public void cancelTimer(){
		if (timer!=null){
			timer.cancel();
		}
		// Timer.cancel() also discards every task still scheduled on it.
		timer=null;
		timerTask=null;
	}


	/**
	 * Metodo que valida el campo cedula
	 * @return null si posee formato valido, en caso contrario la exception
	 */
	protected VposUniversalException validarCedulaRecibida() {
		
		// The cedula is checked only when blocking by cedula is configured; otherwise any value,
		// even empty, passes.
		if (configuracion.isBloqueoCedula() == true) {
			if (cedulaRecibida == null){
				cedulaRecibida = "";
			}
			 if (cedulaRecibida == null || cedulaRecibida.trim().length() == 0){
				String errorCedula = buscarTextoError("GA");
				return new VposUniversalException(errorCedula);
			 }
			// Spaces are removed from the field itself, so callers read back the compacted value.
			// It must then parse as an int: "12345678" passes, while "V123" or anything above
			// 2147483647 gives the GA error.
			cedulaRecibida = Util.replace(cedulaRecibida, " ", "");
			try {
				Integer.valueOf(cedulaRecibida).intValue();
				
			}catch (Exception ex) {
				String errorCedula = buscarTextoError("GA");
				return new VposUniversalException(errorCedula);
			}
				return null;
		}
		return null;
	}
	
	
	
	protected VposUniversalException validarMontoRecibido() {
		 
		Double dbAux=Double.valueOf(0);
		
		if (montoRecibido == null){ 
			montoRecibido = "";
		}
		if (montoRecibido.length() == 0) {
			return armarRespuestaException("GAA");
		}
		// Both separators are stripped before parsing, e.g. "1.234,56" becomes "123456"; the raw
		// parse only checks the text is numeric, and the range checks use the value from
		// formatMontoDouble.
		montoRecibido = Util.replace(montoRecibido, ".", "");
		montoRecibido = Util.replace(montoRecibido, ",", "");
        try {
            dbAux = Double.valueOf(montoRecibido);
        	}
        catch (Exception e) {
        	return armarRespuestaException("GAB");
        }       

		
		dbAux=Conversion.formatMontoDouble(montoRecibido);
		// Empty input and amounts below 0.01 give GAA; amounts above 9.99999999999E09 give FA.
		if (dbAux.doubleValue() < 0.01) {
			return armarRespuestaException("GAA");
		}

	    if (dbAux.doubleValue() > 9.99999999999E09) {
	    	return armarRespuestaException("FA");
		}
		return null;
	}
	
	
	
	/**
	 * Metodo que valida los campos montor compra y montoAvance
	 */

	protected VposUniversalException validarMontosAvanceRetiro() {
		
		Double dbAux=Double.valueOf(0);
		
		// An empty purchase amount defaults to "000", so a zero purchase is accepted here; only a
		// positive value below 0.01 is rejected.
		if (montoRecibido == null || montoRecibido.length() == 0) {
			montoRecibido="000";
		}
		montoRecibido = Util.replace(montoRecibido, ".", "");
		montoRecibido = Util.replace(montoRecibido, ",", "");
		try {
			dbAux=Double.valueOf(montoRecibido);
		}
		catch (Exception e) {
			 return armarRespuestaException("GAB");
		}
		dbAux=Conversion.formatMontoDouble(montoRecibido);

		if (dbAux.doubleValue() > 0 && dbAux.doubleValue() < 0.01) {	
			return armarRespuestaException("GAA");
		 }
		dbAux=Double.valueOf(0);

		
		// An empty advance amount stays "" and fails Double.valueOf, giving GAF, so an advance is
		// mandatory and must be at least 0.01 (GAE).
		if (montoAvanceRecibido == null){ 
			montoAvanceRecibido = "";
		}
		montoAvanceRecibido = Util.replace(montoAvanceRecibido, ".", "");
		montoAvanceRecibido = Util.replace(montoAvanceRecibido, ",", "");
		try {
			dbAux=Double.valueOf(montoAvanceRecibido);
		}
		catch (Exception e) {
			return armarRespuestaException("GAF");
		}
		dbAux=Conversion.formatMontoDouble(montoAvanceRecibido);

		
		if (dbAux.doubleValue() < 0.01) {
			 return armarRespuestaException("GAE");
		}
		return null;
	}
	
	/**
	 * Metodo que valida los campos monto consumo y monto ajuste
	 */

	protected VposUniversalException validarMontosConsumoAjuste(String montoConsumo, String montoAjuste) {
	
		Double dbAux=Double.valueOf(0);
		Double dbAuxAjuste=Double.valueOf(0);
		
		if (montoConsumo == null || montoConsumo.length() == 0) {
			montoConsumo="000";
		}
		montoConsumo = Util.replace(montoConsumo, ".", "");
		montoConsumo = Util.replace(montoConsumo, ",", "");
		try {
			dbAux=Double.valueOf(montoConsumo);
		}
		catch (Exception e) {
			 return armarRespuestaException("GAB");
		}
		dbAux=Conversion.formatMontoDouble(montoConsumo);

		if (dbAux.doubleValue() > 0 && dbAux.doubleValue() < 0.01) {	
			return armarRespuestaException("GAA");
		 }

		
		if (montoAjuste == null || montoAjuste.length() == 0){ 
			montoAjuste = "000";
		}
		montoAjuste = Util.replace(montoAjuste, ".", "");
		montoAjuste = Util.replace(montoAjuste, ",", "");
		try {
			dbAuxAjuste=Double.valueOf(montoAjuste);
		}
		catch (Exception e) {
			return armarRespuestaException("GAB");
		}
		dbAuxAjuste=Conversion.formatMontoDouble(montoAjuste);

		
		if (dbAuxAjuste.doubleValue() > 0 && dbAuxAjuste.doubleValue() < 0.01) {
			return armarRespuestaException("GAA");
		}	
		
		
		// A positive consumption amount wins; otherwise the adjustment amount is used, zero
		// included. Either way montoRecibido is overwritten with the chosen amount in integer
		// form.
		if (dbAux.doubleValue() > 0) {
			montoRecibido=Conversion.formatMontoEntero(montoConsumo);
		}
		else if (dbAuxAjuste.doubleValue() >= 0) {
			montoRecibido=Conversion.formatMontoEntero(montoAjuste);
		}
		else {
			// This path returns the bare code "GAI" as the message and leaves datosTxn as it was,
			// unlike the armarRespuestaException paths.
			return new VposUniversalException("GAI");
		}
	
		
		return null;
	}
	 
	
	
	/**
	 * Metodo que valida el campo monto donacion
	 */
	protected VposUniversalException validarMontoDonacionRecibido() {
		
		Double dbAux=Double.valueOf(0);
		
		if (montoDonacionRecibido == null){ 
			montoDonacionRecibido = "";
		}
		if (montoDonacionRecibido.length() == 0) {
			String errorMontoDonacion = buscarTextoError("DONC");
			return new VposUniversalException(errorMontoDonacion);
		}
		montoDonacionRecibido = Util.replace(montoDonacionRecibido, ".", "");
		montoDonacionRecibido = Util.replace(montoDonacionRecibido, ",", "");
		try {
			dbAux=Double.valueOf(montoDonacionRecibido);
		}
		catch (Exception e) {
			return armarRespuestaException("DONE");
		}
		dbAux=Conversion.formatMontoDouble(montoDonacionRecibido);

		
		// A zero donation is accepted; only positive values below 0.01 fail.
		if (dbAux.doubleValue() > 0 && dbAux.doubleValue() < 0.01) {
			String errorMontoDonacion = buscarTextoError("DOND");
			// The text from buscarTextoError is long enough to be passed through as the message
			// unchanged, unless the lookup failed and returned "", which becomes B10.
			return armarRespuestaException(errorMontoDonacion);
		 }
		return null;
	}
	
	
	
	
	/**
	 * Metodo que busca el mensaje de error correspondiente
	 * y lo arma en un String
	 * @param codigo
	 * @return String	Arma mensajes con el formato VPOS_ERROR_XYZ: MENSAJE_ERROR
	 */
	private String buscarTextoErrorCedula(String codigo) {
		String texto="";
		
		try {
			RespuestaError respError = UtilUniversal.detalleRespuesta(codigo);
			datosTxn=new DatosTransaccion();
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());	

			//-------- obtiene el texto del error

			texto= "VPOS_ERROR_"+codigo+": "+TablaMensajes.getTextError(codigo);
		}
		catch(Exception e){}

		return texto;
	}
	
	
	
	/**
	 * Metodo que busca el mensaje de error correspondiente
	 * y lo arma en un String
	 * @param codigo
	 * @return String	Arma mensajes con el formato VPOS_ERROR_XYZ: MENSAJE_ERROR
	 */
	private String buscarTextoError(String codigo) {
		String texto="";
		
		try {
			RespuestaError respError = UtilUniversal.detalleRespuesta(codigo);
			// datosTxn is replaced by a new object holding only the error code and description, so
			// earlier transaction data is dropped.
			datosTxn=new DatosTransaccion();
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());	

			//-------- obtiene el texto del error

			texto= "VPOS_ERROR_"+codigo+": "+TablaMensajes.getTextError(codigo);
		}
		catch(Exception e){}

		return texto;
	}

	
	
	/**
	 * Metodo que retorna una exception correspondiente al codigo enviado
	 * @param mensaje codigo de respuesta
	 * @return VposUniversalException	Exception con el formato VPOS_ERROR_XYZ: MENSAJE_ERROR
	 */
	private VposUniversalException armarRespuestaException(String mensaje) {

		if ( mensaje.length() == 0 ) {
			mensaje="B10";
		}
		RespuestaError respError= UtilUniversal.detalleRespuesta(mensaje);
		
		datosTxn=new DatosTransaccion();
		datosTxn.setCodRespuesta(respError.getCodigo());
		datosTxn.setMensajeRespuesta(respError.getDescripcion());
		
		// Here the cutoff is under 6 characters, so codes of up to 5 characters (e.g. "GAA") are
		// expanded into "VPOS_ERROR_<codigo>: <descripcion>".
		if ( mensaje.length() < 6 ) {
			return new VposUniversalException("VPOS_ERROR_"+respError.getCodigo()+": "+respError.getDescripcion());
		}
		
		return new VposUniversalException(mensaje);
			
	}
	


	
	class RemindTask extends TimerTask {
		
		
		/**
		 * Metodo invocado por el timer; llama a testMerchant
		 * cuando no hay un test en proceso
		 */
        @Override
        public void run() {
        	
        	

        	// The periodic test is skipped while another test is in progress.
        	if (AbstractVPosUniversal.procesandoTest==false){

        		try {
					// A failing test is logged and not rethrown, so the timer keeps firing on
					// later periods.
					testMerchant("");
				} catch (VposUniversalException e1) {
					log.fatal("error",e1);
				}
        	}
        }
    }
	
	

	/**
	 * @return the exc
	 */
	public VposUniversalException getExc() {
		return exc;
	}


		
}
