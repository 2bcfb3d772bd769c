package ve.com.megasoft.reporte;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;

/**
 * Each report row is built from a double[] of pairs: the even index holds an amount and the next
 * odd index holds its count, e.g. total[0]/total[1] for purchases and total[2]/total[3] for voids.
 */
public abstract class SettlementReport {

    protected String renglonTotalesCripto(String titulo, String pago, double[] total){
        // "0000" pads counts to four digits without truncating: 7 prints "0007" and 12345 prints
        // "12345". Fractions round half-even, so 2.5 prints "0002".
        NumberFormat formatter = new DecimalFormat("0000");
        StringBuffer renglon = new StringBuffer();
        double mtoTotal = 0;
        // This sum mixes amounts and counts of every entry and is used only to decide whether the
        // block is printed at all. The displayed amount is recomputed from zero below.
        for (int i = 0; i < total.length; i++) {
            mtoTotal = mtoTotal + total[i];
        }
        // If the whole array sums to zero, nothing is printed, not even the payment header.
        if (mtoTotal==0){
            return "";
        }
        // Totales generales
        double cantTotal = 0;
        mtoTotal = 0;
        tituloPrincipal = true;
        renglon.append(pago+Util.NEWLINE);
        renglon.append(TextoEncabezado.COMPRAS.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[1])  + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[0])  + espacioEntreCampo +moneda, longMaxDeCampo)+Util.NEWLINE);
        cantTotal = cantTotal + total[1];
        mtoTotal = mtoTotal + total[0];
        renglon.append(TextoEncabezado.ANULACIONES.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[3])  + espacioEntreCampo + MyString.stringFormat("-"+ConfiguracionVP.getFormatoMonto().format(total[2])  + espacioEntreCampo +moneda, longMaxDeCampo)+Util.NEWLINE);
        cantTotal = cantTotal + total[3];
        mtoTotal = mtoTotal - total[2];
        // The sign comes from the count sum of purchases and voids, taken before the services row
        // is added. A blank keeps the amount column aligned when no minus is printed.
        String signo = " ";
        if (cantTotal < 0){
            signo = "-";	
        }
        // The services row is printed, and counted in the totals, only when its count is positive.
        if (total[7] >0){
            renglon.append(TextoEncabezado.SERVICIOS_OLB.texto(longMaxDeTexto)+ espacioEntreCampo
                    + formatter.format(total[7])  + espacioEntreCampo
                    + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[6])  + espacioEntreCampo +moneda, longMaxDeCampo)+Util.NEWLINE);
            cantTotal = cantTotal + total[7];
            mtoTotal = mtoTotal + total[6];
        }
        renglon.append(TextoEncabezado.TOTALES.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(cantTotal) + espacioEntreCampo +MyString.stringFormat(signo+ConfiguracionVP.getFormatoMonto().format(mtoTotal) + espacioEntreCampo + moneda, longMaxDeCampo)+Util.NEWLINE);
        renglon.append(finLinea);
        return renglon.toString();
    }
    
    /**
     * Unlike the other builders, this one has no zero check, so the three rows are always printed.
     * Amounts carry no currency suffix.
     */
    protected String renglonTotalCanje(String titulo, String pago, double[] total){
        NumberFormat formatter = new DecimalFormat("0000");
        StringBuffer renglon = new StringBuffer();
        tituloPrincipal = true;
        renglon.append(pago+Util.NEWLINE);
        renglon.append(TextoEncabezado.COMPRAS.texto(longMaxDeTexto)+ espacioEntreCampo
                + formatter.format(total[1])  + espacioEntreCampo
                + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[0]), longMaxDeCampo)
                +Util.NEWLINE);
        renglon.append(TextoEncabezado.ACREDITACION.texto(longMaxDeTexto)+ espacioEntreCampo 
                + formatter.format(total[5])  + espacioEntreCampo
                + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[4]), longMaxDeCampo)
                +Util.NEWLINE);
        renglon.append(TextoEncabezado.DEV_ACREDITACION.texto(longMaxDeTexto)+ espacioEntreCampo 
                + formatter.format(total[7])  + espacioEntreCampo
                + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[6]), longMaxDeCampo)
                +Util.NEWLINE);
        renglon.append(finLinea);
        return renglon.toString();
    }
    
    protected String renglonPuntos(String titulo, String pago, double[] total){
        NumberFormat formatterCant = new DecimalFormat("0000");
        // "####" prints no leading zeros. The loops below pad on the left to four characters: 75
        // becomes "  75". Values longer than four characters are left unpadded.
        NumberFormat formatterPtos = new DecimalFormat("####");
        StringBuffer renglon = new StringBuffer();
        String aux = formatterPtos.format(total[0]);
        String auxCanje = "";
        for(int i=0;i<4-aux.length();i++){
            auxCanje += " ";
        }
        auxCanje += aux;

        aux = formatterPtos.format(total[4]);
        String auxAcredita = "";
        for(int i=0;i<4-aux.length();i++){
            auxAcredita += " ";
        }
        auxAcredita += aux;

        aux = formatterPtos.format(total[6]);
        String auxDevolucion = "";
        for(int i=0;i<4-aux.length();i++){
            auxDevolucion += " ";
        }
        auxDevolucion += aux;
        tituloPrincipal = true;

        renglon.append(pago+Util.NEWLINE);
        renglon.append(TextoEncabezado.COMPRAS.texto(longMaxDeTexto)+ espacioEntreCampo
                + formatterCant.format(total[1])  + espacioEntreCampo
                + MyString.stringFormat(auxCanje, longMaxDeCampo)
                +Util.NEWLINE);
        renglon.append(TextoEncabezado.ACREDITACION.texto(longMaxDeTexto)+ espacioEntreCampo 
                + formatterCant.format(total[5])  + espacioEntreCampo
                + MyString.stringFormat(auxAcredita, longMaxDeCampo)
                +Util.NEWLINE);
        renglon.append(TextoEncabezado.DEV_ACREDITACION.texto(longMaxDeTexto)+ espacioEntreCampo 
                + formatterCant.format(total[7])  + espacioEntreCampo
                + MyString.stringFormat(auxDevolucion, longMaxDeCampo)
                +Util.NEWLINE);
        renglon.append(finLinea);
        return renglon.toString();
    }
    
    /**
     * flag[i] enables a row: 0 purchases, 1 voids, 3 services, 4 cashback, 5 extra credit (mode 1
     * or 3 before the total, 2 after it).
     */
    protected String renglonTotales(String titulo, String pago, double[] total, int[] flag){
        NumberFormat formatter = new DecimalFormat("0000");
        StringBuffer renglon = new StringBuffer();
        // flags de los totales a mostrarse
        boolean noCero = false;
        double cantidadTotalRecargas=0;
        double montoTotalRecargas=0;
        // Calcular si el total debe mostrarse
        double cantTotal = 0;
        double mtoTotal = 0;
        int index=0;
        // This loop adds counts (odd indices), not amounts, and serves only as the zero test. A
        // nonzero flag with no case below (for example flag[2]) reuses the index of the last
        // matched flag, which is total[0] when none has matched yet.
        for (int i=0; i<flag.length; i++){
            if (flag[i]!=0){
                
                switch (i) {
                    case 0:
                        index=1;
                        break;
                    case 1:
                        index=3;
                        break;
                    case 3:
                        index=7;
                        break;
                    case 4:
                        index=5;
                        break;
                    case 5:
                        index=15;
                        mtoTotal = mtoTotal + total[17]; //Anulacion de credito extra
                        noCero = true;
                        break;
                }
                mtoTotal = mtoTotal + total[index];
            }
        }
        // Services, cash advance and instalment figures force the block to print even when the
        // flagged counts add up to zero.
        if ((flag[3]==1 && total[6]!=0) || total[7]!=0){
            noCero = true; //Se suman recargas a los totales
        }
        //Sumar a los totales cuotas y Cash Advanced
        if (total[8]!=0 || total[10]!=0 || total[19]!=0 || total[21]!=0){
            noCero = true;
        }
        
        // The block is skipped only when the counts are zero and neither totalCero nor any forcing
        // figure applies.
        if (mtoTotal==0 && !totalCero && !noCero){
            return "";
        }
        if (total[0]!=0 || total[1]!=0 || total[2]!=0 || 
                 total[3]!=0 || total[4]!=0 || total[5]!=0 || totalCero || noCero){
            tituloPrincipal = true;
            renglon.append(pago+Util.NEWLINE);
        }
        // Totales detallados
        
        if (flag[0]==1){
            renglon.append(TextoEncabezado.COMPRAS.texto(longMaxDeTexto)+ espacioEntreCampo
                    + formatter.format(total[1])  + espacioEntreCampo
                    + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[0]), longMaxDeCampo)+Util.NEWLINE);
        }

        if (flag[1]==1){
            renglon.append(TextoEncabezado.ANULACIONES.texto(longMaxDeTexto)+ espacioEntreCampo
                    + formatter.format(total[3])  + espacioEntreCampo
                    + MyString.stringFormat("-"+ConfiguracionVP.getFormatoMonto().format(total[2]), longMaxDeCampo)+Util.NEWLINE);
        }
        if (total[13] >0 && total[13] > 0) {
            renglon.append(TextoEncabezado.DEVOLUCIONES.texto(longMaxDeTexto) + espacioEntreCampo
                    + formatter.format(total[13])  + espacioEntreCampo
                    + MyString.stringFormat("-"+ConfiguracionVP.getFormatoMonto().format(total[12])
                    , longMaxDeCampo)+Util.NEWLINE);
        }

        // Services enter the totals only through these two locals. The row is included only when
        // flag[3] is 1 and the count is positive.
        if (flag[3]==1 && total[7] >0){
            renglon.append(TextoEncabezado.SERVICIOS_OLB.texto(longMaxDeTexto)+ espacioEntreCampo
                    + formatter.format(total[7])  + espacioEntreCampo
                    + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[6]), longMaxDeCampo)+Util.NEWLINE);
            cantidadTotalRecargas = total[7];
            montoTotalRecargas = total[6];
        }

        if (flag[4]==1 && total[5] >0){
            renglon.append(TextoEncabezado.CASHBACK.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[5]) + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[4]), longMaxDeCampo)+Util.NEWLINE);
        }
        
        switch (flag[5]) {
            case 3:
                //Extracredito
                renglon.append(TextoEncabezado.EXTRACREDITO.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[15]) + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[14]), longMaxDeCampo)+Util.NEWLINE);
                break;
            case 1:
                //Extracredito
                renglon.append(TextoEncabezado.EXTRACREDITO.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[15]) + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[14]), longMaxDeCampo)+Util.NEWLINE);
                //Anulacion Extracredito
                renglon.append(TextoEncabezado.ANUL_EXTRECREDITO.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[17]) + espacioEntreCampo + MyString.stringFormat("-"+ConfiguracionVP.getFormatoMonto().format(total[16]), longMaxDeCampo)+Util.NEWLINE);
                break;
            // This branch clears entries 14 to 17 in the caller's array, so extra credit drops out
            // of the sums below and stays cleared after this method returns.
            default:
                total[14]=0;
                total[15]=0;
                total[16]=0;
                total[17]=0;
                break;
        }

        if (total[27]>0) {
            renglon.append(TextoEncabezado.DONACION.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[27]) + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[26]), longMaxDeCampo)+Util.NEWLINE);
        }
        
        if (total[29]>0) {
            renglon.append(TextoEncabezado.DONACION_ANUL.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[29]) + espacioEntreCampo + MyString.stringFormat("-"+ConfiguracionVP.getFormatoMonto().format(total[28]), longMaxDeCampo)+Util.NEWLINE);
        }
        
        //Sume cuotas
        if (total[18]!=0 ||
                total[19]!=0 ||
                total[20]!=0 ||
                total[21]!=0){
            renglon.append(TextoEncabezado.COMPRA_CUOTAS.texto(longMaxDeTexto)+ espacioEntreCampo
                    + formatter.format(total[19])  + espacioEntreCampo
                    + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[18]), longMaxDeCampo)+Util.NEWLINE);
            
            renglon.append(TextoEncabezado.ANUL_COMPRA_CUOTAS.texto(longMaxDeTexto)+ espacioEntreCampo
                    + formatter.format(total[21])  + espacioEntreCampo
                    + MyString.stringFormat("-"+ConfiguracionVP.getFormatoMonto().format(total[20]), longMaxDeCampo)+Util.NEWLINE);
        }
        
        // Counts of voids and returns are added to the count total, while their amounts are
        // subtracted from the amount total. For example, 3 purchases of 100.00 and 1 void of 20.00
        // give a count of 4 and an amount of 80.00.
        cantTotal = total[1] + total[3] + total[5] + cantidadTotalRecargas + total[15] + total[17] + total[19] + total[21] + total[27] + total[29];
        mtoTotal = total[0] + total[4] + montoTotalRecargas + total[14] + total[18] + total[26]- (total[2] + total[12] + total[16] + +total[20] + total[28])  ;
        renglon.append(TextoEncabezado.TOTALES.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(cantTotal) + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(mtoTotal), longMaxDeCampo)+Util.NEWLINE);
        
        // Preautorizaciones y sus anulaciones, fuera de los totales
        if (total[8]!=0 ||
                total[9]!=0 ||
                total[10]!=0 ||
                total[11]!=0){
            renglon.append(TextoEncabezado.PREAUTORIZACION.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[9]) + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[8]), longMaxDeCampo)+Util.NEWLINE);
            renglon.append(TextoEncabezado.ANUL_PREAUTORIZACION.texto(longMaxDeTexto)+espacioEntreCampo + formatter.format(total[11]) + espacioEntreCampo + MyString.stringFormat("-"+ConfiguracionVP.getFormatoMonto().format(total[10]), longMaxDeCampo)+Util.NEWLINE);
        }       
        
        // Commissions are also printed after TOTALES and are left out of its sums.
        if (total[24]>0){
            renglon.append(TextoEncabezado.COMISIONES.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[25]) + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[24]), longMaxDeCampo)+Util.NEWLINE);
        }
        
        switch (flag[5]){
            case 2:
                //Extracredito
                renglon.append(TextoEncabezado.EXTRACREDITO.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[15]) + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[14]), longMaxDeCampo)+Util.NEWLINE);
                //Anulacion Extracredito
                renglon.append(TextoEncabezado.ANUL_EXTRECREDITO.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[17]) + espacioEntreCampo + MyString.stringFormat("-"+ConfiguracionVP.getFormatoMonto().format(total[16]), longMaxDeCampo)+Util.NEWLINE);
                break;
        }
        renglon.append(finLinea);
        return renglon.toString();
    }
    
    protected String espacioEntreCampo = " ";
    /**
     * Width of the amount column passed to MyString.stringFormat. In the crypto block this width
     * also includes the currency.
     */
    protected int longMaxDeCampo = 17;
    protected int longMaxDeTexto = 11;
    protected String moneda;
    protected String finLinea = "";
    private boolean tituloPrincipal = false;
    /**
     * When set, the block and its header are printed even if every flagged count is zero.
     */
    protected boolean totalCero = false;
}
