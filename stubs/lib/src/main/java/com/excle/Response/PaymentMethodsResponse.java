/*
 * Stand-in of the biometric payment (BioPago) device library: the payment methods and groups the service offers.
 */
package com.excle.Response;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodsResponse {

	public List<PaymentMethod> PaymentMethods = new ArrayList<PaymentMethod>();
	private List<PaymentGroup> paymentGroups = new ArrayList<PaymentGroup>();

	public List<PaymentGroup> getPaymentGroups() {
		return paymentGroups;
	}
}
