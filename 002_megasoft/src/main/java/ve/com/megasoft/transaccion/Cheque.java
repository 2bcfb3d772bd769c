package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;

import xmlIso.XMLMessage;

/**
 * Clase que se instancia para realizar una transaccion de Cheque
 */

public class Cheque extends Financiera {

	private static final Logger log = LogManager.getLogger(Cheque.class);

	/**
	 * Constante para el banco Banesco
	 */
	protected static final String BANESCO = "134";

	/**
	 * Constante para el banco Banco Occidental de Descuento
	 */
	protected static final String BOD = "116";

	/**
	 * Identificacion de la cuenta asociada con el cheque
	 */
	protected String accountNumber;

	/**
	 * Identificacion del cheque
	 */
	protected String checkNumber;

	/**
	 * Identificacion del adquirente
	 */
	protected String acqCode;

	/**
	 * Tipo de la identificacion del usuario, enviado en los cheques de
	 * Banesco y BOD
	 */
	protected String tipoId = "";

	/**
	 * Numero de firmas del cheque
	 */
	protected String numeroFirmas = "";

	/**
	 * Codigo de control de validacion del cheque
	 */
	protected String codigoControl = "0";

	/**
	 * Constructor para generar una transaccion de Cheque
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
	 * 
	 * @throws VPosException
	 */
	public Cheque(String vtId, int numseq, String amount, String cedula,
			String accountNumber, String checkNumber,
			ConfiguracionVP sistConfiguracion) throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);

		if (log.isInfoEnabled()) {
			log.info("constructor");
		}

		if (log.isDebugEnabled()) {
			log.debug("accountNumber:" + accountNumber);
			log.debug("checkNumber:" + checkNumber);
		}

		transCode = 131;
		tipoTxn = "03";
		this.accountNumber = accountNumber;
		this.checkNumber = checkNumber;
	}

	/**
	 * Verifica la informacion ingresada por el usuario, antes del envio de la
	 * informacion de la transaccion
	 * 
	 * @throws VPosException
	 */
	@Override
	public void preEnvio() throws VPosException {
		try {
			// Any pending reversal is handled before a new check goes out. If it fails, the
			// transaction stops with the same message code.
			reversarPrevia();
		} catch (VPosException e) {
			log.error("preEnvio: VPosException", e);
			throw new VPosException(e.getMessage());
		}

		if (!validar()) {
			log.error("preEnvio: validar = false");
			// Every validation failure ends as "GA", with no detail on which rule failed.
			throw new VPosException("GA");
		}

		preProceso();

		// The sequence number is taken only after validation has passed.
		numSeq = obtenerSecuencia(vtId, 0);

		mensajeReg = new Mensaje(checkNumber, obtenerPan(accountNumber));
		mensajeReg.setTranscode(transCode);
		mensajeReg.setCuentaSinEnm(Encode.encode(accountNumber));

		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Cheque",
				sistConfiguracion.getRutaConf(),
				ConfiguracionVP.getVersionApp());

		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		// The processing code is the type followed by "0000", so "03" gives "030000".
		iso.addField("Ib003", tipoTxn + "0000");
		iso.addField("b004", amount);
		iso.addField("CID", cedula);
		iso.addField("SourceAccount", accountNumber);
		iso.addField("AcqCode", acqCode);
		iso.addField("CheckNum", checkNumber);

		// validar set acqCode to the bank prefix or to "". Any other bank skips these extra
		// fields.
		if (acqCode.equals(BANESCO) || acqCode.equals(BOD)) {

			if (log.isDebugEnabled()) {
				log.debug("banesco o bod");
			}
			iso.addField("CIDType", tipoId);

			// Private bit 12 flags CIDType for both banks. Bits 13 and 14 below flag NroFirmas and
			// CodigoControl, for Banesco only. Each added field needs its bit set.
			iso.addField("requestPrivateBmp", XMLMessage
					.addBitmapField(iso.getString("requestPrivateBmp"), 12));

			if (acqCode.equals(BANESCO)) {

				if (log.isDebugEnabled()) {
					log.debug("banesco");
				}
				iso.addField("NroFirmas", numeroFirmas);
				iso.addField("CodigoControl", codigoControl);

				iso.addField("requestPrivateBmp", XMLMessage
						.addBitmapField(iso
								.getString("requestPrivateBmp"), 13));

				iso.addField("requestPrivateBmp", XMLMessage
						.addBitmapField(iso
								.getString("requestPrivateBmp"), 14));
			}
		}

		mensajeIso.setIsoCmd(iso);

		reqMessage = mensajeIso.getRequest();
	}

	/**
	 * Complementa de informacion de la respuesta de la transaccion
	 * 
	 * @throws VPosException
	 */
	@Override
	protected void postProceso() throws VPosException {
		super.postProceso();

		// The accounting date is copied only when the acquirer name contains "bod", in any letter
		// case.
		if (mensajeIso.getAcquirer().toLowerCase().indexOf("bod") >= 0) {
			fechaContable = mensajeIso.getFechaContable();
		}
	}

	/**
	 * Validacion de la informacion del cheque ingresado por el usuario
	 * 
	 * @return true, si la informacion es correcta, false en otro caso
	 * 
	 * @throws VPosException
	 */
	@Override
	protected boolean validar() throws VPosException {

		int accountIntValue = 0;

		boolean valido = super.validar();

		if (!valido) {
			return false;
		}

		// The check number must have 1 to 10 characters and must parse as an int, so values above
		// 2147483647 are rejected.
		if ((checkNumber.length() < 1) || (checkNumber.length() > 10)) {
			return false;
		}

		try {
			Integer.parseInt(checkNumber);
		} catch (NumberFormatException e) {
			log.fatal("error", e);
			return false;
		}

		if (accountNumber.length() < 4) {
			return false;
		}

		try {
			// The first four characters select the bank. A non-numeric prefix becomes 0, and the
			// check below then rejects the account.
			accountIntValue = Integer.parseInt(accountNumber.substring(0, 4));
		} catch (NumberFormatException e) {
			log.fatal("error", e);
			accountIntValue = 0;
		}

		// The account must have 10 to 20 characters and a nonzero prefix.
		if ((accountNumber.length() < 10) || (accountNumber.length() > 20)
				|| (accountIntValue == 0)) {
			return false;
		}

		// Going through an int drops leading zeros, so "0134" becomes "134" and matches BANESCO.
		// The code is kept only if the configuration has an acquirer for it.
		String adq = new Integer(accountIntValue).toString();
		if (sistConfiguracion.getAcqcode(adq).equals("")) {
			acqCode = "";
		} else {
			acqCode = adq;
		}

		return true;
	}
}
