/*
 * Mutable holder for the fields of a card response: result code and message, card and customer
 * data, amount, authorization and batch data, a masked card number, an available balance and a map
 * of prepaid balances. Callers fill it through the setters and read it back through the getters,
 * with no validation or conversion here. Defaults are empty strings, 0, false, "000" for the
 * acquirer code and null for the map. clear() resets only part of the state, so reused instances
 * keep the masked number, balances and print flag.
 */
package ve.com.megasoft.vpos.service.rest.beans;

import java.util.Map;

public class DatosRespuestaCards {

	/**
	 * Text fields start as "" rather than null, so a fresh instance never returns null from these
	 * getters.
	 */
	private String codRespuesta = "";
	private String mensajeRespuesta = "";
	private String nombreVoucher = "";
	private int numSeq = 0;
	private String numeroTarjeta = "";
	private String fechaExpiracion = "";
	private String cedula = "";
	private String montoTransaccion = "";
	/**
	 * False until set; clear() puts it back to false.
	 */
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
	 * Starts as "000", and clear() restores "000" instead of emptying it.
	 */
	private String codigoAdquiriente = "000";
	private String numeroLote = "";
	private String tipoProducto = "";

	/**
	 * clear() leaves these two fields and listaSaldosPrepago unchanged, and toString() omits them.
	 */
	private String numeroTarjetaEnmascarado = "";
	private String saldoDisponible = "";
	/**
	 * Maps a String key to an Object array. It is null until set, so getListaSaldosPrepago() can
	 * return null.
	 */
	private Map<String, Object[]> listaSaldosPrepago = null;
	private String archivoCierre = "";

	/**
	 * Protected, so subclasses and classes in this package can assign it without the setter.
	 * clear() does not reset it.
	 */
	protected boolean flagImpresion = false;

	/**
	 * Resets the response, card, amount, authorization, batch, product and closing fields to their
	 * initial values. The masked number, balance, prepaid map and print flag are not touched.
	 */
	public void clear() {

		this.codRespuesta = "";
		this.mensajeRespuesta = "";
		this.numeroTarjeta = "";
		this.fechaExpiracion = "";
		this.cedula = "";
		this.montoTransaccion = "";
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
		// Restores "000" here, matching the field's starting value, rather than "".
		this.codigoAdquiriente = "000";
		this.numeroLote = "";
		this.tipoProducto = "";

		this.archivoCierre = "";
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

	public String getFechaExpiracion() {
		return fechaExpiracion;
	}

	public void setFechaExpiracion(String fechaExpiracion) {
		this.fechaExpiracion = fechaExpiracion;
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

	public String getNumeroTarjetaEnmascarado() {
		return numeroTarjetaEnmascarado;
	}

	public void setNumeroTarjetaEnmascarado(String numeroTarjetaEnmascarado) {
		this.numeroTarjetaEnmascarado = numeroTarjetaEnmascarado;
	}

	public String getSaldoDisponible() {
		return saldoDisponible;
	}

	public void setSaldoDisponible(String saldoDisponible) {
		this.saldoDisponible = saldoDisponible;
	}

	/**
	 * Returns the stored reference itself, so changes made through it alter the map this object
	 * holds.
	 */
	public Map<String, Object[]> getListaSaldosPrepago() {
		return listaSaldosPrepago;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in listaSaldosPrepago.
	 * The reference is kept, not copied, and null is accepted.
	 */
	public void setListaSaldosPrepago(Map<String, Object[]> listaSaldosCards) {
		this.listaSaldosPrepago = listaSaldosCards;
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
	 * Plain assignment; clear() never resets this flag.
	 */
	public void setFlagImpresion(boolean flagImpresion) {
		this.flagImpresion = flagImpresion;
	}

	@Override
	public String toString() {
		// Joins fields as name=value pairs inside "DatosRespuestaCards [...]".
		// numeroTarjetaEnmascarado, saldoDisponible and listaSaldosPrepago are not included. A
		// null String field prints as "null".
		return "DatosRespuestaCards [codRespuesta=" + codRespuesta + ", mensajeRespuesta=" + mensajeRespuesta
				+ ", nombreVoucher=" + nombreVoucher + ", numSeq=" + numSeq + ", numeroTarjeta=" + numeroTarjeta
				+ ", fechaExpiracion=" + fechaExpiracion + ", cedula=" + cedula + ", montoTransaccion="
				+ montoTransaccion + ", existeCopiaVoucher=" + existeCopiaVoucher + ", fechaTransaccion="
				+ fechaTransaccion + ", horaTransaccion=" + horaTransaccion + ", terminalVirtual=" + terminalVirtual
				+ ", tipoTransaccion=" + tipoTransaccion + ", numeroAutorizacion=" + numeroAutorizacion
				+ ", codigoAfiliacion=" + codigoAfiliacion + ", tid=" + tid + ", numeroReferencia=" + numeroReferencia
				+ ", nombreAutorizador=" + nombreAutorizador + ", codigoAdquiriente=" + codigoAdquiriente
				+ ", numeroLote=" + numeroLote + ", tipoProducto=" + tipoProducto + ", archivoCierre=" + archivoCierre
				+ ", flagImpresion=" + flagImpresion + "]";
	}

}
