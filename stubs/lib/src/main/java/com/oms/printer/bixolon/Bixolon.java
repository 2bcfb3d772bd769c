package com.oms.printer.bixolon;

import com.oms.printer.AbstractFiscalPrinter;

/** Stand-in of the fiscal printer library: the Bixolon model, printing text to its port. */
public class Bixolon extends AbstractFiscalPrinter {

	public Bixolon(String puertoCOM) {
		super(puertoCOM);
	}
}
