/*
 * Stand-in of the biometric payment (BioPago) device library: a payment method (account product) the service offers.
 */
package com.excle.Response;

public class PaymentMethod {

	public int Code;
	public String Description;

	public PaymentMethod(int code, String description) {
		Code = code;
		Description = description;
	}
}
