package stubs.autorizador;

import java.util.HashSet;
import java.util.Set;

import b2b.platform.base.IsoCmdTransport;
import stubs.autorizador.ServidorAutorizacion.Aprobada;
import stubs.autorizador.ServidorAutorizacion.Respuesta;
import stubs.autorizador.ServidorAutorizacion.Terminal;

/**
 * Answers of the authorisation-server stand-in for the terminal's payment products, made from the
 * request as the sales are (not the real host). Origin-destination purchases (C2P 138, P2C 137,
 * free payment 160, Zelle 164, transfer 128), Petro coupon (168/169) and the
 * change transactions (134, 150, 167) are approved by the stand-in's default answer. Registered
 * here: BioPago 199 (approved; declined with the device's code when the request carries one; a
 * void when it names SeqNumX), the void 161 of an approved SeqNumX, the crypto and Petro
 * pre-authorisations 154/165 (reference, wallet QR address and crypto amount at 1 unit per 100.00
 * of the amount) and their confirmations 155/166 (approved for a reference the pre-authorisation
 * gave), the Presidents pre-authorisation 158 and its confirmation 159 (approved for the reference
 * 158 gave), and on the card file the Cards purchase 180 and points exchange 319 (card sales),
 * balance and points 121, change 192 and points credit 318 (credited to the card), return of a
 * credit 361 (taken from it) and PIN change 153 (refused without the new PIN block).
 */
class RespuestasProductos {

	private RespuestasProductos() {
	}

	static void registrar(final ServidorAutorizacion s) {
		final Respuesta anulacion = new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				Aprobada a = t.aprobadas.get(ServidorAutorizacion.texto(req, "SeqNumX"));
				if (a == null || a.anulada) {
					ServidorAutorizacion.rechazar(resp, "12", "TRANSACCION INVALIDA");
					return;
				}
				a.anulada = true;
				s.aprobar(req, resp, t, a.pan, 0);
			}
		};
		s.registrar(161, anulacion);
		s.registrar(199, new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) throws Exception {
				if (ServidorAutorizacion.texto(req, "SeqNumX").length() > 0)
					anulacion.responder(req, resp, t);
				else if (ServidorAutorizacion.texto(req, "b039").length() > 0)
					ServidorAutorizacion.rechazar(resp, ServidorAutorizacion.texto(req, "b039"), "RECHAZADA POR BIOPAGO");
				else
					s.aprobar(req, resp, t, ServidorAutorizacion.texto(req, "CID"), monto(req));
			}
		});
		Respuesta preautorizacion = new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				long monto = monto(req);
				s.aprobar(req, resp, t, "", monto);
				String referencia = resp.getString("b037");
				resp.addField("Ref", referencia);
				resp.addField("qrurl", "pago:" + ServidorAutorizacion.texto(req, "CodigoCriptomoneda") + "?ref=" + referencia
						+ "&monto=" + monto);
				resp.addField("montocriptomoneda", String.format(java.util.Locale.US, "%.8f", monto / 10000.0));
				resp.addField("codigocriptomoneda", ServidorAutorizacion.texto(req, "CodigoCriptomoneda"));
			}
		};
		s.registrar(154, preautorizacion);
		s.registrar(165, preautorizacion);
		Respuesta confirmacion = new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				String referencia = ServidorAutorizacion.texto(req, "Ref");
				boolean dada = false;
				for (String seq : t.aprobadas.keySet())
					dada |= referencia.endsWith(String.format("%08d", Long.parseLong(seq.length() == 0 ? "0" : seq) % 100000000));
				if (!dada) {
					ServidorAutorizacion.rechazar(resp, "12", "TRANSACCION INVALIDA");
					return;
				}
				s.aprobar(req, resp, t, "", monto(req));
				resp.addField("Ref", referencia);
			}
		};
		s.registrar(155, confirmacion);
		s.registrar(166, confirmacion);
		// Presidents: the confirmation (159) carries in b037 (the customer's code, 8 digits) the
		// reference its pre-authorisation (158) got, the pre-authorisation's sequence
		final Set<String> referencias = new HashSet<String>();
		s.registrar(158, new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				s.aprobar(req, resp, t, "", monto(req));
				String referencia = resp.getString("b037");
				resp.addField("b037", referencia.substring(referencia.length() - 8));
				referencias.add(resp.getString("b037"));
			}
		});
		s.registrar(159, new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				if (referencias.remove(ServidorAutorizacion.texto(req, "b037")))
					s.aprobar(req, resp, t, "", monto(req));
				else
					ServidorAutorizacion.rechazar(resp, "12", "TRANSACCION INVALIDA");
			}
		});
		// Cards purchase, points exchange: paid from the card's balance, answered with the balances left
		Respuesta pagoCards = new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				s.venta(req, resp, t);
				Long saldo = s.disponible.get(ServidorAutorizacion.pan(req));
				if (saldo != null && "00".equals(resp.getString("b039"))) {
					resp.addField("Saldodisp", String.valueOf(saldo));
					resp.addField("saldo_puntos", String.valueOf(saldo));
				}
			}
		};
		s.registrar(180, pagoCards);
		s.registrar(319, pagoCards);
		s.registrar(121, new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				Long saldo = s.disponible.get(ServidorAutorizacion.pan(req));
				if (saldo == null)
					ServidorAutorizacion.rechazar(resp, "14", "TARJETA INVALIDA");
				else {
					resp.addField("Saldodisp", String.valueOf(saldo));
					resp.addField("saldo_puntos", String.valueOf(saldo));
					resp.addField("voucher", "<P1>CONSULTA DE SALDO<LF>CUENTA|" + ServidorAutorizacion.texto(req, "Ib003")
							+ "<LF>SALDO|" + saldo + "<LF></P1>");
				}
			}
		});
		// change and points credit raise the card's balance, the return of a credit lowers it
		Respuesta abono = new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				String pan = ServidorAutorizacion.pan(req);
				Long saldo = s.disponible.get(pan);
				long monto = ServidorAutorizacion.texto(req, "msgId").equals("361") ? -monto(req) : monto(req);
				if (saldo == null) {
					ServidorAutorizacion.rechazar(resp, "14", "TARJETA INVALIDA");
					return;
				}
				s.disponible.put(pan, Long.valueOf(saldo.longValue() + monto));
				s.aprobar(req, resp, t, pan, 0);
			}
		};
		s.registrar(192, abono);
		s.registrar(318, abono);
		s.registrar(361, abono);
		// PIN change: refused without the new PIN block
		s.registrar(153, new Respuesta() {
			public void responder(IsoCmdTransport req, IsoCmdTransport resp, Terminal t) {
				if (ServidorAutorizacion.texto(req, "b053").length() == 0)
					ServidorAutorizacion.rechazar(resp, "55", "PIN INVALIDO");
				else
					s.aprobar(req, resp, t, ServidorAutorizacion.pan(req), 0);
			}
		});
	}

	private static long monto(IsoCmdTransport req) {
		String monto = ServidorAutorizacion.texto(req, "b004");
		return Long.parseLong(monto.length() == 0 ? "0" : monto);
	}
}
