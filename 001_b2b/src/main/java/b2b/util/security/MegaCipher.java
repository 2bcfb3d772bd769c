package b2b.util.security;

import b2b.util.BcdLib;

import com.sun.crypto.provider.SunJCE;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Realizar la Encripcion and Decripcion usando PBEWithMD5AndDES como default  
 * 
 */
public class MegaCipher extends AbstracMegaCipher {

	private AlgorithmParameterSpec pbeParamSpec=null;
	private Key k = null;
	private Cipher cipher = null;
	private Cipher unCipher = null;
	
	public MegaCipher(MegaCipherConfig values) throws Exception{
		this(
			 values.getKeyStore(),
			 values.getStorePasswd(),
			 values.getKeyAlias(),
			 values.getAliasPasswd(),
			 values.getSemilla(),
			 values.getiteraciones()
		 );
	}
	
	/**
	 * Crea un cifrador PBEWithMD5AndDES con los parametros especificados.
	 * @param keyStore nombre del KEYSTORE verificando la ruta completa del archivo en caso de estar en un directorio particular
	 * @param storePasswd para el KEYSTORE
	 * @param keyAlias para el KEYSTORE asociado
	 * @param aliasPasswd para el KEYSTORE asociado
	 * @param semilla es el salt del cifrador en HEXADECIMAL de 16 (dieciseis) caracteres
	 * @param iteraciones es el numero de iteraciones que realizar el cifraddor
	 */
	public MegaCipher(String keyStore,String storePasswd,String keyAlias,String aliasPasswd,String semilla,String iteraciones ) throws Exception{
        try{
        	if(aliasPasswd==null ||
        	   keyAlias==null ||
        	   keyStore==null ||
        	   semilla==null ||
        	   storePasswd==null)
        	{
        		// las claves no se muestran, solo si estan presentes
        		System.err.println("AliasPasswd= " + (aliasPasswd==null ? null : "****"));
        		System.err.println("KeyAlias= " + keyAlias);
        		System.err.println("KeyStore= " + keyStore);
        		System.err.println("Semilla= " + semilla);
        		System.err.println("StorePasswd= " + (storePasswd==null ? null : "****"));
        		System.err.println("iteraciones= " + iteraciones);
        		throw new Exception("Alguno de los parametros de configuracion es null, por favor verifique");
        	}
        	int ite = 0;
        	try{
        		ite = Integer.parseInt(iteraciones);
        	}catch(Exception e){
        		throw new Exception("Las Iteraciones deben ser un valor numerico mayor a 0, valor actual" + iteraciones);
        	}
        	if (semilla.length() != 16){
        		throw new Exception("La semilla debe contener 16 (dieciseis) caracteres hexadecimal, valor actual: "
        				+ semilla + " con longitud " + semilla.length());
        	}
        	if (ite < 1){
        		throw new Exception("la cantidad de iteraciones debe ser mayor a 1, valor actual " + ite);
        	}
        	// LLEnando la informacion de la configuracion de Cifrado
            byte[] salt = BcdLib.hexStr_bytes(semilla);
            pbeParamSpec = new PBEParameterSpec(salt,ite);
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
        	System.err.println("Cifrador PBEWithMD5AndDES Creado.....");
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
    	        try (FileInputStream fis = new FileInputStream(keyStore)) {
    	            ks.load(fis,keyPass.toCharArray());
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
		unCipher = getCipher(k, Cipher.DECRYPT_MODE);
//    	 there is no update(), we can call only the doFinal(),
        byte[] bOut = unCipher.doFinal(BcdLib.hexStr_bytes(encriptado));
        return new String(bOut,"UTF-8");
    }
    
    /*
     * (non-Javadoc)
     * @see b2b.util.security.AbstracMegaCipher#cipher(java.lang.String)
     */
    @Override
    public synchronized String cipher(String claro) throws Exception {
    	cipher = getCipher(k, Cipher.ENCRYPT_MODE);
    //    	 there is no update(), we can call only the doFinal(),
        byte[] bIn = cipher.doFinal(claro.getBytes("UTF-8"));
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
            c=Cipher.getInstance(k.getAlgorithm());
            c.init(opMode, k,pbeParamSpec);
            return c;
        }catch(Exception x){
            throw new Exception("Error obteniendo el Cipher ",x);
        }
    }

    public static void generateKeyStore(MegaCipherConfig config) throws Exception{
    	 String algoritmo="PBEWithMD5AndDES";
		 char[] keyStorePassword=config.getStorePasswd().toCharArray();
		 char[] aliasPassword=config.getAliasPasswd().toCharArray();
		 Security.addProvider(new SunJCE());
	   	 SecretKeyFactory factory  = SecretKeyFactory.getInstance(algoritmo);
	   	 KeySpec KeySpecs = new PBEKeySpec(keyStorePassword);	    	 
	   	 SecretKey key = factory.generateSecret(KeySpecs);
	   
	   	 KeyStore ks=KeyStore.getInstance("JCEKS");
     	 ks.load(null, keyStorePassword);
	     KeyStore.Entry skEntry =
	    		 new KeyStore.SecretKeyEntry(key);
     	 KeyStore.ProtectionParameter skPassword =
     		 new KeyStore.PasswordProtection(aliasPassword);
         ks.setEntry(config.getKeyAlias(), skEntry, skPassword);
         try (FileOutputStream fos=new FileOutputStream(config.getKeyStore())) {
             ks.store(fos,keyStorePassword);
         }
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
		if (args.length != 4){
			throw new Exception("Debe contener 4 parametros, [nombre_archivo_keystore], [nombre_alias], [password_keystore], [password_alias]");
		}
		MegaCipherConfig config= new MegaCipherConfig();
		config.setKeyStore(args[0]);
		config.setKeyAlias(args[1]);
		config.setStorePasswd(args[2]);
		config.setAliasPasswd(args[3]);
		generateKeyStore(config);
	}

}
