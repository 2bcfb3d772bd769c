package ve.com.megasoft.reporte;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for settlement reports. It holds running totals per payment type, each in a 30-slot array
 * indexed by the caller, plus maps keyed by currency, product and remittance.
 */
public abstract class SettlementReport {

	/**
	 * Raw map that inicializarTotales replaces with a new one.
	 */
	protected Map transaccionMap = new HashMap();

	/**
	 * Template copied into every total array by inicializarTotales and actualizarMontosRemesa. Its
	 * length of 30 matches the length those copies use.
	 */
	protected double[] valorInicial = new double[30];

	protected double[] 	totalDebitoBanco = new double[30],
						totalDebitoDivisaBanco = new double[30],
						totalDebitoJuntosBanco = new double[30],
						totalDebitoProviMillasBanco = new double[30],
						totalDebitoBODescuentoBanco = new double[30],
						totalDebitoPuntosVerdesBanco = new double[30],
						totalDebitoCanjeBanco = new double[30],
						totalPuntosCanjeBanco = new double[30],
						totalPrepagoBsBanco = new double[30],
						totalPrepagoDolarBanco = new double[30],
						totalPrepagoEurosBanco = new double[30],
						totalPresidentsBsBanco = new double[30],
						totalPresidentsDolarBanco = new double[30],
						totalPresidentsEurosBanco = new double[30],
						totalLibrePagoBsBanco = new double[30],
						totalLibrePagoDolarBanco = new double[30],
						totalLibrePagoEurosBanco = new double[30],
						totalZelleBanco = new double[30],
						totalPetroQponBanco = new double[30],
						totalCreditoBanco = new double[30],
						totalVerificacionTransfBanco = new double[30],
						totalCreditoDivisaBanco = new double[30],
						totalCreditoJuntosBanco = new double[30],
						totalCreditoProviMillasBanco = new double[30],
						totalCreditoBODescuentoBanco = new double[30],
						totalCreditoPuntosVerdesBanco = new double[30],
						totalCreditoFinanciamientoBanco = new double[30],
						totalCreditoCuotasBanco = new double[30],
						totalCredPrivBanco = new double[30],
						totalCredLocatelBanco = new double[30],
						totalCredSambilBanco = new double[30],
						totalCredSigoBanco = new double[30],
						totalCredRattanBanco = new double[30],
						totalCredEpaBanco = new double[30],
						totalCredOtrosBanco = new double[30],
						totalChequeBanco = new double[30],
						totalC2PBanco = new double[30],
						totalC2PDivisaBanco = new double[30],
						totalP2CBanco = new double[30],
						totalP2CDivisaBanco = new double[30],
						totalCriptoBanco = new double[30],
						totalPetroBanco = new double[30],
						totalEfectivoBanco = new double[30],
						totalCardsBanco = new double[30],
						totalGiftCardsBanco = new double[30],
						totalExtracreditoBanco = new double[30],
						totalComisionCashbackBanco = new double[30],
						totalDonacionesBanco = new double[30],
						totalOtrosMediosBanco = new double[30],
						totalVisaBanco = new double[30],
						totalVisaDivisaBanco = new double[30],
						totalVisaJuntosBanco = new double[30],
						totalVisaProviMillasBanco = new double[30],
						totalVisaBODescuentoBanco = new double[30],
						totalVisaPuntosVerdesBanco = new double[30],
						totalVisaFinanciamientoBanco = new double[30],
						totalMasterBanco = new double[30],
						totalMasterDivisaBanco = new double[30],
						totalMasterJuntosBanco = new double[30],
						totalMasterProviMillasBanco = new double[30],
						totalMasterBODescuentoBanco = new double[30],
						totalMasterPuntosVerdesBanco = new double[30],
						totalMasterFinanciamientoBanco = new double[30],
						totalAmexBanco = new double[30],
						totalAmexFinanciamientoBanco = new double[30],
						totalDinersBanco = new double[30],
						totalAmexLocatelFinanciamientoBanco = new double[30],
						totalAmexSambilFinanciamientoBanco = new double[30],
						totalSambilBanco = new double[30],
						totalLocatelBanco = new double[30],
						totalCestaBanco = new double[30],
						totalCestaDivisaBanco = new double[30],
						totalSodexhoBanco = new double[30],
						totalSodexhoDivisaBanco = new double[30],
						totalVisaElectronBanco = new double[30],
						totalVisaElectronDivisaBanco = new double[30],
						totalTicketBanco = new double[30],
						totalTicketDivisaBanco = new double[30];

	/**
	 * Clears the totals for a new report. Arrays are overwritten in place, so any reference to
	 * them sees the reset values. Maps are replaced with new instances, so a reference taken
	 * earlier keeps its old contents.
	 */
	protected void inicializarTotales() {
		// Each copy takes 30 values from valorInicial, so both arrays need at least 30 slots, or
		// arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(valorInicial, 0, totalDebitoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoDivisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoJuntosBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoProviMillasBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoBODescuentoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoPuntosVerdesBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalDebitoCanjeBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalPuntosCanjeBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalPrepagoBsBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalPrepagoDolarBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalPrepagoEurosBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalPresidentsBsBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalPresidentsDolarBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalPresidentsEurosBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalLibrePagoBsBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalLibrePagoDolarBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalLibrePagoEurosBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalZelleBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalPetroQponBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalPetroBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalVerificacionTransfBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoDivisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoJuntosBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoProviMillasBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoBODescuentoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoPuntosVerdesBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoFinanciamientoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCreditoCuotasBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredPrivBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredLocatelBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredSambilBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredSigoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredRattanBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredEpaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCredOtrosBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalChequeBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalC2PBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalP2CBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalEfectivoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalP2CDivisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalC2PDivisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCriptoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCardsBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalGiftCardsBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalExtracreditoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalComisionCashbackBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalDonacionesBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalOtrosMediosBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaDivisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaJuntosBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaProviMillasBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaBODescuentoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaPuntosVerdesBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaFinanciamientoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterDivisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterJuntosBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterProviMillasBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterBODescuentoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterPuntosVerdesBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalMasterFinanciamientoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalAmexBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalAmexFinanciamientoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalDinersBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalAmexLocatelFinanciamientoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalAmexSambilFinanciamientoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalSambilBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalLocatelBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCestaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalSodexhoBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaElectronBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalTicketBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalCestaDivisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalSodexhoDivisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalVisaElectronDivisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalTicketDivisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalLealtadBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalSambilAmexBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalSambilCredBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalLocatelAmexBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalLocatelCredBanco, 0, 30);

		System.arraycopy(valorInicial, 0, totalPagoVisaBanco, 0, 30);
		System.arraycopy(valorInicial, 0, totalPagoMasterBanco, 0, 30);
		// This slot gets a fresh array rather than an in-place copy, so it starts at zeros, not at
		// valorInicial.
		caracteristicaPago[0] = new double[30];
		caracteristicaPago[1] = "";

		totalCreditoOtrosBanco = new HashMap();
		totalCreditoMonedaBanco = new HashMap();
		totalDebitoMonedaBanco = new HashMap();
		totalVisaMonedaBanco = new HashMap();
		totalMasterMonedaBanco = new HashMap();
		totalP2CMonedaBanco = new HashMap();
		totalC2PMonedaBanco = new HashMap();
		totalCriptoMonedaBanco = new HashMap();
		totalPresidentsMonedaBanco = new HashMap();
		totalLibrePagoMonedaBanco = new HashMap();
		totalTicketMonedaBanco = new HashMap();
		totalCestaMonedaBanco = new HashMap();
		totalVisaElectronMonedaBanco = new HashMap();
		totalSodexhoMonedaBanco = new HashMap();

		encAfil = "";
		// A new map replaces the previous one, so transactions gathered before this call are not
		// carried into the next report.
		transaccionMap = new HashMap();
		totalProductosBanco = new HashMap();
		totalRemesaBanco = new HashMap<>();
		detalleMeseroBanco = new HashMap<>();
		flagOtros = false;
	}

	/**
	 * Crypto totals and their flags are reset here only. inicializarTotales leaves
	 * totalCriptoGeneral, flagCripto and flagPetro as they were.
	 */
	protected void inicializarTotalesCripto() {
		totalCriptoGeneral=new HashMap<>();
		flagCripto = false;
		flagPetro = false;
	}

	/**
	 * Adds cantidadActual to the count stored under key in total, creating the entry when the key
	 * is new.
	 */
	protected void actualizarProductos(Map total, int cantidadActual, String key) {
		if (total.containsKey(key)) {
			// Counts are stored as decimal strings, so every value under a key must parse as an
			// int, or parseInt throws NumberFormatException. For example, "3" plus 2 is stored
			// back as "5".
			int cantidad = Integer.parseInt((String) total.get(key));
			cantidad += cantidadActual;
			total.put(key, cantidad + "");
		} else {
			// The first count for a key is stored as given, and may be zero or negative.
			total.put(key, cantidadActual + "");
		}
	}

	/* Adds the amount at position indice and counts the transaction at indice + 1. */
	protected void actualizarMontosRemesa(int indice, double amount, String descripcion) {
		// This new map is kept only when the key is absent. In that case it is filled below and
		// stored under the key at the end.
		HashMap<String, double[]> productos = new HashMap<>();
		double[] totalProducto = null;
		// Remittance totals are grouped by campos[tipoReporte]. Each key gets its own product map,
		// built the first time that key is seen.
		String key = campos[tipoReporte];
		if (totalRemesaBanco.containsKey(key)) {
			// Keeps the stored map, so amounts keep adding to the arrays already there rather than
			// starting again from valorInicial.
			productos = totalRemesaBanco.get(key);
		} else {
			totalProducto = new double[30];
			// Each product needs its own array, hence the clone() per key. Putting one shared
			// array under every key would make all products add into the same amounts and counts.
			System.arraycopy(valorInicial, 0, totalProducto, 0, totalProducto.length);
			productos.put("cheque", totalProducto.clone());
			productos.put("credito", totalProducto.clone());
			// The product names set up here are the only descriptions that have an array under
			// this key.
			productos.put("debito", totalProducto.clone());
			productos.put("visa electron", totalProducto.clone());
			productos.put("amex", totalProducto.clone());
			productos.put("efectivo", totalProducto.clone());
			productos.put("otros medios", totalProducto.clone());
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
			// The description is logged when it is not one of the product names set up for this
			// key.
			log.error("-->" + descripcion);
		}
		totalProducto = productos.get(descripcion);
		// Negative amounts lower the count, so the slot at indice + 1 holds a net count. For
		// example, 10.0, 5.0 and -10.0 leave an amount of 5.0 and a count of 1.
		if (amount < 0d) {
			totalProducto[indice + 1]--;
		} else
			totalProducto[indice + 1]++;
		// The count sits at indice + 1, so indice must stay between 0 and 28 for the 30-slot
		// arrays. Otherwise an ArrayIndexOutOfBoundsException is thrown.
		totalProducto[indice] += amount;
		productos.put(descripcion, totalProducto);

		// Stores the map under the key again. This is what keeps a newly built map, because the
		// changes above were made to a local map.
		totalRemesaBanco.put(key, productos);
	}

}
