package ve.com.megasoft.reporte;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

public abstract class SettlementReport {

	protected ConfiguracionVP sistConfiguracion;
	/**
	 * Appended right after the consolidated title line. It is empty unless set elsewhere.
	 */
	protected String finLinea = "";
	/**
	 * These are the parsed fields of the current transaction. Index 3 holds the brand name that
	 * the commission routing is keyed on.
	 */
	protected String[] campos = new String[40];
	/**
	 * Every total array has 30 slots, and the same index means the same figure across all of them,
	 * which is what lets the general total add them slot by slot.
	 */
	protected double[] valorInicial = new double[30];
	protected double[] totalDebito = new double[30];
	protected double[] totalDebitoBanco = new double[30];
	protected double[] totalDebitoJuntos = new double[30];
	protected double[] totalDebitoProviMillas = new double[30];
	protected double[] totalDebitoBODescuento = new double[30];
	protected double[] totalDebitoPuntosVerdes = new double[30];
	protected double[] totalDebitoCanje = new double[30];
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
	protected double[] totalCreditoBanco = new double[30];
	protected double[] totalCreditoJuntos = new double[30];
	protected double[] totalCreditoProviMillas = new double[30];
	protected double[] totalCreditoBODescuento = new double[30];
	protected double[] totalCreditoPuntosVerdes = new double[30];
	protected double[] totalCreditoCuotas = new double[30];
	protected double[] totalCredPriv = new double[30];
	protected double[] totalCredLocatel = new double[30];
	protected double[] totalCredLocatelBanco = new double[30];
	protected double[] totalCredSambil = new double[30];
	protected double[] totalCredSambilBanco = new double[30];
	protected double[] totalCredSigo = new double[30];
	protected double[] totalCredSigoBanco = new double[30];
	protected double[] totalCredRattan = new double[30];
	protected double[] totalCredRattanBanco = new double[30];
	protected double[] totalCredOtros = new double[30];
	protected double[] totalCheque = new double[30];
	protected double[] totalC2P = new double[30];
	protected double[] totalP2C = new double[30];
	protected double[] totalCripto = new double[30];
	protected double[] totalPetro = new double[30];
	protected double[] totalEfectivo = new double[30];
	protected double[] totalCards = new double[30];
	protected double[] totalGiftCards = new double[30];
	protected double[] totalExtracredito = new double[30];
	protected double[] totalComisionCashback = new double[30];
	protected double[] totalComisionCashbackBanco = new double[30];
	protected double[] totalOtrosMedios = new double[30];
	protected double[] totalVisa = new double[30];
	protected double[] totalVisaBanco = new double[30];
	protected double[] totalMaster = new double[30];
	protected double[] totalMasterBanco = new double[30];
	protected double[] totalAmex = new double[30];
	protected double[] totalAmexBanco = new double[30];
	protected double[] totalDiners = new double[30];
	protected double[] totalDinersBanco = new double[30];
	protected double[] totalVisaElectron = new double[30];
	protected double[] totalVisaElectronBanco = new double[30];
	protected double[] totalTicket = new double[30];
	protected double[] totalLealtad = new double[30];
	protected double[] totalBioPago = new double[30];
	/**
	 * This map is passed straight to detalleProductos to build the product redemption section.
	 */
	protected Map totalProductos = new HashMap<>();
	private Map<String, Vector<String[]>> detalleMesero = new HashMap<>();
	
	public boolean flagCripto = false;
	public boolean flagPetro = false;
	
	/**
	 * Six-entry row patterns passed to renglonTotales. Keep the length at six, because flag[5] is
	 * written below.
	 */
	protected int[] flag0 = { 1, 1, 0, 0, 1, 0 };
	protected int[] flag1 = { 1, 1, 0, 1, 1, 0 };
	protected int[] flag2 = { 0, 0, 0, 1, 0, 0 };
	protected int[] flag3 = { 1, 0, 0, 0, 0, 0 };
	protected int[] flagE = { 0, 0, 0, 0, 0, 1 };
	protected int[] flag6 = { 1, 1, 0, 0, 0, 0 };	
	protected int[] flag7 = { 1, 1, 0, 1, 0, 0 };
	
	/**
	 * Adds one cashback commission to the running totals. In every total array, slot 25 counts
	 * commissions and slot 24 sums their amounts. For example, debit-code commissions of 1.50 and
	 * 2.00 leave totalDebito[25] at 2 and totalDebito[24] at 3.50. campos[3] and transCode must be
	 * non-null, or the comparisons below throw.
	 */
	protected void actualizarComisionCashback(String transCode, double amountComision) {
		int cant = 1;
		
		// A negative amount is dropped entirely. Zero still passes, so it raises every count by
		// one while adding nothing to the amounts.
		if (amountComision < 0)
			return;

		totalComisionCashback[25] = totalComisionCashback[25] + cant;
		totalComisionCashback[24] = totalComisionCashback[24] + amountComision;

		totalComisionCashbackBanco[25] = totalComisionCashbackBanco[25] + cant;
		totalComisionCashbackBanco[24] = totalComisionCashbackBanco[24] + amountComision;		
		
		// Codes "194" and "198" are booked on the debit side. There, only an exact "VISA ELECTRON"
		// brand gets its own bucket, and any other brand lands in the plain debit totals.
		if (transCode.equals("194") || transCode.equals("198")) {
			if (campos[3].toUpperCase().equals("VISA ELECTRON")) {
				totalVisaElectron[25] = totalVisaElectron[25] + cant;
				totalVisaElectron[24] = totalVisaElectron[24]	+ amountComision;				
				totalVisaElectronBanco[25] = totalVisaElectronBanco[25] + cant;
				totalVisaElectronBanco[24] = totalVisaElectronBanco[24]	+ amountComision;
				actualizarComisionRemesa(24, amountComision, "visa electron");
			}
			else {
				totalDebito[25] = totalDebito[25] + cant;
				totalDebito[24] = totalDebito[24] + amountComision;
				totalDebitoBanco[25] = totalDebitoBanco[25] + cant;
				totalDebitoBanco[24] = totalDebitoBanco[24] + amountComision;
				actualizarComisionRemesa(24, amountComision, "debito");
			}
		}
		else {
			// The brand tests run in order and stop at the first match. Exact equals on "VISA"
			// does not catch "VISA ELECTRON", which is handled further down. The substring tests
			// only need a brand name that contains the text. A brand matching no branch still
			// counts in the cashback totals above.
			if (campos[3].toUpperCase().equals("VISA")) {
				totalVisa[25] = totalVisa[25] + cant;
				totalVisa[24] = totalVisa[24]	+ amountComision;
				totalVisaBanco[25] = totalVisaBanco[25] + cant;
				totalVisaBanco[24] = totalVisaBanco[24]	+ amountComision;
				actualizarComisionRemesa(24, amountComision, "credito visa");
				
				// Only the first two brand branches also feed the general credit totals. The other
				// branches update just their own brand arrays.
				totalCredito[25] = totalCredito[25] + cant;
				totalCredito[24] = totalCredito[24] + amountComision;
				totalCreditoBanco[25] = totalCreditoBanco[25] + cant;
				totalCreditoBanco[24] = totalCreditoBanco[24] + amountComision;
				actualizarComisionRemesa(24, amountComision, "credito");				
			} else if (campos[3].toUpperCase().equals("MASTERCARD")) {
				totalMaster[24] = totalMaster[24] + amountComision;
				totalMaster[25] = totalMaster[25] + cant;
				totalMasterBanco[24] = totalMasterBanco[24] + amountComision;
				totalMasterBanco[25] = totalMasterBanco[25] + cant;
				actualizarMontosRemesa(24, amountComision, "credito mastercard");				
				
				totalCredito[25] = totalCredito[25] + cant;
				totalCredito[24] = totalCredito[24] + amountComision;
				totalCreditoBanco[25] = totalCreditoBanco[25] + cant;
				totalCreditoBanco[24] = totalCreditoBanco[24] + amountComision;
				actualizarComisionRemesa(24, amountComision, "credito");				
			} else if (campos[3].toUpperCase().equals("DINERS")) {
				totalDiners[25] = totalDiners[25] + cant;
				totalDiners[24] = totalDiners[24] + amountComision;
				totalDinersBanco[25] = totalDinersBanco[25] + cant;
				totalDinersBanco[24] = totalDinersBanco[24] + amountComision;
				actualizarComisionRemesa(24, amountComision, "credito diners");
			} else if (campos[3].toUpperCase().equals("VISA ELECTRON")) {
				totalVisaElectron[25] = totalVisaElectron[25] + cant;
				totalVisaElectron[24] = totalVisaElectron[24] + amountComision;
				totalVisaElectronBanco[25] = totalVisaElectronBanco[25] + cant;
				totalVisaElectronBanco[24] = totalVisaElectronBanco[24] + amountComision;
				actualizarComisionRemesa(24, amountComision, "visa electron");
			} else if (campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1) {
				totalAmex[25] = totalAmex[25] + cant;
				totalAmex[24] = totalAmex[24] + amountComision;
				totalAmexBanco[25] = totalAmexBanco[25] + cant;
				totalAmexBanco[24] = totalAmexBanco[24] + amountComision;
				actualizarComisionRemesa(24, amountComision, "amex");
			} else if (campos[3].toUpperCase().indexOf("SAMBIL") > -1) {
				totalCredSambil[25] = totalCredSambil[25] + cant;
				totalCredSambil[24] = totalCredSambil[24] + amountComision;
				totalCredSambilBanco[25] = totalCredSambilBanco[25] + cant;
				totalCredSambilBanco[24] = totalCredSambilBanco[24] + amountComision;
				actualizarComisionRemesa(24, amountComision, "credito sambil");
				// The private-credit brands also add to the "credito privado total" remittance
				// bucket. They do not touch totalCredPriv here.
				actualizarComisionRemesa(24, amountComision, "credito privado total");
			} else if (campos[3].toUpperCase().indexOf("LOCATEL") > -1) {
				totalCredLocatel[25] = totalCredLocatel[25] + cant;
				totalCredLocatel[24] = totalCredLocatel[24] + amountComision;
				totalCredLocatelBanco[25] = totalCredLocatelBanco[25] + cant;
				totalCredLocatelBanco[24] = totalCredLocatelBanco[24] + amountComision;
				actualizarComisionRemesa(24, amountComision, "credito locatel");
				actualizarComisionRemesa(24, amountComision, "credito privado total");
			} else if (campos[3].toUpperCase().equals("CREDITO SIGO")) {
				totalCredSigo[25] = totalCredSigo[25] + cant;
				totalCredSigo[24] = totalCredSigo[24] + amountComision;
				totalCredSigoBanco[25] = totalCredSigoBanco[25] + cant;
				totalCredSigoBanco[24] = totalCredSigoBanco[24] + amountComision;
				actualizarComisionRemesa(24, amountComision, "credito sigo");
				actualizarComisionRemesa(24, amountComision, "credito privado total");
			} else if (campos[3].toUpperCase().equals("CREDITO RATTAN")) {
				totalCredRattan[25] = totalCredRattan[25] + cant;
				totalCredRattan[24] = totalCredRattan[24] + amountComision;
				totalCredRattanBanco[25] = totalCredRattanBanco[25] + cant;
				totalCredRattanBanco[24] = totalCredRattanBanco[24] + amountComision;
				actualizarComisionRemesa(24, amountComision, "credito rattan");
				actualizarComisionRemesa(24, amountComision, "credito privado total");
			}
		}

	}
	
	/**
	 * This hook does nothing at this level, so donations are not totaled unless a subclass
	 * overrides it.
	 */
	protected void actualizarDonaciones(String transCode, int indiceDonacion, double amountDonacion) {
	}	
	
	/**
	 * Builds the consolidated totals text. Rows appear in a fixed order, then the general total,
	 * then the optional sections. sistConfiguracion must be set before the call.
	 */
	protected String reporteConsolidado() throws VPosException {

		// Works on a copy so that changing flag[5] below leaves the shared flag1 row pattern
		// unchanged.
		int[] flag = new int[flag1.length];
		System.arraycopy(flag1, 0, flag, 0, flag1.length);
		double[] totalCompras = new double[30];

		// Seeds every slot from valorInicial. Slots that are never summed below, such as 16, 17,
		// 22 and 23, therefore print their initial values in the general total.
		System.arraycopy(valorInicial, 0, totalCompras, 0, 30);

		StringBuffer consolidado = new StringBuffer("");
		consolidado.append(Util.NEWLINE);
		consolidado.append("RESUMEN DE TOTALES CONSOLIDADOS" + Util.NEWLINE
				+ finLinea);
		consolidado.append(renglonTotales("", "DEBITO", totalDebito, flag1,	"Com.Retiro    "));

		// Optional loyalty rows are printed only when slot 1 of their array is positive. An
		// all-zero array prints nothing.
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

		// This must run before the credit row is appended so the row shows the installment
		// figures. It replaces slots 18 to 21 rather than adding to them.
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

		consolidado.append(renglonTotales("", "EFECTIVO", totalEfectivo, flag2,	"Com.Retiro    "));
		
		// Biopago is shown when either slot 1 or slot 3 is positive.
		if (totalBioPago[1] > 0 || totalBioPago[3] > 0)
			consolidado.append(renglonTotales("", "BIOPAGO", totalBioPago, flag6, ""));

		if (totalGiftCards[1] > 0 || totalGiftCards[3] > 0  || totalGiftCards[3] > 0)
			consolidado.append(renglonTotales("", "GIFTCARDS", totalGiftCards, flag7, ""));

		consolidado.append(renglonTotales("", "OTROS MEDIOS", totalOtrosMedios,	flag3, "Com.Retiro    "));	
		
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
		
		// Unlike slots 0 and 1, this slot also takes extracredito slot 16 and the biopago slot,
		// and it leaves out the crypto slot. Slot 3 below follows the same pattern with
		// extracredito slot 17.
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
		
		totalCompras[4] = totalDebito[4] + totalCredito[4] + totalAmex[4]
				+ totalVisaElectron[4] + totalCredPriv[4] + totalCards[4];
		
		totalCompras[5] = totalDebito[5] + totalCredito[5] + totalAmex[5]
				+ totalVisaElectron[5] + totalCredPriv[5] + totalCards[5];
		
		// The commission amount and count (24 and 25) come only from the card-based totals.
		// Private debit cards, biopago and ticket are left out, while slots 26 to 29 do include
		// biopago and ticket.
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
		
		// Slots 6 and 7 are the only ones that also take totalCredOtros, crypto and the
		// person/commerce transfers.
		totalCompras[6] = totalDebito[6] + totalCredito[6] + totalCripto[6]
				+ totalAmex[6] + totalTicket[6] + totalCredPriv[6]
				+ totalCredOtros[6] 
				+ totalC2P[6] + totalP2C[6] ;

		totalCompras[7] = totalDebito[7] + totalCredito[7] + totalCripto[7]
				+ totalAmex[7] + totalTicket[7] + totalCredPriv[7]
				+ totalCredOtros[7] 
				+ totalC2P[7] + totalP2C[7] ;
		
		// Slots 12 and 13 also take the cash totals.
		totalCompras[12] = totalCards[12] + totalCredito[12] + totalDebito[12] + totalEfectivo[12];
		totalCompras[13] = totalCards[13] + totalCredito[13] + totalDebito[13] + totalEfectivo[13];
		
		// Slots 8 to 11 add up only the credit-side arrays.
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

		consolidado.append(renglonTotales("", "TOTAL GENERAL", totalCompras, flag, "Com.Banco     "));

		// The extracredito row is printed only when slot 15 or slot 17 holds a positive value.
		if (totalExtracredito[15] > 0 || totalExtracredito[17] > 0) {
			consolidado.append(renglonTotales("", "EXTRACREDITO", totalExtracredito, flagE,	"Com.Retiro    "));
			flag[5] = 3;
		}

		consolidado.append(detalleConsolidado());

		// The crypto detail is added only when both flags are true. Either flag alone skips it.
		if (flagPetro && flagCripto) {
			consolidado.append(detalleCriptomoneda());
		}

		// Detalle por mesero solo si esta configurado y hay datos
		if (sistConfiguracion.isReporteDetalladoMesero()
				&& !detalleMesero.isEmpty())
		{
			consolidado.append(reporteMesero("", detalleMesero));
		}

		return consolidado.toString();
	}	
}
