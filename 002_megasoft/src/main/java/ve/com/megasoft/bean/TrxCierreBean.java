/*
 * Holds one card transaction's data for a closing run as plain mutable properties with no logic:
 * every getter returns the field as stored and every setter overwrites it without checks, so a
 * null passed to a setter is kept. Fields start at non-null defaults (empty strings, zeros, 0.0),
 * except vtId, fechaTrxVS and fechaHoraMS, which start as null, so readers of those three must
 * handle null until they are set.
 */
package ve.com.megasoft.bean;

import java.util.Date;

public class TrxCierreBean {
	
	/**
	 * No initializer, so this is null until setVtId is called; the same holds for fechaTrxVS
	 * below.
	 */
	private String vtId;
	private Date fechaTrxVS;
	/**
	 * The two card-number strings are independent: neither setter derives one from the other, so
	 * callers must fill each one themselves.
	 */
	private String panEncriptado = "";
	private String panEnmascarado = "";
	private String tipoTarjeta = "";
	/**
	 * Primitive int, so an unset transaction code reads as 0 and cannot be told apart from a real
	 * code of 0.
	 */
	private int transCode = 0;
	/**
	 * Starts at -1 rather than 0, so -1 marks an entry mode that was never set; because it is
	 * boxed, a setter call can also make it null.
	 */
	private Integer posEntryMode = new Integer(-1);
	/**
	 * The Double amounts start at 0.0 but are boxed, so code that unboxes them gets a
	 * NullPointerException if a setter stored null.
	 */
	private Double montoCompra = new Double(0.0);
	private Double montoAvance = new Double(0.0);
	private String tipoCuenta = "";
	private int seqNum = 0;
	/**
	 * Explicitly null, unlike the String fields, so this timestamp stays absent until it is set.
	 */
	private Date fechaHoraMS = null;
	private String authName = "";
	private String adquiriente = "";
	private int codMarcaTarjeta = 0;
	private String cardName = "";
	private String terminal = "";
	private String afiliacion = "";
	/**
	 * As with the other int identifiers here (reference, batch and sequence numbers), 0 is the
	 * unset default.
	 */
	private int authId = 0;
	private int numeroReferencia = 0;
	private int batchNum = 0;
	private int seqRemesa = 0;
	private String nombreBanco = "";
	private String nombreMarcaTarjeta = "";
	private String fechaContable = "";
	private Double montoDiferencia = new Double(0.0);
	private Double montoDescuento = new Double(0.0);
	/**
	 * Unlike the other strings, this defaults to the text "0" rather than empty, so an unset loan
	 * number reads as "0".
	 */
	private String numeroPrestamo = "0";
	/**
	 * Kept apart from transCode; no setter copies one into the other.
	 */
	private int transCodeOriginal = 0;
	/**
	 * Voucher texts are stored as whole strings, and this bean does no formatting of them.
	 */
	private String voucherSumarios = "";
	private String voucherTransacciones = "";
	private int accionEjecutar = 0;
	/**
	 * The summary fields (lote, date, time and amount) are all text, including the amount, unlike
	 * the Double amounts above, so no number parsing happens here.
	 */
	private String lote = "";
	private String fechaResumen = "";
	private String horaResumen = "";
	private String montoResumen = "";
	
	public String getVtId() {
		return vtId;
	}
	public void setVtId(String vtId) {
		this.vtId = vtId;
	}
	public Date getFechaTrxVS() {
		return fechaTrxVS;
	}
	public void setFechaTrxVS(Date fechaTrxVS) {
		this.fechaTrxVS = fechaTrxVS;
	}
	public String getPanEncriptado() {
		return panEncriptado;
	}
	public void setPanEncriptado(String panEncriptado) {
		this.panEncriptado = panEncriptado;
	}
	public String getPanEnmascarado() {
		return panEnmascarado;
	}
	public void setPanEnmascarado(String panEnmascarado) {
		this.panEnmascarado = panEnmascarado;
	}
	public String getTipoTarjeta() {
		return tipoTarjeta;
	}
	public void setTipoTarjeta(String tipoTarjeta) {
		this.tipoTarjeta = tipoTarjeta;
	}
	public int getTransCode() {
		return transCode;
	}
	public void setTransCode(int transCode) {
		this.transCode = transCode;
	}
	/**
	 * Returns null if setPosEntryMode was given null, and -1 if it was never called.
	 */
	public Integer getPosEntryMode() {
		return posEntryMode;
	}
	public void setPosEntryMode(Integer posEntryMode) {
		this.posEntryMode = posEntryMode;
	}
	public Double getMontoCompra() {
		return montoCompra;
	}
	/**
	 * Stores the reference given, including null, with no rounding or sign check.
	 */
	public void setMontoCompra(Double montoCompra) {
		this.montoCompra = montoCompra;
	}
	public Double getMontoAvance() {
		return montoAvance;
	}
	public void setMontoAvance(Double montoAvance) {
		this.montoAvance = montoAvance;
	}
	public String getTipoCuenta() {
		return tipoCuenta;
	}
	public void setTipoCuenta(String tipoCuenta) {
		this.tipoCuenta = tipoCuenta;
	}
	public int getSeqNum() {
		return seqNum;
	}
	public void setSeqNum(int seqNum) {
		this.seqNum = seqNum;
	}
	public Date getFechaHoraMS() {
		return fechaHoraMS;
	}
	public void setFechaHoraMS(Date fechaHoraMS) {
		this.fechaHoraMS = fechaHoraMS;
	}
	public String getAuthName() {
		return authName;
	}
	public void setAuthName(String authName) {
		this.authName = authName;
	}
	public String getAdquiriente() {
		return adquiriente;
	}
	public void setAdquiriente(String adquiriente) {
		this.adquiriente = adquiriente;
	}
	public int getCodMarcaTarjeta() {
		return codMarcaTarjeta;
	}
	public void setCodMarcaTarjeta(int codMarcaTarjeta) {
		this.codMarcaTarjeta = codMarcaTarjeta;
	}
	public String getCardName() {
		return cardName;
	}
	public void setCardName(String cardName) {
		this.cardName = cardName;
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
	public int getAuthId() {
		return authId;
	}
	public void setAuthId(int authId) {
		this.authId = authId;
	}
	public int getNumeroReferencia() {
		return numeroReferencia;
	}
	public void setNumeroReferencia(int numeroReferencia) {
		this.numeroReferencia = numeroReferencia;
	}
	public int getBatchNum() {
		return batchNum;
	}
	public void setBatchNum(int batchNum) {
		this.batchNum = batchNum;
	}
	public int getSeqRemesa() {
		return seqRemesa;
	}
	public void setSeqRemesa(int seqRemesa) {
		this.seqRemesa = seqRemesa;
	}
	public String getNombreBanco() {
		return nombreBanco;
	}
	public void setNombreBanco(String nombreBanco) {
		this.nombreBanco = nombreBanco;
	}
	public String getNombreMarcaTarjeta() {
		return nombreMarcaTarjeta;
	}
	public void setNombreMarcaTarjeta(String nombreMarcaTarjeta) {
		this.nombreMarcaTarjeta = nombreMarcaTarjeta;
	}
	public String getFechaContable() {
		return fechaContable;
	}
	public void setFechaContable(String fechaContable) {
		this.fechaContable = fechaContable;
	}
	public Double getMontoDiferencia() {
		return montoDiferencia;
	}
	public void setMontoDiferencia(Double montoDiferencia) {
		this.montoDiferencia = montoDiferencia;
	}
	public Double getMontoDescuento() {
		return montoDescuento;
	}
	public void setMontoDescuento(Double montoDescuento) {
		this.montoDescuento = montoDescuento;
	}
	public String getNumeroPrestamo() {
		return numeroPrestamo;
	}
	public void setNumeroPrestamo(String numeroPrestamo) {
		this.numeroPrestamo = numeroPrestamo;
	}
	public int getTransCodeOriginal() {
		return transCodeOriginal;
	}
	public void setTransCodeOriginal(int transCodeOriginal) {
		this.transCodeOriginal = transCodeOriginal;
	}
	public int getAccionEjecutar() {
		return accionEjecutar;
	}
	public void setAccionEjecutar(int accionEjecutar) {
		this.accionEjecutar = accionEjecutar;
	}
	public String getVoucherSumarios() {
		return voucherSumarios;
	}
	public void setVoucherSumarios(String voucherSumarios) {
		this.voucherSumarios = voucherSumarios;
	}
	public String getVoucherTransacciones() {
		return voucherTransacciones;
	}
	public void setVoucherTransacciones(String voucherTransacciones) {
		this.voucherTransacciones = voucherTransacciones;
	}
	public String getLote() {
		return lote;
	}
	public void setLote(String lote) {
		this.lote = lote;
	}
	public String getFechaResumen() {
		return fechaResumen;
	}
	public void setFechaResumen(String fechaResumen) {
		this.fechaResumen = fechaResumen;
	}
	public String getHoraResumen() {
		return horaResumen;
	}
	public void setHoraResumen(String horaResumen) {
		this.horaResumen = horaResumen;
	}
	public String getMontoResumen() {
		return montoResumen;
	}
	public void setMontoResumen(String montoResumen) {
		this.montoResumen = montoResumen;
	}
	
}
