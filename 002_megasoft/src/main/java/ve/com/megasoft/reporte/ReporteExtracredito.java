/*
 * Builds a 34-column text report of extracredit transactions from a tagged detail file, keeping
 * only records in one currency. leerData turns each qualifying record into a TrxCierreBean and
 * adds it to per-group counts and amounts in totalLotesBanco, where a group is an acquirer plus a
 * batch. armarContenido then walks the beans in file order. It writes a header whenever the
 * acquirer or batch changes, three detail lines per transaction, a totals block for each group
 * that ended, and a centered RIF footer. All text goes into one buffer, which
 * getReporteExtracredito hands out only when the configuration enables it. Constructor failures
 * are kept in exc rather than thrown.
 */
package ve.com.megasoft.reporte;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.TrxCierreBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.StringAlignUtils;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * An instance holds the state for one report: break values, current header, totals map and output
 * buffer are all filled by armarContenido.
 */
public class ReporteExtracredito {
	private static final Logger				log					= LogManager.getLogger(ReporteExtracredito.class);

	/**
	 * Width that every centered header and footer line is padded to.
	 */
	private static final int				LONG_LINEA			= 34;
	private static final String				NOMBRE_REPORTE		= "REPORTE DETALLADO EXTRACREDITO";
	private static final int				MAX_AMOUNT			= 4;
	private static final String				TRANS_CODE			= "240";
	private static final int				TRANSCODE			= 240;
	/**
	 * Column widths per detail line: row 0 sizes the loan label and number, row 1 the account
	 * label, masked PAN and right-aligned day/month, row 2 the reference field placed before the
	 * amount.
	 */
	private int[][]							posLineaDetalle		= { { 12, 24, 0 }, { 12, 16, 1 }, { 12, 8, 1 } };
	/**
	 * Widths for each totals row: label 16, count 5, right-aligned amount 10.
	 */
	private int[]							posLineaTotales		= { 16, 5, 10 };
	private SimpleDateFormat				sdfFechaReporte		= new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * 12-hour clock with AM/PM marker, used only for the header time.
	 */
	private SimpleDateFormat				sdfHoraReporte		= new SimpleDateFormat("hh:mm:ss a");
	/**
	 * Parses the date tag and the time tag joined by a space: an 8-digit date, then a 24-hour
	 * time.
	 */
	private SimpleDateFormat				sdfFechaTrx			= new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	private SimpleDateFormat				sdfDiaMes			= new SimpleDateFormat("dd/MM");
	/**
	 * Counts are doubles formatted to at least four digits, so 2.0 prints as 0002.
	 */
	private NumberFormat					formatterCant		= new DecimalFormat("0000");
	/**
	 * Private copy of the shared amount format, so setting its negative prefix leaves the shared
	 * instance untouched.
	 */
	private DecimalFormat					formatterMonto		= null;

	/**
	 * Holds a constructor failure for the caller to fetch through getExc.
	 */
	private VPosException					exc					= null;
	private StringBuffer					reporteExtracredito	= new StringBuffer();

	/**
	 * Header for the current acquirer/batch group; rebuilt on every break and appended after each
	 * totals block.
	 */
	private String							encabezadoReporte	= new String();
	private String							archivoDetalle;
	/**
	 * Qualifying transactions in file order; set to null once armarContenido has finished.
	 */
	private ArrayList<TrxCierreBean>		listaTrx			= new ArrayList<TrxCierreBean>();
	private String							vtId;

	/**
	 * Either a newline or empty, chosen by the configuration spacing flag, and appended after most
	 * report lines.
	 */
	private String							finLinea			= "";

	/**
	 * Maps upper-case card names to the display names written back into tag 4.
	 */
	private Map<String, String>				correspondencia		= new HashMap<String, String>();
	private String							nombreEmpresa		= null;
	private String							rif					= null;
	private String							fecha				= null;
	private String							hora				= null;
	private Date							today				= new Date();
	/**
	 * Group totals keyed by acquirer followed directly by batch; each value maps "240000" (sales)
	 * and "240163" (voids) to an array whose index 0 is the count and index 1 the summed amount.
	 */
	private Map<String, HashMap<String, double[]>> totalLotesBanco	= new HashMap<String, HashMap<String, double[]>>();

	/**
	 * Zeroed template copied into each new totals array.
	 */
	private double[]						valorInicial		= new double[MAX_AMOUNT];

	/**
	 * Bean properties that define a group; each name becomes a getter name (adquiriente becomes
	 * getAdquiriente) called by reflection, so the getter must exist and return a String.
	 */
	private String[]						breakCampo			= { "adquiriente", "lote" };
	/**
	 * Current value of each break field, in breakCampo order.
	 */
	private String[]						breakValor			= { "", "" };


	private ConfiguracionVP					sistConfiguracion;

	private String							moneda;

	/**
	 * Company name and RIF come per terminal (vtId) when the configuration is activated, otherwise
	 * from the general header and RIF; an exception there is logged and stored in exc, so the
	 * caller must check getExc.
	 */
	public ReporteExtracredito(ConfiguracionVP sistConfiguracion, String vtId) {
		this.sistConfiguracion = sistConfiguracion;
		this.vtId = vtId;
		initCorrespondencia();

		try {
			if (sistConfiguracion.isActivada() == true) {
				nombreEmpresa = sistConfiguracion.getNombreEmpresa(vtId);
				rif = sistConfiguracion.getRif(vtId);
			} else {
				nombreEmpresa = sistConfiguracion.getEncabezado1();
				rif = sistConfiguracion.getRif();
			}
			formatterMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			// Negative amounts, such as voids, print with a plain minus sign.
			formatterMonto.setNegativePrefix("-");
		} catch (Exception e) {
			log.error(e.getMessage());
			exc = new VPosException(e.getMessage());
		}

		finLinea = (sistConfiguracion.isEspacio() == true) ? Util.NEWLINE : "";

		for (int i = 0; i < MAX_AMOUNT; i++) {
			valorInicial[i] = 0d;
		}
	}

	/**
	 * Reads the file filtered to moneda and writes headers, detail lines and totals per group,
	 * then the footer; with no file or no matching record the method returns early and the report
	 * stays empty, with no footer.
	 */
	public void armarContenido(String archivoDetalle, String moneda) throws VPosException {
		log.info("inicio");
		this.moneda = moneda;
		this.archivoDetalle = archivoDetalle;

		try {
			leerData();
			if (listaTrx.size() == 0) {
				return;
			}
		} catch (VPosException ve) {
			throw ve;
		}

		TrxCierreBean trxCierre = null;
		StringBuffer detalle = new StringBuffer();

		try {
			trxCierre = listaTrx.get(0);

			// Seeds breakValor from the first transaction so it is not seen as a break, and builds
			// its header.
			atStartOfData(trxCierre);

			reporteExtracredito.append(encabezadoReporte);

			for (int i = 0; i < listaTrx.size(); i++) {
				trxCierre = listaTrx.get(i);
				// Snapshot taken before atBreak overwrites breakValor, so the group that just
				// ended can still be looked up.
				String[] valorAnterior = breakValor.clone();
				// The non-short-circuit | makes both fields be checked and stored even when the
				// acquirer already changed.
				if (atBreak(0, trxCierre) | atBreak(1, trxCierre)) {
					// armarTotales reads its key from breakValor, so the old values are put back
					// for it and the new ones restored before the new header; the totals cover
					// every record of that group in the file, not only lines printed since the
					// last break.
					String[] valorNuevo = breakValor;
					breakValor = valorAnterior;
					reporteExtracredito.append(armarTotales());
					breakValor = valorNuevo;
					reporteExtracredito.append(encabezadoReporte);
				}

				double amount = trxCierre.getMontoCompra().doubleValue();

				String monto = formatterMonto.format(amount);
				// A record whose date failed to parse gets a blank day/month column.
				String diaMes = trxCierre.getFechaHoraMS() != null ? sdfDiaMes.format(trxCierre.getFechaHoraMS()) : "";

				detalle = new StringBuffer();
				// Each transaction takes three lines (loan number; account with day/month;
				// reference with amount) and then a blank line.
				detalle.append(MyString.ajustaString("N°PRESTAMO:", posLineaDetalle[0][0]));
				detalle.append(MyString.ajustaString(trxCierre.getNumeroPrestamo() + "", posLineaDetalle[0][1]));
				detalle.append(finLinea);
				detalle.append(MyString.ajustaString("CTA.DOMIC:", posLineaDetalle[1][0]));
				detalle.append(MyString.ajustaString(trxCierre.getPanEnmascarado(), posLineaDetalle[1][1]));
				detalle.append(MyString.ajustaStringRight(diaMes, posLineaDetalle[1][2]));
				detalle.append(finLinea);
				detalle.append(MyString.ajustaString("RF" + trxCierre.getNumeroReferencia() + "",
						posLineaDetalle[2][0]));
				detalle.append("BS. ").append(monto);
				detalle.append(finLinea);
				detalle.append(Util.NEWLINE);
				reporteExtracredito.append(detalle.toString());
			}

			// Closes the last group.
			reporteExtracredito.append(armarTotales());
		} catch (Exception e) {
			// An error while writing groups stops the detail output at that point, but the footer
			// is still added.
			e.printStackTrace();
		}


		reporteExtracredito.append(Util.NEWLINE).append(Util.NEWLINE);

		String rif = "";
		try{
			// The footer RIF comes from the configuration singleton, not from the constructor's
			// rif; if the lookup fails the RIF line is left out but the newline after it is still
			// written.
			rif = ConfiguracionVP.getInstance().getRIFExtrecredito("134");
			reporteExtracredito.append(StringAlignUtils.center("RIF: "+rif, LONG_LINEA));
		}catch (Exception e) {
		}
		reporteExtracredito.append(Util.NEWLINE);

		// The list is released; the totals map and the text buffer remain.
		listaTrx = null;

		log.info("fin");
	}

	/**
	 * A missing file is not an error and leaves the list empty. Any other failure, such as a
	 * non-numeric tag 1 or 23, aborts the whole read with VPosException("KA"), and the reader is
	 * closed in finally.
	 */
	private void leerData() throws VPosException {
		if (!UtilFile.existeArchivo(archivoDetalle)) {
			return;
		}
		BufferedReader in = null;
		TrxCierreBean trxCierre = null;
		try {
			int transCode = 0;
			int transCodeOrigen = 0;
			String cardName = "";
			in = new BufferedReader(new FileReader(archivoDetalle));

			for (String registro; (registro = in.readLine()) != null;) {
				if (registro.length() == 0) {
					continue;
				}

				// Records with no currency tag are treated as VES.
				String moneda = Util.tagMessage(registro, "10");
				if (moneda.equals("")) {
					moneda = "VES";
				}

				if (moneda.equals(this.moneda)) {
				} else {
					continue;
				}
				transCode = Integer.parseInt(Util.tagMessage(registro, "1"));

				// A blank original-code tag counts as no original code (0).
				if (Util.tagMessage(registro, "15").trim().length() > 0) {
					transCodeOrigen = Integer.parseInt(Util.tagMessage(registro, "15"));
				} else {
					transCodeOrigen = 0;
				}

				// Kept when either the record's own code or its original code is 240, so a 161 or
				// 163 record whose original code is 240 qualifies.
				if (transCode == TRANSCODE || transCodeOrigen == TRANSCODE) {

					cardName = Util.tagMessage(registro, "4");
					// Underscores become spaces and the record is rewritten, so later reads of tag
					// 4 see the new name.
					if (cardName.indexOf("_") > -1) {
						cardName = Util.replace(cardName, "_", " ");
						registro = Util.modificarTags(registro, "4", cardName);
					}

					// An exact LOCATEL or AMEX name is replaced by its display name; a null lookup
					// leaves tag 4 unchanged.
					if (cardName.toUpperCase().equals("LOCATEL")) {
						cardName = correspondencia.get(cardName.toUpperCase());
						if (cardName != null) {
							registro = Util.modificarTags(registro, "4", cardName);
						}
					} else if (cardName.toUpperCase().equals("AMEX")) {
						cardName = correspondencia.get(cardName.toUpperCase());
						if (cardName != null) {
							registro = Util.modificarTags(registro, "4", cardName);
						}
					} else if (cardName.toUpperCase().indexOf("AMEX") > -1 && (cardName.toUpperCase().indexOf("LOCATEL") > -1 || cardName.toUpperCase().indexOf("SAMBIL") > -1)) {
						cardName = correspondencia.get(cardName.toUpperCase());
						if (cardName != null) {
							registro = Util.modificarTags(registro, "4", cardName);
						}
						// Names containing AMEX together with LOCATEL or SAMBIL also get tag 16
						// set to P.
						registro = Util.modificarTags(registro, "16", "P");

					}

					Date fechaHoraMS = null;
					try {
						// An unparsable date leaves fechaHoraMS null instead of dropping the
						// record.
						fechaHoraMS = sdfFechaTrx.parse(Util.tagMessage(registro, "12") + " " + Util.tagMessage(registro, "13"));
					} catch (Exception pe) {
					}

					// An unparsable amount is taken as zero.
					double amount = 0d;
					try {
						amount = Conversion.formatMontoDouble(Util.tagMessage(registro, "5"));
					} catch (Exception ne) {

					}


					// Codes 163 and 161 are stored as negatives, so adding a group's two buckets
					// nets them against sales.
					if (transCode == 163 || transCode == 161) {
						amount = amount * -1;
					}

					trxCierre = new TrxCierreBean();
					trxCierre.setTransCode(transCode);
					trxCierre.setAdquiriente(Util.tagMessage(registro, "2"));
					// The PAN tag is stored after passing through Encode.decode.
					trxCierre.setPanEnmascarado(Encode.decode(Util.tagMessage(registro, "3")));
					trxCierre.setCardName(Util.tagMessage(registro, "4"));
					trxCierre.setMontoCompra(new Double(amount));
					trxCierre.setFechaHoraMS(fechaHoraMS);
					trxCierre.setLote(Util.tagMessage(registro, "14"));
					trxCierre.setNumeroReferencia(Integer.parseInt(Util.tagMessage(registro, "23")));
					trxCierre.setNumeroPrestamo(Util.tagMessage(registro, "34"));

					// Totals are counted at read time, so they include every kept record even if
					// detail output later stops early.
					actualizarTotales(trxCierre);
					listaTrx.add(trxCierre);

				}
			}
		} catch (IOException ioe) {
			log.error("Reporte Extracredito: IOException", ioe);
			throw new VPosException("KA");
		} catch (Exception error) {
			log.error("Reporte Extracredito: Exception", error);
			throw new VPosException("KA");
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ioe2) {
			}
		}
	}

	/**
	 * Keys are upper case because leerData looks names up after toUpperCase().
	 */
	private void initCorrespondencia() {
		correspondencia.put("VISA", "Credito");
		correspondencia.put("MASTERCARD", "Credito");
		correspondencia.put("DEBITO", "Debito Maestro");
		correspondencia.put("AMEX", "American Express");
		correspondencia.put("AMERICAN EXPRESS", "American Express");
		correspondencia.put("LOCATEL", "Credito LOCATEL");
	}

	/**
	 * Adds one transaction to its group, creating both zeroed buckets the first time a key
	 * appears. Example: sales of 100 and 50 plus a 163 record of -50 in one group leave 240000 at
	 * {2, 150} and 240163 at {1, -50}.
	 */
	private void actualizarTotales(TrxCierreBean trxCierre) {

		HashMap<String, double[]> transacciones = new HashMap<String, double[]>();
		double[] totalProducto = null;
		// No separator between acquirer and batch; armarTotales builds the same key from
		// breakValor.
		String keyLote = trxCierre.getAdquiriente() + "" + trxCierre.getLote();

		if (totalLotesBanco.containsKey(keyLote)) {
			transacciones = totalLotesBanco.get(keyLote);
		} else {
			totalProducto = new double[MAX_AMOUNT];
			System.arraycopy(valorInicial, 0, totalProducto, 0, MAX_AMOUNT);
			// Each bucket gets its own clone, so sales and voids never share an array.
			transacciones.put(TRANS_CODE + "000", totalProducto.clone());
			transacciones.put(TRANS_CODE + "163", totalProducto.clone());
		}


		String keyTransCode = TRANS_CODE;
		// Only 161, 163 and 240 map to an existing bucket key; any other code leaves the bare
		// "240" key and is not counted in the totals.
		switch (trxCierre.getTransCode()) {
		case 161:
		case 163:
			keyTransCode += "163";
			break;
		case 240:
			keyTransCode += "000";
			break;
		}

		totalProducto = transacciones.get(keyTransCode);
		if (totalProducto != null) {
			totalProducto[0] += 1;
			totalProducto[1] += trxCierre.getMontoCompra().doubleValue();

			transacciones.put(keyTransCode, totalProducto);
		}
		totalLotesBanco.put(keyLote, transacciones);
	}

	/**
	 * Header lines (RIF, batch, spaced acquirer, company, report name, date, time) are each
	 * centered to LONG_LINEA.
	 */
	private String armarEncabezado(String adquiriente, String numeroLote) throws VPosException {



		// Upper-cases the acquirer and inserts a space before every letter except the first, so
		// "abc" becomes "A B C"; digits are not touched.
		adquiriente = adquiriente.toUpperCase().replaceAll("(?!^)([A-Z])", " $1");
		numeroLote = "LOTE: " + numeroLote;

		StringBuffer encabezado = new StringBuffer();
		encabezado.append(Util.NEWLINE);
		encabezado.append(StringAlignUtils.center(rif, LONG_LINEA)).append(finLinea);
		encabezado.append(StringAlignUtils.center(numeroLote, LONG_LINEA)).append(finLinea);
		encabezado.append(StringAlignUtils.center(adquiriente, LONG_LINEA)).append(finLinea);
		encabezado.append(StringAlignUtils.center(nombreEmpresa, LONG_LINEA)).append(finLinea);
		encabezado.append(Util.NEWLINE);
		encabezado.append(StringAlignUtils.center(NOMBRE_REPORTE, LONG_LINEA)).append(finLinea);
		encabezado.append(Util.NEWLINE);

		// Date and time come from today, set when the instance was built, so every header shows
		// the same moment.
		fecha = "FECHA : " + sdfFechaReporte.format(today);
		encabezado.append(StringAlignUtils.center(fecha, LONG_LINEA)).append(finLinea);
		hora = "Hora: " + sdfHoraReporte.format(today);
		encabezado.append(StringAlignUtils.center(hora, LONG_LINEA)).append(finLinea);
		encabezado.append(Util.NEWLINE);

		return (encabezado.toString());
	}

	/**
	 * Writes sales, voids and their sum for the group named by breakValor, which must be a key
	 * leerData added. With the actualizarTotales example it prints counts 0002, 0001, 0003 and
	 * amounts 150, -50, 100 in the configured format.
	 */
	private String armarTotales() {
		StringBuffer totales = new StringBuffer();
		StringBuffer detalle = new StringBuffer();
		String docImp = "";
		String monto = "";
		double[] totalProducto = null;
		double[] totalRenglon = new double[MAX_AMOUNT];
		System.arraycopy(valorInicial, 0, totalRenglon, 0, MAX_AMOUNT);

		String keyLote = breakValor[0] + "" + breakValor[1];
		HashMap<String, double[]> transacciones = totalLotesBanco.get(keyLote);

		totalProducto = transacciones.get(TRANS_CODE + "000");
		docImp = formatterCant.format(totalProducto[0]);
		// The sales amount uses the shared format directly, without the minus prefix set on
		// formatterMonto.
		monto = ConfiguracionVP.getFormatoMonto().format(totalProducto[1]);

		detalle = new StringBuffer();
		detalle.append("TOTAL EXTRACREDITO ").append(Util.NEWLINE);
		detalle.append(MyString.ajustaString("EXTRACREDITO", posLineaTotales[0]));
		detalle.append(MyString.ajustaString(docImp, posLineaTotales[1]));
		detalle.append(MyString.stringFormatRight(monto, posLineaTotales[2]));
		detalle.append(finLinea);
		totales.append(detalle);

		totalRenglon[0] += totalProducto[0];
		totalRenglon[1] += totalProducto[1];

		totalProducto = transacciones.get(TRANS_CODE + "163");
		docImp = formatterCant.format(totalProducto[0]);
		monto = formatterMonto.format(totalProducto[1]);

		detalle = new StringBuffer();
		detalle.append(MyString.ajustaString("ANULACIONES EXT", posLineaTotales[0]));
		detalle.append(MyString.ajustaString(docImp, posLineaTotales[1]));
		detalle.append(MyString.stringFormatRight(monto, posLineaTotales[2]));
		detalle.append(finLinea);
		totales.append(detalle);

		totalRenglon[0] += totalProducto[0];
		totalRenglon[1] += totalProducto[1];


		docImp = formatterCant.format(totalRenglon[0]);
		monto = formatterMonto.format(totalRenglon[1]);

		detalle = new StringBuffer();
		detalle.append(MyString.ajustaString("TOTALES ", posLineaTotales[0]));
		detalle.append(MyString.ajustaString(docImp, posLineaTotales[1]));
		detalle.append(MyString.stringFormatRight(monto, posLineaTotales[2]));
		detalle.append(finLinea);
		totales.append(detalle);

		return (totales.toString());
	}



	/**
	 * Reads each break field from the first transaction and builds its header; on failure the
	 * error is printed and the header keeps its previous value, empty at first.
	 */
	private void atStartOfData(TrxCierreBean trxCierre) {
		String nombreMetodo = "";
		Class<?> clase = null;
		Object obj = null;
		Method getter = null;
		Class<?>[] noparams = new Class[0];

		try {
			clase = Class.forName("ve.com.megasoft.bean.TrxCierreBean");
			obj = trxCierre;

			for (int i = 0; i < breakCampo.length; i++) {
				nombreMetodo = "get" + (String.valueOf(breakCampo[i].charAt(0))).toUpperCase() + breakCampo[i].substring(1);
				getter = clase.getMethod(nombreMetodo, noparams);
				breakValor[i] = (String) (getter.invoke(obj));
			}
			encabezadoReporte = armarEncabezado(breakValor[0], breakValor[1]);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Compares one break field of trxCierre with the stored value. On a change it stores the new
	 * value, rebuilds the header from both current values and returns true. Reflection errors are
	 * rethrown to armarContenido.
	 */
	private boolean atBreak(int posCampo, TrxCierreBean trxCierre) throws Exception {
		String nombreMetodo = "";
		Class<?> clase = null;
		Object obj = null;
		Method getter = null;
		Class<?>[] noparams = new Class[0];
		String valorNuevo = "";

		try {
			clase = Class.forName("ve.com.megasoft.bean.TrxCierreBean");
			obj = trxCierre;
			nombreMetodo = "get" + (String.valueOf(breakCampo[posCampo].charAt(0))).toUpperCase() + breakCampo[posCampo].substring(1);
			getter = clase.getMethod(nombreMetodo, noparams);

			valorNuevo = (String) (getter.invoke(obj));

			if (breakValor[posCampo].equals(valorNuevo)) {
				return false;
			}

			breakValor[posCampo] = valorNuevo;

			encabezadoReporte = armarEncabezado(breakValor[0], breakValor[1]);
			return true;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The built text is handed out only when the configuration's print flag equals 1; otherwise a
	 * new empty buffer is returned and the stored text is kept.
	 */
	public StringBuffer getReporteExtracredito() {
		return sistConfiguracion.getImprimirDetalleExtracredito() == 1 ? reporteExtracredito : new StringBuffer("");
	}

	/**
	 * Null unless the constructor failed while reading the configuration.
	 */
	public VPosException getExc() {
		return exc;
	}
}
