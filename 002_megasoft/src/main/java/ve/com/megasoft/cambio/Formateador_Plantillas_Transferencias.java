/*
 * Builds plain-text receipt entries and closing-report sections for currency-exchange operations.
 * Three per-transaction methods each turn a RegistroControlBean into a short labeled block ending
 * in a blank line. Two totals methods walk the exchange codes 134, 192 and 150 in that order and
 * look each one up in a map of Double[][]: row 0 holds amounts and row 1 holds counts, one column
 * per currency. They append one section for each group they find. The totals methods share
 * reporteTotal, reporteTotalAux and nombreTipoCambio with armarEncabezado and reset them on entry,
 * so each result depends on those steps running in sequence.
 */
package ve.com.megasoft.cambio;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.reporte.TextoEncabezado;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.StringAlignUtils;
import ve.com.megasoft.util.Util;

public class Formateador_Plantillas_Transferencias {

		private Format fecha = new SimpleDateFormat("dd/MM/yyyy");
		/**
		 * Counts are zero-padded to at least four digits, so 7 becomes "0007", and larger counts
		 * keep all their digits.
		 */
		private NumberFormat formatterCant = new DecimalFormat("0000");
		/**
		 * Set to a clone of the configured amount format at the start of each totals method, so
		 * the shared format object itself is not used for the totals.
		 */
		private DecimalFormat formatterMonto = null;

		/**
		 * reporteTotal accumulates the returned report. reporteTotalAux holds the section being
		 * built, including any header, before it is appended.
		 */
		private String reporteTotal = "";
		private String reporteTotalAux = "";

		/**
		 * Holds the display name of the group being processed. armarEncabezado reads it, so it
		 * must be set before the header is built.
		 */
		private String nombreTipoCambio = "";

		private String signoNegativo = "-";
		
		public String armarCambioPagoMovil(boolean conFecha, RegistroControlBean regCBean) throws Exception {

			// The printed purchase amount excludes the service charge. For example, a 100.00
			// transaction with 5.00 of services prints -95.00, adds a separate Pago OLBPos line of
			// 5.00 and gets the SERV tag.
			double mtoCompra = Double.valueOf(regCBean.getMontoTransaccion()) - Double.valueOf(regCBean.getMontoServicios());
			double mtoServicios = Double.valueOf(regCBean.getMontoServicios());
			double mtoDivisa = Double.valueOf(regCBean.getMontoDescuento());
			
			String montoCompra = ConfiguracionVP.getFormatoMonto().format(mtoCompra);
			String montoServicios = ConfiguracionVP.getFormatoMonto().format(mtoServicios);
			String montoDivisa = ConfiguracionVP.getFormatoMonto().format(mtoDivisa);

			String abrev = "";
			
			if(mtoServicios > 0) {
				abrev = "SERV";
			}
			
			String plantilla = "";
			try {
				// The card name is passed with 20 minus its length, and abrev follows directly
				// with no line break, so the Seq text continues on the same line.
				plantilla = "C@mbio: " + MyString.ajustaString(regCBean.getCardName(), (20 - regCBean.getCardName().length())) + abrev;
				plantilla += "Seq: " + regCBean.getNumSeq() + Util.NEWLINE;
				plantilla += "Banco:  " + regCBean.getAdquiriente() + Util.NEWLINE;
				plantilla += "Monto:  -" + montoCompra + " " + regCBean.getTipoCuenta() + Util.NEWLINE;
				if(mtoServicios > 0) {
					plantilla += "Pago OLBPos: " + montoServicios + Util.NEWLINE;
				}
				// Here the reference is passed with a fixed 11, unlike the card templates, and the
				// Autor text follows after a space on the same line.
				plantilla += "Ref: " + MyString.ajustaString(regCBean.getReferencia(), 11);
				plantilla += " Autor: " + regCBean.getAuthId() + Util.NEWLINE;
				if (conFecha) {
					// If the date cannot be parsed, the exception is caught below, and the result
					// lacks the date line and the closing blank line.
					Date fechaTxn = Util.stringToDate(regCBean.getFecha(), "yyyyMMdd");
					plantilla += "Fecha: " + fecha.format(fechaTxn) + " Hora: " + regCBean.getHora() + Util.NEWLINE;
				}
				plantilla += Util.NEWLINE;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return plantilla;
		}
		
		public String armarCambioPagoMovilTotal( Map<String, Double[][]> totalesTipoMoneda) throws Exception {
			
			formatterMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			
			String plantilla = "";
			String[] tipoCambio= new String[3];
			
			// Only reporteTotal is cleared here. armarEncabezado replaces reporteTotalAux for each
			// group found, so text from a previous call does not carry into a section.
			reporteTotal = "";
			
			tipoCambio[0] = "134";
			tipoCambio[1] = "192";
			tipoCambio[2] = "150";
			
			for (int i = 0; i < tipoCambio.length; i++) {
	    		nombreTipoCambio = tipoCambio[i];
	    		
	    		// Maps the code to the group name shown in the header. A code outside the three
	    		// cases would keep its numeric text, but only these three are iterated.
	    		switch(nombreTipoCambio) {
	    		case "134":
					nombreTipoCambio = "PAGOMOVIL";
					break;
				case "192":
					nombreTipoCambio = "CARDS";
					break;
				case "150":
					nombreTipoCambio = "PRIVADO";
					break;
	    		}
	    	
				// Groups absent from the map produce no header and no text.
				if(totalesTipoMoneda.containsKey(tipoCambio[i])) {
					armarEncabezado();
					
					Double[][] montosTipoMoneda = totalesTipoMoneda.get(tipoCambio[i]);
		
					try {
						// Column 0 is VES, 1 is USD and 2 is EUR. Row 1 gives the count and row 0
						// the amount, which is printed with signoNegativo in front.
						String cant = formatterCant.format(montosTipoMoneda[1][0].intValue());
						String monto = formatterMonto.format(montosTipoMoneda[0][0].doubleValue());
						
						// Void rows always print a zero count and a zero amount, and the totals
						// row repeats the purchase count and amount.
						String cantAnulacion = formatterCant.format(0);
						String montoAnulacion = formatterMonto.format(0.0);
						
						cantAnulacion = MyString.ajustaString(cantAnulacion, 5);
						montoAnulacion = MyString.stringFormatRight(montoAnulacion, 10);
						
						cant = MyString.ajustaString(cant, 5);
						monto = MyString.stringFormatRight(signoNegativo + monto, 10);
						
						cantAnulacion = MyString.ajustaString(cantAnulacion, 5);
						montoAnulacion = MyString.stringFormatRight(montoAnulacion, 10);
						
						// Bolivares
						
						plantilla = (0D == Double.parseDouble(cant) ? "" :
							"C@mbio en VES" + Util.NEWLINE +
							TextoEncabezado.COMPRAS.texto(13) + "" + cant + "" + MyString.stringFormat("" + monto + " VES", 15) + Util.NEWLINE +
							TextoEncabezado.ANULACIONES.texto(13) + "" + cantAnulacion + "" + MyString.stringFormat("" + montoAnulacion + " VES", 15) + Util.NEWLINE +
							TextoEncabezado.TOTALES.texto(13) + "" + cant + "" + MyString.stringFormat("" + monto + " VES", 15) + Util.NEWLINE + Util.NEWLINE);
						
						// Dolares
	
						cant = formatterCant.format(montosTipoMoneda[1][1].intValue());
						monto = formatterMonto.format(montosTipoMoneda[0][1].doubleValue());
						
						cant = MyString.ajustaString(cant, 5);
						monto = MyString.stringFormatRight(signoNegativo + monto, 10);
						
						// A currency whose count is zero contributes nothing, so a group with only
						// VES operations prints just the header and the VES block.
						plantilla += (0D == Double.parseDouble(cant) ? "" :
							"C@mbio en USD" + Util.NEWLINE +
							TextoEncabezado.COMPRAS.texto(13) + "" + cant + "" + MyString.stringFormat("" + monto + " USD", 15) + Util.NEWLINE +
							TextoEncabezado.ANULACIONES.texto(13) + "" + cantAnulacion + "" + MyString.stringFormat("" + montoAnulacion + " USD", 15) + Util.NEWLINE +
							TextoEncabezado.TOTALES.texto(13) + "" + cant + "" + MyString.stringFormat("" + monto + " USD", 15) + Util.NEWLINE + Util.NEWLINE);
						
						// Euros
						
						cant = formatterCant.format(montosTipoMoneda[1][2].intValue());
						monto = formatterMonto.format(montosTipoMoneda[0][2].doubleValue());
						
						cant = MyString.ajustaString(cant, 5);
						monto = MyString.stringFormatRight(signoNegativo + monto, 10);
						
						plantilla += (0D == Double.parseDouble(cant) ? "" :
							"C@mbio en EUR" + Util.NEWLINE +
							TextoEncabezado.COMPRAS.texto(13) + "" + cant + "" + MyString.stringFormat("" + monto + " EUR", 15) + Util.NEWLINE +
							TextoEncabezado.ANULACIONES.texto(13) + "" + cantAnulacion + "" + MyString.stringFormat("" + montoAnulacion + " EUR", 15) + Util.NEWLINE +
							TextoEncabezado.TOTALES.texto(13) + "" + cant + "" + MyString.stringFormat("" + monto + " EUR", 15) + Util.NEWLINE + Util.NEWLINE);
			
						// reporteTotalAux already holds this group's header from armarEncabezado,
						// so the header and its currency blocks reach reporteTotal together.
						reporteTotalAux += plantilla;
						
						reporteTotal += reporteTotalAux;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return reporteTotal;
		}
		
		public String armarCambioPagoMovilDetalle( Map<String, Double[][]> totalesTipoMonedaDivisa) throws Exception {
			
			formatterMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			
			String plantilla = "";
			String[] tipoCambio= new String[3];

			boolean aux;
			
			// The detail title block is written once into reporteTotalAux and goes out only with
			// the first group printed. If no group qualifies, the method returns an empty string.
			reporteTotal = "";
			reporteTotalAux = MyString.repeat('-', 34) + Util.NEWLINE;
			reporteTotalAux += "     DETALLES TOTALES C@MBIO";
			reporteTotalAux += Util.NEWLINE;
			reporteTotalAux += MyString.repeat('-', 34) + Util.NEWLINE;
			
			tipoCambio[0] = "134";
			tipoCambio[1] = "192";
			tipoCambio[2] = "150";
			
			for (int i = 0; i < tipoCambio.length; i++) {
	    		nombreTipoCambio = tipoCambio[i];
	    		
	    		switch(nombreTipoCambio) {
	    		case "134":
					nombreTipoCambio = "PAGOMOVIL";
					break;
				case "192":
					nombreTipoCambio = "CARDS";
					break;
				case "150":
					nombreTipoCambio = "PRIVADO";
					break;
	    		}
	    	
				if(totalesTipoMonedaDivisa.containsKey(tipoCambio[i])) {
					aux = false;
					// A group is printed only if some row has a nonzero USD or EUR column, that is,
					// a USD or EUR amount or count.
					for (int j = 0; j < totalesTipoMonedaDivisa.get(tipoCambio[i]).length; j++) {
						if(totalesTipoMonedaDivisa.get(tipoCambio[i])[j][0] != 0 || totalesTipoMonedaDivisa.get(tipoCambio[i])[j][1] != 0) {
							aux = true;
						}
					}
					
					if(aux) {
						reporteTotalAux += "C@mbio " + nombreTipoCambio + Util.NEWLINE;
						
						Double[][] montosTipoMonedaDivisa = totalesTipoMonedaDivisa.get(tipoCambio[i]);
			
						try {
							// In this map the columns are USD at 0 and EUR at 1, with no VES
							// column. Row 1 gives counts and row 0 gives amounts.
							String cant = formatterCant.format(montosTipoMonedaDivisa[1][0].intValue());
							String monto = formatterMonto.format(montosTipoMonedaDivisa[0][0].doubleValue());
							
							String cantAnulacion = formatterCant.format(0);
							String montoAnulacion = formatterMonto.format(0.0);
							
							cantAnulacion = MyString.ajustaString(cantAnulacion, 5);
							montoAnulacion = MyString.stringFormatRight(montoAnulacion, 10);
							
							cant = MyString.ajustaString(cant, 5);
							monto = MyString.stringFormatRight(signoNegativo + monto, 10);
							
							cantAnulacion = MyString.ajustaString(cantAnulacion, 5);
							montoAnulacion = MyString.stringFormatRight(montoAnulacion, 10);
							
							// Dolares
							
							plantilla = (0D == Double.parseDouble(cant) ? "" :
								"Dólares" + Util.NEWLINE +
								TextoEncabezado.COMPRAS.texto(13) + "" + cant + "" + MyString.stringFormat("" + monto + " USD", 15) + Util.NEWLINE +
								TextoEncabezado.ANULACIONES.texto(13) + "" + cantAnulacion + "" + MyString.stringFormat("" + montoAnulacion + " USD", 15) + Util.NEWLINE +
								TextoEncabezado.TOTALES.texto(13) + "" + cant + "" + MyString.stringFormat("" + monto + " USD", 15) + Util.NEWLINE + Util.NEWLINE);
							
							// Euros
		
							cant = formatterCant.format(montosTipoMonedaDivisa[1][1].intValue());
							monto = formatterMonto.format(montosTipoMonedaDivisa[0][1].doubleValue());
							
							cant = MyString.ajustaString(cant, 5);
							monto = MyString.stringFormatRight(signoNegativo + monto, 10);
							
							plantilla += (0D == Double.parseDouble(cant) ? "" :
								"Euros" + Util.NEWLINE +
								TextoEncabezado.COMPRAS.texto(13) + "" + cant + "" + MyString.stringFormat("" + monto + " EUR", 15) + Util.NEWLINE +
								TextoEncabezado.ANULACIONES.texto(13) + "" + cantAnulacion + "" + MyString.stringFormat("" + montoAnulacion + " EUR", 15) + Util.NEWLINE +
								TextoEncabezado.TOTALES.texto(13) + "" + cant + "" + MyString.stringFormat("" + monto + " EUR", 15) + Util.NEWLINE + Util.NEWLINE);
				
							reporteTotalAux += plantilla;
							
							reporteTotal += reporteTotalAux;
							
							// Clearing here stops the title block and this group's text from being
							// appended again with the next group.
							reporteTotalAux = "";
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return reporteTotal;
		}
		
		public String armarCambioPrivado(boolean conFecha, RegistroControlBean regCBean) throws Exception {

			String cardName = "";

			// This check and the amount parses sit outside the try block, so a null card name or a
			// non-numeric amount throws to the caller.
			if(regCBean.getCardName().equals("Ticket_Plaza")) {
				cardName = "CARDS";
			}

			double mtoCompra = Double.valueOf(regCBean.getMontoTransaccion());
			double mtoDivisa = Double.valueOf(regCBean.getMontoDescuento());

			String montoCompra = ConfiguracionVP.getFormatoMonto().format(mtoCompra);
			String montoDivisa = ConfiguracionVP.getFormatoMonto().format(mtoDivisa);

			String plantilla = "";
			try {
				// A card name of exactly PETRO gives the title C@mbio PETRO. Any other name gives
				// PRIVADO followed by the acquirer.
				plantilla = "C@mbio " + (regCBean.getCardName().equals("PETRO") ? "PETRO " : "PRIVADO: " + regCBean.getAdquiriente()) + Util.NEWLINE;
				plantilla += "Seq: " + regCBean.getNumSeq() + Util.NEWLINE;
				plantilla += "Monto:  -" + montoCompra + " " + regCBean.getTipoCuenta() + Util.NEWLINE;
				plantilla += "Ref: " + MyString.ajustaString(regCBean.getReferencia(), 11) + " ";
				plantilla += "Autor: " + regCBean.getAuthId() + Util.NEWLINE;
				if (conFecha) {
					Date fechaTxn = Util.stringToDate(regCBean.getFecha(), "yyyyMMdd");
					plantilla += "Fecha: " + fecha.format(fechaTxn) + " Hora: " + regCBean.getHora() + Util.NEWLINE;
				}
				plantilla += Util.NEWLINE;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return plantilla;
		}
		
		public String armarCambioPetroQpon(boolean conFecha, RegistroControlBean regCBean) throws Exception {

			String cardName = "";

			if(regCBean.getCardName().equals("Ticket_Plaza")) {
				cardName = "CARDS";
			}

			double mtoCompra = Double.valueOf(regCBean.getMontoTransaccion());
			double mtoDivisa = Double.valueOf(regCBean.getMontoDescuento());

			String montoCompra = ConfiguracionVP.getFormatoMonto().format(mtoCompra);
			String montoDivisa = ConfiguracionVP.getFormatoMonto().format(mtoDivisa);

			String plantilla = "";
			try {
				// Unlike armarCambioPrivado, the title here is fixed, and the card name does not
				// affect the output.
				plantilla = "C@mbio PETROQPON" + Util.NEWLINE;
				plantilla += "Seq: " + regCBean.getNumSeq() + Util.NEWLINE;
				plantilla += "Monto:  -" + montoCompra + " " + regCBean.getTipoCuenta() + Util.NEWLINE;
				plantilla += "Ref: " + MyString.ajustaString(regCBean.getReferencia(), 11) + " ";
				plantilla += "Autor: " + regCBean.getAuthId() + Util.NEWLINE;
				if (conFecha) {
					Date fechaTxn = Util.stringToDate(regCBean.getFecha(), "yyyyMMdd");
					plantilla += "Fecha: " + fecha.format(fechaTxn) + " Hora: " + regCBean.getHora() + Util.NEWLINE;
				}
				plantilla += Util.NEWLINE;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return plantilla;
		}
		
		/**
		 * Replaces reporteTotalAux with a four-line header, 34 columns wide, naming the current
		 * group from nombreTipoCambio and discarding anything it held.
		 */
		private void armarEncabezado() {
			reporteTotalAux = MyString.repeat('-', 34) + Util.NEWLINE;
			reporteTotalAux += StringAlignUtils.center("CIERRE TOTAL", 34) + Util.NEWLINE;
			reporteTotalAux += StringAlignUtils.center("C@mbio " + nombreTipoCambio, 34) + Util.NEWLINE;
			reporteTotalAux += MyString.repeat('-', 34) + Util.NEWLINE;
		}
		
	}
