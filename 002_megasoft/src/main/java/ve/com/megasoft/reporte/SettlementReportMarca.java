/*
 * Builds the body of a settlement report from a transaction detail file, grouped by bank, brand
 * and lot, and keeps running totals per payment category and brand. contenido drives the work. It
 * resets state and calls leerData to load and sort the records, then walks them once. For each
 * record it splits the tagged fields into campos and writes bank headers, brand lines, lot
 * markers, brand totals from reporteMarca and bank footers whenever a key changes.
 * actualizarTotales classifies each record through the code-to-category map built by armarTiposTrx
 * and adds its amount and a count to shared total arrays, passing brand sums to
 * sumarizarDetalleMarca and donations to actualizarDonaciones. reporteMarca reads the per-bank
 * arrays through obtenerTotalPago, so a brand's totals must be complete before that brand is
 * flushed.
 */
package ve.com.megasoft.reporte;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.OrdenarDetalle;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * The total arrays written here keep an amount at one slot and its record count at the next slot.
 * For example, a code 135 record adds its amount at slot 8 and one at slot 9.
 */
public class SettlementReportMarca extends SettlementReport {
	private static final Logger log = LogManager.getLogger(SettlementReportMarca.class);

	/**
	 * armarTiposTrx runs here, before any report call, so the code-to-category map is ready when
	 * actualizarTotales looks records up. finLinea becomes an extra newline when the configuration
	 * asks for spacing; otherwise it is an empty string that adds nothing to the lines it ends.
	 */
	public SettlementReportMarca(ConfiguracionVP sistConfiguracion, String vtId) {
		super(sistConfiguracion, vtId);

		armarTiposTrx();

		new FormateadorTransacciones();

		this.totalCero = sistConfiguracion.isTotalCero();
		this.finLinea = (this.sistConfiguracion.isEspacio() ? Util.NEWLINE : "");
	}

	/**
	 * Stores the pre-close flag and loads the company name, location and rif. When the
	 * configuration is activated they are read per terminal (vtId); otherwise they come from the
	 * global settings. It then returns the header from encabezadoReporteCompuesto. If a lookup
	 * throws, the exception is dropped: fields already assigned keep their new values, later ones
	 * keep their earlier values, and the header is still built.
	 */
	@Override
	public String encabezadoReporte(boolean precierre) throws VPosException {
		this.precierre = precierre;
		try {
			if (this.sistConfiguracion.isActivada()) {
				this.nombreEmpresa = this.sistConfiguracion.getNombreEmpresa(this.vtId);
				this.localidad = this.sistConfiguracion.getLocalidad(this.vtId);
				this.rif = this.sistConfiguracion.getRif(this.vtId);
			} else {
				this.nombreEmpresa = this.sistConfiguracion.getEncabezado1();
				this.localidad = this.sistConfiguracion.getLocalidad();
				this.rif = this.sistConfiguracion.getRif();
			}
		} catch (Exception ex) {
		}
		return encabezadoReporteCompuesto(1);
	}

	/**
	 * Loads the same three header fields by the same activated-or-global rule as
	 * encabezadoReporte, but returns no text; the values stay in the shared fields for later
	 * formatting.
	 */
	@Override
	public void encabezadoSimple() throws VPosException {
		try {
			if (this.sistConfiguracion.isActivada()) {
				this.nombreEmpresa = this.sistConfiguracion.getNombreEmpresa(this.vtId);
				this.localidad = this.sistConfiguracion.getLocalidad(this.vtId);
				this.rif = this.sistConfiguracion.getRif(this.vtId);
			} else {
				this.nombreEmpresa = this.sistConfiguracion.getEncabezado1();
				this.localidad = this.sistConfiguracion.getLocalidad();
				this.rif = this.sistConfiguracion.getRif();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the report body for one detail file and currency. The steps run in a fixed order:
	 * correspondence, complement and total initialisation, then leerData, then one pass over the
	 * sorted records. A failure during initialisation is only logged, so the pass still runs with
	 * whatever state already existed.
	 */
	@Override
	public String contenido(String archivoDetalle, String moneda) throws VPosException {
		log.info("inicio");

		this.moneda = moneda;
		this.archivoDetalle = archivoDetalle;

		try {
			initCorrespondencia();

			initTrxComplementos();

			inicializarTotales();
		} catch (Exception ex) {
			log.error(ex);
		}

		// A missing detail file returns the body as accumulated so far, with no currency heading
		// and no totals added.
		if (!UtilFile.existeArchivo(archivoDetalle)) {
			return this.body.toString();
		}

		// With remittance active, the lot marker reads campos[28]. tipoReporte also sets the extra
		// sort key and the lot-count key used in leerData, which is why it is assigned before that
		// call.
		if (this.sistConfiguracion.isRemesaActiva()) {
			this.tipoReporte = 28;
		}

		// flagCambio is cleared before leerData, so any true value it holds afterwards was set
		// while reading this file.
		this.flagCambio = false;

		try {
			leerData();
			// With no records, the currency heading is still printed when both flagMoneda and
			// flagCambio are set; otherwise nothing is added and the body is returned unchanged.
			if (this.listaTrx.isEmpty()) {
				if ((this.flagMoneda) && (this.flagCambio)) {
					this.body.append(Util.NEWLINE
							+ Util.formatMsg(new StringBuilder().append("TRANSACCIONES EN ").append(this.moneda)
									.toString(), " ", 32, 'R')
							+ MyString.repeat('-', this.longGuiones) + this.finLinea);
				}
				return this.body.toString();
			}
			// flagEmpty is cleared only after at least one record was read.
			this.flagEmpty = false;
		} catch (VPosException e) {
			throw e;
		}

		if (this.flagMoneda) {
			this.body.append(Util.NEWLINE
					+ Util.formatMsg(new StringBuilder().append("TRANSACCIONES EN ").append(this.moneda).toString(),
							" ", 32, 'R')
					+ MyString.repeat('-', this.longGuiones) + this.finLinea);
		}

		// Control-break state. The first flags mark that a new bank, brand or lot group begins,
		// and the old values hold the group currently open so its totals can be flushed when the
		// key changes.
		int numPayments = 0;

		boolean firstBanco = true;
		boolean firstMarca = true;
		boolean firstLote = true;
		String nombreBanco = "";
		String oldMarca = "";
		String oldLote = "";
		String lote = "";

		try {
			Iterator alIt = this.listaTrx.iterator();
			String aux = "";
			while (alIt.hasNext()) {
				String registro = (String) alIt.next();
				// Field i of campos is filled from tag i+1 of the record, so campos[0] comes from
				// tag 1 and campos[39] from tag 40.
				for (int i = 0; i < 40; i++) {
					switch (i) {
						// The bank name has every z_ and y_ marker removed, so z_BANCO becomes
						// BANCO. This cleaned value is what bank grouping and the header compare
						// and print.
						case 1:
							this.campos[1] = Util.tagMessage(registro, "2");
							this.campos[1] = Util.replace(this.campos[1], "z_", "");
							this.campos[1] = Util.replace(this.campos[1], "y_", "");
							break;
						// A brand of CHECK in any letter case is shown as Cheque. Underscores
						// become spaces after the loop, so later brand tests and obtenerTotalPago
						// see names such as CREDITO EPA.
						case 3:
							this.campos[3] = Util.tagMessage(registro, "4");
							this.campos[3] = (this.campos[3].toUpperCase().equals("CHECK") ? "Cheque" : this.campos[3]);
							break;
						// These five amount fields are blanked when they parse to 0.0, so later
						// code can test them against the empty string. For example, a tag 18 that
						// parses to zero leaves campos[17] empty, and actualizarTotales then falls
						// back to campos[4]. A value that fails to parse is kept as read.
						case 4:
						case 17:
						case 18:
						case 26:
						case 31:
							aux = Util.tagMessage(registro, new Integer(i + 1).toString());
							try {
								double a = Conversion.formatMontoDouble(aux).doubleValue();
								if (a == 0.0D)
									this.campos[i] = "";
								else
									this.campos[i] = Util.tagMessage(registro, new Integer(i + 1).toString());
							} catch (Exception ex) {
								this.campos[i] = Util.tagMessage(registro, new Integer(i + 1).toString());
							}
							break;
						default:
							this.campos[i] = Util.tagMessage(registro, new Integer(i + 1).toString());
					}
				}
				this.campos[3] = this.campos[3].replace('_', ' ');

				// tiposOtrosMedios holds the description of each means by its value, campos[6].
				if ((this.campos[0].equals("205")) || (this.campos[0].equals("206"))) {
					this.tipoOtrosMedios = (String) this.tiposOtrosMedios.get(this.campos[6]);
				}

				// nombreBanco still holds the previous record's bank here, since it is only
				// updated inside the firstBanco block below, so the lote is read with the current
				// record's bank.
				lote = this.sistConfiguracion.isRemesaPayment(this.campos[1]) ? String
						.valueOf(Integer.parseInt(this.campos[28])) : String.valueOf(Integer.parseInt(this.campos[13]));

				// When the bank changes, the last brand of the previous bank is flushed and its
				// footer printed. Resetting oldMarca makes the reporteMarca call just below return
				// an empty string, so that brand is not printed twice.
				if ((!nombreBanco.equals(this.campos[1])) && (!firstBanco)) {
					this.body.append(reporteMarca(nombreBanco, oldMarca));

					pieBanco(nombreBanco, oldLote, oldMarca);
					oldMarca = "";

					firstBanco = true;
				}

				// A brand change inside the same bank flushes the previous brand's totals. On the
				// very first record oldMarca is still empty, so this call adds nothing.
				if (((!this.campos[3].equals(oldMarca)) && (!firstMarca)) || (firstBanco)) {
					this.body.append(reporteMarca(nombreBanco, oldMarca));
					firstMarca = true;
				}

				// A new bank or a new brand also opens a new lot group, even when the lot number
				// is the same as before.
				if ((!lote.equals(oldLote)) || (firstBanco) || (firstMarca)) {
					firstLote = true;
				}

				// cantBancos counts bank headers. The header wording depends on isPrintBanco for
				// the bank. numPayments is fetched once per bank and passed to every detail line
				// of that bank.
				if (firstBanco) {
					this.cantBancos += 1;
					nombreBanco = this.campos[1];
					oldLote = lote;
					this.body.append(Util.NEWLINE
							+ (this.sistConfiguracion.isPrintBanco(nombreBanco)
									? new StringBuilder().append("       RESUMEN DETALLADO").append(Util.NEWLINE)
											.append(Util.formatMsg(nombreBanco, " ", 32, 'R')).toString()
									: new StringBuilder().append("    RESUMEN DETALLADO BANCO").append(Util.NEWLINE)
											.append(Util.formatMsg(nombreBanco, " ", 32, 'R')).toString()));
					this.body.append(MyString.repeat('-', this.longGuiones) + Util.NEWLINE + this.finLinea);

					numPayments = this.sistConfiguracion.getCantPaymentBanco(this.campos[1]);

					firstBanco = false;
				}

				// For the bank PAGOS OTROS MEDIOS, the brand line is the means description. Codes
				// 205 and 206 look it up again by campos[6]; otherwise the description left by an
				// earlier record is printed. Other banks print the brand padded to 22 and the
				// campos[21] and campos[20] lines. The lot appears on the brand line only when the
				// bank has a single lot.
				if (firstMarca) {
					oldMarca = this.campos[3];
					if (this.campos[1].equalsIgnoreCase("PAGOS OTROS MEDIOS")) {
						if ((this.campos[0].equals("205")) || (this.campos[0].equals("206"))) {
							this.tipoOtrosMedios = (String) this.tiposOtrosMedios.get(this.campos[6]);
						}
						this.body.append(this.tipoOtrosMedios + Util.NEWLINE);
					} else {
						// lotesMap must hold an entry for nombreBanco. A missing entry makes
						// intValue throw, and the outer catch reports VPosException KA.
						this.body.append(MyString.ajustaString(oldMarca, 22)
								+ (this.lotesMap.get(nombreBanco).intValue() > 1 ? Util.NEWLINE
										: new StringBuilder().append("Lote: ")
												.append(String.valueOf(Integer.parseInt(this.campos[13])))
												.append(Util.NEWLINE).toString()));
						this.body.append("Afil: " + this.campos[21] + Util.NEWLINE + "Term: " + this.campos[20]
								+ Util.NEWLINE + this.finLinea);
					}
					firstMarca = false;
				}

				// When the bank has more than one lot, each lot gets its own marker line read from
				// campos[tipoReporte], which is campos[28] when remittance is active.
				if (firstLote) {
					if (this.lotesMap.get(nombreBanco).intValue() > 1) {
						this.body.append(new StringBuilder().append("--- Lote: ")
								.append(String.valueOf(Integer.parseInt(this.campos[this.tipoReporte]))).append(Util.NEWLINE)
								.toString());
					}
					oldLote = lote;
					firstLote = false;
				}

				// nombreBanco equals campos[1] at this point, because a bank change always passes
				// through the header block. The lot passed to infoAfil therefore follows the same
				// remittance rule used for lote above.
				infoAfil(this.campos[3], this.transaccionMap, this.campos[21], this.campos[20],
						this.sistConfiguracion.isRemesaPayment(nombreBanco)
								? String.valueOf(Integer.parseInt(this.campos[28]))
										: String.valueOf(Integer.parseInt(this.campos[13])));

				// Totals are updated before detalleTransaccion runs. actualizarTotales rewrites
				// campos[4] for records whose campos[9] is set and not VES, and the detail line
				// then shows that rewritten amount.
				actualizarTotales();

				if (this.sistConfiguracion.getImprimeTransacciones() == 1) {
					this.body.append(detalleTransaccion(0, numPayments));
				}

				// Waiter totals are kept only for codes 136 and 181, and for code 163 records
				// whose campos[14] is one of those two codes.
				if ((this.sistConfiguracion.isReporteDetalladoMesero())
						&& ((this.campos[0].equals("136")) || (this.campos[0].equals("181"))
								|| ((this.campos[0].equals("163")) && ((this.campos[14].equals("136")) || (this.campos[14].equals("181")))))) {
					actualizarTotalesMesero();
				}

				// fechaContable takes the first non-empty campos[25] in sorted order and is not
				// replaced by later records.
				if ((this.fechaContable.equals("")) && (this.campos[25].length() > 0))
					this.fechaContable = this.campos[25];
			}
			// The loop ends with the last bank and brand still open, so they are flushed here.
			this.body.append(reporteMarca(nombreBanco, oldMarca));

			pieBanco(nombreBanco, oldLote, oldMarca);
			// Each bank header added one and this adds one more. Starting from zero, one bank ends
			// at 2 and two banks at 3, the first value that allows the consolidated section.
			this.cantBancos += 1;

			if ((this.cantBancos > 2) && (this.sistConfiguracion.isConsolidado())) {
				this.body.append(reporteConsolidado());

				// The closing dashes follow the consolidated section only when flagCambio is
				// false.
				if (!this.flagCambio)
					this.body.append(Util.NEWLINE + MyString.repeat('-', this.longGuiones));
			}
		} catch (Exception e) {
			// Any runtime failure in the pass, such as an unparsable lot or a missing map entry,
			// is logged and rethrown as VPosException KA. The body built so far is not returned.
			log.error("Comparator: Exception", e);
			throw new VPosException("KA");
		}

		log.info("fin");
		return this.body.toString();
	}

	@Override
	protected void leerData() throws VPosException {
		super.leerData();

		try {
			Comparator cTest = this.sistConfiguracion.isTotalMarca()
					? this.sistConfiguracion.isRemesaActiva() ? new OrdenarDetalle(2, 4, this.tipoReporte + 1, 12, 13)
					: new OrdenarDetalle(2, 4, 12, 13, 0)
							: this.sistConfiguracion.isRemesaActiva() ? new OrdenarDetalle(2, this.tipoReporte + 1, 12, 13, 0)
									: new OrdenarDetalle(2, 12, 13, 0, 0);

									Collections.sort(this.listaTrx, cTest);
		} catch (Exception e) {
			log.error("Comparator: Exception", e);
			throw new VPosException("KA");
		}
		// numeroLotes runs on the sorted list with the same lot tag. A failure in sorting or in
		// lot counting becomes VPosException KA.
		try {
			numeroLotes(this.tipoReporte + 1);
		} catch (Exception e) {
			log.error("numeroLotes: Exception", e);
			throw new VPosException("KA");
		}
	}

	@Override
	protected void armarTiposTrx() {
		this.transCodeProceso.put("132", "credito");
		this.transCodeProceso.put("135", "credito");
		this.transCodeProceso.put("136", "credito");
		this.transCodeProceso.put("140", "credito");
		this.transCodeProceso.put("141", "credito");

		this.transCodeProceso.put("142", "credito");
		this.transCodeProceso.put("143", "credito");
		this.transCodeProceso.put("172", "credito");
		this.transCodeProceso.put("181", "credito");
		this.transCodeProceso.put("182", "credito");

		this.transCodeProceso.put("183", "credito");
		this.transCodeProceso.put("187", "credito");
		this.transCodeProceso.put("189", "credito");
		this.transCodeProceso.put("193", "credito");
		this.transCodeProceso.put("197", "credito");
		this.transCodeProceso.put("139", "creditocuotas");

		this.transCodeProceso.put("240", "extracredito");

		this.transCodeProceso.put("133", "debito");

		this.transCodeProceso.put("144", "debito");
		this.transCodeProceso.put("145", "debito");
		this.transCodeProceso.put("146", "debito");
		this.transCodeProceso.put("173", "debito");
		this.transCodeProceso.put("184", "debito");

		this.transCodeProceso.put("188", "debito");
		this.transCodeProceso.put("190", "debito");
		this.transCodeProceso.put("194", "debito");
		this.transCodeProceso.put("198", "debito");
		this.transCodeProceso.put("131", "cheque");

		this.transCodeProceso.put("147", "sodexho");
		this.transCodeProceso.put("149", "cestaticket");
		this.transCodeProceso.put("192", "recargaplata");
		this.transCodeProceso.put("196", "visaelectron");
		this.transCodeProceso.put("315", "canjeproducto");
		this.transCodeProceso.put("180", "compracards");
		this.transCodeProceso.put("319", "canjepuntos");
		this.transCodeProceso.put("318", "acreditacionpuntos");
		this.transCodeProceso.put("361", "devolucionacreditacionpuntos");

		this.transCodeProceso.put("205", "otrosmedios");
		this.transCodeProceso.put("206", "otrosmedios");
		this.transCodeProceso.put("199", "biopago");
		this.transCodeProceso.put("196V", "visaelectron");
		this.transCodeProceso.put("197V", "visaelectron");
		this.transCodeProceso.put("198V", "visaelectron");
		this.transCodeProceso.put("141V", "visaelectron");

		// The parent's entries are put after the ones above.
		super.armarTiposTrx();
	}

	/**
	 * Adds the record held in campos to the totals. It first picks the slot index and the
	 * effective code tipo, then looks up the category and chooses the amount. It then dispatches
	 * on brand and category and finishes with the loyalty, change-back, commission and donation
	 * updates. The record must already be split into campos by contenido.
	 */
	private void actualizarTotales() {
		int indice = 0;
		String renglon = "";
		String tipo = this.campos[0];

		// Slot choice: code 135 uses 8; 193 and 194 use 4; 183, 184 and 192 use 6; 139 uses 18;
		// 318 uses 4; 240 and the remaining codes use 0.
		if (this.campos[0].equals("135")) {
			indice += 8;
		} else if ((this.campos[0].equals("193")) || (this.campos[0].equals("194"))) {
			indice = 4;
		} else if (((tipo.equals("183")) || (tipo.equals("184"))) && (indice == 0)) {
			indice = 6;
		} else if (tipo.equals("192")) {
			indice = 6;
		} else if (((tipo.equals("197")) || (tipo.equals("198"))) && (this.campos[3].toUpperCase().equals("VISA ELECTRON"))) {
			indice = 0;
			tipo = tipo + 'V';
		} else if (this.campos[0].equals("171")) {
			indice = 12;
			tipo = this.campos[14];
		} else if ((this.campos[0].equals("163")) || (this.campos[0].equals("162"))
				|| (this.campos[0].equals("161"))) {
			indice = 2;
			tipo = this.campos[14];

			if (tipo.equals("135"))
				indice += 8;
			else if (tipo.equals("139"))
				indice = 20;
			else if (this.campos[3].toUpperCase().equals("VISA ELECTRON"))
				tipo = tipo + 'V';
			else if (tipo.equals("180"))
				tipo = tipo + this.campos[30];
			else if ((tipo.equals("159")) || (tipo.equals("160")))
				tipo = tipo + this.campos[15];
		} else if (this.campos[0].equals("240")) {
			indice = 0;
		} else if (this.campos[0].equals("139")) {
			indice = 18;
		} else if (this.campos[0].equals("318")) {
			indice = 4;
		} else if (this.campos[0].equals("361")) {
			indice = 6;
			tipo = this.campos[14];
		} else if (this.campos[3].toUpperCase().equals("VISA ELECTRON")) {
			tipo = tipo + 'V';
		}

		if (this.transCodeProceso.containsKey(tipo)) {
			renglon = this.transCodeProceso.get(tipo);
		}

		// Amount rules, first match wins. Loyalty records (campos[19] set) of category credito or
		// debito with loyalty printing off use campos[18]. otrosmedios uses campos[4]. Effective
		// codes 142, 146, 189 and 190 use campos[17]. Codes 161 to 163 add campos[4] and
		// campos[26]. A campos[9] other than empty or VES uses campos[17].
		double amount = 0.0D;
		if ((!this.campos[19].equals(""))
				&& (((renglon.equals("credito")) && (!this.sistConfiguracion.isImprimeLealtadCredito()))
						|| ((renglon.equals("debito")) && (!this.sistConfiguracion.isImprimeLealtadDebito())))) {
			amount = Conversion.formatMontoDouble(this.campos[18]).doubleValue();
		} else if (renglon.equals("otrosmedios")) {
			amount = Conversion.formatMontoDouble(this.campos[4]).doubleValue();
		} else if ((tipo.equals("142")) || (tipo.equals("146")) || (tipo.equals("189")) || (tipo.equals("190"))) {
			amount = Conversion.formatMontoDouble(this.campos[17]).doubleValue();
		} else if ((this.campos[0].equals("161")) || (this.campos[0].equals("162")) || (this.campos[0].equals("163"))) {
			amount = Conversion.formatMontoDouble(this.campos[4]).doubleValue()
					+ Conversion.formatMontoDouble(this.campos[26]).doubleValue();
		} else if ((!this.campos[9].equals("")) && (!this.campos[9].equals("VES"))) {
			amount = Conversion.formatMontoDouble(this.campos[17]).doubleValue();
			this.campos[4] = Conversion.formatMontoString(amount);
		} else {
			// Otherwise campos[4] is used when campos[17] was blanked as zero in contenido; if
			// not, campos[17] plus campos[18].
			amount = this.campos[17].equals("") ? Conversion.formatMontoDouble(this.campos[4]).doubleValue()
					: Conversion.formatMontoDouble(this.campos[17]).doubleValue()
					+ Conversion.formatMontoDouble(this.campos[18]).doubleValue();
		}

		// Extracredit goes to slot indice + 14. A 240 fills slot 14, and a 161 to 163 over a 240
		// fills slot 16; reporteMarca checks both slots.
		if ((this.campos[0].equals("240")) || (this.campos[14].equals("240"))) {
			int index = indice + 14;
			sumarizarExtracreditoMarca(amount, index);
		} else if (this.campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1) {
			sumarizarDetalleMarca(amount, indice, this.campos[15]);
		} else if (this.campos[3].toUpperCase().indexOf("LOCATEL") > -1) {
			// A Locatel record counts in its Amex or credit sub-total, the Locatel bank total and
			// both private-credit totals, then per brand. sumarizarDetalleMarca adds no remittance
			// for Locatel, so credito privado total is updated here.
			if (this.campos[3].toUpperCase().indexOf("AMEX") > -1) {
				actualizarMontosRemesa(indice, amount, "amex locatel");
				this.totalLocatelAmexBanco[(indice + 1)] += 1.0D;
				this.totalLocatelAmexBanco[indice] += amount;
			} else {
				actualizarMontosRemesa(indice, amount, "credito locatel");
				this.totalLocatelCredBanco[(indice + 1)] += 1.0D;
				this.totalLocatelCredBanco[indice] += amount;
			}

			this.totalLocatelBanco[(indice + 1)] += 1.0D;
			this.totalLocatelBanco[indice] += amount;
			this.totalCredPriv[(indice + 1)] += 1.0D;
			this.totalCredPriv[indice] += amount;
			this.totalCredPrivBanco[(indice + 1)] += 1.0D;
			this.totalCredPrivBanco[indice] += amount;

			sumarizarDetalleMarca(amount, indice, this.campos[15]);
			actualizarMontosRemesa(indice, amount, "credito privado total");
		} else if (this.campos[3].toUpperCase().indexOf("SAMBIL") > -1) {
			// Sambil follows the same scheme as Locatel, with its own Amex, credit and bank
			// arrays.
			if (this.campos[3].toUpperCase().indexOf("AMEX") > -1) {
				actualizarMontosRemesa(indice, amount, "amex sambil");
				this.totalSambilAmexBanco[(indice + 1)] += 1.0D;
				this.totalSambilAmexBanco[indice] += amount;
			} else {
				actualizarMontosRemesa(indice, amount, "credito sambil");
				this.totalSambilCredBanco[(indice + 1)] += 1.0D;
				this.totalSambilCredBanco[indice] += amount;
			}

			this.totalSambilBanco[(indice + 1)] += 1.0D;
			this.totalSambilBanco[indice] += amount;
			this.totalCredPriv[(indice + 1)] += 1.0D;
			this.totalCredPriv[indice] += amount;
			this.totalCredPrivBanco[(indice + 1)] += 1.0D;
			this.totalCredPrivBanco[indice] += amount;

			sumarizarDetalleMarca(amount, indice, this.campos[15]);
			actualizarMontosRemesa(indice, amount, "credito privado total");
		} else if (this.campos[3].toUpperCase().indexOf("GIFTCARDS") > -1) {
			// Gift cards ignore the slot chosen above. Code 192 uses 6, code 163 uses 2, and any
			// other code uses 0.
			switch (this.campos[0]) {
			case "192":
				indice = 6;
				break;
			case "163":
				indice = 2;
				break;
			default:
				indice = 0;
			}
			this.totalGiftCards[(indice + 1)] += 1.0D;
			this.totalGiftCards[indice] += amount;

			this.totalGiftCardsBanco[(indice + 1)] += 1.0D;
			this.totalGiftCardsBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "recargaplata");
		} else if (renglon.equals("credito")) {
			// A credito record with campos[15] equal to C counts in the credit totals and
			// remittance. Any other campos[15] counts as private credit, without remittance. Both
			// cases then go to the per-brand sums.
			if (this.campos[15].equals("C")) {
				this.totalCredito[(indice + 1)] += 1.0D;
				this.totalCredito[indice] += amount;

				this.totalCreditoBanco[(indice + 1)] += 1.0D;
				this.totalCreditoBanco[indice] += amount;

				actualizarMontosRemesa(indice, amount, "credito");
			} else {
				this.totalCredPriv[(indice + 1)] += 1.0D;
				this.totalCredPriv[indice] += amount;
				this.totalCredPrivBanco[(indice + 1)] += 1.0D;
				this.totalCredPrivBanco[indice] += amount;
			}

			sumarizarDetalleMarca(amount, indice, this.campos[15]);
		} else if (renglon.equals("debito")) {
			this.totalDebito[(indice + 1)] += 1.0D;
			this.totalDebito[indice] += amount;
			this.totalDebitoBanco[(indice + 1)] += 1.0D;
			this.totalDebitoBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "debito");
		} else if (renglon.equals("cheque")) {
			this.totalCheque[(indice + 1)] += 1.0D;
			this.totalCheque[indice] += amount;

			this.totalChequeBanco[(indice + 1)] += 1.0D;
			this.totalChequeBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "cheque");
		} else if (renglon.equals("sodexho")) {
			this.totalTicket[(indice + 1)] += 1.0D;
			this.totalTicket[indice] += amount;

			this.totalTicketBanco[(indice + 1)] += 1.0D;
			this.totalTicketBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "ticket");

			this.totalSodexho[(indice + 1)] += 1.0D;
			this.totalSodexho[indice] += amount;
			this.totalSodexhoBanco[(indice + 1)] += 1.0D;
			this.totalSodexhoBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "sodexho");
		} else if (renglon.equals("cestaticket")) {
			this.totalTicket[(indice + 1)] += 1.0D;
			this.totalTicket[indice] += amount;

			this.totalTicketBanco[(indice + 1)] += 1.0D;
			this.totalTicketBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "ticket");

			this.totalCesta[(indice + 1)] += 1.0D;
			this.totalCesta[indice] += amount;

			this.totalCestaBanco[(indice + 1)] += 1.0D;
			this.totalCestaBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "cesta ticket");
		} else if (renglon.equals("visaelectron")) {
			this.totalVisaElectron[(indice + 1)] += 1.0D;
			this.totalVisaElectron[indice] += amount;

			this.totalVisaElectronBanco[(indice + 1)] += 1.0D;
			this.totalVisaElectronBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "visa electron");
		} else if (renglon.equals("biopago")) {
			// Biopago uses its own slot: 0, or 2 when campos[14] is 199, regardless of indice.
			int index = 0;
			if (this.campos[14].equals("199")) {
				index = 2;
			}
			this.totalBioPago[(index + 1)] += 1.0D;
			this.totalBioPago[index] += amount;

			this.totalBioPagoBanco[(index + 1)] += 1.0D;
			this.totalBioPagoBanco[index] += amount;

			actualizarComisionRemesa(index, amount, "biopago");
		} else if (renglon.equals("recargaplata")) {
			this.totalCards[(indice + 1)] += 1.0D;
			this.totalCards[indice] += amount;

			this.totalCardsBanco[(indice + 1)] += 1.0D;
			this.totalCardsBanco[indice] += amount;
		} else if (renglon.equals("creditocuotas")) {
			this.totalCreditoCuotas[(indice + 1)] += 1.0D;
			this.totalCreditoCuotas[indice] += amount;

			this.totalCreditoCuotasBanco[(indice + 1)] += 1.0D;
			this.totalCreditoCuotasBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "credito cuotas");

			// Installment credit passes its category name as modoPago.
			sumarizarDetalleMarca(amount, indice, renglon);
		} else if ((renglon.equals("canjepuntos")) || (renglon.equals("acreditacionpuntos"))
				|| (renglon.equals("devolucionacreditacionpuntos"))) {
			this.totalDebitoCanje[(indice + 1)] += 1.0D;
			this.totalDebitoCanje[indice] += amount;

			this.totalDebitoCanjeBanco[(indice + 1)] += 1.0D;
			this.totalDebitoCanjeBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "debito canje");
		} else if ((renglon.equals("acreditacion")) || (renglon.equals("devolucion"))
				|| (renglon.equals("compracards"))) {
			this.totalCards[(indice + 1)] += 1.0D;
			this.totalCards[indice] += amount;

			this.totalCardsBanco[(indice + 1)] += 1.0D;
			this.totalCardsBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "cards");
		} else if (renglon.equals("canjeproducto")) {
			// The amount is turned into a whole count by scaling by 100 and rounding to the
			// nearest whole number. For example, 2.5 becomes 250.
			int cantidadActual = (int) Math.round(amount * 100.0D);

			actualizarProductos(this.totalProductos, cantidadActual, this.campos[27]);

			actualizarProductos(this.totalProductosBanco, cantidadActual, this.campos[27]);

			this.canjeProducto = true;
		} else if (renglon.equals("otrosmedios")) {
			this.totalOtrosMedios[(indice + 1)] += 1.0D;
			this.totalOtrosMedios[indice] += amount;

			this.totalOtrosMediosBanco[(indice + 1)] += 1.0D;
			this.totalOtrosMediosBanco[indice] += amount;

			actualizarMontosRemesa(indice, amount, "otros medios");

			// otrosMediosMap must already hold an array for campos[6]. obtenerTotalPago later
			// returns this same array for the means description.
			this.otrosMediosMap.get(this.campos[6])[indice] += amount;
			this.otrosMediosMap.get(this.campos[6])[(indice + 1)] += 1D;
		}

		// Loyalty totals use the same condition that selected campos[18] as the amount.
		if ((!this.campos[19].equals(""))
				&& (((renglon.equals("credito")) && (!this.sistConfiguracion.isImprimeLealtadCredito()))
						|| ((renglon.equals("debito")) && (!this.sistConfiguracion.isImprimeLealtadDebito())))) {
			actualizarLealtad(indice, tipo);
		}

		// Change-back by brand is counted only when tipo starts with the record's own code, that
		// is, when it was not taken from campos[14].
		if (((tipo.startsWith("197")) || (tipo.startsWith("198"))) && (tipo.startsWith(this.campos[0]))) {
			actualizarCompraVueltoMarca(tipo);
		}

		// A positive commission on 193, 194, 197 or 198 codes is negated when tipo came from
		// campos[14]. For example, campos[0] 163 over campos[14] 197 gives tipo 197, which does
		// not start with 163, so 2.00 is passed as -2.00.
		double mtoComision = Conversion.formatMontoDouble(this.campos[34]).doubleValue();
		if (((tipo.startsWith("193")) || (tipo.startsWith("194")) || (tipo.startsWith("197"))
				|| (tipo.startsWith("198"))) && (mtoComision > 0.0D)) {
			if (!tipo.startsWith(this.campos[0])) {
				mtoComision *= -1.0D;
			}
			actualizarComisionCashback(tipo, mtoComision);
		}

		// Donations are counted only when the donation options are active and campos[35] is
		// non-zero. Code 163, or a record whose code equals its campos[14], uses the cancellation
		// slot.
		double amountDonacion = Conversion.formatMontoDouble(this.campos[35]).doubleValue();
		if ((DatosDonacion.isOpcionesActivas()) && (amountDonacion != 0.0D)) {
			int indiceDonacion = INDICE_DONACIONES;

			if (amountDonacion != 0.0D) {
				if ((this.campos[0].equals("163")) || (this.campos[0].equals(this.campos[14]))) {
					indiceDonacion = INDICE_DONACIONES_ANULACION;
				}
				actualizarDonaciones(tipo, indiceDonacion, amountDonacion);
			}
		}
	}

	/**
	 * Adds the amount at indice and a count at the next slot to the brand arrays named by
	 * campos[3] and to their per-bank copies. VISA, MASTERCARD, DINERS and the CREDITO names must
	 * match exactly. AMERICAN EXPRESS, SAMBIL and LOCATEL match as substrings, tested in that
	 * order. Any other brand sets flagOtros, which makes obtenerTotalPago look up other-brand
	 * totals by name.
	 */
	protected void sumarizarDetalleMarca(double amount, int indice, String modoPago) {
		if (this.campos[3].toUpperCase().equals("VISA")) {
			this.totalVisa[indice] += amount;
			this.totalVisa[(indice + 1)] += 1.0D;

			this.totalVisaBanco[indice] += amount;
			this.totalVisaBanco[(indice + 1)] += 1.0D;

			actualizarMontosRemesa(indice, amount, "credito visa");
		} else if (this.campos[3].toUpperCase().equals("MASTERCARD")) {
			this.totalMaster[indice] += amount;
			this.totalMaster[(indice + 1)] += 1.0D;

			this.totalMasterBanco[indice] += amount;
			this.totalMasterBanco[(indice + 1)] += 1.0D;

			actualizarMontosRemesa(indice, amount, "credito mastercard");
		} else if (this.campos[3].toUpperCase().equals("DINERS")) {
			this.totalDiners[indice] += amount;
			this.totalDiners[(indice + 1)] += 1.0D;

			this.totalDinersBanco[indice] += amount;
			this.totalDinersBanco[(indice + 1)] += 1.0D;

			actualizarMontosRemesa(indice, amount, "credito diners");
		} else if (this.campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1) {
			this.totalAmex[indice] += amount;
			this.totalAmex[(indice + 1)] += 1.0D;

			this.totalAmexBanco[indice] += amount;
			this.totalAmexBanco[(indice + 1)] += 1.0D;

			actualizarMontosRemesa(indice, amount, "amex");
		} else if (this.campos[3].toUpperCase().indexOf("SAMBIL") > -1) {
			this.totalCredSambil[indice] += amount;
			this.totalCredSambil[(indice + 1)] += 1.0D;

			this.totalCredSambilBanco[indice] += amount;
			this.totalCredSambilBanco[(indice + 1)] += 1.0D;
		} else if (this.campos[3].toUpperCase().indexOf("LOCATEL") > -1) {
			this.totalCredLocatel[indice] += amount;
			this.totalCredLocatel[(indice + 1)] += 1.0D;

			this.totalCredLocatelBanco[indice] += amount;
			this.totalCredLocatelBanco[(indice + 1)] += 1.0D;
		} else if (this.campos[3].toUpperCase().equals("CREDITO SIGO")) {
			this.totalCredSigo[indice] += amount;
			this.totalCredSigo[(indice + 1)] += 1.0D;

			this.totalCredSigoBanco[indice] += amount;
			this.totalCredSigoBanco[(indice + 1)] += 1.0D;

			actualizarMontosRemesa(indice, amount, "credito sigo");
			actualizarMontosRemesa(indice, amount, "credito privado total");
		} else if (this.campos[3].toUpperCase().equals("CREDITO RATTAN")) {
			this.totalCredRattan[indice] += amount;
			this.totalCredRattan[(indice + 1)] += 1.0D;

			this.totalCredRattanBanco[indice] += amount;
			this.totalCredRattanBanco[(indice + 1)] += 1.0D;

			actualizarMontosRemesa(indice, amount, "credito rattan");
			actualizarMontosRemesa(indice, amount, "credito privado total");
		} else if ((this.campos[3].toUpperCase().equals("CREDITO EPA"))
				|| (this.campos[3].toUpperCase().equals("CREDITO_EPA"))) {
			this.totalCredEpa[indice] += amount;
			this.totalCredEpa[(indice + 1)] += 1.0D;

			this.totalCredEpaBanco[indice] += amount;
			this.totalCredEpaBanco[(indice + 1)] += 1.0D;

			actualizarMontosRemesa(indice, amount, "credito epa");
			actualizarMontosRemesa(indice, amount, "credito privado total");
		} else {
			this.flagOtros = true;
			this.totalCredOtros[indice] += amount;
			this.totalCredOtros[(indice + 1)] += 1.0D;

			this.totalCredOtrosBanco[indice] += amount;
			this.totalCredOtrosBanco[(indice + 1)] += 1.0D;

			actualizarOtros(indice, amount, this.campos[3].toUpperCase());

			actualizarMontosRemesa(indice, amount, "credito otros");
		}
	}

	/**
	 * Builds the totals block for one brand of the open bank from the per-bank arrays. An empty
	 * brand name returns an empty string, which contenido relies on when no brand is open yet.
	 */
	protected String reporteMarca(String nombreBanco, String marca) {
		if (marca.length() == 0) {
			return "";
		}

		StringBuffer retorno = new StringBuffer();
		Object resultado[] = obtenerTotalPago(marca);
		int flag[] = (int[]) resultado[0];
		double totalPago[] = (double[]) resultado[1];

		retorno.append(this.finLinea);
		if (nombreBanco.equals("PAGOS OTROS MEDIOS")) {
			retorno.append(renglonTotales("", "TOTALES " + this.tipoOtrosMedios, totalPago, flag, ""));
		} else {
			// Extracredit amounts sit in slots 14 and 16, filled by actualizarTotales. Any amount
			// there sets flag[5] to 2 for this line only, since flag is the copy made by
			// obtenerTotalPago and the template stays unchanged.
			if ((totalPago[14] > 0.0D) || (totalPago[16] > 0.0D)) {
				flag[5] = 2;
			}

			retorno.append(renglonTotales("", "TOTALES " + marca.toUpperCase(), totalPago, flag, "Com.Retiro    "));
		}

		// caracteristicaPago holds an extra totals line. After it is printed, its array is
		// replaced by a fresh copy of valorInicial and its label emptied, so the next brand starts
		// from those values.
		if (!this.caracteristicaPago[1].equals("")) {
			retorno.append(renglonTotales("", "TOTALES " + this.caracteristicaPago[1] + " " + marca.toUpperCase(),
					(double[]) this.caracteristicaPago[0]));
			this.caracteristicaPago[0] = new double[MAX_AMOUNT];
			System.arraycopy(this.valorInicial, 0, this.caracteristicaPago[0], 0, MAX_AMOUNT);
			this.caracteristicaPago[1] = "";
		}

		// Product redemptions are printed once for the brand and the flag cleared, so the next
		// brand lists them only if actualizarTotales sets the flag again.
		if (this.canjeProducto) {
			retorno.append(detalleProductos("Canje Productos " + marca, this.totalProductosBanco));

			this.canjeProducto = false;
		}

		return retorno.toString();
	}

	/**
	 * Returns a two-element array: a copy of a flag template and the total array for the brand
	 * name. The flag copy starts from flag1 and is overwritten with flag0 or flag2 for some
	 * brands, so the caller can change it without touching the templates. Visa, Mastercard and the
	 * Amex variants add the financing slots 14 to 17 when the financing count slot 15 or 17 is
	 * above zero.
	 */
	private Object[] obtenerTotalPago(String tipo) {
		int[] flag = new int[this.flag1.length];
		System.arraycopy(this.flag1, 0, flag, 0, this.flag1.length);
		double[] total = new double[MAX_AMOUNT];
		String tipoAux = tipo.toUpperCase();

		if (tipoAux.equals("VISA")) {
			System.arraycopy(this.totalVisaBanco, 0, total, 0, this.totalVisaBanco.length);
			if ((this.totalVisaFinanciamientoBanco[15] > 0.0D) || (this.totalVisaFinanciamientoBanco[17] > 0.0D)) {
				total[14] += this.totalVisaFinanciamientoBanco[14];
				total[15] += this.totalVisaFinanciamientoBanco[15];
				total[16] += this.totalVisaFinanciamientoBanco[16];
				total[17] += this.totalVisaFinanciamientoBanco[17];
			}
		} else if (tipoAux.equals("MASTERCARD")) {
			System.arraycopy(this.totalMasterBanco, 0, total, 0, this.totalMasterBanco.length);
			if ((this.totalMasterFinanciamientoBanco[15] > 0.0D) || (this.totalMasterFinanciamientoBanco[17] > 0.0D)) {
				total[14] += this.totalMasterFinanciamientoBanco[14];
				total[15] += this.totalMasterFinanciamientoBanco[15];
				total[16] += this.totalMasterFinanciamientoBanco[16];
				total[17] += this.totalMasterFinanciamientoBanco[17];
			}
		} else if (tipoAux.equals("DINERS")) {
			System.arraycopy(this.totalDinersBanco, 0, total, 0, this.totalDinersBanco.length);
		} else if (tipoAux.equals("AMERICAN EXPRESS")) {
			System.arraycopy(this.totalAmexBanco, 0, total, 0, this.totalAmexBanco.length);
			if ((this.totalAmexFinanciamientoBanco[15] > 0.0D) || (this.totalAmexFinanciamientoBanco[17] > 0.0D)) {
				total[14] += this.totalAmexFinanciamientoBanco[14];
				total[15] += this.totalAmexFinanciamientoBanco[15];
				total[16] += this.totalAmexFinanciamientoBanco[16];
				total[17] += this.totalAmexFinanciamientoBanco[17];
			}
		} else if (tipoAux.equals("AMEX SAMBIL")) {
			System.arraycopy(this.totalSambilAmexBanco, 0, total, 0, this.totalSambilAmexBanco.length);
			if ((this.totalAmexSambilFinanciamientoBanco[15] > 0.0D)
					|| (this.totalAmexSambilFinanciamientoBanco[17] > 0.0D)) {
				total[14] += this.totalAmexSambilFinanciamientoBanco[14];
				total[15] += this.totalAmexSambilFinanciamientoBanco[15];
				total[16] += this.totalAmexSambilFinanciamientoBanco[16];
				total[17] += this.totalAmexSambilFinanciamientoBanco[17];
			}
		} else if (tipoAux.equals("AMEX LOCATEL")) {
			System.arraycopy(this.totalLocatelAmexBanco, 0, total, 0, this.totalLocatelAmexBanco.length);
			if ((this.totalAmexLocatelFinanciamientoBanco[15] > 0.0D)
					|| (this.totalAmexLocatelFinanciamientoBanco[17] > 0.0D)) {
				total[14] += this.totalAmexLocatelFinanciamientoBanco[14];
				total[15] += this.totalAmexLocatelFinanciamientoBanco[15];
				total[16] += this.totalAmexLocatelFinanciamientoBanco[16];
				total[17] += this.totalAmexLocatelFinanciamientoBanco[17];
			}
		} else if ((tipoAux.indexOf("CREDITO") > -1) && (tipoAux.indexOf("SAMBIL") > -1)) {
			System.arraycopy(this.totalSambilCredBanco, 0, total, 0, this.totalCredSambilBanco.length);
		} else if (tipoAux.indexOf("LOCATEL") > -1) {
			System.arraycopy(this.totalLocatelCredBanco, 0, total, 0, this.totalLocatelCredBanco.length);
		} else if (tipoAux.equals("CREDITO SIGO")) {
			System.arraycopy(this.totalCredSigoBanco, 0, total, 0, this.totalCredSigoBanco.length);
		} else if (tipoAux.equals("CREDITO RATTAN")) {
			System.arraycopy(this.totalCredRattanBanco, 0, total, 0, this.totalCredRattanBanco.length);
		} else if (tipoAux.toUpperCase().equals("CREDITO EPA")) {
			System.arraycopy(this.totalCredEpaBanco, 0, total, 0, this.totalCredEpaBanco.length);
		} else if (tipoAux.equals("SODEXHO")) {
			System.arraycopy(this.flag0, 0, flag, 0, flag.length);
			System.arraycopy(this.totalSodexhoBanco, 0, total, 0, this.totalSodexhoBanco.length);
		} else if (tipoAux.equals("CESTA TICKET")) {
			System.arraycopy(this.flag0, 0, flag, 0, flag.length);
			System.arraycopy(this.totalCestaBanco, 0, total, 0, this.totalCestaBanco.length);
		} else if (tipoAux.equals("VISA ELECTRON")) {
			System.arraycopy(this.flag0, 0, flag, 0, flag.length);
			System.arraycopy(this.totalVisaElectronBanco, 0, total, 0, this.totalVisaElectronBanco.length);
		} else if (tipoAux.equals("RECARGA EFECTIVO")) {
			System.arraycopy(this.flag2, 0, flag, 0, flag.length);
			System.arraycopy(this.totalEfectivoBanco, 0, total, 0, this.totalEfectivoBanco.length);
		} else if (tipoAux.equals("CHEQUE")) {
			System.arraycopy(this.flag0, 0, flag, 0, flag.length);
			System.arraycopy(this.totalChequeBanco, 0, total, 0, this.totalChequeBanco.length);
		} else if (tipoAux.startsWith("DEBITO")) {
			System.arraycopy(this.totalDebitoBanco, 0, total, 0, this.totalDebitoBanco.length);
		} else if (tipoAux.equals("CARDS")) {
			System.arraycopy(this.totalCardsBanco, 0, total, 0, this.totalCardsBanco.length);
		} else if (this.tiposOtrosMedios.containsValue(tipoAux)) {
			// the brand of a means is its description; its totals go by its value
			System.arraycopy(this.flag0, 0, flag, 0, flag.length);
			// If several values share the description, the last one iterated wins. This branch and
			// the next return the stored array itself, not a copy.
			for (Object valor : this.tiposOtrosMedios.keySet())
				if (tipoAux.equals(this.tiposOtrosMedios.get(valor)))
					total = this.otrosMediosMap.get(valor);
		} else if (this.flagOtros) {
			System.arraycopy(this.flag0, 0, flag, 0, flag.length);
			total = this.totalCreditoOtrosBanco.get(tipoAux);
		} else {
			total = this.totalCardsBanco;
			System.arraycopy(this.totalCardsBanco, 0, total, 0, this.totalCardsBanco.length);
		}

		Object[] resultado = { flag, total };
		return resultado;
	}

	/**
	 * Adds a donation amount at indiceDonacion and a count at the next slot, choosing arrays first
	 * by transCode and then by brand. transCode is the effective code from actualizarTotales, so
	 * 198 turned into 198V does not match the debit codes and reaches the VISA ELECTRON brand
	 * branch instead. Visa and Mastercard donations also count in the credit totals.
	 */
	@Override
	protected void actualizarDonaciones(String transCode, int indiceDonacion, double amountDonacion) {
		if ((transCode.equals("145")) || (transCode.equals("146")) || (transCode.equals("194"))
				|| (transCode.equals("198"))) {
			// Debit codes are split by brand. VISA ELECTRON counts there and updates through
			// actualizarComisionRemesa; other brands count as debit through
			// actualizarMontosRemesa.
			if (this.campos[3].toUpperCase().equals("VISA ELECTRON")) {
				this.totalVisaElectron[indiceDonacion] += amountDonacion;
				this.totalVisaElectron[(indiceDonacion + 1)] += 1.0D;

				this.totalVisaElectronBanco[(indiceDonacion + 1)] += 1.0D;
				this.totalVisaElectronBanco[indiceDonacion] += amountDonacion;

				actualizarComisionRemesa(indiceDonacion, amountDonacion, "visa electron");
			} else {
				this.totalDebito[(indiceDonacion + 1)] += 1.0D;
				this.totalDebito[indiceDonacion] += amountDonacion;
				this.totalDebitoBanco[(indiceDonacion + 1)] += 1.0D;
				this.totalDebitoBanco[indiceDonacion] += amountDonacion;

				actualizarMontosRemesa(indiceDonacion, amountDonacion, "debito");
			}
		} else if (transCode.equals("199")) {
			this.totalBioPago[(indiceDonacion + 1)] += 1.0D;
			this.totalBioPago[indiceDonacion] += amountDonacion;

			this.totalBioPagoBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalBioPagoBanco[indiceDonacion] += amountDonacion;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "biopago");
		} else if (this.campos[3].toUpperCase().equals("VISA")) {
			this.totalVisa[(indiceDonacion + 1)] += 1.0D;
			this.totalVisa[indiceDonacion] += amountDonacion;
			this.totalVisaBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalVisaBanco[indiceDonacion] += amountDonacion;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito visa");

			this.totalCredito[(indiceDonacion + 1)] += 1.0D;
			this.totalCredito[indiceDonacion] += amountDonacion;
			this.totalCreditoBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalCreditoBanco[indiceDonacion] += amountDonacion;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito");
		} else if (this.campos[3].toUpperCase().equals("MASTERCARD")) {
			this.totalMaster[indiceDonacion] += amountDonacion;
			this.totalMaster[(indiceDonacion + 1)] += 1.0D;
			this.totalMasterBanco[indiceDonacion] += amountDonacion;
			this.totalMasterBanco[(indiceDonacion + 1)] += 1.0D;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito mastercard");

			this.totalCredito[(indiceDonacion + 1)] += 1.0D;
			this.totalCredito[indiceDonacion] += amountDonacion;
			this.totalCreditoBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalCreditoBanco[indiceDonacion] += amountDonacion;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito");
		} else if (this.campos[3].toUpperCase().equals("DINERS")) {
			this.totalDiners[(indiceDonacion + 1)] += 1.0D;
			this.totalDiners[indiceDonacion] += amountDonacion;
			this.totalDinersBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalDinersBanco[indiceDonacion] += amountDonacion;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito");
			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito diners");
		} else if (this.campos[3].toUpperCase().equals("VISA ELECTRON")) {
			this.totalVisaElectron[(indiceDonacion + 1)] += 1.0D;
			this.totalVisaElectron[indiceDonacion] += amountDonacion;

			this.totalVisaElectronBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalVisaElectronBanco[indiceDonacion] += amountDonacion;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "visa electron");
		} else if (this.campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1) {
			this.totalAmex[(indiceDonacion + 1)] += 1.0D;
			this.totalAmex[indiceDonacion] += amountDonacion;

			this.totalAmexBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalAmexBanco[indiceDonacion] += amountDonacion;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "amex");
		} else if (this.campos[3].toUpperCase().indexOf("SAMBIL") > -1) {
			this.totalCredSambil[(indiceDonacion + 1)] += 1.0D;
			this.totalCredSambil[indiceDonacion] += amountDonacion;

			this.totalCredSambilBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalCredSambilBanco[indiceDonacion] += amountDonacion;

			this.totalSambilBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalSambilBanco[indiceDonacion] += amountDonacion;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito sambil");
			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito privado total");
		} else if (this.campos[3].toUpperCase().indexOf("LOCATEL") > -1) {
			this.totalCredLocatel[(indiceDonacion + 1)] += 1.0D;
			this.totalCredLocatel[indiceDonacion] += amountDonacion;

			this.totalCredLocatelBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalCredLocatelBanco[indiceDonacion] += amountDonacion;

			this.totalLocatelBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalLocatelBanco[indiceDonacion] += amountDonacion;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito locatel");
			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito privado total");
		} else if (this.campos[3].toUpperCase().equals("CREDITO SIGO")) {
			this.totalCredSigo[(indiceDonacion + 1)] += 1.0D;
			this.totalCredSigo[indiceDonacion] += amountDonacion;

			this.totalCredSigoBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalCredSigoBanco[indiceDonacion] += amountDonacion;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito sigo");
			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito privado total");
		} else if (this.campos[3].toUpperCase().equals("CREDITO RATTAN")) {
			this.totalCredRattan[(indiceDonacion + 1)] += 1.0D;
			this.totalCredRattan[indiceDonacion] += amountDonacion;

			this.totalCredRattanBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalCredRattanBanco[indiceDonacion] += amountDonacion;

			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito rattan");
			actualizarMontosRemesa(indiceDonacion, amountDonacion, "credito privado total");
		} else if (this.campos[3].toUpperCase().indexOf("CESTA") > -1) {
			this.totalCesta[indiceDonacion] += amountDonacion;
			this.totalCesta[(indiceDonacion + 1)] += 1.0D;
			this.totalCestaBanco[indiceDonacion] += amountDonacion;
			this.totalCestaBanco[(indiceDonacion + 1)] += 1.0D;

			this.totalTicket[indiceDonacion] += amountDonacion;
			this.totalTicket[(indiceDonacion + 1)] += 1.0D;
			this.totalTicketBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalTicketBanco[indiceDonacion] += amountDonacion;

			actualizarComisionRemesa(indiceDonacion, amountDonacion, "ticket");
		} else if (this.campos[3].toUpperCase().equals("SODEXHO")) {
			this.totalSodexho[(indiceDonacion + 1)] += 1.0D;
			this.totalSodexho[indiceDonacion] += amountDonacion;
			this.totalSodexhoBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalSodexhoBanco[indiceDonacion] += amountDonacion;

			this.totalTicket[(indiceDonacion + 1)] += 1.0D;
			this.totalTicket[indiceDonacion] += amountDonacion;
			this.totalTicketBanco[(indiceDonacion + 1)] += 1.0D;
			this.totalTicketBanco[indiceDonacion] += amountDonacion;

			actualizarComisionRemesa(indiceDonacion, amountDonacion, "ticket");
		}
	}
}
