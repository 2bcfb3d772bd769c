package b2b.util.security;

import b2b.util.BcdLib;
import b2b.util.MyString;

import com.sun.crypto.provider.SunJCE;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Realizar la Encripcion and Decripcion usando 3DES
 * 
 */
public class MegaCipher3Des extends AbstracMegaCipher {
	private static Key k=null;
	private Cipher cipher = null;
	private Cipher unCipher = null;
	
	public MegaCipher3Des(MegaCipher3DesConfig values) throws Exception{
		this(
			 values.getKeyStore(),
			 values.getStorePasswd(),
			 values.getKeyAlias(),
			 values.getAliasPasswd()
		 );
	}
	
	/**
	 * Crea un cifrador 3DES con los parametros especificados.
	 * @param keyStore nombre del KEYSTORE (se debe especificar la ruta completa si esta en un directorio diferente)
	 * @param storePasswd para el KEYSTORE
	 * @param keyAlias para el KEYSTORE asociado
	 * @param aliasPasswd para el KEYSTORE asociado
	 */
	public MegaCipher3Des(String keyStore,String storePasswd,String keyAlias,String aliasPasswd ) throws Exception{
        Security.addProvider(new SunJCE());
		try{
        	if(aliasPasswd==null ||
        	   keyAlias==null ||
        	   keyStore==null ||
        	   storePasswd==null)
        	{
        		// las claves no se muestran, solo si estan presentes
        		System.err.println("AliasPasswd= " + (aliasPasswd==null ? null : "****"));
        		System.err.println("KeyAlias= " + keyAlias);
        		System.err.println("KeyStore= " + keyStore);
        		System.err.println("StorePasswd= " + (storePasswd==null ? null : "****"));
        		throw new Exception("Alguno de los parametros de configuracion es null, por favor verifique");
        	}
        	// LLEnando la informacion de la configuracion de Cifrado
            k = getKey(keyStore, storePasswd, keyAlias, aliasPasswd);
            cipher = getCipher(k,Cipher.ENCRYPT_MODE);
            unCipher = getCipher(k,Cipher.DECRYPT_MODE);
            if (cipher==null || unCipher==null ){
            	throw new Exception("Error creando los cifradores");
            }
      	  	if (System.getProperty("status-port")!=null)
      	  	{
      	  		if (!System.getProperty("status-port").equals("10001"))
      	  			System.err.println("Merchant Server ejecutado en Modo Seguridad!");
           	  	else
           	  		System.err.println("Aplicacion Cards ejecutada en Modo Seguridad!");

      	  	}
        	System.err.println("Cifrador 3DES Creado.....");
        }catch(Exception e){
            System.err.println("Error inicializando encriptador: " + e.getMessage());
            throw e;
        }
	}

	/**
	 * Obtiene el key de cifrado usado por el cifrador declarados los valores de acceso al {@link KeyStore}
	 * @param keyStore nombre del keystore
	 * @param keyPass password del keystrore 
	 * @param keyAlias alias asociado al keystore
	 * @param aliasPass password del alias
	 * @return
	 * @throws Exception en caso que el keystore no pueda ser accesado por los parametros.
	 */
	private static Key getKey(String keyStore,String keyPass, String keyAlias, String aliasPass) throws Exception{
    	Key k=null;
    	 try{
    		 KeyStore ks = KeyStore.getInstance("JCEKS");
    	        FileInputStream fis = new FileInputStream(keyStore);
    	        try {
    	            ks.load(fis,keyPass.toCharArray());
    	        } finally {
    	            fis.close();
    	        }
    	        if (ks.isKeyEntry(keyAlias)){
    	            k=ks.getKey(keyAlias, aliasPass.toCharArray());
    	        }
    	        else{
    	        	throw new Exception("No se encontro el : " + keyAlias + " en el keystore");
    	        }
       }catch(Exception e){
           throw new Exception("Error obteniendo el key: "+ e.getMessage(),e);
       }
       return k;
   }

	/*
	 * (non-Javadoc)
	 * @see b2b.util.security.AbstracMegaCipher#unCipher(java.lang.String)
	 */
    @Override
    public synchronized String unCipher(String encriptado) throws Exception {
//    	 there is no update(), we can call only the doFinal(),
        byte[] bOut = unCipher.doFinal(BcdLib.hexStr_bytes(encriptado));
        return new String(bOut,"UTF-8").trim();
    }
    
    /*
     * (non-Javadoc)
     * @see b2b.util.security.AbstracMegaCipher#cipher(java.lang.String)
     */
    @Override
    public synchronized String cipher(String claro) throws Exception {
    	claro=getMultiplos8(claro);
        byte[] bClaro = claro.getBytes("UTF-8");
        if (bClaro.length % 8 != 0) {
            bClaro = Arrays.copyOf(bClaro, bClaro.length + 8 - bClaro.length % 8);
        }
        byte[] bIn = cipher.doFinal(bClaro);
        return BcdLib.bytes_hexStr(bIn);
	}

    /**
     * Obtiene un cinfrador de un key definido para realizar el cifrado declarado por el parametro. Verificar {@link Cipher}
     * @param k key para el cifrado
     * @param opMode modo del cifrado, verificar {@link Cipher} para los valores soportados. 
     * @return
     * @throws Exception
     */
    private Cipher getCipher(Key k, int opMode) throws Exception{
        Cipher c=null;
        try{
            c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(opMode, k);
            return c;
        }catch(Exception x){
        	x.printStackTrace();
            throw new Exception("Error obteniendo el Cipher ",x);
        }
    }

    public static void generateKeyStore(MegaCipher3DesConfig config) throws Exception{
		 char[] keyStorePassword=config.getStorePasswd().toCharArray();
		 char[] aliasPassword=config.getAliasPasswd().toCharArray();
		 SecretKey key=new SecretKeySpec(BcdLib.hexStr_bytes(config.getClaveTripleDes()),"DESede");
		 KeyStore ks=KeyStore.getInstance("JCEKS");
     	 ks.load(null, keyStorePassword);
	     KeyStore.Entry skEntry =
	    		 new KeyStore.SecretKeyEntry(key);
     	 KeyStore.ProtectionParameter skPassword =
     		 new KeyStore.PasswordProtection(aliasPassword);
         ks.setEntry(config.getKeyAlias(), skEntry, skPassword);
         FileOutputStream fos=new FileOutputStream(config.getKeyStore());
         ks.store(fos,keyStorePassword);
         fos.close();
         System.err.println("Keystore generado : " + config.getKeyStore());
    }

	/* (non-Javadoc)
	 * @see b2b.util.security.AbstracMegaCipher#getCheckDigit()
	 */
	@Override
	public synchronized String getCheckDigit() throws Exception {
		byte bIn[] = new byte[16];
		bIn[0] = (byte) 0;
		bIn[1] = (byte) 0;
	    bIn[2] = (byte) 0; 
	    bIn[3] = (byte) 0; 
	    bIn[4] = (byte) 0;
	    bIn[5] = (byte) 0;
	    bIn[6] = (byte) 0;
	    bIn[7] = (byte) 0;
	    bIn[8] = (byte) 0;
	    bIn[9] = (byte) 0;
	    bIn[10] = (byte) 0 ;
	    bIn[11] = (byte) 0 ;
	    bIn[12] = (byte) 0 ;
	    bIn[13] = (byte) 0 ;
	    bIn[14] = (byte) 0 ;
	    bIn[15] = (byte) 0 ;
	    return BcdLib.bytes_hexStr(cipher.doFinal(bIn)).substring(0, 4);
	}


	public static void main(String args[]) throws Exception{
		if (args.length != 5){
			throw new Exception("Debe contener 5 parametros, [nombre_archivo_keystore], [nombre_alias], [password_keystore], [password_alias], [clave_tripleDES]");
		}
        Security.addProvider(new SunJCE());
		MegaCipher3DesConfig config= new MegaCipher3DesConfig();
		config.setKeyStore(args[0]);
		config.setKeyAlias(args[1]);
		config.setStorePasswd(args[2]);
		config.setAliasPasswd(args[3]);
		config.setClaveTripleDes((args[4]));

		if (config.getClaveTripleDes().length() != 48)
		{
			throw new Exception("La clave TRIPLE DES debe ser de 48 Caracteres Estrictamente");
		}

		System.err.println("Generando KEYSTORE con la siguiente informacion:");
		System.err.println("FileName ="	 + config.getKeyStore());
		System.err.println("Key Alias =" + config.getKeyAlias());
		System.err.println("Password keyStore =" + config.getKeyAlias());
		System.err.println("Password Alias =" + config.getKeyAlias());
		System.err.println("Clave Triple DES =" + "****");
		generateKeyStore(config);
	}
	
	private String getMultiplos8(String text)
	{
		int longOrig = text.length();
		BigDecimal bd = new BigDecimal(longOrig);
		BigDecimal bd8 = new BigDecimal(8);
		int cantidad  = 0;
		
		float resul = longOrig%8;
		if (resul == 0)
			return text;
		
		resul = longOrig/8;
		
		// Primero se debe dividir la cantidad original
		// entre 8 para obtener a cuantos multiplos de 8 corresponde
		bd = bd.divide(bd8);
		
		// Luego se debe redondear al enteron superior
		bd = bd.setScale(0, BigDecimal.ROUND_UP);
		
		// Supongamos que el resultado  era 56 / 8 = 7
		// se multiplica nuevamente por 8 para obtener la nueva
		// cantidad
		
		cantidad = bd.multiply(bd8).intValue();
		// Lo ajustamos a la nueva longitud multiplo de 8
		return MyString.ajustaString(text, cantidad);
		
	}
}
