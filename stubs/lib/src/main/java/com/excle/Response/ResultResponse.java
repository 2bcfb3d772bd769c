/*
 * Stand-in of the biometric payment (BioPago) device library: the outcome of a purchase or a reversal.
 * StatusCode 0 is approved; otherwise RejectedMotive and Result tell why.
 */
package com.excle.Response;

public class ResultResponse {

	public int StatusCode;
	public int RejectedMotive;
	public int Result;
	public String TransactionId;
	public int PaymentGroup;
	public int PaymentMethod;
}
