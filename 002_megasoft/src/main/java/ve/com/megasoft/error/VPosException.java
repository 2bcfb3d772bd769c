package ve.com.megasoft.error;

/**
 * Excepcion del motor de transacciones. El mensaje es el codigo de respuesta
 * (p.ej. "LA", "JA") o el texto completo "VPOS_ERROR_xx: descripcion".
 */
public class VPosException extends Exception {

	private static final long serialVersionUID = -4619390384316287152L;

	public VPosException() {
		super();
	}

	public VPosException(String codigo) {
		super(codigo);
	}

	public VPosException(Throwable causa) {
		super(causa);
	}

	public VPosException(String codigo, Throwable causa) {
		super(codigo, causa);
	}
}
