package ve.com.megasoft.reporte;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;

/**
 * Base for settlement (cierre) reports. It reads the detail file into listaTrx, keeps per-lote
 * totals in fixed arrays and writes bank footers. Subclasses build the header and the content.
 */
public abstract class SettlementReport {

	protected String moneda;

	/**
	 * Passed to resumenAfil for each bank footer. Set to null by terminar.
	 */
	protected Map transaccionMap = new HashMap();

	/** Guarda los totales debito identificados por lote. */
	protected double[] totalDebito = new double[30], totalDebitoBanco = new double[30],
			totalDebitoDivisa = new double[30], totalDebitoDivisaBanco = new double[30],
			totalDebitoJuntos = new double[30], totalDebitoJuntosBanco = new double[30],
			totalDebitoProviMillas = new double[30], totalDebitoProviMillasBanco = new double[30],
			totalDebitoBODescuento = new double[30], totalDebitoBODescuentoBanco = new double[30],
			totalDebitoPuntosVerdes = new double[30], totalDebitoPuntosVerdesBanco = new double[30],
			totalDebitoCanje = new double[30], totalDebitoCanjeBanco = new double[30],
			totalPuntosCanje = new double[30], totalPuntosCanjeBanco = new double[30];
	protected double[] totalLibrePagoBs = new double[30], totalLibrePagoBsBanco = new double[30],
			totalLibrePagoDolar = new double[30], totalLibrePagoDolarBanco = new double[30],
			totalLibrePagoEuros = new double[30], totalLibrePagoEurosBanco = new double[30],
			totalZelle = new double[30], totalZelleBanco = new double[30],
			totalPetroQpon = new double[30], totalPetroQponBanco = new double[30];
	/** Guarda los totales credito identificados por lote. */
	protected double[] totalCredito = new double[30], totalCreditoBanco = new double[30],
			totalCreditoDivisa = new double[30], totalCreditoDivisaBanco = new double[30],
			totalCreditoJuntos = new double[30], totalCreditoJuntosBanco = new double[30],
			totalCreditoProviMillas = new double[30], totalCreditoProviMillasBanco = new double[30],
			totalCreditoBODescuento = new double[30], totalCreditoBODescuentoBanco = new double[30],
			totalCreditoPuntosVerdes = new double[30], totalCreditoPuntosVerdesBanco = new double[30],
			totalCreditoFinanciamiento = new double[30], totalCreditoFinanciamientoBanco = new double[30],
			totalCreditoCuotasBanco = new double[30];
	protected double[] totalCredPriv = new double[30], totalCredPrivBanco = new double[30],
			totalCredLocatel = new double[30], totalCredLocatelBanco = new double[30],
			totalCredSambil = new double[30], totalCredSambilBanco = new double[30],
			totalCredSigo = new double[30], totalCredSigoBanco = new double[30],
			totalCredRattan = new double[30], totalCredRattanBanco = new double[30],
			totalCredEpa = new double[30], totalCredEpaBanco = new double[30],
			totalCredOtros = new double[30], totalCredOtrosBanco = new double[30];
	protected double[] totalCheque = new double[30], totalChequeBanco = new double[30];
	protected double[] totalC2P = new double[30], totalC2PBanco = new double[30],
			totalC2PDivisa = new double[30], totalC2PDivisaBanco = new double[30],
			totalP2C = new double[30], totalP2CBanco = new double[30],
			totalP2CDivisa = new double[30], totalP2CDivisaBanco = new double[30];
	protected double[] totalPetro = new double[30], totalPetroBanco = new double[30];
	protected double[] totalEfectivo = new double[30], totalEfectivoBanco = new double[30];
	protected double[] totalCards = new double[30], totalCardsBanco = new double[30];
	protected double[] totalExtracredito = new double[30], totalExtracreditoBanco = new double[30];
	protected double[] totalComisionCashback = new double[30], totalComisionCashbackBanco = new double[30];
	protected double[] totalDonaciones = new double[30], totalDonacionesBanco = new double[30];
	protected double[] totalOtrosMedios = new double[30], totalOtrosMediosBanco = new double[30];
	protected double[] totalVisa = new double[30], totalVisaBanco = new double[30],
			totalVisaDivisa = new double[30], totalVisaDivisaBanco = new double[30],
			totalVisaJuntos = new double[30], totalVisaJuntosBanco = new double[30];

	/**
	 * Releases every total array, the maps and the detail buffers. Call it only when the report is
	 * finished, because later use of the totals, transaccionMap or detalleMeseroBanco fails with
	 * NullPointerException.
	 */
	public void terminar() {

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
		// caracteristicaPago must have at least two slots.
		caracteristicaPago[0] = caracteristicaPago[1] = null;
		totalCreditoOtrosBanco = null;
		transaccionMap = null;
		totalProductosBanco = null;
		totalRemesaBanco = null;
		detalleMeseroBanco = null;
	}

	/**
	 * Splits listaCodVerificador into 39-character blocks and stores one entry per block in
	 * listCodVerificadorLotes. Trailing characters that do not fill a whole block are dropped, so
	 * 80 characters give 2 blocks. An empty string adds nothing.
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
		// j is the end of the second field and k the end of the third. The three lengths in
		// lonFieldBlqVerificador must add up to at most 39, or substring throws.
		j = lonFieldBlqVerificador[0] + lonFieldBlqVerificador[1];
		k = j + lonFieldBlqVerificador[2];
		for (int i = 0; i < strCod.length; i++) {
			// The key is the trimmed first field followed by the third field. The value is the
			// second field, untrimmed.
			key = strCod[i].substring(0, lonFieldBlqVerificador[0]).trim();
			key += strCod[i].substring(j, k);
			value = strCod[i].substring(lonFieldBlqVerificador[0], j);
			listCodVerificadorLotes.put(key, value);
		}
	}

	abstract public String encabezadoReporte(boolean archivo) throws VPosException;

	abstract public void encabezadoSimple() throws VPosException;

	abstract public String contenido(String archivo, String fecha) throws VPosException;

	/**
	 * Loads archivoDetalle into listaTrx. Blank lines are skipped. Tag 1 must be numeric, or
	 * NumberFormatException escapes the method.
	 */
	protected void leerData() throws VPosException {
		BufferedReader in = null;
		try {
			String strLine = "";
			int transCode = 0;
			// This local moneda shadows the field. Comparisons against the report currency use
			// this.moneda.
			String cardName = "", indAnulado = "", autorizacion = "", seqNum = "", moneda = "";
			String file = archivoDetalle;
			in = new BufferedReader(new FileReader(file));
			while ((strLine = in.readLine()) != null) {
				if (strLine.length() == 0) {
					continue;
				}

				transCode = Integer.parseInt(Util.tagMessage(strLine, "1"));
				cardName = Util.tagMessage(strLine, "4");
				moneda = Util.tagMessage(strLine, "10");
				// Codes 192, 134, 150 and 167 never reach listaTrx. They only set flags from the
				// currency in tag 38.
				if (transCode != 192 && transCode != 134 && transCode != 150 && transCode != 167) {
					// A line with no currency counts as VES. Lines in another currency are left
					// out and flagMoneda is raised.
					if (moneda.equals("")) {
						moneda = "VES";
					}
					if (!moneda.equals(this.moneda)) {
						flagMoneda = true;
						continue;
					}
					if (cardName.toUpperCase().indexOf("INTL") > -1) {
						cardName = (String) correspondencia.get(cardName.toUpperCase());
						if (cardName != null) {
							strLine = Util.modificarTags(strLine, "4", cardName);
						}
					}
					// Underscores become spaces before the name checks below, so correspondencia
					// lookups see the spaced name.
					if (cardName.indexOf("_") > -1) {
						cardName = Util.replace(cardName, "_", " ");
						strLine = Util.modificarTags(strLine, "4", cardName);
					}
					// Branch order matters. An exact "AMEX" is handled before the substring test,
					// so only co-branded AMEX names (LOCATEL or SAMBIL) get tag 16 set to "P".
					if (cardName.toUpperCase().indexOf("DEBITO") > -1 || cardName.toUpperCase().equals("LOCATEL")) {
						cardName = (String) correspondencia.get(cardName.toUpperCase());
						if (cardName != null) {
							strLine = Util.modificarTags(strLine, "4", cardName);
						}
					} else if (cardName.toUpperCase().equals("AMEX")) {
						cardName = (String) correspondencia.get(cardName.toUpperCase());
						if (cardName != null) {
							strLine = Util.modificarTags(strLine, "4", cardName);
						}
					} else if (cardName.toUpperCase().indexOf("BECO") > -1) {
						cardName = (String) correspondencia.get("BECO");
						if (cardName != null) {
							strLine = Util.modificarTags(strLine, "4", cardName);
						}
					} else if (cardName.toUpperCase().indexOf("AMEX") > -1) {
						if (cardName.toUpperCase().indexOf("LOCATEL") > -1 || cardName.toUpperCase().indexOf("SAMBIL") > -1) {
							cardName = (String) correspondencia.get(cardName.toUpperCase());
							if (cardName != null) {
								strLine = Util.modificarTags(strLine, "4", cardName);
							}
							// Tag 16 is set to "P" even when correspondencia has no entry for the
							// name.
							strLine = Util.modificarTags(strLine, "16", "P");
						}
					} else if (cardName.toUpperCase().indexOf("BIOPAGO") > -1) {
						strLine = Util.modificarTags(strLine, "4", "BIOPAGO");
					}
					cardName = Util.modificarTags(strLine, "2", cardName);
					if (cardName.toUpperCase().indexOf("CARDS") > -1) {
						strLine = Util.modificarTags(strLine, "2", "y_" + Util.tagMessage(strLine, "2"));
					}
					// The "y_" and "z_" prefixes on tag 2 are removed again in numeroLotes, so
					// lotesMap keys are bare bank names.
					if( transCode == 205 || transCode == 206) {
						strLine = Util.modificarTags(strLine, "2", "z_" + Util.tagMessage(strLine, "2"));
					}


					// A 135 is kept only if tag 33 is "0" and its authorization (tag 24) is not a
					// key in completitud. A 136 is kept only if its sequence (tag 8) is not a key
					// in ajuste. Every other code is kept.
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
			log.error("contenidoCompuesto: IOException", e);
			// A missing file is also an IOException, so it surfaces as "KA" too.
			throw new VPosException("KA");// Error al leer el archivo de entrada
		} finally {
			if (in != null) {
				// A failure while closing is ignored, so it does not replace the method's result
				// or exception.
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Obtiene la cantidad de lotes por Banco. Almacena el valor en el Map de lotesMap. */
	protected void numeroLotes(int tipo) {
		String tag2 = "", tag8 = "";
		Iterator alIt = listaTrx.iterator();
		String banco = "", lote = "";
		Integer contador = 0;
		String transaccion = "";
		while (alIt.hasNext()) {
			transaccion = (String) alIt.next();
			tag2 = Util.tagMessage(transaccion, "2");
			// On a bank change the lote is reset, so the first transaction of each bank always
			// counts as a new lote. A bank seen again later restarts at zero.
			if (!tag2.equals(banco)) {
				contador = new Integer(0);
				lote = "";
				banco = Util.replace(Util.tagMessage(transaccion, "2"), "z_","");
				banco = Util.replace(banco, "y_","");
				lotesMap.put(banco,contador);
			}
			tag8 = Util.tagMessage(transaccion, tipo+"");
			if (!tag8.equals(lote)) {
				lote = Util.tagMessage(transaccion, tipo+"");
				contador = (Integer)lotesMap.get(banco);
				contador = new Integer(contador.intValue() + 1);
				lotesMap.put(banco,contador);
			}
		}
	}

	public String getTextoArchivoResumen() {
		return this.textoArchivoResumen;
	}

	/**
	 * With footer 1 a dashed line of longGuiones follows finLinea. When the configuration is
	 * activated, the RIF comes from vtId.
	 */
	protected String encabezadoReporteCompuesto(int footer) throws VPosException {
		StringBuffer encabezado = new StringBuffer();
		encabezado.append(nombreEmpresa + Util.NEWLINE);
		encabezado.append(localidad + Util.NEWLINE);
		encabezado.append((sistConfiguracion.isActivada()?sistConfiguracion.getRif(vtId):sistConfiguracion.getRif()) + Util.NEWLINE);
		if(precierre){
			encabezado.append("REPORTE DE PRE-CIERRE" + (sistConfiguracion.isLiteralEncabezado()?" VPOS":"") + Util.NEWLINE);
		}else{
			encabezado.append("REPORTE DE CIERRE" + (sistConfiguracion.isLiteralEncabezado()?" VPOS":"") + Util.NEWLINE);
		}
		encabezado.append("CAJA ID: " + sistConfiguracion.getId() + Util.NEWLINE);
		encabezado.append("CIERRE: " + sdf2.format(today) + Util.NEWLINE);
		encabezado.append(footer == 1 ? (finLinea + MyString.repeat('-', longGuiones)) : finLinea);
		return encabezado.toString();
	}

	/**
	 * Closes one bank's section of body. The totals are reset only after every block has been
	 * written, so the next bank starts from zero.
	 */
	protected void pieBanco(String nombreBanco, String lote, String marca) {
		if (sistConfiguracion.isResumenBanco()) {
			body.append(piePayment(nombreBanco, lote, sistConfiguracion.getCantPaymentBanco(nombreBanco)));
		}
		if (sistConfiguracion.getEnc2() == 1) {
			body.append(detalleBanco(nombreBanco));
		}
		// When the waiter report is enabled, detalleMeseroBanco must not be null.
		if (sistConfiguracion.isReporteDetalladoMesero() && !detalleMeseroBanco.isEmpty()) {
			body.append(reporteMesero(nombreBanco, detalleMeseroBanco));
		}
		if (sistConfiguracion.isResumen()) {
			textoArchivoResumen += archivoResumenBanco(nombreBanco);
		}
		// For "PAGOS OTROS MEDIOS" (any case) the @encAfil placeholder is left in body.
		if(!nombreBanco.equalsIgnoreCase("PAGOS OTROS MEDIOS")){
			encAfil = resumenAfil(transaccionMap, nombreBanco);
			// The replacement runs over the whole body, so every @encAfil still present takes this
			// bank's value.
			body = new StringBuffer(Util.replace(body.toString(), "@encAfil", encAfil));
		}
		body.append(MyString.repeat('-', longGuiones));
		inicializarTotales();
		fechaContable = "";
	}

	/**
	 * Maps transaction codes to the short labels printed in the report. Keys come as four-digit
	 * codes, six-digit pairs and "14"-prefixed forms.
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
		// "0361" was already put above, so "DACR" is the label that stays.
		tiposTrx.put("0361", "DACR");
		tiposTrx.put("199141", " ");
		tiposTrx.put("199172", "SERV");
		tiposTrx.put("199173", "SERV");
		tiposTrx.put("163199", "ANUL");
		tiposTrx.put("155", "CRIPTO");
		tiposTrx.put("155172", "COLB");
		tiposTrx.put("163155", "ANUL");
		tiposTrx.put("163180", "ANUL");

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
	 * True only when key is a key of txn. A null txn throws.
	 */
	protected boolean procesada(Map txn, String key){
		if(txn.containsKey(key)){
			return true;
		}
		return false;
	}
}
