package ve.com.megasoft.transaccion;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

/**
 * Clase que se instancia para realizar el envio de un completitud
 */

public class Completitud extends Credito {

	private static final Logger log = LogManager.getLogger(Completitud.class);

	/**
	 * Constructor para generar una transaccion de completitud
	 * 
	 * @param vtId
	 *            Identificacion del terminal
	 * @param numseq
	 *            Secuencia de la transaccion
	 * @param amount
	 *            Monto de la transaccion
	 * @param cvv2
	 *            Codigo de verificacion del tarjeta
	 * @param cedula
	 *            Identificacion del usuario
	 * @param authId
	 *            Numero autorizacion del completitud
	 * @param banda
	 *            Objeto banda obtenido de la lectura de la tarjeta
	 * @param sistConfiguracion
	 *            Objeto con las configuraciones del sistema
	 * @param plan
	 *            Tipo de plan
	 * @param mode
	 *            Modo de lectura de la tarjeta
	 * 
	 * @throws VPosException
	 */
	public Completitud(String vtId, int numseq, String amount, String cvv2,
			String cedula, String authId, Banda banda,
			ConfiguracionVP sistConfiguracion, String plan, String mode)
			throws VPosException {
		// Both constructors set the same completion values after the Credito constructor. They
		// differ only in passing a Pinpad.
		super(vtId, numseq, amount, cvv2, cedula, authId, banda,
				sistConfiguracion, plan, mode);

		if (log.isInfoEnabled()) {
			log.info("constructor - 1");
		}

		// Transcode 182 with type "31". authId is the authorization number sent in b038.
		transCode = 182;
		tipoTxn = "31";
		descTxn = "Completitud";
		this.authId = authId;
	}

	/**
	 * Constructor para generar una transaccion de completitud
	 * 
	 * @param vtId
	 *            Identificacion del terminal
	 * @param numseq
	 *            Secuencia de la transaccion
	 * @param amount
	 *            Monto de la transaccion
	 * @param cvv2
	 *            Codigo de verificacion del tarjeta
	 * @param cedula
	 *            Identificacion del usuario
	 * @param authId
	 *            Numero autorizacion del completitud
	 * @param banda
	 *            Objeto banda obtenido de la lectura de la tarjeta
	 * @param sistConfiguracion
	 *            Objeto con las configuraciones del sistema
	 * @param plan
	 *            Tipo de plan
	 * @param mode
	 *            Modo de lectura de la tarjeta
	 * @param tarjeta
	 *            Objeto que contiene la informacion del PINPAD
	 * 
	 * @throws VPosException
	 */
	public Completitud(String vtId, int numseq, String amount, String cvv2,
			String cedula, String authId, Banda banda,
			ConfiguracionVP sistConfiguracion, String plan, String mode,
			Pinpad tarjeta) throws VPosException {

		super(vtId, numseq, amount, cvv2, cedula, authId, banda,
				sistConfiguracion, plan, mode, tarjeta);

		if (log.isInfoEnabled()) {
			log.info("constructor - 2");
		}

		transCode = 182;
		tipoTxn = "31";
		descTxn = "Completitud";
		this.authId = authId;
	}

	/**
	 * Metodo ejecutado antes del envio de un mensaje de completitud
	 * 
	 * @throws VPosException
	 */
	@Override
	protected void preEnvio() throws VPosException {
		super.preEnvio();
		// Bit 38 is set in the primary bitmap so that b038, carrying authId, goes out in the
		// request.
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
				.getString("PrimaryBitmap"), 38));
		iso.addField("b038", authId);
		// The pinpad serial (private bit 43) and application version (bit 44) are added only when
		// the card read returned them. An empty value leaves the bit off.
		if (banda.getPinpadSerial().length() > 0) {
			iso.addField("requestPrivateBmp", XMLMessage
					.addBitmapField(iso.getString("requestPrivateBmp"), 43));
			iso.addField("SerialElectronico", banda.getPinpadSerial());
		}
		if (banda.getPinpadAppl().length() > 0) {
			iso.addField("requestPrivateBmp", XMLMessage
					.addBitmapField(iso.getString("requestPrivateBmp"), 44));
			iso.addField("versionAppPOS", banda.getPinpadAppl());
		}

		// The request is built again so that the fields added here reach the outgoing message.
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}

	/**
	 * Metodo ejecutado despues del envio de un mensaje de completitud
	 * 
	 * @throws VPosException
	 */
	@Override
	public void postEnvioEMV() throws VPosException {
		// Completion skips the parent's EMV post-send step.
		return;
	}

	/**
	 * Validacion de la informacion enviada al host
	 * 
	 * @return true, si la informacion es correcta, false en otro caso
	 * 
	 * @throws VPosException
	 */
	@Override
	public boolean validar() throws VPosException {

		boolean valido = super.validar();

		if (!valido) {
			return false;
		}

		try {
			// Every character must be a letter or digit, and Unicode letters count. The
			// NumberFormatException only serves as a jump to the rejection below. An empty authId
			// has no characters to check, so it passes.
			char c[] = authId.toCharArray();
			valido = false;
			for (int i = 0; i < c.length; i++) {
				valido = Character.isLetterOrDigit(c[i]); // al
				// menos
				// uno
				// no
				// es
				// letra
				// o
				// digito
				if (!valido) {
					throw new NumberFormatException();
				}
			}
		} catch (NumberFormatException e) {
			log.fatal("error", e);
			return false;
		}

		// The authorization number is limited to 6 characters.
		if (authId.length() > 6) {
			return false;
		}

		return true;
	}

	/**
	 * Registra la transaccion realizada por el usuario en el modulo de
	 * supervisor.
	 * 
	 * @throws VPosException
	 */
	@Override
	protected void registrarMontoTxn() throws VPosException {

		log.info("registrarMontoTxn: inicio");

		// The parent record is written first. authId is then appended to a companion file whose
		// name ends in ".compl".
		super.registrarMontoTxn();

		fileBase = fileBase + ".compl";
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(fileBase, true));
			out.write(authId + Util.NEWLINE);
		} catch (IOException e) {
			log.error("registrarMontoTxn: IOException", e);
			// A failure to open or write is reported as "ED". A failure on close is only logged.
			throw new VPosException("ED");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				log.error("registrarMontoTxn: finally IOException", e);
			}
		}

		log.info("registrarMontoTxn: fin");
	}
}
