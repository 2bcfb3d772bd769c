/*
 * Stand-in of the biometric payment (BioPago) device library: a payment group (the acquiring bank) of the service.
 */
package com.excle.Response;

public class PaymentGroup {

	public int CodePaymentGroup;
	public String Description;

	public PaymentGroup(int codePaymentGroup, String description) {
		CodePaymentGroup = codePaymentGroup;
		Description = description;
	}
}
