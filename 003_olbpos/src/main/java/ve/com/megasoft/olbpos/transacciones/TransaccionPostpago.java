package ve.com.megasoft.olbpos.transacciones;

/**
 * Esta clase define los datos necesarios para relaizar un pago Postpago.
 *
 */

public class TransaccionPostpago extends TransaccionServicio {

	/**
	 * The no-argument form loads the service stored under code 0.
	 */
	public TransaccionPostpago() {
		super(0);
	}
	
	public TransaccionPostpago(int codigo) {
		super(codigo);
	}
	
}
