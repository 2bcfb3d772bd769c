/*
 * Builds, recovers and re-encrypts DES PIN blocks, using working keys that are stored encrypted
 * under master key mk. buildPinBlock XORs a padded PIN with paddingPan's output, and getPin undoes
 * that XOR on blocks decrypted by getPinBlock.
 */
package b2b.util.security;

import b2b.util.BcdLib;

public class AnsiX9_8 {
	
	//Parametros del sistema
	protected String mk = null;
	protected DES des = null;
 
	
	/**
	 * Crea un AnsiX9_8 con la master key especificada
	 * @param mk master key que se utilizara en este ansix9.8
	 * @throws Exception
	 */
	public AnsiX9_8(String mk) throws Exception {
		this.mk=mk;
		this.des= new DES();
	}
	
	/**
	 * The working key is first decrypted under mk, then used to decrypt the block.
	 */
	protected String getPinBlock(String cipherPinBlock,String wk) throws Exception {
        return des.unCipher(cipherPinBlock, des.unCipher(wk, mk));
	}

	protected String getPin(String pinBlock, String panPadded) {
		byte []bFPin = BcdLib.hexStr_bytes(pinBlock);
		byte []bFPan = BcdLib.hexStr_bytes(panPadded);
		byte []bPb=new byte[8];
		for(int i=0; i<8;i++) bPb[i]=(byte) (bFPin[i]^bFPan[i]);
		String hexPb=BcdLib.bytes_hexStr(bPb);
		// The second hex digit holds the PIN length, so 041234FFFFFFFFFF yields 1234.
		return hexPb.substring(2, 2+Integer.parseInt(hexPb.substring(1, 2)));
	}

	protected String buildPinBlock(String pin,String pan) {
		String fPin="0" + pin.length() + pin + "FFFFFFFFFFFF";
		fPin=fPin.substring(0, 16);
		
		byte []bFPin = BcdLib.hexStr_bytes(fPin);
		byte []bFPan = BcdLib.hexStr_bytes(paddingPan(pan));
		byte []bPb=new byte[8];
		for(int i=0; i<8;i++) bPb[i]=(byte) (bFPin[i]^bFPan[i]);
		
		return BcdLib.bytes_hexStr(bPb);
	}

	protected String paddingPan(String pan) {
		// Drops the last PAN digit and keeps the 12 before it, so 4111111111111111 becomes
		// 0000111111111111.
		String fPan =pan.substring(0, pan.length()-1);
		return "0000" + fPan.substring(fPan.length()-12);
	}

	public String getCipherPinBlock(String pin, String pan, String wk) throws Exception {
		return des.cipher(buildPinBlock(pin, pan), des.unCipher(wk, mk));
	}

	/**
	 * wkT is decrypted under mk, but wkP is passed to des.cipher as given.
	 */
	public String getRecipherPinBlock(String cipherPinBlock, String wkT, String wkP, String pan) throws Exception {
		String pb=getPinBlock(cipherPinBlock,wkT);
		return des.cipher(pb, wkP);
	}

	public static void print(String msg){
		System.out.println(msg);
	}
}
