package ve.com.megasoft.reporte;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;

/**
 * Base for settlement reports: keeps the shared accumulators that subclasses fill per record from
 * campos and that piePayment turns into each bank's closing footer. Every total array has 30 slots
 * used in pairs, with the amount at an even index and the transaction count at the next one, as
 * sumarizarExtracreditoMarca writes them.
 */
public abstract class SettlementReport {

    private static final Logger log = LogManager.getLogger(SettlementReport.class);

    protected int longGuiones = 34; //cantidad de guiones a colocar entre los distintos reportes  

    //esto son instancias comunes a las clases hijas
    protected ConfiguracionVP sistConfiguracion;
    protected String fechaContable = "";//fecha contable
    protected String finLinea = "";
    protected Map<String, Integer> lotesMap = new HashMap<String, Integer>();

    /**
     * Prints each key of resumen with its afiliado ([0]) and terminal ([1]); the lote ([2]) is
     * shown on the key line only when the bank has at most one lote. banco must be present in
     * lotesMap, and every value must be a String[] of at least three elements.
     */
    private String resumenAfil(Map resumen, String banco) {
        StringBuffer retorno = new StringBuffer();
        Iterator it = resumen.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            retorno.append(MyString.ajustaString((String) key, 22) + (this.lotesMap.get(banco).intValue() > 1 ? Util.NEWLINE : "Lote:" + ((String[]) resumen.get((String) key))[2] + Util.NEWLINE));

            retorno.append("Afil: " + MyString.ajustaString(((String[]) resumen.get((String) key))[0], 12) + Util.NEWLINE + "Term: " + ((String[]) resumen.get((String) key))[1] + Util.NEWLINE);
        }

        retorno.append(finLinea);
        return retorno.toString();
    }

    protected String[] campos = new String[40]; //se colocan los campos 
    protected double[] valorInicial = new double[30]; //valores en 0 para inicializar los arreglos de totales
    protected double[] totalDebitoBanco = new double[30]; //totales anterior al cierre de cada banco
    protected double[] totalDebitoCanje = new double[30]; //totales de Canje de cierres anteriores acumulado por cada banco
    protected double[] totalPrepagoBsBanco = new double[30];
    protected double[] totalPrepagoDolarBanco = new double[30];
    protected double[] totalPrepagoEurosBanco = new double[30];
    protected double[] totalPresidentsBsBanco = new double[30];
    protected double[] totalPresidentsDolarBanco = new double[30];
    protected double[] totalPresidentsEurosBanco = new double[30];
    protected double[] totalLibrePagoBsBanco = new double[30];
    protected double[] totalLibrePagoDolarBanco = new double[30];
    protected double[] totalLibrePagoEurosBanco = new double[30];
    protected double[] totalZelleBanco = new double[30];
    protected double[] totalPetroQponBanco = new double[30];
    protected double[] totalCreditoBanco = new double[30];
    protected double[] totalVerificacionTransfBanco = new double[30];
    protected double[] totalCreditoPrivFinanciamientoBanco = new double[30];
    protected double[] totalCreditoCuotasBanco = new double[30];
    protected double[] totalCredPrivBanco = new double[30];
    protected double[] totalCredLocatelBanco = new double[30];
    protected double[] totalCredSambilBanco = new double[30];
    protected double[] totalCredOtrosBanco = new double[30];
    protected double[] totalChequeBanco = new double[30];
    protected double[] totalC2PBanco = new double[30];
    protected double[] totalP2CBanco = new double[30];
    protected double[] totalCriptoBanco = new double[30];
    protected double[] totalPetroBanco = new double[30];
    protected double[] totalEfectivoBanco = new double[30];
    protected double[] totalCardsBanco = new double[30];
    protected double[] totalGiftCardsBanco = new double[30];
    //extracredito        
    protected double[] totalExtracredito = new double[30];
    protected double[] totalExtracreditoBanco = new double[30];
    protected double[] totalOtrosMediosBanco = new double[30];
    protected double[] totalVisaFinanciamiento = new double[30];
    protected double[] totalVisaFinanciamientoBanco = new double[30];
    protected double[] totalMasterFinanciamiento = new double[30];
    protected double[] totalMasterFinanciamientoBanco = new double[30];
    protected double[] totalAmexBanco = new double[30];
    protected double[] totalAmexFinanciamiento = new double[30];
    protected double[] totalAmexFinanciamientoBanco = new double[30];
    protected double[] totalDinersBanco = new double[30];
    //amex locatel
    protected double[] totalAmexLocatelFinanciamiento = new double[30];
    protected double[] totalAmexLocatelFinanciamientoBanco = new double[30];
    //amex sambil
    protected double[] totalAmexSambilFinanciamiento = new double[30];
    protected double[] totalAmexSambilFinanciamientoBanco = new double[30];
    protected double[] totalVisaElectronBanco = new double[30];
    protected double[] totalTicketBanco = new double[30];
    protected double[] totalLealtadBanco = new double[30];
    protected double[] totalBioPagoBanco = new double[30];


    protected Map<String, double[]> totalP2CMoneda = new LinkedHashMap<String, double[]>();
    protected Map<String, double[]> totalP2CMonedaBanco = new LinkedHashMap<String, double[]>();

    protected Map<String, double[]> totalC2PMoneda = new LinkedHashMap<String, double[]>();
    protected Map<String, double[]> totalC2PMonedaBanco = new LinkedHashMap<String, double[]>();

    protected int[] flag1 = {1, 1, 0, 1, 1, 0};//indica si se mostrar en el renglon de totales la marca de tarjeta de corresponder
    protected int[] flag3 = {1, 0, 0, 0, 0, 0};//indica que solo deber salir el primer elemento del renglon...

    /**
     * Builds a bank's closing footer in a fixed order: optional separator, header, remittance
     * detail, total line, then the remaining remittance parts.
     */
    private String piePayment(String nombreBanco, String lote, int numPayments) {

        StringBuffer pie = new StringBuffer();
        double totalCompras[] = new double[30]; //area de totalizacion
        // Starts from valorInicial so every slot not summed below, such as 16, 17, 22 and 23,
        // prints as zero.
        System.arraycopy(this.valorInicial, 0, totalCompras, 0, 30);
        // When totals are not shown per brand, the footer opens with finLinea to separate it from
        // the previous section.
        if (!sistConfiguracion.isTotalMarca()) {
            pie.append(this.finLinea);
        }
        boolean conBanco = true;
        // Banks not set for printing, and names containing CARDS or PAGOS, get "CIERRE name"
        // instead of "CIERRE BANCO name".
        if (!sistConfiguracion.isPrintBanco(nombreBanco)
                || nombreBanco.toUpperCase().indexOf("CARDS") > -1
                || nombreBanco.toUpperCase().indexOf("PAGOS") > -1) {
            conBanco = false;
        }
        pie.append(MyString.repeat('-', this.longGuiones) + Util.NEWLINE);
        pie.append(conBanco ? Util.formatMsg("CIERRE BANCO " + nombreBanco.toUpperCase(), " ", 32, 'R') : Util.formatMsg("CIERRE " + nombreBanco.toUpperCase(), " ", 32, 'R'));
        // An empty fechaContable leaves out the accounting date suffix.
        pie.append(this.fechaContable.equals("") ? "" : "   FECHA CONTABLE " + this.fechaContable + Util.NEWLINE);
        pie.append(MyString.repeat('-', this.longGuiones) + Util.NEWLINE);

        // respuesta[0] is printed before the totals; respuesta[2] and respuesta[1] are printed
        // after them, below.
        String[] respuesta = this.totalesPorRemesa(nombreBanco);
        pie.append(respuesta[0]);

        // Works on a copy so the changes to flag[5] and the flag3 override below never alter flag1
        // for the next bank.
        int[] flag = new int[this.flag1.length];
        System.arraycopy(this.flag1, 0, flag, 0, this.flag1.length);

        // Slots 0 to 3 hold the purchase amount/count pairs across every payment medium, including
        // totals carried from earlier closings.
        totalCompras[0] = (totalDebitoBanco[0] + totalCreditoBanco[0] + totalAmexBanco[0] + totalCredPrivBanco[0] + totalChequeBanco[0]
                + totalTicketBanco[0] + totalLealtadBanco[0] + totalCardsBanco[0] + totalVisaElectronBanco[0] + totalOtrosMediosBanco[0]
                + totalGiftCardsBanco[0]
                + totalDebitoCanje[0]           //esto son totales de otros cierres
                + totalC2PBanco[0] + totalP2CBanco[0] + totalCriptoBanco[0]
                //conversion de monedas
                + totalLibrePagoBsBanco[0] + totalLibrePagoDolarBanco[0] + totalLibrePagoEurosBanco[0]
                + totalPrepagoBsBanco[0] + totalPrepagoDolarBanco[0] + totalPrepagoEurosBanco[0]
                + totalPresidentsBsBanco[0] + totalPresidentsDolarBanco[0] + totalPresidentsEurosBanco[0]
                + totalZelleBanco[0] + totalPetroBanco[0] + totalPetroQponBanco[0]
                + this.totalVerificacionTransfBanco[0]);
        totalCompras[1] = (totalDebitoBanco[1] + totalCreditoBanco[1] + totalAmexBanco[1] + totalCredPrivBanco[1] + totalChequeBanco[1]
                + totalTicketBanco[1] + totalLealtadBanco[1] + totalCardsBanco[1] + totalVisaElectronBanco[1] + totalOtrosMediosBanco[1]
                + totalGiftCardsBanco[1]
                + totalDebitoCanje[1]
                + totalC2PBanco[1] + totalP2CBanco[1] + totalCriptoBanco[1]
                //conversion de monedas
                + totalLibrePagoBsBanco[1] + totalLibrePagoDolarBanco[1] + totalLibrePagoEurosBanco[1]
                + totalPrepagoBsBanco[1] + totalPrepagoDolarBanco[1] + totalPrepagoEurosBanco[1]
                + totalPresidentsBsBanco[1] + totalPresidentsDolarBanco[1] + totalPresidentsEurosBanco[1]
                + totalZelleBanco[1] + totalPetroBanco[1] + totalPetroQponBanco[1]
                + this.totalVerificacionTransfBanco[1]);
        // The extracredito pair at 16/17 is folded into slots 2/3, not into its own slots.
        totalCompras[2] = totalDebitoBanco[2] + totalCreditoBanco[2] + totalAmexBanco[2] + totalCredPrivBanco[2] + totalChequeBanco[2]
                + totalTicketBanco[2] + totalLealtadBanco[2] + totalCardsBanco[2] + totalVisaElectronBanco[2] + totalOtrosMediosBanco[2] + totalGiftCardsBanco[2]
                + totalDebitoCanje[2]
                + totalExtracreditoBanco[16]
                + totalC2PBanco[2] + totalP2CBanco[2] + totalCriptoBanco[2]
                //conversion de monedas
                + totalLibrePagoBsBanco[2] + totalLibrePagoDolarBanco[2] + totalLibrePagoEurosBanco[2]
                + totalPrepagoBsBanco[2] + totalPrepagoDolarBanco[2] + totalPrepagoEurosBanco[2]
                + totalPresidentsBsBanco[2] + totalPresidentsDolarBanco[2] + totalPresidentsEurosBanco[2]
                + totalZelleBanco[2] + totalPetroBanco[2] + totalPetroQponBanco[2]
                + this.totalVerificacionTransfBanco[2];
        totalCompras[3] = (totalDebitoBanco[3] + totalCreditoBanco[3] + totalAmexBanco[3] + totalCredPrivBanco[3] + totalChequeBanco[3]
                + totalTicketBanco[3] + totalLealtadBanco[3] + totalCardsBanco[3] + totalVisaElectronBanco[3] + totalOtrosMediosBanco[3] + totalGiftCardsBanco[3]
                + totalDebitoCanje[3]
                + totalExtracreditoBanco[17]
                + totalC2PBanco[3] + totalP2CBanco[3] + totalCriptoBanco[3]
                //conversion de monedas
                + totalLibrePagoBsBanco[3] + totalLibrePagoDolarBanco[3] + totalLibrePagoEurosBanco[3]
                + totalPrepagoBsBanco[3] + totalPrepagoDolarBanco[3] + totalPrepagoEurosBanco[3]
                + totalPresidentsBsBanco[3] + totalPresidentsDolarBanco[3] + totalPresidentsEurosBanco[3]
                + totalZelleBanco[3] + totalPetroBanco[3] + totalPetroQponBanco[3]
                + this.totalVerificacionTransfBanco[3]);

        // 6 7 => ADMINISTRACION Y OTROS PAGOS                
        totalCompras[6] = totalDebitoBanco[6] + totalCreditoBanco[6] + totalCriptoBanco[6] + totalAmexBanco[6] + totalTicketBanco[6] + totalCredPrivBanco[6] + totalCredOtrosBanco[6] + totalCardsBanco[6] + totalC2PBanco[6] + totalP2CBanco[6];
        totalCompras[7] = totalDebitoBanco[7] + totalCreditoBanco[7] + totalCriptoBanco[7] + totalAmexBanco[7] + totalTicketBanco[7] + totalCredPrivBanco[7] + totalCredOtrosBanco[7] + totalCardsBanco[7] + totalC2PBanco[7] + totalP2CBanco[7];
        // 4 5 => COMPRAS EN EL EXTERIOR
        totalCompras[4] = totalDebitoBanco[4] + totalCreditoBanco[4] + totalCriptoBanco[4] + totalAmexBanco[4] + totalTicketBanco[4] + totalCredPrivBanco[4] + totalCredOtrosBanco[4] + totalCardsBanco[4];
        totalCompras[5] = totalDebitoBanco[5] + totalCreditoBanco[5] + totalCriptoBanco[5] + totalAmexBanco[5] + totalTicketBanco[5] + totalCredPrivBanco[5] + totalCredOtrosBanco[5] + totalCardsBanco[5];
        /* INICIO AMEX INTEL LOCATEL Y SAMBIL*/
        totalCompras[24] = totalDebitoBanco[24] + totalCreditoBanco[24] + totalAmexBanco[24] + totalTicketBanco[24] + totalCredPrivBanco[24];
        int aux = 25;
        totalCompras[aux] = totalDebitoBanco[aux] + totalCreditoBanco[aux] + totalAmexBanco[aux] + totalTicketBanco[aux] + totalCredPrivBanco[aux];
        //sambil
        totalCompras[26] = totalDebitoBanco[26] + totalCreditoBanco[26] + totalAmexBanco[26] + totalCredPrivBanco[26] + totalBioPagoBanco[26] + totalVisaElectronBanco[26] + totalTicketBanco[26] + totalCredSambilBanco[26] + totalCredLocatelBanco[26] + totalDinersBanco[26];
        //locatel        
        aux = 27;
        totalCompras[aux] = totalDebitoBanco[aux] + totalCreditoBanco[aux] + totalAmexBanco[aux] + totalCredPrivBanco[aux] + totalBioPagoBanco[aux] + totalVisaElectronBanco[aux] + totalTicketBanco[aux] + totalCredSambilBanco[aux] + totalCredLocatelBanco[aux] + totalDinersBanco[aux];
        //intel
        totalCompras[28] = totalDebitoBanco[28] + totalCreditoBanco[28] + totalAmexBanco[28] + totalCredPrivBanco[28] + totalBioPagoBanco[28] + totalVisaElectronBanco[28] + totalTicketBanco[28] + totalCredSambilBanco[28] + totalCredLocatelBanco[28] + totalDinersBanco[28];
        aux = 29;
        totalCompras[aux] = totalDebitoBanco[aux] + totalCreditoBanco[aux] + totalAmexBanco[aux] + totalCredPrivBanco[aux] + totalBioPagoBanco[aux] + totalVisaElectronBanco[aux] + totalTicketBanco[aux] + totalCredSambilBanco[aux] + totalCredLocatelBanco[aux] + totalDinersBanco[aux];
        /* FIN AMEX INTEL LOCATEL Y SAMBIL*/
        // 12 13 => LEALTAD
        totalCompras[12] = totalCardsBanco[12] + totalCreditoBanco[12] + totalDebitoBanco[12] + totalEfectivoBanco[12];
        totalCompras[13] = totalCardsBanco[13] + totalCreditoBanco[13] + totalDebitoBanco[13] + totalEfectivoBanco[13];
        // 14 15 => EXTRACREDITO
        if (totalExtracreditoBanco[15] > 0) {
            totalCompras[14] = totalExtracreditoBanco[14];
            totalCompras[15] = totalExtracreditoBanco[15];
            flag[5] = 3;
        }

        // BioPago joins the main purchase totals only when either of its counts is positive, so a
        // stored amount with zero counts is left out.
        if (totalBioPagoBanco[1] > 0 || totalBioPagoBanco[3] > 0) {
            totalCompras[0] = totalCompras[0] + totalBioPagoBanco[0];
            totalCompras[1] = totalCompras[1] + totalBioPagoBanco[1];
            totalCompras[2] = totalCompras[2] + totalBioPagoBanco[2];
            totalCompras[3] = totalCompras[3] + totalBioPagoBanco[3];
        }

        totalCompras[18] = totalCreditoCuotasBanco[18];
        totalCompras[19] = totalCreditoCuotasBanco[19];
        totalCompras[20] = totalCreditoCuotasBanco[20];
        totalCompras[21] = totalCreditoCuotasBanco[21];
        totalCompras[20] = totalCreditoCuotasBanco[20];
        totalCompras[21] = totalCreditoCuotasBanco[21];
        // Slots 8 to 11 add only credit, Amex and private credit.
        totalCompras[8] = totalCreditoBanco[8] + totalAmexBanco[8] + totalCredPrivBanco[8];
        totalCompras[9] = totalCreditoBanco[9] + totalAmexBanco[9] + totalCredPrivBanco[9];
        totalCompras[10] = totalCreditoBanco[10] + totalAmexBanco[10] + totalCredPrivBanco[10];
        totalCompras[11] = totalCreditoBanco[11] + totalAmexBanco[11] + totalCredPrivBanco[11];
                
        //con otros medios de pago solo se muestra el primer elemento del renglon
        if (totalOtrosMediosBanco[0] > 0) {
            System.arraycopy(this.flag3, 0, flag, 0, this.flag1.length);
        }

        // The total line is printed only when verificarImpresionRenglon accepts the summed values.
        if (SettlementUtil.verificarImpresionRenglon(totalCompras) == true) {
            pie.append(this.renglonTotales("", "TOTAL " + (this.sistConfiguracion.isPrintBanco(nombreBanco) ? "" : "BANCO"), totalCompras, flag, "Com.Banco     "));
        }

        // respuesta[2] must not be null here; it is printed only when it is longer than one
        // character.
        if (respuesta[2].length() > 1) {
            pie.append(respuesta[2]);
        }

        if (respuesta[1] != null) {
            pie.append(respuesta[1]);
        }

        return pie.toString();
    }

    /**
     * Agrega a los acumuladores respectivos del extracredito aplicado a las
     * ventas, con especificaciones discriminadas por cada tipo de marca
     *
     * @param amount
     * @param indice
     */
    protected void sumarizarExtracreditoMarca(double amount, int indice) {

        //cantidad de transacciones y monto aplicado/extracreditado
        totalExtracredito[indice + 1] += 1;
        totalExtracredito[indice] += amount;

        totalExtracreditoBanco[indice + 1] += 1;
        totalExtracreditoBanco[indice] += amount;

        // The remittance totals are updated before the brand split, for every brand, including
        // those that match no branch below.
        this.actualizarMontosRemesa(indice, amount, "extracredito"); //si se debe actualizar un total interno por cada uno

        // The brand in campos[3] must not be null. VISA and MASTERCARD must match exactly,
        // ignoring case; the other brands match on a substring. The first match wins, so a name
        // containing both AMERICAN EXPRESS and LOCATEL counts only as Amex.
        if (this.campos[3].toUpperCase().equals("VISA")) {
            totalVisaFinanciamiento[indice] += amount;
            totalVisaFinanciamiento[indice + 1] += 1;
            totalVisaFinanciamientoBanco[indice] += amount;
            totalVisaFinanciamientoBanco[indice + 1] += 1;
        } else if (this.campos[3].toUpperCase().equals("MASTERCARD")) {
            totalMasterFinanciamiento[indice] += amount;
            totalMasterFinanciamiento[indice + 1] += 1;
            totalMasterFinanciamientoBanco[indice] += amount;
            totalMasterFinanciamientoBanco[indice + 1] += 1;
        } else if (this.campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1) {
            totalAmexFinanciamiento[indice] += amount;
            totalAmexFinanciamiento[indice + 1] += 1;
            totalAmexFinanciamientoBanco[indice] += amount;
            totalAmexFinanciamientoBanco[indice + 1] += 1;
        } else if (this.campos[3].toUpperCase().indexOf("LOCATEL") > -1) {
            totalAmexLocatelFinanciamientoBanco[indice] += amount;
            totalAmexLocatelFinanciamientoBanco[indice + 1] += 1;
            totalAmexLocatelFinanciamiento[indice] += amount;
            totalAmexLocatelFinanciamiento[indice + 1] += 1;

            //adicionales
            this.totalCreditoPrivFinanciamientoBanco[indice] += amount;
            this.totalCreditoPrivFinanciamientoBanco[indice + 1] += 1;
        } else if (this.campos[3].toUpperCase().indexOf("SAMBIL") > -1) {
            totalAmexSambilFinanciamientoBanco[indice] += amount;
            totalAmexSambilFinanciamientoBanco[indice + 1] += 1;
            totalAmexSambilFinanciamiento[indice] += amount;
            totalAmexSambilFinanciamiento[indice + 1] += 1;

            //adicionales
            this.totalCreditoPrivFinanciamientoBanco[indice] += amount;
            this.totalCreditoPrivFinanciamientoBanco[indice + 1] += 1;
        }
    }

    /**
     * Accumulates P2C per currency key campos[9] into both the per-bank map and the running map.
     * The amount is read from campos[17]; a missing or unreadable value is logged and adds 0, but
     * the count still goes up by one. The LinkedHashMap keeps currencies in order of first
     * appearance, e.g. USD then VES when those are the first two keys seen.
     */
    protected void sumarizarP2C(double amount, int indice) {
        double[] totales = null;
        //acumula los totales por cada moneda
        if (this.totalP2CMonedaBanco.containsKey(campos[9])) {
            totales = this.totalP2CMonedaBanco.get(campos[9]);
        } else {
            totales = new double[30];
            System.arraycopy(totales, 0, totales, 0, 30);
        }

        double dbAux = 0;
        try {
            dbAux = Double.parseDouble(campos[17]);
        } catch (Exception ex) {
            log.error(ex);
        }
        totales[indice] += dbAux;
        totales[indice + 1]++;

        // The put is needed for a currency seen for the first time; for a known one it stores the
        // same array again.
        this.totalP2CMonedaBanco.put(campos[9], totales);
        totales = null;

        if (this.totalP2CMoneda.containsKey(campos[9])) {
            totales = this.totalP2CMoneda.get(campos[9]);
        } else {
            totales = new double[30];
            System.arraycopy(totales, 0, totales, 0, 30);
        }
        totales[indice] += dbAux;
        totales[indice + 1]++;
        this.totalP2CMoneda.put(campos[9], totales);
    }

    /**
     * Same per-currency rules as sumarizarP2C, applied to the C2P maps: the amount comes from
     * campos[17], and a bad value adds 0 but still increments the count.
     */
    protected void sumarizarC2P(double amount, int indice) {
        double[] totales = null;
        //acumula los totales por cada moneda
        if (this.totalC2PMonedaBanco.containsKey(campos[9])) {
            totales = this.totalC2PMonedaBanco.get(campos[9]);
        } else {
            totales = new double[30];
            System.arraycopy(totales, 0, totales, 0, 30);
        }

        double dbAux = 0;
        try {
            dbAux = Double.parseDouble(campos[17]);
        } catch (Exception ex) {
            log.error(ex);
        }
        totales[indice] += dbAux;
        totales[indice + 1]++;
        this.totalC2PMonedaBanco.put(campos[9], totales);
        totales = null;

        if (this.totalC2PMoneda.containsKey(campos[9])) {
            totales = this.totalC2PMoneda.get(campos[9]);
        } else {
            totales = new double[30];
            System.arraycopy(totales, 0, totales, 0, 30);
        }
        totales[indice] += dbAux;
        totales[indice + 1]++;
        this.totalC2PMoneda.put(campos[9], totales);
    }

}
