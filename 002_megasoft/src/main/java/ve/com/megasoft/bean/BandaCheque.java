package ve.com.megasoft.bean;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;

/**
 * Holds either the cheque number and account number, or only the raw message from the reader.
 */
public class BandaCheque implements Serializable {
	private static final long serialVersionUID = 6612266518256726933L;

	private static final Logger log = LogManager.getLogger(BandaCheque.class);

	private String numeroCheque;
	private String numeroCuenta;
	private String mensaje = null;
	/**
	 * Número de cuenta encriptado
	 */
	private String cuentaEncriptada;
	
	/**
	 * Constructor principal de la clase. Este constructor se utiliza cuando se
	 * desean captar los datos de la banda magnética.
	 * 
	 * @param numeroCheque  número del cheque
	 * @param numeroCuenta  número de la cuenta bancaria.
	 * @exception VPosException De ocurrir una excepción interna
	 */
	public BandaCheque(String numeroCheque, String numeroCuenta) throws VPosException {
		log.info("contructor - 1");
		if (log.isDebugEnabled()) {
			log.debug("numeroCheque:" + numeroCheque);
			log.debug("numeroCuenta:" + numeroCuenta);
		}
		this.numeroCheque = numeroCheque;
		this.numeroCuenta = numeroCuenta;
		// The account must have at least 20 characters, or a null account throws
		// NullPointerException. The check runs after logging, so invalid values are still written
		// to the debug log.
		if (numeroCuenta.length() < 20) {
			throw new VPosException("GA");
		}
	}

	/**
	 * Constructor principal de la clase. Este constructor se utiliza cuando se
	 * desean captar los datos de la banda magnética.
	 * 
	 * @param mensaje mensaje recibido por el lector de
	 *                la banda magnética.
	 */
	public BandaCheque(String mensaje) {
		log.info("contructor - 2");
		if (log.isDebugEnabled()) {
			log.debug("mensaje:" + mensaje);
		}
		// This form leaves numeroCheque and numeroCuenta null.
		this.mensaje = mensaje;
	}

	/**
	 * Método <code>getNumeroCheque</code>
	 *
	 * @return Retorna el número de cheque de la banda magnética
	 */
	public String getNumeroCheque() {
		return numeroCheque;
	}

	/**
	 * Método <code>getNumeroCuenta</code>
	 *
	 * @return Retorna el número de cuenta de la banda magnética
	 */
	public String getNumeroCuenta() {
		return numeroCuenta;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String string) {
		mensaje = string;
	}

	public String getCuentaEncriptada() {
		return cuentaEncriptada;
	}
}
