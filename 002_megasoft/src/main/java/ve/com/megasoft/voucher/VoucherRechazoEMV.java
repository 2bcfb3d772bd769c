/*
 * Builds the merchant copy of a purchase receipt for an EMV transaction declined by the card, then
 * appends chip data tags read from field 55 of the card reading, with the card number masked. The
 * caller's response code replaces the one on the response before any text is built.
 */
package ve.com.megasoft.voucher;

import java.util.Arrays;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Iso8583;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

public class VoucherRechazoEMV extends VoucherRechazo {

	public VoucherRechazoEMV() {
		
	}

	public String construir(int detalle, Iso8583 respuesta, ConfiguracionVP sistConfiguracion, Mensaje mensaje,
			Banda banda, String respCode) throws VPosException {
		super.construir(detalle, respuesta, sistConfiguracion, mensaje);
		// The code passed in is written onto both the response and the field, so the lines below
		// and descripcionRespuesta see it rather than any value left by the parent call.
		this.respuesta.setRespCode(respCode);
		this.respCode=respCode;
		textoFallida = "";
		simboloFallida = "";

		this.reciboComercio = this.reciboComercio + "        RECIBO DE COMPRA"
				+ Util.NEWLINE + Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + sistConfiguracion.getEncabezado1()+ Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + sistConfiguracion.getLocalidad() + Util.NEWLINE
				+ Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + "RIF     : " + this.rifVtid + Util.NEWLINE;
		// Date and time are joined by a single space, with no HORA label.
		this.reciboComercio = this.reciboComercio + "FECHA   : " + this.fecha.format(this.today)
				+ " " + this.hora.format(this.today) + Util.NEWLINE;
		
		
		String vtid=respuesta.getVtId();

		if (vtid == null) {
			vtid = Util.NEWLINE;
		} else {
			vtid = vtid + Util.NEWLINE + Util.NEWLINE;
		}
		this.reciboComercio = this.reciboComercio + vtid;
		// The colon and line break appear only for a non-empty respCode; the TablaMensajes text
		// that follows gets no line break of its own.
		this.reciboComercio = this.reciboComercio + "TRANSACCION FALLIDA"+ Util.NEWLINE+ "NEGADA POR LA TARJETA"
				+ (respCode.equals("") ? "" : ":" + Util.NEWLINE);
		
		this.reciboComercio = this.reciboComercio + TablaMensajes.getTextError(respCode);
		descripcionRespuesta(detalle, 1);
		// Each line prints a tag label and that tag's value from field 55, in a fixed order;
		// one-byte tags are labelled padded to four characters, so tag 95 is shown as 0095.
		this.reciboComercio += "9F26: " + banda.getField55().getTlv("9F26").getString() + Util.NEWLINE;
		this.reciboComercio += "9F27: " + banda.getField55().getTlv("9F27").getString() + Util.NEWLINE;
		this.reciboComercio += "9F10: " + banda.getField55().getTlv("9F10").getString() + Util.NEWLINE;
		this.reciboComercio += "9F37: " + banda.getField55().getTlv("9F37").getString() + Util.NEWLINE;
		this.reciboComercio += "9F36: " + banda.getField55().getTlv("9F36").getString() + Util.NEWLINE;
		this.reciboComercio += "0095: " + banda.getField55().getTlv("95").getString() + Util.NEWLINE;
		this.reciboComercio += "009A: " + banda.getField55().getTlv("9A").getString() + Util.NEWLINE;
		this.reciboComercio += "009C: " + banda.getField55().getTlv("9C").getString() + Util.NEWLINE;
		this.reciboComercio += "9F02: " + banda.getField55().getTlv("9F02").getString() + Util.NEWLINE;
		this.reciboComercio += "5F2A: " + banda.getField55().getTlv("5F2A").getString() + Util.NEWLINE;
		this.reciboComercio += "0082: " + banda.getField55().getTlv("82").getString() + Util.NEWLINE;
		
		
		
		// Tag 5A is not read from field 55; the card number from the reading is printed masked
		// instead.
		this.reciboComercio += "005A: " + this.getNumeroTarjeta(banda.getPan(), banda.getTipoTarjeta()) + Util.NEWLINE;
		this.reciboComercio += "9F1A: " + banda.getField55().getTlv("9F1A").getString() + Util.NEWLINE;
		this.reciboComercio += "9F34: " + banda.getField55().getTlv("9F34").getString() + Util.NEWLINE;
		this.reciboComercio += "9F03: " + banda.getField55().getTlv("9F03").getString() + Util.NEWLINE;
		this.reciboComercio += "5F34: " + banda.getField55().getTlv("5F34").getString() + Util.NEWLINE;
		this.reciboComercio += "009B: " + banda.getField55().getTlv("9B").getString() + Util.NEWLINE;
		this.reciboComercio += Util.NEWLINE;
		
		return this.reciboComercio;

	}

	/* Enmascara con '*' los digitos centrales del numero de tarjeta */
	private String getNumeroTarjeta(String numeroTarjeta, char tipoTarjeta) {
		// The number keeps its first 6 digits and its last maximo minus 6, which is 4; type P
		// keeps 8 and still the last 4.
		int maximo = 10;
		int cantDigitosInicio = 6;
		int len;
		if (tipoTarjeta == 'P') {
			cantDigitosInicio = 8;
			maximo = 12;
		}
		if (numeroTarjeta == null) {
			numeroTarjeta = "";
			tipoTarjeta = '0';
		}
		// A null number becomes empty and is returned empty. Example: 16 digits, not type P, gives
		// len = 16 - 10 = 6, so digits 0-5, six stars, then substring(12, 16).
		if (!numeroTarjeta.equals("")) {
			if (numeroTarjeta.length() > maximo) {
				len = numeroTarjeta.length() - maximo;
			} else {
				// A number no longer than maximo gets no stars: len is 0, and prefix plus
				// remainder return it unchanged.
				len = 0;
				maximo = numeroTarjeta.length();
			}

			char[] complemento = new char[len];

			Arrays.fill(complemento, '*');

			numeroTarjeta = numeroTarjeta.substring(0, cantDigitosInicio) + new String(complemento)
					+ numeroTarjeta.substring(len + cantDigitosInicio, len + maximo);
		}
		return numeroTarjeta;
		
	}

}
