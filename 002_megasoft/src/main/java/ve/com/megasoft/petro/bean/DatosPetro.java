/*
 * Holds the data of one transaction as a mutable bean: fiat, foreign currency and crypto amounts,
 * the customer's identification and phone, the authorizer's response fields and the receipt texts.
 * Most members only store and return a value, but a few derive one. The total adds the fiat and
 * service amounts. The edited amount getters format through Conversion or a cloned DecimalFormat
 * taken from ConfiguracionPetro. The phone is built from area and number whenever an area was set.
 * The merchant receipt has its marker replaced as it is stored. No call order is required; each
 * field starts from the default shown in its declaration.
 */
package ve.com.megasoft.petro.bean;

import java.text.DecimalFormat;

import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class DatosPetro {
	private int transCode = 0;
	/**
	 * The Double amounts are unboxed by getMontoTransaccion and the formatting getters, so their
	 * setters should receive non-null values.
	 */
	private Double montoFiat = 0d;
	private String tipoMonedaFiat = "";
	private String descrMonedaFiat = "";
	private String cedula = "";
	private String tipoIdentificacion = "";
	private String telefono = "";
	private int modoCaptura = 2;
	private Double montoDivisa = 0d;
	private String tipoMoneda = "";
	private String descrMoneda = "";
	private Double montoServicios = 0d;
	/**
	 * Area and number have setters but no getters; they are read only inside getTelefono, where
	 * they take precedence over telefono.
	 */
	private String areaTelefono = "";
	private String numeroTelefono = "";
	private Double montoCriptomoneda = 0d;
	private String tipoCriptomoneda = "";	
	private String descrCriptomoneda = "";
	private String referenciaCripto = "";
	private String qrURL = "";
	private String vtId = "";
	private String codRespuesta = "";
	private String mensajeRespuesta = "";
	private int numSeq = 0;
	private String fechaMs = "";
	private String horaMs = "";
	private String lote = "";
	private String terminal = "";
	private String afiliacion = "";
	private String codigoOTP = "";
	/**
	 * Starts as "0" rather than an empty string, unlike the other text fields.
	 */
	private String authName = "0";
	private String authId = "";
	private String codigoAdquiriente = "";
	private String nombreAdquiriente = "";
	private String voucher = "";
	private boolean soloVoucherCliente = false;
	private String reciboComercio = "";
	private String pathVoucher = "";
	
	public int getTransCode() {
		return transCode;
	}
	public void setTransCode(int transCode) {
		this.transCode = transCode;
	}
	public String getCedula() {
		return cedula;
	}
	public void setCedula(String cedula) {
		this.cedula = cedula;
	}
	
	public String getTipoIdentificacion() {
		return tipoIdentificacion;
	}
	public void setTipoIdentificacion(String tipoIdentificacion) {
		this.tipoIdentificacion = tipoIdentificacion;
	}
	
	public int getModoCaptura() {
		return modoCaptura;
	}
	public void setModoCaptura(int modoCaptura) {
		this.modoCaptura = modoCaptura;
	}
	
	/**
	 * Adds the fiat and service amounts, for example 100.0 + 5.5 gives 105.5. If either field is
	 * null, unboxing throws NullPointerException.
	 */
	public Double getMontoTransaccion() {
		return (this.montoFiat + this.montoServicios);
	}	
	
	public Double getMontoFiat() {
		return montoFiat;
	}
	
	public String getMontoFiatEdited() {
		return Conversion.formatMontoEdited(montoFiat);
	}	
	
	public void setMontoFiat(Double montoFiat) {
		this.montoFiat = montoFiat;
	}
	
	public Double getMontoServicios() {
		return montoServicios;
	}

	/**
	 * Prefixes a single space to the formatted service amount, which getMontoFiatEdited does not
	 * do.
	 */
	public String getMontoServiciosEdited() {
		return " " + Conversion.formatMontoEdited(montoServicios.doubleValue());
	}	
	
	public void setMontoServicios(Double montoServicios) {
		this.montoServicios = montoServicios;
	}	
	
	public String getTipoMonedaFiat() {
		return tipoMonedaFiat;
	}

	public void setTipoMonedaFiat(String tipoMonedaFiat) {
		this.tipoMonedaFiat = tipoMonedaFiat;
	}

	public String getDescrMonedaFiat() {
		return descrMonedaFiat;
	}
	
	public void setDescrMonedaFiat(String descrMonedaFiat) {
		this.descrMonedaFiat = descrMonedaFiat;
	}
	
	public String getMontoDivisa(boolean caracterDecimal) {
		if (caracterDecimal) {
			return Conversion.formatMontoString(montoDivisa.doubleValue());
		} else {
			return Conversion.formatMontoEntero(montoDivisa.doubleValue());
		}
	}	
	
	public Double getMontoDivisa() {
		return montoDivisa;
	}

	public void setMontoDivisa(Double montoDivisa) {
		this.montoDivisa = montoDivisa;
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
	
	public Double getMontoCriptomoneda() {
		return montoCriptomoneda;
	}
	
	/**
	 * Clones the shared DecimalFormat so this call works on its own copy and leaves the configured
	 * instance unchanged. Any exception, such as a null format or a null amount, is swallowed, and
	 * the method returns an empty string.
	 */
	public String getMontoCriptomonedaEdited() {
		String stMonto = "";
		try {
			DecimalFormat df = (DecimalFormat) ConfiguracionPetro.getFormatoMontoCripto().clone();
			stMonto = df.format(this.montoCriptomoneda);
		} catch (Exception e){
			
		}
		return stMonto;
	}	
	
	public void setMontoCriptomoneda(Double montoCriptomoneda) {
		this.montoCriptomoneda = montoCriptomoneda;
	}
	
	public String getTipoCriptomoneda() {
		return tipoCriptomoneda;
	}
	
	public void setTipoCriptomoneda(String tipoCriptomoneda) {
		this.tipoCriptomoneda = tipoCriptomoneda;
	}
	
	public String getDescrCriptomoneda() {
		return descrCriptomoneda;
	}
	
	public void setDescrCriptomoneda(String descrCriptomoneda) {
		this.descrCriptomoneda = descrCriptomoneda;
	}

	public String getReferenciaCripto() {
		return referenciaCripto;
	}

	public void setReferenciaCripto(String referenciaCripto) {
		this.referenciaCripto = referenciaCripto;
	}

	public String getQrURL() {
		return qrURL;
	}

	public void setQrURL(String qrURL) {
		this.qrURL = qrURL;
	}

	public String getVtId() {
		return vtId;
	}

	public void setVtId(String vtId) {
		this.vtId = vtId;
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

	public void setAreaTelefono(String areaTelefono) {
		this.areaTelefono = areaTelefono;
	}

	public void setNumeroTelefono(String numeroTelefono) {
		this.numeroTelefono = numeroTelefono;
	}

	/**
	 * If an area was set, returns area followed by number and ignores telefono; for example "0212"
	 * and "5551234" give "02125551234". With an empty area, returns the value from setTelefono. A
	 * null area makes the length check throw, so setAreaTelefono should not receive null.
	 */
	public String getTelefono() {
		if (areaTelefono.length() > 0) {
		  return areaTelefono + numeroTelefono;
		}
		return telefono;
	}

	/**
	 * Only used by getTelefono when areaTelefono is empty; otherwise this value is shadowed.
	 */
	public void setTelefono(String telefono) {
		this.telefono = telefono;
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
	
	public String getAuthName() {
		return authName;
	}

	public void setAuthName(String authName) {
		this.authName = authName;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getCodigoAdquiriente() {
		return codigoAdquiriente;
	}

	public void setCodigoAdquiriente(String codigoAdquiriente) {
		this.codigoAdquiriente = codigoAdquiriente;
	}
	
	public String getCodigoOTP() {
		return codigoOTP;
	}

	public void setCodigoOTP(String codigoOTP) {
		this.codigoOTP = codigoOTP;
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
		this.reciboComercio = Util.replace(reciboComercio, "@ultimo", " ");
	}

	
	public String getPathVoucher() {
		return pathVoucher;
	}

	/**
	 * Stored exactly as given; nothing here checks that the path exists or is non-empty.
	 */
	public void setPathVoucher(String pathVoucher) {
		this.pathVoucher = pathVoucher;
	}	
}
