package ve.com.megasoft.reporte;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;

/**
 * Abstract base for settlement reports. Most totals come in pairs, a general array and a "Banco"
 * array of the same length, so a new category needs both.
 */
public abstract class SettlementReport {
    private static final Logger log = LogManager.getLogger(SettlementReport.class);

    /**
     * Length of campos, so any field index used with it must stay in the range 0 to 39.
     */
    public static final int TAGS = 40;
    protected static final String OTROS_MEDIOS = "PAGOS OTROS MEDIOS";
    /**
     * Length of every total array and of valorInicial. Every INDICE_ constant must stay below it;
     * the largest, 28, leaves one free slot.
     */
    public static final int MAX_AMOUNT = 30;

    /**
     * The INDICE_ values are fixed positions inside the MAX_AMOUNT-long total arrays, so they must
     * be read the same way in every array.
     */
    protected static final int INDICE_COMPRA_CASHBACK = 4;
    protected static final int INDICE_COMISION_CASHBACK = 24;
    protected static final int INDICE_DONACIONES = 26;
    protected static final int INDICE_DONACIONES_ANULACION = 28;

    /**
     * Default widths that subclasses may override. With one separator space, a 17-wide field plus
     * an 11-wide text comes to 29 columns.
     */
    protected int longGuiones = 34;
    protected String espacioEntreCampo = " ";
    protected int longMaxDeCampo = 17;
    protected int longMaxDeTexto = 11;
    protected boolean indicaFecha = false;
    protected String moneda;
    protected ConfiguracionVP sistConfiguracion;
    protected ConfiguracionCripto configuracionCrypto;
    protected ConfiguracionPetro configuracionPetro;
    protected FormateadorTransacciones formateadorTransacciones = new FormateadorTransacciones();
    protected String vtId;
    protected boolean precierre;
    protected String fechaContable = "";
    /**
     * This is captured once, at construction. A report built before midnight and printed after it
     * still carries the earlier date.
     */
    protected Date today = new Date();
    protected String finLinea = "";
    protected int tipoReporte = 13;
    protected String archivoDetalle;
    protected String textoArchivoResumen = "";
    protected Map<String, String> transCodeProceso = new HashMap<>();
    protected Map<String, String> completitud = new HashMap<>();
    protected Map<String, String> ajuste = new HashMap<>();
    /**
     * These maps are raw types, so values come out as Object and each reader has to cast to the
     * type that was put in.
     */
    protected Map transaccionMap = new HashMap();
    protected Map<String, Integer> lotesMap = new HashMap<>();
    /**
     * This is null until the constructor reads it, and stays null if configuration loading fails.
     */
    protected Map tiposOtrosMedios;
    protected String tipoOtrosMedios = "";
    protected ArrayList<String> listaTrx = new ArrayList<>();
    protected StringBuffer body = new StringBuffer();
    protected String[] campos = new String[TAGS];
    protected String nombreEmpresa = null;
    protected String localidad = null;
    protected String rif = null;
    protected boolean canjeProducto = false;

    /**
     * This must equal the sum of lonFieldBlqVerificador: 30 + 3 + 6 = 39. Change both together.
     */
    private static final int lonBlqVerificador = 39;
    private static final int[] lonFieldBlqVerificador = {30, 3, 6};

    private boolean tituloPrincipal = false;
    protected int cantBancos = 0;
    protected boolean totalCero = false;
    private Map<String, String> tiposTrx = new HashMap<>();
    /**
     * This pads counts to six digits, so 42 prints as "000042". Values above 999999 print in full
     * and widen the line.
     */
    protected NumberFormat formatter = new DecimalFormat("000000");

    /**
     * SimpleDateFormat is not thread-safe. This holds one instance per report, which must not be
     * shared across threads.
     */
    private SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    protected double[] valorInicial = new double[MAX_AMOUNT];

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
     * This is a two-slot holder. Slot 0 is a double[MAX_AMOUNT] and slot 1 a String, and readers
     * cast each slot by position.
     */
    protected Object[] caracteristicaPago = {new double[MAX_AMOUNT], ""};
    protected double[] totalPagoVisa = new double[MAX_AMOUNT];
    protected double[] totalPagoMaster = new double[MAX_AMOUNT];
    protected double[] totalPagoVisaBanco = new double[MAX_AMOUNT];
    protected double[] totalPagoMasterBanco = new double[MAX_AMOUNT];
    private String encAfil = "";
    protected Map<String, String> correspondencia = new HashMap<>();
    protected Map<String, double[]> otrosMediosMap = new HashMap<>();
    protected Map totalProductos = new HashMap();
    protected Map totalProductosBanco = new HashMap();
    private Map<String, Vector<String[]>> detalleMesero = new HashMap<>();
    private Map<String, Vector<String[]>> detalleMeseroBanco = new HashMap<>();
    protected boolean flagOtros = false;
    protected boolean p2cMoneda = false;
    public boolean flagCambio = false;
    public boolean flagEmpty = true;
    public boolean flagMoneda = false;
    public boolean flagCripto = false;
    public boolean flagPetro = false;
    protected Map<String, HashMap<String, double[]>> totalRemesaBanco = new HashMap<>();
    protected Map<String, double[]> totalCreditoOtrosBanco = new HashMap<>();
    /**
     * LinkedHashMap keeps currencies in the order they were first added, so per-currency totals
     * print in a stable order.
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
     * The crypto and petro maps are plain HashMaps, so their iteration order, and the order their
     * lines print in, is unspecified.
     */
    protected Map<String, double[]> totalCriptoMoneda = new HashMap<>();
    protected Map<String, double[]> totalCriptoMonedaBanco = new HashMap<>();
    protected Map<String, double[]> totalCriptoGeneral = new HashMap<>();
    protected Map<String, double[]> totalPetroMoneda = new HashMap<>();
    protected Map<String, double[]> totalPetroMonedaBanco = new HashMap<>();
    protected Map<String, double[]> totalPresidentsMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalPresidentsMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalLibrePagoMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalLibrePagoMonedaBanco = new LinkedHashMap<>();
    protected Map<String, double[]> totalCardsMoneda = new LinkedHashMap<>();
    protected Map<String, double[]> totalCardsMonedaBanco = new LinkedHashMap<>();
    protected Map<String, String> listCodVerificadorLotes = new HashMap<>();
    protected String codVerificadorLote = "";

    //Arrays de visionado
    protected int[] flag0 = {1, 1, 0, 0, 1, 0};
    /**
     * Every visionado array has six positions read by index, and the values used are 0, 1 and 2. A
     * new array needs the same length and the same meaning per position.
     */
    protected int[] flag1 = {1, 1, 0, 1, 1, 0};
    protected int[] flag2 = {0, 0, 0, 1, 0, 0};
    protected int[] flag3 = {1, 0, 0, 0, 0, 0};
    protected int[] flag4 = {1, 1, 0, 0, 0, 0};
    protected int[] flagE = {0, 0, 0, 0, 0, 1};
    protected int[] flag5 = {1, 1, 0, 0, 1, 2};
    protected int[] flag6 = {1, 1, 0, 0, 0, 0};
    protected int[] flag7 = {1, 1, 0, 1, 0, 0};

    /**
     * This loads both the crypto and the petro configuration from the same path before anything
     * else. If either call throws, the early return leaves vtId null, indicaFecha false and
     * tiposOtrosMedios null, and inicializarTotalesConsolidados never runs.
     */
    public SettlementReport(ConfiguracionVP sistConfiguracion, String vtId) {
        log.info("constructor");
        this.sistConfiguracion = sistConfiguracion;
        try {
            // If this first call throws, configuracionPetro is never assigned and stays null.
            configuracionCrypto = ConfiguracionCripto.getInstance(sistConfiguracion.getRutaConf());
            configuracionPetro = ConfiguracionPetro.getInstance(sistConfiguracion.getRutaConf());
        } catch (Exception e) {
            // sin esta configuracion se omite el resto de la inicializacion
            return;
        }

        // Only the value 1 turns dates on; any other value leaves indicaFecha false.
        if (sistConfiguracion.getImprimeFechaTrx() == 1) {
            indicaFecha = true;
        }
        // This is assigned after configuration loading, so it is set only when both configurations
        // loaded.
        this.vtId = vtId;

        tiposOtrosMedios = this.sistConfiguracion.getTiposOtrosMedios();

        // This zeroing runs before inicializarTotalesConsolidados, so that method always sees
        // valorInicial as MAX_AMOUNT zeros.
        for (int i = 0; i < valorInicial.length; i++) {
            valorInicial[i] = 0.00;
        }
        // This must stay last, because it runs after valorInicial is zeroed and tiposOtrosMedios
        // has been read.
        inicializarTotalesConsolidados();
    }

}
