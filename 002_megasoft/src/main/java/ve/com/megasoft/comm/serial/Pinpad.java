package ve.com.megasoft.comm.serial;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Clase base abstracta que responde a todas las peticiones que se efectuan sobre el PINPAD.
 * 
 * 
 *         Incluye propiedades,constructores y metodos abstractos que implementan las sub clases.
 * 
 */
public abstract class Pinpad implements Runnable  {
	private final static Logger log = LogManager.getLogger(Pinpad.class);	
	

	/** Formulario base */
	protected java.awt.Component formDialogoBase=null;

	/** Siempre el inicio en una trama o mensaje de transaccion */	
	public final static byte STX 	= 2;
	
	/** Final de TODA comunicacion POS-PINPAD */
	public final static byte ETX 	= 3;
	
	/* Caracteres para delimitar la informacion de la tarjeta */
	/** Inicio de informacion de pista */
	public final static byte SI 	= 15;	
	/** Final de informacion de pista */
	public final static byte SO 	= 14;
	public final static byte ACK 	= 6;
	/** Error en la respuesta del LRC */
	public final static byte NAK 	= 21;

	/* Transacciones */
	/** Fin de Transaccion */
	public final static byte EOT 	= 4;

	/** Configuracion del PINpad */
	protected ConfiguracionPinpad configuracionPinpad;

	/** Conexion con el PINPAD */
	protected ConexionPinpad conexionPinpad;

	/** Contiene la informacion completa de la banda */
	protected Banda banda = null;

	/* Thread sobre el cual se calcula el time out de un mensaje entre el POS y el pinpad */
	protected volatile Thread timeOutThread;

	/* Control de visualizacin de Threads sobre el puerto serial*/
	protected volatile boolean corriendo = true;

	/* Indicador de una trama recibida con error de LRC */
	protected boolean nak;

	/* Indicador de posicion dentro de una Trama LRC */
	protected int pos;

	/* Mensaje de Bienvenida */
	protected String mensajePantalla;
	
	/* Mensaje de Procesamiento */
	protected String mensajeProcesando;

	/* Monto por default de la transaccion*/
	protected String montoDefault;
	
	/* Caracter que finaliza la lectura de una trama */
	protected int caracter;

	

	/* Referencia del estado de impresion del pinpad */
	protected boolean condicionPrint = false;

	/* Cantidad de Lineas del Voucher */
	protected int lineas;

	/* Campo FS en la cadena que se le pasa al pinpad */
	protected char finTransmision = 'Y';

	/* Tiempo para el Pinpad */
	protected int end;

	protected int indicador = 1;
	
	/* Cantidad de Reintentos por Defecto */
	protected int cantReintento = 3 ;

	SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyy HH:mm:ss:SSS");
	/* Codigo de la excepcion */
	String codigoExcepcion;

	


	/** Tipo de transaccion */	
	protected int typeTransaction;
	

	public Pinpad(ConfiguracionPinpad configuracionPinpad)  {
		log.info("constructor - 1");
		this.configuracionPinpad = configuracionPinpad;		
		conexionPinpad = new ConexionPinpad(this.configuracionPinpad);
		mensajePantalla = this.configuracionPinpad.getMensaje1();
		this.mensajeProcesando=this.configuracionPinpad.getProcMessage();
		montoDefault = "0,00";
		// This is the same value as EOT, so readPortIn also stops on EOT, not only on ETX.
		caracter = 4;
		// Whole seconds used by run(): 30000 gives 30, and any value under 1000 gives 0, so run()
		// clears corriendo without waiting.
		end = this.configuracionPinpad.getTime() / 1000;
		lineas = this.configuracionPinpad.getMaxLineasImpresion();
		log.info("fin-Pinpad");
	}

	public Pinpad(ConfiguracionPinpad configuracionPinpad, 
				  String vtId, 
				  int typeTransaction, 
				  String montoTrx,
				  String montoAvance, 
				  java.awt.Component formDialogoBase) {
		log.info("Inicio del Proceso de Interaccion con el PINPad");		
		if (log.isDebugEnabled()) {
			log.debug("sistConfiguracion:" + configuracionPinpad);
			log.debug("vtId:             " + vtId);							
			log.debug("typeTransaction:" + typeTransaction);
			log.debug("montoTrx:       " + montoTrx);
			log.debug("montoAvance:    " + montoAvance);
		}	
		this.formDialogoBase=formDialogoBase;
		this.configuracionPinpad = configuracionPinpad;		
		conexionPinpad = new ConexionPinpad(this.configuracionPinpad);
		mensajePantalla = this.configuracionPinpad.getMensaje1();
		this.mensajeProcesando=this.configuracionPinpad.getProcMessage();
		montoDefault = "0,00";
		caracter = 4;
		end = this.configuracionPinpad.getTime() / 1000;
		lineas = this.configuracionPinpad.getMaxLineasImpresion();
		this.typeTransaction = typeTransaction;
		this.montoTrx = montoTrx;
		this.montoAvance = montoAvance;		
	}


	/**
	 * After this, every method that reaches conexionPinpad throws NullPointerException.
	 */
	public void cancelar() throws VPosException {
		if (conexionPinpad != null) {
			try {
				conexionPinpad.closePort();
			} catch (SerialConnectionException e) {
				log.error("error",e);
			}
		}
		conexionPinpad = null;		
	}

	/**
	 * Watchdog for the read loops. It polls every 100 ms until end seconds pass or corriendo is
	 * cleared, then clears corriendo so a pending read stops. Interruptions are ignored and the
	 * wait goes on. A watchdog that ends after the next exchange has started its own leaves
	 * corriendo to that one (clearing it would end the new read at once with NORESP).
	 */
	@Override
	public void run() {

		corriendo = true;
		indicador = 1;
		Calendar ahora = Calendar.getInstance();
		Calendar timeout = Calendar.getInstance();
		timeout.add(Calendar.SECOND,end);
		while(ahora.before(timeout) && corriendo) {
			try {
				Thread.sleep(100);
				ahora = Calendar.getInstance();
			} catch (InterruptedException e) {
			}
		}
		synchronized (this) {
			if (timeOutThread == null || timeOutThread == Thread.currentThread())
				corriendo = false;
		}
		indicador = 1;
	}

	/** Verifica y busca el puerto determinado*/
	public void testPort() throws Exception {
		// "BD" means the probe failed; "B20" means the configured port was not found.
		boolean found = false;
		try {
			found = conexionPinpad.testPort();
		}
		catch (SerialConnectionException e) {
			log.error("error",e);	
			throw new SerialConnectionException("BD");
		}
		if (!found) {
			log.info("Specified serial " + configuracionPinpad.getPuerto() + " could not be found.");
			throw new SerialConnectionException("B20");
		}
	}

	
	/*
	 * Espera el tiempo en segundos que se muestre la idle
	 * (pantalla con el mensaje de bienbenida)
	 */
	public abstract void idlePrompt(String message) throws SerialConnectionException;

	/**
	 * Solicita el ingreso de la tarjeta y obtiene la informacion contenida en la
	 * banda magnetica.
	 */
	public abstract Banda obtenerTrack() throws SerialConnectionException;

	/**
	 * Inicia la transaccion de tarjeta Integrada, pidiendo el ingreso de la tarjeta
	 * para posteriormente obtener la informacion EMV del Chip
	 */
	public abstract Banda finishEMVTransaction(Banda banda, String message, int statusRespCode) throws SerialConnectionException;

	/**
	 * Envia el monto de la transaccion y obtiene el PIN Block
	 */
	public abstract String pinBlock(int key, Banda banda, String mode, String message) throws SerialConnectionException;
	
	public abstract String pinBlock(int key, Banda banda, String mode, String message,String nroCuenta) throws SerialConnectionException;
   
	/**
	 * Envia el monto de la transaccion y obtiene el PIN Block
	 * Metodo especifico para CVM = OnlinePIN 
	 */
	public abstract String onLineCVMPinBlock(int key, Banda banda, String mode, String message)	throws SerialConnectionException;

	/**
	 * Envia el monto de la transaccion y obtiene el PIN Block
	 * Metodo especifico para CVM = OnlinePIN 
	 */
	public abstract String onLineCVMPinBlock(int key, Banda banda, String mode, String message, String cuenta)	throws SerialConnectionException;

	
	/**
	 * Solicita el retiro de la tarjeta del pinpad 
	 */
	public  abstract void solicitarRetiroDeTarjeta() throws SerialConnectionException ;

	/**
	 * Solicita el ingreso del pin de comfirmacion
	 */
	public boolean obtenerConfirmacioPIN(String datos) throws SerialConnectionException{
		// Default answer when a subclass does not override it.
		return false;
	}

	
	public abstract Banda obtenerDatosDeLaTarjeta() throws SerialConnectionException ;

	
	/**
	 * Carga de llaves publicas EMV  
	 */	
	public abstract void cargarLlavesPublicasEMV(List llaves)throws SerialConnectionException;	
	
	
	/**
	 * Ejecuta el Logon al Pinpad para conocer si esta operativo o no.*/
	public abstract void logonPinpad()throws SerialConnectionException;
	
	public int getTypeTransaction() {
		return typeTransaction;
	}

	public void setTypeTransaction(int typeTransaction) {
		this.typeTransaction = typeTransaction;
	}

	protected String montoTrx = "";	
	
	public String getMontoRecibido() {
		return Conversion.formatMontoString(montoTrx);
	}

	public void setMontoRecibido(String montoRecibido) {
		this.montoTrx = montoRecibido;
	}

	protected String montoAvance ="";

	public String getMontoAvance() {
		return Conversion.formatMontoString(montoAvance);	
	}

	public void setMontoAvance(String montoAvance) {
		this.montoAvance = montoAvance;
	}	
	
	
	/**
	 * readPort uses this as its attempt limit; see readPort for 0 and negative values.
	 */
	public void setCantReintento(int cantReintento)  {
		this.cantReintento = cantReintento;
	}

	/**
	 * Obtiene una llave maestra asignada al POS para ser introducida en el PinPad.
	 * 
	 * @param llaveNueva Llave nueva a modificar o definir.
	 * @return llave maestra o master key.
	 * @throws SerialConnectionException
	 */

	protected abstract String masterKey(int llaveNueva) throws SerialConnectionException;

	/**
	 *  Imprime la trama en formato hexadecimal.
	 *
	 * @param  comando  trama.
	 */
	protected void imprimirHex(int[] comando) {
		// Only the low 8 bits of each int are kept.
		byte[] comandoBytes = new byte[comando.length];		
		for(int i=0; i < comando.length; i++)
			comandoBytes[i] = (byte)comando[i];
		imprimirHex(comandoBytes);
	}	

	/**
	 *  Imprime la trama en formato hexadecimal.
	 *
	 * @param  comando  trama.
	 */
	protected void imprimirHex(byte[] comando) {		
		// Each line holds 16 bytes as " XX" (48 chars), then a tab, then the same bytes as text.
		// Anything but letters, digits and space shows as '.'.
		StringBuffer resultado = new StringBuffer(2000);
		resultado.append("\n");

		StringBuffer lineaHex = new StringBuffer(65);
		StringBuffer lineaChar = new StringBuffer(16);
		int i;
		for(i=0; i < comando.length; i++)           
		{
			String x1 = Integer.toString(comando[i] >> 4 & 0xF, 16).toUpperCase();
			String x2 = Integer.toString(comando[i] & 0xF, 16).toUpperCase();
			lineaHex.append(" "+x1+x2);   
			if(!Character.isDigit((char)comando[i]) && !Character.isLetter((char)comando[i]) && comando[i] != 0x20)
				lineaChar.append(".");
			else
				lineaChar.append(new String(new byte[]{comando[i]}));         

			if( (i+1)%16==0 )
			{
				lineaHex.append("\t").append(lineaChar);
				resultado.append(lineaHex);
				resultado.append("\n");
				lineaHex = new StringBuffer(65);
				lineaChar = new StringBuffer(16);
			}
		}
		// A short last line is padded with blank groups before the text column. When the length is
		// a multiple of 16, a line holding only the tab is still added.
		if( (lineaHex.length()>0) && lineaHex.length()<48  )
		{
			for(int j=(lineaHex.length()/3)-1; j<16; j++)
				lineaHex.append("   ");
		}
		lineaHex.append("\t").append(lineaChar);
		resultado.append(lineaHex);
		resultado.append("\n");
		resultado.append("Cantidad de caracteres: ");
		// After the loop, i equals the byte count.
		resultado.append(i);
		log.debug(resultado.toString());
	}


	/**
	 *  Importante: indicar que operacion se va a realizar
	 *
	 * @param  app                            operacion a realizar
	 * @exception  SerialConnectionException  error al abrir el puerto
	 */
	protected void openPort(String app) throws SerialConnectionException {
		
		if (log.isDebugEnabled()) {
			log.debug("app:" + app);
		}
		
		try {
			// Any open failure is logged and reported as "BD", replacing the original code.
			this.conexionPinpad.openPort(app);
		} catch (SerialConnectionException e) {
			log.fatal("error",e);			
			throw new SerialConnectionException("BD");
		}
	}

	
	/**
	 *  Cierra el puerto de conexion con el PINPAD.
	 *
	 * @exception  SerialConnectionException  error al cerrar el puerto
	 */
	public void closePort() throws SerialConnectionException {
		try {
			conexionPinpad.closePort();
		} catch (SerialConnectionException e) {
			log.error("error",e);			
			throw new SerialConnectionException("BD");
		}
	}
	
	/**
	 * Calcula el LRC de un comando junto con sus parametros.
	 * 
	 * @param mansaje
	 *            Comando con sus parametros + el simbolo ETX.
	 * @return LRC del comando.
	 */ 
	
	protected char lrc(String mansaje)        
	{
		// XOR of every char from index 1 on, so STX at index 0 is left out and ETX is included.
		// Example: STX 'C' ETX gives 0x43 ^ 0x03 = 0x40. The message needs at least two chars; a
		// shorter one throws here, outside the try.
		char[]bufferAux = mansaje.toCharArray();
		char ret = bufferAux[1];
		try
		{
			if (bufferAux.length>2)
				for(int i = 2;i<bufferAux.length;i++) 
					ret ^= bufferAux[i];
		}
		catch(Exception e){
			codigoExcepcion="";
		}
		if (log.isDebugEnabled()) {
			log.debug("ret:" + ret);
		}
		
		return ret;
	}
    

	/**
	 *  Calcula el LRC del mensaje y lo compara contra el enviado por el pinpad
	 *
	 * @param  message    mensaje recibido
	 * @param  pinpadLrc  LRC enviado por el pinpad
	 * @return            true si el LRC coincide
	 */
	protected boolean lrcMatches(String message, int pinpadLrc) {
			
		if (log.isDebugEnabled()) {
			log.debug("message:" + message);
			log.debug("pinpadLrc:" + pinpadLrc);
		}	
					
		char myLrc = lrc(message);
		
		if (log.isDebugEnabled()) {
			log.debug("myLrc:" + myLrc);
		}	
		
		
		// A computed 13 is accepted when the pinpad sent 10; no other mismatch is allowed.
		if (myLrc == 13 && pinpadLrc == 10)
		{
			if (log.isDebugEnabled()) {
				log.debug("Caso especial LRC 13, pero vino 10 del pinpad. Retorna true");
			}
			return true;
		}

		boolean b=myLrc == pinpadLrc; 
		
		if (log.isDebugEnabled()) {
			log.debug("b:" + b);
		}	
		
		return b;
	}

	
	/**
	 * Reads until ETX, the byte in caracter, or the watchdog clears corriendo. After ETX the LRC
	 * is checked and answered with ACK or NAK, which sets nak. Ending on caracter returns "" with
	 * nak false. A timeout or I/O error is caught by the outer handler and returns null with nak
	 * unchanged.
	 */
	protected String readPortIn() throws SerialConnectionException { 
		String response = null;
		try {
			corriendo = true;
			indicador = 1;
			try	{
				int newData = 0;
				StringBuffer inputBuffer = new StringBuffer();
				
				// LECTOR
				
				while ((newData != ETX
						&& corriendo) && 
						newData != caracter) {
					// inputStream.available returns the number of bytes
					// waiting to be read, i.e. the size of the string being
					// sent from the serial port.
					if (conexionPinpad.inputStream.available() != 0) {
						newData = conexionPinpad.inputStream.read();
						inputBuffer.append(( char ) newData);						
					}					
					// The sleep follows every poll, even one that read a byte, so each byte costs
					// at least getRetardoLectura.
					Util.sleep(configuracionPinpad.getRetardoLectura());
				}
				
				if (corriendo && newData == ETX) { 
					// This blocking read of the LRC byte after ETX is not bounded by the watchdog.
					newData = conexionPinpad.inputStream.read();					
					response = new String(inputBuffer);
					
					if (log.isDebugEnabled()) {
						log.debug("response:" + response);	
						log.debug("newData:" + newData);
					}				
					
					// The check starts at pos and lrc then skips one more char. readPort sets pos
					// to 1 for the first attempt and 0 for retries.
					if (lrcMatches(response.substring(pos, response.length()), newData)) {
						if (log.isDebugEnabled()) {
							log.debug("readPortIn: LRC coincide (ACK)");
						}
						conexionPinpad.outputStream.write(ACK);
						nak = false;
					} else {
						if (log.isDebugEnabled()) {
							log.debug("readPortIn: LRC no coincide (NAK)");
						}
						conexionPinpad.outputStream.write(NAK);
						nak = true;						
					}					
				} else {					
					if (newData != caracter) {
						// This BN is caught by the outer handler, not passed to the caller.
						throw new SerialConnectionException("BN");
					} else {
						response = "";
						nak = false;
					}
				}
			} catch (IOException e) {
				log.error("Salida abrupta: Error de E/S", e);				
				throw new SerialConnectionException("BN");
			} finally {
				corriendo = false;
				indicador = 1;
			}
		} catch (Exception e1) {
			log.error("error",e1);
		} finally {
			corriendo = false;
			indicador = 1;
		}
		
		if (log.isDebugEnabled()) {
			log.debug("response:" + response);
		}		
				
		return response;
	}

	
	/**
	 * Frame by position: index 4 goes to finTransmision, and indices 5-8 are four ASCII digits
	 * giving the data length. Data starts at index 9, and the frame has 10 + length bytes.
	 * Example: "0005" gives maxBytes 15 and 5 data bytes at 9-13, and index 14 must be ETX. Bad
	 * LRC or timeout sends NAK, for up to 3 attempts.
	 */
	protected byte[] readPortBinary() throws SerialConnectionException {
		String response = "";
		byte[] datos = null;
		/* Tramas del Pinpad */
		int intentos = 0;
		boolean control = true;
		try {
			while(intentos<3 && control) {
				int newData = 0;
				int cont = 0;
				int maxBytes = 10;
				int j = 0;
				String maximo ="";
				// un reintento espera con su propio tiempo: el del primer intento ya pudo vencer
				if (intentos > 0) {
					timeOutThread = new Thread(this);
					timeOutThread.start();
				}
				
				corriendo = true;
				indicador = 1;
				StringBuffer inputBuffer = new StringBuffer();
				// LECTOR
				datos = null;
				while((corriendo) && (cont < maxBytes)) {
					// inputStream.available returns the number of bytes
					// waiting to be read, i.e. the size of the string being
					// sent from the serial port.
					if (conexionPinpad.inputStream.available() != 0) {
						newData = conexionPinpad.inputStream.read();
						inputBuffer.append(( char ) newData);
						if(cont==4){
							finTransmision = (char)newData;
						}else if(cont>4 && cont<9){
							maximo+=(char)newData;
							if(cont==8){
								// A non-numeric length throws NumberFormatException, which the
								// generic handler reports as BN.
								maxBytes = maxBytes + Integer.parseInt(maximo);
								datos = new byte[maxBytes - 10];
							}
						}else if(cont>=9 && cont < (maxBytes - 1)) {
							datos[j] = (byte)newData;
							j++;
						}
						cont++;
					}
					Util.sleep(configuracionPinpad.getRetardoLectura());
				}
				if(corriendo && newData == ETX) { 
					newData = conexionPinpad.inputStream.read();
					response = new String(inputBuffer);
					// Unlike readPortIn, the whole frame is checked, with lrc skipping only index
					// 0.
					if (lrcMatches(response, newData)) {
						conexionPinpad.outputStream.write(ACK);
						control=false;
					} else {
						conexionPinpad.outputStream.write(NAK);
						intentos++;						
					}
				}
				else{
					conexionPinpad.outputStream.write(NAK);
					intentos++;						
				}
			}//fin de while
			// After EOT the caller gets BN.
			if(intentos ==3) {
				conexionPinpad.outputStream.write(EOT);
				throw new SerialConnectionException("BN");
			}
		} catch(IOException e) {
			log.error("error",e);			
			throw new SerialConnectionException("BN");
		} catch (Exception e1) {
			log.error("error", e1);		
			throw new SerialConnectionException("BN");
		} finally {
			corriendo = false;
			indicador = 1;
		}
		
		if (log.isDebugEnabled()) {
			log.debug("datos:" + datos);
		}	
		
		return datos;
	}

	 

	

	 

	/**
	 *  Funcion especifica para leer un comando entregado por 
     *  POS a PINPAD, para logon,idle,etc. 
	 *  Devuelve la informacion entregada por PINPAD luego 
     *  del envio de un comando desde el POS al PINPAD
	 *
	 * @return                                   respuesta dada por PINPAD.
	 * @exception  SerialConnectionException     error de conexion con el puerto
	 */
	protected String readPort() throws SerialConnectionException  {
		// Calls readPortIn up to cantReintento times while the last frame was NAKed or timed out.
		// Exceptions from it are logged and dropped. The port is always closed and
		// getRetardoEspera waited, on success too. BN is thrown only when every attempt failed. A
		// limit of 0 throws BN without reading; a negative one returns null.
		String retorno = null;
		int count =0;
		pos = 1;
		try{
			nak = true;
			while(nak && count < cantReintento) {
				if (log.isDebugEnabled()) {
					log.debug("Transmisión: [" + (count+1) + "]");
				}
				count ++ ;
				// un reintento espera con su propio tiempo: el del primer intento ya pudo vencer
				if (count > 1) {
					timeOutThread = new Thread(this);
					timeOutThread.start();
				}
				retorno = readPortIn();
				pos = 0;
			}
		} catch(Exception e) {
			log.error("error",e);
		} finally {
			closePort();
			Util.sleep(configuracionPinpad.getRetardoEspera());
		}
		
		// Leaves pos at 1 after a single attempt and at 0 after retries; direct readPortIn calls
		// use that value.
		if(count == 1)
			pos =1;
		if(count == cantReintento && nak) {
			throw new SerialConnectionException("BN");
		}
		
		if (log.isDebugEnabled()) {
			log.debug("retorno:" + retorno);
		}	
		
		return retorno;
	}

    
	/**
	 *  Funcion especifica para leer una respuesta emitida por el
     *  pinpad al ejecutar un comando de impresion.
	 *  Devuelve la informacion entregada por PINPAD luego 
     *  del envio desde el POS de una instruccion para 
     * 'imprimir voucher'.
	 *
	 * @return                                   respuesta dada por PINPAD.
	 * @exception  SerialConnectionException     error de conexion con el puerto	 
	 */
	protected String readIPort() throws SerialConnectionException { 
		// Reads until ACK, until ETX when condicionPrint is set, or until timeout. A timeout or
		// other last byte gives "BN", an I/O error gives "OA". The result keeps the final ACK or
		// ETX.
		String retorno = null;
		corriendo = true;		
		try	{
			int newData = 0;
			StringBuffer inputBuffer = new StringBuffer();
			corriendo = true;			
			indicador = 1;				
			
			// IMPRESORA
			while ((newData != ACK 
					&& corriendo) 
					&& !(condicionPrint && newData == ETX))		{
				// inputStream.available returns the number of bytes
				// waiting to be read, i.e. the size of the string being
				// sent from the serial port.
				if (conexionPinpad.inputStream.available() != 0)	{
					newData = conexionPinpad.inputStream.read();
					inputBuffer.append(( char ) newData);					
				}				
				Util.sleep(configuracionPinpad.getRetardoLectura());
			}
			if ((!corriendo) || (newData != ACK && !(condicionPrint && newData == ETX)))	{
				throw new SerialConnectionException("BN");									
			}			
			retorno = new String(inputBuffer);
		} catch (IOException e) {
			log.fatal("error",e);			
			throw new SerialConnectionException("OA");
		} catch (SerialConnectionException e) {
			log.fatal("error",e);			
			throw new SerialConnectionException("BN");
		} finally {
			corriendo = false;
			indicador = 1;
		}
		
		if (log.isDebugEnabled()) {
			log.debug("retorno:" + retorno);
		}	
		
		return retorno;
	}

	/**
	 *  Formatea un monto indicando el punto decimal entre las dos ultimas posiciones.
	 *
	 * @param  monto    monto a ser formateado.
	 * @return          retorna un monto formateado con los centimos.
	 */
	protected String formatMonto(String monto) {
		if (log.isDebugEnabled()) {
			log.debug("monto:" + monto);
		}	
		
		// Puts '.' before the last two digits: "12345" gives "123.45". "0" and "" come back
		// unchanged. Any other value needs at least two chars, and null throws
		// NullPointerException.
		String montoTxn = monto;		
		if (!monto.equals("0") && !monto.equals("")) {
			int len = monto.length();
			montoTxn =  monto.substring(0, len -2) + "." + monto.substring(len - 2);
		}
		
		if (log.isDebugEnabled()) {
			log.debug("montoTxn:" + montoTxn);
		}		
		return montoTxn;
	}

	/**
	 * Metodo para obtener valor de banda magnetica usuario en curso Getter of the
	 * property <tt>banda</tt>
	 * 
	 * @return Returns the banda.
	 */
	public Banda getBanda() {
		return banda;
	}
}
