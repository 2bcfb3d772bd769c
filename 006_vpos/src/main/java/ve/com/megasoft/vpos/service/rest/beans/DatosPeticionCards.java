/*
 * Request body for /vpos/metodo_cards, filled by Jackson from JSON through the setters. Every
 * field starts as an empty string, so a property missing from the JSON is not null. Its toString
 * is logged for each request and masks the card number, so only the last four digits reach the
 * log.
 */
package ve.com.megasoft.vpos.service.rest.beans;

import java.io.Serializable;

public class DatosPeticionCards   implements Serializable 
{
	private static final long serialVersionUID = 5633546820842641651L;

	private String accion = "";  
	
	
	private String cedula = "";
	
	
	private String numeroTarjeta="";	
	
	
	private String fechaVcmto = "";    
	
	
	private String puntosCanjear = "";
	
	
	private String puntosAcreditar = "";
	
	
	private String puntosDevolver = "";
	
	
	private String saldoPagar = "";
	
	
	private String tipoMonedero = "";
	
	
	private String interfazGrafica = "";

	private String vtId = "";

	private String numSeq = "";
	
	
	
	
	
	
	
	/**
	 * Resets ten fields; interfazGrafica and vtId keep their current values.
	 */
	public void clear(){
		this.accion = "";  
		this.cedula = "";
		this.numeroTarjeta="";	
		this.fechaVcmto = "";    
		this.puntosCanjear = "";
		this.puntosAcreditar = "";
		this.puntosDevolver = "";
		this.saldoPagar = "";
		this.tipoMonedero = "";
		this.numSeq="";
	}

	/**
	 * numeroTarjeta passes through enmascararTarjeta; interfazGrafica, vtId and numSeq are not
	 * included.
	 */
	@Override
	public String toString() {
		return "DatosPeticionCards [accion=" + accion + ", cedula=" + cedula 
				+ ", numeroTarjeta=" + enmascararTarjeta(numeroTarjeta) + ", fechaVcmto=" + fechaVcmto + ", puntosCanjear="+ puntosCanjear
				+ ", puntosAcreditar=" + puntosAcreditar + ", puntosDevolver=" + puntosDevolver
				+ ", saldoPagar=" + saldoPagar + ", tipoMonedero=" + tipoMonedero + "]";
	}

	/**
	 * Replaces every character except the last four with an asterisk. For example,
	 * 1234567890123456 (16 characters) becomes 12 asterisks followed by 3456. A null value, or one
	 * of four characters or fewer such as 1234, is returned unchanged.
	 */
	private static String enmascararTarjeta(String tarjeta) {
		if (tarjeta == null || tarjeta.length() <= 4) {
			return tarjeta;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tarjeta.length() - 4; i++) {
			sb.append('*');
		}
		sb.append(tarjeta.substring(tarjeta.length() - 4));
		return sb.toString();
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

	public String getNumeroTarjeta() {
		return numeroTarjeta;
	}

	public void setNumeroTarjeta(String numeroTarjeta) {
		this.numeroTarjeta = numeroTarjeta;
	}

	public String getFechaVcmto() {
		return fechaVcmto;
	}

	public void setFechaVcmto(String fechaVcmto) {
		this.fechaVcmto = fechaVcmto;
	}

	public String getPuntosCanjear() {
		return puntosCanjear;
	}

	public void setPuntosCanjear(String puntosCanjear) {
		this.puntosCanjear = puntosCanjear;
	}

	public String getPuntosAcreditar() {
		return puntosAcreditar;
	}

	public void setPuntosAcreditar(String puntosAcreditar) {
		this.puntosAcreditar = puntosAcreditar;
	}

	public String getPuntosDevolver() {
		return puntosDevolver;
	}

	public void setPuntosDevolver(String puntosDevolver) {
		this.puntosDevolver = puntosDevolver;
	}

	public String getSaldoPagar() {
		return saldoPagar;
	}

	public void setSaldoPagar(String saldoPagar) {
		this.saldoPagar = saldoPagar;
	}

	public String getTipoMonedero() {
		return tipoMonedero;
	}

	public void setTipoMonedero(String tipoMonedero) {
		this.tipoMonedero = tipoMonedero;
	}

	/**
	 * Despite the is prefix this returns the String value as stored; the JSON value arrives
	 * through setInterfazGrafica.
	 */
	public String isInterfazGrafica() {
		return interfazGrafica;
	}

	public void setInterfazGrafica(String interfazGrafica) {
		this.interfazGrafica = interfazGrafica;
	}

	public String getVtId() {
		return vtId;
	}

	public void setVtId(String vtId) {
		this.vtId = vtId;
	}

	public String getNumSeq() {
		return numSeq;
	}

	public void setNumSeq(String numSeq) {
		this.numSeq = numSeq;
	}
	
}
