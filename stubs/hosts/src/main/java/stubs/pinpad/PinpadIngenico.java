package stubs.pinpad;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import b2b.util.BcdLib;

/**
 * Stand-in of the Ingenico pinpad the terminal (comm/serial/Ingenico) talks to over a serial line.
 * Frames: STX, command (3 ASCII), data length (2 bytes, big-endian), data, ETX, LRC (XOR of the
 * bytes after STX up to ETX). A good frame is answered with ACK and, except DSP, with a frame of
 * the same command whose first data byte is the status; a bad one with NAK. EMV public keys sent
 * with KEY are kept (getLlaves), KEY with data 0 erases them. The card is the one
 * given on the command line (key=value):
 * <ul>
 * <li>pista2 (track 2, '=' as separator), pista1 (optional), pin (PIN block, 16 hex digits, the one
 * the card holder's PIN gives: entry is not simulated; without it no PIN is captured)</li>
 * <li>lectura: banda (swiped), chip (inserted; online PIN when pin is given) or fallback (the chip
 * fails and the next read is a swipe)</li>
 * <li>aid: application of the chip (default A0000000031010)</li>
 * </ul>
 * The chip data (field 55) are built from the tags the terminal asks for, with the amount, date and
 * transaction type of its ICA/ICB, an application counter and a cryptogram over them; IC1 gives TC
 * (9F27 40) when the host approved ("00") and AAC (00) otherwise.
 *
 * Start: java stubs.pinpad.PinpadIngenico DEVICE pista2=4540000000000001=27122011234567890000 lectura=banda [pin=..]
 */
public class PinpadIngenico extends DispositivoSerial {
	private static final Logger log = LogManager.getLogger(PinpadIngenico.class);

	private static final String VERSION = "PINPAD 02.04.00";
	private static final String SERIAL = "12345678";

	private final String pista2;
	private final String pista1;
	private final String pinBlock;
	private final String lectura;
	private final String aid;

	/** La proxima lectura de una tarjeta con fallback es por banda */
	private boolean fallbackPendiente;
	/** Datos del chip de la transaccion en curso: etiqueta -> valor hexadecimal */
	private final Map<String, String> chip = new HashMap<String, String>();
	private int contadorAplicacion;
	private String codigoMoneda = "0937";
	private final SecureRandom azar = new SecureRandom();
	/** Llaves publicas EMV cargadas con KEY: RID-indice */
	private final List<String> llaves = new ArrayList<String>();

	public PinpadIngenico(String puerto, String pista2, String pista1, String pinBlock, String lectura, String aid) {
		super(puerto);
		this.pista2 = pista2.replace('D', '=');
		this.pista1 = pista1;
		this.pinBlock = pinBlock;
		this.lectura = lectura;
		this.aid = aid;
	}

	@Override
	protected void atender() throws IOException {
		byte[] cabecera = new byte[6];
		cabecera[0] = STX;
		for (int i = 1; i < 6; i++) {
			int dato = leer(ESPERA_ENTRE_BYTES);
			if (dato < 0) {
				escribir(NAK);
				return;
			}
			cabecera[i] = (byte) dato;
		}
		int longitud = ((cabecera[4] & 0xFF) << 8) | (cabecera[5] & 0xFF);
		byte[] trama = new byte[longitud + 8];
		System.arraycopy(cabecera, 0, trama, 0, 6);
		for (int i = 6; i < trama.length; i++) {
			int dato = leer(ESPERA_ENTRE_BYTES);
			if (dato < 0) {
				escribir(NAK);
				return;
			}
			trama[i] = (byte) dato;
		}
		if (trama[trama.length - 2] != ETX || (trama[trama.length - 1] & 0xFF) != lrc(trama, 1, trama.length - 1)) {
			escribir(NAK);
			return;
		}
		escribir(ACK);
		String comando = new String(trama, 1, 3, "ISO-8859-1");
		byte[] datos = new byte[longitud];
		System.arraycopy(trama, 6, datos, 0, longitud);
		log.info("Comando " + comando + " (" + longitud + " bytes)");
		byte[] respuesta = responder(comando, datos);
		if (respuesta != null) {
			byte[] salida = new byte[respuesta.length + 8];
			salida[0] = STX;
			System.arraycopy(trama, 1, salida, 1, 3);
			salida[4] = (byte) (respuesta.length >> 8);
			salida[5] = (byte) respuesta.length;
			System.arraycopy(respuesta, 0, salida, 6, respuesta.length);
			salida[salida.length - 2] = ETX;
			salida[salida.length - 1] = (byte) lrc(salida, 1, salida.length - 1);
			escribir(salida);
		}
	}

	/** Los datos de la respuesta (el primero es el estado), o null si el comando solo lleva ACK */
	private byte[] responder(String comando, byte[] datos) {
		if ("CF0".equals(comando)) {
			codigoMoneda = BcdLib.bytes_hexStr(new byte[] { datos[0], datos[1] });
			byte[] r = new byte[27];
			System.arraycopy(BcdLib.hexStr_bytes(SERIAL), 0, r, 3, 4);
			texto(r, 8, VERSION, 19);
			return r;
		} else if ("CF1".equals(comando)) {
			byte[] r = new byte[54];
			texto(r, 3, "00" + SERIAL, 10);
			texto(r, 13, VERSION, 19);
			texto(r, 32, "MOD01", 6);
			texto(r, 39, "SO 01.00", 9);
			texto(r, 48, "EMV 4", 6);
			return r;
		} else if ("ICA".equals(comando)) {
			return leerTarjeta(datos);
		} else if ("ICB".equals(comando)) {
			chip.put("9F02", BcdLib.bytes_hexStr(copia(datos, 0, 6)));
			chip.put("9F26", criptograma());
			byte[] tlv = tlv(chip.containsKey("etiquetas") ? chip.get("etiquetas") : "");
			byte[] r = new byte[138 + tlv.length];
			if (pinEnLinea()) {
				System.arraycopy(BcdLib.hexStr_bytes(pinBlock), 0, r, 128, 8);
			}
			r[136] = (byte) (tlv.length >> 8);
			r[137] = (byte) tlv.length;
			System.arraycopy(tlv, 0, r, 138, tlv.length);
			return r;
		} else if ("PIN".equals(comando)) {
			byte[] r = new byte[9];
			if (pinBlock.length() == 0) {
				r[0] = 18; // no se capturo PIN
			} else {
				System.arraycopy(BcdLib.hexStr_bytes(pinBlock), 0, r, 1, 8);
			}
			return r;
		} else if ("IC1".equals(comando)) {
			return terminarChip(datos);
		} else if ("DSP".equals(comando)) {
			log.info("Pantalla: " + new String(datos, 1, datos.length - 1));
			return null;
		} else if ("KEY".equals(comando)) {
			if (datos[0] == 0) {
				llaves.clear();
			} else {
				llaves.add(BcdLib.bytes_hexStr(copia(datos, 3, 5)) + "-" + BcdLib.bytes_hexStr(copia(datos, 1, 1)));
			}
			return new byte[1];
		} else if ("LWK".equals(comando) || "RMV".equals(comando) || "aid".equals(comando)) {
			return new byte[1];
		}
		return new byte[] { 21 }; // longitud o formato de mensaje
	}

	/** ICA: lee la tarjeta segun la forma de lectura dada */
	private byte[] leerTarjeta(byte[] datos) {
		byte[] r = new byte[128];
		if ("fallback".equals(lectura) && !fallbackPendiente) {
			fallbackPendiente = true;
			r[0] = 4;
			return r;
		}
		String pista = pista2.replace('=', 'D');
		byte[] t2 = BcdLib.hexStr_bytes(pista.length() % 2 == 0 ? pista : pista + "F");
		r[20] = (byte) t2.length;
		System.arraycopy(t2, 0, r, 21, t2.length);
		if ("chip".equals(lectura)) {
			iniciarChip(datos, pista);
			r[127] = (byte) (pinEnLinea() ? 0x04 : 0);
		} else {
			r[0] = (byte) (fallbackPendiente ? 5 : 6);
			fallbackPendiente = false;
			byte[] t1 = pista1.getBytes();
			r[41] = (byte) t1.length;
			System.arraycopy(t1, 0, r, 42, t1.length);
		}
		return r;
	}

	private boolean pinEnLinea() {
		return "chip".equals(lectura) && pinBlock.length() > 0;
	}

	/** Datos del chip al insertar la tarjeta, con los de la transaccion que trae el ICA */
	private void iniciarChip(byte[] datos, String pista) {
		String fechaHora = BcdLib.bytes_hexStr(copia(datos, 32, 7));
		String pan = pista.substring(0, pista.indexOf('D'));
		String vencimiento = pista.substring(pan.length() + 1, pan.length() + 5);
		contadorAplicacion++;
		chip.clear();
		chip.put("etiquetas", BcdLib.bytes_hexStr(copia(datos, 86, datos.length - 86)));
		chip.put("4F", aid);
		chip.put("84", aid);
		chip.put("5A", pan.length() % 2 == 0 ? pan : pan + "F");
		chip.put("57", pista.length() % 2 == 0 ? pista : pista + "F");
		chip.put("5F24", vencimiento + "31");
		chip.put("5F34", "01");
		chip.put("5F28", "0862");
		chip.put("5F2A", codigoMoneda);
		chip.put("9F1A", "0862");
		chip.put("82", "1800");
		chip.put("95", "0000000000");
		chip.put("9B", "E800");
		chip.put("9A", fechaHora.substring(2, 8));
		chip.put("9F21", fechaHora.substring(8, 14));
		chip.put("9C", BcdLib.bytes_hexStr(copia(datos, 53, 1)));
		chip.put("9F02", BcdLib.bytes_hexStr(copia(datos, 39, 6)));
		chip.put("9F03", BcdLib.bytes_hexStr(copia(datos, 45, 6)));
		chip.put("9F36", String.format("%04X", contadorAplicacion));
		chip.put("9F37", String.format("%08X", azar.nextInt()));
		chip.put("9F41", String.format("%08d", contadorAplicacion));
		chip.put("9F10", "06010A03A00000");
		chip.put("9F33", "E0F8C8");
		chip.put("9F34", pinEnLinea() ? "420300" : "1E0300");
		chip.put("9F35", "22");
		chip.put("9F09", "0096");
		chip.put("9F1E", BcdLib.bytes_hexStr(SERIAL.getBytes()));
		chip.put("9F39", "05");
		chip.put("9F27", "80"); // ARQC: la tarjeta pide autorizacion en linea
		chip.put("9F26", criptograma());
	}

	/** IC1: la tarjeta termina con la respuesta del host (TC si aprobo, AAC si no) */
	private byte[] terminarChip(byte[] datos) {
		String codigo = new String(datos, 1, 2);
		boolean aprobada = datos[0] == 0 && "00".equals(codigo);
		int n = ((datos[48] & 0xFF) << 8) | (datos[49] & 0xFF);
		chip.put("8A", BcdLib.bytes_hexStr(codigo.getBytes()));
		chip.put("9F27", aprobada ? "40" : "00");
		chip.put("9F26", criptograma());
		byte[] tlv = tlv(BcdLib.bytes_hexStr(copia(datos, 50, n)));
		byte[] r = new byte[49 + tlv.length];
		r[47] = (byte) (tlv.length >> 8);
		r[48] = (byte) tlv.length;
		System.arraycopy(tlv, 0, r, 49, tlv.length);
		return r;
	}

	/** Los primeros 8 bytes del SHA-256 de monto, fecha, contador, numero impredecible y tipo */
	private String criptograma() {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			String base = chip.get("9F02") + chip.get("9A") + chip.get("9F36") + chip.get("9F37") + chip.get("9F27");
			return BcdLib.bytes_hexStr(copia(md.digest(BcdLib.hexStr_bytes(base)), 0, 8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Cadena TLV con las etiquetas pedidas que el chip tiene */
	private byte[] tlv(String etiquetas) {
		StringBuilder tlv = new StringBuilder();
		for (String etiqueta : etiquetas(etiquetas)) {
			String valor = chip.get(etiqueta);
			if (valor != null) {
				tlv.append(etiqueta).append(String.format("%02X", valor.length() / 2)).append(valor);
			}
		}
		return BcdLib.hexStr_bytes(tlv.toString());
	}

	/** Separa una lista de etiquetas BER (hexadecimal) */
	private static List<String> etiquetas(String lista) {
		List<String> etiquetas = new ArrayList<String>();
		int i = 0;
		while (i + 2 <= lista.length()) {
			int fin = i + 2;
			if ((Integer.parseInt(lista.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
				while (fin + 2 <= lista.length() && (Integer.parseInt(lista.substring(fin, fin + 2), 16) & 0x80) != 0) {
					fin += 2;
				}
				fin += 2;
			}
			etiquetas.add(lista.substring(i, Math.min(fin, lista.length())).toUpperCase());
			i = fin;
		}
		return etiquetas;
	}

	private static byte[] copia(byte[] datos, int desde, int largo) {
		byte[] r = new byte[Math.max(0, Math.min(largo, datos.length - desde))];
		System.arraycopy(datos, desde, r, 0, r.length);
		return r;
	}

	/** Texto ASCII de largo fijo (rellenado con espacios) en la posicion dada */
	private static void texto(byte[] r, int pos, String texto, int largo) {
		for (int i = 0; i < largo; i++) {
			r[pos + i] = (byte) (i < texto.length() ? texto.charAt(i) : ' ');
		}
	}

	public List<String> getLlaves() {
		return new ArrayList<String>(llaves);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("uso: PinpadIngenico DISPOSITIVO pista2=.. [pista1=..] [pin=..] [lectura=banda|chip|fallback] [aid=..]");
			System.exit(1);
		}
		new PinpadIngenico(args[0], opcion(args, "pista2", ""), opcion(args, "pista1", ""), opcion(args, "pin", ""),
				opcion(args, "lectura", "banda"), opcion(args, "aid", "A0000000031010")).iniciar();
		Thread.currentThread().join();
	}
}
