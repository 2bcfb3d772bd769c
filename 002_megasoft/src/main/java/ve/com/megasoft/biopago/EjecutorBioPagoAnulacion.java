/*
 * Runs a BioPago reversal through the BioPagoApi library. The constructor loads the payment
 * methods, reads the configuration string and the timeout from ConfiguracionBioPago, and sends
 * each code,value pair to the API. ejecutarTrxBiopago may start a timer thread, then reverses the
 * transaction named by the caller's STN number and writes the returned id back into the same
 * DataCMDBiopago. Whatever the outcome, it stops the timer and clears the fields through cancelar.
 */
package ve.com.megasoft.biopago;

import com.excle.BioPagoApi;
import com.excle.Requests.ConfigurationRequest;
import com.excle.Response.PaymentMethodsResponse;
import com.excle.Response.ResultResponse;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.biopago.conf.ConfiguracionBioPago;
import ve.com.megasoft.biopago.exception.ProcesoBioPagoException;

public class EjecutorBioPagoAnulacion {

	private static final Logger log = LogManager.getLogger(EjecutorBioPagoAnulacion.class);

	private BioPagoApi api = null;
	private String configuracionBioPago = "";
	private String codRespuesta = "";
	private int timeOut = 0;
	private ClassThreadBioPago threadBioPago = null;

	public EjecutorBioPagoAnulacion() throws ProcesoBioPagoException {

		try {
			api = new BioPagoApi();

			/**
			 * activamos el dll de bioPago
			 */

			PaymentMethodsResponse paymentMethods = api.GetPaymentMethods();

			if (paymentMethods.getPaymentGroups() == null) {
			}

			configuracionBioPago = ConfiguracionBioPago.getConfiguracionBiopago();
			timeOut = ConfiguracionBioPago.getTimeOutBiopago();
		} catch (Exception e) {
			throw new ProcesoBioPagoException(e);
		}

		if (configuracionBioPago.length() == 0) {
			// An empty configuration string sends no settings, and the constructor ends without
			// error.
			return;
		}

		/**
		 * Procedemos a separar los valores
		 */

		String[] conf = configuracionBioPago.split(";");

		// One request object is reused, and each pass overwrites Code and Value. For example,
		// 1,abc;2,def gives two SetConfiguration calls, while a part like 1,a,b or an empty part
		// between two semicolons throws. A non-numeric code fails in parseInt outside the try, so
		// its NumberFormatException is not wrapped.
		ConfigurationRequest confRequest = new ConfigurationRequest();
		for (int i = 0; i < conf.length; i++) {

			/**
			 * Procedemos a separar los valores
			 */

			String[] valores = conf[i].split(",");

			if (valores.length != 2) {
				throw new ProcesoBioPagoException("Los valores deben estar separados por ','. ('codigo,valor')");
			}

			confRequest.Code = Integer.parseInt(valores[0]);

			confRequest.Value = valores[1];

			api.SetConfiguration(confRequest);
		}
	}

	public DataCMDBiopago ejecutarTrxBiopago(DataCMDBiopago datosBiopago) throws ProcesoBioPagoException {

		// With a timeout of 0 or less no watcher thread starts, and the finally block skips cancel
		// for the same reason.
		if (timeOut > 0) {

			try {

				int tiempoEspera = timeOut;

				threadBioPago = new ClassThreadBioPago(tiempoEspera);

				threadBioPago.start();

			} catch (Exception e) {
				log.error("error", e);

				threadBioPago.cancel();

				throw new ProcesoBioPagoException(e);
			}
		}
		try {

			// A local BioPagoApi is built for each call, so the call still works after cancelar
			// has nulled the field.
			BioPagoApi api = new BioPagoApi();

			/**
			 * procesamiento de trx
			 */

			ResultResponse resultResponse;

			resultResponse = api.ProcessReverseByTransactionId(datosBiopago.getNumeroSTN());

			/**
			 * obtendremos el valor de la respuesta de la transaccion
			 */
			if (resultResponse == null) {
				// This is thrown inside the try, so the catch below rewraps it and the caller sees
				// the message BIO1.
				throw new ProcesoBioPagoException("BIO1");
			}

			/**
			 * El BioPago Puede devolver un resultado Nulo
			 */
			if (resultResponse.TransactionId == null) {
				// When the library returns no id, the original STN is written back unchanged; a
				// non-numeric id from the library makes parseInt throw, and the call fails.
				resultResponse.TransactionId = Integer.toString(datosBiopago.getNumeroSTN());
			}

			/**
			 * devolver el codigo de trx
			 */

			String numeroSTN = resultResponse.TransactionId;

			datosBiopago.setNumeroSTN(Integer.parseInt(numeroSTN));

		} catch (Exception e) {

			log.error("error", e);

			throw new ProcesoBioPagoException(e.getMessage());

		} finally {
			if (timeOut > 0) {
				threadBioPago.cancel();
			}
			/**
			 * limpiamos al atributos
			 */
			cancelar();
		}
		return datosBiopago;
	}

	/**
	 * The watcher sleeps timeOut milliseconds at a time until it is interrupted or codRespuesta is
	 * non-empty; it does not stop the reversal call itself.
	 */
	class ClassThreadBioPago extends Thread {

		JFrame parent = null;

		int timeOut = 0;

		public ClassThreadBioPago(int timeOut) {
			this.timeOut = timeOut;
		}

		@Override
		public void run() {
			try {

				for (;;) {

					if (Thread.currentThread().isInterrupted()) {
						return;
					}

					try {

						Thread.sleep(this.timeOut);

					} catch (InterruptedException ie) {
						// Restoring the interrupt flag lets the isInterrupted check at the top of
						// the next pass return, so cancel ends the thread on that pass.
						Thread.currentThread().interrupt();
					}

					if (codRespuesta.length() > 0) {
						break;
					}
				}

			} catch (Exception ex) {
			}
		}

		/**
		 * terminar el hilo
		 */
		public void cancel() {
			interrupt();
		}

	}

	public void cancelar() {
		api = null;
		threadBioPago = null;
	}
}
