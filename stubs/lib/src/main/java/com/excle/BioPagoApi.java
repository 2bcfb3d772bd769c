/*
 * Stand-in of the biometric payment (BioPago) device and its service (the fingerprint reader and the
 * library that talks to the service), which no registry serves. It lets the terminal's BioPago code run:
 * a purchase is approved with a new transaction id, the reversal of a known id is approved, and a purchase
 * without ID number or amount is rejected. SetConfiguration code 99 with value
 * "status,rejectedMotive,result" makes the next operations give that rejection (an empty value clears it);
 * other codes are kept as given. The state is shared by every instance, as with the device's library.
 */
package com.excle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.excle.Requests.ConfigurationRequest;
import com.excle.Requests.ProcessRequest;
import com.excle.Response.PaymentGroup;
import com.excle.Response.PaymentMethod;
import com.excle.Response.PaymentMethodsResponse;
import com.excle.Response.ResultResponse;

public class BioPagoApi {

	public static final int CODIGO_RECHAZO = 99;

	private static final Map<Integer, String> configuracion = new HashMap<Integer, String>();
	private static final Set<Integer> transacciones = new HashSet<Integer>();
	private static int ultimaTransaccion = 0;

	public PaymentMethodsResponse GetPaymentMethods() {
		PaymentMethodsResponse respuesta = new PaymentMethodsResponse();
		respuesta.PaymentMethods.add(new PaymentMethod(1, "CUENTA AHORRO"));
		respuesta.PaymentMethods.add(new PaymentMethod(2, "CUENTA CORRIENTE"));
		respuesta.getPaymentGroups().add(new PaymentGroup(1, "BANCO"));
		return respuesta;
	}

	public void SetConfiguration(ConfigurationRequest request) {
		synchronized (configuracion) {
			configuracion.put(request.Code, request.Value);
		}
	}

	public ResultResponse ProcessTransaction(ProcessRequest request) {
		ResultResponse respuesta = rechazo();
		if (respuesta != null) {
			return respuesta;
		}
		respuesta = new ResultResponse();
		if (request.Number <= 0 || request.Amount == null || request.Amount <= 0
				|| !("V".equals(request.Letter) || "E".equals(request.Letter))) {
			respuesta.StatusCode = 1;
			respuesta.RejectedMotive = 1;
			return respuesta;
		}
		synchronized (transacciones) {
			ultimaTransaccion++;
			transacciones.add(ultimaTransaccion);
			respuesta.TransactionId = Integer.toString(ultimaTransaccion);
		}
		respuesta.PaymentGroup = 1;
		respuesta.PaymentMethod = 1;
		return respuesta;
	}

	public ResultResponse ProcessReverseByTransactionId(int transactionId) {
		ResultResponse respuesta = rechazo();
		if (respuesta != null) {
			return respuesta;
		}
		respuesta = new ResultResponse();
		synchronized (transacciones) {
			if (!transacciones.remove(transactionId)) {
				respuesta.StatusCode = 1;
				respuesta.RejectedMotive = 2;
				return respuesta;
			}
		}
		respuesta.TransactionId = Integer.toString(transactionId);
		return respuesta;
	}

	private static ResultResponse rechazo() {
		String valor;
		synchronized (configuracion) {
			valor = configuracion.get(CODIGO_RECHAZO);
		}
		if (valor == null || valor.trim().length() == 0) {
			return null;
		}
		String[] campos = valor.split(",");
		ResultResponse respuesta = new ResultResponse();
		respuesta.StatusCode = Integer.parseInt(campos[0].trim());
		respuesta.RejectedMotive = campos.length > 1 ? Integer.parseInt(campos[1].trim()) : 0;
		respuesta.Result = campos.length > 2 ? Integer.parseInt(campos[2].trim()) : 0;
		return respuesta;
	}
}
