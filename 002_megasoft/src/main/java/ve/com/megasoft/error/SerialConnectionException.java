package ve.com.megasoft.error;

/**
 * Excepcion de la comunicacion serial con el PINPad o el lector de cheques.
 * El mensaje es el codigo de error (p.ej. "NK", "BD", "NORESP").
 */
public class SerialConnectionException extends Exception {

	private static final long serialVersionUID = 2387361237432089254L;

	public SerialConnectionException() {
		super();
	}

	public SerialConnectionException(String codigo) {
		super(codigo);
	}

	public SerialConnectionException(Throwable causa) {
		super(causa);
	}

	public SerialConnectionException(String codigo, Throwable causa) {
		super(codigo, causa);
	}
}
