/*
 * Mutable holder for the fields of one transaction response: result code and message, card and
 * customer data, amounts, authorization and batch data, cheque data, currency and crypto amounts,
 * a services voucher and a list of service transactions. Callers fill it through the setters and
 * read it back through the getters; nothing here validates, parses or converts a value. A new
 * instance starts with empty strings, zero numbers, false flags, a space for the card type, "000"
 * for the acquirer code and a null list. clear() puts only part of these back to their defaults,
 * so a reused instance can carry older values in the fields it leaves alone.
 */
package ve.com.megasoft.vpos.service.rest.beans;

import java.util.List;

public class DatosRespuesta {

	/**
	 * Every String field starts as "" rather than null, so on a fresh instance the String getters
	 * return "" until a setter stores something else.
	 */
	private String codRespuesta = "";
	private String mensajeRespuesta = "";
	private String nombreVoucher = "";
	/**
	 * Starts at 0, the same value clear() puts back.
	 */
	private int numSeq = 0;
	private String numeroTarjeta = "";
	private String cedula = "";
	/**
	 * Amounts are kept as plain text and no numeric check is made, so a getter returns exactly the
	 * string its setter received, format included.
	 */
	private String montoTransaccion = "";
	/**
	 * clear() does not reset montoAvance, montoServicios, montoServiciosAprobado or montoDonativo,
	 * so after clear() they still hold whatever was last set.
	 */
	private String montoAvance = "";
	private String montoServicios = "";
	private String montoServiciosAprobado = "";
	private String montoDonativo = "";
	private String tipoCuenta = "";
	/**
	 * A single space marks "no card type". It is both the initial value and the value clear()
	 * restores.
	 */
	private char tipoTarjeta = ' ';
	private String fechaExpiracion = "";
	private boolean existeCopiaVoucher = false;

	private String fechaTransaccion = "";
	private String horaTransaccion = "";
	private String terminalVirtual = "";
	private String tipoTransaccion = "";
	private String numeroAutorizacion = "";
	private String codigoAfiliacion = "";
	private String tid = "";
	private String numeroReferencia = "";
	private String nombreAutorizador = "";
	/**
	 * Unlike the other text fields this starts as "000", and clear() restores "000" rather than
	 * "". It is empty only if a caller sets it so.
	 */
	private String codigoAdquiriente = "000";
	private String numeroLote = "";
	private String tipoProducto = "";
	private String bancoEmisorCheque = "";
	private String numeroCuenta = "";
	private String numeroCheque = "";
	/**
	 * clear() leaves the fiat, crypto and currency fields from here through descrMoneda untouched,
	 * and toString() leaves them out.
	 */
	private String tipoMonedaFiat = "";
	private String descrMonedaFiat = "";
	private String montoCriptomoneda = "";
	private String tipoCriptomoneda = "";
	private String descrCriptomoneda = "";
	private String tipoMoneda = "";
	private String montoDivisa = "";
	private String descrMoneda = "";

	private String archivoCierre = "";
	/**
	 * Being protected, subclasses and classes in this package can assign it directly without
	 * calling the setter. clear() does not reset it.
	 */
	protected boolean flagImpresion = false;
	/**
	 * Starts at 0 and clear() sets it back to 0.
	 */
	private int medioPago = 0;

	private String voucherServicios = "";
	/**
	 * Raw List with no element type, so readers must cast the elements they take out. It is null
	 * until set, so getListaTransServiciosOLB() can return null.
	 */
	private List listaTransServiciosOLB = null;

	/**
	 * Resets the core response, card, authorization, cheque, voucher and closing fields to their
	 * initial values. The amounts other than montoTransaccion, the currency and crypto fields and
	 * flagImpresion keep their current values.
	 */
	public void clear() {
		this.codRespuesta = "";
		this.mensajeRespuesta = "";
		this.numeroTarjeta = "";
		this.cedula = "";
		this.montoTransaccion = "";

		this.tipoCuenta = "";
		this.tipoTarjeta = ' ';
		this.fechaExpiracion = "";
		this.nombreVoucher = "";
		this.existeCopiaVoucher = false;

		this.fechaTransaccion = "";
		this.horaTransaccion = "";
		this.terminalVirtual = "";
		this.tipoTransaccion = "";
		this.numSeq = 0;
		this.numeroAutorizacion = "";
		this.codigoAfiliacion = "";
		this.tid = "";
		this.numeroReferencia = "";
		this.nombreAutorizador = "";
		this.codigoAdquiriente = "000";
		this.numeroLote = "";
		this.tipoProducto = "";
		this.bancoEmisorCheque = "";
		this.numeroCuenta = "";
		this.numeroCheque = "";
		this.medioPago = 0;

		this.voucherServicios = "";

		// Only the reference is dropped; a list object still held elsewhere is not emptied or
		// otherwise changed.
		this.listaTransServiciosOLB = null;
		this.archivoCierre = "";
	}

	public String getCodRespuesta() {
		return codRespuesta;
	}

	/**
	 * No null check. A null is stored as is, returned by the getter and printed as "null" by
	 * toString().
	 */
	public void setCodRespuesta(String codRespuesta) {
		this.codRespuesta = codRespuesta;
	}

	public String getMensajeRespuesta() {
		return mensajeRespuesta;
	}

	public void setMensajeRespuesta(String mensajeRespuesta) {
		this.mensajeRespuesta = mensajeRespuesta;
	}

	/**
	 * @return the nombreVoucher
	 */
	public String getNombreVoucher() {
		return nombreVoucher;
	}

	/**
	 * @param nombreVoucher
	 *            the nombreVoucher to set
	 */
	public void setNombreVoucher(String nombreVoucher) {
		this.nombreVoucher = nombreVoucher;
	}

	/**
	 * @return the numSeq
	 */
	public int getNumSeq() {
		return numSeq;
	}

	/**
	 * @param numSeq
	 *            the numSeq to set
	 */
	public void setNumSeq(int numSeq) {
		this.numSeq = numSeq;
	}

	public String getNumeroTarjeta() {
		return numeroTarjeta;
	}

	public void setNumeroTarjeta(String numeroTarjeta) {
		this.numeroTarjeta = numeroTarjeta;
	}

	public void setDescrMoneda(String descrMoneda) {
		this.descrMoneda = descrMoneda;
	}

	public String getDescrMoneda() {
		return descrMoneda;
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

	public String getMontoAvance() {
		return montoAvance;
	}

	public void setMontoAvance(String montoAvance) {
		this.montoAvance = montoAvance;
	}

	public String getMontoServicios() {
		return montoServicios;
	}

	public void setMontoServicios(String montoServicios) {
		this.montoServicios = montoServicios;
	}

	public String getMontoServiciosAprobado() {
		return montoServiciosAprobado;
	}

	public void setMontoServiciosAprobado(String montoServiciosAprobado) {
		this.montoServiciosAprobado = montoServiciosAprobado;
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

	public String getFechaExpiracion() {
		return fechaExpiracion;
	}

	public void setFechaExpiracion(String fechaExpiracion) {
		this.fechaExpiracion = fechaExpiracion;
	}

	public boolean isExisteCopiaVoucher() {
		return existeCopiaVoucher;
	}

	public void setExisteCopiaVoucher(boolean existeCopiaVoucher) {
		this.existeCopiaVoucher = existeCopiaVoucher;
	}

	public String getFechaTransaccion() {
		return fechaTransaccion;
	}

	public void setFechaTransaccion(String fechaTransaccion) {
		this.fechaTransaccion = fechaTransaccion;
	}

	public String getHoraTransaccion() {
		return horaTransaccion;
	}

	public void setHoraTransaccion(String horaTransaccion) {
		this.horaTransaccion = horaTransaccion;
	}

	public String getTerminalVirtual() {
		return terminalVirtual;
	}

	public void setTerminalVirtual(String terminalVirtual) {
		this.terminalVirtual = terminalVirtual;
	}

	public String getTipoTransaccion() {
		return tipoTransaccion;
	}

	public void setTipoTransaccion(String tipoTransaccion) {
		this.tipoTransaccion = tipoTransaccion;
	}

	public String getNumeroAutorizacion() {
		return numeroAutorizacion;
	}

	public void setNumeroAutorizacion(String numeroAutorizacion) {
		this.numeroAutorizacion = numeroAutorizacion;
	}

	public String getCodigoAfiliacion() {
		return codigoAfiliacion;
	}

	public void setCodigoAfiliacion(String codigoAfiliacion) {
		this.codigoAfiliacion = codigoAfiliacion;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getNumeroReferencia() {
		return numeroReferencia;
	}

	public void setNumeroReferencia(String numeroReferencia) {
		this.numeroReferencia = numeroReferencia;
	}

	public String getNombreAutorizador() {
		return nombreAutorizador;
	}

	public void setNombreAutorizador(String nombreAutorizador) {
		this.nombreAutorizador = nombreAutorizador;
	}

	public String getCodigoAdquiriente() {
		return codigoAdquiriente;
	}

	public void setCodigoAdquiriente(String codigoAdquiriente) {
		this.codigoAdquiriente = codigoAdquiriente;
	}

	/**
	 * @return the numeroLote
	 */
	public String getNumeroLote() {
		return numeroLote;
	}

	/**
	 * @param numeroLote
	 *            the numeroLote to set
	 */
	public void setNumeroLote(String numeroLote) {
		this.numeroLote = numeroLote;
	}

	/**
	 * @return the tipoProducto
	 */
	public String getTipoProducto() {
		return tipoProducto;
	}

	/**
	 * @param tipoProducto
	 *            the tipoProducto to set
	 */
	public void setTipoProducto(String tipoProducto) {
		this.tipoProducto = tipoProducto;
	}

	public String getBancoEmisorCheque() {
		return bancoEmisorCheque;
	}

	public void setBancoEmisorCheque(String bancoEmisorCheque) {
		this.bancoEmisorCheque = bancoEmisorCheque;
	}

	public String getNumeroCuenta() {
		return numeroCuenta;
	}

	public void setNumeroCuenta(String numeroCuenta) {
		this.numeroCuenta = numeroCuenta;
	}

	public String getNumeroCheque() {
		return numeroCheque;
	}

	public void setNumeroCheque(String numeroCheque) {
		this.numeroCheque = numeroCheque;
	}

	public int getMedioPago() {
		return medioPago;
	}

	public void setMedioPago(int medioPago) {
		this.medioPago = medioPago;
	}

	/**
	 * @return the voucherServicios
	 */
	public String getVoucherServicios() {
		return voucherServicios;
	}

	/**
	 * @param voucherServicios
	 *            the voucherServicios to set
	 */
	public void setVoucherServicios(String voucherServicios) {
		this.voucherServicios = voucherServicios;
	}

	public List getListaTransServiciosOLB() {
		return listaTransServiciosOLB;
	}

	/**
	 * Stores the caller's reference, not a copy, so later changes the caller makes to that list
	 * show through the getter.
	 */
	public void setListaTransServiciosOLB(List listaTransServiciosOLB) {
		this.listaTransServiciosOLB = listaTransServiciosOLB;
	}

	public String getArchivoCierre() {
		return archivoCierre;
	}

	public void setArchivoCierre(String archivoCierre) {
		this.archivoCierre = archivoCierre;
	}

	public boolean isFlagImpresion() {
		return flagImpresion;
	}

	/**
	 * Plain assignment. The flag keeps its value across clear(), so a caller reusing the instance
	 * must reset it through this setter.
	 */
	public void setFlagImpresion(boolean flagImpresion) {
		this.flagImpresion = flagImpresion;
	}

	@Override
	public String toString() {
		// Joins fields as name=value pairs inside "DatosRespuesta [...]". The list appears under
		// the label listaServicioOLB, rendered by its own toString() or as "null". medioPago,
		// voucherServicios and the currency and crypto fields are not included.
		return "DatosRespuesta [codRespuesta=" + codRespuesta + ", mensajeRespuesta=" + mensajeRespuesta
				+ ", nombreVoucher=" + nombreVoucher + ", numSeq=" + numSeq + ", numeroTarjeta=" + numeroTarjeta
				+ ", cedula=" + cedula + ", montoTransaccion=" + montoTransaccion + ", montoAvance=" + montoAvance
				+ ", montoServicios=" + montoServicios + ", montoServiciosAprobado=" + montoServiciosAprobado
				+ ", montoDonativo=" + montoDonativo + ", tipoCuenta=" + tipoCuenta + ", tipoTarjeta=" + tipoTarjeta
				+ ", fechaExpiracion=" + fechaExpiracion + ", existeCopiaVoucher=" + existeCopiaVoucher
				+ ", fechaTransaccion=" + fechaTransaccion + ", horaTransaccion=" + horaTransaccion
				+ ", terminalVirtual=" + terminalVirtual + ", tipoTransaccion=" + tipoTransaccion
				+ ", numeroAutorizacion=" + numeroAutorizacion + ", codigoAfiliacion=" + codigoAfiliacion + ", tid="
				+ tid + ", numeroReferencia=" + numeroReferencia + ", nombreAutorizador=" + nombreAutorizador
				+ ", codigoAdquiriente=" + codigoAdquiriente + ", numeroLote=" + numeroLote + ", tipoProducto="
				+ tipoProducto + ", bancoEmisorCheque=" + bancoEmisorCheque + ", numeroCuenta=" + numeroCuenta
				+ ", numeroCheque=" + numeroCheque + ", archivoCierre=" + archivoCierre + ", listaServicioOLB="
				+ listaTransServiciosOLB + ", flagImpresion=" + flagImpresion + "]";
	}

	public String getTipoMonedaFiat() {
		return tipoMonedaFiat;
	}

	/**
	 * Like the other currency setters, stores the text unchecked, and clear() does not reset the
	 * value.
	 */
	public void setTipoMonedaFiat(String tipoMonedaFiat) {
		this.tipoMonedaFiat = tipoMonedaFiat;
	}

	public String getDescrMonedaFiat() {
		return descrMonedaFiat;
	}

	public void setDescrMonedaFiat(String descrMonedaFiat) {
		this.descrMonedaFiat = descrMonedaFiat;
	}

	public String getMontoCriptomoneda() {
		return montoCriptomoneda;
	}

	public void setMontoCriptomoneda(String montoCriptomoneda) {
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

	public String getTipoMoneda() {
		return tipoMoneda;
	}

	public void setTipoMoneda(String tipoMoneda) {
		this.tipoMoneda = tipoMoneda;
	}

	public String getMontoDivisa() {
		return montoDivisa;
	}

	/**
	 * Stores the foreign-currency amount as given. The value survives clear() and is left out of
	 * toString().
	 */
	public void setMontoDivisa(String montoDivisa) {
		this.montoDivisa = montoDivisa;
	}

}
