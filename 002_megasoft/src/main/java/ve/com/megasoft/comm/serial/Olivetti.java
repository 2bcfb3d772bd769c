/*
 * Reads the magnetic band of a check through a serial check reader. obtenerDatosCheque opens the
 * port, sends a "C" frame and reads the status reply. If the reply carries "S0" it calls
 * datosCheque, which sends the band request and hands the reply to evaluarRespuesta to split out
 * the check number and the account. Every status query ends with resetLector sending "Z", and then
 * the port is closed. Failures surface as SerialConnectionException or VPosException carrying the
 * codes "SA" or "SG".
 */
package ve.com.megasoft.comm.serial;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.BandaCheque;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

/**
 *  Lector de cheques Olivetti conectado por puerto serial.
 *
 */
public class Olivetti extends LectorCheque {
	
	private final static Logger log = LogManager.getLogger(Olivetti.class);
	
	
	public Olivetti(ConfiguracionVP sistConfiguracion, String vtId) {
		super(sistConfiguracion, vtId);
		log.info("constructor");
		
		// databits, stopbits and paridad are inherited fields, logged here with whatever values
		// the superclass constructor left in them.
		if (log.isDebugEnabled()) {
			log.debug("sistConfiguracion:" + sistConfiguracion);
			log.debug("vtId:" + vtId);
			log.debug("databits:" + databits);
			log.debug("stopbits:" + stopbits);
			log.debug("paridad:" + paridad);
		}
	}
	
	
	
	/**
	 *  Consulta el estado del lector y, si responde S0, obtiene los datos del cheque.
	 *
	 * @exception  SerialConnectionException
	 * @exception  VPosException
	 */
	@Override
	public BandaCheque obtenerDatosCheque()  throws SerialConnectionException, VPosException{
		BandaCheque cheque = null;
		String respuesta;
		try {
			openPort("LecturaCheque");
			String message = new StringBuffer().append(( char ) STX).append("C").append(( char ) ETX).toString();
			
			// Each frame is STX, command and ETX, followed by one lrc character computed over that
			// whole string; the other two frames are built the same way.
			message = message + lrc(message);
			
			outputStream.write(message.getBytes());
			
			// LECTOR
			timeOutThread = new Thread(this);
			timeOutThread.start();
			respuesta = readPort();
			
			// The reply needs at least four characters. If index 3 holds the NUL character,
			// neither branch runs and cheque is returned as null.
			if (respuesta.charAt(3) > 0)
				if (respuesta.substring(1, 3).equals("S0"))
					cheque = datosCheque();
				else
					cheque = new BandaCheque("SA");
		} catch (IOException e) {
			if (log.isFatalEnabled()) {
				log.fatal("error", e);
			}
			// Both the I/O error and the connection error are rethrown as
			// SerialConnectionException("SA"). A VPosException from datosCheque passes through
			// unchanged.
			throw new SerialConnectionException("SA");
		} catch (SerialConnectionException e) {
			if (log.isFatalEnabled()) {
				log.fatal("error", e);
			}
			throw new SerialConnectionException("SA");
		} finally {
			// This runs on every exit, so the reader gets "Z" before the port is closed. An
			// exception from resetLector replaces whatever the try block threw; the port is closed
			// either way, so the next read can open it.
			try {
				resetLector();
			} finally {
				closePort();
			}
		}
		
		if (log.isDebugEnabled()) {
			log.debug("cheque:" + cheque);
		}	
		return cheque;		
	}
	
	
	/**
	 *  Solicita la lectura de la banda del cheque y evalua la respuesta.
	 *
	 * @exception  VPosException
	 * @exception  SerialConnectionException
	 */
	@Override
	protected BandaCheque datosCheque()  throws SerialConnectionException, VPosException{
		BandaCheque cheque = null;
		String respuesta = "";
		
		try {
			// The frame is STX, 'A', the byte 23, "I0" and ETX, then the lrc.
			String message = new StringBuffer().append(( char ) STX).append("A").append(( char )23).append("I0").append(( char ) ETX).toString();
			message = message + lrc(message);
			
			if (log.isDebugEnabled()) {
				log.debug("message:" + message);
			}			
			
			outputStream.write(message.getBytes());
			log.debug("escrito");
			
			timeOutThread = new Thread(this);
			timeOutThread.start();
			
			log.debug("leyendo");
			
			respuesta = readPort();
			
			if (log.isDebugEnabled()) {
				log.debug("respuesta:" + respuesta);
			}
			// Connection and I/O errors become VPosException("SA"). A VPosException, including one
			// from resetLector inside evaluarRespuesta, is rethrown with its own message.
			cheque = evaluarRespuesta(respuesta);
		} catch (SerialConnectionException e) {
			
			if (log.isFatalEnabled()) {
				log.fatal("error", e);
			}			
			
			throw new VPosException("SA");
		} catch (IOException e) {
			if (log.isFatalEnabled()) {
				log.fatal("error", e);
			}			
			throw new VPosException("SA");
		} catch (VPosException e) {
			if (log.isFatalEnabled()) {
				log.fatal("error", e);
			}			
			throw new VPosException(e.getMessage());
		}
		
		if (log.isDebugEnabled()) {
			log.debug("cheque:" + cheque);
		}	
		
		return cheque;
	}
	
	
	/**
	 * Sends a "Z" frame and discards the reply. Any I/O, connection or unchecked error becomes
	 * VPosException("SG").
	 */
	private void resetLector()  throws VPosException{
		String message = new StringBuffer().append(( char ) STX).append("Z").append(( char ) ETX).toString();
		message = message + lrc(message);
		try {
			try {
				
				if (log.isDebugEnabled()) {
					log.debug("message:" + message);
				}				
				
				outputStream.write(message.getBytes());
				log.debug("escrito");
				
				timeOutThread = new Thread(this);
				timeOutThread.start();
				
				log.debug("leyendo");				
				
				readPort();
				
				log.debug("leido");				
				
			} catch (RuntimeException e) {
				if (log.isFatalEnabled()) {
					log.fatal("error", e);
				}	
				
				throw new VPosException("SG");
			}
		} catch (IOException e) {
			if (log.isFatalEnabled()) {
				log.fatal("error", e);
			}
			throw new VPosException("SG");
		} catch (SerialConnectionException e) {
			if (log.isFatalEnabled()) {
				log.fatal("error", e);
			}			
			throw new VPosException("SG");
		}
	}
	
	
	private BandaCheque evaluarRespuesta(String bandaMag)  throws VPosException{
		BandaCheque cheque = null;
		String numeroCheque = "";
		String numeroCuenta = "";
		// The band is accepted only when "S0" is followed by exactly one final character and no
		// '!' appears. For "x<12>34<56:S0E" (length 14), "S0" sits at 11 = 14 - 3.
		if ((bandaMag.lastIndexOf("S0") == (bandaMag.length() - 3)) && (bandaMag.indexOf('!') <  0)) {
			int index1 = bandaMag.indexOf("<");
			int index2 = bandaMag.indexOf('>');
			// For the example above, the check number is "12" and the account is "34<56", which
			// becomes "3456" once '<' and '>' are removed. A missing or misordered '<', '>' or ':'
			// makes substring throw an unchecked exception.
			numeroCheque = bandaMag.substring(index1 + 1, index2);
			numeroCuenta = bandaMag.substring(index2 + 1, bandaMag.indexOf(':'));
			numeroCuenta = Util.replace(numeroCuenta, "<", "");
			numeroCuenta = Util.replace(numeroCuenta, ">", "");
			cheque = new BandaCheque(numeroCheque, numeroCuenta);
		} else {
			// A rejected band resets the reader here, and obtenerDatosCheque's finally block
			// resets it again.
			resetLector();
			cheque = new BandaCheque("SA");
		}
		return cheque;
	}
}
