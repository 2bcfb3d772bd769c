/*
 * Holds one exchange transaction's request, amounts, response and voucher data. Most members are
 * plain get/set pairs. A few accessors derive their values: the phone is joined from area and
 * number when an area is set, amounts are formatted through Conversion or a Petro crypto format,
 * and receipt text has "@ultimo" replaced. rellenarRespuesta copies a subset of the fields into a
 * DatosTransaccion tagged as product "CAMBIO".
 */
package ve.com.megasoft.cambio.bean;

import java.text.DecimalFormat;

import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class DatosCambio {
	private String producto = "";
	private int transCode = 0;
	private String tipoIdentificacion = "";
	private String cedulaIdentidad = "";
	private String vtId = "";
	private String modo = "";
	private String acqCode = "";
	private String telefono = "";
	private String issuerCode = "";
	private String telefonoComercio = "";
	private String criptograma = "";
	/**
	 * Amounts are boxed Doubles starting at 0.00; the setters store whatever they receive, null
	 * included.
	 */
	private Double montoTransaccion = 0.00;
	private Double montoServicios = 0.00;
	private Double montoCriptomoneda = 0.00;
	private Double montoVuelto = 0.00;
	private String areaTelefono = "";
	private String numeroTelefono = "";
	private String programa = "";
	private String codRespuesta = "";
	private String mensajeRespuesta = "";
	private String tipoMoneda = "";
	private String descrMoneda = "";
	/**
	 * tipoCuenta defaults to "0", but rellenarRespuesta sends an empty account type regardless.
	 */
	private String tipoCuenta = "0";
	private String descrCuenta = "";
	private int numSeq = 0;
	private String fechaMs = "";
	private String horaMs = "";
	private String authId = "";
	private String referencia = "";
	private String lote = "";
	private String remesa = "";
	private String terminal = "";
	private String afiliacion = "";
	/**
	 * authName also defaults to "0", and that value is what rellenarRespuesta passes as the
	 * authorizer name.
	 */
	private String authName = "0";
	private String codigoAdquiriente = "";
	private String nombreAdquiriente = "";
	private String voucher = "";
	private boolean soloVoucherCliente = false;
	private String reciboComercio = "";
	private String pathVoucher = "";
	private int numSeqX = 0;
	
	
	public String getProducto() {
		return producto;
	}
	public void setProducto(String producto) {
		this.producto = producto;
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
	public String getVtId() {
		return vtId;
	}
	public void setVtId(String vtId) {
		this.vtId = vtId;
	}
	public String getModo() {
		return modo;
	}
	public void setModo(String modo) {
		this.modo = modo;
	}
	public String getAcqCode() {
		return acqCode;
	}
	public void setAcqCode(String acqCode) {
		this.acqCode = acqCode;
	}
	
	public String getTelefono() {
		// A non-empty area takes priority over telefono: area "0414" with number "1234567" returns
		// "04141234567", whatever setTelefono stored.
		if (areaTelefono.length() > 0){
			return areaTelefono + numeroTelefono; 			
		}
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getIssuerCode() {
		return issuerCode;
	}
	public void setIssuerCode(String issuerCode) {
		this.issuerCode = issuerCode;
	}
	public String getTelefonoComercio() {
		return telefonoComercio;
	}
	public void setTelefonoComercio(String telefonoComercio) {
		this.telefonoComercio = telefonoComercio;
	}
	public String getCriptograma() {
		return criptograma;
	}
	public void setCriptograma(String criptograma) {
		this.criptograma = criptograma;
	}

	/**
	 * Returns the same field as getNombreAdquriente further down; both spellings read
	 * nombreAdquiriente.
	 */
	public String getNombreAdquiriente() {
		return nombreAdquiriente;
	}
	
	public Double getMontoTransaccion() {
		return montoTransaccion;
	}

	/**
	 * true selects Conversion.formatMontoString and false selects formatMontoEntero;
	 * rellenarRespuesta uses the false form.
	 */
	public String getMontoTransaccion(boolean caracterDecimal) {
		if (caracterDecimal)
			return Conversion.formatMontoString(montoTransaccion);
		else
			return Conversion.formatMontoEntero(montoTransaccion);
	}
	public String getMontoVuelto(boolean caracterDecimal) {
		if (caracterDecimal)
			return Conversion.formatMontoString(montoVuelto);
		else
			return Conversion.formatMontoEntero(montoVuelto);
	}

	/**
	 * The edited forms prepend one space to Conversion.formatMontoEdited's output.
	 */
	public String getMontoTransaccionEdited() {
		String stMonto;
		stMonto = " " + Conversion.formatMontoEdited(montoTransaccion);
		return stMonto;
	}
	

	public void setMontoTransaccion(Double montoTransaccion) {
		this.montoTransaccion = montoTransaccion;

	}
	
	public Double getMontoServicios() {
		return montoServicios;
	}
	public Double getMontoVuelto() {
		return montoVuelto;
	}

	public String getMontoVueltoEdited() {
		String stMonto;
		stMonto = " " + Conversion.formatMontoEdited(montoVuelto);
		return stMonto;
	}
	
	public void setMontoVuelto(Double montoVuelto) {
		this.montoVuelto = montoVuelto;
	}


	public String getMontoServiciosEdited() {
		String stMonto;
		stMonto = " " + Conversion.formatMontoEdited(montoServicios);
		return stMonto;
	}
	

	public void setMontoServicios(Double montoServicios) {
		this.montoServicios = montoServicios;

	}

	public Double getMontoCriptomoneda() {
		return montoCriptomoneda;
	}


	/**
	 * Formats on a clone of the Petro crypto format, leaving the shared instance untouched; any
	 * exception is swallowed and an empty string is returned.
	 */
	public String getMontoCriptomonedaEdited() {
		String stMonto = "";
		try{
        	DecimalFormat df = (DecimalFormat)ConfiguracionPetro.getFormatoMontoCripto().clone();
        	stMonto = df.format(montoCriptomoneda);
		}catch(Exception e){}
		return stMonto;
	}
	

	public void setMontoCriptomoneda(Double montoCriptomoneda) {
		this.montoCriptomoneda = montoCriptomoneda;

	}

	public String getPrograma() {
		return programa;
	}
	public void setPrograma(String programa) {
		this.programa = programa;
	}
	public String getCodRespuesta() {
		return codRespuesta;
	}
	public void setCodRespuesta(String codRespuesta) {
		this.codRespuesta = codRespuesta;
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
	public String getTipoCuenta() {
		return tipoCuenta;
	}
	public void setTipoCuenta(String tipoCuenta) {
		this.tipoCuenta = tipoCuenta;
	}
	public String getDescrCuenta() {
		return descrCuenta;
	}
	public void setDescrCuenta(String descrCuenta) {
		this.descrCuenta = descrCuenta;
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
	public String getAuthId() {
		return authId;
	}
	public void setAuthId(String authId) {
		this.authId = authId;
	}
	public String getReferencia() {
		return referencia;
	}
	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}
	public String getLote() {
		return lote;
	}
	public void setLote(String lote) {
		this.lote = lote;
	}

	public String getRemesa() {
		return remesa;
	}
	public void setRemesa(String remesa) {
		this.remesa = remesa;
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
	public void setNombreAdquiriente(String nombreAdquiriente) {
		this.nombreAdquiriente = nombreAdquiriente;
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
		// Each "@ultimo" marker in the receipt is replaced by a space before it is stored.
		this.reciboComercio = Util.replace(reciboComercio,"@ultimo"," ");
	}
	public String getPathVoucher() {
		return pathVoucher;
	}
	public void setPathVoucher(String pathVoucher) {
		this.pathVoucher = pathVoucher;
	}
	
	public void setAreaTelefono(String areaTelefono) {
		
		this.areaTelefono = areaTelefono;
	}
	public void setNumeroTelefono(String numeroTelefono) {
		
		this.numeroTelefono = numeroTelefono;
	}
	public int getNumSeqX() {
		return numSeqX;
	}
	public void setNumSeqX(int numSeqX) {
		this.numSeqX = numSeqX;
	}
	
	
	/**
	 * Builds a new DatosTransaccion on every call from the current field values; vtId becomes the
	 * virtual terminal and terminal becomes the tid.
	 */
	public DatosTransaccion rellenarRespuesta(){
		DatosTransaccion datosTransaccion = new DatosTransaccion();
			
		datosTransaccion.setCodRespuesta(codRespuesta);
		datosTransaccion.setMensajeRespuesta(mensajeRespuesta);
		datosTransaccion.setTerminalVirtual(vtId);
		// The int code goes out as its decimal text, for example 134 becomes "134".
		datosTransaccion.setTipoTransaccion(transCode + "");
		datosTransaccion.setNumSeq(numSeq);
		// The amount is sent in the integer form produced by Conversion.formatMontoEntero.
		datosTransaccion.setMontoTransaccion(getMontoTransaccion(false));
		datosTransaccion.setCedula(cedulaIdentidad);
		datosTransaccion.setFechaTransaccion(fechaMs);
		datosTransaccion.setHoraTransaccion(horaMs);
		datosTransaccion.setTipoProducto("CAMBIO");
		// The account type is always sent empty here, whatever tipoCuenta holds.
		datosTransaccion.setTipoCuenta("");
		datosTransaccion.setNombreVoucher(pathVoucher);
		datosTransaccion.setCopiaVoucher(soloVoucherCliente);
		datosTransaccion.setAuthId(authId);
		datosTransaccion.setNumeroReferencia(referencia);
		datosTransaccion.setNombreAutorizador(authName);
		datosTransaccion.setCodigoAdquiriente(codigoAdquiriente);
		datosTransaccion.setTid(terminal);
		datosTransaccion.setCodigoAfiliacion(afiliacion);
		datosTransaccion.setNumeroLote(lote);
		datosTransaccion.setTipoMoneda(tipoMoneda);
		// Uses plain Double-to-text conversion rather than Conversion: 10.0 becomes "10.0", and a
		// null montoVuelto becomes "null".
		datosTransaccion.setMontoDivisa(montoVuelto + "");
		
         	
		return datosTransaccion;
	}

	
}
