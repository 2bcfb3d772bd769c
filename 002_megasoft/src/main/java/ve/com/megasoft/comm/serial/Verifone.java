package ve.com.megasoft.comm.serial;

import emv.asn.ber.BerTlvChain;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosPinpad;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.llavesemv.LlavePublicaEMV;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilField55;
import ve.com.megasoft.util.UtilFile;

/**
 * Verifone
 */

public class Verifone extends Pinpad {
	/**
	 * Manejador de la bitacora
	 */
	private static final Logger log = LogManager.getLogger(Verifone.class);
	private static final String EMPTY = "";

	/** Es la mayor longitud de llave publica que acepta Verifone */
	public static final int MAXIMA_LONGITUD_DE_LLAVE_SOPORTADA_EN_PINPAD = 248;

	/**
	 * Constantes
	 */
	public static final int MAXIMA_LINEA_PRINT = 42;

	/**
	 * Constructor
	 */
	public Verifone(ConfiguracionPinpad configuracionPinpad) {
		super(configuracionPinpad);
		log.info("constructor");

	}

	/**
	 * Constructor
	 */
	public Verifone(ConfiguracionPinpad configuracionPinpad, String vtId, int typeTransaccion, String montoTrx,
			String montoAvance, Component formDialogoBase) throws SerialConnectionException {
		super(configuracionPinpad, vtId, typeTransaccion, montoTrx, montoAvance, formDialogoBase);
		log.info("constructor");

	}

	/**
	 * @param messagePrint
	 * @exception SerialConnectionException
	 */
	@Override
	public void idlePrompt(String messagePrint) throws SerialConnectionException {
		if (messagePrint.length() > 16) {
			messagePrint = messagePrint.substring(0, 15);
		}
		if (messagePrint.length() > 0 && messagePrint.length() <= 16) {
			String command = EMPTY + messagePrint + '\u0003';
			command += lrc(command); // obtiene el lrc

			try {
				openPort("IdlePrompt");
				conexionPinpad.outputStream.write(command.getBytes());
			} catch (IOException e) {
				log.error("idlePrompt: IOException", e);
				throw new SerialConnectionException(EMPTY);
			} catch (SerialConnectionException e) {
				log.error("idlePrompt: SerialConnectionException", e);
				throw new SerialConnectionException(EMPTY);
			} finally {
				closePort();
			}
		}
	}

	/**
	 * logonPinpad
	 * 
	 * @exception SerialConnectionException
	 */
	@Override
	public void logonPinpad() throws SerialConnectionException {
		comando06(true);
	}

	/**
	 * @return
	 * @throws SerialConnectionException
	 */
	@Override
	public Banda obtenerTrack() throws SerialConnectionException {
		try {
			// con este comando se obtiene la informacion del pinpad
			comando06(false);

		} catch (Exception e) {
			throw e;
		}
		String message;
		if (configuracionPinpad.isEMV()) {
			message = "";
		} else {
			message = "";
		}
		try {
			String response = enviarYRecibirDelPinpadConETXySTX(message, "obtenerTrack");
			banda = evaluarRespuesta(response);
		} catch (Exception e) {
			log.error("Error", e);

			if (e.getMessage().equals("NORESP")) {
				if (ConfiguracionVP.isMessageBox()) {
					OwnOptionPane.showMessageDialog((JFrame) formDialogoBase, "Retire la Tarjeta .............",
							"VPos Universal", 2);
				}
				banda = new Banda(EMPTY);
			} else {
				banda = new Banda(e.getMessage());
			}
		}
		if (banda != null && banda.getMensaje().length() == 0) {
			banda.setPinpadSerial(DatosPinpad.datosPinpadLeidos.get("SerialElectronico"));
			banda.setPinpadAppl(DatosPinpad.datosPinpadLeidos.get("versionAppPOS"));
		}
		return banda;
	}

	/**
	 * @param bandaNegocio
	 * @param b039
	 * @param statusRespCode
	 * @return
	 * @throws SerialConnectionException
	 */
	@Override
	public Banda finishEMVTransaction(Banda bandaNegocio, String b039, int statusRespCode)
			throws SerialConnectionException {
		log.info("inicio-finishEMVTransaction");
		if (log.isDebugEnabled()) {
			log.debug("banda:" + banda);
			log.debug(EMPTY + b039);
			log.debug("statusRespCode:" + statusRespCode);
		}
		banda = bandaNegocio;
		// <STX><ID><bB039><Status Code> <tamaño><Bloque de 55 EMV> <ETX><LRC>
		try {
			StringBuffer message = new StringBuffer(EMPTY);
			message.append(b039);
			message.append(statusRespCode);
			message.append(banda.getFinishEMV());
			if (log.isDebugEnabled()) {
				log.debug("message:" + message);
			}
			String response = enviarYRecibirDelPinpadConETXySTX(message.toString(), "emvCommandE03");
			// <STX Verifone> <E03> <Resp Id>[<tamaño><Bloque de 55 EMV>] <RespText> <ETX><LRC>
			if (response == null || response.length() == 0) {
				log.error("finishEMVTransaction: fin - Respuesta del Pinpad - null o vacia ");
				throw new SerialConnectionException(EMPTY);
			}
			int resp = Integer.parseInt(response.substring(3, 5));
			if (log.isDebugEnabled()) {
				log.debug("resp:" + resp);
			}
			switch (resp) {
			case 0:
			case 8:
			case 10:
				int index = Integer.valueOf(response.substring(5, 8));
				String campo55 = response.substring(8, 8 + index);
				BerTlvChain fieldAux;
				try {
					fieldAux = UtilField55.createField55(campo55, true);
					banda.setField55(fieldAux);
					banda.setTypeApprovalTransaction(banda.getField55());
					break;
				} catch (Exception e) {
					throw new SerialConnectionException(EMPTY);
				}
			case 5:
				log.error("finishEMVTransaction: fin - Respuesta del Pinpad - resp: " + resp);
				throw new SerialConnectionException(EMPTY);
			case 6:
				log.error("finishEMVTransaction: fin - Respuesta del Pinpad - resp: " + resp);
				throw new SerialConnectionException(EMPTY);
			case 70:
				log.error("finishEMVTransaction: fin - Respuesta del Pinpad - resp: " + resp);
				throw new SerialConnectionException(EMPTY);
			case 73:
				log.error("finishEMVTransaction: fin - Respuesta del Pinpad - resp: " + resp);
				throw new SerialConnectionException(EMPTY);
			default:
				log.error("finishEMVTransaction: fin - Respuesta del Pinpad - No registrada - resp: " + resp);
				throw new SerialConnectionException(EMPTY);
			}
		} catch (SerialConnectionException e) {
			log.fatal("error-finishEMVTransaction", e);
			throw e;
		} finally {
			banda.setEmvFinish(true);
			closePort();
		}
		return banda;

	}

	/**
	 * @param posicion
	 * @param bandaNegocio
	 * @param monto
	 * @param wk
	 * @return
	 * @throws SerialConnectionException
	 */
	@Override
	public String pinBlock(final int posicion, Banda bandaNegocio, String monto, String wk)
			throws SerialConnectionException {
		log.info("inicio-pinBlock");
		// <STX><Nro de llave maestra em ascii> <Encrypted> <MinPinLen> <MaxPinLen>] <PAN>
		// [Delimiter] <sessionKey> [Delimiter] <Welcome Message> [Delimiter] <Message>
		// [Delimiter] <Filler> <ETX><LRC>
		banda = bandaNegocio;
		String retorno = null;
		String pinBlock = EMPTY;
		NumberFormat formatter = new DecimalFormat("00");
		int lenWK = wk.length();
		String montoTxn = formatMonto(monto);

		if (posicion >= 10) {
			log.error("pinBlock: posicion con valor invalido " + posicion);
			throw new SerialConnectionException(EMPTY);
		}
		try {
			retorno = masterKey(posicion);

			if (retorno == null) {
				log.error("pinBlock: retorno nulo ");
				throw new SerialConnectionException(EMPTY);
			}
		} catch (final SerialConnectionException e) {
			throw e;
		}
		String pan = banda.getPan();
		String command = EMPTY + pan + '\u001c' + wk + formatter.format(configuracionPinpad.getMinpin())
				+ formatter.format(configuracionPinpad.getMaxpin()) + EMPTY + mensajePantalla + '\u001c'
				+ ((!monto.equals("0") && !monto.equals("")) ? ConfiguracionVP.getFormatoMonto().format(new Double(
						montoTxn))
				: montoDefault) + '\u001c' + mensajeProcesando + (lenWK == 32 ? EMPTY : EMPTY);
		try {
			retorno = enviarYRecibirDelPinpadConETXySTX(command, "pinBlock");
			if (log.isDebugEnabled()) {
				log.debug("pinBlock: longitud de respuesta " + retorno.length());
			}
			// respuesta
			/*
			 * <STX Verifone> <bF> <Resp Id> <Status Code> <PIN block> <ETX> <LRC> bF
			 * <Master key entry prompt><FS>0<FS>pinBlock Resp Id 71 - Successful Key Entry 70 -
			 * Timeout Error 73 - Cancel Error Status Code Used for the Timeout Error and for the Cancel
			 * Error 75 - Successful Key Entry Supply this to the Local Module
			 */

			if (retorno.length() < 3) {
				throw new SerialConnectionException(EMPTY);
			}
			if (!retorno.substring(0, 2).equals("71")) {
				throw new SerialConnectionException(EMPTY);
			}
			if (retorno.length() < 24) {
				throw new SerialConnectionException(EMPTY);
			}
			pinBlock = retorno.substring(8, 24);
			banda.setPinblock(pinBlock);
		} catch (SerialConnectionException e) {
			if (e.getMessage().equalsIgnoreCase("NORESP")) {
				throw new SerialConnectionException(EMPTY);
			}
			throw e;
		}

		if (log.isDebugEnabled()) {
			log.debug("pinBlock: LECTURA recibida");
		}
		return pinBlock;
	}

	/**
	 * @param posicion
	 * @param bandaNegocio
	 * @param monto
	 * @param wk
	 * @param mensaje
	 * @return
	 * @throws SerialConnectionException
	 */
	@Override
	public String pinBlock(final int posicion, Banda bandaNegocio, String monto, String wk, String mensaje)
			throws SerialConnectionException {
		log.info("inicio-pinBlock");
		if (log.isDebugEnabled()) {
			log.debug("posicion:" + posicion);
			log.debug("banda:" + banda);
			log.debug("monto:" + monto);
			log.debug("" + wk);
			log.debug("mensaje:" + mensaje);
		}
		banda = bandaNegocio;
		String retorno = EMPTY;
		mensajePantalla = mensaje;
		mensajeProcesando = EMPTY;
		retorno = pinBlock(posicion, banda, EMPTY, wk);
		if (log.isDebugEnabled()) {
			log.debug("retorno: longitud " + retorno.length());
		}
		return retorno;
	}

	/**
	 * @param posicion
	 * @param bandaNegocio
	 * @param monto
	 * @param wk
	 * @return
	 * @throws SerialConnectionException
	 */
	@Override
	public String onLineCVMPinBlock(int posicion, Banda bandaNegocio, String monto, String wk)
			throws SerialConnectionException {
		log.info("inicio-onLineCVMPinBlock");
		// <STX><ID><Online PIN> <Nro de llave maestra> <Encrypted> <MinPinLen> <MaxPinLen><sessionKey> <PAN>
		// [Delimiter] <WelcomeMessage> [Delimiter]<Message>[Delimiter] <Filler> <ETX><LRC>
		// Encrypted – 0 ó 1
		// MinPinLen – De 0 a 6
		// MaxPinLen – De 0 a 6
		// PAN [Delimiter] WelcomeMessage [Delimiter] Message [Delimiter] Filler
		if (log.isDebugEnabled()) {
			log.debug("posicion:" + posicion);
			log.debug("banda:" + banda);
			log.debug("monto:" + monto);
			log.debug("" + wk);
		}
		banda = bandaNegocio;
		String pinblock;
		try {
			NumberFormat formatter = new DecimalFormat("00");
			String montoTxn = formatMonto(monto);
			StringBuffer message = new StringBuffer(EMPTY);
			message.append(posicion);
			message.append(wk);
			message.append(formatter.format(configuracionPinpad.getMinpin()));
			message.append(formatter.format(configuracionPinpad.getMaxpin()));
			message.append(EMPTY);
			message.append(mensajePantalla + '\u001c');
			message.append((!monto.equals("0") && !monto.equals("") ? ConfiguracionVP.getFormatoMonto().format(
					new Double(montoTxn)) : montoDefault)
					+ '\u001c');
			message.append(mensajeProcesando);
			message.append(wk.length() == 32 ? EMPTY : (wk.length() == 16 ? EMPTY : EMPTY));
			if (log.isDebugEnabled()) {
				log.debug("onLineCVMPinBlock: MENSAJE: " + message.toString());
			}
			String response = EMPTY;
			try {
				response = enviarYRecibirDelPinpadConETXySTX(message.toString(), "emvCommandE02");
			} catch (Exception e) {
				if (e.getMessage().equals("NORESP")) {
					if (ConfiguracionVP.isMessageBox()) {
						OwnOptionPane.showMessageDialog(formDialogoBase, "Retire la Tarjeta .............",
								"Vpos Universal", 2);
					}
					throw new SerialConnectionException(EMPTY);
				}
			}
			// bE 71-TimeoutErrorE 00-PINApprovedE 2-Fail (PIN not processed)E 3-Fail
			// (Malfunction)E 71-DUKPT Not InitializedE 72-Too Many PIN Blocks RequestedE 73-CancelErrorE
			// 75-PINResponse Encrypted Supply this to the Local Module
			if (response.length() < 1) {
				throw new SerialConnectionException(EMPTY);
			}

			if (log.isDebugEnabled()) {
				log.debug("onLineCVMPinBlock: LECTURA: longitud " + response.length());
			}
			int resp = Integer.parseInt(response.substring(3, 5));
			switch (resp) {
			case 0:
				int index = Integer.valueOf(response.substring(5, 8));
				pinblock = response.substring(12 + index, 28 + index);
				banda.setPinblock(pinblock);
				banda.createField55(response.substring(8, 8 + index), true);
				break;
			case 5:
				log.error("onLineCVMPinBlock: fin - Respuesta del Pinpad - resp: " + resp);
				throw new SerialConnectionException(EMPTY);
			case 70:
				log.error("onLineCVMPinBlock: fin - Respuesta del Pinpad - resp: " + resp);
				throw new SerialConnectionException(EMPTY);
			case 73:
				log.error("onLineCVMPinBlock: fin - Respuesta del Pinpad - resp: " + resp);
				throw new SerialConnectionException(EMPTY);
			default:
				log.error("onLineCVMPinBlock: fin - Respuesta del Pinpad - No registrada - resp: " + resp);
				throw new SerialConnectionException(EMPTY);
			}
		} catch (SerialConnectionException e) {
			banda.setEmvFinish(true);
			throw e;
		} finally {
			closePort();
		}
		if (log.isDebugEnabled()) {
			log.debug("pinblock: longitud " + pinblock.length());
		}
		return pinblock;
	}

	/**
	 * @param posicion
	 * @param banda
	 * @param monto
	 * @param wk
	 * @param mensaje
	 * @return
	 * @throws SerialConnectionException
	 */
	@Override
	public String onLineCVMPinBlock(int posicion, Banda banda, String monto, String wk, String mensaje)
			throws SerialConnectionException {
		log.info("inicio-onLineCVMPinBlock");
		if (log.isDebugEnabled()) {
			log.debug("posicion:" + posicion);
			log.debug("banda:" + banda);
			log.debug("monto:" + monto);
			log.debug("" + wk);
			log.debug("mensaje:" + mensaje);
		}
		String retorno = EMPTY;
		mensajePantalla = mensaje;
		mensajeProcesando = EMPTY;
		retorno = onLineCVMPinBlock(posicion, banda, EMPTY, wk);
		return retorno;
	}

	/**
	 * @exception SerialConnectionException
	 */
	@Override
	public void solicitarRetiroDeTarjeta() throws SerialConnectionException {
		banda.createEmptyField55(true);
		finishEMVTransaction(banda, "FF", 2);

	}

	/**
	 * @return
	 * @exception SerialConnectionException
	 * @param valorConfirmacionPIN
	 */
	@Override
	public boolean obtenerConfirmacioPIN(String valorConfirmacionPIN) throws SerialConnectionException {
		boolean codRet = false;
		String valor = EMPTY;
		String retorno = EMPTY;
		String command = EMPTY;

		try {
			try {
				// -- Mensaje solicitando los ultimos 4 digitos
				mostrarMensaje("Ult. 4 Digitos");
				// Arma el comando para leer
				command = EMPTY;
			} catch (SerialConnectionException e) {
				log.error("obtenerCedula: SerialConnectionException", e);
				throw new SerialConnectionException(EMPTY);
			}

			try {
				// Envia el comando y recibe la respuesta
				try {
					retorno = enviarYRecibirDelPinpadConETXySTX(command, "obtenerConfirmacion");
				} catch (SerialConnectionException e) {
					if (e.getMessage().equalsIgnoreCase("NORESP")) {
						throw new SerialConnectionException(EMPTY);
					}
					throw e;
				}

				if (retorno.length() < 3) {
					throw new SerialConnectionException(EMPTY);
				}
				if (!retorno.startsWith(EMPTY)) {
					throw new SerialConnectionException(EMPTY);
				}
				// Quita la cabecera del comando
				valor = Util.replace(retorno, EMPTY, EMPTY);

				if (log.isDebugEnabled()) {
					log.debug("obtenerCedula: LECTURA: " + valor);
				}
				if (valorConfirmacionPIN.equalsIgnoreCase(valor)) {
					codRet = true;
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (SerialConnectionException e) {
			throw e;
		} catch (Exception e) {
			throw new SerialConnectionException(e.getMessage());
		} finally {
			idlePrompt(configuracionPinpad.getPinpadName());
		}
		return codRet;
	}

	/**
	 * obtenerDatosDeLaTarjeta
	 * 
	 * @exception SerialConnectionException
	 * @return Banda
	 */
	@Override
	public Banda obtenerDatosDeLaTarjeta() throws SerialConnectionException {
		String datosDeLaTarjeta = null;
		Banda banda = null;

		try {
			datosDeLaTarjeta = leerTrackDeLaTarjeta();
		} catch (SerialConnectionException e) {
			if (e.getMessage().length() == 2) {
				banda = new Banda(e.getMessage());
				return banda;
			} else {
				throw e;
			}
		}

		try {
			if (fueLeidoPorBanda(datosDeLaTarjeta)) {
				banda = evaluarSwipe(datosDeLaTarjeta);
			} else if (fueLeidoPorChip(datosDeLaTarjeta)) {
				banda = commandE04(true);
			} else if (datosDeLaTarjeta.length() < 4) {
				banda = new Banda(datosDeLaTarjeta);
			} else {
				banda = crearErrorDeObtenerDatosCon(datosDeLaTarjeta);
			}
			return banda;
		} catch (SerialConnectionException e) {
			if (e.getMessage().length() == 2) {
				banda = new Banda(e.getMessage());
				return banda;
			} else {
				throw e;
			}
		}

	}

	/**
	 * printerVoucher
	 * 
	 * @param file
	 * @param copias
	 * @exception SerialConnectionException
	 */
	public void printerVoucher(String file, int copias) throws SerialConnectionException {
		log.info("inicio-printerVoucher");
		if (log.isDebugEnabled()) {
			log.debug("file:" + file);
			log.debug("copias:" + copias);
		}
		int cont = 1;
		if (file.equals(EMPTY)) {
			throw new SerialConnectionException(EMPTY);
		}
		if (!UtilFile.existeArchivo(file)) {
			throw new SerialConnectionException(EMPTY);
		}
		BufferedReader in = null;
		try {
			boolean salida = false;
			String delayString = "300";
			if (configuracionPinpad != null) {

				IniFile configuracionPinpadVerifone = configuracionPinpad.getConfPinpadVerifone();
				delayString = configuracionPinpadVerifone.getString("verifone",
						"milisegundosEsperaEntreComandos", "300");
			}

			int maxLineasConf = configuracionPinpad.getMaxLineasVoucher();

			openPort("printerVoucher");
			in = new BufferedReader(new FileReader(file));
			String registro;
			while ((registro = in.readLine()) != null) {
				String command;
				String registroMultiLinea = "";
				String lectura = "";
				salida = false;
				registro.replace(',', '.');
				// Se envian hasta maxLineasConf lineas en un solo comando para optimizar el rendimiento
				// de las impresiones.

				if (maxLineasConf != 1) {
					int contLineas = 1;
					registroMultiLinea = registroMultiLinea
							+ MyString.stringFormatLeft(registro, MAXIMA_LINEA_PRINT).substring(0, MAXIMA_LINEA_PRINT);
					while (!salida && contLineas < maxLineasConf) {
						if ((registro = in.readLine()) == null) {
							salida = true;
						} else {
							contLineas++;
							registroMultiLinea = registroMultiLinea
									+ '\n'
									+ MyString.stringFormatLeft(registro, MAXIMA_LINEA_PRINT).substring(0,
											MAXIMA_LINEA_PRINT);
						}
					}
					command = EMPTY + registroMultiLinea + '\u0003';
				} else {
					command = EMPTY + MyString.stringFormatLeft(registro, MAXIMA_LINEA_PRINT).substring(0,
							MAXIMA_LINEA_PRINT)
							+ '\u0003';
				}

				command += lrc(command); // obtiene el lrc
				// se envia el comando

				conexionPinpad.outputStream.write(command.getBytes());
				Util.sleep(Integer.parseInt(delayString));

				corriendo = true;
				indicador = 1;
				this.timeOutThread = new Thread(this);
				this.timeOutThread.start();

				lectura = readIPort();
				if ((cont % lineas) == 0) {
					closePort();
					openPort("printerVoucher");
				}
				if (lectura == null) {
					throw new SerialConnectionException(EMPTY);
				}
				cont++;
			}

		} catch (IOException e) {
			log.fatal("error", e);
			throw new SerialConnectionException(EMPTY);
		} catch (SerialConnectionException e) {
			log.fatal("error", e);
			throw e;
		} finally {
			closePort();
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				log.fatal("error", e);
				throw new SerialConnectionException(EMPTY);
			}
		}
	}

	/**
	 * esperarPorTecla
	 * 
	 * @exception SerialConnectionException
	 */
	public void esperarPorTecla() throws SerialConnectionException {
		mostrarMensaje(configuracionPinpad.getTextoTeclaCopia());
		Util.sleep(100);

		// <STX><Texto><[Delimiter][Countdown Timer]><ETX><LRC>
		String command = EMPTY + configuracionPinpad.getTimeoutTextoCopia() + '\u0003';

		command += lrc(command); // obtiene el lrc
		try {
			// se envia el comando
			openPort("esperarPorTecla");
			conexionPinpad.outputStream.write(command.getBytes());
			this.timeOutThread = new Thread(this);
			this.timeOutThread.start();

			// leer la tecla presionada
			readPort();
		} catch (IOException e) {
			log.error("esperarPorTecla: IOException", e);
			throw new SerialConnectionException(EMPTY);
		} catch (SerialConnectionException e) {
			log.error("esperarPorTecla: SerialConnectionException", e);
			throw new SerialConnectionException(EMPTY);
		} finally {
			closePort();
		}

	}

	/**
	 * Carga las llaves EMV de la lista que recibe como parametro
	 * 
	 * @param listaDeLlaves
	 *            [Lista de entidades de tipo LlavePublicaEMV]
	 * @throws SerialConnectionException
	 */
	@Override
	public void cargarLlavesPublicasEMV(List listaDeLlaves) throws SerialConnectionException {
		IniFile configuracionPinpadVerifone = configuracionPinpad.getConfPinpadVerifone();
		String aid = "";
		int indice = 1;
		String delayString = configuracionPinpadVerifone.getString("verifone",
				"milisegundosEsperaEntreComandos", "500");
		final int delay = Integer.parseInt(delayString);
		while (aid != null) {
			aid = configuracionPinpadVerifone.getString("aids", EMPTY + indice, null);
			if (aid != null) {
				procesarComandoE07(aid);
				Util.sleep(delay);
			}
			indice++;
		}
		if (!listaDeLlaves.isEmpty()) {
			Iterator it = listaDeLlaves.iterator();
			while (it.hasNext()) {
				LlavePublicaEMV ll = (LlavePublicaEMV) it.next();
				try {
					procesarComandoE06(ll);
				} catch (Exception e) {
					throw new SerialConnectionException(EMPTY);
				}
				Util.sleep(delay);
			}
		}
		showMessage("Llaves EMV ok");
		Util.sleep(2500);
		idlePrompt(configuracionPinpad.getPinpadName());
	}

	/**
	 * masterKey
	 * 
	 * @param posicion
	 *            int
	 * @return String
	 * @exception SerialConnectionException
	 */
	@Override
	protected String masterKey(final int posicion) throws SerialConnectionException {
		String retorno = null;
		// Arma el comando [Nro de llave Maestra] + SO (0x0E) + LRC
		String command = EMPTY + posicion + '\u000e';
		try {
			openPort("masterKey");
			command += lrc(command); // obtiene el lrc
			conexionPinpad.outputStream.write(command.getBytes());
			this.timeOutThread = new Thread(this);
			this.timeOutThread.start();
			retorno = readPort();
		} catch (IOException e) {
			log.fatal("masterKey: IOException", e);
			throw new SerialConnectionException("Error en Master Key");
		} catch (SerialConnectionException e) {
			log.error("masterKey: SerialConnectionException", e);
			throw new SerialConnectionException(EMPTY);
		} finally {
			closePort();
		}
		return retorno;
	}

	/**
	 * evaluarRespuesta
	 * 
	 * @param bandaMag
	 *            String
	 * @exception SerialConnectionException
	 * @return Banda
	 */
	private Banda evaluarRespuesta(String bandaMag) throws SerialConnectionException {
		// Formato de respuesta: <STX>M<Resp Id> [<Service Code>
		// [Delimiter] <Pan>] [<Tracks Data>] <ETX><LRC>
		int resp = Integer.parseInt(bandaMag.substring(3, 5));
		switch (resp) {
		case 0:
			if (bandaMag.indexOf(';') == -1) {
				log.error("evaluarRespuesta: Lectura de Banda - error en lectura de banda");
				return new Banda(EMPTY);
			}
			String bandaMagAux = bandaMag.substring(bandaMag.indexOf(';'));
			String track2 = bandaMagAux.substring(1, bandaMagAux.indexOf('?'));
			int indexFecha = track2.indexOf('=');
			String serviceCode = track2.substring(indexFecha + 5, indexFecha + 8);

			// Tarjeta con chip leida por banda: se solicita lectura por chip
			if ((serviceCode.startsWith("6") || serviceCode.startsWith("2")) && configuracionPinpad.isEMV()) {
				if (ConfiguracionVP.isMessageBox()) {

					OwnOptionPane.showMessageDialog(formDialogoBase, TablaMensajes.getTextError(EMPTY),
							"Vpos Universal", 0);
				}
				log.info("evaluarRespuesta: fin - Lectura de Banda - Solicitar lectura por Chip");
				return new Banda(EMPTY, true);
			}
			banda = evaluarSwipe(bandaMag);
			log.info("evaluarRespuesta: fin - Lectura de Banda");
			break;
		case 2: // solicitar EMV Processing
			if (log.isDebugEnabled()) {
				log.debug("typeTransaction:" + typeTransaction);
				log.debug("montoRecibido:" + montoTrx);
				log.debug("montoAvance:" + montoAvance);
			}
			// Con tipo de transaccion se usa el commandE01
			if (typeTransaction != -1) {
				banda = commandE01(typeTransaction);
			} else {
				// Solo lee por chip
				final boolean esTransaccionEMV = (resp == 2);
				banda = commandE04(esTransaccionEMV);
				banda.setEmvFinish(true);
			}
			break;
		case 70:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		case 71:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		case 72:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		case 73:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		case 74:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		case 75:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		case 80:
			// fallback
			banda = new Banda(EMPTY);
			banda.setFallback(true);
			if (ConfiguracionVP.isMessageBox()) {

				OwnOptionPane.showMessageDialog(formDialogoBase,
						TablaMensajes.getMessageError("verifone", bandaMag.substring(3, 5)), "Vpos Universal",
						2);
			}
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			break;
		default:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - No registrada - resp: " + resp);
			return new Banda(EMPTY);
		}

		return banda;

	}

	/**
	 * @param bandaMag
	 * @return Banda
	 * @throws SerialConnectionException
	 */
	private Banda evaluarSwipe(String bandaMag) throws SerialConnectionException {
		/*
		 * <STX>M<Resp Id> [<Service Code>] [Delimiter] [<Pan>] [<Tracks Data>] <ETX><LRC> Resp Id:
		 * //track1[track2] <Service Code> – Formato ISO. [<Track1 Data>] <Field Separator> [<Track2
		 * Data> La estructura del track 2 es encerrada por semicolon (;) en el inicio y un simbolo de
		 * interrogacion (?) al final
		 */
		try {
			int resp = Integer.parseInt(bandaMag.substring(3, 5));
			Banda banda;

			switch (resp) {

			case 0:
			case 2:
				String track1 = "0";
				String track2 = null;
				String serviceCode = EMPTY;
				if (bandaMag.indexOf("%") > 0 && bandaMag.indexOf("?") > 0) {
					int indexEnd = bandaMag.indexOf('?');
					String stTrack1 = bandaMag.substring(bandaMag.indexOf('%') + 1, indexEnd);
					bandaMag = bandaMag.substring(indexEnd + 1);
					if (stTrack1.trim().length() > 0) {
						track1 = stTrack1;
					}
				}
				if (bandaMag.indexOf(';') >= 0) {
					bandaMag = bandaMag.substring(bandaMag.indexOf(';'));
					track2 = bandaMag.substring(1, bandaMag.indexOf('?'));
					int indexFecha = track2.indexOf('=');
					serviceCode = track2.substring(indexFecha + 5, indexFecha + 8);
					final boolean esTransaccionEMV = (resp == 2);
					return new Banda(track1, track2, serviceCode, esTransaccionEMV);
				}
				log.error("evaluarSwipe: creacion de track - RuntimeException");
				throw new SerialConnectionException(EMPTY);
			case 70:
				log.info("evaluarSwipe: fin - BI");
				return new Banda(EMPTY);
			case 71:
				log.info("evaluarSwipe: fin - BJ");
				return new Banda(EMPTY);
			case 72:
				log.info("evaluarSwipe: fin - BK");
				return new Banda(EMPTY);
			case 73:
				log.info("evaluarSwipe: fin - BL");
				return new Banda(EMPTY);
			case 74:
				log.info("evaluarSwipe: fin - BM");
				return new Banda(EMPTY);
			default:
				log.info("evaluarSwipe: fin - BN");
				banda = new Banda(EMPTY);
				break;
			}
			return banda;
		} catch (NumberFormatException e) {
			log.error("evaluarSwipe: NumberFormatException", e);
			return new Banda(EMPTY);
		} catch (Exception e) {
			log.error("evaluarSwipe: RuntimeException", e);
			return new Banda(EMPTY);
		}

	}

	/**
	 * Evaluar la respuesta de un command e04 o commande01
	 * 
	 * @param chip
	 * @return
	 * @throws SerialConnectionException
	 */
	private Banda evaluarChip(String chip) throws SerialConnectionException {
		if (chip == null || chip.length() == 0) {
			log.fatal("evaluarChip: sin datos del chip leido");
			throw new SerialConnectionException(EMPTY);
		}
		try {
			final String typeResponse = chip.substring(0, 3);
			final String resp = chip.substring(3, 5);

			if (resp.equals("75")) {
				throw new SerialConnectionException(EMPTY);
			}
			if (configuracionPinpad.isPositive("verifone", resp)) {
				int index = Integer.valueOf(chip.substring(5, 8));
				final String campo55 = chip.substring(8, 8 + index);
				final BerTlvChain field55 = UtilField55.createField55(campo55, true);
				String track2 = UtilField55.getElementValue(field55, "57");
				track2 = Util.replace(track2, EMPTY, "=");
				int indexFecha = track2.indexOf('=');
				String serviceCode = track2.substring(indexFecha + 5, indexFecha + 8);
				banda = new Banda("0", track2, serviceCode, field55, true); // se envia para context EMV y M55
				banda.setTypeTransaction(typeTransaction);
				if (typeResponse.equalsIgnoreCase(EMPTY)) {
					banda.setPinblockEMV(true);
				} else {
					banda.setPinblockEMV(false);
				}
				banda.setPinblockSwipe(false);
				banda.setTypeApprovalTransaction(field55);
			} else if (configuracionPinpad.isFallBack("verifone", resp)) {
				if (ConfiguracionVP.isMessageBox()) {
					OwnOptionPane.showMessageDialog((JFrame) formDialogoBase,
							TablaMensajes.getMessageError("verifone", resp), "Vpos Universal",
							2);
				}
				banda = new Banda(EMPTY);
				banda.setFallback(true);
			} else if (configuracionPinpad.isFail("verifone", resp)) {
				log.error("evaluarChip: respuesta del Pinpad - Fail - resp: " + resp);
				throw new SerialConnectionException(resp);
			} else {
				log.error("evaluarChip: respuesta del Pinpad - No registrada - resp: " + resp);
				throw new SerialConnectionException(EMPTY);
			}
		} catch (NumberFormatException e) {
			log.error("evaluarChip: NumberFormatException", e);
			return new Banda(EMPTY);
		} catch (SerialConnectionException e) {
			throw e;
		} catch (Exception e) {
			log.error("evaluarChip: NumberFormatException", e);
			return new Banda(EMPTY);
		}
		return banda;
	}

	/**
	 * @param texto
	 * @throws SerialConnectionException
	 */
	private void mostrarMensaje(String texto) throws SerialConnectionException {
		Util.sleep(100);

		// <STX><Texto><ETX><LRC>
		String command = EMPTY + texto + '\u0003';

		command += lrc(command); // obtiene el lrc
		try {
			openPort("mensajesRotativos");
			conexionPinpad.outputStream.write(command.getBytes());
		} catch (IOException e) {
			log.error("mostrarMensaje: IOException", e);
			throw new SerialConnectionException(EMPTY);
		} catch (SerialConnectionException e) {
			log.error("mostrarMensaje: SerialConnectionException", e);
			throw new SerialConnectionException(EMPTY);
		} finally {
			closePort();
		}
	}

	/**
	 * @param message
	 * @throws SerialConnectionException
	 */
	private void showMessage(String message) throws SerialConnectionException {
		Util.sleep(100);

		// <STX>Texto<ETX><LRC>
		String command = EMPTY + message + '\u0003';

		command += lrc(command); // obtiene el lrc
		try {
			openPort("mensajesRotativos");
			conexionPinpad.outputStream.write(command.getBytes());
		} catch (IOException e) {
			log.error("showMessage: IOException", e);
			throw new SerialConnectionException(EMPTY);
		} catch (SerialConnectionException e) {
			log.error("showMessage: SerialConnectionException", e);
			throw new SerialConnectionException(EMPTY);
		} finally {
			closePort();
		}
	}

	/**
	 * @param typeTransaction
	 * @return
	 * @throws SerialConnectionException
	 */
	private Banda commandE01(int typeTransaction) throws SerialConnectionException {
		closePort();
		// <STX>E<wTxnType[,] MT######,MA######> <ETX><LRC>
		// MT – Monto de Transacion. MA – Monto de Avance. ###### – Monto en centavos.
		try {
			StringBuffer message = new StringBuffer(EMPTY + typeTransaction);
			String monto1Certificado = montoTrx;
			if (monto1Certificado.length() > 0 || (monto1Certificado.length() == 0 && montoAvance.length() > 0)) {
				String aux = Util.replace(monto1Certificado.trim(), ".", EMPTY);
				aux = Util.replace(aux, ",", EMPTY);
				while (aux.length() < 12) {
					aux = "0" + aux;
				}

				message.append('M');
				message.append('T');
				message.append(aux);
			}
			if (montoAvance.length() > 0) {
				String aux = Util.replace(montoAvance.trim(), ".", EMPTY);
				aux = Util.replace(aux, ",", EMPTY);
				while (aux.length() < 12) {
					aux = "0" + aux;
				}

				message.append('M');
				message.append('A');
				message.append(aux);
			}
			if (log.isDebugEnabled()) {
				log.debug("commandE01: MENSAJE: " + message.toString());
			}
			String response = enviarYRecibirDelPinpadConETXySTX(message.toString(), "emvCommandE01");
			// <puerto><ID><bE><resp id><amount[,]text><ETX><[LRC]>
			/*
			 * El Value del Response ID sera: Caracteres del 0 al 3 = EMV Transaction Result Character. 0
			 * = Transaction Not Processed using EMV. 1 = Transaction Approved using EMV. 2 = Transaction
			 * Declined using EMV. 3 = Transaction Aborted using EMV.
			 */
			if (log.isDebugEnabled()) {
				log.debug("commandE01: LECTURA: " + response);
			}
			banda = evaluarChip(response);
		} catch (SerialConnectionException e) {
			throw e;
		}
		return banda;

	}

	/**
	 * @param isEMV
	 * @return
	 * @throws SerialConnectionException
	 */
	private Banda commandE04(boolean isEMV) throws SerialConnectionException {
		// <STX>E<Resp Id> [<tamaño><Bloque de 55 EMV>] <ETX><LRC>
		// Resp Id:
		// -Caracteres del 0 al 1 = 90 (pertenecere al estandar de fabrica)
		// -Caracteres del 2 al 3 = Status Byte
		// ------0 = Success
		// ------1 = No card
		// ------2 = Unintelligible Response (BERTLV PARISNG ERROR)
		// ------3 = No EMV card
		// ------5 = Card Data Not Available
		// ------6 = Card Data Not Supported (invalid format)
		// ------7 = Country Prefix String Invalid
		// ------8 = AID Mismatch
		// ------9 = Not Supported by RIPS
		try {
			final String response = enviarYRecibirDelPinpadConETXySTX(EMPTY, "emvCommandE04");
			if (response == null || response.length() == 0) {
				log.error("commandE04: fin - Respuesta del Pinpad - null o vacia ");
				return new Banda(EMPTY);
			}
			int resp = Integer.parseInt(response.substring(3, 5));
			switch (resp) {
			case 0:
				int index = Integer.valueOf(response.substring(5, 8));
				final String strField55 = response.substring(8, 8 + index);
				final BerTlvChain field55 = UtilField55.createField55(strField55, true);
				String track2 = Util.replace(UtilField55.getElementValue(field55, "57"), EMPTY, "=");
				int indexFecha = track2.indexOf('=');
				String serviceCode = track2.substring(indexFecha + 5, indexFecha + 8);
				try {
					banda = new Banda("0", track2, serviceCode, isEMV);
					banda.setEmvFinish(true);
				} catch (VPosException e) {
					throw new SerialConnectionException(e);
				}
				break;
			case 1:
			case 2:
			case 3:
				log.info("commandE04: fin - Respuesta del Pinpad - resp: " + resp);
				banda = new Banda(EMPTY);
				banda.setFallback(true);
				break;
			case 5:
				log.info("commandE04: fin - Respuesta del Pinpad - resp: " + resp);
				banda = new Banda(EMPTY);
				break;
			case 70:
				log.info("commandE04: fin - Respuesta del Pinpad - resp: " + resp);
				banda = new Banda(EMPTY);
				break;
			case 73:
				log.info("commandE04: fin - Respuesta del Pinpad - resp: " + resp);
				banda = new Banda(EMPTY);
				break;
			default:
				log.info("commandE04: fin - Respuesta del Pinpad - No registrada: " + resp);
				banda = new Banda(EMPTY);
				break;
			}
		} catch (final Exception e) {
			banda = new Banda(EMPTY);
		}
		return banda;
	}

	/**
	 * @param todaInformacion
	 * @throws SerialConnectionException
	 */
	private void comando06(boolean todaInformacion) throws SerialConnectionException {
		/*
		 * Formato de respuesta Caracteres del 2 al 12 = Serial Number Caracteres del 13 al 20 = Versión del
		 * Sistema Operativo Caracteres del 21 al 26 = Versión de la Aplicación POS. Caracteres del 27 al 33
		 * = ESTK Kernel Version Caracter 34 = Marca POS. 1 = Verifone Caracteres del 35 al 36 =
		 * Modelo, 00 – EMV, 01–PIN Pad, 02 – VX695, 03-VX570, 04-Ruby CE, 05-VX600+
		 */

		String retorno = EMPTY;
		try {
			retorno = enviarYRecibirDelPinpadConSIySO("06", "readPinpadConf");
		} catch (final SerialConnectionException e) {
			log.warn("Error obteniendo serial, puede seguir operando", e);
			throw e;
		}
		String campo = EMPTY;
		String valor = EMPTY;
		String aux = EMPTY;
		int pos = 2;
		int longCampo = 11;

		campo = "SerialElectronico";
		valor = retorno.substring(pos, pos + longCampo);
		DatosPinpad.datosPinpadLeidos.put(campo, valor);
		pos += longCampo;
		longCampo = 8;
		campo = "VersionSO";
		valor = retorno.substring(pos, pos + longCampo);
		DatosPinpad.datosPinpadLeidos.put(campo, valor);
		pos += longCampo;
		longCampo = 6;
		campo = "versionAppPOS";
		valor = retorno.substring(pos, pos + longCampo);
		DatosPinpad.datosPinpadLeidos.put(campo, valor);
		if (!todaInformacion) {
			return;
		}
		pos += longCampo;
		longCampo = 7;
		campo = "VersionKernel";
		valor = retorno.substring(pos, pos + longCampo);
		DatosPinpad.datosPinpadLeidos.put(campo, valor);

		pos += longCampo;
		longCampo = 1;
		campo = "MarcaPOS";
		aux = retorno.substring(pos, pos + longCampo);
		if (!aux.equals("")) {
			log.error("no Verifone en comando 06");
		}
		DatosPinpad.datosPinpadLeidos.put(campo, "1");
		pos += longCampo;
		longCampo = 2;
		campo = "ModeloPOS";
		valor = retorno.substring(pos, pos + longCampo);
		DatosPinpad.datosPinpadLeidos.put(campo, valor);
		campo = "TipoComunicacion";
		valor = configuracionPinpad.getTipoComunicacion() + "";
		DatosPinpad.datosPinpadLeidos.put(campo, valor);
	}

	/**
	 * @param aid
	 * @throws SerialConnectionException
	 */
	private void procesarComandoE07(String aid) throws SerialConnectionException {
		String comando = EMPTY + aid;
		log.info(comando);

		try {
			final String response = enviarYRecibirDelPinpadConETXySTX(comando, "emvCommandE07");

			if (response == null || response.length() == 0) {
				return;
			}
			int estatus = Integer.parseInt(response.substring(3, 5));
			switch (estatus) {
			case 12:
				log.error("procesarComandoE07: fin - Respuesta del Pinpad - estatus: " + estatus);
				throw new SerialConnectionException(
						"Error de inicializacion en los datos de la AID en la tabla de configuracion EST de EMV.");
			case 13:
				log.error("procesarComandoE07: fin - Respuesta del Pinpad - estatus: " + estatus);
				throw new SerialConnectionException(
						"No se puede actualizar el AID en la configuracion de la tabla EST pues ya existen 8 registros en la tabla EST.");
			case 70:
				log.error("procesarComandoE07: fin - Respuesta del Pinpad - estatus: " + estatus);
				throw new SerialConnectionException(EMPTY);
			default:
				break;
			}
			return;

		} catch (SerialConnectionException e) {
			log.fatal("error-procesarComandoE07", e);
			throw new SerialConnectionException(e);
		}
	}

	private void procesarComandoE06(LlavePublicaEMV ll) throws SerialConnectionException {
		IniFile configuracionPinpadVerifone = configuracionPinpad.getConfPinpadVerifone();
		int longitud_modulo = ll.getModulo().length() / 2;

		if (longitud_modulo > MAXIMA_LONGITUD_DE_LLAVE_SOPORTADA_EN_PINPAD) {
			return;
		}
		String longitud = Integer.toString(longitud_modulo);
		switch (longitud.length()) {
		case 1:
			longitud = "00" + longitud;
		case 2:
			longitud = "0" + longitud;
			break;
		default:
			break;
		}
		String exponente = ll.getExponente();
		if (exponente.length() == 1) {
			exponente = "0" + exponente;
		}
		String esquema = configuracionPinpadVerifone.getString("mapaAids-Schema", ll.getRid(), EMPTY);
		String longitudEsquema = Integer.toString(esquema.length());
		if (longitudEsquema.length() == 1) {
			longitudEsquema = "0" + longitudEsquema;
		}
		String hash = ll.getHash();
		if (hash == null || hash.length() != 20 * 2 || hash.matches("0{40}")) {
			hash = EMPTY;
		}
		SimpleDateFormat yyyyMMdd = new SimpleDateFormat(EMPTY);
		String fecha = yyyyMMdd.format(ll.getFechaDeExpiracion());
		String tacs = configuracionPinpadVerifone.getString("mapaAids-TAC", ll.getRid(), EMPTY);
		String comando = EMPTY + ll.getRid() + ll.getIndice() + longitud + ll.getModulo() + exponente
				+ longitudEsquema + esquema + hash + fecha + tacs;

		try {
			final String response = enviarYRecibirDelPinpadConETXySTX(comando, "emvCommandE06");

			if (response == null || response.length() == 0) {
				return;
			}
			int estatus = Integer.parseInt(response.substring(3, 5));
			switch (estatus) {
			case 11:
				log.error("procesarComandoE06: fin - Respuesta del Pinpad - estatus: " + estatus);
				throw new SerialConnectionException(
						"Llave CAPK que se desea actualizar es invalida por fallas en la validacion del hash.");
			case 12:
				log.error("procesarComandoE06: fin - Respuesta del Pinpad - estatus: " + estatus);
				throw new SerialConnectionException(
						"Error de inicializacion en los datos de la CAPK en la tabla de configuracion EST de EMV.");
			case 13:
				log.error("procesarComandoE06: fin - Respuesta del Pinpad - estatus: " + estatus);
				throw new SerialConnectionException(
						"No se puede actualizar la CAPK en la configuracion de la tabla EST pues ya existen 8 registros en la tabla EST.");
			case 70:
				log.error("procesarComandoE06: fin - Respuesta del Pinpad - estatus: " + estatus);
				throw new SerialConnectionException(EMPTY);
			default:
				break;
			}
			return;

		} catch (SerialConnectionException e) {
			log.fatal("error-procesarComandoE06", e);
			throw e;
		}
	}

	private String enviarYRecibirDelPinpadConETXySTX(final String mensaje, final String nombreDelMensaje)
			throws SerialConnectionException {
		return enviarYRecibirDelPinpad(mensaje, nombreDelMensaje, 2, 3);
	}

	private String enviarYRecibirDelPinpadConSIySO(final String mensaje, final String nombreDelMensaje)
			throws SerialConnectionException {
		return enviarYRecibirDelPinpad(mensaje, nombreDelMensaje, 15, 14);
	}

	private String enviarYRecibirDelPinpad(final String mensaje, final String nombreDelMensaje, final int cIni,
			final int cFin) throws SerialConnectionException {
		final int[] comando = construirComandoAPartirDe(mensaje, cIni, cFin);
		iniciarTimeout();
		String respuesta;
		try {

			try {
				if (!enviaElComando(comando, nombreDelMensaje)) {
					throw new SerialConnectionException(EMPTY);
				}

				respuesta = leerRespuesta(cIni, cFin);

				if (respuesta == null) {
					throw new SerialConnectionException(EMPTY);
				}
				if (log.isDebugEnabled()) {
					log.debug("LECTURA: " + respuesta);
				}
			} catch (final IOException e) {
				log.error("Error de entrada y salida al Pinpad Verifone", e);
				throw new SerialConnectionException(EMPTY);
			} catch (final SerialConnectionException e) {
				log.error("Error de conexion serial al Pinpad Verifone", e);
				if (e.getMessage().length() > 3) {
					throw new SerialConnectionException(EMPTY);
				}
				throw e;
			}

			return respuesta;
		} finally {
			try {
				closePort();
			} catch (SerialConnectionException e) {
				log.error("Error cerrando conexion al Pinpad Verifone", e);
			}
			finalizarTimeout();
		}
	}

	private void iniciarTimeout() {
		this.timeOutThread = new Thread(this);
		this.timeOutThread.start();
	}

	private void finalizarTimeout() {
		this.corriendo = false;
		try {
			this.timeOutThread.interrupt();
		} catch (SecurityException se) {
			log.warn("warning", se);
		}
		Thread.yield();
	}

	/**
	 * leerRespuesta
	 * 
	 * @param cIni
	 *            int
	 * @param cFin
	 *            int
	 * @return String
	 * @throws IOException
	 * @throws SerialConnectionException
	 */
	private String leerRespuesta(final int cIni, final int cFin) throws IOException, SerialConnectionException {
		final int[] respuesta = new int[2000];

		int i = 0;
		int caracterDeInicio = -1;
		int data = -1;
		int lrc = -1;
		int reintentos = 2;
		do {
			Util.sleep(configuracionPinpad.getRetardoEspera());
			do {
				if (conexionPinpad.inputStream.available() != 0) {
					caracterDeInicio = conexionPinpad.inputStream.read();
				}
			} while ((caracterDeInicio != cIni) && (caracterDeInicio != 4) && this.corriendo);
			if (!this.corriendo || caracterDeInicio == 4) {
				throw new SerialConnectionException("NORESP");
			}
			i = 0;
			do {
				Util.sleep(configuracionPinpad.getRetardoLectura());
				if (conexionPinpad.inputStream.available() > 0) {
					data = conexionPinpad.inputStream.read();
					respuesta[i++] = data;
				}
			} while ((data != cFin) && this.corriendo);

			if (!this.corriendo) {
				break;
			}
			while ((conexionPinpad.inputStream.available() == 0) && this.corriendo) {
				Util.sleep(configuracionPinpad.getRetardoLectura());
			}
			if (!this.corriendo) {
				break;
			}

			lrc = conexionPinpad.inputStream.read();
			final int[] mensajeParaCalcularLrc = new int[i];
			for (int j = 0; j < i; j++) {
				mensajeParaCalcularLrc[j] = respuesta[j];
			}

			if (log.isDebugEnabled()) {
				imprimirHex(mensajeParaCalcularLrc);
			}
			final int lrcCalculado = lrc(mensajeParaCalcularLrc);
			if (!lrcNoEsValido(lrc, lrcCalculado)) {
				conexionPinpad.outputStream.write(6);
				break;
			}
			if (reintentos <= 1) {
				conexionPinpad.outputStream.write(4);
				throw new SerialConnectionException(EMPTY);
			}
			conexionPinpad.outputStream.write(21);
		} while (--reintentos > 0 && this.corriendo);
		if (!this.corriendo) {
			log.debug("Dio timeout");
			throw new SerialConnectionException(EMPTY);
		}
		if (i < 1) {
			log.debug("El pinpad respondi\u00f3 un maneaje vacio!!!");
			throw new SerialConnectionException(EMPTY);
		}
		final StringBuffer s = new StringBuffer(i - 1);
		for (int j = 0; j < i - 1; j++) {
			s.append((char) respuesta[j]);
		}
		return s.toString();
	}

	private int lrc(final int[] mensaje) {
		int lrcCalculado = 0;
		if (mensaje.length > 0) {
			lrcCalculado = mensaje[0];
			for (int i = 1; i < mensaje.length; i++) {
				lrcCalculado = lrcCalculado ^ mensaje[i];
			}
		}
		return lrcCalculado;
	}

	private boolean lrcNoEsValido(final int lrcLeido, final int lrcCalculado) {
		if (lrcCalculado == lrcLeido) {
			return false;
		}
		if (lrcCalculado == 13 && lrcLeido == 10) {
			// Caso particular del pinpad Verifone: se calcula un LRC 0x0d, pero se recibe un 0x0a
			return false;
		}
		return true;
	}

	/**
	 * enviaElComando
	 * 
	 * @param comando
	 *            int[]
	 * @throws IOException
	 * @exception SerialConnectionException
	 * @return boolean
	 */
	private boolean enviaElComando(final int[] comando, final String nombre) throws IOException,
			SerialConnectionException {
		if (log.isDebugEnabled()) {
			imprimirHex(comando);
		}
		if (log.isDebugEnabled()) {
			log.debug("nombre:" + nombre);
		}
		int reintentos = 2;
		do {
			this.closePort();
			this.openPort(nombre);
			Util.sleep(configuracionPinpad.getRetardoEspera());
			for (int i = 0; i < comando.length; i++) {
				conexionPinpad.outputStream.write((byte) comando[i]);
			}
			Util.sleep(configuracionPinpad.getRetardoLectura());
			while (conexionPinpad.inputStream.available() == 0) {
				if (!this.corriendo) {
					return false;
				}
				Util.sleep(configuracionPinpad.getRetardoLectura());
			}
			while (conexionPinpad.inputStream.available() == 0) {
				Util.sleep(configuracionPinpad.getRetardoLectura());
			}
			final int data = conexionPinpad.inputStream.read();
			if (log.isDebugEnabled()) {
				log.debug(EMPTY + data);
			}
			if (data == 6) {
				// no reintente si encontro el ACK
				return true;
			}
		} while (--reintentos > 0);
		return false;
	}

	private int[] construirComandoAPartirDe(final String mensaje, final int cIni, final int cFin) {
		final int[] comandoParaCalcularLRC = new int[mensaje.length() + 1];
		final int[] comandoCompleto = new int[mensaje.length() + 3];
		comandoCompleto[0] = cIni;
		for (int i = 0; i < mensaje.length(); i++) {
			final int data = mensaje.charAt(i);
			comandoParaCalcularLRC[i] = data;
			comandoCompleto[i + 1] = data;
		}
		comandoParaCalcularLRC[comandoParaCalcularLRC.length - 1] = cFin;
		comandoCompleto[comandoCompleto.length - 2] = cFin;

		final int lrcDelComando = lrc(comandoParaCalcularLRC);
		comandoCompleto[comandoCompleto.length - 1] = lrcDelComando;
		return comandoCompleto;
	}

	private String leerTrackDeLaTarjeta() throws SerialConnectionException {
		String mensaje = null;
		if (configuracionPinpad.isEMV()) {
			mensaje = EMPTY;
		} else {
			mensaje = EMPTY;
		}
		String respuesta = "";
		try {
			respuesta = enviarYRecibirDelPinpadConETXySTX(mensaje, "leerTrackDeLaTarjeta");
		} catch (final Exception e) {
			respuesta = e.getMessage();
		}
		return respuesta;
	}

	private boolean fueLeidoPorBanda(final String datosDeLaTarjeta) {
		if (datosDeLaTarjeta != null && datosDeLaTarjeta.length() > 5) {
			final String estatusDeProcesamiento = datosDeLaTarjeta.substring(3, 5);
			return estatusDeProcesamiento.equals("00");
		}
		return false;
	}

	private boolean fueLeidoPorChip(final String datosDeLaTarjeta) {
		if (datosDeLaTarjeta != null && datosDeLaTarjeta.length() > 3) {
			final String estatusDeProcesamiento = datosDeLaTarjeta.substring(3, 5);
			return estatusDeProcesamiento.equals("02");
		}
		return false;
	}

	private Banda crearErrorDeObtenerDatosCon(final String datosDeLaTarjeta) {
		final int resp = Integer.parseInt(datosDeLaTarjeta.substring(3, 5));
		switch (resp) {
		// No leyó tarjeta
		case 70:
			// banda No Ip
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		case 71:
			// banda No Dedicado a EMV/BR
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		case 72:
			// banda Too Many Attempts
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		case 73:
			// banda Cancel Error
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		case 74:
			// banda EMV/BR Not Allowed
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		case 75:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: " + resp);
			return new Banda(EMPTY);
		default:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - No registrada - resp: " + resp);
			return new Banda(EMPTY);
		}
	}

}
