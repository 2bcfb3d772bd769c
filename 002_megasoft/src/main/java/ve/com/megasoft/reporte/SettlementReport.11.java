package ve.com.megasoft.reporte;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;

/**
 * Base for settlement report blocks. Each renglonTotales overload turns a totals array into text
 * lines of label, four-digit count and amount with currency, or returns "" when there is nothing
 * to show.
 */
public abstract class SettlementReport {

	/**
	 * Separator placed between label, count and amount columns.
	 */
	protected String espacioEntreCampo = " ";
	/**
	 * Width passed to MyString.stringFormat for the amount-plus-currency column.
	 */
	protected int longMaxDeCampo = 17;
	/**
	 * Width passed to TextoEncabezado.texto for the label column.
	 */
	protected int longMaxDeTexto = 11;
	protected String moneda;
	/**
	 * Appended once at the end of every non-empty block.
	 */
	protected String finLinea = "";
	/**
	 * Set true whenever a block with its heading is produced. Never reset in this class.
	 */
	private boolean tituloPrincipal = false;
	/**
	 * When true, a block is produced even if every checked total is zero.
	 */
	protected boolean totalCero = false;

	/**
	 * Reads total[0..29] as amount/count pairs (even index amount, odd index count) and
	 * flag[0..5], so the arrays must be at least that long. It may zero total[14..17] in the
	 * caller's array.
	 */
	protected String renglonTotales(String titulo, String pago, double[] total, int[] flag, String nbComisionCashback) {
		// Counts are doubles padded to at least four digits: 7.0 prints as "0007", while 12345.0
		// prints all five digits and widens the line.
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

		// && binds tighter than ||, so a nonzero total[7] sets noCero even when flag[3] is not 1.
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

		// Nothing to print: no flagged amount, no nonzero entry from the checks above, and
		// totalCero not set.
		if (mtoTotal == 0 && !totalCero && !noCero) {
			return "";
		}
		// The pago heading and tituloPrincipal depend on the first three pairs or either override.
		// The titulo argument is not written by this overload.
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

		// Depends only on total[13]. flag[2] is not consulted here.
		if (total[13] > 0 && total[13] > 0)
			renglon.append(TextoEncabezado.DEVOLUCIONES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[13]) + espacioEntreCampo
					+ MyString.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[12]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

		// Service amounts and counts reach the TOTALES line only through these two locals, so they
		// stay 0 unless this line is printed.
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

		// flag[5] selects the extracredito layout. 1 prints both lines here, 3 prints only the
		// extracredito line, and 2 prints both after TOTALES. Any other value zeroes total[14..17]
		// so they drop out of the totals.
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
				// These writes go into the caller's array and persist after return.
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

		// mtoTotal is recomputed from scratch here, and its earlier value only fed the empty
		// check. With purchases 100.00 (3) and voids 20.00 (1), the count is 4 and the amount
		// 80.00. Refund amounts total[12] are subtracted, but refund counts total[13] are not
		// added to cantTotal.
		cantTotal = total[1] + total[3] + total[5] + cantidadRecargas + total[15] + total[17] + total[19] + total[21] + total[27] + total[29];
		mtoTotal = (total[0] + total[4] + totalRecargas + total[14] + total[18] + total[26]) - (total[2] + total[12] + total[16] + total[20] + total[28]);

		renglon.append(TextoEncabezado.TOTALES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(cantTotal) + espacioEntreCampo
				+ MyString.stringFormat(ConfiguracionVP
				.getFormatoMonto().format(mtoTotal)
				+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

		// Preauthorizations are printed after TOTALES and are not part of it.
		if (total[8] != 0 || total[9] != 0 || total[10] != 0 || total[11] != 0) {

			renglon.append(TextoEncabezado.PREAUTORIZACION.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[9]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP
					.getFormatoMonto().format(total[8])
					+ espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);

			renglon.append(TextoEncabezado.ANUL_PREAUTORIZACION.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[11]) + espacioEntreCampo
					+ MyString.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[10]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		}

		// Commissions are printed after TOTALES and are not part of it.
		if (total[24] != 0) {
			renglon.append(TextoEncabezado.COMISIONES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[25]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[24]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		}

		// Mode 2 places the extracredito pair below the totals, though its values were already
		// counted in them.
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

		// finLinea closes the block and is "" unless a subclass sets it.
		renglon.append(finLinea);
		return renglon.toString();
	}

	/**
	 * Simpler layout covering purchases, voids and donations. It needs total of length at least
	 * 30.
	 */
	protected String renglonTotales(String titulo, String pago, double[] total, boolean nulo) {
		NumberFormat formatter = new DecimalFormat("0000");
		StringBuffer renglon = new StringBuffer();
		// titulo is appended before the checks below. It is discarded whenever "" is returned.
		renglon.append(titulo);

		double mtoTotal = 0;
		// Sums every entry, amounts and counts alike. A sum of exactly zero means nothing is
		// printed.
		for (int i = 0; i < total.length; i++) {
			mtoTotal += total[i];
		}

		if (mtoTotal == 0) {
			return "";
		}
		// Returns "" when only total[5] is nonzero among the first six, unless totalCero is set.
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

		// Counts here cover only purchases and voids. Donation lines above are not included.
		renglon.append(TextoEncabezado.TOTALES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[1] + total[3]) + espacioEntreCampo
						+ MyString.stringFormat(ConfiguracionVP
									.getFormatoMonto().format(total[0] + total[2])
									+ espacioEntreCampo + moneda,longMaxDeCampo)+ Util.NEWLINE
									+ finLinea);
		return renglon.toString();
	}

	/**
	 * Variant that always writes the pago heading once it passes the empty check, and writes
	 * titulo when non-empty.
	 */
	protected String renglonTotales(String titulo, String pago, double[] total, int[] flag, boolean nulo, String nbComisionCashback) {
		NumberFormat formatter = new DecimalFormat("0000");
		StringBuffer renglon = new StringBuffer();
		boolean noCero = false;
		double totalRecargas = 0;
		double cantidadRecargas = 0;
		double cantTotal = 0;
		double mtoTotal = 0;

		// Adds total[i] at the flag's own index, so flag[0] adds total[0] and flag[1] adds
		// total[1].
		for (int i = 0; i < flag.length; i++) {
			if (flag[i] == 1) {
				mtoTotal += total[i];
			}
		}

		// Same precedence as above: a nonzero total[7] alone sets noCero.
		if (flag[3] == 1 && total[6] != 0
				|| total[7] != 0) {
			noCero = true;
		}
		// Unlike the first overload, extracredito amounts total[14] and total[16] also count here.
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
		
		// Refunds require both flag[2] == 1 and a positive count.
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

		// Only 2 prints the extracredito pair. Any value other than 1 or 2 zeroes total[14..17] in
		// the caller's array. With 1 they are kept and counted in TOTALES without lines of their
		// own.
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

		// Same formula as the first overload, so totals stay comparable between both layouts.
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

		// Commissions are printed only when positive, after TOTALES and outside it.
		if (total[24] > 0) {
			renglon.append(TextoEncabezado.COMISIONES.texto(longMaxDeTexto) + espacioEntreCampo + formatter.format(total[25]) + espacioEntreCampo
					+ MyString.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[24]) + espacioEntreCampo + moneda, longMaxDeCampo) + Util.NEWLINE);
		}

		renglon.append(finLinea);
		return renglon.toString();
	}

}
