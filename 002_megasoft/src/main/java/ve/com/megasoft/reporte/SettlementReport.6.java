package ve.com.megasoft.reporte;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import ve.com.megasoft.util.Conversion;

/**
 * Base for settlement reports: each double[30] accumulator stores an amount at some index i and a
 * transaction count at i + 1, so every index passed in must be at most 28.
 */
public abstract class SettlementReport {

	private static final Logger log = LogManager.getLogger(SettlementReport.class);
	/**
	 * Index into campos of the field whose value keys totalRemesaBanco, so each distinct value of
	 * that field gets its own set of product totals.
	 */
	protected int tipoReporte = 13;
	protected String[] campos = new String[40];
	/**
	 * Seed copied into every product array that actualizarComisionRemesa creates, so changing it
	 * before the first call for a key changes that key's starting totals.
	 */
	protected double[] valorInicial = new double[30];
	protected double[] totalDebito = new double[30];
	protected double[] totalDebitoBanco = new double[30];
	protected double[] totalDebitoJuntos = new double[30];
	protected double[] totalDebitoJuntosBanco = new double[30];
	protected double[] totalDebitoProviMillas = new double[30];
	protected double[] totalDebitoProviMillasBanco = new double[30];
	protected double[] totalDebitoBODescuento = new double[30];
	protected double[] totalDebitoBODescuentoBanco = new double[30];
	protected double[] totalDebitoPuntosVerdes = new double[30];
	protected double[] totalDebitoPuntosVerdesBanco = new double[30];
	protected double[] totalDebitoCanje = new double[30];
	protected double[] totalDebitoCanjeBanco = new double[30];
	protected double[] totalCredito = new double[30];
	protected double[] totalCreditoBanco = new double[30];
	protected double[] totalCreditoJuntos = new double[30];
	protected double[] totalCreditoJuntosBanco = new double[30];
	protected double[] totalCreditoProviMillas = new double[30];
	protected double[] totalCreditoProviMillasBanco = new double[30];
	protected double[] totalCreditoBODescuento = new double[30];
	protected double[] totalCreditoBODescuentoBanco = new double[30];
	protected double[] totalCreditoPuntosVerdes = new double[30];
	protected double[] totalCreditoPuntosVerdesBanco = new double[30];
	protected double[] totalCreditoFinanciamiento = new double[30];
	protected double[] totalCreditoFinanciamientoBanco = new double[30];
	protected double[] totalCredLocatel = new double[30];
	protected double[] totalCredLocatelBanco = new double[30];
	protected double[] totalCredSambil = new double[30];
	protected double[] totalCredSambilBanco = new double[30];
	protected double[] totalCredSigo = new double[30];
	protected double[] totalCredSigoBanco = new double[30];
	protected double[] totalCredRattan = new double[30];
	protected double[] totalCredRattanBanco = new double[30];
	protected double[] totalCredEpa = new double[30];
	protected double[] totalCredEpaBanco = new double[30];
	protected double[] totalCredOtros = new double[30];
	protected double[] totalCredOtrosBanco = new double[30];
	protected double[] totalVisa = new double[30];
	protected double[] totalVisaBanco = new double[30];
	protected double[] totalVisaJuntos = new double[30];
	protected double[] totalVisaJuntosBanco = new double[30];
	protected double[] totalVisaProviMillas = new double[30];
	protected double[] totalVisaProviMillasBanco = new double[30];
	protected double[] totalVisaBODescuento = new double[30];
	protected double[] totalVisaBODescuentoBanco = new double[30];
	protected double[] totalVisaPuntosVerdes = new double[30];
	protected double[] totalVisaPuntosVerdesBanco = new double[30];
	protected double[] totalMaster = new double[30];
	protected double[] totalMasterBanco = new double[30];
	protected double[] totalMasterJuntos = new double[30];
	protected double[] totalMasterJuntosBanco = new double[30];
	protected double[] totalMasterProviMillas = new double[30];
	protected double[] totalMasterProviMillasBanco = new double[30];
	protected double[] totalMasterBODescuento = new double[30];
	protected double[] totalMasterBODescuentoBanco = new double[30];
	protected double[] totalMasterPuntosVerdes = new double[30];
	protected double[] totalMasterPuntosVerdesBanco = new double[30];
	protected double[] totalAmex = new double[30];
	protected double[] totalAmexBanco = new double[30];
	protected double[] totalDiners = new double[30];
	protected double[] totalDinersBanco = new double[30];
	protected double[] totalVisaElectron = new double[30];
	protected double[] totalVisaElectronBanco = new double[30];
	protected double[] totalLealtad = new double[30];
	protected double[] totalLealtadBanco = new double[30];
	/**
	 * Slot 0 holds the last totals array this class touched for the current payment, slot 1 the
	 * loyalty suffix text taken from campos[19]. Both slots are overwritten on each call, never
	 * accumulated.
	 */
	protected Object[] caracteristicaPago = { new double[30], "" };
	protected double[] totalPagoVisa = new double[30];
	protected double[] totalPagoMaster = new double[30];
	protected double[] totalPagoVisaBanco = new double[30];
	protected double[] totalPagoMasterBanco = new double[30];
	/**
	 * Keyed first by campos[tipoReporte], then by product description. Each value uses the same
	 * amount/count layout as the fields above.
	 */
	protected Map<String, HashMap<String, double[]>> totalRemesaBanco = new HashMap<String, HashMap<String, double[]>>();

	/**
	 * Adds one transaction to the given product's totals under the current campos[tipoReporte]
	 * key. The first use of a key builds the full product map.
	 */
	protected void actualizarComisionRemesa(int indice, double amountActualizar, String descripcion) {
		HashMap<String, double[]> productos = new HashMap<String, double[]>();
		double[] totalProducto = null;
		String key = campos[tipoReporte];
		if (totalRemesaBanco.containsKey(key)) {
			productos = totalRemesaBanco.get(key);
		} else {
			// Every product gets its own clone of the seeded array; putting the same array under
			// several keys would make them all share one set of totals.
			totalProducto = new double[30];
			System.arraycopy(valorInicial, 0, totalProducto, 0, 30);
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
		// The description must be one of the product names built below; the match is exact and
		// case-sensitive, so "master Juntos" and "master juntos" are different keys.
		if (!productos.containsKey(descripcion))
			log.error("");

		totalProducto = productos.get(descripcion);
		// A negative amount is treated as a reversal and lowers the count as well. For example,
		// -50.0 at index 2 takes 50.0 off slot 2 and 1 off slot 3.
		int cant = 1;
		if (amountActualizar < 0.0D)
			cant = -1;
		totalProducto[(indice + 1)] += cant;
		totalProducto[indice] += amountActualizar;
		productos.put(descripcion, totalProducto);
		// Needed on the first call for a key, because the new product map is not stored anywhere
		// until this put.
		totalRemesaBanco.put(key, productos);
	}

	/**
	 * Records the loyalty-program part of a sale. The amount comes from campos[17], the card brand
	 * from campos[3], and the program suffix from campos[19].
	 */
	protected void actualizarLealtad(int indice, String transCode) {
		double amount = 0.0D;
		double amountLealtad = Conversion.formatMontoDouble(this.campos[17]);
		// A zero loyalty amount leaves every total untouched, including totalLealtad.
		if (amountLealtad == 0.0D) {
			return;
		}

		// transCode must be numeric; a non-numeric value makes parseInt throw before any total
		// changes.
		int iTransCode = Integer.parseInt(transCode);
		switch (iTransCode) {
		case 140:
			this.totalCreditoFinanciamiento[(indice + 1)] += 1.0D;
			this.totalCreditoFinanciamiento[indice] += amountLealtad;
			this.totalCreditoFinanciamientoBanco[(indice + 1)] += 1.0D;
			this.totalCreditoFinanciamientoBanco[indice] += amountLealtad;
			actualizarMontosRemesa(indice, amountLealtad, "extrafinanciamiento");
			break;
		// Credit programs point totalPagoVisa/Master and their bank twins at the program's own
		// arrays. The change outlasts this call, so later writes through these fields land in
		// whichever program was chosen last.
		case 142:
			this.totalCreditoProviMillas[(indice + 1)] += 1.0D;
			this.totalCreditoProviMillas[indice] += amountLealtad;
			this.totalCreditoProviMillasBanco[(indice + 1)] += 1.0D;
			this.totalCreditoProviMillasBanco[indice] += amountLealtad;
			actualizarMontosRemesa(indice, amountLealtad, "credito provimillas");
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
		// Debit programs leave the totalPago* references as they are and only record their own
		// array in caracteristicaPago[0].
		case 144:
			this.totalDebitoPuntosVerdes[(indice + 1)] += 1.0D;
			this.totalDebitoPuntosVerdes[indice] += amountLealtad;
			this.totalDebitoPuntosVerdesBanco[(indice + 1)] += 1.0D;
			this.totalDebitoPuntosVerdesBanco[indice] += amountLealtad;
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
		// Canje is the one case that feeds the remittance from campos[18] while its own totals
		// still use the campos[17] amount.
		case 319:
			amount = Conversion.formatMontoDouble(this.campos[18]);
			this.totalDebitoCanje[(indice + 1)] += 1.0D;
			this.totalDebitoCanje[indice] += amountLealtad;
			this.totalDebitoCanjeBanco[(indice + 1)] += 1.0D;
			this.totalDebitoCanjeBanco[indice] += amountLealtad;
			actualizarMontosRemesa(indice, amount, "debito canje");
			break;
		// Unlisted codes return before the shared loyalty totals, so they add nothing to
		// totalLealtad.
		default:
			return;
		}

		this.totalLealtad[indice] += amountLealtad;
		this.totalLealtadBanco[indice] += amountLealtad;
		// An empty suffix still updates the brand totals but skips the per-program remittance
		// entry.
		this.caracteristicaPago[1] = this.campos[19];
		// Only VISA and MASTERCARD brands go on to the payment totals; every other brand stops
		// after totalLealtad.
		if (this.campos[3].toUpperCase().equals("VISA")) {
			this.totalPagoVisa[indice] += amountLealtad;
			this.totalPagoVisa[(indice + 1)] += 1.0D;
			this.totalPagoVisaBanco[indice] += amountLealtad;
			this.totalPagoVisaBanco[(indice + 1)] += 1.0D;
			// Replaces any debit array stored above, so for a Visa sale slot 0 ends up holding the
			// bank-side Visa totals.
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
	 * Books the cash-back part of a purchase from campos[26]. It always uses amount slot 4 and
	 * count slot 5, and the count grows by 1 even when the amount is negative.
	 */
	protected void actualizarCompraVueltoMarca(String transCode) {
		double amountAvance = Conversion.formatMontoDouble(this.campos[26]);
		// Code 198 is the debit path; any other code, including an unlisted one, is booked as
		// credit.
		if (transCode.equals("198")) {
			if (!this.campos[3].toUpperCase().equals("VISA ELECTRON")) {
				this.totalDebito[5] += 1.0D;
				this.totalDebito[4] += amountAvance;
				this.totalDebitoBanco[5] += 1.0D;
				this.totalDebitoBanco[4] += amountAvance;
				actualizarMontosRemesa(4, amountAvance, "debito");
			} else {
				this.totalVisaElectron[5] += 1.0D;
				this.totalVisaElectron[4] += amountAvance;
				this.totalVisaElectronBanco[5] += 1.0D;
				this.totalVisaElectronBanco[4] += amountAvance;
				actualizarMontosRemesa(4, amountAvance, "visa electron");
			}
		} else {
			// Visa Electron on the credit path skips the generic credit totals and is counted only
			// in its own totals below.
			if (!this.campos[3].toUpperCase().equals("VISA ELECTRON")) {
				this.totalCredito[5] += 1.0D;
				this.totalCredito[4] += amountAvance;
				this.totalCreditoBanco[5] += 1.0D;
				this.totalCreditoBanco[4] += amountAvance;
				actualizarMontosRemesa(4, amountAvance, "credito");
			}
			// Apart from Visa Electron and Other, each brand is booked twice: once in the generic
			// credit totals above and once in its own brand totals.
			if (this.campos[3].toUpperCase().equals("VISA")) {
				this.totalVisa[4] += amountAvance;
				this.totalVisa[5] += 1.0D;
				this.totalVisaBanco[4] += amountAvance;
				this.totalVisaBanco[5] += 1.0D;
				actualizarMontosRemesa(4, amountAvance, "credito visa");
			} else if (this.campos[3].toUpperCase().equals("MASTERCARD")) {
				this.totalMaster[4] += amountAvance;
				this.totalMaster[5] += 1.0D;
				this.totalMasterBanco[4] += amountAvance;
				this.totalMasterBanco[5] += 1.0D;
				actualizarMontosRemesa(4, amountAvance, "credito mastercard");
			} else if (this.campos[3].toUpperCase().equals("DINERS")) {
				this.totalDiners[4] += amountAvance;
				this.totalDiners[5] += 1.0D;
				this.totalDinersBanco[4] += amountAvance;
				this.totalDinersBanco[5] += 1.0D;
				actualizarMontosRemesa(4, amountAvance, "credito diners");
			} else if (this.campos[3].toUpperCase().equals("VISA ELECTRON")) {
				this.totalVisaElectron[5] += 1.0D;
				this.totalVisaElectron[4] += amountAvance;
				this.totalVisaElectronBanco[5] += 1.0D;
				this.totalVisaElectronBanco[4] += amountAvance;
				actualizarMontosRemesa(4, amountAvance, "visa electron");
			} else if (this.campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1) {
				this.totalAmex[4] += amountAvance;
				this.totalAmex[5] += 1.0D;
				this.totalAmexBanco[4] += amountAvance;
				this.totalAmexBanco[5] += 1.0D;
				actualizarMontosRemesa(4, amountAvance, "amex");
			} else if (this.campos[3].toUpperCase().equals("SAMBIL")) {
				this.totalCredSambil[4] += amountAvance;
				this.totalCredSambil[5] += 1.0D;
				this.totalCredSambilBanco[4] += amountAvance;
				this.totalCredSambilBanco[5] += 1.0D;
				actualizarMontosRemesa(4, amountAvance, "credito sambil");
			} else if (this.campos[3].toUpperCase().equals("LOCATEL")) {
				this.totalCredLocatel[4] += amountAvance;
				this.totalCredLocatel[5] += 1.0D;
				this.totalCredLocatelBanco[4] += amountAvance;
				this.totalCredLocatelBanco[5] += 1.0D;
				actualizarMontosRemesa(4, amountAvance, "credito locatel");
			} else if (this.campos[3].toUpperCase().equals("CREDITO SIGO")) {
				this.totalCredSigo[4] += amountAvance;
				this.totalCredSigo[5] += 1.0D;
				this.totalCredSigoBanco[4] += amountAvance;
				this.totalCredSigoBanco[5] += 1.0D;
				actualizarMontosRemesa(4, amountAvance, "credito sigo");
			} else if (this.campos[3].toUpperCase().equals("CREDITO RATTAN")) {
				this.totalCredRattan[4] += amountAvance;
				this.totalCredRattan[5] += 1.0D;
				this.totalCredRattanBanco[4] += amountAvance;
				this.totalCredRattanBanco[5] += 1.0D;
				actualizarMontosRemesa(4, amountAvance, "credito rattan");
			} else if (this.campos[3].toUpperCase().equals("CREDITO EPA")) {
				this.totalCredEpa[4] += amountAvance;
				this.totalCredEpa[5] += 1.0D;
				this.totalCredEpaBanco[4] += amountAvance;
				this.totalCredEpaBanco[5] += 1.0D;
				actualizarMontosRemesa(4, amountAvance, "credito epa");
			} else {
				this.totalCredOtros[4] += amountAvance;
				this.totalCredOtros[5] += 1.0D;
				this.totalCredOtrosBanco[4] += amountAvance;
				this.totalCredOtrosBanco[5] += 1.0D;
				actualizarOtros(4, amountAvance, this.campos[3].toUpperCase());
				actualizarMontosRemesa(4, amountAvance, "credito otros");
			}
		}
	}
}
