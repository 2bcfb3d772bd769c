/*
 * Holds the data of one transaction as a mutable bean: identification, response codes, amounts,
 * account type, sequence numbers, authorization id and voucher path. Every field has a typed
 * getter and setter. getCampo and setValor also read and write a subset of the fields by string
 * key, so callers can fill the bean generically. transCode, codRespuesta, codRespuestaBIO and
 * mensajeRespuesta are not in that key set and can only be reached through their own accessors.
 */
package ve.com.megasoft.biopago.bean;

public class DataCMDBiopago {
	private Integer transCode				= new Integer("0");

	private String vtId							= "";
	private String tipoIdentificacion		= "";
	private String cedulaRIF					= "";
	private String codRespuesta			= "";
	private String codRespuestaBIO		= "";
	/**
	 * Unlike the other String fields, this one has no initializer, so it stays null until
	 * setMensajeRespuesta is called.
	 */
	private String mensajeRespuesta;
	private Integer acqCode					= 0;
	/**
	 * The getter returns int, so a null stored here through setValor makes getTipoCuenta throw
	 * NullPointerException on unboxing.
	 */
	private Integer tipoCuenta				= 0;
	private Double montoTransaccion		= 0.00;
	private Double montoCompra				= 0.00;
	private Double montoServicios			= 0.00;
	private Double montoDonacion			= 0.00;
	/**
	 * Starts at -1, not 0. The getter unboxes to int, so a null put in by setValor("numeroSTN",
	 * null) makes getNumeroSTN throw.
	 */
	private Integer numeroSTN				= -1;
	private int numSeq						= 0;
	private String authId					= "";

	private String pathVoucher				= "";

	public Integer getTransCode() {
		return transCode;
	}

	public void setTransCode(Integer transCode) {
		this.transCode = transCode;
	}

	public String getVtId() {
		return vtId;
	}

	public void setVtId(String vtId) {
		this.vtId = vtId;
	}

	public String getTipoIdentificacion() {
		return tipoIdentificacion;
	}

	public void setTipoIdentificacion(String tipoIdentificacion) {
		this.tipoIdentificacion = tipoIdentificacion;
	}

	public String getCedulaRIF() {
		return cedulaRIF;
	}

	/**
	 * An empty cedulaRIF gives -1 instead of failing. Otherwise the whole string must be decimal
	 * digits: "012345" gives 12345, while "V12345" makes Integer.parseInt throw
	 * NumberFormatException, and a null cedulaRIF throws NullPointerException.
	 */
	public int getIntCedulaRIF() {
		if (cedulaRIF.length() > 0) {
			return Integer.parseInt(this.cedulaRIF);
		}
		return -1;

	}

	public void setCedulaRIF(String cedulaRIF) {
		this.cedulaRIF = cedulaRIF;
	}

	public String getCodRespuesta() {
		return codRespuesta;
	}

	public void setCodRespuesta(String codRespuesta) {
		this.codRespuesta = codRespuesta;
	}

	public String getCodRespuestaBIO() {
		return codRespuestaBIO;
	}

	public void setCodRespuestaBIO(String codRespuestaBIO) {
		this.codRespuestaBIO = codRespuestaBIO;
	}

	public String getMensajeRespuesta() {
		return mensajeRespuesta;
	}

	public void setMensajeRespuesta(String mensajeRespuesta) {
		this.mensajeRespuesta = mensajeRespuesta;
	}

	public Integer getAcqCode() {
		return acqCode;
	}

	public void setAcqCode(Integer acqCode) {
		this.acqCode = acqCode;
	}

	public int getTipoCuenta() {
		return tipoCuenta;
	}

	public void setTipoCuenta(Integer tipoCuenta) {
		this.tipoCuenta = tipoCuenta;
	}

	public Double getMontoTransaccion() {
		return montoTransaccion;
	}

	public void setMontoTransaccion(Double montoTransaccion) {
		this.montoTransaccion = montoTransaccion;
	}

	public Double getMontoCompra() {
		return montoCompra;
	}

	public void setMontoCompra(Double montoCompra) {
		this.montoCompra = montoCompra;
	}

	public Double getMontoServicios() {
		return montoServicios;
	}

	public void setMontoServicios(Double montoServicios) {
		this.montoServicios = montoServicios;
	}

	public Double getMontoDonacion() {
		return montoDonacion;
	}

	public void setMontoDonacion(Double montoDonacion) {
		this.montoDonacion = montoDonacion;
	}

	public int getNumeroSTN() {
		return numeroSTN;
	}

	public void setNumeroSTN(int numeroSTN) {
		this.numeroSTN = numeroSTN;
	}

	public int getNumSeq() {
		return numSeq;
	}

	public void setNumSeq(int numSeq) {
		this.numSeq = numSeq;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getPathVoucher() {
		return pathVoucher;
	}

	public void setPathVoucher(String pathVoucher) {
		this.pathVoucher = pathVoucher;
	}

	/**
	 * Returns the field as an Object, with numSeq boxed to Integer. Unknown keys, including
	 * transCode and the response fields, give null, and a null key makes the String switch throw
	 * NullPointerException.
	 */
	public Object getCampo(String campo) {
		switch (campo) {
		case "vtId": {
			return vtId;
		}
		case "tipoIdentificacion": {
			return tipoIdentificacion;
		}
		case "cedulaRIF": {
			return cedulaRIF;
		}
		case "acqCode": {
			return acqCode;
		}
		case "tipoCuenta": {
			return tipoCuenta;
		}
		case "montoTransaccion": {
			return montoTransaccion;
		}
		case "montoCompra": {
			return montoCompra;
		}
		case "montoServicios": {
			return montoServicios;
		}
		case "montoDonacion": {
			return montoDonacion;
		}
		case "numeroSTN": {
			return numeroSTN;
		}
		case "numSeq": {
			return numSeq;
		}
		case "authId": {
			return authId;
		}
		case "pathVoucher": {
			return pathVoucher;
		}
		default:
			return null;
		}
	}

	/**
	 * The value must already have the field's Java type, or the cast throws ClassCastException.
	 * numSeq is the exception, because it takes a String. Unknown keys are ignored without any
	 * error.
	 */
	public void setValor(String campo, Object valor) {
		switch (campo) {
		case "vtId": {
			vtId = (String) valor;
			break;
		}
		case "tipoIdentificacion": {
			tipoIdentificacion = (String) valor;
			break;
		}
		case "cedulaRIF": {
			cedulaRIF = (String) valor;
			break;
		}
		case "acqCode": {
			acqCode = (Integer) valor;
			break;
		}
		case "tipoCuenta": {
			tipoCuenta = (Integer) valor;
			break;
		}
		case "montoTransaccion": {
			montoTransaccion = (Double) valor;
			break;
		}
		case "montoCompra": {
			montoCompra = (Double) valor;
			break;
		}
		case "montoServicios": {
			montoServicios = (Double) valor;
			break;
		}
		case "montoDonacion": {
			montoDonacion = (Double) valor;
			break;
		}
		case "numeroSTN": {
			numeroSTN = (Integer) valor;
			break;
		}
		case "numSeq": {
			// numSeq expects the number as text, so "42" stores 42. A String that is not a number
			// throws NumberFormatException, and passing an Integer throws ClassCastException.
			numSeq = Integer.valueOf((String) valor);
			break;
		}
		case "authId": {
			authId = (String) valor;
			break;
		}
		case "pathVoucher": {
			pathVoucher = (String) valor;
			break;
		}
		default:
			break;
		}

	}
}
