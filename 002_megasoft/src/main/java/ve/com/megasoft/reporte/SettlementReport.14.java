package ve.com.megasoft.reporte;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;

public abstract class SettlementReport{

    protected int longGuiones = 34;
    protected ConfiguracionVP sistConfiguracion;
    protected String finLinea = "";
    protected Map<String, String> ajuste = new HashMap<String, String>();
    protected String[] campos = new String[40];
    private boolean tituloPrincipal = false;

    protected double[] totalDebitoCanje = new double[30];
    protected double[] totalCredLocatel = new double[30];
    protected double[] totalCredSambil = new double[30];
    protected double[] totalCredSigo = new double[30];
    protected double[] totalCredRattan = new double[30];
    protected double[] totalCredEpa = new double[30];
    protected double[] totalCredOtros = new double[30];
    protected double[] totalCriptoBanco = new double[30];
    protected double[] totalCards = new double[30];
    protected double[] totalExtracredito = new double[30];
    protected double[] totalVisa = new double[30];
    protected double[] totalVisaJuntos = new double[30];
    protected double[] totalVisaProviMillas = new double[30];
    protected double[] totalVisaBODescuento = new double[30];
    protected double[] totalVisaPuntosVerdes = new double[30];
    protected double[] totalMaster = new double[30];
    protected double[] totalMasterJuntos = new double[30];
    protected double[] totalMasterProviMillas = new double[30];
    protected double[] totalMasterBODescuento = new double[30];
    protected double[] totalMasterPuntosVerdes = new double[30];
    protected double[] totalAmex = new double[30];
    protected double[] totalDiners = new double[30];
    protected double[] totalCesta = new double[30];
    protected double[] totalSodexho = new double[30];
    protected double[] totalVisaElectron = new double[30];
    protected Map totalProductos = new HashMap();
    private Map<String, Vector<String[]>> detalleMesero = new HashMap();
    private Map<String, Vector<String[]>> detalleMeseroBanco = new HashMap();

    public boolean flagCambio = false;
    public boolean flagCripto = false;
    public boolean flagPetro = false;
    
    protected Map<String, double[]> totalCriptoMoneda = new HashMap();
    protected Map<String, double[]> totalCriptoGeneral = new HashMap();
    protected int[] flag1 = {1, 1, 0, 1, 1, 0};
    protected int[] flagE = {0, 0, 0, 0, 0, 1};

    /**
     * Metodo encargado de formar el detalle criptomoneda
     * 
     * @return String
     */
    private String detalleCriptomoneda(){
        StringBuffer detalle = new StringBuffer();
        StringBuffer encabezado = new StringBuffer();
        encabezado.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
        encabezado.append(" TOTALES DETALLADOS CRIPTOMONEDA " + Util.NEWLINE);
        encabezado.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
        // Set before the rows so that renglonTotalesMonedas sees this section's title as already
        // emitted.
        tituloPrincipal = true;
        String tipoMoneda = "";
        double[] totales = null;

        for(Map.Entry<String, double[]> e: totalCriptoGeneral.entrySet()){
            tipoMoneda = e.getKey();
            totales = (double[])e.getValue();
            detalle.append(renglonTotalesMonedas("", tipoMoneda, totales, 1));
        }
        
        if (detalle.length() > 0 && !detalle.toString().equals("@titulo")) {
            detalle = new StringBuffer(encabezado.toString() + detalle.toString());
        }
        // The closing dashes are left out when flagCambio is set.
        if(!flagCambio)
            detalle.append(MyString.repeat('-', longGuiones));
        return detalle.toString();
    }

    /*
     * Se procede a calcular los totales y formar el mensaje para consolidar 
     */
    private String detalleConsolidado(){
        StringBuffer detalle = new StringBuffer();
        StringBuffer encabezado = new StringBuffer();
        encabezado.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
        encabezado.append(" TOTALES DETALLADOS CONSOLIDADO " + Util.NEWLINE);
        encabezado.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);

        tituloPrincipal = false;
        //Se procede a calcular los totales de tarjetas de debito
        detalle.append(renglonTotales("@titulo", "CARDS", totalCards, flag1, true, ""));
        // The placeholder becomes the section title only if tituloPrincipal was set while
        // appending the rows after the reset. Otherwise it is removed.
        detalle = new StringBuffer(Util.replace(detalle.toString(), "@titulo", tituloPrincipal ? "DEBITO PRIVADO" + Util.NEWLINE + finLinea : ""));

        // Optional rows are printed only when index 1 of the array is positive.
        if(totalDebitoCanje[1]>0)
            detalle.append(renglonTotales("", "Canje DEBITO PRIVADO", totalDebitoCanje));

        detalle.append(detalleProductos("Canje Productos DEBITO PRIVADO", totalProductos));
        detalle.append(renglonTotales("", "VISA ELECTRON", totalVisaElectron,flag1, true, "Com.Retiro    "));

        //Se procede a calcular los totales de tarjetas de credito
        tituloPrincipal = false;
        detalle.append(renglonTotales("@titulo", "VISA", totalVisa, flag1, true, "Com.Retiro    "));
        if(totalVisaBODescuento[1] > 0)
            detalle.append(renglonTotales("", "BODescuento VISA", totalVisaBODescuento));

        if(totalVisaJuntos[1] > 0)
            detalle.append(renglonTotales("", "Juntos VISA", totalVisaJuntos));
        if(totalVisaProviMillas[1] > 0)
            detalle.append(renglonTotales("", "ProviMillas VISA", totalVisaProviMillas));
        if(totalVisaPuntosVerdes[1] > 0)
            detalle.append(renglonTotales("", "Puntos Verdes VISA", totalVisaPuntosVerdes));

        detalle.append(renglonTotales("", "MASTER CARD", totalMaster, flag1, true, "Com.Retiro    "));
        if(totalMasterBODescuento[1] > 0)
            detalle.append(renglonTotales("", "BODescuento MASTER CARD", totalMasterBODescuento));
        if(totalMasterJuntos[1] > 0)
            detalle.append(renglonTotales("", "Juntos MASTER CARD", totalMasterJuntos));
        if(totalMasterProviMillas[1] > 0)
            detalle.append(renglonTotales("", "ProviMillas MASTER CARD", totalMasterProviMillas));
        if(totalMasterPuntosVerdes[1] > 0)
            detalle.append(renglonTotales("", "Puntos Verdes MASTER CARD", totalMasterPuntosVerdes));

        detalle.append(renglonTotales("", "DINERS", totalDiners, flag1, true, "Com.Retiro    "));
        //Seccion de American Express
        tituloPrincipal = false;
        detalle.append(renglonTotales("", "AMERICAN EXPRESS", totalAmex, flag1, true, "Com.Retiro    "));

        //Se procede a calcular el total de tarjetas de Crédito
        detalle = new StringBuffer(Util.replace(detalle.toString(), "@titulo", tituloPrincipal ? "CREDITO" + Util.NEWLINE + finLinea : ""));
        //Seccion de Ticket Alimentacion
        tituloPrincipal = false;
        // The placeholder goes in before the rows so the title, if kept, comes first in this
        // section.
        detalle.append("@titulo");
        detalle.append(renglonTotales("", "SODEXHO", totalSodexho, true));
        detalle.append(renglonTotales("", "CESTA TICKET", totalCesta));
        detalle = new StringBuffer(Util.replace(detalle.toString(), "@titulo", tituloPrincipal ? "TICKET ALIMENTACION" + Util.NEWLINE + finLinea : ""));


        tituloPrincipal = false;
        detalle.append("@titulo");
        //Se determina si existen tarjetas para imprimir
        detalle.append(renglonTotales("", "CREDITO SAMBIL", totalCredSambil, flag1, true, "Com.Retiro    "));
        detalle.append(renglonTotales("", "CREDITO LOCATEL", totalCredLocatel, flag1, true, "Com.Retiro    "));
        detalle.append(renglonTotales("", "CREDITO SIGO", totalCredSigo, flag1, true, "Com.Retiro    "));
        detalle.append(renglonTotales("", "CREDITO RATTAN", totalCredRattan, flag1, true, "Com.Retiro    "));
        detalle.append(renglonTotales("", "CREDITO EPA", totalCredEpa, flag1, true, "Com.Retiro    "));
        detalle.append(renglonTotales("", "OTROS", totalCredOtros, flag1, true, "Com.Retiro    "));
        detalle = new StringBuffer(Util.replace(detalle.toString(), "@titulo", tituloPrincipal ? "CREDITO PRIVADO" + Util.NEWLINE + finLinea : ""));

        //Seccion de Extracredito
        if((totalExtracredito[15] > 0) || (totalExtracredito[17] > 0))
            detalle.append(renglonTotales("", "EXTRACREDITO", totalExtracredito, flagE, "Com.Retiro    "));

        //Ahora se muestran los totales de criptomoneda de criptobanco
        if (SettlementUtil.verificarImpresionRenglon(totalCriptoBanco)) {
            tituloPrincipal = true;
            detalle.append("CRIPTOMONEDA" + Util.NEWLINE);
            String tipoMoneda = "";
            double[] totales = null;
            
            for(Map.Entry<String, double[]> e: totalCriptoMoneda.entrySet()){
                tipoMoneda = e.getKey();
                totales = (double[])e.getValue();
                detalle.append(renglonTotalesMonedas("", tipoMoneda, totales, 1));
            }
        }
        
        // The header is prepended only when something was produced and the text is not just a
        // leftover placeholder.
        if (detalle.length() > 0 && !detalle.toString().equals("@titulo")) {
            detalle = new StringBuffer(encabezado.toString() + detalle.toString());
        }
        // The closing dashes are left out when flagCambio is set, or when flagPetro and flagCripto
        // are both set.
        if(!flagCambio && (!flagPetro || !flagCripto))
            detalle.append(MyString.repeat('-', longGuiones));
        return detalle.toString();
    }

    protected void actualizarTotalesMesero(){
        //Indice 0 de datos = Referencia mostrada en el reporte
        //Indice 1 de datos = Monto Total de la operacion
        //Indice 2 de datos = Monto de la operacion sin propina
        //Indice 3 de datos = Numero de Referencia

        String[] datos = new String[4];
        datos[0] = campos[22];
        datos[1] = campos[4];
        // For code 136 the reference comes from campos[7]; every other code uses campos[8].
        if(campos[0].equals("136"))
            datos[3] = campos[7];
        else
            datos[3] = campos[8];

        if(campos[0].equals("181")){
            String tmp = ajuste.get(campos[8]);
            // ajuste must hold an entry for this reference whose value contains '|'. Only the part
            // before the first '|' is kept, e.g. "120.00|x" gives "120.00".
            datos[2] = tmp.substring(0,tmp.indexOf('|'));
        }
        else if(campos[0].equals("136")){
            datos[2] = campos[4];
        }

        // The same datos array is stored in both maps, so a later change to it shows in both.
        procesarTransaccion(detalleMesero, datos);
        procesarTransaccion(detalleMeseroBanco, datos);
    }

    /**
     * 
     * @param detalle
     * @param datos
     */
    private void procesarTransaccion(Map<String, Vector<String[]>> detalle, String[] datos){
        boolean salir = false;
        int i = 0;
        // Transactions are grouped by the waiter code in campos[27]. Each entry is {reference
        // shown, total, amount without tip, reference number}.
        Vector<String[]> txnMesero = new Vector();
        if(detalle.containsKey(campos[27])){
            txnMesero = detalle.get(campos[27]);
            //Evaluar si la transaccion a incluir es una anulacion
            if(campos[0].equals("163")){
                while(!salir && (i < txnMesero.size())){
                    String[] ref = txnMesero.get(i);
                    if(ref.length > 0){
                        //Evaluar si se encuentra en el mapa de reportes, el numero de
                        //referencia que se va a anular
                        if(ref[3].equals(campos[8])){
                            //Se remueve el numero de referencia anulado
                            txnMesero.remove(i);
                            // Removing shifts later entries down. Leaving the loop right away
                            // keeps the i++ below from skipping an element.
                            salir = true;
                        }
                        i++;
                    } else {
                        // An empty array ends the search early, and entries after it are not
                        // checked.
                        salir = true;
                    }
                }
            }
        }
        if(!campos[0].equals("163"))
            txnMesero.add(datos);
        // This runs even for an annulment on an unknown waiter, which stores an empty list under
        // that key.
        detalle.put(campos[27], txnMesero);
    }

    /**
     * 
     * @param banco
     * @param meseroMap
     * @return String
     */
    private String reporteMesero(String banco, Map<String, Vector<String[]>> meseroMap){
        NumberFormat formatterMesero = new DecimalFormat("0000");
        StringBuffer detalle = new StringBuffer();
        String propina = "";
        String mesero = "";
        double propinaTxn = 0.0;
        double totalMesero = 0.0;
        double totalPropina = 0.0;
        Vector<String[]> txns = new Vector();
        detalle.append(Util.NEWLINE);
        // The top separator is printed only when a bank is given.
        detalle.append(banco.equals("")?"":MyString.repeat('-',longGuiones)+Util.NEWLINE);
        detalle.append("  REPORTE DETALLADO POR MESERO  " + Util.NEWLINE);
        // When isPrintBanco allows it, the bank name is printed by itself. Otherwise it gets a
        // "BANCO " prefix, and nothing is printed for an empty bank. Either way it is
        // right-aligned in 32 columns.
        detalle.append(sistConfiguracion.isPrintBanco(banco) ?
                Util.formatMsg(banco, " ", 32, 'R'):(banco.equals("")?"":Util.formatMsg("BANCO " + banco, " ", 32, 'R')));
        detalle.append(MyString.repeat('-',longGuiones) + Util.NEWLINE + Util.NEWLINE);
        detalle.append("MESERO                       REF" + Util.NEWLINE);
        detalle.append("PROPINA                    TOTAL" + Util.NEWLINE);
        detalle.append(MyString.repeat('-',longGuiones) + Util.NEWLINE + Util.NEWLINE);
        DecimalFormat formatterMonto = ConfiguracionVP.getFormatoMonto();
        // TreeMap orders the String keys lexically, not numerically, so "10" is printed before
        // "9".
        Map<String, Vector<String[]>> mapOrdenado = new TreeMap(meseroMap);
        Set<String> referenciaMap = mapOrdenado.keySet();
        Iterator<String> it = referenciaMap.iterator();
        while(it.hasNext()){
            //Incializacion de totales
            totalMesero = 0.0;
            //Se procede a buscar los mesero que tuvieron transacciones
            mesero = it.next();
            // The lookup runs before mesero is reformatted, so it uses the original key. The
            // sorted map holds the same keys as meseroMap.
            txns = meseroMap.get(mesero);
            for(int i = 0; i < txns.size(); i++){
                //Obtener los datos de la transaccion
                String[] ref = txns.get(i);
                // The key is parsed as an integer and zero-padded to four digits, so "7" prints as
                // "0007". A key that is not numeric throws NumberFormatException. Reassigning
                // mesero is harmless because the padded form parses back to the same number.
                mesero = formatterMesero.format(Integer.parseInt(mesero));
                detalle.append(mesero + MyString.stringFormat(ref[0], 28) + Util.NEWLINE);
                // The tip is the total minus the amount without tip, e.g. 150.00 - 120.00 = 30.00.
                // ref[2] must be set, and actualizarTotalesMesero sets it only for codes 181 and
                // 136.
                propinaTxn = Double.parseDouble(ref[1])-Double.parseDouble(ref[2]);
                propina = formatterMonto.format(propinaTxn);
                totalMesero += propinaTxn;
                // The total is right-aligned in whatever is left of the 32 columns after the tip.
                // If the tip is "30.00" (5 chars), the total takes 27 columns.
                detalle.append(propina +
                        MyString.stringFormat(formatterMonto.format(Double.parseDouble(ref[1])),32-propina.length()) +
                        Util.NEWLINE + Util.NEWLINE);
            }
            // If a waiter has no transactions left, e.g. after an annulment, this still prints a
            // TOTAL line with 0.
            detalle.append("TOTAL " + formatterMesero.format(Integer.parseInt(mesero)) +
                    "  Bs" + MyString.stringFormat(formatterMonto.format(totalMesero), 18) +
                    Util.NEWLINE + Util.NEWLINE);
            totalPropina += totalMesero;
        }
        detalle.append("MONTO TOTAL Bs" +
                MyString.stringFormat(formatterMonto.format(totalPropina), 18) +
                Util.NEWLINE + Util.NEWLINE);
        return detalle.toString();
    }

}
