/*
 * Holds the state of one transaction in mutable fields, nearly all of them strings that default to
 * empty. They cover response codes, acquirer and authorizer data, card and account details, OLB
 * service amounts, currency and payment tags, and closing and control file names. Callers fill the
 * fields through setters and read them through getters. Apart from setNombreVoucher, no setter
 * checks or converts its argument, so amounts and dates stay as whatever text was passed, null
 * included. clear() returns most fields to their initial values so one instance can be reused for
 * the next transaction, but it leaves several fields as they were.
 */
package ve.com.megasoft.universal.bean;

import java.util.List;
import java.util.Map;

public class DatosTransaccion {
	
	// Informacion comun para todos los tipos de transacciones (agregar al metodo clear)
	private String codRespuesta = "";
	/**
	 * These response fields keep their values across clear(), so a reused instance shows the
	 * previous transaction's response until a setter replaces it.
	 */
	private String mensajeRespuesta = "";
	private String codRespAvance = "";	
	private String nombreVoucher = "";
	private boolean copiaVoucher = false;
	/**
	 * Protected rather than private, so subclasses and classes in this package can change it
	 * without the setter. clear() puts it back to false.
	 */
	protected boolean flagImpresionIntegrado = false;
	private String terminalVirtual = "";
	private String tipoProducto = "";
	private String tipoTransaccion = "";
	private int numSeq = 0;
	private String montoTransaccion = "";
	private String montoDonacion = "";
	private String fechaTransaccion = "";
	private String horaTransaccion = "";
	// Informacion sobre la respuesta 
	private String authId = "";
	private String nombreAutorizador = "";
	/**
	 * Defaults to "000" rather than empty, and clear() writes the same "000", so the declaration
	 * and the reset must be changed together to stay equal.
	 */
	private String codigoAdquiriente = "000";
	private String nombreAdquiriente = "";
	private String numeroReferencia = "";
	private String tid = "";
	private String codigoAfiliacion = "";
	private String numeroLote = "";
	// Informacion adicional cuando es una consulta de de cuenta (agregar al metodo clear)
	private String tipoCuenta = "";
	// Informacion adicional cuando es una consulta de tarjeta (agregar al metodo clear)
	private String bin = "";
	private String numeroTarjeta = "";
	private String fechaExpiracion = "";
	/**
	 * A char, so its blank value is a single space rather than an empty string. A check for an
	 * unset card type has to compare against ' '.
	 */
	private char tipoTarjeta = ' ';
	private String cedula = "";
	private String montoAvance = "";
	private String montoPendienteTransaccion = "";
	private String saldoDisponibleCards = "";
	/**
	 * Starts null rather than empty, and clear() leaves it alone. Readers must handle null and may
	 * get a map stored for an earlier transaction.
	 */
	private Map<String,Object[]> listaSaldosCards = null;

    // Variables para servicios OLB
    private String montoServiciosOLB = "";
    private String montoServiciosAprobadoOLB = "";
    /**
     * -1 marks the unset value, both at construction and after clear().
     */
    private int medioPagoOLB = -1;
    /**
     * Raw List, so elements come back as Object and need a cast. It is null until set and again
     * after clear().
     */
    private List listaTransServiciosOLB = null;	
    private String voucherServiciosOLB = "";
    
    // Variables para los Campos de los Tags
    private String tipoMonedaFiat = "";
    private String descrMonedaFiat = "";
    private String montoCriptomoneda = "";
    private String tipoCriptomoneda = "";
    private String descrCriptomoneda = "";
    /**
     * tipoMoneda, descrMoneda and montoDivisa are the only tag fields that clear() does not empty,
     * so they survive a reset.
     */
    private String tipoMoneda = "";
    private String descrMoneda = "";
    private String montoDivisa = "";
    private String tipoPago = "";
    private String numeroCheque = "";
    private String numeroCuenta = "";
    private String bancoEmisorCheque = "";
    
    private String archivoCierre = "";
    
    private String fileControl = "";

	/**
	 * Writes back each field's declared initial value, so for those fields the instance matches a
	 * new one: empty strings, 0 for numSeq, "000" for codigoAdquiriente, ' ' for tipoTarjeta, -1
	 * for medioPagoOLB, false for both booleans and null for the OLB transaction list.
	 * codRespuesta, mensajeRespuesta, codRespAvance, listaSaldosCards, tipoMoneda, descrMoneda and
	 * montoDivisa get no line here, so they keep whatever was set before.
	 */
	public void clear() {
		// Informacion comun para todos los tipos de transacciones
		terminalVirtual = "";
		tipoTransaccion = "";		
		numSeq = 0;
		montoTransaccion = "";
		montoDonacion = "";
		// cedula is declared with the card-query fields but is emptied here along with the common
		// ones.
		cedula = "";	
		fechaTransaccion = "";
		horaTransaccion = "";
		tipoProducto = "";
		tipoCuenta = "";
		authId = "";
		numeroReferencia = "";
		nombreAutorizador = "";
		// Must equal the "000" on the field declaration, or a cleared instance would differ from a
		// fresh one.
		codigoAdquiriente = "000";
		nombreAdquiriente = "";
		tid = "";
		codigoAfiliacion = "";
		numeroLote = "";
		nombreVoucher = "";
		copiaVoucher = false;
		flagImpresionIntegrado = false;
		// Informacion adicional cuando es una consulta de tarjeta
		bin = "";
		// A space, matching the declaration, since a char cannot be empty.
		tipoTarjeta = ' ';
		numeroTarjeta = "";					
		fechaExpiracion = "";
		montoAvance = "";
		montoPendienteTransaccion = "";
		saldoDisponibleCards = "";
		// Informacion de servicios OLB
		montoServiciosOLB = "";
		montoServiciosAprobadoOLB = "";
	    medioPagoOLB = -1;
	    // Set to null rather than to an empty list, so getListaTransServiciosOLB returns null
	    // after a reset.
	    listaTransServiciosOLB = null;
	    voucherServiciosOLB = "";
	    // Informacion de los tags
	    tipoMonedaFiat = "";
	    descrMonedaFiat = "";
	    montoCriptomoneda = "";
	    tipoCriptomoneda = "";
	    descrCriptomoneda = "";
	    tipoPago = "";
	    numeroCheque = "";
	    numeroCuenta = "";
	    bancoEmisorCheque = "";
	    // Archivo de cierre
		archivoCierre = "";
		// Archivo de control
		fileControl = "";
	}

	public String getCodRespuesta() {
		return codRespuesta;
	}
	
	/**
	 * Stores the response code as given. clear() never touches it, so only another call here
	 * replaces it.
	 */
	public void setCodRespuesta(String codRespuesta) {
		this.codRespuesta = codRespuesta;
	}

	public String getCodRespAvance() {
		return codRespAvance;
	}
	
	public void setCodRespAvance(String codRespAvance) {
		this.codRespAvance = codRespAvance;
	}	
	
	public String getMensajeRespuesta() {
		return mensajeRespuesta;
	}
	
	public void setMensajeRespuesta(String mensajeRespuesta) {
		this.mensajeRespuesta = mensajeRespuesta;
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
	
	public int getNumSeq() {
		return numSeq;
	}
	
	public void setNumSeq(int numSeq) {
		this.numSeq = numSeq;
	}
	
	public String getMontoTransaccion() {
		return montoTransaccion;
	}
	
	public void setMontoTransaccion(String montoTransaccion) {
		this.montoTransaccion = montoTransaccion;
	}
	
	public String getMontoDonacion() {
		return montoDonacion;
	}
	
	public void setMontoDonacion(String montoDonacion) {
		this.montoDonacion = montoDonacion;
	}
	
	// Alias de getMontoDonacion
	public String getMontoDonativo() {
		return montoDonacion;
	}
	
	// Alias de setMontoDonacion
	public void setMontoDonativo(String montoDonacion) {
		this.montoDonacion = montoDonacion;
	}
	
	public String getCedula() {
		return cedula;
	}
	
	public void setCedula(String cedula) {
		this.cedula = cedula;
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
	
	public String getTipoProducto() {
		return tipoProducto;
	}
	
	public void setTipoProducto(String tipoProducto) {
		this.tipoProducto = tipoProducto;
	}
	
	public String getTipoCuenta() {
		return tipoCuenta;
	}
	
	public void setTipoCuenta(String tipoCuenta) {
		this.tipoCuenta = tipoCuenta;
	}
	
	public String getAuthId() {
		return authId;
	}
	
	public void setAuthId(String authId) {
		this.authId = authId;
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
	
	public String getNombreAdquiriente() {
		return nombreAdquiriente;
	}
	
	public void setNombreAdquiriente(String nombreAdquiriente) {
		this.nombreAdquiriente = nombreAdquiriente;
	}
	
	public String getTid() {
		return tid;
	}
	
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	public String getCodigoAfiliacion() {
		return codigoAfiliacion;
	}
	
	public void setCodigoAfiliacion(String codigoAfiliacion) {
		this.codigoAfiliacion = codigoAfiliacion;
	}
	
	public String getNumeroLote() {
		return numeroLote;
	}
	
	public void setNumeroLote(String numeroLote) {
		this.numeroLote = numeroLote;
	}
	
	public String getNombreVoucher() {
		return nombreVoucher;
	}
	
	/**
	 * Exactly ".txt" is stored as an empty name: ".txt" becomes "", while "a.txt" or ".TXT" are
	 * kept unchanged. A null argument throws NullPointerException because equals is called on it,
	 * which makes this the only setter here that rejects null.
	 */
	public void setNombreVoucher(String nombreVoucher) {
		if ( nombreVoucher.equals(".txt") )
			nombreVoucher = "";
		this.nombreVoucher = nombreVoucher;
	}
	
	public boolean isCopiaVoucher() {
		return copiaVoucher;
	}
	
	public void setCopiaVoucher(boolean copiaVoucher) {
		this.copiaVoucher = copiaVoucher;
	}
	
	public boolean isFlagImpresionIntegrado() {
		return flagImpresionIntegrado;
	}
	
	public void setFlagImpresionIntegrado(boolean flagImpresionIntegrado) {
		this.flagImpresionIntegrado = flagImpresionIntegrado;
	}
	
	public String getBin() {
		return bin;
	}
	
	public void setBin(String bin) {
		this.bin = bin;
	}
	
	public char getTipoTarjeta() {
		return tipoTarjeta;
	}
	
	/**
	 * Takes a single char. ' ' is the value that clear() restores.
	 */
	public void setTipoTarjeta(char tipoTarjeta) {
		this.tipoTarjeta = tipoTarjeta;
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
	
	public String getMontoAvance() {
		return montoAvance;
	}
		
	public void setMontoAvance(String montoAvance) {
		this.montoAvance = montoAvance;
	}

	public String getMontoPendienteTransaccion() {
		return montoPendienteTransaccion;
	}

	public void setMontoPendienteTransaccion(String montoPendTransaccion) {
		montoPendienteTransaccion = montoPendTransaccion;
	}

	public String getSaldoDisponibleCards() {
		return saldoDisponibleCards;
	}

	public void setSaldoDisponibleCards(String saldoDisponibleCards) {
		this.saldoDisponibleCards = saldoDisponibleCards;
	}

	/**
	 * Returns the stored map itself, not a copy, so a caller's changes show through this object.
	 * It is null until a map is set.
	 */
	public Map<String,Object[]> getListaSaldosCards() {
		return listaSaldosCards;
	}

	/**
	 * Keeps the caller's reference, so later changes the caller makes to that map also show here.
	 */
	public void setListaSaldosCards(Map<String,Object[]> listaSaldosCards) {
		this.listaSaldosCards = listaSaldosCards;
	}

	public String getMontoServiciosOLB() 
	{
		return this.montoServiciosOLB;
	}
	
	public void setMontoServiciosOLB(String montoServiciosOLB) {
		this.montoServiciosOLB = montoServiciosOLB;
	}

    public String getMontoServiciosAprobadoOLB() 
    {
        return this.montoServiciosAprobadoOLB;
    }

    public void setMontoServiciosAprobadoOLB(String montoServiciosAprobadoOLB) {
            this.montoServiciosAprobadoOLB = montoServiciosAprobadoOLB;
    }

    /**
     * Returns -1 when no payment method has been set, or after clear().
     */
    public int getMedioPagoOLB() 
	{
		return this.medioPagoOLB;
	}
	
	public void setMedioPagoOLB(int medioPagoOLB) {
		this.medioPagoOLB = medioPagoOLB;
	}

	/**
	 * Returns the stored list reference without a copy or an element type. It is null when unset
	 * or after clear().
	 */
	public List getListaTransServiciosOLB() {
		return listaTransServiciosOLB;
	}

	public void setListaTransServiciosOLB(List listaTransaccionesServicio) {
		this.listaTransServiciosOLB = listaTransaccionesServicio;
	}

	public String getVoucherServiciosOLB() {
		return voucherServiciosOLB;
	}

	/**
	 * Stored as given. clear() empties it along with the other OLB fields.
	 */
	public void setVoucherServiciosOLB(String voucherServiciosOLB) {
		this.voucherServiciosOLB = voucherServiciosOLB;
	}

//********************************************************************************************
//*                   Metodos para los nuevos Tags												*
//********************************************************************************************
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

	public String getDescrMoneda() {
		return descrMoneda;
	}

	public void setDescrMoneda(String descrMoneda) {
		this.descrMoneda = descrMoneda;
	}

	public String getMontoDivisa() {
		return montoDivisa;
	}

	/**
	 * Like tipoMoneda and descrMoneda, montoDivisa survives clear().
	 */
	public void setMontoDivisa(String montoDivisa) {
		this.montoDivisa = montoDivisa;
	}

	public String getTipoPago() {
		return tipoPago;
	}

	public void setTipoPago(String tipoPago) {
		this.tipoPago = tipoPago;
	}

	public String getNumeroCheque() {
		return numeroCheque;
	}

	public void setNumeroCheque(String numeroCheque) {
		this.numeroCheque = numeroCheque;
	}

	public String getNumeroCuenta() {
		return numeroCuenta;
	}

	public void setNumeroCuenta(String numeroCuenta) {
		this.numeroCuenta = numeroCuenta;
	}

	public String getBancoEmisorCheque() {
		return bancoEmisorCheque;
	}

	public void setBancoEmisorCheque(String bancoEmisorCheque) {
		this.bancoEmisorCheque = bancoEmisorCheque;
	}

	public String getArchivoCierre() {
		return archivoCierre;
	}

	/**
	 * Stored as given, and emptied near the end of clear().
	 */
	public void setArchivoCierre(String archivoCierre) {
		this.archivoCierre = archivoCierre;
	}

	public String getFileControl() {
		return fileControl;
	}

	/**
	 * Stored as given, and emptied as the last step of clear().
	 */
	public void setFileControl(String fileControl) {
		this.fileControl = fileControl;
	}
	
}
