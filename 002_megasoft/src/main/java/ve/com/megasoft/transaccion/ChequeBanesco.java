package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

/**
 * Clase que se instancia para realizar una transaccion de Cheque especial para
 * el banco Banesco
 */

public class ChequeBanesco extends Cheque {

	private static final Logger log = LogManager.getLogger(ChequeBanesco.class);

	/**
	 * Constructor para generar una transaccion de Cheque especial para Banesco
	 * 
	 * @param vtId
	 *            Identificacion del terminal
	 * @param numseq
	 *            Secuencia de la transaccion
	 * @param amount
	 *            Monto de la transaccion
	 * @param cedula
	 *            Identificacion del usuario
	 * @param accountNumber
	 *            Identificacion de la cuenta
	 * @param checkNumber
	 *            Identificacion del cheque
	 * @param sistConfiguracion
	 *            Objeto con las configuraciones del sistema
	 * @param parametrosAdicionales
	 *            Arreglo que contiene la informacion de los datos adicionales
	 *            requeridos por el mensaje enviado al host para la autorizacion
	 * 
	 * @throws VPosException
	 */
	public ChequeBanesco(String vtId, int numseq, String amount,
			String cedula, String accountNumber, String checkNumber,
			ConfiguracionVP sistConfiguracion, String[] parametrosAdicionales)
			throws VPosException {
		super(vtId, numseq, amount, cedula, accountNumber, checkNumber,
				sistConfiguracion);

		if (log.isInfoEnabled()) {
			log.info("constructor");
		}

		if (log.isDebugEnabled()) {
			log.debug("parametrosAdicionales:" + parametrosAdicionales);
		}

		// Stored for evaluarParametrosBanesco, which validar calls after the Cheque checks.
		this.parametrosAdicionales = parametrosAdicionales;
	}

	/**
	 * Validacion de la informacion enviada al host
	 * 
	 * @return true, si la informacion es correcta, false en otro caso
	 * 
	 * @throws VPosException
	 */
	@Override
	protected boolean validar() throws VPosException {

		boolean valido = super.validar();

		if (!valido) {
			return false;
		}

		// This must run after Cheque.validar, because the length rule uses the acqCode set there.
		valido = evaluarParametrosBanesco();

		if (!valido) {
			return false;
		}

		return true;
	}

	/**
	 * Valida los parametros que se envían como datos adicionales en el mensaje
	 * al host
	 * 
	 * @return true, si la informacion es correcta, false en otro caso
	 */
	private boolean evaluarParametrosBanesco() {

		int longitudParametros = 0;
		int tipoIdValue = 0;
		int nroFirmasValue = 0;
		boolean valido = true;

		// A null array always fails, whatever the bank.
		if (parametrosAdicionales == null) {
			return false;
		}

		longitudParametros = parametrosAdicionales.length;
		// At least 2 elements are required for every bank; the maximum of 3 is enforced only for
		// Banesco accounts. The elements are [0] ID
		// type, [1] number of signatures and [2] an optional control code.
		if ((longitudParametros < 2) || ((longitudParametros > 3)
				&& acqCode.equals(BANESCO))) {
			valido = false;
		} else {
			tipoId = parametrosAdicionales[0];
			numeroFirmas = parametrosAdicionales[1];
			if (longitudParametros == 3) {
				if (parametrosAdicionales[2] != null) {
					// An empty control code becomes "0". A null one leaves the current value,
					// which is "0" by default.
					codigoControl = (parametrosAdicionales[2].equals("")) ? "0"
							: parametrosAdicionales[2];
				}
			}
			try {
				tipoIdValue = Integer.parseInt(tipoId);
				// The ID type must be 0 to 4 and the number of signatures 1 or 2. Non-numeric
				// values fail.
				if ((tipoIdValue < 0) || (tipoIdValue > 4)) {
					return false;
				}
			} catch (NumberFormatException e) {
				log.fatal("error", e);
				return false;
			}

			try {
				nroFirmasValue = Integer.parseInt(numeroFirmas);
				if ((nroFirmasValue < 1) || (nroFirmasValue > 2)) {
					valido = false;
				}
			} catch (NumberFormatException e) {
				log.fatal("error", e);
				valido = false;
			}
		}

		return valido;
	}
}
