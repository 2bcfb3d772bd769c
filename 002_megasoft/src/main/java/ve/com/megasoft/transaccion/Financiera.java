/*
 * Base class for financial transactions: it sends the request, reads the reply and, on approval,
 * writes a record of the sale to a control file. The constructor stores the amount twice, as an
 * integer-form string and as a double, and validar normalises both again before they are checked.
 * enviar calls crearMarca before sending when procCompleto is set, then hands the reply to
 * mensajeIso. postEnvio reads the parsed reply: on approval it copies the reply fields, calls
 * postProceso, registrarMontoTxn, eliminarMarca and voucher in that order. On rejection or no
 * reply it prints an error voucher and may send a reversal before it throws.
 */
package ve.com.megasoft.transaccion;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public abstract class Financiera extends Transaccion {

	private static final Logger log = LogManager.getLogger( Financiera.class );	
	/**
	 * Copied into mensajeReg in postEnvio and written as field 7 of the control record.
	 */
	protected transient String tipo = "";
	/**
	 * When false, no mark is created before sending, no reversal is sent, and the record is only
	 * written if registrarNoRev is set.
	 */
	protected transient boolean procCompleto = true;
	protected transient boolean registrar = true;
	/**
	 * The record is written when (procCompleto && registrar) || registrarNoRev, so this flag alone
	 * forces a write.
	 */
	protected transient boolean registrarNoRev = false;
	protected transient String fechaContable = "";
	protected String tipoCuenta;
	/**
	 * Holds whatever ArchivoControl.registrarTrx returns after the record is written.
	 */
	protected transient String fileBase;
	protected transient String idMesero = "";
	protected transient String numeroCuotas = "";
	protected transient String montoCuota = "";
	protected transient String numeroPrestamo = "";
	protected String pinBlock = "";
	
	public Financiera(String vtId, int numseq, String amount, String cedula, ConfiguracionVP sistConfiguracion) throws VPosException {
		super(vtId, numseq, sistConfiguracion);
		log.info( "constructor" );
		if( log.isDebugEnabled() ){
			log.debug( "amount:"+amount );
			log.debug( "sistConfiguracion:"+sistConfiguracion );
		}
		// amount keeps the integer-form string used in messages and in montoDescuento; montoCompra
		// keeps the numeric value used in registrarMontoTxn.
		this.amount = Conversion.formatMontoEntero(amount);
		this.montoCompra = Conversion.formatMontoDouble(amount);
		this.cedula = cedula;
	}	
	
	@Override
	protected void preProceso() throws VPosException {		
	}
	
	@Override
	protected void enviar() throws VPosException {
		if (procCompleto){
			crearMarca();
		}
		// Any exception here ends the transaction with VPosException("VS") after the tracker is
		// closed. Only an exception whose message is exactly "HA" also removes the mark and sets
		// respCode.
		try {
			respMessage = socket.enviarMensaje(reqMessage);
			if (respMessage!=null)
				mensajeIso.getResponse(respMessage);
		} catch (Exception e) {
			log.error( "enviar: SocketException", e );
			if ("HA".equals(e.getMessage())){
				eliminarMarca();
				respCode = "HA";
			}		
			tracker.trackerFin(transCode,"VS","0",vtId);
			throw new VPosException("VS");
		}finally{
			String pan = "";
			
			if(mensajeReg!=null){
				if (!mensajeReg.getPan().equals("")) {
					pan = obtenerPan(mensajeReg.getPan());
				}
				if(mensajeReg.getPan().equals(mensajeReg.getCheque())){
					mensajeReg.setPanEncriptado("");
				}else{
					mensajeReg.setPanEncriptado(pan);
				}				
			}
			// A forcedlogon value of 1 in the ISO command resets the logon configuration for every
			// terminal ("todas").
			if(mensajeIso.getIsoCmd().getInt("forcedlogon")==1){
				ConfiguracionLogon.iniConfLogon("todas");
			}			
		}		
	}
	
	protected void postProceso() throws VPosException {		
	}	
	
	@Override
	protected void postEnvio() throws VPosException {
		// A missing reply with a nonzero code for vtId leads to a reversal. If the reversal
		// succeeds the code thrown is "EE", otherwise "VR". If procCompleto is false, nothing is
		// thrown here and the method returns normally.
		if( respMessage==null && sistConfiguracion.getCodigo(vtId)!=0  ){
			log.error( "postEnvio: respMessage vacio" );
			tracker.trackerFin(transCode,"VA","0",vtId);
			try {
				if (procCompleto) {
					if (enviarReverso()) {
						log.error( "postEnvio: enviarReverso" );						
						throw new VPosException("EE");						
					} else {	
						log.error( "postEnvio: enviarReverso = false" );						
						throw new VPosException("VR");
					}
				}
			} catch (VPosException e) {
				log.error( "postEnvio: SocketException", e );
				throw new VPosException(e.getMessage());
			}		
		} else {
			// A missing reply reaches this point only when the code for vtId is 0, and it fails
			// with the reply's own response code.
			if( respMessage==null ){
				log.error( "postEnvio: no existio comunicación con una transaccion EMV" );
				throw new VPosException(mensajeIso.getRespCode());
			}
				
			// The tracker gets "0" instead of the PAN when it holds a '*' after its first
			// character.
			tracker.trackerFin(transCode,mensajeIso.getRespCode(),(mensajeReg.getPan().indexOf('*')>0?"0":mensajeReg.getPan()),vtId);
			mensajeReg.setCedula(cedula);
			respCode = mensajeIso.getRespCode();
			descripcionRespuesta = obtenerDescripcion( respCode, mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta() );
			
			if (evaluarRespuestaTransaccion( mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId())) {
				cardName = mensajeIso.getCardName();
				lote = mensajeIso.getBatchNum();
				fechaMs = mensajeIso.getFecha();
				horaMs = mensajeIso.getHora();
				authName = mensajeIso.getAcquirer();
				terminal = mensajeIso.getTerminal();
				afiliacion = mensajeIso.getAfiliacion();
				referencia = mensajeIso.getReferencia();
				numeroPrestamo = mensajeIso.getNumeroPrestamo();
				amountComision = mensajeIso.getMontoComision();
				// A currency amount is used only when the reply carries one; its formatted value
				// also goes into mensajeReg as montoDescuento.
				if (!mensajeIso.getMontoDivisa().equals("")) {
					amountDivisa = mensajeIso.getMontoDivisa();
					montoDivisa = Conversion.formatMontoDouble(amountDivisa);
					mensajeReg.setMontoDescuento(Conversion.formatMontoString(montoDivisa.doubleValue()));
				}
				if(!mensajeIso.getTipoMoneda().equals("")) {
					tipoMoneda = mensajeIso.getTipoMoneda();
					descrMoneda = sistConfiguracion.getCodigoMoneda().get(mensajeIso.getTipoMoneda());
					mensajeReg.setNombre(descrMoneda);
				}				
				if (aditionalVoucher){
					voucher = mensajeIso.getVoucherRechazoEMV();
				} else {
					voucher = mensajeIso.getVoucher();	
					soloVoucherCliente = mensajeIso.getSoloVoucherCliente()==1;
				}
				mensajeReg.setTipo( tipo );
				// authId must be set before registrarMontoTxn, which writes it into fields 17 and
				// 24. vtId is replaced by the reply's value only after registration, so the record
				// is filed under the original vtId.
				if(mensajeIso.getRespCode().equals("00")){		
					transaccionAprobada  = true;
					postProceso();
					authId = mensajeIso.getAuthid();
					registrarMontoTxn();
					vtId = mensajeIso.getVtId();	
					eliminarMarca();
					voucher();			

				}else{
					if(log.isDebugEnabled())
						log.debug("mensajeIso.getRespCode():"+mensajeIso.getRespCode());
					// Accepted but not "00": the PAN is replaced with its obtenerPan form, the
					// mark is removed and an error voucher is printed, without an exception.
					mensajeReg.setPan(obtenerPan(mensajeReg.getPan()));									
					vtId = mensajeIso.getVtId();	
					eliminarMarca();
					log.info( "postEnvio: Marca Eliminada ("+authId+"). Previo a voucher" );
					voucherError(1, true);
				}	
			} else {		
				// For VX or VY, the exception carries the reply code when the reversal succeeds,
				// otherwise "EC". Without procCompleto, only the error voucher is printed.
				if (mensajeIso.getRespCode().equals("VX") || mensajeIso.getRespCode().equals("VY")) {
					try {
						voucherError(1, true);
						if (procCompleto) {
							if (enviarReverso()) {
								throw new VPosException(mensajeIso.getRespCode());
							} else {
								throw new VPosException("EC");
							}
						}		
					} catch (VPosException e) {
						log.error( "error", e);
						throw new VPosException(e.getMessage());
					}	
				}  else {					
					log.error( "postEnvio: transaccion rechazada" );
					// The reply voucher replaces the current one only when it is not empty, so a
					// reply without one keeps the earlier voucher.
					if(mensajeIso.getVoucher().length()>0){
						voucher = mensajeIso.getVoucher();
					}						
					try {
						voucherError(1, true);
						if (procCompleto) {
							if (enviarReverso()) {
								throw new VPosException("EE");
							} else {
								throw new VPosException("EC");
							}
						}
					} catch (VPosException e) {
						log.error( "error", e );
						throw new VPosException(e.getMessage());
					}
				}
			}
		} 
	}
	
	/**
	 * Runs every check and returns false if any fails. The amount must parse as a number. The
	 * cedula must be 1 to 13 characters and numeric, so "" fails on length and "V123" fails on
	 * parsing. Active donation options with no donation amount also fail.
	 */
	protected boolean validar() throws VPosException {
		boolean retorno = true;
		amount = Conversion.formatMontoEntero(amount);
		try {
			Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			log.error( "error", e );
			retorno =  false;
		}
		montoCompra = Conversion.formatMontoDouble(amount);
		if (!(cedula.length() < 1 || cedula.length() > 13)) {
			try {
				Double.parseDouble(cedula);
			} catch (NumberFormatException e) {
				log.error( "error", e );
				retorno = false;
			}
		} else {
			log.error("cedula con longitud invalida");
			retorno =  false;
		}
		if(DatosDonacion.isOpcionesActivas() && DatosDonacion.getMontoDonacion().length()==0)
			retorno =  false;
		
		return retorno;        
	}  
	
	/**
	 * Builds one CRLF-terminated line of 38 numbered tags and passes it to
	 * ArchivoControl.registrarTrx. Any exception in here, including a parse failure, becomes
	 * VPosException("ED").
	 */
	protected void registrarMontoTxn() throws VPosException {
		int remesa = 0;
		Format fecha = new SimpleDateFormat("yyyyMMdd");
		Format hora = new SimpleDateFormat("HH:mm:ss");
		Date date = null;
		String pan = "";
		NumberFormat formatter;
		formatter = new DecimalFormat("000000");
		try {
			if (!mensajeReg.getPan().equals("")) {
				pan = obtenerPan(mensajeReg.getPan());
			}
			// When the PAN equals the cheque value, mensajeReg's PAN is cleared, but the local pan
			// still holds the obtenerPan result for field 3.
			if (mensajeReg.getPan().equals(mensajeReg.getCheque())) {
				mensajeReg.setPan("");
			}else{
				mensajeReg.setPan(pan);
			}			
			String fileAmount = "";
			String fileDescuento = "";
			// With a service amount, the program name depends on whether there is also a purchase
			// amount, and the two amounts are added: a purchase of 10.0 and services of 5.0 give a
			// file amount built from 15.0. Transcodes 197 and 198 use montoCompra; the others use
			// amount and also fill the discount field.
			if (montoServicios > 0) {
				if (montoCompra > 0) {
					mensajeReg.setNombrePrograma("CompraOLBPos");					
				} else {
					mensajeReg.setNombrePrograma("PagoOLBPos");
				}
				mensajeReg.setMontoDiferencia(Conversion.formatMontoString(montoServicios.doubleValue()));
				montoCompra = montoCompra + montoServicios;
				fileAmount = Conversion.formatMontoString(montoCompra.doubleValue());
			} else if(transCode!=197 && transCode!=198) {
				fileAmount = Conversion.formatMontoString(amount);
				fileDescuento = Conversion.formatMontoString(mensajeReg.getMontoDescuento());
			}else{
				fileAmount = Conversion.formatMontoString(montoCompra.doubleValue());
			}
			// For a "canje" program, the quota count is montoCanje parsed as an int, so "007"
			// becomes "7". A value that does not parse as an int falls back to formatMontoEntero.
			if(mensajeReg.getNombrePrograma().toLowerCase().equals("canje")) {
				fileAmount = Conversion.formatMontoString(mensajeReg.getMonto());
				int iaux = 0;
				try{
					iaux = Integer.parseInt(mensajeReg.getMontoCanje());
					numeroCuotas = iaux+"";
				}catch(Exception e){
					numeroCuotas = Conversion.formatMontoEntero(mensajeReg.getMontoCanje());
				}
			}
			if(mensajeReg.getNombrePrograma().toLowerCase().equals("prepago")) {
				numeroCuotas = mensajeReg.getTipoCuentaCards();
			}
			// Every amount field gets its commas turned into dots, so the file always uses a dot
			// as the decimal separator.
			fileAmount = fileAmount.replaceAll(",",".");
			fileDescuento = fileDescuento.replaceAll(",",".");
			String fileDiferencia = Conversion.formatMontoString(mensajeReg.getMontoDiferencia());
			fileDiferencia = fileDiferencia.replaceAll(",",".");
			String fileAvance = Conversion.formatMontoString(montoAvance.doubleValue());
			fileAvance = fileAvance.replaceAll(",",".");
			String fileComision = Conversion.formatMontoString(amountComision);
			fileComision = fileComision.replaceAll(",",".");
			String fileDonacion = "0.00";
			// The donation field stays "0.00" unless getDbMontoDonacion is greater than -1.
			if(DatosDonacion.getDbMontoDonacion()>-1){
				fileDonacion = Conversion.formatMontoString(DatosDonacion.getMontoDonacion());
				fileDonacion = fileDonacion.replaceAll(",",".");
			}
			// Reply date and time are joined and parsed as yyyyMMddHHmmss; the result feeds fields
			// 12 and 13.
			date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");
			mensajeReg.setFecha(date);
			try{
				// Acquirers flagged for remittance payment take the remittance sequence, the
				// others take the batch number. An unparseable value becomes 0, and the six-digit
				// formatter writes it as "000000".
				if(sistConfiguracion.isRemesaPayment(sistConfiguracion.getAcronimoAdquiriente(mensajeIso.getAcquirer()))){
					remesa = Integer.parseInt(mensajeIso.getSeqRemesa());
				}else{
					remesa = Integer.parseInt(mensajeIso.getBatchNum());
				}
			}catch (NumberFormatException e) {
				log.error( "error", e );
				remesa = 0;
			}
			// Not guarded like remesa: a non-numeric batch number goes to the outer catch and ends
			// as "ED". A batch of 42 is written as "000042".
			int lote = Integer.parseInt(mensajeIso.getBatchNum());
			if ((procCompleto && registrar) || registrarNoRev) {                                                                  
				String registro =
				    "<1>" + transCode + "</1>" +//1. transcode
				    "<2>" + sistConfiguracion.getAcronimoAdquiriente(mensajeIso.getAcquirer()) + "</2>" +//2. acquirer
				    "<3>" + pan + "</3>" +//3. pan
				    "<4>" + mensajeIso.getCardName() + "</4>" +//4. tarjeta
				    "<5>" + fileAmount + "</5>" +//5. monto
				    "<6>" + mensajeReg.getCuentaSinEnm() + "</6>" +//6. numerocuenta
				    "<7>" + tipo + "</7>" +//7. tipo
				    "<8>" + numSeq + "</8>" +//8. secuencia entrada
				    "<9>" + mensajeReg.getSecOrig() + "</9>" +//9. secuencia recibido
				    "<10>" + mensajeReg.getNombre() + "</10>" +//10. nombre
				    "<11>" + (banda == null ? "" : banda.getPaisOrigen()) + "</11>" +//11. pais
				    "<12>" + fecha.format(date) + "</12>" +//12. fecha
				    "<13>" + hora.format(date) + "</13>" +//13. hora
				    "<14>" + formatter.format(lote) + "</14>" +//14. lote
				    "<15>" + mensajeReg.getModoPago() + "</15>" +//15. modo de pago
				    "<16>" + mensajeReg.getTipoTarjeta() + "</16>" +//16. tipo de tarjeta
				    "<17>" + authId + "</17>" +//17. autorizacion
				    "<18>" + fileDescuento + "</18>" +//18. descuento
				    "<19>" + fileDiferencia + "</19>" +//19. diferencia
				    "<20>" + mensajeReg.getNombrePrograma() + "</20>" +//20. programa
				    "<21>" + terminal + "</21>" +//21. terminal
				    "<22>" + afiliacion + "</22>" + //22. afiliacion
				    "<23>" + referencia + "</23>" +//23. referencia
				    "<24>" + authId + "</24>" +//24. autorizacion
				    "<25>" + (mode.equals("") ? "0" : mode) + "</25>" +//25. modo
				    "<26>" + fechaContable + "</26>" +//26. fechaContable
				    "<27>" + fileAvance + "</27>" +//27. cashback
				    "<28>" + idMesero + "</28>" +//28. idmesero
				    "<29>" + formatter.format(remesa) + "</29>" +//29. remesa
				    "<30>" + 0 + "</30>" +
				    "<31>" + numeroCuotas + "</31>" +//31. cuotas
				    "<32>" + montoDescuento() + "</32>" +//32. monto descuento
				    "<33>" + 0 + "</33>" +
				    "<34>" + numeroPrestamo + "</34>" +//34. numero de Prestamo
				    "<35>" + fileComision + "</35>" +//35. monto comision
				    "<36>" + fileDonacion + "</36>" +//36. monto donacion
				    "<37></37>" +
				    "<38></38>" +
				    "\r" + "\n";
				ArchivoControl archivoControl = new ArchivoControl();
				fileBase = archivoControl.registrarTrx(sistConfiguracion, vtId, registro  );				
				archivoControl = null;
				if( log.isDebugEnabled() ) log.debug("archivo de control registrado");
			}
		} catch (Exception e) {
			log.error( "registrarMontoTxn: IOException", e );
			throw new VPosException("ED");
		}
	}

	/**
	 * Returns the purchase amount minus the reply's difference, or "0.00" when the difference is
	 * zero. If amount converts to 100.0 and the difference to 20.0, the result is the formatted
	 * 80.0, with a dot as the decimal separator.
	 */
	private String montoDescuento(){
		String retorno = "0.00";
		double diferencia = Conversion.formatMontoDouble(mensajeIso.getMontoDiferencia());
		if(diferencia!=0){
			double descuento = Conversion.formatMontoDouble(amount) - diferencia;
			retorno = Conversion.formatMontoString(Conversion.formatMontoString(descuento));
			retorno = retorno.replaceAll(",",".");
		}
		return retorno;
	}
}
