/*
 * Builds the plain-text receipt lines for card transactions from a RegistroControlBean: masked
 * card, card name, sequence, amount, reference, authorization and, on request, date and time. Each
 * method joins labeled lines in the same order and differs only in markers or extra amount lines.
 * The date formatter fecha is not declared here, so it comes from Formateado_Plantilla.
 */
package ve.com.megasoft.cambio;

import java.util.Date;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.Util;

public class Formateador_Plantillas_Tarjetas extends Formateado_Plantilla {

	/**
	 * Any exception raised while building, such as from a null reference, is printed and
	 * swallowed, so the caller gets the text built up to that point rather than an error.
	 */
	public String armarCompraTarjeta(boolean conFecha, RegistroControlBean regCBean) throws Exception {

		String plantilla = "";
		try {
			plantilla = "Tarjeta: " + regCBean.getNumeroTarjetaEnmascarado() + Util.NEWLINE;
			plantilla += "Tipo: " + regCBean.getCardName() + Util.NEWLINE;
			plantilla += "Seq: " + regCBean.getNumSeq() + Util.NEWLINE;
			plantilla += "Monto:  " + regCBean.getMontoTransaccion() + Util.NEWLINE;
			// The second argument is 11 minus the reference length, so a 5-character reference
			// passes 6. No NEWLINE is appended here, so the Autor text follows on the same line.
			plantilla += "Ref: "
					+ MyString.ajustaString(regCBean.getReferencia(), (11 - regCBean.getReferencia().length()));
			plantilla += "Autor: " + regCBean.getAuthId() + Util.NEWLINE;
			if (conFecha) {
				// The stored date is read as yyyyMMdd and re-rendered through the inherited fecha
				// format, while the hora text is printed as stored.
				Date fechaTxn = Util.stringToDate(regCBean.getFecha(), "yyyyMMdd");
				plantilla += "Fecha: " + fecha.format(fechaTxn) + " Hora: " + regCBean.getHora() + Util.NEWLINE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return plantilla;
	}

	public String armarAnulacionCompraTarjeta(boolean conFecha, RegistroControlBean regCBean) throws Exception {

		String plantilla = "";
		try {
			// A void differs from a purchase only by the " ANUL" suffix on the card line and the
			// minus sign before the amount.
			plantilla = "Tarjeta: " + regCBean.getNumeroTarjetaEnmascarado() + " ANUL" + Util.NEWLINE;
			plantilla += "Tipo: " + regCBean.getCardName() + Util.NEWLINE;
			plantilla += "Seq: " + regCBean.getNumSeq() + Util.NEWLINE;
			plantilla += "Monto:  -" + regCBean.getMontoTransaccion() + Util.NEWLINE;
			plantilla += "Ref: "
					+ MyString.ajustaString(regCBean.getReferencia(), (11 - regCBean.getReferencia().length()));
			plantilla += "Autor: " + regCBean.getAuthId() + Util.NEWLINE;
			if (conFecha) {
				Date fechaTxn = Util.stringToDate(regCBean.getFecha(), "yyyyMMdd");
				plantilla += "Fecha: " + fecha.format(fechaTxn) + " Hora: " + regCBean.getHora() + Util.NEWLINE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return plantilla;
	}
	
	public String armarProvimillas(boolean conFecha, RegistroControlBean regCBean) throws Exception {

		String plantilla = "";
		try {
			plantilla = "Tarjeta: " + regCBean.getNumeroTarjetaEnmascarado() + Util.NEWLINE;
			plantilla += "Tipo: " + regCBean.getCardName() + Util.NEWLINE;
			plantilla += "Seq: " + regCBean.getNumSeq() + Util.NEWLINE;
			plantilla += "Monto:  " + regCBean.getMontoTransaccion() + Util.NEWLINE;
			plantilla += "Ref: "
					+ MyString.ajustaString(regCBean.getReferencia(), (11 - regCBean.getReferencia().length()));
			plantilla += "Autor: " + regCBean.getAuthId() + Util.NEWLINE;
			if (conFecha) {
				Date fechaTxn = Util.stringToDate(regCBean.getFecha(), "yyyyMMdd");
				plantilla += "Fecha: " + fecha.format(fechaTxn) + " Hora: " + regCBean.getHora() + Util.NEWLINE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return plantilla;
	}

	public String armarCompraMasVuelto(boolean conFecha, RegistroControlBean regCBean, String abrev) throws Exception {

		// These parses run outside the try block, so a missing or non-numeric amount, advance or
		// commission throws to the caller instead of yielding partial text.
		double mtoCompra = Double.valueOf(regCBean.getMontoTransaccion());
		double mtoAvance = Double.valueOf(regCBean.getMontoAvance());
		double mtoComision = Double.valueOf(regCBean.getMontoComision());

		String montoCompra = ConfiguracionVP.getFormatoMonto().format(mtoCompra);
		String montoAvance = ConfiguracionVP.getFormatoMonto().format(mtoAvance);
		String montoComision = ConfiguracionVP.getFormatoMonto().format(mtoComision);

		String plantilla = "";
		try {
			plantilla = "Tarjeta: " + regCBean.getNumeroTarjetaEnmascarado() + Util.NEWLINE;

			// abrev is printed between spaces after the card name, so an empty value leaves two
			// spaces before the line break.
			plantilla += "Tipo: " + regCBean.getCardName() + " " + abrev + " " + Util.NEWLINE;

			plantilla += "Seq: " + regCBean.getNumSeq() + Util.NEWLINE;

			// Both the Monto and Compra lines show the purchase amount, run through the configured
			// amount format, whereas the other methods print the raw string.
			plantilla += "Monto:  " + montoCompra + Util.NEWLINE;

			plantilla += "Compra:  " + montoCompra + Util.NEWLINE;

			plantilla += "Avance:  " + montoAvance + Util.NEWLINE;

			plantilla += "Com: " + montoComision + Util.NEWLINE;

			plantilla += "Ref: "
					+ MyString.ajustaString(regCBean.getReferencia(), (11 - regCBean.getReferencia().length()));
			plantilla += "Autor: " + regCBean.getAuthId() + Util.NEWLINE;
			if (conFecha) {
				Date fechaTxn = Util.stringToDate(regCBean.getFecha(), "yyyyMMdd");
				plantilla += "Fecha: " + fecha.format(fechaTxn) + " Hora: " + regCBean.getHora() + Util.NEWLINE;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return plantilla;
	}

}
