package ve.com.megasoft.reporte;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;

/**
 * Abstract base that accumulates settlement totals per bank and renders them as a printed detail
 * and a pipe-delimited summary file. Each 30-slot array holds an amount at an even index and its
 * count at the next odd index, as insertarTotalResumen and actualizarOtros read them.
 */
public abstract class SettlementReport {

  /**
   * Width of the dash separator lines drawn around each bank heading.
   */
  protected int longGuiones = 34;
  protected ConfiguracionVP sistConfiguracion;
  /**
   * Appended after each section heading that is actually written.
   */
  protected String finLinea = "";
  private boolean tituloPrincipal = false;

  // ---------------------------------------------------------------------------
  //										--banco
  // ---------------------------------------------------------------------------
  protected double[] valorInicial = new double[30];
  protected double[] totalDebitoCanjeBanco = new double[30];
  protected double[] totalPuntosCanje = new double[30];
  protected double[] totalPrepagoBsBanco = new double[30];
  protected double[] totalCredSigoBanco = new double[30];
  protected double[] totalCredRattanBanco = new double[30];
  protected double[] totalCredEpaBanco = new double[30];
  protected double[] totalCredOtrosBanco = new double[30];
  protected double[] totalCriptoBanco = new double[30];
  protected double[] totalPetroBanco = new double[30];

  protected double[] totalCardsBanco = new double[30];
  protected double[] totalGiftCardsBanco = new double[30];
  protected double[] totalExtracreditoBanco = new double[30];
  // VISA
  protected double[] totalVisaBanco = new double[30];
  protected double[] totalVisaJuntosBanco = new double[30];
  protected double[] totalVisaProviMillasBanco = new double[30];
  protected double[] totalVisaBODescuentoBanco = new double[30];

  // MASTERCARD
  protected double[] totalMasterBanco = new double[30];
  protected double[] totalMasterJuntosBanco = new double[30];
  protected double[] totalMasterProviMillasBanco = new double[30];
  protected double[] totalMasterBODescuentoBanco = new double[30];

  // AMEX
  protected double[] totalAmexBanco = new double[30];
  // DINERS
  protected double[] totalDinersBanco = new double[30];
  // CREDITO PRIVADO
  protected double[] totalSambilBanco = new double[30];
  protected double[] totalLocatelBanco = new double[30];

  // TICKET ALIMENTACION
  protected double[] totalCestaBanco = new double[30];
  protected double[] totalSodexhoBanco = new double[30];
  // VISA ELECTRON
  protected double[] totalVisaElectronBanco = new double[30];
  // OTROS MEDIOS
  protected Map<String, double[]> otrosMediosMap = new HashMap();

  // PRODUCTOS
  protected Map totalProductosBanco = new HashMap();
  /**
   * Outer keys are lote-seccion strings and must be numeric, because archivoResumenBanco passes
   * each one to Integer.parseInt. Each inner map must hold an array for every name
   * archivoResumenBanco reads.
   */
  protected Map<String, HashMap<String, double[]>> totalRemesaBanco =
      new HashMap();// Lote Seccion [debito,credito,cash]
  protected Map<String, double[]> totalCreditoOtrosBanco =
      new HashMap();// nombre tarjeta credito [][]
  protected Map<String, double[]> totalCriptoMonedaBanco =
      new HashMap();// tipo moneda []
  protected Map<String, double[]> totalPetroMonedaBanco =
      new HashMap();// tipo moneda []

  protected int[] flag1 = {1, 1, 0, 1, 1, 0};
  protected int[] flagE = {0, 0, 0, 0, 0, 1};
  protected int[] flag7 = {1, 1, 0, 1, 0, 0};

  /**
   * Método para construir el reporte de totales para banco
   * 
   * @param nombreBanco String nombre del banco cuyo detalle se construye
   */
  private String detalleBanco(String nombreBanco) {
    StringBuffer detalle = new StringBuffer();
    StringBuffer titulo = new StringBuffer();
    boolean escribirTitulo = false;

    int cantCategorias = 0;
    boolean conBanco = true;
    // Banks not configured for printing, and names containing CARDS or PAGOS, get the generic
    // heading without the word BANCO.
    if (!sistConfiguracion.isPrintBanco(nombreBanco) || nombreBanco.toUpperCase().indexOf("CARDS") > -1
        || nombreBanco.toUpperCase().indexOf("PAGOS") > -1) {
      conBanco = false;
    }
    titulo.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
    titulo.append(conBanco ? "     DETALLES TOTALES BANCO" : "        DETALLES TOTALES");
    titulo.append(Util.NEWLINE);
    titulo.append(Util.formatMsg(nombreBanco.toUpperCase(), " ", 32, 'R'));
    titulo.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
    tituloPrincipal = false;

    // Inicializar el campo del titulo principal

    tituloPrincipal = false;

    // Placeholder for the section heading. It is replaced with the heading if tituloPrincipal was
    // set while this section's rows were appended, and with nothing otherwise. Each placeholder
    // must be resolved before the next one is appended, or an earlier one would get a later
    // section's heading.
    detalle.append("@titulo");
    // Totales VISA
    detalle.append(renglonTotales("", "VISA", totalVisaBanco, flag1, true, "Com.Retiro    "));
    if (SettlementUtil.verificarImpresionRenglon(totalVisaBODescuentoBanco)) {
      detalle.append(renglonTotales("", "BODescuento VISA", totalVisaBODescuentoBanco));
      cantCategorias++;
    }
    if (SettlementUtil.verificarImpresionRenglon(totalVisaJuntosBanco)) {
      detalle.append(renglonTotales("", "Juntos VISA", totalVisaJuntosBanco));
      cantCategorias++;
    }
    if (SettlementUtil.verificarImpresionRenglon(totalVisaProviMillasBanco)) {
      detalle.append(renglonTotales("", "ProviMillas VISA", totalVisaProviMillasBanco));
      cantCategorias++;
    }

    // Totales MasterCard
    if (SettlementUtil.verificarImpresionRenglon(totalMasterBanco)) {
      detalle.append(renglonTotales("", "MASTER CARD", totalMasterBanco, flag1, true, "Com.Retiro    "));
      cantCategorias++;
    }
    if (SettlementUtil.verificarImpresionRenglon(totalMasterBODescuentoBanco)) {
      detalle.append(renglonTotales("", "BODescuento MASTER CARD", totalMasterBODescuentoBanco));
      cantCategorias++;
    }
    if (SettlementUtil.verificarImpresionRenglon(totalMasterJuntosBanco)) {
      detalle.append(renglonTotales("", "Juntos MASTER CARD", totalMasterJuntosBanco));
      cantCategorias++;
    }
    if (SettlementUtil.verificarImpresionRenglon(totalMasterProviMillasBanco)) {
      detalle.append(renglonTotales("", "ProviMillas MASTER CARD", totalMasterProviMillasBanco));
      cantCategorias++;
    }

    // Totales AMEX
    if (SettlementUtil.verificarImpresionRenglon(totalAmexBanco)) {
      detalle.append(renglonTotales("", "AMERICAN EXPRESS", totalAmexBanco, flag1, true, "Com.Retiro    "));
      cantCategorias++;
    }
    // Totales DINERS
    if (SettlementUtil.verificarImpresionRenglon(totalDinersBanco)) {
      detalle.append(renglonTotales("", "DINERS", totalDinersBanco, flag1, "Com.Retiro    "));
      cantCategorias++;
    }

    // Total visa ELECTRON
    if (totalVisaElectronBanco[1] > 0) {
      detalle.append(renglonTotales("", "VISA ELECTRON", totalVisaElectronBanco, flag1, "Com.Retiro    "));
      cantCategorias++;
    }
    detalle = new StringBuffer(Util.replace(detalle.toString(), "@titulo",
        (tituloPrincipal ? "CREDITO" + Util.NEWLINE + finLinea : "")));
    // escribirTitulo remembers whether any section so far produced a heading. tituloPrincipal is
    // reset so the next section's flag reflects only its own rows.
    escribirTitulo = escribirTitulo || tituloPrincipal;
    tituloPrincipal = false;

    detalle.append("@titulo");
    // Totales TicketAlimentacion
    detalle.append(renglonTotales("", "SODEXHO", totalSodexhoBanco));
    detalle.append(renglonTotales("", "CESTA TICKET", totalCestaBanco));
    detalle = new StringBuffer(Util.replace(detalle.toString(), "@titulo",
        (tituloPrincipal ? "TICKET ALIMENTACION" + Util.NEWLINE + finLinea : "")));
    escribirTitulo = escribirTitulo || tituloPrincipal;
    tituloPrincipal = false;
    detalle.append("@titulo");
    // Totales Credito Privado
    detalle.append(renglonTotales("", "CREDITO SAMBIL", totalSambilBanco, flag1, true, "Com.Retiro    "));
    detalle.append(renglonTotales("", "CREDITO LOCATEL", totalLocatelBanco, flag1, true, "Com.Retiro    "));
    detalle.append(renglonTotales("", "CREDITO SIGO", totalCredSigoBanco, flag1, true, "Com.Retiro    "));
    detalle.append(renglonTotales("", "CREDITO RATTAN", totalCredRattanBanco, flag1, "Com.Retiro    "));
    detalle.append(renglonTotales("", "CREDITO EPA", totalCredEpaBanco, flag1, true, "Com.Retiro    "));
    detalle.append(renglonTotales("", "OTROS", totalCredOtrosBanco, flag1, true, "Com.Retiro    "));

    detalle = new StringBuffer(Util.replace(detalle.toString(), "@titulo",
        (tituloPrincipal ? "CREDITO PRIVADO" + Util.NEWLINE + finLinea : "")));
    escribirTitulo = escribirTitulo || tituloPrincipal;

    // Checks only the count slots 15 and 17 of this array.
    if (totalExtracreditoBanco[15] > 0 || totalExtracreditoBanco[17] > 0) {
      tituloPrincipal = true;
      detalle.append(renglonTotales("", "EXTRACREDITO", totalExtracreditoBanco, flagE, "Com.Retiro    "));
    }

    // The CRIPTOMONEDA heading depends on the aggregate array, but its rows come from the
    // per-currency map. HashMap order is unspecified, so currency rows may print in any order.
    // cantCategorias grows once per currency.
    if (SettlementUtil.verificarImpresionRenglon(totalCriptoBanco)) {
      tituloPrincipal = true;
      detalle.append("CRIPTOMONEDA" + Util.NEWLINE);
      String tipoMoneda = "";
      double[] totales = null;
      for (Map.Entry<String, double[]> e : totalCriptoMonedaBanco.entrySet()) {
        tipoMoneda = e.getKey();
        totales = e.getValue();
        detalle.append(renglonTotalesMonedas("", tipoMoneda, totales, 1));
        cantCategorias++;
      }
    }
    if (SettlementUtil.verificarImpresionRenglon(totalPetroBanco)) {
      tituloPrincipal = true;
      detalle.append("PETRO" + Util.NEWLINE);
      String tipoMoneda = "";
      double[] totales = null;
      for (Map.Entry<String, double[]> e : totalPetroMonedaBanco.entrySet()) {
        tipoMoneda = e.getKey();
        totales = e.getValue();
        detalle.append(renglonTotalesMonedas("", tipoMoneda, totales, 1));
        cantCategorias++;
      }
    }

    // Triggered by the count slots 1, 3 or 7. This sets escribirTitulo directly and uses no
    // placeholder.
    if (totalGiftCardsBanco[1] > 0 || totalGiftCardsBanco[3] > 0 || totalGiftCardsBanco[7] > 0) {
      escribirTitulo = true;
      detalle.append(renglonTotales("", "GIFTCARDS", totalGiftCardsBanco, flag7, true, " "));
    }

    boolean canjes = SettlementUtil.verificarImpresionRenglon(totalDebitoCanjeBanco);
    boolean compras = SettlementUtil.verificarImpresionRenglon(totalPrepagoBsBanco);

    if (canjes || compras) {
      tituloPrincipal = true;
      // tituloPrincipal is set just before, so this placeholder always becomes the DEBITO PRIVADO
      // heading whenever canjes or compras is true.
      detalle.append(renglonTotales("@titulo", "CARDS", totalCardsBanco, flag1, true, "Com.Retiro    "));
      detalle = new StringBuffer(Util.replace(detalle.toString(), "@titulo",
          (tituloPrincipal ? "DEBITO PRIVADO" + Util.NEWLINE + finLinea : "")));
      cantCategorias++;
      escribirTitulo = escribirTitulo || tituloPrincipal;
      if (canjes) {
        detalle.append(renglonTotalCanje("", "Canje Puntos", totalDebitoCanjeBanco));
        cantCategorias++;
      }
      if (compras) {
        detalle.append(renglonTotales("", "Compra en Bs.", totalPrepagoBsBanco));
        cantCategorias++;
      }
    }

    if (totalProductosBanco.size() > 0) {
      detalle.append(detalleProductos("Canje Productos DEBITO PRIVADO", totalProductosBanco));
      cantCategorias++;
    }
    if (SettlementUtil.verificarImpresionRenglon(totalPuntosCanje)) {
      detalle.append(renglonPuntos("", "TOTAL CANJE PUNTOS ", totalPuntosCanje));
    }
    // If every section rendered empty, the bank heading is dropped as well.
    if (detalle.length() == 0) {
      return "";
    }
    String reporte = titulo + detalle.toString();
    return reporte;
  }

  /**
   * Método para construir el reporte de resumen para agregar al archivo de texto
   * 
   * @return de los totales
   */
  private String archivoResumenBanco(String banco) {
    StringBuffer resumen = new StringBuffer();
    boolean otros = true;
    // deben ir ordenadas por lote-seccion
    Map<String, HashMap<String, double[]>> sortedMap = new TreeMap(totalRemesaBanco);
    Iterator it = sortedMap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry e = (Map.Entry) it.next();
      // Parsing drops leading zeros, so "007" becomes "7". A non-numeric key throws
      // NumberFormatException.
      String loteSeccion = String.valueOf(Integer.parseInt((String) e.getKey()));
      String formaPago = "DEBITO";
      resumen.append(insertarTotalResumen(banco, formaPago, formaPago,
          totalRemesaBanco.get((String) e.getKey()).get("debito"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "BODescuento DEBITO",
          totalRemesaBanco.get((String) e.getKey()).get("debito bodescuento"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "Juntos DEBITO",
          totalRemesaBanco.get((String) e.getKey()).get("debito juntos"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "ProviMillas DEBITO",
          totalRemesaBanco.get((String) e.getKey()).get("debito provimillas"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "Puntos Verdes DEBITO",
          totalRemesaBanco.get((String) e.getKey()).get("debito puntos verdes"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "VISA ELECTRON",
          totalRemesaBanco.get((String) e.getKey()).get("visa electron"), loteSeccion));
      formaPago = "DEBITO PRIVADO";
      resumen.append(insertarTotalResumen(banco, formaPago, "CARDS",
          totalRemesaBanco.get((String) e.getKey()).get("cards"), loteSeccion));
      formaPago = "Canje DEBITO PRIVADO";
      resumen.append(insertarTotalResumen(banco, formaPago, "CARDS",
          totalRemesaBanco.get((String) e.getKey()).get("debito canje"), loteSeccion));
      formaPago = "Compra DEBITO PRIVADO";
      resumen.append(
          insertarTotalResumen(banco, formaPago, "CARDS", totalRemesaBanco.get((String) e.getKey()).get("debito canje"),
              loteSeccion));
      formaPago = "CREDITO";
      resumen.append(insertarTotalResumen(banco, formaPago, "MASTER CARD",
          totalRemesaBanco.get((String) e.getKey()).get("credito mastercard"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "BODescuento MASTER CARD",
          totalRemesaBanco.get((String) e.getKey()).get("master BODescuento"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "Juntos MASTER CARD",
          totalRemesaBanco.get((String) e.getKey()).get("master Juntos"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "ExtraFinanciamiento MASTER CARD",
          totalRemesaBanco.get((String) e.getKey()).get("master ExtraFinanciamiento"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "ProviMillas MASTER CARD",
          totalRemesaBanco.get((String) e.getKey()).get("master ProviMillas"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "Puntos Verdes MASTER CARD",
          totalRemesaBanco.get((String) e.getKey()).get("master Puntos Verdes"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "VISA",
          totalRemesaBanco.get((String) e.getKey()).get("credito visa"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "BODescuento VISA",
          totalRemesaBanco.get((String) e.getKey()).get("visa BODescuento"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "Juntos VISA",
          totalRemesaBanco.get((String) e.getKey()).get("visa Juntos"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "ExtraFinanciamiento VISA",
          totalRemesaBanco.get((String) e.getKey()).get("visa ExtraFinanciamiento"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "ProviMillas VISA",
          totalRemesaBanco.get((String) e.getKey()).get("visa ProviMillas"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "Puntos Verdes VISA",
          totalRemesaBanco.get((String) e.getKey()).get("visa Puntos Verdes"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "DINERS",
          totalRemesaBanco.get((String) e.getKey()).get("credito diners"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "AMERICAN EXPRESS",
          totalRemesaBanco.get((String) e.getKey()).get("amex"), loteSeccion));
      formaPago = "TICKET ALIMENTACION";
      resumen.append(insertarTotalResumen(banco, formaPago, "SODEXHO",
          totalRemesaBanco.get((String) e.getKey()).get("sodexho"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "CESTA TICKET",
          totalRemesaBanco.get((String) e.getKey()).get("cesta ticket"), loteSeccion));
      formaPago = "CREDITO PRIVADO";
      resumen.append(insertarTotalResumen(banco, formaPago, "CREDITO SIGO",
          totalRemesaBanco.get((String) e.getKey()).get("credito sigo"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "CREDITO RATTAN",
          totalRemesaBanco.get((String) e.getKey()).get("credito rattan"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "CREDITO EPA",
          totalRemesaBanco.get((String) e.getKey()).get("credito epa"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, formaPago, "OTROS",
          totalRemesaBanco.get((String) e.getKey()).get("credito otros"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, "CHEQUE", "COMMERCE TO PERSON",
          totalRemesaBanco.get((String) e.getKey()).get("cheque"), loteSeccion));
      resumen.append(insertarTotalResumen(banco, "EFECTIVO", "RECARGA",
          totalRemesaBanco.get((String) e.getKey()).get("efectivo"), loteSeccion));
      // los otros medios de pago se escriben una sola vez
      if (otros) {
        double[] totalMedio = null;
        Iterator<String> itr2 = sistConfiguracion.getTiposOtrosMedios().keySet().iterator();
        while (itr2.hasNext()) {
          String tipo = itr2.next();
          totalMedio = new double[30];
          // Starts from the valorInicial values rather than Java's default zeros.
          System.arraycopy(valorInicial, 0, totalMedio, 0, 30);
          if (otrosMediosMap.containsKey(tipo)) {
            totalMedio = otrosMediosMap.get(tipo.toUpperCase());
            resumen.append(insertarTotalResumen(banco, "PAGOS OTROS MEDIOS", tipo, totalMedio, loteSeccion));
          }
        }
        otros = false;
      }
    }

    return resumen.toString();
  }

  /**
   * Método para insertar totales resumen para el archivo txt
   * 
   * @return de los totales
   */
  private String insertarTotalResumen(String banco, String forma, String tipo, double[] total, String lote) {
    StringBuffer retorno = new StringBuffer();
    // The counts take 6 zero-padded digits and the amounts 12 digits in cents. DecimalFormat never
    // truncates, so a larger value or a minus sign widens the field and shifts the columns.
    NumberFormat formatterCantidad = new DecimalFormat("000000");
    NumberFormat formatterMonto = new DecimalFormat("000000000000");
    NumberFormat formatterLote = new DecimalFormat("000000");
    // A line is written only when some slot from 0 to 7 is nonzero. Slots beyond 7 never appear in
    // the file.
    if (total[0] != 0 || total[1] != 0 || total[2] != 0 || total[3] != 0 || total[4] != 0 || total[5] != 0
        || total[6] != 0 || total[7] != 0) {
      retorno.append(MyString.stringFormatRight(banco, 20) + "|");
      retorno.append(MyString.stringFormatRight(forma, 20) + "|");
      retorno.append(MyString.stringFormatRight(tipo, 40) + "|");
      // Each pair is written as count then amount, in slot order 1/0, 3/2, 7/6, 5/4. The last two
      // pairs are swapped relative to their indices, and readers of the file depend on this order.
      retorno.append(formatterCantidad.format(total[1]) + "|");
      // Amount in cents. For example, total[0] = 1234.56 and total[1] = 3 give
      // "000003|000000123456|".
      retorno.append(formatterMonto.format(total[0] * 100) + "|");
      retorno.append(formatterCantidad.format(total[3]) + "|");
      retorno.append(formatterMonto.format(total[2] * 100) + "|");
      retorno.append(formatterCantidad.format(total[7]) + "|");
      retorno.append(formatterMonto.format(total[6] * 100) + "|");
      retorno.append(formatterCantidad.format(total[5]) + "|");
      retorno.append(formatterMonto.format(total[4] * 100) + "|");
      // lote must parse as an int. The record ends with the lote number, not with a pipe.
      retorno.append(formatterLote.format(Integer.parseInt(lote)) + Util.NEWLINE);
    }
    return retorno.toString();
  }


  /**
   * Adds one transaction of monto to the named card's slot pair: the amount at index and the count
   * at index + 1. For example, index 2 with monto 50 adds 50 to totales[2] and 1 to totales[3].
   * index must be even and at most 28, or index + 1 leaves the array.
   */
  protected void actualizarOtros(int index, double monto, String cardname) {
    double totales[] = null;
    if (totalCreditoOtrosBanco.containsKey(cardname)) {
      totales = totalCreditoOtrosBanco.get(cardname);
    } else {
      totales = new double[30];
      // A card seen for the first time starts from the valorInicial values.
      System.arraycopy(valorInicial, 0, totales, 0, 30);
    }
    totales[index] += monto;
    totales[index + 1] += 1;
    // Needed for a new card. For an existing card it stores the same array again.
    totalCreditoOtrosBanco.put(cardname, totales);
  }

}
