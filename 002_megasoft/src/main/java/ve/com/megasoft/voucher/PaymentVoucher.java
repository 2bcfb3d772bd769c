package ve.com.megasoft.voucher;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.Util;

/**
 * Esta clase es la base para la construccion de vouchers, contiene
 * los metodos basicos y los datos minimos para generar un voucher.
 */
public abstract class PaymentVoucher {

	/**
	 * Constante para definir un valor vacio o nulo
	 */
	protected final static String NULO = "-1";

	/**
	 * Cantidad maxima de Variables del voucher
	 */
	protected final static int MAXVARIABLES = 50;
	
	/**
	 * Never assigned here, so getVoucher returns null until a subclass sets it.
	 */
	protected String voucher;
	
	/**
	 * El ID del forma de pago ej. TF_, SF_, TC1, TC2 
	 */
	protected String idPayment = "";

	/**
	 * La transaccion de la que quiere sacar el voucher
	 */
	protected String voucherOriginal ;

	/**
	 * Lista que contiene las respuestas, si hubieran en el voucher
	 */
	protected String[] respuesta ;
	
	/**
	 * Contiene la configuracion basica del sistema
	 */
	protected ConfiguracionVP sistema ;
	
	/**
	 * Codigo de la transaccion actual para el voucher
	 */
	protected String transcode;
	

	/**
	 * Constructor de la clase.  Construye un objeto Voucher a traves de un 
	 * mensaje y la respuesta de este con un formato establecido.
	 * 
	 * @param voucherOriginal
	 * @param respuesta
	 * @param sistema
	 * @param transcode
	 */
	public PaymentVoucher(
			String voucherOriginal, String[] respuesta, ConfiguracionVP sistema,
			String transcode ) {
		
		// Arguments are stored as given. The respuesta array is shared with the caller, not
		// copied.
		this.voucherOriginal = voucherOriginal ;
		this.respuesta       = respuesta ;
		this.sistema         = sistema ;
		this.transcode 		 = transcode;
		
	}
	
	/**
	 * Este metodo elimina todos las variables que existan dentro del voucher
	 */
	protected String eliminarVariables( String voucher ) {
		
		// "00" pads to two digits, so the placeholders run from idPayment+"[00]" to "[49]". For
		// example, with idPayment "TC1" and i 7, "TC1[07]" is removed.
		NumberFormat formatter = new DecimalFormat( "00" ) ;
		// Only indices below MAXVARIABLES are cleared, so a "[50]" placeholder stays in the text.
		for ( int i = 0 ; i < MAXVARIABLES ; i++ ) {
			voucher = Util.replace( voucher, idPayment + "[" + formatter.format( i ) + "]", "" );
		}
		
		return voucher ;
	}	

	/**
	 * Metodo que arma las variables dentro del voucher
	 */
	protected abstract String construir( String datos );


	/**
	 * @return Returns the voucher.
	 */
	public String getVoucher() {
		return voucher;
	}
	

}
