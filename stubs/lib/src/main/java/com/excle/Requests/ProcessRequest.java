/*
 * Stand-in of the biometric payment (BioPago) device library: a purchase for BioPagoApi.ProcessTransaction,
 * the holder's ID (letter V/E and number) and the amount.
 */
package com.excle.Requests;

public class ProcessRequest {

	public String Letter;
	public int Number;
	public Double Amount;
	public boolean ShowPaymentMethod;
}
