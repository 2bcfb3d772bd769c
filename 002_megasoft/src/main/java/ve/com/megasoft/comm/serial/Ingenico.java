/*
 * Drives an Ingenico PIN pad over a serial link using framed commands: STX, a three-byte command
 * name, a two-byte big-endian data length, the data, ETX and an XOR LRC. Every exchange goes
 * through enviarYRecibirDatosDelPinpad or enviarDatosAlPinpadYCerrar, which start a watchdog
 * thread, open the port, wait for ACK or NAK, read and check any reply, and close the port on
 * every path. A card transaction sends CF0 configuration when the EMV setting changed, then ICA to
 * read the card, then LWK plus ICB or PIN for the PIN block, and finally IC1 with the host answer.
 * These steps pass state through the banda, track2, field55, hayQuePedirPINOnline and
 * fechaHoraDeTransaccion fields. The serial and application version read by CF0 or CF1 live in the
 * static DatosPinpad map, and ICA picks its frame layout from that version.
 */
package ve.com.megasoft.comm.serial;

import emv.asn.ber.BerTlv;
import emv.asn.ber.BerTlvChain;

import java.awt.Component;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosPinpad;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.llavesemv.LlavePublicaEMV;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.EMVTypeTransaction;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.TimerInactividad;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilField55;

/**
 * Implementaci&oacute;n del PinPad Ingenico
 *
 */
public class Ingenico extends Pinpad  {

	private static final Logger log = LogManager.getLogger(Ingenico.class);
	
	/**
	 * STX and ETX delimit every frame sent or read; ACK and NAK are the single bytes recibioAck
	 * expects after each send and readPortInByteArray writes back after checking a frame's LRC.
	 */
	public static final byte STX = (byte) 0x02;
	public static final byte ETX = (byte) 0x03;
	public static final byte ACK = (byte) 0x06;
	public static final byte NAK = (byte) 0x15;
	/**
	 * Stored in indicadorEMVHabilitado when the configuration enables EMV; "0" is stored
	 * otherwise.
	 */
	public static final String EMV_HABILITADO = "1";
	/**
	 * cargarLlavesPublicasEMV stops sending public keys once this many have gone out.
	 */
	public static final int MAXIMO_DE_LLAVES_SOPORTADAS_EN_PINPAD = 25;
	/**
	 * cargarListaDeAids reads configuration entries aid1 up to this number.
	 */
	public static final int MAXIMO_DE_AIDS_SOPORTADAS_EN_PINPAD = 15;
	
	/**
	 * Datos de la tarjeta leida
	 */
	private Banda banda = null;
	/**
	 * Track2
	 */
	private String track2 = "";
	/**
	 * serviceCode
	 */
	private String serviceCode = "";
	/**
	 * campo 55
	 */
	private String campo55 = null;
	/**
	 * Estructura TVL equivalente al campo 55
	 */
	private BerTlvChain field55 = null;
	
	/**
	 * Seven bytes of local date and time, each byte holding two decimal digits as hex nibbles. Set
	 * whenever an ICA frame is built and copied into the IC1 frame, so finishEMVTransaction needs
	 * an ICA frame built earlier on this instance.
	 */
	private int[] fechaHoraDeTransaccion;
	
	/**
	 * Static, so all instances share it: the EMV mode ("1" or "0") last sent with CF0. Its
	 * starting value is neither, so the first haCambiadoElUsoDeEMV check in a process reports a
	 * change and forces CF0.
	 */
	private static String indicadorEMVHabilitado = "";
	/**
	 * Set from bit 0x04 of byte 132 of a successful chip ICA reply; decides whether pinBlock and
	 * onLineCVMPinBlock use ICB and how interpretarRespuestaICB builds banda.
	 */
	private boolean hayQuePedirPINOnline = false;
	
	/**
	 * Twelve zeros; formatearMonto takes a suffix of it to left-pad amounts to 12 digits, and CF0
	 * uses it as the default threshold value.
	 */
	private String CEROS_RELLENO = "000000000000";

	/**
	 * Constructor de la clase
	 * @param configuracionPinpad
	 * @param vtId
	 * @param typeTransaction
	 * @param monto
	 * @param montoAvance
	 * @throws SerialConnectionException
	 */
	public Ingenico(ConfiguracionPinpad configuracionPinpad, String vtId,
			int typeTransaction, String monto, String montoAvance, Component formDialogoBase) throws SerialConnectionException 
	{
		// The ICA, ICB and PIN builders later read montoTrx, montoAvance and typeTransaction, so
		// transaction flows use this form.
		super(configuracionPinpad, vtId, typeTransaction, monto, montoAvance, formDialogoBase);
	}
	
	/**
	 * Versi&oacute;n mas peque&ntilde;a del Constructor de la clase
	 * @param configuracionPinpad
	 * @throws SerialConnectionException
	 */
	public Ingenico(ConfiguracionPinpad configuracionPinpad) throws SerialConnectionException 
	{
		super(configuracionPinpad);
	}
	
	   public Ingenico(ConfiguracionPinpad configuracionPinpad, Component formDialogoBase, boolean complementoFirma) throws SerialConnectionException {
	        // Uses an empty vtId and empty amounts with transaction type -1.
	        super(configuracionPinpad, "", -1, "", "", formDialogoBase);
	        log.info("constructor");
	    }

	@Override
	public void idlePrompt(String str) throws SerialConnectionException 
	{	
		// Shows the text without the buzzer; DSP waits only for an ACK, never a reply frame.
		mostrarMensaje(str, false);
	}

	@Override
	public String masterKey(int numeroDeMaster) throws SerialConnectionException {
		// NO IMPLEMENTADO EN INGENICO
		return null;
	}

	public String verificarMaster(int numeroDeMaster) throws SerialConnectionException 
	{
		// NO IMPLEMENTADO EN INGENICO
		return null;
	}

	@Override
	public void logonPinpad() throws SerialConnectionException {
		// CF1 carries no data: length bytes 4 and 5 stay zero, ETX sits at 6 and the LRC at 7,
		// filling the 8-byte array.
		byte[] comando = new byte[8];
		comando[0] = STX;
		comando[1] = 0x43;
		comando[2] = 0x46;
		comando[3] = 0x31;
		comando[4] = 0;
		comando[5] = (byte) 0;
		comando[6] = ETX;
		
		ponerLrcAlFinalDe(comando);

		if (log.isDebugEnabled()) {
			imprimirHex(comando);
		}
		
		// An empty reply is turned into an exception here, but that and every other
		// SerialConnectionException from the exchange leave this method as B40; the port is closed
		// either way.
		try {
			byte[] respuesta = enviarYRecibirDatosDelPinpad(comando, "CF1");
			if (respuesta.length == 0) {
				 log.error("enviarComandoCF1: No se obtuvo respuesta del PINPad");
			    throw new SerialConnectionException("Error: no se obtuvo respuesta del PINPad");
		        }
			
			// Stores serial, application version, brand, model and, when present, OS and kernel
			// versions in DatosPinpad.datosPinpadLeidos, where the ICA builders and obtenerTrack
			// read them.
			almacenarDatosTerminalLogon(respuesta);
			
		} catch (SerialConnectionException e) {
			log.fatal("enviarComandoCF1: SerialConnectionException", e);
			throw new SerialConnectionException("B40");
		} finally {
			closePort();
		}
	}	
	
	

	/**
	 * Da la instrucci&oacute;n al PinPad de leer la informaci&oacute;n de la BandaMagn&eacute;tica
	 * o del Chip y devuelve el track 1 y 2 de la banda
	 */
	@Override
	public Banda obtenerTrack() throws SerialConnectionException {
		
		boolean respConf = false;
		int reintentos = 2;
	
		// CF0 is resent only when the configured EMV mode differs from the one last sent. Up to
		// two attempts are made, and only NORESP is retried; enviarComandoDeConfiguracionCF0
		// returns true or throws, so any other error ends the read at once.
		if (haCambiadoElUsoDeEMV()) {
			do {
				try {
					respConf = enviarComandoDeConfiguracionCF0();
				} catch (SerialConnectionException e) {
					if(!e.getMessage().equals("NORESP")){
						throw e;
					}
				}
			} while (--reintentos > 0 && !respConf);
		}

		byte[] comando = null;
		// Without EMV the ICA frame carries the fallback prompt asking to swipe; with EMV it
		// carries the insert-or-swipe prompt. Both builders stamp fechaHoraDeTransaccion.
		if (!configuracionPinpad.isEMV()) {
			comando = comandoICAConFallback(true);
		} else {
			comando = comandoICA();
		}
		if (log.isDebugEnabled()) {
			imprimirHex(comando);
		}
		try {
			// interpretarRespuestaICA fills the banda field; for a chip card that needs no online
			// PIN it also runs ICB before returning.
			byte[] respuesta = enviarYRecibirDatosDelPinpad(comando, "ICA");
			interpretarRespuestaICA(respuesta);
		} catch (Exception e) {
			// Failures do not propagate from here: NORESP becomes a Banda built from "AM" after an
			// optional remove-card dialog, any other failure a Banda built from the exception
			// message, so callers must inspect the returned Banda for the code.
			if(e.getMessage().equals("NORESP")){
		        if (ConfiguracionVP.isMessageBox())
		    	OwnOptionPane.showMessageDialog(formDialogoBase, 
		                "Retire la Tarjeta .............",
		                "Vpos Universal", 
		                2);
		    	banda = new Banda("AM");
			}else{
				banda = new Banda(e.getMessage());
			}
		}

		// Tags the result with the serial and version stored earlier by CF0 or CF1.
		if (banda != null) {
			banda.setPinpadSerial(DatosPinpad.datosPinpadLeidos.get("SerialElectronico"));
			banda.setPinpadAppl(DatosPinpad.datosPinpadLeidos.get("versionAppPOS"));
		}
		return banda;
	}
	
	/**
	 * Sends IC1 so the chip can finish the EMV flow with the host result. Byte 6 is 0 when
	 * statusRespCode is below 2 and 1 otherwise, bytes 7-8 hold b039, 9-14 the authorization code,
	 * 15-21 the ICA timestamp, 22-53 thirty-two RFU bytes, and from 54 the requested tag list
	 * followed by the length-prefixed issuer data. Reply status byte 5 decides the outcome, and a
	 * returned TLV replaces the card's field 55.
	 */
	@Override
	public Banda finishEMVTransaction(Banda banda, String b039,
			int statusRespCode) throws SerialConnectionException {
		
		log.info("inicio-finishEMVTransaction");
		if (log.isDebugEnabled()) {
			log.debug("banda:" + banda);
			log.debug("b039:" + b039);
			log.debug("statusRespCode:" + statusRespCode);
		}
		
		IniFile config = configuracionPinpad.getConfPinpadIngenico();
		// The tag list from [comandoIC1] tlvConScriptsARecuperar is copied verbatim into the frame
		// ahead of the issuer data.
		String tlvAPedir = config.getString("comandoIC1", "tlvConScriptsARecuperar", "00069F279F26958A");
		String tlvConScriptsString = banda.getField55().getString();
		// ponerLongitud prefixes the hex-encoded field 55 with its byte count as four hex digits.
		tlvConScriptsString = ponerLongitud(tlvConScriptsString); 
		int[] tlvConScriptsBytes = null;
		
		// Codes starting with X are merchant errors; then, and when validateField55 finds tags 91,
		// 71 and 72 all "00", the empty block "0000" goes out instead of the issuer data.
		if (!isMerchantError(b039)) {
			tlvConScriptsBytes = interpretaHexadecimal(tlvAPedir + validateField55(tlvConScriptsString, banda));
		} else {
			tlvConScriptsBytes = interpretaHexadecimal(tlvAPedir + "0000");
		}
		
		//"IC1"
		byte[] comando = new byte[56 + tlvConScriptsBytes.length];
		comando[0] = STX;
		comando[1] = (byte) 0x49;
		comando[2] = (byte) 0x43;
		comando[3] = (byte) 0x31;
		// Length counts the 48 fixed data bytes at indices 6-53 plus the variable part; the array
		// adds 8 for STX, command, length bytes, ETX and LRC. Example: a 10-byte variable part
		// gives length 58 (0x003A) and a 66-byte array.
		int longitud = 48 + tlvConScriptsBytes.length;
		comando[4] = new Integer((longitud >> 8) & 0xFF).byteValue();
		comando[5] = new Integer(longitud & 0xFF).byteValue();
		if (statusRespCode < 2) {
			comando[6] = (byte) 0; // transaccion aprobada por el host
		} else {
			comando[6] = (byte) 1; // transaccion rechazada o con error
		}
		//Codigo a traducir por host a ser enviado al PinPad 
		byte[] codigoRespuestaHost = b039.getBytes();
		// b039 needs at least two characters; only its first two bytes are sent.
		comando[7] = codigoRespuestaHost[0];
		comando[8] = codigoRespuestaHost[1];
		// Equivale al campo 38 ISO8583
		String authID = banda.getAuthID();
		// Null, empty or "0" become six zeros; a short code is left-padded, e.g. "123" gives
		// "000000123".substring(3) = "000123"; longer codes send their first six bytes.
		if ("0".equals(authID) || authID==null || "".equals(authID)) {
			authID = "000000";
		} else if (authID.length() < 6) {
			authID = ("000000" + authID).substring(authID.length());
		} 
		
		
		byte[] codigoDeAprobacion = authID.getBytes();
		for (int i = 0; i < 6; i++) {
			comando[9 + i] = codigoDeAprobacion[i]; // campo 38 enviado al pinpad
		}
		
		for (int i = 0; i < 7; i++) {
			comando[15 + i] = new Integer(fechaHoraDeTransaccion[i]).byteValue(); // la misma fecha que se envio en el comando ICA
		}
		// RFU bytes come from the [comandoICA] rfu key, shared with the older ICA frame; a shorter
		// value is zero-padded to 32 bytes and extra bytes are ignored.
		String rfuString = config.getString("comandoICA", "rfu",
        "00000000000000000000000000000000000000000000000000000000000000");
		int[] rfuBytes = interpretaHexadecimal(rfuString);
		for (int i = 0; i < 32; i++) {
			if (i < rfuBytes.length) {
				comando[22+i] = new Integer(rfuBytes[i]).byteValue();
			} else {
				comando[22+i] = (byte) 0;					
			}
		}
				
		for (int i = 0; i < tlvConScriptsBytes.length; i++) {
			comando[54 + i] = new Integer(tlvConScriptsBytes[i]).byteValue();
		}
		
		comando[comando.length - 2] = ETX; // anteultima posicion
		
		ponerLrcAlFinalDe(comando);
		
		if (log.isDebugEnabled()) {
			imprimirHex(comando);
		}
		
		byte[] respuesta = null;
		try {
			// Reply status byte 5: 2 means the card was pulled early, giving B11 with banda marked
			// finished; any other non-zero status gives BF with banda marked unfinished.
			respuesta = enviarYRecibirDatosDelPinpad(comando, "IC1");
		
		if (respuesta[5] == (byte) 2) {
			log.error("finishEMVTransaction: Respuesta del Pinpad - respuesta[5] " + respuesta[5]);
			banda.setEmvFinish(true);
            throw new SerialConnectionException("B11"); // tarjeta retirada antes de tiempo

        } else if (respuesta[5] != 0) {
        	log.error("finishEMVTransaction: Respuesta del Pinpad - respuesta[5] " + respuesta[5]);
        	banda.setEmvFinish(false);
			throw new SerialConnectionException("BF");
        }

        // Replies longer than 54 bytes carry a TLV whose big-endian length sits at bytes 52-53 and
        // data from 54; it is hex-encoded, parsed, and stored as the new field 55 together with
        // the approval type.
        if (respuesta.length > 54) {

            // Longitud del TLV recibido
            int longitud2 = ((respuesta[52] << 8) & 0xFF00);
            longitud2 |= (respuesta[53] & 0xFF);
            byte[] tlvDeResultado = new byte[longitud2];
            for (int i = 0; i < longitud2; i++) {
                tlvDeResultado[i] = respuesta[54 + i];
            }
            campo55 = representarComoString(tlvDeResultado);

            // Crea la estructura del Campo55 con el TLV recibido
            try {
                field55 = UtilField55.createField55(campo55, false);
                banda.setField55(field55); //aqui se actualiza banda con el TAG 9F27 y su valor
                banda.setTypeApprovalTransaction(field55);
            } catch (Exception e) {
                // A parse failure from UtilField55 keeps only its message.
                throw new SerialConnectionException(e.getMessage());
            }

        } else {
            // Short replies leave banda with an empty field 55.
            banda.createEmptyField55(false);
        }

		} catch (SerialConnectionException e) {
			log.fatal("finishEMVTransaction: SerialConnectionException", e);
			throw e;
		} finally {
			// Card removal is requested whenever a reply arrived and its status was not 2,
			// including after BF or a field-55 parse error; a failed exchange leaves respuesta
			// null and skips it.
			if(respuesta != null && respuesta[5] != 2){ //si se consiguio una respuesta y no fue de cancelacion
				solicitarRetiroDeTarjeta();
			}
			
	   }
		
		return banda;
	}


	/**
	 * Loads the working key and, only when the last ICA reply set hayQuePedirPINOnline, runs ICB
	 * for the amount; antiguo and msj are only logged. A working-key failure propagates unchanged,
	 * while any failure in the PIN step marks banda finished and leaves as AM, B11 or BF.
	 */
	@Override
	public String onLineCVMPinBlock(int antiguo, Banda banda, String monto,
			String wk, String msj) throws SerialConnectionException 
	{
		log.info("inicio-onLineCVMPinBlock");
		if (log.isDebugEnabled()) {
			log.debug("posicion:"+antiguo);
			log.debug("banda:"+banda);
			log.debug("monto:"+monto);
			log.debug("wk:"+wk);
			log.debug("mensaje:"+msj);
		}
		String pinblock;
		try
		{		
			// Se manda a cargar el WorkingKey
			cargarWorkingKey(wk);
			pinblock = "";
		}
		catch (SerialConnectionException e)
		{
			throw e;
		}
		try
		{
			/*
			 * Ahora se manda el monto de la transaccion para realizarle el Pinblock a ese monto
			 */
			if(hayQuePedirPINOnline)
			{
				// ICB reads the inherited montoTrx, so it is set before the call.
				montoTrx = monto;
				pinblock = comandoICB();
			}
			else
			{
				// LA TRANSACCION EMV HA TERMINADO (no hay que pedir el PIN online)
				throw new SerialConnectionException("B16");
			}		
		}
		catch (SerialConnectionException e)
		{
			// The B16 raised above for a finished EMV flow lands here too and, being neither
			// NORESP nor B11, leaves as BF.
			banda.setEmvFinish(true);
			log.fatal("onLineCVMPinBlock: fin - no hayQuePedirPINOnline");
        	if(e.getMessage().equals("NORESP")){
        		if (ConfiguracionVP.isMessageBox())
        	    	OwnOptionPane.showMessageDialog(formDialogoBase, 
        	                "Retire la Tarjeta .............",
        	                "Vpos Universal", 
        	                2);
        		// After NORESP an ACK is written on a newly opened port before the error is
        		// reported as AM.
        		envioAck();
        		throw new SerialConnectionException("AM");
        	}else{
				if(e.getMessage().equals("B11")){ //tarjeta retirada antes de concluir la transaccion
					throw e;
				}else{
					throw new SerialConnectionException("BF");
				}
        	}
		}
			
		return pinblock;
	}
	
	@Override
	public String onLineCVMPinBlock(int antiguo, Banda banda, String monto,
			String wk) throws SerialConnectionException 
	{
		log.info("onLineCVMPinBlock");
		// Delegates with an empty message, which the five-argument form only logs.
		return onLineCVMPinBlock(antiguo, banda, monto, wk, "");
	}

	/**
	 * Realiza el pinBlock de la transaccion.
	 * Carga la WorkingKey y solicita el PIN al usuario (con el metodo {@link #comandoICB() comandoICB}
	 * o con el comando PIN)
	 * @param posicionMasterKey Posicion del Master Key a usar
	 * @param banda Banda de la tarjeta leida antes
	 * @param monto Monto de la transacci&oacute;n
	 * @param wkForPIN (WorkingKey) Segunda llave usada para cifrar el PIN
	 * @param appDataTLR Mensaje
	 * @return Pinblock calculado sobre la cadena TrxAmt
	 */
	@Override
	public String pinBlock(int posicionMasterKey, Banda banda, String monto,
			String wkForPIN, String appDataTLR) throws SerialConnectionException 
	{
		log.info("inicio-pinBlock");
		if (log.isDebugEnabled()) {
			log.debug("posicion:"+posicionMasterKey);
			log.debug("banda:"+banda);
			log.debug("monto:"+monto);
			log.debug("wk:"+wkForPIN);
			log.debug("mensaje:"+appDataTLR);
		}
		// Se manda a cargar el WorkingKey
		cargarWorkingKey(wkForPIN);
		String pinBlock = "";
			try {
				
				
				// Chip cards flagged for online PIN use ICB; every other card, swiped ones
				// included, uses the PIN command, which also stores the block in banda.
				if(hayQuePedirPINOnline)
				{
					montoTrx = monto;
					pinBlock = comandoICB();
				}
				else
				{
					montoTrx = monto;
					pinBlock = comandoPIN(banda);
				}
				
			} catch (SerialConnectionException e) {
				banda.setEmvFinish(true);
				// NORESP and AM both become BF; other codes such as BO pass through, and banda is
				// marked finished on every failure.
				if(e.getMessage().equals("NORESP") || e.getMessage().equals("AM")){
					throw new SerialConnectionException("BF");
				}
				throw e;
			}
		
		return pinBlock;
	}
	
	@Override
	public String pinBlock(int posicionMasterKey, Banda banda, String monto,
			String wkForPIN) throws SerialConnectionException 
	{
	    // Delegates with an empty message.
	    return pinBlock(posicionMasterKey, banda, monto, wkForPIN, "");
	}
	
	/**
	 * Le indica al usuario en el PinPad que debe retirar la tarjeta del PinPad, en este caso
	 * el metodo usa la configuraci&oacute;n del PinPad Ingenico
	 * en la secci&oacute;n [comandoRMV] para indicarle al usuario el 
	 * mensaje que debe desplegar <code>mensajeADesplegar</code>, tambi&eacute;n
	 * se puede configurar para limpiar la pantalla <code>limpiarPantalla</code>
	 */
	@Override
	public void solicitarRetiroDeTarjeta() throws SerialConnectionException
	{
		IniFile config = configuracionPinpad.getConfPinpadIngenico();
		
		// Any value other than "si", ignoring case, turns off the clear-screen byte.
		String limpiarPantallaString = config.getString("comandoRMV", "limpiarPantalla", "si");
		String mensajeADesplegarString = config.getString("comandoRMV", "mensajeADesplegar", "RETIRE SU TARJETA");
		boolean limpiarPantalla = "si".equalsIgnoreCase(limpiarPantallaString);
		
		// The text slot holds at most 32 bytes: with the 0x1A clear byte in front the text is cut
		// to 31 characters, otherwise to 32.
		if(limpiarPantalla){
			if (mensajeADesplegarString.length() > 31){
				mensajeADesplegarString = mensajeADesplegarString.substring(0, 31);
			} 
		}else {
			if (mensajeADesplegarString.length() > 32){
				mensajeADesplegarString = mensajeADesplegarString.substring(0, 32);
			}
		} 
		
		byte[] mensajeADesplegar = mensajeADesplegarString.getBytes();
		int longitudDelMensaje = mensajeADesplegar.length;
		// Example: the default "RETIRE SU TARJETA" (17 bytes) with clearing gives data length 18
		// and a 26-byte frame; only byte 5 of the length is filled, so the data stays under 256
		// bytes.
		int longitudDelComando = 8 + longitudDelMensaje + (limpiarPantalla ? 1 : 0);
		byte[] comando = new byte[longitudDelComando];
		comando[0] = STX;
		comando[1] = 0x52;
		comando[2] = 0x4D;
		comando[3] = 0x56;
		comando[4] = 0;
		comando[5] = new Integer(longitudDelMensaje + (limpiarPantalla ? 1 : 0)).byteValue();
		int indiceDeInicio = 6;
		if(limpiarPantalla){
			comando[indiceDeInicio] = 0x1A;
			indiceDeInicio++;
		}
		for(int i = 0; i < longitudDelMensaje && i < 32; i++){
			comando[indiceDeInicio+i] = mensajeADesplegar[i];
		}
		comando[comando.length - 2] = ETX;

		ponerLrcAlFinalDe(comando);

		if (log.isDebugEnabled()) {
			imprimirHex(comando);
		}

		// RMV waits for a reply frame, but its content is not examined.
		enviarYRecibirDatosDelPinpad(comando, "RMV");

		// Marks the banda field, not a parameter, as finished, so a card read on this instance
		// must have built it.
		banda.setEmvFinish(true);
	    
	}

	/**
	 * Loads EMV configuration: checks that the port opens (B20 otherwise), shows a wait message,
	 * sends CF0 and the AID list, pauses two seconds, then, if the key list is not empty, erases
	 * stored keys and sends up to 25 of them one KEY frame each. Every failure shows "Fallo
	 * Configuracion" on the pad before rethrowing, and non-serial exceptions are wrapped.
	 */
	@Override
	public void cargarLlavesPublicasEMV(List listaDeLlaves) throws SerialConnectionException {
		try {

			try {
				// The port is opened and closed once only to prove it exists before anything is
				// sent.
				openPort("test_carga");
				closePort();
			} catch (Exception e) {
				log.error("Specified serial " + configuracionPinpad.getPuerto() + " could not be found.");
				throw new SerialConnectionException("B20");
			}

			mostrarMensaje("Cargando Llaves.Espere...", true);

			enviarComandoDeConfiguracionCF0();

			cargarListaDeAids();

			try {
		        // Gives the pad time after the AID list before keys follow.
		        Thread.sleep(2000);
		    } catch (InterruptedException e) {
		    	log.warn("error", e);
		    }
		    
			if (!listaDeLlaves.isEmpty()) {
				borrarLasLlavesAnteriores();
				Iterator it = listaDeLlaves.iterator();
				int control_cantidad_cargada = 0;
				// Enviar Llaves a la terminal
				
				while ((it.hasNext()) && (control_cantidad_cargada < MAXIMO_DE_LLAVES_SOPORTADAS_EN_PINPAD)) {
					enviarLlave((LlavePublicaEMV) it.next());
					control_cantidad_cargada++;
				}
			}
			if (listaDeLlaves.size() > MAXIMO_DE_LLAVES_SOPORTADAS_EN_PINPAD) {
				mostrarMensaje("No todas llaves cargadas:" + listaDeLlaves.size(), true);
			} else {
				mostrarMensaje("Listo.", true);
			}
		}catch (SerialConnectionException e){
			log.fatal("cargarLlavesPublicasEMV: SerialConnectionException", e);
			mostrarMensaje("Fallo Configuracion",true);
			
			throw e;
		} catch (Exception e) {
			log.fatal("cargarLlavesPublicasEMV: Exception", e);
			mostrarMensaje("Fallo Configuracion",true);
			throw new SerialConnectionException(e);
		}
		
	}
	
	/**
	 * Env&iacute;a datos de configuraci&oacute;n al PinPad
	 * Este env&iacute;o debe realizarse antes de realizar cualquier operaci&oacute;n.
	 * Los datos de configuraci&oacute;n se encuentran en la configuraci&oacute;n del PinPad Ingenico,
	 * ver la secci&oacute;n [configuracion]
	 * @return Verdadero si se env&iacute;o correctamente la configuraci&oacute;n
	 * @throws SerialConnectionException En caso de no encontrarse el puerto configurado en el
	 * m&eacute;todo {@link #openPort(String)}
	 */
	private boolean enviarComandoDeConfiguracionCF0() throws SerialConnectionException
	{
		boolean codRet = true;
		//Longitud con todos los tags de configuracion de la app ingenico
		// STX(1)+CMD(3)+LONGITUD(2)+DATOS(151)+ETX(1)+LRC(1)
		byte[] comando = new byte[159];
		comando[0] = STX;
		comando[1] = 0x43;
		comando[2] = 0x46;
		comando[3] = 0x30;
		// The data length 151 fits in byte 5 alone; data runs from index 6 through 156, ETX is at
		// 157 and the LRC at 158.
		comando[4] = 0;
		comando[5] = (byte) 151;
		
		IniFile config = configuracionPinpad.getConfPinpadIngenico();
		// Codigo de moneda
		String datosString = config.getString("configuracion", "currencyCode", "0937");
		// Numeric settings are hex strings split into bytes by interpretaHexadecimal, so the
		// default "0937" gives 0x09 and 0x37; a configured value with fewer bytes than read here
		// throws ArrayIndexOutOfBoundsException.
		int[] datosInt = interpretaHexadecimal(datosString);
		comando[6] = new Integer(datosInt[0]).byteValue();
		comando[7] = new Integer(datosInt[1]).byteValue();

		datosString = config.getString("configuracion", "currencySymbol", "VEF");
		byte[] datosByte = datosString.getBytes();
		// The currency symbol needs at least three bytes.
		comando[8] = datosByte[0];
		comando[9] = datosByte[1];
		comando[10]= datosByte[2];
		
		datosString = config.getString("configuracion", "termAddCapabilities", "6000F0F040");
		datosInt = interpretaHexadecimal(datosString);
		// Additional capabilities take five bytes, i.e. ten hex digits.
		comando[11] = new Integer(datosInt[0]).byteValue();
		comando[12] = new Integer(datosInt[1]).byteValue();
		comando[13] = new Integer(datosInt[2]).byteValue();
		comando[14] = new Integer(datosInt[3]).byteValue();
		comando[15] = new Integer(datosInt[4]).byteValue();

		// Records the mode being sent in the shared static indicator that haCambiadoElUsoDeEMV
		// compares against; it is set before the exchange, so a failed CF0 still counts as sent.
		indicadorEMVHabilitado = configuracionPinpad.isEMV() ? EMV_HABILITADO : "0";

		if (EMV_HABILITADO.equals(indicadorEMVHabilitado)) {
			datosString = config.getString("configuracion", "configOptionsConEMV", "03");
		} else {
			datosString = config.getString("configuracion", "configOptionsSinEMV", "42");
		}
		datosInt = interpretaHexadecimal(datosString);
		comando[16] = new Integer(datosInt[0]).byteValue();
		
		// Timeouts are read as hex, so the default "60" becomes the byte 0x60.
		datosString = config.getString("configuracion", "timeoutFallback", "60");
		datosInt = interpretaHexadecimal(datosString);
		comando[17] = new Integer(datosInt[0]).byteValue();

		datosString = config.getString("configuracion", "timeoutWaitInsertCard", "30");
		datosInt = interpretaHexadecimal(datosString);
		comando[18] = new Integer(datosInt[0]).byteValue();
		
		datosString = config.getString("configuracion", "timeoutToCapture", "60");
		datosInt = interpretaHexadecimal(datosString);
		comando[19] = new Integer(datosInt[0]).byteValue();
		
		datosString = config.getString("configuracion", "targetPercent", "00");
		datosInt = interpretaHexadecimal(datosString);
		comando[20] = new Integer(datosInt[0]).byteValue();
		
		datosString = config.getString("configuracion", "maxTargetPercent", "00");
		datosInt = interpretaHexadecimal(datosString);
		comando[21] = new Integer(datosInt[0]).byteValue();
		
		// thresholdValue needs six bytes, i.e. twelve hex digits.
		datosString = config.getString("configuracion", "thresholdValue", CEROS_RELLENO);
		datosInt = interpretaHexadecimal(datosString);
		comando[22] = new Integer(datosInt[0]).byteValue();
		comando[23] = new Integer(datosInt[1]).byteValue();
		comando[24] = new Integer(datosInt[2]).byteValue();
		comando[25] = new Integer(datosInt[3]).byteValue();
		comando[26] = new Integer(datosInt[4]).byteValue();
		comando[27] = new Integer(datosInt[5]).byteValue();
		
		datosString = config.getString("configuracion", "debugControl", "00");
		datosInt = interpretaHexadecimal(datosString);
		comando[28] = new Integer(datosInt[0]).byteValue();

		// Each display message fills a fixed slot, 16 bytes for the busy, card request, PIN and
		// last-try prompts and 32 for the wrong-PIN prompt, space-padded and truncated when
		// longer.
		datosString = config.getString("configuracion", "busyMessage", "Procesando ...");
		byte[] busyMessage = datosString.getBytes();
		for (int i = 0; i < 16; i++) {
			if (i < busyMessage.length) {
				comando[29+i] = busyMessage[i];
			} else {
				comando[29+i] = (byte) 32;
			}
		}

		datosString = config.getString("configuracion", "requestCardMessage", "Inserte Tarjeta");
		byte[] requestCardMessage = datosString.getBytes();
		for (int i = 0; i < 16; i++) {
			if (i < requestCardMessage.length) {
				comando[45+i] = requestCardMessage[i];
			} else {
				comando[45+i] = (byte) 32;
			}
		}

		datosString = config.getString("configuracion", "pinRequestMessage", "Ingrese PIN");
		byte[] pinRequestMessage = datosString.getBytes();
		for (int i = 0; i < 16; i++) {
			if (i < pinRequestMessage.length) {
				comando[61+i] = pinRequestMessage[i];
			} else {
				comando[61+i] = (byte) 32;
			}
		}

		datosString = config.getString("configuracion", "lastPinRequestMessage", "Ultimo Intento");
		byte[] lastPinRequestMessage = datosString.getBytes();
		for (int i = 0; i < 16; i++) {
			if (i < lastPinRequestMessage.length) {
				comando[77+i] = lastPinRequestMessage[i];
			} else {
				comando[77+i] = (byte) 32;
			}
		}

		datosString = config.getString("configuracion", "wrongPinMessage", "FIRM.ELECTRONICA   INCORRECTA");
		byte[] wrongPinMessage = datosString.getBytes();
		for (int i = 0; i < 32; i++) {
			if (i < wrongPinMessage.length) {
				comando[93+i] = wrongPinMessage[i];
			} else {
				comando[93+i] = (byte) 32;
			}
		}

		datosString = config.getString("configuracion", "retriesBeforeFallback", "03");
		datosInt = interpretaHexadecimal(datosString);
		comando[125] = new Integer(datosInt[0]).byteValue();
		datosString = config.getString("configuracion", "configOptions2", "00");
		datosInt = interpretaHexadecimal(datosString);
		comando[126] = new Integer(datosInt[0]).byteValue();
		// Thirty-one RFU bytes are copied from index 127, so the value needs at least 62 hex
		// digits.
		datosString = config.getString("configuracion", "rfu", "00000000000000000000000000000000000000000000000000000000000000");
		datosInt = interpretaHexadecimal(datosString);
		for (int i = 0; i < 31; i++) {
			comando[127+i] = new Integer(datosInt[i]).byteValue();
		}
		comando[157] = ETX;
		
		ponerLrcAlFinalDe(comando);

		boolean recibido = false;
		byte[] respuesta = null;
		try {
			// Ajusta el tiempo de espera (1 min), por el timeout del servicio para
			//   evitar que este caiga antes de tiempo antes de obtener la respuesta
			if (TimerInactividad.getValSistema() > 0) {
				end = 60;
			}

			// CF0 expects a reply frame carrying the terminal serial and version.
			respuesta = enviarYRecibirDatosDelPinpad(comando, "CF0");
			if (respuesta.length > 0) {
				recibido = true;
			}
		} catch (SerialConnectionException e) {
			log.error("enviarComandoDeConfiguracionCF0: SerialConnectionException", e);
			if (e.getMessage().equals("NORESP")) {
				throw e;
			} else {
				throw new SerialConnectionException("B40");
			}
		} finally {
			if (TimerInactividad.getValSistema() > 0) {
				end = configuracionPinpad.getTime()/1000;
			}
			closePort();
		}

		// An empty reply fails; otherwise only status byte 5 equal to 0 stores the terminal data,
		// and any other status raises "Error carga de configuración".
		if (recibido && (respuesta == null || (respuesta != null && respuesta[5] == 0))) {
			almacenarDatosTerminal(respuesta);
		} else {
			log.error("enviarComandoDeConfiguracionCF0: Error carga de configuración");
			throw new SerialConnectionException("Error carga de configuración");
		}

		// Always true when the method returns; failures arrive only as exceptions.
		return codRet;
	}

	/**
	 * Pide al PinPad obtener los datos de la tarjeta, y si la tarjeta es EMV se le
	 * indica al PinPad que siga leyendo de la Banda (el Chip) hasta concluir el proceso
	 * o que retiren la Tarjeta
	 * @return TAGs necesarios para procesar la tarjeta
	 */
	private byte[] comandoICA()
	{
		return comandoICAConFallback(false);
	}
	
	/**
	 * Pide al PinPad obtener los datos de la tarjeta, y si la tarjeta es EMV se le
	 * indica al PinPad que siga leyendo de la Banda (el Chip) hasta concluir el proceso
	 * o que retiren la Tarjeta.
	 * <br>En el caso de que se el terminal EMV y la tarjeta NO fuera EMV, quiere decir que
	 *   se esta indicando que usar la informaci&oacute;n de la BandaMagn&eacute;tica, deslizando
	 *   la misma.
	 * @param esFallback La bandera en <code>true</code> dice que se debe indicar al Vposera
	 *   que deslice en vez de insertar la tarjeta
	 * @return TAGs necesarios para procesar la tarjeta
	 */
	private byte[] comandoICAConFallback(boolean esFallback)
	{
		// The frame layout depends on the application version stored by CF0 or CF1; with the dots
		// removed, a version containing "103" uses the older builder and any other the newer one.
		String version = DatosPinpad.datosPinpadLeidos.get("versionAppPOS");
		//quitar los puntos de la version
		version = Util.replace(version, ".", "");
		if(version.indexOf("1.03") > -1 || version.indexOf("103") > -1){
			//Version1
			return comandoICAConFallback103(esFallback);
		}else{
			//Version2
			return comandoICAConFallback104(esFallback);
		}
	}
	
	/**
	 * Builds the older ICA frame: 84 fixed data bytes (32-byte prompt at 6, seven timestamp bytes
	 * at 38, six-byte net amount at 45, six-byte advance at 51, forced-online flag at 57,
	 * validation options at 58, 31 RFU bytes at 59), then the configured tag list at 90; the array
	 * adds 8 framing bytes.
	 */
	private byte[] comandoICAConFallback103(boolean esFallback)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		IniFile config = configuracionPinpad.getConfPinpadIngenico();
		String datosString = config.getString("comandoICA", "tlvASolicitar", "00289F395F348A5F2A8284959A9C9F029F039F099F109F1A9F1E9F269F279F339F349F359F369F379F41");
		int[] tlvASolicitar = interpretaHexadecimal(datosString);
		byte[] comando = new byte[84+8+tlvASolicitar.length];
		int longitud;

		comando[0] = STX;
		comando[1] = 0x49;
		comando[2] = 0x43;
		comando[3] = 0x41;
		// Example: a 40-byte tag list gives length 124 (0x007C) and a 132-byte array.
		longitud = 84 + tlvASolicitar.length;
		comando[4] = new Integer((longitud >> 8) & 0xFF).byteValue();
		comando[5] = new Integer(longitud & 0xFF).byteValue();

		if (esFallback) {
			datosString = config.getString("comandoICA", "promptMessageFallback", "Deslice Tarjeta");
		} else {
			datosString = config.getString("comandoICA", "promptMessage", "Ingrese Chip o Deslice Tarjeta");
		}
		byte[] promptMessage = datosString.getBytes();
		// The prompt is space-padded or truncated to 32 bytes.
		for (int i = 0; i < 32; i++) {
			if (i < promptMessage.length) {
				comando[6+i] = promptMessage[i];
			} else {
				comando[6+i] = (byte) 32;
			}
		}
		
		final String fechaHora = sdf.format(new Date());
		// The 14-digit yyyyMMddHHmmss text is read as seven hex pairs, so each byte holds two
		// decimal digits, e.g. minute 59 becomes 0x59; the array is kept for IC1.
		fechaHoraDeTransaccion = interpretaHexadecimal(fechaHora);
		
		for (int i = 0; i < 7; i++) {
			comando[38+i] = new Integer(fechaHoraDeTransaccion[i]).byteValue();
		}
		
		// The amount sent is the total minus the advance. After removing non-digits from the
		// formatted result it is padded to 12 digits, e.g. "12345" becomes "000000012345", packed
		// as six bytes 00 00 00 01 23 45.
		Double dbMontoTrx = Conversion.formatMontoDouble(montoTrx); 
		Double dbMontoAvanceTrx = Conversion.formatMontoDouble(montoAvance); 
		dbMontoTrx = dbMontoTrx - dbMontoAvanceTrx;
		String montoTrxAux = Conversion.formatMontoEntero(dbMontoTrx.doubleValue());
		String montoSoloDigitos = montoTrxAux.replaceAll("\\D", "");
		String montoCorrectamenteFormateado = formatearMonto(montoSoloDigitos);
		
		int[] monto = interpretaHexadecimal(montoCorrectamenteFormateado);
		
		// Monto de la transaccion
		for (int i = 0; i < 6; i++) {
			comando[45+i] = new Integer(monto[i]).byteValue();
		}
		
		// Cargar el Monto de Fraccionado
		montoSoloDigitos = montoAvance.replaceAll("\\D", "");
		montoCorrectamenteFormateado = formatearMonto(montoSoloDigitos);
		monto = interpretaHexadecimal(montoCorrectamenteFormateado);
		// Monto de Fraccionado
		for (int i = 0; i < 6; i++) {
			comando[51+i] = new Integer(monto[i]).byteValue();
		}
		
		// One-byte flags from [comandoICA], read as hex.
		datosString = config.getString("comandoICA", "forzarEnLinea", "00");
		int[] datosInt = interpretaHexadecimal(datosString);
		comando[57] = new Integer(datosInt[0]).byteValue();
		datosString = config.getString("comandoICA", "opcionesDeValidacion", "00");
		datosInt = interpretaHexadecimal(datosString);
		comando[58] = new Integer(datosInt[0]).byteValue();
		datosString = config.getString("comandoICA", "rfu", "00000000000000000000000000000000000000000000000000000000000000");
		datosInt = interpretaHexadecimal(datosString);
		for (int i = 0; i < 31; i++) {
			comando[59+i] = new Integer(datosInt[i]).byteValue();
		}

		// The tag list goes out exactly as configured after the fixed fields.
		for (int i = 0; i < tlvASolicitar.length; i++) {
			comando[90+i] = new Integer(tlvASolicitar[i]).byteValue();
		}
		comando[comando.length - 2] = ETX;
		ponerLrcAlFinalDe(comando);
		
		return comando;
	}
	
	/**
	 * Builds the newer ICA frame, laid out like the older one except that the first RFU byte
	 * carries the transaction type and the net amount is padded without stripping non-digits.
	 */
	private byte[] comandoICAConFallback104(boolean esFallback)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		IniFile config = configuracionPinpad.getConfPinpadIngenico();
		String datosString = config.getString("comandoICA", "tlvASolicitar", "00289F395F348A5F2A8284959A9C9F029F039F099F109F1A9F1E9F269F279F339F349F359F369F379F41");
		int[] tlvASolicitar = interpretaHexadecimal(datosString);
		byte[] comando = new byte[84 + 8+tlvASolicitar.length];
		int longitud;

		comando[0] = STX;
		comando[1] = 0x49;
		comando[2] = 0x43;
		comando[3] = 0x41;
		longitud = 84 + tlvASolicitar.length;
		comando[4] = new Integer((longitud >> 8) & 0xFF).byteValue();
		comando[5] = new Integer(longitud & 0xFF).byteValue();

		if (esFallback) {
			datosString = config.getString("comandoICA", "promptMessageFallback", "Deslice Tarjeta");
		} else {
			datosString = config.getString("comandoICA", "promptMessage", "Ingrese Chip o Deslice Tarjeta");
		}
		byte[] promptMessage = datosString.getBytes();
		for (int i = 0; i < 32; i++) {
			if (i < promptMessage.length) {
				comando[6+i] = promptMessage[i];
			} else {
				comando[6+i] = (byte) 32;
			}
		}
		
		final String fechaHora = sdf.format(new Date());
		fechaHoraDeTransaccion = interpretaHexadecimal(fechaHora);
		
		for (int i = 0; i < 7; i++) {
			comando[38+i] = new Integer(fechaHoraDeTransaccion[i]).byteValue();
		}
		
		Double dbMontoTrx = Conversion.formatMontoDouble(montoTrx); 
		Double dbMontoAvanceTrx = Conversion.formatMontoDouble(montoAvance); 
		dbMontoTrx = dbMontoTrx-dbMontoAvanceTrx;
		String montoTrxAux = Conversion.formatMontoEntero(dbMontoTrx.doubleValue());
		// Padding is applied without stripping, so Conversion.formatMontoEntero must yield digits
		// only for interpretaHexadecimal to parse it.
		String montoCorrectamenteFormateado = formatearMonto(montoTrxAux);
		
		int[] monto = interpretaHexadecimal(montoCorrectamenteFormateado);
		
		// Monto de la transaccion -- 12 digitos
		for (int i = 0; i < 6; i++) {
			comando[45+i] = new Integer(monto[i]).byteValue();
		}
		
		// Cargar el Monto de Fraccionado
		montoAvance = montoAvance.replaceAll("\\D", ""); //quitar cualquier indicador de decimal
		montoCorrectamenteFormateado = formatearMonto(montoAvance);
		monto = interpretaHexadecimal(montoCorrectamenteFormateado);
		// Monto de Fraccionado -- 12 digitos
		for (int i = 0; i < 6; i++) {
			comando[51+i] = new Integer(monto[i]).byteValue();
		}
		
		datosString = config.getString("comandoICA", "forzarEnLinea", "00");
		int[] datosInt = interpretaHexadecimal(datosString);
		comando[57] = new Integer(datosInt[0]).byteValue();
		datosString = config.getString("comandoICA", "opcionesDeValidacion", "00");
		datosInt = interpretaHexadecimal(datosString);
		comando[58] = new Integer(datosInt[0]).byteValue();
		
		// El primer byte del rfu lleva el tipo de transaccion
		datosString = (typeTransaction == EMVTypeTransaction.PSEUDO_TRANSACTION) ? "00" : (typeTransaction < 10 ) ? "0"+typeTransaction : ""+typeTransaction;
		datosString += config.getString("comandoICA", "rfu104", "000000000000000000000000000000000000000000000000000000000000");
		datosInt = interpretaHexadecimal(datosString);
		for (int i = 0; i < 31; i++) {
			comando[59+i] = new Integer(datosInt[i]).byteValue();
		}

		for (int i = 0; i < tlvASolicitar.length; i++) {
			comando[90+i] = new Integer(tlvASolicitar[i]).byteValue();
		}
		comando[comando.length - 2] = ETX;
		ponerLrcAlFinalDe(comando);
		
		return comando;
	}

	
	/**
	 * Pide al PinPad calcular el PinBlock de la transacci&oacute;n
	 * @return El Pinblock de lo que escribi&oacute; el usuario en el PinPad
	 */
	private String comandoICB() throws SerialConnectionException
	{
		// ICB is 14 bytes: byte 4 is zero and byte 5 receives the "06" prefix as the length, then
		// six amount bytes at 6-11, ETX at 12 and LRC at 13.
		byte[] comando = new byte[14];
		comando[0] = STX;
		comando[1] = 0x49;
		comando[2] = 0x43;
		comando[3] = 0x42;
		comando[4] = 0;
		
		// Example: montoTrx "150.00" keeps "15000", pads to "000000015000", and with "06" in front
		// yields 06 00 00 00 01 50 00.
		String montoSoloDigitos = montoTrx.replaceAll("\\D", "");
		String montoCorrectamenteFormateado = "06"+formatearMonto(montoSoloDigitos);
		int[] monto = interpretaHexadecimal(montoCorrectamenteFormateado);

		for (int i = 0; i < 7; i++) {
			comando[5+i] = new Integer(monto[i]).byteValue();
		}
		comando[12] = ETX;
		
		ponerLrcAlFinalDe(comando);

		if (log.isDebugEnabled()) {
			imprimirHex(comando);
		}

		byte[] respuesta = null;
		try {		
			
			// Ajusta el tiempo de espera al timeout del pin para
			//   evitar que el host cierre antes por inactividad
			if (TimerInactividad.getValSistema() > 0) {
				end = configuracionPinpad.getTimeoutPin()/1000;
			}
			
			// ICB waits for the full reply frame holding the PIN block and the chip TLV.
			respuesta = enviarYRecibirDatosDelPinpad(comando, "ICB");

		} catch (SerialConnectionException e) {
			log.error("Error comandoICB", e);
			throw e;
		} finally {
			// Retorna el tiempo de inactividad al valor original
			if (TimerInactividad.getValSistema() > 0) {
				end = configuracionPinpad.getTime()/1000;
			}
		}
		// The reply is parsed after the timeout is restored; interpretarRespuestaICB also updates
		// banda and field55.
		return interpretarRespuestaICB(respuesta);
		
	}
	
	/**
	 * Pide al PinPad obtener el PinBlock de la transacci&oacute;n con el comando PIN
	 * @param banda La banda en la que se guarda el PinBlock obtenido
	 * @return El Pinblock de lo que escribi&oacute; el usuario en el PinPad
	 */
	private String comandoPIN(Banda banda) throws SerialConnectionException
	{
		log.info("inicio-comandoPIN");
		if (log.isDebugEnabled()) {
			log.debug("banda:"+banda);
		}
		
		// Same 14-byte layout as ICB with another command name; its reply is decoded here rather
		// than by interpretarRespuestaICB.
		byte[] comando = new byte[14];
		comando[0] = STX;
		comando[1] = 0x50;
		comando[2] = 0x49;
		comando[3] = 0x4E;
		comando[4] = 0;
		
		String montoSoloDigitos = montoTrx.replaceAll("\\D", "");
		String montoCorrectamenteFormateado = "06" + formatearMonto(montoSoloDigitos);
		int[] monto = interpretaHexadecimal(montoCorrectamenteFormateado);

		for (int i = 0; i < 7; i++) {
			comando[5+i] = new Integer(monto[i]).byteValue();
		}
		comando[12] = ETX;
		
		ponerLrcAlFinalDe(comando);

		if (log.isDebugEnabled()) {
			imprimirHex(comando);
		}

		byte[] respuesta = null;              

 		try {
			// Ajusta el tiempo de espera al timeout del pin para
			//   evitar que el host cierre antes por inactividad
			if (TimerInactividad.getValSistema() > 0) {
				end = configuracionPinpad.getTimeoutPin()/1000;
			}

			respuesta = enviarYRecibirDatosDelPinpad(comando, "PIN");
			// A null or short reply counts as NORESP.
			if(respuesta == null || (respuesta != null && respuesta.length < 5)){
				throw new SerialConnectionException("NORESP");
			}
		} catch (Exception e) {
			throw new SerialConnectionException(e.getMessage());
		} finally {
			// Retorna el tiempo de inactividad al valor original
			if (TimerInactividad.getValSistema() > 0) {
				end = configuracionPinpad.getTime()/1000;
			}
		}
 		
        // Status 0 yields the 8-byte PIN block at bytes 6-13 as 16 uppercase hex digits, stored in
        // banda; 0x11 gives BO; 0x14 first writes an ACK straight to the output stream and then
        // gives BF; any other status gives BF.
        int statusDeLaOperacion = respuesta[5];
        
		switch (statusDeLaOperacion) {
        case 0:
        	byte[] pinBlockEnBytes = new byte[8];
        	for (int i = 0; i < 8; i++) {
        		pinBlockEnBytes[i] = respuesta[i + 6];
        	}
        	String pinBlockString = representarComoString(pinBlockEnBytes);
        	banda.setPinblock(pinBlockString);
        	return pinBlockString;
        case 0x11: 
			log.error("comandoPIN: Respuesta del Pinpad - statusDeLaOperacion: " + statusDeLaOperacion);
        	throw new SerialConnectionException("BO");
        case 0x14:
			log.error("comandoPIN: Respuesta del Pinpad - statusDeLaOperacion: " + statusDeLaOperacion);
        	try {
        		conexionPinpad.outputStream.write(ACK); //Cierre de Comunicaciones para comandoPIN
        	} catch (Exception e) {
        		log.error("Error en ACK de cierre");
        	}
        	throw new SerialConnectionException("BF");
        default:
			log.error("comandoPIN: Respuesta del Pinpad - statusDeLaOperacion: " + statusDeLaOperacion);
        	throw new SerialConnectionException("BF");
        }
		
	}
	
	/**
	 * Se interpeta la respuesta a una operaci&oacute;n ICA
	 * @param respuesta - La respuesta del PinPad
	 * @throws SerialConnectionException En caso de obtener error poder capturarlo
	 */
	private void interpretarRespuestaICA(byte[] respuesta) throws SerialConnectionException {
		
		// An empty reply is reported as BI.
		if (respuesta.length == 0) {
			log.error("interpretarRespuestaICA: no se obtuvo respuesta del PINPad");
			throw new SerialConnectionException("BI");
        }

		int statusDeLaOperacion = respuesta[5];
		if (log.isDebugEnabled()) {
			imprimirHex(respuesta);
		}

		// Reset before parsing so a flag from an earlier card never carries over.
		hayQuePedirPINOnline = false;
		
		try{
			switch (statusDeLaOperacion) {
			case 0:
				// Track 2 arrives packed as hex nibbles, its byte length at 25 and data from 26.
				// The first 'D' separator becomes '=', and with '=' at index k the service code is
				// characters k+5 to k+7, skipping the four digits after '='.
				int longitudDelTrack2 = new Byte(respuesta[25]).intValue();
				byte[] track2Bytes = new byte[longitudDelTrack2];
				for (int i = 0; i < longitudDelTrack2; i++) {
					track2Bytes[i] = respuesta[26+i];
				}
				track2 = Conversion.bytes_hexStr(track2Bytes);
				track2 = track2.replaceFirst("D", "=");
				int indexFecha = track2.indexOf('=');
				serviceCode = track2.substring(indexFecha + 5, indexFecha + 8);
				// Bit 0x04 of byte 132 asks for online PIN.
				hayQuePedirPINOnline = (respuesta[132] & 0x04) == 4;
				// Without online PIN the chip flow continues at once: the port is closed and ICB
				// is sent, which builds banda from its returned TLV; the PIN block it returns is
				// not kept. A pseudo transaction (prior read) marks banda unfinished.
				if(!hayQuePedirPINOnline) {
					closePort();
					comandoICB();
					if(typeTransaction == EMVTypeTransaction.PSEUDO_TRANSACTION){ //lectura previa
						banda.setEmvFinish(false);
					}
				}else {
					// With online PIN, ICB is left to pinBlock or onLineCVMPinBlock; banda is
					// built now with an empty field 55, POS entry mode 5 and the EMV PIN flags.
					try {
						banda = new Banda("0", track2, serviceCode, true);
						banda.setField55(UtilField55.createEmptyField55());
						banda.setPosEntryMode(5);
						banda.setTypeTransaction(typeTransaction);
						banda.setPinblockEMV(true);
						banda.setPinblockSwipe(false);
					} catch (Exception e) {
						// Any failure building banda is reported as BN.
						throw new SerialConnectionException("BN"); // lectura invalida
					}
				}
				break;  
			case 4: //-- Respuesta de fallback
				// Fallback: an empty Banda flagged fallback with entry mode 8 and no EMV read.
				banda = new Banda("");
				banda.setPosEntryMode(8);
				banda.setFallback(true);
				banda.setEmvRead(false);
				break;
			case 5:
			case 6:
				// Swiped card: track 1 is ASCII with its length at 46 and data from 47, replaced
				// by "0" when empty; track 2 is decoded as for status 0.
				int longitudDelTrack1 = new Byte(respuesta[46]).intValue();
				byte[] track1Data = new byte[longitudDelTrack1];
				for (int i = 0; i < longitudDelTrack1; i++) {
					track1Data[i] = respuesta[47+i];
				}
				if (log.isDebugEnabled()) {
					imprimirHex(track1Data);
				}
				String track1 = new String(track1Data);
				track1 = "".equals(track1) ? "0" : track1;
				
					longitudDelTrack2 = new Byte(respuesta[25]).intValue();
					track2Bytes = new byte[longitudDelTrack2];
					for (int i = 0; i < longitudDelTrack2; i++) {
						track2Bytes[i] = respuesta[26+i];
					}
					track2 = Conversion.bytes_hexStr(track2Bytes);
					track2 = track2.replaceFirst("D", "=");
					indexFecha = track2.indexOf('=');
					serviceCode = track2.substring(indexFecha + 5, indexFecha + 8);
				
				try {
					banda = new Banda(track1, track2, serviceCode, false);
					banda.setTypeTransaction(typeTransaction);
				} catch (Exception e) {
					throw new SerialConnectionException(e.getMessage());
				}

			case 8: // Deslizamiento exitoso de tarjeta, la informacion fue ingresada por teclado
				break;
			default:

				// Other statuses do not throw; the mapped code travels in a new Banda for the
				// caller to inspect.
				String mensaje = mapearMensajeDeResultadoIC0(respuesta[5]);

				log.error("interpretarRespuestaICA: Respuesta del Pinpad no tiene asociado proceso - statusDeLaOperacion: " + statusDeLaOperacion);
				banda = new Banda(mensaje);
			}
		} catch (Exception e) {
			// The catch only logs and rethrows the same exception.
			log.error(e);
			throw e;
		}

	}

	/**
	 * Interpreta la respuesta del PinPad a la operacion ICB de una transaccion que ha sido
	 * marcada (en {@link #interpretarRespuestaICA(byte[])}) como necesaria el pedir la clave
	 * online
	 * @param respuesta - Respuesta del PinPad a la operacion ICB
	 * @return El Pinblock en la forma de cadena
	 * @throws SerialConnectionException
	 */
	private String interpretarRespuestaICB(byte[] respuesta) throws SerialConnectionException {
		
		// An empty reply raises a plain-text error rather than a code.
		if (respuesta.length == 0) {
			 log.error("interpretarRespuestaICB: no se obtuvo respuesta del PINPad");
             throw new SerialConnectionException("Error: no se obtuvo respuesta del PINPad");
        }

		int statusDeLaOperacion = respuesta[5];
		if (statusDeLaOperacion == 0) {
			
			// The ICB reply holds the PIN block at bytes 133-140 and a TLV whose big-endian length
			// is at 141-142 with data from 143.
			int longitudDelTlv = ((respuesta[141] << 8) & 0xFF00);
			longitudDelTlv |= (respuesta[142] & 0xFF);
			byte[] campo55Bytes = new byte[longitudDelTlv];
			for (int i = 0; i < longitudDelTlv; i++) {
			    campo55Bytes[i] = respuesta[143+i];
			}
			campo55 = representarComoString(campo55Bytes);
			try {
					field55 = UtilField55.createField55(campo55, false);

					// On the no-online-PIN path started by interpretarRespuestaICA, banda is
					// created here from the stored track2 and service code; otherwise the banda
					// built by the ICA step receives the new field 55.
					if (!hayQuePedirPINOnline) {
						banda = new Banda("0", track2, serviceCode, field55, true);
						banda.setTypeTransaction(typeTransaction);
					} else {
						banda.setField55(field55);
					}
					banda.setTypeApprovalTransaction(field55);

				} catch (Exception e) {
					// Any failure parsing field 55 or building banda is reported as BN.
					throw new SerialConnectionException("BN"); // lectura invalida
				}
			
			// A card decline is shown and removal requested before the PIN block is returned.
			pedirRetirarLaTarjetaSiEsAAC(banda);
			String pinblock = null;
		       byte[] pinBlockEnBytes = new byte[8];
		        	for (int i = 0; i < 8; i++) {
		        		pinBlockEnBytes[i] = respuesta[i + 133];
		        	}
		        	pinblock = representarComoString(pinBlockEnBytes);
		        	return pinblock;
		}else if(statusDeLaOperacion == 4){
			// Fallback returns a null PIN block and flags banda, creating it when none exists yet.
			if (banda == null) {
				banda = new Banda("");
			}
			banda.setFallback(true);
			return null;
		}else if(statusDeLaOperacion == 4 || statusDeLaOperacion == 5 || statusDeLaOperacion == 7 || 
				statusDeLaOperacion == 8){
			// Statuses 5, 7 and 8 give "Operación no permitida."; any other status is thrown as
			// its mapped code.
			log.error("interpretarRespuestaICB: fin - statusDeLaOperacion: " + statusDeLaOperacion);
			throw new SerialConnectionException("Operación no permitida.");
		}else{
			log.info("" + (banda != null && banda.isFallback()));
	        String mensaje = mapearMensajeDeResultadoIC0(respuesta[5]);
			log.error("interpretarRespuestaICB: fin - statusDeLaOperacion: " + statusDeLaOperacion);
			throw new SerialConnectionException(mensaje);
		}
	}

	/**
	 * Sends LWK with the working key given as hex; its byte count goes in byte 5 alone, so the key
	 * must stay under 256 bytes. Reply status NAK or 0x99 gives B5, 0x17 gives B6, and any other
	 * status is accepted.
	 */
	private void cargarWorkingKey(String wk) throws SerialConnectionException {

		int[] workingKey = interpretaHexadecimal(wk);
		byte[] comando = new byte[8 + workingKey.length];
		comando[0] = STX;
		comando[1] = 0x4C;
		comando[2] = 0x57;
		comando[3] = 0x4B;
		comando[4] = 0x00;
		comando[5] = new Integer(workingKey.length).byteValue();
		for (int i = 0; i < workingKey.length; i++) {
			comando[6+i] = new Integer(workingKey[i]).byteValue();
		}
		comando[comando.length - 2] = ETX;

		ponerLrcAlFinalDe(comando);

		if (log.isDebugEnabled()) {
			imprimirHex(comando);
		}

		byte[] respuesta = enviarYRecibirDatosDelPinpad(comando, "LWK");

		byte status = respuesta[5];
		switch (status) {
		case NAK:
		case (byte) 0x99:
			log.error("cargarWorkingKey: Respuesta del Pinpad - status: " + status); 
			throw new SerialConnectionException("B5");
		case (byte) 0x17: //ETB
			log.error("cargarWorkingKey: Respuesta del Pinpad - status: " + status);
			throw new SerialConnectionException("B6");
        default: break;
		}
	}
	

	/**
	 * Envia informaci&oacute;n del mensaje que se quiere mostrar en
	 * el PinPad y se hace sonar el buzzer (en caso que el par&aacute;metro
	 * pitar sea verdadero)
	 * @param mensajeOriginal Mensaje original que se quiere mostrar
	 * @param pitar Cuando es verdadero se hace sonar el buzzer
	 * @throws SerialConnectionException Error desconocido
	 */
	private final void mostrarMensaje(String mensajeOriginal, boolean pitar) throws SerialConnectionException
	{
		// Uses the platform default charset, so the byte count, not the character count, sets the
		// length.
		byte[] mensaje = mensajeOriginal.getBytes();
		byte[] comando = new byte[mensaje.length + 9];

		comando[0] = STX;
		comando[1] = 0x44;
		comando[2] = 0x53;
		comando[3] = 0x50;
		// Length counts the control byte at 6 plus the text; the array adds 8 framing bytes.
		// Example: "Listo." (6 bytes) gives length 7 and a 15-byte frame.
		short longitud = (short) (mensaje.length + 1);
		comando[4] = (byte) ((longitud >> 8) & 0xFF);
		comando[5] = (byte) (longitud & 0xFF);

		// The two control values differ only in bit 0x02, which is set when pitar asks for the
		// buzzer.
		if (pitar) {
			comando[6] = Byte.parseByte("10011", 2);
		} else {
			comando[6] = Byte.parseByte("10001", 2);
		}

		for (int j = 0; j < mensaje.length; j++) {
			comando[7+j] = mensaje[j];
		}
		comando[comando.length - 2] = ETX;
	
		ponerLrcAlFinalDe(comando);

		// DSP expects only an ACK, so no reply frame is read.
		enviarDatosAlPinpadYCerrar(comando, "DSP");
	}

	/**
	 * Env&iacute;ar al PinPad la lista de AIDs, la informaci&oacute;n es leida de la
	 * secci&oacute;n [aids] de la configuraci&oacute;n buscando aid1 hasta aid15
	 * @throws SerialConnectionException Error desconocido
	 */
	private void cargarListaDeAids() throws SerialConnectionException {
		StringBuffer aidsComoString = new StringBuffer(MAXIMO_DE_AIDS_SOPORTADAS_EN_PINPAD * 40);
		IniFile configuracionPinpadIngenico = configuracionPinpad.getConfPinpadIngenico();
		
		// Missing or empty entries are skipped; the others are concatenated as configured and go
		// out in one frame with a two-byte length.
		for(int i = 1; i <= MAXIMO_DE_AIDS_SOPORTADAS_EN_PINPAD; i++){
			String aid = configuracionPinpadIngenico.getString("aids", "aid"+i, null);
			if (aid != null && !"".equals(aid)) {
				aidsComoString.append(aid);
			}
		}
		
		int[] aids = interpretaHexadecimal(aidsComoString.toString());
		byte[] comando = new byte[8 + aids.length];
		comando[0] = STX;
		comando[1] = 0x61;
		comando[2] = 0x69;
		comando[3] = 0x64;
		int longitud = aids.length;
		comando[4] = new Integer((longitud >> 8) & 0xFF).byteValue();
		comando[5] = new Integer(longitud & 0xFF).byteValue();
		for (int i = 0; i < longitud; i++) {
			comando[6 + i] = new Integer(aids[i]).byteValue();
		}
		comando[comando.length - 2] = ETX;
		
		ponerLrcAlFinalDe(comando);

		if (log.isDebugEnabled()) {
			imprimirHex(comando);
		}

		try {
			byte[] respuesta = enviarYRecibirDatosDelPinpad(comando, "aid");
			if (respuesta.length == 0) {
	               log.error("cargarListaDeAids: No se obtuvo respuesta del PINPad");
			       throw new SerialConnectionException("Error: no se obtuvo respuesta del PINPad");
	        }
			
			// Status 21 and 22 get specific messages, any other non-zero status a generic one.
			byte status = respuesta[5];
			if (status != 0) {
				switch (status) {
				case 21: 
					log.error("cargarListaDeAids: Error en la longitud o formato de lista recibida - status: " + status);
					throw new SerialConnectionException("Error en la longitud o formato de lista recibida");
				case 22: 
					log.error("cargarListaDeAids: Lista de AIDS llena - status: " + status);
					throw new SerialConnectionException("Lista de AIDS llena");
				default: 
					log.error("cargarListaDeAids: Error desconocido al cargar la lista - status: " + status);
					throw new SerialConnectionException("Error desconocido al cargar la lista");
				}
			}
		} catch (SerialConnectionException e) {
			log.fatal("cargarListaDeAids: SerialConnectionException", e);
			// Every SerialConnectionException here, the status messages above included, is logged
			// and replaced by B40.
			throw new SerialConnectionException("B40");
		} finally {
			closePort();
		}
	}

	/**
	 * Borra todas las llaves antiguas y permite la carga de nuevas llaves EMV en la memoria interna del PinPad.
	 * @throws SerialConnectionException Cuando se encuentra un error al momento de realizar el borrado.
	 */
	private void borrarLasLlavesAnteriores() throws SerialConnectionException {
		// KEY with the single data byte 0; enviarLlave sends the same command with 1 as the first
		// data byte followed by the key.
		byte[] command = new byte[9];
		command[0] = STX;
		command[1] = 0x4B;
		command[2] = 0x45;
		command[3] = 0x59;
		command[4] = 0;
		command[5] = 1;
		command[6] = 0;
		command[7] = ETX;
		
		ponerLrcAlFinalDe(command);
		
		try {
			byte[] respuesta = enviarYRecibirDatosDelPinpad(command, "KEY");
			if (respuesta.length == 0) {
	               log.error("borrarLasLlavesAnteriores: No se obtuvo respuesta del PINPad");
			       throw new SerialConnectionException("Error: no se obtuvo respuesta del PINPad");
			}
			
			byte status = respuesta[5];
			if (status != 0) {
				switch (status) {
				case 21: 
					log.error("borrarLasLlavesAnteriores: Error en la longitud o formato de lista recibida - status: " + status);
					throw new SerialConnectionException("Error en la longitud o formato de lista recibida");
				case 22: 
					log.error("borrarLasLlavesAnteriores: Lista de llaves llena - status: " + status);
					throw new SerialConnectionException("Lista de llaves llena");
				default: 
					log.error("borrarLasLlavesAnteriores: Error desconocido al cargar la llave - status: " + status);
					throw new SerialConnectionException("Error desconocido al cargar la llave");
				}
			}
		} catch (SerialConnectionException e) {
			log.fatal("borrarLasLlavesAnteriores: SerialConnectionException", e);
			// As in cargarListaDeAids, callers see only B40; the specific message stays in the
			// log.
			throw new SerialConnectionException("B40");
		} finally {
			closePort();
		}
	}

	/**
	 * Env&iacute;a la llave p&uacute;blica EMV al PinPad
	 * @param ll Estructura de la llave p&uacute;blica a ser encapsulada para el PinPad
	 * @throws SerialConnectionException Error desconocido
	 */
	private void enviarLlave(LlavePublicaEMV ll) throws SerialConnectionException {
		// Index and exponent are parsed from hex and only the low byte of each is sent; rid and
		// modulus bytes follow them.
		int indice = Integer.parseInt(ll.getIndice(), 16);
		int exponente = Integer.parseInt(ll.getExponente(), 16);
		int[] rid = interpretaHexadecimal(ll.getRid());
		int[] modulo = interpretaHexadecimal(ll.getModulo());
		int[] llave = new int[rid.length + modulo.length + 2];
		llave[0] = indice;
		llave[1] = exponente;
		int i = 2;
		for(int j=0; j<rid.length; j++){
			llave[i+j] = rid[j];
		}
		i = i + rid.length;
		for(int j=0; j<modulo.length; j++){
			llave[i+j] = modulo[j];
		}
		
		// Length counts the leading operation byte plus index, exponent, rid and modulus. Example:
		// a 5-byte rid and 128-byte modulus give 135 key bytes, length 136 and a 144-byte frame.
		short longitud = (short) (llave.length + 1);
		byte[] l = new byte[2];
		l[0] = (byte) ((longitud >> 8) & 0xFF);
		l[1] = (byte) (longitud & 0xFF);
		byte[] command = new byte[longitud + 8];
		command[0] = STX;

		byte[] keyMessage = "KEY".getBytes();
		command[1] = keyMessage[0];
		command[2] = keyMessage[1];
		command[3] = keyMessage[2];
		
		command[4] = l[0];
		command[5] = l[1];
		command[6] = 1;
		
		for(int j = 0; j < llave.length; j++){
			command[7+j] = new Integer(llave[j]).byteValue();
		}
		command[command.length - 2] = ETX;
		
		ponerLrcAlFinalDe(command);
		
		if(log.isDebugEnabled()){
			imprimirHex(command);
		}
		
		try {
			byte[] respuesta = enviarYRecibirDatosDelPinpad(command, "KEY");
			if (respuesta.length == 0) {
	               log.error("enviarLlave: No se obtuvo respuesta del PINPad");
			       throw new SerialConnectionException("Error: no se obtuvo respuesta del PINPad");
			}
			
			byte status = respuesta[5];
			if (status != 0) {
				switch (status) {
				case 21: 
					log.error("enviarLlave: Error en la longitud o formato de lista recibida - status: " + status);
					throw new SerialConnectionException("Error en la longitud o formato de lista recibida");
				case 22: 
					log.error("enviarLlave: Lista de llaves llena - status: " + status);
					throw new SerialConnectionException("Lista de llaves llena");
				default: 
					log.error("enviarLlave: Error desconocido al cargar la llave - status: " + status);
					throw new SerialConnectionException("Error desconocido al cargar la llave");
				}
			}
			
			
		} catch (SerialConnectionException e) {
			log.fatal("enviarLlave: SerialConnectionException", e);
			// Every failure for this key leaves as B40 and stops the remaining keys in
			// cargarLlavesPublicasEMV.
			throw new SerialConnectionException("B40");
		} finally {
			closePort();
		}
		
	}
	
	/**
	 * Obtiene el {@link BerTlvChain Campo 55} de la transaccion, si el pago fue declinado por la tarjeta
	 * entonces le dice al Vposera que retire la tarjeta
	 * @param banda Banda de la tarjeta usada en la transacci&oacute;n
	 * @throws SerialConnectionException En caso de error para poder capturarlo
	 */
	private void pedirRetirarLaTarjetaSiEsAAC(Banda banda) throws SerialConnectionException
	{
		// Tag 9F27 is absent only when the card returned none; then nothing is shown.
		BerTlvChain c55 = banda.getField55();
		BerTlv tag9F27tlv = c55.get("9F27");
		if(tag9F27tlv != null){
			int tag9F27 = tag9F27tlv.getInt(); // 9F27
			// The top two bits of 9F27 at 00 mark an AAC, the card's decline, so 0x00 matches
			// while 0x40 or 0x80 do not. The pad then shows the decline for 2.5 seconds and
			// requests removal; the port is closed first because both of those calls open it
			// themselves.
			if ((tag9F27 & 0xC0) == 0) {
				closePort();
	            mostrarMensaje("Transaccion negada por la tarjeta", true);
	            try {
	            	 Thread.sleep(2500); 
				}
				catch (InterruptedException e) {
	           		log.warn("error", e);
				}
	            closePort();
	            solicitarRetiroDeTarjeta();
	        }
		}
	}

	/**
	 * Prefixes a hex string with its byte count as four hex digits, e.g. "9F270180" (4 bytes)
	 * becomes "00049F270180"; counts above 0xFFFF get more digits and no padding.
	 */
	private String ponerLongitud(String tlvConScriptsString) {	
		String lengthString = Integer.toString(tlvConScriptsString.length()/2, 16);
		if (lengthString.length() < 4) {
			lengthString = ("0000" + lengthString).substring(lengthString.length());
		}

		return lengthString + tlvConScriptsString;
	}
	
	/**
	 * Each byte becomes two uppercase hex digits, e.g. {0x0A, (byte) 0xF1} gives "0AF1".
	 */
	private String representarComoString(byte[] bytes) {
		StringBuffer resultado = new StringBuffer(bytes.length * 2);
		for (int i=0; i<bytes.length; i++) {
		    String x1 = Integer.toString((bytes[i]>>4) & 0xf, 16).toUpperCase();
		    String x2 = Integer.toString(bytes[i] & 0xf, 16).toUpperCase();
		    resultado.append(x1+x2);
		}
		return resultado.toString();
	}
	
	/**
	 * Computes the LRC over every byte but the last slot and stores it there, so ETX must be in
	 * place before this is called.
	 */
	protected byte ponerLrcAlFinalDe(byte[] comando){
		byte[] bufferAux = new byte[comando.length - 1];
		for(int i = 0; i < bufferAux.length; i++){
			bufferAux[i] = comando[i];
		}
		byte lrc = lrcByteArray(bufferAux);
		comando[comando.length - 1] = lrc;
		return lrc;
	}
	
	/**
	 * XOR of every byte from index 1 on, skipping STX. Example: {STX, 0x41, 0x42, ETX} gives 0x41
	 * ^ 0x42 ^ 0x03 = 0x00. readPortInByteArray checks incoming frames with the same routine.
	 */
	protected byte lrcByteArray(byte[] bufferAux){
		byte ret = bufferAux[1];
		if(bufferAux.length > 2){
			for(int i = 2; i < bufferAux.length; i++){
			   ret = (byte) (ret ^ bufferAux[i]);
			}
		}
		return ret;
	}	
	
	/**
	 * Mapeo de mensajes de error obtenidos por la respuesta del PinPad a los c&oacute;digos de error de la aplicaci&oacute;n
	 * @param b Byte que contiene el c&oacute;digo devuelto por la operación ICA
	 * @return C&oacute;digo o mensaje de error asociado al c&oacute;digo devuelto por el PinPad
	 */
	private String mapearMensajeDeResultadoIC0(byte b) 
	{
		// Returns only the error code: a short code for most statuses, the Spanish description
		// itself for statuses 4, 5, 6, 8, 9, 16 and 17, an empty string for 0, and BI for unknown
		// values.
		String m = null;
		
		String error = "";
		
		switch (b) {
		case  0: m = "Sin error"; break;
		case  1: m = "Error de lectura de chip"; error = "B14"; break;
		case  2: m = "Tarjeta retirada antes de concluir transacción"; error = "B11"; break;
		case  3: m = "Operación cancelada"; error = "B10"; break;
		case  4: m = "Aviso de Fallback"; error = m; break;
		case  5: m = "Información recuperada por fallback activado"; error = m; break;
		case  6: m = "Información recuperada por banda magnética"; error = m; break;
		case  7: m = "Error de lectura por banda magnética"; error = "BM"; break;
		case  8: m = "Número de cuenta capturado por teclado"; error = m; break;
		case  9: m = "Error en número de cuenta por teclado"; error = m; break;
		case 16: m = "Error en validación con últimos 4 dígitos"; error = m; break;
		case 17:
			 m = "Falta cargar llave para cifrado de PIN";
			 error = m;
			 break;
		case 18:
			 m = "No se capturó PIN";
			 error = "BF";
	         break; 
		case 19: m = "Error en modulo de seguridad"; error = "BI"; break;
	   	case 20: m = "Tiempo de captura excedido"; error = "AM"; break;
		case 21: m = "Error en longitud o formato de mensaje"; error = "BI"; break;
		default: m = "Error desconocido"; error = "BI"; break;
	
		}
		
		return error;
	}
	
	/**
	 * Sends a frame that expects only an ACK: a watchdog thread starts, the port opens, and the
	 * frame is sent up to twice while the pad answers NAK. A SerialConnectionException while
	 * sending is only logged and ends as "Recibió NAK !!!"; an IOException becomes B40. The
	 * finally block closes the port, clears corriendo and interrupts the watchdog.
	 */
	public void enviarDatosAlPinpadYCerrar(byte[] comando, String nombre) throws SerialConnectionException {
		
		
		boolean enviado = false;
		int reintentos = 2;
		
		try{
			// the exchange runs from here, not from when the watchdog thread gets scheduled
			synchronized (this) {
				timeOutThread = new Thread(this);
				corriendo = true;
			}
			timeOutThread.start();
			
			openPort(nombre);
			do {
				if (enviaDatosAlPipad(comando)) {
					enviado = true;
				}
			} while (--reintentos > 0 && !enviado);
		} catch (IOException e) {
			log.fatal("error-enviarDatosAlPinpadYCerrar", e);
			throw new SerialConnectionException("B40");
		} catch (SerialConnectionException e) {
			log.fatal("error-enviarDatosAlPinpadYCerrar", e);
		} finally {
			closePort();
			corriendo = false;
			timeOutThread.interrupt();
		}
		
		if (!enviado) {
			throw new SerialConnectionException("Recibió NAK !!!");
		}
		
	}
	
	/**
	 * Writes the whole frame and reads one byte: true for ACK, false for NAK; any other byte makes
	 * recibioAck throw "Error de protocolo".
	 */
	public boolean enviaDatosAlPipad(byte[] comando) throws IOException, SerialConnectionException {
		
		boolean envioDatos = false;
		
		if (log.isDebugEnabled()) {
			imprimirHex(comando);
		}
		
		conexionPinpad.outputStream.write(comando);
		
		if (recibioAck()) {
			envioDatos = true;
		} else{
			log.error("solicitarRetiroDeTarjeta: Recibió NAK");
		}
		
		return envioDatos;
		
	}
	
	/**
	 * The shared request and reply path. A new watchdog thread runs this object, the frame is sent
	 * up to twice until ACKed, then up to two reads are made; a null read means a bad LRC already
	 * answered with NAK so the pad can resend. No ACK after two tries throws "Recibió NAK !!!", no
	 * valid frame throws NORESP, and an IOException becomes B40.
	 */
	public byte[] enviarYRecibirDatosDelPinpad(byte[] comando, String nombre) throws SerialConnectionException {

		boolean enviado = false;
		boolean recibido = false;
		byte[] respuesta = null;
		int reintentos = 2;
		try {
			
			// the exchange runs from here, not from when the watchdog thread gets scheduled
			synchronized (this) {
				timeOutThread = new Thread(this);
				corriendo = true;
			}
			timeOutThread.start();
			
			openPort(nombre);
			do {
				if (enviaDatosAlPipad(comando)) {
					enviado = true;
				}
			} while (--reintentos > 0 && !enviado);
			
			if (!enviado) {
				throw new SerialConnectionException("Recibió NAK !!!");
			}
			
			// The retry counter is reset for the read phase.
			reintentos = 2;
			do {
				respuesta = readPortInByteArray();
				if (respuesta != null) {
					recibido = true;
				}
			} while (--reintentos > 0 && !recibido);
			
			if (!recibido) {
				throw new SerialConnectionException("NORESP");
			}
		
		} catch (IOException e) {
			log.fatal("obtenerTrack: IOException", e);
			throw new SerialConnectionException("B40");
		} catch (SerialConnectionException e) {
			log.fatal("obtenerTrack: SerialConnectionException", e);
			throw e;
		} finally {
			// On every path the port is closed, corriendo cleared so a pending lectura gives up,
			// and the watchdog interrupted; each exchange makes a fresh thread.
			closePort();
			corriendo = false;
			timeOutThread.interrupt();
		}
			
		return respuesta;
	}

	/**
	 * Reads one frame: STX (any other first byte is NORESP), three command bytes, a big-endian
	 * two-byte length, that many data bytes, ETX and LRC. Example: length bytes 0x01 and 0x2C give
	 * 300 data bytes.
	 */
	protected byte[] readPortInByteArray() throws SerialConnectionException {
		byte[] response = null;
		try {
			ArrayList inputBuffer = new ArrayList();
			// Espera por un STX
			int newData = lectura();
			if(newData != STX){
				throw new SerialConnectionException("NORESP");
			}		
			inputBuffer.add(new Byte(new Integer(newData).byteValue()));
			for(int i=0; i<3; i++){
				// Lectura del CMD
				newData = lectura();
				inputBuffer.add(new Byte(new Integer(newData).byteValue()));
			}
			newData = lectura();
			int longitud = ((newData << 8) & 0xFF00);
			inputBuffer.add(new Byte(new Integer(newData).byteValue()));
			
			newData = lectura();
			longitud |= (newData & 0xFF);
			inputBuffer.add(new Byte(new Integer(newData).byteValue()));
			
			int i = 0;
			// Data bytes are taken only when available, sleeping getRetardoLectura between polls.
			while (i < longitud) {
				if (conexionPinpad.inputStream.available() != 0) {
					newData = lectura();
					inputBuffer.add(new Byte(new Integer(newData).byteValue()));
					i++;
				}
				Util.sleep(configuracionPinpad.getRetardoLectura());
			}
			
			newData = lectura();
			// ETX
			inputBuffer.add(new Byte(new Integer(newData).byteValue()));
			newData = lectura();
			// LRC
			inputBuffer.add(new Byte(new Integer(newData).byteValue()));
			// The LRC is checked over everything read except the received LRC byte.
			byte[] bufferParaCalcularLrc = new byte[inputBuffer.size() - 1];
			for(int i1 = 0; i1 < bufferParaCalcularLrc.length; i1++){
				bufferParaCalcularLrc[i1] = ((Byte)inputBuffer.get(i1)).byteValue();
			}
			
			byte lrc = lrcByteArray(bufferParaCalcularLrc);
			// On a match the pad gets ACK and the caller a copy of the frame taken from the
			// inherited offset pos onward, shifted down one index. On a mismatch NAK is sent and
			// null returned so the caller reads again.
			if(lrc == new Integer(newData).byteValue()) {
				conexionPinpad.outputStream.write(ACK);
				nak = false;
				response = new byte[inputBuffer.size()-pos];
				for(int i1 = 1; i1 < response.length; i1++){
					response[i1 - 1] = ((Byte)inputBuffer.get(pos + i1)).byteValue();
				}			
			} else {
				conexionPinpad.outputStream.write(NAK);
				nak = true;
				new String(bufferParaCalcularLrc);
				response = null; // Por el nak que obliga a enviar de nuevo los datos
				
			}

		} catch (IOException e) {
			// An I/O failure while reading is reported as NORESP.
			log.fatal("readPortInByteArray: Salida abrupta: Error de E/S");
			throw new SerialConnectionException("NORESP");
		}

		if (log.isDebugEnabled()) {
			imprimirHex(response);
		}
		return response;
	}
	
	/**
	 * Waits for one byte by polling available() with getRetardoEspera sleeps; once corriendo is
	 * false it throws NORESP instead of reading, which is how clearing the flag ends a stalled
	 * wait.
	 */
	private int lectura() throws IOException, SerialConnectionException {
		
		while(conexionPinpad.inputStream.available() < 1 && corriendo){ // espera por un byte nada mas
			Util.sleep(configuracionPinpad.getRetardoEspera());
		}
		if(!corriendo){
			throw new SerialConnectionException("NORESP");
		}
		return conexionPinpad.inputStream.read();
	}
	
	/**
	 * Opens the port only to write one ACK byte, then closes it; onLineCVMPinBlock uses it after a
	 * NORESP.
	 */
	protected void envioAck() throws SerialConnectionException{
		
		try
		{
			openPort("ACK");
			
			byte[] comando = new byte[1];
			comando[0] = ACK;
			
			if (log.isDebugEnabled()) {
				imprimirHex(comando);
			}
			
			conexionPinpad.outputStream.write(comando);
		}
		catch (IOException e)
		{
			log.fatal("enioAck: IOException", e);
			throw new SerialConnectionException(e.getLocalizedMessage());
		} finally {
			closePort();
		}
	}
	
	/**
	 * Also sets the inherited nak flag: false on ACK, true on NAK.
	 */
	protected boolean recibioAck() throws SerialConnectionException {
		int data;
        try {
            data = lectura();
            if (data == ACK) {
                nak = false;
                return true;
            } else if (data == NAK) {
                nak = true;
                return false;
            } else {
                log.error("recibioAck: no recibio NAK");
                throw new SerialConnectionException("Error de protocolo");
            }
        } catch (IOException e) {
            log.fatal("recibioAck: IOException", e);
            throw new SerialConnectionException(e.getLocalizedMessage());
        }
    }
	
	/**
	 * True when the mode last sent with CF0 differs from the current configuration; the String
	 * references are compared, both sides coming from the same constant or literal.
	 */
	private final boolean haCambiadoElUsoDeEMV() {
		return indicadorEMVHabilitado != (configuracionPinpad.isEMV() ? EMV_HABILITADO : "0");
	}
	
	/**
	 * Host codes beginning with X count as merchant errors, which make finishEMVTransaction send
	 * empty issuer data.
	 */
	private boolean isMerchantError(String codigo) {
		if (codigo.startsWith("X")) {
			return true;
		}
		return false;		
	}
	
	/**
	 * Splits a hex string into byte values two digits at a time, e.g. "9F27" gives {0x9F, 0x27};
	 * an odd trailing digit is ignored and a non-hex pair throws NumberFormatException.
	 */
	private final int[] interpretaHexadecimal(String hex)
    {
    	int longitud = hex.length()/2;
    	int[] bufer = new int[longitud];

        for (int i=0; i<longitud; i++)
        {
        	String parHexadecimal = hex.substring(i*2, i*2+2);
        	int caracter = Integer.parseInt(parHexadecimal, 16);
        	bufer[i] =caracter;
        }

    	return bufer;
    }
	
	/**
	 * When tags 91, 71 and 72 all read "00", the issuer data is replaced by "0000", an empty
	 * length-prefixed block.
	 */
	private String validateField55(String tlvConScriptsString, Banda banda) {
		if (banda.getField55().getTlv("91").getString().equals("00") && 
	    		banda.getField55().getTlv("71").getString().equals("00") && 
	    		banda.getField55().getTlv("72").getString().equals("00")) {
	    	return "0000";
	    }
	    return tlvConScriptsString;
	}
	
	/**
	 * Reads card data without a purchase: both amounts are set to twelve zeros, CF0 is resent if
	 * the EMV mode changed, and obtenerTracksDeLaTarjeta turns the ICA reply into a Banda. Unlike
	 * obtenerTrack, errors are thrown rather than carried in a Banda.
	 */
	@Override
	public Banda obtenerDatosDeLaTarjeta() throws SerialConnectionException {
		
		Banda banda = null;
		
		montoTrx = "000000000000";
		montoAvance = "000000000000";
		
		if (haCambiadoElUsoDeEMV()) {
			enviarComandoDeConfiguracionCF0();
		}
		
		byte[] comando = construirElComandoICA();
		
		byte[] respuesta = enviarYRecibirDatosDelPinpad(comando, "ICA");
		
		banda = obtenerTracksDeLaTarjeta(respuesta);
		
		return banda;
	}
	
	/**
	 * Status 0: a chip read gives a Banda from track 2 with an empty field 55, then the card is
	 * released with a removal request. Statuses 4, 5 and 6 read both tracks as for a swipe. Status
	 * 8 returns the banda field as it stands. Other statuses throw the mapped code, and every
	 * exception leaves wrapped in a new SerialConnectionException. Results are written to the
	 * banda field.
	 */
	private Banda obtenerTracksDeLaTarjeta(byte[] respuesta) throws SerialConnectionException {
		
		try {
			int statusDeLaOperacion = respuesta[5];
			switch (statusDeLaOperacion) {
	        case 0:
	        	int longitudDelTrack2 = new Byte(respuesta[25]).intValue();
				byte[] track2Bytes = new byte[longitudDelTrack2];
				for (int i = 0; i < longitudDelTrack2; i++) {
					track2Bytes[i] = respuesta[26+i];
				}
				String track2 = Conversion.bytes_hexStr(track2Bytes);
				track2 = track2.replaceFirst("D", "=");
				int indexFecha = track2.indexOf('=');
				String serviceCode = track2.substring(indexFecha + 5, indexFecha + 8);
				try {
					banda = new Banda("0", track2, serviceCode, true);
					banda.createEmptyField55(false);
					banda.setTypeTransaction(typeTransaction);
				} catch (VPosException e) {
					throw new SerialConnectionException(e);				
				}
				
				// The port is closed before RMV, whose exchange opens it again.
				closePort();
				solicitarRetiroDeTarjeta();
				
				break;  
	        case 4: //-- Respuesta de fallback
	        case 5:
	        case 6:
	        	int longitudDelTrack1 = new Byte(respuesta[46]).intValue();
				byte[] track1Data = new byte[longitudDelTrack1];
				for (int i = 0; i < longitudDelTrack1; i++) {
					track1Data[i] = respuesta[47+i];
				}
				if (log.isDebugEnabled()) {
					imprimirHex(track1Data);
				}
				String track1 = new String(track1Data);
				track1 = "".equals(track1) ? "0" : track1;
				
				longitudDelTrack2 = new Byte(respuesta[25]).intValue();
				track2Bytes = new byte[longitudDelTrack2];
				for (int i = 0; i < longitudDelTrack2; i++) {
					track2Bytes[i] = respuesta[26+i];
				}
				track2 = Conversion.bytes_hexStr(track2Bytes);
				track2 = track2.replaceFirst("D", "=");
				indexFecha = track2.indexOf('=');
				serviceCode = track2.substring(indexFecha + 5, indexFecha + 8);
				
				try {
					banda = new Banda(track1, track2, serviceCode, false);
					banda.setTypeTransaction(typeTransaction);
				} catch (VPosException e){
					throw new SerialConnectionException(e);				
				}
	        case 8: // Deslizamiento exitoso de tarjeta, la información fue ingresada por teclado
	            break;
	        default:
	        	String mensaje = mapearMensajeDeResultadoIC0(respuesta[5]);
				log.error("interpretarRespuestaICA: Respuesta del Pinpad no tiene asociado proceso - statusDeLaOperacion: " + statusDeLaOperacion);
	            throw new SerialConnectionException(mensaje);
			}			
		} catch (Exception e) {
			throw new SerialConnectionException(e); 
		}
		
		return banda;
	}

	/**
	 * The EMV frame is always built first and replaced by the fallback frame when EMV is off; each
	 * build refreshes fechaHoraDeTransaccion.
	 */
	private byte[] construirElComandoICA() {
		byte[] comando = comandoICA();
		if (!configuracionPinpad.isEMV()) {
			comando = comandoICAConFallback(true);
		}
		if (log.isDebugEnabled()) {
			imprimirHex(comando);
		}
		
		return comando;
	}

	/**
	 * Almacena en la hashtable de datos del pinpad el serial electronico 
	 * y la versionApp obtenidos desde la respuesta del pinpad
	 */
	private void almacenarDatosTerminal(byte[] respuesta){
		String campo = "";
		String valor = "";
		
		byte[] bytesAux = null;
		// From a CF0 reply: a 4-byte serial at 8-11 stored as hex text, then up to 19 bytes of
		// application name and version from 13, trimmed.
		int pos = 8; //Posicion donde comienza el Serial de 4 bytes
		int longCampo = 4; 
		bytesAux = new byte[longCampo];
		for (int i = 0; i < longCampo; i++) {
			bytesAux[i] = respuesta[i+pos];
		}
		campo = "SerialElectronico";
		valor = Conversion.bytes_hexStr(bytesAux);
		
		DatosPinpad.datosPinpadLeidos.put(campo, valor);
		
		pos = 13; //Posicion donde comienza el Nombre de la aplicacion Ej: MSPINPADFW 02.03.05 2015
		longCampo = 19;
		bytesAux = new byte[longCampo];
		// A shorter reply leaves trailing zero bytes, which trim() removes.
		for (int i = 0; i < longCampo && (i + pos) < respuesta.length; i++) {
			bytesAux[i] = respuesta[i+pos];
		}
		campo = "versionAppPOS";
		valor = new String(bytesAux).trim();
		
		DatosPinpad.datosPinpadLeidos.put(campo, valor);		
	}

	/**
	 * Almacena en la hashtable de datos del pinpad los datos del serial electronico y 
	 * otros datos del terminal obtenidos desde la respuesta del pinpad en un logon
	 */
	private void almacenarDatosTerminalLogon(byte[] respuesta){
		if (log.isDebugEnabled()) {
			imprimirHex(respuesta);
		}
		IniFile config = configuracionPinpad.getConfPinpadIngenico();
		String datosString = config.getString("configuracion", "configOptions2", "00");
		String campo = "";
		String valor = "";
		
		byte[] bytesAux = null;
		// From a CF1 reply; the serial's form depends on configOptions2.
		int pos = 8; //Posicion donde comienza el Serial de 4 o 10 bytes dependiendo del modelo
		int longCampo = 0;
		campo = "SerialElectronico";
		
		// A configOptions2 other than "00" means a 4-byte serial stored as hex; "00" means a
		// 10-byte text serial. The version therefore starts at offset 12 or 18.
		if(!datosString.equals("00")){
			longCampo = 4;
			bytesAux = new byte[longCampo];
			for (int i = 0; i < longCampo; i++) {
				bytesAux[i] = respuesta[i+pos];
			}
			valor = Conversion.bytes_hexStr(bytesAux);
		}else{
			longCampo = 10;
			bytesAux = new byte[longCampo];
			for (int i = 0; i < longCampo && (i + pos) < respuesta.length; i++) {
				bytesAux[i] = respuesta[i+pos];
			}
			valor = new String(bytesAux).trim();
		}
		
		DatosPinpad.datosPinpadLeidos.put(campo, valor);
		
		/* Nombre de la aplicacion y version. Ej: MSPINPADFW 02.03.05 2015 **/
		campo = "versionAppPOS";
		pos += longCampo;
		longCampo = 19;
		bytesAux = new byte[longCampo];
		for (int i = 0; i < longCampo && (i + pos) < respuesta.length; i++) {
			bytesAux[i] = respuesta[i+pos];
		}
		valor = new String(bytesAux).trim();
		DatosPinpad.datosPinpadLeidos.put(campo, valor);

		/* Marca del Pinpad (ingenico) */
		DatosPinpad.datosPinpadLeidos.put("MarcaPOS", "2");	
		
		// Replies under 36 bytes carry no model and are recorded as ML30.
		if(respuesta.length < 36){
			campo = "ModeloPOS";
			DatosPinpad.datosPinpadLeidos.put(campo, "ML30");
			return;
		}
		
		/* Modelo del Pinpad */
		pos += longCampo;
		longCampo = 7;
		bytesAux = new byte[longCampo];
		for (int i = 0; i < longCampo; i++) {
			bytesAux[i] = respuesta[i+pos];
		}
		campo = "ModeloPOS";
		valor = new String(bytesAux).trim();
		DatosPinpad.datosPinpadLeidos.put(campo, valor);
		
		// Stops unless at least 15 bytes remain from the start of the model field.
		int exceso = 15;
		if(respuesta.length  < pos + exceso){
			return;
		}
		
		/* Version del sistema operativo del Pinpad */
		pos += valor.length() + 1; // +1 por el 0x00 separador de datos
		// Example: model text "ABC" at offset p places the 9-byte OS version at p+4, and the
		// 6-byte kernel version follows it.
		longCampo = 9;
		bytesAux = new byte[longCampo];
		for (int i = 0; i < longCampo; i++) {
			bytesAux[i] = respuesta[i+pos];
		}
		campo = "VersionSO";
		valor = new String(bytesAux).trim();
		DatosPinpad.datosPinpadLeidos.put(campo, valor);

		/* Version del KernelEMV del Pinpad, Ej: LAB_7V */
		pos += longCampo;
		longCampo = 6;
		bytesAux = new byte[longCampo];
		for (int i = 0; i < longCampo; i++) {
			bytesAux[i] = respuesta[i+pos];
		}
		campo = "VersionKernel";
		valor = new String(bytesAux).trim();
		DatosPinpad.datosPinpadLeidos.put(campo, valor);
		
	}

	/**
	 * Left-pads a digit string to 12 with zeros: "12345" takes CEROS_RELLENO.substring(5), seven
	 * zeros, giving "000000012345". Twelve digits come back unchanged, and 13 or more are returned
	 * as is, in which case callers copy only the first six packed bytes.
	 */
	private String formatearMonto(String montoSoloDigitos) {
		String cerosACompletar = "";
		if( montoSoloDigitos.length() < 13){
			cerosACompletar = (CEROS_RELLENO).substring(montoSoloDigitos.length());
		}
		return (cerosACompletar + montoSoloDigitos);
	}
}
