package ve.com.megasoft.reporte;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;

/**
 * Base for settlement report text. Subclasses fill the per-product accumulator arrays and the
 * per-batch map, then build the footer from them with these helpers.
 */
public abstract class SettlementReport {
    /**
     * Width of the dash lines that frame each verifier code.
     */
    protected int longGuiones = 34;
    protected String espacioEntreCampo = " ";
    protected int longMaxDeCampo = 17;
    protected int longMaxDeTexto = 11;
    protected ConfiguracionVP sistConfiguracion;
    /**
     * Added after every totals block and product list. It is empty by default, so the blocks run
     * together unless a subclass sets it.
     */
    protected String finLinea = "";
    private boolean tituloPrincipal = false;
    /**
     * Pads batch numbers to six digits when building verifier-code keys. For example, batch "12"
     * becomes "000012".
     */
    protected NumberFormat formatter = new DecimalFormat("000000");

    // tabla de acumulados
    // 0 monto
    // 1 cantidad
    // 2 monto anulaciones/devoluciones
    // 3 cantidad anulaciones/devoluciones
    protected double[] totalDebitoJuntosBanco = new double[30];
    protected double[] totalDebitoProviMillasBanco = new double[30];
    protected double[] totalDebitoBODescuentoBanco = new double[30];
    protected double[] totalDebitoCanjeBanco = new double[30];
    protected double[] totalPrepagoBsBanco = new double[30];
    protected double[] totalPrepagoDolarBanco = new double[30];
    protected double[] totalPrepagoEurosBanco = new double[30];
    protected double[] totalCreditoJuntosBanco = new double[30];
    protected double[] totalCreditoProviMillasBanco = new double[30];
    protected double[] totalCreditoBODescuentoBanco = new double[30];
    protected double[] totalCredPrivBanco = new double[30];
    protected double[] totalGiftCards = new double[30];
    protected double[] totalExtracreditoBanco = new double[30];
    protected double[] totalAmexBanco = new double[30];
    protected double[] totalBioPagoBanco = new double[30];
    /**
     * Keyed by batch number string, then by product name ("debito", "credito", "efectivo", ...).
     * Each value is an accumulator array with the layout above.
     */
    protected Map<String, HashMap<String, double[]>> totalRemesaBanco = new HashMap<String, HashMap<String, double[]>>();
    /**
     * Keyed by acquirer plus six-digit batch number. Entries are removed once printed, so each
     * code appears only once.
     */
    protected Map<String, String> listCodVerificadorLotes = new HashMap<String, String>();

    protected int[] flag0 = {1, 1, 0, 0, 1, 0};
    protected int[] flag1 = {1, 1, 0, 1, 1, 0};
    protected int[] flag2 = {0, 0, 0, 1, 0, 0};
    protected int[] flagE = {0, 0, 0, 0, 0, 1};
    protected int[] flag6 = {1, 1, 0, 0, 0, 0};
    protected int[] flag7 = {1, 1, 0, 1, 0, 0};


    /**
     * Builds three lines (purchases, voids, net) for one currency. A cryto value of 1 selects the
     * crypto amount format; any other value uses the standard one. It also sets tituloPrincipal as
     * a side effect. Example: total = {100, 3, 20, 1} gives counts 0003, 0001, 0004 and amounts
     * 100, -20, 80.
     */
    protected String renglonTotalesMonedas(String titulo, String pago,
                                           double[] total, int cryto) {
        // This local four-digit format shadows the six-digit field, so counts print with four
        // digits here. Larger counts print wider rather than being cut.
        NumberFormat formatter = new DecimalFormat("0000");
        NumberFormat formatterMto = null;
        if (cryto == 1) {
            formatterMto = ConfiguracionCripto.getFormatoMontoCripto();
        } else {
            formatterMto = ConfiguracionVP.getFormatoMonto();
        }
        StringBuffer renglon = new StringBuffer();
        double cantTotal = 0;
        double mtoTotal = 0;
        this.tituloPrincipal = true;
        renglon.append(pago + Util.NEWLINE);
        renglon.append(TextoEncabezado.COMPRAS.texto(longMaxDeTexto)
                + espacioEntreCampo + formatter.format(total[1])
                + espacioEntreCampo
                + MyString.stringFormat(formatterMto.format(total[0])
                + espacioEntreCampo + pago, longMaxDeCampo) + Util.NEWLINE);
        renglon.append(TextoEncabezado.ANULACIONES.texto(longMaxDeTexto)
                + espacioEntreCampo + formatter.format(total[3])
                + espacioEntreCampo
                + MyString.stringFormat("-" + formatterMto.format(total[2])
                + espacioEntreCampo + pago, longMaxDeCampo) + Util.NEWLINE);
        // Counts add because voids are operations too, while amounts subtract.
        cantTotal = total[1] + total[3];
        mtoTotal = total[0] - total[2];
        renglon.append(TextoEncabezado.TOTALES.texto(longMaxDeTexto)
                + espacioEntreCampo + formatter.format(cantTotal)
                + espacioEntreCampo
                + MyString.stringFormat(formatterMto.format(mtoTotal)
                + espacioEntreCampo + pago, longMaxDeCampo) + Util.NEWLINE);
        renglon.append(finLinea);
        return renglon.toString();

    }

    /**
     * Builds the per-batch footer. Element 0 holds the main rows and element 1 holds the
     * extracredit rows. Nothing is appended to pieDolares, so element 2 is always empty.
     */
    private String[] totalesPorRemesa(String nombreBanco) {
        StringBuffer pie = new StringBuffer();
        StringBuffer pieExtraC = new StringBuffer();
        StringBuffer pieDolares = new StringBuffer();

        // TreeMap orders keys as strings. Batches sort numerically only if keys have the same
        // width: "10" sorts before "9", but "000009" sorts before "000010".
        Map<String, HashMap<String, double[]>> sortedMap = new TreeMap<String, HashMap<String, double[]>>(
                totalRemesaBanco);
        Iterator it = sortedMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            // Removes leading zeros for display ("000012" prints as 12). A non-numeric key throws
            // NumberFormatException.
            String loteSeccion = String.valueOf(Integer.parseInt((String) e
                    .getKey()));
            // Optional rows in this loop are gated on bank-wide totals, not on this batch. Once
            // any batch has such activity, the row prints for every batch.
            pie.append(renglonTotales("", "DEBITO               Lote:"
                    + loteSeccion, (double[]) totalRemesaBanco
                    .get((String) e.getKey()).get("debito"), this.flag1,
                    "Com.Retiro    "));
            if (totalDebitoBODescuentoBanco[1] > 0) {
                pie.append(renglonTotales("", "BODescuento DEBITO",
                        (double[]) totalRemesaBanco.get((String) e.getKey())
                                .get("debito bodescuento")));
            }
            if (totalDebitoJuntosBanco[1] > 0) {
                pie.append(renglonTotales("", "Juntos DEBITO",
                        (double[]) totalRemesaBanco.get((String) e.getKey())
                                .get("debito juntos")));
            }
            if (totalDebitoProviMillasBanco[1] > 0) {
                pie.append(renglonTotales("", "ProviMillas DEBITO",
                        (double[]) totalRemesaBanco.get((String) e.getKey())
                                .get("debito provimillas")));
            }
            pie.append(renglonTotales("", "VISA ELECTRON        Lote:"
                    + loteSeccion, (double[]) totalRemesaBanco
                    .get((String) e.getKey()).get("visa electron"), this.flag0,
                    "Com.Retiro    "));
            if (SettlementUtil.verificarImpresionRenglon(totalDebitoCanjeBanco)) {
                pie.append(renglonTotalCanje("", "Canje de Puntos"
                        + "       Lote:" + loteSeccion, (double[]) totalRemesaBanco
                        .get((String) e.getKey()).get("debito canje")));
            }
            if (SettlementUtil.verificarImpresionRenglon(totalPrepagoBsBanco)) {
                pie.append(renglonTotales("",
                        "Compra en Bs."
                                + "         Lote:" + loteSeccion, (double[]) totalRemesaBanco
                        .get((String) e.getKey()).get("compracardsbs")));
            }
            if (SettlementUtil.verificarImpresionRenglon(totalPrepagoDolarBanco)) {
                pie.append(renglonTotales("",
                        "Compra en Dolares"
                                + "     Lote:" + loteSeccion, (double[]) totalRemesaBanco
                        .get((String) e.getKey()).get("compracarddo")));
            }
            if (SettlementUtil.verificarImpresionRenglon(totalPrepagoEurosBanco)) {
                pie.append(renglonTotales("",
                        "Compra en Euros"
                                + "       Lote:" + loteSeccion, (double[]) totalRemesaBanco
                        .get((String) e.getKey()).get("compracardeu")));
            }
            pie.append(renglonTotales(
                    "",
                    "CREDITO"
                            + "              Lote:" + loteSeccion, (double[]) totalRemesaBanco
                    .get((String) e.getKey()).get("credito"), this.flag1,
                    "Com.Retiro    "));
            if (totalCreditoBODescuentoBanco[1] > 0) {
                pie.append(renglonTotales("", "BODescuento CREDITO",
                        (double[]) totalRemesaBanco.get((String) e.getKey())
                                .get("credito bodescuento")));
            }
            if (totalCreditoJuntosBanco[1] > 0) {
                pie.append(renglonTotales("", "Juntos CREDITO",
                        (double[]) totalRemesaBanco.get((String) e.getKey())
                                .get("credito juntos")));
            }
            if (totalCreditoProviMillasBanco[1] > 0) {
                pie.append(renglonTotales("", "ProviMillas CREDITO",
                        (double[]) totalRemesaBanco.get((String) e.getKey())
                                .get("credito provimillas")));
            }
            if (totalAmexBanco[1] > 0) {
                pie.append(renglonTotales("", "AMERICAN EXPRESS     Lote:"
                        + loteSeccion, (double[]) totalRemesaBanco
                        .get((String) e.getKey()).get("amex"), this.flag1,
                        "Com.Retiro    "));
            }
            pie.append(renglonTotales(
                    "",
                    "TICKET ALIMENTACION Lote:" + loteSeccion, (double[]) totalRemesaBanco
                            .get((String) e.getKey()).get("ticket")));

            // Prints if either the amount or the count is positive. The amount shown is derived
            // from three per-batch arrays by calcularMontoCP.
            if (totalCredPrivBanco[0] > 0 || totalCredPrivBanco[1] > 0) {
                double[] auxCPT = (double[]) totalRemesaBanco.get((String) e
                        .getKey()).get("credito privado total");
                double[] auxCP = (double[]) totalRemesaBanco
                        .get((String) e.getKey()).get("credito privado");
                double[] auxOtros = (double[]) totalRemesaBanco.get(
                        (String) e.getKey()).get("credito otros");
                double[] aux = SettlementUtil.calcularMontoCP(auxCPT, auxCP,
                        auxOtros);
                pie.append(renglonTotales("", "CREDITO PRIVADO      Lote:"
                        + loteSeccion, aux, this.flag1, "Com.Retiro    "));
            }
            SettlementUtil.verificarImpresionRenglon((double[]) totalRemesaBanco.get(
                    (String) e.getKey()).get("extracredito"));
            // Gated on positions 15 and 17 of the bank-wide array, then again on this batch's own
            // array. The row goes to the separate extracredit block.
            if (totalExtracreditoBanco[15] > 0
                    || totalExtracreditoBanco[17] > 0) {
                double[] auxExtraC = (double[]) totalRemesaBanco.get(
                        (String) e.getKey()).get("extracredito");
                if (SettlementUtil.verificarImpresionRenglon(auxExtraC)) {
                    pieExtraC.append(renglonTotales("",
                            "EXTRACREDITO"
                                    + "    Lote:" + loteSeccion, (double[]) totalRemesaBanco
                            .get((String) e.getKey()).get("extracredito"),
                            this.flagE, "Com.Retiro    "));
                }
            }
            // From here on, each row is checked against this batch's own array. auxO2D is reused
            // for each product.
            double[] auxO2D = (double[]) totalRemesaBanco.get(
                    (String) e.getKey()).get("c2p");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("",
                        "COMMERCE TO PERSON"
                                + "   Lote:" + loteSeccion, auxO2D));
            }
            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "zelle");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("", "ZELLE"
                        + "   Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "p2c");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("",
                        "PERSON TO COMMERCE"
                                + "   Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "librepagobs");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("", "LIBREPAGO VES"
                        + "      Lote:" + loteSeccion, auxO2D));
            }
            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "librepagodo");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("",
                        "LIBREPAGO USD"
                                + "    Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "librepagoeu");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("",
                        "LIBREPAGO EUR"
                                + "    Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "criptomoneda");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("", "CRIPTOMONEDAS"
                        + "        Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "petroapp");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("", "PETRO"
                        + "         Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "petroqpon");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("", "PETROQPON"
                        + "         Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "presidentsbs");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("", "BANPLUS PAY Bs." + "      Lote:"
                        + loteSeccion, auxO2D));
            }
            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "presidentsdo");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("", "BANPLUS PAY Dolar"
                        + "    Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "presidentseu");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("", "BANPLUS PAY Euros"
                        + "    Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = (double[]) totalRemesaBanco.get((String) e.getKey()).get(
                    "veritrans");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("", "CREDITO INMEDIATO"
                        + "    Lote:" + loteSeccion, auxO2D));
            }

            // Cash and other-means rows print for every batch, even when the totals are zero.
            pie.append(renglonTotales("",
                    "EFECTIVO"
                            + "             Lote:" + loteSeccion, (double[]) totalRemesaBanco
                    .get((String) e.getKey()).get("efectivo"), this.flag2,
                    "Com.Retiro    "));

            // Positions 0 and 2 are the sale and void amounts, so a batch set with only
            // zero-amount operations prints nothing here.
            if (totalBioPagoBanco[0] > 0 || totalBioPagoBanco[2] > 0) {
                pie.append(renglonTotales("", "BIOPAGO"
                        + "              Lote:" + loteSeccion, (double[]) totalRemesaBanco
                        .get((String) e.getKey()).get("biopago"), this.flag6,
                        ""));
            }
            // Positions 1 and 3 are counts. Position 7 is also checked, outside the documented
            // four-slot layout.
            if (totalGiftCards[1] > 0 || totalGiftCards[3] > 0
                    || totalGiftCards[7] > 0) {
                pie.append(renglonTotales("", "GIFTCARDS"
                        + "            Lote:" + loteSeccion, (double[]) totalRemesaBanco
                        .get((String) e.getKey()).get("recargaplata"),
                        this.flag7, ""));
            }

            pie.append(renglonTotales("", "OTROS MEDIOS"
                    + "         Lote:" + loteSeccion, (double[]) totalRemesaBanco
                    .get((String) e.getKey()).get("otros medios"), this.flag2,
                    "Com.Retiro    "));

            // A verifier code is printed only when an acquirer is configured for this bank and a
            // code exists for acquirer + six-digit batch. Example: batch 12 looks up the acquirer
            // followed by "000012".
            if (listCodVerificadorLotes.size() > 0) {
                if (sistConfiguracion.getAdquiriente(nombreBanco).length() > 0) {
                    String keyCV = sistConfiguracion.getAdquiriente(nombreBanco) + formatter.format(Integer.parseInt(loteSeccion));
                if (listCodVerificadorLotes.containsKey(keyCV)) {
                    pie.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
                    pie.append(" CODIGO VERIFICADOR " + listCodVerificadorLotes.get(keyCV) + Util.NEWLINE);
                    pie.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
                    // Removing the entry keeps a later call for the same batch from printing the
                    // code again.
                    listCodVerificadorLotes.remove(keyCV);
                }
            }
            }

        }

        String[] respuesta = new String[3];
        respuesta[0] = pie.toString();
        respuesta[1] = pieExtraC.toString();
        respuesta[2] = pieDolares.toString();
        return respuesta;
    }


    /**
     * Lists product counts under a header. Values must be numeric strings, or parseInt throws. An
     * empty map yields an empty string with no header or closing line. Rows follow the map's own
     * iteration order.
     */
    protected String detalleProductos(String encabezado, Map total) {
        StringBuffer retorno = new StringBuffer();
        // Counts are padded to seven digits. This local format shadows the six-digit field.
        NumberFormat formatter = new DecimalFormat("0000000");
        if (!total.isEmpty()) {
            retorno.append(encabezado + Util.NEWLINE);
        }
        Iterator it = total.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            int cantidad = Integer.parseInt((String) e.getValue());
            retorno.append(MyString.stringFormatRight((String) e.getKey(), 25)
                    + formatter.format(cantidad) + Util.NEWLINE);
        }
        if (!total.isEmpty()) {
            retorno.append(finLinea);
        }
        return retorno.toString();
    }
}
