package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Clase que se instancia para realizar una transaccion de Cestaticket
 */

public class CestaTicket extends Debito {

	private static final Logger log = LogManager.getLogger(CestaTicket.class);

	/**
	 * Constructor para generar una transaccion de Cestaticket
	 * 
	 * @param vtId
	 *            Identificacion del terminal
	 * @param numseq
	 *            Secuencia de la transaccion
	 * @param amount
	 *            Monto de la transaccion
	 * @param cedula
	 *            Identificacion del usuario
	 * @param tipoCuenta
	 *            Tipo de cuenta del usuario
	 * @param cvv2
	 *            Codigo de verificacion del tarjeta
	 * @param banda
	 *            Objeto banda obtenido de la lectura de la tarjeta
	 * @param sistConfiguracion
	 *            Objeto con las configuraciones del sistema
	 * @param tarjeta
	 *            Objeto que contiene la informacion del PINPAD
	 * 
	 * @throws VPosException
	 *             Excepcion generada por el sistema
	 */
	public CestaTicket(String vtId, int numseq, String amount,
			String cedula, String tipoCuenta, String cvv2, Banda banda,
			ConfiguracionVP sistConfiguracion, Pinpad tarjeta)
			throws VPosException {

		// The Debito constructor runs first, so the values set below replace the ones it assigned
		// for a plain debit.
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
				sistConfiguracion, tarjeta);

		if (log.isInfoEnabled()) {
			log.info("constructor");
		}

		// Cesta Ticket is sent as a debit with transcode 149, type "41" and a fixed authorizer
		// name. The description shown is the same text as the type label.
		transCode = 149;
		tipoTxn = "41";
		tipo = "Cesta Ticket";
		descTxn = tipo;
		authName = "P-Mercantil";
	}

}
