/*
 * Stand-in of the biometric payment (BioPago) device library: one setting for BioPagoApi.SetConfiguration,
 * a code and its value (the terminal feeds them from biopagoconf.ini, "code,value;code,value").
 */
package com.excle.Requests;

public class ConfigurationRequest {

	public int Code;
	public String Value;
}
