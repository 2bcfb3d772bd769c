/*
 * Mutable holder for one origin/destination payment transaction: request fields, the response
 * returned for it and voucher details, each behind plain getters and setters with empty-string,
 * zero or "0" defaults. Amounts are stored as boxed Doubles and become text only on read, through
 * Conversion.formatMontoString, formatMontoEntero or formatMontoEdited. Two accessors derive their
 * value: getTelefono prefers the split area and number parts, and setReciboComercio rewrites a
 * marker before storing. rellenarRespuesta is the exit point: it copies the current state into a
 * fresh DatosTransaccion and maps the numeric transaction code to a product name.
 */
package ve.com.megasoft.origenDestino.bean;

import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class DatosOrigenDestino {

	private String producto = "";
	/**
	 * Numeric transaction code; rellenarRespuesta sends it as text and also uses it to pick the
	 * product name.
	 */
	private int transCode = 0;
	private String tipoIdentificacion = "";
	private String cedulaIdentidad = "";
	private String vtId = "";
	private String modo = "";
	private String acqCode = "";
	private String telefono = "";
	private String issuerCode="";
	private String telefonoComercio = "";
	private String emailComercio = "";
	private String cuentaOrigen = "";
	private String cuentaDestino = "";
	private String criptograma = "";
	/**
	 * Boxed amounts start at 0.00, but the setters accept null, which would then be handed to the
	 * Conversion formatters on read.
	 */
	private Double montoTransaccion = 0.00;
	private Double montoServicios = 0.00;
	private Double montoVuelto = 0.00;
	private Double montoDivisa = 0.00;
	/**
	 * When areaTelefono is non-empty, these two parts replace telefono in getTelefono.
	 */
	private String areaTelefono = "";
	private String numeroTelefono = "";
	private String programa = "";
	private String codRespuesta = "";
	private String mensajeRespuesta = "";
	private String tipoMoneda = "";
	private String descrMoneda = "";
	/**
	 * Starts as "0", though rellenarRespuesta always sends an empty account type instead of this
	 * value.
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
	 * Starts as "0" rather than empty, so an unset authorizer name is sent as "0".
	 */
	private String authName = "0";
	private String codigoAdquiriente = "";
	private String nombreAdquiriente = "";
	private String voucher = "";
	private boolean soloVoucherCliente = false;
	private String reciboComercio = "";
	private String pathVoucher="";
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
		// The split parts win whenever an area is set: area "ab" and number "cd" give "abcd", even
		// if telefono holds something else. An empty area falls back to telefono, and in that case
		// numeroTelefono is ignored.
		if (areaTelefono.length()>0) return areaTelefono + numeroTelefono;
		else return telefono;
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
	public String getCuentaOrigen() {
		return cuentaOrigen;
	}
	public void setCuentaOrigen(String cuentaOrigen) {
		this.cuentaOrigen = cuentaOrigen;
	}
	public String getCuentaDestino() {
		return cuentaDestino;
	}
	public void setCuentaDestino(String cuentaDestino) {
		this.cuentaDestino = cuentaDestino;
	}
	public String getTelefonoComercio() {
		return telefonoComercio;
	}
	public void setTelefonoComercio(String telefonoComercio) {
		this.telefonoComercio = telefonoComercio;
	}
	public String getEmailComercio() {
		return emailComercio;
	}
	public void setEmailComercio(String emailComercio) {
		this.emailComercio = emailComercio;
	}
	public String getCriptograma() {
		return criptograma;
	}
	public void setCriptograma(String criptograma) {
		this.criptograma = criptograma;
	}
	/**
	 * Returns the same field as getNombreAdquriente further down.
	 */
	public String getNombreAdquiriente() {
		return nombreAdquiriente;
	}
	/**
	 * @return the montoTransaccion
	 */
	public Double getMontoTransaccion() {
		return montoTransaccion;
	}

	/**
	 * @return the montoTransaccion
	 */
	public String getMontoTransaccion(boolean caracterDecimal) {
		// true formats with a decimal separator through formatMontoString, and false uses
		// formatMontoEntero; rellenarRespuesta calls this with false.
		if (caracterDecimal) return Conversion.formatMontoString(montoTransaccion);
		else return Conversion.formatMontoEntero(montoTransaccion);
	}

	/**
	 * @return the montoTransaccion formateado
	 */
	public String getMontoTransaccionEdited() {
		// The edited text is always prefixed with one space.
		return " " + Conversion.formatMontoEdited(montoTransaccion);
	}

	/**
	 * @param montoTransaccion the montoTransaccion to set
	 */
	public void setMontoTransaccion(Double montoTransaccion) {
		this.montoTransaccion = montoTransaccion;
	}
	/**
	 * @return the montoServicios
	 */
	public Double getMontoServicios() {
		return montoServicios;
	}

	/**
	 * @return the montoVuelto
	 */
	public Double getMontoVuelto() {
		return montoVuelto;
	}

	/**
	 * @param montoVuelto the montoVuelto to set
	 */
	public void setMontoVuelto(Double montoVuelto) {
		this.montoVuelto = montoVuelto;
	}

	/**
	 * @return the montoDivisa
	 */
	public Double getMontoDivisa() {
		return montoDivisa;
	}

	/**
	 * @return the montoDivisa
	 */
	public String getMontoDivisa(boolean caracterDecimal) {

		// Same choice as getMontoTransaccion(boolean); rellenarRespuesta calls this with true.
		if (caracterDecimal) return Conversion.formatMontoString(montoDivisa);
		else return Conversion.formatMontoEntero(montoDivisa);

	}

	/**
	 * @return the montoDivisa formateado
	 */
	public String getMontoDivisaEdited() {
		return " " + Conversion.formatMontoEdited(montoDivisa);
	}
	/**
	 * @param montoDivisa the montoDivisa to set
	 */
	public void setMontoDivisa(Double montoDivisa) {
		this.montoDivisa = montoDivisa;
	}
	/**
	 * @return the montoServicios formateado
	 */
	public String getMontoServiciosEdited() {
		return " " + Conversion.formatMontoEdited(montoServicios);
	}

	/**
	 * @param montoServicios the montoServicios to set
	 */
	public void setMontoServicios(Double montoServicios) {
		this.montoServicios = montoServicios;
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
		// The marker @ultimo in the receipt text is replaced by a space through Util.replace
		// before storing, so the getter returns the rewritten text rather than the input.
		this.reciboComercio = Util.replace(reciboComercio, "@ultimo", " ");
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
	 * Builds a new DatosTransaccion on every call and does not change this object, so calling it
	 * again after more setters gives an updated copy.
	 */
	public DatosTransaccion rellenarRespuesta(){

		DatosTransaccion datosTransaccion = new DatosTransaccion();

		datosTransaccion.setCodRespuesta(codRespuesta);

		datosTransaccion.setMensajeRespuesta(mensajeRespuesta);

		// vtId is sent as the virtual terminal, while terminal goes to setTid further down.
		datosTransaccion.setTerminalVirtual(vtId);

		// The int is turned into its decimal text, so 137 becomes "137".
		datosTransaccion.setTipoTransaccion(transCode+"");

		datosTransaccion.setNumSeq(numSeq);

		// The amount goes through formatMontoEntero, the non-decimal-separator form, unlike the
		// divisa amount below.
		datosTransaccion.setMontoTransaccion(getMontoTransaccion(false));

		datosTransaccion.setCedula( cedulaIdentidad);

		datosTransaccion.setFechaTransaccion(fechaMs);

		datosTransaccion.setHoraTransaccion(horaMs);


		// el codigo de transaccion determina el producto reportado
		switch (transCode){

		// Codes other than 137, 138, 160 and 164 match no case, so the product type is left unset
		// on the result.
		case 137:

			datosTransaccion.setTipoProducto("P2C");

			break;
		case 138:

			datosTransaccion.setTipoProducto("C2P");

			break;
		case 160:

			datosTransaccion.setTipoProducto("LIBREPAGO");

			break;
		case 164:

			datosTransaccion.setTipoProducto("ZELLE");

			break;

		}

		// The account type is always sent empty, whatever tipoCuenta holds.
		datosTransaccion.setTipoCuenta("");

		// The voucher path is reported as the voucher name.
		datosTransaccion.setNombreVoucher(pathVoucher);

		// soloVoucherCliente is passed on as the copy flag.
		datosTransaccion.setCopiaVoucher(soloVoucherCliente);

		datosTransaccion.setAuthId(authId);

		datosTransaccion.setNumeroReferencia(referencia);

		// Defaults to "0" when no authorizer name was set.
		datosTransaccion.setNombreAutorizador(authName);

		datosTransaccion.setCodigoAdquiriente(codigoAdquiriente);

		datosTransaccion.setTid(terminal);

		datosTransaccion.setCodigoAfiliacion(afiliacion);

		datosTransaccion.setNumeroLote(lote);

		datosTransaccion.setTipoMoneda(tipoMoneda);

		datosTransaccion.setDescrMoneda(descrMoneda);

		// The decimal-formatted divisa amount has every comma turned into a dot, so a formatted
		// "1,50" is sent as "1.50".
		datosTransaccion.setMontoDivisa(getMontoDivisa(true).replaceAll(",", ".")+"");




		// Fields with no setter call above, such as the phone, account and cryptogram data, are
		// not carried into the response.
		return datosTransaccion;
	}
}
