/*
 * Sends a type-55 exchange transaction to the host as an ISO message, then maps the reply into the
 * shared DatosCambio and produces vouchers. enviarTrxHost builds the request through mensajeIso,
 * sends it over the inherited socket, and then takes one of three branches: an advice with a
 * pending-approval voucher, normal response handling, or an error voucher when no reply arrived.
 * An approved reply ("00") calls registrarMontoTxn, which writes a control record through
 * ArchivoControl before the voucher is printed. State such as iso, numSeq, vtId, respCode and
 * respMessage lives in AbstractProceso and is shared by these steps, and the socket is closed in a
 * finally block.
 */
package ve.com.megasoft.cambio.procesos;

import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Advice;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class PetroQponCambio extends AbstractProceso {
	/**
	 * Reassigned by each decimal formatting in registrarMontoTxn, always from a clone of the
	 * configured format so the shared instance is never changed.
	 */
	private DecimalFormat df=null;	
	private static final Logger log = LogManager.getLogger(PetroQponCambio.class);	

	/**
	 * The fixed tipoTxn "55" later becomes Ib003 ("550000") and is also passed to the Advice.
	 */
	public PetroQponCambio(ConfiguracionVP sistConfiguracion,
			DatosCambio datosCambio) throws VPosException {

		super(sistConfiguracion, datosCambio);

		transCode = datosCambio.getTransCode();
		tipoTxn = "55";
		this.datosCambio = datosCambio;		
	}

	@Override
	public void enviarTrxHost() throws VPosException {
		
		// Read first because obtenerSecuencia, the ISO fields and the advice all use vtId.
		vtId = datosCambio.getVtId();

		try 
		{
			try 
			{
				// A failure to build the ISO template becomes VPosException "EH", which the outer
				// catch turns into an error voucher when generaVoucher allows it.
				instanciarISO();
			} 
			catch (Exception e) 
			{
				log.error("",e);
				throw new VPosException("EH");
			}
			
			// The sequence is stored in datosCambio before sending, so the advice and voucher
			// paths can use it even when the host never answers.
			numSeq = obtenerSecuencia(vtId, 0);
			datosCambio.setNumSeq(numSeq);
			iso = mensajeIso.getIsoCmd();
			iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
					sistConfiguracion.getRutaConf(), ConfiguracionVP
							.getVersionApp());
 
			String amount = "";
			String amountVuelto = "";

			try {
				// The amount sent is transaction plus services, for example 100.0 + 5.5 = 105.5
				// before formatting. If formatting throws, amount stays "" and that empty value
				// goes into b004.
				double mto = datosCambio.getMontoTransaccion()+datosCambio.getMontoServicios();
				DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
				amount= df.format(mto);
				amount = Conversion.formatMontoEntero(amount);
			} catch (Exception e) {

			}
			// Bit 49 is set in the primary bitmap so the b049 currency field is included in the
			// message.
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
						.getString("PrimaryBitmap"), 49));
			
			iso.addField("b049", datosCambio.getTipoMoneda());
			
			// Private bitmap bit 63 is set so the Telefono field is included.
			iso.addField("requestPrivateBmp",XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"),63));
			iso.addField("Telefono", datosCambio.getTelefono());

			try {
				
			iso.addField("CID", datosCambio.getCedulaIdentidad());
			iso.addField("CIDType", datosCambio.getTipoIdentificacion());
			iso.addField("b004", amount);
			iso.addField("SeqNum", numSeq);
			iso.addField("vtId", vtId);
			iso.addField("Ib003", tipoTxn + "0000");
			// Bit 22 is set so that Ib022 carries the entry mode.
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
							.getString("PrimaryBitmap"), 22));
			iso.addField("Ib022", datosCambio.getModo());
			mensajeIso.setIsoCmd(iso);
				
			// The request is taken only after setIsoCmd has stored the updated iso; otherwise the
			// added fields would be missing.
			reqMessage = mensajeIso.getRequest();
			
			}
			catch (Exception e) {
				log.error("",e);
				throw new VPosException("EH");
			}

			
			try {
				// SocketException is not rethrown. "HA" records the code and calls eliminarMarca,
				// "HB" only sets respCode, and execution continues to the checks below.
				respMessage = socket.enviarMensaje(reqMessage);
			}
			catch (SocketException e)
			{
				log.error("enviar: SocketException", e);
				if("HA".equals(e.getMessage()))
				{
					datosCambio.setCodRespuesta("HA");
					eliminarMarca();
				}
				if	("HB".equals(e.getMessage()))
				{
					respCode = "HB";
					
				}
			}
			
		// Only an "HB" failure with no reply takes the advice path, reporting "00" with
		// pending-approval text. Other missing replies reach the final else branch.
		if( respMessage == null  && "HB".equals(respCode))
		{
			/*******************************************************
			 * INICIO Proceso de ADVICE
			 * *****************************************************/

			respCode = "00";
			datosCambio.setCodRespuesta(respCode);
			datosCambio.setMensajeRespuesta("APROBACION PENDIENTE");
			// Date and time come from the local clock because no host reply exists to supply them.
			Date fechaActual = new Date();	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			datosCambio.setFechaMs(sdf.format(fechaActual));
			sdf = new SimpleDateFormat("HH:mm:ss");
			datosCambio.setHoraMs(sdf.format(fechaActual));
			transCode = datosCambio.getTransCode();
			String b039 = "00";
			// The authorisation id falls back to "0" when mensajeIso returns an empty string.
			String b038 = (!"".equals(mensajeIso.getAuthid())) ? mensajeIso.getAuthid() : "0";
			String telefono = datosCambio.getTelefono();
			String issuercode = "0918";
			String cedula = datosCambio.getCedulaIdentidad();
			try {
				double mto = datosCambio.getMontoTransaccion()+datosCambio.getMontoServicios();
				DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
				amount= df.format(mto);
				amount = Conversion.formatMontoEntero(amount);
			} catch (Exception e) {
			}

			Advice advice = null;

			advice = new Advice(vtId,0,amount, cedula, sistConfiguracion,
								b039, b038, numSeq, telefono,
									issuercode,tipoTxn);
		
			try 
			{
				if (log.isDebugEnabled())
					log.debug("procesar advice");
				
				// An advice failure is only logged, so the pending-approval voucher is still
				// produced.
				advice.procesar();

			} 
			catch (VPosException e) 
			{
				log.error("ERROR EN ENVIO DE ADVICE", e);
			}
			
			/*******************************************************
			 * FIN Proceso de ADVICE
			 * *****************************************************/

			try {
				// If the voucher fails, the code becomes "VR" and the exception propagates. The
				// outer catch may then print an error voucher.
				voucherAdviceCambio(true, 55);

			} catch (VPosException e) {
				log.error("postEnvio: VPosException", e);
				datosCambio.setCodRespuesta("VR");	
				
				throw new VPosException("VR");
			}
		

			// Skips response handling; the finally block still closes the socket.
			return;
		}
		
		if (respMessage != null)
		{
		
			mensajeIso.getResponse(respMessage);
					
			// When the response carries forcedlogon 1, the logon configuration is reinitialised
			// for all entries before continuing.
			if(mensajeIso.getIsoCmd().getInt("forcedlogon") == 1)
				ConfiguracionLogon.iniConfLogon("todas");					
					
			voucher = mensajeIso.getVoucher();
			
			soloVoucherCliente = (mensajeIso.getSoloVoucherCliente() == 1) ? true:false;
	
			// On rejection, an error voucher is printed, then a reversal is sent. The result is
			// "EE" when the reversal went through and "EC" when it did not. Any exception there is
			// only logged, and the method returns without calling eliminarMarca.
			boolean aceptado = evaluarRespuestaTransaccion(mensajeIso.getRespCode(),mensajeIso.getSecuencia(),mensajeIso.getVtId());
	
			if (!aceptado) {
				voucherError(1,true);	
	
				try
				{											
					boolean enviado = enviarReverso();
	
					if(enviado)					
						datosCambio.setCodRespuesta("EE");
					else					
						datosCambio.setCodRespuesta("EC");
					
					datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
	
				} catch (Exception e) 
				{
					log.error("procesar: VPosException", e);
				}
	
				return;
			}
			
			respCode = mensajeIso.getRespCode();
			datosCambio.setCodRespuesta(mensajeIso.getRespCode());
			
			// The host's description is preferred when it is not blank; otherwise the message
			// table text for the code is used.
			if(mensajeIso.getDescRespuesta().trim().length()>0)
				datosCambio.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
			else
				datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
	
			// The host date and time strings are concatenated and parsed with the pattern
			// yyyyMMddHHmmss, then reformatted with the control-record formats.
			Date date = Util.stringToDate(mensajeIso.getFecha()+mensajeIso.getHora(), "yyyyMMddHHmmss");
			datosCambio.setFechaMs(RegistroControlBean.formatoFecha.format(date));
			datosCambio.setHoraMs(RegistroControlBean.formatoHora.format(date));
			datosCambio.setNumSeq(Integer.parseInt(mensajeIso.getSecuencia()));
			datosCambio.setAuthName(mensajeIso.getAcquirer());
			datosCambio.setAuthId(mensajeIso.getAuthid());
			datosCambio.setReferencia(mensajeIso.getReferencia());
			datosCambio.setTerminal(mensajeIso.getTerminal());
			datosCambio.setAfiliacion(mensajeIso.getAfiliacion());
			datosCambio.setLote(mensajeIso.getBatchNum());
							
			double mtoDivisa = 0.0;
			try {
				
				// If the foreign-currency amount cannot be parsed, montoVuelto is set to 0.0.
				mtoDivisa= Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
			} catch (Exception e) {
			}
			
			datosCambio.setMontoVuelto(mtoDivisa);
	
			// With no currency in the reply, the requested currency is kept as the description and
			// mapped to its code. A reply currency that is a key in the private code table
			// replaces both. If neither holds, the currency fields stay unchanged.
			if(mensajeIso.getTipoMoneda().equals("")){
				datosCambio.setDescrMoneda(datosCambio.getTipoMoneda());
				datosCambio.setTipoMoneda(ConfiguracionCambio.getCodigoMonedaPrivado().get(datosCambio.getDescrMoneda()));
			}
			if((!mensajeIso.getTipoMoneda().equals("")) && ConfiguracionCambio.getCodigoMonedaPrivado().containsKey(mensajeIso.getTipoMoneda())){
				datosCambio.setDescrMoneda(mensajeIso.getTipoMoneda());
				String codMoneda = ConfiguracionCambio.getCodigoMonedaPrivado().get(mensajeIso.getTipoMoneda());
				datosCambio.setTipoMoneda(codMoneda);
			}
			
			// An acquirer name of "0" skips the acquirer code and name lookup.
			if(!datosCambio.getAuthName().equals("0"))	{
				datosCambio.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosCambio.getAuthName()));
				datosCambio.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosCambio.getCodigoAdquiriente()));				
			}			
	
			// Only "00" records the amount and prints the normal voucher; any other code prints an
			// error voucher carrying that code.
			if (datosCambio.getCodRespuesta().equals("00")) {
				transaccionAprobada = true;
				
				registrarMontoTxn();
				
				voucher();
				
			} else {				
				voucherError(1,true,datosCambio.getCodRespuesta());
			}
			
			// vtId is taken from the response before eliminarMarca runs.
			vtId = mensajeIso.getVtId();
	
			eliminarMarca();
		}
		else
		{
			log.error("postEnvio: respMessage vacio");
			
			// No reply and no advice: the code "VS" gets an error voucher, and a voucher failure
			// is escalated as "VR".
			datosCambio.setCodRespuesta("VS");
			
			try
			{							
				voucherError(1,true);
				
				datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
			}
			catch (VPosException e) 
			{
				log.error("postEnvio: VPosException", e);		
				datosCambio.setCodRespuesta("VR");		
				
				throw new VPosException("VR");
			}
		}				
		
		}
		catch (VPosException e) 
		{
			log.error("procesar: VPosException", e);

			// generaVoucher decides whether the error code gets a merchant receipt and voucher
			// path. The exception is rethrown either way.
			if (generaVoucher(e.getMessage()))
			{
				voucherError(0,false,e.getMessage());
				datosCambio.setReciboComercio(reciboComercio);
				datosCambio.setPathVoucher(getFileVoucher());
			}

			throw e;

		}
		finally 
		{
			try 
			{
				// A close failure throws "HA". Because it is thrown from finally, it replaces any
				// exception already propagating.
				socket.closeSocket();
			} 
			catch (SocketException e) 
			{
				log.error("procesar: finally SocketException", e);
				throw new VPosException("HA");
			}
		}	
	}	

	
	
	/**
	 * Rejects code "XB" or sequence "XG" and accepts everything else. The other values are only
	 * logged.
	 */
	protected boolean evaluarRespuestaTransaccionCambio(String codigo,String secuenciaMS,String vtIdMS) throws VPosException 
	{
		log.info("codigo -----------> " + codigo);
		log.info("secuenciaMS ------> " + secuenciaMS + " --->" + numSeq);
		log.info("vtIdMS -----------> " + vtIdMS + " --->" + vtId);
		
		if(codigo.equals("XB"))
			return false;
		
		if (secuenciaMS.equals("XG"))
			return false;
		
		return true;
	}
		
	/**
	 * Builds a control record from the values stored in datosCambio by enviarTrxHost, so it must
	 * run after the response fields are set. Write failures are wrapped in VPosException.
	 */
	@Override
	public void registrarMontoTxn() throws VPosException 
	{
		String data="";
		registroControlBean = new RegistroControlBean();

		registroControlBean.setTransCode(datosCambio.getTransCode());		
		registroControlBean.setAdquiriente(sistConfiguracion.getAcronimoAdquiriente(datosCambio.getAuthName()));
		registroControlBean.setCardName(datosCambio.getProducto());
		
		// Commas become dots so the stored amount always uses a dot as the decimal separator.
		String mtoAux = Conversion.formatMontoString(datosCambio.getMontoTransaccion().doubleValue()+datosCambio.getMontoServicios().doubleValue());
		mtoAux = mtoAux.replaceAll(",",".");
		registroControlBean.setMontoTransaccion(mtoAux);
		
		try{
			df=(DecimalFormat)(ConfiguracionVP.getFormatoMontoDec().clone());
			// If formatting throws, data stays "" and the discount field is stored empty.
			data=df.format(datosCambio.getMontoVuelto());
		    data=data.replace(',','.');
		}catch(Exception e){}
		
		registroControlBean.setMontoDescuento(data);
		
		registroControlBean.setBancoOrigenFondos("PetroApp");		
		registroControlBean.setTipoCuenta(datosCambio.getTipoMoneda());
		
		registroControlBean.setTelefonoEmisor(datosCambio.getTelefono());
		registroControlBean.setNumSeq(datosCambio.getNumSeq());
		registroControlBean.setFecha(datosCambio.getFechaMs());
		registroControlBean.setHora(datosCambio.getHoraMs());
		
		int batchNum=0;
		try{
			// A lote that is not numeric prints a stack trace and leaves the record's lote unset.
			batchNum=Integer.parseInt(datosCambio.getLote()+"");
			registroControlBean.setLote(RegistroControlBean.formatterLoteRemesa.format(batchNum)+"");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		registroControlBean.setAuthId(datosCambio.getAuthId());
		registroControlBean.setReferencia(datosCambio.getReferencia());
		registroControlBean.setTerminal(datosCambio.getTerminal());
		registroControlBean.setAfiliacion(datosCambio.getAfiliacion());
		registroControlBean.setMode(datosCambio.getModo());		
		registroControlBean.setRemesa(datosCambio.getRemesa());				
		
		// The default program name is kept unless services are positive. Example: transaction 0.0,
		// services 10.0 and transCode 100 give "PagoOLBPos"; a nonzero transaction gives
		// "CompraOLBPos"; transCode 150 restores the default.
		String nombrePrograma = "C@mbio";
		
		if (datosCambio.getMontoServicios() > 0.0){				
			try{
				df=(DecimalFormat)(ConfiguracionVP.getFormatoMontoDec().clone());
				data=df.format(datosCambio.getMontoServicios());
			    data=data.replace(',','.');
			}catch(Exception e){}
			
			registroControlBean.setMontoServicios(data);
			
			if (datosCambio.getMontoTransaccion() == 0.0)
				nombrePrograma = "PagoOLBPos";
			else
				nombrePrograma = "CompraOLBPos";
			
			if (datosCambio.getTransCode() == 150)
				nombrePrograma = "C@mbio";
		}
		
		registroControlBean.setNombrePrograma(nombrePrograma);
		
		try 
		{
			// armarTag serialises the bean, and registrarTrx stores that text under the current
			// vtId.
			String registro = registroControlBean.armarTag();
			ArchivoControl archivoControl = new ArchivoControl();
			archivoControl.registrarTrx(sistConfiguracion,vtId,registro);
			archivoControl = null;			
				
		} catch (Exception e) {
			log.error("registrarMontoTxn -  Exception ", e);
			throw new VPosException(e);
		}

	}		
	/**
	 * Returns the same DatosCambio instance given to the constructor, with the results filled in
	 * by enviarTrxHost.
	 */
	@Override
	public DatosCambio getDatosCambio() {
		return datosCambio;
	}

	
}
