/*
 * Builds and finishes a credit sale for a card that is swiped, keyed or read by chip, on top of
 * the Financiera flow. The constructors copy the card data (Banda), CVV2, plan and entry mode.
 * preEnvio validates the sale, sums the amount shown on the pin pad, calls preProceso to load the
 * logon keys and get a PIN block, then fills the ISO 8583 fields in mensajeIso and stores the
 * result in reqMessage. Once a response is set, postProceso and postEnvioEMV close the chip
 * session on the pin pad, send an Advice when one is needed and rewrite the response code in some
 * error cases.
 */
package ve.com.megasoft.transaccion;

import b2b.util.BcdLib;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.EMVTypeTransaction;
import ve.com.megasoft.util.Encode;

import xmlIso.XMLMessage;

public class Credito extends Financiera 
{
    private static final Logger log = LogManager.getLogger(Credito.class);
    
    /**
     * Master key index on the pin pad, parsed from ConfiguracionLogon in preProceso and passed
     * with wk to both PIN block calls.
     */
    protected int pinPadIdx;
    protected String wk;

    protected String cvv2;
    protected String track1;
    protected String track2;
    /**
     * Pin pad used for the PIN and chip steps. Only the second constructor sets it; the first
     * leaves it null.
     */
    protected Pinpad tarjeta;
    protected String pan;
    /**
     * Promotion plan code sent as tipo_promocion. Empty means none is sent.
     */
    protected String plan = "";

	/**
	 * paramAuthId is only logged here. This form takes no Pinpad, so tarjeta stays null.
	 */
	public Credito(
	        String paramVtId,
	        int paramNumSeq,
	        String paramAmount,
	        String paramCvv2,
	        String paramcedula,
	        String paramAuthId,
	        Banda buffBanda,
	        ConfiguracionVP paramConfiguracion,
	        String paramPlan,
	        String paramMode) throws VPosException 
    {
        
		
        super(paramVtId, 
               paramNumSeq, 
               paramAmount, 
               paramcedula,
               paramConfiguracion);
		log.info("cnstructor");
		if (log.isDebugEnabled())	
		{
			log.debug("authId:"+paramAuthId);
			log.debug("plan:"+paramPlan);
			log.debug("mode:"+paramMode);
		}
        // Subclasses assign these again after this constructor returns, so 141, "00" and "Credito"
        // are only the defaults for a plain credit sale.
        transCode = 141;
        tipoTxn = "00";
        descTxn = "Credito";
        track1 = buffBanda.getTrack1();
        track2 = buffBanda.getTrack2();
        tipoCuenta = "";
        cvv2 = paramCvv2;
        banda = buffBanda;
        plan = paramPlan;
        mode = paramMode;
			if (log.isDebugEnabled())	
			{
				log.debug("isEmvRead:"+banda.isEmvRead());
				log.debug("isFallback:"+banda.isFallback());
			}
        // Lectura por chip: "8" si es fallback, "5" en caso contrario
        if(banda.isEmvRead())
        {
            if(buffBanda.isFallback())
                mode = "8";
            else
                mode = "5";
        }
    }

    public Credito(
	        String paramVtId,
	        int paramNumSeq,
	        String paramAmount,
	        String paramCvv2,
	        String paramcedula,
	        String paramAuthId,
	        Banda buffBanda,
	        ConfiguracionVP paramConfiguracion,
	        String paramPlan,
	        String paramMode,
        Pinpad pinpad) throws VPosException 
    {
        
		
        super(paramVtId, 
               paramNumSeq, 
               paramAmount, 
               paramcedula,
               paramConfiguracion);
		log.info("constructor");
		if (log.isDebugEnabled())	
		{
			
			log.debug("authId:"+paramAuthId);
			log.debug("plan:"+paramPlan);
			log.debug("mode:"+paramMode);
			log.debug("tarjeta:"+pinpad);
		}
        transCode = 141;
        tipoTxn = "00";
        descTxn = "Credito";
        track1 = buffBanda.getTrack1();
        track2 = buffBanda.getTrack2();
        tipoCuenta = "";
        cvv2 = paramCvv2;
        banda = buffBanda;
        plan = paramPlan;
        mode = paramMode;
        tarjeta = pinpad;
			if (log.isDebugEnabled())	
			{
				log.debug("isEmvRead:"+banda.isEmvRead());
				log.debug("isFallback:"+banda.isFallback());
			}
        // The chip check comes first here: any chip read gives mode "5", even if the card is also
        // flagged fallback. A non-chip fallback read gives "8". Any other read keeps paramMode.
        if(banda.isEmvRead())
            mode = "5";
        else
            if(buffBanda.isFallback())
                mode = "8";
    }
    
	/**
	 * Loads the key material for PIN encryption and asks the pin pad for a PIN block. With logon
	 * mode 0, the sale data is pushed into ConfiguracionLogon before getLogon runs. With mode 1,
	 * the key index and working key are read per terminal; otherwise they are read globally. Any
	 * failure, including a non-numeric key index, is rethrown as VPosException with the original
	 * message.
	 */
	@Override
	protected void preProceso() throws VPosException
	{
        super.preProceso();
        try {
            ConfiguracionLogon.setVtId(vtId);
            if (sistConfiguracion.getLogon() ==0) {
	            ConfiguracionLogon.setAmount(amount);
	            ConfiguracionLogon.setTrack2(track2);
	            ConfiguracionLogon.setTipoCuenta(tipoCuenta);
	            ConfiguracionLogon.setAuthName(authName);
            }
            ConfiguracionLogon.getLogon();
			if (sistConfiguracion.getLogon() == 1)
			{
	            pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(vtId));
	            wk = ConfiguracionLogon.getWkey(vtId);
			} else
			{
				 pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
				 wk = ConfiguracionLogon.getWkey();
	        }
        }catch (VPosException ex) {
	        log.error("preProceso: VPosException",ex);
            throw new VPosException(ex.getMessage());
        }catch(Exception ex) {
	        log.error("preProceso: SerialConnectionException",ex);
	        throw new VPosException(ex.getMessage());
        }
        // The pin pad certifies montoPINOnline when preEnvio has made it positive, and otherwise
        // the request amount. For example, 125.00 in montoPINOnline replaces amount.
        String monto1Certificado = Conversion.formatMontoEntero(amount);
        if (montoPINOnline>0)
	        monto1Certificado = Conversion.formatMontoEntero(montoPINOnline.doubleValue());
        try{
            // Chip cards use the online CVM PIN call and swipes use the plain one. When the
            // matching isPinblock flag is false, pinBlock is left unchanged.
            if (banda.isEmvRead()) {
            	if (banda.isPinblockEMV()) {
            		pinBlock = tarjeta.onLineCVMPinBlock(pinPadIdx,banda,monto1Certificado,wk);
				}
            }  else {
            	if (banda.isPinblockSwipe()) {
            		pinBlock = tarjeta.pinBlock(pinPadIdx,banda,monto1Certificado,wk);
				}
            }
	    }
        catch(SerialConnectionException ex){
	        log.error("preProceso: SerialConnectionException",ex);
	        throw new VPosException(ex.getMessage());
		} catch (Exception ex) {
	        log.error("preProceso: VPosException",ex);
            throw new VPosException(ex.getMessage());
        }
    }
    
	/**
	 * Order matters here. A pending reversal is handled first, then validation. montoPINOnline is
	 * summed before preProceso reads it. Each field that is added or dropped is paired with its
	 * bitmap bit.
	 */
	@Override
	protected void preEnvio() throws VPosException
	{
		//Reversar previa
		try
		{
			// A failed earlier reversal aborts this sale; the catch only passes the exception on.
			reversarPrevia();
		}
		catch(VPosException ex)
		{
			throw ex;
		}

        if (!validar()) {
	    	log.error("preEnvio: validar = false");
            // A failed validation stops the sale with the message GA before any request is built.
            throw new VPosException("GA");
        }
        // Example: a purchase of 100.00, services of 20.00, an advance of 0 and a donation of 5.00
        // give 125.00. Services are added only when positive; the advance is always added.
        montoPINOnline = montoCompra;
        if (montoServicios > 0)
            montoPINOnline+=montoServicios;
        montoPINOnline+=montoAvance;
        if (DatosDonacion.getDbMontoDonacion()>0)
            montoPINOnline+=DatosDonacion.getDbMontoDonacion();
        // mensajeReg is filled from the card data, with cuentaSinEnm holding the PAN passed
        // through Encode.encode.
        mensajeReg = new Mensaje(	banda.getPan(), 
					"", 
					banda.getFechaVenc(), 
					banda.getTipoTarjeta(), 
					"", 
					sistConfiguracion);
        mensajeReg.setCuentaSinEnm(Encode.encode(banda.getPan()));
        mensajeReg.setFechaVenc(banda.getFechaVenc());
        
        // Starts from the base ISO command and adds the fields for this transcode, taken from the
        // configuration path and the app version.
        iso = mensajeIso.getIsoCmd();
        iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
	    if (log.isDebugEnabled()) {
	        log.debug("TipoTarjeta: "+banda.getTipoTarjeta());
	        log.debug("isPinblockEMV: "+banda.isPinblockEMV());
	    }
		// Manejo de PinBlock en el Swipe y EMV
        if (banda.isPinblockSwipe() || banda.isPinblockEMV()) {
	        try {
	            preProceso();
			    if (banda.isAAC()) {
			    	log.error("preEnvio: isAAC");
			        throw new VPosException("AAC");
			    }
			    if (banda.isTC()) {
			    	log.error("preEnvio: isTC");
			        throw new VPosException("TC");
			    }
	        }catch(VPosException ex) {
		        log.error("salida por problemas con PinBlok ",ex);
	            throw ex;
	        }
        }

	    // Field 52 is set when a PIN block exists and cleared otherwise, so a bit left in the base
	    // bitmap is never sent without data.
	    if (pinBlock.length()>0) {
            iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),52));
            iso.addField("b052", pinBlock);
	    } else {
	        iso.addField("PrimaryBitmap",XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"),52));
		}

        // A fresh sequence number is fetched here and replaces the one given to the constructor.
        numSeq = obtenerSecuencia(vtId, 0);
        iso.addField("SeqNum",numSeq);
        iso.addField("vtid",vtId);
        // Processing code: tipoTxn, then the account type or "3" when it is empty, then "000".
        // With "00" and an empty account type this gives "003000".
        iso.addField("Ib003",tipoTxn+(tipoCuenta.equals("")?"3":tipoCuenta)+"000");
        iso.addField("Ib022",mode);
        iso.addField("CID",cedula);
        iso.addField("CVV2",cvv2);
        // The summed PIN amount goes in field 4 only when it is nonzero and the card and service
        // amounts are both zero. For example, 125.00 with both at 0 sends
        // formatMontoEntero(125.00). Otherwise the caller's amount is sent.
        if (montoPINOnline.doubleValue() != 0 && montoCards.doubleValue() == 0 && montoServicios.doubleValue() == 0)
        { 
	        iso.addField("b004", Conversion.formatMontoEntero(montoPINOnline.doubleValue()));
        }
        else
        {
            iso.addField("b004",amount);
        }	
	    // Control de ingreso de datos en EMV
	    if (log.isDebugEnabled())	
	    {
			 log.debug("isEmvRead: "+banda.isEmvRead());
			 log.debug("mode: "+mode);
	    }
		if (banda.isEmvRead())
		{
		    // For chip reads, field 45 and private bit 8 are cleared first; mode 5 below may add
		    // track 1 back.
		    iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));	
		    iso.addField("requestPrivateBmp",XMLMessage.removeBitmapField(iso.getString("requestPrivateBmp"),8));	
		    // Field 55 is built only for real EMV transactions, not for pseudo ones.
		    if (tarjeta.getTypeTransaction()!=EMVTypeTransaction.PSEUDO_TRANSACTION) {
		        // Sets tags 9C (transaction type) and 9F21 (time as HHmmss) just before packing,
		        // so the chip data carries this request's time. A type of 0 gives 9C value "00".
		        banda.getField55().setElementValue("9C", "0"+tarjeta.getTypeTransaction());
		        SimpleDateFormat time = new SimpleDateFormat("HHmmss");
		        banda.getField55().setElementValue("9F21", time.format(Calendar.getInstance().getTime()));
		        try {
		            if (banda.getField55().containsKey("5F34")) {
		                String tag5F34=banda.getField55().getTlv("5F34").getString();
		                // A PAN sequence number tag whose ASCII form is NP is dropped, and field
		                // 23 with it. Any other value is sent as field 23 and kept in
		                // numeroSecuenciaEMV for the Advice.
		                if (tag5F34.equals("4E50") && BcdLib.hexStr_ascii(tag5F34).equalsIgnoreCase("NP")) {
		                    banda.getField55().remove("5F34");
		                    iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 23));	
		                } else {
		                    iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 23));	
		                    numeroSecuenciaEMV = banda.getField55().getTlv("5F34").getString();
		                    iso.addField("b023",numeroSecuenciaEMV);
		                }
					}
		        }
		        catch(Exception ex) {
		        	// Any error while reading or changing the TLV data aborts with the message EH.
		        	log.error("preEnvio: procesar Field55 Exception",ex);
		            throw new VPosException("EH");
		        } 
		        iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 55));	
		        iso.addField("b055",banda.getField55().getString());
		    }
		    // Mode 5 chip reads also send track 2, and track 1 unless track1 is "0", in which case
		    // field 45 is cleared.
		    if (mode.equals("5"))
		    {
			    iso.addField("b035", track2);
			    if (track1.equals("0"))
			        iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));	
			    else
				    iso.addField("b045",track1);
			}
		}
		else 
		{
		    // Modes 0 and 8 send the tracks. Any other mode sends the PAN instead and reads track2
		    // as PAN_rest: "1234_5678" gives b002 "1234". Fields 35 and 45 are cleared, and track2
		    // must contain '_'.
		    if (mode.equals("0") || mode.equals("8"))
			{
			    iso.addField("b035", track2);
			    if (track1.equals("0"))
				    iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));	
			    else
				    iso.addField("b045", track1); 
		    }
		    else 
			{
		        iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 2));
			    iso.addField("b002", banda.getTrack2().substring(0, banda.getTrack2().indexOf('_')));
			    iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 35));	
			    iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));	    
		    }
		}
        // Field 14 is always sent. For modes 5, 0 and 8 it is the card's expiry date; for any
        // other mode it is the text after '_' in track2, so "1234_5678" gives "5678".
        iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),14));
		if (mode.equals("5") || mode.equals("0") || mode.equals("8"))
			iso.addField("b014", banda.getFechaVenc());
		else
   	        iso.addField("b014",track2.substring(track2.indexOf('_')+1));
        // The pin pad serial and the application version go in private bits 43 and 44, each only
        // when non-empty.
        if (banda.getPinpadSerial().length()>0) {
            iso.addField("requestPrivateBmp",XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"),43));
            iso.addField("SerialElectronico",banda.getPinpadSerial());
        }
        if (banda.getPinpadAppl().length()>0) {
            iso.addField("requestPrivateBmp",XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"),44));
            iso.addField("versionAppPOS",banda.getPinpadAppl());
        }
        // Zero-pads the plan to two digits, so "3" becomes "03". A non-numeric plan throws
        // NumberFormatException.
        if (!plan.equals("")) {
            NumberFormat formatter = new DecimalFormat("00");
            plan = formatter.format(new Integer(plan));
            iso.addField("requestPrivateBmp",XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"),26));
            iso.addField("tipo_promocion",plan);
        }
        
        // authname is left out when authName is "0".
        if (!authName.equals("0")) {
            iso.addField("authname", authName);
        }
        
        // A donation sets bit 58 and private bit 4 and sends its amount in formatMontoEntero form.
        if (DatosDonacion.getDbMontoDonacion()>0) {
            iso.addField("PrimaryBitmap",XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),58));
            iso.addField("requestPrivateBmp2",XMLMessage.addBitmapField(iso.getString("requestPrivateBmp2"),4));
            iso.addField("MontoDonacion",Conversion.formatMontoEntero(DatosDonacion.getMontoDonacion()));
        }	
	
        // Stores the finished command back into mensajeIso and serializes it; reqMessage holds the
        // outgoing request.
        mensajeIso.setIsoCmd(iso);
        reqMessage = mensajeIso.getRequest();
    }

	/**
	 * Takes the accounting date from the response only when the lower-cased acquirer name contains
	 * "bod" at an index above zero.
	 */
	@Override
	protected void postProceso() throws VPosException {
        super.postProceso();
	    
        if(mensajeIso.getAcquirer().toLowerCase().indexOf("bod")>0)
            fechaContable = mensajeIso.getFechaContable();
    }
    /**
     * Closes the chip session after the host exchange and sends an Advice. It does nothing unless
     * EMV is enabled in the configuration and this card was read by chip. Without a response, b039
     * stays FF and status stays 2. With one, status is 0 for "00" and 1 for any other code.
     */
    @Override
    public void postEnvioEMV() throws VPosException {
		log.info("postEnvioEMV: inicio");
		if (sistConfiguracion.isEMV() && banda.isEmvRead()) {
	        String b039="FF", b038="";
		    int status=2;
		    Advice advice=null;
	        if (respMessage != null && banda.isEmvRead()) {
	            b039=(mensajeIso.getRespCode().trim().length()>0)?mensajeIso.getRespCode():"FF";
			    if (log.isDebugEnabled() )
			    {
					if (log.isDebugEnabled())	
				    	log.debug("b039:"+b039);
				}
				// b038 -> AuthID para el Advice
	            b038=mensajeIso.getAuthid();				
	            banda.setAuthID(b038);
	            if (b039.equalsIgnoreCase("00"))
		            status=0;
	            else
		            status=1;
	        }
	        // b039 -> RespCode 
	        try {
	            // Field 55 is reloaded from the command's b055 when generateAdvice accepts b039
	            // and b055 is non-empty. Otherwise it is emptied, and timeouts become FF and
	            // merchant errors become 05 before the pin pad sees the code.
	            if (generateAdvice(b039) && mensajeIso.getIsoCmd().getString("b055")!=null && mensajeIso.getIsoCmd().getString("b055").length()>0) {
	                banda.createField55(mensajeIso.getIsoCmd().getString("b055"),false);    
	            } else {
	                banda.createEmptyField55(true);
			    	if (log.isDebugEnabled())	
				    	log.debug("b039:"+b039);

				    if (isTimeOut(b039))
				    {
				    	if (log.isDebugEnabled())	
							log.debug("timeout");
	                    b039="FF";
					} 
				    else
						if (isMerchantError(b039))
						{
							if (log.isDebugEnabled())	
						    	log.debug("merchant error");
							b039="05";
						}
	            }
	            // finishEMVTransaction returns the updated card data. Its field 55 is copied to
	            // field55 and used by the Advice, which is built with sequence 0.
	            banda = tarjeta.finishEMVTransaction(banda, b039, status);
	            field55 = banda.getField55();
	            advice = new Advice(vtId, 
	                                            0, 
	                                            amount, 
	                                            cedula, 
	                                            banda, 
	                                            sistConfiguracion, 
	                                            mode, 
	                                            banda.isPositiveAdvice(mensajeIso.getRespCode()), 
	                                            b039,			// b039 -> RespCode 
	                                            b038, 			// b038 -> AuthId 
	                                            numeroSecuenciaEMV, 
	                                            numSeq);
	            // An extra voucher is flagged when the card does not treat the host code as a
	            // positive advice.
	            aditionalVoucher=(banda.isPositiveAdvice(mensajeIso.getRespCode())?false:true);
	            // If the chip declined with an AAC while the host approved with 00, the response
	            // becomes 05 with its matching message text.
	            if (banda.isAAC() && mensajeIso.getRespCode().equals("00")) {
					if (log.isDebugEnabled())	{
						log.debug("aac");
					}
				    mensajeIso.setRespCode("05");
				    mensajeIso.setDescRespuesta(TablaMensajes.getTextError(mensajeIso.getRespCode()));
		        }
			} catch(SerialConnectionException ex) {
	            // A pin pad failure after a host approval turns the code into VX; any other code
	            // stays as it is.
	            if (mensajeIso.getRespCode().equals("00")) {
	                mensajeIso.setRespCode("VX");
			        log.error("postEnvioEMV: ERROR PINPAD + RespCode = 00",ex);
				} else {
			        log.error("postEnvioEMV: ERROR PINPAD + RespCode <> 00",ex);
				}
	        } finally {
	            // This runs even after a pin pad error. It asks for the card to be removed unless
	            // the chip session has already finished; errors from that request are only logged.
	            if (!banda.isEmvFinish()) { //finish transaction
	                try {
	                    tarjeta.solicitarRetiroDeTarjeta();
	                } catch(SerialConnectionException ie){
				        log.error("postEnvioEMV: solicitarRetiroDeTarjeta - SerialConnectionException"+ie);
	                } 
	            }
	            try {
	                // The Advice is sent only when generateAdvice accepts the final code, an
	                // Advice was built and respCode is not HA. Failures while sending are only
	                // logged.
	                if (generateAdvice(mensajeIso.getRespCode()) && advice!=null && !"HA".equals(respCode)) {
		            	if (log.isDebugEnabled())	
		                	log.debug("procesar advice");
	                    advice.procesar();
	                }
					else
		            {
				    	if (log.isDebugEnabled())	
				        	log.debug("sin advice");
				        advice=null;
		            }
	            } catch(VPosException ex) {
				    log.error("postEnvioEMV: ERROR EN ENVIO DE ADVICE",ex);		    
	            }
	            // No host response, or the codes XA or XC, end as VZ.
	            if (b039.equals("FF") || mensajeIso.getRespCode().equals("XA") || mensajeIso.getRespCode().equals("XC")) {
		            if (log.isDebugEnabled())	
			            log.debug("respuesta error");
				    mensajeIso.setRespCode("VZ");
				}
	        }
		}
    }
    
	/**
	 * After the parent checks pass, swiped or keyed cards need a CVV2 of 3 or 4 digits, or "0";
	 * chip reads skip this check. For example, "12" fails on length, "12a" fails parsing, and both
	 * "123" and "0" pass.
	 */
	@Override
	protected boolean validar() throws VPosException
	{
        if(!super.validar())
            return false;
        if (!banda.isEmvRead())
        {
	        if (!cvv2.equals("0") && (cvv2.length()<3 || cvv2.length()>4))
	        {
		    	if (log.isDebugEnabled())	
			        log.debug("fin-validar:false");
        		return false;
	        } else 
	        {
            	try {
                	Integer.parseInt(cvv2);
            	}
            	catch(NumberFormatException e) {
	                log.fatal("error",e);
                	return false;
            	}
	        }
		}
		if (log.isDebugEnabled())	
			log.info("fin-validar:true");
        return true;
    }
}
