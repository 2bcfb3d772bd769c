/*
 * Holds the request and response fields of one transaction as a mutable bean and turns them into a
 * DatosTransaccion. The constructor gives every field a non-null default, and the setters store
 * values unchanged except for the merchant receipt. rellenarRespuesta copies the fields across,
 * writes amounts as digit-only strings, and adds the authorization and acquirer fields only when
 * the response code is "00".
 */
package ve.com.megasoft.presidents.bean;

import java.text.DecimalFormat;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class DatosPresidents {
	

	private int transCode;
	private String tipoIdentificacion;
	private String cedulaIdentidad;
	private Double montoCompra;
	private String tipoMoneda;
	private String descrMoneda;
	private String tipoProducto;
	private String descrProducto;
	private Double montoDivisa;
	private String codigoOTP;
	private String codAutorizacion;
	private String vtId;
	private int modoCaptura;
	
	private int numSeqX;
	private String codRespuesta;
	private String mensajeRespuesta;
	private int numSeq;
	private String fechaMs;
	private String horaMs;
	private String lote;
	private String terminal;
	private String afiliacion;
	private String authId;
	private String authName;
	private String codigoAdquiriente;
	private String nombreAdquiriente;	
	private String voucher;
	private boolean soloVoucherCliente;
	private String reciboComercio;
	private String pathVoucher;
	
	/**
	 * Strings default to "" except tipoMoneda, tipoProducto and authName, which default to "0",
	 * and modoCaptura defaults to 2; with these defaults rellenarRespuesta can call equals on
	 * codRespuesta before any setter has run.
	 */
	public  DatosPresidents() {
		transCode 			= 0;
		tipoIdentificacion 	= "";
		cedulaIdentidad		= "";
		montoCompra 		= 0.0;
		tipoMoneda 			= "0";
		descrMoneda			= "";
		tipoProducto 		= "0";
		descrProducto		= "";
		montoDivisa			= 0.0;
		codigoOTP			= "";
		codAutorizacion		= "";
		vtId				= "";
		modoCaptura			= 2;
		
		numSeqX	= 0;
		codRespuesta="";		
		mensajeRespuesta="";
		numSeq=0;
		fechaMs="";
		horaMs="";
		lote="";
		terminal="";
		afiliacion="";
		authId="";
		authName="0";
		codigoAdquiriente="";
		nombreAdquiriente="";
		voucher="";
		soloVoucherCliente=false;
		reciboComercio="";
		pathVoucher="";
		
	}
	
	public int getTransCode() {
		return transCode;
	}
	public void setTransCode(int transCode) {
		this.transCode = transCode;
	}
	public String getTipoIdentificacion() {
		return tipoIdentificacion;
	}
	public void setTipoIdentificacion(String tipoIdentificacion) {
		this.tipoIdentificacion = tipoIdentificacion;
	}
	public String getCedulaIdentidad() {
		return cedulaIdentidad;
	}
	public void setCedulaIdentidad(String cedulaIdentidad) {
		this.cedulaIdentidad = cedulaIdentidad;
	}
	public Double getMontoCompra() {
		return montoCompra;
	}
	/**
	 * Uses Conversion to format with or without the decimal character; a montoCompra set to null
	 * fails with NullPointerException when doubleValue unboxes it.
	 */
	public String getMontoCompra(boolean caracterDecimal) {
		if( caracterDecimal )
			return Conversion.formatMontoString(montoCompra.doubleValue());
		else
			return Conversion.formatMontoEntero(montoCompra.doubleValue());
		
	}
	public void setMontoCompra(Double montoCompra) {
		this.montoCompra = montoCompra;
	}
	public String getTipoMoneda() {
		return tipoMoneda;
	}
	public void setTipoMoneda(String tipoMoneda) {
		this.tipoMoneda = tipoMoneda;
	}
	public String getDescrMoneda() {
		return descrMoneda;
	}
	public void setDescrMoneda(String descrMoneda) {
		this.descrMoneda = descrMoneda;
	}
	public String getTipoProducto() {
		return tipoProducto;
	}
	public void setTipoProducto(String tipoProducto) {
		this.tipoProducto = tipoProducto;
	}
	public String getDescrProducto() {
		return descrProducto;
	}
	public void setDescrProducto(String descrProducto) {
		this.descrProducto = descrProducto;
	}
	public Double getMontoDivisa() {
		return montoDivisa;
	}
	/**
	 * Same formatting choice as getMontoCompra(boolean), applied to montoDivisa, with the same
	 * null rule.
	 */
	public String getMontoDivisa(boolean caracterDecimal) {
		if( caracterDecimal )
			return Conversion.formatMontoString(montoDivisa.doubleValue());
		else 
			return Conversion.formatMontoEntero(montoDivisa.doubleValue());
		
	}
	public void setMontoDivisa(Double montoDivisa) {
		this.montoDivisa = montoDivisa;
	}
	public String getCodigoOTP() {
		return codigoOTP;
	}
	public void setCodigoOTP(String codigoOTP) {
		this.codigoOTP = codigoOTP;
	}
	public String getCodAutorizacion() {
		return codAutorizacion;
	}
	public void setCodAutorizacion(String codAutorizacion) {
		this.codAutorizacion = codAutorizacion;
	}
	public String getVtId() {
		return vtId;
	}
	public void setVtId(String vtId) {
		this.vtId = vtId;
	}
	
	public int getModoCaptura() {
		return modoCaptura;
	}

	public void setModoCaptura(int modoCaptura) {
		this.modoCaptura = modoCaptura;
	}
	public int getNumSeqX() {
		return numSeqX;
	}
	public void setNumSeqX(int numSeqX) {
		this.numSeqX = numSeqX;
	}
	public String getCodRespuesta() {
		return codRespuesta;
	}
	public void setCodRespuesta(String codRespuesta) {
		this.codRespuesta = codRespuesta;
	}
	public String getMensajeRespuesta() {
		return mensajeRespuesta;
	}
	public void setMensajeRespuesta(String mensajeRespuesta) {
		this.mensajeRespuesta = mensajeRespuesta;
	}
	public int getNumSeq() {
		return numSeq;
	}
	public void setNumSeq(int numSeq) {
		this.numSeq = numSeq;
	}
	public String getFechaMs() {
		return fechaMs;
	}
	public void setFechaMs(String fechaMs) {
		this.fechaMs = fechaMs;
	}
	public String getHoraMs() {
		return horaMs;
	}
	public void setHoraMs(String horaMs) {
		this.horaMs = horaMs;
	}
	public String getLote() {
		return lote;
	}
	public void setLote(String lote) {
		this.lote = lote;
	}
	public String getTerminal() {
		return terminal;
	}
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	public String getAfiliacion() {
		return afiliacion;
	}
	public void setAfiliacion(String afiliacion) {
		this.afiliacion = afiliacion;
	}
	public String getAuthId() {
		return authId;
	}
	public void setAuthId(String authId) {
		this.authId = authId;
	}
	public String getAuthName() {
		return authName;
	}
	public void setAuthName(String authName) {
		this.authName = authName;
	}
	public String getCodigoAdquiriente() {
		return codigoAdquiriente;
	}
	public void setCodigoAdquiriente(String codigoAdquiriente) {
		this.codigoAdquiriente = codigoAdquiriente;
	}
	public String getNombreAdquriente() {
		return nombreAdquiriente;
	}
	public void setNombreAdquiriente(String nombreAdquriente) {
		this.nombreAdquiriente = nombreAdquriente;
	}
	public String getVoucher() {
		return voucher;
	}
	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}
	public boolean isSoloVoucherCliente() {
		return soloVoucherCliente;
	}
	public void setSoloVoucherCliente(boolean soloVoucherCliente) {
		this.soloVoucherCliente = soloVoucherCliente;
	}
	public String getReciboComercio() {
		return reciboComercio;
	}
	public void setReciboComercio(String reciboComercio) {
		// Stores the result of Util.replace on the "@ultimo" marker and a space, not the raw
		// argument, so getReciboComercio returns that replaced text.
		this.reciboComercio = Util.replace(reciboComercio,"@ultimo"," ");
	}

	public String getPathVoucher() {
		return pathVoucher;
	}
	public void setPathVoucher(String pathVoucher) {
		this.pathVoucher = pathVoucher;
	}

	/**
	 * Builds a new DatosTransaccion on each call and leaves this bean unchanged; the response code
	 * must be non-null because it is compared with "00".
	 */
	public DatosTransaccion rellenarRespuesta() {
		DatosTransaccion datosTransaccion = new DatosTransaccion();
		String data = "";
		datosTransaccion.setCodRespuesta(getCodRespuesta());			
		datosTransaccion.setMensajeRespuesta(getMensajeRespuesta());	
		// Type and product label are fixed constants here, whatever tipoProducto or descrProducto
		// hold.
		datosTransaccion.setTipoTransaccion("159");					
		datosTransaccion.setTipoProducto("BANPLUS PAY");							
		datosTransaccion.setTerminalVirtual(this.getVtId());
		datosTransaccion.setNombreVoucher(this.getPathVoucher());
		datosTransaccion.setCopiaVoucher(this.isSoloVoucherCliente());
		
		// Amounts are sent without thousands or decimal separators
		DecimalFormat df = null;
		  try {
			  // Clones the configured format so that this code formats with its own DecimalFormat
			  // instance; DecimalFormat is not synchronized.
			  df = (DecimalFormat)ConfiguracionVP.getFormatoMontoDec().clone();		
			  data = df.format(this.getMontoCompra());
			  // Removes both separators so the amount is digits only: for example, a formatted
			  // "1.234,50" becomes "123450" after these two replaces.
			  data = Util.replace(data, ",", "");
			  data = Util.replace(data, ".", "");
		  }catch (Exception e) {

		  }            	  
		// If the formatting above threw, data is still "" and an empty amount is sent.
		datosTransaccion.setMontoTransaccion(data);	
		// Concatenating with "" turns a null tipoMoneda into the text "null" instead of passing
		// null.
		datosTransaccion.setTipoMoneda(this.getTipoMoneda()+"");								
		datosTransaccion.setDescrMoneda(this.getDescrMoneda());							
		datosTransaccion.setFechaTransaccion(this.getFechaMs());						
		datosTransaccion.setHoraTransaccion(this.getHoraMs());							
		datosTransaccion.setNumSeq(this.getNumSeq());									
		// Authorizer, acquirer, lot, affiliation, terminal, auth id, reference and foreign amount
		// are set only for code "00"; for any other code this method does not set them.
		if( this.getCodRespuesta().equals("00")) {										
			datosTransaccion.setNombreAutorizador(this.getAuthName());					
			datosTransaccion.setCodigoAdquiriente(this.getCodigoAdquiriente());			
			datosTransaccion.setNombreAdquiriente(this.getNombreAdquriente());			
			datosTransaccion.setNumeroLote(this.getLote()+"");							
			datosTransaccion.setCodigoAfiliacion(this.getAfiliacion());						
			datosTransaccion.setTid(this.getTerminal());									
			datosTransaccion.setAuthId(this.getAuthId());									
			// The reference number comes from codigoOTP, not codAutorizacion.
			datosTransaccion.setNumeroReferencia(this.getCodigoOTP());						
			
			try {
				  // Formats montoDivisa with a fresh clone and the same separator stripping as the
				  // purchase amount, so both amounts have the same digit-only form.
				  df = (DecimalFormat)ConfiguracionVP.getFormatoMontoDec().clone();		
				  data = df.format(this.getMontoDivisa());
				  data = Util.replace(data, ",", "");
				  data = Util.replace(data, ".", "");
			}catch (Exception e) {

			}					
			datosTransaccion.setMontoDivisa(data);		
		}       

		return datosTransaccion;

	}
    
	
	
}
