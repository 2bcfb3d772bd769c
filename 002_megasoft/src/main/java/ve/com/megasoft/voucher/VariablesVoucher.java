package ve.com.megasoft.voucher;

/**
 * Contiene las variables por las cuales se mapean las claves del voucher
 */
public class VariablesVoucher {
	
	/**
	 * Cedula que se ingreso en caso de que el usuario la ingrese manual
	 */
	private String cedulaManual = "";
	
	/**
	 * Texto para el saldo a favor o saldo deudor
	 */
	private String textoSaldo = "";
	
	/**
	 * Cantidad del saldo 
	 */
	private String valorSaldo = "";

	/**
	 * Texto de COPIA por defecto para el voucher
	 */
	private String textoCopia;
	
	/**
	 * Se inicia la clase con el texto de copia por defecto
	 */
	public VariablesVoucher(String textDefault){
		
		// Only the copy text is required at construction. The cedulaManual, textoSaldo and
		// valorSaldo fields start as empty strings, not null, so their getters return "" until a
		// setter replaces them. The setters store whatever they receive, null included.
		this.textoCopia = textDefault;
	}
	
	/**
	 * @return Returns the cedulaManual.
	 */
	public String getCedulaManual() {
		return cedulaManual;
	}
	/**
	 * @param cedulaManual The cedulaManual to set.
	 */
	public void setCedulaManual(String cedulaManual) {
		this.cedulaManual = cedulaManual;
	}

	/**
	 * @return Returns the textoCopia.
	 */
	public String getTextoCopia() {
		return textoCopia;
	}
	/**
	 * @param textoCopia The textoCopia to set.
	 */
	public void setTextoCopia(String textoCopia) {
		this.textoCopia = textoCopia;
	}
	/**
	 * @return Returns the textoSaldo.
	 */
	public String getTextoSaldo() {
		return textoSaldo;
	}
	/**
	 * @param textoSaldo The textoSaldo to set.
	 */
	public void setTextoSaldo(String textoSaldo) {
		this.textoSaldo = textoSaldo;
	}
	/**
	 * @return Returns the valorSaldo.
	 */
	public String getValorSaldo() {
		return valorSaldo;
	}
	/**
	 * @param valorSaldo The valorSaldo to set.
	 */
	public void setValorSaldo(String valorSaldo) {
		this.valorSaldo = valorSaldo;
	}
}
