package ve.com.megasoft.transaccion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cambio.ReporteCambio;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.reporte.ReporteExtracredito;
import ve.com.megasoft.reporte.SettlementReport;
import ve.com.megasoft.reporte.SettlementReportCompuesto;
import ve.com.megasoft.reporte.SettlementReportMarca;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Settlement (cierre) transaction. A full settlement prunes the detail file and deletes its
 * .compl, .adj and .cons companions. A precierre only writes its report into the precierres folder
 * and leaves the control files as they are.
 */
public class Settlement extends Pseudo {

	/** log4j Logger. */
	private static final Logger log = LogManager.getLogger(Settlement.class);

	private String archivoDetalle;
	private String rutaPath = "";
	private String archivoCierre = "";
	private String archivoResumen = "";
	private String textoArchivoCierre = "";
	private String textoArchivoResumen = "";
	private boolean precierre;
	private String codVerificadorPlatco = "";
	private boolean flagEmpty = true;
	/**
	 * The day-level pattern names the settlement file. The second-level pattern names summaries
	 * when settlements persist, so several runs on one day do not overwrite each other's summary.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat sdTS = new SimpleDateFormat("yyyyMMddHHmmss");


	/**
	 * Constructor Settlement.
	 *
	 * @param vtId the vt id
	 * @param sistConfiguracion the sist configuracion
	 * @param precierre the precierre
	 * @throws VPosException the v pos exception
	 */
	public Settlement(String vtId, ConfiguracionVP sistConfiguracion, boolean precierre) throws VPosException {
		super(vtId, sistConfiguracion);
		log.info("constructor");
		rutaPath = sistConfiguracion.getPath();
		this.transCode = 115;
		this.tipoTxn = "92";
		this.precierre = precierre;
		log.info("ejecucuci\u00f3n de precierre:" + precierre);
		// Detail file path. The .cons, .compl and .adj control files sit beside it under the same
		// name plus a suffix.
		this.archivoDetalle = ArchivoControl.nombreArchivo(sistConfiguracion, vtId);
		log.info("archivo de control:" + archivoDetalle);
	}

	/**
	 * Construccion del mensaje de requerimiento iso que se enviar\u00e1.
	 *
	 * @throws VPosException
	 *             the vpos error
	 */
	@Override
	protected void preEnvio() throws VPosException {
		try {
			// Order matters. Pending reversals go first, then unfinished consumos block the
			// settlement with "AH", then stored payments are sent, failing with "VB" if any stay
			// unsent. The request is built only after all three succeed.
			reversarPrevia();
		} catch (VPosException e) {
			throw e;
		}
		if (!verificarConsumos()) {
			log.error("verificarConsumos = false");
			throw new VPosException("AH");
		}
		if (!enviarPagosPendientes()) {
			log.error("enviarPagosPendientes = false");
			throw new VPosException("VB");
		}
		// The sequence is read only after the pending payments, which run as transactions of their
		// own, have been processed.
		this.numSeq = obtenerSecuencia(vtId, 0);
		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(this.transCode, iso, "Settlement", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		// The processing code is the type followed by four zeros, so "92" gives "920000".
		iso.addField("Ib003", this.tipoTxn + "0000");
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();

	}

	/**
	 * Evaluaci\u00f3n del mensaje response de la transaccion de acuerdo
	 * al codigo de respuesta y al mensaje recibido.
	 *
	 * @throws VPosException
	 *             the vpos error
	 */
	@Override
	protected void postEnvio() throws VPosException {
		// With no response at all, the failure is tracked and raised as "VA" before any report or
		// cleanup happens.
		if (respMessage == null) {
			log.error("postEnvio: vrespMessage == null");
			this.tracker.trackerFin(this.transCode, "VA", "0", vtId);
			throw new VPosException("VA");
		}
		log.info(sistConfiguracion.getDescripcion());

		// From here on rutaPath points at the terminal's own folder, base + vtId + separator, the
		// same folder nombreVoucher builds. The cleanup calls below and in voucherCierre rely on this.
		if ( sistConfiguracion.isActivada() ) {
			rutaPath = rutaPath + vtId + File.separator;
		}
		this.respCode = mensajeIso.getRespCode();
		this.descripcionRespuesta = obtenerDescripcion(this.respCode, mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta());
		if ( this.evaluarRespuestaTransaccion ( mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId()) ) {
			this.tracker.trackerFin(this.transCode, respCode, "0", vtId);
			// Only an approved settlement ("00") produces the report and clears the voucher
			// folder. Any other code leaves every file in place.
			if (this.respCode.equals("00")) { // respuesta de cierre exitosa
				this.authId = mensajeIso.getAuthid();
				if (sistConfiguracion.getLogon() == 1) {
					ConfiguracionLogon.iniConfLogon(vtId);
				}
				// recibe el codigo verificador de platco si viene en la respuesta
				if (mensajeIso.getIsoCmd().getString("CodigoVerificador") != null) {
					codVerificadorPlatco = mensajeIso.getIsoCmd().getString("CodigoVerificador");
					codVerificadorPlatco = codVerificadorPlatco.trim();
				}

				// armar el reporte compuesto
				imprimirCierreCompuesto();
				// limpiar la carpeta de vouchers
				SettlementDepuracion.limpiarDirectorioVouchers( rutaPath );
			}
		}
	}



	/**
	 * Builds the settlement text as one header, then a fresh report instance per currency key so
	 * each currency is totalled on its own. Each currency is followed by its extracredito section
	 * and, when present, its pago movil exchange section.
	 */
	public void imprimirCierreCompuesto() throws VPosException {

		if (sistConfiguracion.isTotalMarca()) {
			log.info("imprimirCierreCompuesto por marca");
		} else {
			log.info("imprimirCierreCompuesto por banco");
		}
		// This first instance only supplies the header; the loop replaces it.
		SettlementReport classReporte = null;
		if (sistConfiguracion.isTotalMarca()) {
			classReporte = new SettlementReportMarca(sistConfiguracion, vtId);
		} else {
			classReporte = new SettlementReportCompuesto(sistConfiguracion, vtId);
		}
		// si se trajo el c\u00f3digo verificador para platco
		if (codVerificadorPlatco.length() > 0) {
			log.info("codVerificadorPlatco presente: " + codVerificadorPlatco);
			classReporte.armarCodVerificador(codVerificadorPlatco);
		}
		this.textoArchivoCierre = classReporte.encabezadoReporte(precierre);

		Iterator it = this.sistConfiguracion.getTipoMoneda().keySet().iterator();
		while (it.hasNext()) {
			String key  = (String) it.next();
			// Cierre compuesto
			if (sistConfiguracion.isTotalMarca()) {
				classReporte = new SettlementReportMarca(sistConfiguracion, vtId);
			} else {
				classReporte = new SettlementReportCompuesto(sistConfiguracion, vtId);
			}
			// si se trajo el c\u00f3digo verificador para platco
			if (codVerificadorPlatco.length() > 0) {
				log.info("codVerificadorPlatco presente: " + codVerificadorPlatco);
				classReporte.armarCodVerificador(codVerificadorPlatco);
			}

			classReporte.encabezadoSimple();
			this.textoArchivoCierre += classReporte.contenido(this.archivoDetalle, key);

			// flagEmpty turns false as soon as any currency yields content and never returns to
			// true.
			if (! classReporte.flagEmpty && this.flagEmpty) {
				this.flagEmpty = false;
			}

			classReporte.terminar();

			// Cierre extracredito
			ReporteExtracredito reporteExtracredito = new ReporteExtracredito(sistConfiguracion, vtId);
			// The extracredito section is added only when its report was created without error and
			// has text.
			if (reporteExtracredito.getExc() == null) {
				reporteExtracredito.armarContenido(this.archivoDetalle, key);
				if(reporteExtracredito.getReporteExtracredito().length() > 0){
					this.textoArchivoCierre += reporteExtracredito.getReporteExtracredito();
				}
			}

			// Se verifica la existencia de movimientos de cambio moneda pago movil
			if (classReporte.flagCambio) {
				// The exchange section is considered only when this currency's report flagged
				// exchange movements.
				ReporteCambio reporteCambio = new ReporteCambio(sistConfiguracion, vtId);
				if ( reporteCambio.getExc() == null ) { 
					reporteCambio.armarContenido ( key );
					if (reporteCambio.getReporteDetalladoCambioPagoMovil().length() > 0){
						this.textoArchivoCierre += reporteCambio.getReporteDetalladoCambioPagoMovil();
						this.textoArchivoCierre += reporteCambio.getReporteTotalPagoMovil();
						this.textoArchivoCierre += MyString.repeat('-', 34) + Util.NEWLINE + MyString.repeat('-', 34);
					}
				}
			}
		}

		// The notice is appended before fiscal formatting so that it is formatted too.
		if ( this.flagEmpty ) {
			this.textoArchivoCierre += Util.NEWLINE + "SIN TRANSACCIONES PENDIENTES" +  Util.NEWLINE + "POR CERRAR";
		}
		if (sistConfiguracion.getPrinterfiscal() == 1)
			this.textoArchivoCierre = Util.printFiscal(this.textoArchivoCierre);
		// The summary comes from the last report instance, i.e. the last currency iterated. With
		// no currencies it comes from the header instance.
		this.textoArchivoResumen = classReporte.getTextoArchivoResumen();
		// guarda el archivo de cierre
		voucherCierre();
		if (log.isDebugEnabled())
			log.debug("fin-imprimirCierreCompuesto");
	}

	public String getArchivoCierre() {
		return this.archivoCierre;
	}

	/**
	 * Verifica si hay consumos que no fueron completados.
	 *
	 */
	private boolean verificarConsumos() {
		// cierre exitoso
		boolean respuesta = true;
		// verifica que el archivo de consumos no exista o no tenga seqs
		try {
			// A missing .cons file counts as no pending consumos. Any non-empty seqs entry blocks
			// the settlement.
			IniFile consumos = new IniFile(this.archivoDetalle + ".cons");
			if (consumos.getString("consumos", "seqs", "").equals("")) {
				return respuesta;
			} else {
				return false;
			}
		} catch (VPosException e) {
			// consumos no existe
			log.warn("El archivo de consumos no existe");
			return respuesta;
		}
	}

	/**
	 * Se guarda en el voucherCierre el response de la transaccion de cierre,
	 * se borra el archivo de detalles y la continuidad.
	 *
	 * @throws VPosException
	 *             the vpos error
	 */
	private void voucherCierre() throws VPosException {
		log.info("inicio");
		String fileBase = nombreVoucher();
		String fecha = sdf.format(new Date());
		String fechaResumen = "";
		if (sistConfiguracion.isPersistentSettlement()) {
			fechaResumen = sdTS.format( new Date() );
		} else {
			fechaResumen = sdf.format(new Date());
		}
		// The settlement file is <base>yyyyMMdd.txt, one per day. The summary is <base> plus
		// yyyyMMddHHmmss when settlements persist, otherwise yyyyMMdd, plus "_resumen.txt".
		this.archivoCierre = fileBase + fecha + ".txt";
		this.archivoResumen = fileBase + fechaResumen + "_resumen.txt";
		log.info("Archivo de cierre " + archivoCierre);
		log.info("Archivo de cierre resumen " + this.archivoResumen);
		try {
			// Without persistence, earlier files with the same prefix are removed before the new
			// one is written.
			if (!sistConfiguracion.isPersistentSettlement()) {
				SettlementDepuracion.limpiarVoucherCierres(this.rutaPath, this.precierre);
			}
			UtilFile.writeFile(archivoCierre, false, textoArchivoCierre, "");
			// An empty summary produces no summary file.
			if (!textoArchivoResumen.equals("")) {
				UtilFile.writeFile(this.archivoResumen, false, this.textoArchivoResumen, "");
			}
		} catch (VPosException e) {
			log.error("voucherCierre: Exception",e);
			throw new VPosException("KA");
		}
		// A precierre stops here. eliminarPreautorizacion must run before .compl is deleted,
		// because it reads that file.
		if (!this.precierre) {
			try {
				if (UtilFile.existeArchivo(this.archivoDetalle)) {
					SettlementDepuracion.eliminarPreautorizacion(this.archivoDetalle);
				}
				if (UtilFile.existeArchivo(this.archivoDetalle + ".compl")) {
					new File(this.archivoDetalle + ".compl").delete();
				}
				if (UtilFile.existeArchivo(this.archivoDetalle + ".adj")) {
					new File(this.archivoDetalle + ".adj").delete();
				}
				if (UtilFile.existeArchivo(this.archivoDetalle + ".cons")) {
					new File(this.archivoDetalle + ".cons").delete();
				}
			} catch (Exception e) {
				log.error("voucherCierre: Exception", e);
				throw new VPosException("KA");
			}
		}
		log.info("fin");
	}
	
	/**
	 * @return the textoArchivoCierre
	 */
	public String getTextoArchivoCierre() {
		return this.textoArchivoCierre;
	}

	/**
	 * Envia los pagos pendientes antes del cierre; los que no obtienen
	 * respuesta se conservan en el archivo de pagos.
	 *
	 * @return the response flag
	 */
	private boolean enviarPagosPendientes() {
		log.info("inicio");
		// Holds one encoded request per line. No file means nothing is pending.
		String file = this.rutaPath + "archivosControl" + File.separator + "pagos_" + vtId + ".txt";
		if ( !UtilFile.existeArchivo(file) ) {
			return true;
		}
		String fileAux = this.rutaPath + "archivosControl" + File.separator + "pagos_" + vtId + ".tmp";
		boolean flagResponse = true;
		BufferedReader in = null;
		BufferedWriter out = null;
		String registro;
		String request;
		String[] parametros = new String[2];
		String[] reqPendiente = null;
		boolean leido = false;

		try {
			in = new BufferedReader(new FileReader(file));

			// Once one payment fails, no further ones are sent; that line and every later one are
			// copied unchanged to the .tmp file.
			while ((registro = in.readLine()) != null) {
				request = Encode.decode(registro);

				if (flagResponse) {
					try {
						// parsea el request
						reqPendiente = request.split("\\s");

						// setea los parametros para la transaccion
						parametros[0] = reqPendiente[5];
						// The decoded request is split on whitespace. Tokens 1 to 6 feed the
						// transaction; token 0 is not used.
						parametros[1] = reqPendiente[6];
						OtrosMediosDetalle trans = new OtrosMediosDetalle(reqPendiente[1], Integer.parseInt(reqPendiente[2]),
								reqPendiente[3], reqPendiente[4], sistConfiguracion, parametros);
						trans.procesar();
					} catch (Exception e) {
						log.fatal("error", e);
						flagResponse = false;
					}

					if (!flagResponse) { // si no hubo response se guarda
						try {
							out = new BufferedWriter(new FileWriter(fileAux, true));
						} catch (IOException e) {
							log.error("enviarPagosPendientes: flagResponse IOException",e);
							throw new IOException("");
						}
					}
				}

				if (!flagResponse) { // si no hubo response se guarda
					out.write(registro + Util.NEWLINE);
				}
			} // fin_while
			leido = true;
		} catch (FileNotFoundException e) {
			log.error("enviarPagosPendientes: FileNotFoundException", e);
			return false;
		} catch (IOException e) {
			log.error("enviarPagosPendientes: IOException",e);
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
				// Once the whole file has been read, the original file is deleted. If a payment
				// failed, the .tmp copy holding the unsent lines takes its name; otherwise nothing remains.
				if (leido) {
					new File(file).delete();

					if (!flagResponse) {
						File f = new File(fileAux);
						f.renameTo(new File(file));
					}
				} else {
					new File(fileAux).delete();
				}
			} catch (IOException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled())
			log.debug("flagResponse:" + flagResponse);
		log.info("fin");
		// A false result means at least one payment is still stored, which makes preEnvio fail
		// with "VB".
		return flagResponse;
	}

	/**
	 * Returns the prefix for settlement files. When activated it is path + vtId + separator +
	 * "cierres" + separator + "Cierre_Caja_" + vtId + "_"; precierres use their own folder and
	 * "Precierre_Caja_".
	 */
	protected String nombreVoucher() {
		StringBuffer file = new StringBuffer(sistConfiguracion.getPath());
		sistConfiguracion.getVoucher();
		if (sistConfiguracion.isActivada() && vtId != null)
			file.append(vtId + File.separator);
		file.append((precierre ? "precierres" + File.separator + "Precierre_Caja_" : "cierres" + File.separator + "Cierre_Caja_")
				+ vtId + "_");
		return file.toString();
	}
}
