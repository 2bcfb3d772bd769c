/*
 * The constructor loads each data-file line, split on "|" with trailing empty columns kept, into a
 * map keyed by the trimmed service number; the stored row is changed in place, so column 3 (the
 * total) falls with each PAGO, to "0.00" when the payment reaches it, and rises again when the
 * payment is cancelled or reversed. Each POST body is parsed as JSON and handed to the
 * synchronized responder; other methods get 405, and any exception gives 500. PAGO is approved
 * even for a number missing from the file. Every approval, including the cancellation or reversal
 * itself, is appended to one list with the next olbID counting from 1001, and providerAuth drops
 * its first digit, so the first approval gives "001".
 */
package stubs.olb;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the OLB transaction server (bill payment) that 003_olbpos posts to; for tests and
 * local runs, not the real host. One POST handler on any path, JSON in and out, switching on
 * trxCode: CONSULTA answers the balances its data file holds for the service number (providerItem;
 * unknown number "14"); PAGO approves each item, echoing providerId, providerService, providerItem
 * and providerAmount, and lowers the number's total balance; ANULACION cancels the approved
 * operation of trxOriginalOLBId and REVERSO the payment of trxOriginalSequence/trxOriginalDate of
 * that terminal ("OB20" when it holds no such approved operation). Any other trxCode gets header
 * status "12". Every approved operation gets an olbID and is kept in memory.
 *
 * Start: java stubs.olb.ServidorOlb PORT DATA_FILE
 * Data file lines: SERVICE_NUMBER|OVERDUE|CURRENT|TOTAL|CUSTOMER_NAME (# starts a comment).
 */
public class ServidorOlb {

	private static final Logger log = LogManager.getLogger(ServidorOlb.class);

	public static final String CONSULTA = "CONSULTA";
	public static final String PAGO = "PAGO";
	public static final String ANULACION = "ANULACION";
	public static final String REVERSO = "REVERSO";

	/** An approved operation: query or payment. */
	static class Aprobada {
		long olbID;
		String trxCode;
		String terminal;
		String secuencia;
		String fecha;
		String item;
		BigDecimal monto;
		boolean anulada;
	}

	private final HttpServer servidor;
	private final Map<String, String[]> saldos = new HashMap<String, String[]>();
	private final List<Aprobada> aprobadas = new ArrayList<Aprobada>();
	private long ultimoOlbID = 1000;

	public ServidorOlb(int puerto, File datos) throws Exception {
		BufferedReader entrada = new BufferedReader(new InputStreamReader(new FileInputStream(datos), "UTF-8"));
		try {
			String linea;
			while ((linea = entrada.readLine()) != null) {
				if (linea.trim().length() == 0 || linea.startsWith("#"))
					continue;
				String[] c = linea.split("\\|", -1);
				saldos.put(c[0].trim(), c);
			}
		} finally {
			entrada.close();
		}
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				atender(ex);
			}
		});
		servidor.start();
		log.info("Servidor OLB escuchando en 127.0.0.1:" + getPuerto());
	}

	public int getPuerto() {
		return servidor.getAddress().getPort();
	}

	public void detener() {
		servidor.stop(0);
	}

	private void atender(HttpExchange ex) {
		try {
			int estado = 200;
			String cuerpo;
			if (!"POST".equals(ex.getRequestMethod())) {
				estado = 405;
				cuerpo = "";
			} else {
				String peticion = leer(ex.getRequestBody());
				log.info("Peticion: " + peticion);
				cuerpo = responder(new JSONObject(peticion)).toString();
				log.info("Respuesta: " + cuerpo);
			}
			byte[] bytes = cuerpo.getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
			OutputStream salida = ex.getResponseBody();
			salida.write(bytes);
			salida.close();
		} catch (Exception e) {
			log.error("Error atendiendo la peticion", e);
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception e1) {
				log.error(e1);
			}
		} finally {
			ex.close();
		}
	}

	synchronized JSONObject responder(JSONObject req) throws Exception {
		String trxCode = req.optString("trxCode");
		JSONObject resp = new JSONObject();
		resp.put("trxDate", req.optString("trxDate"));
		resp.put("trxTime", req.optString("trxTime"));
		resp.put("trxSequence", req.optString("trxSequence"));
		resp.put("trxStatusCode", "00");
		resp.put("trxStatusMsg", "");
		JSONArray items = new JSONArray();
		JSONArray pedidos = req.optJSONArray("item");

		if (CONSULTA.equals(trxCode) || PAGO.equals(trxCode)) {
			for (int i = 0; pedidos != null && i < pedidos.length(); i++) {
				JSONObject pedido = pedidos.getJSONObject(i);
				JSONObject item = eco(pedido);
				String numero = pedido.optString("providerItem");
				String[] saldo = saldos.get(numero);
				if (CONSULTA.equals(trxCode) && saldo == null) {
					rechazar(item, "14", "Numero de servicio no encontrado");
				} else {
					Aprobada a = aprobar(req, trxCode, numero, new BigDecimal(pedido.optString("providerAmount", "0")));
					item.put("olbID", a.olbID);
					item.put("statusCode", "00");
					item.put("statusMsg", "");
					item.put("providerResponseCode", "00");
					item.put("providerMessage", "");
					item.put("providerAuth", String.valueOf(a.olbID).substring(1));
					if (PAGO.equals(trxCode) && saldo != null)
						saldo[3] = a.monto.compareTo(new BigDecimal(saldo[3])) >= 0 ? "0.00"
								: new BigDecimal(saldo[3]).subtract(a.monto).toString();
					if (saldo != null) {
						item.put("providerBalanceOver", saldo[1]);
						item.put("providerBalancePartial", saldo[2]);
						item.put("providerBalanceTotal", saldo[3]);
						JSONObject parametros = item.optJSONObject("parameters");
						if (parametros == null) {
							parametros = new JSONObject();
							item.put("parameters", parametros);
						}
						parametros.put("item_amountPrepaid", saldo[3]);
						parametros.put("item_nombre_cliente", saldo.length > 4 ? saldo[4] : "");
					}
				}
				items.put(item);
			}
		} else if (ANULACION.equals(trxCode) || REVERSO.equals(trxCode)) {
			JSONObject item = pedidos != null && pedidos.length() > 0 ? eco(pedidos.getJSONObject(0)) : new JSONObject();
			Aprobada original = null;
			for (Iterator<Aprobada> it = aprobadas.iterator(); it.hasNext() && original == null;) {
				Aprobada a = it.next();
				boolean es = ANULACION.equals(trxCode) ? a.olbID == req.optLong("trxOriginalOLBId", -1)
						: PAGO.equals(a.trxCode) && a.terminal.equals(req.optString("acqTerminal"))
								&& a.secuencia.equals(req.optString("trxOriginalSequence"))
								&& a.fecha.equals(req.optString("trxOriginalDate"));
				if (es && !a.anulada)
					original = a;
			}
			if (original == null) {
				rechazar(item, "OB20", "Transaccion original no encontrada");
			} else {
				original.anulada = true;
				String[] saldo = saldos.get(original.item);
				if (PAGO.equals(original.trxCode) && saldo != null)
					saldo[3] = new BigDecimal(saldo[3]).add(original.monto).toString();
				item.put("olbID", aprobar(req, trxCode, original.item, original.monto).olbID);
				item.put("statusCode", "00");
				item.put("statusMsg", "");
				item.put("providerResponseCode", "00");
			}
			items.put(item);
		} else {
			resp.put("trxStatusCode", "12");
			resp.put("trxStatusMsg", "Tipo de transaccion invalido [" + trxCode + "]");
		}
		resp.put("item", items);
		return resp;
	}

	private Aprobada aprobar(JSONObject req, String trxCode, String numero, BigDecimal monto) {
		Aprobada a = new Aprobada();
		a.olbID = ++ultimoOlbID;
		a.trxCode = trxCode;
		a.terminal = req.optString("acqTerminal");
		a.secuencia = req.optString("trxSequence");
		a.fecha = req.optString("trxDate");
		a.item = numero;
		a.monto = monto;
		aprobadas.add(a);
		return a;
	}

	/** The request item's own fields, answered unchanged. */
	private static JSONObject eco(JSONObject pedido) throws Exception {
		JSONObject item = new JSONObject();
		String[] campos = { "providerId", "providerService", "providerItem", "providerAmount" };
		for (int i = 0; i < campos.length; i++)
			item.putOpt(campos[i], pedido.opt(campos[i]));
		if (pedido.optJSONObject("parameters") != null)
			item.put("parameters", new JSONObject(pedido.getJSONObject("parameters").toString()));
		return item;
	}

	private static void rechazar(JSONObject item, String codigo, String mensaje) throws Exception {
		item.put("statusCode", codigo);
		item.put("statusMsg", mensaje);
		item.put("providerResponseCode", codigo);
		item.put("providerMessage", mensaje);
	}

	static String leer(InputStream entrada) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = entrada.read(buf)) > 0)
			bytes.write(buf, 0, n);
		return new String(bytes.toByteArray(), "UTF-8");
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Uso: java stubs.olb.ServidorOlb PUERTO ARCHIVO_DATOS");
			System.exit(2);
		}
		new ServidorOlb(Integer.parseInt(args[0]), new File(args[1]));
	}
}
