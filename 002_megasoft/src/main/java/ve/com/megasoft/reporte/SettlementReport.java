/*
 * Builds the text of a settlement report from a detail file of tagged transaction lines; it is an
 * abstract base, and subclasses supply the header and body steps. initCorrespondencia and
 * initTrxComplementos fill the name table and the already-processed key maps, and leerData uses
 * them to filter and normalize the lines into listaTrx. The actualizar and sumarizar methods read
 * the current transaction from campos and add amounts and counts into paired arrays of MAX_AMOUNT
 * slots (one for the whole run, one for the current bank), plus per-lot and per-currency maps.
 * pieBanco prints a bank's footer, detail and summary from the per-bank state and then resets that
 * state. reporteConsolidado prints the run-wide totals, and terminar releases the arrays once
 * output is finished.
 */
package ve.com.megasoft.reporte;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public abstract class SettlementReport {
    private static final Logger log = LogManager.getLogger(SettlementReport.class);

    /**
     * Size of campos, the array that holds the current transaction's tag values.
     * detalleTransaccion copies these values into a 105-slot array so that its templates can also
     * write to higher positions such as 99.
     */
    public static final int TAGS = 40;
    protected static final String OTROS_MEDIOS = "PAGOS OTROS MEDIOS";
    /**
     * Number of slots in every accumulator array. An even slot holds an amount and the next odd
     * slot holds its count, as the renglonTotales methods label them: 0/1 purchases, 2/3 voids,
     * 4/5 cashback, 6/7 services, 8-11 preauthorizations and their voids, 12/13 returns, 14-17
     * extracredito and its void, 18-21 instalment purchases and their voids, 24/25 commissions,
     * 26-29 donations and their voids.
     */
    public static final int MAX_AMOUNT = 30;

    /**
     * Amount slot that actualizarCompraVueltoMarca uses for cashback purchases; the matching count
     * sits in slot 5, the next slot.
     */
    protected static final int INDICE_COMPRA_CASHBACK = 4;
    /**
     * Amount slot for cashback commissions. Its count is slot 25, and the renglonTotales overloads
     * print that pair on the commission line without adding it to the row total.
     */
    protected static final int INDICE_COMISION_CASHBACK = 24;
    /**
     * Donation amount slot, with its count at 27; the next constant is the donation-void slot,
     * with its count at 29. renglonTotales adds the first pair to the row total and subtracts the
     * second.
     */
    protected static final int INDICE_DONACIONES = 26;
    protected static final int INDICE_DONACIONES_ANULACION = 28;

    /**
     * Width of every dashed separator line. Below it, longMaxDeTexto pads the row label,
     * longMaxDeCampo pads the amount column, and espacioEntreCampo is placed between the columns
     * of each printed row.
     */
    protected int longGuiones = 34;
    protected String espacioEntreCampo = " ";
    protected int longMaxDeCampo = 17;
    protected int longMaxDeTexto = 11;
    /**
     * Set by the constructor when the configuration asks for transaction dates, then passed to
     * every template builder in detalleTransaccion.
     */
    protected boolean indicaFecha = false;
    /**
     * Currency code this report covers. leerData skips lines in any other currency, and the row
     * printers append this code after each amount.
     */
    protected String moneda;
    protected ConfiguracionVP sistConfiguracion;
    protected ConfiguracionCripto configuracionCrypto;
    protected ConfiguracionPetro configuracionPetro;
    protected FormateadorTransacciones formateadorTransacciones = new FormateadorTransacciones();
    protected String vtId;
    /**
     * Chooses between the pre-closing title and the closing title in encabezadoReporteCompuesto.
     */
    protected boolean precierre;
    /**
     * Accounting date printed in the bank footer by piePayment, and only when it is non-empty;
     * pieBanco clears it after each bank so that it cannot leak into the next bank.
     */
    protected String fechaContable = "";
    protected Date today = new Date();
    /**
     * Appended after each printed block. It is empty by default, so blocks run straight together
     * unless it is set to a separator.
     */
    protected String finLinea = "";
    /**
     * Index into campos whose value keys the per-lot maps in actualizarMontosRemesa and
     * actualizarComisionRemesa. That value must parse as an integer, because totalesPorRemesa and
     * archivoResumenBanco run Integer.parseInt on every key.
     */
    protected int tipoReporte = 13;
    /**
     * Path of the transaction detail file that leerData reads. initTrxComplementos opens the same
     * path with .compl and .adj appended.
     */
    protected String archivoDetalle;
    /**
     * Pipe-delimited summary that pieBanco adds to for each bank when the summary option is on;
     * getTextoArchivoResumen returns it.
     */
    protected String textoArchivoResumen = "";
    protected Map<String, String> transCodeProceso = new HashMap<>();
    /**
     * Keys already handled, loaded from the .compl and .adj side files. leerData drops code 135
     * lines whose tag 24 is in completitud and code 136 lines whose tag 8 is in ajuste.
     * actualizarTotalesMesero reads the text before '|' of an ajuste value.
     */
    protected Map<String, String> completitud = new HashMap<>();
    protected Map<String, String> ajuste = new HashMap<>();
    /**
     * Maps a payment type to {affiliation, terminal, lot} for the current bank. infoAfil fills it,
     * resumenAfil prints it, and inicializarTotales replaces it with a fresh map for each bank.
     */
    protected Map transaccionMap = new HashMap();
    /**
     * Maps a bank name to its number of distinct lots. numeroLotes builds it, and encabezadoAfil
     * and resumenAfil read it to choose between a single-lot header and a per-payment affiliation
     * list.
     */
    protected Map<String, Integer> lotesMap = new HashMap<>();
    protected Map tiposOtrosMedios;
    protected String tipoOtrosMedios = "";
    /**
     * Lines that passed leerData's filters, in file order, with the card name normalized in tag 4
     * and the grouping tag 2 possibly prefixed with y_ or z_.
     */
    protected ArrayList<String> listaTrx = new ArrayList<>();
    protected StringBuffer body = new StringBuffer();
    /**
     * Tag values of the transaction being processed. This class reads index 0 as the transaction
     * code, 3 as the card name, 8 as the reference, 9 as the currency, 14 as the original code, 17
     * and 18 as amounts, 19 as a loyalty suffix, 20 and 21 as terminal and affiliation, 26 as the
     * advance amount, 27 as the waiter, and 35 and 37 as the crypto amount and code.
     */
    protected String[] campos = new String[TAGS];
    protected String nombreEmpresa = null;
    protected String localidad = null;
    protected String rif = null;
    protected boolean canjeProducto = false;

    private static final int lonBlqVerificador = 39;
    /**
     * Widths of the three fields in one verifier block: a name field padded to 30 characters, a
     * 3-character value, and a 6-character number. The 6-character number lines up with the lot
     * that totalesPorRemesa formats with six zero-padded digits.
     */
    private static final int[] lonFieldBlqVerificador = {30, 3, 6};

    private boolean tituloPrincipal = false;
    protected int cantBancos = 0;
    /**
     * When true, the flag-driven renglonTotales overloads print a row even if the slots they test
     * are all zero.
     */
    protected boolean totalCero = false;
    /**
     * Abbreviation for the detail line, keyed by "0" plus the transaction code or "14" plus the
     * original code. armarTiposTrx must run before detalleTransaccion; until it does, every line
     * falls back to a blank abbreviation.
     */
    private Map<String, String> tiposTrx = new HashMap<>();
    /**
     * Six-digit zero padding. totalesPorRemesa uses it to format the lot part of a verifier-code
     * key, so that the key matches the 6-character field in armarCodVerificador.
     */
    protected NumberFormat formatter = new DecimalFormat("000000");

    /**
     * Timestamp format for the closing line of the header; it formats the `today` field, which is
     * set when the object is created.
     */
    private SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * All-zero template. Every reset copies this array into an accumulator instead of allocating a
     * new one.
     */
    protected double[] valorInicial = new double[MAX_AMOUNT];

    /**
     * Accumulators come in pairs. The plain array sums the whole run and feeds reporteConsolidado;
     * the Banco array sums only the current bank and feeds pieBanco and detalleBanco.
     * inicializarTotales zeroes only the Banco side after each bank.
     */
    protected double[] totalDebito = new double[MAX_AMOUNT];
    protected double[] totalDebitoBanco = new double[MAX_AMOUNT];
    protected double[] totalDebitoDivisa = new double[MAX_AMOUNT];
    protected double[] totalDebitoDivisaBanco = new double[MAX_AMOUNT];
    protected double[] totalDebitoJuntos = new double[MAX_AMOUNT];
    protected double[] totalDebitoJuntosBanco = new double[MAX_AMOUNT];
    protected double[] totalDebitoProviMillas = new double[MAX_AMOUNT];
    protected double[] totalDebitoProviMillasBanco = new double[MAX_AMOUNT];
    protected double[] totalDebitoBODescuento = new double[MAX_AMOUNT];
    protected double[] totalDebitoBODescuentoBanco = new double[MAX_AMOUNT];
    protected double[] totalDebitoPuntosVerdes = new double[MAX_AMOUNT];
    protected double[] totalDebitoPuntosVerdesBanco = new double[MAX_AMOUNT];
    protected double[] totalDebitoCanje = new double[MAX_AMOUNT];
    protected double[] totalDebitoCanjeBanco = new double[MAX_AMOUNT];
    /**
     * Points totals printed through renglonPuntos, which pads the point values instead of
     * formatting them as currency.
     */
    protected double[] totalPuntosCanje = new double[MAX_AMOUNT];
    protected double[] totalPuntosCanjeBanco = new double[MAX_AMOUNT];
    protected double[] totalPrepagoBs = new double[MAX_AMOUNT];
    protected double[] totalPrepagoBsBanco = new double[MAX_AMOUNT];
    protected double[] totalPrepagoDolar = new double[MAX_AMOUNT];
    protected double[] totalPrepagoDolarBanco = new double[MAX_AMOUNT];
    protected double[] totalPrepagoEuros = new double[MAX_AMOUNT];
    protected double[] totalPrepagoEurosBanco = new double[MAX_AMOUNT];
    protected double[] totalPresidentsBs = new double[MAX_AMOUNT];
    protected double[] totalPresidentsBsBanco = new double[MAX_AMOUNT];
    protected double[] totalPresidentsDolar = new double[MAX_AMOUNT];
    protected double[] totalPresidentsDolarBanco = new double[MAX_AMOUNT];
    protected double[] totalPresidentsEuros = new double[MAX_AMOUNT];
    protected double[] totalPresidentsEurosBanco = new double[MAX_AMOUNT];
    protected double[] totalLibrePagoBs = new double[MAX_AMOUNT];
    protected double[] totalLibrePagoBsBanco = new double[MAX_AMOUNT];
    protected double[] totalLibrePagoDolar = new double[MAX_AMOUNT];
    protected double[] totalLibrePagoDolarBanco = new double[MAX_AMOUNT];
    protected double[] totalLibrePagoEuros = new double[MAX_AMOUNT];
    protected double[] totalLibrePagoEurosBanco = new double[MAX_AMOUNT];
    protected double[] totalZelle = new double[MAX_AMOUNT];
    protected double[] totalZelleBanco = new double[MAX_AMOUNT];
    protected double[] totalPetroQpon = new double[MAX_AMOUNT];
    protected double[] totalPetroQponBanco = new double[MAX_AMOUNT];

    protected double[] totalCredito = new double[MAX_AMOUNT];
    protected double[] totalVerificacionTransf = new double[MAX_AMOUNT];
    protected double[] totalCreditoBanco = new double[MAX_AMOUNT];
    protected double[] totalVerificacionTransfBanco = new double[MAX_AMOUNT];
    protected double[] totalCreditoDivisa = new double[MAX_AMOUNT];
    protected double[] totalCreditoDivisaBanco = new double[MAX_AMOUNT];
    protected double[] totalCreditoJuntos = new double[MAX_AMOUNT];
    protected double[] totalCreditoJuntosBanco = new double[MAX_AMOUNT];
    protected double[] totalCreditoProviMillas = new double[MAX_AMOUNT];
    protected double[] totalCreditoProviMillasBanco = new double[MAX_AMOUNT];
    protected double[] totalCreditoBODescuento = new double[MAX_AMOUNT];
    protected double[] totalCreditoBODescuentoBanco = new double[MAX_AMOUNT];
    protected double[] totalCreditoPuntosVerdes = new double[MAX_AMOUNT];
    protected double[] totalCreditoPuntosVerdesBanco = new double[MAX_AMOUNT];
    protected double[] totalCreditoFinanciamiento = new double[MAX_AMOUNT];
    protected double[] totalCreditoFinanciamientoBanco = new double[MAX_AMOUNT];
    /**
     * Filled only by sumarizarExtracreditoMarca, for the two private-credit name branches, in
     * addition to their own financing arrays.
     */
    protected double[] totalCreditoPrivFinanciamientoBanco = new double[MAX_AMOUNT];
    protected double[] totalCreditoCuotas = new double[MAX_AMOUNT];
    protected double[] totalCreditoCuotasBanco = new double[MAX_AMOUNT];
    protected double[] totalCredPriv = new double[MAX_AMOUNT];
    protected double[] totalCredPrivBanco = new double[MAX_AMOUNT];
    protected double[] totalCredLocatel = new double[MAX_AMOUNT];
    protected double[] totalCredLocatelBanco = new double[MAX_AMOUNT];
    protected double[] totalCredSambil = new double[MAX_AMOUNT];
    protected double[] totalCredSambilBanco = new double[MAX_AMOUNT];
    protected double[] totalCredSigo = new double[MAX_AMOUNT];
    protected double[] totalCredSigoBanco = new double[MAX_AMOUNT];
    protected double[] totalCredRattan = new double[MAX_AMOUNT];
    protected double[] totalCredRattanBanco = new double[MAX_AMOUNT];
    protected double[] totalCredEpa = new double[MAX_AMOUNT];
    protected double[] totalCredEpaBanco = new double[MAX_AMOUNT];
    protected double[] totalCredOtros = new double[MAX_AMOUNT];
    protected double[] totalCredOtrosBanco = new double[MAX_AMOUNT];
    protected double[] totalCheque = new double[MAX_AMOUNT];
    protected double[] totalChequeBanco = new double[MAX_AMOUNT];
    protected double[] totalC2P = new double[MAX_AMOUNT];
    protected double[] totalC2PBanco = new double[MAX_AMOUNT];
    protected double[] totalC2PDivisa = new double[MAX_AMOUNT];
    protected double[] totalC2PDivisaBanco = new double[MAX_AMOUNT];
    protected double[] totalP2C = new double[MAX_AMOUNT];
    protected double[] totalP2CBanco = new double[MAX_AMOUNT];
    protected double[] totalP2CDivisa = new double[MAX_AMOUNT];
    protected double[] totalP2CDivisaBanco = new double[MAX_AMOUNT];
    protected double[] totalCripto = new double[MAX_AMOUNT];
    protected double[] totalCriptoBanco = new double[MAX_AMOUNT];
    protected double[] totalPetro = new double[MAX_AMOUNT];
    protected double[] totalPetroBanco = new double[MAX_AMOUNT];
    protected double[] totalEfectivo = new double[MAX_AMOUNT];
    protected double[] totalEfectivoBanco = new double[MAX_AMOUNT];
    protected double[] totalCards = new double[MAX_AMOUNT];
    protected double[] totalCardsBanco = new double[MAX_AMOUNT];
    protected double[] totalGiftCards = new double[MAX_AMOUNT];
    protected double[] totalGiftCardsBanco = new double[MAX_AMOUNT];
    protected double[] totalExtracredito = new double[MAX_AMOUNT];
    protected double[] totalExtracreditoBanco = new double[MAX_AMOUNT];
    /**
     * Commission totals for cashback operations, held in slots 24 and 25.
     * actualizarComisionCashback adds to them, and the brand arrays receive the same amounts.
     */
    protected double[] totalComisionCashback = new double[MAX_AMOUNT];
    protected double[] totalComisionCashbackBanco = new double[MAX_AMOUNT];
    protected double[] totalDonaciones = new double[MAX_AMOUNT];
    protected double[] totalDonacionesBanco = new double[MAX_AMOUNT];
    protected double[] totalOtrosMedios = new double[MAX_AMOUNT];
    protected double[] totalOtrosMediosBanco = new double[MAX_AMOUNT];
    protected double[] totalVisa = new double[MAX_AMOUNT];
    protected double[] totalVisaBanco = new double[MAX_AMOUNT];
    protected double[] totalVisaDivisa = new double[MAX_AMOUNT];
    protected double[] totalVisaDivisaBanco = new double[MAX_AMOUNT];
    protected double[] totalVisaJuntos = new double[MAX_AMOUNT];
    protected double[] totalVisaJuntosBanco = new double[MAX_AMOUNT];
    protected double[] totalVisaProviMillas = new double[MAX_AMOUNT];
    protected double[] totalVisaProviMillasBanco = new double[MAX_AMOUNT];
    protected double[] totalVisaBODescuento = new double[MAX_AMOUNT];
    protected double[] totalVisaBODescuentoBanco = new double[MAX_AMOUNT];
    protected double[] totalVisaPuntosVerdes = new double[MAX_AMOUNT];
    protected double[] totalVisaPuntosVerdesBanco = new double[MAX_AMOUNT];
    protected double[] totalVisaFinanciamiento = new double[MAX_AMOUNT];
    protected double[] totalVisaFinanciamientoBanco = new double[MAX_AMOUNT];
    protected double[] totalVisaCompraCuotas = new double[MAX_AMOUNT];
    protected double[] totalMaster = new double[MAX_AMOUNT];
    protected double[] totalMasterBanco = new double[MAX_AMOUNT];
    protected double[] totalMasterDivisa = new double[MAX_AMOUNT];
    protected double[] totalMasterDivisaBanco = new double[MAX_AMOUNT];
    protected double[] totalMasterJuntos = new double[MAX_AMOUNT];
    protected double[] totalMasterJuntosBanco = new double[MAX_AMOUNT];
    protected double[] totalMasterProviMillas = new double[MAX_AMOUNT];
    protected double[] totalMasterProviMillasBanco = new double[MAX_AMOUNT];
    protected double[] totalMasterBODescuento = new double[MAX_AMOUNT];
    protected double[] totalMasterBODescuentoBanco = new double[MAX_AMOUNT];
    protected double[] totalMasterPuntosVerdes = new double[MAX_AMOUNT];
    protected double[] totalMasterPuntosVerdesBanco = new double[MAX_AMOUNT];
    protected double[] totalMasterFinanciamiento = new double[MAX_AMOUNT];
    protected double[] totalMasterFinanciamientoBanco = new double[MAX_AMOUNT];
    protected double[] totalAmex = new double[MAX_AMOUNT];
    protected double[] totalAmexBanco = new double[MAX_AMOUNT];
    protected double[] totalAmexFinanciamiento = new double[MAX_AMOUNT];
    protected double[] totalAmexFinanciamientoBanco = new double[MAX_AMOUNT];
    protected double[] totalDiners = new double[MAX_AMOUNT];
    protected double[] totalDinersBanco = new double[MAX_AMOUNT];
    protected double[] totalAmexLocatelFinanciamiento = new double[MAX_AMOUNT];
    protected double[] totalAmexLocatelFinanciamientoBanco = new double[MAX_AMOUNT];
    protected double[] totalAmexSambilFinanciamiento = new double[MAX_AMOUNT];
    protected double[] totalAmexSambilFinanciamientoBanco = new double[MAX_AMOUNT];
    protected double[] totalSambilBanco = new double[MAX_AMOUNT];
    protected double[] totalLocatelBanco = new double[MAX_AMOUNT];
    protected double[] totalCesta = new double[MAX_AMOUNT];
    protected double[] totalCestaBanco = new double[MAX_AMOUNT];
    protected double[] totalCestaDivisa = new double[MAX_AMOUNT];
    protected double[] totalCestaDivisaBanco = new double[MAX_AMOUNT];
    protected double[] totalSodexho = new double[MAX_AMOUNT];
    protected double[] totalSodexhoBanco = new double[MAX_AMOUNT];
    protected double[] totalSodexhoDivisa = new double[MAX_AMOUNT];
    protected double[] totalSodexhoDivisaBanco = new double[MAX_AMOUNT];
    protected double[] totalVisaElectron = new double[MAX_AMOUNT];
    protected double[] totalVisaElectronBanco = new double[MAX_AMOUNT];
    protected double[] totalVisaElectronDivisa = new double[MAX_AMOUNT];
    protected double[] totalVisaElectronDivisaBanco = new double[MAX_AMOUNT];
    protected double[] totalTicket = new double[MAX_AMOUNT];
    protected double[] totalTicketBanco = new double[MAX_AMOUNT];
    protected double[] totalTicketDivisa = new double[MAX_AMOUNT];
    protected double[] totalTicketDivisaBanco = new double[MAX_AMOUNT];
    protected double[] totalLealtad = new double[MAX_AMOUNT];
    protected double[] totalLealtadBanco = new double[MAX_AMOUNT];
    protected double[] totalBioPago = new double[MAX_AMOUNT];
    protected double[] totalBioPagoBanco = new double[MAX_AMOUNT];
    protected double[] totalSambilAmexBanco = new double[MAX_AMOUNT];
    protected double[] totalSambilCredBanco = new double[MAX_AMOUNT];
    protected double[] totalLocatelAmexBanco = new double[MAX_AMOUNT];
    protected double[] totalLocatelCredBanco = new double[MAX_AMOUNT];
    /**
     * Two-element holder: slot 0 is an accumulator array and slot 1 is the loyalty suffix taken
     * from campos[19]. actualizarLealtad sets both and uses slot 1 to build per-lot descriptions
     * from a brand prefix and that suffix.
     */
    protected Object[] caracteristicaPago = {new double[MAX_AMOUNT], ""};
    /**
     * These four fields hold references, not copies. actualizarLealtad points them at a brand's
     * loyalty-program arrays, so later additions made through them land in those arrays.
     */
    protected double[] totalPagoVisa = new double[MAX_AMOUNT];
    protected double[] totalPagoMaster = new double[MAX_AMOUNT];
    protected double[] totalPagoVisaBanco = new double[MAX_AMOUNT];
    protected double[] totalPagoMasterBanco = new double[MAX_AMOUNT];
    private String encAfil = "";
    /**
     * Maps uppercase raw card or payment names to display names. leerData and infoAfil translate
     * names through it, and initCorrespondencia fills it, including one entry for each configured
     * alternative payment type.
     */
    protected Map<String, String> correspondencia = new HashMap<>();
    /**
     * One zeroed accumulator per configured alternative payment type, created in
     * initCorrespondencia; archivoResumenBanco writes these to the summary file.
     */
    protected Map<String, double[]> otrosMediosMap = new HashMap<>();
    /**
     * Maps a product name to a quantity stored as a decimal string. actualizarProductos parses and
     * rewrites the quantity, and detalleProductos prints it.
     */
    protected Map totalProductos = new HashMap();
    protected Map totalProductosBanco = new HashMap();
    /**
     * Maps a waiter key from campos[27] to rows of {shown reference, total, amount without tip,
     * reference number}. Entries are added and removed by procesarTransaccion; the Banco variant
     * is reset for each bank.
     */
    private Map<String, Vector<String[]>> detalleMesero = new HashMap<>();
    private Map<String, Vector<String[]>> detalleMeseroBanco = new HashMap<>();
    protected boolean flagOtros = false;
    protected boolean p2cMoneda = false;
    /**
     * Set by leerData when a line with code 192, 134, 150 or 167 carries this report's currency in
     * tag 38. It also decides whether the crypto and consolidated details end with a dashed line.
     */
    public boolean flagCambio = false;
    /**
     * Cleared by leerData when one of those four codes matches the report currency.
     */
    public boolean flagEmpty = true;
    /**
     * Set by leerData whenever a line in another currency is seen.
     */
    public boolean flagMoneda = false;
    /**
     * Set by sumarizarCriptomoneda; flagPetro below is set by sumarizarPetroApp.
     * reporteConsolidado prints the crypto detail only when both are set.
     */
    public boolean flagCripto = false;
    public boolean flagPetro = false;
    /**
     * Maps a lot key (campos[tipoReporte]) to a map from product description to an accumulator
     * array. It is read in sorted key order by totalesPorRemesa and archivoResumenBanco.
     */
    protected Map<String, HashMap<String, double[]>> totalRemesaBanco = new HashMap<>();
    /**
     * Per-card-name totals for credit cards that match none of the named branches; filled by
     * actualizarOtros.
     */
    protected Map<String, double[]> totalCreditoOtrosBanco = new HashMap<>();
    /**
     * Per-currency totals keyed by campos[9]. These LinkedHashMaps keep the order in which each
     * currency was first seen, so any iteration over them follows arrival order.
     */
    protected Map<String, double[]> totalCreditoMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalCreditoMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalDebitoMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalDebitoMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalVisaMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalVisaMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalMasterMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalMasterMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalCestaMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalCestaMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalTicketMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalTicketMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalVisaElectronMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalVisaElectronMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalSodexhoMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalSodexhoMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalP2CMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalP2CMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalC2PMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalC2PMonedaBanco = new LinkedHashMap<>();
    /**
     * Crypto totals keyed by campos[37]. They are HashMaps, so detalleBanco lists their currencies
     * in no particular order.
     */
    protected Map<String, double[]> totalCriptoMoneda = new HashMap<>();
    protected Map<String, double[]> totalCriptoMonedaBanco = new HashMap<>();
    /**
     * Crypto and petro totals across all banks. inicializarTotalesCripto resets it;
     * inicializarTotales does not.
     */
    protected Map<String, double[]> totalCriptoGeneral = new HashMap<>();
    protected Map<String, double[]> totalPetroMoneda = new HashMap<>();
    protected Map<String, double[]> totalPetroMonedaBanco = new HashMap<>();
    protected Map<String, double[]> totalPresidentsMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalPresidentsMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalLibrePagoMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalLibrePagoMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalCardsMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalCardsMonedaBanco = new LinkedHashMap<>();
    /**
     * Verifier codes keyed by the trimmed name field plus the 6-character lot. armarCodVerificador
     * fills it, and totalesPorRemesa prints each match once and then removes it.
     */
    protected Map<String, String> listCodVerificadorLotes = new HashMap<>();
    protected String codVerificadorLote = "";

    //Arrays de visionado
    protected int[] flag0 = {1, 1, 0, 0, 1, 0};
    /**
     * Every flag array has six positions: 0 purchases, 1 voids, 2 returns, 3 services, 4 cashback,
     * and 5 an extracredito mode (1, 2 or 3) that each renglonTotales overload reads in its own
     * way.
     */
    protected int[] flag1 = {1, 1, 0, 1, 1, 0};//indica si se mostrar en el renglon de totales la marca de tarjeta de corresponder
    /**
     * Enables only the services row (position 3).
     */
    protected int[] flag2 = {0, 0, 0, 1, 0, 0};
    protected int[] flag3 = {1, 0, 0, 0, 0, 0};//indica que solo deber salir el primer elemento del renglon...
    /**
     * Enables only purchases and voids.
     */
    protected int[] flag4 = {1, 1, 0, 0, 0, 0};
    /**
     * Only position 5 is set, to mode 1. The String-suffix overload then prints the extracredito
     * line and its void, taken from slots 14-17.
     */
    protected int[] flagE = {0, 0, 0, 0, 0, 1};
    /**
     * Same as flag0 but with extracredito mode 2, which the flag overloads print after the
     * commission line instead of before donations.
     */
    protected int[] flag5 = {1, 1, 0, 0, 1, 2};
    protected int[] flag6 = {1, 1, 0, 0, 0, 0};
    protected int[] flag7 = {1, 1, 0, 1, 0, 0};

    /**
     * Stores the configuration, loads the crypto and petro settings from the configured path, and
     * zeroes the consolidated accumulators. vtId selects the tax id printed in the header when the
     * configuration is active.
     */
    public SettlementReport(ConfiguracionVP sistConfiguracion, String vtId) {
        log.info("constructor");
        this.sistConfiguracion = sistConfiguracion;
        try {
            // If either settings object fails to load, the constructor returns early: indicaFecha
            // stays false, vtId and tiposOtrosMedios stay null, and the consolidated arrays keep
            // Java's default zeros.
            configuracionCrypto = ConfiguracionCripto.getInstance(sistConfiguracion.getRutaConf());
            configuracionPetro = ConfiguracionPetro.getInstance(sistConfiguracion.getRutaConf());
        } catch (Exception e) {
            // sin esta configuracion se omite el resto de la inicializacion
            return;
        }

        if (sistConfiguracion.getImprimeFechaTrx() == 1) {
            indicaFecha = true;
        }
        this.vtId = vtId;

        // Kept as a raw Map; initCorrespondencia and archivoResumenBanco read the same data again
        // directly from the configuration.
        tiposOtrosMedios = this.sistConfiguracion.getTiposOtrosMedios();

        // New Java arrays already start at zero. The loop makes valorInicial an explicit zero
        // template, which every later reset copies with System.arraycopy.
        for (int i = 0; i < valorInicial.length; i++) {
            valorInicial[i] = 0.00;
        }
        inicializarTotalesConsolidados();
    }

	/**
	 * Drops the references to the accumulators and maps once the report is finished. After this
	 * call, any reset, accumulation or printing that touches them throws NullPointerException.
	 */
	public void terminar() {

		// The chained assignment evaluates right to left, so every field in the chain ends up
		// null, not just the first one.
		totalDebitoBanco = totalDebitoDivisaBanco = totalDebitoJuntosBanco = totalDebitoProviMillasBanco = totalDebitoBODescuentoBanco =
				totalDebitoPuntosVerdesBanco = totalDebitoCanjeBanco = totalPuntosCanjeBanco = totalCreditoBanco = totalCreditoDivisaBanco =
				totalCreditoJuntosBanco = totalCreditoProviMillasBanco = totalCreditoBODescuentoBanco = totalCreditoPuntosVerdesBanco =
				totalCreditoFinanciamientoBanco = totalCreditoCuotasBanco = totalCredPrivBanco = totalCredLocatelBanco = totalCredSambilBanco =
				totalCredSigoBanco = totalCredRattanBanco = totalCredEpaBanco = totalCredOtrosBanco = totalChequeBanco = totalP2CBanco =
				totalP2CDivisaBanco = totalC2PBanco = totalC2PDivisaBanco = totalLibrePagoBsBanco = totalLibrePagoDolarBanco =
				totalLibrePagoEurosBanco = totalZelleBanco = totalPetroBanco = totalPetroQponBanco = totalEfectivoBanco =
				totalCardsBanco = totalExtracreditoBanco = totalComisionCashbackBanco = totalDonacionesBanco = totalOtrosMediosBanco =
				totalVisaBanco = totalVisaDivisaBanco = totalVisaJuntosBanco = totalVisaProviMillasBanco = totalVisaBODescuentoBanco =
				totalVisaPuntosVerdesBanco = totalVisaFinanciamientoBanco = totalMasterBanco = totalMasterDivisaBanco =
				totalMasterJuntosBanco = totalMasterProviMillasBanco = totalMasterBODescuentoBanco = totalMasterPuntosVerdesBanco =
				totalMasterFinanciamientoBanco = totalAmexBanco = totalAmexFinanciamientoBanco = totalDinersBanco =
				totalAmexLocatelFinanciamientoBanco = totalAmexSambilFinanciamientoBanco = totalSambilBanco = totalLocatelBanco =
				totalCestaBanco = totalSodexhoBanco = totalVisaElectronBanco = totalTicketBanco = totalCestaDivisaBanco =
				totalSodexhoDivisaBanco = totalVisaElectronDivisaBanco = totalTicketDivisaBanco = totalLealtadBanco =
				totalSambilAmexBanco = totalSambilCredBanco = totalLocatelAmexBanco = totalLocatelCredBanco = totalPagoVisaBanco =
				totalPagoMasterBanco = null;
		totalDebito = totalDebitoDivisa = totalDebitoJuntos = totalDebitoProviMillas = totalDebitoBODescuento =
				totalDebitoPuntosVerdes = totalDebitoCanje = totalPuntosCanje = totalCredito = totalCreditoDivisa =
				totalCreditoJuntos = totalCreditoProviMillas = totalCreditoBODescuento = totalCreditoPuntosVerdes =
				totalCreditoFinanciamiento = totalCreditoCuotasBanco = totalCredPriv = totalCredLocatel = totalCredSambil =
				totalCredSigo = totalCredRattan = totalCredEpa = totalCredOtros = totalCheque = totalP2C =
				totalP2CDivisa = totalC2P = totalC2PDivisa = totalLibrePagoBs = totalLibrePagoDolar = totalLibrePagoEuros =
				totalZelle = totalPetro = totalPetroQpon = totalEfectivo = totalCards = totalExtracredito =
				totalComisionCashback = totalDonaciones = totalOtrosMedios = totalVisa = totalVisaDivisa = totalVisaJuntos =
				totalVisaProviMillas = totalVisaBODescuento = totalVisaPuntosVerdes = totalVisaFinanciamiento =
				totalVisaCompraCuotas = totalMaster = totalMasterDivisa = totalMasterJuntos = totalMasterProviMillas =
				totalMasterBODescuento = totalMasterPuntosVerdes = totalMasterFinanciamiento = totalAmex =
				totalAmexFinanciamiento = totalDiners = totalAmexLocatelFinanciamiento = totalAmexSambilFinanciamiento =
				totalCesta = totalSodexho = totalVisaElectron = totalTicket = totalCestaDivisa = totalSodexhoDivisa =
				totalVisaElectronDivisa = totalTicketDivisa = totalLealtad = null;
		// Both holder slots become null; inicializarTotales puts a new array and an empty suffix
		// back.
		caracteristicaPago[0] = caracteristicaPago[1] = null;
		totalCreditoOtrosBanco = null;
		// Nulls the per-bank maps; inicializarTotales is the only method here that recreates them.
		transaccionMap = null;
		totalProductosBanco = null;
		totalRemesaBanco = null;
		detalleMeseroBanco = null;
	}

	/**
	 * Splits the concatenated verifier text into 39-character blocks and stores each block as key
	 * = trimmed name field + lot field, value = 3-character code, in listCodVerificadorLotes.
	 */
	public void armarCodVerificador(String listaCodVerificador) throws VPosException {
		// Cada bloque del codigo verificador ocupa 39 caracteres
		int cantBlq = listaCodVerificador.length() / 39;
		String[] strCod = new String[cantBlq];
		int j = -1, k = 0;
		for (int i = 0; i < cantBlq; i++) {
			j = i * 39;
			k = j + 39;
			strCod[i] = listaCodVerificador.substring(j, k);
		}
		String key, value;
		key = value = "";
		// j = 30 + 3 = 33 and k = 33 + 6 = 39, so the lot field is characters 33-38 and the code
		// is characters 30-32.
		j = lonFieldBlqVerificador[0] + lonFieldBlqVerificador[1];
		k = j + lonFieldBlqVerificador[2];
		for (int i = 0; i < strCod.length; i++) {
			// Example: a block made of "ACQ" padded to 30 characters, then "XYZ", then "000012"
			// gives key "ACQ000012" and value "XYZ". totalesPorRemesa rebuilds the same key from
			// the acquirer name and the lot.
			key = strCod[i].substring(0, lonFieldBlqVerificador[0]).trim();
			key += strCod[i].substring(j, k);
			value = strCod[i].substring(lonFieldBlqVerificador[0], j);
			// If two blocks produce the same key, the later block overwrites the earlier one.
			listCodVerificadorLotes.put(key, value);
		}
	}

	abstract public String encabezadoReporte(boolean archivo) throws VPosException;

	abstract public void encabezadoSimple() throws VPosException;

	abstract public String contenido(String archivo, String fecha) throws VPosException;

	/**
	 * Reads archivoDetalle line by line and keeps only the lines in this report's currency, after
	 * normalizing their card-name tag and dropping duplicates of already-processed operations.
	 * Lines with codes 192, 134, 150 and 167 are not kept; they only set the currency flags.
	 * correspondencia, completitud and ajuste must be filled first.
	 */
	protected void leerData() throws VPosException {
		BufferedReader in = null;
		try {
			String strLine = "";
			int transCode = 0;
			String cardName = "", indAnulado = "", autorizacion = "", seqNum = "", moneda = "";
			String file = archivoDetalle;
			in = new BufferedReader(new FileReader(file));
			while ((strLine = in.readLine()) != null) {
				// Blank lines are skipped before any tag is parsed.
				if (strLine.length() == 0) {
					continue;
				}

				// Tag 1 must be numeric. A non-numeric value throws NumberFormatException, which
				// is not caught here and ends the read.
				transCode = Integer.parseInt(Util.tagMessage(strLine, "1"));
				cardName = Util.tagMessage(strLine, "4");
				moneda = Util.tagMessage(strLine, "10");
				// Transaction lines take this branch. The four listed codes go to the else branch,
				// which only compares the currency in tag 38.
				if (transCode != 192 && transCode != 134 && transCode != 150 && transCode != 167) {
					// A missing currency counts as VES, so such lines survive only when this
					// report's currency is VES.
					if (moneda.equals("")) {
						moneda = "VES";
					}
					// Lines in another currency are skipped, and flagMoneda records that other
					// currencies exist.
					if (!moneda.equals(this.moneda)) {
						flagMoneda = true;
						continue;
					}
					// The lookup runs before underscores become spaces, so it matches the
					// underscore keys stored by initCorrespondencia. Unknown names are left
					// unchanged.
					if (cardName.toUpperCase().indexOf("INTL") > -1) {
						String nombreIntl = correspondencia.get(cardName.toUpperCase());
						if (nombreIntl != null) {
							cardName = nombreIntl;
							strLine = Util.modificarTags(strLine, "4", cardName);
						}
					}
					// Underscores become spaces in both the local name and tag 4, so the literal
					// checks below match space-separated names.
					if (cardName.indexOf("_") > -1) {
						cardName = Util.replace(cardName, "_", " ");
						strLine = Util.modificarTags(strLine, "4", cardName);
					}
					// From here one branch at most rewrites tag 4 from correspondencia or from a
					// fixed name. Each lookup uses the uppercase name; for one branch the key is a
					// fixed literal.
					if (cardName.toUpperCase().indexOf("DEBITO") > -1 || cardName.toUpperCase().equals("LOCATEL")) {
						cardName = correspondencia.get(cardName.toUpperCase());
						if (cardName != null) {
							strLine = Util.modificarTags(strLine, "4", cardName);
						}
					} else if (cardName.toUpperCase().equals("AMEX")) {
						cardName = correspondencia.get(cardName.toUpperCase());
						if (cardName != null) {
							strLine = Util.modificarTags(strLine, "4", cardName);
						}
					} else if (cardName.toUpperCase().indexOf("BECO") > -1) {
						cardName = correspondencia.get("BECO");
						if (cardName != null) {
							strLine = Util.modificarTags(strLine, "4", cardName);
						}
					} else if (cardName.toUpperCase().indexOf("AMEX") > -1) {
						if (cardName.toUpperCase().indexOf("LOCATEL") > -1 || cardName.toUpperCase().indexOf("SAMBIL") > -1) {
							cardName = correspondencia.get(cardName.toUpperCase());
							if (cardName != null) {
								strLine = Util.modificarTags(strLine, "4", cardName);
							}
							// Private-brand variants also get tag 16 set to "P", whether or not
							// their name was found in correspondencia.
							strLine = Util.modificarTags(strLine, "16", "P");
						}
					} else if (cardName.toUpperCase().indexOf("BIOPAGO") > -1) {
						strLine = Util.modificarTags(strLine, "4", "BIOPAGO");
					}
					cardName = Util.modificarTags(strLine, "2", cardName);
					if (cardName.toUpperCase().indexOf("CARDS") > -1) {
						// The y_ prefix on tag 2 marks card-program lines; numeroLotes strips it
						// again before comparing bank names.
						strLine = Util.modificarTags(strLine, "2", "y_" + Util.tagMessage(strLine, "2"));
					}
					// Codes 205 and 206 get a z_ prefix on tag 2, which numeroLotes also strips.
					if( transCode == 205 || transCode == 206) {
						strLine = Util.modificarTags(strLine, "2", "z_" + Util.tagMessage(strLine, "2"));
					}


					// Code 135 lines are kept only when tag 33 is "0" and their authorization in
					// tag 24 is not in completitud. Code 136 lines are kept only when their tag 8
					// sequence is not in ajuste. Every other code is kept.
					if (transCode == 135 || transCode == 136) {
						if (transCode == 135) {
							indAnulado = Util.tagMessage(strLine, "33");
							autorizacion = Util.tagMessage(strLine, "24");
							if (indAnulado.equals("0") && !procesada(completitud, autorizacion)) {
								listaTrx.add(strLine);
							}
						} else if (transCode == 136) {
							seqNum = Util.tagMessage(strLine, "8");
							if (!procesada(ajuste, seqNum)) {
								listaTrx.add(strLine);
							}
						}
					} else {
						listaTrx.add(strLine);
					}

				} else {
					// Here tag 38, not tag 10, carries the currency. A match marks the run as
					// having exchange data and as not empty.
					moneda = Util.tagMessage(strLine, "38");
					if (moneda.equals(this.moneda)) {
						flagCambio = true;
						flagEmpty = false;
					} else {
						flagMoneda = true;
					}
				}
			}
		} catch (IOException e) {
			// Read failures become VPosException "KA". Parse errors on tag 1 are not IOExceptions
			// and pass through unchanged.
			log.error("contenidoCompuesto: IOException", e);
			throw new VPosException("KA");// Error al leer el archivo de entrada
		} finally {
			// The reader is closed even when reading fails, and a failure to close is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Obtiene la cantidad de lotes por Banco. Almacena el valor en el Map de lotesMap. */
	protected void numeroLotes(int tipo) {
		// Walks listaTrx in order and, for each bank in tag 2 (with the y_ and z_ prefixes
		// removed), counts how many times the lot tag changes value. The tag number is passed in
		// as tipo.
		String tag2 = "", tag8 = "";
		Iterator alIt = listaTrx.iterator();
		String banco = "", lote = "";
		Integer contador = 0;
		String transaccion = "";
		while (alIt.hasNext()) {
			transaccion = (String) alIt.next();
			tag2 = Util.replace(Util.tagMessage(transaccion, "2"), "z_","");
			tag2 = Util.replace(tag2, "y_","");
			// A new bank resets the count to 0 and the last lot to "", so that bank's first lot is
			// counted. If a bank appears again after another bank, its count restarts from 0.
			if (!tag2.equals(banco)) {
				contador = new Integer(0);
				lote = "";
				banco = Util.replace(Util.tagMessage(transaccion, "2"), "z_","");
				banco = Util.replace(banco, "y_","");
				lotesMap.put(banco,contador);
			}
			tag8 = Util.tagMessage(transaccion, tipo+"");
			// Example: lines (A, lot 1), (A, lot 1), (A, lot 2), (B, lot 5) give A=2 and B=1. The
			// lot comparison spans banks only through the reset above.
			if (!tag8.equals(lote)) {
				lote = Util.tagMessage(transaccion, tipo+"");
				contador = lotesMap.get(banco);
				contador = new Integer(contador.intValue() + 1);
				lotesMap.put(banco,contador);
			}
		}
	}

	public String getTextoArchivoResumen() {
		return this.textoArchivoResumen;
	}

	/**
	 * Builds the report header from company, locality, tax id, title, cash-register id and
	 * timestamp. When footer is 1 it ends with a dashed line. nombreEmpresa and localidad are
	 * printed through string concatenation, so they show as "null" if never set.
	 */
	protected String encabezadoReporteCompuesto(int footer) throws VPosException {
		StringBuffer encabezado = new StringBuffer();
		encabezado.append(nombreEmpresa + Util.NEWLINE);
		encabezado.append(localidad + Util.NEWLINE);
		// When the configuration is active, the tax id is looked up for this instance's vtId;
		// otherwise the general one is used.
		encabezado.append((sistConfiguracion.isActivada()?sistConfiguracion.getRif(vtId):sistConfiguracion.getRif()) + Util.NEWLINE);
		if(precierre){
			encabezado.append("REPORTE DE PRE-CIERRE" + (sistConfiguracion.isLiteralEncabezado()?" VPOS":"") + Util.NEWLINE);
		}else{
			encabezado.append("REPORTE DE CIERRE" + (sistConfiguracion.isLiteralEncabezado()?" VPOS":"") + Util.NEWLINE);
		}
		encabezado.append("CAJA ID: " + sistConfiguracion.getId() + Util.NEWLINE);
		encabezado.append("CIERRE: " + sdf2.format(today) + Util.NEWLINE);
		// The dashed line is preceded by finLinea only in the footer case; otherwise finLinea
		// alone closes the header.
		encabezado.append(footer == 1 ? (finLinea + MyString.repeat('-', longGuiones)) : finLinea);
		return encabezado.toString();
	}

	/**
	 * Closes one bank section. Order matters: every printed part reads the per-bank state, and
	 * inicializarTotales at the end wipes that state for the next bank. The lotesMap must already
	 * hold nombreBanco, because resumenAfil unboxes its count.
	 */
	protected void pieBanco(String nombreBanco, String lote, String marca) {
		if (sistConfiguracion.isResumenBanco()) {
			// The payment footer (piePayment) is printed only when bank summaries are enabled.
			body.append(piePayment(nombreBanco, lote, sistConfiguracion.getCantPaymentBanco(nombreBanco)));
		}
		// The detailed brand totals are printed only when the second header option equals 1.
		if (sistConfiguracion.getEnc2() == 1) {
			body.append(detalleBanco(nombreBanco));
		}
		if (sistConfiguracion.isReporteDetalladoMesero() && !detalleMeseroBanco.isEmpty()) {
			body.append(reporteMesero(nombreBanco, detalleMeseroBanco));
		}
		if (sistConfiguracion.isResumen()) {
			// The summary-file text is added to across banks and is not reset here.
			textoArchivoResumen += archivoResumenBanco(nombreBanco);
		}
		// The alternative-payments section never received the @encAfil placeholder (encabezadoAfil
		// returns "" for it), so no substitution is done for it.
		if(!nombreBanco.equalsIgnoreCase("PAGOS OTROS MEDIOS")){
			encAfil = resumenAfil(transaccionMap, nombreBanco);
			body = new StringBuffer(Util.replace(body.toString(), "@encAfil", encAfil));
		}
		body.append(MyString.repeat('-', longGuiones));
		// Must stay after every reader of the Banco arrays and maps above.
		inicializarTotales();
		fechaContable = "";
	}

	/**
	 * Fills tiposTrx. Keys are "0" plus the transaction code and "14" plus the original code, as
	 * looked up by detalleTransaccion, along with some longer combined keys.
	 */
	protected void armarTiposTrx(){
		tiposTrx.put("0192", "REC");
		tiposTrx.put("0183", "REC");
		tiposTrx.put("0184", "REC");
		tiposTrx.put("0193", "RET");
		tiposTrx.put("0194", "RET");
		tiposTrx.put("0135", "PREA");
		tiposTrx.put("0171", "DEV");
		tiposTrx.put("0361", "DEV");
		tiposTrx.put("0181", "ADJ");
		tiposTrx.put("0197", "CMV");
		tiposTrx.put("0198", "CMV");
		tiposTrx.put("0182", "COMPL");
		tiposTrx.put("0240", "EXTC");
		tiposTrx.put("0139", "VCUO");
		tiposTrx.put("0132", "VPTO");
		tiposTrx.put("0172", "OLBC");
		tiposTrx.put("0173", "OLBD");
		tiposTrx.put("0138", "C2P");
		tiposTrx.put("0137", "P2C");
		tiposTrx.put("0164", "ZELLE");
		tiposTrx.put("0161", "ANUL");
		tiposTrx.put("0319", "CJE");
		tiposTrx.put("0318", "ACR");
		// HashMap.put replaces the value stored under "0361" earlier, so that code ends up mapped
		// to DACR.
		tiposTrx.put("0361", "DACR");
		tiposTrx.put("199141", " ");
		tiposTrx.put("199172", "SERV");
		tiposTrx.put("199173", "SERV");
		tiposTrx.put("163199", "ANUL");
		tiposTrx.put("155", "CRIPTO");
		tiposTrx.put("155172", "COLB");
		tiposTrx.put("163155", "ANUL");
		tiposTrx.put("163180", "ANUL");

		// Keys used when the transaction's own code has no entry; detalleTransaccion then tries
		// "14" plus the original code from campos[14].
		tiposTrx.put("14135", "PREA");
		tiposTrx.put("14181", "ADJ");
		tiposTrx.put("14197", "CMV");
		tiposTrx.put("14198", "CMV");
		tiposTrx.put("14182", "COMPL");
		tiposTrx.put("14240", "EXTC");
		tiposTrx.put("14139", "VCUO");
		tiposTrx.put("14132", "VPTO");
		tiposTrx.put("14193", "RET");
		tiposTrx.put("14194", "RET");
		tiposTrx.put("14197", "CMV");
		tiposTrx.put("14198", "CMV");
		tiposTrx.put("14180", "ANUL");
	}
	/**
	 * Returns whether key is present in the given map. leerData uses it with completitud and
	 * ajuste.
	 */
	protected boolean procesada(Map txn, String key){
		if(txn.containsKey(key)){
			return true;
		}
		return false;
	}

	/**
	 * Formats one transaction as detail text. It copies campos, reformats amounts and masks or
	 * decodes the needed fields, sets the abbreviation and date, then appends every template whose
	 * condition holds. The templates are not exclusive, so one line can get several. tipo and
	 * numPayments are not read here.
	 */
	protected String detalleTransaccion(int tipo, int numPayments) {
		// The copy is wider than campos so that templates can use positions beyond the 40 tag
		// slots (for example 99) without disturbing campos.
		String[] valoresTag = new String[105];
		System.arraycopy(campos, 0, valoresTag, 0, campos.length);

		String aux = "";
		StringBuffer detalle = new StringBuffer();

		int transCodePlantilla = 0;
		int transCode = Integer.parseInt(valoresTag[0]);
		transCodePlantilla = transCode;
		int transCodeOrig = 0;
		// The template code is the original code in slot 14 when it parses; otherwise it stays the
		// transaction's own code. For example, code 163 with original 141 selects template 1.
		try {
			transCodeOrig = Integer.parseInt(valoresTag[14]);
			transCodePlantilla = transCodeOrig;
		} catch (Exception e) {
			// no se encuentra tranCode original
		}
		String signo = "";
		// Codes 163 and 161, and 199 whose original is also 199, print their amounts with a
		// leading minus.
		if (transCode == 163 || transCode == 161 || (transCode == 199 && transCodeOrig == 199)) {
			signo = "-";
		}
		// Codes 138 and 137 always use their own template, even when an original code is present.
		if (transCode == 138 || transCode == 137) {
			transCodePlantilla = transCode;
		}

		boolean cashback = false;
		boolean indicaComision = false;
		// Circuito Abierto
		if (transCodePlantilla == 193 || transCodePlantilla == 194 || transCodePlantilla == 197
				|| transCodePlantilla == 198) {
			cashback = true;
		}

		String indicaLealtad = "no_aplica";

		// For these three template codes, when the credit-loyalty option is off the line uses
		// template 4 ("si"); when it is on, the line uses template 1 ("no"). The next block
		// applies the same rule to the debit codes.
		if (transCodePlantilla == 142 || transCodePlantilla == 187 || transCodePlantilla == 189) {
			if (!sistConfiguracion.isImprimeLealtadCredito()) {
				indicaLealtad = "si";
			} else {
				indicaLealtad = "no";
			}
		}

		if (transCodePlantilla == 146 || transCodePlantilla == 188 || transCodePlantilla == 190) {
			if (!sistConfiguracion.isImprimeLealtadDebito()) {
				indicaLealtad = "si";
			} else {
				indicaLealtad = "no";
			}
		}

		boolean indicaBiopago = false;
		// Each of these markers matches either the transaction's own code or its original code, so
		// a void of such an operation still uses the matching special template.
		if (transCode == 199 || transCodeOrig == 199) {
			indicaBiopago = true;
		}
		boolean indicaCripto = false;
		if (transCode == 155 || transCodeOrig == 155) {
			indicaCripto = true;
		}
		boolean indicaPetro = false;
		if (transCode == 166 || transCodeOrig == 166) {
			indicaPetro = true;
		}
		boolean indicaPetroQpon = false;
		if (transCode == 169 || transCodeOrig == 169) {
			indicaPetroQpon = true;
		}
		boolean indicaPresidents = false;
		if (transCode == 159 || transCodeOrig == 159) {
			indicaPresidents = true;
		}
		boolean indicaLibrePago = false;
		if (transCode == 160 || transCodeOrig == 160) {
			indicaLibrePago = true;
		}

		// campos de premios
		boolean programaCanje = false;
		boolean programaPrepago = false;
		// listaCampos positions are 1-based, hence the -1 on every lookup. A programa value
		// containing canje or prepago enables the cards template, and prepago additionally skips
		// the points sign step.
		int indicePrograma = formateadorTransacciones.listaCampos.get("programa") - 1;
		if (valoresTag[indicePrograma].toLowerCase().indexOf("canje") > -1
				|| valoresTag[indicePrograma].toLowerCase().indexOf("prepago") > -1) {
			programaCanje = true;
			if (valoresTag[indicePrograma].toLowerCase().indexOf("prepago") > -1) {
				programaPrepago = true;
			}
		}

		// Decodificacion de la cuenta enmascarada
		int indexTag = formateadorTransacciones.listaCampos.get("cuentaEnmascarada") - 1;
		// The masked account is stored encoded and is decoded before printing.
		valoresTag[indexTag] = Encode.decode(valoresTag[indexTag]);

		// formateo monto compra

		indexTag = formateadorTransacciones.listaCampos.get("montoCompra") - 1;
		// Raw amounts are converted with Conversion.formatMontoDouble and printed with the shared
		// currency format, prefixed by the sign chosen above.
		Double dAuxCompra = Conversion.formatMontoDouble(valoresTag[indexTag]);
		aux = ConfiguracionVP.getFormatoMonto().format(dAuxCompra);
		valoresTag[indexTag] = signo + aux;

		indexTag = formateadorTransacciones.listaCampos.get("programa") - 1;
		// For the two OLB programs, the services amount is formatted only when it is positive;
		// otherwise its raw value is left in place.
		if (valoresTag[indexTag].equalsIgnoreCase("CompraOLBPos")
				|| valoresTag[indexTag].equalsIgnoreCase("PagoOLBPos")) {
			indexTag = formateadorTransacciones.listaCampos.get("montoServicios") - 1;
			dAuxCompra = Conversion.formatMontoDouble(valoresTag[indexTag]);
			if (dAuxCompra > 0) {
				aux = ConfiguracionVP.getFormatoMonto().format(dAuxCompra);
				valoresTag[indexTag] = signo + aux;
			}
		}
		// For template codes 193 and 194, the combined amount field shows the purchase amount as
		// formatted.
		if (transCodePlantilla == 193 || transCodePlantilla == 194) {
			indexTag = formateadorTransacciones.listaCampos.get("montoCompraAvance") - 1;
			aux = ConfiguracionVP.getFormatoMonto().format(dAuxCompra);
			valoresTag[indexTag] = signo + aux;
		}

		// For template codes 197 and 198, the combined field is the purchase plus the advance. For
		// example, 100.00 plus 20.00 prints 120.00 in montoCompraAvance.
		if (transCodePlantilla == 197 || transCodePlantilla == 198) {
			indexTag = formateadorTransacciones.listaCampos.get("montoAvance") - 1;
			Double dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]);
			aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
			valoresTag[indexTag] = signo + aux;
			dAuxCompra = dAuxCompra + dAux0;
			indexTag = formateadorTransacciones.listaCampos.get("montoCompraAvance") - 1;
			aux = ConfiguracionVP.getFormatoMonto().format(dAuxCompra);
			valoresTag[indexTag] = signo + aux;
		}

		// A positive commission is formatted and switches the commission line on in templates 2
		// and 3; a zero or missing commission becomes a single space.
		if (cashback) {
			indexTag = formateadorTransacciones.listaCampos.get("comisionCashback") - 1;
			Double dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]);
			if (dAux0 > 0) {
				aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
				valoresTag[indexTag] = signo + aux;
				indicaComision = true;
			} else {
				valoresTag[indexTag] = " ";
			}
		}

		// When donation options are active, the donation field is formatted only if non-empty; an
		// empty field stays empty.
		if (DatosDonacion.isOpcionesActivas()) {
			indexTag = formateadorTransacciones.listaCampos.get("donacion") - 1;
			if (valoresTag[indexTag].length() > 0) {
				Double dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]);
				aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
				valoresTag[indexTag] = signo + aux;
			} else {
				valoresTag[indexTag] = "";
			}
		}

		boolean indicaDctoPayment = false;
		// When the card name has a payment discount and the discount is positive, the shown
		// purchase becomes final amount plus discount. For example, 90.00 plus 10.00 prints
		// 100.00, and template 4 is told to show the discount.
		if (sistConfiguracion.isDescuentoPayment(valoresTag[1])) {
			indexTag = formateadorTransacciones.listaCampos.get("montoDsctoPayment") - 1;
			Double dAux1 = Conversion.formatMontoDouble(valoresTag[indexTag]); // dcto
																				// Payment
			if (dAux1 > 0) {
				valoresTag[indexTag] = signo + ConfiguracionVP.getFormatoMonto().format(dAux1);
				indexTag = formateadorTransacciones.listaCampos.get("montoCompra") - 1;
				Double dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]); // monto
																					// final
				dAux0 = dAux0 + dAux1;
				aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
				valoresTag[indexTag] = signo + aux;
				indicaDctoPayment = true;
			}
		}

		// Discount and difference fields are each formatted, re-parsed and formatted again with
		// the sign, so the second pass works on the already formatted text.
		if (indicaLealtad.equals("si")) {
			indexTag = formateadorTransacciones.listaCampos.get("montoDescuento") - 1;
			Double dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]);
			aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
			valoresTag[indexTag] = aux;
			Double dAux1 = Conversion.formatMontoDouble(valoresTag[indexTag]);
			aux = ConfiguracionVP.getFormatoMonto().format(dAux1);
			valoresTag[indexTag] = signo + aux;

			indexTag = formateadorTransacciones.listaCampos.get("montoDiferencia") - 1;
			dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]);
			aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
			valoresTag[indexTag] = aux;

			dAux1 = Conversion.formatMontoDouble(valoresTag[indexTag]);
			aux = ConfiguracionVP.getFormatoMonto().format(dAux1);
			valoresTag[indexTag] = signo + aux;
		} else if (indicaLealtad.equals("no")) {

		}

		// De acuerdo a la transaccion, armo la plantilla a mostrar

		// Pago de producto

		if (transCodePlantilla == 315) {
			// For template 315, the quantity field is the whole-number part of the purchase
			// amount. For example, 3.00 becomes 3.
			int cantidad = dAuxCompra.intValue();
			indexTag = formateadorTransacciones.listaCampos.get("cantidadProducto") - 1;
			valoresTag[indexTag] = cantidad + "";
		}

		// Card-program lines get the purchase reformatted without sign, and the discount
		// reformatted only when it is non-empty and not "0.00".
		if (programaCanje) {

			indexTag = formateadorTransacciones.listaCampos.get("montoCompra") - 1;
			Double dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]);
			aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
			valoresTag[indexTag] = aux;

			indexTag = formateadorTransacciones.listaCampos.get("montoDescuento") - 1;
			if (!valoresTag[indexTag].equals("") && !valoresTag[indexTag].equals("0.00")) {
				Double dAux1 = Conversion.formatMontoDouble(valoresTag[indexTag]);
				aux = ConfiguracionVP.getFormatoMonto().format(dAux1);
				valoresTag[indexTag] = aux;
			}

			// Points are shown negative for code 163, but only for canje programs, not prepago.
			if (!programaPrepago) {
				indexTag = formateadorTransacciones.listaCampos.get("puntosCanje") - 1;
				aux = valoresTag[indexTag];
				if (transCode == 163) {
					aux = "-" + aux;
				}
				valoresTag[indexTag] = aux;
			}

		}

		// Codes 205 and 206 copy the card-name tag into the alternative-payment-type field used by
		// the OMP template.
		if (transCodePlantilla == 205 || transCodePlantilla == 206) {

			indexTag = formateadorTransacciones.listaCampos.get("tipoOtrosMedios") - 1;
			valoresTag[indexTag] = campos[3];
		}

		indexTag = formateadorTransacciones.listaCampos.get("abrev") - 1;
		// For example, code 163 with original 141 finds neither "0163" nor "14141" and prints a
		// blank; the crypto, petro, president and biopago branches below overwrite it with ANUL
		// for code 163.
		if (tiposTrx.containsKey("0" + transCode)) {
			valoresTag[indexTag] = tiposTrx.get("0" + transCode);
		} else if (tiposTrx.containsKey("14" + transCodeOrig)) {
			valoresTag[indexTag] = tiposTrx.get("14" + transCodeOrig);
		} else {
			valoresTag[indexTag] = " ";
		}

		indexTag = formateadorTransacciones.listaCampos.get("fechaMS") - 1;
		Format fecha = new SimpleDateFormat("dd/MM/yyyy");
		// Slot 11 holds the date as yyyyMMdd, and it is reprinted as dd/MM/yyyy in fechaMS.
		Date fechaTxn = Util.stringToDate(valoresTag[11], "yyyyMMdd");
		valoresTag[indexTag] = fecha.format(fechaTxn);

		// Plantilla 1

		if ((transCodePlantilla == 141
				|| transCodePlantilla == 145
				|| transCodePlantilla == 196
				|| transCodePlantilla == 147
				|| transCodePlantilla == 149
				|| transCodePlantilla == 135
				|| transCodePlantilla == 136
				|| transCodePlantilla == 181
				|| transCodePlantilla == 192
				|| transCodePlantilla == 182
				|| transCodePlantilla == 183
				|| indicaLealtad.equals("no"))
				// Biopago, cripto, Presidents y Libre Pago usan sus propias plantillas
				&& !indicaBiopago
				&& !indicaCripto
				&& !indicaPresidents
				&& !indicaLibrePago) {
			// Template 1 covers plain sale codes and loyalty lines that print without detail, but
			// never the four families that have their own templates.
			detalle.append(formateadorTransacciones.armarPlantilla1(indicaFecha, valoresTag));
		}
		// Plantilla 2 - Avance de circuito abierto
		if (transCodePlantilla == 193 || transCodePlantilla == 194) {
			// The commission and biopago flags decide the extra lines of the advance template.
			detalle.append(
					formateadorTransacciones.armarPlantilla2(indicaFecha, valoresTag, indicaComision, indicaBiopago));
		}
		// Plantilla 3 - Compra Cierre Circuito Abierto
		if (transCodePlantilla == 197
				|| transCodePlantilla == 198) {
			// Template 3 receives the purchase, advance and combined amounts prepared earlier.
			detalle.append(formateadorTransacciones.armarPlantilla3(indicaFecha, valoresTag, indicaComision));
		}

		// Plantilla 4 - Compras Lealtad
		if (indicaLealtad.equals("si")) {
			// Only when indicaLealtad is "si"; the payment-discount flag adds the discount line.
			detalle.append(formateadorTransacciones.armarPlantilla4(indicaFecha, valoresTag, indicaDctoPayment));
		}
		// Plantilla 5
		if (transCodePlantilla == 140 || transCodePlantilla == 240) {
			// Codes 140 and 240 share template 5.
			detalle.append(formateadorTransacciones.armarPlantilla5(indicaFecha, valoresTag));
		}
		// Plantilla 6
		if (transCodePlantilla == 131) {
			// For code 131, templates 6, C2P, P2C, Zelle and transfer are alternatives, chosen by
			// template code.
			detalle.append(formateadorTransacciones.armarPlantilla6(indicaFecha, valoresTag, true, false));
		} else if (transCodePlantilla == 138) {
			// Phone numbers are masked through the sensitive-field helper before printing. An OLB
			// program on a C2P line also puts SERV in slot 99.
			valoresTag[38] = Util.enmascararCamposSensibles("tlf=" + valoresTag[38]);
			if (valoresTag[19].toUpperCase().indexOf("OLBPOS") > -1) {
				valoresTag[99] = "SERV";
			}
			detalle.append(formateadorTransacciones.armarPlantillaC2P(indicaFecha, valoresTag, false, true));
		} else if (transCodePlantilla == 137) {
			// Both phone numbers in slots 38 and 39 are masked for P2C lines.
			valoresTag[38] = Util.enmascararCamposSensibles("tlf=" + valoresTag[38]);
			valoresTag[39] = Util.enmascararCamposSensibles("tlf=" + valoresTag[39]);
			detalle.append(formateadorTransacciones.armarPlantillaP2C(indicaFecha, valoresTag, false, true));
		} else if (transCodePlantilla == 164) {
			detalle.append(formateadorTransacciones.armarPlantillaZelle(indicaFecha, valoresTag, false, true));
		} else if (transCodePlantilla == 128) {
			// Transfer lines (code 128) mask two account numbers instead of phones.
			valoresTag[38] = Util.enmascararCamposSensibles("cta=" + valoresTag[38]);
			valoresTag[39] = Util.enmascararCamposSensibles("cta=" + valoresTag[39]);
			detalle.append(formateadorTransacciones.armarPlantillaTransferencia(indicaFecha, valoresTag, false, true));
		}

		// Codes 205 and 206 get the alternative-payments template, which reads the type copied in
		// earlier.
		if (transCodePlantilla == 205 || transCodePlantilla == 206) {
			// Mostar transacciones de pagos otros medios
			detalle.append(formateadorTransacciones.armarPlantillaOMP(indicaFecha, valoresTag));
		}
		if (transCodePlantilla == 315) {
			detalle.append(formateadorTransacciones.armarPlantilla7(indicaFecha, valoresTag));
		}
		if (programaCanje) {
			// Card-program lines get the cards template in addition to any template chosen by
			// code.
			detalle.append(formateadorTransacciones.armarPlantillaCards(indicaFecha, valoresTag));
		}
		if (transCodePlantilla == 172
				|| transCodePlantilla == 173) {
			// OLB codes 172 and 173 share their own template.
			detalle.append(formateadorTransacciones.armarPlantillaOLB(indicaFecha, valoresTag));
		}

		if (indicaBiopago) {
			// A void of a biopago operation is labelled ANUL, whatever the abbreviation lookup
			// returned.
			if (transCode == 163) {
				indexTag = formateadorTransacciones.listaCampos.get("abrev") - 1;
				valoresTag[indexTag] = "ANUL";
			}
			detalle.append(formateadorTransacciones.armarPlantillaBiopago(indicaFecha, valoresTag));
		}
		if (indicaCripto) {
			if (transCode == 163) {
				indexTag = formateadorTransacciones.listaCampos.get("abrev") - 1;
				valoresTag[indexTag] = "ANUL";
			}
			try {
				indexTag = formateadorTransacciones.listaCampos.get("donacion") - 1;
				// The crypto amount comes from the donation field position and is written to slot
				// 35 in the crypto format. A parse failure only prints a stack trace, and the
				// template still runs with the old slot 35.
				Double dAux0 = Double.parseDouble(valoresTag[indexTag]);
				DecimalFormat df = (DecimalFormat) ConfiguracionCripto.getFormatoMontoCripto().clone();
				aux = df.format(dAux0);
				valoresTag[35] = aux;
			} catch (Exception e) {
				e.printStackTrace();
			}
			detalle.append(formateadorTransacciones.armarPlantillaCripto(indicaFecha, valoresTag));
		}
		if (indicaPetro) {
			if (transCode == 163) {
				indexTag = formateadorTransacciones.listaCampos.get("abrev") - 1;
				valoresTag[indexTag] = "ANUL";
			}
			try {
				indexTag = formateadorTransacciones.listaCampos.get("donacion") - 1;
				// Same as the crypto case, but with the petro settings' number format.
				Double dAux0 = Double.parseDouble(valoresTag[indexTag]);
				DecimalFormat df = (DecimalFormat) ConfiguracionPetro.getFormatoMontoCripto().clone();
				aux = df.format(dAux0);
				valoresTag[35] = aux;
			} catch (Exception e) {
				e.printStackTrace();
			}
			detalle.append(formateadorTransacciones.armarPlantillaCripto(indicaFecha, valoresTag));
		}
		if (indicaPetroQpon) {
			// The phone in slot 38 is masked before the petro coupon template runs.
			valoresTag[38] = Util.enmascararCamposSensibles("tlf=" + valoresTag[38]);
			if (transCode == 163) {
				indexTag = formateadorTransacciones.listaCampos.get("abrev") - 1;
				valoresTag[indexTag] = "ANUL";
			}
			detalle.append(formateadorTransacciones.armarPlantillaPetroQpon(indicaFecha, valoresTag));
		}
		if (indicaPresidents) {
			if (transCode == 163) {
				indexTag = formateadorTransacciones.listaCampos.get("abrev") - 1;
				valoresTag[indexTag] = "ANUL";
			}
			int indexAux = formateadorTransacciones.listaCampos.get("tipoTarjeta") - 1;
			// When the card type is not "0", the discount field is reformatted with the decimal
			// format into slot 17; failures are printed and ignored.
			if (!valoresTag[indexAux].equals("0")) {
				try {
					indexTag = formateadorTransacciones.listaCampos.get("montoDescuento") - 1;
					Double dAux0 = Double.parseDouble(valoresTag[indexTag]);
					DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
					aux = df.format(dAux0);
					valoresTag[17] = aux;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			detalle.append(formateadorTransacciones.armarPlantillaPresidents(indicaFecha, valoresTag));
		}
		if (indicaLibrePago) {
			valoresTag[38] = Util.enmascararCamposSensibles("tlf=" + valoresTag[38]);
			if (transCode == 161) {
				indexTag = formateadorTransacciones.listaCampos.get("abrev") - 1;
				valoresTag[indexTag] = "ANUL";
			}
			int indexAux = formateadorTransacciones.listaCampos.get("tipoTarjeta") - 1;
			// Card type "928" keeps slot 17 unchanged. For other types an empty discount counts as
			// 0 before it is formatted into slot 17.
			if (!valoresTag[indexAux].equals("928")) {
				try {
					indexTag = formateadorTransacciones.listaCampos.get("montoDescuento") - 1;
					Double dAux0 = null;
					if (!valoresTag[indexTag].equals("")) {
						dAux0 = Double.parseDouble(valoresTag[indexTag]);
					} else {
						dAux0 = 0D;
					}

					DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
					aux = df.format(dAux0);
					valoresTag[17] = aux;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			detalle.append(formateadorTransacciones.armarPlantillaLibrePago(indicaFecha, valoresTag));
		}
		// Returns every template appended for this transaction, in the order of the checks above.
		return detalle.toString();
	}

	protected String encabezadoAfil(String nombreBanco, String lote, int numPayments) {
		StringBuffer encab = new StringBuffer();
		if (nombreBanco.equalsIgnoreCase("PAGOS OTROS MEDIOS")) {
			return "";
		}
		if (numPayments > 1) {
			encab.append("@encAfil");
		} else {
			// lotesMap is looked up with the uppercase bank name; resumenAfil uses the name as
			// passed.
			Integer aux = lotesMap.get(nombreBanco.toUpperCase());

			try {
				// If the bank is missing, unboxing the null Integer throws NullPointerException.
				// The catch below prints it and the method returns an empty header.
				int cant = aux;

				// For example, 2 lots with transaction printing on gives the placeholder; 1 lot,
				// or printing off, gives the explicit three-line header.
				if (cant > 1 && sistConfiguracion.getImprimeTransacciones() != 0) {
					encab.append("@encAfil");
				} else {
					encab.append("Lote: " + lote + Util.NEWLINE);
					encab.append("Afil: ").append(campos[21]).append(Util.NEWLINE);
					encab.append("Term: ").append(campos[20]).append(Util.NEWLINE);
					encab.append(finLinea);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encab.toString();
	}

	/**
	 * Records the affiliation, terminal and lot for a payment type the first time that type
	 * appears in the bank. Later calls for the same type leave the stored values in place.
	 */
	protected void infoAfil(String tipoPago, Map<String, String[]> transaccion, String afiliacion, String terminal,
			String lote) {
		// Names not in correspondencia are grouped under the private-card label.
		if (correspondencia.containsKey(tipoPago.toUpperCase())) {
			tipoPago = correspondencia.get(tipoPago.toUpperCase());
		} else {
			tipoPago = "Cards Privada";
		}

		if (!transaccion.containsKey(tipoPago)) {
			String[] datos = new String[3];
			datos[0] = afiliacion;
			datos[1] = terminal;
			datos[2] = lote;
			transaccion.put(tipoPago, datos);

		}
	}
	
	/**
	 * Fills correspondencia with uppercase raw names mapped to display names, then adds every
	 * configured alternative payment type under one shared label. Each such type also gets its own
	 * zeroed accumulator in otrosMediosMap. Must run before leerData, which translates card names
	 * through this table.
	 */
	protected void initCorrespondencia() throws VPosException {
		
		correspondencia.put("VISA", "Credito");
		correspondencia.put("VISA_INTL", "VISA");
		correspondencia.put("MASTERCARD", "Credito");
		correspondencia.put("MASTERCARD_INTL", "MASTERCARD");
		correspondencia.put("DINERS", "Diners");
		correspondencia.put("DEBITO", "Debito Maestro");
		correspondencia.put("DEBITO_INTL", "Debito Maestro");
		correspondencia.put("DEBITO MAESTRO", "Debito Maestro");
		correspondencia.put("DEBITO_MAESTRO_INTL", "Debito Maestro");
		correspondencia.put("BCACOMUNIT", "Debito Maestro");
		correspondencia.put("CESTA TICKET", "Cesta Ticket");
		correspondencia.put("SODEXHO", "Sodexho");
		correspondencia.put("CHEQUE", "Cheque");
		correspondencia.put("CARDS PRIVADA", "Cards Privada");
		correspondencia.put("DEBITO VISA ELECTRON", "Debito Visa Electron");
		correspondencia.put("VISA ELECTRON", "Debito Visa Electron");
		correspondencia.put("AMEX", "American Express");
		correspondencia.put("AMEX_INTL", "American Express");
		correspondencia.put("AMERICAN EXPRESS", "American Express");
		correspondencia.put("LOCATEL", "Credito LOCATEL");
		correspondencia.put("BIOPAGO", "BioPago");
		correspondencia.put("BECO", "GIFTCARDS");
		correspondencia.put("C2P", "COMMERCE TO PERSON");
		correspondencia.put("P2C", "PERSON TO COMMERCE");
		correspondencia.put("PRESIDENTS", "PRESIDENTS");
		correspondencia.put("LIBREPAGO", "LIBREPAGO");

		// Otros medios de pagos
		
		double[] totalMedio;
		String tipo;

		// A configured type with the same key as a fixed entry replaces that entry's display name.
		Iterator<String> itr2 = sistConfiguracion.getTiposOtrosMedios().keySet().iterator();

		while (itr2.hasNext()) {
			tipo = itr2.next();
			totalMedio = new double[MAX_AMOUNT];
			// Each type gets its own array copied from the template, so the accumulators never
			// share storage.
			System.arraycopy(valorInicial, 0, totalMedio, 0, MAX_AMOUNT);
			correspondencia.put(tipo, "Pagos Otros Medios");
			otrosMediosMap.put(tipo, totalMedio);
		}
	}

	/**
	 * Loads the .compl and .adj side files next to archivoDetalle into completitud and ajuste.
	 * Must run before leerData filters codes 135 and 136 against them.
	 */
	protected void initTrxComplementos() throws VPosException {

		try {
			
			// Any failure is only logged. The maps then stay as they were, and no line is treated
			// as already processed.
			UtilFile.initArchivo(archivoDetalle + ".compl", completitud);
			UtilFile.initArchivo(archivoDetalle + ".adj", ajuste);

		} catch (Exception e) {
			log.error(e);
		}

	}

	/**
	 * Zeroes the run-wide arrays once, from the constructor. They are never reset afterwards, so
	 * they keep adding across all banks until reporteConsolidado prints them.
	 */
	private void inicializarTotalesConsolidados() {

		System.arraycopy(valorInicial, 0, totalDebito, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoDivisa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoJuntos, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoProviMillas, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoBODescuento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoPuntosVerdes, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoCanje, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPuntosCanje, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPrepagoBs, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPrepagoDolar, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPrepagoEuros, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPresidentsBs, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPresidentsDolar, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPresidentsEuros, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalLibrePagoBs, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalLibrePagoDolar, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalLibrePagoEuros, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalZelle, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPetroQpon, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPetro, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredito, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVerificacionTransf, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoDivisa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoJuntos, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoProviMillas, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoBODescuento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoPuntosVerdes, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoFinanciamiento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoCuotasBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredPriv, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredLocatel, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredSambil, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredSigo, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredRattan, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredEpa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredOtros, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCheque, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalC2P, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalC2PDivisa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalP2C, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalP2CDivisa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCripto, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalEfectivo, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCards, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalGiftCards, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalExtracredito, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalComisionCashback, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDonaciones, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalOtrosMedios, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaDivisa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaJuntos, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaProviMillas, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaBODescuento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaPuntosVerdes, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaFinanciamiento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaCompraCuotas, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMaster, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterDivisa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterJuntos, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterProviMillas, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterBODescuento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterPuntosVerdes, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterFinanciamiento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmex, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexFinanciamiento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDiners, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexLocatelFinanciamiento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexSambilFinanciamiento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCesta, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalSodexho, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaElectron, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalTicket, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCestaDivisa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalSodexhoDivisa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaElectronDivisa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalTicketDivisa, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalLealtad, 0, MAX_AMOUNT);

	}

	/**
	 * Resets all per-bank state after a bank footer. Banco arrays are zeroed in place and the
	 * per-bank maps are replaced with new instances, so anything still holding the old maps keeps
	 * the old data.
	 */
	protected void inicializarTotales() {
		System.arraycopy(valorInicial, 0, totalDebitoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoDivisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoJuntosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoProviMillasBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoBODescuentoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoPuntosVerdesBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoCanjeBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPuntosCanjeBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPrepagoBsBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPrepagoDolarBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPrepagoEurosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPresidentsBsBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPresidentsDolarBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPresidentsEurosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalLibrePagoBsBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalLibrePagoDolarBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalLibrePagoEurosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalZelleBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPetroQponBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPetroBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVerificacionTransfBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoDivisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoJuntosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoProviMillasBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoBODescuentoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoPuntosVerdesBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoCuotasBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredPrivBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredLocatelBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredSambilBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredSigoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredRattanBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredEpaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredOtrosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalChequeBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalC2PBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalP2CBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalEfectivoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalP2CDivisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalC2PDivisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCriptoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCardsBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalGiftCardsBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalExtracreditoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalComisionCashbackBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDonacionesBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalOtrosMediosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaDivisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaJuntosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaProviMillasBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaBODescuentoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaPuntosVerdesBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterDivisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterJuntosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterProviMillasBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterBODescuentoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterPuntosVerdesBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDinersBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexLocatelFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexSambilFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalSambilBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalLocatelBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCestaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalSodexhoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaElectronBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalTicketBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCestaDivisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalSodexhoDivisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaElectronDivisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalTicketDivisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalLealtadBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalSambilAmexBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalSambilCredBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalLocatelAmexBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalLocatelCredBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalPagoVisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalPagoMasterBanco, 0, MAX_AMOUNT);
		// The holder gets a new array rather than a zeroed one, so an array it pointed to before
		// keeps its values.
		caracteristicaPago[0] = new double[MAX_AMOUNT];
		caracteristicaPago[1] = "";

		// The per-currency Banco maps are rebuilt empty, while their run-wide twins keep adding.
		totalCreditoOtrosBanco = new HashMap();
		totalCreditoMonedaBanco = new LinkedHashMap<>();
		totalDebitoMonedaBanco = new LinkedHashMap<>();
		totalVisaMonedaBanco = new LinkedHashMap<>();
		totalMasterMonedaBanco = new LinkedHashMap<>();
		totalP2CMonedaBanco = new LinkedHashMap<>();
		totalC2PMonedaBanco = new LinkedHashMap<>();
		totalCriptoMonedaBanco = new HashMap();
		totalPresidentsMonedaBanco = new LinkedHashMap<>();
		totalLibrePagoMonedaBanco = new LinkedHashMap<>();
		totalTicketMonedaBanco = new LinkedHashMap<>();
		totalCestaMonedaBanco = new LinkedHashMap<>();
		totalVisaElectronMonedaBanco = new LinkedHashMap<>();
		totalSodexhoMonedaBanco = new LinkedHashMap<>();

		encAfil = "";
		transaccionMap = new HashMap();
		totalProductosBanco = new HashMap();
		totalRemesaBanco = new HashMap<>();
		detalleMeseroBanco = new HashMap<>();
		flagOtros = false;
	}

	/**
	 * Clears the cross-bank crypto totals and both crypto flags; this is separate from
	 * inicializarTotales, which leaves them alone.
	 */
	protected void inicializarTotalesCripto() {
		totalCriptoGeneral=new HashMap<>();
		flagCripto = false;
		flagPetro = false;
	}

	/**
	 * Adds a quantity to a product whose running count is stored as a decimal string. For example,
	 * "3" plus 2 is stored as "5"; a new key stores the quantity as given.
	 */
	protected void actualizarProductos(Map total, int cantidadActual, String key) {
		if (total.containsKey(key)) {
			int cantidad = Integer.parseInt((String) total.get(key));
			cantidad += cantidadActual;
			total.put(key, cantidad + "");
		} else {
			total.put(key, cantidadActual + "");
		}
	}

	/* Adds the amount at position indice and counts the transaction at indice + 1. */
	protected void actualizarMontosRemesa(int indice, double amount, String descripcion) {
		// The lot key comes from campos[tipoReporte], so campos must hold the current transaction
		// before the call.
		HashMap<String, double[]> productos = new HashMap<>();
		double[] totalProducto = null;
		String key = campos[tipoReporte];
		if (totalRemesaBanco.containsKey(key)) {
			productos = totalRemesaBanco.get(key);
		} else {
			// On the first amount for a lot, every description gets its own zeroed clone, so
			// products of the same lot never share an array.
			totalProducto = new double[MAX_AMOUNT];
			System.arraycopy(valorInicial, 0, totalProducto, 0, totalProducto.length);
			// Descriptions passed by callers must be one of these keys. totalesPorRemesa and
			// archivoResumenBanco read them back by the same names.
			productos.put("cheque", totalProducto.clone());
			productos.put("credito", totalProducto.clone());
			productos.put("debito", totalProducto.clone());
			productos.put("visa electron", totalProducto.clone());
			productos.put("amex", totalProducto.clone());
			productos.put("efectivo", totalProducto.clone());
			productos.put("otros medios", totalProducto.clone());
			productos.put("cards", totalProducto.clone());
			productos.put("credito cuotas", totalProducto.clone());
			productos.put("credito provimillas", totalProducto.clone());
			productos.put("credito puntos verdes", totalProducto.clone());
			productos.put("credito bodescuento", totalProducto.clone());
			productos.put("credito juntos", totalProducto.clone());
			productos.put("credito visa", totalProducto.clone());
			productos.put("credito mastercard", totalProducto.clone());
			productos.put("credito diners", totalProducto.clone());
			productos.put("amex privado", totalProducto.clone());
			productos.put("amex sambil", totalProducto.clone());
			productos.put("amex locatel", totalProducto.clone());
			productos.put("credito privado", totalProducto.clone());
			productos.put("credito privado total", totalProducto.clone());
			productos.put("credito sambil", totalProducto.clone());
			productos.put("credito locatel", totalProducto.clone());
			productos.put("credito sigo", totalProducto.clone());
			productos.put("credito rattan", totalProducto.clone());
			productos.put("credito epa", totalProducto.clone());
			productos.put("credito otros", totalProducto.clone());
			productos.put("debito provimillas", totalProducto.clone());
			productos.put("debito puntos verdes", totalProducto.clone());
			productos.put("debito bodescuento", totalProducto.clone());
			productos.put("debito juntos", totalProducto.clone());
			productos.put("ticket", totalProducto.clone());
			productos.put("sodexho", totalProducto.clone());
			productos.put("cesta ticket", totalProducto.clone());
			productos.put("master ProviMillas", totalProducto.clone());
			productos.put("master Juntos", totalProducto.clone());
			productos.put("master ExtraFinanciamiento", totalProducto.clone());
			productos.put("master Puntos Verdes", totalProducto.clone());
			productos.put("master BODescuento", totalProducto.clone());
			productos.put("visa ProviMillas", totalProducto.clone());
			productos.put("visa ExtraFinanciamiento", totalProducto.clone());
			productos.put("visa Juntos", totalProducto.clone());
			productos.put("visa Puntos Verdes", totalProducto.clone());
			productos.put("visa BODescuento", totalProducto.clone());
			productos.put("extracredito", totalProducto.clone());
			productos.put("comisioncashback", totalProducto.clone());
			productos.put("biopago", totalProducto.clone());
			productos.put("recargaplata", totalProducto.clone());
			productos.put("c2p", totalProducto.clone());
			productos.put("p2c", totalProducto.clone());
			productos.put("librepagobs", totalProducto.clone());
			productos.put("librepagodo", totalProducto.clone());
			productos.put("librepagoeu", totalProducto.clone());
			productos.put("zelle", totalProducto.clone());
			productos.put("criptomoneda", totalProducto.clone());
			productos.put("petroapp", totalProducto.clone());
			productos.put("petroqpon", totalProducto.clone());
			productos.put("presidentsbs", totalProducto.clone());
			productos.put("presidentsdo", totalProducto.clone());
			productos.put("presidentseu", totalProducto.clone());
			productos.put("debito canje", totalProducto.clone());
			productos.put("compracardsbs", totalProducto.clone());
			productos.put("compracarddo", totalProducto.clone());
			productos.put("compracardeu", totalProducto.clone());
			productos.put("extrafinanciamiento", totalProducto.clone());
			productos.put("veritrans", totalProducto.clone());
		}
		if (!productos.containsKey(descripcion)) {
			log.error("-->" + descripcion);
		}
		totalProducto = productos.get(descripcion);
		// A negative amount decrements the count and lowers the sum. For example, indice 0 with
		// -50 lowers slot 0 by 50 and slot 1 by 1.
		if (amount < 0d) {
			totalProducto[indice + 1]--;
		} else
			totalProducto[indice + 1]++;
		totalProducto[indice] += amount;
		productos.put(descripcion, totalProducto);

		totalRemesaBanco.put(key, productos);
	}

	/**
	 * Like actualizarMontosRemesa, but the count always moves by one in the amount's direction.
	 * Used for commissions at slot 24, with the count in slot 25.
	 */
	protected void actualizarComisionRemesa(int indice, double amountActualizar, String descripcion) {
		HashMap<String, double[]> productos = new HashMap<String, double[]>();
		double[] totalProducto = null;
		String key = campos[tipoReporte];
		if (totalRemesaBanco.containsKey(key)) {
			productos = totalRemesaBanco.get(key);
		} else {
			// This set of descriptions is smaller than the one in actualizarMontosRemesa.
			// Whichever method first sees a lot fixes which descriptions that lot has.
			totalProducto = new double[MAX_AMOUNT];
			System.arraycopy(valorInicial, 0, totalProducto, 0, MAX_AMOUNT);
			productos.put("cheque", totalProducto.clone());
			productos.put("credito", totalProducto.clone());
			productos.put("debito", totalProducto.clone());
			productos.put("visa electron", totalProducto.clone());
			productos.put("amex", totalProducto.clone());
			productos.put("efectivo", totalProducto.clone());
			productos.put("otros medios", totalProducto.clone());
			productos.put("cards", totalProducto.clone());
			productos.put("credito cuotas", totalProducto.clone());
			productos.put("credito provimillas", totalProducto.clone());
			productos.put("credito puntos verdes", totalProducto.clone());
			productos.put("credito bodescuento", totalProducto.clone());
			productos.put("credito juntos", totalProducto.clone());
			productos.put("credito visa", totalProducto.clone());
			productos.put("credito mastercard", totalProducto.clone());
			productos.put("credito diners", totalProducto.clone());
			productos.put("amex privado", totalProducto.clone());
			productos.put("amex sambil", totalProducto.clone());
			productos.put("amex locatel", totalProducto.clone());
			productos.put("credito privado", totalProducto.clone());
			productos.put("credito privado total", totalProducto.clone());
			productos.put("credito sambil", totalProducto.clone());
			productos.put("credito locatel", totalProducto.clone());
			productos.put("credito sigo", totalProducto.clone());
			productos.put("credito rattan", totalProducto.clone());
			productos.put("credito epa", totalProducto.clone());
			productos.put("credito otros", totalProducto.clone());
			productos.put("debito provimillas", totalProducto.clone());
			productos.put("debito puntos verdes", totalProducto.clone());
			productos.put("debito bodescuento", totalProducto.clone());
			productos.put("debito juntos", totalProducto.clone());
			productos.put("ticket", totalProducto.clone());
			productos.put("sodexho", totalProducto.clone());
			productos.put("cesta ticket", totalProducto.clone());
			productos.put("debito canje", totalProducto.clone());
			productos.put("compracardsbs", totalProducto.clone());
			productos.put("master ProviMillas", totalProducto.clone());
			productos.put("master Juntos", totalProducto.clone());
			productos.put("master ExtraFinanciamiento", totalProducto.clone());
			productos.put("master Puntos Verdes", totalProducto.clone());
			productos.put("master BODescuento", totalProducto.clone());
			productos.put("visa ProviMillas", totalProducto.clone());
			productos.put("visa ExtraFinanciamiento", totalProducto.clone());
			productos.put("visa Juntos", totalProducto.clone());
			productos.put("visa Puntos Verdes", totalProducto.clone());
			productos.put("visa BODescuento", totalProducto.clone());
			productos.put("extracredito", totalProducto.clone());
			productos.put("comisioncashback", totalProducto.clone());
			productos.put("biopago", totalProducto.clone());
		}
		// The log entry is written before the lookup; the lookup below runs whether or not the
		// description is present.
		if (!productos.containsKey(descripcion))
			log.error("");

		totalProducto = productos.get(descripcion);
		int cant = 1;
		if (amountActualizar < 0.0D)
			cant = -1;
		totalProducto[(indice + 1)] += cant;
		totalProducto[indice] += amountActualizar;
		productos.put(descripcion, totalProducto);
		totalRemesaBanco.put(key, productos);
	}

	/**
	 * Adds the loyalty amount in campos[17] to the program's arrays for the given transCode, then
	 * to the loyalty totals and the brand payment arrays. Codes outside the switch return without
	 * touching any total.
	 */
	protected void actualizarLealtad(int indice, String transCode) {
		double amount = 0.0D;
		// A zero loyalty amount ends the method before any count is changed.
		double amountLealtad = Conversion.formatMontoDouble(this.campos[17]);
		if (amountLealtad == 0.0D) {
			return;
		}

		// Each case adds one count and the amount to the run and bank arrays of its program and to
		// the lot's description. The credit programs also point the four brand payment references
		// at that program's arrays.
		switch (Integer.parseInt(transCode)) {
		case 140:
			this.totalCreditoFinanciamiento[(indice + 1)] += 1.0D;
			this.totalCreditoFinanciamiento[indice] += amountLealtad;
			this.totalCreditoFinanciamientoBanco[(indice + 1)] += 1.0D;
			this.totalCreditoFinanciamientoBanco[indice] += amountLealtad;
			actualizarMontosRemesa(indice, amountLealtad, "extrafinanciamiento");
			break;
		case 142:
			this.totalCreditoProviMillas[(indice + 1)] += 1.0D;
			this.totalCreditoProviMillas[indice] += amountLealtad;
			this.totalCreditoProviMillasBanco[(indice + 1)] += 1.0D;
			this.totalCreditoProviMillasBanco[indice] += amountLealtad;
			actualizarMontosRemesa(indice, amountLealtad, "credito provimillas");
			// After this, additions through totalPagoVisa land in totalVisaProviMillas, as the
			// common block below does.
			this.totalPagoVisa = this.totalVisaProviMillas;
			this.totalPagoMaster = this.totalMasterProviMillas;
			this.totalPagoVisaBanco = this.totalVisaProviMillasBanco;
			this.totalPagoMasterBanco = this.totalMasterProviMillasBanco;
			break;
		case 143:
			this.totalCreditoPuntosVerdes[(indice + 1)] += 1.0D;
			this.totalCreditoPuntosVerdes[indice] += amountLealtad;
			this.totalCreditoPuntosVerdesBanco[(indice + 1)] += 1.0D;
			this.totalCreditoPuntosVerdesBanco[indice] += amountLealtad;
			actualizarMontosRemesa(indice, amountLealtad, "credito puntos verdes");
			this.totalPagoVisa = this.totalVisaPuntosVerdes;
			this.totalPagoMaster = this.totalMasterPuntosVerdes;
			this.totalPagoVisaBanco = this.totalVisaPuntosVerdesBanco;
			this.totalPagoMasterBanco = this.totalMasterPuntosVerdesBanco;
			break;
		case 144:
			this.totalDebitoPuntosVerdes[(indice + 1)] += 1.0D;
			this.totalDebitoPuntosVerdes[indice] += amountLealtad;
			this.totalDebitoPuntosVerdesBanco[(indice + 1)] += 1.0D;
			this.totalDebitoPuntosVerdesBanco[indice] += amountLealtad;
			// For debit programs the holder slot 0 is pointed at the run-wide program array; the
			// brand references are left unchanged.
			this.caracteristicaPago[0] = this.totalDebitoPuntosVerdes;
			actualizarMontosRemesa(indice, amountLealtad, "debito puntos verdes");
			break;
		case 146:
			this.totalDebitoProviMillas[(indice + 1)] += 1.0D;
			this.totalDebitoProviMillas[indice] += amountLealtad;
			this.totalDebitoProviMillasBanco[(indice + 1)] += 1.0D;
			this.totalDebitoProviMillasBanco[indice] += amountLealtad;
			this.caracteristicaPago[0] = this.totalDebitoProviMillas;
			actualizarMontosRemesa(indice, amountLealtad, "debito provimillas");
			break;
		case 187:
			this.totalCreditoBODescuento[(indice + 1)] += 1.0D;
			this.totalCreditoBODescuento[indice] += amountLealtad;
			this.totalCreditoBODescuentoBanco[(indice + 1)] += 1.0D;
			this.totalCreditoBODescuentoBanco[indice] += amountLealtad;
			actualizarMontosRemesa(indice, amountLealtad, "credito bodescuento");
			this.totalPagoVisa = this.totalVisaBODescuento;
			this.totalPagoMaster = this.totalMasterBODescuento;
			this.totalPagoVisaBanco = this.totalVisaBODescuentoBanco;
			this.totalPagoMasterBanco = this.totalMasterBODescuentoBanco;
			break;
		case 188:
			this.totalDebitoBODescuento[(indice + 1)] += 1.0D;
			this.totalDebitoBODescuento[indice] += amountLealtad;
			this.totalDebitoBODescuentoBanco[(indice + 1)] += 1.0D;
			this.totalDebitoBODescuentoBanco[indice] += amountLealtad;
			this.caracteristicaPago[0] = this.totalDebitoBODescuento;
			actualizarMontosRemesa(indice, amountLealtad, "debito bodescuento");
			break;
		case 189:
			this.totalCreditoJuntos[(indice + 1)] += 1.0D;
			this.totalCreditoJuntos[indice] += amountLealtad;
			this.totalCreditoJuntosBanco[(indice + 1)] += 1.0D;
			this.totalCreditoJuntosBanco[indice] += amountLealtad;
			actualizarMontosRemesa(indice, amountLealtad, "credito juntos");
			this.totalPagoVisa = this.totalVisaJuntos;
			this.totalPagoMaster = this.totalMasterJuntos;
			this.totalPagoVisaBanco = this.totalVisaJuntosBanco;
			this.totalPagoMasterBanco = this.totalMasterJuntosBanco;
			break;
		case 190:
			this.totalDebitoJuntos[(indice + 1)] += 1.0D;
			this.totalDebitoJuntos[indice] += amountLealtad;
			this.totalDebitoJuntosBanco[(indice + 1)] += 1.0D;
			this.totalDebitoJuntosBanco[indice] += amountLealtad;
			this.caracteristicaPago[0] = this.totalDebitoJuntos;
			actualizarMontosRemesa(indice, amountLealtad, "debito juntos");
			break;
		case 319:
			// For code 319, the lot's debito canje entry receives campos[18], while the arrays
			// above receive the loyalty amount from campos[17].
			amount = Conversion.formatMontoDouble(this.campos[18]);
			this.totalDebitoCanje[(indice + 1)] += 1.0D;
			this.totalDebitoCanje[indice] += amountLealtad;
			this.totalDebitoCanjeBanco[(indice + 1)] += 1.0D;
			this.totalDebitoCanjeBanco[indice] += amountLealtad;
			actualizarMontosRemesa(indice, amount, "debito canje");
			break;
		// Unknown codes leave totalLealtad and the brand arrays unchanged.
		default:
			return;
		}

		// Common step for every handled code; example: code 142 with 25.00 at indice 0 adds 25.00
		// to totalLealtad[0] and totalLealtadBanco[0].
		this.totalLealtad[indice] += amountLealtad;
		this.totalLealtadBanco[indice] += amountLealtad;
		// The program suffix from campos[19] builds the lot description, for example a brand
		// prefix plus a program name matching keys such as the Juntos entries.
		this.caracteristicaPago[1] = this.campos[19];
		// The brand arrays get the amount and a count; an empty suffix skips the lot update.
		if (this.campos[3].toUpperCase().equals("VISA")) {
			this.totalPagoVisa[indice] += amountLealtad;
			this.totalPagoVisa[(indice + 1)] += 1.0D;
			this.totalPagoVisaBanco[indice] += amountLealtad;
			this.totalPagoVisaBanco[(indice + 1)] += 1.0D;
			this.caracteristicaPago[0] = this.totalPagoVisaBanco;
			if (!"".equals(this.caracteristicaPago[1]))
				actualizarMontosRemesa(indice, amountLealtad, "visa " + this.caracteristicaPago[1]);
		} else if (this.campos[3].toUpperCase().equals("MASTERCARD")) {
			this.totalPagoMaster[indice] += amountLealtad;
			this.totalPagoMaster[(indice + 1)] += 1.0D;
			this.totalPagoMasterBanco[indice] += amountLealtad;
			this.totalPagoMasterBanco[(indice + 1)] += 1.0D;
			this.caracteristicaPago[0] = this.totalPagoMasterBanco;
			if (!"".equals(this.caracteristicaPago[1]))
				actualizarMontosRemesa(indice, amountLealtad, "master " + this.caracteristicaPago[1]);
		}
	}

	/**
	 * Adds the advance amount of a cashback purchase (campos[26]) at slot 4, count at 5. Code 198
	 * goes to debit or to the debit-electron card; any other code goes to credit and to the brand
	 * array chosen by card name.
	 */
	protected void actualizarCompraVueltoMarca(String transCode) {
		// The advance amount is read once and shared by every branch below.
		double amountAvance = Conversion.formatMontoDouble(this.campos[26]);
		if (transCode.equals("198")) {
			if (!this.campos[3].toUpperCase().equals("VISA ELECTRON")) {
				this.totalDebito[5] += 1.0D;
				this.totalDebito[4] += amountAvance;
				this.totalDebitoBanco[5] += 1.0D;
				this.totalDebitoBanco[4] += amountAvance;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "debito");
			} else {
				this.totalVisaElectron[5] += 1.0D;
				this.totalVisaElectron[4] += amountAvance;
				this.totalVisaElectronBanco[5] += 1.0D;
				this.totalVisaElectronBanco[4] += amountAvance;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "visa electron");
			}
		} else {
			// Every credit card name except the debit-electron one is counted in the general
			// credit totals; the brand arrays are handled separately below.
			if (!this.campos[3].toUpperCase().equals("VISA ELECTRON")) {
				this.totalCredito[5] += 1.0D;
				this.totalCredito[4] += amountAvance;
				this.totalCreditoBanco[5] += 1.0D;
				this.totalCreditoBanco[4] += amountAvance;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "credito");
			}
			// Exactly one brand array receives the amount, chosen by comparing the uppercase card
			// name with fixed names.
			if (this.campos[3].toUpperCase().equals("VISA")) {
				this.totalVisa[4] += amountAvance;
				this.totalVisa[5] += 1.0D;
				this.totalVisaBanco[4] += amountAvance;
				this.totalVisaBanco[5] += 1.0D;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "credito visa");
			} else if (this.campos[3].toUpperCase().equals("MASTERCARD")) {
				this.totalMaster[4] += amountAvance;
				this.totalMaster[5] += 1.0D;
				this.totalMasterBanco[4] += amountAvance;
				this.totalMasterBanco[5] += 1.0D;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "credito mastercard");
			} else if (this.campos[3].toUpperCase().equals("DINERS")) {
				this.totalDiners[4] += amountAvance;
				this.totalDiners[5] += 1.0D;
				this.totalDinersBanco[4] += amountAvance;
				this.totalDinersBanco[5] += 1.0D;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "credito diners");
			} else if (this.campos[3].toUpperCase().equals("VISA ELECTRON")) {
				this.totalVisaElectron[5] += 1.0D;
				this.totalVisaElectron[4] += amountAvance;
				this.totalVisaElectronBanco[5] += 1.0D;
				this.totalVisaElectronBanco[4] += amountAvance;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "visa electron");
			} else if (this.campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1) {
				this.totalAmex[4] += amountAvance;
				this.totalAmex[5] += 1.0D;
				this.totalAmexBanco[4] += amountAvance;
				this.totalAmexBanco[5] += 1.0D;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "amex");
			} else if (this.campos[3].toUpperCase().equals("SAMBIL")) {
				this.totalCredSambil[4] += amountAvance;
				this.totalCredSambil[5] += 1.0D;
				this.totalCredSambilBanco[4] += amountAvance;
				this.totalCredSambilBanco[5] += 1.0D;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "credito sambil");
			} else if (this.campos[3].toUpperCase().equals("LOCATEL")) {
				this.totalCredLocatel[4] += amountAvance;
				this.totalCredLocatel[5] += 1.0D;
				this.totalCredLocatelBanco[4] += amountAvance;
				this.totalCredLocatelBanco[5] += 1.0D;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "credito locatel");
			} else if (this.campos[3].toUpperCase().equals("CREDITO SIGO")) {
				this.totalCredSigo[4] += amountAvance;
				this.totalCredSigo[5] += 1.0D;
				this.totalCredSigoBanco[4] += amountAvance;
				this.totalCredSigoBanco[5] += 1.0D;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "credito sigo");
			} else if (this.campos[3].toUpperCase().equals("CREDITO RATTAN")) {
				this.totalCredRattan[4] += amountAvance;
				this.totalCredRattan[5] += 1.0D;
				this.totalCredRattanBanco[4] += amountAvance;
				this.totalCredRattanBanco[5] += 1.0D;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "credito rattan");
			} else if (this.campos[3].toUpperCase().equals("CREDITO EPA")) {
				this.totalCredEpa[4] += amountAvance;
				this.totalCredEpa[5] += 1.0D;
				this.totalCredEpaBanco[4] += amountAvance;
				this.totalCredEpaBanco[5] += 1.0D;
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "credito epa");
			} else {
				// Names that match no branch go to the catch-all arrays and to a per-name entry in
				// totalCreditoOtrosBanco.
				this.totalCredOtros[4] += amountAvance;
				this.totalCredOtros[5] += 1.0D;
				this.totalCredOtrosBanco[4] += amountAvance;
				this.totalCredOtrosBanco[5] += 1.0D;
				actualizarOtros(4, amountAvance, this.campos[3].toUpperCase());
				actualizarMontosRemesa(INDICE_COMPRA_CASHBACK, amountAvance, "credito otros");
			}
		}
	}
	
	/**
	 * Records a cashback commission at slots 24/25 in the commission totals and in the matching
	 * card arrays and lot descriptions. Codes 194 and 198 go to debit or debit-electron, other
	 * codes go to credit brands.
	 */
	protected void actualizarComisionCashback(String transCode, double amountComision) {
		int cant = 1;
		
		// A negative commission is ignored; zero is counted.
		if (amountComision < 0)
			return;

		// The commission totals always count the operation, even when no card branch below
		// matches.
		totalComisionCashback[25] = totalComisionCashback[25] + cant;
		totalComisionCashback[24] = totalComisionCashback[24] + amountComision;

		totalComisionCashbackBanco[25] = totalComisionCashbackBanco[25] + cant;
		totalComisionCashbackBanco[24] = totalComisionCashbackBanco[24] + amountComision;		
		
		// For codes 194 and 198, the debit-electron name is checked first and everything else goes
		// to general debit.
		if (transCode.equals("194") || transCode.equals("198")) {
			if (campos[3].toUpperCase().equals("VISA ELECTRON")) {
				totalVisaElectron[25] = totalVisaElectron[25] + cant;
				totalVisaElectron[24] = totalVisaElectron[24]	+ amountComision;				
				totalVisaElectronBanco[25] = totalVisaElectronBanco[25] + cant;
				totalVisaElectronBanco[24] = totalVisaElectronBanco[24]	+ amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "visa electron");
			}
			else {
				totalDebito[25] = totalDebito[25] + cant;
				totalDebito[24] = totalDebito[24] + amountComision;
				totalDebitoBanco[25] = totalDebitoBanco[25] + cant;
				totalDebitoBanco[24] = totalDebitoBanco[24] + amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "debito");
			}
		}
		else {
			// For credit codes, the first two brand branches also add to the general credit
			// totals; later branches update only their own arrays and lot entries.
			if (campos[3].toUpperCase().equals("VISA")) {
				totalVisa[25] = totalVisa[25] + cant;
				totalVisa[24] = totalVisa[24]	+ amountComision;
				totalVisaBanco[25] = totalVisaBanco[25] + cant;
				totalVisaBanco[24] = totalVisaBanco[24]	+ amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito visa");
				
				totalCredito[25] = totalCredito[25] + cant;
				totalCredito[24] = totalCredito[24] + amountComision;
				totalCreditoBanco[25] = totalCreditoBanco[25] + cant;
				totalCreditoBanco[24] = totalCreditoBanco[24] + amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito");				
			} else if (campos[3].toUpperCase().equals("MASTERCARD")) {
				totalMaster[24] = totalMaster[24] + amountComision;
				totalMaster[25] = totalMaster[25] + cant;
				totalMasterBanco[24] = totalMasterBanco[24] + amountComision;
				totalMasterBanco[25] = totalMasterBanco[25] + cant;
				actualizarMontosRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito mastercard");				
				
				totalCredito[25] = totalCredito[25] + cant;
				totalCredito[24] = totalCredito[24] + amountComision;
				totalCreditoBanco[25] = totalCreditoBanco[25] + cant;
				totalCreditoBanco[24] = totalCreditoBanco[24] + amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito");				
			} else if (campos[3].toUpperCase().equals("DINERS")) {
				totalDiners[25] = totalDiners[25] + cant;
				totalDiners[24] = totalDiners[24] + amountComision;
				totalDinersBanco[25] = totalDinersBanco[25] + cant;
				totalDinersBanco[24] = totalDinersBanco[24] + amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito diners");
			} else if (campos[3].toUpperCase().equals("VISA ELECTRON")) {
				totalVisaElectron[25] = totalVisaElectron[25] + cant;
				totalVisaElectron[24] = totalVisaElectron[24] + amountComision;
				totalVisaElectronBanco[25] = totalVisaElectronBanco[25] + cant;
				totalVisaElectronBanco[24] = totalVisaElectronBanco[24] + amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "visa electron");
			} else if (campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1) {
				totalAmex[25] = totalAmex[25] + cant;
				totalAmex[24] = totalAmex[24] + amountComision;
				totalAmexBanco[25] = totalAmexBanco[25] + cant;
				totalAmexBanco[24] = totalAmexBanco[24] + amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "amex");
			} else if (campos[3].toUpperCase().indexOf("SAMBIL") > -1) {
				// The private-brand branches also add to the lot's credito privado total entry,
				// which totalesPorRemesa combines into the private-credit row.
				totalCredSambil[25] = totalCredSambil[25] + cant;
				totalCredSambil[24] = totalCredSambil[24] + amountComision;
				totalCredSambilBanco[25] = totalCredSambilBanco[25] + cant;
				totalCredSambilBanco[24] = totalCredSambilBanco[24] + amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito sambil");
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito privado total");
			} else if (campos[3].toUpperCase().indexOf("LOCATEL") > -1) {
				totalCredLocatel[25] = totalCredLocatel[25] + cant;
				totalCredLocatel[24] = totalCredLocatel[24] + amountComision;
				totalCredLocatelBanco[25] = totalCredLocatelBanco[25] + cant;
				totalCredLocatelBanco[24] = totalCredLocatelBanco[24] + amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito locatel");
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito privado total");
			} else if (campos[3].toUpperCase().equals("CREDITO SIGO")) {
				totalCredSigo[25] = totalCredSigo[25] + cant;
				totalCredSigo[24] = totalCredSigo[24] + amountComision;
				totalCredSigoBanco[25] = totalCredSigoBanco[25] + cant;
				totalCredSigoBanco[24] = totalCredSigoBanco[24] + amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito sigo");
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito privado total");
			} else if (campos[3].toUpperCase().equals("CREDITO RATTAN")) {
				totalCredRattan[25] = totalCredRattan[25] + cant;
				totalCredRattan[24] = totalCredRattan[24] + amountComision;
				totalCredRattanBanco[25] = totalCredRattanBanco[25] + cant;
				totalCredRattanBanco[24] = totalCredRattanBanco[24] + amountComision;
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito rattan");
				actualizarComisionRemesa(INDICE_COMISION_CASHBACK, amountComision, "credito privado total");
			}
		}

	}
	
	/**
	 * Empty hook; subclasses that track donations override it.
	 */
	protected void actualizarDonaciones(String transCode, int indiceDonacion, double amountDonacion) {
	}	
	
	/**
	 * Builds the consolidated section: a row per payment family from the run-wide arrays, then a
	 * TOTAL GENERAL row that sums those families slot by slot, then extracredito, the detailed
	 * consolidated breakdown, crypto detail and waiter detail.
	 */
	protected String reporteConsolidado() throws VPosException {

		// Works on a copy so that setting position 5 for extracredito does not change flag1 for
		// later rows.
		int[] flag = new int[flag1.length];
		System.arraycopy(flag1, 0, flag, 0, flag1.length);
		double[] totalCompras = new double[MAX_AMOUNT];

		System.arraycopy(valorInicial, 0, totalCompras, 0, MAX_AMOUNT);

		StringBuffer consolidado = new StringBuffer("");
		consolidado.append(Util.NEWLINE);
		consolidado.append("RESUMEN DE TOTALES CONSOLIDADOS" + Util.NEWLINE
				+ finLinea);
		// Rows that use flag1 have extracredito mode 0, so renglonTotales zeroes slots 14-17 of
		// the array it prints, here totalDebito.
		consolidado.append(renglonTotales("", "DEBITO", totalDebito, flag1,	"Com.Retiro    "));

		if (totalDebitoBODescuento[1] > 0)
			consolidado.append(renglonTotales("", "BODescuento DEBITO", totalDebitoBODescuento));

		if (totalDebitoJuntos[1] > 0)
			consolidado.append(renglonTotales("", "Juntos DEBITO",	totalDebitoJuntos));

		if (totalDebitoProviMillas[1] > 0)
			consolidado.append(renglonTotales("", "ProviMillas DEBITO",	totalDebitoProviMillas));

		if (totalDebitoPuntosVerdes[1] > 0)
			consolidado.append(renglonTotales("", "Puntos Verdes DEBITO",	totalDebitoPuntosVerdes));

		consolidado.append(renglonTotales("", "VISA ELECTRON", totalVisaElectron, flag0, "Com.Retiro    "));
		consolidado.append(renglonTotales("", "DEBITO PRIVADO", totalCards,	flag1, "Com.Retiro    "));

		if (totalDebitoCanje[1] > 0)
			consolidado.append(renglonTotales("", "Canje Puntos", totalDebitoCanje));

		consolidado.append(detalleProductos("Canje Productos", totalProductos));

		// Instalment slots 18-21 are copied from totalCreditoCuotas into totalCredito so that the
		// credit row prints them.
		totalCredito[18] = totalCreditoCuotas[18];
		totalCredito[19] = totalCreditoCuotas[19];
		totalCredito[20] = totalCreditoCuotas[20];
		totalCredito[21] = totalCreditoCuotas[21];

		consolidado.append(renglonTotales("", "CREDITO", totalCredito, flag1, "Com.Retiro    "));

		if (totalCreditoBODescuento[1] > 0)
			consolidado.append(renglonTotales("", "BODescuento CREDITO", totalCreditoBODescuento));
		
		if (totalCreditoJuntos[1] > 0)
			consolidado.append(renglonTotales("", "Juntos CREDITO",	totalCreditoJuntos));

		if (totalCreditoProviMillas[1] > 0)
			consolidado.append(renglonTotales("", "ProviMillas CREDITO", totalCreditoProviMillas));

		if (totalCreditoPuntosVerdes[1] > 0)
			consolidado.append(renglonTotales("", "Puntos Verdes CREDITO", totalCreditoPuntosVerdes));

		if (totalAmex[1] > 0)
			consolidado.append(renglonTotales("", "AMERICAN EXPRESS", totalAmex,
					flag1, "Com.Retiro    "));

		consolidado.append(renglonTotales("", "CREDITO PRIVADO", totalCredPriv,
				flag1, "Com.Retiro    "));
		consolidado.append(renglonTotales("", "TICKET ALIMENTACI\u00d3N",	totalTicket));
		consolidado.append(renglonTotales("", "CONF CHEQUE", totalCheque));
		
		consolidado.append(renglonTotalesCripto("", "COMMERCE TO PERSON", totalC2P));
		consolidado.append(renglonTotalesCripto("", "PERSON TO COMMERCE", totalP2C));
		
		consolidado.append(renglonTotales("", "LIBREPAGO VES", totalLibrePagoBs));
		consolidado.append(renglonTotales("", "LIBREPAGO USD", totalLibrePagoDolar));
		consolidado.append(renglonTotales("", "LIBREPAGO EUR", totalLibrePagoEuros));
		consolidado.append(renglonTotales("", "ZELLE", totalZelle));
		
		consolidado.append(renglonTotalesCripto("", "CRIPTOMONEDAS", totalCripto));
		consolidado.append(renglonTotalesCripto("", "PETRO", totalPetro));		
		consolidado.append(renglonTotalesCripto("", "PETROQPON", totalPetroQpon));
		
		consolidado.append(renglonTotales("", "BANPLUS PAY Bs.", totalPresidentsBs));
		consolidado.append(renglonTotales("", "BANPLUS PAY Dolares", totalPresidentsDolar));
		consolidado.append(renglonTotales("", "BANPLUS PAY Euros", totalPresidentsEuros));
		consolidado.append(renglonTotales("", "CREDITO INMEDIATO", totalVerificacionTransf));

		// Cash prints only its services row (flag2).
		consolidado.append(renglonTotales("", "EFECTIVO", totalEfectivo, flag2,	"Com.Retiro    "));
		
		// Biopago and gift cards print only when they have purchase, void or service counts.
		if (totalBioPago[1] > 0 || totalBioPago[3] > 0)
			consolidado.append(renglonTotales("", "BIOPAGO", totalBioPago, flag6, ""));

		if (totalGiftCards[1] > 0 || totalGiftCards[3] > 0  || totalGiftCards[7] > 0)
			consolidado.append(renglonTotales("", "GIFTCARDS", totalGiftCards, flag7, ""));

		consolidado.append(renglonTotales("", "OTROS MEDIOS", totalOtrosMedios,	flag3, "Com.Retiro    "));	
		
		// Amount slot 0 sums every family printed above, so the grand total equals the sum of the
		// family purchase amounts.
		totalCompras[0] = totalDebito[0] + totalCredito[0] + totalAmex[0]
				+ totalCredPriv[0] + totalCheque[0] + totalTicket[0]
				+ totalLealtad[0] + totalCards[0] + totalVisaElectron[0]
				+ totalOtrosMedios[0]
				+ totalGiftCards[0]
				+ totalC2P[0] + totalP2C[0] 
				+ totalCripto[0] 
				+ totalLibrePagoBs[0] + totalLibrePagoDolar[0] + totalLibrePagoEuros[0]
				+ totalPresidentsBs[0] + totalPresidentsDolar[0] + totalPresidentsEuros[0] 
				+ totalZelle[0]
				+ totalPetro[0] + totalPetroQpon[0]
				+ totalVerificacionTransf[0];
		
		totalCompras[1] = totalDebito[1] + totalCredito[1] + totalAmex[1]
				+ totalCredPriv[1] + totalCheque[1] + totalTicket[1]
				+ totalLealtad[1] + totalCards[1] + totalVisaElectron[1]
				+ totalOtrosMedios[1]
				+ totalGiftCards[1]
				+ totalC2P[1] + totalP2C[1] 
				+ totalCripto[1]
				+ totalLibrePagoBs[1] + totalLibrePagoDolar[1] + totalLibrePagoEuros[1]
				+ totalPresidentsBs[1] + totalPresidentsDolar[1] + totalPresidentsEuros[1]
				+ totalZelle[1]
				+ totalPetro[1] + totalPetroQpon[1]
				+ totalVerificacionTransf[1];
		
		totalCompras[2] = totalDebito[2] + totalCredito[2] + totalAmex[2]
				+ totalCredPriv[2] + totalCheque[2] + totalTicket[2]
				+ totalLealtad[2] + totalCards[2] + totalVisaElectron[2]
				+ totalOtrosMedios[2]
				+ totalExtracredito[16]
				+ totalGiftCards[2]
				+ totalBioPago[2]
				+ totalC2P[2] + totalP2C[2] 
				+ totalLibrePagoBs[2] + totalLibrePagoDolar[2] + totalLibrePagoEuros[2]
				+ totalPresidentsBs[2] + totalPresidentsDolar[2] + totalPresidentsEuros[2]
				+ totalZelle[2]
				+ totalPetro[2] + totalPetroQpon[2]
				+ totalVerificacionTransf[2];
		
		totalCompras[3] = totalDebito[3] + totalCredito[3] + totalAmex[3]
				+ totalCredPriv[3] + totalCheque[3] + totalTicket[3]
				+ totalLealtad[3] + totalCards[3] + totalVisaElectron[3]
				+ totalOtrosMedios[3]
				+ totalExtracredito[17]
				+ totalGiftCards[3]
				+ totalBioPago[3]
				+ totalC2P[3] + totalP2C[3] 
				+ totalLibrePagoBs[3] + totalLibrePagoDolar[3] + totalLibrePagoEuros[3]
				+ totalPresidentsBs[3] + totalPresidentsDolar[3] + totalPresidentsEuros[3]
				+ totalZelle[3]
				+ totalPetro[3] + totalPetroQpon[3]
				+ totalVerificacionTransf[3];
		
		// Cashback slots 4/5 sum only the six card families listed, not the other payment types.
		totalCompras[4] = totalDebito[4] + totalCredito[4] + totalAmex[4]
				+ totalVisaElectron[4] + totalCredPriv[4] + totalCards[4];
		
		totalCompras[5] = totalDebito[5] + totalCredito[5] + totalAmex[5]
				+ totalVisaElectron[5] + totalCredPriv[5] + totalCards[5];
		
		totalCompras[24] = totalDebito[24] + totalCredito[24] + totalAmex[24]
				+ totalVisaElectron[24] + totalCredPriv[24];
		
		int aux = 25;
		totalCompras[aux] = totalDebito[aux] + totalCredito[aux] + totalAmex[aux]
				+ totalVisaElectron[aux] + totalCredPriv[aux];

		totalCompras[26] = totalDebito[26] + totalCredito[26] + totalAmex[26]
				+ totalCredPriv[26] + totalBioPago[26] 
				+ totalTicket[26]
				+ totalVisaElectron[26];
		
		aux = 27;
		totalCompras[aux] = totalDebito[aux] + totalCredito[aux] + totalAmex[aux]
				+ totalCredPriv[aux] + totalBioPago[aux]
				+ totalTicket[aux]
				+ totalVisaElectron[aux];
		
		totalCompras[28] = totalDebito[28] + totalCredito[28] + totalAmex[28]
				+ totalCredPriv[28] + totalBioPago[28]
				+ totalTicket[28]
				+ totalVisaElectron[28];
		
		aux = 29;
		totalCompras[aux] = totalDebito[aux] + totalCredito[aux] + totalAmex[aux]
				+ totalCredPriv[aux] + totalBioPago[aux]
				+ totalTicket[aux]
				+ totalVisaElectron[aux];
		
		// Services slots 6/7 sum card, crypto, C2P and P2C families, including credit others.
		totalCompras[6] = totalDebito[6] + totalCredito[6] + totalCripto[6]
				+ totalAmex[6] + totalTicket[6] + totalCredPriv[6]
				+ totalCredOtros[6] 
				+ totalC2P[6] + totalP2C[6] ;

		totalCompras[7] = totalDebito[7] + totalCredito[7] + totalCripto[7]
				+ totalAmex[7] + totalTicket[7] + totalCredPriv[7]
				+ totalCredOtros[7] 
				+ totalC2P[7] + totalP2C[7] ;
		
		// Returns (12/13) come from cards, credit, debit and cash only.
		totalCompras[12] = totalCards[12] + totalCredito[12] + totalDebito[12] + totalEfectivo[12];
		totalCompras[13] = totalCards[13] + totalCredito[13] + totalDebito[13] + totalEfectivo[13];
		
		totalCompras[8] = totalCredito[8] + totalAmex[8] + totalCredPriv[8];
		totalCompras[9] = totalCredito[9] + totalAmex[9] + totalCredPriv[9];
		totalCompras[10] = totalCredito[10] + totalAmex[10] + totalCredPriv[10];
		totalCompras[11] = totalCredito[11] + totalAmex[11] + totalCredPriv[11];
		
		totalCompras[14] = totalExtracredito[14];
		totalCompras[15] = totalExtracredito[15];
		
		totalCompras[18] = totalCreditoCuotas[18];
		totalCompras[19] = totalCreditoCuotas[19];
		totalCompras[20] = totalCreditoCuotas[20];
		totalCompras[21] = totalCreditoCuotas[21];

		// Extracredito counts switch the grand-total row to mode 3, which prints the extracredito
		// line from slots 14/15 copied above.
		if (totalExtracredito[15] > 0 || totalExtracredito[17] > 0) {
			flag[5] = 3;
		}
		consolidado.append(renglonTotales("", "TOTAL GENERAL", totalCompras, flag, "Com.Banco     "));

		if (totalExtracredito[15] > 0 || totalExtracredito[17] > 0) {
			consolidado.append(renglonTotales("", "EXTRACREDITO", totalExtracredito, flagE,	"Com.Retiro    "));
		}

		// The detail is appended after the grand total; its trailing dashed line depends on
		// flagCambio and the crypto flags.
		consolidado.append(detalleConsolidado());

		if (flagPetro && flagCripto) {
			consolidado.append(detalleCriptomoneda());
		}

		// Detalle por mesero solo si esta configurado y hay datos
		if (sistConfiguracion.isReporteDetalladoMesero()
				&& !detalleMesero.isEmpty())
		{
			// Waiter detail for the whole run is labelled with an empty bank name, which drops the
			// bank line in reporteMesero.
			consolidado.append(reporteMesero("", detalleMesero));
		}

		return consolidado.toString();
	}

    /**
     * Builds one block per payment type in resumen: name and lot (or only the name when the bank
     * has more than one lot), then affiliation and terminal. lotesMap must contain banco, or
     * unboxing throws NullPointerException.
     */
    private String resumenAfil(Map resumen, String banco) {
        StringBuffer retorno = new StringBuffer();
        Iterator it = resumen.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            // The name is padded to 22 characters; the lot is read from index 2 of the stored
            // {afil, term, lot} array.
            retorno.append(MyString.ajustaString((String) key, 22) + (this.lotesMap.get(banco).intValue() > 1 ? Util.NEWLINE : "Lote:" + ((String[]) resumen.get((String) key))[2] + Util.NEWLINE));

            retorno.append("Afil: " + MyString.ajustaString(((String[]) resumen.get((String) key))[0], 12) + Util.NEWLINE + "Term: " + ((String[]) resumen.get((String) key))[1] + Util.NEWLINE);
        }

        retorno.append(finLinea);
        return retorno.toString();
    }

    /**
     * Builds the bank footer: a title with the bank name and optional accounting date, the per-lot
     * rows, a bank TOTAL row summed across families, then extracredito rows. numPayments and lote
     * are not read here.
     */
    private String piePayment(String nombreBanco, String lote, int numPayments) {

        StringBuffer pie = new StringBuffer();
        double totalCompras[] = new double[MAX_AMOUNT]; //area de totalizacion
        System.arraycopy(this.valorInicial, 0, totalCompras, 0, MAX_AMOUNT);
        // When totals are not printed per brand, finLinea separates the footer from the detail
        // above.
        if (!sistConfiguracion.isTotalMarca()) {
            pie.append(this.finLinea);
        }
        boolean conBanco = true;
        // Card-program sections, payment sections and banks configured not to print get the plain
        // CIERRE title instead of CIERRE BANCO.
        if (!sistConfiguracion.isPrintBanco(nombreBanco)
                || nombreBanco.toUpperCase().indexOf("CARDS") > -1
                || nombreBanco.toUpperCase().indexOf("PAGOS") > -1) {
            conBanco = false;
        }
        pie.append(MyString.repeat('-', this.longGuiones) + Util.NEWLINE);
        // The title is padded to 32 characters, right-aligned by the formatter.
        pie.append(conBanco ? Util.formatMsg("CIERRE BANCO " + nombreBanco.toUpperCase(), " ", 32, 'R') : Util.formatMsg("CIERRE " + nombreBanco.toUpperCase(), " ", 32, 'R'));
        pie.append(this.fechaContable.equals("") ? "" : "   FECHA CONTABLE " + this.fechaContable + Util.NEWLINE);
        pie.append(MyString.repeat('-', this.longGuiones) + Util.NEWLINE);

        // Index 0 holds the per-lot rows, index 1 the extracredito rows and index 2 extra rows.
        // Index 1 is printed last and index 2 only when longer than one character.
        String[] respuesta = this.totalesPorRemesa(nombreBanco);
        pie.append(respuesta[0]);

        int[] flag = new int[this.flag1.length];
        System.arraycopy(this.flag1, 0, flag, 0, this.flag1.length);

        // The bank total sums every family's Banco array slot by slot; Prepago and Presidents
        // arrays also enter here but not the consolidated total.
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
            // Extracredito enters the total only when it has counts, and it switches the row to
            // mode 3.
            totalCompras[14] = totalExtracreditoBanco[14];
            totalCompras[15] = totalExtracreditoBanco[15];
            flag[5] = 3;
        }

        // Biopago amounts join the purchase and void slots only when biopago had counts.
        if (totalBioPagoBanco[1] > 0 || totalBioPagoBanco[3] > 0) {
            totalCompras[0] = totalCompras[0] + totalBioPagoBanco[0];
            totalCompras[1] = totalCompras[1] + totalBioPagoBanco[1];
            totalCompras[2] = totalCompras[2] + totalBioPagoBanco[2];
            totalCompras[3] = totalCompras[3] + totalBioPagoBanco[3];
        }

        // Instalment slots come straight from the bank instalment array.
        totalCompras[18] = totalCreditoCuotasBanco[18];
        totalCompras[19] = totalCreditoCuotasBanco[19];
        totalCompras[20] = totalCreditoCuotasBanco[20];
        totalCompras[21] = totalCreditoCuotasBanco[21];
        totalCompras[20] = totalCreditoCuotasBanco[20];
        totalCompras[21] = totalCreditoCuotasBanco[21];
        totalCompras[8] = totalCreditoBanco[8] + totalAmexBanco[8] + totalCredPrivBanco[8];
        totalCompras[9] = totalCreditoBanco[9] + totalAmexBanco[9] + totalCredPrivBanco[9];
        totalCompras[10] = totalCreditoBanco[10] + totalAmexBanco[10] + totalCredPrivBanco[10];
        totalCompras[11] = totalCreditoBanco[11] + totalAmexBanco[11] + totalCredPrivBanco[11];
                
        //con otros medios de pago solo se muestra el primer elemento del renglon
        if (totalOtrosMediosBanco[0] > 0) {
            // With any alternative-payment purchase, the total row shows purchases only, through
            // flag3.
            System.arraycopy(this.flag3, 0, flag, 0, this.flag1.length);
        }

        // The total row is printed only when SettlementUtil.verificarImpresionRenglon accepts the
        // summed array.
        if (SettlementUtil.verificarImpresionRenglon(totalCompras) == true) {
            pie.append(this.renglonTotales("", "TOTAL " + (this.sistConfiguracion.isPrintBanco(nombreBanco) ? "" : "BANCO"), totalCompras, flag, "Com.Banco     "));
        }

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
        // Count and amount go to slot indice+1 and indice of the extracredito totals, for the run
        // and the bank.
        totalExtracredito[indice] += amount;

        totalExtracreditoBanco[indice + 1] += 1;
        totalExtracreditoBanco[indice] += amount;

        // The lot's extracredito entry is fed with every call, before the brand dispatch.
        this.actualizarMontosRemesa(indice, amount, "extracredito"); //si se debe actualizar un total interno por cada uno

        // One brand financing array receives the amount; names matching no branch change only the
        // general extracredito totals.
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
            // The two private-brand branches also feed the private-credit financing array of the
            // bank.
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
     * Adds the P2C amount to the per-currency totals keyed by campos[9], for the bank and for the
     * run. The value added is parsed from campos[17].
     */
    protected void sumarizarP2C(double amount, int indice) {
        double[] totales = null;
        //acumula los totales por cada moneda
        if (this.totalP2CMonedaBanco.containsKey(campos[9])) {
            // A currency seen for the first time starts with a new zero array from Java's default
            // initialization.
            totales = this.totalP2CMonedaBanco.get(campos[9]);
        } else {
            totales = new double[MAX_AMOUNT];
            System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
        }

        double dbAux = 0;
        try {
            // If campos[17] does not parse, the error is logged and the count still rises with a
            // zero amount.
            dbAux = Double.parseDouble(campos[17]);
        } catch (Exception ex) {
            log.error(ex);
        }
        totales[indice] += dbAux;
        totales[indice + 1]++;

        // The bank map is updated before the run map; both receive the same parsed value.
        this.totalP2CMonedaBanco.put(campos[9], totales);
        totales = null;

        if (this.totalP2CMoneda.containsKey(campos[9])) {
            totales = this.totalP2CMoneda.get(campos[9]);
        } else {
            totales = new double[MAX_AMOUNT];
            System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
        }
        totales[indice] += dbAux;
        totales[indice + 1]++;
        this.totalP2CMoneda.put(campos[9], totales);
    }

    /**
     * Same as sumarizarP2C, for C2P: the campos[17] amount is added per currency in campos[9] to
     * the bank and run maps.
     */
    protected void sumarizarC2P(double amount, int indice) {
        double[] totales = null;
        //acumula los totales por cada moneda
        if (this.totalC2PMonedaBanco.containsKey(campos[9])) {
            totales = this.totalC2PMonedaBanco.get(campos[9]);
        } else {
            totales = new double[MAX_AMOUNT];
            System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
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
            totales = new double[MAX_AMOUNT];
            System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
        }
        totales[indice] += dbAux;
        totales[indice + 1]++;
        this.totalC2PMoneda.put(campos[9], totales);
    }
	 
	

	/**
	 * @param amount Monto de la venta Criptomoneda
	 * @param indice Indica el indice de posicion del arreglo (compra, anulacion, etc)
	 * @param amountServicios Monto de servicios
	 * */
	 protected void sumarizarCriptomoneda(double amount, int indice, double amountServicios) {
			
		// Card-side totals change only for positive amounts: the sale at indice, and services at
		// slots 6/7. The lot's criptomoneda entry gets services at slot 4.
		if (amount > 0) {
			totalCripto[indice+1]++;
			totalCripto[indice] += amount;
			totalCriptoBanco[indice+1]++;
			totalCriptoBanco[indice] += amount;
		
			actualizarMontosRemesa(indice, amount,"criptomoneda");
		}
		if (amountServicios > 0) {
			totalCripto[7]++;
			totalCripto[6] += amountServicios;
			totalCriptoBanco[7]++;
			totalCriptoBanco[6] += amountServicios;
			actualizarMontosRemesa(4, amountServicios,"criptomoneda");
		}
		
		double totales[] = null;
		
		// Per-currency crypto totals are keyed by campos[37] and add campos[35], which must parse.
		// A bad value throws NumberFormatException, which is not caught here.
		if (totalCriptoMonedaBanco.containsKey(campos[37])) {
			totales = totalCriptoMonedaBanco.get(campos[37]);
		} else {
			totales = new double[MAX_AMOUNT];
			System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		totales[indice + 1]++;
		totalCriptoMonedaBanco.put(campos[37], totales);

		if (totalCriptoMoneda.containsKey(campos[37])) {
			totales = totalCriptoMoneda.get(campos[37]);
		} else {
			totales = new double[MAX_AMOUNT];
			System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		totales[indice + 1]++;
		totalCriptoMoneda.put(campos[37], totales);
		
		// The cross-bank map is shared with sumarizarPetroApp, so a code used by both sums both
		// kinds.
		if (totalCriptoGeneral.containsKey(campos[37])) {
			totales = totalCriptoGeneral.get(campos[37]);
		} else {
			totales = new double[MAX_AMOUNT];
			System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		totales[indice + 1]++;
		totalCriptoGeneral.put(campos[37], totales);
		
		//se marca que hubo transacciones en criptomonedas
		if(!flagCripto) {
			flagCripto = true;
		}
	}

	/**
	 * @param amount Monto de la venta PetroApp
	 * @param indice Indica el indice de posicion del arreglo (compra, anulacion, etc)
	 * @param amountServicios Monto de servicios
	 * */
	 protected void sumarizarPetroApp(double amount, int indice, double amountServicios) {
			
		// Same structure as sumarizarCriptomoneda, but for petro arrays and the petroapp lot
		// description; it also feeds totalCriptoGeneral and sets flagPetro.
		if (amount > 0) {
			totalPetro[indice+1]++;
			totalPetro[indice] += amount;
			totalPetroBanco[indice+1]++;
			totalPetroBanco[indice] += amount;
			actualizarMontosRemesa(indice, amount,"petroapp");
		}
		if (amountServicios > 0) {
			totalPetro[7]++;
			totalPetro[6] += amountServicios;
			totalPetroBanco[7]++;
			totalPetroBanco[6] += amountServicios;
			actualizarMontosRemesa(4, amountServicios,"petroapp");
		}
		
		double totales[] = null;
		
		if (totalPetroMonedaBanco.containsKey(campos[37])) {
			totales = totalPetroMonedaBanco.get(campos[37]);
		} else {
			totales = new double[MAX_AMOUNT];
			System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		totales[indice + 1]++;
		totalPetroMonedaBanco.put(campos[37], totales);

		if (totalPetroMoneda.containsKey(campos[37])) {
			totales = totalPetroMoneda.get(campos[37]);
		} else {
			totales = new double[MAX_AMOUNT];
			System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		totales[indice + 1]++;
		totalPetroMoneda.put(campos[37], totales);
		
		if (totalCriptoGeneral.containsKey(campos[37])) {
			totales = totalCriptoGeneral.get(campos[37]);
		} else {
			totales = new double[MAX_AMOUNT];
			System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
		}
		totales[indice] += Double.parseDouble(campos[35]);
		totales[indice + 1]++;
		totalCriptoGeneral.put(campos[37], totales);
		
		//se marca que hubo transacciones en PetroApp
		if(!flagPetro) {
			flagPetro = true;
		}		
		
	}
	
	 /**
	  * Adds campos[17] per currency in campos[9] to the president totals for bank and run; a parse
	  * failure logs and counts zero.
	  */
	 protected void sumarizarPresidents(double amount, int indice){
		 
		 double totales[] = null;
			
			if (totalPresidentsMonedaBanco.containsKey(campos[9])) {
				totales = totalPresidentsMonedaBanco.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalPresidentsMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalPresidentsMoneda.containsKey(campos[9])) {
				totales = totalPresidentsMoneda.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			
			totales[indice] += dbAux; 
			totales[indice + 1]++;
			totalPresidentsMoneda.put(campos[9], totales);
	 }
	 
	 /**
	  * Same per-currency pattern for ticket totals: campos[17] is added under campos[9] to both
	  * maps.
	  */
	 protected void sumarizarTicketMoneda(double amount, int indice){
		 
		 double totales[] = null;
			
			if (totalTicketMonedaBanco.containsKey(campos[9])) {
				totales = totalTicketMonedaBanco.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalTicketMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalTicketMoneda.containsKey(campos[9])) {
				totales = totalTicketMoneda.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			
			totales[indice] += dbAux; 
			totales[indice + 1]++;
			totalTicketMoneda.put(campos[9], totales);
	 }
	 
	 /**
	  * Same per-currency pattern for the basket-ticket totals.
	  */
	 protected void sumarizarCestaMoneda(double amount, int indice){
		 
		 double totales[] = null;
			
			if (totalCestaMonedaBanco.containsKey(campos[9])) {
				totales = totalCestaMonedaBanco.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalCestaMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalCestaMoneda.containsKey(campos[9])) {
				totales = totalCestaMoneda.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			
			totales[indice] += dbAux; 
			totales[indice + 1]++;
			totalCestaMoneda.put(campos[9], totales);
	 }
	 
	 /**
	  * Same per-currency pattern for the debit-electron totals.
	  */
	 protected void sumarizarVisaElectronMoneda(double amount, int indice){
		 
		 double totales[] = null;
			
			if (totalVisaElectronMonedaBanco.containsKey(campos[9])) {
				totales = totalVisaElectronMonedaBanco.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalVisaElectronMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalVisaElectronMoneda.containsKey(campos[9])) {
				totales = totalVisaElectronMoneda.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			
			totales[indice] += dbAux; 
			totales[indice + 1]++;
			totalVisaElectronMoneda.put(campos[9], totales);
	 }
	 
	 /**
	  * Same per-currency pattern for the food-voucher totals.
	  */
	 protected void sumarizarSodexhoMoneda(double amount, int indice){
		 
		 double totales[] = null;
			
			if (totalSodexhoMonedaBanco.containsKey(campos[9])) {
				totales = totalSodexhoMonedaBanco.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalSodexhoMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalSodexhoMoneda.containsKey(campos[9])) {
				totales = totalSodexhoMoneda.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalSodexhoMoneda.put(campos[9], totales);
	 }
	 
	 /**
	  * Same per-currency pattern for the credit totals; both maps keep currencies in first-seen
	  * order.
	  */
	 protected void sumarizarCreditoMoneda(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalCreditoMonedaBanco.containsKey(campos[9])) {
				totales = totalCreditoMonedaBanco.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalCreditoMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalCreditoMoneda.containsKey(campos[9])) {
				totales = totalCreditoMoneda.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalCreditoMoneda.put(campos[9], totales);
		}
	 
	 /**
	  * Same per-currency pattern for the debit totals.
	  */
	 protected void sumarizarDebitoMoneda(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalDebitoMonedaBanco.containsKey(campos[9])) {
				totales = totalDebitoMonedaBanco.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalDebitoMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalDebitoMoneda.containsKey(campos[9])) {
				totales = totalDebitoMoneda.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}

			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalDebitoMoneda.put(campos[9], totales);
		}
	 
	 /**
	  * Same per-currency pattern for the totalVisaMoneda maps.
	  */
	 protected void sumarizarVisaMoneda(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalVisaMonedaBanco.containsKey(campos[9])) {
				totales = totalVisaMonedaBanco.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalVisaMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalVisaMoneda.containsKey(campos[9])) {
				totales = totalVisaMoneda.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalVisaMoneda.put(campos[9], totales);
		}
	 
	 /**
	  * Same per-currency pattern for the totalMasterMoneda maps.
	  */
	 protected void sumarizarMasterMoneda(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalMasterMonedaBanco.containsKey(campos[9])) {
				totales = totalMasterMonedaBanco.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalMasterMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalMasterMoneda.containsKey(campos[9])) {
				totales = totalMasterMoneda.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalMasterMoneda.put(campos[9], totales);
		}
	 
	 /**
	  * Same per-currency pattern for LibrePago, except that an empty campos[17] is skipped before
	  * parsing and counts as zero without logging.
	  */
	 protected void sumarizarLibrePago(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalLibrePagoMonedaBanco.containsKey(campos[9])) {
				totales = totalLibrePagoMonedaBanco.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			double dbAux = 0;
			try {
				if(!campos[17].equals("")) {
					dbAux = Double.parseDouble(campos[17]);
				}
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalLibrePagoMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalLibrePagoMoneda.containsKey(campos[9])) {
				totales = totalLibrePagoMoneda.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalLibrePagoMoneda.put(campos[9], totales);
		}
	 
	 /**
	  * Same per-currency pattern for the cards totals.
	  */
	 protected void sumarizarCards(double amount, int indice) {
			
			double totales[] = null;
			
			if (totalCardsMonedaBanco.containsKey(campos[9])) {
				totales = totalCardsMonedaBanco.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			double dbAux = 0;
			try {
				dbAux = Double.parseDouble(campos[17]);
			}catch(Exception e) {
				log.error(e);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalCardsMonedaBanco.put(campos[9], totales);

			totales = null;
			if (totalCardsMoneda.containsKey(campos[9])) {
				totales = totalCardsMoneda.get(campos[9]);
			} else {
				totales = new double[MAX_AMOUNT];
				System.arraycopy(totales, 0, totales, 0, MAX_AMOUNT);
			}
			
			totales[indice] += dbAux;
			totales[indice + 1]++;
			totalCardsMoneda.put(campos[9], totales);
		}

	/**
	 * Empty hook for brand detail; subclasses that need it override it.
	 */
	protected void sumarizarDetalleMarca(double amount, int indice, String modoPago, double amountServicios) {
		
	}
	
	

	 /**
	  * Prints purchases, voids and donation rows for one family, then a TOTALES row. The count is
	  * the sum of the shown counts, and the amount is purchases minus voids plus donations minus
	  * donation voids.
	  */
	 protected String renglonTotales(String titulo, String pago, double[] total) {
		NumberFormat formatter = new DecimalFormat("0000");
		StringBuffer renglon = new StringBuffer();
		double mtoTotal = 0;
		// Visibility test: the row is skipped when all 30 slots add up to zero.
		for(int i = 0; i < total.length; i++) {
			mtoTotal += total[i];
		}
		if(mtoTotal == 0) {
			return "";
		}
		double cantTotal = 0;
		mtoTotal = 0;
		// Marks that a heading was printed, for the @titulo replacement in the callers.
		tituloPrincipal = true;
		renglon.append(pago + Util.NEWLINE);

		renglon.append(TextoEncabezado.COMPRAS.texto(longMaxDeTexto) + espacioEntreCampo +
				formatter.format(total[1])
				+ espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto()
				.format(total[0])
				+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		// Example: purchases 3 / 300.00 and voids 1 / 50.00 give TOTALES 0004 and 250.00.
		cantTotal += total[1];
		mtoTotal += total[0];

		renglon.append(TextoEncabezado.ANULACIONES.texto(longMaxDeTexto) + espacioEntreCampo +
		formatter.format(total[3]) + espacioEntreCampo + MyString.stringFormat("-"
				+ ConfiguracionVP.getFormatoMonto().format(total[2]) + espacioEntreCampo + moneda, longMaxDeCampo) 
				+ Util.NEWLINE);
		cantTotal += total[3];
		mtoTotal -= total[2];
		// The sign comes from the total count, not the amount; the amount formatter supplies its
		// own minus for negative values.
		String signo = " ";
		if (cantTotal < 0)
			signo = "-";
		
		//DONACIONES
		if(total[27] > 0) {
		// Donation rows appear only when their counts are positive.
		renglon.append(TextoEncabezado.DONACION.texto(longMaxDeTexto) + espacioEntreCampo
					+ formatter.format(total[27]) + espacioEntreCampo +
					MyString.stringFormat(ConfiguracionVP.getFormatoMonto().
							format(total[26]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
			cantTotal += total[27];
			mtoTotal += total[26];
		}
		
		//ANUL DONACIONES
		if(total[29] > 0) {
			renglon.append(TextoEncabezado.DONACION_ANUL.texto(longMaxDeTexto) + espacioEntreCampo
						+ formatter.format(total[29]) + espacioEntreCampo +
						MyString.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[28]) 
						+ espacioEntreCampo + moneda, longMaxDeCampo)
						+ Util.NEWLINE);
				cantTotal += total[29];
				mtoTotal -= total[28];
			}

		// Counts use the four-digit pattern, so 4 prints as 0004.
		renglon.append(TextoEncabezado.TOTALES.texto(longMaxDeTexto) + espacioEntreCampo +
			formatter.format(cantTotal) + espacioEntreCampo + 
			MyString.stringFormat(signo + ConfiguracionVP.getFormatoMonto().
					format(mtoTotal) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		
		renglon.append(finLinea);
		return renglon.toString();
	}

    /**
     * Like the three-argument renglonTotales, but shows the services row (slots 6/7) instead of
     * donations and adds it to the total.
     */
    protected String renglonTotalesCripto(String titulo, String pago, double[] total){
        NumberFormat formatter = new DecimalFormat("0000");
        StringBuffer renglon = new StringBuffer();
        double mtoTotal = 0;
        for (int i = 0; i < total.length; i++) {
            mtoTotal = mtoTotal + total[i];
        }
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
        String signo = " ";
        if (cantTotal < 0){
            signo = "-";	
        }
        // Services appear only with a positive count. For example, purchases 100.00 and services
        // 10.00 total 110.00.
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
     * Prints purchases, credits (slots 4/5) and returned credits (6/7) for a points program. The
     * rows are not summed and have no currency suffix, and it prints even when everything is zero.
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
    
    /**
     * Prints points instead of currency: the values are formatted without decimals and left-padded
     * with spaces to four characters.
     */
    protected String renglonPuntos(String titulo, String pago, double[] total){
        NumberFormat formatterCant = new DecimalFormat("0000");
        NumberFormat formatterPtos = new DecimalFormat("####");
        StringBuffer renglon = new StringBuffer();
        String aux = formatterPtos.format(total[0]);
        String auxCanje = "";
        // Example: 25 points becomes "  25". Values of four or more digits get no padding.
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
     * Prints a family row whose visible lines are chosen by flag, then a TOTALES line. With
     * extracredito mode 0 it zeroes slots 14-17 of the array passed in, which changes the caller's
     * totals.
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
        // Visibility sums the count slot mapped to each active flag position. For example, flag1
        // adds counts 1, 3, 7 and 5; mode 5 adds extracredito counts too.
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
                        // Extracredito mode also adds the void-extracredito count and forces
                        // printing.
                        mtoTotal = mtoTotal + total[17]; //Anulacion de credito extra
                        noCero = true;
                        break;
                }
                mtoTotal = mtoTotal + total[index];
            }
        }
        // Services amounts (with position 3) or counts force the row, as do preauthorization and
        // instalment activity below.
        if ((flag[3]==1 && total[6]!=0) || total[7]!=0){
            noCero = true; //Se suman recargas a los totales
        }
        //Sumar a los totales cuotas y Cash Advanced
        if (total[8]!=0 || total[10]!=0 || total[19]!=0 || total[21]!=0){
            noCero = true;
        }
        
        // A row with nothing counted is skipped unless totalCero or a forcing condition holds.
        if (mtoTotal==0 && !totalCero && !noCero){
            return "";
        }
        // The heading is printed only when basic slots 0-5 have data or printing is forced.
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
        
        // Mode 3 prints extracredito only, mode 1 prints extracredito and its void, and any other
        // mode clears slots 14-17 so they drop out of the total.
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
            default:
                // These writes go to the caller's array.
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
        
        // Example: purchases 2 / 200.00, voids 1 / 50.00, cashback 1 / 20.00 give count 4 and
        // amount 170.00. Commissions and preauthorizations are printed but not summed.
        cantTotal = total[1] + total[3] + total[5] + cantidadTotalRecargas + total[15] + total[17] + total[19] + total[21] + total[27] + total[29];
        mtoTotal = total[0] + total[4] + montoTotalRecargas + total[14] + total[18] + total[26]- (total[2] + total[12] + total[16] + +total[20] + total[28])  ;
        renglon.append(TextoEncabezado.TOTALES.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(cantTotal) + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(mtoTotal), longMaxDeCampo)+Util.NEWLINE);
        
        // Preautorizaciones y sus anulaciones, fuera de los totales
        if (total[8]!=0 ||
                total[9]!=0 ||
                total[10]!=0 ||
                total[11]!=0){
            // Preauthorizations print after the totals and do not enter them.
            renglon.append(TextoEncabezado.PREAUTORIZACION.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[9]) + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[8]), longMaxDeCampo)+Util.NEWLINE);
            renglon.append(TextoEncabezado.ANUL_PREAUTORIZACION.texto(longMaxDeTexto)+espacioEntreCampo + formatter.format(total[11]) + espacioEntreCampo + MyString.stringFormat("-"+ConfiguracionVP.getFormatoMonto().format(total[10]), longMaxDeCampo)+Util.NEWLINE);
        }       
        
        if (total[24]>0){
            renglon.append(TextoEncabezado.COMISIONES.texto(longMaxDeTexto)+ espacioEntreCampo + formatter.format(total[25]) + espacioEntreCampo + MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[24]), longMaxDeCampo)+Util.NEWLINE);
        }
        
        // Mode 2 prints extracredito and its void after the commissions instead of before the
        // donations.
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

	/**
	 * Same as the flag overload, with the currency code after every amount. In this overload, mode
	 * 2 prints extracredito only after the commissions, and the commission line appears for any
	 * non-zero amount. nbComisionCashback is not read.
	 */
	protected String renglonTotales(String titulo, String pago, double[] total, int[] flag, String nbComisionCashback) {
		NumberFormat formatter = new DecimalFormat("0000");
		StringBuffer renglon = new StringBuffer();
		boolean noCero = false;
		double totalRecargas = 0;
		double cantidadRecargas = 0;
		double cantTotal = 0;
		double mtoTotal = 0;
		int index = 0;

		// Cada posicion activa del flag se asocia a su posicion de cantidad en total.
		for (int i = 0; i < flag.length; i++) {
			// Each active position adds its mapped count slot. Extracredito mode also adds slot 17
			// and forces printing.
			if (flag[i] != 0) {
				switch (i) {
					case 0:
						index = 1;
						break;
					case 1:
						index = 3;
						break;
					case 3:
						index = 7;
						break;
					case 4:
						index = 5;
						break;
					case 5:
						index = 15;
						mtoTotal += total[17]; //Sumar anula credito
						noCero=true;
						break;
				}
				mtoTotal += total[index];
			}
		}

		if (flag[3] == 1 && total[6] != 0
				|| total[7] != 0) {
			noCero = true;
		}
		if (total[8] != 0
				|| total[10] != 0
				|| total[19] != 0
				|| total[21] != 0) {
			noCero = true;
		}

		// Skipped only when no mapped count is set and neither totalCero nor a forcing condition
		// holds.
		if (mtoTotal == 0 && !totalCero && !noCero) {
			return "";
		}
		if (total[0] != 0
				|| total[1] != 0
				|| total[2] != 0
				|| total[3] != 0
				|| total[4] != 0
				|| total[5] != 0
				|| totalCero
				|| noCero) {
			this.tituloPrincipal = true;
			renglon.append(pago + Util.NEWLINE);
		}
		if (flag[0] == 1)
			renglon.append(TextoEncabezado.COMPRAS.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[1]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP
					.getFormatoMonto().format(total[0])
					+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

		if (flag[1] == 1)
			renglon.append(TextoEncabezado.ANULACIONES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[3]) + espacioEntreCampo
					+ MyString.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[2]) + espacioEntreCampo + moneda, longMaxDeCampo)
					+ Util.NEWLINE);

		if (total[13] > 0 && total[13] > 0)
			renglon.append(TextoEncabezado.DEVOLUCIONES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[13]) + espacioEntreCampo
					+ MyString.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[12]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

		if (flag[3] == 1 && total[7] > 0) {
			renglon.append(TextoEncabezado.SERVICIOS_OLB.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[7]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP
					.getFormatoMonto().format(total[6])
					+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
			cantidadRecargas = total[7];
			totalRecargas = total[6];
		}

		if (flag[4] == 1 && total[5] > 0)
			renglon.append(TextoEncabezado.CASHBACK.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[5]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP
					.getFormatoMonto().format(total[4])
					+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

		// Mode 1 prints both extracredito lines here; mode 2 waits until after the commissions;
		// mode 3 prints extracredito alone; any other mode zeroes slots 14-17 of the caller's
		// array.
		switch (flag[5]) {
			case 1:

				renglon.append(TextoEncabezado.EXTRACREDITO.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[15]) + espacioEntreCampo
						+ MyString.stringFormat(ConfiguracionVP
						.getFormatoMonto().format(total[14])
						+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
				renglon.append(TextoEncabezado.ANUL_EXTRECREDITO.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[17]) + espacioEntreCampo
						+ MyString.stringFormat("-" + ConfiguracionVP
						.getFormatoMonto().format(total[16])
						+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
				break;

			case 2:
				break;

			case 3:

				renglon.append(TextoEncabezado.EXTRACREDITO.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[15]) + espacioEntreCampo
						+ MyString.stringFormat(ConfiguracionVP
						.getFormatoMonto().format(total[14])
						+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
				break;
			default:
				// Zeroing here also removes extracredito from cantTotal and mtoTotal below.
				total[14] = 0;
				total[15] = 0;
				total[16] = 0;
				total[17] = 0;
				break;
		}

		if (total[27] > 0)
			renglon.append(TextoEncabezado.DONACION.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[27]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP
					.getFormatoMonto().format(total[26])
					+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

		if (total[29] > 0)
			renglon.append(TextoEncabezado.DONACION_ANUL.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[29]) + espacioEntreCampo
					+ MyString.stringFormat("-" + ConfiguracionVP
					.getFormatoMonto().format(total[28]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

		if (total[18] != 0 || total[19] != 0 || total[20] != 0 || total[21] != 0) {
			renglon.append(TextoEncabezado.COMPRA_CUOTAS.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[19]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP
					.getFormatoMonto().format(total[18])
					+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

			renglon.append(TextoEncabezado.ANUL_COMPRA_CUOTAS.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[21]) + espacioEntreCampo
					+ MyString.stringFormat("-"
					+ ConfiguracionVP.getFormatoMonto().format(total[20]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		}

		// The count adds every shown count; the amount adds purchases, cashback, services,
		// extracredito, instalments and donations, and subtracts their voids and returns.
		cantTotal = total[1] + total[3] + total[5] + cantidadRecargas + total[15] + total[17] + total[19] + total[21] + total[27] + total[29];
		mtoTotal = (total[0] + total[4] + totalRecargas + total[14] + total[18] + total[26]) - (total[2] + total[12] + total[16] + total[20] + total[28]);

		renglon.append(TextoEncabezado.TOTALES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(cantTotal) + espacioEntreCampo
				+ MyString.stringFormat(ConfiguracionVP
				.getFormatoMonto().format(mtoTotal)
				+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

		if (total[8] != 0 || total[9] != 0 || total[10] != 0 || total[11] != 0) {

			renglon.append(TextoEncabezado.PREAUTORIZACION.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[9]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP
					.getFormatoMonto().format(total[8])
					+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

			renglon.append(TextoEncabezado.ANUL_PREAUTORIZACION.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[11]) + espacioEntreCampo
					+ MyString.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[10]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		}

		if (total[24] != 0) {
			renglon.append(TextoEncabezado.COMISIONES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[25]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[24]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		}

		// Mode 2 prints both extracredito lines after the commission line.
		if (flag[5] == 2) {
			renglon.append(TextoEncabezado.EXTRACREDITO.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[15]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP
					.getFormatoMonto().format(total[14])
					+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

			renglon.append(TextoEncabezado.ANUL_EXTRECREDITO.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[17]) + espacioEntreCampo
					+ MyString.stringFormat("-" + ConfiguracionVP
					.getFormatoMonto().format(total[16])
					+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

		}

		renglon.append(finLinea);
		return renglon.toString();
	}

	/**
	 * Simpler row with an optional title: purchases, voids, donations and a totals line, all with
	 * currency. nulo is not read.
	 */
	protected String renglonTotales(String titulo, String pago, double[] total, boolean nulo) {
		NumberFormat formatter = new DecimalFormat("0000");
		StringBuffer renglon = new StringBuffer();
		renglon.append(titulo);

		double mtoTotal = 0;
		for (int i = 0; i < total.length; i++) {
			mtoTotal += total[i];
		}

		if (mtoTotal == 0) {
			return "";
		}
		// Also skipped when only the cashback count is set and totalCero is false.
		if (total[0] == 0 && total[1] == 0 && total[2] == 0 && total[3] == 0 && total[4] == 0
				&& total[5] != 0 && !totalCero) {
			return "";
		}
		this.tituloPrincipal = true;
		renglon.append(pago + Util.NEWLINE);
		renglon.append(TextoEncabezado.COMPRAS.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[1]) + espacioEntreCampo
						+ MyString.stringFormat(ConfiguracionVP
									.getFormatoMonto().format(total[0])
									+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);
		renglon.append(TextoEncabezado.ANULACIONES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[3]) + espacioEntreCampo
							+ MyString.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[2])+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);

		if (total[27] > 0)
			renglon.append(TextoEncabezado.DONACION.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[27]) + espacioEntreCampo
						+ MyString.stringFormat(ConfiguracionVP
								.getFormatoMonto().format(total[26])
								+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);
		if (total[29] > 0)
			renglon.append(TextoEncabezado.DONACION_ANUL.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[29]) + espacioEntreCampo
						+ MyString.stringFormat("-" + ConfiguracionVP
								.getFormatoMonto().format(total[28]) + espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);

		renglon.append(TextoEncabezado.TOTALES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[1] + total[3]) + espacioEntreCampo
						+ MyString.stringFormat(ConfiguracionVP
									.getFormatoMonto().format(total[0] + total[2])
									+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE
									+ finLinea);
		return renglon.toString();
	}

	protected String renglonTotales(String titulo, String pago, double[] total, int[] flag, boolean nulo, String nbComisionCashback) {
		NumberFormat formatter = new DecimalFormat("0000");
		StringBuffer renglon = new StringBuffer();
		boolean noCero = false;
		double totalRecargas = 0;
		double cantidadRecargas = 0;
		double cantTotal = 0;
		double mtoTotal = 0;

		// Visibility sums slot i directly for each position set to 1. With flag1 that is slots 0,
		// 1, 3 and 4, a mix of amounts and counts.
		for (int i = 0; i < flag.length; i++) {
			if (flag[i] == 1) {
				mtoTotal += total[i];
			}
		}

		if (flag[3] == 1 && total[6] != 0
				|| total[7] != 0) {
			noCero = true;
		}
		// Extracredito amounts also force printing here, unlike the other flag overloads.
		if (total[8] != 0
				|| total[10] != 0
				|| total[14] != 0
				|| total[16] != 0
				|| total[19] != 0
				|| total[21] != 0) {
			noCero = true;
		}

		if (mtoTotal == 0 && !totalCero && !noCero) {
			return "";
		}
		// The title goes first, so a caller can put @titulo here and replace it once it knows
		// whether any row printed.
		if (titulo.length() > 0) {
			renglon.append(titulo);
		}
		this.tituloPrincipal = true;
		renglon.append(pago + Util.NEWLINE);
		if (flag[0] == 1)
			renglon.append(TextoEncabezado.COMPRAS.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[1]) + espacioEntreCampo
							+ MyString.stringFormat(ConfiguracionVP
									.getFormatoMonto().format(total[0])
									+ espacioEntreCampo 
									+ moneda,longMaxDeCampo)+ Util.NEWLINE);

		if (flag[1] == 1)
			renglon.append(TextoEncabezado.ANULACIONES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[3]) + espacioEntreCampo
					+ MyString.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[2]) + espacioEntreCampo + moneda, longMaxDeCampo)
					+ Util.NEWLINE);
		
		if (flag[2] == 1 && total[13] > 0)
			renglon.append(TextoEncabezado.DEVOLUCIONES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[13]) + espacioEntreCampo
						+ MyString.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[12])+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);

		if (flag[3] == 1 && total[7] > 0) {
			renglon.append(TextoEncabezado.SERVICIOS_OLB.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[7]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP
								.getFormatoMonto().format(total[6])
								+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);
			cantidadRecargas = total[7];
			totalRecargas = total[6];
		}

		if (flag[4] == 1 && total[5] > 0)
			renglon.append(TextoEncabezado.CASHBACK.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[5]) + espacioEntreCampo
							+ MyString.stringFormat(ConfiguracionVP
									.getFormatoMonto().format(total[4])
									+ espacioEntreCampo 
									+ moneda,longMaxDeCampo)+ Util.NEWLINE);

		// In this overload mode 1 reprints purchases and voids, mode 2 prints both extracredito
		// lines, and any other mode zeroes slots 14-17 of the caller's array.
		switch (flag[5]) {
			case 1:

				renglon.append(TextoEncabezado.COMPRAS.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[1]) + espacioEntreCampo
								+ MyString.stringFormat(ConfiguracionVP
										.getFormatoMonto().format(total[0])
										+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);
				renglon.append(TextoEncabezado.ANULACIONES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[3]) + espacioEntreCampo
										+ MyString.stringFormat("-"
																+ ConfiguracionVP.getFormatoMonto().format(total[2])
																+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);
				break;

			case 2:

				renglon.append(TextoEncabezado.EXTRACREDITO.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[15]) + espacioEntreCampo
								+ MyString.stringFormat(ConfiguracionVP
										.getFormatoMonto().format(total[14])
										+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);
				renglon.append(TextoEncabezado.ANUL_EXTRECREDITO.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[17]) + espacioEntreCampo
								+ MyString.stringFormat("-"
															+ ConfiguracionVP.getFormatoMonto().format(total[16])
															+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);
				break;

			default:
				total[14] = 0;
				total[15] = 0;
				total[16] = 0;
				total[17] = 0;
				break;
		}

		if (total[27] > 0)
			renglon.append(TextoEncabezado.DONACION.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[27]) + espacioEntreCampo
						+ MyString.stringFormat(ConfiguracionVP
								.getFormatoMonto().format(total[26])
								+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);

		if (total[29] > 0)
			renglon.append(TextoEncabezado.DONACION_ANUL.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[29]) + espacioEntreCampo
						+ MyString.stringFormat("-" + ConfiguracionVP
								.getFormatoMonto().format(total[28]) + espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);

		if (total[18] != 0 || total[19] != 0 || total[20] != 0 || total[21] != 0) {
			renglon.append(TextoEncabezado.COMPRA_CUOTAS.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[19]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP
					.getFormatoMonto().format(total[18])
					+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

			renglon.append(TextoEncabezado.ANUL_COMPRA_CUOTAS.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[21]) + espacioEntreCampo
					+ MyString.stringFormat("-"
					+ ConfiguracionVP.getFormatoMonto().format(total[20]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		}

		cantTotal = total[1] + total[3] + total[5] + cantidadRecargas + total[15] + total[17] + total[19] + total[21] + total[27] + total[29];
		mtoTotal = (total[0] + total[4] + totalRecargas + total[14] + total[18] + total[26]) - (total[2] + total[12] + total[16] + total[20] + total[28]);

		renglon.append(TextoEncabezado.TOTALES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(cantTotal) + espacioEntreCampo
						+ MyString.stringFormat(ConfiguracionVP
								.getFormatoMonto().format(mtoTotal)
								+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);

		if (total[8] != 0 || total[9] != 0 || total[10] != 0 || total[11] != 0) {

			renglon.append(TextoEncabezado.PREAUTORIZACION.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[9]) + espacioEntreCampo
							+ MyString.stringFormat(ConfiguracionVP
									.getFormatoMonto().format(total[8])
									+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);

			renglon.append(TextoEncabezado.ANUL_PREAUTORIZACION.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[11]) + espacioEntreCampo
							+ MyString.stringFormat("-"
											+ ConfiguracionVP.getFormatoMonto().format(total[10])
											+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE);
		}

		if (total[24] > 0) {
			renglon.append(TextoEncabezado.COMISIONES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[25]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[24]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		}

		renglon.append(finLinea);
		return renglon.toString();
	}


    /**
     * Prints purchases, voids and totals for one currency, using the currency code (pago) as both
     * heading and amount suffix. It prints even when every value is zero.
     */
    protected String renglonTotalesMonedas(String titulo, String pago,
                                           double[] total, int cryto) {
        NumberFormat formatter = new DecimalFormat("0000");
        NumberFormat formatterMto = null;
        // cryto equal to 1 selects the crypto number format; any other value uses the standard
        // currency format.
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
        // Example: 2 purchases of 0.5 and 1 void of 0.1 give count 3 and amount 0.4.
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
     * Builds the per-lot rows of the bank footer from totalRemesaBanco, lots in sorted key order.
     * Returns {main rows, extracredito rows, extra rows}; piePayment prints index 0 first and
     * index 1 last.
     */
    private String[] totalesPorRemesa(String nombreBanco) {
        StringBuffer pie = new StringBuffer();
        StringBuffer pieExtraC = new StringBuffer();
        StringBuffer pieDolares = new StringBuffer();

        // TreeMap orders keys as strings, so zero-padded keys of equal width sort numerically
        // ("000009" before "000010"), while unpadded ones would not ("10" before "9").
        Map<String, HashMap<String, double[]>> sortedMap = new TreeMap<String, HashMap<String, double[]>>(
                totalRemesaBanco);
        Iterator it = sortedMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            // The printed lot drops leading zeros, for example "000012" becomes "12". A
            // non-numeric key throws NumberFormatException.
            String loteSeccion = String.valueOf(Integer.parseInt((String) e
                    .getKey()));
            pie.append(renglonTotales("", "DEBITO               Lote:"
                    + loteSeccion, totalRemesaBanco
                    .get((String) e.getKey()).get("debito"), this.flag1,
                    "Com.Retiro    "));
            // Optional rows are gated by the bank-wide arrays, but the values printed come from
            // the lot's own entry.
            if (totalDebitoBODescuentoBanco[1] > 0) {
                pie.append(renglonTotales("", "BODescuento DEBITO",
                        totalRemesaBanco.get((String) e.getKey())
                                .get("debito bodescuento")));
            }
            if (totalDebitoJuntosBanco[1] > 0) {
                pie.append(renglonTotales("", "Juntos DEBITO",
                        totalRemesaBanco.get((String) e.getKey())
                                .get("debito juntos")));
            }
            if (totalDebitoProviMillasBanco[1] > 0) {
                pie.append(renglonTotales("", "ProviMillas DEBITO",
                        totalRemesaBanco.get((String) e.getKey())
                                .get("debito provimillas")));
            }
            pie.append(renglonTotales("", "VISA ELECTRON        Lote:"
                    + loteSeccion, totalRemesaBanco
                    .get((String) e.getKey()).get("visa electron"), this.flag0,
                    "Com.Retiro    "));
            // Canje and prepago rows likewise depend on the bank array having printable data.
            if (SettlementUtil.verificarImpresionRenglon(totalDebitoCanjeBanco)) {
                pie.append(renglonTotalCanje("", "Canje de Puntos"
                        + "       Lote:" + loteSeccion, totalRemesaBanco
                        .get((String) e.getKey()).get("debito canje")));
            }
            if (SettlementUtil.verificarImpresionRenglon(totalPrepagoBsBanco)) {
                pie.append(renglonTotales("",
                        "Compra en Bs."
                                + "         Lote:" + loteSeccion, totalRemesaBanco
                        .get((String) e.getKey()).get("compracardsbs")));
            }
            if (SettlementUtil.verificarImpresionRenglon(totalPrepagoDolarBanco)) {
                pie.append(renglonTotales("",
                        "Compra en Dolares"
                                + "     Lote:" + loteSeccion, totalRemesaBanco
                        .get((String) e.getKey()).get("compracarddo")));
            }
            if (SettlementUtil.verificarImpresionRenglon(totalPrepagoEurosBanco)) {
                pie.append(renglonTotales("",
                        "Compra en Euros"
                                + "       Lote:" + loteSeccion, totalRemesaBanco
                        .get((String) e.getKey()).get("compracardeu")));
            }
            pie.append(renglonTotales(
                    "",
                    "CREDITO"
                            + "              Lote:" + loteSeccion, totalRemesaBanco
                    .get((String) e.getKey()).get("credito"), this.flag1,
                    "Com.Retiro    "));
            if (totalCreditoBODescuentoBanco[1] > 0) {
                pie.append(renglonTotales("", "BODescuento CREDITO",
                        totalRemesaBanco.get((String) e.getKey())
                                .get("credito bodescuento")));
            }
            if (totalCreditoJuntosBanco[1] > 0) {
                pie.append(renglonTotales("", "Juntos CREDITO",
                        totalRemesaBanco.get((String) e.getKey())
                                .get("credito juntos")));
            }
            if (totalCreditoProviMillasBanco[1] > 0) {
                pie.append(renglonTotales("", "ProviMillas CREDITO",
                        totalRemesaBanco.get((String) e.getKey())
                                .get("credito provimillas")));
            }
            if (totalAmexBanco[1] > 0) {
                pie.append(renglonTotales("", "AMERICAN EXPRESS     Lote:"
                        + loteSeccion, totalRemesaBanco
                        .get((String) e.getKey()).get("amex"), this.flag1,
                        "Com.Retiro    "));
            }
            pie.append(renglonTotales(
                    "",
                    "TICKET ALIMENTACION Lote:" + loteSeccion, totalRemesaBanco
                            .get((String) e.getKey()).get("ticket")));

            // The private-credit row combines the total, private and others entries of the lot
            // through SettlementUtil.calcularMontoCP.
            if (totalCredPrivBanco[0] > 0 || totalCredPrivBanco[1] > 0) {
                double[] auxCPT = totalRemesaBanco.get((String) e
                        .getKey()).get("credito privado total");
                double[] auxCP = totalRemesaBanco
                        .get((String) e.getKey()).get("credito privado");
                double[] auxOtros = totalRemesaBanco.get(
                        (String) e.getKey()).get("credito otros");
                // The combined array is printed with flag1 and the withdrawal-commission label,
                // like the other card rows.
                double[] aux = SettlementUtil.calcularMontoCP(auxCPT, auxCP,
                        auxOtros);
                pie.append(renglonTotales("", "CREDITO PRIVADO      Lote:"
                        + loteSeccion, aux, this.flag1, "Com.Retiro    "));
            }
            SettlementUtil.verificarImpresionRenglon(totalRemesaBanco.get(
                    (String) e.getKey()).get("extracredito"));
            // Extracredito rows go into the separate buffer, so piePayment prints them after the
            // bank TOTAL row.
            if (totalExtracreditoBanco[15] > 0
                    || totalExtracreditoBanco[17] > 0) {
                double[] auxExtraC = totalRemesaBanco.get(
                        (String) e.getKey()).get("extracredito");
                if (SettlementUtil.verificarImpresionRenglon(auxExtraC)) {
                    pieExtraC.append(renglonTotales("",
                            "EXTRACREDITO"
                                    + "    Lote:" + loteSeccion, totalRemesaBanco
                            .get((String) e.getKey()).get("extracredito"),
                            this.flagE, "Com.Retiro    "));
                }
            }
            double[] auxO2D = totalRemesaBanco.get(
                    (String) e.getKey()).get("c2p");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("",
                        "COMMERCE TO PERSON"
                                + "   Lote:" + loteSeccion, auxO2D));
            }
            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "zelle");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("", "ZELLE"
                        + "   Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "p2c");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("",
                        "PERSON TO COMMERCE"
                                + "   Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "librepagobs");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("", "LIBREPAGO VES"
                        + "      Lote:" + loteSeccion, auxO2D));
            }
            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "librepagodo");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("",
                        "LIBREPAGO USD"
                                + "    Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "librepagoeu");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("",
                        "LIBREPAGO EUR"
                                + "    Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "criptomoneda");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("", "CRIPTOMONEDAS"
                        + "        Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "petroapp");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("", "PETRO"
                        + "         Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "petroqpon");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotalesCripto("", "PETROQPON"
                        + "         Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "presidentsbs");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("", "BANPLUS PAY Bs." + "      Lote:"
                        + loteSeccion, auxO2D));
            }
            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "presidentsdo");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("", "BANPLUS PAY Dolar"
                        + "    Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "presidentseu");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("", "BANPLUS PAY Euros"
                        + "    Lote:" + loteSeccion, auxO2D));
            }

            auxO2D = totalRemesaBanco.get((String) e.getKey()).get(
                    "veritrans");
            if (SettlementUtil.verificarImpresionRenglon(auxO2D)) {
                pie.append(renglonTotales("", "CREDITO INMEDIATO"
                        + "    Lote:" + loteSeccion, auxO2D));
            }

            pie.append(renglonTotales("",
                    "EFECTIVO"
                            + "             Lote:" + loteSeccion, totalRemesaBanco
                    .get((String) e.getKey()).get("efectivo"), this.flag2,
                    "Com.Retiro    "));

            if (totalBioPagoBanco[0] > 0 || totalBioPagoBanco[2] > 0) {
                pie.append(renglonTotales("", "BIOPAGO"
                        + "              Lote:" + loteSeccion, totalRemesaBanco
                        .get((String) e.getKey()).get("biopago"), this.flag6,
                        ""));
            }
            if (totalGiftCards[1] > 0 || totalGiftCards[3] > 0
                    || totalGiftCards[7] > 0) {
                pie.append(renglonTotales("", "GIFTCARDS"
                        + "            Lote:" + loteSeccion, totalRemesaBanco
                        .get((String) e.getKey()).get("recargaplata"),
                        this.flag7, ""));
            }

            pie.append(renglonTotales("", "OTROS MEDIOS"
                    + "         Lote:" + loteSeccion, totalRemesaBanco
                    .get((String) e.getKey()).get("otros medios"), this.flag2,
                    "Com.Retiro    "));

            // The verifier code is printed between dashed lines under the lot, when the bank has
            // an acquirer name and a matching key exists.
            if (listCodVerificadorLotes.size() > 0) {
                if (sistConfiguracion.getAdquiriente(nombreBanco).length() > 0) {
                    // Example: acquirer "ACQ" and lot "12" give key "ACQ000012", the same form
                    // armarCodVerificador stores.
                    String keyCV = sistConfiguracion.getAdquiriente(nombreBanco) + formatter.format(Integer.parseInt(loteSeccion));
                if (listCodVerificadorLotes.containsKey(keyCV)) {
                    pie.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
                    pie.append(" CODIGO VERIFICADOR " + listCodVerificadorLotes.get(keyCV) + Util.NEWLINE);
                    pie.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
                    // Removing the entry means a second bank or lot with the same key will not
                    // print the code again.
                    listCodVerificadorLotes.remove(keyCV);
                }
            }
            }

        }

        // Index 2 comes from pieDolares; piePayment prints it only when longer than one character.
        String[] respuesta = new String[3];
        respuesta[0] = pie.toString();
        respuesta[1] = pieExtraC.toString();
        respuesta[2] = pieDolares.toString();
        return respuesta;
    }


    /**
     * Lists product quantities under a heading. Each name is padded to 25 characters and its
     * quantity printed with seven digits; an empty map returns "", with no heading and no
     * finLinea.
     */
    protected String detalleProductos(String encabezado, Map total) {
        StringBuffer retorno = new StringBuffer();
        NumberFormat formatter = new DecimalFormat("0000000");
        if (!total.isEmpty()) {
            retorno.append(encabezado + Util.NEWLINE);
        }
        Iterator it = total.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            // Values must be numeric strings, as actualizarProductos stores them.
            int cantidad = Integer.parseInt((String) e.getValue());
            retorno.append(MyString.stringFormatRight((String) e.getKey(), 25)
                    + formatter.format(cantidad) + Util.NEWLINE);
        }
        if (!total.isEmpty()) {
            retorno.append(finLinea);
        }
        return retorno.toString();
    }

  /**
   * Método para construir el reporte de totales para banco
   * 
   * @param nombreBanco String nombre del banco cuyo detalle se construye
   */
  private String detalleBanco(String nombreBanco) {
    // Builds the per-bank detail: credit brands, meal vouchers, private credit, extracredito,
    // crypto, petro, gift cards, card programs and products. Each titled section is marked with
    // @titulo, which becomes the section title only if one of its rows printed a heading.
    StringBuffer detalle = new StringBuffer();
    StringBuffer titulo = new StringBuffer();
    boolean escribirTitulo = false;

    int cantCategorias = 0;
    boolean conBanco = true;
    // Card-program sections, payment sections and banks configured not to print get the plain
    // title wording.
    if (!sistConfiguracion.isPrintBanco(nombreBanco) || nombreBanco.toUpperCase().indexOf("CARDS") > -1
        || nombreBanco.toUpperCase().indexOf("PAGOS") > -1) {
      conBanco = false;
    }
    titulo.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
    titulo.append(conBanco ? "     DETALLES TOTALES BANCO" : "        DETALLES TOTALES");
    titulo.append(Util.NEWLINE);
    titulo.append(Util.formatMsg(nombreBanco.toUpperCase(), " ", 32, 'R'));
    titulo.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
    // The flag is cleared before the first section so that its test reflects only rows printed
    // below.
    tituloPrincipal = false;

    // Inicializar el campo del titulo principal

    tituloPrincipal = false;

    // Only one placeholder exists at a time: each one is replaced before the next section appends
    // its own.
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
    // With no heading printed, the placeholder is removed.
    detalle = new StringBuffer(Util.replace(detalle.toString(), "@titulo",
        (tituloPrincipal ? "CREDITO" + Util.NEWLINE + finLinea : "")));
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

    // Extracredito, crypto and petro print their own headings and force tituloPrincipal, which
    // affects no pending placeholder.
    if (totalExtracreditoBanco[15] > 0 || totalExtracreditoBanco[17] > 0) {
      tituloPrincipal = true;
      detalle.append(renglonTotales("", "EXTRACREDITO", totalExtracreditoBanco, flagE, "Com.Retiro    "));
    }

    // Crypto lists one currency row per entry of the bank map, in HashMap order.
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

    if (totalGiftCardsBanco[1] > 0 || totalGiftCardsBanco[3] > 0 || totalGiftCardsBanco[7] > 0) {
      escribirTitulo = true;
      detalle.append(renglonTotales("", "GIFTCARDS", totalGiftCardsBanco, flag7, true, " "));
    }

    boolean canjes = SettlementUtil.verificarImpresionRenglon(totalDebitoCanjeBanco);
    boolean compras = SettlementUtil.verificarImpresionRenglon(totalPrepagoBsBanco);

    // Canje or prepago data shows the card row under the private-debit title, followed by the
    // canje and purchase rows that have data.
    if (canjes || compras) {
      tituloPrincipal = true;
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
    // The title block is returned only together with a non-empty detail.
    if (detalle.length() == 0) {
      return "";
    }
    return titulo + detalle.toString();
  }

  /**
   * Método para construir el reporte de resumen para agregar al archivo de texto
   * 
   * @return de los totales
   */
  private String archivoResumenBanco(String banco) {
    // Writes summary-file lines for the bank, one per lot and product with data, in sorted lot
    // order. The alternative payment types are written once, with the first lot.
    StringBuffer resumen = new StringBuffer();
    boolean otros = true;
    // deben ir ordenadas por lote-seccion
    Map<String, HashMap<String, double[]>> sortedMap = new TreeMap(totalRemesaBanco);
    Iterator it = sortedMap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry e = (Map.Entry) it.next();
      // The lot key must be numeric; it is reprinted with six digits in insertarTotalResumen.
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
          insertarTotalResumen(banco, formaPago, "CARDS", totalRemesaBanco.get((String) e.getKey()).get("compracardsbs"),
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
        // Configured types with no accumulator in otrosMediosMap are skipped; the zero array built
        // for each type is then replaced by the stored one.
        double[] totalMedio = null;
        Iterator<String> itr2 = sistConfiguracion.getTiposOtrosMedios().keySet().iterator();
        while (itr2.hasNext()) {
          String tipo = itr2.next();
          totalMedio = new double[MAX_AMOUNT];
          System.arraycopy(valorInicial, 0, totalMedio, 0, MAX_AMOUNT);
          if (otrosMediosMap.containsKey(tipo)) {
            totalMedio = otrosMediosMap.get(tipo);
            resumen.append(insertarTotalResumen(banco, "PAGOS OTROS MEDIOS", tipo, totalMedio, loteSeccion));
          }
        }
        // Cleared after the first lot, so these lines are not repeated for later lots.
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
    // Formats one pipe-delimited summary line: bank (20), form (20) and type (40) padded, then
    // count and amount pairs for purchases, voids, services and cashback, then the lot with six
    // digits.
    StringBuffer retorno = new StringBuffer();
    NumberFormat formatterCantidad = new DecimalFormat("000000");
    NumberFormat formatterMonto = new DecimalFormat("000000000000");
    NumberFormat formatterLote = new DecimalFormat("000000");
    // Only slots 0-7 decide whether the line is written; a product with data only in higher slots
    // produces nothing.
    if (total[0] != 0 || total[1] != 0 || total[2] != 0 || total[3] != 0 || total[4] != 0 || total[5] != 0
        || total[6] != 0 || total[7] != 0) {
      retorno.append(MyString.stringFormatRight(banco, 20) + "|");
      retorno.append(MyString.stringFormatRight(forma, 20) + "|");
      retorno.append(MyString.stringFormatRight(tipo, 40) + "|");
      retorno.append(formatterCantidad.format(total[1]) + "|");
      // Amounts are written in hundredths with twelve digits. For example, 1234.50 gives 123450,
      // printed as 000000123450, using DecimalFormat's default half-even rounding.
      retorno.append(formatterMonto.format(total[0] * 100) + "|");
      retorno.append(formatterCantidad.format(total[3]) + "|");
      retorno.append(formatterMonto.format(total[2] * 100) + "|");
      retorno.append(formatterCantidad.format(total[7]) + "|");
      retorno.append(formatterMonto.format(total[6] * 100) + "|");
      retorno.append(formatterCantidad.format(total[5]) + "|");
      retorno.append(formatterMonto.format(total[4] * 100) + "|");
      // The lot must parse as an integer; "12" prints as 000012.
      retorno.append(formatterLote.format(Integer.parseInt(lote)) + Util.NEWLINE);
    }
    return retorno.toString();
  }


  /**
   * Adds an amount at index and one count at index+1 for a card name with no named branch, in the
   * per-bank others map.
   */
  protected void actualizarOtros(int index, double monto, String cardname) {
    double totales[] = null;
    if (totalCreditoOtrosBanco.containsKey(cardname)) {
      totales = totalCreditoOtrosBanco.get(cardname);
    } else {
      totales = new double[MAX_AMOUNT];
      System.arraycopy(valorInicial, 0, totales, 0, MAX_AMOUNT);
    }
    totales[index] += monto;
    totales[index + 1] += 1;
    totalCreditoOtrosBanco.put(cardname, totales);
  }

    /**
     * Metodo encargado de formar el detalle criptomoneda
     * 
     * @return String
     */
    private String detalleCriptomoneda(){
        // Lists the cross-bank crypto totals, one row per currency in HashMap order, under their
        // own heading. A dashed line closes it when no exchange lines were seen.
        StringBuffer detalle = new StringBuffer();
        StringBuffer encabezado = new StringBuffer();
        encabezado.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
        encabezado.append(" TOTALES DETALLADOS CRIPTOMONEDA " + Util.NEWLINE);
        encabezado.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
        tituloPrincipal = true;
        String tipoMoneda = "";
        double[] totales = null;

        // Each currency row uses the crypto number format, because the last argument is 1.
        for(Map.Entry<String, double[]> e: totalCriptoGeneral.entrySet()){
            tipoMoneda = e.getKey();
            totales = e.getValue();
            detalle.append(renglonTotalesMonedas("", tipoMoneda, totales, 1));
        }
        
        // The heading is added only when at least one row was built.
        if (detalle.length() > 0 && !detalle.toString().equals("@titulo")) {
            detalle = new StringBuffer(encabezado.toString() + detalle.toString());
        }
        // Together with the test in detalleConsolidado, exactly one closing dashed line is written
        // when flagCambio is false.
        if(!flagCambio)
            detalle.append(MyString.repeat('-', longGuiones));
        return detalle.toString();
    }

    /*
     * Se procede a calcular los totales y formar el mensaje para consolidar 
     */
    private String detalleConsolidado(){
        // Builds the detailed consolidated breakdown from the run-wide arrays: private debit,
        // credit brands, meal vouchers, private credit, extracredito and crypto. Each titled
        // section is marked with @titulo and given its title only if a row in it printed.
        StringBuffer detalle = new StringBuffer();
        StringBuffer encabezado = new StringBuffer();
        encabezado.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);
        encabezado.append(" TOTALES DETALLADOS CONSOLIDADO " + Util.NEWLINE);
        encabezado.append(MyString.repeat('-', longGuiones) + Util.NEWLINE);

        tituloPrincipal = false;
        //Se procede a calcular los totales de tarjetas de debito
        detalle.append(renglonTotales("@titulo", "CARDS", totalCards, flag1, true, ""));
        detalle = new StringBuffer(Util.replace(detalle.toString(), "@titulo", tituloPrincipal ? "DEBITO PRIVADO" + Util.NEWLINE + finLinea : ""));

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
        // A fresh placeholder is appended for the meal-voucher section and replaced right after
        // its two rows.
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
                totales = e.getValue();
                detalle.append(renglonTotalesMonedas("", tipoMoneda, totales, 1));
            }
        }
        
        // The heading is added only when some detail exists.
        if (detalle.length() > 0 && !detalle.toString().equals("@titulo")) {
            detalle = new StringBuffer(encabezado.toString() + detalle.toString());
        }
        // The dashed line is added here unless exchange lines were seen, or unless both crypto and
        // petro occurred, in which case detalleCriptomoneda closes the report instead.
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
        // Reads the current transaction from campos, so it must be called after campos is loaded
        // and before it changes.
        datos[0] = campos[22];
        datos[1] = campos[4];
        // The reference kept at index 3 is campos[7] for code 136 and campos[8] otherwise; voids
        // must match it through campos[8].
        if(campos[0].equals("136"))
            datos[3] = campos[7];
        else
            datos[3] = campos[8];

        // For code 181, ajuste must hold campos[8] with a value containing '|'. A missing key or
        // separator throws an exception here.
        if(campos[0].equals("181")){
            String tmp = ajuste.get(campos[8]);
            datos[2] = tmp.substring(0,tmp.indexOf('|'));
        }
        else if(campos[0].equals("136")){
            datos[2] = campos[4];
        }

        // The same row is added to the run-wide and per-bank waiter maps. reporteMesero parses
        // index 2 with Double.parseDouble, and it is set only for codes 181 and 136.
        procesarTransaccion(detalleMesero, datos);
        procesarTransaccion(detalleMeseroBanco, datos);
    }

    /**
     * 
     * @param detalle
     * @param datos
     */
    private void procesarTransaccion(Map<String, Vector<String[]>> detalle, String[] datos){
        // Adds the row under the waiter in campos[27]; for code 163 it instead removes that
        // waiter's first row whose reference equals campos[8].
        boolean salir = false;
        int i = 0;
        Vector<String[]> txnMesero = new Vector();
        // Only an existing waiter's rows are searched; a void for an unknown waiter stores an
        // empty list for that waiter.
        if(detalle.containsKey(campos[27])){
            txnMesero = detalle.get(campos[27]);
            //Evaluar si la transaccion a incluir es una anulacion
            if(campos[0].equals("163")){
                // The loop stops at the first match, so duplicate references lose only one row per
                // void.
                while(!salir && (i < txnMesero.size())){
                    String[] ref = txnMesero.get(i);
                    if(ref.length > 0){
                        //Evaluar si se encuentra en el mapa de reportes, el numero de
                        //referencia que se va a anular
                        if(ref[3].equals(campos[8])){
                            //Se remueve el numero de referencia anulado
                            txnMesero.remove(i);
                            salir = true;
                        }
                        i++;
                    } else {
                        salir = true;
                    }
                }
            }
        }
        // Voids are never stored as rows.
        if(!campos[0].equals("163"))
            txnMesero.add(datos);
        // The list is stored back even when it is empty.
        detalle.put(campos[27], txnMesero);
    }

    /**
     * 
     * @param banco
     * @param meseroMap
     * @return String
     */
    private String reporteMesero(String banco, Map<String, Vector<String[]>> meseroMap){
        // Prints tips per waiter in waiter-key order. Each transaction shows waiter and reference,
        // then tip and total, followed by a total per waiter and a grand total of tips.
        NumberFormat formatterMesero = new DecimalFormat("0000");
        StringBuffer detalle = new StringBuffer();
        String propina = "";
        String mesero = "";
        double propinaTxn = 0.0;
        double totalMesero = 0.0;
        double totalPropina = 0.0;
        Vector<String[]> txns = new Vector();
        detalle.append(Util.NEWLINE);
        detalle.append(banco.equals("")?"":MyString.repeat('-',longGuiones)+Util.NEWLINE);
        detalle.append("  REPORTE DETALLADO POR MESERO  " + Util.NEWLINE);
        detalle.append(sistConfiguracion.isPrintBanco(banco) ?
                Util.formatMsg(banco, " ", 32, 'R'):(banco.equals("")?"":Util.formatMsg("BANCO " + banco, " ", 32, 'R')));
        detalle.append(MyString.repeat('-',longGuiones) + Util.NEWLINE + Util.NEWLINE);
        detalle.append("MESERO                       REF" + Util.NEWLINE);
        detalle.append("PROPINA                    TOTAL" + Util.NEWLINE);
        detalle.append(MyString.repeat('-',longGuiones) + Util.NEWLINE + Util.NEWLINE);
        DecimalFormat formatterMonto = ConfiguracionVP.getFormatoMonto();
        // TreeMap sorts waiter keys as strings, so "10" comes before "9" unless keys are
        // zero-padded.
        Map<String, Vector<String[]>> mapOrdenado = new TreeMap(meseroMap);
        Set<String> referenciaMap = mapOrdenado.keySet();
        Iterator<String> it = referenciaMap.iterator();
        while(it.hasNext()){
            //Incializacion de totales
            totalMesero = 0.0;
            //Se procede a buscar los mesero que tuvieron transacciones
            mesero = it.next();
            txns = meseroMap.get(mesero);
            for(int i = 0; i < txns.size(); i++){
                //Obtener los datos de la transaccion
                String[] ref = txns.get(i);
                // Waiter keys must parse as integers. For example, "7" prints as 0007; the
                // formatted value replaces the loop variable, which still parses on the next use.
                mesero = formatterMesero.format(Integer.parseInt(mesero));
                detalle.append(mesero + MyString.stringFormat(ref[0], 28) + Util.NEWLINE);
                // Tip = total minus amount without tip. For example, 115.00 and 100.00 give 15.00;
                // the total column is padded to fill 32 characters after the tip.
                propinaTxn = Double.parseDouble(ref[1])-Double.parseDouble(ref[2]);
                propina = formatterMonto.format(propinaTxn);
                totalMesero += propinaTxn;
                detalle.append(propina +
                        MyString.stringFormat(formatterMonto.format(Double.parseDouble(ref[1])),32-propina.length()) +
                        Util.NEWLINE + Util.NEWLINE);
            }
            // The waiter's total sums only tips, not sale amounts.
            detalle.append("TOTAL " + formatterMesero.format(Integer.parseInt(mesero)) +
                    "  Bs" + MyString.stringFormat(formatterMonto.format(totalMesero), 18) +
                    Util.NEWLINE + Util.NEWLINE);
            totalPropina += totalMesero;
        }
        // The final line sums the tips of every waiter listed.
        detalle.append("MONTO TOTAL Bs" +
                MyString.stringFormat(formatterMonto.format(totalPropina), 18) +
                Util.NEWLINE + Util.NEWLINE);
        return detalle.toString();
    }

}
