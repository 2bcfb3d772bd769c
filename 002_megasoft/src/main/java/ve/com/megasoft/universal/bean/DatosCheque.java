package ve.com.megasoft.universal.bean;

/**
 * Datos del cheque recibidos por la API cuando no hay lector de cheques.
 */
public class DatosCheque {

	private final String numeroCuenta;
	private final String numeroCheque;

	public DatosCheque(String numeroCuenta, String numeroCheque) {
		this.numeroCuenta = numeroCuenta;
		this.numeroCheque = numeroCheque;
	}

	public String getNumeroCuenta() {
		return numeroCuenta;
	}

	public String getNumeroCheque() {
		return numeroCheque;
	}
}
