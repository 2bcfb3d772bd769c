package ve.com.megasoft.transaccion;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Consulta Cuenta Acreedora CashBack
 */
public class ConsultaCreditoCashBack extends ConsultaCredito
{
	private static final org.apache.logging.log4j.Logger log = org.apache.logging.log4j.LogManager
		.getLogger( ConsultaCreditoCashBack.class );

	/**
	 * Constructor
	 * 
	 * @param vtId
	 *            String identificador de la terminal
	 * @param cedula
	 *            String cedula del cliente
	 * @param cvv2
	 *            String CVV2 de la tarjeta de credito
	 * @param tipoCuenta
	 *            String tipo de cuenta
	 * @param banda
	 *            Banda
	 * @param sistConfiguracion
	 *            SistemaConfiguracion
	 * @throws VPosException
	 */
	public ConsultaCreditoCashBack( String vtId, String cedula,
			String cvv2, String tipoCuenta, Banda banda,
			ConfiguracionVP sistConfiguracion,
			Pinpad tarjeta ) throws VPosException
	{
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);

		log.info( "constructor" );

		// Cash-back query: transaction code 127, type 35. It also turns reversoOn on, which its
		// parent leaves as Consulta sets it.
		transCode = 127;
		tipoTxn   = "35";
		descTxn   = "Consulta CashBack";
		reversoOn = true;
	}
}
