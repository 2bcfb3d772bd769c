/*
 * Runs a BioPago purchase through the BioPagoApi library. The constructor loads the payment
 * methods and sends the code,value settings from ConfiguracionBioPago to the API.
 * ejecutarTrxBiopago builds a ProcessRequest from the customer's id type, id number and amount,
 * processes it, and writes the mapped response code, transaction id, payment group and account
 * type back into the caller's DataCMDBiopago. Any failure is rethrown as ProcesoBioPagoException
 * carrying only the message, and the finally block always stops the timer and clears the fields.
 */
package ve.com.megasoft.biopago;

import com.excle.BioPagoApi;
import com.excle.Requests.ConfigurationRequest;
import com.excle.Requests.ProcessRequest;
import com.excle.Response.PaymentMethodsResponse;
import com.excle.Response.ResultResponse;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.biopago.conf.ConfiguracionBioPago;
import ve.com.megasoft.biopago.exception.ProcesoBioPagoException;

public class EjecutorBioPagoCompra {

	private static final Logger log = LogManager.getLogger(EjecutorBioPagoCompra.class);

	private BioPagoApi api = null;
	private String configuracionBioPago = "";
	private String codRespuesta = "";
	private int timeOut = 0;
	private ClassThreadBioPago threadBioPago = null;

	public EjecutorBioPagoCompra() throws ProcesoBioPagoException {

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
		// An empty configuration string skips all SetConfiguration calls.
		if (configuracionBioPago.length() == 0) {
			return;
		}

		/**
		 * Procedemos a separar los valores
		 */

		String[] conf = configuracionBioPago.split(";");
		ConfigurationRequest confRequest = new ConfigurationRequest();
		for (int i = 0; i < conf.length; i++) {

			/**
			 * Procedemos a separar los valores
			 */

			String[] valores = conf[i].split(",");

			if (valores.length != 2) {
				throw new ProcesoBioPagoException("Los valores deben estar separados por ','. ('codigo,valor')");
			}

			// For example, the setting 3,60 sends Code 3 and Value 60 on the shared request. A
			// non-numeric code throws NumberFormatException straight to the caller, because it is
			// outside the wrapping try.
			confRequest.Code = Integer.parseInt(valores[0]);
			confRequest.Value = valores[1];

			api.SetConfiguration(confRequest);

		}

	}

	public DataCMDBiopago ejecutarTrxBiopago(DataCMDBiopago datosBiopago) throws ProcesoBioPagoException {

		// A watcher thread is started only for a positive timeout; the finally block checks the
		// same condition before calling cancel.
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

			String tipoIdentificacion = datosBiopago.getTipoIdentificacion();
			
			ProcessRequest request = new ProcessRequest();
			
			// Only the exact letter V keeps V; any other type, such as J or lower-case v, is sent
			// as E. A null type throws inside the try and reaches the caller as
			// ProcesoBioPagoException.
			if (tipoIdentificacion.equals("V"))
				request.Letter = "V";
			else
				request.Letter = "E";

			request.Number = datosBiopago.getIntCedulaRIF();
			request.Amount = datosBiopago.getMontoTransaccion();
			request.ShowPaymentMethod = true;

			BioPagoApi api = new BioPagoApi();

			/**
			 * procesamiento de trx
			 */

			ResultResponse resultResponse;

			resultResponse = api.ProcessTransaction(request);

			/**
			 * verificamos el resultado para poder capturar los datos necesarios
			 */

			String codRespBiopago = "";
			// BIO1 is stored on datosBiopago before the throw, so the caller's object carries it
			// even though the method ends in an exception.
			if (resultResponse == null) {
				codRespBiopago = "BIO1";
				datosBiopago.setCodRespuesta(codRespBiopago);
				throw new ProcesoBioPagoException(codRespBiopago);
			}

			// The same mapped code is stored in both codRespuesta and codRespuestaBIO.
			codRespBiopago = ConfiguracionBioPago.getAnalizadorTransaccion(resultResponse.StatusCode,
					resultResponse.RejectedMotive, resultResponse.Result);

			datosBiopago.setCodRespuesta(codRespBiopago);

			datosBiopago.setCodRespuestaBIO(codRespBiopago);

			String numeroSTN = "";

			// A null or empty id becomes 0; a non-numeric id makes parseInt throw, and the call
			// fails.
			if (resultResponse.TransactionId != null && !resultResponse.TransactionId.equals("")) 
				numeroSTN = resultResponse.TransactionId;
			else
				numeroSTN = "0";

			datosBiopago.setNumeroSTN(Integer.parseInt(numeroSTN));

			datosBiopago.setAcqCode(resultResponse.PaymentGroup);

			datosBiopago.setTipoCuenta(ConfiguracionBioPago.getTipoCtaVPos(resultResponse.PaymentMethod));

		} catch (Exception e) {

			log.error("error", e);

			// Only the message is kept, so the null-result case reaches the caller as the message
			// BIO1, and the original stack trace appears only in the log.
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
						// Returning on interrupt ends the thread at once, so cancel from the
						// finally block stops it even during a sleep.
						return;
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

	/**
	 * Nulls the API and thread fields; ejecutarTrxBiopago calls this in finally and builds its own
	 * BioPagoApi, so repeated calls still work.
	 */
	public void cancelar() {
		api = null;
		threadBioPago = null;
	}
}
