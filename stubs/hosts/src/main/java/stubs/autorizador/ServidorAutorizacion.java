package stubs.autorizador;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import b2b.formatters.hibrido.Formatter;
import b2b.platform.base.IsoCmdTransport;

/**
 * Stand-in for the authorisation server (merchant server) the terminal engine talks to, for tests
 * and local runs; not the real host. Listens on a loopback port; one TCP connection per message,
 * each framed by a 2-byte big-endian length. Each request is decoded with the project's own
 * Formatter and the terminal's iso.xml and answered from its fields: it echoes seqnum and vtid,
 * keeps per terminal the approved transactions of the open batch, approves a card sale (also a
 * cash advance 193 and a purchase plus change 197, its change included) when the
 * card is in its card file and the amount is within the card's available amount (lowering it),
 * else declines ("14" unknown card, "51" over the available amount); a reversal (111) undoes the
 * transaction of SeqNumX, a void (163) cancels an approved SeqNumX, a settlement (115) answers
 * the batch totals and opens a new batch, EMV key download (107) serves the keys of its key file;
 * tests, logons and advices answer "00"; any other transcode with an amount is approved with the
 * same reply fields and joins the batch.
 * Per-transcode answers are registered with registrar(transcode, Respuesta).
 *
 * Start: java stubs.autorizador.ServidorAutorizacion PORT ISO_XML CARD_FILE KEY_FILE
 * Card file lines: PAN AVAILABLE_AMOUNT_IN_CENTS. Key file lines:
 * RID;INDEX;EXPONENT;EXPIRY;MODULUS;HASH. Lines starting with # are comments.
 */
public class ServidorAutorizacion {

	private static final Logger log = LogManager.getLogger(ServidorAutorizacion.class);

	/** Acquirer name given in replies; the terminal's 2vposconf.ini [payments] names it. */
	public static final String ADQUIRIENTE = "BANCOPRUEBA";

	/** Answers one request: fills the reply (already holding the common fields) from it. */
	public interface Respuesta {
		void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal terminal) throws Exception;
	}

	/** One approved transaction of an open batch. */
	public static class Aprobada {
		public final int transcode;
		public final String pan;
		public final long monto;
		public boolean anulada;

		Aprobada(int transcode, String pan, long monto) {
			this.transcode = transcode;
			this.pan = pan;
			this.monto = monto;
		}
	}

	/** State of one terminal: its batch number and the approved transactions by sequence. */
	public static class Terminal {
		public int lote = 1;
		public final Map<String, Aprobada> aprobadas = new LinkedHashMap<String, Aprobada>();
	}

	private final ServerSocket servidor;
	private final File isoXml;
	final Map<String, Long> disponible = new HashMap<String, Long>();
	private final List<String[]> llaves = new ArrayList<String[]>();
	private final Map<String, Terminal> terminales = new HashMap<String, Terminal>();
	private final Map<Integer, Respuesta> respuestas = new HashMap<Integer, Respuesta>();
	private int autorizacion = 0;
	private final SecureRandom azar = new SecureRandom();
	private Thread hilo;

	public ServidorAutorizacion(int puerto, File isoXml, File tarjetas, File archivoLlaves) throws IOException {
		this.isoXml = isoXml;
		for (String[] t : leer(tarjetas, "\\s+"))
			disponible.put(t[0], Long.valueOf(t[1]));
		if (archivoLlaves != null)
			llaves.addAll(leer(archivoLlaves, ";"));
		servidor = new ServerSocket(puerto, 50, InetAddress.getByName("127.0.0.1"));

		Respuesta venta = new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				venta(req, resp, t);
			}
		};
		for (int tc : new int[] { 135, 136, 140, 141, 145, 191, 193, 196, 197 })
			registrar(tc, venta);
		Respuesta acuse = new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
			}
		};
		// Tests, logons and advices: "00" and the common fields, nothing joins the batch.
		for (int tc : new int[] { 101, 103, 104, 516, 517, 518 })
			registrar(tc, acuse);
		// Logons (108, and 151 before a PIN transaction) hand the terminal a new working key for
		// the pinpad and the index of the master key it is under.
		Respuesta logon = new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				resp.addField("PinPadIdx", "1");
				resp.addField("wk", String.format("%016X", azar.nextLong()));
			}
		};
		registrar(108, logon);
		registrar(151, logon);
		registrar(111, new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				Aprobada a = t.aprobadas.remove(texto(req, "SeqNumX"));
				if (a != null && !a.anulada)
					devolver(a);
			}
		});
		registrar(163, new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				Aprobada a = t.aprobadas.get(texto(req, "SeqNumX"));
				if (a == null || a.anulada) {
					rechazar(resp, "12", "TRANSACCION INVALIDA");
					return;
				}
				a.anulada = true;
				devolver(a);
				aprobar(req, resp, t, a.pan, 0);
			}
		});
		registrar(115, new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				int cantidad = 0;
				long total = 0;
				for (Aprobada a : t.aprobadas.values())
					if (!a.anulada && a.monto > 0) {
						cantidad++;
						total += a.monto;
					}
				resp.addField("batchnum", t.lote);
				resp.addField("CodigoVerificador", String.valueOf(cantidad) + total);
				resp.addField("voucher", "<P1>CIERRE DE LOTE " + t.lote + "<LF>TERMINAL " + texto(req, "vtid")
						+ "<LF>TRANSACCIONES " + cantidad + "<LF>TOTAL " + total + "</P1>");
				t.lote++;
				t.aprobadas.clear();
			}
		});
		registrar(107, new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				String ib003 = texto(req, "Ib003");
				int indice = Integer.parseInt(ib003.substring(4, 6));
				if (indice >= llaves.size()) {
					rechazar(resp, "12", "TRANSACCION INVALIDA");
					return;
				}
				String[] k = llaves.get(indice);
				resp.addField("keyRid", k[0]);
				resp.addField("keyIndex", k[1]);
				resp.addField("keyExponent", k[2]);
				resp.addField("keyExpDate", k[3]);
				resp.addField("keyValueEMV", k[4]);
				resp.addField("keyLength", k[4].length() / 2);
				resp.addField("hash", k[5]);
				resp.addField("indLlaveCompuesta", "0");
				resp.addField("Ib003", ib003.substring(0, 4) + (indice + 1 < llaves.size() ? "01" : "00"));
			}
		});
		RespuestasProductos.registrar(this);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("uso: ServidorAutorizacion PUERTO ISO_XML ARCHIVO_TARJETAS [ARCHIVO_LLAVES]");
			System.exit(1);
		}
		ServidorAutorizacion s = new ServidorAutorizacion(Integer.parseInt(args[0]), new File(args[1]),
				new File(args[2]), args.length > 3 ? new File(args[3]) : null);
		System.out.println("Autorizador escuchando en 127.0.0.1:" + s.getPuerto());
		s.atender();
	}

	public void registrar(int transcode, Respuesta respuesta) {
		respuestas.put(transcode, respuesta);
	}

	public int getPuerto() {
		return servidor.getLocalPort();
	}

	/** Serves in a background thread until detener. */
	public void iniciar() {
		hilo = new Thread(new Runnable() {
			public void run() {
				atender();
			}
		}, "autorizador");
		hilo.setDaemon(true);
		hilo.start();
	}

	public void detener() throws Exception {
		servidor.close();
		if (hilo != null)
			hilo.join(5000);
	}

	private void atender() {
		while (!servidor.isClosed()) {
			try {
				Socket s = servidor.accept();
				try {
					s.setSoTimeout(10000);
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] trama = new byte[in.readUnsignedShort()];
					in.readFully(trama);
					byte[] respuesta = responder(trama);
					OutputStream out = s.getOutputStream();
					out.write(new byte[] { (byte) (respuesta.length >> 8), (byte) respuesta.length });
					out.write(respuesta);
					out.flush();
				} finally {
					s.close();
				}
			} catch (Exception e) {
				if (!servidor.isClosed())
					log.error("atender", e);
			}
		}
	}

	synchronized byte[] responder(byte[] trama) throws Exception {
		Formatter fmt = new Formatter();
		fmt.setXMLFile(isoXml);
		IsoCmdTransport req = fmt.decode(trama);
		log.info("Solicitud: " + req);

		IsoCmdTransport resp = new IsoCmdTransport();
		resp.addField("TPDU", texto(req, "TPDU"));
		resp.addField("Dest Add", texto(req, "Org Add"));
		resp.addField("Org Add", texto(req, "Dest Add"));
		String mti = texto(req, "IMsgType");
		resp.addField("IMsgType", mti.substring(0, 2) + (char) (mti.charAt(2) + 1) + mti.substring(3));
		resp.addField("seqnum", texto(req, "SeqNum"));
		resp.addField("vtid", texto(req, "vtid"));
		resp.addField("b039", "00");
		resp.addField("PaymentRespcode", "APROBADA");
		Date ahora = new Date();
		resp.addField("b012", new SimpleDateFormat("HHmmss").format(ahora));
		resp.addField("b013", new SimpleDateFormat("MMdd").format(ahora));
		Terminal t = terminales.get(texto(req, "vtid"));
		if (t == null) {
			t = new Terminal();
			terminales.put(texto(req, "vtid"), t);
		}
		int transcode = Integer.parseInt(texto(req, "msgId"));
		Respuesta r = respuestas.get(transcode);
		if (r != null)
			r.responder(req, resp, t);
		else if (req.getString("b004") != null)
			aprobar(req, resp, t, pan(req), Long.parseLong(req.getString("b004")));
		log.info("Respuesta: " + resp);
		return fmt.encode(resp);
	}

	/** A card sale: known card and amount within its available amount. */
	void venta(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
		String pan = pan(req);
		long monto = Long.parseLong(texto(req, "b004").length() == 0 ? "0" : texto(req, "b004"));
		// a purchase plus change (197) pays the change (b054) from the card too
		if (texto(req, "msgId").equals("197") && texto(req, "b054").length() > 0)
			monto += Long.parseLong(texto(req, "b054"));
		Long saldo = disponible.get(pan);
		if (saldo == null)
			rechazar(resp, "14", "TARJETA INVALIDA");
		else if (monto > saldo.longValue())
			rechazar(resp, "51", "FONDOS INSUFICIENTES");
		else {
			disponible.put(pan, Long.valueOf(saldo.longValue() - monto));
			aprobar(req, resp, t, pan, monto);
		}
	}

	/** Approval fields made from the request; the transaction joins the open batch. */
	void aprobar(IsoCmdTransport req, IsoCmdTransport resp, Terminal t, String pan, long monto) {
		String seq = texto(req, "SeqNum");
		String aut = String.format("%06d", ++autorizacion % 1000000);
		String referencia = resp.getString("b013") + String.format("%08d", Long.parseLong(seq.length() == 0 ? "0" : seq) % 100000000);
		t.aprobadas.put(seq, new Aprobada(Integer.parseInt(texto(req, "msgId")), pan, monto));
		String vtid = texto(req, "vtid");
		resp.addField("b038", aut);
		resp.addField("b037", referencia);
		resp.addField("b041", vtid);
		resp.addField("b042", "AF" + vtid);
		resp.addField("batchnum", t.lote);
		resp.addField("authname", req.getString("authname") != null && req.getString("authname").length() > 0
				? req.getString("authname") : ADQUIRIENTE);
		String marca = pan.startsWith("4") ? "VISA" : pan.startsWith("5") ? "MASTERCARD" : "TARJETA";
		resp.addField("cardname", marca);
		String oculto = pan.length() > 4 ? "************".substring(0, Math.min(12, pan.length() - 4)) + pan.substring(pan.length() - 4) : pan;
		resp.addField("voucher", "<P1>" + ADQUIRIENTE + "<LF>" + texto(req, "mensaje").toUpperCase() + "<LF>TERMINAL:|" + vtid
				+ "|LOTE:|" + t.lote + "<LF>" + marca + "|" + oculto + "<LF>FECHA:|" + resp.getString("b013") + "|HORA:|"
				+ resp.getString("b012") + "<LF>SEC:|" + seq + "|REF:|" + referencia + "|APROB:|" + aut + "<LF>MONTO:|"
				+ monto + "<LF>@ultimo</P1>");
	}

	static void rechazar(IsoCmdTransport resp, String codigo, String texto) {
		resp.addField("b039", codigo);
		resp.addField("PaymentRespcode", texto);
	}

	private void devolver(Aprobada a) {
		Long saldo = disponible.get(a.pan);
		if (saldo != null && a.monto > 0)
			disponible.put(a.pan, Long.valueOf(saldo.longValue() + a.monto));
	}

	/** The card number of b002, or of track 2 up to its separator. */
	static String pan(IsoCmdTransport req) {
		String pan = texto(req, "b002");
		if (pan.length() == 0) {
			pan = texto(req, "b035");
			for (int i = 0; i < pan.length(); i++)
				if (!Character.isDigit(pan.charAt(i)))
					return pan.substring(0, i);
		}
		return pan;
	}

	static String texto(IsoCmdTransport iso, String campo) {
		String valor = iso.getString(campo);
		return valor == null ? "" : valor.trim();
	}

	private static List<String[]> leer(File archivo, String separador) throws IOException {
		List<String[]> filas = new ArrayList<String[]>();
		BufferedReader r = new BufferedReader(new FileReader(archivo));
		try {
			for (String linea = r.readLine(); linea != null; linea = r.readLine()) {
				linea = linea.trim();
				if (linea.length() > 0 && !linea.startsWith("#"))
					filas.add(linea.split(separador));
			}
		} finally {
			r.close();
		}
		return filas;
	}
}
