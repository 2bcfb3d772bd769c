package ve.com.megasoft.transaccion;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

/**
 * Clase que se instancia para realizar el envio de un completitud
 */

public class CompletitudPayment extends CreditoPayment {

	private static final Logger log = LogManager
			.getLogger(CompletitudPayment.class);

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
	public CompletitudPayment(String vtId, int numseq, String amount, String cvv2,
			String cedula, String authId, Banda banda,
			ConfiguracionVP sistConfiguracion, String plan, String mode)
			throws VPosException {

		// These completion values replace the ones set by the CreditoPayment constructor.
		super(vtId, numseq, amount, cvv2, cedula, authId, banda,
				sistConfiguracion, plan, mode);

		if (log.isInfoEnabled()) {
			log.info("constructor - 1");
		}

		transCode = 182;
		tipoTxn = "31";
		descTxn = "CompletitudPaymente";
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
		// Bit 38 and b038 carry authId. Unlike Completitud, no pinpad serial or version is added.
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso
				.getString("PrimaryBitmap"), 38));
		iso.addField("b038", authId);
		
		// The request is built again so the added field reaches it.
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
			// Only letters or digits are allowed, Unicode letters included, with at most 6
			// characters. An empty authId passes.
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

		super.registrarMontoTxn();

		// authId is appended to the ".compl" file after the parent record is written. A failure to
		// open or write gives "ED", while a failure on close is only logged.
		fileBase = fileBase + ".compl";
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(fileBase, true));
			out.write(authId + Util.NEWLINE);
		} catch (IOException e) {
			log.error("registrarMontoTxn: IOException", e);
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
