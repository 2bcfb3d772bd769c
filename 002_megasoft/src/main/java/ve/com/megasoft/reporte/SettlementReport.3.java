package ve.com.megasoft.reporte;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;

public abstract class SettlementReport {

	protected boolean indicaFecha = false;

	protected ConfiguracionVP sistConfiguracion;

	protected FormateadorTransacciones formateadorTransacciones = new FormateadorTransacciones();

	protected String finLinea = "";

	protected Map<String, Integer> lotesMap = new HashMap<String, Integer>();
	protected String[] campos = new String[40];
	private Map<String, String> tiposTrx = new HashMap<String, String>();

	protected Map<String, String> correspondencia = new HashMap<String, String>();

	protected String detalleTransaccion(int tipo, int numPayments) {
		// Works on a 105-slot copy so that campos keeps its raw values (campos[3] is read again
		// below). Slots past campos.length start as null, and the templates write up to index 99.
		String[] valoresTag = new String[105];
		System.arraycopy(campos, 0, valoresTag, 0, campos.length);

		String aux = "";
		StringBuffer detalle = new StringBuffer();

		int transCodePlantilla = 0;
		// Field 0 must hold a numeric code; a non-numeric or null value throws here and is not
		// caught.
		int transCode = Integer.parseInt(valoresTag[0]);
		transCodePlantilla = transCode;
		int transCodeOrig = 0;
		// If field 14 parses, the original code chooses the template; otherwise transCodeOrig
		// stays 0 and the current code is used.
		try {
			transCodeOrig = Integer.parseInt(valoresTag[14]);
			transCodePlantilla = transCodeOrig;
		} catch (Exception e) {
			// no se encuentra tranCode original
		}
		String signo = "";
		if (transCode == 163 || transCode == 161 || (transCode == 199 && transCodeOrig == 199)) {
			signo = "-";
		}
		// 138 and 137 always use their own template, even when an original code is present.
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

		if (transCodePlantilla == 142 || transCodePlantilla == 187 || transCodePlantilla == 189) {
			// A false flag gives "si", which selects Plantilla 4; a true flag gives "no", which
			// sends the transaction to Plantilla 1.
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
		// listaCampos positions are 1-based, hence the -1. A missing key unboxes null and throws.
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
		// The account is decoded before any template reads it.
		valoresTag[indexTag] = Encode.decode(valoresTag[indexTag]);

		// formateo monto compra

		indexTag = formateadorTransacciones.listaCampos.get("montoCompra") - 1;
		Double dAuxCompra = Conversion.formatMontoDouble(valoresTag[indexTag]);
		aux = ConfiguracionVP.getFormatoMonto().format(dAuxCompra);
		// The sign is prepended to the formatted text, so a voided purchase shows as "-" followed
		// by the amount.
		valoresTag[indexTag] = signo + aux;

		indexTag = formateadorTransacciones.listaCampos.get("programa") - 1;
		if (valoresTag[indexTag].equalsIgnoreCase("CompraOLBPos")
				|| valoresTag[indexTag].equalsIgnoreCase("PagoOLBPos")) {
			indexTag = formateadorTransacciones.listaCampos.get("montoServicios") - 1;
			dAuxCompra = Conversion.formatMontoDouble(valoresTag[indexTag]);
			if (dAuxCompra > 0) {
				aux = ConfiguracionVP.getFormatoMonto().format(dAuxCompra);
				valoresTag[indexTag] = signo + aux;
			}
		}
		// dAuxCompra is still the purchase amount here unless the OLBPos branch above replaced it
		// with montoServicios.
		if (transCodePlantilla == 193 || transCodePlantilla == 194) {
			indexTag = formateadorTransacciones.listaCampos.get("montoCompraAvance") - 1;
			aux = ConfiguracionVP.getFormatoMonto().format(dAuxCompra);
			valoresTag[indexTag] = signo + aux;
		}

		if (transCodePlantilla == 197 || transCodePlantilla == 198) {
			indexTag = formateadorTransacciones.listaCampos.get("montoAvance") - 1;
			Double dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]);
			aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
			valoresTag[indexTag] = signo + aux;
			// The combined field is purchase plus advance, e.g. 100.00 + 50.00 shows 150.00.
			dAuxCompra = dAuxCompra + dAux0;
			indexTag = formateadorTransacciones.listaCampos.get("montoCompraAvance") - 1;
			aux = ConfiguracionVP.getFormatoMonto().format(dAuxCompra);
			valoresTag[indexTag] = signo + aux;
		}

		if (cashback) {
			indexTag = formateadorTransacciones.listaCampos.get("comisionCashback") - 1;
			Double dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]);
			if (dAux0 > 0) {
				aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
				valoresTag[indexTag] = signo + aux;
				indicaComision = true;
			} else {
				// With no commission the field is blanked and indicaComision stays false, so the
				// templates leave it out.
				valoresTag[indexTag] = " ";
			}
		}

		if (DatosDonacion.isOpcionesActivas()) {
			indexTag = formateadorTransacciones.listaCampos.get("donacion") - 1;
			// An empty donation stays empty instead of being formatted as zero.
			if (valoresTag[indexTag].length() > 0) {
				Double dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]);
				aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
				valoresTag[indexTag] = signo + aux;
			} else {
				valoresTag[indexTag] = "";
			}
		}

		boolean indicaDctoPayment = false;
		if (sistConfiguracion.isDescuentoPayment(valoresTag[1])) {
			indexTag = formateadorTransacciones.listaCampos.get("montoDsctoPayment") - 1;
			Double dAux1 = Conversion.formatMontoDouble(valoresTag[indexTag]); // dcto
																				// Payment
			if (dAux1 > 0) {
				// Adds the payment discount back to the final amount, e.g. 90.00 + 10.00 shows
				// 100.00. This replaces the value that was already signed above.
				indexTag = formateadorTransacciones.listaCampos.get("montoCompra") - 1;
				Double dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]); // monto
																					// final
				dAux0 = dAux0 + dAux1;
				aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
				valoresTag[indexTag] = signo + aux;
				indicaDctoPayment = true;
			}
		}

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
			// Truncates toward zero, e.g. 3.75 gives quantity 3.
			int cantidad = dAuxCompra.intValue();
			indexTag = formateadorTransacciones.listaCampos.get("cantidadProducto") - 1;
			valoresTag[indexTag] = cantidad + "";
		}

		if (programaCanje) {

			indexTag = formateadorTransacciones.listaCampos.get("montoCompra") - 1;
			Double dAux0 = Conversion.formatMontoDouble(valoresTag[indexTag]);
			aux = ConfiguracionVP.getFormatoMonto().format(dAux0);
			valoresTag[indexTag] = aux;

			indexTag = formateadorTransacciones.listaCampos.get("montoDescuento") - 1;
			if (!valoresTag[indexTag].equals("") || !valoresTag[indexTag].equals("0.00")) {
				Double dAux1 = Conversion.formatMontoDouble(valoresTag[indexTag]);
				aux = ConfiguracionVP.getFormatoMonto().format(dAux1);
				valoresTag[indexTag] = aux;
			}

			if (!programaPrepago) {
				indexTag = formateadorTransacciones.listaCampos.get("puntosCanje") - 1;
				aux = valoresTag[indexTag];
				// Points are negated only for code 163, not for 161.
				if (transCode == 163) {
					aux = "-" + aux;
				}
				valoresTag[indexTag] = aux;
			}

		}

		if (transCodePlantilla == 205 || transCodePlantilla == 206) {

			indexTag = formateadorTransacciones.listaCampos.get("tipoOtrosMedios") - 1;
			// Reads the raw campos value, not the copy that may have been reformatted.
			valoresTag[indexTag] = campos[3];
		}

		indexTag = formateadorTransacciones.listaCampos.get("abrev") - 1;
		// Keys are "0" plus the current code, then "14" plus the original code, e.g. "0163" before
		// "14199". The current code wins.
		if (tiposTrx.containsKey("0" + transCode)) {
			valoresTag[indexTag] = tiposTrx.get("0" + transCode);
		} else if (tiposTrx.containsKey("14" + transCodeOrig)) {
			valoresTag[indexTag] = tiposTrx.get("14" + transCodeOrig);
		} else {
			valoresTag[indexTag] = " ";
		}

		indexTag = formateadorTransacciones.listaCampos.get("fechaMS") - 1;
		Format fecha = new SimpleDateFormat("dd/MM/yyyy");
		// Field 11 is expected as yyyyMMdd and is shown as dd/MM/yyyy.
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
			// These template blocks are not exclusive. One transaction can append several
			// sections, in the order written below.
			detalle.append(formateadorTransacciones.armarPlantilla1(indicaFecha, valoresTag));
		}
		// Plantilla 2 - Avance de circuito abierto
		if (transCodePlantilla == 193 || transCodePlantilla == 194) {
			detalle.append(
					formateadorTransacciones.armarPlantilla2(indicaFecha, valoresTag, indicaComision, indicaBiopago));
		}
		// Plantilla 3 - Compra Cierre Circuito Abierto
		if (transCodePlantilla == 197
				|| transCodePlantilla == 198) {
			detalle.append(formateadorTransacciones.armarPlantilla3(indicaFecha, valoresTag, indicaComision));
		}

		// Plantilla 4 - Compras Lealtad
		if (indicaLealtad.equals("si")) {
			detalle.append(formateadorTransacciones.armarPlantilla4(indicaFecha, valoresTag, indicaDctoPayment));
		}
		// Plantilla 5
		if (transCodePlantilla == 140 || transCodePlantilla == 240) {
			detalle.append(formateadorTransacciones.armarPlantilla5(indicaFecha, valoresTag));
		}
		// Plantilla 6
		if (transCodePlantilla == 131) {
			detalle.append(formateadorTransacciones.armarPlantilla6(indicaFecha, valoresTag, true, false));
		} else if (transCodePlantilla == 138) {
			// The "tlf=" or "cta=" prefix tells the masking routine which rule applies to the
			// value.
			valoresTag[38] = Util.enmascararCamposSensibles("tlf=" + valoresTag[38]);
			if (valoresTag[19].toUpperCase().indexOf("OLBPOS") > -1) {
				valoresTag[99] = "SERV";
			}
			detalle.append(formateadorTransacciones.armarPlantillaC2P(indicaFecha, valoresTag, false, true));
		} else if (transCodePlantilla == 137) {
			valoresTag[38] = Util.enmascararCamposSensibles("tlf=" + valoresTag[38]);
			valoresTag[39] = Util.enmascararCamposSensibles("tlf=" + valoresTag[39]);
			detalle.append(formateadorTransacciones.armarPlantillaP2C(indicaFecha, valoresTag, false, true));
		} else if (transCodePlantilla == 164) {
			detalle.append(formateadorTransacciones.armarPlantillaZelle(indicaFecha, valoresTag, false, true));
		} else if (transCodePlantilla == 128) {
			valoresTag[38] = Util.enmascararCamposSensibles("cta=" + valoresTag[38]);
			valoresTag[39] = Util.enmascararCamposSensibles("cta=" + valoresTag[39]);
			detalle.append(formateadorTransacciones.armarPlantillaTransferencia(indicaFecha, valoresTag, false, true));
		}

		if (transCodePlantilla == 205 || transCodePlantilla == 206) {
			// Mostar transacciones de pagos otros medios
			detalle.append(formateadorTransacciones.armarPlantillaOMP(indicaFecha, valoresTag));
		}
		if (transCodePlantilla == 315) {
			detalle.append(formateadorTransacciones.armarPlantilla7(indicaFecha, valoresTag));
		}
		if (programaCanje) {
			detalle.append(formateadorTransacciones.armarPlantillaCards(indicaFecha, valoresTag));
		}
		if (transCodePlantilla == 172
				|| transCodePlantilla == 173) {
			detalle.append(formateadorTransacciones.armarPlantillaOLB(indicaFecha, valoresTag));
		}

		// "ANUL" is set after the general templates have been built, so only the template that
		// follows sees it.
		if (indicaBiopago) {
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
				// The crypto amount is read from the donation slot and written into slot 35 with
				// the crypto format. If parsing fails, the error is printed and slot 35 keeps its
				// earlier value.
				Double dAux0 = Double.parseDouble(valoresTag[indexTag]);
				// The shared format is cloned so the formatting here works on a private copy.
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
			// Card type "0" skips the discount reformatting and leaves slot 17 as it was.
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
			// Libre Pago marks voids by code 161, not 163.
			if (transCode == 161) {
				indexTag = formateadorTransacciones.listaCampos.get("abrev") - 1;
				valoresTag[indexTag] = "ANUL";
			}
			int indexAux = formateadorTransacciones.listaCampos.get("tipoTarjeta") - 1;
			if (!valoresTag[indexAux].equals("928")) {
				try {
					indexTag = formateadorTransacciones.listaCampos.get("montoDescuento") - 1;
					Double dAux0 = null;
					// An empty discount counts as 0 instead of failing to parse.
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
			Integer aux = lotesMap.get(nombreBanco.toUpperCase());

			try {
				// A bank missing from lotesMap unboxes null and throws. The error is printed and
				// whatever was appended so far, here nothing, is returned.
				int cant = aux;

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
	 * Records affiliation, terminal and lot once per payment type. Types without a mapping in
	 * correspondencia fall under "Cards Privada". The first entry for a type is kept and later
	 * ones are ignored.
	 */
	protected void infoAfil(String tipoPago, Map<String, String[]> transaccion, String afiliacion, String terminal,
			String lote) {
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

}
