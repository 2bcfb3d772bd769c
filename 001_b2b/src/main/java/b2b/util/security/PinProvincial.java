/*
 * Subclass of AnsiX9_8 that pads with PAN characters 3 to 16. Re-enciphering decrypts under wkT,
 * recovers the PIN with the parent's padding, rebuilds the block with this padding and encrypts it
 * under wkP; getRecipherPb returns the rebuilt block without encrypting it.
 */
package b2b.util.security;

public class PinProvincial extends AnsiX9_8{

	public PinProvincial(String mk) throws Exception {
		super(mk);
	}
	
	@Override
	protected String paddingPan(String pan){
		return "0000" + pan.substring(2, 16);
	}

	@Override
	public String getRecipherPinBlock(String cipherPinBlock, String wkT, String wkP, String pan) throws Exception {
		String pb=buildPinBlock(getPin(getPinBlock(cipherPinBlock,wkT),super.paddingPan(pan)),pan);
        return des.cipher(pb, wkP).toUpperCase();
		
	}
	
	public String getRecipherPb(String cipherPinBlock, String wkT, String wkP, String pan) throws Exception {
		return buildPinBlock(getPin(getPinBlock(cipherPinBlock,wkT),super.paddingPan(pan)),pan);
		
	}

}
