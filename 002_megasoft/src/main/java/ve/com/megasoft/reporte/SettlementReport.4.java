package ve.com.megasoft.reporte;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.UtilFile;

/*
 * Base for settlement reports. Holds the per-payment-method accumulator arrays
 * and maps, fills the method-to-label mapping, loads the complement and
 * adjustment files, and resets the consolidated totals.
 */
public abstract class SettlementReport {

	private static final Logger log = LogManager
			.getLogger(SettlementReport.class);

	protected ConfiguracionVP sistConfiguracion;
	protected String archivoDetalle;

	protected Map<String, String> completitud = new HashMap<String, String>();
	protected Map<String, String> ajuste = new HashMap<String, String>();

	/**
	 * Every reset in this class copies this array's first 30 slots into the target, so it must
	 * stay at least 30 long. Being protected, a subclass could change its contents, and every
	 * later reset would copy those values.
	 */
	protected double[] valorInicial = new double[30]; // Valores nulos inicializados en 0

	/**
	 * Each accumulator has 30 slots. The resets copy exactly 30 elements, so shrinking any of
	 * these arrays would make System.arraycopy throw IndexOutOfBoundsException.
	 */
	protected double[] totalDebito = new double[30];
	protected double[] totalDebitoDivisa = new double[30];
	protected double[] totalDebitoJuntos = new double[30];
	protected double[] totalDebitoProviMillas = new double[30];
	protected double[] totalDebitoBODescuento = new double[30];
	protected double[] totalDebitoPuntosVerdes = new double[30];
	protected double[] totalDebitoCanje = new double[30];
	protected double[] totalPuntosCanje = new double[30];
	protected double[] totalPrepagoBs = new double[30];
	protected double[] totalPrepagoDolar = new double[30];
	protected double[] totalPrepagoEuros = new double[30];
	protected double[] totalPresidentsBs = new double[30];
	protected double[] totalPresidentsDolar = new double[30];
	protected double[] totalPresidentsEuros = new double[30];
	protected double[] totalLibrePagoBs = new double[30];
	protected double[] totalLibrePagoDolar = new double[30];
	protected double[] totalLibrePagoEuros = new double[30];
	protected double[] totalZelle = new double[30];
	protected double[] totalPetroQpon = new double[30];
	protected double[] totalCredito = new double[30];
	protected double[] totalVerificacionTransf = new double[30];
	protected double[] totalCreditoDivisa = new double[30];
	protected double[] totalCreditoJuntos = new double[30];
	protected double[] totalCreditoProviMillas = new double[30];
	protected double[] totalCreditoBODescuento = new double[30];
	protected double[] totalCreditoPuntosVerdes = new double[30];
	protected double[] totalCreditoFinanciamiento = new double[30];
	protected double[] totalCreditoCuotasBanco = new double[30];
	protected double[] totalCredPriv = new double[30];
	protected double[] totalCredLocatel = new double[30];
	protected double[] totalCredSambil = new double[30];
	protected double[] totalCredSigo = new double[30];
	protected double[] totalCredRattan = new double[30];
	protected double[] totalCredEpa = new double[30];
	protected double[] totalCredOtros = new double[30];
	protected double[] totalCheque = new double[30];
	protected double[] totalC2P = new double[30];
	protected double[] totalC2PDivisa = new double[30];
	protected double[] totalP2C = new double[30];
	protected double[] totalP2CDivisa = new double[30];
	protected double[] totalCripto = new double[30];
	protected double[] totalPetro = new double[30];
	protected double[] totalEfectivo = new double[30];
	protected double[] totalCards = new double[30];
	protected double[] totalGiftCards = new double[30];
	protected double[] totalExtracredito = new double[30];
	protected double[] totalComisionCashback = new double[30];
	protected double[] totalDonaciones = new double[30];
	protected double[] totalOtrosMedios = new double[30];
	protected double[] totalVisa = new double[30];
	protected double[] totalVisaDivisa = new double[30];
	protected double[] totalVisaJuntos = new double[30];
	protected double[] totalVisaProviMillas = new double[30];
	protected double[] totalVisaBODescuento = new double[30];
	protected double[] totalVisaPuntosVerdes = new double[30];
	protected double[] totalVisaFinanciamiento = new double[30];
	protected double[] totalVisaCompraCuotas = new double[30];
	protected double[] totalMaster = new double[30];
	protected double[] totalMasterDivisa = new double[30];
	protected double[] totalMasterJuntos = new double[30];
	protected double[] totalMasterProviMillas = new double[30];
	protected double[] totalMasterBODescuento = new double[30];
	protected double[] totalMasterPuntosVerdes = new double[30];
	protected double[] totalMasterFinanciamiento = new double[30];
	protected double[] totalAmex = new double[30];
	protected double[] totalAmexFinanciamiento = new double[30];
	protected double[] totalDiners = new double[30];
	protected double[] totalAmexLocatelFinanciamiento = new double[30];
	protected double[] totalAmexSambilFinanciamiento = new double[30];
	protected double[] totalCesta = new double[30];
	protected double[] totalCestaDivisa = new double[30];
	protected double[] totalSodexho = new double[30];
	protected double[] totalSodexhoDivisa = new double[30];
	protected double[] totalVisaElectron = new double[30];
	protected double[] totalVisaElectronDivisa = new double[30];
	protected double[] totalTicket = new double[30];
	protected double[] totalTicketDivisa = new double[30];
	protected double[] totalLealtad = new double[30];

	/**
	 * Maps a payment-method key to its report label. Many keys share one label, so totals for,
	 * say, "DEBITO" and "BCACOMUNIT" end up under "Debito Maestro".
	 */
	protected Map<String, String> correspondencia = new HashMap<String, String>();
	/**
	 * One accumulator per configured other-means type, keyed the same as in correspondencia.
	 */
	protected Map<String, double[]> otrosMediosMap = new HashMap<String, double[]>();
	
	/**
	 * Requires sistConfiguracion to be set and getTiposOtrosMedios() to return a non-null map,
	 * otherwise this throws NullPointerException. Calling it again replaces every other-means
	 * array with a new one, discarding what was accumulated.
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

		// The configured types are added after the fixed entries. If a type has the same name as a
		// fixed key, for example "VISA", put overwrites that key's label with "Pagos Otros
		// Medios".
		Iterator<String> itr2 = sistConfiguracion.getTiposOtrosMedios().keySet().iterator();

		while (itr2.hasNext()) {
			tipo = itr2.next();
			// Each type gets its own new array rather than sharing one. Otherwise adding to one
			// type's totals would change all of them.
			totalMedio = new double[30];
			System.arraycopy(valorInicial, 0, totalMedio, 0, 30);
			correspondencia.put(tipo, "Pagos Otros Medios");
			otrosMediosMap.put(tipo, totalMedio);
		}
	}

	/**
	 * Loads "<archivoDetalle>.compl" into completitud and "<archivoDetalle>.adj" into ajuste.
	 * archivoDetalle must be set first; if it is null, string concatenation produces the names
	 * "null.compl" and "null.adj". The maps are not cleared here, so loading again adds to or
	 * overwrites existing entries.
	 */
	protected void initTrxComplementos() throws VPosException {

		// Any failure is logged and swallowed, so the report goes on with whatever the maps held.
		// If the .compl load throws, the .adj file is never read.
		try {
			
			UtilFile.initArchivo(archivoDetalle + ".compl", completitud);
			UtilFile.initArchivo(archivoDetalle + ".adj", ajuste);

		} catch (Exception e) {
			log.error(e);
		}

	}

	/**
	 * Overwrites each consolidated accumulator in place instead of allocating a new array. Any
	 * reference already held to one of these arrays therefore sees the reset. The per-type arrays
	 * in otrosMediosMap are not touched here; only initCorrespondencia replaces them. A new
	 * accumulator field also needs its own line here, or it keeps its previous totals across
	 * resets.
	 */
	private void inicializarTotalesConsolidados() {

		System.arraycopy(valorInicial, 0, totalDebito, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoDivisa, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoJuntos, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoProviMillas, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoBODescuento, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoPuntosVerdes, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoCanje, 0, 30);
		System.arraycopy(valorInicial, 0, totalPuntosCanje, 0, 30);
		System.arraycopy(valorInicial, 0, totalPrepagoBs, 0, 30);
		System.arraycopy(valorInicial, 0, totalPrepagoDolar, 0, 30);
		System.arraycopy(valorInicial, 0, totalPrepagoEuros, 0, 30);
		System.arraycopy(valorInicial, 0, totalPresidentsBs, 0, 30);
		System.arraycopy(valorInicial, 0, totalPresidentsDolar, 0, 30);
		System.arraycopy(valorInicial, 0, totalPresidentsEuros, 0, 30);
		System.arraycopy(valorInicial, 0, totalLibrePagoBs, 0, 30);
		System.arraycopy(valorInicial, 0, totalLibrePagoDolar, 0, 30);
		System.arraycopy(valorInicial, 0, totalLibrePagoEuros, 0, 30);
		System.arraycopy(valorInicial, 0, totalZelle, 0, 30);
		System.arraycopy(valorInicial, 0, totalPetroQpon, 0, 30);
		System.arraycopy(valorInicial, 0, totalPetro, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredito, 0, 30);
		System.arraycopy(valorInicial, 0, totalVerificacionTransf, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoDivisa, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoJuntos, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoProviMillas, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoBODescuento, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoPuntosVerdes, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoFinanciamiento, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoCuotasBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredPriv, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredLocatel, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredSambil, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredSigo, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredRattan, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredEpa, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredOtros, 0, 30);
		System.arraycopy(valorInicial, 0, totalCheque, 0, 30);
		System.arraycopy(valorInicial, 0, totalC2P, 0, 30);
		System.arraycopy(valorInicial, 0, totalC2PDivisa, 0, 30);
		System.arraycopy(valorInicial, 0, totalP2C, 0, 30);
		System.arraycopy(valorInicial, 0, totalP2CDivisa, 0, 30);
		System.arraycopy(valorInicial, 0, totalCripto, 0, 30);
		System.arraycopy(valorInicial, 0, totalEfectivo, 0, 30);
		System.arraycopy(valorInicial, 0, totalCards, 0, 30);
		System.arraycopy(valorInicial, 0, totalGiftCards, 0, 30);
		System.arraycopy(valorInicial, 0, totalExtracredito, 0, 30);
		System.arraycopy(valorInicial, 0, totalComisionCashback, 0, 30);
		System.arraycopy(valorInicial, 0, totalDonaciones, 0, 30);
		System.arraycopy(valorInicial, 0, totalOtrosMedios, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisa, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaDivisa, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaJuntos, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaProviMillas, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaBODescuento, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaPuntosVerdes, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaFinanciamiento, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaCompraCuotas, 0, 30);
		System.arraycopy(valorInicial, 0, totalMaster, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterDivisa, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterJuntos, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterProviMillas, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterBODescuento, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterPuntosVerdes, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterFinanciamiento, 0, 30);
		System.arraycopy(valorInicial, 0, totalAmex, 0, 30);
		System.arraycopy(valorInicial, 0, totalAmexFinanciamiento, 0, 30);
		System.arraycopy(valorInicial, 0, totalDiners, 0, 30);
		System.arraycopy(valorInicial, 0, totalAmexLocatelFinanciamiento, 0, 30);
		System.arraycopy(valorInicial, 0, totalAmexSambilFinanciamiento, 0, 30);
		System.arraycopy(valorInicial, 0, totalCesta, 0, 30);
		System.arraycopy(valorInicial, 0, totalSodexho, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaElectron, 0, 30);
		System.arraycopy(valorInicial, 0, totalTicket, 0, 30);
		System.arraycopy(valorInicial, 0, totalCestaDivisa, 0, 30);
		System.arraycopy(valorInicial, 0, totalSodexhoDivisa, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaElectronDivisa, 0, 30);
		System.arraycopy(valorInicial, 0, totalTicketDivisa, 0, 30);
		System.arraycopy(valorInicial, 0, totalLealtad, 0, 30);

	}

}
