/*
 * Sends a type "50" exchange transaction, built from a DatosCambio, to the host as an ISO message.
 * It then writes the host's reply back into the same DatosCambio, issues vouchers and records
 * approved amounts in a control file. enviarTrxHost drives the exchange: it builds the request,
 * calls crearMarca, sends, and on a missing or rejected reply calls enviarReverso. On an approved
 * "00" reply it calls registrarMontoTxn and then voucher. datosCambio is the shared state:
 * registrarMontoTxn reads the authorizer, date, lot, change amount and currency fields that
 * enviarTrxHost fills in from the reply.
 */
package ve.com.megasoft.cambio.procesos;

import java.net.SocketException;
import java.text.DecimalFormat;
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
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class VueltoPrivado extends AbstractProceso {	
	/**
	 * Holds a clone of the configured decimal format, so the formatting in registrarMontoTxn does
	 * not work on the shared configured instance.
	 */
	private DecimalFormat df = null;
	private static final Logger log = LogManager.getLogger(VueltoPrivado.class);
	/**
	 * tipoTxn is fixed at "50", the same value that prefixes the Ib003 field built in
	 * enviarTrxHost.
	 */
	public VueltoPrivado(ConfiguracionVP sistConfiguracion, DatosCambio datosCambio) throws VPosException{
		super(sistConfiguracion,datosCambio);

		this.transCode = datosCambio.getTransCode();
		this.tipoTxn = "50";

		this.datosCambio = datosCambio;
	}

	@Override
	public void enviarTrxHost() throws VPosException{

		// vtId is read before anything else because both the sequence lookup and the vtId request
		// field use it.
		vtId = datosCambio.getVtId();

		try{
			try {

				// A failure here is logged and becomes VPosException "EH", which the outer catch
				// turns into an error voucher when generaVoucher allows it.
				this.instanciarISO();

			}catch(Exception ex){
				log.error("", ex);	
				throw new VPosException("EH");	
			}

			// The sequence is stored on datosCambio before sending, so the SeqNum sent matches
			// what the caller sees; an accepted reply later overwrites it with the host's value.
			numSeq=this.obtenerSecuencia(this.vtId,0);
			datosCambio.setNumSeq(numSeq);
			iso = mensajeIso.getIsoCmd();

			iso = mensajeIso.agregarInfoTranscode(this.transCode, iso, this.descTxn, this.sistConfiguracion.getRutaConf(),ConfiguracionVP.getVersionApp());

			// b004
			String amount = "";
			String amountVuelto = "";
			try {
				// The amount sent is transaction plus services, formatted with a cloned configured
				// format and then reduced by formatMontoEntero; if any step throws, amount stays
				// "" and b004 is sent empty.
				double mto = datosCambio.getMontoTransaccion()+datosCambio.getMontoServicios();
				DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
				amount = df.format(mto);
				amount = Conversion.formatMontoEntero(amount);
			} catch (Exception e1) {}

			// Each optional field is paired with its bitmap bit (32 AcqCode, 49 currency, 22 mode,
			// private bit 63 phone); every call reads the current bitmap, so bits accumulate.
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 32));
			iso.addField("AcqCode", datosCambio.getAcqCode());

			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 49));
			iso.addField("b049",datosCambio.getTipoMoneda());

			iso.addField("requestPrivateBmp",XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 63));
			iso.addField("Telefono",datosCambio.getTelefono());

			try{
				iso.addField("CID",datosCambio.getCedulaIdentidad());
				iso.addField("CIDType",datosCambio.getTipoIdentificacion());

				iso.addField("b004",amount);
				iso.addField("SeqNum", numSeq);
				iso.addField("vtId", vtId);

				// Builds a six-character code: tipoCuenta "1" gives "50"+"1"+"000" = "501000", and
				// "10" gives "50"+"10"+"00" = "501000".
				iso.addField("Ib003", "50"+datosCambio.getTipoCuenta()+(datosCambio.getTipoCuenta().length()>1?"00":"000"));

				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 22));
				iso.addField("Ib022", datosCambio.getModo());
				
				// setIsoCmd must come before getRequest so that the serialized request includes
				// the fields added above.
				mensajeIso.setIsoCmd(iso);
				reqMessage = mensajeIso.getRequest();

			}catch(Exception ex){
				log.error("", ex);	
				throw new VPosException("EH");	
			}

			try{
				// crearMarca runs before anything is sent; a failure aborts with the exception
				// message as the error code.
				crearMarca();

			}catch(Exception ex){
				log.error("enviar: SocketException", ex);
				throw new VPosException(ex.getMessage());
			}

			try{
				// A SocketException is logged and not rethrown, so processing falls through to the
				// null-reply branch when nothing was received; only the message "HA" also calls
				// eliminarMarca.
				respMessage = socket.enviarMensaje(reqMessage);

			}catch(SocketException e){
				log.error("enviar: SocketException", e);
				if ("HA".equals(e.getMessage())){
					eliminarMarca();
				}
			}

			if(respMessage!=null){
				mensajeIso.getResponse(respMessage);	
				// Logon
				if ( mensajeIso.getIsoCmd().getInt("forcedlogon") == 1 ){
					// A forcedlogon flag of 1 in the reply reloads logon configuration for "todas"
					// before the reply is evaluated.
					ConfiguracionLogon.iniConfLogon("todas");
				}

				// Datos para manejar en la impresion
				voucher = mensajeIso.getVoucher();
				// The customer-only voucher is used only when the reply flag equals 1.
				soloVoucherCliente = mensajeIso.getSoloVoucherCliente() == 1;
				boolean aceptado = evaluarRespuestaTransaccion( mensajeIso.getRespCode(),
						mensajeIso.getSecuencia(),	mensajeIso.getVtId());

				// Rejected reply: an error voucher is issued, then a reversal is attempted; the
				// code becomes "EE" if it was sent and "EC" otherwise. Exceptions here are only
				// logged, unlike the null-reply branch.
				if (aceptado == false){
					voucherError(1, true);
					try{
						boolean enviado = enviarReverso();
						if(enviado){
							datosCambio.setCodRespuesta("EE");
						}else{
							datosCambio.setCodRespuesta("EC");
						}
						datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
					} catch (Exception e) {
						log.error("procesar: VPosException", e);
					}
				}else{
					respCode = mensajeIso.getRespCode();

					datosCambio.setCodRespuesta(mensajeIso.getRespCode());
					// The host's non-blank description is preferred; otherwise the text comes from
					// TablaMensajes for the response code.
					if (mensajeIso.getDescRespuesta().trim().length() > 0){
						datosCambio.setMensajeRespuesta(mensajeIso.getDescRespuesta().trim());
					}else{
						datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
					}
					// The reply's date and time strings are concatenated and parsed as
					// yyyyMMddHHmmss, then reformatted with the control record's date and hour
					// formats.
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

					// The currency is cleared and set again only when the reply currency is a key
					// in the private currency map; the reply value becomes the description and the
					// mapped value becomes the code.
					datosCambio.setTipoMoneda("");
					double mtoDivisa = 0.0;
					try {
						mtoDivisa = Conversion.formatMontoDouble(mensajeIso.getMontoDivisa());
					} catch (Exception e1) {}
					// The change amount defaults to 0.0 when the reply's foreign amount cannot be
					// parsed.
					datosCambio.setMontoVuelto(mtoDivisa);

					if(!mensajeIso.getTipoMoneda().equals("") && ConfiguracionCambio.getCodigoMonedaPrivado().containsKey(mensajeIso.getTipoMoneda())){
						datosCambio.setDescrMoneda(mensajeIso.getTipoMoneda());
						String codMoneda = ConfiguracionCambio.getCodigoMonedaPrivado().get(mensajeIso.getTipoMoneda());
						datosCambio.setTipoMoneda(codMoneda);
					}

					// The acquirer code and name lookups are skipped when the authorizer name is
					// "0".
					if(!datosCambio.getAuthName().equals("0"))
					{
						datosCambio.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosCambio.getAuthName()));
						datosCambio.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosCambio.getCodigoAdquiriente()));
					}

					// Si  se aprobo, imprimir voucher
					if(datosCambio.getCodRespuesta().equals("00")){
						// Only "00" counts as approved; registrarMontoTxn runs before voucher, so
						// a recording failure throws into the outer catch and no approval voucher
						// is printed.
						transaccionAprobada = true;
						registrarMontoTxn();
						voucher();
					} else {
						voucherError(1, true, datosCambio.getCodRespuesta());
					} 					

					// The host's vtId replaces the local one; eliminarMarca is reached only after
					// an accepted reply has been fully processed.
					vtId = mensajeIso.getVtId();
					eliminarMarca();
				}

			} else {
				// Si respMessage es nulo y no se genero ningun error en el socket
				log.error("postEnvio: respMessage vacio");
				// "VS" is set first, so if voucherError or enviarReverso throws, the outcome is
				// rethrown as "VS".
				datosCambio.setCodRespuesta("VS");
				try {

					// Se envia reverso
					voucherError(1, true);
					boolean enviado = enviarReverso();

					if(enviado){
						datosCambio.setCodRespuesta("EE");
					}else{
						datosCambio.setCodRespuesta("EC");
					}
					datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
				}catch(VPosException e){
					log.error("postEnvio: VPosException", e);
					datosCambio.setCodRespuesta("VS");					
					throw new VPosException("VS");
				}
			}
		}catch(VPosException e){
			// For any VPosException, an error voucher is made only when generaVoucher accepts the
			// code; the receipt and voucher path are copied to datosCambio before rethrowing.
			log.error("procesar: VPosException", e);                       
			if ( generaVoucher(e.getMessage()) ) {
				voucherError(0, false, e.getMessage());
				datosCambio.setReciboComercio(reciboComercio);
				datosCambio.setPathVoucher(this.getFileVoucher());
			}
			throw e;
		}finally{
			// A failure closing the socket is only logged.
			try{
				// Runs on every path, including the rethrows above.
				socket.closeSocket();
			}catch(SocketException e){
				log.error("procesar: finally SocketException", e);
			}
		}


	}

	/**
	 * Returns false when codigo is "XB" or secuenciaMS is "XG", and true otherwise; the logs show
	 * the host values beside the local numSeq and vtId.
	 */
	protected boolean evaluarRespuestaTransaccionCambio(String codigo, String secuenciaMS, String vtIdMS) throws VPosException
	{
		log.info("codigo -----------> "+codigo);
		log.info("secuenciaMS ------> "+secuenciaMS+" --->"+numSeq);
		log.info("vtIdMS -----------> "+vtIdMS+" --->"+vtId);
		
		if(codigo.equals("XB")){
			return false;			
		}

		if(secuenciaMS.equals("XG")){
			return false;	
		}

		return true;
	}

	@Override
	public void registrarMontoTxn() throws VPosException
	{
		String data = "";
		// A fresh record is built from datosCambio on each call.
		registroControlBean = new RegistroControlBean();
		registroControlBean.setTransCode(datosCambio.getTransCode());

		registroControlBean.setAdquiriente(sistConfiguracion.getAcronimoAdquiriente(datosCambio.getAuthName()));

		registroControlBean.setCardName(datosCambio.getProducto());

		// Se debe guardar el monto con punto decimal
		String mtoAux = Conversion.formatMontoString(datosCambio.getMontoTransaccion() + datosCambio.getMontoServicios());
		// Any comma becomes a dot, e.g. "150,25" becomes "150.25", because the record keeps a dot
		// decimal separator.
		mtoAux = mtoAux.replaceAll(",", ".");
		registroControlBean.setMontoTransaccion(mtoAux);

		try {
			df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
			// If formatting fails, data stays "" and MontoDescuento is recorded empty.
			data = df.format(datosCambio.getMontoVuelto());
			data = data.replace(',','.');
		} catch (Exception e1) {}	
		registroControlBean.setMontoDescuento(data);	

		registroControlBean.setAcqcode(datosCambio.getAcqCode());
		registroControlBean.setBancoOrigenFondos(this.configuracionCambio.getBancoAcqcodec2p(datosCambio.getAcqCode()));
		// TipoCuenta receives the currency code mapped in enviarTrxHost, or "" when the reply
		// currency was not in the map.
		registroControlBean.setTipoCuenta(datosCambio.getTipoMoneda());
		registroControlBean.setTelefonoEmisor(datosCambio.getTelefono());

		registroControlBean.setNumSeq(datosCambio.getNumSeq());
		registroControlBean.setFecha(datosCambio.getFechaMs());
		registroControlBean.setHora(datosCambio.getHoraMs());
		int batchNum = 0;
		try {
			// On a parse failure the lot is left unset and the stack trace is printed; recording
			// continues.
			batchNum = Integer.parseInt(datosCambio.getLote() + "");
			registroControlBean.setLote(RegistroControlBean.formatterLoteRemesa.format(batchNum) + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		registroControlBean.setAuthId(datosCambio.getAuthId());
		registroControlBean.setReferencia(datosCambio.getReferencia());
		registroControlBean.setTerminal(datosCambio.getTerminal());
		registroControlBean.setAfiliacion(datosCambio.getAfiliacion());

		registroControlBean.setMode(datosCambio.getModo());
		registroControlBean.setRemesa(datosCambio.getRemesa());

		// The program name defaults to "C@mbio". With services above 0 it becomes "PagoOLBPos"
		// when the transaction amount is 0 and "CompraOLBPos" otherwise, unless transCode is 150;
		// e.g. services 10, transaction 0, transCode 150 gives "C@mbio".
		String nombrePrograma = "C@mbio";
		if (datosCambio.getMontoServicios() > 0){
			// Se debe guardar el monto con punto decimal
			
			try {	
				df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();				
				data = df.format(datosCambio.getMontoServicios());
				data = data.replace(',','.');
			} catch (Exception e1) {}	
			registroControlBean.setMontoServicios(data);
			if (datosCambio.getMontoTransaccion() == 0){
				nombrePrograma = "PagoOLBPos";
			}else{
				nombrePrograma = "CompraOLBPos";
			}
			if ( datosCambio.getTransCode()==150)
				nombrePrograma = "C@mbio";
		}

		registroControlBean.setNombrePrograma(nombrePrograma);
		try {
			// The tag is written under this.vtId; any failure is wrapped in VPosException.
			String registro = registroControlBean.armarTag();
			ArchivoControl archivoControl = new ArchivoControl();
			archivoControl.registrarTrx( this.sistConfiguracion, this.vtId, registro);
			archivoControl = null;
		} catch (Exception e) {
			log.error("registrarMontoTxn -  Exception ", e);
			throw new VPosException(e);
		}
	}

	@Override
	public DatosCambio getDatosCambio()
	{
		// Returns the same instance that enviarTrxHost fills in from the reply.
		return this.datosCambio;
	}

}
