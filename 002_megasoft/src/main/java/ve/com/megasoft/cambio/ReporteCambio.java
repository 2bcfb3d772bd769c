/*
 * Builds two text reports of exchange transactions in one currency: a detailed list with one
 * template per transaction, and a closing block per bank with counts and amounts per transaction
 * code. armarContenido drives all of it. For each acquirer it asks a ClasificadorReporteCambio to
 * load and classify that acquirer's transactions, formats detail templates through the formatter
 * objects and copies the per-code sums into totalCambioBanco. A second pass prints a closing block
 * for each bank that had sums. Output accumulates in instance string fields read through getters,
 * so a second armarContenido call on the same instance adds to the earlier text.
 */
package ve.com.megasoft.cambio;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.StringAlignUtils;
import ve.com.megasoft.util.Util;

public class ReporteCambio {
    private static final Logger logger = LogManager.getLogger(ClasificadorReporteCambio.class);
    private RegistroControlBean regCBean = new RegistroControlBean();
    /**
     * Holds the failure caught by armarContenido; it is set but never cleared, so it reflects the
     * latest failure of any call on this instance.
     */
    private VPosException exc = null;
    /**
     * The detail and totals templates come from these three formatters; card transactions (192)
     * use formateadorCards and the other codes use formateadorTransferencias.
     */
    private Formateador_Plantillas_Tarjetas formateadorTarjetas = new Formateador_Plantillas_Tarjetas();
    private Formateador_Plantillas_Transferencias formateadorTransferencias = new Formateador_Plantillas_Transferencias();
    private Formateador_Plantillas_Cards formateadorCards = new Formateador_Plantillas_Cards();
    /**
     * Closing blocks for every bank plus the currency totals; only ever appended to.
     */
    private String reporteTotalPagoMovil = "";
    /**
     * Detailed section; armarEncabezado resets it and armarDetalleTrx appends one acquirer's
     * templates at a time.
     */
    private String reporteDetalladoCambioPagoMovil = "";
    private String encabezadoDetalladoPagoMovil = "";
    private String encabezadoTotalPagoMovil = "";
    private ConfiguracionVP sistConfiguracion = null;
    private String vtId = "";
    private ClasificadorReporteCambio clasificador = null;
    private String finLinea = "";
    /**
     * Replaced in armarContenido by the classifier's map, whose values are the acquirer codes
     * walked in order.
     */
    private Map<Integer, String> listaAcqCode = new LinkedHashMap<Integer, String>();
    private Map<Integer, String> listaAcqCodeTransCode = new LinkedHashMap<Integer, String>();
    /**
     * Transactions of the acquirer being processed; armarDetalleTrx reads this field, so it must
     * be filled before that call.
     */
    private List<RegistroControlBean> listaTrans = new ArrayList<RegistroControlBean>();
    /**
     * Per transaction code, a Double[] where index 0 is the summed amount and index 1 the
     * transaction count, as read in the closing pass.
     */
    private HashMap<String, Double[]> sumatoriaBanco = new HashMap<String, Double[]>();
    /**
     * Keyed "acquirer-transCode" (acquirer X with code 134 gives "X-134"); insertion order fixes
     * print order, and the map is never cleared between calls.
     */
    private Map<String, Object> totalCambioBanco = new LinkedHashMap<String, Object>();
    /**
     * Collects every detail template across all acquirers and calls; it is only written to the
     * debug log.
     */
    private StringBuffer reporte = new StringBuffer();
    /**
     * Pads counts to at least four digits: a count of 7.0 prints "0007", while 12345 prints all
     * five digits.
     */
    private NumberFormat formatterCant = new DecimalFormat("0000");
    private DecimalFormat formatterMonto = null;

    public ReporteCambio(ConfiguracionVP sistConfiguracion, String vtId) {
        this.sistConfiguracion = sistConfiguracion;
        this.vtId = vtId;
        this.finLinea = sistConfiguracion.isEspacio()? Util.NEWLINE: "" ;
    }

    /**
     * Walks every acquirer the classifier reports, appending detail lines and collecting sums,
     * then writes one closing block per bank that had sums. Any exception is printed and kept in
     * exc (see getExc), not rethrown, so the report strings keep whatever was appended before it.
     */
    public void armarContenido(String moneda) throws VPosException {
        try {
            clasificador = new ClasificadorReporteCambio(sistConfiguracion, vtId);
            clasificador.obtenerAdquirientes();
            listaAcqCode = clasificador.getListaAcqCode();
            listaAcqCodeTransCode = clasificador.getListaAcqCodeTransCode();
            // The header assigns rather than appends, wiping earlier detail text, and is written
            // only when the classifier counted at least one exchange transaction code.
            if (clasificador.getCantTransCodeCambio() > 0) {
                armarEncabezado();
            }
            // Acquirers whose sums were non-empty, in visit order; only these get a closing block.
            List<String> bancosEnCierre = new ArrayList<String>();
            for (String adquiriente : listaAcqCode.values()) {
                // Sums are reset and the transaction list replaced for each acquirer, so nothing
                // from the previous acquirer is carried into this one.
                sumatoriaBanco.clear();
                listaTrans = new ArrayList<RegistroControlBean>();
                // The classifier calls run in this order: load the acquirer's data, classify bank
                // info, fetch its transactions, classify their detail, then compute the sums for
                // this currency.
                clasificador.obtenerDatosAdquiriente(adquiriente, "0");
                clasificador.clasificarInfoBco();
                listaTrans = clasificador.obtenerTrxAdquiriente(adquiriente);
                listaTrans = clasificador.clasificarDetalleTrans(listaTrans);
                clasificador.clasificarTransSumatoria(moneda);
                // Runs after listaTrans has been classified, because it iterates that field.
                armarDetalleTrx(moneda);
                // Sums are read only after clasificarTransSumatoria has run for this acquirer.
                sumatoriaBanco = clasificador.getSumatoriaBanco();
                if (sumatoriaBanco.size() != 0) {
                    for (String transCode : sumatoriaBanco.keySet()) {
                        totalCambioBanco.put(
                                adquiriente +"-"+ transCode, 
                                sumatoriaBanco.get(transCode));
                    }
                    bancosEnCierre.add(adquiriente);
                }
            }
            // Works on a clone so the shared amount format held by ConfiguracionVP is not touched
            // by this report.
            formatterMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
            for (String banco : bancosEnCierre) {
                armarEncabezadoCierre(banco);
                Double[] valores;
                // Running count and amount for the bank's Total line, restarted for each bank.
                Double cantTotal = 0.00;
                Double montoTotal = 0.00;
                reporteTotalPagoMovil +=  "C@mbio en "+ moneda + Util.NEWLINE;
                for (String adquiriente : totalCambioBanco.keySet()) {
                    valores = null;
                    // Keeps every key that contains the bank string anywhere, not only at its
                    // start.
                    if (adquiriente.indexOf(banco) > -1) {
                        valores = (Double[]) totalCambioBanco.get(adquiriente);

                        String cant = formatterCant.format(valores[1]);
                        String monto = formatterMonto.format(valores[0]);
                        cantTotal = cantTotal + valores[1];
                        montoTotal = montoTotal + valores[0];
                        // Drops the "bank-" prefix: key "X-150P" with bank "X" yields "150P".
                        String transCodeCambio = adquiriente.substring(banco.length() + 1);
                        // Only these five codes print a line, yet every matched entry was already
                        // added to the totals above; a bank with 3 transactions under 134 and 2
                        // under another code prints one line but a Total of 0005.
                        switch (transCodeCambio) {
                            case "134": {
                                // Each row has the same layout: a label at width 13, the count at
                                // width 5, and the amount shown as "-" + amount + currency,
                                // formatted to 10 and then to 15.
                                reporteTotalPagoMovil += MyString.ajustaString("Pago Movil", 13);

                                reporteTotalPagoMovil += MyString.ajustaString(cant, 5);

                                reporteTotalPagoMovil += MyString.stringFormat(
                                                                    "" + 
                                                                    MyString.stringFormatRight(
                                                                                        "-" + 
                                                                                        monto.toString() +" "+ 
                                                                                        moneda,
                                                                                        10), 
                                                                    15)+ Util.NEWLINE;
                                break;
                            }
                            case "192": {
                                reporteTotalPagoMovil += MyString.ajustaString("Cards", 13);

                                reporteTotalPagoMovil += MyString.ajustaString(cant, 5);

                                reporteTotalPagoMovil += MyString.stringFormat(
                                                                    "" + 
                                                                    MyString.stringFormatRight(
                                                                                        "-" + 
                                                                                        monto.toString() +" "+ 
                                                                                        moneda, 
                                                                                        10), 
                                                                        15)+ Util.NEWLINE;
                                break;
                            }
                            case "150": {
                                reporteTotalPagoMovil += MyString.ajustaString("Privado", 13);

                                reporteTotalPagoMovil += MyString.ajustaString(cant, 5);

                                reporteTotalPagoMovil += MyString.stringFormat(
                                                                    "" + 
                                                                    MyString.stringFormatRight(
                                                                                        "-" + 
                                                                                        monto.toString() +" "+ 
                                                                                        moneda, 
                                                                                        10), 
                                                                    15)+ Util.NEWLINE;
                                break;
                            }
                            case "150P": {
                                reporteTotalPagoMovil += MyString.ajustaString("Petro", 13);

                                reporteTotalPagoMovil += MyString.ajustaString(cant, 5);

                                reporteTotalPagoMovil += MyString.stringFormat(
                                                                    "" + 
                                                                    MyString.stringFormatRight(
                                                                                        "-" + 
                                                                                        monto.toString() +" "+ 
                                                                                        moneda, 
                                                                                        10), 
                                                                    15)+ Util.NEWLINE;
                                break;
                            }
                            case "167": {
                                reporteTotalPagoMovil += MyString.ajustaString("PetroQpon",13);

                                reporteTotalPagoMovil += MyString.ajustaString(cant, 5);

                                reporteTotalPagoMovil += MyString.stringFormat(
                                                                    "" + 
                                                                    MyString.stringFormatRight(
                                                                                        "-" + 
                                                                                        monto.toString() +" "+ 
                                                                                        moneda, 
                                                                                        10),
                                                                    15)+ Util.NEWLINE;
                                break;
                            }
                        }
                    }
                }
                // Closing row using the bank's summed count and amount, in the same layout as the
                // per-code rows.
                reporteTotalPagoMovil += MyString.ajustaString("Total",13);

                reporteTotalPagoMovil += MyString.ajustaString(
                                                formatterCant.format(cantTotal), 
                                                5);

                reporteTotalPagoMovil += MyString.stringFormat(
                                                    "" + 
                                                    MyString.stringFormatRight(
                                                                        "-" + 
                                                                        formatterMonto.format(montoTotal) +" "+ 
                                                                        moneda, 10), 
                                        15)+ Util.NEWLINE;
            }

            // After every bank block, appends the per-currency totals that the formatter builds
            // from the classifier's getSumatoriaTipoMoneda.
            reporteTotalPagoMovil += formateadorTransferencias.armarCambioPagoMovilTotal(
                                                                    clasificador.getSumatoriaTipoMoneda());
        } catch (Exception e) {
            e.printStackTrace();
            // Other exception types are wrapped as VPosException, keeping only their message.
            exc = (e instanceof VPosException) ? (VPosException) e : new VPosException(e.getMessage());
            return;
        } finally {
            // Runs on success and on failure alike; fields such as listaTrans keep the values from
            // the last acquirer.
            clasificador = null;
        }
    }

    /**
     * Writes a 34-column dashed rule, the centered "CIERRE C@MBIO" title, the centered bank code,
     * and a closing rule; the first rule gets its line break from the title's leading NEWLINE.
     */
    private void armarEncabezadoCierre(String banco) throws VPosException {
        reporteTotalPagoMovil += MyString.repeat('-', 34);
        reporteTotalPagoMovil += (Util.NEWLINE +
                                  StringAlignUtils.center("CIERRE C@MBIO", 34) +
                                  Util.NEWLINE);
        reporteTotalPagoMovil += (StringAlignUtils.center(banco, 34) + 
                                  Util.NEWLINE);
        reporteTotalPagoMovil += MyString.repeat('-', 34) + 
                                 Util.NEWLINE;
    }

    /**
     * Turns each transaction of the current acquirer in the given currency into a template and
     * appends the results to both the detailed report and the debug buffer.
     */
    private void armarDetalleTrx(String moneda) throws VPosException {
        logger.info("");
        Iterator<RegistroControlBean> iListaTransOrder = listaTrans.iterator();
        RegistroControlBean registroControlBean = null;
        String plantilla= "";
        String reportePlanilla = "";
        String tranCode = "";
        String tranCodeAnul = "";
        while (iListaTransOrder.hasNext()) {
            registroControlBean = iListaTransOrder.next();
            tranCode = registroControlBean.getTransCode() + "";
            tranCodeAnul = registroControlBean.getModoPago() + "";
            String regMoneda = registroControlBean.getTipoCriptomoneda();
            // Records in other currencies are skipped; this comparison sits outside the try, so a
            // null currency throws up to armarContenido's handler.
            if (!regMoneda.equals(moneda)) continue;
            // Builds the switch key: code 134 becomes "134-000", and code 163 with modoPago 150
            // becomes "150-163". Keys of the second form match no case below, so those records
            // print nothing here.
            if (!tranCode.equals("163")) {
                tranCode = tranCode + "-000";
            } else {
                tranCode = tranCodeAnul +"-"+ "163";
            }
            plantilla = "";
            try {
                switch (tranCode) {
                    case "134-000": {
                        plantilla = plantilla + formateadorTransferencias.armarCambioPagoMovil(
                                                                            true, 
                                                                            registroControlBean);
                        break;
                    }
                    case "192-000": {
                        plantilla = plantilla + formateadorCards.armarCambioCards(
                                                                    true, 
                                                                    registroControlBean);
                        break;
                    }
                    case "150-000": {
                        plantilla = plantilla + formateadorTransferencias.armarCambioPrivado(
                                                                            true, 
                                                                            registroControlBean);
                        break;
                    }
                    case "167-000": {
                        plantilla = plantilla + formateadorTransferencias.armarCambioPetroQpon(
                                                                            true, 
                                                                            registroControlBean);
                        break;
                    }
                    default:
                        // Inside the while loop this continue moves to the next record, so codes
                        // without a detail template are never appended.
                        continue;
                }
                reportePlanilla = reportePlanilla + plantilla;
                reporte.append(plantilla);
            } catch (Exception e) {
                // A formatter failure stops the whole acquirer loop; templates appended to reporte
                // before it stay there, but this acquirer's reportePlanilla is lost.
                throw new VPosException(e.getMessage());
            }
        }
        logger.debug(reporte.toString());
        reporteDetalladoCambioPagoMovil = reporteDetalladoCambioPagoMovil + reportePlanilla;
    }

    /**
     * Starts the detailed section from scratch with the title, subtitle and a dashed rule, each 34
     * columns wide.
     */
    private void armarEncabezado() {
        reporteDetalladoCambioPagoMovil = Util.NEWLINE +
                                          StringAlignUtils.center("RESUMEN DETALLADO", 34) +
                                          Util.NEWLINE;
        reporteDetalladoCambioPagoMovil += StringAlignUtils.center("C@mbio", 34) + 
                                           Util.NEWLINE;
        reporteDetalladoCambioPagoMovil += MyString.repeat('-', 34) + 
                                           Util.NEWLINE;
    }

    public String getReporteDetalladoCambioPagoMovil() {
        return this.reporteDetalladoCambioPagoMovil;
    }

    public String getEncabezadoTotalPagoMovil() {
        return this.encabezadoTotalPagoMovil;
    }

    public String getReporteTotalPagoMovil() {
        return this.reporteTotalPagoMovil;
    }

    /**
     * Callers check this after armarContenido, because that method reports failure here instead of
     * throwing.
     */
    public VPosException getExc() {
        return this.exc;
    }
}
