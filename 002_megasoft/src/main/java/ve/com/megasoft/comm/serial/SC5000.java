/*
 * Adds no behaviour to Verifone: the single constructor passes the pinpad configuration straight
 * to the superclass.
 */
package ve.com.megasoft.comm.serial;

import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.SerialConnectionException;

public class SC5000 extends Verifone {
	public SC5000(ConfiguracionPinpad configuracionPinpad) throws SerialConnectionException {
		super(configuracionPinpad);
	}
}
