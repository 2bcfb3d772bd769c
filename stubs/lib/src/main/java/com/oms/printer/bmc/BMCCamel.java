package com.oms.printer.bmc;

import com.oms.printer.AbstractFiscalPrinter;

/** Stand-in of the fiscal printer library: the BMC Camel model, printing text to its port. */
public class BMCCamel extends AbstractFiscalPrinter {

	public BMCCamel(String puertoCOM) {
		super(puertoCOM);
	}
}
