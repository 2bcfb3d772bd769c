/*
 * Request body for /vpos/metodo, filled by Jackson from JSON through the setters. Every field
 * starts as an empty string or a blank char, so a property missing from the JSON leaves a non-null
 * default rather than null. toString supplies the text logged for each incoming request.
 */
package ve.com.megasoft.vpos.service.rest.beans;

import java.io.Serializable;

public class DatosPeticion implements Serializable {
	private static final long serialVersionUID = 5633546820842641651L;
	private String accion = "";
	private String cedula = "";
	private String montoTransaccion = "";
	private String montoAvanceRetiro = "";
	private String montoDonativo = "";
	private String tipoCuenta = "";
	/**
	 * The only non-String field; in JSON it is supplied as a single-character string.
	 */
	private char tipoTarjeta = ' ';
	private String terminalVirtual = "";
	private String numSeq = "";
	private String numeroAutorizacion = "";
	private String tipoMoneda = "";

	/**
	 * Resets eight fields to their initial values; montoAvanceRetiro, montoDonativo and tipoMoneda
	 * keep whatever they held.
	 */
	public void clear(){
		this.accion = "";
		this.cedula = "";
		this.montoTransaccion = "";
		this.tipoCuenta = "";
		this.tipoTarjeta = ' ';
		this.terminalVirtual = "";
		this.numSeq = "";
		this.numeroAutorizacion = "";
	}
	
	
	
	public String getAccion() {
		return accion;
	}
	public void setAccion(String accion) {
		this.accion = accion;
	}

	public String getCedula() {
		return cedula;
	}
	public void setCedula(String cedula) {
		this.cedula = cedula;
	}
	
	public String getMontoTransaccion() {
		return montoTransaccion;
	}
	public void setMontoTransaccion(String montoTransaccion) {
		this.montoTransaccion = montoTransaccion;
	}

	public String getMontoAvanceRetiro() {
		return montoAvanceRetiro;
	}



	public void setMontoAvanceRetiro(String avanceRetiro) {
		this.montoAvanceRetiro = avanceRetiro;
	}



	public String getMontoDonativo() {
		return montoDonativo;
	}
	public void setMontoDonativo(String montoDonativo) {
		this.montoDonativo = montoDonativo;
	}

	public String getTipoCuenta() {
		return tipoCuenta;
	}
	public void setTipoCuenta(String tipoCuenta) {
		this.tipoCuenta = tipoCuenta;
	}

	public char getTipoTarjeta() {
		return tipoTarjeta;
	}
	public void setTipoTarjeta(char tipoTarjeta) {
		this.tipoTarjeta = tipoTarjeta;
	}
	
	public String getTerminalVirtual() {
		return terminalVirtual;
	}
	public void setTerminalVirtual(String terminalVirtual) {
		this.terminalVirtual = terminalVirtual;
	}
	public String getNumSeq() {
		return numSeq;
	}
	public void setNumSeq(String numSeq) {
		this.numSeq = numSeq;
	}
	public String getTipoMoneda() {
		return tipoMoneda;
	}
	public void setTipoMoneda(String tipoMoneda) {
		this.tipoMoneda = tipoMoneda;
	}

	public String getNumeroAutorizacion() {
		return numeroAutorizacion;
	}
	public void setNumeroAutorizacion(String numeroAutorizacion) {
		this.numeroAutorizacion = numeroAutorizacion;
	}



	/**
	 * Logged as-is on every request; montoAvanceRetiro and tipoMoneda are left out, and the other
	 * fields are printed unmasked.
	 */
	@Override
	public String toString() {
		return "DatosPeticion [accion=" + accion + ", cedula=" + cedula + ", montoTransaccion=" + montoTransaccion
				+ ", montoDonativo=" + montoDonativo + ", tipoCuenta=" + tipoCuenta + ", tipoTarjeta=" + tipoTarjeta
				+ ", terminalVirtual=" + terminalVirtual + ", numSeq=" + numSeq + ", numeroAutorizacion=" + numeroAutorizacion + "]";
	}




	
}
