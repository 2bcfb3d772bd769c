package ve.com.megasoft.olbpos.transacciones;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Esta clase define los datos necesarios para realizar un pago previo.
 * @see Transaccion
 *
 */

public class TransaccionPrevioPago extends TransaccionServicio {
	
	private static final String TEXTO_VAL_PAGO_SALDO_VENCIDO_AMOUNT_TAG = "@amount@";
	private static final String TEXTO_VAL_PAGO_SALDO_VENCIDO_PARAM_NAME = "TEXTO_VAL_PAGO_SALDO_VENCIDO";
	private static final String TEXTO_VAL_PAGO_SALDO_VENCIDO_DEFAULT = "el monto o pago m"+"\u00ed"+"nimo debe ser igual a "+TEXTO_VAL_PAGO_SALDO_VENCIDO_AMOUNT_TAG;

	public TransaccionPrevioPago() {
		super(0);
	}
	
	public TransaccionPrevioPago(int codigo) {
		super(codigo);
	}

	/**
	 * Función que se encarga de validar un monto a pagar con respecto al saldo vencido del pago previo
	 */
	public String validar(boolean validarMonto) throws Exception {
		
		//Realizar validaciones por defecto
		String mensaje = super.validar(validarMonto);
		
		//Si no uvo error hacer validaciones propias
		if (mensaje == null && validarMonto) {
			//Verificar si se debe realizar la validacion de saldo vencido
			if (campos.containsKey("PAGO_DEUDA_VENCIDA") && campos.get("PAGO_DEUDA_VENCIDA").equals("1")) {
				//Si el monto no es valido
				BigDecimal monto = (BigDecimal) campos.get("MONTO");
				// Runs only when the base checks passed, an amount was requested and the service
				// property PAGO_DEUDA_VENCIDA is "1". balanceOver must be set and numeric, or
				// Double.valueOf throws out of validar.
				if (monto.doubleValue() < Double.valueOf(balanceOver)) {

					DecimalFormat df = (DecimalFormat) NumberFormat.getCurrencyInstance();
					// The pattern drops the currency symbol. Separators follow the default locale,
					// e.g. 1234.5 prints as "1,234.50" under English symbols.
					df.applyPattern("###,###,##0.00");
					
					//Obtener mensaje de error para saldo vencido
					String texto = (String)campos.get(TransaccionPrevioPago.TEXTO_VAL_PAGO_SALDO_VENCIDO_PARAM_NAME);
					// A non-empty TEXTO_VAL_PAGO_SALDO_VENCIDO property replaces the default text.
					// @amount@ is replaced with the formatted balance in either case.
					if (texto != null && !texto.equals(""))
						mensaje = texto.replace(TransaccionPrevioPago.TEXTO_VAL_PAGO_SALDO_VENCIDO_AMOUNT_TAG, df.format(Double.valueOf(balanceOver)));
					else
						mensaje = TransaccionPrevioPago.TEXTO_VAL_PAGO_SALDO_VENCIDO_DEFAULT.replace(TransaccionPrevioPago.TEXTO_VAL_PAGO_SALDO_VENCIDO_AMOUNT_TAG, df.format(Double.valueOf(balanceOver)));
				}
			}
		}
		
		return mensaje;		
	}
	
}
