/*
 * Builds the plain-text receipts a point-of-sale terminal prints and stores: approved ones from
 * host-sent text, rejection and reversal slips through VoucherRechazo subclasses, a fallback slip
 * when no receipt was assigned, and a merged balance inquiry slip. Most builders return a
 * two-element array with the merchant copy at index 0 and the client copy at index 1, the order
 * guardarVoucher reads. guardarVoucher writes those copies to the per-sequence voucher file and to
 * ultTxnProc.txt, and for approved transactions to vpos.txt. It opens and writes through retry
 * helpers, and their failures surface as VPosException codes. All members are static and keep no
 * state besides the logger.
 */
package ve.com.megasoft.voucher;

import emv.asn.ber.BerTlvChain;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Iso8583;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilField55;
import ve.com.megasoft.util.UtilFile;

public class VoucherConstructor {
	private static final Logger log = LogManager
			.getLogger(VoucherConstructor.class);

	/**
	 * Builds a fallback receipt for an approved transaction whose original receipt was not
	 * printed, from loose values rather than a host message. Merchant and client copies start as
	 * the same text and differ only after the tag removal at the end.
	 */
	public static String[] voucherManual(ConfiguracionVP sistConfiguracion,
			String monto, String fecha, String hora, String vtId,
			String cardName, String pan, String numSeq, String referencia,
			String authid) throws VPosException {

		if (log.isDebugEnabled())
			log.debug("inicio");

		Format formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
		Format formatoHora = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date();
		// fecha and hora are expected as yyyyMMdd and HHmmss, so together they form the
		// 14-character pattern parsed below; either way they are reformatted to dd/MM/yyyy and
		// HH:mm:ss for printing.
		String fh = fecha + hora;
		
		// Si se recibe fecha y hora se usan; si no, la fecha actual
		if (fh.length() > 0) {
			date = Util.stringToDate(fh, "yyyyMMddHHmmss");
		}
		fecha = formatoFecha.format(date);
		hora = formatoHora.format(date);
		

		String reciboComercio = "";
		reciboComercio += "   ULTIMA TRANS APROBADA" + Util.NEWLINE;
		reciboComercio += "NO SE IMPRIMIO VOUCHER ORIG" + Util.NEWLINE
				+ Util.NEWLINE;
		reciboComercio += sistConfiguracion.getEncabezado1() + Util.NEWLINE;
		reciboComercio += cardName + Util.NEWLINE;
		reciboComercio += "FECHA    : " + fecha + " " + hora + Util.NEWLINE;
		reciboComercio += "LOCALIDAD: " + sistConfiguracion.getLocalidad()
				+ Util.NEWLINE;
		// With terminal activation on, the RIF is looked up per terminal id; otherwise the single
		// configured RIF is printed.
		reciboComercio += "RIF      : "
				+ (sistConfiguracion.isActivada() ? sistConfiguracion
						.getRif(vtId) : sistConfiguracion.getRif())
				+ Util.NEWLINE;
		reciboComercio += "CAJA     : " + vtId + Util.NEWLINE;
		reciboComercio += "SECUENCIA: " + numSeq + Util.NEWLINE;
		// The PAN arrives encoded and is passed through Encode.decode before printing.
		reciboComercio += "TARJETA  : " + Encode.decode(pan) + Util.NEWLINE;
		reciboComercio += "NRO. REF : " + referencia + Util.NEWLINE;
		reciboComercio += "APROBACION: " + authid + Util.NEWLINE + Util.NEWLINE;
		// monto must be a numeric string: new Double throws NumberFormatException otherwise, and
		// this method does not catch it.
		reciboComercio += "MONTO    : "
				+ ConfiguracionVP.getFormatoMonto().format(new Double(monto))
				+ Util.NEWLINE + Util.NEWLINE;
		// CC is one of the two tag names handed to eliminarTags below, where the argument order
		// differs between the copies.
		reciboComercio += ("<CC>      COPIA CLIENTE </CC>") + Util.NEWLINE
				+ Util.NEWLINE;
		reciboComercio += "NO SE ENCONTRO VOUCHER ASIGNADO" + Util.NEWLINE
				+ "PARA ESTA TRANSACCION, FAVOR" + Util.NEWLINE
				+ "REPORTAR AL 0000.000.00.00" + Util.NEWLINE + Util.NEWLINE
				+ Util.NEWLINE;

		String reciboCliente = reciboComercio;

		// Both copies come from the same text by calling Util.eliminarTags with "OC" and "CC" in
		// opposite order.
		reciboComercio = Util.eliminarTags(reciboComercio, "OC", "CC");
		reciboCliente = Util.eliminarTags(reciboCliente, "CC", "OC");

		// Index 0 is the merchant copy and index 1 the client copy, the order guardarVoucher reads
		// them in.
		String[] vouchers = { reciboComercio, reciboCliente };

		return vouchers;
	}

	public static String[] voucherRecibido(Banda banda, String contenido, BerTlvChain field55)
			throws VPosException {

		if (log.isDebugEnabled())
			log.debug("inicio");

		try {

			// Normalizes host markup: pipes become spaces, double quotes become underscores, <LF>
			// becomes a real line break, and <P1> markers are dropped.
			String reciboComercio = Util.replace(contenido, "|", " ");
			reciboComercio = reciboComercio.replace('"', '_');
			reciboComercio = Util.replace(reciboComercio, "<LF>", Util.NEWLINE);
			reciboComercio = Util.replace(reciboComercio, "<P1>", "");
			reciboComercio = Util.replace(reciboComercio, "</P1>", "");
			
			if(banda != null){
				if(banda.getField55() != null){
					BerTlvChain fieldsAux = banda.getField55();
					// Tag 9F26 is read without a presence check, while 95 and 9B are blanked out
					// when absent so no raw placeholder reaches the printout.
					reciboComercio = Util.replace(reciboComercio, "@C[01]", UtilField55.getElementValue(fieldsAux, "9F26"));
					if (fieldsAux.containsKey("95"))
						reciboComercio = Util.replace(reciboComercio, "@C[02]", UtilField55.getElementValue(fieldsAux, "95"));
					else
						reciboComercio = Util.replace(reciboComercio, "@C[02]", "");
					if (fieldsAux.containsKey("9B"))
						reciboComercio = Util.replace(reciboComercio, "@C[03]", UtilField55.getElementValue(fieldsAux, "9B"));
					else
						reciboComercio = Util.replace(reciboComercio, "@C[03]", "");
				}
			}
			

			String reciboCliente = reciboComercio;

			reciboComercio = Util.eliminarTags(reciboComercio, "OC", "CC");
			reciboCliente = Util.eliminarTags(reciboCliente, "CC", "OC");
			// Only the client copy goes through eliminarTags a second time with "UT"; the merchant
			// copy keeps its UT markers for guardarVoucher.
			reciboCliente = Util.eliminarTags(reciboCliente, "", "UT");

			String[] vouchers = { reciboComercio, reciboCliente };
			return vouchers;

		} catch (NumberFormatException e) {
			log.fatal("error", e);
			throw new VPosException("");
		} catch (Exception e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		} finally {
			if (log.isDebugEnabled())
				log.debug("fin");
		}
	}

	
	/**
	 * Same normalization and copy split as the overload above, for receipts without EMV data.
	 */
	public static String[] voucherRecibido(String contenido) throws VPosException {

		if (log.isDebugEnabled())
			log.debug("inicio");

		try {

			String reciboComercio = Util.replace(contenido, "|", " ");
			reciboComercio = reciboComercio.replace('"', '_');
			reciboComercio = Util.replace(reciboComercio, "<LF>", Util.NEWLINE);
			reciboComercio = Util.replace(reciboComercio, "<P1>", "");
			reciboComercio = Util.replace(reciboComercio, "</P1>", "");
				
			String reciboCliente = reciboComercio;

			reciboComercio = Util.eliminarTags(reciboComercio, "OC", "CC");
			reciboCliente = Util.eliminarTags(reciboCliente, "CC", "OC");
			reciboCliente = Util.eliminarTags(reciboCliente, "", "UT");

			String[] vouchers = { reciboComercio, reciboCliente };
			return vouchers;

		} catch (NumberFormatException e) {
			log.fatal("error", e);
			throw new VPosException("");
		} catch (Exception e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		} finally {
			if (log.isDebugEnabled())
				log.debug("fin");
		}
	}
	
	/**
	 * Delegates with an empty codResp, so the response code already in the ISO message is kept.
	 */
	public static String[] voucherError(ConfiguracionVP sistConfiguracion,
			Iso8583 mensajeISOAux, Mensaje mensajeReg,
			VariablesVoucher varFieldsCliente, String vtId,
			String descripcionRespuesta, String acquirer, int detalle)
			throws VPosException {
		String[] vouchers = voucherError(sistConfiguracion, mensajeISOAux,
				mensajeReg, vtId, descripcionRespuesta, acquirer, detalle, "");
		return vouchers;
	}

	/**
	 * Builds a rejection receipt with VoucherRechazoDefault; the client copy is the merchant copy
	 * plus a caption line. Any failure is logged and becomes VPosException "OA".
	 */
	public static String[] voucherError(ConfiguracionVP sistConfiguracion,
			Iso8583 mensajeISOAux, Mensaje mensajeReg, String vtId,
			String descripcionRespuesta, String acquirer, int detalle,
			String codResp) throws VPosException {

		VariablesVoucher varFieldsCliente = new VariablesVoucher(
				"Copia del Cliente");
		String reciboComercio = "";
		String reciboCliente = "";
		// A non-empty codResp overrides the response code stored in the ISO message before the
		// slip is built.
		if (codResp != null && codResp.length() > 0)
			mensajeISOAux.setRespCode(codResp);

		// vtId only fills in the terminal id when the message's id is exactly the empty string; a
		// null id is left as is.
		if ("".equals(mensajeISOAux.getVtId()) && !"".equals(vtId))
			mensajeISOAux.setVtid(vtId);
		try {

			VoucherRechazo negada = new VoucherRechazoDefault(); 
			reciboComercio = negada.construir(detalle, mensajeISOAux,
						sistConfiguracion, mensajeReg);

			// The @C[25] placeholder added here is replaced by completarRecibo with the caption
			// held by varFieldsCliente, created above with "Copia del Cliente"; flag 0 skips its
			// placement step.
			reciboCliente = reciboComercio + Util.NEWLINE + " @C[25]"
					+ Util.NEWLINE;
			reciboCliente = completarRecibo(sistConfiguracion,
					reciboCliente, varFieldsCliente, 0, acquirer);
			reciboCliente = Util.replace(reciboCliente, "@literalCopia", "");

			String[] vouchers = { reciboComercio, reciboCliente };
			return vouchers;
		} catch (Exception e) {
			log.fatal("error", e);
			throw new VPosException("OA");
		} finally {
			if (log.isDebugEnabled())
				log.debug("fin");
		}
	}

	/**
	 * Builds a single reversal-rejection slip through VoucherRechazoReverso with detail level 1;
	 * failures are logged and become VPosException "OA".
	 */
	public static String voucherReverso(ConfiguracionVP sistConfiguracion,
			Iso8583 mensajeISOAux, String respCode) throws VPosException {

		String reciboComercio = "";
		try {
			VoucherRechazoReverso negada = new VoucherRechazoReverso();
			reciboComercio = negada.construir(1, mensajeISOAux,
					sistConfiguracion, respCode);
		} catch (Exception e) {
			log.fatal("error", e);
			throw new VPosException("OA");
		} finally {
			if (log.isDebugEnabled())
				log.debug("fin");
		}
		return reciboComercio;

	}

	/**
	 * Chip-transaction counterpart of voucherError: VoucherRechazoEMV is loaded by name, so a
	 * missing class maps to "OC" while instantiation or access errors map to "OA". The client copy
	 * uses the caller's varFieldsCliente caption.
	 */
	public static String[] voucherErrorEMV(ConfiguracionVP sistConfiguracion,
			Iso8583 mensajeIso, Mensaje mensajeReg,
			VariablesVoucher varFieldsCliente, Banda banda, String respCode,
			String acquirer, int detalle) throws VPosException {

		String reciboComercio = "";
		String reciboCliente = "";

		try {
			try {

				Class<?> c = Class
						.forName("ve.com.megasoft.voucher.VoucherRechazoEMV");
				VoucherRechazoEMV negada = (VoucherRechazoEMV)c.newInstance();
				if(mensajeIso != null)
					reciboComercio = negada.construir(detalle, mensajeIso, sistConfiguracion, mensajeReg, banda, respCode);
				else
					reciboComercio = negada.construir(detalle, mensajeIso, sistConfiguracion, mensajeReg, banda, respCode);

			} catch (InstantiationException e) {
				log.fatal("error", e);
				throw new VPosException("OA");
			} catch (IllegalAccessException e) {
				log.fatal("error", e);
				throw new VPosException("OA");
			}

			reciboCliente = reciboComercio + Util.NEWLINE + " @C[25]"
					+ Util.NEWLINE;
			reciboCliente = completarRecibo(sistConfiguracion, reciboCliente,
					varFieldsCliente, 0, acquirer);
			reciboCliente = Util.replace(reciboCliente, "@literalCopia", "");

		} catch (ClassNotFoundException e1) {
			log.fatal("error", e1);
			throw new VPosException("OC");
		}
		String[] vouchers = { reciboComercio, reciboCliente };
		return vouchers;
	}

	/**
	 * Merges the balance sections of up to three inquiry results, keyed "5", "4" and "9" and taken
	 * in that order, into one receipt. Each non-empty voucher contributes the text from
	 * "SALDO|DISPONIBLE" through the next "<LF>", and the first non-empty one serves as template;
	 * each is assumed to contain both markers.
	 */
	public static String voucherConsultaCards(Map<String, DatosCards> listaDatos)
			throws VPosException {

		String voucher = "";
		String tSaldo = "";
		String tinicio = "SALDO|DISPONIBLE";
		String tfinal = "<LF>";
		String litInic = "";
		String litFin = "";

		int pos = 0;
		int posF = 0;
		DatosCards datosc = null;
		log.info("");

		if (listaDatos.containsKey("5")) {
			datosc = listaDatos.get("5");
			if (datosc.getVoucher().length() > 0) {
				voucher = datosc.getVoucher();
				pos = datosc.getVoucher().indexOf(tinicio);
				posF = datosc.getVoucher().indexOf(tfinal, pos)
						+ tfinal.length();
				tSaldo += datosc.getVoucher().substring(pos, posF);
			}
		}

		if (listaDatos.containsKey("4")) {
			datosc = listaDatos.get("4");
			if (datosc.getVoucher().length() > 0) {
				if (voucher.isEmpty())
					voucher = datosc.getVoucher();
				pos = datosc.getVoucher().indexOf(tinicio);
				posF = datosc.getVoucher().indexOf(tfinal, pos)
						+ tfinal.length();
				tSaldo += datosc.getVoucher().substring(pos, posF);

			}
		}

		if (listaDatos.containsKey("9")) {
			datosc = listaDatos.get("9");
			if (datosc.getVoucher().length() > 0) {
				if (voucher.isEmpty())
					voucher = datosc.getVoucher();
				pos = datosc.getVoucher().indexOf(tinicio);
				posF = datosc.getVoucher().indexOf(tfinal, pos)
						+ tfinal.length();
				tSaldo += datosc.getVoucher().substring(pos, posF);
			}
		}

		// When no entry carries a voucher, no receipt is produced and the empty string is
		// returned.
		if (tSaldo.isEmpty())
			return "";

		// The template's own balance section is cut out and replaced by all collected sections.
		// Example: template "A SALDO|DISPONIBLE x<LF>B" plus a section "SALDO|DISPONIBLE y<LF>"
		// gives "A SALDO|DISPONIBLE x<LF>SALDO|DISPONIBLE y<LF>B".
		pos = voucher.indexOf(tinicio);
		litInic = voucher.substring(0, pos);

		pos = voucher.indexOf(tfinal, pos) + tfinal.length();
		litFin = voucher.substring(pos, voucher.length());

		voucher = litInic + tSaldo + litFin;

		return voucher;

	}

	private static String completarRecibo(ConfiguracionVP sistConfiguracion,
			String recibo, VariablesVoucher var, int flag, String acquirer) {

		if (flag == 1 && recibo.indexOf("@C[25]") <= 0) {
			if (sistConfiguracion.getPosLiteralCopia(acquirer) == 1) {
				var.setTextoCopia("          COPIA-CLIENTE");
				recibo = Util.replace(recibo, "@literalCopia", "@C[25]"
						+ Util.NEWLINE);
			} else
				recibo += Util.NEWLINE + "     @C[25]" + Util.NEWLINE
						+ Util.NEWLINE;
		}
		recibo = Util.replace(recibo, "@C[25]", var.getTextoCopia());
		return recibo;
	}

	/**
	 * Writes a transaction's receipts to disk and returns the voucher file name ending in .txt,
	 * whether a separate client copy file was written, and the crearMarca flag. vouchers must hold
	 * the merchant copy and then the client copy.
	 */
	public static Object[] guardarVoucher(ConfiguracionVP sistConfiguracion,
			String[] vouchers, String vtId, int numSeq, String respCode,
			boolean soloVoucherCliente, boolean transaccionAprobada,
			boolean voucherCopiaConsulta, boolean detalle)
			throws VPosException {

		if (log.isDebugEnabled())
			log.debug("inicio");

		BufferedWriter outVoucher = null;
		BufferedWriter outUltimaAprobada = null;
		BufferedWriter outCopiaCliente = null;
		BufferedWriter outUltTxnProc = null;

		String reciboComercio = vouchers[0];
		String reciboCliente = vouchers[1];
		String voucherAuxiliar;
		String fileVoucher = "";
		boolean copiaVoucher = false;
		Boolean crearMarca = false;

		try {
			// Si la impresora es fiscal formatea al estilo de las mismas.
			if (sistConfiguracion.getPrinterfiscal() == 1) {
				reciboComercio = Util.printFiscal(reciboComercio);
				reciboCliente = Util.printFiscal(reciboCliente);
			}

			// A client-only print never gets the separate client copy file written further down.
			if (soloVoucherCliente)
				detalle = false;
			// obtenemos el nombre del archivo del voucher;
			fileVoucher = nombreVoucher(sistConfiguracion, vtId, numSeq + "");

			try {

				// Negative retry counts and waits from configuration are clamped to zero, which
				// means one attempt and no pause.
				int reintentos = ConfiguracionVP
						.getReintentosDeEscrituraADisco();
				if (reintentos < 0)
					reintentos = 0;
				int espera = ConfiguracionVP
						.getTiempoEsperaEntreEscriturasADisco();
				if (espera < 0)
					espera = 0;

				// Abriendo archivos donde serán escritos los vouchers
				outVoucher = abrirArchivoConReintentos(reintentos, espera, fileVoucher
						+ (fileVoucher.indexOf(".txt") == -1 ? ".txt" : ""));
				// Both files are opened, and so truncated, before anything is written;
				// ultTxnProc.txt receives the latest merchant copy whether the transaction was
				// approved or not.
				outUltTxnProc = abrirArchivoConReintentos(reintentos, espera,
						sistConfiguracion.getPath() + "ultTxnProc.txt");			

				// Eliminando uso del Tag @ultimo
				voucherAuxiliar = Util.replace(reciboComercio, "@ultimo", "");
				// The "UT" pass shapes the copy saved for this transaction; vpos.txt below uses
				// the opposite argument order.
				voucherAuxiliar = Util.eliminarTags(voucherAuxiliar, "", "UT");		

				// Escribiendo en los archivos respectivos
				escribirEnArchivoConReintentos(reintentos, espera, outVoucher,
						voucherAuxiliar);
				
				escribirEnArchivoConReintentos(reintentos, espera, outUltTxnProc,
						voucherAuxiliar);

				// Only approved transactions replace vpos.txt. The previous file is first copied
				// to archivosControl/prev.txt, under the terminal's folder when activation is on,
				// so it survives the overwrite.
				if (transaccionAprobada) {

					// copia una marca de respaldo, del archivo del voucher
					if (UtilFile.existeArchivo(sistConfiguracion.getPath()
							+ "vpos.txt"))
						UtilFile
								.copiarArchivo(
										sistConfiguracion.getPath()
												+ "vpos.txt",
										sistConfiguracion.getPath()
												+ (sistConfiguracion
														.isActivada() ? vtId
														+ File.separator : "")
												+ "archivosControl"
												+ File.separator + "prev.txt");

					// crea el ultimo archivo
					outUltimaAprobada = abrirArchivoConReintentos(reintentos, espera,
							sistConfiguracion.getPath() + "vpos.txt");
					
					// Agregando etiqueta @ultimo que imprimirá la palabra
					// ultima
					reciboComercio = Util.replace(reciboComercio, "@ultimo",
							Util.NEWLINE + "             ULTIMA" + Util.NEWLINE
									+ "      TRANSACCION APROBADA"
									+ Util.NEWLINE);

					// Eliminando las marcas del tag UT
					voucherAuxiliar = Util.eliminarTags(reciboComercio, "UT",
							"");

					// Escribiendo en el archivo de la ultima transaccion
					escribirEnArchivoConReintentos(reintentos, espera, outUltimaAprobada,
							voucherAuxiliar);

				}
				// The separate client copy, named after the voucher file plus "a.txt", is written
				// only with detail on, two configured copies, voucherCopiaConsulta set and
				// response code "00"; respCode must be non-null here.
				if (detalle && sistConfiguracion.getCopias() == 2
						&& voucherCopiaConsulta && respCode.equals("00")) {
					outCopiaCliente = abrirArchivoConReintentos(reintentos, espera,
							fileVoucher + "a.txt");
					escribirEnArchivoConReintentos(reintentos, espera, outCopiaCliente,
							Util.replace(reciboCliente, "@ultimo", ""));
					copiaVoucher = true;
				}
			} catch (IOException e) {
				// Any failure while opening or writing becomes VPosException "OH".
				log.fatal("error", e);
				crearMarca = true;
				throw new VPosException("OH");
			} catch (Exception e) {
				crearMarca = true;
				throw new VPosException("OH");
			} finally {
				// BufferedWriter holds text until close, so an I/O error here is logged and
				// reported as "OH" once every writer has been closed.
				IOException errorCierre = cerrar(outVoucher, null);
				// cerrar keeps the first close error while still closing each remaining writer.
				errorCierre = cerrar(outUltimaAprobada, errorCierre);
				errorCierre = cerrar(outCopiaCliente, errorCierre);
				errorCierre = cerrar(outUltTxnProc, errorCierre);
				if (errorCierre != null)
					throw new VPosException("OH");
			}
		} finally {
			if (log.isDebugEnabled())
				log.debug("fin");
		}
		// The returned name ends in .txt, matching the file opened above.
		if (fileVoucher.indexOf(".txt") == -1)
			fileVoucher += ".txt";

		Object[] valores = { fileVoucher, copiaVoucher, crearMarca };
		return valores;
	}

	/**
	 * Closes the writer if present and returns the earlier error if one was passed, otherwise this
	 * close's error, otherwise null; a close failure is logged either way.
	 */
	private static IOException cerrar(BufferedWriter archivo, IOException error) {
		try {
			if (archivo != null)
				archivo.close();
		} catch (IOException e) {
			log.fatal("error", e);
			if (error == null)
				return e;
		}
		return error;
	}

	/**
	 * Opens a file for overwriting, trying up to reintentos + 1 times with tiempoEspera
	 * milliseconds between tries. Example: reintentos 2 gives three attempts and two waits before
	 * the third failure is rethrown, while reintentos 0 gives one attempt. Each failure is logged.
	 * With reintentos of zero or more, as guardarVoucher ensures, it returns only after a
	 * successful open.
	 */
	private static BufferedWriter abrirArchivoConReintentos(int reintentos,
			int tiempoEspera, String nombreDelArchivo) throws IOException {
		BufferedWriter out = null;
		int intentos = -1;
		boolean noFunciono = true;
		while (noFunciono && intentos < reintentos)
			try {
				out = new BufferedWriter(new FileWriter(nombreDelArchivo,
						false));
				noFunciono = false;
			} catch (IOException ioe) {
				log.fatal("error-guardarVoucher", ioe);
				// si la excepcion ha lanzado un error por haber agotado el
				// número
				// de intentos, entonces lanzar nuevamente la excepción
				if (++intentos >= reintentos)
					throw ioe;

				try {
					// An interrupted wait is ignored, and the next attempt starts at once.
					Thread.sleep(tiempoEspera);
				} catch (InterruptedException e) {
					// En caso de error nos saltamos la espera.
				}
			}
		return out;
	}

	/**
	 * Same retry counting as abrirArchivoConReintentos, but only the last failure is logged before
	 * it is rethrown.
	 */
	private static void escribirEnArchivoConReintentos(int reintentos,
			int tiempoEspera, BufferedWriter archivo, String contenido)
			throws IOException {

		int intentos = -1;
		boolean noFunciono = true;
		while (noFunciono && intentos < reintentos)
			try {
				archivo.write(contenido);
				noFunciono = false;
			} catch (IOException ioe) {
				// si la excepcion ha lanzado un error por haber agotado el
				// número
				// de intentos, entonces lanzar nuevamente la excepción
				if (++intentos >= reintentos) {
					log.fatal("error-guardarVoucher", ioe);
					throw ioe;
				}

				try {
					Thread.sleep(tiempoEspera);
				} catch (InterruptedException e) {
					// En caso de error nos saltamos la espera.
				}
			}

	}

	/**
	 * Builds the voucher file path: the configured base path, then the terminal id folder when
	 * activation is on and vtId is given, then "vouchers" and the file name. The name is the
	 * configured voucher name or, when that is empty, the configuration id followed by numSeq.
	 * Example: base "/p/", id "T", numSeq "15" without activation gives "/p/vouchers/T15". No
	 * separator is added after getPath.
	 */
	protected static String nombreVoucher(ConfiguracionVP sistConfiguracion,
			String vtId, String numSeq) {

		if (log.isDebugEnabled())
			log.debug("inicio");

		StringBuffer file = new StringBuffer(sistConfiguracion.getPath());
		String nombre = sistConfiguracion.getVoucher();

		if (sistConfiguracion.isActivada() && vtId != null)
			file.append(vtId + File.separator);

		if (nombre.equals(""))
			nombre = sistConfiguracion.getId() + numSeq;

		file.append("vouchers");
		file.append(File.separator);
		file.append(nombre);

		if (log.isDebugEnabled())
			log.debug("fin");

		return file.toString();
	}

}
